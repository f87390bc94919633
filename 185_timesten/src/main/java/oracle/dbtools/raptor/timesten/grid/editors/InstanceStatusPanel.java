/*
 * Shows a live instance's status as a read-only two-column attribute/value table inside a scroll
 * pane. updateInstanceInfo stores the InstanceObject on the event dispatch thread and fires a data
 * change. The model then pulls each row from that shared object, the custom renderer turns the
 * value column into text and up/down icons, and the tooltip override rebuilds matching text for
 * the hovered cell. Management instances get all six rows; others get only the first four, so the
 * role and replication-agent rows are hidden.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

@SuppressWarnings("serial")
public class InstanceStatusPanel
  extends JPanel
{
  /**
   * Shared by the model, the renderer and the tooltip; it is null until updateInstanceInfo first
   * runs, and that method assigns it only on the event dispatch thread.
   */
  private InstanceObject             instanceData;
  private final String[]             HEADER           =
    { Messages.getString("TimesTenGrid.attributeColumn"), Messages.getString("TimesTenGrid.valueColumn")
    };  
 
  // Some readability constants 
  final static int ROWS = 6;
  /**
   * Row indexes fix the display order. ROLE_ROW and REPAGENTS_ROW must stay last, because
   * non-management instances show only rows 0 to 3.
   */
  final static int INSTANCE_ROW = 0;
  final static int HOST_ROW = 1;
  final static int DAEMONS_ROW = 2;
  final static int SERVERS_ROW = 3;
  final static int ROLE_ROW = 4;
  final static int REPAGENTS_ROW =5;
  
  final static int ATTR_COLUMN = 0;
  final static int VALUE_COLUMN = 1;
  
  private SummaryTableModel          _model;
  private JTable                     _table;
  private JScrollPane                _scrollPane;

private static final long serialVersionUID = 1L;

