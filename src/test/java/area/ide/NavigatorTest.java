package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.runner.debug.RemoteDebug;
import oracle.dbtools.raptor.standalone.RaptorContextSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.ProjectTracker;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;

/** The database navigator (View > Connections) in the IDE host; needs a display (skipped when there is none). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NavigatorTest {
  static IdeMainWindow window;
  static DBNavigatorWindow nav;

  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-nav");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-nav", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-nav").createStatement()) {
      s.execute("create table nav_items (id int primary key, name varchar(30))");
    }
    // What the standalone addin does before the navigator is made.
    DBNavigatorWindow.setContextSupportClass(RaptorContextSupport.class);
    // The host starts once a JVM (its addins initialize once): IdeHostTest may have started it, and
    // it stays for the test classes after this one.
    SwingUtilities.invokeAndWait(() -> {
      window = Ide.getMainWindow();
      if (window == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        window = IdeHost.start();
      }
    });
  }

  /** The row of the child of parent labelled label, expanding parent first (as a user's click would). */
  static NavigatorTreeNode child(NavigatorTree tree, NavigatorTreeNode parent, String label) throws Exception {
    NavigatorTreeNode[] hit = new NavigatorTreeNode[1];
    SwingUtilities.invokeAndWait(() -> {
      tree.getTree().expandPath(new TreePath(parent.getPath()));
      for (int i = 0; i < parent.getChildCount(); i++) {
        NavigatorTreeNode c = (NavigatorTreeNode) parent.getChildAt(i);
        if (label.equals(c.getElement().getShortLabel())) {
          hit[0] = c;
        }
      }
    });
    return hit[0];
  }

  static List<String> labels(NavigatorTreeNode n) throws Exception {
    List<String> l = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < n.getChildCount(); i++) {
        l.add(((NavigatorTreeNode) n.getChildAt(i)).getElement().getShortLabel());
      }
    });
    return l;
  }

  @Test
  @Order(1)
  void viewConnectionsListsTheConnectionsAndATablesOfOne() throws Exception {
    IdeAction a = IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"));
    assertNotNull(a, "View > Connections is in the menu");
    SwingUtilities.invokeAndWait(a::performAction);
    View v = window.getLastActiveView();
    assertTrue(v instanceof DBNavigatorWindow, "database navigator shown: " + v);
    nav = (DBNavigatorWindow) v;
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
    assertEquals("Connections", root.getElement().getShortLabel());
    NavigatorTreeNode conn = child(tree, root, "emulator-nav");
    assertNotNull(conn, "connection listed: " + labels(root));
    NavigatorTreeNode tables = child(tree, conn, "TABLE");
    assertNotNull(tables, "object types of the connection: " + labels(conn));
    assertTrue(labels(conn).contains("VIEW"), labels(conn)::toString);
    NavigatorTreeNode items = child(tree, tables, "NAV_ITEMS");
    assertNotNull(items, "table listed: " + labels(tables));

    // Selecting a row under a connection makes that connection's project the active one, with a
    // run configuration that debugs remotely on the connection.
    SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPath(new TreePath(items.getPath())));
    assertEquals(ProjectTracker.getProject("emulator-nav"), ProjectTracker.getGlobalWorkspace().getActiveProject());
    assertEquals("emulator-nav", RemoteDebug.getRemoteDebugConfiguration(ProjectTracker.getGlobalWorkspace(),
        ProjectTracker.getProject("emulator-nav")).getConnectionName());
    SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPath(new TreePath(root.getPath())));
    assertNull(ProjectTracker.getGlobalWorkspace().getActiveProject());
    assertNull(nav.getContext().getProject());
  }

  /**
   * A connection added while the navigator shows is on its own row among the others (the rows keep
   * their children sorted by label, while the tree was told the new row sat where the connections'
   * element lists it: rows showed blank, twice or not at all).
   */
  @Test
  @Order(5)
  void aConnectionAddedWhileShownIsOnItsOwnRow() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    NavigatorTree tree = ((DBNavigatorWindow) window.getLastActiveView()).getTree();
    NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("zz-nav-row", p); // after NoSQL Connections by label, before it in the element
    try {
      WorksheetTest.waitUntil(() -> {
        try {
          return labels(root).contains("zz-nav-row");
        } catch (Exception e) {
          return false;
        }
      }, () -> "not listed");
      List<Object> rows = new ArrayList<>();
      List<Object> nodes = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        for (int i = 0; i < tree.getTree().getRowCount(); i++) {
          TreePath path = tree.getTree().getPathForRow(i);
          if (path.getPathCount() == 2) {
            rows.add(path.getLastPathComponent());
          }
        }
        for (int i = 0; i < root.getChildCount(); i++) {
          nodes.add(root.getChildAt(i));
        }
      });
      assertEquals(nodes, rows);
    } finally {
      Connections.getInstance().removeConnection("zz-nav-row");
    }
  }

  /** The database model of a connection closed under it and opened again works on the open connection (it kept the closed one). */
  @Test
  @Order(5)
  void theDatabaseModelFollowsAReopenedConnection() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    Connections.getInstance().addConnection("nav-reopened", p);
    try {
      Connections.getInstance().getDatabase("nav-reopened").getConnection().close();
      assertFalse(Connections.getInstance().getDatabase("nav-reopened").getConnection().isClosed());
    } finally {
      Connections.getInstance().removeConnection("nav-reopened");
    }
  }

  /** A connection taken out of the store leaves the navigator (its row stayed, and one added again under its name showed twice). */
  @Test
  @Order(5)
  void aRemovedConnectionLeavesItsRow() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    NavigatorTreeNode root = (NavigatorTreeNode) ((DBNavigatorWindow) window.getLastActiveView()).getTree().getModel().getRoot();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("nav-gone", p);
    WorksheetTest.waitUntil(() -> { try { return labels(root).contains("nav-gone"); } catch (Exception e) { return false; } }, () -> "not listed");
    Connections.getInstance().removeConnection("nav-gone");
    WorksheetTest.waitUntil(() -> { try { return !labels(root).contains("nav-gone"); } catch (Exception e) { return false; } }, () -> "still listed");
  }

  /** Tools > SQL Worksheet with a connection's row selected offers that connection (the first one was offered: the IDE's context held no selection). */
  @Test
  @Order(5)
  void sqlWorksheetOffersTheSelectedConnection() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    NavigatorTree tree = ((DBNavigatorWindow) window.getLastActiveView()).getTree();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("zz-nav-chosen", p);
    try {
      WorksheetTest.waitUntil(() -> { try { return child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "zz-nav-chosen") != null; } catch (Exception e) { return false; } }, () -> "not listed");
      NavigatorTreeNode row = child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "zz-nav-chosen");
      SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPath(new TreePath(row.getPath())));
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("Worksheet.New")).performAction());
      Dialog select = FilesMenuTest.waitFor("Select Connection");
      Object[] offered = new Object[1];
      SwingUtilities.invokeAndWait(() -> offered[0] = FilesMenuTest.all(select, javax.swing.JComboBox.class).get(0).getSelectedItem());
      AutoRestTest.click(select, "Cancel");
      assertEquals("zz-nav-chosen", offered[0]);
    } finally {
      Connections.getInstance().removeConnection("zz-nav-chosen");
    }
  }

  /** A JDBC connection added while the navigator is open shows; a worksheet's own copy of one does not. */
  @Test
  @Order(2)
  void connectionsAddedLaterShowUnlessAWorksheetOwnsThem() throws Exception {
    Assumptions.assumeTrue(nav != null, "navigator shown");
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
    Properties copy = new Properties();
    copy.setProperty("subtype", "oraJDBC");
    copy.setProperty("UnsharedWorksheetOriginalConnectionName", "emulator-nav");
    Connections.getInstance().addConnection("emulator-nav~1", copy);
    Properties added = new Properties();
    added.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-later", added);
    List<String> shown = labels(root);
    for (long end = System.currentTimeMillis() + 5_000; !shown.contains("emulator-later") && System.currentTimeMillis() < end; Thread.sleep(100)) {
      shown = labels(root);
    }
    assertTrue(shown.contains("emulator-later"), shown::toString);
    assertFalse(shown.contains("emulator-nav~1"), shown::toString);
    // The connection expanded before stays expanded: the added one is inserted, not the tree reloaded.
    assertTrue(tree.getTree().isExpanded(new TreePath(child(tree, root, "emulator-nav").getPath())));
  }

  /** A connection that cannot be opened lists nothing; once it can be, expanding it again lists its types. */
  @Test
  @Order(3)
  void aConnectionThatFailsToOpenIsTriedAgainOnTheNextExpansion() throws Exception {
    Assumptions.assumeTrue(nav != null, "navigator shown");
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
    Properties bad = new Properties();
    bad.setProperty("subtype", "oraJDBC");
    bad.setProperty("url", "jdbc:nowhere:db");
    Connections.getInstance().addConnection("emulator-moved", bad);
    NavigatorTreeNode conn = null;
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = child(tree, root, "emulator-moved");
    }
    assertNotNull(conn, "connection listed: " + labels(root));
    assertNull(child(tree, conn, "TABLE"));
    assertTrue(labels(conn).isEmpty(), labels(conn)::toString);

    Properties good = new Properties();
    good.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-moved", good);
    NavigatorTreeNode c = conn;
    SwingUtilities.invokeAndWait(() -> tree.getTree().collapsePath(new TreePath(c.getPath())));
    assertNotNull(child(tree, conn, "TABLE"), "object types once the connection opens: " + labels(conn));
  }

  /**
   * Reset Password... (044's manifest) on an open connection's row: its dialog asks the user and
   * the passwords, the password change runs on the connection, the emulator refuses it, which is
   * reported, and the connection keeps its password.
   */
  @Test
  @Order(4)
  void resetPasswordOnAnOpenConnectionReportsTheRefusal() throws Exception {
    Assumptions.assumeTrue(nav != null, "navigator shown");
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-nav");
    ExceptionHandler.reset();
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Reset Password...")::doClick);
    Dialog d = AutoRestTest.waitForTitled("Reset Password");
    List<JTextField> fields = FilesMenuTest.all(d, JTextField.class);
    SwingUtilities.invokeAndWait(() -> {
      fields.get(0).setText("nav");
      fields.get(1).setText("old");
      fields.get(2).setText("new1");
      fields.get(3).setText("new1");
    });
    AutoRestTest.click(d, "OK");
    WorksheetTest.waitUntil(() -> ExceptionHandler.wasException() instanceof SQLException, () -> "refused: " + ExceptionHandler.wasException());
    // the database's own refusal, not the action's check of the names and passwords
    assertFalse(ExceptionHandler.wasException().getMessage().contains("could not be reset"), ExceptionHandler.wasException().getMessage());
    assertFalse(d.isShowing());
    assertNotEquals("new1", Connections.getInstance().getConnectionInfo("emulator-nav").getProperty("password"));
    for (Window w : Window.getWindows()) {
      if (w instanceof Dialog && w.isShowing() && "Error".equals(((Dialog) w).getTitle())) {
        SwingUtilities.invokeAndWait(w::dispose);
      }
    }
  }

  /**
   * A folder read on the event thread while a task holds its connection and waits for that thread (a dialog's query handing
   * its rows to the screen, as the scheduler's program dialog does) gives up after a while, and lists its objects when opened
   * again (the folder waited for the lock for ever: the navigator and the task hung each other).
   */
  @Test
  @Order(5)
  void aFolderReadWhileATaskHoldsTheConnectionAndWaitsForTheScreenDoesNotHang() throws Exception {
    Assumptions.assumeTrue(nav != null, "navigator shown");
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode tables = child(tree, child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-nav"), "TABLE");
    Connection c = Connections.getInstance().getConnection("emulator-nav");
    Connections.getInstance().lock(c);
    try {
      SwingUtilities.invokeLater(() -> {
        try {
          ((oracle.ide.model.Node) tables.getElement()).close();
        } catch (java.io.IOException e) {
          throw new IllegalStateException(e);
        }
        tree.refresh(tables);
      });
      java.util.concurrent.CountDownLatch screen = new java.util.concurrent.CountDownLatch(1);
      SwingUtilities.invokeLater(screen::countDown);
      assertTrue(screen.await(20, java.util.concurrent.TimeUnit.SECONDS), "the event thread went on");
    } finally {
      Connections.getInstance().unlock(c);
    }
    SwingUtilities.invokeAndWait(() -> tree.refresh(tables));
    List<String> listed = labels(tables);
    assertTrue(listed.contains("NAV_ITEMS"), "listed again: " + listed);
  }
}
