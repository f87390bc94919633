/*
 * Shows a database's connections, across the elements of the current grid, in a dialog with a
 * sortable and filterable read-only table. showDetailedConnections builds the dialog right away
 * when the grid meets the version threshold. Otherwise it hands the dialog-building runnable to
 * the grid, which refreshes the database's connection list on a SwingWorker first. The table model
 * keeps no rows of its own. Every call re-reads the connection list through the element combo box
 * and the system-connections checkbox, so those controls only need to fire a data-changed event. A
 * text field installs a regex row filter on the shared sorter. On newer grids, a split pane adds a
 * details panel that shows the selected row.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject.ElementConnection;
import oracle.dbtools.raptor.timesten.grid.object.Element;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.utils.SqlLikeConditionToRegex;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;

/**
 * Panel used for displaying detailed information about a databases connections.
 * Currently available for versions 18.1.1.3.0 and above, available for earlier versions in 
 * a reduced fashion.
 *
 */
public class DBDetailedConnectionsPanel extends JPanel {

  /**
   * Header captions. getColumnCount returns this array's length, and the *_COL index constants
   * below must match these positions.
   */
  private String[] COLUMN_TITLES = { Messages.getString("TimesTenGrid.element"), Messages.getString("TimesTenGrid.connType"),
      Messages.getString("TimesTenGrid.connName"), "PID" };

  /**
   * Model column indexes used by getValueAt. CONN_NAME_COL is also the column that connNameFilter
   * matches against.
   */
  private final int CONN_NAME_COL = 2;

  private final int CONN_TYPE_COL = 1;

  private final int PID_COL = 3;

  private final int EL_ID_COL = 0;

  /**
   * Fixed dialog size in pixels. It is applied as minimum, preferred and maximum size, which pins
   * the dialog at 900 by 600.
   */
  private static final int DIALOG_WIDTH = 900;

  private static final int DIALOG_HEIGHT = 600;

  private JTable _connTable;

  /**
   * First item is the localized all-instances caption, and each later item is an element's
   * toString. The model compares the selection against that caption string to decide between all
   * connections and one element's connections.
   */
  private JComboBox<String> _elementsCmb;

  private JLabel _elementsCmbSelection;

  private JLabel _filterConnectionName;

  private JTextField _connectionName;

  private JPanel _filterPanel;

  /**
   * When unchecked, the model keeps only connections whose isAppConnection is true.
   */
  private JCheckBox _systemConnections;

  // details panels
  private JSplitPane _splitPane;

  /**
   * This and the other details fields are created only by detailsPanelSetup, which runs only when
   * the grid meets the version threshold; otherwise they stay null.
   */
  private JPanel _detailsPanel;

  private JLabel _elementLabel;

  private JLabel _hostLabel;

  private JLabel _instanceLabel;

  private JLabel _connIdLabel;

  private JLabel _connNameLabel;

  private JLabel _PIDLabel;

  private JLabel _typeLabel;

  /**
   * The four extra caption/value pairs have no fixed meaning: setDetails fills them according to
   * the connection type.
   */
  private JLabel _extraInfoLabel1;

  private JLabel _extraInfoLabel2;

  private JLabel _extraInfoLabel3;

  private JLabel _extraInfoLabel4;

  private JLabel _elementLabelVal;

  private JLabel _hostLabelVal;

  private JLabel _instanceLabelVal;

  private JLabel _connIdLabelVal;

  private JLabel _connNameLabelVal;

  private JLabel _PIDLabelVal;

  private JLabel _typeLabelVal;

  private JLabel _extraInfoLabel1Val;

  private JLabel _extraInfoLabel2Val;

  private JLabel _extraInfoLabel3Val;

  private JLabel _extraInfoLabel4Val;

  /**
   * Shared by the table, connNameFilter (which installs the filter) and
   * ConnectionTableModel.getRowAt (which maps view rows back to model rows).
   */
  private TableRowSorter<AbstractTableModel> _sorter;

