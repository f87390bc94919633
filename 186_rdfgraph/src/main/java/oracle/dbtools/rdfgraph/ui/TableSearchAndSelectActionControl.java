/*
 * Offers a labelled search field above a single-selection table of tables and views. The field is
 * prefilled from the connection's user name. Each search runs an RDFSourceTableSearchRunnable on
 * its own thread to fill resultTable, and getSelectedRow copies the highlighted row into a
 * SourceRow. The constructor fixes the query source and the OWNER and OBJECT_NAME columns, and
 * stores the connection before init because init reads its metadata.
 */
package oracle.dbtools.rdfgraph.ui;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.TableActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.util.Logger;
import oracle.javatools.ui.search.SearchEvent;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.ui.search.SearchListener;

public class TableSearchAndSelectActionControl extends ActionControl
    implements
        SearchListener,
        LayoutControl {
    JPanel mPanel = LayoutControl.GBC.createPanel();
    SearchField txtSearch;

    TableActionControl resultTable;
    JTable jResultTable;
    Connection connection;

    TableSearchRunnable searchRunnable;
    String[] columnNames;
    String searchCol;

    private List<ActionControl> childControls;

    private List<SourceRow> selectedRows;

    public void setSearchCol(String searchCol) {
        this.searchCol = searchCol;
    }

    public String getSearchCol() {
        return searchCol;
    }

    /**
     * Returns null with no selection; otherwise copies the first columnNames.length cells (OWNER
     * and OBJECT_NAME with the defaults) as Strings into a new SourceRow.
     */
    public SourceRow getSelectedRow() {
        int line = jResultTable.getSelectedRow();
        if (line == -1) {
            return null;
        }

        Object[] oRow = new Object[getColumnNames().length];
        for (int i = 0; i < getColumnNames().length; i++) {
            oRow[i] = (String)jResultTable.getModel().getValueAt(line, i);
        }
        SourceRow toReturn = new SourceRow(oRow);
        return toReturn;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    String querySource;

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

    public TableSearchAndSelectActionControl(String name, Connection connection) {
        super(name, name);
        // The default query matches object names containing the :table_name bind value anywhere
        // and keeps only tables and views; e.g. EMP matches both EMP and EMP_HIST.
        String defaultQuerySource =
            "SELECT owner, object_name, object_type from all_objects WHERE object_name like '%' || :table_name || '%' AND object_type IN ('TABLE', 'VIEW')";
        String[] defaultColumnNames = { "OWNER", "OBJECT_NAME" };
        setConnection(connection);
        setQuerySource(defaultQuerySource);
        setColumnNames(defaultColumnNames);
        init();
    }

    private void init() {
        selectedRows = new ArrayList<SourceRow>();
        childControls = new ArrayList<ActionControl>();

        JLabel l_searchField = new JLabel(
                RdfgraphArb.getString("TableSearchAndSelectActionControl.SEARCH_"));
        txtSearch = new SearchField();
        l_searchField.setLabelFor(txtSearch);
        txtSearch.getTextField().setColumns(15);
        txtSearch.setStyle(SearchField.Style.SEARCH);
        txtSearch.addSearchListener(this);
        try {
            // Prefills the search with the current user's name in upper case followed by '.%',
            // e.g. user scott gives SCOTT.%; if the metadata call fails, a warning is logged and
            // the prefill is skipped.
            DatabaseMetaData metadata = connection.getMetaData();
            txtSearch.setText(metadata.getUserName().toUpperCase()+".%");
        } catch (SQLException e) {
            Logger.warn(this.getClass(), e);
        }

        ArrayList<String> columnIds =
            new ArrayList<String>(Arrays.asList(getColumnNames())); // we use the names as ids
        resultTable =
                new TableActionControl("available_sources", columnIds,
                                       new ArrayList<TableActionControl.Row>(), 10);
        jResultTable = resultTable.getUI().getTable();
        // Row-only SINGLE_SELECTION keeps at most one highlighted row, which getSelectedRow reads.
        jResultTable.setCellSelectionEnabled(false);
        jResultTable.setRowSelectionAllowed(true);
        jResultTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        // create the search panel
        mPanel.add(l_searchField,
                   LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP));
        mPanel.add(txtSearch,
                   LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP));

        // Grid layout: row 0 has the label in column 0 and the search field in column 1. Row 1
        // holds the table's scroll pane, spanning both columns and growing in both directions with
        // the panel.
        mPanel.add(new JScrollPane(resultTable.getUI()),
                   LayoutControl.GBC.gbc(0, 1, 2, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.XY,
                                         LayoutControl.GBC.Spring.XY));

    }

    /**
     * Only the result table and connection are handed to the runnable. The query source, column
     * names and search column kept by this control are not passed to it, so
     * RDFSourceTableSearchRunnable decides what is searched and shown. The search runs on its own
     * named thread, off the Swing event thread.
     */
    public void searchPerformed(SearchEvent searchEvent) {
        RDFSourceTableSearchRunnable tsr =
            new RDFSourceTableSearchRunnable(searchEvent.getSearchProgress(),
                              searchEvent.getSearchCategory(),
                              searchEvent.getSearchText());
        tsr.setResultTablecontrol(resultTable);
        tsr.setConnection(connection);
        new Thread(tsr, RdfgraphArb.getString("SEARCHING")).start();
    }

    public void searchCategoryChanged(SearchEvent searchEvent) {
    }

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

    /**
     * Nothing in this class adds to childControls, so this returns an empty list and the search
     * field and table are reached only through getUI.
     */
    @Override
    public List<ActionControl> getChildControls() {
        return childControls;
    }

}
