package com.torrovia.packagedisablerpro;

import android.content.DialogInterface;

/** Listener which does nothing -- just dismisses the dialog when someone clicks the button. */
class NeutralDialogListener implements DialogInterface.OnClickListener {
	final AllAppsActivity activity;

	NeutralDialogListener(AllAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// do nothing
	}
}
