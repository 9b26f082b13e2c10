/*
 * Runs when a license attempt's wait ends. It closes the progress dialog if that dialog is still
 * showing. Only when SuperLockState's static timeout flag is set does it restore LicenseActivity's
 * form, show its inputs and set the status text to Timeout.
 */
package com.torrovia.packagedisablerpro.startup;

import android.app.ProgressDialog;
import android.view.View;

/**
 * Class LicenseTimeoutTask
 */
class LicenseTimeoutTask implements Runnable {

    final LicenseActivity activity;
    final ProgressDialog progressDialog;

    LicenseTimeoutTask(LicenseActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        // The catch keeps a failing dismiss, such as on a dialog whose window is gone, from
        // stopping the form restore below.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception dieException) {
            dieException.printStackTrace();
        }
        // The flag is static and is not cleared here, so it stays set for later checks until
        // clearTimeout is called.
        if (SuperLockState.isTimeout()) {
            activity.restoreForm();
            activity.emailInput.setVisibility(View.VISIBLE);
            activity.activateButton.setVisibility(View.VISIBLE);
            activity.serialInput.setVisibility(View.VISIBLE);
            activity.codeInput.setVisibility(View.VISIBLE);
            activity.statusText.setVisibility(View.VISIBLE);
            activity.statusText.setText("Timeout");
        }
    }
}
