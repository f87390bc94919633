/*
 * Represents a result-set value whose string form is built once and reused, and whose equality
 * rests on comparing string forms rather than the underlying data.
 */
package oracle.dbtools.raptor.datatypes.values;

import java.util.Collection;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;
import oracle.dbtools.raptor.datatypes.impl.DataValueImpl;
import oracle.dbtools.raptor.datatypes.util.StringValue;

public class ResultSetValue
  extends DataValueImpl
{
  private StringValue cachedStringValue;

  public ResultSetValue(DataTypeImpl datatype)
  {
    super(datatype);

    cachedStringValue = null;
  }

  public ResultSetValue(DataTypeImpl datatype, Object value)
  {
    super(datatype, value);
  }

  public ResultSetValue(DataTypeImpl datatype, Collection<DataValue> internalValue)
  {
    super(datatype, internalValue);
  }

  @Override
  protected StringValue customStringValue(StringType stringType, int maxLen)
  {
    // The first call's stringType and limit decide the cached text: asking for 100000 characters
    // requests 32768 from the superclass, and if the first call asked for 500, later calls still
    // get that 500-limited text.
    if (cachedStringValue == null)
    {
      // the representation is computed once and cached; the cache holds at most the first 32k characters

      cachedStringValue = super.customStringValue(stringType, (maxLen > 32768)? 32768 : maxLen);
    }

    return cachedStringValue;
  }

  @Override
  protected boolean customEquals(Object obj)
  {
    if (obj instanceof DataValueImpl)
    {
      DataValueImpl objDataValue = (DataValueImpl)obj;

      // Both sides are turned into strings through getStringValue and compared with equals; two
      // null results count as equal.
      return areEquals(getStringValue(), objDataValue.getStringValue());
    }
    else
    {
      return false;
    }
  }

  private static boolean areEquals(Object obj1, Object obj2)
  {
    return (obj1 == obj2) || ((obj1 !=null) && (obj2 !=null) && obj1.equals(obj2));
  }

}
