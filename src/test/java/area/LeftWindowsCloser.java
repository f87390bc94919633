package area;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;

/**
 * The test classes share one JVM and one display: a dialog or frame that a class left showing (a failed test's, an error shown
 * late, a Cancel clicked as the class ended) held the focus and covered the IDE's window for the classes after it, whose
 * typing and dragging then failed. At each class's end they are named and disposed; the IDE's main window stays. Registered
 * for the run's launcher by META-INF/services.
 */
public class LeftWindowsCloser implements TestExecutionListener {
  @Override
  public void executionFinished(TestIdentifier test, TestExecutionResult result) {
    if (!test.getSource().filter(ClassSource.class::isInstance).isPresent() || GraphicsEnvironment.isHeadless()
        || Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("AWT-EventQueue"))) { // no window shown yet
      return;
    }
    try {
      SwingUtilities.invokeAndWait(() -> {
        for (Window w : Window.getWindows()) {
          if (w.isShowing() && (w instanceof Dialog || w instanceof Frame) && !w.getClass().getName().equals("oracle.ide.IdeMainWindow")) {
            System.err.println("left showing after " + test.getDisplayName() + ": " + w.getClass().getName() + " "
                + (w instanceof Dialog ? ((Dialog) w).getTitle() : ((Frame) w).getTitle()));
            w.dispose();
          }
        }
      });
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
