/*
 * Supplies the children of the Files root node and refreshes open folders when files change under
 * them. On first request it makes a DirectoryRoot for each URL on the root folder's content-set
 * path and tracks each one with a file system listener. It then places pseudo roots for the
 * standard document locations and the working directory ahead of those roots, but only where they
 * lie under one of them. The list is cached until closeChildren, which also stops tracking. Change
 * events are batched per tree by a shared 500 ms Swing timer and handed to
 * FileNavigatorController.refreshNodes.
 */
package oracle.dbtools.raptor.filenav;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

import oracle.dbtools.raptor.BaseRaptorFilter;
import oracle.dbtools.raptor.utils.URLChooserShortcuts;
import oracle.ide.Ide;
import oracle.ide.dialogs.URLChooserShortcut;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.ContentSet;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemEvent;
import oracle.ide.net.URLFileSystemListener;

public class FilesRootFilter extends BaseRaptorFilter {
    private List<Element> m_children;

    /**
     * Children are identified by their URL; elements without one get a null key.
     */
    protected Object getKey(Object o) {
        if (o instanceof Locatable) {
            return ((Locatable)o).getURL();
        }
        return null;
    }

    public void closeChildren() {
        // Listeners come off every tracked root and the cache is cleared, so the next getChildren
        // reloads and re-tracks.
        m_listener.untrackAllRoots();
        m_children = null;
    }

    public Iterator getChildren() {
        if (m_children == null) {
            m_children = loadChildren();
        }
        return m_children.iterator();
    }

    @SuppressWarnings("unchecked")
    private List<Element> loadChildren() {
        List<Element> result = new ArrayList<Element>();
        // Only a FilesRootFolder owner yields children. Any other owner, or a missing content set,
        // gives an empty list, since there is then no root to place pseudo roots under.
        Element elem = getOwner().getData();
        if (elem instanceof FilesRootFolder) {
            List<DirectoryRoot> rootList = new ArrayList<DirectoryRoot>();
            FilesRootFolder crf = (FilesRootFolder) elem;
            ContentSet cs = crf.getContentSet();
            if (cs != null) {
                FileElementFactory factory = FileElementFactory.getInstance();
                Iterator<URL> otr = cs.getURLPath().iterator();
                while (otr.hasNext()) {
                    URL ur = otr.next();
                    DirectoryRoot newAdd = factory.findOrCreateRoot(ur, URLFileSystem.getSystemDisplayName(ur));
                    m_listener.trackRoot(ur);
                    rootList.add(newAdd);
                }
            }
            // Pseudo roots go into result first, and the directory roots are appended after them.
            for(URLChooserShortcut shortcut:(Collection<URLChooserShortcut>) (Collection) URLChooserShortcuts.getInstance().getStandardDocumentLocationShortcuts()) {
            	addRoot(shortcut.url(),rootList,result);
            }
            // The IDE working directory is shown only when it exists.
            URL currentDir = URLFactory.newDirURL(Ide.getWorkDirectory());
            if (URLFileSystem.exists(currentDir)) {
                addRoot(currentDir, rootList, result);
            }
            result.addAll(rootList);
        }
        return result;
    }

    /**
     * A location under none of the listed roots, or listed already, is left out.
     */
    private static void addRoot(URL url, List<DirectoryRoot> rootList, List<Element> result) {
    	URL root = findRoot(url, rootList);
    	if (root != null) {
	        PseudoRoot newAdd =
	                FileElementFactory.getInstance().findOrCreateFolder(url,
	                                                                    root, PseudoRoot.class);
	        if (!result.contains(newAdd)) { // the working directory may be a standard location (the home)
	            result.add(newAdd);
	        }
    	}
    }

    public Comparator getComparator() {
        return null;
    }

