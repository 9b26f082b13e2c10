package com.torrovia.packagedisablerpro.util;

import android.content.pm.PermissionInfo;

import com.torrovia.packagedisablerpro.app.AppController;

public class PermissionUtils {

    /**
     * A permission is risky when its base protection level is signature: an app outside the
     * system image that asks for it wants a platform-only power. Unknown permissions are not.
     */
    public static boolean isRisky(String perm) {
        try {
            PermissionInfo info = AppController.getInstance().getPackageManager().getPermissionInfo(perm, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_SIGNATURE;
        } catch (Exception e) {
            return false;
        }
    }
}
