/*
 * Presents the toolbar model and the IDE action map as a read-only virtual file system of folders
 * and ".instance" entries. The root has Toolbars, whose children are the sections of the assigned
 * SectionContainer that have components on the NbToolbar, plus Uncategorized for bar actions
 * missing from the model. Actions groups the action map by category. readAttribute supplies
 * position, instanceClass, instanceCreate and displayName, and instanceCreate returns the live
 * toolbar component. Until assignNbToolbar runs, listing and info come from NbEmptyFS.DEFAULT.
 * After that this object serves them and refreshes on each add or remove on the bar. The model is
 * set separately through assignModel.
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
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.ide.menu.spi.Item;
import javax.ide.menu.spi.Section;
import javax.ide.menu.spi.SectionContainer;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import oracle.bali.share.nls.StringUtils;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.MenuToolButton;
import oracle.ide.controls.ToolbarGroup;
import oracle.ide.controls.ToolbarItem;

import org.openide.awt.Actions;
import org.openide.filesystems.AbstractFileSystem;
import org.openide.util.Enumerations;
import org.openide.util.WeakSet;

public final class NbToolbarsFS
extends AbstractFileSystem
implements
    AbstractFileSystem.List,
    AbstractFileSystem.Attr,
    AbstractFileSystem.Info,
    ContainerListener {
    /**
     * Shared logger, also used by NbToolbar for id problems.
     */
    static final Logger LOG = Logger.getLogger(NbToolbarsFS.class.getName());

    private NbToolbar bar;
    private SectionContainer model;

    /**
     * One timestamp, returned as the last-modified time of every path.
     */
    private Date created;
    
    public NbToolbarsFS() {
        this.created = new Date();
        // Listing and info come from the empty file system until a toolbar is assigned. attr is
        // this object from the start, but readAttribute answers only the overflow attribute while
        // no bar is set.
        this.list = NbEmptyFS.DEFAULT;
        this.attr = this;
        this.info = NbEmptyFS.DEFAULT;
        this.bar = null;
        // Weak set, so an uncategorized action can drop out once nothing else refers to it.
        this.uncategorized = new WeakSet<Action>();
    }
    
    /**
     * @return empty string
     */
    public String getDisplayName() {
        return "";
    }

    /**
     * @return {@code true}
     */
    public boolean isReadOnly() {
        return true;
    }

    /**
     * Special entry points for "Toolbars" and "Actions".
     */
    @Override
    public String[] children(String path) {
        // Paths recognised: the root, Toolbars, Actions, Actions/<category> and
        // Toolbars/<section>. Any other path returns null.
        if (path.equals("")) {
            return new String[] {"Toolbars", "Actions"};
        } else if ("Toolbars".equals(path)) {
            return sectionNames();
        } else if ("Actions".equals(path)) {
            return actionCategories();
        } else if (path.startsWith("Actions/")) {
            String category = path.substring("Actions/".length());
            return actionNames(category);
        } else if (path.startsWith("Toolbars/")) {
            String id = path.substring("Toolbars/".length());
            // Null when there is no model or no such section. Uncategorized is found only while
            // uncategorized actions exist.
            Section sect = find(id);
            if (sect == null) {
                return new String[0];
            }
            // Uncategorized is listed from the tracked action set, not from model items.
            if ("Uncategorized".equals(id)) {
                //
                // some actions are not in any toolbar; consider them
                // to be in Uncategorized
                //
                return getUncategorizedItems().toArray(new String[0]);
            }
            Collection<String> res = new ArrayList<String>();
            Collection<Item> items = sect.getContent();
            int cnt = 0;
            for (Item item : items) {
                String cmdID = item.getActionID();
                // Missing weights are filled in on read, counting only the items that had none.
                // For items with weights null, 5, null the result is 1000, 5, 2000. This changes
                // the model itself.
                if (item.getWeight() == null) {
                    item.setWeight((float) (cnt += 1000));
                }
                if (getBar().find(cmdID) == null) {
                    // items without a component in the toolbar are skipped
                    continue;
                }
                // The ".instance" suffix makes folder() treat the entry as a file.
                res.add(cmdID + ".instance");
            }
            return res.toArray(new String[0]);
        }
        return null;
    }


    private Collection<String> getUncategorizedItems() {
        Collection<String> set = new HashSet<String>();
        for (Action a : uncategorizedActions()) {
            // The cast holds because maybeAddUncategorized only registers IdeActions. The set
            // merges actions that share a command name.
            String cmdName = Ide.findCmdName(((IdeAction)a).getCommandId());
            set.add(cmdName + ".instance");
        }
        return set;
    }

    SectionContainer findModel() {
        return model;
    }

    private String[] sectionNames() {
        SectionContainer modelToolbar = findModel();
        if (modelToolbar == null) {
            return new String[0];
        }
        Collection<String> arr = new ArrayList<String>();
        int cnt = 0;
        // Sections get missing weights the same way items do: 1000, 2000, and so on.
        for (Object o : modelToolbar.getSections()) {
            Section s = (Section)o;
            if (s.getWeight() == null) {
                s.setWeight((float) (cnt += 1000));
            }
            // Sections with nothing on the bar are hidden. The recursive listing also assigns
            // weights to that section's items.
            if (children("Toolbars/" + s.getID()).length == 0) {
                continue;
            }
            arr.add(s.getID());
        }
        // Uncategorized is always added after the model's sections.
        if (uncategorizedActions().length > 0) {
            arr.add("Uncategorized");
        }
        return arr.toArray(new String[0]);
    }

    private String[] actionCategories() {
        // Only Integer keys of the action map are used; other key types are ignored.
        Object[] allKeys = Ide.getIdeActionMap().allKeys();
        Collection<String> arr = new HashSet<String>();
        categories(arr, allKeys);
        return arr.toArray(new String[0]);
    }

    private static void categories(Collection<String> res, Object[] keys) {
        for (Object o : keys) {
            if (o instanceof Integer) {
                IdeAction ideAction = IdeAction.find(((Integer)o).intValue());
                if (ideAction != null) {
                    String category = (String)ideAction.getValue("Category");
                    // A missing or empty category goes to "Other", so an action whose category is
                    // really named Other ends up in the same folder. Mnemonics are stripped so the
                    // names match what feedMap compares against.
                    if (category == null || category.isEmpty()) {
                        res.add("Other");
                    } else {
                        res.add(StringUtils.stripMnemonic(category));
                    }
                }
            }
        }
    }

    private String[] actionNames(String category) {
        Object[] allKeys = Ide.getIdeActionMap().allKeys();
        Collection<String> arr = new ArrayList<String>();
        feedMap(arr, allKeys, category);
        return arr.toArray(new String[0]);
    }

    /**
     * Keeps only keys that have both a command name and an IdeAction, and compares against the
     * category with its mnemonic stripped. The "Other" folder also collects actions with no
     * category, which mirrors categories().
     */
    private static void feedMap(Collection<String> res, Object[] keys, String category)  {
        boolean other = "Other".equals(category);
        for (Object o : keys) {
            if (o instanceof Integer) {
                String cmd = Ide.findCmdName((Integer)o);
                if (cmd == null) {
                    continue;
                }

                IdeAction action = IdeAction.find(((Integer)o).intValue());
                if (action == null) {
                    continue;
                }
                String cat = (String)action.getValue("Category");
                if ((cat != null && category.equals(StringUtils.stripMnemonic(cat))) || (other && (cat == null || cat.isEmpty()))) {
                    res.add(cmd + ".instance");
                }
            }
        }
    }

    /**
     * For Uncategorized a new empty Section is built on each call. Its weight puts it after the
     * model's last section: 1001 more than that section's weight, so a last weight of 3000 gives
     * 4001, or 10000 if the model has no sections.
     */
    private Section find(String id) {
        SectionContainer modelToolbar = findModel();
        if (modelToolbar == null) {
            return null;
        }
        if (
            "Uncategorized".equals(id) &&
            uncategorizedActions().length > 0
        ) {
            Section s = new Section("Uncategorized");
            float wt;
            java.util.List sections = modelToolbar.
                getSections();
            if (sections.isEmpty()) {
                wt = 10000;
            } else {
                Object o;
                o = sections.
                    get(
                        sections.size() -
                        1);
                wt = ((Section) o).
                    getWeight() +
                    1001;
            }
            s.setWeight(wt);
            return s;
        }
        // Any other id is resolved by the model.
        return modelToolbar.getSection(id);
    }
    
    /**
     * Uses single-slot arrays as out parameters: res[0] gets the item, and sections[0] gets the
     * section when the path names a section folder. The 9 characters cut off are ".instance".
     * "Toolbars/Edit/Copy.instance" splits into Toolbars, Edit, Copy and gives the bar component
     * for Copy. "Toolbars/Edit" only fills sections[0] and returns null.
     */
    private Component findCommand(String fullPath, Item[] res, Section[] sections) {
        if (!fullPath.startsWith("Toolbars/")) {
            return null;
        }
        if (fullPath.endsWith(".instance")) {
            fullPath = fullPath.substring(0, fullPath.length() - 9);
        }
        String[] arr = fullPath.split("/");
        if (arr.length == 2) {
            // toolbar section
            sections[0] = find(arr[1]);
        }
        if (arr.length != 3) { // need to have Toolbars/ID/actionID
            return null;
        }
        Section s = find(arr[1]);
        if (s == null) {
            return null;
        }
        Item pos = s.getItem(arr[2]);
        if (res != null) {
            // The synthesized Uncategorized section has no items, so a new Item is made for the
            // requested action id.
            if (pos == null && "Uncategorized".equals(s.getID())) {
                pos = new Item(arr[2]);
            }
            res[0] = pos;
        }
        if (pos == null) {
            return null;
        }

        // Can still be null when the model lists an item that has no component on the bar.
        return getBar().find(arr[2]);
    }


    @Override
    public Object readAttribute(String path, String attr) {
        // Checked before the bar test and for any path, so it answers even before a toolbar is
        // assigned.
        if (attr.equals("Toolbars\\QuickSearch\\nb.toolbar.overflow.disable")) {
            //
            // no expanding for the search field - 
            //  you will always see it
            return Boolean.TRUE;
        }

        if (bar == null) {
            return null;
        }
        final boolean position = attr.equals("position");
        final boolean instanceClass = attr.equals("instanceClass");
        final boolean instanceCreate = attr.equals("instanceCreate");
        final boolean displayName = attr.equals("displayName");
        // Only these four attribute names are answered; everything else is null.
        if (!position && !instanceCreate && !instanceClass && !displayName) {
            return null;
        }

        if (path.startsWith("Actions/")) {
            String[] arr = path.split("/");
            if (arr.length != 3) { // need to have Actions/ID/actionID
                return null;
            }
            // For action entries, position is the integer command id, and instanceCreate is the
            // action found in the action map under that id.
            String id = arr[2].replace(".instance", "");
            Integer value = Ide.findCmdID(id);
            if (instanceCreate) {
                if (value == null) {
                    return null;
                }
                return Ide.getIdeActionMap().get(value);
            }
            if (instanceClass) {
                return IdeAction.class.getName();
            }
            if (position) {
                return value;
            }
            return null;
        }
        
        if (!path.startsWith("Toolbars/")) {
            return null;
        }

        Item[] arr = new Item[1];
        final Section[] sec = new Section[1];
        Component action = findCommand(path, arr, sec);
        
        // No component means either a section folder, which answers position and displayName from
        // the section, or an item that is not on the bar, which gives null.
        if (action == null) {
            if (sec[0] != null) {
                if (position) {
                    return sec[0].getWeight();
                }
                if (displayName) {
                    return sec[0].getDisplayName();
                }
            }
            return null;
        }

        // Records the button's action, or for a MenuToolButton the actions of its popup items, in
        // the static set that allActions returns. The component itself is returned as the
        // instance.
        if (instanceCreate) {
            Action a = null;
            if (action instanceof AbstractButton) {
                AbstractButton tb = (AbstractButton)action;
                a = tb.getAction();
            }
            if (a != null) {
                registerAction(a);
            } else if (action instanceof MenuToolButton) {
                MenuToolButton m = (MenuToolButton)action;
                for (Component c : m.getPopupMenu().getComponents()) {
                    if (c instanceof AbstractButton) {
                        AbstractButton tb = (AbstractButton)c;
                        Action menuAction = tb.getAction();
                        registerAction(menuAction);
                    }
                }
            }
            return action;
        }

        if (instanceClass) {
            return Component.class.getName();
        }

        if (position) {
            return arr[0].getWeight();
        }

        return null;
    }
    @Override
    public void writeAttribute(String path, String attr, Object value) throws IOException {
        // All writes fail because the file system is read-only.
        throw new IOException();
    }
    @Override
    public Enumeration<String> attributes(String path) {
        return Enumerations.empty();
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
        // Every path that does not end in ".instance" counts as a folder, including unknown paths.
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
        return 0;
    }
    @Override
    public InputStream inputStream(String path) throws FileNotFoundException {
        // Entries have no content; the data is provided only through attributes.
        throw new FileNotFoundException();
    }
    @Override
    public OutputStream outputStream(String path) throws IOException {
        throw new IOException();
    }
    @Override
    public void lock(String path) throws IOException {
        throw new IOException();
    }
    @Override
    public void unlock(String path) {
    }
    @Override
    public void markUnimportant(String path) {
    }


    private NbToolbar getBar() {
        return bar;
    }

    @Override
    public void componentAdded(ContainerEvent e) {
        // The uncategorized set is updated first, so the refresh that follows lists the current
        // Uncategorized folder.
        handleUncategorizedActionAddRemove(e, true);
        refresh(true);
    }

    @Override
    public void componentRemoved(ContainerEvent e) {
        handleUncategorizedActionAddRemove(e, false);
        refresh(true);
    }

    private void handleUncategorizedActionAddRemove(ContainerEvent e, boolean add) {
        if (e != null) {
            Component comp = e.getChild();
            // Components marked declarative-button are skipped and never tracked as uncategorized.
            if (comp instanceof JComponent && !Boolean.TRUE.equals(((JComponent)comp).getClientProperty("declarative-button"))) {
                Action a = null;
                if (comp instanceof AbstractButton) {
                    a = ((AbstractButton)comp).getAction();
                } else if (comp instanceof ToolbarGroup) {
                    Action[] actions = ((ToolbarGroup)comp).getActions();
                    // only the first action of a group is considered
                    if (actions.length > 0) {
                        a = actions[0];
                    }
                } else if (comp instanceof ToolbarItem) {
                    a = ((ToolbarItem)comp).getAction();
                }
                if (a != null) {
                    if (add) {
                        maybeAddUncategorized(a);
                    } else {
                        // All access to the uncategorized set locks on the set itself.
                        synchronized (uncategorized) {
                            uncategorized.remove(a);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from the NbToolbar constructor. A second toolbar replaces the first, whose listener
     * is removed. Listing and info then switch to this object, and a refresh shows the new
     * contents.
     */
    void assignNbToolbar(NbToolbar nbt) {
        if (this.bar != null) {
            this.bar.removeContainerListener(this);
            Logger.getAnonymousLogger().info("NbToolbar created more then once, container listener removed");
        }
        this.info = this;
        this.list = this;
        this.bar = nbt;
        this.bar.addContainerListener(this);
        refresh(true);
    }

    /**
     * Triggers no refresh; the new model shows up the next time listings are computed.
     */
    void assignModel(SectionContainer model) {
        this.model = model;
    }


    /**
     * Static and weak: shared by every instance and by BAC, without keeping actions alive.
     */
    private static final Set<Action> actions = new WeakSet<Action>();
    private final Set<Action> uncategorized;

    private static void registerAction(Action a) {
        synchronized (actions) {
            actions.add(a);
        }
    }

    /**
     * Returns all actions registered from toolbar buttons and the items
     * of their popup menus.
     */
    public Action[] allActions() {
        synchronized (NbToolbarsFS.actions) {
            return actions.toArray(new Action[0]);
        }
    }

    private void registerUncategorized(Action a) {
        synchronized (uncategorized) {
            uncategorized.add(a);
        }
    }

    private Action[] uncategorizedActions() {
        synchronized (uncategorized) {
            return uncategorized.toArray(new Action[0]);
        }
    }

    /**
     * Only IdeActions are considered, and nothing is registered when there is no model or it has
     * no sections. The action is registered only if no item in any section has its command name as
     * action id. For example, a bar button for an action that is in no section makes the
     * Uncategorized folder appear.
     */
    private void maybeAddUncategorized(Action action) {
        if (!(action instanceof IdeAction)) {
            return;
        }
        SectionContainer toolbarModel = findModel();
        if (toolbarModel != null) {
            java.util.List sections = toolbarModel.getSections();
            if (sections.isEmpty()) {
                return;
            }
            boolean match = false;
            String cmdName = Ide.findCmdName(((IdeAction)action).getCommandId());
            for (Object o : sections) {
                Section s = (Section)o;
                Collection<Item> items = s.getContent();
                for (Item item : items) {
                    if (cmdName.equals(item.getActionID())) {
                        match = true;
                        break;
                    }
                }
            }
            if (!match) {
                registerUncategorized(action);
            }
        }
    }

    /**
     * Hook that sees each button-to-action connection. It records the action and updates an
     * IdeAction's state. Returning false leaves the actual connecting to the default mechanism.
     */
    public static final class BAC
    implements Actions.ButtonActionConnector {
        public BAC() {}

        @Override
        public boolean connect(AbstractButton button, Action action) {
            NbToolbarsFS.registerAction(action);
            if (action instanceof IdeAction) {
                ((IdeAction)action).updateAction();
            }
            return false;
        }

        @Override
        public boolean connect(JMenuItem menuItem, Action action, boolean flag) {
            // Menu item connections are not recorded and are left to the default mechanism.
            return false;
        }
    }

}
