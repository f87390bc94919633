/*
 * Drives the data redaction dialogs inside a running IDE host over an emulator JDBC connection and
 * checks the DBMS_REDACT script they build and the messages they show. Each window test skips
 * without a display, then starts the host on the event thread only when no main window exists yet,
 * so one host serves the whole run. The create tests either fill the dialog's controls directly or
 * open it from the navigator's table menu. Two tests plant a release 19 entry in DBUtil's
 * VERSION_CACHE by reflection so the dialogs' release check passes. ledgerPolicy builds a
 * RedactModel from dictionary tables it creates and drops, for the two tests that use no window.
 */
package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.security.redaction.controller.RedactController;
import oracle.dbtools.security.redaction.dialogs.AddRedactPolicyAction;
import oracle.dbtools.security.redaction.dialogs.ExpressionPropertyChangeListener;
import oracle.dbtools.security.redaction.model.RedactModel;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.osgi.boot.api.SplashScreen;

/** The data redaction dialogs (196) under the host: the create dialog builds its DBMS_REDACT call from the user's entries. */
class RedactionTest {

  /** The create dialog as its launch leaves it: model and controller made for the column. */
  static final class OpenedAdd extends AddRedactPolicyAction {
    /**
     * Sets the fields a launch would set. The model is built from the column and the controller
     * takes that model, so redactModel must be assigned before redactController. Schema, object
     * and column names are read back from the DBObject, so the column URL must carry all three
     * parts.
     */
    OpenedAdd(DBObject column) {
      setDBObject(column);
      setArgs("ADD,COLUMN");
      schemaName = column.getSchemaName();
      objectName = column.getObjectName();
      columnName = column.getChildName();
      redactModel = new RedactModel(column);
      redactController = new RedactController(redactModel, this);
    }
  }

  @Test
  void createDialogBuildsThePolicyCallFromTheEntries() throws Exception {
    // Skips rather than fails without a display, since the host opens real windows.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-redact");
    SwingUtilities.invokeAndWait(() -> {
      // The host starts once per JVM: a later test finds the main window and reuses it, so the
      // directories and properties set here apply only to the first start.
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    // This empty task runs only after every event queued ahead of it, including those the start
    // posted.
    SwingUtilities.invokeAndWait(() -> { }); // the window has opened: the splash screen is gone
    assertNull(SplashScreen.getInstance(), "splash closed once the window opened");

    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    // The navigator URL built below names this same connection, so the two names must match.
    Connections.getInstance().addConnection("emulator-redact", p);
    Connection conn = Connections.getInstance().getConnection("emulator-redact");
    try (Statement s = conn.createStatement()) {
      s.execute("create table staff (id int primary key, salary int)");
    }
    String user = conn.getMetaData().getUserName();
    // The nested getURL calls add the connection, the schema (the connection's user) and type
    // TABLE, then table STAFF, then column SALARY. OpenedAdd reads these back as schema, object
    // and child names.
    DBObject column = new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL(
        DBURLFormatHelper.getURL("sqldev.nav", "emulator-redact", null, user, "TABLE"), "STAFF"), "SALARY"));

    OpenedAdd dialog = new OpenedAdd(column);
    // Builds the dialog's controls on the event thread; getPropertiesTab is only usable after
    // this.
    SwingUtilities.invokeAndWait(() -> dialog.createPanel(conn));
    // the user names the policy and picks Partial with its parameters
    SwingUtilities.invokeAndWait(() -> {
      // Walks every top-level control and all its nested ones, matching by name. A name that never
      // matches leaves its control as built, and one of the script assertions below then fails.
      for (ActionControl c : dialog.getPropertiesTab().getControls()) {
        for (ActionControl a : c.getAllControls()) {
          if ("redaction_policy_name".equals(a.getName())) {
            ((TextBoxActionControl) a).setText("HIDE_PAY");
          } else if ("redaction_function_type_card_panel".equals(a.getName())) {
            // picked in the panel's own list of the types (no other control offers them)
            javax.swing.JComboBox<?> types = FilesMenuTest.all(((CardLayoutActionControl) a).getUI(), javax.swing.JComboBox.class).get(0);
            assertTrue(types.isVisible(), "the function types are offered");
            types.setSelectedItem("Partial");
          } else if ("redaction_function_parameters_partial".equals(a.getName())) {
            ((TextBoxActionControl) a).setText("9,1,5");
          }
        }
      }
    });
    // invokeAndWait has returned, so every edit above has been applied before the script is read.
    String script = dialog.getScript();
    assertTrue(script.startsWith("BEGIN\nDBMS_REDACT.ADD_POLICY("), script);
    assertTrue(script.contains("\n  object_name => 'STAFF',"), script);
    assertTrue(script.contains("column_name => 'SALARY'"), script);
    assertTrue(script.contains("policy_name => 'HIDE_PAY'"), script);
    // The PARTIAL type must be followed directly by the parameters typed into the partial card,
    // which shows that the card choice and its text box are both read.
    assertTrue(script.contains("function_type => DBMS_REDACT.PARTIAL,\n  function_parameters => '9,1,5',"), script);
    // No expression was entered, so the script carries the '1=1' expression.
    assertTrue(script.contains("expression => '1=1'"), script);
    // trim drops any trailing whitespace, so only the closing END; and slash line are checked.
    assertTrue(script.trim().endsWith("END;\n/"), script);
  }

