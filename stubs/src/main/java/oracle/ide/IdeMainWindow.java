/* Stand-in for the IDE platform's main window: a Swing frame with a menu bar, a tool bar, an
   editor area in the middle and docking areas on the left, right and bottom. */
package oracle.ide;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import oracle.ide.controls.Toolbar;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;

public class IdeMainWindow extends JFrame {
  /** The category of the View menu's actions (the name the actions are listed under). */
  public static final String ACTION_CATEGORY_VIEW = "View";
  private static final String[] MENUS = {"File", "Edit", "View", "Navigate", "Run", "Tools", "Window", "Help"};
  private final Map<String, JMenu> menus = new LinkedHashMap<>();
  private final Toolbar toolbar = new Toolbar();
  private final oracle.ide.controls.StatusBar statusBar = new oracle.ide.controls.StatusBar();
  private final JTabbedPane left = new JTabbedPane();
  private final JTabbedPane right = new JTabbedPane();
  private final JTabbedPane bottom = new JTabbedPane();
  private final JTabbedPane editors = new JTabbedPane();
  private final List<ActiveViewListener> viewListeners = new ArrayList<>();
  private View activeView;

  public IdeMainWindow(String title) {
    super(title);
    baseTitle = title;
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    JMenuBar bar = new JMenuBar();
    for (String m : MENUS) {
      JMenu menu = new JMenu(m);
      menu.addMenuListener(UPDATE_ON_OPEN);
      menus.put(m, menu);
      bar.add(menu);
    }
    setJMenuBar(bar);
    // the areas may shrink below their widest content (a worksheet's tool bar), so the dividers move
    // and a dock area keeps its room when the window is resized
    for (JTabbedPane area : new JTabbedPane[] {left, right, bottom, editors}) {
      area.setMinimumSize(new Dimension(0, 0));
    }
    JSplitPane middle = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editors, bottom);
    middle.setResizeWeight(0.8);
    JSplitPane inner = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, middle, right);
    inner.setResizeWeight(0.75);
    JSplitPane outer = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, inner);
    outer.setResizeWeight(0.25);
    getContentPane().add(toolbar, BorderLayout.NORTH);
    getContentPane().add(outer, BorderLayout.CENTER);
    getContentPane().add(statusBar.getGUI(), BorderLayout.SOUTH);
    setPreferredSize(new Dimension(1100, 750));
    // a click into a docked window makes it the active view, as a click into an editor does (EditorManager):
    // the main menu's actions work on its selection
    java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(ev -> {
      for (View v : ev.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED ? getVisibleViews() : List.<View>of()) {
        if (v != activeView && javax.swing.SwingUtilities.isDescendingFrom((java.awt.Component) ev.getSource(), v.getGUI())) {
          setActiveView(v);
        }
      }
    }, java.awt.AWTEvent.MOUSE_EVENT_MASK);
  }

  /** A menu's actions are asked whether they are enabled as it opens, as a context menu's are. */
  private static final javax.swing.event.MenuListener UPDATE_ON_OPEN = new javax.swing.event.MenuListener() {
    public void menuSelected(javax.swing.event.MenuEvent e) {
      updateVisibleActions();
    }

    public void menuDeselected(javax.swing.event.MenuEvent e) {
    }

    public void menuCanceled(javax.swing.event.MenuEvent e) {
    }
  };

  /** The menu of that name, added to the menu bar (before Help) when new. */
  public JMenu getMenu(String name) {
    JMenu m = menus.get(name);
    if (m == null) {
      m = new JMenu(name);
      m.addMenuListener(UPDATE_ON_OPEN);
      menus.put(name, m);
      getJMenuBar().add(m, getJMenuBar().getMenuCount() - 1);
    }
    return m;
  }

  public JMenuItem addMenuItem(String menu, Action action) {
    return getMenu(menu).add(action);
  }

  public oracle.ide.controls.StatusBar getStatusBar() {
    return statusBar;
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  /** The docking area for a side (SwingConstants LEFT, BOTTOM; anything else is the right). */
  public JTabbedPane getDockArea(int side) {
    return side == SwingConstants.LEFT ? left : side == SwingConstants.BOTTOM ? bottom : right;
  }

  /**
   * Gives a dock area that shows a window its preferred size, up to a third of the window's width on
   * a side or half of the editors' column below, where the divider (placed while the area was empty,
   * or moved since) leaves it less.
   */
  public void makeRoom(JTabbedPane area) {
    JSplitPane split = (JSplitPane) area.getParent();
    boolean below = split.getOrientation() == JSplitPane.VERTICAL_SPLIT;
    int total = below ? split.getHeight() : split.getWidth();
    int wanted = Math.min(below ? total / 2 : getContentPane().getWidth() / 3,
        below ? area.getPreferredSize().height : area.getPreferredSize().width);
    if ((below ? area.getHeight() : area.getWidth()) < wanted) {
      split.setDividerLocation(area == split.getLeftComponent() ? wanted : total - wanted - split.getDividerSize());
    }
  }

  public JTabbedPane getEditorArea() {
    return editors;
  }

  public void revalidateDockAreas() {
    getContentPane().revalidate();
    repaint();
  }

  /**
   * Asks the controllers of the actions the window shows, on its menus and its tool bar, again
   * whether each is enabled in the present context (a context menu's are asked when it opens).
   */
  public static void updateVisibleActions() {
    Context c = Context.newIdeContext();
    IdeMainWindow w = Ide.getMainWindow();
    List<Action> shown = new ArrayList<>(w == null ? List.of() : List.of(w.toolbar.getActions()));
    for (JMenu m : w == null ? List.<JMenu>of() : w.menus.values()) {
      for (java.awt.Component i : m.getMenuComponents()) {
        shown.add(i instanceof JMenuItem ? ((JMenuItem) i).getAction() : null);
      }
    }
    for (Action a : shown) {
      if (a instanceof oracle.ide.controller.IdeAction) {
        ((oracle.ide.controller.IdeAction) a).updateAction(c);
      }
    }
  }

  /** The views shown as tabs of the dock areas. */
  public java.util.Collection<View> getVisibleViews() {
    List<View> out = new ArrayList<>();
    for (oracle.ide.docking.Dockable d : oracle.ide.docking.DockStation.getDockStation().getDockables()) {
      for (JTabbedPane area : new JTabbedPane[] {left, right, bottom}) {
        if (d instanceof View && area.indexOfComponent(d.getGUI()) >= 0) {
          out.add((View) d);
        }
      }
    }
    return out;
  }

  private View mainWindowView;

  /** The view of the main window itself. */
  public synchronized View getIdeMainWindowView() {
    if (mainWindowView == null) {
      mainWindowView = new View() {
        public java.awt.Component getGUI() {
          return getContentPane();
        }

        public String getTabName() {
          return getTitle();
        }
      };
    }
    return mainWindowView;
  }

  private final String baseTitle;

  /** Shows the active view's title in the window's title bar. */
  public void updateTitle() {
    View v = getLastActiveView();
    String t = v instanceof oracle.ide.editor.Editor ? ((oracle.ide.editor.Editor) v).getTitleLabel() : null;
    setTitle(t == null ? baseTitle : baseTitle + " - " + t);
  }

  public View getLastActiveView() {
    return activeView;
  }

  public void setActiveView(View v) {
    View old = activeView;
    activeView = v;
    for (ActiveViewListener l : new ArrayList<>(viewListeners)) {
      l.activeViewChanged(new ActiveViewEvent(this, old, v));
    }
  }

  public void addActiveViewListener(ActiveViewListener l) {
    viewListeners.add(l);
  }

  public void removeActiveViewListener(ActiveViewListener l) {
    viewListeners.remove(l);
  }

  private final List<oracle.ide.controller.DynamicMenuListener> dynamicMenuListeners =
      new java.util.concurrent.CopyOnWriteArrayList<>();

  /** Adds a listener asked for context-dependent menu items. */
  public void addDynamicMenuListener(oracle.ide.controller.DynamicMenuListener l) {
    dynamicMenuListeners.add(l);
  }
}
