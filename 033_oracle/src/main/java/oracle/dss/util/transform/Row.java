package oracle.dss.util.transform;

import oracle.dss.util.transform.total.TotalMember;
import oracle.javatools.annotations.Concealed;

/**
 * Row of a <code>DataTable</code>, holding its member cells, data cells,
 * extra members and calculated column values.
 * @see Cube
 * @see DataTable
 * @see MemberCell
 * @see DataCell
 */

@Deprecated
@Concealed
public class Row implements GetMemberInterface
{
  private MemberCell[] m_members = null;
  private DataCell [] m_cells = null;
  private DataTable m_dataTable = null;
  private ColumnValues m_extraMembers = null;
  private ColumnValues m_calcMembers = null;

  /**
   * Constructor
   *
   * @param members member cells of row
   * @param cells data cells of row
   * @param extraMembers table of extra columns and their values
   * @param dt data table
   */
  public Row(MemberCell[] members, DataCell[] cells, ColumnValues extraMembers, DataTable dt)
  {
    // Arrays and the extra member table are stored as given, not copied.
    setMembers(members);
    setCells(cells);
    setExtraMembers(extraMembers);
    m_dataTable = dt;
  }
  /**
   * Constructor
   *
   * @param dt Data table referenced by row
   */
  public Row(DataTable dt)
  {
   	m_dataTable = dt;
  }
  /**
   * Release all resources held by this component.
   */
  public void release()
  {
    // Extra and calculated columns are left in place; only members, cells and table are cleared.
    m_members = null;
    m_cells = null;
    m_dataTable = null;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof Row)) {
      return false;
    }
    Row row = (Row)obj;
    
        // compare member value by value:
    
    try {
      
    MemberCell [] members = getMembers();
    MemberCell otherMember = null;
    MemberInterface mi1 = null;
    MemberInterface mi2 = null;
    String val1 = null;
    String val2 = null;
    if (members != null ) {
      for (int i = 0; i < members.length; i++) {
        if (members[i] != null) {
          // Lookup is by column name on the other row, so matching members may sit at different
          // positions.
          otherMember = row.getMemberCell(members[i].getMemberColumnName());
          if (otherMember == null) {
            return false;
          }
          mi1 = members[i].getMemberInterface();
          // A member with no interface, or a null slot, is skipped rather than counted as a
          // difference.
          if (mi1 != null) {
            val1 = mi1.getValue();
            mi2 = otherMember.getMemberInterface();
            if (mi2 == null) {
              return false;
            }
            val2 = mi2.getValue();
            if (val1 == null) {
              if (val2 != null) {
                return false;
              }
            }
            else if (!val1.equals(val2)) {
              return false;
            }// else same continue looping
          }// cannot get member's value ==> skip
        } // skip nulls
      } // loop on members next
    } // no members for this row
    
    // compare data values one by one:
    
    DataCell [] data = getCells();
    DataCell otherCell = null;
    DataCellInterface di1 = null;
    DataCellInterface di2 = null;
    Object dataval1 = null;
    Object dataval2 = null;
    if (data != null) {
      for (int i = 0; i < data.length; i++) {
        if (data[i] != null) {
          otherCell = row.getCell(data[i].getDataCellColumnName());
          if (otherCell == null) {
            return false;
          }
          di1 = data[i].getDataCellInterface();
          if (di1 != null) {
            // Data cells are compared only on their "dataValue" entry.
            dataval1 = di1.getData("dataValue");
            di2 = otherCell.getDataCellInterface();
            if (di2 == null) {
              return false;
            }
            dataval2 = di2.getData("dataValue");
            if (dataval1 == null) {
              if (dataval2 != null) {
                return false;
              }
            }
            else if (!dataval1.equals(dataval2)) {
              return false;
            }// else same continue looping
          }// cannot get cell's value ==> skip
        } // skip nulls
      } // loop on data next
    } // no data for this row
    
    // Compare extra members:
    if ( getExtraMembers() == null ? row.getExtraMembers() == null : getExtraMembers().equals(row.getExtraMembers())) {
      return true;
    }
    else {
      return false;
    }
    
    }
    catch(TransformException e) {
      // equals cannot throw a checked exception, so the failure is rethrown unchecked.
      throw new TransformRuntimeException (e.getMessage(), e);
    }
  }
  
  /**
   * Method to set calculated column members
   *
   * @param calcCols the calculated members
   */
  public void setCalcColumns(ColumnValues calcCols)
  {
    m_calcMembers = calcCols;
  }

  /**
   * Method to set the extra members
   * @param extraMembers The table which contains the extra column member names and values
   */
  public void setExtraMembers(ColumnValues extraMembers)
  {
    m_extraMembers = extraMembers;
  }

  /**
   * Method to return the table which currently stores the extra columns
   * @return ColumnValues The extra members
   */
  public ColumnValues getExtraMembers()
  {
    return m_extraMembers;
  }

  /**
   * Method to set the row members
   * @param members The members
   */
  public void setMembers(MemberCell[] members)
  {
  	m_members = members;
  }

  /**
   * Method to set the row cells
   * @param cells to set
   */
  public void setCells(DataCell[] cells)
  {
    m_cells = cells;
  }

  /**
   * Copies this row for the given data table
   *
   * @param dt Data table
   * @return Row clone
   * @throws CloneNotSupportedException If one of the column tables does not support clone
   */
  public Object clone(DataTable dt) throws CloneNotSupportedException
  {
    // A shallow copy: the arrays are new but hold the same cell objects; m_members must not be
    // null.
    MemberCell[] newMembers = new MemberCell[m_members.length];
    for (int i=0; i<newMembers.length; i++)
      newMembers[i] = m_members[i];

    DataCell[] newCells = null;
    if (m_cells != null )
    {
      newCells = new DataCell[m_cells.length];
      for (int i=0; i<newCells.length; i++)
        newCells[i] = m_cells[i];
    }

    // Extra and calculated column tables are cloned, unlike the member and data cells.
    ColumnValues newExtraMembers = (m_extraMembers != null) ? (ColumnValues)m_extraMembers.clone():null;

    ColumnValues newCalcColMembers = (m_calcMembers != null) ? (ColumnValues)m_calcMembers.clone():null;

    Row row = new Row(newMembers, newCells, newExtraMembers, dt);
    row.setCalcColumns(newCalcColMembers);

    return row;
  }

  /**
   * Method to return the data cells
   * @return  List of data cells
   */
  public DataCell[] getCells()
  {
    return m_cells;
  }

  /**
   * Method to return the member cells
   * @return  List of member cells
   */
  public MemberCell[] getMembers()
  {
    return m_members;
  }

  /**
   * @undocumented
   * Method to get column attribute names

   * @return Column names
   */
  public String[] getColumns()
  {
    return m_dataTable.getColumns();
  }

  /**
   * @undocumented
   * Method to get a value for any column in the row. Calls getMember, getCell,
   * and passes the name of the requested attribute. If the attribute isn't
   * found as a member or cell, it is taken from the calculated columns. Note
   * that null checking is left out.
   *
   * @param column Column name
   * @return The column value passed by the name of column
   * @exception oracle.dss.util.transform.TransformException
   */
  public Object getValue(String column) throws TransformException
  {
    MemberInterface mi = getMember(column);
    if (mi != null)
    {
      return mi.getMetadata("value");
    }
    DataCell dc = getCell(column);
    if (dc != null)
    {
      return dc.getDataCellInterface().getData("dataValue");
    }
    // Falls back to calculated columns without a null check, so a row without them fails for
    // unknown columns.
    return m_calcMembers.getColumnValue(column);
  }

  /**
   * @undocumented
   * Method to check if result member is any kind of calculated member
   *
   * @return  true - if result member is any kind of calculated value
   */
 public boolean isCalculatedValue()
 {
   if (m_members == null) {
     return false;
   }
   for (int i = 0; i < m_members.length; i++) {
     if (m_members[i].getMemberInterface() instanceof TotalMember) {
     return true;
   }
   }
   return false;
 }
 
 
 	/** 
 	 * Method used to return the data table
 	 * @return Data table 
 	 */
 	public DataTable getDataTable()
 	{
 		return m_dataTable;
 	}
 	
 	/**
 	 * Method to insert data and return whether it was inserted
 	 * @param cellsToInsert Cells to insert
 	 * @return Success of insert
 	 */
 	protected boolean insertData(DataCell[] cellsToInsert)
 	{
 		/* Check to see if we're set up to insert this data */
 		if (cellsToInsert.length > m_cells.length)
 		{
 			/* Set up new list */			
 			DataCell[] tempCells = new DataCell[cellsToInsert.length];
 			
 			/* Fill it with the inserted cells, keeping our cells where none is inserted */
 			for (int i=0; i<m_cells.length; i++)
 			{
 				// When the insert is longer than the current cells, position i keeps the old cell
 				// unless the insert supplies one, e.g. 2 old cells and 3 inserted gives [new0 or
 				// old0, new1 or old1, new2].
 				tempCells[i] = (cellsToInsert[i] == null) ? m_cells[i]:cellsToInsert[i];
 			}
 			
 			/* Append the remaining inserted cells */
 			for (int i=m_cells.length; i<cellsToInsert.length; i++)
 			{
 				tempCells[i] = cellsToInsert[i];
 			}
 			
 			/* Set our new cell list and return true */
 			m_cells = tempCells;
 			return true;
 		}
 		else
 		{
 			boolean inserted = false;
 			
 			// When the insert is not longer, its non-null cells fill the first empty slots in
 			// order, ignoring their own positions.
 			for (int i=0; i<cellsToInsert.length; i++)
 			{
 				if (cellsToInsert[i] != null)
 				{
 					for (int j=0; j<m_cells.length; j++)
 					{
 						if (m_cells[j] == null)
 						{
 							inserted = true;
 							m_cells[j] = cellsToInsert[i];
 							break;
 						}
 					}
 				}
 			}
 			
 			return inserted;
 		}
 	}

    /*
     * @return true if the column is one of the data items
     */
    private boolean _isDataItem(String col, MemberInterface[] dataItems)
    throws TransformException {
      if ( dataItems == null ) {
        return false;
      }
      for (int i = 0; i < dataItems.length; i++) {
        if ( dataItems[i] != null ) {
          if ( col.equals(dataItems[i].getValue()) ) {
            return true;
          }
        }
      }
      // no match yet ==> false
      return false;
    }
    
	/** Compare the members of this row to the members of 'row'. Return whether they are equal.  */
	public boolean membersEqual(Row row, MemberInterface[] dataItems) throws TransformException
	{
		if ( row == null )
		{
			return false;
		}
		else if ( m_members == null )
		{
			if ( row.m_members == null )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if ( row.m_members == null )
		{
			return false;
		}
		else
		{
			int memberCount = m_members.length;
			if ( memberCount != row.m_members.length )
			{
				return false;
			}
			for ( int i = 0; i < memberCount; i++ )
			{
          // Data item columns are skipped; other members only need a value found anywhere in the
          // other row, not at the same index.
          if ( !_isDataItem(m_members[i].getMemberColumnName(), dataItems) &&
               !row.inMemberList(m_members[i]) ) {
            return false;
				}
			}
			// Reached only when both member arrays exist, but the extra member tables are assumed
			// to be non-null too.
			int extraMemberCount = m_extraMembers.getLength();
			if ( extraMemberCount != row.m_extraMembers.getLength() )
			{
				return false;
			}
			for ( int i = 0; i < extraMemberCount; i++ )
			{
          // ignore dataItems and ignoredColumns
          if ( !_isDataItem(m_extraMembers.getColumn(i), dataItems) &&
               ! m_extraMembers.isIgnoredColumn(i) &&
               !row.inExtraMemberList(m_extraMembers.getValue(i)) ) {
            return false;
				}
			}
			return true;
		}
	}

	/** Used to compare two rows based on the member value */
	protected boolean inMemberList(MemberCell mi) throws TransformException
	{
		for ( int i = 0; i < m_members.length ; i++ )
		{
			// Compares string values; a member with no interface or a null value throws here.
			if ( mi.getMemberInterface().getValue().equals(m_members[i].getMemberInterface().getValue()) )
			{
				return true;
			}
		}
		return false;
	}

	/** Used to compare two rows based on the member value */
	protected boolean inExtraMemberList(Object value) throws TransformException
	{
		for ( int i = 0; i < m_extraMembers.getLength() ; i++ )
		{
			// A null value never matches, so a null extra member makes membersEqual return false.
			if ( value != null && value.equals(m_extraMembers.getValue(i)) )
			{
				return true;
			}
		}
		return false;
	}
	
	/** Returns the member cell at the given index */
	public MemberCell getMember(int i)
	{
		if (i < 0 || i >= m_members.length)
		{
			return null;
		}
		return m_members[i];
	}
	
	/** Returns the data cell at the given index */
	public DataCell getCell(int i)
	{
		if (i < 0 || i >= m_cells.length)
		{
			return null;
		}
		return m_cells[i];
	}
	
	/** Set a member cell at the given index */
	public void setMember(int i, MemberCell member)
	{
		// Only the upper bound is checked; a negative index throws instead of being ignored.
		if (i < m_members.length)
		{
			m_members[i] = member;
		}
	}
	
	/** Set a data cell at the given index */
	public void setCell(int i, DataCell cell)
	{
		if (i < m_cells.length)
		{
			m_cells[i] = cell;
		}
	}
	
	/** Returns the MemberCell info for the specified memberid (null if not listed) */
	public MemberCell getMemberCell(String colName)
	{
		// An unknown column gives an index that getMember(int) rejects, returning null if it falls
		// out of range.
		return getMember(m_dataTable.getMemberIndexFromID(colName));
	}
	
	/** Returns the MemberInterface info for the specified memberId (null if not listed) */
	public MemberInterface getMember(String column) throws TransformException
	{
		MemberCell cell = getMemberCell(column);
		if (cell != null)
		{
			return cell.getMemberInterface();
		}
		return null;
	}
	
	/** Returns the specified extra member value */
	public Object getExtraMemberValue(String colName) throws TransformException
	{
		return (m_extraMembers != null) ? m_extraMembers.getColumnValue(colName): null;
	}
	
	/** Returns the DataCell info for the specified memberid (null if not listed) */
	public DataCell getCell(String colName) 
	{
		return getCell(m_dataTable.getCellIndexFromID(colName));
	}
}
