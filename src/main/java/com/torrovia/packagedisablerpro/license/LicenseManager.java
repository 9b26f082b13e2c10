/*
 * Caches one login token per process. getLoginToken and logout are synchronized, so callers
 * running at the same time wait and share a single network attempt. The first call, or the first
 * after logout or a failed try, builds the authenticate URL on AppConfig's cloud base, reads the
 * JSON answer with Gson, and keeps the token if it is non-empty.
 */
package com.torrovia.packagedisablerpro.license;

import com.google.gson.Gson;
import com.torrovia.packagedisablerpro.app.AppController;
import com.torrovia.packagedisablerpro.cloud.AuthResponse;
import com.torrovia.packagedisablerpro.common.AppConfig;
import com.torrovia.packagedisablerpro.utils.MiscUtils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Login to the device cloud: a blocking call (never on the main thread) to the authenticate endpoint
 * the cloud LoginService uses; the token is kept until logout().
 */
public class LicenseManager {

    private static LicenseManager instance;

    private String token;

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    // null when the login fails
    public synchronized String getLoginToken() {
        // A cached token is returned with no network call; only a null token starts a new request.
        if (token == null) {
            try {
                URL url = new URL(AppConfig.getCloudUrl(AppController.getInstance())
                        + "/api/v1/authenticate/PDP_SPLIT_UI_PLAY_SRNO/" + MiscUtils.encodeKey("qwerty"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 10000 ms. A timeout throws into the catch
                // below, and the call returns null.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    AuthResponse response = new Gson().fromJson(reader, AuthResponse.class);
                    // A missing, null or empty token leaves token null, so the next call tries
                    // again.
                    if (response != null && response.token != null && !response.token.isEmpty()) {
                        token = response.token;
                    }
                } finally {
                    // Runs whether reading succeeded or threw. The reader has already been closed
                    // by the try-with-resources.
                    connection.disconnect();
                }
            } catch (Exception e) {
                token = null;
            }
        }
        return token;
    }

    public synchronized void logout() {
        token = null;
    }
}
