package area;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;

/**
 * A test still running after {@value #LIMIT_MINUTES} minutes is stuck (the whole run takes less): the threads' stacks are
 * printed, the deadlocked ones, the tests' thread and the event thread last, and the test JVM ends, so that the run fails with the place it
 * stuck instead of running into CI's time limit. Registered for the run's launcher by META-INF/services.
 */
public class StuckTestWatchdog implements TestExecutionListener {
  private static final int LIMIT_MINUTES = 6;
  private volatile String running;
  private volatile long since;

  public StuckTestWatchdog() {
    Thread t = new Thread(this::watch, "stuck-test-watchdog");
    t.setDaemon(true);
    t.start();
  }

  @Override
  public void executionStarted(TestIdentifier test) {
    running = test.getDisplayName() + " (" + test.getUniqueId() + ")";
    since = System.currentTimeMillis();
  }

  @Override
  public void executionFinished(TestIdentifier test, TestExecutionResult result) {
    since = System.currentTimeMillis(); // the class's next test, or its end, starts the clock again
  }

  private void watch() {
    while (true) {
      try {
        Thread.sleep(10_000);
      } catch (InterruptedException e) {
        return;
      }
      if (running != null && System.currentTimeMillis() - since > LIMIT_MINUTES * 60_000L) {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long[] deadlocked = threads.findDeadlockedThreads();
        StringBuilder out = new StringBuilder();
        ThreadInfo edt = null;
        ThreadInfo main = null;
        for (ThreadInfo info : threads.dumpAllThreads(true, true)) {
          if (info.getThreadName().startsWith("AWT-EventQueue")) {
            edt = info;
          } else if (info.getThreadName().equals("main")) { // the thread that runs the tests
            main = info;
          } else if (deadlocked == null || java.util.Arrays.stream(deadlocked).noneMatch(id -> id == info.getThreadId())) {
            out.append(stack(info));
          }
        }
        if (deadlocked != null) {
          out.append("DEADLOCKED:\n");
          for (ThreadInfo info : threads.getThreadInfo(deadlocked, true, true)) {
            out.append(stack(info));
          }
        }
        out.append(main == null ? "" : stack(main));
        out.append(edt == null ? "no event thread\n" : stack(edt));
        out.append("STUCK for ").append(LIMIT_MINUTES).append(" minutes: ").append(running).append('\n');
        System.err.print(out);
        System.err.flush();
        try {
          Thread.sleep(5_000); // the run's output is sent on to Maven by a thread of its own
        } catch (InterruptedException e) {
          // ends now
        }
        Runtime.getRuntime().halt(3);
      }
    }
  }

  /** The thread's whole stack (ThreadInfo.toString stops at 8 frames) down to JUnit's, with the locks it holds and waits for. */
  private static String stack(ThreadInfo info) {
    StringBuilder s = new StringBuilder("\"" + info.getThreadName() + "\" " + info.getThreadState());
    if (info.getLockInfo() != null) {
      s.append(" on ").append(info.getLockInfo()).append(info.getLockOwnerName() == null ? "" : " owned by \"" + info.getLockOwnerName() + "\"");
    }
    s.append('\n');
    for (StackTraceElement e : info.getStackTrace()) {
      if (e.getClassName().startsWith("org.junit.")) { // JUnit's own frames below the test
        s.append("\t...\n");
        break;
      }
      s.append("\tat ").append(e).append('\n');
    }
    for (java.lang.management.MonitorInfo m : info.getLockedMonitors()) {
      s.append("\tholds ").append(m).append(" (at ").append(m.getLockedStackFrame()).append(")\n");
    }
    return s.toString();
  }
}
