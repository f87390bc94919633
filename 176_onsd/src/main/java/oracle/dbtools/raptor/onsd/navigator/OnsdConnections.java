package oracle.dbtools.raptor.onsd.navigator;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.DatabaseTypeRoot;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;

/**
 * Root node of the connections of this database type.
 * Provides detail for locating connections from the rooted selection.
 */
class OnsdConnections extends DatabaseTypeRoot {

	public static OnsdConnection getConnectionNode(String cName, boolean create) {
		OnsdConnection node = null;
		// The database type key must match getDatabaseType for the URL to resolve to nodes of this
		// root.
		URL url = DBURLFormatHelper.getURL("sqldev.onsd",cName);
		// With create false, the lookup may return null when no node exists yet.
		node = create ? OnsdConnection.findOrCreateConnectionNode(url)
				: OnsdConnection.findConnectionNode(url);
		return node;
	}

	/**
	 * Creates a new instance of OnsdConnections.
	 */
	public OnsdConnections() {
		super();
	}
	
    /**
     * Return the key of this node, its short label.
     *
     * @return the short label.
     */
	public String getKey() {
		return getShortLabel();
	}

	public int getWeight() {
		// Sort weight of this root among the database type roots.
		return 10;
	}

	public String getShortLabel() {
		return OnsdBrowserResources
				.getString("ONSD_CONNECTIONS_NODE");
	}

	public Icon getIcon() {
		
		return OnsdBrowserResources.getIcon("ONSD_CONNS_ICON");
	}
	
	public String getDatabaseType() {
		return "sqldev.onsd";
	}
}
