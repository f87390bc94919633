/*
 * Drives the REST data services administration window and its settings model inside an IDE host.
 * Tests that need the host start it once per JVM when no main window exists. They run actions that
 * open modal dialogs through invokeLater, then find those dialogs by localized title and press
 * their buttons through AutoRestTest, locating components with FilesMenuTest.all. Two tests
 * connect to a standalone server from PoolModulesTest.Server and kill its process in finally;
 * others round-trip a ListenerModel through ListenerExportAdmin into a zip and back through
 * ListenerImportAdmin. Methods run in name order, so the connect test runs before the reports
 * test, which first disconnects any connection left open.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import area.rest.PoolModulesTest;
import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.listener.ListenerAddin;
import oracle.dbtools.listener.ListenerController;
import oracle.dbtools.listener.ui.ListenerJDBCPanel;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.listener.ListenerConnectionType;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.controller.IdeAction;

/**
 * The REST data services administration (136) under the host: View opens its window, Connect
 * (its selector's Add... making the connection) opens a connection to the program's standalone server on 127.0.0.1 and Retrieve Settings shows the
 * server's settings ({@code /_/conf}), its connection pool on the JDBC page, its URL mapping rule; Upload Settings sends a URL mapping back.
 */
@TestMethodOrder(MethodOrderer.MethodName.class) // the first connect finds nothing loaded, no retrieve to confirm
class ListenerTest {

