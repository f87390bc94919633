package oracle.dbtools.common.jdbc.ora.emulator;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The block runner's values of user-defined types: an object type's (CREATE TYPE t AS OBJECT, kept by the dictionary) or a
 * block's record type's value is its attributes by name; a collection's (CREATE TYPE t AS TABLE OF | VARRAY(n) OF, a block's
 * TYPE t IS TABLE OF [.. INDEX BY ..] | VARRAY(n) OF) its elements by index, or by key for an associative array. The values
 * live in the block's variables only: JavaDB's columns hold none of them.
 */
final class OracleEmulatorTypes {
    private OracleEmulatorTypes() {
    }

    /** The types made while the emulator runs (a constructor of no such name is left to JavaDB, without a look-up). */
    static final java.util.Set<String> NAMES = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** A block's type: TYPE name IS RECORD (fields) | TABLE OF .. [INDEX BY ..] | VARRAY(n) OF ... */
    private static final Pattern LOCAL = Pattern.compile("(?is)\\s*type\\s+([\\w$#]+)\\s+is\\s+(?:record\\s*\\((.*)\\)|(table|varray|varying\\s+array)"
            + "\\s*(?:\\(\\s*(\\d+)\\s*\\))?\\s*of\\s+.*?(\\bindex\\s+by\\s+.*)?)\\s*");

    /** A type: an object's or record's attributes (null for a collection), a varray's limit, whether it is an associative array. */
    static final class Type {
        final String name;
        final List<String> attributes;
        final Integer limit;
        final boolean associative;
        final boolean record;
        /** The schema that keeps an object type (its body's methods), else null. */
        String owner;

        Type(String name, List<String> attributes, Integer limit, boolean associative, boolean record) {
            this.name = name;
            this.attributes = attributes;
            this.limit = limit;
            this.associative = associative;
            this.record = record;
        }
    }

    /** A collection's elements by index (or key), its type, and its extent (the indexes made, deleted ones too). */
    static final class Collection extends java.util.TreeMap<Object, Object> {
        private static final long serialVersionUID = 1L;
        final transient Type type;
        int extent;

        Collection(Type type) {
            this.type = type;
        }
    }

    /** An object of a type the dictionary keeps: its attributes by name, and its type (whose body has its methods). */
    static final class Instance extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;
        final String owner;
        final String type;

