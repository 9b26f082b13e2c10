/*
 * Changes the kiosk PIN from a dialog with old PIN, new PIN, confirmation and email fields. The
 * new PIN is saved only when the old PIN matches and both new entries agree. Then it sends a
 * license request with the email, new PIN and serial number and marks the admin removable. Each
 * failed check gets its own toast.
 */
package com.torrovia.packagedisablerpro;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class PinChangeDialogListener implements DialogInterface.OnClickListener {
	final AllAppsActivity activity;
	final View dialogView;

	PinChangeDialogListener(AllAppsActivity activity, View view) {
		this.activity = activity;
		this.dialogView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// CHECK OLD PIN
		if (activity.adapter.lockState.getKioskPin().equals(((EditText) dialogView.findViewById(R.id.oldpin)).getText().toString())) {

			// COMPARE NEW PIN AND CONFIRM PIN
			EditText newpinText = (EditText) dialogView.findViewById(R.id.newpin);
			EditText newpinText2 = (EditText) dialogView.findViewById(R.id.confirmpin);

			// contentEquals compares exact text, so an entry with a trailing space does not match
			// one without it.
			if (newpinText.getText().toString().contentEquals(newpinText2.getText().toString())) {
				activity.adapter.lockState.saveKioskPin(newpinText.getText().toString());

				EditText newemailText = (EditText) dialogView.findViewById(R.id.email);

				activity.adapter.lockState.sendLicenseRequest(newemailText.getText().toString(), newpinText.getText().toString(),
						activity.adapter.lockState.getSerialNumber2(), "PD PRO 2.7");

				activity.adapter.lockState.setAdminRemovable(true);

				Toast.makeText(activity.context, R.string.all_app_new_password_conformed, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity.context, R.string.all_app_password_not_confirmed,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity.context, R.string.all_app_wrong_password, Toast.LENGTH_LONG).show();
		}

		// Runs on every path, closing the dialog whether the change succeeded or not.
		dialog.cancel();
	}
}
