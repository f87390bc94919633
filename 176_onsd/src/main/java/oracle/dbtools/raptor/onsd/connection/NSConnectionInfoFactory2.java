package oracle.dbtools.raptor.onsd.connection;

import java.util.Map;

import javax.naming.Reference;

import oracle.dbtools.connections.ConnectionFactory;
import oracle.dbtools.connections.StorageException;

/**
 * 
 * This class implements the <code> ConnectionFactory </code> interface, and is part of the
 * connections persistence store framework.
 * This class is used to create <code> NSConnectionInfo </code> objects from a passed-in
 * <code> ConnectionReference </code>.
 *
 * @see BaseNSConnectionInfoFactory
 */

public class NSConnectionInfoFactory2 extends BaseNSConnectionInfoFactory implements
		ConnectionFactory<NSConnectionInfo> {
	/**
	 * Creates a {@link NSConnectionInfo} object from a named connection.
	 * 
	 * @param connectionName
	 *            The name of the connection, as it will be represented in this
	 *            API.
	 * @param connectionRef
	 *            The reference to the connection.
	 * @param options
	 *            Configuration options for creating/instantiating the
	 *            connection.
	 * @return A newly instantiated connection object.
	 * @throws StorageException
	 *             if there is an issue creating the connection.
	 * @see ConnectionFactory#createObject(String, ConnectionReference,Map)
	 */
	@Override
	public NSConnectionInfo createObject(String connectionName,
			Reference connectionRef, Map<String, ?> options)
			throws StorageException {
		// Any failure in building the object is left to the base class and the StorageException it
		// throws.
		return createConnectionInfo(connectionName, connectionRef);
	}

	@Override
	public String getConnectionType() {
		// This string is the storage key; NSConnections.getStorage looks up the same store through
		// it, so the two must match.
		return "NoSQL";
	}

	/**
	 * Lets the storage framework find out the type of object this factory builds.
	 */
	public Class<NSConnectionInfo> getConnectionClass() {
		return NSConnectionInfo.class;
	}
}
