/*
 * Shows a RestObjectData's operations in a two-column table with one editable allowed flag per
 * row, plus a checkbox that puts the object on the schema default and disables the table while it
 * is set. The inner table model reads and writes by index into the arrays returned by
 * getOperations and getAllowed. When the user toggles the checkbox, the handler writes
 * setAllowedSchemaDefault while "allowedSchemaDefault" is in ignorePropertyList, so the panel's
 * own listener skips the event that write causes. A change to that property from elsewhere makes
 * the listener resync the checkbox and the table's enabled state, and a change to "operations" or
 * "allowed" makes it re-read the table.
 */
package oracle.dbtools.autorest.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.model.RestObjectData;

/**
 * RestObjectOperationsPanel class.
 * 
 */
public class RestObjectOperationsPanel extends JPanel {

    /**
     * Header texts are loaded once, at class load; findColumn and getColumnName compare against
     * these exact strings.
     */
    public static final String PANEL_OBJECT_OPERATIONS_HEADER_OPERATION = AutoRestArb.get("PANEL_OBJECT_OPERATIONS_HEADER_OPERATION");
    public static final String PANEL_OBJECT_OPERATIONS_HEADER_ALLOWED = AutoRestArb.get("PANEL_OBJECT_OPERATIONS_HEADER_ALLOWED");

    /**
     * The table model and both handlers read this object directly, so it must stay non-null while
     * the panel is in use.
     */
    private transient RestObjectData objectDataModel;
    private List<String> existingNames;
    private ArrayList<String> _errMsg;
    private transient ObjectDataModelListener objectDataModelListener = new ObjectDataModelListener();
    /**
     * Holds "allowedSchemaDefault" only while useDefaultCheckBox_actionPerformed is writing to the
     * model.
     */
    private ArrayList<String> ignorePropertyList = new ArrayList<String>();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JScrollPane operationsAllowedScrollPane = new JScrollPane();
    private JTable operationsAllowedTable = new JTable();
    /**
     * Created by a field initializer, so it exists before jbInit attaches it to the table.
     */
    private OperationsAllowedTableModel operationsAllowedTableModel = new OperationsAllowedTableModel();
    private JCheckBox useDefaultCheckBox = new JCheckBox();
    
    /**
     * Creates the RestObjectOperationsPanel component.
     * 
     */
    public RestObjectOperationsPanel(RestObjectData model) {
        super();
        this.objectDataModel = model;
        // A null model throws NullPointerException here, before any UI is built.
        this.objectDataModel.addPropertyChangeListener(objectDataModelListener);
        jbInit();
    }

