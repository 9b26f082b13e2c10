/*
 * Button click handler that opens the startup screen through StartupHelper.launchStartup with the
 * activity's context; the clicked view is ignored.
 */
package com.torrovia.packagedisablerpro;

import android.view.View;

import com.torrovia.packagedisablerpro.startup.StartupHelper;

class StartupButtonClickListener implements View.OnClickListener {
	final AllAppsActivity activity;

	StartupButtonClickListener(AllAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		StartupHelper.launchStartup(activity.context);
	}
}
