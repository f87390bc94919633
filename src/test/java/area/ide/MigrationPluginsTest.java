package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.metadata.createRepository.RunRepositoryScripts;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.PluginDescriptor;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.CapturePageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.ConvertPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.MoveDataPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.ProjectPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.RepoPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.SourceDBPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.TargetDBPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.TranslatePageMigration;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.wizard.FSMWizard;

/**
 * The third-party plug-ins' offline migration under the IDE host, as a new user takes it: a platform's capture scripts written
 * by Tools > Create Offline Capture Scripts..., the files they leave on the source read by the migration wizard, converted, and
 * the converted model's generated script run on the program's own database.
 */
class MigrationPluginsTest {
  private static final String REPOSITORY = "migration-repository";
  /** Whether this class made the repository (and so removes it after): another class of the run may have made it first. */
  private static boolean made;
  private static Connection repository;
  private static final java.lang.reflect.Field resolver;
  private static Object before;

  static {
    try {
      resolver = oracle.dbtools.db.DBUtil.class.getDeclaredField("s_conns");
    } catch (NoSuchFieldException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-migration-plugins");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    // DBUtil's resolver is the IDE's (connections by name), as in the program
    resolver.setAccessible(true);
    before = resolver.get(null);
    java.lang.reflect.Constructor<?> ide = Class.forName("oracle.dbtools.raptor.utils.Connections$Resolver").getDeclaredConstructor(Connections.class);
    ide.setAccessible(true);
    resolver.set(null, ide.newInstance(Connections.getInstance()));
    made = Connections.getInstance().getConnectionInfo(REPOSITORY) == null;
    if (made) {
      try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement s = c.createStatement()) {
        s.execute("CREATE USER MIGREPO IDENTIFIED BY pw"); // the repository's user: the migration log's own connection works in its schema too
      }
      Properties p = new Properties();
      p.setProperty("url", "jdbc:emulator");
      p.setProperty("user", "MIGREPO");
      p.setProperty("subtype", "oraJDBC");
      Connections.getInstance().addConnection(REPOSITORY, p);
    }
    repository = Connections.getInstance().getConnection(REPOSITORY);
    if (!RepositoryManager.doesRepositoryExist(repository)) {
      RunRepositoryScripts scripts = new RunRepositoryScripts(repository);
      scripts.setMode(RunRepositoryScripts.CREATE_REPOSITORY);
      scripts.setScript("CREATE_REPOSITORY.sql");
      scripts.run();
      assertEquals(Boolean.TRUE, scripts.getSuccess());
    }
  }

  /** The host as it was found: a repository this class made is removed, with its schema and connection. */
  @AfterAll
  static void end() throws Exception {
    if (made && repository != null) {
      if (MigrationAddin.isRepositoryOpen()) {
        SwingUtilities.invokeAndWait(MigrationAddin::disconnectRepository);
      }
      RepositoryManager.removeRepository(REPOSITORY);
      try (Statement s = repository.createStatement()) {
        s.execute("SET SCHEMA APP");
        s.execute("DROP SCHEMA MIGREPO RESTRICT");
      }
      Connections.getInstance().removeConnection(REPOSITORY);
    }
    if (before != null) {
      resolver.set(null, before);
    }
  }

  /**
   * PostgreSQL: its capture script and .ocp written for it; the columns file that psql leaves (the script's output on a
   * PostgreSQL 15 server, as COPY writes it) captured, converted and generated by the wizard; the generated script runs whole.
   */
  @Test
  void postgresqlCaptureFilesAreMigrated() throws Exception {
    Path dir = writeCaptureScripts("PostgreSQL", null);
    // the script gives an identity column (GENERATED ... AS IDENTITY), which has no default, its sequence's, as a serial column's:
    // it was captured as a plain column, numbered by nothing
    assertTrue(Files.readString(dir.resolve("pg_capture.sql")).contains("coalesce(c.column_default, CASE c.is_identity WHEN 'YES' THEN 'nextval('"));
    Files.writeString(dir.resolve("columns.txt"), String.join("\n",
        "public\tplain\tk\tinteger\t32\t0\tY\t\\N", "shop\tOrder Items\tUnit Price\tnumeric\t10\t2\tY\t\\N", "shop\tOrder Items\tqty\tinteger\t32\t0\tY\t\\N",
        "public\tplain\tv\tcharacter varying\t\\N\t\\N\tY\t\\N",
        "shop\tcustomers\tid\tinteger\t32\t0\tN\tnextval('shop.customers_id_seq'::regclass)",
        "shop\tcustomers\tname\tcharacter varying\t40\t\\N\tN\t\\N",
        "shop\tcustomers\temail\ttext\t\\N\t\\N\tY\t\\N",
        "shop\tcustomers\tactive\tboolean\t\\N\t\\N\tY\ttrue",
        "shop\tcustomers\tjoined\ttimestamp without time zone\t\\N\t\\N\tY\tnow()",
        "shop\tcustomers\tbalance\tnumeric\t10\t2\tY\t0",
        "shop\tcustomers\tscore\tdouble precision\t53\t\\N\tY\t\\N",
        "shop\tcustomers\ttags\tARRAY\t\\N\t\\N\tY\t\\N",
        "shop\tcustomers\tstatus\tcharacter\t1\t\\N\tY\t'A'::bpchar",
        "shop\tcustomers\tborn\tdate\t\\N\t\\N\tY\t\\N",
        "shop\tcustomers\tuid\tuuid\t\\N\t\\N\tY\t\\N",
        "shop\tcustomers\tnote\tjson\t\\N\t\\N\tY\t\\N",
        "shop\torders\tid\tbigint\t64\t0\tN\tnextval('shop.orders_id_seq'::regclass)",
        "shop\torders\tcustomer_id\tinteger\t32\t0\tY\t\\N",
        "shop\torders\ttotal\tnumeric\t\\N\t\\N\tY\t\\N",
        "shop\torders\tqty\tsmallint\t16\t0\tY\t\\N",
        "shop\torders\tplaced\ttimestamp with time zone\t\\N\t\\N\tY\tCURRENT_TIMESTAMP",
        "shop\torders\tdata\tbytea\t\\N\t\\N\tY\t\\N",
        "shop\torders\tprice\tmoney\t\\N\t\\N\tY\t\\N",
        "shop\torders\trating\treal\t24\t\\N\tY\t\\N",
        "shop\torders\tcode\tcharacter varying\t\\N\t\\N\tY\t\\N", "shop\torders\tip\tinet\t\\N\t\\N\tY\t\\N",
        "shop\torders\tflags\tbit\t8\t\\N\tY\t\\N", "shop\torders\tdue\ttime with time zone\t\\N\t\\N\tY\t\\N",
        "shop\torders\tsearch\ttsvector\t\\N\t\\N\tY\t\\N", "shop\torders\tspan\ttsrange\t\\N\t\\N\tY\t\\N",
        "shop\torders\tspot\tpoint\t\\N\t\\N\tY\t\\N", "shop\torders\tref\toid\t\\N\t\\N\tY\t\\N") + "\n");
    String ran = migrate("pgshop", dir, dir.resolve("postgresql.ocp"));
    assertTrue(ran.contains("Creating table orders") && !ran.contains("Error"), ran);
    // an unbounded character varying and an array as CLOBs (VARCHAR2 without a length, ARRAY, were refused), a time stamp's
    // fractional digits and a double's binary ones as the target writes them; an address, a bit string and a time with its zone
    // as types the target has, and so a text search document, a range, a point and an object identifier (they kept PostgreSQL's,
    // and the target refused the table)
    String sql = Files.readString(dir.resolve("master.sql"));
    for (String column : new String[] {"tags CLOB", "code CLOB", "joined TIMESTAMP(6)", "score FLOAT(53)", "uid_ VARCHAR2(36)", "ip VARCHAR2(43)",
        "flags VARCHAR2(8)", "due TIMESTAMP WITH TIME ZONE", "search CLOB", "span VARCHAR2(70)", "spot VARCHAR2(100)", "ref NUMBER(10, 0)"}) {
      assertTrue(sql.contains("\n  " + column), column);
    }
    // the offline data move's unload command: psql's rows, fields and rows ended by the settings' delimiters (COPY refused them)
    String unload = Files.readString(dir.resolve("PostgreSQL").resolve("shop").resolve("PostgreSQL_data.sh"));
    // and names the table as captured, quoted (a table of capitals and a space was read as shop.Order Items)
    assertTrue(unload.contains("-A -t -F \"<EOFD>\" -R \"<EORD>\" -P null=NULL -c \"SELECT * FROM \\\"shop\\\".\\\"customers\\\"\" > \"<DESTINATION_PATH>/customers.txt\"")
        && unload.contains("-c \"SELECT * FROM \\\"shop\\\".\\\"Order Items\\\"\" > \"<DESTINATION_PATH>/Order Items.txt\""), unload);
    // and its load takes such a null time stamp for a null (the settings' mask alone refused the row)
    String ctl = Files.readString(dir.resolve("PostgreSQL").resolve("shop").resolve("control").resolve("shop.customers.ctl"));
    assertTrue(ctl.contains("\njoined \"TO_TIMESTAMP(DECODE(:joined, 'NULL', NULL,"), ctl);
  }

