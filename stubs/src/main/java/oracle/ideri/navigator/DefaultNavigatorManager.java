/* Stand-in for the IDE platform's DefaultNavigatorManager: makes one navigator window over a root
   element and gives each tree node the child filter registered for its element's class. */
package oracle.ideri.navigator;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockableFactory;
import oracle.ide.docking.DockingParam;
import oracle.ide.explorer.ChildFilter;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.navigator.NavigatorWindow;

public abstract class DefaultNavigatorManager extends NavigatorManager {
  private static final String ROOT = "navigator.root";
  private static final String MANAGER = "navigator.manager";
  private final Map<Class<?>, Class<?>> filters = new LinkedHashMap<>();
  private NavigatorWindow window;
  private IdeAction showAction;
  private boolean initialized;

  public void registerFilter(Class<?> dataType, Class<?> filterClass, Object options) {
    filters.put(dataType, filterClass);
  }

  public void initialize() {
    initialized = true;
    showAction = createShowNavigatorAction();
    if (showAction != null) {
      // the platform shows the navigator when no other controller of its show action does
      showAction.addControllerLast(new ShowNavigatorController() {
        protected DefaultNavigatorManager getNavigatorManager() {
          return DefaultNavigatorManager.this;
        }
      });
    }
    createToggleToolbarAction();
  }

  public IdeAction getShowAction() {
    if (!initialized) {
      initialize();
    }
    return showAction;
  }

  public synchronized NavigatorWindow getNavigatorWindow() {
    if (!initialized) {
      initialize();
    }
    if (window == null) {
      window = createNavigatorWindow();
    }
    return window;
  }

  public ViewId getDefaultViewId() {
    return new ViewId(getViewCategory(), getDefaultName());
  }

  /** A window over root (the flags of the platform's signature change nothing here). */
  protected NavigatorWindow createNavigatorWindow(Element root, boolean showRoot, int flags) {
    Context c = new Context();
    c.setProperty(ROOT, root);
    c.setProperty(MANAGER, this);
    return createNavigatorWindow(c, getDefaultViewId());
  }

  public static Element getFolderFromContext(Context context) {
    return (Element) context.getProperty(ROOT, null);
  }

  static DefaultNavigatorManager getManagerFromContext(Context context) {
    return (DefaultNavigatorManager) context.getProperty(MANAGER, null);
  }

  /** A new filter for data: the one registered for its class or nearest superclass. */
  public ChildFilter createFilter(Element data) {
    for (Class<?> c = data.getClass(); c != null; c = c.getSuperclass()) {
      Class<?> f = filters.get(c);
      if (f != null) {
        try {
          return (ChildFilter) f.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return new ChildFilter.Default();
  }

  protected abstract IdeAction createShowNavigatorAction();

  /** The action that shows or hides the window's tool bar; this host has none. */
  protected IdeAction createToggleToolbarAction() {
    return null;
  }

  protected abstract NavigatorWindow createNavigatorWindow();

  protected abstract NavigatorWindow createNavigatorWindow(Context context, ViewId viewId);

  protected abstract DockingParam createNavigatorDockingParam();

  protected abstract DockableFactory createDockableFactory();

  protected abstract String getDefaultName();

  protected abstract String getViewCategory();
}
