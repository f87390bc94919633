/* Stand-in for the IDE platform's ExitCommand: asks each shutdown hook, runs them, saves the
   preferences, closes the main window and ends the program (unless ide.exit.noHalt is set). */
package oracle.ide.cmd;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.Ide;
import oracle.ide.config.Preferences;

public class ExitCommand {
  private static final List<ShutdownHook> HOOKS = new ArrayList<>();

  public static synchronized void addShutdownHook(ShutdownHook h) {
    HOOKS.add(h);
  }

  public static synchronized void removeShutdownHook(ShutdownHook h) {
    HOOKS.remove(h);
  }

  /** True when the program shut down; false when a hook refused. */
  public static boolean exit() {
    List<ShutdownHook> hooks;
    synchronized (ExitCommand.class) {
      hooks = new ArrayList<>(HOOKS);
    }
    for (ShutdownHook h : hooks) {
      if (!h.canShutdown()) {
        return false;
      }
    }
    Runnable shutdown = () -> {
      for (ShutdownHook h : hooks) {
        try {
          h.shutdown();
        } catch (Throwable t) { // a hook that fails keeps none of the others from running
          java.util.logging.Logger.getLogger(ExitCommand.class.getName()).log(java.util.logging.Level.WARNING, t.toString(), t);
        }
      }
    };
    if (java.awt.EventQueue.isDispatchThread()) { // the hooks run off the event thread, as the platform's (the worksheet's
      // waits for the event thread to close its editors), which goes on meanwhile
      java.awt.SecondaryLoop loop = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
      new Thread(() -> {
        try {
          shutdown.run();
        } finally {
          java.awt.EventQueue.invokeLater(loop::exit);
        }
      }, "IDE exit").start();
      loop.enter();
    } else {
      shutdown.run();
    }
    try {
      Preferences.getPreferences().save();
    } catch (java.io.IOException e) {
      java.util.logging.Logger.getLogger("oracle.ide.config.Preferences").warning("preferences not saved: " + e);
    }
    if (Ide.getMainWindow() != null) {
      Ide.getMainWindow().dispose();
    }
    if (!Boolean.getBoolean("ide.exit.noHalt")) {
      System.exit(0);
    }
    return true;
  }
}
