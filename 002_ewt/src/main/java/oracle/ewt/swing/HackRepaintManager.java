package oracle.ewt.swing;

import java.awt.Component;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

// Works around the standard RepaintManager's handling of invalid components.

class HackRepaintManager extends RepaintManager
{
  /**
   * Installs only once per class load, however many buffered containers trigger it.
   */
  public static void install()
  {
    if (!_sInstalled)
    {
      _sInstalled = true;
      RepaintManager.setCurrentManager(new HackRepaintManager());
    }
  }
  
  /**
   * Walks up from comp. A CellRendererPane or a non-displayable ancestor drops the request, and a
   * validate root hands it to the standard manager.
   */
  public void addInvalidComponent(JComponent comp)
  {
    // Ignore invalidations on components that aren't displayable
    // or that live inside a CellRendererPane.
    Component comp2 = comp;

    while (comp2 != null)
    {
      if ((comp2 instanceof CellRendererPane) || !comp2.isDisplayable())
      {
        // Just ignore it.
        return;
      }
      else if (!(comp2 instanceof JComponent) || !((JComponent) comp2).isValidateRoot())
      {
        comp2 = comp2.getParent();
      }
      else
      {
        // Just invalidate the proper component.  Ignore rest.
        super.addInvalidComponent(comp);
        return;
      }
    }

    // No validate root found; validate the component later.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        comp.validate();
      }
    });
  }

  private static boolean _sInstalled = false;
}
