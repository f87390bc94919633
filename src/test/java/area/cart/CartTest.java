package area.cart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.dbcart.DbCartXMLUtil;
import oracle.dbtools.dbcart.config.DbCartUserCopyConfig;
import oracle.dbtools.dbcart.headless.DbCartCopyCommand;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.export.DbCartDeployOptions;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ToolLogger;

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

  /** Export: a file an object; the table's data in its own file; the DDL the emulator cannot give is reported in its file. */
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
    // the emulator has no DBMS_METADATA: the object's DDL is reported, the export ends in error
    assertEquals(ExitCode.EXIT_ERROR, exit);
    assertTrue(Files.readString(out.resolve("CART_DEPT.sql")).startsWith("-- Error TABLE CART_DEPT:"));
  }

  /** Deploy: the cart's copy command copies the table's rows into the target connection's table (truncated first). */
  @Test
  void theCartIsCopiedToAConnection() throws Exception {
    DbCartUserCopyConfig config = new DbCartUserCopyConfig();
    config.putString("DbCartConfig", "copy_tool");
    config.putString(DbCartUserCopyConfig.CONN_NAME, "cart-dst");
    config.putBoolean(DbCartUserCopyConfig.DATA_TRUNCATE, true);
    File configFile = dir.resolve("copy.xml").toFile();
    config.exportTo(configFile.toURI().toURL());
    class Copy extends DbCartCopyCommand {
      Copy() {
        super(new HeadlessCore() {
          public boolean isOutputEnabled() { return false; }
          protected java.io.PrintWriter getOutputWriter() { return null; }
          protected java.io.PrintWriter getErrorWriter() { return null; }
        });
      }

      void readCart() {
        getCart();
      }
    }
    Copy copy = new Copy();
    copy.setCartXML(dir.resolve("cart.xml").toString());
    copy.setConfigXML(configFile.getPath());
    // the steps of the cart's command processor (-cart, -config), in its order
    copy.validateParse();
    copy.handleLog();
    copy.readCart();
    copy.getConfig();
    copy.validate();
    copy.doCommand();
    Connection dst = Connections.getInstance().getConnection("cart-dst");
    List<String> names = new ArrayList<>();
    try (PreparedStatement ps = dst.prepareStatement("select dname from cart_dept order by deptno"); ResultSet rs = ps.executeQuery()) {
      while (rs.next()) {
        names.add(rs.getString(1));
      }
    }
    assertEquals(List.of("ACCOUNTING", "RESEARCH"), names);
  }
}
