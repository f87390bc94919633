/*
 * Rebuilds a SwiftConnectionInfo from a stored Reference, using the same four key names that
 * SwiftConnectionInfo.getReference writes. It also tells the storage layer which type name and
 * class it serves. SwiftConnections uses TYPE to pick its storage and passes a new factory to each
 * lookup.
 */
package oracle.dbtools.swift.connection;

import java.util.Map;

import javax.naming.Reference;

import oracle.dbtools.connections.ConnectionFactory;
import oracle.dbtools.connections.StorageException;
import oracle.dbtools.raptor.utils.persistence.ConnectionReferenceFactory;

public class SwiftConnectionInfoFactory extends ConnectionReferenceFactory 
                                        implements ConnectionFactory<SwiftConnectionInfo> 
{
    /**
     * SwiftConnections also uses this value as its storage key, so changing it makes lookups go to
     * a different storage.
     */
    public final static String TYPE = "OracleSwift";
    
    protected final static String NAMESPACE_URL = "NamespaceUrl";
    protected final static String USERNAME = "UserName";
    protected final static String USERDATA = "UserData";
    protected final static String ENABLED = "Enabled";
    
    public SwiftConnectionInfoFactory()
    {
        super();
    }

    @Override
    public String getConnectionType()
    {
        return TYPE;
    }

    @Override
    public Class<SwiftConnectionInfo> getConnectionClass()
    {
        return SwiftConnectionInfo.class;
    }

    @Override
    public SwiftConnectionInfo createObject(String string, Reference cr, Map<String, ?> map) throws StorageException
    {
        final String namespaceUrl = getStringValue(cr, NAMESPACE_URL);
        final String userName = getStringValue(cr, USERNAME);
        // The namespace URL is read first because the secure value is fetched with it, matching
        // how getReference stored it.
        final char[] userData = getSecureValue(cr, USERDATA, namespaceUrl);
        final Boolean enabled = getBooleanValue(cr, ENABLED);
        
        return new SwiftConnectionInfo(namespaceUrl, userName, userData, enabled);
    }
}
