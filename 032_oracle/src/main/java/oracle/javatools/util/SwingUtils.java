package oracle.javatools.util;

import java.awt.Frame;
import java.awt.Window;

/**
 * Swing helpers: the program's main window (the first visible frame).
 */
public final class SwingUtils {
  private SwingUtils() {
  }

  public static Window getMainWindow() {
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible()) {
        return f;
      }
    }
    return null;
  }

  /** Runs the task on the event thread: now when called there, else later. */
  public static void dispatch(Runnable task) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
      task.run();
    } else {
      javax.swing.SwingUtilities.invokeLater(task);
    }
  }

  /** Runs the task on the event thread once the repaints already asked for are done. */
  public static void invokeAfterRepaint(Runnable task) {
    javax.swing.SwingUtilities.invokeLater(task);
  }
}
