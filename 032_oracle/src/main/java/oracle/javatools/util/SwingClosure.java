package oracle.javatools.util;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Work done on the event thread: {@link #run} calls {@link #runImpl} there (at once when already
 * on it, else waiting for it) and hands its failure back as a {@link ClosureException}.
 */
public abstract class SwingClosure {
  private final boolean wait;

  protected SwingClosure() {
    this(true);
  }

  /** @param wait whether run waits for the work to be done (it always does on the event thread) */
  protected SwingClosure(boolean wait) {
    this.wait = wait;
  }

  protected abstract void runImpl() throws Exception;

  public void run() throws ClosureException {
    Exception[] failure = new Exception[1];
    Runnable r = () -> {
      try {
        runImpl();
      } catch (Exception e) {
        failure[0] = e;
      }
    };
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else if (!wait) {
      SwingUtilities.invokeLater(() -> {
        r.run();
        if (failure[0] != null) {
          Thread t = Thread.currentThread();
          t.getUncaughtExceptionHandler().uncaughtException(t, failure[0]);
        }
      });
      return;
    } else {
      try {
        SwingUtilities.invokeAndWait(r);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new ClosureException(e);
      } catch (InvocationTargetException e) {
        throw new ClosureException(e.getCause());
      }
    }
    if (failure[0] != null) {
      throw new ClosureException(failure[0]);
    }
  }
}
