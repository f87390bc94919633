/*
 * Drives a running IDE as a user would, to check that DBMS output reaches its window. A one-time
 * setup registers an emulator connection and starts the IDE host if no main window exists yet. The
 * test then opens View > DBMS Output, enables output on that connection through the Select
 * Connection dialog, opens a worksheet on the same connection and runs a block that calls
 * put_line. Each step waits for the one before, by polling or by blocking on the event thread,
 * because the IDE answers these actions asynchronously.
 */
package area.ide;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.commands.dbmsoutput.DbmsOutputPane;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.editor.EditorManager;
import oracle.javatools.editor.BasicEditorPane;

/** View > DBMS Output: the window enabled on a connection shows what a block run in a worksheet put; needs a display. */
class DbmsOutputTest {
  @BeforeAll
  static void start() throws Exception {
    // The class is skipped rather than failed where AWT cannot open windows, since every step
    // needs real Swing components.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    // The connection is added before the host may start, so it is already in the list the selector
    // offers later.
    Connections.getInstance().addConnection("emulator-dbms", p);
    // Another test class may already have started the host in this JVM, and the main window is how
    // that is detected.
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-dbms");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      // invokeAndWait returns only once the host's start has run to its end on the event thread.
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
  }

  @Test
  void theWindowEnabledOnAConnectionShowsWhatABlockPut() throws Exception {
    // View > DBMS Output opens the window
    SwingUtilities.invokeAndWait(() -> {
      JMenu view = null;
      // The menu is matched by its shown label; if several menus matched, the last one would be
      // kept.
      for (int i = 0; i < Ide.getMainWindow().getJMenuBar().getMenuCount(); i++) {
        if ("View".equals(Ide.getMainWindow().getJMenuBar().getMenu(i).getText())) {
          view = Ide.getMainWindow().getJMenuBar().getMenu(i);
        }
      }
      // JMenu.getItem answers null for entries that are not menu items, such as separators, hence
      // the null check.
      for (int i = 0; i < view.getItemCount(); i++) {
        JMenuItem item = view.getItem(i);
        if (item != null && "DBMS Output".equals(item.getText())) {
          item.doClick();
        }
      }
    });
    // The pane is made by the menu action, so the wait checks both that the instance exists and
    // that it shows.
    WorksheetTest.waitUntil(() -> DbmsOutputPane.getInstance() != null && DbmsOutputPane.getInstance().isShowing(), () -> "the window shows");
    DbmsOutputPane pane = DbmsOutputPane.getInstance();
    // its New button enables DBMS output on the chosen connection, in a tab of its own
    SwingUtilities.invokeLater(() -> FilesMenuTest.all(pane.getToolbar(), AbstractButton.class).get(0).doClick());
    JDialog select = (JDialog) FilesMenuTest.waitFor("Select Connection");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(select, javax.swing.JComboBox.class).get(0).setSelectedItem("emulator-dbms");
      ConnectionDialogTest.button(select, "OK").doClick();
    });
    // Enabled is read for the pane's current connection, the one just chosen in the dialog.
    WorksheetTest.waitUntil(() -> pane.isEnabled(pane.getCurrentConnection()), () -> "output enabled");
    SwingUtilities.invokeAndWait(() -> { }); // the task that enables it is queued
    // The test waits on the background task named Enable DBMS_OUTPUT before running the block.
    RaptorTaskManager.getInstance().wait4(List.of("Enable DBMS_OUTPUT"), new Object());

    // a block run in a worksheet on that connection: its lines in the connection's tab
    oracle.dbtools.worksheet.editor.WorksheetOpenController.openWorksheetWizard("emulator-dbms");
    // Answers the front editor only when it is a worksheet on the emulator connection, else null,
    // so the wait below ends once the wizard's worksheet is in front.
    Supplier<Worksheet> ws = () -> EditorManager.getEditorManager().getCurrentEditor() instanceof Worksheet
        && "emulator-dbms".equals(((Worksheet) EditorManager.getEditorManager().getCurrentEditor()).getConnectionName())
        ? (Worksheet) EditorManager.getEditorManager().getCurrentEditor() : null;
    WorksheetTest.waitUntil(() -> ws.get() != null, () -> "a worksheet opens");
    // The script ends with a lone slash line, which ends the PL/SQL block so that it runs.
    WorksheetTest.run(ws.get(), "Worksheet.RunScript", "begin\n  dbms_output.put_line('hello from the block');\nend;\n/\n");
    // Joins the text of every editor pane in the window, so the line is found whichever tab holds
    // it; the same supplier gives the failure message.
    Supplier<String> text = () -> FilesMenuTest.all(pane, BasicEditorPane.class).stream().map(BasicEditorPane::getText)
        .reduce("", String::concat);
    WorksheetTest.waitUntil(() -> text.get().contains("hello from the block"), text);
  }
}