    /**
     * Returns the first root, in content-set order, whose URL is a base for url. Example: with
     * roots file:/ and file:/data/, file:/data/x/ matches file:/ first.
     */
    private static URL findRoot(URL url, List<DirectoryRoot> roots) {
        Iterator<DirectoryRoot> it = roots.iterator();
        while (it.hasNext()) {
            DirectoryRoot next = it.next();
            URL candidate = next.getRootURL();
            if (URLFileSystem.isBaseURLFor(candidate, url)) {
                return candidate;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static boolean isRoot(URL url) {
        boolean result = false;
        for (URLChooserShortcut shortcut : (Collection<URLChooserShortcut>) (Collection) URLChooserShortcuts.getInstance().getStandardDocumentLocationShortcuts()) {
            if (URLFileSystem.equals(shortcut.url(), url)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void setOwner(TNode newOwner) {
        super.setOwner(newOwner);
        // A null owner clears the listener's tree, after which it ignores every event.
        TreeExplorer exp = (newOwner != null) ? newOwner.getOwner() : null;
        m_listener.setTree(exp);
    }

    private L m_listener = new L();

    private static class L implements URLFileSystemListener {
        /**
         * Changes inside the IDE system directory are ignored.
         */
        private static final URL SYS_DIR =
            URLFactory.newDirURL(Ide.getSystemDirectory());
        private TreeExplorer m_exp;
        /**
         * Roots this listener is registered on, kept so that untrackAllRoots can remove each
         * registration.
         */
        private Set<URL> m_roots = new HashSet<URL>();

        private void setTree(TreeExplorer value) {
            m_exp = value;
        }
        
        private void trackRoot(URL url) {
            URLFileSystem.addURLFileSystemListener(url, this);
            m_roots.add(url);
        }
        
        private void untrackAllRoots() {
            Iterator<URL> it = m_roots.iterator();
            while (it.hasNext()) {
                URLFileSystem.removeURLFileSystemListener(it.next(), this);
                it.remove();
            }
        }

        public void notifyEvent(URLFileSystemEvent event) {
            TreeExplorer exp = m_exp;
            // Events that arrive before a tree is set, or after it is cleared, are dropped.
            if (exp == null) {
                return;
            }
            URL url = event.getURL();
            if (URLFileSystem.isBaseURLFor(SYS_DIR, url)) {
                return;
            }
            System.out.println(event);
            // The parent folder is what gets refreshed, and only when it is modeled and currently
            // OPEN; events under a closed or unmodeled folder are dropped.
            URL parent = URLFileSystem.getParent(url);
            DirectoryFolder modelDir =
                    FileElementFactory.getInstance().findFolder(parent);
            if ((modelDir == null) ||
                (modelDir.getState() != DirectoryFolder.NodeState.OPEN)) {
                return;
            }
            switch (event.getEventType()) {
                // these event types refresh the open parent folder
                case 1:
                case 3:
                case 4:
                case 10:
                case 11:
                case 12:
                    scheduleRefresh(parent, exp);
                    break;
                default:
                    break;
            }
        }
        
        /**
         * Static and synchronized on L.class, the same lock the timer callback takes, so additions
         * and the callback's swap of s_refreshURLs never interleave. The timer is created once, on
         * the first call, and repeats every 500 ms. Example: three events under file:/a/ within
         * one interval add file:/a/ once to that tree's set, which gives one refresh.
         */
        private static synchronized void scheduleRefresh(URL url, TreeExplorer exp) {
            if (s_timer == null) {
                s_timer = new Timer(500, new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        Map<TreeExplorer, Set<URL>> toRefresh = null;
                        synchronized(L.class) {
                            if (!s_refreshURLs.isEmpty()) {
                                // The pending map is swapped for a new one under the lock, and
                                // refreshNodes runs outside it, so new events can queue while a
                                // refresh is under way.
                                toRefresh = s_refreshURLs;
                                s_refreshURLs = new HashMap<TreeExplorer, Set<URL>>();
                            }
                        }
                        if (toRefresh != null) {
                            for (Map.Entry<TreeExplorer, Set<URL>> e : toRefresh.entrySet()) {
                                FileNavigatorController.refreshNodes(e.getValue(), e.getKey());                                
                            }
                        }
                    }
                });
                s_timer.start();
            }
            Set<URL> urls = s_refreshURLs.get(exp);
            if (urls == null) {
                urls = new HashSet<URL>();
                s_refreshURLs.put(exp, urls);
            }
            urls.add(url);
        }
        
        /**
         * Pending directories per tree, shared by every listener instance; the HashSet values drop
         * duplicates.
         */
        private static Map<TreeExplorer, Set<URL>> s_refreshURLs = new HashMap<TreeExplorer, Set<URL>>();
        private static Timer s_timer;

    }
}
