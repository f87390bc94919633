/*
 * Handles the file navigator's refresh command and keeps its tree in step with version-control
 * events. Each controller registers a VCS listener that receives only file URLs. On event types 1,
 * 2 and 4 the listener reduces the event's URLs to directories, sorted so a directory comes before
 * anything beneath it, and passes them to refreshNodes. refreshNodes maps each directory to the
 * closest modeled folder, finds that folder's tree node and refreshes it. Commands it does not
 * handle, and updates outside a file navigator window, go to the parent controller.
 */
package oracle.dbtools.raptor.filenav;

import java.net.URL;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Element;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemHelper;
import oracle.ide.net.URLFilter;
import oracle.ide.vcs.VCSEvent;
import oracle.ide.vcs.VCSListener;
import oracle.ide.vcs.VCSManager;

public class FileNavigatorController implements Controller {

	private Controller m_parent;
    private FileNavigatorWindow m_view;

    private class L implements VCSListener {
    	
        public void notifyEvent(VCSEvent event) {
            switch (event.getEventType()) {
            case 1:
            case 2:
            case 4:
            	// Orders URLs so that a base URL sorts before every URL under it and equal URLs
            	// collapse to one entry; unrelated URLs fall back to path string order. Example:
            	// file:/a/ sorts before file:/a/b/, and refreshNodes then skips the second as
            	// already covered.
            	Set<URL> newParentDirs = new TreeSet<URL>(new Comparator<URL>() {
					public int compare(URL first, URL second) {
						URLFileSystemHelper helper = URLFileSystem.findHelper(first);
						assert helper == URLFileSystem.findHelper(second);
						if (helper.equals(first, second)) {
							return 0;
						} else if (helper.isBaseURLFor(first, second)) {
							return -1;
						} else if (helper.isBaseURLFor(second, first)) {
							return 1;
						} else {
							return helper.getPath(first).compareTo(helper.getPath(second));
						}
					}
            	});
                for (URL url : event.getURLs()) {
                	URL parent;
                	// A directory URL is refreshed itself, a file URL stands for its parent, and a
                	// URL with no parent is dropped.
                	if (URLFileSystem.isDirectory(url)) {
                		parent = url;
                	} else {
                		parent =URLFileSystem.getParent(url); 
                	}
                	if (parent != null) {
                		newParentDirs.add(parent);
                	}
                }
                refreshNodes(newParentDirs, m_view.getTreeExplorer());
                break;
            default:
                break;
            }
        }
    }

    public static void refreshNodes(Set<URL> urls, TreeExplorer tree) {
    	// Holds the modeled folder refreshed for the previous URL; because the set is ordered
    	// parent-first, a URL beneath it is already covered. It is reset for each URL that is not
    	// skipped, so a URL with no modeled folder never causes the next one to be skipped.
    	URL lastModeledDirURL = null;
    	TNode root = tree.getRoot();
        for (URL url : urls) {
        	if (lastModeledDirURL != null && URLFileSystem.isBaseURLFor(lastModeledDirURL, url)) {
        		// URL is already covered by a previous refresh
        		continue;
        	}
        	TNode node = null;
        	lastModeledDirURL = null;
        	DirectoryFolder modeledClosestDir = FileElementFactory.getInstance().findClosestFolder(url);
        	if (modeledClosestDir != null) {
        		lastModeledDirURL = modeledClosestDir.getURL();
        		node = tree.searchTNodeBreadthFirst(modeledClosestDir, root);
        	}
        	if (node != null) {
        		refresh(tree, node);
            }
        }
    }
    
    public static void refresh(TreeExplorer tree, TNode tnode) {
    	Element element = tnode.getData();
    	if (element instanceof DirectoryFolder) {
    	    ((DirectoryFolder)element).close();
    	}
        tree.refresh(tnode);
	}

    private static final class Filter implements URLFilter {

        public boolean accept(URL url) {
            return "file".equals(url.getProtocol());
        }
    }

    FileNavigatorController(Controller parent, FileNavigatorWindow view) {
        super();
        m_parent = parent;
        m_view = view;
        VCSManager.getVCSManager().addVCSListener(new L(), new Filter());
    }

	/**
	 * Command 51 is claimed even when no single node is selected or the context belongs to another
	 * view, so it never reaches the parent controller.
	 */
	public boolean handleEvent(IdeAction action, Context context) {
		boolean done = false;
		switch (action.getCommandId()) {
		case 51:
			// refreshes the selected node of this navigator
			TNode tn = ExplorerContext.getSingleTNode(context);
			if ((tn != null) && (context.getView() == m_view)) {
				refresh(tn);
			}
			done = true;
			break;
		}

		if (!done) {
			done = m_parent.handleEvent(action, context);
		}

		return done;
	}

    private void refresh(TNode tn)
    {
    	refresh(m_view.getTreeExplorer(), tn);
    }

	public boolean update(IdeAction action, Context context) {
		boolean result;
	    if ((context.getView() instanceof FileNavigatorWindow) &&
                action.getCommandId() == 51) {
	    	action.setEnabled(true);
	    	result = true;
	    } else {
	    	result = m_parent.update(action, context);
	    }
	    return result;
	}
}
