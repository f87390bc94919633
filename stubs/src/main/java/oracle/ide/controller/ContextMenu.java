/* Stand-in for the IDE platform's ContextMenu: a popup menu its listeners fill from the context
   each time it is shown; its actions are updated and run with the menu's context (its view and
   the node it was opened on). */
package oracle.ide.controller;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.ide.Context;

public class ContextMenu extends MenuManager {
  private final JPopupMenu popup = new JPopupMenu();
  private final List<ContextMenuListener> listeners = new ArrayList<>();
  private Context context;

  public ContextMenu() {
  }

  /** A menu whose items get mnemonics from the solver (the items' own are kept here). */
  public ContextMenu(oracle.ide.util.MnemonicSolver solver) {
  }

  /** A menu filled by the listeners given. */
  public ContextMenu(oracle.ide.util.MnemonicSolver solver, ContextMenuListenerSupport listeners) {
    this.listeners.addAll(listeners.listeners);
  }

  public void addContextMenuListener(ContextMenuListener l) {
    if (l != null && !listeners.contains(l)) {
      listeners.add(l);
    }
  }

  public void addContextMenuListener(ContextMenuListener l, Object filter) {
    addContextMenuListener(l);
  }

  public void removeContextMenuListener(ContextMenuListener l) {
    listeners.remove(l);
  }

  /** The listeners, each as a pair of its filter (none here) and itself. */
  public List<oracle.javatools.util.Pair<Object, ContextMenuListener>> getContextMenuListeners() {
    List<oracle.javatools.util.Pair<Object, ContextMenuListener>> out = new ArrayList<>();
    for (ContextMenuListener l : listeners) {
      out.add(new oracle.javatools.util.Pair<Object, ContextMenuListener>(null, l));
    }
    return out;
  }

  public void addSeparator() {
    popup.addSeparator();
  }

  public JMenu createMenu(String label, float weight) {
    return new JMenu(label);
  }

  public Context getContext() {
    return context;
  }

  public JPopupMenu getGUI() {
    return popup;
  }

  public JPopupMenu getGUI(boolean create) {
    return popup;
  }

  public JMenuItem createMenuItem(Action action) {
    if (!(action instanceof IdeAction) || action instanceof oracle.ide.controls.ToggleAction) {
      return new JMenuItem(action);
    }
    IdeAction ide = (IdeAction) action;
    return new JMenuItem(action) {
      private static final long serialVersionUID = 1L;

      @Override
      protected void fireActionPerformed(java.awt.event.ActionEvent e) {
        // An item of another popup runs with the context that popup carries.
        Object c = context == null && getParent() instanceof javax.swing.JComponent
            ? ((javax.swing.JComponent) getParent()).getClientProperty("ContextMenuContext") : context;
        if (c != null) { // the item's event (its command, as Swing's own names it: the item's), as the action's context carries it
          ((Context) c).setEvent(new java.awt.event.ActionEvent(this, e.getID(), getActionCommand(), e.getWhen(), e.getModifiers()));
        }
        ide.performAction((Context) c);
      }
    };
  }

  public JMenuItem createMenuItem(Action action, float section) {
    return createMenuItem(action);
  }

  public JMenu createSubMenu(String label, Integer mnemonic) {
    return new JMenu(label);
  }

  public JMenu createSubMenu(String label, Integer mnemonic, float weight) {
    return createSubMenu(label, mnemonic);
  }

  public JMenu createMenu(String label, int mnemonic, float weight) {
    JMenu m = new JMenu(label);
    if (mnemonic > 0) {
      m.setMnemonic(mnemonic);
    }
    return m;
  }

  /** The index in the menu of the item of the action with this command id, or -1. */
  public int getIndexOfCommandId(JPopupMenu menu, int commandId) {
    for (int i = 0; i < menu.getComponentCount(); i++) {
      Component c = menu.getComponent(i);
      if (c instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) c).getAction() instanceof IdeAction
          && ((IdeAction) ((javax.swing.AbstractButton) c).getAction()).getCommandId() == commandId) {
        return i;
      }
    }
    return -1;
  }

  public void add(Component item) {
    popup.add(item);
  }

  public void add(Component item, float section) {
    popup.add(item);
  }

  /** The item goes into the submenu. */
  public void add(Component item, JMenu submenu) {
    submenu.add(item);
  }

  /** The items of a popup stay in the order they were added (this stand-in keeps no weights). */
  public void sortContainer(JPopupMenu menu) {
  }

  public void removeAll() {
    popup.removeAll();
  }

  public void remove(Component item) {
    popup.remove(item);
  }

  private final List<MenuFilter> filters = new ArrayList<>();

  /** The menu shows only the items the filter accepts (until it is removed). */
  public void addMenuFilter(MenuFilter f) {
    if (!filters.contains(f)) {
      filters.add(f);
    }
  }

  public void removeMenuFilter(MenuFilter f) {
    filters.remove(f);
  }

  private void filter() {
    for (Component c : popup.getComponents()) {
      for (MenuFilter f : new ArrayList<>(filters)) {
        if (!f.accept(c)) {
          popup.remove(c);
          break;
        }
      }
    }
  }

  /** Clears the menu, lets each listener fill it for the context, and shows it. */
  public void show(Context context, Component invoker, int x, int y) {
    this.context = context;
    popup.removeAll();
    for (ContextMenuListener l : new ArrayList<>(listeners)) {
      l.menuWillShow(this);
    }
    filter();
    update(popup.getComponents());
    if (popup.getComponentCount() > 0) {
      popup.show(invoker, x, y);
    }
  }

  /** Lets the actions' controllers enable them for the menu's context. */
  private void update(Component[] items) {
    for (Component c : items) {
      if (c instanceof JMenu) {
        update(((JMenu) c).getMenuComponents());
      } else if (c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof IdeAction
          && !((IdeAction) ((JMenuItem) c).getAction()).updateAction(context) && context != null
          && context.getView() != null && context.getView().getController() != null) {
        context.getView().getController().update((IdeAction) ((JMenuItem) c).getAction(), context); // the menu's view decides last
      }
    }
  }

  /** Clears the menu and lets each listener fill it for the context, without showing it. */
  public void prepareShow(Context context) {
    this.context = context;
    popup.removeAll();
    for (ContextMenuListener l : new ArrayList<>(listeners)) {
      l.menuWillShow(this);
    }
    filter();
  }

  /** Shows the menu where the context's mouse event happened. */
  public void show(Context context) {
    if (context != null && context.getEvent() instanceof java.awt.event.MouseEvent) {
      java.awt.event.MouseEvent e = (java.awt.event.MouseEvent) context.getEvent();
      show(context, e.getComponent(), e.getX(), e.getY());
    }
  }

  /** Runs the first listener's default action (a double click). */
  public boolean handleDefaultAction(Context context) {
    for (ContextMenuListener l : new ArrayList<>(listeners)) {
      if (l.handleDefaultAction(context)) {
        return true;
      }
    }
    return false;
  }

  public void close() {
    popup.setVisible(false);
    for (ContextMenuListener l : new ArrayList<>(listeners)) {
      l.menuWillHide(this);
    }
  }
}
