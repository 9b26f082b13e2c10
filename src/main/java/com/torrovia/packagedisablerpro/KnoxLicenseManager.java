/*
 * Lazily created process-wide singleton that turns numeric license result codes into readable
 * messages and listens for license status broadcasts. startMonitoring creates a fresh
 * ElmLicenseReceiver bound to this manager and registers it on the stored context. stopMonitoring
 * unregisters that receiver and clears the field. A LicenseListener can be stored through
 * setLicenseListener in a package-visible field.
 */
package com.torrovia.packagedisablerpro;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

public class KnoxLicenseManager {

	static final String TAG = KnoxLicenseManager.class.getSimpleName();
	private static final Object lock = new Object();
	private static KnoxLicenseManager instance = null;
	private Context context = null;
	private ElmLicenseReceiver receiver = null;
	private KnoxLicenseReceiver callback = null;
	LicenseListener listener = null;

	private KnoxLicenseManager(final Context context) {
		Log.i(TAG, "[KnoxLicense] New SamsungKnoxLicense from " + context);
		this.context = context;
	}

	/**
	 * Only the first caller's context is kept; later calls return the same instance even when
	 * passed a different context. Holding the lock ensures the instance is created once across
	 * threads.
	 */
	public static KnoxLicenseManager getInstance(final Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new KnoxLicenseManager(context);
			}
			return instance;
		}
	}

	/**
	 * Each listed code maps to a fixed text, for example 201 gives "Invalid license"; any unlisted
	 * code returns "??".
	 */
	String getErrorMessage(int code) {
		String message;
		switch (code) {
		case 0:
			message = "Success";
			break;
		case 101:
			message = "Null parameter";
			break;
		case 102:
			message = "Unknown error";
			break;
		case 201:
			message = "Invalid license";
			break;
		case 202:
			message = "No more registration with this license";
			break;
		case 203:
			message = "License terminated";
			break;
		case 204:
			message = "Invalid package name";
			break;
		case 205:
			message = "Not current date";
			break;
		case 301:
			message = "Internal error";
			break;
		case 401:
			message = "Internal server error";
			break;
		case 501:
			message = "Network disconnected";
			break;
		case 502:
			message = "General network error";
			break;
		case 601:
			message = "User disagrees License agreement";
			break;
		case 700:
			message = "License deactivated";
			break;
		case 701:
			message = "License expired";
			break;
		case 702:
			message = "Quantity exhausted";
			break;
		case 703:
			message = "Activation not found";
			break;
		default:
			message = "??";
			break;
		}
		return message;
	}

	private void setReceiverRegistered(boolean register) {

		Log.d(TAG, "[KnoxLicense] manageElmLicenseReceiver to " + register);

		if (register) {
			receiver = new ElmLicenseReceiver(this);
			IntentFilter intent_filter = new IntentFilter();
			// The receiver only gets broadcasts carrying this action string.
			intent_filter.addAction("edm.intent.action.license.status");
			context.registerReceiver(receiver, intent_filter);
		} else {
			// Unregistering does nothing when no receiver is held, so stopMonitoring may be called
			// repeatedly or before startMonitoring.
			if (receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		}
	}

	public void stopMonitoring() {
		setReceiverRegistered(false);
	}

	public void setLicenseListener(LicenseListener listener) {
		this.listener = listener;
	}

	public void startMonitoring() {
		setReceiverRegistered(true);
	}

}
