/*
 * Holds what the R2RML editor needs to locate a model: the connection and schema names, the RDF
 * model name, the network owner and name, a database-version flag, and the DB object whose
 * database and URL back the editor. The caller fills in every value through the setters before the
 * node is handed to the editor. Nothing here checks or derives the values.
 */
package oracle.dbtools.rdfgraph.r2rml.editor;

import javax.swing.Icon;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rdfgraph.navigator.RdfgraphNavigatorResource;
import oracle.javatools.db.Database;

public class R2RMLEditorNode extends ViewerNode {
	private String connectionName;
	private String schemaName;
	private String RDFModelName;

	private DBObject dbObject;
	private String RDFNetworkOwner;
	private String RDFNetworkName;
	/**
	 * Stays false unless setIsDB19cOrAfter is called.
	 */
	private boolean isDB19cOrAfter = false;

	public void setDBObject(DBObject dbobject) {
		dbObject = dbobject;
	}

	@Override
	public DBObject getDBObject() {
		return dbObject;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	/**
	 * Dereferences dbObject, so setDBObject must be called first or this throws a
	 * NullPointerException.
	 */
	public Database getDatabase() {
		return this.dbObject.getDatabase();
	}

	public Icon getIcon() {
		return RdfgraphNavigatorResource.getIcon("RDFMODEL_ICON");
	}

	public void setRDFModelName(String arg) {
		this.RDFModelName = arg;
	}

	public String getRDFModelName() {
		return this.RDFModelName;
	}

	public void setRDFNetworkOwner(String arg) {
		this.RDFNetworkOwner = arg;
	}

	public String getRDFNetworkOwner() {
		return this.RDFNetworkOwner;
	}

	public void setRDFNetworkName(String arg) {
		this.RDFNetworkName = arg;
	}

	public String getRDFNetworkName() {
		return this.RDFNetworkName;
	}

	public void setIsDB19cOrAfter(boolean arg) {
		this.isDB19cOrAfter = arg;
	}

	public boolean isDB19cOrAfter() {
		return this.isDB19cOrAfter;
	}

}
