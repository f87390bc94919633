/*
 * Adds file navigator entries to the context menu and carries out their commands, while relaying
 * menu events to the version-control listeners. menuWillShow acts only in a file navigator
 * context: it relays to the version-control listeners, adds a clear or a remove recent-files item
 * depending on the selection, and then adds three directory commands. The nested Controller runs
 * these commands in handleEvent and enables them in update while the view is the navigator window.
 * Command IDs are resolved once, when the class loads, from their string names.
 */
package oracle.dbtools.raptor.filenav;

import java.io.File;
import java.net.URL;

import oracle.dbtools.raptor.filenav.dialogs.FileSelectionPanel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TNode;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.vcs.VCSManager;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.JDeveloperMenuConstants;

public final class FileNavigatorContextMenuListener implements ContextMenuListener {
	private static final String   CLEAR_RFL = "FileNavigator.CLEAR_RFL"; //$NON-NLS-1$
	public static final int CLEAR_RFL_ID    = Ide.findCmdID(CLEAR_RFL);
	
	private static final String REMOVE_FROM_RFL = "FileNavigator.REMOVE_FROM_RFL"; //$NON-NLS-1$
	public static final int REMOVE_FROM_RFL_ID  = Ide.findCmdID(REMOVE_FROM_RFL);
    
    private static final String STAMP_SQL = "FileNavigator.StampSQL";
    public static final int STAMP_SQL_ID  = Ide.findOrCreateCmdID(STAMP_SQL);
    
    private static final String OBFUSCATE = "FileNavigator.Obfuscate";
    public static final int OBFUSCATE_ID  = Ide.findOrCreateCmdID(OBFUSCATE);
    
    private static final String SQL_PATROLLER = "FileNavigator.SQLPatroller";
    public static final int SQL_PATROLLER_ID  = Ide.findOrCreateCmdID(SQL_PATROLLER);

	public static class Controller implements oracle.ide.controller.Controller {
		@Override
		public boolean handleEvent(IdeAction action, Context context) {
			boolean handled = false;
			int     id      = action.getCommandId();

			if (id == CLEAR_RFL_ID) {
				handled = true;
				if (MessageDialog.confirm(context.getView().getGUI(), FileNavigatorResources.getString("CLEAR_RECENT_FILES_TEXT"), FileNavigatorResources.getString("CLEAR_RECENT_FILES"), null)) {
					RecentFilesTracker.RecentFilesCache.getCache().clearList();
				}
			} else if (id == REMOVE_FROM_RFL_ID) {
				handled = true;

				Element[] nodes = context.getSelection();
				if (nodes != null && nodes.length > 0) {
					URL[] list = new URL[nodes.length];

					// The cast assumes every selected node is Locatable. Filling the array from
					// the end still keeps each URL at its node's index.
					for (int n = nodes.length - 1; n >= 0; --n) {
						list[n] = ((Locatable) nodes[n]).getURL();
					}

					RecentFilesTracker.RecentFilesCache.getCache().removeFiles(list);
				}
			} else if(id == STAMP_SQL_ID || id == OBFUSCATE_ID || id == SQL_PATROLLER_ID){
				handled = true;
                URL url = ((Locatable)context.getElement()).getURL();
                File dir = new File(url.getFile());
                if (!dir.exists()){
                    MessageDialog.error(Ide.getMainWindow(),"Specified directory does not exist.","Something Wrong",null);
                }
                else {
                    FileSelectionPanel panel = new FileSelectionPanel(dir, id);
                    panel.showDialog();
                }
			}

			return handled;
		}

		@Override
		public boolean update(IdeAction action, Context context) {
			if ((Object) context.getView() instanceof FileNavigatorWindow) {
				int id = action.getCommandId();

				// Two fixed numeric command IDs are forced on and off respectively while in this
				// view.
				if (id == 51) {
					action.setEnabled(true);
					return true;
				} else if (id == 20) {
					action.setEnabled(false);
					return true;
				} else if (id == CLEAR_RFL_ID) {
					Element node = context.getElement();

					// Enabled only when the context element is a RecentFilesFolder that has
					// children.
					action.setEnabled((node instanceof RecentFilesFolder) && ((RecentFilesFolder) node).hasChildren());
					return true;
				} else if (id == STAMP_SQL_ID){
                   action.setEnabled( (context.getElement() instanceof Locatable)); 
                   return true;
                }
                else if (id == OBFUSCATE_ID){
                   action.setEnabled( (context.getElement() instanceof Locatable)); 
                   return true;
                }
                else if (id == SQL_PATROLLER_ID){
                   action.setEnabled( (context.getElement() instanceof Locatable)); 
                   return true;
                }
			}

			return false;
		}
	}

	@Override
	public boolean handleDefaultAction(Context context) {
		// Delegate to VC's menu listener
		ContextMenuListener[] delegates = getVCSContextMenuListeners();
		for (int n = 0; n < delegates.length; ++n) {
			ContextMenuListener listener = delegates[n];

			if (listener.handleDefaultAction(context)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void menuWillHide(ContextMenu menu) {
		// Relay to VC's menu listener
		ContextMenuListener[] delegates = getVCSContextMenuListeners();
		for (int n = 0; n < delegates.length; ++n) {
			ContextMenuListener listener = delegates[n];
			listener.menuWillHide(menu);
		}
	}

	@Override
	public void menuWillShow(ContextMenu menu) {
		Context context = menu.getContext();

		if (FileNavigatorManager.isFileNavigatorContext(context)) {
			// Relay to VC's menu listener
			ContextMenuListener[] delegates = getVCSContextMenuListeners();
			for (int n = 0; n < delegates.length; ++n) {
				ContextMenuListener listener = delegates[n];
				listener.menuWillShow(menu);
			}

			Element[] nodes = context.getSelection();
			if (nodes != null) {
				// A single selected RecentFilesFolder gets the clear item. Otherwise, if the first
				// tree node lies under a RecentFilesFolder, the remove item is added instead.
				if ((nodes.length == 1) && (nodes[0] instanceof RecentFilesFolder)) {
					menu.add(menu.createMenuItem(IdeAction.find(CLEAR_RFL_ID), JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT));
				} else {
					TNode node = ExplorerContext.getFirstTNode(context);

					if (node != null && node.getAncestor(RecentFilesFolder.class) != null) {
						menu.add(menu.createMenuItem(IdeAction.find(REMOVE_FROM_RFL_ID), JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT));
					}
				}
			}
            // These three items are added in every file navigator context, even when the selection
            // is null; whether they are enabled is decided in update.
            menu.add( menu.createMenuItem(IdeAction.find(STAMP_SQL_ID), JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT));
            menu.add( menu.createMenuItem(IdeAction.find(OBFUSCATE_ID), JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT));
            menu.add( menu.createMenuItem(IdeAction.find(SQL_PATROLLER_ID), JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT));
		}
	}

	private static ContextMenuListener[] getVCSContextMenuListeners() {
		VCSManager manager = VCSManager.getVCSManager();
		return manager.getContextMenuListeners();
	}

}
