/*
 * Shows a searchable card list of packages stored in Realm, and the "command_type" argument picks
 * which list. newInstance stores the arguments, and onCreateView reads them and runs a Realm query
 * sorted by the user's preferences. For some commands it then narrows the results by asking
 * PackageManager about each package, and it wraps the final list in a CardAdapter. The field shown
 * keeps that base list, so search queries filter it and collapsing the search view restores it. A
 * broadcast receiver, registered only between onResume and onPause, asks the adapter to refresh.
 * The Realm instance opened in onCreateView is closed in onDestroyView.
 */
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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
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

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Its fields are filled in onCreateView, and the menu, search and refresh callbacks read them, so
 * those callbacks rely on onCreateView having run first.
 */
public class GeneralPackagesFragment extends Fragment
        implements SearchView.OnQueryTextListener {

    /**
     * Set by the matching case in onCreateView; it stays null when commandType matches no case.
     */
    private CardAdapter adapter;
    private String commandType;
    /**
     * Read only by "command_list_match_all_certificate", where it must equal the signature-hash
     * string of a package for that package to be listed.
     */
    private String commandValue;
    /**
     * Live results of the last Realm query; it is only usable while realm is open.
     */
    private RealmResults<PackageModel> packages;
    // The list this screen shows (the query result, or the list derived from it)
    private List<PackageModel> shown;
    /**
     * Opened per view in onCreateView and closed in onDestroyView, so each created view opens one
     * instance and closes it once.
     */
    private Realm realm;

    /**
     * Kept as a field so that onResume and onPause register and unregister the same receiver
     * object.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * The keys "command_type" and "command_value" must stay the same as those read in
     * readArguments.
     */
    public static GeneralPackagesFragment newInstance(String typ, String value) {
        Bundle args = new Bundle();
        args.putString("command_type", typ);
        args.putString("command_value", value);
        GeneralPackagesFragment frg = new GeneralPackagesFragment();
        frg.setArguments(args);
        return frg;
    }

    /**
     * Case-insensitive substring match on package name or label, keeping the input order; the
     * continue adds each model at most once even when both match. An empty query matches every
     * model, because contains("") is always true. Example: the query "Cam" keeps a model labelled
     * "Camera" whose name does not contain "cam".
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

    /**
     * A null info gives false, so callers need no separate null check.
     */
    private static boolean isLargeHeap(ApplicationInfo info) {
        return info != null && (info.flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    /**
     * With a null Bundle both fields keep their current values, which are null on a new instance.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            commandType = args.getString("command_type");
            commandValue = args.getString("command_value");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_general, container, false);

        // Enables the options menu
        setHasOptionsMenu(true);

        // Must run before the switch below, which branches on commandType.
        readArguments(getArguments());

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Realm.init has to run before getDefaultInstance can be used.
        Realm.init(getActivity());
        realm = Realm.getDefaultInstance();

        // Create adapter depending on commandType
        switch (commandType) {
            // commandType must not be null, because a switch on a null String throws
            // NullPointerException. A value matching no case leaves adapter and packages null.
            case "command_list_system":
                // Every query is sorted by getSortField and getSortOrder, so changing the
                // preferences only takes effect when the view is created again.
                packages = realm.where(PackageModel.class).equalTo("appType", 1).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                adapter = new CardAdapter(packages, getActivity());
                break;
            case "command_list_bloatware":
                packages = realm.where(PackageModel.class).equalTo("appCategory", 100).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                adapter = new CardAdapter(packages, getActivity());
                break;
            case "command_list_installed":
                // Matches rows whose appType is 3 or 2; several cases below reuse this query as
                // the starting set they narrow.
                packages = realm.where(PackageModel.class).equalTo("appType", 3).or().equalTo("appType", 2).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                adapter = new CardAdapter(packages, getActivity());
                break;
            case "command_list_outside_play":
                packages = realm.where(PackageModel.class).equalTo("appType", 3).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                adapter = new CardAdapter(packages, getActivity());
                break;
            case "command_list_all_packages":
                packages = realm.where(PackageModel.class).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                adapter = new CardAdapter(packages, getActivity());
                break;
            case "command_list_startup_all":
                packages = realm.where(PackageModel.class).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                // Unlike the plain Realm lists, this case and the ones after it build an ArrayList
                // copy, which holds only the packages that pass a live PackageManager check.
                List<PackageModel> permbootlist = new ArrayList<>();

                // One PackageManager lookup per stored package. If a package can no longer be
                // found, getPackageInfo throws NameNotFoundException, which is printed and skips
                // only that package.
                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.get(i) != null) {
                            PackageModel model = packages.get(i);
                            if (model != null) {
                                PackageManager pm = getActivity().getPackageManager();
                                PackageInfo pInfo = pm.getPackageInfo(model.getPackageName(), PackageManager.GET_PERMISSIONS);
                                if (pInfo.requestedPermissions != null) {
                                    for (int j = 0; j < pInfo.requestedPermissions.length; j++) {
                                        // The break stops at the first match, so a package is
                                        // added once even if it requests the permission again.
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
                adapter = new CardAdapter(permbootlist, getActivity());
                break;
            // Same permission test as "command_list_startup_all", but it starts from the appType 3
            // or 2 query instead of every stored package.
            case "command_list_startup_installed":
                packages = realm.where(PackageModel.class).equalTo("appType", 3).or().equalTo("appType", 2).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                List<PackageModel> permbootlistupdated = new ArrayList<>();

                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.get(i) != null) {
                            PackageModel model = packages.get(i);
                            if (model != null) {
                                PackageManager pm = getActivity().getPackageManager();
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
                adapter = new CardAdapter(permbootlistupdated, getActivity());
                break;
            case "command_list_dangerous_app":
                packages = realm.where(PackageModel.class).equalTo("appType", 3).or().equalTo("appType", 2).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                List<PackageModel> dangerousApps = new ArrayList<>();

                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.get(i) != null) {
                            PackageModel model = packages.get(i);
                            if (model != null) {
                                PackageManager pm = getActivity().getPackageManager();
                                PackageInfo pInfo = pm.getPackageInfo(model.getPackageName(), PackageManager.GET_PERMISSIONS);
                                if (pInfo.requestedPermissions != null) {
                                    for (int j = 0; j < pInfo.requestedPermissions.length; j++) {
                                        // A permission name that the system does not define makes
                                        // getPermissionInfo throw, and that permission is skipped,
                                        // not the whole package.
                                        PermissionInfo pi = null;
                                        try {
                                            pi = getActivity().getPackageManager().getPermissionInfo(pInfo.requestedPermissions[j], PackageManager.GET_META_DATA);
                                        } catch (Exception ex) {
                                            continue;
                                        }
                                        // A package is added for the first requested permission
                                        // that PermissionChecker does not recognise and whose
                                        // protectionLevel equals PROTECTION_DANGEROUS exactly; a
                                        // level with extra flag bits set does not compare equal.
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
                adapter = new CardAdapter(dangerousApps, getActivity());
                break;
            case "command_list_suspicious_apps":
                packages = realm.where(PackageModel.class).equalTo("appType", 3).or().equalTo("appType", 2).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                List<PackageModel> suspiciousApps = new ArrayList<>();

                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.get(i) != null) {
                            PackageModel model = packages.get(i);
                            if (model != null) {
                                PackageManager pm = getActivity().getPackageManager();
                                PackageInfo pInfo = pm.getPackageInfo(model.getPackageName(), PackageManager.GET_PERMISSIONS);
                                if (pInfo.requestedPermissions != null) {
                                    for (int j = 0; j < pInfo.requestedPermissions.length; j++) {
                                        // The first permission that PermissionUtils reports as
                                        // suspicious adds the package and ends the inner loop.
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
                adapter = new CardAdapter(suspiciousApps, getActivity());
                break;
            case "command_list_large_heap":
                packages = realm.where(PackageModel.class).equalTo("appType", 3).or().equalTo("appType", 2).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                List<PackageModel> largeheapapp = new ArrayList<>();
                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.get(i) != null) {
                            PackageModel model = packages.get(i);
                            // Flags 0 asks for the plain ApplicationInfo, which is enough to read
                            // FLAG_LARGE_HEAP from info.flags.
                            if (model != null && isLargeHeap(getActivity().getPackageManager().getApplicationInfo(packages.get(i).getPackageName(), 0))) {
                                largeheapapp.add(model);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter = new CardAdapter(largeheapapp, getActivity());
                break;
            case "command_list_native_libs":
                packages = realm.where(PackageModel.class).equalTo("appType", 3).or().equalTo("appType", 2).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                List<PackageModel> nativelib = new ArrayList<>();
                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.get(i) != null) {
                            PackageModel model = packages.get(i);
                            if (model != null) {
                                ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(packages.get(i).getPackageName(), 0);
                                if (appInfo != null) {
                                    // File.list returns null when the directory does not exist or
                                    // cannot be read, so the check below needs both the null test
                                    // and a length of at least one entry. A null nativeLibraryDir
                                    // makes the File constructor throw, which the catch below
                                    // handles.
                                    File nativeLibDir = new File(appInfo.nativeLibraryDir);
                                    String nativeLibNames[] = nativeLibDir.list();
                                    if(nativeLibNames != null && nativeLibNames.length > 0){
                                        nativelib.add(model);
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter = new CardAdapter(nativelib, getActivity());
                break;
            case "command_list_match_all_certificate":
                packages = realm.where(PackageModel.class).findAllSorted(getSortField(), getSortOrder());
                packages.load();
                List<PackageModel> samesignapp = new ArrayList<>();
                for (int i = 0; i < packages.size(); i++) {
                    try {
                        if (packages.get(i) != null) {
                            PackageModel model = packages.get(i);
                            // The whole hash string must match commandValue exactly. If
                            // commandValue is null, this throws for every package, so the list
                            // ends up empty.
                            if (model != null && commandValue.contentEquals(PackageUtils.getSignatureHashes(model.getPackageName(), getActivity()))) {
                                samesignapp.add(model);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter = new CardAdapter(samesignapp, getActivity());
                break;
        }

        // Whenever an adapter exists, shown is whatever list the adapter reports holding. The
        // fallback to packages is used only when no case matched.
        shown = adapter != null ? adapter.getPackages() : packages;
        recyclerView.setAdapter(adapter);
        // The custom manager stops exceptions during layout from leaving onLayoutChildren.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        return root;
    }

    /**
     * Called by refreshReceiver whenever a broadcast with action
     * com.torrovia.packagedisablerpro.notify arrives while the receiver is registered.
     */
    public void refresh() {
        // When no case matched there is no adapter, and a refresh broadcast does nothing.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate menu and setup MenuItem listener
        menuInflater.inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Each text change in the search box goes to onQueryTextChange, which filters shown.
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            // Return true to expand action view
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            // On collapse the adapter gets shown again, which undoes whatever filter the last
            // query applied.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Restore the unfiltered list
                adapter.setPackages(shown);
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView, since filtering already happens as
        // the text changes.
        return false;
    }

    String getSortField() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sortItem = sharedPreferences.getString(getString(R.string.key_sort_items), "packageLabel");

        // Maps the stored choice to a PackageModel field name: "0" is installDate, "1" is
        // packageName, "2" is packageLabel and "3" is versionCode. Any other value, including the
        // default "packageLabel", falls back to packageLabel; for example, a stored "3" sorts by
        // versionCode.
        return sortItem.contentEquals("0") ? "installDate" : sortItem.contentEquals("1") ? "packageName" : sortItem.contentEquals("2") ? "packageLabel" : sortItem.contentEquals("3") ? "versionCode" : "packageLabel";
    }

    Sort getSortOrder() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sortOrder = sharedPreferences.getString(getString(R.string.key_sort_order), "packageLabel");

        // "0" gives ascending and "1" gives descending. Anything else, including the default
        // "packageLabel" when nothing is stored, gives ascending.
        return sortOrder.contentEquals("0") ? Sort.ASCENDING : sortOrder.contentEquals("1") ? Sort.DESCENDING : Sort.ASCENDING;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing here pairs with the getDefaultInstance in onCreateView; after this, packages and
        // any adapter built on it must not be read.
        realm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filtering always starts from the full list in shown, so each new query is
        // applied fresh rather than to the previous matches.
        final List<PackageModel> filteredModelList = filterPackages(shown, query);
        // The adapter gets a new ArrayList each time, so shown is never changed by filtering.
        adapter.setPackages(filteredModelList);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause(). The two must stay paired, because unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.torrovia.packagedisablerpro.notify"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.torrovia.packagedisablerpro.notify"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is assigned once at construction and never cleared, so this unregisters the
        // receiver that onResume registered.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    // Swallows exceptions thrown while laying out the children
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Any exception from the normal layout is caught and dropped, so that layout pass may
            // leave children unplaced, but it does not crash the screen.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
            }
        }
    }
}
