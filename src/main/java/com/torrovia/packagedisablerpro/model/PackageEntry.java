/*
 * Holds one package's stored details as a Realm object: name, label, version code, install source,
 * update time, icon bytes, enabled and hidden flags, target SDK, flags and state. Reads and writes
 * go through the realmGet$ and realmSet$ accessors, and the constructor starts both boolean flags
 * at false.
 */
package com.torrovia.packagedisablerpro.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm object holding one package's details. Each realmGet$ or realmSet$ method reads or writes
 * exactly one field.
 */
public class PackageEntry extends RealmObject {

    /**
     * Only ever read in this class, through realmGet$packageName.
     */
    private String packageName;
    private String label;
    private int versionCode;
    private String installSource;
    private Date lastUpdated;
    private byte[] icon;
    private boolean enabled;
    private int targetSdk;
    private boolean hidden;
    /**
     * flags and state are plain ints stored as given, with no range checks.
     */
    private int flags;
    private int state;

    public PackageEntry() {
        // For a Realm proxy the object context is injected first, before the flag setters below
        // run.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A new entry counts as neither enabled nor hidden until a setter changes these; the int
        // fields start at 0 and the references at null.
        realmSet$enabled(false);
        realmSet$hidden(false);
    }

    public String realmGet$packageName() {
        return packageName;
    }

    public void realmSet$versionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void realmSet$label(String label) {
        this.label = label;
    }

    public void realmSet$lastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void realmSet$icon(byte[] icon) {
        this.icon = icon;
    }

    public String realmGet$label() {
        return label;
    }

    public void realmSet$targetSdk(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public void realmSet$installSource(String installSource) {
        this.installSource = installSource;
    }

    public void realmSet$hidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void realmSet$flags(int flags) {
        this.flags = flags;
    }

    public byte[] realmGet$icon() {
        return icon;
    }

    public int realmGet$versionCode() {
        return versionCode;
    }

    public void realmSet$state(int state) {
        this.state = state;
    }

    public String realmGet$installSource() {
        return installSource;
    }

    public int realmGet$targetSdk() {
        return targetSdk;
    }

    public int realmGet$flags() {
        return flags;
    }

    public int realmGet$state() {
        return state;
    }

    public Date realmGet$lastUpdated() {
        return lastUpdated;
    }

    public boolean realmGet$enabled() {
        return enabled;
    }

    public boolean realmGet$hidden() {
        return hidden;
    }
}
