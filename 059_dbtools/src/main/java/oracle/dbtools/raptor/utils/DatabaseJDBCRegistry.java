/*
 * Collects JDBC driver declarations that IDE extensions contribute under the sqldev-jdbcdriver
 * hook, and records for each driver class name a display name and a class loader. Creating the
 * registry, usually through getInstance, attaches a Listener to the hook. The listener's
 * listenerAttached and elementVisited callbacks both feed processHooks: the first passes the
 * combined structure, the second a newly visited element's structure. Results go into one static
 * map that every instance shares, and getDriverList and getClassLoader read that map.
 */
package oracle.dbtools.raptor.utils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaResource;

import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.ide.extension.LazyResourceAdapter;
import oracle.javatools.data.HashStructure;

/**
 * Registry of jdbc drivers contributed through the sqldev-jdbcdriver hook,
 * keyed by driver class name.
 */
public class DatabaseJDBCRegistry {
	
    private static final Logger LOGGER = Logger.getLogger(DatabaseJDBCRegistry.class.getName());
    private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-jdbcdriver";
    public static final ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-jdbcdriver-hook");

    private static final String JDBC_DESCRIPTOR = "driver";
    private static final String DRIVER_NAME = "name";
    public static final String DRIVER_CLASS = "clazz";
    private static final String DESCRIPTOR_TEXT = "#text";
    
    /**
     * Static map keyed by driver class name, so a later declaration of the same class replaces the
     * earlier definition.
     */
    private static Map<String, DatabaseJDBCDriverDefinition> s_knownDrivers = new HashMap<>();
    // Singleton
    private static DatabaseJDBCRegistry INSTANCE;
    private HashStructureHookListener s_listener;
    
    /**
     * Synchronized lazy creation, so callers racing on first use all get the same instance.
     */
    public synchronized static DatabaseJDBCRegistry getInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new DatabaseJDBCRegistry();
        return INSTANCE;
    }
    
    public DatabaseJDBCRegistry()
    {
        initListener();
    }
    
    private synchronized void initListener() 
    {
        // The null check keeps one registry object from attaching more than one listener.
        if (s_listener == null) {
            HashStructureHook tnsHook = (HashStructureHook) ExtensionRegistry.getExtensionRegistry()
                .getHook(ELEMENT_NAME);
            s_listener = new Listener();
            tnsHook.addHashStructureHookListener(s_listener);
        }
    }
    private static final class Listener implements HashStructureHookListener
    {
        public void elementVisited(HashStructureHookEvent elementVisited)
        {
            processHooks(elementVisited.getNewElementHashStructure());
        }

        public void listenerAttached(HashStructureHookEvent event)
        {
            processHooks(event.getCombinedHashStructure());
        }
        
        private void processHooks(HashStructure hook)
        {
            // Each child element named "driver" is one declaration; when there is none, getAsList
            // returns null and nothing is registered.
            List drivers = hook.getAsList(JDBC_DESCRIPTOR);
            if (drivers != null)
            {
                LOGGER.info(MessageFormat.format("{0} jdbc drivers registered", drivers.size()));
                for (Iterator iterator = drivers.iterator(); iterator.hasNext();) {
                    HashStructure driver = 
                        (HashStructure) iterator.next();
                    ClassLoader driverClassClassLoader = null;
                    String entityName = driver.getString(DRIVER_NAME);
                    String className = driver.getString(DRIVER_CLASS);
                    // A class loader is looked up only when both the name and the class attributes
                    // are present.
                    if (entityName != null && className != null)
                    {
                        MetaResource mr = LazyResourceAdapter.getInstance(driver).getMetaResource(DESCRIPTOR_TEXT);
                        mr = LazyResourceAdapter.getInstance(driver).getMetaResource(DRIVER_NAME);
                        // Uses the class loader of the name attribute's MetaResource when there is
                        // one; otherwise it uses the loader of the LazyClassAdapter instance's own
                        // class.
                        if (mr!= null)
                             driverClassClassLoader =mr.getClassLoader();
                        else
                            driverClassClassLoader = LazyClassAdapter.getInstance(driver).getClass().getClassLoader();
                    }   
                    DatabaseJDBCDriverDefinition def = new DatabaseJDBCDriverDefinition(entityName, className, driverClassClassLoader);
                    DatabaseJDBCRegistry.s_knownDrivers.put(className, def);
                    LOGGER.info(MessageFormat.format("Registered {0} Driver with driver class {1}", entityName, className));
                }
            }
        }
    }
    
    /**
     * Returns the live key view of the shared map, so it reflects drivers registered after this
     * call.
     */
    public Set<String> getDriverList()
    {
        return s_knownDrivers.keySet();
    }

    /**
     * Returns null for a class name that no declaration registered.
     */
    public ClassLoader getClassLoader(String driverClassName)
    {
        ClassLoader res = null;
        DatabaseJDBCDriverDefinition def = s_knownDrivers.get(driverClassName);
        if (def != null)
        {
            res = def.getClassLoader();
        }
        return res;
    }
}
