/*
 * Forwards a mouse wheel event, when wheel scrolling is enabled, to a source implementing
 * MouseWheelScrolling as a block-or-unit flag, scroll amount and rotation, and consumes it only
 * when that source reports it scrolled.
 */
package oracle.ewt.scrolling;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Forwards mouse wheel events to sources that implement
 * MouseWheelScrolling.
 **/
class MouseWheelHandler
  implements MouseWheelListener
{
  MouseWheelHandler()
  {
  }
  
  public void mouseWheelMoved(MouseWheelEvent e)
  {
    // Consumed events are skipped so one notch is not applied twice.
    if (!MouseWheelUtils.isWheelScrollingEnabled() || e.isConsumed())
      return;

    Object o = e.getSource();
    if (o instanceof MouseWheelScrolling)
    {
      // 1 for block scrolling, 0 for unit scrolling
      int blockScrolling = 
        (e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL) ? 1 : 0;

      boolean scrolled =
        ((MouseWheelScrolling)o).handleWheelScrolling(blockScrolling,
                                                      e.getScrollAmount(),
                                                      e.getWheelRotation());
      // An unscrolled event stays unconsumed for other listeners.
      if (scrolled)
        e.consume();
    }
  }
}
