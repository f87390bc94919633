/*
 * Shows one host's installations as a read-only, two-column table of installation name and
 * location. Each cell's text also serves as its tooltip. updateHostInfo keeps the host by
 * reference and fires a data change on the Swing event thread. The model then reads the host's
 * installation list directly on every call, so updateHostInfo must run before the table first asks
 * for rows, because hostData is used without a null check.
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
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

public class HostInstallationsPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        private HostObject hostData;
        /**
         * Column titles in display order. INSTALLATION_COL and LOCATION_COL index into this array
         * and match the cases in getValueAt.
         */
        private final String[] HEADER = {Messages.getString("TimesTenGrid.installation"), Messages.getString("TimesTenGrid.installationLocation")}; //$NON-NLS-1$ //$NON-NLS-2$
        private static final int INSTALLATION_COL = 0;
        private static final int LOCATION_COL = 1;
        private static final Logger logger = Logger.getLogger( HostInstallationsPanel.class.getName ());

        private SummaryTableModel _model;
        private JTable _table;
        private JScrollPane _scrollPane;

        public HostInstallationsPanel () {
            super();
            initGUI();
        }

        public void initGUI () {
            setLayout (new GridBagLayout ());
            _model = new SummaryTableModel ();
            _table = new JTable (_model) {
                private static final long serialVersionUID = 1L;

                @Override
                public String getToolTipText (MouseEvent e) {
                    String tip = ""; //$NON-NLS-1$
                    Point p = e.getPoint ();
                    int rowIndex = rowAtPoint (p);
                    int colIndex = columnAtPoint (p);
                    try {
                            tip = _table.getValueAt (rowIndex, colIndex).toString();
                    } catch (RuntimeException e1) {
                            //catch null pointer exception if mouse is over an empty line
                            logger.log( Level.SEVERE, e1.getMessage());
                    }
                    return tip;
                }
            };

            // Columns keep the widths TableColumnSizer gives them, and the scroll pane scrolls
            // sideways when they overflow.
            _table.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
            _table.setRowSelectionAllowed (false);
            _table.setColumnSelectionAllowed (false);
            _scrollPane = new JScrollPane(_table);
            // A single cell with full weight and BOTH fill, so the scroll pane fills the panel
            // inside the 10-pixel margins.
            add (_scrollPane,new GridBagConstraints (0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (10, 10, 10, 10), 0, 0));
        }

        /**
         * TableModel implementation for the summary table
         *
         */
        private class SummaryTableModel extends AbstractTableModel {
                private static final long serialVersionUID = 1L;

                @Override
                public int getRowCount () {
                        // Reads the host's installation count fresh on each call, so the row count
                        // follows the host last passed in.
                        return hostData.getInstallations().size ();
                }

                @Override
                public int getColumnCount () {
                        return HEADER.length;
                }

                @Override
                public Object getValueAt (int rowIndex, int columnIndex) {
                        // Any column beyond the two headers returns null.
                        switch (columnIndex) {
                            case INSTALLATION_COL:
                                return hostData.getInstallations().get(rowIndex).getName();
                            case LOCATION_COL:
                                return hostData.getInstallations().get(rowIndex).getLocation();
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
        /**
         * Off the event thread, this blocks the caller until the columns are resized and the
         * change is fired. An interruption or a failure inside the runnable is only logged at
         * INFO.
         */
        public void updateHostInfo(HostObject hd) {
            this.hostData = hd;
            if (SwingUtilities.isEventDispatchThread ()) {
                TableColumnSizer.setColumnsWidthToFit(_table, true, true);
                _model.fireTableDataChanged ();
            } else {
                try {
                    SwingUtilities.invokeAndWait (new Runnable () {
                        @Override
                        public void run () {
                            TableColumnSizer.setColumnsWidthToFit(_table, true, true);
                            _model.fireTableDataChanged ();
                        }
                    });
                } catch (InvocationTargetException | InterruptedException e) {
                    logger.log (Level.INFO, e.getMessage ());
                }
            }
        }
}
