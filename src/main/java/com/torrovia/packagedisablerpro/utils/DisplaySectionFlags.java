/*
 * Reads on/off switches from the default shared preferences, one per section of the package detail
 * dialog, each through a single helper that treats a missing key as on.
 */
package com.torrovia.packagedisablerpro.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings switches (default on) that say which sections the package detail dialog shows.
 */
public class DisplaySectionFlags {

    /**
     * Defaulting to true means every section is shown until the user turns one off in settings.
     */
    private static boolean flag(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static boolean showPermissions(Context context) {
        return flag(context, "key_show_permissions");
    }

    public static boolean showActivities(Context context) {
        return flag(context, "key_show_activities");
    }

    public static boolean showServices(Context context) {
        return flag(context, "key_show_services");
    }

    public static boolean showReceivers(Context context) {
        return flag(context, "key_show_receivers");
    }

    public static boolean showLibraries(Context context) {
        return flag(context, "key_show_libraries");
    }

    public static boolean showProviders(Context context) {
        return flag(context, "key_show_providers");
    }
}
