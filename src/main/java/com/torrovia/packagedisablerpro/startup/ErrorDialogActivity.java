package com.torrovia.packagedisablerpro.startup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;
import com.torrovia.packagedisablerpro.app.AppController;
import com.scottyab.rootbeer.RootBeer;

public class ErrorDialogActivity extends Activity {
    Handler handler = new Handler();

    private void uninstallApp() {
        removeAdminAndRestart();
        Uri packageURI = Uri.parse("package:" + getApplicationContext().getPackageName());
        startActivity(new Intent("android.intent.action.DELETE", packageURI));
    }

    private void saveLicenseIndex(final int lidx) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("license_index", lidx);
        editor.commit();
    }

    private void removeAdminAndRestart() {
        ComponentName mAdminName = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDPM.removeActiveAdmin(mAdminName);
        handler.postDelayed(new Runnable() {
            public void run() {
            }
        }, 1000);
    }

    private void saveRetryCount(final int rcount) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("retry", rcount);
        editor.commit();
    }

    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = "Error";
        String message = "Contact administrator";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            message = bundle.getString("message");
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = alertDialogBuilder.create();
        String appversion = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appversion += "\nVersion = " + pInfo.versionName + " - Code = " + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        alertDialog.setTitle(title + appversion);
        if (new RootBeer(this).isRooted()) {
            alertDialog.setMessage(Html.fromHtml("<font color='#FF7F27'>- Activation failed because your phone is rooted <br />- So please flash with original ROM and retry </font>"));
        } else {
            alertDialog.setMessage(message);
        }
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setCancelable(false);
        alertDialog.setButton(-1, "Retry", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                saveLicenseIndex(0);
                saveRetryCount(0);
                finish();
                // Schedule a relaunch of BeginActivity, then kill the process
                PendingIntent mPendingIntent = PendingIntent.getActivity(AppController.getInstance().getBaseContext(), 192837, new Intent(AppController.getInstance().getBaseContext(), BeginActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(2, 15000, mPendingIntent);
                System.exit(2);
            }
        });
        alertDialog.setButton(-2, "Uninstall", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                uninstallApp();
            }
        });
        alertDialog.show();
    }
}
