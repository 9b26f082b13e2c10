/*
 * Drives the app's cloud upload and logging services under Robolectric against a local HTTP
 * server. Each test lets a service or ServiceStarter queue the next service, pulls that intent
 * with CloudTest.nextService, runs it with CloudTest.start and then checks what the server
 * recorded through await or server.received. The server and the application are CloudTest's
 * statics, so the CloudTest instance here must start the server before each test and stop it
 * afterwards. The helpers work only between those two calls. Recorded requests are matched by path
 * prefix, and the token-1 segment is the server's token value.
 */
package com.torrovia.packagedisablerpro;

import static com.torrovia.packagedisablerpro.CloudTest.app;
import static com.torrovia.packagedisablerpro.CloudTest.await;
import static com.torrovia.packagedisablerpro.CloudTest.nextService;
import static com.torrovia.packagedisablerpro.CloudTest.server;
import static com.torrovia.packagedisablerpro.CloudTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Build;

import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.service.AppListToCloudService;
import com.torrovia.packagedisablerpro.service.BloatwareToCloudIntentService;
import com.torrovia.packagedisablerpro.service.DebugInfoIntentService;
import com.torrovia.packagedisablerpro.service.DeleteCloudAppsService;
import com.torrovia.packagedisablerpro.service.PasswordToCloudIntentService;
import com.torrovia.packagedisablerpro.service.ServiceStarter;
import com.torrovia.packagedisablerpro.service.SystemInfoService;
import com.torrovia.packagedisablerpro.service.WebLoggingService;
import com.torrovia.packagedisablerpro.utils.PackageUtils;
import com.torrovia.packagedisablerpro.utils.SystemInfoUtils;

