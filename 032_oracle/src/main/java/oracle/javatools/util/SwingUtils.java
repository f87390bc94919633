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
}
