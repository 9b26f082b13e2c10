/*
 * backupPackage copies a package's label, icon, version code, install date, install source and
 * target SDK from PackageManager into a new PackageRow, skipping packages already stored.
 * removeBackedUpPackage deletes every row for a name. Each method opens its own default Realm and
 * closes it in finally, so no instance is shared between calls. AppController's Realm.init must
 * already have run.
 */
package com.torrovia.packagedisablerpro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.model.PackageRow;

import java.io.ByteArrayOutputStream;

import io.realm.Realm;

/**
 * Keeps the PackageRow records of the packages disabled as device owner; DisabledListFragment
 * shows them as the disabled list in that mode. One record per package, in the default Realm.
 */
public class DatabaseUtils {

    public static void backupPackage(String packageName) throws PackageManager.NameNotFoundException {
        Context context = AppController.getInstance();
        PackageManager packageManager = context.getPackageManager();
        // Throws NameNotFoundException before any Realm is opened, so an unknown package stores
        // nothing.
        ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
        Realm realm = Realm.getDefaultInstance();
        try {
            // Checked inside the same open Realm, so backing up a stored package again does
            // nothing and the first record's data is kept.
            if (realm.where(PackageRow.class).equalTo("packageName", packageName).findFirst() != null) {
                return;
            }
            PackageRow row = new PackageRow();
            row.setPackageName(packageName);
            row.setLabel(info.loadLabel(packageManager).toString());
            row.setIcon(iconBytes(packageManager.getApplicationIcon(info)));
            row.setVersionCode(PackageUtils.getVersionCode(packageManager, packageName));
            row.setLastUpdated(PackageUtils.getInstallDate(context, packageName));
            // Stored as text whatever type getInstallSource returns.
            row.setInstallSource(String.valueOf(PackageUtils.getInstallSource(packageManager, packageName)));
            row.setTargetSdk(info.targetSdkVersion);
            // The write transaction opens only after every PackageManager lookup has succeeded, so
            // a failed lookup never starts one.
            realm.beginTransaction();
            realm.copyToRealm(row);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    public static void removeBackedUpPackage(String packageName) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // Deletes every matching row, so any duplicates go too. A name with no rows commits an
            // empty transaction.
            realm.where(PackageRow.class).equalTo("packageName", packageName).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /** PNG bytes of the icon, as the package list stores them. */
    private static byte[] iconBytes(Drawable drawable) {
        // A drawable with no intrinsic size reports -1, and createBitmap rejects a width or height
        // of zero or less. The floor of 1 turns -1 by -1 into a 1 by 1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounds must cover the whole bitmap before draw, or the drawable paints into whatever
        // bounds it had before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }
}
