/*
 * Lists the current grid's data instances in a table during the stop-grid wizard, stops them, and
 * refreshes their status. onEntry loads the grid's data instances into dataInsts, which the table
 * model reads directly. executeCommand picks instances whose status is unknown or whose daemon or
 * server is up, then runs a normal stop for unflagged ones and a forced stop for flagged ones.
 * updateStatus queries status, recomputes allRight, and refreshes the wizard buttons and table on
 * the event thread; onExit asks for confirmation before moving forward while allRight is false.
 */
package oracle.dbtools.raptor.timesten.grid.shutdown;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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

/**
 * Traversablepanel for data instances part in Stop TimesTen Grid wizard.
 */
public class DataInstTraversablePanel extends BaseTraversablePanel {

	private static final long serialVersionUID = 1L;
	
	/** Column names */
	private static final String[] HEADER = {Messages.getString("TimesTenGrid.host"),
			Messages.getString("TimesTenGrid.instanceColumn"),
			Messages.getString("TimesTenGrid.daemonstatus"),
			Messages.getString("TimesTenGrid.serverstatus"),
			Messages.getString("TimesTenGrid.forceAction")};

	/**
	 * Gives the model index of each column; the order must match HEADER, since getColumnName
	 * indexes HEADER with these same numbers.
	 */
	private enum DataColIdx {
		HOST(0), INSTANCE(1), DAEMON(2), SERVER(3), FORCE(4);
		private final int value;

