/*
 * Checks the PL/SQL editor in a running IDE over the emulator connection named emulator-plsql.
 * Setup creates ALL_OBJECTS and ALL_SOURCE tables describing one procedure, HELLO, owned by the
 * user the connection reports, then starts or reshows the IDE host. The tests open HELLO from the
 * navigator, from a .pls file, and as a PlSqlNode built from a database URL, then compile it or
 * try to save it. One test adds, and then drops, its own ALL_ERRORS table. waitFor finds
 * components inside showing dialogs.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlCompilerPage;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.PLSQLController;
import oracle.dbtools.raptor.standalone.RaptorContextSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.log.AbstractLogPage;

/**
 * The PL/SQL editor (050's PLSQLAddin, started by the host from 050's manifest) over the emulator
 * with the dictionary views the test makes: a procedure of the schema opens from the navigator in
 * the code editor, and Compile sends it to the database, whose refusal shows in the compiler log;
 * needs a display.
 */
class PlsqlEditorTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-plsql");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-plsql", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-plsql").createStatement()) {
      // Rows are owned by the user name that the connection's metadata reports, so the procedure
      // belongs to that schema.
      String user = s.getConnection().getMetaData().getUserName();
      s.execute("create table all_objects (owner varchar(30), object_name varchar(30), object_type varchar(30))");
      s.execute("create table all_source (owner varchar(30), name varchar(30), type varchar(30), line int, text varchar(200))");
      s.execute("insert into all_objects values ('" + user + "', 'HELLO', 'PROCEDURE')");
      s.execute("insert into all_source values ('" + user + "', 'HELLO', 'PROCEDURE', 1, 'PROCEDURE hello IS\n'),"
          + " ('" + user + "', 'HELLO', 'PROCEDURE', 2, 'BEGIN NULL; END;\n')");
    }
    DBNavigatorWindow.setContextSupportClass(RaptorContextSupport.class);
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      } else {
        Ide.getMainWindow().setVisible(true);
      }
    });
  }

  @AfterAll
  static void dropViews() throws Exception {
    // JUnit still runs @AfterAll when the @BeforeAll assumption aborts the class, but the
    // connection and tables then do not exist, so the drop runs only with a display.
    if (!GraphicsEnvironment.isHeadless()) {
      try (Statement s = Connections.getInstance().getConnection("emulator-plsql").createStatement()) {
        s.execute("drop table all_objects");
        s.execute("drop table all_source");
      }
    }
  }

  /** A .pls file (as the Files navigator opens it) shows its own text in the PL/SQL editor, no connection asked. */
  @Test
  void aPlsFileOpensWithItsText() throws Exception {
    // The file sits in its own temporary directory, and its content is the expected editor text.
    Path file = Files.writeString(Files.createTempDirectory("ide-pls").resolve("hello.pls"), "create or replace procedure hello is\nbegin null; end;\n");
    // The factory picks the node type from the file URL. The assertion checks that a .pls file
    // maps to a PlSqlNode.
    oracle.ide.model.Node node = oracle.ide.model.NodeFactory.findOrCreate(oracle.ide.net.URLFactory.newFileURL(file.toFile()));
    assertTrue(node instanceof PlSqlNode, "PL/SQL node: " + node);
    Editor[] editor = new Editor[1];
    // The editor is opened on the event thread, and the one-element array carries it out of the
    // lambda.
    SwingUtilities.invokeAndWait(() -> editor[0] = EditorManager.getEditorManager().openEditor(new oracle.ide.editor.OpenEditorOptions(new oracle.ide.Context(node))));
    assertEquals(Files.readString(file), ((CodeEditor) editor[0]).getFocusedEditorPane().getText());
  }

  @Test
  void aProcedureOpensFromTheNavigatorAndCompiles() throws Exception {
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
    NavigatorTreeNode conn = null;
    // Retries every 100 ms for up to 5 seconds until the connection node appears under the root.
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, root, "emulator-plsql");
    }
    NavigatorTreeNode procedures = NavigatorTest.child(tree, conn, "Procedures");
    // The failure message includes the connection's child labels, to show which folders were
    // listed.
    assertNotNull(procedures, "folders of the connection: " + NavigatorTest.labels(conn));
    NavigatorTreeNode hello = NavigatorTest.child(tree, procedures, "HELLO");
    assertNotNull(hello, "procedure listed: " + NavigatorTest.labels(procedures));

    SwingUtilities.invokeAndWait(() -> {
      JTree t = tree.getTree();
      TreePath path = new TreePath(hello.getPath());
      t.setSelectionPath(path);
      Rectangle r = t.getPathBounds(path);
      // Double click with BUTTON1, two pixels inside the node's row.
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
    });
    Editor editor = EditorManager.getEditorManager().getCurrentEditor();
    assertTrue(editor instanceof CodeEditor && editor.getContext().getNode() instanceof PlSqlNode, "PL/SQL editor open: " + editor);
    assertEquals("PROCEDURE hello IS\nBEGIN NULL; END;\n", ((CodeEditor) editor).getFocusedEditorPane().getText());

    // Compile on the procedure's node: the emulator keeps the unit and lists no errors for it (ALL_ERRORS), so it is compiled.
    JMenuItem[] compile = new JMenuItem[1];
    // Reselects the node, shows the navigator's context menu at 0,0 to build its items, picks the
    // item labelled Compile (the last one if several match), then closes the menu. The item is
    // clicked only after the menu has closed.
    SwingUtilities.invokeAndWait(() -> {
      tree.getTree().setSelectionPath(new TreePath(hello.getPath()));
      ContextMenu menu = nav.getContextMenu();
      menu.show(nav.getContext(null), tree.getTree(), 0, 0);
      for (Component k : menu.getGUI().getComponents()) {
        if (k instanceof JMenuItem && "Compile".equals(((JMenuItem) k).getText())) {
          compile[0] = (JMenuItem) k;
        }
      }
      menu.close();
    });
    assertNotNull(compile[0], "Compile in the node's menu");
    assertTrue(compile[0].isEnabled());
    SwingUtilities.invokeAndWait(compile[0]::doClick);
    AbstractLogPage log = (AbstractLogPage) PlSqlCompilerPage.getErrorLog();
    AbstractLogPage messages = oracle.ide.log.LogManager.getIdeLogWindow();
    // On failure, the whole Messages text is reported.
    WorksheetTest.waitUntil(() -> messages.getText().contains("PROCEDURE HELLO compiled"), messages::getText);
    // the Messages page is a tab of the Log window
    WorksheetTest.waitUntil(() -> messages.getGUI().getParent() instanceof javax.swing.JTabbedPane, () -> "Messages page not in the Log window");
    // The compiler log must hold no Error line after the successful compile.
    assertFalse(log.getText().contains("Error"), log.getText());
  }

  /** File > Save As of a procedure opened from the database into a path under a file says why nothing was written (it was only logged) */
  @Test
  void saveAsOfAProcedureWhereNoFileCanBeMadeSaysWhy() throws Exception {
    String user;
    try (Statement s = Connections.getInstance().getConnection("emulator-plsql").createStatement()) {
      user = s.getConnection().getMetaData().getUserName();
    }
    // The inner getURL builds the URL of the PROCEDURE type in the user's schema on
    // emulator-plsql, and the outer one adds the name HELLO.
    PlSqlNode node = (PlSqlNode) oracle.ide.model.NodeFactory.findOrCreate(PlSqlNode.class, DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", "emulator-plsql", null, user, "PROCEDURE"), "HELLO"));
    node.open();
    // The parent is a regular file made by createTempFile, so nothing can be created at hello.sql
    // beneath it.
    Path target = Files.createTempFile("plsql", ".txt").resolve("hello.sql"); // under a file: no one can write it
    oracle.ide.Context c = oracle.ide.Context.newIdeContext();
    c.setNode(node);
    // invokeLater, because the Save As action shows a file chooser, and invokeAndWait would not
    // return while the chooser stays open.
    SwingUtilities.invokeLater(() -> oracle.ide.controller.IdeActions.getFileSaveAsAction().performAction(c));
    javax.swing.JFileChooser chooser = waitFor(javax.swing.JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(target.toFile());
      chooser.approveSelection();
    });
    javax.swing.JOptionPane error = waitFor(javax.swing.JOptionPane.class);
    // The error message must name the parent path, the file that blocks the write.
    assertTrue(String.valueOf(error.getMessage()).contains(target.getParent().toString()), String.valueOf(error.getMessage()));
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(error).dispose());
    // Only the temporary file needs deleting, since hello.sql was never created.
    Files.delete(target.getParent());
  }

  /**
   * Every 100 ms for up to 10 seconds, looks through all windows and returns the first non-null
   * result of IdeHostTest.find for a showing Dialog.
   */
  private static <T> T waitFor(Class<T> type) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        T t = w instanceof java.awt.Dialog && w.isShowing() ? IdeHostTest.find(w, type) : null;
        if (t != null) {
          return t;
        }
      }
    }
    // Reached only when the 10 seconds pass without a match.
    throw new AssertionError("no dialog with a " + type.getSimpleName());
  }

  /** A unit's errors (ALL_ERRORS) are listed with their lines; a later clean compile takes them off the Compiler page. */
  @Test
  void aCleanCompileClearsTheUnitsEarlierErrors() throws Exception {
    String user;
    try (Statement s = Connections.getInstance().getConnection("emulator-plsql").createStatement()) {
      user = s.getConnection().getMetaData().getUserName();
      s.execute("create table all_errors (owner varchar(30), name varchar(30), type varchar(30), sequence int, line int, position int, text varchar(200), attribute varchar(30))");
      s.execute("insert into all_errors values ('" + user + "', 'HELLO', 'PROCEDURE', 1, 2, 7, 'PLS-00103: Encountered the symbol', 'ERROR')");
    }
    PlSqlNode node = (PlSqlNode) oracle.ide.model.NodeFactory.findOrCreate(PlSqlNode.class, DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", "emulator-plsql", null, user, "PROCEDURE"), "HELLO"));
    node.open();
    AbstractLogPage log = (AbstractLogPage) PlSqlCompilerPage.getErrorLog();
    // compile returns false while ALL_ERRORS lists an error for HELLO.
    SwingUtilities.invokeAndWait(() -> assertFalse(PLSQLController.compile(node, false)));
    WorksheetTest.waitUntil(() -> log.getText().contains("Error(2,7): PLS-00103"), log::getText);
    try (Statement s = Connections.getInstance().getConnection("emulator-plsql").createStatement()) {
      // Dropping the table leaves no errors for the second compile to find.
      s.execute("drop table all_errors");
    }
    // The clean compile returns true, and the wait below checks that the earlier error lines are
    // gone from the same log page.
    SwingUtilities.invokeAndWait(() -> assertTrue(PLSQLController.compile(node, false)));
    WorksheetTest.waitUntil(() -> !log.getText().contains("Error"), log::getText);
  }
}
