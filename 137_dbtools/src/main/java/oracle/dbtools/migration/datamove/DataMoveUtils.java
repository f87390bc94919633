/*
 * Static helpers that read migration repository metadata through a PersistenceManager's prepared
 * statements and turn the rows into objects needed for moving data between a source and a derived
 * database. The repository readers wrap their JDBC result in a CloseableResultSet and close it in
 * a finally block, so cursors are released on every path. One method instead queries a live target
 * connection for column types. Errors either surface as PersistenceException or are logged with a
 * null result, depending on the method, so callers must handle both.
 */
package oracle.dbtools.migration.datamove;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

/**
 * Abstract and with a private constructor, so it is never instantiated and only its static methods
 * are used.
 */
public abstract class DataMoveUtils {
  /**
   * The first branch gives one row per column of the table bound to the first parameter that
   * appears as a derived object; the second gives the derivative row of the object bound to the
   * second parameter, the table itself. loadDescriptor binds the same table id to both, and UNION
   * drops duplicate rows.
   */
  private static final String QUERY_LOAD_DESCRIPTOR = "SELECT DERIVED_TYPE, DERIVED_ID, SRC_ID FROM MD_COLUMNS INNER JOIN MD_DERIVATIVES ON TABLE_ID_FK = ? AND MD_DERIVATIVES.DERIVED_ID= MD_COLUMNS.ID " //$NON-NLS-1$
      + " UNION " //$NON-NLS-1$
      + " SELECT DERIVED_TYPE, DERIVED_ID, SRC_ID FROM MD_DERIVATIVES WHERE DERIVED_ID=?"; //$NON-NLS-1$


  /**
   * Returns original and new identifiers of each column of the table (second parameter) that was
   * derived from another column under the derived connection (first parameter).
   */
  private static final String GET_DERIVED_NAMES_QUERY = "SELECT ORIGINAL_IDENTIFIER, NEW_IDENTIFIER FROM MD_DERIVATIVES WHERE DERIVED_TYPE = 'MD_COLUMNS' AND SRC_TYPE = 'MD_COLUMNS' AND DERIVED_CONNECTION_ID_FK = ? AND DERIVED_ID IN (SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK = ?)"; //$NON-NLS-1$

  /**
   * Walks from a derived connection back to its source connection in MD_DERIVATIVES and reads that
   * source connection's PLUGIN_ID; CONNECTION_ID_FK = REF_ID_FK keeps only properties attached to
   * the connection itself.
   */
  private static final String FIND_PLUGIN_QUERY = "SELECT VALUE FROM MD_ADDITIONAL_PROPERTIES WHERE PROP_KEY = 'PLUGIN_ID' AND CONNECTION_ID_FK = REF_ID_FK AND CONNECTION_ID_FK IN " //$NON-NLS-1$
      + " (SELECT SRC_ID FROM MD_DERIVATIVES WHERE DERIVED_ID = ? " //$NON-NLS-1$
      + "  AND SRC_TYPE = 'MD_CONNECTIONS' AND DERIVED_TYPE = 'MD_CONNECTIONS')"; //$NON-NLS-1$

  private DataMoveUtils() {
  }

  /**
   * Gets the mapped names. For a normal case the SRC_TYPE and DERIVED_TYPE
   * should be MD_COLUMNS.
   * 
   * @param manager
   * @param destinationConnectionId
   * @param destinationTable
   * @return
   * @throws PersistenceException
   */
  public static LinkedHashMap<String, String> getMappedColumnNames(
      PersistenceManager manager, DBObjectId destinationConnectionId,
      DBObjectId destinationTable) throws PersistenceException {
    CloseableResultSet rs = null;
    try {
      PreparedStatement getDerivedNamesStatement = manager
          .getPreparedStatement(GET_DERIVED_NAMES_QUERY);
      getDerivedNamesStatement.setLong(1, destinationConnectionId.getId());
      getDerivedNamesStatement.setLong(2, destinationTable.getId());
      ResultSet rs1 = getDerivedNamesStatement.executeQuery();
      rs = new CloseableResultSet(null, rs1);
      LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
      while (rs1.next()) {
        String orig = rs1.getString(1);
        // Keyed by new identifier with the original as value, in query row order; a repeated new
        // identifier keeps the last original. Example: row (ORDER_DATE, ORDER_DATE_1) stores
        // ORDER_DATE_1 -> ORDER_DATE.
        map.put(rs1.getString(2), orig);
      }
      rs.close();
      return map;
    } catch (SQLException e) {
      // SQL failures reach the caller as PersistenceException carrying the original cause.
      throw new PersistenceException(e);
    } finally {
      // Runs on success and failure alike, so the cursor is released even when a row read throws.
      if (rs != null)
        rs.close();
    }

  }

