/*
 * Volley error callback for the license request; it keeps the shared state but ignores every error
 * passed to it.
 */
package com.torrovia.packagedisablerpro.startup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Class LicenseErrorListener
 */
class LicenseErrorListener implements Response.ErrorListener {

    final SuperLockState state;

    LicenseErrorListener(SuperLockState state) {
        this.state = state;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
