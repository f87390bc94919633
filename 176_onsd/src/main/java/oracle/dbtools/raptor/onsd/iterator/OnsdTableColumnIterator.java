/*
 * Describes a table's columns as grid rows of six cells: name, type, nullable flag, default value,
 * 1-based position and description. Rows are built all at once on the first hasNext, kept in
 * properties and handed out through propertyIter; next relies on hasNext having run. A build
 * failure leaves propertyIter null, making hasNext false, and close clears it so a later hasNext
 * rebuilds from the table.
 */
package oracle.dbtools.raptor.onsd.iterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.kv.table.FieldDef;
import oracle.kv.table.FieldValue;
import oracle.kv.table.Table;

/**
 * Generate a table column iterator
 */
public class OnsdTableColumnIterator extends AbstractOnsdIterator<Object>
{
  protected Table                    table;
  protected List<List<Object>>       properties;
  protected Iterator<List<Object>>   propertyIter;

  /**
   * Constructor
   */
  public OnsdTableColumnIterator(Table table)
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
        // The type cell holds FieldDef.Type enum values rather than strings.
        return FieldDef.Type.class;
      case 2:
        return Boolean.class;
      case 3:
        return String.class;
      case 4:
        return Integer.class;
      case 5:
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
    return 6;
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
    // Labels follow the same column order as getFieldClass and the values added in
    // getPropertyIterator.
    switch (row)
    {
      case 0:
        return getFieldLabel("COLUMN_NAME_LABLE");
      case 1:
        return getFieldLabel("DATA_TYPE_LABEL");
      case 2:
        return getFieldLabel("NULLABLE_LABEL");
      case 3:
        return getFieldLabel("DEFAULT_VALUE_LABEL");
      case 4:
        return getFieldLabel("COLUMN_ID_LABEL");
      case 5:
        return getFieldLabel("COMMENT_LABEL");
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
      // Stays null after a failed build, so each later call retries it.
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
      
      // Position starts at 1 and rises once per field in getFields order, e.g. the third field
      // gets 3.
      int columnId = 1;
      List<String> fields = table.getFields();
      for (String fieldName : fields)
      {
        FieldDef fieldDef = table.getField(fieldName);
        List<Object> fieldProperties = new ArrayList<Object>();
        
        fieldProperties.add(fieldName);
        fieldProperties.add(fieldDef.getType());
        fieldProperties.add(table.isNullable(fieldName));
        
        FieldValue defaultFieldValue = table.getDefaultValue(fieldName);
        Object defaultValue = null;
        // The cell stays null both when there is no default and when the default is a NoSQL null
        // value; any other default is shown by its toString text.
        if (defaultFieldValue != null && !defaultFieldValue.isNull())
        {
          defaultValue = defaultFieldValue.toString();
        }
        fieldProperties.add(defaultValue);
        // Post-increment stores the current number and advances it for the next field.
        fieldProperties.add(columnId++);
        fieldProperties.add(fieldDef.getDescription());

        properties.add(fieldProperties);
      }
      
      return properties.iterator();
    }
    catch (Exception e)
    {
      // Any exception discards the rows built so far; hasNext then reports false.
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
