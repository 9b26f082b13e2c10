/*
 * Caches the title, detail, icon and checkbox views of one list row, together with the adapter
 * that owns it.
 */
package com.torrovia.packagedisablerpro;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {
	TextView titleView;
	TextView detailView;
	ImageView iconView;
	CheckBox checkBox;

	final AppListAdapter owner;

	AppViewHolder(final AppListAdapter owner) {
		this.owner = owner;
	}
}
