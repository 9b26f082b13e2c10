/*
 * Binds the check-box layout also used by HwSettingsActivity, with the default window, to block or
 * allow hardware keys, factory reset, the SVoice feature, the status bar and the gearVrPackage
 * package via the DeviceStatus singleton. onCreate hides the boxes that have no handler, relabels
 * the status bar box and calls refreshCheckBoxes once. From then on, each handler sends only its
 * own box's state to the manager. Ticked boxes mean blocked or disabled, except the status bar
 * box, where ticked means shown.
 */
package com.torrovia.packagedisablerpro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.startup.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

public class ManualDisableActivity extends Activity {
    /**
     * The package the VR box disables or enables.
     */
    final String gearVrPackage = "com.samsung.android.hmt.vrsvc";
    /**
     * Assigned in onCreate and used by every handler.
     */
    DeviceStatus settingsManager;

    /**
     * Reads state into each box in order. Because one catch covers all reads, a failure leaves
     * that box and every later box unset.
     */
    private void refreshCheckBoxes() {
        try {
            boolean enabled = false;

            // Not inverted: a shown status bar gives a ticked box.
            enabled = settingsManager.isStatusBarEnabled(this);
            CheckBox chkEnableStatusbar = (CheckBox) findViewById(R.id.checkboxEnableStatusbar);
            chkEnableStatusbar.setChecked(enabled);

            // Inverted so that a blocked key, which returns false, shows as a ticked box.
            enabled = settingsManager.isHardwareKeyAllowed(KeyEvent.KEYCODE_VOLUME_UP, this);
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

            // Factory reset not allowed gives a ticked box.
            enabled = settingsManager.isFactoryResetAllowed();
            enabled = !enabled;
            CheckBox chkFactoryReset = (CheckBox) findViewById(R.id.checkboxFactoryReset);
            chkFactoryReset.setChecked(enabled);

            enabled = settingsManager.isSVoiceAllowed();
            enabled = !enabled;
            CheckBox chkSVoice = (CheckBox) findViewById(R.id.checkboxSVoice);
            chkSVoice.setChecked(enabled);

            // The box shows only the APP_SWITCH state, though onClickDisableAppSwitch also changes
            // MENU.
            enabled = settingsManager.isHardwareKeyAllowed(KeyEvent.KEYCODE_APP_SWITCH, this);
            enabled = !enabled;
            CheckBox chkDisableAppSwitch = (CheckBox) findViewById(R.id.checkboxAppSwitch);
            chkDisableAppSwitch.setChecked(enabled);

            //Check if this hw platform is VR capable
            enabled = settingsManager.isPackageInstalled(gearVrPackage);
            // As in HwSettingsActivity, a ticked Gear VR box means the package is disabled. If the
            // package is not installed, the box is greyed out.
            if (enabled) {
                // The check and the inversion run only when the package is installed.
                enabled = settingsManager.isPackageEnabled(gearVrPackage);
                enabled = !enabled;
                CheckBox chkEnableGearVR = (CheckBox) findViewById(R.id.checkboxEnableGearVR);
                chkEnableGearVR.setChecked(enabled);
            } else {
                CheckBox chkEnableGearVR = (CheckBox) findViewById(R.id.checkboxEnableGearVR);
                chkEnableGearVR.setEnabled(false);
            }
        }
        catch (Exception e) {}
    }

    public void onClickCloseButton(View view) {
        finish();
    }

    /**
     * Ticked blocks the menu and app-switch keys together; unticked allows both again with true.
     */
    public void onClickDisableAppSwitch(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        List<Integer> keyCodes = new ArrayList<Integer>();
        keyCodes.add(new Integer(KeyEvent.KEYCODE_MENU));
        keyCodes.add(new Integer(KeyEvent.KEYCODE_APP_SWITCH));
        settingsManager.setHardwareKeysAllowed(keyCodes, !enabled, this);
    }

    public void onClickDisableFactoryReset(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        // Negated, so a ticked box calls setFactoryResetAllowed(false).
        settingsManager.setFactoryResetAllowed(!enabled);
    }

    public void onClickDisableSVoice(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        // Negated, so a ticked box calls setSVoiceAllowed(false).
        settingsManager.setSVoiceAllowed(!enabled);
    }

    public void onClickEnableBackButton(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        List<Integer> keyCodes = new ArrayList<Integer>();
        keyCodes.add(new Integer(KeyEvent.KEYCODE_BACK));
        settingsManager.setHardwareKeysAllowed(keyCodes, !enabled, this);
    }

    /**
     * A ticked box calls disablePackage and an unticked one calls enablePackage. Neither result is
     * checked, and the box keeps whatever the user set.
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
        // The checked value goes through unchanged, since ticked means the status bar is shown.
        settingsManager.setStatusBarEnabled(enabled, this);
    }

    public void onClickEnableDisableVolDown(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        List<Integer> keyCodes = new ArrayList<Integer>();
        keyCodes.add(new Integer(KeyEvent.KEYCODE_VOLUME_DOWN));
        // Negated: ticked blocks volume down, unticked allows it.
        settingsManager.setHardwareKeysAllowed(keyCodes, !enabled, this);
    }

    public void onClickEnableDisableVolUp(View view) {
        boolean enabled = ((CheckBox)view).isChecked();
        List<Integer> keyCodes = new ArrayList<Integer>();
        keyCodes.add(new Integer(KeyEvent.KEYCODE_VOLUME_UP));
        settingsManager.setHardwareKeysAllowed(keyCodes, !enabled, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window feature or fullscreen flag is requested here, so the window keeps its default
        // title and flags.
        setContentView(R.layout.activity_esdk_settings2);
        // Home and Bixby boxes of the shared layout have no handlers here
        findViewById(R.id.checkboxHomeButton).setVisibility(View.GONE);
        findViewById(R.id.checkbixbypackages).setVisibility(View.GONE);
        ((CheckBox) findViewById(R.id.checkboxEnableStatusbar)).setText(R.string.hw_show_statusbar);

        // Assigned before refreshCheckBoxes, which needs it.
        settingsManager = DeviceStatus.getInstance();
        refreshCheckBoxes();
    }
}
