/*
 * Drop dialog for a redaction policy: it reuses the base controls and shows policy name,
 * description, schema and object, with schema and object locked read-only. Its script comes from
 * the controller's "redaction_code_drop" code.
 */
package oracle.dbtools.security.redaction.dialogs;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.security.SecurityArb;

public class DropRedactPolicyAction extends CoreRedactPolicyAction {
  @Override
  protected List<ActionControl> createControls(Connection conn) {
    // The base call must run first because it creates the controls this method then adjusts; the
    // list it returns is ignored.
    super.createControls(conn);

    List<ActionControl> controlList = new Vector<ActionControl>();

    // override control edit flags
    policyNameCtl.setEditable(true);
    schemaNameCtl.setEditable(false);
    objectNameCtl.setEditable(false);

    controlList.add(policyNameCtl);
    controlList.add(policyDescriptionCtl);
    controlList.add(schemaNameCtl);
    controlList.add(objectNameCtl);

    return controlList;
  }

  protected String getScript(ActionDialog.Values values) {
    return redactController.genCode("redaction_code_drop");
  }

  protected String getTitle() {
    return SecurityArb.getString("SECURITY_REDACTION_DROP_DIALOG_TITLE");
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
    return "OPERATIONAL_CONTEXT_DROP";
  }
}
