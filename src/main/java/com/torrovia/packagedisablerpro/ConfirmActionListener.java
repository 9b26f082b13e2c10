package com.torrovia.packagedisablerpro;

import android.content.DialogInterface;

import java.io.IOException;

class ConfirmActionListener implements DialogInterface.OnClickListener {
	final AllAppsActivity activity;

	ConfirmActionListener(AllAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			activity.disableAllBloatware();
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.reloadApps();
	}
}
