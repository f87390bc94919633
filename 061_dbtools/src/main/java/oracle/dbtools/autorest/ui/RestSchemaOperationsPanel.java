/*
 * Shows a schema's operations beside an allowed flag in a two-column table that reads and writes
 * the arrays of a RestSchemaData in place, so a checkbox edit lands in the model with no separate
 * save step. The model constructor registers a listener on that model, and the listener makes the
 * table redraw when the model reports an operations or allowed change. The wizard page that hosts
 * this panel calls updatePanel when the page is entered again. On leaving forward it calls
 * validInfo, then getErrorMessage or getValues, and getValues hands back the same model object the
 * panel was built with.
 */
package oracle.dbtools.autorest.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.model.RestSchemaData;

public class RestSchemaOperationsPanel extends JPanel {
    /*--------------------------------------------------------------
     Constants
      --------------------------------------------------------------*/
    public static final String PANEL_SCHEMA_OPERATIONS_HEADER_OPERATION =
        AutoRestArb.get("PANEL_SCHEMA_OPERATIONS_HEADER_OPERATION");

    /**
     * Both header texts come from the resource bundle and also serve as column identifiers in
     * findColumn, so a lookup must use these exact localized strings.
     */
    public static final String PANEL_SCHEMA_OPERATIONS_HEADER_ALLOWED =
        AutoRestArb.get("PANEL_SCHEMA_OPERATIONS_HEADER_ALLOWED");
    
    /*--------------------------------------------------------------
    Variables
     --------------------------------------------------------------*/
    private transient RestSchemaData restSchemaDataModel;
    /**
     * Consulted only by isExistModuleName; it stays null until setExistingNames is called.
     */
    private List<String> existingNames;
    /**
     * Created lazily by validInfo, so it is null until validInfo has run at least once.
     */
    private ArrayList<String> _errMsg;
    /**
     * Property names the model listener skips; the listener synchronizes on this list while
     * reading it.
     */
    private ArrayList<String> ignorePropertyList = new ArrayList<String>();

    /**
     * Initialized with the field, before any constructor body runs, so the model constructor can
     * register it right away.
     */
    private transient SchemaDataModelListener schemaDataModelListener =
        new SchemaDataModelListener();

    /*--------------------------------------------------------------
     UI Components
      --------------------------------------------------------------*/
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JScrollPane operationsAllowedScrollPane = new JScrollPane();

    private JTable operationsAllowedTable = new JTable();
    private OperationsAllowedTableModel operationsAllowedTableModel =
        new OperationsAllowedTableModel();

    /*--------------------------------------------------------------
     Constructors
    --------------------------------------------------------------*/
    public RestSchemaOperationsPanel() {
        // Without a model no listener is registered and getRowCount reports zero, so the table
        // stays empty.
        super();
        jbInit();
    }

    public RestSchemaOperationsPanel(RestSchemaData restSchemaDataModel) {
        super();
        this.restSchemaDataModel = restSchemaDataModel;
        // The listener is attached before jbInit builds the table. A null argument fails on this
        // call.
        restSchemaDataModel.addPropertyChangeListener(schemaDataModelListener);
        jbInit();
    }

