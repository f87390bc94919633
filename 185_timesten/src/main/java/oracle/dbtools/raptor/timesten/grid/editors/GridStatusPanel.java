/*
 * Shows a read-only table, with no row or column selection, of one row per database: its name, its
 * status summary and its connections. loadContent keeps the caller's list by reference in the
 * databases field and then notifies the table on the Swing event thread. The inner model reads
 * that field on every call, so the table shows whatever list was passed in last. Before the first
 * call, or after a null list, the table has no rows.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

public class GridStatusPanel extends JPanel {
    final static Logger logger  = Logger.getLogger (GridStatusPanel.class.getName ());
    /**
     * Column titles in display order. The model's column count is this array's length, and the
     * cases 0, 1 and 2 in getValueAt must keep the same order.
     */
    final static String[] HEADER = {
        Messages.getString ("IndexAdvisor.database"),
        Messages.getString ("TimesTen.common.status"),
        Messages.getString ("TimesTenGrid.connections")};
    final static int DATABASE_COLUMN_INDEX = 0;
    final static int STATUS_COLUMN_INDEX = 1;
    final static int CONNECTIONS_COLUMN_INDEX = 2;

    private JTable _statusTable;
    private JScrollPane _scrollPane;
    private StatusTableModel _model;
    /**
     * Read directly by StatusTableModel on every call. Null means no rows.
     */
    private List<DatabaseObject> databases;

    public GridStatusPanel () {
        super ();
        setLayout (new GridBagLayout ());
        _model = new StatusTableModel ();
        _statusTable = new JTable (_model) {
            @Override
            public TableCellRenderer getCellRenderer (int row, int column) {
                return super.getCellRenderer (row, column);
            }
        };
        // Columns keep the widths that TableColumnSizer sets instead of being squeezed to fit the
        // viewport. The scroll pane scrolls sideways when the columns are wider than it.
        _statusTable.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
        _statusTable.setRowSelectionAllowed (false);
        _statusTable.setColumnSelectionAllowed (false);
        _scrollPane = new JScrollPane (_statusTable);
        // A single cell at 0,0 with weight 1 both ways and BOTH fill, so the scroll pane takes all
        // the space inside the 10-pixel margins.
        add (_scrollPane,
            new GridBagConstraints (0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets (10, 10, 10, 10), 0, 0));
    }

    /**
     * Can be called from any thread. Off the event thread, invokeAndWait blocks the caller until
     * the columns are sized and the change is fired. An interruption, or a failure inside the
     * runnable, is only logged at INFO.
     */
    public void loadContent (List<DatabaseObject> databases ) {
        this.databases = databases;
        if (SwingUtilities.isEventDispatchThread ()) {
            TableColumnSizer.setColumnsWidthToFit (_statusTable, true, true);
            showData ();
        } else {
            try {
                SwingUtilities.invokeAndWait (new Runnable () {

                    @Override
                    public void run () {
                        TableColumnSizer.setColumnsWidthToFit (_statusTable, true, true);
                        showData ();
                    }
                });
            } catch (InvocationTargetException | InterruptedException e) {
                logger.log (Level.INFO, e.getMessage ());
            }
        }
    }

    /**
     * Tells the table that all of its data, including the row count, may have changed.
     */
    private void showData () {
        _model.fireTableDataChanged ();
    }

    class StatusTableModel extends AbstractTableModel {

        @Override
        public int getRowCount () {
            // A null list gives zero rows rather than an exception.
            if (databases != null )
                return databases.size ();
            return 0;
        }

        @Override
        public int getColumnCount () {
            return HEADER.length;
        }

        @Override
        public Object getValueAt (int rowIndex, int columnIndex) {
            // The size check also covers an empty list. Any column index outside 0 to 2 falls
            // through to null.
            if (databases != null && databases.size () > 0) {
                switch (columnIndex) {
                case 0:
                    return databases.get (rowIndex).getName ();
                case 1:
                    // The status object is reduced to its summary for display.
                    return databases.get (rowIndex).getDBStatus ().getSummary ();
                case 2:
                    return databases.get (rowIndex).getConnections ();
                }
            }
            return null;
        }

        @Override
        public String getColumnName (int columnIndex) {
            return HEADER[columnIndex];
        }

        @Override
        public boolean isCellEditable (int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Class<?> getColumnClass (int columnIndex) {
            // Every column is declared as String, so JTable picks the same default renderer for
            // all three.
            return String.class;
        }
    }
}
