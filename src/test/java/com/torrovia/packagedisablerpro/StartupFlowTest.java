/*
 * Walks the app's startup screens under Robolectric: StartupActivity's routing, the admin request
 * and confirm screens, the PIN screen, the login retry counter, the error dialog, the licence
 * helpers and the requests AppController sends to a LocalServer. The helpers set the shared state
 * these screens read. register and sdk put an EnterpriseDeviceManager of a chosen SDK version on
 * the application's base context, admin() makes AdminReceiver active, and default preferences hold
 * the key, the kiosk PIN and the retry count. next() and opened() reduce each started intent to a
 * class name, or to its action when it has no component.
 */
package com.torrovia.packagedisablerpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.EnterpriseDeviceManager.EnterpriseSdkVersion;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.scottyab.rootbeer.RootBeer;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.cloud.LoginService;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;
import com.torrovia.packagedisablerpro.startup.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class StartupFlowTest {

    /** The host's part: Samsung's enterprise service on the application's base context, looked up again. */
    public static void sdk(EnterpriseSdkVersion version) {
        // Registering alone is not enough: startupRoutes shows that without this onCreate the
        // startup screen reports an unknown error instead of routing.
        register(version);
        ((Application) Host.context()).onCreate();
    }

    static void register(EnterpriseSdkVersion version) {
        Application app = (Application) Host.context();
        // Sets the service under the name "enterprise_policy" on the base context's shadow, so
        // looking up that name returns this manager.
        Shadow.<ShadowContextImpl>extract(app.getBaseContext()).setSystemService("enterprise_policy", new EnterpriseDeviceManager(app, version));
    }

    static DevicePolicyManager dpm() {
        return (DevicePolicyManager) Host.context().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static void admin() {
        shadowOf(dpm()).setActiveAdmin(new ComponentName(Host.context(), AdminReceiver.class));
    }

    static boolean adminActive() {
        return dpm().isAdminActive(new ComponentName(Host.context(), AdminReceiver.class));
    }

    /**
     * Each call consumes one started intent. It returns the class name, the action when there is
     * no component (for example ACTION_DELETE), or null when nothing was started.
     */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    static String opened() {
        return next(Robolectric.setupActivity(StartupActivity.class));
    }

    static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * -1 means the "retry" preference was never written.
     */
    static int retries() {
        return PreferenceManager.getDefaultSharedPreferences(Host.context()).getInt("retry", -1);
    }

    @Test
    public void startupRoutes() {
        Context c = Host.context();
        // With no enterprise service at all, nothing starts and the dialog reports an unsupported
        // device.
        assertNull(opened());
        assertEquals(c.getString(R.string.error_device_not_supported), dialogTitle());
        register(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5); // present, but the application has not looked it up
        assertNull(opened());
        assertEquals(c.getString(R.string.error_unknown), dialogTitle());
        // SDK version 3 ends in the firmware-too-old dialog; version 5, below, goes on to the
        // admin check.
        sdk(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3);
        assertNull(opened());
        assertEquals(c.getString(R.string.error_firmware_too_old), dialogTitle());

        sdk(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5);
        // The checks run in this order. Without an admin the route is GetAdminActivity. With an
        // admin, a PIN other than "0000" leads to PasswordActivity. With "0000" and a stored key
        // it leads to LoginActivity. With an empty key nothing starts, and by then LoginService is
        // among the started services.
        assertEquals(GetAdminActivity.class.getName(), opened());
        admin();
        AppController.getInstance().saveKioskPin("1234");
        assertEquals(PasswordActivity.class.getName(), opened());
        AppController.getInstance().saveKioskPin("0000");
        AppController.savePreference(c, "esdk_key", "KEY");
        assertEquals(LoginActivity.class.getName(), opened());
        AppController.savePreference(c, "esdk_key", "");
        assertNull(opened());
        assertTrue(shadowOf((Application) c).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(LoginService.class.getName())));
    }

    @Test
    public void getAdminReturnsToStartupWhenGranted() {
        GetAdminActivity g = Robolectric.setupActivity(GetAdminActivity.class);
        Intent ask = shadowOf(g).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(new ComponentName(g, AdminReceiver.class), ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The receiver is made active before the OK result is delivered, so the return to
        // StartupActivity sees an active admin.
        admin();
        shadowOf(g).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(StartupActivity.class.getName(), next(g));

        g = Robolectric.setupActivity(GetAdminActivity.class);
        // A cancelled request starts nothing.
        shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(next(g));
    }

    @Test
    public void adminConfirmKeyAdminAndUninstall() {
        AdminConfirmActivity a = Robolectric.setupActivity(AdminConfirmActivity.class);
        TextView enable = a.findViewById(R.id.button_enable);
        assertEquals("Enable Admin", enable.getText().toString());
        // Start without an active admin only shows a toast.
        a.findViewById(R.id.button_start).performClick();
        assertEquals("Please enable Admin", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.editText_key)).setText("K".repeat(121));
        enable.performClick();
        assertEquals("K".repeat(121), AppController.get(a, "esdk_key"));
        assertEquals(StartupActivity.class.getName(), next(a));

        admin();
        a = Robolectric.setupActivity(AdminConfirmActivity.class);
        enable = a.findViewById(R.id.button_enable);
        assertEquals("Disable Admin", enable.getText().toString());
        // With an admin active, the same button disables it. After a second of looper time the
        // admin is gone and the label reads Enable Admin again.
        enable.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(adminActive());
        assertEquals("Enable Admin", enable.getText().toString());
        a.findViewById(R.id.button_uninstall_app).performClick();
        // Uninstall starts an intent whose data is "package:" plus the app's own package name.
        assertEquals("package:" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void passwordOpensTheListForTheRightPin() {
        AppController.getInstance().saveKioskPin("1234");
        PasswordActivity p = Robolectric.setupActivity(PasswordActivity.class);
        EditText pin = p.findViewById(R.id.password);
        pin.setText("9999");
        p.findViewById(R.id.button_ok).performClick();
        // A wrong PIN shows a toast and stays on the screen.
        assertEquals(p.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(next(p));
        pin.setText("1234");
        p.findViewById(R.id.button_ok).performClick();
        assertEquals(AllAppsActivity.class.getName(), next(p));

        // With PIN "0000" the screen forwards to AllAppsActivity during setup, with no input at
        // all.
        AppController.getInstance().saveKioskPin("0000");
        assertEquals(AllAppsActivity.class.getName(), next(Robolectric.setupActivity(PasswordActivity.class)));
    }

    @Test
    public void loginRetriesTheRefusedLicenceThenShowsTheError() {
        Context c = Host.context();
        sdk(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5);
        admin();
        AppController.savePreference(c, "esdk_key", "KEY");
        // Each of the first two LoginActivity starts sends the app back to BeginActivity and
        // raises the retry count, first to 1, then to 2.
        for (int retry = 1; retry <= 2; retry++) {
            assertEquals(BeginActivity.class.getName(), next(Robolectric.setupActivity(LoginActivity.class)));
            assertEquals(retry, retries());
        }
        // The third start stays on the login screen with the update-app error and a visible Retry
        // button.
        LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
        TextView error = l.findViewById(R.id.textViewError);
        assertEquals(c.getString(R.string.error_message_update_app), error.getText().toString());
        assertEquals(View.VISIBLE, l.findViewById(R.id.button_retry).getVisibility());
        assertEquals("PD 1.0", ((TextView) l.findViewById(R.id.textView_app_version)).getText().toString());
        // After 60 s of looper time the error line is replaced by the rooted-phone text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Phone may be rooted or using Custom ROM", error.getText().toString());

        // Uninstall both deactivates the admin and starts an ACTION_DELETE intent.
        l.findViewById(R.id.button_uninstall).performClick();
        assertFalse(adminActive());
        assertEquals(Intent.ACTION_DELETE, next(l));
        // Retry sets the counter back to 0 and returns to BeginActivity.
        l.findViewById(R.id.button_retry).performClick();
        assertEquals(0, retries());
        assertEquals(BeginActivity.class.getName(), next(l));

        // With no active network, a new login screen shows the internet-error dialog instead.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupActivity(LoginActivity.class);
        assertEquals(c.getString(R.string.internet_error), dialogTitle());
    }

    /** The device's own files: RootBeer's file and shell probes would otherwise read the host's (its su). */
    @Implements(RootBeer.class)
    public static class DeviceFiles {
        /**
         * Only these four probes are replaced; RootBeer's other checks keep their normal
         * behaviour.
         */
        @Implementation public boolean checkForBinary(String name) { return false; }
        @Implementation public boolean checkSuExists() { return false; }
        @Implementation public boolean checkForRWPaths() { return false; }
        @Implementation public boolean checkForDangerousProps() { return false; }
    }

    @Test
    @Config(shadows = DeviceFiles.class, instrumentedPackages = "com.scottyab.rootbeer")
    public void errorDialogMessageUninstallAndRetry() {
        Context c = Host.context();
        admin();
        Intent i = new Intent(c, ErrorDialogActivity.class).putExtra("title", "Licence").putExtra("message", "Refused");
        Activity e = Robolectric.buildActivity(ErrorDialogActivity.class, i).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Licence\nVersion = 1.0 - Code = 1", shadowOf(d).getTitle().toString());
        assertEquals("Refused", shadowOf(d).getMessage().toString());
        // The negative button deactivates the admin and starts ACTION_DELETE. The looper is idled
        // before checking.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adminActive());
        assertEquals(Intent.ACTION_DELETE, next(e));

        // Once this package is installed, a new dialog's message starts with the rooted-phone
        // text.
        Host.install("com.topjohnwu.magisk", "Magisk", false);
        Robolectric.buildActivity(ErrorDialogActivity.class, i).setup();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().startsWith("- Activation failed because your phone is rooted"));
        // System.exit becomes a SecurityException carrying the status, so the test survives and
        // can read the status. Every other permission check is allowed, and the finally block
        // removes the manager again.
        System.setSecurityManager(new SecurityManager() { // Retry ends the process
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail();
        } catch (SecurityException exit) {
            assertEquals("exit 2", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Before exiting, Retry set the counter to 0 and scheduled an alarm whose PendingIntent
        // starts BeginActivity.
        assertEquals(0, retries());
        PendingIntent restart = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
        assertEquals(BeginActivity.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void knoxLicenceHelpersReportTheRefusal() throws Exception {
        Context c = Host.context();
        Host.clear(SamsungKnoxLicense.class, "mInstance");
        Host.clear(KnoxLicenseManager.class, "instance");
        List<String> calls = new ArrayList<>();
        // One dynamic proxy implements both listener interfaces and records each call as the
        // method name plus its first argument. The lambda yields null either way, which suits void
        // methods.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {LicenseListener.class, SamsungKnoxLicense.SamsungKnoxLicenseListener.class},
                (proxy, method, args) -> calls.add(method.getName() + " " + args[0]) ? null : null);
        KnoxLicenseManager manager = KnoxLicenseManager.getInstance(c);
        manager.setLicenseListener((LicenseListener) listener);
        manager.startMonitoring();
        SamsungKnoxLicense samsung = SamsungKnoxLicense.getInstance(c);
        samsung.setListener((SamsungKnoxLicense.SamsungKnoxLicenseListener) listener);
        samsung.prepare();
        samsung.activateElmLicense("KEY");
        shadowOf(Looper.getMainLooper()).idle();
        manager.stopMonitoring();
        samsung.clean();
        // Sorting makes the comparison independent of callback order; each helper reports error
        // 201 exactly once.
        Collections.sort(calls);
        assertEquals(Arrays.asList("onLicenseError 201", "onSamsungLicenseElmFailure 201"), calls);

        // Even after stopMonitoring, a status broadcast with code 0 still produces a success log
        // line under KnoxLicenseManager.TAG.
        c.sendBroadcast(new Intent("edm.intent.action.knox_license.status").putExtra("edm.intent.extra.knox_license.errorcode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(KnoxLicenseManager.TAG).stream().anyMatch(l -> l.msg.endsWith("KNOX State: Success")));
    }

    @Test
    public void superLockStateRequestsReachTheServer() throws Exception {
        LocalServer server = new LocalServer();
        Context c = Host.context();
        // server_url in the default preferences points AppController's requests at the
        // LocalServer.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("server_url", server.url()).commit();
        AppController app = AppController.getInstance();
        app.enableStatusBarExpansion("ann@mail.example", "pw", "KEY"); // no SDK: the policy call fails, so it logs in
        app.sendLicenseRequest("ann@mail.example", "1234", "SER", "PD PRO 2.7");
        app.sendBloatwareRequest("com.example.bloat", "SER", "ann@mail.example");
        // The enterprise service is registered only now, after the first three requests were
        // already sent.
        sdk(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5);
        app.sendDebugRequest();
        // Counting distinct paths means a repeated request to one path cannot satisfy the wait
        // early.
        Host.idleUntil(() -> server.received("/").stream().map(r -> r.path).distinct().count() == 4);
        Thread.sleep(200); // the answers reach the listeners: login and licence are refused, so nothing is activated
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        assertEquals(new TreeSet<>(Arrays.asList("/php/login.php", "/php/license.php", "/php/esdkexample/bloatware.php",
                "/php/packagedisabler/debug.php")), new TreeSet<>(server.received("/").stream().map(r -> r.path).toList()));
        assertTrue(server.received("/php/login.php").get(0).body.contains("password=pw"));
        // None of the broadcasts sent had an action starting with "edm.".
        assertTrue(shadowOf((Application) c).getBroadcastIntents().stream().noneMatch(b -> b.getAction().startsWith("edm.")));
    }
}
