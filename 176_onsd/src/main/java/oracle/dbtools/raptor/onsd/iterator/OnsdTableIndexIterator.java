package oracle.dbtools.raptor.onsd.iterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.kv.table.Index;
import oracle.kv.table.Table;

/**
 * Lists the indexes of one table, one row per index with its name and description.
 */
public class OnsdTableIndexIterator extends AbstractOnsdIterator<Object>
{
  protected Table                    table;
  protected List<List<Object>>       properties;
  protected Iterator<List<Object>>   propertyIter;

  /**
   * Constructor
   */
  public OnsdTableIndexIterator(Table table)
  {
    this.table = table;
    
    properties = null;
    propertyIter = null;
  }

  /**
   * Get the type of the table field column.
   */
  @Override
  public Class<?> getFieldClass(int row)
  {
    // The two classes must match the two values added per index in getPropertyIterator.
    switch (row)
    {
      case 0:
        return String.class;
      case 1:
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
    return 2;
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
        // The first column holds index names but reuses the table name label.
        return getFieldLabel("TABLE_NAME_LABEL");
      case 1:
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
      // The index list is built lazily; a failure returns null and is retried on the next call.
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
    // Requires a prior successful hasNext, otherwise propertyIter is null.
    return propertyIter.next();
  }
  
  private Iterator<List<Object>> getPropertyIterator()
  {
    try
    {
      properties = new ArrayList<List<Object>>();
      
      Collection<Index> indexes = 
        table.getIndexes().values();
      
      for (Index childTable : indexes)
      {
        List<Object> childIndexProp = new ArrayList<Object>();
        
        childIndexProp.add(childTable.getName());
        childIndexProp.add(childTable.getDescription());

        properties.add(childIndexProp);
      }
      
      // A table without indexes yields an empty iterator.
      return properties.iterator();
    }
    catch (Exception e)
    {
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
