/*
 * Clicks items in MainActivity's options menu and checks the results: the filtered package lists
 * and their titles, hiding and unhiding packages through the device policy manager, the refresh,
 * the uninstall and file explorer intents, and how the settings screen changes the list. Package
 * names and fixtures are MainScreenTest's statics. A test that calls owner() gets the admin
 * component used by the device policy calls, and tests that skip it expect the "App is not
 * DeviceOwner" dialog instead. Host.reset runs before and after each test, so no cached policy or
 * broadcast receivers are left behind.
 */
package com.torrovia.packagedisablerpro;

import static com.torrovia.packagedisablerpro.MainScreenTest.BLOAT;
import static com.torrovia.packagedisablerpro.MainScreenTest.NOTES;
import static com.torrovia.packagedisablerpro.MainScreenTest.PLAY;
import static com.torrovia.packagedisablerpro.MainScreenTest.SETTINGS;
import static com.torrovia.packagedisablerpro.MainScreenTest.device;
import static com.torrovia.packagedisablerpro.MainScreenTest.dpm;
import static com.torrovia.packagedisablerpro.MainScreenTest.info;
import static com.torrovia.packagedisablerpro.MainScreenTest.owner;
import static com.torrovia.packagedisablerpro.MainScreenTest.settle;
import static com.torrovia.packagedisablerpro.MainScreenTest.shown;
import static com.torrovia.packagedisablerpro.MainScreenTest.start;
import static com.torrovia.packagedisablerpro.MainScreenTest.title;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.torrovia.packagedisablerpro.activity.MainActivity;
import com.torrovia.packagedisablerpro.fileexplorer.FileexplorerActivity;
import com.torrovia.packagedisablerpro.settings.SettingsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMenuTest {

    @Before
    @After
    public void resetStatics() throws Exception {
        Host.reset();
    }

    /** The message of a shown dialog that starts with prefix, or null. */
    static String message(String prefix) {
        // Searches every shown dialog rather than only the latest one, so a message is found even
        // when another dialog came after it. The first match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                if (message != null && message.toString().startsWith(prefix)) {
                    return message.toString();
                }
            }
        }
        return null;
    }

    static String latestTitle() {
        // Assumes an alert dialog has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    static List<String> menuList(MainActivity main, int id) {
        // The menu's work finishes only after settle(), so the list is read after that.
        shadowOf(main).clickMenuItem(id);
        settle();
        return shown(main);
    }

    @Test
    public void derivedListsShowThePackagesThatMatch() throws Exception {
        device();
        // NOTES and SETTINGS get the same permissions, so the lists below show how a system
        // package is treated differently from a user one.
        info(NOTES).requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.RECEIVE_BOOT_COMPLETED"};
        info(NOTES).applicationInfo.flags |= ApplicationInfo.FLAG_LARGE_HEAP;
        info(PLAY).requestedPermissions = new String[]{"android.permission.READ_CALENDAR", "android.permission.READ_EXTERNAL_STORAGE"};
        // PLAY's native library directory is a temporary folder containing one .so file, which
        // puts it in the native-libraries list.
        File libs = Files.createTempDirectory("lib").toFile();
        new File(libs, "libgame.so").createNewFile();
        info(PLAY).applicationInfo.nativeLibraryDir = libs.getPath();
        info(SETTINGS).requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.RECEIVE_BOOT_COMPLETED"};
        info(BLOAT).requestedPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        MainActivity main = start();

        // SETTINGS has the same permissions as NOTES but is left out of the suspicious list.
        assertEquals(asList(NOTES), menuList(main, R.id.showsuspicious));
        assertEquals("Suspicious apps", title(main));
        // PLAY and BLOAT both request external storage, but only PLAY, which also asks for the
        // calendar, is listed.
        assertEquals(asList(PLAY), menuList(main, R.id.menu_show_showdangerous));
        assertEquals(asList(NOTES), menuList(main, R.id.menu_show_largheap));
        assertEquals(asList(NOTES, SETTINGS), menuList(main, R.id.menu_show_startonboot));
        // The installed-only boot list drops SETTINGS, which the full boot list above includes.
        assertEquals(asList(NOTES), menuList(main, R.id.menu_show_startonboot_installed));
        assertEquals(asList(PLAY), menuList(main, R.id.menu_show_apps_native_libs));
        assertEquals("Apps with native libraries", title(main));
    }

    @Test
    public void enableAllUnhidesTheHiddenPackagesAndReportsTheCount() {
        ComponentName admin = owner();
        device();
        // Two packages are hidden before the screen starts, so the unhide has something to count.
        dpm().setApplicationHidden(admin, NOTES, true);
        dpm().setApplicationHidden(admin, BLOAT, true);
        MainActivity main = start();

        shadowOf(main).clickMenuItem(R.id.enableall);
        // The unhide runs in the background, so the test waits until the result dialog appears.
        Host.idleUntil(() -> message("Total packages enabled: ") != null);
        assertEquals("Total packages enabled: 2", message("Total packages enabled: "));
        assertFalse(dpm().isApplicationHidden(admin, NOTES));
        assertFalse(dpm().isApplicationHidden(admin, BLOAT));
    }

    @Test
    public void disableAllBloatwareAsksThenHidesTheBloatwareAndReportsTheCount() {
        ComponentName admin = owner();
        device();
        MainActivity main = start();

        shadowOf(main).clickMenuItem(R.id.bloatware);
        assertEquals("Disable all bloatware packages?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming starts the hide in the background. The count is 1 because only BLOAT is
        // treated as bloatware.
        Host.idleUntil(() -> message("Total packages disabled: ") != null);
        assertEquals("Total packages disabled: 1", message("Total packages disabled: "));
        assertTrue(dpm().isApplicationHidden(admin, BLOAT));
        assertFalse(dpm().isApplicationHidden(admin, NOTES));
    }

    @Test
    public void disableAllBloatwareWithoutDeviceOwnerShowsTheOwnerAppSteps() {
        device();
        MainActivity main = start();

        shadowOf(main).clickMenuItem(R.id.bloatware);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("App is not DeviceOwner", latestTitle());
        // Without device ownership the owner steps appear and nothing is hidden or counted.
        assertNull(message("Total packages disabled: "));
    }

    @Test
    public void refreshReloadsTheDatabaseAndShowsTheListAgain() {
        device();
        MainActivity main = start();
        // This package is installed after the database has loaded, so only a refresh can make it
        // appear.
        Host.install("com.example.maps", "Maps", false);

        shadowOf(main).clickMenuItem(R.id.allpackages_refresh);
        Host.idleUntil(() -> shown(main).contains("com.example.maps"));
        // After the refresh the new package takes its place in the default ascending order.
        assertEquals(asList(BLOAT, "com.example.maps", NOTES, PLAY, SETTINGS), shown(main));
    }

    @Test
    public void uninstallOpensTheSystemUninstallerForThisApp() {
        device();
        MainActivity main = start();

        shadowOf(main).clickMenuItem(R.id.uninstall);
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The uninstall intent names this app's own package, and the main screen then finishes.
        assertEquals("package:com.torrovia.packagedisablerpro", delete.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exportAndImportOpenTheFileExplorerForTheDeviceOwner() {
        owner();
        device();
        MainActivity main = start();

        for (String action : new String[]{"export", "import"}) {
            // Both items open the same explorer, and the importexport extra tells the two actions
            // apart.
            shadowOf(main).clickMenuItem(action.equals("export") ? R.id.export : R.id.importxml);
            Intent explorer = shadowOf(main).getNextStartedActivity();
            assertEquals(FileexplorerActivity.class.getName(), explorer.getComponent().getClassName());
            assertEquals(action, explorer.getStringExtra("importexport"));
        }
    }

    @Test
    public void exportAndImportWithoutDeviceOwnerShowTheOwnerAppSteps() {
        device();
        MainActivity main = start();

        for (int id : new int[]{R.id.export, R.id.importxml}) {
            // Clears the dialogs shown so far, so latestTitle reads the dialog from this click.
            ShadowDialog.reset();
            shadowOf(main).clickMenuItem(id);
            assertEquals("App is not DeviceOwner", latestTitle());
            // Without device ownership the file explorer is not opened.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void settingsHideSystemPackagesAndSortTheListsDescending() {
        device();
        MainActivity main = start();

        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The settings screen puts its preference fragment in android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Clicking the preference toggles the hide-system-packages switch on.
        fragment.findPreference(settings.getString(R.string.key_hide_system_packages)).performClick(screen);
        fragment.findPreference(settings.getString(R.string.key_sort_order)).performClick(screen);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        choices.getListView().performItemClick(null, 1, 1); // "Descending"
        choices.dismiss(); // the preference posts this to the dialog's window
        settle();
        settings.finish();

        // The list changes only after a refresh, which reloads with the new settings.
        shadowOf(main).clickMenuItem(R.id.allpackages_refresh);
        Host.idleUntil(() -> !shown(main).contains(SETTINGS));
        // BLOAT and SETTINGS are now hidden, and the remaining packages are listed in descending
        // order.
        assertEquals(asList(PLAY, NOTES), shown(main));
    }
}
