/*
 * Keeps one token per process in a lazily created singleton: setToken stores it, getToken reads
 * it, and reset sets it back to null.
 */
package com.torrovia.packagedisablerpro.cloud;

/**
 * Holds the PDP Cloud token for the life of the process.
 */
public class DeviceProfileManager {

    private static DeviceProfileManager instance;

    /**
     * volatile, so a token set on one thread is visible to readers on other threads without
     * locking.
     */
    private volatile String token;

    public static synchronized DeviceProfileManager getInstance() {
        if (instance == null) {
            instance = new DeviceProfileManager();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void reset() {
        token = null;
    }
}
