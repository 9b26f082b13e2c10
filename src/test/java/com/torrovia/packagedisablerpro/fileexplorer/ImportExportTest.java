/*
 * Robolectric tests for exporting and importing the disabled-package list as an XML file through
 * the file explorer screen, whose importexport extra picks the mode. run types a path, presses the
 * screen's button and waits for the result screen's intent; result then opens that screen and
 * checks its message. Packages are disabled either through DevicePolicy as device owner or through
 * PackageManager enabled settings. An import is judged by DevicePolicyManager's hidden state.
 * setUp installs three packages that the tests disable, export and import.
 */
package com.torrovia.packagedisablerpro.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torrovia.packagedisablerpro.Host;
import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.activity.MainActivity;
import com.torrovia.packagedisablerpro.policy.DevicePolicy;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * These three packages are installed for every test, with each package name also used as its
     * label.
     */
    private static final String[] PACKAGES = {"com.example.a", "com.example.b", "com.example.c"};
    private Application app;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(app, AdminReceiver.class);
        for (String p : PACKAGES) {
            Host.install(p, p, false);
        }
    }

    private FileexplorerActivity screen(Intent intent) {
        return Robolectric.buildActivity(FileexplorerActivity.class, intent).setup().get();
    }

    private Intent mode(String mode) {
        return new Intent(app, FileexplorerActivity.class).putExtra("importexport", mode);
    }

    /** Types the path, presses the screen's button and returns the result screen's intent (null if none). */
    private Intent run(FileexplorerActivity screen, File file) {
        ((EditText) screen.findViewById(R.id.editText)).setText(file.getPath());
        // The screen finishes as soon as its button is pressed; the file work and the result
        // screen follow afterwards.
        screen.findViewById(R.id.button_export_import).performClick();
        assertTrue(screen.isFinishing());
        // One second of main looper time is given for an import to run; an import that found
        // nothing to do starts no screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only an export is waited on further, until its result screen has been started; the
        // screen's intent must carry the importexport extra, or this line throws.
        if (screen.getIntent().getStringExtra("importexport").equals("export")) {
            Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        }
        // A null return means no result screen was started, which is how a failed import shows.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the result screen and returns its dialog's message. */
    private AlertDialog result(Intent intent, String message) {
        Robolectric.buildActivity(ExportResultDialogActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read from the TextView_error_msg view, whatever the outcome.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.TextView_error_msg)).getText().toString());
        return dialog;
    }

    @Test
    public void exportThenImportRoundTripsTheDisabledListOfTheOwnerApp() throws Exception {
        shadowOf(dpm).setDeviceOwner(admin);
        for (String p : PACKAGES) {
            // As device owner, DevicePolicy hides each package, and that hidden list is what gets
            // exported.
            DevicePolicy.getInstance().disablePackage(p, app);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Host.waitForDatabase();
        File file = new File(app.getFilesDir(), "list.xml");

        // The export and import screens are reached through the main screen's menu, and the
        // intents it starts are built into real screens.
        shadowOf(main).clickMenuItem(R.id.export);
        Intent shown = run(screen(shadowOf(main).getNextStartedActivity()), file);
        // Three packages give the message 3 Packages exported to the file's path.
        result(shown, "3 Packages exported to " + file.getPath());
        assertTrue(read(file).contains("<string>com.example.b</string>"));

        for (String p : PACKAGES) {
            // Each package is enabled again so that the import has something to restore.
            DevicePolicy.getInstance().enablePackage(p, app);
            assertFalse(dpm.isApplicationHidden(admin, p));
        }
        shadowOf(main).clickMenuItem(R.id.importxml);
        shown = run(screen(shadowOf(main).getNextStartedActivity()), file);
        for (String p : PACKAGES) {
            // The import is expected to hide each listed package again.
            assertTrue(dpm.isApplicationHidden(admin, p));
        }
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("refresh_database");
        filter.addAction("update_database_complete");
        // The receiver is registered before OK is pressed, so both local broadcasts are heard.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        result(shown, "3 Packages imported from " + file.getPath()).findViewById(R.id.button_OK).performClick();
        // OK after an import has the main screen rebuild its package database
        Host.idleUntil(() -> heard.contains("update_database_complete"));
        // refresh_database must arrive first, ahead of update_database_complete.
        assertEquals("refresh_database", heard.get(0));
        // The main screen is taken through pause, stop and destroy to end its lifecycle.
        controller.pause().stop().destroy();
    }

    @Test
    public void exportListsTheDisabledInstalledPackagesRemembersThePathAndSharesTheFile() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Without a device owner, the packages disabled through PackageManager are the ones
        // exported; com.example.b stays enabled and is left out.
        pm.setApplicationEnabledSetting("com.example.a", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        pm.setApplicationEnabledSetting("com.example.c", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        File file = new File(app.getFilesDir(), "exported.xml");

        AlertDialog dialog = result(run(screen(mode("export")), file), "2 Packages exported to " + file.getPath());
        // The file holds a disabledPackages ArrayList indented three spaces per level, with no
        // trailing newline.
        assertEquals("<importExportSetting>\n   <disabledPackages class=\"java.util.ArrayList\">\n"
                + "      <string>com.example.a</string>\n      <string>com.example.c</string>\n"
                + "   </disabledPackages>\n</importExportSetting>", read(file));

        // The email button shares the exported file as an ACTION_SEND stream, wrapped as
        // EXTRA_INTENT in the started intent.
        dialog.findViewById(R.id.button_email).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A later screen in import mode fills in the last path used and labels its button for
        // import.
        FileexplorerActivity again = screen(mode("import"));
        assertEquals(file.getPath(), ((EditText) again.findViewById(R.id.editText)).getText().toString());
        assertEquals(app.getString(R.string.file_import), ((TextView) again.findViewById(R.id.button_export_import)).getText());
    }

    @Test
    public void browsingPicksAFileIntoThePathField() throws Exception {
        // The file is placed under a backup folder of external storage, which the browse dialog
        // lists.
        File folder = new File(Environment.getExternalStorageDirectory(), "backup");
        folder.mkdirs();
        File file = new File(folder, "list.xml");
        Files.write(file.toPath(), "<x/>".getBytes(StandardCharsets.UTF_8));
        FileexplorerActivity screen = screen(mode("import"));

        screen.findViewById(R.id.buttonFileSelect).performClick();
        // Folders appear with a trailing slash: choosing backup/ lists its files, and choosing
        // list.xml fills in its absolute path.
        clickItem("backup/");
        clickItem("list.xml");
        assertEquals(file.getAbsolutePath(), ((EditText) screen.findViewById(R.id.editText)).getText().toString());
    }

    private static void clickItem(String name) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item is found by its text in the latest dialog; a name not in the list gives index
        // -1.
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(name));
    }

    @Test
    public void importOfAMissingOrMalformedFileDisablesNothingAndShowsNothing() throws Exception {
        shadowOf(dpm).setDeviceOwner(admin);
        // A missing file starts no result screen.
        assertNull(run(screen(mode("import")), new File(app.getFilesDir(), "missing.xml")));

        File bad = new File(app.getFilesDir(), "bad.xml");
        // The XML stops before its closing tags, so the import fails and nothing is hidden.
        Files.write(bad.toPath(), "<importExportSetting><disabledPackages><string>com.example.a</string>"
                .getBytes(StandardCharsets.UTF_8));
        assertNull(run(screen(mode("import")), bad));
        assertFalse(dpm.isApplicationHidden(admin, "com.example.a"));
    }

    @Test
    public void anEmptyListExportsAndImportsAsZeroPackages() throws Exception {
        shadowOf(dpm).setDeviceOwner(admin);
        File file = new File(app.getFilesDir(), "empty.xml");
        // With nothing disabled, the list is written as one empty element and the count is 0.
        result(run(screen(mode("export")), file), "0 Packages exported to " + file.getPath());
        assertEquals("<importExportSetting>\n   <disabledPackages class=\"java.util.ArrayList\"/>\n"
                + "</importExportSetting>", read(file));
        // Reading that file back imports 0 packages.
        result(run(screen(mode("import")), file), "0 Packages imported from " + file.getPath());
    }

    private static String read(File file) throws Exception {
        // The whole file is read and decoded as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
