package oracle.ewt.event.tracking;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.scrolling.MouseWheelScrolling;
import oracle.ewt.scrolling.MouseWheelUtils;
import oracle.ewt.util.ComponentUtils;

/**
 * An GlassMouseGrabProvider uses a glass component (installed in an
 * ancestor container as a pane replacement) to receive mouse
 * events on behalf of those components.  The GlassMouseGrabProvider
 * dispatches the received events to the target components while
 * showing the mouse cursor beneath the glass component.
 */

public class GlassMouseGrabProvider implements MouseGrabProvider
{
  public GlassMouseGrabProvider()
  {
  }

  // ----------------------------------------------------------------- start of public methods for mouse events

  public void addMouseGrab(MouseListener l)
  {
    // Both this and the other add/remove methods are unsynchronized, unlike in
    // ListenerMouseGrabProvider.
    _grabs = AWTEventMulticaster.add(l, _grabs);
  }

  public void addMouseMotionGrab(MouseMotionListener l)
  {
    _motionGrabs = AWTEventMulticaster.add(l, _motionGrabs);
  }

  /**
   * Created lazily on first request; the Disp listener is attached only once because later calls
   * return the same proxy.
   */
  public Component getProxyComponent()
  {
    // Dispatch events from here to components in a new component
    // that is used as a glass pane
    if (_proxy == null)
    {
      // Create the glass pane...
      _proxy = new Proxy();

      // Create the dispatcher
      Disp disp = new Disp();

      _proxy.addMouseListener(disp);
      _proxy.addMouseMotionListener(disp);
    }

    return _proxy;
  }

  /**
   * Fires MouseEvents to registered listeners.
   */
  
  public void processMouseGrabs(MouseEvent e)
  {
    // Entered and exited events reach _grabs; moved and dragged reach _motionGrabs; other IDs are
    // dropped.
    switch (e.getID())
    {
      case MouseEvent.MOUSE_CLICKED:
      case MouseEvent.MOUSE_PRESSED:
      case MouseEvent.MOUSE_RELEASED:
      case MouseEvent.MOUSE_ENTERED:
      case MouseEvent.MOUSE_EXITED:
          if (_grabs != null)
          {
            switch (e.getID())
            {
              case MouseEvent.MOUSE_CLICKED:
                  _grabs.mouseClicked(e);
                  break;
              case MouseEvent.MOUSE_PRESSED:
                  _grabs.mousePressed(e);
                  break;
              case MouseEvent.MOUSE_RELEASED:
                  _grabs.mouseReleased(e);
                  break;
              case MouseEvent.MOUSE_ENTERED:
                  _grabs.mouseEntered(e);
                  break;
              case MouseEvent.MOUSE_EXITED:
                  _grabs.mouseExited(e);
                  break;
            }
            break;
          }
          break;
      case MouseEvent.MOUSE_MOVED:
      case MouseEvent.MOUSE_DRAGGED:
          if (_motionGrabs != null)
          {
            switch (e.getID())
            {
              case MouseEvent.MOUSE_MOVED:
                  _motionGrabs.mouseMoved(e);
                  break;
              case MouseEvent.MOUSE_DRAGGED:
                  _motionGrabs.mouseDragged(e);
                  break;
            }
            break;
          }
          break;
    }
  }

  public void removeMouseGrab(MouseListener l)
  {
    _grabs = AWTEventMulticaster.remove(_grabs, l);
  }

  public void removeMouseMotionGrab(MouseMotionListener l)
  {
    _motionGrabs = AWTEventMulticaster.remove(_motionGrabs, l);
  }

  // ------------------------------------------------------------- end of public methods for mouse events

  // ------------------------------------------------------------- start of protected methods

  /**
   * Returns the cursor for the given component, based on whether
   * any mouse events were grabbed for the component.
   * By default it returns null if some grab consumed the event,
   * or the component cursor if no component grabbed the event.
   */
  
  protected Cursor getCursor(Component comp, boolean grabbed, boolean grabbed2)
  {
    // grabbed2 is passed as whether the event was consumed after redispatch, but the default
    // ignores it.
    return grabbed ? null : comp.getCursor();
  }

  // -------------------------------------------------------------  end of protected methods

