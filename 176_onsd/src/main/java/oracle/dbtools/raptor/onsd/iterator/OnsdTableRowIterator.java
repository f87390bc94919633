/*
 * Streams the rows of one table to the grid, each row turned into a list of FieldValue in the
 * table's field order. The table is reached only through primaryKey.getTable(), and fields caches
 * its column names for the count, name, class and metadata methods and for next. hasNext or next
 * opens the store iterator lazily through getTableAPI, which uses the connection name the factory
 * set. close drops the row iterator, so a later hasNext opens a new one that starts again.
 */
package oracle.dbtools.raptor.onsd.iterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.kv.table.ArrayValue;
import oracle.kv.table.BinaryValue;
import oracle.kv.table.BooleanValue;
import oracle.kv.table.DoubleValue;
import oracle.kv.table.EnumValue;
import oracle.kv.table.FieldDef;
import oracle.kv.table.FieldValue;
import oracle.kv.table.FixedBinaryValue;
import oracle.kv.table.FloatValue;
import oracle.kv.table.IntegerValue;
import oracle.kv.table.LongValue;
import oracle.kv.table.MapValue;
import oracle.kv.table.MultiRowOptions;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.RecordValue;
import oracle.kv.table.Row;
import oracle.kv.table.StringValue;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;
import oracle.kv.table.TableIteratorOptions;

/**
 * Generate the table row
 */
public class OnsdTableRowIterator extends AbstractOnsdIterator<FieldValue>
{
  /**
   * Built by the factory from table.createPrimaryKey, it is both the scan key and the only route
   * to the table.
   */
  protected PrimaryKey             primaryKey;
  protected MultiRowOptions        rowOptions;
  protected TableIteratorOptions   iteratorOptions;
  
  /**
   * Filled once by getFields; stays null if the table cannot be read, and the next call retries.
   */
  protected List<String>           fields;
  protected Iterator<Row>          rowIterator;

  /**
   * Constructor
   */
  public OnsdTableRowIterator(PrimaryKey key, 
                              MultiRowOptions options, 
                              TableIteratorOptions iteratorOptions)
  {
    this.primaryKey     = key;
    this.rowOptions     = options;
    this.iteratorOptions = iteratorOptions;
    
    fields      = null;
    rowIterator = null;
  }

  /**
   * The number of columns.
   */
  @Override
  public int getFieldCount()
  {
    // Reports 0 columns when the table or its field names cannot be read.
    List<String> fields = getFields();
    
    if (fields != null)
    {
      return fields.size();
    }
    
    return 0;
  }

  /**
   * Get the type of the table column
   */
  @Override
  public Class<?> getFieldClass(int columnIndex)
  {
    // Maps the column's FieldDef type to the matching FieldValue subtype; missing metadata and
    // types not listed fall back to Object.class.
    FieldDef fieldDef = getFieldMetadata(columnIndex);
    
    if (fieldDef != null)
    {
      FieldDef.Type type = fieldDef.getType();
      
      switch (type)
      {
        case BINARY:
          return BinaryValue.class;
        case BOOLEAN:
          return BooleanValue.class;
        case DOUBLE:
          return DoubleValue.class;
        case ENUM:
          return EnumValue.class;
        case FIXED_BINARY:
          return FixedBinaryValue.class;
        case FLOAT:
          return FloatValue.class;
        case INTEGER:
          return IntegerValue.class;
        case LONG:
          return LongValue.class;
        case STRING:
          return StringValue.class;
        case MAP:
          return MapValue.class;
        case RECORD:
          return RecordValue.class;
        case ARRAY:
          return ArrayValue.class;
        default:
          break;
      }
    }
    
    return Object.class;
  }

  /**
   * Get the field metadata object
   */
  @Override
  public FieldDef getFieldMetadata(int columnIndex)
  {
    List<String> fields = getFields();
    Table        table  = getTable();
    
    if (table != null && fields != null)
    {
      // No bounds check: an index outside the field list throws from List.get.
      return table.getField(fields.get(columnIndex));
    }
    
    return null;
  }

  /**
   * Get the name of the field
   */
  @Override
  public String getFieldName(int columnIndex)
  {
    List<String> fields = getFields();
    
    if (fields != null)
    {
      return fields.get(columnIndex);
    }
    
    // Without field names the column is named by its index as text, e.g. column 2 gives "2".
    return "" + columnIndex;
  }

  /**
   * Returns whether there is another row to iterate through
   */
  @Override
  public boolean hasNext()
  {
    if (rowIterator == null)
    {
      // A failed open leaves this null, so each later call tries again.
      rowIterator = getTableIterator();
    }
    
    if (rowIterator != null)
    {
      return rowIterator.hasNext();
    }
    
    return false;
  }

  /**
   * Return the next row
   */
  @Override
  public Iterable<FieldValue> next()
  {
    // Unlike the property iterators, next can open the store iterator itself, so it works even if
    // hasNext was never called.
    if (rowIterator == null)
    {
      rowIterator = getTableIterator();
    }
    
    if (rowIterator != null)
    {
      Row row = rowIterator.next();
      List<FieldValue> columns = new ArrayList<FieldValue>();

      // A null row or missing field names give null rather than an empty list.
      if (row != null && fields != null)
      {
        // Go through each column and get its field to get added to the row
        for (String field : fields)
        {
          // Values are read by name in fields order, so they line up with getFieldName and
          // getFieldClass.
          columns.add(row.get(field));
        }

        return columns;
      }
    }
    
    return null;
  }

  protected Table getTable()
  {
    Table table = null;
    
    if (this.primaryKey != null)
    {
      table = primaryKey.getTable();
    }
    
    return table;
  }
  
  private Iterator<Row> getTableIterator()
  {
    try
    {
      // getTableAPI gives null on failure; the tableIterator call then throws, the catch returns
      // null, and hasNext reports false.
      TableAPI tbAPI = getTableAPI();
    
      // Fields are cached before rows are read, because next needs them to build each row.
      fields = getFields(); 
      
      return tbAPI.tableIterator(primaryKey, rowOptions, iteratorOptions);
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  private List<String> getFields()
  {
    try
    {
      if (fields == null)
      {
        // A null table makes this throw; the catch leaves fields null, so the caller falls back.
        fields = getTable().getFields();
      }
    }
    catch (Exception e)
    {
    }
    
    return fields;
  }

  /**
   * Clean up the object
   */
  @Override
  public void close() throws IOException
  {
    // Clean up the iterator you create
    rowIterator = null;
  }
}
