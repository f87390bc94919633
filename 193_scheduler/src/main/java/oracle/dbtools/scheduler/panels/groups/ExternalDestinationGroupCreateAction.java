/*
 * Creates an external-destination scheduler group by supplying GroupCreateAction with the
 * EXTERNAL_DEST group type, the SCHEXDESTGROUP object type and a member list of external
 * destinations. The action is offered only when the connection passes the 11.2 version check.
 */
package oracle.dbtools.scheduler.panels.groups;

import javax.swing.JComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;

public class ExternalDestinationGroupCreateAction extends GroupCreateAction {
	public ExternalDestinationGroupCreateAction() {
		super();
		setScriptEditingEnabled(false);
	}

	protected String getTitle() {
		return SchedulerArb.getString("GROUP_EXTERNAL_DEST_CREATE_TITLE");
	}

	protected String getType() {
		return "EXTERNAL_DEST";
	}

	protected String getObjectType() {
		return "SCHEXDESTGROUP";
	}

    /**
     * The action is enabled only when RaptorVersionTracker accepts the object's connection against
     * 11.2 and the base action is enabled as well.
     */
    @Override
    public boolean isEnabled(Context cntxt){
        final Version version = new Version("11.2");
        return RaptorVersionTracker.checkVersion(getDBObject().getConnection(), null, version) && super.isEnabled(cntxt);
    }  	

	/**
	 * With false, no schema is included in the group's binds or in its script model.
	 */
	protected boolean isSchemaIncluded() {
		return false;
	}

	protected void initializeValues(JEWTDialog dialog) {
		dialog.setButtonMask(dialog.getButtonMask() | 4);

		HelpSystem hs = HelpSystem.getHelpSystem();
		hs.registerTopic(((JComponent) dialog.getContent()), "f1_newExternalDestinationGroupDialog_html");
	}

	/**
	 * The candidate members come from GROUP_EXTERNAL_DESTS_LIST, generated for the object's
	 * database version and promoted for its connection.
	 */
	protected String getMemberListQuery() {
		return QueryUtils.promoteToDba(
				DBMSSchedulerCodeGenerator.getInstance().generate(getDBObject().getDBVersion(), "GROUP_EXTERNAL_DESTS_LIST", null),
				getDBObject().getConnection());
	}
}
