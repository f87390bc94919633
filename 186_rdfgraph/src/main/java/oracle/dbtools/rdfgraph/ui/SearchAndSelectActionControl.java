/*
 * A composite control that lets the user search for sources and pick some of them. It shows a
 * search field above two tables side by side. Each search starts a TableSearchRunnable on a new
 * thread that fills the left table. Double-clicking a left row copies its column values into
 * selectedRows, which the right table shows. Double-clicking a right row removes that entry. The
 * selection is kept in selectedRows and read through getSelectedRows; getValue does not carry it.
 */
package oracle.dbtools.rdfgraph.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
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

public class SearchAndSelectActionControl extends ActionControl implements SearchListener {
    JPanel mPanel = new JPanel();
    SearchField txtSearch;
    TableActionControl leftTable;
    JTable jLeftTable;
    TableActionControl rightTable;
    JTable jRightTable;
    SideBySideActionControl sideBySideControl;
    Connection connection;
    TableSearchRunnable searchRunnable;
    /**
     * Column names used as the headers of both tables and as the number of values copied from a
     * picked row.
     */
    String[] columnNames;
    /**
     * Passed unchanged to each search runnable.
     */
    String searchCol;

    public void setSearchCol(String searchCol) {
        this.searchCol = searchCol;
    }

    public String getSearchCol() {
        return searchCol;
    }

    /**
     * Returns the live list of picked rows that the right table displays.
     */
    public List<SourceRow> getSelectedRows() {
        return selectedRows;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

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

    /**
     * The setters run before init, because init reads getColumnNames to build both tables.
     */
    public SearchAndSelectActionControl(String id, Connection connection, String querySource, String[] columnNames, String searchCol) {
        super(id, id);
        setConnection(connection);
        setQuerySource(querySource);
        setColumnNames(columnNames);
        setSearchCol(searchCol);
        init();
    }

    String querySource;
    private List<ActionControl> mChildControls;
    private List<SourceRow> selectedRows;

    private void init() {
        selectedRows = new ArrayList<>();
        mChildControls = new ArrayList<>();
        txtSearch = new SearchField();
        txtSearch.setStyle(SearchField.Style.SEARCH);
        txtSearch.addSearchListener(this);
        ArrayList<String> colNames =
                new ArrayList<String>(Arrays.asList(getColumnNames()));
        // The left table starts empty; search results fill it later.
        leftTable = new TableActionControl("available_sources", colNames, new ArrayList<TableActionControl.Row>(), 10);
        leftTable.setTitle(RdfgraphArb.getString("SearchAndSelectActionControl.AVAILABLE_SOURCES_DC_TO_ADD_"));
        jLeftTable = leftTable.getUI().getTable();
        jLeftTable.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                JTable table = (JTable) e.getSource();
                Point point = e.getPoint();
                int row = table.rowAtPoint(point);
                // A double-click copies each column's value of the clicked row into a new
                // SourceRow and appends it. Nothing is checked first, so the same source can be
                // picked twice.
                if (e.getClickCount() == 2 && row >= 0) {

                    Object[] data = new Object[getColumnNames().length];
                    for (int i = 0; i < getColumnNames().length; i++) {
                        data[i] = (String) table.getModel().getValueAt(row, i);
                    }
                    selectedRows.add(new SourceRow(data));
                    // The right table is reset from the whole selectedRows list, so its row
                    // indexes follow the list order.
                    rightTable.setRows(selectedRows);
                }
            }
        });
        rightTable = new TableActionControl("selected_sources", colNames, new ArrayList<TableActionControl.Row>(), 10);
        rightTable.setTitle(RdfgraphArb.getString("SearchAndSelectActionControl.SELECTED_SOURCES_DC_TO_REMOVE_"));
        jRightTable = rightTable.getUI().getTable();
        jRightTable.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                JTable table = (JTable) e.getSource();
                Point point = e.getPoint();
                int row = table.rowAtPoint(point);
                if (e.getClickCount() == 2 && row >= 0) {
                    // rowAtPoint returns -1 below the last row, so such a click is ignored.
                    selectedRows.remove(row);
                    rightTable.setRows(selectedRows);
                }
            }
        });
        JPanel searchPanel = new JPanel();
        searchPanel.setLayout(new BorderLayout());
        searchPanel.add(txtSearch, BorderLayout.CENTER);
        JPanelActionControl searchControl = new JPanelActionControl("search_panel", "", searchPanel);

        sideBySideControl = new SideBySideActionControl(null, null, leftTable, rightTable);
        mChildControls.add(searchControl);
        mChildControls.add(sideBySideControl);
        mPanel.setLayout(new BorderLayout());
        // The search field sits at the top, with the two tables side by side below it.
        mPanel.add(searchControl.getUI(), BorderLayout.NORTH);
        mPanel.add(sideBySideControl.getUI(), BorderLayout.CENTER);
    }


    public void searchPerformed(SearchEvent e) {
        // The search button was pushed.  Do the search on a separate thread
        TableSearchRunnable searchRunnable =
                new TableSearchRunnable(e.getSearchProgress(), e.getSearchCategory(),
                        e.getSearchText());
        searchRunnable.setColumnNames(getColumnNames());
        searchRunnable.setQuerySource(getQuerySource());
        searchRunnable.setSearchCol(getSearchCol());
        // Results are sent to the left table, the one the user picks from.
        searchRunnable.setResultTablecontrol(leftTable);
        searchRunnable.setConnection(getConnection());
        Thread searchThread = new Thread(searchRunnable, RdfgraphArb.getString("SEARCHING"));
        searchThread.start();
    }

    /**
     * Changes of search category are ignored.
     */
    public void searchCategoryChanged(SearchEvent e) {
    }

    @Override
    public Value getValue() {
        // Returns an empty Value; the picked rows stay in selectedRows.
        return new Value();
    }

    @Override
    public void setEditable(boolean isEditable) {
    }

    @Override
    public Component getUI() {
        return mPanel;
    }

    @Override
    public List<ActionControl> getChildControls() {
        return mChildControls;
    }
}
