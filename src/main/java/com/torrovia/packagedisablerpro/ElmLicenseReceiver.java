/*
 * Receives license status broadcasts for a KnoxLicenseManager and logs the status, permission
 * group and the manager's text for the error code. It then reports the outcome to the manager's
 * listener if one is set. An error code of 0 counts as granted; any other code goes to
 * onLicenseError.
 */
package com.torrovia.packagedisablerpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ElmLicenseReceiver extends BroadcastReceiver {

	final KnoxLicenseManager manager;

	public ElmLicenseReceiver(KnoxLicenseManager klm) {
		this.manager = klm;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Log.d(KnoxLicenseManager.TAG, "[KnoxLicense] *ELM* Action received is " + action);

		if (action.equals("edm.intent.action.license.status")) {
			String status = intent.getStringExtra("edm.intent.extra.license.status");
			// Integer.MIN_VALUE when the extra is absent, which is non-zero and so is reported
			// through onLicenseError.
			int errorCode = intent.getIntExtra("edm.intent.extra.license.errorcode",
			                                   Integer.MIN_VALUE);
			String perms = intent.getStringExtra("edm.intent.extra.license.perm_group");

			Log.i(KnoxLicenseManager.TAG,
			      "[KnoxLicense] ELM license status is: " + status + ", type is " + perms);
			Log.d(KnoxLicenseManager.TAG,
			      "[KnoxLicense] ELM State: " + manager.getErrorMessage(errorCode));

			if (manager.listener != null) {
				if (errorCode == 0) manager.listener.onLicenseGranted();
				else manager.listener.onLicenseError(errorCode);
			}

			return;
		}
		// Any other action is only logged as an error.
		if (!action.equals("edm.intent.action.license.status")) {
			Log.e(KnoxLicenseManager.TAG,
			      "[KnoxLicense] ELM error: Unknown action received (" + action + ")");
			return;
		}
	}
}
