/*
 * Provides mouse grabs through a lightweight proxy component. Grab listeners are chained with
 * AWTEventMulticaster. The proxy's Redispatcher takes each mouse event that reaches the proxy,
 * finds the component underneath it within the proxy's parent, rebuilds the event with
 * target-relative coordinates, and lets the grab listeners see and consume it before dispatching
 * it to that component. Redispatcher also creates enter and exit events as the target changes,
 * sends drags and the release to the component the press landed on, and copies the target's cursor
 * onto the proxy.
 */
package oracle.ewt.popup;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import oracle.ewt.event.tracking.MouseGrabProvider;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.util.ComponentUtils;

class MouseGrabSupport implements MouseGrabProvider
{
  // --- MouseGrabProvider implementation ---
  public void addMouseGrab(MouseListener listener)
  {
    // AWTEventMulticaster stores the first listener directly and chains later ones; removing the
    // last listener leaves the field null, which processMouseGrabs checks.
    _grabs = AWTEventMulticaster.add(listener, _grabs);
  }

  public void addMouseMotionGrab(MouseMotionListener listener)
  {
    _motionGrabs = AWTEventMulticaster.add(listener, _motionGrabs);
  }

  public Component getProxyComponent()
  {
    // Created once; the same Redispatcher serves as both mouse and motion listener, so they share
    // the pointer, drag and click state.
    if (_proxy == null)
    {
      _proxy = new ProxyComp();

      Redispatcher redispatcher = new Redispatcher();

      _proxy.addMouseListener(redispatcher);
      _proxy.addMouseMotionListener(redispatcher);
    }

    return _proxy;
  }

  public void processMouseGrabs(MouseEvent event)
  {
    int id = event.getID();

    // Moves and drags go to the motion grabs and every other id goes to the mouse grabs; ids
    // neither switch lists, such as wheel events, are dropped.
    if ((id == MouseEvent.MOUSE_MOVED) ||
        (id == MouseEvent.MOUSE_DRAGGED))
    {
      if (_motionGrabs != null)
      {
        switch (event.getID())
        {
          case MouseEvent.MOUSE_MOVED:
            _motionGrabs.mouseMoved(event);
            break;
          case MouseEvent.MOUSE_DRAGGED:
            _motionGrabs.mouseDragged(event);
            break;
        }
      }
    }
    else
    {
      if (_grabs != null)
      {
        switch (event.getID())
        {
          case MouseEvent.MOUSE_CLICKED:
            _grabs.mouseClicked(event);
            break;
          case MouseEvent.MOUSE_PRESSED:
            _grabs.mousePressed(event);
            break;
          case MouseEvent.MOUSE_RELEASED:
            _grabs.mouseReleased(event);
            break;
          case MouseEvent.MOUSE_ENTERED:
            _grabs.mouseEntered(event);
            break;
          case MouseEvent.MOUSE_EXITED:
            _grabs.mouseExited(event);
            break;
        }
      }
    }
  }

  public void removeMouseGrab(MouseListener listener)
  {
    _grabs = AWTEventMulticaster.remove(_grabs, listener);
  }

  public void removeMouseMotionGrab(MouseMotionListener listener)
  {
    _motionGrabs = AWTEventMulticaster.remove(_motionGrabs, listener);
  }

  // Sets _proxy's cursor and deals with enter/exit events
  private class Redispatcher implements MouseListener, MouseMotionListener
  {
    public Redispatcher() {}

    public void mousePressed(MouseEvent event)
    {
      Point location = new Point();
      Component target = _checkTarget(event, location);

      _redispatchEvent(event, target, MouseEvent.MOUSE_PRESSED, location);

      // The pressed component becomes both the click target and the drag target, so drags and the
      // release follow it even after the pointer leaves it.
      _clickComponent = target;
      _dragComponent = target;

      event.consume();
    }

    public void mouseClicked(MouseEvent event)
    {
      Point location = new Point();
      Component target = _checkTarget(event, location);

      // A click is forwarded only if it lands on the component that received the press.
      if (target == _clickComponent)
        _redispatchEvent(event, target, MouseEvent.MOUSE_CLICKED, location);
    }

    public void mouseReleased(MouseEvent event)
    {
      // A release without a recorded press is ignored; otherwise it ends the drag.
      if (_dragComponent != null)
      {
        _redispatchEvent(event, _dragComponent, MouseEvent.MOUSE_RELEASED);
        _dragComponent = null;
      }
    }

    public void mouseEntered(MouseEvent event)
    {
      _checkTarget(event);
    }

    public void mouseExited(MouseEvent event)
    {
      _checkTarget(event);
    }

    public void mouseDragged(MouseEvent event)
    {
      _checkTarget(event);
      // Drags always go to the pressed component, not the one under the pointer, and nothing is
      // sent if no press was recorded; _checkTarget still runs to track enter and exit.
      _redispatchEvent(event, _dragComponent, MouseEvent.MOUSE_DRAGGED);
    }

