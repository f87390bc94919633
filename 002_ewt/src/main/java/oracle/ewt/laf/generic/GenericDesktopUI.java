/*
 * Gives each desktop its own BaseWindowManager: installUI creates one and binds it to the
 * component, and uninstallUI unbinds it and drops it.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.lwWindow.Desktop;
import oracle.ewt.lwAWT.lwWindow.WindowManager;
import oracle.ewt.lwAWT.lwWindow.laf.BaseWindowManager;
import oracle.ewt.plaf.DesktopUI;

public class GenericDesktopUI extends BasicComponentUI
                              implements DesktopUI
{
  public GenericDesktopUI(LWComponent comp)
  {
    super(comp);
  }

  public WindowManager getWindowManager(
    LWComponent comp)
  {
    // Returns null before installUI or after uninstallUI.
    return _windowManager;
  }

  public void installUI(
    LWComponent comp)
  {
    // comp must be a Desktop. A new manager is made on each install, so any earlier manager held
    // by this UI is replaced.
    _windowManager = new BaseWindowManager();
    _windowManager.setDesktop((Desktop) comp);
  }

  public void uninstallUI(
    LWComponent comp)
  {
    // Must follow installUI, since the field is otherwise null.
    _windowManager.setDesktop(null);
    _windowManager = null;
  }

  private BaseWindowManager _windowManager;
}
