/*
 * Adapts the IDE Menubar API to a NetBeans-style main window. Top-level menus made here are NbMenu
 * instances kept in the menus list rather than in a Swing menu bar. Each structural change calls
 * fs.refresh(true) so NbMenuBarFS can rebuild what it shows. Once initialized, a top-level NbMenu
 * holds its items in its own children list instead of as Swing children. Sorting reuses the
 * inherited sortContainer with the thread-local SORT list set, which makes NbMenu.add record
 * components in order rather than insert them. Menu and popup events from the real menu bar are
 * forwarded to the listeners of the NbMenu whose text matches.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.ide.controller.MenuFilter;
import oracle.ide.controller.MenuManager;
import oracle.ide.controller.Menubar;
import oracle.ide.controls.ToggleAction;
import oracle.ideimpl.IdeMenus;
import oracle.ideimpl.extension.OldStyleMenuUtil;

import org.openide.awt.Actions;
import org.openide.awt.Mnemonics;

final class NbMenubar extends Menubar implements PopupMenuListener, MenuListener {
    private static final Logger LOG = Logger.getLogger(NbMenubar.class.getName());
    /**
     * Per-thread capture list, non-null only while NbMenu.children() runs the inherited sort.
     * While it is set, NbMenu.add appends here, and removeAll and validate do nothing.
     * sortContainer clears it around nested sorts and restores the outer value in finally.
     */
    private static final ThreadLocal<List<Component>> SORT = new ThreadLocal<List<Component>>();
    /**
     * Section given in the View menu to Window-menu section 2.0 items under old-style layout.
     */
    private static final float MENU_VIEW_OLD_STYLE_SECTION = 0.5f;
    /**
     * Supplies the real JMenuBar returned by getGUI.
     */
    private final NbMainWindow mw;
    /**
     * Receives this menubar at construction and is asked to refresh after every change to the
     * special menus.
     */
    private final NbMenuBarFS fs;
    /**
     * Top-level NbMenus in the order added; only add and remove change it, and findMenu searches
     * it.
     */
    private List<NbMenu> menus;
    
    public NbMenubar(NbMainWindow mw, NbMenuBarFS fs) {
        this.mw = mw;
        this.fs = fs;
        this.menus = new ArrayList<NbMenu>();
        this.fs.assignMenuBar(this);
    }

    /**
     * Read-only view; changes go through add and remove.
     */
    final List<NbMenu> menus() {
        return Collections.unmodifiableList(menus);
    }
    
    @Override
    public boolean contains(Component component) {
        // Only top-level NbMenus count; components placed through the inherited add are not found
        // here.
        return menus.contains(component);
    }

    @Override
    public Container getGUI(boolean flag) {
        // The flag is ignored; the main window's menu bar is returned every time.
        return mw.getJMenuBar();
    }

    @Override
    public void add(Component child) {
        // An NbMenu is initialized, which copies its current Swing children into its children
        // list, and is kept in menus instead of being passed to the superclass. Other components
        // take the inherited path; the section-id overload below behaves the same.
        LOG.log(Level.FINE, "add: {0}", child);
        if (child instanceof NbMenu) {
            NbMenu nbm = (NbMenu) child;
            nbm.init();
            menus.add(nbm);
            fs.refresh(true);
            return;
        }
        super.add(child);
    }

    @Override
    public void add(Component child, float sectionId) {
        LOG.log(Level.FINE, "add: {0} sectionId: {1}", new Object[] { child, sectionId });
        if (child instanceof NbMenu) {
            NbMenu nbm = (NbMenu) child;
            nbm.init();
            menus.add(nbm);
            fs.refresh(true);
            return;
        }
        super.add(child, sectionId);
    }
    
    @Override
    public void add(Component child, JMenu parent) {
        LOG.log(Level.FINE, "add: {0} parent: {1}", new Object[] { child, parent });
        // Special parents keep the child in their own list. Submenus, plain JMenus and NbMenus
        // whose init() has not run go through the inherited add.
        if (isSpecial(parent)) {
            NbMenu m = (NbMenu) parent;
            m.addChild(child);
            fs.refresh(true);
            return;
        }
        super.add(child, parent);
    }
    
    @Override
    public void add(Component child, JMenu parent, float sectionId) {
        LOG.log(Level.FINE, "add: {0} parent: {1} sectionId: {2}", new Object[] { child, parent, sectionId });
        // Under old-style layout, Window-menu items of section 2.0 are moved to the View menu with
        // section 0.5.
        JMenu newParent = oldStyleMenuShaping(parent, sectionId);
        //in old-style menu layout the item goes into the View menu instead of the Window menu
        if (newParent != parent) {
            parent = newParent;
            sectionId = MENU_VIEW_OLD_STYLE_SECTION; 
        }
        if (isSpecial(parent)) {
            NbMenu m = (NbMenu) parent;
            ((JComponent)child).putClientProperty("menu-section-id", sectionId);
            m.addChild(child);
            fs.refresh(true);
            return;
        }
        // A null parent that was not redirected is logged, and the child is dropped instead of
        // being passed to the superclass.
        if (null == parent) {
            LOG.log(Level.INFO, "null parent when adding child: {0} sectionId: {1}", new Object[] {child, sectionId});
            return;
        }
        super.add(child, parent, sectionId);
    }
    
    /**
     * Exposes the inherited protected acceptance check to package code.
     */
    final boolean isMenuCmpAccepted(Component c) {
        return super.isMenuComponentAccepted(c);
    }
    
    @Override
    protected void applyGlobalFilterImpl(MenuFilter filter) {
        // Both filter changes end with a refresh, so fs rebuilds the menus after the filter
        // changes.
        super.applyGlobalFilterImpl(filter);
        fs.refresh(true);
    }

    @Override
    protected void clearGlobalFilterImpl() {
        super.clearGlobalFilterImpl();
        fs.refresh(true);
    }

    /**
     * Each createMenu variant builds a top-level NbMenu with submenu false and passes null for any
     * mnemonic, weight or section not given. The createSubMenu variants pass true, so those menus
     * are never special and keep Swing children.
     */
    public JMenu createMenu(String caption, Integer mnemonic) {
        LOG.log(Level.FINE, "createMenu {0} mnemonic: {1}", new Object[] { caption, mnemonic });
        return new NbMenu(caption, mnemonic, null, null, false);
    }
    public JMenu createMenu(String caption, float weight, float addinSectionId ) {
        LOG.log(Level.FINE, "createMenu: {0} weight: {1} addinSectionId: {2}",
            new Object[] { caption, weight, addinSectionId });
        return new NbMenu(caption, null, weight, addinSectionId, false);
    }
    
    @Override
    public JMenu createMenu(String caption, Integer mnemonic, float weight) {
         LOG.log(Level.FINE, "createMenu: {0} weight: {1} mnemonic: {2}", new Object[] { caption, weight, mnemonic });
        return new NbMenu(caption, mnemonic, weight, null, false);
    }

    public JMenu createMenu(String caption, float weight) {
        LOG.log(Level.FINE, "createMenu: {0} weight: {1}", new Object[] { caption, weight });
        return new NbMenu(caption, null, weight, null, false);
    }

    public JMenu createMenu(String caption, Integer mnemonic, float weight, float addinSectionId) {
        LOG.log(Level.FINE, "createMenu: {0} weight: {1} mnemonic {2} addinSectionId: {3}",
                new Object[] { caption, weight, mnemonic, addinSectionId });
        return new NbMenu(caption, mnemonic, weight, addinSectionId, false);
    }

    @Override
    public JMenuItem createMenuItem(ToggleAction action) {
        LOG.log(Level.FINE, "createMenuItem: {0}", action);
        return super.createMenuItem(action);
    }

    @Override
    public JMenuItem createMenuItem(ToggleAction action, float menuWeight) {
        LOG.log(Level.FINE, "createMenuItem: {0} menuWeight: {1}", new Object[] { action, menuWeight });
        return super.createMenuItem(action, menuWeight);
    }

    @Override
    public JMenu createSubMenu(String caption, Integer mnemonic) {
        LOG.log(Level.FINE, "createSubMenu: {0} mnemonic: {1}", new Object[] { caption, mnemonic });
        return new NbMenu(caption, mnemonic, null, null, true);
    }

    public JMenu createSubMenu(String caption, Integer mnemonic, float weight) {
        LOG.log(Level.FINE, "createSubMenu: {0} mnemonic:{1} weight: {2}",
                new Object[] { caption, mnemonic, weight });
        return new NbMenu(caption, mnemonic, weight, null, true);
    }

    public JMenu createSubMenu(String caption, Integer mnemonic, float weight, float sectionId) {
        LOG.log(Level.FINE, "createSubMenu: {0} mnemonic:{1} weight: {2} sectionId: {3}",
                new Object[] { caption, mnemonic, weight, sectionId });
        return new NbMenu(caption, mnemonic, weight, sectionId, true);
    }

    @Override
    public Component getChildById(Container container, int commandId) {
        return super.getChildById(container, commandId);
    }

    @Override
    public final ContainerListener getContainerListener() {
        return super.getContainerListener();
    }

    @Override
    public int getIndexOfChild(Container parent, Component child) {
        return super.getIndexOfChild(parent, child);
    }

    @Override
    public int getIndexOfCommandId(Container parent, int commandId) {
        return super.getIndexOfCommandId(parent, commandId);
    }

    @Override
    public int getKeyboardMnemonic(String menuLabel, Integer mnemVal) {
        return super.getKeyboardMnemonic(menuLabel, mnemVal);
    }

    @Override
    public Float lookupMenuSection(String menuId, String command) {
        return super.lookupMenuSection(menuId, command);
    }

    @Override
    protected void registerFilterContainerListener(JMenu menu) {
        super.registerFilterContainerListener(menu);
    }

    @Override
    public void remove(Component child) {
        // Only NbMenus held in menus are removed here. The && short-circuit sends all other
        // components, including NbMenus not in the list, to the superclass.
        if (child instanceof NbMenu && menus.remove(child)) {
            fs.refresh(true);
            return;
        }
        super.remove(child);
    }

    @Override
    public void removeAll(JMenu parent) {
        super.removeAll(parent);
    }

    @Override
    public void remove(Component child, JMenu parent) {
        LOG.log(Level.FINE, "remove: {0} parent: {1}", new Object[] { child, parent });
        // Mirrors add(Component, JMenu): special parents drop the child from their list and fs is
        // refreshed.
        if (isSpecial(parent)) {
            NbMenu m = (NbMenu) parent;
            m.removeChild(child);
            fs.refresh(true);
            return;
        }
        super.remove(child, parent);
    }

    @Override
    public void removeMenuFilter(MenuFilter menuFilter) {
        super.removeMenuFilter(menuFilter);
        
    }

    @Override
    public void removeMenuManagerMenuListener(JMenu menu) {
        super.removeMenuManagerMenuListener(menu);
    }

    @Override
    protected void setWeight(Component component, float weight, String weightId) {
        super.setWeight(component, weight, weightId);
    }

    @Override
    public void sortContainer(Container c) {
        // Menus of this class, matched by class name, are not sorted at all.
        if (c.getClass().getName().equals("org.openide.awt.MenuBar$LazyMenu")) {
            return;
        }
        // SORT is nulled for the duration so a normal sort changes real containers. The outer
        // value is restored in finally, which lets this run inside an enclosing children() call.
        List<Component> prev = SORT.get();
        try {
            SORT.set(null);
            if (isSpecial(c)) {
                ((NbMenu)c).children();
                return;
            }
            sortContainerOld(c);
        } finally {
            SORT.set(prev);
        }
    }
    
    /**
     * Runs the inherited sort directly, bypassing the special-menu branch; NbMenu.children() calls
     * it with SORT set.
     */
    final void sortContainerOld(Container c) {
        super.sortContainer(c);
    }
    
    /**
     * True only for an NbMenu that is not a submenu and whose init() has run, so that its children
     * list exists. For example, a menu from createMenu is not special until add(Component) calls
     * init.
     */
    static boolean isSpecial(Component c) {
        if (c instanceof NbMenu) {
            if (isDirect((JMenu)c)) {
                return false;
            }
            return ((NbMenu)c).children != null;
        }
        return false;
    }

    /**
     * Every plain JMenu counts as direct; an NbMenu counts only when created as a submenu.
     */
    static boolean isDirect(JMenu menu) {
        if (menu instanceof NbMenu) {
            NbMenu nb = (NbMenu) menu;
            return nb.submenu;
        } else {
            return true;
        }
    }

    /**
     * Registers this object on each top-level JMenu of the given bar and on its popup, so that
     * menuSelected and popupMenuWillBecomeVisible can forward to the matching NbMenu. Null menu
     * entries are skipped.
     */
    void attachMenuAndPopupListeners(JMenuBar newMenu) {
        int cnt = newMenu.getMenuCount();
        for (int i = 0; i < cnt; i++) {
            JMenu m = newMenu.getMenu(i);
            if (m != null) {
                m.addMenuListener(this);
                m.getPopupMenu().addPopupMenuListener(this);
            }
        }
    }

    /**
     * Resolves an event source to a top-level NbMenu; for a popup, its invoker is taken as the
     * JMenu. A menu matches on equal text, or when its text equals the NbMenu's "oide.menu.id"
     * client property. The first match in menus wins, and no match throws IllegalStateException.
     */
    private NbMenu findMenu(Object source) {
        JMenu menu;
        if (source instanceof JPopupMenu) {
            JPopupMenu pm = (JPopupMenu) source;
            menu = (JMenu) pm.getInvoker();
        } else {
            menu = (JMenu) source;
        }
        for (NbMenu nbMenu : menus) {
            if (nbMenu.getText().equals(menu.getText())) {
                return nbMenu;
            }
            if (menu.getText().equals(nbMenu.getClientProperty("oide.menu.id"))) {
                return nbMenu;
            }
        }
        throw new IllegalStateException("Cannot find menu for " + source);
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // The event is passed to the listeners registered on the matching NbMenu's own popup menu,
        // not on the source popup.
        NbMenu nbMenu = findMenu(e.getSource());
        for (PopupMenuListener l : nbMenu.getPopupMenu().getPopupMenuListeners()) {
            l.popupMenuWillBecomeVisible(e);
        }
    }
    
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }
    
    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
    
    @Override
    public void menuSelected(MenuEvent e) {
        // Same forwarding for selection, to the menu listeners of the matching NbMenu.
        NbMenu nbMenu = findMenu(e.getSource());
        for (MenuListener l : nbMenu.getMenuListeners()) {
            l.menuSelected(e);
        }
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }

    final class NbMenu extends JMenu {
        /**
         * Fixed by the factory method; true makes the menu direct, so isSpecial is false and it
         * behaves as a plain JMenu.
         */
        final boolean submenu;
        /**
         * Null until init(); once it is set, a non-submenu menu is special and this list replaces
         * the Swing children.
         */
        private List<Component> children;
        /**
         * Cached unmodifiable sorted view of children, cleared on each change to children and
         * rebuilt by children().
         */
        private List<Component> sorted;
        
        private NbMenu(String caption, Integer mnemonic, Float weight, 
                   Float addinSectionId, boolean submenu) {
            this.submenu = submenu;
            // A mnemonic above VK_SPACE is applied explicitly after the ampersand is cut from the
            // caption. Otherwise Mnemonics.setLocalizedText sets the text and takes the mnemonic
            // from the caption's ampersand.
            if (mnemonic != null && mnemonic > KeyEvent.VK_SPACE) {
                this.setText(Actions.cutAmpersand(caption));
                this.setMnemonic(mnemonic);
            } else {
                Mnemonics.setLocalizedText(this, caption);
            }
            MenuManager.CustomMenu.updateMnemonic(this, mnemonic);
            // Section id and weight are stored as client properties and may be null; weight()
            // reads "menu-weight" back.
            this.putClientProperty("menu-section-id", addinSectionId);
            this.putClientProperty("menu-weight", weight);
            addMenuManagerAsListener(this);
        }

        final void init() {
            // Repeated calls do nothing: the children list is created once, seeded with whatever
            // Swing children the menu already had.
            if (this.children != null) {
                return;
            }
            List<Component> arr = Arrays.asList(super.getMenuComponents());
            children = new ArrayList<Component>();
            children.addAll(arr);
            if (!arr.isEmpty()) {
                clearSorted();
            }
        }

        /**
         * Requires init() to have run. A child NbMenu is initialized as well, which makes it
         * special unless it is a submenu.
         */
        final void addChild(Component mi) {
            this.children.add(mi);
            clearSorted();
            if (mi instanceof NbMenu) {
                ((NbMenu)mi).init();
            }
        }

        private void removeChild(Component child) {
            children.remove(child);
            clearSorted();
        }

        @Override
        public Component[] getMenuComponents() {
            // Special menus report their children list, so inherited code sees those items rather
            // than the Swing children.
            if (NbMenubar.isSpecial(this)) {
                return children.toArray(new Component[0]);
            }
            return super.getMenuComponents();
        }

        @Override
        public int getMenuComponentCount() {
            return this.getMenuComponents().length;
        }

        @Override
        public Component getMenuComponent(int index) {
            // Out-of-range indexes yield null instead of an exception; for example, with 3 items,
            // both -1 and 3 return null.
            if (index < 0) {
                return null;
            }
            Component[] arr = this.getMenuComponents();
            if (index >= arr.length) {
                return null;
            }
            return arr[index];
        }

        @Override
        public Component add(Component c) {
            // While a sort is capturing, the component is appended to the SORT list and given a
            // "position" of 100 times the new list size plus 37. For example, the first gets 137
            // and the second 237, and children is left unchanged.
            List<Component> arr = SORT.get();
            if (arr != null) {
                arr.add(c);
                if (c instanceof JComponent) {
                    ((JComponent)c).putClientProperty("position", 100 * arr.size() + 37);
                }
                return c;
            }
            
            if (NbMenubar.isSpecial(this)) {
                children.add(c);
                clearSorted();
                return c;
            } else {
                return super.add(c);
            }
        }

        @Override
        public void remove(Component c) {
            if (NbMenubar.isSpecial(this)) {
                children.remove(c);
                clearSorted();
            } else {
                super.remove(c);
            }
        }

        @Override
        public void remove(int index) {
            if (NbMenubar.isSpecial(this)) {
                children.remove(index);
                clearSorted();
            } else {
                super.remove(index);
            }
        }

        @Override
        public void removeAll() {
            // Ignored during a capturing sort, so children stays intact while items are collected
            // into SORT.
            if (SORT.get() != null) {
                return;
            }
            if (NbMenubar.isSpecial(this)) {
                children.clear();
                clearSorted();
                fs.refresh(true);
            } else {
                super.removeAll();
            }
        }

        @Override
        public void setVisible(boolean aFlag) {
            super.setVisible(aFlag);
            // A special menu's visibility change also triggers a refresh, since fs renders these
            // menus from their lists.
            if (NbMenubar.isSpecial(this)) {
                fs.refresh(true);
            }
        }

        @Override
        public void validate() {
            // Validation is skipped while SORT is set.
            if (SORT.get() != null) {
                return;
            }
            super.validate();
        }

        /**
         * Returns the stored "menu-weight", or null for non-JComponents or when none was set.
         */
        Float weight(Component c) {
            if (c instanceof JComponent) {
                JComponent jc = (JComponent) c;
                return (Float)jc.getClientProperty("menu-weight");
            }
            return null;
        }

        /**
         * Synchronized with children(), so invalidating and rebuilding the cache on one menu do
         * not interleave.
         */
        private synchronized void clearSorted() {
            sorted = null;
        }

        /**
         * Builds the sorted view by running the inherited sort on this menu with a fresh SORT
         * list, so NbMenu.add appends each component to that list in sort order. The result is
         * cached unmodifiable until the next change, and the previous SORT value is restored
         * afterwards. The asserts check that nothing cleared the cache or replaced the list during
         * the sort.
         */
        synchronized Collection<? extends Component> children() {
            if (sorted != null) {
                return sorted;
            }
            List<Component> prev = SORT.get();
            try {
                List<Component> arr = new ArrayList<Component>();
                SORT.set(arr);
                sortContainerOld(this);
                assert sorted == null;
                assert arr == SORT.get();
                sorted = Collections.unmodifiableList(arr);
            } finally {
                SORT.set(prev);
            }
            return sorted;
        }
    }
    
    /**
     * In old-style menu layout, items of section 2.0 of the Window menu
     * are placed in the View menu instead.
     */
    private JMenu oldStyleMenuShaping(final JMenu parent, float sectionId) {
        // A null instance means no redirection, and the given parent is kept.
        final OldStyleMenuUtil oldStyleMenuUtil = OldStyleMenuUtil.getInstance();
        if (oldStyleMenuUtil != null && oldStyleMenuUtil.isOldStyleMenu() &&
                parent == IdeMenus.findOrCreateJMenu("Window") && sectionId == 2.0f) {
            final JMenu viewMenu = IdeMenus.findOrCreateJMenu("View");
            // The target View section is sorted by name as the item is redirected to it.
            sortSectionByName(viewMenu, MENU_VIEW_OLD_STYLE_SECTION);
            return viewMenu;
        }
        return parent;
    }
}