  /**
   * Access: the exporter's file (the wizard's source page takes it for an .ocp) captured, converted and generated by the
   * wizard; the generated script runs whole (a Double's FLOAT(53) was refused), and the offline data move, whose unload
   * Access's exporter does, makes no folder of its scripts (it made null/null/shop/data in the working directory).
   */
  @Test
  void accessExporterFileIsMigrated() throws Exception {
    Path dir = Files.createTempDirectory("access-capture");
    String column = "<COLUMN><COLNAME>%s</COLNAME><COLTYPEDESC>%s</COLTYPEDESC><COLREQUIRED>%s</COLREQUIRED><COLAUTOINCR>%s</COLAUTOINCR>"
        + "<COLID>%s</COLID><NEXTCOUNTERVALUE>5</NEXTCOUNTERVALUE><COLTEXTSIZE>%s</COLTEXTSIZE><DEFAULTVALUE/><COLUMNDESCRIPTION/></COLUMN>";
    Files.writeString(dir.resolve("shop.xml"), "<DATABASES><DATABASE><DBNAME>accshop</DBNAME><DBUSER>admin</DBUSER><DBPASSWORD/>"
        + "<ACCESSVERSION>9.0</ACCESSVERSION><TABLES><TABLE><TBLNAME>Orders</TBLNAME><TBLID>1</TBLID><DESCRIPTION/><COLUMNS>"
        + String.format(column, "ID", "Long Integer", "1", "1", "11", "4") + String.format(column, "Customer", "Text", "0", "0", "12", "50")
        + String.format(column, "Rate", "Double", "0", "0", "13", "8") + String.format(column, "Memo", "Memo", "0", "0", "14", "0")
        + "</COLUMNS><INDEXES/></TABLE></TABLES><USERS/><GROUPS/><QUERIES/><MODULES/><RELATIONS/></DATABASE></DATABASES>");
    String ran = migrate("accshop", dir, dir.resolve("shop.xml"));
    assertTrue(ran.contains("Creating table Orders") && !ran.contains("Error"), ran);
    assertTrue(Files.readString(dir.resolve("master.sql")).contains("\n  Rate FLOAT(53),"));
    assertTrue(Files.exists(dir.resolve("MSAccessDatabase").resolve("accshop").resolve("oracle_loader.sh")));
    assertFalse(Files.exists(Path.of("null")), "a folder named null in the working directory");
  }

