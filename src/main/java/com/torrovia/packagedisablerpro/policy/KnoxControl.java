/*
 * DevicePolicy implementation that turns most change requests into broadcasts. Each broadcast uses
 * the action com.torrovia.samsungservice.KNOX_COMMAND with a Command extra, plus PackageName or
 * hardwarekey where needed, and the method returns 1 once the broadcast is sent, without waiting
 * for any outcome. Reads take other routes: package state comes from PackageManager, hardware-key
 * state from KioskMode, and status bar, factory reset and voice state from strings fetched through
 * AppController.a. Only disablePackage checks a stored value before sending anything.
 */
package com.torrovia.packagedisablerpro.policy;

import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.torrovia.packagedisablerpro.activity.DialogSamsungSupportActivity;
import com.torrovia.packagedisablerpro.app.AppController;

public class KnoxControl extends DevicePolicy {

	public KnoxControl() {
		super();
	}

	/**
	 * Reads the enabled flag from PackageManager. If the lookup throws, for instance because the
	 * package is not installed, the default of true is returned.
	 */
	@Override
	public boolean isPackageEnabled(String packageName, Context ctx) {
		boolean enabled = true;
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo
				(
					packageName,
					0
				);
			enabled = info.enabled;
		} catch (Exception ex) {
		}
		return enabled;
	}

	/**
	 * Returns 1 only when the stored value is exactly "TRUE". An empty value or any other value
	 * gives 0.
	 */
	@Override
	public int getStatusBarHiddenStatus(Context ctx) {
		String res = AppController.a(ctx,"STATUS_BAR_HIDE");
		if ((!res.isEmpty()) && (res.contentEquals("TRUE")))
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Broadcasts the disable command and returns 1 only when the "oem_license_activated" value
	 * equals "OK". Otherwise it opens DialogSamsungSupportActivity and returns -1 without
	 * broadcasting.
	 */
	@Override
	public int disablePackage(String packageName, Context ctx) {
		String knoxSupport = AppController.a(ctx, "oem_license_activated");

		if (knoxSupport.contentEquals("OK")) {
			Intent intent = new Intent();
			intent.putExtra("PackageName", packageName);
			intent.putExtra("Command", "PACKAGE_DISABLE");
			intent.setAction("com.torrovia.samsungservice.KNOX_COMMAND");
			ctx.sendBroadcast(intent);
			return 1;
		} else {
			Intent i = new Intent(ctx, DialogSamsungSupportActivity.class);
			ctx.startActivity(i);
		}
		return -1;
	}
	
	/**
	 * Unlike disablePackage, no stored value is checked before the broadcast goes out.
	 */
	@Override
	public int enablePackage(String packageName, Context ctx) {
		Intent intent = new Intent();
		intent.putExtra("PackageName", packageName);
		intent.putExtra("Command", "PACKAGE_ENABLE");
		intent.setAction("com.torrovia.samsungservice.KNOX_COMMAND");
		ctx.sendBroadcast(intent);
		return 1;
	}

	@Override
	public int wipePackageData(String packageName, Context ctx) {
		Intent intent = new Intent();
		intent.putExtra("PackageName", packageName);
		intent.putExtra("Command", "PACKAGE_DATA_WIPE");
		intent.setAction("com.torrovia.samsungservice.KNOX_COMMAND");
		ctx.sendBroadcast(intent);
		return 1;
	}
	
	/**
	 * Uses the separate KNOX_COMMAND_WAKEFUL action instead of KNOX_COMMAND.
	 */
	@Override
	public int uninstallPackage(final String packageName, boolean isForceMode, final Context ctx) {
		Intent intent = new Intent();
		intent.putExtra("PackageName", packageName);
		intent.setAction("com.torrovia.samsungservice.KNOX_COMMAND_WAKEFUL");
		intent.putExtra("Command", "PACKAGE_UNINSTALL");
		ctx.sendBroadcast(intent);
		return 1;
	}

	// 1 if the hardware key is allowed, 0 if it is blocked, -1 if the state cannot be read
	@Override
	public int getHardwareKeyStatus(int keyCode, Context ctx) {
		try {
			if (KioskMode
					.getInstance(ctx)
					.isHardwareKeyAllowed(keyCode))
			{
				return 1;
			} else {
				return 0;
			}
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Each broadcast carries a single key code, so a caller blocking several keys, such as app
	 * switch and menu, sends one broadcast per key.
	 */
	@Override
	public int setHardwareKeyAllowed(boolean flag, int keyCode, Context ctx) {
		Intent intent = new Intent();
		if (flag) {
			intent.putExtra("Command", "HARDWARE_KEYS_ENABLE");
		} else {
			intent.putExtra("Command", "HARDWARE_KEYS_DISABLE");
		}
		intent.setAction("com.torrovia.samsungservice.KNOX_COMMAND");
		intent.putExtra("hardwarekey", keyCode);
		ctx.sendBroadcast(intent);
		return 1;
	}

	@Override
	public int setFactoryResetAllowed(boolean flag, Context ctx) {
		Intent intent = new Intent();
		if (flag) {
			intent.putExtra("Command", "FACTORY_RESET_ENABLE");
		} else {
			intent.putExtra("Command", "FACTORY_RESET_DISABLE");
		}
		intent.setAction("com.torrovia.samsungservice.KNOX_COMMAND");
		ctx.sendBroadcast(intent);
		return 1;
	}

	@Override
	public int setStatusBarDisabled(boolean flag, Context ctx) {
		Intent intent = new Intent();
		if (flag) {
			intent.putExtra("Command", "STATUS_BAR_HIDE");
		} else {
			intent.putExtra("Command", "STATUS_BAR_SHOW");
		}
		intent.setAction("com.torrovia.samsungservice.KNOX_COMMAND");
		ctx.sendBroadcast(intent);
		return 1;
	}

	/**
	 * Returns 1 for an empty value or exactly "TRUE", and 0 for any other non-empty value. For
	 * example, "FALSE" returns 0, which HwSettingsActivity shows as a checked box.
	 */
	@Override
	public int getFactoryResetStatus(Context ctx) {
		String res = AppController.a(ctx,"FACTORY_RESET_STATUS");
		if ((!res.isEmpty()) && (!res.contentEquals("TRUE")))
		{
			return 0;
		}
		return 1;
	}

	/**
	 * Returns 0 only for exactly "TRUE", and 1 for empty or any other value, the reverse of
	 * getStatusBarHiddenStatus for the same input.
	 */
	@Override
	public int getSVoiceStatus(Context ctx) {
		String res = AppController.a(ctx,"SVOICE_STATUS");
		if ((!res.isEmpty()) && (res.contentEquals("TRUE")))
		{
			return 0;
		}
		return 1;
	}
	
	/**
	 * The flag means "allowed": false sends SVOICE_DISABLE and true sends SVOICE_ENABLE.
	 */
	@Override
	public int setSVoiceAllowed(boolean flag, Context ctx) {
		Intent intent = new Intent();
		if (!flag) {
			intent.putExtra("Command", "SVOICE_DISABLE");
		} else {
			intent.putExtra("Command", "SVOICE_ENABLE");
		}
		intent.setAction("com.torrovia.samsungservice.KNOX_COMMAND");
		ctx.sendBroadcast(intent);
		return 1;
	}
}
