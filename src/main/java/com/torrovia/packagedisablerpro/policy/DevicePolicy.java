/*
 * Chooses and caches one policy object for package and device actions, based on how the device can
 * be controlled. getDeviceType checks, in order, whether this app is device owner, whether the
 * stored "is_device_rooted" flag is true, and whether the manufacturer string contains "samsung"
 * or "lge"; getInstance maps the result to OwnerPolicy, RootPolicy, KnoxControl, LgPolicy or
 * GeneralPolicy. The base methods return -1 for every action and true for isPackageEnabled, so
 * each subclass overrides only what it supports.
 */
package com.torrovia.packagedisablerpro.policy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import com.torrovia.packagedisablerpro.app.AppController;

/**
 * Base class of the device policies. getInstance() picks the implementation matching the
 * device type: device owner app, rooted device, Samsung, LG or general Android.
 * All actions here are unsupported and return -1.
 */
public class DevicePolicy {
    /**
     * Shared by all callers; each branch below creates it only while it is null, so it is never
     * replaced once set.
     */
    private static DevicePolicy instance = null;

    /*
    @String getDeviceType() returns device owner type as string
    @params None
    @return String returns device owner type
    */
    public static String getDeviceType() {
        // This starting value is overwritten by every branch below.
        String device = Build.MANUFACTURER;
        if (isDeviceOwner()) {
            device = "device_owner_app";
        } else if (AppController.getBoolean(AppController.getInstance(), "is_device_rooted")) {
            device = "device_rootedg";
        } else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            device = "device_samsung";
        } else if (Build.MANUFACTURER.toLowerCase().contains("lge")) {
            device = "device_LG";
        } else {
            device = "device_general_android";
        }
        return device;
    }

    private static boolean isDeviceOwner() {
        // Returns true only on API 18 and above when the manager reports this package as device
        // owner; any exception, such as a null manager, gives false.
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) AppController.getInstance().
                    getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (devicePolicyManager.isDeviceOwnerApp("com.torrovia.packagedisablerpro")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /*
    @DevicePolicy getInstance creates single object of devicePolicy.
    @params None
    @return DevicePolicy returns single Object created.
    */
    public static DevicePolicy getInstance() {
        // getDeviceType is evaluated again for each test, but whichever type is seen on the first
        // call fixes the instance; if the root flag is later stored as false, a cached RootPolicy
        // is still returned.
        if (getDeviceType().contentEquals("device_owner_app")) {
            if (instance == null) {
                instance = new OwnerPolicy();
            }
        } else if (getDeviceType().contentEquals("device_rootedg")) {
            if (instance == null) {
                instance = new RootPolicy();
            }
        } else if (getDeviceType().contentEquals("device_samsung")) {
            if (instance == null) {
                instance = new KnoxControl();
            }
        } else if (getDeviceType().contentEquals("device_LG")) {
            if (instance == null) {
                instance = new LgPolicy();
            }
        } else {
            if (instance == null) {
                instance = new GeneralPolicy();
            }
        }
        return instance;
    }

    public int getStatusBarHiddenStatus(Context context) {
        return -1;
    }

    public int getHardwareKeyStatus(int keyCode, Context context) {
        return -1;
    }

    public int disablePackage(String packageName, Context context) {
        return -1;
    }

    public int uninstallPackage(String packageName, boolean isChecked, Context context) {
        return -1;
    }

    public int setHardwareKeyAllowed(boolean enable, int keyCode, Context context) {
        return -1;
    }

    public int setStatusBarDisabled(boolean enabled, Context context) {
        return -1;
    }

    public int getFactoryResetStatus(Context context) {
        return -1;
    }

    public int enablePackage(String packageName, Context context) {
        return -1;
    }

    public int setFactoryResetAllowed(boolean allowed, Context context) {
        return -1;
    }

    public int getSVoiceStatus(Context context) {
        return -1;
    }

    public int wipePackageData(String packageName, Context context) {
        return -1;
    }

    public int setSVoiceAllowed(boolean enable, Context context) {
        return -1;
    }

    public boolean isPackageEnabled(String packageName, Context context) {
        // Default answer when a policy cannot tell: the package is treated as enabled.
        return true;
    }
}
