package com.torrovia.packagedisablerpro.utils;

import android.content.Context;

import com.torrovia.packagedisablerpro.app.AppController;

/**
 * State of the PDP engine configuration (from the cloud or Remote Config) in the preferences.
 */
public class ConfigStatus {

    private static final String[] KEYS = {"PDP_SERVICE_PATH", "PDP_ENGINE_PACKAGES", "PDP_PREFERRED_PACKAGE"};

    public static void reset(Context context) {
        for (String key : KEYS) {
            AppController.putString(context, key, "");
        }
    }

    public static boolean isConfigured(Context context) {
        for (String key : KEYS) {
            if (AppController.getString(context, key).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
