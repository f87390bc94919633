/*
 * Shows one sequence's attributes as a two-column name/value table. On the first refresh the
 * viewer creates a SequenceTableModel and attaches it to the table; later refreshes re-run the
 * same model. The model picks a grid or classic query from the connection type and substitutes the
 * owner and name into it. It copies the first result row's columns into a list, and each value
 * becomes a table row next to its localized label. getViewMetaData builds the same model directly
 * from a connection, schema and object name.
 */
package oracle.dbtools.raptor.timesten.editors;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.utils.DBObject;

public class SequenceMetaDataViewer extends TTTableViewer {
  private static final Logger _logger =
    Logger.getLogger(SequenceMetaDataViewer.class.getPackage().getName());
  /**
   * Kept across refreshes so the table keeps one model instance and only its data is reloaded.
   */
  private SequenceTableModel _model;

  protected final String GetPurposeTxt() {
    return "sequence details";
  }

  /**
   * The first call builds the model and sets it on _table; later calls reload the existing model
   * from the current _dbObject. fireTableDataChanged then makes the table redraw either way.
   */
  protected void createTableModel() throws Exception {
    if (_model == null) {
      _model = new SequenceTableModel(_dbObject);
      _table.setModel(_model);
    } else {
      _model.init(_dbObject);
    }
    _model.fireTableDataChanged();
  }

  /**
   * Builds a model without a viewer; if the query fails, the SQLException is logged and rethrown
   * to the caller.
   */
  public static SequenceTableModel getViewMetaData(final Connection cc, final String schema,
                                                   final String viewName) throws Exception {
    return new SequenceTableModel(cc, schema, viewName);
  }

  /** The table model methods. */
  public static class SequenceTableModel extends AbstractTableModel {
    /**
     * The :OBJECT_NAME and :OBJECT_OWNER markers are replaced as plain text in setupGridObjects,
     * and decode maps a 0x00 flag to 'N' and any other value to 'Y'.
     */
    private final String CLASSIC_DBSQL =
      "select rtrim(owner) owner , " +
      "rtrim(name) name, " +
      "minval , " +
      "maxval , " +
      "increment , " +
      "decode(cycle, 0x00, 'N', 'Y') cycle_flag, " +
      "cachesize , " +
      "lastnumber , " +
      "decode(isreplicated, 0x00, 'N', 'Y') replicated_flag " +
      "from sys.sequences where name = ':OBJECT_NAME' " +
      "and  owner = ':OBJECT_OWNER'";
    /**
     * Same select list as the classic query plus batchsize; the column order must match
     * GRID_COLUMNS_NAMES index for index, because getValueAt pairs columnNames[row] with
     * values.get(row).
     */
    private final String GRID_DBSQL =
      "select rtrim(owner) owner, " +
      "rtrim(name) name , " +
      "minval , " +
      "maxval , " +
      "increment , " +
      "decode(cycle, 0x00, 'N', 'Y') cycle_flag, " +
      "cachesize , " +
      "lastnumber , " +
      "decode(isreplicated, 0x00, 'N', 'Y') replicated_flag, " +
      "batchsize " +
      "from sys.sequences where name = ':OBJECT_NAME' " +
      "and  owner = ':OBJECT_OWNER'";
    /**
     * Headers of the two displayed columns: label and value.
     */
    private String[] MAIN_COLUMN_NAMES =
    {
      Messages.getString("TimesTen.common.name"), Messages.getString("TimesTen.common.value")
    };

    /**
     * Holds the first result row's values in select-list order; it stays empty when no sequence
     * matches, which gives zero table rows.
     */
    private List<Object> values = new ArrayList<Object>(32);

    /**
     * Nine labels, one per column of CLASSIC_DBSQL in the same order.
     */
    private String[] CLASSIC_COLUMNS_NAMES =
    {
      Messages.getString("TimesTen.common.owner"), Messages.getString("TimesTen.common.name"),
      Messages.getString("TimesTen.sequence.minValue"),
      Messages.getString("TimesTen.sequence.maxValue"),
      Messages.getString("TimesTen.sequence.incrementBy"),
      Messages.getString("TimesTen.sequence.cycleFlag"),
      Messages.getString("TimesTen.sequence.cacheSize"),
      Messages.getString("TimesTen.sequence.lastNumber"),
      Messages.getString("TimesTen.sequence.decode")
    };

