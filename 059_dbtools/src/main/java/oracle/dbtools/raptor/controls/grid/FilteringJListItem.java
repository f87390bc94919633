package oracle.dbtools.raptor.controls.grid;

import oracle.dbtools.raptor.utils.DataTypesUtil;

/**
 * This class is designed to be used in a list data structure for a filter.
 * It will override the toString method to display only the String value
 * while also allowing the Object being referred to be stored and
 * manipulated.
 */
public class FilteringJListItem implements Comparable
{
  /**
   * Equality, hashing and ordering use only this value. Display value, literal value, cell data
   * and row are ignored.
   */
  final String _stringValue;
  final String _displayValue;
  final String _literalValue;
  final Object _cellData;
  final int _row;

  public FilteringJListItem(String displayValue, Object cellData, int row, String toStringValue, String literalValue)
  {
    _displayValue = displayValue;
    _cellData     = cellData;
    _row          = row;
    _stringValue  = toStringValue;
    _literalValue = literalValue;
  }
  
  public FilteringJListItem(String displayValue, Object cellData, int row, String toStringValue)
  {
    // The literal value defaults to the string value, and toString shows the literal.
    this(displayValue, cellData, row, toStringValue, toStringValue);
  }
  
  public FilteringJListItem(String displayValue, Object cellData, int row)
  {
    this(displayValue, cellData, row, displayValue);
  }
  
  public FilteringJListItem(String value)
  {
    // Items built from plain text have no cell data and row -1.
    this(value, null, -1);
  }

  /*
   * Compare items based solely on the string value, not associated attributes.
   */
  public boolean equals(Object obj)
  {
    // Object.equals is an identity check, so the same instance is always equal even when its value
    // is null.
    boolean result = super.equals(obj);
    if (!result && obj instanceof FilteringJListItem)
    {
      // DataTypesUtil.areEqual decides how two null values compare.
      result = DataTypesUtil.areEqual(this._stringValue, ((FilteringJListItem) obj)._stringValue);
    }
    return result;
  }
  
  public int hashCode()
  {
    int result = 7;
    result = 31 * result + (_stringValue == null ? 0 : _stringValue.hashCode());
    return result;
  }

  /*
   * Compare items based solely on the string value, not associated attributes.
   */
  public int compareTo(Object obj)
  {
    int result = 0;
    
    if (obj == null)
      result = 1;
    else if (equals(obj))
      result = 0;
    else if (obj instanceof FilteringJListItem)
    {
      // Null values sort first. When both values are null this returns 1, not 0.
      if (((FilteringJListItem) obj)._stringValue == null)
          result = 1;
      else if (this._stringValue == null)
          result = -1;
      else
        result = this._stringValue.compareTo(((FilteringJListItem) obj)._stringValue);
    }
    else
    {
      if (this._stringValue == null)
        result = -1;
      else
        result = this._stringValue.compareTo(obj.toString());
    }
    
    return result;
  }
  
  public Object getObject()
  {
    return _cellData;
  }

  public String getValue()
  {
    return _stringValue;
  }
  
  public String getLiteralValue()
  {
    return _literalValue;
  }
  
  public String getDisplayValue()
  {
    return _displayValue;
  }
  
  public String toString()
  {
    return getLiteralValue();
  }

  public int getRow()
  {
    return _row;
  }
}
