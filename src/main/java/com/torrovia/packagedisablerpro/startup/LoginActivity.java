package com.torrovia.packagedisablerpro.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.service.DebugInfoIntentService;

public class LoginActivity extends Activity {
    private ProgressDialog progressDialog;
    private final ErrorDialog dialogHelper;
    private Context context;
    private TextView versionTextView;
    private Button retryButton;
    private TextView retryTextView;
    private TextView errorTextView;
    private Button uninstallButton;
    private Button faqButton;
    private TextView licenseTextView;
    private TextView waitingTextView;
    private boolean mreceiver_registered;
    private final int timeoutMillis;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private final BroadcastReceiver licenseReceiver;

    public LoginActivity() {
        dialogHelper = new ErrorDialog();
        mreceiver_registered = false;
        timeoutMillis = 60000;
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            public void run() {
                showError(750);
            }
        };
        licenseReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                if (intent.getAction().equals("edm.intent.action.license.status")) {
                    Bundle extras = intent.getExtras();
                    String status = extras.getString("edm.intent.extra.license.status");
                    int errCode = extras.getInt("edm.intent.extra.license.errorcode");
                    if (status == null || !status.contentEquals("success")) {
                        if (errCode != 0) {
                            showError(errCode);
                        } else {
                            AppController.licenseActivated = true;
                        }
                    } else {
                        AppController.licenseActivated = true;
                    }
                }
                if (AppController.licenseActivated) {
                    Intent passactivation = new Intent(getApplicationContext(), StartupActivity.class);
                    passactivation.addFlags(67108864);
                    context.startActivity(passactivation);
                }
            }
        };
    }

    private int getRetryCount() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("retry", 0);
    }

    // After two automatic restarts the error is shown; before that the app restarts itself
    private void showError(final int err) {
        int retryCount = getRetryCount();
        if (retryCount >= 2) {
            String appversion = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appversion = pInfo.versionName;
            } catch (Exception e) {
                Toast.makeText(this, "Unknow error", Toast.LENGTH_SHORT).show();
                return;
            }
            versionTextView = (TextView) findViewById(R.id.textView_app_version);
            versionTextView.setText(new StringBuilder("PD ").append(appversion).toString());
            retryButton = (Button) findViewById(R.id.button_retry);
            retryTextView = (TextView) findViewById(R.id.textView_retry);
            errorTextView = (TextView) findViewById(R.id.textViewError);
            licenseTextView = (TextView) findViewById(R.id.textViewLicense);
            waitingTextView = (TextView) findViewById(R.id.textViewWaiting);
            uninstallButton = (Button) findViewById(R.id.button_uninstall);
            faqButton = (Button) findViewById(R.id.button_faq);
            retryButton.setVisibility(0);
            retryTextView.setVisibility(0);
            uninstallButton.setVisibility(0);
            faqButton.setVisibility(0);
            errorTextView.setVisibility(0);
            licenseTextView.setVisibility(0);
            waitingTextView.setVisibility(4);
            errorTextView.setText(getErrorMessage(err));
        } else {
            retryCount++;
            saveRetryCount(retryCount);
            restartApp();
        }
    }

    private String getErrorMessage(final int err) {
        String message;
        switch (err) {
            case 0:
                message = "Success";
                break;
            case 101:
                message = getString(R.string.error_message_reinstall);
                break;
            case 102:
                message = getString(R.string.error_message_3rparty_tools);
                break;
            case 201:
                message = getString(R.string.error_message_update_app);
                break;
            case 202:
                message = getString(R.string.error_message_app_update);
                break;
            case 203:
                message = getString(R.string.error_message_older_version);
                break;
            case 204:
                message = getString(R.string.error_message_reinstall_reboot);
                break;
            case 205:
                message = getString(R.string.error_message_check_date);
                break;
            case 301:
                message = getString(R.string.error_message_vpn);
                break;
            case 401:
                message = getString(R.string.error_message_vpn_proxy);
                break;
            case 501:
                message = getString(R.string.error_message_network_error);
                break;
            case 502:
                message = getString(R.string.error_message_general);
                break;
            case 601:
                message = getString(R.string.error_message_disagrees_license);
                break;
            case 700:
                message = getString(R.string.error_message_license_deactivate);
                break;
            case 701:
                message = getString(R.string.error_message_license_expire);
                break;
            case 702:
                message = getString(R.string.error_message_number_license);
                break;
            case 703:
                message = getString(R.string.error_message_notfound);
                break;
            case 750:
                message = "Phone may be rooted or using Custom ROM";
                break;
            default:
                message = getString(R.string.error_message_restart);
                break;
        }
        return message;
    }

    private void restartApp() {
        if (mreceiver_registered) {
            mreceiver_registered = false;
            try {
                unregisterReceiver(licenseReceiver);
            } catch (Exception e) {
            }
        }
        try {
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
            mStartActivity.addFlags(268468224);
            startActivity(mStartActivity);
        } catch (Exception e2) {
        }
    }

    private void saveRetryCount(final int rcount) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("retry", rcount);
        editor.commit();
    }

    public void onClickFAQ(final View view) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("")));
    }

    public void onClickRetry(final View view) {
        saveRetryCount(0);
        restartApp();
    }

    public void onClickUninstall(final View view) {
        try {
            DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName mAdminName = new ComponentName(this, AdminReceiver.class);
            mDPM.removeActiveAdmin(mAdminName);
            Uri packageURI = Uri.parse("package:" + getApplicationContext().getPackageName());
            startActivity(new Intent("android.intent.action.DELETE", packageURI));
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_uninstall_faild, Toast.LENGTH_LONG).show();
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        if (!new NetworkChecker(context).isConnected()) {
            dialogHelper.show(this, getString(R.string.internet_error), getString(R.string.internet_error_message), false);
        } else {
            String version;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                Toast.makeText(this, "Unknow error", Toast.LENGTH_SHORT).show();
                return;
            }
            versionTextView = (TextView) findViewById(R.id.textView_app_version);
            versionTextView.setText("PD " + version);
            retryButton = (Button) findViewById(R.id.button_retry);
            retryTextView = (TextView) findViewById(R.id.textView_retry);
            errorTextView = (TextView) findViewById(R.id.textViewError);
            uninstallButton = (Button) findViewById(R.id.button_uninstall);
            waitingTextView = (TextView) findViewById(R.id.textViewWaiting);
            faqButton = (Button) findViewById(R.id.button_faq);
            licenseTextView = (TextView) findViewById(R.id.textViewLicense);
            retryButton.setVisibility(4);
            retryTextView.setVisibility(4);
            uninstallButton.setVisibility(4);
            faqButton.setVisibility(4);
            errorTextView.setVisibility(4);
            licenseTextView.setVisibility(4);
            waitingTextView.setVisibility(0);
            final IntentFilter filter = new IntentFilter();
            filter.addAction("edm.intent.action.license.status");
            registerReceiver(licenseReceiver, filter);
            mreceiver_registered = true;
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            try {
                EnterpriseLicenseManager elmgr = EnterpriseLicenseManager.getInstance(getApplicationContext());
                String mdmEsdkKey = AppController.getPreference(context, "esdk_key");
                elmgr.activateLicense(mdmEsdkKey);
                startService(new Intent(context, DebugInfoIntentService.class));
            } catch (Exception ex) {
            }
            // Without a license result within the timeout, report the activation as failed
            timeoutHandler.postDelayed(timeoutRunnable, 60000);
        }
    }

    public void onDestroy() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (mreceiver_registered) {
            mreceiver_registered = false;
            try {
                unregisterReceiver(licenseReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    static {
        System.loadLibrary("hello-jni");
    }
}
