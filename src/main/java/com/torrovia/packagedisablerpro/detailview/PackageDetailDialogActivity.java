/*
 * Shows a title-less, dialog-style screen with the details of one installed package, named by the
 * "packagename" and "name" intent extras, and lets the user act on that package. onCreate reads
 * the extras and loads a PackageDetail. It looks up the package's PackageModel and PackageSnapshot
 * rows in the default Realm, starts an asynchronous size query, wires the buttons and check boxes,
 * and then fills the views through showDetails. The click listeners hand off to the system
 * settings, web search, the package's launcher activity, the share chooser, or DevicePolicy for
 * uninstall, data wipe and enable/disable. Others send a local broadcast of signature hashes or
 * store a bloatware report for LoginServiceBloatware. The Realm instance opened in onCreate stays
 * open until onDestroy, because the two rows read from it are used again by showDetails and
 * saveSettings.
 */
package com.torrovia.packagedisablerpro.detailview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.license.LoginServiceBloatware;
import com.torrovia.packagedisablerpro.lists.AppPackages;
import com.torrovia.packagedisablerpro.model.PackageModel;
import com.torrovia.packagedisablerpro.model.PackageSnapshot;
import com.torrovia.packagedisablerpro.policy.DevicePolicy;
import com.torrovia.packagedisablerpro.utils.DeviceOwnerUtils;
import com.torrovia.packagedisablerpro.utils.DisplaySectionFlags;
import com.torrovia.packagedisablerpro.utils.PackageUtils;

