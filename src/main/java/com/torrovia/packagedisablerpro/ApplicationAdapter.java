/*
 * Shows installed applications as list rows with a label, package name, icon and a checkbox;
 * ticking the box disables the package and unticking it enables it, both through the
 * application-wide SuperLockState. getView reuses rows through a ViewHolder tag, colours each row
 * by the package's current state, and installs the click listener that does the toggle, adjusts
 * the shared disabledCount and sends an empty message 0 to the Handler. getFilter lazily builds an
 * AppFilter from a copy of the list. Its results replace the adapter contents through clear and
 * add, which also change the list that getCount and getItem read, because ArrayAdapter was given
 * that same list.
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
import android.widget.Toast;

import com.torrovia.packagedisablerpro.bloat.Bloatware;
import com.torrovia.packagedisablerpro.startup.SuperLockState;

import java.util.ArrayList;
import java.util.List;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> {
    private final PackageManager packageManager;
    private List<ApplicationInfo> appsList = null;
    private final boolean[] itemChecked;
    private final Context context;
    private SuperLockState mSuperLockState = null;
    private Handler mHandler;

    public ApplicationAdapter(Context context, int textViewResourceId,
                              List<ApplicationInfo> appsList, Handler hand) {
        super(context, textViewResourceId, appsList);
        this.context = context;
        this.appsList = appsList;
        packageManager = context.getPackageManager();
        // The application context must be a SuperLockState, otherwise this cast throws
        // ClassCastException; its enable and disable calls and its disabledCount are shared by
        // every row.
        mSuperLockState = (SuperLockState) context.getApplicationContext();
        itemChecked = new boolean[appsList.size()];
        mHandler = hand;
    }

    @Override
    public int getCount() {
        return (null != appsList) ? appsList.size() : 0;
    }

    @Override
    public ApplicationInfo getItem(int position) {
        return (null != appsList) ? appsList.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same id can refer to a different app after filtering
        // changes the list.
        return position;
    }

    //View for each item!!
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        if (convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.snippet_list_row, null);
            holder = new ViewHolder();
            holder.apkName = (TextView) convertView.findViewById(R.id.app_name);
            holder.packagename = (TextView) convertView.findViewById(R.id.app_paackage);
            holder.iconview = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.ck1 = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);

        } else { //If the view was freed for more rows, you just have to update
            //the data of the holder.
            holder = (ViewHolder) convertView.getTag();
        }

        final ApplicationInfo data;
        final ViewHolder holder1 = holder;

        // The listener is set again on every bind because a recycled row may have shown another
        // position; it captures this call's position and reads appsList only when clicked.
        holder.ck1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ApplicationInfo data = appsList.get(position);
                // At click time the box already shows its new state, so checked means the user
                // asks to disable the package.
                if(holder1.ck1.isChecked())
                {
                    boolean ok = mSuperLockState.disableApplication(data.packageName);
                    if(ok) {
                        Toast.makeText(context, context.getString(R.string.app_adapter_package_disabled) + data.packageName, Toast.LENGTH_SHORT).show();
                        holder1.packagename.setTextColor(Color.RED);
                        mSuperLockState.disabledCount++;
                    } else {
                        Toast.makeText(context, R.string.app_adapter_package_disable_error, Toast.LENGTH_SHORT).show();
                        // Unticking after a failed disable keeps the box in line with the package,
                        // which is still enabled; a failed enable below re-ticks it without a
                        // toast.
                        holder1.ck1.setChecked(false);
                    }
                } else {
                    boolean ok = mSuperLockState.enableApplication(data.packageName);
                    if(ok){
                        Toast.makeText(context, context.getString(R.string.app_adapter_package_enabled) + data.packageName, Toast.LENGTH_SHORT).show();
                        mSuperLockState.disabledCount--;
                        holder1.packagename.setTextColor(Color.BLUE);
                    } else {
                        holder1.ck1.setChecked(true);
                    }
                }
                // Sent after every click, whether the change succeeded or not.
                mHandler.sendEmptyMessage(0);
            }

        });



        data = appsList.get(position);
        if (null != data) {

            final TextView view1 = (TextView) convertView.findViewById(R.id.app_name);
            TextView view2 = (TextView) convertView.findViewById(R.id.app_paackage);
            final ImageView view3 = (ImageView) convertView.findViewById(R.id.app_icon);

            holder.apkName.setText(data.loadLabel(packageManager));
            // Both branches set a colour so a recycled row never keeps the previous app's colour.
            if(Bloatware.isBloatware(data.packageName))
                holder.apkName.setTextColor(Color.MAGENTA);
            else
                holder.apkName.setTextColor(Color.BLACK);
            // Enabled shows as unticked and blue, disabled as ticked and red, the same colours the
            // click listener applies.
            if(mSuperLockState.isApplicationEnabled(data.packageName)) {
                holder.packagename.setTextColor(Color.BLUE);
                holder.ck1.setChecked(false);
            } else {
                holder.ck1.setChecked(true);
                holder.packagename.setTextColor(Color.RED);
            }
            holder.packagename.setText(data.packageName);
            holder.iconview.setImageDrawable(data.loadIcon(packageManager));

        }

        return convertView;
    }

    private class ViewHolder {
        TextView apkName, packagename;
        ImageView iconview;
        CheckBox ck1;
    }
    private Filter filter;

    @Override
    public Filter getFilter() {
        if (this.filter == null){
            // Built once, so it holds the list as it was on the first call; apps added to appsList
            // later are not searched.
            this.filter = new AppFilter<>(appsList);
        }
        return this.filter;
    }

    private class AppFilter<T> extends Filter {

        private final ArrayList<T> sourceObjects;

        public AppFilter(List<T> objects) {
            // A copy is needed because publishResults clears the adapter's list; without it, every
            // later filter would search an emptied list.
            sourceObjects = new ArrayList<T>();
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            // An empty query falls to the else branch and restores every app.
            String filterSeq = chars.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (filterSeq != null && filterSeq.length() > 0) {
                ArrayList<T> filter = new ArrayList<T>();

                for (T object : sourceObjects) {
                    // the filtering itself:
                    if(object.toString().toLowerCase().contains(filterSeq))
                        filter.add(object);
                }
                result.count = filter.size();
                result.values = filter;
            } else {
                // add all objects
                synchronized(this) {
                    // Hands back the copy itself, not a new list, so the adapter is refilled from
                    // that same snapshot.
                    result.values = sourceObjects;
                    result.count = sourceObjects.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<T> filtered = (ArrayList<T>) results.values;
            notifyDataSetChanged();
            // Clearing and re-adding rewrites the list that getView and the click listener index
            // by position.
            clear();
            int l = filtered.size();
            for (int i = 0; i < l; i++) {
                add((ApplicationInfo) filtered.get(i));
            }
            notifyDataSetInvalidated();
        }
    }


    /**
     * Redraws the rows so each one re-reads its package's enabled state.
     */
    public void updateList() {
        notifyDataSetChanged();
    }
}
