package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.folders.DatabasesFolderCache;
import oracle.dbtools.raptor.navigator.folders.DatabasesTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.config.Preferences;
import oracle.ide.controller.IdeAction;

/** The folders of View > Connections (044's DatabasesFoldersAddin) in the IDE host; needs a display. */
class ConnectionFoldersTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-folders");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  @Test
  void aNewFolderHoldsTheSelectedConnectionAndIsKept() throws Exception {
    String name = "emu-folder" + System.nanoTime();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection(name, p);
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode root = tree.getRoot();
    assertTrue(root instanceof DatabasesTreeNode, "the Databases row is the folders' row: " + root.getClass());
    NavigatorTreeNode conn = null;
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, root, name);
    }
    assertNotNull(conn, "connection listed: " + NavigatorTest.labels(root));
    NavigatorTreeNode c = conn;
    SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPath(new TreePath(c.getPath())));

    // the row's context menu: Add to Folder > New Folder...
    JMenuItem newFolder = item(nav, "Add to Folder", "New Folder...");
    SwingUtilities.invokeLater(newFolder::doClick);
    Dialog d = FilesMenuTest.waitFor("Folder Name");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(d, JTextField.class).get(0).setText("Team");
      ConnectionDialogTest.button(d, "OK").doClick();
    });
    NavigatorTreeNode folder = NavigatorTest.child(tree, root, "Team");
    assertNotNull(folder, "folder shown: " + NavigatorTest.labels(root));
    assertTrue(NavigatorTest.labels(folder).contains(name), NavigatorTest.labels(folder)::toString);
    assertTrue(!NavigatorTest.labels(root).contains(name), "the connection left the top level");

    // kept in the user's settings; the next reading of the navigator puts it in the folder again
    assertEquals(java.util.List.of(name), DatabasesFolderCache.getInstance(Preferences.getPreferences())
        .getConnectionNames(Connections.IDE_STORE, "Team"));
    SwingUtilities.invokeAndWait(() -> tree.refresh(root));
    NavigatorTreeNode again = NavigatorTest.child(tree, root, "Team");
    assertNotNull(again, "folder read again: " + NavigatorTest.labels(root));
    assertTrue(NavigatorTest.labels(again).contains(name), NavigatorTest.labels(again)::toString);

    // the folder's menu: Remove Folder puts its connection back at the top
    SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPath(new TreePath(again.getPath())));
    JMenuItem remove = item(nav, null, "Remove Folder");
    SwingUtilities.invokeAndWait(remove::doClick);
    assertTrue(NavigatorTest.labels(root).contains(name), NavigatorTest.labels(root)::toString);
    assertTrue(!NavigatorTest.labels(root).contains("Team"), NavigatorTest.labels(root)::toString);
    assertTrue(!DatabasesFolderCache.getInstance(Preferences.getPreferences()).getFolders(Connections.IDE_STORE).contains("Team"));
  }

  /**
   * View > Connections with many connections (over 31 rows, where Java's sort checks the rows' order) beside the other kinds of
   * databases' rows: each connection added is listed once (the order said a connection and another kind's row each came after the
   * other, and adding a connection threw "Comparison method violates its general contract!" on the event thread).
   */
  @Test
  void manyConnectionsBesideOtherKindsOfDatabasesAreEachListedOnce() throws Exception {
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
    NavigatorTree tree = ((DBNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTree();
    NavigatorTreeNode root = tree.getRoot();
    String prefix = "many" + System.nanoTime() + "-";
    java.util.List<String> names = new java.util.ArrayList<>();
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
    try {
      for (int i = 0; i < 40; i++) {
        Properties p = new Properties();
        p.setProperty("url", "jdbc:emulator");
        p.setProperty("subtype", "oraJDBC");
        names.add(prefix + (char) ('a' + i % 26) + i);
        Connections.getInstance().addConnection(names.get(names.size() - 1), p);
      }
      for (long end = System.currentTimeMillis() + 10_000; !NavigatorTest.labels(root).containsAll(names) && System.currentTimeMillis() < end; Thread.sleep(100)) {
      }
      SwingUtilities.invokeAndWait(() -> { }); // the rows' inserts run on the event thread
      java.util.List<String> labels = NavigatorTest.labels(root);
      assertTrue(labels.size() > 40 && names.stream().allMatch(n -> java.util.Collections.frequency(labels, n) == 1), labels::toString);
      java.util.List<String> rows = labels.stream().filter(l -> l.startsWith(prefix) || l.equals("NoSQL Connections")).collect(java.util.stream.Collectors.toList());
      java.util.List<String> sorted = new java.util.ArrayList<>(rows);
      sorted.sort(String.CASE_INSENSITIVE_ORDER);
      assertEquals(sorted, rows); // in order of their labels, the NoSQL row too (the connections added after it were listed after it)
      assertTrue(thrown.isEmpty(), thrown::toString);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(before);
      names.forEach(Connections.getInstance()::removeConnection);
    }
  }

  /** The item of the navigator's context menu for its selection (in the submenu when one is named). */
  static JMenuItem item(DBNavigatorWindow nav, String submenu, String label) throws Exception {
    JMenuItem[] hit = new JMenuItem[1];
    SwingUtilities.invokeAndWait(() -> {
      nav.getContextMenu().prepareShow(nav.getContext());
      for (java.awt.Component c : nav.getContextMenu().getGUI().getComponents()) {
        java.awt.Component[] items = submenu == null ? new java.awt.Component[] { c }
            : c instanceof JMenu && submenu.equals(((JMenu) c).getText()) ? ((JMenu) c).getMenuComponents() : new java.awt.Component[0];
        for (java.awt.Component i : items) {
          if (i instanceof JMenuItem && label.equals(((JMenuItem) i).getText())) {
            hit[0] = (JMenuItem) i;
          }
        }
      }
    });
    assertNotNull(hit[0], "menu item " + label);
    return hit[0];
  }
}
