/*
 * Background worker that takes the package array the lock state returns for
 * getApplicationStates(false) and sets all of them to true in one call. It then zeroes the shared
 * disabled count and hands the refresh and the count dialog to the activity's handler.
 */
package com.torrovia.packagedisablerpro;

import android.app.ProgressDialog;

/** Thread that enables every disabled package and shows how many were enabled. */
class PackageScanThread extends Thread {
	final AllAppsActivity activity;
	final ProgressDialog progressDialog;

	PackageScanThread(AllAppsActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		String[] packages = this.activity.adapter.lockState.getApplicationStates(false);
		// Nothing to change: only the dialog is dismissed, with no refresh message and no count
		// dialog.
		if (packages == null || packages.length < 1)
		{
			this.progressDialog.dismiss();
			return;
		}
		this.activity.adapter.lockState.setApplicationStates(packages, true);
		this.activity.adapter.lockState.disabledCount = 0;
		this.progressDialog.dismiss();
		this.activity.handler.sendEmptyMessage(0);
		this.activity.handler.post(new ShowEnabledCountRunnable(this, packages));
	}
}
