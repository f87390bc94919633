/*
 * Calls validate on one component whenever the desktop reports a window added or removed, or one
 * of its windows is moved, resized, shown or hidden. The constructor registers with the desktop;
 * windowAdded starts listening to that window's component events and windowRemoved stops, so
 * windows already present beforehand are not watched. While disabled, events do nothing.
 */
package oracle.ewt.lwAWT.lwWindow;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Validates a component whenever windows are added to or removed from a
 * desktop, or a window of the desktop is moved, resized, shown or hidden.
 */
public class DesktopValidater
  implements DesktopListener, ComponentListener
{
  public DesktopValidater(Desktop desktop, Component comp)
  {
    _desktop = desktop;
    _comp = comp;
    _desktop.addDesktopListener(this);
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Only a change acts; re-enabling validates once to catch up on events skipped while disabled.
   */
  public void setEnabled(boolean enabled)
  {
    if (_enabled != enabled)
    {
      _enabled = enabled;
      if (enabled)
        _validate();
    }
  }

  //
  // DesktopListener
  //
  
  public void windowAdded(DesktopEvent event)
  {
    _validate();
    event.getWindow().addComponentListener(this);
  }

  public void windowRemoved(DesktopEvent event)
  {
    _validate();
    event.getWindow().removeComponentListener(this);
  }

  public void componentResized(ComponentEvent event)
  {
    _validate();
  }

  public void componentMoved(ComponentEvent event)
  {
    _validate();
  }

  public void componentShown(ComponentEvent event)
  {
    _validate();
  }

  public void componentHidden(ComponentEvent event)
  {
    _validate();
  }

  public void desktopAdded(DesktopEvent event)
  {
  }

  public void desktopRemoved(DesktopEvent event)
  {
  }

  private void _validate()
  {
    if (!isEnabled())
      return;

    _comp.validate();
  }

  private Desktop   _desktop;
  private Component _comp;
  private boolean   _enabled = true;
}
