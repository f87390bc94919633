package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import oracle.dbtools.security.redaction.model.RedactModel;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.osgi.boot.api.SplashScreen;

/** The data redaction dialogs (196) under the host: the create dialog builds its DBMS_REDACT call from the user's entries. */
class RedactionTest {

  /** The create dialog as its launch leaves it: model and controller made for the column. */
  static final class OpenedAdd extends AddRedactPolicyAction {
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
    SwingUtilities.invokeAndWait(() -> { }); // the window has opened: the splash screen is gone
    assertNull(SplashScreen.getInstance(), "splash closed once the window opened");

    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-redact", p);
    Connection conn = Connections.getInstance().getConnection("emulator-redact");
    try (Statement s = conn.createStatement()) {
      s.execute("create table staff (id int primary key, salary int)");
    }
    String user = conn.getMetaData().getUserName();
    DBObject column = new DBObject(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL(
        DBURLFormatHelper.getURL("sqldev.nav", "emulator-redact", null, user, "TABLE"), "STAFF"), "SALARY"));

    OpenedAdd dialog = new OpenedAdd(column);
    SwingUtilities.invokeAndWait(() -> dialog.createPanel(conn));
    // the user names the policy and picks Partial with its parameters
    SwingUtilities.invokeAndWait(() -> {
      for (ActionControl c : dialog.getPropertiesTab().getControls()) {
        for (ActionControl a : c.getAllControls()) {
          if ("redaction_policy_name".equals(a.getName())) {
            ((TextBoxActionControl) a).setText("HIDE_PAY");
          } else if ("redaction_function_type_card_panel".equals(a.getName())) {
            ((CardLayoutActionControl) a).setSelected("Partial");
          } else if ("redaction_function_parameters_partial".equals(a.getName())) {
            ((TextBoxActionControl) a).setText("9,1,5");
          }
        }
      }
    });
    String script = dialog.getScript();
    assertTrue(script.startsWith("BEGIN\nDBMS_REDACT.ADD_POLICY("), script);
    assertTrue(script.contains("\n  object_name => 'STAFF',"), script);
    assertTrue(script.contains("column_name => 'SALARY'"), script);
    assertTrue(script.contains("policy_name => 'HIDE_PAY'"), script);
    assertTrue(script.contains("function_type => DBMS_REDACT.PARTIAL,\n  function_parameters => '9,1,5',"), script);
    assertTrue(script.contains("expression => '1=1'"), script);
    assertTrue(script.trim().endsWith("END;\n/"), script);
  }
}
