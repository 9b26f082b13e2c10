/*
 * Acts as the application object. onCreate publishes this instance through getInstance and starts
 * Realm. A Volley queue, built on first use, takes tagged requests. Static helpers give missing
 * string keys as an empty string and missing boolean keys as false. The alias helpers only forward
 * to getString, putString, getBoolean or putBoolean, so a key written through one name reads back
 * through any other.
 */
package com.torrovia.packagedisablerpro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torrovia.packagedisablerpro.startup.SuperLockState;

import io.realm.Realm;

/**
 * The application: SuperLockState's device objects, the Volley request queue and the preference
 * helpers the screens, services and receivers call. Every helper reads and writes the default
 * SharedPreferences, whatever name its caller uses.
 */
public class AppController extends SuperLockState {

    public static final String TAG = AppController.class.getSimpleName();

    public static boolean licenseActivated = false;

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only after super.onCreate returns, so code that runs inside SuperLockState's own
        // onCreate still sees getInstance() return null.
        mInstance = this;
        // Realm.init must run before any Realm.getDefaultInstance call, such as those in
        // DatabaseUtils.
        Realm.init(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Built on first use with the application context, so the queue does not keep an activity
     * alive. Synchronized so two threads arriving here at once still get one shared queue.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag that
        // Volley's cancelAll(tag) can match. For example, LoginServiceBloatware passes
        // "req_bloatware".
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /**
     * Each call fetches the default SharedPreferences for the context's package, and every helper
     * below goes through here.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as "", never null, so callers such as LoginServiceBloatware can test
        // isEmpty() without a null check.
        return prefs(context).getString(key, "");
    }

    /**
     * This alias and those after it add nothing of their own; the default values live only in
     * getString and getBoolean.
     */
    public static String get(Context context, String key) {
        return getString(context, key);
    }

    public static String getPreference(Context context, String key) {
        return getString(context, key);
    }

    public static String readData(Context context, String key) {
        return getString(context, key);
    }

    public static String a(Context context, String key) {
        return getString(context, key);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background. A read
        // right after sees the new value, but a process death before the write can lose it.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void savePreference(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void writeData(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, so an unset switch counts as off.
        return prefs(context).getBoolean(key, false);
    }

    public static boolean getBooleanPreference(Context context, String key) {
        return getBoolean(context, key);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getBoolean(context, key);
    }

    public static boolean readDatabool(Context context, String key) {
        return getBoolean(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Uses the same apply() behaviour as putString. Every boolean setter alias below ends
        // here.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void writeDatabool(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }
}
