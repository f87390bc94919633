package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.raptor.controls.ShuttlePanel;
import oracle.dbtools.raptor.hadoop.ui.BDACopyDataPage;
import oracle.dbtools.raptor.hadoop.ui.BDACopyGeneralPage;
import oracle.dbtools.raptor.hadoop.ui.BDACopyOptionalParmsPage;
import oracle.dbtools.raptor.hadoop.ui.BDACopySingleGeneralPage;
import oracle.dbtools.raptor.hadoop.ui.BDACopySinglePredicatePage;
import oracle.dbtools.raptor.hadoop.ui.BDACopyWelcomePage;
import oracle.dbtools.raptor.hadoop.ui.BDACopyWizSummaryPage;
import oracle.dbtools.raptor.hadoop.ui.BDACopyWizObjectShuttlePanel;
import oracle.dbtools.raptor.hadoop.ui.HadoopWizArb;
import oracle.dbtools.raptor.hadoop.ui.OLHIColumnPanel;
import oracle.dbtools.raptor.hadoop.ui.OLHIDataPreviewPage;
import oracle.dbtools.raptor.hadoop.ui.OLHIGeneralPage;
import oracle.dbtools.raptor.hadoop.ui.OLHIOptionalParmsPage;
import oracle.dbtools.raptor.hadoop.ui.OLHIWizSummaryPage;
import oracle.dbtools.raptor.hadoop.ui.OSCHIColumnPanel;
import oracle.dbtools.raptor.hadoop.ui.OSCHIDataPreviewPage;
import oracle.dbtools.raptor.hadoop.ui.OSCHIGeneralPage;
import oracle.dbtools.raptor.hadoop.ui.OSCHIOptionalParmsPage;
import oracle.dbtools.raptor.hadoop.ui.OSCHIWizSummaryPage;
import oracle.dbtools.raptor.hadoop.ui.OSCHImportMethodPage;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.ssh.config.SshConfiguration;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;
import oracle.ide.wizard.FSMWizard;

/**
 * The big-data extension (168) under the IDE host; needs a display (skipped when there is none).
 */
class HadoopTest {

