/*
 * Enables the package named in the dialog's text field through the shared lock state and reports
 * the result in a long toast.
 */
package com.torrovia.packagedisablerpro;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class EnablePackageListener implements DialogInterface.OnClickListener {
	final AllAppsActivity activity;
	final EditText packageInput;

	EnablePackageListener(AllAppsActivity activity, EditText packageInput) {
		this.activity = activity;
		this.packageInput = packageInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String pName = this.packageInput.getEditableText().toString();
		// Short-circuit: an empty name never reaches enableApplication; it and a failed enable
		// both show the Missing toast.
		if ((!AllAppsActivity.isNullOrEmpty(pName)) && (this.activity.adapter.lockState.enableApplication(pName))) {
			Toast.makeText(this.activity.context, "Package : " + pName + " Enabled", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this.activity.context, "Package : " + pName + " Missing", Toast.LENGTH_LONG).show();
		}
	}
}
