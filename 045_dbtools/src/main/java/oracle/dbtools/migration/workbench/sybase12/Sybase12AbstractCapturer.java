package oracle.dbtools.migration.workbench.sybase12;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdIdentityColumn;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * The capture engine of Sybase 12: runs the catalog queries its subclasses give (the server's own
 * system tables online, their copies SYB12_... in the repository offline) and stores each row as an
 * object of the captured model. Queries name the context's schema and table as ${schema} and
 * ${table}; a query's parameters are the ids the outer query gave (a view's, a trigger's, a
 * program's, a default's), the trigger query's the schema and table names, the offline catalog
 * query's the database's id. Rows of the queries:
 * <ul>
 * <li>catalogs, schemas, tables: the name;</li>
 * <li>columns: name, type name, length, precision, scale, status (8: nullable), default's id, user
 * type (100 and above: a user-defined type, whose base type the user type query gives by the
 * column's physical type; the user type is kept as the column's TYPE property), physical type;</li>
 * <li>indexes: index_name, index_keys ("a, b"), index_desc/index_description ("clustered, unique
 * ...");</li>
 * <li>constraints: name, definition ("PRIMARY KEY INDEX ( a, b) : ...", "UNIQUE INDEX ( a) : ...",
 * "name FOREIGN KEY (a) REFERENCES t(b)", "CHECK (...)");</li>
 * <li>views, triggers: name, id, and the text of the id in pieces (ordered); stored programs: name,
 * type (P: a procedure, else a function), id, and name, text of the id.</li>
 * </ul>
 */
public abstract class Sybase12AbstractCapturer implements OnlineCapturer {
    protected boolean m_online;
    protected MigrationStorer m_storer;
    protected Connection m_sourceConnection;
    /** The offline capture's database id (the catalog query's parameter). */
    protected int m_databaseId;
    /** The column labels (lower case) of the latest query's rows. */
    private final List<String> m_labels = new ArrayList<String>();

    private static final Pattern COLUMNS = Pattern.compile("\\(([^)]*)\\)"); //$NON-NLS-1$
    private static final Pattern FOREIGN_KEY = Pattern.compile(
            "FOREIGN\\s+KEY\\s*\\(([^)]*)\\)\\s*REFERENCES\\s+([^(]*[^(\\s])\\s*\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    protected abstract String getCAPTURE_CATALOGS_QUERY();

    protected abstract String getCAPTURE_SCHEMAS_QUERY();

    protected abstract String getCAPTURE_TABLES_QUERY();

    protected abstract String getCAPTURE_COLUMNSDESCRIPTION_QUERY();

    protected abstract String getCAPTURE_INDEXESDESCRIPTION_QUERY();

    /** Keys declared apart from constraints (null: none); not read by this engine. */
    protected abstract String getCAPTURE_PRIMARY_AND_FOREIGN_KEY_QUERY();

    protected abstract String getCAPTURE_CONSTRAINTS_QUERY();

    protected abstract String getCAPTURE_STORED_PROGRAMS_OUTER_QUERY();

    protected abstract String getCAPTURE_STORED_PROGRAMS_INNER_QUERY();

    protected abstract String getCAPTURE_VIEW_OUTER_QUERY();

    protected abstract String getCAPTURE_VIEW_INNER_QUERY();

    protected abstract String getCAPTURE_TRIGGER_OUTER_QUERY();

    protected abstract String getCAPTURE_TRIGGER_INNER_QUERY();

    protected abstract String getCAPTURE_COLUMNDEFAULT_QUERY();

    protected abstract String getCAPTURE_COLUMN_USER_TYPE();

    /** The user-defined types (null: none); not read by this engine. */
    protected abstract String getUSER_DEFINED_TYPES_QUERY();

    public void setStorer(MigrationStorer storer) {
        m_storer = storer;
    }

    public MigrationStorer getStorer() {
        return m_storer;
    }

    public void setDatabaseId(int databaseId) {
        m_databaseId = databaseId;
    }

    public String getModelName() throws CaptureException {
        try {
            return m_sourceConnection.getCatalog();
        } catch (SQLException e) {
            throw new CaptureException(e);
        }
    }

    public String getSourceURL() throws CaptureException {
        try {
            return m_sourceConnection.getMetaData().getURL();
        } catch (SQLException e) {
            throw new CaptureException(e);
        }
    }

    public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        if (context.shouldCancel()) {
            context.getAudience().fireListeners(new CaptureEvent(-1, objectType, "")); //$NON-NLS-1$
            return;
        }
        try {
            if ("MD_CATALOGS".equals(objectType)) { //$NON-NLS-1$
                for (Object[] row : rows(getCAPTURE_CATALOGS_QUERY(), context, params(getCAPTURE_CATALOGS_QUERY(), m_databaseId))) {
                    MdCatalog catalog = new MdCatalog(id(context, "CONNECTIONID")); //$NON-NLS-1$
                    catalog.setCatalogName(str(row[0]));
                    catalog.setDummyFlag("N"); //$NON-NLS-1$
                    context.store(getStorer(), objectType, str(row[0]), catalog);
                }
            } else if ("MD_SCHEMAS".equals(objectType)) { //$NON-NLS-1$
                for (Object[] row : rows(getCAPTURE_SCHEMAS_QUERY(), context)) {
                    if (chosen(filter, str(row[0]))) {
                        MdSchema schema = new MdSchema(id(context, "CATALOGID")); //$NON-NLS-1$
                        schema.setName(str(row[0]));
                        context.store(getStorer(), objectType, schema.getName(), schema);
                    }
                }
            } else if ("MD_TABLES".equals(objectType)) { //$NON-NLS-1$
                String schema = String.valueOf(context.getContextVariable("SCHEMA")); //$NON-NLS-1$
                for (Object[] row : rows(getCAPTURE_TABLES_QUERY(), context)) {
                    String name = str(row[0]);
                    if (chosen(filter, name)) {
                        context.store(getStorer(), objectType, name, new MdTable(id(context, "SCHEMAID"), name, schema + "." + name)); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            } else if ("MD_COLUMNS".equals(objectType)) { //$NON-NLS-1$
                captureColumns(context);
            } else if ("MD_INDEXES".equals(objectType)) { //$NON-NLS-1$
                captureIndexes(context);
            } else if ("MD_CONSTRAINTS".equals(objectType)) { //$NON-NLS-1$
                captureConstraints(context);
            } else if ("MD_VIEWS".equals(objectType)) { //$NON-NLS-1$
                for (Object[] row : rows(getCAPTURE_VIEW_OUTER_QUERY(), context)) {
                    if (chosen(filter, str(row[0]))) {
                        MdView view = new MdView(id(context, "SCHEMAID"), Sybase12Capturer.MY_LANGUAGE_ID); //$NON-NLS-1$
                        view.setViewName(str(row[0]));
                        view.setNativeSql(text(getCAPTURE_VIEW_INNER_QUERY(), context, row[1], 0));
                        context.store(getStorer(), objectType, view.getViewName(), view);
                    }
                }
            } else if ("MD_TRIGGERS".equals(objectType)) { //$NON-NLS-1$
                boolean onView = "MD_VIEWS".equals(context.getContextVariable("PER_CONTEXT")); //$NON-NLS-1$ //$NON-NLS-2$
                DBObjectId owner = id(context, onView ? "VIEWID" : "TABLEID"); //$NON-NLS-1$ //$NON-NLS-2$
                Object on = context.getContextVariable(onView ? "VIEW" : "TABLE"); //$NON-NLS-1$ //$NON-NLS-2$
                for (Object[] row : rows(getCAPTURE_TRIGGER_OUTER_QUERY(), context,
                        String.valueOf(context.getContextVariable("SCHEMA")), String.valueOf(on))) { //$NON-NLS-1$
                    MdTrigger trigger = new MdTrigger(owner, onView ? "V" : "T", Sybase12Capturer.MY_LANGUAGE_ID); //$NON-NLS-1$ //$NON-NLS-2$
                    trigger.setTriggerName(str(row[0]));
                    trigger.setNativeSql(text(getCAPTURE_TRIGGER_INNER_QUERY(), context, row[1], 0));
                    context.store(getStorer(), objectType, trigger.getTriggerName(), trigger);
                }
            } else if ("MD_STORED_PROGRAMS".equals(objectType)) { //$NON-NLS-1$
                for (Object[] row : rows(getCAPTURE_STORED_PROGRAMS_OUTER_QUERY(), context)) {
                    if (chosen(filter, str(row[0]))) {
                        MdStoredProgram program = new MdStoredProgram(id(context, "SCHEMAID"), Sybase12Capturer.MY_LANGUAGE_ID); //$NON-NLS-1$
                        program.setName(str(row[0]));
                        program.setProgramtype("P".equals(str(row[1]).trim()) ? Sybase12Constants.STSQL_LANGUAGE_SUBTYPE_PROCEDURE //$NON-NLS-1$
                                : Sybase12Constants.STSQL_LANGUAGE_SUBTYPE_FUNCTION);
                        program.setNativeSql(text(getCAPTURE_STORED_PROGRAMS_INNER_QUERY(), context, row[2], 1));
                        context.store(getStorer(), objectType, program.getName(), program);
                    }
                }
            }
        } catch (SQLException e) {
            throw new CaptureException(e);
        }
    }

    /** The context's table's columns, in their order. */
    protected void captureColumns(CaptureContext context) throws SQLException, PersistenceException {
        int order = 1;
        for (Object[] row : rows(getCAPTURE_COLUMNSDESCRIPTION_QUERY(), context)) {
            // an identity column (status 0x80) is captured as one, numbered from 1 by 1 as Sybase numbers it
            MdColumn column = num(row[5]) != null && (num(row[5]) & 0x80) != 0
                    ? new MdIdentityColumn(id(context, "TABLEID"), str(row[0]), order++, 1, 1, id(context, "CONNECTIONID")) //$NON-NLS-1$ //$NON-NLS-2$
                    : new MdColumn(id(context, "TABLEID"), str(row[0]), order++); //$NON-NLS-1$
            String type = str(row[1]);
            if (num(row[7]) != null && num(row[7]) >= 100) {
                List<Object[]> base = rows(getCAPTURE_COLUMN_USER_TYPE(), context, row[8]);
                if (!base.isEmpty()) {
                    column.addProperty(Sybase12Constants.ADDITIONAL_PROPERTY_TYPE, type, id(context, "CONNECTIONID")); //$NON-NLS-1$
                    type = str(base.get(0)[0]);
                }
            }
            column.setColumnType(type);
            column.setPrecision(num(row[3]) != null ? num(row[3]) : num(row[2]));
            column.setScale(num(row[4]));
            column.setNullable(num(row[5]) != null && (num(row[5]) & 8) != 0 ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$
            if (num(row[6]) != null && num(row[6]) != 0) {
                column.setDefaultValue(text(getCAPTURE_COLUMNDEFAULT_QUERY(), context, row[6], 0).trim().replaceFirst("(?i)^DEFAULT\\s+", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            context.store(getStorer(), "MD_COLUMNS", column.getColumnName(), column); //$NON-NLS-1$
        }
    }

    /** The context's table's indexes, each with its columns. */
    protected void captureIndexes(CaptureContext context) throws SQLException, PersistenceException {
        DBObjectId tableId = id(context, "TABLEID"); //$NON-NLS-1$
        // a primary or unique key's index, named as its constraint, is the key's on the target too: the target refused it made
        // again (ORA-00955), so it is left, as SQL Server's capture leaves the indexes that back a key
        List<String> keyIndexes = new ArrayList<String>();
        for (Object[] row : rows(getCAPTURE_CONSTRAINTS_QUERY(), context)) {
            String definition = str(row[1]).trim().toUpperCase();
            if (definition.startsWith("PRIMARY KEY") || definition.startsWith("UNIQUE")) { //$NON-NLS-1$ //$NON-NLS-2$
                keyIndexes.add(str(row[0]).trim());
            }
        }
        List<Object[]> rows = rows(getCAPTURE_INDEXESDESCRIPTION_QUERY(), context);
        // the keys are the column so named (sp_helpindex gives them before the description)
        int keys = m_labels.indexOf("index_keys"); //$NON-NLS-1$
        for (Object[] row : rows) {
            if (keyIndexes.contains(str(row[0]).trim())) {
                continue;
            }
            MdIndexe index = new MdIndexe(tableId);
            index.setIndexName(str(row[0]).trim());
            index.setIndexType(str(row[keys == 1 ? 2 : 1]).toLowerCase().contains("unique") ? "UNIQUE" : "NON_UNIQUE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            index = (MdIndexe) context.store(getStorer(), "MD_INDEXES", index.getIndexName(), index); //$NON-NLS-1$
            int order = 1;
            for (String name : names(str(row[keys == 1 ? 1 : 2]))) {
                MdIndexDetail detail = new MdIndexDetail(index.getKey(), getStorer().getPersistenceUtility().getIdForColumn(tableId, name), order++);
                context.store(getStorer(), "MD_INDEX_DETAILS", index.getIndexName(), detail); //$NON-NLS-1$
            }
        }
    }

    /** The context's table's constraints: primary key, unique, foreign key, check. */
    protected void captureConstraints(CaptureContext context) throws SQLException, PersistenceException {
        DBObjectId tableId = id(context, "TABLEID"); //$NON-NLS-1$
        for (Object[] row : rows(getCAPTURE_CONSTRAINTS_QUERY(), context)) {
            String definition = str(row[1]).trim();
            String upper = definition.toUpperCase();
            MdConstraint constraint = new MdConstraint(tableId, Sybase12Capturer.MY_LANGUAGE_ID);
            constraint.setName(str(row[0]).trim());
            List<String> columns = new ArrayList<String>();
            List<String> referenced = new ArrayList<String>();
            Matcher fk = FOREIGN_KEY.matcher(definition);
            if (upper.startsWith("PRIMARY KEY") || upper.startsWith("UNIQUE")) { //$NON-NLS-1$ //$NON-NLS-2$
                constraint.setConstraintType(upper.startsWith("PRIMARY KEY") ? "PK" : "UNIQUE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Matcher m = COLUMNS.matcher(definition);
                if (m.find()) {
                    columns = names(m.group(1));
                }
            } else if (fk.find()) {
                constraint.setConstraintType("FOREIGN KEY"); //$NON-NLS-1$
                columns = names(fk.group(1));
                referenced = names(fk.group(3));
                String[] table = fk.group(2).replaceAll("[\\[\\]\"]", "").split("\\."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // the owner's table, else (no owner named) the schema's own or dbo's, as the server finds it: one of another schema
                // stopped the capture (no table), one not captured leaves the key out, logged
                DBObjectId refTable = referencedTable(context, table.length > 1 ? table[table.length - 2] : null, table[table.length - 1]);
                if (refTable == null) {
                    java.util.logging.Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle") //$NON-NLS-1$
                            .log(java.util.logging.Level.WARNING, "Capture.CONSTRAINTSKIPPED", constraint.getName()); //$NON-NLS-1$
                    continue;
                }
                constraint.setReftableId(refTable);
            } else {
                constraint.setConstraintType("CHECK"); //$NON-NLS-1$
                // the condition alone, as the generator writes it in CHECK (...): the catalog's text is the whole
                // "[CONSTRAINT c] CHECK (...)", written CHECK (CHECK (...)), which the target refuses
                constraint.setConstraintText(definition.replaceFirst("(?is)^.*?\\bCHECK\\s*(?=\\()", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            constraint = (MdConstraint) context.store(getStorer(), "MD_CONSTRAINTS", constraint.getName(), constraint); //$NON-NLS-1$
            int order = 1;
            for (String name : columns) {
                order = detail(context, constraint, tableId, name, "N", order); //$NON-NLS-1$
            }
            for (String name : referenced) {
                order = detail(context, constraint, constraint.getReftableId(), name, "Y", order); //$NON-NLS-1$
            }
        }
    }

    /** The captured table of that name, of the owner named, else of the context's schema or dbo; null where none is. */
    private DBObjectId referencedTable(CaptureContext context, String owner, String name) throws PersistenceException {
        for (String schema : owner != null ? new String[] { owner } : new String[] { null, "dbo" }) { //$NON-NLS-1$
            DBObjectId schemaId = schema == null ? id(context, "SCHEMAID") //$NON-NLS-1$
                    : getStorer().getPersistenceUtility().getIdForSchema(id(context, "CATALOGID"), schema); //$NON-NLS-1$
            DBObjectId table = schemaId == null ? null : getStorer().getPersistenceUtility().getIdForTable(schemaId, name);
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    private int detail(CaptureContext context, MdConstraint constraint, DBObjectId tableId, String column, String refFlag, int order)
            throws PersistenceException {
        MdConstraintDetail detail = new MdConstraintDetail(constraint.getKey(), order);
        detail.setColumnId(getStorer().getPersistenceUtility().getIdForColumn(tableId, column));
        detail.setRefFlag(refFlag);
        context.store(getStorer(), "MD_CONSTRAINT_DETAILS", constraint.getName(), detail); //$NON-NLS-1$
        return order + 1;
    }

    /** The rows of the query, its ${...} taken from the context and its parameters bound in order. */
    protected List<Object[]> rows(String sql, CaptureContext context, Object... params) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        try (PreparedStatement ps = m_sourceConnection.prepareStatement(context.applyToSQLString(sql))) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                m_labels.clear();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    m_labels.add(md.getColumnLabel(i).toLowerCase());
                }
                while (rs.next() && !context.shouldCancel()) {
                    Object[] row = new Object[md.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The value as the query's only parameter where the query has one. */
    private static Object[] params(String sql, Object value) {
        return sql.indexOf('?') >= 0 ? new Object[] { value } : new Object[0];
    }

    /** The text of an object kept in pieces: the given column of the rows of the query on its id, joined. */
    private String text(String sql, CaptureContext context, Object id, int column) throws SQLException {
        StringBuilder text = new StringBuilder();
        for (Object[] row : rows(sql, context, id)) {
            text.append(str(row[column]));
        }
        return text.toString();
    }

    private static boolean chosen(MigrationObjectFilter filter, String name) {
        return filter == null || filter.getFilterType() != MigrationObjectFilter.FILTERTYPE_NAMELIST
                || Arrays.asList(filter.getObjectNames()).contains(name);
    }

    private static List<String> names(String list) {
        List<String> names = new ArrayList<String>();
        for (String name : list.split(",")) { //$NON-NLS-1$
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    private static DBObjectId id(CaptureContext context, String name) {
        return (DBObjectId) context.getContextVariable(name);
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString(); //$NON-NLS-1$
    }

    private static Integer num(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }
}