  /**
   * Sybase: the capture's bcp files of a database's system tables (keys, defaults, the server's types) captured,
   * converted and generated by the wizard; the generated script runs whole, and a key's own index is the key's (it was made
   * again, which the target refuses: ORA-00955), while an index that backs no key is made. A table of another owner keys
   * onto dbo's (the capture stopped: no such table in its own schema); a key onto a table not captured is left out, one onto
   * a table named with a letter past ASCII kept (it was taken for a check). The
   * data move's unload script passes its arguments to bcp.
   */
  @Test
  void sybaseCaptureFilesAreMigrated() throws Exception {
    Path dir = Files.createTempDirectory("sybase-capture");
    Path db = Files.createDirectories(dir.resolve("sales"));
    rows(dir.resolve("sysdatabases.dat"), "master|1", "sales|4");
    rows(db.resolve("sysusers.dat"), "1|1|0|dbo", "3|5|0|app");
    rows(db.resolve("sysobjects.dat"), "customers|100|1|U|0", "orders|101|1|U|0", "DF_joined|200|1|D|0", "DF_status|201|1|D|0", "invoices|102|5|U|0", "Märkte|103|1|U|0");
    rows(db.resolve("syscolumns.dat"), "100|1|128|56|4|7|0|id|10|0", "100|2|0|39|40|2|0|name||", "100|3|8|61|8|12|200|joined||",
        "100|4|8|60|8|11|0|balance|19|4", "100|5|8|62|8|8|0|score||", "100|6|8|35|16|19|0|notes||", "100|7|0|50|1|16|0|active||",
        "100|8|8|47|1|1|201|status||", "100|9|8|34|16|20|0|photo||", "100|10|8|63|9|10|0|total|12|2", "100|11|8|58|4|22|0|seen||",
        "100|12|8|48|1|5|0|tiny||", "100|13|8|59|4|23|0|ratio||", "100|14|8|37|20|4|0|hash||", "100|15|0|37|8|80|0|version||",
        "100|16|8|68|4|44|0|qty||", "100|17|8|190|8|190|0|due||",
        "101|1|0|56|4|7|0|id|10|0", "101|2|8|56|4|7|0|customer_id|10|0", "101|3|8|56|4|7|0|market id|10|0", "102|1|8|56|4|7|0|customer_id|10|0",
        "103|1|0|56|4|7|0|id|10|0", "103|2|8|47|1|1|201|Straße Nr||");
    rows(db.resolve("systypes.dat"), "7|56|4|int|10|0", "2|39|255|varchar||", "12|61|8|datetime||", "11|60|8|money|19|4", "8|62|8|float||",
        "19|35|16|text||", "16|50|1|bit||", "1|47|255|char||", "20|34|16|image||", "10|63|17|numeric|38|0", "22|58|4|smalldatetime||",
        "5|48|1|tinyint|3|0", "23|59|4|real||", "4|37|255|varbinary||", "80|37|8|timestamp||",
        "44|68|4|unsigned int||", "190|190|8|bigtime||");
    rows(db.resolve("syscomments.dat"), "200|1|DEFAULT getdate()", "201|1|DEFAULT 'A'");
    rows(db.resolve("sysindexes.dat"), "100|customers_pk|clustered, unique located on default|id", "100|by_name|nonclustered located on default|name",
        "101|orders_pk|clustered, unique located on default|id", "103|maerkte_pk|clustered, unique located on default|id");
    rows(db.resolve("sysconstraints.dat"), "100|customers_pk|PRIMARY KEY INDEX (id) : CLUSTERED", "101|orders_pk|PRIMARY KEY INDEX (id, market id) : CLUSTERED",
        "101|fk_cust|orders FOREIGN KEY (customer_id) REFERENCES customers(id)", "101|fk_gone|orders FOREIGN KEY (customer_id) REFERENCES archived(id)",
        "102|fk_inv|invoices FOREIGN KEY (customer_id) REFERENCES customers(id)", "103|maerkte_pk|PRIMARY KEY INDEX (id) : CLUSTERED",
        "101|fk_markt|orders FOREIGN KEY (market id) REFERENCES Märkte(id)");
    Files.writeString(dir.resolve("sybase.ocp"), "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.Sybase12Plugin\n");
    String ran = migrate("sybshop", dir, dir.resolve("sybase.ocp"));
    assertTrue(ran.contains("Creating table orders") && !ran.contains("Error"), ran);
    String sql = Files.readString(dir.resolve("master.sql"));
    assertTrue(sql.contains("ALTER TABLE customers ADD CONSTRAINT customers_pk PRIMARY KEY (id) ENABLE;") && !sql.contains("INDEX customers_pk"), sql);
    // a key of a nullable column (the program's database refused it; the target makes the column NOT NULL)
    assertTrue(sql.contains("ALTER TABLE orders ADD CONSTRAINT orders_pk PRIMARY KEY (id, market_id) ENABLE;"), sql);
    assertTrue(sql.contains("CREATE INDEX by_name ON customers (name);") && sql.contains("ALTER TABLE customers MODIFY (joined DEFAULT SYSDATE);"), sql);
    // a timestamp, the server's row version of eight bytes (it stayed timestamp, the target's date and time)
    assertTrue(sql.contains("\n  version RAW(8)"), sql);
    // version 15's unsigned integers and time of microseconds (they kept their names, which the target refused)
    assertTrue(sql.contains("\n  qty NUMBER(10, 0)") && sql.contains("\n  due TIMESTAMP(6)"), sql);
    assertTrue(sql.contains("ALTER TABLE invoices ADD CONSTRAINT fk_inv FOREIGN KEY (customer_id) REFERENCES dbo_sales.customers (id) ENABLE;")
        && !sql.contains("fk_gone"), sql);
    // a key onto a table whose name holds a letter past ASCII (it was captured as a check, and so not generated)
    assertTrue(sql.contains("ALTER TABLE orders ADD CONSTRAINT fk_markt FOREIGN KEY (market_id) REFERENCES Märkte (id) ENABLE;")
        && sql.contains("ALTER TABLE Märkte MODIFY (Straße_Nr DEFAULT 'A');\nCOMMENT ON COLUMN Märkte.Straße_Nr IS"), sql); // run by the program's database (refused: README)
    // the offline data move's unload script for Linux takes the server, user and password as its arguments (it passed %1 %2 %3 on),
    // and names the table by its database too (by owner alone, bcp read the login's default database)
    String unload = Files.readString(dir.resolve("sales").resolve("dbo_sales").resolve("Sybase_data.sh"));
    assertTrue(unload.contains("bcp \"[sales].[dbo].[customers]\" out \"data/dbo_sales.customers.dat\"") && unload.contains(" -U$2 -P$3 -S$1"), unload);
    // its load reads the file in that data folder, the row version as its bytes' hex (it was read as a time), and the image's hex text is
    // written into the BLOB by the generated script's procedure (post_load.sql set the BLOB to the CLOB, which the target refuses)
    Path control = dir.resolve("sales").resolve("dbo_sales").resolve("control");
    String ctl = Files.readString(control.resolve("dbo_sales.customers.ctl"));
    assertTrue(ctl.contains("INFILE 'data/dbo_sales.customers.dat'") && ctl.contains("\nversion CHAR(16),"), ctl);
    String post = Files.readString(control.resolve("post_load.sql"));
    assertTrue(post.contains("EXECUTE dbo_sales.CLOBTOBLOB_sqldeveloper('customers', 'SQLDEVELOPER_CLOB_9', 'photo');"), post);
  }

