/*
 * Volley success callback for the bloatware request: onResponse forwards the reply body to
 * handleBloatwareResponse, which takes no action on it.
 */
package com.torrovia.packagedisablerpro.startup;

import com.android.volley.Response;

/**
 * Class BloatwareResponseListener
 */
class BloatwareResponseListener implements Response.Listener<String> {

    final SuperLockState state;

    BloatwareResponseListener(SuperLockState state) {
        this.state = state;
    }

    @Override
    public void onResponse(String response) {
        handleBloatwareResponse(response);
    }

    public void handleBloatwareResponse(String response) {

    }
}
