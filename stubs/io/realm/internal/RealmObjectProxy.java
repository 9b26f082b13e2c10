// Stand-in for Realm's io.realm.internal.RealmObjectProxy, whose engine is native: the interface
// Realm's generated proxies implement. No class here implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