private static final Logger logger = Logger.getLogger(InstanceStatusPanel.class.getName());

  
  public InstanceStatusPanel()
  {
    super();
    
    initGUI();
  }

  public void initGUI()
  {
    this.setLayout(new GridBagLayout());
    
    _model = new SummaryTableModel();
    
    _table = new JTable(_model)
    {
      private static final long serialVersionUID = 1L;
      
      // Column 0, or -1 when the pointer misses every column, repeats the cell value. For status
      // rows the value column repeats the renderer's text instead, since their model values are
      // Booleans or enum constants rather than display strings.
      public String getToolTipText(MouseEvent e)
      {
        String tip = "";
        java.awt.Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);
        try {
          if (colIndex < VALUE_COLUMN) {
            tip = _table.getValueAt(rowIndex, colIndex).toString();
          } else {
            switch (rowIndex) {
            case REPAGENTS_ROW:
              tip = instanceData.getRepAgentStatus().toString();              
              break;
            case DAEMONS_ROW:
            case SERVERS_ROW:
              // Daemons and servers share one case and are split here; an unavailable status wins
              // over the Boolean flag, matching what the renderer shows.
              if (rowIndex == SERVERS_ROW) {
                tip = (!instanceData.isStatusAvailable() ? 
                    Messages.getString("TimesTen.common.unavailable") : 
                    (instanceData.getCSState()?Messages.getString("TimesTenGrid.up") : Messages.getString("TimesTenGrid.down")));
             } else {
                tip = (!instanceData.isStatusAvailable() ? 
                    Messages.getString("TimesTen.common.unavailable") : 
                    (instanceData.getDaemonStatus()?Messages.getString("TimesTenGrid.up") : Messages.getString("TimesTenGrid.down")));
              }
              break;
           case INSTANCE_ROW:
            case HOST_ROW:
            case ROLE_ROW:
              tip = _table.getValueAt(rowIndex, colIndex).toString();
              break;
            }
          }
        } catch (RuntimeException e1) {
          // Any runtime failure, such as a null cell value or a row index outside the table, is
          // logged and the empty tip is returned.
          logger.log(Level.SEVERE, e1.getMessage());
        }
        return tip;
      }
    };
    
    // Columns keep the widths TableColumnSizer sets instead of being stretched to the viewport, so
    // wide values scroll horizontally.
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    _table.setRowSelectionAllowed(false);
    _table.setColumnSelectionAllowed(false);
    _table.getColumnModel().getColumn(1).setCellRenderer(new IconTextCellRenderer());
    _scrollPane = new JScrollPane(_table);
    this.add(_scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
  }

  private class SummaryTableModel
    extends AbstractTableModel
  {
private static final long serialVersionUID = 1L;


    /**
     * Gives 6 for a management instance and 4 otherwise, which cuts off ROLE_ROW and
     * REPAGENTS_ROW; a null instanceData also gives 4.
     */
    public int getRowCount()
    {
      // check if instance is management instance or not
      if (instanceData != null && instanceData.isMgmtInstance())
        return ROWS;
      else
        return ROWS - 2;
    }

    public int getColumnCount()
    {
      return HEADER.length;
    }

    /**
     * Column 0 gives the localized label and column 1 the raw value. DAEMONS_ROW and SERVERS_ROW
     * return a Boolean only when status is available and the unavailable string otherwise.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      switch (rowIndex) {
        case INSTANCE_ROW:       //NAME
          return (columnIndex == ATTR_COLUMN ? Messages.getString("TimesTenGrid.instanceName") : instanceData.getName());
        case HOST_ROW:           //HOST
          return (columnIndex == ATTR_COLUMN ? Messages.getString("TimesTen.common.hostName") : instanceData.getHost().getName());
        case DAEMONS_ROW:        //DAEMONS
          return (columnIndex == ATTR_COLUMN ? Messages.getString("TimesTenGrid.daemonstatus") :
          instanceData.isStatusAvailable()?instanceData.getDaemonStatus():Messages.getString("TimesTen.common.unavailable"));
        case SERVERS_ROW:        //Server
          return (columnIndex == ATTR_COLUMN ? Messages.getString("TimesTenGrid.serverstatus") : 
          instanceData.isStatusAvailable()?instanceData.getCSState():Messages.getString("TimesTen.common.unavailable"));
        case ROLE_ROW:           //type active/standby/stopped        
          return (columnIndex == ATTR_COLUMN ? Messages.getString("TimesTenGrid.role") :instanceData.getType());
        case REPAGENTS_ROW:      //Replication Agent Status        
          return (columnIndex == ATTR_COLUMN ? Messages.getString("TimesTenGrid.repAgentStatus") : instanceData.getRepAgentStatus());
        default:
          return null;
      }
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
   * The instance is assigned and the table refreshed on the event dispatch thread, so painting
   * never sees the field change halfway. fireTableDataChanged makes the table requery getRowCount,
   * so it moves between 6 and 4 rows, and the columns are then refit. From another thread,
   * invokeAndWait blocks the caller until this is done; interruption or a failure in the runnable
   * is only logged.
   */
  public void updateInstanceInfo(final InstanceObject instance){
    if (SwingUtilities.isEventDispatchThread()) {
      instanceData = instance;    
      _model.fireTableDataChanged();
      TableColumnSizer.setColumnsWidthToFit(_table, true, true);      
    } else {
      try {
        SwingUtilities.invokeAndWait(new Runnable()
        {
          public void run()
          {
            instanceData = instance;
            _model.fireTableDataChanged();
            TableColumnSizer.setColumnsWidthToFit(_table, true, true);
          }
        });
      } catch (InvocationTargetException | InterruptedException e) {
       logger.log(Level.SEVERE, e.getMessage());
      }
    }
  }

  @SuppressWarnings("serial")
  private class IconTextCellRenderer
    extends DefaultTableCellRenderer
  {
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
      // Starts from the default label so selection and focus colors still apply, then replaces
      // text and icon per row; every row ends up centered.
      JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      int align=JLabel.CENTER;
      
      switch (row) {
        case INSTANCE_ROW:      //NAME
          label.setText(value.toString());
          label.setIcon(null);
          break;
        case HOST_ROW:          //HOST
          label.setText(value.toString());
          label.setIcon(null);
          break;  
        case DAEMONS_ROW:       //DAEMONS
        case SERVERS_ROW:       //SERVERS
            // The value is a Boolean only when status is available, so this cast relies on this
            // check matching the one in the model.
            if (instanceData.isStatusAvailable()) {
              boolean b = ((Boolean) value).booleanValue();
              label.setText((b ? Messages.getString("TimesTenGrid.up") : Messages.getString("TimesTenGrid.down")));
              label.setIcon((b ? Common.UP_ICON : Common.DOWN_ICON));
            } else {
              label.setText(Messages.getString("TimesTen.common.unavailable"));
              label.setIcon(null);
            }
            break;
        case ROLE_ROW:          //ROLE (active/standby/stopped)
          label.setText(value.toString());
          label.setIcon(null);
          break;
        case REPAGENTS_ROW:     //RepAgents            
          // The model returns a Common.RepAgentStatus for this row; UP and DOWN get icons, and any
          // other constant shows its text alone.
          Common.RepAgentStatus status = (Common.RepAgentStatus) value;
          label.setText(status.toString());
          switch (status) {
            case UP:
              label.setIcon(Common.UP_ICON);
              align=JLabel.CENTER;
              break;
            case DOWN:
              label.setIcon(Common.DOWN_ICON);
              align=JLabel.CENTER;
              break;
            default:
              label.setIcon(null);
              align=JLabel.CENTER;
              break;
          }
          break;
      }
      label.setHorizontalAlignment(align);
      
      return label;
    }
  }

}