  /**
   * Gets the column types for the table from a connection.
   * 
   * @param table
   * @param conn
   * @return
   * @throws SQLException
   */
  public static Hashtable<String, Integer> getColumnTypes(String table,
      Connection conn) throws SQLException {

    StringBuffer queryStr = new StringBuffer();

    queryStr.append("select * from "); //$NON-NLS-1$
    queryStr.append(table);
    // The predicate 1=0 returns no rows, so the query only produces metadata describing the
    // columns. The table name is appended as given, so it must already be in the form the target
    // database accepts.
    queryStr.append(" where 1=0"); //$NON-NLS-1$

    Statement stmt = conn.createStatement();
    ResultSet rs = null;
    Hashtable<String, Integer> ret = new Hashtable<String, Integer>();
    try {
      rs = stmt.executeQuery(queryStr.toString());
      ResultSetMetaData meta = rs.getMetaData();

      // JDBC column indexes start at 1 and run through getColumnCount inclusive.
      for (int columnIndex = 1; columnIndex <= meta.getColumnCount(); columnIndex++) {
        // Names are upper-cased so lookups ignore case; two columns differing only in case
        // collapse into one entry, the later one winning. Values are java.sql.Types codes.
        ret.put(meta.getColumnName(columnIndex).toUpperCase(),
            Integer.valueOf(meta.getColumnType(columnIndex)));
      }
    } finally {
      try {
        if (rs != null)
          rs.close();
      } catch (SQLException e) {
        // we really don't care about chatter from close, 
        //   especially since this only occurs immediate before we're
        //   trying to return a value that we don't care if we never return.
      }
      // Closed in its own try so a failure closing the result set still lets the statement close.
      try {
        stmt.close();
      } catch (SQLException e) {
        // ignore chatter from close as above
      }
    }

    return ret;
  }
  /**
   * Find the PLUGIN_ID for the derived connection
   * @param derivedId
   * @return
   */
  public static MigrationPlugin findPluginUsed (
	      DBObjectId derivedId, PersistenceManager manager) {
	String plugin_id;
	CloseableResultSet rs = null;
    try {
      PreparedStatement findPluginStatement = manager.getPreparedStatement(FIND_PLUGIN_QUERY);
      findPluginStatement.setLong(1, derivedId.getId());
      ResultSet rs1 = findPluginStatement.executeQuery();
      rs = new CloseableResultSet (null, rs1);
      // Only the first row is read; with no row, reading column 1 throws SQLException, which the
      // catch logs and turns into a null result.
      rs1.next ();
      plugin_id = rs1.getString (1);		
    } catch (SQLException sqlEx) {
  	  MigrationLogUtil.logThrowable (Messages.getString("DataMoveUtils.15"),
  			  Messages.getString("DataMoveUtils.16"), sqlEx); //$NON-NLS-1$ //$NON-NLS-2$
  	  // Failures are logged rather than thrown, so callers must check for a null plugin.
  	  return null;
    } finally {
  	  if (rs != null)
  		  rs.close();
    }
    // Covers a PLUGIN_ID row whose value is SQL NULL.
    if (plugin_id == null) {
  	  Logger log = Logger.getLogger ("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle"); //$NON-NLS-1$
  	  log.severe (Messages.getString("DataMoveUtils.17")); // $NON-NLS-1$
  	  return null;
    }
      
    // The stored id is resolved against the registered plugins; an id with no registered plugin is
    // logged and yields null.
    MigrationPlugin plugin = MigrationAddin.findPlugin(plugin_id);
    if (plugin == null) {
  	  Logger log = Logger.getLogger ("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle"); //$NON-NLS-1$
  	  log.severe (Messages.getString("DataMoveUtils.18")); // $NON-NLS-1$
  	  return null;
    }
    else return plugin;
  }
  /**
   * Loads the descriptor from the repository
   * @param aManager
   * @param derivedId  - the id of the derived table
   * @param sourceId  - the id of the source object
   * @return
   * @throws PersistenceException 
   */
  public static DataMoveDescriptor loadDescriptor(PersistenceManager aManager,
      DBObjectId derivedId, DBObjectId sourceId) throws PersistenceException {
    // first let's detect the descriptor from the id using the repository
    CloseableResultSet rs = null;
    MdTable newTable = null;
    MdTable oldTable = null;
    MdSchema newSchema = null;
    MdSchema oldSchema = null;
    // Stays null unless the table, schema and column lookups below all succeed.
    DataMoveDescriptor dataDescriptor = null;
    try {

      PreparedStatement loadDescriptorStatement = aManager
          .getPreparedStatement(QUERY_LOAD_DESCRIPTOR);

      loadDescriptorStatement.setLong(1, derivedId.getId());
      loadDescriptorStatement.setLong(2, derivedId.getId());
      ResultSet rs1 = loadDescriptorStatement.executeQuery();
      LinkedHashMap<MdColumn, MdColumn> columnDescMap = new LinkedHashMap<MdColumn, MdColumn>();

      rs = new CloseableResultSet(null, rs1);
      while (rs1.next()) {
        String derivedType = rs1.getString(1);
        // getLong returns 0 for SQL NULL, so a missing id becomes object id 0.
        Long derivedDescriptorId = rs1.getLong(2);
        Long srcDescriptorId = rs1.getLong(3);

        // The table's own row carries MD_TABLES and sets both tables and schemas; column rows
        // carry MD_COLUMNS; rows of any other type are ignored.
        if (derivedType.equals("MD_TABLES")) { //$NON-NLS-1$
          // case of table
          try {
            // The source table comes from SRC_ID and the derived table from DERIVED_ID, each
            // schema through its table's schema id.
            oldTable = MdTable.retrieveExistingInstance(aManager,
                new DBObjectId(srcDescriptorId));
            oldSchema = MdSchema.retrieveExistingInstance(aManager,
                oldTable.getSchemaId());

            newTable = MdTable.retrieveExistingInstance(aManager,
                new DBObjectId(derivedDescriptorId));
            newSchema = MdSchema.retrieveExistingInstance(aManager,
                newTable.getSchemaId());
            
          } catch (NoSuchObjectException e) {
            // A missing object is logged and the loop goes on, leaving a table or schema null so
            // no descriptor is built.
            MigrationLogUtil
                .logThrowable(
                    e.getLocalizedMessage(),
                        Messages.getString("DataMoveUtils.19"), e); //$NON-NLS-1$
          }
        } else if (derivedType.equals("MD_COLUMNS")) { //$NON-NLS-1$
          // case of column
          try {
            // The map key is the column with the derived id and the value the column with the
            // source id; e.g. a row with DERIVED_ID 42 and SRC_ID 7 stores column 42 -> column 7.
            MdColumn srcColumn = MdColumn.retrieveExistingInstance(
                aManager, new DBObjectId(derivedDescriptorId));
            MdColumn destColumn = MdColumn.retrieveExistingInstance(
                aManager, new DBObjectId(srcDescriptorId));

            columnDescMap.put(srcColumn, destColumn);

          } catch (NoSuchObjectException e) {
            MigrationLogUtil
                .logThrowable(
                    e.getLocalizedMessage(),
                        Messages.getString("DataMoveUtils.20"), e); //$NON-NLS-1$
          }
        }
      }
      // A descriptor needs both tables, both schemas and at least one column pair; otherwise the
      // problem is logged and null is returned.
      if ((oldTable != null) && (oldSchema != null) && (newTable != null)
          && (newSchema != null) && (columnDescMap != null) && (columnDescMap.size() != 0)) {
        dataDescriptor = new DataMoveDescriptor(oldSchema, oldTable,
            newSchema, newTable);
        dataDescriptor.setColumnMap(columnDescMap);       
        dataDescriptor.setSourceCatalog(aManager);

      } else {
        MigrationLogUtil
            .logThrowable(
                Messages.getString("DataMoveUtils.21"), Messages.getString("DataMoveUtils.21"), null); //$NON-NLS-1$ //$NON-NLS-2$
      }
    } catch (SQLException e) {
      // SQL errors are logged, not thrown, so the caller sees null instead of an exception.
      MigrationLogUtil
          .logThrowable(e.getLocalizedMessage(), Messages.getString("DataMoveUtils.22"), e); //$NON-NLS-1$
    } finally {
      if (rs != null)
        rs.close();
    }
    return dataDescriptor;
  }
}
