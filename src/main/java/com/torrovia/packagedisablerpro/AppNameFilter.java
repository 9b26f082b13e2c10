/*
 * Filters the app list by a text query. performFiltering runs off the main thread over a private
 * copy of the items taken when the filter is built. publishResults then clears the adapter and
 * re-adds the matches in order.
 */
package com.torrovia.packagedisablerpro;

import android.content.pm.ApplicationInfo;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AppNameFilter<T> extends Filter {
	final AppListAdapter adapter;

	public AppNameFilter(AppListAdapter adapter, List list) {
		this.adapter = adapter;
		synchronized (this) {
			// The copy matters: publishResults calls adapter.clear(), which empties the list the
			// adapter shares, and later queries must still see every item.
			this.items.addAll(list);
		}
	}
	private final ArrayList<T> items = new ArrayList();

	@Override
	protected Filter.FilterResults performFiltering(CharSequence constraint) {
		// Matching is case-insensitive on each item's toString() text; for example "Cam" becomes
		// "cam" and keeps any item whose lowered text contains it. The constraint must be
		// non-null.
		String query = constraint.toString().toLowerCase();
		Filter.FilterResults results = new Filter.FilterResults();
		if (query.length() > 0) {
			ArrayList matches = new ArrayList();
			Iterator iterator = this.items.iterator();
			while (iterator.hasNext()) {
				Object item = iterator.next();
				if (item.toString().toLowerCase()
						.contains(query)) {
					matches.add(item);
				}
			}
			results.count = matches.size();
			results.values = matches;
		} else {
			// Empty query: return the whole snapshot.
			synchronized (this) {
				results.values = this.items;
				results.count = this.items.size();
			}
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint,
			Filter.FilterResults results) {
		ArrayList values = (ArrayList) results.values;
		this.adapter.notifyDataSetChanged();
		this.adapter.clear();
		int i = 0;
		int size = values.size();
		while (i < size) {
			this.adapter.add((ApplicationInfo) values.get(i));
			i++;
		}
		this.adapter.notifyDataSetInvalidated(); } }
