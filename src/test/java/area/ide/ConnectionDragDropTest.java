/*
 * Checks moving and copying in the Connections navigator: one test drags a connection onto a
 * folder through the tree's own TransferHandler, one selects two tables and asks the drop helper
 * for a copy, and three call CopyAPI directly between two emulator users and compare what arrives.
 * start is the same once-per-class setup as the other IDE tests, booting the host in a temporary
 * directory or reusing a running one. Every connection, user and table name carries a nanoTime
 * suffix, because tests share one IDE, its connection store and the emulator database within the
 * JVM.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Clipboard;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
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
    // Aborts rather than fails the class without a display.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-dnd");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      // Started on the event thread after the properties point it at the temporary directory.
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
  }

  @Test
  void aConnectionDroppedOnAFolderMovesIntoIt() throws Exception {
    // Both connections are added, but only kept is put in the Dnd folder first, so the folder
    // exists before the drop and should hold both names after it.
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
    // Refreshed on the event thread so the root reads the folder added to the cache.
    SwingUtilities.invokeAndWait(() -> tree.refresh(root));
    NavigatorTreeNode conn = null, folder = null;
    // a connection added now may show (added later) before the refreshed list that holds the folder
    for (long end = System.currentTimeMillis() + 5_000; (conn == null || folder == null) && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, root, moved);
      folder = NavigatorTest.child(tree, root, "Dnd");
    }
    assertNotNull(conn, "connection listed: " + NavigatorTest.labels(root));
    assertNotNull(folder, "folder listed: " + NavigatorTest.labels(root));
    // Copied to effectively final locals so the event-thread lambda can use them.
    NavigatorTreeNode dnd = folder;

    // drag the connection's row, drop it on the folder's row (the tree's own transfer handler)
    NavigatorTreeNode c = conn;
    boolean[] taken = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      TransferHandler h = tree.getTree().getTransferHandler();
      // A private Clipboard carries the transfer, so the system clipboard is not touched.
      Clipboard board = new Clipboard("dnd");
      // The handler exports the selected rows, so the connection's row is selected before the
      // export.
      tree.getTree().setSelectionPath(new TreePath(c.getPath()));
      h.exportToClipboard(tree.getTree(), board, TransferHandler.MOVE);
      // A TransferSupport built from a component and a Transferable is not a drop and has no drop
      // location, so the selected folder row is what the import lands on.
      tree.getTree().setSelectionPath(new TreePath(dnd.getPath()));
      taken[0] = h.importData(new TransferHandler.TransferSupport(tree.getTree(), board.getContents(null)));
    });
    assertTrue(taken[0], "the drop was taken");
    // The folder is looked up again instead of reusing dnd, since the move may rebuild the
    // folder's node.
    NavigatorTreeNode again = NavigatorTest.child(tree, root, "Dnd");
    assertNotNull(NavigatorTest.child(tree, again, moved), "in the folder: " + NavigatorTest.labels(again));
    assertTrue(!NavigatorTest.labels(root).contains(moved), "the connection left the top level");
    // Compared as sets, as the order the cache lists names in is not checked.
    assertEquals(java.util.Set.of(moved, kept), new java.util.HashSet<>(cache.getConnectionNames(Connections.IDE_STORE, "Dnd")));
  }

  /**
   * Two tables selected at once (Ctrl-click) and dropped with copy on a connection: the copy lists both (the drag carried the
   * lead row alone, and one table was copied).
   */
  @Test
  void twoTablesDroppedWithCopyAreBothCopied() throws Exception {
    String name = "emu-copy" + System.nanoTime();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection(name, p);
    try (java.sql.Statement s = Connections.getInstance().getConnection(name).createStatement()) {
      s.execute("create table multi_copy_a (id int)");
      s.execute("create table multi_copy_b (id int)");
    }
    // The finally drops both tables so later tests in this JVM see a clean schema even when an
    // assertion fails.
    try {
      SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
      NavigatorTree tree = ((DBNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTree();
      NavigatorTreeNode conn = NavigatorTest.child(tree, tree.getRoot(), name);
      NavigatorTreeNode tables = NavigatorTest.child(tree, conn, "TABLE");
      NavigatorTreeNode a = NavigatorTest.child(tree, tables, "MULTI_COPY_A"), b = NavigatorTest.child(tree, tables, "MULTI_COPY_B");
      SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPaths(new TreePath[] { new TreePath(a.getPath()), new TreePath(b.getPath()) }));
      // what the tree's transfer handler hands a drag of the selected rows
      java.lang.reflect.Method export = tree.getTree().getTransferHandler().getClass().getDeclaredMethod("createTransferable", javax.swing.JComponent.class);
      export.setAccessible(true);
      // Wrapped in an array because transferData takes an array of transferables.
      java.awt.datatransfer.Transferable[] t = { (java.awt.datatransfer.Transferable) export.invoke(tree.getTree().getTransferHandler(), tree.getTree()) };
      List<oracle.ide.util.dnd.DropHelper> helpers =
          oracle.ide.util.dnd.DragDropManager.getInstance().findDropHelpers(conn, t[0], java.awt.dnd.DnDConstants.ACTION_COPY);
      assertEquals(1, helpers.size(), "the copy's drop helper");
      // transferData opens the Copy Objects dialog, so it is posted with invokeLater and the test
      // thread waits for the dialog.
      SwingUtilities.invokeLater(() -> helpers.get(0).transferData(conn, t, java.awt.dnd.DnDConstants.ACTION_COPY));
      java.awt.Dialog asked = AutoRestTest.waitForTitled("Copy Objects");
      List<String> lines = new java.util.ArrayList<>();
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(asked, javax.swing.JLabel.class).forEach(l -> lines.add(l.getText())));
      // The labels are collected first, then No is clicked so nothing is actually copied.
      AutoRestTest.click(asked, "No");
      assertTrue(lines.contains("TABLE MULTI_COPY_A") && lines.contains("TABLE MULTI_COPY_B"), lines::toString);
    } finally {
      try (java.sql.Statement s = Connections.getInstance().getConnection(name).createStatement()) {
        s.execute("drop table multi_copy_a");
        s.execute("drop table multi_copy_b");
      }
    }
  }

  /**
   * The Ctrl-drag copy's engine (050 CopyAPI, as 044's OracleConnectionDropHelper calls it) into another user: a NUMBER(p, s)
   * keeps its decimals and a large value, a RAW its bytes, a NULL stays NULL, a CLOB and a BLOB of some KB whole (the table was
   * made with a NUMBER of no precision, the decimals cut, and with a RAW of no length, refused: no table, no rows).
   */
  @Test
  void aTablesValuesAreCopiedAsTheyWere() throws Exception {
    // The base-36 nanoTime is uppercased to match the upper case that unquoted names such as these
    // users' get; the S and D suffixes name the source and target users.
    String u = "DNDV" + Long.toString(System.nanoTime(), 36).toUpperCase(java.util.Locale.ROOT), src = u + "S", dst = u + "D";
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement s = c.createStatement()) {
      s.execute("CREATE USER " + src + " IDENTIFIED BY pw");
      s.execute("CREATE USER " + dst + " IDENTIFIED BY pw");
    }
    for (String n : new String[] { src, dst }) {
      Properties p = new Properties();
      p.setProperty("url", "jdbc:emulator");
      // The user property makes each store connection log in as its own user, so from and to see
      // different schemas.
      p.setProperty("user", n);
      p.setProperty("subtype", "oraJDBC");
      Connections.getInstance().addConnection(n, p);
    }
    java.sql.Connection from = Connections.getInstance().getConnection(src), to = Connections.getInstance().getConnection(dst);
    byte[] bytes = new byte[5000];
    for (int i = 0; i < bytes.length; i++) {
      // The cast keeps the low 8 bits, so for example i = 40 gives 280, stored as 24; the 5000
      // bytes repeat a known pattern to compare.
      bytes[i] = (byte) (i * 7);
    }
    // 18 characters repeated 500 times gives a 9000-character CLOB.
    String text = "line of the clob; ".repeat(500);
    try (java.sql.Statement s = from.createStatement()) {
      // Columns 1 to 8 are id, txt, amt, big, ts, c, b, r, the indexes the reads below use.
      s.execute("create table vals (id number(5), txt varchar2(20), amt number(12,3), big number(30), ts timestamp(6), c clob, b blob, r raw(2000))");
      // Row 1 sets only id, so columns 2 to 8 must come back NULL.
      s.execute("insert into vals (id) values (1)");
    }
    // The doubled quote inserts the text it's; the RAW gets the first 1500 bytes, within its 2000
    // limit.
    try (java.sql.PreparedStatement ps = from.prepareStatement("insert into vals values (2, 'it''s', 1234.567, 123456789012345678901234567890, timestamp '2024-02-29 13:45:07.123456', ?, ?, ?)")) {
      ps.setString(1, text);
      ps.setBytes(2, bytes);
      ps.setBytes(3, java.util.Arrays.copyOf(bytes, 1500));
      ps.executeUpdate();
    }
    // The source user's TABLE folder URL; the node for VALS under it is the only object the copy
    // is filtered to.
    URL folder = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", src, null, src, "TABLE");
    oracle.dbtools.raptor.schemacopy.CopyAPI copy = new oracle.dbtools.raptor.schemacopy.CopyAPI(from, to, "DROP");
    copy.initObjectFilters(java.util.List.of(new oracle.dbtools.raptor.navigator.impl.ObjectNode(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(folder, "VALS"))), true);
    copy.copy();
    // Ordered by id so the all-NULL row 1 is read first.
    try (java.sql.Statement s = to.createStatement(); java.sql.ResultSet rs = s.executeQuery("select * from vals order by id")) {
      assertTrue(rs.next(), "the table and its rows copied");
      for (int i = 2; i <= 8; i++) {
        assertEquals(null, rs.getObject(i));
      }
      assertTrue(rs.next());
      assertEquals("it's", rs.getString(2));
      // BigDecimal.equals also compares scale, so this checks that 1234.567 arrives with all three
      // decimals.
      assertEquals(new java.math.BigDecimal("1234.567"), rs.getBigDecimal(3));
      // 30 digits is beyond a long and fits NUMBER(30) exactly.
      assertEquals(new java.math.BigDecimal("123456789012345678901234567890"), rs.getBigDecimal(4));
      assertEquals(java.sql.Timestamp.valueOf("2024-02-29 13:45:07.123456"), rs.getTimestamp(5));
      assertEquals(text, rs.getString(6));
      // The whole 5000-byte BLOB must match byte for byte.
      assertTrue(java.util.Arrays.equals(bytes, rs.getBytes(7)));
      assertTrue(java.util.Arrays.equals(java.util.Arrays.copyOf(bytes, 1500), rs.getBytes(8)));
    }
  }

  /** The Ctrl-drag copy of a table named with an underscore (CP_T) makes it of its own columns, not also CPXT's. */
  @Test
  void aTableNamedWithAnUnderscoreIsCopiedWithItsOwnColumns() throws Exception {
    // CP_T and CPXT sit in one schema; in a LIKE pattern the underscore matches any one character,
    // so a pattern lookup for CP_T would also find CPXT.
    String u = "DNDW" + Long.toString(System.nanoTime(), 36).toUpperCase(java.util.Locale.ROOT), src = u + "S", dst = u + "D";
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement s = c.createStatement()) {
      s.execute("CREATE USER " + src + " IDENTIFIED BY pw");
      s.execute("CREATE USER " + dst + " IDENTIFIED BY pw");
      s.execute("create table " + src + ".cpxt (w varchar2(5))");
      s.execute("create table " + src + ".cp_t (id number(5))");
      s.execute("insert into " + src + ".cp_t values (7)");
    }
    // Connected straight through DriverManager as each user, not through the connection store, so
    // the finally closes them.
    java.sql.Connection from = java.sql.DriverManager.getConnection("jdbc:emulator", src, "pw"), to = java.sql.DriverManager.getConnection("jdbc:emulator", dst, "pw");
    URL folder = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", src, null, src, "TABLE");
    oracle.dbtools.raptor.schemacopy.CopyAPI copy = new oracle.dbtools.raptor.schemacopy.CopyAPI(from, to, "DROP");
    copy.initObjectFilters(java.util.List.of(new oracle.dbtools.raptor.navigator.impl.ObjectNode(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(folder, "CP_T"))), true);
    copy.copy();
    try (java.sql.Statement s = to.createStatement(); java.sql.ResultSet rs = s.executeQuery("select * from cp_t")) {
      assertTrue(rs.next(), "the table and its row copied");
      // CP_T has one column; a column of CPXT mixed in would make this 2.
      assertEquals(1, rs.getMetaData().getColumnCount());
      assertEquals(7, rs.getInt(1));
    } finally {
      from.close();
      to.close();
    }
  }

  /** The Ctrl-drag copy of a table of a user named with an underscore (U_S) makes it of its own columns, not also those of UXS's table of that name. */
  @Test
  void aTableOfAUserNamedWithAnUnderscoreIsCopiedWithItsOwnColumns() throws Exception {
    // The source user's name has an underscore and a second user ends in XS, so a pattern lookup
    // for the source user would also match the XS user.
    String u = "DNDU" + Long.toString(System.nanoTime(), 36).toUpperCase(java.util.Locale.ROOT), src = u + "_S", dst = u + "D";
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); java.sql.Statement s = c.createStatement()) {
      s.execute("CREATE USER " + src + " IDENTIFIED BY pw");
      s.execute("CREATE USER " + u + "XS IDENTIFIED BY pw");
      s.execute("CREATE USER " + dst + " IDENTIFIED BY pw");
      // Unquoted, the lower-case xs resolves to the XS user created above, whose CPU table has a
      // different column.
      s.execute("create table " + u + "xs.cpu (w varchar2(5))");
      s.execute("create table " + src + ".cpu (id number(5))");
      s.execute("insert into " + src + ".cpu values (7)");
    }
    java.sql.Connection from = java.sql.DriverManager.getConnection("jdbc:emulator", src, "pw"), to = java.sql.DriverManager.getConnection("jdbc:emulator", dst, "pw");
    URL folder = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", src, null, src, "TABLE");
    oracle.dbtools.raptor.schemacopy.CopyAPI copy = new oracle.dbtools.raptor.schemacopy.CopyAPI(from, to, "DROP");
    copy.initObjectFilters(java.util.List.of(new oracle.dbtools.raptor.navigator.impl.ObjectNode(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(folder, "CPU"))), true);
    copy.copy();
    try (java.sql.Statement s = to.createStatement(); java.sql.ResultSet rs = s.executeQuery("select * from cpu")) {
      assertTrue(rs.next(), "the table and its row copied");
      // Only the source's single id column may arrive, not also the XS user's w.
      assertEquals(1, rs.getMetaData().getColumnCount());
      assertEquals(7, rs.getInt(1));
    } finally {
      from.close();
      to.close();
    }
  }
}