        Instance(String owner, String type) {
            this.owner = owner;
            this.type = type;
        }
    }

    /** A block's type declaration: its name and type; null for another declaration. */
    static Type local(String declaration) {
        Matcher m = LOCAL.matcher(declaration);
        if (!m.matches()) {
            return null;
        }
        List<String> fields = null;
        if (m.group(2) != null) {
            fields = new ArrayList<String>();
            for (String field : OracleEmulatorBlock.split(m.group(2), ',')) {
                fields.add(field.trim().split("\\s+")[0].toLowerCase(Locale.ROOT));
            }
        }
        return new Type(m.group(1).toLowerCase(Locale.ROOT), fields, m.group(4) == null ? null : Integer.valueOf(m.group(4)), m.group(5) != null,
                m.group(2) != null);
    }

    /** The dictionary's type of the name ({@code [schema.]name}), or null. */
    static Type type(Connection conn, String name) throws SQLException {
        if (name.equalsIgnoreCase("owa.vc_arr")) { // OWA's table of texts (the emulator's OWA package), indexed by number
            return new Type("vc_arr", null, null, true, false);
        }
        String[] parts = name.split("\\.");
        String type = OracleEmulatorDictionary.identifier(parts[parts.length - 1]);
        if (parts.length > 2 || !NAMES.contains(type)) {
            return null;
        }
        String owner = parts.length == 2 ? OracleEmulatorDictionary.identifier(parts[0]) : conn.getSchema();
        try (PreparedStatement ps = conn.prepareStatement("SELECT TYPECODE, UPPER_BOUND, ATTR_NAME FROM DICTIONARY.TYPES t LEFT JOIN "
                + "DICTIONARY.TYPE_ATTRS a ON a.OWNER = t.OWNER AND a.TYPE_NAME = t.TYPE_NAME WHERE t.OWNER = ? AND t.TYPE_NAME = ? ORDER BY ATTR_NO")) {
            ps.setString(1, owner);
            ps.setString(2, type);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                } else if (rs.getString(1).equals("COLLECTION")) {
                    return new Type(type, null, (Integer) rs.getObject(2), false, false);
                }
                List<String> attributes = new ArrayList<String>();
                do {
                    attributes.add(rs.getString(3).toLowerCase(Locale.ROOT));
                } while (rs.next());
                Type object = new Type(type, attributes, null, false, false);
                object.owner = owner;
                return object;
            }
        }
    }

    /** A declared variable's value before it is set: a record's fields and an associative array are there, an object or other collection null. */
    static Object initial(Type type) throws SQLException {
        return type.record ? construct(type, new ArrayList<Object>()) : type.associative ? new Collection(type) : null;
    }

    /** The constructor's value: an object of its attributes (each given, in order), or a collection of the elements. */
    static Object construct(Type type, List<Object> args) throws SQLException {
        if (type.attributes != null) {
            if (!type.record && args.size() != type.attributes.size()) {
                throw new SQLException("ORA-06550: PLS-00306: wrong number or types of arguments in call to '"
                        + type.name.toUpperCase(Locale.ROOT) + "'", "42000", 6550);
            }
            Map<String, Object> object = type.owner == null ? new LinkedHashMap<String, Object>() : new Instance(type.owner, type.name);
            for (int i = 0; i < type.attributes.size(); i++) {
                object.put(type.attributes.get(i), i < args.size() ? args.get(i) : null);
            }
            return object;
        }
        Collection collection = new Collection(type);
        if (type.limit != null && args.size() > type.limit) {
            throw new SQLException("ORA-06532: Subscript outside of limit", "65000", 6532);
        }
        for (Object arg : args) {
            collection.put(BigDecimal.valueOf(++collection.extent), arg);
        }
        return collection;
    }

    /** A collection's method that gives a value: COUNT, FIRST, LAST, LIMIT, EXISTS(i), NEXT(i), PRIOR(i); NONE for another name. */
    static Object method(Object value, String method, List<Object> args) throws SQLException {
        Collection c = collection(value);
        if (args.isEmpty() && (method.equals("exists") || method.equals("next") || method.equals("prior"))) {
            throw new SQLException("ORA-06550: PLS-00306: wrong number or types of arguments in call to '" + method.toUpperCase(Locale.ROOT) + "'", "42000", 6550);
        }
        switch (method) {
        case "count":
            return BigDecimal.valueOf(c.size());
        case "first":
            return c.isEmpty() ? null : c.firstKey();
        case "last":
            return c.isEmpty() ? null : c.lastKey();
        case "limit":
            return c.type.limit == null ? null : BigDecimal.valueOf(c.type.limit);
        case "exists":
            return args.get(0) != null && c.containsKey(key(c, args.get(0)));
        case "next":
            return args.get(0) == null ? null : c.higherKey(key(c, args.get(0)));
        case "prior":
            return args.get(0) == null ? null : c.lowerKey(key(c, args.get(0)));
        default:
            return NONE;
        }
    }

    /** The value no method of the name gives. */
    static final Object NONE = new Object();

    /** A collection's method that changes it: EXTEND [(n)], TRIM [(n)], DELETE [(i [, j])]; false for another name. */
    static boolean change(Object value, String method, List<Object> args) throws SQLException {
        if (!method.equals("extend") && !method.equals("trim") && !method.equals("delete")) {
            return false;
        }
        Collection c = collection(value);
        int n = args.isEmpty() || method.equals("delete") ? 1 : new BigDecimal(String.valueOf(args.get(0))).intValue();
        if (method.equals("extend")) {
            if (c.type.limit != null && c.extent + n > c.type.limit) {
                throw new SQLException("ORA-06532: Subscript outside of limit", "65000", 6532);
            }
            for (int i = 0; i < n; i++) {
                c.put(BigDecimal.valueOf(++c.extent), null);
            }
        } else if (method.equals("trim")) {
            if (n > c.extent) {
                throw new SQLException("ORA-06533: Subscript beyond count", "65000", 6533);
            }
            for (int i = 0; i < n; i++) {
                c.remove(BigDecimal.valueOf(c.extent--));
            }
        } else if (args.isEmpty()) {
            c.clear();
            c.extent = 0;
        } else {
            Object from = args.get(0) == null ? null : key(c, args.get(0));
            Object to = args.size() > 1 ? (args.get(1) == null ? null : key(c, args.get(1))) : from;
            @SuppressWarnings("unchecked")
            boolean ordered = from != null && to != null && ((Comparable<Object>) from).compareTo(to) <= 0;
            if (ordered) {
                c.subMap(from, true, to, true).clear();
            }
        }
        return true;
    }

    /** The collection's element at the index (or key): ORA-06532 outside a varray's limit or below 1, ORA-06533 past its extent, else no data found where there is none. */
    static Object element(Object value, Object index) throws SQLException {
        Collection c = collection(value);
        Object key = check(c, index);
        if (!c.containsKey(key)) {
            throw new SQLException("ORA-01403: no data found", "02000", 1403);
        }
        return c.get(key);
    }

    /** The element at the index set (an associative array's key added). */
    static void set(Object value, Object index, Object element) throws SQLException {
        Collection c = collection(value);
        c.put(check(c, index), element);
    }

    /** An object's attribute, or a record's field, set; ORA-06530 for an object not made. */
    @SuppressWarnings("unchecked")
    static void attribute(Object object, String name, Object value) throws SQLException {
        if (!(object instanceof Map) || object instanceof Collection) {
            throw new SQLException("ORA-06530: Reference to uninitialized composite", "65000", 6530);
        }
        ((Map<String, Object>) object).put(name, value);
    }

    /** An empty collection of the value's type (a nested table's where the value is none), as BULK COLLECT fills it. */
    static Collection empty(Object value) {
        return new Collection(value instanceof Collection ? ((Collection) value).type : new Type(null, null, null, false, false));
    }

    /** A copy of a value (an object's or collection's, as PL/SQL assigns it), else the value. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Collection) {
            Collection c = new Collection(((Collection) value).type);
            c.extent = ((Collection) value).extent;
            ((Collection) value).forEach((k, v) -> c.put(k, copy(v)));
            return c;
        } else if (value instanceof Map) {
            Map<String, Object> object = value instanceof Instance ? new Instance(((Instance) value).owner, ((Instance) value).type)
                    : new LinkedHashMap<String, Object>();
            ((Map<String, Object>) value).forEach((k, v) -> object.put(k, copy(v)));
            return object;
        }
        return value;
    }

    private static Collection collection(Object value) throws SQLException {
        if (!(value instanceof Collection)) {
            throw new SQLException("ORA-06531: Reference to uninitialized collection", "65000", 6531);
        }
        return (Collection) value;
    }

    private static Object key(Collection c, Object index) {
        return c.type.associative && index instanceof String ? index : new BigDecimal(String.valueOf(index));
    }

    private static Object check(Collection c, Object index) throws SQLException {
        if (index == null) {
            throw new SQLException("ORA-06502: PL/SQL: numeric or value error: NULL index table key value", "22000", 6502);
        }
        Object key = key(c, index);
        if (!c.type.associative && key instanceof BigDecimal) {
            int i = ((BigDecimal) key).intValue();
            if (i < 1 || c.type.limit != null && i > c.type.limit) {
                throw new SQLException("ORA-06532: Subscript outside of limit", "65000", 6532);
            } else if (i > c.extent) {
                throw new SQLException("ORA-06533: Subscript beyond count", "65000", 6533);
            }
        }
        return key;
    }
}
