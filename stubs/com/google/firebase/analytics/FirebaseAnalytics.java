// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (not served on Maven Central):
// it sends nothing, it only records the events logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
    }
}
