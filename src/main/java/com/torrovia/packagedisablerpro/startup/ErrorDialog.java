package com.torrovia.packagedisablerpro.startup;

import android.content.Context;

/**
 * The error dialog of the start screens: DialogHelper's dialog with its fail or success icon.
 */
public class ErrorDialog extends DialogHelper {

    public void show(Context context, String title, String message, boolean success) {
        showDialog(context, title, message, success);
    }
}
