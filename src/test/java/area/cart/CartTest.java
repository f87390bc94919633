package area.cart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.dbcart.DBCartReorderableTableModel;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.dbcart.DbCartWindow;
import oracle.dbtools.dbcart.DbCartXMLUtil;
import oracle.dbtools.dbcart.config.DbCartUserCopyConfig;
import oracle.dbtools.dbcart.headless.DbCartProcessor;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.export.DbCartDeployOptions;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.standalone.RaptorContextSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;

/**
 * The database cart (093) over the emulator: a saved cart (one table, its DDL and its data) is
 * exported to a folder of files, and deployed (the cart's copy command) to another connection.
 */
class CartTest {
  private static Path dir;

  @BeforeAll
  static void connections() throws Exception {
    dir = Files.createTempDirectory("cart");
    for (String name : new String[] { "cart-src", "cart-dst" }) {
      Properties p = new Properties();
      p.setProperty("url", "jdbc:emulator");
      p.setProperty("subtype", "oraJDBC");
      Connections.getInstance().addConnection(name, p);
    }
    // the emulator's connections share one database: the source's table is in schema CARTSRC, the
    // target's in the target user's own (APP)
    run("cart-src", "create table cartsrc.cart_dept (deptno int, dname varchar2(20))",
        "insert into cartsrc.cart_dept values (10, 'ACCOUNTING')", "insert into cartsrc.cart_dept values (20, 'RESEARCH')");
    run("cart-dst", "create table cart_dept (deptno int, dname varchar2(20))", "insert into cart_dept values (99, 'OLD')");
    Files.writeString(dir.resolve("cart.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<cart>\n<objects>\n"
        + "<dbobject><objectconnection>cart-src</objectconnection><objecttype>TABLE</objecttype>"
        + "<objectschema>CARTSRC</objectschema><objectname>CART_DEPT</objectname><include>true</include>"
        + "<meta>true</meta><data>true</data></dbobject>\n</objects>\n</cart>");
  }

  private static void run(String conn, String... sql) throws Exception {
    for (String s : sql) {
      try (PreparedStatement ps = Connections.getInstance().getConnection(conn).prepareStatement(s)) {
        ps.execute();
      }
    }
  }

  private static List<ExtractObject> savedCart() throws Exception {
    List<ExtractObject> rows = new ArrayList<>();
    try (InputStream in = new FileInputStream(dir.resolve("cart.xml").toFile())) {
      new DbCartXMLUtil(rows).parseXML(in, true);
    }
    return rows;
  }

  /** The saved cart with another table of the source's schema after its own. */
  private static List<ExtractObject> savedCartAnd(String table) throws Exception {
    String xml = Files.readString(dir.resolve("cart.xml"));
    int from = xml.indexOf("<dbobject>"), to = xml.indexOf("</dbobject>") + "</dbobject>".length();
    xml = xml.substring(0, to) + xml.substring(from, to).replace("CART_DEPT", table) + xml.substring(to);
    List<ExtractObject> rows = new ArrayList<>();
    new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true);
    return rows;
  }

  /** Deploy to a cloud database: a plain table of the cart passes its checks (not an external table, no column it can't move). */
  @Test
  void aTablePassesTheCloudDeploysChecks() throws Exception {
    List<ExtractObject> rows = savedCart();
    assertEquals(List.of(), oracle.dbtools.dbcart.DbCartDeployCloudUtil.validateTypes(rows));
    assertEquals(List.of(), oracle.dbtools.dbcart.DbCartDeployCloudUtil.validateObjects(rows));
  }

