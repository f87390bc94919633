/*
 * Exposes a Swing menu bar as a read-only virtual file system with a root folder "Menu", whose
 * subfolders and ".instance" files mirror the menus and their items. Until assignMenuBar is
 * called, list, attribute and info requests go to NbEmptyFS.DEFAULT; afterwards this object
 * answers them and a full refresh follows. children turns components into names through id, and
 * find walks a slash-separated path back to a component by recomputing the same names, so both
 * must derive ids the same way, separator numbering included. readAttribute answers from the
 * component that find resolves, and listeners on each listed menu's popup refresh that menu's
 * folder when items are added or removed.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import oracle.ide.controller.MenuManager;

import org.openide.filesystems.AbstractFileSystem;
import org.openide.util.Enumerations;

public class NbMenuBarFS extends AbstractFileSystem
implements AbstractFileSystem.List, AbstractFileSystem.Attr, AbstractFileSystem.Info {

    private static final Logger LOG = Logger.getLogger(NbMenuBarFS.class.getName());
    /**
     * Reported by attributes() for every path, whether or not readAttribute yields a value for
     * that path and attribute.
     */
    private static String[] SUP_ATTRS = {
        "displayName",
        "instanceCreate",
        "instanceClass",
        "position",
        "property-prefix",
        "jdev.resolve-section-mnemonics"
    };
    /**
     * Null until assignMenuBar; before that the empty delegates answer requests instead of this
     * object.
     */
    private NbMenubar bar;
    /**
     * One fixed timestamp, returned as the modification time of every path.
     */
    private Date created = new Date();
    /**
     * Maps a menu id to the folder name used in its place; idImpl returns the mapped name as is,
     * without a suffix.
     */
    private static Map<String, String> jDev2NbFolderMapping = new HashMap<>(1);
    
    static {
        jDev2NbFolderMapping.put("NbConfigureWindow", "ConfigureWindow");
    }

    public NbMenuBarFS() {
        // Start with empty delegates so the file system shows nothing until a menu bar is
        // assigned.
        list = NbEmptyFS.DEFAULT;
        attr = NbEmptyFS.DEFAULT;
        info = NbEmptyFS.DEFAULT;
    }

    void assignMenuBar(NbMenubar bar) {
        this.bar = bar;
        list = this;
        attr = this;
        info = this;
        // The bar and delegates are set first so the refresh re-reads the structure through this
        // object.
        refresh(true);
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public String[] children(String path) {
        // The root contains a single folder named "Menu".
        if ("".equals(path)) {
            return new String[]{
                        "Menu"
                    };
        }
        if ("Menu".equals(path) && bar != null) {
            Collection<String> arr = new ArrayList<>();
            for (NbMenubar.NbMenu m : bar.menus()) {
                // Ignore the "hidden" menu items, these won't ever be
                // shown in the menu:
                if (!m.isVisible()) {
                    continue;
                }
                String id;
                if (!bar.isMenuCmpAccepted(m)) {
                    // The listener below is registered only for accepted menus; hidden entries get
                    // none.
                    id = id(m, null, true);
                    // Menus that are not accepted are still listed, but under
                    // an id with a "_hidden" suffix.
                    arr.add(id + "_hidden");
                    continue;
                }
                id = id(m, null, true);
                arr.add(id);
                // Register a listener once per menu so that changes to its
                // popup refresh the corresponding folder.
                if (m.getClientProperty(ContainerRefresh.class) == null) {
                    ContainerRefresh cntnr = new ContainerRefresh("Menu/" + id);
                    m.putClientProperty(ContainerRefresh.class, cntnr);
                    m.getPopupMenu().addContainerListener(cntnr);
                }
            }
            return arr.toArray(new String[0]);
        }
        // substring(5) strips the "Menu/" prefix before resolving the rest of the path.
        if (path.startsWith("Menu/") && bar != null) {
            JComponent item = find(bar, path.substring(5));
            if (item instanceof NbMenubar.NbMenu) {
                NbMenubar.NbMenu m = (NbMenubar.NbMenu) item;
                LOG.log(Level.FINE, "Processing {0} for {1}", new Object[] { path, m.getText() });
                Collection<String> arr = new ArrayList<>();
                sortContainer(m, arr);
                LOG.log(Level.FINE, "Returning {0} components", arr.size());
                return arr.toArray(new String[0]);
            }
        }
        // Reached for unknown paths, an unassigned bar, or a path that does not resolve to a menu.
        return null;
    }

    private static String id(Component item, int[] counter, boolean escapeSlashes) {
        String id = null;
        id = idImpl(item, counter);
        // Slashes become underscores so item text cannot look like a path separator; find escapes
        // the same way, so a text "Open/Close" becomes "Open_Close.instance" in both.
        return escapeSlashes? id.replace('/', '_') : id;
    }

    private static String idImpl(Component item, int[] counter) {
        // counter is shared by the siblings of one container and must be non-null here; the second
        // separator visited in a container is named "JSeparator-2.instance".
        if (item instanceof JSeparator) {
            return "JSeparator-" + (++counter[0]) + ".instance";
        }
        String base = null;
        if (item instanceof JComponent) {
        }
        if (base == null && item instanceof NbMenubar.NbMenu) {
            NbMenubar.NbMenu m = (NbMenubar.NbMenu) item;
            base = MenuManager.getMenuId(m);
            String nbFolderName = jDev2NbFolderMapping.get(base);
            if (null != nbFolderName) {
                return nbFolderName;       
            }
        }
        if (base == null && item instanceof JMenuItem) {
            base = ((JMenuItem) item).getText();
        }
        // Non-menu items and direct menus become ".instance" files; other menus become folders
        // named by their id, and components that are not menu items fall back to toString().
        if (!(item instanceof JMenu) || NbMenubar.isDirect((JMenu) item)) {
            if (item instanceof JMenuItem) {
                return base + ".instance";
            }
            
            return item.toString();
        } else {
            return base;
        }
    }

    /**
     * Convert from a menu path to  a JDev component.
     * @param name menu path
     * @return a JComponent or null
     */
    private static JComponent find(NbMenubar from, String name) {
        // Each path segment is matched against the current list using a fresh counter, so
        // separator numbers restart per container as they do in sortContainer.
        Collection<? extends Component> arr = new ArrayList<>(from.menus());
        Component at = null;
        for (String n : name.split("/")) {
            int[] counter = new int[1];
            at = null;
            for (Component c : arr) {
                String id = id(c, counter, true);
                if (n.equals(id)) {
                    at = c;
                    // Menus descend into their children. Otherwise the next segment
                    // is matched against the same list.
                    if (c instanceof NbMenubar.NbMenu) {
                        NbMenubar.NbMenu m = (NbMenubar.NbMenu) c;
                        // if a container is found we have to consider that
                        // separator's haven't had an id assigned yet.
                        arr = new ArrayList<>(m.children());
                    }
                    break;
                }
            }
            // Any segment without a match makes the whole lookup fail.
            if (at == null) {
                return null;
            }
        }
        return at instanceof JComponent ? ((JComponent) at) : null;
    }

    @Override
    public Object readAttribute(String path, String attr) {
        // If the path starts with "Menu" we're looking for an attribute of a
        // menu folder...
        if (attr.equals("instanceCreate") && path.startsWith("Menu/") && path.endsWith(".instance")) {
            JComponent item = find(bar, path.substring(5));
            if (item == null) {
                if (path.contains("JSeparator-")) {
                    return new JSeparator();
                }
                return null;
            }
            return item;
        }
        if (attr.equals("instanceClass") && path.startsWith("Menu/") && path.endsWith(".instance")) {
            JComponent item = find(bar, path.substring(5));
            if (item instanceof JMenuItem) {
                return JMenuItem.class.getName();
            }
            // Anything that is not a JMenuItem, including an unresolved path, is reported as a
            // separator.
            return JSeparator.class.getName();
        }
        if (attr.equals("position") && path.startsWith("Menu/")) {
            JComponent item = find(bar, path.substring(5));
            if (item == null) {
                return null;
            }
            // An explicit position takes precedence over the menu weight.
            Object pos = item.getClientProperty("position");
            if (pos != null) {
                return pos;
            }
            Object obj = item.getClientProperty("menu-weight");
            if (!(obj instanceof Number)) {
                return null;
            }
            // The weight is scaled by 100, so a weight of 2.5 gives 250.0.
            float f = ((Number) obj).floatValue();
            if (f == Float.MAX_VALUE) {
                // Float.MAX_VALUE is scaled by 1000 instead, so it ends up above every weight
                // scaled by 100.
                return 1000.0 * f;
            }
            return 100.0 * f;
        }
        if (attr.equals("displayName") && path.startsWith("Menu/")) {
            JComponent item = find(bar, path.substring(5));
            String ret = (item instanceof JMenuItem) ? (((JMenuItem)item).getText()) : null; // This one is used for JSeparators too!
            if ( ret != null && item instanceof NbMenubar.NbMenu ) {
                NbMenubar.NbMenu m = (NbMenubar.NbMenu)item;
                // An '&' is put before the mnemonic character; "File" with index 0 becomes
                // "&File".
                int p = m.getDisplayedMnemonicIndex();
                if ( p >= 0 ) {
                    StringBuilder sb = new StringBuilder(ret);
                    sb.insert(p, '&');
                    ret = sb.toString();
                }
            }
            return ret;
        }
        if (attr.equals("property-prefix")) {
            // Returned for every path, not only those under "Menu/".
            return "jdev.";
        }
        if ( attr.equals("jdev.resolve-section-mnemonics") && path.startsWith("Menu/")) {
            JComponent item = find(bar, path.substring(5));
            return (null == item) ? null : item.getClientProperty("resolve-section-mnemonics");
        }
        return null;
    }

    @Override
    public void writeAttribute(String path, String attrName, Object value) throws IOException {
        // Writes always fail because the file system is read-only.
        throw new IOException();
    }

    @Override
    public Enumeration<String> attributes(String path) {
        return Enumerations.array(SUP_ATTRS);
    }

    @Override
    public void renameAttributes(String oldPath, String newPath) {
    }

    @Override
    public void deleteAttributes(String path) {
    }

    @Override
    public Date lastModified(String path) {
        return created;
    }

    @Override
    public boolean folder(String path) {
        // Every name without ".instance" counts as a folder, including "_hidden" menu entries.
        return !path.endsWith(".instance");
    }

    @Override
    public boolean readOnly(String path) {
        return true;
    }

    @Override
    public String mimeType(String path) {
        return null;
    }

    @Override
    public long size(String path) {
        // Files carry no content: size is zero and the stream methods below always throw.
        return 0;
    }

    @Override
    public InputStream inputStream(String path) throws FileNotFoundException {
        throw new FileNotFoundException();
    }

    @Override
    public OutputStream outputStream(String path) throws IOException {
        throw new IOException();
    }

    @Override
    public void lock(String path) throws IOException {
        // Locking always fails; unlock and markUnimportant have nothing to undo or record.
        throw new IOException();
    }

    @Override
    public void unlock(String path) {
    }

    @Override
    public void markUnimportant(String path) {
    }

    /**
     * Bound to one folder path; each addition to or removal from the observed popup refreshes that
     * folder and its children.
     */
    private class ContainerRefresh implements ContainerListener {

        private final String path;

        public ContainerRefresh(String path) {
            this.path = path;
        }

        @Override
        public void componentAdded(ContainerEvent e
        ) {
            refreshResource(path, true);
        }

        @Override
        public void componentRemoved(ContainerEvent e
        ) {
            refreshResource(path, true);
        }

    }

    /**
     * Keeps the children in container order and adds the id of each accepted component to arr.
     */
    private void sortContainer(NbMenubar.NbMenu container, Collection<String> arr) {
        int[] cnt = new int[1];
        for (Component c : container.children()) {

            if (!bar.isMenuCmpAccepted(c)) {
                // skip components the menu bar does not accept
                if (c instanceof JSeparator) {
                    // Skipped separators still advance the counter, matching find, which numbers
                    // every separator it passes; for children [unaccepted separator, item,
                    // separator], the last one is "JSeparator-2.instance".
                    cnt[0]++;
                }
                continue;
            }

            // Use the counter when id'ing so we don't skip any JSeparator's
            // found
            String id = id(c, cnt, true);
            arr.add(id);
        }
    }
}
