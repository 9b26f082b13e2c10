/*
 * Drives the main package-list screen under Robolectric on an emulated device with four packages,
 * and after each user action checks the toolbar title and the package names the adapter holds.
 * device() installs the packages through Host and edits their PackageInfo. start() builds
 * MainActivity, waits on Host.waitForDatabase and runs the main looper. The row, card and search
 * helpers all read the fragment currently in container_body. Every PackageInfo change is made
 * before start(), while favourites are written into the default Realm as PackageSnapshot rows
 * after it.
 */
package com.torrovia.packagedisablerpro;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrovia.packagedisablerpro.activity.MainActivity;
import com.torrovia.packagedisablerpro.adapter.CardAdapter;
import com.torrovia.packagedisablerpro.detailview.HwSettingsActivity;
import com.torrovia.packagedisablerpro.detailview.SystemInfoDialogActivity;
import com.torrovia.packagedisablerpro.model.PackageModel;
import com.torrovia.packagedisablerpro.model.PackageSnapshot;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;
import com.torrovia.packagedisablerpro.settings.SettingsActivity;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The main screen's drawer rows, bottom tabs, search, cards and certificate broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * BLOAT comes first in ALL because its label starts with F, before Notes, Play Game and
     * Settings.
     */
    static final String NOTES = "com.example.notes", PLAY = "com.example.play",
            SETTINGS = "com.android.settings", BLOAT = "flipboard.boxer.app";
    /** All four, in the default order (by label). */
    static final List<String> ALL = asList(BLOAT, NOTES, PLAY, SETTINGS);

    /**
     * Runs both before and after each test, so whatever Host.reset clears is cleared on entry and
     * again on exit.
     */
    @Before
    @After
    public void resetStatics() throws Exception {
        Host.reset();
    }

    /** An app from outside the Play Store, one from the Play Store, a system app and bloatware. */
    static void device() {
        app(NOTES, "Notes", false);
        app(PLAY, "Play Game", false);
        // Giving PLAY an installer is what separates it from NOTES: only NOTES lands in the
        // "Installed outside Play Store" drawer list.
        Host.context().getPackageManager().setInstallerPackageName(PLAY, "com.android.vending");
        // SETTINGS and BLOAT are both system apps and both appear under System apps, but only
        // BLOAT appears under Bloatware, so bloatware is told apart by something other than the
        // system flag.
        app(SETTINGS, "Settings", true);
        app(BLOAT, "Flipboard Briefing", true);
    }

    /**
     * Installs through Host, then returns the package manager's own mutable PackageInfo with
     * FLAG_INSTALLED added.
     */
    static PackageInfo app(String packageName, String label, boolean system) {
        Host.install(packageName, label, system);
        PackageInfo info = info(packageName);
        // OR keeps whatever flags Host.install already set on the application info.
        info.applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_INSTALLED;
        return info;
    }

    /**
     * Robolectric returns its internal instance here, not a copy, so tests can set enabled,
     * signatures or requestedPermissions on it before start().
     */
    static PackageInfo info(String packageName) {
        return shadowOf(Host.context().getPackageManager()).getInternalMutablePackageInfo(packageName);
    }

    /**
     * Makes AdminReceiver both active admin and device owner on the shadow DevicePolicyManager.
     * Without this, the card checkbox is refused (see cardCheckboxWithoutDeviceOwnerIsRefused).
     */
    static ComponentName owner() {
        ComponentName admin = new ComponentName(Host.context(), AdminReceiver.class);
        shadowOf(dpm()).setActiveAdmin(admin);
        shadowOf(dpm()).setDeviceOwner(admin);
        return admin;
    }

    static DevicePolicyManager dpm() {
        return (DevicePolicyManager) Host.context().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * setup() takes the activity through create, start and resume. The database wait and settle()
     * follow, so the title and list are in place before any assertion reads them.
     */
    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitForDatabase();
        settle();
        return main;
    }

    /** Runs the main looper a little, so fragment commits and the toolbar's menu rebuild run. */
    static void settle() {
        // idleFor advances the simulated clock by 100 ms, so anything posted with a delay up to
        // that time also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    /**
     * Looked up again on every call rather than cached, since the fragment in container_body
     * changes as tabs and drawer rows are used. The RecyclerView goes through Host.layOut before
     * its children are read.
     */
    static RecyclerView rows(MainActivity main) {
        RecyclerView rows = main.getSupportFragmentManager().findFragmentById(R.id.container_body)
                .getView().findViewById(R.id.rv_recycler_view);
        return Host.layOut(rows);
    }

    /** The package names the shown list holds. */
    static List<String> shown(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's list rather than the views, so the result follows the adapter's
        // order and includes rows with no bound card.
        for (PackageModel model : ((CardAdapter) rows(main).getAdapter()).getPackages()) {
            names.add(model.getPackageName());
        }
        return names;
    }

    /**
     * Searches only the laid-out children by the tv_packagename text. A package with no child view
     * fails with an AssertionError naming it.
     */
    static View card(MainActivity main, String packageName) {
        RecyclerView rows = rows(main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View card = rows.getChildAt(i);
            if (((TextView) card.findViewById(R.id.tv_packagename)).getText().toString().equals(packageName)) {
                return card;
            }
        }
        throw new AssertionError("no card for " + packageName);
    }

    static String info(MainActivity main, String packageName) {
        return ((TextView) card(main, packageName).findViewById(R.id.tv_package_info)).getText().toString();
    }

    /**
     * Sends a real DOWN/UP touch pair to the drawer's RecyclerView instead of calling
     * performClick. The row is then picked from the touch point, 10 px in from its left edge and
     * halfway down, as on a device.
     */
    static void tapDrawerRow(MainActivity main, int position) {
        RecyclerView rows = Host.layOut((RecyclerView) main.findViewById(R.id.fragment_navigation_drawer));
        View row = rows.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double tap
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and UP follows 20 ms later, a short press that reads as a
        // tap rather than a long press.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Clicks the bottom-bar item with this id, then settles so the new fragment and title are in
     * place.
     */
    static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        settle();
    }

    /**
     * Settles first so any menu rebuild from the last action has run, then takes action_search
     * from the toolbar's current menu.
     */
    static MenuItem searchItem(MainActivity main) {
        settle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
    }

    /**
     * The query is set with submit false, so filtering happens on text change. Each call replaces
     * the previous query rather than narrowing it: "NOTES" then "boxer" yields BLOAT, not an empty
     * list.
     */
    static List<String> search(MainActivity main, String query) {
        MenuItem item = searchItem(main);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        return shown(main);
    }

    /** Builds the shown list's view again on the same fragment, as a return from the back stack does. */
    static void rebuildView(MainActivity main) {
        FragmentManager manager = main.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.container_body);
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
    }

    /** Stores a favourite as the detail dialog does: a PackageSnapshot of the package's row. */
    static void favourite(String packageName) {
        Realm realm = Realm.getDefaultInstance();
        PackageSnapshot snapshot = new PackageSnapshot(
                realm.where(PackageModel.class).equalTo("packageName", packageName).findFirst());
        snapshot.setEnabled(true);
        realm.beginTransaction();
        realm.copyToRealm(snapshot);
        realm.commitTransaction();
    }

    /**
     * Rows 0 to 4 switch the list and title. Row 5 opens a settings screen only once the
     * manufacturer is set, rows 6 to 8 open web pages, row 9 a share chooser, and rows 10 and 11
     * activities. None of rows 5 to 11 changes the title.
     */
    @Test
    public void drawerRowsShowTheirListsAndOpenTheirScreens() {
        device();
        MainActivity main = start();
        String[] titles = {"All packages", "Installed apps", "System apps", "Bloatware", "Installed outside Play Store"};
        // System apps holds BLOAT and SETTINGS, the two installed as system apps, again in label
        // order.
        List<List<String>> lists = asList(ALL, asList(NOTES, PLAY), asList(BLOAT, SETTINGS), asList(BLOAT), asList(NOTES));
        // Counting down from 4 leaves All packages as the last list tapped, which the final title
        // check relies on.
        for (int row = 4; row >= 0; row--) {
            tapDrawerRow(main, row);
            assertEquals(titles[row], title(main));
            assertEquals(lists.get(row), shown(main));
        }

        tapDrawerRow(main, 5);
        assertEquals("Not Supported", ShadowToast.getTextOfLatestToast());
        // With the default manufacturer, row 5 only shows a toast and starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        ShadowBuild.setManufacturer("samsung");
        tapDrawerRow(main, 5);
        assertEquals(HwSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String[] pages = {"http://www.vendor.example/blog/", "http://www.vendor.example/faq/", "http://www.vendor.example/owner-app/"};
        for (int row = 6; row <= 8; row++) {
            tapDrawerRow(main, row);
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(pages[row - 6], browser.getDataString());
        }
        tapDrawerRow(main, 9);
        // The share row starts a chooser; the ACTION_SEND intent itself travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        tapDrawerRow(main, 10);
        assertEquals(SystemInfoDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapDrawerRow(main, 11);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("All packages", title(main));
    }

    @Test
    public void bottomTabsShowAllDisabledAndFavouritePackages() {
        device();
        // Disabling NOTES in its application info before start() makes it the only entry on the
        // Disabled tab.
        info(NOTES).applicationInfo.enabled = false;
        MainActivity main = start();

        tab(main, R.id.action_favorites);
        assertEquals("Favourites", title(main));
        assertEquals(Collections.emptyList(), shown(main));
        // PLAY is favourited while the empty Favourites tab is showing, and is only checked after
        // leaving the tab and coming back.
        favourite(PLAY);
        tab(main, R.id.action_disabled);
        assertEquals("Disabled packages", title(main));
        assertEquals(asList(NOTES), shown(main));
        // After a view rebuild the tab still shows the same list, here NOTES alone.
        rebuildView(main);
        assertEquals(asList(NOTES), shown(main));
        tab(main, R.id.action_favorites);
        assertEquals(asList(PLAY), shown(main));
        assertEquals("Version : 1.0 / 1", info(main, PLAY));
        rebuildView(main);
        assertEquals(asList(PLAY), shown(main));
        tab(main, R.id.action_allpackages);
        assertEquals("All packages", title(main));
        assertEquals(ALL, shown(main));
    }

    @Test
    public void searchFiltersEachListAndClosingTheSearchRestoresIt() {
        device();
        info(NOTES).applicationInfo.enabled = false;
        // Giving PLAY a requested permission is what later puts it, alone, in the showsuspicious
        // list.
        info(PLAY).requestedPermissions = new String[]{"android.permission.CAMERA"};
        MainActivity main = start();
        favourite(PLAY);
        favourite(SETTINGS);

        // Matching ignores case ("NOTES" finds Notes) and also looks at package names: "boxer"
        // appears only in BLOAT's package name.
        assertEquals(asList(NOTES), search(main, "NOTES"));
        assertEquals(asList(BLOAT), search(main, "boxer"));
        assertEquals(Collections.emptyList(), search(main, "no such app"));
        // Collapsing the search view brings back the full list of the current screen.
        searchItem(main).collapseActionView();
        assertEquals(ALL, shown(main));

        // showsuspicious narrows All packages to PLAY. A later search filters within that narrowed
        // list, and collapsing returns to it, not to ALL.
        shadowOf(main).clickMenuItem(R.id.showsuspicious);
        settle();
        // "com.example" also matches NOTES by name, but NOTES is not in the narrowed list, so only
        // PLAY is returned.
        assertEquals(asList(PLAY), search(main, "com.example"));
        searchItem(main).collapseActionView();
        assertEquals(asList(PLAY), shown(main));

        tab(main, R.id.action_disabled);
        // Only NOTES is disabled, so "play" finds nothing on the Disabled tab.
        assertEquals(Collections.emptyList(), search(main, "play"));
        searchItem(main).collapseActionView();
        assertEquals(asList(NOTES), shown(main));

        tab(main, R.id.action_favorites);
        // Favourites hold PLAY and SETTINGS, and "sett" keeps SETTINGS alone.
        assertEquals(asList(SETTINGS), search(main, "sett"));
        searchItem(main).collapseActionView();
        assertEquals(asList(PLAY, SETTINGS), shown(main));
    }

    @Test
    public void cardCheckboxDisablesAndEnablesThroughTheOwnerPolicy() {
        ComponentName admin = owner();
        device();
        MainActivity main = start();
        tab(main, R.id.action_disabled);
        assertEquals(Collections.emptyList(), shown(main));
        tab(main, R.id.action_allpackages);

        CheckBox box = card(main, NOTES).findViewById(R.id.package_checkbox_disable);
        assertFalse(box.isChecked());
        // With a device owner set, checking the box hides NOTES through DevicePolicyManager, turns
        // its name red and adds it to the Disabled tab.
        box.performClick();
        assertTrue(dpm().isApplicationHidden(admin, NOTES));
        assertEquals(Color.RED, ((TextView) card(main, NOTES).findViewById(R.id.tv_packagename)).getCurrentTextColor());
        tab(main, R.id.action_disabled);
        assertEquals(asList(NOTES), shown(main));
        assertEquals("Version : 1.0 / 1", info(main, NOTES));

        tab(main, R.id.action_allpackages);
        // Fetched again rather than reusing box, whose card came from the list shown before the
        // tab switch.
        box = card(main, NOTES).findViewById(R.id.package_checkbox_disable);
        assertTrue(box.isChecked());
        // Unchecking unhides NOTES through the same owner policy and empties the Disabled tab
        // again.
        box.performClick();
        assertFalse(dpm().isApplicationHidden(admin, NOTES));
        tab(main, R.id.action_disabled);
        assertEquals(Collections.emptyList(), shown(main));
    }

    @Test
    public void cardCheckboxWithoutDeviceOwnerIsRefused() {
        device();
        MainActivity main = start();
        CheckBox box = card(main, NOTES).findViewById(R.id.package_checkbox_disable);
        box.performClick();
        // Without a device owner the click does not stick: the box reads unchecked afterwards.
        assertFalse(box.isChecked());
        assertEquals("Operation not supported ", ShadowToast.getTextOfLatestToast());
        assertEquals("App is not DeviceOwner", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void certificateMatchBroadcastListsTheAppsSignedAlike() {
        device();
        // NOTES and PLAY get the same signature bytes, SETTINGS different ones, and BLOAT keeps
        // whatever Host gave it.
        info(NOTES).signatures = new Signature[]{new Signature("0102")};
        info(PLAY).signatures = new Signature[]{new Signature("0102")};
        info(SETTINGS).signatures = new Signature[]{new Signature("0a0b")};
        MainActivity main = start();

        // The certificate string comes from the same helper the app uses, taken for NOTES, so it
        // must match NOTES itself and PLAY.
        String certificate = PackageUtils.getSignatureHashes(NOTES, main);
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("show_certificate_match").putExtra("package_certificate", certificate));
        settle();
        assertEquals("Apps signed with the same certificate", title(main));
        assertEquals(asList(NOTES, PLAY), shown(main));

        // A certificate no package has still switches to this screen, now with an empty list.
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("show_certificate_match").putExtra("package_certificate", "unknown\n"));
        settle();
        assertEquals(Collections.emptyList(), shown(main));
    }
}
