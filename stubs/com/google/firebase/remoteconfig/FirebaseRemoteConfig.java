// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfig (not served on Maven Central).
// fetch() reads a JSON object of key -> value from the default-preference setting "server_url" +
// "/remoteconfig"; without that setting the fetch fails. activateFetched() makes the fetched values the
// current ones.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private long lastFetchMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        // The info carries only the config settings, unlike Firebase, whose info also reports the
        // last fetch time and the last fetch status.
        return () -> settings;
    }

    public Task<Void> fetch(final long cacheExpirationSeconds) {
        final Task<Void> task = new Task<>();
        final Context context = ActivityThread.currentApplication();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseRemoteConfig.this) {
                    if (lastFetchMillis > 0 && System.currentTimeMillis() - lastFetchMillis < cacheExpirationSeconds * 1000) {
                        task.complete(true);
                        return;
                    }
                }
                Map<String, String> values = context == null ? null : download(context);
                synchronized (FirebaseRemoteConfig.this) {
                    if (values != null) {
                        fetched = values;
                        lastFetchMillis = System.currentTimeMillis();
                    }
                }
                task.complete(values != null);
            }
        }).start();
        return task;
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> download(Context context) {
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", "");
        if (server.isEmpty()) {
            return null;
        }
        try (InputStream in = new URL(server + "/remoteconfig").openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        } catch (Exception e) {
            return null;
        }
    }
}
