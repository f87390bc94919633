/*
 * Opens a captured migration object in the editor when a grid drill link is followed. The link
 * framework first calls setArgs with the object's project, connection, catalog, schema and object
 * ids and names, and setConnName with the connection name. performDrill then turns these values
 * into a migration navigator URL and finds or creates the node for it. Tables and indexes get a
 * freshly built node instance before they are opened. Other types open at the line and column
 * parsed from the log text.
 */
package oracle.dbtools.migration.workbench.core;

import java.net.URL;

import oracle.dbtools.migration.workbench.core.navigator.AbstractMigrationNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.controls.grid.IDrillLink;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavSelectionListener;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;

public class MigrationDrillLink implements IDrillLink {

	/**
	 * Set only by setArgs; performDrill reads the type, the schema and object id/name pairs, and
	 * the catalog and connection names.
	 */
	String _logtext;
	String _projectid;
	String _projectname;
	String _connid;
	String _connname;
	String _catalogid;
	String _catalogname;
	String _schemaid;
	String _schemaname;
	String _objid;
	String _objname;
	String _type;
	String _conn;
	/**
	 * Start at 1. They change only when setArgs gets the 14-element form and its log text ends
	 * with a parsable line and column.
	 */
	int _line=1;
	int _column=1;

	public MigrationDrillLink() {
	}

	@Override
	public void setArgs(String[] args) {
		// In the 14-element form the log text comes first, so each remaining value sits one index
		// later than in the shorter form.
		if (args.length==14){
			_logtext = args[0];
			processLineAndColumn(_logtext);
			
			_projectid=args[1];
			_projectname=args[2];
			_connid=args[3];
			_connname = args[4];
			_catalogid= args[5];
			_catalogname = args[6];
			_schemaid = args[7];
			_schemaname = args[8];
			_objid = args[9];
			_objname = args[10];
			_type = args[11];
		} else {
			_projectid=args[0];
			_projectname=args[1];
			_connid=args[2];
			_connname = args[3];
			_catalogid= args[4];
			_catalogname = args[5];
			_schemaid = args[6];
			_schemaname = args[7];
			_objid = args[8];
			_objname = args[9];
			_type = args[10];
		}
	}

	/**
	 * Process any line and column in message
	 * @param text message text
	 */
	private void processLineAndColumn(String text){
		String line = " line ";
		String column = " column ";
		
		int lind = text.lastIndexOf(line);
		int cind = text.lastIndexOf(column);
		if (lind != -1 && cind!=-1){
			try {
				// If " column " comes before " line ", substring throws, and the catch keeps the
				// values already held.
				String line_ = text.substring(lind+line.length(), cind).trim();
				String column_ = text.substring(cind+column.length()).trim();
				line_ = line_.replaceAll(",", "");
				column_  = column_.replaceAll(",", "");
				_line = Integer.parseInt(line_);
				_column = Integer.parseInt(column_);
			} catch (Exception e){
				// ignore not valid format
			}
		}
	}
	@Override
	public void performDrill() {
		String type = _type;
		// Plural folder types become singular object types: "MD_STORED_PROGRAMS" becomes
		// "MD_PROCEDURE" and "MD_TABLES" becomes "MD_TABLE". A type without a trailing S is used
		// unchanged.
		if (_type.startsWith("MD_STORED")) {
			type = "MD_PROCEDURE";
		} else if (_type.endsWith("S")) {
			type = type.substring(0, _type.length() - 1);
		}

		// The inner URL fixes the connection, catalog name, "schemaid_schemaname" and type. The
		// outer call adds the "objid_objname" object part.
		URL URL = DBURLFormatHelper.getURL(
				DBURLFormatHelper.getURL("sqldev.migration", _conn, _catalogname,
						_schemaid + "_" + _schemaname, type), _objid + "_" + _objname);

		Node node = null;
		try {
			node = NodeFactory.findOrCreate(CapturedNode.class, URL);
			// Dropping the URL from the factory cache means the next drill to the same object
			// creates a new node. If findOrCreate throws, node stays null.
			NodeFactory.uncache(URL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// fill a node instance with the details needed to open the object
		if (_type.equals("MD_TABLES")) {
			// The node instance is built from the repository connection of the migration projects
			// folder. The TABLE_NAME and TABLE_REF properties reuse the "objid_objname" form that
			// the URL uses.
			DBObjectInstance ni = AbstractMigrationNavigatorManager.getRegistry()
					.getFactory(_connname, MigrationProjectsFolderNode.getInstance().getPersistenceManager().getConn())
					.createNodeInstance("MD_TABLE");
			ni.setProperty("TABLE_NAME", _objid + "_" + _objname);
			ni.setProperty("IDTABLE", _objid);
			ni.setProperty("NAME", _objname);
			ni.setProperty("CATALOG", null);
			ni.setProperty("SCHEMA", _schemaname);
			ni.setProperty("TABLE_ID", _objid);
			ni.setProperty("TABLE_REF", _objid + "_" + _objname);
			ni.setProperty("ConnectionType", "MIGREPO");
			ni.setProperty("SCHEMA_ID", _schemaid);
			if (node instanceof CapturedNode) {
				((CapturedNode) node).setNodeInstance(ni);
			} else {
				if (node instanceof ObjectNode) {
					((ObjectNode) node).setNodeInstance(ni);
				}
			}
			NavSelectionListener.getInstance().open(node);
		} else if (_type.equals("MD_INDEXES")) {
			DBObjectInstance ni = AbstractMigrationNavigatorManager.getRegistry()
					.getFactory(_connname, MigrationProjectsFolderNode.getInstance().getPersistenceManager().getConn())
					.createNodeInstance("MD_INDEX");
			ni.setProperty("INDEX_NAME", _objname);
			ni.setProperty("IDINDEX", _objid);
			ni.setProperty("NAME", _objid + "_" + _objname + " (NA)");
			ni.setProperty("SCHEMA", _schemaid + "_" + _schemaname);
			ni.setProperty("INDEX_REF", _objid + "_" + _objname + " (NA)");
			ni.setProperty("ConnectionType", "MIGREPO");
			ni.setProperty("IDSCHEMA", _schemaid);
			ni.setProperty("INDEX_TYPE", "NON_UNIQUE");
			if (node instanceof CapturedNode) {
				((CapturedNode) node).setNodeInstance(ni);
			} else {
				if (node instanceof ObjectNode) {
					((ObjectNode) node).setNodeInstance(ni);
				}
			}
			NavSelectionListener.getInstance().open(node);
		} else {
			// All other types open as a DatabaseNode at the parsed position, so the cast needs the
			// node created for the URL to be one.
			DatabaseNode dbnode = (DatabaseNode) node;

			NavSelectionListener.getInstance().open(dbnode, _line,_column, null);
		}
	}
	
	@Override
	public void setConnName(String conn) {
		// Must be called before performDrill, because _conn is the connection part of the URL.
		_conn=conn;
	}
}
