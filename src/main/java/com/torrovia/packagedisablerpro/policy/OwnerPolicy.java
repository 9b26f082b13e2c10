/*
 * Carries out package and device actions through DevicePolicyManager as device owner, with
 * AdminReceiver as the admin component. Disabling records the package with DatabaseUtils, hides it
 * on API 21 and above and also suspends it on API 24 and above; enabling unsuspends, unhides and
 * then drops the record, and isPackageEnabled reads the hidden state. Uninstalling another package
 * goes through PackageInstaller, uninstalling this app only clears device ownership, volume keys
 * map to a user restriction, and the status bar can be disabled on API 23 and above. Results are 1
 * when done and -1 when unsupported or failed.
 */
package com.torrovia.packagedisablerpro.policy;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;
import com.torrovia.packagedisablerpro.utils.DatabaseUtils;

public class OwnerPolicy extends DevicePolicy {
    /**
     * Fetched once from the application instance in the constructor and reused by every call.
     */
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    public OwnerPolicy() {
        devicePolicyManager =  (DevicePolicyManager)
                AppController.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin component passed to every DevicePolicyManager call in this class.
        adminComponent = new ComponentName(AppController.getInstance(),AdminReceiver.class);
    }

    @Override
    public int getStatusBarHiddenStatus(Context context) {
        return -1;
    }

    public int getHardwareKeyStatus(int keyCode, Context context) {
        return -1;
    }

    /**
     * Records the package, hides it and, on API 24 and above, also suspends it.
     */
    public int disablePackage(String packageName, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The package is recorded before it is hidden; below API 21 neither step runs, and
                // 1 is still returned.
                DatabaseUtils.backupPackage(packageName);
                devicePolicyManager.setApplicationHidden(adminComponent, packageName, true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                devicePolicyManager.setPackagesSuspended(adminComponent, new String[]{packageName}, true);
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int uninstallPackage(String packageName, boolean isChecked, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && packageName.equals(context.getPackageName())) {
            // For this app's own package, device ownership is cleared rather than the app being
            // removed.
            devicePolicyManager.clearDeviceOwnerApp(packageName);
            return 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // as device owner the platform uninstalls other packages without asking the user
            context.getPackageManager().getPackageInstaller().uninstall(packageName, PendingIntent.getBroadcast(context, 0,
                    new Intent(context.getPackageName() + ".UNINSTALLED"), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            // Returns 1 once the request is submitted; the outcome arrives later as a broadcast
            // whose action is this app's package name plus ".UNINSTALLED".
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int setHardwareKeyAllowed(boolean enable, int keyCode, Context context) {
        int status;
        // Only the volume keys map to the "no_adjust_volume" restriction; any other key
        // returns -1.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            try {
                // The restriction is added when enable is false: setHardwareKeyAllowed(false,
                // KEYCODE_VOLUME_UP) adds "no_adjust_volume", which covers both volume keys.
                status = setUserRestriction("no_adjust_volume", !enable);
            } catch (Exception e) {
                status = -1;
            }
        } else {
            status = -1;
        }
        return status;
    }

    @Override
    public int getFactoryResetStatus(Context context) {
        return -1;
    }

    @Override
    public int enablePackage(String packageName, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Steps run in the reverse order of disablePackage: unsuspend, unhide, then drop
                // the record.
                devicePolicyManager.setPackagesSuspended(adminComponent, new String[]{packageName}, false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                devicePolicyManager.setApplicationHidden(adminComponent, packageName, false);
            }
            // The record is removed only after both calls succeed; an exception skips it and
            // returns -1.
            DatabaseUtils.removeBackedUpPackage(packageName);
            return 1;
        } catch (Exception e) {
            return -1;
        }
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
        // Below API 21 this always reports enabled; above, enabled means not hidden, and
        // suspension is not checked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !devicePolicyManager.isApplicationHidden(adminComponent, packageName);
    }

    @Override
    public int setStatusBarDisabled(boolean enabled, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Passing true disables the status bar; 1 is returned only when the manager reports
            // success.
            if (devicePolicyManager.setStatusBarDisabled(adminComponent, enabled)){
                return 1;
            }else{
                return -1;
            }
        }else{
            return -1;
        }
    }

    /**
     * Adds or clears the given user restriction; returns -1 below API 21.
     * @param restriction restriction to be added or cleared
     * @param enable true to add the restriction, false to clear it
     */
    private int setUserRestriction(String restriction, boolean enable) {
        // The restriction calls need API 21; below that, -1 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (enable) {
                devicePolicyManager.addUserRestriction(adminComponent, restriction);
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent, restriction);
            }
            return 1;
        }else{
            return -1;
        }
    }
}
