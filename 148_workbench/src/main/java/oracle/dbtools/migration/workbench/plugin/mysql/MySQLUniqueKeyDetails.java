/*
 * Holds a unique key's name and its column names in the order they were added, creating the list
 * on the first addFKey call.
 */
package oracle.dbtools.migration.workbench.plugin.mysql;

import java.util.ArrayList;

public class MySQLUniqueKeyDetails 
{
    private String                  m_name;
    /**
     * Stays null until the first addFKey call, which is why toString checks for null.
     */
    private ArrayList<String>       m_keys;
    
    public MySQLUniqueKeyDetails()
    {
        
    }
    
    public MySQLUniqueKeyDetails( String name )
    {
        setName( name );
    }

    public String getName()
    {
        return m_name;
    }

    public void setName( String m_name )
    {
        this.m_name = m_name;
    }
    
    /**
     * Keeps call order, so the column order matches getColumnNames; duplicates are stored as
     * given.
     */
    public void addFKey( String key )
    {
        if( m_keys == null )
            m_keys = new ArrayList<String>();
        
        m_keys.add( key );
    }
    
    public String toString()
    {
        StringBuffer    buffer = new StringBuffer();
        
        buffer.append( "MySQLUniqueKeyDetails:" );
        buffer.append( "Name = " + getName() );
        if( m_keys != null ){
            buffer.append( " Keys: [" );
            for( String key : m_keys ){
                buffer.append( key );
                buffer.append( " " );
            }
            buffer.append( "]" );
        }
        else{
            // Reached only when addFKey was never called, not for an emptied list.
            buffer.append( "No keys specified" );
        }
        
        return buffer.toString();
    }
    
    /**
     * Needs at least one prior addFKey call, or m_keys is still null and this throws
     * NullPointerException.
     */
    public String[] getColumnNames()
    {
        return m_keys.toArray( new String[m_keys.size()] );
    }
}
