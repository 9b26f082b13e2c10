package com.torrovia.packagedisablerpro.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.torrovia.packagedisablerpro.app.AppController;

import java.text.DecimalFormat;

/**
 * Device-owner checks and small device helpers.
 */
public class DeviceOwnerUtils {

    // Any failure counts as not being device owner
    public static boolean isDeviceOwnerApp(Context context) {
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            return devicePolicyManager.isDeviceOwnerApp(context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDeviceOwner() {
        return isDeviceOwnerApp(AppController.getInstance());
    }

    // 0 gives "0", otherwise e.g. 1536 gives "1.5 kB"
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static void showAlert(Context context, String title, String message) {
        DialogUtils.showMessageDialog(context, title, message);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        return PackageUtils.isPackageInstalled(packageName, context);
    }

    // Starts the package's launcher activity; a package without one is not started
    public static void launchPackage(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // The same id the device details are sent under
    public static String getDeviceId() {
        return SystemInfoUtils.getDeviceId(AppController.getInstance());
    }
}