  /**
   * Sybase: a check constraint, whose catalog text is the whole "CONSTRAINT c CHECK (...)", generated (failed objects on, no
   * translator in the build) with its condition once: it was written CHECK (CHECK ...), which the target refuses.
   */
  @Test
  void sybaseCheckConstraintIsGeneratedWithItsConditionOnce() throws Exception {
    Path dir = Files.createTempDirectory("sybase-check");
    Path db = Files.createDirectories(dir.resolve("stock"));
    rows(dir.resolve("sysdatabases.dat"), "stock|5");
    rows(db.resolve("sysusers.dat"), "1|1|0|dbo");
    rows(db.resolve("sysobjects.dat"), "items|100|1|U|0");
    rows(db.resolve("syscolumns.dat"), "100|1|0|56|4|7|0|id|10|0", "100|2|8|56|4|7|0|qty|10|0");
    rows(db.resolve("systypes.dat"), "7|56|4|int|10|0");
    rows(db.resolve("sysconstraints.dat"), "100|qty_ck|CONSTRAINT qty_ck CHECK (qty > 0)");
    Files.writeString(dir.resolve("sybase.ocp"), "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.Sybase12Plugin\n");
    oracle.dbtools.migration.workbench.core.preferences.MigrationConfig config = MigrationAddin.getMigrationConfig();
    boolean failed = config.getGenerateFailedObjects();
    config.setGenerateFailedObjects(true);
    String ran;
    try {
      ran = migrate("sybcheck", dir, dir.resolve("sybase.ocp"));
    } finally {
      config.setGenerateFailedObjects(failed);
    }
    String sql = Files.readString(dir.resolve("master.sql"));
    assertTrue(sql.contains("ADD CONSTRAINT qty_ck CHECK ((qty > 0)) ENABLE;") && !sql.contains("CHECK (CHECK"), sql);
    assertTrue(ran.contains("Creating table items") && !ran.contains("Error"), ran);
  }

  /**
   * Sybase: two owners' tables of one name, each with its own key or index, captured as each table's own (the capture read
   * the indexes and keys of the name's tables of every owner, and stopped: a subquery of more than one row).
   */
  @Test
  void sybaseTablesOfOneNameInTwoSchemasKeepTheirOwnKeysAndIndexes() throws Exception {
    Path dir = Files.createTempDirectory("sybase-owners");
    Path db = Files.createDirectories(dir.resolve("shop"));
    rows(dir.resolve("sysdatabases.dat"), "shop|6");
    rows(db.resolve("sysusers.dat"), "1|1|0|dbo", "3|5|0|app");
    rows(db.resolve("sysobjects.dat"), "items|100|1|U|0", "items|101|5|U|0");
    rows(db.resolve("syscolumns.dat"), "100|1|0|56|4|7|0|id|10|0", "101|1|0|56|4|7|0|code|10|0");
    rows(db.resolve("systypes.dat"), "7|56|4|int|10|0");
    rows(db.resolve("sysindexes.dat"), "100|items_pk|clustered, unique located on default|id", "101|by_code|nonclustered located on default|code");
    rows(db.resolve("sysconstraints.dat"), "100|items_pk|PRIMARY KEY INDEX (id) : CLUSTERED");
    Files.writeString(dir.resolve("sybase.ocp"), "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.Sybase12Plugin\n");
    String ran = migrate("sybowners", dir, dir.resolve("sybase.ocp"));
    String sql = Files.readString(dir.resolve("master.sql"));
    assertTrue(sql.contains("ALTER TABLE items ADD CONSTRAINT items_pk PRIMARY KEY (id) ENABLE;") && sql.contains("CREATE INDEX by_code ON items (code);"), sql);
    assertTrue(ran.contains("Creating table items") && !ran.contains("Error"), ran);
  }