  /**
   * Connects, checks the pool sizes shown on the global and the database's JDBC pages, then edits
   * the URL mappings and uploads them; each step waits for the dialog or tree state the previous
   * one produces.
   */
  @Test
  void connectsAndShowsTheServersSettingsAndPool() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    // A fresh folder per run. The ide properties are only set when no host is running yet, but the
    // server files below always go under this folder.
    Path home = Files.createTempDirectory("ide-listener");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    // the program's standalone server, its global settings holding the pool's sizes, a database's its own maximum
    Files.writeString(Files.createDirectories(home.resolve("server/conf/ords/conf")).resolve("apex.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
        + "<entry key=\"jdbc.connectionFactory\">emulator</entry>\n<entry key=\"jdbc.MaxLimit\">9</entry>\n"
        // a database's settings are uploaded with their user, checked by connecting (the custom URL, the program's own database)
        + "<entry key=\"db.connectionType\">customurl</entry>\n<entry key=\"db.customURL\">jdbc:emulator</entry>\n"
        + "<entry key=\"db.username\">HR</entry>\n<entry key=\"db.password\">!secret</entry>\n</properties>\n");
    // and a routing rule of the database, shown on its URL Mapping page
    Files.writeString(home.resolve("server/conf/ords/url-mapping.xml"), "<pool-config xmlns=\"http://xmlns.oracle.com/apex/pool-config\">"
        + "<pool name=\"apex\" uri-pattern=\"http://localhost:\\d+/ords/.*\" updated=\"2020-01-01T00:00:00.000Z\"/></pool-config>");
    // The extra global entries give an initial size of 7 and a maximum of 21, checked on the
    // global JDBC page; apex.xml's own maximum of 9 is checked on the database's page and in the
    // file after upload.
    PoolModulesTest.Server server = PoolModulesTest.Server.start(home.resolve("server"),
        "<entry key=\"jdbc.InitialLimit\">7</entry>\n<entry key=\"jdbc.MaxLimit\">21</entry>\n");
    try {
      SwingUtilities.invokeAndWait(() -> IdeAction.get(Ide.findCmdID("LISTENER_VIEW_TYPE")).performAction());
      assertTrue(ListenerAddin.getListenerWindow().getGUI().isShowing(), "the window is open");

      // Uses invokeLater, not invokeAndWait: the action opens a modal dialog, and the test thread
      // must stay free to find and answer it.
      SwingUtilities.invokeLater(() -> IdeAction.get(ListenerController.CONNECT_ACTION).performAction());
      Dialog select = AutoRestTest.waitForTitled(oracle.dbtools.listener.ListenerArb.getString("LISTENER_CONNECTION_TITLE"));
      // the selector's Add... makes the administration's connection to the server
      AutoRestTest.click(select, "Add...");
      Dialog add = AutoRestTest.waitForTitled(ListenerConnectionType.getInstance().getName());
      // Fields are taken in component order as name, server URL, user and password; a change in
      // the dialog's layout order would put the values in the wrong fields.
      java.util.List<javax.swing.JTextField> fields = FilesMenuTest.all(add, javax.swing.JTextField.class);
      SwingUtilities.invokeAndWait(() -> {
        fields.get(0).setText("local");
        fields.get(1).setText(server.base + "/");
        fields.get(2).setText("admin");
        fields.get(3).setText("adminpw");
      });
      AutoRestTest.click(add, "OK");
      // The connection is already stored under its name for the listener connection type before
      // the selector's OK is pressed.
      assertTrue(CConnections.getInstance(ListenerConnectionType.getInstance()).getConnectionInfo("local") != null, "the connection is kept");
      AutoRestTest.click(select, "OK");
      // the server keeps no statistics: their request is answered 404, which is reported
      Dialog error = AutoRestTest.waitForTitled(oracle.dbtools.listener.ListenerArb.getString("ADMIN_SETTINGS_TITLE"));
      AutoRestTest.click(error, "OK");
      JTree tree = null;
      // Polls every 100 ms for up to 20 seconds, looking up the window's first JTree again each
      // round until a JDBC node shows up in it. The tree starts null, which jdbc answers with
      // null, so the loop body runs at least once.
      for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end && jdbc(tree) == null; Thread.sleep(100)) {
        tree = FilesMenuTest.all((java.awt.Container) ListenerAddin.getListenerWindow().getGUI(), JTree.class).get(0);
      }
      DefaultMutableTreeNode node = jdbc(tree);
      // Null here means the 20-second poll ran out.
      assertNotNull(node, "the settings are shown");
      // A final copy of tree for the lambdas below.
      JTree shown = tree;
      SwingUtilities.invokeAndWait(() -> shown.setSelectionPath(new TreePath(node.getPath())));
      // After the selection, the first ListenerJDBCPanel in the window is taken as the page for
      // that node.
      ListenerJDBCPanel page = FilesMenuTest.all((java.awt.Container) ListenerAddin.getListenerWindow().getGUI(), ListenerJDBCPanel.class).get(0);
      // Spin box 0 holds the initial size and spin box 2 the maximum; 7 and 21 come from the
      // server's global entries.
      assertEquals(7, FilesMenuTest.all(page, NumericSpinBox.class).get(0).getIntValue());
      assertEquals(21, FilesMenuTest.all(page, NumericSpinBox.class).get(2).getIntValue());
      // the database's page highlights the values it takes from the global settings, not its own maximum
      DefaultMutableTreeNode own = (DefaultMutableTreeNode) node.getRoot();
      for (java.util.Enumeration<?> e = own.depthFirstEnumeration(); e.hasMoreElements();) {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
        own = n.getUserObject() instanceof oracle.dbtools.listener.ui.ListenerNodeInfo
            && "JDBC".equals(((oracle.dbtools.listener.ui.ListenerNodeInfo) n.getUserObject()).getType()) ? n : own;
      }
      TreePath ownPath = new TreePath(own.getPath());
      SwingUtilities.invokeAndWait(() -> shown.setSelectionPath(ownPath));
      ListenerJDBCPanel dbPage = FilesMenuTest.all((java.awt.Container) ListenerAddin.getListenerWindow().getGUI(), ListenerJDBCPanel.class).get(0);
      java.util.List<NumericSpinBox> sizes = FilesMenuTest.all(dbPage, NumericSpinBox.class);
      // 9 is the database's own jdbc.MaxLimit from apex.xml, in place of the global 21.
      assertEquals(9, sizes.get(2).getIntValue());
      java.awt.Color highlight = oracle.dbtools.listener.ui.ListenerUIUtils.getHighlightBackgroundColor();
      // The initial size is taken from the global settings, so its editor field has the highlight
      // background; the maximum, set by the database itself, must not.
      assertEquals(highlight, ((javax.swing.JSpinner.DefaultEditor) sizes.get(0).getEditor()).getTextField().getBackground(), "the global initial size");
      assertTrue(!highlight.equals(((javax.swing.JSpinner.DefaultEditor) sizes.get(2).getEditor()).getTextField().getBackground()), "its own maximum");

      // Upload Settings: a URL mapping added on the database's page is sent with the settings and kept by the
      // server; the statistics it asks for after the upload are not kept (404, reported), then the upload is reported
      DefaultMutableTreeNode mappings = null;
      // The same last-match search, this time for the URLMapping node; if none exists, mappings
      // stays null and getPath throws.
      for (java.util.Enumeration<?> e = ((DefaultMutableTreeNode) own.getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
        mappings = n.getUserObject() instanceof oracle.dbtools.listener.ui.ListenerNodeInfo
            && "URLMapping".equals(((oracle.dbtools.listener.ui.ListenerNodeInfo) n.getUserObject()).getType()) ? n : mappings;
      }
      TreePath mappingsPath = new TreePath(mappings.getPath());
      SwingUtilities.invokeAndWait(() -> shown.setSelectionPath(mappingsPath));
      java.awt.Container mappingPage = FilesMenuTest.all((java.awt.Container) ListenerAddin.getListenerWindow().getGUI(),
          oracle.dbtools.listener.ui.ListenerURLMappingPanel.class).get(0);
      SwingUtilities.invokeAndWait(() -> {
        // The add button is found by its localized tooltip, and get() throws if no button has it.
        javax.swing.JButton addRule = FilesMenuTest.all(mappingPage, javax.swing.JButton.class).stream()
            .filter(b -> oracle.dbtools.listener.ListenerArb.getString("ADD_URL_BUTTON").equals(b.getToolTipText())).findFirst().get();
        // The first click adds row 1 after row 0, which is the rule read from the server's
        // url-mapping.xml.
        addRule.doClick();
        javax.swing.JTable rules = FilesMenuTest.all(mappingPage, javax.swing.JTable.class).get(0);
        assertEquals(oracle.dbtools.listener.ListenerArb.getString("RULE_TYPE_REG_EXPR"), rules.getValueAt(0, 0));
        assertEquals("http://localhost:\\d+/ords/.*", rules.getValueAt(0, 1));
        // Row 1 gets the first routing rule type, base path /hr and schema HR; the second click
        // adds row 2, which is given only a path.
        rules.setValueAt(oracle.dbtools.listener.model.ListenerURLMappings.ROUTING_RULE_TYPE.values()[0].getNLSName(), 1, 0);
        rules.setValueAt("/hr", 1, 1);
        rules.setValueAt("HR", 1, 2);
        addRule.doClick();
        rules.setValueAt("/x", 2, 1); // a rule without its type
      });
      // leaving the page with a rule that has no type is refused, the page staying shown; the rule is removed
      SwingUtilities.invokeLater(() -> shown.setSelectionPath(ownPath));
      Dialog refused = AutoRestTest.waitForTitled(oracle.dbtools.listener.ListenerArb.getString("URL_ERROR_TITLE"));
      // Rows are named one-based, so table row 2 is reported as row 3.
      assertTrue(FilesMenuTest.all(refused, javax.swing.JLabel.class).stream().anyMatch(l -> oracle.dbtools.listener.ListenerArb
          .format("URL_MAP_ROW_RULE_TYPE_MISSING", "3").equals(l.getText())), "the row is named");
      AutoRestTest.click(refused, "OK");
      SwingUtilities.invokeAndWait(() -> {
        // The selection stayed on the mappings page, so the refused row is removed there, leaving
        // rows 0 and 1.
        assertEquals(mappingsPath, shown.getSelectionPath());
        javax.swing.JTable rules = FilesMenuTest.all(mappingPage, javax.swing.JTable.class).get(0);
        rules.setRowSelectionInterval(2, 2);
        FilesMenuTest.all(mappingPage, javax.swing.JButton.class).stream()
            .filter(b -> oracle.dbtools.listener.ListenerArb.getString("REMOVE_URL_BUTTON").equals(b.getToolTipText())).findFirst().get().doClick();
        assertEquals(2, rules.getRowCount());
      });
      // Upload first asks for confirmation. The statistics request then fails and is reported
      // under the settings title, and only after that does the result appear under the upload
      // title again; the clicks follow that order.
      SwingUtilities.invokeLater(() -> IdeAction.get(ListenerController.UPLOAD_SETTINGS_ACTION).performAction());
      String upload = oracle.dbtools.listener.ListenerArb.getString("ADMIN_UPLOAD_TITLE");
      AutoRestTest.click(AutoRestTest.waitForTitled(upload), "Yes");
      AutoRestTest.click(AutoRestTest.waitForTitled(oracle.dbtools.listener.ListenerArb.getString("ADMIN_SETTINGS_TITLE")), "OK");
      Dialog done = AutoRestTest.waitForTitled(upload);
      assertTrue(FilesMenuTest.all(done, javax.swing.JLabel.class).stream()
          .anyMatch(l -> oracle.dbtools.listener.ListenerArb.getString("UPLOAD_SUCCESSFUL").equals(l.getText())), "the upload is reported");
      AutoRestTest.click(done, "OK");
      // The server's files show what it kept: the new rule with its base path and schema, no /x
      // rule, the original rule with its attributes, and the database's maximum unchanged.
      Path conf = home.resolve("server/conf/ords");
      String rules = Files.readString(conf.resolve("url-mapping.xml"));
      assertTrue(rules.contains("base-path=\"/hr\" name=\"apex\" schema-name=\"HR\""), rules);
      assertTrue(!rules.contains("\"/x\""), rules);
      assertTrue(rules.contains("name=\"apex\" updated=\"2020-01-01T00:00:00.000Z\" uri-pattern=\"http://localhost:\\d+/ords/.*\""), rules);
      assertTrue(Files.readString(conf.resolve("conf/apex.xml")).contains("<entry key=\"jdbc.MaxLimit\">9</entry>"), "the database's settings are kept");
    } finally {
      // Kills the server even when an assertion fails, so the process does not outlive the test.
      server.process.destroyForcibly();
    }
  }

