/*
 * Opens a database object from a grid drill link. setArgs turns five arguments into the
 * connection, catalog, owner, object type and object name held in fields, so it must run before
 * performDrill. performDrill builds a navigator URL from those fields and asks
 * IdentifierDefinitionLookup to open it. While it does so the viewer node is kept pinned.
 */
package oracle.dbtools.migration.workbench.core;

import oracle.dbtools.migration.workbench.core.navigator.SourceChooserToolbar;
import oracle.dbtools.migration.workbench.core.navigator.TargetChooserToolbar;
import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.controls.grid.DefaultDrillLink;
import oracle.dbtools.raptor.dialogs.RaptorMessageDialog;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.extension.WorksheetConnectionListener;
import oracle.ide.Ide;

/**
 * Connection aware Drill definition
 * args supplied is ${sqldevPref_sourceconn~sqldevPref_sourceschema~value_owner~value_object_type~value_Object_name}
 */
public class ConnectionAwareDrillLink extends DefaultDrillLink {

	public ConnectionAwareDrillLink() 
	{
	}

	String _catalog = null;


	public void setArgs(String[] args)
	{
		String con = null;
		//allow drill to behave differently depending on whether called from source chooser or target chooser.
		if (args[0].equals("&SQLDEVPREF_SOURCECONN"))
			con = SourceChooserToolbar.getDefaultConn();
		else
			if (args[0].equals("&SQLDEVPREF_TARGETCONN"))
				con = TargetChooserToolbar.getDefaultConn();
			else
				con = Connections.ConnectionKey.createConnectionKey("IdeConnections", args[0]).getQualifiedName();

		_conn = con;
		_catalog = args[1];
		// The literal text "null", in any letter case, means no catalog.
		if (_catalog.equalsIgnoreCase("null"))
			_catalog = null;
		owner = args[2];
		objType = args[3];
		// Only source-connection drills rename types to their plural form, for example "PROCEDURE"
		// to "PROCEDURES". Other types and target drills keep the value as given.
		if (args[0].equals("&SQLDEVPREF_SOURCECONN"))
		{
			if (objType.equals("TRIGGER"))
				objType = "TRIGGERS";
			else
				if (objType.equals("PROCEDURE"))
					objType = "PROCEDURES";
				else
					if (objType.equals("FUNCTION"))
						objType = "FUNCTIONS";
		}
		
		objName = args[4];
	}

	public void performDrill()
	{
	    // Sets this static worksheet flag to false before the lookup; it is left false afterwards.
	    WorksheetConnectionListener.isOpenable  = false;
		ViewerNode node = ViewerNode.getInstance();
		boolean isPinned = node.getPinned();
		// The prior pin state is saved and restored after the lookup, so the drill does not change
		// the viewer's pinning.
		node.setPinned(true);
		
		// The URL is built in two steps: a "sqldev.nav" URL from connection, catalog, owner and
		// type, then the object name added to it.
		boolean ret = IdentifierDefinitionLookup.goTo(DBURLFormatHelper.getURL(
				DBURLFormatHelper.getURL("sqldev.nav", _conn, _catalog, owner, objType), objName), false);
		node.setPinned(isPinned);
		// A false result shows a fixed English "Object not found" dialog.
		if (!ret)
			RaptorMessageDialog.errorAction(Ide.getMainWindow(),
					"Object not found in this connection", "Object Not Found", null, "OK",
					null);
	}

	/**
	 * Does nothing: the connection comes only from setArgs.
	 */
	public void setConnName(String connName)
	{
	}

}
