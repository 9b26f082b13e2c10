/*
 * Drives the package-list screen end to end under Robolectric: each test opens the activity over
 * three fake packages, then acts through menu items, list rows and the dialogs they raise. It
 * checks enabled states, toasts, started intents and stored values. Setup runs before every test
 * and fixes the package set, their apk paths, the enterprise SDK level and the admin state. The
 * static helpers share one pattern: act on the latest AlertDialog or the activity shadow, then
 * idle the main looper or poll until the asynchronously loaded list reaches the expected state.
 */
package com.torrovia.packagedisablerpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.usage.*;
import android.app.enterprise.EnterpriseDeviceManager.EnterpriseSdkVersion;
import android.content.*;
import android.content.pm.*;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.*;
import android.widget.*;

import com.torrovia.packagedisablerpro.activity.HwSettingsActivity;
import com.torrovia.packagedisablerpro.fileexplorer.FileexplorerActivity;
import com.torrovia.packagedisablerpro.service.*;
import com.torrovia.packagedisablerpro.startup.DeviceStatus;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {

    /**
     * Three packages with different roles: a user app, one the bloatware action is expected to
     * disable, and one the list never shows and manual disabling leaves enabled.
     */
    static final String NOTES = "com.example.notes", BLOAT = "flipboard.boxer.app", ELM = "com.sec.esdk.elm";

    /**
     * Runs before each test, so every test starts from the same three packages and the same admin
     * state.
     */
    @Before
    public void samsungDevice() {
        Host.install(NOTES, "Notes", false);
        Host.install(BLOAT, "Flipboard Briefing", true);
        Host.install(ELM, "ELM Agent", true);
        for (String pkg : new String[] {NOTES, BLOAT, ELM}) { // where a device keeps each package's apk
            // Only NOTES gets a /data/app path, while BLOAT and ELM get /system/app paths. This
            // matches the later checks that the system view shows BLOAT and the installed view
            // shows NOTES.
            shadowOf(Host.context().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.sourceDir =
                    (pkg.equals(NOTES) ? "/data/app/" : "/system/app/") + pkg + "/base.apk";
        }
        // SDK level 5 and an active admin are set through the startup test's helpers, and checks
        // such as the admin being gone after uninstall start from this state.
        StartupFlowTest.sdk(EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5);
        StartupFlowTest.admin();
    }

    /**
     * setupActivity alone does not leave the adapter filled, so this polls until it is set and
     * later row reads never see a null adapter.
     */
    static AllAppsActivity open() {
        AllAppsActivity a = Robolectric.setupActivity(AllAppsActivity.class);
        Host.idleUntil(() -> a.getListAdapter() != null);
        return a;
    }

    /**
     * Names come back in adapter order, and every item is expected to be an ApplicationInfo.
     */
    static List<String> shown(AllAppsActivity a) {
        List<String> names = new ArrayList<>();
        ListAdapter list = a.getListAdapter();
        for (int i = 0; i < list.getCount(); i++) names.add(((ApplicationInfo) list.getItem(i)).packageName);
        return names;
    }

    /**
     * Builds a fresh row view (null convertView) at the package's current position, so callers see
     * the colors and listeners the adapter sets now.
     */
    static View row(AllAppsActivity a, String pkg) {
        return a.getListAdapter().getView(shown(a).indexOf(pkg), null, a.getListView());
    }

    /**
     * Only the explicit DISABLED state counts as off, so DEFAULT and ENABLED both read as enabled.
     */
    static boolean enabled(String pkg) {
        return Host.context().getPackageManager().getApplicationEnabledSetting(pkg) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * Returns an empty string when there is no dialog or the view is absent, so polling conditions
     * can call equals before the dialog exists.
     */
    static String dialogText(int id) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        TextView t = d == null ? null : d.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    /**
     * Idling the main looper runs whatever the button's handler posted, such as toasts or
     * follow-up dialogs, before the caller asserts.
     */
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The manual-disable dialog's custom view is a single EditText. The positive button disables
     * the typed package and the negative button enables it, as the checkbox test below shows.
     */
    static void manual(AllAppsActivity a, String pkg, int button) {
        menu(a, R.id.manual_disable);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(pkg);
        click(button);
    }

    /**
     * Fills the old, new and confirm PIN fields from the first three pins and a fixed address into
     * the fourth, then confirms, so at least three pins are needed.
     */
    static void pin(AllAppsActivity a, String... pins) {
        menu(a, R.id.password);
        int[] ids = {R.id.oldpin, R.id.newpin, R.id.confirmpin, R.id.email};
        for (int i = 0; i < 4; i++) ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(ids[i])).setText(i < 3 ? pins[i] : "ann@mail.example");
        click(AlertDialog.BUTTON_POSITIVE);
    }

    static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Share and feedback start a chooser, so the real target intent is taken from its
     * EXTRA_INTENT.
     */
    static Intent chosen(Activity a) {
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listSearchAndSystemInstalledViews() {
        AllAppsActivity a = open();
        assertTrue(shown(a).containsAll(Arrays.asList(NOTES, BLOAT)));
        // ELM is installed but the list never includes it.
        assertFalse(shown(a).contains(ELM));
        // The name of the package expected to be bloatware is drawn in magenta.
        assertEquals(Color.MAGENTA, ((TextView) row(a, BLOAT).findViewById(R.id.app_name)).getCurrentTextColor());
        // The memory line is two whole numbers and MB, for example "512 / 2048 MB".
        assertTrue(((TextView) a.findViewById(R.id.id_process_memorytotal)).getText().toString().matches("\\d+ / \\d+ MB"));

        EditText search = a.findViewById(R.id.inputSearch);
        search.setText("notes");
        // Filtering is not applied at once, so the test polls until only NOTES remains, and
        // clearing the text must bring BLOAT back.
        Host.idleUntil(() -> shown(a).equals(Arrays.asList(NOTES)));
        search.setText("");
        Host.idleUntil(() -> shown(a).contains(BLOAT));

        // The system and installed views are checked right after the menu click, while switching
        // back to all packages is waited for.
        menu(a, R.id.showsystem);
        assertTrue(shown(a).contains(BLOAT));
        assertFalse(shown(a).contains(NOTES));
        menu(a, R.id.allpackages);
        Host.idleUntil(() -> shown(a).contains(NOTES));
        menu(a, R.id.showinstalled);
        assertTrue(shown(a).contains(NOTES));
        assertFalse(shown(a).contains(BLOAT));
        menu(a, R.id.showsystem); // each view picks from every loaded package, not from the last view
        assertTrue(shown(a).contains(BLOAT));
        menu(a, R.id.showinstalled);
        assertTrue(shown(a).contains(NOTES));
    }

    @Test
    public void checkboxAndManualDialogUseTheSdk() {
        AllAppsActivity a = open();
        View row = row(a, NOTES);
        // One tap on the row checkbox disables NOTES, shows a toast naming it and turns the
        // package text red.
        row.findViewById(R.id.checkBox).performClick();
        assertFalse(enabled(NOTES));
        assertEquals(a.getString(R.string.app_adapter_package_disabled) + NOTES, toast());
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.app_paackage)).getCurrentTextColor());
        // The disabled view then holds exactly NOTES, and its checkbox is taken from a newly built
        // row to re-enable it.
        menu(a, R.id.showdisabld);
        assertEquals(Arrays.asList(NOTES), shown(a));
        row(a, NOTES).findViewById(R.id.checkBox).performClick();
        assertTrue(enabled(NOTES));

        // Both manual directions are tested in turn, each with its own toast wording.
        manual(a, NOTES, AlertDialog.BUTTON_POSITIVE);
        assertFalse(enabled(NOTES));
        assertEquals("Package : " + NOTES + " Disabled", toast());
        manual(a, NOTES, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(enabled(NOTES));
        assertEquals("Package : " + NOTES + " Enabled", toast());
        // ELM stays enabled even after a positive manual request.
        manual(a, ELM, AlertDialog.BUTTON_POSITIVE);
        assertTrue(enabled(ELM));
        // An unknown package name gives a Missing toast rather than an error.
        manual(a, "com.example.gone", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Package : com.example.gone Missing", toast());
    }

    @Test
    public void enableAllAndDisableBloatware() {
        AllAppsActivity a = open();
        // NOTES is disabled directly through PackageManager, so enable-all has exactly one package
        // to turn back on, hence the count of 1.
        a.getPackageManager().setApplicationEnabledSetting(NOTES, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        menu(a, R.id.enableall);
        // The summary dialog appears only when the work is done, so its header is polled before
        // the count is read.
        Host.idleUntil(() -> dialogText(R.id.textView_header).equals(a.getString(R.string.all_app_packages)));
        assertEquals(a.getString(R.string.all_app_total_packages_enabled) + 1, dialogText(R.id.TextView_error_msg));
        assertTrue(enabled(NOTES));

        // The bloatware action asks for confirmation first. Of the three packages only BLOAT is
        // then disabled, and NOTES, just re-enabled, stays on.
        menu(a, R.id.bloatware);
        click(AlertDialog.BUTTON_POSITIVE);
        Host.idleUntil(() -> dialogText(R.id.textView_header).equals("Bloatware"));
        assertEquals(a.getString(R.string.all_app_total_apckages_disabled) + 1, dialogText(R.id.TextView_error_msg));
        assertFalse(enabled(BLOAT));
        assertTrue(enabled(NOTES));
    }

    @Test
    public void changePasswordSendsItToTheCloud() {
        AllAppsActivity a = open();
        // The old PIN must match the stored default of 0000. The new PIN is stored and also sent
        // to the cloud service along with the email and a code string.
        pin(a, "0000", "1234", "1234");
        assertEquals("1234", PackageUtils.getPassword(a));
        assertEquals(a.getString(R.string.all_app_new_password_conformed), toast());
        Intent sent = shadowOf(a).getNextStartedService();
        assertEquals(PasswordToCloudIntentService.class.getName(), sent.getComponent().getClassName());
        assertEquals("ann@mail.example 1234 1.0 : 1",
                sent.getStringExtra("email") + " " + sent.getStringExtra("password") + " " + sent.getStringExtra("code"));

        // 0000 now fails because the PIN is 1234, and a mismatched confirmation is refused.
        // Neither attempt changes the stored PIN.
        pin(a, "0000", "5555", "5555");
        assertEquals(a.getString(R.string.all_app_wrong_password), toast());
        pin(a, "1234", "5555", "6666");
        assertEquals(a.getString(R.string.all_app_password_not_confirmed), toast());
        assertEquals("1234", PackageUtils.getPassword(a));
    }

    @Test
    public void importExportShareAboutHelpUninstall() {
        AllAppsActivity a = open();
        // Import starts the file explorer for a result with request code 2 and importexport set to
        // import, while export uses code 1.
        menu(a, R.id.importxml);
        ShadowActivity.IntentForResult file = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FileexplorerActivity.class.getName(), file.intent.getComponent().getClassName());
        assertEquals("import 2", file.intent.getStringExtra("importexport") + " " + file.requestCode);
        // The returned totalpackage count feeds the summary text, so 2 gives the disabled text, 2
        // and the packages text.
        shadowOf(a).receiveResult(file.intent, Activity.RESULT_OK, new Intent().putExtra("totalpackage", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.import_packages), dialogText(R.id.textView_header));
        assertEquals(a.getString(R.string.disabled) + 2 + a.getString(R.string.packages), dialogText(R.id.TextView_error_msg));

        menu(a, R.id.export);
        file = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("export 1", file.intent.getStringExtra("importexport") + " " + file.requestCode);
        // Export also passes back the path of the written file along with the count.
        shadowOf(a).receiveResult(file.intent, Activity.RESULT_OK, new Intent().putExtra("totalpackage", 3).putExtra("path", "/sdcard/d.xml"));
        assertEquals(a.getString(R.string.export_package), dialogText(R.id.textView_header));

        // Share goes through a chooser whose text carries the store listing link.
        menu(a, R.id.sharebutton);
        assertTrue(chosen(a).getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        menu(a, R.id.menu_about);
        assertEquals(a.getString(R.string.about_title), dialogText(R.id.textView_header));
        // The about dialog's feedback button opens a mail chooser, and its positive button opens
        // the web site.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_feedback).performClick();
        assertEquals("mailto:support@example.com", chosen(a).getDataString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://www.appmaker.example/", shadowOf(a).getNextStartedActivity().getDataString());

        // Help opens its own screen, whose feedback button also goes through a chooser with
        // ACTION_SENDTO.
        menu(a, R.id.help);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpColorActivity.class.getName(), help.getComponent().getClassName());
        Activity h = Robolectric.buildActivity(HelpColorActivity.class, help).setup().get();
        h.findViewById(R.id.button_help_feedback).performClick();
        assertEquals(Intent.ACTION_SENDTO, chosen(h).getAction());

        // Uninstall starts ACTION_DELETE for the app and leaves device admin inactive.
        menu(a, R.id.uninstall);
        assertEquals(Intent.ACTION_DELETE, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(StartupFlowTest.adminActive());
    }

    @Test
    public void rowTapOpensDetailsWithWorkingActions() {
        // A launcher activity is registered for NOTES so that Run can resolve a launch intent.
        ComponentName main = new ComponentName(NOTES, NOTES + ".Main");
        shadowOf(Host.context().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Host.context().getPackageManager()).addIntentFilterForActivity(main, launcher);
        StorageStats stats = new StorageStats();
        // 3 * 1048576 = 3145728 data bytes, which the details screen shows as "3.00 MB".
        stats.dataBytes = 3 * 1048576L;
        shadowOf(Host.context().getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, NOTES, Process.myUserHandle(), stats);
        AllAppsActivity a = open();
        // A row tap starts the details screen for a result with request code 40, and that intent
        // is then used to build the screen.
        a.getListView().performItemClick(null, shown(a).indexOf(NOTES), 0);
        ShadowActivity.IntentForResult tap = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(40, tap.requestCode);
        PackageDetailsActivity d = Robolectric.buildActivity(PackageDetailsActivity.class, tap.intent).setup().get();
        assertEquals("Notes", ((TextView) d.findViewById(R.id.text_name)).getText().toString());
        TextView pkg = d.findViewById(R.id.text_packagename);
        // The package name is blue while enabled and red once disabled, and the toggle's label
        // flips to the enable text.
        assertEquals(Color.BLUE, pkg.getCurrentTextColor());
        assertEquals("3.00 MB", ((TextView) d.findViewById(R.id.text_datasize)).getText().toString());

        TextView toggle = d.findViewById(R.id.enabledisablepkg);
        toggle.performClick();
        assertFalse(enabled(NOTES));
        assertEquals(Color.RED, pkg.getCurrentTextColor());
        assertEquals(d.getString(R.string.package_details_enable), toggle.getText().toString());
        toggle.performClick();
        assertTrue(enabled(NOTES));

        CheckBox widget = d.findViewById(R.id.checkBox_widget);
        // The box is marked pressed before the click, as a real tap would be, and the package then
        // counts as a widget package.
        widget.setPressed(true);
        widget.performClick();
        assertTrue(PackageUtils.isWidgetPackage(d, NOTES));
        // Marking bloatware starts the cloud-report service with the package name as an extra.
        d.findViewById(R.id.bloatwarepkg).performClick();
        Intent report = shadowOf(d).getNextStartedService();
        assertEquals(BloatwareToCloudIntentService.class.getName(), report.getComponent().getClassName());
        assertEquals(NOTES, report.getStringExtra("packagename"));
        d.findViewById(R.id.text_google_it).performClick();
        assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(d).getNextStartedActivity().getAction());
        d.findViewById(R.id.runapp).performClick();
        assertEquals(main, shadowOf(d).getNextStartedActivity().getComponent());
        // Clear data is checked through the shadow's list of cleared packages, which must hold
        // only NOTES.
        d.findViewById(R.id.button_clear_data).performClick();
        ShadowApplicationPackageManager pm = (ShadowApplicationPackageManager) shadowOf(d.getPackageManager());
        assertEquals(List.of(NOTES), pm.getClearedApplicationUserDataPackages());
        // Uninstall finishes the details screen.
        d.findViewById(R.id.uninstallapp).performClick();
        assertTrue(d.isFinishing());
        // The app's own package is given DELETE_PACKAGES before the pending uninstall is run,
        // after which NOTES reads as not installed.
        pm.getInternalMutablePackageInfo(d.getPackageName()).requestedPermissions = new String[] {"android.permission.DELETE_PACKAGES"};
        pm.doPendingUninstallCallbacks(); // the host finishes the uninstall
        assertFalse(PackageUtils.isPackageInstalled(NOTES, d));
    }

    @Test
    public void adminButtonOpensHardwareSettings() {
        AllAppsActivity a = open();
        a.findViewById(R.id.button_hw_settings).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HwSettingsActivity.class.getName(), next.getComponent().getClassName());
        Activity hw = Robolectric.buildActivity(HwSettingsActivity.class, next).setup().get();
        // DeviceStatus holds the policy values that the screen's boxes are compared against.
        DeviceStatus device = DeviceStatus.getInstance();
        CheckBox statusBar = hw.findViewById(R.id.checkboxEnableStatusbar);
        assertEquals(hw.getString(R.string.hw_show_statusbar), statusBar.getText().toString());
        // The status bar box starts checked, and one box starts disabled and is never clicked by
        // the loop below.
        assertTrue(statusBar.isChecked());
        assertFalse(hw.findViewById(R.id.checkboxEnableGearVR).isEnabled());
        ViewGroup boxes = (ViewGroup) statusBar.getParent();
        for (int round = 0; round < 2; round++) { // tick every box the screen shows, then untick it
            for (int i = 0; i < boxes.getChildCount(); i++) {
                View box = boxes.getChildAt(i);
                if (box instanceof CheckBox && box.isShown() && box.isEnabled()) box.performClick();
            }
            // After each round the status bar box matches the status bar setting, while the
            // volume-up box is the inverse of whether that key is allowed.
            assertEquals(statusBar.isChecked(), device.isStatusBarEnabled(hw));
            assertEquals(!((CheckBox) hw.findViewById(R.id.checkboxEnableDisableVolUp)).isChecked(),
                    device.isHardwareKeyAllowed(KeyEvent.KEYCODE_VOLUME_UP, hw));
            // A second screen built from the same intent must show every box in the same state,
            // compared child by child by position.
            ViewGroup again = (ViewGroup) ((View) Robolectric.buildActivity(HwSettingsActivity.class, next).setup().get()
                    .findViewById(R.id.checkboxEnableStatusbar)).getParent();
            for (int i = 0; i < boxes.getChildCount(); i++) {
                if (boxes.getChildAt(i) instanceof CheckBox) {
                    assertEquals(((CheckBox) boxes.getChildAt(i)).isChecked(), ((CheckBox) again.getChildAt(i)).isChecked());
                }
            }
        }
    }
}
