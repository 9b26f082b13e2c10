/*
 * Loads installed applications in the background and puts them into the activity's list.
 * onPreExecute shows a non-cancelable progress dialog. doInBackground filters the package
 * manager's list, stores it in installedApps and builds the AppListAdapter. onPostExecute, back on
 * the UI thread, attaches that adapter and hides the dialog. The raw AsyncTask overrides just
 * forward to the typed helpers.
 */
package com.torrovia.packagedisablerpro;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

class LoadAppsTask extends AsyncTask {
	final AllAppsActivity activity;
	private ProgressDialog progressDialog = null;

	LoadAppsTask(AllAppsActivity activity) {
		this.activity = activity;
	}

	private void showProgress()
	{
		try
		{
			// Created once and reused, so a second showProgress does not stack dialogs.
			if (this.progressDialog == null)
			{
				this.progressDialog = new ProgressDialog(this.activity);
				this.progressDialog.setMessage(this.activity.getString(R.string.all_app_loading));
				this.progressDialog.setIndeterminate(false);
				this.progressDialog.setCancelable(false);
			}
			this.progressDialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void hideProgress()
	{
		try
		{
			// Dismisses only a showing dialog; exceptions from showing or dismissing are printed
			// rather than thrown.
			if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
				this.progressDialog.dismiss();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected Void loadInstalledApps(Void... params)
	{
		// installedApps must be set before the adapter is built, since the adapter takes that same
		// list.
		this.activity.installedApps = this.activity.filterPackages(this.activity.packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
		this.activity.adapter = new AppListAdapter(this.activity, R.layout.snippet_list_row, this.activity.installedApps, this.activity.handler);
		return null;
	}

	protected void onLoadFinished(Void result)
	{
		if (this.activity.adapter != null) {
			this.activity.setListAdapter(this.activity.adapter);
		}
		hideProgress();
		super.onPostExecute(result);
	}

	protected void updateLoadProgress(Void... progress)
	{
		super.onProgressUpdate(progress);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadInstalledApps();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		onLoadFinished((Void)result);
	}

	@Override
	protected void onPreExecute() {
		showProgress();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateLoadProgress((Void[])values);
	}
}
