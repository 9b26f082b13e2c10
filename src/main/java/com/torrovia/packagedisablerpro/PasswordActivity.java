/*
 * Puts AllAppsActivity behind a stored password. The entered text must match
 * PackageUtils.getPassword exactly, case included, and a stored value of "0000" skips the prompt
 * in onCreate.
 */
package com.torrovia.packagedisablerpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrovia.packagedisablerpro.utils.PackageUtils;

public class PasswordActivity extends Activity {
    private Context context;

    private void openAllApps() {
        Intent intent = new Intent(getApplicationContext(), AllAppsActivity.class);
        // Clearing the task makes AllAppsActivity the root, so Back does not return to the
        // password screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void onClickCancel(View view) {
        finish();
    }

    public void onClickOk(View view) {
        EditText et = (EditText) findViewById(R.id.password);
        String enteredPassword = et.getText().toString();
        String actualPassword = PackageUtils.getPassword(context);
        // Compares character by character; a mismatch keeps the screen open and shows a toast.
        if (actualPassword.contentEquals(enteredPassword)) {
            openAllApps();
            finish();
        }
        else {
            Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_password);

        // Checked after setContentView, so the layout is set even when the prompt is skipped.
        String pass = PackageUtils.getPassword(context);
        if ("0000".equals(pass)) {
            openAllApps();
            finish();
        }
    }
}
