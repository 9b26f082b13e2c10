/*
 * Stores one package as a Realm record: name, label, version code, install source string, install
 * date, icon bytes, target SDK, flags and state. Public setters and readers forward to the
 * single-field accessors, and PackageModel's row constructor reads name, label, icon, version
 * code, install source and date through them. The install source stays the string it was given,
 * with no conversion.
 */
package com.torrovia.packagedisablerpro.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm object for a package record. The public set and read methods forward to the realmGet$ and
 * realmSet$ accessors, each of which touches one field.
 */
public class PackageRow extends RealmObject {
    private String packageName;
    private String packageLabel;
    private int versionCode;
    /**
     * Kept as given; PackageModel later parses it as an int.
     */
    private String installSource;
    private Date installDate;
    private byte[] icon;
    private int targetSdk;
    private int flags;
    private int state;

    public PackageRow() {
        // Only the Realm context is injected; no defaults are set, so the ints start at 0 and the
        // references at null.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void realmSet$installDate(Date lastUpdated) {
        this.installDate = lastUpdated;
    }

    /**
     * setLastUpdated and getLastUpdatedDate both work on installDate.
     */
    public void setLastUpdated(Date lastUpdated) {
        realmSet$installDate(lastUpdated);
    }

    public void realmSet$flags(int flags) {
        this.flags = flags;
    }

    public void realmSet$icon(byte[] icon) {
        this.icon = icon;
    }

    public void setIcon(byte[] icon) {
        realmSet$icon(icon);
    }

    public void realmSet$versionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionCode(int versionCode) {
        realmSet$versionCode(versionCode);
    }

    public void realmSet$targetSdk(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public void setTargetSdk(int targetSdk) {
        realmSet$targetSdk(targetSdk);
    }

    public void realmSet$packageLabel(String label) {
        this.packageLabel = label;
    }

    public void setLabel(String label) {
        realmSet$packageLabel(label);
    }

    public void setInstallSource(String installSource) {
        realmSet$installSource(installSource);
    }

    public byte[] readIcon() {
        return realmGet$icon();
    }

    public int readVersionCode() {
        return realmGet$versionCode();
    }

    public String readPackageName() {
        return realmGet$packageName();
    }

    public String getPackageName() {
        return realmGet$packageName();
    }

    /**
     * Writes the field directly rather than through a realmSet$ accessor; setPackageName forwards
     * here.
     */
    public void storePackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageName(String packageName) {
        storePackageName(packageName);
    }

    public String readLabel() {
        return realmGet$packageLabel();
    }

    /**
     * Returns the string as stored, null included; a PackageModel built from this row needs it to
     * be null or an integer string.
     */
    public String readInstallSource() {
        return realmGet$installSource();
    }

    /**
     * state and flags are reached only through their realmSet$ and realmGet$ accessors.
     */
    public void realmSet$state(int state) {
        this.state = state;
    }

    public void realmSet$installSource(String installSource) {
        this.installSource = installSource;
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

    public Date realmGet$installDate() {
        return installDate;
    }

    public Date getLastUpdatedDate() {
        return realmGet$installDate();
    }

    public String realmGet$packageName() {
        return packageName;
    }

    public String realmGet$packageLabel() {
        return packageLabel;
    }

    public byte[] realmGet$icon() {
        return icon;
    }

    public int realmGet$versionCode() {
        return versionCode;
    }

    public String realmGet$installSource() {
        return installSource;
    }
}
