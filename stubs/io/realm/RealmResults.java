// Stand-in for Realm's io.realm.RealmResults, whose engine is native: the objects a query found,
// as a plain List taken when the query ran.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(List<E> items) {
        super(items);
    }

    public boolean load() {
        return true;
    }

    /** Removes these objects from the store (written to the file at once) and empties this list. */
    public boolean deleteAllFromRealm() {
        boolean deleted = Realm.remove(this);
        clear();
        return deleted;
    }
}
