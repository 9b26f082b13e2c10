package com.torrovia.packagedisablerpro.model;

import io.realm.RealmObject;
import io.realm.c;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm object holding one package's details. Each short-named method reads or writes exactly one
 * field, and the argument type picks the field: a(int) sets versionCode, a(String) sets label.
 */
public class PackageEntry extends RealmObject implements c {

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

    @Override
    public String a() {
        return packageName;
    }

    @Override
    public void a(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public void a(String label) {
        this.label = label;
    }

    @Override
    public void a(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void a(byte[] icon) {
        this.icon = icon;
    }

    @Override
    public String b() {
        return label;
    }

    @Override
    public void b(int targetSdk) {
        this.targetSdk = targetSdk;
    }

    @Override
    public void b(String installSource) {
        this.installSource = installSource;
    }

    @Override
    public void b(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void c(int flags) {
        this.flags = flags;
    }

    @Override
    public byte[] c() {
        return icon;
    }

    @Override
    public int d() {
        return versionCode;
    }

    @Override
    public void d(int state) {
        this.state = state;
    }

    @Override
    public String e() {
        return installSource;
    }

    @Override
    public int f() {
        return targetSdk;
    }

    @Override
    public int g() {
        return flags;
    }

    @Override
    public int h() {
        return state;
    }

    @Override
    public Date i() {
        return lastUpdated;
    }

    @Override
    public boolean j() {
        return enabled;
    }

    @Override
    public boolean k() {
        return hidden;
    }
}