  /**
   * Connect to a server that keeps no statistics: the settings are retrieved and shown, and the failed request for the
   * reports says so (it said the settings could not be retrieved).
   */
  @Test
  void reportsThatCannotBeRetrievedAreReportedAsSuch() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-listener");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    // No extra global entries this time.
    PoolModulesTest.Server server = PoolModulesTest.Server.start(home.resolve("server"), "");
    try {
      // An earlier test in name order may have left a connection open; disconnecting first makes
      // this Connect the one whose errors are checked.
      SwingUtilities.invokeAndWait(() -> {
        IdeAction.get(Ide.findCmdID("LISTENER_VIEW_TYPE")).performAction();
        if (oracle.dbtools.listener.utils.ListenerConnection.getInstance().isConnectionOpen()) {
          IdeAction.get(ListenerController.DISCONNECT_ACTION).performAction();
        }
      });
      SwingUtilities.invokeLater(() -> IdeAction.get(ListenerController.CONNECT_ACTION).performAction());
      Dialog select = AutoRestTest.waitForTitled(oracle.dbtools.listener.ListenerArb.getString("LISTENER_CONNECTION_TITLE"));
      AutoRestTest.click(select, "Add...");
      Dialog add = AutoRestTest.waitForTitled(ListenerConnectionType.getInstance().getName());
      java.util.List<javax.swing.JTextField> fields = FilesMenuTest.all(add, javax.swing.JTextField.class);
      SwingUtilities.invokeAndWait(() -> {
        // A new connection name, checked against the panel at the end.
        fields.get(0).setText("stats");
        fields.get(1).setText(server.base + "/");
        fields.get(2).setText("admin");
        fields.get(3).setText("adminpw");
      });
      AutoRestTest.click(add, "OK");
      AutoRestTest.click(select, "OK");
      String settings = oracle.dbtools.listener.ListenerArb.getString("ADMIN_SETTINGS_TITLE");
      Dialog error = AutoRestTest.waitForTitled(settings);
      // When settings were loaded before, a question under the same title comes first. After Yes,
      // the loop waits up to 30 seconds for it to close, so the next waitForTitled finds the error
      // rather than the question still showing.
      if (labelled(error, oracle.dbtools.listener.ListenerArb.getString("ADMIN_SETTINGS_CONNECT_RETRIEVE"))) { // settings loaded before
        AutoRestTest.click(error, "Yes");
        for (long end = System.currentTimeMillis() + 30_000; error.isShowing() && System.currentTimeMillis() < end; Thread.sleep(100)) {
        }
        error = AutoRestTest.waitForTitled(settings);
      }
      assertTrue(labelled(error, oracle.dbtools.listener.ListenerArb.getString("ERROR_RETRIEVE_REPORTS")), "the reports named");
      AutoRestTest.click(error, "OK");
      // After the error is dismissed, the panel is on the new connection.
      assertEquals("stats", oracle.dbtools.listener.ui.ListenerPanel.getInstance().getConnectionName());
    } finally {
      server.process.destroyForcibly();
      // Closes any dialog still open so later tests do not find it by its title.
      AutoRestTest.disposeDialogs();
    }
  }

  /**
   * True when any JLabel in the dialog has exactly this text; a label with null text never
   * matches.
   */
  private static boolean labelled(Dialog d, String text) {
    return FilesMenuTest.all(d, javax.swing.JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
  }

  /**
   * The administration's settings saved (Save's export) with a URL mapping whose pattern has a named group and an ampersand,
   * its schema a quote, are opened again (Open's import) with the mapping as written: they were written into url-mapping.xml
   * unescaped, which could not be read, and Open failed with nothing of the file opened.
   */
  /** View opens the window's tab with its icon (RaptorImage's apex_logo_16.png was not there: the tab had none). */
  @Test
  void theWindowsTabHasItsIcon() throws Exception {
    // The whole check runs on the event thread in one invokeAndWait. The tab is the JTabbedPane
    // above the window's GUI, so a GUI outside a tabbed pane would leave tabs null.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-listener");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
      IdeAction.get(Ide.findCmdID("LISTENER_VIEW_TYPE")).performAction();
      java.awt.Component gui = ListenerAddin.getListenerWindow().getGUI();
      javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) SwingUtilities.getAncestorOfClass(javax.swing.JTabbedPane.class, gui);
      assertNotNull(tabs.getIconAt(tabs.indexOfComponent(gui)), "the tab's icon");
    });
  }

  /**
   * The pattern holds a named group and an ampersand and the schema a double quote, characters XML
   * requires to be escaped; the test checks they read back unchanged.
   */
  @Test
  void urlMappingsAreOpenedAgainAsSaved() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    oracle.dbtools.listener.model.ListenerModel global = new oracle.dbtools.listener.model.ListenerModel();
    oracle.dbtools.listener.model.ListenerModel apex = new oracle.dbtools.listener.model.ListenerModel();
    apex.setName("apex");
    apex.getConnectionSettings().setUserName("APEX_PUBLIC_USER");
    apex.getConnectionSettings().setPassword("secret");
    apex.getUrlMappings().addURLPattern(oracle.dbtools.listener.model.ListenerURLMappings.ROUTING_RULE_TYPE.REG_EXPR,
        "^/ords/(?<shop>r&d)/.*", "R\"D", "", null);
    global.setChildren(new java.util.ArrayList<>(java.util.List.of(apex)));
    Path saved = Files.createTempDirectory("ords-admin").resolve("settings.zip");
    assertTrue(new oracle.dbtools.listener.xml.ListenerExportAdmin(global).exportAdministration(saved.toFile(), null, false));
    oracle.dbtools.listener.xml.ListenerImportAdmin open = new oracle.dbtools.listener.xml.ListenerImportAdmin();
    // The import runs on the common pool so the test can bound it with a 20-second get.
    // IOException is wrapped because the supplier cannot throw it, and it surfaces from get as an
    // ExecutionException.
    java.util.concurrent.CompletableFuture<Boolean> opened = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
      try {
        return open.importAdministration(saved.toFile(), true);
      } catch (java.io.IOException e) {
        throw new java.io.UncheckedIOException(e);
      }
    });
    try {
      assertTrue(opened.get(20, java.util.concurrent.TimeUnit.SECONDS), "opened");
    } finally {
      // Closes any dialog the import left showing, whether or not it finished.
      AutoRestTest.disposeDialogs();
    }
    oracle.dbtools.listener.model.ListenerURLMappings.URLPattern read = open.getModel().getChildren().get(0).getUrlMappings().getURLPatterns().get(0);
    // Pattern and schema are joined with a space so both are checked in one comparison.
    assertEquals("^/ords/(?<shop>r&d)/.* R\"D", read.getURLPattern() + " " + read.getSchema());
  }

  /**
   * The environment page's Record Procedure box, saved (Save's export writes log.procedure into
   * defaults.xml), is ticked again when the file is opened (Open's import read no log.procedure, so it came back cleared).
   */
  @Test
  void theRecordProcedureSettingIsOpenedAgainAsSaved() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    oracle.dbtools.listener.model.ListenerModel global = new oracle.dbtools.listener.model.ListenerModel();
    // The only setting changed from a new model; the last line reads it back from the imported
    // model.
    global.getEnvironmentSettings().setRecordProcedure(true);
    oracle.dbtools.listener.model.ListenerModel apex = new oracle.dbtools.listener.model.ListenerModel();
    apex.setName("apex");
    apex.getConnectionSettings().setUserName("APEX_PUBLIC_USER");
    apex.getConnectionSettings().setPassword("secret");
    global.setChildren(new java.util.ArrayList<>(java.util.List.of(apex)));
    Path saved = Files.createTempDirectory("ords-admin").resolve("settings.zip");
    assertTrue(new oracle.dbtools.listener.xml.ListenerExportAdmin(global).exportAdministration(saved.toFile(), null, false));
    oracle.dbtools.listener.xml.ListenerImportAdmin open = new oracle.dbtools.listener.xml.ListenerImportAdmin();
    java.util.concurrent.CompletableFuture<Boolean> opened = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
      try {
        return open.importAdministration(saved.toFile(), true);
      } catch (java.io.IOException e) {
        throw new java.io.UncheckedIOException(e);
      }
    });
    try {
      assertTrue(opened.get(20, java.util.concurrent.TimeUnit.SECONDS), "opened");
    } finally {
      AutoRestTest.disposeDialogs();
    }
    assertTrue(open.getModel().getEnvironmentSettings().isRecordProcedure());
  }

  /**
   * The features page's None, saved (Save's export), is chosen again when the file is opened: no flag was written, so the
   * reopened page showed (and saved again) SQL Developer Web with REST-enabled SQL.
   */
  @Test
  void theNoFeaturesChoiceIsOpenedAgainAsSaved() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    oracle.dbtools.listener.model.ListenerModel global = new oracle.dbtools.listener.model.ListenerModel();
    // An empty feature Properties; the panel below then selects None and writes the choice back
    // with getSettings.
    global.getEnvironmentSettings().setFeatures(new java.util.Properties());
    oracle.dbtools.listener.model.ListenerModel apex = new oracle.dbtools.listener.model.ListenerModel();
    apex.setName("apex");
    apex.getConnectionSettings().setUserName("APEX_PUBLIC_USER");
    apex.getConnectionSettings().setPassword("secret");
    global.setChildren(new java.util.ArrayList<>(java.util.List.of(apex)));
    SwingUtilities.invokeAndWait(() -> {
      oracle.dbtools.listener.ui.ListenerFeaturesPanel page = new oracle.dbtools.listener.ui.ListenerFeaturesPanel();
      page.assignSettings(global, null);
      java.util.List<javax.swing.JRadioButton> choices = FilesMenuTest.all(page, javax.swing.JRadioButton.class);
      // None is taken to be the last radio button, and the check after import relies on the same
      // order.
      choices.get(choices.size() - 1).setSelected(true); // None
      page.getSettings();
    });
    Path saved = Files.createTempDirectory("ords-admin").resolve("settings.zip");
    assertTrue(new oracle.dbtools.listener.xml.ListenerExportAdmin(global).exportAdministration(saved.toFile(), null, false));
    oracle.dbtools.listener.xml.ListenerImportAdmin open = new oracle.dbtools.listener.xml.ListenerImportAdmin();
    java.util.concurrent.CompletableFuture<Boolean> opened = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
      try {
        return open.importAdministration(saved.toFile(), true);
      } catch (java.io.IOException e) {
        throw new java.io.UncheckedIOException(e);
      }
    });
    try {
      assertTrue(opened.get(20, java.util.concurrent.TimeUnit.SECONDS), "opened");
    } finally {
      AutoRestTest.disposeDialogs();
    }
    // A new panel loaded from the imported model must show None selected.
    SwingUtilities.invokeAndWait(() -> {
      oracle.dbtools.listener.ui.ListenerFeaturesPanel page = new oracle.dbtools.listener.ui.ListenerFeaturesPanel();
      page.assignSettings(open.getModel(), null);
      java.util.List<javax.swing.JRadioButton> choices = FilesMenuTest.all(page, javax.swing.JRadioButton.class);
      assertTrue(choices.get(choices.size() - 1).isSelected(), "None");
    });
  }

  /**
   * A custom JDBC URL with an ampersand, saved (Save's export), is opened again as written: it was written into
   * defaults.xml unescaped, which could not be read, and Open failed.
   */
  @Test
  void aCustomUrlWithAnAmpersandIsOpenedAgainAsSaved() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    oracle.dbtools.listener.model.ListenerModel global = new oracle.dbtools.listener.model.ListenerModel();
    // The ADVANCED type with a URL whose query holds an ampersand, compared unchanged after
    // import.
    global.getConnectionSettings().setConnectionType(oracle.dbtools.listener.model.ListenerConnectionSettings.CONNECTION_TYPES.ADVANCED);
    global.getConnectionSettings().setCustomJDBCURL("jdbc:oracle:thin:@//db:1521/svc?connect_timeout=10&retry_count=3");
    oracle.dbtools.listener.model.ListenerModel apex = new oracle.dbtools.listener.model.ListenerModel();
    apex.setName("apex");
    apex.getConnectionSettings().setUserName("APEX_PUBLIC_USER");
    apex.getConnectionSettings().setPassword("secret");
    global.setChildren(new java.util.ArrayList<>(java.util.List.of(apex)));
    Path saved = Files.createTempDirectory("ords-admin").resolve("settings.zip");
    assertTrue(new oracle.dbtools.listener.xml.ListenerExportAdmin(global).exportAdministration(saved.toFile(), null, false));
    oracle.dbtools.listener.xml.ListenerImportAdmin open = new oracle.dbtools.listener.xml.ListenerImportAdmin();
    java.util.concurrent.CompletableFuture<Boolean> opened = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
      try {
        return open.importAdministration(saved.toFile(), true);
      } catch (java.io.IOException e) {
        throw new java.io.UncheckedIOException(e);
      }
    });
    try {
      assertTrue(opened.get(20, java.util.concurrent.TimeUnit.SECONDS), "opened");
    } finally {
      AutoRestTest.disposeDialogs();
    }
    assertEquals("jdbc:oracle:thin:@//db:1521/svc?connect_timeout=10&retry_count=3", open.getModel().getConnectionSettings().getCustomJDBCURL());
  }

  /** The NoSQL store dialog: a store with its alias and an edited port is added under the administration's folder. */
  @Test
  void addsANoSqlStore() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-nosql");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    java.util.concurrent.CompletableFuture<Boolean> added = new java.util.concurrent.CompletableFuture<>();
    // addNoSQLStore returns only when its dialog closes, so it runs on its own thread and hands
    // its result to the future.
    new Thread(() -> added.complete(oracle.dbtools.listener.nosql.ui.NoSQLStoreAdd.addNoSQLStore(home.toString()))).start();
    Dialog dialog = AutoRestTest.waitForTitled(oracle.dbtools.listener.ListenerArb.getString("NOSQL_ADD"));
    SwingUtilities.invokeAndWait(() -> {
      // The first text field is the alias; row 0, column 1 of the table is the port.
      FilesMenuTest.all(dialog, javax.swing.JTextField.class).get(0).setText("kv1");
      javax.swing.JTable table = FilesMenuTest.all(dialog, javax.swing.JTable.class).get(0);
      table.editCellAt(0, 1);
      ((javax.swing.JTextField) table.getEditorComponent()).setText("5010");
      // stopCellEditing commits the typed 5010 to the table model before OK is pressed.
      table.getCellEditor().stopCellEditing();
    });
    AutoRestTest.click(dialog, "OK");
    assertTrue(added.get(20, java.util.concurrent.TimeUnit.SECONDS), "the store is added");
    // The store's folder is made under home/nosql and named by its alias.
    assertTrue(Files.isDirectory(home.resolve("nosql").resolve("kv1")), "its folder is made");
    java.util.List<oracle.dbtools.listener.model.NoSQLStoreConfig> stores = oracle.dbtools.listener.ui.ListenerPanel.getInstance().getNoSQLStores();
    // The newest store is the last in the panel's list, which may already hold stores from earlier
    // tests.
    oracle.dbtools.listener.model.NoSQLStoreConfig store = stores.get(stores.size() - 1);
    assertEquals("kv1", store.getStoreAlias());
    assertEquals("[localhost:5010]", store.getHostPortList().toString());
    assertTrue(oracle.dbtools.listener.ui.ListenerPanel.getInstance().isDuplicateNoSQLStore(0, "kv1"));
  }

  /**
   * OK in the NoSQL store dialog with no alias: the panel's error names the missing alias, the dialog stays open and no
   * second, empty error follows (the dialog showed one more error with no message).
   */
  @Test
  void aNoSqlStoreWithoutItsAliasIsRefusedWithOneError() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-nosql");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    java.util.concurrent.CompletableFuture<Boolean> added = new java.util.concurrent.CompletableFuture<>();
    new Thread(() -> added.complete(oracle.dbtools.listener.nosql.ui.NoSQLStoreAdd.addNoSQLStore(home.toString()))).start();
    try {
      Dialog dialog = AutoRestTest.waitForTitled(oracle.dbtools.listener.ListenerArb.getString("NOSQL_ADD"));
      // OK with the alias left empty.
      AutoRestTest.click(dialog, "OK");
      String title = oracle.dbtools.listener.ListenerArb.format("ERROR_TITLE", oracle.dbtools.listener.ListenerArb.getString("NOSQL_STORE_CONFIG"));
      Dialog error = AutoRestTest.waitForTitled(title);
      String alias = oracle.dbtools.listener.ListenerArb.getString("NOSQL_STORE_ALIAS");
      // The message formats the alias label into both of its slots.
      assertTrue(labelled(error, oracle.dbtools.listener.ListenerArb.format("NOSQL_ERR_REQUIRED", alias, alias)), "the alias named");
      AutoRestTest.click(error, "OK");
      // Waits a second so that any second error has time to show before the windows are scanned.
      Thread.sleep(1000);
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        assertTrue(!(w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())), "no second error");
      }
      // Cancel then closes the dialog, and addNoSQLStore returns false.
      assertTrue(dialog.isShowing(), "the dialog stays open");
      AutoRestTest.click(dialog, "Cancel");
      assertTrue(!added.get(20, java.util.concurrent.TimeUnit.SECONDS), "no store is added");
    } finally {
      AutoRestTest.disposeDialogs();
    }
  }

  /** A copy of the settings (a new database's, an opened file's) keeps the cache folder (it had the default, empty). */
  @Test
  void aCopyOfTheSettingsKeepsTheCacheFolder() throws Exception {
    oracle.dbtools.listener.model.ListenerModel global = new oracle.dbtools.listener.model.ListenerModel();
    global.getCacheSettings().setDirectory("/var/cache/ords");
    // clone must carry the cache directory over.
    assertEquals("/var/cache/ords", global.clone().getCacheSettings().getDirectory());
  }

  /**
   * Save's export of a database with the listener user's password but none for the REST public user writes no file for
   * the REST public user (its file was written with no password).
   */
  @Test
  void theRestPublicUserIsNotSavedWithoutItsPassword() throws Exception {
    oracle.dbtools.listener.model.ListenerModel global = new oracle.dbtools.listener.model.ListenerModel();
    oracle.dbtools.listener.model.ListenerModel apex = new oracle.dbtools.listener.model.ListenerModel();
    apex.setName("apex");
    apex.getConnectionSettings().setUserName("APEX_PUBLIC_USER");
    apex.getConnectionSettings().setPassword("secret");
    // The listener password is set, but none is set for the REST public user.
    apex.getConnectionSettings().setListenerPassword("listenerpw");
    global.setChildren(new java.util.ArrayList<>(java.util.List.of(apex)));
    Path saved = Files.createTempDirectory("ords-admin").resolve("settings.zip");
    assertTrue(new oracle.dbtools.listener.xml.ListenerExportAdmin(global).exportAdministration(saved.toFile(), null, false));
    try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(saved.toFile())) {
      assertNotNull(zip.getEntry("conf/apex.xml"), "the database's settings");
      // conf/apex_rt.xml must be absent from the zip.
      assertTrue(zip.getEntry("conf/apex_rt.xml") == null, "no REST public user");
    }
  }

  /**
   * Returns the first JDBC node in depth-first order (children before parents), or null for a null
   * tree or no match; the poll loop reads null as not loaded yet.
   */
  private static DefaultMutableTreeNode jdbc(JTree tree) {
    if (tree == null) {
      return null;
    }
    for (java.util.Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
      if (n.getUserObject() instanceof oracle.dbtools.listener.ui.ListenerNodeInfo
          && "JDBC".equals(((oracle.dbtools.listener.ui.ListenerNodeInfo) n.getUserObject()).getType())) {
        return n;
      }
    }
    return null;
  }
}
