// Stand-in for Samsung's enterprise SDK class android.app.enterprise.ApplicationPolicy (a device
// service that can't be had here). Package state goes through the platform's PackageManager, so
// a change shows there. The platform offers apps no way to uninstall or wipe another package, so
// uninstallApplication and wipeApplicationData only answer whether the package is installed.
package android.app.enterprise;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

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

    public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        return installed(packageName) != null;
    }

    public boolean wipeApplicationData(String packageName) {
        return installed(packageName) != null;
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
        return am.getProcessMemoryInfo(new int[] {process.pid})[0].getTotalPss() * 1024L;
    }

    // Another package's data folder can't be read by an app, so its size is not known here.
    public long getApplicationDataSize(String packageName) {
        return 0;
    }
}
