/*
 * Fills a TextView built in code with Build fields, one "label : value" per line, and makes it the
 * whole content view.
 */
package com.torrovia.packagedisablerpro.detailview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.torrovia.packagedisablerpro.R;

/**
 * Shows the device's make, model and Android version as plain text.
 */
public class SystemInfoDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_system_info);
        TextView textView = new TextView(this);
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 px, and the int cast drops
        // any fraction, so 16 × 1.5 gives 24.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText("Manufacturer : " + Build.MANUFACTURER + "\n"
                + "Brand : " + Build.BRAND + "\n"
                + "Model : " + Build.MODEL + "\n"
                + "Device : " + Build.DEVICE + "\n"
                + "Product : " + Build.PRODUCT + "\n"
                + "Hardware : " + Build.HARDWARE + "\n"
                + "Android version : " + Build.VERSION.RELEASE + "\n"
                + "API level : " + Build.VERSION.SDK_INT + "\n"
                + "Build : " + Build.DISPLAY);
        setContentView(textView);
    }
}
