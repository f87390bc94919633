/*
 * Drives a dialog that builds a CREATE TABLE statement for a NoSQL store. It opens a store
 * connection by name, picks an unused TABLE_n name from the store's tables, and lays out name,
 * comment and column-grid controls, with a combo editor for the data type cells. The control names
 * NAME, COMMENT and COLUMNS are the keys getScript later reads, and the grid values are fetched by
 * their header labels, so the two must stay in step.
 */
package oracle.dbtools.raptor.onsd.actions;

import java.awt.Component;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnection;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.jdbc.NoSQLConnection;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.SQLScriptProcessor;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.javatools.db.DBException;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;

public class OnsdNewTable extends ActionDialog
{
  /**
   * One editor instance is shared by the data type column and reused for every edit.
   */
  private DataTypeCellEditor dataTypeCellEditor = new DataTypeCellEditor();
  
  /**
   * Combo-box cell editor offering the DATATYPE values while still letting free text be typed.
   */
  private class DataTypeCellEditor extends DefaultCellEditor
  {
    private JComboBox comboBox;
    
    public DataTypeCellEditor()
    {
      super(new JComboBox());
      comboBox = (JComboBox)getComponent();
    }
    
    public Component getTableCellEditorComponent (JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  int row,
                                                  int column)
    {
      // Update the combo with values
      OnsdColumnTable.DATATYPE[] types = OnsdColumnTable.DATATYPE.values();
      // A fresh model is built on each edit, so the list always shows every DATATYPE constant.
      comboBox.setModel(new DefaultComboBoxModel(types));
      // Editable so a type not in the enum can be typed; such a value comes back as text, not an
      // enum constant.
      comboBox.setEditable(true);
      comboBox.setSelectedItem(value);

      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

  }

  /**
   * Any failure from lookup or wrapping is rethrown as a DBException carrying the cause.
   */
  protected Connection getConnection(String connectionName) throws DBException {
    try {
      NSConnection connection =
        NSConnections.getInstance().getConnection(connectionName, true);
      return new NoSQLConnection(connection);
    } catch (Exception ex) {
      throw new DBException(ex);
    }
  }

  protected String getEditPaneTitle()
  {
    return OnsdBrowserResources.getString("TABLE_TITLE");
  }

  protected List<ActionControl> createControls(Connection connection)
  {
    // The connection must be the NoSQLConnection made by getConnection, or this cast fails.
    NoSQLConnection noSQLConnection = (NoSQLConnection)connection;
    TableAPI api = noSQLConnection.getDelegate().getStore().getTableAPI();
    Map<String,Table> tables = api.getTables();
    // Get a name for a new table
    int index = 1;
    // Probes TABLE_1, TABLE_2 and so on by exact key lookup; e.g. if TABLE_1 and TABLE_2 exist,
    // TABLE_3 is offered.
    String tableName = "TABLE_" + index;
    while(tables.get(tableName) != null) {
      index++;
      tableName = "TABLE_" + index;
    }
    
    // The table contents
    OnsdColumnTable.ColumnRowFactory rowFactory = OnsdColumnTable.createRowFactory();
    List rows = new ArrayList();
    // Passing -1 and no model gives the default first row: a key column COLUMN_1 of type STRING,
    // not nullable.
    rows.add(rowFactory.createRow(-1, null));
    
    // Create controls
    ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
    // The NAME and COMMENT control names are the keys getScript passes to values.get.
    TextBoxActionControl tableName_ = new TextBoxActionControl("NAME",
                                                              OnsdBrowserResources.getString("NAME_LABEL") +":",
                                                              tableName);
    TextBoxActionControl tableComment = new TextBoxActionControl("COMMENT",
                                                              OnsdBrowserResources.getString("COMMENT_LABEL") +":",
                                                              "");
    OnsdColumnTable columnData = new OnsdColumnTable("COLUMNS",
                                                     OnsdBrowserResources.getString("COLUMNS_LABEL") +":",
                                                     rowFactory,
                                                     rows,
                                                     5);
    // Use a combo for datatype
    columnData.getUI().getTable().getColumnModel().getColumn(OnsdColumnTable.INDEX_COLUMN_DATATYPE).
      setCellEditor(dataTypeCellEditor);
    controls.add(tableName_);
    controls.add(tableComment);
    controls.add(columnData);
    
    // Ensure that the DDL tab is up in front
    SQLScriptProcessor scriptProcessor = (SQLScriptProcessor) getScriptProcessor();
    // Puts the DDL tab in front in the script editor.
    scriptProcessor.setScriptEditorTabName("DDL_TAB");
    return controls;
  }

