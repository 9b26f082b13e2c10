package com.torrovia.packagedisablerpro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.model2.StringHolder;

import java.util.Collections;
import java.util.List;

/**
 * RecyclerView Adapter class for the Navigation Drawer
 */
public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.NavViewHolder> {
    // Inflater used to create View from a file location
    private final LayoutInflater inflater;
    // List of items that will appear in the NavDrawer
    private List<StringHolder> items = Collections.emptyList();

    /**
     * The list is kept as given, not copied. A null list makes getItemCount throw, because the
     * empty default is always replaced here.
     */
    public NavDrawerAdapter(Context context, List<StringHolder> data) {
        // Create a new LayoutInflater, part of the Android API, for this context
        inflater = LayoutInflater.from(context);
        // set the adapter content
        this.items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored, so every row uses the same nav_drawer_row layout.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NavViewHolder holder, int position) {
        // Set the text of the TextView item to corresponding text in the stringHolder item
        StringHolder current = items.get(position);
        // Throws if the row layout has no R.id.title view, because titleView is then null.
        holder.titleView.setText(current.getText());
    }

    public NavViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // This returns an inflated View for NavViewHolder to consume
        View v = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        // Return an NavViewHolder object containing this View
        return new NavViewHolder(v);
    }

    // Custom implementation of RecyclerView ViewHolder
    // The ViewHolder holds a reference to the title of one row in the List
    class NavViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding a recycled row only sets the text.
         */
        final TextView titleView;

        // Holds the title TextView of a nav_drawer_row
        public NavViewHolder(View v) {
            // Creating this ViewHolder based upon this View
            super(v);
            // Have to reference the TextView in this View
            titleView = (TextView) v.findViewById(R.id.title);
        }
    }
}
