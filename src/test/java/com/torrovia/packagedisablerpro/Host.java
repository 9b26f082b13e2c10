package com.torrovia.packagedisablerpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The host's part under Robolectric: the device's installed packages and the main looper. */
public class Host {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package on the shadow PackageManager; system packages get FLAG_SYSTEM. */
    public static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.setLongVersionCode(1);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new BitmapDrawable(context().getResources(),
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for MainActivity's first PackageLoadTask to fill the database. */
    public static void waitForDatabase() {
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(context())
                .getBoolean("database_initialised_v1", false));
    }
}
