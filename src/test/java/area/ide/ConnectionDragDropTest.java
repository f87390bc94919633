package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Clipboard;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.folders.DatabasesFolderCache;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.config.Preferences;
import oracle.ide.controller.IdeAction;

/** A connection dragged onto a folder of View > Connections (044's ConnectionDragAndDropAddin); needs a display. */
class ConnectionDragDropTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-dnd");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  @Test
  void aConnectionDroppedOnAFolderMovesIntoIt() throws Exception {
    String moved = "emu-dnd" + System.nanoTime(), kept = moved + "-kept";
    for (String n : new String[] { moved, kept }) {
      Properties p = new Properties();
      p.setProperty("url", "jdbc:emulator");
      p.setProperty("subtype", "oraJDBC");
      Connections.getInstance().addConnection(n, p);
    }
    DatabasesFolderCache cache = DatabasesFolderCache.getInstance(Preferences.getPreferences());
    cache.addConnection(Connections.IDE_STORE, "Dnd", kept);
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode root = tree.getRoot();
    SwingUtilities.invokeAndWait(() -> tree.refresh(root));
    NavigatorTreeNode conn = null, folder = null;
    // a connection added now may show (added later) before the refreshed list that holds the folder
    for (long end = System.currentTimeMillis() + 5_000; (conn == null || folder == null) && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, root, moved);
      folder = NavigatorTest.child(tree, root, "Dnd");
    }
    assertNotNull(conn, "connection listed: " + NavigatorTest.labels(root));
    assertNotNull(folder, "folder listed: " + NavigatorTest.labels(root));
    NavigatorTreeNode dnd = folder;

    // drag the connection's row, drop it on the folder's row (the tree's own transfer handler)
    NavigatorTreeNode c = conn;
    boolean[] taken = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      TransferHandler h = tree.getTree().getTransferHandler();
      Clipboard board = new Clipboard("dnd");
      tree.getTree().setSelectionPath(new TreePath(c.getPath()));
      h.exportToClipboard(tree.getTree(), board, TransferHandler.MOVE);
      tree.getTree().setSelectionPath(new TreePath(dnd.getPath()));
      taken[0] = h.importData(new TransferHandler.TransferSupport(tree.getTree(), board.getContents(null)));
    });
    assertTrue(taken[0], "the drop was taken");
    NavigatorTreeNode again = NavigatorTest.child(tree, root, "Dnd");
    assertNotNull(NavigatorTest.child(tree, again, moved), "in the folder: " + NavigatorTest.labels(again));
    assertTrue(!NavigatorTest.labels(root).contains(moved), "the connection left the top level");
    assertEquals(java.util.Set.of(moved, kept), new java.util.HashSet<>(cache.getConnectionNames(Connections.IDE_STORE, "Dnd")));
  }

  /**
   * A table dragged with Ctrl (copy) onto another open connection is copied there, after the user agrees, and shows in that
   * connection's Tables folder, which was open (the database's character set was read as none, and the drop stopped; then the
   * copy told the folder before the drop had named it; then the folder's row took no object its folder had not listed).
   */
  @Test
  void aTableDroppedWithCopyOnAnotherConnectionIsCopiedThere() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("dnd-copy-src", source(p, "DNDCOPYSRC")); // its own schema: its Tables folder short
    try (java.sql.Statement s = Connections.getInstance().getConnection("dnd-copy-src").createStatement()) {
      s.execute("create table dnd_plums (id int, name varchar2(20))");
      s.execute("insert into dnd_plums values (1, 'PLUM')");
      s.execute("create user dndcopy identified by x");
    }
    p.setProperty("user", "DNDCOPY"); // its own schema
    Connections.getInstance().addConnection("dnd-copy-dst", p);
    Connections.getInstance().getConnection("dnd-copy-dst"); // open
    copyByDrag("dnd-copy-src", "DND_PLUMS", "dnd-copy-dst");
    try (java.sql.Statement s = Connections.getInstance().getConnection("dnd-copy-dst").createStatement();
        java.sql.ResultSet rs = s.executeQuery("select name from dndcopy.dnd_plums")) {
      assertTrue(rs.next() && "PLUM".equals(rs.getString(1)), "its row copied");
    }
  }

  /** The source connection's definition, of a user made here (emulator's APP holds the whole run's tables). */
  static Properties source(Properties p, String user) throws Exception {
    Connections.getInstance().addConnection("dnd-make-user", (Properties) p.clone());
    try (java.sql.Statement s = Connections.getInstance().getConnection("dnd-make-user").createStatement()) {
      s.execute("create user " + user + " identified by x");
    } finally {
      Connections.getInstance().removeConnection("dnd-make-user");
    }
    Properties q = (Properties) p.clone();
    q.setProperty("user", user);
    return q;
  }

  /** Drags the table's row of the open source connection with Ctrl onto the target connection's row, agrees, waits for it listed. */
  static void copyByDrag(String src, String name, String dst) throws Exception {
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
    NavigatorTree tree = ((DBNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTree();
    NavigatorTreeNode root = tree.getRoot();
    SwingUtilities.invokeAndWait(() -> tree.refresh(root));
    NavigatorTreeNode table = NavigatorTest.child(tree, NavigatorTest.child(tree, NavigatorTest.child(tree, root, src), "TABLE"), name);
    NavigatorTreeNode to = NavigatorTest.child(tree, root, dst);
    NavigatorTreeNode tables = NavigatorTest.child(tree, to, "TABLE");
    SwingUtilities.invokeAndWait(() -> tree.getTree().expandPath(new TreePath(tables.getPath())));
    WorksheetTest.waitUntil(() -> tree.getTree().isExpanded(new TreePath(tables.getPath())), () -> "the target's tables shown");
    java.awt.Point[] at = new java.awt.Point[2];
    SwingUtilities.invokeAndWait(() -> { // both rows in view (the run's other connections list before them)
      tree.getTree().scrollRectToVisible(tree.getTree().getPathBounds(new TreePath(to.getPath()))
          .union(tree.getTree().getPathBounds(new TreePath(table.getPath()))));
    });
    SwingUtilities.invokeAndWait(() -> {
      int i = 0;
      for (NavigatorTreeNode n : new NavigatorTreeNode[] { table, to }) {
        java.awt.Rectangle r = tree.getTree().getPathBounds(new TreePath(n.getPath()));
        at[i++] = new java.awt.Point(tree.getTree().getLocationOnScreen().x + r.x + r.width / 2, tree.getTree().getLocationOnScreen().y + r.y + r.height / 2);
      }
    });
    // Ctrl held (copy), the table's row dragged onto the other connection's (no row selected first: a Ctrl click deselects one)
    SwingUtilities.invokeAndWait(tree.getTree()::clearSelection);
    java.awt.Robot robot = new java.awt.Robot();
    robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
    try {
      SpatialMapViewTest.drag(at[0], at[1]);
    } finally {
      robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
    }
    java.awt.Dialog ask = FilesMenuTest.waitFor("Copy Objects");
    SwingUtilities.invokeAndWait(ConnectionDialogTest.button(ask, "Yes")::doClick);
    java.util.function.Supplier<String> shown = () -> {
      try {
        return NavigatorTest.labels(tables).toString();
      } catch (Exception e) {
        return e.toString();
      }
    };
    WorksheetTest.waitUntil(() -> shown.get().contains(name), () -> "the copy shown: " + shown.get());
  }
}
