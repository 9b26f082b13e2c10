/*
 * Sends package commands as broadcasts with the action "com.lgpd.lgemmservice.KNOX_COMMAND",
 * carrying a "PackageName" extra and a "Command" extra of PACKAGE_DISABLE, PACKAGE_ENABLE or
 * PACKAGE_DATA_WIPE. Only disabling requires the stored "oem_license_activated" string to be "OK";
 * otherwise it opens DialogLGESupportActivity and returns -1. A result of 1 means the broadcast
 * was sent, not that any receiver acted on it, and every other action returns -1.
 */
package com.torrovia.packagedisablerpro.policy;

import android.content.Context;
import android.content.Intent;

import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.lge.DialogLGESupportActivity;

public class LgPolicy extends DevicePolicy {

    @Override
    public int getStatusBarHiddenStatus(Context context) {
        return -1;
    }

    public int getHardwareKeyStatus(int keyCode, Context context) {
        return -1;
    }

    @Override
    public int disablePackage(String packageName, Context context) {
        // Disabling is gated on the stored license string equal to "OK"; the enable and wipe
        // commands below are sent without this check.
        if (AppController.getString(context,"oem_license_activated").contentEquals("OK")) {
            Intent intent = new Intent();
            intent.putExtra("PackageName", packageName);
            intent.putExtra("Command", "PACKAGE_DISABLE");
            intent.setAction("com.lgpd.lgemmservice.KNOX_COMMAND");
            // Returns 1 right after the broadcast is sent, with no answer awaited.
            context.sendBroadcast(intent);
            return 1;
        }else {
            context.startActivity(new Intent(context, DialogLGESupportActivity.class));
            return -1;
        }
    }

    @Override
    public int uninstallPackage(String packageName, boolean isChecked, Context context) {
        return -1;
    }

    @Override
    public int setHardwareKeyAllowed(boolean enable, int keyCode, Context context) {
        return -1;
    }

    @Override
    public int getFactoryResetStatus(Context context) {
        return -1;
    }

    @Override
    public int enablePackage(String packageName, Context context) {
        // Same broadcast with PACKAGE_ENABLE; this returns 1 after sending.
        Intent intent = new Intent();
        intent.putExtra("PackageName", packageName);
        intent.putExtra("Command", "PACKAGE_ENABLE");
        intent.setAction("com.lgpd.lgemmservice.KNOX_COMMAND");
        context.sendBroadcast(intent);
        return 1;
    }



    @Override
    public int setFactoryResetAllowed(boolean allowed, Context context) {
        return -1;
    }

    @Override
    public int getSVoiceStatus(Context context) {
        return -1;
    }

    @Override
    public int wipePackageData(String packageName, Context context) {
        // Same broadcast with PACKAGE_DATA_WIPE, also returning 1 once it is sent.
        Intent intent = new Intent();
        intent.putExtra("PackageName", packageName);
        intent.putExtra("Command", "PACKAGE_DATA_WIPE");
        intent.setAction("com.lgpd.lgemmservice.KNOX_COMMAND");
        context.sendBroadcast(intent);
        return 1;
    }

    @Override
    public int setSVoiceAllowed(final boolean enable, Context context) {
        return -1;
    }
    @Override
    public boolean isPackageEnabled(String packageName, Context context) {
        try {
            // Same PackageManager lookup as GeneralPolicy; an exception reports the package as
            // enabled.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public int setStatusBarDisabled(boolean enabled, Context context) {
        return -1;
    }
}
