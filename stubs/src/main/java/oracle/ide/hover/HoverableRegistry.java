/* Stand-in for the IDE platform's HoverableRegistry: while a component is registered, resting the
   mouse on it asks its hoverable for an "info" hover and shows it. */
package oracle.ide.hover;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.Timer;

public final class HoverableRegistry {
  private static final Map<JComponent, MouseAdapter> LISTENERS = Collections.synchronizedMap(new WeakHashMap<>());

  private HoverableRegistry() {
  }

  public static void registerComponent(JComponent c, Hoverable h) {
    MouseAdapter l = new MouseAdapter() {
      private final Timer timer = new Timer(750, null);
      private MouseEvent last;

      {
        timer.setRepeats(false);
        timer.addActionListener(e -> {
          java.awt.Point p = last.getLocationOnScreen();
          h.hover(p, java.util.Arrays.asList(HoverFlavor.getFlavor("info")));
        });
      }

      public void mouseMoved(MouseEvent e) {
        last = e;
        timer.restart();
      }

      public void mouseExited(MouseEvent e) {
        timer.stop();
      }
    };
    unregisterComponent(c, h);
    LISTENERS.put(c, l);
    c.addMouseListener(l);
    c.addMouseMotionListener(l);
  }

  public static void unregisterComponent(JComponent c, Hoverable h) {
    MouseAdapter l = LISTENERS.remove(c);
    if (l != null) {
      c.removeMouseListener(l);
      c.removeMouseMotionListener(l);
    }
  }
}
