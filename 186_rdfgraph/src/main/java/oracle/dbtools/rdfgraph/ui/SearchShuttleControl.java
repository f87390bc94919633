/*
 * Builds a two-list shuttle picker: searching fills the left table with matching rows, and
 * double-clicking moves rows into an ordered selection shown on the right. A TableSearchRunnable
 * on a background thread fills the left table. Both tables share the same column ids. selectedRows
 * is the one list behind the right table, and each change rebuilds that table from it with
 * setRows. The constructor stores the connection, query source, column names and search column
 * before init runs, because init and later searches read them through the getters.
 */
package oracle.dbtools.rdfgraph.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.JPanelActionControl;
import oracle.dbtools.raptor.ui.controls.SideBySideActionControl;
import oracle.dbtools.raptor.ui.controls.TableActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.javatools.ui.search.SearchEvent;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.ui.search.SearchListener;

public class SearchShuttleControl extends ActionControl
    implements SearchListener {
  JPanel mPanel = new JPanel();           
  SearchField       txtSearch;            

  TableActionControl leftTable;
  JTable  jLeftTable;
  TableActionControl rightTable;
  JTable  jRightTable;
  SideBySideActionControl sideBySideControl;
  
  Connection      connection;
    

  TableSearchRunnable searchRunnable;
  String []       columnNames;
  String          searchCol;
  
  private List<ActionControl>      childControls;
  
  /**
   * Rows picked so far, in the order they were added; the right table is rebuilt from this list
   * after each double-click, and getSelectedRows hands out this same list object.
   */
  private List<SourceRow> selectedRows;
  
  public void setSearchCol(String searchCol) {
    this.searchCol = searchCol;
  }

  public String getSearchCol() {
    return searchCol;
  }

  public List<SourceRow> getSelectedRows() {
    return selectedRows;
  }

  public void setColumnNames(String [] columnNames) {
    this.columnNames = columnNames;
  }
  
  public String [] getColumnNames() {
    return columnNames;
  }
  
  String    querySource;
  public void setQuerySource(String querySource) {
    this.querySource = querySource;
  }
  
  public String getQuerySource() {
    return querySource;
  }
  public void setSearchRunnable(TableSearchRunnable searchRunnable) {
    this.searchRunnable = searchRunnable;
  }

  public TableSearchRunnable getSearchRunnable() {
    return searchRunnable;
  }
    
 public void setConnection(Connection connection) {
    this.connection = connection;
  }

  public Connection getConnection() {
    return connection;
  }
  
    
  public SearchShuttleControl(
      String name, 
      String title,
      Connection connection, 
      String querySource, 
      String [] columnNames,
      String searchCol) {
    super(name, title);
    setConnection(connection);
    setQuerySource(querySource);
    setColumnNames(columnNames);
    setSearchCol(searchCol);
    // init reads the column names, so the setters above must run first; a null columnNames array
    // would make Arrays.asList throw inside init.
    init();
  }
    
  private void init() {
    selectedRows     = new ArrayList<SourceRow>();
    childControls    = new ArrayList<ActionControl>();

    txtSearch       = new SearchField();
    txtSearch.setStyle(SearchField.Style.SEARCH);
    txtSearch.addSearchListener(this);
    
    ArrayList <String> columnIds = new ArrayList<String> (Arrays.asList(getColumnNames())); // we use the names as ids
    leftTable = new TableActionControl(
        "available_sources" ,
        columnIds, 
        new ArrayList<TableActionControl.Row>(),
        10);
    leftTable.setTitle(RdfgraphArb.getString("SearchShuttleControl.AVAILABLE_SOURCES_DC_TO_ADD_"));
    jLeftTable = leftTable.getUI().getTable();
    jLeftTable.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent mouseEvent) {
        final JTable table =(JTable) mouseEvent.getSource();
        final int rowIndex = table.rowAtPoint(mouseEvent.getPoint());
        // getClickCount() == 2 reacts only to the second press of a double-click, so a triple
        // click adds the row once. rowAtPoint gives -1 for a press below the last row, which the
        // check ignores. There is no duplicate check, so double-clicking the same left row on two
        // occasions adds two identical selected rows.
        if (mouseEvent.getClickCount() == 2 && rowIndex >= 0) {
          // Copies one cell per configured column; with two columns, a double-click on row 3
          // yields a two-element array read from model columns 0 and 1 of row 3.
          Object [] oRow = new Object [getColumnNames().length];
          for (int i=0; i<getColumnNames().length; i++) {
            // Every cell is cast to String, so a non-String value in the model would fail here.
            oRow[i] = (String)table.getModel().getValueAt(rowIndex, i);
          }
          selectedRows.add(new SourceRow(oRow));
          // rightTable is assigned only after this listener is registered, which works because the
          // handler cannot run until init has finished and a user clicks.
          rightTable.setRows(selectedRows);
        }
      }
    });

    rightTable = new TableActionControl(
        "selected_sources" ,
        columnIds, 
        new ArrayList<TableActionControl.Row>(),
        10);
    rightTable.setTitle(RdfgraphArb.getString("SearchShuttleControl.SELECTED_SOURCES_DC_TO_REMOVE_"));
    jRightTable = rightTable.getUI().getTable();
    jRightTable.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent mouseEvent) {
        final JTable table =(JTable) mouseEvent.getSource();
        final int rowIndex = table.rowAtPoint(mouseEvent.getPoint());
        if (mouseEvent.getClickCount() == 2 && rowIndex >= 0) {
          // The clicked row index is used directly as the position in selectedRows, relying on the
          // right table listing that list in the same order; removing shifts later rows up, e.g.
          // removing index 1 from [A, B, C] leaves [A, C].
          selectedRows.remove(rowIndex);
          rightTable.setRows(selectedRows);
        }
      }
    });
    
    // create the search panel
    JPanel searchPanel = new JPanel();
    searchPanel.setLayout(new BorderLayout());
    searchPanel.add(txtSearch, BorderLayout.CENTER);
    JPanelActionControl searchPanelControl = new JPanelActionControl("search_panel","",searchPanel);

    sideBySideControl = new SideBySideActionControl(null, null, leftTable, rightTable);
    
    // add the controls to the child controls
    childControls.add(searchPanelControl);
    childControls.add(sideBySideControl);
    mPanel.setLayout(new BorderLayout());
    mPanel.add(searchPanelControl.getUI(), BorderLayout.NORTH);
    mPanel.add(sideBySideControl.getUI(), BorderLayout.CENTER);
  }

  /**
   * Each search builds a fresh TableSearchRunnable from the current settings and runs it on its
   * own named thread, off the Swing event thread; results go only to the left table.
   */
  public void searchPerformed(SearchEvent searchEvent) {
    TableSearchRunnable tsr = new TableSearchRunnable(
        searchEvent.getSearchProgress(),searchEvent.getSearchCategory(),searchEvent.getSearchText());
    tsr.setColumnNames(getColumnNames());
    tsr.setQuerySource(getQuerySource());
    tsr.setSearchCol(getSearchCol());
    tsr.setResultTablecontrol(leftTable);
    tsr.setConnection(getConnection());
    new Thread(tsr, RdfgraphArb.getString("SEARCHING")).start();
  }

  public void searchCategoryChanged(SearchEvent searchEvent) {
  }

  /**
   * Returns a new Value on every call; the chosen rows are read through getSelectedRows.
   */
  @Override
  public Value getValue() {
    return new Value();
  }

  @Override
  public Component getUI() {
    return mPanel;
  }

  @Override
  public void setEditable(boolean editable) {
  }

  @Override
  public List<ActionControl> getChildControls() {
    return childControls;
  }
 
}
