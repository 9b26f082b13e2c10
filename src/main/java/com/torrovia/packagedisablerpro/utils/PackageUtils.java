/*
 * Answers package questions through PackageManager and turns lookup failures into fallbacks such
 * as false, null, an empty string or 0, so callers never handle exceptions. The widget-package set
 * lives in the default shared preferences under one key, and the add and remove helpers read it,
 * change a copy and write the whole set back. The PIN helpers only pass through to the application
 * singleton.
 */
package com.torrovia.packagedisablerpro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.torrovia.packagedisablerpro.app.AppController;

import java.security.MessageDigest;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Package lookups shared by the whole app.
 */
public class PackageUtils {

    /**
     * One string set holds every package the user marked as a widget package.
     */
    private static final String KEY_WIDGET_PACKAGES = "widget_packages";

    // The kiosk PIN kept by the application ("OspPrefs"/"KioskPin", "0000" until set)
    public static String getPassword(Context context) {
        return AppController.getInstance().getKioskPin();
    }

    public static void setPassword(String password, Context context) {
        // Saved through the same singleton that getPassword reads, so a new PIN is read back at
        // once.
        AppController.getInstance().saveKioskPin(password);
    }

    public static String getSerialNumber() {
        String serial = Build.SERIAL;
        // Build.SERIAL can be null, and "unknown" keeps callers from handling null.
        return serial != null ? serial : "unknown";
    }

    public static boolean isWidgetPackage(Context context, String packageName) {
        // A set that was never stored reads as empty, so any package reports false.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(KEY_WIDGET_PACKAGES, new HashSet<String>()).contains(packageName);
    }

    public static void addWidgetPackage(Context context, String packageName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back. Adding a package that is already there leaves the set unchanged.
        Set<String> packages = new HashSet<>(prefs.getStringSet(KEY_WIDGET_PACKAGES, new HashSet<String>()));
        packages.add(packageName);
        prefs.edit().putStringSet(KEY_WIDGET_PACKAGES, packages).apply();
    }

    public static void removeWidgetPackage(Context context, String packageName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> packages = new HashSet<>(prefs.getStringSet(KEY_WIDGET_PACKAGES, new HashSet<String>()));
        // Removing a package that is not in the set writes the same set back.
        packages.remove(packageName);
        prefs.edit().putStringSet(KEY_WIDGET_PACKAGES, packages).apply();
    }

    // A package that is not found counts as not enabled
    public static boolean isPackageEnabled(String packageName, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEnabled(String packageName, PackageManager packageManager) {
        return isPackageEnabled(packageName, packageManager);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // GET_UNINSTALLED_PACKAGES lets a package that is uninstalled but still has data be
            // found. FLAG_INSTALLED then decides, so such a package reports false instead of being
            // counted as present.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return (info.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 1 = system (preloaded), 2 = installed from the Play Store, 3 = installed from outside it.
     */
    public static int getInstallSource(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // Updated system apps count as system too, so a preloaded app updated from the store
            // still returns 1.
            if ((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                return 1;
            }
        } catch (Exception e) {
            // not found: treated as installed from outside the Play Store
        }
        String installer = null;
        try {
            installer = packageManager.getInstallerPackageName(packageName);
        } catch (Exception e) {
            // unknown installer
        }
        // A null installer, or one whose lookup failed, gives 3. For example, an installer name
        // starting with "com.android.vending" gives 2, and a sideloaded app with no recorded
        // installer gives 3.
        return installer != null && installer.startsWith("com.android.vending") ? 2 : 3;
    }

    // First install time, or null when the package is not found
    public static Date getInstallDate(Context context, String packageName) {
        try {
            // firstInstallTime is in milliseconds since the epoch, which is what Date expects.
            return new Date(context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(PackageManager packageManager, String packageName) {
        try {
            // The version name is looked up with GET_UNINSTALLED_PACKAGES, while getVersionCode
            // below uses flag 0. So for a package that is uninstalled but keeps its data, a name
            // can be found even though the code comes back 0.
            return packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Base64 SHA-1 of each signature, each followed by a newline (the same text as
     * PackageDetail.getSignatureHashes, so the two can be compared).
     */
    public static String getSignatureHashes(String packageName, Context context) {
        StringBuilder result = new StringBuilder();
        try {
            PackageInfo appInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Hashes go in the order the package manager lists the signatures. If a lookup fails
            // partway, the text holds only the hashes appended before the failure.
            for (Signature sign : appInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(sign.toByteArray());
                result.append(Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT)).append("\n");
            }
        } catch (Exception e) {
            // Keep the hashes collected so far
        }
        return result.toString();
    }
}
