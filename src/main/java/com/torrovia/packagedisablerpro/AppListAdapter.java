/*
 * Adapts the list of installed applications to rows showing label, package name, icon and a
 * checkbox, where a checked box means the shared lock state reports the package as not enabled.
 * Rows are recycled through an AppViewHolder stored as the view's tag. Each bind attaches a fresh
 * AppCheckBoxClickListener that reads this adapter's list, lock state, context and handler.
 * Filtering goes through an AppNameFilter, made on first request, that rewrites this adapter's
 * contents.
 */
package com.torrovia.packagedisablerpro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovia.packagedisablerpro.lists.AppPackages;
import com.torrovia.packagedisablerpro.startup.SuperLockState;

import java.util.List;

public class AppListAdapter extends ArrayAdapter {
	/**
	 * Same list instance handed to ArrayAdapter, so add() and clear() from the filter change this
	 * list too.
	 */
	List<ApplicationInfo> applications = null;
	SuperLockState lockState = null;
	final Context context;
	private final PackageManager packageManager;
	private final boolean[] checkedStates;
	Handler handler;
	private Filter filter;

	public AppListAdapter(Context context, int textViewResourceId, List<ApplicationInfo> objects, Handler handler)
	{
		super(context, textViewResourceId, objects);

		this.context = context;
		this.applications = objects;
		this.packageManager = context.getPackageManager();
		// The application object must be a SuperLockState, otherwise this cast throws
		// ClassCastException during construction.
		this.lockState = ((SuperLockState)context.getApplicationContext());
		this.checkedStates = new boolean[objects.size()];
		this.handler = handler;
	}

	public ApplicationInfo getApplicationInfo(int p)
	{
		// Returns null rather than throwing when no list is set; an out-of-range index still
		// throws from List.get.
		return this.applications != null ? this.applications.get(p) : null;
	}

	@Override
	public int getCount()
	{
		return this.applications != null ? this.applications.size() : 0;
	}

	@Override
	public Filter getFilter()
	{
		// Built once, so the filter's snapshot is the list as it stood at the first getFilter
		// call.
		if (this.filter == null) {
			this.filter = new AppNameFilter(this, this.applications);
		}
		return this.filter;
	}

	@Override
	public Object getItem(int position) {
		return getApplicationInfo(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Position doubles as the id, so an id names a row slot, not a particular application,
		// once filtering reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AppViewHolder holder;
		// No recycled view: inflate a row and cache its widgets in a holder so later binds skip
		// findViewById.
		if (convertView == null)
		{
			convertView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.snippet_list_row, null);

			holder = new AppViewHolder(this);
			holder.titleView = ((TextView)convertView.findViewById(R.id.app_name));
			holder.detailView = ((TextView)convertView.findViewById(R.id.app_paackage));
			holder.iconView = ((ImageView)convertView.findViewById(R.id.app_icon));
			holder.checkBox = ((CheckBox)convertView.findViewById(R.id.checkBox));

			convertView.setTag(holder);
		}
		else
		{
			holder = (AppViewHolder)convertView.getTag();
		}
		// Replaced on every bind because a recycled row may now show a different position.
		holder.checkBox.setOnClickListener(new AppCheckBoxClickListener(this, position, holder));

		ApplicationInfo data = this.applications.get(position);
		if (data != null)
		{
			TextView appName = (TextView)convertView.findViewById(R.id.app_name);
			TextView appClass = (TextView)convertView.findViewById(R.id.app_paackage);
			ImageView iconview = (ImageView)convertView.findViewById(R.id.app_icon);

			holder.titleView.setText(data.loadLabel(this.packageManager));
			// Packages on the AppPackages list get a magenta title; all others are shown in black.
			if (AppPackages.isListed(data.packageName)) {
				holder.titleView.setTextColor(Color.MAGENTA);
			} else {
				holder.titleView.setTextColor(Color.BLACK);
			}
			// Both branches set colour and checkbox state, because a recycled row otherwise keeps
			// what the previous row left there.
			if (this.lockState.isApplicationEnabled(data.packageName))
			{
				holder.detailView.setTextColor(Color.BLUE);
				holder.checkBox.setChecked(false);
			}
			else
			{
				holder.checkBox.setChecked(true);
				holder.detailView.setTextColor(Color.RED);
			}
			holder.detailView.setText(data.packageName);
			holder.iconView.setImageDrawable(data.loadIcon(this.packageManager));
		}
		return convertView;
	}
}