		private DataColIdx(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

	public DataInstTraversablePanel() {
		super(false);
		initGUI();
	}

	/** Contains the data instances */
	private List<InstanceObject> dataInsts = new ArrayList<>();

	@Override
	protected void initGUI() {
		super.initGUI();
		model = new DataInstancesModel();
		_objTable = new JTable(model) {
			private static final long serialVersionUID = 1L;

			// The tooltip is the hovered cell's value as text, looked up by the table's view row
			// and column.
			public String getToolTipText(MouseEvent e) {
				String tip = "";
				Point p = e.getPoint();

				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);

				return _objTable.getValueAt(rowIndex, colIndex).toString();
			}
		};
		// Sorting makes view rows differ from model rows, which is why the status renderer
		// converts the row index before reading an instance.
		_objTable.setAutoCreateRowSorter(true);
		((DefaultTableCellRenderer) _objTable.getTableHeader().getDefaultRenderer())
				.setHorizontalAlignment(SwingConstants.CENTER);
		TableColumnModel cm = _objTable.getColumnModel();
		cm.getColumn(DataColIdx.HOST.getValue()).setCellRenderer(centerRenderer);
		cm.getColumn(DataColIdx.INSTANCE.getValue()).setCellRenderer(centerRenderer);
		// Daemon and server columns show text plus an icon; FORCE gets no renderer here, so
		// getColumnClass returning Boolean gives it the table's checkbox.
		cm.getColumn(DataColIdx.DAEMON.getValue()).setCellRenderer(new IconTextCellRenderer());
		cm.getColumn(DataColIdx.SERVER.getValue()).setCellRenderer(new IconTextCellRenderer());
		_objTable.setRowHeight(30);
		TableColumnSizer.setColumnsWidthToFit(_objTable, true, true);
		JScrollPane cscp = new JScrollPane(_objTable);
		// Places the table in grid row 1, spanning four columns and filling the remaining space.
		this.add(cscp, new GridBagConstraints(0, 1, 4, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

	}

	@Override
	public void onEntry(TraversableContext dataContext) {
		// Kept so enableWizardButtons can reach the wizard callbacks on later refreshes.
		this.dataContext = dataContext;
		dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
		// Reloads the instance list on every entry, before the updater starts, so status queries
		// and the table work on the grid's current instances.
		this.dataInsts = this.currentGrid.getAllDataInstances();
		launchUpdater();
	}

	@Override
	public void onExit(TraversableContext dataContext) throws TraversalException {
		// direction 2 is going back
		if (dataContext.getDirection() != TraversableContext.BACKWARD_TRAVERSAL && !allRight) {
			// Moving forward while some daemon or server may still be up needs confirmation;
			// declining throws TraversalException, which aborts the traversal.
			if (!Common.displayConfirm(this, Messages.getString("TimesTenGrid.dataInstNotStopped"),
					Messages.getString("TimesTenGrid.dataInstNotStoppedTitle"), null)) {
				throw new TraversalException(null);
			}
		}
		// Resets the refresh interval to its first entry and stops auto-refresh, so no periodic
		// status query keeps running once the page is left.
		this.refreshIntervalCmb.setSelectedIndex(0);
		shutdownAutoRefresh();

	}

	@Override
	public Object getExitTransition() {
		return "Management";
	}

	/**
	 * Reads dataInsts live rather than a copy, so fireTableDataChanged shows both a replaced list
	 * and updated instance states.
	 */
	private class DataInstancesModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return dataInsts.size();
		}

		@Override
		public int getColumnCount() {
			return HEADER.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Picks the value by column index; an index outside DataColIdx yields null.
			if (columnIndex == DataColIdx.HOST.getValue()) {
				return dataInsts.get(rowIndex).getHost().getName();
			} else if (columnIndex == DataColIdx.INSTANCE.getValue()) {
				return dataInsts.get(rowIndex).getName();
			} else if (columnIndex == DataColIdx.DAEMON.getValue()) {
				return dataInsts.get(rowIndex).getDaemonStatus();
			} else if (columnIndex == DataColIdx.SERVER.getValue()) {
				return dataInsts.get(rowIndex).getCSState();
			} else if (columnIndex == DataColIdx.FORCE.getValue()) {
				return dataInsts.get(rowIndex).forceStop();
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			return HEADER[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the force flag is editable; setValueAt stores it on the instance, where
			// executeCommand reads it.
			return column == DataColIdx.FORCE.getValue();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == DataColIdx.FORCE.getValue() ? Boolean.class : String.class;
		}

		@Override
		public void setValueAt(Object aValue, int row, int column) {
			if (column == DataColIdx.FORCE.getValue()) {
				// The cast relies on the Boolean column class, which makes the table's checkbox
				// editor supply a Boolean.
				dataInsts.get(row).setForceStop((Boolean) aValue);
				fireTableCellUpdated(row, column);
			}
		}
	}

	/**
	 * Cell renderer for columns with UP/DOWN icon (e.g. daemon or server status
	 * column)
	 */
	private class IconTextCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// The row is converted to a model index before the instance is fetched from the grid's
			// instance list, so sorting does not mismatch statuses.
			int convRow = _objTable.convertRowIndexToModel(row);
			JLabel lab = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, convRow,
					column);
			int i = 0;
			if (column == DataColIdx.DAEMON.getValue() || column == DataColIdx.SERVER.getValue()) {
				// The status values are booleans; for example true with status available shows the
				// up text and UP_ICON, while an unavailable status shows the unknown text and no
				// icon whatever the value.
				boolean status = (Boolean) value;
				InstanceObject inst = currentGrid.getAllDataInstances().get(convRow);
				if (inst.isStatusAvailable()) {
					lab.setText(status ? Messages.getString("TimesTenGrid.up") : Messages.getString("TimesTenGrid.down"));
					lab.setIcon(status ? Common.UP_ICON : Common.DOWN_ICON);
				} else {
					lab.setText(Messages.getString("TimesTen.common.unknown"));
					lab.setIcon(null);
				}
			} else {
				lab.setText(value.toString());
				lab.setIcon(null);
			}
			lab.setHorizontalAlignment(SwingConstants.CENTER);
			return lab;
		}

	}

