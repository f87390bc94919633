/*
 * Final wizard page that summarises the grid about to be created and starts creating it when the
 * user moves forward. On entry it reads the host list from the wizard's shared TraversableContext
 * and counts spare hosts and data instances into fields. The read-only two-column table model
 * reads those fields and context keys each time it renders a value. Leaving the page forward hands
 * the same context to CreateGridTask; leaving backward creates nothing.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

@SuppressWarnings("serial")
public class SummaryTraversablePanel extends DefaultTraversablePanel {

    private JTabbedPane           _tabbedPane;
    private SummaryPanel          _summaryPanel;
    /**
     * Row labels of the summary table, one row per entry; their order matches the *_COL indices
     * below, which the model uses as row positions.
     */
    private static final String[] ATTRIBUTES =
            new String[] { 
                           Messages.getString("TimesTenGrid.gridNameLabel"), 
                           Messages.getString("TimesTenGrid.kSafetyLabel"), 
                           Messages.getString("TimesTenGrid.mgmtInstancesLabel"), 
                           Messages.getString("TimesTenGrid.dataInstancesLabel"), 
                           Messages.getString("TimesTenGrid.unassignedHostsLabel"), 
                           Messages.getString("TimesTenGrid.totalHostsLabel") };
    private static final String[] HEADER     = new String[] {
                                                             Messages.getString("TimesTen.common.attribute"), 
                                                             Messages.getString("TimesTen.common.value") };
    /**
     * Column positions of the table: the attribute label, then its value.
     */
    private static final int      ATTR_COL        = 0;
    private static final int      VAL_COL         = 1;
    /**
     * These index ATTRIBUTES, so each one picks a row of the table, not a column.
     */
    private static final int      GRID_NAME_COL   = 0;
    private static final int      K_SAFETY_COL    = 1;
    private static final int      MGMT_INSTS_COL  = 2;
    private static final int      DATA_INSTS_COL  = 3;
    private static final int      SPARE_HOSTS_COL = 4;
    private static final int      TOTAL_HOSTS_COL = 5;

    /**
     * Set by onEntry and read by the table model and createGrid; spare and nInstances keep their
     * previous values when the context holds no HOSTS list.
     */
    TraversableContext                 dataContext;
    List<DataInstancesPanel.Host>      hosts;
    int                                spare, nInstances;

    public SummaryTraversablePanel() {
        setLayout(new GridBagLayout());
        _summaryPanel = new SummaryPanel();
        _tabbedPane = new JTabbedPane();
        _tabbedPane.addTab(Messages.getString("TimesTenGrid.summary"), _summaryPanel);
        add(_tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }

    /**
     * Stores the context for later reads, then derives counts: spare is the number of hosts whose
     * DSG is 0, and nInstances is the sum of every host's instance count. For example, hosts with
     * DSG 1, 0 and 2 holding 1, 0 and 2 instances give spare 1 and nInstances 3.
     */
    public void onEntry(TraversableContext dataContext) {
        this.dataContext = dataContext;
        dataContext.getWizardCallbacks().wizardEnableButtons(true, false, true);
        hosts = (List<DataInstancesPanel.Host>)dataContext.get("HOSTS");
        if (hosts != null) {
            // Counts restart at zero, so returning to this page after editing hosts does not add
            // to the earlier totals.
            spare = 0;
            nInstances = 0;
            for (DataInstancesPanel.Host host : hosts) {
                if (host.getDSG() == 0) {
                    spare++;
                }
                nInstances += host.getInstances().size();
            }
        }
        _summaryPanel.setAttributesTable();
    }

    /**
     * Only non-backward exits build the grid, so stepping back to edit earlier pages never starts
     * the creation task.
     */
    public void onExit(TraversableContext context) throws TraversalException {
        /* traversal direction 2 does not create the grid */
        if (context.getDirection() == TraversableContext.BACKWARD_TRAVERSAL) {
            return;
        }
        _summaryPanel.createGrid();
    }

    public Object getExitTransition() {
        return getTransition();
    }

    private Object getTransition() {
        return null;
    }

    private class SummaryPanel extends JPanel {

        private JScrollPane  _scrollPane;
        private JTable       _summaryTable;
        private SummaryTableModel _model;
        private CreateGridTask    task;

        public SummaryPanel() {
            setLayout(new GridBagLayout());
            _model = new SummaryTableModel();
            _summaryTable = new JTable(_model);
            _scrollPane = new JScrollPane(_summaryTable);
            add(_scrollPane, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                    new Insets(3, 0, 10, 0), 0, 0));
        }

        public void setAttributesTable() {
            TableColumnSizer.setColumnsWidthToFit(_summaryTable, true, true);
        }

        /**
         * Starts a new CreateGridTask with the wizard context on each call, replacing the
         * reference to any earlier task.
         */
        public void createGrid() {
            task = new CreateGridTask(dataContext);
            task.execute();
        }
    }

    private class SummaryTableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return ATTRIBUTES.length;
        }

        @Override
        public int getColumnCount() {
            return HEADER.length;
        }

        /**
         * Column 0 returns the row's label. Column 1 finds the value by comparing the row's label
         * with each ATTRIBUTES entry in order, so the first equal label decides the branch.
         * K-safety is the context value turned to text, the management instance count is always 1,
         * and total hosts falls back to "0" when there is no host list.
         */
        @Override
        public Object getValueAt(int row, int column) {
            switch (column) {
                case ATTR_COL:
                    return ATTRIBUTES[row];
                case VAL_COL:
                    if (ATTRIBUTES[row].equals(ATTRIBUTES[GRID_NAME_COL])) {
                        return (String)dataContext.get("GRID_NAME");
                    } else if (ATTRIBUTES[row].equals(ATTRIBUTES[K_SAFETY_COL])) {
                        return String.valueOf(dataContext.get("K_SAFETY"));
                    } else if (ATTRIBUTES[row].equals(ATTRIBUTES[MGMT_INSTS_COL])) {
                        return String.valueOf(1);
                    } else if (ATTRIBUTES[row].equals(ATTRIBUTES[DATA_INSTS_COL])) {
                        return String.valueOf(nInstances);
                    } else if (ATTRIBUTES[row].equals(ATTRIBUTES[SPARE_HOSTS_COL])) {
                        return String.valueOf(spare);
                    } else if (ATTRIBUTES[row].equals(ATTRIBUTES[TOTAL_HOSTS_COL])) {
                        if (hosts != null) {
                            return String.valueOf(hosts.size());
                        } else {
                            return "0";
                        }
                    } else {
                        return null;
                    }
                default:
                    return null;
            }
        }

        @Override
        public String getColumnName(int column) {
            return HEADER[column];
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return String.class;
        }
    }
}
