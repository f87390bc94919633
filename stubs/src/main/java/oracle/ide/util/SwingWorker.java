/* Stand-in for the IDE platform's SwingWorker: construct() runs on a thread of its own, then
   finished() on the event thread. */
package oracle.ide.util;

import javax.swing.SwingUtilities;

public abstract class SwingWorker {
  private volatile Object value;

  public abstract Object construct();

  public void finished() {
  }

  public Object get() {
    return value;
  }

  public void start() {
    Thread t = new Thread(() -> {
      value = construct();
      SwingUtilities.invokeLater(this::finished);
    }, "SwingWorker");
    t.setDaemon(true);
    t.start();
  }
}