    public void mouseMoved(MouseEvent event)
    {
      Component oldTarget = _mouseComponent;
      Point location = new Point();
      Component newTarget = _checkTarget(event, location);

      // When the target changes, _checkTarget has already sent an enter event at the same
      // location, so no move is sent for that event. For example, moving from A onto B sends an
      // exit to A and an enter to B, but no move.
      if (oldTarget == newTarget && newTarget != null)
        _redispatchEvent(event, newTarget, MouseEvent.MOUSE_MOVED, location);
    }

    private Component _checkTarget(MouseEvent event)
    {
      return _checkTarget(event, new Point());
    }

    private Component _checkTarget(MouseEvent event, Point location)
    {
      Component newTarget = null;
      // An exit from the proxy leaves newTarget null, so the current component gets an exit event.
      if (event.getID() != MouseEvent.MOUSE_EXITED)
      {
        // Find the target beneath the proxy, starting from the proxy's
        // parent; location becomes relative to that target.
        location.x = event.getX();
        location.y = event.getY();
        newTarget = ComponentUtils.getTargetComponent(getProxyComponent().getParent(),
                                                      location);
      }
      // During a drag only the dragged component gets enter and exit events. For example, after a
      // press on A and a drag onto B, A gets an exit and _mouseComponent becomes null while B gets
      // no enter; dragging back onto A sends A an enter.
      if (newTarget != _mouseComponent)
      {
        // Send exit event to old component.
        if ((_mouseComponent != null) &&
            ((_dragComponent == null) ||
             (_dragComponent == _mouseComponent)))
        {
          _redispatchEvent(event, _mouseComponent, MouseEvent.MOUSE_EXITED);
          _mouseComponent = null;
        }
        // Send enter event to new component.
        if ((newTarget != null) &&
            ((_dragComponent == null) ||
             (_dragComponent == newTarget)))
        {
          _redispatchEvent(event, newTarget, MouseEvent.MOUSE_ENTERED,
                           location);
          _mouseComponent = newTarget;
        }
      }
      return newTarget;
    }

    private void _redispatchEvent(MouseEvent event,
                                  Component target,
                                  int id)
    {
      // A null target, such as a drag with no recorded press, sends nothing.
      if (target == null)
        return;

      // Transform event based on proxy's parent, so we get coordinates
      // relative to the target component that we dispatch events to.
      Container root = getProxyComponent().getParent();
      // The walk treats the event's coordinates as relative to the proxy's parent. For example, a
      // point at (50,40), a target at (10,5) inside a panel at (20,10) that sits in the root gives
      // (20,25).
      Point location = new Point(event.getX(), event.getY());
      Component obj = target;
      // Stops at the root, or at null if the target is not inside the root.
      while ((obj != root) && (obj != null))
      {
        Point cLocation = obj.getLocation();
        location.x -= cLocation.x;
        location.y -= cLocation.y;
        obj = obj.getParent();
      }

      _redispatchEvent(event, target, id, location);
    }

    private void _redispatchEvent(MouseEvent event,
                                  Component target,
                                  int id,
                                  Point location)
    {
      if (target == null)
        return;

      // Only the source, id and position change; the time, modifiers, click count and popup flag
      // are copied from the original event.
      MouseEvent newEvent = new MouseEvent(target, id,
                                           event.getWhen(),
                                           event.getModifiers(),
                                           location.x, location.y,
                                           event.getClickCount(),
                                           event.isPopupTrigger());

      // Allow anyone in the chain that wants to grab the event to do so.
      processMouseGrabs(newEvent);

      // Grab listeners see the rebuilt event first, and consuming it stops delivery to the target.
      Component proxy = getProxyComponent();

      // The proxy's parent as target means no child lies under the pointer, so nothing is
      // dispatched.
      if (newEvent.isConsumed() || target == proxy.getParent())
      {
        // No redispatch; the proxy gets the default cursor.
        proxy.setCursor(Cursor.getDefaultCursor());
      }
      else
      {
        // Redispatch event to target.
        if (target instanceof LWComponent)
          ((LWComponent)target).redispatchEvent(newEvent);
        else
          target.dispatchEvent(newEvent);

        // The cursor is compared by identity and set on the proxy only when it differs.
        Cursor cursor = target.getCursor();
        // Keep the proxy's cursor in step with the target's.
        if (cursor != proxy.getCursor())
          proxy.setCursor(cursor);
      }
    }

    /**
     * The component under the pointer that last received an enter event, or null after an exit.
     */
    private Component _mouseComponent;
    /**
     * Set by a press and cleared by the release; while it is set, enter and exit events are
     * limited to it.
     */
    private Component _dragComponent;
    /**
     * The last pressed component; it is not cleared on release, so a later click must land on it
     * again.
     */
    private Component _clickComponent;
  }

  private static class ProxyComp extends LWComponent
  {
    // Repaint requests on the proxy are ignored.
    public final void repaint(long tm, int x, int y, int width, int height) {}
  }

  /**
   * Stays null until the first call to getProxyComponent.
   */
  private Component    _proxy;
  private MouseListener       _grabs;
  private MouseMotionListener _motionGrabs;
}
