package oracle.dbtools.migration.workbench.sqlserver7;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdIdentityColumn;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * The SQL Server 7 capture engine: runs a subclass's catalog queries on the repository connection
 * (online: the SQL Server itself; offline: the repository holding the ss7_ copies of its system
 * tables) and stores what they list, by kind: the databases as catalogs, the users owning tables
 * or procedures as schemas, their tables, columns, indexes, keys, foreign keys, check constraints,
 * views, procedures, triggers, users, roles and privileges. A query's ? parameters are the names
 * its comment gives; an offline query takes the database's name before them (its d.name=?).
 */
public abstract class SQLServer7AbstractCapturer implements OnlineCapturer {
    public static final String LANGUAGE = SQLServer7Capturer.MY_LANGUAGE_ID;

    private static String s_sqlServerDatabaseToUse;

    protected boolean m_online;
    protected MigrationStorer m_storer;
    protected Connection m_repositoryConnection;
    /** Offline: the dbid (ss7_sysdatabases) of the database captured. */
    protected int m_databaseId;
    /** The SQL Server object id of each captured table, by the table's key. */
    private final Map<Long, Integer> m_tableObjectIds = new HashMap<Long, Integer>();

    public static String getSqlServerDatabaseToUse() {
        return s_sqlServerDatabaseToUse;
    }

    public static void setSqlServerDatabaseToUse(String database) {
        s_sqlServerDatabaseToUse = database;
    }

    public void setDatabaseId(int databaseId) {
        m_databaseId = databaseId;
    }

    protected abstract String getShowUsersInDatabase(String databaseName);
    protected abstract String andExistsTablesOrProcedures(String databaseName);
    protected abstract String getDatabasesString();
    protected abstract String getTablesString(String databaseName);
    protected abstract String captureCommentsString();
    protected abstract String getColumnsString(String databaseName, int tableId);
    protected abstract String getBaseTypeString(String databaseName, int userType);
    protected abstract String getColumnDefaultString(String databaseName, int id);
    protected abstract String getCaptureIndexString(String databaseName);
    protected abstract String getPrimaryKeyString(String databaseName);
    protected abstract String getIndexString(String databaseName, int objectId, int indexId);
    protected abstract String captureUniqueAndPrimaryKeysString(String databaseName);
    protected abstract String captureForeignKeysStringString(String databaseName);
    protected abstract String getTableNameAndUserString(String databaseName, int tableId);
    protected abstract String captureTableLevelCheckConstraintString(String databaseName);
    protected abstract String captureColumnLevelCheckConstraintString(String databaseName);
    protected abstract String captureRulesString(String databaseName);
    protected abstract String captureRulesTextString(String databaseName);
    protected abstract String captureViewOuterString(String databaseName);
    protected abstract String captureViewInnerString(String databaseName);
    protected abstract String captureStoredProgramOuterString(String databaseName);
    protected abstract String captureStoredProgramInnerString(String databaseName, String orderBy);
    protected abstract String captureTriggersString(String databaseName);
    protected abstract String captureRolesString(String databaseName);
    protected abstract String getColumnNameString(String databaseName);

    protected abstract void capturePrivileges(Connection connection, MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> roles, MdGroup role,
            MdUser user) throws SQLException, PersistenceException;

    protected abstract void captureRoleMembership(Connection connection, MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> roles)
            throws SQLException, PersistenceException;

    public abstract void setStorer(MigrationStorer storer);

    public abstract Connection getRepositoryConnection();

    public abstract void setRepositoryConnection(Connection connection);

    /** The key and unique constraints' tables (a2): user tables. */
    protected String getXTypeWhere() {
        return " a2.xtype = 'U' "; //$NON-NLS-1$
    }

    /** The indexed objects (o): user tables. */
    protected String getXTypeWhereInIndex() {
        return " o.xtype = 'U' "; //$NON-NLS-1$
    }

    /**
     * Which of the indexes (i) to capture: all but the statistics the server makes of a column (named _WA_Sys...), which it
     * keeps in sysindexes too, as SQL Server 2000's capturer leaves them out.
     */
    protected String getForCaptureIndex() {
        return " i.name NOT LIKE '_WA_Sys%' "; //$NON-NLS-1$
    }

