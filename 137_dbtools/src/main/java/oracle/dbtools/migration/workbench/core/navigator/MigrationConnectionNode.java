/*
 * Base navigator node for a migration connection that wraps an MdConnection from the metadata
 * store. The constructor stores the connection name, puts the connection key into the bind map
 * under IDCONNECTION, sets the label and builds the node URL from MIG_REG_KEY and "name/key".
 * Subclasses supply the schema name, the connection type and the open and close implementations.
 * getConn calls the inherited getConnection, and persistence calls go through MigrationAddin's
 * persistence manager.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.util.HashMap;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.nodes.DefaultContainerCustomNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.IPersistableObjectNode;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.db.AbstractConnectionNode;
import oracle.ide.model.Element;
import oracle.ide.net.URLFactory;

/*
This class provides the basic implementation of the navigator nodes
representing migration connections.

 */
public abstract class MigrationConnectionNode extends AbstractConnectionNode
		implements CustomNode, IPersistableObjectNode {

	/**
	 * Bind values that MigrationConnectionTreeNode copies onto each child item instance as
	 * properties; the field starts as the map returned by
	 * DefaultContainerCustomNode.getBinds(null), with an unchecked cast to HashMap.
	 */
	protected HashMap<String, Object> m_dict = (HashMap) DefaultContainerCustomNode.getBinds(null);

	private String m_cName;
	private MdConnection m_connection;
	private String m_label;
	private Element _parentElement;

	public MigrationConnectionNode(String label, String name, MdConnection connection) {
		super();
		this.m_cName = name;
		this.m_connection = connection;
		m_dict.put("IDCONNECTION", connection.getKey().toString()); // the model whose catalogs its folders list
		setShortLabel(label);
		// For the name "src" and connection key 42, the path part of the URL is "src/42".
		setURL(URLFactory.newURL(AbstractMigrationNavigatorManager.MIG_REG_KEY,
				name + "/" + connection.getKey().toString()));
	}

	@Override
	public String getShortLabel() {

		// Returns the label last passed to setShortLabel; the constructor calls it, so this is the
		// constructor's label unless it is set again later.
		return m_label;
	}

	public String getQualifiedConnectionName() {
		return m_cName;
	}

	public final String getConnectionName() {

		return m_cName;
	}

	public final String getStoreName() {

		return "";
	}

	public String getObjectName() {

		return m_label;
	}

	abstract public String getSchemaName();

	public String getObjectId() {

		return getMdConnection().getKey().toString();
	}

	public String getObjectType() {

		return "CONNECTION";
	}

	public String getChildName() {
		return null;
	}

	public Object getObject() {

		return getMdConnection();
	}

	public Connection getConn() {
		try {
			// An IOException while opening the connection is rethrown unchecked, with its cause kept.
			return getConnection();
		} catch (IOException e) {
            throw new UncheckedIOException(e);
		}
	}

	public String getCatalog() {

		return null;
	}

	public MdConnection getMdConnection() {
		return this.m_connection;

	}

	abstract protected boolean closeConnectionImpl();

	@Override
	abstract protected Connection openConnectionImpl() throws IOException;

	public HashMap<String, Object> getDict() {
		return m_dict;
	}

	public abstract String getConnType();

	public void setShortLabel(String label) {
		this.m_label = label;
	}

	/**
	 * For the schema "dbo" and the label "Sales", the tooltip is "dbo:Sales", and getLongLabel
	 * returns the same text.
	 */
	public String getToolTipText() {
		return getSchemaName() + ":" + getObjectName();

	}

	@Override
	public String getLongLabel() {

		return getToolTipText();
	}

	@Override
	public PersistableObject getPersistableObject() {
		return getMdConnection();
	}

	@Override
	public PersistenceManager getPersistenceManager() {

		return MigrationAddin.getPersistenceManager();
	}

	@Override
	public void setParentElement(Element element) {
		this._parentElement = element;

	}

	@Override
	public Element getParentElement() {

		return _parentElement;
	}

}
