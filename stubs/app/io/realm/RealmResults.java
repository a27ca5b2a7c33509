// Plain stand-in for Realm's RealmResults, written from the app's callers: a snapshot of a query's matches.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Never changes after creation; Realm's RealmResults update live as matching objects change.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
