/*
 * Shows one package's state and offers buttons to run, toggle, clear, uninstall, search for or
 * report it. The state covers its listing, enabled and running flags, version, code, memory and
 * data sizes, path and widget membership. onCreate reads the package name, label and source path
 * from the launching intent's extras, then calls refreshViews, which reads everything from the
 * DeviceStatus singleton and the PackageManager. The clear and toggle handlers act through that
 * singleton and then call refreshViews again, so the screen shows the new state.
 */
package com.torrovia.packagedisablerpro;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.lists.AppPackages;
import com.torrovia.packagedisablerpro.lists.PackageDescriptions;
import com.torrovia.packagedisablerpro.service.BloatwareToCloudIntentService;
import com.torrovia.packagedisablerpro.startup.DeviceStatus;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

public class PackageDetailsActivity extends Activity {
    /**
     * These stay empty strings when the intent has no extras; they are set only in onCreate.
     */
    private String packageName = "";
    private String appName = "";
    private String sourceDir = "";
    private Context context;

    private DeviceStatus manager;

    /**
     * Held as a field so the listener created in onCreate and refreshViews work on one view.
     */
    CheckBox widgetCheckBox;

    /**
     * Rebuilds every field of the screen from live state. It needs manager and widgetCheckBox to
     * be set first, so onCreate calls it only after assigning both.
     */
    private void refreshViews() {
        //name
        TextView name = (TextView)findViewById(R.id.text_name);
        name.setText(appName);
        // A listed package gets a magenta name and the report_bloatware button text; otherwise the
        // name is black and the button shows the not_bloatware text.
        boolean isBloatware = AppPackages.isListed(packageName);
        if (isBloatware) {
            name.setTextColor(Color.MAGENTA);
            Button button = (Button) findViewById(R.id.bloatwarepkg);
            button.setText(R.string.package_details_report_bloatware);
        }
        else {
            name.setTextColor(Color.BLACK);
            Button button = (Button) findViewById(R.id.bloatwarepkg);
            button.setText(R.string.package_details_report_not_bloatware);
        }
        TextView packageNameView = (TextView)findViewById(R.id.text_packagename);
        packageNameView.setText(packageName);

        // Blue marks an enabled package and red a disabled one, the same colours the
        // enable/disable button uses further down.
        if (manager.isPackageEnabled(packageName)) {
            packageNameView.setTextColor(Color.BLUE);
        }
        else {
            packageNameView.setTextColor(Color.RED);
        }

        try {
            PackageManager pm = getPackageManager();
            // Flags 0 asks for basic info only, shown as versionName/versionCode, for example
            // "2.1/21". If the lookup throws, the version view keeps its layout text.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            TextView versionView = (TextView)findViewById(R.id.text_version_name);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            versionView.setText(versionName + "/" + versionCode);
        } catch (Exception e) {
        }

        TextView txtAppRunning = (TextView)findViewById(R.id.text_apprunning);
        // A disabled package is reported as not running even when the running check returns true.
        if ((manager.isPackageRunning(packageName)) && ((manager.isPackageEnabled(packageName)))) {
            txtAppRunning.setText(R.string.package_details_yes);
        }
        else {
            txtAppRunning.setText(R.string.package_details_no);
        }
        //apk code
        TextView txtApkCode = (TextView)findViewById(R.id.text_appcosesize);
        // Converts bytes to MB: 1048576 is 1024 × 1024, so 3145728 bytes shows "3.00 MB".
        // String.format uses the default locale, so the decimal separator may be a comma.
        double size = manager.getCodeSize(packageName) / 1048576.0;
        String sizeMB = String.format("%.2f", size);
        txtApkCode.setText(sizeMB + " MB");

        //path
        TextView txtPath = (TextView)findViewById(R.id.text_packagepath);
        txtPath.setText(sourceDir);
        //google it
        TextView txtGoogleIt = (TextView)findViewById(R.id.text_google_it);
        txtGoogleIt.setTextColor(Color.parseColor("#004d40"));
        txtGoogleIt.setText(R.string.package_details_google_it);
        //memory
        TextView txtMemory = (TextView)findViewById(R.id.text_ramusage);
        double ramSize = manager.getMemoryUsage(packageName) / 1048576.0;
        String ramSizeMB = String.format("%.2f", ramSize);
        txtMemory.setText(ramSizeMB + " MB");
        //data
        TextView txtData = (TextView)findViewById(R.id.text_datasize);
        double dataSize = manager.getDataSize(packageName) / 1048576.0;
        String dataSizeMB = String.format("%.2f", dataSize);
        txtData.setText(dataSizeMB + " MB");

        //widget
        if (PackageUtils.isWidgetPackage(this, packageName)) {
            widgetCheckBox.setChecked(true);
        }
        else  {
            widgetCheckBox.setChecked(false);
        }
        boolean isSafeToDisable = false;
        // Only the source path decides this. A path such as /data/app/... passes, and anything
        // containing "/system/" does not; the same flag gates the uninstall button below.
        if (!sourceDir.contains("/system/")) {
            isSafeToDisable = true;
        }

        TextView txtMoreDetails = (TextView)findViewById(R.id.textView_more_details);
        if (isSafeToDisable)
        {
            txtMoreDetails.setText("More info :- this package is safe to disable");
            txtMoreDetails.setTextColor(Color.parseColor("#1b5e20"));
        }
        else
        {
            // Packages on a "/system/" path show the text PackageDescriptions returns for the name
            // instead of the fixed message.
            txtMoreDetails.setText(PackageDescriptions.getDescription(packageName));
            txtMoreDetails.setTextColor(Color.parseColor("#ff9800"));
        }

        Button uninstallapp = (Button)findViewById(R.id.uninstallapp);
        if (isSafeToDisable) {
            uninstallapp.setEnabled(true);
        } else {
            uninstallapp.setEnabled(false);
        }

        Button runapp = (Button)findViewById(R.id.runapp);
        // The run button is enabled only when the package has a launcher activity; onClickRunApp
        // relies on this to build a non-empty component.
        if (getLaunchClassName().isEmpty() == false)  {
            runapp.setEnabled(true);
        }
        else {
            runapp.setEnabled(false);
        }

        Button enabledisablepkg = (Button)findViewById(R.id.enabledisablepkg);
        // The label names the action the button will perform: disable for an enabled package,
        // enable for a disabled one.
        if (manager.isPackageEnabled(packageName))
        {
            enabledisablepkg.setText(R.string.package_details_disable);
            enabledisablepkg.setTextColor(Color.BLUE);
        }
        else {
            enabledisablepkg.setText(R.string.package_details_enable);
            enabledisablepkg.setTextColor(Color.RED);
        }
    }

