/*
 * Provides a search field over a single result table from which one row can be picked. Each search
 * starts a TableSearchRunnable on its own thread, using the stored connection, query source,
 * column names and search column, and that runnable fills resultTable. getSelectedRow then turns
 * the highlighted row into a SourceRow. The constructor stores its arguments before calling init,
 * since init and searches read them through the getters.
 */
package oracle.dbtools.rdfgraph.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.JPanelActionControl;
import oracle.dbtools.raptor.ui.controls.TableActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.javatools.ui.search.SearchEvent;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.ui.search.SearchListener;

public class SingleSearchAndSelectActionControl extends ActionControl
    implements SearchListener {
  JPanel mPanel = new JPanel();           
  SearchField       txtSearch;            

  TableActionControl resultTable;
  JTable  jResultTable;
  Connection      connection;
    
  TableSearchRunnable searchRunnable;
  String []       columnNames;
  String          searchCol;
  
  private List<ActionControl>      childControls;
  
  private List<SourceRow> selectedRows;
  
  public void setSearchCol(String searchCol) {
    this.searchCol = searchCol;
  }

  public String getSearchCol() {
    return searchCol;
  }
  
  /**
   * Returns null when no row is selected (JTable reports -1). Otherwise it copies the first
   * columnNames.length cells of that row, each cast to String, into a new array wrapped in a
   * SourceRow. Later table changes therefore do not alter the returned row.
   */
  public SourceRow getSelectedRow() {
    int line = jResultTable.getSelectedRow();
    if (line == -1) {
      return null;
    }
    
    Object [] oRow = new Object [getColumnNames().length];
    for (int i=0; i<getColumnNames().length; i++) {
      oRow[i] = (String)jResultTable.getModel().getValueAt(line, i);
    }
    SourceRow toReturn = new SourceRow(oRow);
    return toReturn;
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
  
    
  public SingleSearchAndSelectActionControl(
      String name, 
      Connection connection, 
      String querySource, 
      String [] columnNames,
      String searchCol) {
    // The name doubles as the control's title.
    super(name, name);
    setConnection(connection);
    setQuerySource(querySource);
    setColumnNames(columnNames);
    setSearchCol(searchCol);
    init();
  }
    
  private void init() {
    selectedRows     = new ArrayList<SourceRow>();
    childControls    = new ArrayList<ActionControl>();

    txtSearch       = new SearchField();
    txtSearch.setStyle(SearchField.Style.SEARCH);
    txtSearch.addSearchListener(this);
    
    ArrayList <String> columnIds = new ArrayList<String> (Arrays.asList(getColumnNames())); // we use the names as ids
    resultTable = new TableActionControl(
        "available_sources" ,
        columnIds, 
        new ArrayList<TableActionControl.Row>(),
        10);
    resultTable.setTitle(RdfgraphArb.getString("SingleSearchAndSelectActionControl.AVAILABLE_SOURCES"));
    jResultTable = resultTable.getUI().getTable();
    // Turning off cell selection and allowing rows with SINGLE_SELECTION means at most one whole
    // row is highlighted, which getSelectedRow relies on.
    jResultTable.setCellSelectionEnabled(false);
    jResultTable.setRowSelectionAllowed(true);
    jResultTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    
    // create the search panel
    JPanel searchPanel = new JPanel();
    searchPanel.setLayout(new BorderLayout());
    searchPanel.add(txtSearch, BorderLayout.CENTER);
    JPanelActionControl searchPanelControl = new JPanelActionControl("search_panel","",searchPanel);

    // add the controls to the child controls
    childControls.add(searchPanelControl);
    // resultTable is reported as a child control, while the panel shows its JTable inside a new
    // scroll pane below the search field.
    childControls.add(resultTable);
    mPanel.setLayout(new BorderLayout());
    mPanel.add(searchPanelControl.getUI(), BorderLayout.NORTH);
    mPanel.add(new JScrollPane(jResultTable), BorderLayout.CENTER);
  }

  /**
   * A fresh runnable is built per search from the current settings and run off the Swing event
   * thread; its results land in resultTable.
   */
  public void searchPerformed(SearchEvent searchEvent) {
    TableSearchRunnable tsr = new TableSearchRunnable(
        searchEvent.getSearchProgress(),searchEvent.getSearchCategory(),searchEvent.getSearchText());
    tsr.setColumnNames(getColumnNames());
    tsr.setQuerySource(getQuerySource());
    tsr.setSearchCol(getSearchCol());
    tsr.setResultTablecontrol(resultTable);
    tsr.setConnection(getConnection());
    new Thread(tsr, RdfgraphArb.getString("SEARCHING")).start();
  }

  public void searchCategoryChanged(SearchEvent searchEvent) {
  }

  /**
   * Returns a new Value on each call; the picked row is read through getSelectedRow.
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
