/* Stand-in for the maker's map viewer library (not served by any registry): where a data set
   layer's features come from; its connection properties and its data access object. */
package oracle.spatial.edit.model;

import java.util.Properties;

public abstract class AbstractDataSource {
    protected Properties connProperties = new Properties();

    public Properties getConnectionProperties() {
        return connProperties;
    }

    public abstract AbstractDataAccessObject getDataAccessObject();
}
