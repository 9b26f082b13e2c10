/*
 * Background worker that disables each installed package that is on the AppPackages list and still
 * enabled. It then dismisses the progress dialog and hands UI work back to the activity's handler.
 */
package com.torrovia.packagedisablerpro;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;

import com.torrovia.packagedisablerpro.lists.AppPackages;

/** Thread to do the disabling of the Bloatware listed apps. */
class DisableBloatwareThread extends Thread {
	final AllAppsActivity activity;
	final ProgressDialog progressDialog;

	DisableBloatwareThread(AllAppsActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run()
	{
		// Static counter holds this run's total for ShowDisabledCountRunnable, so it is reset
		// here; lockState.disabledCount is the running total and is only incremented.
		AllAppsActivity.disabledCount = 0;
		for (ApplicationInfo appInfo : this.activity.installedApps)
		{
			// Skips null entries, packages already disabled and packages not on the list.
			if ((appInfo == null) ||
					(!this.activity.adapter.lockState.isApplicationEnabled(appInfo.packageName)) ||
					(!AppPackages.isListed(appInfo.packageName))) {
				continue;
			}
			this.activity.adapter.lockState.disableApplication(appInfo.packageName);
			AllAppsActivity.disabledCount += 1;
			this.activity.adapter.lockState.disabledCount += 1;
		}

		this.progressDialog.dismiss();
		// Refresh message and count dialog go through the handler because this code runs off the
		// UI thread.
		this.activity.handler.sendEmptyMessage(0);
		this.activity.handler.post(new ShowDisabledCountRunnable(this));
	}
}
