/*
 * Dialog button handler that asks the activity to remove its device admin registration whenever
 * the button it is attached to is clicked.
 */
package com.torrovia.packagedisablerpro;

import android.content.DialogInterface;

class ClearAppsDialogListener implements DialogInterface.OnClickListener {
	final AllAppsActivity activity;

	ClearAppsDialogListener(AllAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.activity.removeDeviceAdmin();
	}
}
