/*
 * Models a package for display and storage, filled from either a PackageRow or a PackageSnapshot;
 * each of those constructors copies the name, label, icon, version code, install source and update
 * date. The install source is kept only as the int appType: the string setter parses it, with null
 * giving 0, and the string getter formats it back, so "3" returns "3" while null returns "0". The
 * public set, read and get wrappers forward to the realmGet$ and realmSet$ accessors, and
 * appCategory backs both getStatus and setState. Neither copying constructor sets target SDK,
 * flags, category or version name.
 */
package com.torrovia.packagedisablerpro.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class PackageModel extends RealmObject {

    private String packageName;
    private String packageLabel;
    private byte[] icon;
    private int versionCode;
    /**
     * Parsed install source; getAppType, getSystemFlag and readInstallSource all read this one
     * field.
     */
    private int appType;
    private Date installDate;
    private int targetSdk;
    private int flags;
    /**
     * Holds the value written by setState and returned by getStatus.
     */
    private int appCategory;
    /**
     * Read and written directly by getVersionName and setVersionName, with no realm accessor.
     */
    private String versionName;

    public PackageModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The row's install source string goes through realmSet$installSource, so it must be null or a
     * decimal integer, or NumberFormatException ends construction.
     */
    public PackageModel(PackageRow packageRow) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        storePackageName(packageRow.readPackageName());
        realmSet$packageLabel(packageRow.readLabel());
        realmSet$icon(packageRow.readIcon());
        realmSet$versionCode(packageRow.readVersionCode());
        realmSet$installSource(packageRow.readInstallSource());
        // The row's install date becomes installDate, which readLastUpdated later returns.
        realmSet$installDate(packageRow.getLastUpdatedDate());
    }

    /**
     * Same copy as the row constructor; getInstallSourceName must also be null or parse as an int.
     */
    public PackageModel(final PackageSnapshot packageSnapshot) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        storePackageName(packageSnapshot.getPackageName());
        realmSet$packageLabel(packageSnapshot.getLabel());
        realmSet$icon(packageSnapshot.getIcon());
        realmSet$versionCode(packageSnapshot.getVersionCodeField());
        realmSet$installSource(packageSnapshot.getInstallSourceName());
        realmSet$installDate(packageSnapshot.getLastUpdatedDate());
    }

    public void setIcon(byte[] icon) {
        realmSet$icon(icon);
    }

    public byte[] readIcon() {
        return realmGet$icon();
    }

    public void setPackageName(String packageName) {
        storePackageName(packageName);
    }

    public void setLabel(String label) {
        realmSet$packageLabel(label);
    }

    public void setInstallSource(String installSource) {
        realmSet$installSource(installSource);
    }

    public int readVersionCode() {
        return realmGet$versionCode();
    }

    public void setVersionCode(int versionCode) {
        realmSet$versionCode(versionCode);
    }

    public void setLastUpdated(Date lastUpdated) {
        realmSet$installDate(lastUpdated);
    }

    public void storePackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTargetSdk(int targetSdk) {
        realmSet$targetSdk(targetSdk);
    }

    public void setFlags(int flags) {
        realmSet$flags(flags);
    }

    /**
     * The parameter named state is stored in appCategory.
     */
    public void realmSet$appCategory(int state) {
        this.appCategory = state;
    }

    public String readPackageName() {
        return realmGet$packageName();
    }

    public String readLabel() {
        return realmGet$packageLabel();
    }

    public String readInstallSource() {
        return realmGet$installSource();
    }

    public int readTargetSdk() {
        return realmGet$targetSdk();
    }

    public int readFlags() {
        return realmGet$flags();
    }

    public Date readLastUpdated() {
        return realmGet$installDate();
    }

    public String realmGet$packageName() {
        return packageName;
    }

    public void realmSet$icon(byte[] icon) {
        this.icon = icon;
    }

    public byte[] realmGet$icon() {
        return icon;
    }

    public void realmSet$packageLabel(String label) {
        this.packageLabel = label;
    }

    public String realmGet$packageLabel() {
        return packageLabel;
    }

    public void realmSet$installSource(String installSource) {
        // Examples: "7" stores 7, null stores 0, "-1" stores -1 since parseInt accepts a sign, and
        // "abc" throws NumberFormatException.
        this.appType = installSource == null ? 0 : Integer.parseInt(installSource);
    }

    public String realmGet$installSource() {
        // Never returns null: an unset or null source reads back as "0".
        return String.valueOf(appType);
    }

    public void realmSet$versionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int realmGet$versionCode() {
        return versionCode;
    }

    public void realmSet$installDate(Date lastUpdated) {
        this.installDate = lastUpdated;
    }

    public Date realmGet$installDate() {
        return installDate;
    }

    public void realmSet$targetSdk(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public int realmGet$targetSdk() {
        return targetSdk;
    }

    public void realmSet$flags(int flags) {
        this.flags = flags;
    }

    public int realmGet$flags() {
        return flags;
    }

    public int realmGet$appCategory() {
        return appCategory;
    }

    public String getPackageName() {
        return realmGet$packageName();
    }

    public String getLabel() {
        return realmGet$packageLabel();
    }

    /**
     * Returns the same label as getLabel and readLabel.
     */
    public String getAppName() {
        return realmGet$packageLabel();
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return realmGet$versionCode();
    }

    public byte[] getIcon() {
        return realmGet$icon();
    }

    public int getStatus() {
        return realmGet$appCategory();
    }

    public void setState(int state) {
        realmSet$appCategory(state);
    }

    public int getAppType() {
        return appType;
    }

    /**
     * This int overload writes appType directly without parsing; setInstallSource(2) followed by
     * readInstallSource() gives "2".
     */
    public void setInstallSource(int installSource) {
        this.appType = installSource;
    }

    /**
     * Same value as getAppType.
     */
    public int getSystemFlag() {
        return appType;
    }
}
