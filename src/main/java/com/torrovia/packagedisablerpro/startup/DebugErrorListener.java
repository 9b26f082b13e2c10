/*
 * Volley error callback for the debug upload. It shows a long toast on a timeout or missing
 * connection. Authentication, server, network and parse failures each match their own branch but
 * show nothing, and any other error falls through silently.
 */
package com.torrovia.packagedisablerpro.startup;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.torrovia.packagedisablerpro.R;

/**
 * Class DebugErrorListener
 */
class DebugErrorListener implements Response.ErrorListener {

    final SuperLockState state;

    DebugErrorListener(SuperLockState state) {
        this.state = state;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        // TimeoutError and NoConnectionError are tested before NetworkError, so a lost connection
        // still gets the toast even though Volley's NoConnectionError is a NetworkError subclass.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            // Needs state.context, which SuperLockState sets in onCreate.
            Toast.makeText(state.context, state.context.getString(R.string.error_network_timeout), Toast.LENGTH_LONG).show();
        } else if (volleyError instanceof AuthFailureError) {
        } else if (volleyError instanceof ServerError) {
        } else if (volleyError instanceof NetworkError) {
        } else if (volleyError instanceof ParseError) {
        }
    }
}
