// Stand-in for Realm's io.realm.RealmList, whose engine is native: an unmanaged list of objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
