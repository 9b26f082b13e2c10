/*
 * Builds an ACTION_SENDTO mailto intent with a fixed subject and a body that holds the version
 * name and the Build make and model. It then shows a chooser so the user picks the mail app.
 */
package com.torrovia.packagedisablerpro.startup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Opens an e-mail to support with the app version and device model filled in.
 */
public class FeedbackHelper {

    public static void sendFeedback(Context context) {
        String version = "";
        try {
            // If the package lookup fails, version stays "" and the mail still opens.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@example.com"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Package Disabler Pro feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "App version: " + version + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\n\n");
        context.startActivity(Intent.createChooser(intent, "Send feedback"));
    }
}
