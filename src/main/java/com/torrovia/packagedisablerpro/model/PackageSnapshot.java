package com.torrovia.packagedisablerpro.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm object holding a copy of a package's details, usually built from a PackageModel. Overloads
 * share names, so the argument type picks the field: c(int) sets flags, c(String) sets
 * installSource, c(boolean) sets enabled.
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
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        c(false);
        d(false);
    }

    /**
     * Copies six fields from the model: name, label, icon, version code, install source and
     * last-updated time. targetSdk, flags and state stay 0, and enabled and hidden stay false.
     */
    public PackageSnapshot(PackageModel packageModel) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Context injection must come before these setters, as in the no-arg constructor.
        c(false);
        d(false);
        setPackageName(packageModel.readPackageName());
        b(packageModel.readLabel());
        a(packageModel.readIcon());
        a(packageModel.readVersionCode());
        c(packageModel.readInstallSource());
        a(packageModel.readLastUpdated());
    }

    public String getPackageName() {
        return i();
    }

    public void a(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void a(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setEnabled(boolean enabled) {
        c(enabled);
    }

    public void a(byte[] icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return j();
    }

    public void b(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    /**
     * b(String) stores the label, while b(int) stores targetSdk.
     */
    public void b(String label) {
        this.label = label;
    }

    public void setHidden(boolean hidden) {
        d(hidden);
    }

    public void c(int flags) {
        this.flags = flags;
    }

    public void c(String installSource) {
        this.installSource = installSource;
    }

    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    public byte[] getIcon() {
        return k();
    }

    public int c_() {
        return versionCode;
    }

    public int getVersionCodeField() {
        return c_();
    }

    public void d(int state) {
        this.state = state;
    }

    /**
     * d(boolean) sets hidden, while d(int) sets state.
     */
    public void d(boolean hidden) {
        this.hidden = hidden;
    }

    public String getInstallSourceName() {
        return m();
    }

    public Date getLastUpdatedDate() {
        return q();
    }

    public boolean isEnabledFlag() {
        return r();
    }

    public boolean isHiddenFlag() {
        return s();
    }

    public String i() {
        return packageName;
    }

    public String j() {
        return label;
    }

    public byte[] k() {
        return icon;
    }

    public String m() {
        return installSource;
    }

    public int n() {
        return targetSdk;
    }

    public int o() {
        return flags;
    }

    public int p() {
        return state;
    }

    public Date q() {
        return lastUpdated;
    }

    public boolean r() {
        return enabled;
    }

    public boolean s() {
        return hidden;
    }
}
