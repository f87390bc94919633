package oracle.ewt.lwAWT.lwText;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This finds the width of the text cursor, from the "win.caret.width"
 * desktop property when the toolkit provides it, and 1 otherwise.
 */

final class CursorUtils
{
  public static final int getcaretWidth()
  {
    // -1 means the width has not been read yet; it is read once, then kept current by the
    // listener.
    if (_sCaretWidth == -1)
    {
      // This only works on Windows
      Object caretWidthProp = Toolkit.getDefaultToolkit().getDesktopProperty("win.caret.width");

      // Motif (or some other non-Windows)
      if (caretWidthProp == null)
      {
        // Without the property the width stays 1 and no listener is added.
        _sCaretWidth = _DEF_CARET_WIDTH;
      }
      else
      {
        // Expects the property value to be an Integer.
        _sCaretWidth = ((Integer)caretWidthProp).intValue();

        // Update _sCaretWidth upon detecting a change in the property.
        Toolkit.getDefaultToolkit().addPropertyChangeListener(
          "win.caret.width", _getListener());
      }
    }

    return _sCaretWidth;
  }


  private static final Listener _getListener()
  {
    if (_sListener == null)
      _sListener = new Listener();

    return _sListener;
  }


  // Caret width property change listener.
  private static class Listener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent event)
    {
      // Re-reads the desktop property rather than using the event's new value.
      _sCaretWidth = ((Integer)Toolkit.getDefaultToolkit().getDesktopProperty(
        "win.caret.width")).intValue();
    }
  }


  private static int _sCaretWidth = -1;
  private static final int _DEF_CARET_WIDTH = 1;
  private static Listener _sListener;
}
