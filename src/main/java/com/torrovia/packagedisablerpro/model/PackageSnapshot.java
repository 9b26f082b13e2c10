/*
 * Keeps a copy of a package's details as a Realm object, made from a PackageModel and read back by
 * PackageModel's snapshot constructor. Both constructors set enabled and hidden to false; the
 * copying one then takes name, label, icon, version code, install source and update date from the
 * model, leaving targetSdk, flags and state at 0. The model's install source getter formats an
 * int, so the copied string is made of digits and a model rebuilt from this snapshot parses it
 * back to the same number.
 */
package com.torrovia.packagedisablerpro.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm object holding a copy of a package's details, usually built from a PackageModel.
 */
public class PackageSnapshot extends RealmObject {

    private String packageName;
    private String label;
    private byte[] icon;
    private int versionCode;
    private String installSource;
    private int flags;
    private Date lastUpdated;
    private int state;
    private boolean enabled;
    private int targetSdk;
    private boolean hidden;

    public PackageSnapshot() {
        // For a Realm proxy the object context is injected before the flag setters run.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$enabled(false);
        realmSet$hidden(false);
    }

    public PackageSnapshot(PackageModel packageModel) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Flags are set first, then the model's fields are copied over.
        realmSet$enabled(false);
        realmSet$hidden(false);
        setPackageName(packageModel.readPackageName());
        realmSet$label(packageModel.readLabel());
        realmSet$icon(packageModel.readIcon());
        realmSet$versionCode(packageModel.readVersionCode());
        // The model supplies digits such as "0" or "5", which PackageModel's snapshot constructor
        // can parse again.
        realmSet$installSource(packageModel.readInstallSource());
        realmSet$lastUpdated(packageModel.readLastUpdated());
    }

    public String getPackageName() {
        return realmGet$packageName();
    }

    public void realmSet$versionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Writes the field directly rather than through a realmSet$ accessor.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void realmSet$lastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setEnabled(boolean enabled) {
        realmSet$enabled(enabled);
    }

    public void realmSet$icon(byte[] icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return realmGet$label();
    }

    public void realmSet$targetSdk(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public void realmSet$label(String label) {
        this.label = label;
    }

    public void setHidden(boolean hidden) {
        realmSet$hidden(hidden);
    }

    public void realmSet$flags(int flags) {
        this.flags = flags;
    }

    public void realmSet$installSource(String installSource) {
        this.installSource = installSource;
    }

    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    public byte[] getIcon() {
        return realmGet$icon();
    }

    public int realmGet$versionCode() {
        return versionCode;
    }

    /**
     * Same value as realmGet$versionCode; PackageModel's snapshot constructor reads the version
     * through this method.
     */
    public int getVersionCodeField() {
        return realmGet$versionCode();
    }

    public void realmSet$state(int state) {
        this.state = state;
    }

    public void realmSet$hidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getInstallSourceName() {
        return realmGet$installSource();
    }

    public Date getLastUpdatedDate() {
        return realmGet$lastUpdated();
    }

    /**
     * false until setEnabled(true) is called, since both constructors start it at false.
     */
    public boolean isEnabledFlag() {
        return realmGet$enabled();
    }

    /**
     * Same default as the enabled flag: false until setHidden(true).
     */
    public boolean isHiddenFlag() {
        return realmGet$hidden();
    }

    public String realmGet$packageName() {
        return packageName;
    }

    public String realmGet$label() {
        return label;
    }

    public byte[] realmGet$icon() {
        return icon;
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
