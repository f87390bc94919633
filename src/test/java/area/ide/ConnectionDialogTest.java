/*
 * Drives the IDE's New Database Connection dialog through its Swing components and checks two
 * paths: a failed Test, then a Connect that shows the connection in the navigator and saves it,
 * and Escape closing the dialog with nothing saved. start runs once before the tests and either
 * boots the IDE host in a new temporary directory or shows the main window left by an earlier
 * start in this JVM. Tests post the menu action with invokeLater so the test thread stays free to
 * wait for the dialog, then set fields and click buttons inside invokeAndWait on the event thread.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.jdeveloper.db.DatabaseConnections;

/** File > New Connection in the IDE host; needs a display (skipped when there is none). */
class ConnectionDialogTest {
  @BeforeAll
  static void start() throws Exception {
    // Aborts the class rather than failing it when there is no display.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    // The properties are set before IdeHost.start so the new host reads its settings from the
    // temporary directory.
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-conn");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      // The IDE is already up in this JVM, so it is not started twice; only its window is shown
      // again.
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  /**
   * Returns the first button under c whose text equals text exactly, and fails the test with the
   * missing label otherwise; ConnectionFoldersTest also uses it.
   */
  static JButton button(Container c, String text) {
    for (JButton b : FilesMenuTest.all(c, JButton.class)) {
      if (text.equals(b.getText())) {
        return b;
      }
    }
    throw new AssertionError("no button " + text);
  }

  @Test
  void aNewConnectionIsTestedSavedListedAndKept() throws Exception {
    // The nanoTime suffix keeps the name unique, so a connection saved by an earlier run cannot
    // clash with it.
    String name = "emu-dialog" + System.nanoTime();
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.NewConnection")).performAction());
    JDialog d = (JDialog) FilesMenuTest.waitFor("New Database Connection");
    List<JTextField> f = FilesMenuTest.all(d, JTextField.class); // name, user, password, url
    // The lambda cannot assign a captured local, so the status text is handed out through a
    // one-element array.
    String[] status = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      f.get(0).setText(name);
      f.get(1).setText("HR");
      f.get(2).setText("hr");
      f.get(3).setText("jdbc:nosuch:db");
      button(d, "Test").doClick();
      // The label is read in the same event-thread task as the click, so the result of Test is in
      // place; orElse("") makes a missing label fail the assertion instead of throwing.
      status[0] = FilesMenuTest.all(d, JLabel.class).stream().map(JLabel::getText)
          .filter(t -> t.startsWith("Status")).findFirst().orElse("");
    });
    assertTrue(status[0].startsWith("Status : Failure - "), status[0]);

    SwingUtilities.invokeAndWait(() -> {
      f.get(3).setText("jdbc:emulator");
      // The final password assertion relies on this first check box being selected before Connect.
      FilesMenuTest.all(d, JCheckBox.class).get(0).setSelected(true);
      button(d, "Connect").doClick();
    });
    assertTrue(!d.isDisplayable(), "Connect closes the dialog");
    assertTrue(Connections.getInstance().isConnectionOpen(name), "connected");

    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTreeNode root = (NavigatorTreeNode) nav.getTree().getModel().getRoot();
    List<String> shown = NavigatorTest.labels(root);
    // The connection's row may be added after Connect returns, so the labels are read again every
    // 100 ms for up to 5 s.
    for (long end = System.currentTimeMillis() + 5_000; !shown.contains(name) && System.currentTimeMillis() < end; Thread.sleep(100)) {
      shown = NavigatorTest.labels(root);
    }
    assertTrue(shown.contains(name), shown::toString);

    // what the next start reads
    Properties kept = DatabaseConnections.getPrivateInstance(DatabaseConnections.getInstance().getURL()).getProperties(name);
    assertNotNull(kept, "kept in the connection store's file");
    assertEquals("HR", kept.getProperty("user"));
    assertEquals("jdbc:emulator", kept.getProperty("customUrl"));
    assertEquals("hr", kept.getProperty("password"), "saved, as asked");
  }

  /** The new connection dialog by the keyboard: Escape is Cancel (it took Enter as Connect but no Escape) and keeps nothing. */
  @Test
  void escapeCancelsTheNewConnectionDialog() throws Exception {
    String name = "emu-escape" + System.nanoTime();
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.NewConnection")).performAction());
    JDialog d = (JDialog) FilesMenuTest.waitFor("New Database Connection");
    SwingUtilities.invokeAndWait(() -> {
      JTextField field = FilesMenuTest.all(d, JTextField.class).get(0);
      field.setText(name);
      CloudMigrationTest.key(field, java.awt.event.KeyEvent.VK_ESCAPE);
    });
    // Read before dispose, and the dialog is disposed either way so a failing run leaves no window
    // open.
    boolean showing = d.isShowing();
    SwingUtilities.invokeAndWait(d::dispose);
    assertTrue(!showing, "Escape closed the dialog");
    // A null from the store means the typed name was never saved.
    assertTrue(DatabaseConnections.getInstance().getProperties(name) == null, "nothing kept");
  }
}
