/*
 * Opens a share chooser for a plain-text message with a fixed subject and body, and attaches the
 * file at filePath as a file Uri.
 */
package com.torrovia.packagedisablerpro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class ShareDisabledListListener implements View.OnClickListener {
	final AllAppsActivity activity;
	final String filePath;

	ShareDisabledListListener(AllAppsActivity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.fromFile(new File(this.filePath));
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.SUBJECT", "My Disabled Packages");
		intent.putExtra("android.intent.extra.TEXT", "Attached my disabled list, get the app from play  \nhttps://play.google.com/store/apps/details?id=com.torrovia.packagedisablerpro\n\nWill improve battery life and performance");
		intent.putExtra("android.intent.extra.STREAM", uri);
		// The chooser lists any app that handles SEND, not only email apps; the title is just a
		// label.
		activity.startActivity(Intent.createChooser(intent, "Email:"));
	}
}
