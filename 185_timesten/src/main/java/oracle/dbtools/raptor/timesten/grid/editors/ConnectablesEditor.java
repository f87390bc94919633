/*
 * Shows one connectable of the current database definition in a summary tab and reloads it on
 * refresh. `updateContent` looks up the `DBDefObject` for the database that the root node marks as
 * current, then the connectable named by the context node's short label, and `viewTabs` hands it
 * to the panel. A refresh runs a background task that re-reads the grid model, puts the matching
 * dbdef JSON into `currentDBDef`, and then looks the connectable up again by name. So
 * `updateContent` must have run first to set both fields. On a command or JSON failure, the task
 * closes this editor and shows the error.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.database.ConnectablesSummaryPanel;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.ConnectableObject;
import oracle.dbtools.raptor.timesten.grid.object.DBDefObject;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.help.HelpInfo;

public class ConnectablesEditor extends TTBaseEditor {
	private ConnectablesSummaryPanel summary;
	private DBDefObject currentDBDef;

	private ConnectableObject selectedConnectable = null;
	private static final Logger logger = Logger.getLogger(ConnectablesEditor.class.getName());

	public ConnectablesEditor() {
		init();
	}

	@Override
	protected void init() {
		super.init();
		if (!initialized) {
			// The summary panel receives `currentGrid` as it stands when `init` runs.
			summary = new ConnectablesSummaryPanel(currentGrid);
			_tabbedPane.addTab(Messages.getString("TimesTenGrid.connectableDef"), summary);
			helpInfo = new HelpInfo(TimesTenHelpID.CONNECTABLE_EDITOR.toString());
			initialized = true;
		}
	}

	@Override
	public void updateContent() {
		currentDBDef = currentGrid.getDBDef(TTGridRootNode.getInstance().getCurrentDB());
		selectedConnectable = currentDBDef.getConnectable(context.getNode().getShortLabel());
		viewTabs();
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		if (action.getCommandId() == REFRESH_ID) {
			// `viewTabs` is passed as the success callback, so it runs only when the refresh
			// records no error, and it runs on the task's thread.
			refreshInfo(this::viewTabs);
			return true;
		}
		return false;
	}

	/**
	 * Refreshes Connectable model
	 */
	public void refreshInfo(Runnable onSuccessUpdate) {
		RaptorTask task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
			StringBuilder errorMessage = new StringBuilder("");

			@Override
			protected Void doWork() throws TaskException {
				try {
					boolean found = false;
					// Each entry of the freshly synchronized "dbdefs" array is compared with the
					// current dbdef's name, ignoring case.
					JsonArray dbdefs = currentGrid.getSynchronizedWithModel(true).getJsonArray("dbdefs");
					for (Iterator iterator = dbdefs.getValuesAs(JsonObject.class).iterator(); iterator.hasNext();) {
						JsonObject dbdef = (JsonObject) iterator.next();
						String dbdefName = dbdef.getString("name");
						// Skip TTGRIDADMIN
						if (dbdefName == null || dbdefName.equalsIgnoreCase("TTGRIDADMIN") || !dbdefName.equalsIgnoreCase(currentDBDef.getName()))
							continue;
						// The first match replaces the model. Because TTGRIDADMIN is always
						// skipped, a current dbdef named "ttgridadmin" never matches and ends in
						// the log line below.
						currentDBDef.setDBDefModel(dbdef);
						found = true;
						break;
					}
					// A missing dbdef is only logged: `errorMessage` stays empty, so the success
					// callback still runs against the old model.
					if (!found)
						logger.severe("Cannot find connectable " + currentDBDef.getName());
				} catch (GridCommandException | JsonException e) {
					// `append` turns a null message into "null", so any caught exception leaves
					// `errorMessage` non-empty.
					errorMessage.append(e.getMessage());

					// Finds this editor among the open ones and closes it on the event thread.
					// `invokeAndWait` holds the task until the close is done, and its exceptions
					// are dropped.
					Iterator<Editor> itr = EditorManager.getEditorManager().getAllEditors().iterator();
					while (itr.hasNext()) {
						Editor currentEditor=itr.next();
						if (currentEditor == ConnectablesEditor.this) {
							List<Editor> toClose=Arrays.asList(currentEditor);
							try {
								SwingUtilities.invokeAndWait(new Runnable() {
									@Override
									public void run() {
										EditorManager.getEditorManager().closeEditors(toClose);
									}
								});
							} catch(InvocationTargetException | InterruptedException ex) {
							}
							break;
						}				  
					}			
				}

				if (!errorMessage.toString().isEmpty()) {
					logger.log(Level.SEVERE, errorMessage.toString());
					Common.displayErrorMsg(Ide.getMainWindow(), errorMessage.toString());
				} else {
					onSuccessUpdate.run();
				}
				return null;
			}
		};
		// The task can be neither cancelled nor paused, and its status message names the dbdef
		// being updated.
		task.setCancellable(false);
		task.setPausable(false);
		task.setMessage(MessageFormat.format(Messages.getString("TimesTenGrid.updateDBInfoTask"), currentDBDef.getName()));
		RaptorTaskManager.getInstance().addTask(task);
	}

	private void viewTabs() {
		// The connectable is looked up again by name because a refresh may have replaced the dbdef
		// model it came from.
		selectedConnectable = currentDBDef.getConnectable(selectedConnectable.getName());
		// On the event thread the panel is updated directly. Otherwise `invokeAndWait` makes the
		// caller wait for the update, and an interruption is only logged at INFO.
		if (SwingUtilities.isEventDispatchThread()) {
			summary.update(selectedConnectable);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> summary.update(selectedConnectable));
			} catch (InvocationTargetException | InterruptedException e) {
				logger.log(Level.INFO, e.getMessage());
			}
		}
	}
}
