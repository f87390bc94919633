package oracle.bali.ewt.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.lang.reflect.Method;
import java.util.HashSet;

import javax.swing.DefaultFocusManager;
import javax.swing.JComponent;
import javax.swing.LayoutFocusTraversalPolicy;

public final class FocusUtils {
  /**
   * Indicates whether the new focus APIs (J2SE 1.4 or later) are available.
   */
  static private boolean _sJDK14orHigher = false;

  static {
    try {
      // Loading the class is only a probe for the newer focus API; nothing is kept from it. Every
      // reflective call in this class is gated on the result.
      Class.forName("java.awt.KeyboardFocusManager");
      // if this does not throw an exception, use new focus APIs
      _sJDK14orHigher = true;
    } catch(ThreadDeath td) {
      // ThreadDeath is rethrown so a stopped thread still dies. Any other failure leaves the flag
      // false and the older API in use.
      throw td;
    } catch(Throwable ex) {
      // if we get an exception, stick with old APIs
    }
  }

  /**
   * Returns true if J2SE 1.4 or later is being used and therefore
   * methods defined in FocusUtils and related implementation 
   * classes such as KeyboardFocusManager, FocusTraversalPolicy, 
   * AWTEventListener should be used.
   * @return true if is permitted to use methods corresponding to the
   *         new Focus APIs introduced into J2SE 1.4
   **/
  static public final boolean areNewFocusAPIsAvailable() {
    return _sJDK14orHigher;
  }

  /**
   * Gets the most recent focus owner from the specified window.
   * @return the most recent focus owner, or null if it cannot be determined
   **/
  static public final Component getMostRecentFocusOwner(Window w) {
    Component retComp = null;
    if (areNewFocusAPIsAvailable()) {
      // retrieve the most recent focus owner.
      Method m = null;
      try {
        // Reflection keeps this class loadable on runtimes without Window.getMostRecentFocusOwner.
        // Any failure, including a null window, yields null.
        m = Window.class.getMethod("getMostRecentFocusOwner", (Class[]) null);
        retComp = (Component) m.invoke(w, (Object[]) null);
      } catch (Exception ex) {
      }
    }
    return retComp;
  }

  /**
   * Transfers the focus forward or backward from the specified component.
   * The usual focus traversal rules apply.
   */
  static public final void transferFocus(Component c, boolean forward) {
    // Forward transfer always uses transferFocus. Backward transfer uses transferFocusBackward
    // when present, and when that is missing or fails it also falls back to a forward
    // transferFocus.
    boolean useTransferFocus = forward;
    if (!forward) {
      if (areNewFocusAPIsAvailable()) {
        try {
          Class compClazz = c.getClass();
          Method mTransferBackward =
                     compClazz.getMethod("transferFocusBackward",
                                         (Class[])null);
          mTransferBackward.invoke(c, (Object []) null);
        } catch (Exception ex) {
          useTransferFocus = true;
        }
      } else {
        useTransferFocus = true;
      }
    }
    if (useTransferFocus) {
      c.transferFocus();
    }
  }
  /**
   * Returns whether the specified Component is focusable.
   *
   * @return <b>true</b> or <b>false</b>
   */
  public static final boolean isFocusable(Component c) {
    if (areNewFocusAPIsAvailable()) {
      try {
        Method isFocusable = _getIsFocusableMethod();
        Object o = isFocusable.invoke(c, (Object []) null);
        // Anything but Boolean.TRUE, including a null result, counts as not focusable. If the
        // reflective call throws, the check falls through to isFocusTraversable.
        return Boolean.TRUE.equals(o);
      } catch (Exception ex) {
      }
    }
    // Otherwise still falls with the next line if above call failed
    return c.isFocusTraversable();
  }


