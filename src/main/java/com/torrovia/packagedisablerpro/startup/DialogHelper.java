/*
 * Shows a one-button alert with a title, a message and an optional outcome icon, using a
 * DialogClickListener for the OK button.
 */
package com.torrovia.packagedisablerpro.startup;

import android.app.AlertDialog;
import android.content.Context;

import com.torrovia.packagedisablerpro.R;

/**
 * Helper class for alert dialog
 */
public class DialogHelper {

    /**
     *  Display a single string dialog
     */
    public void showDialog(Context context, String title, String text, Boolean success) {
        AlertDialog alert = new AlertDialog.Builder(context).create();

        alert.setTitle(title);
        alert.setMessage(text);
        // A null success leaves the dialog without an icon; true picks the success drawable and
        // false the fail one.
        if (success != null) {
            int iconId = success ? R.drawable.success : R.drawable.fail;
            alert.setIcon(iconId);
        }
        // The button label comes from the string resources of the context passed in.
        alert.setButton(context.getString(R.string.common_text_ok), new DialogClickListener(this));
        alert.show();
    }
}
