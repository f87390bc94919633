/*
 * Shows the grid's data instances in a four-column table (host, instance, daemon state, server
 * state) and starts the daemons of those not known to be up. On entry the page takes the instance
 * list from the current grid and starts the updater. updateStatus asks each instance's status
 * through the grid executor, recomputes allRight, then refreshes the buttons and the table on the
 * Swing event thread. onExit stops the auto refresh.
 */
package oracle.dbtools.raptor.timesten.grid.start;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.json.JsonException;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BaseTraversablePanel;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.ide.panels.TraversableContext;

/**
 * The start grid wizard's data instances page: each data instance with its daemon and server state;
 * the action starts the daemons of the instances that are not up.
 */
public class DataInstTraversablePanel extends BaseTraversablePanel {
    private static final long serialVersionUID = 1L;
    private static final String[] HEADER = { Messages.getString("TimesTenGrid.host"), Messages.getString("TimesTenGrid.instance"), //$NON-NLS-1$ //$NON-NLS-2$
        Messages.getString("TimesTenGrid.daemon"), Messages.getString("TimesTenGrid.server") }; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Replaced, not filled, on each entry; the table model reads this field on every call, so it
     * follows the new list without being rebuilt.
     */
    private List<InstanceObject> dataInsts = new ArrayList<>();

    public DataInstTraversablePanel() {
        super(true);
        initGUI();
    }

    @Override
    protected void initGUI() {
        super.initGUI();
        model = new AbstractTableModel() {
            public int getRowCount() {
                return dataInsts.size();
            }

            public int getColumnCount() {
                return HEADER.length;
            }

            @Override
            public String getColumnName(int column) {
                return HEADER[column];
            }

            // Columns 2 and 3 show "?" while an instance has no status yet; any column past 2
            // falls to the default branch and shows the server state.
            public Object getValueAt(int row, int column) {
                InstanceObject inst = dataInsts.get(row);
                switch (column) {
                case 0:
                    return inst.getHost().getName();
                case 1:
                    return inst.getName();
                case 2:
                    return inst.isStatusAvailable() ? Boolean.toString(inst.getDaemonStatus()) : "?"; //$NON-NLS-1$
                default:
                    return inst.isStatusAvailable() ? Boolean.toString(inst.getCSState()) : "?"; //$NON-NLS-1$
                }
            }
        };
        add(new JScrollPane(new JTable(model)), new GridBagConstraints(0, 1, 4, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    public void onEntry(TraversableContext dataContext) {
        this.dataContext = dataContext;
        dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
        // Set before launchUpdater so that the first status round already works on this grid's
        // instances.
        this.dataInsts = this.currentGrid.getAllDataInstances();
        launchUpdater();
    }

    @Override
    public void onExit(TraversableContext dataContext) {
        shutdownAutoRefresh();
    }

    @Override
    protected void executeCommand() {
        // An instance is started when its status is unknown or its daemon is down. For example, of
        // three instances with no status, daemon false and daemon true, the first two are sent.
        List<InstanceObject> toStart = dataInsts.stream()
            .filter(inst -> !inst.isStatusAvailable() || !inst.getDaemonStatus()).collect(Collectors.toList());
        // With nothing to start, no message is printed and no command is sent.
        if (toStart.isEmpty()) {
            return;
        }
        try {
            String message = Messages.getString("TimesTenGrid.startInstancesMessage"); //$NON-NLS-1$
            worker.firePropertyChange("message", null, message); //$NON-NLS-1$
            printMessageInPanel(message);
            // Each output of the batch start is printed in turn; a GridCommandException ends the
            // batch, and its message goes to both the panel and the log.
            for (GridCommandExecutor.ExecOutput out : currentGrid.getExecutor().execCommand(toStart, GridCommand.START_WORKING_INSTANCE,
                false, InstanceActionPanelInstanceType.DATA.getExecMode())) {
                printMessageInPanel(out.getOutput());
            }
        } catch (GridCommandException e) {
            printMessageInPanel(e.getMessage());
            logger.severe("While starting data instances: " + e.getMessage()); //$NON-NLS-1$
        }
    }

    @Override
    protected void updateStatus(boolean showInfoMsg) throws GridCommandException, JsonException {
        // With no instances no status command is sent, but the refresh time, allRight and the
        // table are still updated.
        if (!dataInsts.isEmpty()) {
            worker.firePropertyChange("message", null, Messages.getString("TimesTenGrid.getDataInstStatus")); //$NON-NLS-1$ //$NON-NLS-2$
            for (GridCommandExecutor.ExecOutput out : currentGrid.getExecutor().execCommand(dataInsts, GridCommand.TT_STATUS_ALL, false,
                InstanceActionPanelInstanceType.DATA.getExecMode(), 10 * 60)) {
                // Each output writes its status back into its instance, which is what the table
                // and allRight read below.
                out.setInstanceStatus();
            }
        }
        updateLastRefresh();
        // allRight reads the daemon and server states without checking isStatusAvailable; on an
        // empty list allMatch yields true, so the action button is then disabled.
        allRight = dataInsts.stream().allMatch(inst -> inst.getDaemonStatus() && inst.getCSState());
        SwingUtilities.invokeLater(() -> {
            enableWizardButtons();
            actionBtn.setEnabled(!allRight);
            model.fireTableDataChanged();
        });
    }

    @Override
    protected void enableWizardButtons() {
        // Here allRight or a pressed action button goes in the second place of
        // wizardEnableButtons, where the database page puts it in the third.
        dataContext.getWizardCallbacks().wizardEnableButtons(true, allRight || actionBtnClicked, false);
    }
}
