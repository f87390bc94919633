/*
 * Shows table-level properties as key/value grid rows: name, full name, version and description,
 * each paired with a localized label. getFieldName labels only the two grid columns, property and
 * value. The four rows are built on the first hasNext and served through propertyIter, and next
 * assumes hasNext ran first. A build failure leaves propertyIter null so hasNext reports false,
 * and close clears it so a later hasNext rebuilds.
 */
package oracle.dbtools.raptor.onsd.iterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.kv.table.Table;

public class OnsdTableDetailsIterator extends AbstractOnsdIterator<Object>
{
  protected Table                   table;
  protected List<List<Object>>       properties;
  protected Iterator<List<Object>>   propertyIter;

  /**
   * Constructor
   */
  public OnsdTableDetailsIterator(Table table)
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
    switch (row)
    {
      case 0:
        return String.class;
      case 1:
        // Object because the value column mixes Strings with an Integer table version.
        return Object.class;
    }

    return Object.class;
  }

  /**
   * The number of table details properties.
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
  public Object getFieldMetadata(int row)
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
        return getFieldLabel("PROPERTY_LABEL");
      case 1:
        return getFieldLabel("VALUE_LABEL");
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
      // A failed build leaves this null, so the next hasNext tries again.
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
    return propertyIter.next();
  }
  
  private Iterator<List<Object>> getPropertyIterator()
  {
    try
    {
      properties = new ArrayList<List<Object>>();
      
      /* Table Name */
      List<Object> tableName = new ArrayList<Object>();
      String name = table.getName();
      
      // The row labels come from the same resource lookup that getFieldLabel wraps.
      tableName.add(OnsdBrowserResources.getString("NAME_LABEL"));
      // A null name becomes "" so the value cell is never null; the other rows apply the same
      // rule.
      tableName.add(name != null ? name : "");
      
      properties.add(tableName);

      /* Table Full Name */
      List<Object> fullTableName = new ArrayList<Object>();
      String fullName = table.getFullName();
      
      fullTableName.add(OnsdBrowserResources.getString("FULL_NAME_LABEL"));
      fullTableName.add(fullName != null ? fullName : "");
      
      properties.add(fullTableName);

      /* Table Version */
      List<Object> version = new ArrayList<Object>();
      Integer tableVersion = table.getTableVersion();
      
      version.add(OnsdBrowserResources.getString("TABLE_VERSION_LABEL"));
      // The version row holds an Integer unless it is null, in which case it holds "".
      version.add(tableVersion != null ? tableVersion : "");
      
      properties.add(version);

      /* Description */
      List<Object> description = new ArrayList<Object>();
      String desc = table.getDescription();
      
      description.add(OnsdBrowserResources.getString("DESCRIPTION_LABEL"));
      description.add(desc != null ? desc : "");
      
      properties.add(description);
      
      return properties.iterator();
    }
    catch (Exception e)
    {
      // Any failure drops all four rows, so the grid shows nothing rather than part of the
      // details.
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
