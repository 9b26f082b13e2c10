// Stand-in for Realm's io.realm.Sort, whose engine is native: the order findAllSorted uses.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
