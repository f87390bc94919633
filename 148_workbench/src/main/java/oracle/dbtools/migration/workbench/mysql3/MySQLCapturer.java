package oracle.dbtools.migration.workbench.mysql3;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOnlineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.QueryCapture;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * The MySQL plug-in's online capture: over the source's connection, its databases (SHOW
 * DATABASES, less the server's own) become the schemas of one dummy catalog, their base tables
 * (INFORMATION_SCHEMA.TABLES) and the tables' columns (SHOW COLUMNS: Field, Type, Null, Key, Default, Extra) the
 * model's tables and columns, as the offline capture reads them from its files.
 */
public class MySQLCapturer extends AbstractOnlineCapturer {
    private static final Set<String> SYSTEM_DATABASES = new HashSet<String>(Arrays.asList("information_schema", "mysql", //$NON-NLS-1$ //$NON-NLS-2$
            "performance_schema", "sys")); //$NON-NLS-1$ //$NON-NLS-2$

    protected int m_minorVersion;

    public MySQLCapturer(MigrationStorer storer, Connection sourceConn) {
        super(storer, sourceConn);
        try {
            m_minorVersion = sourceConn.getMetaData().getDatabaseMinorVersion();
        } catch (SQLException | UnsupportedOperationException e) {
            m_minorVersion = 0;
        }
    }

    public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        if (context.shouldCancel()) {
            context.getAudience().fireListeners(new CaptureEvent(-1, objectType, "")); //$NON-NLS-1$
            return;
        }
        try {
            if ("MD_CATALOGS".equals(objectType)) { //$NON-NLS-1$
                storeDefaultCatalog(context);
            } else if ("MD_SCHEMAS".equals(objectType)) { //$NON-NLS-1$
                captureNames("SHOW DATABASES", context, filter, true); //$NON-NLS-1$
            } else if ("MD_TABLES".equals(objectType)) { //$NON-NLS-1$
                // the base tables alone: SHOW TABLES lists the views too, which were captured (and made) as tables
                captureNames("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = 'BASE TABLE'", context, filter, false); //$NON-NLS-1$
            } else if ("MD_COLUMNS".equals(objectType)) { //$NON-NLS-1$
                captureColumns(context);
            } else if ("MD_CONSTRAINTS".equals(objectType)) { //$NON-NLS-1$
                captureKeys(context);
            }
        } catch (SQLException e) {
            throw new CaptureException(e);
        }
    }

    /** The names of the query's first column, as schemas or as tables of the context's schema. */
    private void captureNames(String sql, CaptureContext context, MigrationObjectFilter filter, boolean schemas) throws SQLException, PersistenceException {
        Set<String> chosen = new HashSet<String>();
        if (filter != null && filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_NAMELIST) {
            chosen.addAll(Arrays.asList(filter.getObjectNames()));
        } else if (schemas && filter != null && filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_ALL && filter.getSelectedDatabaseListString() != null) {
            for (String name : filter.getSelectedDatabaseListString().replaceAll("'+", "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                chosen.add(name.trim());
            }
        }
        CloseableResultSet crs;
        if (schemas) {
            crs = QueryCapture.issueSQL(sql, m_sourceConnection, context);
        } else {
            java.sql.PreparedStatement ps = m_sourceConnection.prepareStatement(sql);
            try {
                ps.setString(1, (String) context.getContextVariable("SCHEMA")); //$NON-NLS-1$
                crs = new CloseableResultSet(ps, ps.executeQuery());
            } catch (SQLException e) {
                ps.close();
                throw e;
            }
        }
        try {
            ResultSet rs = crs.getResultSet();
            while (rs.next() && !context.shouldCancel()) {
                String name = rs.getString(1);
                if ((!chosen.isEmpty() && !chosen.contains(name)) || (schemas && SYSTEM_DATABASES.contains(name.toLowerCase()))) {
                    continue;
                }
                if (schemas) {
                    QueryCapture.processSchemaRow(rs, getStorer(), context);
                } else {
                    QueryCapture.processTableRow(rs, getStorer(), context);
                }
            }
        } finally {
            crs.close();
        }
    }

    /** The context's table's columns: name, type with its precision and scale, nullable, default. */
    protected void captureColumns(CaptureContext context) throws SQLException, PersistenceException {
        DBObjectId tableId = (DBObjectId) context.getContextVariable("TABLEID"); //$NON-NLS-1$
        CloseableResultSet crs = QueryCapture.issueSQL("SHOW COLUMNS FROM `${schema}`.`${table}`", m_sourceConnection, context); //$NON-NLS-1$
        try {
            ResultSet rs = crs.getResultSet();
            int ordinal = 1;
            while (rs.next() && !context.shouldCancel()) {
                MdColumn column = new MdColumn(tableId, rs.getString(getColumnCaptureInfo("Field")), ordinal++); //$NON-NLS-1$
                MySQLColumnHelper type = new MySQLColumnHelper(rs.getString(getColumnCaptureInfo("Type"))); //$NON-NLS-1$
                column.setColumnType(type.getDataTypeName());
                column.setPrecision(type.getPrecision());
                if (type.hasPrecisionAndScale()) {
                    column.setScale(type.getScale());
                }
                column.setNullable("YES".equalsIgnoreCase(rs.getString(getColumnCaptureInfo("Null"))) ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                column.setDefaultValue(rs.getString(getColumnCaptureInfo("Default"))); //$NON-NLS-1$
                context.store(getStorer(), "MD_COLUMNS", column.getColumnName(), column); //$NON-NLS-1$
            }
        } finally {
            crs.close();
        }
    }

    /** The context's table's primary and unique keys, each a constraint with its columns in order (they were not captured). */
    protected void captureKeys(CaptureContext context) throws SQLException, PersistenceException {
        DBObjectId tableId = (DBObjectId) context.getContextVariable("TABLEID"); //$NON-NLS-1$
        try (java.sql.PreparedStatement ps = m_sourceConnection.prepareStatement("SELECT c.CONSTRAINT_NAME, c.CONSTRAINT_TYPE, k.COLUMN_NAME" //$NON-NLS-1$
                + " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k ON k.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA" //$NON-NLS-1$
                + " AND k.CONSTRAINT_NAME = c.CONSTRAINT_NAME AND k.TABLE_NAME = c.TABLE_NAME WHERE c.TABLE_SCHEMA = ? AND c.TABLE_NAME = ?" //$NON-NLS-1$
                + " AND c.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE') ORDER BY c.CONSTRAINT_NAME, k.ORDINAL_POSITION")) { //$NON-NLS-1$
            ps.setString(1, (String) context.getContextVariable("SCHEMA")); //$NON-NLS-1$
            ps.setString(2, context.applyToSQLString("${table}")); //$NON-NLS-1$
            try (ResultSet rs = ps.executeQuery()) {
                MdConstraint key = null;
                int ordinal = 1;
                while (rs.next() && !context.shouldCancel()) {
                    if (key == null || !key.getName().equals(rs.getString(1))) {
                        key = new MdConstraint(tableId, "MySQL"); //$NON-NLS-1$
                        key.setName(rs.getString(1));
                        key.setConstraintType("PRIMARY KEY".equals(rs.getString(2)) ? "PK" : "UNIQUE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        key = (MdConstraint) context.store(getStorer(), "MD_CONSTRAINTS", key.getName(), key); //$NON-NLS-1$
                        ordinal = 1;
                    }
                    MdConstraintDetail detail = new MdConstraintDetail(key.getKey(), ordinal++);
                    detail.setColumnId(getStorer().getPersistenceUtility().getIdForColumn(tableId, rs.getString(3)));
                    detail.setRefFlag("N"); //$NON-NLS-1$
                    context.store(getStorer(), "MD_CONSTRAINT_DETAILS", key.getName(), detail); //$NON-NLS-1$
                }
            }
        }
    }

    /** The 1-based column of SHOW COLUMNS that holds the field: Field, Type, Null, Key, Default, Extra. */
    protected int getColumnCaptureInfo(String columnName) {
        String[] columns = { "Field", "Type", "Null", "Key", "Default", "Extra" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(columnName)) {
                return i + 1;
            }
        }
        return 1;
    }

    /** MySQL has no catalogs: its databases are the schemas of one dummy catalog. */
    protected void storeDefaultCatalog(CaptureContext context) throws PersistenceException {
        MdCatalog catalog = new MdCatalog((DBObjectId) context.getContextVariable("CONNECTIONID")); //$NON-NLS-1$
        catalog.setDummyFlag("Y"); //$NON-NLS-1$
        catalog.setCatalogName("MySQL"); //$NON-NLS-1$
        context.store(getStorer(), "MD_CATALOGS", "MySQL", catalog); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
