package com.torrovia.packagedisablerpro;

import android.content.DialogInterface;

/** Listener which does nothing -- just dismisses the dialog when someone clicks the button. */
class DismissDialogListener implements DialogInterface.OnClickListener {
	final AllAppsActivity activity;

	DismissDialogListener(AllAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
