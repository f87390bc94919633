package oracle.adf.share.connection;

/**
 * A kind of connection an application can hold: registered with the ConnectionTypeManager (by
 * hand or from the "connection-type" elements of the META-INF/rc_ext.xml manifests), found by its
 * id or by the class of its connections.
 */
public interface ConnectionType
{
    /**
     * @return the id the type is registered and looked up under
     */
    String getId();

    /**
     * @return the fully qualified name of the class of this type's connections
     */
    String getConnectionClassName();
}
