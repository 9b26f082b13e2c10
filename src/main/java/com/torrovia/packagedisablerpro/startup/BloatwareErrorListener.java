/*
 * Volley error callback for the bloatware request; it keeps the shared application state but its
 * handler takes no action on any error.
 */
package com.torrovia.packagedisablerpro.startup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class BloatwareErrorListener implements Response.ErrorListener  {

    final SuperLockState state;

    BloatwareErrorListener(SuperLockState state) {
        this.state = state;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
