package com.torrovia.packagedisablerpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrovia.packagedisablerpro.policy.DevicePolicy;

import java.lang.reflect.Field;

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

    /** Clears statics earlier tests leave: DevicePolicy's cached policy, the local broadcast hub (it keeps
     *  earlier tests' screens) and each further class's "instance". */
    public static void reset(Class<?>... more) throws Exception {
        clear(DevicePolicy.class, "instance");
        clear(LocalBroadcastManager.class, "mInstance");
        for (Class<?> type : more) {
            clear(type, "instance");
        }
    }

    public static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Lays out a list as a 480x4000 screen would, so its rows exist. */
    public static RecyclerView layOut(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        return rows;
    }
}
