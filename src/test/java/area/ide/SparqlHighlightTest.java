/*
 * Tests the RDF graph extension inside a started IDE host: its addins and navigator folders, the
 * statements its action dialogs build, the R2RML editor, the model wizard and the SPARQL query
 * editor. Each host test first calls startHost, which starts the host only once per JVM.
 * Connections, tables and JDBC functions a test makes on the emulator's database are dropped or
 * removed in its finally block, so later tests can make them again. Dialogs opened from menus are
 * clicked with invokeLater because they are modal, and are then found by title on the test thread.
 * SemMatch supplies the Java bodies of the SEM_MATCH and SEM_MODELS functions that several tests
 * bind with CREATE FUNCTION.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.StringShuttleControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rdfgraph.dbobjects.RDFModel;
import oracle.dbtools.rdfgraph.sparql.editor.SPARQLHighlightAddin;
import oracle.dbtools.rdfgraph.sparql.editor.SPARQLQueryEditor;
import oracle.dbtools.rdfgraph.ui.AlterIndexOnModelActionDialog;
import oracle.dbtools.rdfgraph.ui.AnalyzeModelActionDialog;
import oracle.dbtools.rdfgraph.ui.BulkLoadFromStagingActionDialog;
import oracle.dbtools.rdfgraph.ui.CreateEntailmentActionDialog;
import oracle.dbtools.rdfgraph.ui.CreateRDFViewDMAction;
import oracle.dbtools.rdfgraph.ui.CreateRegularModelActionDialog;
import oracle.dbtools.rdfgraph.ui.CreateSPARQLEndpointConfigDialog;
import oracle.dbtools.rdfgraph.ui.DropRuleActionDialog;
import oracle.dbtools.rdfgraph.ui.LoadRDFStagingExternalActionDialog;
import oracle.dbtools.rdfgraph.ui.actions.LongActionDialog;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.dbtools.rdfgraph.ui.RDFGraphDockableFactory;
import oracle.dbtools.rdfgraph.ui.SPARQLDockableWindow;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.layout.ViewId;
import oracle.javatools.db.DBObjectCriteria;
import oracle.javatools.db.DBObjectLister;
import oracle.javatools.db.extension.DBObjectRegistry;
import oracle.javatools.db.ora.OracleDatabaseImpl;
import oracle.javatools.editor.FileOverviewMargin;

/** The RDF graph extension under the IDE host: what its addins make as the host starts them (186's manifest),
 *  and the statements its action dialogs build on the program's own database. */
