/*
 * Hosts the main screen of a package manager app. The drawer, the bottom bar and the options menu
 * all pass a numeric position to showFragment, which either places a package-list fragment in
 * container_body or starts another screen. Package data lives in a Realm database that
 * PackageLoadTask rebuilds from PackageManager on first start, on refresh and on back press.
 * Completion is announced by local broadcasts, which the receiver field turns into a fragment
 * switch. The bulk disable and enable actions run on plain threads, keep their tally in
 * packageCount, and post the result dialog back through handler.
 */
package com.torrovia.packagedisablerpro.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.activity.fragments.DisabledListFragment;
import com.torrovia.packagedisablerpro.activity.fragments.FavouritePackageListFragment;
import com.torrovia.packagedisablerpro.activity.fragments.GeneralPackagesFragment;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.lists.AppPackages;
import com.torrovia.packagedisablerpro.lists.KnoxPackages;
import com.torrovia.packagedisablerpro.model.PackageModel;
import com.torrovia.packagedisablerpro.detailview.HwSettingsActivity;
import com.torrovia.packagedisablerpro.detailview.SystemInfoDialogActivity;
import com.torrovia.packagedisablerpro.fileexplorer.FileexplorerActivity;
import com.torrovia.packagedisablerpro.policy.DevicePolicy;
import com.torrovia.packagedisablerpro.settings.SettingsActivity;
import com.torrovia.packagedisablerpro.utils.DeviceOwnerUtils;
import com.torrovia.packagedisablerpro.utils.DialogUtils;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.NavItemListener {
    private static String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate and read by the worker threads and by PackageLoadTask, so no load or bulk
     * action may start before onCreate has run.
     */
    private PackageManager packageManager;
    /**
     * Shared switch for PackageLoadTask: callers assign a new dialog before starting a load to get
     * a spinner, or null to load silently; onPreExecute shows it and onLoadComplete dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned to this activity in onCreate; the toast in showFragment, the receiver and the menu
     * handlers use it, so they only work after onCreate.
     */
    private Context context;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and runnables posted from worker threads run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Written by the worker thread of disableBloatware or enableAllPackages and then read inside
     * the runnable that thread posts, so the dialog shows the total from the run that just
     * finished.
     */
    private int packageCount = 0;

    //Builds a package list fragment for the given command
    private Fragment createPackageFragment(String command, String param1) {
        // param1 is an empty string for every navigation entry; only the receiver passes a real
        // value, the certificate string for the certificate-match list.
        return GeneralPackagesFragment.newInstance(command, param1);
    }

    private void showConfirmDialog(String title, String message, Context context) {
        // The positive button starts disableBloatware with the same context, and the negative
        // listener is empty, so declining only closes the dialog.
        DialogUtils.showConfirmDialog(context, title, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg) {
                        disableBloatware(context);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg) {

                    }
                }
                );
    }

    private boolean shouldHideSystemPackages(Context context) {
        // Reads the boolean stored under the key from R.string.key_hide_system_packages; when it
        // was never set the default false keeps system packages in the list.
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean(getString(R.string.key_hide_system_packages), false);
    }

    /*
     * Navigation fragment selector
     *
     * @param position - position of navigation
    */
    private void showFragment(int position) {
        // Keeps the app name unless a case below picks a fragment; the title is only applied when
        // a fragment was chosen.
        String title = getString(R.string.app_name);
        FragmentTransaction fragmentTransaction = null;
        Fragment fragment =  null;
        // Positions 0 to 11 are drawer entries and 100 to 110 come from the bottom bar, the
        // options menu and the receiver. Cases that start an activity, open a page or show a toast
        // leave fragment null, so the current list and title stay. For example, position 6 opens a
        // browser and the container keeps showing whatever list was there.
        switch (position) {
            case 0:
                fragment = createPackageFragment("command_list_all_packages","");
                title = getString(R.string.title_all_packages);
                break;
            case 1:
                fragment = createPackageFragment("command_list_installed","");
                title = getString(R.string.title_all_installed);
                break;
            case 2:
                fragment = createPackageFragment("command_list_system","");
                title = getString(R.string.title_system);
                break;
            case 3:
                fragment = createPackageFragment("command_list_bloatware","");
                title = getString(R.string.title_bloatwares);
                break;
            case 4:
                fragment = createPackageFragment("command_list_outside_play","");
                title = getString(R.string.title_outside_play);
                break;
            case 5:
                // Only the device type string "device_samsung" opens the hardware settings screen;
                // any other type gets a toast.
                if (DevicePolicy.getDeviceType().contentEquals("device_samsung")) {
                    startActivity(new Intent(getApplicationContext(), HwSettingsActivity.class));
                } else {
                    Toast.makeText(context, "Not Supported", Toast.LENGTH_LONG).show();
                }
                break;
            case 6:
                // Positions 6, 7 and 8 hand a web address to whichever app handles ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/blog/")));
                break;
            case 7:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/faq/")));
                break;
            case 8:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/owner-app/")));
                break;
            case 9:
                shareApp();
                break;
            case 10:
                startActivity(new Intent(getApplicationContext(), SystemInfoDialogActivity.class));
                break;
            case 11:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                break;
            //From Tabs
            case 100:
                fragment = createPackageFragment("command_list_all_packages","");
                title = getString(R.string.title_all_packages);
                break;
            case 101:
                fragment = new DisabledListFragment();
                title = getString(R.string.title_disabled_package);
                break;

            case 102:
                fragment = new FavouritePackageListFragment();
                title = getString(R.string.title_favorites);
                break;

            case 103:
                fragment =  createPackageFragment("command_list_startup_all","");
                title = getString(R.string.menu_show_startonboot_all);
                break;

            case 104:
                fragment =  createPackageFragment("command_list_startup_installed","");
                title = getString(R.string.menu_show_startonboot_installed);
                break;

            case 105:
                fragment =  createPackageFragment("command_list_dangerous_app","");
                title = getString(R.string.menu_show_showdangerous);
                break;

            case 106:
                fragment =  createPackageFragment("command_list_suspicious_apps","");
                title = getString(R.string.menu_show_showsuspicious);
                break;

            case 107:
                fragment =  createPackageFragment("command_list_large_heap","");
                title = getString(R.string.menu_show_largheap);
                break;

            case 108:
                fragment =  createPackageFragment("command_list_native_libs","");
                title = getString(R.string.menu_show_nativelibs);
                break;

            case 109:
                //Show all match certificates
                fragment =  createPackageFragment("command_list_match_all_certificate","");
                title = getString(R.string.title_all_match_certificate);
                break;
            case 110:
                fragment = new FavouritePackageListFragment();
                title = getString(R.string.title_favorites);
                break;
            default:
                break;
        }

        // update the main content with the selected fragment
        if (fragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            // commitAllowingStateLoss lets the switch happen even after the activity state was
            // saved, where commit would throw an IllegalStateException; the cost is that such a
            // switch may be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
            // set the toolbar title
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    /**
     * Disabling needs the device-owner role: without it the user only sees a dialog with the adb
     * command that grants the role, and no package is touched.
     */
    private void disableBloatware(Context context) {
        if (!DeviceOwnerUtils.isDeviceOwnerApp(context)) {
            DialogUtils.showOwnerAppDialog(context,
                    "App is not DeviceOwner",
                    "How to make app DeviceOwner\n" +
                            "Connect your device to PC\n" +
                            "Run the following command from commandline\n" +
                            "adb shell dpm set-device-owner com.torrovia.packagedisablerpro/.receivers.AdminReceiver",
                    "http://www.vendor.example/owner-app/",
                    "DONT_SHOW_SAMSUNG_ACTIVATION"
            );
        } else {
            // Sets the disable_tost preference before the batch, as enableAllPackages and the
            // bloatware menu item also do.
            AppController.saveBooleanPreference(context, "disable_tost",true);
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getString(R.string.all_app_progress_wait));
            dialog.setIndeterminate(true);
            // The dialog cannot be dismissed by the user; only the worker thread below closes it
            // once every package has been processed.
            dialog.setCancelable(false);
            dialog.show();
            // Runs on a plain thread because a Realm query and one policy call per package would
            // block the UI thread for the whole batch.
            new Thread() {
                public void run() {
                    // Realm is initialised with this context before getDefaultInstance is called
                    // on this thread.
                    Realm.init(context);
                    Realm realm = Realm.getDefaultInstance();
                    // Every stored row whose appCategory equals 100 is selected, and each one gets
                    // a disablePackage call.
                    RealmResults<PackageModel> bloatModels  = realm.where(PackageModel.class).equalTo("appCategory",100).findAll();
                    // load() makes the query finish synchronously, so size() and the loop see the
                    // complete result.
                    bloatModels.load();
                    // The total is the number of matched rows, whatever each disablePackage call
                    // does; with 12 matching rows the dialog reports 12.
                    packageCount = bloatModels.size();
                    for (PackageModel model : bloatModels) {
                        DevicePolicy.getInstance().disablePackage(model.getPackageName(), context);
                    }
                    // The Realm instance is closed on the thread that opened it, because Realm
                    // instances are confined to their thread.
                    realm.close();
                    dialog.dismiss();
                    // The result dialog and the broadcast must run on the UI thread, so they are
                    // posted through handler instead of being run here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showMessageDialog(context,
                                    "Bloatware",
                                    getString(R.string.all_app_total_apckages_disabled) + packageCount);

                            // This activity's receiver handles refresh_database by starting
                            // PackageLoadTask with a spinner, so the lists are rebuilt with the
                            // new package states.
                            Intent statusIntent = new Intent("refresh_database");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
                        }
                    });
                }
            }.start();
        }
    }

    private void saveStartCount(int count) {
        // commit() writes the preference synchronously before returning.
        SharedPreferences.Editor prefsEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEdit.putInt("app_start_count", count);
        prefsEdit.commit();
    }

    /**
     * Enables every disabled package and reports how many it changed, using the same spinner,
     * thread and posted result dialog as disableBloatware.
     */
    private void enableAllPackages(final Context context) {
        AppController.saveBooleanPreference(context, "disable_tost",true);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.all_app_progress_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        new Thread() {
            public void run() {
                Realm.init(context);
                Realm realm = Realm.getDefaultInstance();
                // With the device type "device_owner_app", the source is every app PackageManager
                // reports, including uninstalled ones that kept their data. Otherwise only
                // packages stored in the database are checked, which leaves out any package that
                // loadPackages skipped.
                if (DevicePolicy.getDeviceType().contentEquals("device_owner_app")) {
                    packageCount = 0;
                    List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_UNINSTALLED_PACKAGES);
                    for (ApplicationInfo packageInfo : packages) {
                        try {
                            // Reads the app info again, so that entries lacking FLAG_INSTALLED for
                            // this user are skipped.
                            ApplicationInfo currentPack = packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                            if (((currentPack.flags & ApplicationInfo.FLAG_INSTALLED) != 0)) {
                                // Only packages that are currently disabled are enabled and
                                // counted; with 200 installed apps of which 3 are disabled,
                                // packageCount ends at 3.
                                if (!DevicePolicy.getInstance().isPackageEnabled(packageInfo.packageName, context)) {
                                    DevicePolicy.getInstance().enablePackage(packageInfo.packageName, context);
                                    packageCount++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    RealmResults<PackageModel> packageList = realm.where(PackageModel.class).findAll();
                    packageList.load();
                    // Reset before counting so that a total from an earlier run does not carry
                    // over.
                    packageCount = 0;
                    for (PackageModel model : packageList) {
                        if (!DevicePolicy.getInstance().isPackageEnabled(model.getPackageName(), context)) {
                            DevicePolicy.getInstance().enablePackage(model.getPackageName(), context);
                            packageCount++;
                        }
                    }
                }
                realm.close();
                dialog.dismiss();
                // Posted to the main looper for the same reason as in disableBloatware: the dialog
                // and the broadcast must run on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showMessageDialog(context,
                                getString(R.string.all_app_packages),
                                getString(R.string.all_app_total_packages_enabled) + packageCount);

                        Intent statusIntent = new Intent("refresh_database");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
                    }
                });
            }
        }.start();
    }

    /*
     * Uninstalls this app: through the system uninstaller, or through the
     * device policy when the app is device owner
    */
    private void uninstallSelf() {
        // Without the device-owner role, removal goes through the system uninstall screen and this
        // activity finishes right after launching it.
        if (!DeviceOwnerUtils.isDeviceOwner()) {
            Uri packageURI = Uri.parse("package:" + getApplicationContext().getPackageName());
            // If starting ACTION_DELETE throws, the same package URI is retried with
            // ACTION_UNINSTALL_PACKAGE.
            try {
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(uninstallIntent);
            } catch (Exception e) {
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                startActivity(uninstallIntent);
            }
            finish();
        } else {
            // A return value of 1 counts as success; any other value leaves the app installed and
            // shows the explanation dialog.
            int ret = DevicePolicy.getInstance().uninstallPackage(context.getPackageName(), false, context);
            if (ret != 1) {
                DialogUtils.showMessageDialog(context,
                        "Cannot uninstall",
                        "DeviceOwner App can only uninstall by factory reset (Google policy restriction)");
            }
        }
    }

    private void shareApp() {
        // Builds a plain-text share intent and lets the user choose the target app through the
        // system chooser.
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT,"An excellent app to get Apps/Packages info");
        i.putExtra(android.content.Intent.EXTRA_TEXT, "Get full info about your apps \n " + "https://play.google.com/store/apps/details?id=com.osp.pmanagerinfo"+ " It clearly shows Permissions, Activities, Services, hidden libs etc ... \n" );
        startActivity(Intent.createChooser(i, "Share this app"));
    }

    //Read start Count
    private int getStartCount() {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns 0 when no count was ever stored.
        int count = myPrefs.getInt("app_start_count", 0);
        return count;
    }

    private void sendStatusBroadcast() {
        // Sent as a global broadcast rather than through LocalBroadcastManager.
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that were never launched get it.
        Intent statusIntent = new Intent();
        statusIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        statusIntent.setAction("com.pdp.split.status");
        statusIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(statusIntent);
    }

    @Override
    public void onNavItemSelected(View v, int position) {
        showFragment(position);
    }

    /**
     * Registered in onCreate through LocalBroadcastManager for exactly three actions, so
     * getAction() is always one of those three here.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contentEquals("show_certificate_match")) {
                String certificate = intent.getStringExtra("package_certificate");
                // The certificate from the extra becomes param1, so the list shows only packages
                // that match it.
                Fragment fragment = createPackageFragment("command_list_match_all_certificate",certificate);
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction =getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_body, fragment);
                    fragmentTransaction.commit();
                    // set the toolbar title
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(getString(R.string.title_all_match_certificate));
                    }
                }
            }
            // A finished rebuild switches to the all-packages list (position 100), so the list is
            // created again from the fresh data.
            if (intent.getAction().contentEquals("update_database_complete")) {
                //Finished updating the database
                showFragment(100);
            }
            if (intent.getAction().contentEquals("refresh_database")) {
                //User clicked to refresh database
                progressDialog = new ProgressDialog(MainActivity.this);
                new PackageLoadTask(MainActivity.this.context).execute();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Clearing progressDialog makes the reload silent, and any exception from starting the
        // task is swallowed, so the default back handling always runs afterwards.
        try {
            progressDialog = null;
            new PackageLoadTask(context).execute();

        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    public void onClickLogin(View view) {
        // Only shows a toast.
        Toast.makeText(this, "Login Clicked", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Get package manager
        packageManager = getPackageManager();
        //Set context
        context = this;

        // When the stored count is 0 or below, which includes a first launch, the status broadcast
        // is sent and nothing is saved. Otherwise the count is raised by one and stored, so a
        // stored 3 becomes 4.
        int startCount = getStartCount();
        if (startCount <= 0) {
            sendStatusBroadcast();
        } else {
            startCount++;
            saveStartCount(startCount);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        //Setup drawer
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Wires the drawer to the toolbar and routes its item taps through onNavItemSelected into
        // showFragment.
        drawerFragment.setupDrawer(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setNavItemListener(this);

        //Init database
        try {
            // The flag is set only in onLoadComplete, so the database is built with a spinner on
            // each launch until one load has finished.
            boolean database_init = AppController.getBooleanPreference(context, "database_initialised_v1");
            if (!database_init) {
                progressDialog = new ProgressDialog(this);
                new PackageLoadTask(context).execute();
            }
        } catch(Exception e) {
        }

        // The all-packages list is shown at once; when a first load is running, its
        // update_database_complete broadcast later replaces it through showFragment(100).
        showFragment(0);

        BottomNavigationView bottomNavigationView;
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Each tab maps to a fixed position; returning false for any other id
                        // leaves that item unselected.
                        switch (item.getItemId()) {
                            case R.id.action_allpackages:
                                showFragment(100);
                                break;
                            case R.id.action_disabled:
                                showFragment(101);
                                break;
                            case R.id.action_favorites:
                                showFragment(102);
                                break;
                            default:
                                return false;
                        }

                        return true;
                    }
                });
        // register receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_database_complete");
        intentFilter.addAction("show_certificate_match");
        intentFilter.addAction("refresh_database");
        // LocalBroadcastManager only delivers broadcasts sent through it inside this process, so
        // the global broadcasts from sendStatusBroadcast and onLoadComplete do not reach this
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_dropdown, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate, so a destroyed activity stops getting the
        // local broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each handled id ends by returning true; any other id goes to the superclass.
        if (id == R.id.enableall) {
            AppController.saveBooleanPreference(this, "disable_tost", true);
            enableAllPackages(this);
        } else if (id == R.id.showsuspicious) {
            showFragment(106);
        } else if (id == R.id.menu_show_showdangerous) {
            showFragment(105);
        } else if (id == R.id.menu_show_largheap) {
            showFragment(107);
        } else if (id == R.id.menu_show_startonboot) {
            showFragment(103);
        } else if (id == R.id.menu_show_startonboot_installed) {
            showFragment(104);
        } else if (id == R.id.menu_show_apps_native_libs) {
            showFragment(108);
        } else if (id == R.id.export) {
            // Export and import need the device-owner role; without it the same instructions
            // dialog as in disableBloatware is shown.
            if (!DeviceOwnerUtils.isDeviceOwnerApp(context)) {
                DialogUtils.showOwnerAppDialog(context,
                        "App is not DeviceOwner",
                        "How to make app DeviceOwner\n" +
                                "Connect your device to PC\n" +
                                "Run the following command from commandline\n" +
                                "adb shell dpm set-device-owner com.torrovia.packagedisablerpro/.receivers.AdminReceiver",
                        "http://www.vendor.example/owner-app/",
                        "DONT_SHOW_SAMSUNG_ACTIVATION"
                );
            } else {
                Intent intent = new Intent(this, FileexplorerActivity.class);
                // The "importexport" extra tells FileexplorerActivity which direction to run,
                // either "export" or "import".
                intent.putExtra("importexport","export");
                startActivity(intent);
            }

        } else if (id == R.id.importxml) {
            try {
                if (!DeviceOwnerUtils.isDeviceOwnerApp(context)) {
                    DialogUtils.showOwnerAppDialog(context,
                            "App is not DeviceOwner",
                            "How to make app DeviceOwner\n" +
                                    "Connect your device to PC\n" +
                                    "Run the following command from commandline\n" +
                                    "adb shell dpm set-device-owner com.torrovia.packagedisablerpro/.receivers.AdminReceiver",
                            "http://www.vendor.example/owner-app/",
                            "DONT_SHOW_SAMSUNG_ACTIVATION"
                    );
                } else {
                    Intent intent = new Intent(this, FileexplorerActivity.class);
                    intent.putExtra("importexport","import");
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        } else if (id == R.id.allpackages_refresh) {
            //Refresh
            try {
                // A refresh from the menu shows the spinner, unlike the silent reload started from
                // onBackPressed.
                progressDialog = new ProgressDialog(MainActivity.this);
                new PackageLoadTask(context).execute();
            } catch (Exception e) {
            }
        } else if (id == R.id.uninstall) {
            uninstallSelf();
        } else if (id == R.id.bloatware) {
            // Nothing is disabled here; the confirmation dialog calls disableBloatware only when
            // the user accepts.
            AppController.saveBooleanPreference(context, "disable_tost",true);
            showConfirmDialog(getString(R.string.menu_disableall_bloat),getString(R.string.menu_bloat_disable_conformation),this);
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is not saved
    }

    //Loads installed packages into the database in the background
    private class PackageLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * As an inner class, the task reads the activity's packageManager and progressDialog and
         * calls shouldHideSystemPackages and sendBroadcast on it.
         */
        Context context;
        public PackageLoadTask(Context context) {
            this.context = context;
        }

        /**
         * Rebuilds the package list. Packages in KnoxPackages are never stored. Packages with
         * install source 1 are dropped when the hide-system preference is on. Bloatware gets state
         * 100 and every other package gets 0.
         */
        protected Void loadPackages(Void... obj) {
            try {
                Realm realm = Realm.getDefaultInstance();
                //Delete all from database
                RealmResults<PackageModel> packageList = realm.where(PackageModel.class).findAll();
                realm.beginTransaction();
                packageList.deleteAllFromRealm();
                realm.commitTransaction();
                //Insert list again
                List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                RealmList<PackageModel> storePackages = new RealmList<>();
                for (ApplicationInfo packageInfo : packages) {
                    if (packageInfo != null) {
                        try {
                            if (!KnoxPackages.isListed(packageInfo.packageName)) {
                                PackageModel packageModel = new PackageModel();
                                packageModel.setPackageName(packageInfo.packageName);
                                // The install source is computed first because the filter just
                                // below depends on it.
                                int install_source = PackageUtils.getInstallSource(packageManager,packageInfo.packageName);

                                //The user may exclude system apps from the list
                                if (install_source == 1) {
                                    // The preference is read again for each package with an
                                    // install source of 1.
                                    if (shouldHideSystemPackages(context)) {
                                        continue;
                                    }
                                }

                                packageModel.setLabel(packageManager.getApplicationInfo(packageInfo.packageName, 0).loadLabel(packageManager).toString());
                                // The icon is stored as PNG bytes, because the model holds the
                                // image as a byte array.
                                packageModel.setIcon(drawableToBytes(packageManager.getApplicationIcon(packageInfo.packageName)));
                                packageModel.setLastUpdated(PackageUtils.getInstallDate(context,packageInfo.packageName));
                                packageModel.setInstallSource(install_source);
                                packageModel.setVersionName(PackageUtils.getVersionName(packageManager,packageInfo.packageName));
                                packageModel.setVersionCode(PackageUtils.getVersionCode(packageManager,packageInfo.packageName));
                                if (AppPackages.isListed(packageInfo.packageName)) {
                                    packageModel.setState(100);
                                } else {
                                    packageModel.setState(0);
                                }
                                storePackages.add(packageModel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // All collected rows are copied in one transaction, so the new list appears in a
                // single commit.
                realm.beginTransaction();
                realm.copyToRealm(storePackages);
                realm.commitTransaction();
                realm.close();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread after every load, including one whose loadPackages caught an
         * exception. It marks the database as initialised and broadcasts update_database_complete,
         * which the receiver turns into showFragment(100).
         */
        protected void onLoadComplete(Void result) {
            AppController.saveBooleanPreference(context, "database_initialised_v1", true);
            Intent statusIntent = new Intent("update_database_complete");
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
            try {
                // Only a load that is showing a spinner dismisses it and sends the global notify
                // broadcast; silent loads from onBackPressed send neither.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Intent i = new Intent();
                        i.setAction("com.torrovia.packagedisablerpro.notify");
                        sendBroadcast(i);
                    }
                }
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

        /**
         * A BitmapDrawable is compressed directly. Any other drawable fails the cast and is drawn
         * onto a new ARGB_8888 bitmap at its intrinsic size, which also happens when getBitmap()
         * returns null. PNG is lossless, so the quality value 100 has no effect. A drawable with
         * no intrinsic size reports -1, which makes createBitmap throw; loadPackages then skips
         * that package.
         */
        byte[] drawableToBytes(Drawable drawable) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap bitmap = null;
            try {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            } catch (Exception exp) {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
            return bos.toByteArray();
        }

        protected void updateProgress(Void... obj) {
            // Only forwards to the superclass implementation, which does nothing.
            super.onProgressUpdate(obj);
        }

        @Override
        protected Void doInBackground(Void... obj) {
            // Runs on the AsyncTask worker thread, so loadPackages must not touch views.
            return loadPackages(obj);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadComplete(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work starts. It shows the dialog only
            // when the caller assigned one, and any exception from showing it is swallowed so the
            // load still runs.
            try {
                if (progressDialog != null) {
                    progressDialog.setMessage("Please wait");
                    progressDialog.show();
                }
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... obj) {
            updateProgress(obj);
        }
    }
}
