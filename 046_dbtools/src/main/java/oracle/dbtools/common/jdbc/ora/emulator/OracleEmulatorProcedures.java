package oracle.dbtools.common.jdbc.ora.emulator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PL/SQL procedures, functions and packages created in a schema, which JavaDB cannot hold: CREATE [OR REPLACE]
 * PROCEDURE|FUNCTION|PACKAGE [BODY] keeps the unit's source as written (from its kind on, a row a line, as ALL_SOURCE lists
 * it), the unit and a package's subprograms (as ALL_PROCEDURES lists them) and their parameters (as ALL_ARGUMENTS lists them)
 * in the emulator's dictionary; DROP PROCEDURE|FUNCTION|PACKAGE [BODY] removes them. A call of the unit or of a package's
 * subprogram (from a block, {@code {call p(?)}}, {@code {? = call f(?)}}, {@code call p(..)}) runs as a block that calls it,
 * the unit's body run as the block runner runs its local subprograms (a package's subprogram with the package's
 * declarations and subprograms as its own). A function called in a statement is JavaDB's function CALL_FUNCTION of
 * the dictionary, which runs it so on the statement's session: its arguments handed as text (a number's as a decimal's),
 * its value read back as its type's (a number a decimal, a date a date, else text).
 */
public final class OracleEmulatorProcedures {

    private static final String NAME = "(\"(?:[^\"]|\"\")*\"|[\\w$#]+)";

    /** The unit's text from its kind on: its kind, schema, name and what follows the name. */
    private static final Pattern CREATE = Pattern.compile("(?isU)(?:\\s*--[^\\n]*\\n)*\\s*create\\s+(?:or\\s+(replace)\\s+)?(?:(?:non)?editionable\\s+)?"
            + "((procedure|function|package\\s+body|package|type\\s+body|type)\\s+(?:" + NAME + "\\s*\\.\\s*)?" + NAME + "(.*?))\\s*");

    private static final Pattern DROP = Pattern.compile("(?isU)(?:\\s*--[^\\n]*\\n)*\\s*drop\\s+(procedure|function|package\\s+body|package|type\\s+body|type)\\s+(?:"
            + NAME + "\\s*\\.\\s*)?" + NAME + "(?:\\s+(?:force|validate))?\\s*;?\\s*");

    /** A unit's source from its kind on: its kind, its name and what follows the name. */
    private static final Pattern UNIT = Pattern.compile("(?isU)\\s*(procedure|function|package\\s+body|package|type\\s+body|type)\\s+(?:" + NAME + "\\s*\\.\\s*)?"
            + NAME + "(.*)");

    /** A package's text: its declarations (between its IS or AS and its END) and, for a body, its begin's statements. */
    private static final Pattern PACKAGE = Pattern.compile("(?is)\\s*(?:(?:authid\\s+\\w+|accessible\\s+by\\s*\\([^)]*\\))\\s*)*(?:is|as)\\b(.*)\\bend(?:\\s+"
            + NAME + ")?[\\s;]*");

    /** An object type's text after its name: its attributes' (and methods') parenthesis, and what follows. */
    private static final Pattern OBJECT = Pattern.compile("(?is)\\s*(?:force\\s+)?(?:authid\\s+\\w+\\s+)?(?:is|as)\\s+object\\s*(\\(.*)");

    /** A collection type's text after its name: TABLE, VARRAY or VARYING ARRAY, its bound, its element's type and sizes. */
    private static final Pattern COLLECTION = Pattern.compile("(?is)\\s*(?:force\\s+)?(?:is|as)\\s+(table|varray|varying\\s+array)\\s*(?:\\(\\s*(\\d+)\\s*\\))?"
            + "\\s*of\\s+([\\w.%$#]+)(?:\\s*\\(\\s*(\\d+)\\s*(?:,\\s*(-?\\d+)\\s*)?(?:byte|char)?\\s*\\))?.*");

    /** A subprogram of a package's declarations: its kind and name. */
    private static final Pattern DECLARED = Pattern.compile("(?isU)(procedure|function)\\s+" + NAME + "(.*)");

    /** A call of a routine: {? = call f(..)}, {call ? := f(..)}, {call p(..)} or call p(..); the bind its value goes to, its name and arguments. */
    private static final Pattern CALL = Pattern.compile("(?isU)\\s*(?:\\{\\s*(\\?)\\s*=\\s*call|\\{\\s*call(?:\\s+(\\?)\\s*:=)?|call)\\s+((?:" + NAME
            + "\\s*\\.\\s*){0,2}" + NAME + ")\\s*(\\(.*\\))?\\s*}?\\s*;?\\s*");

