package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.standalone.RaptorContextSupport;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTAddin;
import oracle.dbtools.raptor.timesten.TTDBEditorFactory;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.timesten.connection.TTAdvancedPanel;
import oracle.dbtools.raptor.timesten.connection.TTBasicPanel;
import oracle.dbtools.raptor.timesten.connection.TTConnectionPanel;
import oracle.dbtools.raptor.timesten.connection.TimesTenConnectionType;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.LoadOptions;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.LoadTableRow;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.LoadTablesTable;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.LoaderPanel;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.OracleTableLoader;
import oracle.dbtools.raptor.timesten.grid.navigator.GridNavigatorWindow;
import oracle.dbtools.raptor.timesten.panels.PartitionTablePanel;
import oracle.dbtools.raptor.timesten.panels.TTCreateTableHeader;
import oracle.dbtools.raptor.timesten.panels.TTSequencePanel;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.IdeAction;
import oracle.dbtools.worksheet.commands.scriptrunner.task.RunScriptPanel;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.editor.WorksheetOpenController;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.editor.EditorManager;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLPath;
import oracle.javatools.db.Database;
import oracle.javatools.db.Table;

/**
 * The in-memory database extension in the IDE host: a connection of its kind (the stand-in driver
 * over the emulator) in the database navigator, and its grid navigator; needs a display.
 */
