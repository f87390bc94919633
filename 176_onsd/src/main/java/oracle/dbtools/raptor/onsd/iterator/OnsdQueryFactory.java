/*
 * Builds grid iterators for one Oracle NoSQL table, chosen by query name. getTableRowIterator
 * first resolves the table through NSConnections for the given connection. The private
 * getTableIterator then maps one of the GET_* names to an iterator class, and the public method
 * stamps the connection name and a unique name onto the result. Names that match no branch,
 * GET_TABLES among them, yield null. getInstance hands out one shared factory, created lazily
 * under a class lock.
 */
package oracle.dbtools.raptor.onsd.iterator;

import oracle.dbtools.raptor.controls.grid.IRowIterator;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.kv.table.MultiRowOptions;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.Table;
import oracle.kv.table.TableIteratorOptions;

/**
 * This class is used to obtain different iterators for Oracle NoSQL tree
 * elements.
 */
public class OnsdQueryFactory
{
  /**
   * Shared factory; stays null until the first getInstance call creates it.
   */
  private static OnsdQueryFactory INSTANCE = null;
  
  /**
   * These names are compared with equals in getTableIterator; GET_TABLES has no branch there, so
   * passing it returns null.
   */
  public static final String GET_TABLES = "getTables";
  public static final String GET_TABLE_ROWS = "getRows";
  public static final String GET_TABLE_COLUMNS = "getColumns";
  public static final String GET_TABLE_DETAILS = "getDetails";
  public static final String GET_TABLE_CHILDREN = "getChildTables";
  public static final String GET_TABLE_INDEXES = "getIndexes";
  
  /**
   * Default constructor
   */
  private OnsdQueryFactory()
  {
  }
  
  /**
   * Get the singleton instance of this iterator factory
   */
  public static OnsdQueryFactory getInstance()
  {
    // The first check skips the lock once the instance exists; the second check, inside the lock,
    // stops two racing first callers from each creating a factory.
    if (INSTANCE == null)
    {
      synchronized (OnsdQueryFactory.class)
      {
        if (INSTANCE == null)
        {
          INSTANCE = new OnsdQueryFactory();
        }
      }
    }
    
    return INSTANCE;
  }
  
  public IRowIterator getTableIterator(String connName, String uniqueQueryName, 
                                       String tableName)
  {
    // Forwards the query name unchanged with null row and iterator options, which reach the row
    // iterator only when the name is getRows.
    return getTableRowIterator(connName, uniqueQueryName, tableName, null, null);
  }
  
  public IRowIterator getTableRowIterator(String connName, 
                                          String uniqueQueryName, 
                                          String tableName, 
                                          MultiRowOptions rowOptions,
                                          TableIteratorOptions iteratorOptions)
  {
    Table table = null;
    
    try
    {
      // Any failure here, such as an unknown connection, is swallowed and leaves table null; a
      // null table from getTable makes getFullName throw, which is caught the same way.
      table = NSConnections.getInstance().getConnection(connName, false)
        .getStore().getTableAPI().getTable(tableName);
      
      // Access the table so a failed lookup is caught here
      table.getFullName();
    }
    catch (Exception e)
    {
      
    }
    
    // If table is null, no iterator is built, as with an unknown query name.
    if (table == null)
    {
      return null;
    }
    
    AbstractOnsdIterator tableIterator = 
      getTableIterator(uniqueQueryName, table, rowOptions, iteratorOptions);
    
    if (tableIterator != null)
    {
      tableIterator.setConnectionName(connName);
      // The unique name is plain concatenation with no separator, e.g. connection "c1", table "t"
      // and "getRows" give "c1tgetRows".
      tableIterator.setIteratorUniqueName(connName + tableName + uniqueQueryName);
    }

    return tableIterator; 
  }
  
  private AbstractOnsdIterator getTableIterator(String uniqueQueryName, 
                                       Table table,
                                       MultiRowOptions rowOptions,
                                       TableIteratorOptions iteratorOptions)
  {
    if (GET_TABLE_ROWS.equals(uniqueQueryName))
    {
      // The key has no field values set; the row iterator hands it to tableIterator and also
      // reaches the table and its columns through key.getTable().
      PrimaryKey key = table.createPrimaryKey();
      return new OnsdTableRowIterator(key, rowOptions, iteratorOptions);
    }
    else if (GET_TABLE_COLUMNS.equals(uniqueQueryName))
    {
      return new OnsdTableColumnIterator(table);
    }   
    else if (GET_TABLE_CHILDREN.equals(uniqueQueryName))
    {
      return new OnsdTableChildrenIterator(table);
    }
    else if (GET_TABLE_DETAILS.equals(uniqueQueryName))
    {
      return new OnsdTableDetailsIterator(table);
    }
    else if (GET_TABLE_INDEXES.equals(uniqueQueryName))
    {
      return new OnsdTableIndexIterator(table);
    }
    
    // Unknown or null query names give null, and the caller then skips the naming step and returns
    // that null.
    return null;
  }
}
