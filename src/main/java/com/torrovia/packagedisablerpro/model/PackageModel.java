package com.torrovia.packagedisablerpro.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm object for a package record. It can be built from a PackageRow or from a PackageSnapshot,
 * and both constructors copy the same six fields.
 */
public class PackageModel extends RealmObject {

    private String packageName;
    private String packageLabel;
    private byte[] icon;
    private int versionCode;
    private int appType;
    private Date installDate;
    private int targetSdk;
    private int flags;
    private int appCategory;
    private String versionName;

    public PackageModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies name, label, icon, version code, install source and last-updated time from the row.
     * targetSdk, flags and state stay 0.
     */
    public PackageModel(PackageRow packageRow) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        storePackageName(packageRow.readPackageName());
        e(packageRow.readLabel());
        b(packageRow.readIcon());
        d(packageRow.readVersionCode());
        f(packageRow.readInstallSource());
        b(packageRow.getLastUpdatedDate());
    }

    /**
     * The snapshot's targetSdk, flags, state, enabled and hidden are not carried over. A
     * model-to-snapshot-to-model round trip therefore keeps only the six copied fields.
     */
    public PackageModel(final PackageSnapshot packageSnapshot) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        storePackageName(packageSnapshot.getPackageName());
        e(packageSnapshot.getLabel());
        b(packageSnapshot.getIcon());
        d(packageSnapshot.getVersionCodeField());
        f(packageSnapshot.getInstallSourceName());
        b(packageSnapshot.getLastUpdatedDate());
    }

    public void setIcon(byte[] icon) {
        b(icon);
    }

    public byte[] readIcon() {
        return k();
    }

    public void setPackageName(String packageName) {
        storePackageName(packageName);
    }

    public void setLabel(String label) {
        e(label);
    }

    public void setInstallSource(String installSource) {
        f(installSource);
    }

    public int readVersionCode() {
        return f_();
    }

    public void setVersionCode(int versionCode) {
        d(versionCode);
    }

    public void setLastUpdated(Date lastUpdated) {
        b(lastUpdated);
    }

    /**
     * The only direct writer of packageName; setPackageName and both copy constructors go through
     * it.
     */
    public void storePackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * e(int) stores targetSdk, while e(String) stores the label. The overloads differ only by
     * argument type.
     */
    public void setTargetSdk(int targetSdk) {
        e(targetSdk);
    }

    /**
     * f(int) stores flags, while f(String) stores installSource.
     */
    public void setFlags(int flags) {
        f(flags);
    }

    public void g(int state) {
        this.appCategory = state;
    }

    public String readPackageName() {
        return i();
    }

    public String readLabel() {
        return j();
    }

    public String readInstallSource() {
        return m();
    }

    public int readTargetSdk() {
        return n();
    }

    public int readFlags() {
        return o();
    }

    public Date readLastUpdated() {
        return q();
    }

    public String i() {
        return packageName;
    }

    /**
     * b(byte[]) stores the icon, while b(Date) stores installDate.
     */
    public void b(byte[] icon) {
        this.icon = icon;
    }

    public byte[] k() {
        return icon;
    }

    public void e(String label) {
        this.packageLabel = label;
    }

    public String j() {
        return packageLabel;
    }

    public void f(String installSource) {
        this.appType = installSource == null ? 0 : Integer.parseInt(installSource);
    }

    public String m() {
        return String.valueOf(appType);
    }

    public void d(int versionCode) {
        this.versionCode = versionCode;
    }

    public int f_() {
        return versionCode;
    }

    public void b(Date lastUpdated) {
        this.installDate = lastUpdated;
    }

    public Date q() {
        return installDate;
    }

    public void e(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public int n() {
        return targetSdk;
    }

    public void f(int flags) {
        this.flags = flags;
    }

    public int o() {
        return flags;
    }

    public int p() {
        return appCategory;
    }

    public String getPackageName() {
        return i();
    }

    public String getLabel() {
        return j();
    }

    public String getAppName() {
        return j();
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return f_();
    }

    public byte[] getIcon() {
        return k();
    }

    public int getStatus() {
        return p();
    }

    public void setState(int state) {
        g(state);
    }

    public int getAppType() {
        return appType;
    }

    public void setInstallSource(int installSource) {
        this.appType = installSource;
    }

    public int getSystemFlag() {
        return appType;
    }
}