class TimesTenNavigatorTest {
  static IdeMainWindow window;
  static java.lang.reflect.Field resolver;
  static Object resolverBefore;

  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-tt");
    // The addin acts where the database's driver archive is on the third-party driver path.
    Path jar = Files.createFile(home.resolve("ttjdbc8.jar"));
    Connections.getInstance().addConnection("tt-nav", connection("jdbc:timesten:direct:dsn=sampledb;ConnectionName=tt-nav"));
    DBNavigatorWindow.setContextSupportClass(RaptorContextSupport.class);
    SwingUtilities.invokeAndWait(() -> {
      window = Ide.getMainWindow();
      if (window == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
      }
      DBConfig.getInstance().setThirdPartyPath(new URLPath(URLFactory.newJarURL(jar.toFile(), "")));
      if (window == null) {
        window = IdeHost.start();
      } else {
        // The host started before (another test class): its addin found no driver then.
        new TTAddin().initialize();
      }
    });
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create table tt_items (id int primary key, name varchar(30))");
    }
    // The suite's one JVM may have run the command line first, which installs its own resolver (a connection's name is its
    // URL); in the IDE the registry is DBUtil's resolver, through which the dialogs find their connection by name.
    resolver = oracle.dbtools.db.DBUtil.class.getDeclaredField("s_conns");
    resolver.setAccessible(true);
    resolverBefore = resolver.get(null);
    java.lang.reflect.Constructor<?> registry = Class.forName(Connections.class.getName() + "$Resolver").getDeclaredConstructor(Connections.class);
    registry.setAccessible(true);
    if (!registry.getDeclaringClass().isInstance(resolverBefore)) {
      resolver.set(null, registry.newInstance(Connections.getInstance()));
    }
  }

  @AfterAll
  static void giveBackTheResolver() throws Exception {
    if (resolver != null) {
      resolver.set(null, resolverBefore);
    }
  }

  @AfterEach
  void closeTheDialogsLeftOpen() throws Exception {
    AutoRestTest.disposeDialogs();
  }

  /**
   * Escape on the index advisor's progress window (185's cancellable MessageIndeterminateProgressMonitor, as Connection
   * Capture opens it, its listener closing it) does what its Cancel does (the host's monitor took no Escape).
   */
  @Test
  void escapeCancelsTheAdvisorsProgressWindow() throws Exception {
    oracle.dbtools.raptor.timesten.dialogs.connection.MessageIndeterminateProgressMonitor[] m =
        new oracle.dbtools.raptor.timesten.dialogs.connection.MessageIndeterminateProgressMonitor[1];
    SwingUtilities.invokeAndWait(() -> {
      m[0] = new oracle.dbtools.raptor.timesten.dialogs.connection.MessageIndeterminateProgressMonitor(window, "Advising", "Advising", null);
      m[0].addCancellationListener(e -> m[0].close());
    });
    SwingUtilities.invokeLater(m[0]::start);
    Dialog d = AutoRestTest.waitForTitled("Advising");
    SwingUtilities.invokeAndWait(() -> CloudMigrationTest.key(((JDialog) d).getContentPane(), java.awt.event.KeyEvent.VK_ESCAPE));
    for (long end = System.currentTimeMillis() + 5_000; d.isShowing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
    }
    boolean closed = !d.isShowing();
    SwingUtilities.invokeAndWait(d::dispose);
    assertTrue(m[0].isCanceled() && closed, "Escape cancelled and closed the progress window");
  }

  /** A connection of the database as its connection dialog writes it. */
  private static Properties connection(String url) {
    Properties p = new Properties();
    p.setProperty("URL", url);
    p.setProperty("customUrl", url);
    p.setProperty("driver", TTConnectionPanel.DIRECT_DRIVER_CLASSNAME);
    p.setProperty("subtype", "TimesTen");
    p.setProperty("user", "");
    return p;
  }

  @Test
  void theDatabaseNavigatorListsATimesTenConnectionAndItsTables() throws Exception {
    assertTrue(Connections.getInstance().isTimesTen("tt-nav"));
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
    NavigatorTreeNode conn = null;
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, root, "tt-nav");
    }
    assertNotNull(conn, "connection listed: " + NavigatorTest.labels(root));
    NavigatorTreeNode tables = NavigatorTest.child(tree, conn, "TABLE");
    assertNotNull(tables, "object types: " + NavigatorTest.labels(conn));
    assertNotNull(NavigatorTest.child(tree, tables, "TT_ITEMS"), "tables: " + NavigatorTest.labels(tables));
    // its cache groups and replication schemes (none on the stand-in server); the folder's Create Cache Group... wants a cache connection
    NavigatorTreeNode groups = NavigatorTest.child(tree, conn, "Cache Groups");
    assertNotNull(groups, "object types: " + NavigatorTest.labels(conn));
    assertNotNull(NavigatorTest.child(tree, conn, "Replication Schemes"), "object types: " + NavigatorTest.labels(conn));
    assertEquals(List.of(), NavigatorTest.labels(groups));
    javax.swing.JMenuItem create = AutoRestTest.menuItem(nav, groups, "Create Cache Group...");
    SwingUtilities.invokeLater(create::doClick);
    Dialog refused = AutoRestTest.waitForTitled("Error");
    assertEquals("Creating a cache group requires a cache connection", FilesMenuTest.all(refused, javax.swing.JOptionPane.class).get(0).getMessage());
    SwingUtilities.invokeAndWait(refused::dispose);
    // on a cache connection (one with the Oracle database's password) it opens: the group, its tables, their aging, its statement
    Properties cache = connection("jdbc:timesten:direct:dsn=cachedb;ConnectionName=tt-cache");
    cache.setProperty("oraclePassword", "cache");
    cache.setProperty("ORANETSERVICENAME", "ORCL");
    Connections.getInstance().addConnection("tt-cache", cache);
    // (a child table of TT_ITEMS, with a foreign key to another table first)
    try (Statement s = Connections.getInstance().getConnection("tt-cache").createStatement()) {
      s.execute("create table tt_other (oid int primary key)");
      s.execute("create table tt_lines (lid int primary key, other_id int, item_id int, constraint a_other foreign key (other_id) references tt_other(oid),"
          + " constraint b_item foreign key (item_id) references tt_items(id))");
    }
    oracle.ide.Context folder = new oracle.ide.Context();
    folder.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-cache", null, "APP", "CACHE_GROUP")));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.CREATE_CACHE_GROUP")).performAction(folder));
    JEWTDialog cg = (JEWTDialog) AutoRestTest.waitForTitled(Messages.getString("CGC.createCacheGroup"));
    JTabbedPane tabs = FilesMenuTest.all(cg, JTabbedPane.class).get(0);
    assertEquals(List.of("Cache Group", "Tables", "Aging", "Sql"), java.util.stream.IntStream.range(0, tabs.getTabCount()).mapToObj(tabs::getTitleAt).toList());
    // a group named, Add Table... offers the owner's Oracle tables (its "Show only my tables"), one added makes the statement,
    // whose CREATE ... CACHE GROUP the emulator refuses (shown)
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(cg, JTextField.class).stream().filter(java.awt.Component::isShowing).findFirst().get().setText("CG1");
      tabs.setSelectedIndex(1);
    });
    SwingUtilities.invokeLater(ConnectionDialogTest.button(cg, "Add Table...")::doClick);
    Dialog add = FilesMenuTest.waitFor(Messages.getString("CGCPanel.addTable"));
    javax.swing.JList<?> oracleTables = FilesMenuTest.all(add, javax.swing.JList.class).get(0);
    Supplier<List<String>> offered = () -> java.util.stream.IntStream.range(0, oracleTables.getModel().getSize())
        .mapToObj(i -> String.valueOf(oracleTables.getModel().getElementAt(i))).toList();
    WorksheetTest.waitUntil(() -> offered.get().contains("APP.TT_ITEMS"), () -> offered.get().toString());
    // (as a user, OK only once the modal "Please wait" over the list has closed: hidden with the list, it came back with it, and stayed)
    WorksheetTest.waitUntil(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof Dialog
        && Messages.getString("TimesTen.common.pleaseWait").equals(((Dialog) w).getTitle())), () -> "tables listed");
    assertTrue(offered.get().stream().allMatch(t -> t.startsWith("APP.")), offered.get()::toString);
    SwingUtilities.invokeAndWait(() -> oracleTables.setSelectedValue("APP.TT_ITEMS", false));
    SwingUtilities.invokeLater(ConnectionDialogTest.button(add, "OK")::doClick);
    SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(3));
    Supplier<String> statement = () -> FilesMenuTest.all(cg, javax.swing.text.JTextComponent.class).stream().filter(java.awt.Component::isShowing)
        .map(javax.swing.text.JTextComponent::getText).collect(Collectors.joining());
    WorksheetTest.waitUntil(() -> statement.get().contains("FROM\n  \"APP\".\"TT_ITEMS\""), statement);
    assertTrue(statement.get().startsWith("CREATE READONLY CACHE GROUP \"APP\".\"CG1\""), statement.get());
    // its key's hash index sized by a row count, then by the current rows: PAGES = CURRENT
    SwingUtilities.invokeAndWait(() -> {
      tabs.setSelectedIndex(1);
      javax.swing.JTree cgTables = FilesMenuTest.all(cg, javax.swing.JTree.class).get(0);
      cgTables.setSelectionRow(cgTables.getRowCount() - 1);
      oracle.dbtools.raptor.timesten.dialogs.cache.CGCTableAttrPanel attr = FilesMenuTest.all(cg, oracle.dbtools.raptor.timesten.dialogs.cache.CGCTableAttrPanel.class).get(0);
      FilesMenuTest.all(attr, javax.swing.JRadioButton.class).stream().filter(b -> "Use hash".equals(b.getText())).findFirst().get().doClick();
      JComboBox<?> sizing = FilesMenuTest.all(attr, JComboBox.class).stream().filter(c -> c.getItemCount() == 3).findFirst().get();
      sizing.setSelectedIndex(1);
      javax.swing.JFormattedTextField n = FilesMenuTest.all(attr, javax.swing.JFormattedTextField.class).get(0);
      n.setText("1000");
      attr.focusLost(new java.awt.event.FocusEvent(n, java.awt.event.FocusEvent.FOCUS_LOST));
      sizing.setSelectedIndex(0);
      tabs.setSelectedIndex(3);
    });
    WorksheetTest.waitUntil(() -> statement.get().contains("UNIQUE HASH ON (\"ID\") PAGES = CURRENT"), statement);
    // a user managed group whose tables propagate: PROPAGATE ends the table's definition
    SwingUtilities.invokeAndWait(() -> {
      tabs.setSelectedIndex(0);
      FilesMenuTest.all(cg, JComboBox.class).stream().filter(c -> "User managed".equals(c.getItemAt(3))).findFirst().get().setSelectedIndex(3);
      FilesMenuTest.all(cg, JRadioButton.class).stream().filter(b -> "Propagate all tables".equals(b.getText())).findFirst().get().doClick();
      tabs.setSelectedIndex(3);
    });
    WorksheetTest.waitUntil(() -> statement.get().contains("PRIMARY KEY (\"ID\"),\n    PROPAGATE)\n  UNIQUE HASH"), statement);
    // a child table added under it joins it by its foreign key to that table (not by one to another table)
    SwingUtilities.invokeAndWait(() -> {
      tabs.setSelectedIndex(1);
      FilesMenuTest.all(cg, javax.swing.JTree.class).get(0).setSelectionRow(0);
    });
    SwingUtilities.invokeLater(ConnectionDialogTest.button(cg, "Add Table...")::doClick);
    Dialog addChild = FilesMenuTest.waitFor(Messages.getString("CGCPanel.addTable"));
    javax.swing.JList<?> children = FilesMenuTest.all(addChild, javax.swing.JList.class).get(0);
    WorksheetTest.waitUntil(() -> java.util.stream.IntStream.range(0, children.getModel().getSize())
        .anyMatch(i -> "APP.TT_LINES".equals(String.valueOf(children.getModel().getElementAt(i)))), () -> "TT_LINES offered");
    SwingUtilities.invokeAndWait(() -> children.setSelectedValue("APP.TT_LINES", false));
    SwingUtilities.invokeLater(ConnectionDialogTest.button(addChild, "OK")::doClick);
    javax.swing.tree.TreeModel cgTree = FilesMenuTest.all(cg, javax.swing.JTree.class).get(0).getModel();
    WorksheetTest.waitUntil(() -> cgTree.getChildCount(cgTree.getChild(cgTree.getRoot(), 0)) == 1, () -> "child added");
    SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(3));
    WorksheetTest.waitUntil(() -> statement.get().contains("FOREIGN KEY (\"ITEM_ID\") REFERENCES \"APP\".\"TT_ITEMS\" (\"ID\")"), statement);
    SwingUtilities.invokeLater(ConnectionDialogTest.button(cg, "OK")::doClick);
    Dialog cgRefused = AutoRestTest.waitForTitled("Error");
    WorksheetTest.waitUntil(() -> FilesMenuTest.all(cgRefused, javax.swing.text.JTextComponent.class).stream().anyMatch(t -> t.getText().contains("USERMANAGED")), () -> "refused");
    SwingUtilities.invokeAndWait(cgRefused::dispose);
    SwingUtilities.invokeAndWait(() -> cg.dismissDialog(true));
    // the connection's Start/Stop Cache Agent...: its dialog runs ttCacheStart, which the server refuses (the stand-in has no cache agent)
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Start/Stop Cache Agent...")::doClick);
    JEWTDialog agent = (JEWTDialog) AutoRestTest.waitForTitled(Messages.getString("CacheAgent.startingStoppingTheCahceAgent"));
    SwingUtilities.invokeLater(ConnectionDialogTest.button(agent, "OK")::doClick);
    Dialog failed = AutoRestTest.waitForTitled("Error");
    Supplier<String> said = () -> java.util.stream.Stream.concat(FilesMenuTest.all(failed, JLabel.class).stream().map(JLabel::getText),
        FilesMenuTest.all(failed, javax.swing.text.JTextComponent.class).stream().map(javax.swing.text.JTextComponent::getText)).collect(Collectors.joining("\n"));
    WorksheetTest.waitUntil(() -> said.get().contains("'TTCACHESTART' is not recognized"), said);
    SwingUtilities.invokeAndWait(failed::dispose);
    SwingUtilities.invokeAndWait(() -> agent.dismissDialog(true));
  }

  @Test
  void fileNewConnectionMakesAConnectionOfTheTimesTenDatabaseType() throws Exception {
    String name = "tt-dialog" + System.nanoTime();
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.NewConnection")).performAction());
    JDialog d = (JDialog) FilesMenuTest.waitFor("New Database Connection");
    String[] status = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(d, JTextField.class).get(0).setText(name);
      FilesMenuTest.all(d, JComboBox.class).get(0).setSelectedItem("TimesTen");
      TTConnectionPanel tt = FilesMenuTest.all(d, TTConnectionPanel.class).get(0);
      FilesMenuTest.all(tt, JComboBox.class).get(0).setSelectedItem(TimesTenConnectionType.ADVANCED);
      TTAdvancedPanel advanced = FilesMenuTest.all(tt, TTAdvancedPanel.class).get(0);
      FilesMenuTest.all(advanced, JRadioButton.class).get(1).doClick(); // Direct
      FilesMenuTest.all(advanced, JTextField.class).get(0).setText("dsn=sampledb");
      ConnectionDialogTest.button(d, "Test").doClick();
      status[0] = FilesMenuTest.all(d, JLabel.class).stream().map(JLabel::getText)
          .filter(t -> t.startsWith("Status")).findFirst().orElse("");
      ConnectionDialogTest.button(d, "Connect").doClick();
    });
    assertEquals("Status : Success", status[0]);
    assertTrue(!d.isDisplayable(), "Connect closes the dialog");
    assertTrue(Connections.getInstance().isConnectionOpen(name), "connected");
    assertTrue(Connections.getInstance().isTimesTen(name));
    Properties kept = Connections.getInstance().getConnectionInfo(name);
    assertEquals("jdbc:timesten:direct:DSN=SAMPLEDB;ConnectionName=" + name, kept.getProperty("customUrl"));
  }

  /** Test on the DSN page with no DSN chosen reports a failure in the status line (it kept the last status). */
  @Test
  void testingWithNoDsnChosenReportsAFailure() throws Exception {
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.NewConnection")).performAction());
    JDialog d = (JDialog) FilesMenuTest.waitFor("New Database Connection");
    String[] status = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(d, JTextField.class).get(0).setText("tt-nodsn");
      FilesMenuTest.all(d, JComboBox.class).get(0).setSelectedItem("TimesTen");
      FilesMenuTest.all(FilesMenuTest.all(d, TTBasicPanel.class).get(0), JComboBox.class).get(0).setSelectedIndex(-1);
      ConnectionDialogTest.button(d, "Test").doClick();
      status[0] = FilesMenuTest.all(d, JLabel.class).stream().map(JLabel::getText)
          .filter(t -> t.startsWith("Status")).findFirst().orElse("");
      ConnectionDialogTest.button(d, "Cancel").doClick();
    });
    assertTrue(status[0].startsWith("Status : Failure"), status[0]);
  }

  /** Import Client/Server DSNs: choosing the file again lists its DSNs once (and so installs them once), not once a choice. */
  @Test
  void importClientServerDsnsListsTheChosenFilesDsnsOnce() throws Exception {
    Path ini = Files.createTempFile("tt-dsn", ".ini");
    Files.writeString(ini, "[ODBC Data Sources]\nsales=TimesTen\nhr=TimesTen\n[sales]\nTTC_Server=h1\n[hr]\nTTC_Server=h2\n");
    try {
      AtomicReference<oracle.dbtools.raptor.timesten.grid.RegisterClientServerDSN> panel = new AtomicReference<>();
      SwingUtilities.invokeAndWait(() -> panel.set(new oracle.dbtools.raptor.timesten.grid.RegisterClientServerDSN(false)));
      for (int i = 0; i < 2; i++) {
        SwingUtilities.invokeLater(ConnectionDialogTest.button(panel.get(), Messages.getString("TimesTenGrid.browse"))::doClick);
        javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
        WorksheetTest.waitUntil(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing)
            .flatMap(w -> FilesMenuTest.all(w, javax.swing.JFileChooser.class).stream()).peek(f -> chooser[0] = f).findFirst().isPresent(),
            () -> "the DSN file's chooser");
        SwingUtilities.invokeAndWait(() -> {
          chooser[0].setSelectedFile(ini.toFile());
          chooser[0].approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> { });
      }
      javax.swing.JTable table = FilesMenuTest.all(panel.get(), javax.swing.JTable.class).get(0);
      List<Object> listed = new java.util.ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        for (int r = 0; r < table.getRowCount(); r++) {
          listed.add(table.getModel().getValueAt(r, 1));
        }
      });
      assertEquals(List.of("sales", "hr"), listed);
    } finally {
      AutoRestTest.disposeDialogs();
      Files.deleteIfExists(ini);
    }
  }

  @Test
  void viewTimesTenScaleoutGridOpensTheGridNavigator() throws Exception {
    IdeAction show = IdeAction.find(Ide.findCmdID("GridNav.SHOW"));
    assertNotNull(show, "View > TimesTen Scaleout Grid is in the menu");
    assertEquals("TimesTen Scaleout Grid", show.getValue(javax.swing.Action.NAME));
    SwingUtilities.invokeAndWait(show::performAction);
    assertTrue(window.getLastActiveView() instanceof GridNavigatorWindow, "grid navigator shown: " + window.getLastActiveView());
    // A press on its root row and its selection: the grid's listener reads the tree as the
    // platform's and the row as a navigator row (both casts failed before).
    GridNavigatorWindow nav = (GridNavigatorWindow) window.getLastActiveView();
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JTree t = nav.getTree().getTree();
      java.awt.Rectangle r = t.getRowBounds(0);
      t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
          r.x + 5, r.y + 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
      t.setSelectionRow(0);
    });
    // its context menu on the root row: the grid's own items (the window's controller)
    List<javax.swing.JMenuItem> items = new java.util.ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      nav.getContextMenu().show(nav.getContext(null), nav.getTree().getTree(), 10, 10);
      for (java.awt.Component k : nav.getContextMenu().getGUI().getComponents()) {
        if (k instanceof javax.swing.JMenuItem) {
          items.add((javax.swing.JMenuItem) k);
        }
      }
      nav.getContextMenu().getGUI().setVisible(false);
    });
    assertTrue(items.stream().anyMatch(i -> "New Grid".equals(i.getText())), items::toString);
    // Manage Grid asks for the management instance's address and home, and the credentials (its texts were made from their keys);
    // its Test connects to the address over SSH (here nothing answers) and says why it failed (its error had no text: the SSH
    // channel's class did not load without the grid's script, now a stand-in that refuses each command)
    SwingUtilities.invokeLater(items.stream().filter(i -> "Manage Grid".equals(i.getText())).findFirst().get()::doClick);
    Dialog manage = AutoRestTest.waitForTitled("Manage Existing Grid");
    assertTrue(FilesMenuTest.all(manage, JLabel.class).stream().map(JLabel::getText).toList().containsAll(List.of("Address:", "Instance home:")));
    ConnectionDialogTest.button(manage, "OK");
    SwingUtilities.invokeAndWait(() -> {
      List<JTextField> fields = FilesMenuTest.all(manage, JTextField.class);
      fields.get(0).setText("127.0.0.1");
      fields.get(1).setText("/tmp/grid/management1");
      fields.get(2).setText("grid");
      fields.stream().filter(javax.swing.JPasswordField.class::isInstance).forEach(f -> f.setText("secret"));
    });
    SwingUtilities.invokeLater(ConnectionDialogTest.button(manage, "Test")::doClick);
    Dialog failed = AutoRestTest.waitForTitled("Error");
    String said = FilesMenuTest.all(failed, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null).collect(Collectors.joining());
    assertTrue(!said.isBlank(), "the failure said");
    SwingUtilities.invokeAndWait(failed::dispose);
    SwingUtilities.invokeAndWait(ConnectionDialogTest.button(manage, "Cancel")::doClick);
    // Test Grid Requirements: a host's row says why the SSH test of it failed (it stayed at "Testing the connection...")
    SwingUtilities.invokeLater(items.stream().filter(i -> "Test Grid Requirements".equals(i.getText())).findFirst().get()::doClick);
    Dialog ssh = AutoRestTest.waitForTitled(Messages.getString("TimesTenGrid.testSSH"));
    javax.swing.JTable hosts = FilesMenuTest.all(ssh, javax.swing.JTable.class).get(0);
    SwingUtilities.invokeAndWait(() -> {
      ConnectionDialogTest.button(ssh, "Add Host").doClick();
      hosts.setValueAt("127.0.0.1", 0, 0);
      List<JTextField> fields = FilesMenuTest.all(ssh, JTextField.class);
      fields.get(0).setText("grid");
      fields.stream().filter(javax.swing.JPasswordField.class::isInstance).forEach(f -> f.setText("secret"));
    });
    SwingUtilities.invokeLater(ConnectionDialogTest.button(ssh, "Test")::doClick);
    WorksheetTest.waitUntil(() -> String.valueOf(hosts.getValueAt(0, 1)).startsWith("Cannot connect to the host: 127.0.0.1: "), () -> String.valueOf(hosts.getValueAt(0, 1)));
    SwingUtilities.invokeAndWait(ssh::dispose);
    // The grid's commands (New Grid, ...) rest on grid.Common, whose icons are read from the
    // navigator's bundle (its class failed to load without it).
    assertNotNull(oracle.dbtools.raptor.timesten.grid.Common.GEAR_FOLDER_ICON);
  }

  /**
   * New Instance on a host (a management one): the ports offered clash with none of the host's instances, also where the instance
   * on a bumped port is listed before the one on the base port (one pass bumped onto a port already passed).
   */
  @Test
  void aNewInstancesDefaultPortsAreFreeOnItsHost() throws Exception {
    oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode root = oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode.getInstance();
    oracle.dbtools.raptor.timesten.grid.object.GridObject grid = new oracle.dbtools.raptor.timesten.grid.object.GridObject("ports@grid", null, false);
    oracle.dbtools.raptor.timesten.grid.object.HostObject host = new oracle.dbtools.raptor.timesten.grid.object.HostObject("host1", "host1");
    new oracle.dbtools.raptor.timesten.grid.object.InstanceObject(host, null, "instance2", "/tt/instance2", 6725, 6724).setMgmtPort(3854);
    new oracle.dbtools.raptor.timesten.grid.object.InstanceObject(host, null, "instance1", "/tt/instance1", 6625, 6624).setMgmtPort(3754);
    grid.getHosts().add(host);
    String before = root.getCurrentGrid();
    String[] ports = new String[3];
    SwingUtilities.invokeAndWait(() -> {
      root.addGrid(grid);
      root.setCurrentGrid(grid.getName());
      try {
        oracle.dbtools.raptor.timesten.grid.instance.NewInstancePanel panel = new oracle.dbtools.raptor.timesten.grid.instance.NewInstancePanel(host, true);
        ports[0] = panel.getCSPort();
        ports[1] = panel.getDaemonPort();
        ports[2] = panel.getMgmtPort();
      } finally {
        root.setCurrentGrid(before);
        root.removeGrid(grid);
      }
    });
    assertEquals(List.of("6825", "6824", "3954"), List.of(ports));
  }

  /**
   * A grid database's connection offers its Performance Overview, Topology and Metrics, each opening its editor (the
   * connection's database model, which reads TTGrid, is made as the connection opens: the items were off; the editors' style
   * sheet, metric groups and texts were missing, so their panes were not built). Another connection's items are off.
   * The Metrics editor's Save state keeps its layout, which it opens with again.
   */
  @Test
  void aGridDatabasesConnectionOpensItsPerformanceEditors() throws Exception {
    Connections.getInstance().addConnection("tt-perf", connection("jdbc:timesten:direct:dsn=perfdb;TTGrid=1;ConnectionName=tt-perf"));
    Connections.getInstance().getConnection("tt-perf");
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTreeNode root = (NavigatorTreeNode) nav.getTree().getModel().getRoot();
    NavigatorTreeNode conn = null;
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(nav.getTree(), root, "tt-perf");
    }
    assertTrue(!AutoRestTest.menuItem(nav, NavigatorTest.child(nav.getTree(), root, "tt-nav"), "Topology").isEnabled(), "not a grid database");
    // Metrics twice: its layout chosen and saved (Save state), then read back as it opens again
    Class<?> metrics = oracle.dbtools.raptor.timesten.performancemonitor.metrics.MetricEditor.class;
    List<Integer> sizes = new java.util.ArrayList<>();
    for (Class<?> editor : List.of(oracle.dbtools.raptor.timesten.performancemonitor.PerformanceMonitorEditor.class,
        oracle.dbtools.raptor.timesten.performancemonitor.TopologyEditor.class, metrics, metrics)) {
      javax.swing.JMenuItem item = AutoRestTest.menuItem(nav, conn,
          Map.of("PerformanceMonitorEditor", "Performance Overview", "TopologyEditor", "Topology", "MetricEditor", "Metrics").get(editor.getSimpleName()));
      assertTrue(item.isEnabled(), item.getText());
      SwingUtilities.invokeLater(item::doClick);
      oracle.ide.editor.Editor[] open = new oracle.ide.editor.Editor[1];
      WorksheetTest.waitUntil(() -> editor.isInstance(open[0] = EditorManager.getEditorManager().getCurrentEditor())
          && ((javafx.embed.swing.JFXPanel) open[0].getGUI()).getScene() != null,
          () -> "its pane built: " + open[0]);
      if (editor == metrics) {
        javafx.scene.Parent pane = ((javafx.embed.swing.JFXPanel) open[0].getGUI()).getScene().getRoot();
        java.util.concurrent.CompletableFuture<Integer> size = new java.util.concurrent.CompletableFuture<>();
        javafx.application.Platform.runLater(() -> {
         try {
          pane.applyCss();
          int was = pane.lookupAll(".split-pane").stream().filter(oracle.dbtools.raptor.timesten.performancemonitor.metrics.SplitGridPane.class::isInstance)
              .mapToInt(g -> ((oracle.dbtools.raptor.timesten.performancemonitor.metrics.SplitGridPane) g).getGridSize()).findFirst().orElse(0);
          if (was == 3) { // its tool bar's items (some may be in the bar's overflow menu, out of the scene)
            List<javafx.scene.Node> tools = pane.lookupAll(".tool-bar").stream().flatMap(t -> ((javafx.scene.control.ToolBar) t).getItems().stream()).toList();
            tools.stream().filter(javafx.scene.control.MenuButton.class::isInstance).flatMap(b -> ((javafx.scene.control.MenuButton) b).getItems().stream())
                .filter(i -> Messages.getString("TimestenGrid.twoByTwo").equals(i.getText())).findFirst().get().fire();
            tools.stream().filter(javafx.scene.control.Button.class::isInstance).map(javafx.scene.control.Button.class::cast)
                .filter(b -> Messages.getString("TimestenGrid.saveState").equals(b.getText())).findFirst().get().fire();
          }
          size.complete(was);
         } catch (RuntimeException e) {
          size.completeExceptionally(e);
         }
        });
        sizes.add(size.get(20, java.util.concurrent.TimeUnit.SECONDS));
      }
      SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditors(List.of(open[0])));
    }
    assertEquals(List.of(3, 2), sizes, "its grid of charts 3 by 3, then as saved");
  }

  /**
   * The Metrics editor left open while its connection is disconnected: its Save state keeps the layout under the connection's
   * name (the registry told no name for the closed connection, so it was kept under none), and the editor opened again after
   * the connection is reopened shows it.
   */
  @Test
  void theMetricsLayoutSavedAfterADisconnectIsKeptForItsConnection() throws Exception {
    Connections.getInstance().addConnection("tt-lost", connection("jdbc:timesten:direct:dsn=lostdb;TTGrid=1;ConnectionName=tt-lost"));
    Connections.getInstance().getConnection("tt-lost");
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTreeNode root = (NavigatorTreeNode) nav.getTree().getModel().getRoot();
    NavigatorTreeNode conn = null;
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(nav.getTree(), root, "tt-lost");
    }
    List<Integer> sizes = new java.util.ArrayList<>();
    for (int round = 0; round < 2; round++) {
      SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Metrics")::doClick);
      oracle.ide.editor.Editor[] open = new oracle.ide.editor.Editor[1];
      WorksheetTest.waitUntil(() -> (open[0] = EditorManager.getEditorManager().getCurrentEditor())
          instanceof oracle.dbtools.raptor.timesten.performancemonitor.metrics.MetricEditor
          && ((javafx.embed.swing.JFXPanel) open[0].getGUI()).getScene() != null, () -> "its pane built: " + open[0]);
      boolean first = round == 0;
      if (first) { // the navigator's Disconnect closes the connection the editor holds
        SwingUtilities.invokeAndWait(() -> Connections.getInstance().closeConnection("tt-lost"));
      }
      javafx.scene.Parent pane = ((javafx.embed.swing.JFXPanel) open[0].getGUI()).getScene().getRoot();
      java.util.concurrent.CompletableFuture<Integer> size = new java.util.concurrent.CompletableFuture<>();
      javafx.application.Platform.runLater(() -> {
        try {
          pane.applyCss();
          size.complete(pane.lookupAll(".split-pane").stream().filter(oracle.dbtools.raptor.timesten.performancemonitor.metrics.SplitGridPane.class::isInstance)
              .mapToInt(g -> ((oracle.dbtools.raptor.timesten.performancemonitor.metrics.SplitGridPane) g).getGridSize()).findFirst().orElse(0));
          if (first) { // 2 by 2, then Save state
            List<javafx.scene.Node> tools = pane.lookupAll(".tool-bar").stream().flatMap(t -> ((javafx.scene.control.ToolBar) t).getItems().stream()).toList();
            tools.stream().filter(javafx.scene.control.MenuButton.class::isInstance).flatMap(b -> ((javafx.scene.control.MenuButton) b).getItems().stream())
                .filter(i -> Messages.getString("TimestenGrid.twoByTwo").equals(i.getText())).findFirst().get().fire();
            tools.stream().filter(javafx.scene.control.Button.class::isInstance).map(javafx.scene.control.Button.class::cast)
                .filter(b -> Messages.getString("TimestenGrid.saveState").equals(b.getText())).findFirst().get().fire();
          }
        } catch (RuntimeException e) {
          size.completeExceptionally(e);
        }
      });
      sizes.add(size.get(20, java.util.concurrent.TimeUnit.SECONDS));
      SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditors(List.of(open[0])));
    }
    assertEquals(List.of(3, 2), sizes, "its grid of charts 3 by 3, then as saved with the connection closed");
  }

  /**
   * Its connections' statistics: Statistics Configuration... reads the TT_STATS package's configuration, which the emulator has
   * not (its refusal shown); so is the index advisor's database capture. The database's items are on its connections alone:
   * another database's connection has none.
   */
  @Test
  void itsConnectionsStatisticsItemsShowTheDatabasesAnswer() throws Exception {
    Properties plain = new Properties();
    plain.setProperty("url", "jdbc:emulator");
    plain.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("tt-other", plain);
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTreeNode root = (NavigatorTreeNode) nav.getTree().getModel().getRoot();
    NavigatorTreeNode other = null;
    for (long end = System.currentTimeMillis() + 30_000; other == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      other = NavigatorTest.child(nav.getTree(), root, "tt-other");
    }
    assertNotNull(other, "connection listed: " + NavigatorTest.labels(root));
    Connections.getInstance().getConnection("tt-other");
    NavigatorTreeNode otherRow = other;
    org.junit.jupiter.api.Assertions.assertThrows(AssertionError.class, () -> AutoRestTest.menuItem(nav, otherRow, "Statistics Configuration..."));
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, NavigatorTest.child(nav.getTree(), root, "tt-nav"), "Statistics Configuration...")::doClick);
    Dialog refused = AutoRestTest.waitForTitled("Error");
    assertTrue(FilesMenuTest.all(refused, JLabel.class).stream().anyMatch(l -> l.getText() != null && l.getText().contains("TT_STATS.GET_CONFIG")));
    SwingUtilities.invokeAndWait(refused::dispose);
    Dialog configuration = AutoRestTest.waitForTitled("Statistics Configuration");
    SwingUtilities.invokeAndWait(ConnectionDialogTest.button(configuration, "Cancel")::doClick);
    // the index advisor's database capture: its check of a running capture is refused, said once the connection is given back
    // (shown while the check held the connection, it froze the IDE: the dialog's statistics check waited for it), and the
    // dialog stays usable
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("call ttOptUpdateStats('tt_items', 1, 0)");
    }
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, NavigatorTest.child(nav.getTree(), root, "tt-nav"), "Index Advisor Database Capture...")::doClick);
    Dialog captureRefused = AutoRestTest.waitForTitled("Error");
    assertTrue(FilesMenuTest.all(captureRefused, JLabel.class).stream().anyMatch(l -> l.getText() != null && l.getText().contains("TTINDEXADVICECAPTUREINFOGET")));
    SwingUtilities.invokeAndWait(ConnectionDialogTest.button(captureRefused, "OK")::doClick);
    Dialog capture = AutoRestTest.waitForTitled("Index Advisor Database Capture");
    SwingUtilities.invokeAndWait(ConnectionDialogTest.button(capture, "Close")::doClick);
    assertTrue(!capture.isShowing());
  }

  /**
   * A table's items: Add Primary Key... shows its statement on the Sql tab; Compute Table Size... runs ttComputeTabSizes and shows
   * the table's sizes (SYS.ALL_TAB_SIZES), its rows counted.
   */
  @Test
  void aTablesItemsShowTheirStatementAndComputeItsSize() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "tt-nav");
    NavigatorTreeNode tables = null;
    for (long end = System.currentTimeMillis() + 30_000; tables == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      tables = NavigatorTest.child(tree, conn, "TABLE");
    }
    NavigatorTreeNode table = NavigatorTest.child(tree, tables, "TT_ITEMS");
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, table, "Add Primary Key...")::doClick);
    JEWTDialog pk = (JEWTDialog) AutoRestTest.waitForTitled("Add a primary key");
    javax.swing.JList<?> columns = FilesMenuTest.all(pk, javax.swing.JList.class).get(0);
    WorksheetTest.waitUntil(() -> columns.getModel().getSize() == 2, () -> "columns");
    SwingUtilities.invokeAndWait(() -> {
      columns.setSelectedIndex(0);
      FilesMenuTest.all(pk, JTabbedPane.class).get(0).setSelectedIndex(1);
    });
    assertEquals("alter table \"APP\".\"TT_ITEMS\"\n  add primary key (\"ID\")\n  use hash index pages = current", AutoRestTest.textContaining(pk, "(\"ID\")"));
    SwingUtilities.invokeAndWait(() -> pk.dismissDialog(true));
    // a table's time based aging on its column "When", quoted (it was written When, read WHEN)
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create table \"Dated Items\" (id int, \"When\" timestamp not null)");
    }
    oracle.ide.Context dated = new oracle.ide.Context();
    dated.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "TABLE"), "Dated Items")));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.ADD_AGING_TB")).performAction(dated));
    Dialog aging = AutoRestTest.waitForTitled("Add Time Based Aging");
    String agingSql = AutoRestTest.textContaining(aging, "alter table");
    assertTrue(agingSql.startsWith("alter table \"APP\".\"Dated Items\"\n    add aging use \"When\" lifetime"), agingSql);
    SwingUtilities.invokeAndWait(aging::dispose);
    long rows;
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement(); java.sql.ResultSet rs = s.executeQuery("select count(*) from tt_items")) {
      rs.next();
      rows = rs.getLong(1);
    }
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, table, "Compute Table Size...")::doClick);
    AutoRestTest.click(AutoRestTest.waitForTitled("Compute table size"), "Apply");
    Dialog sizes = AutoRestTest.waitForTitled("Table Size");
    javax.swing.JTable values = FilesMenuTest.all(sizes, javax.swing.JTable.class).get(0);
    Supplier<Map<String, String>> shown = () -> java.util.stream.IntStream.range(0, values.getRowCount()).boxed()
        .collect(Collectors.toMap(r -> String.valueOf(values.getValueAt(r, 0)), r -> String.valueOf(values.getValueAt(r, 1))));
    WorksheetTest.waitUntil(() -> String.valueOf(rows).equals(shown.get().get("Number of used rows")), () -> shown.get().toString());
    assertTrue(Long.parseLong(shown.get().get("Total bytes")) > 0, shown.get()::toString);
    SwingUtilities.invokeAndWait(sizes::dispose);
    // the same on "Dated Items", whose name the dialog passes as it is ('APP.Dated Items'): the stand-in read it as DATED ITEMS
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.COMPUTE_SIZE")).performAction(dated));
    AutoRestTest.click(AutoRestTest.waitForTitled("Compute table size"), "Apply");
    Dialog datedSizes = AutoRestTest.waitForTitled("Table Size");
    javax.swing.JTable datedValues = FilesMenuTest.all(datedSizes, javax.swing.JTable.class).get(0);
    WorksheetTest.waitUntil(() -> datedValues.getRowCount() > 0 && java.util.stream.IntStream.range(0, datedValues.getRowCount())
        .anyMatch(r -> "Number of used rows".equals(datedValues.getValueAt(r, 0)) && "0".equals(String.valueOf(datedValues.getValueAt(r, 1)))), () -> "sizes shown");
    SwingUtilities.invokeAndWait(datedSizes::dispose);
  }

  /** Export Optimizer Statistics... lists the calls that set the table's statistics as they are (ttOptStatsExport, its table bound). */
  @Test
  void exportOptimizerStatisticsListsTheCallsThatSetThem() throws Exception {
    long rows;
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("call ttOptUpdateStats('tt_items', 1, 0)");
      try (java.sql.ResultSet rs = s.executeQuery("select count(*) from tt_items")) {
        rs.next();
        rows = rs.getLong(1);
      }
    }
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "tt-nav");
    NavigatorTreeNode tables = null;
    for (long end = System.currentTimeMillis() + 30_000; tables == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      tables = NavigatorTest.child(tree, conn, "TABLE");
    }
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, tables, "TT_ITEMS"), "Export Optimizer Statistics...")::doClick);
    Dialog export = AutoRestTest.waitForTitled("Export optimizer statistics");
    assertEquals("call ttOptSetTblStats('APP.TT_ITEMS', " + rows + ", 0);", AutoRestTest.textContaining(export, "ttOptSetTblStats").trim());
    SwingUtilities.invokeAndWait(export::dispose);
    // a table named with lower case and a space: its name passed as it is ('APP.Counted Items'), which the stand-in read as upper case
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create table \"Counted Items\" (id int)");
      s.execute("call ttOptUpdateStats('', 1, 0)"); // the schema's tables
    }
    oracle.ide.Context counted = new oracle.ide.Context();
    counted.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "TABLE"), "Counted Items")));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.EXPORT_STATS")).performAction(counted));
    Dialog countedExport = AutoRestTest.waitForTitled("Export optimizer statistics");
    assertEquals("call ttOptSetTblStats('APP.Counted Items', 0, 0);", AutoRestTest.textContaining(countedExport, "ttOptSetTblStats").trim());
    SwingUtilities.invokeAndWait(countedExport::dispose);
  }

  /**
   * Create Materialized View Log... offers the table's columns but its primary key's as filter columns (SYS.COLUMNS' COLOPTIONS,
   * which the driver stand-in lacked: the list stayed empty), and a column moved goes into the statement.
   */
  @Test
  void createMaterializedViewLogOffersTheTablesOtherColumns() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "tt-nav");
    NavigatorTreeNode tables = null;
    for (long end = System.currentTimeMillis() + 30_000; tables == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      tables = NavigatorTest.child(tree, conn, "TABLE");
    }
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, tables, "TT_ITEMS"), "Create Materialized View Log...")::doClick);
    Dialog log = AutoRestTest.waitForTitled("Create Materialized View Log");
    Map<String, javax.swing.JList<?>> lists = FilesMenuTest.all(log, javax.swing.JList.class).stream().filter(l -> l.getName() != null)
        .collect(Collectors.toMap(java.awt.Component::getName, l -> (javax.swing.JList<?>) l));
    javax.swing.JList<?> available = lists.get("MViewLogPanel._lstAvail");
    // it opens on the first schema's first table (other classes' in a whole run): the table is chosen, as a user would
    Map<String, javax.swing.JComboBox<?>> combos = FilesMenuTest.all(log, javax.swing.JComboBox.class).stream().filter(c -> c.getName() != null)
        .collect(Collectors.toMap(java.awt.Component::getName, c -> (javax.swing.JComboBox<?>) c));
    SwingUtilities.invokeAndWait(() -> combos.get("MViewLogPanel._cmbOwner").setSelectedItem("APP"));
    SwingUtilities.invokeAndWait(() -> combos.get("MViewLogPanel._cmbTable").setSelectedItem("TT_ITEMS"));
    WorksheetTest.waitUntil(() -> available.getModel().getSize() > 0, () -> "columns listed");
    assertEquals(List.of("NAME"), java.util.stream.IntStream.range(0, available.getModel().getSize()).mapToObj(i -> available.getModel().getElementAt(i)).toList());
    SwingUtilities.invokeAndWait(() -> available.setSelectedIndex(0));
    AutoRestTest.click(log, "Move");
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(log, JTabbedPane.class).get(0).setSelectedIndex(1));
    assertEquals("CREATE MATERIALIZED VIEW LOG ON \"APP\".\"TT_ITEMS\" \nWITH (NAME)", AutoRestTest.textContaining(log, "WITH (NAME)"));
    SwingUtilities.invokeAndWait(log::dispose);
  }

  /** Create Materialized View Log... with no filter column and neither option chosen makes its statement without a bare WITH and "()". */
  @Test
  void createMaterializedViewLogWithoutFilterColumnsHasNoEmptyList() throws Exception {
    tableAction("TimesTen.CREATE_MVLOG", "TT_ITEMS");
    Dialog log = AutoRestTest.waitForTitled("Create Materialized View Log");
    Map<String, javax.swing.JComboBox<?>> combos = FilesMenuTest.all(log, javax.swing.JComboBox.class).stream().filter(c -> c.getName() != null)
        .collect(Collectors.toMap(java.awt.Component::getName, c -> (javax.swing.JComboBox<?>) c));
    SwingUtilities.invokeAndWait(() -> combos.get("MViewLogPanel._cmbOwner").setSelectedItem("APP"));
    SwingUtilities.invokeAndWait(() -> combos.get("MViewLogPanel._cmbTable").setSelectedItem("TT_ITEMS"));
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(log, JTabbedPane.class).get(0).setSelectedIndex(1));
    // the SQL tab first shows the statement of the table the dialog opened on (other classes' schema in a whole run)
    String sql = AutoRestTest.textContaining(log, "CREATE MATERIALIZED VIEW LOG ON \"APP\".\"TT_ITEMS\"");
    SwingUtilities.invokeAndWait(log::dispose);
    assertEquals("CREATE MATERIALIZED VIEW LOG ON \"APP\".\"TT_ITEMS\" \n", sql);
  }

  /** Its PL/SQL folders list the schema's units; Compile All... of a folder shows the statement that compiles each. */
  @Test
  void itsProceduresFolderListsAUnitAndCompilesAll() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create or replace procedure tt_proc as begin null; end;");
    }
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "tt-nav");
    NavigatorTreeNode procedures = null;
    for (long end = System.currentTimeMillis() + 30_000; procedures == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      procedures = NavigatorTest.child(tree, conn, "Procedures");
    }
    assertNotNull(procedures, "object types: " + NavigatorTest.labels(conn));
    NavigatorTreeNode unit = null;
    for (long end = System.currentTimeMillis() + 30_000; unit == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      unit = NavigatorTest.child(tree, procedures, "TT_PROC");
    }
    assertNotNull(unit, "procedures: " + NavigatorTest.labels(procedures));
    // a double click opens the unit: its code, then its addin's tabs (the server's release is one they serve); Details its dictionary row
    javax.swing.tree.TreePath unitPath = new javax.swing.tree.TreePath(unit.getPath());
    SwingUtilities.invokeAndWait(() -> {
      tree.getTree().setSelectionPath(unitPath);
      // the double click opens the selected row; after the whole run's connections the tree may not lay out this one
      java.awt.Rectangle row = java.util.Objects.requireNonNullElse(tree.getTree().getPathBounds(unitPath), new java.awt.Rectangle());
      tree.getTree().dispatchEvent(new java.awt.event.MouseEvent(tree.getTree(), java.awt.event.MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(), 0, row.x + 2, row.y + 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
    });
    oracle.ide.editor.TabbedEditor opened = (oracle.ide.editor.TabbedEditor) EditorManager.getEditorManager().getCurrentEditor();
    JTabbedPane unitTabs = (JTabbedPane) opened.getGUI();
    assertEquals(List.of("Code", "Grant", "Dependencies", "References", "Details"),
        java.util.stream.IntStream.range(0, unitTabs.getTabCount()).mapToObj(unitTabs::getTitleAt).toList());
    assertTrue(FilesMenuTest.all((Container) opened.getEditors().get(0).getGUI(), javax.swing.text.JTextComponent.class).stream()
        .anyMatch(t -> t.getText().contains("procedure tt_proc")), "its code");
    javax.swing.JTable details = FilesMenuTest.all((Container) opened.getEditors().get(4).getGUI(), javax.swing.JTable.class).get(0);
    Map<String, String> row1 = java.util.stream.IntStream.range(0, details.getRowCount()).boxed()
        .collect(Collectors.toMap(r -> String.valueOf(details.getValueAt(r, 0)), r -> String.valueOf(details.getValueAt(r, 1))));
    assertEquals("PROCEDURE", row1.get("OBJECT_TYPE"), row1::toString);
    SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditor(opened));
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, procedures, "Compile All...")::doClick);
    JEWTDialog compile = (JEWTDialog) AutoRestTest.waitForTitled("Compile All");
    // the Sql tab shows the statement made when it is chosen (the units are read in the background first)
    JTabbedPane tabs = FilesMenuTest.all(compile, JTabbedPane.class).get(0);
    Supplier<String> statement = () -> FilesMenuTest.all(compile, javax.swing.text.JTextComponent.class).stream()
        .map(javax.swing.text.JTextComponent::getText).collect(Collectors.joining());
    WorksheetTest.waitUntil(() -> {
      try {
        SwingUtilities.invokeAndWait(() -> {
          tabs.setSelectedIndex(0);
          tabs.setSelectedIndex(1);
        });
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      return statement.get().contains("alter PROCEDURE \"APP\".\"TT_PROC\" compile;");
    }, statement);
    SwingUtilities.invokeAndWait(() -> compile.dismissDialog(true));
  }

  /**
   * A double click on a view or a sequence of its connections opens its viewer: the view's columns, the sequence's details
   * (185's tabs, which nothing registered: the rows opened nothing); another database's views have no such tab.
   */
  @Test
  void itsViewsAndSequencesOpenTheirViewers() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create view tt_names as select name from tt_items");
      s.execute("create sequence tt_viewed_seq start with 5");
    }
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "tt-nav");
    Map<String, String> view = viewer(tree, conn, "VIEW", "TT_NAMES", "ViewMetaDataViewer");
    assertEquals("VARCHAR(30)", view.get("NAME"), view::toString);
    Map<String, String> sequence = viewer(tree, conn, "Sequences", "TT_VIEWED_SEQ", "SequenceMetaDataViewer");
    assertEquals("TT_VIEWED_SEQ", sequence.get("Name"), sequence::toString);
    assertEquals("N", sequence.get("Cycle flag"), sequence::toString);
    assertEquals("N", sequence.get("Replicated"), sequence::toString);
    assertTrue(!oracle.dbtools.raptor.oviewer.base.ViewerEditorAddin.hasViewer("VIEW", "another"), "no viewer of another connection's views");
  }

  /**
   * Two sequences' viewers of two connections: the second closed and its connection disconnected, the first's Refresh refreshes
   * only what is open (the closed viewer, kept as the last one shown, was refreshed too and connected its connection again).
   */
  @Test
  void aClosedViewersConnectionStaysDisconnectedWhenAnotherViewerRefreshes() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create sequence tt_twin_seq"); // in the one database under the connections
    }
    List<String> twins = List.of("tt-twin", "tt-twin2"); // new, so their folders are read now
    try {
      for (String c : twins) {
        Connections.getInstance().addConnection(c, connection("jdbc:timesten:direct:dsn=" + c + ";ConnectionName=" + c));
        Connections.getInstance().getConnection(c);
      }
      SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
      NavigatorTree tree = ((DBNavigatorWindow) window.getLastActiveView()).getTree();
      NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
      oracle.ide.editor.Editor first = null;
      for (String c : twins) {
        NavigatorTreeNode conn = null;
        for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
          conn = NavigatorTest.child(tree, root, c);
        }
        Map<String, String> shown = viewer(tree, conn, "Sequences", "TT_TWIN_SEQ", "SequenceMetaDataViewer", first == null);
        first = first == null ? EditorManager.getEditorManager().getCurrentEditor() : first;
        assertEquals("TT_TWIN_SEQ", shown.get("Name"), shown::toString);
      }
      SwingUtilities.invokeAndWait(() -> Connections.getInstance().closeConnection("tt-twin2"));
      oracle.ide.editor.Editor opened = first;
      javax.swing.AbstractButton[] refresh = new javax.swing.AbstractButton[1];
      WorksheetTest.waitUntil(() -> (refresh[0] = FilesMenuTest.all((Container) opened.getFixedTopMargin(), javax.swing.AbstractButton.class)
          .stream().findFirst().orElse(null)) != null, () -> "its Refresh");
      SwingUtilities.invokeAndWait(refresh[0]::doClick);
      SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditor(opened));
      assertTrue(!Connections.getInstance().isConnectionOpen("tt-twin2"), "the closed viewer's connection stays disconnected");
    } finally {
      twins.forEach(Connections.getInstance()::removeConnection);
    }
  }

  /** The grid (name, value) of the object's viewer, of the tab class named, opened by a double click on its row in the folder. */
  private static Map<String, String> viewer(NavigatorTree tree, NavigatorTreeNode conn, String folder, String name, String tab) throws Exception {
    return viewer(tree, conn, folder, name, tab, false);
  }

  /** The same, the viewer left open if asked. */
  private static Map<String, String> viewer(NavigatorTree tree, NavigatorTreeNode conn, String folder, String name, String tab, boolean keep) throws Exception {
    NavigatorTreeNode f = null;
    for (long end = System.currentTimeMillis() + 30_000; f == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      f = NavigatorTest.child(tree, conn, folder);
    }
    NavigatorTreeNode row = null;
    for (long end = System.currentTimeMillis() + 30_000; f != null && row == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      row = NavigatorTest.child(tree, f, name);
    }
    assertNotNull(row, folder + ": " + (f == null ? NavigatorTest.labels(conn) : NavigatorTest.labels(f)));
    javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(row.getPath());
    SwingUtilities.invokeAndWait(() -> {
      tree.getTree().setSelectionPath(path);
      java.awt.Rectangle r = java.util.Objects.requireNonNullElse(tree.getTree().getPathBounds(path), new java.awt.Rectangle());
      tree.getTree().dispatchEvent(new java.awt.event.MouseEvent(tree.getTree(), java.awt.event.MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
    });
    // its one tab (the host shows an editor of one tab as the tab's editor)
    oracle.ide.editor.Editor opened = EditorManager.getEditorManager().getCurrentEditor();
    assertEquals(tab, opened.getClass().getSimpleName());
    javax.swing.JTable grid = FilesMenuTest.all((Container) opened.getGUI(), javax.swing.JTable.class).get(0);
    Map<String, String> rows = new java.util.HashMap<>();
    WorksheetTest.waitUntil(() -> grid.getRowCount() > 0, () -> "no rows");
    SwingUtilities.invokeAndWait(() -> {
      for (int r = 0; r < grid.getRowCount(); r++) {
        rows.put(String.valueOf(grid.getValueAt(r, 0)), String.valueOf(grid.getValueAt(r, 1)));
      }
    });
    if (!keep) {
      SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditor(opened));
    }
    return rows;
  }

  /** A synonym's DDL (the program's DDL generator, its handler for the database): a mixed-case name stays quoted, so running it makes the same synonym. */
  @Test
  void aSynonymsDdlKeepsItsQuotedName() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create synonym \"ItemsSyn\" for tt_items");
    }
    java.net.URL folder = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "SYNONYM");
    assertEquals("CREATE SYNONYM APP.\"ItemsSyn\" FOR APP.TT_ITEMS;\n", oracle.dbtools.raptor.ddl.DDLGenerator.getInstance()
        .getDDL(new oracle.dbtools.raptor.utils.DBObject(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(folder, "ItemsSyn"))));
  }

  /** A synonym's DDL of a name with a quote inside, for a table so named: each quote doubled, so running it makes the same synonym (it was kept single). */
  @Test
  void aSynonymsDdlDoublesAQuoteInsideItsNames() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create table \"Tt \"\"S\"\"\" (id int)");
      s.execute("create synonym \"Syn \"\"Q\"\"\" for \"Tt \"\"S\"\"\"");
    }
    java.net.URL folder = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "SYNONYM");
    assertEquals("CREATE SYNONYM APP.\"Syn \"\"Q\"\"\" FOR APP.\"Tt \"\"S\"\"\";\n", oracle.dbtools.raptor.ddl.DDLGenerator.getInstance()
        .getDDL(new oracle.dbtools.raptor.utils.DBObject(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(folder, "Syn \"Q\""))));
  }

  /**
   * The index advisor's outdated statistics alert counts the tables of the users' schemas, without and with statistics: the
   * emulator's own schemas are the server's SYS (it counted their 22 tables as the user's, "24 tables with no statistics" for two).
   */
  @Test
  void theStatisticsAlertCountsTheUsersTablesOnly() throws Exception {
    java.sql.Connection conn = Connections.getInstance().getConnection("tt-nav");
    int users;
    try (Statement s = conn.createStatement(); java.sql.ResultSet rs = s.executeQuery("select count(*) from sys.systables t join sys.sysschemas s"
        + " on t.schemaid = s.schemaid where t.tabletype = 'T' and s.schemaname not in ('DICTIONARY', 'SYSIBM')")) {
      rs.next();
      users = rs.getInt(1);
    }
    oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics statistics = new oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics(conn);
    assertEquals(users, statistics.getTableCountWithNoStatistics() + statistics.getTableCountWithStatistics());
  }

  /**
   * The statistics alert's table update times are shown in the user's date format (the NLS_DATE_FORM setting, DD-MON-RR unless
   * set): the settings gave none unless set, the format could not be made ("Can't compile pattern : null") and the raw time showed.
   */
  @Test
  void theStatisticsUpdateTimeIsShownInTheDateFormat() throws Exception {
    oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics.StatsTableInfo info = new oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics(
        Connections.getInstance().getConnection("tt-nav")).new StatsTableInfo();
    info.setUpdatedOn("Thu Dec 17 12:31:59 2026");
    assertEquals("17-DEC-26", info.updatedOn);
  }

  /** A date format the user stored is the one used (reading a stored NLS_ setting read the settings again, without end: a stack overflow). */
  @Test
  void theStatisticsUpdateTimeIsShownInTheStoredDateFormat() throws Exception {
    oracle.javatools.data.HashStructure settings = DBConfig.getInstance().getHashStructure();
    settings.putString("NLS_DATE_FORM", "YYYY-MM-DD");
    try {
      oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics.StatsTableInfo info = new oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics(
          Connections.getInstance().getConnection("tt-nav")).new StatsTableInfo();
      info.setUpdatedOn("Thu Dec 17 12:31:59 2026");
      assertEquals("2026-12-17", info.updatedOn);
    } finally {
      settings.remove("NLS_DATE_FORM");
    }
  }

  /**
   * The outdated statistics alert, as the statistics check opens it (the most recently updated table, then the least): its least
   * recently updated rows show the least recently updated table, its most recent rows the most recent (they were swapped).
   */
  @Test
  void theStatisticsAlertShowsTheLeastAndMostRecentlyUpdatedTablesInTheirRows() throws Exception {
    oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics statistics = new oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics(
        Connections.getInstance().getConnection("tt-nav"));
    oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics.StatsTableInfo last = statistics.new StatsTableInfo();
    last.owner = "APP";
    last.name = "TT_NEWEST";
    last.setUpdatedOn("Thu Dec 17 12:31:59 2026");
    oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics.StatsTableInfo least = statistics.new StatsTableInfo();
    least.owner = "APP";
    least.name = "TT_OLDEST";
    least.setUpdatedOn("Mon Dec 14 08:00:00 2026");
    JDialog[] alert = new JDialog[1];
    SwingUtilities.invokeAndWait(() -> alert[0] = new oracle.dbtools.raptor.timesten.dialogs.OutdatedTableStatsAlertDialog((java.awt.Frame) null, 2, 1, last, least));
    try {
      javax.swing.JTable rows = FilesMenuTest.all(alert[0], javax.swing.JTable.class).get(0);
      assertEquals(List.of("APP.TT_OLDEST", "14-DEC-26", "APP.TT_NEWEST", "17-DEC-26"),
          java.util.stream.IntStream.rangeClosed(1, 4).mapToObj(r -> rows.getValueAt(r, 1)).toList());
    } finally {
      SwingUtilities.invokeAndWait(alert[0]::dispose);
    }
  }

  /**
   * Create Cache Group's time based aging on a table with no TIMESTAMP or DATE column, OK'd, says the aging column
   * must be specified (AddAgingTBPanel read the empty column menu's choice with toString(): a NullPointerException, and nothing said).
   */
  @Test
  void timeBasedAgingWithNoTimestampColumnIsRefusedWithItsMessage() throws Exception {
    Properties cache = connection("jdbc:timesten:direct:dsn=cachedb;ConnectionName=tt-aging");
    cache.setProperty("oraclePassword", "cache");
    cache.setProperty("ORANETSERVICENAME", "ORCL");
    Connections.getInstance().addConnection("tt-aging", cache);
    try {
      oracle.ide.Context folder = new oracle.ide.Context();
      folder.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(
          oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-aging", null, "APP", "CACHE_GROUP")));
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.CREATE_CACHE_GROUP")).performAction(folder));
      JEWTDialog cg = (JEWTDialog) AutoRestTest.waitForTitled(Messages.getString("CGC.createCacheGroup"));
      JTabbedPane tabs = FilesMenuTest.all(cg, JTabbedPane.class).get(0);
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(cg, JTextField.class).stream().filter(java.awt.Component::isShowing).findFirst().get().setText("CG_AGING");
        tabs.setSelectedIndex(1);
      });
      SwingUtilities.invokeLater(ConnectionDialogTest.button(cg, "Add Table...")::doClick);
      Dialog add = FilesMenuTest.waitFor(Messages.getString("CGCPanel.addTable"));
      javax.swing.JList<?> oracleTables = FilesMenuTest.all(add, javax.swing.JList.class).get(0);
      WorksheetTest.waitUntil(() -> java.util.stream.IntStream.range(0, oracleTables.getModel().getSize())
          .anyMatch(i -> "APP.TT_ITEMS".equals(String.valueOf(oracleTables.getModel().getElementAt(i)))), () -> "TT_ITEMS offered");
      WorksheetTest.waitUntil(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof Dialog
          && Messages.getString("TimesTen.common.pleaseWait").equals(((Dialog) w).getTitle())), () -> "tables listed");
      SwingUtilities.invokeAndWait(() -> oracleTables.setSelectedValue("APP.TT_ITEMS", false));
      SwingUtilities.invokeLater(ConnectionDialogTest.button(add, "OK")::doClick);
      javax.swing.tree.TreeModel cgTree = FilesMenuTest.all(cg, javax.swing.JTree.class).get(0).getModel();
      WorksheetTest.waitUntil(() -> cgTree.getChildCount(cgTree.getRoot()) == 1, () -> "table added");
      SwingUtilities.invokeAndWait(() -> {
        tabs.setSelectedIndex(2);
        FilesMenuTest.all(cg, JRadioButton.class).stream().filter(b -> Messages.getString("CGCPanel.timeBasedAging").equals(b.getText())).findFirst().get().doClick();
        FilesMenuTest.all(cg, javax.swing.JFormattedTextField.class).stream().filter(java.awt.Component::isShowing).findFirst().get().setText("3");
      });
      SwingUtilities.invokeLater(ConnectionDialogTest.button(cg, "OK")::doClick);
      Dialog refused = AutoRestTest.waitForTitled("Error");
      Supplier<String> said = () -> java.util.stream.Stream.concat(java.util.stream.Stream.concat(
          FilesMenuTest.all(refused, JLabel.class).stream().map(JLabel::getText),
          FilesMenuTest.all(refused, javax.swing.text.JTextComponent.class).stream().map(javax.swing.text.JTextComponent::getText)),
          FilesMenuTest.all(refused, javax.swing.JOptionPane.class).stream().map(o -> String.valueOf(o.getMessage()))).collect(Collectors.joining("\n"));
      WorksheetTest.waitUntil(() -> said.get().contains("must be specified"), said);
      SwingUtilities.invokeAndWait(refused::dispose);
      SwingUtilities.invokeAndWait(() -> cg.dismissDialog(true));
    } finally {
      Connections.getInstance().removeConnection("tt-aging");
    }
  }

  /** Usage Based Aging Thresholds... sets the database's thresholds (ttAgingLRUConfig) and shows them when opened again. */
  @Test
  void usageBasedAgingThresholdsAreKept() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTreeNode conn = NavigatorTest.child(nav.getTree(), (NavigatorTreeNode) nav.getTree().getModel().getRoot(), "tt-nav");
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Usage Based Aging Thresholds...")::doClick);
    JEWTDialog set = (JEWTDialog) AutoRestTest.waitForTitled("usage based threshold");
    AutoRestTest.textContaining(set, "90");
    SwingUtilities.invokeAndWait(() -> {
      List<JTextField> fields = FilesMenuTest.all(set, JTextField.class).stream().filter(JTextField::isShowing).toList();
      fields.get(0).setText("70");
      fields.get(2).setText("3");
    });
    AutoRestTest.click(set, "OK");
    Dialog done = AutoRestTest.waitForTitled("Confirm");
    SwingUtilities.invokeAndWait(done::dispose);
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Usage Based Aging Thresholds...")::doClick);
    JEWTDialog again = (JEWTDialog) AutoRestTest.waitForTitled("usage based threshold");
    AutoRestTest.textContaining(again, "70");
    assertEquals(List.of("70.0", "90.0", "3"), FilesMenuTest.all(again, JTextField.class).stream().filter(JTextField::isShowing).map(JTextField::getText).toList());
    SwingUtilities.invokeAndWait(() -> again.dismissDialog(true));
  }

  /**
   * An object's Dependencies tab lists what it reads, its References tab what reads it (the server's PUBLIC_DEPENDENCY: it was
   * not answered, SEVERE was logged and both tabs stayed empty), a PL/SQL unit's too.
   */
  @Test
  void theDependenciesAndReferencesTabsListTheObjectsDependencies() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create view tt_dep_names as select name from tt_items");
      s.execute("create or replace procedure tt_dep_count as n number; begin select count(*) into n from tt_items; end;");
    }
    assertTrue(tab(new oracle.dbtools.raptor.timesten.plsql.PlSqlDependencies(), "VIEW", "TT_DEP_NAMES").contains("APP TABLE TT_ITEMS"));
    // a PL/SQL unit's, kept by the emulator as it is made (there were none)
    assertTrue(tab(new oracle.dbtools.raptor.timesten.plsql.PlSqlDependencies(), "PROCEDURE", "TT_DEP_COUNT").contains("APP TABLE TT_ITEMS"));
    assertTrue(tab(new oracle.dbtools.raptor.timesten.plsql.PlSqlReferences(), "TABLE", "TT_ITEMS").containsAll(
        List.of("APP VIEW TT_DEP_NAMES", "APP PROCEDURE TT_DEP_COUNT")));
  }

  /** The rows (owner, type, name) of the PL/SQL tab opened on the object of APP named, of the type. */
  private static List<String> tab(oracle.ide.editor.Editor tab, String type, String name) throws Exception {
    java.net.URL folder = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", type);
    tab.setContext(new oracle.ide.Context(new oracle.ide.model.Node(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(folder, name))));
    SwingUtilities.invokeAndWait(tab::open);
    javax.swing.JTable rows = FilesMenuTest.all((Container) tab.getGUI(), javax.swing.JTable.class).get(0);
    return java.util.stream.IntStream.range(0, rows.getRowCount())
        .mapToObj(r -> rows.getValueAt(r, 1) + " " + rows.getValueAt(r, 2) + " " + rows.getValueAt(r, 3)).toList();
  }

  /**
   * A table read from the database (its builder) marks its columns stored in the row (inline: a short VARCHAR) from the server's
   * COLUMNS' COLLEN and INLINELEN (not answered: SEVERE was logged and no column was marked).
   */
  @Test
  void aTablesShortVarcharColumnIsMarkedInline() throws Exception {
    Database db = Connections.getInstance().getDatabase("tt-nav");
    Table items = db.getObject("TABLE", db.getSchema("APP"), "TT_ITEMS");
    assertEquals(Boolean.TRUE, items.getColumn("NAME").getProperty("inline"));
    assertEquals(null, items.getColumn("ID").getProperty("inline"));
  }

  /**
   * A new table of the editor named with a quote inside and letters past ASCII, its key column a reserved word: made, and read back
   * under those names (the host's DDL generator wrote ORDER bare, which the database refuses, and kept the inner quote single).
   */
  @Test
  void aNewTableOfNamesNeedingQuotesIsMade() throws Exception {
    Database db = Connections.getInstance().getDatabase("tt-nav");
    TTDBEditorFactory factory = (TTDBEditorFactory) DBEditorFactoryRegistry.getCreateFactory(db, "TABLE");
    AtomicReference<Object> result = new AtomicReference<>();
    SwingUtilities.invokeLater(() -> create(factory, db, "TABLE", result));
    JEWTDialog table = (JEWTDialog) NoSqlNavigatorTest.dialogWith(TTCreateTableHeader.class);
    SwingUtilities.invokeAndWait(() -> {
      ConnectionDialogTest.button(table, "Add Column").doClick();
      ConnectionDialogTest.button(table, "Add Column").doClick();
      javax.swing.JTable columns = FilesMenuTest.all(table, javax.swing.JTable.class).get(0);
      columns.setValueAt("ORDER", 0, 1);
      columns.setValueAt("NUMBER", 0, 2);
      columns.setValueAt(true, 0, 0);
      columns.setValueAt("a\"b", 1, 1);
      FilesMenuTest.all(table, JTextField.class).stream().filter(t -> "name".equals(t.getName())).findFirst().get().setText("Tt \"Q\" Größe");
    });
    SwingUtilities.invokeLater(ConnectionDialogTest.button(table, "OK")::doClick);
    waitFor(result);
    assertEquals(DBEditorConfig.Result.SUCCESS, ((DBEditorConfig) result.get()).getResult(), String.valueOf(((DBEditorConfig) result.get()).getException()));
    List<String> names = new java.util.ArrayList<>();
    try (java.sql.ResultSet cols = Connections.getInstance().getConnection("tt-nav").getMetaData().getColumns(null, "APP", "Tt \"Q\" Größe", null)) {
      while (cols.next()) {
        names.add(cols.getString("COLUMN_NAME"));
      }
    }
    assertEquals(List.of("ORDER", "a\"b"), names);
  }

  /**
   * A new index of the editor on columns named with a space and with a quote inside, of a table so named: made (the host stand-in's
   * column usage gave the bare name, Amount Due, which the index's validator read as two columns and refused, AMOUNT not found; its
   * expression reader then gave the name unquoted, AMOUNT DUE not found; its internal name kept the quote doubled, Qty ""n"").
   */
  @Test
  void aNewIndexOnAColumnNeedingQuotesIsMade() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create table \"Tt Ix\" (id int, \"Amount Due\" int, \"Qty \"\"n\"\"\" int)");
    }
    Database db = Connections.getInstance().getDatabase("tt-nav");
    TTDBEditorFactory factory = (TTDBEditorFactory) DBEditorFactoryRegistry.getCreateFactory(db, "TABLE");
    AtomicReference<Object> result = new AtomicReference<>();
    SwingUtilities.invokeLater(() -> create(factory, db, "INDEX", result));
    JEWTDialog index = (JEWTDialog) NoSqlNavigatorTest.dialogWith(oracle.dbtools.raptor.timesten.dialogs.index.SelectColumnIndexPanel.class);
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(index, JTextField.class).stream().filter(t -> "name".equals(t.getName())).findFirst().get().setText("Ix Amount");
      JComboBox<?> tables = FilesMenuTest.all(index, JComboBox.class).get(0);
      tables.setSelectedIndex(java.util.stream.IntStream.range(0, tables.getItemCount())
          .filter(i -> "Tt Ix".equals(((oracle.ide.db.SchemaObjectDescriptor) tables.getItemAt(i)).getObject().getName())).findFirst().getAsInt());
      javax.swing.JList<?> from = FilesMenuTest.all(index, javax.swing.JList.class).get(0);
      from.setSelectedIndices(java.util.stream.IntStream.range(0, from.getModel().getSize())
          .filter(i -> ((oracle.javatools.db.Column) from.getModel().getElementAt(i)).getName().matches("Amount Due|Qty \"n\"")).toArray());
      FilesMenuTest.all(index, javax.swing.JButton.class).stream().filter(b -> "Add selected".equals(b.getToolTipText())).findFirst().get().doClick();
    });
    SwingUtilities.invokeLater(ConnectionDialogTest.button(index, "OK")::doClick);
    waitFor(result);
    assertEquals(DBEditorConfig.Result.SUCCESS, ((DBEditorConfig) result.get()).getResult(), String.valueOf(((DBEditorConfig) result.get()).getException()));
    try (java.sql.ResultSet ix = Connections.getInstance().getConnection("tt-nav").getMetaData().getIndexInfo(null, "APP", "Tt Ix", false, false)) {
      List<String> made = new java.util.ArrayList<>();
      while (ix.next()) {
        made.add(ix.getString("INDEX_NAME") + ":" + ix.getString("COLUMN_NAME"));
      }
      assertEquals(List.of("Ix Amount:Amount Due", "Ix Amount:Qty \"n\""), made);
    }
  }

  /** Create Index on a table of another schema than the user's keeps that table (it was not found, and the user's first table taken). */
  @Test
  void aNewIndexOfAnotherSchemasTableKeepsItsTable() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create table tt_other.tt_stock (id int, qty int)");
    }
    try {
      Database db = Connections.getInstance().getDatabase("tt-nav");
      TTDBEditorFactory factory = (TTDBEditorFactory) DBEditorFactoryRegistry.getCreateFactory(db, "TABLE");
      Table stock = db.getObject("TABLE", db.getSchema("TT_OTHER"), "TT_STOCK");
      AtomicReference<Object> result = new AtomicReference<>();
      SwingUtilities.invokeLater(() -> {
        try {
          result.set(factory.createDBObject(db, stock.getSchema(), "INDEX", stock));
        } catch (Exception e) {
          result.set(e);
        }
      });
      JEWTDialog index = (JEWTDialog) NoSqlNavigatorTest.dialogWith(oracle.dbtools.raptor.timesten.dialogs.index.SelectColumnIndexPanel.class);
      Object chosen = ((oracle.ide.db.SchemaObjectDescriptor) FilesMenuTest.all(index, JComboBox.class).get(0).getSelectedItem()).getObject();
      SwingUtilities.invokeAndWait(() -> index.dismissDialog(true));
      waitFor(result);
      assertEquals("TT_OTHER.TT_STOCK", ((Table) chosen).getSchema().getName() + "." + ((Table) chosen).getName());
      assertEquals(stock, ((oracle.javatools.db.Index) ((DBEditorConfig) result.get()).getUpdatedObject()).getTable());
    } finally {
      try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
        s.execute("drop table tt_other.tt_stock");
      }
    }
  }

  /**
   * A new hash index's pages, as its statement gives them: none where no page count is given (it gave "PAGES = " with no value),
   * the count typed where Page size is chosen again after Current (it kept PAGES = CURRENT).
   */
  @Test
  void aNewHashIndexHasThePagesShown() throws Exception {
    Database db = Connections.getInstance().getDatabase("tt-nav");
    TTDBEditorFactory factory = (TTDBEditorFactory) DBEditorFactoryRegistry.getCreateFactory(db, "TABLE");
    AtomicReference<Object> result = new AtomicReference<>();
    java.util.function.Function<String, String> statement = pages -> {
      result.set(null);
      SwingUtilities.invokeLater(() -> create(factory, db, "INDEX", result));
      try {
        JEWTDialog index = (JEWTDialog) NoSqlNavigatorTest.dialogWith(oracle.dbtools.raptor.timesten.dialogs.index.SelectColumnIndexPanel.class);
        SwingUtilities.invokeAndWait(() -> {
          FilesMenuTest.all(index, JTextField.class).stream().filter(t -> "name".equals(t.getName())).findFirst().get().setText("TT_ITEMS_HX");
          JComboBox<?> tables = FilesMenuTest.all(index, JComboBox.class).get(0);
          tables.setSelectedIndex(java.util.stream.IntStream.range(0, tables.getItemCount())
              .filter(i -> "TT_ITEMS".equals(((oracle.ide.db.SchemaObjectDescriptor) tables.getItemAt(i)).getObject().getName())).findFirst().getAsInt());
          javax.swing.JList<?> from = FilesMenuTest.all(index, javax.swing.JList.class).get(0);
          from.setSelectedIndex(java.util.stream.IntStream.range(0, from.getModel().getSize())
              .filter(i -> "NAME".equals(((oracle.javatools.db.Column) from.getModel().getElementAt(i)).getName())).findFirst().getAsInt());
          FilesMenuTest.all(index, javax.swing.JButton.class).stream().filter(b -> "Add selected".equals(b.getToolTipText())).findFirst().get().doClick();
          List<JComboBox> combos = FilesMenuTest.all(index, JComboBox.class);
          combos.stream().filter(c -> Messages.getString("TimestenTable.hash").equals(c.getItemAt(1))).findFirst().get().setSelectedIndex(1);
          if (pages != null) {
            JComboBox<?> sizing = combos.stream().filter(c -> Messages.getString("TimestenTable.current").equals(c.getItemAt(1))).findFirst().get();
            FilesMenuTest.all(index, oracle.bali.ewt.text.NumberTextField.class).get(0).setText(pages);
            sizing.setSelectedIndex(1);
            sizing.setSelectedIndex(0);
          }
        });
        SwingUtilities.invokeAndWait(() -> index.dismissDialog(true));
        waitFor(result);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      return new oracle.dbtools.raptor.timesten.ddlgen.TimesTenBundleGenerator(null).getCreateDDL(new oracle.javatools.db.ddl.DDLOptions(false, false),
          new oracle.javatools.db.DBObject[] { (oracle.javatools.db.DBObject) ((DBEditorConfig) result.get()).getUpdatedObject() }).toString();
    };
    assertEquals("CREATE HASH INDEX APP.TT_ITEMS_HX ON APP.TT_ITEMS (NAME);\n", statement.apply(null));
    assertEquals("CREATE HASH INDEX APP.TT_ITEMS_HX ON APP.TT_ITEMS (NAME) PAGES = 40;\n", statement.apply("40"));
  }

  /** Its editors (the manifest's factory): a new table's column tabs get the key's index tab, its name is required, its columns and key are made; a new sequence, index and procedure are made. */
  @Test
  void itsEditorsShowATablesIndexConfigurationAndCreateASequence() throws Exception {
    Database db = Connections.getInstance().getDatabase("tt-nav");
    DBEditorFactory f = DBEditorFactoryRegistry.getCreateFactory(db, "TABLE");
    assertTrue(f instanceof TTDBEditorFactory && f.canCreateDBObject(null, db, "TABLE"), "editor factory: " + f);
    TTDBEditorFactory factory = (TTDBEditorFactory) f;
    AtomicReference<Object> result = new AtomicReference<>();
    SwingUtilities.invokeLater(() -> create(factory, db, "TABLE", result));
    JEWTDialog table = (JEWTDialog) NoSqlNavigatorTest.dialogWith(TTCreateTableHeader.class);
    TTCreateTableHeader header = FilesMenuTest.all(table, TTCreateTableHeader.class).get(0);
    JTabbedPane columnTabs = (JTabbedPane) header.getParent();
    assertEquals("Index configuration", columnTabs.getTitleAt(2));
    // Not a grid database: no distribution page beside the columns.
    assertEquals(1, FilesMenuTest.all(table, JTabbedPane.class).get(0).getTabCount());
    // OK with no name: the database's validator refuses it, the editor stays open (the database's syntax error was shown)
    SwingUtilities.invokeLater(ConnectionDialogTest.button(table, "OK")::doClick);
    javax.swing.JOptionPane[] refused = new javax.swing.JOptionPane[1];
    WorksheetTest.waitUntil(() -> (refused[0] = java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing)
        .flatMap(w -> FilesMenuTest.all(w, javax.swing.JOptionPane.class).stream()).filter(o -> "A name is required.".equals(o.getMessage()))
        .findFirst().orElse(null)) != null, () -> "the name refused");
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(refused[0]).dispose());
    assertTrue(table.isShowing(), "the editor stays open");
    // its columns: two added, the first the key (the key's index tab comes alive); OK makes the table
    javax.swing.JRadioButton hash = FilesMenuTest.all(table, javax.swing.JRadioButton.class).get(1);
    assertTrue(!hash.isEnabled(), "no key, no key index");
    SwingUtilities.invokeAndWait(() -> {
      ConnectionDialogTest.button(table, "Add Column").doClick();
      ConnectionDialogTest.button(table, "Add Column").doClick();
      javax.swing.JTable columns = FilesMenuTest.all(table, javax.swing.JTable.class).get(0);
      columns.setValueAt("ID", 0, 1);
      columns.setValueAt("NUMBER", 0, 2);
      columns.setValueAt(true, 0, 0);
      columns.setValueAt("LABEL", 1, 1);
      FilesMenuTest.all(table, JTextField.class).stream().filter(t -> "name".equals(t.getName())).findFirst().get().setText("TT_NEW");
    });
    assertTrue(hash.isEnabled(), "a key, its index type");
    SwingUtilities.invokeLater(ConnectionDialogTest.button(table, "OK")::doClick);
    waitFor(result);
    assertEquals(DBEditorConfig.Result.SUCCESS, ((DBEditorConfig) result.getAndSet(null)).getResult());
    try (java.sql.ResultSet key = Connections.getInstance().getConnection("tt-nav").getMetaData().getPrimaryKeys(null, "APP", "TT_NEW")) {
      assertTrue(key.next() && "ID".equals(key.getString("COLUMN_NAME")));
    }

    // On a grid database the table's distribution is chosen too (hash by default).
    Connections.getInstance().addConnection("tt-grid", connection("jdbc:timesten:direct:dsn=griddb;TTGrid=1"));
    Database gridDb = Connections.getInstance().getDatabase("tt-grid");
    SwingUtilities.invokeLater(() -> create(factory, gridDb, "TABLE", result));
    JEWTDialog gridTable = (JEWTDialog) NoSqlNavigatorTest.dialogWith(PartitionTablePanel.class);
    SwingUtilities.invokeAndWait(() -> gridTable.dismissDialog(true));
    waitFor(result);
    DBEditorConfig gridConfig = (DBEditorConfig) result.getAndSet(null);
    assertEquals(DBEditorConfig.Result.CANCELLED, gridConfig.getResult());
    assertEquals(TimestenElement.TTPartitionType.HASH,
        ((TimestenElement) ((Table) gridConfig.getUpdatedObject()).getProperty("TIMESTENELEMENT")).getTimestenPartitionType());

    SwingUtilities.invokeLater(() -> create(factory, db, "SEQUENCE", result));
    JEWTDialog seq = (JEWTDialog) NoSqlNavigatorTest.dialogWith(TTSequencePanel.class);
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(seq, JTextField.class).forEach(t -> {
      switch (String.valueOf(t.getName())) {
        case "name" -> t.setText("TT_ORDER_SEQ");
        case "startWith" -> t.setText("100");
        case "incrementBy" -> t.setText("5");
        default -> { }
      }
    }));
    SwingUtilities.invokeLater(ConnectionDialogTest.button(seq, "OK")::doClick);
    waitFor(result);
    DBEditorConfig config = (DBEditorConfig) result.get();
    assertEquals(DBEditorConfig.Result.SUCCESS, config.getResult(), String.valueOf(config.getException()));
    try (java.sql.PreparedStatement s = Connections.getInstance().getConnection("tt-nav").prepareStatement("select tt_order_seq.nextval from dual")) {
      java.sql.ResultSet next = s.executeQuery();
      assertTrue(next.next() && next.getInt(1) == 100, "its start");
      next = s.executeQuery();
      assertTrue(next.next() && next.getInt(1) == 105, "its start and increment");
    }

    // a new index of a table's column: made, and found back in the database's dictionary (SYS.INDEXES), which closes the editor
    result.set(null);
    SwingUtilities.invokeLater(() -> create(factory, db, "INDEX", result));
    JEWTDialog index = (JEWTDialog) NoSqlNavigatorTest.dialogWith(oracle.dbtools.raptor.timesten.dialogs.index.SelectColumnIndexPanel.class);
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(index, JTextField.class).stream().filter(t -> "name".equals(t.getName())).findFirst().get().setText("TT_ITEMS_NAME_IX");
      JComboBox<?> tables = FilesMenuTest.all(index, JComboBox.class).get(0);
      tables.setSelectedIndex(java.util.stream.IntStream.range(0, tables.getItemCount())
          .filter(i -> "TT_ITEMS".equals(((oracle.ide.db.SchemaObjectDescriptor) tables.getItemAt(i)).getObject().getName())).findFirst().getAsInt());
      javax.swing.JList<?> from = FilesMenuTest.all(index, javax.swing.JList.class).get(0);
      from.setSelectedIndex(java.util.stream.IntStream.range(0, from.getModel().getSize())
          .filter(i -> "NAME".equals(((oracle.javatools.db.Column) from.getModel().getElementAt(i)).getName())).findFirst().getAsInt());
      FilesMenuTest.all(index, javax.swing.JButton.class).stream().filter(b -> "Add selected".equals(b.getToolTipText())).findFirst().get().doClick();
    });
    SwingUtilities.invokeLater(ConnectionDialogTest.button(index, "OK")::doClick);
    waitFor(result);
    assertEquals(DBEditorConfig.Result.SUCCESS, ((DBEditorConfig) result.get()).getResult(), String.valueOf(((DBEditorConfig) result.get()).getException()));
    try (java.sql.ResultSet ix = Connections.getInstance().getConnection("tt-nav").getMetaData().getIndexInfo(null, "APP", "TT_ITEMS", false, false)) {
      List<String> names = new java.util.ArrayList<>();
      while (ix.next()) {
        names.add(ix.getString("INDEX_NAME"));
      }
      assertTrue(names.contains("TT_ITEMS_NAME_IX"), names::toString);
    }

    // a new procedure of a name alone (the platform's PL/SQL units have no pages): made as the plain unit of that name
    result.set(null);
    SwingUtilities.invokeLater(() -> create(factory, db, "PROCEDURE", result));
    JEWTDialog procedure = (JEWTDialog) AutoRestTest.waitForTitled("Create Procedure");
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(procedure, JTextField.class).stream().filter(t -> "name".equals(t.getName())).findFirst().get().setText("TT_NOTHING"));
    SwingUtilities.invokeLater(ConnectionDialogTest.button(procedure, "OK")::doClick);
    waitFor(result);
    assertEquals(DBEditorConfig.Result.SUCCESS, ((DBEditorConfig) result.get()).getResult(), String.valueOf(((DBEditorConfig) result.get()).getException()));
  }

  private static void create(TTDBEditorFactory factory, Database db, String type, AtomicReference<Object> result) {
    try {
      result.set(factory.createDBObject(db, db.getDefaultSchema(), type, null));
    } catch (Exception e) {
      result.set(e);
    }
  }

  private static void waitFor(AtomicReference<Object> result) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10_000; result.get() == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
    }
    StringBuilder shown = new StringBuilder();
    for (java.awt.Window w : java.awt.Window.getWindows()) {
      if (w.isShowing() && w instanceof java.awt.Dialog) {
        shown.append(((java.awt.Dialog) w).getTitle()).append(FilesMenuTest.all(w, javax.swing.JLabel.class).stream().map(javax.swing.JLabel::getText).toList());
      }
    }
    assertTrue(result.get() instanceof DBEditorConfig, "editor ended: " + result.get() + "; shown: " + shown);
  }

  /**
   * A new table's refusal ("A name is required.") shows under its editor's title: the page gives none, and the host's message box
   * had no title at all (its title is now the dialog's where the refusal gives none).
   */
  @Test
  void aNewTablesRefusalShowsUnderItsEditorsTitle() throws Exception {
    Database db = Connections.getInstance().getDatabase("tt-nav");
    TTDBEditorFactory factory = (TTDBEditorFactory) DBEditorFactoryRegistry.getCreateFactory(db, "TABLE");
    SwingUtilities.invokeLater(() -> create(factory, db, "TABLE", new AtomicReference<>()));
    JEWTDialog table = (JEWTDialog) NoSqlNavigatorTest.dialogWith(TTCreateTableHeader.class);
    SwingUtilities.invokeLater(ConnectionDialogTest.button(table, "OK")::doClick);
    javax.swing.JOptionPane[] refused = new javax.swing.JOptionPane[1];
    WorksheetTest.waitUntil(() -> (refused[0] = java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing)
        .flatMap(w -> FilesMenuTest.all(w, javax.swing.JOptionPane.class).stream()).filter(o -> "A name is required.".equals(o.getMessage()))
        .findFirst().orElse(null)) != null, () -> "the name refused");
    JDialog box = (JDialog) SwingUtilities.getWindowAncestor(refused[0]);
    assertTrue(table.getTitle() != null && !table.getTitle().isEmpty() && table.getTitle().equals(box.getTitle()), box.getTitle() + " / " + table.getTitle());
    SwingUtilities.invokeAndWait(() -> { box.dispose(); table.dispose(); });
  }

  /**
   * The Load Tables from Oracle wizard's title numbers the steps along the way chosen: without Advanced its first page leads
   * to the tables and the summary, three steps (the host's wizard counted all four pages, "Step 3 of 4" on the tables).
   */
  @Test
  void loadTablesFromOracleNumbersTheStepsOfTheWayChosen() throws Exception {
    oracle.ide.Context ctx = new oracle.ide.Context();
    ctx.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "TABLE")));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.LOAD_FROM_ORACLE")).performAction(ctx));
    String title = Messages.getString("LoadTablesFromOracle.loadTablesTitle");
    JDialog wizard = (JDialog) FilesMenuTest.waitFor(title + " - Step 1 of 3");
    SwingUtilities.invokeAndWait(ConnectionDialogTest.button(wizard, "Next >")::doClick);
    String second = wizard.getTitle();
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(wizard, "Cancel").doClick());
    assertEquals(title + " - Step 2 of 3", second);
  }

  /**
   * The Tables folder's Load Tables from Oracle wizard lists the Oracle database's schemas (through the passthrough, on the emulator);
   * a table's Load Data from Oracle calls ttLoadFromOracle and shows the database's refusal (the emulator has no such procedure).
   * Before, nothing opened: the wizard's icons were missing, and the driver took no passthrough flag.
   */
  @Test
  void loadFromOracleListsTheSchemasAndReportsTheLoadsRefusal() throws Exception {
    java.net.URL folder = oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "TABLE");
    oracle.ide.Context ctx = new oracle.ide.Context();
    ctx.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(folder));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.LOAD_FROM_ORACLE")).performAction(ctx));
    JDialog wizard = (JDialog) FilesMenuTest.waitFor(Messages.getString("LoadTablesFromOracle.loadTablesTitle") + " - Step 1 of 3");
    SwingUtilities.invokeAndWait(ConnectionDialogTest.button(wizard, "Next >")::doClick);
    WorksheetTest.waitUntil(() -> FilesMenuTest.all(wizard, javax.swing.JTree.class).stream().anyMatch(t -> {
      javax.swing.tree.TreeModel m = t.getModel();
      return m.getChildCount(m.getRoot()) > 0 && "APP".equals(String.valueOf(m.getChild(m.getRoot(), 0)));
    }), () -> "the schemas listed");
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(wizard, "Cancel").doClick());

    oracle.ide.Context table = new oracle.ide.Context();
    table.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(folder, "TT_ITEMS")));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.LOAD_TABLE_FROM_ORACLE")).performAction(table));
    JDialog load = (JDialog) FilesMenuTest.waitFor(Messages.getString("LoadTablesFromOracle.loadTableTitle"));
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(load, oracle.javatools.editor.BasicEditorPane.class).get(0).setText("SELECT * FROM APP.TT_ITEMS");
      ConnectionDialogTest.button(load, Messages.getString("LoadTablesFromOracle.loadButton")).doClick();
    });
    WorksheetTest.waitUntil(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing)
        .flatMap(w -> FilesMenuTest.all(w, javax.swing.JTable.class).stream())
        .anyMatch(t -> t.getRowCount() > 0 && String.valueOf(t.getValueAt(0, t.getColumnCount() - 1)).contains("'TTLOADFROMORACLE' is not recognized")),
        () -> "the load's refusal shown");
    SwingUtilities.invokeAndWait(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        if (w.isShowing() && w instanceof JDialog) {
          w.dispose();
        }
      }
    });
  }

  /**
   * Resume Loads from Oracle of a saved profile ends by selecting the profile's first row again, on the event thread; before,
   * the loader's own thread did it (with the options and status panels its selection fills), which once deadlocked a run.
   */
  @Test
  void resumeLoadsSelectsTheFirstRowAgainOnTheEventThread() throws Exception {
    java.sql.Connection c = Connections.getInstance().getConnection("tt-nav");
    boolean autoCommit = c.getAutoCommit();
    try (Statement s = c.createStatement()) {
      s.execute("create table tt_res (id int primary key)");
    }
    Path profile = Files.createTempFile("tt-resume", ".json");
    Files.writeString(profile, "{\"connectionName\":\"tt-nav\",\"loadOptions\":\"\",\"numberOfThreads\":1,"
        + "\"indexCreationPolicy\":\"NO_COPY_IDXS\",\"createIndexesIfNoErrors\":false,\"loads\":[{\"ttUser\":\"APP\","
        + "\"ttTable\":\"TT_RES\",\"query\":\"SELECT * FROM APP.TT_RES\",\"createTableStmt\":\"\",\"oracleTable\":\"TT_RES\","
        + "\"oracleUser\":\"APP\",\"oracleSCN\":\"1\",\"rowCount\":\"1\"}]}");
    List<String> threads = new java.util.concurrent.CopyOnWriteArrayList<>();
    try {
      oracle.ide.Context ctx = new oracle.ide.Context();
      ctx.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(
          oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "TABLE")));
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.RESUME_LOAD_FROM_ORACLE")).performAction(ctx));
      JDialog resume = (JDialog) FilesMenuTest.waitFor(Messages.getString("LoadTablesFromOracle.resumeLoadsTitle"));
      SwingUtilities.invokeLater(ConnectionDialogTest.button(resume, Messages.getString("TimesTenGrid.browse"))::doClick);
      javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
      WorksheetTest.waitUntil(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing)
          .flatMap(w -> FilesMenuTest.all(w, javax.swing.JFileChooser.class).stream()).peek(f -> chooser[0] = f).findFirst().isPresent(),
          () -> "the profile's file chooser");
      SwingUtilities.invokeAndWait(() -> {
        chooser[0].setSelectedFile(profile.toFile());
        chooser[0].approveSelection();
      });
      javax.swing.JTable rows = FilesMenuTest.all(resume, oracle.dbtools.raptor.timesten.dialogs.table.lfo.LoadTablesTable.class).get(0);
      SwingUtilities.invokeAndWait(() -> {
        rows.getSelectionModel().addListSelectionListener(e -> threads.add(SwingUtilities.isEventDispatchThread() ? "event thread" : Thread.currentThread().getName()));
        ConnectionDialogTest.button(resume, Messages.getString("LoadTablesFromOracle.resumeLoads")).doClick();
      });
      WorksheetTest.waitUntil(() -> !threads.isEmpty(), () -> "the first row selected again");
      SwingUtilities.invokeAndWait(() -> { });
      assertEquals(List.of("event thread"), threads.stream().distinct().collect(Collectors.toList()));
    } finally {
      AutoRestTest.disposeDialogs();
      c.setAutoCommit(autoCommit);
      try (Statement s = c.createStatement()) {
        s.execute("drop table tt_res");
      }
      Files.deleteIfExists(profile);
    }
  }

  /** A stand-in ttLoadFromOracle(owner, table, query, threads, options) of the database (a JavaDB procedure the test makes): the queries it was called with. */
  public static class LoadFromOracle {
    static final List<String> queries = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void load(String owner, String table, String query, int threads, String options) {
      queries.add(query);
    }
  }

  /**
   * A load from Oracle in two parallel loads of a query whose condition has an OR: the loads' queries together read each of its
   * rows once (the hash filter was joined to the OR's first side only: both loads read the rows of its other side).
   */
  @Test
  void parallelLoadsFromOracleReadEachRowOfTheQueryOnce() throws Exception {
    java.sql.Connection c = Connections.getInstance().getConnection("tt-nav");
    boolean autoCommit = c.getAutoCommit();
    try (Statement s = c.createStatement()) {
      s.execute("create table tt_par (id int primary key)");
      s.execute("insert into tt_par values 1, 2, 3");
      s.execute("create procedure ttLoadFromOracle(o varchar(128), t varchar(128), q varchar(4000), n int, x varchar(4000)) language java parameter style java"
          + " external name '" + LoadFromOracle.class.getName() + ".load'");
    }
    var table = new oracle.dbtools.raptor.utils.DBObject(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "TABLE"), "TT_PAR"));
    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    var panel = new LoaderPanel() {
      public LoadOptions getLoadOptions() {
        return new LoadOptions();
      }
      public TimesTenPassthrough getPassthrough() {
        return new TimesTenPassthrough(table);
      }
      public java.awt.Component getLoadComponent() {
        return null;
      }
      public void updateOnFinish() {
        done.countDown();
      }
    };
    oracle.dbtools.raptor.timesten.dialogs.table.lfo.Common.setTTVersion(table);
    var row = new LoadTableRow("APP", "TT_PAR", "SELECT * FROM APP.TT_PAR WHERE ID = 1 OR ID = 2", "", 3L);
    row.setParallelLoads(2);
    List<Integer> read = new java.util.ArrayList<>();
    try {
      var rows = new LoadTablesTable(panel, table);
      rows.addRow(row);
      new OracleTableLoader(table).loadData(rows, panel);
      assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS), "the load ended");
      for (String query : LoadFromOracle.queries) { // the database's hash of a row's address stood in for by its key's
        try (java.sql.ResultSet rs = c.createStatement().executeQuery(query.replace("ORA_HASH(ROWID,1)", "MOD(ID,2)"))) {
          while (rs.next()) {
            read.add(rs.getInt(1));
          }
        }
      }
    } finally {
      AutoRestTest.disposeDialogs();
      c.setAutoCommit(autoCommit);
      try (Statement s = c.createStatement()) {
        s.execute("drop procedure ttLoadFromOracle");
        s.execute("drop table tt_par");
      }
    }
    java.util.Collections.sort(read);
    assertEquals(List.of(1, 2), read, String.valueOf(LoadFromOracle.queries));
  }

  /** Resume Loads from Oracle resumes from the SCN of the row selected, also when the selection moves down from an upper row. */
  @Test
  void resumeLoadsTakesTheSelectedRowsScn() throws Exception {
    Path profile = Files.createTempFile("tt-resume", ".json");
    String load = "{\"ttUser\":\"APP\",\"ttTable\":\"T#\",\"query\":\"SELECT * FROM APP.T#\",\"createTableStmt\":\"\",\"oracleTable\":\"T#\","
        + "\"oracleUser\":\"APP\",\"oracleSCN\":\"#\",\"rowCount\":\"1\"}";
    Files.writeString(profile, "{\"connectionName\":\"tt-nav\",\"loadOptions\":\"\",\"numberOfThreads\":1,\"indexCreationPolicy\":\"NO_COPY_IDXS\","
        + "\"createIndexesIfNoErrors\":false,\"loads\":[" + load.replace("#", "1") + "," + load.replace("#", "2") + "]}");
    try {
      oracle.ide.Context ctx = new oracle.ide.Context();
      ctx.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(
          oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "TABLE")));
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.RESUME_LOAD_FROM_ORACLE")).performAction(ctx));
      JDialog resume = (JDialog) FilesMenuTest.waitFor(Messages.getString("LoadTablesFromOracle.resumeLoadsTitle"));
      SwingUtilities.invokeLater(ConnectionDialogTest.button(resume, Messages.getString("TimesTenGrid.browse"))::doClick);
      javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
      WorksheetTest.waitUntil(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing)
          .flatMap(w -> FilesMenuTest.all(w, javax.swing.JFileChooser.class).stream()).peek(f -> chooser[0] = f).findFirst().isPresent(),
          () -> "the profile's file chooser");
      SwingUtilities.invokeAndWait(() -> {
        chooser[0].setSelectedFile(profile.toFile());
        chooser[0].approveSelection();
      });
      javax.swing.JTable rows = FilesMenuTest.all(resume, oracle.dbtools.raptor.timesten.dialogs.table.lfo.LoadTablesTable.class).get(0);
      oracle.dbtools.raptor.timesten.dialogs.table.lfo.ResumeLoadOracleTablePanel panel =
          FilesMenuTest.all(resume, oracle.dbtools.raptor.timesten.dialogs.table.lfo.ResumeLoadOracleTablePanel.class).get(0);
      WorksheetTest.waitUntil(() -> rows.getRowCount() == 2, () -> "the profile's rows");
      SwingUtilities.invokeAndWait(() -> {
        rows.setRowSelectionInterval(0, 0);
        rows.setRowSelectionInterval(1, 1);
      });
      assertEquals(Long.valueOf(2), panel.getLoadOptions().getResumeFromSCN());
    } finally {
      AutoRestTest.disposeDialogs();
      Files.deleteIfExists(profile);
    }
  }

  /** Resume Loads from Oracle of a profile that names no connection: the read error is said and no row is loaded (a NullPointerException on the event thread, nothing said). */
  @Test
  void resumeLoadsSaysAProfileWithoutItsConnectionIsUnreadable() throws Exception {
    Path profile = Files.createTempFile("tt-resume", ".json");
    Files.writeString(profile, "{\"loadOptions\":\"\",\"numberOfThreads\":1,\"indexCreationPolicy\":\"NO_COPY_IDXS\",\"createIndexesIfNoErrors\":false,\"loads\":[]}");
    try {
      oracle.ide.Context ctx = new oracle.ide.Context();
      ctx.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(
          oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "TABLE")));
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.RESUME_LOAD_FROM_ORACLE")).performAction(ctx));
      JDialog resume = (JDialog) FilesMenuTest.waitFor(Messages.getString("LoadTablesFromOracle.resumeLoadsTitle"));
      SwingUtilities.invokeLater(ConnectionDialogTest.button(resume, Messages.getString("TimesTenGrid.browse"))::doClick);
      javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
      WorksheetTest.waitUntil(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing)
          .flatMap(w -> FilesMenuTest.all(w, javax.swing.JFileChooser.class).stream()).peek(f -> chooser[0] = f).findFirst().isPresent(),
          () -> "the profile's file chooser");
      SwingUtilities.invokeLater(() -> {
        chooser[0].setSelectedFile(profile.toFile());
        chooser[0].approveSelection();
      });
      Dialog error = AutoRestTest.waitForTitled(Messages.getString("TimesTen.common.error"));
      assertTrue(FilesMenuTest.all(error, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains(profile.getFileName().toString())));
    } finally {
      AutoRestTest.disposeDialogs();
      Files.deleteIfExists(profile);
    }
  }

  /**
   * The worksheet's script commands on a connection of the database (its addin's, over the stand-in server's dictionary): DESCRIBE
   * lists a table's columns, DSSIZE the database's sizes, a built-in procedure its rows (ttVersion the database's version), and one
   * the server has not is refused; VERSION is the addin's (the command line's own answered it first).
   * A worksheet opened from it shows the database's index advisor, the first one too (its connection
   * opened through the database's connection creator, which the addin registers); once ttOptUpdateStats has run, the advisor
   * opens its configuration with no outdated statistics alert.
   */
  @Test
  void worksheetScriptCommandsReadTheDatabasesDictionary() throws Exception {
    WorksheetOpenController.openWorksheetWizard("tt-nav");
    Worksheet[] ws = new Worksheet[1];
    WorksheetTest.waitUntil(() -> (ws[0] = EditorManager.getEditorManager().getCurrentEditor() instanceof Worksheet
        ? (Worksheet) EditorManager.getEditorManager().getCurrentEditor() : null) != null
        && "tt-nav".equals(ws[0].getConnectionName()), () -> "a worksheet opens");
    java.util.function.Predicate<Worksheet> advisor = w -> FilesMenuTest.all(w.getToolbar(), javax.swing.AbstractButton.class)
        .stream().anyMatch(b -> "Index Advisor...".equals(b.getText()));
    assertTrue(advisor.test(ws[0]), "the first worksheet's index advisor");
    Supplier<String> output = () -> FilesMenuTest.all((Container) ws[0].getGUI(), RunScriptPanel.class).stream()
        .map(p -> p.getTextPane().getText()).collect(Collectors.joining());
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create or replace package tt_pk is procedure put(p_id number, p_name varchar2 default 'x'); function get(p_id number) return varchar2; end;");
    }
    WorksheetTest.run(ws[0], "Worksheet.RunScript", "describe tt_items\ndescribe tt_pk\ndssize\ncall ttConfiguration('TypeMode');\nttversion\nttCkpt\nversion\n"
        + "call ttOptUpdateStats('tt_items', 1, 0);\nprompt END\n");
    WorksheetTest.waitUntil(() -> output.get().contains("\nEND"), output);
    String out = output.get();
    assertTrue(out.matches("(?s).*Table APP.TT_ITEMS:\nName +Null +Type \n-+ -+ -+\nID +NOT NULL INTEGER +\nNAME {36}VARCHAR\\(30\\) .*"), out);
    // a package's subprograms and their arguments (the emulator's ALL_ARGUMENTS had no DEFAULTED nor SUBPROGRAM_ID: refused)
    assertTrue(out.matches("(?s).*Package APP.TT_PK:\n\n  Procedure PUT:\n.*\n  P_ID +NUMBER +IN *\n  P_NAME +VARCHAR2 +IN DEFAULTED\n"
        + "\n*  Function GET:\n.*\n  <return value> +VARCHAR2 +OUT *\n  P_ID +NUMBER +IN *\n.*"), out);
    assertTrue(out.matches("(?s).*\nPERM_IN_USE_SIZE:\t[1-9][0-9]*\\.0\n.*"), out);
    assertTrue(out.contains("\n< TypeMode, 0 >\n"), out);
    String[] v = Connections.getInstance().getConnection("tt-nav").getMetaData().getDatabaseProductVersion().split("[^0-9.]", 2)[0].split("\\.");
    assertTrue(out.contains("\n< " + v[0] + ", " + v[1] + ", " + v[2] + ", "), out);
    assertTrue(out.contains("\nttCkpt Failed\n'TTCKPT' is not recognized as a function or procedure."), out);
    assertTrue(out.contains("\nTimesTen Release ") && !out.contains("SQLcl"), out);
    // its Index Advisor... opens the capture's configuration: the statistics were updated just now (ttOptUpdateStats), so no
    // outdated statistics alert comes first (its queries read SYS.TBL_STATS, TO_DATE, TIMESTAMPADD and a NOT IN of two columns)
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("Worksheet.TimesTenIndexAdvisor")).performAction(new oracle.ide.Context(ws[0])));
    Dialog configuration = AutoRestTest.waitForTitled(Messages.getString("IndexAdvisor.indexAdvisorConfiguration"));
    assertTrue(java.util.Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof Dialog
        && Messages.getString("IndexAdvisor.tableStatisticsTitle").equals(((Dialog) w).getTitle())), "no outdated statistics alert");
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(configuration, Messages.getString("TimesTen.common.cancelButton").replace("&", "")).doClick());
    // a second worksheet, opened while this one is active, has the database's index advisor on its tool bar (it failed to open)
    WorksheetOpenController.openWorksheetWizard("tt-nav");
    WorksheetTest.waitUntil(() -> EditorManager.getEditorManager().getCurrentEditor() instanceof Worksheet
        && EditorManager.getEditorManager().getCurrentEditor() != ws[0], () -> "a second worksheet opens");
    Worksheet second = (Worksheet) EditorManager.getEditorManager().getCurrentEditor();
    assertTrue(advisor.test(second));
    // its Explain Plan (the addin's plan model: the server's SYS.PLAN, which the stand-in has not) says the database's refusal;
    // the plan tree's icons were missing and it stopped unseen
    SwingUtilities.invokeAndWait(() -> {
      second.replaceText("select * from tt_items");
      second.getFocusedEditorPane().setCaretPosition(0);
    });
    WorksheetTest.waitUntil(() -> "select * from tt_items".equals(second.getParser().text), () -> "its text parsed");
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("Worksheet.Explainplan")).performAction(new oracle.ide.Context(second)));
    Dialog failed = AutoRestTest.waitForTitled("Failed to explain plan");
    assertTrue(java.util.stream.Stream.concat(FilesMenuTest.all(failed, JLabel.class).stream().map(JLabel::getText),
        FilesMenuTest.all(failed, javax.swing.text.JTextComponent.class).stream().map(javax.swing.text.JTextComponent::getText))
        .anyMatch(t -> t != null && t.contains("'SYS.PLAN' does not exist")));
    SwingUtilities.invokeAndWait(failed::dispose);
  }

  /** A TimesTen command of a script run on its connection: what it wrote. */
  private static String command(oracle.dbtools.raptor.newscriptrunner.CommandListener command, String sql) throws Exception {
    java.sql.Connection c = Connections.getInstance().getConnection("tt-nav");
    oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext ctx = new oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext();
    ctx.setBaseConnection(c);
    ctx.setCurrentConnection(c);
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    ctx.setOutputStreamWrapper(new java.io.BufferedOutputStream(out));
    oracle.dbtools.raptor.newscriptrunner.SQLCommand cmd = new oracle.dbtools.raptor.newscriptrunner.SQLCommand(sql);
    cmd.setSql(sql);
    assertTrue(command.handleEvent(c, ctx, cmd), sql);
    ctx.getOutputStream().flush();
    return out.toString(java.nio.charset.StandardCharsets.UTF_8);
  }

  /**
   * AUTOCOMMIT takes its ON or OFF after more than one blank (it printed its usage); DESCRIBE of a view heads its columns with
   * Name, Null and Type (the heading was left out).
   */
  @Test
  void autocommitTakesItsArgumentAfterBlanksAndAViewsDescriptionHasItsHeading() throws Exception {
    java.sql.Connection c = Connections.getInstance().getConnection("tt-nav");
    boolean autoCommit = c.getAutoCommit();
    try {
      String out = command(new oracle.dbtools.raptor.timesten.commands.AutoCommit(), "autocommit  \toff");
      assertTrue(out.contains("Autocommit set to OFF") && !c.getAutoCommit(), out);
    } finally {
      c.setAutoCommit(autoCommit);
    }
    try (Statement s = c.createStatement()) {
      s.execute("create view tt_items_v as select id, name from tt_items");
    }
    try {
      String out = command(new oracle.dbtools.raptor.timesten.commands.Describe(), "describe tt_items_v");
      assertTrue(out.matches("(?s).*View APP.TT_ITEMS_V:\nName +Null +Type \n-+ -+ -+\nID +.*\nNAME +.*"), out);
    } finally {
      try (Statement s = c.createStatement()) {
        s.execute("drop view tt_items_v");
      }
    }
  }

  /**
   * A query on the backing database that fails (through the passthrough) gives the connection back: its lock free for another
   * thread, its autocommit as it was (both stayed taken, blocking the connection's other users).
   */
  @Test
  void aFailedPassthroughQueryGivesTheConnectionBack() throws Exception {
    oracle.dbtools.raptor.timesten.TimesTenPassthrough passthrough = new oracle.dbtools.raptor.timesten.TimesTenPassthrough(
        new oracle.dbtools.raptor.utils.DBObject(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "TABLE")));
    java.sql.Connection c = passthrough.getConnection();
    boolean autoCommit = c.getAutoCommit();
    org.junit.jupiter.api.Assertions.assertThrows(java.sql.SQLException.class, () -> passthrough.executeQueryOnOracle("select * from tt_no_such_table"));
    java.util.concurrent.FutureTask<Boolean> free = new java.util.concurrent.FutureTask<>(() -> {
      boolean locked = Connections.getInstance().tryLock(c, 0);
      if (locked) {
        Connections.getInstance().unlock(c);
      }
      return locked;
    });
    new Thread(free).start();
    assertTrue(free.get(), "the connection's lock is free");
    assertEquals(autoCommit, c.getAutoCommit());
  }

  /**
   * An error that comes without SQLSTATE, as drivers often give it, is no failover to retry (the check the TimesTen commands
   * make on each error threw a NullPointerException out of the command).
   */
  @Test
  void anErrorWithoutSqlStateIsNoFailoverToRetry() {
    assertTrue(!oracle.dbtools.raptor.timesten.connection.TTSQLExceptionListener.getTheInstance()
        .isTransientFailoverException(new java.sql.SQLException("Connection lost"), null));
  }

  /**
   * Its connections' users: Create User... (its user queries, UserQueries.xml, were not in the tree) lists the database's system
   * privileges and profiles; the user and a privilege set make the statement on the SQL tab, and OK creates the user. Edit User...
   * shows the connection's user, its name fixed, its profile. Reset Password... checks the connection's user and password.
   */
  @Test
  void createUserMakesAUserWithItsPrivileges() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTreeNode conn = NavigatorTest.child(nav.getTree(), (NavigatorTreeNode) nav.getTree().getModel().getRoot(), "tt-nav");
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Create User...")::doClick);
    JEWTDialog create = (JEWTDialog) AutoRestTest.waitForTitled("Create User");
    // its labels (read from db.Messages, which held none of them: they showed !UserPanel.1!, ...)
    assertTrue(FilesMenuTest.all(create, JLabel.class).stream().map(JLabel::getText).toList()
        .containsAll(List.of("User Name:", "Password:", "Confirm Password:")));
    javax.swing.JTable privileges = FilesMenuTest.all(create, javax.swing.JTable.class).get(0);
    List<Object> names = java.util.stream.IntStream.range(0, privileges.getRowCount()).mapToObj(r -> privileges.getValueAt(r, 0)).toList();
    assertTrue(names.contains("CREATE TABLE") && !names.contains("CREATE ANY DIRECTORY"), names::toString);
    assertEquals("DEFAULT", FilesMenuTest.all(create, JComboBox.class).get(0).getSelectedItem());
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(create, JTextField.class).stream().filter(f -> !(f instanceof javax.swing.JPasswordField)).findFirst().get().setText("TT_CLERK");
      FilesMenuTest.all(create, javax.swing.JPasswordField.class).forEach(f -> f.setText("clerk1"));
      privileges.setValueAt(true, names.indexOf("CREATE TABLE"), 1);
      FilesMenuTest.all(create, JTabbedPane.class).get(0).setSelectedIndex(2);
    });
    String sql = AutoRestTest.textContaining(create, "CREATE USER");
    assertTrue(sql.contains("CREATE USER \"TT_CLERK\" IDENTIFIED BY \"clerk1\"\n PROFILE \"DEFAULT\"\n ACCOUNT UNLOCK;")
        && sql.contains("GRANT CREATE TABLE TO \"TT_CLERK\" ;"), sql);
    AutoRestTest.click(create, "OK");
    java.sql.Connection c = Connections.getInstance().getConnection("tt-nav");
    WorksheetTest.waitUntil(() -> {
      try (Statement s = c.createStatement(); java.sql.ResultSet rs = s.executeQuery("select username from sys.dba_users where username = 'TT_CLERK'")) {
        return rs.next();
      } catch (java.sql.SQLException e) {
        return false;
      }
    }, () -> "the user made");
    SwingUtilities.invokeAndWait(() -> create.dismissDialog(false));
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Edit User...")::doClick);
    JEWTDialog edit = (JEWTDialog) AutoRestTest.waitForTitled("Edit User");
    JTextField name = FilesMenuTest.all(edit, JTextField.class).stream().filter(f -> !(f instanceof javax.swing.JPasswordField)).findFirst().get();
    assertEquals(c.getSchema(), name.getText());
    assertTrue(!name.isEnabled());
    assertEquals("DEFAULT", FilesMenuTest.all(edit, JComboBox.class).get(0).getSelectedItem());
    // its privileges as held (the owner's ADMIN, with the admin option) are ticked: unchanged, none granted or revoked; ADMIN
    // unticked revokes it (it showed not granted, so it could be granted again but never revoked)
    javax.swing.JTable held = FilesMenuTest.all(edit, javax.swing.JTable.class).get(0);
    int admin = java.util.stream.IntStream.range(0, held.getRowCount()).filter(r -> "ADMIN".equals(held.getValueAt(r, 0))).findFirst().getAsInt();
    assertEquals(List.of(true, true), List.of(held.getValueAt(admin, 1), held.getValueAt(admin, 2)));
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(edit, JTabbedPane.class).get(0).setSelectedIndex(2));
    String unchanged = AutoRestTest.textContaining(edit, "ALTER USER");
    assertTrue(!(unchanged.contains("GRANT ") || unchanged.contains("REVOKE ")), unchanged);
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(edit, JTabbedPane.class).get(0).setSelectedIndex(1);
      held.setValueAt(false, admin, 1);
      FilesMenuTest.all(edit, JTabbedPane.class).get(0).setSelectedIndex(2);
    });
    assertTrue(AutoRestTest.textContaining(edit, "ALTER USER").contains("REVOKE ADMIN FROM \"" + c.getSchema() + "\";"));
    SwingUtilities.invokeAndWait(() -> edit.dismissDialog(false));
    // Reset Password...: a connection that names no user has no password to change; one of the new user's checks its current
    // password (a connection made with it), then runs ALTER USER, which the emulator refuses (said, the dialog left open)
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Reset Password...")::doClick);
    Dialog none = AutoRestTest.waitForTitled(Messages.getString("TimesTen.common.error"));
    assertTrue(FilesMenuTest.all(none, JLabel.class).stream().anyMatch(l -> Messages.getString("TTCreateUser.unableToChange").equals(l.getText())));
    SwingUtilities.invokeAndWait(none::dispose);
    Properties clerk = connection("jdbc:timesten:direct:dsn=sampledb;ConnectionName=tt-clerk");
    clerk.setProperty("user", "TT_CLERK");
    clerk.setProperty("password", "clerk1");
    Connections.getInstance().addConnection("tt-clerk", clerk);
    NavigatorTreeNode root = (NavigatorTreeNode) nav.getTree().getModel().getRoot();
    NavigatorTreeNode clerkRow = null;
    for (long end = System.currentTimeMillis() + 30_000; clerkRow == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      clerkRow = NavigatorTest.child(nav.getTree(), root, "tt-clerk");
    }
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, clerkRow, "Reset Password...")::doClick);
    Dialog reset = AutoRestTest.waitForTitled(Messages.getString("TTCreateUser.resetPassword"));
    SwingUtilities.invokeAndWait(() -> {
      List<javax.swing.JPasswordField> pw = FilesMenuTest.all(reset, javax.swing.JPasswordField.class);
      pw.get(0).setText("clerk1");
      pw.get(1).setText("clerk2");
      pw.get(2).setText("clerk2");
    });
    AutoRestTest.click(reset, "OK");
    Dialog refused = AutoRestTest.waitForTitled(Messages.getString("TimesTen.common.error"));
    assertTrue(FilesMenuTest.all(refused, JLabel.class).stream().anyMatch(l -> l.getText() != null && l.getText().contains("Encountered \"USER\"")),
        () -> FilesMenuTest.all(refused, JLabel.class).stream().map(JLabel::getText).toList().toString());
    SwingUtilities.invokeAndWait(refused::dispose);
    assertTrue(reset.isShowing());
    SwingUtilities.invokeAndWait(reset::dispose);
  }

  /** Create User... of a name taken: its Results tab says the database's refusal, without the script runner's marker lines (" force_print" after each command). */
  @Test
  void createUserOfATakenNameShowsTheRefusalInItsResults() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTreeNode conn = NavigatorTest.child(nav.getTree(), (NavigatorTreeNode) nav.getTree().getModel().getRoot(), "tt-nav");
    String owner = Connections.getInstance().getConnection("tt-nav").getSchema();
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Create User...")::doClick);
    JEWTDialog create = (JEWTDialog) AutoRestTest.waitForTitled("Create User");
    try {
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(create, JTextField.class).stream().filter(f -> !(f instanceof javax.swing.JPasswordField)).findFirst().get().setText(owner);
        FilesMenuTest.all(create, javax.swing.JPasswordField.class).forEach(f -> f.setText("pw1"));
      });
      AutoRestTest.click(create, "OK");
      AutoRestTest.textContaining(create, "Error report");
      // the rest of the script's output: its reader's thread ends with it, and puts what it read in on the event thread
      for (Thread reader : Thread.getAllStackTraces().keySet()) {
        if (oracle.dbtools.raptor.dialogs.Messages.getString("UserDialog.14").equals(reader.getName())) {
          reader.join(30_000);
        }
      }
      SwingUtilities.invokeAndWait(() -> { });
      String shown = AutoRestTest.textContaining(create, "Error report");
      assertTrue(shown.contains("'" + owner + "' already exists") && !shown.contains("force_print"), shown);
    } finally {
      SwingUtilities.invokeAndWait(() -> create.dismissDialog(false));
    }
  }

  /** Create User... of a password holding ";" and a blank runs whole (it went in unquoted: the script was cut at the ";", an error shown). */
  @Test
  void createUserTakesASemicolonAndBlankInThePassword() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTreeNode conn = NavigatorTest.child(nav.getTree(), (NavigatorTreeNode) nav.getTree().getModel().getRoot(), "tt-nav");
    java.sql.Connection c = Connections.getInstance().getConnection("tt-nav");
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Create User...")::doClick);
    JEWTDialog create = (JEWTDialog) AutoRestTest.waitForTitled("Create User");
    try {
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(create, JTextField.class).stream().filter(f -> !(f instanceof javax.swing.JPasswordField)).findFirst().get().setText("TT_SEMI");
        FilesMenuTest.all(create, javax.swing.JPasswordField.class).forEach(f -> f.setText("tt;pw 1"));
      });
      AutoRestTest.click(create, "OK");
      WorksheetTest.waitUntil(() -> {
        try (Statement s = c.createStatement(); java.sql.ResultSet rs = s.executeQuery("select username from sys.dba_users where username = 'TT_SEMI'")) {
          return rs.next();
        } catch (java.sql.SQLException e) {
          return false;
        }
      }, () -> "the user made");
      for (Thread reader : Thread.getAllStackTraces().keySet()) {
        if (oracle.dbtools.raptor.dialogs.Messages.getString("UserDialog.14").equals(reader.getName())) {
          reader.join(30_000);
        }
      }
      SwingUtilities.invokeAndWait(() -> { });
      List<String> errors = FilesMenuTest.all(create, javax.swing.text.JTextComponent.class).stream().map(t -> String.valueOf(t.getText()))
          .filter(t -> t.contains("Error")).toList();
      assertTrue(errors.isEmpty(), errors::toString);
    } finally {
      SwingUtilities.invokeAndWait(() -> create.dismissDialog(false));
      try (Statement s = c.createStatement()) {
        s.execute("drop user TT_SEMI cascade");
      }
    }
  }

  /**
   * The Results' reader (OutputRedirector, fed through a pipe as Create User... feeds it) drops the marker after each command
   * where a read ends inside it: a script of refused statements, each a character longer than the last, so that one command's
   * output with its marker crosses the pipe's 1024 bytes (" force_pr" ended one read, "int" began the next, and both showed).
   */
  @Test
  void theResultsShowNoMarkerSplitAcrossReads() throws Exception {
    StringBuilder script = new StringBuilder();
    for (int n = 800; n <= 880; n++) {
      script.append("select '").append("x".repeat(n)).append("' from no_such_table;\n");
    }
    javax.swing.text.PlainDocument doc = new javax.swing.text.PlainDocument();
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator")) {
      java.io.PipedInputStream is = new java.io.PipedInputStream();
      oracle.dbtools.raptor.newscriptrunner.ScriptExecutor exec = new oracle.dbtools.raptor.newscriptrunner.ScriptExecutor(script.toString(), c);
      exec.setScriptRunnerContext(new oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext());
      exec.setOut(new java.io.BufferedOutputStream(new java.io.PipedOutputStream(is)));
      oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector reader = new oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector(is, doc, null);
      reader.start();
      exec.start();
      exec.join(60_000);
      reader.join(30_000);
    }
    SwingUtilities.invokeAndWait(() -> { });
    String shown = doc.getText(0, doc.getLength());
    assertEquals(81, shown.split("Error report", -1).length - 1, shown);
    assertTrue(!shown.contains("force") && !shown.contains("print"), shown);
  }

  /**
   * The connection type's Client/Server choice: a port that is not a number is said in the status line; with one, the
   * connection is made with its client URL, which its connection reports (the stand-in reported the emulator's, so no
   * connection was seen as client/server): Create User..., which needs a direct connection, says so.
   */
  @Test
  void aClientServerConnectionIsToldByItsUrl() throws Exception {
    String name = "tt-cs" + System.nanoTime();
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.NewConnection")).performAction());
    JDialog d = (JDialog) FilesMenuTest.waitFor("New Database Connection");
    String[] status = new String[2];
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(d, JTextField.class).get(0).setText(name);
      FilesMenuTest.all(d, JComboBox.class).get(0).setSelectedItem("TimesTen");
      TTConnectionPanel tt = FilesMenuTest.all(d, TTConnectionPanel.class).get(0);
      FilesMenuTest.all(tt, JComboBox.class).get(0).setSelectedItem(TimesTenConnectionType.CLIENTSERVER);
      List<JTextField> fields = FilesMenuTest.all(FilesMenuTest.all(tt, oracle.dbtools.raptor.timesten.connection.TTCSPanel.class).get(0), JTextField.class);
      fields.get(1).setText("sampledb");
      fields.get(2).setText("66x");
      Supplier<String> line = () -> FilesMenuTest.all(d, JLabel.class).stream().map(JLabel::getText)
          .filter(t -> t != null && t.startsWith("Status")).findFirst().orElse("");
      ConnectionDialogTest.button(d, "Test").doClick();
      status[0] = line.get();
      fields.get(2).setText("6625");
      ConnectionDialogTest.button(d, "Test").doClick();
      status[1] = line.get();
      ConnectionDialogTest.button(d, "Connect").doClick();
    });
    assertEquals("Status : Failure -" + Messages.getString("TTConnectionPanel.portCannotBeAString"), status[0].replace(" - ", " -"));
    assertEquals("Status : Success", status[1]);
    String url = "jdbc:timesten:client:ttc_server_dsn=sampledb;ttc_server=localhost;tcp_port=6625;ConnectionName=" + name;
    assertEquals(url, Connections.getInstance().getConnectionInfo(name).getProperty("customUrl"));
    assertEquals(url, Connections.getInstance().getConnection(name).getMetaData().getURL());
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTreeNode root = (NavigatorTreeNode) nav.getTree().getModel().getRoot();
    NavigatorTreeNode conn = null;
    for (long end = System.currentTimeMillis() + 30_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(nav.getTree(), root, name);
    }
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, conn, "Create User...")::doClick);
    Dialog refused = AutoRestTest.waitForTitled(Messages.getString("TimesTen.common.error"));
    assertTrue(FilesMenuTest.all(refused, JLabel.class).stream().anyMatch(l -> Messages.getString("TTCreateUser.clientServerConnectionError").equals(l.getText())));
    SwingUtilities.invokeAndWait(refused::dispose);
  }

  /** The DSN page lists the TimesTen DSNs of the user's odbc.ini (ODBCINI); a client DSN chosen makes a client connection. */
  @Test
  void theDsnPageListsTheOdbcIniDsnsAndAClientDsnConnectsAsClient() throws Exception {
    Path ini = Files.createTempFile("odbc", ".ini");
    Files.writeString(ini, "[ODBC Data Sources]\nsampledb=TimesTen 18.1 Driver\ncsdb=TimesTen 18.1 Client Driver\nother=PostgreSQL\n\n[sampledb]\nDataStore=/tmp/sampledb\n");
    String before = System.getProperty("ODBCINI");
    System.setProperty("ODBCINI", ini.toString());
    String name = "tt-csdsn" + System.nanoTime();
    try {
      SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("DatabaseNavigator.NewConnection")).performAction());
      JDialog d = (JDialog) FilesMenuTest.waitFor("New Database Connection");
      String[] status = new String[1];
      List<Object> dsns = new java.util.ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(d, JTextField.class).get(0).setText(name);
        FilesMenuTest.all(d, JComboBox.class).get(0).setSelectedItem("TimesTen");
        JComboBox<?> dsn = FilesMenuTest.all(FilesMenuTest.all(d, TTBasicPanel.class).get(0), JComboBox.class).get(0);
        for (int i = 0; i < dsn.getItemCount(); i++) {
          dsns.add(dsn.getItemAt(i));
        }
        dsn.setSelectedItem("csdb");
        ConnectionDialogTest.button(d, "Test").doClick();
        status[0] = FilesMenuTest.all(d, JLabel.class).stream().map(JLabel::getText)
            .filter(t -> t != null && t.startsWith("Status")).findFirst().orElse("");
        ConnectionDialogTest.button(d, "Connect").doClick();
      });
      assertTrue(dsns.containsAll(List.of("csdb", "sampledb")) && !dsns.contains("other"), dsns::toString);
      assertEquals("Status : Success", status[0]);
      assertEquals("jdbc:timesten:client:DSN=csdb;ConnectionName=" + name, Connections.getInstance().getConnectionInfo(name).getProperty("customUrl"));
      assertTrue(oracle.dbtools.raptor.timesten.TimesTenUtil.isClientServer(Connections.getInstance().getConnection(name)));
    } finally {
      if (before == null) {
        System.clearProperty("ODBCINI");
      } else {
        System.setProperty("ODBCINI", before);
      }
    }
  }

  /** Output a block of its connection puts reaches the worksheet (TTDBUtil reads it with dbutilsql.xml's GET_DBMSOUTPUT). */
  @Test
  void itsConnectionsServerOutputIsRead() throws Exception {
    java.sql.Connection c = Connections.getInstance().getConnection("tt-nav");
    oracle.dbtools.db.DBUtil util = oracle.dbtools.db.DBUtil.getInstance(c);
    assertEquals("oracle.dbtools.raptor.timesten.TTDBUtil", util.getClass().getName());
    try (Statement s = c.createStatement()) {
      s.execute("begin dbms_output.enable(null); dbms_output.put_line('first'); dbms_output.put_line('second'); end;");
    }
    assertEquals("first\nsecond\n", util.getDBMSOUTPUT());
    assertEquals("\n", util.getDBMSOUTPUT(), "none left");
  }

  /**
   * Its Profiles folder lists the database's profiles (DEFAULT); Edit Profile... shows DEFAULT's password limits, read from
   * DBA_PROFILES and the server's PROFILE$ (the stand-in's), its name fixed; Create Profile... makes its statement on the SQL tab.
   */
  @Test
  void itsProfilesFolderEditsAndCreatesAProfile() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "tt-nav");
    NavigatorTreeNode profiles = null;
    for (long end = System.currentTimeMillis() + 30_000; profiles == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      profiles = NavigatorTest.child(tree, conn, "Profiles");
    }
    assertNotNull(profiles, "object types: " + NavigatorTest.labels(conn));
    NavigatorTreeNode profile = null;
    for (long end = System.currentTimeMillis() + 30_000; profile == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      profile = NavigatorTest.child(tree, profiles, "DEFAULT");
    }
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, profile, "Edit Profile...")::doClick);
    JEWTDialog edit = (JEWTDialog) AutoRestTest.waitForTitled("Edit Profile");
    JTextField name = FilesMenuTest.all(edit, JTextField.class).stream().filter(f -> "DEFAULT".equals(f.getText())).findFirst().orElseThrow();
    assertTrue(!name.isEditable());
    // the checker's list starts with TT_COMPLEXITY_CHECKER; DEFAULT's is NULL (the limits read)
    assertEquals("NULL", FilesMenuTest.all(edit, JComboBox.class).stream().filter(c -> !c.isEditable()).findFirst().orElseThrow().getSelectedItem());
    SwingUtilities.invokeAndWait(() -> edit.dismissDialog(false));
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, profiles, "Create Profile...")::doClick);
    JEWTDialog create = (JEWTDialog) AutoRestTest.waitForTitled("Create Profile");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(create, JTextField.class).stream().filter(f -> f.isEditable() && f.getText().isEmpty()).findFirst().orElseThrow().setText("TT_SHORT");
      FilesMenuTest.all(create, JTabbedPane.class).get(0).setSelectedIndex(1);
    });
    assertTrue(AutoRestTest.textContaining(create, "PROFILE \"").startsWith("-- PROFILE SQL\nCREATE PROFILE \"TT_SHORT\""));
    SwingUtilities.invokeAndWait(() -> create.dismissDialog(false));
  }

  /**
   * Under a German default locale Edit Profile... shows a password limit of half a day as 0.5, the number its statement and
   * check take (it showed 0,5: the days were written with the locale's decimal comma, which the check refused).
   */
  @Test
  void aProfilesLimitOfHalfADayIsShownWithADecimalPointUnderAGermanLocale() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "tt-nav");
    NavigatorTreeNode profiles = null;
    for (long end = System.currentTimeMillis() + 30_000; profiles == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      profiles = NavigatorTest.child(tree, conn, "Profiles");
    }
    NavigatorTreeNode folder = profiles;
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("CREATE PROFILE TT_HALF LIMIT PASSWORD_LIFE_TIME 0.5");
    }
    java.util.Locale before = java.util.Locale.getDefault();
    try {
      SwingUtilities.invokeAndWait(() -> { // read again, as when the folder is first opened
        try {
          ((oracle.ide.model.Node) folder.getElement()).close();
        } catch (java.io.IOException e) {
          throw new IllegalStateException(e);
        }
        tree.refresh(folder);
      });
      NavigatorTreeNode half = null;
      for (long end = System.currentTimeMillis() + 30_000; half == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        half = NavigatorTest.child(tree, folder, "TT_HALF");
      }
      java.util.Locale.setDefault(java.util.Locale.GERMANY);
      SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, half, "Edit Profile...")::doClick);
      JEWTDialog edit = (JEWTDialog) AutoRestTest.waitForTitled("Edit Profile");
      Supplier<List<String>> limits = () -> FilesMenuTest.all(edit, JComboBox.class).stream().filter(JComboBox::isEditable)
          .map(c -> String.valueOf(c.getEditor().getItem())).toList();
      WorksheetTest.waitUntil(() -> limits.get().contains("0.5"), () -> limits.get().toString());
      SwingUtilities.invokeAndWait(() -> edit.dismissDialog(false));
    } finally {
      java.util.Locale.setDefault(before);
      try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
        s.execute("DROP PROFILE TT_HALF");
      }
    }
  }

  /**
   * Create Profile... keeps the profile it makes (the stand-in server refused CREATE PROFILE: the Results tab said a syntax
   * error, and nothing was made): the Profiles folder, read again, lists it; its Drop Profile... drops it.
   */
  @Test
  void aProfileMadeByCreateProfileIsListedAndDropped() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) window.getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "tt-nav");
    NavigatorTreeNode profiles = null;
    for (long end = System.currentTimeMillis() + 30_000; profiles == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      profiles = NavigatorTest.child(tree, conn, "Profiles");
    }
    NavigatorTreeNode folder = profiles;
    Supplier<List<String>> kept = () -> {
      try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement();
          java.sql.ResultSet rs = s.executeQuery("select profile, resource_name, limit from sys.dba_profiles where profile = 'TT_LOCKING'"
              + " order by resource_name")) {
        List<String> rows = new java.util.ArrayList<>();
        while (rs.next()) {
          rows.add(rs.getString(2) + " " + rs.getString(3));
        }
        return rows;
      } catch (Exception e) {
        return List.of(String.valueOf(e.getMessage()));
      }
    };
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, folder, "Create Profile...")::doClick);
    JEWTDialog create = (JEWTDialog) AutoRestTest.waitForTitled("Create Profile");
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(create, JTextField.class).stream().filter(f -> f.isEditable() && f.getText().isEmpty())
        .findFirst().orElseThrow().setText("TT_LOCKING"));
    AutoRestTest.click(create, "OK");
    WorksheetTest.waitUntil(() -> kept.get().size() == 7, () -> kept.get() + " " + FilesMenuTest.all(create, javax.swing.text.JTextComponent.class)
        .stream().map(javax.swing.text.JTextComponent::getText).toList());
    assertTrue(kept.get().contains("PASSWORD_LIFE_TIME DEFAULT"), kept.get()::toString);
    SwingUtilities.invokeAndWait(() -> create.dismissDialog(false));
    SwingUtilities.invokeAndWait(() -> { // read again, as when the folder is first opened
      try {
        ((oracle.ide.model.Node) folder.getElement()).close();
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
      tree.refresh(folder);
    });
    NavigatorTreeNode locking = null;
    for (long end = System.currentTimeMillis() + 30_000; locking == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      locking = NavigatorTest.child(tree, folder, "TT_LOCKING");
    }
    assertNotNull(locking, NavigatorTest.labels(folder)::toString);
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, locking, "Drop Profile...")::doClick);
    JEWTDialog drop = (JEWTDialog) AutoRestTest.waitForTitled("Drop Profile");
    AutoRestTest.click(drop, "OK");
    WorksheetTest.waitUntil(() -> kept.get().isEmpty(), () -> kept.get().toString());
    SwingUtilities.invokeAndWait(() -> drop.dismissDialog(false));
  }
  /** Drop Profile... whose drop fails (the profile is gone) does not reload the Profiles folder as if it had been dropped. */
  @Test
  void aFailedDropProfileRunsNoPostProcess() throws Exception {
    List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
    oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener l = new oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener() {
      public void reload(String c, oracle.dbtools.raptor.controls.sqldialog.ObjectAction a, Map<String, Object> m, List<String> o,
          oracle.dbtools.raptor.utils.DBObject d) {
        heard.add("reload " + d.getObjectName());
      }
      public void reloadParent(String c, oracle.dbtools.raptor.controls.sqldialog.ObjectAction a, Map<String, Object> m, List<String> o,
          oracle.dbtools.raptor.utils.DBObject d) {
        heard.add("reloadParent " + d.getObjectName());
      }
      public void notify(String c, oracle.dbtools.raptor.controls.sqldialog.ObjectAction a, Map<String, Object> m, List<String> o,
          oracle.dbtools.raptor.utils.DBObject d) {
      }
      public void removedFromParent(String c, oracle.dbtools.raptor.controls.sqldialog.ObjectAction a, Map<String, Object> m, List<String> o,
          oracle.dbtools.raptor.utils.DBObject d) {
      }
    };
    oracle.ide.Context context = new oracle.ide.Context();
    context.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "PROFILE"), "TT_GONE")));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID("TimesTen.DROP_PROFILE")).performAction(context));
    JEWTDialog drop = (JEWTDialog) AutoRestTest.waitForTitled("Drop Profile");
    oracle.dbtools.raptor.controls.sqldialog.ObjectActionController.addListener(l);
    try {
      AutoRestTest.click(drop, "OK");
      AutoRestTest.textContaining(drop, "rror");
      Thread.sleep(1000);
      SwingUtilities.invokeAndWait(() -> drop.dismissDialog(false));
    } finally {
      oracle.dbtools.raptor.controls.sqldialog.ObjectActionController.removeListener(l);
    }
    assertEquals(List.of(), heard);
  }
  /**
   * The profile and user dialogs' Results tab (041's OutputRedirector, ours): the dialogs start its reader, then connect the pipe
   * their script writes into; a reader that read first (the event thread not yet at the connect, as on a loaded machine) gave up
   * ("Pipe not connected") and closed the pipe: the tab stayed empty, "Pipe closed" logged four times.
   */
  @Test
  void aDialogsResultsShowTheScriptsOutputWhenItsReaderReadsBeforeThePipeIsConnected() throws Exception {
    java.io.PipedInputStream p = new java.io.PipedInputStream();
    javax.swing.JTextArea results = new javax.swing.JTextArea();
    oracle.dbtools.raptor.newscriptrunner.ScriptExecutor exec = new oracle.dbtools.raptor.newscriptrunner.ScriptExecutor("select 1 from dual where 1 = 0;",
        Connections.getInstance().getConnection("tt-nav"));
    exec.setScriptRunnerContext(new oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext());
    new oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector(p, results.getDocument(), results).start();
    Thread.sleep(300); // the dialog's thread not yet at its connect
    exec.setOut(new java.io.BufferedOutputStream(new java.io.PipedOutputStream(p)));
    exec.start();
    exec.join(30_000);
    WorksheetTest.waitUntil(() -> results.getText().contains("no rows selected"), results::getText);
  }
  /**
   * A table's Data tab (its grid's cells, 059's ResultSetGridCell) over a TimesTen connection: a NULL shows as nothing, a DATE, a
   * TIMESTAMP with its fractions, decimals, 30 digits and a CLOB of 9 KB whole (the time stamp showed without its fractions: our
   * DefaultNLSProvider wrote every date in the DATE format).
   */
  @Test
  void aTablesValuesShowInTheGridAsStored() throws Exception {
    java.sql.Connection c = Connections.getInstance().getConnection("tt-nav");
    String table = "TT_VALS" + Long.toString(System.nanoTime(), 36).toUpperCase(java.util.Locale.ROOT);
    try (java.sql.Statement s = c.createStatement()) {
      s.execute("create table " + table + " (id number(5), txt varchar2(20), d date, ts timestamp(6), amt number(12,3), big number(30), c clob)");
      s.execute("insert into " + table + " (id) values (1)");
    }
    try (java.sql.PreparedStatement ps = c.prepareStatement("insert into " + table + " values (2, 'it''s', date '2024-02-29', "
        + "timestamp '2024-02-29 13:45:07.123456', 1234.567, 123456789012345678901234567890, ?)")) {
      ps.setString(1, "x".repeat(9000));
      ps.executeUpdate();
    }
    List<String> shown = new java.util.ArrayList<>();
    try (java.sql.Statement s = c.createStatement(); java.sql.ResultSet rs = s.executeQuery("select * from " + table + " order by id")) {
      while (rs.next()) {
        for (int i = 1; i <= 7; i++) {
          shown.add(new oracle.dbtools.raptor.controls.grid.ResultSetGridCell(rs.getObject(i), "tt-nav").stringValue(c, Integer.MAX_VALUE, false, 0, null));
        }
      }
    }
    assertEquals(List.of("1", "", "", "", "", "", "", "2", "it's", "2024-02-29 00:00:00", "2024-02-29 13:45:07.123456", "1234.567",
        "123456789012345678901234567890", "x".repeat(9000)), shown);
  }
  /**
   * A connection saved with its password and its cache's Oracle password (both kept encrypted) is read back with them at the
   * next start (a JVM of its own on a copy of the system folder's connections): they were read back encrypted, the store being
   * read before the addin registered the subtype's creator, which says what its connections encrypt.
   */
  @Test
  void aConnectionsSavedPasswordsAreReadBackAtTheNextStart() throws Exception {
    Properties p = connection("jdbc:timesten:direct:dsn=sampledb");
    p.setProperty("password", "tt secret");
    p.setProperty("SavePassword", "true");
    p.setProperty("oraclePassword", "ora secret");
    Connections.getInstance().addConnection("tt saved", p);
    try {
      Path next = Files.createTempDirectory("ide-tt-next");
      Path saved = Path.of(oracle.jdeveloper.db.DatabaseConnections.getInstance().getURL().toURI());
      for (String f : List.of("connections.json", "connections.json.key")) {
        Files.copy(saved.resolveSibling(f), next.resolve(f));
      }
      Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
          System.getProperty("java.class.path"), TimesTenNavigatorTest.class.getName(), next.toString(), "tt saved").redirectErrorStream(true).start();
      String out = new String(start.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      assertTrue(start.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), out);
      assertTrue(out.contains("read: tt secret, ora secret\n"), out);
    } finally {
      Connections.getInstance().removeConnection("tt saved");
    }
  }

  /**
   * SET SQLFORMAT TTBULKCP in a worksheet: the loader format's header, the table's rows, then the script goes on (the
   * formatter's end closed the worksheet's pipe: what followed the query was lost, "Pipe closed" logged). The header is
   * TimesTen's (the driver stand-in's rows told the emulator's connection: Oracle's header, TSFORMAT=Oracle).
   */
  @Test
  void theLoaderFormatPrintsAQuerysRowsAndTheScriptGoesOn() throws Exception {
    // a connection of its own, apart from the class's tt-nav
    Connections.getInstance().addConnection("tt-bulk", connection("jdbc:timesten:direct:dsn=sampledb;ConnectionName=tt-bulk"));
    try (Statement s = Connections.getInstance().getConnection("tt-bulk").createStatement()) {
      s.execute("create table tt_bulk (id int primary key, name varchar(30))");
      s.execute("insert into tt_bulk values (1, 'one'), (2, 'two')");
    }
    Worksheet[] ws = new Worksheet[1];
    try {
      WorksheetOpenController.openWorksheetWizard("tt-bulk");
      WorksheetTest.waitUntil(() -> (ws[0] = EditorManager.getEditorManager().getCurrentEditor() instanceof Worksheet
          ? (Worksheet) EditorManager.getEditorManager().getCurrentEditor() : null) != null
          && "tt-bulk".equals(ws[0].getConnectionName()), () -> "a worksheet opens");
      Supplier<String> output = () -> FilesMenuTest.all((Container) ws[0].getGUI(), RunScriptPanel.class).stream()
          .map(p -> p.getTextPane().getText()).collect(Collectors.joining());
      WorksheetTest.run(ws[0], "Worksheet.RunScript", "set sqlformat ttbulkcp\nselect * from tt_bulk order by id;\nset sqlformat\nprompt END\n");
      WorksheetTest.waitUntil(() -> output.get().contains("\nEND"), output);
      assertTrue(output.get().matches("(?s).*##ttBulkCp:FSEP=,:QUOTES=1\n.*##ttBulkCp:DATEMODE=TIMESTAMP\n.*#end \n.*\n1,\"one\"\n2,\"two\"\n.*"), output);
    } finally {
      if (ws[0] != null) {
        SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditors(List.of(ws[0])));
      }
      try (Statement s = Connections.getInstance().getConnection("tt-bulk").createStatement()) {
        s.execute("drop table tt_bulk");
      }
      Connections.getInstance().removeConnection("tt-bulk");
    }
  }

  /**
   * Drop Statistics Snapshots... lists the snapshots of TT_STATS.SHOW_SNAPSHOTS (the emulator has no TT_STATS: the test's
   * connection answers that call, the rest goes to the emulator); sorted by its Snapshot column, 9 comes before 10 (the ids
   * were kept as text under the column's number class, and sorted as text).
   */
  @Test
  void theDropSnapshotsListSortsTheSnapshotsByNumber() throws Exception {
    java.lang.reflect.InvocationHandler call = (proxy, m, a) -> "getPlsqlIndexTable".equals(m.getName())
        ? new String[] { "Snapshots", "---", "9 2026-01-01 09:00:00 TYPICAL", "10 2026-01-01 10:00:00 TYPICAL", "2 2026-01-01 02:00:00 TYPICAL" }
        : m.getReturnType() == boolean.class ? (Object) Boolean.TRUE : m.getReturnType() == int.class ? (Object) 0 : null;
    ClassLoader loader = getClass().getClassLoader();
    java.sql.Driver driver = (java.sql.Driver) java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] { java.sql.Driver.class }, (d, dm, da) -> {
      boolean ours = String.valueOf(da == null ? null : da[0]).startsWith("jdbc:ttsnap:");
      if (!"connect".equals(dm.getName())) {
        return dm.getReturnType() == boolean.class ? (Object) ours : dm.getReturnType() == int.class ? (Object) 0 : null;
      }
      java.sql.Connection real = ours ? java.sql.DriverManager.getConnection("jdbc:emulator") : null;
      return real == null ? null : java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] { java.sql.Connection.class }, (c, m, a) -> {
        if ("prepareCall".equals(m.getName()) && String.valueOf(a[0]).contains("SHOW_SNAPSHOTS")) {
          return java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] { oracle.jdbc.OracleCallableStatement.class }, call);
        }
        try {
          return m.invoke(real, a);
        } catch (java.lang.reflect.InvocationTargetException e) {
          throw e.getCause();
        }
      });
    });
    java.sql.DriverManager.registerDriver(driver);
    Properties p = new Properties();
    p.setProperty("url", "jdbc:ttsnap:");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("tt-snap", p);
    try {
      oracle.dbtools.raptor.timesten.dialogs.connection.TTStatsDropSnapshots drop = new oracle.dbtools.raptor.timesten.dialogs.connection.TTStatsDropSnapshots();
      drop.setDBObject(new oracle.dbtools.raptor.utils.DBObject(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev", "tt-snap", null, null, null)));
      SwingUtilities.invokeLater(drop::launch);
      Dialog dialog = AutoRestTest.waitForTitled("Drop Statistics Snapshots");
      javax.swing.JTable table = FilesMenuTest.all(dialog, javax.swing.JTable.class).get(0);
      WorksheetTest.waitUntil(() -> table.getRowCount() == 3, () -> "rows " + table.getRowCount());
      List<Object> ids = new java.util.ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        table.getRowSorter().toggleSortOrder(1);
        for (int r = 0; r < table.getRowCount(); r++) {
          ids.add(String.valueOf(table.getValueAt(r, 1)));
        }
        ConnectionDialogTest.button(dialog, "Cancel").doClick();
      });
      assertEquals(List.of("2", "9", "10"), ids);
    } finally {
      Connections.getInstance().removeConnection("tt-snap");
      java.sql.DriverManager.deregisterDriver(driver);
    }
  }

  /**
   * Create Statistics Snapshot...'s confirmation names the snapshot TT_STATS.CAPTURE_SNAPSHOT made (the test's connection answers
   * that call with 12, the rest goes to the emulator): the code puts the number in the text's {0}, which the text had not.
   */
  @Test
  void createStatisticsSnapshotConfirmsTheSnapshotsNumber() throws Exception {
    ClassLoader loader = getClass().getClassLoader();
    java.sql.Driver driver = (java.sql.Driver) java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] { java.sql.Driver.class }, (d, dm, da) -> {
      boolean ours = String.valueOf(da == null ? null : da[0]).startsWith("jdbc:ttcapture:");
      if (!"connect".equals(dm.getName())) {
        return dm.getReturnType() == boolean.class ? (Object) ours : dm.getReturnType() == int.class ? (Object) 0 : null;
      }
      java.sql.Connection real = ours ? java.sql.DriverManager.getConnection("jdbc:emulator") : null;
      return real == null ? null : java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] { java.sql.Connection.class }, (c, m, a) -> {
        if ("prepareCall".equals(m.getName()) && String.valueOf(a[0]).contains("CAPTURE_SNAPSHOT")) {
          return java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] { java.sql.CallableStatement.class },
              (s, sm, sa) -> sm.getReturnType() == boolean.class ? (Object) Boolean.TRUE : sm.getReturnType() == int.class ? (Object) 12 : null);
        }
        try {
          return m.invoke(real, a);
        } catch (java.lang.reflect.InvocationTargetException e) {
          throw e.getCause();
        }
      });
    });
    java.sql.DriverManager.registerDriver(driver);
    Properties p = new Properties();
    p.setProperty("url", "jdbc:ttcapture:");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("tt-capture", p);
    try {
      oracle.dbtools.raptor.timesten.dialogs.connection.TTStatsCreateSnapshot create = new oracle.dbtools.raptor.timesten.dialogs.connection.TTStatsCreateSnapshot();
      create.setDBObject(new oracle.dbtools.raptor.utils.DBObject(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev", "tt-capture", null, null, null)));
      SwingUtilities.invokeLater(create::launch);
      Dialog dialog = AutoRestTest.waitForTitled("Create Statistics Snapshot");
      SwingUtilities.invokeLater(ConnectionDialogTest.button(dialog, "OK")::doClick);
      Dialog confirm = AutoRestTest.waitForTitled("Confirm");
      String said = FilesMenuTest.all(confirm, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null && t.contains("snapshot")).findFirst().orElse("");
      SwingUtilities.invokeAndWait(confirm::dispose);
      assertTrue(said.contains("12"), said);
    } finally {
      Connections.getInstance().removeConnection("tt-capture");
      java.sql.DriverManager.deregisterDriver(driver);
    }
  }

  /**
   * View/TimesTen Scaleout Grid: a grid saved with its password is read back with it at the next start where the system folder's
   * path has a space (the host stand-in gave its folders as encoded URLs, "%20", which the grids' file check took as a path:
   * the file was not found, so the password was dropped).
   */
  @Test
  void aGridsSavedPasswordIsReadBackFromASystemFolderWithASpace() throws Exception {
    Path system = Files.createTempDirectory("ide-tt").resolve("system with space");
    for (String[] run : List.of(new String[] {system.toString(), "grid secret"}, new String[] {system.toString()})) {
      List<String> command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
          System.getProperty("java.class.path"), GridsNextStart.class.getName()));
      command.addAll(List.of(run));
      Process start = new ProcessBuilder(command).redirectErrorStream(true).start();
      String out = new String(start.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      assertTrue(start.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), out);
      assertTrue(run.length == 2 || out.contains("read: grid secret\n"), out);
    }
  }

  /** A start on the system folder args[0]: saves a grid with the password args[1], or prints the saved grid's password as read. */
  static class GridsNextStart {
    public static void main(String[] args) throws Exception {
      System.setProperty("ide.system.dir", args[0]);
      oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode root = oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode.getInstance();
      if (args.length > 1) {
        oracle.dbtools.raptor.timesten.grid.object.GridObject grid = new oracle.dbtools.raptor.timesten.grid.object.GridObject("g1",
            oracle.dbtools.raptor.timesten.grid.GridCommandExecutor.getNewInstance("localhost", "/tt/home", "ttadmin", args[1].toCharArray(), null));
        grid.getExecutor().getWorkingHost().setSystemInfo("/tt/env", "Linux", "/tmp", "/");
        grid.setSavePassword(true);
        oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode.getStorage().saveGrid(grid);
      } else {
        oracle.dbtools.raptor.timesten.grid.object.GridObject grid = root.getGrid("g1");
        char[] password = grid == null ? "no grid".toCharArray() : grid.getExecutor().getWorkingHost().getPwd();
        System.out.println("read: " + (password == null ? "no password" : new String(password)));
      }
      System.exit(0);
    }
  }

  /** The next start of the IDE on the system folder args[0]: prints the passwords of the connection args[1] as read. */
  public static void main(String[] args) throws Exception {
    System.setProperty("ide.system.dir", args[0]);
    System.setProperty("ide.work.dir", args[0]);
    System.setProperty("ide.exit.noHalt", "true");
    SwingUtilities.invokeAndWait(IdeHost::start);
    Properties p = Connections.getInstance().getConnectionInfo(args[1]);
    System.out.println("read: " + p.getProperty("password") + ", " + p.getProperty("oraclePassword"));
    System.exit(0);
  }

  /** The table's items on the table of its context (as the navigator's menu hands it). */
  private static void tableAction(String command, String table) {
    oracle.ide.Context context = new oracle.ide.Context();
    context.setProperty("ObjectAction.DBOBJECT", new oracle.dbtools.raptor.utils.DBObject(oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "tt-nav", null, "APP", "TABLE"), table)));
    SwingUtilities.invokeLater(() -> IdeAction.find(Ide.findCmdID(command)).performAction(context));
  }

  /** Add Primary Key... on PK_T offers its own columns, not also PKXT's (the name was read as a LIKE pattern). */
  @Test
  void addPrimaryKeyOffersTheColumnsOfTheTableNamedWithAnUnderscoreAlone() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create table pkxt (w int)");
      s.execute("create table pk_t (id int, v int)");
    }
    tableAction("TimesTen.ADD_PK", "PK_T");
    JEWTDialog pk = (JEWTDialog) AutoRestTest.waitForTitled("Add a primary key");
    javax.swing.JList<?> columns = FilesMenuTest.all(pk, javax.swing.JList.class).get(0);
    WorksheetTest.waitUntil(() -> columns.getModel().getSize() > 0, () -> "columns");
    List<Object> shown = java.util.stream.IntStream.range(0, columns.getModel().getSize()).mapToObj(i -> (Object) columns.getModel().getElementAt(i)).toList();
    SwingUtilities.invokeAndWait(() -> pk.dismissDialog(false));
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("drop table pk_t");
      s.execute("drop table pkxt");
    }
    assertEquals("[ID, V]", shown.toString());
  }

  /** Add Time Based Aging... on AG_T proposes its own timestamp column, not AGXT's. */
  @Test
  void timeBasedAgingProposesTheColumnOfTheTableNamedWithAnUnderscore() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create table agxt (a0 timestamp not null)");
      s.execute("create table ag_t (id int, d1 timestamp not null)");
    }
    tableAction("TimesTen.ADD_AGING_TB", "AG_T");
    Dialog aging = AutoRestTest.waitForTitled("Add Time Based Aging");
    String agingSql = AutoRestTest.textContaining(aging, "alter table");
    SwingUtilities.invokeAndWait(aging::dispose);
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("drop table ag_t");
      s.execute("drop table agxt");
    }
    assertTrue(agingSql.contains("use \"D1\"") && !agingSql.contains("A0"), agingSql);
  }

  /** Top SQL's Refresh empties the list the table shows on the FX thread (the worker's own thread emptied it, as the table drew it). */
  @Test
  void topSqlsRefreshEmptiesTheShownListOnTheFxThread() throws Exception {
    java.sql.Connection c = Connections.getInstance().getConnection("tt-nav");
    List<String> threads = new java.util.concurrent.CopyOnWriteArrayList<>();
    java.util.concurrent.CompletableFuture<javafx.scene.control.TableView<?>> table = new java.util.concurrent.CompletableFuture<>();
    new javafx.embed.swing.JFXPanel(); // starts the FX runtime
    javafx.application.Platform.runLater(() -> {
      var pane = new oracle.dbtools.raptor.timesten.performancemonitor.TopSQLPane(javafx.collections.FXCollections.observableArrayList(
          new oracle.dbtools.raptor.timesten.performancemonitor.data.TopSQLCmdBean()), c);
      table.complete((javafx.scene.control.TableView<?>) pane.getCenter());
      table.getNow(null).getItems().addListener((javafx.collections.ListChangeListener<Object>) e -> threads.add(
          javafx.application.Platform.isFxApplicationThread() ? "FX thread" : Thread.currentThread().getName()));
      ((javafx.scene.control.ToolBar) pane.getTop()).getItems().stream().filter(javafx.scene.control.Button.class::isInstance)
          .map(javafx.scene.control.Button.class::cast).findFirst().get().fire();
    });
    Object shown = table.get(20, java.util.concurrent.TimeUnit.SECONDS).getItems();
    WorksheetTest.waitUntil(() -> table.getNow(null).getItems() != shown, () -> "the refreshed list shown");
    assertEquals(List.of("FX thread"), threads);
  }

  /** The database model's table TB_T (the table editor's) holds its own columns, not also TBXT's. */
  @Test
  void theModelsTableNamedWithAnUnderscoreHoldsItsOwnColumns() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("create table tbxt (w int)");
      s.execute("create table tb_t (id int)");
    }
    Database db = Connections.getInstance().getDatabase("tt-nav");
    Table table = db.getObject("TABLE", db.getSchema("APP"), "TB_T");
    List<String> names = java.util.Arrays.stream(table.getColumns()).map(oracle.javatools.db.Column::getName).toList();
    try (Statement s = Connections.getInstance().getConnection("tt-nav").createStatement()) {
      s.execute("drop table tb_t");
      s.execute("drop table tbxt");
    }
    assertEquals(List.of("ID"), names);
  }
}
