package com.torrovia.packagedisablerpro.startup;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.receivers.AdminReceiver;
import com.torrovia.packagedisablerpro.app.AppController;

public class AdminConfirmActivity extends Activity {
    private DevicePolicyManager devicePolicyManager;

    private ComponentName adminComponent;

    private Button enableButton;
    private final Handler handler = new Handler();

    void updateAdminButton() {
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            enableButton.setText("Disable Admin");
        } else {
            enableButton.setText("Enable Admin");
        }
    }

    private void removeAdmin() {
        ComponentName mAdminName = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDPM.removeActiveAdmin(mAdminName);
        handler.postDelayed(new Runnable() {
            public void run() {
                updateAdminButton();
            }
        }, 1000);
    }

    public void onBackPressed() {
        super.onBackPressed();
        System.exit(0);
    }

    public void onClickEnableAdmin(final View view) {
        if (!devicePolicyManager.isAdminActive(adminComponent)) {
            EditText edtxt = (EditText) findViewById(R.id.editText_key);
            String s = edtxt.getText().toString();
            if (s != null && !s.isEmpty() && s.length() > 120) {
                AppController.savePreference(this, "esdk_key", s);
            }
            startActivity(new Intent(getApplicationContext(), StartupActivity.class));
            return;
        } else {
            removeAdmin();
        }
    }

    public void onClickStartPD(final View view) {
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            startActivity(new Intent(getApplicationContext(), StartupActivity.class));
            return;
        } else {
            Toast.makeText(this, "Please enable Admin", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickUninatall(final View view) {
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            removeAdmin();
        }
        Intent intent = new Intent("android.intent.action.DELETE");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_confirm);
        enableButton = (Button) findViewById(R.id.button_enable);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminReceiver.class);
        AppController.savePreference(this, "esdk_key", "");
        updateAdminButton();
    }
}
