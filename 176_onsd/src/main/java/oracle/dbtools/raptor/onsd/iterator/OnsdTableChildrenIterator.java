/*
 * Lists the direct child tables of one table as grid rows of four columns: name, full name,
 * version and description. The first hasNext builds all rows into properties and serves them
 * through propertyIter. next assumes hasNext ran first, since only hasNext creates the iterator.
 * If the build fails, propertyIter stays null and hasNext reports false; close drops the iterator,
 * so a later hasNext rebuilds the rows from the table.
 */
package oracle.dbtools.raptor.onsd.iterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.kv.table.Table;

public class OnsdTableChildrenIterator extends AbstractOnsdIterator<Object>
{
  protected Table                    table;
  /**
   * One list per child table, in the order getChildTables().values() yields them.
   */
  protected List<List<Object>>       properties;
  protected Iterator<List<Object>>   propertyIter;

  /**
   * Constructor
   */
  public OnsdTableChildrenIterator(Table table)
  {
    this.table = table;
    
    properties = null;
  }

  /**
   * Get the type of the table field column.
   */
  @Override
  public Class<?> getFieldClass(int row)
  {
    // Column indexes here must match getFieldName and the order in which getPropertyIterator adds
    // values to each row.
    switch (row)
    {
      case 0:
        return String.class;
      case 1:
        return String.class;
      case 2:
        return Integer.class;
      case 3:
        return String.class;
    }

    return Object.class;
  }

  /**
   * The number of object members.
   */
  @Override
  public int getFieldCount()
  {
    return 4;
  }

  /**
   * Get the metadata of the field.
   */
  @Override
  public Object getFieldMetadata(int field)
  {
    return null;
  }

  /**
   * Get the name of the field
   */
  @Override
  public String getFieldName(int row)
  {
    switch (row)
    {
      case 0:
        return getFieldLabel("TABLE_NAME_LABEL");
      case 1:
        return getFieldLabel("TABLE_FULL_NAME_LABEL");
      case 2:
        return getFieldLabel("VERSION_LABEL");
      case 3:
        return getFieldLabel("DESCRIPTION_LABEL");
    }
    
    return null;
  }

  /**
   * Return true if the object set has a next element
   */
  @Override
  public boolean hasNext()
  {
    if (propertyIter == null)
    {
      // If the build fails this stays null, so every later hasNext call tries the build again.
      propertyIter = getPropertyIterator();
    }
    
    if (propertyIter != null)
    {
      return propertyIter.hasNext();
    }
    
    return false;
  }

  /**
   * Return the next set of properties
   */
  @Override
  public Iterable<Object> next()
  {
    // No null check: calling this before hasNext has built the rows throws NullPointerException.
    return propertyIter.next();
  }
  
  private Iterator<List<Object>> getPropertyIterator()
  {
    try
    {
      properties = new ArrayList<List<Object>>();
      
      Collection<Table> childTables = 
        table.getChildTables().values();
      
      for (Table childTable : childTables)
      {
        List<Object> childTableProp = new ArrayList<Object>();
        
        childTableProp.add(childTable.getName());
        childTableProp.add(childTable.getFullName());
        childTableProp.add(childTable.getTableVersion());
        childTableProp.add(childTable.getDescription());

        properties.add(childTableProp);
      }
      
      return properties.iterator();
    }
    catch (Exception e)
    {
      // A failure on any child discards the rows already built, so the grid shows none rather than
      // a partial list.
      return null;
    }
  }

  /**
   * Clean up the object
   */
  @Override
  public void close() throws IOException
  {
    // Clean up the iterator you create
    propertyIter = null;
  }
}
