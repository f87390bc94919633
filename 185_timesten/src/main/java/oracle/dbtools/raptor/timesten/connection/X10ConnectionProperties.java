/*
 * Keeps one process-wide map from connection name to a Properties set. The connection creator
 * records settings here, and other components read them back later by name. All access goes
 * through the single lazily created instance, and each accessor is synchronized on it. An unknown
 * name makes getProperty return null and makes removeProperty do nothing.
 */
package oracle.dbtools.raptor.timesten.connection;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class X10ConnectionProperties
{
    private Map<String, Properties> theProperties = new HashMap<String, Properties>();
    
    private static X10ConnectionProperties theInstance;
    
    private X10ConnectionProperties()
    {
        
    }
    
    public synchronized static X10ConnectionProperties getTheInstance()
    {
        if (theInstance == null)
        {
            theInstance = new X10ConnectionProperties();
        }

        return theInstance;
    }
    
    /**
     * propertyValue must be non-null, since Properties rejects null values; the per-connection set
     * is created on the first property stored for a name.
     */
    public synchronized void addProperty(String connectionName, String propertyName, String propertyValue)
    {
        Properties theConnectionProperties = theProperties.get(connectionName);
        if (theConnectionProperties == null)
        {
            Properties newProperties = new Properties();
            newProperties.setProperty(propertyName, propertyValue);
            theProperties.put(connectionName, newProperties);
        }
        else
        {
            theConnectionProperties.setProperty(propertyName, propertyValue);
        }
    }
    
    public synchronized String getProperty(String connectionName, String propertyName)
    {
        Properties theConnectionProperties = theProperties.get(connectionName);
        
        if (theConnectionProperties == null)
        {
            return null;
        }
        else
        {
            return theConnectionProperties.getProperty(propertyName);
        }
    }
    
    public synchronized void removeConnection(String connectionName)
    {
        // Drops all of the connection's properties at once.
        theProperties.remove(connectionName);
    }
    
    public synchronized void removeProperty(String connectionName, String propertyName)
    {
        Properties theConnectionProperties = theProperties.get(connectionName);
        
        if (theConnectionProperties != null)
        {
            theConnectionProperties.remove(propertyName);
        }
    }

}