  /**
   * MySQL: the files its capture scripts leave for two databases (a reserved word and a hyphen in names, a JSON column, a key of
   * two columns, foreign keys, a unique key, text columns' indexes, spatial columns) captured, converted and generated by the wizard; the generated
   * script runs whole (but for the text index), each name one the target takes, the second database's schema made and granted, a JSON column a CLOB (it stayed JSON, which the target
   * refused), a unique key's own index the key's (it was made again after the key, which the target refuses: ORA-00955), a text
   * column's index a text index.
   */
  @Test
  void mysqlCaptureFilesAreMigrated() throws Exception {
    Path dir = writeCaptureScripts("MySQL", null);
    // its index file leaves out an index of an expression (MySQL 8's key part of no column: CONCAT_WS dropped the column's field,
    // and the line stopped the capture of the later indexes and primary keys)
    assertTrue(Files.readString(dir.resolve("get_index_table.sh")).contains("INDEX_NAME FROM information_schema.STATISTICS WHERE COLUMN_NAME IS NULL)"));
    Files.writeString(dir.resolve("version.txt"), "8.0.36\n");
    Files.writeString(dir.resolve("tables.txt"), "crm;people\ncrm;places\nmyshop;Line-Items\nmyshop;customers\nmyshop;order\n");
    Files.writeString(dir.resolve("columns.txt"), String.join("\n", "crm;people;id;int;NO;PRI;;auto_increment", "crm;people;name;varchar(40);YES;MUL;;", "crm;people;email;varchar(80);YES;UNI;;",
        "crm;people;bio;text;YES;MUL;;", "crm;places;spot;point;YES;;;", "crm;places;area;multipolygon;YES;;;",
        "myshop;customers;id;int(11);NO;PRI;;auto_increment", "myshop;customers;created;datetime;NO;;CURRENT_TIMESTAMP;DEFAULT_GENERATED",
        "myshop;customers;code;varchar(10);YES;MUL;;", "myshop;customers;amount;decimal(65,30);YES;;;",
        "myshop;customers;counter;mediumint(8) unsigned;YES;;;", "myshop;customers;js;json;YES;;;", "myshop;customers;seen;datetime(3);YES;;;", "myshop;order;id;bigint(20);NO;PRI;;auto_increment", "myshop;order;customer_id;int(11);YES;MUL;;",
        "myshop;order;code;varchar(10);YES;UNI;;", "myshop;order;date;date;YES;;;", "myshop;Line-Items;order_id;bigint(20);NO;PRI;;", "myshop;Line-Items;line;int(11);NO;PRI;;") + "\n");
    Files.writeString(dir.resolve("maxcol.txt"), "crm;people;id;7\nmyshop;customers;id;42\nmyshop;order;id;100\n");
    Files.writeString(dir.resolve("indexes.txt"), String.join("\n", "crm;people;0;PRIMARY;1;id;A;2;NULL;NULL;", "crm;people;0;email;1;email;A;2;NULL;NULL;YES",
        "crm;people;1;by_bio;1;bio;A;2;20;NULL;YES", "crm;people;1;by_name;1;name;A;2;NULL;NULL;YES", "crm;people;1;by_name;2;bio;A;2;20;NULL;YES",
        "myshop;Line-Items;0;PRIMARY;1;order_id;A;2;NULL;NULL;", "myshop;Line-Items;0;PRIMARY;2;line;A;2;NULL;NULL;",
        "myshop;customers;0;PRIMARY;1;id;A;2;NULL;NULL;", "myshop;customers;1;code;1;code;A;2;NULL;NULL;YES", "myshop;order;0;code;1;code;A;2;NULL;NULL;YES",
        "myshop;order;0;PRIMARY;1;id;A;2;NULL;NULL;", "myshop;order;1;fk_cust;1;customer_id;A;2;NULL;NULL;YES") + "\n");
    Files.writeString(dir.resolve("constraints.txt"), String.join("\n", "-- `crm`.`people`", "people\tCREATE TABLE `people` (",
        "  UNIQUE KEY `email` (`email`)", ") ENGINE=InnoDB", "-- `myshop`.`order`", "order\tCREATE TABLE `order` (", "  UNIQUE KEY `code` (`code`),",
        "  CONSTRAINT `fk_cust` FOREIGN KEY (`customer_id`) REFERENCES `customers` (`id`) ON DELETE SET NULL", ") ENGINE=InnoDB",
        "-- `myshop`.`Line-Items`", "Line-Items\tCREATE TABLE `Line-Items` (", "  CONSTRAINT `li_order` FOREIGN KEY (`order_id`) REFERENCES `order` (`id`)",
        ") ENGINE=InnoDB") + "\n");
    String ran = migrate("myshop", dir, dir.resolve("mysql3.ocp"));
    // the one statement the program's database refuses: a text index (it has none)
    assertTrue(ran.contains("Creating table Line_Items") && ran.contains("Creating table people") && ran.split("Error report").length == 2
        && ran.contains("CREATE INDEX by_bio ON people (bio) INDEXTYPE IS CTXSYS.CONTEXT\nError report"), ran);
    String sql = Files.readString(dir.resolve("master.sql"));
    // a date and time of milliseconds a TIMESTAMP(3) (a DATE, which drops them)
    // a decimal of 65 digits the target's NUMBER (NUMBER(65, 30) is refused there), an unsigned mediumint's eight digits kept
    assertTrue(sql.contains("\n  amount NUMBER,\n  counter NUMBER(8, 0),"), sql);
    // the spatial types the target's geometry (they kept their names, POINT, which the target refused)
    assertTrue(sql.contains("\n  spot SDO_GEOMETRY,\n  area SDO_GEOMETRY\n"), sql);
    assertTrue(sql.contains("\n  js CLOB,\n  seen TIMESTAMP(3)\n") && sql.contains("GRANT ALL ON people TO ROLE_myshop, myshop;"), sql);
    assertTrue(sql.contains("ALTER TABLE Line_Items ADD CONSTRAINT li_order FOREIGN KEY (order_id) REFERENCES order_ (id) ENABLE;")
        && sql.contains("\n  date_ DATE\n"), sql);
    assertTrue(sql.contains("ALTER TABLE people ADD CONSTRAINT email UNIQUE (email) ENABLE;") && !sql.contains("INDEX email"), sql);
    // an index of one table named as another's unique key (MySQL names both after their column): the target names the key's
    // index after the key, so the index is named anew (CREATE INDEX code was refused there, ORA-00955)
    assertTrue(sql.contains("ALTER TABLE order_ ADD CONSTRAINT code UNIQUE (code) ENABLE;") && sql.contains("CREATE INDEX code_1 ON customers (code);"), sql);
    // an index of a text column, a CLOB on the target, is a text index, one of it and another column is dropped (both were
    // made as plain indexes, which the target refuses on a CLOB)
    assertTrue(sql.contains("CREATE INDEX by_bio ON people (bio) INDEXTYPE IS CTXSYS.CONTEXT;") && !sql.contains("by_name"), sql);
  }

  /**
   * With the target's identity columns off, an auto-numbered column is numbered by a sequence that starts at the source's next
   * value (the sequence was written without it, numbering from 1 the keys the moved rows already hold), made before its table
   * and run; its trigger follows the table and is run (the program's database refused its BEFORE INSERT trigger).
   */
  @Test
  void emulatedIdentityStartsAtTheSourcesNextValue() throws Exception {
    Path dir = Files.createTempDirectory("access-sequence");
    Files.writeString(dir.resolve("seq.xml"), "<DATABASES><DATABASE><DBNAME>accseq</DBNAME><DBUSER>admin</DBUSER><DBPASSWORD/><ACCESSVERSION>9.0</ACCESSVERSION>"
        + "<TABLES><TABLE><TBLNAME>Items</TBLNAME><TBLID>1</TBLID><DESCRIPTION/><COLUMNS><COLUMN><COLNAME>ID</COLNAME><COLTYPEDESC>Long Integer</COLTYPEDESC>"
        + "<COLREQUIRED>1</COLREQUIRED><COLAUTOINCR>1</COLAUTOINCR><COLID>11</COLID><NEXTCOUNTERVALUE>42</NEXTCOUNTERVALUE><COLTEXTSIZE>4</COLTEXTSIZE>"
        + "<DEFAULTVALUE/><COLUMNDESCRIPTION/></COLUMN></COLUMNS><INDEXES/></TABLE></TABLES><USERS/><GROUPS/><QUERIES/><MODULES/><RELATIONS/></DATABASE></DATABASES>");
    MigrationAddin.getConfigurationData().setIdentityCols(false);
    String ran;
    try {
      ran = migrate("accseq", dir, dir.resolve("seq.xml"));
    } finally {
      MigrationAddin.getConfigurationData().setIdentityCols(true);
    }
    String sql = Files.readString(dir.resolve("master.sql"));
    int sequence = sql.indexOf("CREATE SEQUENCE Items_ID_SEQ START WITH 42 INCREMENT BY 1;");
    assertTrue(sequence > 0 && sequence < sql.indexOf("CREATE TABLE Items") && sql.indexOf("CREATE TABLE Items") < sql.indexOf("TRIGGER Items_ID_TRG"), sql);
    assertTrue(ran.contains("Creating table Items") && !ran.contains("Error"), ran);
  }