    /**
     * Creates and sets up each UI component and the Panel layout.
     * 
     */
    private void jbInit() {
        // Runs before the table model is attached and before the checkbox gets its action
        // listener.
        this.initialise();
	
        this.setName("RestObjectOperationsPanel");
        this.setLayout(gridBagLayout1);

        operationsAllowedTable.setName("operationsAllowedTable");
        // Makes JTable stop the edit when focus leaves, so a ticked checkbox is committed through
        // setValueAt.
        operationsAllowedTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        operationsAllowedTable.setModel(operationsAllowedTableModel);

        useDefaultCheckBox.setName("useDefaultCheckBox");
        useDefaultCheckBox.setText(AutoRestArb.get("PANEL_OPERATIONS_USE_SCHEMA_DEFAULT"));
        useDefaultCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                useDefaultCheckBox_actionPerformed(e);
            }
        });

        operationsAllowedScrollPane.setName("operationsAllowedScrollPane");
        // Columns 0 and 1 exist because setModel made JTable create one column per getColumnCount,
        // which is 2.
        operationsAllowedTable.getColumnModel().getColumn(0).setHeaderRenderer(new LabelColumnHeaderRenderer());
        operationsAllowedTable.getColumnModel().getColumn(1).setCellRenderer(new CheckBoxTableCellRendererEditor());
        operationsAllowedTable.getColumnModel().getColumn(1).setCellEditor(new CheckBoxTableCellRendererEditor());
        operationsAllowedTable.getColumnModel().getColumn(1).setHeaderRenderer(new CheckBoxColumnHeaderRenderer());

        operationsAllowedScrollPane.getViewport().add(operationsAllowedTable, null);
        // The scroll pane takes weight 1.0 both ways and fills the panel; the checkbox sits below
        // it, anchored to the west.
        this.add(operationsAllowedScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        this.add(useDefaultCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    }
    
    public void addListeners() {
    }
    
    public void removeListeners() {
    }

    /**
     * Validates all info in the UI and provides an error message to the user.
     * 
     */
    public boolean validInfo() {
        boolean valid = true;
	
        // Stores error messages.
        if (this._errMsg == null) this._errMsg = new ArrayList<String>();
        else this._errMsg.clear();

        // The result is false exactly when the list holds a message after the checks, which start
        // from a cleared list.
        if (this._errMsg.size() > 0) valid = false;
	
        return valid;
    }

    /**
     * Returns current edited ObjectData values.
     * 
     */
    public RestObjectData getValues() {
        return this.objectDataModel;
    }
    
    /**
     * Returns the validation error message.
     * 
     */
    public String getErrorMessage() {
        StringBuffer errMsgStr = new StringBuffer();
        // Each message ends in a newline; _errMsg is null until validInfo has run.
        for (String msg : this._errMsg) errMsgStr.append(msg).append("\n");
        return errMsgStr.toString();
    }

    /** 
     * Set existing module names, so does not allow duplicate module names.
     * 
     */
    public void setExistingNames(List<String> moduleNames) {
        this.existingNames = moduleNames;
    }
    
    /** 
     * Checks for an existing module name.
     * 
     */
    public boolean isExistModuleName(String moduleName) {
        // A null or empty list returns false; otherwise contains compares with equals, so the
        // match is case-sensitive.
        if (this.existingNames != null && !this.existingNames.isEmpty()) {
            return this.existingNames.contains(moduleName);
        }
        return false;
    }

    /**
     * Performs the initialisation of all UI components on the panel.
     * 
     */
    private void initialise() {
        if (this.objectDataModel != null) {
            this.operationsAllowedTableModel.fireTableDataChanged();
            // Setting selection through the button model fires no ActionEvent, so this sync does
            // not re-enter useDefaultCheckBox_actionPerformed.
            this.useDefaultCheckBox.getModel().setSelected(this.objectDataModel.isAllowedSchemaDefault());
            // The table's enabled state is the inverse of the default flag: default true means
            // checkbox ticked and table disabled.
            this.operationsAllowedTable.setEnabled(!this.objectDataModel.isAllowedSchemaDefault());
        }
    }
    
    public void updatePanel() {
        this.initialise();
    }

    /**
     * Action listener for useDefaultCheckBox.
     * 
     */
    private void useDefaultCheckBox_actionPerformed(ActionEvent e) {
        // Locks the list the listener also locks, and the check stops the handler from re-entering
        // itself while the name is listed.
        synchronized(this.ignorePropertyList) {
            if (!this.ignorePropertyList.contains("allowedSchemaDefault")) {
                try {
                    // Listed before the write, so the property event fired by the setter is
                    // skipped by this panel's listener; the lock is reentrant if that event
                    // arrives on this thread.
                    this.ignorePropertyList.add("allowedSchemaDefault");
                    this.objectDataModel.setAllowedSchemaDefault(this.useDefaultCheckBox.isSelected());
                    // The enabled state comes from the checkbox, matching the value just written
                    // to the model.
                    this.operationsAllowedTable.setEnabled(!this.useDefaultCheckBox.isSelected());
                    operationsAllowedTable.invalidate();
                    operationsAllowedTable.repaint();
                }
                finally {
                    // Removed in finally, so a setter that throws does not leave later outside
                    // changes ignored.
                    this.ignorePropertyList.remove("allowedSchemaDefault");
                }
            }
        }
    }
    
    /** 
     * inner class for the Operations page.
     * 
     */
    private class OperationsAllowedTableModel extends AbstractTableModel {
        // Inner column list for the Operations page.
        protected Vector columnIdentifiers = new Vector();
	
        /** Create the OperationsAllowedTableModel.
         * 
         */
        public OperationsAllowedTableModel() {
            super();
            // Column order here matches the indexes 0 and 1 used by every switch below.
            this.addColumn(RestObjectOperationsPanel.PANEL_OBJECT_OPERATIONS_HEADER_OPERATION);    // Operation
            this.addColumn(RestObjectOperationsPanel.PANEL_OBJECT_OPERATIONS_HEADER_ALLOWED);      // Allowed
        }
	
        /** Returns the value for the cell at columnIndex and rowIndex.
         * 
         */
        public Object getValueAt(int rowIndex, int columnIndex)  {
            Object value = null;
            switch (columnIndex) {
            case 0:  // Operation
                // The row index goes straight into the arrays, so getAllowed must be at least as
                // long as getOperations, because getRowCount counts only operations.
                value = objectDataModel.getOperations()[rowIndex];
                break;
            case 1:  // Allowed
                value = objectDataModel.getAllowed()[rowIndex];
                break;
            default:
                value = null;
                break;
            }
            return value;
        }
    
        /** Sets the value for the cell at columnIndex and rowIndex to aValue.
         * 
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            switch (columnIndex) {
            case 0:  // Operation
                // Null stays null; any other value is stored as its toString.
                objectDataModel.getOperations()[rowIndex] = aValue == null ? null : aValue.toString();
                break;
            case 1:  // Allowed
                // A Boolean is kept as is; anything else goes through Boolean.valueOf, so "true"
                // gives true and "1" gives false.
                objectDataModel.getAllowed()[rowIndex] = aValue == null ? null : aValue instanceof Boolean ? (Boolean)aValue : Boolean.valueOf(aValue.toString());
                break;
            }
            // Notifies listeners for just this one cell after the write.
            this.fireTableCellUpdated(rowIndex, columnIndex);
        }
	    
        /** Returns the number of columns in the model.
         * 
         */
        public int getColumnCount()  {
            return 2;
        }
    
        /** Returns the number of rows in the model.
         * 
         */
        public int getRowCount() {
            // getOperations must return a non-null array here, because its length is read
            // directly.
            return RestObjectOperationsPanel.this.objectDataModel.getOperations().length;
        }  
    
        /** Returns true if the cell at rowIndex and columnIndex is editable.
         * 
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the Allowed column can be edited; operation names are read only here.
            return columnIndex == 1; // Allowed
        }	
	
        /** Returns the location of the columnName passed in (0 based).
         * 
         */
        public int findColumn(String columnName) {
            // Null or unknown names return 0, the Operation column, where AbstractTableModel's own
            // findColumn returns -1.
            int columnIndex = 0;
            if (columnName != null) {
                if (columnName.equals(RestObjectOperationsPanel.PANEL_OBJECT_OPERATIONS_HEADER_OPERATION)) {
                    columnIndex = 0;  // Operation
                } else if (columnName.equals(RestObjectOperationsPanel.PANEL_OBJECT_OPERATIONS_HEADER_ALLOWED)) {
                    columnIndex = 1;  // Allowed
                }
            }
            return columnIndex;
        }
	    
        /** Returns the name of the column at columnIndex.
         * 
         */
        public String getColumnName(int columnIndex) {
            // Indexes other than 0 and 1 fall back to the Operation header.
            String columnName = RestObjectOperationsPanel.PANEL_OBJECT_OPERATIONS_HEADER_OPERATION;
            switch (columnIndex) {
            case 0:  // Operation
                columnName = RestObjectOperationsPanel.PANEL_OBJECT_OPERATIONS_HEADER_OPERATION;
                break;
            case 1:  // Allowed
                columnName = RestObjectOperationsPanel.PANEL_OBJECT_OPERATIONS_HEADER_ALLOWED;
                break;
            }
            return columnName;
        }
      
        /** Returns the most specific superclass for all cell values in the column.
         * 
         */
        public Class<?> getColumnClass(int columnIndex) {
            Class<?> columnClass = String.class;
            switch (columnIndex) {
            case 0:  // Operation
                columnClass = String.class;
                break;
            case 1:  // Allowed
                // Reporting Boolean for column 1 lets JTable treat its cells as booleans; other
                // indexes report String.
                columnClass = Boolean.class;
                break;
            }
            return columnClass;
        }
	
        public void addColumn(Object columnName) {
            columnIdentifiers.addElement(columnName);
            // Called from the constructor, this structure event reaches no table, because none is
            // attached yet.
            this.fireTableStructureChanged();
        }
	
    } // End of OperationsAllowedTableModel class.

    /** Inner ObjectDataModelListener Class.
     * 
     */
    private class ObjectDataModelListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            // Skips any property the checkbox handler is writing right now, so the handler's own
            // change does not resync the checkbox.
            synchronized(RestObjectOperationsPanel.this.ignorePropertyList) {
                if (!RestObjectOperationsPanel.this.ignorePropertyList.contains(propertyName)) {
                    if (e.getPropertyName().equals("operations") || e.getPropertyName().equals("allowed")) {
		        // A change to either array makes the table re-read the row count and every cell.
		        operationsAllowedTableModel.fireTableDataChanged();
                    }
                    else if (e.getPropertyName().equals("allowedSchemaDefault")) {
                        // Reads the current value from the model, not from the event, then mirrors
                        // it into the checkbox and the table's enabled state.
                        boolean isDefaultChecked = RestObjectOperationsPanel.this.objectDataModel.isAllowedSchemaDefault();
                        RestObjectOperationsPanel.this.useDefaultCheckBox.getModel().setSelected(isDefaultChecked);
                        RestObjectOperationsPanel.this.operationsAllowedTable.setEnabled(!isDefaultChecked);
                        RestObjectOperationsPanel.this.operationsAllowedTable.invalidate();
                        RestObjectOperationsPanel.this.operationsAllowedTable.repaint();
                    }
                }
           }
        }
    } // End of ObjectDataModelListener class.

}  // End of RestObjectOperationsPanel class.
