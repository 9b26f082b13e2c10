// Stand-in for Realm's io.realm.RealmQuery, whose engine is native: conditions read the model's
// fields by name; they are ANDed, and or() starts a new group ORed with the ones before it.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Field field = field(clazz, fieldName);
        return add(o -> {
            Object v = read(field, o);
            return v instanceof Number && value != null ? ((Number) v).longValue() == value : Objects.equals(v, value);
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = field(clazz, fieldName);
        // A field of another type simply never matches here, whereas Realm rejects a value whose
        // type differs from the field's with IllegalArgumentException.
        return add(o -> Objects.equals(read(field, o), value));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        Field field = field(clazz, fieldName);
        return add(o -> read(field, o) instanceof String && ((String) read(field, o)).startsWith(value));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (Object o : Realm.snapshot(clazz)) {
            if (matches(o)) {
                found.add(clazz.cast(o));
            }
        }
        return new RealmResults<>(found);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        Field field = field(clazz, fieldName);
        RealmResults<E> results = findAll();
        Comparator<Object> order = Comparator.nullsFirst((a, b) -> ((Comparable<Object>) a).compareTo(b));
        Comparator<E> byField = (a, b) -> order.compare(read(field, a), read(field, b));
        results.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    private boolean matches(Object o) {
        for (List<Predicate<Object>> group : groups) {
            if (group.stream().allMatch(c -> c.test(o))) {
                return true;
            }
        }
        return false;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static Object read(Field field, Object o) {
        try {
            return field.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
