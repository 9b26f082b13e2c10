/*
 * Tests how the app gets its engine configuration: login, fetching the device profile, falling
 * back to the Remote Config screen, and the remote manager that launches the engine package or
 * offers to install it. This class also owns the static fixtures that CloudServicesTest imports:
 * one LocalServer per test, the Robolectric application, and helpers that run the main looper
 * until a service or activity is started or a request is recorded. startServer must run before any
 * helper, because it creates the server, writes its URL to the server_url preference and clears
 * the singletons cached by earlier tests.
 */
package com.torrovia.packagedisablerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.cloud.DeviceProfileManager;
import com.torrovia.packagedisablerpro.cloud.LicensesProfileService;
import com.torrovia.packagedisablerpro.cloud.LoginService;
import com.torrovia.packagedisablerpro.license.LicenseManager;
import com.torrovia.packagedisablerpro.managers.FonfigFromFirebase;
import com.torrovia.packagedisablerpro.managers.RemoteManagerActivity;
import com.torrovia.packagedisablerpro.startup.BeginActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine configuration from the cloud (or Remote Config) and the remote manager, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * Static so the imported helpers can reach it. It is replaced in every startServer, so it must
     * not be held across tests.
     */
    static LocalServer server;
    static Application app;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is stored before any service or activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.url()).commit();
        // Clears DevicePolicy and LocalBroadcastManager plus the instance field of each class
        // listed here, so no profile, license or Remote Config state carries over between tests.
        Host.reset(FirebaseRemoteConfig.class, DeviceProfileManager.class, LicenseManager.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Intent nextService() {
        // A one-element array lets the lambda hand back the intent it pulled, because a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedService removes the intent it returns, so successive calls yield the
        // started services in order. Host.idleUntil throws after its 20-second deadline if none
        // appears.
        Host.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedService()) != null);
        return next[0];
    }

    static Intent nextActivity() {
        Intent[] next = new Intent[1];
        // Works like nextService but for started activities, and consumes them in the same way.
        Host.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    static Service start(Intent intent) throws Exception {
        // The intent must name an explicit component, because the class to build is looked up from
        // that name.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Calls onCreate and then onStartCommand with flags 0 and start id 1. The instance is
        // returned so tests can check isStoppedBySelf.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    static LocalServer.Received await(String pathPrefix) {
        // Runs the looper until at least one request matches the prefix, then returns the earliest
        // match and ignores any later ones.
        Host.idleUntil(() -> !server.received(pathPrefix).isEmpty());
        return server.received(pathPrefix).get(0);
    }

    private static void login() throws Exception {
        // Runs LoginService and then whichever service it queued, which is the profile service
        // after a successful login.
        start(new Intent(app, LoginService.class));
        start(nextService());
    }

    /**
     * Fills a profile or Remote Config map. The package list names a missing package first, so the
     * remote manager has to skip it. With preferred set to null, the preferred-package key is left
     * out and the profile counts as incomplete.
     */
    private static void configure(java.util.Map<String, String> settings, String preferred) {
        settings.put("PDP_SERVICE_PATH", "http://engine.example/download");
        settings.put("PDP_ENGINE_PACKAGES", "com.pdp.missing,com.pdp.engine");
        if (preferred != null) {
            settings.put("PDP_PREFERRED_PACKAGE", preferred);
        }
    }

    @Test
    public void loginStoresTheCloudProfileAndOpensTheRemoteManager() throws Exception {
        configure(server.profile, "com.pdp.engine");
        start(new Intent(app, LoginService.class));
        Intent profile = nextService();
        assertEquals(LicensesProfileService.class.getName(), profile.getComponent().getClassName());
        // Login is a GET request whose credentials are path segments.
        assertEquals("GET", server.received("/api/v1/authenticate/PDP_SPLIT_UI_PLAY_SRNO/qwerty").get(0).method);

        start(profile);
        assertEquals(RemoteManagerActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The profile is fetched exactly once, with the token from login in its path.
        assertEquals(1, server.received("/api/v1/deviceprofilelicences/token-1").size());
        assertEquals("http://engine.example/download", AppController.readData(app, "PDP_SERVICE_PATH"));
        assertEquals("com.pdp.missing,com.pdp.engine", AppController.readData(app, "PDP_ENGINE_PACKAGES"));
        assertEquals("com.pdp.engine", AppController.readData(app, "PDP_PREFERRED_PACKAGE"));
    }

    @Test
    public void incompleteProfileIsCompletedFromRemoteConfig() throws Exception {
        configure(server.profile, null);
        // The server's profile lacks the preferred package, while Remote Config supplies all three
        // keys.
        configure(server.remoteConfig, "com.pdp.engine");
        login();
        Intent firebase = nextActivity();
        assertEquals(FonfigFromFirebase.class.getName(), firebase.getComponent().getClassName());

        // setup() runs create, start and resume. That is when the screen fetches /remoteconfig,
        // stores the values and opens the remote manager.
        Robolectric.buildActivity(FonfigFromFirebase.class, firebase).setup();
        assertEquals(RemoteManagerActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("GET", server.received("/remoteconfig").get(0).method);
        assertEquals("com.pdp.engine", AppController.readData(app, "PDP_PREFERRED_PACKAGE"));
    }

    @Test
    public void failedRemoteConfigFetchShowsTheNetworkAlert() {
        server.failing.add("/remoteconfig");
        Robolectric.buildActivity(FonfigFromFirebase.class).setup();
        // The alert appears after the failed fetch comes back on the main looper, so the test
        // waits for it.
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Check Network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void serverErrorOrEmptyProfileOpensRemoteConfigOnce() throws Exception {
        server.failing.add("/api/v1/authenticate");
        // The authenticate request fails, so the login service opens the Remote Config screen
        // itself and stops.
        Service login = start(new Intent(app, LoginService.class));
        assertEquals(FonfigFromFirebase.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(shadowOf(login).isStoppedBySelf());

        server.failing.clear();
        server.failing.add("/api/v1/deviceprofilelicences");
        // Login succeeds this time but the profile request fails, which again leads to the Remote
        // Config screen.
        login();
        assertEquals(FonfigFromFirebase.class.getName(), nextActivity().getComponent().getClassName());

        server.failing.clear();
        // Nothing fails now, but this test never filled server.profile, so the profile comes back
        // empty.
        login();
        assertEquals(FonfigFromFirebase.class.getName(), nextActivity().getComponent().getClassName());
        // Each case opens the Remote Config screen once, and nothing else is started after it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void profileServiceWithoutTokenAsksNothing() throws Exception {
        // No login has run, so there is no token.
        Service profile = start(new Intent(app, LicensesProfileService.class));
        Host.idleUntil(() -> shadowOf(profile).isStoppedBySelf());
        // The prefix "/" matches every path, so this checks that no request at all was made.
        assertTrue(server.received("/").isEmpty());
    }

    @Test
    public void remoteManagerLaunchesTheFirstInstalledEngineThreeTimes() {
        // The first listed package is not installed, so the remote manager must move on to
        // com.pdp.engine.
        AppController.writeData(app, "PDP_ENGINE_PACKAGES", "com.pdp.missing,com.pdp.engine");
        Host.install("com.pdp.engine", "PDP Engine", false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.pdp.engine");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.pdp.engine";
        launcher.activityInfo.name = "com.pdp.engine.Main";
        // The shadow PackageManager has no launcher entry for an installed package unless one is
        // added, and without it the engine could not be launched.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);

        ActivityController<RemoteManagerActivity> manager = Robolectric.buildActivity(RemoteManagerActivity.class).setup();
        assertEquals("com.pdp.engine", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // After the launch in setup and these two pause/resume cycles, retry_count reads 3.
        manager.pause().resume().pause().resume();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("retry_count", 0));
        manager.pause().resume();
        // One more cycle shows this alert and resets the count.
        assertEquals("Engine not activated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Reads the count with a default of -1, so the assertion fails if the key was removed
        // rather than set to 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("retry_count", -1));
    }

    @Test
    public void withoutEngineTheInstallPromptOffersTheDownloadOrLeaves() {
        AppController.writeData(app, "PDP_ENGINE_PACKAGES", "com.pdp.engine");
        AppController.writeData(app, "PDP_SERVICE_PATH", "http://engine.example/download");
        RemoteManagerActivity manager = Robolectric.setupActivity(RemoteManagerActivity.class);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PDP Engine not installed", shadowOf(prompt).getTitle());
        ((CheckBox) prompt.findViewById(R.id.skip_pdp_engine)).setChecked(true);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so the looper is idled before looking for
        // the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://engine.example/download", download.getDataString());

        Robolectric.setupActivity(RemoteManagerActivity.class); // "don't check again": no prompt
        // The latest dialog is still the earlier prompt, so no new prompt was created.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        // Clearing the stored flag brings the prompt back for the negative-button case.
        AppController.writeDatabool(app, "dont_check_pdp_engine", false);
        manager = Robolectric.setupActivity(RemoteManagerActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent leave = shadowOf(manager).getNextStartedActivity();
        assertEquals(BeginActivity.class.getName(), leave.getComponent().getClassName());
        // The negative button sends BeginActivity the "Exit me" extra and finishes the manager.
        assertTrue(leave.getBooleanExtra("Exit me", false));
        assertTrue(manager.isFinishing());
    }
}
