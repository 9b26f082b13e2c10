/*
 * Lists installed applications in a searchable list and lets the user disable or re-enable
 * packages through the DeviceStatus singleton, one at a time, manually by name, or in bulk.
 * LoadAppsTask reads and filters the app list off the UI thread, then hands installedApps to an
 * AppListAdapter; loadedApps keeps a full copy so the system, installed and disabled views can
 * rebuild installedApps in place without a reload. Bulk work runs on plain threads and reports
 * back through handler, whose message 0 refreshes the memory readout. onCreate must set context,
 * disabler and packageManager before the first load or any menu action.
 */
package com.torrovia.packagedisablerpro;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.lists.KnoxPackages;
import com.torrovia.packagedisablerpro.lists.AppPackages;
import com.torrovia.packagedisablerpro.activity.HwSettingsActivity;
import com.torrovia.packagedisablerpro.utils.PackageUtils;
import com.torrovia.packagedisablerpro.fileexplorer.FileexplorerActivity;
import com.torrovia.packagedisablerpro.service.PasswordToCloudIntentService;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;
import com.torrovia.packagedisablerpro.startup.DeviceStatus;
import com.torrovia.packagedisablerpro.startup.FeedbackHelper;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllAppsActivity extends ListActivity {
	
	/**
	 * Orders apps by package name using the default locale's Collator, so ordering follows locale
	 * collation rules rather than raw character codes.
	 */
	private static final Comparator<ApplicationInfo> packageComparator =
			new Comparator<ApplicationInfo>() {
		final Collator collator = Collator.getInstance();
		public int compareByPackageName(ApplicationInfo pr1, ApplicationInfo pr2)
		{
			return collator.compare(pr1.packageName, pr2.packageName);
		}
		@Override
		public int compare(ApplicationInfo pr1, ApplicationInfo pr2) {
			return compareByPackageName(pr1, pr2);
		}
	};
	/**
	 * Set once in onCreate; every enable, disable and state query in this activity goes through
	 * it.
	 */
	private DeviceStatus disabler;
	PackageManager packageManager = null;
	/**
	 * Backing list of the adapter. Each load assigns a new list, while the show* methods clear and
	 * refill it in place so the adapter keeps seeing the same object.
	 */
	List<ApplicationInfo> installedApps = null;
	/**
	 * Full filtered list from the last load, kept apart from installedApps so the view filters can
	 * narrow the display and later widen it again.
	 */
	List<ApplicationInfo> loadedApps = null;
	AppListAdapter adapter = null;
	private final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
	Context context;
	/**
	 * Written by the worker thread in disableBloatware and read by the runnable that thread posts
	 * to handler.
	 */
	static int disabledCount = 0;
    private TextView unusedTextViewOne=null;
	private TextView unusedTextViewTwo=null;
	private TextView memoryTotalText = null;
	private TextView unusedTextViewThree=null;

	
	/**
	 * Keeps every app that is not on the KnoxPackages list, and keeps a listed app only while it
	 * is disabled, so listed packages show up only when there is something to re-enable. Example:
	 * A unlisted, B listed and enabled, C listed and disabled gives A and C. The result is sorted
	 * by display label through packageManager, so packageManager must already be set.
	 */
	List<ApplicationInfo> filterPackages(List<ApplicationInfo> dirtyList)
	{
		
		ArrayList<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo applicationInfo : dirtyList) {
			if (KnoxPackages.isListed(applicationInfo.packageName)) {
				if (!disabler.isPackageEnabled(applicationInfo.packageName)) {
					filteredList.add(applicationInfo);
				}
			} else {
				filteredList.add(applicationInfo);
			}
		}
		Collections.sort(filteredList, new ApplicationInfo.DisplayNameComparator(packageManager));
		return filteredList;
	}
	
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there;
	 * worker threads send message 0 to refresh memory usage, and any other code is ignored.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:{
				updateMemoryUsage();
			}
			break;
			}
		}
	};
	
	
	
	/**
	 * Inflates custom_dialog, fills its header and message, hides the email button and wires the
	 * feedback button; OK only closes the dialog.
	 */
	void showInfoDialog(
			final Context context,
			final String title,
			final String message) {

			LayoutInflater factory=LayoutInflater.from(context);
			final View dialogblank=factory.inflate(R.layout.custom_dialog,
					null);
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setView(dialogblank);

			TextView text = (TextView) dialogblank.findViewById(R.id.textView_header);
			text.setText(title);
			
			TextView helpMsg = (TextView) dialogblank.findViewById(R.id.TextView_error_msg);
			helpMsg.setText(message);
			Button btnemail=(Button)dialogblank.findViewById(R.id.button_email);
			btnemail.setVisibility(View.GONE);
			Button btnfeedback=(Button)dialogblank.findViewById(R.id.button_feedback);
			btnfeedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					FeedbackHelper.sendFeedback(AllAppsActivity.this.context);
				}
			});

			dialog.setPositiveButton(R.string.common_text_ok, null);

			AlertDialog alert = dialog.create();
			alert.show();  
	}
	
	/**
	 * Same layout as showInfoDialog, but the email button shares the exported file as an
	 * attachment; used for the export result in onActivityResult.
	 */
	private void showExportDialog(
			final Context context,
			final String title,
			final String message, final String path) {


			LayoutInflater factory=LayoutInflater.from(context);
			final View dialogblank=factory.inflate(R.layout.custom_dialog,
					null);
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setView(dialogblank);

			TextView text = (TextView) dialogblank.findViewById(R.id.textView_header);
			text.setText(title);
			
			TextView helpMsg = (TextView) dialogblank.findViewById(R.id.TextView_error_msg);
			helpMsg.setText(message);

			Button btnemail=(Button)dialogblank.findViewById(R.id.button_email);
			btnemail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The Uri is built from path only when the button is pressed, using the path
					// returned by the file explorer.
					Uri uri = Uri.fromFile(new File(path));
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "My Disabled Packages");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "Attached my disabled list, get the app from play  \n"+""
					       +"https://play.google.com/store/apps/details?id=com.example.app\n\nWill improve battery life and performance");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(sharingIntent, "Email:"));
				}
			});
			
			Button btnfeedback=(Button)dialogblank.findViewById(R.id.button_feedback);
			btnfeedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					FeedbackHelper.sendFeedback(AllAppsActivity.this.context);
				}
			});
			
			dialog.setPositiveButton(R.string.common_text_ok, null);
			

			AlertDialog alert = dialog.create();
			alert.show();  
		
	}

	/**
	 * Confirmation for bulk disabling. OK calls disableBloatware and then reloadAppList; the
	 * swallowed exception still lets the reload run. disableBloatware returns as soon as its
	 * worker thread starts, so the reload begins while disabling may still be going on.
	 */
	private void showDisableBloatwareDialog(final String title, final String message)
	{

		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogblank = factory.inflate(R.layout.custom_dialog,
				null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(dialogblank);

		TextView text = (TextView) dialogblank.findViewById(R.id.textView_header);
		text.setText(title);
		text.setTextSize(20);
		TextView helpMsg = (TextView) dialogblank.findViewById(R.id.TextView_error_msg);
		helpMsg.setText(message);

		Button btnemail = (Button) dialogblank.findViewById(R.id.button_email);

		btnemail.setVisibility(View.GONE);

		Button btnfeedback = (Button) dialogblank.findViewById(R.id.button_feedback);
		btnfeedback.setVisibility(View.GONE);
		dialog.setPositiveButton(
				"OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							disableBloatware();
						} catch (Exception exp) {
							//Do Nothing
						}
						reloadAppList();
					}

				});
		dialog.setNegativeButton(
				"Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog alert = dialog.create();
		alert.show();
	}
	
	static boolean isNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * Both byte counts are divided by 1,000,000 with integer division, so 2,500,000,000 used out
	 * of 3,999,999,999 total reads "2500 / 3999 MB".
	 */
	void updateMemoryUsage() 
	{
		memoryTotalText.setText(Long.toString(disabler.getUsedMemory()/1000000) +" / "+
				Long.toString(disabler.getTotalMemory()/1000000) + " MB");
	}

	/**
	 * Positive button disables and negative button enables the typed package. Empty input or a
	 * false result from disabler shows the "Missing" toast.
	 */
	private void showManualDialog() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Enable / Disable manually");
		alert.setMessage("Enter full package name");
		             
		// Set an EditText view to get user input 
		final EditText input = new EditText(context);
		alert.setView(input);

		alert.setPositiveButton("Disable", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {
		          String pkg = input.getEditableText().toString();
		          // Uses contains rather than equals, so any name holding either substring is
		          // refused with no toast at all.
		          if (pkg.contains("com.sec.esdk.elm")) {
		        	  return;
		          }
		          if (pkg.contains("com.samsung.klmsagent")) {
		        	  return;
		          }
		          // The empty check comes first, so disablePackage is never called with an empty
		          // name.
		          if (!isNullOrEmpty(pkg) && disabler.disablePackage(pkg)) {
		        	  Toast.makeText(context, "Package : " + pkg + " Disabled", Toast.LENGTH_LONG).show();
		          } else {
		        	  Toast.makeText(context, "Package : " + pkg + " Missing", Toast.LENGTH_LONG).show();
		          }
		      }
		    });
		
		alert.setNegativeButton("Enable", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {
		          String pkg = input.getEditableText().toString();
		          if (!isNullOrEmpty(pkg) && disabler.enablePackage(pkg)) {
		        	  Toast.makeText(context, "Package : " + pkg + " Enabled", Toast.LENGTH_LONG).show();
		          } else {
		        	  Toast.makeText(context, "Package : " + pkg + " Missing", Toast.LENGTH_LONG).show();
		          }
		      }
		    });
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	private void shareApp() 
	{
		String shareBody = "https://play.google.com/store/apps/details?id=com.example.app";
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "An excellent app to disable all bloatwares");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Disable all bloatwares in a single click (Samsung only)"+" \n "+""
		       +shareBody+" \n"+"Will improve battery life and performance");
		startActivity(Intent.createChooser(sharingIntent, "Share this app"));
	}

	/**
	 * An AsyncTask instance can run only once, so each reload creates a new task.
	 */
	void reloadAppList() {
		try {
			LoadAppsTask loadingTask = new LoadAppsTask();
			loadingTask.execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds installedApps from loadedApps with only apps whose FLAG_SYSTEM bit is set. clear
	 * plus addAll keeps the list object the adapter holds, and notifyDataSetChanged redraws it.
	 */
	private void showSystemApps() {
		try {
			ArrayList<ApplicationInfo> systemApps = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo app : loadedApps) {
				if (app != null) {
					boolean isSystem = (app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
					if (isSystem) {
						systemApps.add(app);
					}
				}
			}
			installedApps.clear();
			installedApps.addAll(systemApps);
			if (adapter!=null){
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Complement of showSystemApps: keeps apps without the FLAG_SYSTEM bit.
	 */
	private void showInstalledApps() 
	{
		try {
			ArrayList<ApplicationInfo> userApps = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo app : loadedApps) {
				if (app != null) {
					boolean isNotSystem = (app.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM;
					if (isNotSystem) {
						userApps.add(app);
					}
				}
			}
			installedApps.clear();
			installedApps.addAll(userApps);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Asks disabler for each package's current state, so the view reflects changes made after the
	 * last load.
	 */
	private void showDisabledApps() 
	{
		try {
			ArrayList<ApplicationInfo> disabledApps = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo app : loadedApps) {
				if (app != null) {
					if (!disabler.isPackageEnabled(app.packageName)) {
						disabledApps.add(app);
					}
				}
			}
			installedApps.clear();
			installedApps.addAll(disabledApps);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows a blocking spinner, then on a worker thread fetches the disabled packages and enables
	 * them all in one call. With none disabled, the spinner closes with no message and no reload.
	 * On success, handler first refreshes memory, then the posted runnable reloads the list and
	 * reports how many were enabled.
	 */
	private void enableAllPackages()
	{
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getString(R.string.all_app_progress_wait));
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();

		Thread thread  = new Thread() {
			@Override
			public void run() {
				final String[] disabled = disabler.getDisabledPackages(false);
				boolean isSucess = true;

				if (disabled != null && disabled.length >= 1) {
					disabler.setPackagesEnabled(disabled, true);
				}
				else {
					isSucess = false;
				}
				progress.dismiss();
				if (isSucess) {
					handler.sendEmptyMessage(0);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							reloadAppList();
							showInfoDialog(context,getString(R.string.all_app_packages),
									getString(R.string.all_app_total_packages_enabled) + disabled.length);
						}
					});
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Scans installedApps, which is the current view, so after showInstalledApps only user apps
	 * are candidates. Each app that is enabled and on the AppPackages list is disabled.
	 * disabledCount rises whatever disablePackage returns. The count is reported from a runnable
	 * posted to handler so the dialog is built on the UI thread.
	 */
	void disableBloatware() {
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getString(R.string.all_app_progress_wait));
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();

		Thread thread  = new Thread() {
			@Override
			public void run() {
				disabledCount = 0;
				for (ApplicationInfo app : installedApps) {
					if (app != null) {
						if (disabler.isPackageEnabled(app.packageName)) {
							if (AppPackages.isListed(app.packageName)) {
								disabler.disablePackage(app.packageName);
								disabledCount++;
							}
						}
					}
				}
				progress.dismiss();
				handler.sendEmptyMessage(0);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						showInfoDialog(context,"Bloatware",
								getString(R.string.all_app_total_apckages_disabled) + disabledCount);
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Android refuses to uninstall an app that is an active device admin, so the admin is removed
	 * before the system uninstall screen for this app's own package is opened.
	 */
	private void uninstallApp() {
		disabler.setProtected(true);
		removeDeviceAdmin();
		Uri packageUri = Uri.parse("package:"+getApplicationContext().getPackageName());
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		startActivity(uninstallIntent);
	}

	/**
	 * The old PIN must equal the stored password, and the new and confirm fields must match. Only
	 * then is the new PIN saved locally and passed, with the email and version string, to
	 * PasswordToCloudIntentService. Every branch ends with dialog.cancel.
	 */
	private void changePassword() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(AllAppsActivity.this);
		LayoutInflater factory = getLayoutInflater();
		final View dialogblank = factory.inflate(R.layout.pin_change_layout,
				null);
		dialog.setView(dialogblank);
		dialog.setPositiveButton(
				R.string.all_app_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						String currentpassword = PackageUtils.getPassword(context);
						EditText oldpin = (EditText) dialogblank.findViewById(R.id.oldpin);
						String Oldpinentered = oldpin.getText().toString();

						if (currentpassword.equals(Oldpinentered)) {
							EditText newpin = (EditText) dialogblank.findViewById(R.id.newpin);
							EditText confirmpin = (EditText) dialogblank
									.findViewById(R.id.confirmpin);
							if (newpin.getText().toString()
									.contentEquals(confirmpin.getText().toString())) { // CHECK
								// NEW
								// AND
								// CONFIRM
								// SAME
								PackageUtils.setPassword(newpin.getText().toString(), context);
								EditText email = (EditText) dialogblank.findViewById(R.id.email);
								PackageManager manager = context.getPackageManager();
								PackageInfo info = null;
								try {
									info = manager.getPackageInfo(context.getPackageName(), 0);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								// Version string has the form "versionName : versionCode", for
								// example "2.1 : 21".
								String appcode = info.versionName + " : " + info.versionCode;
								Intent changepwdIntent = new Intent(context,
										PasswordToCloudIntentService.class);
								changepwdIntent.putExtra("email", email.getText().toString());
								changepwdIntent.putExtra("code", appcode);
								changepwdIntent.putExtra("password", newpin.getText().toString());
								startService(changepwdIntent);
								Toast.makeText(context,
										R.string.all_app_new_password_conformed,
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context,
										R.string.all_app_password_not_confirmed,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, R.string.all_app_wrong_password, Toast.LENGTH_LONG)
							.show();
						}
						dialog.cancel();
					}

				});

		dialog.setNegativeButton(R.string.all_app_cancel,
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		dialog.show();

	}

	/**
	 * Only redraws from installedApps as it stands; it does not re-read installed packages.
	 */
	private void refreshList() 
	{
		try {
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	private void showAboutDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogblank = factory.inflate(R.layout.custom_dialog, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(dialogblank);
		TextView text = (TextView) dialogblank.findViewById(R.id.textView_header);
		text.setText(getString(R.string.about_title));
		TextView helpMsg = (TextView) dialogblank.findViewById(R.id.TextView_error_msg);
		helpMsg.setText(getString(R.string.about_desc));
		Button btnemail = (Button) dialogblank.findViewById(R.id.button_email);
		btnemail.setVisibility(View.GONE);
		Button btnfeedback = (Button) dialogblank.findViewById(R.id.button_feedback);
		btnfeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FeedbackHelper.sendFeedback(context);
			}
		});
		dialog.setPositiveButton(getString(R.string.all_apps_know_more),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://www.appmaker.example/"));
						startActivity(browserIntent);
						dialog.cancel();
					}

				});
		dialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * onPreExecute shows the loading dialog on the UI thread, doInBackground loads and filters
	 * apps, and onPostExecute attaches the adapter and dismisses the dialog. Each hook only
	 * delegates to the named helper below it.
	 */
	private class LoadAppsTask extends
	AsyncTask<Void, Void, Void> {
		private ProgressDialog loadingDialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadApplications(params);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			reportProgress(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			applyResults(result);
		}

		/**
		 * Builds the dialog only once per task; since each reload uses a new task, each reload
		 * builds a new dialog.
		 */
		private void showLoadingDialog() {
			try {
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog(AllAppsActivity.this);
					loadingDialog.setMessage(getString(R.string.all_app_loading));
					loadingDialog.setIndeterminate(false);
					loadingDialog.setCancelable(false);
				}
				loadingDialog.show();
			} catch (Exception e) {
			}
		}

		private void dismissLoadingDialog() {
			try {
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Replaces installedApps and adapter with new objects, so earlier views and the previous
		 * adapter are dropped. loadedApps is a separate copy, so later view filters can clear
		 * installedApps without losing the full set.
		 */
		protected Void loadApplications(Void... params) {
			installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			installedApps = filterPackages(installedApps);
			loadedApps = new ArrayList<ApplicationInfo>(installedApps);
			adapter = new AppListAdapter(
					AllAppsActivity.this,R.layout.snippet_list_row, installedApps,handler);
			return null;
		}

		/**
		 * setListAdapter runs here because onPostExecute is on the UI thread; the search listener
		 * in onCreate uses whichever adapter is current.
		 */
		protected void applyResults(Void result) {
			if (adapter!=null) {
				AllAppsActivity.this.setListAdapter(adapter);
			}
			dismissLoadingDialog();
			super.onPostExecute(result);
		}

		protected void reportProgress(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	public void onClickAdmin(View v) 
	{
		Intent i = new Intent(AllAppsActivity.this, HwSettingsActivity.class);
		startActivity(i);
	}

	/**
	 * position indexes installedApps, the list the adapter was built on. Request code 40 has no
	 * branch in onActivityResult, so that activity's result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ApplicationInfo appinfo = installedApps.get(position);
		Intent i=new Intent(context,PackageDetailsActivity.class);
		i.putExtra("name", appinfo.loadLabel(packageManager).toString());
		i.putExtra("packagename", appinfo.packageName);
		i.putExtra("sourcedir", appinfo.sourceDir);
		startActivityForResult(i, 40);
	}

	/**
	 * context, disabler and packageManager are set before the task starts, because
	 * loadApplications uses packageManager and filterPackages uses disabler. Text typed before the
	 * first load finishes only logs, since adapter is still null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_apps);

		context = this;
		disabler = DeviceStatus.getInstance();
		packageManager = getPackageManager();
		new LoadAppsTask().execute();
		EditText search = (EditText) findViewById(R.id.inputSearch);
		search.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (adapter!=null) {
					adapter.getFilter().filter(s);
				}
				else {
					Log.d("filter","no filter availible");
				}
			}

		});

		disabler.setProtected(true);
		disabler.getDisabledPackages(false);
		// Bound here, before onResume first calls updateMemoryUsage.
		memoryTotalText = (TextView) findViewById(R.id.id_process_memorytotal);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Runs after onCreate, so memoryTotalText is bound; it redraws the current list without
	 * reloading it.
	 */
	@Override
	protected void onResume() 
	{
		refreshList();
		updateMemoryUsage();
		super.onResume();
	}

	/**
	 * Code 1 is the export result from the file explorer, with "totalpackage" and "path" extras;
	 * code 2 is the import result, which reloads the list, refreshes memory and reports the count.
	 * Other codes and cancelled results do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				int totl=data.getIntExtra("totalpackage", 0);
				String path=data.getStringExtra("path");

				showExportDialog(context,getResources().getString(R.string.export_package),
						" Exported - "+ totl+" packages  to :- "+path,path);
			}
		}
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				final int total=data.getIntExtra("totalpackage", 0);
				reloadAppList();
						handler.sendEmptyMessage(0);
						handler.post(new Runnable() {
							@Override
							public void run() {
								showInfoDialog(context,getString(R.string.import_packages),
										getString(R.string.disabled)+total+getString(R.string.packages));
							}
						});
			}
		}
	}

	/**
	 * Removes this app's admin component through DevicePolicyManager; the delayed runnable posted
	 * afterwards has an empty body.
	 */
	void removeDeviceAdmin() {
		ComponentName deviceAdminReceiver = new ComponentName(AllAppsActivity.this, AdminReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(
				Context.DEVICE_POLICY_SERVICE);
		dpm.removeActiveAdmin(deviceAdminReceiver);
		handler.postDelayed( new Runnable(){
			@Override
			public void run() {
			}
		}, 1000);
	}

	/**
	 * Menu dispatch; isHandled stays true for every listed item, and any other item is passed to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean isHandled = true;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_about: {
			showAboutDialog();
			break;
		}
		case R.id.allpackages: {
			reloadAppList();
		}
		break;
		case R.id.bloatware: {
			showDisableBloatwareDialog(getString(R.string.menu_disableall_bloat),
					getString(R.string.menu_bloat_disable_conformation));
			break;
		}
		case R.id.uninstall: {
			uninstallApp();
		}
		break;
		case R.id.password: {
			changePassword();
		}
		break;
		case R.id.showsystem: {
			showSystemApps();
		}
		break;
		case R.id.showinstalled: {
			showInstalledApps();
		}
		break;
		case R.id.showdisabld: {
			showDisabledApps();
		}
		break;
		// reloadAppList here starts at once, while enableAllPackages is still working on its
		// thread; the success path reloads again once enabling finishes.
		case R.id.enableall: {
			try {
				enableAllPackages();
				reloadAppList();
			}
			catch (Exception exp) {}
		}
		break;
		case R.id.importxml: {
			try {
				Intent fileexplorer = new Intent(this,
						FileexplorerActivity.class);
				fileexplorer.putExtra("importexport", "import");
				AllAppsActivity.this.startActivityForResult(fileexplorer, 2);
			} catch (Exception exp) {
			}
		}
		break;
		case R.id.export: {
			Intent fileexplorer = new Intent(this, FileexplorerActivity.class);
			fileexplorer.putExtra("importexport", "export");
			AllAppsActivity.this.startActivityForResult(fileexplorer, 1);
		}
		break;
		case R.id.sharebutton: {
			shareApp();
		}
		break;
		case R.id.manual_disable: {
			showManualDialog();
		}
		break;
		case R.id.help: {
			Intent intent1 = new Intent(getApplicationContext(),
					HelpColorActivity.class);
			startActivity(intent1);
		}
		break;
		default: {
			isHandled = super.onOptionsItemSelected(item);
		}
		break;
		}

		return isHandled;		
	}
}
