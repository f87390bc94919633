/*
 * Shows one host's instances as a read-only table of instance name, installation, daemon port and
 * server port. Unlike the installations panel, updateHostInfo copies each InstanceObject into a
 * private InstanceEntry row of strings. The table therefore reads from its own tableData list, not
 * from the host. The copy is rebuilt on the calling thread, while column sizing and the change
 * notification run on the Swing event thread.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

public class HostInstancesPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * The table's rows, one InstanceEntry per instance, in the order the host returns them. The
     * list starts empty, so the table has no rows before the first update.
     */
    private ArrayList<InstanceEntry> tableData;
    /**
     * Column titles in display order. The four column constants below index into this array in the
     * same order.
     */
    private final String[] HEADER = {Messages.getString("TimesTenGrid.instanceName"), Messages.getString("TimesTenGrid.installation"), Messages.getString("TimesTenGrid.daemonPortColumn"), Messages.getString("TimesTenGrid.csPortColumn")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    static final int INSTANCE_COLUMN = 0;
    static final int INSTALLATION_COLUMN = 1;
    static final int DAEMONP_COLUMN = 2;
    static final int SERVERP_COLUMN = 3;
    private Logger logger  = Logger.getLogger (this.getClass ().getName ());

    private MyTableModel _model;
    private JTable _table;
    private JScrollPane _scrollPane;

    public HostInstancesPanel () {
        super();
        tableData = new ArrayList<InstanceEntry>();
        initGUI();
    }

    public void initGUI () {
        setLayout (new GridBagLayout ());
        _model = new MyTableModel ();
        _table = new JTable (_model) {
            private static final long serialVersionUID = 1L;

            @Override
            public String getToolTipText (MouseEvent e) {
                String tip = ""; //$NON-NLS-1$
                Point p = e.getPoint ();
                int rowIndex = rowAtPoint (p);
                int colIndex = columnAtPoint (p);
                try {
                        tip = _table.getValueAt (rowIndex, colIndex).toString ();
                } catch (RuntimeException e1) {
                        //catch null pointer exception if mouse is over an empty line
                        logger.log (Level.SEVERE, e1.getMessage ());
                }
                return tip;
            }
        };
        // Columns keep the widths TableColumnSizer sets, and the scroll pane scrolls sideways when
        // they are wider than it.
        _table.setAutoResizeMode (javax.swing.JTable.AUTO_RESIZE_OFF);
        _table.setRowSelectionAllowed (false);
        _table.setColumnSelectionAllowed (false);
        _scrollPane = new JScrollPane (_table);
        add (_scrollPane,new GridBagConstraints (0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (10, 10, 10, 10), 0, 0));
    }

    /**
     * TableModel implementation for the table
     */
    private class MyTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount () {
            // The row count follows the size of the copied list, not the host object.
            return tableData.size ();
        }

        @Override
        public int getColumnCount () {
            return HEADER.length;
        }

        @Override
        public Object getValueAt (int rowIndex, int columnIndex) {
            // Ports come back as the strings built in updateHostInfo. Any column index outside the
            // four constants returns null.
            switch (columnIndex) {
            case INSTANCE_COLUMN:
                    return tableData.get (rowIndex).getInstanceName ();
            case INSTALLATION_COLUMN:
                    return tableData.get (rowIndex).getInstallation ();
            case DAEMONP_COLUMN:
                    return tableData.get (rowIndex).getDaemonPort ();
            case SERVERP_COLUMN:
                    return tableData.get (rowIndex).getServerPort ();
            default:
                    return null;
            }
        }

        @Override
        public String getColumnName (int columnIndex) {
            return HEADER[columnIndex];
        }

        @Override
        public boolean isCellEditable (int rowIndex, int columnIndex) {
            return false;
        }
    }

    public void updateHostInfo( HostObject hd ) {
        InstanceEntry ientry = null;
        // Clearing first stops repeated updates from adding rows on top of the old ones. A host
        // with no instances leaves the table empty.
        tableData.clear ();
        for ( InstanceObject iObj: hd.getInstances ()) {
            ientry = new InstanceEntry ();
            // The ports are turned into text with String.valueOf, so a daemon port of 1234 is
            // stored and shown as "1234".
            ientry.setDaemonPort (String.valueOf (iObj.getDaemonPort ()));
            ientry.setServerPort (String.valueOf (iObj.getCSPort ()));
            ientry.setInstanceName (iObj.getName ());
            // Only the installation's name is kept for display, not the installation object.
            ientry.setInstallation (iObj.getInstallation ().getName ());
            tableData.add (ientry);
            ientry = null;
        }
        // The list has already been rebuilt at this point. Only the width fitting and the change
        // event need the event thread, and a caller off that thread waits until both are done.
        if (SwingUtilities.isEventDispatchThread ()) {
            TableColumnSizer.setColumnsWidthToFit(_table, true, true);
            _model.fireTableDataChanged ();
        } else {
            try {
                SwingUtilities.invokeAndWait (new Runnable () {
                    @Override
                    public void run() {
                        TableColumnSizer.setColumnsWidthToFit(_table, true, true);
                        _model.fireTableDataChanged ();
                    }
                });
            } catch (InvocationTargetException | InterruptedException e) {
                // An interruption or a failure inside the runnable is only logged at INFO.
                logger.log (Level.INFO, e.getMessage ());
            }
        }
    }

    /**
     * A plain holder for one row's four display strings. Every field starts null, and
     * updateHostInfo sets all four before adding the row.
     */
    private static class InstanceEntry {
        private String instanceName;
        private String installation;
        private String daemonPort;
        private String serverPort;

        public String getInstanceName () {
            return instanceName;
        }

        public void setInstanceName (String instanceName) {
            this.instanceName = instanceName;
        }

        public String getInstallation () {
            return installation;
        }

        public void setInstallation (String installation) {
            this.installation = installation;
        }

        public String getDaemonPort () {
            return daemonPort;
        }

        public void setDaemonPort (String daemonPort) {
            this.daemonPort = daemonPort;
        }

        public String getServerPort () {
            return serverPort;
        }

        public void setServerPort (String serverPort) {
            this.serverPort = serverPort;
        }
    }

}