  /** A table's context menu in the database navigator opens the create dialog (196's manifest); OK shows its call. */
  @Test
  @SuppressWarnings("unchecked")
  void aTablesMenuOpensTheCreateDialog() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-redact");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-redact-menu", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-redact-menu").createStatement()) {
      s.execute("create table payroll (id int primary key, pay int)");
      // the dictionary views the dialog's grants check reads (the program's own database has none)
      s.execute("create table all_tab_privs (table_name varchar(30), privilege varchar(30))");
      // Two rows granting SELECT on both redaction views let the dialog's grants check pass;
      // withoutTheRedactionViewsLaunchSaysSo relies on these rows being absent.
      s.execute("insert into all_tab_privs values ('REDACTION_POLICIES', 'SELECT'), ('REDACTION_COLUMNS', 'SELECT')");
      s.execute("create table all_objects (object_name varchar(30), object_type varchar(30), owner varchar(30))");
      s.execute("create table session_privs (privilege varchar(30))");
    }
    try {
      // the program's own database reports its engine's release (10): the connection is taken for a release 19 one,
      // as the dialogs need 12c or later (over the emulator as it is, they report that and open nothing)
      java.lang.reflect.Field versions = oracle.dbtools.db.DBUtil.class.getDeclaredField("VERSION_CACHE");
      versions.setAccessible(true);
      ((java.util.Map<Connection, oracle.dbtools.common.utils.Version>) versions.get(null)).put(
          Connections.getInstance().getConnection("emulator-redact-menu"), new oracle.dbtools.common.utils.Version("19.0.0"));
      // The method reference is resolved here, on the test thread; only performAction runs on the
      // event thread.
      SwingUtilities.invokeAndWait(oracle.ide.controller.IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
      // Takes the last active view to be the navigator just shown; any other view fails the cast.
      oracle.dbtools.raptor.navigator.db.DBNavigatorWindow nav = (oracle.dbtools.raptor.navigator.db.DBNavigatorWindow) Ide.getMainWindow().getLastActiveView();
      oracle.dbtools.raptor.navigator.model.NavigatorTree tree = nav.getTree();
      oracle.dbtools.raptor.navigator.model.NavigatorTreeNode conn = null;
      // Polls every 100 ms for up to 5 s, since the navigator fills its tree after it is shown. A
      // node still missing leaves conn null for the lookup below.
      for (long end = System.currentTimeMillis() + 5_000; conn == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        conn = NavigatorTest.child(tree, (oracle.dbtools.raptor.navigator.model.NavigatorTreeNode) tree.getModel().getRoot(), "emulator-redact-menu");
      }
      oracle.dbtools.raptor.navigator.model.NavigatorTreeNode table = NavigatorTest.child(tree, NavigatorTest.child(tree, conn, "TABLE"), "PAYROLL");
      // invokeLater rather than invokeAndWait, because the click opens a modal dialog that would
      // hold the call until the dialog closed.
      SwingUtilities.invokeLater(AutoRestTest.menuItem(nav, table, "Redaction Policy...")::doClick);
      java.awt.Dialog dialog = AutoRestTest.waitForTitled("Create Redaction Policy");
      try {
        // the user names the policy (the first field that can be edited; schema and table are fixed)
        SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(dialog, javax.swing.JTextField.class).stream()
            .filter(javax.swing.JTextField::isEditable).findFirst().get().setText("HIDE_PAY"));
        // Every button labelled OK is clicked, each through invokeLater for the same modal reason.
        for (javax.swing.AbstractButton b : FilesMenuTest.all(dialog, javax.swing.AbstractButton.class)) {
          if ("OK".equals(b.getText())) {
            SwingUtilities.invokeLater(b::doClick);
          }
        }
        java.awt.Dialog confirm = null;
        // The confirmation has the same title as the create dialog, so the create dialog itself is
        // excluded and only showing dialogs count. The poll gives up after 10 s, leaving confirm
        // null.
        for (long end = System.currentTimeMillis() + 10_000; confirm == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
          for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w != dialog && w instanceof java.awt.Dialog && w.isShowing() && "Create Redaction Policy".equals(((java.awt.Dialog) w).getTitle())) {
              confirm = (java.awt.Dialog) w;
            }
          }
        }
        String script = AutoRestTest.textContaining(confirm, "DBMS_REDACT.ADD_POLICY");
        assertTrue(script.contains("object_name => 'PAYROLL'") && script.contains("policy_name => 'HIDE_PAY'"), script);
        SwingUtilities.invokeAndWait(confirm::dispose);
      } finally {
        // Runs even when an assertion fails, so no modal dialog stays open for the next test.
        SwingUtilities.invokeAndWait(dialog::dispose);
      }
    } finally {
      // Drops only the three dictionary tables; the PAYROLL table is left in place.
      try (Statement s = Connections.getInstance().getConnection("emulator-redact-menu").createStatement()) {
        for (String view : new String[] { "all_tab_privs", "all_objects", "session_privs" }) {
          s.execute("drop table " + view); // other tests' checks read these names
        }
      }
    }
  }

  /** Without read access to the redaction views, the dialog's launch says which views it can't read. */
  @Test
  @SuppressWarnings("unchecked")
  void withoutTheRedactionViewsLaunchSaysSo() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-redact");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-redact-views", p);
    Connection conn = Connections.getInstance().getConnection("emulator-redact-views");
    // Same release 19 entry as in the menu test, keyed by this test's connection.
    java.lang.reflect.Field versions = oracle.dbtools.db.DBUtil.class.getDeclaredField("VERSION_CACHE");
    versions.setAccessible(true); // taken for a release 19 database, as in aTablesMenuOpensTheCreateDialog
    ((java.util.Map<Connection, oracle.dbtools.common.utils.Version>) versions.get(null)).put(conn, new oracle.dbtools.common.utils.Version("19.0.0"));
    // The action is launched without any all_tab_privs rows (the menu test drops its table
    // afterwards), so the grants check fails and the launch shows an error instead of the dialog.
    oracle.dbtools.security.redaction.dialogs.AddOrAlterRedactPolicyAction action = new oracle.dbtools.security.redaction.dialogs.AddOrAlterRedactPolicyAction();
    action.setDBObject(new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL(
        "sqldev.nav", "emulator-redact-views", null, conn.getMetaData().getUserName(), "TABLE"), "STAFF")));
    action.setArgs("ADD_OR_ALTER,TABLE");
    // Queued with invokeLater because the error dialog is modal.
    SwingUtilities.invokeLater(action::launch);
    java.awt.Dialog error = AutoRestTest.waitForTitled("Data Redaction");
    try {
      StringBuilder text = new StringBuilder();
      // All label texts are joined, so the assertion holds however the message is split across
      // labels.
      SwingUtilities.invokeAndWait(() -> FilesMenuTest.all(error, javax.swing.JLabel.class).forEach(l -> text.append(l.getText())));
      assertTrue(text.toString().contains("REDACTION_POLICIES and REDACTION_COLUMNS"), text.toString());
    } finally {
      SwingUtilities.invokeAndWait(error::dispose);
    }
  }

  /** The model of a policy on table LEDGER whose stored expression is expr (dictionary views made here, dropped after). */
  static RedactModel ledgerPolicy(String name, String expr) throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection(name, p);
    Connection conn = Connections.getInstance().getConnection(name);
    String user = conn.getMetaData().getUserName();
    try (Statement s = conn.createStatement()) {
      s.execute("create table ledger (id int primary key, amount int)");
      // The two tables carry the columns the model reads from the redaction dictionary views;
      // redaction_columns stays empty, so the policy has no columns.
      s.execute("create table redaction_policies (object_owner varchar(30), object_name varchar(30), policy_name varchar(30),"
          + " policy_description varchar(30), expression varchar(99), enable varchar(3))");
      s.execute("create table redaction_columns (object_owner varchar(30), object_name varchar(30), column_name varchar(30), column_description varchar(30),"
          + " function_type varchar(30), function_parameters varchar(30), regexp_pattern varchar(30), regexp_replace_string varchar(30),"
          + " regexp_position int, regexp_occurrence int, regexp_match_parameter varchar(30))");
      // Single quotes in expr are doubled for the SQL literal: USER <> 'BOSS' is stored as 'USER
      // <> ''BOSS'''. The owner is the connection's user, the same schema the URL names.
      s.execute("insert into redaction_policies values ('" + user + "', 'LEDGER', 'HIDE_AMOUNT', null, '" + expr.replace("'", "''") + "', 'YES')");
      // The model is built before the finally drops the tables, so whatever the tests check must
      // already be read by its constructor.
      return new RedactModel(new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", name, null, user, "TABLE"), "LEDGER")));
    } finally {
      try (Statement s = conn.createStatement()) {
        s.execute("drop table redaction_policies");
        s.execute("drop table redaction_columns");
        s.execute("drop table ledger");
      }
    }
  }

  /** Altering the expression of a policy, the stored one is what the entry is compared with (the old one was always "1=1"). */
  @Test
  void anUnchangedStoredExpressionIsNoChange() throws Exception {
    // A stored expression containing quotes also checks that the doubling above stores the text
    // exactly.
    RedactModel model = ledgerPolicy("emulator-redact-expr", "USER <> 'BOSS'");
    model.setActionType("DBMS_REDACT.MODIFY_EXPRESSION");
    // With the entry still equal to the stored expression, choosing MODIFY_EXPRESSION alone must
    // not count as a change.
    assertFalse(model.alterPolicyChanges(), "the expression is as stored");
  }

  /** An expression control cleared (a null value) leaves the chosen alter action (it was erased). */
  @Test
  void aClearedExpressionControlKeepsTheAction() throws Exception {
    RedactModel model = ledgerPolicy("emulator-redact-clear", "1=1");
    // The controller is made with only the model; no dialog is involved.
    RedactController controller = new RedactController(model);
    controller.setActionType("DBMS_REDACT.MODIFY_EXPRESSION");
    // The event's new value is null, and the listener gets a null first argument.
    new ExpressionPropertyChangeListener(null, model, controller).propertyChange(
        new java.beans.PropertyChangeEvent(this, "EXPRESSION_BUILDER_OTHER_SCHEMA_NAME", null, null));
    assertEquals("DBMS_REDACT.MODIFY_EXPRESSION", model.getActionType());
  }
}
