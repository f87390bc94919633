/*
 * Displays a read-only two-column table of attribute and value rows. Callers place two parallel
 * string lists in the context under "SummaryAttr" and "SummaryVals" and then call loadContent.
 * loadContent keeps references to those lists, sizes the columns and refreshes the table on the
 * Swing event thread. The inner model reads those same lists on every call, so row i pairs
 * attribute i with value i. The value list needs at least as many entries as the attribute list.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.ide.Context;

public class SummaryPanel extends JPanel {
  static final Logger logger = Logger.getLogger(SummaryPanel.class.getName());
  /**
   * The header array sets both the column names and the column count, which is two.
   */
  static final String[] HEADER = new String[] {Messages.getString("TimesTenGrid.attributeColumn"),
                                               Messages.getString("TimesTenGrid.valueColumn")};
  
  static final int ATTRIBUTE_COLUMN_INDEX = 0;
  static final int VALUE_COLUMN_INDEX = 1;
  
  private JTable _summaryTable;
  private JScrollPane _scrollPane;
  /**
   * These are the caller's lists, not copies, and they are replaced on each loadContent call.
   */
  private List<String> summaryAttr, summaryVal;
  private SummaryTableModel _model;
  
  /**
   * With a single grid cell, weights of 1.0 and BOTH fill, the table takes all the space inside a
   * 10-pixel margin.
   */
  public SummaryPanel() {
    init();
    this.add(_scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10,10,10,10), 0, 0));
  }

  /**
   * The button sits at row 0 at its preferred size in the top-left corner, and the table at row 1
   * takes all the extra space because only its weights are non-zero.
   */
  public SummaryPanel(JButton button) {
    init();
    this.add(button, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10,10,0,10), 0, 0));
    this.add(_scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,10,10,10), 0, 0)); 
  }
  
  private void init() {
    this.setLayout(new GridBagLayout());
    _model = new SummaryTableModel();
    _summaryTable = new JTable(_model) {
      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {
        return super.getCellRenderer(row, column);
      }

    };
    // Automatic resizing is turned off so the widths computed by TableColumnSizer are kept; the
    // scroll pane scrolls sideways when the columns are wider than the view.
    _summaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    _summaryTable.setRowSelectionAllowed(false);
    _summaryTable.setColumnSelectionAllowed(false);
    _scrollPane = new JScrollPane(_summaryTable);
  }

  public void setEmptyBorderOnScrollPane() {
    _scrollPane.setBorder(BorderFactory.createEmptyBorder());
  }

  @SuppressWarnings("unchecked")
  public void loadContent(final Context context) {
    summaryVal = (List<String>) context.getProperty("SummaryVals");
    summaryAttr = (List<String>) context.getProperty("SummaryAttr");

    // invokeAndWait throws an Error if it is called from the event thread, so work on that thread
    // runs directly. Work from other threads blocks until the table has been updated.
    if (SwingUtilities.isEventDispatchThread()) {
      TableColumnSizer.setColumnsWidthToFit(_summaryTable, true, true);
      showData();
    } else {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            TableColumnSizer.setColumnsWidthToFit(_summaryTable, true, true);
            showData();
          }
        });
      } catch (InvocationTargetException | InterruptedException e) {
        // An exception inside the Runnable is logged and the table may not be refreshed; an
        // interrupt is logged and the thread's interrupt status is restored.
        if (e instanceof InterruptedException) {
          Thread.currentThread().interrupt();
        }
        logger.log(Level.INFO, e.getMessage());
      }
    }
  }

  /**
   * showData fires a full data-changed event, so the table asks the model again for its rows and
   * cells.
   */
  private void showData() {
    // Row count may have changed, so the whole table is refreshed.
    _model.fireTableDataChanged();
  }

  /**
   * The model has no data of its own: each method reads the outer panel's current lists.
   */
  class SummaryTableModel extends AbstractTableModel {

    public SummaryTableModel() {
      super();
    }

    @Override
    public int getRowCount() {
      // The row count comes only from the attribute list, so a shorter value list would fail in
      // getValueAt.
      return summaryAttr.size();
    }

    @Override
    public int getColumnCount() {
      return HEADER.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      switch (columnIndex) {
        case ATTRIBUTE_COLUMN_INDEX:
          return summaryAttr.get(rowIndex);
        case VALUE_COLUMN_INDEX:
          return summaryVal.get(rowIndex);
        // Column indexes outside the two defined columns give null.
        default:
          return null;
      }
    }

    @Override
    public String getColumnName(int column) {
      return HEADER[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // No cell is editable, so the table's editing never calls setValueAt.
      return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      return String.class;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
      switch (columnIndex) {
        case ATTRIBUTE_COLUMN_INDEX:
          summaryAttr.set(rowIndex, (String) value);
          break;
        case VALUE_COLUMN_INDEX:
          summaryVal.set(rowIndex, (String) value);
          break;
        default:
          break;
      }
    }
  }
  
  
}
