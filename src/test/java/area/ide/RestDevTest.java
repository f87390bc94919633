/*
 * Drives the running IDE's database navigator against an emulator connection named
 * emulator-restdev. Each test first calls start, which boots the IDE only when no main window
 * exists yet, registers that connection and shows the navigator. The tests then find tree nodes
 * through helpers from sibling test classes and select them on the event thread. They click menu
 * items or run actions, and check the resulting folder contents, dialogs, wizard script or
 * clipboard text. The IDE, its connection registry and the system clipboard are shared by all
 * tests.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

/**
 * The REST objects of a connection in the database navigator (061): its REST Data Services folder lists them, a row offers their actions, and
 * Save to Clipboard (RestDevController) exports a role's definition as a script; the emulator has no REST views, so the
 * role's row is made here as the folders list it. Needs a display (skipped when there is none).
 */
class RestDevTest {
  /**
   * Calls Assumptions.assumeFalse so that JUnit reports a headless run as skipped rather than
   * failed; the IDE boots only on the first call, and later calls only re-register the connection
   * and re-show the navigator.
   */
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      // A fresh temporary directory supplies the system and work directories, so the booted IDE
      // reads and writes nothing from earlier runs.
      Path home = Files.createTempDirectory("ide-rd");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      // invokeAndWait runs the start on the event thread and blocks until it completes, so the
      // connection and navigator steps below find a started IDE.
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    // Every test looks up the connection under this name, both in the registry and as the label of
    // its navigator node.
    Connections.getInstance().addConnection("emulator-restdev", p);
    // The show action runs on the event thread, and only after it has run can getNavigatorWindow
    // hand the tests a tree.
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
  }

  /** The REST Data Services folder of a connection (061's navigator definition) lists its modules; a missing view leaves a folder empty. */
  @Test
  void theRestFolderListsTheConnectionsModules() throws Exception {
    start();
    try (Statement s = Connections.getInstance().getConnection("emulator-restdev").createStatement()) {
      // The folder's query reads user_ords_modules, so creating it as a table gives the Modules
      // folder rows; the finally block drops it so that later tests see no such table.
      s.executeUpdate("create table user_ords_modules (name varchar(255))");
      try {
        s.executeUpdate("insert into user_ords_modules values ('hr.v1'), ('fruit')");
        NavigatorTree tree = DBNavigatorManager.getInstance().getNavigatorWindow().getTree();
        NavigatorTreeNode conn = null;
        // The connection node appears asynchronously after addConnection, so this polls every 100
        // ms for up to 5000 ms and stops as soon as the node is found; on timeout conn stays null
        // and the assertion shows the root's labels.
        for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
          conn = NavigatorTest.child(tree, tree.getRoot(), "emulator-restdev");
        }
        assertNotNull(conn, "connection listed: " + NavigatorTest.labels(tree.getRoot()));
        NavigatorTreeNode rest = NavigatorTest.child(tree, conn, "REST Data Services");
        assertNotNull(rest, "folders of the connection: " + NavigatorTest.labels(conn));
        // The expected list is in alphabetical order, the reverse of the insertion order above.
        assertEquals(List.of("fruit", "hr.v1"), SchedulerNavigatorTest.objects(tree, rest, "Modules"));
        // a module's row offers the REST actions (RestDevController) in its context menu
        NavigatorTreeNode module = NavigatorTest.child(tree, NavigatorTest.child(tree, rest, "Modules"), "fruit");
        SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPath(new TreePath(module.getPath())));
        // Only looks up the Save to Clipboard item in the menu of the selected module row; the
        // returned item is not clicked.
        ConnectionFoldersTest.item((oracle.dbtools.raptor.navigator.db.DBNavigatorWindow) DBNavigatorManager.getInstance().getNavigatorWindow(), null, "Save to Clipboard");
        // No table backs the Roles folder here, so it must come out empty rather than break the
        // listing.
        assertEquals(List.of(), SchedulerNavigatorTest.objects(tree, rest, "Roles"));
      } finally {
        s.executeUpdate("drop table user_ords_modules");
      }
    }
  }

  /**
   * New Module... on the Modules folder opens the module wizard, New Role... on the Roles folder its dialog; each runs its
   * ORDS calls, which the emulator refuses, and that is reported.
   */
  @Test
  void newModuleAndNewRoleOnTheirFoldersRunTheirStatements() throws Exception {
    start();
    DBNavigatorWindow nav = (DBNavigatorWindow) DBNavigatorManager.getInstance().getNavigatorWindow();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = null;
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, tree.getRoot(), "emulator-restdev");
    }
    NavigatorTreeNode modules = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "REST Data Services"), "Modules");
    SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPath(new TreePath(modules.getPath())));
    // The item is found on the test thread, but its click is queued with invokeLater because the
    // modal wizard would block an invokeAndWait until it closed; the test thread then waits for
    // the wizard by its title.
    SwingUtilities.invokeLater(ConnectionFoldersTest.item(nav, null, "New Module...")::doClick);
    Dialog wizard = AutoRestTest.waitForTitled("RESTful Services");
    try {
      List<JTextField> fields = FilesMenuTest.all(wizard, JTextField.class);
      // The first two text fields in component order take the module name and its base path, which
      // the generated script is checked for below.
      SwingUtilities.invokeAndWait(() -> {
        fields.get(0).setText("fruit.v1");
        fields.get(1).setText("fruit");
      });
      AutoRestTest.click(wizard, "Next >");
      // Fields of the hidden first page are still in the dialog, so only the field that is
      // showing, the one on the current page, gets the pattern.
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(wizard, JTextField.class).stream().filter(JTextField::isShowing)
          .findFirst().get().setText("items/"));
      AutoRestTest.click(wizard, "Next >");
      // After the second Next the wizard shows its generated block, and textContaining returns the
      // text that contains the define call.
      String sql = AutoRestTest.textContaining(wizard, "ORDS.DEFINE_MODULE");
      assertTrue(sql.contains("'fruit.v1'") && sql.contains("'items/'"), sql);
      AutoRestTest.click(wizard, "Finish");
      refused("the database's refusal is shown");
    } finally {
      // Disposing in finally keeps a failed assertion from leaving the wizard open for the steps
      // and tests that follow.
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
    // New Role... on the Roles folder: its dialog, and its statement refused the same way
    NavigatorTreeNode roles = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "REST Data Services"), "Roles");
    SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPath(new TreePath(roles.getPath())));
    SwingUtilities.invokeLater(ConnectionFoldersTest.item(nav, null, "New Role...")::doClick);
    Dialog role = AutoRestTest.waitForTitled("Role");
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(role, JTextField.class).get(0).setText("fruit.reader"));
    AutoRestTest.click(role, "OK");
    refused("the database's refusal of the role is shown");
  }

  /** Waits for the dialog that reports the emulator's refusal of an ORDS block (PLS-00201: it has no ORDS package) and closes it. */
  private static void refused(String message) throws Exception {
    // Scans every showing dialog each 100 ms for up to 20000 ms, matching a label or text
    // component whose text holds the error code; String.valueOf turns a null label text into
    // "null" instead of throwing, and the matched dialog is disposed on the event thread.
    for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && (FilesMenuTest.all((Dialog) w, JLabel.class).stream()
            .anyMatch(l -> String.valueOf(l.getText()).contains("PLS-00201")) || FilesMenuTest.all((Dialog) w, JTextComponent.class)
            .stream().anyMatch(t -> t.getText().contains("PLS-00201")))) {
          SwingUtilities.invokeAndWait(w::dispose);
          return;
        }
      }
    }
    // Reached only when no dialog matched in time; the caller's message names the step that
    // failed.
    throw new AssertionError(message);
  }

  /**
   * Tests Save to Clipboard with no REST views at all: a Roles folder node and its fruit.reader
   * child are built from navigator URLs and attached under the tree root on the event thread. A
   * DBObject for the role gets the dictionary columns the navigator's query would supply. The
   * action then runs with a context that carries that object, and the system clipboard must hold a
   * script that enables the schema, creates the role and ends with a slash line.
   */
  @Test
  void saveToClipboardExportsTheRoleAndItsSchema() throws Exception {
    start();
    NavigatorTree tree = DBNavigatorManager.getInstance().getNavigatorWindow().getTree();
    // The folder URL names the connection, schema APP and the REST_ROLE type, and the role's URL
    // is built as a child of it, matching the row the navigator would list.
    URL folder = DBURLFormatHelper.getURL("sqldev.nav", "emulator-restdev", null, "APP", "REST_ROLE");
    URL role = DBURLFormatHelper.getURL(folder, "fruit.reader");
    SwingUtilities.invokeAndWait(() -> {
      NavigatorTreeNode roles = new NavigatorTreeNode(tree, new ObjectFolder(folder));
      roles.add(new NavigatorTreeNode(tree, (Element) DatabaseNavigatorElementFactory.getObjectNode(role)));
      tree.getRoot().add(roles);
    });
    DBObject dbo = new DBObject(role);
    // the REST schema's columns of the navigator's query
    dbo.getDictionary().put("PARSING_SCHEMA", "APP");
    dbo.getDictionary().put("URL_MAPPING", "BASE_PATH");
    dbo.getDictionary().put("PATTERN", "app");
    dbo.getDictionary().put("AUTO_REST_AUTH", "DISABLED");
    Context ctx = new Context();
    ctx.setProperty("ObjectAction.DBOBJECT", dbo);
    // invokeAndWait returns only after the action has run, so the clipboard read below sees the
    // exported text.
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("rest2.SAVE_TO_CLIPBOARD")).performAction(ctx));
    String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    assertTrue(text.contains("p_role_name => 'fruit.reader'"), text);
    assertTrue(text.contains("p_schema              => 'APP'"), text);
    // The schema must be enabled before the role is created, and the trimmed script must end with
    // the slash that ends the block.
    assertTrue(text.indexOf("ORDS.ENABLE_SCHEMA") < text.indexOf("ORDS.CREATE_ROLE") && text.trim().endsWith("/"), text);
  }
}
