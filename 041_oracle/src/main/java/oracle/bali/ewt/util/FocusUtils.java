package oracle.bali.ewt.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.peer.ComponentPeer;
import java.lang.reflect.Method;
import java.util.HashSet;

import javax.swing.DefaultFocusManager;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Class for accessing or making use of JDK 1.4 APIs in a backward-compatible
 * way.  This class uses reflection to make use of new JDK 1.4 APIs when
 * possible, otherwise a less capable compatibility API is used.
 **/
public final class FocusUtils
{
    /**
     * Return whether the Java 1.4 focus APIs are available.  When they are
     * available, solid support for keyboard-based focus traversal can be
     * achieved.
     *
     * @return true if the JDK 1.4 focus manager (keyboard-only focus mechanism)
     *   is available.  Otherwise returns false and focus management should be
     *   fairly solid, but very mouse-dependent.
     **/
    public static final boolean areNewFocusAPIsAvailable()
    {
        return _sJDK14orHigher;
    }



    /**
     * Returns the component in the window that most recently owned the focus,
     * or null if the JDK 1.4 focus APIs are not available.
     *
     * @see Window#getMostRecentFocusOwner
     **/
    public static final Component getMostRecentFocusOwner(Window window)
    {
        // Window.getMostRecentFocusOwner only exists in JDK 1.4 and later,
        // so it is looked up by reflection.
        Component focusOwner = null;
        if (areNewFocusAPIsAvailable())
        {
            try
            {
                Method m = Window.class.getMethod("getMostRecentFocusOwner", (Class[])null);
                focusOwner = (Component)m.invoke(window, (Object[])null);
            }
            catch(Exception e)
            {
            }
        }

        return focusOwner;
    }


    /**
     * Transfers the focus from the component forwards or backwards.
     * Backward traversal is only possible with the JDK 1.4 focus APIs;
     * otherwise the focus is transferred forward.
     **/
    public static final void transferFocus(Component component,
                                     boolean forward)
    {
        // Forward moves, and any backward move that cannot be done, both end in the plain
        // transferFocus call, so focus always moves somewhere.
        boolean callTransferFocus = forward;
        // Component.transferFocus always moves forward; in 1.4 the
        // transferFocusBackward method is used to move backwards.
        if (!forward)
        {
            if (areNewFocusAPIsAvailable())
            {
                try
                {
                    Class c = component.getClass();
                    Method transferFocusBackwardMethod = c.getMethod("transferFocusBackward", (Class[])null);
                    transferFocusBackwardMethod.invoke(component, (Object[])null);
                }
                catch (Exception e)
                {
                    // If the backward call fails, focus moves forward instead of staying put.
                    callTransferFocus = true;
                }
            }
            else
            {
                // Just won't move backwards; whatever.
                callTransferFocus = true;
            }
        }

        if (callTransferFocus)
            component.transferFocus();
    }

    public static final boolean isFocusable ( Component component )
    {
        // method Component.isFocusable should be used first.
        // if can't use the method, then use Component.isFocusTraversable instead
        if ( areNewFocusAPIsAvailable() )
        {
            try
            {
                Method isFocusableMethod = _getIsFocusableMethod();
                Object o = isFocusableMethod.invoke ( component, (Object[]) null );
                // A null or non-Boolean result counts as not focusable, the same as false.
                return Boolean.TRUE.equals ( o );
            }
            catch ( Exception e )
            {
                // do nothing and fall-through
            }
        }
        // Reached on older JDKs, or when the reflective call throws, or when the cached method is
        // null and invoke throws.
        return component.isFocusTraversable();
    }

    public static final void setFocusable ( Component component, boolean focusable )
    {
        if ( areNewFocusAPIsAvailable() )
        {
            try
            {
                Method setFocusableMethod = _getSetFocusableMethod();
                Object[] args = {new Boolean(focusable)};
                // Without the 1.4 APIs, or when the call fails, the component's focusability is
                // left unchanged.
                setFocusableMethod.invoke ( component, args );
            }
            catch ( Exception e )
            {
                // fall through
            }
        }
        // else do nothing
    }

