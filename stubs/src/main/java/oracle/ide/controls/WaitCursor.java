/* Stand-in for the IDE platform's WaitCursor: the busy cursor over a component's window while
   work goes on (show, then hide). */
package oracle.ide.controls;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.SwingUtilities;

public class WaitCursor {
  private final Component component;
  private Cursor previous;

  public WaitCursor(Component component) {
    this.component = component;
  }

  public void show() {
    run(() -> {
      if (component != null) {
        previous = component.getCursor();
        component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }
    });
  }

  /** Shows the busy cursor (the platform's delay before it shows is not kept). */
  public void show(int delay) {
    show();
  }

  public void hide() {
    run(() -> {
      if (component != null) {
        component.setCursor(previous);
      }
    });
  }

  private static void run(Runnable r) {
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }
}
