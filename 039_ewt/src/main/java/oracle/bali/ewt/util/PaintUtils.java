package oracle.bali.ewt.util;

import javax.swing.SwingUtilities;

/**
 * Painting helpers.
 */
public final class PaintUtils
{
  private PaintUtils()
  {
  }

  /**
   * Runs <code>runnable</code> on the event thread once the repaints
   * already queued there have been processed.
   */
  public static void invokeAfterRepaint(Runnable runnable)
  {
    SwingUtilities.invokeLater(runnable);
  }
}
