/*
 * Shows a layout with no title bar and two buttons. OK only closes the screen. Download opens
 * DownloadApkActivity and then closes this screen, so pressing back from the download screen does
 * not return here.
 */
package com.torrovia.packagedisablerpro.lge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.utils.DownloadApkActivity;

/**
 * Shown by LgPolicy when the LG engine licence is not "OK": offers the LG engine plugin download.
 */
public class DialogLGESupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lge_support);

        findViewById(R.id.lge_warning_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.lge_warning_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DialogLGESupportActivity.this, DownloadApkActivity.class));
                finish();
            }
        });
    }
}
