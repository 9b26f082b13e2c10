/*
 * Builds a searchable card list from packages stored in Realm. onCreate creates the backing list,
 * and onCreateView fills it sorted by two stored preferences. In device-owner mode it copies every
 * PackageRow into a PackageModel and adds the installed version name. Otherwise it reads
 * PackageModel records directly and skips any the device policy reports as enabled. Each search
 * keystroke runs filterPackages against that full list and gives the adapter a new, narrower list;
 * collapsing the search view gives the full list back. While the fragment is resumed, a broadcast
 * receiver for the app's notify action asks the adapter to refresh.
 */
package com.torrovia.packagedisablerpro.activity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.torrovia.packagedisablerpro.model.PackageModel;
import com.torrovia.packagedisablerpro.model.PackageRow;
import com.torrovia.packagedisablerpro.policy.DevicePolicy;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class DisabledListFragment extends Fragment implements SearchView.OnQueryTextListener {
    private List<PackageModel> packageList;
    private CardAdapter adapter;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * Matches case-insensitively on package name or label and returns a new list, so the source
     * list never changes. For example, query "MAPS" matches package "com.example.maps". An empty
     * query matches every item, because contains("") is true.
     */
    private List<PackageModel> filterPackages(List<PackageModel> pl, String query) {
        query = query.toLowerCase();
        List<PackageModel> filteredList = new ArrayList<>();
        for (PackageModel packageModel : pl) {
            String mPackage = packageModel.getPackageName().toLowerCase();
            String mLabel = packageModel.getLabel().toLowerCase();
            if (mPackage.contains(query) || mLabel.contains(query)) {
                filteredList.add(packageModel);
            }
        }
        return filteredList;
    }

    // Maps the stored sort preference to the field the list is sorted by
    private String getSortField() {
        // Stored values "0" to "3" select installDate, packageName, packageLabel or versionCode.
        // Any other value, and a missing preference (its default is not one of "0" to "3"), fall
        // back to packageLabel.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sortField = prefs.getString(getString(R.string.key_sort_items), "packageLabel");
        if (sortField.contentEquals("0")) {
            sortField = "installDate";
        } else if (sortField.contentEquals("1")) {
            sortField = "packageName";
        } else if (sortField.contentEquals("2")) {
            sortField = "packageLabel";
        } else if (sortField.contentEquals("3")) {
            sortField = "versionCode";
        } else {
            sortField = "packageLabel";
        }
        return sortField;
    }

    private Sort getSortOrder() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "1" gives descending order, while "0", a missing preference or any unrecognised value
        // gives ascending.
        String sortOrder = prefs.getString(getString(R.string.key_sort_order), "0");
        Sort order;
        if (sortOrder.contentEquals("0")) {
            order = Sort.ASCENDING;
        } else if (sortOrder.contentEquals("1")) {
            order = Sort.DESCENDING;
        } else {
            order = Sort.ASCENDING;
        }
        return order;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);

        // Without this, onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true);

        try {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view);
            recyclerView.setHasFixedSize(true);

            // Initialize Realm
            Realm.init(getActivity());
            Realm realm = Realm.getDefaultInstance();

            // The device type string decides which Realm class feeds the list and how enabled
            // packages are treated.
            boolean isDeviceOwnerApp = DevicePolicy.getDeviceType()
                    .contentEquals("device_owner_app");
            // onCreate has already created this list; clearing it keeps a re-created view from
            // showing each entry twice.
            this.packageList.clear();

            if (isDeviceOwnerApp) {
                // Sorting is done by the Realm query with the preference-selected field and order,
                // and the loop keeps that order.
                RealmResults<PackageRow> packageList = realm.where(PackageRow.class)
                        .findAllSorted(getSortField(), getSortOrder());
                // Makes sure the query results are loaded before the loop reads them by index.
                packageList.load();
                for (int i = 0; i < packageList.size(); i++) {
                    PackageModel item = new PackageModel(packageList.get(i));
                    // Version names are not taken from the stored row; they are looked up from the
                    // installed package each time the view is built.
                    item.setVersionName(PackageUtils.getVersionName(getActivity().getPackageManager(), item.getPackageName()));
                    this.packageList.add(item);
                }
            } else {
                // Here the Realm objects themselves go into the list, and each one costs one
                // device-policy call to decide whether it is shown.
                RealmResults<PackageModel> packageList = realm.where(PackageModel.class)
                        .findAllSorted(getSortField(), getSortOrder());
                for (int i=0; i< packageList.size(); i++) {
                    PackageModel packageModel = packageList.get(i);
                    String packageName = packageModel.getPackageName();
                    boolean hasPackageEnabled = DevicePolicy.getInstance()
                            .isPackageEnabled(packageName, getActivity());
                    // skip displaying if package has been enabled
                    if (hasPackageEnabled) continue;
                    this.packageList.add(packageList.get(i));
                }
            }

            // The adapter gets the same list object that the search and collapse handlers read, so
            // all three share one full list.
            adapter = new CardAdapter(this.packageList, getActivity());
            recyclerView.setAdapter(adapter);
            // The layout manager below swallows exceptions thrown during layout.
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        } catch (Exception e) {
            // the view is returned without a list
        }

        return view;
    }

    /**
     * Called from the broadcast receiver; it does nothing until onCreateView has created the
     * adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.refreshItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageList = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        // Restores the full list when the search view is collapsed
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restores the unfiltered list after typing in the search view narrowed what the
                // adapter shows.
                adapter.setPackages(packageList);
                return true;
            }
        });

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already runs on every text change.
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each change filters the full list again, so deleting characters widens the results
        // instead of narrowing an already filtered list.
        List<PackageModel> filteredModelList = filterPackages(packageList, query);
        adapter.setPackages(filteredModelList);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the adapter whenever the app's notify action is broadcast. The matching
        // unregister is in onPause().
        IntentFilter intentFilter = new IntentFilter("com.torrovia.packagedisablerpro.notify");
        // Newer releases register with the not-exported flag, while older ones use the overload
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is only registered while the
        // fragment is resumed.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the enclosing fragment.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        // Ignores exceptions thrown while laying out the children
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                // layout failure is ignored
            }
        }
    }
}
