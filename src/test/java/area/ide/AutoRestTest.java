package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;

/**
 * REST enabling (061's AutoRestController) under the host: the connection's context menu in the
 * database navigator opens the schema wizard, whose summary shows the statement; Finish runs it and
 * the program's own database refuses it, so the wizard stays open. A table's menu opens the object
 * wizard.
 */
class AutoRestTest {

  @Test
  void connectionMenuOpensTheSchemaWizardWithItsStatement() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-rest");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-rest", p);
    String user;
    try (Statement s = Connections.getInstance().getConnection("emulator-rest").createStatement()) {
      s.execute("create table rest_items (id int primary key, name varchar(30))");
      user = s.getConnection().getMetaData().getUserName();
    }
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
    NavigatorTreeNode conn = null;
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, root, "emulator-rest");
    }
    assertNotNull(conn, "connection listed");

    // the user right-clicks the connection and picks REST Services...
    SwingUtilities.invokeLater(menuItem(nav, conn, "REST Services...")::doClick);
    Dialog wizard = waitForTitled("Enable REST Services");
    try {
      click(wizard, "Next >");
      String sql = textContaining(wizard, "ORDS.ENABLE_SCHEMA");
      assertTrue(sql.contains("p_schema => '" + user + "'"), sql);
      assertTrue(sql.contains("p_url_mapping_pattern => '" + user.toLowerCase() + "'"), sql);
      click(wizard, "Finish");
      // the statement runs on the connection; the program's database refuses it (the emulator runs
      // the block and refuses its ORDS call, PLS-00201: it has no ORDS package), which is reported
      Dialog refused = null;
      for (long end = System.currentTimeMillis() + 20_000; refused == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        for (Window w : Window.getWindows()) {
          if (w instanceof Dialog && w != wizard && w.isShowing() && !FilesMenuTest.all((Dialog) w, javax.swing.JLabel.class).isEmpty()
              && FilesMenuTest.all((Dialog) w, javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("PLS-00201"))) {
            refused = (Dialog) w;
          }
        }
      }
      assertNotNull(refused, "the database's refusal is shown");
      SwingUtilities.invokeAndWait(refused::dispose);
      assertTrue(wizard.isShowing(), "the refused statement keeps the wizard open");
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }

    // and a table: its menu's Enable REST Service... opens the object wizard, which proposes the
    // table's alias and checks the table's columns (the emulator's ALL_TAB_COLUMNS): none is of a
    // type REST can't serve, so the wizard goes on
    NavigatorTreeNode table = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "TABLE"), "REST_ITEMS");
    assertNotNull(table, "table listed");
    SwingUtilities.invokeLater(menuItem(nav, table, "Enable REST Service...")::doClick);
    Dialog objectWizard = waitForTitled("Enable REST Services");
    try {
      assertEquals("rest_items", textContaining(objectWizard, "rest_items"));
      Thread.sleep(1000);
      // its summary, with the statement that enables the table
      click(objectWizard, "Next >");
      String sql = textContaining(objectWizard, "ORDS.ENABLE_OBJECT");
      assertTrue(sql.contains("p_object => 'REST_ITEMS'"), sql);
    } finally {
      SwingUtilities.invokeAndWait(objectWizard::dispose);
    }
  }

  /**
   * The registry's lock of a connection is the one DBUtil's statements take, also where the command
   * line's resolver was installed first in the process: its lock, and the tryLock of the code advisor
   * (and Autotrace, Explain Plan) wait for a statement holding it.
   */
  @Test
  void theRegistrysLockIsTheStatementsLock() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    Connections.getInstance().addConnection("emulator-lock", p);
    java.sql.Connection conn = Connections.getInstance().getConnection("emulator-lock");
    java.lang.reflect.Field resolver = oracle.dbtools.db.DBUtil.class.getDeclaredField("s_conns");
    resolver.setAccessible(true);
    Object before = resolver.get(null);
    resolver.set(null, new oracle.dbtools.db.DefaultConnectionResolver());
    try {
      Connections.getInstance().lock(conn);
      java.util.concurrent.CountDownLatch taken = new java.util.concurrent.CountDownLatch(1);
      Thread statement = new Thread(() -> {
        oracle.dbtools.db.LockManager.lock(conn);
        taken.countDown();
        oracle.dbtools.db.LockManager.unlock(conn);
      });
      statement.start();
      try {
        assertTrue(!taken.await(300, java.util.concurrent.TimeUnit.MILLISECONDS), "the statement waits for the registry's holder");
      } finally {
        Connections.getInstance().unlock(conn);
      }
      assertTrue(taken.await(5, java.util.concurrent.TimeUnit.SECONDS), "and runs once it is given back");

      oracle.dbtools.db.LockManager.lock(conn);
      java.util.concurrent.CountDownLatch advised = new java.util.concurrent.CountDownLatch(1);
      java.net.URL sql = Path.of("lock.sql").toUri().toURL();
      Thread advisor = new Thread(() -> {
        oracle.dbtools.worksheet.sqlcodeadvisor.CodeAdvisorCache.initialize(sql)
            .register(new oracle.dbtools.worksheet.sqlcodeadvisor.AdviceInfo("select 1 from dual", 0, 0), "emulator-lock");
        advised.countDown();
      });
      try {
        advisor.start();
        assertTrue(!advised.await(300, java.util.concurrent.TimeUnit.MILLISECONDS), "the advisor waits for the statement's lock");
      } finally {
        oracle.dbtools.db.LockManager.unlock(conn);
      }
      assertTrue(advised.await(5, java.util.concurrent.TimeUnit.SECONDS), "and asks once it is given back");
    } finally {
      resolver.set(null, before);
    }
  }

  /** The item labelled label of the context menu of node in the navigator. */
  static JMenuItem menuItem(oracle.dbtools.raptor.navigator.core.NavigatorWindow nav, NavigatorTreeNode node, String label) throws Exception {
    NavigatorTree tree = nav.getTree();
    JMenuItem[] item = new JMenuItem[1];
    SwingUtilities.invokeAndWait(() -> {
      tree.getTree().setSelectionPath(new TreePath(node.getPath()));
      Context ctx = nav.getContext(null);
      nav.getContextMenu().show(ctx, tree.getTree(), 10, 10);
      for (java.awt.Component k : nav.getContextMenu().getGUI().getComponents()) {
        if (k instanceof JMenuItem && label.equals(((JMenuItem) k).getText())) {
          item[0] = (JMenuItem) k;
        }
      }
      nav.getContextMenu().getGUI().setVisible(false);
    });
    assertNotNull(item[0], label + " in the menu of " + node);
    return item[0];
  }

  static Dialog waitForTitled(String part) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle() != null && ((Dialog) w).getTitle().contains(part)) {
          return (Dialog) w;
        }
      }
    }
    throw new AssertionError("no dialog " + part);
  }

  /** Disposes the dialogs still showing (a failed test's, an error the program raised): the next test finds its own, with the focus. */
  static void disposeDialogs() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing()) {
          w.dispose();
        }
      }
    });
  }

  static void click(Dialog d, String label) throws Exception {
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (AbstractButton b : FilesMenuTest.all(d, AbstractButton.class)) {
        if (label.equals(b.getText()) && b.isEnabled() && b.isShowing()) {
          SwingUtilities.invokeLater(b::doClick);
          Thread.sleep(300);
          return;
        }
      }
    }
    throw new AssertionError("no button " + label);
  }

  static String textContaining(Dialog d, String part) throws Exception {
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (JTextComponent t : FilesMenuTest.all(d, JTextComponent.class)) {
        if (t.getText() != null && t.getText().contains(part)) {
          return t.getText();
        }
      }
    }
    throw new AssertionError("no text " + part);
  }
}
