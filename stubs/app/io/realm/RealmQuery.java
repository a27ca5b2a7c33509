// Plain stand-in for Realm's RealmQuery, written from the app's callers.
// Conditions are ANDed; or() starts a new group. A field is read through its getter (symbol -> getSymbol()).
package io.realm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Predicate<E>>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return match(field, value, casing, String::equals);
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return match(field, value, casing, String::contains);
    }

    public RealmQuery<E> beginsWith(String field, String value) {
        return beginsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String field, String value, Case casing) {
        return match(field, value, casing, String::startsWith);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> out = new ArrayList<>();
        for (E e : realm.store.objectsOf(clazz)) {
            if (groups.stream().anyMatch(g -> g.stream().allMatch(p -> p.test(e)))) out.add(e);
        }
        return new RealmResults<>(out);
    }

    private RealmQuery<E> match(String field, String value, Case casing, BiPredicate<String, String> test) {
        final Method getter;
        try {
            getter = clazz.getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1));
        } catch (NoSuchMethodException ex) {
            throw new IllegalArgumentException("Field not found: " + clazz.getSimpleName() + "." + field);
        }
        boolean ci = casing == Case.INSENSITIVE;
        String v = value == null || !ci ? value : value.toLowerCase(Locale.ROOT);
        groups.get(groups.size() - 1).add(e -> {
            Object o;
            try {
                o = getter.invoke(e);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            if (o == null || v == null) return o == null && v == null;
            return test.test(ci ? o.toString().toLowerCase(Locale.ROOT) : o.toString(), v);
        });
        return this;
    }
}
