/*
 * Builds the app's AlertDialogs: a plain message with one OK button, a yes/no confirmation that
 * hands both buttons to the caller's listeners, and an instructions dialog that can open a link
 * and remembers a "don't show again" choice. The remembered choice is a boolean preference read
 * and written through AppController under the key the caller passes. Each method builds and shows
 * its dialog at once and keeps no state.
 */
package com.torrovia.packagedisablerpro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.app.AppController;

/**
 * The app's plain dialogs. All are shown on the caller's (UI) thread.
 */
public class DialogUtils {

    /**
     * Instructions dialog with a button that opens url and a "don't show again" box stored under
     * dontShowKey. Nothing is shown once that key is set.
     */
    public static void showOwnerAppDialog(final Context context, String title, String message, final String url, final String dontShowKey) {
        // Once the caller's key has been stored as true, the dialog is never built again for that
        // key.
        if (AppController.getBooleanPreference(context, dontShowKey)) {
            return;
        }
        // The checkbox is the dialog's only custom view, and its state is read only when the
        // dialog goes away.
        final CheckBox dontShow = new CheckBox(context);
        dontShow.setText(R.string.dialog_dont_show_again);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(dontShow)
                .setPositiveButton(R.string.dialog_more_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url is parsed as given, and ACTION_VIEW leaves it to whatever app
                        // handles that URI.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal saves the box, including the one that follows the
                        // more-info button, so the choice is kept even when the link is opened. An
                        // unchecked box writes false.
                        AppController.saveBooleanPreference(context, dontShowKey, dontShow.isChecked());
                    }
                })
                .show();
    }

    /**
     * The OK button has a null listener, so it only closes the dialog.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Either listener may be null, and that button then only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener positive,
                                         DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, positive)
                .setNegativeButton(android.R.string.no, negative)
                .show();
    }
}