    /** The words that end a time stamp's type of a time zone. */
    private static final String ZONE = "(?:\\s+with(?:\\s+local)?\\s+time\\s+zone)?";

    /** A parameter: its name, its mode, its type, its type's sizes (length, or precision and scale) and its default. */
    private static final Pattern PARAMETER = Pattern.compile("(?isU)\\s*([\\w$#]+)\\s+(?:(in\\s+out|in|out)\\s+)?(?:nocopy\\s+)?([\\w.%$#]+" + ZONE + ")"
            + "(?:\\s*\\(\\s*(\\d+)\\s*(?:,\\s*(-?\\d+)\\s*)?(?:byte|char)?\\s*\\))?\\s*(?:(?:default|:=)\\s*(.*?))?\\s*");

    /** The IS or AS that begins a PL/SQL unit's body (outside literals; a Derby routine's CREATE has none). */
    private static final Pattern BODY = Pattern.compile("(?is)(?:[^']|'[^']*')*?\\b(?:is|as)\\b.*");

    /** A name (quoted too, as the unit tester's calls name it) followed by a parenthesis (a call), perhaps of a schema, outside literals and comments. */
    private static final Pattern FUNCTION_CALL = Pattern.compile("(?U)'[^']*'|--[^\\n]*|(?<![\\w$#.\"])(?:" + NAME + "\\s*\\.\\s*)?(?:" + NAME + "\\s*\\.\\s*)?"
            + NAME + "\\s*\\(|\"(?:[^\"]|\"\")*\"");

    /** The kinds of a number (a parameter or value of such a type is handed as a decimal). */
    private static final Pattern NUMBER = Pattern.compile("(?i)number|numeric|decimal|dec|integer|int|smallint|float|real|double|binary_.*|pls_integer|natural.*|positive.*|simple_integer");

    /**
     * The names of the procedures and of the functions made while the emulator runs: a call or statement that names none
     * of them is left as it is (a look-up in auto-commit would commit, and a row's LOB read after it is gone).
     */
    private static final java.util.Set<String> UNITS = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final java.util.Set<String> FUNCTIONS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Each package's making (CREATE or DROP of its spec or body) counted: a session's state of the package before it is discarded. */
    private static final java.util.Map<String, Integer> VERSIONS = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

    /** The statement JavaDB runs for a definition done here: none of its rows. */
    private static final String DONE = "DELETE FROM DICTIONARY.SOURCE WHERE 1 = 0";

    private OracleEmulatorProcedures() {
    }

