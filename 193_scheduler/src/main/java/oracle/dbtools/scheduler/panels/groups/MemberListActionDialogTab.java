/*
 * Supplies the controls for a group member tab. The constructor only stores the member string,
 * member query and group type. createControls later uses the given connection to build an optional
 * local-credential checkbox followed by the member list control, keeps both in fields and returns
 * them in that order.
 */
package oracle.dbtools.scheduler.panels.groups;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.scheduler.SchedulerArb;

public class MemberListActionDialogTab extends ActionDialogTab
{
  String members;
  String memberListQuery;
  MemberListActionControl memberCtl;
  BooleanCheckBoxActionControl memberCredential;

  String groupType;

  public MemberListActionDialogTab(String name, String label, String members, String mem_sql, String type)
  {
    super(name, label);
    this.members = members;
    this.memberListQuery = mem_sql;
    this.groupType = type;
  }

  protected List<ActionControl> createControls(Connection connection)
  {
    List<ActionControl> controls = new Vector<ActionControl>();

    // Case is ignored, so "window" also matches. A window group gets no checkbox, the field is
    // reset to null and the returned list holds only the member control.
    if (groupType.equalsIgnoreCase("WINDOW"))
    {
        memberCredential = null;
    }
    else
    {
        memberCredential = new BooleanCheckBoxActionControl("localcredential",
            SchedulerArb.get("GROUP_MEMBER_LOCAL_CREDENTIAL_PROMPT"), true);
        controls.add(memberCredential);
    }

    // The tab's own name becomes the control's name.
    memberCtl = new MemberListActionControl(
      this.getName(),
      SchedulerArb.get("GROUP_MEMBER_LIST_DIALOG_PROMPT"), // Prompt
      SchedulerArb.getString("GROUP_MEMBER_LIST_DIALOG_FROM_LIST"), // From List label
      SchedulerArb.getString("GROUP_MEMBER_LIST_DIALOG_TO_LIST"), // To List label
      this.members, // Current members
      memberListQuery,
      connection, // Connection
      groupType, // group type
      memberCredential); // credential checkbox, null for window groups

    controls.add(memberCtl);

    return controls;
  }
}
