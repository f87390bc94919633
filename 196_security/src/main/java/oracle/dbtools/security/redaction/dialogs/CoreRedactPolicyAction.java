/*
 * Base for the data-redaction policy dialogs. launch first checks that the connected user owns the
 * selected object (or is SYS) and can query both REDACTION_POLICIES and REDACTION_COLUMNS, then
 * checks whether the object already has a policy. If a drop or enable/disable action finds no
 * policy, only an information message appears; otherwise createPolicy takes the schema, object and
 * child column from the selected DB object, builds a RedactModel and RedactController, and hands
 * off to the base dialog. createControls reads the model according to the "VERB,KIND" string from
 * getArgs, fills the value fields and builds shared controls that each report changes to the
 * controller; subclasses choose which controls to show.
 */
package oracle.dbtools.security.redaction.dialogs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.security.SecurityArb;
import oracle.dbtools.security.redaction.controller.RedactController;
import oracle.dbtools.security.redaction.model.RedactModel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public abstract class CoreRedactPolicyAction extends ActionDialog {
  /**
   * Holds the "VERB,KIND" string such as "DROP,TABLE"; subclasses store it in setArgs and return
   * it from getArgs, and every context check in this class compares against that value.
   */
  protected String classArgs;
  // control values elements
  protected String policyName = null;
  protected String policyDescription = null;
  protected String oldPolicyName = null;
  protected String schemaName = null;
  protected String objectName = null;
  protected String columnName = null;
  private String columnDescription = null;
  /**
   * Starting value for the enabled checkbox: ADD forces true, ENABLE_DISABLE and ALTER copy it
   * from the model, and DROP keeps this default.
   */
  protected boolean redactionEnabled = true;

  protected ActionControl enabledCtl = null;
  // control elements
  protected TextBoxActionControl policyNameCtl = null;
  protected TextBoxActionControl policyDescriptionCtl = null;
  protected TextBoxActionControl columnDescriptionCtl = null;
  protected SqlComboBoxActionControl alterPolicyNameCtl = null;
  protected TextBoxActionControl schemaNameCtl = null;
  protected TextBoxActionControl objectNameCtl = null;

  /**
   * Like columnDescriptionCtl, this is created only outside drop and enable/disable contexts, so
   * it stays null in those dialogs.
   */
  protected ComboBoxActionControl columnNameCtl = null;
  private Map<String, Object> binds = null;
  /**
   * Choices offered by the column combo box; createControls fills it per context.
   */
  private String[] allColumnNames = null;
  /**
   * Set by launch from doesPolicyExist before any dialog is built.
   */
  protected boolean objectHasPolicy = false;

  /**
   * Both are created in createPolicy just before the base dialog launches; createControls reads
   * the model and registers the controller as listener on every control, so neither may be null
   * when it runs.
   */
  protected RedactModel redactModel = null;
  protected RedactController redactController = null;

  @SuppressWarnings("unchecked")
  protected List<ActionControl> createControls(Connection conn) {
    String args = getArgs();
    if (args.equals("DROP,TABLE") || args.equals("DROP,VIEW")
        || args.equals("DROP,MATERIALIZED_VIEW") || args.equals("DROP,COLUMN")) {
      policyName = redactModel.getPolicyName();
      policyDescription = redactModel.getPolicyDescription();
    } else if (args.equals("ENABLE_DISABLE,TABLE") || args.equals("ENABLE_DISABLE,VIEW")
        || args.equals("ENABLE_DISABLE,MATERIALIZED_VIEW") || args.equals("ENABLE_DISABLE,COLUMN")) {
      policyName = redactModel.getPolicyName();
      policyDescription = redactModel.getPolicyDescription();
      redactionEnabled = new Boolean(redactModel.isEnabled());
    } else if (args.equals("ALTER,TABLE") || args.equals("ALTER,VIEW")
        || args.equals("ALTER,MATERIALIZED_VIEW") || args.equals("ALTER,COLUMN")) {
      policyName = redactModel.getPolicyName();
      policyDescription = redactModel.getPolicyDescription();
      // ALTER offers only columns that are not yet redacted; when there are none, column name and
      // description become empty strings.
      allColumnNames = redactModel.getNonRedactedColumnNames();
      redactionEnabled = new Boolean(redactModel.isEnabled());
      if (args.equals("ALTER,TABLE") || args.equals("ALTER,VIEW")
          || args.equals("ALTER,MATERIALIZED_VIEW")) {
        if (allColumnNames != null && allColumnNames.length > 0) {
          columnName = allColumnNames[0];
          columnDescription = "";
        } else {
          columnName = "";
          columnDescription = "";
        }
        redactModel.setColumnName(columnName);
        redactModel.setColumnDescription(columnDescription);
      }
      if (args.equals("ALTER,COLUMN")) {
        // at this point, we should know the columnName and the columnDescription
      }
    } else if (args.equals("ADD,TABLE") || args.equals("ADD,VIEW")
        || args.equals("ADD,MATERIALIZED_VIEW") || args.equals("ADD,COLUMN")) {
      policyName = "";
      policyDescription = "";
      columnDescription = "";
      redactionEnabled = true;
      if (args.equals("ADD,TABLE") || args.equals("ADD,VIEW")
          || args.equals("ADD,MATERIALIZED_VIEW")) {
        // get a list of all the columns for the object
        allColumnNames = redactModel.getAllColumnNames();

        if (allColumnNames != null && allColumnNames.length > 0) {
          columnName = allColumnNames[0];
          redactModel.setColumnName(columnName);
          redactModel.setColumnDescription(columnDescription);
        }
      }
      if (args.equals("ADD,COLUMN")) {
        // get the column name in the context and save
        if (columnName != null) {
          allColumnNames = new String[] { columnName };
          redactModel.setColumnName(columnName);
          redactModel.setColumnDescription(columnDescription);
        } else {
          allColumnNames = new String[] { "" };
        }
      }
    }
    // Create controls. differets controls are used, controls are
    // instanced up front for editability, then backfilled in
    // depending on context
    policyNameCtl = new TextBoxActionControl("redaction_policy_name",
        SecurityArb.getString("SECURITY_REDACTION_POLICY_NAME_LABEL"), policyName, null, true);
    policyNameCtl.addPropertyChangeListener(redactController);

    policyDescriptionCtl = new TextBoxActionControl("redaction_policy_description",
        SecurityArb.getString("SECURITY_REDACTION_POLICY_DESCRIPTION_LABEL"), policyDescription, null, true);
    policyDescriptionCtl.addPropertyChangeListener(redactController);

    schemaNameCtl = new TextBoxActionControl("redaction_schema_name",
        SecurityArb.getString("SECURITY_REDACTION_POLICY_SCHEMA_NAME_LABEL"), schemaName, null, true);
    schemaNameCtl.addPropertyChangeListener(redactController);
    objectNameCtl = new TextBoxActionControl("redaction_object_name",
        SecurityArb.getString("SECURITY_REDACTION_POLICY_OBJECT_NAME_LABEL"), objectName, null, true);
    objectNameCtl.addPropertyChangeListener(redactController);

    // Column controls exist only for ADD and ALTER contexts, so drop and enable/disable dialogs
    // must not touch columnNameCtl or columnDescriptionCtl.
    if (!isDropEnableContext(args)) {
      columnNameCtl = new ComboBoxActionControl("redaction_column_name",
          SecurityArb.getString("SECURITY_REDACTION_POLICY_COLUMN_NAME_LABEL"), allColumnNames, columnName, true);
      columnNameCtl.addPropertyChangeListener(redactController);

      columnDescriptionCtl = new TextBoxActionControl("redaction_column_description",
          SecurityArb.getString("SECURITY_REDACTION_POLICY_COLUMN_DESCRIPTION_LABEL"), columnDescription, null, true);
      columnDescriptionCtl.addPropertyChangeListener(redactController);
    }

    enabledCtl = new BooleanCheckBoxActionControl("redaction_policy_enabled",
        SecurityArb.getString("SECURITY_REDACTION_POLICY_ENABLED_LABEL"), redactionEnabled, false, true);
    enabledCtl.addPropertyChangeListener(redactController);

    List<ActionControl> controlList = new Vector<ActionControl>();

    return controlList;
  }

  @Override
  public void launch() {
    try {
      if (!checkRedactionPriviledges()) {
        return;
      }

      objectHasPolicy = doesPolicyExist();
      // Without an existing policy, drop and enable/disable have nothing to act on, so only a
      // notice appears; add and alter still open the dialog.
      if (!objectHasPolicy) {
        if (getArgs().startsWith("ENABLE_DISABLE") || getArgs().startsWith("DROP")) {
          // no dialog to show
          MessageDialog.information(Ide.getMainWindow(), SecurityArb.getString("RedactionNoPolicyWarning"),
              SecurityArb.getString("RedactionNoPolicyTitle"), null);
        } else {
          createPolicy();
        }
      } else {
        createPolicy();
      }

    } catch (Exception e) {
      MessageDialog.error(Ide.getMainWindow(), e.getMessage(), SecurityArb.getString("RedactionExceptionTitle"), null);
    }

  }

  /**
   * The context fields and the model/controller pair must be set before super.launch, because
   * building the controls reads them.
   */
  private void createPolicy() {
    DBObject dbObject = getDBObject();
    setContextInformation(dbObject);
    redactModel = new RedactModel(dbObject);
    redactController = new RedactController(redactModel, this);

    super.launch();
  }

  // these dialogs are opened on context + desrciption, not translatable item
  public abstract String getArgs();

  private void printDBObject(DBObject dbObject) {
  }

  /**
   * The child name is the column when the action was opened on a column; createControls uses it
   * for ADD,COLUMN.
   */
  private void setContextInformation(DBObject dbObject) {
    schemaName = dbObject.getSchemaName();
    objectName = dbObject.getObjectName();
    columnName = dbObject.getChildName();
  }

  public abstract String getOperationalContext();

  /**
   * True for the eight drop and enable/disable contexts, which get no column controls.
   */
  private boolean isDropEnableContext(String args) {
    if (args.equals("DROP,TABLE") || args.equals("DROP,VIEW")
        || args.equals("DROP,MATERIALIZED_VIEW") || args.equals("DROP,COLUMN")
        || args.equals("ENABLE_DISABLE,TABLE") || args.equals("ENABLE_DISABLE,COLUMN")
        || args.equals("ENABLE_DISABLE,VIEW") || args.equals("ENABLE_DISABLE,MATERIALIZED_VIEW")) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isDropContext() {
    String args = getArgs();
    if (args.equals("DROP,TABLE") || args.equals("DROP,VIEW")
        || args.equals("DROP,MATERIALIZED_VIEW") || args.equals("DROP,COLUMN")) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isEnableDisableContext() {
    String args = getArgs();
    if (args.equals("ENABLE_DISABLE,TABLE") || args.equals("ENABLE_DISABLE,VIEW")
        || args.equals("ENABLE_DISABLE,MATERIALIZED_VIEW") || args.equals("ENABLE_DISABLE,COLUMN")) {
      return true;
    } else {
      return false;
    }
  }

  // the current user must own the object (or be SYS) and have access to
  // REDACTION_POLICIES and REDACTION_COLUMNS
  public boolean checkRedactionPriviledges() throws Exception {
    // Returns true only when the user is the object's schema owner (exact match) or SYS (any
    // case), and the privilege query lists both REDACTION_POLICIES and REDACTION_COLUMNS. Each
    // failing case throws with a localized message instead of returning false. For example, a
    // result with only REDACTION_POLICIES leaves columnsPriv at 0 and throws the missing-grants
    // message. False is returned only when there is no selected object or the connection lock is
    // not obtained.
    DBObject dbObject = getDBObject();
    boolean priviledged = false;
    int policiesPriv = 0;
    int columnsPriv = 0;

    Vector<String> tabNames = new Vector<String>();
    if (dbObject != null) {
      String query = null;
      Connection conn = dbObject.getConnection();
      // The connection lock is held for the whole query and released in the finally block, even
      // when an exception is thrown.
      if (LockManager.lock(conn)) {
        ResultSet rs = null;
        try {
          DBUtil util = DBUtil.getInstance(conn);
          // get redaction priviledges
          util.setRaiseError(true);

          // The privilege query is bound only by the object's owner.
          Map<String, Object> binds = new HashMap<String, Object>();
          binds.put("OWNER", dbObject.getSchemaName());
          query = getQuery(conn, "getRedactionPriviledges");
          // A null query means none is available for this connection, and the message reports the
          // minimum database version.
          if (query == null) {
            throw new Exception(SecurityArb.getString("RedactionExceptionMessageDatabaseNumberMin12c"));
          }
          String currentUserName = conn.getMetaData().getUserName();
          // object owner check
          if (currentUserName.equals(dbObject.getSchemaName()) || currentUserName.equalsIgnoreCase("SYS")) {
            rs = util.executeOracleQuery(query, binds);
            if (rs != null) {
              while (rs.next()) {
                String tabName = rs.getString("TABNAME");
                if (tabName != null) {
                  tabNames.add(tabName);
                }
              }
            }
            // check results
            if (tabNames.size() > 0) {
              String[] tabNamesCpy = new String[tabNames.size()];
              tabNames.copyInto(tabNamesCpy);
              for (String s : tabNamesCpy) {
                if (s.equalsIgnoreCase("REDACTION_POLICIES")) {
                  policiesPriv = 1;
                }
                if (s.equalsIgnoreCase("REDACTION_COLUMNS")) {
                  columnsPriv = 1;
                }
              }

              if (policiesPriv != 0 && columnsPriv != 0) {
                priviledged = true;
              } else {
                throw new Exception(SecurityArb.getString("RedactionGrantsMessageMissingWarning"));
              }
            } else {
              throw new Exception(SecurityArb.getString("RedactionGrantsMessageMissingWarning"));
            }
          } else {
            throw new Exception(SecurityArb.format("RedactionExceptionMessageOtherUserPermissionIssue", currentUserName, dbObject.getSchemaName()));
          }
        } finally {
          if (rs != null) {
            DBUtil.closeResultSet(rs);
          }
          LockManager.unlock(conn);
        }
      }
    }
    return priviledged;
  }

  /**
   * Always enabled; the privilege and policy checks happen at launch instead.
   */
  public boolean isEnabled(Context context) {
    return true;
  }

  /**
   * Looks up policies on the selected object by owner and object name, and reads POLICY_NAME from
   * the first row only. Query errors are logged and treated as no policy, and a null, empty or
   * whitespace-only name also counts as none. Returns false when there is no selected object; the
   * local objectHasPolicy shadows the field, which launch assigns from this result.
   */
  public boolean doesPolicyExist() {
    String policyName = null;
    boolean objectHasPolicy = false;
    DBObject dbObject = getDBObject();
    if (dbObject != null) {
      Connection conn = dbObject.getConnection();
      if (LockManager.lock(conn)) {
        ResultSet rs = null;
        try {
          DBUtil util = DBUtil.getInstance(conn);
          util.setRaiseError(true);
          Map<String, Object> binds = new HashMap<String, Object>();
          binds.put("OWNER", dbObject.getSchemaName());
          binds.put("OBJECT", dbObject.getObjectName());
          String query = getQuery(conn, "getPolicyPerObject");
          rs = util.executeOracleQuery(query, binds);
          if (rs != null) {
            if (rs != null && rs.next()) {
              policyName = rs.getString("POLICY_NAME");
            }
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          Logger logger = Logger.getLogger(this.getClass().getName());
          logger.log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);

        } finally {
          DBUtil.closeResultSet(rs);
          LockManager.unlock(conn);
        }
      }
      if (policyName != null && policyName.trim().length() > 0) {
        objectHasPolicy = true;
      } else {
        objectHasPolicy = false;
      }
    }
    return objectHasPolicy;
  }

  public TextBoxActionControl getPolicyDescriptionCtl() {
    return policyDescriptionCtl;
  }

  /**
   * True when the selected object's connection passes VersionTracker's 12c version check.
   */
  protected boolean isDbVersion12() {
    return VersionTracker.checkVersion(DefaultConnectionIdentifier.createIdentifier(getDBObject().getConnection()), null, DBUtil.ORACLE12c_VERSION);
  }
}