  // -------------------------------------------------------------  start of inner classes
  private class Disp implements MouseListener, MouseMotionListener
  {
    public void mousePressed(MouseEvent me)
    {
      // Find the target
      Point loc = new Point();
      // _checkTarget first fires any exit/enter pair, so the target sees entered before pressed.
      Component c = _checkTarget(me, loc);

      try
      {
        _redispatchEvent(me, c, MouseEvent.MOUSE_PRESSED, loc);
      }
      finally
      {
        // Set in finally so the press and drag state is recorded even if a listener throws during
        // redispatch.
        _clickComponent = c;
        _dragComponent = c;
        me.consume();
      }
    }

    public void mouseClicked(MouseEvent me)
    {
      // Find the target
      Point loc = new Point();
      Component c = _checkTarget(me, loc);
      // A click is forwarded only when released over the component that got the press.
      if (c == _clickComponent)
        _redispatchEvent(me, c, MouseEvent.MOUSE_CLICKED, loc);
    }

    public void mouseReleased(MouseEvent me)
    {
      if (_dragComponent != null)
      {
        try
        {
          // Release goes to the pressed component wherever the mouse is now, using coordinates
          // translated by parent offsets.
          _redispatchEvent(me, _dragComponent, MouseEvent.MOUSE_RELEASED);
        }
        finally
        {
          _dragComponent = null;
        }
      }
    }

    public void mouseEntered(MouseEvent me)
    {
      // Simply flush the enter event after we find the component
      _checkTarget(me);
    }

    public void mouseExited(MouseEvent me)
    {
      // Simply flush the exit event because we re-fire these based on our internal event processing
      _checkTarget(me);
    }

    public void mouseDragged(MouseEvent me)
    {
      // Update the component under the mouse
      _checkTarget(me);

      // Fire a dragged event *regardless* of the component that the 
      // mouse is over (drags are global)
      _redispatchEvent(me, _dragComponent, MouseEvent.MOUSE_DRAGGED);
    }

    /**
     * The move is forwarded only when the target did not change; a change was already reported as
     * exit/enter by _checkTarget.
     */
    public void mouseMoved(MouseEvent me)
    {
      Component old = _mouseComponent;

      Point loc = new Point();
      Component c = _checkTarget(me, loc);
      if (old == c && c != null)
        _redispatchEvent(me, c, MouseEvent.MOUSE_MOVED, loc);
    }

    // 
    // Sets the mouse component and returns it
    private Component _checkTarget(MouseEvent me)
    {
      return _checkTarget(me, new Point());
    }

    // 
    // Sets the mouse component and returns it
    private Component _checkTarget(MouseEvent me, Point loc)
    {
      Component c = null;
      // An exited event leaves c null, so the current mouse component receives an exit.
      if (me.getID() != MouseEvent.MOUSE_EXITED)
      {
        // Compute the component under the mouse; loc receives
        // the location translated into that component
        loc.x = me.getX ();
        loc.y = me.getY ();
        // Search starts at the proxy's parent, the container the glass covers; loc is rewritten
        // into the found component's coordinates.
        c = ComponentUtils.getTargetComponent(getProxyComponent().getParent(), loc);
      }

      //
      // Fire enter/exit events as appropriate...
      //
      // The event that is dispatched is *not* the original me but 
      // rather a new event translated from me according to the bounds of the target component.
      if (c != _mouseComponent)
      {
        // if we are dragging, then only fire events over that component
        // Otherwise, fire an exit event
        if (_mouseComponent != null && (_dragComponent == null || _dragComponent == _mouseComponent))
        {
          try
          {
            // Dispatch an exit event to the old component
            _redispatchEvent(me, _mouseComponent, MouseEvent.MOUSE_EXITED);
          }
          finally
          {
            // Cleared in finally so a throwing listener cannot leave a stale mouse component.
            _mouseComponent = null;
          }
        }

        // Fire an enter event
        if (c != null && (_dragComponent == null || _dragComponent == c))
        {
          try
          {
            // Dispatch an enter event to the new component
            _redispatchEvent(me, c, MouseEvent.MOUSE_ENTERED, loc);
          }
          finally
          {
            _mouseComponent = c;
          }
        }
      }

      return c;
    }
    

    private void _redispatchEvent(MouseEvent me, Component c, int id)
    {
      if (c == null)
        return;

      Container gp = getProxyComponent().getParent();
 
      // Translate the location into the component's coordinates
      Point loc = new Point(me.getX(), me.getY());
      Component temp = c;
      // Sums getLocation offsets up to the glass parent; e.g. event at (50,40) with c at (10,5)
      // inside a panel at (20,10) gives (20,25). Stops at null if c is not under that parent.
      while (temp != gp && temp != null)
      {
        Point offset = temp.getLocation();
        loc.x -= offset.x;
        loc.y -= offset.y;
        temp = temp.getParent();
      }

      _redispatchEvent(me, c, id, loc);
    }