    public static final void setFocusTraversalKeysEnabled(Component component,
                                   boolean enabled)
    {
        if (areNewFocusAPIsAvailable() )
        {
            try
            {
                Method setFocusMethod = _getFocusTraversalMethod();
                Object[] args = {new Boolean(enabled)};
                setFocusMethod.invoke(component, args);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * When the focus-traversal API is not available, this just does nothing.
     **/
    public static void setFocusTraversalKeysEnabled(Component component,
                                                    boolean enabled,
                                                    boolean recursive )
    {
        setFocusTraversalKeysEnabled(component, enabled);

        if (recursive &&
            areNewFocusAPIsAvailable() &&
            component instanceof Container)
        {
            Container container = (Container)component;

            // Recursion only happens when the API exists; on older JDKs the per-component call
            // would do nothing anyway.
            for (int i = 0; i < container.getComponentCount(); i++)
                setFocusTraversalKeysEnabled(container.getComponent(i), enabled, recursive);
        }
    }

    /**
     * Request that the specified component in the window receive the focus.
     **/
    public static void requestFocus(Component component)
    {
        if (areNewFocusAPIsAvailable())
        {
            // Prefer requestFocusInWindow; fall back to requestFocus on failure.
            try
            {
                Method requestFocusInWindowMethod = _getRequestFocusInWindowMethod();
                requestFocusInWindowMethod.invoke(component, (Object[])null);
            }
            catch (Exception e)
            {
                // Any reflective failure falls back to requestFocus, which may also raise the
                // window, unlike requestFocusInWindow.
                component.requestFocus();
            }
        }
        else
        {
            component.requestFocus();
        }
    }

   /**
     * Get the first focusable component in the container's subtree, if any.
     *
     * This method will use the container's focus traversal policy to obtain
     * the component. If there is no policy set, it will also check the
     * container's focus cycle root and use its policy to obtain the component.
     *
     * @param content The container from which to retrieve the first focusable
     * component.
     *
     * @return The first focusable component in the container's subtree, or
     * null if the component contains no focusable components.
     */
    public static final Component getFirstFocusableComponent(Container content)
    {
        if (areNewFocusAPIsAvailable())
        {
            try
            {
                Method getFocusTraversalPolicyMethod = Container.class.getMethod("getFocusTraversalPolicy", (Class[])null);
                Object ftp = getFocusTraversalPolicyMethod.invoke(content, (Object[])null);

                // A container with no traversal policy of its own uses the policy of its focus
                // cycle root ancestor; if neither has one, the older manual traversal is used.
                if (ftp == null)
                {
                    Method m2 = Component.class.getMethod("getFocusCycleRootAncestor", (Class[])null);
                    Object o2 = m2.invoke(content, (Object[])null);

                    if (o2 != null)
                        ftp = getFocusTraversalPolicyMethod.invoke(o2, (Object[])null);
                }

                if (ftp != null)
                {
                    // FocusTraversalPolicy is loaded by name because the class only exists from
                    // JDK 1.4 on.
                    Class focusTraversalPolicyClass = Class.forName("java.awt.FocusTraversalPolicy");
                    Class[] params = {Container.class};
                    Method getFirstComponentMethod = focusTraversalPolicyClass.getMethod("getFirstComponent",
                                                                                         params);
                    Object[] args = { content };
                    Object toRet = getFirstComponentMethod.invoke(ftp, args );
                    return (Component)toRet;
                }
            }
            catch(Exception e)
            {
                // fall back to the older version of the method below
            }
        }

        // Also reached when reflection throws, so callers always get an answer from one of the two
        // strategies.
        return _getFirstFocusableComponentOLD(content);
    }

    public static Component getOppositeComponent(FocusEvent e)
    {
        // Only available in JDK 1.4.
        if (areNewFocusAPIsAvailable())
        {
            try
            {
                Method focusEventOppCompMethod = _getFocusEventOppCompMethod();
                // A null cached method means the lookup failed; null is returned without calling
                // invoke.
                if (focusEventOppCompMethod == null)
                    return null;

                // Null is also the result when the event has no opposite component.
                return (Component)focusEventOppCompMethod.invoke(e, (Object[])null);
            }
            catch (Exception ex)
            {
                // There'd be no way to recover from this.
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public static boolean getAcceptsFocus(Component comp)
    {
      // First, the easy tests (visible, enabled != accepts)
      boolean acceptsFocus = (comp.isVisible() &&
                              comp.isEnabled() &&
                              isFocusable(comp) &&
                              comp.isDisplayable());

      // Without the 1.4 APIs only the four basic checks above decide the result; none of the
      // ancestor, Swing or peer checks run.
      if (acceptsFocus && areNewFocusAPIsAvailable())
      {
        // Windows have no parents to check.
        if (!(comp instanceof Window))
        {
          // A disabled heavyweight ancestor up to the window prevents focus.
          Container enableTest = comp.getParent();
          while (enableTest != null)
          {
            // The climb stops at the first Window; a lightweight ancestor is passed over even when
            // disabled, while a disabled heavyweight ancestor makes the component refuse focus.
            if (enableTest.isEnabled() || enableTest.isLightweight())
            {
              if (enableTest instanceof Window)
                break;
            }
            else
            {
              acceptsFocus = false;
              break;
            }
            enableTest = enableTest.getParent();
          }
        }

        // Some Swing components are known to accept focus; others do
        // when they have a non-empty input map.
        if (acceptsFocus)
        {
          // Only these Swing types short-circuit to true; any other component falls through to the
          // peer check below.
          if (comp instanceof JTable)
          {
            // if JTable is accepting focus, it means that it has some content.
            return true;
          }
          else if (comp instanceof JComboBox)
          {
            // if comboBox is not focusable, then it doesn't accept focus either.
            JComboBox box = (JComboBox)comp;
            // A combo box's focusability is decided by its UI delegate rather than by its input
            // map.
            return box.getUI().isFocusTraversable(box);
          }
          else if (comp instanceof JComponent)
          {
            JComponent jComponent = (JComponent)comp;
            InputMap inputMap = jComponent.getInputMap(JComponent.WHEN_FOCUSED);

            // Skip empty maps up to the first non-empty one
            while (inputMap != null && inputMap.size() == 0)
              inputMap = inputMap.getParent();

            if (inputMap != null)
              return true;
          }

          // else, do nothing - this is the current behavior
        }

        // Reached for non-Swing components or those with no bindings: the native peer has the
        // final say, and a missing peer or missing peer method means no focus.
        ComponentPeer peer = comp.getPeer();
        Method peerIsFocusableMethod = _getPeerIsFocusableMethod();
        if ( ( peer != null ) && ( peerIsFocusableMethod != null ) )
        {
          try
          {
            Boolean peerFocusable =
                (Boolean) peerIsFocusableMethod.invoke(peer, (Object[])null);
            acceptsFocus = acceptsFocus && Boolean.TRUE.equals(peerFocusable);
          }
          catch (Exception e)
          {
            // A failed reflective call on the peer is treated as not focusable, never as
            // focusable.
            acceptsFocus = false;
          }
        }
        else
        {
          acceptsFocus = false;
        }

      }
      return acceptsFocus;
    }

    public static boolean getFocusableWindowState(Window window)
    {
        if (areNewFocusAPIsAvailable())
        {
            try
            {
                if (_sGetFocusableWindowState == null)
                    _sGetFocusableWindowState = Window.class.getMethod("getFocusableWindowState", (Class[]) null);

                Object result = _sGetFocusableWindowState.invoke(window, (Object[]) null);
                // Returns false both when the window is not focusable and when the state cannot be
                // read.
                return Boolean.TRUE.equals(result);
            }
            catch (Exception e)
            {
                // fall through
            }
        }

        // On older JDKs windows report not focusable, so callers should check
        // areNewFocusAPIsAvailable before trusting false.
        return false;
    }

    /**
     * Set the new focusable window state
     */
    public static void setFocusableWindowState(Window window, boolean state)
    {
        if (areNewFocusAPIsAvailable())
        {
            try
            {
                if (_sSetFocusableWindowState == null)
                {
                    Class[] args = { Boolean.TYPE };
                    _sSetFocusableWindowState = Window.class.getMethod("setFocusableWindowState", args);
                }

                Object[] params = {new Boolean(state)};
                // Without the 1.4 APIs this call has no effect.
                _sSetFocusableWindowState.invoke(window, params);
            }
            catch (Exception e)
            {
                // Do nothing
            }
        }
    }

    /**
     * Private constructor; static class, so no instantiation.
     **/
    private FocusUtils() { }

    private static Method _getFocusTraversalMethod()
    {
        if (_sSetFocusTraversalKeysEnabled == null)
        {
            try
            {
                Class c = Component.class;
                Class[] params = {Boolean.TYPE};
                _sSetFocusTraversalKeysEnabled = c.getMethod("setFocusTraversalKeysEnabled",
                                                 params);
            }
            catch (Exception e)
            {
                // this is fine; can't use the new stuff.
            }
        }

        return _sSetFocusTraversalKeysEnabled;
    }

    private static Method _getSetFocusableMethod()
    {
        if (_sSetFocusable == null)
        {
            try
            {
                Class c = Component.class;
                Class[] params = {Boolean.TYPE};
                _sSetFocusable = c.getMethod("setFocusable", params);
            }
            catch ( Exception e )
            {
                // this is fine; can't use the new stuff.
            }
        }
        return _sSetFocusable;
    }

    private static Method _getIsFocusableMethod()
    {
        if (_sIsFocusable == null)
        {
            try
            {
                Class c = Component.class;
                _sIsFocusable = c.getMethod("isFocusable", (Class[]) null );
            }
            catch ( Exception e )
            {
                // this is fine; can't use the new stuff.
            }
        }
        return _sIsFocusable;
    }

    private static Method _getRequestFocusInWindowMethod()
    {
        if (_sRequestFocusInWindow == null)
        {
            try
            {
                Class c = Component.class;
                _sRequestFocusInWindow = c.getMethod("requestFocusInWindow", (Class[]) null );
            }
            catch ( Exception e )
            {
                // this is fine; can't use the new stuff.
            }
        }
        return _sRequestFocusInWindow;
    }

    private static final Component _getFirstFocusableComponentOLD(
                                                    Container content)
    {
        Container container = null;
        // Short-circuit:
        // If we are given a container which itself is focusable, just return that
        if ( ( content != null ) &&
             ( content  instanceof Component ) && content.isEnabled()
                                               && content.isVisible()
                                               && isFocusable ((Component)content))
          return content;

        container = content;
        // An empty container has nothing to traverse, so null is returned before a focus manager
        // is created.
        Component nextComponent = container.getComponentCount() == 0 ? null : container.getComponent(0);
        if ( nextComponent == null ) return null;
        // The first child is tested before the walk steps past it
        if ( nextComponent.isVisible() && isFocusable (nextComponent) && nextComponent.isEnabled() )
            return nextComponent;

        DefaultFocusManager dfm = new DefaultFocusManager ();
        HashSet visitedComps = new HashSet();

        do
        {
            // getNextComponent can return the root itself when the walk climbs back to it; the
            // visited set then stops the loop on the next repeat.
            nextComponent = getNextComponent(nextComponent, container, true, dfm);
            if ( nextComponent == null ) return nextComponent;
            // Stop when a component comes around again, to avoid looping forever
            if ( !visitedComps.add(nextComponent) ) { nextComponent = null; break; }
            if ( nextComponent.isVisible() && isFocusable (nextComponent) && nextComponent.isEnabled() )
                break;
        }
        while ( true );

        return nextComponent;
    }

  /*
   * component - current component
   * root - the components below which we search for the next component
   * canGoDown - flag which indicates if we can descend further
   * dfm - the reference to the JDK's focus manager
   */
  private static Component getNextComponent (Component component,
                                             Container root,
                                             boolean canGoDown,
                                             DefaultFocusManager dfm)
  {
        Component nsv = null;
        // Attempt to go down the component hierarchy first,
        // if there are no subcomponents of this component, go up the hierarchy.
        // The assumption is that we won't be using any focus managers which
        // have different notions of subtree hierarchy than traditional trees.

        if (canGoDown && component.isVisible() &&
                   (!(component instanceof JComponent) || !((JComponent)component).isManagingFocus()) &&
                   (component instanceof Container) && (((Container)component).getComponentCount() > 0))
        {
            nsv = dfm.getFirstComponent ((Container)component);
            return nsv;
        }
        else
        {
            Container parent = component.getParent();
            // With no next sibling, climb to the parent with canGoDown false so the parent's
            // subtree is not re-entered, for example after the last child of a nested panel the
            // walk continues at the panel's next sibling.
            nsv = dfm.getComponentAfter (parent, component);
            if (nsv != null)
                return nsv;
            else
            {
                // Reaching the search root ends the climb; returning root signals the subtree is
                // exhausted and lets the caller's visited set detect the wrap.
                if (parent == root)
                    return root;
                else
                    nsv = getNextComponent (parent, root, false, dfm);
            }
        }

        return nsv;
  }  // end of getNextComponent


    private static Method _getFocusEventOppCompMethod()
    {
        if (_sFocusEventOppComp == null)
        {
            try
            {
                _sFocusEventOppComp = FocusEvent.class.getMethod("getOppositeComponent", (Class[])null);
            }
            catch (Exception e)
            {
                // this is fine; can't use the new stuff.
            }
        }
        return _sFocusEventOppComp;
    }

    private static Method _getPeerIsFocusableMethod()
    {
        if (_sPeerIsFocusable == null)
        {
            try
            {
                _sPeerIsFocusable = ComponentPeer.class.getMethod("isFocusable", (Class[])null);
            }
            catch (Exception e)
            {
              // this is fine; can't use the new stuff.
            }
        }
        return _sPeerIsFocusable;
    }

    private static boolean _sJDK14orHigher;
    private static Method _sSetFocusTraversalKeysEnabled;
    private static Method _sIsFocusable;
    private static Method _sSetFocusable;
    private static Method _sRequestFocusInWindow;
    private static Method _sFocusEventOppComp;
    private static Method _sPeerIsFocusable;
    private static Method _sGetFocusableWindowState;
    private static Method _sSetFocusableWindowState;

    /**
     * Static set-up.
     **/
    static
    {
        // Set only by the class-load probe: if java.awt.KeyboardFocusManager loads, every
        // reflective path below is tried; otherwise each method falls back or returns its default
        // without any reflection.
        _sJDK14orHigher = false;
        try
        {
            Class.forName("java.awt.KeyboardFocusManager");
            _sJDK14orHigher = true;
        }
        catch (ThreadDeath td)
        {
            // ThreadDeath is rethrown so a thread being stopped is not swallowed by the catch-all
            // below; any other Throwable, including a LinkageError, just leaves the flag false.
            throw td;
        }
        catch (Throwable t)
        {
            // no big deal: expected if Java 1.3 or earlier is being used.
        }

        // Each cached Method starts null and is looked up once on first use; a failed lookup
        // leaves it null, so the lookup is retried on the next call.
        _sSetFocusTraversalKeysEnabled = null;
        _sIsFocusable = null;
        _sSetFocusable = null;
        _sRequestFocusInWindow = null;
        _sFocusEventOppComp = null;
        _sPeerIsFocusable = null;
        _sGetFocusableWindowState = null;
        _sSetFocusableWindowState = null;
    }
}
