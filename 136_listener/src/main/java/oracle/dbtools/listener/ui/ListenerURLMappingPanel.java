/*
 * Shows the routing rules of a listener model in an editable table and writes them back to the
 * model. assignSettings picks the listener model, falling back to the global one, and fills the
 * table through addURLPattern; the user then adds, edits and removes rows. isValidURLMap checks
 * the rows, and getSettings rebuilds the model's URL mappings from them in setURLPatterns. Rule
 * types appear in the table as their NLS names and are mapped back to enum constants by matching
 * those names. A hidden fifth column carries each mapping's updated value, which is kept for
 * unchanged rows and replaced with the current time for new or changed ones.
 */
package oracle.dbtools.listener.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerURLMappings;
import oracle.dbtools.listener.model.ListenerURLMappings.ROUTING_RULE_TYPE;
import oracle.dbtools.listener.model.ListenerURLMappings.URLPattern;
import oracle.ide.controls.Toolbar;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * 
 * <div>
 * <h5>Description: Provide a panel for managing URL patterns where the content is hosted.
 * Used in both global settings and listener specific settings.</h5>
 * </div>
 */
public class ListenerURLMappingPanel extends ListenerSettings {


    /*
     * Empty String
     */
    private static final String EMPTY = "";
    /**
     * Separator that joins the four parts of a mapping key in mappingLookupKey.
     */
    private static final String DOT   = ".";

    /*
     * Columns in the URL mapping table
     */

    private static final int RULE_TYPE        = 0;
    private static final int RULE_PREFIX      = 1;
    private static final int RESTFUL_SCHEMA   = 2;
    private static final int RESTFUL_WORKSPACE= 3;
    /**
     * Model-only column: init removes it from the view, so it is never shown or edited, but
     * setURLPatterns still reads it from the model to keep a mapping's previous updated value.
     */
    private static final int UPDATED   = 4;


    /*
     * The URL mapping information is displayed in a table.
     */
    private JTable _table;

    /*
     * The model of the URL mapping table.
     */
    private DefaultTableModel _tableModel;
    
    
    /**
     * Constructor
     */
    public ListenerURLMappingPanel() {
        init();
    }

