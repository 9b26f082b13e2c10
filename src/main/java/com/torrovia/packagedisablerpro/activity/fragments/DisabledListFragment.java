package com.torrovia.packagedisablerpro.activity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.torrovia.packagedisablerpro.model.PackageModel;
import com.torrovia.packagedisablerpro.model.PackageRow;
import com.torrovia.packagedisablerpro.policy.DevicePolicy;

import io.realm.ac;
import io.realm.af;
import io.realm.r;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows packages read from the Realm store, sorted by the stored preferences. In device-owner mode
 * it shows every PackageRow; otherwise it shows only packages the policy reports as not enabled.
 */
public class DisabledListFragment extends i implements SearchView.c {
    /**
     * This is the unfiltered source list. Searches build new lists from it, and collapsing the
     * search view hands it back to the adapter, so it must never be replaced by a filtered result.
     */
    private List<PackageModel> packageList;
    private CardAdapter adapter;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * Matches case-insensitively on either package name or label and keeps the input order. An
     * empty query matches every entry because contains("") is true, and a null query throws.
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
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(i());
        // The stored value is an index from "0" to "3", e.g. "1" gives packageName. The default
        // "packageLabel" is not an index, so it falls to the last branch and still yields
        // packageLabel.
        String sortField = prefs.getString(a(R.string.key_sort_items), "packageLabel");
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

    private af getSortOrder() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(i());
        // "1" gives descending. "0", the default, and any unknown value give ascending.
        String sortOrder = prefs.getString(a(R.string.key_sort_order), "0");
        af order;
        if (sortOrder.contentEquals("0")) {
            order = af.ASCENDING;
        } else if (sortOrder.contentEquals("1")) {
            order = af.DESCENDING;
        } else {
            order = af.ASCENDING;
        }
        return order;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);

        d(true);

        // Any exception while building the list is swallowed and adapter stays null, which is why
        // refresh() checks for null.
        try {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view);
            recyclerView.setHasFixedSize(true);

            // Initialize Realm
            r.a(i());
            r realm = r.m();

            // Both branches append to the same field list in query order, so the sort preferences
            // decide the display order.
            boolean isDeviceOwnerApp = DevicePolicy.getAppMode()
                    .contentEquals("device_owner_app");

            if (isDeviceOwnerApp) {
                ac<PackageRow> packageList = realm.a(PackageRow.class)
                        .a(getSortField(), getSortOrder());
                packageList.c();
                for (int i = 0; i < packageList.size(); i++) {
                    PackageModel item = new PackageModel(packageList.a(i));
                    this.packageList.add(item);
                }
            } else {
                ac<PackageModel> packageList = realm.a(PackageModel.class)
                        .a(getSortField(), getSortOrder());
                for (int i=0; i< packageList.size(); i++) {
                    PackageModel packageModel = packageList.a(i);
                    String packageName = packageModel.getPackageName();
                    boolean hasPackageEnabled = DevicePolicy.getInstance()
                            .isPackageEnabled(packageName, i());
                    // skip displaying if package has been enabled
                    if (hasPackageEnabled) continue;
                    this.packageList.add(packageList.a(i));
                }
            }

            // The adapter is built on the same list that the collapse handler restores.
            adapter = new CardAdapter(this.packageList, i());
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(i()));
        } catch (Exception e) {
            // the view is returned without a list
        }

        return view;
    }

    /**
     * Does nothing while adapter is null, i.e. before the list is built or after building it
     * failed.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.refreshItems();
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Appended to by the view-building method. If it were null there, the exception would be
        // caught and the screen would show no list.
        packageList = new ArrayList<>();
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) g.a(item);
        searchView.setOnQueryTextListener(this);

        // Restores the full list when the search view is collapsed
        g.a(item, new g.d() {
            @Override
            public boolean a(MenuItem item) {
                return true;
            }

            @Override
            public boolean b(MenuItem item) {
                adapter.setPackages(packageList);
                return true;
            }
        });

    }

    @Override
    public boolean a_(String query) {
        return false;
    }

    @Override
    public void b() {
        super.b();
    }

    @Override
    public boolean b(String query) {
        // Always filters the full list rather than the previous result, so deleting characters
        // widens the match again.
        List<PackageModel> filteredModelList = filterPackages(packageList, query);
        adapter.setPackages(filteredModelList);
        return true;
    }

    @Override
    public void s() {
        super.s();
        // Refreshes the adapter whenever the app's notify action is broadcast. The matching
        // unregister is in t().
        IntentFilter intentFilter = new IntentFilter("com.torrovia.packagedisablerpro.notify");
        i().registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void t() {
        super.t();
        if (refreshReceiver != null) {
            i().unregisterReceiver(refreshReceiver);
        }
    }

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        // Ignores exceptions thrown while laying out the children
        @Override
        public void c(RecyclerView.o recycler, RecyclerView.t state) {
            try {
                super.c(recycler, state);
            } catch (Exception e) {
                // layout failure is ignored
            }
        }
    }
}
