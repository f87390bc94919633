/*
 * Drives a running IDE against the emulator connection to check a table's object viewer. The class
 * setup registers the connection named emulator-viewer, creates three tables and starts the IDE
 * host, or reshows its main window if a host is already up. Each test shows the database
 * navigator, waits for the connection node and double-clicks a table node to open its viewer, then
 * reads the Columns, Data or SQL tab. stampGrid opens VIEWER_STAMP's viewer for two tests and
 * records it in stampViewer, so that closeStamp can close it and drop the table when the class
 * ends.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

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
import oracle.dbtools.raptor.oviewer.table.GridDataEditor;
import oracle.dbtools.raptor.standalone.RaptorContextSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.TabbedEditor;

/** Opening a table from the database navigator shows its object viewer; needs a display (skipped when there is none). */
class ObjectViewerTest {
  /**
   * Creates the fixtures first, then the IDE, so the tables already exist when the navigator lists
   * the connection.
   */
  @BeforeAll
  static void start() throws Exception {
    // With no display the class aborts here, before the temporary directory, the connection or any
    // table is made.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    // Used as the IDE's work directory, with its system subdirectory, but only when this class is
    // the one that starts the host.
    Path home = Files.createTempDirectory("ide-viewer");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    // Registered under the name that the tests later look for among the navigator root's children.
    Connections.getInstance().addConnection("emulator-viewer", p);
    // VIEWER_FRUIT has two rows for the first test, VIEWER_TREE stays empty for the column-type
    // check, and VIEWER_STAMP has one row for the Data-tab tests.
    try (Statement s = Connections.getInstance().getConnection("emulator-viewer").createStatement()) {
      s.execute("create table viewer_fruit (id int primary key, name varchar(20))");
      s.execute("insert into viewer_fruit values (1, 'apple'), (2, 'pear')");
      s.execute("create table viewer_tree (id int primary key, kind varchar(30))");
      s.execute("create table viewer_stamp (id int primary key, ts timestamp, qty int)");
      // The tests expect this value as 29-FEB-24 01.45.07.123000000 PM: hour 13 becomes 01 PM, and
      // .123 seconds is padded to nine fractional digits.
      s.execute("insert into viewer_stamp values (1, TIMESTAMP('2024-02-29 13:45:07.123'), 7)");
    }
    DBNavigatorWindow.setContextSupportClass(RaptorContextSupport.class);
    // The IDE is built on the event thread. A host started earlier in the same JVM is reused and
    // only made visible, so the system properties below take effect only for the first class to
    // start it.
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

  @Test
  void aDoubleClickedTableOpensWithItsColumnsDataAndSqlTabs() throws Exception {
    // Assumes that showing the navigator makes it the main window's last active view, which the
    // cast on the next line depends on.
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
    NavigatorTreeNode conn = null;
    // The connection node can appear after the navigator is shown, so this retries every 100 ms
    // for up to 5 seconds. If the node never appears, conn stays null and is passed on to the next
    // lookup.
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, root, "emulator-viewer");
    }
    // Looks in the connection's TABLE folder under the upper-case name VIEWER_FRUIT, not the
    // viewer_fruit spelling used in create table.
    NavigatorTreeNode table = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "TABLE"), "VIEWER_FRUIT");
    assertNotNull(table, "table listed");

    // Selection and the synthetic click both run on the event thread. A click count of 2 with
    // BUTTON1, two pixels inside the row's bounds, makes it a double click on the node.
    // getPathBounds returns null if the row is not visible.
    SwingUtilities.invokeAndWait(() -> {
      JTree t = tree.getTree();
      TreePath path = new TreePath(table.getPath());
      t.setSelectionPath(path);
      Rectangle r = t.getPathBounds(path);
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
    });
    // Read right after invokeAndWait returns, so the viewer must already be the current editor
    // once the click has been handled.
    Editor viewer = EditorManager.getEditorManager().getCurrentEditor();
    assertTrue(viewer instanceof TabbedEditor, "object viewer open: " + viewer);
    List<String> tabs = new ArrayList<>();
    for (Editor e : ((TabbedEditor) viewer).getEditors()) {
      tabs.add(e.getEditorAddin().getMenuSpecification().label);
    }
    // The order matters: later steps reach the Columns, Data and SQL editors by indexes 0, 1 and
    // 2.
    assertEquals(List.of("Columns", "Data", "SQL"), tabs);

    // The Columns tab: the query over ALL_TAB_COLUMNS, which the access check finds readable (a query run by execute on the
    // emulator did not read the dictionary, and the query over JavaDB's catalog ran, without NULLABLE).
    java.util.function.Supplier<List<oracle.dbtools.raptor.controls.grid.ResultSetTable>> columns = () -> FilesMenuTest.all(
        (java.awt.Container) ((TabbedEditor) viewer).getEditors().get(0).getGUI(), oracle.dbtools.raptor.controls.grid.ResultSetTable.class);
    // Two rows means ID and NAME. More than two columns guarantees that column index 2 exists for
    // the NULLABLE check.
    WorksheetTest.waitUntil(() -> !columns.get().isEmpty() && columns.get().get(0).getRowCount() == 2
        && columns.get().get(0).getColumnCount() > 2, () -> "the table's two columns");
    // Row 1, column 0 holds the second column's name, so the rows follow the table's column order
    // with ID first.
    assertEquals("NAME", String.valueOf(columns.get().get(0).getValueAt(1, 0)));
    assertEquals("NULLABLE", columns.get().get(0).getColumnName(2));

    SwingUtilities.invokeAndWait(() -> ((TabbedEditor) viewer).selectTab("Data"));
    GridDataEditor data = (GridDataEditor) ((TabbedEditor) viewer).getEditors().get(1);
    int rows = 0;
    // Polls the Data grid every 100 ms for up to 10 seconds, stopping as soon as it reports two
    // rows.
    for (long end = System.currentTimeMillis() + 10_000; rows < 2 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      rows = data.getGrid().getRowCount();
    }
    assertEquals(2, rows, "the table's rows");

    // The SQL tab shows the table's DDL as code in an editor, not as a cell of a grid.
    SwingUtilities.invokeAndWait(() -> ((TabbedEditor) viewer).selectTab("SQL"));
    // Index 2 is the SQL tab, as the label order asserted above shows.
    oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor sql = (oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor) ((TabbedEditor) viewer).getEditors().get(2);
    // Waits until the tab's main UI is a code editor and its text mentions the table, not just
    // until the tab exists.
    WorksheetTest.waitUntil(() -> sql.getMainUI() instanceof oracle.dbtools.raptor.controls.display.DisplayCodeEditor
        && ((oracle.dbtools.raptor.controls.display.DisplayCodeEditor) sql.getMainUI()).getCodeEditor().getText().contains("VIEWER_FRUIT"), () -> "the DDL in the code editor");
    String ddl = ((oracle.dbtools.raptor.controls.display.DisplayCodeEditor) sql.getMainUI()).getCodeEditor().getText();
    // strip drops leading blank lines, and the upper-casing makes the check indifferent to keyword
    // case.
    assertTrue(ddl.strip().toUpperCase().startsWith("CREATE TABLE") && ddl.toUpperCase().contains("PRIMARY KEY"), ddl);
  }

  @Test
  void theColumnsTabShowsAVarcharColumnsLength() throws Exception {
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
    NavigatorTree tree = ((DBNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTree();
    NavigatorTreeNode conn = null;
    // Uses the same 5-second, 100 ms retry as the first test, starting from the navigator root.
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-viewer");
    }
    NavigatorTreeNode table = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "TABLE"), "VIEWER_TREE");
    SwingUtilities.invokeAndWait(() -> {
      JTree t = tree.getTree();
      TreePath path = new TreePath(table.getPath());
      t.setSelectionPath(path);
      Rectangle r = t.getPathBounds(path);
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
    });
    TabbedEditor viewer = (TabbedEditor) EditorManager.getEditorManager().getCurrentEditor();
    // Columns is selected explicitly instead of relying on whichever tab the viewer opens on.
    SwingUtilities.invokeAndWait(() -> viewer.selectTab("Columns"));
    // ALL_TAB_COLUMNS over the emulator names a VARCHAR2 column's type VARCHAR: its length was left out ("VARCHAR").
    java.util.function.Supplier<List<oracle.dbtools.raptor.controls.grid.ResultSetTable>> columns = () -> FilesMenuTest.all(
        (java.awt.Container) viewer.getEditors().get(0).getGUI(), oracle.dbtools.raptor.controls.grid.ResultSetTable.class);
    // More than one column guarantees that column index 1, the data type, exists.
    WorksheetTest.waitUntil(() -> !columns.get().isEmpty() && columns.get().get(0).getRowCount() == 2 && columns.get().get(0).getColumnCount() > 1, () -> "the table's two columns");
    // Row 1 is KIND, declared varchar(30), so the type cell must include the length 30.
    assertEquals("VARCHAR(30)", String.valueOf(columns.get().get(0).getValueAt(1, 1)));
  }

  /**
   * Holds the viewer opened by the latest stampGrid call. It stays null if no test ran stampGrid.
   */
  private static TabbedEditor stampViewer;

  /** VIEWER_STAMP's viewer closed, and its table dropped, at the class's end, as a user leaves them: the later classes' editors share one IDE, and each open editor's tab narrows their room. */
  @AfterAll
  static void closeStamp() throws Exception {
    // Null when neither stamp test ran. The drop below runs either way.
    if (stampViewer != null) {
      SwingUtilities.invokeAndWait(stampViewer::close);
    }
    try (Statement s = Connections.getInstance().getConnection("emulator-viewer").createStatement()) {
      s.execute("drop table viewer_stamp");
    }
  }

  /** The grid of VIEWER_STAMP's Data tab (its viewer opened by a double click in the Connections window), its row loaded. */
  static oracle.dbtools.raptor.controls.grid.ResultSetTable stampGrid() throws Exception {
    // Opens VIEWER_STAMP the same way the other tests open their tables, then waits for its data.
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR")).performAction());
    NavigatorTree tree = ((DBNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTree();
    NavigatorTreeNode conn = null;
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-viewer");
    }
    NavigatorTreeNode table = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "TABLE"), "VIEWER_STAMP");
    SwingUtilities.invokeAndWait(() -> {
      JTree t = tree.getTree();
      TreePath path = new TreePath(table.getPath());
      t.setSelectionPath(path);
      Rectangle r = t.getPathBounds(path);
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
    });
    // Recorded before any wait, so closeStamp can still close the viewer if loading times out.
    TabbedEditor viewer = stampViewer = (TabbedEditor) EditorManager.getEditorManager().getCurrentEditor();
    SwingUtilities.invokeAndWait(() -> viewer.selectTab("Data"));
    GridDataEditor data = (GridDataEditor) viewer.getEditors().get(1);
    // Waits on the loaded row count, which must reach exactly 1, the single row inserted in setup.
    WorksheetTest.waitUntil(() -> data.getGrid().getLoadedRowCount() == 1, () -> "the table's row");
    return data.getGrid();
  }

  @Test
  void theDataTabShowsATimestampWithItsTime() throws Exception {
    // Cell (0, 1) is the first row's TS column.
    var grid = stampGrid();
    // Swing's date renderer (the first row's class) drew the date alone, "Feb 29, 2024", where the tooltip and Copy give the time.
    String[] shown = new String[1];
    // prepareRenderer yields the component the cell would paint, so its text is exactly what is
    // shown. The one-element array carries that text out of the lambda.
    SwingUtilities.invokeAndWait(() -> shown[0] = ((javax.swing.JLabel) grid.prepareRenderer(grid.getCellRenderer(0, 1), 0, 1)).getText());
    assertEquals("29-FEB-24 01.45.07.123000000 PM", shown[0]);
  }

  @Test
  void singleRecordViewShowsEachValueOfTheRow() throws Exception {
    var grid = stampGrid();
    // A right-button press with BUTTON3_DOWN_MASK, then a release, both flagged as popup triggers,
    // opens the grid's context menu whichever event the platform treats as the trigger.
    SwingUtilities.invokeAndWait(() -> {
      Rectangle r = grid.getCellRect(0, 1, true);
      grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
      grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
    });
    // The menu counts as open once the selection manager reports a non-empty selected path.
    WorksheetTest.waitUntil(() -> javax.swing.MenuSelectionManager.defaultManager().getSelectedPath().length > 0, () -> "the grid's menu");
    // invokeLater keeps the test thread free while the click is handled, so the test can wait for
    // the resulting dialog below.
    SwingUtilities.invokeLater(() -> {
      // The popup is read from the path before clearSelectedPath empties it and closes the menu.
      javax.swing.JPopupMenu menu = (javax.swing.JPopupMenu) javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0];
      javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
      // get throws if no item is labelled Single Record View.
      FilesMenuTest.all(menu, javax.swing.JMenuItem.class).stream().filter(i -> "Single Record View".equals(i.getText())).findFirst().get().doClick();
    });
    // The test thread waits for the dialog by its title.
    java.awt.Dialog view = FilesMenuTest.waitFor("Single Record View");
    List<String> shown = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      // Collects the text of every label and text field in traversal order, giving name and value
      // pairs in column order.
      for (java.awt.Component c : FilesMenuTest.all(view, java.awt.Component.class)) {
        if (c instanceof javax.swing.JLabel || c instanceof javax.swing.JTextField) {
          shown.add(c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() : ((javax.swing.JTextField) c).getText());
        }
      }
      // The dialog is disposed on the event thread within the same call, so it does not stay open
      // for later tests.
      view.dispose();
    });
    // The two INT columns shared Swing's one number editor field: ID's value stood under QTY, ID showed none.
    assertEquals(List.of("ID", "1", "TS", "29-FEB-24 01.45.07.123000000 PM", "QTY", "7"), shown);
  }
}
