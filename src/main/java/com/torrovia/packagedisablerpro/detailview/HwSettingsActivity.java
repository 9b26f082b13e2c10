/*
 * Screen of checkboxes that toggles device restrictions through the DevicePolicy singleton: the
 * status bar, the volume, back, home and app-switch keys, factory reset, voice, and two groups of
 * packages. onCreate inflates a full-screen layout and then calls initCheckBoxes, which reads each
 * current state back from DevicePolicy so that a checked box marks a blocked feature or a disabled
 * package. Each onClick handler is wired from the layout. It reads the box's new checked state and
 * passes it to DevicePolicy, usually inverted into an "allowed" flag. The bixby handlers first
 * look up package names stored in the default Realm.
 */
package com.torrovia.packagedisablerpro.detailview;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.model.PackageModel;
import com.torrovia.packagedisablerpro.policy.DevicePolicy;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import io.realm.Realm;

public class HwSettingsActivity extends Activity {

	final String gearVrPackageName = "com.samsung.android.hmt.vrsvc";

	/**
	 * Disables every PackageModel row in Realm whose packageName starts with the queried prefix.
	 * Realm.init must run before getDefaultInstance. The instance is closed after the loop because
	 * open Realm instances are reference-counted. No matching rows means no calls are made.
	 */
	void disableBixbyPackages() {
		Realm.init(this);
		Realm realm = Realm.getDefaultInstance();
		for (PackageModel model : realm.where(PackageModel.class).beginsWith("packageName", "com.samsung.android.bixby").findAll()) {
			DevicePolicy.getInstance().disablePackage(model.getPackageName(), this);
		}
		realm.close();
	}

	/**
	 * Re-enables the same matching rows that disableBixbyPackages disables. Only packages already
	 * recorded in Realm are reached, so an installed package missing from the table is left
	 * unchanged.
	 */
	void enableBixbyPackages() {
		Realm.init(this);
		Realm realm = Realm.getDefaultInstance();
		for (PackageModel model : realm.where(PackageModel.class).beginsWith("packageName", "com.samsung.android.bixby").findAll()) {
			DevicePolicy.getInstance().enablePackage(model.getPackageName(), this);
		}
		realm.close();
	}

	/**
	 * Returns true only when the package is installed and currently disabled, which is the state
	 * the checkbox shows as checked. When the package is absent, the checkbox is greyed out and
	 * false is returned. It calls findViewById, so the layout must already be set.
	 */
	boolean isGearVrEnabled() {
		if (PackageUtils.isPackageInstalled(  "com.samsung.android.hmt.vrsvc",this  )) {
			if (PackageUtils.isEnabled("com.samsung.android.hmt.vrsvc", getPackageManager())) {
				return false;
			} else {
				return true;
			}
		} else {
			findViewById(R.id.checkboxEnableGearVR).setEnabled(false);
		}
		return false;
	}

	/**
	 * Same rule as isGearVrEnabled: true means the agent package is installed but disabled, and a
	 * missing package greys out its checkbox.
	 */
	boolean isBixbyEnabled() {
		if (PackageUtils.isPackageInstalled(  "com.samsung.android.bixby.agent",this  )) {
			return !PackageUtils.isEnabled("com.samsung.android.bixby.agent", getPackageManager());
		} else {
			findViewById(R.id.checkbixbypackages).setEnabled(false);
		}
		return false;
	}

