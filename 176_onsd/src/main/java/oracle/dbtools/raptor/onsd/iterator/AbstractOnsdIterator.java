package oracle.dbtools.raptor.onsd.iterator;

import java.io.Closeable;

import oracle.dbtools.raptor.controls.grid.IRowIterator;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.kv.table.TableAPI;

/**
 * Base for grid row iterators over a NoSQL connection; each row is an Iterable of T whose
 * positions match the field indexes reported by the subclass.
 */
public abstract class AbstractOnsdIterator<T> implements IRowIterator<Iterable<T>>, Closeable
{
  private String connName;
  private String uniqueName;
  private String filterClause;
  
  protected AbstractOnsdIterator(String connectionName)
  {
    connName = connectionName;
    uniqueName = null;
    
    filterClause = null;
  }
  
  /**
   * The connection name stays null until setConnectionName is called, so getTableAPI returns null
   * before then.
   */
  protected AbstractOnsdIterator()
  {
    this(null);
  }

  /**
   * The name of the connection represented by this iterator   */
  public String getConnectionName()
  {
    return connName;
  }
  
  /**
   * Set the connection name associate with this iterator   */
  
  public void setConnectionName(String connectionName)
  {
    connName = connectionName;
  }

  /**
   * A unique public name generated for this iterator.  It is used for the 
   * management of the iterator by the grid classes.
   */
  @Override
  public String getIteratorUniqueName()
  {
    return uniqueName;
  }
  
  /**
   * Set the unique name of this iterator.  This is used by the grid classes
   * for the management of the iterators.
   */
  public void setIteratorUniqueName(String uniqueName)
  {
    this.uniqueName = uniqueName;
  }

  /**
   * Get the TableAPI object for this connection, or null if it cannot be obtained
   */
  protected final TableAPI getTableAPI()
  {
    try
    {
      // Any failure along the chain, including an unknown connection name, ends in the catch and
      // yields null rather than an exception.
      return NSConnections.getInstance().getConnection(this.connName, false).getStore().getTableAPI();
    }
    catch (Exception e)
    {
    }
    
    return null;

  }

  /**
   * Remove not supported
   */
  public void remove()
  {
    // Do nothing
  }
  
  /**
   * Looks up a display label by resource key; the key is passed through unchanged.
   */
  protected static String getFieldLabel(String key)
  {
    return OnsdBrowserResources.getString(key);
  }

  /**
   * Returns true if the field of this iterator can be used in where condition clause
   */
  public boolean isFilterFieldAllowed()
  {
    // Subclasses that accept a filter clause must override this to return true.
    return false;
  }

  /**
   * Gets the user supplied filtering clause.
   * @return The filtering string clause
   */
  public String getFilterClause()
  {
    return this.filterClause;
  }

  /**
   * Sets the filtering clause.  To be used by SQL like WHERE clause like
   * functionality. This will be called before the iterator is made visible
   * to the users. The string value is factored so the implementation class
   * should perform sanitation handling so the string can be safely used by
   * the query string.
   */
  public void setFilterClause(String filterClause)
  {
    this.filterClause = filterClause;
  }  
}