    /**
     * Returns the class of the package's launcher activity, or "" when there is no launch intent
     * or the intent has no component.
     */
    private String getLaunchClassName() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null && intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return "";
    }

    /**
     * Clears through the manager, then redraws so the data size reflects the result.
     */
    public void onClickClearData(View view) {
        manager.clearPackageData(packageName);
        refreshViews();
    }

    /**
     * Flips the package's state: an enabled package is disabled, otherwise it is enabled. Success
     * toasts the message with the package name appended; failure in either direction shows the
     * uninstall_error text.
     */
    public void onClickDisablePackage(View view) {
        if (manager.isPackageEnabled(packageName) == true) {
            if (manager.disablePackage(packageName) == true) {
                Toast.makeText(context, getString(R.string.R_string_package_details_package_disabled) + packageName, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, R.string.package_details_uninstall_error, Toast.LENGTH_LONG).show();
            }
        }
        else{
            if (manager.enablePackage(packageName) == true) {
                Toast.makeText(context, getString(R.string.R_string_package_details_package_enabled) + packageName, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, R.string.package_details_uninstall_error, Toast.LENGTH_LONG).show();
            }
        }
        refreshViews();
    }

    /**
     * Starts a web search for a query such as "What is Clock com.example.clock Android". Any
     * exception, such as no activity handling the intent, is swallowed.
     */
    public void onClickGoogleIt(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, "What is " + appName + " " + packageName + " Android");
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the inspected package name to BloatwareToCloudIntentService together with this app's
     * own versionName, read via getPackageName rather than from the inspected package. The thanks
     * toast appears at once without waiting for the service.
     */
    public void onClickReportBloatware(View view) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
        }

        String versionName = packageInfo.versionName;
        Intent intent = new Intent(context, BloatwareToCloudIntentService.class);
        intent.putExtra("packagename", packageName);
        intent.putExtra("code", versionName);
        startService(intent);
        Toast.makeText(context, R.string.package_details_thanks_for_reporting, Toast.LENGTH_LONG).show();
    }

    /**
     * Launches the activity found by getLaunchClassName in a new task, since
     * FLAG_ACTIVITY_NEW_TASK is set.
     */
    public void onClickRunApp(View view) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(new ComponentName(packageName, getLaunchClassName()));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * The false argument is passed unchanged to the manager. On success the screen closes because
     * the package it describes is gone; on failure it stays open and shows a toast.
     */
    public void onClickUninstall(View view) {
        if (manager.uninstallPackage(packageName, false)) {
            finish();
        }
        else {
            Toast.makeText(context, R.string.package_details_uninstall_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_package_details);

        // Kept so the handlers and the widget listener can use the activity as a Context.
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageName = extras.getString("packagename");
            appName = extras.getString("name");
            sourceDir = extras.getString("sourcedir");
        }

        widgetCheckBox = (CheckBox) findViewById(R.id.checkBox_widget);
        widgetCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // isPressed tells a user tap apart from setChecked in refreshViews, which also
                // fires this listener. Without the check, every redraw would rewrite the stored
                // widget list.
                if (widgetCheckBox.isPressed()) {
                    if (checked) {
                        PackageUtils.addWidgetPackage(context, packageName);
                    } else {
                        PackageUtils.removeWidgetPackage(context, packageName);
                    }
                }
            }
        });

        // Must come before refreshViews, which calls manager right away.
        manager = DeviceStatus.getInstance();
        refreshViews();
    }

    /**
     * Returns true without inflating a menu, so no items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; other ids go to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
