/*
 * Shows the grid's management instances in a read-only status table and stops them: the standby
 * first, when one is present, then the active one. The table model and renderers read the shared
 * mgmtInsts list, which onEntry loads from currentGrid. executeCommand runs the stop commands over
 * the executor and marks the stopped instances down locally. updateStatus then refreshes the
 * statuses, decides whether everything is stopped, and pushes that to the buttons and the table on
 * the event thread. The commandExecuted flag ties the two together by changing when updateStatus
 * queries the grid.
 */
package oracle.dbtools.raptor.timesten.grid.shutdown;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonException;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BaseTraversablePanel;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class MgmtInstTraversablePanel extends BaseTraversablePanel {

    /**
     * Column titles; the model uses the column index directly into this array, so the order must
     * match the MgmtColIdx values.
     */
    public static final String[] HEADER = { Messages.getString("TimesTenGrid.host"),
            Messages.getString("TimesTenGrid.instanceColumn"), Messages.getString("TimesTenGrid.daemonstatus"),
            Messages.getString("TimesTenGrid.serverstatus"), Messages.getString("TimesTenGrid.role"),
            Messages.getString("TimesTenGrid.repAgentStatus") };

    /**
     * Column positions shared by the model, the renderers and the column setup, so a column can be
     * moved by changing only its number here and in HEADER.
     */
    public enum MgmtColIdx {
        HOST(0), INSTANCE(1), DAEMON(2), SERVER(3), ROLE(4), REP_AGENT(5);

        private final int value;

        private MgmtColIdx(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    private static final long serialVersionUID = 1L;
    /**
     * Table rows; the model reads this list on every call, so replacing it in onEntry changes what
     * the table shows once it fires a data change.
     */
    private List<InstanceObject> mgmtInsts;
    /**
     * Set once a stop command has been sent; after that, updateStatus queries the grid only while
     * the working instance's daemon is still up.
     */
    private boolean commandExecuted = false;

    public MgmtInstTraversablePanel() {
        super(false);
        // Created before initGUI because the model created there reads this list's size.
        mgmtInsts = new ArrayList<>();
        initGUI();
    }

    @SuppressWarnings("serial")
    @Override
    protected void initGUI() {
        super.initGUI();
        model = new MgmtInstancesModel();
        // Tooltip text is the string form of the value in the cell under the mouse.
        _objTable = new JTable(model) {

            @Override
            public String getToolTipText(MouseEvent evt) {
                String tip = "";
                java.awt.Point p = evt.getPoint();
                int row = rowAtPoint(p);
                int col = columnAtPoint(p);
                // Return the value of the cell
                tip = _objTable.getValueAt(row, col).toString();
                return tip;
            }

        };
        ((DefaultTableCellRenderer) _objTable.getTableHeader().getDefaultRenderer())
                .setHorizontalAlignment(SwingConstants.CENTER);

        TableColumnModel columnModel = _objTable.getColumnModel();
        columnModel.getColumn(MgmtColIdx.HOST.getValue()).setCellRenderer(centerRenderer);
        columnModel.getColumn(MgmtColIdx.INSTANCE.getValue()).setCellRenderer(centerRenderer);

        // A single instance renders all three status columns and picks its behaviour from the
        // column index.
        IconTextCellRenderer statusRenderer = new IconTextCellRenderer();
        columnModel.getColumn(MgmtColIdx.DAEMON.getValue()).setCellRenderer(statusRenderer);
        columnModel.getColumn(MgmtColIdx.SERVER.getValue()).setCellRenderer(statusRenderer);
        columnModel.getColumn(MgmtColIdx.ROLE.getValue()).setCellRenderer(centerRenderer);
        columnModel.getColumn(MgmtColIdx.REP_AGENT.getValue()).setCellRenderer(statusRenderer);

        _objTable.setRowHeight(30);
        TableColumnSizer.setColumnsWidthToFit(_objTable, true, true);

        // The table sits at grid row 1, spans four columns and takes all spare space in both
        // directions.
        add(new JScrollPane(_objTable), new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    }

    @Override
    public void onEntry(TraversableContext context) {
        // Kept because enableWizardButtons uses these callbacks later.
        dataContext = context;
        dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
        // The list must be loaded before launchUpdater starts, because the refresh works on
        // mgmtInsts.
        mgmtInsts = currentGrid.getAllMgmtInstances();
        launchUpdater();
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        // Resets the refresh interval choice to its first entry, then stops the periodic refresh
        // so it does not run after the panel is left.
        refreshIntervalCmb.setSelectedIndex(0);
        shutdownAutoRefresh();        
    }

    private class MgmtInstancesModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return mgmtInsts.size();
        }

        @Override
        public int getColumnCount() {
            return HEADER.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Any column outside the six known indices yields null.
            if (col == MgmtColIdx.HOST.getValue()) {
                return mgmtInsts.get(row).getHost().getName();
            } else if (col == MgmtColIdx.INSTANCE.getValue()) {
                return mgmtInsts.get(row).getName();
            } else if (col == MgmtColIdx.DAEMON.getValue()) {
                return mgmtInsts.get(row).getDaemonStatus();
            } else if (col == MgmtColIdx.SERVER.getValue()) {
                return mgmtInsts.get(row).getCSState();
            } else if (col == MgmtColIdx.ROLE.getValue()) {
                return mgmtInsts.get(row).getType();
            } else if (col == MgmtColIdx.REP_AGENT.getValue()) {
                return mgmtInsts.get(row).getRepAgentStatus();
            }
            return null;
        }

        @Override
        public String getColumnName(int col) {
            return HEADER[col];
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int col) {
            // Every column reports String, although the status columns hold booleans and a
            // RepAgentStatus; the custom renderers turn these into text.
            return String.class;
        }

    }

    private class IconTextCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        public IconTextCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                    column);
            boolean status;
            if (column == MgmtColIdx.DAEMON.getValue() || column == MgmtColIdx.SERVER.getValue()) {
                // The daemon and server columns hold booleans, so the unboxing cast relies on the
                // model's column layout.
                status = (boolean) value;
                // Availability is read from currentGrid's list at the same row index, not from the
                // cell value; a row with no status shows the unknown text and no icon, whatever
                // the boolean says.
                if (currentGrid.getAllMgmtInstances().get(row).isStatusAvailable()) {
                    renderer.setText(status ? Messages.getString("TimesTenGrid.up")
                            : Messages.getString("TimesTenGrid.down"));
                    renderer.setIcon(status ? Common.UP_ICON : Common.DOWN_ICON);
                } else {
                    renderer.setText(Messages.getString("TimesTen.common.unknown"));
                    renderer.setIcon(null);
                }                
            } else if (column == MgmtColIdx.REP_AGENT.getValue()) {
                Common.RepAgentStatus repAgentStatus = (Common.RepAgentStatus) value;
                renderer.setText(repAgentStatus.toString());
                // Only UP and DOWN get an icon; any other status clears the text set just above,
                // leaving the cell blank.
                switch (repAgentStatus) {
                case UP:
                    renderer.setIcon(Common.UP_ICON);
                    break;
                case DOWN:
                    renderer.setIcon(Common.DOWN_ICON);
                    break;
                default:
                    renderer.setText("");
                    renderer.setIcon(null);
                    break;
                }
            } else {
                renderer.setText(value.toString());
                renderer.setIcon(null);
            }
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
            return renderer;
        }

    }

    /**
     * Stops the standby management instance, if there is one that is running
     * or whose status is unknown, and then the active management instance.
     * Fails with a message in the panel when no active management instance
     * exists.
     */
    @Override
    protected void executeCommand() {
        try {
            // A standby is only looked for when there are at least two management instances; with
            // one, control goes straight to the active stop.
            if (mgmtInsts.size() > 1) {
                boolean skip = false;
                GridCommand command = GridCommand.MGMT_STANDBY_STOP;
                InstanceObject standby = getInstance(InstanceObject.ManagementInstanceRole.STANDBY);
                // The standby is stopped when its status is unknown or either its server or its
                // daemon is up; for example, daemon up and server down still triggers the stop,
                // while both down with a known status skips it.
                if (standby != null && (!standby.isStatusAvailable()
                        || standby.getCSState() || standby.getDaemonStatus())) {
                    skip = false;
                    String message = MessageFormat.format(Messages.getString("TimestenGrid.mgmtStandbyStop"),
                            standby.getFullName());
                    worker.firePropertyChange("message", null, message);
                    printMessageInPanel(message);
                } else {
                    skip = true;
                }
                if (!skip) {
                    try {                        
                        // The JSON result is not used; success is judged by the exit status of the
                        // last SSH command, and only an exit status of 0 marks the standby down.
                        currentGrid.getExecutor().executeCommandGetJson(command, true);
                        if (currentGrid.getExecutor().getSSHChannel().getLastCommandExitStatus() == 0) {
                            if (standby != null) {
                                standby.setDaemonStatus(false);
                                standby.setCSState(false);
                                standby.setRepAgentStatus(Common.RepAgentStatus.DOWN);
                            }
                        }
                    } catch (GridCommandException gce) {
                        // A standby failure is only logged as a warning, so the active stop below
                        // still runs.
                        logger.warning(gce.getMessage());
                        worker.firePropertyChange("message", null, gce.getMessage());
                        printMessageInPanel(gce.getMessage());
                    }
                    // Set even when the standby command failed, so later refreshes follow the
                    // post-stop rule.
                    commandExecuted = true;
                }

            }
            InstanceObject active = getInstance(InstanceObject.ManagementInstanceRole.ACTIVE);
            if (active == null) {
                // Caught by the outer handler below, which logs it as severe and shows it in the
                // panel.
                throw new GridCommandException(Messages.getString("TimestenGrid.noActiveMgmtInst"));
            }
            String activeMessage = MessageFormat.format(Messages.getString("TimestenGrid.mgmtActiveStop"),
                    active.getFullName());
            worker.firePropertyChange("message", null, activeMessage);
            printMessageInPanel(activeMessage);
            GridCommand activeStopCommand = GridCommand.MGMT_ACTIVE_STOP;
            currentGrid.getExecutor().executeCommandGetJson(activeStopCommand, true);
            if (currentGrid.getExecutor().getSSHChannel().getLastCommandExitStatus() == 0) {
                active.setDaemonStatus(false);
                active.setCSState(false);
                active.setRepAgentStatus(Common.RepAgentStatus.DOWN);
                // Unlike the standby path, the flag is set here only on an exit status of 0.
                commandExecuted = true;
            }
            // Reached whatever the exit status, but skipped when either command throws a
            // GridCommandException.
            currentGrid.disconnect();
        } catch (GridCommandException gce) {
            logger.severe(gce.getMessage());
            printMessageInPanel(gce.getMessage());
        }
    }

    @Override
    protected void updateStatus(boolean printingForStopFinish) throws GridCommandException, JsonException {
        // The instance the executor is working on, looked up by its host and instance name; null
        // when the grid has no match.
        InstanceObject instance = currentGrid.getInstance(currentGrid.getExecutor().getWorkingHost().getHostName(),
                currentGrid.getExecutor().getWorkingHost().getInstanceName());
        // query the instances before the stop command, or afterwards while the
        // working instance's daemon is still up
        if ((commandExecuted && instance != null && instance.getDaemonStatus()) || !commandExecuted) {

            GridCommand command = GridCommand.TT_STATUS_ALL;
            worker.firePropertyChange("message", null, Messages.getString("TimesTenGrid.getMgmtInstStatus"));
            // Runs the status command across all management instances with a time limit of 600,
            // then lets each output record the status of its instance.
            List<GridCommandExecutor.ExecOutput> checkOutputs = currentGrid.getExecutor().execCommand(mgmtInsts,
                    command, false, InstanceActionPanelInstanceType.MGMT.getExecMode(), 10 * 60);
            for (GridCommandExecutor.ExecOutput out : checkOutputs) {
                out.setInstanceStatus();
            }
            // Then loads the role and state details from the examine command's JSON into the
            // grid's model.
            currentGrid.updateMgmInstancesModel(
                    currentGrid.getExecutor().executeCommandGetJson(GridCommand.MGMT_EXAMINE, true));
        }
        updateLastRefresh();
        allRight = true;
        // Everything counts as stopped unless some instance has both its daemon and its server up;
        // an instance with its daemon up and its server down does not block it.
        for (InstanceObject o : mgmtInsts) {
            if (o.getDaemonStatus() && o.getCSState()) {
                allRight = false;
                break;
            }
        }
        // Swing components must only be changed on the event thread, so from a worker thread the
        // update is queued instead.
        if (SwingUtilities.isEventDispatchThread()) {
            updateGUIComponents();
        } else {
            SwingUtilities.invokeLater(() -> { 
                updateGUIComponents();
            });
        }     
        // The stopped message appears only when the caller asks for it and every instance counts
        // as stopped.
        if (allRight && printingForStopFinish) {
            printMessageInPanel(Messages.getString("TimesTenGrid.mgmtInstStopped"));
        }
    }
    
    private void updateGUIComponents() {
        enableWizardButtons();
        // The stop button stays available until everything counts as stopped.
        actionBtn.setEnabled(!allRight);
        model.fireTableDataChanged();
    }
    
    @Override
    protected void enableWizardButtons() {
        // The first button flag follows !allRight and the third follows allRight, so the buttons
        // swap state once the instances are stopped.
        dataContext.getWizardCallbacks().wizardEnableButtons(!allRight, false, allRight);
    }

    /**
     * Returns the first instance whose type equals the role, or null when none matches or the list
     * is empty.
     */
    private InstanceObject getInstance(InstanceObject.ManagementInstanceRole role) {
        for (InstanceObject i : mgmtInsts) {
            if (i.getType() == role) {
                return i;
            }
        }
        return null;
    }
}