    /** A unit's CREATE or DROP done in the dictionary, and the statement JavaDB then runs; null for another statement. */
    static String define(Connection conn, String sql) throws SQLException {
        if (OracleEmulatorCapture.CREATE.matcher(sql).matches() || OracleEmulatorCapture.DROP.matcher(sql).matches()) {
            return null; // the LB command's capture package, made by the dictionary
        }
        Matcher m = CREATE.matcher(sql);
        if (m.matches() && BODY.matcher(m.group(6)).matches()) {
            OracleEmulatorDictionary.create(conn);
            String owner = m.group(4) == null ? conn.getSchema() : OracleEmulatorDictionary.identifier(m.group(4));
            String name = OracleEmulatorDictionary.identifier(m.group(5));
            String type = m.group(3).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
            String[] kinds = type.matches("PACKAGE.*|TYPE.*") ? new String[] { type } : new String[] { "PROCEDURE", "FUNCTION" };
            if (m.group(1) == null && source(conn, owner, name, kinds) != null) {
                throw new SQLException("ORA-00955: name is already used by an existing object", "X0Y32", 955);
            }
            drop(conn, owner, name, kinds);
            String[] lines = m.group(2).split("(?<=\n)");
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO DICTIONARY.SOURCE VALUES (?, ?, ?, ?, ?)")) {
                for (int i = 0; i < lines.length; i++) {
                    ps.setString(1, owner);
                    ps.setString(2, name);
                    ps.setString(3, type);
                    ps.setInt(4, i + 1);
                    ps.setString(5, lines[i]);
                    ps.executeUpdate();
                }
            }
            dependencies(conn, owner, name, type, m.group(2));
            if (type.startsWith("TYPE")) { // a type: its kind and attributes or element (a body: its source only)
                if (type.equals("TYPE")) {
                    type(conn, owner, name, m.group(6));
                    OracleEmulatorTypes.NAMES.add(name);
                }
                return DONE;
            }
            if (!type.equals("PACKAGE BODY")) {
                update(conn, "INSERT INTO DICTIONARY.PROCEDURES VALUES (?, ?, NULL, ?, NULL)", owner, name, type);
            }
            Matcher spec = PACKAGE.matcher(m.group(6));
            if (type.equals("PACKAGE") && spec.matches()) { // its subprograms and their parameters, those of a name declared more than once numbered
                List<Matcher> declared = new ArrayList<Matcher>();
                java.util.Map<String, Integer> overloads = new java.util.HashMap<String, Integer>();
                for (String declaration : OracleEmulatorBlock.split(spec.group(1), ';')) {
                    Matcher d = DECLARED.matcher(uncommented(declaration));
                    if (d.matches()) {
                        declared.add(d);
                        overloads.merge(OracleEmulatorDictionary.identifier(d.group(2)), 1, Integer::sum);
                    }
                }
                java.util.Map<String, Integer> numbers = new java.util.HashMap<String, Integer>();
                for (Matcher d : declared) {
                    String subprogram = OracleEmulatorDictionary.identifier(d.group(2));
                    String overload = overloads.get(subprogram) > 1 ? String.valueOf(numbers.merge(subprogram, 1, Integer::sum)) : null;
                    update(conn, "INSERT INTO DICTIONARY.PROCEDURES VALUES (?, ?, ?, 'PACKAGE', ?)", owner, name, subprogram, overload);
                    arguments(conn, owner, subprogram, name, d.group(1).toUpperCase(Locale.ROOT), d.group(3), overload, declared.indexOf(d) + 1);
                    UNITS.add(subprogram);
                    if (d.group(1).equalsIgnoreCase("function")) {
                        FUNCTIONS.add(subprogram);
                    }
                }
            } else if (!type.startsWith("PACKAGE")) {
                arguments(conn, owner, name, null, type, m.group(6), null, 1);
            }
            UNITS.add(name);
            if (type.equals("FUNCTION")) {
                FUNCTIONS.add(name);
            }
            return DONE;
        }
        m = DROP.matcher(sql);
        if (m.matches()) {
            String owner = m.group(2) == null ? conn.getSchema() : OracleEmulatorDictionary.identifier(m.group(2));
            String name = OracleEmulatorDictionary.identifier(m.group(3));
            String type = m.group(1).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
            String[] kinds = type.equals("PACKAGE") || type.equals("TYPE") ? new String[] { type, type + " BODY" }
                    : type.endsWith(" BODY") ? new String[] { type } : new String[] { "PROCEDURE", "FUNCTION" };
            if (source(conn, owner, name, kinds) != null) {
                drop(conn, owner, name, kinds);
                return DONE;
            }
        }
        return null;
    }

    /** The text without the comments it begins with. */
    private static String uncommented(String text) {
        return text.replaceFirst("^(?:\\s*(?:--[^\\n]*|/\\*(?s:.*?)\\*/))*\\s*", "");
    }

    private static void update(Connection conn, String sql, String... values) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * The unit's parameters (and a function's value, at position 0) as ALL_ARGUMENTS rows: name, place, type, mode, default
     * (a package's subprogram's with the package's name, its overload's number and its place in the package).
     */
    private static void arguments(Connection conn, String owner, String name, String pkg, String type, String header, String overload,
            int subprogram) throws SQLException {
        String text = header.trim();
        int close = text.startsWith("(") ? OracleEmulatorListagg.close(text, 0) : -1;
        List<String> parameters = close < 0 ? List.of() : OracleEmulatorListagg.split(text.substring(1, close));
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO DICTIONARY.ARGUMENTS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, owner);
            ps.setString(2, name);
            ps.setString(12, pkg);
            ps.setString(13, overload);
            ps.setInt(14, subprogram);
            Matcher value = Pattern.compile("(?is)return\\s+([\\w.%$#]+" + ZONE + ")").matcher(text.substring(close + 1));
            if (type.equals("FUNCTION") && value.find()) {
                argument(ps, null, 0, 1, value.group(1), null, null, "OUT", null);
            }
            for (int i = 0; i < parameters.size(); i++) {
                Matcher p = PARAMETER.matcher(parameters.get(i));
                if (p.matches()) {
                    String mode = p.group(2) == null ? "IN" : p.group(2).toUpperCase(Locale.ROOT).replaceAll("\\s+", "/");
                    argument(ps, p.group(1).toUpperCase(Locale.ROOT), i + 1, i + (type.equals("FUNCTION") ? 2 : 1), p.group(3), p.group(4), p.group(5),
                            mode, p.group(6));
                }
            }
        }
    }

    /** One row of ARGUMENTS: a number's sizes its precision and scale, another type's first its length (null where not declared). */
    private static void argument(PreparedStatement ps, String name, int position, int sequence, String type, String size, String scale,
            String mode, String value) throws SQLException {
        ps.setString(3, name);
        ps.setInt(4, position);
        ps.setInt(5, sequence);
        ps.setString(6, type.toUpperCase(Locale.ROOT).replaceAll("\\s+", " "));
        ps.setString(7, mode);
        ps.setString(8, value);
        sizes(ps, 9, type, size, scale);
        ps.executeUpdate();
    }

    /** A type's length, precision and scale from the place on: a number's sizes its precision and scale, another type's first its length. */
    private static void sizes(PreparedStatement ps, int place, String type, String size, String scale) throws SQLException {
        boolean number = NUMBER.matcher(type).matches();
        Integer declared = size == null ? null : Integer.valueOf(size);
        ps.setObject(place, number ? null : declared, java.sql.Types.INTEGER);
        ps.setObject(place + 1, number ? declared : null, java.sql.Types.INTEGER);
        ps.setObject(place + 2, number && size != null ? Integer.valueOf(scale == null ? "0" : scale) : null, java.sql.Types.INTEGER); // NUMBER(p) is NUMBER(p, 0)
    }

    /** A type's row in TYPES (an object type's, or a collection type's with its element) and an object type's attributes in TYPE_ATTRS, in order. */
    private static void type(Connection conn, String owner, String name, String text) throws SQLException {
        Matcher c = COLLECTION.matcher(text);
        Matcher o = OBJECT.matcher(text);
        boolean collection = c.matches();
        if (!collection && !o.matches()) {
            return; // another form (a subtype): its source only
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO DICTIONARY.TYPES VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, owner);
            ps.setString(2, name);
            ps.setString(3, collection ? "COLLECTION" : "OBJECT");
            ps.setString(4, collection ? (c.group(1).equalsIgnoreCase("table") ? "TABLE" : "VARYING ARRAY") : null);
            ps.setObject(5, collection && c.group(2) != null ? Integer.valueOf(c.group(2)) : null, java.sql.Types.INTEGER);
            ps.setString(6, collection ? c.group(3).toUpperCase(Locale.ROOT) : null);
            sizes(ps, 7, collection ? c.group(3) : "", collection ? c.group(4) : null, collection ? c.group(5) : null);
            ps.executeUpdate();
        }
        if (!collection) {
            String list = o.group(1);
            int n = 0;
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO DICTIONARY.TYPE_ATTRS VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                for (String item : OracleEmulatorListagg.split(list.substring(1, Math.min(OracleEmulatorListagg.close(list, 0), list.length())))) {
                    Matcher a = PARAMETER.matcher(uncommented(item));
                    if (a.matches() && a.group(2) == null) { // an attribute (a method has more words)
                        ps.setString(1, owner);
                        ps.setString(2, name);
                        ps.setString(3, a.group(1).toUpperCase(Locale.ROOT));
                        ps.setString(4, a.group(3).toUpperCase(Locale.ROOT));
                        sizes(ps, 5, a.group(3), a.group(4), a.group(5));
                        ps.setInt(8, ++n);
                        ps.executeUpdate();
                    }
                }
            }
        }
    }

    /** A name of a unit's text (perhaps of a schema, or with a member: a.b), outside literals and comments. */
    private static final Pattern WORD = Pattern.compile("(?sU)'(?:[^']|'')*'|--[^\\n]*|/\\*.*?\\*/|" + NAME + "(?:\\s*\\.\\s*" + NAME + ")?");

    /**
     * The unit's dependencies as its compile finds them (ALL_DEPENDENCIES): the objects its names mean (a name or name.member of
     * its schema, schema.name of another) that exist as it is made: tables, views, sequences, synonyms, units, types (a body's its spec).
     */
    private static void dependencies(Connection conn, String owner, String name, String type, String text) throws SQLException {
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (Matcher w = WORD.matcher(text); w.find();) {
            if (w.group(1) != null) {
                names.add(owner + "." + OracleEmulatorDictionary.identifier(w.group(1)));
                if (w.group(2) != null) {
                    names.add(OracleEmulatorDictionary.identifier(w.group(1)) + "." + OracleEmulatorDictionary.identifier(w.group(2)));
                }
            }
        }
        try (PreparedStatement all = conn.prepareStatement("SELECT OWNER, OBJECT_NAME, OBJECT_TYPE FROM DICTIONARY.ALL_OBJECTS WHERE OBJECT_TYPE "
                + "NOT IN ('INDEX', 'PACKAGE BODY', 'TYPE BODY') AND NOT (OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ?)")) {
            all.setString(1, owner);
            all.setString(2, name);
            all.setString(3, type);
            ResultSet rs = all.executeQuery();
            while (rs.next()) {
                if (names.contains(rs.getString(1) + "." + rs.getString(2))) {
                    update(conn, "INSERT INTO DICTIONARY.DEPENDENCIES VALUES (?, ?, ?, ?, ?, ?)", owner, name, type, rs.getString(1), rs.getString(2), rs.getString(3));
                }
            }
        }
    }

    /** The unit's rows of the kinds (a package's with its subprograms and their parameters; a body's its source only). */
    private static void drop(Connection conn, String owner, String name, String... kinds) throws SQLException {
        if (kinds[0].startsWith("PACKAGE")) {
            VERSIONS.merge(owner + "." + name, 1, Integer::sum);
        }
        for (String kind : kinds) {
            update(conn, "DELETE FROM DICTIONARY.SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ?", owner, name, kind);
            update(conn, "DELETE FROM DICTIONARY.DEPENDENCIES WHERE OWNER = ? AND NAME = ? AND TYPE = ?", owner, name, kind);
            if (kind.equals("TYPE")) {
                update(conn, "DELETE FROM DICTIONARY.TYPES WHERE OWNER = ? AND TYPE_NAME = ?", owner, name);
                update(conn, "DELETE FROM DICTIONARY.TYPE_ATTRS WHERE OWNER = ? AND TYPE_NAME = ?", owner, name);
                continue;
            }
            update(conn, "DELETE FROM DICTIONARY.PROCEDURES WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ?", owner, name, kind);
            if (!kind.endsWith(" BODY")) {
                update(conn, "DELETE FROM DICTIONARY.ARGUMENTS WHERE OWNER = ? AND " + (kind.equals("PACKAGE") ? "PACKAGE_NAME = ?"
                        : "OBJECT_NAME = ? AND PACKAGE_NAME IS NULL"), owner, name);
            }
        }
    }

    /** The unit's source of one of the kinds (its lines joined), or null where the schema has no such unit (or the dictionary is not made yet). */
    static String source(Connection conn, String owner, String name, String... kinds) throws SQLException {
        StringBuilder text = new StringBuilder();
        try (PreparedStatement ps = conn.prepareStatement("SELECT TEXT FROM DICTIONARY.SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE IN ("
                + String.join(", ", java.util.Collections.nCopies(kinds.length, "?")) + ") ORDER BY TYPE, LINE")) {
            ps.setString(1, owner);
            ps.setString(2, name);
            for (int i = 0; i < kinds.length; i++) {
                ps.setString(i + 3, kinds[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    text.append(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            if ("42Y07".equals(e.getSQLState()) || "42X05".equals(e.getSQLState())) { // no dictionary yet
                return null;
            }
            throw e;
        }
        return text.length() == 0 ? null : text.toString();
    }

    /**
     * The stored unit a name ({@code name}, {@code schema.name}, {@code package.name} or {@code schema.package.name}, as a
     * block writes it) calls: its owner and its declaration as the block runner's local subprogram ({@code procedure unit
     * (..) is .. end}; a package's subprogram with the package's declarations and subprograms before its own); null where
     * there is none. A package's subprogram declared more than once: each of its overloads so, in their order.
     */
    static List<String[]> subprogram(Connection conn, String routine) throws SQLException {
        Matcher m = Pattern.compile("(?U)(?:" + NAME + "\\s*\\.\\s*)?(?:" + NAME + "\\s*\\.\\s*)?" + NAME).matcher(routine.trim());
        if (!m.matches() || !UNITS.contains(OracleEmulatorDictionary.identifier(m.group(3)))) {
            return null;
        }
        String[] called = resolve(conn, m.group(1), m.group(2), m.group(3));
        String owner = called[0];
        String name = called[2];
        if (called[1] != null) {
            return packaged(conn, owner, called[1], name);
        }
        String source = source(conn, owner, name, "PROCEDURE", "FUNCTION");
        Matcher unit = source == null ? null : UNIT.matcher(source.replaceFirst("[\\s;]*$", ""));
        return unit == null || !unit.matches() ? null : List.<String[]>of(new String[] { owner, unit.group(1) + " unit" + unit.group(4) });
    }

    /**
     * The owner, package (or null) and name a call names ({@code name}, {@code schema.name}, {@code package.name} where the
     * current schema has the package's body, or {@code schema.package.name}).
     */
    private static String[] resolve(Connection conn, String first, String second, String last) throws SQLException {
        String owner = first == null ? conn.getSchema() : OracleEmulatorDictionary.identifier(first);
        String pkg = second == null ? null : OracleEmulatorDictionary.identifier(second);
        if (first != null && pkg == null && source(conn, conn.getSchema(), owner, "PACKAGE BODY") != null) {
            pkg = owner;
            owner = conn.getSchema();
        }
        return new String[] { owner, pkg, OracleEmulatorDictionary.identifier(last) };
    }

    /**
     * A package's subprogram as a local subprogram: the spec's and the body's declarations (but forward ones) before its own;
     * then the package's declarations and its body's own statements as a block (the session's first use of the package runs
     * it), and the package's name in this making of it (its state's key in a session).
     */
    private static List<String[]> packaged(Connection conn, String owner, String pkg, String name) throws SQLException {
        StringBuilder shared = new StringBuilder();
        List<String> own = new ArrayList<String>(); // its overloads, in their order
        String init = "";
        for (String kind : new String[] { "PACKAGE", "PACKAGE BODY" }) {
            String source = source(conn, owner, pkg, kind);
            Matcher unit = source == null ? null : UNIT.matcher(source);
            Matcher text = unit == null || !unit.matches() ? null : PACKAGE.matcher(unit.group(4));
            if (text == null || !text.matches()) {
                continue;
            }
            String declarations = text.group(1);
            int begin = OracleEmulatorBlock.blockBegin("declare " + declarations); // a body's own statements: run at the first use
            init = begin < 0 ? init : declarations.substring(begin - 3);
            for (String declaration : OracleEmulatorBlock.split(begin < 0 ? declarations : declarations.substring(0, begin - 8), ';')) {
                declaration = uncommented(declaration);
                Matcher d = DECLARED.matcher(declaration);
                if (!d.matches() || OracleEmulatorBlock.SUBPROGRAM.matcher(declaration).matches()) {
                    shared.append(declaration).append(";\n");
                }
                if (d.matches() && OracleEmulatorBlock.SUBPROGRAM.matcher(declaration).matches() && OracleEmulatorDictionary.identifier(d.group(2)).equals(name)) {
                    own.add(d.group(1) + " unit" + d.group(3));
                }
            }
        }
        List<String[]> units = new ArrayList<String[]>();
        for (String unit : own) {
            Matcher s = OracleEmulatorBlock.SUBPROGRAM.matcher(unit);
            if (s.matches()) {
                units.add(new String[] { owner, unit.substring(0, s.start(3)) + " " + shared + unit.substring(s.start(3)),
                        "declare " + shared + " begin null; " + init + " end", owner + "." + pkg + " " + VERSIONS.getOrDefault(owner + "." + pkg, 0) });
            }
        }
        return units.isEmpty() ? null : units;
    }

    /** The member methods of the name an object type's body declares (each a local subprogram, in their order); null where it has none. */
    static List<String[]> members(Connection conn, String owner, String type, String name) throws SQLException {
        String source = source(conn, owner, type, "TYPE BODY");
        Matcher unit = source == null ? null : UNIT.matcher(source);
        Matcher text = unit == null || !unit.matches() ? null : PACKAGE.matcher(unit.group(4));
        List<String[]> units = new ArrayList<String[]>();
        for (String declaration : text == null || !text.matches() ? List.<String>of() : OracleEmulatorBlock.split(text.group(1), ';')) {
            declaration = uncommented(declaration).replaceFirst("(?is)^(?:(?:overriding|final|not\\s+final)\\s+)*(?:(?:map|order)\\s+)?member\\s+", "");
            Matcher d = DECLARED.matcher(declaration);
            Matcher s = OracleEmulatorBlock.SUBPROGRAM.matcher(declaration);
            if (d.matches() && s.matches() && OracleEmulatorDictionary.identifier(d.group(2)).equals(name)) {
                units.add(new String[] { s.group(2), "declare " + s.group(3) + " end" });
            }
        }
        return units.isEmpty() ? null : units;
    }

    /** The DDL of a unit (GET_DDL's): CREATE OR REPLACE, its kind and qualified name, and its source after its name (a package's or type's spec then its body). */
    static String ddl(Connection conn, String type, String schema, String name, String qualified) throws SQLException {
        if (type.equals("PACKAGE") || type.equals("TYPE")) {
            String spec = ddl(conn, type + "_SPEC", schema, name, qualified);
            String body = spec == null ? null : ddl(conn, type + "_BODY", schema, name, qualified);
            return body == null ? spec : spec + "\n  " + body;
        }
        String kind = type.replace("_SPEC", "").replace('_', ' ');
        String source = source(conn, schema, name, kind);
        Matcher unit = source == null ? null : UNIT.matcher(source);
        if (unit == null || !unit.matches() || !unit.group(1).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ").equals(kind)) {
            return null;
        }
        return "CREATE OR REPLACE " + kind + " " + qualified + (unit.group(4).startsWith("(") ? " " : "") + unit.group(4);
    }

    /** The data types of a function's value (first) and parameters, in order (of its overload, 1 where it has none); null where the schema (or package) has no such function. */
    private static List<String> types(Connection conn, String owner, String pkg, String name, int overload) throws SQLException {
        List<String> types = new ArrayList<String>();
        try (PreparedStatement ps = conn.prepareStatement("SELECT DATA_TYPE, POSITION FROM DICTIONARY.ARGUMENTS WHERE OWNER = ? "
                + "AND OBJECT_NAME = ? AND COALESCE(PACKAGE_NAME, '') = ? AND COALESCE(OVERLOAD, '1') = ? ORDER BY POSITION")) { // the overload's
            ps.setString(1, owner);
            ps.setString(2, name);
            ps.setString(3, pkg == null ? "" : pkg);
            ps.setString(4, String.valueOf(overload));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (types.isEmpty() && rs.getInt(2) != 0) { // a procedure: no value at place 0
                        return null;
                    }
                    types.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            if ("42Y07".equals(e.getSQLState()) || "42X05".equals(e.getSQLState())) { // no dictionary (any more)
                return null;
            }
            throw e;
        }
        return types.isEmpty() ? null : types;
    }

    /** The kind of a type (its first word): N a number's, C a text's, D a date's, B a boolean's; null for another (an object's, a %TYPE). */
    static String kind(String type) {
        String t = type.trim().split("[\\s(]")[0];
        return NUMBER.matcher(t).matches() ? "N" : t.matches("(?i)n?varchar2?|n?char|character|n?clob|string|long") ? "C"
                : t.matches("(?i)date|timestamp") ? "D" : t.equalsIgnoreCase("boolean") ? "B" : null;
    }

    /** The kind of a literal (a text, a number, a date, a boolean, as kind names a type's); null for another expression. */
    static String literal(String e) {
        return e.matches("'([^']|'')*'") ? "C" : e.matches("[-+]?\\d+(\\.\\d*)?|[-+]?\\.\\d+") ? "N"
                : e.matches("(?is)(?:date|timestamp)\\s*'[^']*'|sysdate|systimestamp|current_date|current_timestamp") ? "D"
                : e.matches("(?i)true|false") ? "B" : null;
    }

    /** Whether a function's types (its value's first) take the arguments: as many, each literal's of its parameter's kind. */
    private static boolean fits(List<String> types, List<String> args) {
        List<String> given = args.stream().filter(a -> !a.isBlank()).collect(java.util.stream.Collectors.toList());
        for (int i = 0; i < given.size() && i + 1 < types.size(); i++) {
            String kind = literal(given.get(i).trim());
            String type = kind(types.get(i + 1));
            if (kind != null && type != null && !kind.equals(type)) {
                return false;
            }
        }
        return given.size() == types.size() - 1;
    }

    /** The statement with each call of a function the schema keeps as the dictionary's CALL_FUNCTION of it. */
    static String translate(Connection conn, String sql, int session) throws SQLException {
        if (FUNCTIONS.isEmpty()) {
            return sql;
        }
        Matcher m = FUNCTION_CALL.matcher(sql);
        List<Integer> calls = new ArrayList<Integer>();
        while (m.find()) {
            if (m.group(3) != null && FUNCTIONS.contains(OracleEmulatorDictionary.identifier(m.group(3)))) {
                calls.add(m.start());
            }
        }
        StringBuilder out = new StringBuilder(sql);
        for (int k = calls.size() - 1; k >= 0; k--) { // from the last, so the places before stay
            m = FUNCTION_CALL.matcher(out);
            m.find(calls.get(k));
            String[] unit = resolve(conn, m.group(1), m.group(2), m.group(3));
            String owner = unit[0];
            String name = unit[1] == null ? unit[2] : unit[1] + "." + unit[2]; // a package's function: package.name
            int close = OracleEmulatorListagg.close(out.toString(), m.end() - 1);
            List<String> args = OracleEmulatorListagg.split(out.substring(m.end(), Math.min(close, out.length())));
            int overload = 1; // the first whose parameters are as many as the arguments and of their literals' kinds, else the first
            List<String> types = types(conn, owner, unit[1], unit[2], 1);
            for (int next = 2; types != null && !fits(types, args); next++) {
                List<String> other = types(conn, owner, unit[1], unit[2], next);
                if (other == null) {
                    types = types(conn, owner, unit[1], unit[2], 1);
                    overload = 1;
                    break;
                }
                types = other;
                overload = next;
            }
            if (types == null) {
                continue;
            }
            StringBuilder call = new StringBuilder("DICTIONARY.CALL_FUNCTION(" + session + ", '" + owner.replace("'", "''") + "', '"
                    + name.replace("'", "''") + "', " + overload);
            for (int i = 0; i < args.size() && !args.get(i).trim().isEmpty(); i++) {
                boolean number = i + 1 < types.size() && NUMBER.matcher(types.get(i + 1)).matches();
                call.append(", ").append(number ? "CHAR(CAST(" + args.get(i) + " AS DECIMAL(31, 10)))" : "CAST(" + args.get(i) + " AS VARCHAR(32672))");
            }
            String type = NUMBER.matcher(types.get(0)).matches() ? "DECIMAL(31, 10)" : types.get(0).matches("(?i)date|timestamp") ? types.get(0) : null;
            out.replace(m.start(), Math.min(close + 1, out.length()), type == null ? call + ")" : "CAST(" + call + ") AS " + type + ")");
        }
        return out.toString();
    }

    /**
     * CALL_FUNCTION: the value of the schema's function (a package's: {@code package.name}) for the arguments (text; a number's
     * parsed as a decimal, as the overload the statement's arguments chose types them), as text; run in the calling session's state (its packages' variables, DBMS_OUTPUT's buffer).
     */
    public static String callFunction(int session, String owner, String name, int overload, String... args) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection")) {
            int dot = name.indexOf('.');
            String pkg = dot < 0 ? null : name.substring(0, dot);
            List<String> types = types(conn, owner, pkg, name.substring(dot + 1), overload);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = i + 1 < types.size() ? typed(types.get(i + 1), args[i]) : args[i];
            }
            Object value = OracleEmulatorBlock.function(conn, "\"" + owner + "\".\"" + (pkg == null ? "" : pkg + "\".\"") + name.substring(dot + 1) + "\"",
                    values, OracleEmulatorConnection.session(session), OracleEmulatorConnection.translation(conn, session));
            return value == null ? null : value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString() : String.valueOf(value);
        }
    }

    /**
     * A text given for a parameter of a number or date type as that type's value, as the maker's database converts it (a number
     * that is none: ORA-06502, an empty text null); a date's text (JavaDB's) as its time stamp, another form kept as text; any other value as it is.
     */
    static Object typed(String type, Object value) throws SQLException {
        String text = value instanceof String ? ((String) value).trim() : null;
        String kind = kind(type);
        if (text == null || !"N".equals(kind) && !"D".equals(kind)) {
            return value;
        }
        try {
            Object read = text.isEmpty() ? null : "N".equals(kind) ? new java.math.BigDecimal(text).stripTrailingZeros()
                    : java.sql.Timestamp.valueOf(text.length() <= 10 ? text + " 00:00:00" : text);
            return read instanceof java.sql.Timestamp && ((java.sql.Timestamp) read).toLocalDateTime().getDayOfMonth()
                    != Integer.parseInt(text.split("[- ]")[2]) ? value : read; // a day the month has not (2023-02-29) kept as text, not rolled on
        } catch (NumberFormatException e) {
            throw new SQLException("ORA-06502: PL/SQL: numeric or value error: character to number conversion error", "22018", 6502);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /** A call of a stored unit as the block that calls it ({@code begin [? :=] p(..); end;}); any other statement as it is. */
    static String call(Connection conn, String sql) throws SQLException {
        Matcher m = CALL.matcher(sql);
        if (!m.matches() || subprogram(conn, m.group(3)) == null) {
            return sql;
        }
        return "begin " + (m.group(1) == null && m.group(2) == null ? "" : "? := ") + m.group(3) + (m.group(6) == null ? "" : m.group(6)) + "; end;";
    }
}