  /**
   * Shows the panel.
   * 
   * @param object DatabaseObject for which to display the dialog.
   */
  public static void showDetailedConnections(final DatabaseObject object) {
    GridObject grid = TTGridRootNode.getInstance().getGrid(TTGridRootNode.getInstance().getCurrentGrid());
    // A grid at or above "18.1.1.3.0" needs no connection refresh before the dialog is built; an
    // older grid does.
    boolean gridVersionGreaterThanOrEqual = Common.gridVersionGreaterThanOrEqual(grid, "18.1.1.3.0");

    /**
     * If the grid version is below the threshold, the dialog shall be created on
     * the SwingWorker callback
     */
    final Runnable createDialog = () -> {
      // The panel is built inside the runnable, so on older grids its model reads the connections
      // only after the grid has refreshed them.
      JEWTDialog dialog = UIUtils.createPanelDialog(new DBDetailedConnectionsPanel(object), object.getName(), null);
      dialog.setButtonMask(5);

      // One Dimension is used for all four size settings so the dialog neither grows nor shrinks.
      Dimension dim = new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT);
      dialog.setSize(dim);
      dialog.setMinimumSize(dim);
      dialog.setPreferredSize(dim);
      dialog.setMaximumSize(dim);
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
      dialog.setVisible(true);
    };