    /**
     * Builds the component tree once per panel. initialise only sends a redraw, and only when a
     * model is present.
     */
    private void jbInit() {
        initialise();
        this.setName("RestSchemaOperationsPanel");

        operationsAllowedScrollPane.setName("operationsAllowedScrollPane");
        operationsAllowedTable.setName("operationsAllowedTable");

        this.setLayout(gridBagLayout1);

        // Standard JTable client property: a checkbox edit is committed when focus leaves the
        // table, so the value is already in the model when the wizard page exits.
        operationsAllowedTable.putClientProperty("terminateEditOnFocusLost",
                                                 Boolean.TRUE);
        operationsAllowedTable.setModel(operationsAllowedTableModel);
        // Renderers and the editor are installed after setModel because setting a model rebuilds
        // the table's columns from it, which would drop anything installed earlier.
        operationsAllowedTable.getColumnModel().getColumn(0).setHeaderRenderer(new LabelColumnHeaderRenderer());
        operationsAllowedTable.getColumnModel().getColumn(1).setCellRenderer(new CheckBoxTableCellRendererEditor());
        operationsAllowedTable.getColumnModel().getColumn(1).setCellEditor(new CheckBoxTableCellRendererEditor());
        operationsAllowedTable.getColumnModel().getColumn(1).setHeaderRenderer(new CheckBoxColumnHeaderRenderer());
        operationsAllowedScrollPane.getViewport().add(operationsAllowedTable,
                                                   null);

        this.add(operationsAllowedScrollPane,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH,
                                        new Insets(4, 4, 4, 4), 0, 0));
    }

    /**
     * Both hooks are empty, so the model listener stays attached for the whole life of the panel,
     * including across page exits.
     */
    public void addListeners() {
    }

    public void removeListeners() {
    }

    /**
     * The message list is created or emptied on every call, so messages never carry over from an
     * earlier call. The result is true exactly when the list is empty after that.
     */
    public boolean validInfo() {
        if (_errMsg == null) {
            _errMsg = new ArrayList<String>();
        } else {
            _errMsg.clear();
        }
        
        int i = 0;

        if (_errMsg.size() > 0) {
            i = 1;
        }

        return (!(_errMsg.size() > 0));
    }

    public RestSchemaData getValues() {
        return restSchemaDataModel;
    }

    /**
     * Appends each message followed by a newline; for example, messages "a" and "b" give "a\nb\n".
     * It needs validInfo to have run first so the list exists.
     */
    public String getErrorMessage() {
        StringBuffer message = new StringBuffer();

        for (String err : _errMsg) {
            message.append(err).append("\n");
        }

        return message.toString();
    }

    public void setExistingNames(List<String> existingNames) {
        this.existingNames = existingNames;
    }

    /**
     * A null or empty name list answers false without a lookup; otherwise it uses the list's
     * contains check.
     */
    public boolean isExistModuleName(String moduleName){
        if(existingNames != null && !existingNames.isEmpty()) {
            return existingNames.contains(moduleName);
        }
        return false;
    }


    /**
     * Adapts the model's two arrays to rows. Row i pairs operations[i] with allowed[i], so both
     * arrays must be at least as long as operations.
     */
    private class OperationsAllowedTableModel extends AbstractTableModel {
        /**
         * Filled by the constructor through addColumn; the visible header text comes from
         * getColumnName instead.
         */
        protected Vector columnIdentifiers = new Vector();

        public OperationsAllowedTableModel() {
            addColumn(PANEL_SCHEMA_OPERATIONS_HEADER_OPERATION);
            addColumn(PANEL_SCHEMA_OPERATIONS_HEADER_ALLOWED);
        }

        public Object getValueAt(int row, int column) {
            Object value = null;
            switch (column) {
            case 0:
                // No range check: a row beyond either array throws, so the two arrays must stay
                // index-aligned.
                value = restSchemaDataModel.getOperations()[row];
                break;
            case 1:
                value = restSchemaDataModel.getAllowed()[row];
                break;
            default:
                break;
            }
            return value;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            switch (columnIndex) {
            case 0:
                restSchemaDataModel.getOperations()[rowIndex] =
                        aValue == null ? null : aValue.toString();
                break;
            case 1:
                // A Boolean is stored as is, a null stays null, and any other value is parsed by
                // Boolean.valueOf on its text, so "TRUE" gives true and "yes" gives false.
                restSchemaDataModel.getAllowed()[rowIndex] =
                        aValue == null ? null : aValue instanceof Boolean ?
                                                 (Boolean)aValue : Boolean.valueOf(aValue.toString());
                break;
            default:
                break;
            }
            // Only the edited cell is announced. A change that the model makes itself reaches the
            // table through the model listener instead.
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        public int getColumnCount() {
            return 2;
        }

        /**
         * The row count follows the operations array only; a null model gives no rows and a null
         * array fails here.
         */
        public int getRowCount() {
            if (restSchemaDataModel == null) {
                return 0;
            }
            return restSchemaDataModel.getOperations().length;
        }

        /**
         * Only the Allowed column can be edited; operation names are read-only in the table.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 1;
        }

        /**
         * Matches the localized header text. A null or unknown name gives column 0, not -1.
         */
        public int findColumn(String columnIdentifier) {
            int col = 0;
            if (columnIdentifier != null) {
                if (columnIdentifier.equals(PANEL_SCHEMA_OPERATIONS_HEADER_OPERATION)) {
                    col = 0;
                } else if (columnIdentifier.equals(PANEL_SCHEMA_OPERATIONS_HEADER_ALLOWED)) {
                    col = 1;
                }
            }
            return col;
        }

        /**
         * Any index other than 0 or 1 falls back to the operation header.
         */
        public String getColumnName(int column) {
            String columnName = PANEL_SCHEMA_OPERATIONS_HEADER_OPERATION;
            switch (column) {
            case 0:
                columnName = PANEL_SCHEMA_OPERATIONS_HEADER_OPERATION;
                break;
            case 1:
                columnName = PANEL_SCHEMA_OPERATIONS_HEADER_ALLOWED;
                break;
            default:
                break;
            }
            return columnName;
        }

        /**
         * Reporting Boolean for column 1 lets a JTable with default settings pick its boolean
         * handling for that column, although jbInit installs its own renderer and editor there.
         */
        public Class<?> getColumnClass(int columnIndex) {
            Class<?> columnClass = String.class;
            switch (columnIndex) {
            case 0:
                columnClass = String.class;
                break;
            case 1:
                columnClass = Boolean.class;
                break;
            default:
                break;
            }
            return columnClass;
        }

        public void addColumn(Object columnIdentifier) {
            columnIdentifiers.addElement(columnIdentifier);
            // Each call announces a structure change so that any attached table can rebuild its
            // columns.
            fireTableStructureChanged();
        }

    }

    /**
     * Tells the table to re-read every row from the model. It does nothing when the panel has no
     * model.
     */
    private void initialise() {
        if (restSchemaDataModel != null) {
            operationsAllowedTableModel.fireTableDataChanged();
        }
    }

    public void updatePanel() {
        initialise();
    }

    private class SchemaDataModelListener implements PropertyChangeListener {
        public SchemaDataModelListener() {
            super();
        }

        /**
         * Called by the model on each property change. Names in ignorePropertyList are skipped
         * under that list's lock.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyChanged = evt.getPropertyName();
            synchronized (ignorePropertyList) {
                if (!ignorePropertyList.contains(propertyChanged)) {
                    try {
                        // Only operations and allowed trigger a full redraw. Any exception thrown
                        // while redrawing is caught and dropped.
                        if (evt.getPropertyName().equals("operations") || evt.getPropertyName().equals("allowed")) {
                            operationsAllowedTableModel.fireTableDataChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }




}
