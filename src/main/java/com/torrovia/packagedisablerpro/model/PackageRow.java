package com.torrovia.packagedisablerpro.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.n;

import java.util.Date;

/**
 * Realm object for a package record. The public set and read methods forward to the short-named
 * accessors, each of which touches one field.
 */
public class PackageRow extends RealmObject implements n {
    private String packageName;
    private String label;
    private int versionCode;
    private String installSource;
    private Date lastUpdated;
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

    @Override
    public void b(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        b(lastUpdated);
    }

    /**
     * e(int) stores flags, while e(String) stores the label. Likewise f(int) stores state and
     * f(String) stores installSource.
     */
    @Override
    public void e(int flags) {
        this.flags = flags;
    }

    @Override
    public void b(byte[] icon) {
        this.icon = icon;
    }

    public void setIcon(byte[] icon) {
        b(icon);
    }

    @Override
    public void c(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionCode(int versionCode) {
        c(versionCode);
    }

    @Override
    public void d(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public void setTargetSdk(int targetSdk) {
        d(targetSdk);
    }

    @Override
    public void e(String label) {
        this.label = label;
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

    @Override
    public void f(int state) {
        this.state = state;
    }

    @Override
    public void f(String installSource) {
        this.installSource = installSource;
    }

    @Override
    public int e_() {
        return targetSdk;
    }

    @Override
    public int m() {
        return flags;
    }

    @Override
    public int n() {
        return state;
    }

    @Override
    public Date o() {
        return lastUpdated;
    }

    public Date getLastUpdatedDate() {
        return o();
    }

    @Override
    public String g() {
        return packageName;
    }

    @Override
    public String h() {
        return label;
    }

    @Override
    public byte[] i() {
        return icon;
    }

    @Override
    public int j() {
        return versionCode;
    }

    @Override
    public String k() {
        return installSource;
    }
}
