package oracle.jdeveloper.db.adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Properties;

/**
 * Interface class that connection creators must implement in order to
 * be treated as such by the connection provider. Connection creators 
 * participate in the creation of new database connections. Each connection
 * creator is typically responsible for all aspects of obtaining a connection
 * given a collection of connection-specific properties.
 * 
 */
public interface ConnectionCreator {

    /**
     * Returns a connection to the database for the given connection
     * properties.
     * 
     * @param props connection properties
     * @see java.sql.Connection
     * @return a JDBC Connection
     * @throws SQLException if any of the properties are incorrect, if a
     * connection can't be obtained, or if any of the creator operations fail
     */
    public Connection getConnection(Properties props) throws SQLException;

    /**
     * Returns the connection URL as String.
     * @param props the connection definition properties
     * @return the connection URL
     * @throws SQLException if the URL can't be determined from the specified
     * connection properties
     */
    public String getConnectionURL(Properties props) throws SQLException;

    /**
     * Returns a properties object containing the properties to pass to the
     * JDBC driver when getting a connection. This method is called by 
     * getConnection() prior to connecting.
     * 
     * @param props the connection definition properties
     * @return a properties object containing the JDBC properties to be sent to
     * the driver during the obtaining of a connection
     * @throws SQLException if the specified property collection is invalid in
     * some fashion
     */
    public Properties getJDBCProperties(Properties props) throws SQLException;

    /**
     * Returns the JDBC driver class name to use for the specified properties.
     * 
     * @param props the connection property set
     * @return the JDBC driver class name
     * @throws SQLException if any of the properties are invalid
     */
    public String getDriverClassName(Properties props) throws SQLException;

    /**
     * Specifies whether or not a property value should be encrypted prior to
     * storage by the caller. Creators can decide on a per-property basis,
     * or simply type-check the propertyName argument in a generic fashion.
     * 
     * @return true if the specified property should be encrypted as described,
     * false if not.
     */
    public boolean shouldEncrypt(String propertyName);

    /** Whether the provider's property is stored with the connection. */
    public boolean shouldSave(String propertyName, DatabaseProvider provider);

    /**
     * Given a collection of connection definition properties, specifies whether
     * or not a password prompt dialog should be displayed prior to a connection
     * attempt.
     * 
     * @param props the connection definition properties
     * @return true if the password prompt dialog should be displayed, false if
     * not.
     */
    public boolean shouldPromptForPassword(Properties props);

    /**
     * Returns the set of connnection properties that the user can provide.
     * Any provided properties outside of this set will be discarded.
     * @return the allowable property names
     */
    public Collection<String> listAllowedProperties();

    /**
     * Returns a collection of names of properties that must always be non-null
     * and non-empty, regardless of the values of the other properties.
     * The property names in the set must also be present in the list returned
     * by listAllowedProperties.
     * 
     * @return a collection containing zero or more property names
     */
    public Collection<String> listRequiredProperties();

    /**
     * Returns collection of protocols that this adapter typically implements,
     * as Strings.
     * 
     * @return a collection containing zero or more protocol names
     */
    public default Collection<String> listDefaultProtocols() {
        return java.util.Collections.emptyList();
    }

    /**
     * Returns a collection of JDBCParameterInfo objects, each one representing
     * a meta-data element for the connection-time JDBC connection properties.
     * See java.sql.Driver#getPropertyInfo for a general description
     * of how this method works. 
     * @param connectionProps Additional connection-time properties
     * @throws SQLException If any dependent operation fails 
     * @return a Collection of JDBCParameterInfo instances
     */
    public Collection<JDBCParameterInfo> listJDBCParameterInfos(Properties connectionProps) throws SQLException;
}
