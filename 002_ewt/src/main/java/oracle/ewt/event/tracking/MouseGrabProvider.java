package oracle.ewt.event.tracking;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Hands the mouse events of a component tree to listeners that have grabbed
 * the mouse (a popup, a drag), whichever component the mouse is over.
 */
public interface MouseGrabProvider
{
  public void addMouseGrab(MouseListener l);

  public void removeMouseGrab(MouseListener l);

  public void addMouseMotionGrab(MouseMotionListener l);

  public void removeMouseMotionGrab(MouseMotionListener l);

  /**
   * Delivers the event to the grabbing listeners.
   */
  public void processMouseGrabs(MouseEvent e);

  /**
   * Returns the component that stands over the tree while the mouse is
   * grabbed, or null.
   */
  public Component getProxyComponent();
}
