/*
 * Receives a second kind of license status broadcast and only logs it: the status, the text the
 * manager gives for the error code, the activation initiator, package name and result type. It
 * notifies no listener. Its own manager field is not read, because the message comes from the
 * manager's shared instance for the context. Other actions are logged as errors.
 */
package com.torrovia.packagedisablerpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class KnoxLicenseReceiver extends BroadcastReceiver {

	KnoxLicenseManager manager;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Log.d(KnoxLicenseManager.TAG, "[KnoxLicense] *KNOX* Action received is " + action);

		if (action.equals("edm.intent.action.knox_license.status")) {
			String status = intent.getStringExtra("edm.intent.extra.knox_license.status");
			// -42 is the fallback when the error code extra is absent.
			int errorCode = intent.getIntExtra("edm.intent.extra.knox_license.errorcode", -42);

			Log.i(KnoxLicenseManager.TAG, "[KnoxLicense] KNOX license status is : " + status);
			Log.d(KnoxLicenseManager.TAG,
			      "[KnoxLicense] KNOX State: " + KnoxLicenseManager.getInstance(context).getErrorMessage(errorCode));

			// Missing integer extras log as Integer.MIN_VALUE and missing strings as null.
			int initiator = intent.getIntExtra("edm.intent.extra.knox_license.activaton_initiator",
			                                 Integer.MIN_VALUE);
			String packageName = intent.getStringExtra("edm.intent.extra.knox_license.data.pkgname");
			int resultType = intent.getIntExtra("edm.intent.extra.knox_license.result_type",
			                                  Integer.MIN_VALUE);
			Log.i(KnoxLicenseManager.TAG, "[KnoxLicense] KNOX license initiator is: " + initiator);
			Log.i(KnoxLicenseManager.TAG,
			      "[KnoxLicense] KNOX license packageName is: " + packageName);
			Log.i(KnoxLicenseManager.TAG,
			      "[KnoxLicense] KNOX license resultType is: " + resultType);

			return;
		}
		if (!action.equals("edm.intent.action.knox_license.status")) {
			Log.e(KnoxLicenseManager.TAG,
			      "[KnoxLicense] KNOX error: Unknown action received (" + action + ")");
			return;
		}
	}
}