    /*
     * Initialize.
     * Create the URL mapping table and other controls
     * used in this panel
     */
    private void init () {
        
        setLayout (new GridBagLayout());
        setPreferredSize (new Dimension(300,275));

        
        /*
         * Setup the table used for holding all the URL mappings
         */
        _tableModel = new DefaultTableModel();

        // Columns are added in the same order as the index constants above, so model column n
        // holds the value for constant n.
        _tableModel.addColumn(ListenerArb.getString("COL_HDR_RULE_TYPE"));
        _tableModel.addColumn(ListenerArb.getString("COL_HDR_ROUTING_RULE"));
        _tableModel.addColumn(ListenerArb.getString("COL_HDR_RESTFUL_SCHEMA"));
        _tableModel.addColumn(ListenerArb.getString("COL_HDR_RESTFUL_WORKSPACE"));
        _tableModel.addColumn(ListenerArb.getString("COL_HDR_UPDATED"));
        
        /*
         * Table
         */
         _table = new JTable (_tableModel) {
            // Builds a fresh editor on every call: the rule type column gets a combo box listing
            // the NLS names from getRuleTypes, and every other column gets a plain text field.
            public TableCellEditor getCellEditor(int row, int column) {
                switch (column) {
                case RULE_TYPE:
                    return new DefaultCellEditor(new JComboBox(getRuleTypes()));
                case RULE_PREFIX:
                    return new DefaultCellEditor(new JTextField());
                case RESTFUL_SCHEMA:
                    return new DefaultCellEditor(new JTextField());
                case RESTFUL_WORKSPACE:
                    return new DefaultCellEditor(new JTextField());
                default:
                    return new DefaultCellEditor(new JTextField());
                }

              }
            // Every cell gets a new CustomCellRenderer, so the focused cell is drawn in white on
            // blue and all other cells in black on white.
            public TableCellRenderer getCellRenderer(int row, int column) {
                return new CustomCellRenderer();
              }
        }; 
        
        // Removing the column only from the column model hides UPDATED while its values stay in
        // the table model, so each row keeps its updated value through edits.
        TableColumn col = _table.getColumnModel().getColumn(UPDATED);
        _table.removeColumn(col);
        JTextPane descrip = new JTextPane();
        descrip = new JTextPane();
        descrip.setText( ListenerArb.getString("URL_DESCRIP") );
        descrip.setEditable (false);
        descrip.setOpaque (false);
        descrip.setRequestFocusEnabled (false);
        descrip.setFocusable (false);

        _table.setPreferredScrollableViewportSize(new Dimension(200, 200));
        JScrollPane scrollPane = new JScrollPane(_table);

        /*
         * Setup a toolbar to provide buttons for :
         *   - Add new URL mapping
         *   - Remove URL mapping
         */
        JButton addURL = new JButton();
        addURL.setIcon (OracleIcons.getIcon("add.png"));
        addURL.setToolTipText (ListenerArb.getString("ADD_URL_BUTTON"));

        JButton removeURL = new JButton();
        removeURL.setIcon (OracleIcons.getIcon("delete.png"));
        removeURL.setToolTipText (ListenerArb.getString("REMOVE_URL_BUTTON"));
        
        Toolbar tb = new Toolbar();
        tb.setFloatable (false);
        tb.add (addURL);
        tb.add (removeURL);

        JPanel toolBarPanel = new JPanel (new GridBagLayout());
        toolBarPanel.setBorder (BorderFactory.createEtchedBorder());

        /*
         * Add the toolbar
         */

        toolBarPanel.add (tb,
                          new GridBagConstraints (0,
                                                  0,
                                                  1, 1, 0.0, 0.0,
                                                  GridBagConstraints.FIRST_LINE_START,
                                                  GridBagConstraints.NONE,
                                                  new Insets (0, 0, 0, 0),
                                                  0, 0));


        // The glue in column 1 takes all spare width, which keeps the toolbar at the left edge.
        toolBarPanel.add (Box.createHorizontalGlue(),
                         new GridBagConstraints (1,
                                                 0,
                                                 1, 1, 1.0, 1.0, 
                                                 GridBagConstraints.CENTER,
                                                 GridBagConstraints.HORIZONTAL, 
                                                 new Insets (0, 0, 0, 0),
                                                 0, 0));

        /*
         * Layout all the controls
         */
        int gridRow = 0;
        if (descrip != null) {
            // Grid rows are the description at 0, the toolbar at 1 and the table from 2; only the
            // scroll pane has non-zero weights, so it takes all extra space when the panel grows.
            add (descrip, new GridBagConstraints (0, gridRow, 1, 1, 0.0, 0.0,
                 GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets (8, 0, 8, 8), 0, 0));
        }
        gridRow++;
        add (toolBarPanel, new GridBagConstraints (0, gridRow, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.FIRST_LINE_START, 
                                                   GridBagConstraints.HORIZONTAL, new Insets (8, 0, 0, 8), 0, 0));
        gridRow++;

        add (scrollPane, 
             new GridBagConstraints (0, gridRow , 1, 2, 1.0, 1.0,
                                     GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.BOTH, 
                                     new Insets (0, 0, 0, 8),
                                     0, 0));
        

        _table.addFocusListener (new FocusListener() {
                 public void focusGained (FocusEvent e) {
                 }
            
                // Committing the edit when the table loses focus pushes a half-typed value into
                // the table model, so a value typed into a cell and left by clicking elsewhere
                // still reaches isValidURLMap and setURLPatterns.
                public void focusLost (FocusEvent e) {
                    /*
                     * Accept any editor value even if focus moved
                     */
                    if (_table.getEditingColumn() > -1 && _table.getEditingRow() > -1) {
                        _table.getCellEditor().stopCellEditing();
                    }
                }
            });

        /*
         * Listener for add URL mapping button
         */
        addURL.addActionListener (new ActionListener() {
                public void actionPerformed( ActionEvent ae ) {
                    // Appends a row with every cell null, including UPDATED, so setURLPatterns
                    // treats it as new and stamps it with the current time once it has a rule type
                    // and a pattern.
                    addRow(null, null, null, null, null );
                }
            });

        /*
         * Listener for remove URL mapping button
         */
        removeURL.addActionListener (new ActionListener() {
                public void actionPerformed( ActionEvent ae ) {
                    /*
                     * Remove all selected rows
                     */
                    while (_table.getSelectedRowCount() > 0) {  
                        // Each removal shifts the selection, so the loop takes the lowest selected
                        // row each time until none is left; with rows 1 and 3 selected, row 1 goes
                        // first, then the former row 3, which is now row 2.
                        _tableModel.removeRow( _table.getSelectedRow() );
                    }
                }
            });
        
       

      

    }
    
    /*
     * Add a row in the URL mapping table. If the parameters are null then
     * add an empty row. Otherwise populate the cells with the values of the parameters.
     * 
     */
    private void addRow (String ruleType, String urlPattern, String schema, String workspace, String updated ) {
        // The array order must match the column constants; null cells render as empty and count as
        // empty in isEmpty.
        _tableModel.addRow(new Object[]{ruleType, urlPattern, schema, workspace, updated});
    }

