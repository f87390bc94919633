/*
 * Carries out the five connection-folder commands of the database navigator: create a folder, move
 * connections out of their folder, rename or remove a folder, and close the connections under a
 * folder or under the whole Databases node. handleEvent picks the branch by command ID. Folder
 * changes go to the DatabasesTreeNode found above the selected tree node, and folder names come
 * from a modal dialog built in getFolderName. Disconnecting builds a CloseTask and hands it to
 * RaptorTaskManager, and a listener on that task shows a message once it finishes.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.ExtrasMessages;
import oracle.dbtools.raptor.RaptorExtrasResources;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.util.Namespace;
import oracle.javatools.dialogs.MessageDialog;

public class DatabasesFoldersController implements Controller {
	public static final String CONNECTION_CATEGORY = "DatabaseNavigator.CategorizeConnection";
	/**
	 * Each ID is resolved once, when the class loads; the menu listener finds its actions through
	 * these IDs with IdeAction.find.
	 */
	public static final int CONNECTION_CATEGORY_ID = Ide.findOrCreateCmdID(CONNECTION_CATEGORY);

	public static final String NEW_CONNECTION_CATEGORY = "DatabaseNavigator.NewCategory";
	public static final int NEW_CONNECTION_CATEGORY_ID = Ide.findOrCreateCmdID(NEW_CONNECTION_CATEGORY);

	public static final String REMOVE_CONNECTION_CATEGORY = "DatabaseNavigator.RemoveCategory";
	public static final int REMOVE_CONNECTION_CATEGORY_ID = Ide.findOrCreateCmdID(REMOVE_CONNECTION_CATEGORY);

	public static final String REMOVE_FROM_FOLDER = "DatabaseNavigator.RemoveConnFromFolder";
	public static final int REMOVE_FROM_FOLDER_ID = Ide.findOrCreateCmdID(REMOVE_FROM_FOLDER);

	public static final String RENAME_CONNECTION_CATEGORY = "DatabaseNavigator.RenameCategory";
	public static final int RENAME_CONNECTION_CATEGORY_ID = Ide.findOrCreateCmdID(RENAME_CONNECTION_CATEGORY);
	
	public static final String DISCONNECT_CONNECTION_FROM_FOLDER = "DatabaseNavigator.Disconn_Database";
	public static final int DISCONNECT_CONNECTION_FROM_FOLDER_ID = Ide.findOrCreateCmdID(DISCONNECT_CONNECTION_FROM_FOLDER);


    public DatabasesFoldersController() {
        super();
    }

	/**
	 * Returns null when the dialog is cancelled. The current name (null for a new folder) and the
	 * names already in use go into a Namespace under "FolderName" and "OtherFolderNames", and on
	 * OK the result is read back from the same "FolderName" key.
	 */
	private String getFolderName(String[] otherFolderNames, String name) {
		FolderNamePanel fnp = new FolderNamePanel();
		Namespace setting = new Namespace();
		setting.put("FolderName", name);
		setting.put("OtherFolderNames", otherFolderNames);
		TDialogLauncher tdl =
			new TDialogLauncher(Ide.getMainWindow(), ExtrasMessages.getString("DatabasesFoldersController.5"), fnp, setting);
		tdl.setPackDialog(true);
		tdl.initDialog();
		if (tdl.showDialog()) {
			return (String)setting.find("FolderName");
		}
		return null;
	}

	@Override
	public boolean handleEvent(IdeAction idea, Context context) {
		boolean returnValue = false;
		int idInt = idea.getCommandId();
        Element[] selection = context.getSelection();
        NavigatorTreeNode selectedTreeNode = NavigatorContext.getFirstNavigatorTreeNodeFromContext(context);
        
        if (selectedTreeNode == null){
        	return false;
        }
		NavigatorTree ntree = NavigatorContext.getNavigatorTreeFromContext(context);

        if (NEW_CONNECTION_CATEGORY_ID == idInt) {
			// The selection's ancestor whose element is Databases is cast to DatabasesTreeNode,
			// which owns the folder list.
			DatabasesTreeNode dbsNode =
				(DatabasesTreeNode)selectedTreeNode.findAncestorTreeNode(Databases.class, false);
			String name = getFolderName(dbsNode.getFolderNames(), null);
			if (name != null) {
				// The selected connections are moved into the newly named folder.
				dbsNode.updateFolder(ntree, name, selection);
			}
			returnValue = true;
		}
		else if (REMOVE_FROM_FOLDER_ID == idInt) {
			DatabasesTreeNode dbsNode =
				(DatabasesTreeNode)selectedTreeNode.findAncestorTreeNode(Databases.class, false);
			// A null folder name takes the selected connections out of their folder; the menu
			// enables this item only for a connection that is inside a folder.
			dbsNode.updateFolder(ntree, null, selection);
			returnValue = true;
		}

		else if (RENAME_CONNECTION_CATEGORY_ID == idInt) {
			// Expects the first selected element to be a folder; the menu offers rename and remove
			// only when exactly one folder is selected.
			DatabasesFolder dbsFolder = (DatabasesFolder)selection[0];
			DatabasesTreeNode dbsNode =
				(DatabasesTreeNode)selectedTreeNode.findAncestorTreeNode(Databases.class, false);
            String name = getFolderName(dbsNode.getFolderNames(), dbsFolder.getName());
			if (name != null) {
				// The folder is looked up by its old name and given the new one.
				dbsNode.renameFolder(dbsFolder.getName(), name);
			}
			returnValue = true;
		}
		else if (REMOVE_CONNECTION_CATEGORY_ID == idInt) {
			DatabasesFolder dbsFolder = (DatabasesFolder)selection[0];
			DatabasesTreeNode dbsNode =
				(DatabasesTreeNode)selectedTreeNode.findAncestorTreeNode(Databases.class, false);
			dbsNode.removeFolder(ntree, dbsFolder.getName());
			returnValue = true;
		}
		else if(idInt == DISCONNECT_CONNECTION_FROM_FOLDER_ID) {
			// Stays null for an empty folder, so then no task runs and no message appears.
			RaptorTask closeTask = null;
            if (selection[0] instanceof Databases) {
                // For the Databases node, every connection name in its store is queued for
                // closing.
                closeTask = new CloseTask(Connections.getInstance().getConnNames(((Databases)selection[0]).getStoreId()));
            }
            else if (selection[0] instanceof DatabasesFolder) {
            	DatabasesFolder df = (DatabasesFolder)selection[0];				
				List<String> tasks = new ArrayList<String>();
				// For a folder, the qualified names of its child connections are collected.
				Iterator<DatabaseConnection> it = df.getChildren();
				while(it.hasNext()) {
					DatabaseConnection tmpConn = it.next();
					tasks.add(tmpConn.getQualifiedConnectionName());
				}
				if(tasks.size() > 0) {
					closeTask = new CloseTask(tasks.toArray(new String[0]));
				}
			}

			if (closeTask != null) {
				closeTask.getDescriptor().addListener(new RaptorTaskAdapter() {
						@Override
						public void taskFinished(RaptorTaskEvent e) {
							// invokeLater shows the dialog on the Swing event thread, whatever
							// thread reports that the task has finished.
							SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										MessageDialog.information(Ide.getMainWindow(),
											RaptorExtrasResources.getString("CONN_CLOSED_LABEL"), null, null);
									}
								});
						}
					});

				RaptorTaskManager.getInstance().addTask(closeTask);
            }
			returnValue = true;
        }
				
		return returnValue;
	}

	@Override
	public boolean update(IdeAction idea, Context context) {    	
        // Returns true for all five folder commands and sets no enabled state here; the menu
        // listener enables or disables disconnect and remove-from-folder when the menu is shown.
        int idInt = idea.getCommandId();
        if (NEW_CONNECTION_CATEGORY_ID == idInt || RENAME_CONNECTION_CATEGORY_ID == idInt ||
            REMOVE_CONNECTION_CATEGORY_ID == idInt || REMOVE_FROM_FOLDER_ID == idInt ||
			DISCONNECT_CONNECTION_FROM_FOLDER_ID == idInt) {
            return true;
        }
        return false;
    }

    /**
     * A task that closes the named connections one after another and is shown in the task viewer.
     */
    private static class CloseTask extends RaptorTask<Void> {
        private String[] m_conns;

        CloseTask(String[] conns) {
            super(RaptorExtrasResources.getString("DISC_CONN_CMD_FROM_FOLDER_LABEL"), false,
                  IRaptorTaskRunMode.TASKVIEWER);
            m_conns = conns;
        }

        @Override
        protected Void doWork() throws TaskException {       
			Connections conns = Connections.getInstance(); 
           for (String conn : m_conns) {
                // Names whose connection is already closed are skipped, so closing a folder that
                // holds a mix of open and closed connections only touches the open ones.
                if (conns.isConnectionOpen(conn)) {
                    conns.closeConnection(conn, true);
                }
            }
            return null;
        }
    }

}