  /**
   * Sets focusable to the specified component.
   */
  public static final void setFocusable(Component c, boolean focusable) {
    // On older runtimes this does nothing, and failures are swallowed, so callers cannot tell
    // whether the value was applied.
    if (areNewFocusAPIsAvailable()) {
      try {
        Method setFocusable = _getSetFocusableMethod();
        Object []args = {(focusable) ? Boolean.TRUE : Boolean.FALSE};
        setFocusable.invoke(c, args);
      } catch (Exception ex) {
      }
    }
  }


  /**
   * Enables or disables focus traversal keys for the specified component
   *
   * @param focusTraversal the focus traversal keys state
   */
  static public final void setFocusTraversalKeysEnabled(Component c,
                                                       boolean focusTraversal) {
    if (areNewFocusAPIsAvailable()) {
      try {
        Method setFocus = _getFocusTraversalMethod();
        Object []args = {(focusTraversal) ? Boolean.TRUE : Boolean.FALSE};
        setFocus.invoke(c, args);
      } catch (Exception ex) {
      }
    }
  }

  static public void setFocusTraversalKeysEnabled(Component c,
                                                  boolean focusTraversal,
                                                  boolean recursive) {
    setFocusTraversalKeysEnabled(c, focusTraversal);
    // under JDK14 reset recursively
    if (recursive && areNewFocusAPIsAvailable() && (c instanceof Container)) {
      Container cont = (Container)c;
      for (int i = 0; i < cont.getComponentCount(); i++) {
        setFocusTraversalKeysEnabled(cont.getComponent(i), focusTraversal, recursive);
      }
    }
  }

  /**
   * Requests focus for the specified component in its window, falling
   * back to requestFocus() when that is not possible.
   * @param c the component to request focus for.
   */
  static public void requestFocus(Component c) {
    if (areNewFocusAPIsAvailable()) {
      try {
        // requestFocusInWindow does not move focus to another window. When it is unavailable or
        // fails, requestFocus is used, and that may activate the window.
        Method request = _getRequestFocusInWindowMethod();
        request.invoke(c, (Object []) null);
        return;
      } catch (Exception ex) {
      }
    }
    c.requestFocus();
  }

  static public final Component getFirstFocusableComponent(Container cont) {
    if (areNewFocusAPIsAvailable()) {
      try {
        Method getFTP = Container.class.getMethod("getFocusTraversalPolicy",
                                                  (Class[])null);
        Object ftp = getFTP.invoke(cont, (Object []) null);
        // retrieve focusTraversalPolicy from the ancestor if the container
        // is not a focus cycle root
        if ((ftp == null)) {
          Method getAncestor =
                          Component.class.getMethod("getFocusCycleRootAncestor",
                                                    (Class[])null);

          Object o = getAncestor.invoke(cont, (Object []) null);
          if (o != null) {
            ftp = getFTP.invoke(o, (Object []) null);
          }
        }

        if (ftp != null) {
          Class ftpClazz =
                            Class.forName("java.awt.FocusTraversalPolicy");
          Class []params = {Container.class};
          Method mGetFirstComp =
                                 ftpClazz.getMethod("getFirstComponent",
                                                    params);
          Object []args = {cont};
          Object toRet = mGetFirstComp.invoke(ftp, args);
          return (Component) toRet;
        }
      } catch (Exception ex) {
      }
    }
    // This old search is reached when the API is absent, when reflection fails, or when no policy
    // was found.
    return _getFirstFocusableComponentOLD(cont);
  }

  /**
   * Returns the component on the other side of the focus transfer.
   * <p>
   * For a FOCUS_GAINED event, the getOppositeComponent component represents,
   * if any, the component that lost focus as a result of this event.
   * For a FOCUS_LOST event, the getOppositeComponent represents, if any,
   * the component gaining focus as a result of this event.
   * <p>
   */
  static public Component getOppositeComponent(FocusEvent fe) {
    if (areNewFocusAPIsAvailable()) {
      try {
        Method m = _getFocusEventOppCompMethod();
        // A null method means the lookup failed. It is reported the same way as an event without
        // an opposite component.
        if (m == null) {
          return null;
        }
        return (Component) m.invoke(fe, (Object []) null);
      } catch (Exception ex) {
        return null;
      }
    } else {
      // nothing to do if no api available
      return null;
    }
  }

