/*
 * Exercises each route that DevicePolicy.getInstance() can take: device owner, the "samsung" and
 * "LGE" manufacturers with and without an engine licence, a rooted device, and a plain device with
 * none of these. Each test checks what its route leaves behind, read back through Robolectric
 * shadows, Realm rows, broadcasts the app sent, started activities, dialogs and toasts. Every test
 * starts from Host.reset(), with NOTES installed through Host and a bare Activity as the screen
 * argument. The route is picked before the first policy call, by making the admin device owner,
 * setting the build manufacturer, broadcasting a licence answer or setting the is_device_rooted
 * flag. Engine answers are faked as broadcasts, and the main looper is idled so the receivers run
 * before the assertions.
 */
package com.torrovia.packagedisablerpro.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.UserManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torrovia.packagedisablerpro.Host;
import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.activity.DialogSamsungSupportActivity;
import com.torrovia.packagedisablerpro.activity.MainActivity;
import com.torrovia.packagedisablerpro.activity.ManualDisableActivity;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.lge.DialogLGESupportActivity;
import com.torrovia.packagedisablerpro.model.PackageRow;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

/** Each device type's jobs, run through DevicePolicy.getInstance() as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class DevicePolicyTest {
    /**
     * Package that most tests act on; its label "Notes" is what the Realm record and the Disabled
     * tab are expected to show.
     */
    private static final String NOTES = "com.example.notes";
    private Context app;
    /**
     * Plain Activity passed as the caller; started activities are read back from its shadow.
     */
    private Activity screen;
    private DevicePolicyManager dpm;
    /**
     * Admin component built from AdminReceiver; makeOwner registers it, and the hidden and
     * suspended checks query it.
     */
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = Host.context();
        Host.install(NOTES, "Notes", false);
        // Created after NOTES is installed; setupActivity takes it through create, start and
        // resume.
        screen = Robolectric.setupActivity(Activity.class);
        dpm = app.getSystemService(DevicePolicyManager.class);
        admin = new ComponentName(app, AdminReceiver.class);
    }

    /**
     * Only the shadow records the owner, with no provisioning; tests that skip this call take a
     * non-owner route.
     */
    private void makeOwner() {
        shadowOf(dpm).setDeviceOwner(admin);
    }

    /** The engine app's answer, as the app's manifest receivers get it. */
    private void engineSays(String action, String... extras) {
        Intent intent = new Intent(action);
        // Extras are read as key/value pairs, so ("License_Status", "OK") gives one extra; an odd
        // count throws at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers so
        // whatever they store is visible when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The commands sent to the engine under this action. */
    private List<String> commands(String action) {
        List<String> commands = new ArrayList<>();
        // The shadow keeps every broadcast the app sent since setup, so the list holds every
        // command sent under the action, in order.
        for (Intent intent : shadowOf((android.app.Application) app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                // Formats "Command value", taking PackageName if present, else hardwarekey; a
                // command with neither gives "null", as in "STATUS_BAR_HIDE null".
                commands.add(intent.getStringExtra("Command") + " " + intent.getExtras().get(
                        intent.hasExtra("PackageName") ? "PackageName" : "hardwarekey"));
            }
        }
        return commands;
    }

    private PackageRow row(String packageName) {
        // Null means no record is stored for the package.
        return Realm.getDefaultInstance().where(PackageRow.class).equalTo("packageName", packageName).findFirst();
    }

    @Test
    public void ownerDisableHidesSuspendsAndRecordsEnableUndoesIt() throws Exception {
        makeOwner();
        // 1 means the owner route succeeded; the app is then hidden under the admin and a row
        // stores its label.
        assertEquals(1, DevicePolicy.getInstance().disablePackage(NOTES, screen));
        assertTrue(dpm.isApplicationHidden(admin, NOTES));
        assertEquals("Notes", row(NOTES).readLabel());

        // Enabling must clear both hidden and suspended and delete the row.
        assertEquals(1, DevicePolicy.getInstance().enablePackage(NOTES, screen));
        assertFalse(dpm.isApplicationHidden(admin, NOTES));
        assertFalse(dpm.isPackageSuspended(admin, NOTES));
        assertNull(row(NOTES));
    }

    @Test
    public void ownerDisabledTabListsTheRecords() {
        Host.install("com.example.maps", "Maps", false);
        makeOwner();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The disable runs only after the database wait returns, and the tab is clicked after
        // that, so the list is built while the record already exists.
        Host.waitForDatabase();
        DevicePolicy.getInstance().disablePackage(NOTES, main);

        main.findViewById(R.id.action_disabled).performClick();
        // Lets the fragment transaction started by the click commit before the container is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // RecyclerView creates no child views until it is laid out, so the rows are counted only
        // after layOut.
        RecyclerView rows = Host.layOut(list.getView().findViewById(R.id.rv_recycler_view));
        // Maps is installed but not disabled, so only the NOTES row should appear.
        assertEquals(1, rows.getChildCount());
        assertEquals("Notes", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_text_pname)).getText().toString());
    }

    @Test
    public void ownerVolumeRestriction() {
        makeOwner();
        UserManager users = app.getSystemService(UserManager.class);
        // HwSettingsActivity passes "allowed": a ticked volume box blocks the key
        assertEquals(1, DevicePolicy.getInstance().setHardwareKeyAllowed(false, KeyEvent.KEYCODE_VOLUME_UP, screen));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_ADJUST_VOLUME));
        // Allowing a different volume key clears the same restriction, because both volume keys
        // map to DISALLOW_ADJUST_VOLUME.
        assertEquals(1, DevicePolicy.getInstance().setHardwareKeyAllowed(true, KeyEvent.KEYCODE_VOLUME_DOWN, screen));
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_ADJUST_VOLUME));
    }

    @Test
    public void ownerRefusesMissingPackagesAndUninstallsOthers() {
        makeOwner();
        // A package that is not installed gives -1 and no record.
        assertEquals(-1, DevicePolicy.getInstance().disablePackage("com.example.gone", screen));
        assertNull(row("com.example.gone"));
        // another package is uninstalled by the platform; clearing device ownership is for this app only
        assertEquals(1, DevicePolicy.getInstance().uninstallPackage(NOTES, false, screen));
        // A status receiver recorded for NOTES shows that the uninstall went through the
        // PackageInstaller.
        assertNotNull(shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver(NOTES));
        assertTrue(dpm.isDeviceOwnerApp(app.getPackageName()));
    }

    @Test
    public void samsungWithLicenceSendsCommandsAndStoresResults() {
        ShadowBuild.setManufacturer("samsung");
        // The licence answer must arrive before any call, or the route refuses as in the next
        // test.
        engineSays("com.pdp.split.result", "License_Status", "OK");
        DevicePolicy policy = DevicePolicy.getInstance();
        policy.disablePackage(NOTES, screen);
        policy.enablePackage(NOTES, screen);
        policy.wipePackageData(NOTES, screen);
        policy.setStatusBarDisabled(true, screen);
        policy.setHardwareKeyAllowed(false, KeyEvent.KEYCODE_BACK, screen);
        policy.setFactoryResetAllowed(false, screen);
        policy.setSVoiceAllowed(true, screen);
        // Order follows the calls; KEYCODE_BACK is 4, and the three settings carry neither extra,
        // hence "null".
        assertEquals(List.of("PACKAGE_DISABLE " + NOTES, "PACKAGE_ENABLE " + NOTES,
                "PACKAGE_DATA_WIPE " + NOTES, "STATUS_BAR_HIDE null", "HARDWARE_KEYS_DISABLE 4",
                "FACTORY_RESET_DISABLE null", "SVOICE_ENABLE null"),
                commands("com.torrovia.samsungservice.KNOX_COMMAND"));
        policy.uninstallPackage(NOTES, false, screen);
        // Uninstall goes out under the wakeful action, so it is missing from the list above.
        assertEquals(List.of("PACKAGE_UNINSTALL " + NOTES), commands("com.torrovia.samsungservice.KNOX_COMMAND_WAKEFUL"));

        // the engine's answers are stored and read back as the settings' state
        engineSays("com.torrovia.samsungservice.KNOX_COMMAND_RESULT", "Command", "STATUS_BAR_HIDE", "Result", "OK");
        engineSays("com.torrovia.samsungservice.KNOX_COMMAND_RESULT", "Command", "FACTORY_RESET_DISABLE", "Result", "OK");
        engineSays("com.torrovia.samsungservice.KNOX_COMMAND_RESULT", "Command", "SVOICE_ENABLE", "Result", "OK");
        assertEquals(1, policy.getStatusBarHiddenStatus(screen));
        assertEquals(0, policy.getFactoryResetStatus(screen));
        assertEquals(0, policy.getSVoiceStatus(screen));
        // Count taken first so the assertion below proves the failed result adds exactly one
        // toast.
        int toasts = ShadowToast.shownToastCount();
        engineSays("com.torrovia.samsungservice.KNOX_COMMAND_RESULT", "Command", "PACKAGE_DISABLE", "Result", "Failed");
        assertEquals("Package not disabled restart PDP Engine", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // one receiver answers
    }

    @Test
    public void samsungWithoutLicenceOpensTheSupportScreen() {
        ShadowBuild.setManufacturer("samsung");
        engineSays("com.pdp.split.result", "License_Status", "Failed");
        // A failed licence gives -1, opens the support screen and sends no command.
        assertEquals(-1, DevicePolicy.getInstance().disablePackage(NOTES, screen));
        assertEquals(DialogSamsungSupportActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(commands("com.torrovia.samsungservice.KNOX_COMMAND").isEmpty());
    }

    @Test
    public void lgWithLicenceSendsCommands() {
        ShadowBuild.setManufacturer("LGE");
        // LG has its own licence action, separate from the one the "samsung" route listens on.
        engineSays("com.pdp.lgmdm.result", "License_Status", "OK");
        DevicePolicy policy = DevicePolicy.getInstance();
        assertEquals(1, policy.disablePackage(NOTES, screen));
        policy.enablePackage(NOTES, screen);
        policy.wipePackageData(NOTES, screen);
        assertEquals(List.of("PACKAGE_DISABLE " + NOTES, "PACKAGE_ENABLE " + NOTES, "PACKAGE_DATA_WIPE " + NOTES),
                commands("com.lgpd.lgemmservice.KNOX_COMMAND"));
        engineSays("com.lgpd.lgemmservice.KNOX_COMMAND_RESULT", "Command", "PACKAGE_ENABLE", "Result", "OK");
        // An OK result for an LG command is expected to set License_activated in the app's stored
        // flags.
        assertTrue(AppController.getBoolean(app, "License_activated"));
    }

    @Test
    public void lgWithoutLicenceOpensTheLgSupportScreen() {
        ShadowBuild.setManufacturer("LGE");
        // With no licence answer at all, LG refuses in the same way a failed licence does.
        assertEquals(-1, DevicePolicy.getInstance().disablePackage(NOTES, screen));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DialogLGESupportActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent so the screen gets the same extras that the policy sent.
        DialogLGESupportActivity support = Robolectric.buildActivity(DialogLGESupportActivity.class, next).setup().get();
        support.findViewById(R.id.lge_warning_ok).performClick();
        assertTrue(support.isFinishing());
    }

    @Test
    public void rootWithoutSuResetsTheFlagAndTellsOnTheNextTry() {
        AppController.putBoolean(app, "is_device_rooted", true);
        // su is refused here as on a device without it (the build machine may have its own su)
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExec(String command) {
                // A full path such as /system/bin/su would not match and would not be refused.
                if (command.equals("su")) {
                    throw new SecurityException("su not found");
                }
            }
        });
        try {
            // Still 1: the su attempt runs in the background, so its failure is not seen in this
            // result.
            assertEquals(1, DevicePolicy.getInstance().disablePackage(NOTES, screen));
            // Waits for both the flag to clear and the AsyncTask pool to drain, so the failed
            // attempt has fully ended before the next try.
            Host.idleUntil(() -> !AppController.getBoolean(app, "is_device_rooted")
                    && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            // This second try is expected to show the "su missing" dialog, checked after the
            // manager is removed.
            assertEquals(1, DevicePolicy.getInstance().enablePackage(NOTES, screen));
        } finally {
            // In finally so that a failed assertion cannot leave the manager installed for later
            // tests.
            System.setSecurityManager(null);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("su missing", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void rootRefusesThisAppsOwnPackage() {
        AppController.putBoolean(app, "is_device_rooted", true);
        // Refusing the app's own package gives 0 and a toast, not -1.
        assertEquals(0, DevicePolicy.getInstance().disablePackage(app.getPackageName(), screen));
        assertEquals("You cannot disable me :)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void generalAndroidShowsOwnerAppStepsAndOpensTheUninstaller() {
        // With no owner, no listed manufacturer and no root flag, disabling gives -1 and explains
        // the owner-app steps in a dialog.
        assertEquals(-1, DevicePolicy.getInstance().disablePackage(NOTES, screen));
        assertEquals("App is not DeviceOwner", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, DevicePolicy.getInstance().uninstallPackage(NOTES, false, screen));
        // On this route uninstall opens the system uninstaller with a package: URI and still
        // returns 1.
        Intent delete = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + NOTES, delete.getDataString());
    }

    @Test
    public void manualDisableGearVrBoxDisablesAndEnablesIt() {
        String gearVr = "com.samsung.android.hmt.vrsvc";
        Host.install(gearVr, "Gear VR Service", true);
        ShadowContextImpl base = Shadow.extract(((android.app.Application) app).getBaseContext());
        // Registered on the application's base context as "enterprise_policy" with SDK version 5,
        // the name the device manager's create() looks up.
        base.setSystemService("enterprise_policy", new EnterpriseDeviceManager(app,
                EnterpriseDeviceManager.EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5));
        ((AppController) app).onCreate();
        ManualDisableActivity manual = Robolectric.setupActivity(ManualDisableActivity.class);
        View box = manual.findViewById(R.id.checkboxEnableGearVR);
        // First click disables the package and the second enables it again; each state is read
        // from the PackageManager.
        box.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getApplicationEnabledSetting(gearVr));
        box.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getApplicationEnabledSetting(gearVr));
    }
}
