/*
 * Turns each capture step, named by its object type, into stored metadata. The catalog step stores
 * one dummy catalog. The schema step runs a schema query. The table and column steps run prepared
 * queries bound to the context's SCHEMA and TABLE variables, so earlier steps must have put those
 * into the context. Each row reaches the storer through the context, and driver errors come back
 * out as CaptureException.
 */
package oracle.dbtools.migration.workbench.plugin.teradata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOnlineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.QueryCapture;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * The Teradata plug-in's online capture: over the source's connection, its databases (the schema
 * query of Teradata12CaptureQueries) become the schemas of one dummy catalog, as in the offline
 * capture, and the tables and columns of each the dictionary's (DBC.TABLES, DBC.COLUMNS; a
 * column's type as the dictionary's type code).
 */
public class Teradata12Capturer extends AbstractOnlineCapturer {
    /**
     * Only rows of kind 'T' are read, and TRIM drops the blanks around each name before it is
     * stored.
     */
    private static final String TABLES = "SELECT TRIM(TABLENAME) FROM DBC.TABLES WHERE DATABASENAME = ? AND TABLEKIND = 'T' ORDER BY 1"; //$NON-NLS-1$
    /**
     * Rows come back in COLUMNID order, which is the order the running position in captureColumns
     * follows.
     */
    private static final String COLUMNS = "SELECT TRIM(COLUMNNAME), TRIM(COLUMNTYPE), COLUMNLENGTH, DECIMALFRACTIONALDIGITS, NULLABLE, DEFAULTVALUE" //$NON-NLS-1$
            + " FROM DBC.COLUMNS WHERE DATABASENAME = ? AND TABLENAME = ? ORDER BY COLUMNID"; //$NON-NLS-1$

    public Teradata12Capturer(MigrationStorer storer, Connection sourceConnection) {
        super(storer, sourceConnection);
    }

    public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        try {
            if ("MD_CATALOGS".equals(objectType)) { //$NON-NLS-1$
                MdCatalog catalog = new MdCatalog((DBObjectId) context.getContextVariable("CONNECTIONID")); //$NON-NLS-1$
                catalog.setDummyFlag("Y"); //$NON-NLS-1$
                catalog.setCatalogName("Teradata"); //$NON-NLS-1$
                context.store(getStorer(), "MD_CATALOGS", "Teradata", catalog); //$NON-NLS-1$ //$NON-NLS-2$
            } else if ("MD_SCHEMAS".equals(objectType)) { //$NON-NLS-1$
                // With no filter, every database in DBC.DBASE becomes a schema; with a filter,
                // Teradata12CaptureQueries builds the query for it.
                String sql = filter != null ? new Teradata12CaptureQueries().getQueryForType(objectType, filter) : "SELECT DATABASENAMEI FROM DBC.DBASE"; //$NON-NLS-1$
                QueryCapture.doSchemaCapture(sql, m_sourceConnection, getStorer(), context);
            } else if ("MD_TABLES".equals(objectType)) { //$NON-NLS-1$
                try (PreparedStatement ps = m_sourceConnection.prepareStatement(TABLES)) {
                    ps.setString(1, context.getContextVariable("SCHEMA").toString()); //$NON-NLS-1$
                    ResultSet rs = ps.executeQuery();
                    // Cancellation is checked before each row, and rows already stored stay
                    // stored.
                    while (rs.next() && !context.shouldCancel()) {
                        QueryCapture.processTableRow(rs, getStorer(), context);
                    }
                }
            } else if ("MD_COLUMNS".equals(objectType)) { //$NON-NLS-1$
                captureColumns(context);
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped here; PersistenceException passes through as declared.
            throw new CaptureException(e);
        }
    }

    /** The context's table's columns: name, type code, length, fractional digits, nullable (Y/N), default. */
    private void captureColumns(CaptureContext context) throws SQLException, PersistenceException {
        try (PreparedStatement ps = m_sourceConnection.prepareStatement(COLUMNS)) {
            ps.setString(1, context.getContextVariable("SCHEMA").toString()); //$NON-NLS-1$
            ps.setString(2, context.getContextVariable("TABLE").toString()); //$NON-NLS-1$
            ResultSet rs = ps.executeQuery();
            // Position counts from 1 for each table, whatever the COLUMNID values are. For
            // example, COLUMNIDs 1025 and 1026 become positions 1 and 2.
            int position = 1;
            while (rs.next() && !context.shouldCancel()) {
                MdColumn column = new MdColumn((DBObjectId) context.getContextVariable("TABLEID"), rs.getString(1), position++); //$NON-NLS-1$
                column.setColumnType(rs.getString(2));
                column.setPrecision(rs.getInt(3));
                // Scale is set only for a non-null value, because getInt returns 0 for SQL NULL
                // and that would look like a real scale of 0.
                if (rs.getObject(4) != null) {
                    column.setScale(rs.getInt(4));
                }
                // Anything other than Y in either case, null included, is stored as N.
                column.setNullable("Y".equalsIgnoreCase(rs.getString(5)) ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                column.setDefaultValue(rs.getString(6));
                context.store(getStorer(), "MD_COLUMNS", column.getColumnName(), column); //$NON-NLS-1$
            }
        }
    }
}