    // Populate CONNECTIONS before running our code
    if (gridVersionGreaterThanOrEqual) {
      createDialog.run();
    } else {
      // The grid is handed the runnable so that the dialog is built only after the database's
      // connections are updated.
      grid.updateDBConnectionsOnSwingWorker(object, createDialog);
    }
  }

  /**
   * Panel constructor
   * 
   * @param object DatabaseObject
   */
  public DBDetailedConnectionsPanel(final DatabaseObject object) {
    // Same threshold as showDetailedConnections. It decides whether the details split pane is
    // built and whether row selection drives setDetails.
    boolean gridVersionGreaterThanOrEqual = Common.gridVersionGreaterThanOrEqual(
        TTGridRootNode.getInstance().getGrid(TTGridRootNode.getInstance().getCurrentGrid()),
        "18.1.1.3.0");

    setLayout(new GridBagLayout());

    _elementsCmbSelection = new JLabel(Messages.getString("TimesTenGrid.instanceColumn"));
    _elementsCmb = new JComboBox<>();
    // This caption must stay the first item; getElementsFromSelectedItem matches it by string
    // equality to mean every element.
    _elementsCmb.addItem(Messages.getString("TimesTenGrid.allInstances"));

    for (Element element : object.getAllElements()) {
      _elementsCmb.addItem(element.toString());
    }
    // The model caches nothing, so firing a data-changed event makes the table call getRowCount
    // and getValueAt again, which re-read the new combo selection.
    _elementsCmb.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent e) {
        ((AbstractTableModel) _connTable.getModel()).fireTableDataChanged();
      }
    });

    _systemConnections = new JCheckBox(Messages.getString("TimesTenGrid.systemConnections"));
    // Same re-query approach as the combo box: toggling only changes what
    // getElementsFromSelectedItem returns.
    _systemConnections.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent e) {
        ((AbstractTableModel) _connTable.getModel()).fireTableDataChanged();
      }
    });

    ConnectionTableModel model;

    // The anonymous subclass shows the hovered cell's text as its tooltip. rowAtPoint and
    // columnAtPoint return -1 outside any cell, giving an empty tooltip. JTable.getValueAt takes
    // view indexes, so the text matches the sorted and filtered row under the mouse.
    _connTable = new JTable(model = new ConnectionTableModel(object)) {
      private static final long serialVersionUID = 1L;

      @Override
      public String getToolTipText(final MouseEvent e) {
        String tooltip = "";

        Point pt = e.getPoint();
        int row = rowAtPoint(pt);
        int col = columnAtPoint(pt);

        if (row >= 0 && col >= 0) {
          Object value = _connTable.getValueAt(row, col);
          if (value != null)
            tooltip = value.toString();
        }

        return tooltip;
      }
    };

    TTGridRootNode.getInstance().getGrid(TTGridRootNode.getInstance().getCurrentGrid());

    if (gridVersionGreaterThanOrEqual) {
      detailsPanelSetup();

      // getSelectedRow is a view index and is negative when nothing is selected, for example after
      // a data change clears the selection. getRowAt converts the view index through the sorter
      // before reading the model.
      _connTable.getSelectionModel().addListSelectionListener(e -> {
        if (_connTable.getSelectedRow() < 0)
          return;

        setDetails(model.getRowAt(_connTable.getSelectedRow()));
      });
    }

    // The sorter is created after the model. getRowAt and connNameFilter both dereference _sorter,
    // so it must exist before any selection or typing happens.
    _sorter = new TableRowSorter<>(model);
    _connTable.setRowSorter(_sorter);

    _filterPanel = new JPanel(new GridBagLayout());
    _filterConnectionName = new JLabel(Messages.getString("TimesTenGrid.connectionName"));
    _connectionName = new JTextField();
    // Every insert, remove or attribute change in the text rebuilds the row filter from the whole
    // current text.
    _connectionName.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(final DocumentEvent e) {
        connNameFilter();
      }

      @Override
      public void removeUpdate(final DocumentEvent e) {
        connNameFilter();
      }

      @Override
      public void changedUpdate(final DocumentEvent e) {
        connNameFilter();
      }
    });

    // Add all GUI elements
    add(_elementsCmbSelection,
        new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    add(_elementsCmb,
        new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    add(_systemConnections, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // Row 0 holds the combo label, the combo box and the checkbox. Row 1 spans all three columns
    // and is the only row with vertical weight, so the table takes the spare height. On older
    // grids _splitPane was never created, so a plain scroll pane around the table is used instead.
    add(gridVersionGreaterThanOrEqual ? _splitPane : new JScrollPane(_connTable),
        new GridBagConstraints(0, 1, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // Inside _filterPanel, only column 1 (the text field) has horizontal weight, so it stretches
    // while its label keeps its natural width.
    _filterPanel.add(_filterConnectionName,
        new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    _filterPanel.add(_connectionName,
        new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    add(_filterPanel,
        new GridBagConstraints(0, 2, 3, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    this.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.connDetails")));
    _filterPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.filterConnection")));

    // Runs after the model and sorter are installed, so column widths are fitted to the rows the
    // model returns at this point.
    TableColumnSizer.setColumnsWidthToFit(_connTable, true, true);

    HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.DB_CONNECTIONS.toString());
  }

  /**
   * Resets every value label and the four extra captions. This keeps a field from an earlier
   * selection from lingering, such as a proxy's fourth row after a client/server row is selected.
   * The fixed captions keep their text.
   */
  private void clearDetails() {
    _elementLabelVal.setText("");
    _hostLabelVal.setText("");
    _instanceLabelVal.setText("");
    _connIdLabelVal.setText("");
    _PIDLabelVal.setText("");
    _typeLabelVal.setText("");
    _extraInfoLabel1Val.setText("");
    _extraInfoLabel2Val.setText("");
    _extraInfoLabel3Val.setText("");
    _extraInfoLabel4Val.setText("");

    _extraInfoLabel1.setText("");
    _extraInfoLabel2.setText("");
    _extraInfoLabel3.setText("");
    _extraInfoLabel4.setText("");
  }

  /**
   * First clears, then fills the seven fixed fields from the connection. Only the types "C/S"
   * (three extra rows) and "Proxy" (four extra rows) fill the right-hand column; any other type
   * leaves it blank. Example: after a Proxy row, selecting a C/S row clears row four and
   * overwrites rows one to three.
   */
  private void setDetails(final ElementConnection elementConnection) {
    clearDetails();

    _elementLabelVal.setText(Integer.toString(elementConnection.getElement().getId()));
    _hostLabelVal.setText(elementConnection.getHost());
    _instanceLabelVal.setText(elementConnection.getInstance());
    _connIdLabelVal.setText(Integer.toString(elementConnection.getConnId()));
    _connNameLabelVal.setText(elementConnection.getConnectionName());
    _PIDLabelVal.setText(Integer.toString(elementConnection.getPID()));
    _typeLabelVal.setText(elementConnection.getContype());

    if ("C/S".equals(elementConnection.getContype())) {
      _extraInfoLabel1.setText(Messages.getString("TimesTenGrid.ConnectionDetailsClientHost"));
      _extraInfoLabel2.setText(Messages.getString("TimesTenGrid.ConnectionDetailsClientAddress"));
      _extraInfoLabel3.setText(Messages.getString("TimesTenGrid.ConnectionDetailsClientPID"));

      _extraInfoLabel1Val.setText(elementConnection.getClientHost());
      _extraInfoLabel2Val.setText(elementConnection.getClientAddress());
      _extraInfoLabel3Val.setText(Integer.toString(elementConnection.getClientPID()));
    }

    if ("Proxy".equals(elementConnection.getContype())) {
      _extraInfoLabel1.setText(Messages.getString("TimesTenGrid.ConnectionDetailsProxyHost"));
      _extraInfoLabel2.setText(Messages.getString("TimesTenGrid.ConnectionDetailsProxyInstance"));
      _extraInfoLabel3.setText(Messages.getString("TimesTenGrid.ConnectionDetailsProxyPID"));
      _extraInfoLabel4.setText(Messages.getString("TimesTenGrid.ConnectionDetailsProxyConnectionID"));

      _extraInfoLabel1Val.setText(elementConnection.getProxyHost());
      _extraInfoLabel2Val.setText(elementConnection.getProxyInstance());
      _extraInfoLabel3Val.setText(Integer.toString(elementConnection.getProxyPID()));
      _extraInfoLabel4Val.setText(Integer.toString(elementConnection.getProxyConnID()));
    }
  }

  /**
   * Puts a caption and its value side by side in one horizontal box, so each pair occupies a
   * single GridBag cell.
   */
  private JPanel mergeLabels(final JLabel label, final JLabel value) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(label);
    panel.add(value);
    return panel;
  }

  /**
   * ORs BOLD into the existing style, so an italic font becomes bold italic rather than losing its
   * italics.
   */
  private void makeBold(final JLabel label) {
    Font font = label.getFont();
    label.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
  }

  /**
   * Must run after _connTable exists, because the split pane wraps it. It must also run before the
   * constructor adds _splitPane. The left column holds the seven fixed pairs in rows 0 to 6; the
   * right column holds the four extra pairs in rows 0 to 3.
   */
  private void detailsPanelSetup() {
    // Bottom pane with details
    _elementLabel = new JLabel(Messages.getString("TimesTenGrid.ConnectionDetailsElement"));
    _hostLabel = new JLabel(Messages.getString("TimesTenGrid.ConnectionDetailsHost"));
    _instanceLabel = new JLabel(Messages.getString("TimesTenGrid.ConnectionDetailsInstance"));
    _connIdLabel = new JLabel(Messages.getString("TimesTenGrid.ConnectionDetailsConnId"));
    _connNameLabel = new JLabel(Messages.getString("TimesTenGrid.ConnectionDetailsConnName"));
    _PIDLabel = new JLabel(Messages.getString("TimesTenGrid.ConnectionDetailsPID"));
    _typeLabel = new JLabel(Messages.getString("TimesTenGrid.ConnectionDetailsType"));
    _extraInfoLabel1 = new JLabel();
    _extraInfoLabel2 = new JLabel();
    _extraInfoLabel3 = new JLabel();
    _extraInfoLabel4 = new JLabel();

    makeBold(_elementLabel);
    makeBold(_hostLabel);
    makeBold(_instanceLabel);
    makeBold(_connIdLabel);
    makeBold(_connNameLabel);
    makeBold(_PIDLabel);
    makeBold(_typeLabel);
    makeBold(_extraInfoLabel1);
    makeBold(_extraInfoLabel2);
    makeBold(_extraInfoLabel3);
    makeBold(_extraInfoLabel4);

    _elementLabelVal = new JLabel();
    _hostLabelVal = new JLabel();
    _instanceLabelVal = new JLabel();
    _connIdLabelVal = new JLabel();
    _connNameLabelVal = new JLabel();
    _PIDLabelVal = new JLabel();
    _typeLabelVal = new JLabel();
    _extraInfoLabel1Val = new JLabel();
    _extraInfoLabel2Val = new JLabel();
    _extraInfoLabel3Val = new JLabel();
    _extraInfoLabel4Val = new JLabel();

    _detailsPanel = new JPanel();
    _detailsPanel.setLayout(new GridBagLayout());
    _detailsPanel.add(mergeLabels(_elementLabel, _elementLabelVal),
        new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    _detailsPanel.add(mergeLabels(_hostLabel, _hostLabelVal),
        new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    _detailsPanel.add(mergeLabels(_instanceLabel, _instanceLabelVal),
        new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    _detailsPanel.add(mergeLabels(_connIdLabel, _connIdLabelVal),
        new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    _detailsPanel.add(mergeLabels(_connNameLabel, _connNameLabelVal),
        new GridBagConstraints(0, 4, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    _detailsPanel.add(mergeLabels(_PIDLabel, _PIDLabelVal),
        new GridBagConstraints(0, 5, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    _detailsPanel.add(mergeLabels(_typeLabel, _typeLabelVal),
        new GridBagConstraints(0, 6, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    _detailsPanel.add(mergeLabels(_extraInfoLabel1, _extraInfoLabel1Val),
        new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
    _detailsPanel.add(mergeLabels(_extraInfoLabel2, _extraInfoLabel2Val),
        new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _detailsPanel.add(mergeLabels(_extraInfoLabel3, _extraInfoLabel3Val),
        new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _detailsPanel.add(mergeLabels(_extraInfoLabel4, _extraInfoLabel4Val),
        new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // The table's scroll pane is the top half and the details panel the bottom half.
    _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(_connTable), _detailsPanel);
    _splitPane.setOneTouchExpandable(true);
    // Resize weight 0.99 sends almost all extra height to the table. The divider starts near the
    // bottom, and the one-touch arrows let the user expand the details pane.
    _splitPane.setResizeWeight(0.99);
    _splitPane.setDividerLocation(0.99);
  }

  /**
   * Holds only the database reference. Rows are recomputed on each call from db, the combo
   * selection and the checkbox, which is why the listeners only need to fire data-changed events.
   */
  private class ConnectionTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private DatabaseObject db;

    public ConnectionTableModel(final DatabaseObject db) {
      this.db = db;
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
      return false;
    }

    /**
     * Returns a new list with only the entries whose isAppConnection is true; the input list is
     * left unchanged.
     */
    private List<ElementConnection> filterAppConnections(final List<ElementConnection> in) {
      return in.stream().filter(i -> i.isAppConnection()).collect(Collectors.toList());
    }

    /**
     * When the all-instances caption is selected, every connection of the database is returned.
     * Otherwise the element is looked up by the combo text and only its connections are returned.
     * The checkbox then decides whether non-application connections stay in the list.
     */
    private List<ElementConnection> getElementsFromSelectedItem() {
      List<ElementConnection> elementsConnections;

      // All instances?
      if (_elementsCmb.getSelectedItem().equals(Messages.getString("TimesTenGrid.allInstances"))) {
        elementsConnections = db.getElementsConnections();
      } else {
        // Some element is selected
        Element element = db.getElementByInstanceName(_elementsCmb.getSelectedItem().toString());
        elementsConnections = db.getElementsConnections(element);
      }

      if (!_systemConnections.isSelected())
        return filterAppConnections(elementsConnections);
      else
        return elementsConnections;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
      // The list is rebuilt for each cell. Any column index other than the four constants yields
      // null.
      switch (columnIndex) {
      case EL_ID_COL:
        return getElementsFromSelectedItem().get(rowIndex).getElement().getId();

      case CONN_TYPE_COL:
        return getElementsFromSelectedItem().get(rowIndex).getContype();

      case CONN_NAME_COL:
        return getElementsFromSelectedItem().get(rowIndex).getConnectionName();

      case PID_COL:
        return getElementsFromSelectedItem().get(rowIndex).getPID();
      }

      return null;
    }

    @Override
    public int getRowCount() {
      return getElementsFromSelectedItem().size();
    }

    @Override
    public String getColumnName(final int column) {
      return COLUMN_TITLES[column];
    }

    @Override
    public int getColumnCount() {
      return COLUMN_TITLES.length;
    }

    /**
     * Maps a view row to a model row through the sorter before indexing the list. Example: if the
     * filter hides model rows 0 and 1, view row 0 becomes model row 2.
     */
    public ElementConnection getRowAt(final int row) {
      return getElementsFromSelectedItem().get(_sorter.convertRowIndexToModel(row));
    }
  }

  /**
   * Centers the cell text and adds Common.DOWN_ICON for values equal to "C/S" or "Proxy". The icon
   * is reset to null first because the renderer component is reused for every cell it paints.
   */
  private class IconTextCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
        final int column) {
      JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      c.setIcon(null);

      if ("C/S".equals(value) || "Proxy".equals(value))
        c.setIcon(Common.DOWN_ICON);

      c.setText(value.toString());
      c.setHorizontalAlignment(SwingConstants.CENTER);
      return c;
    }
  }

  /**
   * Converts the typed text, treated as a SQL LIKE condition, into a regular expression with
   * SqlLikeConditionToRegex. The result is matched against the connection name column only. If the
   * resulting pattern does not compile, the method returns early and the previously installed
   * filter stays in effect.
   */
  private void connNameFilter() {
    RowFilter<AbstractTableModel, Object> filter = null;
    String text = _connectionName.getText();
    SqlLikeConditionToRegex tran = new SqlLikeConditionToRegex();
    String parse = tran.parse(text);
    try {
      filter = RowFilter.regexFilter(parse, CONN_NAME_COL);
    } catch (PatternSyntaxException e) {
      // do nothing
      return;
    }
    _sorter.setRowFilter(filter);
  }

  /**
   * Gives components their Swing names. The combo box and text field get fixed identifiers; the
   * label and checkbox get their localized caption strings.
   */
  private void setNames() {
    _elementsCmb.setName("_elementsCmb");
    _elementsCmbSelection.setName(Messages.getString("TimesTenGrid.instanceColumn"));
    _filterConnectionName.setName(Messages.getString("TimesTenGrid.connectionName"));
    _connectionName.setName("_connectionName");
    _systemConnections.setName(Messages.getString("TimesTenGrid.systemConnections"));
  }
}
