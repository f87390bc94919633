package oracle.dss.util;

/**
 * Sort information for a single column.
 */
public class ColumnSortInfo extends SortInfo
{
  /**
   * Default constructor.
   */
  public ColumnSortInfo()
  {
    super();
  }

  public ColumnSortInfo( String layer,
                         int    direction,
                         int    type,
                         boolean hidden )
  {
    // The superclass takes an array of directions, so the single direction is wrapped in a
    // one-element array. Its value is passed through unchecked.
    super ( layer, new int[] {direction} ); // might need to check direction
    setType  (type);
    setHidden(hidden);
  }

  public ColumnSortInfo( String layer,
                         int    direction,
                         boolean grouped )
  {
    // Type and hidden keep their defaults of 0 and false with this constructor.
    super ( layer, new int[] {direction} ); // might need to check direction
    setGrouped ( grouped );
  }


  /**
   * Sets the type of the column.
   * @param type - The type of the column.
   */
  public void setType ( int type )
  {
    m_type = type;
  }

  /**
   * Returns the DVType
   * @return The DVType
   */
  public int getType()
  {
    return m_type;
  }

  /**
   * Sets the hidden attribute of this column
   * @return void.
   */
  public void setHidden( boolean hidden )
  {
    m_hidden = hidden;
  }

  /**
   * Returns the true if this column is hidden
   * @return boolean. True if hidden, false if not
   */
  public boolean getHidden()
  {
    return m_hidden;
  }


  /**
   * Sets the grouped attribute
   * @return void.
   */
  public void setGrouped( boolean grouped )
  {
    m_grouped = grouped;
  }

  /**
   * Returns the true if this column hides the group-by columns
   * @return boolean. True if hides the group-by, false if not
   */
  public boolean isGrouped()
  {
    return m_grouped;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Beyond what the superclass compares, only the grouped flag decides equality. Type and hidden
    // are ignored, so columns that differ only in those still compare equal.
    if (super.equals(obj))
    {
      if (obj instanceof ColumnSortInfo)
      {
        ColumnSortInfo comp = (ColumnSortInfo) obj;
        return (isGrouped() == comp.isGrouped());
      }
    }

    return false;
  }


  /**
   * These defaults apply to any constructor that does not set the field.
   */
  protected int m_type     = 0;
  protected boolean m_hidden  = false;
  protected boolean m_grouped = false;

}