import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The uploads and logs of service/ against the local server. */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {

    private final CloudTest cloud = new CloudTest();

    @Before
    public void startServer() throws Exception {
        // Builds a new LocalServer, stores its URL in server_url and clears the cached singletons,
        // so requests recorded by an earlier test cannot match here.
        cloud.startServer();
    }

    @After
    public void stopServer() {
        // Shuts down the server created in startServer, because each test builds its own.
        cloud.stopServer();
    }

    @Test
    public void cloudSyncSendsTheDetailsThenReplacesTheAppListAndLogsIt() throws Exception {
        // The first package is a user package and the second has FLAG_SYSTEM, so the upload below
        // must contain the first and leave out the second.
        Host.install("com.example.notes", "Notes", false);
        Host.install("com.android.settings", "Settings", true);
        // The device id is a path segment in every endpoint this test awaits.
        String device = SystemInfoUtils.getDeviceId(app);
        ServiceStarter.startCloudSync(app);
        // startCloudSync queues two services, and nextService returns them in that order: the
        // details upload first, then the delete.
        Intent info = nextService();
        Intent delete = nextService();
        assertEquals(SystemInfoService.class.getName(), info.getComponent().getClassName());
        assertEquals(DeleteCloudAppsService.class.getName(), delete.getComponent().getClassName());

        start(info);
        // await runs the main looper until a request with this prefix has been recorded, so the
        // background upload has time to finish.
        String details = await("/api/v1/setdevicedetails/" + device + "/").path;
        // The details path carries the app version 1.0 followed by the build's manufacturer, model
        // and release, each as its own segment.
        assertTrue(details, details.contains("/1.0/" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/"));
        assertTrue(details, details.endsWith("/token-1"));

        start(delete);
        await("/api/v1/deletedeviceapplication/" + device + "/token-1");
        // The app-list upload is taken from the queue only after the delete request has reached
        // the server, so the old list is cleared before the new one is sent.
        Intent list = nextService();
        assertEquals(AppListToCloudService.class.getName(), list.getComponent().getClassName());
        start(list);
        Intent log = nextService();
        assertEquals(WebLoggingService.class.getName(), log.getComponent().getClassName());
        assertEquals("Package list updated", log.getStringExtra("CloudLog"));
        // get(0) is the first upload request. With few user packages installed, one request
        // carries all of them.
        String apps = server.received("/api/v1/setdeviceapplication/").get(0).path;
        assertTrue(apps, apps.contains("\"package_name\":\"com.example.notes\""));
        assertFalse(apps, apps.contains("com.android.settings"));

        start(log);
        // The log request carries the message, the result and the token as path segments. The
        // space in the message appears here as the server records it.
        await("/api/v1/setdevicelog/" + device + "/Package list updated/Success/token-1");
    }

    @Test
    public void appListGoesUpTwentyAppsARequest() throws Exception {
        for (int i = 0; i < 21; i++) {
            Host.install("com.example.app" + i, "App " + i, false);
        }
        // Starts the upload directly, without ServiceStarter or a prior delete.
        Service list = start(new Intent(app, AppListToCloudService.class));
        // The service stops itself after its work, so once it has stopped, every batch has been
        // sent.
        Host.idleUntil(() -> shadowOf(list).isStoppedBySelf());
        List<LocalServer.Received> sent = server.received("/api/v1/setdeviceapplication/");
        assertEquals(2, sent.size()); // this app and the 21 installed: 20, then 2
        // Both paths are joined so that each package can be found whichever batch carried it.
        String apps = sent.get(0).path + sent.get(1).path;
        for (int i = 0; i < 21; i++) {
            // The closing quote is part of the match, so "com.example.app1" cannot match inside
            // "com.example.app10" through "com.example.app19".
            assertTrue(apps.contains("\"com.example.app" + i + "\""));
        }
    }

    @Test
    public void provisionStatusIsSent() throws Exception {
        ServiceStarter.sendProvisionStatus(app, "Provisioned");
        start(nextService());
        // The status travels as a path segment of a GET request, ahead of the token.
        assertEquals("GET", await("/api/v1/setdeviceprovisionstatus/Provisioned/token-1").method);
    }

    @Test
    public void failedLoginOrServerErrorIsLogged() throws Exception {
        // With no token the login fails. The delete service then queues only a log carrying the
        // login-failure text and does not call the delete endpoint.
        server.token = null;
        start(new Intent(app, DeleteCloudAppsService.class));
        assertEquals("Login failed, may be network issue", nextService().getStringExtra("CloudLog"));

        server.token = "token-1";
        // With the token restored, the delete endpoint itself fails. The log then names the
        // action, and CloudResult is Not Ok.
        server.failing.add("/api/v1/deletedeviceapplication/");
        start(new Intent(app, DeleteCloudAppsService.class));
        Intent log = nextService();
        assertEquals("Delete Cloud Apps", log.getStringExtra("CloudLog"));
        assertEquals("Not Ok", log.getStringExtra("CloudResult"));
    }

    @Test
    public void debugInfoIsPosted() throws Exception {
        AppController.savePreference(app, "esdk_key", "KEY-1");
        start(new Intent(app, DebugInfoIntentService.class));
        LocalServer.Received debug = await("/php/debug.php");
        // form() parses the POST body into field name and value pairs.
        Map<String, String> form = debug.form();
        assertEquals("POST", debug.method);
        assertEquals("user@mail.example", form.get("email"));
        // serialno is built from the serial number, the preference key and its value, joined by
        // single spaces.
        assertEquals(PackageUtils.getSerialNumber() + " esdk_key KEY-1", form.get("serialno"));
        // The debug field runs its key=value pairs together with no separator, starting with the
        // app version and the serial number.
        assertTrue(form.get("debug"), form.get("debug").startsWith("AppVersion=1.0SerialNo=" + PackageUtils.getSerialNumber()
                + "ModelNumber=" + Build.MODEL));
    }

    @Test
    public void bloatwareReportIsPosted() throws Exception {
        start(new Intent(app, BloatwareToCloudIntentService.class).putExtra("packagename", "flipboard.boxer.app").putExtra("code", "1.0"));
        // await matches by exact prefix, so the path is given as the server records it, leading
        // double slash included.
        Map<String, String> form = await("//php/bloatware.php").form();
        assertEquals("flipboard.boxer.app", form.get("packagename"));
        assertEquals(PackageUtils.getSerialNumber(), form.get("srno"));
        assertEquals("1.0", form.get("code"));
    }

    @Test
    public void passwordBackupIsPosted() throws Exception {
        start(new Intent(app, PasswordToCloudIntentService.class).putExtra("email", "user@mail.example")
                .putExtra("code", "1.0 : 1").putExtra("password", "1234"));
        Map<String, String> form = await("/php/password.php").form();
        assertEquals("user@mail.example", form.get("email"));
        assertEquals("1.0 : 1", form.get("code"));
        assertEquals("1234", form.get("password"));
        // srno is not taken from the intent. It comes from the device serial number, like the
        // other form posts.
        assertEquals(PackageUtils.getSerialNumber(), form.get("srno"));
    }
}