  /**
   * MySQL: an auto-numbered BIGINT whose last value is past an int's (maxcol.txt's 3000000000) is captured and its sequence
   * starts after it (the file was read as Integer: the capture stopped on a NumberFormatException and nothing was generated).
   */
  @Test
  void mysqlBigintLastValuePastAnIntIsCaptured() throws Exception {
    Path dir = writeCaptureScripts("MySQL", null);
    Files.writeString(dir.resolve("version.txt"), "8.0.36\n");
    Files.writeString(dir.resolve("tables.txt"), "bigs;big\n");
    Files.writeString(dir.resolve("columns.txt"), "bigs;big;id;bigint(20) unsigned;NO;PRI;;auto_increment\nbigs;big;body;longtext;YES;;;\n");
    Files.writeString(dir.resolve("maxcol.txt"), "bigs;big;id;3000000000\n");
    Files.writeString(dir.resolve("indexes.txt"), "bigs;big;0;PRIMARY;1;id;A;2;NULL;NULL;\n");
    Files.writeString(dir.resolve("constraints.txt"), "");
    String ran = migrate("bigs", dir, dir.resolve("mysql3.ocp"));
    String sql = Files.readString(dir.resolve("master.sql"));
    assertTrue(sql.contains("START WITH 3000000001") && ran.contains("Creating table big"), sql + ran);
  }

  /**
   * Capture files the plug-in's reader cannot read are said with their cause as the wizard leaves its capture page: a PostgreSQL
   * columns file's row cut short (its line and fields), an Access exporter's file cut short (it said only that the source had no
   * database to capture).
   */
  @Test
  void unreadableCaptureFilesAreSaidWithTheirCause() throws Exception {
    Path pg = Files.createTempDirectory("pg-cut");
    Files.writeString(pg.resolve("postgresql.ocp"), "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.PostgreSQL9Plugin\n");
    Files.writeString(pg.resolve("columns.txt"), "shop\tt\tid\tinteger\t32\t0\tN\t\\N\nshop\tt\tname\n");
    assertTrue(refusal(pg, pg.resolve("postgresql.ocp")).endsWith("The offline capture file postgresql.ocp could not be read: " + pg.resolve("columns.txt") + ", line 2: 3 fields of 8"));
    Path access = Files.createTempDirectory("access-cut");
    Files.writeString(access.resolve("shop.xml"), "<DATABASES><DATABASE><DBNAME>cut</DBNAME><TABLES>");
    String said = refusal(access, access.resolve("shop.xml"));
    assertTrue(said.contains("The offline capture file shop.xml could not be read: ") && said.contains("XML document structures must start and end within the same entity."), said);
  }

  /** A PostgreSQL columns file saved by a Windows editor (a byte order mark, CRLF ends) lists its first schema plainly (it was "\uFEFFshop"). */
  @Test
  void postgresqlColumnsFileSavedOnWindowsListsItsSchemaPlainly() throws Exception {
    Path pg = Files.createTempDirectory("pg-bom");
    Files.writeString(pg.resolve("postgresql.ocp"), "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.PostgreSQL9Plugin\r\n");
    Files.writeString(pg.resolve("columns.txt"), "\uFEFFshop\tt\tid\tinteger\t32\t0\tN\t\\N\r\nstock\tu\tid\tinteger\t32\t0\tN\t\\N\r\n");
    assertEquals(List.of("shop", "stock"), oracle.dbtools.migration.capture.DatabaseProviderRegistry.getAvailableDBListOffline("PostgreSQL", pg.resolve("postgresql.ocp").toString()));
  }

  /** The wizard's refusal to leave its capture page for the files given. */
  private static String refusal(Path dir, Path ocp) throws Exception {
    Dialog wizard = toCapturePage("unread", dir, ocp);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      return org.junit.jupiter.api.Assertions.assertThrows(AssertionError.class, () -> next(fsm, wizard, ConvertPageMigration.class)).getMessage();
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
  }

  /** Writes the rows (fields apart by "|") as a capture's bcp file, with the settings' delimiters. */
  private static void rows(Path file, String... rows) throws Exception {
    oracle.dbtools.migration.workbench.core.preferences.MigrationConfig config = MigrationAddin.getMigrationConfig();
    StringBuilder text = new StringBuilder();
    for (String row : rows) {
      text.append(row.replace("|", config.getEndColumnDelimiter())).append(config.getEndRowDelimiter()).append('\n');
    }
    Files.writeString(file, text);
  }

