package com.torrovia.packagedisablerpro.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm object for a package record. The public set and read methods forward to the short-named
 * accessors, each of which touches one field.
 */
public class PackageRow extends RealmObject {
    private String packageName;
    private String packageLabel;
    private int versionCode;
    private String installSource;
    private Date installDate;
    private byte[] icon;
    private int targetSdk;
    private int flags;
    private int state;

    /**
     * No defaults are set here, so every field starts as null or 0.
     */
    public PackageRow() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void b(Date lastUpdated) {
        this.installDate = lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        b(lastUpdated);
    }

    /**
     * e(int) stores flags, while e(String) stores the label. Likewise f(int) stores state and
     * f(String) stores installSource.
     */
    public void e(int flags) {
        this.flags = flags;
    }

    public void b(byte[] icon) {
        this.icon = icon;
    }

    public void setIcon(byte[] icon) {
        b(icon);
    }

    public void c(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionCode(int versionCode) {
        c(versionCode);
    }

    public void d(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public void setTargetSdk(int targetSdk) {
        d(targetSdk);
    }

    public void e(String label) {
        this.packageLabel = label;
    }

    public void setLabel(String label) {
        e(label);
    }

    public void setInstallSource(String installSource) {
        f(installSource);
    }

    public byte[] readIcon() {
        return i();
    }

    public int readVersionCode() {
        return j();
    }

    public String readPackageName() {
        return g();
    }

    public String getPackageName() {
        return g();
    }

    /**
     * This is the only direct writer of packageName; setPackageName forwards here.
     */
    public void storePackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageName(String packageName) {
        storePackageName(packageName);
    }

    public String readLabel() {
        return h();
    }

    public String readInstallSource() {
        return k();
    }

    public void f(int state) {
        this.state = state;
    }

    public void f(String installSource) {
        this.installSource = installSource;
    }

    public int e_() {
        return targetSdk;
    }

    public int m() {
        return flags;
    }

    public int n() {
        return state;
    }

    public Date o() {
        return installDate;
    }

    public Date getLastUpdatedDate() {
        return o();
    }

    public String g() {
        return packageName;
    }

    public String h() {
        return packageLabel;
    }

    public byte[] i() {
        return icon;
    }

    public int j() {
        return versionCode;
    }

    public String k() {
        return installSource;
    }
}