  static public boolean getAcceptsFocus(Component c) {
    // The shared policy instance is created on first use, with no synchronization.
    return _getLayoutPolicy().accept(c);
  }

  /**
   * Indicates whether the specified window is focusable.
   * @return <b>true</b> or <b>false</b>
   */
  static public boolean getFocusableWindowState(Window w) {
    if (areNewFocusAPIsAvailable()) {
      try {
        // The Method is cached after the first successful lookup. A lookup that fails is retried
        // on the next call, and false is returned meanwhile.
        Method getFocusState = _sGetFocusableWindowState;
        if (getFocusState == null) {
          getFocusState = Window.class.getMethod("getFocusableWindowState", 
                                                    (Class[]) null);
          _sGetFocusableWindowState = getFocusState;
        }
        Object o = getFocusState.invoke(w, (Object []) null);
        return Boolean.TRUE.equals(o);
      } catch (Exception ex) {
      }
    }
    // Without the newer API every window reports as not focusable.
    return false;
  }

  /**
   * Sets whether the specified window is focusable.
   */
  static public void setFocusableWindowState(Window w, boolean newValue) {
    if (areNewFocusAPIsAvailable()) {
      try {
        Method setFocusState = _sSetFocusableWindowState;
        if (setFocusState == null) {
          Class []clz = {Boolean.TYPE};
          setFocusState = Window.class.getMethod("setFocusableWindowState",
                                                    clz);
          _sSetFocusableWindowState = setFocusState;
        }
        Object []args = {(newValue) ? Boolean.TRUE : Boolean.FALSE};
        setFocusState.invoke(w, args);
      } catch (Exception ex) {
      }
    }
  }


  /**
   * This subclass only widens access to accept() so getAcceptsFocus can call it on a shared
   * instance.
   */
  private static class CustomLayoutFocusTraversalPolicy 
          extends LayoutFocusTraversalPolicy {
    public boolean accept(Component c) {
      return super.accept(c);
    }
  }

  private static Method _getFocusTraversalMethod() {
    // Lookups are cached lazily without locking. Concurrent first calls may each look up the same
    // Method, and the results are equivalent. A failed lookup leaves null, which the caller's
    // invoke turns into an exception it swallows.
    if (_sSetFocusTraversalKeysEnabled == null) {
      try {
        Class clz = Component.class;
        Class []p = {Boolean.TYPE};
        _sSetFocusTraversalKeysEnabled =
                                       clz.getMethod("setFocusTraversalKeysEnabled",
                                                     p);
      } catch (Exception ex) {
      }
    }
    return _sSetFocusTraversalKeysEnabled;
  }

  private static Method _getSetFocusableMethod() {
    if (_sSetFocusable == null) {
      try {
        Class clz = Component.class;
        Class []p = {Boolean.TYPE};
        _sSetFocusable =
                       clz.getMethod("setFocusable", p);
      } catch (Exception ex) {
      }
    }
    return _sSetFocusable;
  }

  private static Method _getIsFocusableMethod() {
    if (_sIsFocusable == null) {
      try {
        Class clz = Component.class;
        _sIsFocusable = clz.getMethod("isFocusable", (Class[])null);
      } catch (Exception ex) {
      }
    }
    return _sIsFocusable;
  }

  private static Method _getRequestFocusInWindowMethod() {
    if (_sRequestFocusInWindow == null) {
      try {
        Class clz = Component.class;
        _sRequestFocusInWindow = clz.getMethod("requestFocusInWindow",
                                                (Class[])null);
      } catch (Exception ex) {
      }
    }
    return _sRequestFocusInWindow;
  }

  static private Method _sSetFocusTraversalKeysEnabled = null;
  static private Method _sIsFocusable = null;
  static private Method _sSetFocusable = null;
  static private Method _sRequestFocusInWindow = null;