    private void _redispatchEvent(MouseEvent me, Component c, int id, Point loc)
    {
      if (c == null)
        return;

      // Merges old-style and extended modifier bits into one value.
      int modifiers = me.getModifiers() | me.getModifiersEx();

      // Create the event relative to the component
      MouseEvent newEvent = new MouseEvent(c,
                                           id,
                                           me.getWhen(),
                                           modifiers,
                                           loc.x,
                                           loc.y,
                                           me.getClickCount(),
                                           me.isPopupTrigger(),
                                           me.getButton());

      // Grab listeners see the translated event first; consuming it suppresses normal delivery.
      GlassMouseGrabProvider.this.processMouseGrabs(newEvent);

      // Show the cursor if no component consumed the event
      boolean grabbed = newEvent.isConsumed();
      Component gp = getProxyComponent();

      // Need to record whether the enter event was grabbed
      // so that we can redispatch the mouse-exited event if
      // it was not grabbed
      if (id == MouseEvent.MOUSE_ENTERED)
        _enterGrabbed = grabbed;

      if (id == MouseEvent.MOUSE_EXITED)
      {
        // An exit is still delivered if its matching enter reached the component, so the component
        // never sees enter without exit.
        if (grabbed &&
            !_enterGrabbed)
        {
          // Revert the grab for the exit
          grabbed = false;

          // Create exit event wrt to the original component
          newEvent = new MouseEvent(c,
                                    id,
                                    me.getWhen(),
                                    me.getModifiers(),
                                    loc.x,
                                    loc.y,
                                    me.getClickCount(),
                                    me.isPopupTrigger(),
                                    me.getButton());
        }
        
        // Reset after every exit so the next enter records afresh.
        _enterGrabbed = false;
      }

      if (!grabbed)
      {    
        // Never redispatch to the glass pane's parent
        if (c != gp.getParent())
        {
          if (c instanceof LWComponent)
          {
            ((LWComponent)c).redispatchEvent(newEvent);
          }
          else
          {
            c.dispatchEvent(newEvent);
          }
        }
      }

      // A null cursor from getCursor becomes the default; setCursor is called only on change.
      Cursor cur = getCursor(c, grabbed, newEvent.isConsumed()); 
      if (cur == null)
        cur = Cursor.getDefaultCursor();
      if (cur != gp.getCursor())
        gp.setCursor(cur);
    }

    private boolean _enterGrabbed;

    private Component _dragComponent;
    private Component _mouseComponent;
    private Component _clickComponent;
  }


  // An inner-class proxy that does not paint itself
  private static class Proxy extends LWComponent
                             implements MouseWheelScrolling
  {
    public Proxy()
    {
      MouseWheelUtils mousew = new MouseWheelUtils();

      mousew.addMouseWheelListener(this);
    }

    public boolean handleWheelScrolling(int x, int y, int scroll_wheel_units)
    {
      // Returning false leaves wheel handling to processEventImpl, which forwards to the component
      // under the glass.
      return false;
    }

    public Component getMouseWheelScrollingComponent()
    {
      return this;
    }

    protected void processEventImpl(AWTEvent evt)
    {
      super.processEventImpl(evt);

      if (evt instanceof MouseEvent)
      {
        MouseEvent me = (MouseEvent)evt;
        if (!me.isConsumed() &&
            MouseWheelUtils.isMouseWheelEvent(me))
        {
          Point loc = new Point(me.getX(), me.getY());
          Container parent = this.getParent();
          Component target = ComponentUtils.getTargetComponent(parent, loc);
          // The parent itself is excluded so a wheel event is not sent back to the container
          // holding the proxy.
          if (target != null &&
              target != parent)
          {
            MouseWheelUtils.dispatchMouseWheelEvent(me, target, loc);
          }
        }
      }
    }

    // Do nothing during repaints!
    public final void repaint(long tm, int x, int y, int width, int height)
    {
    }
  }


  // -----------------------------------------------------------------  end of private inner-classes
  private MouseListener _grabs;
  private MouseMotionListener _motionGrabs;

  private Component _proxy;
}
