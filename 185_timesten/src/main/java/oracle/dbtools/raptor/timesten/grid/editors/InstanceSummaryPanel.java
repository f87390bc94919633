/*
 * Shows an instance's configuration (name, host, home, wallet directory, and daemon, server and
 * management ports) as a read-only attribute/value table. updateInstanceInfo stores the
 * InstanceObject and sets the row count, then fires a data change on the event dispatch thread so
 * the table requeries the model and refits column widths. SUMMARY_ROWS ordinals fix which row
 * shows which attribute, and the management port row, declared last, is dropped for non-management
 * instances.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

public class InstanceSummaryPanel
  extends JPanel
{
private static final long serialVersionUID = 1L;
// member fields
  private InstanceObject             instance;
  private final String[]             HEADER           =
                                                        { Messages.getString("TimesTenGrid.attributeColumn"), Messages.getString("TimesTenGrid.valueColumn")
                                                        };
  /**
   * Row count of this panel. Each panel keeps its own count, set by updateInstanceInfo.
   */
  int                                ROWS;

//member fields
  private Logger logger          = null;
  private SummaryTableModel          _model;
  private JTable                     _table;
  private JScrollPane                _scrollPane;

  /**
  * summary panel for instance manager
  */
  public InstanceSummaryPanel()
  {
    super();
    logger = Logger.getLogger(this.getClass().getName());
    
    initGUI();
  }

  public void initGUI()
  {
    this.setLayout(new GridBagLayout());
    
    _model = new SummaryTableModel();
    _table = new JTable(_model)
    {
      private static final long serialVersionUID = 1L;
      
      // The tooltip repeats the hovered cell's value. A null value leaves the tip empty, and
      // runtime failures, such as a pointer below the last row, are logged.
      public String getToolTipText(MouseEvent e)
      {
        String tip = "";
        java.awt.Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);
        try {
          Object value = _table.getValueAt(rowIndex, colIndex);
          if (value != null)
            tip = value.toString();
        } catch (RuntimeException e1) {
          logger.log(Level.SEVERE, e1.getMessage());
        }
        return tip;
      }
    };
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    _table.setRowSelectionAllowed(false);
    _table.setColumnSelectionAllowed(false);
    _scrollPane = new JScrollPane(_table);
    this.add(_scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
  }

  private class SummaryTableModel
    extends AbstractTableModel
  {
private static final long serialVersionUID = 1L;


    /**
     * ROWS is 0 until updateInstanceInfo first sets it, so a newly built panel shows an empty
     * table.
     */
    public int getRowCount()
    {
      return ROWS;
    }

    public int getColumnCount()
    {
      return HEADER.length;
    }

    /**
     * Rows are matched by SUMMARY_ROWS ordinal, not by the order of these tests, so the display
     * order is INSTANCE, HOST, HOME, WALLET, DAEMONP, SERVERP, MGMTP. Column 0 gives the localized
     * label and any other column the value; a null instance or an unmatched row yields null.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      if (instance == null)
        return null;

      if (rowIndex == SUMMARY_ROWS.HOME_ROW.ordinal()) {
        return (columnIndex == 0 ? Messages.getString("TimesTenGrid.instHome") : instance.getHome());
      }
      
      if (rowIndex == SUMMARY_ROWS.INSTANCE_ROW.ordinal()) {
        return (columnIndex == 0 ? Messages.getString("TimesTenGrid.instanceName") : instance.getName());
      }

      if (rowIndex == SUMMARY_ROWS.HOST_ROW.ordinal()) {
        return (columnIndex == 0 ?  Messages.getString("TimesTen.common.hostName") :  instance.getHost().getName());
      }
      
       if (rowIndex == SUMMARY_ROWS.WALLET_ROW.ordinal()) {
      return (columnIndex == 0 ? Messages.getString("TimesTenGrid.walletDir") :  instance.getWalletDir());
      }
      
      if (rowIndex == SUMMARY_ROWS.DAEMONP_ROW.ordinal()) {
       return (columnIndex == 0 ?  Messages.getString("TimesTenGrid.daemonPortColumn") :  instance.getDaemonPort());
      }
      
     if (rowIndex == SUMMARY_ROWS.SERVERP_ROW.ordinal()) {
       return (columnIndex == 0 ?  Messages.getString("TimesTenGrid.csPortColumn") :  instance.getCSPort());
     }
     
     if (rowIndex == SUMMARY_ROWS.MGMTP_ROW.ordinal()) {
       return (columnIndex == 0 ?  Messages.getString("TimesTenGrid.mgmtPortColumn") :  instance.getMgmtPort());
      }
           
      return null;
    }

    public String getColumnName(int columnIndex)
    {
      return HEADER[columnIndex];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return false;
    }
  }

  /**
   * instance and ROWS are written on the calling thread before the refresh moves to the event
   * dispatch thread. A management instance gets 7 rows, one per enum value; any other instance
   * gets 6, which hides MGMTP_ROW at ordinal 6. A null inst fails at isMgmtInstance after instance
   * has already been set.
   */
  public void updateInstanceInfo(InstanceObject inst)
  {
    instance = inst;
    if (inst.isMgmtInstance()) {
      ROWS = SUMMARY_ROWS.values().length;
    } else {
      ROWS = SUMMARY_ROWS.values().length - 1;
    }

    if (SwingUtilities.isEventDispatchThread()) {
      _model.fireTableDataChanged();
      TableColumnSizer.setColumnsWidthToFit(_table, true, true);
      
    } else {
      try {
        // invokeAndWait blocks the caller until the table has refreshed; interruption or a failure
        // in the runnable is logged at INFO only.
        SwingUtilities.invokeAndWait(() -> {
          _model.fireTableDataChanged();
          TableColumnSizer.setColumnsWidthToFit(_table, true, true);
          });
      } catch (InvocationTargetException | InterruptedException e) {
        logger.log(Level.INFO, e.getMessage());
      }
    }
  }
  
  /**
   * Ordinals are the table's row indexes, and MGMTP_ROW must stay last for the non-management row
   * count to hide it.
   */
  public enum SUMMARY_ROWS
  {
    INSTANCE_ROW, HOST_ROW, HOME_ROW, WALLET_ROW, DAEMONP_ROW, SERVERP_ROW, MGMTP_ROW;
  }
}