  static private Method _getFocusEventOppCompMethod() {
    if (_sFocusEventOppComp == null) {
      try {
        Class clz = FocusEvent.class;
        _sFocusEventOppComp = clz.getMethod("getOppositeComponent", 
                                                    (Class[])null);
      } catch (Exception ex) {
      }
    }
    return _sFocusEventOppComp;
  }

  static private  Method _sFocusEventOppComp = null;

  /**
   * Searches for the first focusable component with the old focus manager,
   * used when the new focus APIs are unavailable or fail.
   */
  static private final Component _getFirstFocusableComponentOLD(Component c) {
    Container root = null;

    if (c == null || !c.isEnabled() || !c.isVisible() || !isFocusable(c)) {
      root = (Container) c;
      // Only when the starting component cannot take focus itself is it treated as the root, and
      // the search begins at its first child. A root with no children yields null.
      c = root.getComponentCount() == 0 ? null : root.getComponent(0);
      if (c == null) {
        return null;
      }
      // The first child is tested before the walk steps past it.
      if (c.isVisible() && isFocusable(c) && c.isEnabled()) {
        return c;
      }
      DefaultFocusManager dfm = new DefaultFocusManager();
      HashSet visitedComps = new HashSet();
      while (c != null) {
        c = getNextComponent(c, root, true, dfm);
        if (c == null) {
          break;
        }
        // stop when a component comes up a second time
        if (!visitedComps.add(c)) {
          c = null;
          break;
        }
        // A component counts only if it is visible, focusable and enabled.
        if (c.isVisible() && isFocusable(c) && c.isEnabled()) {
          break;
        }
      }
    }
    return c;
  }

  /**
   * Returns, if any, the component to focus after the specified component
   * having the specified root container. Note that a null component returned
   * does not always means <i>none</i> component were found. The caller should
   * keep in mind this component & its descendants were not traversable.
   * @param c the component
   * @param root the component container root
   * @param down whether the search may descend into the component
   * @param dfm the focus manager used to find the components
   */
  private static Component getNextComponent(Component c,
                                            Container root,
                                            boolean down,
                                            DefaultFocusManager dfm) {
    Component nsv = null;
    // A component that is visible, does not manage its own focus and has children is entered, and
    // its first component is returned. A JComponent that manages focus keeps its children out of
    // the walk.
    if (down && c.isVisible()) {  //ignore non-visible nodes
      boolean canContinue = true;
      if ((c instanceof JComponent) && ((JComponent)c).isManagingFocus()) {
        canContinue = false;
      }
      if (canContinue) {
        boolean isContainer = (c instanceof Container);
        if (isContainer) { //Is this component a container?
          Container container = (Container)c;
          if (container.getComponentCount() > 0) {
            return dfm.getFirstComponent(container);
          }
        }
      }
    }
    Container parent = c.getParent();
    // Next comes the sibling after c within its parent. When there is none, the walk climbs one
    // level with down set to false, so the parent is not entered again.
    nsv = dfm.getComponentAfter(parent, c);
    if (nsv != null) {
      return nsv;
    }
    // Reaching the root without a successor returns the root itself. The visited set in the caller
    // then stops the loop once the root is seen twice.
    if (parent == root) {
      return root;
    }
    // try up the tree
    return getNextComponent(parent, root, false, dfm);
  }

  static private  CustomLayoutFocusTraversalPolicy _sGetLayoutPolciy;

  static private  CustomLayoutFocusTraversalPolicy _getLayoutPolicy() {
    if (_sGetLayoutPolciy == null) {
      _sGetLayoutPolciy = new CustomLayoutFocusTraversalPolicy();
    }
    return _sGetLayoutPolciy;
  }

  static private Method _sPeerIsFocusable = null;
  static private Method _sGetFocusableWindowState;
  static private Method _sSetFocusableWindowState;

  /**
   * Only static helpers live here, so instances are never created.
   */
  private FocusUtils() {
    super();
  }
}