class SparqlHighlightTest {
  /**
   * Skips the calling test when there is no display. Later calls find the main window and return
   * at once. The directories and the no-halt flag are set before start, so they point into a fresh
   * temporary directory. start runs on the event thread, and this thread waits for it to finish.
   */
  private static void startHost() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-sparql");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
  }

  /** RdfgraphAddin, started by the host, registers the RDF model type: its lister finds the models in
   *  all_tables of the program's own database (the emulator has no such view: the test makes it). The
   *  SPARQL window opens from its manifest's factory. */
  @Test
  void theHostStartsTheRdfGraphAddin() throws Exception {
    startHost();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url());
        Statement st = conn.createStatement()) {
      // The table is created on a plain driver connection to the emulator, and the lister reads it
      // through the same connection. The finally block drops it even when the listing fails.
      st.executeUpdate("create table all_tables (owner varchar(30), table_name varchar(30))");
      try {
        st.executeUpdate("insert into all_tables values ('SCOTT', 'FAMILY')");
        st.executeUpdate("insert into all_tables values ('HR', 'FAMILY')");
        // The raw connection is wrapped in an OracleDatabaseImpl so the registered lister queries
        // it directly, with no IDE connection involved.
        DBObjectLister lister = DBObjectRegistry.getInstance().createLister(RDFModel.TYPE, "Oracle Database", 190,
            new OracleDatabaseImpl(conn));
        List<String> found = new ArrayList<>();
        // FAMILY exists under SCOTT and under HR. The criteria name SCOTT and FAMILY, so a lister
        // that ignored the schema would return two entries instead of one.
        for (DBObjectLister.ObjectInfo info : lister.listObjects(new DBObjectCriteria<>("SCOTT", "FAMILY"))) {
          // Each entry is written as type, then schema.name, for example "RDFModel SCOTT.FAMILY".
          found.add(info.getType() + " " + info.getSchema().getName() + "." + info.getName());
        }
        assertEquals(List.of("RDFModel SCOTT.FAMILY"), found);
      } finally {
        st.executeUpdate("drop table all_tables");
      }
    }
    // The SPARQL window is looked up through the factory registered for the RDF graph view type,
    // using the window's own view id.
    Dockable window = DockStation.getDockStation().getDockableFactory(RDFGraphDockableFactory.VIEW_TYPE)
        .getDockable(new ViewId(SPARQLDockableWindow.getViewId()));
    assertEquals(1, DockStation.getDockStation().getDockableStatus(window));
    // The window's GUI is expected to be a JPanel with a titled border; the casts fail if either
    // differs.
    assertEquals("SPARQL", ((TitledBorder) ((JPanel) window.getGUI()).getBorder()).getTitle());
  }

  @Test
  void theHostStartsTheSparqlHighlightAddin() throws Exception {
    startHost();
    // A non-null error style shows that the addin's start-up ran. The two mark colors it registers
    // for the overview margin are checked next.
    assertNotNull(SPARQLHighlightAddin.getErrorHighlightStyle(), "the addin ran");
    assertEquals(Color.MAGENTA, FileOverviewMargin.getMarkColor("COMPILED_WITH_ERROR"));
    assertEquals(Color.ORANGE, FileOverviewMargin.getMarkColor("COMPILED_WITH_WARNING"));
  }

  /** The RDF navigator (186's descriptor, under each Oracle connection) lists the network's models (MDSYS.RDF_MODEL$, made
   *  here for the emulator); a model's Drop... opens its dialog on the MDSYS network (the folder's), whose statement drops
   *  that model; a network index's Drop... drops its index code (a column of its row). */
  @Test
  void theRdfNavigatorListsTheModelsAndDropsOne() throws Exception {
    startHost();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-rdf", p);
    // Set before the navigator is shown below, as in the other navigator tests.
    oracle.dbtools.raptor.navigator.db.DBNavigatorWindow.setContextSupportClass(oracle.dbtools.raptor.standalone.RaptorContextSupport.class);
    try (Statement st = Connections.getInstance().getConnection("emulator-rdf").createStatement()) {
      // Both tables are created through the registered connection itself, so the navigator sees
      // them on the session it uses. They are dropped, and the connection removed, in the finally
      // block.
      st.executeUpdate("create table mdsys.rdf_model$ (model_name varchar(128), model_type varchar(40))");
      st.executeUpdate("create table mdsys.sem_network_index_info (index_name varchar(128), index_code varchar(30))");
      try {
        // FAMILY has model type M and VM1 has type V; only FAMILY is expected under Models.
        st.executeUpdate("insert into mdsys.rdf_model$ values ('FAMILY', 'M'), ('VM1', 'V')");
        st.executeUpdate("insert into mdsys.sem_network_index_info values ('RDF_LNK_PCSGM_IDX', 'PCSGM')");
        SwingUtilities.invokeAndWait(oracle.ide.controller.IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        oracle.dbtools.raptor.navigator.core.NavigatorWindow nav = (oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView();
        oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode conn = NavigatorTest.child(tree,
            (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-rdf");
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode rdf = NavigatorTest.child(tree, conn, "RDF Semantic Graph");
        assertEquals(List.of("FAMILY"), SchedulerNavigatorTest.objects(tree, rdf, "Models"));
        // The suffix depends on the version the driver reports. From 19c on, the expected call is
        // "BEGIN SEM_APIS.DROP_SEM_MODEL('FAMILY', network_owner=>'MDSYS', network_name=>null);
        // END;"; before 19c the suffix is empty and the call names only the model.
        String network = RDFStringUtils.isOracle19cOrAfter(st.getConnection().getMetaData().getDatabaseProductVersion())
            ? ", network_owner=>'MDSYS', network_name=>null" : "";
        assertEquals("BEGIN SEM_APIS.DROP_SEM_MODEL('FAMILY'" + network + "); END;",
            script(nav, NavigatorTest.child(tree, NavigatorTest.child(tree, rdf, "Models"), "FAMILY"), "Drop semantic model"));
        // The folder lists the index by its name, RDF_LNK_PCSGM_IDX.
        assertEquals(List.of("RDF_LNK_PCSGM_IDX"), SchedulerNavigatorTest.objects(tree, rdf, "Network Indexes"));
        // The drop statement uses the row's index code, PCSGM, not the listed index name.
        assertEquals("BEGIN SEM_APIS.DROP_SEM_INDEX('PCSGM'" + network + "); END;",
            script(nav, NavigatorTest.child(tree, NavigatorTest.child(tree, rdf, "Network Indexes"), "RDF_LNK_PCSGM_IDX"), "Drop semantic index"));
      } finally {
        st.executeUpdate("drop table mdsys.rdf_model$");
        st.executeUpdate("drop table mdsys.sem_network_index_info");
        Connections.getInstance().removeConnection("emulator-rdf");
      }
    }
  }

  /** A schema-private network (RDFUSER's NET1#RDF_MODEL$, as 19c names a network's views) is listed under Semantic
   *  Networks with its own models; a model's Drop... opens on that network (its owner and name in the dialog, and from
   *  19c in the statement). */
  @Test
  void theRdfNavigatorListsANamedNetworkAndItsModels() throws Exception {
    startHost();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-rdfnet", p);
    oracle.dbtools.raptor.navigator.db.DBNavigatorWindow.setContextSupportClass(oracle.dbtools.raptor.standalone.RaptorContextSupport.class);
    try (Statement st = Connections.getInstance().getConnection("emulator-rdfnet").createStatement()) {
      // A quoted identifier keeps the exact, case-sensitive name NET1#RDF_MODEL$ in schema
      // rdfuser; the navigator lists network NET1 from this table.
      st.executeUpdate("create table rdfuser.\"NET1#RDF_MODEL$\" (model_name varchar(128), model_type varchar(40))");
      try {
        st.executeUpdate("insert into rdfuser.\"NET1#RDF_MODEL$\" values ('M1', 'M'), ('V1', 'V')");
        SwingUtilities.invokeAndWait(oracle.ide.controller.IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        oracle.dbtools.raptor.navigator.core.NavigatorWindow nav = (oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView();
        oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode conn = NavigatorTest.child(tree,
            (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-rdfnet");
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode rdf = NavigatorTest.child(tree, conn, "RDF Semantic Graph");
        // Only NET1 is listed, because it is the one network table made here.
        assertEquals(List.of("NET1"), SchedulerNavigatorTest.objects(tree, rdf, "Semantic Networks"));
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode net = NavigatorTest.child(tree, NavigatorTest.child(tree, rdf, "Semantic Networks"), "NET1");
        // The type column splits the network's rows into two folders: M1 (type M) under Models, V1
        // (type V) under Virtual Models.
        assertEquals(List.of("M1"), SchedulerNavigatorTest.objects(tree, net, "Models"));
        assertEquals(List.of("V1"), SchedulerNavigatorTest.objects(tree, net, "Virtual Models"));
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode model = NavigatorTest.child(tree, NavigatorTest.child(tree, net, "Models"), "M1");
        List<String> fields = new ArrayList<>();
        String network = RDFStringUtils.isOracle19cOrAfter(st.getConnection().getMetaData().getDatabaseProductVersion())
            ? ", network_owner=>'RDFUSER', network_name=>'NET1'" : "";
        // From 19c on, the statement names the network owner RDFUSER and the network NET1. Before
        // 19c the suffix is empty and only the model is named.
        assertEquals("BEGIN SEM_APIS.DROP_SEM_MODEL('M1'" + network + "); END;", script(nav, model, "Drop semantic model", fields));
        // The dialog's text fields are read in component order: owner, network name, then model
        // name.
        assertEquals(List.of("RDFUSER", "NET1", "M1"), fields);
        // once a dialog's statement has run, the network's folder is read again (here the user's own statement in the
        // box: the emulator has no SEM_APIS)
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode models = NavigatorTest.child(tree, net, "Models");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, model, "Drop...")::doClick);
        java.awt.Dialog dialog = AutoRestTest.waitForTitled("Drop semantic model");
        AutoRestTest.click(dialog, "OK");
        // Both dialogs share a title, so the first must close before the statement dialog is
        // looked for; otherwise the wait could return the first dialog again.
        WorksheetTest.waitUntil(() -> !dialog.isShowing(), () -> "the dialog closed");
        java.awt.Dialog confirm = AutoRestTest.waitForTitled("Drop semantic model");
        // The statement box is replaced with a delete the emulator can run: removing M1's row is
        // what the refreshed folder should then show.
        SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(confirm, javax.swing.JTextArea.class).get(0)
            .setText("delete from rdfuser.\"NET1#RDF_MODEL$\" where model_name = 'M1'"));
        AutoRestTest.click(confirm, "OK");
        // Waits, with an empty loop body, up to 10 seconds for the folder to read again and come
        // up empty.
        for (long end = System.currentTimeMillis() + 10_000; !NavigatorTest.labels(models).isEmpty() && System.currentTimeMillis() < end; Thread.sleep(100)) {
        }
        assertEquals(List.of(), NavigatorTest.labels(models));
      } finally {
        st.executeUpdate("drop table rdfuser.\"NET1#RDF_MODEL$\"");
        Connections.getInstance().removeConnection("emulator-rdfnet");
      }
    }
  }

  /** A model's Rename... by the keyboard: Escape in its name field, which shows the model's name, is Cancel: the dialog
   *  goes and nothing is renamed (the field, a formatted one, took Escape for its own reset of an edit, and the dialog
   *  stayed). */
  @Test
  void escapeInAFilledFieldCancelsTheModelsRename() throws Exception {
    startHost();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-rdfesc", p);
    oracle.dbtools.raptor.navigator.db.DBNavigatorWindow.setContextSupportClass(oracle.dbtools.raptor.standalone.RaptorContextSupport.class);
    try (Statement st = Connections.getInstance().getConnection("emulator-rdfesc").createStatement()) {
      st.executeUpdate("create table rdfuser.\"NET3#RDF_MODEL$\" (model_name varchar(128), model_type varchar(40))");
      try {
        st.executeUpdate("insert into rdfuser.\"NET3#RDF_MODEL$\" values ('M3', 'M')");
        SwingUtilities.invokeAndWait(oracle.ide.controller.IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        oracle.dbtools.raptor.navigator.core.NavigatorWindow nav = (oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView();
        oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode rdf = NavigatorTest.child(tree, NavigatorTest.child(tree,
            (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-rdfesc"), "RDF Semantic Graph");
        // The folder's objects are read first, and the result is discarded; this load lets the
        // NET3 node be found on the next line. The same is done for Models below.
        SchedulerNavigatorTest.objects(tree, rdf, "Semantic Networks");
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode net = NavigatorTest.child(tree, NavigatorTest.child(tree, rdf, "Semantic Networks"), "NET3");
        SchedulerNavigatorTest.objects(tree, net, "Models");
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode model = NavigatorTest.child(tree, NavigatorTest.child(tree, net, "Models"), "M3");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, model, "Rename...")::doClick);
        java.awt.Dialog dialog = AutoRestTest.waitForTitled("Rename model");
        // The name field is found by its component name old_name. get() throws if no field has
        // that name.
        javax.swing.JTextField name = FilesMenuTest.all(dialog, javax.swing.JTextField.class).stream().filter(f -> "old_name".equals(f.getName())).findFirst().get();
        // Focus is requested and then waited for, so the Escape key below reaches the name field
        // and not another component.
        SwingUtilities.invokeAndWait(name::requestFocusInWindow);
        WorksheetTest.waitUntil(name::isFocusOwner, () -> "the name field focused");
        SwingUtilities.invokeAndWait(() -> CloudMigrationTest.key(name, java.awt.event.KeyEvent.VK_ESCAPE));
        // The dialog's state and the field's text are read before dispose, so the assertion
        // reports what Escape did. The dispose comes before the assertion, so a failing assertion
        // still leaves no dialog open.
        boolean showing = dialog.isShowing();
        String text = name.getText();
        SwingUtilities.invokeAndWait(dialog::dispose);
        assertEquals(false, showing, "Escape closed the dialog (its name field read '" + text + "')");
        // M3 is still listed under its own name, so nothing was renamed.
        assertEquals(List.of("M3"), SchedulerNavigatorTest.objects(tree, net, "Models"));
      } finally {
        st.executeUpdate("drop table rdfuser.\"NET3#RDF_MODEL$\"");
        Connections.getInstance().removeConnection("emulator-rdfesc");
      }
    }
  }

  /** An RDF view's Edit R2RML Mapping... (ShowR2RMLEditorAction) opens the R2RML editor on the view's mapping, its triples
   *  read through SEM_MATCH (a JavaDB table function the test makes: the emulator has none) and shown as N-Triples. */
  @Test
  void anRdfViewsMappingOpensInTheR2rmlEditor() throws Exception {
    startHost();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-r2rml", p);
    oracle.dbtools.raptor.navigator.db.DBNavigatorWindow.setContextSupportClass(oracle.dbtools.raptor.standalone.RaptorContextSupport.class);
    try (Statement st = Connections.getInstance().getConnection("emulator-r2rml").createStatement()) {
      st.executeUpdate("create table mdsys.rdf_model$ (model_name varchar(128), model_type varchar(40))");
      // The function's five parameters and seven result columns match the mapping method's VALUES
      // rows. SEM_MODELS returns its argument unchanged.
      st.executeUpdate("CREATE FUNCTION SEM_MATCH(Q VARCHAR(4000), M VARCHAR(400), A INT, B INT, C INT) RETURNS TABLE (S VARCHAR(200), "
          + "S$RDFVTYP VARCHAR(3), P VARCHAR(200), O VARCHAR(200), O$RDFVTYP VARCHAR(3), O$RDFLANG VARCHAR(10), O$RDFLTYP VARCHAR(200)) "
          + "LANGUAGE JAVA PARAMETER STYLE DERBY_JDBC_RESULT_SET READS SQL DATA EXTERNAL NAME '" + SemMatch.class.getName() + ".mapping'");
      st.executeUpdate("CREATE FUNCTION SEM_MODELS(A VARCHAR(128)) RETURNS VARCHAR(400) LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL "
          + "EXTERNAL NAME '" + SemMatch.class.getName() + ".model'");
      // Held outside the try, so the finally block can close the editor even when an assertion
      // fails.
      oracle.ide.editor.Editor[] opened = new oracle.ide.editor.Editor[1];
      try {
        // Model type D puts EMPVIEW under the RDF Views folder.
        st.executeUpdate("insert into mdsys.rdf_model$ values ('EMPVIEW', 'D')");
        SwingUtilities.invokeAndWait(oracle.ide.controller.IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        oracle.dbtools.raptor.navigator.core.NavigatorWindow nav = (oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView();
        oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode rdf = NavigatorTest.child(tree, NavigatorTest.child(tree,
            (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-r2rml"), "RDF Semantic Graph");
        SwingUtilities.invokeAndWait(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, NavigatorTest.child(tree, rdf, "RDF Views"), "EMPVIEW"),
            "Edit R2RML Mapping...")::doClick);
        // Each poll stores the current editor, so the editor that satisfied the wait is the one
        // used afterwards.
        WorksheetTest.waitUntil(() -> (opened[0] = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor())
            instanceof oracle.dbtools.rdfgraph.r2rml.editor.R2RMLEditor, () -> "the R2RML editor opened");
        oracle.dbtools.rdfgraph.r2rml.editor.R2RMLEditor editor = (oracle.dbtools.rdfgraph.r2rml.editor.R2RMLEditor) opened[0];
        WorksheetTest.waitUntil(() -> editor.getTree() != null, () -> "the mapping read");
        javax.swing.JTabbedPane area = Ide.getMainWindow().getEditorArea(); // its tab reads the editor's label (the node's name was its object's)
        assertEquals("EMPVIEW - R2RML", area.getTitleAt(area.getSelectedIndex()));
        String text = editor.getTree().genR2RMLNTriples();
        // The table name's literal comes back N-Triples escaped: the mapping's "EMP", quotes
        // included, is written as "\"EMP\"". The subject template keeps its quoted column name
        // escaped the same way.
        assertTrue(text.contains("<http://example.com/map#TM_EMP> <http://www.w3.org/ns/r2rml#logicalTable> ")
            && text.contains("<http://www.w3.org/ns/r2rml#tableName> \"\\\"EMP\\\"\"") && text.contains("\"http://example.com/emp/{\\\"EMPNO\\\"}\""), text);
        // Commit mapping to: the mapping's triples go to a new staging table, from which the view model is made (the
        // emulator has no SEM_APIS: its error)
        javax.swing.JButton[] commit = new javax.swing.JButton[1]; // on the editor's tool bar, above it in its tab
        // The button sits on the editor's tool bar, which may appear after the tree. The lookup is
        // repeated until a button with this text exists.
        WorksheetTest.waitUntil(() -> (commit[0] = FilesMenuTest.all(area, javax.swing.JButton.class).stream()
            .filter(b -> "Commit mapping to".equals(b.getText())).findFirst().orElse(null)) != null, () -> "the tool bar");
        // invokeLater because the click ends in a modal error dialog.
        SwingUtilities.invokeLater(commit[0]::doClick);
        java.awt.Dialog error = AutoRestTest.waitForTitled("Commit mapping create rdfview");
        // The error is found by any label whose text mentions SEM_APIS. String.valueOf turns a
        // label with no text into "null" instead of throwing.
        assertTrue(FilesMenuTest.all(error, javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("SEM_APIS")));
        AutoRestTest.click(error, "OK");
        List<String> staged = new ArrayList<>();
        // Staging tables are found by the name pattern R2RML%. Columns 2 and 3 of the metadata row
        // are the table's schema and name, each quoted into a full name, and each table is read
        // and then dropped.
        try (java.sql.ResultSet tables = st.getConnection().getMetaData().getTables(null, null, "R2RML%", null)) {
          while (tables.next()) {
            String staging = "\"" + tables.getString(2) + "\".\"" + tables.getString(3) + "\"";
            // Ordering by the predicate column makes the row order fixed: logicalTable,
            // subjectMap, tableName, template.
            try (java.sql.ResultSet rows = st.executeQuery("select rdf$stc_sub, rdf$stc_pred, rdf$stc_obj from " + staging + " order by 2")) {
              while (rows.next()) {
                // The r2rml namespace is shortened to rr: so the assertion text stays short.
                staged.add(rows.getString(1) + " " + rows.getString(2).replace("http://www.w3.org/ns/r2rml#", "rr:") + " " + rows.getString(3));
              }
            }
            st.executeUpdate("drop table " + staging);
          }
        }
        // Four staged triples, one for each row the mapping function returns.
        assertEquals(4, staged.size(), staged.toString());
        // The first row by predicate is the map's logicalTable. Its object is a blank node, so
        // only the "_:" prefix is checked, not its label.
        assertTrue(staged.get(0).startsWith("<http://example.com/map#TM_EMP> <rr:logicalTable> _:"), staged.toString());
      } finally {
        // The editor is closed before its functions and table are dropped.
        if (opened[0] != null) {
          SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(opened[0]));
        }
        st.executeUpdate("drop table mdsys.rdf_model$");
        st.executeUpdate("DROP FUNCTION SEM_MATCH");
        st.executeUpdate("DROP FUNCTION SEM_MODELS");
        Connections.getInstance().removeConnection("emulator-r2rml");
      }
    }
  }

  /** Commit mapping to whose mapping holds a term longer than the staging table's 4000 characters (a
   *  table name here) tells the refusal and gives the connection back its auto-commit (it was left off, so what was run
   *  on the connection afterwards stayed uncommitted, unseen by other sessions). */
  @Test
  void aMappingTheStagingTableRefusesLeavesItsConnectionCommittingAsBefore() throws Exception {
    startHost();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-r2rmllong", p);
    oracle.dbtools.raptor.navigator.db.DBNavigatorWindow.setContextSupportClass(oracle.dbtools.raptor.standalone.RaptorContextSupport.class);
    try (Statement st = Connections.getInstance().getConnection("emulator-r2rmllong").createStatement()) {
      st.executeUpdate("create table mdsys.rdf_model$ (model_name varchar(128), model_type varchar(40))");
      // The object column is widened to 5000 characters so the 4,100-character table name passes
      // through SEM_MATCH; the staging table is what refuses it.
      st.executeUpdate("CREATE FUNCTION SEM_MATCH(Q VARCHAR(4000), M VARCHAR(400), A INT, B INT, C INT) RETURNS TABLE (S VARCHAR(200), "
          + "S$RDFVTYP VARCHAR(3), P VARCHAR(200), O VARCHAR(5000), O$RDFVTYP VARCHAR(3), O$RDFLANG VARCHAR(10), O$RDFLTYP VARCHAR(200)) "
          + "LANGUAGE JAVA PARAMETER STYLE DERBY_JDBC_RESULT_SET READS SQL DATA EXTERNAL NAME '" + SemMatch.class.getName() + ".longMapping'");
      st.executeUpdate("CREATE FUNCTION SEM_MODELS(A VARCHAR(128)) RETURNS VARCHAR(400) LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL "
          + "EXTERNAL NAME '" + SemMatch.class.getName() + ".model'");
      oracle.ide.editor.Editor[] opened = new oracle.ide.editor.Editor[1];
      try {
        st.executeUpdate("insert into mdsys.rdf_model$ values ('LONGVIEW', 'D')");
        SwingUtilities.invokeAndWait(oracle.ide.controller.IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        oracle.dbtools.raptor.navigator.core.NavigatorWindow nav = (oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView();
        oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode rdf = NavigatorTest.child(tree, NavigatorTest.child(tree,
            (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-r2rmllong"), "RDF Semantic Graph");
        SwingUtilities.invokeAndWait(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, NavigatorTest.child(tree, rdf, "RDF Views"), "LONGVIEW"),
            "Edit R2RML Mapping...")::doClick);
        WorksheetTest.waitUntil(() -> (opened[0] = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor())
            instanceof oracle.dbtools.rdfgraph.r2rml.editor.R2RMLEditor, () -> "the R2RML editor opened");
        oracle.dbtools.rdfgraph.r2rml.editor.R2RMLEditor editor = (oracle.dbtools.rdfgraph.r2rml.editor.R2RMLEditor) opened[0];
        WorksheetTest.waitUntil(() -> editor.getTree() != null, () -> "the mapping read");
        javax.swing.JTabbedPane area = Ide.getMainWindow().getEditorArea();
        javax.swing.JButton[] commit = new javax.swing.JButton[1];
        WorksheetTest.waitUntil(() -> (commit[0] = FilesMenuTest.all(area, javax.swing.JButton.class).stream()
            .filter(b -> "Commit mapping to".equals(b.getText())).findFirst().orElse(null)) != null, () -> "the tool bar");
        SwingUtilities.invokeLater(commit[0]::doClick);
        // The refusal comes from the staging step, so this error dialog's title names staging
        // instead of the view step.
        java.awt.Dialog error = AutoRestTest.waitForTitled("Commit mapping create staging");
        // All label texts are joined, so the message is found however the dialog splits it across
        // labels.
        String told = FilesMenuTest.all(error, javax.swing.JLabel.class).stream().map(l -> String.valueOf(l.getText())).reduce("", String::concat);
        AutoRestTest.click(error, "OK");
        assertTrue(told.contains("to length 4000"), told); // the staging insert's refusal
        assertTrue(st.getConnection().getAutoCommit(), "the connection commits each statement again");
      } finally {
        if (opened[0] != null) {
          SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(opened[0]));
        }
        // Auto-commit is set on again in every case. Under JDBC, switching it on also commits any
        // open transaction, so the cleanup drops below are not left pending.
        st.getConnection().setAutoCommit(true);
        // Staging names are collected into a list first, and dropped only after the metadata rows
        // have been read.
        try (java.sql.ResultSet tables = st.getConnection().getMetaData().getTables(null, null, "R2RML%", null)) {
          List<String> staging = new ArrayList<>();
          while (tables.next()) {
            staging.add("\"" + tables.getString(2) + "\".\"" + tables.getString(3) + "\"");
          }
          for (String t : staging) {
            st.executeUpdate("drop table " + t);
          }
        }
        st.executeUpdate("drop table mdsys.rdf_model$");
        st.executeUpdate("DROP FUNCTION SEM_MATCH");
        st.executeUpdate("DROP FUNCTION SEM_MODELS");
        Connections.getInstance().removeConnection("emulator-r2rmllong");
      }
    }
  }

  /** The R2RML editor left open while the navigator's Disconnect closes its connection: Commit mapping to checks the model
   *  and stages the mapping on the connection opened again (it read the one closed: "Model doesnt exist", then "No current
   *  connection."), the emulator's refusal of SEM_APIS as before the Disconnect. */
  @Test
  void theR2rmlEditorCommitsAfterItsConnectionIsDisconnected() throws Exception {
    startHost();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-r2rml-lost", p);
    oracle.dbtools.raptor.navigator.db.DBNavigatorWindow.setContextSupportClass(oracle.dbtools.raptor.standalone.RaptorContextSupport.class);
    // A separate driver connection sets up and cleans up, because the registered connection is
    // closed partway through the test.
    try (Connection own = DriverManager.getConnection(OracleEmulator.url()); Statement st = own.createStatement()) {
      st.executeUpdate("create table mdsys.rdf_model$ (model_name varchar(128), model_type varchar(40))");
      st.executeUpdate("CREATE FUNCTION SEM_MATCH(Q VARCHAR(4000), M VARCHAR(400), A INT, B INT, C INT) RETURNS TABLE (S VARCHAR(200), "
          + "S$RDFVTYP VARCHAR(3), P VARCHAR(200), O VARCHAR(200), O$RDFVTYP VARCHAR(3), O$RDFLANG VARCHAR(10), O$RDFLTYP VARCHAR(200)) "
          + "LANGUAGE JAVA PARAMETER STYLE DERBY_JDBC_RESULT_SET READS SQL DATA EXTERNAL NAME '" + SemMatch.class.getName() + ".mapping'");
      st.executeUpdate("CREATE FUNCTION SEM_MODELS(A VARCHAR(128)) RETURNS VARCHAR(400) LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL "
          + "EXTERNAL NAME '" + SemMatch.class.getName() + ".model'");
      oracle.ide.editor.Editor[] opened = new oracle.ide.editor.Editor[1];
      try {
        st.executeUpdate("insert into mdsys.rdf_model$ values ('EMPVIEW', 'D')");
        SwingUtilities.invokeAndWait(oracle.ide.controller.IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        oracle.dbtools.raptor.navigator.core.NavigatorWindow nav = (oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView();
        oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode rdf = NavigatorTest.child(tree, NavigatorTest.child(tree,
            (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-r2rml-lost"), "RDF Semantic Graph");
        SwingUtilities.invokeAndWait(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, NavigatorTest.child(tree, rdf, "RDF Views"), "EMPVIEW"),
            "Edit R2RML Mapping...")::doClick);
        WorksheetTest.waitUntil(() -> (opened[0] = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor())
            instanceof oracle.dbtools.rdfgraph.r2rml.editor.R2RMLEditor, () -> "the R2RML editor opened");
        javax.swing.JButton[] commit = new javax.swing.JButton[1];
        WorksheetTest.waitUntil(() -> (commit[0] = FilesMenuTest.all(Ide.getMainWindow().getEditorArea(), javax.swing.JButton.class).stream()
            .filter(b -> "Commit mapping to".equals(b.getText())).findFirst().orElse(null)) != null, () -> "the tool bar");
        // The registered connection is closed while the editor stays open. The next commit has to
        // open a connection again.
        SwingUtilities.invokeAndWait(() -> Connections.getInstance().closeConnection("emulator-r2rml-lost"));
        SwingUtilities.invokeLater(commit[0]::doClick);
        // The same SEM_APIS error as a run on an open connection shows that the commit got as far
        // as the view step on a reopened connection.
        java.awt.Dialog error = AutoRestTest.waitForTitled("Commit mapping create rdfview");
        assertTrue(FilesMenuTest.all(error, javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("SEM_APIS")));
        AutoRestTest.click(error, "OK");
      } finally {
        if (opened[0] != null) {
          SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(opened[0]));
        }
        // Leftover staging tables are read through the test's own connection, since the registered
        // one may be closed.
        List<String> staging = new ArrayList<>();
        try (java.sql.ResultSet tables = own.getMetaData().getTables(null, null, "R2RML%", null)) {
          while (tables.next()) {
            staging.add("\"" + tables.getString(2) + "\".\"" + tables.getString(3) + "\"");
          }
        }
        for (String table : staging) {
          st.executeUpdate("drop table " + table);
        }
        st.executeUpdate("drop table mdsys.rdf_model$");
        st.executeUpdate("DROP FUNCTION SEM_MODELS");
        st.executeUpdate("DROP FUNCTION SEM_MATCH");
        Connections.getInstance().removeConnection("emulator-r2rml-lost");
      }
    }
  }

  /** The R2RML editor's Delete below an expanded triples map removes the map of the selected row (it took the row number,
   *  less one, for the map's index: past the maps, so nothing was asked or removed). */
  @Test
  void theR2rmlEditorsDeleteRemovesTheSelectedTriplesMap() throws Exception {
    startHost();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-r2rml-delete", p);
    oracle.dbtools.raptor.navigator.db.DBNavigatorWindow.setContextSupportClass(oracle.dbtools.raptor.standalone.RaptorContextSupport.class);
    try (Connection own = DriverManager.getConnection(OracleEmulator.url()); Statement st = own.createStatement()) {
      st.executeUpdate("create table mdsys.rdf_model$ (model_name varchar(128), model_type varchar(40))");
      st.executeUpdate("CREATE FUNCTION SEM_MATCH(Q VARCHAR(4000), M VARCHAR(400), A INT, B INT, C INT) RETURNS TABLE (S VARCHAR(200), "
          + "S$RDFVTYP VARCHAR(3), P VARCHAR(200), O VARCHAR(200), O$RDFVTYP VARCHAR(3), O$RDFLANG VARCHAR(10), O$RDFLTYP VARCHAR(200)) "
          + "LANGUAGE JAVA PARAMETER STYLE DERBY_JDBC_RESULT_SET READS SQL DATA EXTERNAL NAME '" + SemMatch.class.getName() + ".mapping'");
      st.executeUpdate("CREATE FUNCTION SEM_MODELS(A VARCHAR(128)) RETURNS VARCHAR(400) LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL "
          + "EXTERNAL NAME '" + SemMatch.class.getName() + ".model'");
      oracle.ide.editor.Editor[] opened = new oracle.ide.editor.Editor[1];
      try {
        st.executeUpdate("insert into mdsys.rdf_model$ values ('EMPVIEW', 'D')");
        SwingUtilities.invokeAndWait(oracle.ide.controller.IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        oracle.dbtools.raptor.navigator.core.NavigatorWindow nav = (oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView();
        oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode rdf = NavigatorTest.child(tree, NavigatorTest.child(tree,
            (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-r2rml-delete"), "RDF Semantic Graph");
        SwingUtilities.invokeAndWait(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, NavigatorTest.child(tree, rdf, "RDF Views"), "EMPVIEW"),
            "Edit R2RML Mapping...")::doClick);
        WorksheetTest.waitUntil(() -> (opened[0] = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor())
            instanceof oracle.dbtools.rdfgraph.r2rml.editor.R2RMLEditor, () -> "the R2RML editor opened");
        oracle.dbtools.rdfgraph.r2rml.editor.R2RMLEditor editor = (oracle.dbtools.rdfgraph.r2rml.editor.R2RMLEditor) opened[0];
        WorksheetTest.waitUntil(() -> editor.getTree() != null, () -> "the mapping read");
        java.awt.Container area = (java.awt.Container) editor.getGUI(); // other tests' editors may still be open
        // Finds a button by exact text inside this editor only; orElseThrow fails the test when no
        // such button exists.
        java.util.function.Function<String, javax.swing.JButton> button = label -> FilesMenuTest.all(area, javax.swing.JButton.class).stream()
            .filter(b -> label.equals(b.getText())).findFirst().orElseThrow();
        // Adding a map makes it the root's second child. Its value is read on the next line so the
        // confirmation can be checked against it.
        SwingUtilities.invokeAndWait(button.apply("Add triples map")::doClick);
        String added = ((oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode) editor.getTree().getRoot().getChildren().get(1)).getValue();
        SwingUtilities.invokeAndWait(() -> { // the view was made again for the added map: TM_EMP opened, the added map chosen
          oracle.javatools.ui.treetable.JTreeTable view = FilesMenuTest.all(area, oracle.javatools.ui.treetable.JTreeTable.class).get(0);
          // Row 1 is TM_EMP. Expanding it puts its child rows before the added map, so the last
          // row, the added map, has a row number that differs from the map's index among the maps.
          view.getTree().expandRow(1);
          view.setRowSelectionInterval(view.getRowCount() - 1, view.getRowCount() - 1);
        });
        // invokeLater because the click opens a modal confirmation.
        SwingUtilities.invokeLater(button.apply("Delete")::doClick);
        java.awt.Dialog confirm = AutoRestTest.waitForTitled("Confirm deletion");
        // The confirmation must name the added map's value, which shows which map the row
        // selection picked.
        assertTrue(FilesMenuTest.all(confirm, javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains(added)));
        AutoRestTest.click(confirm, "Yes");
        // Waits until one map is left; the next line checks that it is TM_EMP.
        WorksheetTest.waitUntil(() -> editor.getTree().getRoot().getChildren().size() == 1, () -> "the map removed");
        assertEquals("<http://example.com/map#TM_EMP>", ((oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode) editor.getTree().getRoot().getChildren().get(0)).getValue());
      } finally {
        if (opened[0] != null) {
          SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(opened[0]));
        }
        st.executeUpdate("drop table mdsys.rdf_model$");
        st.executeUpdate("DROP FUNCTION SEM_MODELS");
        st.executeUpdate("DROP FUNCTION SEM_MATCH");
        Connections.getInstance().removeConnection("emulator-r2rml-delete");
      }
    }
  }

  /** The model wizard on a named network's Models: the chosen N-Triples file is loaded into a new staging table, the
   *  model list is the network's, and the summary's script grants the table and bulk loads it into the model (named
   *  after the file). */
  @Test
  void theModelWizardLoadsAFileForANamedNetwork() throws Exception {
    startHost();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-rdfwiz", p);
    oracle.dbtools.raptor.navigator.db.DBNavigatorWindow.setContextSupportClass(oracle.dbtools.raptor.standalone.RaptorContextSupport.class);
    // The file's name, family.nt, gives the model FAMILY and the staging table family_stab that
    // the checks below expect.
    Path file = Files.createTempDirectory("rdfwiz").resolve("family.nt");
    // Two N-Triples lines, one with a literal object and one with a URI object; the staging count
    // below expects both.
    Files.writeString(file, "<http://ex.org/a> <http://ex.org/p> \"1\" .\n<http://ex.org/b> <http://ex.org/p> <http://ex.org/a> .\n");
    try (Statement st = Connections.getInstance().getConnection("emulator-rdfwiz").createStatement()) {
      st.executeUpdate("create table rdfuser.\"NET2#RDF_MODEL$\" (model_name varchar(128), model_type varchar(40))");
      try {
        st.executeUpdate("insert into rdfuser.\"NET2#RDF_MODEL$\" values ('M2', 'M'), ('V2', 'V')");
        SwingUtilities.invokeAndWait(oracle.ide.controller.IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        oracle.dbtools.raptor.navigator.core.NavigatorWindow nav = (oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView();
        oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode rdf = NavigatorTest.child(tree, NavigatorTest.child(tree,
            (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-rdfwiz"), "RDF Semantic Graph");
        SchedulerNavigatorTest.objects(tree, rdf, "Semantic Networks");
        oracle.dbtools.raptor.navigator.model.NavigatorTreeNode net = NavigatorTest.child(tree, NavigatorTest.child(tree, rdf, "Semantic Networks"), "NET2");
        SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, net, "Models"), "New Model (Wizard)...")::doClick);
        java.awt.Dialog wizard = AutoRestTest.waitForTitled("Create RDF model");
        AutoRestTest.click(wizard, "Browse...");
        javax.swing.JFileChooser chooser = null;
        // The file chooser runs in its own window. For up to 10 seconds, every showing window
        // other than the wizard is searched for a JFileChooser, and the last one found wins.
        for (long end = System.currentTimeMillis() + 10_000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
          for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w.isShowing() && w != wizard && !FilesMenuTest.all(w, javax.swing.JFileChooser.class).isEmpty()) {
              chooser = FilesMenuTest.all(w, javax.swing.JFileChooser.class).get(0);
            }
          }
        }
        javax.swing.JFileChooser files = chooser;
        // Selecting and approving on the event thread closes the chooser with the file, as a
        // user's choice would.
        SwingUtilities.invokeAndWait(() -> {
          files.setSelectedFile(file.toFile());
          files.approveSelection();
        });
        AutoRestTest.click(wizard, "Next >");
        assertEquals("Create RDF model - Step 2 of 4", wizard.getTitle()); // its four steps (the state machine names its first twice)
        // Clicks the option that loads the chosen file into a new staging table before the wizard
        // moves on.
        AutoRestTest.click(wizard, "Load data into staging table");
        AutoRestTest.click(wizard, "Next >");
        List<String> models = new ArrayList<>();
        // Gathers the items of every combo box on this step. The check below needs only that M2 is
        // offered and V2 is not.
        for (javax.swing.JComboBox<?> c : FilesMenuTest.all(wizard, javax.swing.JComboBox.class)) {
          for (int i = 0; i < c.getItemCount(); i++) {
            models.add(String.valueOf(c.getItemAt(i)));
          }
        }
        AutoRestTest.click(wizard, "Next >");
        String script = "";
        // Keeps the last text component whose text mentions SEM_APIS, which is the summary's
        // script.
        for (javax.swing.text.JTextComponent t : FilesMenuTest.all(wizard, javax.swing.text.JTextComponent.class)) {
          script = t.getText().contains("SEM_APIS") ? t.getText() : script;
        }
        // Cancelling leaves the staging table that the load step already filled, which the count
        // below reads.
        AutoRestTest.click(wizard, "Cancel");
        // Both of the file's triples must be in family_stab.
        try (java.sql.ResultSet rs = st.executeQuery("select count(*) from family_stab")) {
          assertTrue(rs.next() && rs.getInt(1) == 2, "the file's two triples in the staging table");
        }
        // Only the named network's regular model M2 is offered, not its virtual model V2.
        assertTrue(models.contains("M2") && !models.contains("V2"), models.toString());
        // The script grants the staging table to MDSYS, then bulk loads into FAMILY, with the
        // connection's user as the table owner.
        assertTrue(script.contains("GRANT SELECT ON family_stab TO MDSYS;\nBEGIN SEM_APIS.BULK_LOAD_FROM_STAGING_TABLE('FAMILY', '"
            + st.getConnection().getMetaData().getUserName() + "', 'family_stab', flags=>"), script);
      } finally {
        st.executeUpdate("drop table rdfuser.\"NET2#RDF_MODEL$\"");
        // The drop is guarded because the staging table exists only if the wizard got as far as
        // the load.
        try {
          st.executeUpdate("drop table family_stab");
        } catch (java.sql.SQLException e) {
          // not made
        }
        Connections.getInstance().removeConnection("emulator-rdfwiz");
      }
    }
  }

  /** The model wizard's Prepare Load page, left by Back and entered again after another file was
   *  chosen, names the file its Load reads (it kept showing the first one). */
  @Test
  void theModelWizardsPrepareLoadPageShowsTheFileChosenAfterBack() throws Exception {
    startHost();
    java.util.Properties p = new java.util.Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-rdfback", p);
    oracle.dbtools.raptor.navigator.db.DBNavigatorWindow.setContextSupportClass(oracle.dbtools.raptor.standalone.RaptorContextSupport.class);
    Path dir = Files.createTempDirectory("rdfback");
    // Two one-triple files in one directory, so the two paths differ only by file name.
    Path first = Files.writeString(dir.resolve("first.nt"), "<http://ex.org/a> <http://ex.org/p> \"1\" .\n");
    Path second = Files.writeString(dir.resolve("second.nt"), "<http://ex.org/b> <http://ex.org/p> \"2\" .\n");
    try {
      SwingUtilities.invokeAndWait(oracle.ide.controller.IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
      oracle.dbtools.raptor.navigator.core.NavigatorWindow nav = (oracle.dbtools.raptor.navigator.core.NavigatorWindow) Ide.getMainWindow().getLastActiveView();
      oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
      oracle.dbtools.raptor.navigator.model.NavigatorTreeNode rdf = NavigatorTest.child(tree, NavigatorTest.child(tree,
          (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-rdfback"), "RDF Semantic Graph");
      SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, rdf, "Models"), "New Model (Wizard)...")::doClick);
      java.awt.Dialog wizard = AutoRestTest.waitForTitled("Create RDF model");
      try {
        // First file, Next, Back, second file, Next: the Prepare Load page is entered a second
        // time after a different choice.
        browse(wizard, first);
        AutoRestTest.click(wizard, "Next >");
        AutoRestTest.click(wizard, "< Back");
        browse(wizard, second);
        AutoRestTest.click(wizard, "Next >");
        List<String> shown = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
          // The Prepare Load page shows its file in a read-only field, so only showing,
          // non-editable text fields are collected.
          for (javax.swing.JTextField t : FilesMenuTest.all(wizard, javax.swing.JTextField.class)) {
            if (t.isShowing() && !t.isEditable()) {
              shown.add(t.getText());
            }
          }
        });
        // Exactly one such field, holding the second file's path.
        assertEquals(List.of(second.toFile().toString()), shown);
      } finally {
        // Cancel runs whether or not the check passed, so the modal wizard never stays open into
        // other tests.
        AutoRestTest.click(wizard, "Cancel");
      }
    } finally {
      Connections.getInstance().removeConnection("emulator-rdfback");
    }
  }

  /** Chooses file with the wizard's Browse... */
  private static void browse(java.awt.Dialog wizard, Path file) throws Exception {
    // Finds the chooser as the wizard test does. If none appears within 10 seconds, files is null
    // and the event-thread call fails with the NullPointerException wrapped.
    AutoRestTest.click(wizard, "Browse...");
    javax.swing.JFileChooser chooser = null;
    for (long end = System.currentTimeMillis() + 10_000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        if (w.isShowing() && w != wizard && !FilesMenuTest.all(w, javax.swing.JFileChooser.class).isEmpty()) {
          chooser = FilesMenuTest.all(w, javax.swing.JFileChooser.class).get(0);
        }
      }
    }
    javax.swing.JFileChooser files = chooser;
    SwingUtilities.invokeAndWait(() -> {
      files.setSelectedFile(file.toFile());
      files.approveSelection();
    });
  }

  /** The statement the node's Drop... dialog (titled title) shows once its OK is pressed; the run is cancelled there. */
  private static String script(oracle.dbtools.raptor.navigator.core.NavigatorWindow nav,
      oracle.dbtools.raptor.navigator.model.NavigatorTreeNode node, String title) throws Exception {
    // Collects the dialog's fields into a throwaway list that the caller never sees.
    return script(nav, node, title, new ArrayList<>());
  }

  /** The same, the dialog's text fields (the network owner and name first) added to fields. */
  private static String script(oracle.dbtools.raptor.navigator.core.NavigatorWindow nav,
      oracle.dbtools.raptor.navigator.model.NavigatorTreeNode node, String title, List<String> fields) throws Exception {
    // invokeLater because Drop... opens a modal dialog.
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node, "Drop...")::doClick);
    java.awt.Dialog dialog = AutoRestTest.waitForTitled(title);
    // Every text component's text is added to fields in component order before OK is pressed.
    for (javax.swing.text.JTextComponent t : FilesMenuTest.all(dialog, javax.swing.text.JTextComponent.class)) {
      fields.add(t.getText());
    }
    // OK closes the first dialog and opens a second with the same title that holds the statement.
    AutoRestTest.click(dialog, "OK");
    // Waiting for the first dialog to close makes the next title lookup find the second dialog,
    // not the first.
    WorksheetTest.waitUntil(() -> !dialog.isShowing(), () -> "the dialog closed");
    java.awt.Dialog script = AutoRestTest.waitForTitled(title);
    // The statement is the first text area of the second dialog.
    String text = FilesMenuTest.all(script, javax.swing.JTextArea.class).get(0).getText();
    // Cancel means nothing runs. The wait for it to close lets the next call look for the same
    // title without finding this dialog.
    AutoRestTest.click(script, "Cancel");
    WorksheetTest.waitUntil(() -> !script.isShowing(), () -> "the script closed");
    return text;
  }

  /** A node of the default (MDSYS) semantic network, as the RDF navigator hands it to a dialog. */
  private static DBObject model(String name) {
    // The inner URL names schema RDFUSER and type SEM_MODEL on connection "nowhere", and the outer
    // one adds the object's name. The dictionary gives the network owner MDSYS and sets a network
    // name entry as well.
    DBObject model = new DBObject(DBURLFormatHelper.getURL(
        DBURLFormatHelper.getURL("sqldev", "nowhere", null, "RDFUSER", "SEM_MODEL"), name));
    model.getDictionary().put("NETWORK_OWNER", "MDSYS");
    model.getDictionary().put("NETWORK_NAME", "");
    return model;
  }

  /**
   * Unlike the search in SchemaBrowserTest, this one checks c itself first, then every child's
   * subtree in order, and returns the first match or null.
   */
  private static Component named(Component c, String name) {
    if (name.equals(c.getName())) {
      return c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        Component found = named(child, name);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The direct-mapping RDF view dialog offers the schema's tables (user_tables: the test makes one
   *  whose rows it chooses, in a schema of its own) and builds the CREATE_RDFVIEW_MODEL call of the chosen ones. */
  @Test
  void theRdfViewDialogListsTheTablesAndBuildsItsStatement() throws Exception {
    startHost();
    Connections.getInstance();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url());
        Statement st = conn.createStatement()) {
      // user_tables is created in its own schema, rdfview. Setting that schema as current lets the
      // dialog's unqualified query read this table.
      st.executeUpdate("create table rdfview.user_tables (table_name varchar(128))");
      try {
        st.execute("set schema rdfview");
        // Three rows, of which EMP and DEPT must be offered, in that order. SYS_LOG must be left
        // out, so the list has exactly two entries.
        st.executeUpdate("insert into user_tables values ('EMP'), ('DEPT'), ('SYS_LOG')");
        CreateRDFViewDMAction dialog = new CreateRDFViewDMAction();
        dialog.setDBObject(model("M1"));
        dialog.createPanel(conn);
        // The shuttle is the first control of the source_tables tab. Its available list is found
        // by component name lstFrom.
        StringShuttleControl tables = (StringShuttleControl) dialog.getAdditionalTab("source_tables").getControls().get(0);
        JList<?> available = (JList<?>) named(tables.getUI(), "lstFrom");
        assertEquals(List.of("EMP", "DEPT"), List.of(available.getModel().getElementAt(0), available.getModel().getElementAt(1)));
        assertEquals(2, available.getModel().getSize());
        // EMP is moved to the chosen side, and DEPT stays available.
        tables.resetListContents(List.of("EMP"), List.of("DEPT"));
        String user = conn.getMetaData().getUserName();
        // Only the chosen EMP appears, quoted with the connection's user as owner. The model name
        // modelDM and the prefix are the dialog's defaults.
        assertEquals("BEGIN SEM_APIS.CREATE_RDFVIEW_MODEL(model_name=>'modelDM', tables=>SYS.ODCIVarchar2List('\"" + user
            + "\".\"EMP\"'), prefix=>'http://example.org/', options=>null); END;", dialog.getScript());
      } finally {
        st.executeUpdate("drop table rdfview.user_tables");
      }
    }
  }

  /** The bulk load dialog (a long action dialog) loads the staging table into the model, with the
   *  application table's indexes made unusable before and rebuilt after, at the chosen parallelism. */
  @Test
  void theBulkLoadDialogBuildsTheLoadBetweenTheIndexSteps() throws Exception {
    startHost();
    Connections.getInstance();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url())) {
      BulkLoadFromStagingActionDialog dialog = new BulkLoadFromStagingActionDialog();
      dialog.setDBObject(model("M1"));
      // createEditPane and getScript are not reachable from the test, so both are looked up on
      // LongActionDialog and opened with setAccessible.
      Method createEditPane = LongActionDialog.class.getDeclaredMethod("createEditPane", Connection.class);
      createEditPane.setAccessible(true);
      createEditPane.invoke(dialog, conn);
      for (ActionControl control : dialog.getPropertiesTab().getControls()) {
        if ("model_name".equals(control.getName())) {
          ((ComboBoxActionControl) control).reset("M1");
        } else if ("table_name".equals(control.getName())) {
          ((ComboBoxActionControl) control).reset("STAGE");
        }
      }
      Method getScript = LongActionDialog.class.getDeclaredMethod("getScript");
      getScript.setAccessible(true);
      String script = (String) getScript.invoke(dialog);
      // The script's steps are separated by a line holding only a slash; three steps means
      // unusable, load, then rebuild.
      String[] steps = script.split("\n/\n");
      assertEquals(3, steps.length, script);
      // The first step marks indexes unusable, found through MDSYS.RDF_MODEL$ m for model M1.
      assertTrue(steps[0].contains("UNUSABLE") && steps[0].contains("MDSYS.RDF_MODEL$ m") && steps[0].contains("m.model_name = 'M1'"), steps[0]);
      // The load names model M1, the connection's user and table STAGE, and the flags, comments
      // and other options are left at the dialog's defaults.
      assertEquals("BEGIN SEM_APIS.BULK_LOAD_FROM_STAGING_TABLE('M1', '" + conn.getMetaData().getUserName()
          + "', 'STAGE', flags=>'  PARSE ', start_comment=>null, end_comment=>null); END;", steps[1]);
      // The rebuild uses the default parallel degree 1.
      assertTrue(steps[2].contains("REBUILD PARALLEL ' || '1' || ' '"), steps[2]);
      // with the event trace table asked for, its block is a step of its own (it ran into the next block): run, it makes
      // the table, and the steps after it are refused (the emulator has no network)
      for (ActionControl control : dialog.getPropertiesTab().getControls()) {
        // Turning on the event trace table adds its block as a separate step, four in all.
        if ("create_et_tab".equals(control.getName())) {
          ((BooleanCheckBoxActionControl) control).set(true);
        }
      }
      String traced = (String) getScript.invoke(dialog);
      assertEquals(4, traced.split("\n/\n").length, traced);
      try (Statement st = conn.createStatement()) { // as the dialog's task runs it
        // The script processor runs the four steps on conn. The context gives only the connection
        // and the traced script, and null for the rest. The run must throw, and the trace table it
        // made first is dropped afterwards.
        org.junit.jupiter.api.Assertions.assertThrows(Exception.class,
            () -> new oracle.dbtools.raptor.ui.actions.SQLScriptProcessor().processScript(new oracle.dbtools.raptor.ui.actions.ScriptProcessorContext() {
              public Component getParent() { return null; }
              public Connection getConnection() { return conn; }
              public String getConnectionName() { return null; }
              public java.util.Properties getConnectionProperties() { return null; }
              public String getActionTitle() { return "bulk load"; }
              public String getScript() { return traced; }
              public String getParameter(String param) { return null; }
            }));
        st.executeUpdate("drop table rdf$et_tab");
      }
    }
  }

  /** The entailment dialog builds CREATE_ENTAILMENT of the chosen models and rulebases (the network's
   *  lists: MDSYS.RDF_MODEL$, which the emulator cannot name, so the test chooses), its options
   *  joined by commas with the degree of parallelism last. */
  @Test
  void theEntailmentDialogBuildsItsStatementWithItsOptions() throws Exception {
    startHost();
    Connections.getInstance();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url())) {
      CreateEntailmentActionDialog dialog = new CreateEntailmentActionDialog();
      dialog.setDBObject(model("M1"));
      dialog.createPanel(conn);
      ((StringShuttleControl) dialog.getAdditionalTab("models_in").getControls().get(0)).resetListContents(List.of("M1"), List.of());
      ((StringShuttleControl) dialog.getAdditionalTab("rulebases_in").getControls().get(0)).resetListContents(List.of("OWLPRIME"), List.of());
      for (ActionControl control : dialog.getPropertiesTab().getControls()) {
        // INC checked and a degree of 4 give the options text 'INC=T,DOP=4': INC first, DOP last,
        // joined by a comma.
        if ("INC".equals(control.getName())) {
          ((BooleanCheckBoxActionControl) control).set(true);
        } else if ("dop".equals(control.getName())) {
          ((SpinnerActionControl) control).set(4);
        }
      }
      // The index name myrule_idx_mymodel and REACH_CLOSURE are the dialog's defaults.
      assertEquals("BEGIN SEM_APIS.CREATE_ENTAILMENT('myrule_idx_mymodel', SEM_MODELS('M1'), SEM_RULEBASES('OWLPRIME'), "
          + "SEM_APIS.REACH_CLOSURE, '', 'INC=T,DOP=4'); END;", dialog.getScript());
    }
  }

  /** A model's or a rulebase's name may hold a dollar sign: Analyze Model and Drop Rule put it into their statements as it is
   *  (read as a group reference, "$1" failed with "No group 1"). */
  @Test
  void aNameWithADollarSignGoesIntoTheStatementAsItIs() throws Exception {
    startHost();
    Connections.getInstance();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url())) {
      AnalyzeModelActionDialog analyze = new AnalyzeModelActionDialog();
      // The model name M$1 must appear verbatim, dollar sign and all, in the analyze call.
      analyze.setDBObject(model("M$1"));
      analyze.createPanel(conn);
      assertEquals("BEGIN SEM_APIS.ANALYZE_MODEL('M$1', degree=>1); END;", analyze.getScript());
      DropRuleActionDialog drop = new DropRuleActionDialog();
      // The rulebase RB$1 becomes the table MDSYS.RDFR_RB$1, and the rule R$1 its quoted key. Both
      // keep their dollar signs.
      drop.setDBObject(model("RB$1"));
      drop.createPanel(conn);
      for (ActionControl control : drop.getPropertiesTab().getControls()) {
        if ("rule_name".equals(control.getName())) {
          ((ComboBoxActionControl) control).reset("R$1");
        }
      }
      assertEquals("DELETE FROM MDSYS.RDFR_RB$1 WHERE rule_name = 'R$1'", drop.getScript());
    }
  }

  /** The network index's Alter Index on Model... dialog offers the index commands (a TABLE(SYS.ODCIVARCHAR2LIST(..)) query)
   *  and the database's tablespaces, builds ALTER_SEM_INDEX_ON_MODEL of the chosen ones, and the emulator, which has no
   *  SEM_APIS, refuses its run as the maker's database does (PLS-00201). */
  @Test
  void theAlterIndexDialogListsItsCommandsAndTablespacesAndRunsItsStatement() throws Exception {
    startHost();
    Connections.getInstance();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url())) {
      AlterIndexOnModelActionDialog dialog = new AlterIndexOnModelActionDialog();
      DBObject index = model("RDF_LNK_PCSGM_IDX");
      // The index code PCSGM is what the statement names, not the index name.
      index.getDictionary().put("INDEX_CODE", "PCSGM");
      dialog.setDBObject(index);
      dialog.createPanel(conn);
      for (ActionControl control : dialog.getPropertiesTab().getControls()) {
        // list is null for every control that is not a combo box. Each branch that uses it handles
        // a control read as a combo box.
        javax.swing.JComboBox<?> list = control instanceof ComboBoxActionControl ? ((ComboBoxActionControl) control).getUI() : null;
        if ("command".equals(control.getName())) {
          assertEquals(List.of("REBUILD", "UNUSABLE"), List.of(list.getItemAt(0), list.getItemAt(1)));
          ((ComboBoxActionControl) control).reset("UNUSABLE");
        } else if ("tablespace_name".equals(control.getName())) {
          // The tablespace list ends with USERS.
          assertEquals("USERS", list.getItemAt(list.getItemCount() - 1));
          ((ComboBoxActionControl) control).reset("USERS");
        } else if ("model_name".equals(control.getName())) {
          ((ComboBoxActionControl) control).reset("M1");
        }
      }
      String script = dialog.getScript();
      assertEquals("BEGIN SEM_APIS.ALTER_SEM_INDEX_ON_MODEL('M1', 'PCSGM', 'UNUSABLE', tablespace_name=>'USERS', parallel=>1); END;", script);
      // runScript is reached by reflection. A failure inside it comes back as an
      // InvocationTargetException, whose cause is the driver's error.
      Method run = oracle.dbtools.raptor.ui.actions.ActionDialog.class.getDeclaredMethod("runScript", Connection.class, String.class);
      run.setAccessible(true);
      Throwable refused = org.junit.jupiter.api.Assertions.assertThrows(java.lang.reflect.InvocationTargetException.class,
          () -> run.invoke(dialog, conn, script)).getCause();
      // The whole message is compared, so any change to its wording fails the test.
      assertEquals("ORA-06550: PLS-00201: identifier 'SEM_APIS.ALTER_SEM_INDEX_ON_MODEL' must be declared", refused.getMessage());
    }
  }

  /** The SPARQL endpoint configuration dialog writes the allGraphs section of the chosen models and
   *  rulebases, the first model as firstModel; with no model chosen it says so. */
  @Test
  void theEndpointConfigurationDialogWritesTheChosenGraphs() throws Exception {
    startHost();
    Connections.getInstance();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url())) {
      CreateSPARQLEndpointConfigDialog dialog = new CreateSPARQLEndpointConfigDialog();
      dialog.setDBObject(model("M1"));
      dialog.createPanel(conn);
      // With no model chosen, the script is a single SQL comment.
      assertEquals("--Please select at least one model", dialog.getScript());
      Method run = oracle.dbtools.raptor.ui.actions.ActionDialog.class.getDeclaredMethod("runScript", Connection.class, String.class);
      run.setAccessible(true);
      run.invoke(dialog, conn, dialog.getScript()); // its comment runs nothing
      ((StringShuttleControl) dialog.getAdditionalTab("models_in").getControls().get(0)).resetListContents(List.of("M1", "M2"), List.of());
      ((StringShuttleControl) dialog.getAdditionalTab("rulebases_in").getControls().get(0)).resetListContents(List.of("OWLPRIME"), List.of());
      String config = dialog.getScript();
      // The first chosen model, M1, becomes firstModel, M2 follows as modelName, and the rulebase
      // OWLPRIME comes after. The exact spacing and line breaks are part of the check.
      assertTrue(config.contains("oracle:allGraphs [ oracle:firstModel \"M1\"; \n                  oracle:modelName   \"M2\";\n"
          + "                  oracle:rulebaseName   \"OWLPRIME\";\n ] ."), config);
    }
  }

  /** The regular model dialog, with a new application table chosen, creates the model's triple table
   *  and then the model on it (CREATE_REGULAR_MODEL). */
  @Test
  void theRegularModelDialogCreatesTheTableAndTheModel() throws Exception {
    startHost();
    Connections.getInstance();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url())) {
      CreateRegularModelActionDialog dialog = new CreateRegularModelActionDialog();
      dialog.setDBObject(model("M1"));
      dialog.createPanel(conn);
      for (ActionControl control : dialog.getPropertiesTab().getControls()) {
        // Each control is matched by name. default ignores the rest, so new controls on the dialog
        // do not break the loop.
        switch (control.getName()) {
          case "model_name" -> ((TextBoxActionControl) control).setText("FAMILY");
          case "application_table" -> { // its list's first entry read from SYS.DUAL
            assertEquals("* Create new <Model_Name>_TPL table *", ((ComboBoxActionControl) control).getUI().getItemAt(0));
            ((ComboBoxActionControl) control).reset("* Create new <Model_Name>_TPL table *");
          }
          case "column_name" -> ((ComboBoxActionControl) control).reset("TRIPLE");
          case "tablespace_name" -> ((ComboBoxActionControl) control).reset("USERS");
          default -> { }
        }
      }
      String script = dialog.getScript();
      // The new-table entry creates the table FAMILY_TPL, named from the model, with the chosen
      // column TRIPLE.
      assertTrue(script.contains("EXECUTE IMMEDIATE 'CREATE TABLE FAMILY_TPL(TRIPLE SDO_RDF_TRIPLE_S) ';"), script);
      // The model is then created on that table, column and tablespace.
      assertTrue(script.contains("SEM_APIS.CREATE_SEM_MODEL('FAMILY', 'FAMILY_TPL', 'TRIPLE', 'USERS');"), script);
    }
  }

  /** The external staging load dialog makes the external table over the listed files, the staging
   *  table, and loads the one into the other. */
  @Test
  void theExternalStagingLoadDialogBuildsItsScript() throws Exception {
    startHost();
    Connections.getInstance();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url())) {
      LoadRDFStagingExternalActionDialog dialog = new LoadRDFStagingExternalActionDialog();
      dialog.setDBObject(model("M1"));
      dialog.createPanel(conn);
      // source_table gets EXT_SRC. Every combo box is set to RDF_DIR, which is why the definition,
      // log and bad directories below all read RDF_DIR.
      for (ActionControl control : dialog.getPropertiesTab().getControls()) {
        if ("source_table".equals(control.getName())) {
          ((TextBoxActionControl) control).setText("EXT_SRC");
        } else if (control instanceof ComboBoxActionControl) {
          ((ComboBoxActionControl) control).reset("RDF_DIR");
        }
      }
      String user = conn.getMetaData().getUserName();
      // Split into two steps: creating the external table, then granting, locating, creating the
      // staging table and loading it.
      String[] steps = dialog.getScript().split("\n/\n");
      assertEquals("BEGIN SEM_APIS.CREATE_SOURCE_EXTERNAL_TABLE(source_table=>'EXT_SRC', def_directory=>'RDF_DIR', "
          + "log_directory=>'RDF_DIR', bad_directory=>'RDF_DIR', log_file=>null, bad_file=>null, parallel=>1, "
          + "source_table_owner=>'" + user + "', flags=>null); END;", steps[0]);
      // The file list data1.nt, data2.nt is the dialog's own default; the test never sets it.
      assertTrue(steps[1].startsWith("GRANT SELECT ON EXT_SRC TO MDSYS;\nALTER TABLE EXT_SRC LOCATION ('data1.nt', 'data2.nt');\n"
          + "CREATE TABLE STAGE_TABLE (RDF$STC_GRAPH"), steps[1]);
      // The load reads EXT_SRC into STAGE_TABLE as N-QUAD, with the connection's user owning both
      // tables.
      assertTrue(steps[1].endsWith("BEGIN SEM_APIS.LOAD_INTO_STAGING_TABLE(staging_table=>'STAGE_TABLE', source_table=>'EXT_SRC', "
          + "input_format=>'N-QUAD', parallel=>1, staging_table_owner=>'" + user + "', source_table_owner=>'" + user
          + "', flags=>null); END;"), steps[1]);
    }
  }

  /** Under a Turkish default locale a staging table typed in lower case is named in capitals as the database folds it
   *  (its "i" became a dotted capital: another table). */
  @Test
  void theStagingTablesNameIsFoldedAsTheDatabaseFoldsItUnderATurkishLocale() throws Exception {
    startHost();
    java.util.Locale before = java.util.Locale.getDefault();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url())) {
      LoadRDFStagingExternalActionDialog dialog = new LoadRDFStagingExternalActionDialog();
      dialog.setDBObject(model("M1"));
      dialog.createPanel(conn);
      for (ActionControl control : dialog.getAdditionalTab("staging_tab").getControls()) {
        if ("staging_table".equals(control.getName())) {
          ((TextBoxActionControl) control).setText("rdf_triples");
        }
      }
      // The locale changes after the field is filled and before getScript, so only building the
      // script runs under Turkish rules. There, "rdf_triples" upper-cased by locale would become
      // "RDF_TRİPLES", with a dotted capital I.
      java.util.Locale.setDefault(java.util.Locale.forLanguageTag("tr-TR"));
      String script = dialog.getScript();
      assertTrue(script.contains("CREATE TABLE RDF_TRIPLES (") && script.contains("staging_table=>'RDF_TRIPLES'"), script);
    } finally {
      // The previous default is restored whether or not the check passed, since it is JVM-wide.
      java.util.Locale.setDefault(before);
    }
  }

  /** A SPARQL file opens in the SPARQL editor with its text; its context menu's Query options set the models, the
   *  options, the parallel degree and the dynamic sampling; Run Query sends the text to the chosen connection as SEM_MATCH's query (the
   *  SQL tab shows the statement) and shows the database's answer (the emulator has no SEM_MATCH: its refusal); the
   *  statement opens in a SQL worksheet. */
  @Test
  void aSparqlFileRunsItsQueryThroughSemMatch() throws Exception {
    String query = "PREFIX ex\u00e9: <http://example.com/ns#>\nSELECT ?s WHERE { ?s ex\u00e9:name 'Mary' }\n"; // a prefix of a letter past ASCII
    SPARQLQueryEditor editor = openSparql("family.rq", query);
    assertEquals(query, editor.getCodeArea().getText());
    java.awt.Dialog dialog = contextMenuDialog(editor, "Query options");
    SwingUtilities.invokeAndWait(() -> {
      // A JSpinner's editor is itself a text field. Dropping fields inside a spinner leaves the
      // three plain fields in component order.
      List<javax.swing.JTextField> fields = new ArrayList<>(FilesMenuTest.all(dialog, javax.swing.JTextField.class));
      fields.removeIf(f -> SwingUtilities.getAncestorOfClass(javax.swing.JSpinner.class, f) != null);
      fields.get(0).setText("4"); // parallel degree, match model, match options
      fields.get(1).setText("FAMILY, HR");
      fields.get(2).setText("ALLOW_DUP=T");
      FilesMenuTest.all(dialog, javax.swing.JSpinner.class).get(0).setValue(2); // dynamic sampling
    });
    AutoRestTest.click(dialog, "OK");
    WorksheetTest.waitUntil(() -> !dialog.isShowing(), () -> "the options closed");
    // The editor keeps the match model text exactly as typed.
    assertEquals("FAMILY, HR", editor.getMatchModel());

    java.awt.Container gui = (java.awt.Container) editor.getGUI();
    // orElseThrow fails the test at once when the button's text changes.
    javax.swing.JButton run = FilesMenuTest.all(gui, javax.swing.JButton.class).stream().filter(b -> "Run query".equals(b.getText())).findFirst().orElseThrow();
    // The status label is expected as the editor GUI's third child; the cast fails if the layout
    // changes.
    javax.swing.JLabel status = (javax.swing.JLabel) gui.getComponent(2);
    // The first combo box of the editor is its connection list.
    javax.swing.JComboBox<?> list = FilesMenuTest.all(gui, javax.swing.JComboBox.class).get(0);
    SwingUtilities.invokeAndWait(() -> list.setSelectedItem(null)); // with no connection chosen, Run query opens the list to choose one
    SwingUtilities.invokeAndWait(run::doClick);
    WorksheetTest.waitUntil(list::isPopupVisible, () -> "the connection list opened");
    // The popup is hidden before the connection is chosen, so the next click runs the query
    // instead of opening the list.
    SwingUtilities.invokeAndWait(() -> { list.hidePopup(); list.setSelectedItem("emulator-sparql"); });
    SwingUtilities.invokeAndWait(run::doClick);
    // The run is finished once the button is enabled again and the status holds some text.
    WorksheetTest.waitUntil(() -> run.isEnabled() && !status.getText().isBlank(), () -> "the query ran");
    // The query is placed between single quotes with its own quotes doubled, 'Mary' becoming
    // ''Mary''. "FAMILY, HR" becomes SEM_MODELS('FAMILY', 'HR'). The parallel degree and options
    // are joined as 'DOP=4 ALLOW_DUP=T', and the sampling value 2 becomes the hint.
    assertEquals("SELECT /*+ DYNAMIC_SAMPLING(2) */ * FROM TABLE(SEM_MATCH('PREFIX ex\u00e9: <http://example.com/ns#>\nSELECT ?s WHERE { ?s ex\u00e9:name ''Mary'' }\n', "
        + "SEM_MODELS('FAMILY', 'HR'), null, null, null, null, 'DOP=4 ALLOW_DUP=T'))",
        FilesMenuTest.all(gui, javax.swing.JTextArea.class).get(0).getText());
    // The status shows the database's refusal, which mentions SEM_MATCH.
    assertTrue(status.getText().contains("SEM_MATCH"), status.getText());
    // where the database has SEM_MATCH (here a JavaDB table function of two rows), its rows are the query result, URIs shortened by the query's PREFIX
    try (Statement st = Connections.getInstance().getConnection("emulator-sparql").createStatement()) {
      // Seven parameters, matching the statement's seven arguments: the query, SEM_MODELS, four
      // nulls and the options. The four result columns are what the rows method returns.
      st.executeUpdate("CREATE FUNCTION SEM_MATCH(Q VARCHAR(4000), M VARCHAR(400), A INT, B INT, C INT, D INT, O VARCHAR(400)) RETURNS TABLE "
          + "(S VARCHAR(200), \"S$RDFVTYP\" VARCHAR(3), NAME VARCHAR(200), \"NAME$RDFVTYP\" VARCHAR(3)) LANGUAGE JAVA PARAMETER STYLE DERBY_JDBC_RESULT_SET READS SQL DATA EXTERNAL NAME '" + SemMatch.class.getName() + ".rows'");
      // Two parameters, because the statement passes the two models 'FAMILY' and 'HR'.
      st.executeUpdate("CREATE FUNCTION SEM_MODELS(A VARCHAR(128), B VARCHAR(128)) RETURNS VARCHAR(400) LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL "
          + "EXTERNAL NAME '" + SemMatch.class.getName() + ".models'");
      try {
        SwingUtilities.invokeAndWait(run::doClick);
        WorksheetTest.waitUntil(() -> run.isEnabled() && status.getText().startsWith("Done"), () -> status.getText());
        javax.swing.JTable rows = FilesMenuTest.all(gui, javax.swing.JTable.class).get(0);
        // In row 0 the URI subject is shortened with the query's exé: prefix, while column 2, the
        // NAME value, is a literal kept in full. Row 1 shows the blank node _:m1b1 and the literal
        // "<" unchanged.
        assertEquals(List.of("S", "ex\u00e9:mary", "http://example.com/ns#Mary", "_:m1b1", "<"), List.of(rows.getColumnName(0), rows.getValueAt(0, 0),
            rows.getValueAt(0, 2), rows.getValueAt(1, 0), rows.getValueAt(1, 2))); // a literal (even one that reads as a URI) and a blank node as they are
        // a run shows the progress dialog, whose Cancel asks the driver to cancel the statement (JavaDB can't: its refusal shows)
        SemMatch.delay = 3000;
        SwingUtilities.invokeLater(run::doClick);
        java.awt.Dialog progress = AutoRestTest.waitForTitled("Progress");
        AutoRestTest.click(progress, "Cancel");
        // The dialog must close and the status must mention cancel. A second wait then lets the
        // run end before the finally block drops the functions.
        WorksheetTest.waitUntil(() -> !progress.isShowing() && status.getText().contains("cancel"), status::getText);
        WorksheetTest.waitUntil(() -> run.isEnabled(), status::getText);
      } finally {
        // Reset first, so a failure above does not slow every later run through rows().
        SemMatch.delay = 0;
        oracle.dbtools.rdfgraph.utils.RDFPrefixManager.reset(); // the query's prefix, kept by the program for later queries
        st.executeUpdate("DROP FUNCTION SEM_MATCH");
        st.executeUpdate("DROP FUNCTION SEM_MODELS");
      }
    }
    // the statement opens in a SQL worksheet of the connection
    SwingUtilities.invokeAndWait(FilesMenuTest.all(gui, javax.swing.JButton.class).stream()
        .filter(b -> "Open query in SQL worksheet".equals(b.getText())).findFirst().orElseThrow()::doClick);
    WorksheetTest.waitUntil(() -> oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor() instanceof oracle.dbtools.worksheet.editor.Worksheet,
        () -> "a worksheet opened");
    oracle.dbtools.worksheet.editor.Worksheet sheet = (oracle.dbtools.worksheet.editor.Worksheet) oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
    // The worksheet is bound to the editor's connection, and its text starts with the same
    // generated statement.
    assertEquals("emulator-sparql", sheet.getConnectionName());
    assertTrue(sheet.getFocusedEditorPane().getText().startsWith("SELECT /*+ DYNAMIC_SAMPLING(2) */ * FROM TABLE(SEM_MATCH('PREFIX ex\u00e9:"),
        sheet.getFocusedEditorPane().getText());
  }

  /** Statement help (the context menu's) puts a template at the caret with its placeholder chosen, to be typed over; one
   *  without a placeholder (NOW()) leaves the caret after it, at the text's start too; of two (sameTerm), the first. */
  @Test
  void statementHelpPutsATemplateAtTheCaretWithItsPlaceholderChosen() throws Exception {
    SPARQLQueryEditor editor = openSparql("help.rq", "");
    for (String label : List.of("NOW", "FILTER", "sameTerm")) {
      SwingUtilities.invokeAndWait(() -> {
        javax.swing.JComponent area = editor.getCodeArea();
        // A press with the popup-trigger flag and button 3 at (5, 5) opens the code area's context
        // menu.
        area.dispatchEvent(new java.awt.event.MouseEvent(area, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, 3));
      });
      List<javax.swing.JMenuItem> found = new ArrayList<>();
      // Every popup menu in every window is searched, submenus included, for items with the label.
      // found.get(0) throws if none exists.
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        for (javax.swing.JPopupMenu menu : FilesMenuTest.all(w, javax.swing.JPopupMenu.class)) {
          item(menu, label, found);
        }
      }
      SwingUtilities.invokeAndWait(() -> {
        // Clearing the selected menu path closes the popup before the item is clicked.
        javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
        found.get(0).doClick();
      });
    }
    SwingUtilities.invokeAndWait(() -> {
      // NOW() leaves the caret after itself, and FILTER( … ) follows with its placeholder
      // selected. sameTerm then replaces that placeholder, and its first argument rdf_term stays
      // selected.
      assertEquals("NOW()FILTER( sameTerm(rdf_term, rdf_term2))", editor.getCodeArea().getText());
      assertEquals("rdf_term", editor.getCodeArea().getSelectedText());
    });
  }

  /** Edit/Undo takes back the last edit of a SPARQL file's query and Edit/Redo gives it again (its edits went to no undo: SPARQLUndoCommand had no caller). */
  @Test
  void undoTakesBackTheLastEditOfTheQueryAndRedoGivesItAgain() throws Exception {
    SPARQLQueryEditor editor = openSparql("undo.rq", "SELECT ?s");
    javax.swing.JComponent area = editor.getCodeArea();
    SwingUtilities.invokeAndWait(() -> {
      area.dispatchEvent(new java.awt.event.MouseEvent(area, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)); // the active view
      // With the caret at the end, replaceSelection appends the WHERE clause as a single edit, so
      // one Undo takes it back.
      editor.getCodeArea().setCaretPosition(editor.getCodeArea().getDocument().getLength());
      editor.getCodeArea().replaceSelection(" WHERE { ?s ?p ?o }");
    });
    javax.swing.JMenu edit = oracle.ide.Ide.getMainWindow().getMenu("Edit");
    // The Edit menu's Undo item is found by its text and clicked on the event thread.
    SwingUtilities.invokeAndWait(() -> java.util.Arrays.stream(edit.getMenuComponents()).map(javax.swing.JMenuItem.class::cast)
        .filter(i -> "Undo".equals(i.getText())).findFirst().orElseThrow().doClick());
    SwingUtilities.invokeAndWait(() -> assertEquals("SELECT ?s", editor.getCodeArea().getText()));
    SwingUtilities.invokeAndWait(() -> java.util.Arrays.stream(edit.getMenuComponents()).map(javax.swing.JMenuItem.class::cast)
        .filter(i -> "Redo".equals(i.getText())).findFirst().orElseThrow().doClick());
    SwingUtilities.invokeAndWait(() -> {
      assertEquals("SELECT ?s WHERE { ?s ?p ?o }", editor.getCodeArea().getText());
      // The editor is closed in the same event-thread call, after the final check.
      oracle.ide.editor.EditorManager.getEditorManager().closeEditor(editor);
    });
  }

  /**
   * Walks the menu's sub-elements depth first, including each submenu's popup, and adds every item
   * with the label, in that order.
   */
  private static void item(javax.swing.MenuElement menu, String label, List<javax.swing.JMenuItem> found) {
    for (javax.swing.MenuElement e : menu.getSubElements()) {
      if (e instanceof javax.swing.JMenuItem && label.equals(((javax.swing.JMenuItem) e).getText())) {
        found.add((javax.swing.JMenuItem) e);
      }
      item(e, label, found);
    }
  }

  /** A stand-in SEM_MATCH and SEM_MODELS of the database (JavaDB functions the test makes). */
  public static class SemMatch {
    /**
     * volatile because the test thread sets it while the database's thread, running rows, reads
     * it.
     */
    static volatile long delay;

    /**
     * Sleeps for delay milliseconds, then builds its rows through the calling statement's own
     * connection, jdbc:default:connection. It ignores its arguments and returns the same two
     * four-column rows every time.
     */
    public static java.sql.ResultSet rows(String query, String models, Integer a, Integer b, Integer c, Integer d, String options) throws Exception {
      Thread.sleep(delay);
      return DriverManager.getConnection("jdbc:default:connection").createStatement().executeQuery("VALUES (CAST('http://example.com/ns#mary' AS VARCHAR(200)), 'URI', CAST('http://example.com/ns#Mary' AS VARCHAR(200)), 'LIT'), "
          + "('_:m1b1', 'BLN', '<', 'LIT')");
    }

    /**
     * Joins the two model names with a comma, for example "FAMILY,HR".
     */
    public static String models(String a, String b) {
      return a + "," + b;
    }

    /** A view's R2RML mapping, its table's name and its subject's template quoted as the mapping writes them. */
    public static java.sql.ResultSet mapping(String query, String models, Integer a, Integer b, Integer c) throws Exception {
      String r2rml = "http://www.w3.org/ns/r2rml#";
      // Each row has five parameters and two null columns. Four rows need 4 × 5 = 20 parameters,
      // filled in order from values.
      String row = "(CAST(? AS VARCHAR(200)), CAST(? AS VARCHAR(3)), CAST(? AS VARCHAR(200)), CAST(? AS VARCHAR(200)), CAST(? AS VARCHAR(3)), "
          + "CAST(NULL AS VARCHAR(10)), CAST(NULL AS VARCHAR(200)))";
      java.sql.PreparedStatement ps = DriverManager.getConnection("jdbc:default:connection").prepareStatement("VALUES " + String.join(", ", row, row, row, row));
      // Four triples: TM_EMP has logicalTable _:lt, _:lt has tableName "EMP", TM_EMP has
      // subjectMap _:sm, and _:sm has a template quoting EMPNO.
      String[] values = {"http://example.com/map#TM_EMP", "URI", r2rml + "logicalTable", "_:lt", "BLN", "_:lt", "BLN", r2rml + "tableName", "\"EMP\"", "LIT",
          "http://example.com/map#TM_EMP", "URI", r2rml + "subjectMap", "_:sm", "BLN", "_:sm", "BLN", r2rml + "template", "http://example.com/emp/{\"EMPNO\"}", "LIT"};
      for (int i = 0; i < values.length; i++) {
        ps.setString(i + 1, values[i]);
      }
      return ps.executeQuery();
    }

    /** The mapping of {@link #mapping}, its table's name 4,100 characters long. */
    public static java.sql.ResultSet longMapping(String query, String models, Integer a, Integer b, Integer c) throws Exception {
      String r2rml = "http://www.w3.org/ns/r2rml#";
      // The object column is cast to 5000 characters, so the long table name comes back whole.
      String row = "(CAST(? AS VARCHAR(200)), CAST(? AS VARCHAR(3)), CAST(? AS VARCHAR(200)), CAST(? AS VARCHAR(5000)), CAST(? AS VARCHAR(3)), "
          + "CAST(NULL AS VARCHAR(10)), CAST(NULL AS VARCHAR(200)))";
      java.sql.PreparedStatement ps = DriverManager.getConnection("jdbc:default:connection").prepareStatement("VALUES " + String.join(", ", row, row, row, row));
      // The table name, 4,100 E's, is longer than the 4000 characters the staging table accepts.
      String[] values = {"http://example.com/map#TM_EMP", "URI", r2rml + "logicalTable", "_:lt", "BLN", "_:lt", "BLN", r2rml + "tableName", "E".repeat(4100), "LIT",
          "http://example.com/map#TM_EMP", "URI", r2rml + "subjectMap", "_:sm", "BLN", "_:sm", "BLN", r2rml + "template", "http://example.com/emp/{\"EMPNO\"}", "LIT"};
      for (int i = 0; i < values.length; i++) {
        ps.setString(i + 1, values[i]);
      }
      return ps.executeQuery();
    }

    /**
     * Returns its one model name unchanged.
     */
    public static String model(String a) {
      return a;
    }
  }

  /** A SPARQL file's text is drawn in the SPARQL language's styles (a comment, keywords, a variable, an IRI, a string, a
   *  number), and text no SPARQL token matches is marked: its style, an underline, a mark on the overview strip (whose top
   *  turns to the error color) and the token manager's message as its tool tip. */
  @Test
  void aSparqlFileIsStyledAndItsLexicalErrorMarked() throws Exception {
    String query = "# who\nSELECT ?s WHERE { ?s <http://example.com/name> \"Mary\" } LIMIT 10 %\n";
    SPARQLQueryEditor editor = openSparql("styled.sparql", query);
    oracle.javatools.editor.BasicEditorPane area = editor.getCodeArea();
    java.util.Map<String, String> styles = new java.util.HashMap<>();
    SwingUtilities.invokeAndWait(() -> {
      oracle.javatools.editor.language.StyledFragmentsList runs = ((oracle.javatools.editor.BasicDocument) area.getDocument())
          .getDocumentRenderer().renderLines(0, 1);
      for (int i = 0; i < runs.size(); i++) {
        styles.put(query.substring(runs.get(i).start, runs.get(i).end), runs.get(i).style);
      }
    });
    assertEquals(List.of("sparql-comment-style", "sparql-keyword-style", "sparql-bind-var-highlight-style",
        "sparql-iri-ref-highlight-style", "sparql-string-style", "sparql-number-style", "sparql-lexical-error"),
        java.util.stream.Stream.of("# who", "SELECT", "?s", "<http://example.com/name>", "\"Mary\"", "10", "%").map(styles::get).toList());
    // The % is the only text no SPARQL token matches.
    int at = query.indexOf('%');
    // Waits for a highlight covering exactly the one character at the %.
    WorksheetTest.waitUntil(() -> java.util.Arrays.stream(area.getHighlighter().getHighlights())
        .anyMatch(h -> h.getStartOffset() == at && h.getEndOffset() == at + 1), () -> "the error underlined");
    String[] tip = new String[1];
    // An 8×200 image to paint the overview strip into, so its pixels can be read.
    java.awt.image.BufferedImage strip = new java.awt.image.BufferedImage(8, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> {
      try {
        // The tool tip is asked for at a point inside the % character, found from its view
        // rectangle.
        java.awt.Rectangle r = area.modelToView2D(at).getBounds();
        tip[0] = area.getToolTipText(new java.awt.event.MouseEvent(area, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, r.x + 1, r.y + r.height / 2, 0, false));
      } catch (javax.swing.text.BadLocationException e) {
        throw new AssertionError(e);
      }
      javax.swing.JComponent overview = FilesMenuTest.all((Container) editor.getGUI(), javax.swing.JComponent.class).stream()
          .filter(c -> c.getClass().getName().startsWith("oracle.javatools.editor.BasicEditorOverview$")).findFirst().orElseThrow();
      overview.setSize(8, 200);
      overview.paint(strip.getGraphics());
    });
    assertEquals("Lexical error at line 2, column " + (at - query.indexOf('\n')) + ".  Encountered: \"%\"", tip[0]);
    // The mark's row is the error's share of the text scaled to the 200-pixel strip, at × 200 /
    // length, plus one, read at x = 3.
    assertEquals(Color.ORANGE.getRGB(), strip.getRGB(3, at * 200 / query.length() + 1), "the error's mark");
    // Row 2, near the top of the strip, must show the error status color red.
    assertEquals(Color.RED.getRGB(), strip.getRGB(3, 2), "the status");
  }

  /** Typing ? in a SPARQL editor offers the keywords at the caret (SPARQLInsightPlugin, the host's completion popup); a
   *  word that no keyword starts with closes the list (it stayed, an empty box over the text). */
  @Test
  void aQuestionMarkOffersTheKeywordsAndAWordOfNoneClosesThem() throws Exception {
    SPARQLQueryEditor editor = openSparql("insight.sparql", "SELECT  WHERE { }\n");
    oracle.javatools.editor.BasicEditorPane area = editor.getCodeArea();
    // Returns the first insight list found in window order if it is showing, and null otherwise.
    // Only that first list is checked.
    java.util.function.Supplier<JList<?>> shown = () -> {
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        for (JList<?> list : FilesMenuTest.all(w, oracle.javatools.editor.insight.ListInsightView.class)) {
          return list.isShowing() ? list : null;
        }
      }
      return null;
    };
    // Offset 7 lies between the two spaces after SELECT, so typing "?xq" there gives "SELECT ?xq
    // WHERE".
    SwingUtilities.invokeAndWait(() -> area.setCaretPosition(7));
    for (char c : "?xq".toCharArray()) {
      // Each character is sent as a KEY_TYPED event with an undefined key code, as typed text
      // arrives.
      SwingUtilities.invokeAndWait(() -> area.dispatchEvent(new java.awt.event.KeyEvent(area, java.awt.event.KeyEvent.KEY_TYPED, 0, 0,
          java.awt.event.KeyEvent.VK_UNDEFINED, c)));
      if (c == '?') {
        WorksheetTest.waitUntil(() -> shown.get() != null, () -> "the keywords offered");
        // Right after the ?, the first offered keyword must be BASE.
        assertEquals("BASE", ((oracle.javatools.editor.insight.ListDataItem) shown.get().getModel().getElementAt(0)).getDisplayText());
      }
    }
    WorksheetTest.waitUntil(() -> shown.get() == null, () -> "the list closed");
    // The typed text ends up in the document, and no keyword was inserted.
    assertEquals("SELECT ?xq WHERE { }\n", area.getText());
  }

  /** The caret beside a brace highlights it and its match as SPARQL's brace provider pairs them: a brace in a string or a
   *  comment is none (the one in the string is not the block's end; beside it, nothing is matched). */
  @Test
  void aSparqlBraceMatchesPastBracesInAStringOrComment() throws Exception {
    String text = "SELECT ?s WHERE { ?s ?p \"a}\" # }\n}\n";
    oracle.javatools.editor.BasicEditorPane area = openSparql("braces.sparql", text).getCodeArea();
    // Sets the caret, then collects the start of every highlight drawn with the default painter,
    // which is how the brace pair shows.
    java.util.function.IntFunction<List<Integer>> matched = caret -> {
      List<Integer> at = new ArrayList<>();
      try {
        SwingUtilities.invokeAndWait(() -> {
          area.setCaretPosition(caret);
          for (javax.swing.text.Highlighter.Highlight h : area.getHighlighter().getHighlights()) {
            if (h.getPainter() instanceof javax.swing.text.DefaultHighlighter.DefaultHighlightPainter) {
              at.add(h.getStartOffset());
            }
          }
        });
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      return at;
    };
    // With the caret just after {, its match is the text's last }. The } inside "a}" and the one
    // after # are skipped.
    assertEquals(List.of(text.indexOf('{'), text.lastIndexOf('}')), matched.apply(text.indexOf('{') + 1));
    // The first } sits inside the string, so with the caret beside it no highlight appears.
    assertEquals(List.of(), matched.apply(text.indexOf('}') + 1));
  }

  /** The SPARQL lexer over the server parser's token manager: prefixed names, `$` variables, a long string over two lines, a
   *  number with an exponent (1.5e3, and 2.E-1 of no fraction digits), a comment; a string left open is an error to its line's end, and the lexing goes on after it. */
  @Test
  void theSparqlLexerReadsTokensAcrossLinesAndPastAnError() {
    String text = "PREFIX ex: <http://e/> SELECT $x { ?x ex:p '''a\nb''' , 1.5e3 , 2.E-1 . ?x ex:q 'open\n} # c\n";
    // The lexer runs on a bare text buffer, with no host or editor, so this test needs no display.
    oracle.javatools.buffer.TextBuffer buffer = new oracle.javatools.buffer.TextBuffer();
    buffer.setText(text);
    oracle.dbtools.rdfgraph.sparql.language.SPARQLLexer lexer = new oracle.dbtools.rdfgraph.sparql.language.SPARQLLexer();
    lexer.setTextBuffer(buffer);
    List<String> tokens = new ArrayList<>();
    oracle.javatools.parser.AbstractLexer.DefaultLexerToken t = new oracle.javatools.parser.AbstractLexer.DefaultLexerToken();
    // lex returns 0 at the end of the text. Each token is recorded as its kind number followed by
    // the text it covers.
    while (lexer.lex(t) != 0) {
      tokens.add(t.getToken() + " " + text.substring(t.getStartOffset(), t.getEndOffset()));
    }
    // The open string 'open runs to its line's end and is one token. Lexing then goes on with the
    // } and the comment on the following lines.
    assertEquals(List.of("16 PREFIX", "123 ex:", "123 <http://e/>", "16 SELECT", "18 $x", "16 {", "18 ?x", "123 ex:p",
        "33 '''a\nb'''", "16 ,", "32 1.5e3", "16 ,", "32 2.E-1", "16 .", "18 ?x", "123 ex:q", "8 'open", "16 }", "5 # c"), tokens);
    assertEquals("Lexical error at line 2, column 32.  Encountered: \"'open\"", lexer.getLexical_errors().get(0).getMessage());
  }

  /** The editor's Insert literal searches the network's literals (MDSYS.RDF_VALUE$, made here) holding the typed text
   *  (as the query writes them: quoted, with their language or datatype) and puts the chosen one at the caret. */
  @Test
  void theInsertLiteralDialogPutsANetworkLiteralInTheQuery() throws Exception {
    SPARQLQueryEditor editor = openSparql("insert.sparql", "SELECT ?s WHERE { ?s ?p  }\n");
    try (Statement st = Connections.getInstance().getConnection("emulator-sparql").createStatement()) {
      // The value table is created through the shared editor connection, so the dialog's search
      // reads it, and it is dropped in the finally block.
      st.executeUpdate("create table mdsys.rdf_value$ (value_name varchar(4000), value_type varchar(10), language_type varchar(80), literal_type varchar(4000))");
      try {
        st.executeUpdate("insert into mdsys.rdf_value$ values ('Mary', 'PL', null, null), ('Marylebone', 'PL@', 'en', null), ('http://example.com/mary', 'UR', null, null), "
            + "('Anna', 'PL', null, null), ('Mary \"M\"', 'TL', null, 'http://www.w3.org/2001/XMLSchema#string'), ('Mary Ann\nSmith', 'PL', null, null)");
        // Offset 24 lies between the two spaces after ?p, so the chosen literal lands as ?p "Mary"
        // }.
        SwingUtilities.invokeAndWait(() -> editor.getCodeArea().setCaretPosition(24));
        java.awt.Dialog dialog = contextMenuDialog(editor, "Insert literal...");
        javax.swing.JTable found = FilesMenuTest.all(dialog, javax.swing.JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
          oracle.javatools.ui.search.SearchField search = FilesMenuTest.all(dialog, oracle.javatools.ui.search.SearchField.class).get(0);
          search.setText("mary");
          search.search(oracle.javatools.ui.search.SearchEvent.Direction.FORWARD);
        });
        // "mary" matches four plain, typed or language-tagged values in any case. The URI row
        // (type UR) and Anna are left out. Quotes are escaped and a datatype or language is added
        // as the query would write them.
        assertEquals(List.of("\"Mary\"", "\"Mary \\\"M\\\"\"^^<http://www.w3.org/2001/XMLSchema#string>", "\"Mary Ann\\nSmith\"", "\"Marylebone\"@en"),
            List.of(found.getValueAt(0, 0), found.getValueAt(1, 0), found.getValueAt(2, 0), found.getValueAt(3, 0))); // a line break escaped, as a one-line string must write it
        SwingUtilities.invokeAndWait(() -> { // a search that finds none shows none (the last search's literals stayed)
          oracle.javatools.ui.search.SearchField search = FilesMenuTest.all(dialog, oracle.javatools.ui.search.SearchField.class).get(0);
          search.setText("zzz");
          search.search(oracle.javatools.ui.search.SearchEvent.Direction.FORWARD);
          assertEquals(0, found.getRowCount());
          search.setText("mary");
          search.search(oracle.javatools.ui.search.SearchEvent.Direction.FORWARD);
        });
        // The first row, "Mary", is selected before Insert.
        SwingUtilities.invokeAndWait(() -> found.changeSelection(0, 0, false, false));
        AutoRestTest.click(dialog, "Insert");
        SwingUtilities.invokeAndWait(dialog::dispose);
        assertEquals("SELECT ?s WHERE { ?s ?p \"Mary\" }\n", editor.getCodeArea().getText());
      } finally {
        st.executeUpdate("drop table mdsys.rdf_value$");
      }
    }
  }

  /** The editor's Insert literal after the navigator's Disconnect of its connection: the literals are searched on the connection
   *  opened again (its menu kept the closed one of the editor's opening, so the search found none, Connect or not). */
  @Test
  void insertLiteralSearchesAfterTheConnectionIsDisconnected() throws Exception {
    SPARQLQueryEditor editor = openSparql("lost.sparql", "SELECT ?s WHERE { ?s ?p  }\n");
    // A separate connection sets up the table, because the editor's connection is closed below.
    try (Connection own = DriverManager.getConnection(OracleEmulator.url()); Statement st = own.createStatement()) {
      st.executeUpdate("create table mdsys.rdf_value$ (value_name varchar(4000), value_type varchar(10), language_type varchar(80), literal_type varchar(4000))");
      try {
        st.executeUpdate("insert into mdsys.rdf_value$ values ('Mary', 'PL', null, null)");
        // The editor's connection is closed before the dialog opens; the search must open it again
        // to find the row.
        SwingUtilities.invokeAndWait(() -> Connections.getInstance().closeConnection("emulator-sparql"));
        java.awt.Dialog dialog = contextMenuDialog(editor, "Insert literal...");
        javax.swing.JTable found = FilesMenuTest.all(dialog, javax.swing.JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
          oracle.javatools.ui.search.SearchField search = FilesMenuTest.all(dialog, oracle.javatools.ui.search.SearchField.class).get(0);
          search.setText("mary");
          search.search(oracle.javatools.ui.search.SearchEvent.Direction.FORWARD);
        });
        SwingUtilities.invokeAndWait(dialog::dispose);
        // The row count is read after dispose, so the dialog is closed even when the check fails.
        assertEquals(1, found.getRowCount());
        assertEquals("\"Mary\"", found.getValueAt(0, 0));
      } finally {
        st.executeUpdate("drop table mdsys.rdf_value$");
      }
    }
  }

  /** A MySQL connection made while the SPARQL editor is open is not offered in its box of Oracle
   *  connections (the box's listener added each new connection, of any kind, to the list it had made of Oracle's alone). */
  @Test
  void aMySqlConnectionMadeLaterIsNotOfferedInTheEditorsOracleBox() throws Exception {
    SPARQLQueryEditor editor = openSparql("kinds.rq", "SELECT ?s WHERE { ?s ?p ?o }\n");
    java.util.Properties p = new java.util.Properties();
    // The connection is described by subtype, host, port and user alone, with no URL.
    p.setProperty("subtype", "MYSQL");
    p.setProperty("hostname", "localhost");
    p.setProperty("port", "1");
    p.setProperty("user", "root");
    Connections.getInstance().addConnection("mysql-sparql", p);
    try {
      // The editor's first combo box is its connection list.
      javax.swing.JComboBox<?> box = FilesMenuTest.all((Container) editor.getGUI(), javax.swing.JComboBox.class).get(0);
      List<Object> listed = new java.util.ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        for (int i = 0; i < box.getItemCount(); i++) {
          listed.add(box.getItemAt(i));
        }
      });
      // The shared emulator connection must still be listed. The second connection, added after
      // the editor opened, must not be.
      assertTrue(listed.contains("emulator-sparql"), "the Oracle connection listed: " + listed);
      assertTrue(!listed.contains("mysql-sparql"), "the MySQL connection not listed: " + listed);
    } finally {
      // Removed on the event thread in the finally block, so the extra connection never reaches
      // later tests.
      SwingUtilities.invokeAndWait(() -> Connections.getInstance().removeConnection("mysql-sparql"));
    }
  }

  /** The file, made with the text, open in the SPARQL editor on the program's own database. */
  private static SPARQLQueryEditor openSparql(String name, String text) throws Exception {
    // Starts the host and registers emulator-sparql once; later calls reuse it. Each call writes a
    // fresh temporary file with the given name and text.
    startHost();
    if (!List.of(Connections.getInstance().getConnNames()).contains("emulator-sparql")) {
      java.util.Properties p = new java.util.Properties();
      p.setProperty("url", "jdbc:emulator");
      p.setProperty("subtype", "oraJDBC");
      Connections.getInstance().addConnection("emulator-sparql", p);
    }
    Path file = Files.writeString(Files.createTempDirectory("ide-sparql").resolve(name), text);
    // Finds or creates the IDE node for the file's URL, which the editor opens from.
    oracle.ide.model.Node node = oracle.ide.model.NodeFactory.findOrCreate(oracle.ide.net.URLFactory.newFileURL(file.toFile()));
    SPARQLQueryEditor[] opened = new SPARQLQueryEditor[1];
    // Opens the editor on the event thread. The cast assumes the file's name makes the IDE pick
    // the SPARQL editor. The first combo box is then set to the shared connection.
    SwingUtilities.invokeAndWait(() -> {
      opened[0] = (SPARQLQueryEditor) oracle.ide.editor.EditorManager.getEditorManager()
          .openEditor(new oracle.ide.editor.OpenEditorOptions(new oracle.ide.Context(node)));
      FilesMenuTest.all((Container) opened[0].getGUI(), javax.swing.JComboBox.class).get(0).setSelectedItem("emulator-sparql");
    });
    return opened[0];
  }

  /** The dialog the code area's context menu item opens (titled as the item, its dots aside). */
  private static java.awt.Dialog contextMenuDialog(SPARQLQueryEditor editor, String label) throws Exception {
    // A popup-trigger press with button 3 at (5, 5) opens the code area's context menu.
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JComponent area = editor.getCodeArea();
      area.dispatchEvent(new java.awt.event.MouseEvent(area, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, 3));
    });
    javax.swing.JMenuItem found = null;
    // The last showing item with the label, over all windows, is the one clicked.
    for (java.awt.Window w : java.awt.Window.getWindows()) { // the popup's item
      for (javax.swing.JMenuItem item : FilesMenuTest.all(w, javax.swing.JMenuItem.class)) {
        found = label.equals(item.getText()) && item.isShowing() ? item : found;
      }
    }
    assertNotNull(found, "context menu's " + label);
    javax.swing.JMenuItem item = found;
    // invokeLater because the item opens a modal dialog. The menu path is cleared first, so the
    // popup closes.
    SwingUtilities.invokeLater(() -> { // a modal dialog
      javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
      item.doClick();
    });
    // The dialog's title is the label without its dots, for example "Insert literal..." becomes
    // "Insert literal".
    return AutoRestTest.waitForTitled(label.replace("...", ""));
  }
}
