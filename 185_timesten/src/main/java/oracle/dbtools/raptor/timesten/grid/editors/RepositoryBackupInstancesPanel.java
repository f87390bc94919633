/*
 * Lists the instances of one repository backup (element number, host, instance name and state) in
 * a read-only, sortable table. update copies the backup's instance array into tableData, sorts it
 * and fires a data change. InstanceInfoTableModel reads that list on every call and maps column
 * indexes through the ColIdx ordinals.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.RepositoryObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

public class RepositoryBackupInstancesPanel
  extends JPanel
{
  private static final long       serialVersionUID = 1L;
  /**
   * Owned by this panel and reused: update clears and refills it in place, so the model always
   * reads the same list object.
   */
  private ArrayList<RepositoryObject.InstanceInfo> tableData;
  private final String[]          HEADER           =
    { Messages.getString("TimesTenGrid.element"), Messages.getString("TimesTen.common.hostName"), 
      Messages.getString("TimesTenGrid.instanceName"), Messages.getString("TimesTen.common.state")};
  
  private Logger logger          = Logger.getLogger(this.getClass().getName());
  private InstanceInfoTableModel _model;
  private JTable                  _table;
  private JScrollPane             _scrollPane;
  
  /**
   * Ordinals must follow HEADER order, because the model matches column indexes to them: 0
   * element, 1 host, 2 instance, 3 state.
   */
  enum ColIdx {
    ELEMENTID, HOST, INSTANCE, STATE;   
  };  

  public RepositoryBackupInstancesPanel()
  {
    super();
    tableData = new ArrayList<RepositoryObject.InstanceInfo>();
    initGUI();
  }

  public void initGUI()
  {
    this.setLayout(new GridBagLayout());

    _model = new InstanceInfoTableModel();
    _table = new JTable(_model);
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    _table.setRowSelectionAllowed(false);
    _table.setColumnSelectionAllowed(false);
    // Clicking a header sorts only the view; the model rows keep the order that update gave them.
    _table.setAutoCreateRowSorter(true);
    _scrollPane = new JScrollPane(_table);
    // Placed in grid row 1 with weighty 0, so the scroll pane takes extra width but no extra
    // height.
    this.add(_scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
  }

  private class InstanceInfoTableModel
    extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;
    
    public InstanceInfoTableModel()
    {
     super();
    }
        
    public int getRowCount()
    {
      return tableData.size();
    }

    public int getColumnCount()
    {
      return HEADER.length;
    }

    /**
     * Column 1 is host and column 2 is instance, as in HEADER, even though the tests run in a
     * different order; an unmatched column gives null.
     */
    public Object getValueAt(int rowIndex, int colIndex)
    {
      if (colIndex == ColIdx.ELEMENTID.ordinal()){
            return tableData.get(rowIndex).getElementNo();            
      }else if (colIndex == ColIdx.INSTANCE.ordinal()) {
            return tableData.get(rowIndex).getInstanceName();
      }else if (colIndex == ColIdx.HOST.ordinal()) {
            return tableData.get(rowIndex).getHostName();
      } else if (colIndex == ColIdx.STATE.ordinal()) {
            return tableData.get(rowIndex).getState();
      }     
      return null;
     }   
   

    public String getColumnName(int colIndex)
    {
      return HEADER[colIndex];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
      return false;
    }
  }

  /**
   * Replaces the rows with the backup's instances, sorted by InstanceInfo's natural ordering.
   * Notifies the model listeners so the view and its row sorter refresh.
   */
  public void update(RepositoryObject.Backup backupObj)
  {
    // This method does not switch to the event dispatch thread; it changes the list the model
    // reads and fires the change on the calling thread. Sorting needs InstanceInfo to be
    // Comparable.
    tableData.clear();
    tableData.addAll(Arrays.asList(backupObj.getInstances()));
    Collections.sort(tableData);
    _model.fireTableDataChanged();
    TableColumnSizer.setColumnsWidthToFit(_table, true, true);
  }
}