    /**
     * Appends one row per non-null pattern of the current model without clearing the rows already
     * in the table, and returns quietly when the model has no mappings or no pattern list. The
     * rule type cell gets the enum's NLS name, which is what the combo box editor offers and what
     * getRuleTypeIndex maps back.
     */
    public void addURLPattern () {
        if (_model.getUrlMappings() == null) {
            return;
        }
        if (_model.getUrlMappings().getURLPatterns() == null) {
            return;
        }
        for (URLPattern urlMap: _model.getUrlMappings().getURLPatterns()) {
            if (urlMap != null) {
                addRow (urlMap.getRuleType().getNLSName(), 
                        urlMap.getURLPattern(), 
                        urlMap.getSchema(), 
                        urlMap.getWorkspace(),
                        urlMap.getUpdated());
            }
        }
    }
    
    /*
     * Write the table rows back to the model. Rows that are new or changed
     * get the current time as their updated value.
     */
    private void setURLPatterns() {

        /*
         * If the last cell edited was the last cell in the table, then set the value of that 
         * last cell in the table model. That way, the cell is not left in editing mode when
         * we get here.
         */
        if (_table != null && _table.getCellEditor() != null && _table.isEditing()) {
            _table.getCellEditor().stopCellEditing();
        }
        String ruleType = null;
        String pattern = null; 
        String schema = null;
        String workspace = null;
        String updated = null;
        
        // The key set must be built before the patterns are cleared on the next lines; it holds
        // one key per mapping as it stood before this save.
        HashSet<String> lookupMap = getLookupURLMap(_model.getUrlMappings().getURLPatterns());
        
        ListenerURLMappings urlMap = _model.getUrlMappings();
        // The model's list is rebuilt from scratch: rows with a blank pattern or rule type are
        // dropped, and the rest are added back in table order.
        urlMap.setURLPatterns (null); 
        for (int row = 0; row < _table.getRowCount(); row++) {
            pattern = (String)_table.getModel().getValueAt (row, RULE_PREFIX);
            ruleType = (String)_table.getModel().getValueAt (row, RULE_TYPE);
            if (!isEmpty(pattern) && !isEmpty(ruleType)) {
                // A rule type name that matches no constant falls back to index 0, the first
                // constant.
                int index = getRuleTypeIndex(ruleType);
                ROUTING_RULE_TYPE type = ROUTING_RULE_TYPE.values()[index];
                
                schema = (String)_table.getModel().getValueAt (row, RESTFUL_SCHEMA);
                workspace = (String)_table.getModel().getValueAt (row, RESTFUL_WORKSPACE);
                updated = (String)_table.getModel().getValueAt (row, UPDATED);
                // A row whose key matches an old mapping keeps the updated value it was loaded
                // with, and any other row, whether new or with a changed type, pattern, schema or
                // workspace, gets the current time. Because keys trim each part, changing " /x "
                // to "/x" counts as unchanged, while changing the workspace from "A" to "B" gives
                // a new key and a new timestamp.
                if (!lookupMap.contains(mappingLookupKey(type, pattern, schema, workspace))){
                    updated = Timestamps.toString(System.currentTimeMillis());
                }
                urlMap.addURLPattern (type, pattern, schema, workspace, updated);
            }
        }  
    }
    /**
     * Returns an empty set for a null list, so every row then counts as new.
     */
    private HashSet<String> getLookupURLMap(List<URLPattern> patterns) {
        HashSet<String> existingMap = new HashSet<String>();
        if (patterns == null) {
            return existingMap;
        }
        for (URLPattern urlMap: patterns) {
            existingMap.add(mappingLookupKey(urlMap.getRuleType(), urlMap.getURLPattern(), urlMap.getSchema(), urlMap.getWorkspace()));
        }
        return existingMap;
    }

    /**
     * Joins type, pattern, schema and workspace with dots, trimming each part and turning null or
     * blank into an empty part, so a null schema and a blank one give the same key. For example,
     * pattern "/a" with no schema or workspace gives the type string followed by "./a..".
     */
    private String mappingLookupKey(ROUTING_RULE_TYPE type, String pattern, String schema, String workspace) {
        return ( type == null? EMPTY: type.getType()) + DOT +
                (isEmpty(pattern)? EMPTY: pattern.trim())+ DOT +
                (isEmpty(schema)? EMPTY: schema.trim())+ DOT + 
                (isEmpty(workspace)? EMPTY: workspace.trim())
                ;
    }
    /**
     * Searches by display name and returns the constant's ordinal, which setURLPatterns uses to
     * index values(), or 0 when no name matches.
     */
    private int getRuleTypeIndex(String type) {
        ROUTING_RULE_TYPE[] types = ListenerURLMappings.ROUTING_RULE_TYPE.values();
        for (ROUTING_RULE_TYPE v: types) {
            if (v.getNLSName().equals(type)) {
                return v.ordinal();
            }
        }
        return 0;
    }

