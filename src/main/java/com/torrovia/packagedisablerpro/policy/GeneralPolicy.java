/*
 * Fallback policy for devices with none of the other routes. It opens the system uninstall screen
 * and reads the enabled state from PackageManager; disabling only shows a dialog with the adb
 * command that sets this app as device owner, and every other action returns -1.
 */
package com.torrovia.packagedisablerpro.policy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torrovia.packagedisablerpro.utils.DialogUtils;

public class GeneralPolicy extends DevicePolicy {

    @Override
    public int getStatusBarHiddenStatus(Context context) {
        return -1;
    }

    @Override
    public int getHardwareKeyStatus(int keyCode, Context context) {
        return -1;
    }

    @Override
    public int disablePackage(String packageName, Context context) {
        // The dialog is shown on each call, and the call still returns -1 because nothing is
        // disabled.
        DialogUtils.showOwnerAppDialog(context,"App is not DeviceOwner",
                "Connect your device to PC\n run the following command from commandline\n" +
                        "adb shell dpm set-device-owner com.torrovia.packagedisablerpro" +
                        "/.receivers.AdminReceiver", "http://www.vendor-site.example/owner-app/",
                "DONT_SHOW_OWNER_APP");
        return -1;
    }

    @Override
    public int uninstallPackage(String packageName, boolean isChecked, Context context) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        // The intent asks the user to confirm removal of the "package:" URI.
        context.startActivity(intent);
        // Returns 1 once the screen is started, before the user confirms or cancels.
        return 1;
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
        return -1;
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
        return -1;
    }

    @Override
    public int setSVoiceAllowed(final boolean enable, Context context) {
        return -1;
    }

    @Override
    public boolean isPackageEnabled(String packageName, Context context) {
        try {
            // Flags 0 means a plain lookup; any exception, such as an unknown package name,
            // reports the package as enabled.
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
