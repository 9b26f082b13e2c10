package com.torrovia.packagedisablerpro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.torrovia.packagedisablerpro.app.AppController;

/**
 * Device details sent to the device cloud; each value goes into a URL path, so none holds a "/".
 */
public class SystemInfoUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "unknown";
    }

    public static String getAppVersion(Context context, String packageName) {
        return PackageUtils.getVersionName(context.getPackageManager(), packageName);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // Type of the active network, e.g. "WIFI", or "NONE"
    public static String getConnectionInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    // Free and total bytes of the data partition, e.g. "1024 of 4096"
    public static String getStorageInfo(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() + " of " + stat.getTotalBytes();
    }

    public static String readSetting(Context context, String key) {
        return AppController.getString(context, key);
    }
}
