/*
 * Holds one SQL text together with a minimum and a maximum version string, each kept in a JavaFX
 * StringProperty so it can be bound or observed. The plain getters and setters read and write
 * those same properties. SQLJob keeps a list of these and passes it to its source to build object
 * queries.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Query
{
    /**
     * The version bounds are plain strings; nothing in this class parses or compares them.
     */
    private final StringProperty minVersionProperty = new SimpleStringProperty();
    private final StringProperty maxVersionProperty = new SimpleStringProperty();
    private final StringProperty sqlProperty = new SimpleStringProperty();
    
    public String getMinVersion()
    {
        return minVersionProperty.get();
    }
    
    public void setMinVersion(String majorVersion)
    {
        minVersionProperty.set(majorVersion);
    }
    
    public StringProperty minVersionProperty()
    {
        return minVersionProperty;
    }
    
    public String getMaxVersion()
    {
        return maxVersionProperty.get();
    }
    
    public void setMaxVersion(String majorVersion)
    {
        maxVersionProperty.set(majorVersion);
    }
    
    public StringProperty maxVersionProperty()
    {
        return maxVersionProperty;
    }
    
    public String getSql()
    {
        return sqlProperty.get();
    }
    
    public void setSql(String sql)
    {
        sqlProperty.set(sql);
    }
    
    public StringProperty sqlProperty()
    {
        return sqlProperty;
    }
}
