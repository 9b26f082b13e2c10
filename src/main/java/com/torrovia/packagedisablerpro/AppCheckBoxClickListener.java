/*
 * Handles a tap on one row's checkbox in the app list. A checked box asks the shared lock state to
 * disable that row's package, and an unchecked box asks it to enable it. On success it shows a
 * toast, recolours the package text (red for disabled, blue for enabled) and adjusts the shared
 * disabled count. On failure it puts the box back.
 */
package com.torrovia.packagedisablerpro;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

class AppCheckBoxClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final int position;
	final AppViewHolder holder;

	AppCheckBoxClickListener(AppListAdapter adapter, int position, AppViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View view)
	{
		ApplicationInfo packageInfo = this.adapter.applications.get(this.position);
		// By the time onClick runs the box has already toggled, so isChecked() is the state the
		// user just chose.
		if (this.holder.checkBox.isChecked()) {
			if (this.adapter.lockState.disableApplication(packageInfo.packageName))
			{
				Toast.makeText(
						this.adapter.context,
						this.adapter.context
						.getString(R.string.app_adapter_package_disabled)
						+ packageInfo.packageName, Toast.LENGTH_SHORT)
						.show();
				this.holder.detailView.setTextColor(Color.RED);
				this.adapter.lockState.disabledCount += 1;
			}
			else
			{
				Toast.makeText(this.adapter.context,
						R.string.app_adapter_package_disable_error,
						Toast.LENGTH_SHORT).show();
				// Undo the toggle so the box keeps showing the package as enabled.
				this.holder.checkBox.setChecked(false);
			}
		}
		else if (this.adapter.lockState.enableApplication(packageInfo.packageName))
		{
			Toast.makeText(
					this.adapter.context,
					this.adapter.context
					.getString(R.string.app_adapter_package_enabled)
					+ packageInfo.packageName, Toast.LENGTH_SHORT)
					.show();
			this.adapter.lockState.disabledCount -= 1;
			this.holder.detailView.setTextColor(Color.BLUE);
		}
		else
		{
			// Enable failed: re-check the box so it still shows the package as disabled, with no
			// toast.
			this.holder.checkBox.setChecked(true);
		}
		// Sent on every path, failures included, so the handler hears about each tap.
		this.adapter.handler.sendEmptyMessage(0);
	}
}
