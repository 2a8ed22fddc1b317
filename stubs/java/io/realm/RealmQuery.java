/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * Only the conditions the app calls. Conditions are joined with AND; or() starts another
 * alternative, and AND binds tighter than OR, as in Realm; beginGroup/endGroup nest.
 */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final ModelInfo info;
    private final ArrayDeque<Group> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.info = ModelInfo.of(clazz);
        groups.push(new Group());
    }

    /** One level of grouping: alternatives joined by OR, each a list of conditions joined by AND. */
    private static final class Group {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<>());
        }

        List<Predicate<Object>> current() {
            return alternatives.get(alternatives.size() - 1);
        }

        void or() {
            if (current().isEmpty()) {
                throw new UnsupportedOperationException("Missing left-hand side of OR");
            }
            alternatives.add(new ArrayList<>());
        }

        Predicate<Object> build() {
            if (alternatives.size() > 1 && current().isEmpty()) {
                throw new UnsupportedOperationException("Missing right-hand side of OR");
            }
            List<List<Predicate<Object>>> copy = new ArrayList<>();
            for (List<Predicate<Object>> alternative : alternatives) {
                copy.add(new ArrayList<>(alternative));
            }
            return obj -> {
                for (List<Predicate<Object>> alternative : copy) {
                    boolean all = true;
                    for (Predicate<Object> p : alternative) {
                        if (!p.test(obj)) {
                            all = false;
                            break;
                        }
                    }
                    if (all) return true;
                }
                return false;
            };
        }
    }

    // ---------------------------------------------------------------- fields

    private ModelInfo.FieldInfo field(String name, byte... kinds) {
        ModelInfo.FieldInfo f = info.fields.get(name);
        if (f == null) {
            throw new IllegalArgumentException(String.format(Locale.US,
                    "Invalid query: field '%s' not found in class '%s'.", name, info.tableName));
        }
        if (kinds.length > 0) {
            for (byte k : kinds) {
                if (f.kind == k) return f;
            }
            throw new IllegalArgumentException(String.format(Locale.US,
                    "Invalid query: field '%s' in class '%s' is of invalid type '%s'.",
                    name, info.tableName, f.field.getType().getSimpleName()));
        }
        return f;
    }

    private ModelInfo.FieldInfo nullableField(String name, Object value, byte kind) {
        ModelInfo.FieldInfo f = field(name, kind);
        if (value == null && !f.nullable) {
            throw new IllegalArgumentException("Field '" + name + "' is not nullable.");
        }
        return f;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        groups.peek().current().add(condition);
        return this;
    }

    private static Predicate<Object> valueIs(ModelInfo.FieldInfo f, Object value) {
        return obj -> sameValue(f.get(obj), value, f.kind);
    }

    private static boolean sameValue(Object v, Object value, byte kind) {
        if (v == null || value == null) return v == value;
        switch (kind) {
            case ModelInfo.INTEGER: return ((Number) v).longValue() == ((Number) value).longValue();
            case ModelInfo.FLOAT:
            case ModelInfo.DOUBLE: return ((Number) v).doubleValue() == ((Number) value).doubleValue();
            case ModelInfo.BINARY: return Arrays.equals((byte[]) v, (byte[]) value);
            default: return v.equals(value);
        }
    }

    private static Predicate<Object> stringIs(ModelInfo.FieldInfo f, String value, Case casing) {
        // Case.INSENSITIVE folds case by Java's Unicode rules here, in fold and in like. Realm
        // itself folds only Latin-1 letters, so an insensitive query on other letters can match
        // here where it would not in Realm.
        boolean sensitive = casing != Case.INSENSITIVE;
        return obj -> {
            String v = (String) f.get(obj);
            if (v == null || value == null) return v == value;
            return sensitive ? v.equals(value) : v.equalsIgnoreCase(value);
        };
    }

    private static String fold(String s, Case casing) {
        return casing == Case.INSENSITIVE ? s.toLowerCase(Locale.ROOT) : s;
    }

    // ---------------------------------------------------------------- equalTo / notEqualTo

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return add(stringIs(field(fieldName, ModelInfo.STRING), value, casing));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.INTEGER), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.INTEGER), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.BOOLEAN), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.DOUBLE), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.FLOAT), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.DATE), value));
    }

    public RealmQuery<E> equalTo(String fieldName, byte[] value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.BINARY), value == null ? null : value.clone()));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqualTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        return add(stringIs(field(fieldName, ModelInfo.STRING), value, casing).negate());
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.INTEGER), value).negate());
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.INTEGER), value).negate());
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.BOOLEAN), value).negate());
    }

    public RealmQuery<E> notEqualTo(String fieldName, Double value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.DOUBLE), value).negate());
    }

    public RealmQuery<E> notEqualTo(String fieldName, Float value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.FLOAT), value).negate());
    }

    public RealmQuery<E> notEqualTo(String fieldName, Date value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.DATE), value).negate());
    }

    public RealmQuery<E> notEqualTo(String fieldName, byte[] value) {
        return add(valueIs(nullableField(fieldName, value, ModelInfo.BINARY), value == null ? null : value.clone()).negate());
    }

    // ---------------------------------------------------------------- other conditions

    /** Matches any of the values; as in Realm 4-6, an empty array is refused. */
    public RealmQuery<E> in(String fieldName, String[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        ModelInfo.FieldInfo f = field(fieldName, ModelInfo.STRING);
        String[] copy = values.clone();
        return add(obj -> {
            Object v = f.get(obj);
            for (String s : copy) {
                if (Objects.equals(v, s)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        ModelInfo.FieldInfo f = field(fieldName, ModelInfo.STRING);
        return add(obj -> {
            String v = (String) f.get(obj);
            return v != null && value != null && fold(v, casing).contains(fold(value, casing));
        });
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return endsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) {
        ModelInfo.FieldInfo f = field(fieldName, ModelInfo.STRING);
        return add(obj -> {
            String v = (String) f.get(obj);
            return v != null && value != null && fold(v, casing).endsWith(fold(value, casing));
        });
    }

    /** '*' stands for any run of characters, '?' for one character. */
    public RealmQuery<E> like(String fieldName, String value) {
        return like(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        ModelInfo.FieldInfo f = field(fieldName, ModelInfo.STRING);
        if (value == null) {
            return add(obj -> f.get(obj) == null);
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '*' || c == '?') {
                if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));
                literal.setLength(0);
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));
        int flags = Pattern.DOTALL | (casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        Pattern pattern = Pattern.compile(regex.toString(), flags);
        return add(obj -> {
            String v = (String) f.get(obj);
            return v != null && pattern.matcher(v).matches();
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        ModelInfo.FieldInfo f = field(fieldName, ModelInfo.INTEGER);
        return add(obj -> {
            Object v = f.get(obj);
            return v != null && ((Number) v).longValue() >= value;
        });
    }

    /** As in Realm, only fields that can hold null (not primitives) can be asked for it. */
    public RealmQuery<E> isNull(String fieldName) {
        ModelInfo.FieldInfo f = field(fieldName);
        if (!f.nullable) {
            throw new IllegalArgumentException("This field is not nullable: " + fieldName);
        }
        return add(obj -> f.get(obj) == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        ModelInfo.FieldInfo f = field(fieldName);
        if (!f.nullable) {
            throw new IllegalArgumentException("This field is not nullable: " + fieldName);
        }
        return add(obj -> f.get(obj) != null);
    }

    /** A string field that holds at least one character. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        // Unlike Realm, whose isNotEmpty also takes binary and list fields, only a string field is
        // accepted here; any other kind throws IllegalArgumentException.
        ModelInfo.FieldInfo f = field(fieldName, ModelInfo.STRING);
        return add(obj -> f.get(obj) != null && !((String) f.get(obj)).isEmpty());
    }

    // ---------------------------------------------------------------- grouping

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new UnsupportedOperationException("Unbalanced blockBegin/blockEnd");
        }
        Group group = groups.pop();
        if (group.alternatives.size() == 1 && group.current().isEmpty()) {
            return this;
        }
        return add(group.build());
    }

    public RealmQuery<E> or() {
        groups.peek().or();
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    // ---------------------------------------------------------------- running

    private Predicate<Object> compile() {
        // The closed check happens only when a query runs. Realm also checks in every condition
        // method, but here a condition added after close is accepted, and the failure comes from
        // findAll, findAllSorted, findFirst or count.
        realm.checkOpen();
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Unbalanced blockBegin/blockEnd");
        }
        return groups.peek().build();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, compile(), null);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAllSorted(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> findAllSorted(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0) {
            throw new IllegalArgumentException("You must provide at least one field name.");
        }
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Comparator<Object> order = null;
        for (int i = 0; i < fieldNames.length; i++) {
            ModelInfo.FieldInfo f = field(fieldNames[i]);
            if (f.kind == ModelInfo.BINARY) {
                throw new IllegalArgumentException("Sorting is not supported on binary field '" + fieldNames[i] + "'.");
            }
            Comparator<Object> c = (a, b) -> compareValues(f.get(a), f.get(b), f.kind);
            if (sortOrders[i] == Sort.DESCENDING) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        return new RealmResults<>(realm, clazz, compile(), order);
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        return (E) realm.store.first(clazz, compile());
    }

    public long count() {
        return realm.store.count(clazz, compile());
    }

    /** Nulls first; strings letter by letter, case aside, an upper-case letter before its lower case. */
    static int compareValues(Object a, Object b, byte kind) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        switch (kind) {
            case ModelInfo.STRING: return compareStrings((String) a, (String) b);
            case ModelInfo.BOOLEAN: return Boolean.compare((Boolean) a, (Boolean) b);
            case ModelInfo.INTEGER: return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            case ModelInfo.FLOAT:
            case ModelInfo.DOUBLE: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case ModelInfo.DATE: return ((Date) a).compareTo((Date) b);
            default: return 0;
        }
    }

    private static int compareStrings(String a, String b) {
        int n = Math.min(a.length(), b.length());
        for (int i = 0; i < n; i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            if (ca == cb) continue;
            char la = Character.toLowerCase(ca);
            char lb = Character.toLowerCase(cb);
            if (la != lb) return la - lb;
            return Character.isUpperCase(ca) ? -1 : 1;
        }
        return a.length() - b.length();
    }
}