  /**
   * Teradata: its extraction's scripts written for the 13 plug-in, the BTEQ exports they leave (a key, a unique key, secondary
   * indexes, a foreign key, a check constraint, the defaults of the current time stamp and date, a column of no length given, an
   * index of a table not captured) captured, converted and generated by the wizard; the generated script runs whole, the defaults
   * the target's (CURRENT_TIMESTAMP(6) was SYSTIMESTAMPSTAMP(6)), a unique secondary index unique (the export gave its flag, Y,
   * which the model does not take for UNIQUE).
   */
  @Test
  void teradataCaptureFilesAreMigrated() throws Exception {
    Path dir = writeCaptureScripts("Teradata", "oracle.dbtools.migration.workbench.plugin.Teradata13Plugin");
    Properties ocp = new Properties();
    try (java.io.Reader in = Files.newBufferedReader(dir.resolve("teradata.ocp"))) {
      ocp.load(in);
    }
    bteq(dir, ocp.getProperty("TABLES_FILE"), "DBNAME,TABNAME,COLNAME,TYPENAME,CHARTYPE,LENGTH,SCALE,DTOTDIGITS,DFRACDIGITS,NULLS,COLUMNUDTNAME,DEFAULTVAL",
        "tsales,orders,id,I,0,4,null,null,null,N,null,null", "tsales,orders,status,CV,1,20,null,null,null,Y,null,'new'",
        "tsales,orders,total,D,0,10,2,10,2,Y,null,0", "tsales,orders,placed,TS,0,26,null,null,6,Y,null,CURRENT_TIMESTAMP(6)",
        "tsales,orders,day,DA,0,4,null,null,null,Y,null,CURRENT_DATE", "tsales,orders,rate,F,0,8,null,null,null,Y,null,null",
        "tsales,orders,score,F,0,null,null,null,null,Y,null,null",
        "tsales,orders,code,CF,1,3,null,null,null,Y,null,null", "tsales,orders,big,I8,0,8,null,null,null,Y,null,null",
        "tsales,orders,doc,CO,1,2097088000,null,null,null,Y,null,null", "tsales,orders,uname,CV,2,30,null,null,null,Y,null,null",
        "tsales,orders,parent,I,0,4,null,null,null,Y,null,null", "tsales,orders,wait,DS,0,10,null,2,6,Y,null,null", "tsales,orders,term,YM,0,4,null,2,null,Y,null,null",
        "tsales,orders,body,XM,0,2000,null,null,null,Y,null,null", "tsales,orders,ucode,CF,2,3,null,null,null,Y,null,null",
        "tsales,orders,udoc,CO,2,1000,null,null,null,Y,null,null", "tsales,orders,booked,TS,0,26,null,null,6,Y,null,CURRENT_DATE", "tsales,orders,num,N,0,12,3,12,3,Y,null,null", "tsales,orders,anynum,N,0,39,null,-128,-128,Y,null,null",
        "tsales,orders,tags,A1,0,133,null,null,null,Y,null,null");
    bteq(dir, ocp.getProperty("PKEY_FILE"), "DBNAME,TABNAME,CONSTNAME,COLNAME,COLSEQ,TYPE,UNIQUEFLAG", "tsales,orders,PK_ORDERS,id,1,K,Y",
        "tsales,orders,UQ_CODE,code,1,U,Y");
    bteq(dir, ocp.getProperty("INDEXES_FILE"), "DBNAME,TABNAME,INDNAME,INDEXTYPE,UNIQUERULE,CREATEUSER", "tsales,gone,BY_GONE,S,NON_UNIQUE,dbc",
        "tsales,orders,BY_STATUS,S,NON_UNIQUE,dbc",
        "tsales,orders,BY_UNAME,S,UNIQUE,dbc");
    bteq(dir, ocp.getProperty("INDEXDETAILS_FILE"), "DBNAME,TABNAME,INDNAME,COLNAME,COLSEQ", "tsales,orders,BY_STATUS,status,1", "tsales,orders,BY_UNAME,uname,1");
    bteq(dir, ocp.getProperty("FKEY_FILE"), "DBNAME,TABNAME,CONSTNAME,REFTABSCHEMA,REFTABNAME,COLSEQ,COLNAME,REFCOLNAME,REMARKS",
        "tsales,orders,FK_PARENT,tsales,orders,1,parent,id,null");
    bteq(dir, ocp.getProperty("CHECK_FILE"), "DBNAME,TABNAME,CONSTRAINT_NAME,SEARCH_CONDITION", "tsales,orders,CK_TOTAL,CONSTRAINT CK_TOTAL CHECK (total >= 0)");
    bteq(dir, ocp.getProperty("TRIGGERS_FILE"), "DBNAME,TABNAME,TRIGNAME,TRIGEVENT,REMARKS,TEXT",
        "tsales,orders,TD_ORDERS_TRG,I,null,REPLACE TRIGGER TD_ORDERS_TRG AFTER INSERT ON orders (DELETE FROM orders WHERE total < 0;);");
    for (String key : ocp.stringPropertyNames()) {
      if (!key.equals("OfflinePluginIdentifier") && !Files.exists(dir.resolve(ocp.getProperty(key)))) {
        bteq(dir, ocp.getProperty(key), "DBNAME,TABNAME"); // an export of no rows
      }
    }
    // the extraction's export of an index's uniqueness gives the model's word for it (it gave the flag, Y or N)
    String extract = Files.readString(dir.resolve("extract.bteq"));
    assertTrue(extract.contains("CASE UniqueFlag WHEN 'Y' THEN 'UNIQUE' ELSE 'NON_UNIQUE' END AS \"UNIQUERULE\""));
    // and a NUMBER's digits (it gave the bytes it is stored in), a stored program's kind the model's (it gave TableKind, P or F,
    // so the wizard's translation listed no procedure or function of the model)
    assertTrue(extract.contains("(c.ColumnType = 'N' AND c.DecimalTotalDigits BETWEEN 1 AND 38) THEN c.DecimalTotalDigits")
        && extract.contains("CASE TableKind WHEN 'F' THEN 'FUNCTION' ELSE 'PROCEDURE' END AS \"ROUTINETYPE\""), extract);
    String ran = migrate("tdshop", dir, dir.resolve("teradata.ocp"));
    assertTrue(ran.contains("Creating table orders") && !ran.contains("Error"), ran);
    String sql = Files.readString(dir.resolve("master.sql"));
    assertTrue(sql.contains("ALTER TABLE orders MODIFY (placed DEFAULT SYSTIMESTAMP);") && sql.contains("ALTER TABLE orders MODIFY (day DEFAULT SYSDATE);"), sql);
    // intervals, XML, unicode text, and a time stamp's default of the current date (the program's database refused the table and the default)
    assertTrue(sql.contains("\n  wait INTERVAL DAY TO SECOND,\n  term INTERVAL YEAR TO MONTH,\n  body XMLTYPE,\n  ucode NCHAR(3),\n  udoc NCLOB,\n  booked TIMESTAMP(6),")
        && sql.contains("ALTER TABLE orders MODIFY (booked DEFAULT SYSDATE);"), sql);
    // the column of no length is the table's, the indexes after the one of a table not captured are made (the table, the indexes were lost)
    assertTrue(sql.contains("\n  rate FLOAT(53),\n  score FLOAT(53),\n"), sql);
    assertTrue(sql.contains("ADD CONSTRAINT UQ_CODE UNIQUE (code)") && sql.contains("CREATE INDEX BY_STATUS ON orders (status);")
        && sql.contains("CREATE UNIQUE INDEX BY_UNAME ON orders (uname);"), sql);
    // Teradata 14's NUMBER and ARRAY as the target's (they kept their type codes, N(12,3), A1(133), which the target refused)
    assertTrue(sql.contains("\n  num NUMBER(12, 3),\n  anynum NUMBER,\n  tags CLOB\n"), sql);
    // a table's trigger, in the captured and the converted model, is one of the table's (it was flagged with its event, I)
    List<String> triggers = new java.util.ArrayList<>();
    try (Statement s = repository.createStatement(); java.sql.ResultSet r = s.executeQuery("SELECT TRIGGER_NAME FROM MGV_ALL_TABLE_TRIGGERS WHERE TRIGGER_NAME = 'TD_ORDERS_TRG'")) {
      while (r.next()) {
        triggers.add(r.getString(1));
      }
    }
    assertEquals(List.of("TD_ORDERS_TRG", "TD_ORDERS_TRG"), triggers);
    // a foreign key and a check constraint of the extraction's exports
    assertTrue(sql.contains("ADD CONSTRAINT CK_TOTAL CHECK (total >= 0) ENABLE;") && sql.contains("ADD CONSTRAINT FK_PARENT FOREIGN KEY (parent) REFERENCES orders (id)"), sql);
  }

