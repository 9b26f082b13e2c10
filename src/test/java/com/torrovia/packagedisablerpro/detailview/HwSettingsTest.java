/*
 * Robolectric tests for the hardware settings screen on a device whose manufacturer reads samsung.
 * Each check box is expected to broadcast one or more KNOX_COMMAND intents. Each box's checked and
 * enabled state is expected to come from earlier engine result broadcasts, kiosk-mode key rules
 * and package enabled settings. The test plays the engine itself: engineSends resolves the
 * manifest's broadcast receivers for an intent and calls each one, and commandsSent reads back the
 * commands the app broadcast.
 */
package com.torrovia.packagedisablerpro.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.torrovia.packagedisablerpro.Host;
import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HwSettingsTest {

    /**
     * These are the package names behind the Gear VR and Bixby boxes; tests preload them so those
     * boxes have an installed package to act on.
     */
    private static final String VR = "com.samsung.android.hmt.vrsvc";
    private static final String BIXBY = "com.samsung.android.bixby.agent";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.reset(KioskMode.class);
        app = RuntimeEnvironment.getApplication();
        // Every test here runs as a samsung device, the case in which the screen talks to the
        // engine through broadcasts.
        ShadowBuild.setManufacturer("samsung");
    }

    /** A preloaded package, flagged installed as on a device. */
    private void preload(String pkg, String label) {
        Host.install(pkg, label, true);
        // FLAG_INSTALLED is ORed into the package manager's own package info, so code that checks
        // the flag sees the package as installed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.flags
                |= ApplicationInfo.FLAG_INSTALLED;
    }

    /** An engine's broadcast, handed to the manifest's receivers as the system would. */
    private void engineSends(Intent intent) throws Exception {
        // Each receiver the manifest declares for the intent is created through its no-argument
        // constructor and called synchronously on this thread, so its effects are in place when
        // this returns; a receiver without such a constructor makes the call throw.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor()
                    .newInstance()).onReceive(app, intent);
        }
    }

    private void engineAnswers(String command) throws Exception {
        // This is a result with Result OK for the given command, as the engine would report after
        // carrying it out; for example, SVOICE_ENABLE here makes the S Voice box start unchecked.
        engineSends(new Intent("com.torrovia.samsungservice.KNOX_COMMAND_RESULT")
                .putExtra("Command", command).putExtra("Result", "OK"));
    }

    private List<String> commandsSent() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.torrovia.samsungservice.KNOX_COMMAND".equals(intent.getAction())) {
                // Each command is flattened to command, key code and package, with absent extras
                // printing as 0 and null, so a status bar command reads STATUS_BAR_HIDE 0 null.
                sent.add(intent.getStringExtra("Command") + " " + intent.getIntExtra("hardwarekey", 0)
                        + " " + intent.getStringExtra("PackageName"));
            }
        }
        return sent;
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void eachBoxSendsItsCommandToTheEngine() throws Exception {
        preload(VR, "Gear VR Service");
        preload(BIXBY, "Bixby");
        preload("com.samsung.android.bixby.wakeup", "Bixby Wakeup");
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitForDatabase();
        // The license result with status OK is delivered after the main screen has loaded its
        // database and before the settings screen opens.
        engineSends(new Intent("com.pdp.split.result").putExtra("License_Status", "OK"));
        engineAnswers("SVOICE_ENABLE");
        // Broadcasts from startup are cleared, so the list holds only the commands the clicks
        // below send.
        shadowOf(app).clearBroadcastIntents();

        HwSettingsActivity settings = Robolectric.setupActivity(HwSettingsActivity.class);
        for (int box : new int[] {R.id.checkboxEnableStatusbar, R.id.checkboxEnableDisableVolUp,
                R.id.checkboxEnableDisableVolDown, R.id.checkboxEnableBackButton, R.id.checkboxHomeButton,
                R.id.checkboxAppSwitch, R.id.checkboxFactoryReset, R.id.checkboxSVoice, R.id.checkboxEnableGearVR,
                R.id.checkbixbypackages}) {
            settings.findViewById(box).performClick();
        }
        List<String> sent = commandsSent();
        // Nine boxes give ten fixed commands ahead of the Bixby ones, because the app-switch box
        // is expected to send two key codes, 187 then 82, while each other box sends one. The S
        // Voice box sends SVOICE_DISABLE because the engine last reported SVOICE_ENABLE.
        assertEquals(Arrays.asList("STATUS_BAR_HIDE 0 null", "HARDWARE_KEYS_DISABLE 24 null",
                "HARDWARE_KEYS_DISABLE 25 null", "HARDWARE_KEYS_DISABLE 4 null", "HARDWARE_KEYS_DISABLE 3 null",
                "HARDWARE_KEYS_DISABLE 187 null", "HARDWARE_KEYS_DISABLE 82 null", "FACTORY_RESET_DISABLE 0 null",
                "SVOICE_DISABLE 0 null", "PACKAGE_DISABLE 0 " + VR), sent.subList(0, 10));
        // The Bixby box sends one PACKAGE_DISABLE per preloaded Bixby package in no fixed order,
        // so those commands are sorted before comparing.
        List<String> bixby = new ArrayList<>(sent.subList(10, sent.size()));
        Collections.sort(bixby);
        assertEquals(Arrays.asList("PACKAGE_DISABLE 0 " + BIXBY,
                "PACKAGE_DISABLE 0 com.samsung.android.bixby.wakeup"), bixby);
    }

    @Test
    public void boxesShowTheStateTheEngineReported() throws Exception {
        preload(VR, "Gear VR Service");
        preload(BIXBY, "Bixby");
        // Engine results, kiosk rules and package states are all set before the screen opens, so
        // the boxes must read them while it is created.
        engineAnswers("STATUS_BAR_HIDE");
        engineAnswers("FACTORY_RESET_DISABLE");
        engineAnswers("SVOICE_ENABLE");
        // Volume up and home are blocked, so their boxes are expected checked, while volume down,
        // left allowed, is not.
        KioskMode.getInstance(app).allowHardwareKeys(Arrays.asList(KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_HOME), false);
        // Disabled packages make the Gear VR and Bixby boxes checked; only one Bixby package is
        // preloaded in this test.
        app.getPackageManager().setApplicationEnabledSetting(VR,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        app.getPackageManager().setApplicationEnabledSetting(BIXBY,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        HwSettingsActivity settings = Robolectric.setupActivity(HwSettingsActivity.class);
        assertTrue(checked(settings, R.id.checkboxEnableStatusbar));
        assertTrue(checked(settings, R.id.checkboxEnableDisableVolUp));
        assertFalse(checked(settings, R.id.checkboxEnableDisableVolDown));
        assertTrue(checked(settings, R.id.checkboxHomeButton));
        assertTrue(checked(settings, R.id.checkboxFactoryReset));
        assertFalse(checked(settings, R.id.checkboxSVoice));
        assertTrue(checked(settings, R.id.checkboxEnableGearVR));
        assertTrue(checked(settings, R.id.checkbixbypackages));
    }

    @Test
    public void missingGearVrAndBixbyGreyTheirBoxesOut() {
        // Nothing is preloaded here, so both package boxes are greyed out rather than merely
        // unchecked.
        HwSettingsActivity settings = Robolectric.setupActivity(HwSettingsActivity.class);
        assertFalse(settings.findViewById(R.id.checkboxEnableGearVR).isEnabled());
        assertFalse(settings.findViewById(R.id.checkbixbypackages).isEnabled());
    }
}
