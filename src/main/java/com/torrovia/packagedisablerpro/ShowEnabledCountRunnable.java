/*
 * Shows the enabled-count dialog after PackageScanThread finishes; the number is the length of the
 * package array that thread passed to setApplicationStates, not a separate count.
 */
package com.torrovia.packagedisablerpro;

/** Runnable to show enabled apps count dialog. */
class ShowEnabledCountRunnable implements Runnable {
	final PackageScanThread parent;
	final String[] packages;

	ShowEnabledCountRunnable(PackageScanThread parent, String[] packages) {
		this.parent = parent;
		this.packages = packages;
	}

	@Override
	public void run() {
		this.parent.activity.showInfoDialog(this.parent.activity.context,
				this.parent.activity.getString(R.string.all_app_packages),
				this.parent.activity.getString(R.string.all_app_total_packages_enabled)
				+ this.packages.length);
	}
}
