/*
 * Shows a RestObjectData's member aliases in a two-column table with one editable visible flag per
 * row, plus two buttons that set every flag to true or to false at once. The inner table model
 * answers each cell request by indexing into the arrays returned by getMemberAliases and
 * getVisible, and writes edits back by index into those same arrays. The constructor registers a
 * property listener on the model before building the UI, and that listener re-reads the table when
 * "memberNames" or "visible" change, unless the name is held in ignorePropertyList. Callers call
 * updatePanel to make the table re-read the model.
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

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.model.RestObjectData;

/**
 * RestObjectMembersPanel class.
 * 
 */
public class RestObjectMembersPanel extends JPanel {
    
    /**
     * Header texts are loaded from the resource bundle once, at class load; findColumn and
     * getColumnName compare against these exact strings.
     */
    public static final String PANEL_OBJECT_MEMBERS_HEADER_MEMBER = AutoRestArb.get("PANEL_OBJECT_MEMBERS_HEADER_MEMBER");
    public static final String PANEL_OBJECT_MEMBERS_HEADER_VISIBLE = AutoRestArb.get("PANEL_OBJECT_MEMBERS_HEADER_VISIBLE");
    
    /**
     * The table model reads this object on every cell and row-count request, so it must be set
     * before the table is shown.
     */
    private transient RestObjectData restObjectDataModel;
    /**
     * Set by setExistingNames; while it is null or empty, isExistModuleName returns false.
     */
    private transient List<String> existingNames;
    /**
     * Created or cleared by validInfo and iterated by getErrorMessage, so validInfo must run
     * before getErrorMessage or the loop meets a null list.
     */
    private transient ArrayList<String> _errMsg;
    /**
     * Property names the model listener skips; every read of it synchronizes on the list itself.
     */
    private ArrayList<String> ignorePropertyList = new ArrayList<String>();
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private transient ObjectDataModelListener objectDataModelListener = new ObjectDataModelListener();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JScrollPane membersVisibleScrollPane = new JScrollPane();
    private JTable membersVisibleTable = new JTable();
    private transient MembersVisibleTableModel membersVisibleTableModel = new MembersVisibleTableModel();
    private JButton selectAllButton = new JButton();
    private JButton deselectAllButton = new JButton();

    /**
     * Creates the RestObjectMembersPanel component.
     * 
     */
    public RestObjectMembersPanel(RestObjectData model) {
        super();
        this.restObjectDataModel = model;
        // A null model throws NullPointerException here, before any UI is built.
        this.restObjectDataModel.addPropertyChangeListener(objectDataModelListener);
        // Runs after the listener is registered and the field initializers have created the table
        // model.
        jbInit();
    }

