/*
 * Keeps the toolbar's child components in its own list instead of the Swing container, so
 * getComponents, getComponentCount and getComponent read that list under this object's lock. find
 * maps a command id to a component through a map that is built on first use and dropped by every
 * add or remove. Each change is reported to the owning NbToolbarsFS after the lock is released,
 * and that file system refreshes its listings. The constructor hands the toolbar to its
 * NbToolbarsFS before anything else happens.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JSeparator;

import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.javatools.ui.search.SearchField;

final class NbToolbar extends Toolbar {
    /**
     * Backing list of children; guarded by this object's monitor, so it is only touched while
     * holding the lock.
     */
    private final List<Component> arr = new ArrayList<Component>();
    private final NbToolbarsFS fs;
    /**
     * Cache from id to component; null means it must be rebuilt on the next find call.
     */
    private Map<String,Component> map;


    NbToolbar(NbToolbarsFS fs) {
        this.fs = fs;
        // Runs during construction, so the file system starts listening to this toolbar before any
        // component has been added.
        this.fs.assignNbToolbar(this);
        putClientProperty("updateToolbar", Boolean.FALSE);
    }

    @Override
    public boolean isShowing() {
        // Reports the toolbar as showing whether or not it is actually on screen.
        return true;
    }

    public Action[] getActions() {
        return fs.allActions();
    }

    private List<Component> getComponentsImpl() {
        // Precondition: the caller holds the lock on this toolbar; the assert only checks that
        // when assertions are enabled.
        assert Thread.holdsLock(this);
        return arr;
    }

    /**
     * The id for each child comes from its cmdId client property. A SearchField always gets its
     * class simple name plus its hash code, even if it has a cmdId. A button with no cmdId whose
     * action is an IdeAction gets the command name of that action. Separators and fillers are
     * skipped. A child with no id is logged and stored under the null key. On duplicates the later
     * child wins: two buttons with cmdId "Save" make find("Save") return the second one.
     */
    public synchronized Component find(String cmdId) {
        if (map == null) {
            Map<String,Component> tmp = new HashMap<String, Component>();
            for (Component c : getComponentsImpl()) {
                if (c instanceof JSeparator || c instanceof Box.Filler) {
                    continue;
                }
                // Every child other than separators and fillers is expected to be a JComponent at
                // this point.
                JComponent jc = (JComponent)c;
                String id = (String)jc.getClientProperty("cmdId");
                if (jc instanceof SearchField) {
                    id = jc.getClass().getSimpleName() + jc.hashCode();
                }
                if (id == null && jc instanceof AbstractButton) {
                    Action a = ((AbstractButton)jc).getAction();
                    if (a instanceof IdeAction) {
                        int commandId = ((IdeAction)a).getCommandId();
                        id = Ide.findCmdName(commandId);
                    }
                }
                if (id == null) {
                    NbToolbarsFS.LOG.log(Level.WARNING, "no cmdId for {0}", jc);
                }

                Component res = tmp.put(id, jc);
                if (res != null) {
                    NbToolbarsFS.LOG.log(Level.SEVERE, "A component with this id ({0}) has already been added; the current component will replace it.\n"
                            + "Previous component: {1}.\n"
                            + "Current component: {2}", new Object[]{id, res, jc});
                }
            }
            // The map is published only after it is complete, so a later call never sees a partly
            // built map.
            map = tmp;
        }
        return map.get(cmdId);
    }

       /**
        * Does nothing, so a look-and-feel change does not install a new UI delegate for this
        * toolbar.
        */
       @Override
    public void updateUI() {
    }

    public synchronized Component [] getComponents() {
        // Returns a copy, so callers can iterate over it while other threads add or remove
        // components.
        return getComponentsImpl().toArray(new Component[0]);
    }

    public synchronized int getComponentCount() {
        return getComponentsImpl().size();
    }

    public synchronized Component getComponent(int index) {
        // An index outside the list gives null instead of an exception.
        if (index >= 0 && index < getComponentsImpl().size()) {
            return getComponentsImpl().get(index);
        }
        return null;
    }

    /**
     * A component is ignored if it is already present or if another child has the same cmdId.
     * Index -1 appends; any other index inserts at that position. The listener is notified only
     * after the lock is released.
     */
    protected void addImpl2(Component comp, Object constraints, int index) {
        synchronized (this) {
            if (getComponentsImpl().contains(comp) || containsComponentWithCmdId(comp)) {
                return;
            }
            if (index == -1) {
                getComponentsImpl().add(comp);
            } else {
                getComponentsImpl().add(index, comp);
            }
            // Any change to the list makes the id cache stale.
            map = null;
        }
        fs.componentAdded(new ContainerEvent(this, ContainerEvent.COMPONENT_ADDED, comp));
    }
    
    /**
     * Checks whether this toolbar already contains a component with the same value for the "cmdId" client property.
     * Prevents multiple registration of the same commandId's.
     */
    private boolean containsComponentWithCmdId(Component component) {
        // Components that are not JComponents, or that have no cmdId, are never treated as
        // duplicates by id.
        if (component instanceof JComponent) {
            String compId = (String)((JComponent)component).getClientProperty("cmdId");
            if (compId != null) {
                for (Component c : getComponentsImpl()) {
                    if (c instanceof JComponent && compId.equals(((JComponent)c).getClientProperty("cmdId"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void remove(Component comp) {
        synchronized (this) {
            getComponentsImpl().remove(comp);
            map = null;
        }
        // The event carries the removed component, so the file system can drop its action from the
        // uncategorized set. It fires even if the component was not in the list.
        fs.componentRemoved(new ContainerEvent(this, ContainerEvent.COMPONENT_REMOVED, comp));
    }

    @Override
    public void remove(int index) {
        synchronized (this) {
            getComponentsImpl().remove(index);
            map = null;
        }
        // A null event only makes the file system refresh; the uncategorized set is not updated
        // for the removed child.
        fs.componentRemoved(null);
    }

    @Override
    public void removeAll() {
        synchronized (this) {
            getComponentsImpl().clear();
            map = null;
        }
        // As with remove(int), no component is passed, so only a refresh happens.
        fs.componentRemoved(null);
    }
}
