package oracle.ewt.event.tracking;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A ListenerMouseGrabProvider explicitly adds listeners to all components
 * in a component tree, and fires MouseEvents to registered listeners.
 */

public class ListenerMouseGrabProvider implements MouseGrabProvider, MouseListener, MouseMotionListener,
                                                  ContainerListener
{
  /**
   * Listeners are attached at construction to the whole tree under comp and there is no method to
   * detach them.
   */
  public ListenerMouseGrabProvider(Component comp)
  {
    _comp = comp;

    _addListeners(_comp);
  }

  // ------------------------------------------------------------------ start of public methods for mouse events

  public synchronized void addMouseGrab(MouseListener l)
  {
    _grabs = AWTEventMulticaster.add(l, _grabs);
  }

  public synchronized void addMouseMotionGrab(MouseMotionListener l)
  {
    _motionGrabs = AWTEventMulticaster.add(l, _motionGrabs);
  }

  /**
   * Works through listeners on each component, so there is no glass proxy.
   */
  public Component getProxyComponent()
  {
    return null;
  }

  /**
   * Fires MouseEvents to registered listeners.
   */
  public void processMouseGrabs(MouseEvent e)
  {
    // Same dispatch rule as GlassMouseGrabProvider: button and crossing events to _grabs, motion
    // events to _motionGrabs.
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

  public synchronized void removeMouseGrab(MouseListener l)
  {
    _grabs = AWTEventMulticaster.remove(_grabs, l);
  }

  public synchronized void removeMouseMotionGrab(MouseMotionListener l)
  {
    _motionGrabs = AWTEventMulticaster.remove(_motionGrabs, l);
  }

  // ------------------------------------------------------------------ end of public methods for mouse events

  // ------------------------------------------------------------------ start of implementation of container listener

  public void componentAdded(ContainerEvent ce)
  {
    _addListeners(ce.getChild());
  }
 
  public void componentRemoved(ContainerEvent ce)
  {
    _removeListeners(ce.getChild());
  }

  // ------------------------------------------------------------------ end of implementation of container listener

  // ------------------------------------------------------------------ start of implementation of all mouse listeners

  public void mouseClicked(MouseEvent me)
  {
    // Events go only to the grab listeners; this class never redispatches or consumes them itself.
    processMouseGrabs(me);
  }

  public void mousePressed(MouseEvent me)
  {
    processMouseGrabs(me);
  }
  
  public void mouseReleased(MouseEvent me)
  {
    processMouseGrabs(me);
  }

  public void mouseEntered(MouseEvent me)
  {
    processMouseGrabs(me);
  }

  public void mouseExited(MouseEvent me)
  {
    processMouseGrabs(me);
  }

  public void mouseDragged(MouseEvent me)
  {
    processMouseGrabs(me);
  }

  public void mouseMoved(MouseEvent me)
  {
    processMouseGrabs(me);
  }

  // ------------------------------------------------------------------ end of implementation of mouse listeners

  // Add listeners to the given component
  void _addListeners(Component c)
  {
    // Every component in the tree, containers included, sends its own mouse events here, so one
    // gesture may arrive from both a child and its ancestor.
    c.addMouseListener(this);
    c.addMouseMotionListener(this);

    // Make sure that we add listeners recursively to all components in a panel
    if (c instanceof Container)
    {
      Container d = (Container)c;
      // Holding the tree lock keeps the child count and indices stable during recursion.
      synchronized (c.getTreeLock())
      {
        // Registered on each container so later children are wired or unwired through
        // componentAdded and componentRemoved.
        d.addContainerListener(this);
        int count = d.getComponentCount();
        for (int i=0; i<count; i++)
          _addListeners(d.getComponent(i));
      }
    }
  }  

  // Remove listeners from the given component
  void _removeListeners(Component c)
  {
    c.removeMouseListener(this);
    c.removeMouseMotionListener(this);

    // Make sure that we remove listeners recursively from all components in a panel
    if (c instanceof Container)
    {
      Container d = (Container)c;
      synchronized (c.getTreeLock())
      {
        d.removeContainerListener(this);
        int count = d.getComponentCount();
        for (int i=0; i<count; i++)
          _removeListeners(d.getComponent(i));
      }
    }
  }  

  private Component _comp;

  private MouseListener _grabs;
  private MouseMotionListener _motionGrabs;
}