	/**
	 * Hardware keys and factory reset use != 1, so both blocked (0) and unreadable (-1) show as
	 * checked. For example, a back-key status of -1 checks checkboxEnableBackButton. Any exception
	 * ends the sequence, which leaves the remaining boxes at their layout defaults.
	 */
	private void initCheckBoxes() {
		try {
			((CheckBox) this.findViewById(R.id.checkboxEnableStatusbar))
					.setChecked(DevicePolicy.getInstance().getStatusBarHiddenStatus(this) == 1);
			((CheckBox) this.findViewById(R.id.checkboxEnableDisableVolUp))
					.setChecked(DevicePolicy.getInstance().getHardwareKeyStatus(KeyEvent.KEYCODE_VOLUME_UP, this) != 1);
			((CheckBox) this.findViewById(R.id.checkboxEnableDisableVolDown))
					.setChecked(DevicePolicy.getInstance().getHardwareKeyStatus(KeyEvent.KEYCODE_VOLUME_DOWN, this) != 1);
			((CheckBox) this.findViewById(R.id.checkboxEnableBackButton))
					.setChecked(DevicePolicy.getInstance().getHardwareKeyStatus(KeyEvent.KEYCODE_BACK, this) != 1);
			((CheckBox) this.findViewById(R.id.checkboxFactoryReset))
					.setChecked(DevicePolicy.getInstance().getFactoryResetStatus(this) != 1);
			((CheckBox) this.findViewById(R.id.checkboxSVoice))
					.setChecked(DevicePolicy.getInstance().getSVoiceStatus(this) == 1);
			((CheckBox) this.findViewById(R.id.checkboxAppSwitch))
					.setChecked(DevicePolicy.getInstance().getHardwareKeyStatus(KeyEvent.KEYCODE_APP_SWITCH, this) != 1);
			((CheckBox) this.findViewById(R.id.checkboxHomeButton))
					.setChecked(DevicePolicy.getInstance().getHardwareKeyStatus(KeyEvent.KEYCODE_HOME, this) != 1);
			((CheckBox) this.findViewById(R.id.checkboxEnableGearVR))
					.setChecked(isGearVrEnabled());
			((CheckBox) this.findViewById(R.id.checkbixbypackages))
					.setChecked(isBixbyEnabled());
		} catch (Exception ex) {}
	}

	public void onClickCloseButton(View view){
		this.finish();
	}

	/**
	 * Checked means block. The app-switch and menu keys both receive the same allowed flag, so
	 * unchecking re-allows both.
	 */
	public void onClickDisableAppSwitch(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		DevicePolicy.getInstance().setHardwareKeyAllowed(!flag, KeyEvent.KEYCODE_APP_SWITCH, this);
		DevicePolicy.getInstance().setHardwareKeyAllowed(!flag, KeyEvent.KEYCODE_MENU, this);
	}

	/**
	 * Checked disables every stored package matching the prefix, and unchecked enables them again.
	 */
	public void onClickDisableBixby(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		if (flag) {
			disableBixbyPackages();
		} else {
			enableBixbyPackages();
		}
	}

	public void onClickDisableFactoryReset(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		DevicePolicy.getInstance().setFactoryResetAllowed(!flag, this);
	}

	public void onClickDisableHome(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		DevicePolicy.getInstance().setHardwareKeyAllowed(!flag, KeyEvent.KEYCODE_HOME, this);
	}

	public void onClickDisableSVoice(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		DevicePolicy.getInstance().setSVoiceAllowed(!flag, this);
	}

	public void onClickEnableBackButton(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		DevicePolicy.getInstance().setHardwareKeyAllowed(!flag, KeyEvent.KEYCODE_BACK, this);
	}

	/**
	 * Checked disables the package by its literal name, which matches isGearVrEnabled reporting a
	 * disabled package as checked.
	 */
	public void onClickEnableDisableGearVR(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		if (flag) {
			DevicePolicy.getInstance().disablePackage("com.samsung.android.hmt.vrsvc", this);
		} else {
			DevicePolicy.getInstance().enablePackage("com.samsung.android.hmt.vrsvc", this);
		}
	}

	/**
	 * The checked state is passed without inversion here because setStatusBarDisabled takes a
	 * "disabled" flag, not an "allowed" one.
	 */
	public void onClickEnableDisableStatusBar(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		DevicePolicy.getInstance().setStatusBarDisabled(flag, this);
	}

	public void onClickEnableDisableVolDown(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		DevicePolicy.getInstance().setHardwareKeyAllowed(!flag, KeyEvent.KEYCODE_VOLUME_DOWN, this);
	}

	public void onClickEnableDisableVolUp(View view) {
		boolean flag = ((CheckBox) view).isChecked();
		DevicePolicy.getInstance().setHardwareKeyAllowed(!flag, KeyEvent.KEYCODE_VOLUME_UP, this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		// initCheckBoxes runs last because it needs the inflated views.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_esdk_settings2);
		initCheckBoxes();
	}
}