    /**
     * Creates and sets up each UI component and the Panel layout.
     * 
     */
    private void jbInit() {
        // This fires before the model is attached to the table, so no table receives the event
        // yet.
        this.initialise();
	
        this.setName("RestObjectMembersPanel");
        this.setLayout(gridBagLayout1);

        membersVisibleTable.setName("membersVisibleTable");
        // Makes JTable stop the edit when focus leaves, so a ticked checkbox reaches setValueAt
        // instead of staying in the open editor.
        membersVisibleTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        membersVisibleTable.setModel(membersVisibleTableModel);

        selectAllButton.setName("selectAllButton");
        selectAllButton.setText("All visible");
        // The resource text replaces the literal set on the previous line.
        selectAllButton.setText(AutoRestArb.get("PANEL_OBJECT_MEMBERS_SELECT_ALL_VISIBLE"));
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAllButton_actionPerformed(e);
            }
        });
	
        deselectAllButton.setName("deselectAllButton");
        deselectAllButton.setText("None visible");
        deselectAllButton.setText(AutoRestArb.get("PANEL_OBJECT_MEMBERS_DESELECT_ALL_VISIBLE"));
        deselectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deselectAllButton_actionPerformed(e);
            }
        });

        // Columns 0 and 1 exist here because setModel made JTable create one column per
        // getColumnCount, which is 2.
        membersVisibleTable.getColumnModel().getColumn(0).setHeaderRenderer(new LabelColumnHeaderRenderer());

        // The same class renders and edits column 1, the only column isCellEditable allows.
        membersVisibleTable.getColumnModel().getColumn(1).setCellRenderer(new CheckBoxTableCellRendererEditor());
        membersVisibleTable.getColumnModel().getColumn(1).setCellEditor(new CheckBoxTableCellRendererEditor());
        membersVisibleTable.getColumnModel().getColumn(1).setHeaderRenderer(new CheckBoxColumnHeaderRenderer());

        membersVisibleScrollPane.setName("membersVisibleScrollPane");
        membersVisibleScrollPane.getViewport().add(membersVisibleTable, null);
        // The scroll pane spans three grid columns and takes weight 1.0 both ways, so it gets all
        // extra space; the buttons sit in row 1, columns 0 and 1, with no weight.
        this.add(membersVisibleScrollPane, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        this.add(selectAllButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        this.add(deselectAllButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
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

        if (this._errMsg.size() > 0) {
            valid = false;
        }
	
        if (this._errMsg.size() > 0) {

        }
	
        // The result is false exactly when the list holds a message after the checks.
        if (this._errMsg.size() > 0) valid = false;
	
        return valid;
    }

    /**
     * Returns current edited ObjectData values.
     * 
     */
    public RestObjectData getValues() {
        return this.restObjectDataModel;
    }
    
    /**
     * Returns the validation error message.
     * 
     */
    public String getErrorMessage() {
        StringBuffer errMsgStr = new StringBuffer();
        // Each message ends in a newline, so messages "A" and "B" give "A\nB\n" and an empty list
        // gives "".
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
        if (this.restObjectDataModel != null) {
            // Makes the table re-read the row count and every cell from the model.
            this.membersVisibleTableModel.fireTableDataChanged();
        }
    }
    
    public void updatePanel() {
        this.initialise();
    }

    /**
     * Action listener for selectAllButton.
     * 
     */
    private void selectAllButton_actionPerformed(ActionEvent e) {
        if(this.restObjectDataModel!= null) {
            // A null array skips the writes, but the table is still told to refresh.
            Boolean[] visible = this.restObjectDataModel.getVisible();
            if(visible!= null) {
                for (int i = 0; i < visible.length; ++i) {
                    // Writes by index into the array that getVisible returns on each pass.
                    this.restObjectDataModel.getVisible()[i] = Boolean.TRUE;
                }
            }
            // One data-changed event repaints every row after the loop, instead of one event per
            // cell.
            this.membersVisibleTableModel.fireTableDataChanged();
        }
    }
    
    /**
     * Action listener for deselectAllButton.
     * 
     */
    private void deselectAllButton_actionPerformed(ActionEvent e) {
        if(this.restObjectDataModel!= null) {
            Boolean[] visible = this.restObjectDataModel.getVisible();
            if(visible!= null) {
                for (int i = 0; i < visible.length; ++i) {
                    // Same as the select-all loop, but stores Boolean.FALSE.
                    this.restObjectDataModel.getVisible()[i] = Boolean.FALSE;
                }
            }
            this.membersVisibleTableModel.fireTableDataChanged();
        }
    }
    
    /** inner class for the Object Members page.
     * 
     */
    private class MembersVisibleTableModel extends AbstractTableModel {
        // Inner column list for the Object Members page.
        protected Vector columnIdentifiers = new Vector();
	
        /** Create the MembersModel.
         * 
         */
        public MembersVisibleTableModel() {
            super();
            // Column order here matches the indexes 0 and 1 used by every switch below.
            this.addColumn(PANEL_OBJECT_MEMBERS_HEADER_MEMBER);  // Member
            this.addColumn(PANEL_OBJECT_MEMBERS_HEADER_VISIBLE);  // Visible
        }
	
        /** Returns the value for the cell at columnIndex and rowIndex.
         * 
         */
        public Object getValueAt(int rowIndex, int columnIndex)  {
            Object value = null;
            switch (columnIndex) {
            case 0:  // Member
                // The row index goes straight into the arrays, so getVisible must be at least as
                // long as getMemberAliases, because getRowCount counts only aliases.
                value = restObjectDataModel.getMemberAliases()[rowIndex];
                break;
            case 1:  // Visible
                value = restObjectDataModel.getVisible()[rowIndex];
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
            case 0:  // Member
                // Null stays null; any other value is stored as its toString.
                restObjectDataModel.getMemberAliases()[rowIndex] = aValue == null ? null : aValue.toString();
                break;
            case 1:  // Visible
                // A Boolean is kept as is; anything else goes through Boolean.valueOf, so "TRUE"
                // gives true and "yes" gives false.
                restObjectDataModel.getVisible()[rowIndex] = aValue == null ? null : aValue instanceof Boolean ? (Boolean)aValue : Boolean.valueOf(aValue.toString());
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
            String[] names = restObjectDataModel.getMemberAliases();
            // A null alias array gives zero rows, so the table shows empty instead of failing.
            return names != null ? names.length : 0;
        }  
    
        /** Returns true if the cell at rowIndex and columnIndex is editable.
         * 
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the Visible column can be edited; member aliases are read only here.
            return columnIndex == 1; // Visible
        }	
	
        /** Returns the location of the columnName passed in (0 based).
         * 
         */
        public int findColumn(String columnName) {
            // Null or unknown names return 0, the Member column, where AbstractTableModel's own
            // findColumn returns -1.
            int columnIndex = 0;
            if (columnName != null) {
                if (columnName.equals(PANEL_OBJECT_MEMBERS_HEADER_MEMBER)) {
                    columnIndex = 0;  // Member
                } else if (columnName.equals(PANEL_OBJECT_MEMBERS_HEADER_VISIBLE)) {
                    columnIndex = 1;  // Visible
                }
            }
            return columnIndex;
        }
	    
        /** Returns the name of the column at columnIndex.
         * 
         */
        public String getColumnName(int columnIndex) {
            // Indexes other than 0 and 1 fall back to the Member header.
            String columnName = PANEL_OBJECT_MEMBERS_HEADER_MEMBER;
            switch (columnIndex) {
            case 0:  // Member
                columnName = PANEL_OBJECT_MEMBERS_HEADER_MEMBER;
                break;
            case 1:  // Visible
                columnName = PANEL_OBJECT_MEMBERS_HEADER_VISIBLE;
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
            case 0:  // Member
                columnClass = String.class;
                break;
            case 1:  // Visible
                // Reporting Boolean for column 1 lets JTable treat its cells as booleans; other
                // indexes report String.
                columnClass = Boolean.class;
                break;
            }
            return columnClass;
        }
	
        public void addColumn(Object columnName) {
            columnIdentifiers.addElement(columnName);
            // Called from the constructor, this structure event reaches no listeners because no
            // table is attached yet.
            this.fireTableStructureChanged();
        }
	
    } // End of MembersVisibleTableModel class.

    /** Inner ObjectDataModelListener Class.
     * 
     */
    private class ObjectDataModelListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            // Locks the same list that writers synchronize on, so a name cannot be added or
            // removed during the check.
            synchronized(RestObjectMembersPanel.this.ignorePropertyList) {
                if (!RestObjectMembersPanel.this.ignorePropertyList.contains(propertyName)) {
                    try {
                        // Only these two property names refresh the table; every other change is
                        // ignored here.
                        if (e.getPropertyName().equals("memberNames") || e.getPropertyName().equals("visible")) {
                            // Any exception from the refresh is caught, so it does not propagate
                            // back into the model's event firing.
                            membersVisibleTableModel.fireTableDataChanged();
                        }
                    }
                    catch (Exception ex) {
                        // Nothing to do here.
                    }
                }
            }
        }
    } // End of ObjectDataModelListener class.

}  // End of RestObjectMembersPanel class.
