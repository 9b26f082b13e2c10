/*
 * A full-screen, title-less panel of check boxes that blocks or allows hardware keys, factory
 * reset, the SVoice feature, the status bar and the gearVrPackage package through the DeviceStatus
 * singleton. refreshCheckBoxes copies the current state into the boxes once, at creation. After
 * that, each click handler writes its own box's new state back without reading it again. On every
 * box except the status bar, ticked means blocked or disabled, so those handlers pass the negated
 * checked value to the manager.
 */
package com.torrovia.packagedisablerpro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.startup.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

public class HwSettingsActivity extends Activity {
    /**
     * The VR box enables and disables this package, and the box is usable only if the package is
     * installed.
     */
    final String gearVrPackage = "com.samsung.android.hmt.vrsvc";
    /**
     * Set in onCreate before refreshCheckBoxes, which needs it.
     */
    DeviceStatus settingsManager;

    /**
     * All reads share one try block, so an exception from any call stops the method and the
     * remaining boxes keep their layout defaults.
     */
    private void refreshCheckBoxes() {
        try {
            boolean enabled = false;

            // The status bar box is the only box that is not inverted: ticked means shown.
            enabled = settingsManager.isStatusBarEnabled(this);
            CheckBox chkEnableStatusbar = (CheckBox) findViewById(R.id.checkboxEnableStatusbar);
            chkEnableStatusbar.setChecked(enabled);

            enabled = settingsManager.isHardwareKeyAllowed(KeyEvent.KEYCODE_VOLUME_UP, this);
            // Inverted because the box means blocked: if volume up is allowed the call returns
            // true, so the box stays unticked.
            enabled = !enabled;
            CheckBox chkEnableDisableVolUp = (CheckBox) findViewById(R.id.checkboxEnableDisableVolUp);
            chkEnableDisableVolUp.setChecked(enabled);

            enabled = settingsManager.isHardwareKeyAllowed(KeyEvent.KEYCODE_VOLUME_DOWN, this);
            enabled = !enabled;
            CheckBox chkEnableDisableVolDown = (CheckBox) findViewById(R.id.checkboxEnableDisableVolDown);
            chkEnableDisableVolDown.setChecked(enabled);

            enabled = settingsManager.isHardwareKeyAllowed(KeyEvent.KEYCODE_BACK, this);
            enabled = !enabled;
            CheckBox chkEnableBackButton = (CheckBox) findViewById(R.id.checkboxEnableBackButton);
            chkEnableBackButton.setChecked(enabled);

            // Same inversion: factory reset allowed leaves the box unticked.
            enabled = settingsManager.isFactoryResetAllowed();
            enabled = !enabled;
            CheckBox chkFactoryReset = (CheckBox) findViewById(R.id.checkboxFactoryReset);
            chkFactoryReset.setChecked(enabled);

            enabled = settingsManager.isSVoiceAllowed();
            enabled = !enabled;
            CheckBox chkSVoice = (CheckBox) findViewById(R.id.checkboxSVoice);
            chkSVoice.setChecked(enabled);

            // Only APP_SWITCH is read here, although the matching handler sets MENU and APP_SWITCH
            // together.
            enabled = settingsManager.isHardwareKeyAllowed(KeyEvent.KEYCODE_APP_SWITCH, this);
            enabled = !enabled;
            CheckBox chkDisableAppSwitch = (CheckBox) findViewById(R.id.checkboxAppSwitch);
            chkDisableAppSwitch.setChecked(enabled);

            //Check if this hw platform is VR capable
            enabled = settingsManager.isPackageInstalled(gearVrPackage);
            // A missing package greys the box out; an installed one is ticked when it is disabled.
            if (enabled) {
                enabled = settingsManager.isPackageEnabled(gearVrPackage);
                CheckBox chkEnableGearVR = (CheckBox) findViewById(R.id.checkboxEnableGearVR);
                enabled = !enabled;
                chkEnableGearVR.setChecked(enabled);
            } else {
                CheckBox chkEnableGearVR = (CheckBox) findViewById(R.id.checkboxEnableGearVR);
                chkEnableGearVR.setEnabled(false);
            }
        }
        catch(Exception e) {}
    }

    public void onClickCloseButton(View view) {
        finish();
    }

    /**
     * Ticking blocks both the menu and app-switch keys in one call, so a ticked box gives
     * setHardwareKeysAllowed([MENU, APP_SWITCH], false, this).
     */
    public void onClickDisableAppSwitch(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        List<Integer> keyCodes = new ArrayList<>();
        keyCodes.add(new Integer(KeyEvent.KEYCODE_MENU));
        keyCodes.add(new Integer(KeyEvent.KEYCODE_APP_SWITCH));
        settingsManager.setHardwareKeysAllowed(keyCodes, !enabled, this);
    }

    public void onClickDisableFactoryReset(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        // A ticked box means factory reset is not allowed.
        settingsManager.setFactoryResetAllowed(!enabled);
    }

    public void onClickDisableSVoice(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        settingsManager.setSVoiceAllowed(!enabled);
    }

    public void onClickEnableBackButton(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        List<Integer> keyCodes = new ArrayList<>();
        keyCodes.add(new Integer(KeyEvent.KEYCODE_BACK));
        settingsManager.setHardwareKeysAllowed(keyCodes, !enabled, this);
    }

    /**
     * Ticking disables the package and unticking enables it. The results of both calls are ignored
     * and the box is not refreshed.
     */
    public void onClickEnableDisableGearVR(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        if (enabled) {
            settingsManager.disablePackage(gearVrPackage);
        } else {
            settingsManager.enablePackage(gearVrPackage);
        }
    }

    public void onClickEnableDisableStatusBar(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        // Passed straight through, matching the non-inverted read in refreshCheckBoxes.
        settingsManager.setStatusBarEnabled(enabled, this);
    }

    public void onClickEnableDisableVolDown(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        List<Integer> keyCodes = new ArrayList<>();
        keyCodes.add(new Integer(KeyEvent.KEYCODE_VOLUME_DOWN));
        // An unticked box passes true and allows volume down again.
        settingsManager.setHardwareKeysAllowed(keyCodes, !enabled, this);
    }

    public void onClickEnableDisableVolUp(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        List<Integer> keyCodes = new ArrayList<>();
        keyCodes.add(new Integer(KeyEvent.KEYCODE_VOLUME_UP));
        settingsManager.setHardwareKeysAllowed(keyCodes, !enabled, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen and no title, both requested before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_esdk_settings2);
        // Home and Bixby boxes of the shared layout have no handlers here
        findViewById(R.id.checkboxHomeButton).setVisibility(View.GONE);
        findViewById(R.id.checkbixbypackages).setVisibility(View.GONE);
        ((CheckBox) findViewById(R.id.checkboxEnableStatusbar)).setText(R.string.hw_show_statusbar);

        // Must be assigned before refreshCheckBoxes, which uses it at once.
        settingsManager = DeviceStatus.getInstance();
        refreshCheckBoxes();
    }
}
