/*
 * Builds a Swing panel that shows database definition attributes in a table, either read-only with
 * name and value columns, or editable with definition and validation status columns as well. In
 * editable mode the constructor loads the attributes offered for the given type from the grid
 * object and drops any excluded names. It fills a combo box with the optional attributes and seeds
 * the table with every mandatory one. The list selectedAttributes is the one store:
 * DBDefTableModel reads and writes rows through it, ValueCellEditor picks an editor per row from
 * it, and add, remove and update change it and then fire a data change.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.utils.LongTextEditor;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

@SuppressWarnings("serial")
public class AttributesDefinitionPanel extends JPanel implements ActionListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Column headers for the current mode, set by initGUIWR or initGUIRO; the table model takes
     * both its column count and its column names from this array, so it must be set before the
     * model is first queried.
     */
    static String[] HEADER;
    static final String[] HEADER_WR = { Messages.getString("TimesTenGrid.attributeColumn"),
                    Messages.getString("TimesTenGrid.valueColumn"),
                    Messages.getString("TimesTenGrid.definitionColumn"),
                    Messages.getString("TimesTen.common.status") };
    static final String[] HEADER_RO = { Messages.getString("TimesTenGrid.attributeColumn"),
                    Messages.getString("TimesTenGrid.valueColumn") };
    /**
     * Empty string used both as the name and the definition of a new custom attribute and as the
     * starting text of the generic value editor.
     */
    static final String CUSTOM_ATTRIBUTE = "";
    static final int ATTRIBUTE_COLUMN_INDEX = 0;
    static final int VALUE_COLUMN_INDEX = 1;
    static final int DEFINITION_COLUMN_INDEX = 2;
    /**
     * Column indexes match the order of HEADER_WR; read-only mode uses only the first two.
     */
    static final int STATUS_COLUMN_INDEX = 3;
    /**
     * Rows shown in the table, in display order; every model, editor and renderer lookup indexes
     * into this list by table row.
     */
    private ArrayList<DBDefAttribute> selectedAttributes = new ArrayList<DBDefAttribute>();
    /**
     * Attributes offered for the panel's type; only set in editable mode, where the combo box and
     * setAttributeValue draw on it.
     */
    private ArrayList<DBDefAttribute> availableAttributes;
    private boolean readOnly;
    private boolean addCustomAttrOption;
    /**
     * True when the grid object's K value is above 1; it picks the default of
     * DurablePrepareToCommit in addAttribute.
     */
    private boolean kSafeEnabled;
    private JTable _table;
    private JButton _addButton;
    private JButton _deleteButton;
    private JComboBox<DBDefAttribute> _availableAttributesComboBox;
    private JScrollPane _scrollPane;
    private DBDefTableModel _model;
    private Logger logger = Logger.getLogger(this.getClass().getName());
    private ValueCellEditor vce;
  private DBDefAttribute.DBDefAttributeType type;
  /**
   * Holds "/" plus the database name; the datastore document filter and focus listener use its
   * length to find where the editable path ends.
   */
  private String dbNameSuffix;       //used for the datastore attribute

    /**
     * Enable/Disable all components on panel
     * 
     * @param enable
     */
    public void enableAllComponents(boolean enable)
    {
        // In read-only mode the buttons and the combo box are never created, so each component is
        // checked for null before it is switched.
        if (_table != null)
            _table.setEnabled(enable);

        if (_addButton != null)
            _addButton.setEnabled(enable);

        if (_deleteButton != null)
            _deleteButton.setEnabled(enable);

        if (_availableAttributesComboBox != null)
            _availableAttributesComboBox.setEnabled(enable);
    }

  public AttributesDefinitionPanel(boolean readOnly,
                                         boolean addCustomAttrOption,
                                         DBDefAttribute.DBDefAttributeType type,
                                         GridObject gObject)
  {
      // Delegates with a null exclusion list, so every attribute of the type is offered.
      this(readOnly, addCustomAttrOption, type, gObject, null);
  }

    /**
     * @param addCustomAttrOption true to offer a custom attribute entry in the combo box
     * @param exclude names of attributes that are not offered
     */
  public AttributesDefinitionPanel(boolean readOnly, boolean addCustomAttrOption,
                                         DBDefAttribute.DBDefAttributeType type,
                                         GridObject gObject, List<String> exclude)
  {
      this.type = type;
      // Read-only mode builds only the table and loads no attributes; rows come later through
      // update.
      if (readOnly) {
        initGUIRO();
      }
      else {
        this.addCustomAttrOption = addCustomAttrOption;
        if (gObject != null) {
          availableAttributes = gObject.getAttributesUtil()
                          .getAttributes(type);
        }
        // Stepping i back after a removal keeps the loop on the element that slid into the freed
        // slot; for example, removing index 2 of five items moves the old index 3 to 2, which the
        // next pass then checks. A null exclude list ends the loop at once.
        for (int i = 0; i < availableAttributes.size()
                        && exclude != null; i++) {
          String attributeName = availableAttributes.get(i).getAttribute();
          if (exclude.contains(attributeName)) {
            availableAttributes.remove(i);
            i--;
          }
        }
        // For example, a K value of 2 turns K-safety on and makes DurablePrepareToCommit default
        // to "0" when it is added.
        kSafeEnabled = gObject.getProperties().getK() > 1;
        initGUIWR();
        // Must follow initGUIWR, since addAttribute and the refresh need _model to exist.
        addDefaultAttributes();
      }
  }

  public DBDefAttribute.DBDefAttributeType getType()
  {
    return type;
  }

    /**
     * Replaces the displayed attributes and refreshes the table.
     *
     * @param attributes
     */
    public void update(List<DBDefAttribute> attributes) {
        // The panel keeps the given list object itself rather than a copy, so later changes by
        // either side show up in both; the cast means the argument has to be an ArrayList.
        selectedAttributes = (ArrayList<DBDefAttribute>) attributes;

        // Table updates must happen on the event dispatch thread: on it the work runs directly;
        // otherwise invokeAndWait runs it there and blocks until the columns are resized and the
        // table repainted.
        if (SwingUtilities.isEventDispatchThread()) {
            TableColumnSizer.setColumnsWidthToFit(_table, true, true);
            _model.fireTableDataChanged();
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        TableColumnSizer.setColumnsWidthToFit(_table, true, true);
                        _model.fireTableDataChanged();
                    }
                });
            } catch (InvocationTargetException | InterruptedException e) {
                // An interrupt or a failure inside the Runnable is only logged, so the caller
                // cannot tell whether the refresh happened.
                logger.log(Level.INFO, e.getMessage());
            }
        }
    }

    /**
     * Removes all attributes.
     */
    public void clearTable() {
        // Clears the list in place and passes the same object back, so update keeps sharing it and
        // just refreshes the table.
        selectedAttributes.clear();
        update(selectedAttributes);
    }

    /*
     * Initialize Write components
     */
   private void initGUIWR()
   {
     setLayout(new GridBagLayout());
     // Switches the shared header array to the four-column layout before the model is created
     // below.
     HEADER = HEADER_WR;
     readOnly = false;
     _addButton = new JButton(Messages.getString("TimesTenGrid.add"));
    _addButton.setName(Messages.getString("TimesTenGrid.add"));
     _addButton.addActionListener(this);
     _deleteButton = new JButton(Messages.getString("TimesTenGrid.delete"));
    _deleteButton.setName(Messages.getString("TimesTenGrid.delete"));
     _deleteButton.addActionListener(this);
     // Create combo box
     _availableAttributesComboBox = new JComboBox<DBDefAttribute>();
    _availableAttributesComboBox.setName("_availableAttributesComboBox");
     // Mandatory attributes are left out of the combo box because addDefaultAttributes already
     // places them in the table and removeAttributes never takes them out.
     for (DBDefAttribute attribute : availableAttributes) {
       if (!(attribute.isMandatory())) {
         _availableAttributesComboBox.addItem(attribute);
       }
     }

     // The custom entry acts only as a marker in the combo box; actionPerformed recognises it by
     // its CUSTOM type and adds a fresh blank attribute instead.
     if (addCustomAttrOption) {
       CustomAttribute customAttribute = new CustomAttribute(
                       Messages.getString("TimesTenGrid.customAttribute"),
                       CUSTOM_ATTRIBUTE);
       _availableAttributesComboBox.addItem(customAttribute);
     }

     // Create table
     _model = new DBDefTableModel();
     _table = new JTable(_model)
     {
        // tooltip implementation: show all cells content
       @Override
       public String getToolTipText(MouseEvent e)
       {
         String tip = ""; //$NON-NLS-1$
         Point p = e.getPoint();
         int rowIndex = rowAtPoint(p);
         int colIndex = columnAtPoint(p);

         try {
           // On an enum value cell the tooltip shows the description of the chosen value; any
           // other cell shows its text. A point below the last row gives rowAtPoint -1, the list
           // lookup throws, and the catch leaves the tip empty.
           if ((colIndex == VALUE_COLUMN_INDEX)
                           && (selectedAttributes.get(rowIndex) instanceof EnumAttribute)) {
             // Show the enum value description
             EnumAttribute attr = (EnumAttribute) selectedAttributes
                             .get(rowIndex);
             tip = attr.getEnumValueDescription();
           } else {
             tip = _table.getValueAt(rowIndex, colIndex).toString();
           }
         } catch (RuntimeException e1) {
           logger.log(Level.INFO, "Attribute description:" + e1.getMessage()); //$NON-NLS-1$
         }

         return tip;
       }

       private static final long serialVersionUID = 1L;
     };
     // Makes the table stop editing when focus moves elsewhere, so a value typed into a cell is
     // committed through setValueAt rather than lost.
     _table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
     JPopupMenu popupMenu = new JPopupMenu();
     JMenuItem deleteItem = new JMenuItem(Messages.getString("TimesTenGrid.delete"));
     deleteItem.addActionListener(new ActionListener()
     {
       @Override
       public void actionPerformed(ActionEvent e)
       {
         // Deletes all selected rows from the context menu, the same way the Delete button does.
         removeAttributes(_table.getSelectedRows(), true);
       }
     });
     popupMenu.add(deleteItem);
     _table.setComponentPopupMenu(popupMenu);
     // Only the value column gets the custom renderer and editor; the masking of passwords in
     // editable mode depends on this renderer.
     _table.getColumnModel().getColumn(VALUE_COLUMN_INDEX)
                     .setCellRenderer(new MyCellRenderer());
     TableColumn column = _table.getColumnModel()
                     .getColumn(VALUE_COLUMN_INDEX);
     vce = new ValueCellEditor();
     column.setCellEditor(vce);

     _scrollPane = new JScrollPane(_table);
     // Add the components
     add(_availableAttributesComboBox, new GridBagConstraints(0, 0, 1, 1, 0,
                     0, GridBagConstraints.LINE_END, GridBagConstraints.NONE,
                     new Insets(10,
                                     10, 0, 10), 0, 0));
     add(_addButton, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                     GridBagConstraints.LINE_END, GridBagConstraints.NONE,
                     new Insets(10,
                                     10, 0, 10), 0, 0));
     add(_deleteButton, new GridBagConstraints(2, 0, 1, 1, 0, 0,
                     GridBagConstraints.LINE_END, GridBagConstraints.NONE,
                     new Insets(10,
                                     10, 0, 10), 0, 0));
     add(_scrollPane, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0,
                     GridBagConstraints.CENTER, GridBagConstraints.BOTH, new
                     Insets(10,
                                     10, 10, 10), 0, 0));
     TableColumnSizer.setColumnsWidthToFit(_table, true, true);
   }

  /*
   * Initialize Read only components
   */
  private void initGUIRO()
  {
    setLayout(new GridBagLayout());
    // Switches the shared header array to the two-column layout, so the model reports only name
    // and value.
    HEADER = HEADER_RO;
    readOnly = true;
    _model = new DBDefTableModel();
    _table = new JTable(_model)
    {
       // tooltip implementation: show all cells content
      @Override
      public String getToolTipText(MouseEvent e)
      {
        String tip = ""; //$NON-NLS-1$
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);

        try {
          // Same tooltip rule as the editable table, except a failed lookup is logged at SEVERE
          // rather than INFO.
          if ((colIndex == VALUE_COLUMN_INDEX)
                          && (selectedAttributes.get(rowIndex) instanceof EnumAttribute)) {
            // Show the enum value description
            EnumAttribute attr = (EnumAttribute) selectedAttributes
                            .get(rowIndex);
            tip = attr.getEnumValueDescription();
          } else {
            tip = _table.getValueAt(rowIndex, colIndex).toString();
          }
        } catch (RuntimeException e1) {
          logger.log(Level.SEVERE, "Attribute description:" + e1.getMessage()); //$NON-NLS-1$
        }
        return tip;
      }

      private static final long serialVersionUID = 1L;
    };
    // Turning off row, column and cell selection leaves the read-only table purely for display.
    _table.setRowSelectionAllowed(false);
    _table.setColumnSelectionAllowed(false);
    _table.setCellSelectionEnabled(false);
    _scrollPane = new JScrollPane(_table);
    add(_scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(10, 10, 10, 10), 0, 0));
    TableColumnSizer.setColumnsWidthToFit(_table, true, true);
  }

  public void setAutoresizeTableOff()
  {
    // With auto-resize off the columns keep their fitted widths and the scroll pane scrolls
    // sideways when they are wider than the view.
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }

    private void addDefaultAttributes()
    {
        for (DBDefAttribute attribute : availableAttributes) {
            if (attribute.isMandatory() == true) {
                // Each mandatory attribute gets its default value, and refresh is turned off per
                // row so the table fires a single change after the loop.
                addAttribute(attribute, -1, false, true);
            }
        }
        _model.fireTableDataChanged();
    }

    /**
     * Listener for the "Add" and "Delete" button in the combo box section.
     */
    public void actionPerformed(ActionEvent e)
    {
        // The source is compared by identity to tell the two buttons apart; this panel is the
        // listener for both.
        if (e.getSource() == _addButton) {
            DBDefAttribute selectedAttr = (DBDefAttribute) _availableAttributesComboBox
                            .getSelectedItem();

            // A custom selection adds a new, blank custom attribute
            if (selectedAttr.getAttributeType() == DBDefAttribute.DBDefAttributeType.CUSTOM) {
                // Each Add of the custom option creates a new attribute with an empty name and
                // definition, left without defaults so the user fills in both cells.
                DBDefAttribute customAttribute = new CustomAttribute(
                                CUSTOM_ATTRIBUTE, CUSTOM_ATTRIBUTE);
                addAttribute(customAttribute, -1, true, false);
            } else {
                // A predefined attribute is added with its default value; if it is already in the
                // table, addAttribute shows an error and adds nothing.
                addAttribute(selectedAttr, -1, true, true);
            }
        } else if (e.getSource() == _deleteButton) {
            removeAttributes(_table.getSelectedRows(), true);
        }
    }

  /**
   * Adds an attribute to the table.
   * @param applyDefault true to apply defaults when user adds new attribute,
   * false for all values from dsn file.
   */
    private void addAttribute(DBDefAttribute attribute, int index,
                    boolean refresh, boolean applyDefault)
    {
        // Validate that attribute is not already defined
        if (selectedAttributes.contains(attribute)) {
            // Duplicate check relies on the attribute's contains/equals behaviour; the row list is
            // left unchanged after the message.
            Common.displayErrorMsg(this,
                            Messages.getString("TimesTenGrid.repeatedAttribute"));
            return;
        }

      if (applyDefault) {
        // DurablePrepareToCommit defaults to "0" when K-safety is on and "1" otherwise; all other
        // attributes take their own default. With applyDefault false, such as for values read from
        // a DSN, the value already set on the attribute stays.
        if (attribute.getAttribute().equalsIgnoreCase("DurablePrepareToCommit")) {
          // The default for this attribute depends on whether K-safety is enabled
          if (kSafeEnabled) {
            attribute.setValueFromString("0");
          } else {
            attribute.setValueFromString("1");
          }
        } else {
          attribute.setValueToDefault();
        }
      }

      // An index of -1 appends; any other index inserts only if it lies strictly between 0 and
      // size minus 1, for example 1 or 2 in a list of four, and otherwise the attribute is not
      // added.
      if (index == -1) {
        selectedAttributes.add(attribute);
      } else if (index > 0 && index < (selectedAttributes.size() - 1)) {
        selectedAttributes.add(index, attribute);
      }

      if (refresh) {
        _model.fireTableDataChanged();
      }
    }

    private void removeAttributes(int[] indexes, boolean refresh)
    {
        // Sorting and walking from the highest index down keeps earlier indexes valid while rows
        // are removed; for selected rows 1 and 3, row 3 goes first and row 1 still points at the
        // same attribute.
        Arrays.sort(indexes);
        for (int i = indexes.length - 1; i >= 0; i--) {

            // Mandatory rows are skipped silently, so deleting a mix removes only the optional
            // ones.
            if (selectedAttributes.get(indexes[i]).isMandatory() == false) {
                // Just remove non mandatory attributes
                selectedAttributes.remove(indexes[i]);
            }
        }

        if (refresh) {
            _model.fireTableDataChanged();
        }
    }

    /**
     * Returns a list of attributes selected by the user
     * 
     * @return selected attributes
     */
    public ArrayList<DBDefAttribute> getSelectedAttributes()
    {
        // Returns the live list, not a copy; changes by the caller alter the table's rows
        // directly.
        return selectedAttributes;
    }

    /**
     * Sets the value
     * 
     * @param attributeName
     * @param value
     */
    public boolean setAttributeValue(String attributeName, String value)
    {
        // Names match case-insensitively; an attribute already in the table just gets its new
        // value and no refresh is fired.
        for (DBDefAttribute attribute : selectedAttributes) {
            if (attribute.getAttribute().equalsIgnoreCase(attributeName)) {
                attribute.setValueFromString(value);
                return true;
            }
        }

        // Otherwise the first matching non-custom attribute from the offered list gets the value
        // and is appended without defaults, so the given value is kept; false means no attribute
        // has that name.
        for (DBDefAttribute attribute : availableAttributes) {
            if (attribute.getAttributeType() != DBDefAttribute.DBDefAttributeType.CUSTOM) {
                if (attribute.getAttribute().equalsIgnoreCase(attributeName)) {
                    attribute.setValueFromString(value);
                    addAttribute(attribute, -1, true, false);
                    return true;
                }
            }
        }
        return false;
    }

    public void addCustomAttribute(String attr, String value)
    {
        // Custom
        CustomAttribute attribute = new CustomAttribute(attr, CUSTOM_ATTRIBUTE);
        attribute.setValue(value);
        addAttribute(attribute, -1, true, false);
    }

    /**
     * Checks if all attributes values are valid.
     * 
     * @return Return true if all attributes values are valid, false otherwise.
     */
    public boolean areAttributesValid()
    {
        // Stops at the first invalid attribute; an empty table counts as valid.
        for (DBDefAttribute attribute : selectedAttributes) {
            if (attribute.isValid() == false) {
                return false;
            }
        }

        return true;
    }

  /**
   * Sets the dbName as the suffix to be used for the DataStore attribute.
   * The part of the DataStore value after the last '/' is replaced by
   * '/'<name>.
   *
   * @param dbName name of the database to use as the suffix
   */
    public void setDBNameAsSuffix(String dbName)
    {
        // Non-forced: the datastore value is rewritten to end in the new name whether or not it
        // already did.
        this.dbNameSuffix = "/" + dbName;
        vce.setDBNameSuffix(dbNameSuffix, false);
    }


  public void setDBNameAsSuffix(String dbName, boolean forceSuffix)
  {
    this.dbNameSuffix = "/" + dbName;
    // With forceSuffix true, a value that already ends in "/" plus the name is left as is.
    vce.setDBNameSuffix(dbNameSuffix, forceSuffix);
  }

  public void setLogDir(String logDir)
  {
    // Sets only the text of the LogDir editor; the LogDir attribute itself is changed through
    // changeLogDir when the datastore field loses focus.
    vce.setLogDir(logDir);

  }

  /**
   * Different cell editor for the value column
   */
  private class ValueCellEditor extends AbstractCellEditor implements
                  TableCellEditor
  {
    private static final long serialVersionUID = 1L;
    private JComboBox<String> _enumAttributeComboBox;
    private JComboBox<String> _booleanAttributeComboBox;
    private JPasswordField _pwdField;
    private JTextField _genericAttrTextField;
    private LongTextEditor _dataStoreAttrTextField;
    private LongTextEditor _logDirAttrTextField;
    private final String YES_OPTION = Messages.getString("TimesTen.common.yes");
    private final String NO_OPTION = Messages.getString("TimesTen.common.no");
    /**
     * Document filter on the datastore field that keeps insertions, replacements and removals
     * inside the path part, before the database name suffix.
     */
    private DocumentFilter DSDocFilter;
    /**
     * LogDir attribute found in the table, looked up once and then reused.
     */
    private DirectoryAttribute logDir;
    /**
     * While false the datastore filter passes every edit through; setDBNameSuffix clears it so its
     * own setText can rewrite the whole value, including the suffix.
     */
    private boolean useFilter;

    public void setDBNameSuffix(String dbNameSuffix, boolean forceSuffix)
    {
      // The datastore attribute must already be in the table, since its value is read right after
      // the search.
      useFilter = false;
      DBDefAttribute datastore = null;
      for (DBDefAttribute a : selectedAttributes) {
        if (a.getAttribute().equalsIgnoreCase("datastore")) {
          datastore = a;
          break;
        }
      }
      // The value is cut at the last "/" and the suffix is put in its place; for example
      // "/data/old" with suffix "/new" gives "/data/new", and a value with no "/" becomes just
      // "/new".
      int lastIndex = datastore.getValueAsString().lastIndexOf("/");
      if (forceSuffix) {
        if (!(datastore.getValueAsString().endsWith(dbNameSuffix))) {
          datastore.setValueFromString(lastIndex == -1 ? dbNameSuffix
                          : datastore.getValueAsString().substring(0, lastIndex) + dbNameSuffix);
        }
      } else {
        if (lastIndex == -1) {
          //there is no "/" in datastore attr
          datastore.setValueFromString(dbNameSuffix);
        } else {
          //everything up to and including last "/" will be same so can just append dbNameSuffix
          datastore.setValueFromString(datastore.getValueAsString().substring(0, lastIndex) + dbNameSuffix);
        }
      }
      // Copies the new value into the editor field and refreshes the table so the visible cell and
      // the editor agree before the filter is turned back on.
      _dataStoreAttrTextField.setText(datastore.getValueAsString());
      _model.fireTableDataChanged();
      useFilter = true;
    }

    /**
     * Constructor for ValueCellEditor
     */
    public ValueCellEditor()
    {
      init();
    }


    public void setLogDir(String logDirPath)
    {
      _logDirAttrTextField.setText(logDirPath);
    }

    private void changeLogDir(String datastore)
    {
      // The LogDir attribute is looked up on first use only; if none is in the table, nothing is
      // changed.
      if (logDir == null) {
        for (DBDefAttribute a : selectedAttributes) {
          if (a.getAttribute().equalsIgnoreCase("LogDir")) {
            logDir = (DirectoryAttribute)a;
            break;
          }
        }
      }
      if (logDir != null) {
        logDir.setValue(datastore);
      }
    }

    private void init()
    {
      _enumAttributeComboBox = new JComboBox<String>();
      // Boolean values are edited through the localized yes and no strings, matched against the
      // attribute's string value.
      _booleanAttributeComboBox = new JComboBox<String>(new String[] {
                      YES_OPTION,
                      NO_OPTION });
      _genericAttrTextField = new JTextField(CUSTOM_ATTRIBUTE);
      // The datastore and LogDir editors are LongTextEditor instances; the datastore one is
      // created with true and gets the suffix filter below.
      _dataStoreAttrTextField = new LongTextEditor(true);
      _logDirAttrTextField = new LongTextEditor();
      _pwdField = new JPasswordField();
      _genericAttrTextField.addFocusListener(new FocusAdapter()
      {
        @Override
        public void focusGained(FocusEvent e)
        {
          // Reloads the field from the selected row's attribute whenever it gains focus, so it
          // shows that row's current value rather than text left from another row.
          DBDefAttribute selectedAttribute = selectedAttributes
                          .get(_table.getSelectedRow());
          String value = selectedAttribute.getValueAsString();
          _genericAttrTextField.setText(value);
        }
      });
      // Keeps edits of the datastore value in front of the database name suffix
      DSDocFilter = new DocumentFilter()
      {
        public void insertString(FilterBypass fb, int offset,
                        String string, AttributeSet attr)
                        throws BadLocationException
        {
          if (!useFilter) {
            super.insertString(fb, offset, string, attr);
            return;
          }
          // The editable path is everything before the suffix; for "/data/mydb" with suffix
          // "/mydb", pathLength is 10 - 5 = 5, so typing at offset 8 is moved to offset 5.
          int pathLength = _dataStoreAttrTextField.getText().length() - dbNameSuffix.length();
          if (offset > pathLength) {
            _dataStoreAttrTextField.setCaretPosition(pathLength);
            offset = pathLength;
          }
          super.insertString(fb, offset, string, attr);
        }

        public void replace(FilterBypass fb, int offset, int length,
                        String text, AttributeSet attrs)
                        throws BadLocationException
        {
          if (!useFilter) {
            super.replace(fb, offset, length, text, attrs);
            return;
          }
          int pathLength = _dataStoreAttrTextField.getText().length() - dbNameSuffix.length();
          if (offset > pathLength) {
            _dataStoreAttrTextField.setCaretPosition(pathLength);
            offset = pathLength;
          }
          // A replacement reaching into the suffix is cut at the path end; with pathLength 5,
          // offset 3 and length 5 become length 2, leaving "/mydb" untouched.
          if (offset + length > pathLength) {
            //reduce length so don't erase the dbName
            length = pathLength - offset;
            _dataStoreAttrTextField.setCaretPosition(pathLength);
          }
          super.replace(fb, offset, length, text, attrs);
        }

        public void remove(FilterBypass fb, int offset, int length)
                        throws BadLocationException
        {
          if (!useFilter) {
            super.remove(fb, offset, length);
            return;
          }
          int pathLength = _dataStoreAttrTextField.getText().length() - dbNameSuffix.length();
          // A removal that starts inside the suffix is ignored; one that crosses into it is
          // shortened to stop at the path end, and a zero length removes nothing.
          if (offset >= pathLength) {
            return;
          }
          if (offset + length > pathLength) {
            //reduce length so don't erase the dbName
            length = pathLength - offset;
          }
          if (length > 0) {
            super.remove(fb, offset, length);
          }

        }
      };
      AbstractDocument doc = (AbstractDocument) _dataStoreAttrTextField.getDocument();
      doc.setDocumentFilter(DSDocFilter);
      _dataStoreAttrTextField.addFocusListener(new FocusAdapter()
      {
        public void focusGained(FocusEvent e)
        {
          super.focusGained(e);
          //Line added so when clicked on still can edit path so don't accidentally delete dbName
          int pathLength = _dataStoreAttrTextField.getText().length() - dbNameSuffix.length();
          if (_dataStoreAttrTextField.getCaretPosition() > pathLength) {
            _dataStoreAttrTextField.setCaretPosition(pathLength);
          }
        }

        @Override
        public void focusLost(FocusEvent e)
        {
          super.focusLost(e);
          // The substring runs to index+1 so it keeps the suffix's leading "/"; for "/data/mydb"
          // and "/mydb", index is 5 and LogDir gets "/data/".
          int index = _dataStoreAttrTextField.getText().length() - dbNameSuffix.length();
          changeLogDir(_dataStoreAttrTextField.getText().substring(0, index+1));
        }
      });
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue()
    {
      // The editor's value is chosen by the type of the attribute in the table's selected row,
      // mirroring the choice made in getTableCellEditorComponent.
      DBDefAttribute selectedAttribute = selectedAttributes.get(_table
                      .getSelectedRow());
      if (selectedAttribute instanceof EnumAttribute) {
        // Combo box
        return _enumAttributeComboBox.getSelectedItem();
      } else if (selectedAttribute instanceof BooleanAttribute) {
        return _booleanAttributeComboBox.getSelectedItem();
      } else if (selectedAttribute.isPasswordAttribute()) {
        // The password field returns a char array, turned into a String because setValueAt casts
        // the value to String.
        return new String(_pwdField.getPassword());
      } else if (selectedAttribute.getAttribute().equalsIgnoreCase("datastore")) {
        return _dataStoreAttrTextField.getText();
      } else if (selectedAttribute.getAttribute().equalsIgnoreCase("logdir")) {
        return _logDirAttrTextField.getText();
      }
      return _genericAttrTextField.getText();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing
     * .JTable, java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
                    boolean isSelected, int row, int column)
    {

      // Get the attribute reference
      DBDefAttribute attribute = selectedAttributes.get(row);

      if (attribute instanceof EnumAttribute) {
        // Set the combo box values
        EnumAttribute enumAttribute = (EnumAttribute) attribute;
        // Populate the list
        _enumAttributeComboBox.removeAllItems();
        // The dropdown lists getValues when the enum shows definitions and getDbDefValues
        // otherwise, and is refilled each time editing starts since one combo box is shared by all
        // enum rows.
        for (String item : enumAttribute.isShowDefinition() ? enumAttribute
                        .getValues()
                        : enumAttribute.getDbDefValues()) {
          _enumAttributeComboBox.addItem(item);
        }

        String enumValue = ((EnumAttribute) attribute).getValueAsString();
        _enumAttributeComboBox.setSelectedItem(enumValue);
        return _enumAttributeComboBox;
      } else if (attribute instanceof BooleanAttribute) {
        // Selection works only if the attribute's string form equals the localized yes or no text;
        // otherwise the combo box keeps its earlier choice.
        _booleanAttributeComboBox.setSelectedItem(attribute.getValueAsString());
        return _booleanAttributeComboBox;
      } else if (attribute.isPasswordAttribute()) {
        _pwdField.setText(attribute.getValueAsString());
        return _pwdField;
      } else  if (attribute.getAttribute().equalsIgnoreCase("datastore")) {
        // Turns the suffix guard on each time a datastore cell starts editing.
        useFilter = true;
        return _dataStoreAttrTextField;
      } else if (attribute.getAttribute().equalsIgnoreCase("logdir")) {
        return _logDirAttrTextField;
      }
      // Custom and all other plain attributes share one text field; its text is set on focus by
      // the listener in init.
      return _genericAttrTextField;
    }
  }

  /**
   * Table model for the Selected Attributes Table
   */
  private class DBDefTableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;

    public int getRowCount()
    {
      // The row count tracks the shared list, so any change to it needs a fire call to reach the
      // view.
      return selectedAttributes.size();
    }

    public int getColumnCount()
    {
      // Column count follows HEADER, so it is 4 in editable mode and 2 in read-only mode.
      return HEADER.length;
    }

    public Object getValueAt(int row, int column)
    {
      if (readOnly) {
        switch (column) {
          case ATTRIBUTE_COLUMN_INDEX:
            return selectedAttributes.get(row).getAttribute();
          case VALUE_COLUMN_INDEX:
            {
              // Read-only mode masks passwords in the model itself, since that table has no custom
              // renderer.
              if (selectedAttributes.get(row).isPasswordAttribute()) {
                return "******";
              }
              return selectedAttributes.get(row).getValueAsString();
            }
          default:
            return null;
        }
      } else {
        switch (column) {
          case ATTRIBUTE_COLUMN_INDEX:
            return selectedAttributes.get(row).getAttribute();
          case VALUE_COLUMN_INDEX:
            return selectedAttributes.get(row).getValueAsString();
          case DEFINITION_COLUMN_INDEX:
            return selectedAttributes.get(row).getDefinition();
          case STATUS_COLUMN_INDEX:
            // The status cell shows the valid message or the attribute's own error text, and is
            // recomputed on each repaint after a change.
            if (selectedAttributes.get(row).isValid()) {
              return Messages.getString("TimesTenGrid.validAttribute");
            } else {
              return selectedAttributes.get(row).getErrorMessage();
            }
          default:
            return null;
        }
      }

    }

    public String getColumnName(int column)
    {
      return HEADER[column];
    }

    public boolean isCellEditable(int row, int col)
    {
      // Read-only tables allow no edits; in editable mode the status column is computed and never
      // typed into.
      if (readOnly) {
        return false;
      }

      // Status column is never editable
      if (col == STATUS_COLUMN_INDEX) {
        return false;
      }

      // Attribute and definition columns can only be edited for custom attributes
      if (col == DEFINITION_COLUMN_INDEX || col == ATTRIBUTE_COLUMN_INDEX) {
        // Names and definitions of predefined attributes are fixed; only custom rows let the user
        // type them.
        if (selectedAttributes.get(row).getAttributeType() == DBDefAttribute.DBDefAttributeType.CUSTOM) {
          return true;
        }

        return false;
      }

      // Value column can always be edited
      return true;
    }

    public void setValueAt(Object value, int row, int col)
    {
      switch (col) {
        case VALUE_COLUMN_INDEX:
            // The value and the definition are trimmed before storing, while a custom attribute's
            // name is stored as typed.
            selectedAttributes.get(row).setValueFromString(
                                        ((String) value).trim());
            break;
        case ATTRIBUTE_COLUMN_INDEX:
            selectedAttributes.get(row).setAttribute((String)value);
            break;
        case DEFINITION_COLUMN_INDEX:
            selectedAttributes.get(row).setDefinition(((String) value).trim());
            break;
        }

        // Firing a full data change after each edit refreshes the status column, which depends on
        // the new value.
        fireTableDataChanged();
      }
    }

    /**
     * Renders value cells; it looks up the attribute name in column 0 of the same row and, for
     * password attributes, shows "******" for any non-empty value and blank for an empty one.
     */
    private static class MyCellRenderer extends DefaultTableCellRenderer
    {
      public Component getTableCellRendererComponent(JTable table,
                      Object value, boolean isSelected, boolean hasFocus,
                      int row, int column)
      {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table,
                        value, isSelected, hasFocus, row, column);
        Object selectedAttribute = table
                        .getValueAt(row, ATTRIBUTE_COLUMN_INDEX);
        if (DBDefAttribute
                        .isPasswordAttribute(selectedAttribute.toString())) {
          if (value.toString().isEmpty()) {
            label.setText(""); //$NON-NLS-1$
          } else {
            label.setText("******");
          }
        } else if (value != null) {
          // Non-password cells show the value's text; a null value keeps whatever the default
          // renderer set.
          label.setText(value.toString());
        }

        return label;
      }

      private static final long serialVersionUID = 1L;
    }
  }
