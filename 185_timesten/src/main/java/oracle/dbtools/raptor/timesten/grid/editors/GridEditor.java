/*
 * Shows a grid's summary and status tabs, and can add a shell tab. The summary is two parallel
 * lists placed in the context: labels from the static lists and values from `getValues`, in the
 * same order. The more/less button switches between 12 and 21 rows and fetches the extra
 * properties in the background the first time they are needed. A refresh saves the navigator
 * tree's expansion state, reloads the grid models and properties, restores the expansion state,
 * and redraws on the event thread.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.shell.swing.TimesTenShellPanel;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpInfo;

public class GridEditor extends TTBaseEditor implements ActionListener {
	private SummaryPanel _summaryPanel;
	private GridStatusPanel _statusPanel;
	private JButton _lessMoreButton;
	private TimesTenShellPanel _shellPanel;
	/**
	 * The label order here must match the `vals.set` order in `getValues`, or labels and values
	 * will be paired wrongly.
	 */
	static List<String> GRID_SUMMARY = new ArrayList<String>();
	static List<String> MORE_SUMMARY;

	static {
		GRID_SUMMARY.add(Messages.getString("TimesTen.common.name"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.version"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.lastModified"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.kSafety"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.databases"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.MgmtInstances"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.DataInstances"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.hosts"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.physicalGroups"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.sites"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.membership"));
		GRID_SUMMARY.add(Messages.getString("TimesTenGrid.administrator"));
		
		// The nine extra labels are appended only while the button reads "less".
		MORE_SUMMARY = new ArrayList<String>();
		MORE_SUMMARY.add(Messages.getString("TimesTenGrid.created"));
		MORE_SUMMARY.add(Messages.getString("TimesTenGrid.adminUID"));
		MORE_SUMMARY.add(Messages.getString("TimesTenGrid.adminGroup"));
		MORE_SUMMARY.add(Messages.getString("TimesTenGrid.adminGID"));
		MORE_SUMMARY.add(Messages.getString("TimesTenGrid.retainDays"));
		MORE_SUMMARY.add(Messages.getString("TimesTenGrid.retainVersions"));
		MORE_SUMMARY.add(Messages.getString("TimesTenGrid.gridGUID"));
		MORE_SUMMARY.add(Messages.getString("TimesTenGrid.majorRelease"));
		MORE_SUMMARY.add(Messages.getString("TimesTenGrid.createdRelease"));
	}

	
	public GridEditor() {
		init();
	}

	@Override
	protected void init() {
		super.init();
		if (!initialized) {
			// The button's text doubles as the expanded/collapsed state that `updateContent` and
			// `actionPerformed` read.
			_lessMoreButton = new JButton(Messages.getString("TimesTenGrid.more"));
			_lessMoreButton.addActionListener(this);
			_summaryPanel = new SummaryPanel(_lessMoreButton);
			_statusPanel = new GridStatusPanel();
			
			_tabbedPane.addTab(Messages.getString("TimesTenGrid.summary"), _summaryPanel);
			_tabbedPane.addTab(Messages.getString("TimesTen.common.status"), _statusPanel);
			helpInfo = new HelpInfo(TimesTenHelpID.GRID_EDITOR.toString());
			initialized = true;
		}
	}
	

	/**
	 * Keeps at most one shell tab; a second call with any dsn reuses the existing panel rather
	 * than opening another.
	 */
	public void showShellTab(String dsn, String user, char[] password, String host, String port, String path) {
		if (_shellPanel == null) {
			_shellPanel = new TimesTenShellPanel(dsn, user, password, host, port, false, path);
			_tabbedPane.addTab("Shell:" + dsn, _shellPanel);
			_shellPanel.requestComponentFocus();
			// When the shell closes it removes its tab and clears the field, so the next call
			// creates a new panel.
			_shellPanel.runOnClose(new Runnable() {
				public void run() {
					_tabbedPane.remove(_shellPanel);
					_shellPanel = null;
				}
			});
		}
		// The tab is found by its title. If the panel was created for a different dsn, the index
		// is -1 and nothing is selected.
		int tabIndex = _tabbedPane.indexOfTab("Shell:" + dsn);
		if (tabIndex >= 0) {
			_tabbedPane.setSelectedIndex(tabIndex);
			if (_tabbedPane.getComponentAt(tabIndex) != null && _tabbedPane.getComponentAt(tabIndex) instanceof TimesTenShellPanel) {
				((TimesTenShellPanel) _tabbedPane.getComponentAt(tabIndex)).requestComponentFocus();
			}
		}
	}

	@Override
	public void updateContent() {
		// Copies the label list so the shared static list is never changed.
		List<String> attrs = new ArrayList<String>(GRID_SUMMARY);
		boolean lessbutton = false;
		if (_lessMoreButton.getText().equals(Messages.getString("TimesTenGrid.less"))) {
			attrs.addAll(MORE_SUMMARY);
			lessbutton = true;
		}
		// The button's text decides whether 12 or 21 values are built, so they line up with
		// `attrs`.
		List<String> vals = this.getValues(lessbutton);
		context.setProperty("SummaryAttr", attrs);
		context.setProperty("SummaryVals", vals);
		_summaryPanel.loadContent(context);
		// The status tab is filled from the grid's created databases on every update.
		_statusPanel.loadContent(currentGrid.getCreatedDatabases());
	}

	/**
	 * Returns one value per summary label, in label order. For example, with `expand` false the
	 * list has 12 entries, and with `expand` true it has 12 + 9 = 21.
	 */
	public List<String> getValues(boolean expand) {
		List<String> vals = new ArrayList<String>();

		int expansionSize = GRID_SUMMARY.size();
		int index = 0;
		if (expand) {
			expansionSize += MORE_SUMMARY.size();
		}
		// The list is first filled with empty strings so that each `set(index++)` below has a slot
		// to replace.
		for (int j = 0; j < expansionSize; j++)
			vals.add("");
		vals.set(index++, currentGrid.getShortName());
		GridObject.GridProperties props = currentGrid.getProperties();
		vals.set(index++, String.valueOf(props.getVersion()));
		vals.set(index++, currentGrid.getProperties().getLastModifiedStr());
		vals.set(index++, String.valueOf(props.getK()));
		vals.set(index++, String.valueOf(currentGrid.getCreatedDatabases().size()));
		vals.set(index++, String.valueOf(currentGrid.getNumberOfMgmtInstances()));
		vals.set(index++, String.valueOf(currentGrid.getNumberOfDataInstances()));
		vals.set(index++, String.valueOf(currentGrid.getHosts().size()));
		vals.set(index++, String.valueOf(currentGrid.getPhysicalGroups().size()));
		vals.set(index++, String.valueOf(currentGrid.getSites().size()));
		vals.set(index++, props.getMembership());
		// The administrator is read from the executor's working host, not from the grid
		// properties.
		vals.set(index++, currentGrid.getExecutor().getWorkingHost().getInstanceAdmin());
		// The extra values come from the other properties loaded by GRID_DISPLAY;
		// `actionPerformed` loads them before expanding.
		if (expand) {
			vals.set(index++, props.getCreatedStr());
			vals.set(index++, String.valueOf(props.getAdminUID()));
			vals.set(index++, props.getAdminGroup());
			vals.set(index++, String.valueOf(props.getAdminGID()));
			vals.set(index++, String.valueOf(props.getRetainDays()));
			vals.set(index++, String.valueOf(props.getRetainVersions()));
			vals.set(index++, props.getGuid());
			vals.set(index++, props.getMajorRelease());
			vals.set(index++, props.getCreatedRelease());
		}
		return vals;
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		if (action.getCommandId() == REFRESH_ID) {
			refreshGridInfo();
			return true;
		}
		return false;
	}

	private void refreshGridInfo() {
		RaptorTask<Void> task1 = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
			protected Void doWork() throws TaskException {
				// The tree's expansion state is saved before the models are reloaded and restored
				// only after a successful reload.
				GridMouseListener.expander.setTree(currentGrid.getGridNode().getCustomTree());
				GridMouseListener.expander.saveExpansionState();

				try {
					currentGrid.refreshGridModels();
					// After the reload, the grid's current model is diffed against the grid.
					currentGrid.getGridCurrentModel().diff(currentGrid);

					JsonObject properties = currentGrid.getExecutor().executeCommandGetJson(GridCommand.GRID_DISPLAY, true);
					currentGrid.getProperties().setOtherProperties(properties);
					currentGrid.updateDatabasesStatus();			
					currentGrid.updateDatabasesConnections(true);
					GridMouseListener.expander.restoreExpansionState();
					// `updateContent` touches Swing components, so it is queued on the event
					// thread rather than run on the task thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							updateContent();
						}
					});
				} catch (Exception e) {
					Common.displayErrorMsg(Ide.getMainWindow(), e.getMessage());
					// On any failure the error is shown and the grid's populating flag is cleared;
					// the expansion state is not restored.
					currentGrid.setPopulating(false);
				}
				return null;
			}
		};
		task1.setCancellable(false);
		task1.setMessage(Messages.getString("TimesTenGrid.fetchingGrindInfo"));
		RaptorTaskManager.getInstance().addTask(task1);
	}
	
	/**
	 * Flips the button between "more" and "less" and then redraws the summary.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getSource() == _lessMoreButton) {
			if (_lessMoreButton.getText().equals(Messages.getString("TimesTenGrid.more"))) {
				_lessMoreButton.setText(Messages.getString("TimesTenGrid.less"));
				// GRID_DISPLAY is fetched only when the extra properties are not yet loaded. If
				// the fetch fails, the button still reads "less" but no redraw happens.
				if (!currentGrid.getProperties().hasOtherProperties()) {
					RaptorTask<Void> task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
						protected Void doWork() throws TaskException {
							try {
								JsonObject properties = currentGrid.getExecutor().executeCommandGetJson(GridCommand.GRID_DISPLAY, true);
								currentGrid.getProperties().setOtherProperties(properties);
							} catch (GridCommandException | JsonException gce) {
								Common.displayErrorMsg(Ide.getMainWindow(), gce.getMessage());
								return null;
							}
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									updateContent();
								}
							});
							return null;
						}
					};
					task.setCancellable(false);
					task.setMessage(Messages.getString("TimesTenGrid.fetchingGrindInfo"));
					RaptorTaskManager.getInstance().addTask(task);
				} else {
					// The extra properties are already loaded, so the expanded summary is drawn
					// right away.
					updateContent();
				}
			} else {
				_lessMoreButton.setText(Messages.getString("TimesTenGrid.more"));
				updateContent();
			}
		}
	}
}
