/*
 * Fills the navigator context menu according to what is selected: one or more connections, exactly
 * one connection folder, or exactly one Databases node. For connections it adds a folder submenu,
 * with a "new folder" item and one entry for each other existing folder, plus a remove-from-folder
 * item. For a folder it adds disconnect, rename and remove, and for the Databases node it adds
 * only disconnect. Disconnect is enabled only while at least one of the affected connections is
 * open. Most items run through DatabasesFoldersController, but the per-folder entries call
 * updateFolder directly.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.controls.ToggleAction;
import oracle.ide.model.Element;

public class DatabasesFoldersMenuListener implements ContextMenuListener {
    public DatabasesFoldersMenuListener() {
        super();
    }

    @Override
    public void menuWillShow(ContextMenu contextMenu) {
        Context context = contextMenu.getContext();
        Element[] sel = context.getSelection();
        // Final copy that the per-folder actions below capture, so they act on the selection taken
        // when the menu was built.
        final Element[] sel_final = sel;
        if (isValidSelectionOfType(sel, DatabaseConnection.class, true)) {
            NavigatorTreeNode selectedTreeNode = NavigatorContext.getFirstNavigatorTreeNodeFromContext(context);
            final NavigatorTree tree = NavigatorContext.getNavigatorTreeFromContext(context);
            // Only the first selected node's parent decides the current folder, even when several
            // connections are selected.
            NavigatorTreeNode pnode = (NavigatorTreeNode)selectedTreeNode.getParent();
            // The parent is either the Databases node itself or a folder beneath it
            final NavigatorTreeNode folder;
            final NavigatorTreeNode dbstnode;
            // Example: a connection directly under Databases gives a null folder and foldername. A
            // connection in folder "Dev" gives foldername "Dev", with the grandparent as the
            // Databases node.
            if (pnode.getElement() instanceof Databases) {
                dbstnode = pnode;
                folder = null;
            } else {
                folder = pnode;
                dbstnode = (NavigatorTreeNode)pnode.getParent();
            }
            final String foldername =
                folder == null ? null : ((DatabasesFolder)folder.getElement()).getName();
            IdeAction conncategoryIdeAction =
                IdeAction.find(DatabasesFoldersController.CONNECTION_CATEGORY_ID);
            // The submenu takes its label and mnemonic from the CONNECTION_CATEGORY action's
            // "Name" and "MnemonicKey" values.
            JMenu connectionSubMenu =
                contextMenu.createSubMenu((String)conncategoryIdeAction.getValue("Name"),
                                          (Integer)conncategoryIdeAction.getValue("MnemonicKey"));

            JMenuItem addNewAction =
                contextMenu.createMenuItem(IdeAction.find(DatabasesFoldersController.NEW_CONNECTION_CATEGORY_ID));
            connectionSubMenu.add(addNewAction);

            // If the Databases node is not a DatabasesTreeNode, the submenu holds only the "new
            // folder" item.
            if (dbstnode instanceof DatabasesTreeNode) {
                final DatabasesTreeNode dbf = (DatabasesTreeNode)dbstnode;
                // TreeSet sorts the names and drops duplicates, and the current folder is removed
                // so it is not offered. Example: folders "Test", "Dev" and "Prod" with the
                // connection in "Dev" list "Prod" and then "Test".
                Set<String> foldernames = new TreeSet<String>(Arrays.asList(dbf.getFolderNames()));
                if (foldername != null) {
                    foldernames.remove(foldername);
                }
                if (foldernames.size() > 0) {
                    connectionSubMenu.addSeparator();
                    for (final String name : foldernames) {
                        // Each entry moves the captured selection into its folder through
                        // updateFolder, without going through the controller.
                        ToggleAction action = new ToggleAction(name, null) {
                            public void actionPerformed(ActionEvent actionEvent) {
                                dbf.updateFolder(tree, name, sel_final);
                            }
                        };
                        JMenuItem item = contextMenu.createMenuItem(action);
                        connectionSubMenu.add(item);
                    }
                }
            }
            contextMenu.add(connectionSubMenu, MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);

            JMenuItem removeFromFolderAction =
                contextMenu.createMenuItem(IdeAction.find(DatabasesFoldersController.REMOVE_FROM_FOLDER_ID));
            // Disabled when the connection sits directly under the Databases node.
            removeFromFolderAction.setEnabled(foldername != null);
            contextMenu.add(removeFromFolderAction, MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
        } else if (isValidSelectionOfType(sel, DatabasesFolder.class, false)) {
            IdeAction idea = IdeAction.find(DatabasesFoldersController.DISCONNECT_CONNECTION_FROM_FOLDER_ID);
            // The enabled state is stored on the shared IdeAction and is worked out again each
            // time the menu is shown.
            idea.setEnabled(isAnyconnectionOpen(sel));

            JMenuItem item = contextMenu.createMenuItem(idea);
            contextMenu.add(item, MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);

            JMenuItem renameAction =
                contextMenu.createMenuItem(IdeAction.find(DatabasesFoldersController.RENAME_CONNECTION_CATEGORY_ID));
            contextMenu.add(renameAction, MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
            JMenuItem removeAction =
                contextMenu.createMenuItem(IdeAction.find(DatabasesFoldersController.REMOVE_CONNECTION_CATEGORY_ID));
            contextMenu.add(removeAction, MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);

        } else if (isValidSelectionOfType(sel, Databases.class, false)) {
            IdeAction idea = IdeAction.find(DatabasesFoldersController.DISCONNECT_CONNECTION_FROM_FOLDER_ID);
            idea.setEnabled(isAnyconnectionOpen(sel));

            JMenuItem item = contextMenu.createMenuItem(idea);
            contextMenu.add(item, MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
        }


    }
    
    /**
     * Stops at the first open connection it finds. For a Databases selection it checks every name
     * that Connections knows; for a folder it checks the qualified names of its child connections.
     */
    private boolean isAnyconnectionOpen(Element[] sel) {
        if (isValidSelectionOfType(sel, Databases.class, false)) {
        	for(String conn: Connections.getInstance().getConnNames()) {
            	if(Connections.getInstance().isConnectionOpen(conn)) {
            		return true;
            	}
            }
		} else if (isValidSelectionOfType(sel, DatabasesFolder.class, false)) {
			DatabasesFolder df = (DatabasesFolder)sel[0];
			Iterator<DatabaseConnection> it = df.getChildren();
			while(it.hasNext()) {
				DatabaseConnection tmpConn = it.next();
				String qconn = tmpConn.getQualifiedConnectionName();
				if(Connections.getInstance().isConnectionOpen(qconn)) {
					return true;
				}
			}
		}
		
		return false;
	}

    @Override
    public void menuWillHide(ContextMenu contextMenu) {
    }

    @Override
    public boolean handleDefaultAction(Context context) {
        // Returning false leaves the default action to other handlers.
        return false;
    }    
    private static boolean isValidSelectionOfType(Element[] sel,  Class<? extends Element> clazz, boolean allowMultiple) {
		// Rejects a null or empty selection, and more than one element unless allowMultiple is
		// set. Every element must be of clazz or a subclass: two connections pass with
		// allowMultiple, but a connection plus a folder fail.
		if (sel == null ||sel.length <= 0 || (!allowMultiple && sel.length > 1)) {
			return false;
		}
		for (Element e : sel) {
			if (!clazz.isAssignableFrom(e.getClass())) {
				return false;
			}
		}
		return true;
	}

}
