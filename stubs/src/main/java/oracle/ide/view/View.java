/* Stand-in for the IDE platform's View: a part of the main window with a GUI, a controller, a
   context menu and titles. */
package oracle.ide.view;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.ViewId;

public abstract class View {
  private ViewId viewId;

  protected View() {
  }

  protected View(String viewId) {
    this.viewId = new ViewId(viewId);
  }

  public abstract Component getGUI();

  /** The view itself, without the decorations the platform may show around it. */
  public View getViewWithoutDecoration() {
    return this;
  }

  public ViewId getId() {
    return viewId;
  }

  public void setId(ViewId id) {
    viewId = id;
  }

  /** The view's id, as "TYPE.NAME". */
  public String toString() {
    return viewId == null ? super.toString() : viewId.getId();
  }

  /** The component that takes the focus when the view is shown: its GUI. */
  public Component getDefaultFocusComponent() {
    return getGUI();
  }

  public Controller getController() {
    return null;
  }

  public ContextMenu getContextMenu() {
    return null;
  }

  public Toolbar getToolbar() {
    return null;
  }

  /** The selected elements of the view. */
  public oracle.ide.model.Element[] getSelection() {
    return getSelectionFromUI();
  }

  protected oracle.ide.model.Element[] getSelectionFromUI() {
    return new oracle.ide.model.Element[0];
  }

  public Context getContext() {
    return getContext(null);
  }

  public Context getContext(EventObject event) {
    return Context.newIdeContext(this, event);
  }

  public String getTitleName() {
    return viewId == null ? "" : viewId.getName();
  }

  public String getTabName() {
    return getTitleName();
  }

  public String getLongLabel() {
    return getTitleName();
  }

  public Icon getTabIcon() {
    return null;
  }

  public HelpInfo getHelpInfo() {
    return null;
  }

  /** True when the view's GUI is showing on screen. */
  public boolean isVisible() {
    Component c = getGUI();
    return c != null && c.isShowing();
  }

  public void setVisible(boolean visible) {
  }

  public void activate() {
  }

  /** Shows the view. */
  public void show() {
    setVisible(true);
  }

  public void deactivate() {
  }

  public void close() {
  }

  private final java.util.List<ViewListener> viewListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  public void addViewListener(ViewListener l) {
    viewListeners.add(l);
  }

  /** The host tells the view's listeners that it closed. */
  public void fireViewClosed() {
    for (ViewListener l : viewListeners) {
      l.viewClosed(new ViewEvent(this));
    }
  }

  /** The view this one belongs to (a gutter to its editor), or null. */
  public View owner() {
    return null;
  }

  /** Lets the controllers of a tool bar's actions enable them for the active view. */
  public static void updateToolbarActions(oracle.ide.controls.Toolbar toolbar) {
    if (toolbar == null) {
      return;
    }
    Context c = Context.newIdeContext();
    View v = c.getView(); // a tool bar in the active view: that view's controller decides what no other did
    View e = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
    if (v != e && holds(e, toolbar)) { // the current editor's tool bar: that editor decides, not a docked window shown since (a log page)
      c = Context.newIdeContext(v = e);
    }
    boolean outer = !s_asking;
    s_asking = true;
    try {
      boolean inView = outer && holds(v, toolbar) && v.getController() != null;
      for (javax.swing.Action a : toolbar.getActions()) {
        if (a instanceof oracle.ide.controller.IdeAction && !((oracle.ide.controller.IdeAction) a).updateAction(c) && inView) {
          v.getController().update((oracle.ide.controller.IdeAction) a, c);
        }
      }
    } finally {
      s_asking = !outer;
    }
  }

  /** Whether the tool bar is in the view's GUI, or above it (as an editor's). */
  private static boolean holds(View v, oracle.ide.controls.Toolbar toolbar) {
    return v != null && v.getGUI() != null && (javax.swing.SwingUtilities.isDescendingFrom(toolbar, v.getGUI())
        || toolbar.getParent() != null && toolbar.getParent() == v.getGUI().getParent());
  }

  private static boolean s_asking; // a view's controller or GUI being made while its tool bar is updated asks no further

  /** Brings the view's actions up to date after the change described. */
  public void updateVisibleActions(oracle.ide.model.UpdateMessage change) {
    updateVisibleActions();
  }

  public void updateVisibleActions() {
  }

  /** Brings the view's actions up to date with its new selection. */
  public void scheduleUpdateSelection() {
    updateVisibleActions();
  }
}
