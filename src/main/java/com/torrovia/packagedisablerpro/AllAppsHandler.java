/*
 * Forwards message code 0 to the owning activity to refresh its memory usage display; any other
 * code is ignored.
 */
package com.torrovia.packagedisablerpro;

import android.os.Handler;
import android.os.Message;

class AllAppsHandler extends Handler {
	final AllAppsActivity activity;

	AllAppsHandler(final AllAppsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 0:
			activity.updateMemoryUsage();
			break;
		default:
			break;
		}
	}

}
