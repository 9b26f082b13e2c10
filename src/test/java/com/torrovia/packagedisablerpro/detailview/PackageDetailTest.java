/*
 * Robolectric tests for the package detail dialog screen and PackageDetail: what the screen shows
 * for an installed package, and what each of its buttons and check boxes does. setUp installs two
 * packages. It gives the Notes package a dangerous permission, a launchable activity, a service, a
 * receiver, a provider, a version, an install time, a shared library and a signature, so every
 * section has something to show. A detail screen is opened either from the main list through
 * tapCard, which yields the intent a user's tap would start, or directly through open with the
 * name and packagename extras. Tests that check Realm snapshots or the main screen's lists call
 * startMain first, so the package database is built before the detail screen opens.
 */
package com.torrovia.packagedisablerpro.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torrovia.packagedisablerpro.Host;
import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.activity.MainActivity;
import com.torrovia.packagedisablerpro.license.LoginServiceBloatware;
import com.torrovia.packagedisablerpro.model.PackageSnapshot;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import io.realm.Realm;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailTest {

    private static final String NOTES = "com.example.notes";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        Host.install("com.example.camera", "Camera", false);
        Host.install(NOTES, "Notes", false);
        // the package's parts, as the host's package manager reports them
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // CAMERA is registered as dangerous and also listed in requestedPermissions below;
        // together they feed the permission section and the shared JSON.
        PermissionInfo camera = new PermissionInfo();
        camera.name = "android.permission.CAMERA";
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        pm.addPermissionInfo(camera);
        ComponentName edit = new ComponentName(NOTES, NOTES + ".EditActivity");
        pm.addActivityIfNotPresent(edit);
        // The launcher filter on EditActivity is what gives the run button an activity to start.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(edit, launcher);
        pm.addServiceIfNotPresent(new ComponentName(NOTES, NOTES + ".SyncService"));
        pm.addReceiverIfNotPresent(new ComponentName(NOTES, NOTES + ".BootReceiver"));
        pm.addProviderIfNotPresent(new ComponentName(NOTES, NOTES + ".NotesProvider"));
        // describe returns the package manager's mutable info after setting its native folder, so
        // the fields set below change what the screen reads.
        PackageInfo info = describe(NOTES);
        info.versionName = "2.5";
        // This is the install time in epoch milliseconds; the first test checks only the day it
        // falls on.
        info.firstInstallTime = 1600000000000L;
        info.requestedPermissions = new String[] {"android.permission.CAMERA"};
        info.applicationInfo.sharedLibraryFiles = new String[] {"/system/framework/maps.jar"};
        // These signature bytes feed both the certificate hash the screen shows and the
        // matching-certificate search.
        info.signatures = new Signature[] {new Signature("0a0b0c")};
    }

    /** Every installed package has a native library folder, empty or not. */
    private PackageInfo describe(String pkg) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        // The folder is derived from the package name, for example
        // /data/app/com.example.notes/lib.
        info.applicationInfo.nativeLibraryDir = "/data/app/" + pkg + "/lib";
        return info;
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This waits for the main screen to fill its package database, so the list and any Realm
        // snapshots exist before a test goes on.
        Host.waitForDatabase();
        return main;
    }

    /** Lays out the shown list as a screen would and taps the card of the package. */
    private Intent tapCard(MainActivity main, String pkg) {
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // Host.layOut gives the recycler a size so its rows are bound; only the cards laid out are
        // searched, so a package further down would not be found.
        RecyclerView rows = Host.layOut(list.getView().findViewById(R.id.rv_recycler_view));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View card = rows.getChildAt(i);
            // contentEquals compares the package string with the TextView's CharSequence directly.
            if (pkg.contentEquals(((TextView) card.findViewById(R.id.tv_packagename)).getText())) {
                card.performClick();
                // The tap starts an activity rather than showing one, so the started intent is
                // returned for the test to build.
                return shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("no card for " + pkg);
    }

    private PackageDetailDialogActivity open(String pkg, String label) {
        Intent intent = new Intent(app, PackageDetailDialogActivity.class)
                .putExtra("name", label).putExtra("packagename", pkg);
        // setup runs create, start and resume, so the screen has read the package by the time this
        // returns.
        return Robolectric.buildActivity(PackageDetailDialogActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void press(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The view is marked pressed for the click and released afterwards, as a finger's tap
        // would leave it.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    @Test
    public void cardTapShowsTheTappedPackagesDetails() {
        Intent tap = tapCard(startMain(), NOTES);
        assertEquals(PackageDetailDialogActivity.class.getName(), tap.getComponent().getClassName());
        PackageDetailDialogActivity detail =
                Robolectric.buildActivity(PackageDetailDialogActivity.class, tap).setup().get();

        assertEquals("Notes", text(detail, R.id.title));
        assertEquals(NOTES, text(detail, R.id.app_details_package));
        assertEquals("2.5", text(detail, R.id.app_details_version_name).trim());
        // The install time set in setUp is expected formatted with slashes between year, month and
        // day.
        assertTrue(text(detail, R.id.app_details_installedon).contains("2020/09/13"));
        // setUp sets no installer for the package, and the screen reports it as outside the play
        // store.
        assertEquals("Outside play store", text(detail, R.id.app_details_playstore_app));
        assertTrue(text(detail, R.id.permission_list).contains("android.permission.CAMERA"));
        assertTrue(text(detail, R.id.activity_list).contains(NOTES + ".EditActivity"));
        assertTrue(text(detail, R.id.serverce_list).contains(NOTES + ".SyncService"));
        assertTrue(text(detail, R.id.recever_list).contains(NOTES + ".BootReceiver"));
        assertTrue(text(detail, R.id.shared_content_provider_list).contains(NOTES + ".NotesProvider"));
        assertTrue(text(detail, R.id.shared_libraries_list).contains("/system/framework/maps.jar"));
        // Both sides are trimmed, so only the hash text itself is compared with what PackageUtils
        // computes.
        assertEquals(PackageUtils.getSignatureHashes(NOTES, app).trim(), text(detail, R.id.application_certificate).trim());
        assertTrue(detail.findViewById(R.id.app_details_button_uninstall).isEnabled());
        // The package is enabled, so the disable box starts unchecked.
        assertFalse(((CheckBox) detail.findViewById(R.id.package_checkbox_disable)).isChecked());
    }

    @Test
    public void anotherPackagesInstanceDescribesThatPackage() {
        // getInstance must describe the package it is asked for on each call, not the one from an
        // earlier call.
        assertEquals(NOTES, PackageDetail.getInstance(app, NOTES).getPackageName());
        assertEquals("com.example.camera", PackageDetail.getInstance(app, "com.example.camera").getPackageName());
    }

    /** The device's package manager answers a size request later, on a binder thread: the test sends it. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class LaterSizes extends ShadowApplicationPackageManager {
        /**
         * The field is static so the test thread can reach the observer the shadow captured; only
         * the last request's observer is kept.
         */
        static IPackageStatsObserver observer;

        @Implementation
        protected void getPackageSizeInfoAsUser(String pkg, int user,
                @ClassName("android.content.pm.IPackageStatsObserver") Object observer) {
            // The request is held instead of answered, leaving the screen's sizes unset until the
            // test reports them.
            LaterSizes.observer = (IPackageStatsObserver) observer;
        }
    }

    @Test
    @Config(shadows = LaterSizes.class)
    public void sizesFromABinderThreadAreShown() throws Exception {
        PackageDetailDialogActivity detail = open(NOTES, "Notes");
        PackageStats stats = new PackageStats(NOTES);
        stats.codeSize = 2048;
        stats.dataSize = 3072;
        // The observer is called on a separate thread, as a binder thread would call it, and join
        // ensures the call has finished before the asserts run.
        Thread binder = new Thread(() -> {
            try {
                LaterSizes.observer.onGetStatsCompleted(stats, true);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        binder.start();
        binder.join();
        // a device's views take changes on the main thread alone
        assertEquals("0", text(detail, R.id.apk_size));
        shadowOf(Looper.getMainLooper()).idle();
        // Here 2048 and 3072 bytes show as 2 kB and 3 kB.
        assertEquals("2 kB", text(detail, R.id.apk_size));
        assertEquals("3 kB", text(detail, R.id.text_datasize));
    }

    @Test
    public void sectionsSwitchedOffInSettingsAreHidden() {
        // The preferences are committed before the screen opens, since the screen reads them while
        // it is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_show_permissions", false).putBoolean("key_show_providers", false).commit();
        PackageDetailDialogActivity detail = open(NOTES, "Notes");
        assertEquals(View.GONE, detail.findViewById(R.id.permission_list).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.heading_permissions).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.shared_content_provider_list).getVisibility());
        // Activities were not switched off, so their list stays visible as the control case.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_list).getVisibility());
    }

    @Test
    public void disableBoxDisablesAndEnablesAsDeviceOwner() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        // With AdminReceiver as device owner, the box hides and unhides the package through
        // DevicePolicyManager.
        shadowOf(dpm).setDeviceOwner(admin);
        PackageDetailDialogActivity detail = open(NOTES, "Notes");

        press(detail, R.id.package_checkbox_disable);
        assertTrue(dpm.isApplicationHidden(admin, NOTES));
        press(detail, R.id.package_checkbox_disable);
        assertFalse(dpm.isApplicationHidden(admin, NOTES));
    }

    @Test
    public void uninstallAsksTheSystemAndCloses() {
        startMain();
        PackageDetailDialogActivity detail = open(NOTES, "Notes");
        // Uninstall hands removal to the system with ACTION_DELETE and a package URI, and the
        // detail screen finishes itself.
        detail.findViewById(R.id.app_details_button_uninstall).performClick();
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + NOTES, delete.getDataString());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void wipeDataGoesToTheSamsungEngine() {
        // On a samsung device the wipe goes out as a KNOX_COMMAND broadcast carrying the package
        // name.
        ShadowBuild.setManufacturer("samsung");
        PackageDetailDialogActivity detail = open(NOTES, "Notes");
        detail.findViewById(R.id.app_details_button_clear_data).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The wipe is expected to be the last broadcast sent.
        Intent wipe = sent.get(sent.size() - 1);
        assertEquals("com.torrovia.samsungservice.KNOX_COMMAND", wipe.getAction());
        assertEquals("PACKAGE_DATA_WIPE", wipe.getStringExtra("Command"));
        assertEquals(NOTES, wipe.getStringExtra("PackageName"));
        // The data size shows 0 right away, without waiting for any engine answer.
        assertEquals("0", text(detail, R.id.text_datasize));
    }

    @Test
    public void buttonsOpenAppInfoWebSearchAndTheApp() {
        PackageDetailDialogActivity detail = open(NOTES, "Notes");
        // The button with the disable id opens the system's app details settings for the package.
        detail.findViewById(R.id.app_details_button_disable).performClick();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.getAction());
        assertEquals("package:" + NOTES, info.getDataString());
        detail.findViewById(R.id.app_details_button_googleit).performClick();
        // The search query is built from the label and the package name, here What is Notes
        // com.example.notes Android.
        assertEquals("What is Notes " + NOTES + " Android", shadowOf(app).getNextStartedActivity().getStringExtra("query"));
        detail.findViewById(R.id.app_details_button_run).performClick();
        assertEquals(NOTES + ".EditActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheDetailsAsJson() throws Exception {
        open(NOTES, "Notes").findViewById(R.id.app_details_button_share_details).performClick();
        // The share intent arrives wrapped as EXTRA_INTENT inside the started intent.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        JSONObject json = new JSONObject(send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(NOTES, json.getString("packageName"));
        assertEquals("2.5", json.getString("versionName"));
        // Each permission is followed by a newline, so a single permission still ends in one.
        assertEquals("android.permission.CAMERA\n", json.getString("permissions"));
    }

    @Test
    public void favouriteAndHiddenMarksMakeOneSnapshotShownInFavourites() {
        MainActivity main = startMain();
        PackageDetailDialogActivity detail = open(NOTES, "Notes");
        // Both marks land on one record: the test expects a single snapshot holding both flags,
        // not one per box.
        press(detail, R.id.package_checkbox_favorite);
        press(detail, R.id.package_checkbox_widget);

        List<PackageSnapshot> saved = Realm.getDefaultInstance().where(PackageSnapshot.class).findAll();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isEnabledFlag());
        assertTrue(saved.get(0).isHiddenFlag());
        // A screen opened again reads the saved snapshot, so its favourite box starts checked.
        PackageDetailDialogActivity again = open(NOTES, "Notes");
        assertTrue(((CheckBox) again.findViewById(R.id.package_checkbox_favorite)).isChecked());

        // The favourites list counts as shown once the action bar title changes; Notes must then
        // have a card there.
        main.findViewById(R.id.action_favorites).performClick();
        Host.idleUntil(() -> main.getSupportActionBar().getTitle().equals(main.getString(R.string.title_favorites)));
        assertEquals(NOTES, tapCard(main, NOTES).getStringExtra("packagename"));
    }

    @Test
    public void uncheckingTheMarkDeletesTheSnapshotSavedOnThisScreen() {
        startMain();
        PackageDetailDialogActivity detail = open(NOTES, "Notes");
        // The second press deletes the snapshot the first press created, leaving the table empty.
        press(detail, R.id.package_checkbox_favorite);
        press(detail, R.id.package_checkbox_favorite);
        assertNull(Realm.getDefaultInstance().where(PackageSnapshot.class).findFirst());
    }

    @Test
    public void signatureButtonListsTheAppsSignedWithTheSameKey() {
        MainActivity main = startMain();
        PackageDetailDialogActivity detail = open(NOTES, "Notes");
        detail.findViewById(R.id.app_details_signature).performClick();
        // The dialog's dontask button confirms; the main screen then switches to the apps with a
        // matching certificate and the detail screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dontask).performClick();
        Host.idleUntil(() -> main.getSupportActionBar().getTitle()
                .equals(main.getString(R.string.title_all_match_certificate)));
        assertTrue(detail.isFinishing());
        // Notes matches its own signature, so it must appear in that list.
        assertEquals(NOTES, tapCard(main, NOTES).getStringExtra("packagename"));
    }

    @Test
    public void reportAsBloatwareStoresTheReportAndStartsTheService() throws Exception {
        PackageDetailDialogActivity detail = open(NOTES, "Notes");
        detail.findViewById(R.id.app_details_button_reportas).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.editText_reason_bloatware)).setText("ads");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the positive button before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The report is kept as JSON under KEY_JSON_BLOATWARE, and LoginServiceBloatware is the
        // service expected to start.
        JSONObject json = new JSONObject(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("KEY_JSON_BLOATWARE", ""));
        assertEquals(NOTES, json.getString("bloatpackagename"));
        assertEquals("Yes Bloatware", json.getString("bloattype"));
        assertEquals("ads", json.getString("bloatreason"));
        assertEquals(LoginServiceBloatware.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void permissionListOpensPermissionDetails() {
        open(NOTES, "Notes").findViewById(R.id.permission_list).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The permission screen must accept the intent the list built and stay open.
        assertFalse(Robolectric.buildActivity(PermissionDetailsActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void packageNotInstalledCloses() {
        // A package that is not installed makes the screen finish at once.
        assertTrue(open("com.example.gone", "Gone").isFinishing());
    }

    @Test
    public void packageNotInTheDatabaseStillOpens() {
        // The database is built before com.example.late is installed, so the package is on the
        // device but absent from the database.
        startMain();
        Host.install("com.example.late", "Late", false);
        describe("com.example.late");
        PackageDetailDialogActivity detail = open("com.example.late", "Late");
        assertFalse(detail.isFinishing());
        assertEquals("com.example.late", text(detail, R.id.app_details_package));
        // Without a database entry the uninstall button is disabled and the favourite box saves no
        // snapshot.
        assertFalse(detail.findViewById(R.id.app_details_button_uninstall).isEnabled());
        press(detail, R.id.package_checkbox_favorite);
        assertNull(Realm.getDefaultInstance().where(PackageSnapshot.class).findFirst());
    }
}
