/*
 * Shows every PackageSnapshot stored in Realm as a searchable card list. onCreate creates the
 * backing list. onCreateView copies each snapshot into a PackageModel, adds the installed version
 * name and closes Realm before the adapter is built. Search filters that full list into new lists,
 * and collapsing the search view restores it. While the fragment is resumed, the app's notify
 * broadcast asks the adapter to refresh.
 */
package com.torrovia.packagedisablerpro.activity.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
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
import com.torrovia.packagedisablerpro.model.PackageSnapshot;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class FavouritePackageListFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Package-private full list, created in onCreate and filled in onCreateView. Search and
     * collapse both read it.
     */
    List<PackageModel> packages;
    private CardAdapter adapter;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * Case-insensitive substring match on package name or label. The result is a new list, and an
     * empty query keeps every item.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);

        // Without this call, the search menu from onCreateOptionsMenu is never shown.
        setHasOptionsMenu(true);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Initialize Realm
        Realm.init(getActivity());
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PackageSnapshot>
                packageList = realm.where(PackageSnapshot.class).findAll();
        // Clearing first keeps a re-created view from adding the snapshots a second time.
        packages.clear();
        for (int i = 0; i < packageList.size(); i++) {
            // Each snapshot becomes a new PackageModel, and its version name comes from the
            // installed package rather than the stored record.
            PackageModel item = new PackageModel(packageList.get(i));
            item.setVersionName(PackageUtils.getVersionName(getActivity().getPackageManager(), item.getPackageName()));
            packages.add(item);
        }
        // Closed only after the loop has built the list; the adapter is then handed the
        // PackageModel list.
        realm.close();

        adapter = new CardAdapter(packages, getActivity());
        recyclerView.setAdapter(adapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    /**
     * Triggered by the broadcast receiver; it is skipped if the view, and so the adapter, has not
     * been created.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.refreshItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packages = new ArrayList<>();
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
                // Gives the adapter back the full list that typing in the search view had
                // narrowed.
                adapter.setPackages(packages);
                return true;
            }
        });

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so the SearchView handles submit itself, because results already update on
        // each keystroke.
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Always filters from the full list, so removing characters widens the results again.
        List<PackageModel> filteredModelList = filterPackages(packages, query);
        adapter.setPackages(filteredModelList);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the adapter on the app's notify broadcast. It is unregistered in onPause().
        IntentFilter intentFilter = new IntentFilter("com.torrovia.packagedisablerpro.notify");
        // Newer releases add the not-exported flag; older ones use the plain two-argument
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the onResume registration, so the receiver is registered only while the fragment
        // is resumed.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Inner, non-static class, so it holds a reference to this fragment. It is used for the card
     * list in onCreateView.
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