    /**
     * Display names are listed in enum declaration order, which is the order the combo box shows
     * them.
     */
    private String[] getRuleTypes() {
        ArrayList<String> ruleTypes = new ArrayList<String>();
        ListenerURLMappings.ROUTING_RULE_TYPE[] types = ListenerURLMappings.ROUTING_RULE_TYPE.values();
        for (ROUTING_RULE_TYPE v: types) {
            ruleTypes.add(v.getNLSName());
        }
        String[] typesAry = new String[ruleTypes.size()];
        ruleTypes.toArray(typesAry);
        return typesAry;
    }
    /**
     * True for null, empty or whitespace-only text; it decides which rows are saved and how each
     * part of a lookup key is built.
     */
    private boolean isEmpty(String x) {
        return x == null || x.isEmpty() || x.trim().length() == 0;
    }
    /**
     * Replaces the default selection colours: only the focused cell is highlighted, in white on
     * blue, and every other cell, selected or not, is drawn in black on white.
     */
    class CustomCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        public CustomCellRenderer() {
                super();
              }

        public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (hasFocus) {
                c.setBackground(Color.BLUE);
                c.setForeground(Color.WHITE);
            } else {
                c.setBackground(Color.WHITE);
                c.setForeground(Color.BLACK);
            }

            return c;
        }
    }
    /**
     * Checks every row, reports all problems in one error dialog and returns false if there were
     * any. A row is rejected when it has a pattern but no rule type, a rule type but no pattern,
     * or a schema or workspace with neither; fully blank rows pass and are later dropped by
     * setURLPatterns.
     */
    public boolean isValidURLMap() {
                
        /*
         * If the last cell edited was the last cell in the table, then set the value of that 
         * last cell in the table model. That way, the cell is not left in editing mode when
         * we get here.
         */
        if (_table != null && _table.getCellEditor() != null && _table.isEditing()) {
            _table.getCellEditor().stopCellEditing();
        }
        
        String ruleType = null;
        String pattern = null; 
        String schema = null;
        String workspace = null;
        
        StringBuffer buffer = new StringBuffer();
        for (int row = 0; row < _table.getRowCount(); row++) {
            pattern = (String)_table.getModel().getValueAt (row, RULE_PREFIX);
            ruleType = (String)_table.getModel().getValueAt (row, RULE_TYPE);
            schema = (String)_table.getModel().getValueAt (row, RESTFUL_SCHEMA);
            workspace = (String)_table.getModel().getValueAt (row, RESTFUL_WORKSPACE);

            if ( (ruleType == null || ruleType.trim().length() == 0)
                    && pattern != null && pattern.trim().length() != 0) {
                // Row numbers in messages are 1-based, so the table row at index 0 is reported as
                // row 1.
                buffer.append(ListenerArb.format("URL_MAP_ROW_RULE_TYPE_MISSING", Integer.toString(row + 1))).append("\n");
            } else if ((pattern == null || pattern.trim().length() == 0)
                     && (ruleType != null && ruleType.trim().length() != 0)) {
                buffer.append(ListenerArb.format("URL_MAP_ROW_MISSING_PREFIX", Integer.toString(row + 1))).append("\n");
            } else if ((schema != null && schema.trim().length() != 0 || (workspace != null && workspace.trim().length() != 0))
                    && (pattern == null || pattern.trim().length() == 0)
                    && (ruleType == null || ruleType.trim().length() == 0)) {
                    buffer.append(ListenerArb.format("URL_MAP_ROW_MISSING_BOTH", Integer.toString(row + 1))).append("\n");
            } 
        }

        if (buffer.length() > 0) {
            showErrors(buffer.toString());
            return false;
        }
        return true;
    }
        
    private void showErrors (String errorMsg) {
        MessageDialog.error (null, errorMsg, ListenerArb.getString("URL_ERROR_TITLE"), null);
    }
 

    /*
     * Assign the model settings to the panel control values
     */
    public void assignSettings (ListenerModel globalModel, ListenerModel model) {
        // A listener-specific model takes precedence; the global one is used only when none is
        // given.
        _model = ( model == null? globalModel : model );

        // Without a model or mappings, the table stays as it is and nothing is highlighted.
        if (_model == null || _model.getUrlMappings() == null)  {
            return;
        }
        addURLPattern();
        if (_parentModel != null) {
            highlightGlobalValues (_parentModel);
        }
    }

    /*
     * Resets the model.
     */
    public boolean resetSettings(){
        // no resets are allowed in this panel
        return false;
    }
    /*
     * Get the information from controls and assign it to the model.
     */
    public ListenerModel getSettings() {
        // Without a model or mappings, the table is not written back, and the model, possibly
        // null, is returned unchanged.
        if (_model == null || _model.getUrlMappings() == null)  {
            return _model;
        }

        // Rows that isValidURLMap would reject are not reported here; they are dropped because
        // they lack a pattern or a rule type.
        setURLPatterns();
 
        return _model;
    }

}
