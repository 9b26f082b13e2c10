package com.torrovia.packagedisablerpro.common;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Base addresses of the servers the app talks to. The setting {@link #KEY_SERVER_URL}, when set,
 * points all of them at one other server (for example one on this machine).
 */
public class AppConfig {

    public static final String KEY_SERVER_URL = "server_url";

    public static String userEmail = "";

    private static String base(Context context, String defaultUrl) {
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SERVER_URL, "");
        return server.isEmpty() ? defaultUrl : server;
    }

    public static String getApiUrl(Context context) {
        return base(context, "https://api.example");
    }

    public static String getCloudUrl(Context context) {
        return base(context, "https://cloud.example");
    }

    public static String getDeviceCloudUrl(Context context) {
        return base(context, "https://www.device-cloud.example");
    }

    public static String getDownloadUrl(Context context) {
        return base(context, "https://docs.google.com");
    }

    public static String getLoginUrl(Context context) {
        return getApiUrl(context) + "/php/login.php";
    }
}
