package com.torrovia.packagedisablerpro.activity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.a.i;
import android.support.v4.j.g;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.adapter.CardAdapter;
import com.torrovia.packagedisablerpro.permissions.PermissionChecker;
import com.torrovia.packagedisablerpro.permissions.PermissionUtils;
import com.torrovia.packagedisablerpro.model.PackageModel;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import io.realm.ac;
import io.realm.af;
import io.realm.r;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GeneralPackagesFragment extends i
        implements SearchView.c {

    private CardAdapter adapter;
    private String commandType;
    private String commandValue;
    private ac<PackageModel> packages;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * The keys "command_type" and "command_value" must stay the same as those read in
     * restoreState.
     */
    public static GeneralPackagesFragment newInstance(String typ, String value) {
        Bundle args = new Bundle();
        args.putString("command_type", typ);
        args.putString("command_value", value);
        GeneralPackagesFragment frg = new GeneralPackagesFragment();
        frg.g(args);
        return frg;
    }

    /**
     * Case-insensitive match on package name or label; the continue keeps a model from being added
     * twice when both match. An empty query matches every model, and both name and label must be
     * non-null.
     */
    private List<PackageModel> filterPackages(List<PackageModel> packages, String query) {
        query = query.toLowerCase();
        final List<PackageModel> filteredModelList = new ArrayList<>();
        for (PackageModel model : packages) {
            final String name = model.getPackageName().toLowerCase();
            final String label = model.getLabel().toLowerCase();
            if (name.contains(query)) {
                filteredModelList.add(model);
                continue;
            }
            if (label.contains(query))
                filteredModelList.add(model);
        }
        return filteredModelList;
    }

    private static boolean isLargeHeap(ApplicationInfo info) {
        // A null ApplicationInfo counts as not large-heap instead of throwing.
        boolean result = info != null && (info.flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        return result;
    }

    /**
     * A null bundle leaves commandType and commandValue as they were.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            commandType = savedInstanceState.getString("command_type");
            commandValue = savedInstanceState.getString("command_value");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_general, container, false);

        // Enables the options menu
        d(true);

        restoreState(g());

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_recycler_view);
        // The RecyclerView's own size does not depend on how many packages are listed, so the list
        // contents can change without a full relayout.
        recyclerView.setHasFixedSize(true);
        r.a(i());
        r realm = r.m();

        // Create adapter depending on commandType
        switch (commandType) {
            case "command_list_system":
                packages = realm.a(PackageModel.class).a("appType", 1).a(getSortField(), getSortOrder());
                packages.c();
                adapter = new CardAdapter(packages, i());
                break;
            case "command_list_bloatware":
                packages = realm.a(PackageModel.class).a("appCategory", 100).a(getSortField(), getSortOrder());
                packages.c();
                adapter = new CardAdapter(packages, i());
                break;
            case "command_list_installed":
                packages = realm.a(PackageModel.class).a("appType", 3).a().a("appType", 2).a(getSortField(), getSortOrder());
                packages.c();
                adapter = new CardAdapter(packages, i());
                break;
            case "command_list_outside_play":
                packages = realm.a(PackageModel.class).a("appType", 3).a(getSortField(), getSortOrder());
                packages.c();
                adapter = new CardAdapter(packages, i());
                break;
            case "command_list_all_packages":
                packages = realm.a(PackageModel.class).a(getSortField(), getSortOrder());
                packages.c();
                adapter = new CardAdapter(packages, i());
                break;
            case "command_list_startup_all":
                packages = realm.a(PackageModel.class).a(getSortField(), getSortOrder());
                packages.c();
                // Only packages whose requested permissions include RECEIVE_BOOT_COMPLETED are
                // kept; the break stops after the first match so each model is added once.
                List<PackageModel> permbootlist = new ArrayList<>();

                for (int i = 0; i < packages.size(); i++) {
                    // The try covers one package at a time, so a package that is no longer
                    // installed (getPackageInfo throws NameNotFoundException) is skipped and the
                    // loop goes on.
                    try {
                        if (packages.a(i) != null) {
                            PackageModel model = packages.a(i);
                            if (model != null) {
                                PackageManager pm = i().getPackageManager();
                                PackageInfo pInfo = pm.getPackageInfo(model.getPackageName(), PackageManager.GET_PERMISSIONS);
                                // requestedPermissions is null for a package that requests no
                                // permissions.
                                if (pInfo.requestedPermissions != null) {
                                    for (int j = 0; j < pInfo.requestedPermissions.length; j++) {
                                        if (pInfo.requestedPermissions[j].contentEquals("android.permission.RECEIVE_BOOT_COMPLETED")) {
                                            permbootlist.add(model);
                                            break;
                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The adapter gets a separate list built once here, not the query result itself.
                adapter = new CardAdapter(permbootlist, i());
                break;
            // Same boot-permission test as the case above, limited to packages with appType 3 or
            // 2.
            case "command_list_startup_installed":
                packages = realm.a(PackageModel.class).a("appType", 3).a().a("appType", 2).a(getSortField(), getSortOrder());
                packages.c();
                List<PackageModel> permbootlistupdated = new ArrayList<>();

                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.a(i) != null) {
                            PackageModel model = packages.a(i);
                            if (model != null) {
                                PackageManager pm = i().getPackageManager();
                                PackageInfo pInfo = pm.getPackageInfo(model.getPackageName(), PackageManager.GET_PERMISSIONS);

                                if (pInfo.requestedPermissions != null) {
                                    for (int j = 0; j < pInfo.requestedPermissions.length; j++) {
                                        if (pInfo.requestedPermissions[j].contentEquals("android.permission.RECEIVE_BOOT_COMPLETED")) {
                                            permbootlistupdated.add(model);
                                            break;
                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter = new CardAdapter(permbootlistupdated, i());
                break;
            case "command_list_dangerous_app":
                packages = realm.a(PackageModel.class).a("appType", 3).a().a("appType", 2).a(getSortField(), getSortOrder());
                packages.c();
                List<PackageModel> dangerousApps = new ArrayList<>();

                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.a(i) != null) {
                            PackageModel model = packages.a(i);
                            if (model != null) {
                                PackageManager pm = i().getPackageManager();
                                PackageInfo pInfo = pm.getPackageInfo(model.getPackageName(), PackageManager.GET_PERMISSIONS);
                                if (pInfo.requestedPermissions != null) {
                                    for (int j = 0; j < pInfo.requestedPermissions.length; j++) {
                                        PermissionInfo pi = null;
                                        // A requested permission that no installed package defines
                                        // has no PermissionInfo; it is skipped and the next
                                        // permission is tried.
                                        try {
                                            pi = i().getPackageManager().getPermissionInfo(pInfo.requestedPermissions[j], PackageManager.GET_META_DATA);
                                        } catch (Exception ex) {
                                            continue;
                                        }
                                        // Exact equality, so a protection level that also carries
                                        // extra flag bits is not counted. Permissions known to
                                        // PermissionChecker are never counted, whatever their
                                        // level.
                                        if (!PermissionChecker.isKnownPermission(pInfo.requestedPermissions[j]) && pi.protectionLevel == PermissionInfo.PROTECTION_DANGEROUS) {
                                            dangerousApps.add(model);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter = new CardAdapter(dangerousApps, i());
                break;
            case "command_list_suspicious_apps":
                packages = realm.a(PackageModel.class).a("appType", 3).a().a("appType", 2).a(getSortField(), getSortOrder());
                packages.c();
                List<PackageModel> suspiciousApps = new ArrayList<>();

                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.a(i) != null) {
                            PackageModel model = packages.a(i);
                            if (model != null) {
                                PackageManager pm = i().getPackageManager();
                                PackageInfo pInfo = pm.getPackageInfo(model.getPackageName(), PackageManager.GET_PERMISSIONS);
                                if (pInfo.requestedPermissions != null) {
                                    for (int j = 0; j < pInfo.requestedPermissions.length; j++) {
                                        // One suspicious permission is enough to list the package.
                                        if (PermissionUtils.isSuspiciousPermission(pInfo.requestedPermissions[j])) {
                                            suspiciousApps.add(model);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter = new CardAdapter(suspiciousApps, i());
                break;
            case "command_list_large_heap":
                packages = realm.a(PackageModel.class).a("appType", 3).a().a("appType", 2).a(getSortField(), getSortOrder());
                packages.c();
                List<PackageModel> largeheapapp = new ArrayList<>();
                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.a(i) != null) {
                            PackageModel model = packages.a(i);
                            // The ApplicationInfo is fetched with flags 0, which is enough to read
                            // FLAG_LARGE_HEAP.
                            if (model != null && isLargeHeap(i().getPackageManager().getApplicationInfo(packages.a(i).getPackageName(), 0))) {
                                largeheapapp.add(model);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter = new CardAdapter(largeheapapp, i());
                break;
            case "command_list_native_libs":
                packages = realm.a(PackageModel.class).a("appType", 3).a().a("appType", 2).a(getSortField(), getSortOrder());
                packages.c();
                List<PackageModel> nativelib = new ArrayList<>();
                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.a(i) != null) {
                            PackageModel model = packages.a(i);
                            if (model != null) {
                                ApplicationInfo appInfo = i().getPackageManager().getApplicationInfo(packages.a(i).getPackageName(), 0);
                                if (appInfo != null) {
                                    // File.list() returns null when the directory is missing or
                                    // cannot be read; that case and an empty directory both count
                                    // as no native libraries.
                                    File apkDir = new File(appInfo.nativeLibraryDir);
                                    String apkDirNames[] = apkDir.list();
                                    if(apkDirNames != null && apkDirNames.length > 0){
                                        nativelib.add(model);
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter = new CardAdapter(nativelib, i());
                break;
            case "command_list_match_all_certificate":
                packages = realm.a(PackageModel.class).a(getSortField(), getSortOrder());
                packages.c();
                List<PackageModel> samesignapp = new ArrayList<>();
                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.a(i) != null) {
                            PackageModel model = packages.a(i);
                            // commandValue holds the signature hash string to match. If it is
                            // null, contentEquals throws inside the try for every package, and the
                            // list comes out empty.
                            if (model != null && commandValue.contentEquals(PackageUtils.getSignatureHashes(model.getPackageName(), i()))) {
                                samesignapp.add(model);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter = new CardAdapter(samesignapp, i());
                break;
        }

        // A commandType matching no case leaves adapter null; refresh() checks for that.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(i()));
        return root;
    }

    /**
     * Called by refreshReceiver whenever a broadcast with action
     * com.torrovia.packagedisablerpro.notify arrives while the receiver is registered.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void a(Menu menu, MenuInflater menuInflater) {
        // Inflate menu and setup MenuItem listener
        menuInflater.inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) g.a(searchItem);
        searchView.setOnQueryTextListener(this);
        g.a(searchItem, new g.d() {

            // Return true to expand action view
            @Override
            public boolean a(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean b(MenuItem menuItem) {
                // Restore the unfiltered list
                adapter.setPackages(packages);
                return true;
            }
        });
    }

    @Override
    public boolean a_(String query) {
        return false;
    }

    String getSortField() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(i());
        String sortItem = sharedPreferences.getString(a(R.string.key_sort_items), "packageLabel");

        // Maps the stored preference index to a PackageModel field, e.g. "0" -> installDate, "3"
        // -> versionCode. The default "packageLabel" and any other unknown value fall back to
        // packageLabel.
        return sortItem.contentEquals("0") ? "installDate" : sortItem.contentEquals("1") ? "packageName" : sortItem.contentEquals("2") ? "packageLabel" : sortItem.contentEquals("3") ? "versionCode" : "packageLabel";
    }

    af getSortOrder() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(i());
        String sortOrder = sharedPreferences.getString(a(R.string.key_sort_order), "packageLabel");

        // Only "1" gives descending. "0", the default "packageLabel" and any unknown value all
        // sort ascending.
        return sortOrder.contentEquals("0") ? af.ASCENDING : sortOrder.contentEquals("1") ? af.DESCENDING : af.ASCENDING;
    }

    @Override
    public void b() {
        super.b();
    }

    @Override
    public boolean b(String query) {
        // Filtering always starts from the full query result in packages, so each new query is
        // applied fresh rather than to the previous matches.
        final List<PackageModel> filteredModelList = filterPackages(packages, query);
        adapter.setPackages(filteredModelList);
        return true;
    }

    @Override
    public void s() {
        super.s();
        // Registered here and unregistered in t(). The two must stay paired, because unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        i().registerReceiver(refreshReceiver, new IntentFilter("com.torrovia.packagedisablerpro.notify"));
    }

    @Override
    public void t() {
        super.t();
        if (refreshReceiver != null) {
            i().unregisterReceiver(refreshReceiver);
        }
    }

    // Swallows exceptions thrown while laying out the children
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void c(RecyclerView.o recycler, RecyclerView.t state) {
            // An exception from laying out the children is dropped, so that layout pass ends early
            // instead of crashing the screen.
            try {
                super.c(recycler, state);
            } catch (Exception e) {
            }
        }
    }
}
