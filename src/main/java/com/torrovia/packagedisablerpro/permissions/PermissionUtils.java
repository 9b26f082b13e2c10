/*
 * Checks a permission name against a fixed set of 18 names. The result is true only for an exact,
 * case-sensitive match of a listed name; any other string, including unknown permissions, gives
 * false.
 */
package com.torrovia.packagedisablerpro.permissions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Permissions that reach private data or cost money: SMS, calls, call log, contacts, location,
 * camera, microphone, accounts and body sensors.
 */
public class PermissionUtils {

    /**
     * Built once when the class loads and never changed afterwards, so lookups from any thread see
     * the same contents.
     */
    private static final Set<String> suspiciousPermissions = new HashSet<>(Arrays.asList(
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_MMS",
            "android.permission.CALL_PHONE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.BODY_SENSORS"
    ));

    public static boolean isSuspiciousPermission(String permission) {
        // A null argument returns false, because HashSet.contains accepts null.
        return suspiciousPermissions.contains(permission);
    }
}