import io.realm.Realm;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class PackageDetailDialogActivity extends FragmentActivity {
  
  /**
   * Written by the package stats callback. It is 0 until that callback arrives, so showDetails
   * first shows the formatted zero size.
   */
  private long codeSize;
  
  private long dataSize;

    private CheckBox widgetCheckBox, disableCheckBox, favoriteCheckBox;
  
  private Context context;
  
  /**
   * Opens the system App info screen for the package. Any exception, such as no activity handling
   * the intent, is swallowed so the dialog stays open.
   */
  private final OnClickListener disableClickListener = new OnClickListener() {
    public void onClick(View view) {
      try {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + packageName));
          startActivity(intent);
      } catch (Exception exception) {}
    }
  };
  
  /**
   * Builds the query from the current names. For example, appName "Maps" and packageName
   * "com.example.maps" give "What is Maps com.example.maps Android".
   */
  private final OnClickListener googleClickListener = new OnClickListener() {
    public void onClick(View view) {
      try {
          Intent intent = new Intent("android.intent.action.WEB_SEARCH");
          intent.putExtra("query", "What is " + appName + " " + packageName + " Android");
          startActivity(intent);
      } catch (Exception exception) {}
    }
  };
  
  /**
   * Starts the package's launcher activity explicitly by component, in its own task because of
   * FLAG_ACTIVITY_NEW_TASK. showDetails enables the run button only when getLauncherClassName is
   * non-empty.
   */
  private final OnClickListener runClickListener = new OnClickListener() {
    public void onClick(View view) {
      try {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(new ComponentName(packageName, getLauncherClassName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      } catch (Exception exception) {}
    }
  };
  
  private final OnClickListener uninstallClickListener = new OnClickListener() {

    public void onClick(View view) {
      try {
        // A result of 1 counts as success and closes the dialog. Any other value only shows the
        // toast.
        if (DevicePolicy.getInstance().uninstallPackage(packageName, false, context) == 1) {
          finish();
        } else {
          Toast.makeText(context, "Not supported", Toast.LENGTH_LONG).show();
        }
      } catch (Exception exception) {}
    }
  };
  
  private final OnClickListener clearDataClickListener = new OnClickListener() {
    public void onClick(View view) {
      try {
        // On success the data size label is set to "0" directly rather than by querying the sizes
        // again.
        if (DevicePolicy.getInstance().wipePackageData(packageName, context) == 1) {
          ((TextView)findViewById(R.id.text_datasize)).setText("0");
        } else { 
          Toast.makeText(context, "Not supported", Toast.LENGTH_LONG).show();
        }
      } catch (Exception exception) {}
    }
  };
  

private final OnClickListener shareClickListener = new OnClickListener() {
    public void onClick(View view)
    {
      try {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", "Package Details");
        // Shares the JSON form of packageDetails as plain text through a chooser.
        intent.putExtra("android.intent.extra.TEXT", PackageDetailDialogActivity.this.packageDetails.toJson().toString());
        startActivity(Intent.createChooser(intent, "Share package info"));
      } catch (Exception exception) {
        return;
      } 
    }
  };
  
  /**
   * onCreate later sets reportClickListener on the same button, which replaces this listener.
   */
  private final OnClickListener infoClickListener = new OnClickListener() {
    public void onClick(View view) {
      PackageDetailDialogActivity.this.reloadInfo();
      PackageInfo packageInfo = null;
      try {
        packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
      } catch (Exception exception) {}
    }
  };
  
  private final OnClickListener signatureClickListener = new OnClickListener() {
    public void onClick(View view) {
        // When the "notshow_signature" preference is set, the broadcast is sent at once. Otherwise
        // the dialog asks first, saves the preference and then sends it.
        if (AppController.getBoolean(context, "notshow_signature"))
            sendCertificateMatch();
        else
            showDontAskAgainDialog("List apps, sharing signature of this app (i.e. List of apps signed with same key)", "notshow_signature");
    }
  };
  
  private Button clearDataButton, reportButton, uninstallButton, runButton;
  
  /**
   * Set in onCreate by PackageDetail.load. The screen finishes when loading throws, so later code
   * can rely on it.
   */
  private PackageDetail packageDetails = null;
  
  /**
   * Null when Realm has no PackageModel row for the package. In that case uninstall stays disabled
   * and saveSettings does nothing.
   */
  private PackageModel packageRecord = null;
  
  /**
   * Null when no snapshot row exists. saveSettings replaces it with the newly copied row, or with
   * null after deleting it.
   */
  private PackageSnapshot packageSettings = null;

  private Realm realm = null;

    /**
     * Both are replaced from the intent extras in onCreate. appName feeds the title, the search
     * query and the report message.
     */
    private String appName = "", packageName = "com.google.android.youtube";

  /**
   * The sizes arrive asynchronously through the observer. If the reflective lookup or invoke
   * throws, the stack trace is printed and both sizes stay at 0.
   */
  private void loadPackageSize(String packageName) {
    PackageManager packageManager = getPackageManager();
    try {
      // getPackageSizeInfo is a hidden API, so it is looked up by reflection
      Method method = packageManager.getClass().getMethod("getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });
      if (method != null)
        method.invoke(packageManager, new Object[] {packageName, new IPackageStatsObserver.Stub() {
          // The callback may arrive after showDetails has run, so it writes both size labels
          // itself, on the UI thread since it arrives on a binder thread.
          public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            // These fields are set on the callback's thread. The labels are then updated from them
            // through runOnUiThread.
            codeSize = stats.codeSize;
            dataSize = stats.dataSize;
            runOnUiThread(new Runnable() {
              public void run() {
                try {
                  ((TextView)findViewById(R.id.apk_size)).setText(DeviceOwnerUtils.formatSize(codeSize));
                  ((TextView)findViewById(R.id.text_datasize)).setText(DeviceOwnerUtils.formatSize(dataSize));
                } catch (Exception exception) {}
              }
            });
          }
        } });
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } 
  }

    /**
     * The skip check box is saved under the given key, so checking it makes the next signature
     * click broadcast without asking. Only the "notshow_signature" key goes on to send the
     * certificate match.
     */
    private void showDontAskAgainDialog(String msg, final String key) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dont_ask_again);
        ((TextView) dialog.findViewById(R.id.textView_ask_message)).setText(msg);

        final Button btn_ignore = (Button) dialog.findViewById(R.id.button_dontask);
        btn_ignore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox_skip);
                AppController.putBoolean(context, key, checkBox.isChecked());
                if (key.contentEquals("notshow_signature")) {
                    sendCertificateMatch();
                }
            }
        });
        dialog.show();
    }
  
  private static Spanned toSpanned(String html) {
    // On API 24 and later the flagged overload is used with legacy mode. Older releases use the
    // single-argument form.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
  }
  
  /**
   * Each list section is shown only when its DisplaySectionFlags check passes. Otherwise both the
   * list and its heading are set to GONE. Everything runs in one try block, so an exception part
   * way through leaves the remaining views at their layout defaults.
   */
  private void showDetails() {
    try {
      ((TextView)findViewById(R.id.apk_size)).setText(DeviceOwnerUtils.formatSize(this.codeSize));
      ((TextView)findViewById(R.id.text_datasize)).setText(DeviceOwnerUtils.formatSize(this.dataSize));
      ((TextView)findViewById(R.id.app_details_installedon)).setText(this.packageDetails.getInstallDate());
      ((TextView)findViewById(R.id.app_details_updatedon)).setText(this.packageDetails.getUpdateDate());
      ((TextView)findViewById(R.id.app_details_version_name)).setText(this.packageDetails.getVersionName() + "\n");
      ((TextView)findViewById(R.id.app_details_version_code)).setText(this.packageDetails.getVersionCode() + "");
      ((TextView)findViewById(R.id.app_details_targetsdk)).setText(this.packageDetails.getTargetSdk() + "");
      ((TextView)findViewById(R.id.app_details_playstore_app)).setText(this.packageDetails.getPlayStoreStatus() + "");
      ((TextView)findViewById(R.id.app_details_package)).setText(this.packageDetails.getPackageName());
      ((TextView)findViewById(R.id.app_details_package_path)).setText(this.packageDetails.getSourcePath());
      if (DisplaySectionFlags.showPermissions(this.context)) {
        TextView textView = (TextView)findViewById(R.id.permission_list);
        Spanned permissionText = toSpanned(this.packageDetails.getPermissions());
        // Without converted text the view keeps its layout text, but it still gets the click
        // handler.
        if (permissionText != null)
          textView.setText(permissionText); 
        textView.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
              // Opens the permission screen without passing the package name.
              startActivity(new Intent(context, PermissionDetailsActivity.class));
          }
        });
      } else {
        ((TextView)findViewById(R.id.permission_list)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.heading_permissions)).setVisibility(View.GONE);
      } 
      if (DisplaySectionFlags.showActivities(this.context)) {
        ((TextView)findViewById(R.id.activity_list)).setText(toSpanned(this.packageDetails.getActivities()));
      } else {
        ((TextView)findViewById(R.id.activity_list)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.heading_activitys)).setVisibility(View.GONE);
      } 
      if (DisplaySectionFlags.showServices(this.context)) {
        ((TextView)findViewById(R.id.serverce_list)).setText(toSpanned(this.packageDetails.getServices()));
      } else {
        ((TextView)findViewById(R.id.serverce_list)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.heading_services)).setVisibility(View.GONE);
      } 
      if (DisplaySectionFlags.showReceivers(this.context)) {
        ((TextView)findViewById(R.id.recever_list)).setText(toSpanned(this.packageDetails.getReceivers()));
      } else {
        ((TextView)findViewById(R.id.recever_list)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.heading_receivers)).setVisibility(View.GONE);
      } 
      if (DisplaySectionFlags.showLibraries(this.context)) {
        ((TextView)findViewById(R.id.shared_libraries_list)).setText(this.packageDetails.getSharedLibraries() + this.packageDetails.getNativeLibraries());
      } else {
        ((TextView)findViewById(R.id.shared_libraries_list)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.heading_libraries)).setVisibility(View.GONE);
      } 
      if (DisplaySectionFlags.showProviders(this.context)) {
        ((TextView)findViewById(R.id.shared_content_provider_list)).setText(toSpanned(this.packageDetails.getProviders()));
      } else {
        ((TextView)findViewById(R.id.shared_content_provider_list)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.heading_provider)).setVisibility(View.GONE);
      } 
      TextView certificateView = (TextView)findViewById(R.id.application_certificate);
      Spanned certificate = toSpanned(this.packageDetails.getCertificate());
      // The layout's default certificate text is replaced only when the converted text is
      // non-empty.
      if (certificate != null && certificate.length() > 0)
        certificateView.setText(certificate); 
      if (!getLauncherClassName().isEmpty()) {
        this.runButton.setEnabled(true);
      } else {
        this.runButton.setEnabled(false);
      } 
      // Uninstall is enabled only for a known record whose system flag is not 1. With no record it
      // stays disabled.
      if (this.packageRecord != null && this.packageRecord.getSystemFlag() != 1) {
        this.uninstallButton.setEnabled(true);
      } else {
        this.uninstallButton.setEnabled(false);
      } 
      if (this.packageSettings != null) {
          // setupCheckListeners has already run, but these programmatic changes are not presses,
          // so the listeners do not call saveSettings here.
          widgetCheckBox.setChecked(this.packageSettings.isHiddenFlag());
          favoriteCheckBox.setChecked(this.packageSettings.isEnabledFlag());
      } 
      // The disable box is checked when PackageUtils reports the package as not enabled.
      this.disableCheckBox.setChecked(!PackageUtils.isEnabled(this.packageName, this.context.getPackageManager()));
    } catch (Exception exception) {}
  }
  
  private String getLauncherClassName() {
    Intent intent = getPackageManager().getLaunchIntentForPackage(this.packageName);
    // Returns "" when the package has no launch intent or the intent has no component.
    return (intent != null && intent.getComponent() != null) ? intent.getComponent().getClassName() : "";
  }

    private boolean hasWindowFocus = false;

    // The dialog closes itself once it is stopped without having the window focus
    public void onStop() {
        super.onStop();
        if (!this.hasWindowFocus)
            finish();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Keeps the flag current so onStop reads the latest focus state.
        this.hasWindowFocus = hasFocus;
    }
  
  // The screen's Realm holds packageRecord and packageSettings, so it stays open until destroy
  protected void onDestroy() {
    super.onDestroy();
    if (this.realm != null)
      this.realm.close();
  }

  private void reloadInfo() {}
  
  private void updateLayout() {}
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_package_detail_dialog);
    this.context = this;
    TextView nameTextView = (TextView)findViewById(R.id.title);
    ImageView iconImageView = (ImageView)findViewById(R.id.header);
    this.widgetCheckBox = (CheckBox)findViewById(R.id.package_checkbox_widget);
    this.favoriteCheckBox = (CheckBox)findViewById(R.id.package_checkbox_favorite);
    this.disableCheckBox = (CheckBox)findViewById(R.id.package_checkbox_disable);
      String extra;
      try {
          Bundle extras = getIntent().getExtras();
          if (extras != null) {
              // The extra is assigned inside the condition. A missing or empty "packagename"
              // finishes the screen.
              if ((extra = extras.getString("packagename")) != null && !extra.isEmpty()) {
                  packageName = extra;
                  try {
                      this.packageDetails = PackageDetail.load(this, this.packageName);
                  } catch (Exception exception) {
                      finish();
                      return;
                  }
                  // A missing or empty "name" also finishes the screen, so the rest of the setup
                  // runs only when both extras are present.
                  if ((extra = extras.getString("name")) != null && !extra.isEmpty()) {
                      appName = extra;
                      nameTextView.setText(appName);

                      try {
                          Drawable imageDrawable = getPackageManager().getApplicationIcon(packageName);
                          if (imageDrawable != null)
                              iconImageView.setImageDrawable(imageDrawable);
                      }
                      catch (Exception exception) { }

                      // Realm must be initialised before getDefaultInstance is called.
                      Realm.init(context);
                      realm = Realm.getDefaultInstance();
                      // findFirst returns null when no row matches. The fields then stay null and
                      // the code that uses them checks for that.
                      this.packageRecord = realm.where(PackageModel.class).equalTo("packageName", packageName).findFirst();
                      this.packageSettings = realm.where(PackageSnapshot.class).equalTo("packageName", packageName).findFirst();

                      // Started before showDetails, which writes the current sizes. The callback
                      // overwrites both labels when it arrives.
                      loadPackageSize(packageName);
                      ((Button) findViewById(R.id.app_details_button_disable)).setOnClickListener(disableClickListener);
                      ((Button) findViewById(R.id.app_details_button_googleit)).setOnClickListener(googleClickListener);
                      runButton = (Button) findViewById(R.id.app_details_button_run);
                      runButton.setOnClickListener(runClickListener);
                      uninstallButton = (Button) findViewById(R.id.app_details_button_uninstall);
                      uninstallButton.setOnClickListener(uninstallClickListener);
                      ((Button) findViewById(R.id.app_details_button_reportas)).setOnClickListener(infoClickListener);
                      ((Button) findViewById(R.id.app_details_button_share_details)).setOnClickListener(shareClickListener);
                      ((Button) findViewById(R.id.app_details_signature)).setOnClickListener(signatureClickListener);

                      clearDataButton = (Button) findViewById(R.id.app_details_button_clear_data);
                      clearDataButton.setOnClickListener(clearDataClickListener);

                      // This is the same view that received infoClickListener above, so this later
                      // call replaces it.
                      reportButton = (Button) findViewById(R.id.app_details_button_reportas);
                      reportButton.setOnClickListener(reportClickListener);

                      // Listeners are attached before showDetails sets the check states. Their
                      // isPressed guard keeps those calls from saving.
                      setupCheckListeners();
                      // showDetails uses runButton and uninstallButton, so it must come after they
                      // are assigned.
                      showDetails();
                      updateLayout();
                  } else {
                      finish();
                  }
              } else {
                  finish();
              }
          } else {
              finish();
          }
      } catch (Throwable e) { }
  }

    /**
     * Sends the package's signature hashes in the "show_certificate_match" broadcast through
     * LocalBroadcastManager, then closes this screen.
     */
    private void sendCertificateMatch() {
        Intent intent = new Intent("show_certificate_match");
        intent.putExtra("package_certificate", PackageUtils.getSignatureHashes(packageName, this));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

  /**
   * Each listener acts only when the box is pressed, which separates user taps from setChecked
   * calls made in code.
   */
  private void setupCheckListeners() {
    widgetCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (widgetCheckBox.isPressed())
                saveSettings();
        }
    });
    favoriteCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (favoriteCheckBox.isPressed())
                saveSettings();
        }
    });
    this.disableCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (disableCheckBox.isPressed()) {
          // Checking the box disables the package and unchecking it enables it again. The
          // DevicePolicy results are not checked.
          if (isChecked) {
            DevicePolicy.getInstance().disablePackage(packageName, context);
          } else {
            DevicePolicy.getInstance().enablePackage(packageName, context);
          } 
        } else {
          return;
        } 
      }
    });
  }
  
  /**
   * When both boxes are unchecked, the snapshot row is deleted. Otherwise a new PackageSnapshot is
   * built from packageRecord and the old row is deleted before the copy, leaving one row from this
   * path. For example, favorite checked and widget unchecked give enabled true and hidden false.
   */
  private void saveSettings() {
    if (packageRecord == null)
      return;
    // The delete and the copy happen inside one transaction on this instance, which is closed
    // after the commit.
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
      if (!favoriteCheckBox.isChecked() && !widgetCheckBox.isChecked()) {
          if (packageSettings != null)
              packageSettings.deleteFromRealm();
          packageSettings = null;
      }
      else {
          PackageSnapshot record = new PackageSnapshot(packageRecord);
          record.setEnabled(favoriteCheckBox.isChecked());
          record.setHidden(widgetCheckBox.isChecked());
          if (packageSettings != null)
              packageSettings.deleteFromRealm();
          packageSettings = realm.copyToRealm(record);
      }
    realm.commitTransaction();
    realm.close();
  }

    /**
     * Appends the question to the given message. For example, an unlisted package gives
     * "…Maps(com.example.maps)\nis a bloatware ?" with the report type "Yes Bloatware".
     */
    void showReportDialog(Context context, String title, String message) {

        // The report type is the opposite of the current classification. A package
        // AppPackages does not list is reported as "Yes Bloatware", and a listed one as "Not
        // Bloatware".
        String what_report = "Not Bloatware";

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_report_bloatware, null);
        final EditText editText = (EditText) layout.findViewById(R.id.editText_reason_bloatware);

        if (!AppPackages.isListed(packageName)) {
            what_report = "Yes Bloatware";
            message += "is a bloatware ?";
        } else {
            message += "is not a bloatware ?";
        }
        builder.setView(layout);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        // A final copy is needed because the anonymous listener cannot capture the reassigned
        // local.
        final String final_what_report = what_report;
        builder.setPositiveButton("Report Bloatware", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bloatpackagename", packageName);
                    jsonObject.put("bloattype", final_what_report);
                    String reason = editText.getText().toString();
                    // An empty reason is stored as "None".
                    jsonObject.put("bloatreason", reason.isEmpty() ? "None" : reason);
                    // The JSON report is stored under "KEY_JSON_BLOATWARE" before
                    // LoginServiceBloatware is started.
                    AppController.putString(PackageDetailDialogActivity.this.context, "KEY_JSON_BLOATWARE", jsonObject.toString());
                    Toast.makeText(PackageDetailDialogActivity.this.context, "Thanks for reporting", Toast.LENGTH_LONG).show();
                    startService(new Intent(PackageDetailDialogActivity.this.context, LoginServiceBloatware.class));
                } catch (Exception e) {
                }
            }
        });

        builder.show();
    }

    private final OnClickListener reportClickListener = new OnClickListener() {
        public void onClick(View v) {
            try {
                // The message ends in a newline, so the question that showReportDialog appends
                // starts on its own line.
                String reportMessage = "Please help us to identify bloatwares\nWhy the app\n" + appName + "(" + packageName + ")\n";
                showReportDialog(context, "Report bloatware", reportMessage);
            } catch (Exception e) { }
        }
    };
}
