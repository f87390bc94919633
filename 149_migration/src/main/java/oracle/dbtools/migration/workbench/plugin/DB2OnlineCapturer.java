/*
 * Captures a DB2 source one object type per call: a single dummy catalog named DB2, the schemas,
 * the tables of the context's SCHEMA and the columns of its TABLE. Those context variables, plus
 * CONNECTIONID and TABLEID, must be set before the type that reads them is requested, since a
 * missing SCHEMA or TABLE makes toString throw. Every row is stored through the context, and an
 * SQLException is rethrown as a CaptureException.
 */
package oracle.dbtools.migration.workbench.plugin;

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
 * Reads a DB2 database's catalog views (SYSCAT.SCHEMATA, SYSCAT.TABLES, SYSCAT.COLUMNS): its
 * schemas, other than the system's, into one dummy catalog, their tables and the tables' columns.
 */
public class DB2OnlineCapturer extends AbstractOnlineCapturer {
  /**
   * System schemas (the SYS prefix, NULLID and SQLJ) are left out, and trailing blanks are trimmed
   * from schema and table names.
   */
  private static final String SCHEMAS = "SELECT RTRIM(SCHEMANAME) FROM SYSCAT.SCHEMATA WHERE SCHEMANAME NOT LIKE 'SYS%' AND SCHEMANAME NOT IN ('NULLID', 'SQLJ') ORDER BY 1"; //$NON-NLS-1$
  private static final String TABLES = "SELECT RTRIM(TABNAME) FROM SYSCAT.TABLES WHERE TABSCHEMA = ? AND TYPE = 'T' ORDER BY 1"; //$NON-NLS-1$
  private static final String COLUMNS = "SELECT COLNAME, TYPENAME, LENGTH, SCALE, NULLS, DEFAULT FROM SYSCAT.COLUMNS WHERE TABSCHEMA = ? AND TABNAME = ? ORDER BY COLNO"; //$NON-NLS-1$

  public DB2OnlineCapturer(MigrationStorer storer, Connection conn) {
    super(storer, conn);
  }

  public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
    try {
      // An object type that matches none of these branches is ignored without error.
      if ("MD_CATALOGS".equals(objectType)) { //$NON-NLS-1$
        MdCatalog catalog = new MdCatalog((DBObjectId) context.getContextVariable("CONNECTIONID")); //$NON-NLS-1$
        catalog.setDummyFlag("Y"); //$NON-NLS-1$
        catalog.setCatalogName("DB2"); //$NON-NLS-1$
        context.store(getStorer(), "MD_CATALOGS", "DB2", catalog); //$NON-NLS-1$ //$NON-NLS-2$
      } else if ("MD_SCHEMAS".equals(objectType)) { //$NON-NLS-1$
        QueryCapture.doSchemaCapture(SCHEMAS, m_sourceConnection, getStorer(), context);
      } else if ("MD_TABLES".equals(objectType)) { //$NON-NLS-1$
        try (PreparedStatement ps = m_sourceConnection.prepareStatement(TABLES)) {
          ps.setString(1, context.getContextVariable("SCHEMA").toString()); //$NON-NLS-1$
          ResultSet rs = ps.executeQuery();
          // Cancellation is checked before each row; rows stored before it stay stored.
          while (rs.next() && !context.shouldCancel()) {
            QueryCapture.processTableRow(rs, getStorer(), context);
          }
        }
      } else if ("MD_COLUMNS".equals(objectType)) { //$NON-NLS-1$
        captureColumns(context);
      }
    } catch (SQLException e) {
      throw new CaptureException(e);
    }
  }

  /** The context's table's columns: name, type, length, scale, nullable (Y/N), default. */
  private void captureColumns(CaptureContext context) throws SQLException, PersistenceException {
    try (PreparedStatement ps = m_sourceConnection.prepareStatement(COLUMNS)) {
      ps.setString(1, context.getContextVariable("SCHEMA").toString()); //$NON-NLS-1$
      ps.setString(2, context.getContextVariable("TABLE").toString()); //$NON-NLS-1$
      ResultSet rs = ps.executeQuery();
      // Positions count the rows from 1 in COLNO order, so they are contiguous whatever values
      // COLNO holds.
      int position = 1;
      while (rs.next() && !context.shouldCancel()) {
        // TABLEID ties each column to the table being captured, and the column name is the key it
        // is stored under.
        MdColumn column = new MdColumn((DBObjectId) context.getContextVariable("TABLEID"), rs.getString(1), position++); //$NON-NLS-1$
        column.setColumnType(rs.getString(2).trim());
        // LENGTH goes into precision and SCALE into scale, and getInt turns an SQL null into 0.
        column.setPrecision(rs.getInt(3));
        column.setScale(rs.getInt(4));
        // Only NULLS = 'Y' is nullable; 'N', any other value or a null maps to N.
        column.setNullable("Y".equals(rs.getString(5)) ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        column.setDefaultValue(rs.getString(6));
        context.store(getStorer(), "MD_COLUMNS", column.getColumnName(), column); //$NON-NLS-1$
      }
    }
  }
}
