package oracle.ewt.laf.oracle;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.lwWindow.Desktop;
import oracle.ewt.lwAWT.lwWindow.WindowManager;
import oracle.ewt.lwAWT.lwWindow.laf.BaseWindowManager;
import oracle.ewt.plaf.DesktopUI;

/**
 * The Oracle look and feel UI delegate for a Desktop.
 */
public class OracleDesktopUI extends OracleComponentUI
                             implements DesktopUI
{
// ---------------------------------------------------------------------
// ----------------------------- METHODS -------------------------------
// ---------------------------------------------------------------------

  /**
   * Constructs an OracleDesktopUI for the specified Desktop.
   * @param component the Desktop that needs a UI delegate
   */

  public OracleDesktopUI (LWComponent component)
  {
    super(component);
  }

  /**
   * Return a BaseWindowManager.
   */
  public WindowManager getWindowManager(LWComponent component)
  {
    return _windowManager;
  }
    
  public void installUI(LWComponent component)
  {
    // A new window manager for each install, tied to this desktop; getWindowManager returns null
    // until installUI has run.
    _windowManager = new BaseWindowManager();
    _windowManager.setDesktop((Desktop)component);
  }
    
  public void uninstallUI (LWComponent component)
  {
    // Detaches the desktop before dropping the manager; calling this before installUI throws
    // NullPointerException.
    _windowManager.setDesktop(null);
    _windowManager = null;
  }
  
  // Tracks the BaseWindowManager to return
  private BaseWindowManager  _windowManager;
}
