package oracle.dbtools.metadata.createRepository;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.convert.DataTypeMappingRule;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.teradata.parser.IdentifierHelper;

/**
 * The repository's MIGRATION (and MIGRATION_TRANSFORMER) routines that the workbench calls
 * ({call ? := MIGRATION.NAME(...)}), run inside the program's own database as its Java procedures
 * (CREATE_REPOSITORY.sql declares them), the function's result being their first (OUT) parameter.
 * They work on the repository through the database's own connection. The conversion's routines
 * make a converted model from a captured one: translating views, procedures and triggers is the
 * translators', not theirs.
 */
public final class MigrationRoutines {
    private static final String[][] COUNTS = { { "NUM_SCHEMAS", "MD_SCHEMAS" }, { "NUM_TABLES", "MD_TABLES" },
            { "NUM_COLUMNS", "MD_COLUMNS" }, { "NUM_INDEXES", "MD_INDEXES" }, { "NUM_CONSTRAINTS", "MD_CONSTRAINTS" },
            { "NUM_VIEWS", "MD_VIEWS" }, { "NUM_TRIGGERS", "MD_TRIGGERS" }, { "NUM_STORED_PROGRAMS", "MD_STORED_PROGRAMS" } };

    private MigrationRoutines() {
    }

    /**
     * MIGRATION.GATHERCONNECTIONSTATS: counts the catalogs, schemas, tables, columns, indexes,
     * constraints, views, triggers and stored programs of a model into its NUM_ columns; the
     * parameters, where given, are the conversion's state of the model (its comment, as the
     * converter and the reconvert action read it). Its result is the number of objects counted.
     */
    public static void gatherConnectionStats(int[] result, int connectionId, String params) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        int total = 0;
        StringBuilder update = new StringBuilder("UPDATE MD_CONNECTIONS SET NUM_CATALOGS = ?");
        int[] values = new int[COUNTS.length + 1];
        values[0] = count(c, "SELECT COUNT(*) FROM MD_CATALOGS WHERE CONNECTION_ID_FK = ?", connectionId);
        for (int i = 0; i < COUNTS.length; i++) {
            update.append(", ").append(COUNTS[i][0]).append(" = ?");
            values[i + 1] = count(c, "SELECT COUNT(*) FROM MGV_ALL_DETAILS WHERE CONNID = ? AND OBJTYPE = '" + COUNTS[i][1] + "'", connectionId);
        }
        boolean state = params != null && !params.isEmpty();
        update.append(state ? ", COMMENTS = ?" : "").append(" WHERE ID = ?");
        try (PreparedStatement ps = c.prepareStatement(update.toString())) {
            for (int i = 0; i < values.length; i++) {
                ps.setInt(i + 1, values[i]);
                total += values[i];
            }
            if (state) {
                ps.setString(values.length + 1, params);
            }
            ps.setInt(values.length + (state ? 2 : 1), connectionId);
            ps.executeUpdate();
        }
        result[0] = total;
    }

    private static int count(Connection c, String sql, int id) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /** The longest identifier of the target database, as the session last set it (MIGRATION_TRANSFORMER.SET_ORACLE_LONG_IDENTIFIER). */
    private static volatile int s_maxIdentifierLength = 128;

    /**
     * The tables of a model that a copy takes, parents first: the table, its name column (null where
     * its rows have no name of their own), then the columns holding ids of other rows of the model,
     * the first naming the row's parent (a row is copied when its parent was).
     */
    private static final String[][] MODEL = { { "MD_CATALOGS", "CATALOG_NAME", "CONNECTION_ID_FK" },
            { "MD_SCHEMAS", "NAME", "CATALOG_ID_FK" }, { "MD_TABLES", "TABLE_NAME", "SCHEMA_ID_FK" },
            { "MD_VIEWS", "VIEW_NAME", "SCHEMA_ID_FK" }, { "MD_PACKAGES", "NAME", "SCHEMA_ID_FK" },
            { "MD_STORED_PROGRAMS", "NAME", "SCHEMA_ID_FK", "PACKAGE_ID_FK" }, { "MD_SEQUENCES", "NAME", "SCHEMA_ID_FK" },
            { "MD_USER_DEFINED_DATA_TYPES", "DATA_TYPE_NAME", "SCHEMA_ID_FK" }, { "MD_TABLESPACES", "TABLESPACE_NAME", "SCHEMA_ID_FK" },
            { "MD_OTHER_OBJECTS", "NAME", "SCHEMA_ID_FK" }, { "MD_USERS", "USERNAME", "SCHEMA_ID_FK" },
            { "MD_GROUPS", "GROUP_NAME", "SCHEMA_ID_FK" }, { "MD_COLUMNS", "COLUMN_NAME", "TABLE_ID_FK" },
            { "MD_INDEXES", "INDEX_NAME", "TABLE_ID_FK" }, { "MD_CONSTRAINTS", "NAME", "TABLE_ID_FK", "REFTABLE_ID_FK" },
            { "MD_PARTITIONS", null, "TABLE_ID_FK" }, { "MD_TRIGGERS", "TRIGGER_NAME", "TABLE_OR_VIEW_ID_FK" },
            { "MD_SYNONYMS", "NAME", "SCHEMA_ID_FK", "SYNONYM_FOR_ID" },
            { "MD_PRIVILEGES", "PRIVILEGE_NAME", "SCHEMA_ID_FK", "PRIVELEGE_OBJECT_ID" },
            { "MD_CONSTRAINT_DETAILS", null, "CONSTRAINT_ID_FK", "COLUMN_ID_FK" },
            { "MD_INDEX_DETAILS", null, "INDEX_ID_FK", "COLUMN_ID_FK" },
            { "MD_GROUP_MEMBERS", null, "GROUP_ID_FK", "USER_ID_FK", "GROUP_MEMBER_ID_FK" },
            { "MD_USER_PRIVILEGES", null, "USER_ID_FK", "PRIVILEGE_ID_FK" },
            { "MD_GROUP_PRIVILEGES", null, "GROUP_ID_FK", "PRIVILEGE_ID_FK" },
            { "MD_ADDITIONAL_PROPERTIES", null, "REF_ID_FK", "CONNECTION_ID_FK" } };

    /**
     * The namespaces of the target database in a model: the objects whose names must differ (a primary or unique key's
     * name is that of the index the target makes for it, so it is among the indexes too, before them), each
     * (its table, the name column and the query of its id, name and the key of its namespace; the
     * connection's id bound).
     */
    private static final String[][][] NAMESPACES = {
            { schemaObject("MD_TABLES", "TABLE_NAME"), schemaObject("MD_VIEWS", "VIEW_NAME"), schemaObject("MD_SEQUENCES", "NAME"),
                    schemaObject("MD_SYNONYMS", "NAME"), schemaObject("MD_PACKAGES", "NAME"),
                    schemaObject("MD_USER_DEFINED_DATA_TYPES", "DATA_TYPE_NAME"),
                    { "MD_STORED_PROGRAMS", "NAME", "SELECT ID, NAME, SCHEMA_ID_FK FROM MD_STORED_PROGRAMS WHERE PACKAGE_ID_FK IS NULL"
                            + " AND SCHEMA_ID_FK IN (SELECT SCHEMA_ID FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = ?) ORDER BY ID" } },
            { { "MD_CONSTRAINTS", "NAME", "SELECT X.ID, X.NAME, T.SCHEMA_ID FROM MD_CONSTRAINTS X, MGV_ALL_TABLES T"
                    + " WHERE X.TABLE_ID_FK = T.TABLE_ID AND T.CONNECTION_ID = ? AND X.CONSTRAINT_TYPE IN ('PK', 'UNIQUE') ORDER BY X.ID" },
                    tableObject("MD_INDEXES", "INDEX_NAME", "T.SCHEMA_ID") }, { tableObject("MD_CONSTRAINTS", "NAME", "T.SCHEMA_ID") },
            { tableObject("MD_COLUMNS", "COLUMN_NAME", "T.TABLE_ID") },
            { { "MD_TRIGGERS", "TRIGGER_NAME", "SELECT G.ID, G.TRIGGER_NAME, S.SCHEMA_ID FROM MD_TRIGGERS G, MGV_ALL_SCHEMA S"
                    + " WHERE S.CONNECTION_ID = ? AND (G.TABLE_OR_VIEW_ID_FK IN (SELECT ID FROM MD_TABLES WHERE SCHEMA_ID_FK = S.SCHEMA_ID)"
                    + " OR G.TABLE_OR_VIEW_ID_FK IN (SELECT ID FROM MD_VIEWS WHERE SCHEMA_ID_FK = S.SCHEMA_ID)) ORDER BY G.ID" } },
            { { "MD_SCHEMAS", "NAME", "SELECT SCHEMA_ID, SCHEMA_NAME, CONNECTION_ID FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = ? ORDER BY SCHEMA_ID" } } };

    private static String[] schemaObject(String table, String name) {
        return new String[] { table, name, "SELECT ID, " + name + ", SCHEMA_ID_FK FROM " + table
                + " WHERE SCHEMA_ID_FK IN (SELECT SCHEMA_ID FROM MGV_ALL_SCHEMA WHERE CONNECTION_ID = ?) ORDER BY ID" };
    }

    private static String[] tableObject(String table, String name, String key) {
        return new String[] { table, name, "SELECT X.ID, X." + name + ", " + key + " FROM " + table
                + " X, MGV_ALL_TABLES T WHERE X.TABLE_ID_FK = T.TABLE_ID AND T.CONNECTION_ID = ? ORDER BY X.ID" };
    }

    /**
     * MIGRATION.COPY_CONNECTION_CASCADE: copies a captured model into a new converted model of the
     * same project (type CONVERTED, named after the model, '@' and the time of the copy): its
     * catalogs (in the target database no more than names, so each is a dummy one), schemas (a
     * schema of a real catalog named schema_catalog, as the target database has no catalogs),
     * tables, columns, constraints, indexes, views, triggers, stored programs and the rest, with
     * their additional properties. Each copied object is linked to its original (MD_DERIVATIVES,
     * original and new name the same until the identifiers are transformed), a coalesced schema to
     * its catalog as well. An index on the columns of its table's primary or unique key is the key's
     * on the target, so it is not copied (the conversion reports it dropped). The result is the new model's id.
     */
    public static void copyConnectionCascade(int[] result, int connectionId) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        java.util.Set<String> keyColumns = new java.util.HashSet<String>();
        for (String type : new String[] { "PK", "UNIQUE" }) {
            for (Object[] key : keys(c, connectionId, type)) {
                keyColumns.add(key[1] + ":" + key[3]);
            }
        }
        Map<Long, String> indexColumns = new java.util.LinkedHashMap<Long, String>();
        try (PreparedStatement ps = c.prepareStatement("SELECT I.ID, I.TABLE_ID_FK, D.COLUMN_ID_FK FROM MD_INDEXES I JOIN MGV_ALL_TABLES T"
                + " ON I.TABLE_ID_FK = T.TABLE_ID JOIN MD_INDEX_DETAILS D ON D.INDEX_ID_FK = I.ID WHERE T.CONNECTION_ID = ?"
                + " ORDER BY I.ID, D.DETAIL_ORDER, D.ID")) {
            ps.setInt(1, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    indexColumns.merge(rs.getLong(1), rs.getLong(2) + ":," + rs.getLong(3), (a, b) -> a + b.substring(b.indexOf(':') + 1));
                }
            }
        }
        Map<Long, Long> copies = new HashMap<Long, Long>();
        Map<Long, String> catalogs = new HashMap<Long, String>(); // a real catalog's name by its id
        long target = nextId(c);
        copies.put((long) connectionId, target);
        try (PreparedStatement ps = c.prepareStatement("SELECT NAME FROM MD_CONNECTIONS WHERE ID = ?")) {
            ps.setInt(1, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("No captured model " + connectionId);
                }
                String name = rs.getString(1);
                copyRow(c, "MD_CONNECTIONS", connectionId, new String[0], copies, "TYPE", "CONVERTED", "NAME",
                        name + "@" + new java.sql.Timestamp(System.currentTimeMillis()));
                derive(c, connectionId, "MD_CONNECTIONS", target, "MD_CONNECTIONS", target, name, name, null);
            }
        }
        for (String[] table : MODEL) {
            String[] ids = java.util.Arrays.copyOfRange(table, 2, table.length);
            List<Object[]> rows = new ArrayList<Object[]>();
            try (Statement s = c.createStatement();
                    ResultSet rs = s.executeQuery("SELECT ID, " + ids[0] + ", " + (table[1] == null ? "CAST(NULL AS VARCHAR(1))" : table[1])
                            + ("MD_CATALOGS".equals(table[0]) ? ", DUMMY_FLAG" : ", CAST(NULL AS CHAR(1))") + " FROM " + table[0] + " ORDER BY ID")) {
                while (rs.next()) {
                    if (copies.containsKey(rs.getLong(2))) {
                        rows.add(new Object[] { rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4) });
                    }
                }
            }
            for (Object[] row : rows) {
                long id = (Long) row[0];
                String name = (String) row[2];
                if ("MD_INDEXES".equals(table[0]) && keyColumns.contains(indexColumns.get(id))) {
                    continue;
                }
                String newName = name;
                if ("MD_CATALOGS".equals(table[0])) {
                    if (!"Y".equals(row[3])) {
                        catalogs.put(id, name);
                    }
                    copyRow(c, table[0], id, ids, copies, "DUMMY_FLAG", "Y");
                } else if ("MD_SCHEMAS".equals(table[0]) && catalogs.containsKey(row[1])) {
                    newName = name + "_" + catalogs.get(row[1]);
                    copyRow(c, table[0], id, ids, copies, "NAME", newName);
                    derive(c, (Long) row[1], "MD_CATALOGS", copies.get(id), "MD_SCHEMAS", target, catalogs.get(row[1]), newName, null);
                } else {
                    copyRow(c, table[0], id, ids, copies);
                }
                if (table[1] != null) {
                    derive(c, id, table[0], copies.get(id), table[0], target, name, newName, null);
                }
            }
        }
        result[0] = (int) target;
    }

    /**
     * Copies the table's row of the id under a new id (kept in the copies), each of its id columns
     * pointing at the copy of the row it named where there is one, and the given columns set to the
     * given values (column, value, ...).
     */
    private static void copyRow(Connection c, String table, long rowId, String[] idColumns, Map<Long, Long> copies, String... values)
            throws SQLException {
        try (PreparedStatement select = c.prepareStatement("SELECT * FROM " + table + " WHERE ID = ?")) {
            select.setLong(1, rowId);
            ResultSet rs = select.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                names.append(i == 1 ? "" : ", ").append(md.getColumnName(i));
                marks.append(i == 1 ? "?" : ", ?");
            }
            List<String> ids = java.util.Arrays.asList(idColumns);
            try (PreparedStatement ins = c.prepareStatement("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")")) {
                while (rs.next()) {
                    long id = rs.getLong("ID");
                    Long copy = copies.get(id);
                    if (copy == null) {
                        copy = nextId(c);
                        copies.put(id, copy);
                    }
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String column = md.getColumnName(i);
                        Object value = md.getColumnType(i) == Types.CLOB ? rs.getString(i) : rs.getObject(i);
                        if ("ID".equals(column)) {
                            value = copy;
                        } else if (ids.contains(column) && value != null && copies.containsKey(((Number) value).longValue())) {
                            value = copies.get(((Number) value).longValue());
                        }
                        for (int v = 0; v < values.length; v += 2) {
                            if (values[v].equals(column)) {
                                value = values[v + 1];
                            }
                        }
                        if (value == null) {
                            ins.setNull(i, md.getColumnType(i));
                        } else {
                            ins.setObject(i, value);
                        }
                    }
                    ins.executeUpdate();
                }
            }
        }
    }

    private static long nextId(Connection c) throws SQLException {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("VALUES NEXT VALUE FOR DBOBJECTID_SEQUENCE")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /** Links a converted model's object to the object it was made from (MD_DERIVATIVES), for a reason or none. */
    private static void derive(Connection c, long srcId, String srcType, long derivedId, String derivedType, long connectionId, String original,
            String newName, String reason) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO MD_DERIVATIVES (ID, SRC_ID, SRC_TYPE, DERIVED_ID, DERIVED_TYPE,"
                + " DERIVED_CONNECTION_ID_FK, TRANSFORMED, ORIGINAL_IDENTIFIER, NEW_IDENTIFIER, DERIVATIVE_REASON, ENABLED)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'Y')")) {
            ps.setLong(1, nextId(c));
            ps.setLong(2, srcId);
            ps.setString(3, srcType);
            ps.setLong(4, derivedId);
            ps.setString(5, derivedType);
            ps.setLong(6, connectionId);
            ps.setString(7, original == null || original.equals(newName) ? "N" : "Y");
            ps.setString(8, original);
            ps.setString(9, newName);
            ps.setString(10, reason);
            ps.executeUpdate();
        }
    }

    /** MIGRATION_TRANSFORMER.SET_ORACLE_LONG_IDENTIFIER: identifiers of up to 128 bytes (1), else of 30 (0). */
    public static void setOracleLongIdentifier(int longIdentifier) {
        s_maxIdentifierLength = longIdentifier == 1 ? 128 : 30;
    }

    /** MIGRATION_TRANSFORMER.TRANSFORM_IDENTIFIER: the identifier as the target database takes it. */
    public static void transformIdentifier(String[] result, String identifier) {
        result[0] = identifier(identifier, "");
    }

    /**
     * A name as the target database takes it, by the translators' rules (IdentifierHelper: no
     * quotes, characters it does not allow replaced by '_', a letter first, a reserved word with
     * '_' added), cut to the longest identifier allowed.
     */
    private static String identifier(String name, String prefix) {
        if (name == null || name.trim().isEmpty()) {
            return name;
        }
        String valid;
        try {
            valid = IdentifierHelper.createValidIdentifier(name, prefix);
        } catch (RuntimeException e) { // nothing of the name is allowed
            valid = name;
        }
        return cut(valid, s_maxIdentifierLength);
    }

    /**
     * The longest start of the name of at most that many bytes, its last character whole: the target's limit of an
     * identifier is in bytes of its character set (AL32UTF8), so a name of non-ASCII letters cut to 30 characters was
     * still too long for it (ORA-00972).
     */
    private static String cut(String name, int bytes) {
        for (int i = 0; i < name.length(); i += Character.charCount(name.codePointAt(i))) {
            int cp = name.codePointAt(i);
            bytes -= cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
            if (bytes < 0) {
                return name.substring(0, i);
            }
        }
        return name;
    }

    /**
     * MIGRATION.TRANSFORM_ALL_IDENTIFIERS: gives each named object of a converted model a name the
     * target database takes (the prefix for a name that does not start with a letter), the link to
     * its original keeping both names, then makes names that clash unique (TRANSFORM_CLASHES). The
     * result is the list of the kinds of object renamed (NAME_AND_COUNT_ARRAY: kind, count).
     */
    public static void transformAllIdentifiers(ArrayList<Object[]>[] result, int connectionId, String prefix) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        Map<String, Integer> renamed = new java.util.LinkedHashMap<String, Integer>();
        for (String[][] namespace : NAMESPACES) {
            for (String[] objects : namespace) {
                for (Object[] object : rows(c, objects[2], connectionId)) {
                    String name = (String) object[1];
                    String valid = identifier(name, prefix == null ? "" : prefix);
                    if (name != null && !name.equals(valid)) {
                        rename(c, objects[0], objects[1], (Long) object[0], valid);
                        renamed.merge(objects[0], 1, Integer::sum);
                    }
                }
            }
        }
        transformClashes(connectionId);
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        for (Map.Entry<String, Integer> e : renamed.entrySet()) {
            list.add(new Object[] { e.getKey(), new BigDecimal(e.getValue()) });
        }
        result[0] = list;
    }

    /**
     * MIGRATION.TRANSFORM_CLASHES: where two objects of a converted model have one name in a
     * namespace of the target database (letter case aside), the later is named name_n, cut to fit.
     */
    public static void transformClashes(int connectionId) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        for (String[][] namespace : NAMESPACES) {
            Map<String, Integer> taken = new HashMap<String, Integer>();
            List<Object[]> objects = new ArrayList<Object[]>();
            for (String[] kind : namespace) {
                for (Object[] row : rows(c, kind[2], connectionId)) {
                    objects.add(new Object[] { row[0], row[1], row[2], kind[0], kind[1] });
                }
            }
            for (Object[] o : objects) {
                String name = (String) o[1];
                if (name == null) {
                    continue;
                }
                String key = o[2] + "." + name.toUpperCase();
                if (taken.containsKey(key)) {
                    String unique;
                    int n = taken.get(key);
                    do {
                        String suffix = "_" + ++n;
                        unique = cut(name, s_maxIdentifierLength - suffix.length()) + suffix;
                    } while (taken.containsKey(o[2] + "." + unique.toUpperCase()));
                    taken.put(key, n);
                    rename(c, (String) o[3], (String) o[4], (Long) o[0], unique);
                    key = o[2] + "." + unique.toUpperCase();
                }
                taken.put(key, 0);
            }
        }
    }

    /** The rows (id, name, key) the query gives for the connection. */
    private static List<Object[]> rows(Connection c, String query, int connectionId) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        try (PreparedStatement ps = c.prepareStatement(query)) {
            ps.setInt(1, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(new Object[] { rs.getLong(1), rs.getString(2), rs.getLong(3) });
                }
            }
        }
        return rows;
    }

    /** Names the object anew, and its links to what it was made from. */
    private static void rename(Connection c, String table, String nameColumn, long id, String name) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("UPDATE " + table + " SET " + nameColumn + " = ? WHERE ID = ?")) {
            ps.setString(1, name);
            ps.setLong(2, id);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = c.prepareStatement("UPDATE MD_DERIVATIVES SET NEW_IDENTIFIER = ?, TRANSFORMED = 'Y'"
                + " WHERE DERIVED_ID = ? AND DERIVATIVE_REASON IS NULL")) {
            ps.setString(1, name);
            ps.setLong(2, id);
            ps.executeUpdate();
        }
    }

    /**
     * MIGRATION.TRANSFORM_DATATYPES: gives each column of a converted model the type the map's
     * rules give its type (DataTypeConversionMap: the rule for the type, else for its name; a target
     * without precision keeps the column's). A character or raw column whose length, in bytes (the
     * length times the multiplier), passes the target's limit (4000 bytes, 32767 with long
     * VARCHAR2s, 'Y'; CHAR 2000; RAW 2000, or 32767), or a varying one without a length, becomes a LOB; a NUMBER of more than 38 digits a NUMBER, linked to its original for that reason (INVDTTYPE).
     * A column no rule maps keeps its type. The target indexes no large object column as it indexes others: an index
     * of one CLOB or BLOB column becomes a text index (its EXTENDEDINDEXTYPE CTXSYS.CONTEXT, which ConverterWorker reports),
     * any other index of a large object column is dropped, linked to its original for that reason (NCLOBIND, reported
     * too). The result is the number of columns mapped.
     */
    public static void transformDatatypes(int[] result, int connectionId, int mapId, int multiplier, String longVarchars)
            throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        DataTypeConversionMap map = new DataTypeConversionMap();
        try (PreparedStatement ps = c.prepareStatement("SELECT SOURCE_DATA_TYPE_NAME, SOURCE_PRECISION, SOURCE_SCALE,"
                + " TARGET_DATA_TYPE_NAME, TARGET_PRECISION, TARGET_SCALE FROM MIGR_DATATYPE_TRANSFORM_RULE WHERE MAP_ID_FK = ? ORDER BY ID")) {
            ps.setInt(1, mapId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    map.addRule(new DataTypeMappingRule(new DataTypeSpecification(rs.getString(1), integer(rs, 2), integer(rs, 3)),
                            new DataTypeSpecification(rs.getString(4), integer(rs, 5), integer(rs, 6))));
                }
            }
        }
        int limit = "Y".equals(longVarchars) ? 32767 : 4000;
        int mapped = 0;
        try (PreparedStatement ps = c.prepareStatement("SELECT ID, COLUMN_TYPE, PRECISION, SCALE FROM MD_COLUMNS WHERE TABLE_ID_FK IN"
                + " (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?) ORDER BY ID");
                PreparedStatement update = c.prepareStatement("UPDATE MD_COLUMNS SET COLUMN_TYPE = ?, PRECISION = ?, SCALE = ?,"
                        + " DATATYPE_TRANSFORMED_FLAG = 'Y' WHERE ID = ?")) {
            ps.setInt(1, connectionId);
            List<Object[]> columns = new ArrayList<Object[]>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    columns.add(new Object[] { rs.getLong(1), new DataTypeSpecification(rs.getString(2), integer(rs, 3), integer(rs, 4)) });
                }
            }
            for (Object[] column : columns) {
                DataTypeSpecification target = map.mapDataType((DataTypeSpecification) column[1]);
                if (target == null) {
                    continue;
                }
                String type = target.getName().toUpperCase();
                Integer precision = target.getPrecision();
                Integer scale = target.getScale();
                String lob = type.endsWith("RAW") ? "BLOB" : type.startsWith("N") ? "NCLOB" : "CLOB";
                // a varying length the source leaves unbounded (PostgreSQL's character varying) has the LOB's room too
                if (precision == null ? type.matches("N?VARCHAR2?|RAW") : type.matches("N?VARCHAR2?|N?CHAR|RAW")
                        && precision * (type.endsWith("RAW") ? 1 : multiplier) > (type.matches("N?CHAR") || type.equals("RAW") && limit == 4000 ? 2000 : limit)) {
                    type = lob;
                    precision = null;
                    scale = null;
                    derive(c, source(c, (Long) column[0]), "MD_COLUMNS", (Long) column[0], "MD_COLUMNS", connectionId, null, null, "INVDTTYPE");
                }
                // a number of more digits than the target's 38 (MySQL's decimal(65,30)) is the target's NUMBER of any scale
                if (type.equals("NUMBER") && precision != null && precision > 38) {
                    precision = null;
                    scale = null;
                }
                update.setString(1, type.equals(target.getName().toUpperCase()) ? target.getName() : type);
                update.setObject(2, precision, Types.INTEGER);
                update.setObject(3, scale, Types.INTEGER);
                update.setLong(4, (Long) column[0]);
                update.executeUpdate();
                mapped++;
            }
        }
        List<Object[]> indexes = new ArrayList<Object[]>();
        try (PreparedStatement ps = c.prepareStatement("SELECT I.ID, I.INDEX_TYPE, COUNT(*), MAX(UPPER(C.COLUMN_TYPE)),"
                + " SUM(CASE WHEN UPPER(C.COLUMN_TYPE) IN ('CLOB', 'BLOB', 'NCLOB') THEN 1 ELSE 0 END) FROM MD_INDEXES I"
                + " JOIN MGV_ALL_TABLES T ON I.TABLE_ID_FK = T.TABLE_ID JOIN MD_INDEX_DETAILS D ON D.INDEX_ID_FK = I.ID"
                + " JOIN MD_COLUMNS C ON D.COLUMN_ID_FK = C.ID WHERE T.CONNECTION_ID = ? GROUP BY I.ID, I.INDEX_TYPE")) {
            ps.setInt(1, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (rs.getInt(5) > 0) {
                        indexes.add(new Object[] { rs.getLong(1), rs.getInt(3) == 1 && !"UNIQUE".equals(rs.getString(2))
                                && rs.getString(4).matches("CLOB|BLOB") });
                    }
                }
            }
        }
        for (Object[] index : indexes) {
            String[] sql = (Boolean) index[1] ? new String[] { "INSERT INTO MD_ADDITIONAL_PROPERTIES (ID, CONNECTION_ID_FK, REF_ID_FK,"
                    + " REF_TYPE, PROP_KEY, VALUE) VALUES (?, ?, ?, 'MD_INDEXES', 'EXTENDEDINDEXTYPE', 'CTXSYS.CONTEXT')" }
                    : new String[] { "UPDATE MD_DERIVATIVES SET DERIVATIVE_REASON = 'NCLOBIND' WHERE DERIVED_ID = ? AND DERIVED_TYPE = 'MD_INDEXES'",
                            "DELETE FROM MD_INDEXES WHERE ID = ?" };
            for (String statement : sql) {
                try (PreparedStatement ps = c.prepareStatement(statement)) {
                    if ((Boolean) index[1]) {
                        ps.setLong(1, nextId(c));
                        ps.setInt(2, connectionId);
                        ps.setLong(3, (Long) index[0]);
                    } else {
                        ps.setLong(1, (Long) index[0]);
                    }
                    ps.executeUpdate();
                }
            }
        }
        result[0] = mapped;
    }

    private static Integer integer(ResultSet rs, int column) throws SQLException {
        int v = rs.getInt(column);
        return rs.wasNull() ? null : v;
    }

    /** The object a converted model's object was copied from (itself where there is none). */
    private static long source(Connection c, long derivedId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT SRC_ID FROM MD_DERIVATIVES WHERE DERIVED_ID = ? AND SRC_TYPE = DERIVED_TYPE AND DERIVATIVE_REASON IS NULL")) {
            ps.setLong(1, derivedId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : derivedId;
            }
        }
    }

    /**
     * The keys of a converted model's tables: each constraint of the type (id, table, referenced
     * table, its columns then, after "->", the referenced ones), in the order made.
     */
    private static List<Object[]> keys(Connection c, int connectionId, String type) throws SQLException {
        Map<Long, Object[]> keys = new java.util.LinkedHashMap<Long, Object[]>();
        try (PreparedStatement ps = c.prepareStatement("SELECT K.ID, K.TABLE_ID_FK, K.REFTABLE_ID_FK, D.COLUMN_ID_FK, D.REF_FLAG"
                + " FROM MD_CONSTRAINTS K JOIN MGV_ALL_TABLES T ON K.TABLE_ID_FK = T.TABLE_ID LEFT JOIN MD_CONSTRAINT_DETAILS D"
                + " ON D.CONSTRAINT_ID_FK = K.ID WHERE T.CONNECTION_ID = ? AND K.CONSTRAINT_TYPE = ? ORDER BY K.ID, D.REF_FLAG, D.DETAIL_ORDER, D.ID")) {
            ps.setInt(1, connectionId);
            ps.setString(2, type);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Object[] key = keys.computeIfAbsent(rs.getLong(1), id -> new Object[] { id, null, null, "" });
                    key[1] = rs.getLong(2);
                    key[2] = integer(rs, 3);
                    if (integer(rs, 4) != null) {
                        key[3] = key[3] + ("Y".equals(rs.getString(5)) && !((String) key[3]).contains("->") ? "->," : ",") + rs.getLong(4);
                    }
                }
            }
        }
        return new ArrayList<Object[]>(keys.values());
    }

    /** Drops a converted model's constraint, and its links. */
    private static void drop(Connection c, long constraintId) throws SQLException {
        for (String sql : new String[] { "DELETE FROM MD_DERIVATIVES WHERE DERIVED_ID = ?", "DELETE FROM MD_CONSTRAINTS WHERE ID = ?" }) {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setLong(1, constraintId);
                ps.executeUpdate();
            }
        }
    }

    /** MIGRATION.REMOVE_DUPLICATE_FOREIGNKEYS: of the foreign keys of a table with the same columns and references, the first stays. */
    public static void removeDuplicateForeignKeys(int connectionId) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        java.util.Set<String> seen = new java.util.HashSet<String>();
        for (Object[] key : keys(c, connectionId, "FOREIGN KEY")) {
            if (!seen.add(key[1] + ":" + key[2] + ":" + key[3])) {
                drop(c, (Long) key[0]);
            }
        }
    }

    /** MIGRATION.REMOVE_UNWANTED_UNIQUEKEYS: a unique key on the columns of its table's primary key, or of an earlier unique key, goes. */
    public static void removeUnwantedUniqueKeys(int connectionId) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        java.util.Set<String> seen = new java.util.HashSet<String>();
        for (Object[] key : keys(c, connectionId, "PK")) {
            seen.add(key[1] + ":" + key[3]);
        }
        for (Object[] key : keys(c, connectionId, "UNIQUE")) {
            if (!seen.add(key[1] + ":" + key[3])) {
                drop(c, (Long) key[0]);
            }
        }
    }

    /**
     * MIGRATION.UNIQUEKEY_CONSTRAINT_COLUMNS: the target database takes a foreign key only to a
     * primary or unique key; where the referenced columns are neither, a unique key on them is
     * added to the referenced table (named after it, _UK and a number, cut to fit), linked to the foreign key (UNIQUEKEY).
     */
    public static void uniqueKeyConstraintColumns(int connectionId) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        java.util.Set<String> keys = new java.util.HashSet<String>();
        for (String type : new String[] { "PK", "UNIQUE" }) {
            for (Object[] key : keys(c, connectionId, type)) {
                keys.add(key[1] + ":" + key[3]);
            }
        }
        int added = 0;
        for (Object[] fk : keys(c, connectionId, "FOREIGN KEY")) {
            String columns = (String) fk[3];
            int arrow = columns.indexOf("->");
            if (fk[2] == null || arrow < 0 || !keys.add(fk[2] + ":" + columns.substring(arrow + 2))) {
                continue;
            }
            String table;
            try (PreparedStatement ps = c.prepareStatement("SELECT TABLE_NAME FROM MD_TABLES WHERE ID = ?")) {
                ps.setObject(1, fk[2]);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    table = rs.getString(1);
                }
            }
            String suffix = "_UK" + ++added;
            long id = nextId(c);
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO MD_CONSTRAINTS (ID, NAME, CONSTRAINT_TYPE, TABLE_ID_FK, LANGUAGE)"
                    + " VALUES (?, ?, 'UNIQUE', ?, 'OracleSQL')")) {
                ps.setLong(1, id);
                ps.setString(2, cut(table, s_maxIdentifierLength - suffix.length()) + suffix);
                ps.setObject(3, fk[2]);
                ps.executeUpdate();
            }
            // the generation writes only an object linked and enabled (PersistenceUtility.isDBObjectEnabled): the key was not
            // written, and the target refused the foreign key (ORA-02270)
            derive(c, (Long) fk[0], "MD_CONSTRAINTS", id, "MD_CONSTRAINTS", connectionId, null, cut(table, s_maxIdentifierLength
                    - suffix.length()) + suffix, "UNIQUEKEY");
            int order = 0;
            for (String column : columns.substring(arrow + 3).split(",")) {
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO MD_CONSTRAINT_DETAILS (ID, REF_FLAG, CONSTRAINT_ID_FK,"
                        + " COLUMN_ID_FK, DETAIL_ORDER) VALUES (?, 'N', ?, ?, ?)")) {
                    ps.setLong(1, nextId(c));
                    ps.setLong(2, id);
                    ps.setLong(3, Long.parseLong(column));
                    ps.setInt(4, ++order);
                    ps.executeUpdate();
                }
            }
        }
    }

    /**
     * MIGRATION.TRANSFORM_IDENTITY_COLUMNS: the identity columns of a converted model (a column with
     * a SEEDVALUE property). With the target's identity columns ('Y') each is marked REALIDENTITY, its
     * value the start (after the last value taken, else the seed, at least 1); else
     * each gets a sequence in its schema, starting after the last value taken (else at the seed),
     * and a trigger on its table filling it from the sequence on insert, both linked to the column
     * (IDENTITY), the trigger's text written by TRANSFORM_REWRITE_TRIGGER, the trigger last in the model's
     * generation order (MIGR_GENERATION_ORDER, which the generation writes). The result is the number
     * of identity columns.
     */
    public static void transformIdentityColumns(int[] result, int connectionId, String identityColumns) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        List<Object[]> columns = new ArrayList<Object[]>();
        try (PreparedStatement ps = c.prepareStatement("SELECT C.ID, C.COLUMN_NAME, T.TABLE_ID, T.TABLE_NAME, T.SCHEMA_ID,"
                + " (SELECT MAX(VALUE) FROM MD_ADDITIONAL_PROPERTIES L WHERE L.REF_ID_FK = C.ID AND L.PROP_KEY = 'LASTVALUE'),"
                + " P.VALUE, (SELECT MAX(VALUE) FROM MD_ADDITIONAL_PROPERTIES I WHERE I.REF_ID_FK = C.ID AND I.PROP_KEY = 'INCREMENT')"
                + " FROM MGV_ALL_TABLES T, MD_COLUMNS C, MD_ADDITIONAL_PROPERTIES P WHERE T.CONNECTION_ID = ? AND C.TABLE_ID_FK = T.TABLE_ID"
                + " AND P.REF_ID_FK = C.ID AND P.PROP_KEY = 'SEEDVALUE' ORDER BY C.ID")) {
            ps.setInt(1, connectionId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    columns.add(new Object[] { rs.getLong(1), rs.getString(2), rs.getLong(3), rs.getString(4), rs.getLong(5),
                            rs.getString(6), rs.getString(7), rs.getString(8) });
                }
            }
        }
        for (Object[] col : columns) {
            long start = col[5] != null ? Long.parseLong(((String) col[5]).trim()) + 1 : Long.parseLong(((String) col[6]).trim());
            if ("Y".equals(identityColumns)) {
                // the column is the target's identity column (REALIDENTITY, its start the value), which Generate writes
                // and the data move's IdentityHandler restarts after the rows moved
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO MD_ADDITIONAL_PROPERTIES (ID, CONNECTION_ID_FK, REF_ID_FK,"
                        + " REF_TYPE, PROP_KEY, VALUE) VALUES (?, ?, ?, 'MD_COLUMNS', 'REALIDENTITY', ?)")) {
                    ps.setLong(1, nextId(c));
                    ps.setInt(2, connectionId);
                    ps.setObject(3, col[0]);
                    ps.setString(4, String.valueOf(Math.max(start, 1)));
                    ps.executeUpdate();
                }
            } else {
                String seq = cut(identifier(col[3] + "_" + col[1], ""), s_maxIdentifierLength - 4);
                long sequence = nextId(c);
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO MD_SEQUENCES (ID, SCHEMA_ID_FK, NAME, SEQ_START, INCR)"
                        + " VALUES (?, ?, ?, ?, ?)")) {
                    ps.setLong(1, sequence);
                    ps.setObject(2, col[4]);
                    ps.setString(3, seq + "_SEQ");
                    ps.setLong(4, start);
                    ps.setLong(5, col[7] == null ? 1 : Long.parseLong(((String) col[7]).trim()));
                    ps.executeUpdate();
                }
                long trigger = nextId(c);
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO MD_TRIGGERS (ID, TABLE_OR_VIEW_ID_FK, TRIGGER_ON_FLAG,"
                        + " TRIGGER_NAME, TRIGGER_TIMING, TRIGGER_OPERATION, LANGUAGE) VALUES (?, ?, 'T', ?, 'BEFORE', 'INSERT', 'OracleSQL')")) {
                    ps.setLong(1, trigger);
                    ps.setObject(2, col[2]);
                    ps.setString(3, seq + "_TRG");
                    ps.executeUpdate();
                }
                derive(c, (Long) col[0], "MD_COLUMNS", sequence, "MD_SEQUENCES", connectionId, null, seq + "_SEQ", "IDENTITY");
                derive(c, (Long) col[0], "MD_COLUMNS", trigger, "MD_TRIGGERS", connectionId, null, seq + "_TRG", "IDENTITY");
                // the generation writes the model's OracleSQL triggers in its generation order, as the converter's own derived triggers
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO MIGR_GENERATION_ORDER (ID, CONNECTION_ID_FK, OBJECT_ID, OBJECT_TYPE,"
                        + " GENERATION_ORDER) VALUES (?, ?, ?, 'MD_TRIGGERS', (SELECT COALESCE(MAX(GENERATION_ORDER), 0) + 1 FROM MIGR_GENERATION_ORDER"
                        + " WHERE CONNECTION_ID_FK = ?))")) {
                    ps.setLong(1, nextId(c));
                    ps.setLong(2, connectionId);
                    ps.setLong(3, trigger);
                    ps.setLong(4, connectionId);
                    ps.executeUpdate();
                }
            }
        }
        result[0] = columns.size();
    }

    /**
     * MIGRATION.TRANSFORM_REWRITE_TRIGGER: writes the text of the triggers the conversion made for
     * identity columns with the names their table, column and sequence have now (after the clashes
     * were resolved). The result is the number of triggers written.
     */
    public static void transformRewriteTrigger(int[] result, int connectionId) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        int written = 0;
        try (PreparedStatement ps = c.prepareStatement("SELECT G.ID, G.TRIGGER_NAME, T.TABLE_NAME, C.COLUMN_NAME, Q.NAME"
                + " FROM MD_DERIVATIVES D, MD_TRIGGERS G, MD_TABLES T, MD_COLUMNS C, MD_DERIVATIVES E, MD_SEQUENCES Q"
                + " WHERE D.DERIVED_CONNECTION_ID_FK = ? AND D.DERIVATIVE_REASON = 'IDENTITY' AND D.DERIVED_TYPE = 'MD_TRIGGERS'"
                + " AND G.ID = D.DERIVED_ID AND T.ID = G.TABLE_OR_VIEW_ID_FK AND C.ID = D.SRC_ID AND E.SRC_ID = D.SRC_ID"
                + " AND E.DERIVATIVE_REASON = 'IDENTITY' AND E.DERIVED_TYPE = 'MD_SEQUENCES' AND Q.ID = E.DERIVED_ID");
                PreparedStatement update = c.prepareStatement("UPDATE MD_TRIGGERS SET NATIVE_SQL = ? WHERE ID = ?")) {
            ps.setInt(1, connectionId);
            List<Object[]> triggers = new ArrayList<Object[]>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    triggers.add(new Object[] { rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5) });
                }
            }
            for (Object[] t : triggers) {
                update.setString(1, "CREATE OR REPLACE TRIGGER " + t[1] + " BEFORE INSERT ON " + t[2] + " FOR EACH ROW\nBEGIN\n  IF :new."
                        + t[3] + " IS NULL THEN\n    SELECT " + t[4] + ".NEXTVAL INTO :new." + t[3] + " FROM DUAL;\n  END IF;\nEND;\n");
                update.setLong(2, (Long) t[0]);
                update.executeUpdate();
                written++;
            }
        }
        result[0] = written;
    }
}
