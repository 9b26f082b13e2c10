/*
 * Checks the package detail dialog's name, size and permission views, built from the shadow
 * package manager. Checks that DownloadApkActivity saves a served file and hands it to the
 * installer, or shows a toast and finishes when the server is gone. Checks that PackageLogger
 * writes to the log and shows toasts. The download test runs its own JDK HttpServer on a free
 * loopback port and points server_url at it.
 */
package com.torrovia.packagedisablerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.enterprise.EnterpriseDeviceManager.EnterpriseSdkVersion;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrovia.packagedisablerpro.activity.PackageDetailDialogActivity;
import com.torrovia.packagedisablerpro.logging.PackageLogger;
import com.torrovia.packagedisablerpro.utils.DownloadApkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.stream.Collectors;

/** Screens and helpers of the older flow that nothing in the app starts: run from their own entry points. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    @Test
    public void packageDetailDialogShowsTheNameSizeAndPermissions() {
        Host.install("com.example.notes", "Notes", false);
        // Edits the installed PackageInfo in place, so the dialog sees these permissions when it
        // queries the package.
        shadowOf(Host.context().getPackageManager()).getInternalMutablePackageInfo("com.example.notes").requestedPermissions =
                new String[] {"android.permission.CAMERA", "android.permission.INTERNET"};
        // Selects enterprise SDK version 5 through StartupFlowTest's helper before the dialog is
        // built.
        StartupFlowTest.sdk(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5);
        Intent i = new Intent(Host.context(), PackageDetailDialogActivity.class)
                .putExtra("packagename", "com.example.notes").putExtra("name", "Notes");
        Activity d = Robolectric.buildActivity(PackageDetailDialogActivity.class, i).setup().get();
        assertEquals("Notes", ((TextView) d.findViewById(R.id.detail_app_name)).getText().toString());
        // The expected size goes through String.format, so its decimal separator follows the same
        // default locale as the screen's text.
        assertEquals(String.format("%.2f", 0.0) + " MB", ((TextView) d.findViewById(R.id.apk_size)).getText().toString());
        // Each permission is preceded by a newline, so the text starts with one.
        assertEquals("\nandroid.permission.CAMERA\nandroid.permission.INTERNET",
                ((TextView) d.findViewById(R.id.permission_list)).getText().toString());
    }

    @Test
    public void downloadApkFetchesThePluginAndOpensTheInstaller() throws Exception {
        byte[] apk = new byte[3000];
        // Port 0 lets the system pick a free port, which is read back below for server_url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/uc", x -> {
            // Sends the exact length of the 3000-byte body, so the saved file can be checked byte
            // for byte.
            x.sendResponseHeaders(200, apk.length);
            x.getResponseBody().write(apk);
            x.close();
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(Host.context()).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        DownloadApkActivity d = Robolectric.setupActivity(DownloadApkActivity.class);
        Host.idleUntil(d::isFinishing);
        // Stopping the server here makes the second download below fail.
        server.stop(0);
        Intent install = shadowOf(d).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(d.getExternalFilesDir(null), "lgservice.apk"), new File(install.getData().getPath()));
        // The whole body was written to lgservice.apk in the app's external files directory.
        assertEquals(3000, new File(install.getData().getPath()).length());

        // with the server gone the download fails: it says so and leaves
        DownloadApkActivity failed = Robolectric.setupActivity(DownloadApkActivity.class);
        Host.idleUntil(failed::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Download failed: "));
        // After a failed download the installer is never opened.
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void packageLoggerLogsListsAndToasts() {
        // A null message is logged as the fixed text asserted below.
        PackageLogger.log("PDP", null);
        // logList writes the items on one line, each followed by a tab, the last one included.
        PackageLogger.logList("PDP", Arrays.asList("a", 1));
        PackageLogger.showToast(Host.context(), "hello");
        // The toast is posted to the main looper, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("gaali ah iruku", "a\t1\t"),
                ShadowLog.getLogsForTag("PDP").stream().map(l -> l.msg).collect(Collectors.toList()));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
