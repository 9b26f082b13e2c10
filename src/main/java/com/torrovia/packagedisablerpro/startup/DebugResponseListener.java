/*
 * Volley success callback for the debug upload; onResponse hands the body to handleDebugResponse,
 * which takes no action on it.
 */
package com.torrovia.packagedisablerpro.startup;

import com.android.volley.Response;

class DebugResponseListener implements Response.Listener<String> {

    final SuperLockState state;

    DebugResponseListener(SuperLockState state) {
        this.state = state;
    }

    @Override
    public void onResponse(String response) {
        handleDebugResponse(response);
    }

    public void handleDebugResponse(String response) {

    }
}
