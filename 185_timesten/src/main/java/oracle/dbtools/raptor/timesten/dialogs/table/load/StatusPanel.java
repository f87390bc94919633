/*
 * Shows the result of loading one table. The top part is a read-only two-column table of overall
 * attributes: target table, status, loaded rows, rows with errors and created indexes. Only when
 * Common.isAcadia() is true, a second part adds a per-parallel-load table, whose selected row
 * fills an error-log pane, and a save-profile button. Both table models read the shared
 * LoadTableRow on every call, so the views show whatever that row holds when they repaint.
 * Clicking the indexes value cell opens a dialog with the index messages. The save button writes a
 * JSON profile through the LoadTablesTable, and the parent gets that button from getCustomButton
 * to place it.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.utils.ToolTipCellRenderer;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

public class StatusPanel extends JPanel implements ListSelectionListener, ActionListener {
    private JPanel _globalStatusPanel;
    /**
     * _plStatusPanel, _errorLogPanel, _saveProfileButton, _errorTextPane and _pLoadsTable are
     * built only in the Common.isAcadia() branch and stay null otherwise.
     */
    private JPanel _plStatusPanel;
    private JPanel _errorLogPanel;
    private JButton _saveProfileButton;
    private JTextPane _errorTextPane;
    private JTable _oStatusTable;
    private JTable _pLoadsTable;

    /**
     * The load record whose status is shown; every model and renderer here reads from it directly
     * each time it is asked for a value.
     */
    private LoadTableRow load;
    private LoadTablesTable loadTable;
    /**
     * Index of the per-load row whose errors are shown; -1 means none yet, so the first real
     * selection always updates the error pane.
     */
    private int currentSelectedRowIndex = -1;

    /**
     * Row positions in the overall table; they must follow the order of ATTRIBUTES, which supplies
     * the label for each row.
     */
    static final int TABLE_ROW = 0;
    static final int STATUS_ROW = 1;
    static final int TOTAL_LROWS_ROW = 2;
    static final int TOTAL_EROWS_ROW = 3;
    static final int INDEXES_ROW = 4;

    /**
     * Column positions of the overall table, matching the order of OVERALL_STATUS.
     */
    private static enum OStatusTableIdx {
        ATTRIBUTE(0), VALUE(1);

        private final int value;

        private OStatusTableIdx(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Column positions of the per-load table, matching the order of HEADER;
     * PLTableModel.getValueAt dispatches on these.
     */
    private static enum PLoadTableIdx {
        PARALLEL_LOAD(0), LOADED_ROWS(1), ROW_ERRORS(2), STARTED(3), ENDED(4), ORACLE_SCN(5);

        private final int value;

        private PLoadTableIdx(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Headers of the overall table; the array length sets its column count.
     */
    private static final String[] OVERALL_STATUS = new String[] {
            Messages.getString("LoadTablesFromOracle.attributeHeader"),
            Messages.getString("LoadTablesFromOracle.valueHeader") };

    /**
     * Labels of the overall table, one per row; the array length sets the row count, so a new row
     * needs an entry here and a matching row constant.
     */
    private static final String[] ATTRIBUTES = new String[] {
            Messages.getString("LoadTablesFromOracle.statusTable"),
            Messages.getString("LoadTablesFromOracle.globalStatus"),
            Messages.getString("LoadTablesFromOracle.totalLoadedRows"),
            Messages.getString("LoadTablesFromOracle.totalRowsWithErr"),
            Messages.getString("LoadTablesFromOracle.indexesCreated") };

    private static final String[] HEADER = new String[] {
            Messages.getString("LoadTablesFromOracle.parallelLoadHeader"),
            Messages.getString("LoadTablesFromOracle.loadedRowsHeader"),
            Messages.getString("LoadTablesFromOracle.rowsErrorsHeader"),
            Messages.getString("LoadTablesFromOracle.startedHeader"),
            Messages.getString("LoadTablesFromOracle.endedHeader"),
            Messages.getString("LoadTablesFromOracle.oracleSCNHeader") };

    /**
     * Builds the overall panel at grid row 0 and, only for Acadia, the per-load panel at grid row
     * 1; both have weight 1, so they split any extra height.
     */
    public StatusPanel(LoadTableRow load, LoadTablesTable loadTable) {
        this.load = load;
        this.loadTable = loadTable;

        this.setLayout(new GridBagLayout());
        _globalStatusPanel = new JPanel(new GridBagLayout());
        _globalStatusPanel.setBorder(BorderFactory
                .createTitledBorder(Messages.getString("LoadTablesFromOracle.overallStatus")));

        // overall panel
        _oStatusTable = new JTable(new OSTableModel());
        _oStatusTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // Reads the current selection rather than the click point, so it relies on the click
        // having selected the cell. A click on row 4 (INDEXES_ROW) in the value column opens the
        // index log dialog.
        _oStatusTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                int row = _oStatusTable.getSelectedRow();
                int col = _oStatusTable.getSelectedColumn();

                if (row == 4 && col == OStatusTableIdx.VALUE.getValue()) {
                    JEWTDialog dlg = UIUtils.createPanelDialog(
                            new IndexPanel(load.getIndexMsgs()),
                            Messages.getString("LoadTablesFromOracle.indexesCreated"), null);
                    dlg.setButtonMask(3);
                    dlg.runDialog();
                }
            }
        });

        TableColumnSizer.setColumnsWidthToFit(_oStatusTable, true, true);
        ((DefaultTableCellRenderer)_oStatusTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        _globalStatusPanel.add(new JScrollPane(_oStatusTable,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
                        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        this.add(_globalStatusPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // The value column gets the icon renderer so that the status row can show an OK or error
        // marker.
        _oStatusTable.getColumnModel().getColumn(OStatusTableIdx.VALUE.getValue())
                .setCellRenderer(new IconTextCellRenderer());

        //Acadia specific code
        if (Common.isAcadia()) {
            _plStatusPanel = new JPanel(new GridBagLayout());
            _plStatusPanel.setBorder(BorderFactory
                    .createTitledBorder(Messages.getString("LoadTablesFromOracle.statusPerPL")));

            // per PL panel
            _pLoadsTable = new JTable(new PLTableModel());
            _pLoadsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            // Selection changes call valueChanged, which replaces the error log text.
            _pLoadsTable.getSelectionModel().addListSelectionListener(this);

            TableColumnSizer.setColumnsWidthToFit(_pLoadsTable, true, true);
            ((DefaultTableCellRenderer)_pLoadsTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

            // One renderer instance is shared by every column of the per-load table.
            ToolTipCellRenderer renderer = new ToolTipCellRenderer();
            for (int i = 0; i < _pLoadsTable.getModel().getColumnCount(); i++) {
                _pLoadsTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
            }

            // log error panel
            _errorLogPanel = new JPanel(new GridBagLayout());
            _errorLogPanel.setBorder(BorderFactory
                    .createTitledBorder(Messages.getString("LoadTablesFromOracle.errorLog")));

            _errorTextPane = new JTextPane();
            _errorTextPane.setContentType("text");
            _errorTextPane.setEditable(false);
            _errorTextPane.setBackground(getBackground());

            _errorLogPanel.add(new JScrollPane(_errorTextPane,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
                            GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

            _plStatusPanel.add(new JScrollPane(_pLoadsTable,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
                            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

            _plStatusPanel.add(_errorLogPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                    GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
                    0));

            this.add(_plStatusPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                    GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
                    0));

            _saveProfileButton = new JButton(Messages.getString("LoadTablesFromOracle.saveProfile"));
            // The button is created here but not added to this panel; getCustomButton hands it to
            // the caller for placement.
            _saveProfileButton.addActionListener(this);
        }
    }

    /**
     * Returns null unless the Acadia branch ran in the constructor.
     */
    public JButton getCustomButton() {
        return _saveProfileButton;
    }

    /**
     * Model for the per-load table; table row r shows parallel load r + 1, so row 0 is load 1.
     */
    class PLTableModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            // One row per parallel load reported by the load record.
            return load.getParallelLoads();
        }

        @Override
        public int getColumnCount() {
            return HEADER.length;
        }

        @Override
        public Object getValueAt(int row, int column) {
            // Load numbers are 1-based, so for table row 2 this fetches load 3.
            LoadTableRow.LoadData data = load.getParallelLoadData(row + 1);

            // The load number column needs no data, so it is filled even when data is null; the
            // other columns stay empty until that load has data.
            if (column == PLoadTableIdx.PARALLEL_LOAD.getValue()) {
                return row + 1;
            } else if (column == PLoadTableIdx.LOADED_ROWS.getValue()) {
                return data == null ? null : Long.valueOf(data.getRowsLoaded());
            } else if (column == PLoadTableIdx.ROW_ERRORS.getValue()) {
                return data == null ? null : Long.valueOf(data.getRowsWithErrors());
            } else if (column == PLoadTableIdx.STARTED.getValue()) {
                return data == null ? null : data.getStarted();
            } else if (column == PLoadTableIdx.ENDED.getValue()) {
                return data == null ? null : data.getEnded();
            } else if (column == PLoadTableIdx.ORACLE_SCN.getValue()) {
                return data == null ? null : data.getOracleSCN();
            }

            return null;
        }

        @Override
        public String getColumnName(int column) {
            return HEADER[column];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }
    }

    /**
     * Model for the overall table: column 0 is the attribute label and column 1 is its current
     * value from the load record.
     */
    class OSTableModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return ATTRIBUTES.length;
        }

        @Override
        public int getColumnCount() {
            return OVERALL_STATUS.length;
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (column == OStatusTableIdx.ATTRIBUTE.getValue()) {
                return ATTRIBUTES[row];
            } else if (column == OStatusTableIdx.VALUE.getValue()) {
                switch (row) {
                case TABLE_ROW:
                    return load.getTimesTenTable();
                case STATUS_ROW:
                    // An SQL exception shows the stored exception text; any other status shows its
                    // own message.
                    return load.getStatus() == Common.LoadStatus.SQL_EXCEPTION ? load.getStatusText()
                            : load.getStatus().getStatusMessage(true);
                case TOTAL_LROWS_ROW:
                    return load.getTotalRows();
                case TOTAL_EROWS_ROW:
                    return load.getTotalErrorRows();
                case INDEXES_ROW:
                    // Shown as HTML link text around the count, but the click is handled by the
                    // mouse listener in the constructor, not by the link. With no index list the
                    // count is 0, and getCreatedIndexesCount is not called.
                    return "<html><a href=\"\">"
                            + (load.getIndexes() == null ? 0 : load.getCreatedIndexesCount())
                            + "</a></html>";
                default:
                    // No row that the model reports reaches this, since getRowCount equals
                    // ATTRIBUTES.length and rows 0 to 4 all have cases.
                    return Messages.getString("LoadTablesFromOracle.noDataFound");
                }
            }

            return null;
        }

        @Override
        public String getColumnName(int column) {
            return OVERALL_STATUS[column];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }
    }

    // Renderer for the OS table column
    private class IconTextCellRenderer extends DefaultTableCellRenderer {
        /**
         * Builds a new 12x12 copy of the error icon on each call, then sets both the text and the
         * tooltip to the value's string.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // resize the icon
            Image image = Common.iconToImage(Common.ERROR_ICON);
            Image newimg = image.getScaledInstance(12, 12, java.awt.Image.SCALE_SMOOTH);
            ImageIcon errorIcon = new ImageIcon(newimg);

            JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);

            // Text and tooltip match, so a long value cut off by the column width can still be
            // read in full.
            label.setText(value.toString());
            label.setToolTipText(value.toString());

            // Icons appear only on the status row: LOADED gets the OK icon and the four error-like
            // statuses get the scaled error icon. Every other case clears the icon, which matters
            // because the same label is reused for every cell.
            if (row == STATUS_ROW
                    && load.getStatus().getValue() == Common.LoadStatus.LOADED.getValue()) {
                label.setIcon(Common.OK_ICON);
            } else if (row == STATUS_ROW
                    && (load.getStatus().getValue() == Common.LoadStatus.FATAL_ERROR.getValue()
                            || load.getStatus().getValue() == Common.LoadStatus.ERROR.getValue()
                            || load.getStatus().getValue() == Common.LoadStatus.LOADED_ERROR.getValue() || load
                            .getStatus().getValue() == Common.LoadStatus.SQL_EXCEPTION.getValue())) {
                label.setIcon(errorIcon);
            } else {
                label.setIcon(null);
            }

            return label;
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Comparing with the cached index skips events that repeat the same selection. With
        // nothing selected, getSelectedRow is -1, so load 0 is requested; a null result empties
        // the pane.
        if (_pLoadsTable.getSelectedRow() != currentSelectedRowIndex) {
            int selectedRowIndex = _pLoadsTable.getSelectedRow();
            LoadTableRow.LoadData loadData = load.getParallelLoadData(selectedRowIndex + 1);

            _errorTextPane.setText(loadData == null ? "" : loadData.getErrorString());
            currentSelectedRowIndex = _pLoadsTable.getSelectedRow();
        }
    }

    //Acadia
    @Override
    public void actionPerformed(ActionEvent event) {
        // Asks for a target file and saves the profile there; cancelling the dialog does nothing.
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Messages.getString("LoadTablesFromOracle.saveProfile"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("JSON files (.json)", "json"));
        // Index 1 is the JSON filter, because the chooser already lists its accept-all filter at
        // index 0.
        chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);

        int opt = chooser.showSaveDialog(this);
        if (opt == JFileChooser.APPROVE_OPTION) {
            String filePath = chooser.getSelectedFile().getAbsolutePath();
            // The check is case-sensitive: 'profile' becomes 'profile.json', and 'profile.JSON'
            // becomes 'profile.JSON.json'.
            if(!filePath.endsWith(".json")){
                filePath = filePath + ".json";
            }
            loadTable.saveJsonProfile(new File(filePath));
        }
    }

    /**
     * Read-only text view of the index creation messages, shown inside the dialog opened from the
     * indexes cell.
     */
    private class IndexPanel extends JPanel {
        private JTextPane _textPane;

        public IndexPanel(String createdIndexes) {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createTitledBorder(Messages
                    .getString("LoadTablesFromOracle.indexLog")));

            _textPane = new JTextPane();
            // The fixed preferred size sets the initial dialog size; longer logs scroll.
            _textPane.setPreferredSize(new Dimension(450, 200));
            _textPane.setText(createdIndexes);
            _textPane.setEditable(false);

            add(new JScrollPane(_textPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), "Center");
        }
    }
}
