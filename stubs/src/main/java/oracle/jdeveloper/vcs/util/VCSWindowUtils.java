/* Stand-in for the IDE platform's versioning API: the window a versioning dialog opens over. */
package oracle.jdeveloper.vcs.util;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

import oracle.ide.Ide;

public final class VCSWindowUtils {
  private VCSWindowUtils() {
  }

  /** The focused window, else the IDE's main window. */
  public static Window getCurrentWindow() {
    Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    return w != null ? w : Ide.getMainWindow();
  }
}
