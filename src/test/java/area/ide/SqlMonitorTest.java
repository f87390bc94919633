/*
 * Drives the Real Time SQL Monitor action through the running IDE host, doing all Swing work on
 * the event thread. A shared setup registers a connection to the emulator and either starts the
 * host or shows its main window again. Each test picks a connection in the Select Connection
 * dialog and reads the dialog that follows. One test expects a refusal that names the tuning pack
 * and the connection, with no monitor editor left open afterwards. The other expects a
 * connection-failed message for a URL that cannot be opened.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.sqlmonitor.editor.SqlMonitorEditor;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;

/** Tools > Real Time SQL Monitor in the IDE host; needs a display (skipped when there is none). */
class SqlMonitorTest {
  @BeforeAll
  static void start() throws Exception {
    // An assumption that fails in a BeforeAll method skips every test in the class, before any
    // connection is registered or window shown.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    // The name registered here is the one the first test selects in the combo box and looks for in
    // the refusal text.
    Connections.getInstance().addConnection("emulator-monitor", p);
    // Another test class in the same JVM may already have started the host; in that case only the
    // main window's visibility is restored.
    if (Ide.getMainWindow() == null) {
      // The system and work directories go under a fresh temporary folder and are set before the
      // host starts.
      Path home = Files.createTempDirectory("ide-monitor");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      // invokeAndWait returns only after start has run on the event thread, so the tests begin
      // with the main window built.
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  /** The monitor needs the tuning pack, which the connection's database (the emulator) does not enable: it says so and opens nothing. */
  @Test
  void theMonitorOpensOnlyWhereTheTuningPackIsEnabled() throws Exception {
    IdeAction open = IdeAction.find(Ide.findCmdID("SqlMonitor.OPEN"));
    assertTrue(open != null && "Real Time SQL Monitor...".equals(open.getValue(javax.swing.Action.NAME)), "in the Tools menu");
    // invokeLater is used because the action shows a dialog. If that dialog is modal,
    // invokeAndWait would not return until it closed, and the waiting below would never run.
    SwingUtilities.invokeLater(open::performAction);
    JDialog select = (JDialog) FilesMenuTest.waitFor("Select Connection");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(select, javax.swing.JComboBox.class).get(0).setSelectedItem("emulator-monitor");
      // The selection and the OK click run in one event-thread task, so OK reads the connection
      // just chosen.
      ConnectionDialogTest.button(select, "OK").doClick();
    });
    JDialog refused = (JDialog) FilesMenuTest.waitFor("Management Pack Not Enabled");
    StringBuilder text = new StringBuilder();
    // Both the option pane messages and any labels are collected, because the refusal text may sit
    // in either.
    FilesMenuTest.all(refused, javax.swing.JOptionPane.class).forEach(o -> text.append(o.getMessage()));
    FilesMenuTest.all(refused, javax.swing.JLabel.class).forEach(l -> text.append(l.getText()));
    // The dialog is disposed before the assertion, so a failed check does not leave it open for
    // the next test.
    SwingUtilities.invokeAndWait(refused::dispose);
    assertTrue(text.toString().contains("TUNING") && text.toString().contains("emulator-monitor"), text::toString);
    // The pause and the empty invokeAndWait let any editor opening queued after the refusal finish
    // first. Without them the absence check could pass too early.
    Thread.sleep(300);
    SwingUtilities.invokeAndWait(() -> { });
    assertFalse(EditorManager.getEditorManager().getAllEditors().stream().anyMatch(e -> e instanceof SqlMonitorEditor), "no monitor opened");
  }

  /** A connection whose database cannot be reached is reported as such, not as a database without the tuning pack. */
  @Test
  void aConnectionThatCannotBeOpenedIsReportedAsSuch() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:nosuchdriver:x");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("refusing-monitor", p);
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("SqlMonitor.OPEN"))::performAction);
    JDialog select = (JDialog) FilesMenuTest.waitFor("Select Connection");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(select, javax.swing.JComboBox.class).get(0).setSelectedItem("refusing-monitor");
      ConnectionDialogTest.button(select, "OK").doClick();
    });
    // The connection-failed dialog is expected instead of the management-pack refusal, so an
    // unreachable database is not mistaken for a missing pack.
    JDialog failed = (JDialog) FilesMenuTest.waitFor("Connection Failed");
    StringBuilder text = new StringBuilder();
    FilesMenuTest.all(failed, javax.swing.JOptionPane.class).forEach(o -> text.append(o.getMessage()));
    SwingUtilities.invokeAndWait(failed::dispose);
    assertTrue(text.toString().contains("refusing-monitor could not be opened"), text::toString);
  }
}
