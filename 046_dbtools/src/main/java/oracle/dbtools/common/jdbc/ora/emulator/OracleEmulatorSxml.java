/*
 * Converts between the DDL text the emulator builds and SXML documents in both directions, and
 * derives alter statements from two documents. The regex builders (primaryKey, foreignKeys,
 * elements) scan DDL and emit indented XML fragments through names and escape. ddl parses a
 * document with parse and walks it with child and text to rebuild a CREATE statement in the same
 * layout those patterns expect, so output read back matches them. create registers alterDdl as a
 * Java function once a statement names ALTER_DDL, and alterDdl compares two parsed documents per
 * object type and joins the statements through statements.
 */
package oracle.dbtools.common.jdbc.ora.emulator;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialClob;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The emulator's SXML documents both ways: the elements of a view, index, sequence and a table's primary and foreign keys that
 * DBMS_METADATA.GET_SXML writes (read from the DDL the emulator builds of the object), an SXML document as its DDL (the
 * capture package's sxmlToDDL11), and DBMS_METADATA_DIFF's alter DDL of two documents of a table (ALTER_DDL, made the
 * first time a statement names it): the columns added, dropped and changed.
 */
public final class OracleEmulatorSxml {

    /**
     * Matches one double-quoted identifier in which a doubled quote belongs to the name; group 1
     * is the text between the outer quotes with the doubling kept, so "A""B" gives A""B.
     */
    private static final Pattern NAME = Pattern.compile("\"((?:[^\"]|\"\")*)\"");

    /**
     * Group 1 is the optional constraint name with its quotes, which must follow a space. Group 2
     * is the column list up to the first closing parenthesis.
     */
    private static final Pattern PRIMARY_KEY = Pattern.compile("(?: CONSTRAINT (\"(?:[^\"]|\"\")*\") )?PRIMARY KEY \\(([^)]*)\\)");

    /**
     * Groups: 1 constraint name, 3 referenced schema and 4 referenced table, each still quoted. 2
     * is the local columns, 5 the referenced columns and 6 the ON DELETE action.
     */
    private static final Pattern FOREIGN_KEY = Pattern.compile("(?:CONSTRAINT (\"(?:[^\"]|\"\")*\") )?FOREIGN KEY \\(([^)]*)\\) REFERENCES "
            + "(?:(\"(?:[^\"]|\"\")*\")\\.)?(\"(?:[^\"]|\"\")*\") \\(([^)]*)\\)(?: ON DELETE (CASCADE|SET NULL))?");

    /**
     * DOTALL lets the query in group 2 span lines. The lazy group 1 stops at the first ") AS \n
     * ", the exact layout ddl writes for a view.
     */
    private static final Pattern VIEW = Pattern.compile("(?s)CREATE OR REPLACE VIEW \\S+ \\((.*?)\\) AS \n  (.*)");

    /**
     * Group 1 is present for UNIQUE. Groups 2 and 3 are the table's schema and name without outer
     * quotes. Group 4 runs greedily to the last closing parenthesis.
     */
    private static final Pattern INDEX = Pattern.compile("(?s)CREATE (UNIQUE )?INDEX \\S+ ON (?:\"((?:[^\"]|\"\")*)\"\\.)?\"((?:[^\"]|\"\")*)\" \\((.*)\\)");

    /**
     * Requires these clauses in this order with single spaces, as ddl writes them; group 5 is
     * present only for NO CYCLE.
     */
    private static final Pattern SEQUENCE = Pattern.compile("START WITH (\\S+) INCREMENT BY (\\S+) MAXVALUE (\\S+) MINVALUE (\\S+) (NO )?CYCLE");

    /**
     * Case-insensitive and allows spaces around the dot. The lookbehind rejects a preceding word
     * character, $, # or dot, so a longer identifier or a name qualified by another schema does
     * not trigger creation.
     */
    private static final Pattern ALTER_DDL = Pattern.compile("(?i)(?<![\\w$#.])dbms_metadata_diff\\s*\\.\\s*alter_ddl\\s*\\(");

    private OracleEmulatorSxml() {
    }

    /**
     * The ampersand is replaced first so the entities added for < and > are not escaped again;
     * quotes are left as they are because the text only goes into element content.
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Emits one COL_LIST_ITEM per quoted name in the list, ignoring commas and anything unquoted.
     * Doubled quotes are undone before escaping. A list with no quoted name still yields an empty
     * COL_LIST. For example "A", "B" gives items A and B.
     */
    private static String names(String list, String indent) {
        StringBuilder xml = new StringBuilder(indent + "<COL_LIST>\n");
        Matcher m = NAME.matcher(list);
        while (m.find()) {
            xml.append(indent).append("   <COL_LIST_ITEM>\n").append(indent).append("      <NAME>").append(escape(m.group(1).replace("\"\"", "\"")))
                    .append("</NAME>\n").append(indent).append("   </COL_LIST_ITEM>\n");
        }
        return xml.append(indent).append("</COL_LIST>\n").toString();
    }

    /** A table's primary key (in its RELATIONAL_TABLE), read from its DDL. */
    static String primaryKey(String ddl) {
        // Only the first PRIMARY KEY clause in the DDL is read.
        Matcher m = PRIMARY_KEY.matcher(ddl);
        if (!m.find()) {
            // An empty string lets the caller concatenate the result whether or not the table has
            // a key.
            return "";
        }
        // Group 1 keeps its quotes, so substring strips the first and last characters before
        // undoing the doubling.
        return "      <PRIMARY_KEY_CONSTRAINT_LIST>\n         <PRIMARY_KEY_CONSTRAINT_LIST_ITEM>\n"
                + (m.group(1) == null ? "" : "            <NAME>" + escape(m.group(1).substring(1, m.group(1).length() - 1).replace("\"\"", "\"")) + "</NAME>\n")
                + names(m.group(2), "            ") + "         </PRIMARY_KEY_CONSTRAINT_LIST_ITEM>\n      </PRIMARY_KEY_CONSTRAINT_LIST>\n";
    }

    /**
     * Expects a quoted identifier: strips the outer quotes, undoes the doubling and escapes for
     * XML.
     */
    private static String unquote(String name) {
        return escape(name.substring(1, name.length() - 1).replace("\"\"", "\""));
    }

    /** A table's foreign keys (in its RELATIONAL_TABLE), read from its DDL; the table referenced in its schema where the DDL names none. */
    static String foreignKeys(String ddl, String schema) {
        StringBuilder xml = new StringBuilder();
        Matcher m = FOREIGN_KEY.matcher(ddl);
        // Each match becomes one item; a referenced schema absent from the DDL is taken from the
        // schema argument.
        while (m.find()) {
            xml.append("         <FOREIGN_KEY_CONSTRAINT_LIST_ITEM>\n").append(m.group(1) == null ? "" : "            <NAME>" + unquote(m.group(1)) + "</NAME>\n")
                    .append(names(m.group(2), "            ")).append("            <REFERENCES>\n               <SCHEMA>")
                    .append(m.group(3) == null ? escape(schema) : unquote(m.group(3))).append("</SCHEMA>\n               <NAME>").append(unquote(m.group(4)))
                    .append("</NAME>\n").append(names(m.group(5), "               "))
                    .append(m.group(6) == null ? "" : "               <ON_DELETE>" + m.group(6) + "</ON_DELETE>\n").append("            </REFERENCES>\n")
                    .append("         </FOREIGN_KEY_CONSTRAINT_LIST_ITEM>\n");
        }
        // The list wrapper is written only when at least one key matched; otherwise the result is
        // empty.
        return xml.length() == 0 ? "" : "      <FOREIGN_KEY_CONSTRAINT_LIST>\n" + xml + "      </FOREIGN_KEY_CONSTRAINT_LIST>\n";
    }

    /** The elements of a view (its columns and query), an index (its table and columns) or a sequence, read from its DDL. */
    static String elements(String type, String ddl) {
        // The trailing semicolon is removed after trimming so that matches() can anchor VIEW and
        // INDEX on the whole text. SEQUENCE uses find, which skips the leading CREATE SEQUENCE and
        // name.
        ddl = ddl.trim().replaceFirst(";$", "");
        Matcher m;
        // The type must be given in upper case; a DDL text that does not match falls through to
        // the empty result.
        if ("VIEW".equals(type) && (m = VIEW.matcher(ddl)).matches()) {
            return names(m.group(1), "   ") + "   <SUBQUERY>" + escape(m.group(2).trim()) + "</SUBQUERY>\n";
        } else if ("INDEX".equals(type) && (m = INDEX.matcher(ddl)).matches()) {
            return (m.group(1) == null ? "" : "   <UNIQUE></UNIQUE>\n") + "   <TABLE_INDEX>\n      <ON_TABLE>\n"
                    + (m.group(2) == null ? "" : "         <SCHEMA>" + escape(m.group(2).replace("\"\"", "\"")) + "</SCHEMA>\n") + "         <NAME>" + escape(m.group(3).replace("\"\"", "\""))
                    + "</NAME>\n      </ON_TABLE>\n" + names(m.group(4), "      ") + "   </TABLE_INDEX>\n";
        } else if ("SEQUENCE".equals(type) && (m = SEQUENCE.matcher(ddl)).find()) {
            // XML order is INCREMENT, MINVALUE, MAXVALUE, START_WITH, unlike the DDL's order. An
            // empty CYCLE element marks cycling and is written only when NO was absent.
            return "   <INCREMENT>" + m.group(2) + "</INCREMENT>\n   <MINVALUE>" + m.group(4) + "</MINVALUE>\n   <MAXVALUE>" + m.group(3)
                    + "</MAXVALUE>\n   <START_WITH>" + m.group(1) + "</START_WITH>\n" + (m.group(5) == null ? "   <CYCLE></CYCLE>\n" : "");
        }
        return "";
    }

    private static Element parse(String sxml) throws SQLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Rejects any DOCTYPE declaration; a parser that lacks this feature throws here, which
            // is also reported as ORA-31603.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // Trimming lets a document with leading whitespace before its XML declaration parse.
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(sxml.trim()))).getDocumentElement();
        } catch (Exception e) {
            // Every parse or configuration failure becomes ORA-31603 with SQLSTATE 42000, carrying
            // the cause's message.
            throw new SQLException("ORA-31603: the document is not SXML: " + e.getMessage(), "42000", 31603, e);
        }
    }

    /** The element's first child of the name (null where it has none). */
    private static Element child(Element parent, String name) {
        // A null parent yields null, so chained calls such as child(child(root, ...), ...) pass
        // null through a missing level. Only direct children are searched.
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        // Null for a missing element is what callers use to leave optional clauses out.
        return e == null ? null : e.getTextContent().trim();
    }

    private static String quote(String name) {
        // Doubles each quote inside the name, so A"B becomes "A""B".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The names of a COL_LIST's items, quoted and separated by commas. */
    private static String columnNames(Element list) {
        StringBuilder names = new StringBuilder();
        // Every element child counts as an item whatever its tag, and its NAME child supplies the
        // name.
        for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                names.append(names.length() == 0 ? "" : ", ").append(quote(text((Element) n, "NAME")));
            }
        }
        return names.toString();
    }

    /** A table's columns by name: each its type and NOT NULL (or not). */
    private static Map<String, String[]> columns(Element table) {
        // Insertion order keeps document order, so CREATE TABLE and the ADD statements follow the
        // columns as listed. The value is {datatype, "NOT NULL" or null}; only whether NOT_NULL is
        // present matters.
        Map<String, String[]> columns = new LinkedHashMap<String, String[]>();
        Element list = child(child(table, "RELATIONAL_TABLE"), "COL_LIST");
        for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element item = (Element) n;
                columns.put(text(item, "NAME"), new String[] { text(item, "DATATYPE"), child(item, "NOT_NULL") == null ? null : "NOT NULL" });
            }
        }
        return columns;
    }

    /** The DDL of a table, view, index or sequence from its SXML document. */
    static String ddl(String sxml) throws SQLException {
        Element root = parse(sxml);
        // The root element's name decides the object type; the schema prefix is optional.
        String type = root.getNodeName();
        String name = (text(root, "SCHEMA") == null ? "" : quote(text(root, "SCHEMA")) + ".") + quote(text(root, "NAME"));
        if ("TABLE".equals(type)) {
            StringBuilder ddl = new StringBuilder("CREATE TABLE " + name + " \n   (");
            String separator = "\t";
            for (Map.Entry<String, String[]> column : columns(root).entrySet()) {
                ddl.append(separator).append(quote(column.getKey())).append(' ').append(column.getValue()[0])
                        .append(column.getValue()[1] == null ? "" : " NOT NULL");
                // After the first column the separator becomes ", \n\t"; with no columns a key
                // clause follows the opening tab directly.
                separator = ", \n\t";
            }
            // Only the first primary key item is used.
            Element key = child(child(child(root, "RELATIONAL_TABLE"), "PRIMARY_KEY_CONSTRAINT_LIST"), "PRIMARY_KEY_CONSTRAINT_LIST_ITEM");
            if (key != null) {
                // The leading space before CONSTRAINT matches PRIMARY_KEY's " CONSTRAINT", so this
                // text reads back through primaryKey.
                ddl.append(separator).append(text(key, "NAME") == null ? "" : " CONSTRAINT " + quote(text(key, "NAME")) + " ")
                        .append("PRIMARY KEY (").append(columnNames(child(key, "COL_LIST"))).append(')');
            }
            Element keys = child(child(root, "RELATIONAL_TABLE"), "FOREIGN_KEY_CONSTRAINT_LIST");
            for (Node n = keys == null ? null : keys.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element references = child((Element) n, "REFERENCES");
                    ddl.append(separator).append(text((Element) n, "NAME") == null ? "" : "CONSTRAINT " + quote(text((Element) n, "NAME")) + " ")
                            .append("FOREIGN KEY (").append(columnNames(child((Element) n, "COL_LIST"))).append(") REFERENCES ")
                            .append(text(references, "SCHEMA") == null ? "" : quote(text(references, "SCHEMA")) + ".").append(quote(text(references, "NAME")))
                            .append(" (").append(columnNames(child(references, "COL_LIST"))).append(')')
                            .append(text(references, "ON_DELETE") == null ? "" : " ON DELETE " + text(references, "ON_DELETE"));
                }
            }
            return ddl.append("\n   )").toString();
        } else if ("VIEW".equals(type)) {
            return "CREATE OR REPLACE VIEW " + name + " (" + columnNames(child(root, "COL_LIST")) + ") AS \n  " + text(root, "SUBQUERY");
        } else if ("INDEX".equals(type)) {
            // The index's schema comes from ON_TABLE's SCHEMA, not from the root's.
            return index(root, name, text(child(child(root, "TABLE_INDEX"), "ON_TABLE"), "SCHEMA"));
        } else if ("SEQUENCE".equals(type)) {
            return "CREATE SEQUENCE " + name + " START WITH " + text(root, "START_WITH") + " INCREMENT BY " + text(root, "INCREMENT")
                    + " MAXVALUE " + text(root, "MAXVALUE") + " MINVALUE " + text(root, "MINVALUE") + (child(root, "CYCLE") == null ? " NO CYCLE" : " CYCLE");
        }
        // Roots other than the four handled types are rejected with ORA-31600.
        throw new SQLException("ORA-31600: invalid input value " + type + " for parameter OBJECT_TYPE in function CONVERT", "42000", 31600);
    }

    /** Makes DBMS_METADATA_DIFF.ALTER_DDL where a statement names it and the database has it not yet. */
    static void create(Connection conn, String sql) throws SQLException {
        // The cheap pattern test comes first, so statements that do not name the function never
        // touch the dictionary.
        if (!ALTER_DDL.matcher(sql).find()) {
            return;
        }
        // Locking on the class serialises the schema check and creation across threads sharing
        // this emulator.
        synchronized (OracleEmulatorSxml.class) {
            OracleEmulatorDictionary.make(conn, "SELECT 1 FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = 'DBMS_METADATA_DIFF'", (own, st) -> {
                st.executeUpdate("CREATE SCHEMA DBMS_METADATA_DIFF");
                // The thirteen parameters mirror alterDdl's in order. EXTERNAL NAME is built from
                // the class name so it follows the class. CALLED ON NULL INPUT lets null documents
                // reach alterDdl, which raises ORA-31600 for them.
                st.executeUpdate("CREATE FUNCTION DBMS_METADATA_DIFF.ALTER_DDL(SOURCE_SXML CLOB, DEST_SXML CLOB, OTYPE VARCHAR(128), "
                        + "ONAME VARCHAR(128), CONS INT, CONS_AS_ALTER INT, REF_CONS INT, STORAGE_CLAUSE INT, SEGMENTS INT, TABLESPACES INT, "
                        + "EMIT INT, OSCHEMA VARCHAR(128), COLLATION_CLAUSE VARCHAR(128)) RETURNS CLOB LANGUAGE JAVA PARAMETER STYLE JAVA "
                        + "NO SQL CALLED ON NULL INPUT EXTERNAL NAME '" + OracleEmulatorSxml.class.getName() + ".alterDdl'");
            });
        }
    }

    /** The DDL of an index's SXML under the name given, its table in the schema given (or none). */
    private static String index(Element root, String name, String schema) {
        Element index = child(root, "TABLE_INDEX");
        // The name arrives already quoted; the table's schema arrives raw and is quoted here.
        return "CREATE " + (child(root, "UNIQUE") == null ? "" : "UNIQUE ") + "INDEX " + name + " ON " + (schema == null ? "" : quote(schema) + ".")
                + quote(text(child(index, "ON_TABLE"), "NAME")) + " (" + columnNames(child(index, "COL_LIST")) + ")";
    }

    /** A sequence's settings that ALTER SEQUENCE changes, as its clauses (its START_WITH is where it stands, not altered). */
    private static List<String> sequence(Element root) {
        List<String> clauses = new ArrayList<String>();
        clauses.add("INCREMENT BY " + text(root, "INCREMENT"));
        clauses.add("MINVALUE " + text(root, "MINVALUE"));
        clauses.add("MAXVALUE " + text(root, "MAXVALUE"));
        // ALTER SEQUENCE's NOCYCLE spelling, unlike the NO CYCLE that ddl writes.
        clauses.add(child(root, "CYCLE") == null ? "NOCYCLE" : "CYCLE");
        return clauses;
    }

    /**
     * DBMS_METADATA_DIFF.ALTER_DDL: the statements that turn the table of the source SXML into that of the dest (columns
     * added, dropped, of another type or nullness), an index into the dest's (dropped and made again where its table, columns or
     * uniqueness differ), a sequence into the dest's (ALTER SEQUENCE of the settings that differ), the schema named where emit
     * is 0 (true); empty where they are alike.
     */
    public static Clob alterDdl(Clob source, Clob dest, String type, String name, int cons, int consAsAlter, int refCons, int storage,
            int segs, int tablespace, int emit, String schema, String collation) throws SQLException {
        // && binds tighter than ||, so either document being null, or a type other than the three
        // handled ones compared case-sensitively, raises ORA-31600.
        if (source == null || dest == null || !"TABLE".equals(type) && !"INDEX".equals(type) && !"SEQUENCE".equals(type)) {
            throw new SQLException("ORA-31600: invalid input value " + type + " for parameter OBJECT_TYPE in function ALTER_DDL", "42000", 31600);
        }
        // Reads the whole CLOB; getSubString positions start at 1.
        Element origin = parse(source.getSubString(1, (int) source.length()));
        Element destination = parse(dest.getSubString(1, (int) dest.length()));
        // The schema prefix is added only when emit is 0 and a schema is given.
        String object = (emit == 0 && schema != null ? quote(schema) + "." : "")
                + quote(name == null ? text(destination, "NAME") : name); // no name: the documents'
        List<String> ddl = new ArrayList<String>();
        if ("INDEX".equals(type)) {
            // Both sides are rendered under the same name and schema, so the texts differ only in
            // table, columns or uniqueness. A change from non-unique to UNIQUE gives DROP INDEX
            // followed by the new CREATE.
            String create = index(destination, object, emit == 0 ? schema : null);
            if (!create.equals(index(origin, object, emit == 0 ? schema : null))) {
                ddl.add("DROP INDEX " + object);
                ddl.add(create);
            }
            return statements(ddl);
        } else if ("SEQUENCE".equals(type)) {
            List<String> before = sequence(origin);
            List<String> after = sequence(destination);
            // What remains are the destination clauses not in the source. For example, INCREMENT
            // BY 1 becoming INCREMENT BY 2 leaves only INCREMENT BY 2. Values are compared as
            // text, so 1 and 1.0 count as different.
            after.removeAll(before);
            if (!after.isEmpty()) {
                ddl.add("ALTER SEQUENCE " + object + " " + String.join(" ", after));
            }
            return statements(ddl);
        }
        Map<String, String[]> before = columns(origin);
        Map<String, String[]> after = columns(destination);
        String table = "ALTER TABLE " + object;
        // Walks the destination's columns in document order; adds and modifies come before any
        // drops.
        for (Map.Entry<String, String[]> column : after.entrySet()) {
            String[] was = before.get(column.getKey());
            String type2 = column.getValue()[0];
            String notNull = column.getValue()[1];
            if (was == null) {
                ddl.add(table + " ADD (" + quote(column.getKey()) + " " + type2 + (notNull == null ? "" : " NOT NULL") + ")");
            } else if (!type2.equals(was[0]) || notNull == null != (was[1] == null)) {
                ddl.add(table + " MODIFY (" + quote(column.getKey()) + (type2.equals(was[0]) ? "" : " " + type2)
                        + (notNull == null == (was[1] == null) ? "" : notNull == null ? " NULL" : " NOT NULL") + ")");
            }
        }
        // Source columns absent from the destination are dropped, in source order.
        for (String column : before.keySet()) {
            if (!after.containsKey(column)) {
                ddl.add(table + " DROP COLUMN " + quote(column));
            }
        }
        return statements(ddl);
    }

    /** The statements as one text, each ended by a semicolon. */
    private static Clob statements(List<String> ddl) throws SQLException {
        StringBuilder text = new StringBuilder();
        for (String statement : ddl) {
            // An empty list yields an empty CLOB, which is the result when the documents are
            // alike.
            text.append(statement).append(";\n");
        }
        return new SerialClob(text.toString().toCharArray());
    }
}
