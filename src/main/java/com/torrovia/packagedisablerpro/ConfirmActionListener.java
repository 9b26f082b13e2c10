/*
 * Confirmation handler that runs the activity's bloatware disabling and then reloads the app list;
 * an exception from the first step is printed, and the reload still runs.
 */
package com.torrovia.packagedisablerpro;

import android.content.DialogInterface;

class ConfirmActionListener implements DialogInterface.OnClickListener {
	final AllAppsActivity activity;

	ConfirmActionListener(AllAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			activity.disableBloatware();
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.reloadAppList();
	}
}
