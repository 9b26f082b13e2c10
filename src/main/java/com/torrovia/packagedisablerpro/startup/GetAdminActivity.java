package com.torrovia.packagedisablerpro.startup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;

public class GetAdminActivity extends Activity {
    private DevicePolicyManager devicePolicyManager;

    private ActivityManager activityManager;

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Log.i("DeviceAdminSample", "Admin enabled!");
                    Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }
                Log.i("DeviceAdminSample", "Admin enable FAILED!");
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName adminComponent = new ComponentName(this, AdminReceiver.class);
        Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
        intent.putExtra("android.app.extra.DEVICE_ADMIN", adminComponent);
        intent.putExtra("android.app.extra.ADD_EXPLANATION", getString(R.string.admin_activity_admin_access));
        startActivityForResult(intent, 1);
    }
}
