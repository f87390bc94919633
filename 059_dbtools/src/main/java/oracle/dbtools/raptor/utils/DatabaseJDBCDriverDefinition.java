package oracle.dbtools.raptor.utils;

/**
 *  Simple holder class used by DatabaseJDBCRegistry to map a 
 *  classloader to a driver class
 */
public class DatabaseJDBCDriverDefinition{
    
    private String       m_name;      // nice name
    private ClassLoader  m_classLoader;      // loader of the driver class
    private String       m_ClassName;
    
    /**
     * The constructor only stores its arguments, and any of them may be null, because the registry
     * builds an entry even when the name or class attribute is missing.
     */
    public DatabaseJDBCDriverDefinition(String name, String driverClass, ClassLoader classLoader)
    {
        setClass(classLoader);
        setName(name);
        setClassName(driverClass);
    }
    
    public String getName()
    {
        return m_name;
    }
    
    public void setName(String name)
    {
        m_name = name;
    }
    
    public ClassLoader getClassLoader()
    {
        return m_classLoader;
    }
    
    /**
     * This stores the class loader despite its name, and the constructor uses it for that.
     */
    public void setClass(ClassLoader classLoader)
    {
        m_classLoader = classLoader;
    }
    public String getClassName()
    {
        return m_ClassName;
    }
    
    public void setClassName(String driverClassName)
    {
        m_ClassName = driverClassName;
    }
    
    
}
