package oracle.dss.util.transform;

import oracle.dss.util.transform.calcColumns.CalculatedColumnSpec;
import oracle.dss.util.transform.total.AggSpec;
import oracle.javatools.annotations.Concealed;

/**
 * Container for holding the results of a row query: a <code>DataTable</code>
 * and, where available, the <code>RowProjection</code> it was built from.
 * <p>
 * @see RowProjection
 * @see DataTable
 * @see Row
 */

@Deprecated
@Concealed
public class ResultTable
{
  protected RowProjection m_projection = null;
  protected DataTable m_dt = null;

/**
  * @undocumented
  */
  public ResultTable(BaseRowIterator iter,
                     CalculatedColumnSpec[] colSpecs)
                     throws TransformException
  {
    this();
    // These constructors build from an iterator, so no projection is kept and getProjection
    // returns null.
    m_dt = new DataTable(iter, colSpecs, null);
  }

/**
  * @undocumented
  */
  public ResultTable(BaseRowIterator iter, CalculatedColumnSpec[] colSpecs,
                     AggSpec[][] aggs)
                     throws TransformException
  {
    this();
    m_dt = new DataTable(iter, colSpecs, aggs);
  }

  /**
	   * Constructor
	   * @param projection <code>RowProjection</code> produced from a query
	   *  result set
	   */
  public ResultTable(RowProjection projection) throws TransformException
  {
    this();
    m_projection = projection;
    m_dt = new DataTable(projection);
  }

  /**
   * @undocumented
   * Constructor for a result table with client-side totaling
   * @param projection <code>RowProjection</code> produced from a query result set
   * @param aggs Aggregate specification
   */
  public ResultTable(RowProjection projection, AggSpec[] aggs)
        throws TransformException
  {
    this();
    m_projection = projection;
    // A single aggregate list is wrapped as the only row of a one-element two-dimensional array.
    m_dt = new DataTable(projection, new AggSpec[][]{aggs});
  }

  /**
   * @undocumented
   * Constructor for a result table with client-side totaling
   * @param projection <code>RowProjection</code> produced from a query result set
   * @param aggs Aggregate specification
   */
  public ResultTable(RowProjection projection, AggSpec[][] aggs)
        throws TransformException
  {
    this();
    m_projection = projection;
    m_dt = new DataTable(projection, aggs);
  }

  /**
	 * @undocumented
	 * @param projection <code>RowProjection</code> produced from a query result set
	 * @param aggs Aggregate specification
	 * @param includeDataLayerInMembers determines whether the data layer should be
	 *   considered as part of the members when constructing each
	 *   row or not
	 */
  public ResultTable(RowProjection projection, AggSpec[][] aggs, boolean includeDataLayerInMembers)
             throws TransformException
  {
  	this(projection, aggs, null, includeDataLayerInMembers);
  }

  /**
	 * @undocumented
	 * @param projection <code>RowProjection</code> produced from a query result set
	 * @param aggs Aggregate specification
	 * @param filters array containing Filter objects
	 * @param includeDataLayerInMembers determines whether the data layer should be considered
	 *   as part of the members when constructing each row
	 */
  public ResultTable(RowProjection projection, AggSpec[][] aggs, Filter[] filters,
		boolean includeDataLayerInMembers) throws TransformException
	{
    this();
    m_projection = projection;
    m_dt = new DataTable(projection, aggs, filters, includeDataLayerInMembers);
	}

  /**
   * Default constructor
   */
  protected ResultTable()
  {
  }

  /** @undocumented */
  public AggSpec[][] getAggSpec()
  {
    return m_dt.getAggSpec();
  }

  /**
   * Release all resources held by this component.
   * @exception oracle.dss.util.transform.TransformException if the row iterator cannot be closed
   */
  public void close() throws TransformException
  {
    // Only the data table's iterator is closed; projection and table are then dropped, so later
    // calls such as getAggSpec fail.
    if (m_dt != null && m_dt.m_iter != null) {
    m_dt.m_iter.close();
    }
    m_projection = null;
    m_dt = null;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // The copy shares the same projection and data table, so closing either object affects both.
    ResultTable rt = new ResultTable();
    rt.m_projection = m_projection;
    rt.m_dt = m_dt;

    return rt;
  }

  /** @undocumented */
  public DataTable getDataTable()
  {
    return m_dt;
  }

  /**
   * @undocumented
   * Method to query whether the data table holds a mixed frequency projection
   */
  public boolean isLocalStorage()
  {
    // Goes through getDataTable, so it fails after close when the table is null.
    return getDataTable().isMixedFrequencyProjection();
  }

  /**
   * Return the row projection stored by this object. May be null.
   * @return The row projection
   */
  public RowProjection getProjection()
  {
    return m_projection;
  }
}
