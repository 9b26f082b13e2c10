package com.torrovia.packagedisablerpro.receivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component of the app; making it device owner
 * (adb shell dpm set-device-owner com.torrovia.packagedisablerpro/.receivers.AdminReceiver)
 * lets OwnerPolicy hide and suspend packages.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
