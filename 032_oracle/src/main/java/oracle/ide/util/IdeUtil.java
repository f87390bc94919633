package oracle.ide.util;

import java.awt.Component;
import java.awt.Window;

/**
 * Small IDE helpers: the encoding of files and placing windows.
 */
public final class IdeUtil {
  private IdeUtil() {
  }

  /** Whether the IDE runs without a display. */
  public static boolean isHeadless() {
    return java.awt.GraphicsEnvironment.isHeadless();
  }

  /** The encoding the IDE reads and writes files in (ide.encoding, else UTF-8). */
  public static String getIdeEncoding() {
    return System.getProperty("ide.encoding", "UTF-8");
  }

  /** Runs runnable on the event thread once the repaints already queued there are done. */
  public static void invokeAfterRepaint(Runnable runnable) {
    oracle.bali.ewt.util.PaintUtils.invokeAfterRepaint(runnable);
  }

  /** The IDE's main window. */
  /** The program's name, as the IDE shows it in titles. */
  public static String getProgramName() {
    return oracle.ide.Ide.getProgramName();
  }

  public static java.awt.Frame getMainWindow() {
    return oracle.ide.Ide.getMainWindow();
  }

  public static void centerWindow(Component parent, Window w) {
    w.setLocationRelativeTo(parent);
  }
}
