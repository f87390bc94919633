/*
 * Menu action that opens a confirmation dialog for dropping a table's aging policy, using
 * DropAgingPanel as its body. launch blocks the default post-action refresh and hands the refresh
 * callback to the dialog instead. The action label, "table" unless setArgs supplies another, goes
 * both to the panel and into the dialog title. isEnabled switches the action off for grid
 * databases.
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

public final class DropAging extends AbstractMenuAction 
{
	
	/**
	 * Label passed to the panel and formatted into the title; setArgs replaces it only with a
	 * non-null value.
	 */
	private String action = "table";

	public void launch()
	{
		final DBObject ttobject = getDBObject();
		ObjectActionController.ObjectActionPostProcess oacObj = ObjectActionController.getPostProcessCallback(getObjectAction(), ttobject);

		setBlockOACRefresh(true);
		
		new TTDialog(
			ttobject,
			new DropAgingPanel(ttobject, action),
			Messages.getString("DropAging.drop"), 
			"f1_ott_drop_aging_policy_html", //$NON-NLS-1$
			MessageFormat.format(Messages.getString("DropAging.agingPolicy"), action),
			oacObj //OACRefresh PostProcess
		);
	}
	
	
	public final void setArgs(String arg)
	{
		if(arg != null)
		{
			action = arg;
		}		
	}
	/**
	 * Helper method used for enabling and disabling menu action objects.
	 */
	@Override
	public boolean isEnabled(Context c) {
		// disabled for grid databases
		DBObject tt = getDBObject();
		Connection conn = tt.getConnection();
		// Grid databases always disable the action, whatever the base class would decide.
		if (TimesTenPlugInDatabaseImpl.isGridDatabase(conn)) {
			return false;
		}
		return super.isEnabled(c);
	}

}
