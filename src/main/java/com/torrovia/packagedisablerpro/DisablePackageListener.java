/*
 * Disables the package typed into the dialog's text field through the shared lock state and
 * reports the outcome in a long toast.
 */
package com.torrovia.packagedisablerpro;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class DisablePackageListener implements DialogInterface.OnClickListener {
	final AllAppsActivity activity;
	final EditText packageInput;

	DisablePackageListener(AllAppsActivity activity, EditText packageInput) {
		this.activity = activity;
		this.packageInput = packageInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String pName = this.packageInput.getEditableText().toString();

		// Substring test, so any input containing either name, not only an exact match, returns
		// with no toast and no disable call.
		if ((pName.contains("com.sec.esdk.elm")) || (pName.contains("com.samsung.klmsagent"))) {
			return;
		}
		// Empty input and a false result from disableApplication both give the same Missing toast.
		if ((!AllAppsActivity.isNullOrEmpty(pName)) && (this.activity.adapter.lockState.disableApplication(pName))) {
			Toast.makeText(this.activity.context, "Package : " + pName + " Disabled", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this.activity.context, "Package : " + pName + " Missing", Toast.LENGTH_LONG).show();
		}
	}
}
