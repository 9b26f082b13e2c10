// Stand-in for Samsung's enterprise SDK class android.app.enterprise.ApplicationPolicy (a device
// service that can't be had here). Package state, uninstall and clearing data go to the platform's
// own PackageManager calls, and the sizes come from the platform's figures, so what the device did
// shows there. The platform finishes an uninstall later, through its observer.
package android.app.enterprise;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationPolicy {

    private final Context context;

    ApplicationPolicy(Context context) {
        this.context = context;
    }

    private ApplicationInfo installed(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private boolean setState(String packageName, int state) {
        if (installed(packageName) == null) {
            return false;
        }
        context.getPackageManager().setApplicationEnabledSetting(packageName, state, 0);
        return true;
    }

    public boolean setEnableApplication(String packageName) {
        return setState(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public boolean setDisableApplication(String packageName) {
        return setState(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public boolean getApplicationStateEnabled(String packageName) {
        ApplicationInfo info = installed(packageName);
        if (info == null) {
            return false;
        }
        int setting = context.getPackageManager().getApplicationEnabledSetting(packageName);
        return setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && info.enabled);
    }

    public String[] getApplicationStateList(boolean state) {
        List<String> names = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS)) {
            if (getApplicationStateEnabled(info.packageName) == state) {
                names.add(info.packageName);
            }
        }
        return names.toArray(new String[0]);
    }

    public String[] setApplicationStateList(String[] packageNames, boolean state) {
        List<String> changed = new ArrayList<>();
        for (String name : packageNames) {
            if (installed(name) != null && getApplicationStateEnabled(name) != state
                    && (state ? setEnableApplication(name) : setDisableApplication(name))) {
                changed.add(name);
            }
        }
        return changed.toArray(new String[0]);
    }

    // The platform takes the request (or throws a SecurityException) and reports the outcome to the observer.
    public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        if (installed(packageName) == null) {
            return false;
        }
        context.getPackageManager().deletePackage(packageName, new IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String name, int returnCode) {
            }
        }, keepDataAndCache ? PackageManager.DELETE_KEEP_DATA : 0);
        return true;
    }

    public boolean wipeApplicationData(String packageName) {
        if (installed(packageName) == null) {
            return false;
        }
        context.getPackageManager().clearApplicationUserData(packageName, new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String name, boolean succeeded) {
            }
        });
        return true;
    }

    private ActivityManager.RunningAppProcessInfo process(String packageName) {
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)
                        || (process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName))) {
                    return process;
                }
            }
        }
        return null;
    }

    public boolean isApplicationRunning(String packageName) {
        return process(packageName) != null;
    }

    public long getApplicationCodeSize(String packageName) {
        ApplicationInfo info = installed(packageName);
        return info == null || info.sourceDir == null ? 0 : new File(info.sourceDir).length();
    }

    public long getApplicationMemoryUsage(String packageName) {
        ActivityManager.RunningAppProcessInfo process = process(packageName);
        if (process == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[] {process.pid});
        return memory == null || memory.length == 0 ? 0 : memory[0].getTotalPss() * 1024L;
    }

    public long getApplicationDataSize(String packageName) throws Exception {
        return context.getSystemService(StorageStatsManager.class)
                .queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle()).getDataBytes();
    }
}
