package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import oracle.dbtools.sqlmonitor.editor.SqlMonitorEditor;
import oracle.dbtools.unit_test.UtAddin;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * With no connection at all (a new user's first start), an item that asks for one shows the connection selector with its
 * empty list, so the user sees there is none; OK or Cancel leaves it and the item does nothing (the selector answered
 * null at once, and the items did nothing with no word). Needs a display.
 */
class ConnectionSelectorTest {

  @Test
  void withNoConnectionTheItemsShowTheEmptySelectorAndLeaveCleanly() throws Exception {
    UnitTestTest.host();
    DatabaseConnections store = DatabaseConnections.getInstance();
    java.util.Set<Window> kept0 = showing();
    Map<String, Properties> kept = new LinkedHashMap<>(); // the other tests' connections, put back at the end
    for (String name : store.listConnections()) {
      kept.put(name, store.getProperties(name));
      store.removeConnection(name);
    }
    Thread.sleep(1000); // what the other tests left running and the removal stops ends first: its errors are not this test's
    SwingUtilities.invokeAndWait(() -> { });
    java.util.Set<Window> before = showing();
    try {
      String repository = UtAddin.getRepositoryConnectionName();
      // Tools > Unit Test > Select Current Repository...: OK on the empty list chooses nothing
      SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("DefaultUTRepository"))::performAction);
      Dialog choice = AutoRestTest.waitForTitled("Repository Connection");
      assertEquals(0, FilesMenuTest.all(choice, JComboBox.class).get(0).getItemCount());
      AutoRestTest.click(choice, "OK");
      // Tools > Real Time SQL Monitor...: Cancel
      SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("SqlMonitor.OPEN"))::performAction);
      Dialog select = FilesMenuTest.waitFor("Select Connection");
      assertEquals(0, FilesMenuTest.all(select, JComboBox.class).get(0).getItemCount());
      AutoRestTest.click(select, "Cancel");
      Thread.sleep(300);
      SwingUtilities.invokeAndWait(() -> { });
      assertEquals(repository, UtAddin.getRepositoryConnectionName(), "no repository chosen");
      assertFalse(EditorManager.getEditorManager().getAllEditors().stream().anyMatch(e -> e instanceof SqlMonitorEditor), "no monitor opened");
      java.util.Set<Window> after = showing();
      after.removeAll(before);
      assertEquals(java.util.Collections.emptyList(), after.stream().flatMap(w -> FilesMenuTest.all((Dialog) w, javax.swing.JTextArea.class)
          .stream().map(javax.swing.JTextArea::getText)).toList(), "no dialog left, no error shown");
      assertEquals(java.util.Collections.emptySet(), after, "no dialog left");
    } finally {
      for (Window w : showing()) { // a failed step's own dialog closed, so no later test waits on it
        if (!kept0.contains(w)) {
          SwingUtilities.invokeAndWait(w::dispose);
        }
      }
      for (Map.Entry<String, Properties> e : kept.entrySet()) {
        store.addConnection(e.getKey(), e.getValue());
      }
    }
  }

  /** Tools > Unit Test > Select Current Repository... by the keyboard: Escape is Cancel (the chooser took no Escape) and chooses nothing. */
  @Test
  void escapeCancelsTheConnectionChooser() throws Exception {
    UnitTestTest.host();
    String repository = UtAddin.getRepositoryConnectionName();
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("DefaultUTRepository"))::performAction);
    Dialog choice = AutoRestTest.waitForTitled("Repository Connection");
    SwingUtilities.invokeAndWait(() -> CloudMigrationTest.key(FilesMenuTest.all(choice, JComboBox.class).get(0), java.awt.event.KeyEvent.VK_ESCAPE));
    boolean showing = choice.isShowing();
    SwingUtilities.invokeAndWait(choice::dispose);
    assertFalse(showing, "Escape closed the chooser");
    Thread.sleep(300);
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals(repository, UtAddin.getRepositoryConnectionName(), "no repository chosen");
  }

  private static java.util.Set<Window> showing() {
    java.util.Set<Window> shown = new java.util.HashSet<>();
    for (Window w : Window.getWindows()) {
      if (w instanceof Dialog && w.isShowing()) {
        shown.add(w);
      }
    }
    return shown;
  }
}
