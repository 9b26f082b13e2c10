/*
 * Handles the login reply. It parses the JSON, takes the user name from the user object and uses
 * it with LicenseCipher.decode to turn the stored license key into an activation key. When that
 * key is not empty, it passes the key to the Knox EnterpriseLicenseManager. JSON and cipher errors
 * are swallowed, so a failed login or decode ends with no activation and no message.
 */
package com.torrovia.packagedisablerpro.startup;

import android.app.enterprise.license.EnterpriseLicenseManager;

import com.android.volley.Response;
import com.crypto.util.LicenseCipher;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class LoginResponseListener
 */
class LoginResponseListener implements Response.Listener<String> {

    final SuperLockState state;
    /**
     * The license key is fixed when the listener is built, before the reply arrives.
     */
    final String licenseKey;

    LoginResponseListener(SuperLockState state, String licenseKey) {
        this.state = state;
        this.licenseKey = licenseKey;
    }

    @Override
    public void onResponse(String response) {
        handleLoginResponse(response);
    }

    public void handleLoginResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String uid;
            // A missing uid or user object makes getString or getJSONObject throw, and the outer
            // catch absorbs that.
            uid = jsonObject.getString("uid");
            if (uid != null) {
                JSONObject userJson = jsonObject.getJSONObject("user");
                String userName = userJson.getString("name");
                try {
                    // The user name from the server is the second argument to the decode, so the
                    // same stored key gives a different result for a different user.
                    String akey = LicenseCipher.decode(licenseKey, userName);

                    EnterpriseLicenseManager licenseManager = EnterpriseLicenseManager.getInstance(state.getApplicationContext());
                    // A null or empty decode result skips activation; the manager instance is
                    // fetched either way.
                    if (akey != null && !akey.isEmpty()) {
                        licenseManager.activateLicense(akey);
                    }
                } catch (GeneralSecurityException gse) {
                }
            }
        } catch (JSONException jsonExc) {
        }
    }
}