  protected String getTitle()
  {
    return "New Table";
  }

  /**
   * Builds the DDL from the dialog values; e.g. the default row under TABLE_1 gives CREATE TABLE
   * TABLE_1 ( then COLUMN_1 STRING NOT NULL, PRIMARY KEY (COLUMN_1), and a closing parenthesis,
   * each part on its own line.
   */
  protected String getScript(Values values)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE ");
    sb.append(values.get("NAME"));
    sb.append(" (");
    // Each list holds one column of the grid, fetched by the same header label OnsdColumnTable
    // uses.
    List<String> pkColumns = values.getList("COLUMNS", OnsdBrowserResources.getString("PK_LABEL"));
    List<String> names = values.getList("COLUMNS", OnsdBrowserResources.getString("NAME_LABEL"));
    List<String> datatypes = values.getList("COLUMNS", OnsdBrowserResources.getString("DATA_TYPE_LABEL"));
    List<String> lengths = values.getList("COLUMNS", OnsdBrowserResources.getString("LENGTH_LABEL"));
    List<String> nullable = values.getList("COLUMNS", OnsdBrowserResources.getString("NULLABLE_LABEL"));
    List<String> defaults = values.getList("COLUMNS", OnsdBrowserResources.getString("DEFAULT_LABEL"));
    List<String> comments = values.getList("COLUMNS", OnsdBrowserResources.getString("COMMENT_LABEL"));
    
    // With no column list, only the table name and empty parentheses are written and the table
    // comment is not read.
    if (names != null) {
      Iterator<String> pkIterator = pkColumns.iterator();
      Iterator<String> nameIterator = names.iterator();
      Iterator<String> datatypeIterator = datatypes.iterator();
      Iterator<String> lengthIterator = lengths.iterator();
      Iterator<String> nullableIterator = nullable.iterator();
      Iterator<String> defaultsIterator = defaults.iterator();
      Iterator<String> commentsIterator = comments.iterator();
      
      StringBuilder pkBuilder = new StringBuilder();
      int pkCount = 0;
      int count = 0;
      // The name list drives the loop; the other iterators advance in step, so all seven lists
      // must be the same length.
      while (nameIterator.hasNext()) {
        String pk = pkIterator.next();
        String name = nameIterator.next();
        String datatype = datatypeIterator.next();
        String length = lengthIterator.next();
        String nullable_ = nullableIterator.next();
        String default_ = defaultsIterator.next();
        String comment = commentsIterator.next();

        if (count != 0) {
          sb.append(",");
        }
        sb.append("\n    ");
        sb.append(name);

        sb.append(" ");
        sb.append(datatype);
        // An empty length adds no size suffix; e.g. STRING with length 10 gives STRING(10).
        if (length.length() > 0) {
          sb.append("(");
          sb.append(length);
          sb.append(")");
        }
        if (default_.length() > 0) {
          sb.append(" DEFAULT ");
          sb.append(default_);
        }
        // Any value other than true, in any case, counts as not nullable.
        if (!Boolean.parseBoolean(nullable_)) {
          sb.append(" NOT NULL");
        }
        if (comment.length() > 0) {
          sb.append(" COMMENT \"");
          sb.append(comment);
          sb.append("\"");
        }
        // Key columns are collected in row order and emitted after all columns as one PRIMARY KEY
        // clause.
        if (Boolean.parseBoolean(pk)) {
          if (pkCount != 0) {
            pkBuilder.append(",");
          }
          pkBuilder.append(name);
          pkCount++;
        }
        count++;
      }
      if (pkCount > 0) {
        sb.append(",");
        sb.append("\n    ");
        sb.append("PRIMARY KEY (");
        sb.append(pkBuilder.toString());
        sb.append(")");
      }
      String tableComment = values.get("COMMENT");
      if (tableComment.length() > 0) {
        // A comma is needed only if a column or key clause came before.
        if (count > 0) {
          sb.append(",");
        }
        sb.append("\n    ");
        sb.append("COMMENT \"");
        sb.append(tableComment);
        sb.append("\"");
      }
    }
    // The closing parenthesis goes on its own line.
    sb.append("\n)");
    return sb.toString();
  }
}
