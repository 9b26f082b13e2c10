package com.torrovia.packagedisablerpro.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torrovia.packagedisablerpro.activity.MainActivity;

/**
 * The launcher: opens the main screen, or leaves the app when started with the extra "Exit me".
 */
public class BeginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra("Exit me", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
