package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.AbstractConnectionNode;
import oracle.dbtools.raptor.navigator.db.impl.DatabaseTreeNode;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;

/*
 * This JTreeNode maps the fetched database data onto the node hierarchy
 */

public class MigrationConnectionTreeNode extends DatabaseTreeNode {

	/**
	 * Copies the connection node's bind values onto the item instance as properties.
	 */
	protected void fillInInitialProperties(DBItemInstance node) {
		// Assumes the element is a migration connection node; any other element type would cause a
		// ClassCastException.
		HashMap dict = ((MigrationConnectionNode) getElement()).getDict();
		if (dict != null) {

			for (String key : (Set<String>) dict.keySet()) {
				node.setProperty(key, dict.get(key));

			}
		}
	}

	protected ObjectFactory getObjectFactory(AbstractConnectionNode connection) throws IOException {
		// The factory is looked up in the migration registry by the node's short label and its
		// live connection.
		return AbstractMigrationNavigatorManager.getRegistry().getFactory(connection.getShortLabel(),
				connection.getConnection());
	}
}