    private String[] GRID_COLUMNS_NAMES =
    {
      Messages.getString("TimesTen.common.owner"), Messages.getString("TimesTen.common.name"),
      Messages.getString("TimesTen.sequence.minValue"),
      Messages.getString("TimesTen.sequence.maxValue"),
      Messages.getString("TimesTen.sequence.incrementBy"),
      Messages.getString("TimesTen.sequence.cycleFlag"),
      Messages.getString("TimesTen.sequence.cacheSize"),
      Messages.getString("TimesTen.sequence.lastNumber"),
      Messages.getString("TimesTen.sequence.decode"),
      Messages.getString("TimesTen.sequence.batchValue")
    };
    /**
     * Both are set by setupGridObjects on every init, so they follow the connection of the most
     * recent load.
     */
    private String queryToRun;
    private String[] columnNames;

    /**
     * Any SQLException from the initial load is logged and rethrown, so no half-built model is
     * returned.
     */
    private SequenceTableModel(DBObject dbObject) throws Exception {
      super();
      try {
        init(dbObject);
      } catch (SQLException e) {
        _logger.log(Level.SEVERE, "Cannot process view information " + e.toString());
        throw e;
      }
    }

    private SequenceTableModel(final Connection cc, final String schema, final String objectName) throws Exception {
      super();
      try {
        init(cc, schema, objectName);
      } catch (SQLException e) {
        _logger.log(Level.SEVERE, "Cannot process view information " + e.toString());
        throw e;
      }
    }

    /**
     * Doubling quotes keeps a name inside its literal; for example, the name O'X becomes 'O''X' in
     * the query.
     */
    private void setupGridObjects(final Connection cc, final String schema, final String objectName) {
      if (TimesTenPlugInDatabaseImpl.isGridDatabase(cc)) {
        columnNames = GRID_COLUMNS_NAMES;
        queryToRun = GRID_DBSQL;
      } else {
        columnNames = CLASSIC_COLUMNS_NAMES;
        queryToRun = CLASSIC_DBSQL;
      }
      // names go inside quoted literals, so embedded quotes are doubled
      queryToRun =
          queryToRun.replace(":OBJECT_NAME", objectName.replace("'", "''")).replace(":OBJECT_OWNER",
                                                                            schema.replace("'", "''"));
    }

    private void init(final Connection cc, final String schema, 
                      final String objectName) throws SQLException {

      Statement stmt = null;
      ResultSet rs = null;
      // Must run before the query, since it sets both queryToRun and the columnNames length that
      // the fetch loop uses.
      setupGridObjects(cc, schema, objectName);
      try {
        stmt = cc.createStatement();
        rs = stmt.executeQuery(queryToRun);
        rs.getMetaData();

        // Cleared so a reload replaces the previous values instead of appending to them.
        values.clear();
        // Only the first row is read; the loop runs columnNames.length times, which equals the
        // select-list length (9 classic, 10 grid).
        if (rs.next()) {
          for (int i = 1; i <= columnNames.length; i++) {
            Object ob = rs.getObject(i);
            values.add(ob);
          }
        }
      } catch (SQLException e) {
        _logger.log(Level.SEVERE, "Cannot process index information " + e.toString());
        throw e;
      } finally {
        // The statement is closed even on failure, and an error while closing is swallowed.
        try {
          if (stmt != null) {
            stmt.close();
          }
        } catch (SQLException e) {

        }
      }
    }

    /**
     * Takes the schema, object name and connection from the DBObject and delegates to the
     * connection-based init.
     */
    private void init(DBObject dbObject) throws SQLException {
      final String schemaName = dbObject.getSchemaName();
      final String viewName = dbObject.getObjectName();
      final Connection cc = dbObject.getConnection();
      init(cc, schemaName, viewName);
    }

    public final int getColumnCount() {
      return MAIN_COLUMN_NAMES.length;
    }

    /**
     * One row per fetched value; for example, a matched sequence on a grid database gives 10 rows.
     */
    public final int getRowCount() {
      if (values != null && !values.isEmpty()) {
        return values.size();
      }
      return 0;
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public Object getValueAt(int row, int column) {
      // Column 0 returns the label and column 1 the value for that row; any other column yields
      // null.
      switch (column) {
      case 0:
        return columnNames[row];
      case 1:
        return values.get(row);
      }
      return null;
    }

    public final String getColumnName(int column) {
      return MAIN_COLUMN_NAMES[column];
    }
  }
}
