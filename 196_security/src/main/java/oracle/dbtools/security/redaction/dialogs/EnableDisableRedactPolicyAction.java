/*
 * Enable/disable dialog for a redaction policy: it builds the base controls and shows policy name,
 * description, the enabled checkbox, schema and object, leaving each control's editable flag as
 * the base class set it. Its script comes from the controller's "redaction_code_enable_disable"
 * code.
 */
package oracle.dbtools.security.redaction.dialogs;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.security.SecurityArb;

public class EnableDisableRedactPolicyAction extends CoreRedactPolicyAction {
  @Override
  protected List<ActionControl> createControls(Connection conn) {
    return createEnableDisableControls(conn);
  }

  /**
   * No column controls appear here because the base class skips them in enable/disable contexts.
   */
  protected List<ActionControl> createEnableDisableControls(Connection conn) {
    super.createControls(conn);
    List<ActionControl> controlList = new Vector<ActionControl>();
    controlList.add(policyNameCtl);
    controlList.add(policyDescriptionCtl);
    controlList.add(enabledCtl);
    controlList.add(schemaNameCtl);
    controlList.add(objectNameCtl);
    return controlList;
  }

  protected String getScript(ActionDialog.Values values) {
    return redactController.genCode("redaction_code_enable_disable");
  }

  protected String getTitle() {
    return SecurityArb.getString("SECURITY_REDACTION_ENABLE_DISABLE_DIALOG_TITLE");
  }

  @Override
  // these dialogs are opened on context + desrciption, not translatable item
  public void setArgs(String args) {
    super.setArgs(args);
    classArgs = args;
  }

  @Override
  public String getArgs() {
    return classArgs;
  }

  @Override
  public String getOperationalContext() {
    return "OPERATIONAL_CONTEXT_ENABLE_DISABLE";
  }
}