  /** An object's script in a folder named with a # and a ?, the cart saved and opened again, is read from its own path (it was cut at the #). */
  @Test
  void anObjectsScriptInAFolderNamedWithAHashKeepsItsPath() throws Exception {
    Path script = Files.writeString(Files.createDirectories(dir.resolve("a #1?")).resolve("after.sql"), "prompt after\n");
    ExtractObject row = savedCart().get(0);
    row.addScript(script.toString(), "UTF-8", "1", true);
    List<ExtractObject> rows = new ArrayList<>();
    new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(("<cart><objects>" + row.toXML(0) + "</objects></cart>").getBytes(StandardCharsets.UTF_8)), true);
    assertEquals(script.toString(), rows.get(0).getScripts().get(0).getPath());
  }

  /** A table's Where holding a CDATA end, the cart saved and opened again, keeps its Where (the file did not read back: the cart opened empty). */
  @Test
  void aWhereHoldingACdataEndIsOpenedAgainAsSaved() throws Exception {
    ExtractObject row = savedCart().get(0);
    row.setWhere("DNAME <> 'a]]>b' AND LOC < 'x&y'");
    List<ExtractObject> rows = new ArrayList<>();
    new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(("<cart><objects>" + row.toXML(0) + "</objects></cart>").getBytes(StandardCharsets.UTF_8)), true);
    assertEquals("DNAME <> 'a]]>b' AND LOC < 'x&y'", rows.get(0).getWhere());
  }

  /** Export names an object's file after the object: a backslash in the name is replaced like a slash (it was kept, a folder on Windows). */
  @Test
  void aBackslashInAnObjectsNameIsReplacedInItsFileName() {
    assertEquals("A_B", oracle.dbtools.util.Service.cleanScriptFileName("A\\B"));
    assertEquals("A@B", oracle.dbtools.util.Service.cleanFileName("A\\B"));
  }

  /** Export: a file an object; the table's data in its own file; the object's DDL in its file. */
  @Test
  void theCartIsExportedAsFiles() throws Exception {
    Path out = dir.resolve("export");
    TargetFormat target = new TargetFormat(1, 1);
    target.setSaveAsType(TargetFormat.MULTIPLE_FILES);
    target.setSaveAs(out.toString());
    DbCartDeployOptions options = new DbCartDeployOptions();
    options.setSourceExtractObjectList(new ArrayList<>(savedCart()));
    options.setTargetFormat(target);
    options.setDDLFormat(new DDLFormat());
    options.setDataFormat(new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD, "insert"));
    ExportAPI export = new ExportAPI();
    export.setDeploy(options);
    ExitCode exit = export.export(new ToolLogger(System.out));
    List<String> files;
    try (Stream<Path> s = Files.list(out)) {
      files = s.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
    }
    assertTrue(files.contains("CART_DEPT.sql") && files.contains("CART_DEPT_DATA_TABLE.sql") && files.contains("export.sql"), files::toString);
    String data = Files.readString(out.resolve("CART_DEPT_DATA_TABLE.sql"), StandardCharsets.UTF_8);
    assertTrue(data.contains("ACCOUNTING") && data.contains("RESEARCH"), data);
    String control = Files.readString(out.resolve("export.sql"), StandardCharsets.UTF_8);
    assertTrue(control.contains("@" + out.resolve("CART_DEPT.sql")) && control.contains("@" + out.resolve("CART_DEPT_DATA_TABLE.sql")), control);
    // the object's DDL from the emulator's DBMS_METADATA (read from DUAL)
    assertEquals(ExitCode.EXIT_SUCCESS, exit);
    String ddl = Files.readString(out.resolve("CART_DEPT.sql"));
    assertTrue(ddl.contains("CREATE TABLE") && ddl.contains("\"CART_DEPT\""), ddl);

    // a zip, a folder a type, with the cart's initial script (as a saved cart holds it): its controlling script, named after
    // the zip, @-runs the entries; the table's rows are an entry (they went nowhere, and the script was an absolute path)
    // (saved and opened again: a script named with a + was lost, the reader taking it for a space)
    Path before = Files.writeString(dir.resolve("before+1.sql"), "prompt before the cart\n");
    List<ExtractObject> rows = new ArrayList<>();
    new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(("<cart><objects><fileobject><filetype>2</filetype><fileurl>"
        + before.toUri() + "</fileurl><includefile>true</includefile></fileobject></objects></cart>").getBytes(StandardCharsets.UTF_8)), true);
    String saved = "<cart><objects>" + rows.get(0).toXML(0) + "</objects></cart>";
    rows.clear();
    new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)), true);
    rows.addAll(savedCart());
    target = new TargetFormat(1, 1);
    target.setSaveAsType(TargetFormat.SEPARATE_DIRS);
    target.isCompressed(true);
    target.setSaveAs(dir.resolve("cart.zip").toString());
    options.setSourceExtractObjectList(new ArrayList<>(rows));
    options.setTargetFormat(target);
    export = new ExportAPI();
    export.setDeploy(options);
    assertEquals(ExitCode.EXIT_SUCCESS, export.export(new ToolLogger(System.out)));
    java.util.Map<String, String> entries = new java.util.TreeMap<>();
    try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(dir.resolve("cart.zip").toFile())) {
      for (java.util.zip.ZipEntry e : java.util.Collections.list(zip.entries())) {
        entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    assertTrue(entries.getOrDefault("cart.sql", "").contains("@TABLES/CART_DEPT.sql"), entries::toString);
    assertTrue(entries.values().stream().anyMatch(v -> v.contains("ACCOUNTING")), entries::toString);
    assertTrue(entries.values().stream().anyMatch(v -> v.contains("prompt before the cart")), entries::toString);
    // the same as a file an object: the initial script's copy was emptied and lost (the object's file opened under its name)
    target = new TargetFormat(1, 1);
    target.setSaveAsType(TargetFormat.MULTIPLE_FILES);
    target.setSaveAs(dir.resolve("scripted").toString());
    options.setTargetFormat(target);
    export = new ExportAPI();
    export.setDeploy(options);
    assertEquals(ExitCode.EXIT_SUCCESS, export.export(new ToolLogger(System.out)));
    Path initial = dir.resolve("scripted").resolve("INITIAL.sql");
    assertTrue(Files.exists(initial) && Files.readString(initial).contains("prompt before the cart"));
    control = Files.readString(dir.resolve("scripted").resolve("scripted.sql"));
    assertTrue(control.indexOf("@" + initial) >= 0 && control.indexOf("@" + initial) < control.indexOf("CART_DEPT.sql"), control);

    // a file a type, each object dropped first: the cart's two tables in one file (a table's rows between them opened another);
    // the rows in the loader format: their file, and its control file beside it naming it (it wrote none: the name was null)
    run("cart-src", "create table cartsrc.cart_loc (id int)");
    rows = savedCartAnd("CART_LOC");
    target = new TargetFormat(1, 1);
    target.setSaveAsType(TargetFormat.TYPE_FILES);
    target.setSaveAs(dir.resolve("types").toString());
    DDLFormat drop = new DDLFormat();
    drop.setDrop(true);
    options.setSourceExtractObjectList(rows);
    options.setTargetFormat(target);
    options.setDDLFormat(drop);
    options.setDataFormat(new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD, "loader"));
    export = new ExportAPI();
    export.setDeploy(options);
    assertEquals(ExitCode.EXIT_SUCCESS, export.export(new ToolLogger(System.out)));
    String tables = Files.readString(dir.resolve("types").resolve("TABLES.sql"));
    assertTrue(tables.indexOf("DROP TABLE CARTSRC.CART_DEPT;") < tables.indexOf("\"CART_DEPT\"") && tables.contains("DROP TABLE CARTSRC.CART_LOC;")
        && tables.contains("\"CART_LOC\""), tables);
    assertTrue(!Files.exists(dir.resolve("types").resolve("TABLES_1.sql")));
    Path rowsFile = dir.resolve("types").resolve("CART_DEPT_DATA_TABLE.ldr");
    assertTrue(Files.readString(rowsFile).contains("ACCOUNTING"));
    String loader = Files.readString(dir.resolve("types").resolve("CART_DEPT_DATA_TABLE.ctl"));
    assertTrue(loader.contains("INFILE '" + rowsFile + "'") && loader.contains("INTO TABLE \"CART_DEPT\""), loader);

    // the rows as xml in the target's encoding, which the file names (it named the data format's UTF-8)
    target = new TargetFormat(1, 1);
    target.setSaveAsType(TargetFormat.MULTIPLE_FILES);
    target.setEncoding("ISO-8859-1");
    target.setSaveAs(dir.resolve("latin").toString());
    options.setSourceExtractObjectList(savedCart());
    options.setTargetFormat(target);
    options.setDataFormat(new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD, "xml"));
    export = new ExportAPI();
    export.setDeploy(options);
    assertEquals(ExitCode.EXIT_SUCCESS, export.export(new ToolLogger(System.out)));
    String xml = Files.readString(dir.resolve("latin").resolve("CART_DEPT_DATA_TABLE.xml"), StandardCharsets.ISO_8859_1);
    assertTrue(xml.startsWith("<?xml version='1.0' encoding='ISO-8859-1'") && xml.contains("ACCOUNTING"), xml);
  }

  /** Compare with a connection: an object the connection has alike is the same, one it lacks is missing (it was its ORA-31603). */
  @Test
  void theCartIsComparedWithAConnection() throws Exception {
    run("cart-src", "create table cartsrc.cart_only (id int)");
    List<ExtractObject> rows = savedCartAnd("CART_ONLY");
    oracle.dbtools.raptor.dbdiff.DbCartDiffOptions options = new oracle.dbtools.raptor.dbdiff.DbCartDiffOptions();
    DDLFormat ddl = new DDLFormat();
    ddl.setIgnoreSchema(true);
    options.setDDLFormat(ddl);
    options.setSourceExtractObjectList(rows);
    options.setDestName("cart-dst");
    oracle.dbtools.raptor.dbdiff.DBDiffApi diff = new oracle.dbtools.raptor.dbdiff.DBDiffApi();
    diff.setDeploy(options);
    assertEquals("TABLE CARTSRC.CART_DEPT: SAME\nTABLE CARTSRC.CART_ONLY: MISSING\n", diff.doDiff());
  }

  /** Compare with a connection that can't be opened, the schema ignored: each object reports the connection's error (all were MISSING). */
  @Test
  void aCompareWithAConnectionThatFailsReportsTheError() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:oracle:thin:@//nohost.invalid:1521/none");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("cart-down", p);
    oracle.dbtools.raptor.dbdiff.DbCartDiffOptions options = new oracle.dbtools.raptor.dbdiff.DbCartDiffOptions();
    DDLFormat ddl = new DDLFormat();
    ddl.setIgnoreSchema(true);
    options.setDDLFormat(ddl);
    options.setSourceExtractObjectList(savedCart());
    options.setDestName("cart-down");
    oracle.dbtools.raptor.dbdiff.DBDiffApi diff = new oracle.dbtools.raptor.dbdiff.DBDiffApi();
    diff.setDeploy(options);
    String report = diff.doDiff();
    assertTrue(report.startsWith("TABLE CARTSRC.CART_DEPT: ") && report.contains("No suitable driver") && !report.contains("MISSING"), report);
  }

  /** In the IDE: Compare with a cart of one schema ignores the schema, as the dialog's code sets it (its box was left unticked: MISSING). */
  @Test
  void aCartIsComparedWithACartOfOneSchema() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    run("cart-src", "create table cartsrc.cart_cmp (id int)");
    run("cart-dst", "create table cart_cmp (id int, extra int)");
    showCart();
    String xml = "<cart><objects><dbobject><objectconnection>%s</objectconnection><objecttype>TABLE</objecttype><objectschema>%s</objectschema>"
        + "<objectname>CART_CMP</objectname><include>true</include><meta>true</meta><data>false</data></dbobject></objects></cart>";
    List<String> carts = new ArrayList<>();
    for (String[] c : new String[][] { { "cart-dst", "APP" }, { "cart-src", "CARTSRC" } }) {
      List<ExtractObject> rows = new ArrayList<>();
      new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(String.format(xml, c[0], c[1]).getBytes(StandardCharsets.UTF_8)), true);
      SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
      SwingUtilities.invokeAndWait(() -> DbCartUtil.getTableModel().addRows(rows));
      carts.add(DbCartUtil.getTabPageName());
    }
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_diff"))::performAction);
    AbstractButton ok = await(AbstractButton.class, "OK", null);
    assertNotNull(ok, "compare dialog shown");
    Window diff = SwingUtilities.getWindowAncestor(ok);
    SwingUtilities.invokeAndWait(() -> {
      all(diff, javax.swing.JComboBox.class).stream().filter(b -> b.getModel() instanceof javax.swing.DefaultComboBoxModel
          && ((javax.swing.DefaultComboBoxModel<?>) b.getModel()).getIndexOf(carts.get(0)) >= 0).findFirst().get().setSelectedItem(carts.get(0));
      ok.doClick();
    });
    javax.swing.JTextArea report = null;
    for (long end = System.currentTimeMillis() + 10_000; report == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        for (javax.swing.JTextArea t : w.isShowing() ? all(w, javax.swing.JTextArea.class) : List.<javax.swing.JTextArea>of()) {
          report = t.getText().contains("CART_CMP") ? t : report;
        }
      }
    }
    assertNotNull(report, "compare reported");
    SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(report)::dispose);
    assertEquals("TABLE CARTSRC.CART_CMP: DIFFERENT\n", report.getText());
  }

  /** Deploy: the cart's copy command (its command line) copies the table's rows into the target connection's table (truncated first). */
  @Test
  void theCartIsCopiedToAConnection() throws Exception {
    DbCartUserCopyConfig config = new DbCartUserCopyConfig();
    config.putString("DbCartConfig", "copy_tool");
    config.putString(DbCartUserCopyConfig.CONN_NAME, "cart-dst");
    config.putBoolean(DbCartUserCopyConfig.DATA_TRUNCATE, true);
    File configFile = dir.resolve("copy.xml").toFile();
    config.exportTo(configFile.toURI().toURL());
    // the cart's command line: cart copy -cart FILE -config FILE
    HeadlessCore core = new HeadlessCore() {
      public boolean isOutputEnabled() { return false; }
      protected java.io.PrintWriter getOutputWriter() { return null; }
      protected java.io.PrintWriter getErrorWriter() { return null; }
    };
    java.io.PrintStream stdout = System.out;
    java.io.ByteArrayOutputStream report = new java.io.ByteArrayOutputStream();
    System.setOut(new java.io.PrintStream(report, true));
    try {
      new DbCartProcessor().parseCommandArguments(core, "copy", "-cart", dir.resolve("cart.xml").toString(), "-config", configFile.getPath()).call();
    } finally {
      System.setOut(stdout);
    }
    // without a log file its report is the output's (nothing told what was copied, or what failed)
    assertTrue(report.toString().contains("TABLE CART_DEPT: kept\nCART_DEPT: 2 rows\n"), report::toString);
    Connection dst = Connections.getInstance().getConnection("cart-dst");
    List<String> names = new ArrayList<>();
    try (PreparedStatement ps = dst.prepareStatement("select dname from cart_dept order by deptno"); ResultSet rs = ps.executeQuery()) {
      while (rs.next()) {
        names.add(rs.getString(1));
      }
    }
    assertEquals(List.of("ACCOUNTING", "RESEARCH"), names);
    // a kept destination table with its columns in another order takes the rows by name (they went by position: no rows)
    run("cart-src", "create table cartsrc.cart_ord (id int, name varchar2(9))", "insert into cartsrc.cart_ord values (1, 'ONE')");
    run("cart-dst", "create table cart_ord (name varchar2(9), id int)");
    oracle.dbtools.raptor.databasecopy.DbCartCopy copy = new oracle.dbtools.raptor.databasecopy.DbCartCopy();
    copy.isCopyData(true);
    copy.setTargetConnection("cart-dst");
    copy.setExtractObjectList(savedCartAnd("CART_ORD").subList(1, 2));
    assertEquals("CART_ORD: 1 rows\n", copy.copy());

    // replacing the destination's object when that is the cart's own (the emulator's connections share one schema): its DDL
    // is read before the drop (read after it, the object was gone: ORA-31603, and the function lost); the cart, as the IDE saves
    // it, has an initial script, whose row the command's check of the objects took for an object (a NullPointerException)
    run("cart-dst", "create or replace function cart_twice(n number) return number is begin return n * 2; end;",
        "create or replace type cart_shape as object (name varchar2(30), member function label return varchar2)",
        "create or replace type body cart_shape as member function label return varchar2 is begin return name; end; end;");
    Files.writeString(dir.resolve("cart-fn.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<cart>\n<objects>\n"
        + "<fileobject><filetype>2</filetype><fileurl>" + dir.toUri() + "</fileurl><includefile>true</includefile></fileobject>"
        + "<dbobject><objectconnection>cart-src</objectconnection><objecttype>FUNCTION</objecttype><objectschema>APP</objectschema>"
        + "<objectname>CART_TWICE</objectname><include>true</include><meta>true</meta><data>false</data></dbobject>"
        + "<dbobject><objectconnection>cart-src</objectconnection><objecttype>TYPE</objecttype><objectschema>APP</objectschema>"
        + "<objectname>CART_SHAPE</objectname><include>true</include><meta>true</meta><data>false</data></dbobject>\n</objects>\n</cart>");
    config.putBoolean(DbCartUserCopyConfig.DDL_DROP, true);
    config.exportTo(configFile.toURI().toURL());
    new DbCartProcessor().parseCommandArguments(core, "copy", "-cart", dir.resolve("cart-fn.xml").toString(), "-config", configFile.getPath()).call();
    try (PreparedStatement ps = dst.prepareStatement("select cart_twice(21) from dual"); ResultSet rs = ps.executeQuery()) {
      assertTrue(rs.next());
      assertEquals(42, rs.getInt(1));
    }
    // a type's DDL, its spec and its body each closed by its "/", made as two units (the body went into the spec's source)
    try (PreparedStatement ps = dst.prepareStatement("select dbms_metadata.get_ddl('TYPE_BODY', 'CART_SHAPE') from dual"); ResultSet rs = ps.executeQuery()) {
      assertTrue(rs.next() && rs.getString(1).contains("return name; end; end;"));
    }
  }

  /** Copy makes a view whose text has a comment line ending in ";" (its DDL was cut there: ORA-00936 or the like). */
  @Test
  void aViewWithASemicolonInItsCommentIsCopied() throws Exception {
    run("cart-src", "create table cartsrc.cart_note (id int, name varchar2(9))", "insert into cartsrc.cart_note values (1, 'ONE')",
        "create view cartsrc.cart_note_v as select id, -- the key;\n name from cartsrc.cart_note");
    try {
      List<ExtractObject> rows = new ArrayList<>();
      new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(("<cart><objects><dbobject><objectconnection>cart-src</objectconnection>"
          + "<objecttype>VIEW</objecttype><objectschema>CARTSRC</objectschema><objectname>CART_NOTE_V</objectname><include>true</include>"
          + "<meta>true</meta><data>false</data></dbobject></objects></cart>").getBytes(StandardCharsets.UTF_8)), true);
      oracle.dbtools.raptor.databasecopy.DbCartCopy copy = new oracle.dbtools.raptor.databasecopy.DbCartCopy();
      copy.isCopyDDL(true);
      copy.setTargetConnection("cart-dst");
      copy.setExtractObjectList(rows);
      assertEquals("VIEW CART_NOTE_V: created\n", copy.copy());
      try (PreparedStatement ps = Connections.getInstance().getConnection("cart-dst").prepareStatement("select name from cart_note_v");
          ResultSet rs = ps.executeQuery()) {
        assertTrue(rs.next());
        assertEquals("ONE", rs.getString(1));
      }
    } finally {
      try {
        run("cart-dst", "drop view cart_note_v");
      } finally {
        run("cart-src", "drop view cartsrc.cart_note_v", "drop table cartsrc.cart_note");
      }
    }
  }

  /** The command line's cloud deploy with the dialog's saved configuration: its Replace (DDL_DROP) drops each object first (it read DEPLOY_EXPORT_DROP). */
  @Test
  void theCommandLinesCloudDeployTakesTheSavedReplace() throws Exception {
    oracle.dbtools.dbcart.config.DbCartUserCloudConfig config = new oracle.dbtools.dbcart.config.DbCartUserCloudConfig();
    config.putString("DbCartConfig", "deploy_cloud_tool");
    config.putString(oracle.dbtools.dbcart.config.DbCartUserCloudConfig.CLOUD_CONN, "cart-dst");
    config.putString(oracle.dbtools.dbcart.config.DbCartUserCloudConfig.CLOUD_TITLE, "deploy");
    DDLFormat replace = new DDLFormat();
    replace.setDrop(true);
    config.copyFromDDLFormat(replace);
    config.putString(oracle.dbtools.dbcart.config.DbCartUserCloudConfig.CLOUD_TRANSFER_FILE, dir.resolve("cloud.zip").toString());
    File configFile = dir.resolve("cloud.xml").toFile();
    config.exportTo(configFile.toURI().toURL());
    HeadlessCore core = new HeadlessCore() {
      public boolean isOutputEnabled() { return false; }
      protected java.io.PrintWriter getOutputWriter() { return null; }
      protected java.io.PrintWriter getErrorWriter() { return null; }
    };
    new DbCartProcessor().parseCommandArguments(core, "cloud", "-cart", dir.resolve("cart.xml").toString(), "-config", configFile.getPath()).call();
    // with the IDE up the launcher runs as a task, then reports the deploy service it lacks: that message is closed
    for (long end = System.currentTimeMillis() + 10_000; Ide.getMainWindow() != null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      Window told = java.util.Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof javax.swing.JDialog
          && all(w, javax.swing.JOptionPane.class).stream().anyMatch(o -> String.valueOf(o.getMessage()).contains("not available"))).findFirst().orElse(null);
      if (told != null) {
        SwingUtilities.invokeAndWait(told::dispose);
        break;
      }
    }
    try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(dir.resolve("cloud.zip").toFile())) {
      String ddl = new String(zip.getInputStream(zip.getEntry("CART_DEPT.sql")).readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(ddl.contains("DROP TABLE CART_DEPT") && ddl.indexOf("DROP TABLE") < ddl.indexOf("CREATE TABLE"), ddl);
    }
  }

  /**
   * The cloud deploy's data options (delimiter, enclosures) as its dialog saves them reach the loader files the command
   * line writes with those settings (saved as DATA_DELIMITER, read as the loader's EXPORT_LDR_DELIMITER, the delimiter
   * read was not set; the export handed the formatter none of them: the files held '|' and '"' whatever was chosen).
   */
  @Test
  void theCloudDeploysDataOptionsReachTheLoaderFiles() throws Exception {
    oracle.dbtools.dbcart.config.DbCartUserCloudConfig config = new oracle.dbtools.dbcart.config.DbCartUserCloudConfig();
    config.putString("DbCartConfig", "deploy_cloud_tool");
    config.putString(oracle.dbtools.dbcart.config.DbCartUserCloudConfig.CLOUD_CONN, "cart-dst");
    config.putString(oracle.dbtools.dbcart.config.DbCartUserCloudConfig.CLOUD_TITLE, "options");
    config.putString(oracle.dbtools.dbcart.config.DbCartUserCloudConfig.CLOUD_TRANSFER_FILE, dir.resolve("options.zip").toString());
    ExtractDataFormat chosen = oracle.dbtools.dbcart.DbCartDeployCloudUtil.getDataFormat();
    chosen.setDelimiter(";");
    chosen.setEnclosureLeft("<");
    chosen.setEnclosureRight(">");
    config.copyFromDataFormat(chosen); // as the dialog's Save does
    File configFile = dir.resolve("options.xml").toFile();
    config.exportTo(configFile.toURI().toURL());
    HeadlessCore core = new HeadlessCore() {
      public boolean isOutputEnabled() { return false; }
      protected java.io.PrintWriter getOutputWriter() { return null; }
      protected java.io.PrintWriter getErrorWriter() { return null; }
    };
    new DbCartProcessor().parseCommandArguments(core, "cloud", "-cart", dir.resolve("cart.xml").toString(), "-config", configFile.getPath()).call();
    for (long end = System.currentTimeMillis() + 10_000; Ide.getMainWindow() != null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      Window told = java.util.Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof javax.swing.JDialog
          && all(w, javax.swing.JOptionPane.class).stream().anyMatch(o -> String.valueOf(o.getMessage()).contains("not available"))).findFirst().orElse(null);
      if (told != null) {
        SwingUtilities.invokeAndWait(told::dispose);
        break;
      }
    }
    try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(dir.resolve("options.zip").toFile())) {
      String ldr = new String(zip.getInputStream(zip.getEntry("CART_DEPT_DATA_TABLE.ldr")).readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(ldr.contains("10;<ACCOUNTING>;"), ldr);
    }
  }

  /**
   * The command line's export in a workbook format (which it registers): the rows are a workbook of their own (the formatter
   * had no stream to write to, a NullPointerException, and the file was named after the format's name, "excel 2003+ ( xlsx )").
   */
  @Test
  void theCommandLineExportsTheRowsAsAWorkbook() throws Exception {
    Path out = Files.createDirectories(dir.resolve("workbook"));
    TargetFormat target = new TargetFormat(1, 1);
    target.setSaveAsType(TargetFormat.MULTIPLE_FILES);
    target.setSaveAs(out.toString());
    oracle.dbtools.dbcart.config.DbCartUserExportConfig config = new oracle.dbtools.dbcart.config.DbCartUserExportConfig();
    config.putString("DbCartConfig", "export_tool");
    config.copyFromTargetFormat(target);
    config.putString(oracle.dbtools.dbcart.config.DbCartUserExportConfig.EXPORT_DATA_FORMAT, oracle.dbtools.raptor.format.ExcelXFormatter.TYPE);
    File configFile = dir.resolve("workbook.xml").toFile();
    config.exportTo(configFile.toURI().toURL());
    HeadlessCore core = new HeadlessCore() {
      public boolean isOutputEnabled() { return false; }
      protected java.io.PrintWriter getOutputWriter() { return null; }
      protected java.io.PrintWriter getErrorWriter() { return null; }
    };
    new DbCartProcessor().parseCommandArguments(core, "export", "-cart", dir.resolve("cart.xml").toString(), "-config", configFile.getPath()).call();
    try (org.apache.poi.ss.usermodel.Workbook book = org.apache.poi.ss.usermodel.WorkbookFactory.create(out.resolve("CART_DEPT_DATA_TABLE.xlsx").toFile())) {
      org.apache.poi.ss.usermodel.Sheet sheet = book.getSheetAt(0);
      assertEquals("ACCOUNTING", sheet.getRow(1).getCell(1).getStringCellValue());
      assertEquals("RESEARCH", sheet.getRow(2).getCell(1).getStringCellValue());
    }
  }

  /** The row of parent's child labelled label, parent expanded first (as a click would), waiting for it a while. */
  private static NavigatorTreeNode child(NavigatorTree tree, NavigatorTreeNode parent, String label) throws Exception {
    NavigatorTreeNode[] hit = new NavigatorTreeNode[1];
    for (long end = System.currentTimeMillis() + 5_000; hit[0] == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      SwingUtilities.invokeAndWait(() -> {
        tree.getTree().expandPath(new TreePath(parent.getPath()));
        for (int i = 0; i < parent.getChildCount(); i++) {
          NavigatorTreeNode c = (NavigatorTreeNode) parent.getChildAt(i);
          hit[0] = label.equals(c.getElement().getShortLabel()) ? c : hit[0];
        }
      });
    }
    return hit[0];
  }

  private static <T extends Component> T find(Container c, Class<T> type, String name) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && (name.equals(k.getName()) || k instanceof AbstractButton && name.equals(((AbstractButton) k).getText()))) {
        return type.cast(k);
      }
      T f = k instanceof Container ? find((Container) k, type, name) : null;
      if (f != null) {
        return f;
      }
    }
    return null;
  }

  /** The host started (once), View > Cart performed. */
  private static void showCart() throws Exception {
    DBNavigatorWindow.setContextSupportClass(RaptorContextSupport.class);
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", dir.resolve("system").toString());
        System.setProperty("ide.work.dir", dir.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DBCART_VIEW_TYPE"))::performAction);
  }

  /** The component of the type and name (or button text) of a showing dialog but the one left out, waited for a while. */
  private static <T extends Component> T await(Class<T> type, String name, Window except) throws Exception {
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        T c = w.isShowing() && w != except && w instanceof javax.swing.JDialog ? find(w, type, name) : null;
        if (c != null) {
          return c;
        }
      }
    }
    return null;
  }

  /**
   * In the IDE, Deploy to Cloud on a new cart holding the saved table (its rows taken): the dialog opens (its bucket chooser
   * read a remembered location that was null), the cloud database's storage is tested with the credential, and what the
   * database refuses (the emulator has no DBMS_CLOUD) is reported; the bucket is offered again the next time.
   */
  @Test
  void deployToCloudReportsWhatTheDatabaseRefuses() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    // a cloud connection of the database connection's name (a cloud database), and a credential of its schema
    oracle.dbtools.http.SessionManager clouds = oracle.dbtools.raptor.cloud.connection.CConnections.getInstance(
        oracle.dbtools.raptor.cloud.connection.CloudConnectionType.getInstance());
    clouds.addConnection(new oracle.dbtools.http.SessionInfo("cart-dst", java.net.URI.create("https://localhost:9/"), null, "u", new char[0]));
    run("cart-dst", "create table user_credentials (credential_name varchar2(128))", "insert into user_credentials values ('CART_CRED')");
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    List<ExtractObject> rows = savedCart();
    SwingUtilities.invokeAndWait(() -> DbCartUtil.getTableModel().addRows(rows));
    String bucket = "https://localhost:9/n/cart/b/deploy/o/";
    for (int i = 0; i < 2; i++) {
      SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_deploy_cloud"))::performAction);
      AbstractButton ok = await(AbstractButton.class, "OK", null);
      assertNotNull(ok, "deploy dialog shown");
      Window deploy = SwingUtilities.getWindowAncestor(ok);
      SwingUtilities.invokeAndWait(() -> {
        for (javax.swing.JComboBox<?> c : all(deploy, javax.swing.JComboBox.class)) {
          c.setSelectedItem(((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf("cart-dst") >= 0 ? "cart-dst" : c.getSelectedItem());
        }
        for (javax.swing.JComboBox<?> c : all(deploy, javax.swing.JComboBox.class)) {
          c.setSelectedItem(c.getItemCount() > 1 && "CART_CRED".equals(c.getItemAt(1)) ? "CART_CRED" : c.getSelectedItem());
        }
      });
      List<oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel> url = all(deploy, oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel.class);
      assertEquals(i == 0 ? "" : bucket, url.get(0).getText());
      // the work file's hidden encoding is the deploy's UTF8, listed as UTF-8 (the list's first, Big5, was taken and saved)
      assertEquals("UTF-8", all(deploy, javax.swing.JComboBox.class).stream()
          .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf("ISO-8859-15") >= 0).findFirst().get().getSelectedItem());
      if (i == 1) {
        SwingUtilities.invokeAndWait(deploy::dispose);
        break;
      }
      SwingUtilities.invokeAndWait(() -> url.get(0).setText(bucket));
      SwingUtilities.invokeLater(ok::doClick);
      // the storage's own test asks for the namespace's credentials: cancelled, the database is asked to reach it
      AbstractButton cancel = await(AbstractButton.class, "Cancel", deploy);
      SwingUtilities.invokeAndWait(cancel::doClick);
      javax.swing.JOptionPane refused = null;
      for (long end = System.currentTimeMillis() + 10_000; refused == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        for (Window w : Window.getWindows()) {
          refused = w.isShowing() && w != deploy && !all(w, javax.swing.JOptionPane.class).isEmpty() ? all(w, javax.swing.JOptionPane.class).get(0) : refused;
        }
      }
      assertNotNull(refused, "refusal reported");
      assertTrue(String.valueOf(refused.getMessage()).contains("DBMS_CLOUD"), String.valueOf(refused.getMessage()));
      SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(refused)::dispose);
      SwingUtilities.invokeAndWait(deploy::dispose);
    }
    run("cart-dst", "drop table user_credentials");
    clouds.removeConnection("cart-dst");
  }

  /** In the IDE: of several carts, the one selected after the selected tab is closed is the one shown (another cart's rows were). */
  @Test
  void closingTheSelectedCartShowsTheCartThenSelected() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    int first = DbCartUtil.getPanel().getTabCount();
    for (int i = 0; i < 2; i++) {
      SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
      List<ExtractObject> rows = savedCart();
      SwingUtilities.invokeAndWait(() -> DbCartUtil.getTableModel().addRows(rows));
    }
    SwingUtilities.invokeAndWait(() -> {
      DbCartUtil.getPanel().setSelectedTab(first);
      // the close mark of the tab (the host's strip closes a tab pressed at its right end)
      javax.swing.JLabel tab = (javax.swing.JLabel) all(DbCartUtil.getPanel(), oracle.ide.controls.customtab.CustomTab.class).get(0).getComponent(first);
      java.awt.event.MouseEvent press = new java.awt.event.MouseEvent(tab, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, tab.getWidth() - 4, 4, 1, false,
          java.awt.event.MouseEvent.BUTTON1);
      for (java.awt.event.MouseListener l : tab.getMouseListeners()) {
        l.mousePressed(press);
      }
    });
    assertEquals(first + 1, DbCartUtil.getPanel().getTabCount());
    List<javax.swing.JTable> shown = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> all(DbCartUtil.getPanel(), javax.swing.JTable.class).stream().filter(Component::isShowing).forEach(shown::add));
    assertEquals(1, shown.size());
    assertTrue(shown.get(0).getModel() == DbCartUtil.getTableModel(), DbCartUtil.getTabPageName());
  }

  /** In the IDE: the export dialog's settings saved (its save button) and opened again in a new dialog, the encoding with them (it went back to UTF-8). */
  @Test
  void theExportSettingsAreSavedAndOpenedAgain() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    List<ExtractObject> rows = savedCart();
    SwingUtilities.invokeAndWait(() -> DbCartUtil.getTableModel().addRows(rows));
    Path config = dir.resolve("export_config.xml");
    for (String tip : new String[] { "Save the configuration to a file", "Open a saved configuration" }) {
      SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_export"))::performAction);
      JTextField saveAs = await(JTextField.class, "saveAs", null);
      assertNotNull(saveAs, "export dialog shown");
      Window export = SwingUtilities.getWindowAncestor(saveAs);
      List<javax.swing.JComboBox> boxes = all(export, javax.swing.JComboBox.class);
      javax.swing.JComboBox<?> encoding = boxes.stream().filter(b -> ((javax.swing.DefaultComboBoxModel<?>) b.getModel()).getIndexOf("ISO-8859-15") >= 0).findFirst().get();
      javax.swing.JComboBox<?> format = boxes.stream().filter(b -> ((javax.swing.DefaultComboBoxModel<?>) b.getModel()).getIndexOf("xml") >= 0).findFirst().get();
      SwingUtilities.invokeAndWait(() -> {
        encoding.setSelectedItem(tip.startsWith("Save") ? "ISO-8859-15" : "UTF-8");
        format.setSelectedItem(tip.startsWith("Save") ? "xml" : "csv");
      });
      SwingUtilities.invokeLater(all(export, javax.swing.JButton.class).stream().filter(b -> tip.equals(b.getToolTipText())).findFirst().get()::doClick);
      AbstractButton ok = await(AbstractButton.class, "OK", export);
      Window chooser = SwingUtilities.getWindowAncestor(ok);
      SwingUtilities.invokeAndWait(() -> {
        List<oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel> url = all(chooser, oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel.class);
        if (url.isEmpty()) {
          find(chooser, JTextField.class, "saveAs").setText(config.toString());
        } else {
          url.get(0).setText(config.toString());
        }
      });
      SwingUtilities.invokeAndWait(ok::doClick);
      if (tip.startsWith("Open")) {
        List<javax.swing.JComboBox> read = all(export, javax.swing.JComboBox.class);
        assertTrue(read.stream().anyMatch(b -> "ISO-8859-15".equals(b.getSelectedItem())), Files.readString(config));
        assertTrue(read.stream().anyMatch(b -> "xml".equals(b.getSelectedItem())), Files.readString(config));
      }
      SwingUtilities.invokeAndWait(export::dispose);
    }
  }

  /**
   * In the IDE: Export of a cart whose names clash only without their schema ticks Schema and locks it; a later Export of a
   * cart of unique names leaves Schema free (it stayed locked for every later export).
   */
  @Test
  void theSchemaIsLockedOnlyForACartWhoseNamesClashWithoutIt() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    String xml = Files.readString(dir.resolve("cart.xml"));
    int from = xml.indexOf("<dbobject>"), to = xml.indexOf("</dbobject>") + "</dbobject>".length();
    List<ExtractObject> clash = new ArrayList<>();
    new DbCartXMLUtil(clash).parseXML(new java.io.ByteArrayInputStream((xml.substring(0, to) + xml.substring(from, to).replace("CARTSRC", "APP")
        + xml.substring(to)).getBytes(StandardCharsets.UTF_8)), true);
    SwingUtilities.invokeAndWait(() -> DbCartUtil.getTableModel().addRows(clash));
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_export"))::performAction);
    javax.swing.JOptionPane warning = null;
    for (long end = System.currentTimeMillis() + 10_000; warning == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        warning = warning == null && w.isShowing() && w instanceof javax.swing.JDialog ? all(w, javax.swing.JOptionPane.class).stream().findFirst().orElse(null) : warning;
      }
    }
    assertNotNull(warning, "names unique only with schema: asked to go on");
    javax.swing.JOptionPane goOn = warning;
    SwingUtilities.invokeAndWait(() -> goOn.setValue(javax.swing.JOptionPane.YES_OPTION));
    JTextField saveAs = await(JTextField.class, "saveAs", null);
    assertNotNull(saveAs, "export dialog shown");
    Window export = SwingUtilities.getWindowAncestor(saveAs);
    AbstractButton schema = find(export, AbstractButton.class, "Schema");
    assertTrue(schema.isSelected() && !schema.isEnabled(), "Schema ticked and locked");
    SwingUtilities.invokeAndWait(export::dispose);

    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    List<ExtractObject> rows = savedCart();
    SwingUtilities.invokeAndWait(() -> DbCartUtil.getTableModel().addRows(rows));
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_export"))::performAction);
    JTextField again = await(JTextField.class, "saveAs", export);
    assertNotNull(again, "export dialog shown again");
    Window second = SwingUtilities.getWindowAncestor(again);
    boolean free = find(second, AbstractButton.class, "Schema").isEnabled();
    SwingUtilities.invokeAndWait(second::dispose);
    assertTrue(free, "Schema free for a cart of unique names");
  }

  /**
   * In the IDE: Export as a new user opens it (no saved configuration) writes a table's rows into the .sql as INSERTs, and the
   * script, schema unticked, runs into another schema (the format box stood at csv: the rows went in as CSV lines).
   */
  @Test
  void aNewUsersExportWritesTheRowsAsARunnableScript() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    List<ExtractObject> rows = savedCart();
    SwingUtilities.invokeAndWait(() -> DbCartUtil.getTableModel().addRows(rows));
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_export"))::performAction);
    JTextField saveAs = await(JTextField.class, "saveAs", null);
    assertNotNull(saveAs, "export dialog shown");
    Window export = SwingUtilities.getWindowAncestor(saveAs);
    assertTrue(all(export, javax.swing.JComboBox.class).stream().anyMatch(b -> "insert".equals(b.getSelectedItem())), "data format insert");
    Path out = dir.resolve("new-user.sql");
    SwingUtilities.invokeAndWait(() -> {
      saveAs.setText(out.toString());
      find(export, AbstractButton.class, "Schema").setSelected(false);
      find(export, AbstractButton.class, "OK").doClick();
    });
    for (long end = System.currentTimeMillis() + 10_000; !(Files.exists(out) && Files.readString(out).contains("RESEARCH"))
        && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    run("cart-src", "create user cart_new_user identified by pw");
    java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
    new oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli(text).run(new String[] { "-s", "cart_new_user/pw@jdbc:emulator" },
        new java.io.ByteArrayInputStream(("@" + out + "\nselect deptno || ':' || dname as r from cart_dept order by deptno;\nexit\n").getBytes(StandardCharsets.UTF_8)));
    assertTrue(text.toString(StandardCharsets.UTF_8).matches("(?s).*10:ACCOUNTING\\s+20:RESEARCH.*"), text + "\n" + Files.readString(out));
  }

  /**
   * Export as INSERTs of a table of another user with a NULL in every column, an empty string, a DATE, a TIMESTAMP with fractions,
   * NUMBER decimals, a 30-digit number and a CLOB of some KB: the script runs into a new user and gives the values back (the
   * emulator had no TO_TIMESTAMP and no EMPTY_CLOB, which the script writes for a time stamp and a NULL CLOB: both rows refused).
   */
  @Test
  void aTablesValuesExportedAsInsertsRunIntoAnotherUser() throws Exception {
    String u = "CARTV" + Long.toString(System.nanoTime(), 36).toUpperCase(java.util.Locale.ROOT);
    run("cart-src", "create user " + u + "S identified by pw", "create user " + u + "R identified by pw",
        "create table " + u + "S.vals (id number(5), txt varchar2(20), emp varchar2(20), d date, ts timestamp(6), amt number(12,3), big number(30), c clob)",
        "insert into " + u + "S.vals (id) values (1)");
    String clob = "line of the clob; ".repeat(500);
    try (PreparedStatement ps = Connections.getInstance().getConnection("cart-src").prepareStatement("insert into " + u
        + "S.vals values (2, 'it''s', '', date '2024-02-29', timestamp '2024-02-29 13:45:07.123456', 1234.567, 123456789012345678901234567890, ?)")) {
      ps.setString(1, clob);
      ps.executeUpdate();
    }
    List<ExtractObject> rows = new ArrayList<>();
    new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(("<cart><objects><dbobject><objectconnection>cart-src</objectconnection>"
        + "<objecttype>TABLE</objecttype><objectschema>" + u + "S</objectschema><objectname>VALS</objectname><include>true</include>"
        + "<meta>false</meta><data>true</data></dbobject></objects></cart>").getBytes(StandardCharsets.UTF_8)), true);
    TargetFormat target = new TargetFormat(1, 1);
    target.setSaveAsType(TargetFormat.MULTIPLE_FILES);
    target.setSaveAs(dir.resolve(u).toString());
    DbCartDeployOptions options = new DbCartDeployOptions();
    options.setSourceExtractObjectList(rows);
    options.setTargetFormat(target);
    options.setDDLFormat(new DDLFormat());
    options.setDataFormat(new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD, "insert"));
    ExportAPI export = new ExportAPI();
    export.setDeploy(options);
    assertEquals(ExitCode.EXIT_SUCCESS, export.export(new ToolLogger(System.out)));
    run("cart-src", "create table " + u + "R.vals (id number(5), txt varchar2(20), emp varchar2(20), d date, ts timestamp(6), amt number(12,3), big number(30), c clob)");
    java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
    new oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli(text).run(new String[] { "-s", u + "R/pw@jdbc:emulator" }, new java.io.ByteArrayInputStream(
        ("@" + dir.resolve(u).resolve("VALS_DATA_TABLE.sql") + "\ncommit;\nexit\n").getBytes(StandardCharsets.UTF_8)));
    try (PreparedStatement ps = Connections.getInstance().getConnection("cart-src").prepareStatement("select * from " + u + "R.vals order by id");
        ResultSet rs = ps.executeQuery()) {
      assertTrue(rs.next(), text::toString);
      for (int i = 2; i <= 7; i++) {
        assertEquals(null, rs.getObject(i), text::toString);
      }
      assertTrue(rs.next(), text::toString);
      assertEquals("it's", rs.getString(2));
      assertEquals(java.sql.Date.valueOf("2024-02-29"), rs.getDate(4));
      assertEquals(java.sql.Timestamp.valueOf("2024-02-29 13:45:07.123456"), rs.getTimestamp(5));
      assertEquals(new java.math.BigDecimal("1234.567"), rs.getBigDecimal(6));
      assertEquals(new java.math.BigDecimal("123456789012345678901234567890"), rs.getBigDecimal(7));
      assertEquals(clob, rs.getString(8));
    }
  }

  /**
   * A table's foreign key of two columns onto its parent's key, whose columns stand in another order, ON DELETE
   * SET NULL, exported after the parent and run into another user: deleting a parent row sets the key's columns to NULL (the rule
   * was lost from the emulator's DDL, and the delete was refused).
   */
  @Test
  void aForeignKeysSetNullRuleIsExported() throws Exception {
    String u = "CARTN" + Long.toString(System.nanoTime(), 36).toUpperCase(java.util.Locale.ROOT);
    run("cart-src", "create user " + u + "S identified by pw", "create user " + u + "R identified by pw",
        "create table " + u + "S.parent (a int not null, b int not null, constraint p_pk primary key (b, a))",
        "create table " + u + "S.child (id int, ka int, kb int, constraint c_fk foreign key (kb, ka) references " + u + "S.parent (b, a) on delete set null)");
    List<ExtractObject> rows = new ArrayList<>();
    String object = "<dbobject><objectconnection>cart-src</objectconnection><objecttype>TABLE</objecttype><objectschema>" + u
        + "S</objectschema><objectname>%s</objectname><include>true</include><meta>true</meta><data>false</data></dbobject>";
    new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(("<cart><objects>" + String.format(object, "PARENT") + String.format(object, "CHILD")
        + "</objects></cart>").getBytes(StandardCharsets.UTF_8)), true);
    TargetFormat target = new TargetFormat(1, 1);
    target.setSaveAsType(TargetFormat.SINGLE_FILE);
    target.setSaveAs(dir.resolve(u + ".sql").toString());
    DbCartDeployOptions options = new DbCartDeployOptions();
    options.setSourceExtractObjectList(rows);
    options.setTargetFormat(target);
    DDLFormat ddl = new DDLFormat();
    ddl.setSchema(false);
    options.setDDLFormat(ddl);
    options.setDataFormat(new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD, "insert"));
    ExportAPI export = new ExportAPI();
    export.setDeploy(options);
    assertEquals(ExitCode.EXIT_SUCCESS, export.export(new ToolLogger(System.out)));
    String file = Files.readString(dir.resolve(u + ".sql"));
    assertTrue(file.contains("FOREIGN KEY (\"KB\", \"KA\") REFERENCES \"PARENT\" (\"B\", \"A\") ON DELETE SET NULL"), file);
    new oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli(new java.io.ByteArrayOutputStream()).run(new String[] { "-s", u + "R/pw@jdbc:emulator" },
        new java.io.ByteArrayInputStream(("@" + dir.resolve(u + ".sql") + "\nexit\n").getBytes(StandardCharsets.UTF_8)));
    run("cart-src", "insert into " + u + "R.parent values (1, 2)", "insert into " + u + "R.child values (7, 1, 2)", "delete from " + u + "R.parent");
    try (PreparedStatement ps = Connections.getInstance().getConnection("cart-src").prepareStatement("select id, ka, kb from " + u + "R.child");
        ResultSet rs = ps.executeQuery()) {
      assertTrue(rs.next() && rs.getInt(1) == 7 && rs.getObject(2) == null && rs.getObject(3) == null, file);
    }
  }

  /** An index whose middle column is descending is exported with its columns in the index's order and that one DESC (the emulator's DDL dropped it: the index made from the file sorted it ascending). */
  @Test
  void anIndexsDescendingColumnIsExportedDescending() throws Exception {
    run("cart-src", "create table cartsrc.cart_line (zeta int, alpha varchar2(10), mid int)",
        "create index cartsrc.cart_line_ix on cartsrc.cart_line (mid, alpha desc, zeta)");
    List<ExtractObject> rows = new ArrayList<>();
    new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(("<cart><objects><dbobject><objectconnection>cart-src</objectconnection>"
        + "<objecttype>INDEX</objecttype><objectschema>CARTSRC</objectschema><objectname>CART_LINE_IX</objectname><include>true</include>"
        + "<meta>true</meta><data>false</data></dbobject></objects></cart>").getBytes(StandardCharsets.UTF_8)), true);
    TargetFormat target = new TargetFormat(1, 1);
    target.setSaveAsType(TargetFormat.MULTIPLE_FILES);
    target.setSaveAs(dir.resolve("index").toString());
    DbCartDeployOptions options = new DbCartDeployOptions();
    options.setSourceExtractObjectList(rows);
    options.setTargetFormat(target);
    options.setDDLFormat(new DDLFormat());
    options.setDataFormat(new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD, "insert"));
    ExportAPI export = new ExportAPI();
    export.setDeploy(options);
    assertEquals(ExitCode.EXIT_SUCCESS, export.export(new ToolLogger(System.out)));
    String ddl = Files.readString(dir.resolve("index").resolve("CART_LINE_IX.sql"));
    assertTrue(ddl.contains("(\"MID\", \"ALPHA\" DESC, \"ZETA\")"), ddl);
  }

  private static <T> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) {
        found.add(type.cast(k));
      }
      if (k instanceof Container) {
        found.addAll(all((Container) k, type));
      }
    }
    return found;
  }

  /** In the IDE: a cart saved (Save As: the tab keeps its name, it took "_1") and opened again into its own tab, replacing its rows. */
  @Test
  void aSavedCartIsOpenedAgain() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    List<ExtractObject> rows = savedCart();
    SwingUtilities.invokeAndWait(() -> DbCartUtil.getTableModel().addRows(rows));
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_save_as"))::performAction);
    JTextField saveAs = await(JTextField.class, "saveAs", null);
    assertNotNull(saveAs, "save dialog shown");
    Path file = dir.resolve("saved.sdcart");
    SwingUtilities.invokeAndWait(() -> {
      saveAs.setText(file.toString());
      find(SwingUtilities.getWindowAncestor(saveAs), AbstractButton.class, "OK").doClick();
    });
    assertTrue(Files.readString(file).contains("CART_DEPT"), Files.readString(file));
    assertEquals("saved", DbCartUtil.getTabPageName());
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_open"))::performAction);
    AbstractButton replace = await(AbstractButton.class, "Replace the objects of the cart", null);
    assertNotNull(replace, "open dialog shown");
    Window open = SwingUtilities.getWindowAncestor(replace);
    SwingUtilities.invokeAndWait(() -> {
      all(open, oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel.class).get(0).setText(file.toString());
      find(open, AbstractButton.class, "The selected cart saved").doClick();
      replace.setSelected(true);
      find(open, AbstractButton.class, "OK").doClick();
    });
    for (long end = System.currentTimeMillis() + 5_000; DbCartUtil.getTableModel().getRowCount() != 1 && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals("CART_DEPT", DbCartUtil.getTableModel().getValueAt(0, DBCartReorderableTableModel.NAME));

    // opened again into it, its objects kept: the table it holds is not added twice (Export then refused the cart), the final script is
    Files.writeString(file, Files.readString(file).replace("</objects>", "<fileobject><filetype>3</filetype><fileurl>" + dir.toUri()
        + "</fileurl><includefile>true</includefile></fileobject></objects>"));
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_open"))::performAction);
    AbstractButton keep = await(AbstractButton.class, "Replace the objects of the cart", null);
    Window again = SwingUtilities.getWindowAncestor(keep);
    SwingUtilities.invokeAndWait(() -> {
      all(again, oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel.class).get(0).setText(file.toString());
      find(again, AbstractButton.class, "The selected cart " + DbCartUtil.getTabPageName()).doClick();
      keep.setSelected(false);
      find(again, AbstractButton.class, "OK").doClick();
    });
    for (long end = System.currentTimeMillis() + 5_000; DbCartUtil.getTableModel().getRowCount() < 2 && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals("FINAL SCRIPT", DbCartUtil.getTableModel().getValueAt(1, DBCartReorderableTableModel.TYPE));
    assertEquals(2, DbCartUtil.getTableModel().getRowCount());
  }

  /** In the IDE: a file that is no cart, opened into the selected cart to replace its objects, leaves the cart's rows (they were taken out first). */
  @Test
  void aFileThatIsNoCartOpenedToReplaceTheObjectsLeavesTheCartsRows() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    List<ExtractObject> rows = savedCart();
    DBCartReorderableTableModel model = DbCartUtil.getTableModel();
    SwingUtilities.invokeAndWait(() -> model.addRows(rows));
    Path file = Files.writeString(dir.resolve("broken.sdcart"), "<cart><objects>");
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_open"))::performAction);
    AbstractButton replace = await(AbstractButton.class, "Replace the objects of the cart", null);
    assertNotNull(replace, "open dialog shown");
    Window open = SwingUtilities.getWindowAncestor(replace);
    SwingUtilities.invokeAndWait(() -> {
      all(open, oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel.class).get(0).setText(file.toString());
      find(open, AbstractButton.class, "The selected cart " + DbCartUtil.getTabPageName()).doClick();
      replace.setSelected(true);
      find(open, AbstractButton.class, "OK").doClick();
    });
    Thread.sleep(2_000); // the load ends
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals(1, model.getRowCount());
  }

  /** In the IDE: a cart opened into a new cart, another cart selected before its load ends: the rows go to the new cart (they went to the one selected). */
  @Test
  void aCartOpenedIntoANewCartKeepsItsRowsWhenAnotherIsSelected() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    int other = DbCartUtil.getPanel().getSelectedTab();
    DBCartReorderableTableModel otherCart = DbCartUtil.getTableModel();
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_open"))::performAction);
    AbstractButton newCart = await(AbstractButton.class, "New cart", null);
    assertNotNull(newCart, "open dialog shown");
    Window open = SwingUtilities.getWindowAncestor(newCart);
    SwingUtilities.invokeAndWait(() -> {
      all(open, oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel.class).get(0).setText(dir.resolve("cart.xml").toString());
      newCart.doClick();
      find(open, AbstractButton.class, "OK").doClick();
      DbCartUtil.getPanel().setSelectedTab(other);
    });
    List<DBCartReorderableTableModel> carts = DbCartUtil.getPanel().getTableModels();
    DBCartReorderableTableModel opened = carts.get(carts.size() - 1);
    for (long end = System.currentTimeMillis() + 5_000; opened.getRowCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals("CART_DEPT", opened.getValueAt(0, DBCartReorderableTableModel.NAME));
    assertEquals(0, otherCart.getRowCount());
  }

  /**
   * In the IDE: a row dragged onto another moves there (the cart's drop target took the drag); Export stays enabled with a final
   * script (any script disabled it); a data file's dialog cancelled takes its own row out (it took the final script's); the final
   * script's row deleted, one can be added again.
   */
  @Test
  void aRowIsMovedAndACancelledDataFileLeavesTheFinalScript() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    List<ExtractObject> rows = savedCartAnd("CART_MOVED");
    DBCartReorderableTableModel model = DbCartUtil.getTableModel();
    javax.swing.JTable table = DbCartUtil.getTabPage().getTable();
    SwingUtilities.invokeAndWait(() -> {
      model.addRows(rows);
      for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_DRAGGED, java.awt.event.MouseEvent.MOUSE_RELEASED }) {
        int y = table.getCellRect(id == java.awt.event.MouseEvent.MOUSE_PRESSED ? 1 : 0, 1, true).y + 2;
        table.dispatchEvent(new java.awt.event.MouseEvent(table, id, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 10, y, 1, false, 1));
      }
    });
    assertEquals("CART_MOVED", model.getValueAt(0, DBCartReorderableTableModel.NAME));
    SwingUtilities.invokeAndWait(() -> {
      DbCartUtil.getTabPage().getFinalScriptAction().performAction();
      model.setValueAt(dir.resolve("last.sql").toString(), 2, DBCartReorderableTableModel.NAME);
    });
    assertTrue(IdeAction.find(Ide.findCmdID("cart_export")).isEnabled(), "Export enabled");
    SwingUtilities.invokeLater(DbCartUtil.getTabPage().getDataFileAction()::performAction);
    javax.swing.JOptionPane pane = null;
    for (long end = System.currentTimeMillis() + 10_000; pane == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        pane = pane == null && w.isShowing() && w instanceof javax.swing.JDialog ? all(w, javax.swing.JOptionPane.class).stream().findFirst().orElse(null) : pane;
      }
    }
    assertNotNull(pane, "data import dialog shown");
    javax.swing.JOptionPane cancelled = pane;
    SwingUtilities.invokeAndWait(() -> cancelled.setValue(javax.swing.JOptionPane.CANCEL_OPTION));
    for (long end = System.currentTimeMillis() + 5_000; model.getRowCount() > 3 && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals(3, model.getRowCount());
    assertEquals("FINAL SCRIPT", model.getValueAt(2, DBCartReorderableTableModel.TYPE));
    SwingUtilities.invokeAndWait(() -> {
      table.setRowSelectionInterval(2, 2);
      DbCartUtil.getTabPage().getDeleteRowAction().performAction();
    });
    assertTrue(DbCartUtil.getTabPage().getFinalScriptAction().isEnabled(), "a final script can be added again (its + stayed disabled)");
  }

  /** An object added to a cart whose final script has a data file after it goes before the final script (it went after it). */
  @Test
  void anObjectAddedToACartGoesBeforeItsFinalScript() throws Exception {
    DBCartReorderableTableModel model = new DBCartReorderableTableModel(new oracle.dbtools.extract.models.ExtractListModel());
    model.addPostScriptRow();
    model.addDataFileRow(dir.resolve("rows.csv").toUri().toURL());
    model.addRow((oracle.dbtools.raptor.utils.DBObject) savedCart().get(0).getDBObject(), "cart-src");
    assertEquals("CART_DEPT", model.getValueAt(0, DBCartReorderableTableModel.NAME));
    assertEquals("FINAL SCRIPT", model.getValueAt(1, DBCartReorderableTableModel.TYPE));
  }

  /**
   * In the IDE: rows picked with Ctrl-click, then Delete: the rows deleted are the ones selected (its delete reads the selection as
   * one block; the first and third rows picked deleted the first two, and the third, selected, stayed).
   */
  @Test
  void deleteTakesOutTheRowsSelectedWithCtrlClick() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    List<ExtractObject> rows = savedCartAnd("CART_X");
    rows.add(savedCartAnd("CART_Y").get(1));
    DBCartReorderableTableModel model = DbCartUtil.getTableModel();
    javax.swing.JTable table = DbCartUtil.getTabPage().getTable();
    List<Object> picked = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      model.addRows(rows);
      table.changeSelection(0, DBCartReorderableTableModel.NAME, false, false); // a click on the first row
      table.changeSelection(2, DBCartReorderableTableModel.NAME, true, false); // a Ctrl-click on the third
      for (int r : table.getSelectedRows()) {
        picked.add(model.getValueAt(r, DBCartReorderableTableModel.NAME));
      }
      DbCartUtil.getTabPage().getDeleteRowAction().performAction();
    });
    assertEquals(3 - picked.size(), model.getRowCount());
    for (int r = 0; r < model.getRowCount(); r++) {
      assertTrue(!picked.contains(model.getValueAt(r, DBCartReorderableTableModel.NAME)), picked + " deleted, row " + r + " left");
    }
  }

  /** In the IDE: View > Cart opens the cart; a table dropped from the navigator is exported (Export, OK) with its rows. */
  @Test
  void aTableDroppedIntoTheCartWindowIsExported() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    run("cart-src", "create table cart_items (id int, name varchar2(20))", "insert into cart_items values (1, 'PEAR')",
        "create or replace function \"Cart Price\"(p_id number) return number is begin return p_id * 2; end;",
        "create view app.\"Cart View\" as select name from cart_items",
        "create or replace package cart_pk is function f return number; end;",
        "create or replace package body cart_pk is function f return number is begin return 1; end; end;");
    showCart();
    DbCartWindow cart = null;
    for (Dockable d : DockStation.getDockStation().getDockables()) {
      cart = d instanceof DbCartWindow ? (DbCartWindow) d : cart;
    }
    assertNotNull(cart, "cart window shown");
    assertTrue(cart.getGUI().isShowing(), "cart window showing");
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);

    // drag the table's row of the navigator onto the cart's table
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "cart-src");
    NavigatorTreeNode table = child(tree, child(tree, conn, "TABLE"), "CART_ITEMS");
    assertNotNull(table, "table listed");
    NavigatorTreeNode function = child(tree, child(tree, conn, "Functions"), "Cart Price"); // its label showed "Cart+Price"
    assertNotNull(function, "function listed");
    NavigatorTreeNode view = child(tree, child(tree, conn, "VIEW"), "Cart View");
    NavigatorTreeNode pkg = child(tree, child(tree, conn, "Packages"), "CART_PK");
    for (NavigatorTreeNode row : List.of(table, view, function, pkg)) {
      // what the navigator's tree hands a drag of the selected row (its transfer handler)
      SwingUtilities.invokeAndWait(() -> tree.getTree().setSelectionPath(new TreePath(row.getPath())));
      java.lang.reflect.Method export = tree.getTree().getTransferHandler().getClass()
          .getDeclaredMethod("createTransferable", javax.swing.JComponent.class);
      export.setAccessible(true);
      Transferable t = (Transferable) export.invoke(tree.getTree().getTransferHandler(), tree.getTree());
      DropTarget target = DbCartUtil.getTabPage().getTable().getDropTarget();
      SwingUtilities.invokeAndWait(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(1, 1),
          DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
        public Transferable getTransferable() {
          return t;
        }
      }));
    }
    DBCartReorderableTableModel model = DbCartUtil.getTableModel();
    assertEquals(5, model.getRowCount());
    assertEquals("PACKAGE BODY", model.getValueAt(4, DBCartReorderableTableModel.TYPE)); // a package brings its body (typed PACKAGE+BODY)
    assertEquals("CART_ITEMS", model.getValueAt(0, DBCartReorderableTableModel.NAME));
    SwingUtilities.invokeAndWait(() -> model.setValueAt(Boolean.TRUE, 0, DBCartReorderableTableModel.DATA));
    // the cart's initial script (+): its file typed into the row's Name (the row only named the folder to look in)
    Path first = Files.writeString(dir.resolve("first.sql"), "prompt first of the cart\n");
    SwingUtilities.invokeAndWait(DbCartUtil.getTabPage().getInitialScriptAction()::performAction);
    assertTrue(model.isCellEditable(0, DBCartReorderableTableModel.NAME));
    SwingUtilities.invokeAndWait(() -> model.setValueAt(first.toString(), 0, DBCartReorderableTableModel.NAME));
    // a data file (+ menu): the row takes the file given in the data import's dialog (it kept none: no name, nothing saved)
    SwingUtilities.invokeLater(DbCartUtil.getTabPage().getDataFileAction()::performAction);
    javax.swing.JOptionPane pane = null;
    for (long end = System.currentTimeMillis() + 10_000; pane == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        pane = w.isShowing() && w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane
            ? (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0) : pane;
      }
    }
    assertNotNull(pane, "data import dialog shown");
    javax.swing.JOptionPane dataImport = pane;
    SwingUtilities.invokeAndWait(() -> {
      Container fields = (Container) dataImport.getMessage();
      ((JTextField) fields.getComponent(1)).setText(dir.resolve("items.csv").toString());
      ((JTextField) fields.getComponent(3)).setText("CART_ITEMS");
      dataImport.setValue(javax.swing.JOptionPane.OK_OPTION);
    });
    for (long end = System.currentTimeMillis() + 5_000; model.getValueAt(6, DBCartReorderableTableModel.NAME) == null
        && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals("items.csv", model.getValueAt(6, DBCartReorderableTableModel.NAME));

    // Export: the dialog's file, OK
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_export"))::performAction);
    JTextField saveAs = null;
    for (long end = System.currentTimeMillis() + 10_000; saveAs == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        saveAs = w.isShowing() && find(w, JTextField.class, "saveAs") != null ? find(w, JTextField.class, "saveAs") : saveAs;
      }
    }
    assertNotNull(saveAs, "export dialog shown");
    Path out = dir.resolve("cart-export.sql");
    JTextField file = saveAs;
    SwingUtilities.invokeAndWait(() -> {
      file.setText(out.toString());
      find(SwingUtilities.getWindowAncestor(file), AbstractButton.class, "Open script when done").setSelected(true);
      find(SwingUtilities.getWindowAncestor(file), AbstractButton.class, "OK").doClick();
    });
    for (long end = System.currentTimeMillis() + 10_000; !(Files.exists(out) && Files.readString(out).contains("PEAR"))
        && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    String script = Files.readString(out, StandardCharsets.UTF_8);
    assertTrue(script.contains("\"CART_ITEMS\"") && script.contains("CREATE TABLE") && script.contains("PEAR"), script);
    // the function too (the check that the cart's objects still stand looked for it among the tables, and Export stopped)
    assertTrue(script.contains("FUNCTION \"APP\".\"Cart Price\"") && script.contains("PACKAGE BODY \"APP\".\"CART_PK\"")
        && script.indexOf("PACKAGE BODY") == script.lastIndexOf("PACKAGE BODY"), script); // the package's DDL was spec and body
    assertTrue(script.indexOf("prompt first of the cart") >= 0 && script.indexOf("prompt first of the cart") < script.indexOf("CART_ITEMS"), script);
    assertTrue(script.contains("VIEW \"APP\".\"Cart View\" (\"NAME\") AS \n  select name from cart_items;"), script); // it held the CREATE VIEW whole
    assertTrue(script.contains("return p_id * 2; end;\n/\n"), script); // a PL/SQL unit's "/" runs it (the script's next lines were its source)
    // Open script when done: the script in an editor (the option was not read)
    oracle.ide.editor.Editor[] opened = new oracle.ide.editor.Editor[1];
    for (long end = System.currentTimeMillis() + 5_000; opened[0] == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      SwingUtilities.invokeAndWait(() -> {
        oracle.ide.editor.Editor e = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
        opened[0] = e != null && e.getContext().getNode() != null && out.toUri().getPath().equals(e.getContext().getNode().getURL().getPath()) ? e : null;
      });
    }
    assertNotNull(opened[0], "script opened");
    SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(opened[0]));

    // a table's rows that can't be read (its Where names no column): the export's log is shown with the error (it went unseen)
    SwingUtilities.invokeAndWait(() -> model.setValueAt("no_such_column = 1", 1, DBCartReorderableTableModel.WHERE));
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("cart_export"))::performAction);
    JTextField again = await(JTextField.class, "saveAs", null);
    SwingUtilities.invokeAndWait(() -> {
      again.setText(dir.resolve("cart-failed.sql").toString());
      find(SwingUtilities.getWindowAncestor(again), AbstractButton.class, "Open script when done").setSelected(false);
      find(SwingUtilities.getWindowAncestor(again), AbstractButton.class, "OK").doClick();
    });
    javax.swing.JTextArea log = null;
    for (long end = System.currentTimeMillis() + 10_000; log == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        for (javax.swing.JTextArea t : w.isShowing() ? all(w, javax.swing.JTextArea.class) : List.<javax.swing.JTextArea>of()) {
          log = t.getText().contains("NO_SUCH_COLUMN") ? t : log;
        }
      }
    }
    assertNotNull(log, "export's errors shown");
    SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(log)::dispose);
    assertTrue(log.getText().contains("Error: APP.CART_ITEMS: "), log.getText());
  }

  /**
   * Copy of a table and its view named with a quote inside, a letter past ASCII and a reserved word: made in the target with
   * their rows and the view's columns as named (the emulator took no name with a doubled quote: the view's column came out
   * as "a""b", quotes and all, and its comment and other statements of such names were refused).
   */
  @Test
  void namesWithAQuoteInsideAreCopiedAsNamed() throws Exception {
    run("cart-src", "create table cartsrc.\"Qt \"\"X\"\" Größe\" (\"a\"\"b\" int, \"SELECT\" varchar2(9))",
        "insert into cartsrc.\"Qt \"\"X\"\" Größe\" values (1, 'ONE')",
        "create view cartsrc.\"Qv \"\"w\"\"\" as select \"a\"\"b\", \"SELECT\" from cartsrc.\"Qt \"\"X\"\" Größe\"",
        "comment on column cartsrc.\"Qt \"\"X\"\" Größe\".\"a\"\"b\" is 'quoted'");
    String xml = Files.readString(dir.resolve("cart.xml"));
    int from = xml.indexOf("<dbobject>"), to = xml.indexOf("</dbobject>") + "</dbobject>".length();
    String row = xml.substring(from, to).replace("<data>true", "<data>false");
    xml = xml.substring(0, from) + row.replace("CART_DEPT", "Qt \"X\" Größe").replace("<data>false", "<data>true")
        + row.replace("TABLE", "VIEW").replace("CART_DEPT", "Qv \"w\"") + xml.substring(to);
    List<ExtractObject> rows = new ArrayList<>();
    new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true);
    oracle.dbtools.raptor.databasecopy.DbCartCopy copy = new oracle.dbtools.raptor.databasecopy.DbCartCopy();
    copy.isCopyDDL(true);
    copy.isCopyData(true);
    copy.setTargetConnection("cart-dst");
    copy.setExtractObjectList(rows);
    String report = copy.copy();
    List<String> got = new ArrayList<>();
    try (PreparedStatement ps = Connections.getInstance().getConnection("cart-dst").prepareStatement(
        "select c.column_name || '=' || t.\"SELECT\" from user_tab_columns c, \"Qt \"\"X\"\" Größe\" t where c.table_name = ? order by c.column_id")) {
      ps.setString(1, "Qv \"w\"");
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          got.add(rs.getString(1));
        }
      }
    }
    assertEquals(List.of("a\"b=ONE", "SELECT=ONE"), got, report);
  }

  /**
   * Export of a table named with a quote inside and letters past ASCII, dropped first: its DROP and its rows' query name it with
   * the quote doubled (050's ExportAPI named it "Ex "X" Größe": the rows were refused and the DROP was no statement).
   */
  @Test
  void aTableNamedWithAQuoteInsideIsExportedWithItsRows() throws Exception {
    run("cart-src", "create table cartsrc.\"Ex \"\"X\"\" Größe\" (\"a\"\"b\" int, \"SELECT\" varchar2(9))",
        "insert into cartsrc.\"Ex \"\"X\"\" Größe\" values (1, 'ONE')");
    List<ExtractObject> rows = new ArrayList<>();
    new DbCartXMLUtil(rows).parseXML(new java.io.ByteArrayInputStream(Files.readString(dir.resolve("cart.xml"))
        .replace("CART_DEPT", "Ex \"X\" Größe").getBytes(StandardCharsets.UTF_8)), true);
    TargetFormat target = new TargetFormat(1, 1);
    target.setSaveAsType(TargetFormat.SINGLE_FILE);
    target.setSaveAs(dir.resolve("quoted.sql").toString());
    DbCartDeployOptions options = new DbCartDeployOptions();
    options.setSourceExtractObjectList(rows);
    options.setTargetFormat(target);
    DDLFormat drop = new DDLFormat();
    drop.setDrop(true);
    options.setDDLFormat(drop);
    options.setDataFormat(new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD, "insert"));
    ExportAPI export = new ExportAPI();
    export.setDeploy(options);
    assertEquals(ExitCode.EXIT_SUCCESS, export.export(new ToolLogger(System.out)));
    String script = Files.readString(dir.resolve("quoted.sql"));
    assertTrue(script.contains("DROP TABLE CARTSRC.\"Ex \"\"X\"\" Größe\";") && script.contains("'ONE'"), script);
  }

  /**
   * In the IDE: a data file's row dragged from the Files window into the cart asks for its load configuration and, with the
   * data import's dialog showing, is a row of the cart, gone when the import is cancelled (the Files window dragged nothing).
   */
  @Test
  void aDataFileDraggedFromTheFilesWindowIsOfferedToTheCart() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    Path folder = Path.of(Ide.getWorkDirectory()).resolve("cartfiles" + System.nanoTime());
    assertTrue(oracle.ide.net.URLFileSystem.mkdirs(oracle.ide.net.URLFactory.newDirURL(folder.toFile())));
    Path csv = Files.writeString(folder.resolve("plums.csv"), "ID,NAME\n1,PLUM\n");
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("FileNavigator.SHOW_NAVIGATOR"))::performAction);
    oracle.ide.explorer.TreeExplorer tree = ((oracle.ideri.navigator.DefaultNavigatorWindow) Ide.getMainWindow().getLastActiveView()).getTreeExplorer();
    oracle.ide.explorer.TNode[] row = new oracle.ide.explorer.TNode[1];
    for (long end = System.currentTimeMillis() + 30_000; row[0] == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      SwingUtilities.invokeAndWait(() -> row[0] = expandTo(tree, tree.getRoot(), oracle.ide.net.URLFactory.newFileURL(csv.toFile())));
    }
    assertNotNull(row[0], "the file listed");
    // as a user waits for a running task's block of the window to go
    for (long end = System.currentTimeMillis() + 20_000; oracle.dbtools.raptor.controls.GlassPaneUIBlocker.getIdeUIBlocker().isVisible()
        && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    java.awt.Point[] to = new java.awt.Point[1];
    SwingUtilities.invokeAndWait(() -> {
      // found again: a refresh of a folder (the Files window hears of files saved) makes its rows anew; pressed, it is selected
      oracle.ide.explorer.TNode now = expandTo(tree, tree.getRoot(), oracle.ide.net.URLFactory.newFileURL(csv.toFile()));
      TreePath path = new TreePath((now != null ? now : row[0]).getPath());
      tree.getTree().scrollPathToVisible(path);
      tree.getTree().setSelectionPath(path);
      Component cart = DbCartUtil.getTabPage().getTable().getParent();
      to[0] = new java.awt.Point(cart.getLocationOnScreen().x + cart.getWidth() / 2, cart.getLocationOnScreen().y + cart.getHeight() / 2);
    });
    area.ide.SpatialMapViewTest.dragAndDrop(tree.getTree(), to[0]);
    AbstractButton ok = await(AbstractButton.class, "OK", null); // Choose Configuration: a new one
    assertNotNull(ok, "the configuration asked for");
    assertEquals("Choose Configuration", ((java.awt.Dialog) SwingUtilities.getWindowAncestor(ok)).getTitle());
    SwingUtilities.invokeLater(ok::doClick);
    AbstractButton cancel = null;
    for (long end = System.currentTimeMillis() + 10_000; cancel == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      AbstractButton c = await(AbstractButton.class, "Cancel", null);
      cancel = c != null && "Data Import".equals(((java.awt.Dialog) SwingUtilities.getWindowAncestor(c)).getTitle()) ? c : null;
    }
    assertNotNull(cancel, "the data import's dialog");
    DBCartReorderableTableModel model = DbCartUtil.getTableModel();
    assertEquals("plums.csv", model.getValueAt(model.getRowCount() - 1, DBCartReorderableTableModel.NAME));
    int rows = model.getRowCount();
    SwingUtilities.invokeAndWait(cancel::doClick);
    for (long end = System.currentTimeMillis() + 5_000; model.getRowCount() == rows && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals(rows - 1, model.getRowCount());
  }

  /**
   * An initial script's folder (the home folder) and a data file named with a space show it: the row's URL path
   * was shown (`my%20home`), and a script's file typed after that folder was not found, so Export left the script out.
   */
  @Test
  void aScriptFolderAndADataFileNamedWithASpaceShowTheirNames() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    DBCartReorderableTableModel model = DbCartUtil.getTableModel();
    Path home = Files.createDirectories(dir.resolve("my home"));
    String before = System.getProperty("user.home");
    System.setProperty("user.home", home.toString());
    try {
      SwingUtilities.invokeAndWait(DbCartUtil.getTabPage().getInitialScriptAction()::performAction);
    } finally {
      System.setProperty("user.home", before);
    }
    assertEquals(home.toString(), new File(String.valueOf(model.getValueAt(0, DBCartReorderableTableModel.NAME))).getPath());
    SwingUtilities.invokeLater(DbCartUtil.getTabPage().getDataFileAction()::performAction);
    javax.swing.JOptionPane[] pane = new javax.swing.JOptionPane[1];
    for (long end = System.currentTimeMillis() + 10_000; pane[0] == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        pane[0] = w.isShowing() && w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane
            ? (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0) : pane[0];
      }
    }
    assertNotNull(pane[0], "data import dialog shown");
    SwingUtilities.invokeAndWait(() -> {
      Container fields = (Container) pane[0].getMessage();
      ((JTextField) fields.getComponent(1)).setText(home.resolve("my rows.csv").toString());
      ((JTextField) fields.getComponent(3)).setText("CART_ITEMS");
      pane[0].setValue(javax.swing.JOptionPane.OK_OPTION);
    });
    for (long end = System.currentTimeMillis() + 5_000; model.getValueAt(1, DBCartReorderableTableModel.NAME) == null
        && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals("my rows.csv", model.getValueAt(1, DBCartReorderableTableModel.NAME));
  }

  /**
   * A data file dropped on the cart from the desktop, out of a folder named with a space, is offered the configuration saved
   * beside it (`my%20home` of its URL was looked up as a folder: a new one was offered); Cancel adds no row.
   */
  @Test
  void aDataFileDroppedFromAFolderNamedWithASpaceIsOfferedItsSavedConfiguration() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    Path home = Files.createDirectories(dir.resolve("my home"));
    Path csv = Files.writeString(home.resolve("figs.csv"), "ID,NAME\n1,FIG\n");
    Files.writeString(home.resolve("figs_csv.sdimp"), "<config/>");
    Transferable files = new Transferable() {
      public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
        return new java.awt.datatransfer.DataFlavor[] { java.awt.datatransfer.DataFlavor.javaFileListFlavor };
      }
      public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
        return flavor.isFlavorJavaFileListType();
      }
      public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) {
        return List.of(csv.toFile());
      }
    };
    DropTarget target = DbCartUtil.getTabPage().getTable().getDropTarget();
    SwingUtilities.invokeLater(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(1, 1),
        DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
      public Transferable getTransferable() {
        return files;
      }
    }));
    AbstractButton saved = await(AbstractButton.class, "A saved configuration", null);
    assertNotNull(saved, "the configuration asked for");
    boolean offered = saved.isSelected();
    SwingUtilities.invokeAndWait(find(SwingUtilities.getWindowAncestor(saved), AbstractButton.class, "Cancel")::doClick);
    assertTrue(offered, "the saved configuration offered");
    assertEquals(0, DbCartUtil.getTableModel().getRowCount());
  }

  /**
   * A data file dropped on the cart out of a folder named with a space, a new configuration chosen: the data import dialog
   * names the file by its path (it showed the URL's `my%20home`, a file no import finds).
   */
  @Test
  void aDataFileDroppedFromAFolderNamedWithASpaceIsNamedByItsPath() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("cart_new"))::performAction);
    Path home = Files.createDirectories(dir.resolve("my home"));
    Path csv = Files.writeString(home.resolve("pears.csv"), "ID,NAME\n1,PEAR\n");
    Transferable files = new Transferable() {
      public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
        return new java.awt.datatransfer.DataFlavor[] { java.awt.datatransfer.DataFlavor.javaFileListFlavor };
      }
      public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
        return flavor.isFlavorJavaFileListType();
      }
      public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) {
        return List.of(csv.toFile());
      }
    };
    DropTarget target = DbCartUtil.getTabPage().getTable().getDropTarget();
    SwingUtilities.invokeLater(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(1, 1),
        DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
      public Transferable getTransferable() {
        return files;
      }
    }));
    AbstractButton ok = await(AbstractButton.class, "OK", null);
    assertNotNull(ok, "the configuration asked for");
    SwingUtilities.invokeAndWait(ok::doClick);
    javax.swing.JOptionPane[] pane = new javax.swing.JOptionPane[1];
    for (long end = System.currentTimeMillis() + 10_000; pane[0] == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      for (Window w : Window.getWindows()) {
        pane[0] = w.isShowing() && w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane
            ? (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0) : pane[0];
      }
    }
    assertNotNull(pane[0], "data import dialog shown");
    String[] file = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      file[0] = ((JTextField) ((Container) pane[0].getMessage()).getComponent(1)).getText();
      pane[0].setValue(javax.swing.JOptionPane.CANCEL_OPTION);
    });
    assertEquals(csv.toString(), file[0]);
  }

  /**
   * A cart's deploy target (a cloud connection) renamed by its Edit dialog keeps its SFTP details and its service root: the
   * deploy dialog's panel reads the server and port under the new name (the edit wrote the connection without them).
   */
  @Test
  void aRenamedDeployTargetKeepsItsSftpDetails() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    oracle.dbtools.raptor.cloud.connection.CloudConnectionType type = oracle.dbtools.raptor.cloud.connection.CloudConnectionType.getInstance();
    oracle.dbtools.http.SessionManager m = oracle.dbtools.raptor.cloud.connection.CConnections.getInstance(type);
    oracle.dbtools.http.SessionInfo info = new oracle.dbtools.http.SessionInfo("deploy-old", java.net.URI.create("http://localhost:9/"),
        java.net.URI.create("http://localhost:9/svc/"), "dev", "pw".toCharArray());
    info.setSftpInfo(new oracle.dbtools.http.SessionInfo.SftpInfo("sftp.example", 2222, "up", "uppw".toCharArray()));
    m.addConnection(info);
    SwingUtilities.invokeLater(() -> oracle.dbtools.raptor.cloud.connection.ui.ConnectionEditor.getInstance().editConnection("deploy-old", type));
    AbstractButton ok = await(AbstractButton.class, "OK", null);
    SwingUtilities.invokeAndWait(() -> {
      all(SwingUtilities.getWindowAncestor(ok), JTextField.class).get(0).setText("deploy-new");
      ok.doClick();
    });
    for (long end = System.currentTimeMillis() + 5_000; m.getConnectionInfo("deploy-new") == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals(null, m.getConnectionInfo("deploy-old"));
    assertEquals("http://localhost:9/svc/", String.valueOf(m.getConnectionInfo("deploy-new").getServiceRoot()));
    oracle.dbtools.dbcart.DbCartDeployAuthPanel panel = new oracle.dbtools.dbcart.DbCartDeployAuthPanel();
    panel.updateConnectionDetails("deploy-new");
    assertEquals("sftp.example:2222", panel.getServer() + ":" + panel.getPort());
    m.removeConnection("deploy-new");
  }

  /** A deploy target (a cloud connection) with object storage settings is offered once, under its own name. */
  @Test
  void aDeployTargetWithObjectStorageIsListedOnce() {
    oracle.dbtools.http.SessionManager m = new oracle.dbtools.http.SessionManager(
        oracle.dbtools.raptor.cloud.connection.CloudConnectionType.getInstance(), dir.resolve("oss-targets.properties").toFile());
    oracle.dbtools.http.SessionInfo info = new oracle.dbtools.http.SessionInfo("deploy-oss", java.net.URI.create("http://localhost:9/"), null, "dev", "pw".toCharArray());
    info.setOssInfo(new oracle.dbtools.http.SessionInfo.OssInfo("https://localhost:9/n/cart/b/deploy/o/", "up", true));
    m.addConnection(info);
    assertEquals(List.of("deploy-oss"), List.of(m.listConnections()));
  }

  /**
   * Deploy to Cloud's check of a data file dropped from a folder named with a space, its saved configuration chosen (the chooser's
   * URL, `my%20home`): the configuration is read and matched to its data file (it "can not be read": the URL's path undecoded).
   */
  @Test
  void aDataFilesConfigurationInAFolderNamedWithASpaceIsReadByTheCloudDeploysCheck() throws Exception {
    Path home = Files.createDirectories(dir.resolve("my home"));
    Path csv = Files.writeString(home.resolve("dates.csv"), "ID,NAME\n1,DATE\n");
    Path config = Files.writeString(home.resolve("dates_csv.sdimp"), "<config/>");
    ExtractObject row = new ExtractObject(csv.toUri().toURL(), null);
    row.setType(ExtractObject.TYPE_DATA_FILE);
    row.setConfigUrl(config.toUri().toURL());
    String message = oracle.dbtools.dbcart.DbCartDeployCloudUtil.validateFileObject(row);
    assertTrue(message.contains("dates_csv.sdimp: no reader of the format"), message);
  }

  /** The deploy dialog's title (30 characters) keeps the first 30 of a longer cart name (it was left empty). */
  @Test
  void aLongCartNameFillsTheDeployTitleToItsLimit() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    showCart();
    String name = "quarterly_customer_orders_export_2024";
    String was = DbCartUtil.getTabPageName();
    oracle.dbtools.dbcart.DbCartDeployAuthPanel panel = new oracle.dbtools.dbcart.DbCartDeployAuthPanel();
    try {
      SwingUtilities.invokeAndWait(() -> DbCartUtil.setTabPageName(name));
      SwingUtilities.invokeAndWait(panel::getPanel);
      assertEquals(name.substring(0, 30), panel.getTitle());
    } finally {
      SwingUtilities.invokeAndWait(() -> DbCartUtil.setTabPageName(was));
    }
  }

  /**
   * Deploy to Cloud's SFTP test checks the server's key against the user's known hosts: a first connection is made and records
   * the key, and a server whose key differs from the recorded one is refused (any key was taken).
   */
  @Test
  void theSftpTestRecordsANewServersKeyAndRefusesADifferentOne() throws Exception {
    java.security.KeyPairGenerator rsa = java.security.KeyPairGenerator.getInstance("RSA");
    org.apache.sshd.server.SshServer sshd = org.apache.sshd.server.SshServer.setUpDefaultServer();
    sshd.setHost("127.0.0.1");
    sshd.setPort(0);
    sshd.setKeyPairProvider(org.apache.sshd.common.keyprovider.KeyPairProvider.wrap(rsa.generateKeyPair()));
    sshd.setPasswordAuthenticator((user, password, session) -> "up".equals(user) && "uppw".equals(password));
    sshd.setSubsystemFactories(List.of(new org.apache.sshd.sftp.server.SftpSubsystemFactory()));
    sshd.start();
    Path knownHosts = Files.createDirectories(dir.resolve("sftp-home/.ssh")).resolve("known_hosts");
    Files.writeString(knownHosts, "");
    String home = System.getProperty("user.home");
    System.setProperty("user.home", dir.resolve("sftp-home").toString());
    try {
      oracle.dbtools.raptor.sftp.SftpParms parms = new oracle.dbtools.raptor.sftp.SftpParms();
      parms.setHost("127.0.0.1");
      parms.setPort(sshd.getPort());
      parms.setUser("up");
      parms.setPass("uppw".toCharArray());
      assertTrue(new oracle.dbtools.raptor.sftp.SftpUtil().SftpTestConnection(parms));
      assertTrue(Files.readString(knownHosts).startsWith("[127.0.0.1]:" + sshd.getPort() + " ssh-rsa "), Files.readString(knownHosts));
      Files.writeString(knownHosts, "[127.0.0.1]:" + sshd.getPort() + " "
          + org.apache.sshd.common.config.keys.PublicKeyEntry.toString(rsa.generateKeyPair().getPublic()) + "\n");
      org.junit.jupiter.api.Assertions.assertFalse(new oracle.dbtools.raptor.sftp.SftpUtil().SftpTestConnection(parms));
    } finally {
      System.setProperty("user.home", home);
      sshd.stop(true);
    }
  }

  /** The row of the file's URL under n, its folders expanded on the way (as clicks would). */
  private static oracle.ide.explorer.TNode expandTo(oracle.ide.explorer.TreeExplorer tree, oracle.ide.explorer.TNode n, java.net.URL file) {
    java.net.URL u = n.getData() instanceof oracle.ide.model.Locatable ? ((oracle.ide.model.Locatable) n.getData()).getURL() : null;
    if (u != null && oracle.ide.net.URLFileSystem.equals(u, file)) {
      return n;
    }
    if (u != null && !oracle.ide.net.URLFileSystem.isBaseURLFor(u, file)) {
      return null;
    }
    tree.expand(n);
    for (int i = 0; i < n.getChildCount(); i++) {
      oracle.ide.explorer.TNode hit = expandTo(tree, (oracle.ide.explorer.TNode) n.getChildAt(i), file);
      if (hit != null) {
        return hit;
      }
    }
    return null;
  }
}
