package com.torrovia.packagedisablerpro.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm object holding one package's details. Each short-named method reads or writes exactly one
 * field, and the argument type picks the field: a(int) sets versionCode, a(String) sets label.
 */
public class PackageEntry extends RealmObject {

    private String packageName;
    private String label;
    private int versionCode;
    private String installSource;
    private Date lastUpdated;
    private byte[] icon;
    private boolean enabled;
    private int targetSdk;
    private boolean hidden;
    private int flags;
    private int state;

    /**
     * A proxy created by Realm gets its object context injected before the setters below touch any
     * field.
     */
    public PackageEntry() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // New entries start with enabled and hidden false; every other field keeps its Java
        // default of null or 0.
        a(false);
        b(false);
    }

    public String a() {
        return packageName;
    }

    public void a(int versionCode) {
        this.versionCode = versionCode;
    }

    public void a(String label) {
        this.label = label;
    }

    public void a(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(byte[] icon) {
        this.icon = icon;
    }

    public String b() {
        return label;
    }

    public void b(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    public void b(String installSource) {
        this.installSource = installSource;
    }

    public void b(boolean hidden) {
        this.hidden = hidden;
    }

    public void c(int flags) {
        this.flags = flags;
    }

    public byte[] c() {
        return icon;
    }

    public int d() {
        return versionCode;
    }

    public void d(int state) {
        this.state = state;
    }

    public String e() {
        return installSource;
    }

    public int f() {
        return targetSdk;
    }

    public int g() {
        return flags;
    }

    public int h() {
        return state;
    }

    public Date i() {
        return lastUpdated;
    }

    public boolean j() {
        return enabled;
    }

    public boolean k() {
        return hidden;
    }
}