  /** A BTEQ export as the Teradata extraction leaves it: a header of column names and rows in fixed columns split by '|'. */
  private static void bteq(Path dir, String file, String header, String... rows) throws Exception {
    List<String[]> lines = new java.util.ArrayList<>();
    lines.add(header.split(","));
    for (String row : rows) {
      lines.add(row.split(","));
    }
    int[] width = new int[lines.get(0).length];
    for (String[] line : lines) {
      for (int i = 0; i < width.length; i++) {
        width[i] = Math.max(width[i], line[i].length());
      }
    }
    StringBuilder text = new StringBuilder();
    for (String[] line : lines) {
      for (int i = 0; i < width.length; i++) {
        text.append(i == 0 ? "" : "|").append(String.format("%-" + width[i] + "s", line[i]));
      }
      text.append('\n');
    }
    Files.writeString(dir.resolve(file), text.toString());
  }

  /** The wizard opened and walked to its capture page, the offline source's .ocp (or exporter's file) given on the source page. */
  private static Dialog toCapturePage(String project, Path dir, Path ocp) throws Exception {
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
    Dialog wizard = waitFor(FSMWizard.class);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      RepoPageMigration repo = next(fsm, wizard, RepoPageMigration.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(repo, JComboBox.class).get(0).setSelectedItem(REPOSITORY));
      ProjectPageMigration page = next(fsm, wizard, ProjectPageMigration.class);
      SwingUtilities.invokeAndWait(() -> {
        List<JTextField> fields = FilesMenuTest.all(page, JTextField.class);
        fields.get(0).setText(project);
        fields.get(1).setText(dir.toString());
      });
      SourceDBPageMigration source = next(fsm, wizard, SourceDBPageMigration.class);
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(source, JRadioButton.class).stream().filter(b -> b.getText().contains("ffline")).findFirst().orElseThrow().doClick();
        FilesMenuTest.all(source, JTextField.class).stream().filter(JTextField::isShowing).findFirst().orElseThrow().setText(ocp.toString());
      });
      next(fsm, wizard, CapturePageMigration.class);
      return wizard;
    } catch (Exception | AssertionError e) {
      SwingUtilities.invokeAndWait(wizard::dispose);
      throw e;
    }
  }

  /** The wizard on the offline source's .ocp: captured, converted, generated offline into the folder; SqlCli's run of master.sql there. */
  private static String migrate(String project, Path dir, Path ocp) throws Exception {
    Dialog wizard = toCapturePage(project, dir, ocp);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      next(fsm, wizard, ConvertPageMigration.class);
      next(fsm, wizard, TranslatePageMigration.class);
      TargetDBPageMigration target = next(fsm, wizard, TargetDBPageMigration.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(target, JRadioButton.class).stream().filter(b -> b.getText().contains("ffline")).findFirst().orElseThrow().doClick());
      next(fsm, wizard, MoveDataPageMigration.class);
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
    Path master = dir.resolve("master.sql");
    for (long end = System.currentTimeMillis() + 60_000; !(Files.exists(master) && Files.readString(master).contains("SPOOL OFF"))
        && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    // run as a user runs it, by the command line in its own process (on its own database): in this run's process the IDE's
    // script listeners, such as the worksheet's, would take the command line's script for the worksheet's
    Path out = Files.createTempFile("master", ".out");
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
        oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli.class.getName(), "-s", "system/pw@jdbc:emulator")
        .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
    try (java.io.OutputStream in = p.getOutputStream()) {
      in.write("@master.sql\nexit\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
    boolean ended = p.waitFor(5, java.util.concurrent.TimeUnit.MINUTES);
    p.destroyForcibly();
    String ran = Files.readString(out);
    assertTrue(ended, () -> "the script ended: " + ran);
    return ran;
  }

  /** Tools > Create Offline Capture Scripts... for the platform (the plug-in's class, where several have its name), for Linux: the folder written. */
  private static Path writeCaptureScripts(String platform, String pluginClass) throws Exception {
    Path dir = Files.createTempDirectory("capture-scripts");
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("CreateOfflineScripts"))::performAction);
    Dialog options = waitFor(JRadioButton.class);
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(options, JRadioButton.class).stream().filter(b -> b.getText().contains("inux")).findFirst().ifPresent(JRadioButton::doClick));
    JComboBox<?> platforms = FilesMenuTest.all(options, JComboBox.class).get(0);
    int chosen = -1;
    for (int i = 0; i < platforms.getItemCount(); i++) {
      PluginDescriptor d = (PluginDescriptor) platforms.getItemAt(i);
      if (d.getName().equals(platform) && (pluginClass == null || pluginClass.equals(d.getClassName()))) {
        chosen = i;
      }
    }
    int index = chosen;
    assertTrue(index >= 0, platform);
    SwingUtilities.invokeAndWait(() -> platforms.setSelectedIndex(index));
    SwingUtilities.invokeLater(FilesMenuTest.all(options, JButton.class).stream().filter(b -> b.getText().startsWith("Bro")).findFirst().orElseThrow()::doClick);
    Dialog browse = waitFor(javax.swing.JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JFileChooser chooser = FilesMenuTest.all(browse, javax.swing.JFileChooser.class).get(0);
      chooser.setSelectedFile(dir.toFile());
      chooser.approveSelection();
    });
    SwingUtilities.invokeLater(FilesMenuTest.all(options, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow()::doClick);
    Dialog done = waitFor(JOptionPane.class);
    SwingUtilities.invokeAndWait(done::dispose);
    return dir;
  }

  /** Leaves the wizard's page with Next; the page shown then, of the type expected (a message shown on the way fails). */
  private static <T extends java.awt.Component> T next(FSMWizard fsm, Dialog wizard, Class<T> page) throws Exception {
    SwingUtilities.invokeLater(fsm::doNext);
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w != wizard && w instanceof Dialog && w.isShowing() && !FilesMenuTest.all((Dialog) w, JOptionPane.class).isEmpty()) {
          StringBuilder text = new StringBuilder();
          FilesMenuTest.all((Dialog) w, JOptionPane.class).forEach(o -> text.append(o.getMessage()));
          SwingUtilities.invokeAndWait(w::dispose);
          throw new AssertionError("refused on the way to " + page.getSimpleName() + ": " + text);
        }
      }
      Object[] found = new Object[1];
      SwingUtilities.invokeAndWait(() -> found[0] = FilesMenuTest.all(wizard, page).stream().filter(java.awt.Component::isShowing).findFirst().orElse(null));
      if (found[0] != null) {
        return page.cast(found[0]);
      }
    }
    throw new AssertionError("not on " + page.getSimpleName());
  }

  /** A dialog that shows a component of the type. */
  private static Dialog waitFor(Class<? extends java.awt.Component> type) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && !FilesMenuTest.all((Dialog) w, type).isEmpty()) {
          return (Dialog) w;
        }
      }
    }
    throw new AssertionError("no dialog with a " + type.getSimpleName());
  }
}
