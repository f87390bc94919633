/*
 * Drives the IDE's database navigator against a running key-value store to check the NoSQL
 * connection, table and viewer commands end to end. One-time setup starts or shows the IDE window,
 * creates a parent table with a child table and a two-row table, and registers one stored
 * connection that the tests find by name. Tests reach navigator rows through child, which polls
 * because children are read in the background, and start commands through run, which selects the
 * row and then queues the action so that a modal dialog it opens cannot block the test thread.
 * Dialogs are found by polling the open windows, buttons are clicked on the event thread, and
 * store or tree state is polled until it settles. All tests share the store's tables and the
 * connection list, so what one test creates or drops stays that way for the others.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.onsd.connection.NSConnectionInfo;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;
import oracle.kv.table.TableAPI;

/** The NoSQL connections in the IDE host's database navigator (176); needs a display. */
class NoSqlNavigatorTest {
  /**
   * Table API of the store opened in setup; tests use it to create, drop and look up tables
   * directly, outside the navigator, and to check what the navigator's commands did.
   */
  static TableAPI store;

  @BeforeAll
  static void start() throws Exception {
    // Every test shows windows, so without a display the whole class is skipped rather than
    // failed.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    // With no main window yet, the host is started here; the properties are set before
    // IdeHost.start runs, so a fresh temporary folder is already in place when it starts.
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-nosql-nav");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      // invokeAndWait runs the start on the event thread and keeps setup blocked until it returns.
      SwingUtilities.invokeAndWait(IdeHost::start);
    } else {
      // Another test class has already started the host, so its window is only made visible again.
      SwingUtilities.invokeAndWait(() -> Ide.getMainWindow().setVisible(true));
    }
    // The store name navstore must match the store name of the connection registered at the end of
    // setup, or the navigator would see different tables.
    store = KVStoreFactory.getStore(new KVStoreConfig("navstore", "localhost:5000")).getTableAPI();
    store.executeSync("CREATE TABLE items (id INTEGER, PRIMARY KEY (id))");
    // The dotted name makes parts a child of items; the navigator lists it under items, and it has
    // to be dropped before its parent.
    store.executeSync("CREATE TABLE items.parts (part STRING, PRIMARY KEY (part))");
    store.executeSync("CREATE TABLE fruit (id INTEGER, name STRING, kinds ARRAY(STRING), PRIMARY KEY (id))");
    for (int i = 1; i <= 2; i++) {
      oracle.kv.table.Row r = store.getTable("fruit").createRow();
      r.put("id", i);
      // Only row 1 gets a name, so row 2's name field has no value; aTableOpensInItsViewer expects
      // that cell's editor to show "null".
      if (i == 1) {
        r.put("name", "apple");
      }
      // Both rows hold the array red, green, which the Data grid renders as ["red","green"].
      r.putArray("kinds").add("red").add("green");
      store.put(r, null, null);
    }
    // No username is given, so this connection opens without one.
    NSConnections.getInstance().addConnection("nosql-nav", new NSConnectionInfo("nosql-nav", "localhost:5000", "navstore", null));
  }

  /** The row labelled label under parent, once its children are read (they are read in the background). */
  static NavigatorTreeNode child(NavigatorTree tree, NavigatorTreeNode parent, String label) throws Exception {
    // Stays null until the lookup finds the row; the assertion below then fails with the labels
    // that were present.
    NavigatorTreeNode hit = null;
    // The lookup repeats every 100 ms for up to 10 seconds; because the sleep is the loop's update
    // step, it runs once more after a hit, so a row found on the fifth try at about 400 ms returns
    // at about 500 ms.
    for (long end = System.currentTimeMillis() + 10_000; hit == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      hit = NavigatorTest.child(tree, parent, label);
    }
    assertNotNull(hit, label + " under " + parent.getElement().getShortLabel() + ": " + NavigatorTest.labels(parent));
    return hit;
  }

  /** Runs the command on the selected row, as its menu item does. */
  static void run(DBNavigatorWindow nav, NavigatorTreeNode node, String command) throws Exception {
    // The selection is set and waited for first, so the context built by nav.getContext(null) sees
    // this row as the one selected.
    SwingUtilities.invokeAndWait(() -> nav.getTree().getTree().setSelectionPath(new TreePath(node.getPath())));
    // invokeLater rather than invokeAndWait: a command that opens a modal dialog would otherwise
    // hold the test thread until the dialog closed.
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID(command)).performAction(nav.getContext(null)));
  }

  static Dialog dialogWith(Class<?> content) throws InterruptedException {
    // Polls every 50 ms for up to 30 seconds and returns the first showing dialog, in
    // Window.getWindows order, that holds a component of the given class.
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && !FilesMenuTest.all((Dialog) w, content).isEmpty()) {
          return (Dialog) w;
        }
      }
    }
    throw new AssertionError("no dialog with a " + content.getSimpleName());
  }

  /** The text field the label stands for. */
  static javax.swing.JTextField field(Dialog d, String label) {
    // Only labels whose labelFor is a JTextField count.
    for (javax.swing.JLabel l : FilesMenuTest.all(d, javax.swing.JLabel.class)) {
      // The & is removed so that a label with a mnemonic marker such as "&Hosts:" matches
      // "Hosts:"; String.valueOf turns a null label text into "null", which does not match,
      // instead of throwing.
      if (label.equals(String.valueOf(l.getText()).replace("&", "")) && l.getLabelFor() instanceof javax.swing.JTextField) {
        return (javax.swing.JTextField) l.getLabelFor();
      }
    }
    throw new AssertionError("no field " + label);
  }

  /**
   * The navigator's NoSQL rows show the icons their elements name (the blank placeholder: the bundle
   * named none, so the rows had the tree's default icons).
   */
  @Test
  void theNoSqlRowsHaveTheirIcons() throws Exception {
    // Shows the database navigator, after which it is expected to be the last active view.
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    NavigatorTree tree = ((DBNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTree();
    NavigatorTreeNode roots = child(tree, tree.getRoot(), "NoSQL Connections");
    // Both the NoSQL folder and a connection's row must name an icon.
    assertNotNull(roots.getElement().getIcon());
    assertNotNull(child(tree, roots, "nosql-nav").getElement().getIcon());
  }

  /** New NoSQL Connection... on the NoSQL node asks for the connection, keeps it (a user turns SSL on; the security files) and lists it. */
  @Test
  void aNewConnectionIsKeptAndListed() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode roots = child(tree, tree.getRoot(), "NoSQL Connections");
    // The new-connection command is run on the NoSQL Connections folder itself.
    run(nav, roots, "Onsd.NewOnsdConnection");
    Dialog d = AutoRestTest.waitForTitled("New NoSQL Connection");
    // All fields are filled and OK clicked in one event-thread task, so nothing can run in
    // between.
    SwingUtilities.invokeAndWait(() -> {
      field(d, "Connection Name:").setText("nosql-new");
      field(d, "Store Name:").setText("navstore");
      field(d, "Username:").setText("admin");
      field(d, "Wallet Directory:").setText("/tmp/wallet");
      ConnectionDialogTest.button(d, "OK").doClick();
    });
    // Waiting for the new row proves the connection was listed, not only kept.
    child(tree, roots, "nosql-new");
    NSConnectionInfo kept = NSConnections.getInstance().getConnectionInfo("nosql-new");
    // Hosts is not typed, so localhost:5000 is the dialog's own value; SSL is expected on with a
    // wallet given, and the typed path /tmp/wallet is kept as the URL file:/tmp/wallet.
    assertEquals("navstore localhost:5000 admin true file:/tmp/wallet", kept.getStoreName() + " " + kept.getHosts() + " " + kept.getUsername()
        + " " + kept.getTransportInfo().getUseSSL() + " " + kept.getSecurityInfo().getWalletDir());
  }

  /** Editing a connection keeps its wallet directory whose path holds a space (shown as "my%20wallet", OK kept "my%2520wallet"). */
  @Test
  void anEditedConnectionKeepsAWalletDirectoryWithASpace() throws Exception {
    // File.toURI percent-encodes the space, so this URL reads file:/tmp/my%20wallet.
    java.net.URL wallet = new java.io.File("/tmp/my wallet").toURI().toURL();
    NSConnections.getInstance().addConnection("nosql-wallet", new NSConnectionInfo("nosql-wallet", "localhost:5000", "navstore", "admin",
        new NSConnectionInfo.TransportInfo(true, null), new NSConnectionInfo.SecurityInfo(null, wallet, null)));
    SwingUtilities.invokeLater(() -> oracle.dbtools.raptor.onsd.connection.ui.ConnectionEditor.getInstance()
        .editConnection("nosql-wallet", oracle.dbtools.raptor.onsd.connection.OnsdConnectionType.getInstance()));
    Dialog d = AutoRestTest.waitForTitled("Edit NoSQL Connection");
    String[] shown = new String[1];
    // The field is read on the event thread into a one-element array, since the lambda cannot
    // assign a local.
    SwingUtilities.invokeAndWait(() -> shown[0] = field(d, "Wallet Directory:").getText());
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(d, "OK").doClick());
    // An empty task: invokeAndWait returns only after every event queued before it has run,
    // including the editor's save after its dialog closed.
    SwingUtilities.invokeAndWait(() -> { }); // the editor keeps the connection once its dialog has closed
    // The dialog shows the decoded path with its space, not %20.
    assertEquals("/tmp/my wallet", shown[0]);
    // The kept URL equals the original one, encoded once, so OK does not encode the % again.
    assertEquals(wallet.toString(), NSConnections.getInstance().getConnectionInfo("nosql-wallet").getSecurityInfo().getWalletDir().toString());
  }

  /** A new connection under a name already kept is refused and its dialog stays open with what was typed. */
  @Test
  void aNewConnectionUnderANameAlreadyKeptIsRefused() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    // The new-connection dialog is opened again, this time to reuse the name nosql-nav.
    run(nav, child(nav.getTree(), nav.getTree().getRoot(), "NoSQL Connections"), "Onsd.NewOnsdConnection");
    Dialog d = AutoRestTest.waitForTitled("New NoSQL Connection");
    SwingUtilities.invokeAndWait(() -> field(d, "Connection Name:").setText("nosql-nav"));
    // invokeLater, since the refusal box is modal and would block an invokeAndWait here.
    SwingUtilities.invokeLater(() -> ConnectionDialogTest.button(d, "OK").doClick());
    // The refusal's option pane is found inside whichever dialog holds it.
    javax.swing.JOptionPane box = FilesMenuTest.all(dialogWith(javax.swing.JOptionPane.class), javax.swing.JOptionPane.class).get(0);
    assertEquals("A connection of that name exists.", box.getMessage());
    // The box's window is disposed directly instead of pressing its button.
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(box).dispose());
    assertTrue(d.isShowing(), "the dialog stays open");
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(d, "Cancel").doClick());
    // After Cancel the kept connection still points at navstore, so the refused attempt changed
    // nothing.
    assertEquals("navstore", NSConnections.getInstance().getConnectionInfo("nosql-nav").getStoreName());
  }

  /**
   * A store's tables are listed under its connection, child tables under their parent; New Table creates one (with its
   * comment) and Delete drops one (a child table by its full name, before its parent).
   */
  @Test
  void aTableIsCreatedAndDroppedFromTheNavigator() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = child(tree, child(tree, tree.getRoot(), "NoSQL Connections"), "nosql-nav");
    NavigatorTreeNode tables = child(tree, conn, "Tables");
    // Waiting for items makes sure the Tables folder has loaded before New Table runs on it.
    child(tree, tables, "items");

    run(nav, tables, "DatabaseNavigator.NewObject");
    Dialog properties = AutoRestTest.waitForTitled("New Table");
    SwingUtilities.invokeAndWait(() -> {
      field(properties, "Comment:").setText("the new one");
      ConnectionDialogTest.button(properties, "OK").doClick();
    });
    // After OK the statement is shown in a dialog with a text area; the default is TABLE_1 with
    // one key column, and the comment follows the PRIMARY KEY clause.
    Dialog script = dialogWith(JTextArea.class);
    assertEquals("CREATE TABLE TABLE_1 (\n    COLUMN_1 STRING NOT NULL,\n    PRIMARY KEY (COLUMN_1),\n    COMMENT \"the new one\"\n)",
        FilesMenuTest.all(script, JTextArea.class).get(0).getText());
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(script, "OK").doClick());
    // These empty-bodied loops only poll: the condition is checked, then the sleep runs, until the
    // store shows the change or 10 seconds pass; the assertion after each one reports a timeout.
    for (long end = System.currentTimeMillis() + 10_000; store.getTable("TABLE_1") == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals("the new one", store.getTable("TABLE_1").getDescription(), "created in the store");
    for (long end = System.currentTimeMillis() + 10_000; !NavigatorTest.labels(tables).contains("TABLE_1") && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(NavigatorTest.labels(tables).contains("TABLE_1"), "listed in its folder");

    // The child table is reached under items and deleted first; in the store it is named
    // items.parts.
    run(nav, child(tree, child(tree, tables, "items"), "parts"), "Onsd.DELETE_DEPLOY");
    for (long end = System.currentTimeMillis() + 10_000; store.getTable("items.parts") != null && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertNull(store.getTable("items.parts"), "the child table dropped from the store");
    // With its child gone, the parent items can now be dropped.
    run(nav, child(tree, tables, "items"), "Onsd.DELETE_DEPLOY");
    for (long end = System.currentTimeMillis() + 10_000; store.getTable("items") != null && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertNull(store.getTable("items"), "dropped from the store");
    // Waits until both changes show in the folder, items gone and TABLE_1 present, since the
    // folder's refresh may lag the store.
    for (long end = System.currentTimeMillis() + 10_000; (NavigatorTest.labels(tables).contains("items") || !NavigatorTest.labels(tables).contains("TABLE_1"))
        && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    java.util.List<String> listed = NavigatorTest.labels(tables);
    // listed::toString supplies the failure message only if the assertion fails.
    assertTrue(listed.contains("TABLE_1") && !listed.contains("items"), listed::toString);
  }

  /** A double click on a table (its menu has no Open) shows its viewer's tabs; the Data tab lists the table's rows, and counts them. */
  @Test
  void aTableOpensInItsViewer() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = child(tree, child(tree, tree.getRoot(), "NoSQL Connections"), "nosql-nav");
    // A one-element array, so the lambdas below can use the viewer.
    oracle.ide.editor.Editor[] viewer = { open(tree, child(tree, child(tree, conn, "Tables"), "fruit")) };
    java.util.List<String> tabs = new java.util.ArrayList<>();
    for (oracle.ide.editor.Editor e : ((oracle.ide.editor.TabbedEditor) viewer[0]).getEditors()) {
      tabs.add(e.getEditorAddin().getMenuSpecification().label);
    }
    // The tabs in the order of the viewer's editors; Data's index of 1 is used below.
    assertEquals(java.util.List.of("Columns", "Data", "Indexes", "Child Tables", "Details"), tabs);
    SwingUtilities.invokeAndWait(() -> ((oracle.ide.editor.TabbedEditor) viewer[0]).selectTab("Data"));
    java.awt.Container data = (java.awt.Container) ((oracle.ide.editor.TabbedEditor) viewer[0]).getEditors().get(1).getGUI();
    // A supplier that searches again on each call, since the grid appears only after the rows are
    // read.
    java.util.function.Supplier<java.util.List<javax.swing.JTable>> grids = () -> FilesMenuTest.all(data,
        oracle.dbtools.raptor.onsd.controls.grid.OnsdIteratorTable.class).stream().map(t -> (javax.swing.JTable) t).toList();
    // Waits until the grid exists and holds both rows.
    WorksheetTest.waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 2, () -> "the table's two rows");

    javax.swing.JTable grid = grids.get().get(0); // an array shows its values; its menu's Count Rows... counts them
    // Column 2 is kinds; rendering a cell returns a label whose text is the array's values.
    SwingUtilities.invokeAndWait(() -> assertEquals("[\"red\",\"green\"]",
        ((javax.swing.JLabel) grid.prepareRenderer(grid.getCellRenderer(0, 2), 0, 2)).getText()));
    SwingUtilities.invokeAndWait(() -> { // a field with no value shows as null in its cell's editor
      // Row 1, column 1 is expected to be the name cell of the row stored without a name.
      assertTrue(grid.editCellAt(1, 1));
      assertEquals("null", FilesMenuTest.all((java.awt.Container) grid.getEditorComponent(), javax.swing.text.JTextComponent.class).get(0).getText());
      // Cancelled so nothing is written back to the row.
      grid.getCellEditor().cancelCellEditing();
    });
    // The grid's context menu is fetched before the right click.
    oracle.ide.controller.ContextMenu menu = ((oracle.dbtools.raptor.onsd.controls.grid.OnsdIteratorTable) grid).getContextMenu();
    SwingUtilities.invokeAndWait(() -> {
      for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED }) {
        // Press then release with popupTrigger true and BUTTON3 at (5, 5), a point inside the
        // first cell.
        grid.dispatchEvent(new java.awt.event.MouseEvent(grid, id, System.currentTimeMillis(), 0, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
      }
    });
    // Queued: the popup is hidden and Count Rows... clicked, which opens a modal dialog that
    // invokeAndWait would wait on.
    SwingUtilities.invokeLater(() -> {
      menu.getGUI().setVisible(false);
      FilesMenuTest.all(menu.getGUI(), javax.swing.JMenuItem.class).stream().filter(i -> "Count Rows...".equals(i.getText())).findFirst().orElseThrow().doClick();
    });
    Dialog count = AutoRestTest.waitForTitled("Count Rows");
    // The count is shown in bold, so <b>2</b> means both rows were counted.
    assertTrue(FilesMenuTest.all(count, javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("<b>2</b>")));
    SwingUtilities.invokeAndWait(count::dispose);
    // Closed, so a later open of this table sees a new viewer.
    SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditors(java.util.List.of(viewer[0])));
  }

  /** Ctrl+C in the Data tab's grid copies the selected cells (the grid's copy is the platform's Copy command, 18). */
  @Test
  void theDataGridsSelectedCellsAreCopied() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    NavigatorTree tree = ((DBNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTree();
    oracle.ide.editor.TabbedEditor viewer = (oracle.ide.editor.TabbedEditor) open(tree,
        child(tree, child(tree, child(tree, child(tree, tree.getRoot(), "NoSQL Connections"), "nosql-nav"), "Tables"), "fruit"));
    SwingUtilities.invokeAndWait(() -> viewer.selectTab("Data"));
    java.awt.Container data = (java.awt.Container) viewer.getEditors().get(1).getGUI();
    // orElse(null) lets the wait below test for a missing grid.
    java.util.function.Supplier<javax.swing.JTable> grid = () -> FilesMenuTest.all(data, oracle.dbtools.raptor.onsd.controls.grid.OnsdIteratorTable.class).stream()
        .findFirst().orElse(null);
    // The grid must be showing before it can take focus.
    WorksheetTest.waitUntil(() -> grid.get() != null && grid.get().getRowCount() == 2 && grid.get().isShowing(), () -> "the table's rows");
    java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
    try {
      SwingUtilities.invokeAndWait(() -> {
        // The clipboard is cleared first, so a "2" left from before cannot pass the check.
        clipboard.setContents(new java.awt.datatransfer.StringSelection(""), null);
        // Row 1, column 0 is the second row's id cell, holding 2.
        grid.get().changeSelection(1, 0, false, false); // the second row's id
        SwingUtilities.getWindowAncestor(grid.get()).toFront();
        grid.get().requestFocus();
      });
      // Polls until the grid is the permanent focus owner.
      WorksheetTest.waitUntil(() -> {
        boolean focused = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == grid.get();
        if (!focused) {
          SwingUtilities.invokeLater(grid.get()::requestFocus); // asked again once a task's blocker lets it go
        }
        return focused;
      }, () -> "the grid focused");
      // A KEY_PRESSED of C with Ctrl held and CHAR_UNDEFINED, dispatched straight to the grid.
      SwingUtilities.invokeAndWait(() -> grid.get().dispatchEvent(new java.awt.event.KeyEvent(grid.get(), java.awt.event.KeyEvent.KEY_PRESSED,
          System.currentTimeMillis(), java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_C, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
      // Reading the clipboard may throw while it is busy; that counts as not copied yet.
      WorksheetTest.waitUntil(() -> {
        try {
          return "2".equals(clipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor));
        } catch (Exception e) {
          return false;
        }
      }, () -> "the id copied");
    } finally {
      // In finally, so the viewer is closed even when a wait times out.
      SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditors(java.util.List.of(viewer)));
    }
  }

  /** Ctrl+C on a table's row copies the row's text, the table's name (it copied the element's Object.toString(), "OnsdTable@1a2b"). */
  @Test
  void ctrlCOnATablesRowCopiesItsName() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    NavigatorTree tree = ((DBNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTree();
    NavigatorTreeNode fruit = child(tree, child(tree, child(tree, child(tree, tree.getRoot(), "NoSQL Connections"), "nosql-nav"), "Tables"), "fruit");
    java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
    // Clearing, selecting and pressing Ctrl+C all run in one task, so the copy is expected done
    // when it returns.
    SwingUtilities.invokeAndWait(() -> {
      clipboard.setContents(new java.awt.datatransfer.StringSelection(""), null);
      tree.getTree().setSelectionPath(new TreePath(fruit.getPath()));
      tree.getTree().dispatchEvent(new java.awt.event.KeyEvent(tree.getTree(), java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
          java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_C, java.awt.event.KeyEvent.CHAR_UNDEFINED));
    });
    assertEquals("fruit", clipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor));
  }

  /** The viewer opened by a double click on the table's row. */
  static oracle.ide.editor.Editor open(NavigatorTree tree, NavigatorTreeNode table) throws Exception {
    // The current editor is noted, so the wait below accepts only a viewer that differs from it.
    oracle.ide.editor.Editor before = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JTree t = tree.getTree();
      TreePath path = new TreePath(table.getPath());
      t.setSelectionPath(path);
      // getPathBounds gives the row's rectangle; the click lands 2 px inside its top-left corner.
      java.awt.Rectangle r = t.getPathBounds(path);
      // MOUSE_CLICKED with a click count of 2 is what the tree takes as a double click.
      t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
          r.x + 2, r.y + 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
    });
    oracle.ide.editor.Editor[] viewer = new oracle.ide.editor.Editor[1];
    // The current editor is captured on each poll; it must be a TabbedEditor other than the one
    // current before.
    WorksheetTest.waitUntil(() -> (viewer[0] = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor())
        instanceof oracle.ide.editor.TabbedEditor && viewer[0] != before, () -> "the viewer open: " + viewer[0]);
    return viewer[0];
  }

  /** Delete of a table closes its viewer only, not the viewer of a table whose name begins with its name. */
  @Test
  void aDroppedTablesViewerClosesAlone() throws Exception {
    // fru is a prefix of fruit, so a match on name prefix would close fruit's viewer too.
    store.executeSync("CREATE TABLE fru (id INTEGER, PRIMARY KEY (id))");
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode tables = child(tree, child(tree, child(tree, tree.getRoot(), "NoSQL Connections"), "nosql-nav"), "Tables");
    // Refreshed, since fru was created directly in the store after the folder was read.
    SwingUtilities.invokeAndWait(() -> tree.refresh(tables));
    NavigatorTreeNode fru = child(tree, tables, "fru");
    // Both viewers are open before fru is deleted.
    oracle.ide.editor.Editor fruit = open(tree, child(tree, tables, "fruit")), fruViewer = open(tree, fru);
    run(nav, fru, "Onsd.DELETE_DEPLOY");
    // Waits until fru is dropped and its viewer is no longer among the open editors.
    WorksheetTest.waitUntil(() -> store.getTable("fru") == null
        && !oracle.ide.editor.EditorManager.getEditorManager().getAllEditors().contains(fruViewer), () -> "fru dropped, its viewer closed");
    assertTrue(oracle.ide.editor.EditorManager.getEditorManager().getAllEditors().contains(fruit), "fruit's viewer stays open");
    SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditors(java.util.List.of(fruit)));
  }

  /** Delete of a table dropped elsewhere since says why (the failure was dropped silently and the row refreshed as if it went). */
  @Test
  void aFailedDropSaysWhy() throws Exception {
    store.executeSync("CREATE TABLE gone (id INTEGER, PRIMARY KEY (id))");
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode tables = child(tree, child(tree, child(tree, tree.getRoot(), "NoSQL Connections"), "nosql-nav"), "Tables");
    SwingUtilities.invokeAndWait(() -> tree.refresh(tables));
    NavigatorTreeNode gone = child(tree, tables, "gone");
    // Dropped behind the navigator's back, so its row still shows and the Delete below fails in
    // the store.
    store.executeSync("DROP TABLE gone");
    run(nav, gone, "Onsd.DELETE_DEPLOY");
    // The error dialog is titled with the statement that failed.
    Dialog error = AutoRestTest.waitForTitled("DROP TABLE gone");
    javax.swing.JOptionPane box = FilesMenuTest.all(error, javax.swing.JOptionPane.class).get(0);
    // The message is an Object[] whose first element is the store's error text.
    assertEquals("No such table: gone", ((Object[]) box.getMessage())[0]);
    SwingUtilities.invokeAndWait(error::dispose);
  }

  /** Connect shows why the store refuses a connection (its security file cannot be read); once the file is there it opens. */
  @Test
  void aRefusedConnectionSaysWhy() throws Exception {
    // The security file is named but not created yet, so the first Connect cannot read it.
    Path file = Files.createTempDirectory("nosql-sec").resolve("client.security");
    // The hosts value lists two entries separated by a comma and a space.
    NSConnections.getInstance().addConnection("nosql-sec", new NSConnectionInfo("nosql-sec", "localhost:5000, localhost", "navstore", null,
        null, new NSConnectionInfo.SecurityInfo(file.toUri().toURL(), null, null)));
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = child(tree, child(tree, tree.getRoot(), "NoSQL Connections"), "nosql-sec");
    run(nav, conn, "Onsd.CONNECT");
    Dialog error = AutoRestTest.waitForTitled("Error Connecting");
    javax.swing.JOptionPane box = FilesMenuTest.all(error, javax.swing.JOptionPane.class).get(0);
    assertEquals("The security file cannot be read: " + file, ((Object[]) box.getMessage())[0]);
    SwingUtilities.invokeAndWait(error::dispose);
    // With the file written, a second Connect succeeds, shown by the connection's Tables row
    // appearing.
    Files.writeString(file, "oracle.kv.transport=ssl\n");
    run(nav, conn, "Onsd.CONNECT");
    child(tree, conn, "Tables");
  }

  /**
   * Disconnect lets the connection's rows go and Connect reads them again; Properties... edits it; Delete (the platform's
   * command) asks, and Yes removes the connection.
   */
  @Test
  void aConnectionIsDisconnectedReconnectedAndDeleted() throws Exception {
    NSConnections.getInstance().addConnection("nosql-del", new NSConnectionInfo("nosql-del", "localhost:5000", "navstore", null));
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode roots = child(tree, tree.getRoot(), "NoSQL Connections");
    NavigatorTreeNode conn = child(tree, roots, "nosql-del");
    // The Tables row shows that the connection is open before it is disconnected.
    child(tree, conn, "Tables");
    run(nav, conn, "Onsd.DISCONNECT");
    // Disconnected means no child rows left and the row collapsed.
    WorksheetTest.waitUntil(() -> conn.getChildCount() == 0 && !tree.getTree().isExpanded(new TreePath(conn.getPath())), () -> "the rows let go");
    run(nav, conn, "Onsd.CONNECT");
    child(tree, conn, "Tables");

    // Properties... (the platform's command) edits it, and closes it
    SwingUtilities.invokeAndWait(() -> nav.getTree().getTree().setSelectionPath(new TreePath(conn.getPath())));
    // invokeLater, since the action opens the modal Edit NoSQL Connection dialog.
    SwingUtilities.invokeLater(() -> IdeAction.find(56).performAction(nav.getContext(null)));
    Dialog edit = AutoRestTest.waitForTitled("Edit NoSQL Connection");
    SwingUtilities.invokeAndWait(() -> {
      field(edit, "Hosts:").setText("localhost:6000");
      ConnectionDialogTest.button(edit, "OK").doClick();
    });
    // Once the hosts are changed the connection is expected closed as well, so its child rows go.
    WorksheetTest.waitUntil(() -> "localhost:6000".equals(NSConnections.getInstance().getConnectionInfo("nosql-del").getHosts())
        && conn.getChildCount() == 0, () -> "the connection edited and closed");

    SwingUtilities.invokeAndWait(() -> nav.getTree().getTree().setSelectionPath(new TreePath(conn.getPath())));
    // Queued too, since it opens the modal confirmation box.
    SwingUtilities.invokeLater(() -> IdeAction.find(20).performAction(nav.getContext(null)));
    javax.swing.JOptionPane box = FilesMenuTest.all(dialogWith(javax.swing.JOptionPane.class), javax.swing.JOptionPane.class).get(0);
    assertEquals("Delete the connection nosql-del?", box.getMessage());
    // Clicks the Yes button in the window that holds the confirmation box.
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(SwingUtilities.getWindowAncestor(box), JButton.class).stream()
        .filter(b -> "Yes".equals(b.getText())).findFirst().orElseThrow().doClick());
    for (long end = System.currentTimeMillis() + 10_000; NavigatorTest.labels(roots).contains("nosql-del") && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertTrue(!NavigatorTest.labels(roots).contains("nosql-del"), "the connection's row goes");
    // The connection is gone from the kept connections, not only from the tree.
    assertNull(NSConnections.getInstance().getConnectionInfo("nosql-del"));
  }
}
