/*
 * Shows a warning dialog with no title bar, unless the boolean preference
 * "dont_show_samsung_warning" is true, in which case the activity finishes at once. Otherwise it
 * wires up its controls. OK closes the dialog, the more-info button opens a web page in a browser,
 * and a hidden button would start FonfigFromFirebase. A checkbox stores the preference, so a later
 * launch closes immediately.
 */
package com.torrovia.packagedisablerpro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.managers.FonfigFromFirebase;

public class DialogSamsungSupportActivity extends Activity {

    private Button okButton;
    private Button tryPdpButton;
    private CheckBox skipCheckBox;
    private Button moreInfoButton;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is set, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_samsung_support);
        // The activity is kept here so the anonymous listeners below can pass it to AppController.
        context = this;

        // The skip checkbox below is the only writer of this preference in this activity, and the
        // value is read again on each creation.
        if (AppController.getBooleanPref(context, "dont_show_samsung_warning")) {
            // User chose to skip warning, so exit
            finish();
        } else {

            okButton = (Button) findViewById(R.id.samsung_warning_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            moreInfoButton = (Button) findViewById(R.id.samsung_warning_more_info);
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/owner-app/"));
                    startActivity(browserIntent);
                }
            });
            tryPdpButton = (Button) findViewById(R.id.samsung_warning_trypdpengine);
            // Because the button starts out GONE, its listener below can only run if something
            // else makes it visible.
            tryPdpButton.setVisibility(View.GONE);
            tryPdpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The application context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(getApplicationContext(), FonfigFromFirebase.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });

            skipCheckBox = (CheckBox) findViewById(R.id.samsung_warning_skip_message);
            skipCheckBox.setTextColor(Color.BLACK);
            skipCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The preference is saved on every toggle, not when the dialog closes, so
                    // whatever state was last chosen persists however the dialog is left.
                    if ((isChecked)) {
                        AppController.putBooleanPref(context, "dont_show_samsung_warning", true);
                    } else {
                        AppController.putBooleanPref(context, "dont_show_samsung_warning", false);
                    }
                }
            });

        }
    }
}
