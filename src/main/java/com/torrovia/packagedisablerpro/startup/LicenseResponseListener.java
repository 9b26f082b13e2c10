/*
 * Volley success callback for the license request; onResponse passes the body to
 * handleLicenseResponse, which takes no action on it.
 */
package com.torrovia.packagedisablerpro.startup;

import com.android.volley.Response;

/**
 * Class LicenseResponseListener
 */
class LicenseResponseListener implements Response.Listener<String> {

    final SuperLockState state;

    LicenseResponseListener(SuperLockState state) {
        this.state = state;
    }

    @Override
    public void onResponse(String response) {
        handleLicenseResponse(response);
    }

    public void handleLicenseResponse(String response) {

    }
}
