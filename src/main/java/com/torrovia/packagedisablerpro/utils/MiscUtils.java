package com.torrovia.packagedisablerpro.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small helpers of the cloud login.
 */
public class MiscUtils {

    // A Toast, since the caller may be a Service
    public static void showMessage(Context context, String title, String message) {
        Toast.makeText(context, title + ": " + message, Toast.LENGTH_LONG).show();
    }

    // Makes the value safe as one URL path segment
    public static String encodeKey(String key) {
        try {
            return URLEncoder.encode(key, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return key;
        }
    }
}
