/*
 * Key names for dbtools.properties entries, two connection type values and the names of the two
 * properties files; ConnectionDefinition reaches them by implementing this interface.
 */
package oracle.dbtools.core.connections.storage;

public interface PropertyNames {

    public static final String DISPLAY_NAME_KEY = "name";

    public static final String TYPE_KEY = "type";

    public static final String USER_NAME_KEY = "userName";

    public static final String URL_KEY = "url";

    public static final String CONNECTION_STRING_KEY = "connectionString";

    public static final String BASIC_ORACLE = "ORACLE_BASIC";
    
    public static final String ADVANCED_ORACLE = "ORACLE_DATABASE";

    public static final String DBTOOLS_PROPERTIES = "dbtools.properties";

    public static final String OJDBC_PROPERTIES   = "ojdbc.properties";
}
