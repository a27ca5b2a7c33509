// Plain stand-in for Realm's RealmQuery, written from the app's callers.
// Conditions are ANDed. A field is read through its getter (symbol -> getSymbol()).
package io.realm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        final Method getter;
        try {
            getter = clazz.getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1));
        } catch (NoSuchMethodException ex) {
            throw new IllegalArgumentException("Field not found: " + clazz.getSimpleName() + "." + field);
        }
        boolean ci = casing == Case.INSENSITIVE;
        String v = ci ? value.toLowerCase(Locale.ROOT) : value;
        conditions.add(e -> {
            Object o;
            try {
                o = getter.invoke(e);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            return o != null && (ci ? o.toString().toLowerCase(Locale.ROOT) : o.toString()).contains(v);
        });
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> out = new ArrayList<>();
        for (E e : realm.store.objectsOf(clazz)) {
            if (conditions.stream().allMatch(p -> p.test(e))) out.add(e);
        }
        // A fixed snapshot: later writes don't show in it, unlike Realm Java's live, auto-updating
        // results.
        return new RealmResults<>(out);
    }
}
