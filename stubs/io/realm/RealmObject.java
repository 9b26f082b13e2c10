// Stand-in for Realm's io.realm.RealmObject, whose engine is native: base of the model classes.
// It has no fields, so Gson stores only the model's own.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        Realm.remove(java.util.Collections.singletonList(this));
    }
}
