package area.ide;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import oracle.dbtools.metadata.createRepository.RunRepositoryScripts;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.OfflineCaptureWorker;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.parser.ParserFactorySQLDev;
import oracle.dbtools.migration.parser.defaults.TranslatorPreferencesProvider;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;
import oracle.dbtools.migration.workbench.core.preferences.ConfigurationData;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.preferences.TranslationPanelData;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.CapturePageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.ConvertPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.MoveDataPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.ProjectPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.RepoPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.SourceDBPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.SummaryPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.TargetDBPageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.TranslatePageMigration;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.WelcomePageMigration;
import oracle.dbtools.raptor.migration.applications.cmdline.ScannerCmd;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.config.ExtensionSettingsPage;
import oracle.ide.config.IdeSettings;
import oracle.ide.config.Preferences;
import oracle.ide.controller.IdeAction;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSMWizard;

/** The migration workbench's jobs in the IDE host, on a repository in the program's own database. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MigrationTest {
  static Connection repository;
  /** The models the plug-ins' offline captures made (orders 11 to 13), by plug-in. */
  static final java.util.Map<String, MdConnection> captured = new java.util.LinkedHashMap<>();
  /** The models those captures were converted to (order 14), by plug-in. */
  static final java.util.Map<String, MdConnection> converted = new java.util.HashMap<>();

  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-migration");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    // DBUtil's resolver is the IDE's (connections by name), as in the program; in the whole suite the command line's tests may
    // have put theirs first (a name is a URL there)
    resolver.setAccessible(true);
    before = resolver.get(null);
    java.lang.reflect.Constructor<?> ide = Class.forName("oracle.dbtools.raptor.utils.Connections$Resolver").getDeclaredConstructor(Connections.class);
    ide.setAccessible(true);
    resolver.set(null, ide.newInstance(Connections.getInstance()));
    // the repository's user, as the connection dialog names it: the migration log's own connection (a clone) works in its schema too
    try (Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement s = c.createStatement()) {
      s.execute("CREATE USER MIGREPO IDENTIFIED BY pw");
    }
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("user", "MIGREPO");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("migration-repository", p);
    repository = Connections.getInstance().getConnection("migration-repository");
  }

  static final java.lang.reflect.Field resolver;
  static Object before;

  static {
    try {
      resolver = oracle.dbtools.db.DBUtil.class.getDeclaredField("s_conns");
    } catch (NoSuchFieldException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @org.junit.jupiter.api.AfterAll
  static void end() throws Exception {
    if (before != null) {
      resolver.set(null, before);
    }
  }

  /**
   * A repository of an older version (its revision 63) whose upgrade fails is said to be one (it was said that the
   * connection could not hold a repository). Its own connection and user; the repository open before is opened again.
   */
  @Test
  @Order(1)
  void anOlderRepositoryNotUpgradedIsSaidToBeOlder() throws Exception {
    String open = oracle.dbtools.migration.workbench.core.MigrationAddin.getRepositoryConnectionName();
    try (Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement s = c.createStatement()) {
      s.execute("CREATE USER MIGOLDER IDENTIFIED BY pw");
    }
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("user", "MIGOLDER");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("migration-older", p);
    Connection older = Connections.getInstance().getConnection("migration-older");
    RunRepositoryScripts scripts = new RunRepositoryScripts(older);
    scripts.setMode(RunRepositoryScripts.CREATE_REPOSITORY);
    scripts.setScript("CREATE_REPOSITORY.sql");
    scripts.run();
    try (Statement s = older.createStatement()) {
      s.execute("UPDATE MD_REPOVERSIONS SET REVISION = 63");
    }
    Thread opening = new Thread(() -> oracle.dbtools.migration.workbench.core.MigrationAddin.openRepository("migration-older"));
    opening.start();
    try {
      Dialog said = waitForDialog(JOptionPane.class);
      String text = String.valueOf(FilesMenuTest.all(said, JOptionPane.class).get(0).getMessage());
      SwingUtilities.invokeAndWait(said::dispose);
      assertEquals("The repository on this connection is of an older version and could not be upgraded.", text);
    } finally {
      opening.join(30_000);
      if (open != null) {
        oracle.dbtools.migration.workbench.core.MigrationAddin.openRepository(open);
      }
    }
  }

  /** The repository is made by its script, run through the script runner on the connection. */
  @Test
  @Order(1)
  void repositoryIsCreatedOnTheConnection() throws Exception {
    RunRepositoryScripts scripts = new RunRepositoryScripts(repository);
    scripts.setMode(RunRepositoryScripts.CREATE_REPOSITORY);
    scripts.setScript("CREATE_REPOSITORY.sql");
    scripts.run();
    assertEquals(Boolean.TRUE, scripts.getSuccess());
    try (Statement s = repository.createStatement(); ResultSet rs = s.executeQuery("SELECT REVISION FROM MD_REPOVERSIONS")) {
      assertTrue(rs.next());
      assertEquals(64, rs.getInt(1));
    }
  }

  /**
   * The repository dialog's Install and Upgrade first check the user's privileges (RepositoryManager.gotUserPermission, over
   * ROLE_SYS_PRIVS and USER_SYS_PRIVS): the emulator's user has those the repository needs (the views were missing, none
   * were read, and Install only said the user lacked them).
   */
  @Test
  @Order(2)
  void repositoryPrivilegesAreReadFromTheDictionary() throws Exception {
    oracle.dbtools.raptor.utils.DBObject obj = new oracle.dbtools.raptor.utils.DBObject(
        oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getURL("sqldev.nav", "migration-repository"));
    assertTrue(Arrays.asList(RepositoryManager.getUserPrivileges(obj)).contains("CREATE TABLE"));
    assertTrue(RepositoryManager.gotUserPermission(obj));
  }

  /** A statement the database refuses ends the script: a second creation meets the objects it made. */
  @Test
  @Order(2)
  void refusedStatementIsReportedAsFailure() {
    RunRepositoryScripts scripts = new RunRepositoryScripts(repository);
    scripts.setMode(RunRepositoryScripts.CREATE_REPOSITORY);
    scripts.setScript("CREATE_REPOSITORY.sql");
    scripts.run();
    assertEquals(Boolean.FALSE, scripts.getSuccess());
  }

  /** An offline capture, by the declared MySQL plug-in's capturer, reads the files a MySQL capture left into a captured model. */
  @Test
  @Order(3)
  void offlineCaptureStoresTablesAndColumns() throws Exception {
    Path dir = Files.createTempDirectory("mysql-capture");
    Properties ocp = captureFiles(dir);
    // a NOT NULL column whose type and default hold YES
    Files.writeString(dir.resolve("columns.txt"), "shop;orders;state;enum('YES','NO');NO;;NO;\n", java.nio.file.StandardOpenOption.APPEND);

    // the capturer of the plug-in the .ocp names, declared to the host, as the wizard's capture step takes it
    PersistenceManager pm = new PersistenceManager(repository);
    OfflineCapturer capturer = MigrationAddin.findPlugin(ocp.getProperty("OfflinePluginIdentifier")).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    String name = capturer.captureInitialize(dir.toString(), ocp, new BasicMigrationStorer(pm));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "shop migration", ocp.getProperty("OfflinePluginIdentifier"));
    assertTrue(worker.runCapture(), name);

    MdConnection model = worker.getCapturedConnection();
    List<String> columns = new ArrayList<>();
    List<String> constraints = new ArrayList<>();
    listModel(pm, model, columns, constraints);
    assertEquals(Arrays.asList("shop.customers.id INT(11)", "shop.customers.name VARCHAR(40)", "shop.orders.id INT(11)",
        "shop.orders.customer_id INT(11)", "shop.orders.total DECIMAL(10,2)", "shop.orders.state ENUM"), columns);
    // nullable as its null field says (any YES in the line made it nullable)
    assertEquals(List.of("id N", "name Y", "id N", "customer_id Y", "total Y", "state N"), query("SELECT c.COLUMN_NAME, c.NULLABLE FROM MD_COLUMNS c"
        + " JOIN MGV_ALL_TABLES t ON c.TABLE_ID_FK = t.TABLE_ID WHERE t.CONNECTION_ID = " + model.getKey() + " ORDER BY c.ID", r -> r.getString(1) + " " + r.getString(2)));
    assertTrue(constraints.contains("orders FOREIGN KEY fk_customer"), constraints::toString);
    assertTrue(constraints.contains("customers PK PRIMARY"), constraints::toString);
    // a foreign key to a table not captured is logged and left out
    assertFalse(constraints.contains("orders FOREIGN KEY fk_supplier"), constraints::toString);
    // the defaults, as the source's SQL: a text MySQL writes unquoted in quotes (the reader dropped them), and a foreign key's
    // ON DELETE rule (it was dropped too)
    assertEquals(List.of("name 'none'", "state 'NO'"), query("SELECT c.COLUMN_NAME, c.DEFAULT_VALUE FROM MD_COLUMNS c JOIN MGV_ALL_TABLES t"
        + " ON c.TABLE_ID_FK = t.TABLE_ID WHERE t.CONNECTION_ID = " + model.getKey() + " AND c.DEFAULT_VALUE IS NOT NULL ORDER BY c.ID",
        r -> r.getString(1) + " " + r.getString(2)));
    assertEquals(List.of("fk_customer CASCADE"), query("SELECT k.NAME, k.DELETE_CLAUSE FROM MD_CONSTRAINTS k JOIN MGV_ALL_TABLES t"
        + " ON k.TABLE_ID_FK = t.TABLE_ID WHERE t.CONNECTION_ID = " + model.getKey() + " AND k.CONSTRAINT_TYPE = 'FOREIGN KEY'", r -> r.getString(1) + " " + r.getString(2)));
    // the model's statistics, counted by the repository's own routine
    try (Statement s = repository.createStatement();
        ResultSet rs = s.executeQuery("SELECT NUM_TABLES, NUM_COLUMNS FROM MD_CONNECTIONS WHERE ID = " + model.getKey())) {
      assertTrue(rs.next());
      assertEquals(2, rs.getInt(1));
      assertEquals(6, rs.getInt(2));
    }
  }

  /**
   * A MySQL column default holding the capture file's ';' (written unquoted) is captured whole: it was cut at the ';'; one
   * holding a backslash and a line break (the client's batch mode writes them escaped, \\ and \n) is captured as the source's.
   */
  @Test
  @Order(3)
  void aMySqlDefaultHoldingTheFilesDelimiterOrABackslashIsCapturedAsTheSources() throws Exception {
    Path dir = Files.createTempDirectory("mysql-capture");
    Properties ocp = captureFiles(dir);
    Files.writeString(dir.resolve("columns.txt"), "shop;orders;note;varchar(20);YES;;a;b;\nshop;orders;path;varchar(20);YES;;C:\\\\tmp\\n;\n",
        java.nio.file.StandardOpenOption.APPEND);
    OfflineCapturer capturer = MigrationAddin.findPlugin(ocp.getProperty("OfflinePluginIdentifier")).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    String name = capturer.captureInitialize(dir.toString(), ocp, new BasicMigrationStorer(new PersistenceManager(repository)));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "shop delimited", ocp.getProperty("OfflinePluginIdentifier"));
    assertTrue(worker.runCapture(), name);
    assertEquals(List.of("name 'none'", "note 'a;b'", "path 'C:\\tmp\n'"), query("SELECT c.COLUMN_NAME, c.DEFAULT_VALUE FROM MD_COLUMNS c JOIN MGV_ALL_TABLES t"
        + " ON c.TABLE_ID_FK = t.TABLE_ID WHERE t.CONNECTION_ID = " + worker.getCapturedConnection().getKey()
        + " AND c.DEFAULT_VALUE IS NOT NULL ORDER BY c.ID", r -> r.getString(1) + " " + r.getString(2)));
  }

  /** A MySQL enum type holding the capture file's ';' is captured with its values (its type was cut there and the capture's columns ended). */
  @Test
  @Order(3)
  void aMySqlEnumValueHoldingTheFilesDelimiterIsCaptured() throws Exception {
    Path dir = Files.createTempDirectory("mysql-capture");
    Properties ocp = captureFiles(dir);
    Files.writeString(dir.resolve("columns.txt"), "shop;orders;size;enum('s;m','l');NO;;l;\n", java.nio.file.StandardOpenOption.APPEND);
    OfflineCapturer capturer = MigrationAddin.findPlugin(ocp.getProperty("OfflinePluginIdentifier")).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    String name = capturer.captureInitialize(dir.toString(), ocp, new BasicMigrationStorer(new PersistenceManager(repository)));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "shop enum delimited", ocp.getProperty("OfflinePluginIdentifier"));
    assertTrue(worker.runCapture(), name);
    assertEquals(List.of("N 'l' s;m", "N 'l' l"), query("SELECT c.NULLABLE, c.DEFAULT_VALUE, p.VALUE FROM MD_COLUMNS c JOIN MGV_ALL_TABLES t ON c.TABLE_ID_FK = t.TABLE_ID"
        + " JOIN MD_ADDITIONAL_PROPERTIES p ON p.REF_ID_FK = c.ID WHERE c.COLUMN_NAME = 'size' AND t.CONNECTION_ID = " + worker.getCapturedConnection().getKey()
        + " ORDER BY p.ID", r -> r.getString(1) + " " + r.getString(2) + " " + r.getString(3)));
  }

  /**
   * A MySQL unique key of two columns (the first marked MUL, and indexed by a prefix) is captured as a unique index, and as a unique
   * key of both its columns numbered from 1: the index was non-unique, the key's columns were cut at the prefix's ')' and numbered on.
   */
  @Test
  @Order(3)
  void aMySqlUniqueKeyOfTwoColumnsIsCapturedUniqueWithBothColumns() throws Exception {
    Path dir = Files.createTempDirectory("mysql-capture");
    Properties ocp = captureFiles(dir);
    Files.writeString(dir.resolve("columns.txt"), Files.readString(dir.resolve("columns.txt")).replace(";name;varchar(40);YES;;", ";name;varchar(40);YES;MUL;"));
    Files.writeString(dir.resolve("indexes.txt"), "shop;customers;0;u_name;1;name;A;2;10;NULL;YES\nshop;customers;0;u_name;2;id;A;2;NULL;NULL;\n",
        java.nio.file.StandardOpenOption.APPEND);
    Files.writeString(dir.resolve("constraints.txt"), "-- `shop`.`customers`\nCREATE TABLE `customers` (\n  `id` int(11) NOT NULL,\n"
        + "  PRIMARY KEY (`id`),\n  UNIQUE KEY `u_name` (`name`(10),`id`)\n)\n", java.nio.file.StandardOpenOption.APPEND);
    OfflineCapturer capturer = MigrationAddin.findPlugin(ocp.getProperty("OfflinePluginIdentifier")).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    String name = capturer.captureInitialize(dir.toString(), ocp, new BasicMigrationStorer(new PersistenceManager(repository)));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "shop unique key", ocp.getProperty("OfflinePluginIdentifier"));
    assertTrue(worker.runCapture(), name);
    String connection = " AND t.CONNECTION_ID = " + worker.getCapturedConnection().getKey();
    assertEquals(List.of("UNIQUE"), query("SELECT i.INDEX_TYPE FROM MD_INDEXES i JOIN MGV_ALL_TABLES t ON i.TABLE_ID_FK = t.TABLE_ID"
        + " WHERE i.INDEX_NAME = 'u_name'" + connection, r -> r.getString(1)));
    assertEquals(List.of("1 name", "2 id"), query("SELECT d.DETAIL_ORDER, c.COLUMN_NAME FROM MD_CONSTRAINT_DETAILS d JOIN MD_COLUMNS c ON d.COLUMN_ID_FK = c.ID"
        + " JOIN MD_CONSTRAINTS k ON d.CONSTRAINT_ID_FK = k.ID JOIN MGV_ALL_TABLES t ON k.TABLE_ID_FK = t.TABLE_ID WHERE k.NAME = 'u_name'" + connection
        + " ORDER BY d.DETAIL_ORDER", r -> r.getInt(1) + " " + r.getString(2)));
  }

  /** The host starts the translators' parser factory addin: translators take the IDE's identifier length. */
  @Test
  @Order(4)
  void translatorsTakeTheIdentifierSetting() {
    assertTrue(ParserFactoryProvider.getFactory() instanceof ParserFactorySQLDev);
    MigrationConfig config = MigrationConfig.getInstance(Preferences.getPreferences());
    config.setisOracle128ByteIdentifier(false);
    assertEquals(30, TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength());
    config.setisOracle128ByteIdentifier(true);
    assertEquals(128, TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength());
  }

  /** The workbench's Translation page of Tools/Preferences shows the stored query assignment and stores the one chosen. */
  @Test
  @Order(5)
  void translationPageStoresTheQueryAssignment() throws Exception {
    ExtensionSettingsPage page = IdeSettings.getPages().stream().filter(p -> "Translation".equals(p.getLabel()))
        .findFirst().orElseThrow();
    TranslationPanelData panel = (TranslationPanelData) page.getTraversableClass().newInstance();
    ConfigurationData config = ConfigurationData.getInstance(Preferences.getPreferences());
    config.setQueryAssignment(TranslationPreferences.SELECTINTOEXCEPTIONASSIGNMENT);
    Namespace ns = new Namespace();
    ns.put(TraversableContext.PROPERTY_STORAGE, Preferences.getPreferences());
    TraversableContext tc = new TraversableContext(ns, TraversableContext.FORWARD_TRAVERSAL);
    SwingUtilities.invokeAndWait(() -> panel.onEntry(tc));
    JComboBox<?> assignment = FilesMenuTest.all(panel, JComboBox.class).stream()
        .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(TranslationPreferences.CURSORLOOPASSIGNMENT_LABEL) >= 0)
        .findFirst().orElseThrow();
    assertEquals(TranslationPreferences.SELECTINTOEXCEPTIONASSIGNMENT_LABEL, assignment.getSelectedItem());
    SwingUtilities.invokeAndWait(() -> {
      assignment.setSelectedItem(TranslationPreferences.CURSORLOOPASSIGNMENT_LABEL);
      panel.onExit(tc);
    });
    assertEquals(TranslationPreferences.CURSORLOOPASSIGNMENT, config.getQueryAssignment());
  }

  /** All 12c features turned off together (a migration to an older target) turn fetch-first off too (it stayed on). */
  @Test
  @Order(5)
  void all12cFeaturesTurnedOffTurnFetchFirstOff() {
    ConfigurationData config = ConfigurationData.getInstance(Preferences.getPreferences());
    config.setAll12c(false);
    try {
      assertFalse(config.getFetchFirst() || config.getNativeJoins() || config.get32kChars() || config.getIdentityCols() || config.getImplicitResultSets());
    } finally {
      config.setAll12c(true);
    }
  }

  /** The Sybase 15 plug-in's platform mask names Sybase 15 alone, and the unknown Sybase's its own (both shared a bit). */
  @Test
  @Order(5)
  void sybase15AndUnknownSybaseMasksAreToldApart() throws Exception {
    int mask = MigrationAddin.findPlugin("oracle.dbtools.migration.workbench.plugin.Sybase15Plugin").getPlatformMask();
    assertArrayEquals(new String[] { "Sybase 15" }, oracle.dbtools.migration.workbench.core.UserAgentHelper.dumpCode(mask));
    assertArrayEquals(new String[] { "Sybase UNKNOWN" },
        oracle.dbtools.migration.workbench.core.UserAgentHelper.dumpCode(oracle.dbtools.migration.workbench.core.UserAgentHelper.SYBASE_UNKNOWN));
  }

  /**
   * Tools > Migrate... opens the migration wizard, which walks from its overview through the
   * repository, the project and an offline source to the capture page, listing the capture files'
   * databases less the system ones, on to the summary.
   */
  @Test
  @Order(6)
  void wizardWalksItsPages() throws Exception {
    Path dir = Files.createTempDirectory("qm-capture");
    Files.writeString(dir.resolve("tables.txt"), "shop;customers\nmysql;user\nstock;items\nshop;orders\n");
    Path ocp = dir.resolve("mysql.ocp");
    Files.writeString(ocp, "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.MySQLPlugin\ntable_info=tables.txt\n");
    IdeAction open = IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"));
    assertTrue(open != null, "in the Tools menu");
    SwingUtilities.invokeLater(open::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      CapturePageMigration capture = toCapturePage(fsm, wizard, "shop migration", dir, ocp);
      JList<?> databases = FilesMenuTest.all(capture, JList.class).get(0);
      assertEquals(Arrays.asList("shop", "stock"), databases.getSelectedValuesList());
      // the source page's Add Platform opens Preferences over the wizard and waits for it (it opened behind, out of reach)
      SwingUtilities.invokeAndWait(fsm::doBack);
      java.util.concurrent.atomic.AtomicBoolean back = new java.util.concurrent.atomic.AtomicBoolean();
      SwingUtilities.invokeLater(() -> {
        FilesMenuTest.all(wizard, oracle.javatools.controls.HyperlinkButton.class).stream().filter(b -> "Add Platform".equals(b.getText())).findFirst().get().doClick();
        back.set(true);
      });
      Dialog prefs = IdeHostTest.awaitDialog("Preferences");
      assertTrue(prefs != null && prefs.isModal() && !back.get(), "Preferences shown, the page waiting");
      SwingUtilities.invokeAndWait(prefs::dispose);
      WorksheetTest.waitUntil(back::get, () -> "the page goes on once Preferences is closed");
      next(fsm, wizard, CapturePageMigration.class);
      next(fsm, wizard, ConvertPageMigration.class);
      next(fsm, wizard, TranslatePageMigration.class);
      next(fsm, wizard, TargetDBPageMigration.class);
      next(fsm, wizard, MoveDataPageMigration.class);
      next(fsm, wizard, SummaryPageMigration.class);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
  }

  /** The source page passed again with its offline file named by a relative path keeps the databases chosen on the capture page
   *  (the path stored was the canonical one, never equal to the text: both lists were emptied, all databases chosen again). */
  @Test
  @Order(6)
  void aRelativeOfflineFilePassedAgainKeepsTheDatabasesChosen() throws Exception {
    Path dir = Files.createTempDirectory("qm-relative");
    Files.writeString(dir.resolve("tables.txt"), "shop;customers\nstock;items\n");
    Path ocp = dir.resolve("mysql.ocp");
    Files.writeString(ocp, "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.MySQLPlugin\ntable_info=tables.txt\n");
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      CapturePageMigration capture = toCapturePage(fsm, wizard, "relative file", dir, Path.of("").toAbsolutePath().relativize(ocp));
      JList<?> databases = FilesMenuTest.all(capture, JList.class).get(0);
      SwingUtilities.invokeAndWait(() -> databases.setSelectedIndex(0));
      next(fsm, wizard, ConvertPageMigration.class);
      SwingUtilities.invokeAndWait(fsm::doBack);
      SwingUtilities.invokeAndWait(fsm::doBack);
      shown(wizard, SourceDBPageMigration.class);
      next(fsm, wizard, CapturePageMigration.class);
      assertEquals(Arrays.asList("shop"), databases.getSelectedValuesList());
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
  }

  /**
   * The wizard's Finish on the capture page runs its steps in the background: the offline capture,
   * by the plug-in the .ocp names, stores the source's tables in the project made on the way.
   */
  @Test
  @Order(7)
  void wizardFinishCapturesTheOfflineSource() throws Exception {
    Path dir = Files.createTempDirectory("qm-finish");
    Properties props = captureFiles(dir);
    Path ocp = dir.resolve("mysql.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(ocp)) {
      props.store(out, null);
    }
    IdeAction open = IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"));
    SwingUtilities.invokeLater(open::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      toCapturePage(fsm, wizard, "shop wizard", dir, ocp);
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
    assertEquals(2, capturedTables("shop wizard", 2));
    // View > Migration Projects lists the repository's projects, the wizard's among them
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("MigrationProjectNavigator.SHOW_NAVIGATOR"))::performAction);
    javax.swing.JTree tree = MigrationAddin.getNavigatorWindow().getTree().getTree();
    List<String> projects = new ArrayList<>();
    for (long end = System.currentTimeMillis() + 30_000; !projects.contains("shop wizard") && System.currentTimeMillis() < end; Thread.sleep(200)) {
      SwingUtilities.invokeAndWait(() -> {
        projects.clear();
        Object root = tree.getModel().getRoot();
        for (int i = 0; i < tree.getModel().getChildCount(root); i++) {
          projects.add(((oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getChild(root, i)).getShortLabel());
        }
      });
    }
    assertTrue(projects.contains("shop wizard"), projects::toString);
    // expanding the project, its captured model, the model's captured objects and its catalog lists the source's schema
    javax.swing.tree.TreeNode row = (javax.swing.tree.TreeNode) tree.getModel().getRoot();
    for (String label : new String[] {"shop wizard", null, "Captured", null}) {
      row = expand(tree, row, label);
    }
    assertEquals(List.of("shop"), labels(row));
    // the schema's Tables folder lists the captured tables
    row = expand(tree, expand(tree, row, "shop"), "Tables");
    assertEquals(List.of("customers", "orders"), labels(row));
    // a double click on a captured table opens its viewer: the columns the capture stored
    assertEquals(List.of("id INT", "name VARCHAR"), viewedColumns(tree, row, "customers"));
    // a second project of that name is refused (its name with '_' for the space was looked for: it passed, and its capture
    // went into a new project named after the plug-in)
    SwingUtilities.invokeLater(open::performAction);
    Dialog again = waitFor(null);
    try {
      AssertionError refused = org.junit.jupiter.api.Assertions.assertThrows(AssertionError.class,
          () -> toCapturePage(FilesMenuTest.all(again, FSMWizard.class).get(0), again, "shop wizard", dir, ocp));
      assertTrue(refused.getMessage().endsWith(": Project with this name already exists!"), refused.getMessage());
    } finally {
      SwingUtilities.invokeAndWait(again::dispose);
    }
  }

  /**
   * The wizard's online capture: a MySQL connection (the driver's stand-in) chosen on the source page, the capture page lists
   * its databases less the server's own, and Finish captures the chosen one's tables and columns into the project.
   */
  @Test
  @Order(7)
  void wizardCapturesAMySQLConnectionOnline() throws Exception {
    try (Connection mysql = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3307/", "root", "pw"); Statement s = mysql.createStatement()) {
      s.execute("CREATE SCHEMA crm");
      s.execute("CREATE SCHEMA hr");
      s.execute("CREATE TABLE `crm`.`people` (`id` INT PRIMARY KEY, `name` VARCHAR(40) NOT NULL UNIQUE)");
      s.execute("CREATE TABLE `hr`.`staff` (`id` INT)");
      s.execute("CREATE VIEW `crm`.`names` AS SELECT `name` FROM `crm`.`people`"); // a view, not captured as a table
      s.execute("INSERT INTO `crm`.`people` VALUES (1, 'Ann')");
    }
    Properties p = new Properties();
    p.setProperty("subtype", "MYSQL");
    p.setProperty("hostname", "localhost");
    p.setProperty("port", "3307");
    p.setProperty("dataSourceName", "crm");
    p.setProperty("user", "root");
    p.setProperty("password", "pw");
    Connections.getInstance().addConnection("mysql-crm", p);
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      shown(wizard, WelcomePageMigration.class);
      RepoPageMigration repo = next(fsm, wizard, RepoPageMigration.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(repo, JComboBox.class).get(0).setSelectedItem("migration-repository"));
      ProjectPageMigration project = next(fsm, wizard, ProjectPageMigration.class);
      Path dir = Files.createTempDirectory("qm-online");
      SwingUtilities.invokeAndWait(() -> {
        List<JTextField> fields = FilesMenuTest.all(project, JTextField.class);
        fields.get(0).setText("crm online");
        fields.get(1).setText(dir.toString());
      });
      SourceDBPageMigration source = next(fsm, wizard, SourceDBPageMigration.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(source, JComboBox.class).stream().filter(JComboBox::isShowing).findFirst().orElseThrow()
          .setSelectedItem("mysql-crm"));
      CapturePageMigration capture = next(fsm, wizard, CapturePageMigration.class);
      List<String> available = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        javax.swing.JList<?> list = FilesMenuTest.all(capture, javax.swing.JList.class).get(0);
        for (int i = 0; i < list.getModel().getSize(); i++) {
          available.add(String.valueOf(list.getModel().getElementAt(i)));
        }
      });
      assertEquals(List.of("crm", "hr", "public"), available);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(capture, javax.swing.JList.class).get(0).setSelectedIndex(0));
      // converted, generated online into the repository's own connection and its data moved online (the script's CONNECT
      // closed the connection it was given, and the repository with it)
      next(fsm, wizard, ConvertPageMigration.class);
      next(fsm, wizard, TranslatePageMigration.class);
      TargetDBPageMigration targetPage = next(fsm, wizard, TargetDBPageMigration.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(targetPage, oracle.dbtools.raptor.controls.ConnectionPanelUI.class).get(0).setConnectionName("migration-repository"));
      next(fsm, wizard, MoveDataPageMigration.class);
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
    // the master script's CONNECT crm/... connects to the target's database (it built a default host's URL and failed), so the
    // table is made in CRM and the online move copies its row there (polled on a connection of its own)
    List<String> moved = new ArrayList<>();
    try (Connection watch = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement w = watch.createStatement()) {
      for (long end = System.currentTimeMillis() + 90_000; moved.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200)) {
        try (ResultSet rs = w.executeQuery("SELECT ID || ' ' || NAME FROM CRM.PEOPLE")) {
          while (rs.next()) {
            moved.add(rs.getString(1));
          }
        } catch (java.sql.SQLException notYet) {
          // the table is not made yet
        }
      }
    } finally {
      dropUsers("CREATE USER crm");
    }
    assertEquals(List.of("1 Ann"), moved);
    // the captured model's table (and the converted model's)
    assertEquals(2, capturedTables("crm online", 2));
    // (H2, which the stand-in hands on to, names the types in its own words)
    assertEquals(List.of("crm.people.id INTEGER N", "crm.people.name CHARACTER VARYING 40 N"), query("SELECT s.NAME || '.' || t.TABLE_NAME"
        + " || '.' || c.COLUMN_NAME || ' ' || c.COLUMN_TYPE || NVL2(c.PRECISION, ' ' || c.PRECISION, '') || ' ' || c.NULLABLE FROM MD_COLUMNS c"
        + " JOIN MD_TABLES t ON c.TABLE_ID_FK = t.ID JOIN MD_SCHEMAS s ON t.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS k ON s.CATALOG_ID_FK = k.ID"
        + " JOIN MD_CONNECTIONS m ON k.CONNECTION_ID_FK = m.ID JOIN MD_PROJECTS p ON m.PROJECT_ID_FK = p.ID WHERE p.PROJECT_NAME = 'crm online'"
        + " AND NOT EXISTS (SELECT 1 FROM MD_DERIVATIVES d WHERE d.DERIVED_CONNECTION_ID_FK = m.ID) ORDER BY c.COLUMN_ORDER", r -> r.getString(1)));
    // its keys, captured and converted (none were captured)
    assertEquals(List.of("PK id", "PK id", "UNIQUE name", "UNIQUE name"), query("SELECT k.CONSTRAINT_TYPE || ' ' || c.COLUMN_NAME FROM MD_CONSTRAINTS k"
        + " JOIN MD_CONSTRAINT_DETAILS d ON d.CONSTRAINT_ID_FK = k.ID JOIN MD_COLUMNS c ON d.COLUMN_ID_FK = c.ID JOIN MD_TABLES t ON k.TABLE_ID_FK = t.ID"
        + " JOIN MD_SCHEMAS s ON t.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS g ON s.CATALOG_ID_FK = g.ID JOIN MD_CONNECTIONS m ON g.CONNECTION_ID_FK = m.ID"
        + " JOIN MD_PROJECTS p ON m.PROJECT_ID_FK = p.ID WHERE p.PROJECT_NAME = 'crm online' ORDER BY 1", r -> r.getString(1)));
  }

  /**
   * An online source no plug-in takes (an emulator's connection of another type) cannot be captured: the capture page says
   * so (it listed the connection's schemas, and Finish failed on the task's missing plug-in, its NullPointerException shown).
   */
  @Test
  @Order(7)
  void onlineSourceNoPlugInTakesIsSaid() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "Unknown");
    Connections.getInstance().addConnection("emulator-generic", p);
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      RepoPageMigration repo = next(fsm, wizard, RepoPageMigration.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(repo, JComboBox.class).get(0).setSelectedItem("migration-repository"));
      ProjectPageMigration project = next(fsm, wizard, ProjectPageMigration.class);
      Path dir = Files.createTempDirectory("qm-no-plugin");
      SwingUtilities.invokeAndWait(() -> {
        List<JTextField> fields = FilesMenuTest.all(project, JTextField.class);
        fields.get(0).setText("no plug-in");
        fields.get(1).setText(dir.toString());
      });
      SourceDBPageMigration source = next(fsm, wizard, SourceDBPageMigration.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(source, JComboBox.class).stream().filter(JComboBox::isShowing).findFirst().orElseThrow()
          .setSelectedItem("emulator-generic"));
      next(fsm, wizard, CapturePageMigration.class);
      AssertionError refused = org.junit.jupiter.api.Assertions.assertThrows(AssertionError.class, () -> next(fsm, wizard, ConvertPageMigration.class));
      assertTrue(refused.getMessage().endsWith(": The migration plug-in for this source is not available."), refused.getMessage());
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
      Connections.getInstance().removeConnection("emulator-generic");
    }
  }

  /** Double-clicks the table in the folder: the columns (name and type) its viewer's Columns tab lists. */
  private static List<String> viewedColumns(javax.swing.JTree tree, javax.swing.tree.TreeNode folder, String name) throws Exception {
    javax.swing.tree.DefaultMutableTreeNode table = (javax.swing.tree.DefaultMutableTreeNode) folder.getChildAt(labels(folder).indexOf(name));
    clickRow(tree, table, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 2, false, java.awt.event.MouseEvent.BUTTON1);
    oracle.ide.editor.Editor viewer = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor(); // its one tab's editor
    try {
      assertTrue(viewer.getContext().getNode().getURL().toString().endsWith("_" + name), viewer.getContext().getNode().getURL()::toString);
      assertEquals("Columns", viewer.getEditorAddin().getMenuSpecification().label);
      java.util.function.Supplier<List<oracle.dbtools.raptor.controls.grid.ResultSetTable>> grid = () -> FilesMenuTest.all(
          (java.awt.Container) viewer.getGUI(), oracle.dbtools.raptor.controls.grid.ResultSetTable.class);
      WorksheetTest.waitUntil(() -> !grid.get().isEmpty() && grid.get().get(0).getRowCount() > 0 && grid.get().get(0).getColumnCount() > 1, () -> "the table's columns");
      List<String> columns = new ArrayList<>();
      for (int i = 0; i < grid.get().get(0).getRowCount(); i++) {
        columns.add(grid.get().get(0).getValueAt(i, 0) + " " + grid.get().get(0).getValueAt(i, 1));
      }
      return columns;
    } finally {
      SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(viewer));
    }
  }

  /** Expands the row's child of that label (its first where null) and waits for its children read. */
  private static javax.swing.tree.TreeNode expand(javax.swing.JTree tree, javax.swing.tree.TreeNode row, String label) throws Exception {
    javax.swing.tree.DefaultMutableTreeNode[] at = new javax.swing.tree.DefaultMutableTreeNode[1];
    for (long end = System.currentTimeMillis() + 30_000; at[0] == null && System.currentTimeMillis() < end; Thread.sleep(at[0] == null ? 200 : 0)) {
      SwingUtilities.invokeAndWait(() -> { // the row's children read and taken at once: still loading, or read again after a wizard's Finish
        for (int i = 0; i < row.getChildCount() && at[0] == null; i++) {
          if (label == null || ((oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) row.getChildAt(i)).getShortLabel().startsWith(label)) {
            at[0] = (javax.swing.tree.DefaultMutableTreeNode) row.getChildAt(i);
          }
        }
      });
    }
    javax.swing.tree.DefaultMutableTreeNode child = at[0];
    assertTrue(child != null, () -> label + " not in " + row);
    SwingUtilities.invokeAndWait(() -> tree.expandPath(new javax.swing.tree.TreePath(child.getPath())));
    String loading = oracle.dbtools.raptor.navigator.DummyElement.INSTANCE.getShortLabel();
    for (long end = System.currentTimeMillis() + 30_000; (labels(child).isEmpty() || labels(child).contains(loading)) && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    return child;
  }

  private static List<String> labels(javax.swing.tree.TreeNode row) throws Exception {
    List<String> labels = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      for (int i = 0; i < row.getChildCount(); i++) {
        labels.add(((oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) row.getChildAt(i)).getShortLabel());
      }
    });
    return labels;
  }

  /**
   * The capture page lists the databases of another plug-in's capture files (Sybase's
   * sysdatabases.dat, less the system ones), also once the source page's file is changed back and forth
   * from another plug-in's, and Finish captures the chosen one into the project.
   */
  @Test
  @Order(7)
  void wizardCapturesASybaseSource() throws Exception {
    Path dir = Files.createTempDirectory("qm-sybase");
    Path db = Files.createDirectories(dir.resolve("shop"));
    rows(dir.resolve("sysdatabases.dat"), "master|1", "shop|4");
    rows(db.resolve("sysusers.dat"), "1|1|0|dbo");
    rows(db.resolve("sysobjects.dat"), "customers|100|1|U|0", "orders|101|1|U|0", "big|102|1|V|0");
    rows(db.resolve("syscomments.dat"), "102|1|create view big as select * from orders");
    rows(db.resolve("syscolumns.dat"), "100|1|0|56|4|7|0|id||", "101|1|0|56|4|7|0|id||");
    rows(db.resolve("systypes.dat"), "7|56|4|int||");
    Path ocp = dir.resolve("sybase.ocp");
    Files.writeString(ocp, "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.Sybase12Plugin\n");
    Path mysql = dir.resolve("mysql.ocp");
    Files.writeString(dir.resolve("tables.txt"), "myshop;customers\n");
    Files.writeString(mysql, "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.MySQLPlugin\ntable_info=tables.txt\n");
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      // first a MySQL capture's files, then, Back on the source page, Sybase's: the capture page lists the second's databases
      CapturePageMigration capture = toCapturePage(fsm, wizard, "sybase wizard", dir, mysql);
      assertEquals(Arrays.asList("myshop"), FilesMenuTest.all(capture, JList.class).get(0).getSelectedValuesList());
      SwingUtilities.invokeAndWait(fsm::doBack);
      SourceDBPageMigration source = FilesMenuTest.all(wizard, SourceDBPageMigration.class).get(0);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(source, JTextField.class).stream().filter(JTextField::isShowing).findFirst().orElseThrow().setText(ocp.toString()));
      capture = next(fsm, wizard, CapturePageMigration.class);
      assertEquals(Arrays.asList("shop"), FilesMenuTest.all(capture, JList.class).get(0).getSelectedValuesList());
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
    assertEquals(2, capturedTables("sybase wizard", 2));
    // Migration Projects: the captured view's row is the model's, not a database view's (whose REST and redaction items would act
    // on the repository connection's object of that name), its viewer its source
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("MigrationProjectNavigator.SHOW_NAVIGATOR"))::performAction);
    javax.swing.JTree tree = MigrationAddin.getNavigatorWindow().getTree().getTree();
    javax.swing.tree.TreeNode row = (javax.swing.tree.TreeNode) tree.getModel().getRoot();
    for (long end = System.currentTimeMillis() + 30_000; !labels(row).contains("sybase wizard") && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    for (String label : new String[] {"sybase wizard", null, "Captured", null, null, "Views"}) {
      row = expand(tree, row, label);
    }
    assertEquals(List.of("big"), labels(row));
    openMenu(tree, (javax.swing.tree.DefaultMutableTreeNode) row.getChildAt(0));
    List<String> items = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      Arrays.stream(Window.getWindows()).flatMap(w -> FilesMenuTest.all(w, javax.swing.JMenuItem.class).stream()).filter(java.awt.Component::isShowing).forEach(i -> items.add(i.getText()));
      javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
    });
    assertFalse(items.contains("Enable REST Service...") || items.contains("Redaction Policy..."), items::toString);
    // a double click opens its viewer on its captured source (it opened nothing)
    clickRow(tree, (javax.swing.tree.DefaultMutableTreeNode) row.getChildAt(0), java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 2, false, java.awt.event.MouseEvent.BUTTON1);
    oracle.ide.editor.Editor viewer = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
    try {
      WorksheetTest.waitUntil(() -> FilesMenuTest.all((java.awt.Container) viewer.getGUI(), javax.swing.text.JTextComponent.class).stream()
          .anyMatch(t -> t.getText().contains("create view big as select * from orders")), () -> "the view's source");
    } finally {
      SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(viewer));
    }
  }

  /**
   * The wizard's online migration of a database with no objects (a Sybase capture of an empty database) into the repository's
   * connection: the master script, with no schema of objects to connect to, ends with DISCONNECT, which closed the connection it
   * was given, the repository's: the generation failed ("No current connection.") and the repository stayed closed.
   */
  @Test
  @Order(7)
  void onlineMigrationOfAnEmptyDatabaseLeavesTheRepositoryOpen() throws Exception {
    Path dir = Files.createTempDirectory("qm-empty");
    Path db = Files.createDirectories(dir.resolve("emptydb"));
    rows(dir.resolve("sysdatabases.dat"), "master|1", "emptydb|4");
    rows(db.resolve("sysusers.dat"), "1|1|0|dbo");
    for (String none : new String[] { "sysobjects.dat", "syscomments.dat", "syscolumns.dat", "systypes.dat" }) {
      rows(db.resolve(none));
    }
    Path ocp = dir.resolve("sybase.ocp");
    Files.writeString(ocp, "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.Sybase12Plugin\n");
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      toCapturePage(fsm, wizard, "empty online", dir, ocp);
      next(fsm, wizard, ConvertPageMigration.class);
      next(fsm, wizard, TranslatePageMigration.class);
      TargetDBPageMigration target = next(fsm, wizard, TargetDBPageMigration.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(target, oracle.dbtools.raptor.controls.ConnectionPanelUI.class).get(0)
          .setConnectionName("migration-repository"));
      next(fsm, wizard, MoveDataPageMigration.class);
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
    List<String> status = new ArrayList<>();
    try (Connection watch = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement w = watch.createStatement()) {
      w.execute("SET SCHEMA MIGREPO");
      for (long end = System.currentTimeMillis() + 60_000; !status.contains("datamoved") && System.currentTimeMillis() < end; Thread.sleep(200)) {
        status.clear();
        try (ResultSet rs = w.executeQuery("SELECT m.STATUS FROM MD_CONNECTIONS m JOIN MD_PROJECTS p ON m.PROJECT_ID_FK = p.ID"
            + " WHERE p.PROJECT_NAME = 'empty online'")) {
          while (rs.next()) {
            status.add(rs.getString(1));
          }
        }
      }
    } finally {
      dropUsers("CREATE USER Emulation");
    }
    assertTrue(status.contains("datamoved"), status::toString);
    assertFalse(repository.isClosed());
  }

  /**
   * The tables captured into the project, polled for a minute until there are as many as expected
   * (on a connection of its own, as in convertByWizard).
   */
  private static int capturedTables(String project, int expected) throws Exception {
    String tables = "SELECT COUNT(*) FROM MD_TABLES t JOIN MD_SCHEMAS s ON t.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS c ON s.CATALOG_ID_FK = c.ID"
        + " JOIN MD_CONNECTIONS m ON c.CONNECTION_ID_FK = m.ID JOIN MD_PROJECTS p ON m.PROJECT_ID_FK = p.ID WHERE p.PROJECT_NAME = ?";
    int found = 0;
    try (Connection watch = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement w = watch.createStatement()) {
      w.execute("SET SCHEMA MIGREPO");
      try (java.sql.PreparedStatement ps = watch.prepareStatement(tables)) {
        ps.setString(1, project);
        for (long end = System.currentTimeMillis() + 60_000; found < expected && System.currentTimeMillis() < end; Thread.sleep(200)) {
          try (ResultSet rs = ps.executeQuery()) {
            rs.next();
            found = rs.getInt(1);
          }
        }
      }
    }
    return found;
  }

  /**
   * Tools > Create Migration Repository... on the connection that holds the repository (made in
   * order 1) associates it: the connection becomes the default repository.
   */
  @Test
  @Order(8)
  void repositoryIsAssociatedFromTheMenu() throws Exception {
    assertTrue(RepositoryManager.doesRepositoryExist(repository));
    IdeAction create = IdeAction.find(Ide.findCmdID("CreateRepository"));
    SwingUtilities.invokeLater(create::performAction);
    Dialog chooser = waitForDialog(JComboBox.class);
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(chooser, JComboBox.class).get(0).setSelectedItem("migration-repository");
      FilesMenuTest.all(chooser, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow().doClick();
    });
    Dialog done = waitForDialog(JOptionPane.class);
    StringBuilder text = new StringBuilder();
    FilesMenuTest.all(done, JOptionPane.class).forEach(o -> text.append(o.getMessage()));
    SwingUtilities.invokeAndWait(done::dispose);
    assertEquals("The migration repository was created.", text.toString());
    assertEquals("migration-repository", MigrationAddin.getMigrationConfig().getDefaultRepository());
    assertTrue(Arrays.asList(MigrationAddin.getMigrationConfig().getRepositories()).contains("migration-repository"));
  }

  /** Tools > Truncate Migration Repository... empties the chosen repository: the model captured in order 3 goes. */
  @Test
  @Order(9)
  void repositoryIsTruncatedFromTheMenu() throws Exception {
    assertTrue(count("MD_CONNECTIONS") > 0);
    IdeAction truncate = IdeAction.find(Ide.findCmdID("TruncateRepository"));
    SwingUtilities.invokeLater(truncate::performAction);
    Dialog chooser = waitForDialog(JComboBox.class);
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(chooser, JComboBox.class).get(0).setSelectedItem("migration-repository");
      FilesMenuTest.all(chooser, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow().doClick();
    });
    Dialog done = waitForDialog(JOptionPane.class);
    StringBuilder text = new StringBuilder();
    FilesMenuTest.all(done, JOptionPane.class).forEach(o -> text.append(o.getMessage()));
    SwingUtilities.invokeAndWait(done::dispose);
    assertEquals("The migration repository was emptied.", text.toString());
    assertEquals(0, count("MD_CONNECTIONS"));
    assertEquals(0, count("MD_COLUMNS"));
    assertEquals(1, count("MD_REPOVERSIONS"));
  }

  /**
   * Tools > Create Offline Capture Scripts... offers the plug-ins that capture offline from scripts
   * (not Access, whose capture reads its exporter's file) and writes the chosen one's scripts into
   * the folder chosen.
   */
  @Test
  @Order(10)
  void offlineCaptureScriptsAreWrittenForThePlatformChosen() throws Exception {
    Path pg = writeCaptureScripts("PostgreSQL", null);
    assertTrue(Files.readString(pg.resolve("pg_capture.sql")).contains("information_schema.columns"));
    // beside it the .ocp that Load Offline Capture Output... takes: its plug-in
    Properties ocp = new Properties();
    try (java.io.Reader in = Files.newBufferedReader(pg.resolve("postgresql.ocp"))) {
      ocp.load(in);
    }
    assertEquals("oracle.dbtools.migration.workbench.plugin.PostgreSQL9Plugin", ocp.getProperty("OfflinePluginIdentifier"));
    // MySQL's scripts and .ocp are resources: each file the .ocp names is one a script writes
    Path mysql = writeCaptureScripts("MySQL", null);
    ocp.clear();
    try (java.io.Reader in = Files.newBufferedReader(mysql.resolve("mysql3.ocp"))) {
      ocp.load(in);
    }
    assertEquals("oracle.dbtools.migration.workbench.plugin.MySQLPlugin", ocp.getProperty("OfflinePluginIdentifier"));
    String scripts = Files.readString(mysql.resolve("master.sh")) + Files.readString(mysql.resolve("get_table.sh"))
        + Files.readString(mysql.resolve("get_col_table.sh")) + Files.readString(mysql.resolve("get_max_col.sh"))
        + Files.readString(mysql.resolve("get_index_table.sh")) + Files.readString(mysql.resolve("get_constraint.sh"));
    for (String key : new String[] { "version_info", "table_info", "column_table_info", "max_column_info", "index_info", "constraint_table_info" }) {
      assertTrue(scripts.contains("> " + ocp.getProperty(key)), key);
    }
    // Teradata's extraction (the 14.10 plug-in's): each export the .ocp names is one extract.bteq writes
    Path td = writeCaptureScripts("Teradata", "oracle.dbtools.migration.workbench.plugin.Teradata1410Plugin");
    ocp.clear();
    try (java.io.Reader in = Files.newBufferedReader(td.resolve("teradata.ocp"))) {
      ocp.load(in);
    }
    assertEquals("oracle.dbtools.migration.workbench.plugin.Teradata1410Plugin", ocp.getProperty("OfflinePluginIdentifier"));
    assertTrue(Files.readString(td.resolve("startDump.sh")).contains("extract.bteq"));
    String bteq = Files.readString(td.resolve("extract.bteq"));
    for (String key : ocp.stringPropertyNames()) {
      assertTrue(key.equals("OfflinePluginIdentifier") || bteq.contains("FILE = " + ocp.getProperty(key) + "\n"), key);
    }
  }

  /** Offline Data Move Scripts' chooser takes a folder named with a space as itself (its URL was escaped: "a%20b", said not there). */
  @Test
  void offlineDataMoveScriptsFolderNamedWithASpaceIsChosen() throws Exception {
    Path dir = Files.createDirectory(Files.createTempDirectory("datamove-scripts").resolve("a b"));
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationOfflineDataMove"))::performAction);
    Dialog move = waitForDialog(JTextField.class);
    SwingUtilities.invokeLater(FilesMenuTest.all(move, JButton.class).stream().filter(b -> "Choose a Directory".equals(b.getText())).findFirst().orElseThrow()::doClick);
    Dialog browse = waitForDialog(javax.swing.JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JFileChooser chooser = FilesMenuTest.all(browse, javax.swing.JFileChooser.class).get(0);
      chooser.setSelectedFile(dir.toFile());
      chooser.approveSelection();
    });
    String[] text = new String[1];
    SwingUtilities.invokeAndWait(() -> text[0] = FilesMenuTest.all(move, JTextField.class).get(0).getText());
    SwingUtilities.invokeAndWait(move::dispose);
    assertEquals(dir.toString(), text[0]);
  }

  /** Tools > Create Offline Capture Scripts... for the platform (the plug-in's class, where several have its name): the folder written. */
  private static Path writeCaptureScripts(String platform, String pluginClass) throws Exception {
    Path dir = Files.createTempDirectory("capture-scripts");
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("CreateOfflineScripts"))::performAction);
    Dialog options = waitForDialog(JRadioButton.class);
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(options, JRadioButton.class).stream().filter(b -> b.getText().contains("inux")).findFirst().ifPresent(JRadioButton::doClick));
    JComboBox<?> platforms = FilesMenuTest.all(options, JComboBox.class).get(0);
    int chosen = -1;
    List<String> names = new ArrayList<>();
    for (int i = 0; i < platforms.getItemCount(); i++) {
      oracle.dbtools.migration.workbench.core.PluginDescriptor d = (oracle.dbtools.migration.workbench.core.PluginDescriptor) platforms.getItemAt(i);
      names.add(d.getName());
      if (d.getName().equals(platform) && (pluginClass == null || pluginClass.equals(d.getClassName()))) {
        chosen = i;
      }
    }
    assertFalse(names.contains("MSAccess"), names::toString);
    int index = chosen;
    assertTrue(index >= 0, names::toString);
    SwingUtilities.invokeAndWait(() -> platforms.setSelectedIndex(index));
    SwingUtilities.invokeLater(FilesMenuTest.all(options, JButton.class).stream().filter(b -> b.getText().startsWith("Bro")).findFirst().orElseThrow()::doClick);
    Dialog browse = waitForDialog(javax.swing.JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JFileChooser chooser = FilesMenuTest.all(browse, javax.swing.JFileChooser.class).get(0);
      chooser.setSelectedFile(dir.toFile());
      chooser.approveSelection();
    });
    SwingUtilities.invokeLater(FilesMenuTest.all(options, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow()::doClick);
    Dialog done = waitForDialog(JOptionPane.class);
    scriptsMessage = FilesMenuTest.all(done, JOptionPane.class).get(0).getMessage();
    SwingUtilities.invokeAndWait(done::dispose);
    return dir;
  }

  /** The message Create Offline Capture Scripts... last showed. */
  private static Object scriptsMessage;

  /** Sybase's and SQL Server's plug-ins ship no capture scripts: the command says so (Sybase's said nothing) and writes none. */
  @Test
  void offlineCaptureScriptsThePlugInHasNoneOfAreSaidToBeMissing() throws Exception {
    for (String platform : new String[] { "Sybase", "SQLServer" }) {
      Path dir = writeCaptureScripts(platform, null);
      assertEquals("The plug-in has no offline capture scripts", scriptsMessage, platform);
      try (java.util.stream.Stream<Path> files = Files.list(dir)) {
        assertEquals(0, files.count(), platform);
      }
    }
  }

  /**
   * Tools > Load Offline Capture Output... captures the .ocp's output into the repository: every
   * database the files hold (Teradata's capture takes only the databases it is given).
   */
  @Test
  @Order(10)
  void offlineOutputIsCapturedFromTheMenu() throws Exception {
    Path dir = Files.createTempDirectory("teradata-output");
    Properties ocp = new Properties();
    ocp.setProperty("TABLES_FILE", bteq(dir, "tables.txt", "DBNAME,TABNAME,COLNAME,TYPENAME,CHARTYPE,LENGTH,SCALE,NULLS",
        "sales,orders,id,I,0,4,null,N", "crm,people,id,I,0,4,null,N"));
    ocp.setProperty("PKEY_FILE", bteq(dir, "pkeys.txt", "DBNAME,TABNAME,CONSTNAME,COLNAME,COLSEQ,TYPE,UNIQUEFLAG"));
    ocp.setProperty("OfflinePluginIdentifier", "oracle.dbtools.migration.workbench.plugin.Teradata13Plugin");
    Path file = dir.resolve("teradata.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(file)) {
      ocp.store(out, null);
    }
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("MigrationProjectNavigator.SHOW_NAVIGATOR"))::performAction);
    loadOfflineOutput(file);
    List<String> tables = new ArrayList<>();
    try (Connection watch = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement w = watch.createStatement()) {
      w.execute("SET SCHEMA MIGREPO");
      for (long end = System.currentTimeMillis() + 60_000; tables.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(200)) {
        tables.clear();
        try (ResultSet rs = w.executeQuery("SELECT s.NAME, t.TABLE_NAME FROM MD_TABLES t JOIN MD_SCHEMAS s ON t.SCHEMA_ID_FK = s.ID ORDER BY t.ID")) {
          while (rs.next()) {
            tables.add(rs.getString(1) + "." + rs.getString(2));
          }
        }
      }
    }
    assertEquals(Arrays.asList("sales.orders", "crm.people"), tables);
    // Migration Projects lists the capture's project once it is stored (it showed only after Refresh)
    String project = query("SELECT p.PROJECT_NAME FROM MD_PROJECTS p JOIN MD_CONNECTIONS c ON c.PROJECT_ID_FK = p.ID JOIN MD_CATALOGS k ON k.CONNECTION_ID_FK = c.ID"
        + " JOIN MD_SCHEMAS s ON s.CATALOG_ID_FK = k.ID WHERE s.NAME = 'crm'", r -> r.getString(1)).get(0);
    javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) MigrationAddin.getNavigatorWindow().getTree().getTree().getModel().getRoot();
    for (long end = System.currentTimeMillis() + 30_000; !labels(root).contains(project) && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertTrue(labels(root).contains(project), project);
  }

  /**
   * Load Offline Capture Output... of files it cannot capture says so: an .ocp whose files hold no
   * database (they were left elsewhere) before any capture, and one whose capture fails (a file
   * missing) when its background task fails, the model it began dropped; the wizard's capture of it alike.
   */
  @Test
  @Order(10)
  void offlineOutputThatCannotBeCapturedIsSaid() throws Exception {
    Path empty = Files.createTempDirectory("ocp-alone").resolve("alone.ocp");
    Path dir = Files.createTempDirectory("ocp-partial");
    Properties ocp = captureFiles(dir);
    Files.delete(dir.resolve("version.txt"));
    Path partial = dir.resolve("partial.ocp");
    for (Path file : new Path[] {empty, partial}) {
      try (java.io.OutputStream out = Files.newOutputStream(file)) {
        ocp.store(out, null);
      }
    }
    int models = count("MD_CONNECTIONS");
    loadOfflineOutput(empty);
    Dialog said = waitForDialog(JOptionPane.class);
    assertEquals("The offline capture file alone.ocp could not be read: The source has no catalog to capture",
        FilesMenuTest.all(said, JOptionPane.class).get(0).getMessage());
    SwingUtilities.invokeAndWait(said::dispose);
    loadOfflineOutput(partial);
    Dialog failed = waitForDialog(JOptionPane.class);
    assertTrue(String.valueOf(FilesMenuTest.all(failed, JOptionPane.class).get(0).getMessage())
        .startsWith("The offline capture file partial.ocp could not be read: java.io.FileNotFoundException: " + dir.resolve("version.txt")));
    SwingUtilities.invokeAndWait(failed::dispose);
    assertEquals(models, count("MD_CONNECTIONS"));
    // the wizard's capture of the same files fails in its background task too: said, its model dropped
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      toCapturePage(fsm, wizard, "shop partial", dir, partial);
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
    Dialog step = waitForDialog(JOptionPane.class);
    assertEquals("Capture\nOffline Capture\njava.io.FileNotFoundException: " + dir.resolve("version.txt") + " (No such file or directory)",
        FilesMenuTest.all(step, JOptionPane.class).get(0).getMessage());
    SwingUtilities.invokeAndWait(step::dispose);
    assertEquals(models, count("MD_CONNECTIONS"));
  }

  /** Tools > Load Offline Capture Output... on the .ocp file. */
  private static void loadOfflineOutput(Path ocp) throws Exception {
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("ReadOfflineOutput"))::performAction);
    Dialog browse = waitForDialog(javax.swing.JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JFileChooser files = FilesMenuTest.all(browse, javax.swing.JFileChooser.class).get(0);
      files.setSelectedFile(ocp.toFile());
      files.approveSelection();
    });
  }

  /**
   * The scan's built-in rules find statements whose names need quotes of other kinds: a name in brackets or backquotes holding a
   * quote, a quoted one of a letter past ASCII or with a doubled quote (each was not found, or cut at the name).
   */
  @Test
  @Order(11)
  void scanFindsStatementsOfNamesWithAQuoteInside() throws Exception {
    Path src = Files.createTempDirectory("scan-quoted");
    Files.writeString(src.resolve("Q.java"), String.join("\n", "a = \"SELECT [O'Brien], x FROM t WHERE y = 1\";",
        "b = \"DELETE FROM \\\"Ärger\\\" WHERE \\\"SELECT\\\" = 'x'\";", "c = \"SELECT `it's` FROM t\";") + "\n");
    Files.writeString(src.resolve("q.sql"), "UPDATE \"Order \"\"X\"\"\" SET x = 1;\nDELETE FROM [Order Details] WHERE [It's] = 1;\n");
    java.io.PrintStream console = System.out;
    java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
    System.setOut(new java.io.PrintStream(printed, true));
    try {
      MigrationDetails details = new MigrationDetails(new String[] { "-actions=scan", "-type=sqlserver", "-dir=" + src });
      new ScannerCmd(details, details.getOut(), false).execute();
    } finally {
      System.setOut(console);
    }
    String report = printed.toString();
    for (String found : List.of("Q.java:1: SELECT [O'Brien], x FROM t WHERE y = 1 (", "Q.java:2: DELETE FROM \\\"Ärger\\\" WHERE \\\"SELECT\\\" = 'x' (",
        "Q.java:3: SELECT `it's` FROM t (", "q.sql:1: UPDATE \"Order \"\"X\"\"\" SET x = 1 (", "q.sql:2: DELETE FROM [Order Details] WHERE [It's] = 1 (")) {
      assertTrue(report.contains(found), report);
    }
  }

  /**
   * The migration command line's scan (173's application scanner) reads a folder's source files
   * with the rules given and lists the SQL it finds in its report.
   */
  @Test
  @Order(10)
  void scanListsTheSqlOfAnApplication() throws Exception {
    Path app = Files.createTempDirectory("app-scan");
    Path src = Files.createDirectories(app.resolve("shop"));
    Files.writeString(src.resolve("Orders.java"), String.join("\n", "class Orders {",
        "  String all = \"SELECT id, total FROM orders\";", "  int n = 1;", "  String gone = \"DELETE FROM orders WHERE id = 1\";", "}") + "\n");
    Path rules = Files.createDirectories(app.resolve("rules"));
    // a rule set for any source type reads every text file (the embedded SQL of a C file)
    Files.writeString(src.resolve("report.pc"), "/* report */\nEXEC SQL SELECT name INTO :name FROM customers;\n");
    Files.writeString(rules.resolve("sql.xml"), "<rules><ruleset name=\"sql\" type=\"sybase\" source=\"java\">"
        + "<regex description=\"SQL statement\"><expression>(SELECT|DELETE) [^\"]*</expression></regex>"
        + "<regex description=\"CONVERT\"><expression params=\"2\">convert</expression></regex>"
        + "<regex description=\"TOP\"><expression>SELECT TOP (\\d+) (\\w+) FROM (\\w+)</expression><replacement type=\"regex\">SELECT $2 FROM $3 FETCH FIRST $1 ROWS ONLY</replacement></regex></ruleset>"
        + "<ruleset name=\"perl\" type=\"sybase\" source=\"pl\"><regex description=\"DBI\"><expression>dbi:Sybase</expression>"
        + "<replacement type=\"script\" script=\"js\">var newString = line.replace('Sybase', 'Oracle');</replacement></regex></ruleset>"
        + "<ruleset name=\"off\" type=\"sybase\" source=\"java\" enabled=\"false\"><regex description=\"Turned off\"><expression>EXEC SQL</expression></regex></ruleset>"
        + "<ruleset name=\"embedded\" type=\"sybase\" source=\"any\"><regex description=\"Embedded SQL\"><expression>EXEC SQL [^;]*</expression>"
        + "</regex></ruleset></rules>");
    // a file the ignore option names is not scanned (the option was read by nothing)
    Files.writeString(src.resolve("Legacy.java"), "class Legacy { String q = \"SELECT old FROM legacy\"; }\n");
    // replaced in copies: a regex replacement takes the match's groups, a script one runs in the JavaScript engine, and a large
    // file (read line by line) is copied once, with its SQL found by the rule sets for any source too
    Files.writeString(src.resolve("sales.pl"), "my $dbh = DBI->connect(\"dbi:Sybase:server=S\");\n");
    Files.writeString(src.resolve("run.sh"), "isql <<EOF\r\nselect name from users\r\nEOF\r\n"); // the built-in rules, in a file of CRLF lines
    // SQL built a statement a piece (its first piece, without FROM, was not found at all)
    Files.writeString(src.resolve("Build.cs"), "sb.Append(\"SELECT a \");\nsb.Append(\"FROM t\");\n");
    Files.writeString(src.resolve("build.php"), "$q = \"SELECT b \";\n$q .= \"FROM u\";\n");
    Files.writeString(src.resolve("q.cpp"), "s = std::string(\"SELECT e \") + \"FROM x\";\n"); // a C++ string object joined to a literal (not found)
    Files.writeString(src.resolve("Sq.js"), "q = 'SELECT c ' +\n    'FROM v';\n"); // single-quoted strings joined over lines (not found)
    Files.writeString(src.resolve("Sq.py"), "cur.execute('SELECT d '\n    'FROM w')\n"); // and side by side (not found)
    Files.writeString(src.resolve("Upd.cs"), "q = \"UPDATE [Order Details] SET Qty = 2\";\n"); // a name with a space (not found)
    // a script's query over lines after a SELECT DISTINCT, or with a CASE (not found: the line break stopped it before FROM)
    Files.writeString(src.resolve("q.sql"), "SELECT DISTINCT\n       name\n  FROM t;\nSELECT CASE WHEN a = 1\n            THEN 'x'\n            ELSE 'y'\n       END AS c\n  FROM u;\n" + "SELECT a\n  FROM\n    t\n ORDER BY a\n LIMIT 5;\n"); // and FROM ending a line, LIMIT starting one (cut there)
    Files.writeString(src.resolve("Map.xml"), "<select id=\"f\">\n  SELECT id FROM t WHERE a &lt; 5\n</select>\n"); // a mapper's tag read as SQL, to the file's end
    Files.writeString(src.resolve("cte.sql"), "WITH c AS (\n  SELECT id FROM v\n)\nSELECT id FROM c;\n"); // a query's WITH (listed from the inner SELECT on)
    Files.writeString(src.resolve("ins.sql"), "INSERT INTO t (a)\nSELECT a FROM u\nSELECT b FROM w\n"); // the next statement's SELECT (read as the INSERT's)
    Files.writeString(src.resolve("t.sql"), "insert #tmp (id) values (1)\ndelete orders where id = 1\n" // T-SQL's INTO and FROM left out (not found)
        + "DELETE o FROM orders o JOIN c ON c.id = o.cid\nUPDATE TOP (10) q SET a = 1\n"); // T-SQL's DELETE of a join, TOP n (not found)
    Files.writeString(src.resolve("open.sql"), "SELECT a +\n" + "  (\n".repeat(60)); // no FROM: the scan ends (each line break tried two ways, it did not)
    Files.writeString(src.resolve("Cols.java"), "q = \"SELECT a, \" +\n" + "    \"b, \" +\n".repeat(40) + "    \"c\";\n"); // no FROM either (a joint's blanks split 6^40 ways)
    Files.writeString(src.resolve("Big.java"), "String top = \"SELECT TOP 5 id FROM big\";\nEXEC SQL DELETE FROM big;\n" + "// filler\n".repeat(120_000));
    // a file without a newline is copied whole (the copy was cut at its last newline: with none the scan stopped)
    Files.writeString(src.resolve("Tail.java"), "String q = \"SELECT TOP 1 id FROM tail\";");
    // a rule with parameters lists its call's arguments (with those of each later call of the file too, run together)
    Files.writeString(src.resolve("Convert.java"), "String q = \"convert(varchar, id)\";\nvoid f() { g(1); }\n");
    // a file that can't be read (a link to nothing) has no copy, and the scan goes on (its copy stopped the scan, with no report)
    Files.createSymbolicLink(src.resolve("Gone.java"), app.resolve("moved/Gone.java"));
    // files in other encodings, in a subfolder: SQL built by concatenation (Latin-1, copied as it was: its accents were
    // replaced), and SQL over several lines (UTF-16, read as text: it was left out as binary)
    Path dao = Files.createDirectories(src.resolve("dao"));
    Files.write(dao.resolve("Dao.java"), "String q = \"SELECT nom \" +\n    \"FROM clients WHERE ville = 'Montr\u00e9al'\";\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    Files.write(dao.resolve("report.sql"), "\ufeffSELECT a,\r\n       b\r\n  FROM t\r\n WHERE b = 1;\r\n".getBytes(java.nio.charset.StandardCharsets.UTF_16LE));
    // a database dump's INSERT of many rows on one line (the matcher ran out of stack on it, and the scan stopped)
    Files.writeString(dao.resolve("dump.sql"), "INSERT INTO t VALUES (0, 'a')" + ",(1, 'a')".repeat(20_000) + ";\n");
    Path out = app.resolve("out");
    MigrationDetails details = new MigrationDetails(new String[] { "-actions=scan", "-type=sybase", "-dir=" + src, "-rulesdir=" + rules, "-ignore=Leg.*,x", "-output=" + out });
    java.io.PrintStream console = System.out;
    java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
    System.setOut(new java.io.PrintStream(printed, true));
    try {
      // the command line's output: the console's
      new ScannerCmd(details, details.getOut(), false).execute();
    } finally {
      System.setOut(console);
      Files.deleteIfExists(Path.of("replace.sh")); // the restore script, written to the working directory
    }
    String report = printed.toString();
    assertTrue(Files.readString(out.resolve("shop/Orders.java")).contains("SELECT id, total FROM orders"));
    assertTrue(report.contains("Big.java:1: SELECT TOP 5 id FROM big (TOP)"), report);
    assertTrue(report.contains("Big.java:2: EXEC SQL DELETE FROM big (Embedded SQL)"), report);
    assertFalse(report.contains("Turned off"), report); // a rule set turned off (it was applied to a large file's lines)
    assertTrue(report.contains("run.sh:2: select name from users (SQL query)"), report);
    assertTrue(report.contains("Build.cs:1: SELECT a \"); sb.Append(\"FROM t (SQL query)"), report);
    assertTrue(report.contains("build.php:1: SELECT b \"; $q .= \"FROM u (SQL query)"), report);
    assertTrue(report.contains("q.cpp:1: SELECT e \") + \"FROM x (SQL query)"), report);
    assertTrue(report.contains("Sq.js:1: SELECT c ' + 'FROM v (SQL query)"), report);
    assertTrue(report.contains("Sq.py:1: SELECT d ' 'FROM w (SQL query)"), report);
    assertTrue(report.contains("Upd.cs:1: UPDATE [Order Details] SET Qty = 2 (SQL update)"), report);
    assertTrue(report.contains("q.sql:1: SELECT DISTINCT name FROM t (SQL query)"), report);
    assertTrue(report.contains("q.sql:4: SELECT CASE WHEN a = 1 THEN 'x' ELSE 'y' END AS c FROM u (SQL query)"), report);
    assertTrue(report.contains("t.sql:1: insert #tmp (id) values (1) (SQL insert)"), report);
    assertTrue(report.contains("t.sql:2: delete orders where id = 1 (SQL delete)"), report);
    assertTrue(report.contains("t.sql:3: DELETE o FROM orders o JOIN c ON c.id = o.cid (SQL delete)"), report);
    assertTrue(report.contains("t.sql:4: UPDATE TOP (10) q SET a = 1 (SQL update)"), report);
    assertTrue(report.contains("q.sql:9: SELECT a FROM t ORDER BY a LIMIT 5 (SQL query)"), report);
    assertTrue(report.contains("Map.xml:2: SELECT id FROM t WHERE a &lt; 5 (SQL query)"), report);
    assertTrue(report.contains("cte.sql:1: WITH c AS ( SELECT id FROM v ) SELECT id FROM c (SQL query)"), report);
    assertFalse(report.contains("cte.sql:2:"), report);
    assertTrue(report.contains("ins.sql:1: INSERT INTO t (a) SELECT a FROM u (SQL insert)"), report);
    assertFalse(report.contains("select id="), report);
    List<String> big = Files.readAllLines(out.resolve("shop/Big.java"));
    assertEquals(120_002, big.size());
    assertEquals("String top = \"SELECT id FROM big FETCH FIRST 5 ROWS ONLY\";", big.get(0));
    assertEquals("my $dbh = DBI->connect(\"dbi:Oracle:server=S\");", Files.readString(out.resolve("shop/sales.pl")).strip());
    // each at its line, counted from one (the first line was 0)
    assertTrue(report.contains("Orders.java:2: SELECT id, total FROM orders (SQL statement)"), report);
    assertTrue(report.contains("Convert.java:1: convert(varchar,id) (CONVERT)"), report);
    assertTrue(report.contains("Orders.java:4: DELETE FROM orders WHERE id = 1 (SQL statement)"), report);
    assertFalse(report.contains("int n = 1"), report);
    assertFalse(report.contains("legacy"), report);
    assertTrue(report.contains("report.pc:2: EXEC SQL SELECT name INTO :name FROM customers (Embedded SQL)"), report);
    assertEquals("String q = \"SELECT id FROM tail FETCH FIRST 1 ROWS ONLY\";", Files.readString(out.resolve("shop/Tail.java")));
    assertTrue(report.contains("Dao.java:1: SELECT nom \" + \"FROM clients WHERE ville = 'Montr\u00e9al' (SQL query)"), report);
    assertArrayEquals(Files.readAllBytes(dao.resolve("Dao.java")), Files.readAllBytes(out.resolve("shop/dao/Dao.java")));
    assertTrue(report.contains("report.sql:1: SELECT a, b FROM t WHERE b = 1 (SQL query)"), report);
    assertTrue(report.contains("dump.sql:1: INSERT INTO t VALUES (0, 'a'),(1, 'a'),(1, 'a')"), report);
    // Teradata's SEL and DEL, its DELETE without FROM, MySQL's INSERT IGNORE and REPLACE INTO, Access's DELETE * FROM (not found)
    Files.writeString(Files.createDirectories(app.resolve("teradata")).resolve("load.bteq"), "SEL * FROM emp;\nDEL emp ALL;\n");
    Files.writeString(Files.createDirectories(app.resolve("mysql")).resolve("db.php"), "q(\"INSERT IGNORE INTO t (a) VALUES (1)\");\nq(\"REPLACE INTO c (k) VALUES (2)\");\n");
    Files.writeString(Files.createDirectories(app.resolve("access")).resolve("M.bas"), "DoCmd.RunSQL \"DELETE * FROM tmp WHERE a = 1\"\n");
    printed.reset();
    System.setOut(new java.io.PrintStream(printed, true));
    try {
      for (String type : List.of("teradata", "mysql", "access")) {
        details = new MigrationDetails(new String[] { "-actions=scan", "-type=" + type, "-dir=" + app.resolve(type) });
        new ScannerCmd(details, details.getOut(), false).execute();
      }
    } finally {
      System.setOut(console);
    }
    assertTrue(printed.toString().contains("load.bteq:1: SEL * FROM emp (SQL query)"), printed.toString());
    assertTrue(printed.toString().contains("load.bteq:2: DEL emp ALL (SQL delete)"), printed.toString());
    assertTrue(printed.toString().contains("db.php:1: INSERT IGNORE INTO t (a) VALUES (1) (SQL insert)"), printed.toString());
    assertTrue(printed.toString().contains("db.php:2: REPLACE INTO c (k) VALUES (2) (SQL insert)"), printed.toString());
    assertTrue(printed.toString().contains("M.bas:1: DELETE * FROM tmp WHERE a = 1 (SQL delete)"), printed.toString());
    // options that can't go together: the error, then the scan's options (the commands' help templates were missing)
    details = new MigrationDetails(new String[] { "-actions=scan", "-dir=" + src, "-output=" + out, "-inplace=true" });
    java.io.PrintStream errors = System.err;
    printed.reset();
    System.setOut(new java.io.PrintStream(printed, true));
    System.setErr(new java.io.PrintStream(printed, true));
    try {
      new ScannerCmd(details, details.getOut(), false).execute();
    } finally {
      System.setOut(console);
      System.setErr(errors);
    }
    assertTrue(printed.toString().contains("Specify either -inplace or -output, not both"), printed.toString());
    assertTrue(printed.toString().contains("-rulesdir=DIRECTORY"), printed.toString());
    // each file is closed once read, a file nothing matched too (left open, a scan of more files than the process may open
    // skipped the rest unseen, or stopped on them when replacing)
    Path many = Files.createDirectories(app.resolve("many"));
    for (int i = 0; i < 300; i++) {
      Files.writeString(many.resolve("F" + i + ".c"), i % 2 == 0 ? "int x;\n" : "q = \"select a from t\";\n");
    }
    com.sun.management.UnixOperatingSystemMXBean os = (com.sun.management.UnixOperatingSystemMXBean) java.lang.management.ManagementFactory.getOperatingSystemMXBean();
    long open = os.getOpenFileDescriptorCount();
    details = new MigrationDetails(new String[] { "-actions=scan", "-dir=" + many, "-output=" + app.resolve("out2") });
    printed.reset();
    System.setOut(new java.io.PrintStream(printed, true));
    try {
      new ScannerCmd(details, details.getOut(), false).execute();
    } finally {
      System.setOut(console);
      Files.deleteIfExists(Path.of("replace.sh"));
    }
    assertTrue(printed.toString().contains("Files scanned: 300, lines: 300, matches: 150"), printed.toString());
    assertTrue(os.getOpenFileDescriptorCount() - open < 50, () -> "files left open: " + (os.getOpenFileDescriptorCount() - open));
    // a replacing scan of a project keeps each replacement with the line it made (given the file's whole text, past 4000
    // characters the repository refused it, and the file's replacements were not kept)
    Path top = Files.createDirectories(app.resolve("top"));
    Files.writeString(top.resolve("Top.java"), "String q = \"SELECT TOP 5 id FROM big\";\n" + "// filler\n".repeat(500));
    Files.writeString(top.resolve("load.sql"), "INSERT INTO t VALUES (0, 'a')" + ",(1, 'a')".repeat(1_000) + ";\n"); // kept to the column's 4000 characters
    details = new MigrationDetails(new String[] { "-actions=scan", "-dir=" + top, "-output=" + app.resolve("out3"), "-repo=true", "-project=replacing" });
    try {
      new ScannerCmd(details, details.getOut(), false).execute();
    } finally {
      Files.deleteIfExists(Path.of("replace.sh"));
    }
    assertEquals(List.of("String q = \"SELECT id FROM big FETCH FIRST 5 ROWS ONLY\";"), query("SELECT x.STRING_REPLACED FROM MD_APPLICATIONFILES f"
        + " JOIN MD_FILE_ARTIFACTS x ON x.APPLICATIONFILES_ID = f.ID WHERE f.NAME = 'Top.java' AND x.STATUS = 'REPLACED'", r -> r.getString(1)));
    assertEquals(List.of("4000"), query("SELECT LENGTH(x.STRING_FOUND) FROM MD_APPLICATIONFILES f"
        + " JOIN MD_FILE_ARTIFACTS x ON x.APPLICATIONFILES_ID = f.ID WHERE f.NAME = 'load.sql'", r -> r.getString(1)));

    // scanned in place twice: SQL with quoted names is found (it stopped at the first name), a UTF-16 script's CRLF lines are
    // counted once (twice before), the first scan's backups are not read as sources, a large file keeps its CRLF line ends
    // (they were made LF), and one nothing changed stays as it was
    Path again = Files.createDirectories(app.resolve("again"));
    Files.write(again.resolve("names.sql"), "\ufeffSELECT \"Id\", \"Name\"\r\n  FROM \"Customers\";\r\n".getBytes(java.nio.charset.StandardCharsets.UTF_16LE));
    String filler = ("x".repeat(2200) + "\r\n").repeat(480);
    Files.writeString(again.resolve("Huge.java"), "String q = \"SELECT TOP 5 id FROM big\";\r\n" + filler);
    Files.writeString(again.resolve("log.txt"), filler);
    for (int i = 0; i < 2; i++) {
      details = new MigrationDetails(new String[] { "-actions=scan", "-dir=" + again, "-inplace=true" });
      printed.reset();
      System.setOut(new java.io.PrintStream(printed, true));
      try {
        new ScannerCmd(details, details.getOut(), false).execute();
      } finally {
        System.setOut(console);
        Files.deleteIfExists(Path.of("replace.sh"));
      }
    }
    assertTrue(printed.toString().contains("names.sql:1: SELECT \"Id\", \"Name\" FROM \"Customers\" (SQL query)"), printed.toString());
    assertFalse(printed.toString().contains(".backup"), printed.toString());
    assertTrue(printed.toString().contains("Files scanned: 3, lines: 963,"), printed.toString());
    assertEquals("String q = \"SELECT id FROM big FETCH FIRST 5 ROWS ONLY\";\r\n" + filler, Files.readString(again.resolve("Huge.java")));
    assertEquals(filler, Files.readString(again.resolve("log.txt")));
    // a folder named without a path has its copies in the output folder (they went beside it: -dir=shop -output=out gave outshop)
    Path here = Files.createTempDirectory(Path.of("").toAbsolutePath(), "scan");
    try {
      Files.writeString(here.resolve("Q.java"), "String q = \"SELECT TOP 1 id FROM t\";\n");
      details = new MigrationDetails(new String[] { "-actions=scan", "-dir=" + here.getFileName(), "-output=" + app.resolve("out4") });
      new ScannerCmd(details, details.getOut(), false).execute();
      assertTrue(Files.exists(app.resolve("out4").resolve(here.getFileName()).resolve("Q.java")));
    } finally {
      Files.deleteIfExists(Path.of("replace.sh"));
      Files.deleteIfExists(here.resolve("Q.java"));
      Files.delete(here);
    }
  }

  /**
   * A replacing scan (with the rules of order 10) changes each match alone: a match's text standing again at the start of a
   * longer match was replaced there too. In place, a file it changed nothing in gets no backup (each file the scan read did),
   * and the restore script puts the files of a folder named with a space back (it split their paths). A scan of the files named
   * into an output folder leaves them as they were (it stopped at the output folder's name).
   */
  @Test
  @Order(11)
  void scanReplacesEachMatchAloneAndKeepsWhatItChangedRestorable() throws Exception {
    Path src = Files.createTempDirectory("scan in place");
    String top = "a = \"SELECT TOP 5 id FROM big\";\nb = \"SELECT TOP 5 id FROM big2\";\n";
    Files.writeString(src.resolve("Top.java"), top);
    Files.writeString(src.resolve("Other.java"), "q = \"SELECT id FROM t\";\n");
    String replaced = "a = \"SELECT id FROM big FETCH FIRST 5 ROWS ONLY\";\nb = \"SELECT id FROM big2 FETCH FIRST 5 ROWS ONLY\";\n";
    Path out = Files.createTempDirectory("scan-files-out");
    try {
      MigrationDetails details = new MigrationDetails(new String[] { "-actions=scan", "-type=sybase", "-dir=" + src, "-inplace=true" });
      new ScannerCmd(details, details.getOut(), false).execute();
      assertEquals(replaced, Files.readString(src.resolve("Top.java")));
      assertFalse(Files.exists(src.resolve("Other.java.backup")));
      assertEquals(0, new ProcessBuilder("sh", "replace.sh").inheritIO().start().waitFor());
      assertEquals(top, Files.readString(src.resolve("Top.java")));
      details = new MigrationDetails(new String[] { "-actions=scan", "-type=sybase", "-files=" + src.resolve("Top.java"), "-output=" + out });
      new ScannerCmd(details, details.getOut(), false).execute();
    } finally {
      Files.deleteIfExists(Path.of("replace.sh"));
    }
    assertEquals(top, Files.readString(src.resolve("Top.java")));
    try (java.util.stream.Stream<Path> copies = Files.find(out, 20, (f, a) -> f.endsWith("Top.java"))) {
      assertEquals(replaced, Files.readString(copies.findFirst().orElseThrow()));
    }
  }

  /**
   * The command line's -help names the actions, and -help=ACTION,... prints each one's page of options (all but scan answered
   * "There is no help").
   */
  @Test
  @Order(10)
  void commandLineHelpHasAPageForEachAction() throws Exception {
    java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
    java.io.PrintStream out = System.out, err = System.err;
    System.setOut(new java.io.PrintStream(printed, true));
    System.setErr(new java.io.PrintStream(printed, true));
    List<String> actions;
    try {
      new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-help").call();
      String names = printed.toString().lines().filter(l -> l.contains(" and ")).reduce((a, b) -> b).orElseThrow();
      actions = List.of(names.trim().split(", | and "));
      printed.reset();
      new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-help=" + String.join(",", actions)).call();
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    String pages = printed.toString();
    assertTrue(actions.containsAll(List.of("capture", "convert", "generate", "qm", "scan", "translate")), actions::toString);
    assertFalse(pages.contains("There is no help"), pages);
    for (String action : actions) {
      assertTrue(pages.lines().anyMatch(l -> l.startsWith(action + ": ")), () -> action + ": " + pages);
    }
    assertTrue(pages.contains("-connDetails=NAME:TYPE[:sysdba]:USER[/PASSWORD]@HOST:PORT(:SID|/SERVICE)"), pages);
  }

  /**
   * An offline capture by the declared Teradata 13 plug-in (its capturer and worker, as the wizard's
   * capture step takes them) reads the BTEQ exports of a Teradata extraction into a captured model.
   */
  @Test
  @Order(11)
  void teradataOfflineCaptureStoresTablesAndColumns() throws Exception {
    Path dir = Files.createTempDirectory("teradata-capture");
    Properties ocp = new Properties();
    ocp.setProperty("TABLES_FILE", bteq(dir, "tables.txt", "DBNAME,TABNAME,COLNAME,TYPENAME,CHARTYPE,LENGTH,SCALE,NULLS,DEFAULTVAL",
        "sales,orders,id,I,0,4,null,N,null", "sales,orders,status,CV,1,20,null,Y,'new'", "sales,orders,total,D,0,10,2,Y,0",
        "sales,orders,valid,PD,0,8,null,Y,null", "sales,orders,cust,I,0,4,null,Y,null", "sales,notes,body,CV,2,400,null,Y,null", "crm,people,id,I,0,4,null,N,null",
        "sales,customers,cid,I,0,4,null,N,null"));
    ocp.setProperty("PKEY_FILE", bteq(dir, "pkeys.txt", "DBNAME,TABNAME,CONSTNAME,COLNAME,COLSEQ,TYPE,UNIQUEFLAG",
        "sales,orders,PK_ORDERS,id,1,K,Y", "sales,customers,PK_CUST,cid,1,K,Y"));
    ocp.setProperty("FKEY_FILE", bteq(dir, "fkeys.txt", "DBNAME,TABNAME,CONSTNAME,REFTABSCHEMA,REFTABNAME,COLSEQ,COLNAME,REFCOLNAME,REMARKS", "sales,orders,FK_CUST,sales,customers,1,cust,cid,null"));
    for (String key : new String[] { "INDEXES_FILE", "INDEXDETAILS_FILE", "CHECK_FILE", "TRIGGERS_FILE", "INDCONSTR_FILE" }) {
      ocp.setProperty(key, bteq(dir, key.toLowerCase() + ".txt", "DBNAME,TABNAME"));
    }
    String plugin = "oracle.dbtools.migration.workbench.plugin.Teradata13Plugin";
    PersistenceManager pm = new PersistenceManager(repository);
    OfflineCapturer capturer = MigrationAddin.findPlugin(plugin).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("sales"));
    capturer.captureInitialize(dir.toString(), ocp, new BasicMigrationStorer(pm));
    OfflineCaptureWorker worker = MigrationAddin.findPlugin(plugin).getOfflineCaptureWorker(capturer, "sales migration", plugin);
    assertTrue(worker.runCapture());

    List<String> columns = new ArrayList<>();
    List<String> constraints = new ArrayList<>();
    captured.put(plugin, worker.getCapturedConnection());
    listModel(pm, worker.getCapturedConnection(), columns, constraints);
    assertEquals(Arrays.asList("sales.customers.cid INTEGER(4)", "sales.notes.body CHARVARYINGUNICODE(400)", "sales.orders.cust INTEGER(4)", "sales.orders.id INTEGER(4)",
        "sales.orders.status CHARVARYINGLATIN(20)", "sales.orders.total DECIMAL(10,2)", "sales.orders.valid PERIODDATE(28,0)"),
        columns.stream().sorted().collect(java.util.stream.Collectors.toList()));
    assertEquals(Arrays.asList("customers PK PK_CUST", "orders FOREIGN KEY FK_CUST", "orders PK PK_ORDERS"), constraints.stream().sorted().collect(java.util.stream.Collectors.toList()));
    // the foreign key's own column is flagged N, the one it references Y (the repository's default; it was null, and Generate threw on it)
    assertEquals(List.of("cust N", "cid Y"), query("SELECT c.COLUMN_NAME, d.REF_FLAG FROM MD_CONSTRAINT_DETAILS d JOIN MD_COLUMNS c ON d.COLUMN_ID_FK = c.ID"
        + " JOIN MD_CONSTRAINTS k ON d.CONSTRAINT_ID_FK = k.ID WHERE k.NAME = 'FK_CUST' ORDER BY d.DETAIL_ORDER", r -> r.getString(1) + " " + r.getString(2)));
    // the defaults: a column with none (the export's null) keeps none (each had the text "null")
    assertEquals(List.of("status 'new'", "total 0"), query("SELECT c.COLUMN_NAME, c.DEFAULT_VALUE FROM MD_COLUMNS c JOIN MGV_ALL_TABLES t"
        + " ON c.TABLE_ID_FK = t.TABLE_ID WHERE t.CONNECTION_ID = " + worker.getCapturedConnection().getKey() + " AND c.DEFAULT_VALUE IS NOT NULL ORDER BY c.ID",
        r -> r.getString(1) + " " + r.getString(2)));
  }

  /** The columns (schema.table.column type(precision,scale)) and constraints (table type name) of a captured model. */
  private static void listModel(PersistenceManager pm, MdConnection model, List<String> columns, List<String> constraints) throws Exception {
    PersistenceUtility pu = PersistenceUtility.getInstance(pm);
    CloseableIterator<MgvAllCatalogsRec> catalogs = pu.getCatalogsForConnectionId(model.getKey());
    while (catalogs.hasNext()) {
      CloseableIterator<?> schemas = pu.getSchemasforCatalogId(catalogs.next().getCatalogId());
      while (schemas.hasNext()) {
        MdSchema schema = (MdSchema) schemas.next();
        CloseableIterator<?> tables = pu.getTablesForSchemaId(schema.getKey());
        while (tables.hasNext()) {
          MdTable table = (MdTable) tables.next();
          CloseableIterator<?> cols = pu.getColumnsForTableId(table.getKey());
          while (cols.hasNext()) {
            MdColumn c = (MdColumn) cols.next();
            columns.add(schema.getName() + "." + table.getTableName() + "." + c.getColumnName() + " " + c.getColumnType()
                + (c.getPrecision() == null ? "" : "(" + c.getPrecision() + (c.getScale() == null ? "" : "," + c.getScale()) + ")"));
          }
          CloseableIterator<?> cons = pu.getConstraintsForTableId(table.getKey());
          while (cons.hasNext()) {
            MdConstraint c = (MdConstraint) cons.next();
            constraints.add(table.getTableName() + " " + c.getConstraintType() + " " + c.getName());
          }
        }
      }
    }
  }

  /** A BTEQ export as the Teradata extraction leaves it: a header of column names and rows in fixed columns split by '|'; its file name. */
  private static String bteq(Path dir, String file, String header, String... rows) throws Exception {
    List<String[]> lines = new ArrayList<>();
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
    return file;
  }

  /**
   * The declared Sybase 12 plug-in's offline capture loads the system tables a capture left (bcp
   * files, the settings' delimiters) into the repository and reads the database's model from them.
   */
  @Test
  @Order(12)
  void sybaseOfflineCaptureReadsTheSystemTables() throws Exception {
    Path dir = Files.createTempDirectory("sybase-capture");
    Path db = Files.createDirectories(dir.resolve("shop"));
    rows(dir.resolve("sysdatabases.dat"), "master|1", "shop|4");
    rows(db.resolve("sysusers.dat"), "1|1|0|dbo", "-1|2|0|guest");
    rows(db.resolve("sysobjects.dat"), "customers|100|1|U|0", "orders|101|1|U|0", "big_orders|102|1|V|0", "add_order|103|1|P|0",
        "orders_ins|104|1|TR|101", "zero|105|1|D|0");
    rows(db.resolve("syscolumns.dat"), "100|1|128|56|4|7|0|id||", "100|2|8|39|40|2|0|name||", "101|1|0|56|4|7|0|id||",
        "101|2|8|56|4|7|0|customer_id||", "101|3|8|63|6|100|105|total|10|2");
    rows(db.resolve("systypes.dat"), "7|56|4|int||", "2|39|255|varchar||", "10|63|17|numeric|38|0", "100|63|6|money_t|10|2");
    rows(db.resolve("syscomments.dat"), "102|1|create view big_orders as select * from orders ", "102|2|where total > 100",
        "103|1|create procedure add_order @id int as insert into orders (id) values (@id)",
        "104|1|create trigger orders_ins on orders for insert as print 'added'", "105|1|DEFAULT 0");
    rows(db.resolve("sysconstraints.dat"), "100|customers_pk|PRIMARY KEY INDEX ( id) : CLUSTERED, FOREIGN REFERENCE",
        "101|fk_customer|fk_customer FOREIGN KEY (customer_id) REFERENCES customers(id)");
    rows(db.resolve("sysindexes.dat"), "101|orders_cust|nonclustered located on default|customer_id");

    String plugin = "oracle.dbtools.migration.workbench.plugin.Sybase12Plugin";
    OfflineCapturer capturer = MigrationAddin.findPlugin(plugin).getOfflineCapturer();
    PersistenceManager pm = new PersistenceManager(repository);
    capturer.captureInitialize(dir.toString(), new Properties(), new BasicMigrationStorer(pm));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "sybase migration", plugin);
    assertTrue(worker.runCapture());

    MdConnection model = worker.getCapturedConnection();
    captured.put(plugin, model);
    assertEquals("shop", model.getName());
    assertEquals(Arrays.asList("dbo.customers.id int(4)", "dbo.customers.name varchar(40)", "dbo.orders.id int(4)",
        "dbo.orders.customer_id int(4)", "dbo.orders.total numeric(10,2) = 0"),
        query("SELECT s.NAME, t.TABLE_NAME, c.COLUMN_NAME, c.COLUMN_TYPE, c.PRECISION, c.SCALE, c.DEFAULT_VALUE FROM MD_COLUMNS c"
            + " JOIN MD_TABLES t ON c.TABLE_ID_FK = t.ID JOIN MD_SCHEMAS s ON t.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS k ON s.CATALOG_ID_FK = k.ID"
            + " WHERE k.CONNECTION_ID_FK = " + model.getKey() + " ORDER BY t.ID, c.COLUMN_ORDER",
            r -> r.getString(1) + "." + r.getString(2) + "." + r.getString(3) + " " + r.getString(4) + "(" + r.getInt(5)
                + (r.getObject(6) == null ? "" : "," + r.getInt(6)) + ")" + (r.getString(7) == null ? "" : " = " + r.getString(7))));
    assertEquals(Arrays.asList("customers PK id", "orders FOREIGN KEY customer_id N", "orders FOREIGN KEY id Y"),
        query("SELECT t.TABLE_NAME, k.CONSTRAINT_TYPE, c.COLUMN_NAME, d.REF_FLAG FROM MD_CONSTRAINTS k JOIN MD_TABLES t ON k.TABLE_ID_FK = t.ID"
            + " JOIN MD_CONSTRAINT_DETAILS d ON d.CONSTRAINT_ID_FK = k.ID JOIN MD_COLUMNS c ON d.COLUMN_ID_FK = c.ID"
            + " JOIN MD_SCHEMAS s ON t.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS g ON s.CATALOG_ID_FK = g.ID WHERE g.CONNECTION_ID_FK = " + model.getKey()
            + " ORDER BY k.ID, d.DETAIL_ORDER", r -> r.getString(1) + " " + r.getString(2) + " " + r.getString(3)
                + (r.getString(2).equals("PK") ? "" : " " + r.getString(4))));
    assertEquals(Arrays.asList("big_orders create view big_orders as select * from orders where total > 100"),
        query("SELECT v.VIEW_NAME, v.NATIVE_SQL FROM MD_VIEWS v JOIN MD_SCHEMAS s ON v.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS g ON s.CATALOG_ID_FK = g.ID"
            + " WHERE g.CONNECTION_ID_FK = " + model.getKey(), r -> r.getString(1) + " " + r.getString(2)));
    assertEquals(Arrays.asList("add_order PROCEDURE", "orders_ins T"),
        query("SELECT p.NAME, p.PROGRAMTYPE FROM MD_STORED_PROGRAMS p JOIN MD_SCHEMAS s ON p.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS g ON s.CATALOG_ID_FK = g.ID"
            + " WHERE g.CONNECTION_ID_FK = " + model.getKey() + " UNION ALL SELECT r.TRIGGER_NAME, r.TRIGGER_ON_FLAG FROM MD_TRIGGERS r"
            + " JOIN MD_TABLES t ON r.TABLE_OR_VIEW_ID_FK = t.ID JOIN MD_SCHEMAS s ON t.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS g ON s.CATALOG_ID_FK = g.ID"
            + " WHERE g.CONNECTION_ID_FK = " + model.getKey(), r -> r.getString(1) + " " + r.getString(2)));
    assertEquals("[dbo].[orders]", MigrationAddin.findPlugin(plugin).getQuoter().quoteIdentifier("dbo") + "."
        + MigrationAddin.findPlugin(plugin).getQuoter().quoteIdentifier("orders"));
  }

  /**
   * The declared SQL Server 2000 plug-in's offline capture loads the system tables a capture left (a folder per database, MASTER
   * among them; binary columns as hex) into its staging tables and reads the database's model from them.
   */
  @Test
  @Order(12)
  void sqlServerOfflineCaptureReadsTheSystemTables() throws Exception {
    Path dir = Files.createTempDirectory("sqlserver-capture");
    Path master = Files.createDirectories(dir.resolve("master"));
    Path db = Files.createDirectories(dir.resolve("shop"));
    rows(master.resolve("sysdatabases.dat"), "master|1|01|0|0|0|2000-08-06|1900-01-01|0|80|master.mdf|539",
        "shop|7|0105|0|0|0|2024-01-02|1900-01-01|0|80|shop.mdf|539");
    rows(master.resolve("syslogins.dat"), "0105|9|2024-01-02|2024-01-02|2024-01-02|0|0|0|0|0|shopper|shop||us_english|0|1|0|0|0|0|0|0|0|0|0|0|0|shopper|2");
    rows(db.resolve("sysusers.dat"), "1|2|dbo|0105||2024-01-02|2024-01-02|0||0||1|1|0|0|0|1|0|0|0",
        "16384|0|db_owner|01||2024-01-02|2024-01-02|0||16384||0|0|0|0|0|0|0|1|0");
    rows(db.resolve("sysobjects.dat"), "customers|101|U|1|0|0|0|0|0|2024-01-02|0|0|0|U|1|3|0|2024-01-02|0|0|0|0|0|0|0",
        "orders|102|U|1|0|0|0|0|0|2024-01-02|0|0|0|U|1|3|0|2024-01-02|0|0|0|0|0|0|0",
        "df_total|103|D|1|0|0|0|0|102|2024-01-02|0|0|0|D|0|0|0|2024-01-02|0|0|0|0|0|0|0");
    rows(db.resolve("systypes.dat"), "int|56|0|56|4|10|0|0|0|1|0|0|7|0|1|56||10|0|none",
        "varchar|167|0|167|8000|0|0|0|0|1|0|0|2|1|1|39||8000|0|none", "decimal|106|17|106|17|38|38|0|0|1|0|0|24|0|1|55||38|0|none",
        "money_t|106|17|257|9|10|2|0|0|1|0|0|257|0|1|55||10|2|none");
    rows(db.resolve("syscolumns.dat"), "id|101|56|0|56|4|10|0|1|2|0|0|0|0|0|0|0|2|0|0|0|56|7||10|0|0|0|0|none|00",
        "name|101|167|0|167|40|0|0|2|-1|0|0|0|0|0|0|0|-1|0|0|8|39|2||40||0|0|1|none|d004",
        "id|102|56|0|56|4|10|0|1|2|0|0|0|0|0|0|0|2|0|0|0|56|7||10|0|0|0|0|none|00",
        "total|102|106|0|257|9|10|2|2|6|0|0|0|103|0|0|0|6|0|0|8|55|257||10|2|0|0|1|none|00");
    rows(db.resolve("syscomments.dat"), "103|0|1|0|2|0|0|0|(0)");

    String plugin = "oracle.dbtools.migration.workbench.plugin.SQLServer2000Plugin";
    OfflineCapturer capturer = MigrationAddin.findPlugin(plugin).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    PersistenceManager pm = new PersistenceManager(repository);
    capturer.captureInitialize(dir.toString(), new Properties(), new BasicMigrationStorer(pm));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "sqlserver migration", plugin);
    assertTrue(worker.runCapture());

    MdConnection model = worker.getCapturedConnection();
    captured.put(plugin, model);
    assertEquals(Arrays.asList("dbo.customers.id int(0)", "dbo.customers.name varchar(40)", "dbo.orders.id int(0)",
        "dbo.orders.total decimal(10,2) = (0)"),
        query("SELECT s.NAME, t.TABLE_NAME, c.COLUMN_NAME, c.COLUMN_TYPE, c.PRECISION, c.SCALE, c.DEFAULT_VALUE FROM MD_COLUMNS c"
            + " JOIN MD_TABLES t ON c.TABLE_ID_FK = t.ID JOIN MD_SCHEMAS s ON t.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS k ON s.CATALOG_ID_FK = k.ID"
            + " WHERE k.CONNECTION_ID_FK = " + model.getKey() + " ORDER BY t.ID, c.COLUMN_ORDER",
            r -> r.getString(1) + "." + r.getString(2) + "." + r.getString(3) + " " + r.getString(4) + "(" + r.getInt(5)
                + (r.getObject(6) == null ? "" : "," + r.getInt(6)) + ")" + (r.getString(7) == null ? "" : " = " + r.getString(7))));
  }

  /** A SQL Server 2000 server with a Windows login of more than 30 characters loads for its capture (its load failed, and the capture with it). */
  @Test
  @Order(12)
  void sqlServerLoginOfALongWindowsNameIsLoaded() throws Exception {
    Path dir = Files.createTempDirectory("sqlserver-login");
    Path master = Files.createDirectories(dir.resolve("master"));
    rows(master.resolve("sysdatabases.dat"), "master|1|01|0|0|0|2000-08-06|1900-01-01|0|80|master.mdf|539");
    String login = "EXAMPLE-DOMAIN\\firstname.lastname.admin";
    rows(master.resolve("syslogins.dat"), "0105|9|2024-01-02|2024-01-02|2024-01-02|0|0|0|0|0|" + login + "|master||us_english|0|1|0|0|0|0|0|0|0|0|0|0|0|" + login + "|2");
    oracle.dbtools.migration.capture.offline.MultiDatabaseOfflineCapturer capturer = (oracle.dbtools.migration.capture.offline.MultiDatabaseOfflineCapturer)
        MigrationAddin.findPlugin("oracle.dbtools.migration.workbench.plugin.SQLServer2000Plugin").getOfflineCapturer();
    try {
      capturer.captureInitialize(dir.toString(), new Properties(), new BasicMigrationStorer(new PersistenceManager(repository)));
      assertEquals(List.of(login), query("SELECT NAME FROM SS2K_SYSLOGINS", r -> r.getString(1)));
    } finally {
      capturer.cleanUp();
    }
  }

  /**
   * A MySQL capture's tables file saved by a Windows editor (a byte order mark, CRLF ends) names its first
   * schema plainly, on the wizard's capture page and in the capture (it was "\uFEFFshop", its table not captured with "shop").
   */
  @Test
  void mysqlCaptureFilesSavedOnWindowsNameTheFirstSchemaPlainly() throws Exception {
    Path dir = Files.createTempDirectory("mysql-bom");
    Properties ocp = captureFiles(dir);
    Files.writeString(dir.resolve("tables.txt"), "\uFEFFshop;customers\r\nshop;orders\r\n");
    Path file = dir.resolve("mysql.ocp");
    try (java.io.Writer w = Files.newBufferedWriter(file)) {
      ocp.store(w, null);
    }
    assertEquals(List.of("shop"), oracle.dbtools.migration.capture.DatabaseProviderRegistry.getAvailableDBListOffline("MySQL", file.toString()));
    PersistenceManager pm = new PersistenceManager(repository);
    OfflineCapturer capturer = MigrationAddin.findPlugin(ocp.getProperty("OfflinePluginIdentifier")).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    capturer.captureInitialize(dir.toString(), ocp, new BasicMigrationStorer(pm));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "bom migration", ocp.getProperty("OfflinePluginIdentifier"));
    assertTrue(worker.runCapture());
    List<String> columns = new ArrayList<>();
    listModel(pm, worker.getCapturedConnection(), columns, new ArrayList<>());
    assertEquals("shop.customers.id INT(11)", columns.get(0), columns::toString);
  }

  /** A Sybase capture's sysdatabases.dat saved by a Windows editor lists its databases less master (it listed "\uFEFFmaster"). */
  @Test
  void sybaseCaptureFilesSavedOnWindowsListTheirDatabases() throws Exception {
    Path dir = Files.createTempDirectory("sybase-bom");
    rows(dir.resolve("sysdatabases.dat"), "master|1", "shop|4");
    windows(dir.resolve("sysdatabases.dat"));
    Path ocp = dir.resolve("sybase.ocp");
    Files.writeString(ocp, "OfflinePluginIdentifier=oracle.dbtools.migration.workbench.plugin.Sybase12Plugin\r\n");
    assertEquals(List.of("shop"), oracle.dbtools.migration.capture.DatabaseProviderRegistry.getAvailableDBListOffline("Sybase", ocp.toString()));
  }

  /** A SQL Server capture's sysobjects.dat saved by a Windows editor captures its first table by its name (it was "\uFEFFcustomers"). */
  @Test
  void sqlServerCaptureFilesSavedOnWindowsNameTheFirstTablePlainly() throws Exception {
    Path dir = Files.createTempDirectory("sqlserver-bom");
    Path master = Files.createDirectories(dir.resolve("master"));
    Path db = Files.createDirectories(dir.resolve("shop"));
    rows(master.resolve("sysdatabases.dat"), "master|1|01|0|0|0|2000-08-06|1900-01-01|0|80|master.mdf|539",
        "shop|7|0105|0|0|0|2024-01-02|1900-01-01|0|80|shop.mdf|539");
    rows(db.resolve("sysusers.dat"), "1|2|dbo|0105||2024-01-02|2024-01-02|0||0||1|1|0|0|0|1|0|0|0");
    rows(db.resolve("sysobjects.dat"), "customers|101|U|1|0|0|0|0|0|2024-01-02|0|0|0|U|1|3|0|2024-01-02|0|0|0|0|0|0|0");
    rows(db.resolve("systypes.dat"), "int|56|0|56|4|10|0|0|0|1|0|0|7|0|1|56||10|0|none");
    rows(db.resolve("syscolumns.dat"), "id|101|56|0|56|4|10|0|1|2|0|0|0|0|0|0|0|2|0|0|0|56|7||10|0|0|0|0|none|00");
    windows(db.resolve("sysobjects.dat"));
    String plugin = "oracle.dbtools.migration.workbench.plugin.SQLServer2000Plugin";
    OfflineCapturer capturer = MigrationAddin.findPlugin(plugin).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    capturer.captureInitialize(dir.toString(), new Properties(), new BasicMigrationStorer(new PersistenceManager(repository)));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "sqlserver bom migration", plugin);
    assertTrue(worker.runCapture());
    assertEquals(List.of("customers"), query("SELECT t.TABLE_NAME FROM MGV_ALL_TABLES t WHERE t.CONNECTION_ID = " + worker.getCapturedConnection().getKey(),
        r -> r.getString(1)));
  }

  /** The file as a Windows editor saves it: a byte order mark first, CRLF line ends. */
  private static void windows(Path file) throws Exception {
    Files.writeString(file, "\uFEFF" + Files.readString(file).replace("\n", "\r\n"));
  }

  /**
   * The declared SQL Server 7 plug-in's offline capture: its own system tables' layout (logins and users joined by SUID) in
   * its ss7_ staging tables, read by the 7 object capturer's queries: a user type's base type, a primary key by its index,
   * a foreign key by its references, a view's text.
   */
  @Test
  @Order(12)
  void sqlServer7OfflineCaptureReadsItsSystemTables() throws Exception {
    Path dir = Files.createTempDirectory("sqlserver7-capture");
    Path master = Files.createDirectories(dir.resolve("master"));
    Path db = Files.createDirectories(dir.resolve("shop"));
    rows(master.resolve("sysdatabases.dat"), "master|1|01|0|0|0|1998-11-13|1900-01-01|0|70|master.mdf|1|515",
        "shop|7|0105|0|0|0|2024-01-02|1900-01-01|0|70|shop.mdf|2|515");
    rows(master.resolve("syslogins.dat"), "2|0105|9|2024-01-02|2024-01-02|2024-01-02|0|0|0|0|0|shopper|shop||us_english|0|1|0|0|0|0|0|0|0|0|0|0|shopper");
    rows(db.resolve("sysusers.dat"), "1|2|dbo|0105||2024-01-02|2024-01-02|0||2|0||1|1|0|0|0|1|0|0|0",
        "16384|0|db_owner|01||2024-01-02|2024-01-02|0||-2|16384||0|0|0|0|0|0|0|1|0");
    String object = "|1|0|0|0|0|%s|2024-01-02|0|0|0|%s|0|0|0|2024-01-02|0|0|0|0|0|0|0";
    rows(db.resolve("sysobjects.dat"), "customers|101|U" + String.format(object, 0, "U"), "orders|102|U" + String.format(object, 0, "U"),
        "df_name|103|D" + String.format(object, 101, "D"), "pk_customers|104|PK" + String.format(object, 101, "K"),
        "fk_customer|105|F" + String.format(object, 102, "F"), "named|106|V" + String.format(object, 0, "V"));
    // an index, and the statistics the server made of a column by itself (_WA_Sys_, kept in sysindexes too)
    rows(db.resolve("sysindexes.dat"), "101|2066|00|1|00|4|1|1|1|2|2|00|0|0|0|4|4|0|0|0|00|0|0|0||pk_customers|4|0",
        "101|0|00|2|00|4|1|1|1|2|2|00|0|0|0|4|4|0|0|0|00|0|0|0||by_name|4|0", "101|8388704|00|3|00|0|1|1|0|0|0|00|0|0|0|0|0|0|0|0|00|0|0|0||_WA_Sys_name_0AD2A005|0|0");
    rows(db.resolve("sysindexkeys.dat"), "101|1|1|1", "101|2|2|1", "101|3|2|1");
    rows(db.resolve("sysreferences.dat"), "105|102|101|1|1|00|00|0|0|2" + "|0".repeat(15) + "|1" + "|0".repeat(15));
    rows(db.resolve("systypes.dat"), "int|56|0|56|4|10|0|0|0|1|0|7|0|1|56||10|0", "varchar|167|0|167|8000|0|0|0|0|1|0|2|1|1|39||8000|0",
        "name_t|167|0|257|40|0|0|0|0|1|0|257|1|1|39||40|0", "timestamp|189|0|189|8|0|0|0|0|1|0|80|0|0|45||8|0");
    rows(db.resolve("syscolumns.dat"), "id|101|56|0|56|4|10|0|1|2|0|0|1|0|0|0|0||2|128|56|7|10|0|0|0|0",
        "name|101|167|0|257|40|0|0|2|-1|0|0|0|103|0|0|0||-1|8|39|257|40||0|0|1", "id|102|56|0|56|4|10|0|1|2|0|0|0|0|0|0|0||2|0|56|7|10|0|0|0|0",
        "customer_id|102|56|0|56|4|10|0|2|6|0|0|0|0|0|0|0||6|8|56|7|10|0|0|0|1", "ts|102|189|0|189|8|0|0|3|10|0|0|0|0|0|0|0||10|0|45|80|8|0|0|0|0");
    rows(db.resolve("syscomments.dat"), "103|0|1|0|2|0|0|0|('none')", "106|0|1|0|2|0|0|0|create view named as select name from customers");

    String plugin = "oracle.dbtools.migration.workbench.plugin.SQLServer7Plugin";
    OfflineCapturer capturer = MigrationAddin.findPlugin(plugin).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    PersistenceManager pm = new PersistenceManager(repository);
    capturer.captureInitialize(dir.toString(), new Properties(), new BasicMigrationStorer(pm));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "sqlserver7 migration", plugin);
    assertTrue(worker.runCapture());
    captured.put(plugin, worker.getCapturedConnection());
    List<String> columns = new ArrayList<>();
    List<String> constraints = new ArrayList<>();
    listModel(pm, worker.getCapturedConnection(), columns, constraints);
    assertEquals(Arrays.asList("dbo.customers.id int", "dbo.customers.name varchar(40)", "dbo.orders.id int", "dbo.orders.customer_id int", "dbo.orders.ts timestamp"), columns);
    assertEquals(Arrays.asList("customers PK pk_customers", "orders FOREIGN KEY fk_customer"), constraints);
    // the statistics are no index (they were captured as one, and generated)
    assertEquals(List.of("by_name"), query("SELECT i.INDEX_NAME FROM MD_INDEXES i JOIN MGV_ALL_TABLES t ON i.TABLE_ID_FK = t.TABLE_ID WHERE t.CONNECTION_ID = "
        + worker.getCapturedConnection().getKey(), r -> r.getString(1)));
    assertEquals(Arrays.asList("named create view named as select name from customers"), query("SELECT v.VIEW_NAME, v.NATIVE_SQL FROM MD_VIEWS v"
        + " JOIN MD_SCHEMAS s ON v.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS g ON s.CATALOG_ID_FK = g.ID WHERE g.CONNECTION_ID_FK = "
        + worker.getCapturedConnection().getKey(), r -> r.getString(1) + " " + r.getString(2)));
  }

  /** The command line's idmap writes a captured model's identifier map, under its project and user (MGV_ALL_CATALOGS). */
  @Test
  @Order(13)
  void identifierMapNamesTheCapturedModelsProject() throws Exception {
    MdConnection model = captured.get("oracle.dbtools.migration.workbench.plugin.SQLServer7Plugin");
    Path file = Files.createTempDirectory("idmap").resolve("map.xml");
    MigrationDetails details = new MigrationDetails(new String[] { "-actions=idmap", "-model=" + model.getKey(), "-file=" + file });
    oracle.dbtools.migration.command_line.MigrationCmdRegistry.getMigrationCmd("idmap", details, details.getOut(), true).execute();
    String map = Files.readString(file);
    assertTrue(map.contains("<database databaseName=\"sqlserver7 migration\" userName=\"\"/>"), map);
  }

  /** A captured model's Data Type and Identifier Mapping dialog holds the identifier mapping on its second tab (the tab was
   *  empty, and going to it or closing the dialog threw). */
  @Test
  @Order(13)
  void dataTypeMapDialogShowsTheIdentifierMapping() throws Exception {
    MdConnection model = captured.get("oracle.dbtools.migration.workbench.plugin.SQLServer7Plugin");
    oracle.dbtools.migration.workbench.core.actions.DataTypeMapAction action = new oracle.dbtools.migration.workbench.core.actions.DataTypeMapAction();
    action.setDBObject(new oracle.dbtools.raptor.utils.DBObject(new oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode("model", "model", model)));
    SwingUtilities.invokeLater(action::launch);
    Dialog dialog = waitForDialog(oracle.dbtools.migration.workbench.core.ui.DataMapPanel.class);
    try {
      javax.swing.JTabbedPane tabs = FilesMenuTest.all(dialog, javax.swing.JTabbedPane.class).get(0);
      SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
      assertTrue(tabs.getComponentAt(1) instanceof oracle.dbtools.migration.workbench.core.ui.IdentifierMappingPanel);
      assertTrue(((oracle.dbtools.migration.workbench.core.ui.IdentifierMappingPanel) tabs.getComponentAt(1)).isInitialized());
      SwingUtilities.invokeAndWait(() -> ((oracle.bali.ewt.dialog.JEWTDialog) dialog).dismissDialog(true));
    } finally {
      SwingUtilities.invokeAndWait(dialog::dispose);
    }
  }

  /** A project's background read adds the models it finds under the lock its row's closing clears them with (closing or
   *  refreshing the row while the read ran changed the list from two threads at once). */
  @Test
  @Order(13)
  void aProjectsReadAddsItsModelsUnderTheLockItsClosingTakes() throws Exception {
    MdConnection model = captured.get("oracle.dbtools.migration.workbench.plugin.SQLServer7Plugin");
    oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNode node = new oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNode(
        "project", MdProject.retrieveExistingInstance(new PersistenceManager(repository), model.getProjectId()));
    java.lang.reflect.Field field = oracle.ide.model.DefaultContainer.class.getDeclaredField("_children");
    field.setAccessible(true);
    List<?> children = (List<?>) field.get(node);
    java.lang.reflect.Method addChild = node.getClass().getDeclaredMethod("addChild", MdConnection.class, String.class);
    addChild.setAccessible(true);
    Thread read = new Thread(() -> {
      try {
        addChild.invoke(node, model, "migration-repository");
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    synchronized (children) { // as the row's closing holds it while it clears the list
      read.start();
      WorksheetTest.waitUntil(() -> {
        java.lang.management.ThreadInfo info = java.lang.management.ManagementFactory.getThreadMXBean().getThreadInfo(read.getId());
        return !read.isAlive() || info != null && info.getLockInfo() != null && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(children);
      }, () -> "the read added its model or waits for the list");
      assertTrue(read.isAlive() && children.isEmpty(), "the read waits for the closing to end");
    }
    read.join(20_000);
    assertEquals(1, children.size());
  }

  /** The declared Access plug-in's offline capture reads the file the Access exporter wrote into a captured model. */
  @Test
  @Order(13)
  void accessOfflineCaptureReadsTheExporterFile() throws Exception {
    Path xml = Files.createTempDirectory("access-capture").resolve("shop.xml");
    String column = "<COLUMN><COLNAME>%s</COLNAME><COLTYPEDESC>%s</COLTYPEDESC><COLREQUIRED>%s</COLREQUIRED><COLAUTOINCR>%s</COLAUTOINCR>"
        + "<COLID>%s</COLID><NEXTCOUNTERVALUE>5</NEXTCOUNTERVALUE><COLTEXTSIZE>%s</COLTEXTSIZE><DEFAULTVALUE/><COLUMNDESCRIPTION/></COLUMN>";
    Files.writeString(xml, "<DATABASES><DATABASE><DBNAME>shop</DBNAME><DBUSER>admin</DBUSER><DBPASSWORD/><ACCESSVERSION>9.0</ACCESSVERSION>"
        + "<TABLES><TABLE><TBLNAME>Orders</TBLNAME><TBLID>1</TBLID><DESCRIPTION/><COLUMNS>"
        + String.format(column, "ID", "Long Integer", "1", "1", "11", "4") + String.format(column, "Customer", "Text", "0", "0", "12", "50")
        + String.format(column, "Paid", "Yes/No", "1", "0", "13", "1").replace("<DEFAULTVALUE/>", "<DEFAULTVALUE>No</DEFAULTVALUE>")
        + String.format(column, "Placed", "Date/Time", "0", "0", "14", "8").replace("<DEFAULTVALUE/>", "<DEFAULTVALUE>=Date()</DEFAULTVALUE>")
        + String.format(column, "Note", "Text", "0", "0", "15", "20").replace("<DEFAULTVALUE/>", "<DEFAULTVALUE>\"none\"</DEFAULTVALUE>")
        + "</COLUMNS><INDEXES><INDEX><INDNAME>PrimaryKey</INDNAME><ISPRIMARY>1</ISPRIMARY><INDEX_COLUMNS><INDEX_COLUMN><COLNAME>ID</COLNAME></INDEX_COLUMN></INDEX_COLUMNS></INDEX>"
        + "<INDEX><INDNAME>ByCustomer</INDNAME><ISPRIMARY>0</ISPRIMARY><INDEX_COLUMNS><INDEX_COLUMN><COLNAME>Customer</COLNAME></INDEX_COLUMN></INDEX_COLUMNS></INDEX></INDEXES></TABLE>"
        + "<TABLE><TBLNAME>Lines</TBLNAME><TBLID>2</TBLID><DESCRIPTION/><COLUMNS>" + String.format(column, "OrderID", "Long Integer", "1", "0", "21", "4")
        + "</COLUMNS><INDEXES/></TABLE></TABLES><USERS/><GROUPS/><QUERIES><QUERY><QRYNAME>Big Orders</QRYNAME><DATECREATED>0</DATECREATED><LASTUPDATED>0</LASTUPDATED><QRYSQL>SELECT * FROM Orders</QRYSQL></QUERY></QUERIES><MODULES/>"
        + "<RELATIONS><RELATION><RELNAME>OrdersLines</RELNAME><PARENTTBLID>1</PARENTTBLID><CHILDTBLID>2</CHILDTBLID><ISDELETECASCADE>1</ISDELETECASCADE><ISENFORCED>1</ISENFORCED>"
        + "<RELATION_COLUMNS><RELATION_COLUMN><PARENTCOLID>11</PARENTCOLID><CHILDCOLID>21</CHILDCOLID></RELATION_COLUMN></RELATION_COLUMNS></RELATION></RELATIONS></DATABASE></DATABASES>");
    String plugin = "oracle.dbtools.migration.workbench.plugin.MSAccessPlugin";
    OfflineCapturer capturer = MigrationAddin.findPlugin(plugin).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    capturer.captureInitialize(xml.toString(), new Properties(), new BasicMigrationStorer(MigrationAddin.getPersistenceManager()));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "access migration", plugin);
    assertTrue(worker.runCapture());
    captured.put(plugin, worker.getCapturedConnection());
    // a column not required is nullable (it was made NOT NULL, and a required one nullable)
    assertEquals(Arrays.asList("shop.Orders.ID Long Integer N", "shop.Orders.Customer Text(50) Y", "shop.Orders.Paid Yes/No N", "shop.Orders.Placed Date/Time Y",
        "shop.Orders.Note Text(20) Y", "shop.Lines.OrderID Long Integer N"),
        query("SELECT s.NAME, t.TABLE_NAME, c.COLUMN_NAME, c.COLUMN_TYPE, c.PRECISION, c.NULLABLE FROM MD_COLUMNS c JOIN MD_TABLES t ON c.TABLE_ID_FK = t.ID"
            + " JOIN MD_SCHEMAS s ON t.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS k ON s.CATALOG_ID_FK = k.ID WHERE k.CONNECTION_ID_FK = "
            + worker.getCapturedConnection().getKey() + " ORDER BY c.ID",
            r -> r.getString(1) + "." + r.getString(2) + "." + r.getString(3) + " " + r.getString(4) + (r.getObject(5) == null ? "" : "(" + r.getInt(5) + ")")
                + " " + r.getString(6)));
  }

  /**
   * The declared PostgreSQL plug-in's offline capture reads the columns file its psql script writes
   * (COPY's text form: tabs, \N a null) into the model of the chosen schema.
   */
  @Test
  @Order(13)
  void postgresqlOfflineCaptureReadsTheColumnsFile() throws Exception {
    Path dir = Files.createTempDirectory("postgresql-capture");
    Files.writeString(dir.resolve("columns.txt"), "shop\torders\tid\tinteger\t32\t0\tN\tnextval('orders_id_seq')\n"
        + "shop\torders\tnote\ttext\t\\N\t\\N\tY\t\\N\nshop\torders\tpaid\tboolean\t\\N\t\\N\tY\tfalse\n"
        + "crm\tpeople\tname\tcharacter varying\t40\t\\N\tY\t\\N\n");
    String plugin = "oracle.dbtools.migration.workbench.plugin.PostgreSQL9Plugin";
    PersistenceManager pm = new PersistenceManager(repository);
    OfflineCapturer capturer = MigrationAddin.findPlugin(plugin).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    capturer.captureInitialize(dir.toString(), new Properties(), new BasicMigrationStorer(pm));
    OfflineCaptureWorker worker = new OfflineCaptureWorker(capturer, "postgresql migration", plugin);
    assertTrue(worker.runCapture());
    captured.put(plugin, worker.getCapturedConnection());
    List<String> columns = new ArrayList<>();
    listModel(pm, worker.getCapturedConnection(), columns, new ArrayList<>());
    assertEquals(Arrays.asList("shop.orders.id integer(32,0)", "shop.orders.note text", "shop.orders.paid boolean"), columns);
  }

  /**
   * The wizard's Finish on the convert page captures the offline source and converts it (the
   * repository's conversion routines, the MySQL plug-in's data type map): the converted model of
   * the captured one lists its tables and columns in the target's types, its keys copied.
   */
  /**
   * Tools > Move Data... moves a converted model's data online: the rows of the source connection's tables (here the program's
   * own database holding the PostgreSQL capture's shop.orders, named as the source names it) into the tables the model's
   * generated master.sql made.
   */
  @Test
  @Order(16)
  void moveDataCopiesTheSourcesRowsIntoTheGeneratedTables() throws Exception {
    MdConnection model = converted.get("oracle.dbtools.migration.workbench.plugin.PostgreSQL9Plugin");
    String ran = generateAndRun(new PersistenceManager(repository), model, "pgmove", true);
    assertTrue(ran.contains("Creating table orders") && !ran.contains("Error"), ran);
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("migration-source", p);
    Connections.getInstance().addConnection("migration-target", p);
    try (Statement s = Connections.getInstance().getConnection("migration-source").createStatement()) {
      s.execute("CREATE SCHEMA \"shop\"");
      s.execute("CREATE TABLE \"shop\".\"orders\" (\"id\" INT, \"note\" CLOB, \"paid\" BOOLEAN)");
      s.execute("INSERT INTO \"shop\".\"orders\" VALUES (1, 'first', TRUE), (2, NULL, FALSE)");
    }
    moveData(model, "migration-source");
    List<String> moved = List.of();
    for (long end = System.currentTimeMillis() + 30_000; moved.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(200)) {
      moved = query("SELECT ID, NOTE, PAID FROM SHOP.ORDERS ORDER BY 1", r -> r.getInt(1) + " " + r.getString(2) + " " + r.getInt(3));
    }
    assertEquals(List.of("1 first 1", "2 null 0"), moved);
    // the captured model is marked moved (the move stopped before, on the captured model the dialog did not hand), and the identity
    // column numbers a row added after the move on from the rows moved (it started at 1 again: the identity was not restarted)
    String status = "SELECT STATUS FROM MD_CONNECTIONS WHERE ID = " + captured.get("oracle.dbtools.migration.workbench.plugin.PostgreSQL9Plugin").getKey();
    for (long end = System.currentTimeMillis() + 30_000; !query(status, r -> r.getString(1)).equals(List.of("datamoved")) && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertEquals(List.of("datamoved"), query(status, r -> r.getString(1)));
    try (Statement s = repository.createStatement()) {
      s.execute("INSERT INTO SHOP.ORDERS (NOTE) VALUES ('third')");
    }
    assertEquals(List.of("3"), query("SELECT MAX(ID) FROM SHOP.ORDERS", r -> r.getString(1)));
    // from a MySQL source (the driver's stand-in), whose names the plug-in's quoter writes in back quotes: the offline-captured
    // MySQL model's shop.customers and shop.orders
    model = converted.get("oracle.dbtools.migration.workbench.plugin.MySQLPlugin");
    ran = generateAndRun(new PersistenceManager(repository), model, "mysqlmove", true);
    assertTrue(ran.contains("Creating table customers") && !ran.contains("Error"), ran);
    try (Connection mysql = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "pw"); Statement s = mysql.createStatement()) {
      s.execute("CREATE SCHEMA shop");
      s.execute("CREATE TABLE `shop`.`customers` (`id` INT PRIMARY KEY, `name` VARCHAR(40))");
      s.execute("CREATE TABLE `shop`.`orders` (`id` INT PRIMARY KEY, `customer_id` INT, `total` DECIMAL(10,2))");
      s.execute("INSERT INTO `shop`.`customers` VALUES (1, 'Ann'), (7, 'Bo')");
      s.execute("INSERT INTO `shop`.`orders` VALUES (10, 7, 12.50), (11, 1, NULL)");
    }
    p = new Properties();
    p.setProperty("subtype", "MYSQL");
    p.setProperty("hostname", "localhost");
    p.setProperty("port", "3306");
    p.setProperty("dataSourceName", "shop");
    p.setProperty("user", "root");
    p.setProperty("password", "pw");
    Connections.getInstance().addConnection("mysql-source", p);
    moveData(model, "mysql-source");
    moved = List.of();
    for (long end = System.currentTimeMillis() + 30_000; moved.size() < 4 && System.currentTimeMillis() < end; Thread.sleep(200)) {
      moved = query("SELECT 'c ' || ID || ' ' || NAME FROM SHOP.CUSTOMERS UNION ALL SELECT 'o ' || ID || ' ' || CUSTOMER_ID || ' ' || TOTAL FROM SHOP.ORDERS",
          r -> r.getString(1));
    }
    assertEquals(List.of("c 1 Ann", "c 7 Bo", "o 10 7 12.5", "o 11 1 "), moved.stream().sorted().collect(java.util.stream.Collectors.toList()));
    // as after an online generation, the converted schemas' objects on the target are copied into the repository (its tables were missing)
    new oracle.dbtools.migration.workbench.core.navigator.TargetStatsAction().refreshTargetStats(Connections.getInstance().getConnection("migration-target"), repository);
    moved = new ArrayList<>();
    try (Connection watch = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement w = watch.createStatement()) {
      for (long end = System.currentTimeMillis() + 30_000; !moved.contains("SHOP CUSTOMERS") && System.currentTimeMillis() < end; Thread.sleep(200)) {
        try (ResultSet rs = w.executeQuery("SELECT OWNER || ' ' || OBJECT_NAME FROM MIGREPO.MD_TARGET_ALL_OBJECTS")) {
          while (rs.next()) {
            moved.add(rs.getString(1));
          }
        }
      }
    }
    assertTrue(moved.contains("SHOP CUSTOMERS"), moved::toString);
  }

  /** Tools > Move Data...: the converted model, the source connection and the target connection chosen, OK. */
  private static void moveData(MdConnection model, String source) throws Exception {
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationDataMove"))::performAction);
    Dialog move = waitForDialog(JComboBox.class);
    SwingUtilities.invokeAndWait(() -> {
      List<JComboBox> boxes = FilesMenuTest.all(move, JComboBox.class);
      for (int i = 0; i < boxes.get(0).getItemCount(); i++) {
        if (((oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode) boxes.get(0).getItemAt(i)).getMdConnection().getKey().equals(model.getKey())) {
          boxes.get(0).setSelectedIndex(i);
        }
      }
      boxes.get(1).setSelectedItem(source);
      boxes.get(2).setSelectedItem("migration-target");
      FilesMenuTest.all(move, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow().doClick();
    });
  }

  @Test
  @Order(14)
  void wizardFinishConvertsTheCapturedModel() throws Exception {
    Path dir = Files.createTempDirectory("qm-convert");
    PersistenceManager pm = new PersistenceManager(repository);
    MdConnection model = convertByWizard(pm, "shop convert", dir, captureFiles(dir));
    List<String> columns = new ArrayList<>();
    List<String> constraints = new ArrayList<>();
    listModel(pm, model, columns, constraints);
    assertEquals(Arrays.asList("shop.customers.id NUMBER(10,0)", "shop.customers.name VARCHAR2(40)", "shop.orders.id NUMBER(10,0)",
        "shop.orders.customer_id NUMBER(10,0)", "shop.orders.total NUMBER(10,2)"), columns);
    assertTrue(constraints.contains("orders FOREIGN KEY fk_customer") && constraints.contains("customers PK PRIMARY"), constraints::toString);
    assertEquals("/*CONVERTED COMPLETE*/", model.getComments());
    converted.put("oracle.dbtools.migration.workbench.plugin.MySQLPlugin", model);
    // Migration Projects: the model's converted objects list the converted schema's tables, a table's viewer its columns
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("MigrationProjectNavigator.SHOW_NAVIGATOR"))::performAction);
    javax.swing.JTree tree = MigrationAddin.getNavigatorWindow().getTree().getTree();
    javax.swing.tree.TreeNode row = (javax.swing.tree.TreeNode) tree.getModel().getRoot();
    for (long end = System.currentTimeMillis() + 30_000; !labels(row).contains("shop convert") && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    for (String label : new String[] {"shop convert", null, "Converted", null, null, "Tables"}) {
      row = expand(tree, row, label);
    }
    assertEquals(List.of("customers", "orders"), labels(row));
    assertEquals(List.of("id NUMBER", "name VARCHAR2"), viewedColumns(tree, row, "customers"));
  }

  /**
   * Each declared plug-in's data type map and default value rules convert its offline capture
   * (orders 11 to 13), as the convert step does: the converted model lists the tables' columns in
   * the target's types, a default of the current date the target's.
   */
  @Test
  @Order(14)
  void eachPluginConvertsItsCapturedModel() throws Exception {
    java.util.Map<String, List<String>> expected = java.util.Map.of(
        "oracle.dbtools.migration.workbench.plugin.Teradata13Plugin", Arrays.asList("sales.customers.cid NUMBER(10,0)", "sales.notes.body NVARCHAR2(400)",
            "sales.orders.cust NUMBER(10,0)", "sales.orders.id NUMBER(10,0)", "sales.orders.status VARCHAR2(20)", "sales.orders.total NUMBER(10,2)", "sales.orders.valid VARCHAR2(28)"),
        "oracle.dbtools.migration.workbench.plugin.Sybase12Plugin", Arrays.asList("dbo_shop.customers.id NUMBER(10,0)",
            "dbo_shop.customers.name VARCHAR2(40)", "dbo_shop.orders.customer_id NUMBER(10,0)", "dbo_shop.orders.id NUMBER(10,0)",
            "dbo_shop.orders.total NUMBER(10,2)"),
        "oracle.dbtools.migration.workbench.plugin.MSAccessPlugin", Arrays.asList("shop.Lines.OrderID NUMBER(10,0)", "shop.Orders.Customer VARCHAR2(50)",
            "shop.Orders.ID NUMBER(10,0)", "shop.Orders.Note VARCHAR2(20)", "shop.Orders.Paid NUMBER(1,0)", "shop.Orders.Placed DATE"),
        "oracle.dbtools.migration.workbench.plugin.PostgreSQL9Plugin", Arrays.asList("shop.orders.id NUMBER(10,0)", "shop.orders.note CLOB",
            "shop.orders.paid NUMBER(1,0)"),
        "oracle.dbtools.migration.workbench.plugin.SQLServer7Plugin", Arrays.asList("dbo_shop.customers.id NUMBER(10,0)",
            "dbo_shop.customers.name VARCHAR2(40)", "dbo_shop.orders.customer_id NUMBER(10,0)", "dbo_shop.orders.id NUMBER(10,0)",
            "dbo_shop.orders.ts RAW(8)"), // a timestamp, SQL Server's row version, eight bytes (it stayed timestamp, the target's date and time)
        "oracle.dbtools.migration.workbench.plugin.SQLServer2000Plugin", Arrays.asList("dbo_shop.customers.id NUMBER(10,0)",
            "dbo_shop.customers.name VARCHAR2(40)", "dbo_shop.orders.id NUMBER(10,0)", "dbo_shop.orders.total NUMBER(10,2)"));
    assertEquals(expected.keySet(), captured.keySet());
    PersistenceManager pm = new PersistenceManager(repository);
    for (java.util.Map.Entry<String, MdConnection> e : captured.entrySet()) {
      oracle.dbtools.migration.workbench.core.MigrationPlugin plugin = MigrationAddin.findPlugin(e.getKey());
      oracle.dbtools.metadata.persistence.DBObjectId map = oracle.dbtools.migration.convert.ConvertUtils.persistMap(pm, e.getValue().getProjectId(),
          "Default", oracle.dbtools.migration.convert.ConvertUtils.getDefaultMapFromSupportedMap(plugin.getSupportedDataTypesMap()));
      oracle.dbtools.migration.convert.ConverterWorker worker = new oracle.dbtools.migration.convert.ConverterWorker(pm, e.getValue().getKey(),
          plugin.getConverter(), map, oracle.dbtools.migration.workbench.core.MigrationFilterUtil.getFullFilter());
      assertTrue(worker.runConvert(), e.getKey());
      converted.put(e.getKey(), worker.getConvertedConnection());
      List<String> columns = new ArrayList<>();
      listModel(pm, worker.getConvertedConnection(), columns, new ArrayList<>());
      assertEquals(expected.get(e.getKey()), columns.stream().sorted().collect(java.util.stream.Collectors.toList()), e.getKey());
      if (e.getKey().endsWith("PostgreSQL9Plugin")) {
        // a serial column converts as an identity column, without its default (nextval of the source's sequence)
        assertEquals(List.of("1 null"), query("SELECT p.VALUE, c.DEFAULT_VALUE FROM MGV_ALL_TABLES t JOIN MD_COLUMNS c ON c.TABLE_ID_FK = t.TABLE_ID"
            + " LEFT JOIN MD_ADDITIONAL_PROPERTIES p ON p.REF_ID_FK = c.ID AND p.PROP_KEY = 'SEEDVALUE' WHERE c.COLUMN_NAME = 'id' AND t.CONNECTION_ID = "
            + worker.getConvertedConnection().getKey(), r -> r.getString(1) + " " + r.getString(2)));
      }
    }
    // Sybase's and SQL Server's identity columns (status 0x80, their customers.id) the target's, numbered from 1, as PostgreSQL's
    // serial (they were plain columns, numbered by nothing)
    for (String plugin : List.of("oracle.dbtools.migration.workbench.plugin.Sybase12Plugin", "oracle.dbtools.migration.workbench.plugin.SQLServer7Plugin")) {
      assertEquals(List.of("customers.id 1"), query("SELECT t.TABLE_NAME, c.COLUMN_NAME, p.VALUE FROM MGV_ALL_TABLES t JOIN MD_COLUMNS c ON c.TABLE_ID_FK = t.TABLE_ID"
          + " JOIN MD_ADDITIONAL_PROPERTIES p ON p.REF_ID_FK = c.ID AND p.PROP_KEY = 'REALIDENTITY' WHERE t.CONNECTION_ID = " + converted.get(plugin).getKey(),
          r -> r.getString(1) + "." + r.getString(2) + " " + r.getString(3)), plugin);
    }
    // a PostgreSQL boolean's default becomes the number the type map makes of it (false was kept, which NUMBER(1) refuses)
    assertEquals(List.of("0", "false"), query("SELECT DEFAULT_VALUE FROM MD_COLUMNS WHERE COLUMN_NAME = 'paid' ORDER BY 1", r -> r.getString(1)));
    // Access's: a Yes/No's No the 0 Access stores, a text in its double quotes the target's literal (No and '"none"' were kept, which the target refuses
    // or takes with the quotes), Date() the target's date
    assertEquals(List.of("Note 'none'", "Paid 0", "Placed SYSDATE"), query("SELECT c.COLUMN_NAME, c.DEFAULT_VALUE FROM MD_COLUMNS c JOIN MGV_ALL_TABLES t"
        + " ON c.TABLE_ID_FK = t.TABLE_ID WHERE t.CONNECTION_ID = " + converted.get("oracle.dbtools.migration.workbench.plugin.MSAccessPlugin").getKey()
        + " AND c.DEFAULT_VALUE IS NOT NULL ORDER BY 1", r -> r.getString(1) + " " + r.getString(2)));
    // each converted model's generated master.sql runs whole on the program's own database, in its folder under SqlCli as a user
    // runs it (SQL Server's defaults in parentheses were refused)
    for (java.util.Map.Entry<String, MdConnection> e : converted.entrySet()) {
      String ran = generateAndRun(pm, e.getValue(), e.getKey().substring(e.getKey().lastIndexOf('.') + 1), false);
      assertTrue(ran.contains("Creating table") && !ran.contains("Error"), e.getKey() + "\n" + ran);
    }
  }

  /**
   * A conversion's migration log lists its own transformed defaults alone (each listed those of every conversion before it in
   * the IDE's run: they were kept on the shared Convert phase).
   */
  @Test
  @Order(15)
  void aConversionsLogListsItsOwnTransformedDefaults() throws Exception {
    String access = "oracle.dbtools.migration.workbench.plugin.MSAccessPlugin";
    PersistenceManager pm = new PersistenceManager(repository);
    oracle.dbtools.migration.workbench.core.MigrationPlugin plugin = MigrationAddin.findPlugin(access);
    List<Integer> listed = new ArrayList<>();
    java.util.logging.Handler handler = new java.util.logging.Handler() {
      public void publish(java.util.logging.LogRecord r) {
        if ("ConverterWorker.79".equals(r.getMessage()) || "Column defaults were transformed {0}".equals(r.getMessage())) {
          listed.add(((oracle.dbtools.migration.workbench.core.logging.LogInfo) r.getParameters()[0]).getChildRecords().size());
        }
      }
      public void flush() { }
      public void close() { }
    };
    java.util.logging.Logger log = java.util.logging.Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
    log.addHandler(handler);
    try {
      for (int i = 0; i < 2; i++) {
        oracle.dbtools.metadata.persistence.DBObjectId map = oracle.dbtools.migration.convert.ConvertUtils.persistMap(pm, captured.get(access).getProjectId(),
            "Default", oracle.dbtools.migration.convert.ConvertUtils.getDefaultMapFromSupportedMap(plugin.getSupportedDataTypesMap()));
        assertTrue(new oracle.dbtools.migration.convert.ConverterWorker(pm, captured.get(access).getKey(), plugin.getConverter(), map,
            oracle.dbtools.migration.workbench.core.MigrationFilterUtil.getFullFilter()).runConvert());
      }
    } finally {
      log.removeHandler(handler);
    }
    // Access's three defaults (No, "none", Date()), once each conversion
    assertEquals(List.of(3, 3), listed);
  }

  /** The Access dialog's chooser of Access connections opens among saved connections of no type (it threw a NullPointerException). */
  @Test
  void accessConnectionChooserOpensAmongConnectionsOfNoType() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("RaptorConnectionType", "ACCESS");
    Connections.getInstance().addConnection("access-shop", p);
    try {
      oracle.dbtools.migration.workbench.plugin.ConnectionPanel panel = new oracle.dbtools.migration.workbench.plugin.ConnectionPanel("Access", false);
      assertEquals("access-shop", FilesMenuTest.all(panel, JComboBox.class).get(0).getSelectedItem());
    } finally {
      Connections.getInstance().removeConnection("access-shop");
    }
  }

  /** An Access text default with an apostrophe, in Access's double quotes, converts as the target's literal (it was kept, which the target refuses). */
  @Test
  void accessTextDefaultWithAnApostropheConvertsAsALiteral() throws Exception {
    MdColumn column = new MdColumn(null, "Owner", 1);
    column.setColumnType("VARCHAR2");
    column.setDefaultValue("\"O'Brien\"");
    new oracle.dbtools.migration.workbench.plugin.MSAccessConverter().convertObject(column, "ACCESS_HAS_DEFAULT", null);
    assertEquals("'O''Brien'", column.getDefaultValue());
  }

  /** Teradata's preferences page, opened and left, keeps FastExport as stored: off stays off (leaving the page turned it on). */
  @Test
  void teradataPageLeftKeepsFastExportOff() throws Exception {
    oracle.dbtools.raptor.config.DBConfig.getInstance().putBoolean("TERADATAUSEFEXP", false);
    Namespace ns = new Namespace();
    ns.put(TraversableContext.PROPERTY_STORAGE, Preferences.getPreferences());
    TraversableContext tc = new TraversableContext(ns, TraversableContext.FORWARD_TRAVERSAL);
    SwingUtilities.invokeAndWait(() -> {
      oracle.dbtools.migration.workbench.plugin.TeradataPreferencePanel page = new oracle.dbtools.migration.workbench.plugin.TeradataPreferencePanel();
      page.onEntry(tc);
      try {
        page.onExit(tc);
      } catch (oracle.ide.panels.TraversalException e) {
        throw new IllegalStateException(e);
      }
    });
    assertFalse(oracle.dbtools.migration.workbench.plugin.TeradataPreferencePanel.isUseFExp());
  }

  /**
   * A PostgreSQL SET column converted in a schema whose repository rows hold no tokenizer function (an earlier run's was not
   * kept: rolled back, or in a repository made again, whose ids start over) gets the function again before its trigger; once
   * the function is saved in the schema, the trigger alone (the function was left out after the first run for good).
   */
  @Test
  @Order(14)
  void aPostgresqlSetColumnGetsTheTokenizerWhileItsSchemaHasNone() throws Exception {
    PersistenceManager pm = new PersistenceManager(repository);
    String table = query("SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = "
        + captured.get("oracle.dbtools.migration.workbench.plugin.PostgreSQL9Plugin").getKey(), r -> r.getString(1)).get(0);
    MdColumn column = new MdColumn(new oracle.dbtools.metadata.persistence.DBObjectId(Long.parseLong(table)), "sizes", 9);
    column.setNullable("Y");
    column.addProperty("SET", "S", null);
    column.addProperty("SET", "M", null);
    oracle.dbtools.migration.workbench.postgresql.PostgreSQLConverter converter = new oracle.dbtools.migration.workbench.postgresql.PostgreSQLConverter();
    converter.convertObject(column, "SET", pm); // an earlier run's, not kept
    oracle.dbtools.metadata.persistence.PersistableObject[] derived = converter.convertObject(column, "SET", pm).getDerivedObjects();
    assertTrue(derived.length == 2 && derived[0] instanceof oracle.dbtools.metadata.persistence.MdStoredProgram, Arrays.toString(derived));
    derived[0].save(pm);
    try {
      assertEquals(1, converter.convertObject(column, "SET", pm).getDerivedObjects().length);
    } finally {
      derived[0].delete(pm);
    }
  }

  /**
   * With the generation's setting of a file per object type (or per object), the master script reaches each table's
   * CREATE TABLE through the schema's master and its post script: the schema's master held its connections alone and the
   * main master called a post script under a folder where none is written.
   */
  @Test
  @Order(15)
  void generationInFilesPerObjectTypeReachesEachObject() throws Exception {
    PersistenceManager pm = new PersistenceManager(repository);
    MdConnection model = converted.get("oracle.dbtools.migration.workbench.plugin.Sybase12Plugin");
    for (int option : new int[] {1, 2}) {
      MigrationAddin.getMigrationConfig().setFileOutputOption(option);
      Path dir = Files.createTempDirectory("generate-files");
      try (java.io.PrintStream master = new java.io.PrintStream(Files.newOutputStream(dir.resolve("master.sql")))) {
        oracle.dbtools.migration.generate.GenerateWorker generate = new oracle.dbtools.migration.generate.GenerateWorker(pm, model.getKey(),
            new oracle.dbtools.migration.generate.SimpleGenerationOutputStream(master), oracle.dbtools.migration.workbench.core.MigrationFilterUtil.getFullFilter(), false);
        generate.setOutputDir(dir.toString());
        generate.setProjectName("files");
        assertTrue(generate.runGenerate(false));
      } finally {
        MigrationAddin.getMigrationConfig().setFileOutputOption(0);
      }
      StringBuilder reached = new StringBuilder();
      java.util.Deque<String> scripts = new java.util.ArrayDeque<>(List.of("master.sql"));
      while (!scripts.isEmpty()) {
        Path script = dir.resolve(scripts.pop());
        assertTrue(Files.isRegularFile(script), script.toString());
        for (String line : Files.readAllLines(script)) {
          if (line.startsWith("@")) {
            scripts.push(line.substring(1));
          } else {
            reached.append(line).append('\n');
          }
        }
      }
      assertTrue(reached.indexOf("CREATE TABLE customers (") >= 0 && reached.indexOf("CREATE INDEX orders_cust") >= 0
          && reached.indexOf("FOREIGN KEY (customer_id) REFERENCES customers") >= 0, reached.toString());
      // the status report of all schemas calls each schema's, as written (it called <schema>/report.sql, which is not)
      for (String line : Files.readAllLines(dir.resolve("reportallstatus.sql"))) {
        assertTrue(!line.startsWith("@") || Files.isRegularFile(dir.resolve(line.substring(1))), line);
      }
    }
  }

  /** A table with a comment keeps its CREATE TABLE as the native SQL its generation saves (the COMMENT ON TABLE took its place). */
  @Test
  @Order(15)
  void generationOfACommentedTableSavesItsCreateTable() throws Exception {
    PersistenceManager pm = new PersistenceManager(repository);
    MdConnection model = converted.get("oracle.dbtools.migration.workbench.plugin.Sybase12Plugin");
    String customers = "SELECT t.ID FROM MD_TABLES t JOIN MD_SCHEMAS s ON t.SCHEMA_ID_FK = s.ID JOIN MD_CATALOGS g ON s.CATALOG_ID_FK = g.ID"
        + " WHERE g.CONNECTION_ID_FK = " + model.getKey() + " AND UPPER(t.TABLE_NAME) = 'CUSTOMERS'";
    try (Statement s = repository.createStatement()) {
      s.executeUpdate("UPDATE MD_TABLES SET COMMENTS = 'the buyers' WHERE ID IN (" + customers + ")");
    }
    try {
      generate(pm, model, "commented");
      List<String> sql = query("SELECT NATIVE_SQL FROM MD_TABLES WHERE ID IN (" + customers + ")", r -> r.getString(1));
      assertEquals(1, sql.size());
      assertTrue(sql.get(0).contains("CREATE TABLE customers ("), sql.get(0));
    } finally {
      try (Statement s = repository.createStatement()) {
        s.executeUpdate("UPDATE MD_TABLES SET COMMENTS = NULL WHERE ID IN (" + customers + ")");
      }
    }
  }

  /**
   * The command line's generate then runsql (-actions=generate,runsql -conn=NAME -output=DIR) on a converted model: generate's
   * script, run through the script runner on the connection, makes the model's users and tables there (runsql ran the script's
   * path as a statement, and the script, written under DIR/gen, included a password definition written into DIR).
   */
  @Test
  @Order(15)
  void commandLineGeneratesThenRunsTheScript() throws Exception {
    MdConnection model = converted.get("oracle.dbtools.migration.workbench.plugin.Sybase12Plugin");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("migration-cmdline-target", p);
    Path out = Files.createTempDirectory("cmdline-generate");
    dropUsers("CREATE USER dbo_shop CREATE USER Emulation"); // the users the script makes, where another test left them
    new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-actions=generate,runsql",
        "-conn=migration-cmdline-target", "-output=" + out, "-convertedmodel=" + model.getKey()).call();
    String log = Files.readString(out.resolve("log").resolve("log.txt"));
    assertTrue(log.contains("runsql completed successfully"), log);
    assertEquals(List.of("CUSTOMERS", "ORDERS"), query("SELECT TABLE_NAME FROM ALL_TABLES WHERE OWNER = 'DBO_SHOP' ORDER BY 1", r -> r.getString(1)));
    try (java.util.stream.Stream<Path> gen = Files.list(out.resolve("gen"))) {
      dropUsers(Files.readString(gen.filter(f -> f.getFileName().toString().startsWith("generated-")).findFirst().orElseThrow()));
    }
  }

  /**
   * The command line's mkconn of a repository user (-connDetails=NAME:mkrepouser:USER/PASSWORD:CONNECTION)
   * with a ";" in the password runs its CREATE USER whole and goes on to the grants (the password went unquoted into CREATE USER, which
   * was cut there: "ss" run as a statement). The emulator has no ALTER USER QUOTA, the script's last statement, so the command fails after.
   */
  @Test
  @Order(15)
  void commandLineMkrepouserTakesASemicolonInThePassword() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("migration-mkrepouser-super", p);
    try {
      new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-actions=mkconn",
          "-connDetails=migration-mkrepouser:mkrepouser:mig_semi/p;ss:migration-mkrepouser-super").call();
    } catch (Exception e) {
      assertTrue(String.valueOf(e.getMessage()).contains("\"USER\""), e.getMessage()); // ALTER USER, after the grants
    }
    try {
      assertEquals(List.of("CONNECT", "RESOURCE"), query("SELECT GRANTED_ROLE FROM DBA_ROLE_PRIVS WHERE GRANTEE = 'MIG_SEMI' ORDER BY 1", r -> r.getString(1)));
    } finally {
      try (Statement s = repository.createStatement()) {
        s.execute("REVOKE CONNECT, RESOURCE FROM mig_semi");
      }
      dropUsers("CREATE USER mig_semi");
      Connections.getInstance().removeConnection("migration-mkrepouser-super");
    }
  }

  /** The command line's log (-output's log/log.txt) of mkconn's repository user hides its password, as the MCP tools log SQL (runsql echoed it). */
  @Test
  @Order(15)
  void commandLineMkrepouserLogsNoPassword() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("migration-pwlog-super", p);
    Path out = Files.createTempDirectory("mkconn-log");
    try {
      new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-actions=mkconn", "-output=" + out,
          "-connDetails=migration-pwlog:mkrepouser:mig_pwlog/Zq7secret:migration-pwlog-super").call();
    } catch (Exception e) {
      // ALTER USER QUOTA, after the grants (the emulator has none)
    }
    try {
      String log = Files.readString(out.resolve("log").resolve("log.txt"));
      assertTrue(log.contains("IDENTIFIED BY *****"), log);
      assertFalse(log.contains("Zq7secret"), log);
    } finally {
      try (Statement s = repository.createStatement()) {
        s.execute("REVOKE CONNECT, RESOURCE FROM mig_pwlog");
      }
      dropUsers("CREATE USER mig_pwlog");
      Connections.getInstance().removeConnection("migration-pwlog-super");
    }
  }

  /** The command line's runsql of statements (not a file) keeps a ";" inside a quoted value (it was cut there). */
  @Test
  @Order(15)
  void commandLineRunsqlKeepsASemicolonInAQuotedValue() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("migration-runsql", p);
    try {
      new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-actions=runsql",
          "-conn=migration-runsql", "-sql=create table runsql_note (v varchar2(9)); insert into runsql_note values ('a;b')").call();
      try (Statement s = Connections.getInstance().getConnection("migration-runsql").createStatement(); ResultSet rs = s.executeQuery("SELECT V FROM RUNSQL_NOTE")) {
        assertTrue(rs.next());
        assertEquals("a;b", rs.getString(1));
      }
    } finally {
      try (Statement s = Connections.getInstance().getConnection("migration-runsql").createStatement()) {
        s.execute("DROP TABLE RUNSQL_NOTE");
      } catch (java.sql.SQLException e) {
        // not made
      }
      Connections.getInstance().removeConnection("migration-runsql");
    }
  }

  /**
   * The command line's qm without a target connection (-actions=qm -ocp=FILE, no -conn: its generation mode is then the one
   * without a target) captures the offline files into the project and converts them (two tables in each model); the target's
   * identifier, a null name qualified by the host's connection key, was null, which the task's settings (a Hashtable) refused
   * with a NullPointerException first.
   */
  @Test
  @Order(15)
  void commandLineQuickMigrateRunsWithoutATarget() throws Exception {
    Path dir = Files.createTempDirectory("qm-no-target");
    Properties props = captureFiles(dir);
    Path ocp = dir.resolve("mysql.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(ocp)) {
      props.store(out, null);
    }
    new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-actions=qm", "-ocp=" + ocp,
        "-output=" + Files.createTempDirectory("qm-no-target-out"), "-project=qm no target").call();
    assertEquals(4, capturedTables("qm no target", 4));
  }

  /** The command line's qm of an -ocp file that is not there fails (the task's failure was logged and qm ended "completed successfully"). */
  @Test
  @Order(15)
  void commandLineQuickMigrateOfAMissingFileFails() throws Exception {
    Path dir = Files.createTempDirectory("qm-missing");
    java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
    java.io.PrintStream out = System.out, err = System.err;
    System.setOut(new java.io.PrintStream(printed, true));
    System.setErr(new java.io.PrintStream(printed, true));
    try {
      org.junit.jupiter.api.Assertions.assertThrows(oracle.dbtools.raptor.backgroundTask.TaskException.class,
          new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-actions=qm",
              "-ocp=" + dir.resolve("none.ocp"), "-dblist=shop", "-output=" + dir, "-project=qm missing")::call);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    assertFalse(printed.toString().contains("completed successfully"), printed::toString);
  }

  /**
   * The command line's capture of an -ocp that is a folder fails and says why (the file's message was made and dropped: the
   * capture ended "completed successfully", having captured nothing).
   */
  @Test
  @Order(15)
  void commandLineCaptureOfAFolderSaysWhyItFails() throws Exception {
    Path dir = Files.createTempDirectory("capture-folder");
    java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
    java.io.PrintStream out = System.out, err = System.err;
    System.setOut(new java.io.PrintStream(printed, true));
    System.setErr(new java.io.PrintStream(printed, true));
    try {
      org.junit.jupiter.api.Assertions.assertThrows(oracle.dbtools.raptor.backgroundTask.TaskException.class,
          new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-actions=capture", "-ocp=" + dir)::call);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    assertTrue(printed.toString().contains("capture: The file " + dir.getFileName() + " does not exist."), printed::toString);
    assertFalse(printed.toString().contains("completed successfully"), printed::toString);
  }

  /**
   * The command line's generate -model=latest on a repository with no converted model says it found none ("Unable to locate
   * converted model"): the newest converted model was -1 for none, which generate took for an id ("NoSuchObjectException:
   * MD_CONNECTIONS -1").
   */
  @Test
  @Order(15)
  void commandLineGenerateOfTheLatestModelSaysThereIsNone() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    p.setProperty("user", "MIGNOMODEL");
    try (Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement s = c.createStatement()) {
      s.execute("CREATE USER MIGNOMODEL IDENTIFIED BY pw");
    }
    Connections.getInstance().addConnection("migration-no-model", p);
    RunRepositoryScripts scripts = new RunRepositoryScripts(Connections.getInstance().getConnection("migration-no-model"));
    scripts.setMode(RunRepositoryScripts.CREATE_REPOSITORY);
    scripts.setScript("CREATE_REPOSITORY.sql");
    scripts.run();
    assertEquals(Boolean.TRUE, scripts.getSuccess()); // the MIGRATION routines another user's repository made are taken as made
    java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
    java.io.PrintStream out = System.out, err = System.err;
    String open = MigrationAddin.isRepositoryOpen() ? MigrationAddin.getRepositoryConnectionName() : null;
    String chosen = MigrationAddin.getMigrationConfig().getDefaultRepository();
    try {
      assertTrue(RepositoryManager.findOrCreateRepositoryTables("migration-no-model", false));
      WorksheetTest.waitUntil(() -> "migration-no-model".equals(MigrationAddin.getRepositoryConnectionName()), () -> "the repository opened");
      System.setOut(new java.io.PrintStream(printed, true));
      System.setErr(new java.io.PrintStream(printed, true));
      org.junit.jupiter.api.Assertions.assertThrows(oracle.dbtools.raptor.backgroundTask.TaskException.class,
          new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-actions=generate",
              "-model=latest", "-output=" + Files.createTempDirectory("generate-no-model"))::call);
    } finally {
      System.setOut(out);
      System.setErr(err);
      MigrationAddin.getMigrationConfig().setDefaultRepository(chosen);
      MigrationAddin.disconnectRepository();
      if (open != null) {
        MigrationAddin.openRepository(open);
      }
      Connections.getInstance().removeConnection("migration-no-model");
    }
    assertTrue(printed.toString().contains("Unable to locate converted model"), printed::toString);
    assertFalse(printed.toString().contains("MD_CONNECTIONS -1"), printed::toString);
  }

  /**
   * Generates the converted model's scripts into a new folder and runs its master.sql there under SqlCli on the program's own
   * database, as a user runs it, its users (the schemas it makes) dropped first, and after unless kept; SqlCli's output.
   */
  private static String generateAndRun(PersistenceManager pm, MdConnection model, String project, boolean keep) throws Exception {
    Path dir = generate(pm, model, project);
    dropUsers(Files.readString(dir.resolve("master.sql")));
    String ran = runMaster(dir);
    if (!keep) {
      dropUsers(Files.readString(dir.resolve("master.sql")));
    }
    return ran;
  }

  /** The converted model's scripts generated into a new folder (its master.sql). */
  private static Path generate(PersistenceManager pm, MdConnection model, String project) throws Exception {
    Path dir = Files.createTempDirectory("generate");
    try (java.io.PrintStream master = new java.io.PrintStream(Files.newOutputStream(dir.resolve("master.sql")))) {
      oracle.dbtools.migration.generate.GenerateWorker generate = new oracle.dbtools.migration.generate.GenerateWorker(pm, model.getKey(),
          new oracle.dbtools.migration.generate.SimpleGenerationOutputStream(master), oracle.dbtools.migration.workbench.core.MigrationFilterUtil.getFullFilter(), false);
      generate.setOutputDir(dir.toString());
      generate.setProjectName(project);
      assertTrue(generate.runGenerate(false), project);
    }
    return dir;
  }

  /**
   * The folder's master.sql run by the command line in this process (on this run's database), as a user runs it in its
   * folder: the IDE's own script listeners, here only because the IDE runs in the same process (the worksheet's takes the
   * DBMS output pane's state of a script's connection, of which the command line's login has none), are left out meanwhile.
   */
  static String runMaster(Path dir) {
    List<oracle.dbtools.raptor.newscriptrunner.CommandListener> scripts = oracle.dbtools.raptor.newscriptrunner.CommandRegistry.getListeners(null, null)
        .getOrDefault(oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType.G_S_BEFOREAFTER_SCRIPT, new java.util.ArrayList<>());
    List<oracle.dbtools.raptor.newscriptrunner.CommandListener> ide = new java.util.ArrayList<>(scripts);
    ide.removeIf(l -> !l.getClass().getName().startsWith("oracle.dbtools.worksheet."));
    scripts.removeAll(ide);
    try {
      java.io.ByteArrayOutputStream ran = new java.io.ByteArrayOutputStream();
      new oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli(ran).run(new String[] {"-s", "system/pw@jdbc:emulator"},
          new java.io.ByteArrayInputStream(("pushd " + dir + "\n@master.sql\n").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
      return ran.toString();
    } finally {
      scripts.addAll(ide);
    }
  }

  /** The users a master script creates dropped where they stand (DROP USER ... CASCADE). */
  private static void dropUsers(String master) throws Exception {
    java.util.regex.Matcher users = java.util.regex.Pattern.compile("CREATE USER (\\w+)").matcher(master);
    try (Statement s = repository.createStatement()) {
      while (users.find()) {
        if (!query("SELECT USERNAME FROM ALL_USERS WHERE USERNAME = '" + users.group(1).toUpperCase() + "'", r -> r.getString(1)).isEmpty()) {
          s.execute("DROP USER " + users.group(1) + " CASCADE");
        }
      }
    }
  }

  /**
   * The conversion's rules: names the target takes (a reserved word with '_', cut to 30 bytes
   * when long identifiers are off, a clash numbered), a duplicate foreign key dropped, a unique key
   * added for a foreign key to other columns, and an identity column emulated by a sequence and a
   * trigger when the target's identity columns are off.
   */
  @Test
  @Order(14)
  void conversionMakesTheModelTheTargets() throws Exception {
    Path dir = Files.createTempDirectory("qm-rules");
    Properties ocp = captureFiles(dir);
    Files.writeString(dir.resolve("tables.txt"), "shop;select\nshop;orders\n");
    Files.writeString(dir.resolve("columns.txt"), String.join("\n", "shop;select;id;int(11);NO;PRI;;auto_increment",
        "shop;select;date;varchar(30);YES;;;", "shop;select;a long column name of more than thirty;int(11);YES;;;",
        "shop;select;a long column name of more than thirty bytes;int(11);YES;;;", "shop;orders;id;int(11);NO;PRI;;",
        "shop;orders;Größenveränderungsmöglichkeiten;int(11);YES;;;",
        "shop;orders;note;varchar(30);YES;MUL;;") + "\n");
    Files.writeString(dir.resolve("maxcol.txt"), "shop;select;id;2999999999\n"); // past a 32-bit start
    Files.writeString(dir.resolve("indexes.txt"), "shop;select;0;PRIMARY;1;id;A;2;NULL;NULL;\nshop;orders;0;PRIMARY;1;id;A;2;NULL;NULL;\n");
    Files.writeString(dir.resolve("constraints.txt"), String.join("\n", "-- `shop`.`orders`", "CREATE TABLE `orders` (",
        "  `id` int(11) NOT NULL,", "  PRIMARY KEY (`id`),", "  CONSTRAINT `fk_a` FOREIGN KEY (`note`) REFERENCES `select` (`date`),",
        "  CONSTRAINT `fk_b` FOREIGN KEY (`note`) REFERENCES `select` (`date`)", ")") + "\n");
    MigrationAddin.getMigrationConfig().setisOracle128ByteIdentifier(false);
    MigrationAddin.getConfigurationData().setIdentityCols(false);
    PersistenceManager pm = new PersistenceManager(repository);
    MdConnection model;
    try {
      model = convertByWizard(pm, "shop rules", dir, ocp);
    } finally {
      MigrationAddin.getMigrationConfig().setisOracle128ByteIdentifier(true);
      MigrationAddin.getConfigurationData().setIdentityCols(true);
    }
    List<String> columns = new ArrayList<>();
    List<String> constraints = new ArrayList<>();
    listModel(pm, model, columns, constraints);
    // cut to 30 bytes, not 30 characters (34 bytes), which the target refuses
    assertEquals(Arrays.asList("shop.orders.Größenveränderungsmöglichk NUMBER(10,0)", "shop.orders.id NUMBER(10,0)", "shop.orders.note VARCHAR2(30)", "shop.select_.a_long_column_name_of_more_t_1 NUMBER(10,0)",
        "shop.select_.a_long_column_name_of_more_tha NUMBER(10,0)", "shop.select_.date_ VARCHAR2(30)", "shop.select_.id NUMBER(10,0)"),
        columns.stream().sorted().collect(java.util.stream.Collectors.toList()));
    assertEquals(Arrays.asList("orders FOREIGN KEY fk_a", "orders PK PRIMARY_1", "select_ PK PRIMARY", "select_ UNIQUE select__UK1"),
        constraints.stream().sorted().collect(java.util.stream.Collectors.toList()));
    assertEquals(Arrays.asList("ORIGINAL NAME:select"), query("SELECT t.COMMENTS FROM MD_TABLES t JOIN MGV_ALL_TABLES a ON a.TABLE_ID = t.ID"
        + " WHERE a.CONNECTION_ID = " + model.getKey() + " AND t.TABLE_NAME = 'select_'", r -> r.getString(1)));
    assertEquals(Arrays.asList("select_id_SEQ 3000000000 CREATE OR REPLACE TRIGGER select_id_TRG BEFORE INSERT ON select_ FOR EACH ROW BEGIN"
        + " IF :new.id IS NULL THEN SELECT select_id_SEQ.NEXTVAL INTO :new.id FROM DUAL; END IF; END;"),
        query("SELECT q.NAME, q.SEQ_START, g.NATIVE_SQL FROM MD_SEQUENCES q, MD_TRIGGERS g, MD_DERIVATIVES d, MD_DERIVATIVES e"
            + " WHERE d.DERIVED_CONNECTION_ID_FK = " + model.getKey() + " AND d.DERIVED_ID = q.ID AND e.SRC_ID = d.SRC_ID AND e.DERIVED_ID = g.ID",
            r -> r.getString(1) + " " + r.getLong(2) + " " + r.getString(3).replaceAll("\\s+", " ").trim()));
    // the trigger is in the model's generation order, which the generation writes (the scripts had the sequence, no trigger)
    assertEquals(List.of("select_id_TRG"), query("SELECT g.TRIGGER_NAME FROM MIGR_GENERATION_ORDER o JOIN MD_TRIGGERS g ON g.ID = o.OBJECT_ID"
        + " WHERE o.CONNECTION_ID_FK = " + model.getKey(), r -> r.getString(1)));
    // the unique key the foreign key needs is generated before it (it was not: the target refused fk_a, ORA-02270)
    String script = Files.readString(generate(pm, model, "shop rules").resolve("master.sql"));
    int key = script.indexOf("ALTER TABLE select_ ADD CONSTRAINT select__UK1 UNIQUE (date_)");
    assertTrue(key > 0 && key < script.indexOf("ADD CONSTRAINT fk_a FOREIGN KEY"), script);
    assertTrue(script.contains("CREATE SEQUENCE select_id_SEQ START WITH 3000000000 "), script);
  }

  /**
   * The conversion's log gives a name cut to 30 bytes its reason, too long (each was logged as a reserved
   * word: the length was read from the name already cut).
   */
  @Test
  @Order(14)
  void aNameCutToTheLimitIsLoggedAsTooLong() throws Exception {
    Path dir = Files.createTempDirectory("qm-limits");
    Properties ocp = captureFiles(dir);
    Files.writeString(dir.resolve("columns.txt"), "shop;orders;a_long_column_name_of_more_than_thirty;int(11);YES;;;\n", java.nio.file.StandardOpenOption.APPEND);
    PersistenceManager pm = new PersistenceManager(repository);
    oracle.dbtools.migration.workbench.core.MigrationPlugin plugin = MigrationAddin.findPlugin(ocp.getProperty("OfflinePluginIdentifier"));
    OfflineCapturer capturer = plugin.getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    capturer.captureInitialize(dir.toString(), ocp, new BasicMigrationStorer(pm));
    OfflineCaptureWorker capture = new OfflineCaptureWorker(capturer, "shop limits", ocp.getProperty("OfflinePluginIdentifier"));
    assertTrue(capture.runCapture());
    List<String> logged = new ArrayList<>();
    java.util.logging.Handler handler = new java.util.logging.Handler() {
      public void publish(java.util.logging.LogRecord r) {
        logged.add(r.getMessage());
        for (Object p : r.getParameters() == null ? new Object[0] : r.getParameters()) {
          if (p instanceof oracle.dbtools.migration.workbench.core.logging.LogInfo) {
            ((oracle.dbtools.migration.workbench.core.logging.LogInfo) p).getChildRecords().forEach(c -> logged.add(c.getMessage()));
          }
        }
      }
      public void flush() { }
      public void close() { }
    };
    java.util.logging.Logger log = java.util.logging.Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
    MigrationConfig config = MigrationAddin.getMigrationConfig();
    boolean was = config.isOracle128ByteIdentifier();
    config.setisOracle128ByteIdentifier(false);
    log.addHandler(handler);
    try {
      oracle.dbtools.metadata.persistence.DBObjectId map = oracle.dbtools.migration.convert.ConvertUtils.persistMap(pm, capture.getCapturedConnection().getProjectId(),
          "Default", oracle.dbtools.migration.convert.ConvertUtils.getDefaultMapFromSupportedMap(plugin.getSupportedDataTypesMap()));
      assertTrue(new oracle.dbtools.migration.convert.ConverterWorker(pm, capture.getCapturedConnection().getKey(), plugin.getConverter(), map,
          oracle.dbtools.migration.workbench.core.MigrationFilterUtil.getFullFilter()).runConvert());
    } finally {
      log.removeHandler(handler);
      config.setisOracle128ByteIdentifier(was);
    }
    assertTrue(logged.stream().anyMatch(m -> m.endsWith("a_long_column_name_of_more_than_thirty was renamed a_long_column_name_of_more_tha: the name is too long")),
        logged::toString);
  }

  /**
   * Without long VARCHAR2s a RAW holds 2000 bytes, so a varbinary(2001) converts as a BLOB and one of 2000
   * stays RAW (a RAW to 4000 was kept, which the target refuses, ORA-00910).
   */
  @Test
  @Order(14)
  void aRawPastTwoThousandBytesConvertsAsABlob() throws Exception {
    Path dir = Files.createTempDirectory("qm-raw");
    Properties ocp = captureFiles(dir);
    Files.writeString(dir.resolve("columns.txt"), "shop;orders;photo;varbinary(2001);YES;;;\nshop;orders;thumb;varbinary(2000);YES;;;\n",
        java.nio.file.StandardOpenOption.APPEND);
    boolean longVarchars = MigrationAddin.getConfigurationData().get32kChars();
    MigrationAddin.getConfigurationData().set32KChars(false);
    PersistenceManager pm = new PersistenceManager(repository);
    MdConnection model;
    try {
      model = convertByWizard(pm, "shop raw", dir, ocp);
    } finally {
      MigrationAddin.getConfigurationData().set32KChars(longVarchars);
    }
    List<String> columns = new ArrayList<>();
    listModel(pm, model, columns, new ArrayList<>());
    assertTrue(columns.contains("shop.orders.photo BLOB") && columns.contains("shop.orders.thumb RAW(2000)"), columns::toString);
  }

  /**
   * An online generation's master.sql, written in the IDE's encoding, has its password line put back in that encoding
   * (BaseGeneration.editMainMasterFile read and wrote it in the platform's: a name past ASCII was lost).
   */
  @Test
  @Order(14)
  void anOnlineGenerationsMasterKeepsItsNamesInTheIdesEncoding() throws Exception {
    Path dir = Files.createTempDirectory("qm-encoding");
    Properties ocp = captureFiles(dir);
    Files.writeString(dir.resolve("columns.txt"), "shop;orders;Zoë_表;varchar(40);YES;;;\n", java.nio.file.StandardOpenOption.APPEND);
    PersistenceManager pm = new PersistenceManager(repository);
    MdConnection model = convertByWizard(pm, "shop encoding", dir, ocp);
    String before = System.getProperty("ide.encoding");
    System.setProperty("ide.encoding", "UTF-16");
    try {
      Path out = Files.createTempDirectory("generate");
      oracle.dbtools.migration.generate.GenerateWorker generate;
      try (java.io.PrintStream master = new java.io.PrintStream(out.resolve("master.sql").toFile(), "UTF-16")) { // as FullMigrateTask opens it
        generate = new oracle.dbtools.migration.generate.GenerateWorker(pm, model.getKey(), new oracle.dbtools.migration.generate.SimpleGenerationOutputStream(master),
            oracle.dbtools.migration.workbench.core.MigrationFilterUtil.getFullFilter(), false);
        generate.setOutputDir(out.toString());
        generate.setProjectName("shop encoding");
        generate.isOnlineGenerationMode(true);
        assertTrue(generate.runGenerate(false));
      }
      generate.editMainMasterFile();
      String script = Files.readString(out.resolve("master.sql"), java.nio.charset.StandardCharsets.UTF_16);
      assertTrue(script.contains("Zoë_表 VARCHAR2(40)"), script);
    } finally {
      if (before == null) {
        System.clearProperty("ide.encoding");
      } else {
        System.setProperty("ide.encoding", before);
      }
    }
  }

  /** Walks the wizard to its convert page with the offline source and finishes: the converted model of the captured one. */
  private static MdConnection convertByWizard(PersistenceManager pm, String project, Path dir, Properties props) throws Exception {
    Path ocp = dir.resolve("mysql.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(ocp)) {
      props.store(out, null);
    }
    IdeAction open = IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"));
    SwingUtilities.invokeLater(open::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      toCapturePage(fsm, wizard, project, dir, ocp);
      next(fsm, wizard, ConvertPageMigration.class);
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
    String captured = "SELECT m.ID FROM MD_CONNECTIONS m JOIN MD_PROJECTS p ON m.PROJECT_ID_FK = p.ID WHERE p.PROJECT_NAME = '" + project + "'"
        + " AND m.STATUS = 'converted'";
    List<String> found = new ArrayList<>();
    // polled on a connection of its own: a query on the repository's connection, which the conversion uses meanwhile, closes its open result sets
    try (Connection watch = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement w = watch.createStatement()) {
      w.execute("SET SCHEMA MIGREPO");
      for (long end = System.currentTimeMillis() + 60_000; found.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200)) {
        try (ResultSet rs = w.executeQuery(captured)) {
          while (rs.next()) {
            found.add(rs.getString(1));
          }
        }
      }
    }
    assertEquals(1, found.size());
    CloseableIterator<?> converted = PersistenceUtility.getInstance(pm).getConvertedModelsForCapturedModel(
        new oracle.dbtools.metadata.persistence.DBObjectId(Long.parseLong(found.get(0))));
    assertTrue(converted.hasNext());
    return (MdConnection) converted.next();
  }

  /**
   * The scratch editor's command (142's ScratchEditorAddin, started by the host) opens a translation
   * scratch editor: a source worksheet beside its target, in the main window's editor area.
   */
  /**
   * The wizard's target step, offline, generates the converted model's scripts into the project's
   * folder: its master script creates the users and the tables with their keys; its offline data
   * move writes the scripts that load the source's data.
   */
  @Test
  @Order(15)
  void wizardGeneratesTheConvertedModelsScripts() throws Exception {
    Path dir = Files.createTempDirectory("qm-generate");
    Path ocp = dir.resolve("mysql.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(ocp)) {
      captureFiles(dir).store(out, null);
    }
    // a second database: each table is granted to the project's role and to the other schemas
    Files.writeString(dir.resolve("tables.txt"), "crm;people\n", java.nio.file.StandardOpenOption.APPEND);
    Files.writeString(dir.resolve("columns.txt"), "crm;people;name;varchar(40);YES;;;\ncrm;people;added;datetime;YES;;current_timestamp();\n"
        + "crm;people;since;date;YES;;curdate();\n",
        java.nio.file.StandardOpenOption.APPEND);
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      toCapturePage(fsm, wizard, "shop generate", dir, ocp);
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
    String sql = Files.readString(master);
    assertTrue(sql.contains("CREATE USER shop IDENTIFIED BY &shop_password"), sql);
    // the log is spooled to the project's name in quotes (SPOOL refused "shop generate.log", two words)
    assertTrue(sql.contains("SPOOL \"shop generate.log\"\n"), sql);
    // the worksheet the generation opens on the script shows each of its lines
    int[] lines = new int[1];
    for (long end = System.currentTimeMillis() + 30_000; lines[0] < 2 && System.currentTimeMillis() < end; Thread.sleep(200)) {
      SwingUtilities.invokeAndWait(() -> {
        oracle.ide.editor.Editor editor = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
        if (editor instanceof oracle.dbtools.worksheet.editor.Worksheet && editor.getContext().getNode().getURL().toString().endsWith(master.toString())) {
          oracle.javatools.editor.BasicEditorPane pane = FilesMenuTest.all((java.awt.Container) editor.getGUI(), oracle.javatools.editor.BasicEditorPane.class).get(0);
          lines[0] = pane.getUI().getRootView(pane).getView(0).getViewCount();
        }
      });
    }
    assertEquals(sql.split("\n").length + 1, lines[0]);
    // the auto-numbered id the target's identity column, after the greatest value taken (it was a plain column, numbered by nothing)
    assertTrue(sql.contains("CREATE TABLE customers (\n  id NUMBER(10, 0) GENERATED BY DEFAULT ON NULL AS IDENTITY (START WITH 43) NOT NULL,\n  name VARCHAR2(40)\n);"), sql);
    assertTrue(sql.contains("ALTER TABLE orders ADD CONSTRAINT fk_customer FOREIGN KEY (customer_id) REFERENCES customers (id) ON DELETE CASCADE ENABLE;"), sql);
    // the captured defaults: a text's, and MariaDB's current_timestamp() (curdate()) the target's current time (date)
    assertTrue(sql.contains("ALTER TABLE customers MODIFY (name DEFAULT 'none');") && sql.contains("ALTER TABLE people MODIFY (added DEFAULT SYSTIMESTAMP);")
        && sql.contains("ALTER TABLE people MODIFY (since DEFAULT SYSDATE);"), sql);
    assertTrue(sql.contains("GRANT ALL ON customers TO ROLE_shop_generate, crm;"), sql);
    // the script runs whole on the emulator, in its folder as a user runs it (its last foreign key, onto the identity, was refused)
    String ran = runMaster(dir);
    assertTrue(ran.contains("Creating table people") && !ran.contains("Error"), ran);
    // the offline data move's scripts: a schema's SQL*Loader script runs its pre and post scripts around a control file a table
    Path schema = dir.resolve("MySQL").resolve("shop");
    Path post = schema.resolve("control").resolve("post_load.sql");
    Path loader = schema.resolve("oracle_loader.sh");
    // the scripts are written while the move runs: wait for the last line the test reads
    for (long end = System.currentTimeMillis() + 60_000; !(Files.exists(post) && Files.exists(loader)
        && Files.readString(loader).contains("control/shop.customers.ctl")) && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertTrue(Files.readString(loader).contains("sqlldr \"$2/$3@$1\" control=control/shop.customers.ctl"), Files.readString(loader));
    assertTrue(Files.readString(schema.resolve("control").resolve("shop.customers.ctl")).contains("INTO TABLE shop.customers"));
    assertTrue(Files.exists(schema.resolve("control").resolve("pre_load.sql")));
  }

  @Test
  @Order(16)
  void scratchEditorOpensItsWorksheets() throws Exception {
    assertTrue(MigrationAddin.isRepositoryOpen());
    // Migration > Translation Scratch Editor
    javax.swing.JMenu menu = Ide.getMainWindow().getMenu("Migration");
    SwingUtilities.invokeAndWait(() -> java.util.Arrays.stream(menu.getMenuComponents()).map(javax.swing.JMenuItem.class::cast)
        .filter(i -> "Translation Scratch Editor".equals(i.getText())).findFirst().orElseThrow().doClick());
    oracle.ide.editor.Editor editor = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
    assertTrue(editor instanceof oracle.dbtools.migration.gui.DoubleWorksheet, String.valueOf(editor));
    oracle.dbtools.migration.gui.DoubleWorksheetGUI gui = ((oracle.dbtools.migration.gui.DoubleWorksheet) editor).getDoubleWorksheetGUI();
    // the source worksheet's Captured Schema lists each converted schema (MGV_DERIVED_DETAILS) as project:model:schema,
    // and its blank entry only once the repository is closed
    JComboBox<?> schemas = FilesMenuTest.all((java.awt.Container) gui.getSourceWS().getGUI(), JComboBox.class).stream()
        .filter(c -> "Captured Schema".equals(c.getToolTipText())).findFirst().orElseThrow();
    java.util.function.Supplier<List<String>> listed = () -> {
      List<String> labels = new ArrayList<>();
      for (int i = 1; i < schemas.getItemCount(); i++) {
        labels.add(((oracle.dbtools.migration.workbench.core.navigator.SchemaDetailsRenderer) schemas.getRenderer()).getSchemaDetails(i).getLabel());
      }
      return labels;
    };
    assertTrue(listed.get().stream().anyMatch(l -> l.startsWith("shop convert:") && l.endsWith(":shop")), listed.get()::toString);
    SwingUtilities.invokeAndWait(MigrationAddin::disconnectRepository);
    SwingUtilities.invokeAndWait(() -> assertEquals(List.of(), listed.get()));
    assertTrue(gui.getLeftComponent() == gui.getSourceWS().getGUI() && gui.getRightComponent() == gui.getTargetWS().getGUI());
    assertTrue(javax.swing.SwingUtilities.isDescendingFrom(gui, Ide.getMainWindow().getEditorArea()));
    // a statement translated from the source worksheet's tool bar (a connection chosen, as the worksheet runs its actions):
    // the translator's parser main is not in the build, and the editor reports it as its translation error
    java.awt.Container source = (java.awt.Container) gui.getSourceWS().getGUI();
    SwingUtilities.invokeAndWait(() -> {
      gui.getSourceWS().getFocusedEditorPane().setText("SELECT TOP 10 name FROM customers");
      FilesMenuTest.all(source, JComboBox.class).stream().filter(c -> "Database connections".equals(c.getToolTipText())).findFirst().orElseThrow()
          .setSelectedItem("migration-repository");
      FilesMenuTest.all(source, javax.swing.AbstractButton.class).stream().filter(b -> "Translate".equals(b.getToolTipText())).findFirst().orElseThrow().doClick();
    });
    Dialog error = waitForDialog(JOptionPane.class);
    assertEquals("Translation Error", error.getTitle());
    assertEquals("No translator oracle.dbtools.migration.parser.tsql.TSQLParserMain", FilesMenuTest.all(error, JOptionPane.class).get(0).getMessage());
    SwingUtilities.invokeAndWait(error::dispose);
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(source, javax.swing.AbstractButton.class).stream()
        .filter(b -> "Emulation Package".equals(b.getToolTipText())).findFirst().orElseThrow().doClick());
    SwingUtilities.invokeAndWait(() -> assertEquals("--The translator has no emulation package.", gui.getTargetWS().getFocusedEditorPane().getText()));
    SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(editor));
  }

  /** Edit/Undo takes back the last edit typed into the scratch editor's source worksheet and Edit/Redo gives it again (the IDE's
   *  Undo was asked of the scratch editor, whose node holds no edit: only the worksheets' nodes do). */
  @Test
  void scratchEditorUndoesAndRedoesItsWorksheetsEdits() throws Exception {
    javax.swing.JMenu menu = Ide.getMainWindow().getMenu("Migration");
    SwingUtilities.invokeAndWait(() -> java.util.Arrays.stream(menu.getMenuComponents()).map(javax.swing.JMenuItem.class::cast)
        .filter(i -> "Translation Scratch Editor".equals(i.getText())).findFirst().orElseThrow().doClick());
    oracle.ide.editor.Editor editor = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
    javax.swing.text.JTextComponent pane = ((oracle.dbtools.migration.gui.DoubleWorksheet) editor).getDoubleWorksheetGUI().getSourceWS().getFocusedEditorPane();
    java.awt.Point[] at = new java.awt.Point[1];
    java.awt.Robot robot = new java.awt.Robot();
    // a click into it: the focus; clicked again (where it is laid out by then) while a loaded machine has not given it yet
    for (long end = System.currentTimeMillis() + 30_000; !pane.hasFocus() && System.currentTimeMillis() < end; ) {
      SwingUtilities.invokeAndWait(() -> at[0] = pane.isShowing() ? new java.awt.Point(pane.getLocationOnScreen().x + 20, pane.getLocationOnScreen().y + 5) : null);
      if (at[0] != null) {
        robot.mouseMove(at[0].x, at[0].y);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
      }
      for (long click = System.currentTimeMillis() + 2_000; !pane.hasFocus() && System.currentTimeMillis() < click; Thread.sleep(100)) {
      }
    }
    assertTrue(pane.hasFocus(), "the source worksheet has the focus");
    SwingUtilities.invokeAndWait(() -> {
      pane.replaceSelection("SELECT 1");
      pane.replaceSelection(" FROM t");
    });
    javax.swing.JMenu edit = Ide.getMainWindow().getMenu("Edit");
    for (String item : List.of("Undo", "Redo")) {
      SwingUtilities.invokeAndWait(() -> java.util.Arrays.stream(edit.getMenuComponents()).map(javax.swing.JMenuItem.class::cast)
          .filter(i -> item.equals(i.getText())).findFirst().orElseThrow().doClick());
      SwingUtilities.invokeAndWait(() -> assertEquals(item.equals("Undo") ? "SELECT 1" : "SELECT 1 FROM t", pane.getText()));
    }
    SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(editor));
  }

  /**
   * Tools > Scan Application... (173's addin and its wizard) scans a folder of source files with the built-in rules (a
   * statement with its quoted literals; it stopped at the first quote), whose database types it lists, and the rules given
   * into a new project of the repository: the application, its files and the SQL found in them.
   */
  @Test
  @Order(17)
  void applicationScanWizardKeepsTheScanInTheProject() throws Exception {
    Path app = Files.createTempDirectory("app-wizard");
    Path src = Files.createDirectories(app.resolve("shop"));
    Files.writeString(src.resolve("Orders.java"), "class Orders {\n  String add = \"INSERT INTO orders (id, state) VALUES (1, 'new')\";\n}\n");
    Path rules = Files.createDirectories(app.resolve("rules"));
    Files.writeString(rules.resolve("sql.xml"), "<rules><ruleset name=\"values\" type=\"sybase\" source=\"java\">"
        + "<regex description=\"Values\"><expression>VALUES \\([^)]*\\)</expression></regex></ruleset></rules>");
    IdeAction scan = IdeAction.find(Ide.findCmdID("MigrationProject.ApplicationScan"));
    SwingUtilities.invokeLater(scan::performAction);
    Dialog wizard = waitFor(null);
    FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
    shown(wizard, oracle.dbtools.raptor.migration.applications.ui.AppWelcomePanel.class);
    oracle.dbtools.raptor.migration.applications.ui.AppRepoPanel repo = next(fsm, wizard, oracle.dbtools.raptor.migration.applications.ui.AppRepoPanel.class);
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(repo, JComboBox.class).get(0).setSelectedItem("migration-repository"));
    oracle.dbtools.raptor.migration.applications.ui.AppProjectPanel project = next(fsm, wizard, oracle.dbtools.raptor.migration.applications.ui.AppProjectPanel.class);
    SwingUtilities.invokeAndWait(() -> {
      List<JTextField> fields = FilesMenuTest.all(project, JTextField.class);
      fields.get(0).setText("scanned");
      fields.get(1).setText(app.toString());
    });
    oracle.dbtools.raptor.migration.applications.ui.AppDescriptionPanel description = next(fsm, wizard, oracle.dbtools.raptor.migration.applications.ui.AppDescriptionPanel.class);
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(description, JTextField.class).get(0).setText("shop");
      FilesMenuTest.all(description, javax.swing.JTextPane.class).get(0).setText("The shop's Java code");
    });
    oracle.dbtools.raptor.migration.applications.ui.AppFilePanel files = next(fsm, wizard, oracle.dbtools.raptor.migration.applications.ui.AppFilePanel.class);
    SwingUtilities.invokeAndWait(() -> {
      JComboBox<?> types = FilesMenuTest.all(files, JComboBox.class).get(0);
      assertTrue(IntStream.range(0, types.getItemCount()).anyMatch(i -> "sqlserver".equals(types.getItemAt(i))));
      types.setSelectedItem("sybase");
      List<JTextField> fields = FilesMenuTest.all(files, JTextField.class);
      fields.get(1).setText(src.toString());
      FilesMenuTest.all(files, javax.swing.JCheckBox.class).get(0).doClick();
      fields.get(2).setText(rules.toString());
    });
    oracle.dbtools.raptor.migration.applications.ui.AppScanTreeSummary summary = next(fsm, wizard, oracle.dbtools.raptor.migration.applications.ui.AppScanTreeSummary.class);
    // the summary's action reads as the page's button does, without its mnemonic's '&'
    javax.swing.tree.DefaultMutableTreeNode top = (javax.swing.tree.DefaultMutableTreeNode) FilesMenuTest.all(summary, javax.swing.JTree.class).get(0).getModel().getRoot();
    assertTrue(java.util.Collections.list(top.depthFirstEnumeration()).stream().anyMatch(n -> "Scan Only".equals(n.toString())));
    SwingUtilities.invokeAndWait(fsm::doFinish);
    String sql = "SELECT a.NAME, f.NAME, f.LOC, x.LINE, x.STRING_FOUND FROM MD_APPLICATIONS a JOIN MD_PROJECTS p ON p.ID = a.PROJECT_ID_FK"
        + " JOIN MD_APPLICATIONFILES f ON f.APPLICATIONS_ID_FK = a.ID JOIN MD_FILE_ARTIFACTS x ON x.APPLICATIONFILES_ID = f.ID WHERE p.PROJECT_NAME = 'scanned'";
    Row row = r -> r.getString(1) + " " + r.getString(2) + " " + r.getInt(3) + " " + r.getInt(4) + " " + r.getString(5);
    for (long end = System.currentTimeMillis() + 60_000; query(sql, row).isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    for (long end = System.currentTimeMillis() + 30_000; query(sql, row).size() < 2 && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    // the file's lines, and each find's line counted from one, as the report says it (it was kept counted from zero)
    assertEquals(List.of("shop Orders.java 3 2 INSERT INTO orders (id, state) VALUES (1, 'new')", "shop Orders.java 3 2 VALUES (1, 'new')"), query(sql + " ORDER BY x.STRING_FOUND", row));
    // a second scan into the project chosen on the project page: its application's name is refused there too (the names were
    // read for a project started from its row only, so a second 'shop' was kept beside the first)
    SwingUtilities.invokeLater(scan::performAction);
    Dialog again = waitFor(null);
    try {
      FSMWizard fsm2 = FilesMenuTest.all(again, FSMWizard.class).get(0);
      oracle.dbtools.raptor.migration.applications.ui.AppRepoPanel repo2 = next(fsm2, again, oracle.dbtools.raptor.migration.applications.ui.AppRepoPanel.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(repo2, JComboBox.class).get(0).setSelectedItem("migration-repository"));
      oracle.dbtools.raptor.migration.applications.ui.AppProjectPanel existing = next(fsm2, again, oracle.dbtools.raptor.migration.applications.ui.AppProjectPanel.class);
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(existing, JRadioButton.class).get(1).doClick();
        FilesMenuTest.all(existing, JComboBox.class).get(0).setSelectedItem("scanned");
      });
      oracle.dbtools.raptor.migration.applications.ui.AppDescriptionPanel named = next(fsm2, again, oracle.dbtools.raptor.migration.applications.ui.AppDescriptionPanel.class);
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(named, JTextField.class).get(0).setText("shop");
        FilesMenuTest.all(named, javax.swing.JTextPane.class).get(0).setText("again");
      });
      AssertionError refused = org.junit.jupiter.api.Assertions.assertThrows(AssertionError.class,
          () -> next(fsm2, again, oracle.dbtools.raptor.migration.applications.ui.AppFilePanel.class));
      assertTrue(refused.getMessage().endsWith(": The project already has an application of this name."), refused.getMessage());
    } finally {
      SwingUtilities.invokeAndWait(again::dispose);
    }
    // Migration Projects: the project's application holds the folder of its scanned files
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("MigrationProjectNavigator.SHOW_NAVIGATOR"))::performAction);
    javax.swing.JTree tree = MigrationAddin.getNavigatorWindow().getTree().getTree();
    javax.swing.tree.TreeNode node = (javax.swing.tree.TreeNode) tree.getModel().getRoot();
    for (long end = System.currentTimeMillis() + 30_000; !labels(node).contains("scanned") && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    // Rename Project... shows the new name in the project's row at once, at its width (a row not expanded kept its old label)
    javax.swing.tree.DefaultMutableTreeNode projectRow = (javax.swing.tree.DefaultMutableTreeNode) node.getChildAt(labels(node).indexOf("scanned"));
    javax.swing.tree.TreePath projectPath = new javax.swing.tree.TreePath(projectRow.getPath());
    int width = tree.getPathBounds(projectPath).width;
    clickMenuItem(tree, projectRow, "Rename Project...");
    Dialog rename = waitForDialog(JTextField.class);
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(rename, JTextField.class).get(0).setText("scanned shop application");
      FilesMenuTest.all(rename, javax.swing.JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
    });
    WorksheetTest.waitUntil(() -> tree.getPathBounds(projectPath).width > width, () -> "the row's width for its new name");
    for (String label : new String[] {"scanned", "Applications", "shop", "Files"}) {
      node = expand(tree, node, label);
    }
    assertEquals(List.of("Orders.java"), labels(node));
    // the application's Delete drops it from its folder at once
    javax.swing.tree.DefaultMutableTreeNode application = (javax.swing.tree.DefaultMutableTreeNode) node.getParent();
    javax.swing.tree.TreeNode applications = application.getParent();
    clickMenuItem(tree, application, "Delete");
    Dialog confirm = waitForDialog(JOptionPane.class);
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(confirm, javax.swing.JButton.class).stream().filter(b -> "Yes".equals(b.getText())).findFirst().get().doClick());
    for (long end = System.currentTimeMillis() + 10_000; labels(applications).contains("shop") && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertEquals(List.of(), labels(applications));
    assertEquals(List.of(), query("SELECT a.NAME FROM MD_APPLICATIONS a JOIN MD_PROJECTS p ON p.ID = a.PROJECT_ID_FK WHERE p.PROJECT_NAME = 'scanned shop application'", r -> r.getString(1)));
  }

  /**
   * Cancel on the wizard's run midway (a capture of many tables) stops it with no error shown and the repository's connection
   * open (the task's thread was interrupted: Derby closed the connection under the capture, an error "null" showed and the
   * repository answered "No current connection" after; a Cancel before the capture began showed the convert's
   * NullPointerException); the same run then goes to its end. With a scratch editor open (order 16) the task's dialog did
   * not show: the editor, told on the event thread that the run had reopened the repository, waited there for the
   * repository's connection, which the run held to its end.
   */
  @Test
  @Order(18)
  void theWizardsRunCancelledMidwayRunsAgainToItsEnd() throws Exception {
    Path dir = Files.createTempDirectory("qm-stop");
    Properties props = captureFiles(dir);
    StringBuilder tables = new StringBuilder();
    StringBuilder columns = new StringBuilder();
    for (int i = 0; i < 1500; i++) {
      tables.append("big;t").append(i).append('\n');
      columns.append("big;t").append(i).append(";id;int(11);NO;PRI;;\n");
    }
    Files.writeString(dir.resolve("tables.txt"), tables);
    Files.writeString(dir.resolve("columns.txt"), columns);
    for (String file : new String[] {"maxcol.txt", "indexes.txt", "constraints.txt"}) {
      Files.writeString(dir.resolve(file), "");
    }
    Path ocp = dir.resolve("mysql.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(ocp)) {
      props.store(out, null);
    }
    String models = "SELECT m.ID FROM MD_CONNECTIONS m JOIN MD_PROJECTS p ON m.PROJECT_ID_FK = p.ID WHERE p.PROJECT_NAME = ";
    try {
      for (String name : new String[] {"stopped", "run again"}) {
        SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
        Dialog wizard = waitFor(null);
        try {
          FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
          toCapturePage(fsm, wizard, name, dir, ocp);
          next(fsm, wizard, ConvertPageMigration.class);
          SwingUtilities.invokeAndWait(fsm::doFinish);
        } finally {
          SwingUtilities.invokeAndWait(wizard::dispose);
        }
        if (name.equals("stopped")) {
          assertEquals(List.of(), IdeHostTest.cancelTheRunningTask());
        }
      }
      for (long end = System.currentTimeMillis() + 120_000; query(models + "'run again'", r -> r.getString(1)).size() < 2 && System.currentTimeMillis() < end; Thread.sleep(500)) {
      }
      assertEquals(2, query(models + "'run again'", r -> r.getString(1)).size(), "captured and converted");
      assertEquals(3000, capturedTables("run again", 3000), "the tables captured and converted");
      assertTrue(query(models + "'stopped'", r -> r.getString(1)).size() < 2, "the stopped run converted nothing");
    } finally {
      // nothing left running or showing for the tests after, even when this failed: the runs end, then their dialogs close
      oracle.dbtools.raptor.backgroundTask.RaptorTaskManager.getInstance().wait4(List.of(oracle.dbtools.migration.workbench.core.MigrationAddinArb.get("FULLMIGRATION_TITLE")), new Object());
      for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(200)) {
        List<Window> open = java.util.Arrays.stream(Window.getWindows()).filter(w -> w instanceof Dialog && w.isShowing()).toList();
        if (open.isEmpty() && !oracle.dbtools.raptor.controls.GlassPaneUIBlocker.getIdeUIBlocker().isVisible()) {
          break;
        }
        for (Window w : open) {
          SwingUtilities.invokeAndWait(w::dispose);
        }
      }
    }
  }

  /**
   * Cancel pressed while the wizard's run converts (1,500 tables: the converted model being built) rolls the converted model back
   * and says nothing: the convert's last step (its emulation packages) read the model just dropped, and the wizard's error dialog
   * showed a NullPointerException.
   */
  @Test
  @Order(18)
  void theWizardsConvertCancelledMidwayLeavesNoConvertedModel() throws Exception {
    Path dir = Files.createTempDirectory("qm-stop-convert");
    Properties props = captureFiles(dir);
    StringBuilder tables = new StringBuilder();
    StringBuilder columns = new StringBuilder();
    for (int i = 0; i < 1500; i++) {
      tables.append("big;t").append(i).append('\n');
      columns.append("big;t").append(i).append(";id;int(11);NO;PRI;;\n");
    }
    Files.writeString(dir.resolve("tables.txt"), tables);
    Files.writeString(dir.resolve("columns.txt"), columns);
    for (String file : new String[] {"maxcol.txt", "indexes.txt", "constraints.txt"}) {
      Files.writeString(dir.resolve(file), "");
    }
    Path ocp = dir.resolve("mysql.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(ocp)) {
      props.store(out, null);
    }
    try {
      SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
      Dialog wizard = waitFor(null);
      try {
        FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
        toCapturePage(fsm, wizard, "stopped convert", dir, ocp);
        next(fsm, wizard, ConvertPageMigration.class);
        SwingUtilities.invokeAndWait(fsm::doFinish);
      } finally {
        SwingUtilities.invokeAndWait(wizard::dispose);
      }
      // the task's dialog lists the convert's first step (the converted model being built), then its Cancel is pressed
      String building = oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizardArb.getString("BuildingCM");
      java.util.function.BooleanSupplier converting = () -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof Dialog && w.isShowing())
          .flatMap(w -> FilesMenuTest.all((Dialog) w, javax.swing.JLabel.class).stream()).anyMatch(l -> l.getText() != null && l.getText().endsWith(building));
      for (long end = System.currentTimeMillis() + 120_000; !converting.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
      }
      assertTrue(converting.getAsBoolean(), "the run converting");
      assertEquals(List.of(), IdeHostTest.cancelTheRunningTask());
      // the project's models: the captured one, none converted
      assertEquals(List.of("1 0"), query("SELECT COUNT(*), SUM(CASE WHEN m.TYPE = 'CONVERTED' THEN 1 ELSE 0 END) FROM MD_CONNECTIONS m"
          + " JOIN MD_PROJECTS p ON m.PROJECT_ID_FK = p.ID WHERE p.PROJECT_NAME = 'stopped convert'", r -> r.getString(1) + " " + r.getString(2)));
    } finally {
      // nothing left running or showing for the tests after, even when this failed
      oracle.dbtools.raptor.backgroundTask.RaptorTaskManager.getInstance().wait4(List.of(oracle.dbtools.migration.workbench.core.MigrationAddinArb.get("FULLMIGRATION_TITLE")), new Object());
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing()) {
          SwingUtilities.invokeAndWait(w::dispose);
        }
      }
    }
  }

  /** Opens the row's context menu and clicks its item of that label (later: the item may show a dialog). */
  private static void clickMenuItem(javax.swing.JTree tree, javax.swing.tree.DefaultMutableTreeNode row, String label) throws Exception {
    openMenu(tree, row);
    javax.swing.JMenuItem[] item = new javax.swing.JMenuItem[1];
    WorksheetTest.waitUntil(() -> (item[0] = Arrays.stream(Window.getWindows()).flatMap(w -> FilesMenuTest.all(w, javax.swing.JMenuItem.class).stream())
        .filter(i -> i.isShowing() && label.equals(i.getText())).findFirst().orElse(null)) != null, () -> label + " in the menu");
    SwingUtilities.invokeLater(item[0]::doClick);
  }

  /** Opens the row's context menu (a right click on it). */
  private static void openMenu(javax.swing.JTree tree, javax.swing.tree.DefaultMutableTreeNode row) throws Exception {
    clickRow(tree, row, java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.InputEvent.BUTTON3_DOWN_MASK, 1, true, java.awt.event.MouseEvent.BUTTON3);
  }

  /**
   * A mouse event on the row, once the tree shows it: a tree read again since (after a wizard's Finish, say) has the row of the
   * same labels, looked for again until it is shown.
   */
  private static void clickRow(javax.swing.JTree tree, javax.swing.tree.DefaultMutableTreeNode row, int id, int modifiers, int clicks, boolean popup, int button) throws Exception {
    boolean[] done = new boolean[1];
    int[] tries = new int[1];
    for (long end = System.currentTimeMillis() + 30_000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(done[0] ? 0 : 200)) {
      SwingUtilities.invokeAndWait(() -> {
        if (++tries[0] % 10 == 0) { // the rows laid out again from the tree's model and opened rows (after the whole run, its layout may miss some)
          tree.updateUI();
        }
        javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(row.getPath());
        tree.makeVisible(path);
        if (path.getPathComponent(0) != tree.getModel().getRoot() || tree.getPathBounds(path) == null) { // a row read again under the same root, too
          javax.swing.tree.TreeNode node = (javax.swing.tree.TreeNode) tree.getModel().getRoot();
          // a row whose part of the tree a reload took out (a project's): that part's top row is looked for under the root too
          String top = ((oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) path.getPathComponent(0)).getShortLabel();
          for (int i = top.equals(((oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) node).getShortLabel()) ? 1 : 0; i < path.getPathCount() && node != null; i++) {
            String label = ((oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) path.getPathComponent(i)).getShortLabel();
            javax.swing.tree.TreeNode parent = node;
            node = java.util.stream.IntStream.range(0, parent.getChildCount()).mapToObj(parent::getChildAt)
                .filter(c -> label.equals(((oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) c).getShortLabel())).findFirst().orElse(null);
            if (node != null && i < path.getPathCount() - 1) {
              tree.expandPath(new javax.swing.tree.TreePath(((javax.swing.tree.DefaultMutableTreeNode) node).getPath()));
            }
          }
          path = node == null ? path : new javax.swing.tree.TreePath(((javax.swing.tree.DefaultMutableTreeNode) node).getPath());
        }
        tree.makeVisible(path);
        tree.setSelectionPath(path);
        java.awt.Rectangle r = tree.getPathBounds(path);
        if (r != null) {
          tree.dispatchEvent(new java.awt.event.MouseEvent(tree, id, System.currentTimeMillis(), modifiers, r.x + 2, r.y + 2, clicks, popup, button));
          done[0] = true;
        }
      });
    }
    assertTrue(done[0], () -> "not shown: " + row);
  }

  /** A message of the migration log is kept in the repository (MIGRLOG), with the time it was written. */
  @Test
  @Order(18)
  void migrationLogIsKeptInTheRepository() throws Exception {
    PersistenceManager pm = new PersistenceManager(repository);
    oracle.dbtools.migration.persistence.Migrlog log = new oracle.dbtools.migration.persistence.Migrlog(new java.sql.Timestamp(System.currentTimeMillis()), 800);
    log.setLogtext("kept");
    log.save(pm);
    assertEquals(List.of("kept true"), query("SELECT LOGTEXT, CREATED_ON FROM MIGRLOG WHERE LOGTEXT = 'kept'", r -> r.getString(1) + " " + (r.getTimestamp(2) != null)));
  }

  /**
   * Threads reading the repository at once through one manager (the event thread, a navigator's loader, a data move's drones)
   * each get their own rows: its statements are shared (the rows being read were closed by the other's run, Derby's XCL16, or
   * its parameter read the other's row).
   */
  @Test
  @Order(18)
  void threadsReadingTheRepositoryAtOnceGetTheirOwnRows() throws Exception {
    PersistenceManager pm = new PersistenceManager(repository);
    List<String> projects = query("SELECT ID, PROJECT_NAME FROM MD_PROJECTS ORDER BY ID", r -> r.getLong(1) + " " + r.getString(2));
    java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(4);
    try {
      List<java.util.concurrent.Future<List<String>>> reads = new ArrayList<>();
      for (int t = 0; t < 4; t++) {
        reads.add(pool.submit(() -> {
          List<String> read = new ArrayList<>();
          for (int n = 0; n < 100; n++) {
            read.clear();
            for (CloseableIterator<?> all = PersistenceUtility.getInstance(pm).getAllProjects(); all.hasNext();) {
              MdProject p = MdProject.retrieveExistingInstance(pm, ((MdProject) all.next()).getKey());
              read.add(p.getKey().getId() + " " + p.getProjectName());
            }
          }
          return read;
        }));
      }
      for (java.util.concurrent.Future<List<String>> read : reads) {
        assertEquals(projects, read.get());
      }
    } finally {
      pool.shutdownNow();
    }
  }

  /**
   * A right click on a project's Captured Database Objects, Converted, opens the wizard on that
   * project: past the repository, its project, source and capture pages are skipped (the project's
   * name kept) to the convert page, whose Finish converts the project's captured model.
   */
  @Test
  @Order(19)
  void convertedOpensTheWizardOnTheProject() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("MigrationProjectNavigator.SHOW_NAVIGATOR"))::performAction);
    javax.swing.JTree tree = MigrationAddin.getNavigatorWindow().getTree().getTree();
    javax.swing.tree.TreeNode row = (javax.swing.tree.TreeNode) tree.getModel().getRoot();
    for (long end = System.currentTimeMillis() + 30_000; !labels(row).contains("shop convert") && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    row = expand(tree, expand(tree, row, "shop convert"), null);
    javax.swing.tree.DefaultMutableTreeNode captured = (javax.swing.tree.DefaultMutableTreeNode) row.getChildAt(labels(row).indexOf("Captured Database Objects"));
    openMenu(tree, captured);
    javax.swing.JMenuItem[] converted = new javax.swing.JMenuItem[1];
    WorksheetTest.waitUntil(() -> (converted[0] = Arrays.stream(Window.getWindows()).flatMap(w -> FilesMenuTest.all(w, javax.swing.JMenuItem.class).stream())
        .filter(i -> i.isShowing() && "Converted".equals(i.getText())).findFirst().orElse(null)) != null, () -> "Converted in the menu");
    SwingUtilities.invokeLater(converted[0]::doClick);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      shown(wizard, WelcomePageMigration.class);
      next(fsm, wizard, RepoPageMigration.class);
      next(fsm, wizard, ConvertPageMigration.class);
      assertEquals("shop convert", FilesMenuTest.all(wizard, ProjectPageMigration.class).get(0).getProjectName());
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
    // Finish converts the project's captured model again: a second converted model
    String models = "SELECT COUNT(*) FROM MD_CONNECTIONS c JOIN MD_PROJECTS p ON c.PROJECT_ID_FK = p.ID WHERE p.PROJECT_NAME = 'shop convert' AND c.TYPE = 'CONVERTED'";
    for (long end = System.currentTimeMillis() + 60_000; !query(models, r -> r.getString(1)).equals(List.of("2")) && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertEquals(List.of("2"), query(models, r -> r.getString(1)));
    // Generation on a converted model generates that model's scripts: it is not converted again (a third model was made)
    Path dir = Path.of(MigrationAddin.getMigrationConfig().getStringProperty("shop convert_outdir", null));
    javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) tree.getModel().getRoot(); // read again on the Finish
    for (long end = System.currentTimeMillis() + 30_000; !labels(root).contains("shop convert") && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    row = expand(tree, expand(tree, root, "shop convert"), null);
    clickMenuItem(tree, (javax.swing.tree.DefaultMutableTreeNode) row.getChildAt(labels(row).indexOf("Converted Database Objects")), "Generation");
    Dialog generation = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(generation, FSMWizard.class).get(0);
      next(fsm, generation, RepoPageMigration.class);
      TargetDBPageMigration target = next(fsm, generation, TargetDBPageMigration.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(target, JRadioButton.class).stream().filter(b -> b.getText().contains("ffline")).findFirst().orElseThrow().doClick());
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(generation::dispose);
    }
    Path master = dir.resolve("master.sql");
    for (long end = System.currentTimeMillis() + 60_000; !(Files.exists(master) && Files.readString(master).contains("SPOOL OFF")) && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertTrue(Files.readString(master).contains("CREATE TABLE customers"), master::toString);
    assertEquals(List.of("2"), query(models, r -> r.getString(1)));
    // Data Move on it passes the target page, as the translate page: its Finish moves the data and generates nothing again
    Files.delete(master);
    Path loader = dir.resolve("MySQL").resolve("shop").resolve("oracle_loader.sh");
    Files.deleteIfExists(loader);
    row = expand(tree, expand(tree, (javax.swing.tree.TreeNode) tree.getModel().getRoot(), "shop convert"), null); // read again on the Finish
    clickMenuItem(tree, (javax.swing.tree.DefaultMutableTreeNode) row.getChildAt(labels(row).indexOf("Converted Database Objects")), "Data Move");
    Dialog move = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(move, FSMWizard.class).get(0);
      next(fsm, move, RepoPageMigration.class);
      next(fsm, move, MoveDataPageMigration.class);
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(move::dispose);
    }
    for (long end = System.currentTimeMillis() + 60_000; !(Files.exists(loader) && Files.readString(loader).contains("shop.customers.ctl")) && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertTrue(Files.readString(loader).contains("control=control/shop.customers.ctl"), loader::toString);
    assertFalse(Files.exists(master), "generated again");
    // each wizard on the project logs to its MigrationLog.xml (the one before kept its file locked: MigrationLog.xml.1, .2, ...)
    assertTrue(Files.exists(dir.resolve("MigrationLog.xml")) && !Files.exists(dir.resolve("MigrationLog.xml.1")), () -> Arrays.toString(dir.toFile().list()));
  }

  /** Tools > Generate Oracle Scripts... offers the repository's converted models by name, a second of a name told (2) (it found none: their container was never read). */
  @Test
  @Order(19)
  void generateOracleScriptsOffersTheConvertedModels() throws Exception {
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("GenerateOracleScripts"))::performAction);
    Dialog choice = waitForDialog(JComboBox.class);
    JComboBox<?> models = FilesMenuTest.all(choice, JComboBox.class).get(0);
    List<String> offered = IntStream.range(0, models.getItemCount()).mapToObj(i -> String.valueOf(models.getItemAt(i)).replaceAll("\\(\\d+\\)$", "")).sorted().collect(java.util.stream.Collectors.toList());
    SwingUtilities.invokeAndWait(choice::dispose);
    assertEquals(query("SELECT NAME FROM MD_CONNECTIONS WHERE TYPE = 'CONVERTED' ORDER BY NAME", r -> r.getString(1)), offered);
  }

  /**
   * Tools > Generate Oracle Scripts... writes the converted model's scripts into the folder chosen, and says why it cannot where
   * the folder can't be made (a file stands in its path); it failed each time (the captured model the scripts are named after
   * was not handed on), its failure only in the migration log.
   */
  @Test
  @Order(19)
  void generateOracleScriptsWritesTheScriptsOrSaysWhy() throws Exception {
    Path dir = Files.createTempDirectory("generate-scripts");
    Path ocp = dir.resolve("mysql.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(ocp)) {
      captureFiles(dir).store(out, null);
    }
    new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-actions=qm", "-ocp=" + ocp,
        "-output=" + dir.resolve("qm"), "-project=generate scripts").call();
    long model = Long.parseLong(query("SELECT MAX(d.DERIVED_CONNECTION_ID_FK) FROM MD_DERIVATIVES d JOIN MD_CONNECTIONS c ON c.ID = d.DERIVED_CONNECTION_ID_FK"
        + " JOIN MD_PROJECTS p ON p.ID = c.PROJECT_ID_FK WHERE p.PROJECT_NAME = 'generate scripts'", r -> r.getString(1)).get(0));
    generateOracleScripts(model, Files.createFile(dir.resolve("file")).resolve("scripts"));
    Dialog said = waitForDialog(JOptionPane.class);
    String message = String.valueOf(FilesMenuTest.all(said, JOptionPane.class).get(0).getMessage());
    SwingUtilities.invokeAndWait(said::dispose);
    assertTrue(message.startsWith("Generation phase\nCreate PrintStream\n") && message.endsWith("(Not a directory)"), message);
    Path master = Files.createTempDirectory("generated").resolve("master.sql");
    generateOracleScripts(model, master.getParent());
    for (long end = System.currentTimeMillis() + 60_000; !(Files.exists(master) && Files.readString(master).contains("SPOOL OFF"))
        && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertTrue(Files.readString(master).contains("CREATE TABLE customers ("), Files.readString(master));
    // the worksheet the generation opens on the script closed
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(200)) {
      oracle.ide.editor.Editor[] shown = new oracle.ide.editor.Editor[1];
      SwingUtilities.invokeAndWait(() -> shown[0] = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor());
      if (shown[0] instanceof oracle.dbtools.worksheet.editor.Worksheet && shown[0].getContext().getNode().getURL().toString().endsWith(master.toString())) {
        SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(shown[0]));
        break;
      }
    }
  }

  /**
   * Tools > Generate Oracle Scripts... into a folder named with a space, a # and a % writes its scripts
   * there (they went to a new folder named as the chooser's URL escapes it, "gen%20a%23b%25c").
   */
  @Test
  @Order(19)
  void generateOracleScriptsWritesIntoAFolderNamedWithASpaceAndAHash() throws Exception {
    Path dir = Files.createTempDirectory("gen a#b%c");
    Path ocp = dir.resolve("mysql.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(ocp)) {
      captureFiles(dir).store(out, null);
    }
    new oracle.dbtools.migration.command_line.MigrationCommandProcessor().parseCommandArguments(null, "-actions=qm", "-ocp=" + ocp,
        "-output=" + dir.resolve("qm"), "-project=generate into a named folder").call();
    generateOracleScripts(Long.parseLong(query("SELECT MAX(d.DERIVED_CONNECTION_ID_FK) FROM MD_DERIVATIVES d JOIN MD_CONNECTIONS c ON c.ID = d.DERIVED_CONNECTION_ID_FK"
        + " JOIN MD_PROJECTS p ON p.ID = c.PROJECT_ID_FK WHERE p.PROJECT_NAME = 'generate into a named folder'", r -> r.getString(1)).get(0)), dir);
    Path master = dir.resolve("master.sql");
    for (long end = System.currentTimeMillis() + 60_000; !(Files.exists(master) && Files.readString(master).contains("SPOOL OFF"))
        && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertTrue(Files.exists(master) && Files.readString(master).contains("CREATE TABLE customers ("), "master.sql in " + dir);
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(200)) { // the worksheet it opens closed
      oracle.ide.editor.Editor[] shown = new oracle.ide.editor.Editor[1];
      SwingUtilities.invokeAndWait(() -> shown[0] = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor());
      if (shown[0] instanceof oracle.dbtools.worksheet.editor.Worksheet && shown[0].getContext().getNode().getURL().toString().endsWith("master.sql")) {
        SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(shown[0]));
        break;
      }
    }
  }

  /** Tools > Generate Oracle Scripts... of the converted model (its id) into the folder. */
  private static void generateOracleScripts(long model, Path folder) throws Exception {
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("GenerateOracleScripts"))::performAction);
    Dialog choice = waitForDialog(JComboBox.class);
    SwingUtilities.invokeAndWait(() -> {
      oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode[] models = oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases.getInstance().getMigrationConnectionNodes();
      FilesMenuTest.all(choice, JComboBox.class).get(0).setSelectedIndex(IntStream.range(0, models.length).filter(i -> models[i].getMdConnection().getKey().getId() == model).findFirst().orElseThrow());
    });
    SwingUtilities.invokeLater(FilesMenuTest.all(choice, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow()::doClick);
    Dialog browse = waitForDialog(javax.swing.JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.JFileChooser chooser = FilesMenuTest.all(browse, javax.swing.JFileChooser.class).get(0);
      chooser.setSelectedFile(folder.toFile());
      chooser.approveSelection();
    });
  }

  /** Two scratch editors open at once: the first one's Captured Schema is its own choice (the box was one static field, the
   *  last editor's, so the first editor's choice read the second's box and took its blank schema). */
  @Test
  @Order(19)
  void twoScratchEditorsKeepEachItsOwnCapturedSchema() throws Exception {
    javax.swing.JMenu menu = Ide.getMainWindow().getMenu("Migration");
    List<oracle.ide.editor.Editor> editors = new ArrayList<>();
    for (int n = 0; n < 2; n++) {
      SwingUtilities.invokeAndWait(() -> java.util.Arrays.stream(menu.getMenuComponents()).map(javax.swing.JMenuItem.class::cast)
          .filter(i -> "Translation Scratch Editor".equals(i.getText())).findFirst().orElseThrow().doClick());
      editors.add(oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor());
    }
    try {
      oracle.dbtools.migration.gui.SourceWorksheet first = ((oracle.dbtools.migration.gui.DoubleWorksheet) editors.get(0)).getDoubleWorksheetGUI().getSourceWS();
      JComboBox<?> schemas = FilesMenuTest.all((java.awt.Container) first.getGUI(), JComboBox.class).stream()
          .filter(c -> "Captured Schema".equals(c.getToolTipText())).findFirst().orElseThrow();
      assertTrue(schemas.getItemCount() > 1, "a converted schema listed");
      SwingUtilities.invokeAndWait(() -> schemas.setSelectedIndex(1));
      String chosen = ((oracle.dbtools.migration.workbench.core.navigator.SchemaDetailsRenderer) schemas.getRenderer()).getSchemaDetails(1).getLabel();
      assertEquals(chosen, first.getParserSetting().getSchemaDetails().getLabel());
    } finally {
      for (oracle.ide.editor.Editor editor : editors) {
        SwingUtilities.invokeAndWait(() -> oracle.ide.editor.EditorManager.getEditorManager().closeEditor(editor));
      }
    }
  }

  /**
   * Tools > Migrate... from the main menu, with a project selected in Migration Projects, opens the
   * wizard without that project: the item's event names it (its label), so the selection is left.
   */
  @Test
  @Order(20)
  void migrateFromTheMainMenuLeavesTheSelectedProject() throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("MigrationProjectNavigator.SHOW_NAVIGATOR"))::performAction);
    javax.swing.JTree tree = MigrationAddin.getNavigatorWindow().getTree().getTree();
    javax.swing.tree.DefaultMutableTreeNode root = (javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot();
    for (long end = System.currentTimeMillis() + 30_000; !labels(root).contains("shop convert") && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    javax.swing.tree.DefaultMutableTreeNode project = (javax.swing.tree.DefaultMutableTreeNode) root.getChildAt(labels(root).indexOf("shop convert"));
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new javax.swing.tree.TreePath(project.getPath())));
    javax.swing.JMenu tools = Ide.getMainWindow().getMenu("Tools");
    javax.swing.JMenuItem migrate = IntStream.range(0, tools.getItemCount()).mapToObj(tools::getItem)
        .filter(i -> i != null && "Migrate...".equals(i.getText())).findFirst().orElseThrow();
    SwingUtilities.invokeLater(migrate::doClick);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      next(fsm, wizard, RepoPageMigration.class);
      ProjectPageMigration page = next(fsm, wizard, ProjectPageMigration.class);
      assertFalse("shop convert".equals(page.getProjectName()), "the project preset");
      assertTrue(FilesMenuTest.all(page, JTextField.class).stream().allMatch(java.awt.Component::isEnabled), "the page unlocked");
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
  }

  /**
   * New Capture... on a project's row opens the wizard on that project (its page skipped): Finish captures the offline source
   * into it (the capture made a project of the model's name); the model's catalog row offers none of a database connection's
   * items, and Delete on the model's row drops it from the project.
   */
  @Test
  @Order(21)
  void newCaptureGoesIntoTheProjectAndItsModelIsDeleted() throws Exception {
    Path dir = Files.createTempDirectory("qm-new-capture");
    Path ocp = dir.resolve("mysql.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(ocp)) {
      captureFiles(dir).store(out, null);
    }
    String models = "SELECT COUNT(*) FROM MD_CONNECTIONS c JOIN MD_PROJECTS p ON c.PROJECT_ID_FK = p.ID WHERE p.PROJECT_NAME = 'shop convert' AND c.TYPE IS NULL";
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("MigrationProjectNavigator.SHOW_NAVIGATOR"))::performAction);
    javax.swing.JTree tree = MigrationAddin.getNavigatorWindow().getTree().getTree();
    javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) tree.getModel().getRoot();
    for (long end = System.currentTimeMillis() + 30_000; !labels(root).contains("shop convert") && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    clickMenuItem(tree, (javax.swing.tree.DefaultMutableTreeNode) expand(tree, root, "shop convert"), "New Capture...");
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      next(fsm, wizard, RepoPageMigration.class);
      SourceDBPageMigration source = next(fsm, wizard, SourceDBPageMigration.class);
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(source, JRadioButton.class).stream().filter(b -> b.getText().contains("ffline")).findFirst().orElseThrow().doClick();
        FilesMenuTest.all(source, JTextField.class).stream().filter(JTextField::isShowing).findFirst().orElseThrow().setText(ocp.toString());
      });
      next(fsm, wizard, CapturePageMigration.class);
      SwingUtilities.invokeAndWait(fsm::doFinish);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
    for (long end = System.currentTimeMillis() + 60_000; !query(models, r -> r.getString(1)).equals(List.of("2")) && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertEquals(List.of("2"), query(models, r -> r.getString(1)));
    root = (javax.swing.tree.TreeNode) tree.getModel().getRoot(); // read again on the Finish
    for (long end = System.currentTimeMillis() + 30_000; !labels(root).contains("shop convert") && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    javax.swing.tree.TreeNode project = expand(tree, root, "shop convert");
    String added = labels(project).get(labels(project).size() - 1);
    javax.swing.tree.TreeNode model = expand(tree, project, added);
    javax.swing.tree.TreeNode catalog = expand(tree, expand(tree, model, "Captured"), null);
    // the catalog's row is no connection's: its menu offers the repository connection's Reset Password... no more
    openMenu(tree, (javax.swing.tree.DefaultMutableTreeNode) catalog);
    List<String> items = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      Arrays.stream(Window.getWindows()).flatMap(w -> FilesMenuTest.all(w, javax.swing.JMenuItem.class).stream()).filter(java.awt.Component::isShowing).forEach(i -> items.add(i.getText()));
      javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
    });
    assertFalse(items.contains("Reset Password...") || items.contains("REST Services..."), items::toString);
    clickMenuItem(tree, (javax.swing.tree.DefaultMutableTreeNode) model, "Delete");
    Dialog confirm = waitForDialog(JOptionPane.class);
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(confirm, JButton.class).stream().filter(b -> "Yes".equals(b.getText())).findFirst().get().doClick());
    for (long end = System.currentTimeMillis() + 30_000; labels(project).contains(added) && System.currentTimeMillis() < end; Thread.sleep(200)) {
      project = expand(tree, (javax.swing.tree.TreeNode) tree.getModel().getRoot(), "shop convert"); // the project's row as shown now (the projects may be read again)
    }
    assertFalse(labels(project).contains(added), added);
    assertEquals(List.of("1"), query(models, r -> r.getString(1)));
  }

  /**
   * Rename Project... on a project no output folder was kept for: the renamed project has none either (the placeholder
   * UnknownDir was kept as its output folder, where the wizard then wrote the project's files).
   */
  @Test
  @Order(21)
  void aProjectRenamedKeepsNoOutputFolderItHadNone() throws Exception {
    Path dir = Files.createTempDirectory("qm-rename");
    Properties ocp = captureFiles(dir);
    OfflineCapturer capturer = MigrationAddin.findPlugin(ocp.getProperty("OfflinePluginIdentifier")).getOfflineCapturer();
    capturer.setSelectedDatabaseList(Arrays.asList("shop"));
    capturer.captureInitialize(dir.toString(), ocp, new BasicMigrationStorer(new PersistenceManager(repository)));
    assertTrue(new OfflineCaptureWorker(capturer, "shop to rename", ocp.getProperty("OfflinePluginIdentifier")).runCapture());
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("MigrationProjectNavigator.SHOW_NAVIGATOR"))::performAction);
    javax.swing.JTree tree = MigrationAddin.getNavigatorWindow().getTree().getTree();
    SwingUtilities.invokeAndWait(((oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode) tree.getModel().getRoot())::reload);
    clickMenuItem(tree, (javax.swing.tree.DefaultMutableTreeNode) expand(tree, (javax.swing.tree.TreeNode) tree.getModel().getRoot(), "shop to rename"), "Rename Project...");
    Dialog rename = waitForDialog(JTextField.class);
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(rename, JTextField.class).get(0).setText("shop renamed");
      FilesMenuTest.all(rename, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow().doClick();
    });
    for (long end = System.currentTimeMillis() + 30_000; !labels((javax.swing.tree.TreeNode) tree.getModel().getRoot()).contains("shop renamed") && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertTrue(labels((javax.swing.tree.TreeNode) tree.getModel().getRoot()).contains("shop renamed"));
    assertNull(MigrationAddin.getMigrationConfig().getStringProperty("shop renamed_outdir", null));
  }

  /**
   * The repository's connection closed and opened again (the Connections navigator's Disconnect and Connect), twice: the
   * repository closes and opens with it each time (closing it locked the connection by name, which opened it again, so the
   * next connect found it open, told no one, and the repository stayed closed every other time).
   */
  @Test
  @Order(22)
  void repositoryReopensWithItsConnectionEachTime() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    p.setProperty("user", "MIGRECONNECT"); // the repository in its user's schema, where each new session finds it
    try (Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement s = c.createStatement()) {
      s.execute("CREATE USER MIGRECONNECT IDENTIFIED BY pw");
    }
    Connections.getInstance().addConnection("migration-reconnect", p);
    RunRepositoryScripts scripts = new RunRepositoryScripts(Connections.getInstance().getConnection("migration-reconnect"));
    scripts.setMode(RunRepositoryScripts.CREATE_REPOSITORY);
    scripts.setScript("CREATE_REPOSITORY.sql");
    scripts.run();
    assertEquals(Boolean.TRUE, scripts.getSuccess()); // the MIGRATION routines another user's repository made are taken as made
    try {
      assertTrue(RepositoryManager.findOrCreateRepositoryTables("migration-reconnect", false));
      WorksheetTest.waitUntil(() -> "migration-reconnect".equals(MigrationAddin.getRepositoryConnectionName()), () -> "the repository opened");
      for (int i = 1; i <= 2; i++) {
        // Disconnect once the repository's opening has been told and the Migration Projects row has read its projects: the
        // row's background read (under the connection's lock, by the name taken as it began) went on past the close
        SwingUtilities.invokeAndWait(() -> { }); // the opening's notice, posted to the event thread, has reopened the row
        javax.swing.tree.TreeNode projects = (javax.swing.tree.TreeNode) MigrationAddin.getNavigatorWindow().getTree().getTree().getModel().getRoot();
        WorksheetTest.waitUntil(() -> { // its placeholder row replaced by what was read
          try {
            return !labels(projects).contains(oracle.dbtools.raptor.navigator.DummyElement.INSTANCE.getShortLabel());
          } catch (Exception e) {
            throw new IllegalStateException(e);
          }
        }, () -> "the projects read");
        SwingUtilities.invokeAndWait(() -> Connections.getInstance().closeConnection("migration-reconnect"));
        int n = i;
        WorksheetTest.waitUntil(() -> !MigrationAddin.isRepositoryOpen() && !Connections.getInstance().isConnectionOpen("migration-reconnect"), () -> "closed " + n);
        Connections.getInstance().getConnection("migration-reconnect");
        assertEquals("migration-reconnect", MigrationAddin.getRepositoryConnectionName(), "opened again " + i);
      }
    } finally {
      RepositoryManager.findOrCreateRepositoryTables("migration-repository", false);
      WorksheetTest.waitUntil(() -> "migration-repository".equals(MigrationAddin.getRepositoryConnectionName()), () -> "the repository opened");
      Connections.getInstance().removeConnection("migration-reconnect");
    }
  }

  /**
   * A Disconnect while the Migration Projects row reads the repository (the read has taken the connection's name and waits for
   * the registry, which the Disconnect holds): the connection and the repository stay closed (the read locked the connection by
   * that name, which opened it again, and the repository with it).
   */
  @Test
  @Order(23)
  void aDisconnectDuringTheProjectsReadLeavesTheRepositoryClosed() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    p.setProperty("user", "MIGRACE");
    try (Connection c = java.sql.DriverManager.getConnection("jdbc:emulator"); Statement s = c.createStatement()) {
      s.execute("CREATE USER MIGRACE IDENTIFIED BY pw");
    }
    Connections.getInstance().addConnection("migration-race", p);
    RunRepositoryScripts scripts = new RunRepositoryScripts(Connections.getInstance().getConnection("migration-race"));
    scripts.setMode(RunRepositoryScripts.CREATE_REPOSITORY);
    scripts.setScript("CREATE_REPOSITORY.sql");
    scripts.run();
    try {
      assertTrue(RepositoryManager.findOrCreateRepositoryTables("migration-race", false));
      WorksheetTest.waitUntil(() -> "migration-race".equals(MigrationAddin.getRepositoryConnectionName()), () -> "the repository opened");
      SwingUtilities.invokeAndWait(() -> { });
      oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode projects = (oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode)
          MigrationAddin.getNavigatorWindow().getTree().getTree().getModel().getRoot();
      synchronized (Connections.getInstance()) {
        SwingUtilities.invokeAndWait(projects::reload);
        Thread.sleep(1000); // the read has taken the name and waits for the registry
        Connections.getInstance().closeConnection("migration-race");
      }
      Thread.sleep(1000);
      SwingUtilities.invokeAndWait(() -> { });
      assertFalse(Connections.getInstance().isConnectionOpen("migration-race") || MigrationAddin.isRepositoryOpen());
    } finally {
      RepositoryManager.findOrCreateRepositoryTables("migration-repository", false);
      WorksheetTest.waitUntil(() -> "migration-repository".equals(MigrationAddin.getRepositoryConnectionName()), () -> "the repository opened");
      Connections.getInstance().removeConnection("migration-race");
    }
  }

  /**
   * Tools > Drop Migration Repository... drops the repository's tables, views, sequence and packages
   * (the views read the tables alone, so each drops in the registry's order); runs last.
   */
  @Test
  @Order(30)
  void repositoryIsDroppedFromTheMenu() throws Exception {
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("DropRepository"))::performAction);
    Dialog chooser = waitForDialog(JComboBox.class);
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(chooser, JComboBox.class).get(0).setSelectedItem("migration-repository");
      FilesMenuTest.all(chooser, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow().doClick();
    });
    // the removal runs under its progress dialog, which closes when it ends; the emulator has no materialized views,
    // so their drops fail and the code shows no success message (the failures go to the migration log)
    java.util.function.BooleanSupplier progress = () -> Arrays.stream(Window.getWindows())
        .anyMatch(w -> w instanceof Dialog && w.isShowing() && "Remove Migration Repository".equals(((Dialog) w).getTitle()));
    SwingUtilities.invokeAndWait(() -> { }); // after the chooser, the removal has begun (or ended) on the event thread
    for (long end = System.currentTimeMillis() + 60_000; progress.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertTrue(!progress.getAsBoolean() && Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof Dialog && w.isShowing()),
        "the removal ended, with no message");
    List<String> left = new ArrayList<>();
    try (Connection watch = java.sql.DriverManager.getConnection("jdbc:emulator"); ResultSet rs = watch.getMetaData().getTables(null, "MIGREPO", "%", null)) {
      while (rs.next()) {
        left.add(rs.getString(3));
      }
    }
    assertEquals(List.of(), left);
    // the repository closed, Migration Projects lists none of its projects (their rows stayed)
    javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) MigrationAddin.getNavigatorWindow().getTree().getTree().getModel().getRoot();
    for (long end = System.currentTimeMillis() + 10_000; !labels(root).isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200)) {
    }
    assertEquals(List.of(), labels(root));
    // a model's row in Migration Projects names no repository user while none is open (its tool tip threw as the tree painted)
    MdConnection model = captured.values().iterator().next();
    assertEquals(":model", new oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode("model", "model", model).getToolTipText());
    // with no repository open, Load Offline Capture Output says to connect first (its capture failed unseen)
    Path ocp = Files.createTempDirectory("no-repository").resolve("mysql3.ocp");
    try (java.io.OutputStream out = Files.newOutputStream(ocp)) {
      captureFiles(ocp.getParent()).store(out, null);
    }
    loadOfflineOutput(ocp);
    Dialog refused = waitForDialog(JOptionPane.class);
    assertEquals("Connect to the migration repository before capturing.", FilesMenuTest.all(refused, JOptionPane.class).get(0).getMessage());
    SwingUtilities.invokeAndWait(refused::dispose);
    // and Move Data... that there is no converted model to move (its dialog opened empty, its OK doing nothing)
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationDataMove"))::performAction);
    Dialog none = waitForDialog(JOptionPane.class);
    assertEquals("There is no converted model in an open migration repository.", FilesMenuTest.all(none, JOptionPane.class).get(0).getMessage());
    SwingUtilities.invokeAndWait(none::dispose);
    // its packages (the MIGRATION routines and their type) went too: the repository is made again there
    RunRepositoryScripts scripts = new RunRepositoryScripts(repository);
    scripts.setMode(RunRepositoryScripts.CREATE_REPOSITORY);
    scripts.setScript("CREATE_REPOSITORY.sql");
    scripts.run();
    assertEquals(Boolean.TRUE, scripts.getSuccess());
  }

  /** The host starts the data modeler reports' addin (092's manifest): its report package is registered with the reports navigator,
      whose registered packages' folders (the scheduler's here: 092's report files are not in the tree) are listed once. */
  @Test
  void dataModelerReportsAreRegistered() throws Exception {
    assertTrue(oracle.dbtools.raptor.report.addin.ReportAddin.getRegisterReportPackages().stream()
        .anyMatch(p -> "oracle/dbtools/datamodeler_reports/reports".equals(p.getPackage())));
    SwingUtilities.invokeAndWait(() -> IdeAction.find(Ide.findCmdID("ReportNavigator.SHOW_NAVIGATOR")).performAction());
    List<String> folders = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) ((oracle.ideri.navigator.DefaultNavigatorWindow)
          oracle.dbtools.raptor.report.navigatorV2.ReportNavigatorManager.getInstance().getNavigatorWindow()).getTreeExplorer().getJTree().getModel().getRoot();
      for (int i = 0; i < root.getChildCount(); i++) {
        folders.add(root.getChildAt(i).toString());
      }
    });
    assertTrue(folders.contains("Scheduler"), folders.toString());
    assertEquals(folders.stream().distinct().count(), folders.size(), folders.toString());
  }

  /** Writes the rows (fields apart by "|") as a capture's bcp file, with the settings' delimiters. */
  private static void rows(Path file, String... rows) throws Exception {
    MigrationConfig config = MigrationAddin.getMigrationConfig();
    StringBuilder text = new StringBuilder();
    for (String row : rows) {
      text.append(row.replace("|", config.getEndColumnDelimiter())).append(config.getEndRowDelimiter()).append('\n');
    }
    Files.writeString(file, text);
  }

  interface Row {
    String of(ResultSet r) throws Exception;
  }

  private static List<String> query(String sql, Row row) throws Exception {
    List<String> found = new ArrayList<>();
    try (Statement s = repository.createStatement(); ResultSet rs = s.executeQuery(sql)) {
      while (rs.next()) {
        found.add(row.of(rs));
      }
    }
    return found;
  }

  /** The files a MySQL offline capture leaves in the directory (two tables of "shop"), and the .ocp properties naming them. */
  private static Properties captureFiles(Path dir) throws Exception {
    Files.writeString(dir.resolve("version.txt"), "5.1.73\n");
    Files.writeString(dir.resolve("tables.txt"), "shop;customers\nshop;orders\n");
    Files.writeString(dir.resolve("columns.txt"), String.join("\n",
        "shop;customers;id;int(11);NO;PRI;;auto_increment",
        "shop;customers;name;varchar(40);YES;;none;",
        "shop;orders;id;int(11);NO;PRI;;",
        "shop;orders;customer_id;int(11);YES;MUL;;",
        "shop;orders;total;decimal(10,2);YES;;;") + "\n");
    Files.writeString(dir.resolve("maxcol.txt"), "shop;customers;id;42\n");
    Files.writeString(dir.resolve("indexes.txt"), String.join("\n",
        "shop;customers;0;PRIMARY;1;id;A;2;NULL;NULL;",
        "shop;orders;0;PRIMARY;1;id;A;2;NULL;NULL;",
        "shop;orders;1;fk_customer;1;customer_id;A;2;NULL;NULL;YES") + "\n");
    Files.writeString(dir.resolve("constraints.txt"), String.join("\n",
        "-- `shop`.`orders`",
        "CREATE TABLE `orders` (",
        "  `id` int(11) NOT NULL,",
        "  `customer_id` int(11) DEFAULT NULL,",
        "  PRIMARY KEY (`id`),",
        "  CONSTRAINT `fk_customer` FOREIGN KEY (`customer_id`) REFERENCES `customers` (`id`) ON DELETE CASCADE,",
        "  CONSTRAINT `fk_supplier` FOREIGN KEY (`customer_id`) REFERENCES `suppliers` (`id`)",
        ")") + "\n");
    Properties ocp = new Properties();
    ocp.setProperty("version_info", "version.txt");
    ocp.setProperty("table_info", "tables.txt");
    ocp.setProperty("column_table_info", "columns.txt");
    ocp.setProperty("max_column_info", "maxcol.txt");
    ocp.setProperty("index_info", "indexes.txt");
    ocp.setProperty("constraint_table_info", "constraints.txt");
    ocp.setProperty("OfflinePluginIdentifier", "oracle.dbtools.migration.workbench.plugin.MySQLPlugin");
    return ocp;
  }

  private static int count(String table) throws Exception {
    try (Statement s = repository.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + table)) {
      rs.next();
      return rs.getInt(1);
    }
  }

  /** Walks the wizard from its overview through the repository, a new project and an offline source to the capture page. */
  private static CapturePageMigration toCapturePage(FSMWizard fsm, Dialog wizard, String projectName, Path dir, Path ocp) throws Exception {
    shown(wizard, WelcomePageMigration.class);
    RepoPageMigration repo = next(fsm, wizard, RepoPageMigration.class);
    // the connection's prompt marks its mnemonic (its text without the '&')
    assertEquals("Connection:", FilesMenuTest.all(repo, javax.swing.JLabel.class).stream().filter(l -> l.getLabelFor() instanceof JComboBox).findFirst().orElseThrow().getText());
    SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(repo, JComboBox.class).get(0).setSelectedItem("migration-repository"));
    ProjectPageMigration project = next(fsm, wizard, ProjectPageMigration.class);
    SwingUtilities.invokeAndWait(() -> {
      List<JTextField> fields = FilesMenuTest.all(project, JTextField.class);
      fields.get(0).setText(projectName);
      fields.get(1).setText(dir.toString());
    });
    SourceDBPageMigration source = next(fsm, wizard, SourceDBPageMigration.class);
    SwingUtilities.invokeAndWait(() -> {
      FilesMenuTest.all(source, JRadioButton.class).stream().filter(b -> b.getText().contains("ffline")).findFirst().orElseThrow().doClick();
      FilesMenuTest.all(source, JTextField.class).stream().filter(JTextField::isShowing).findFirst().orElseThrow().setText(ocp.toString());
    });
    return next(fsm, wizard, CapturePageMigration.class);
  }

  /** A dialog that shows a component of the type. */
  private static Dialog waitForDialog(Class<? extends java.awt.Component> type) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && !FilesMenuTest.all((Dialog) w, type).isEmpty()) {
          return (Dialog) w;
        }
      }
    }
    throw new AssertionError("no dialog with a " + type.getSimpleName());
  }

  /** The wizard's repository page, gone back to from the project page, keeps the connection chosen on it
   *  (it chose the open repository's connection again, so Finish made the repository there). */
  @Test
  void theRepositoryPageKeepsItsChoiceWhenGoneBackTo() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("migration-back", p);
    String open = MigrationAddin.isRepositoryOpen() ? MigrationAddin.getRepositoryConnectionName() : null;
    String chosen = MigrationAddin.getMigrationConfig().getDefaultRepository();
    if (open == null) { // a repository open, as the page then proposes its connection
      assertTrue(RepositoryManager.findOrCreateRepositoryTables("migration-repository", false));
      WorksheetTest.waitUntil(MigrationAddin::isRepositoryOpen, () -> "the repository opened");
    }
    SwingUtilities.invokeLater(IdeAction.find(Ide.findCmdID("MigrationQuickMigrate"))::performAction);
    Dialog wizard = waitFor(null);
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      RepoPageMigration repo = next(fsm, wizard, RepoPageMigration.class);
      JComboBox<?> connections = FilesMenuTest.all(repo, JComboBox.class).get(0);
      SwingUtilities.invokeAndWait(() -> connections.setSelectedItem("migration-back"));
      next(fsm, wizard, ProjectPageMigration.class);
      AutoRestTest.click(wizard, "< Back");
      shown(wizard, RepoPageMigration.class);
      assertEquals("migration-back", connections.getSelectedItem());
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
      if (open == null) {
        MigrationAddin.getMigrationConfig().setDefaultRepository(chosen);
        MigrationAddin.disconnectRepository();
      }
      Connections.getInstance().removeConnection("migration-back");
    }
  }

  /** A source worksheet (the scratch editor's) told on the event thread that the repository opened
   *  waits for its connection while a read holds it; when the repository is another by the time it has read, it gave the lock
   *  back under the repository's name read again (the other one's), so the event thread kept it and the next disconnect of the
   *  first waited for ever (SourceWorksheet.getSchemas). */
  @Test
  void aWorksheetReadingTheRepositoryGivesItsConnectionBack() throws Exception {
    String open = MigrationAddin.isRepositoryOpen() ? MigrationAddin.getRepositoryConnectionName() : null;
    String chosen = MigrationAddin.getMigrationConfig().getDefaultRepository();
    Properties p = new Properties();
    p.putAll(Connections.getInstance().getConnectionInfo("migration-repository"));
    Connections.getInstance().addConnection("migration-locks", p); // the same schema: the same repository
    Connections.getInstance().getConnection("migration-locks");
    if (!"migration-repository".equals(open)) {
      assertTrue(RepositoryManager.findOrCreateRepositoryTables("migration-repository", false));
      WorksheetTest.waitUntil(() -> "migration-repository".equals(MigrationAddin.getRepositoryConnectionName()), () -> "the repository opened");
    }
    javax.swing.JMenu menu = Ide.getMainWindow().getMenu("Migration");
    SwingUtilities.invokeAndWait(() -> java.util.Arrays.stream(menu.getMenuComponents()).map(javax.swing.JMenuItem.class::cast)
        .filter(i -> "Translation Scratch Editor".equals(i.getText())).findFirst().orElseThrow().doClick());
    oracle.ide.editor.Editor editor = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
    Thread[] events = new Thread[1];
    SwingUtilities.invokeAndWait(() -> events[0] = Thread.currentThread());
    java.util.concurrent.locks.ReentrantLock lock = Connections.getInstance().getLock("migration-repository");
    MigrationAddin.disconnectRepository();
    try {
      Connections.getInstance().lock("migration-repository"); // a navigator's read holds the connection
      try {
        assertTrue(MigrationAddin.openRepository("migration-repository")); // its listeners are told on the event thread
        for (long end = System.currentTimeMillis() + 20_000; !lock.hasQueuedThread(events[0]) && System.currentTimeMillis() < end; Thread.sleep(50)) {
        }
        assertTrue(lock.hasQueuedThread(events[0]), "the worksheet waits for the repository's connection");
        assertTrue(MigrationAddin.openRepository("migration-locks"));
      } finally {
        Connections.getInstance().unlock("migration-repository");
      }
      Thread idle = new Thread(() -> {
        try {
          SwingUtilities.invokeAndWait(() -> { });
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      });
      idle.start();
      idle.join(30_000);
      assertFalse(lock.isLocked(), lock::toString);
    } finally {
      SwingUtilities.invokeAndWait(() -> {
        while (lock.isHeldByCurrentThread()) {
          lock.unlock();
        }
        oracle.ide.editor.EditorManager.getEditorManager().closeEditor(editor);
      });
      MigrationAddin.disconnectRepository();
      Connections.getInstance().removeConnection("migration-locks");
      MigrationAddin.getMigrationConfig().setDefaultRepository(chosen);
      if (open != null) {
        assertTrue(MigrationAddin.openRepository(open));
      }
    }
  }

  /** A repository closed while a Scratch Editor is being made (its source worksheet's Captured Schema
   *  box waits for the connection the disconnect holds) told the worksheet's listener, registered before its box was made: a
   *  NullPointerException out of the disconnect, and the listeners after it not told (SourceWorksheet's constructor). */
  @Test
  void aRepositoryClosedWhileAScratchEditorIsMadeClosesWhole() throws Exception {
    String open = MigrationAddin.isRepositoryOpen() ? MigrationAddin.getRepositoryConnectionName() : null;
    String chosen = MigrationAddin.getMigrationConfig().getDefaultRepository();
    if (!"migration-repository".equals(open)) {
      assertTrue(RepositoryManager.findOrCreateRepositoryTables("migration-repository", false));
      WorksheetTest.waitUntil(() -> "migration-repository".equals(MigrationAddin.getRepositoryConnectionName()), () -> "the repository opened");
    }
    javax.swing.JMenu menu = Ide.getMainWindow().getMenu("Migration");
    oracle.ide.editor.Editor[] editors = new oracle.ide.editor.Editor[1];
    Thread[] events = new Thread[1];
    SwingUtilities.invokeAndWait(() -> {
      events[0] = Thread.currentThread();
      editors[0] = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
    });
    java.util.concurrent.locks.ReentrantLock lock = Connections.getInstance().getLock("migration-repository");
    Connections.getInstance().lock("migration-repository"); // the disconnect's own hold, taken as the editor is opened
    try {
      SwingUtilities.invokeLater(() -> java.util.Arrays.stream(menu.getMenuComponents()).map(javax.swing.JMenuItem.class::cast)
          .filter(i -> "Translation Scratch Editor".equals(i.getText())).findFirst().orElseThrow().doClick());
      for (long end = System.currentTimeMillis() + 20_000; !lock.hasQueuedThread(events[0]) && System.currentTimeMillis() < end; Thread.sleep(50)) {
      }
      assertTrue(lock.hasQueuedThread(events[0]), "the worksheet waits for the repository's connection");
      MigrationAddin.disconnectRepository();
    } finally {
      while (lock.isHeldByCurrentThread()) {
        lock.unlock();
      }
      Thread idle = new Thread(() -> {
        try {
          SwingUtilities.invokeAndWait(() -> { });
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      });
      idle.start();
      idle.join(30_000);
      SwingUtilities.invokeAndWait(() -> {
        while (lock.isHeldByCurrentThread()) {
          lock.unlock();
        }
        oracle.ide.editor.Editor made = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
        if (made != editors[0]) {
          oracle.ide.editor.EditorManager.getEditorManager().closeEditor(made);
        }
      });
      MigrationAddin.disconnectRepository();
      MigrationAddin.getMigrationConfig().setDefaultRepository(chosen);
      if (open != null) {
        assertTrue(MigrationAddin.openRepository(open));
      }
    }
  }

  /** Leaves the wizard's page with Next; the page shown then, of the type expected. */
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
      T shown = shownOrNull(wizard, page);
      if (shown != null) {
        return shown;
      }
    }
    throw new AssertionError("not on " + page.getSimpleName());
  }

  private static <T extends java.awt.Component> T shownOrNull(Dialog wizard, Class<T> page) throws Exception {
    Object[] found = new Object[1];
    SwingUtilities.invokeAndWait(() -> found[0] = FilesMenuTest.all(wizard, page).stream().filter(java.awt.Component::isShowing).findFirst().orElse(null));
    return page.cast(found[0]);
  }

  private static void shown(Dialog wizard, Class<?> page) throws Exception {
    assertTrue(shownOrNull(wizard, page.asSubclass(java.awt.Component.class)) != null, page.getSimpleName());
  }

  /** The wizard's dialog, once it shows. */
  private static Dialog waitFor(Dialog over) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w != over && w instanceof Dialog && w.isShowing() && !FilesMenuTest.all((Dialog) w, FSMWizard.class).isEmpty()) {
          return (Dialog) w;
        }
      }
    }
    throw new AssertionError("no wizard");
  }

  /** Tools > Preferences, Migration's Generation page: a choice underlines the letter its text marks ("A file per object &type"
   * underlined the t of "object", the first of its kind, and "Move CLOBs as &BLOBs" the B of "CLOBs"). */
  @Test
  void theGenerationPageUnderlinesTheMarkedLetters() throws Exception {
    SwingUtilities.invokeLater(() -> oracle.ide.controller.IdeActions.getToolsPreferencesAction().performAction());
    java.awt.Dialog prefs = IdeHostTest.awaitDialog("Preferences");
    StringBuilder seen = new StringBuilder();
    SwingUtilities.invokeAndWait(() -> {
      JList<?> pages = FilesMenuTest.all(prefs, JList.class).get(0);
      for (int i = 0; i < pages.getModel().getSize(); i++) {
        if (pages.getModel().getElementAt(i).toString().endsWith("Generation")) {
          pages.setSelectedIndex(i);
        }
      }
      FilesMenuTest.all(prefs, javax.swing.AbstractButton.class).stream()
          .filter(b -> b.getText() != null && (b.getText().startsWith("A file per object") || b.getText().startsWith("Move CLOBs")))
          .forEach(b -> seen.append(b.getText().substring(b.getDisplayedMnemonicIndex())).append('|'));
      prefs.dispose();
    });
    assertTrue(seen.toString().contains("|type|") || seen.toString().startsWith("type|"), seen::toString);
    assertTrue(seen.toString().contains("BLOBs|") && !seen.toString().contains("Bs as BLOBs|"), seen::toString);
  }

  /**
   * File > Exit with the scratch editor open (in a JVM of its own) ends the program with no exception
   * logged (the host ran the shutdown hooks on the event thread, where the worksheets' hook, which waits for that thread to close
   * their editors, failed: "Cannot call invokeAndWait from the event dispatcher thread").
   */
  @Test
  void exitWithTheScratchEditorOpenEndsCleanly() throws Exception {
    Process exit = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
        System.getProperty("java.class.path"), MigrationTest.class.getName(), Files.createTempDirectory("ide-exit").toString())
        .redirectErrorStream(true).start();
    String out = new String(exit.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    assertTrue(exit.waitFor(120, java.util.concurrent.TimeUnit.SECONDS), out);
    assertEquals(0, exit.exitValue(), out);
    assertTrue(out.contains("scratch editor open") && !out.contains("Exception") && !out.contains("java.lang.Error"), out);
  }

  /** A start of the IDE on the folder args[0]: the scratch editor opened, then File > Exit, which ends the program. */
  public static void main(String[] args) throws Exception {
    System.setProperty("ide.system.dir", args[0]);
    System.setProperty("ide.work.dir", args[0]);
    SwingUtilities.invokeAndWait(IdeHost::start);
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("migration.scratcheditor"))::performAction);
    for (long end = System.currentTimeMillis() + 30_000; !(oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor()
        instanceof oracle.dbtools.migration.gui.DoubleWorksheet) && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    System.out.println("scratch editor open: " + oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor());
    SwingUtilities.invokeLater(IdeAction.find(Ide.EXIT_CMD_ID)::performAction);
    Thread.sleep(60_000);
    System.exit(3); // the exit did not end it
  }
}
