/*
 * Starts AdminConfirmActivity from the activity's context and finishes the activity, so the list
 * screen closes once the confirm screen is opened.
 */
package com.torrovia.packagedisablerpro;

import android.content.Intent;

import com.torrovia.packagedisablerpro.startup.AdminConfirmActivity;

/** Runnable which launches #AdminConfirmActivity. */
	class LaunchAdminConfirmRunnable implements Runnable {
		final AllAppsActivity activity;

		LaunchAdminConfirmRunnable(AllAppsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Intent i = new Intent(activity.getApplicationContext(), AdminConfirmActivity.class);
			activity.context.startActivity(i);
			activity.finish();
		}
	}
