package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.report.addin.ReportAddin;
import oracle.dbtools.raptor.report.addin.ReportEditor;
import oracle.dbtools.raptor.report.navigatorV2.ReportNavigatorContextMenu;
import oracle.dbtools.raptor.report.navigatorV2.ReportNavigatorManager;
import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dss.graph.Graph;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.ide.explorer.TNode;
import oracle.ide.model.SingletonProvider;
import oracle.ideri.navigator.DefaultNavigatorWindow;

/** View > Reports lists the user's reports; a report clicked runs on the chosen connection, into a grid or a chart, and the report service opens one by id; needs a display (the host). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReportsTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-reports");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-reports", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-reports").createStatement()) {
      s.execute("create table report_fruit (id int, name varchar(20))");
      s.execute("insert into report_fruit values (1, 'apple'), (2, 'pear')");
    }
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

  static TNode child(JTree tree, TNode parent, String label) throws Exception {
    TNode[] found = new TNode[1];
    SwingUtilities.invokeAndWait(() -> {
      tree.expandPath(new TreePath(parent.getPath()));
      for (int i = 0; i < parent.getChildCount(); i++) {
        if (label.equals(parent.getChildAt(i).toString())) {
          found[0] = (TNode) parent.getChildAt(i);
        }
      }
    });
    assertNotNull(found[0], label + " under " + parent);
    return found[0];
  }

  @Test
  @Order(1) // writes the user's report file before the navigator first reads it
  void theNavigatorListsAUserReportThatRunsIntoTheGrid() throws Exception {
    Files.createDirectories(Path.of(ReportAddin.USER_REPORT_FILE).getParent());
    Files.writeString(Path.of(ReportAddin.USER_REPORT_FILE), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<displays><folder>"
        + "<name>Fruit reports</name><display id=\"fruit-report\" type=\"\" style=\"Table\" enable=\"true\"><name>Fruit</name>"
        + "<query><sql><![CDATA[select * from report_fruit order by id]]></sql></query></display>"
        + "<display id=\"fruit-chart\" type=\"\" style=\"Chart\" enable=\"true\"><name>Fruit chart</name>"
        + "<query><sql><![CDATA[select name, 'id', id from report_fruit order by id]]></sql></query>"
        + "<CustomValues><TYPE>BAR_VERT_CLUST</TYPE></CustomValues></display>"
        + "<display id=\"fruit-count\" type=\"\" style=\"PL/SQL DBMS Output\" enable=\"true\"><name>Fruit count</name>"
        + "<query><sql><![CDATA[declare n number; begin select count(*) into n from report_fruit; dbms_output.put_line('<b>' || n || ' fruits</b>'); end;]]></sql></query></display>"
        + "<display id=\"fruit-sessions\" type=\"\" style=\"Table\" enable=\"true\" requiredLic=\"diagnostics\"><name>Fruit sessions</name>"
        + "<query><sql><![CDATA[select * from report_fruit]]></sql></query></display>"
        + "<display id=\"fruit-named\" type=\"\" style=\"Table\" enable=\"true\"><name>Fruit named</name><query><sql><![CDATA[select * from report_fruit where name = :nâme]]></sql>"
        + "<binds><bind id=\"nâme\"><prompt><![CDATA[Fruit's <nâme> & kind]]></prompt><tooltip><![CDATA[as \"sold\"]]></tooltip><value><![CDATA[pear]]></value></bind></binds></query></display>"
        + "<display id=\"fruit-code\" type=\"\" style=\"Code\" enable=\"true\"><name>Fruit code</name><query><sql><![CDATA[select 'id:id ' || name from report_fruit where id = :id]]></sql>"
        + "<binds><bind id=\"id\"><value><![CDATA[2]]></value></bind></binds></query></display></folder></displays>",
        StandardCharsets.UTF_8);
    SwingUtilities.invokeAndWait(() -> {
      oracle.dbtools.raptor.report.navigatorV2.FolderNode user = oracle.dbtools.raptor.report.navigatorV2.RootNode.getInstance().getUserDefined();
      try {
        find(user, "Fruit reports");
      } catch (AssertionError notRead) { // the navigator reads the file once: another class opened it first
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(new java.io.FileInputStream(ReportAddin.USER_REPORT_FILE), StandardCharsets.UTF_8)) {
          new oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil().parseXML(user, in, true, ReportsTest.class.getClassLoader());
        } catch (java.io.IOException e) {
          throw new java.io.UncheckedIOException(e);
        }
        oracle.ide.model.UpdateMessage.fireStructureChanged(user);
      }
    });
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("ReportNavigator.SHOW_NAVIGATOR")).performAction());
    JTree tree = ((DefaultNavigatorWindow) ReportNavigatorManager.getInstance().getNavigatorWindow()).getTreeExplorer().getJTree();
    TNode root = (TNode) tree.getModel().getRoot();
    TNode folder = child(tree, child(tree, root, "User Defined Reports"), "Fruit reports");

    click(tree, child(tree, folder, "Fruit"));
    JDialog select = (JDialog) FilesMenuTest.waitFor("Select Connection");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(select, javax.swing.JComboBox.class).get(0).setSelectedItem("emulator-reports");
      ConnectionDialogTest.button(select, "OK").doClick();
    });
    Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all(panel(), ResultSetTable.class);
    WorksheetTest.waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 2
        && grids.get().get(0).getColumnCount() > 1, () -> "the report's two rows");
    assertEquals("pear", String.valueOf(grids.get().get(0).getValueAt(1, 1)));

    // a chart report runs in the same editor: the rows (group, series, value) in the chart
    click(tree, child(tree, folder, "Fruit chart"));
    Supplier<List<Graph>> graphs = () -> FilesMenuTest.all(panel(), Graph.class);
    WorksheetTest.waitUntil(() -> !graphs.get().isEmpty() && graphs.get().get(0).getDataSource() != null, () -> "the chart's data");
    assertEquals("2", String.valueOf(graphs.get().get(0).getDataSource().getValue(0, 1, "dataValue")));

    // a PL/SQL DBMS Output report runs its block and shows what it put (as HTML)
    click(tree, child(tree, folder, "Fruit count"));
    Supplier<String> shown = () -> FilesMenuTest.all(panel(), javax.swing.JEditorPane.class)
        .stream().map(p -> { try { return p.getDocument().getText(0, p.getDocument().getLength()); } catch (Exception e) { return ""; } }).reduce("", String::concat);
    WorksheetTest.waitUntil(() -> shown.get().contains("2 fruits"), shown);

    // a report that needs the diagnostics pack is refused where the database does not enable it
    click(tree, child(tree, folder, "Fruit sessions"));
    JDialog refused = (JDialog) FilesMenuTest.waitFor("Management Pack Not Enabled");
    SwingUtilities.invokeAndWait(refused::dispose);

    // the report service (the metrics' drill-downs) opens a report by id on a named connection, in a new editor
    int editors = EditorManager.getEditorManager().getAllEditors().size();
    SingletonProvider.find(ReportViewer.class).show("emulator-reports", "fruit-report", java.util.Map.of());
    WorksheetTest.waitUntil(() -> EditorManager.getEditorManager().getAllEditors().size() > editors
        && !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 2, () -> "the report the service opened");
  }

  /** A Code report binds its bind where it stands; the same name in a literal before it is kept as written (it became '?'). */
  @Test
  @Order(2) // in the report editor the first test left open, on its connection, with the bind's value
  void aCodeReportsBindNameInALiteralIsNotTheBind() throws Exception {
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("ReportNavigator.SHOW_NAVIGATOR")).performAction());
    JTree tree = ((DefaultNavigatorWindow) ReportNavigatorManager.getInstance().getNavigatorWindow()).getTreeExplorer().getJTree();
    // as a user waits for the first test's last report, still running, to unblock the window (a CI run's click opened nothing)
    WorksheetTest.waitUntil(() -> !oracle.dbtools.raptor.controls.GlassPaneUIBlocker.getIdeUIBlocker().isVisible(), () -> "the window blocked");
    click(tree, child(tree, child(tree, child(tree, (TNode) tree.getModel().getRoot(), "User Defined Reports"), "Fruit reports"), "Fruit code"));
    Supplier<String> code = () -> FilesMenuTest.all(panel(), oracle.javatools.editor.BasicEditorPane.class).stream().map(p -> p.getText()).reduce("", String::concat);
    WorksheetTest.waitUntil(() -> code.get().contains("id:id pear"), code);
  }

  /** A bind with no value (NULL_VALUE, as the report dialog's Binds page keeps it) is asked in an empty field; the field showed the
   *  marker, so a value typed there ran as NULL_VALUE2. */
  @Test
  @Order(3)
  void aBindWithNoValueIsAskedInAnEmptyField() throws Exception {
    DefaultNavigatorWindow nav = readIntoUserDefined("<folder><name>Asked reports</name><display id=\"fruit-asked\" type=\"\" style=\"Table\" enable=\"true\"><name>Fruit asked</name>"
        + "<query><sql><![CDATA[select name from report_fruit where id = :id]]></sql><binds><bind id=\"id\"><value><![CDATA[NULL_VALUE]]></value></bind></binds></query></display></folder>");
    JTree tree = nav.getTreeExplorer().getJTree();
    TNode report = child(tree, child(tree, child(tree, (TNode) tree.getModel().getRoot(), "User Defined Reports"), "Asked reports"), "Fruit asked");
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(report.getPath())));
    SwingUtilities.invokeLater(() -> ReportNavigatorContextMenu.getInstance().handleEvent(IdeAction.find(Ide.findCmdID("sqlreport.opennew")), nav.getContext(null)));
    JDialog select = (JDialog) FilesMenuTest.waitFor("Select Connection");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(select, javax.swing.JComboBox.class).get(0).setSelectedItem("emulator-reports");
      ConnectionDialogTest.button(select, "OK").doClick();
    });
    java.awt.Dialog asked = FilesMenuTest.waitFor("Enter Binds");
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JTextField id = FilesMenuTest.all(asked, javax.swing.JTextField.class).get(0);
      id.setCaretPosition(id.getText().length());
      id.replaceSelection("2");
      ConnectionDialogTest.button(asked, "OK").doClick();
    });
    Supplier<List<ResultSetTable>> grids = () -> FilesMenuTest.all(panel(), ResultSetTable.class);
    WorksheetTest.waitUntil(() -> !grids.get().isEmpty() && grids.get().get(0).getRowCount() == 1 && grids.get().get(0).getColumnCount() > 0, () -> "the asked report's row");
    assertEquals("pear", String.valueOf(grids.get().get(0).getValueAt(0, 0)));
  }

  /** Edit Folder on a folder without a tooltip shows none (it showed the folder's URL, which OK then kept as its tooltip). */
  @Test
  void editFolderOfAFolderWithoutATooltipShowsNone() throws Exception {
    DefaultNavigatorWindow nav = readIntoUserDefined("<folder><name>Fruit rack</name></folder>");
    JTree tree = nav.getTreeExplorer().getJTree();
    TNode rack = child(tree, child(tree, (TNode) tree.getModel().getRoot(), "User Defined Reports"), "Fruit rack");
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(rack.getPath())));
    SwingUtilities.invokeLater(() -> ReportNavigatorContextMenu.getInstance().handleEvent(IdeAction.find(Ide.findCmdID("sqlreport.edit")), nav.getContext(null)));
    java.awt.Dialog edit = FilesMenuTest.waitFor("Edit Folder");
    SwingUtilities.invokeAndWait(() -> {
      assertEquals(List.of("Fruit rack", ""), FilesMenuTest.all(edit, javax.swing.JTextField.class).stream().map(f -> f.getText()).toList());
      ConnectionDialogTest.button(edit, "OK").doClick();
    });
  }

  /** A folder copied and pasted keeps its tooltip (the copy had none). */
  @Test
  void aCopiedFolderKeepsItsTooltip() throws Exception {
    DefaultNavigatorWindow nav = readIntoUserDefined("<folder><name>Fruit shelf</name><tooltip>the top shelf</tooltip></folder>");
    JTree tree = nav.getTreeExplorer().getJTree();
    TNode shelf = child(tree, child(tree, (TNode) tree.getModel().getRoot(), "User Defined Reports"), "Fruit shelf");
    SwingUtilities.invokeAndWait(() -> {
      tree.setSelectionPath(new TreePath(shelf.getPath()));
      ReportNavigatorContextMenu.getInstance().handleEvent(IdeAction.find(Ide.findCmdID("sqlreport.copy")), nav.getContext(null));
      ReportNavigatorContextMenu.getInstance().handleEvent(IdeAction.find(Ide.findCmdID("sqlreport.paste")), nav.getContext(null)); // into itself
    });
    assertEquals("the top shelf", ReportsTest.<oracle.dbtools.raptor.report.navigatorV2.FolderNode>find(
        find(oracle.dbtools.raptor.report.navigatorV2.RootNode.getInstance().getUserDefined(), "Fruit shelf"), "Fruit shelf").getFolder().gettooltip());
  }

  /** A folder copied, then another command (Edit Folder, cancelled), then pasted, is pasted (the other command took the copy's
   *  place, so the paste did nothing and emptied the clipboard). */
  @Test
  void aCopiedFolderIsPastedAfterAnotherCommand() throws Exception {
    DefaultNavigatorWindow nav = readIntoUserDefined("<folder><name>Fruit bin</name></folder><folder><name>Fruit cart</name></folder>");
    JTree tree = nav.getTreeExplorer().getJTree();
    TNode user = child(tree, (TNode) tree.getModel().getRoot(), "User Defined Reports");
    TNode bin = child(tree, user, "Fruit bin");
    TNode cart = child(tree, user, "Fruit cart");
    SwingUtilities.invokeAndWait(() -> {
      tree.setSelectionPath(new TreePath(bin.getPath()));
      ReportNavigatorContextMenu.getInstance().handleEvent(IdeAction.find(Ide.findCmdID("sqlreport.copy")), nav.getContext(null));
      tree.setSelectionPath(new TreePath(cart.getPath()));
    });
    SwingUtilities.invokeLater(() -> ReportNavigatorContextMenu.getInstance().handleEvent(IdeAction.find(Ide.findCmdID("sqlreport.edit")), nav.getContext(null)));
    java.awt.Dialog edit = FilesMenuTest.waitFor("Edit Folder");
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(edit, "Cancel").doClick());
    SwingUtilities.invokeAndWait(() -> {
      tree.setSelectionPath(new TreePath(cart.getPath()));
      ReportNavigatorContextMenu.getInstance().handleEvent(IdeAction.find(Ide.findCmdID("sqlreport.paste")), nav.getContext(null));
    });
    find(find(oracle.dbtools.raptor.report.navigatorV2.RootNode.getInstance().getUserDefined(), "Fruit cart"), "Fruit bin");
  }

  /** Edit Report on a report without a query opens the report dialog (building its SQL page threw on the empty query list). */
  @Test
  void aReportWithoutAQueryOpensForEdit() throws Exception {
    DefaultNavigatorWindow nav = readIntoUserDefined("<folder><name>Empty reports</name><display id=\"fruit-empty\" type=\"\" style=\"Table\" enable=\"true\">"
        + "<name>Fruit empty</name></display></folder>");
    JTree tree = nav.getTreeExplorer().getJTree();
    TNode empty = child(tree, child(tree, child(tree, (TNode) tree.getModel().getRoot(), "User Defined Reports"), "Empty reports"), "Fruit empty");
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(empty.getPath())));
    SwingUtilities.invokeLater(() -> ReportNavigatorContextMenu.getInstance().handleEvent(IdeAction.find(Ide.findCmdID("sqlreport.edit")), nav.getContext(null)));
    java.awt.Dialog edit = FilesMenuTest.waitFor("Edit Report");
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(edit, "Cancel").doClick());
  }

  /** A query's trailing semicolon is left out of the report's SQL also where a semicolon stands before it (it was kept, so the
   *  report's query failed). */
  @Test
  void aQuerysTrailingSemicolonIsStrippedAfterAnEarlierOne() throws Exception {
    String[] sql = new String[1];
    SwingUtilities.invokeAndWait(() -> sql[0] = new oracle.dbtools.raptor.report.ui.ReportSQLEditor(null, "select 'a;b' from report_fruit;").getSql());
    assertEquals("select 'a;b' from report_fruit", sql[0]);
  }

  /** A bind's value typed into the Binds table is kept when the table loses focus mid-edit (a new editor was stopped instead). */
  @Test
  void aBindValueTypedIntoTheTableIsKeptWhenTheTableLosesFocus() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      oracle.dbtools.raptor.report.ui.BindPanel binds = new oracle.dbtools.raptor.report.ui.BindPanel(
          List.of(new oracle.dbtools.raptor.query.Bind("id", null, "Fruit id", "1", null)));
      javax.swing.JTable table = FilesMenuTest.all(binds, javax.swing.JTable.class).get(0);
      table.editCellAt(0, 2);
      ((javax.swing.JTextField) table.getEditorComponent()).setText("2");
      for (java.awt.event.FocusListener l : table.getFocusListeners()) {
        l.focusLost(new java.awt.event.FocusEvent(table, java.awt.event.FocusEvent.FOCUS_LOST));
      }
      assertEquals("2", binds.getBinds().get(0).getValue());
    });
  }

  /** Generate HTML's Browse... opens a file chooser titled in words (it read !SELECT_REPORT_HTML_FILE!). */
  @Test
  void generateHtmlsBrowseOpensAChooserTitledInWords() throws Exception {
    DefaultNavigatorWindow nav = readIntoUserDefined("<folder><name>Fruit pages</name><display id=\"fruit-page\" type=\"\" style=\"Table\" enable=\"true\">"
        + "<name>Fruit page</name><query><sql><![CDATA[select * from report_fruit]]></sql></query></display></folder>");
    JTree tree = nav.getTreeExplorer().getJTree();
    TNode page = child(tree, child(tree, child(tree, (TNode) tree.getModel().getRoot(), "User Defined Reports"), "Fruit pages"), "Fruit page");
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(page.getPath())));
    SwingUtilities.invokeLater(() -> ReportNavigatorContextMenu.getInstance().handleEvent(IdeAction.find(Ide.findCmdID("sqlreport.html")), nav.getContext(null)));
    java.awt.Dialog html = FilesMenuTest.waitFor("Generate HTML");
    SwingUtilities.invokeLater(() -> FilesMenuTest.all(html, javax.swing.JButton.class).stream().filter(b -> b.getText().contains("Browse")).findFirst().get().doClick());
    java.awt.Dialog chooser = FilesMenuTest.waitFor("Select the HTML File");
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(chooser, javax.swing.JFileChooser.class).get(0).cancelSelection());
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(html, "Cancel").doClick());
  }

  /** Reads reports into User Defined Reports (as the navigator reads the user's file) and shows the navigator. */
  static DefaultNavigatorWindow readIntoUserDefined(String folders) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      oracle.dbtools.raptor.report.navigatorV2.FolderNode user = oracle.dbtools.raptor.report.navigatorV2.RootNode.getInstance().getUserDefined();
      new oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil().parseXML(user, new java.io.InputStreamReader(new java.io.ByteArrayInputStream(
          ("<displays>" + folders + "</displays>").getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8), true, ReportsTest.class.getClassLoader());
      oracle.ide.model.UpdateMessage.fireStructureChanged(user);
      IdeAction.find(Ide.findCmdID("ReportNavigator.SHOW_NAVIGATOR")).performAction();
    });
    return (DefaultNavigatorWindow) ReportNavigatorManager.getInstance().getNavigatorWindow();
  }

  /** A chart report made in the report dialog takes its Properties page's settings (its chart type) and draws its rows. */
  @Test
  void aChartReportMadeInTheDialogDrawsItsRows() throws Exception {
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("ReportNavigator.SHOW_NAVIGATOR")).performAction());
    DefaultNavigatorWindow nav = (DefaultNavigatorWindow) ReportNavigatorManager.getInstance().getNavigatorWindow();
    JTree tree = nav.getTreeExplorer().getJTree();
    TNode user = child(tree, (TNode) tree.getModel().getRoot(), "User Defined Reports");
    SwingUtilities.invokeAndWait(() -> {
      tree.expandPath(new TreePath(user.getPath())); // open before the report is added: it then shows once
      tree.setSelectionPath(new TreePath(user.getPath()));
    });
    SwingUtilities.invokeLater(() -> ReportNavigatorContextMenu.getInstance().handleEvent(IdeAction.find(Ide.findCmdID("sqlreport.addReport")), nav.getContext(null)));
    java.awt.Dialog d = FilesMenuTest.waitFor("Create Report");
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JTextField name = FilesMenuTest.all(d, javax.swing.JTextField.class).get(0);
      name.setText("Fruit bar");
      name.dispatchEvent(new java.awt.event.KeyEvent(name, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, 's'));
      FilesMenuTest.all(d, oracle.javatools.editor.BasicEditorPane.class).get(0).setText("select name, 'id', id from report_fruit order by id");
      FilesMenuTest.all(d, javax.swing.JComboBox.class).stream().filter(c -> "Table".equals(c.getSelectedItem())).findFirst().get().setSelectedItem("Chart");
      ConnectionDialogTest.button(d, "OK").doClick();
    });
    WorksheetTest.waitUntil(() -> !d.isShowing(), () -> "the dialog takes the report");
    TNode read = child(tree, (TNode) tree.getModel().getRoot(), "User Defined Reports"); // read again by the refresh
    click(tree, child(tree, read, "Fruit bars"));
    assertEquals(1, java.util.Collections.list(read.children()).stream().filter(n -> "Fruit bars".equals(n.toString())).count());
    Supplier<List<Graph>> graphs = () -> FilesMenuTest.all(panel(), Graph.class);
    Thread.sleep(1000);
    SwingUtilities.invokeAndWait(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows()) { // asked for a connection where no report editor is open
        if (w.isShowing() && w instanceof JDialog && "Select Connection".equals(((JDialog) w).getTitle())) {
          FilesMenuTest.all(w, javax.swing.JComboBox.class).get(0).setSelectedItem("emulator-reports");
          ConnectionDialogTest.button(w, "OK").doClick();
        }
      }
    });
    WorksheetTest.waitUntil(() -> !graphs.get().isEmpty() && graphs.get().get(0).getDataSource() != null, () -> "the chart's data");
    assertEquals("2", String.valueOf(graphs.get().get(0).getDataSource().getValue(0, 1, "dataValue")));
  }

  /** A user folder's Add, Paste, Delete and Edit (rename) in the navigator's context menu: each refreshes the folders in the view (found in the context), which stay open. */
  @Test
  void addPasteDeleteAndRenameOfAUserFolderKeepTheTreeOpen() throws Exception {
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("ReportNavigator.SHOW_NAVIGATOR")).performAction());
    DefaultNavigatorWindow nav = (DefaultNavigatorWindow) ReportNavigatorManager.getInstance().getNavigatorWindow();
    JTree tree = nav.getTreeExplorer().getJTree();
    ReportNavigatorContextMenu menu = ReportNavigatorContextMenu.getInstance();
    java.util.function.Function<String, Boolean> run = cmd -> menu.handleEvent(IdeAction.find(Ide.findCmdID(cmd)), nav.getContext(null));
    Supplier<TNode> user = () -> java.util.Collections.list(((TNode) tree.getModel().getRoot()).children()).stream()
        .filter(n -> "User Defined Reports".equals(n.toString())).map(TNode.class::cast).findFirst().get();
    java.util.function.Consumer<TNode> select = n -> tree.setSelectionPath(new TreePath(n.getPath()));
    TNode opened = child(tree, (TNode) tree.getModel().getRoot(), "User Defined Reports");
    SwingUtilities.invokeAndWait(() -> {
      tree.expandPath(new TreePath(opened.getPath()));
      select.accept(opened);
    });
    SwingUtilities.invokeLater(() -> run.apply("sqlreport.addFolder"));
    java.awt.Dialog create = FilesMenuTest.waitFor("Create Folder");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(create, javax.swing.JTextField.class).get(0).setText("Fruit box");
      ConnectionDialogTest.button(create, "OK").doClick();
    });
    WorksheetTest.waitUntil(() -> !create.isShowing(), () -> "the folder dialog closed");
    Thread.sleep(500);
    SwingUtilities.invokeAndWait(() -> assertTrue(tree.isExpanded(new TreePath(user.get().getPath())), "User Defined Reports still open"));
    TNode box = child(tree, user.get(), "Fruit box");
    SwingUtilities.invokeAndWait(() -> {
      select.accept(box);
      run.apply("sqlreport.copy");
      run.apply("sqlreport.paste"); // a copy of the folder into itself
    });
    TNode inner = child(tree, child(tree, user.get(), "Fruit box"), "Fruit box");
    SwingUtilities.invokeAndWait(() -> select.accept(inner));
    SwingUtilities.invokeLater(() -> run.apply("sqlreport.delete"));
    java.awt.Dialog confirm = FilesMenuTest.waitFor("Delete Folder");
    SwingUtilities.invokeAndWait(() -> ConnectionDialogTest.button(confirm, "Yes").doClick());
    Thread.sleep(300);
    TNode emptied = child(tree, user.get(), "Fruit box");
    assertEquals(0, emptied.getChildCount(), "the deleted folder gone from the tree");
    SwingUtilities.invokeAndWait(() -> select.accept(emptied));
    SwingUtilities.invokeLater(() -> run.apply("sqlreport.edit"));
    java.awt.Dialog edit = FilesMenuTest.waitFor("Edit Folder");
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(edit, javax.swing.JTextField.class).get(0).setText("Fruit crate");
      ConnectionDialogTest.button(edit, "OK").doClick();
    });
    WorksheetTest.waitUntil(() -> java.util.Collections.list(user.get().children()).stream().anyMatch(n -> "Fruit crate".equals(n.toString())), () -> "the renamed folder");
    Thread.sleep(500);
    SwingUtilities.invokeAndWait(() -> assertTrue(tree.isExpanded(new TreePath(user.get().getPath())), "User Defined Reports still open"));
    // the user's file these edits wrote, read as the next start reads it, keeps a report's bind: its prompt, tooltip and default
    oracle.dbtools.raptor.report.navigatorV2.FolderNode read = new oracle.dbtools.raptor.report.navigatorV2.FolderNode(new java.net.URL("file:/restart"), null);
    new oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil().parseXML(read, new java.io.InputStreamReader(
        new java.io.FileInputStream(ReportAddin.USER_REPORT_FILE), StandardCharsets.UTF_8), true, getClass().getClassLoader());
    oracle.dbtools.raptor.report.navigatorV2.FolderNode folder = find(read, "Fruit reports");
    oracle.dbtools.raptor.report.navigatorV2.ReportNode report = find(folder, "Fruit named");
    oracle.dbtools.raptor.query.Bind bind = report.getReport().getQueries().get(0).getBinds().get(0);
    assertEquals(List.of("nâme", "Fruit's <nâme> & kind", "as \"sold\"", "pear"), List.of(bind.getName(), bind.getPrompt(), bind.getTooltip(), bind.getValue()));
  }

  /** A folder whose name and description hold a CDATA end (`]]>`), exported, is read back as it was: each went into one CDATA
   *  section as it was, so the file did not parse. */
  @Test
  void aFolderHoldingACdataEndIsReadBackAsExported() throws Exception {
    java.io.File file = java.io.File.createTempFile("folder", ".xml");
    file.deleteOnExit();
    ReportNavigatorContextMenu.getInstance().exportNode(new oracle.dbtools.raptor.report.navigatorV2.FolderNode(new java.net.URL("file:/cdata"),
        new oracle.dbtools.raptor.report.navigatorV2.Folder("a]]>b", "c]]>d")), file);
    oracle.dbtools.raptor.report.navigatorV2.FolderNode read = new oracle.dbtools.raptor.report.navigatorV2.FolderNode(new java.net.URL("file:/read"), null);
    new oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil().parseXML(read, new java.io.InputStreamReader(
        new java.io.FileInputStream(file), StandardCharsets.UTF_8), true, getClass().getClassLoader());
    assertEquals("c]]>d", ReportsTest.<oracle.dbtools.raptor.report.navigatorV2.FolderNode>find(read, "a]]>b").getFolder().getDescription());
  }

  /** A report whose bind's default holds a CDATA end, exported, is read back as it was (041's `Bind.toXML` wrote it into one
   *  CDATA section as it was, so the file did not parse). */
  @Test
  void aBindsDefaultHoldingACdataEndIsReadBackAsExported() throws Exception {
    oracle.dbtools.raptor.report.navigatorV2.FolderNode in = new oracle.dbtools.raptor.report.navigatorV2.FolderNode(new java.net.URL("file:/in"), null);
    new oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil().parseXML(in, new java.io.InputStreamReader(new java.io.ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<displays><folder><name><![CDATA[Bound reports]]></name><display id=\"bound\" type=\"\" style=\"Table\" enable=\"true\"><name>Bound</name>"
        + "<query><sql><![CDATA[select :v from dual]]></sql><binds><bind id=\"v\"><value><![CDATA[a]]]]><![CDATA[>b]]></value></bind></binds>"
        + "</query></display></folder></displays>").getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8), true, getClass().getClassLoader());
    java.io.File file = java.io.File.createTempFile("bound", ".xml");
    file.deleteOnExit();
    ReportNavigatorContextMenu.getInstance().exportNode(ReportsTest.<oracle.dbtools.raptor.report.navigatorV2.FolderNode>find(in, "Bound reports"), file);
    oracle.dbtools.raptor.report.navigatorV2.FolderNode read = new oracle.dbtools.raptor.report.navigatorV2.FolderNode(new java.net.URL("file:/read"), null);
    new oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil().parseXML(read, new java.io.InputStreamReader(
        new java.io.FileInputStream(file), StandardCharsets.UTF_8), true, getClass().getClassLoader());
    oracle.dbtools.raptor.report.navigatorV2.ReportNode bound = find(find(read, "Bound reports"), "Bound");
    assertEquals("a]]>b", bound.getReport().getQuery().getBinds().get(0).getValue());
  }

  /** A report file of the older form (reports, folder, report) whose folder holds a subfolder before a report loads that report
   *  (the subfolder was taken for a report, and the load stopped). */
  @Test
  void anOldFormReportAfterASubfolderIsRead() throws Exception {
    oracle.dbtools.raptor.report.navigatorV2.FolderNode read = new oracle.dbtools.raptor.report.navigatorV2.FolderNode(new java.net.URL("file:/old"), null);
    new oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil().parseXML(read, new java.io.InputStreamReader(new java.io.ByteArrayInputStream(("<reports><folder>"
        + "<name>Old fruit</name><folder><name>Old crates</name></folder><report><name>Old report</name><query><sql><![CDATA[select * from report_fruit]]></sql>"
        + "</query></report></folder></reports>").getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8), true, getClass().getClassLoader());
    find(find(read, "Old fruit"), "Old report");
  }

  /** A folder whose report can't be built (one without a name) leaves the folders after it read (the load stopped there). */
  @Test
  void aFolderAfterOneWithABrokenReportIsRead() throws Exception {
    oracle.dbtools.raptor.report.navigatorV2.FolderNode read = new oracle.dbtools.raptor.report.navigatorV2.FolderNode(new java.net.URL("file:/broken"), null);
    new oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil().parseXML(read, new java.io.InputStreamReader(new java.io.ByteArrayInputStream(("<displays>"
        + "<folder><name>Nameless shelf</name><display id=\"fruit-nameless\" type=\"\" style=\"Table\" enable=\"true\"><query><sql><![CDATA[select 1 from dual]]>"
        + "</sql></query></display></folder><folder><name>Shelf after</name></folder></displays>").getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8),
        true, getClass().getClassLoader());
    find(read, "Shelf after");
  }

  /** The shared reports' locations, a URL and a file URL after a ';', are each registered whole (they were cut at every ':', into
   *  "http", "//localhost/..." and "file", each taken for a file). */
  @Test
  void sharedReportsGivenAsUrlsAreRegisteredWhole() throws Exception {
    String before = System.getProperty("raptor.shared.reports");
    System.setProperty("raptor.shared.reports", "http://localhost/shared/reports.xml;file:/tmp/shared-reports.xml");
    List<oracle.dbtools.raptor.support.MetaURLReference> registered = ReportAddin.getRegisterReport();
    int from = registered.size();
    try {
      new ReportAddin();
    } finally {
      if (before == null) {
        System.clearProperty("raptor.shared.reports");
      } else {
        System.setProperty("raptor.shared.reports", before);
      }
    }
    List<String> added = new java.util.ArrayList<>();
    for (oracle.dbtools.raptor.support.MetaURLReference m : List.copyOf(registered.subList(from, registered.size()))) {
      added.add(m.getURL().toString());
      ReportAddin.unregisterReport(m.getURL());
    }
    assertEquals(List.of("http://localhost/shared/reports.xml", "file:/tmp/shared-reports.xml"), added.subList(0, Math.min(2, added.size())), added::toString);
  }

  @SuppressWarnings("unchecked")
  static <T> T find(oracle.ide.model.DefaultContainer folder, String label) {
    for (java.util.Iterator<?> i = folder.getChildren(); i.hasNext();) {
      Object o = i.next();
      if (label.equals(o.toString())) {
        return (T) o;
      }
    }
    throw new AssertionError(label + " not read");
  }

  /** The current report editor's panel as it is: its getGUI, called here off the event thread, would build the report its node
   *  names already (a report clicked into a reused editor, before the editor's own build), racing that build. */
  static Container panel() {
    return EditorManager.getEditorManager().getCurrentEditor() instanceof ReportEditor r && r.getPanel() != null ? r.getPanel() : new Container();
  }

  static void click(JTree tree, TNode node) {
    SwingUtilities.invokeLater(() -> {
      TreePath path = new TreePath(node.getPath());
      tree.setSelectionPath(path);
      Rectangle r = tree.getPathBounds(path);
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
    });
  }
}
