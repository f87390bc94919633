package oracle.dbtools.common.pools;

/**
 * Identifies a schema of a pool by the database's own identifier of it (e.g. an APEX workspace's
 * security group id).
 */
public interface SchemaIdentifier {
	/**
	 * @return the database's identifier of the schema, of the type its kind of schema uses
	 */
	<T> T id();

	/**
	 * @return the name of the schema
	 */
	String schema();
}
