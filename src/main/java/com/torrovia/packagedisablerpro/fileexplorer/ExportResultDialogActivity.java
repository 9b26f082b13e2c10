/*
 * Shows the outcome of a package export or import in a dialog the user cannot cancel, built from
 * three string extras: filename, totalPackages and exportimporttype. The type picks the header and
 * message wording, and after an import the OK button also sends a local refresh_database
 * broadcast. The email button shares the named file through a send chooser. The activity finishes
 * itself on back, pause and stop, and dismisses the dialog in onDestroy.
 */
package com.torrovia.packagedisablerpro.fileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrovia.packagedisablerpro.R;

import java.io.File;

public class ExportResultDialogActivity extends Activity {
    Button okButton;
    AlertDialog dialog;
   Context context;

    @Override
    public void onBackPressed() {
        // finish() runs before the default back handling, so the activity closes even if that
        // handling changes.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        String totalPackages;
        String filename;
        String exportimporttype;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filename = extras.getString("filename");
            totalPackages = extras.getString("totalPackages");
            exportimporttype = extras.getString("exportimporttype");
        } else {
           // Without extras the export wording is used, and filename "Export" is non-empty, so the
           // dialog is still shown.
           totalPackages = "Total package exported";
            filename = "Export";
            exportimporttype="export";
        }


        // View current dialog
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_export, null);

        // Building a Alert Dialog
        dialog = new AlertDialog.Builder(this).create();

        // Setting the view of the dialog to our custom view
        dialog.setView(dialogView);
        // Back presses and outside taps cannot close the dialog; only the OK button or onDestroy
        // dismisses it.
        dialog.setCancelable(false);

        TextView textViewHeader = (TextView) dialogView.findViewById(R.id.textView_header); // Header
        TextView textViewMessage = (TextView) dialogView.findViewById(R.id.TextView_error_msg); // Message

        // Only an exact "export" gets the export wording; any other type reads as an import.
        // Example: totalPackages "12" and filename "/sdcard/a.xml" give "12 Packages exported to
        // /sdcard/a.xml".
        if (exportimporttype.contentEquals("export")){
            textViewHeader.setText("Export packages");
            textViewMessage.setText(totalPackages+ " Packages exported to " +filename);
        }else{
            textViewHeader.setText("Import packages");
            textViewMessage.setText(totalPackages+ " Packages imported from "+filename);
        }

        // A final copy is needed so the anonymous OK listener can read the type.
        final String type = exportimporttype;
        Button emailButton = (Button) dialogView.findViewById(R.id.button_email); // Button email
        okButton = (Button) dialogView.findViewById(R.id.button_OK); // Button OK
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                // Exports send nothing; after an import, receivers registered with
                // LocalBroadcastManager for refresh_database are told to reload.
                if (!type.contentEquals("export")) {
                    Intent intent = new Intent("refresh_database");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        });
        // With a null or empty filename the email button gets no listener and dialog.show() is
        // never reached, so nothing appears.
        if (filename == null || filename.isEmpty()) {

        } else {
            final String filePath =filename;
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plain path becomes a file Uri, which is attached as EXTRA_STREAM.
                    Uri uri = Uri.fromFile(new File(filePath));
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My Disabled Packages");
                    sendIntent.putExtra(Intent.EXTRA_TEXT,"Attached my disabled list, get the app from play  \n" +
                            "https://play.google.com/store/apps/details?id=" +
                            "com.torrovia.packagedisablerpro\n\nWill improve battery life and performance");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(sendIntent, "Email:"));
                }
            });


            dialog.show();


        }
    }
    @Override
    protected void onStop() {
        // Any stop or pause ends this activity, including the pause caused by opening the email
        // chooser.
        finish();
        super.onStop();
    }
    @Override
    protected void onPause() {
        finish();
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here takes the dialog's window down together with the activity.
        dialog.dismiss();

    }

}
