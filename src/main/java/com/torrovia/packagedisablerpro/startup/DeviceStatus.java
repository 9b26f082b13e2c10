/*
 * Each method fetches the running application through state() and forwards to one of its methods,
 * or to its restrictionPolicy or kioskMode object, returning the result unchanged. getInstance and
 * get return the same object, created when the class loads. Because every call reads
 * AppController.getInstance() afresh, none may run before the application's onCreate has set it.
 */
package com.torrovia.packagedisablerpro.startup;

import android.content.Context;

import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import java.util.List;

/**
 * The device state and package operations of the enterprise SDK, read through the running
 * application's SuperLockState members. One instance for the process; every call goes to the
 * current application.
 */
public class DeviceStatus {

    /**
     * Created when the class loads, so neither accessor needs locking.
     */
    private static final DeviceStatus instance = new DeviceStatus();

    public static DeviceStatus getInstance() {
        return instance;
    }

    public static DeviceStatus get() {
        return instance;
    }

    private SuperLockState state() {
        // Read on every call rather than cached, so calls always reach the application that
        // currently holds mInstance.
        return AppController.getInstance();
    }

    public boolean isAvailable() {
        return state().isInitialized();
    }

    public boolean isFirmwareSupported() {
        return state().isNewerEnterpriseSdk();
    }

    // "0000" is the PIN until the user sets one, and PasswordActivity skips the prompt for it
    public boolean isPasswordRequired() {
        // Comparing from the "0000" side makes a null PIN count as a set PIN: "0000".equals(null)
        // is false, so the password is required.
        return !"0000".equals(state().getKioskPin());
    }

    public long getTotalMemory() {
        return state().getTotalRam();
    }

    public long getUsedMemory() {
        // Total minus available: for example, 4000 total and 1500 available gives 2500. These are
        // two separate reads, so the result can drift if memory changes between them.
        return state().getTotalRam() - state().getAvailableRam();
    }

    public boolean isPackageEnabled(String packageName) {
        return state().isApplicationEnabled(packageName);
    }

    public boolean isPackageRunning(String packageName) {
        return state().isApplicationRunning(packageName);
    }

    public boolean isPackageInstalled(String packageName) {
        // Unlike the calls around it, this goes through PackageUtils, with the application as the
        // argument.
        return PackageUtils.isPackageInstalled(packageName, state());
    }

    public boolean disablePackage(String packageName) {
        return state().disableApplication(packageName);
    }

    public boolean enablePackage(String packageName) {
        return state().enableApplication(packageName);
    }

    public String[] getDisabledPackages(boolean enabled) {
        // Passes the flag straight to getApplicationStates and returns its array as is.
        return state().getApplicationStates(enabled);
    }

    public String[] setPackagesEnabled(String[] packages, boolean enabled) {
        // Applies one enabled flag to the whole array in a single call. The returned array is
        // setApplicationStates' answer.
        return state().setApplicationStates(packages, enabled);
    }

    public boolean setProtected(boolean removable) {
        return state().setAdminRemovable(removable);
    }

    public long getCodeSize(String packageName) {
        return state().getAppCodeSize(packageName);
    }

    public long getMemoryUsage(String packageName) {
        return state().getAppMemoryUsage(packageName);
    }

    public long getDataSize(String packageName) {
        return state().getAppDataSize(packageName);
    }

    public boolean clearPackageData(String packageName) {
        return state().wipeAppData(packageName);
    }

    public boolean uninstallPackage(String packageName, boolean keepData) {
        return state().uninstallPackage(packageName, keepData);
    }

    public boolean isStatusBarEnabled(Context context) {
        return state().restrictionPolicy.isStatusBarExpansionAllowed();
    }

    public boolean setStatusBarEnabled(boolean enabled, Context context) {
        return state().restrictionPolicy.allowStatusBarExpansion(enabled);
    }

    public boolean isHardwareKeyAllowed(int keyCode, Context context) {
        return state().kioskMode.isHardwareKeyAllowed(keyCode);
    }

    public List<Integer> setHardwareKeysAllowed(List<Integer> keyCodes, boolean allowed, Context context) {
        // Sends the whole list of key codes to kioskMode with one allowed flag and returns
        // kioskMode's list as is.
        return state().kioskMode.allowHardwareKeys(keyCodes, allowed);
    }

    public boolean isFactoryResetAllowed() {
        return state().restrictionPolicy.isFactoryResetAllowed();
    }

    public boolean setFactoryResetAllowed(boolean allowed) {
        return state().restrictionPolicy.allowFactoryReset(allowed);
    }

    public boolean isSVoiceAllowed() {
        return state().restrictionPolicy.isSVoiceAllowed();
    }

    public boolean setSVoiceAllowed(boolean allowed) {
        return state().restrictionPolicy.allowSVoice(allowed);
    }
}
