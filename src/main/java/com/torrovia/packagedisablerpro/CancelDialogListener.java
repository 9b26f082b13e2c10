/*
 * Button handler that runs no code of its own, so clicking only closes the dialog; the stored
 * activity is not used.
 */
package com.torrovia.packagedisablerpro;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final AllAppsActivity activity;

	CancelDialogListener(AllAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
