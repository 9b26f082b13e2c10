// Stand-in for Samsung's enterprise SDK class android.app.enterprise.EnterpriseDeviceManager
// (the "enterprise_policy" device service, which can't be had here). The host registers one as the
// "enterprise_policy" system service, with the SDK version the device reports; create() hands that
// service back, so a device without it has no SDK.
package android.app.enterprise;

import android.content.Context;
import android.os.Handler;

public class EnterpriseDeviceManager {

    public enum EnterpriseSdkVersion {
        ENTERPRISE_SDK_VERSION_2, ENTERPRISE_SDK_VERSION_2_1, ENTERPRISE_SDK_VERSION_2_2, ENTERPRISE_SDK_VERSION_3,
        ENTERPRISE_SDK_VERSION_5
    }

    private final ApplicationPolicy applicationPolicy;
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final DeviceInventory deviceInventory;
    private final EnterpriseSdkVersion sdkVersion;
    private boolean adminRemovable = true;

    public EnterpriseDeviceManager(Context context, EnterpriseSdkVersion sdkVersion) {
        this.sdkVersion = sdkVersion;
        applicationPolicy = new ApplicationPolicy(context);
        deviceInventory = new DeviceInventory(context);
    }

    public static EnterpriseDeviceManager create(Context context, Handler handler) {
        return (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public DeviceInventory getDeviceInventory() {
        return deviceInventory;
    }

    public boolean setAdminRemovable(boolean removable) {
        adminRemovable = removable;
        return true;
    }

    public EnterpriseSdkVersion getEnterpriseSdkVer() {
        return sdkVersion;
    }
}
