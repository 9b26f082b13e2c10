// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (not served on Maven Central).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings getConfigSettings();
}
