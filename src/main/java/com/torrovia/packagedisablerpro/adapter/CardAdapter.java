/*
 * Binds a list of PackageModel entries to card rows in a RecyclerView, showing name, package name,
 * version and icon. A checkbox on each card disables or enables that package through DevicePolicy.
 * Each bind asks DevicePolicy again whether the package is enabled, so the checkbox and the
 * package-name colour (blue enabled, red disabled) follow the live state, not the model. Tapping a
 * card opens PackageDetailDialogActivity with the displayed name and package name.
 */
package com.torrovia.packagedisablerpro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.detailview.PackageDetailDialogActivity;
import com.torrovia.packagedisablerpro.model.PackageModel;
import com.torrovia.packagedisablerpro.policy.DevicePolicy;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    // Initializing packages list
    private List<PackageModel> packages = null;

    /**
     * A null list leaves the field null, so getItemCount would throw until setPackages supplies a
     * list. A non-null list is kept by reference, not copied.
     */
    public CardAdapter(List<PackageModel> packages, Context context) {
        if (packages != null) {
            this.packages = packages;
            notifyDataSetChanged();
        }
    }

    // Total number of packages
    @Override
    public int getItemCount() {
        return packages.size();
    }

    // Inflating the view, returning view holder
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return inflateViewHolder(viewGroup, i);
    }

    // Setup view items for each package
    @Override
    public void onBindViewHolder(final CardViewHolder holder, int i) {
        final PackageModel item = packages.get(i);
        final String packageName = packages.get(i).getPackageName();
        holder.nameText.setText(packages.get(i).getAppName());
        holder.packageText.setText(packageName);
        // For example, version name "1.2" and code 12 display as "Version : 1.2 / 12".
        holder.infoText.setText("Version : " + packages.get(i).getVersionName() + " / " + packages.get(i).getVersionCode());
        try {
            // A null icon array throws on length and is caught, so the holder keeps whatever
            // bitmap it showed from an earlier binding.
            holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(packages.get(i).getIcon(), 0, packages.get(i).getIcon().length));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Package check box click event
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables or enables the package depending on the checkbox state
                if (holder.checkBox.isChecked()) {
                    if (DevicePolicy.getInstance().disablePackage(packageName, view.getContext()) == 1) {
                        holder.packageText.setTextColor(Color.RED);
                    } else {
                        Toast.makeText(view.getContext(), "Operation not supported ", Toast.LENGTH_SHORT).show();
                        holder.checkBox.setChecked(false);
                    }
                } else {
                    if (DevicePolicy.getInstance().enablePackage(packageName, view.getContext()) == 1) {
                        holder.packageText.setTextColor(Color.BLUE);
                    } else {
                        Toast.makeText(view.getContext(), "Operation not supported ", Toast.LENGTH_SHORT).show();
                        holder.checkBox.setChecked(true);
                    }
                }
            }
        });

        // Coloring item based on app type
        if (item.getStatus() == 100) {
            holder.nameText.setTextColor(Color.MAGENTA);
        } else if (item.getAppType() == 2 || item.getAppType() == 3) {
            holder.nameText.setTextColor(Color.parseColor("#009688"));
        } else {
            holder.nameText.setTextColor(Color.BLACK);
        }
        // Determining if package is enabled/disabled and setting
        // checkbox and text settings accordingly
        if (DevicePolicy.getInstance().isPackageEnabled(packages.get(i).getPackageName(), holder.context)) {
            holder.packageText.setTextColor(Color.BLUE);
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
            holder.packageText.setTextColor(Color.RED);
        }

    }


    // Updating package list
    public void setPackages(List<PackageModel> packages) {
        // The input is copied, so later changes to the caller's list do not affect the adapter. A
        // null argument throws inside addAll.
        this.packages = new ArrayList<>();
        this.packages.addAll(packages);
        notifyDataSetChanged();
    }

    /**
     * This is the adapter's own list, so a caller's edits show up after the next notify.
     */
    public List<PackageModel> getPackages() {
        return packages;
    }

    // Rebinding re-reads each package's live enabled state
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Has the same effect as refresh.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    // Inflating the view
    public CardViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false lets the RecyclerView attach the card itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_item, viewGroup, false);

        return new CardViewHolder(itemView);
    }

    // Creating field objects in home cards
    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final CardView cardView;
        public final Context context;
        final ImageView icon;
        public final TextView nameText;
        public final TextView packageText;
        public final TextView infoText;
        public final CheckBox checkBox;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            icon = (ImageView) itemView.findViewById(R.id.iv_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_text_pname);
            packageText = (TextView) itemView.findViewById(R.id.tv_packagename);
            infoText = (TextView) itemView.findViewById(R.id.tv_package_info);
            checkBox = (CheckBox) itemView.findViewById(R.id.package_checkbox_disable);
            // The whole card opens details, while the checkbox handles its own clicks.
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The extras come from the bound TextViews, so they carry the last displayed text,
                // not the model.
                if (nameText != null && packageText != null) {

                    Intent intent = new Intent(view.getContext(), PackageDetailDialogActivity.class);
                    // This flag lets the start succeed even when the view's context is not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("name", nameText.getText().toString());
                    // Both extras carry the displayed text as a String. For packagename this is the
                    // package name set during bind.
                    intent.putExtra("packagename", packageText.getText().toString());
                    view.getContext().startActivity(intent);
                }
            } catch (Exception e) {
            /* Do nothing */
            }
        }
    }


}
