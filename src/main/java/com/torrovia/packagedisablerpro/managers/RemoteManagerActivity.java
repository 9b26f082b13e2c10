/*
 * Each time this activity resumes, it looks through the comma-separated PDP_ENGINE_PACKAGES
 * setting and launches the first installed package it finds. It counts these launches under
 * retry_count in the default SharedPreferences. After three launches it shows an alert instead and
 * resets the count. If no listed package is installed, a dialog offers to open PDP_SERVICE_PATH as
 * a URL or to go back to BeginActivity. A checkbox in that dialog stores dont_check_pdp_engine,
 * and once that flag is set the dialog is not shown again.
 */
package com.torrovia.packagedisablerpro.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.torrovia.packagedisablerpro.R;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.startup.BeginActivity;
import com.torrovia.packagedisablerpro.utils.DeviceOwnerUtils;

public class RemoteManagerActivity extends Activity {
    private CheckBox skipEngineCheckBox;
    private Context context;
    //check PDP Engine package
    private void checkEngine() {
        // Entries are used exactly as written, with no trimming, and are checked in list order.
        String enginePackages[] =AppController.readData(this,"PDP_ENGINE_PACKAGES").split(",");
        //Loop through possible engines
        for (String enginePackage: enginePackages)
        {
            if (!DeviceOwnerUtils.isPackageInstalled(enginePackage, this)) {
                //try next
                continue;
            }
            // Trace: the stored count goes 0→1, 1→2 and 2→3, with a launch each time. When it
            // reads 3, the alert shows and the count goes back to 0, so every fourth attempt
            // alerts and the cycle starts again.
            int retryCount = getRetryCount();
            if (retryCount < 3) {
                retryCount += 1;
                saveRetryCount(retryCount);
                DeviceOwnerUtils.launchPackage(enginePackage, this);
            } else {
                DeviceOwnerUtils.showAlert(context, "Engine not activated",
                        "Please start PDP Engine first\nIf problem persist please uninstall and re install the app");
                saveRetryCount(0);
            }
            // Only the first installed package is handled, and returning here skips the install
            // prompt.
            return;
        }
        //suggest none installed
        showInstallPrompt("PDP Engine not installed",
                "To support package disabling you must to install PDP Engine (PDP Engine needs Device Administrator permission.\n(android.permission.BIND_DEVICE_ADMIN)\n",
                AppController.readData(this,"PDP_SERVICE_PATH"),AppController.readData(this,"PDP_PREFERRED_PACKAGE"));

    }

    /**
     * commit writes synchronously, so the next getRetryCount, on the next resume, already sees the
     * new value.
     */
    private void saveRetryCount(int retryCount) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RemoteManagerActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("retry_count", retryCount);
        editor.commit();
    }

    private void showInstallPrompt(String messageTitle,
                                   String messageDetails, final String server_url_path,String preferred_package ) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                RemoteManagerActivity.this);
        LayoutInflater inflater = LayoutInflater.from(RemoteManagerActivity.this);
        View view = inflater.inflate(R.layout.dialog_playstore_prompt, null);
        // Kept in a field so that both button listeners read the checkbox state at the moment of
        // the click.
        skipEngineCheckBox = (CheckBox) view.findViewById(R.id.skip_pdp_engine);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(messageTitle);
        alertDialogBuilder.setMessage(messageDetails);

        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Ticking the box before pressing either button stores the skip flag.
                        // Later calls still build the dialog but do not show it.
                        if (skipEngineCheckBox.isChecked())
                            AppController.writeDatabool(context, "dont_check_pdp_engine", true);
                        //Open the engine download page
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(server_url_path));
                        // NEW_TASK with CLEAR_TASK opens the viewer in a fresh task, clearing any
                        // activities already in that task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (skipEngineCheckBox.isChecked())
                            AppController.writeDatabool(context, "dont_check_pdp_engine", true);
                        // CLEAR_TOP brings an existing BeginActivity forward and removes the
                        // activities above it. This activity also finishes itself.
                        Intent startMain = new Intent(context, BeginActivity.class);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startMain.putExtra("Exit me", true);
                        startActivity(startMain);
                        finish();
                    }
                });
        // The dialog is fully built but shown only while the flag is unset. When the flag is set,
        // nothing appears and the activity stays on screen.
        if (!AppController.readDatabool(context, "dont_check_pdp_engine")) {
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
    }



    private int getRetryCount() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RemoteManagerActivity.this);
        return sharedPreferences.getInt("retry_count", 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_manager);
        // Used by the alerts and by both dialog listeners.
        context=this;


    }
    /**
     * Runs on every resume, including a return from a launched engine, so each return counts
     * toward the retry limit.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        //try the possible engine packages
        checkEngine();

    }


}
