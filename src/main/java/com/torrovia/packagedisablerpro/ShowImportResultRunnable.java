/*
 * Shows the import result dialog. The message joins the disabled string, the count and the
 * packages string with no added spaces, so any spacing must come from the string resources.
 */
package com.torrovia.packagedisablerpro;

/** Show result of the import operation */
class ShowImportResultRunnable implements Runnable {
	final AllAppsActivity activity;
	final int count;

	ShowImportResultRunnable(AllAppsActivity activity, int count) {
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void run() {
		activity.showInfoDialog(activity.context,
				activity.getString(R.string.import_packages),
				activity.getString(R.string.disabled)
				+ this.count
				+ activity.getString(R.string.packages));
	}
}
