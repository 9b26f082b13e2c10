// Stand-in for Samsung's enterprise SDK class android.app.enterprise.DeviceInventory (a device
// service that can't be had here); reads the platform's memory figures and serial.
package android.app.enterprise;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class DeviceInventory {

    private final Context context;

    DeviceInventory(Context context) {
        this.context = context;
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public long getTotalRamMemory() {
        return memoryInfo().totalMem;
    }

    public long getAvailableRamMemory() {
        return memoryInfo().availMem;
    }

    public String getSerialNumber() {
        return Build.SERIAL != null ? Build.SERIAL : "unknown";
    }
}
