/*
 * Puts one shared KeyListener on every component under a root and passes each key event it
 * receives to the registered key filters. A ContainerListener on each container keeps this in step
 * as children are added or removed. A KeyFilterProvider below the root gets the shared listener as
 * a filter, and its subtree is not walked. setComponent detaches from the old root before it
 * attaches to the new one.
 */
package oracle.ewt.event.tracking;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * KeyFilterSupport adds listeners to all components
 * in a component tree, and fires KeyEvents to
 * registered listeners.
 */

public class KeyFilterSupport
{
  public KeyFilterSupport()
  {
  }

  /**
   * Sets the root component of the tree to listen to.
   */
  public void setComponent(Component comp)
  {
    // Setting the same root again does nothing, so listeners are never attached twice.
    if (comp != _comp)
    {
      if (_comp != null)
      {
        // This runs before _comp is reassigned because _removeListeners compares against _comp. A
        // root that is a provider must be detached the way it was attached, directly rather than
        // as a filter.
        _removeListeners(_comp);
      }

      _comp = comp;

      if (_comp != null)
      {
        _addListeners(_comp);
      }
    }
  }

  public synchronized void addKeyFilter(KeyListener l)
  {
    _keyFilters = AWTEventMulticaster.add(l, _keyFilters);
  }
  
  public synchronized void removeKeyFilter(KeyListener l)
  {
    _keyFilters = AWTEventMulticaster.remove(_keyFilters, l);
  }

  // Add listeners to the given component
  void _addListeners(Component c)
  {
    // The root is excluded because a root provider would otherwise put the shared listener back
    // into its own filters instead of listening.
    if (c instanceof KeyFilterProvider &&
        c != _comp)
    {
      ((KeyFilterProvider)c).addKeyFilter(_keyListener);
    }
    else
    {
      c.addKeyListener(_keyListener);

      // Make sure that we add listeners recursively to all components in a panel
      if (c instanceof Container)
      {
        Container d = (Container)c;
        // The tree lock is held so the child count and indexes stay consistent while the children
        // are walked.
        synchronized (c.getTreeLock())
        {
          // Later children are reached through componentAdded, which calls this method again.
          d.addContainerListener(_containerListener);
          int count = d.getComponentCount();
          for (int i=0; i<count; i++)
            _addListeners(d.getComponent(i));
        }
      }
    }
  }  

  void _processKeyFilters(KeyEvent ke)
  {
    // A filter that dispatches a key event to a watched component would re-enter here. That nested
    // event is dropped, not filtered again.
    if (!_processingFilters)
    {
      _processingFilters = true;

      try
      {
        KeyListener l = _keyFilters;
        if (l != null)
        {
          switch(ke.getID())
          {
            case KeyEvent.KEY_PRESSED:
              {
                l.keyPressed(ke);
                break;
              }
            case KeyEvent.KEY_RELEASED:
              {
                l.keyReleased(ke);
                break;
              }
            case KeyEvent.KEY_TYPED:
              {
                l.keyTyped(ke);
                break;
              }
          }
        }
      }
      finally
      {
        // The flag is reset in finally so that an exception thrown by a filter does not block all
        // later events.
        _processingFilters = false;
      }
    }
  }

  // Remove listeners from the given component
  void _removeListeners(Component c)
  {
    if (c instanceof KeyFilterProvider &&
        _comp != c)
    {
      ((KeyFilterProvider)c).removeKeyFilter(_keyListener);
    }
    else
    {
      c.removeKeyListener(_keyListener);

      // Make sure that we remove listeners recursively from all components in a panel
      if (c instanceof Container)
      {
        Container d = (Container)c;
        synchronized (c.getTreeLock())
        {
          d.removeContainerListener(_containerListener);
          int count = d.getComponentCount();
          for (int i=0; i<count; i++)
            _removeListeners(d.getComponent(i));
        }
      }
    }
  }  

  private class KeyLis implements KeyListener
  {
    public void keyPressed(KeyEvent ke)
    {
      _processKeyFilters(ke);
    }

    public void keyReleased(KeyEvent ke)
    {
      _processKeyFilters(ke);
    }

    public void keyTyped(KeyEvent ke)
    {
      _processKeyFilters(ke);
    }
  }

  // Container listener
  private class ContLis implements ContainerListener
  {
    public void componentAdded(ContainerEvent ce)
    {
      _addListeners(ce.getChild());
    }
    
    public void componentRemoved(ContainerEvent ce)
    {
      _removeListeners(ce.getChild());
    }
  }

  /**
   * The filter chain, which is null when no filter is registered. It is only written inside the
   * synchronized add and remove methods.
   */
  private KeyListener _keyFilters;
  private Component _comp;
  private boolean _processingFilters;

  /**
   * One instance is shared across all components so that removal finds the same reference that was
   * added.
   */
  private KeyListener _keyListener = new KeyLis();
  private ContainerListener _containerListener = new ContLis();
}
