// Stand-in for Realm's io.realm.RealmModel, whose engine is native: marks a storable model class.
package io.realm;

public interface RealmModel {
}
