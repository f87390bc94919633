package oracle.dbtools.raptor.insight;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.plsql.SuggestedItem;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * What code completion looks up in the database of a connection: the lookups are prepared as the
 * statement at the caret is read (tables, columns of the tables in scope, procedures, arguments,
 * schemas, each by a name prefix), then fetched together from the connection's metadata, at most
 * {@link #limit} of each.
 */
public class InsightableOracleDatabase {
    /** The most names one lookup gives. */
    public int limit = 50;
    /** Set once the columns of the tables in scope were asked for. */
    public boolean prepareColumnsCalled = false;
    /** Columns are suggested one by one (else as one item listing them). */
    public boolean colNameOrdering = true;

    private final String m_connName;
    private final boolean m_grammar;
    private final List<Lookup> m_lookups = new ArrayList<Lookup>();
    private final Map<String, String> m_aliases = new HashMap<String, String>();

    /** One prepared lookup: it adds the suggestions it finds. */
    private interface Lookup {
        void fetch(DatabaseMetaData md, String user, Set<SuggestedItem> out) throws SQLException;
    }

    /**
     * @param grammarSuggestions whether the grammar at the caret chose the lookups (false where
     *        only values may follow)
     */
    public InsightableOracleDatabase(String connName, boolean grammarSuggestions) {
        m_connName = connName;
        m_grammar = grammarSuggestions;
    }

    private static String pattern(DatabaseMetaData md, String prefix) throws SQLException {
        String p = prefix == null ? "" : name(prefix);
        String esc = md.getSearchStringEscape(); // JavaDB's is none
        return p.replace("_", esc + "_").replace("%", esc + "%") + "%";
    }

    private static String name(String s) {
        return s == null ? null : s.startsWith("\"") ? s.replace("\"", "") : s.toUpperCase();
    }

    /**
     * The tables and views of owner (of every schema when null) whose name starts with prefix,
     * and the cached synonyms of that name.
     */
    public void prepareAllTables(final String owner, final String prefix) {
        m_lookups.add((md, user, out) -> {
            if (owner == null) {
                int n = 0;
                for (String syn : SynonymsCache.getSynonyms(m_connName)) {
                    if (syn.startsWith(name(prefix == null ? "" : prefix)) && n++ < limit) {
                        out.add(new SuggestedItem("SYNONYM", null, syn));
                    }
                }
            }
            try (ResultSet rs = md.getTables(null, name(owner), pattern(md, prefix), new String[] { "TABLE", "VIEW" })) {
                int n = 0;
                while (rs.next() && n++ < limit) {
                    String schema = rs.getString("TABLE_SCHEM");
                    out.add(new SuggestedItem(rs.getString("TABLE_TYPE"), schema != null && schema.equals(user) ? null : schema,
                            DBUtil.addDoubleQuote(rs.getString("TABLE_NAME"))));
                }
            }
        });
    }

    /** The tables and views of the connection's user. */
    public void prepareUserTables() {
        m_lookups.add((md, user, out) -> {
            try (ResultSet rs = md.getTables(null, user, "%", new String[] { "TABLE", "VIEW" })) {
                int n = 0;
                while (rs.next() && n++ < limit) {
                    out.add(new SuggestedItem(rs.getString("TABLE_TYPE"), null, DBUtil.addDoubleQuote(rs.getString("TABLE_NAME"))));
                }
            }
        });
    }

    /** The procedures and functions of owner (of every schema when null) whose name starts with prefix. */
    public void prepareAllProcedures(final String owner, final String prefix) {
        m_lookups.add((md, user, out) -> {
            try (ResultSet rs = md.getProcedures(null, name(owner), pattern(md, prefix))) {
                int n = 0;
                while (rs.next() && n++ < limit) {
                    String schema = rs.getString("PROCEDURE_SCHEM");
                    boolean function = rs.getShort("PROCEDURE_TYPE") == DatabaseMetaData.procedureReturnsResult;
                    out.add(new SuggestedItem(function ? "FUNCTION" : "PROCEDURE",
                            schema != null && schema.equals(user) ? null : schema, rs.getString("PROCEDURE_NAME")));
                }
            }
            try (ResultSet rs = md.getFunctions(null, name(owner), pattern(md, prefix))) {
                int n = 0;
                while (rs.next() && n++ < limit) {
                    String schema = rs.getString("FUNCTION_SCHEM");
                    out.add(new SuggestedItem("FUNCTION", schema != null && schema.equals(user) ? null : schema,
                            rs.getString("FUNCTION_NAME")));
                }
            } catch (SQLException | AbstractMethodError e) {
                // the driver lists no functions apart
            }
        });
    }

    /** The procedures of the package pkg (catalog pkg in the metadata) whose name starts with prefix. */
    public void prepareAllPkgProc(final String owner, final String pkg, final String prefix) {
        m_lookups.add((md, user, out) -> {
            try (ResultSet rs = md.getProcedures(name(pkg), name(owner), pattern(md, prefix))) {
                int n = 0;
                while (rs.next() && n++ < limit) {
                    if (pkg != null && name(pkg).equals(rs.getString("PROCEDURE_CAT"))) {
                        out.add(new SuggestedItem("PROCEDURE", null, rs.getString("PROCEDURE_NAME")));
                    }
                }
            }
        });
    }

    /** The arguments of the procedure proc of owner. */
    public void prepareArgumentsProc(final String owner, final String proc) {
        m_lookups.add((md, user, out) -> {
            try (ResultSet rs = md.getProcedureColumns(null, name(owner), name(proc), "%")) {
                int n = 0;
                while (rs.next() && n++ < limit) {
                    String arg = rs.getString("COLUMN_NAME");
                    if (arg != null && !arg.isEmpty()) {
                        out.add(new SuggestedItem("ARGUMENT", null, arg));
                    }
                }
            }
        });
    }

    /** The schemas (the connection's users, as cached) whose name starts with prefix. */
    public void prepareAllSchemas(final String prefix) {
        m_lookups.add((md, user, out) -> {
            int n = 0;
            for (String schema : UsersCache.getUsers(m_connName)) {
                if (schema.startsWith(name(prefix == null ? "" : prefix)) && n++ < limit) {
                    out.add(new SuggestedItem("SCHEMA", null, schema));
                }
            }
        });
    }

    /**
     * The columns of table (or of the table the alias table stands for) whose name starts with
     * prefix; named alias.column when the table was named by an alias.
     */
    public void prepareColumns(final String table, final String prefix) {
        prepareColumnsCalled = true;
        if (table == null || table.isEmpty()) {
            return;
        }
        m_lookups.add((md, user, out) -> {
            String real = getTable(table);
            String owner = null;
            int dot = real.indexOf('.');
            if (dot > 0) {
                owner = name(real.substring(0, dot));
                real = real.substring(dot + 1);
            }
            String qualifier = m_aliases.containsKey(table) && !table.equalsIgnoreCase(real) ? table : null;
            try (ResultSet rs = md.getColumns(null, owner == null ? user : owner, name(real), pattern(md, prefix))) {
                int n = 0;
                while (rs.next() && n < limit) {
                    String schema = owner == null ? user : owner;
                    if (!name(real).equals(rs.getString("TABLE_NAME")) || (schema != null && !schema.equals(rs.getString("TABLE_SCHEM")))) {
                        continue; // the names are patterns: A_B's are AXB's too
                    }
                    n++;
                    SuggestedItem item = new SuggestedItem("COLUMN", null,
                            qualifier == null ? DBUtil.addDoubleQuote(rs.getString("COLUMN_NAME")) : qualifier + "." + DBUtil.addDoubleQuote(rs.getString("COLUMN_NAME")));
                    item.columnType = rs.getString("TYPE_NAME");
                    out.add(item);
                }
            }
        });
    }

    /** The aliases of the statement's tables (alias to table). */
    public void setTableAliases(Map<String, String> aliases) {
        setTableAliases(aliases, false);
    }

    /** The aliases of the statement's tables; with replace, they take the place of those known. */
    public void setTableAliases(Map<String, String> aliases, boolean replace) {
        if (replace) {
            m_aliases.clear();
        }
        m_aliases.putAll(aliases);
    }

    /** The table the alias stands for (the alias itself when it stands for none). */
    public String getTable(String alias) {
        for (Map.Entry<String, String> e : m_aliases.entrySet()) {
            if (e.getKey().equalsIgnoreCase(alias)) {
                return e.getValue();
            }
        }
        return alias;
    }

    public boolean isPrepared() {
        return !m_lookups.isEmpty();
    }

    /** Runs the prepared lookups on the connection. */
    public Set<SuggestedItem> fetch() throws DBException, SQLException {
        Set<SuggestedItem> out = new TreeSet<SuggestedItem>();
        if (!m_grammar) {
            return out;
        }
        Connection conn = Connections.getInstance().getConnection(m_connName);
        DatabaseMetaData md = conn.getMetaData();
        String user = md.getUserName() == null ? null : md.getUserName().toUpperCase();
        for (Lookup l : m_lookups) {
            l.fetch(md, user, out);
        }
        return out;
    }
}