    /** The stored programs (a): SQL Server 7 has procedures. */
    protected String getWhereForStoredPrograms() {
        return " a.xtype = 'P' "; //$NON-NLS-1$
    }

    public void captureObjects(String type, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        if (context.shouldCancel()) {
            context.getAudience().fireListeners(new CaptureEvent(-1, type, "")); //$NON-NLS-1$
            return;
        }
        try {
            if ("MD_CATALOGS".equals(type)) { //$NON-NLS-1$
                for (Object[] row : query(getDatabasesString(), m_online ? new Object[0] : new Object[] { m_databaseId }, false)) {
                    MdCatalog catalog = new MdCatalog(id(context, "CONNECTIONID")); //$NON-NLS-1$
                    catalog.setCatalogName((String) row[0]);
                    context.store(getStorer(), "MD_CATALOGS", catalog.getCatalogName(), catalog); //$NON-NLS-1$
                }
            } else if ("MD_SCHEMAS".equals(type)) { //$NON-NLS-1$
                String db = database(context);
                for (Object[] row : query(getShowUsersInDatabase(db) + andExistsTablesOrProcedures(db))) {
                    MdSchema schema = new MdSchema(id(context, "CATALOGID")); //$NON-NLS-1$
                    schema.setName((String) row[1]);
                    context.store(getStorer(), "MD_SCHEMAS", schema.getName(), schema); //$NON-NLS-1$
                }
            } else if ("MD_TABLES".equals(type)) { //$NON-NLS-1$
                String db = database(context), owner = name(context, "SCHEMA"); //$NON-NLS-1$
                for (Object[] row : query(getTablesString(db), owner)) {
                    MdTable table = new MdTable(id(context, "SCHEMAID"), (String) row[0], db + "." + owner + "." + row[0]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    context.store(getStorer(), "MD_TABLES", table.getTableName(), table); //$NON-NLS-1$
                    m_tableObjectIds.put(table.getKey().getId(), number(row[1]));
                }
            } else if ("MD_COLUMNS".equals(type)) { //$NON-NLS-1$
                captureColumns(context);
            } else if ("MD_INDEXES".equals(type)) { //$NON-NLS-1$
                captureIndexes(context);
            } else if ("MD_CONSTRAINTS".equals(type)) { //$NON-NLS-1$
                captureKeys(context);
                captureForeignKeys(context);
                captureChecks(context);
            } else if ("MD_VIEWS".equals(type)) { //$NON-NLS-1$
                String db = database(context);
                for (Object[] view : query(captureViewOuterString(db), name(context, "SCHEMA"))) { //$NON-NLS-1$
                    MdView v = new MdView(id(context, "SCHEMAID"), LANGUAGE); //$NON-NLS-1$
                    v.setViewName((String) view[1]);
                    v.setNativeSql(text(query(captureViewInnerString(db), view[0]), 2));
                    context.store(getStorer(), "MD_VIEWS", v.getViewName(), v); //$NON-NLS-1$
                }
            } else if ("MD_STORED_PROGRAMS".equals(type)) { //$NON-NLS-1$
                String db = database(context);
                for (Object[] program : query(captureStoredProgramOuterString(db), name(context, "SCHEMA"))) { //$NON-NLS-1$
                    List<Object[]> rows = query(captureStoredProgramInnerString(db, ""), program[1]); //$NON-NLS-1$
                    MdStoredProgram p = new MdStoredProgram(id(context, "SCHEMAID"), LANGUAGE); //$NON-NLS-1$
                    p.setName((String) program[0]);
                    p.setProgramtype(rows.isEmpty() || "P".equals(trim(rows.get(0)[4])) ? "PROCEDURE" : "FUNCTION"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    p.setNativeSql(text(rows, 3));
                    context.store(getStorer(), "MD_STORED_PROGRAMS", p.getName(), p); //$NON-NLS-1$
                }
            } else if ("MD_TRIGGERS".equals(type) && "MD_TABLES".equals(context.getContextVariable("PER_CONTEXT"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // a table's triggers (the worker asks again per view: SQL Server 7 has no view triggers)
                Map<Object, List<Object[]>> triggers = group(query(captureTriggersString(database(context)), owner(context), name(context, "TABLE")), 1); //$NON-NLS-1$
                for (List<Object[]> rows : triggers.values()) {
                    MdTrigger t = new MdTrigger(id(context, "TABLEID"), "T", LANGUAGE); //$NON-NLS-1$ //$NON-NLS-2$
                    t.setTriggerName((String) rows.get(0)[0]);
                    t.setNativeSql(text(rows, 3));
                    context.store(getStorer(), "MD_TRIGGERS", t.getTriggerName(), t); //$NON-NLS-1$
                }
            } else if ("MD_USERS".equals(type)) { //$NON-NLS-1$
                String db = database(context), owner = name(context, "SCHEMA"); //$NON-NLS-1$
                for (Object[] row : query(getShowUsersInDatabase(db))) {
                    if (owner.equals(row[1])) {
                        context.store(getStorer(), "MD_USERS", owner, new MdUser(id(context, "SCHEMAID"), owner)); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            } else if ("MD_GROUPS".equals(type)) { //$NON-NLS-1$
                ArrayList<MdGroup> roles = new ArrayList<MdGroup>();
                for (Object[] row : query(captureRolesString(database(context)))) {
                    if (name(context, "SCHEMA").equals(row[1])) { //$NON-NLS-1$
                        MdGroup role = new MdGroup(id(context, "SCHEMAID")); //$NON-NLS-1$
                        role.setGroupName((String) row[0]);
                        roles.add((MdGroup) context.store(getStorer(), "MD_GROUPS", role.getGroupName(), role)); //$NON-NLS-1$
                    }
                }
                captureRoleMembership(getRepositoryConnection(), getStorer(), context, roles);
            } else if ("MD_PRIVILEGES".equals(type)) { //$NON-NLS-1$
                String owner = name(context, "SCHEMA"); //$NON-NLS-1$
                MdUser user = new MdUser(id(context, "SCHEMAID"), owner); //$NON-NLS-1$
                capturePrivileges(getRepositoryConnection(), getStorer(), context, new ArrayList<MdGroup>(), null, user);
            }
        } catch (SQLException e) {
            throw new CaptureException(e);
        }
    }

    /** The table's columns: name, type (a user type's base type), precision and scale, nullability, default. */
    private void captureColumns(CaptureContext context) throws SQLException, PersistenceException {
        String db = database(context);
        for (Object[] row : query(getColumnsString(db, tableObjectId(context)))) {
            // an identity column (status 0x80) is captured as one; its seed and increment (IDENT_SEED, IDENT_INCR) are
            // not among the fields read, so it is numbered from 1 by 1, SQL Server's default
            MdColumn column = (number(row[8]) & 0x80) != 0
                    ? new MdIdentityColumn(id(context, "TABLEID"), (String) row[2], number(row[3]), 1, 1, id(context, "CONNECTIONID")) //$NON-NLS-1$ //$NON-NLS-2$
                    : new MdColumn(id(context, "TABLEID"), (String) row[2], number(row[3])); //$NON-NLS-1$
            String type = (String) row[4];
            if (number(row[9]) != number(row[10])) {
                List<Object[]> base = query(getBaseTypeString(db, number(row[10])));
                type = base.isEmpty() ? type : (String) base.get(0)[0];
            }
            column.setColumnType(type);
            if (type.matches("(?i)decimal|numeric")) { //$NON-NLS-1$
                column.setPrecision(number(row[6]));
                column.setScale(number(row[7]));
            } else if (type.matches("(?i)n?(var)?char|(var)?binary")) { //$NON-NLS-1$
                column.setPrecision(number(row[6]));
            }
            column.setNullable((number(row[8]) & 8) != 0 ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$
            if (number(row[11]) != 0) {
                String text = text(query(getColumnDefaultString(db, number(row[11]))), 0);
                column.setDefaultValue(text == null ? null : text.trim());
            }
            context.store(getStorer(), "MD_COLUMNS", column.getColumnName(), column); //$NON-NLS-1$
        }
    }

    /** The table's indexes that back no key constraint, with their columns. */
    private void captureIndexes(CaptureContext context) throws SQLException, PersistenceException {
        String db = database(context);
        for (Object[] row : query(getCaptureIndexString(db), owner(context), name(context, "TABLE"))) { //$NON-NLS-1$
            if (!query(getPrimaryKeyString(db), row[2]).isEmpty()) {
                continue;
            }
            MdIndexe index = new MdIndexe(id(context, "TABLEID")); //$NON-NLS-1$
            index.setIndexName((String) row[2]);
            index.setIndexType((number(row[3]) & 2) != 0 ? "UNIQUE" : "NON_UNIQUE"); //$NON-NLS-1$ //$NON-NLS-2$
            context.store(getStorer(), "MD_INDEXES", index.getIndexName(), index); //$NON-NLS-1$
            for (Object[] key : query(getIndexString(db, number(row[0]), number(row[1])))) {
                DBObjectId column = getStorer().getPersistenceUtility().getIdForColumn(id(context, "TABLEID"), (String) key[1]); //$NON-NLS-1$
                context.store(getStorer(), "MD_INDEX_DETAILS", (String) key[1], new MdIndexDetail(index.getKey(), column, number(key[0]))); //$NON-NLS-1$
            }
        }
    }

    /** The table's primary and unique keys (xtype PK, UQ), with their columns in key order. */
    private void captureKeys(CaptureContext context) throws SQLException, PersistenceException {
        Map<Object, List<Object[]>> keys = group(query(captureUniqueAndPrimaryKeysString(database(context)), name(context, "TABLE"), owner(context)), 2); //$NON-NLS-1$
        for (List<Object[]> rows : keys.values()) {
            MdConstraint key = new MdConstraint(id(context, "TABLEID"), LANGUAGE); //$NON-NLS-1$
            key.setName((String) rows.get(0)[0]);
            key.setConstraintType("PK".equals(trim(rows.get(0)[7])) ? "PK" : "UNIQUE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            context.store(getStorer(), "MD_CONSTRAINTS", key.getName(), key); //$NON-NLS-1$
            for (Object[] row : rows) {
                detail(context, key, number(row[3]), id(context, "TABLEID"), (String) row[4], null); //$NON-NLS-1$
            }
        }
    }

    /** The table's foreign keys: the referenced table (by its object id) and the column pairs. */
    private void captureForeignKeys(CaptureContext context) throws SQLException, PersistenceException {
        String db = database(context), owner = owner(context), table = name(context, "TABLE"); //$NON-NLS-1$
        for (Object[] row : query(captureForeignKeysStringString(db), table, owner)) {
            List<Object[]> ref = query(getTableNameAndUserString(db, number(row[2])));
            if (ref.isEmpty()) {
                continue;
            }
            DBObjectId refSchema = getStorer().getPersistenceUtility().getIdForSchema(id(context, "CATALOGID"), (String) ref.get(0)[1]); //$NON-NLS-1$
            DBObjectId refTable = refSchema == null ? null : getStorer().getPersistenceUtility().getIdForTable(refSchema, (String) ref.get(0)[0]);
            MdConstraint fk = new MdConstraint(id(context, "TABLEID"), LANGUAGE); //$NON-NLS-1$
            fk.setName((String) row[0]);
            fk.setConstraintType("FOREIGN KEY"); //$NON-NLS-1$
            fk.setReftableId(refTable);
            context.store(getStorer(), "MD_CONSTRAINTS", fk.getName(), fk); //$NON-NLS-1$
            for (int i = 0; i < number(row[3]); i++) {
                detail(context, fk, i + 1, id(context, "TABLEID"), column(db, owner, table, row[4 + i]), null); //$NON-NLS-1$
                if (refTable != null) {
                    detail(context, fk, i + 1, refTable, column(db, (String) ref.get(0)[1], (String) ref.get(0)[0], row[20 + i]), "Y"); //$NON-NLS-1$
                }
            }
        }
    }

    /** The table's check constraints, on the table and on one column, with their text. */
    private void captureChecks(CaptureContext context) throws SQLException, PersistenceException {
        String db = database(context);
        Object[] params = { name(context, "TABLE"), owner(context) }; //$NON-NLS-1$
        for (Object[] row : query(captureTableLevelCheckConstraintString(db), params)) {
            check(context, (String) row[0], (String) row[1]);
        }
        for (Object[] row : query(captureColumnLevelCheckConstraintString(db), params)) {
            check(context, (String) row[0], (String) row[3]);
        }
    }

    private void check(CaptureContext context, String name, String text) throws PersistenceException {
        MdConstraint check = new MdConstraint(id(context, "TABLEID"), LANGUAGE); //$NON-NLS-1$
        check.setName(name);
        check.setConstraintType("CHECK"); //$NON-NLS-1$
        check.setConstraintText(text);
        context.store(getStorer(), "MD_CONSTRAINTS", name, check); //$NON-NLS-1$
    }

    private void detail(CaptureContext context, MdConstraint constraint, int order, DBObjectId table, String column, String refFlag) throws PersistenceException {
        MdConstraintDetail detail = new MdConstraintDetail(constraint.getKey(), order);
        detail.setColumnId(getStorer().getPersistenceUtility().getIdForColumn(table, column));
        detail.setRefFlag(refFlag == null ? "N" : refFlag); //$NON-NLS-1$
        context.store(getStorer(), "MD_CONSTRAINT_DETAILS", column, detail); //$NON-NLS-1$
    }

    /** A column's name by its colid. */
    private String column(String db, String owner, String table, Object colid) throws SQLException {
        List<Object[]> rows = query(getColumnNameString(db), owner, table, colid);
        return rows.isEmpty() ? null : (String) rows.get(0)[0];
    }

    /** The rows of a query with the given parameters; offline, the database's name is bound first. */
    protected List<Object[]> query(String sql, Object... params) throws SQLException {
        return query(sql, params, !m_online);
    }

    private List<Object[]> query(String sql, Object[] params, boolean databaseFirst) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        PreparedStatement ps = getRepositoryConnection().prepareStatement(sql);
        try {
            int i = 1;
            if (databaseFirst) {
                ps.setString(i++, s_sqlServerDatabaseToUse);
            }
            for (Object p : params) {
                ps.setObject(i++, p);
            }
            ResultSet rs = ps.executeQuery();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int c = 0; c < n; c++) {
                    row[c] = rs.getObject(c + 1);
                }
                rows.add(row);
            }
        } finally {
            ps.close();
        }
        return rows;
    }

    /** The rows grouped by a column's value, in their order. */
    private static Map<Object, List<Object[]>> group(List<Object[]> rows, int column) {
        Map<Object, List<Object[]>> groups = new LinkedHashMap<Object, List<Object[]>>();
        for (Object[] row : rows) {
            List<Object[]> g = groups.get(row[column]);
            if (g == null) {
                groups.put(row[column], g = new ArrayList<Object[]>());
            }
            g.add(row);
        }
        return groups;
    }

    /** The text of an object, its rows' pieces in the given column joined. */
    private static String text(List<Object[]> rows, int column) {
        if (rows.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Object[] row : rows) {
            text.append(row[column] == null ? "" : row[column]); //$NON-NLS-1$
        }
        return text.toString();
    }

    private static int number(Object value) {
        return value == null ? 0 : ((Number) value).intValue();
    }

    private static String trim(Object value) {
        return value == null ? null : value.toString().trim();
    }

    private static DBObjectId id(CaptureContext context, String name) {
        return (DBObjectId) context.getContextVariable(name);
    }

    /** The name of the context's object (CATALOG, SCHEMA, TABLE). */
    private static String name(CaptureContext context, String name) {
        Object o = context.getContextVariable(name);
        return o == null ? null : o.toString();
    }

    /** The context's schema: the user owning the objects. */
    private static String owner(CaptureContext context) {
        return name(context, "SCHEMA"); //$NON-NLS-1$
    }

    /** The database captured: the context's catalog; it is the database the queries name. */
    private String database(CaptureContext context) {
        String db = name(context, "CATALOG"); //$NON-NLS-1$
        if (db != null) {
            s_sqlServerDatabaseToUse = db;
        }
        return s_sqlServerDatabaseToUse;
    }

    /** The SQL Server object id of the context's table. */
    private int tableObjectId(CaptureContext context) {
        Integer id = m_tableObjectIds.get(id(context, "TABLEID").getId()); //$NON-NLS-1$
        return id == null ? 0 : id;
    }
}
