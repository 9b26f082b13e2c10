package com.torrovia.packagedisablerpro.permissions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Dangerous-level permissions that are common and expected (storage, media, notifications). They
 * are left out when looking for apps with dangerous permissions.
 */
public class PermissionChecker {

    private static final Set<String> knownPermissions = new HashSet<>(Arrays.asList(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_MEDIA_AUDIO",
            "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
            "android.permission.POST_NOTIFICATIONS"
    ));

    public static boolean isKnownPermission(String permission) {
        return knownPermissions.contains(permission);
    }
}