  /**
   * Tools > Copy to Hadoop...: from a database connection to a Hive connection, the wizard lists
   * the source's database directories and tables, takes the chosen one and shows it on its data page.
   */
  @Test
  void theCopyWizardTakesTheChosenTableToItsDataPage() throws Exception {
    start();
    String source = emulator(); // named by its URL: the directory list asks the database utilities' resolver
    try (Statement s = Connections.getInstance().getConnection(source).createStatement()) {
      s.execute("create table bda_sales (id int primary key, amount int)");
      s.execute("create or replace directory bda_stage as '/tmp'");
    }
    Properties hive = new Properties();
    hive.setProperty("url", "jdbc:derby:memory:bdahive;create=true");
    hive.setProperty("subtype", "Hive");
    Connections.getInstance().addConnection("hive-bda", hive);

    IdeAction open = IdeAction.find(Ide.findCmdID("raptor.bdacopyWizard"));
    assertTrue(open != null && "Copy to Hadoop...".equals(open.getValue(javax.swing.Action.NAME)), "in the Tools menu");
    SwingUtilities.invokeLater(open::performAction);
    Dialog wizard = waitForWizard();
    FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
    try {
      SwingUtilities.invokeAndWait(() -> {
        BDACopyGeneralPage general = FilesMenuTest.all(wizard, BDACopyGeneralPage.class).get(0);
        choose(general, source);
        choose(general, "hive-bda");
        JComboBox<?> dirs = FilesMenuTest.all(general, JComboBox.class).stream().filter(JComboBox::isEditable).findFirst().get();
        dirs.setSelectedItem("BDA_STAGE"); // its first choice lists the source's directories
        assertTrue(((javax.swing.DefaultComboBoxModel<?>) dirs.getModel()).getIndexOf("BDA_STAGE") >= 0, "the database directories listed");
      });
      next(fsm);
      BDACopyWizObjectShuttlePanel objects = page(wizard, BDACopyWizObjectShuttlePanel.class);
      @SuppressWarnings("unchecked")
      ShuttlePanel<String> shuttle = FilesMenuTest.all(objects, ShuttlePanel.class).get(0);
      List<String> headers = FilesMenuTest.all(shuttle, javax.swing.JLabel.class).stream().map(javax.swing.JLabel::getText).toList();
      assertTrue(headers.containsAll(List.of("Available Objects", "Selected Objects")), "the page's own list headers: " + headers);
      String table = shuttle.getFromList().stream().filter(o -> o.contains("BDA_SALES")).findFirst().orElse(null);
      assertNotNull(table, shuttle.getFromList().toString());
      SwingUtilities.invokeAndWait(() -> shuttle.setLists(new ArrayList<>(), List.of(table)));
      next(fsm);
      JTable data = FilesMenuTest.all(page(wizard, BDACopyDataPage.class), JTable.class).get(0);
      assertEquals(1, data.getRowCount());
      assertTrue(String.valueOf(data.getValueAt(0, 0)).endsWith(".BDA_SALES"), String.valueOf(data.getValueAt(0, 0)));
      next(fsm);
      page(wizard, BDACopyOptionalParmsPage.class);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
  }

  /**
   * Copy to Hadoop... on a connection's Tables folder opens the one-table wizard for a new Hive
   * table on its welcome page. (Its general page is not entered here: its connection list keeps
   * listening to the connection store after the wizard closes.)
   */
  @Test
  void theOneTableWizardOpensOnATablesFolder() throws Exception {
    start();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-c2h", p);
    Dialog wizard = null;
    try {
      SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
      DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
      NavigatorTree tree = nav.getTree();
      NavigatorTreeNode conn = null;
      for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-c2h");
      }
      SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, NavigatorTest.child(tree, conn, "TABLE"), "Copy to Hadoop...")::doClick);
      wizard = AutoRestTest.waitForTitled("Copy to a New Hadoop Table");
      page(wizard, BDACopyWelcomePage.class);
    } finally {
      if (wizard != null) {
        SwingUtilities.invokeAndWait(wizard::dispose);
      }
    }
  }

  /**
   * The wizards of the big-data tools open at their big dialog's size (900 by 650), so the one-table
   * wizard's general page shows its Destination fields (BigWizardDialog's size was set where
   * WizardDialog's getPreferredSize does not read it: they opened at 600 by 450, the page cut off).
   */
  @Test
  void theOneTableWizardOpensAtTheBigDialogsSize() throws Exception {
    start();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-c2h", p);
    Dialog wizard = open("emulator-c2h", null, "Copy to Hadoop...", "Copy to a New Hadoop Table");
    try {
      assertTrue(wizard.getWidth() >= 900 && wizard.getHeight() >= 650, wizard.getSize().toString());
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
    }
  }

  /**
   * The one-table wizard's Find... on its general page: the object search lists the source
   * connection's tables (its query as the emulator reads it: ROWNUM among the conditions, a union
   * of rows with NULL items, ordered after); its OK takes the table. With the cluster's SSH host
   * chosen, Next says which environment file of the host is missing (the staged copy's beside the
   * database's configuration directory, the direct copy's in the user's home); once it is there, the rows
   * counted, the summary's script copies the table into the HDFS directory of the new Hive table
   * (under an HDFS root typed with a space: the host's checks and the copy take it as one path);
   * Finish runs the copy on the host and stops at the Hive table, which the emulator refuses.
   */
  @Test
  void theOneTableWizardFindsTheTableAndScriptsItsCopy() throws Exception {
    Path home = start();
    Files.createDirectories(home.resolve("hdfs/user/hdfs/oracle warehouse")); // typed below: a name with a space
    SshServer sshd = cluster(home, "bdas");
    String connection = emulator();
    try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
      s.execute("create table \"C2H Sales\" (id int, \"Amount Due\" int)"); // mixed case and a space: quoted in the job and its select
      s.execute("insert into \"C2H Sales\" values (1, 5)");
      s.execute("create or replace directory oracle_bigdata_config as '/tmp'"); // the database's configuration for its clusters
      s.execute("create or replace directory ora_bigdata_cl_c1 as '/tmp'");
    }
    Dialog wizard = open(connection, null, "Copy to Hadoop...", "Copy to a New Hadoop Table");
    Dialog search = null;
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      next(fsm);
      Container general = page(wizard, BDACopySingleGeneralPage.class);
      SwingUtilities.invokeAndWait(() -> choose(general, connection));
      AutoRestTest.click(wizard, "Find...");
      search = AutoRestTest.waitForTitled("Find Database Object");
      AutoRestTest.click(search, "Search");
      @SuppressWarnings("unchecked")
      JList<java.net.URL> found = FilesMenuTest.all(search, JList.class).get(0);
      WorksheetTest.waitUntil(() -> found.getModel().getSize() > 0, () -> "no object found");
      List<String> names = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        for (int i = 0; i < found.getModel().getSize(); i++) {
          names.add(String.valueOf(found.getModel().getElementAt(i)));
        }
        found.setSelectedIndex(names.indexOf(names.stream().filter(n -> n.contains("C2H")).findFirst().orElse(null)));
      });
      assertTrue(names.stream().anyMatch(n -> n.contains("C2H")), names.toString());
      AutoRestTest.click(search, "OK");
      SwingUtilities.invokeAndWait(() -> choose(general, "bdas"));
      WorksheetTest.waitUntil(() -> FilesMenuTest.all(general, javax.swing.JLabel.class).stream()
          .anyMatch(l -> "APP.C2H Sales".equals(l.getText())), () -> "the table taken");
      WorksheetTest.waitUntil(() -> FilesMenuTest.all(general, JTextField.class).stream() // the host's session open
          .anyMatch(t -> "/user/hdfs/oracle_warehouse".equals(t.getText())), () -> "the HDFS root of the host's user");
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(general, JTextField.class).stream()
          .filter(t -> "/user/hdfs/oracle_warehouse".equals(t.getText())).findFirst().get().setText("/user/hdfs/oracle warehouse"));
      SwingUtilities.invokeAndWait(() -> choose(general, "Staged copy (Data Pump files)")); // its cluster's file beside the configuration
      WorksheetTest.waitUntil(() -> FilesMenuTest.all(general, JComboBox.class).stream().anyMatch(b -> b.isEnabled()
          && ((javax.swing.DefaultComboBoxModel<?>) b.getModel()).getIndexOf("ORA_BIGDATA_CL_C1") >= 0), () -> "the database directories");
      SwingUtilities.invokeAndWait(() -> choose(general, "ORA_BIGDATA_CL_C1"));
      SwingUtilities.invokeLater(fsm::doNext);
      Dialog refused = waitForRefusal("Copy to a New Hadoop Table");
      String said = ((javax.swing.JOptionPane) FilesMenuTest.all(refused, javax.swing.JOptionPane.class).get(0)).getMessage().toString();
      SwingUtilities.invokeAndWait(refused::dispose);
      assertEquals("The big data configuration is not complete. The cluster's environment file /tmp/../hadoop_C1.env was not found.", said);
      SwingUtilities.invokeAndWait(() -> choose(general, "Direct copy"));
      SwingUtilities.invokeLater(fsm::doNext);
      refused = waitForRefusal("Copy to a New Hadoop Table");
      said = ((javax.swing.JOptionPane) FilesMenuTest.all(refused, javax.swing.JOptionPane.class).get(0)).getMessage().toString();
      SwingUtilities.invokeAndWait(refused::dispose);
      assertEquals("The cluster is not set up for direct copy. The cluster's environment file .sqldev_cp2hadoop_env was not found.", said);
      Files.writeString(home.resolve("work/.sqldev_cp2hadoop_env"), "");
      next(fsm);
      page(wizard, BDACopySinglePredicatePage.class);
      SwingUtilities.invokeAndWait(fsm::doBack); // staged after the direct copy: its own file is checked (was skipped)
      SwingUtilities.invokeAndWait(() -> choose(general, "Staged copy (Data Pump files)"));
      WorksheetTest.waitUntil(() -> FilesMenuTest.all(general, JComboBox.class).stream().anyMatch(b -> b.isEnabled()
          && ((javax.swing.DefaultComboBoxModel<?>) b.getModel()).getIndexOf("ORA_BIGDATA_CL_C1") >= 0), () -> "the database directories");
      SwingUtilities.invokeAndWait(() -> choose(general, "ORA_BIGDATA_CL_C1"));
      SwingUtilities.invokeLater(fsm::doNext);
      refused = waitForRefusal("Copy to a New Hadoop Table");
      said = ((javax.swing.JOptionPane) FilesMenuTest.all(refused, javax.swing.JOptionPane.class).get(0)).getMessage().toString();
      SwingUtilities.invokeAndWait(refused::dispose);
      assertTrue(said.contains("hadoop_C1.env was not found"), said);
      SwingUtilities.invokeAndWait(() -> choose(general, "Direct copy"));
      next(fsm);
      Container columns = page(wizard, BDACopySinglePredicatePage.class);
      SwingUtilities.invokeAndWait(() -> { // ID unchecked: the rows counted and copied are "Amount Due"'s
        oracle.ide.controls.tree.CustomJTree tree = FilesMenuTest.all(columns, oracle.ide.controls.tree.CustomJTree.class).get(0);
        tree.toggle((oracle.ide.controls.tree.JMutableTreeNode) ((javax.swing.tree.TreeNode) tree.getModel().getRoot()).getChildAt(0));
        FilesMenuTest.all(columns, javax.swing.JTextArea.class).get(0).setText("\"Amount Due\" > 1"); // the clause one word to the shell
      });
      AutoRestTest.click(wizard, "Count Rows");
      next(fsm);
      page(wizard, BDACopyOptionalParmsPage.class);
      next(fsm);
      page(wizard, BDACopyWizSummaryPage.class);
      String script = AutoRestTest.textContaining(wizard, "oracle.hadoop.ctoh.CtohDriver");
      assertTrue(script.contains("ctoh.table='APP.\"C2H Sales\"'") && script.contains("datapump.output='/user/hdfs/oracle warehouse/APP.c2h sales'"), script);
      assertTrue(script.contains("CREATE EXTERNAL TABLE APP.c2h sales"), script);
      AutoRestTest.click(wizard, "Finish"); // the copy runs on the host; the emulator, no Hive, refuses the Hive table
      Dialog done = waitForRefusal("Data import");
      String result = ((javax.swing.JOptionPane) FilesMenuTest.all(done, javax.swing.JOptionPane.class).get(0)).getMessage().toString();
      SwingUtilities.invokeAndWait(done::dispose);
      assertEquals("The copy to Hadoop failed.", result);
      Path log;
      try (java.util.stream.Stream<Path> logs = Files.list(Path.of(Ide.getUserSettingsDirectory()))) { // the job's log, in the settings
        log = logs.filter(f -> f.getFileName().toString().startsWith("bda_copy_"))
            .max(java.util.Comparator.comparing(f -> f.toFile().lastModified())).orElseThrow();
      }
      String ran = Files.readString(log);
      assertTrue(ran.contains("\njar /jlib/orahivedp.jar oracle.hadoop.ctoh.CtohDriver -D oracle.hadoop.ctoh.maxSplits=4 -D oracle.hadoop.ctoh.table=APP.\"C2H Sales\" "), ran);
      assertTrue(script.contains("ctoh.columns='\"Amount Due\"'") && ran.contains("ctoh.columns=\"Amount Due\" "), ran);
      assertTrue(ran.contains("ctoh.whereClause=\"Amount Due\" > 1 -D "), ran); // was split, its quotes lost
      assertTrue(ran.contains("COMMENT '" + oracle.dbtools.raptor.hadoop.core.HadoopGenericTable.ORIGIN + " \"") // the source's GLOBAL_NAME
          && ran.contains("\":\"APP\":\"C2H Sales\"'") && ran.contains("--- failed: Create the Hive external table"), ran);
    } finally {
      if (search != null) {
        SwingUtilities.invokeAndWait(search::dispose);
      }
      SwingUtilities.invokeAndWait(wizard::dispose);
      Client.getInstance().getStore().removeHost("bdas");
      sshd.stop(true);
    }
  }

  /**
   * Describe External Table... on a table of the database navigator: with the cluster's SSH host
   * chosen, Describe runs the external table tool there (the test's own SSH server, which has no
   * such tool) and shows its script and what the host answered.
   */
  @Test
  void describeRunsTheExternalTableToolOnTheChosenHost() throws Exception {
    Path home = start();
    KeyPair user = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    Path key = home.resolve("id_rsa");
    try (OutputStream out = Files.newOutputStream(key)) {
      OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(user, "test", null, out);
    }
    Files.setPosixFilePermissions(key, PosixFilePermissions.fromString("rw-------"));
    SshConfiguration.getInstance().setKnownHostsFile(home.resolve("known_hosts").toUri().toURL());
    SshServer sshd = SshServer.setUpDefaultServer();
    sshd.setHost("127.0.0.1");
    sshd.setPort(0);
    sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    sshd.setPublickeyAuthenticator((name, k, session) -> "hdfs".equals(name) && k.equals(user.getPublic()));
    sshd.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh"));
    sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    sshd.start();
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    p.setProperty("password", "tiger");
    Connections.getInstance().addConnection("emulator-osch", p);
    String owner;
    try (Statement s = Connections.getInstance().getConnection("emulator-osch").createStatement()) {
      s.execute("create table osch_sales (id int primary key)");
      owner = s.getConnection().getMetaData().getUserName();
    }
    Client.getInstance().getStore().addHost(new HostDescriptor.Builder("bda").hostname("127.0.0.1").port(sshd.getPort())
        .username("hdfs").keyfile(key.toUri().toURL()).getDescriptor());
    Dialog utility = null;
    try {
      SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
      DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
      NavigatorTree tree = nav.getTree();
      NavigatorTreeNode conn = null;
      for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), "emulator-osch");
      }
      NavigatorTreeNode table = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "TABLE"), "OSCH_SALES");
      assertNotNull(table, "table listed");
      SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, table, "Describe External Table...")::doClick);
      utility = AutoRestTest.waitForTitled("External Table Utilities");
      Dialog d = utility;
      assertTrue(FilesMenuTest.all(d, javax.swing.JLabel.class).stream().noneMatch(l -> String.valueOf(l.getText()).contains("&")), "no mnemonic marks");
      SwingUtilities.invokeAndWait(() -> choose(d, "bda"));
      AutoRestTest.click(utility, "Describe"); // enabled once the host's session is open
      String log = AutoRestTest.textContaining(utility, "*** SCRIPT ***");
      assertTrue(log.contains("oracle.hadoop.exttab.tableName=\"" + owner + ".OSCH_SALES\"") && log.contains("-describe"), log);
      assertTrue(log.contains("oracle.hadoop.connection.password=\"${OSCH_DB_PASSWORD}\"") && !log.contains("tiger"), log);
      assertTrue(log.contains("oracle.hadoop.connection.url=\"jdbc:emulator\""), log); // the connection's URL (was empty)
      assertTrue(log.contains("*** STDERR ***") && log.trim().endsWith("failed"), log);
    } finally {
      if (utility != null) {
        SwingUtilities.invokeAndWait(utility::dispose);
      }
      Client.getInstance().getStore().removeHost("bda");
      sshd.stop(true);
    }
  }

  /**
   * Publish External Table... on a table: with the cluster's SSH host chosen, Browse... lists the
   * user's HDFS directories (one named with a space), its OK takes the one chosen, and Publish runs the external table tool
   * on those files.
   */
  @Test
  void publishTakesTheHdfsDirectoryChosenInItsBrowser() throws Exception {
    Path home = start();
    Files.createDirectories(home.resolve("hdfs/user/hdfs/q1 sales")); // a name with a space, listed and browsed into
    SshServer sshd = cluster(home, "bdap");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    p.setProperty("password", "tiger");
    String connection = "emulator-oschp"; // its own: the navigator keeps the tables it listed of a connection
    Connections.getInstance().addConnection(connection, p);
    try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
      s.execute("create table oschp_sales (id int)");
    }
    Dialog utility = open(connection, "OSCHP_SALES", "Publish External Table...", "External Table Utilities");
    try {
      SwingUtilities.invokeAndWait(() -> choose(utility, "bdap"));
      AutoRestTest.click(utility, "Browse..."); // enabled once the host's session is open
      Dialog browser = AutoRestTest.waitForTitled("HDFS");
      @SuppressWarnings("unchecked")
      JList<String> dirs = FilesMenuTest.all(browser, JList.class).get(0);
      SwingUtilities.invokeAndWait(() -> dirs.setSelectedValue("/user/hdfs/q1 sales", false));
      assertEquals("/user/hdfs/q1 sales", dirs.getSelectedValue());
      AutoRestTest.click(browser, "OK");
      AutoRestTest.click(utility, "Publish");
      String log = AutoRestTest.textContaining(utility, "*** STDOUT ***");
      assertTrue(log.contains("dataPaths=/user/hdfs/q1 sales -D") && log.trim().endsWith("succeeded"), log);
    } finally {
      SwingUtilities.invokeAndWait(utility::dispose);
      Client.getInstance().getStore().removeHost("bdap");
      sshd.stop(true);
    }
  }

  /**
   * Import from Hadoop... on a connection's Tables folder: with the cluster's SSH host chosen (the
   * test's own SSH server, whose hadoop command reads a local folder as HDFS), a text file of HDFS
   * is previewed, its columns renamed on the column page, and the summary's Test runs the external
   * table tool's script (the fake tool prints what it was given) with the file's columns and
   * directory; Finish runs it and shows the result with the tool's answer.
   */
  @Test
  void theImportWizardPreviewsAnHdfsFileAndScriptsTheExternalTable() throws Exception {
    Path home = start();
    Path hdfs = Files.createDirectories(home.resolve("hdfs/user/hdfs"));
    Files.writeString(hdfs.resolve("sales.txt"), "1,100\n2,250\n");
    Files.writeString(hdfs.resolve("gone.txt"), "");
    SshServer sshd = cluster(home, "bdai");
    String connection = emulator();
    Dialog wizard = null;
    List<String> severe = new java.util.concurrent.CopyOnWriteArrayList<>(); // a command's failures, logged
    java.util.logging.Handler failures = new java.util.logging.Handler() {
      public void publish(java.util.logging.LogRecord r) {
        if (r.getLevel() == java.util.logging.Level.SEVERE) {
          severe.add(r.getMessage());
        }
      }
      public void flush() {
      }
      public void close() {
      }
    };
    java.util.logging.Logger log = java.util.logging.Logger.getLogger(oracle.dbtools.raptor.hadoop.core.HadoopUtils.class.getName());
    log.addHandler(failures); // held here: the logging keeps its loggers weakly
    try {
      wizard = open(connection, null, "Import from Hadoop...", "Import from Hadoop");
      Dialog w = wizard;
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      JTable rows = previewSample(wizard, fsm, OSCHIGeneralPage.class, OSCHIDataPreviewPage.class, "bdai");
      WorksheetTest.waitUntil(() -> rows.getRowCount() == 2, () -> "the file's two rows");
      assertEquals(List.of(), severe, "the HDFS commands ran without failing");
      Files.delete(hdfs.resolve("gone.txt")); // listed, then gone: the host can't read it
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(w, JComboBox.class).stream()
          .filter(b -> HadoopWizArb.getString("SAMPLE_FILE_TIP").equals(b.getToolTipText())).findFirst().get().setSelectedItem("/user/hdfs/gone.txt"));
      SwingUtilities.invokeLater(() -> FilesMenuTest.all(w, javax.swing.JButton.class).stream().filter(b -> "Open".equals(b.getText())).findFirst().get().doClick());
      Dialog unread = waitForRefusal("Error");
      assertTrue(FilesMenuTest.all(unread, javax.swing.JLabel.class).stream().anyMatch(l -> "The file /user/hdfs/gone.txt can not be read.".equals(l.getText())));
      SwingUtilities.invokeAndWait(unread::dispose);
      Files.writeString(hdfs.resolve("new.txt"), "");
      SwingUtilities.invokeAndWait(() -> { // the list read again as it opens
        JComboBox<?> sample = FilesMenuTest.all(w, JComboBox.class).stream()
            .filter(b -> HadoopWizArb.getString("SAMPLE_FILE_TIP").equals(b.getToolTipText())).findFirst().get();
        sample.firePopupMenuWillBecomeVisible();
        List<Object> files = new ArrayList<>();
        for (int i = 0; i < sample.getItemCount(); i++) {
          files.add(sample.getItemAt(i));
        }
        assertEquals(List.of("/user/hdfs/new.txt", "/user/hdfs/sales.txt"), files);
      });
      SwingUtilities.invokeAndWait(() -> assertEquals("250", rows.getValueAt(1, 1))); // not while the grid is filled
      SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) FilesMenuTest.all(w, javax.swing.JLabel.class).stream() // fields enclosed in "
          .filter(l -> "Left enclosure".equals(l.getText())).findFirst().get().getLabelFor()).setSelectedItem("\""));
      WorksheetTest.waitUntil(() -> rows.getRowCount() == 2, () -> "the file read again");
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(w, JComboBox.class).stream() // the records' terminator
          .filter(b -> java.util.stream.IntStream.range(0, b.getItemCount()).anyMatch(i -> "CRLF".equals(b.getItemAt(i)))).findFirst().get().setSelectedItem("CRLF"));
      SwingUtilities.invokeAndWait(() -> field(w, "Encoding").setSelectedItem("ISO-8859-1"));
      next(fsm);
      OSCHImportMethodPage method = page(wizard, OSCHImportMethodPage.class);
      assertTrue(FilesMenuTest.all(method, javax.swing.JLabel.class).stream().noneMatch(l -> String.valueOf(l.getText()).contains("&")), "no mnemonic marks");
      try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
        s.execute("create table oschi_taken (id int)");
      }
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(method, JTextField.class).get(0).setText("oschi_taken")); // a name taken: refused
      SwingUtilities.invokeLater(fsm::doNext);
      List<Dialog> taken = new ArrayList<>();
      WorksheetTest.waitUntil(() -> java.util.Arrays.stream(Window.getWindows()).filter(x -> x.isShowing() && x instanceof Dialog
          && FilesMenuTest.all((Dialog) x, javax.swing.JOptionPane.class).stream().anyMatch(o -> "The table oschi_taken exists.".equals(o.getMessage())))
          .peek(x -> taken.add((Dialog) x)).count() > 0, () -> "the taken name refused");
      SwingUtilities.invokeAndWait(taken.get(0)::dispose);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(method, JTextField.class).get(0).setText("OSCHI$SALES")); // a $ kept from the shell
      next(fsm);
      OSCHIColumnPanel columns = page(wizard, OSCHIColumnPanel.class);
      SwingUtilities.invokeAndWait(() -> {
        @SuppressWarnings("unchecked")
        JList<Column> list = FilesMenuTest.all(columns, JList.class).get(0);
        assertEquals(2, list.getModel().getSize());
        assertEquals("NUMBER", list.getModel().getElementAt(1).getType());
        field(columns, "Data type").setSelectedItem("DATE"); // the first column a date of its mask
        field(columns, "Format").setSelectedItem("YYYY-MM-DD");
        list.setSelectedIndex(1);
        FilesMenuTest.all(columns, JTextField.class).get(0).setText("AMOUNT");
      });
      next(fsm);
      OSCHIOptionalParmsPage options = page(wizard, OSCHIOptionalParmsPage.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(options, JTextField.class).get(0).setText("HDFS_DIR"));
      next(fsm);
      page(wizard, OSCHIWizSummaryPage.class);
      AutoRestTest.click(wizard, "Test");
      Dialog result = AutoRestTest.waitForTitled("succeeded");
      SwingUtilities.invokeAndWait(result::dispose);
      String ddl = AutoRestTest.textContaining(w, "-createTable --noexecute");
      // the fake tool prints its arguments as the shell gave them: the password from the environment
      assertTrue(ddl.contains("tableName=OSCHI$SALES ") && ddl.contains("columnNames=COLUMN1,AMOUNT ") && ddl.contains("fieldTerminator=, "), ddl);
      assertTrue(ddl.contains("dataPaths=/user/hdfs ") && ddl.contains("defaultDirectory=HDFS_DIR ") && ddl.contains("password=tiger "), ddl);
      assertTrue(ddl.contains("initialFieldEncloser=\" ") && ddl.contains("trailingFieldEncloser=\" "), ddl); // the tool reads the fields as the preview did
      assertTrue(ddl.contains("colMap.COLUMN1.columnType=DATE ") && ddl.contains("colMap.COLUMN1.dateMask=YYYY-MM-DD ")
          && ddl.contains("colMap.AMOUNT.columnType=NUMBER "), ddl); // the columns' types as the column page set them
      assertTrue(ddl.contains("recordDelimiter=\\u000D\\u000A ") && ddl.contains("characterSet=WE8ISO8859P1 "), ddl);
      String ran = finish(wizard, "-createTable"); // Finish runs the tool for real
      assertTrue(!ran.contains("--noexecute") && ran.contains("tableName=OSCHI$SALES "), ran);
    } finally {
      log.removeHandler(failures);
      if (wizard != null) {
        SwingUtilities.invokeAndWait(wizard::dispose);
      }
      Client.getInstance().getStore().removeHost("bdai");
      sshd.stop(true);
    }
  }

  /**
   * Import from Hadoop... on a table by a staging external table: the columns named on the column
   * page stay so after Back to the preview and Next again; Finish has the tool make the staging
   * external table of them (made here by the test, whose tool only prints what it is given), then
   * inserts its rows into the table and drops it.
   */
  @Test
  void theImportWizardLoadsATableThroughAStagingExternalTable() throws Exception {
    Path home = start();
    Files.writeString(Files.createDirectories(home.resolve("hdfs/user/hdfs")).resolve("sales.txt"), "1,100\n2,250\n");
    SshServer sshd = cluster(home, "bdast");
    String connection = emulator();
    String owner;
    try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
      s.execute("create table \"Oschs Sales\" (id int, amount int)"); // a name of mixed case with a space, quoted in each statement
      owner = s.getConnection().getMetaData().getUserName();
    }
    Dialog wizard = null;
    try {
      wizard = open(connection, "Oschs Sales", "Import from Hadoop...", "Import from Hadoop");
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      previewSample(wizard, fsm, OSCHIGeneralPage.class, OSCHIDataPreviewPage.class, "bdast");
      next(fsm);
      OSCHImportMethodPage method = page(wizard, OSCHImportMethodPage.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(method, JComboBox.class).get(0).setSelectedItem("Staging External Table"));
      next(fsm);
      OSCHIColumnPanel columns = page(wizard, OSCHIColumnPanel.class);
      SwingUtilities.invokeAndWait(() -> {
        columns(columns).setSelectedIndex(0);
        FilesMenuTest.all(columns, JTextField.class).get(0).setText("ID");
        columns(columns).setSelectedIndex(1);
        FilesMenuTest.all(columns, JTextField.class).get(0).setText("AMOUNT");
      });
      SwingUtilities.invokeAndWait(fsm::doBack);
      SwingUtilities.invokeAndWait(fsm::doBack);
      page(wizard, OSCHIDataPreviewPage.class);
      next(fsm);
      next(fsm);
      SwingUtilities.invokeAndWait(() -> assertEquals("AMOUNT", columns(columns).getModel().getElementAt(1).getName()));
      next(fsm);
      OSCHIOptionalParmsPage options = page(wizard, OSCHIOptionalParmsPage.class);
      SwingUtilities.invokeAndWait(() -> { // a wallet's entry (the wallet's place in the host's environment)
        FilesMenuTest.all(options, JTextField.class).get(0).setText("HDFS_DIR");
        FilesMenuTest.all(options, javax.swing.JCheckBox.class).get(0).doClick();
        FilesMenuTest.all(options, JTextField.class).get(2).setText("bda_wallet");
      });
      next(fsm);
      page(wizard, OSCHIWizSummaryPage.class);
      try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
        s.execute("create table \"Oschs Sales_STAGE\" (id int, amount int)");
        s.execute("insert into \"Oschs Sales_STAGE\" values (1, 100), (2, 250)");
      }
      String ran = finish(wizard, "-createTable");
      String stage = owner + ".\"Oschs Sales_STAGE\"";
      assertTrue(ran.contains("tableName=" + stage + " ") && ran.contains("columnNames=ID,AMOUNT "), ran);
      assertTrue(ran.contains("tnsEntryName=bda_wallet -D oracle.hadoop.connection.wallet_location=/etc/wallet -D oracle.hadoop.connection.tns_admin=/etc/tns "), ran);
      assertTrue(ran.contains("INSERT INTO " + owner + ".\"Oschs Sales\" (ID, AMOUNT) SELECT ID, AMOUNT FROM " + stage) && ran.contains("DROP TABLE " + stage), ran);
      try (Statement s = Connections.getInstance().getConnection(connection).createStatement();
          java.sql.ResultSet r = s.executeQuery("select sum(amount) from \"Oschs Sales\"")) {
        assertTrue(r.next() && r.getInt(1) == 350);
      }
    } finally {
      if (wizard != null) {
        SwingUtilities.invokeAndWait(wizard::dispose);
      }
      Client.getInstance().getStore().removeHost("bdast");
      sshd.stop(true);
    }
  }

  /**
   * Import from Hadoop... on a table by a staging external table named as a table that exists: Next
   * refuses the name, and refuses it again when pressed once more unchanged (the refused name was
   * kept as checked, so the second Next took it, and the load's end would drop that table).
   */
  @Test
  void theImportWizardRefusesAnExistingStagingTableEachTime() throws Exception {
    Path home = start();
    Files.writeString(Files.createDirectories(home.resolve("hdfs/user/hdfs")).resolve("sales.txt"), "1,100\n2,250\n");
    SshServer sshd = cluster(home, "bdasx");
    String connection = emulator();
    try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
      s.execute("create table stgx_sales (id int, amount int)");
      s.execute("create table stgx_kept (id int)");
    }
    Dialog wizard = null;
    try {
      wizard = open(connection, "STGX_SALES", "Import from Hadoop...", "Import from Hadoop");
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      previewSample(wizard, fsm, OSCHIGeneralPage.class, OSCHIDataPreviewPage.class, "bdasx");
      next(fsm);
      OSCHImportMethodPage method = page(wizard, OSCHImportMethodPage.class);
      SwingUtilities.invokeAndWait(() -> {
        FilesMenuTest.all(method, JComboBox.class).get(0).setSelectedItem("Staging External Table");
        FilesMenuTest.all(method, JTextField.class).stream().filter(JTextField::isEnabled).findFirst().get().setText("STGX_KEPT");
      });
      for (int i = 0; i < 2; i++) {
        SwingUtilities.invokeLater(fsm::doNext);
        Dialog refused = waitForRefusal("Import from Hadoop");
        String said = ((javax.swing.JOptionPane) FilesMenuTest.all(refused, javax.swing.JOptionPane.class).get(0)).getMessage().toString();
        SwingUtilities.invokeAndWait(refused::dispose);
        assertEquals("The staging table STGX_KEPT exists.", said);
      }
    } finally {
      if (wizard != null) {
        SwingUtilities.invokeAndWait(wizard::dispose);
      }
      Client.getInstance().getStore().removeHost("bdasx");
      sshd.stop(true);
    }
  }

  /**
   * Load from Hadoop... on a table: a text file of HDFS previewed (a character read whole across
   * two reads of the host's answer), its columns kept, the job
   * directory tried on the host; the summary's script loads the file's fields into the table, the
   * password left to the environment; Finish runs the job and shows the result with its output.
   */
  @Test
  void theLoaderWizardScriptsTheLoadOfAnHdfsFileIntoTheTable() throws Exception {
    Path home = start();
    Path hdfs = Files.createDirectories(home.resolve("hdfs/user/hdfs"));
    Files.writeString(hdfs.resolve("sales.txt"), "1|100\n2|" + "x".repeat(1014) + "Zürich\n"); // its ü across the first 1024 bytes read
    SshServer sshd = cluster(home, "bdal");
    String connection = emulator();
    String owner;
    try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
      s.execute("create table \"Olhi Sales\" (id int, amount int)"); // mixed case and a space: quoted in the script
      owner = s.getConnection().getMetaData().getUserName();
    }
    Dialog wizard = null;
    try {
      wizard = open(connection, "Olhi Sales", "Load from Hadoop...", "Load from Hadoop");
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      JTable rows = previewSample(wizard, fsm, OLHIGeneralPage.class, OLHIDataPreviewPage.class, "bdal");
      next(fsm);
      assertEquals(1, columns(page(wizard, OLHIColumnPanel.class)).getModel().getSize()); // read with the default delimiter
      SwingUtilities.invokeAndWait(fsm::doBack);
      Container preview = page(wizard, OLHIDataPreviewPage.class);
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(preview, JComboBox.class).stream() // the delimiter
          .filter(b -> java.util.stream.IntStream.range(0, b.getItemCount()).anyMatch(i -> "|".equals(b.getItemAt(i)))).findFirst().get().setSelectedItem("|"));
      SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) FilesMenuTest.all(preview, javax.swing.JLabel.class).stream() // fields enclosed in "
          .filter(l -> "Left enclosure".equals(l.getText())).findFirst().get().getLabelFor()).setSelectedItem("\""));
      WorksheetTest.waitUntil(() -> rows.getColumnCount() == 2 && rows.getRowCount() == 2, () -> "the file read again");
      SwingUtilities.invokeAndWait(() -> {
        String city = String.valueOf(rows.getValueAt(1, 1));
        assertTrue(city.endsWith("xZürich"), city.substring(city.length() - 8));
      });
      next(fsm);
      assertEquals(2, columns(page(wizard, OLHIColumnPanel.class)).getModel().getSize()); // the columns read again
      next(fsm);
      page(wizard, OLHIOptionalParmsPage.class);
      next(fsm);
      page(wizard, OLHIWizSummaryPage.class);
      String script = AutoRestTest.textContaining(wizard, "oracle.hadoop.loader.OraLoader");
      assertTrue(script.contains("loaderMap.targetTable=\"" + owner + ".\\\"Olhi Sales\\\"\"") && script.contains("fieldNames=\"COLUMN1,COLUMN2\"")
          && script.contains("fieldTerminator=\"|\"") && script.contains("initialFieldEncloser=\"\\\"\""), script);
      assertTrue(script.contains("inputdir=\"/user/hdfs\"") && script.contains("password=\"${OLH_DB_PASSWORD}\"") && !script.contains("tiger"), script);
      String log = finish(wizard, "oracle.hadoop.loader.OraLoader"); // Finish runs the job: what the fake tool was given
      assertTrue(log.contains("loaderMap.targetTable=" + owner + ".\"Olhi Sales\" ") && log.contains("password=tiger\n"), log);
    } finally {
      if (wizard != null) {
        SwingUtilities.invokeAndWait(wizard::dispose);
      }
      Client.getInstance().getStore().removeHost("bdal");
      sshd.stop(true);
    }
  }

  /**
   * A table named with a quote inside and a letter past ASCII: Describe External Table... (OSCHExec) and the loader's
   * script (OLHExec) name it with the quote doubled (both kept it single, "Hq "X" Größe", which no tool reads as one name);
   * Import from Hadoop... enters its method page on it (its columns were read under that name, refused, and the page threw).
   */
  @Test
  void theToolsNameATableWithAQuoteInsideAsNamed() throws Exception {
    Path home = start();
    Files.writeString(Files.createDirectories(home.resolve("hdfs/user/hdfs")).resolve("sales.txt"), "1,100\n");
    SshServer sshd = cluster(home, "bdaq");
    String connection = emulator(), owner, table = "Hq \"X\" Größe";
    try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
      s.execute("create table \"Hq \"\"X\"\" Größe\" (id int, \"ORDER\" int)");
      owner = s.getConnection().getMetaData().getUserName();
    }
    String named = (owner + ".\"Hq \"\"X\"\" Größe\"").replace("\"", "\\\""); // as the script's double quotes hold it
    Dialog utility = null, wizard = null, importer = null;
    try {
      utility = open(connection, table, "Describe External Table...", "External Table Utilities");
      Dialog d = utility;
      SwingUtilities.invokeAndWait(() -> choose(d, "bdaq"));
      AutoRestTest.click(utility, "Describe");
      String log = AutoRestTest.textContaining(utility, "*** SCRIPT ***");
      assertTrue(log.contains("oracle.hadoop.exttab.tableName=\"" + named + "\""), log);
      SwingUtilities.invokeAndWait(d::dispose);
      wizard = open(connection, table, "Load from Hadoop...", "Load from Hadoop");
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      previewSample(wizard, fsm, OLHIGeneralPage.class, OLHIDataPreviewPage.class, "bdaq");
      next(fsm);
      next(fsm);
      next(fsm);
      page(wizard, OLHIWizSummaryPage.class);
      String script = AutoRestTest.textContaining(wizard, "oracle.hadoop.loader.OraLoader");
      assertTrue(script.contains("loaderMap.targetTable=\"" + named + "\""), script);
      SwingUtilities.invokeAndWait(wizard::dispose);
      importer = open(connection, table, "Import from Hadoop...", "Import from Hadoop"); // its method page reads the table's columns
      FSMWizard osch = FilesMenuTest.all(importer, FSMWizard.class).get(0);
      previewSample(importer, osch, OSCHIGeneralPage.class, OSCHIDataPreviewPage.class, "bdaq");
      next(osch);
      OSCHImportMethodPage method = page(importer, OSCHImportMethodPage.class);
      SwingUtilities.invokeAndWait(() -> assertEquals("\"Hq \"\"X\"\" Größe\"", FilesMenuTest.all(method, JTextField.class).get(0).getText()));
    } finally {
      for (Dialog open : new Dialog[] { utility, wizard, importer }) {
        if (open != null) {
          SwingUtilities.invokeAndWait(open::dispose);
        }
      }
      Client.getInstance().getStore().removeHost("bdaq");
      sshd.stop(true);
    }
  }

  /**
   * Copy to Hadoop... of a table named with a quote inside: the direct copy job names it with the quote doubled
   * (`BDACopyExec` kept it single, "Cq "X" Größe", which no tool reads as one name).
   */
  @Test
  void theOneTableCopyNamesATableWithAQuoteInsideAsNamed() throws Exception {
    Path home = start();
    SshServer sshd = cluster(home, "bdac");
    Files.writeString(home.resolve("work/.sqldev_cp2hadoop_env"), "");
    String connection = emulator();
    try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
      s.execute("create table \"Cq \"\"X\"\" Größe\" (id int)");
      s.execute("insert into \"Cq \"\"X\"\" Größe\" values (1)");
      s.execute("create or replace directory oracle_bigdata_config as '/tmp'"); // the database's configuration for its clusters
      s.execute("create or replace directory ora_bigdata_cl_c1 as '/tmp'");
    }
    Dialog wizard = open(connection, null, "Copy to Hadoop...", "Copy to a New Hadoop Table");
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      next(fsm);
      Container general = page(wizard, BDACopySingleGeneralPage.class);
      SwingUtilities.invokeAndWait(() -> choose(general, connection));
      AutoRestTest.click(wizard, "Find...");
      Dialog search = AutoRestTest.waitForTitled("Find Database Object");
      AutoRestTest.click(search, "Search");
      @SuppressWarnings("unchecked")
      JList<java.net.URL> found = FilesMenuTest.all(search, JList.class).get(0);
      WorksheetTest.waitUntil(() -> java.util.stream.IntStream.range(0, found.getModel().getSize())
          .anyMatch(i -> String.valueOf(found.getModel().getElementAt(i)).contains("Cq")), () -> "the table found");
      SwingUtilities.invokeAndWait(() -> found.setSelectedIndex(java.util.stream.IntStream.range(0, found.getModel().getSize())
          .filter(i -> String.valueOf(found.getModel().getElementAt(i)).contains("Cq")).findFirst().getAsInt()));
      AutoRestTest.click(search, "OK");
      SwingUtilities.invokeAndWait(() -> choose(general, "bdac"));
      WorksheetTest.waitUntil(() -> FilesMenuTest.all(general, JTextField.class).stream() // the host's session open
          .anyMatch(t -> "/user/hdfs/oracle_warehouse".equals(t.getText())), () -> "the HDFS root of the host's user");
      Files.createDirectories(home.resolve("hdfs/user/hdfs/oracle_warehouse"));
      SwingUtilities.invokeAndWait(() -> choose(general, "Direct copy"));
      next(fsm);
      page(wizard, BDACopySinglePredicatePage.class);
      AutoRestTest.click(wizard, "Count Rows");
      next(fsm);
      next(fsm);
      page(wizard, BDACopyWizSummaryPage.class);
      String script = AutoRestTest.textContaining(wizard, "oracle.hadoop.ctoh.CtohDriver");
      assertTrue(script.contains(".\"Cq \"\"X\"\" Größe\"'"), script);
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
      Client.getInstance().getStore().removeHost("bdac");
      sshd.stop(true);
    }
  }

  /**
   * The one-table copy's columns page of a table named with `_` (`LK_U`) lists its own columns alone in the
   * column tree and beside the where clause, not those of the table the `_` matches (`LKXU`).
   */
  @Test
  void theOneTableCopyListsTheColumnsOfTheTableNamedWithAnUnderscoreAlone() throws Exception {
    Path home = start();
    SshServer sshd = cluster(home, "bdau");
    Files.writeString(home.resolve("work/.sqldev_cp2hadoop_env"), "");
    String connection = emulator();
    try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
      s.execute("create table LK_U (id int)");
      s.execute("create table LKXU (other int)");
      s.execute("create or replace directory oracle_bigdata_config as '/tmp'");
      s.execute("create or replace directory ora_bigdata_cl_c1 as '/tmp'");
    }
    Dialog wizard = open(connection, null, "Copy to Hadoop...", "Copy to a New Hadoop Table");
    try {
      FSMWizard fsm = FilesMenuTest.all(wizard, FSMWizard.class).get(0);
      next(fsm);
      Container general = page(wizard, BDACopySingleGeneralPage.class);
      SwingUtilities.invokeAndWait(() -> choose(general, connection));
      AutoRestTest.click(wizard, "Find...");
      Dialog search = AutoRestTest.waitForTitled("Find Database Object");
      AutoRestTest.click(search, "Search");
      @SuppressWarnings("unchecked")
      JList<java.net.URL> found = FilesMenuTest.all(search, JList.class).get(0);
      WorksheetTest.waitUntil(() -> java.util.stream.IntStream.range(0, found.getModel().getSize())
          .anyMatch(i -> String.valueOf(found.getModel().getElementAt(i)).contains("LK_U")), () -> "the table found");
      SwingUtilities.invokeAndWait(() -> found.setSelectedIndex(java.util.stream.IntStream.range(0, found.getModel().getSize())
          .filter(i -> String.valueOf(found.getModel().getElementAt(i)).contains("LK_U")).findFirst().getAsInt()));
      AutoRestTest.click(search, "OK");
      SwingUtilities.invokeAndWait(() -> choose(general, "bdau"));
      WorksheetTest.waitUntil(() -> FilesMenuTest.all(general, JTextField.class).stream() // the host's session open
          .anyMatch(t -> "/user/hdfs/oracle_warehouse".equals(t.getText())), () -> "the HDFS root of the host's user");
      Files.createDirectories(home.resolve("hdfs/user/hdfs/oracle_warehouse"));
      SwingUtilities.invokeAndWait(() -> choose(general, "Direct copy"));
      next(fsm);
      Container columns = page(wizard, BDACopySinglePredicatePage.class);
      List<String> listed = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
        javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) FilesMenuTest.all(columns,
            oracle.ide.controls.tree.CustomJTree.class).get(0).getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
          listed.add(String.valueOf(root.getChildAt(i)));
        }
        JList<?> beside = FilesMenuTest.all(FilesMenuTest.all(columns,
            oracle.dbtools.raptor.extract.ui.panels.PredicatePanel.class).get(0), JList.class).get(0);
        for (int i = 0; i < beside.getModel().getSize(); i++) {
          listed.add(String.valueOf(beside.getModel().getElementAt(i)));
        }
      });
      assertEquals(2, listed.size(), listed.toString()); // ID in the tree and beside the clause; no OTHER
      assertTrue(!listed.toString().contains("OTHER"), listed.toString());
    } finally {
      SwingUtilities.invokeAndWait(wizard::dispose);
      try (Statement s = Connections.getInstance().getConnection(connection).createStatement()) {
        s.execute("drop table LK_U");
        s.execute("drop table LKXU");
      }
      Client.getInstance().getStore().removeHost("bdau");
      sshd.stop(true);
    }
  }

  /**
   * The emulator's connection of the import wizards, named by its URL: their pages look a
   * connection up by name through the database utilities' resolver, which in this test JVM may be
   * the command line's (names are URLs there) rather than the IDE's. Given its password each time:
   * the store keeps none, and one read from an earlier run's store would be asked for in a dialog.
   */
  private static String emulator() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    p.setProperty("password", "tiger");
    Connections.getInstance().addConnection("jdbc:emulator", p);
    return "jdbc:emulator";
  }

  /** The wizard the navigator's item opens on the connection's Tables folder, or on its table. */
  private static Dialog open(String connection, String table, String item, String title) throws Exception {
    SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
    DBNavigatorWindow nav = (DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
    NavigatorTree tree = nav.getTree();
    NavigatorTreeNode conn = null;
    for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      conn = NavigatorTest.child(tree, (NavigatorTreeNode) tree.getModel().getRoot(), connection);
    }
    NavigatorTreeNode node = NavigatorTest.child(tree, conn, "TABLE");
    if (table != null) {
      NavigatorTreeNode folder = node; // read again: a copy's Finish reloads the folder it was opened on
      SwingUtilities.invokeAndWait(() -> {
        try {
          ((oracle.ide.model.Node) folder.getElement()).close();
        } catch (java.io.IOException e) {
          throw new IllegalStateException(e);
        }
        tree.refresh(folder);
      });
      node = NavigatorTest.child(tree, node, table);
    }
    SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, node, item)::doClick);
    return AutoRestTest.waitForTitled(title);
  }

  /**
   * From the welcome page: the host chosen and text files as the source, then on the preview page
   * the file /user/hdfs/sales.txt listed, chosen and opened; its preview.
   */
  private static JTable previewSample(Dialog wizard, FSMWizard fsm, Class<? extends Container> general,
      Class<? extends Container> preview, String host) throws Exception {
    next(fsm);
    Container page = page(wizard, general);
    SwingUtilities.invokeAndWait(() -> choose(page, host));
    JComboBox<?> type = FilesMenuTest.all(page, JComboBox.class).stream()
        .filter(b -> "Text Files".equals(String.valueOf(b.getItemAt(b.getItemCount() - 1)))).findFirst().get();
    for (long end = System.currentTimeMillis() + 20_000; !type.isEnabled() && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    SwingUtilities.invokeAndWait(() -> type.setSelectedItem("Text Files"));
    next(fsm);
    Container previewPage = page(wizard, preview);
    JComboBox<?> sample = FilesMenuTest.all(previewPage, JComboBox.class).stream()
        .filter(b -> HadoopWizArb.getString("SAMPLE_FILE_TIP").equals(b.getToolTipText())).findFirst().get();
    SwingUtilities.invokeAndWait(() -> {
      sample.firePopupMenuWillBecomeVisible();
      sample.setSelectedItem("/user/hdfs/sales.txt");
    });
    AutoRestTest.click(wizard, "Open");
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      JTable rows = FilesMenuTest.all(previewPage, JTable.class).stream().filter(t -> t.getRowCount() > 0).findFirst().orElse(null);
      if (rows != null) {
        return rows;
      }
    }
    throw new AssertionError("the file is not previewed");
  }

  /**
   * An SSH server on this machine standing in for the cluster's host, saved as the host name: its
   * shell and commands run in a folder of home, with a hadoop command that serves home/hdfs as HDFS
   * (fs -ls, -cat, -mkdir, -rmdir, -test -d) and prints the arguments of any jar it is asked to run.
   */
  private static SshServer cluster(Path home, String name) throws Exception {
    Path bin = Files.createDirectories(home.resolve("bin"));
    Path work = Files.createDirectories(home.resolve("work"));
    Path hadoop = bin.resolve("hadoop");
    Files.writeString(hadoop, "#!/bin/sh\nR='" + home.resolve("hdfs") + "'\n"
        + "if [ \"$1\" = jar ]; then echo \"$@\"; exit 0; fi\n"
        + "case \"$2\" in\n"
        + " -ls) [ -d \"$R$3\" ] || exit 1; for f in \"$R$3\"/*; do [ -e \"$f\" ] || continue; if [ -d \"$f\" ]; then s=0; p=drwxr-xr-x; else s=$(wc -c < \"$f\"); p=-rw-r--r--; fi;"
        + " echo \"$p 1 hdfs hdfs $s 2026-01-01 00:00 ${f#$R}\"; done;;\n"
        + " -cat) cat \"$R$3\";;\n -mkdir) eval d=\\${$#}; mkdir -p \"$R$d\";;\n -rmdir) rmdir \"$R$3\";;\n -test) [ -d \"$R$4\" ];;\n *) exit 1;;\nesac\n");
    Files.setPosixFilePermissions(hadoop, PosixFilePermissions.fromString("rwx------"));
    KeyPair user = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    Path key = home.resolve("id_rsa_" + name);
    try (OutputStream out = Files.newOutputStream(key)) {
      OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(user, "test", null, out);
    }
    Files.setPosixFilePermissions(key, PosixFilePermissions.fromString("rw-------"));
    SshConfiguration.getInstance().setKnownHostsFile(home.resolve("known_hosts").toUri().toURL());
    String prefix = "cd '" + work + "'; PATH='" + bin + "':$PATH; WALLET_LOCATION=/etc/wallet; TNS_ADMIN=/etc/tns; export PATH WALLET_LOCATION TNS_ADMIN; ";
    SshServer sshd = SshServer.setUpDefaultServer();
    sshd.setHost("127.0.0.1");
    sshd.setPort(0);
    sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    sshd.setPublickeyAuthenticator((u, k, session) -> "hdfs".equals(u) && k.equals(user.getPublic()));
    sshd.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh", "-c", prefix + "exec /bin/sh"));
    sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", prefix + command).createShell(channel));
    sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    sshd.setFileSystemFactory(new VirtualFileSystemFactory(work)); // its files (SFTP) in the shell's folder, as a user's home
    sshd.start();
    Client.getInstance().getStore().addHost(new HostDescriptor.Builder(name).hostname("127.0.0.1").port(sshd.getPort())
        .username("hdfs").keyfile(key.toUri().toURL()).getDescriptor());
    return sshd;
  }

  private static Path start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-hadoop");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    return home;
  }

  /** The page's combo box labelled text. */
  private static JComboBox<?> field(Container page, String text) {
    return (JComboBox<?>) FilesMenuTest.all(page, javax.swing.JLabel.class).stream().filter(l -> text.equals(l.getText())).findFirst().get().getLabelFor();
  }

  /** The column page's list of columns. */
  @SuppressWarnings("unchecked")
  private static JList<Column> columns(Container page) {
    return FilesMenuTest.all(page, JList.class).get(0);
  }

  /** Picks the connection in the page's combo box that lists it. */
  private static void choose(Container page, String connection) {
    for (JComboBox<?> box : FilesMenuTest.all(page, JComboBox.class)) {
      for (int i = 0; i < box.getItemCount(); i++) {
        if (connection.equals(String.valueOf(box.getItemAt(i)))) {
          box.setSelectedIndex(i);
          return;
        }
      }
    }
    throw new AssertionError("no combo box lists " + connection);
  }

  private static void next(FSMWizard fsm) throws Exception {
    SwingUtilities.invokeAndWait(fsm::doNext);
  }

  /** The wizard's page of that class, once it shows. */
  private static <T extends Component> T page(Dialog wizard, Class<T> type) throws Exception {
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      List<T> pages = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(wizard, type).stream().filter(Component::isShowing).forEach(pages::add));
      if (!pages.isEmpty()) {
        return pages.get(0);
      }
    }
    StringBuilder seen = new StringBuilder();
    for (Window w : Window.getWindows()) {
      if (w.isShowing() && w instanceof Dialog) {
        seen.append(((Dialog) w).getTitle()).append("; ");
      }
    }
    throw new AssertionError("not on the page " + type.getSimpleName() + "; dialogs: " + seen);
  }

  /** The wizard's Finish: the job's result shown, its log (the Details) holding part, returned. */
  private static String finish(Dialog wizard, String part) throws Exception {
    AutoRestTest.click(wizard, "Finish");
    Dialog result = waitForRefusal("Information");
    try {
      AutoRestTest.click(result, "Details");
      String log = AutoRestTest.textContaining(result, part);
      assertTrue(AutoRestTest.textContaining(result, "Result: ").startsWith("Result: succeeded"), log);
      return log;
    } finally {
      SwingUtilities.invokeAndWait(result::dispose);
    }
  }

  /** The message dialog titled exactly title (a page's refusal, a job's result). */
  private static Dialog waitForRefusal(String title) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
          return (Dialog) w;
        }
      }
    }
    throw new AssertionError("no message " + title);
  }

  private static Dialog waitForWizard() throws InterruptedException {
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && !FilesMenuTest.all((Dialog) w, FSMWizard.class).isEmpty()) {
          return (Dialog) w;
        }
      }
    }
    throw new AssertionError("no wizard");
  }
}
