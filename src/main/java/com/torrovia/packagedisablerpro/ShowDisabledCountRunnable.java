/*
 * Posted to the activity's handler after a bloatware run; it shows an info dialog with the static
 * AllAppsActivity.disabledCount, the total that thread set.
 */
package com.torrovia.packagedisablerpro;

/** Runnable to show Bloatware disabled count dialog. */
class ShowDisabledCountRunnable implements Runnable {
	final DisableBloatwareThread parent;

	ShowDisabledCountRunnable(DisableBloatwareThread parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		this.parent.activity.showInfoDialog(this.parent.activity.context, "Bloatware",
				this.parent.activity.getString(R.string.all_app_total_apckages_disabled)
				+ AllAppsActivity.disabledCount);
	}
}