	@Override
	protected void executeCommand() {
		try {
			// instances with unknown status or with daemon or server still up
			List<InstanceObject> toStop = dataInsts.stream().filter(dataInst -> {
				return !dataInst.isStatusAvailable()
						|| (dataInst.isStatusAvailable() && (dataInst.getDaemonStatus() || dataInst.getCSState()));
			}).collect(Collectors.toList());
			// Nothing is running, so no stop command or panel message is issued.
			if (toStop.isEmpty()) {
				logger.info("All data instances are down");
				return;
			}

			// Each selected instance falls into exactly one batch by its force flag; the normal
			// stop runs before the forced stop.
			List<InstanceObject> stopObjects = toStop.stream().filter(dataInst -> !dataInst.forceStop())
					.collect(Collectors.toList());
			if (!stopObjects.isEmpty()) {
				String message = Messages.getString("TimesTenGrid.stopInstancesMessage");
				// Reports the step through the worker's "message" property and in the panel, then
				// prints and logs each per-instance output.
				worker.firePropertyChange("message", null, message);
				printMessageInPanel(message);
				List<GridCommandExecutor.ExecOutput> stopOutput = this.currentGrid.getExecutor().execCommand(stopObjects, GridCommand.STOP_WORKING_INSTANCE, false,
						InstanceActionPanelInstanceType.DATA.getExecMode());
				for (GridCommandExecutor.ExecOutput out : stopOutput) {
					printMessageInPanel(out.getOutput());
					logger.info(out.getOutput());
				}
			}

			List<InstanceObject> forceStopObjects = toStop.stream().filter(dataInst -> dataInst.forceStop())
					.collect(Collectors.toList());
			if (!forceStopObjects.isEmpty()) {
				String message = Messages.getString("TimesTenGrid.forceStopInstancesMessage");
				worker.firePropertyChange("message", null, message);
				printMessageInPanel(message);
				List<GridCommandExecutor.ExecOutput> stopOutput = this.currentGrid.getExecutor().execCommand(forceStopObjects, GridCommand.STOP_WORKING_INSTANCE_FORCE, false,
						InstanceActionPanelInstanceType.DATA.getExecMode());
				for (GridCommandExecutor.ExecOutput out : stopOutput) {
					printMessageInPanel(out.getOutput());
					logger.info(out.getOutput());
				}
			}
		} catch (GridCommandException e) {
			// A failure in the normal batch ends the method here, so the forced batch is not
			// attempted.
			printMessageInPanel(e.getMessage());
			logger.severe("While stopping data instances: " + e.getMessage());
		}
	}

	@Override
	protected void updateStatus(boolean onshutdown) throws GridCommandException, JsonException {
		// With no data instances the status command is skipped, but allRight is still recomputed
		// and the GUI refreshed.
		if (!dataInsts.isEmpty()) {
			GridCommand cmd = GridCommand.TT_STATUS_ALL;
			worker.firePropertyChange("message", null, Messages.getString("TimesTenGrid.getDataInstStatus"));
			List<GridCommandExecutor.ExecOutput> output = this.currentGrid.getExecutor().execCommand(dataInsts, cmd, false,
					InstanceActionPanelInstanceType.DATA.getExecMode(), 10 * 60);
			for (GridCommandExecutor.ExecOutput out : output) {
				// Applies each command output to its instance, so the daemon and server states
				// read below are fresh.
				out.setInstanceStatus();
			}
		}
		updateLastRefresh();
		// This stays true for an empty list, and it only turns false when an instance reports its
		// daemon or server up.
		allRight = true;
		for (InstanceObject obj : dataInsts) {
			if (obj.getDaemonStatus() || obj.getCSState()) {
				allRight = false;
				break;
			}
		}
		// Swing components must be changed on the event dispatch thread; when called from the
		// background worker the update is queued there.
		if (SwingUtilities.isEventDispatchThread()) {
			updateGUIComponents();
		} else {
			SwingUtilities.invokeLater(() -> updateGUIComponents());
		}
		// The stopped message is printed only during a shutdown refresh, with at least one
		// instance and all of them down.
		if (allRight && !dataInsts.isEmpty() && onshutdown) {
			printMessageInPanel(Messages.getString("TimesTenGrid.dataInstStopped"));

		}
	}

	private void updateGUIComponents() {
		enableWizardButtons();
		// The action button stays usable until every daemon and server reports down.
		this.actionBtn.setEnabled(!allRight);
		model.fireTableDataChanged();
	}

	/**
	 * (Re)set wizard buttons depending on the instance status and whether the
	 * action button was clicked
	 */
	@Override
	protected void enableWizardButtons() {
		// The second flag turns true once all instances are down or the action button has been
		// clicked.
		this.dataContext.getWizardCallbacks().wizardEnableButtons(true, allRight || actionBtnClicked, false);
	}

}
