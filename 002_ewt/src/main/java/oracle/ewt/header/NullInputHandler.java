/*
 * A HeaderItemInputHandler that ignores all mouse input: each of its seven handlers has an empty
 * body. Callers share one instance from getHeaderItemInputHandler instead of creating their own.
 */
package oracle.ewt.header;

import java.awt.event.MouseEvent;

public class NullInputHandler implements HeaderItemInputHandler
{
  /**
   * Creates the shared instance on the first call and returns that same object afterwards.
   */
  public static NullInputHandler getHeaderItemInputHandler()
  {
    if (_sInputHandler == null)
    {
      _sInputHandler = new NullInputHandler();
    }

    return _sInputHandler;
  }

  public void mousePressed(MouseEvent  e,
                           Header   header,
                           int         index)
  {
  }

  public void mouseClicked(MouseEvent  e,
                           Header   header,
                           int         index)
  {
  }

  public void mouseDragged(MouseEvent  e,
                           Header   header,
                           int         index)
  {
  }

  public void mouseReleased(MouseEvent  e,
                            Header   header,
                            int         index)
  {
  }

  public void mouseEntered(MouseEvent  e,
                           Header   header,
                           int         index)
  {
  }

  public void mouseExited(MouseEvent  e,
                          Header   header,
                          int         index)
  {
  }

  public void mouseMoved(MouseEvent  e,
                         Header   header,
                         int         index)
  {
  }

  /**
   * Protected, so code outside the package gets an instance from getHeaderItemInputHandler or
   * through a subclass.
   */
  protected NullInputHandler()
  {
    // does nothing
  }

  private static NullInputHandler _sInputHandler = null;
}
