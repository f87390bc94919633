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
}
