/*
 * Holds an array of ColumnValue entries, each pairing a column name with a value, that together
 * key a cell. The index accessors return null or false when the array is absent or the index is
 * past its end. getColumnValue finds a value by column name, and equals uses it to compare two
 * keys column by column.
 */
package oracle.dss.util.transform;

import oracle.javatools.annotations.Concealed;

/**
 * ColumnValues are used to group column names with values to represent the
 * key to a cell.
 * @deprecated
 */
@Deprecated
@Concealed
public class ColumnValues implements Cloneable
{
  /**
   * May be null; the index and lookup accessors then behave as if there were no entries.
   */
  protected ColumnValue[] m_values = null;

  public ColumnValues(ColumnValue[] values)
  {
    m_values = values;
  }

  public int getLength()
  {
    return(m_values != null) ? m_values.length : 0;
  }

  public String getColumn(int i)
  {
    if (m_values != null && m_values.length > i)
    {
      return m_values[i].getColumn();
    }
    return null;
  }

  public Object getValue(int i) throws TransformException
  {
    if (m_values != null && m_values.length > i)
    {
      return m_values[i].getValue();
    }
    return null;
  }

  public boolean isIgnoredColumn(int i)
  {
    if (m_values != null && m_values.length > i)
    {
      return m_values[i].isIgnoredColumn();
    }
    return false;
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    // Builds a new array that holds the same ColumnValue objects, so changing the clone's array
    // leaves this one untouched.
    ColumnValue[] newColVal = null;
    if (m_values != null) 
    {
       newColVal = new ColumnValue[m_values.length];
       for(int i=0; i < m_values.length; ++i)
       {
         newColVal[i] = m_values[i];
       }
    }
    return new ColumnValues(newColVal);
  }

  public int hashCode()
  {
    // equals matches on a subset of columns (an empty set matches any other), so no
    // column-based hash can stay consistent with it; all instances share one hash.
    return 0;
  }

  public boolean equals(Object colMembers)
  {
    if (!(colMembers instanceof ColumnValues))
        return false ;
        
    ColumnValues colVal2 = (ColumnValues) colMembers ;
    if ( m_values == null && colVal2.m_values == null )
        return true ;
    else if ( m_values == null )
        return false  ;
    else if (colMembers != null)
    {
      Object dataval1 = null;
      Object dataval2 = null;
      // Only this key's columns are checked, so this {A=1} equals other {A=1,B=2}, but the reverse
      // fails because B looks up null here against 2.
      for( int i = 0;  i < this.m_values.length; i++)
      {
        if(this.m_values[i] != null)
        {
          try {
          dataval2 = colVal2.getColumnValue(this.m_values[i].getColumn());
          dataval1 = this.m_values[i].getValue();
          }
          catch(TransformException e)
          {
            // Rethrown unchecked because equals cannot declare TransformException.
            throw new TransformRuntimeException(e.getMessage(),e);
          }

          if( dataval1 == null )
          {
            if( dataval2 != null )
              return false;
          }
          else if( !dataval1.equals(dataval2) )
            return false;
        }
      }
    }
    return true ;
  }

  public Object getColumnValue(String column) throws TransformException
  {
      if (m_values == null)
      {
        return null;
      }
      for (int i=0; i < m_values.length; ++i)
      {
        // The first entry with a matching name wins; an absent column yields null, just like a
        // null value.
        if (column.equals(m_values[i].getColumn()))
        {
          return m_values[i].getValue();
        }
      }
      return null;
   }

}
