package oracle.dbtools.raptor.utils;

import java.util.Properties;

/**
 * A named connection of the registry, as its disconnect listeners are told of it: its qualified
 * name and its properties ({@code Connections.db_name} is the name).
 */
public class ConnectionDetails {
    private final String m_name;
    private final Properties m_properties;

    public ConnectionDetails(String qualifiedName, Properties properties) {
        m_name = qualifiedName;
        m_properties = new Properties();
        if (properties != null) {
            m_properties.putAll(properties);
        }
        m_properties.setProperty("Connections.db_name", qualifiedName);
    }

    public String getQualifiedConnectionName() {
        return m_name;
    }

    public Properties getConnectionProperties() {
        return m_properties;
    }
}
