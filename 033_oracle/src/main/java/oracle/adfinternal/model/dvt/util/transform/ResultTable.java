package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.BaseRowIterator;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adf.model.dvt.util.transform.total.AggType;
import oracle.adfinternal.model.dvt.util.transform.calcColumns.CalculatedColumnSpec;
import oracle.adfinternal.model.dvt.util.transform.total.AggSpec;
import oracle.javatools.annotations.Concealed;

/**
 * The ResultTable class holds a DataTable built from a row iterator or a projection,
 * optionally with calculated columns and aggregation, together with the projection used.
 */
@Concealed
public class ResultTable {

    /**
     * Every public constructor sets this. Only the protected no-arg constructor leaves it null for
     * a subclass or clone to fill.
     */
    protected DataTable m_dt = null;
    /**
     * Construct a ResultTable object based on an RowIterator and an array of
     * calculated columns.
     * @param iter An RowIterator containing data to build the table.
     * @param colSpecs An array of CalculatedColumnSpec to be applied to the input rows as they are processed.
     * @throws TransformException If there is a problem fetching input data or aggregating the data.
     */
    public ResultTable(BaseRowIterator iter, CalculatedColumnSpec colSpecs[]) throws TransformException {
        this();
        // No projection is kept here, so getProjection returns null for tables built from an
        // iterator.
        m_dt = new DataTable(iter, colSpecs, null);
    }

    /**
     * Construct a ResultTable object based on an BaseRowIterator,  and aggregation specifiers.
     * @param iter An RowIterator containing data to build the table.
     * @param colSpecs An array of CalculatedColumnSpec to be applied to the input rows as they are processed.
     * @param aggs A two-dimensional array of AggSpec objects defining a set of aggregation data
     * to apply to the input data. The first dimension represents aggregation contexts and
     * contains one element for each row sub-total, row grand total, column sub-total,
     * and column grand total as applicable. The second dimension is a list of AggSpec
     * objects for the context.
     * @throws TransformException If there is a problem fetching input data or aggregating the data.
     */
    public ResultTable(BaseRowIterator iter, CalculatedColumnSpec colSpecs[], AggSpec aggs[][]) throws TransformException {
         this();
         m_dt = new DataTable(iter, colSpecs, aggs);
     }


    /* Projection Constructors
     */
    
    protected RowProjection m_projection = null;

    /**
     * Construct a data table.
     * @param projection The projection to use
     * @param colSpecs An array of CalculatedColumnSpec to be applied to the input rows
     * @param aggs The aggregation specifications
     */
    public ResultTable(RowProjection projection, 
                        CalculatedColumnSpec colSpecs[], AggSpec aggs[][]) 
                            throws TransformException {
        this();
        m_projection = projection;
        // Filters are passed as null, and the data layer is left out of member collapse and
        // aggregation.
        m_dt = new DataTable(projection, 
                             projection.getRowIterator(), 
                             colSpecs,
                             aggs, null /*filters*/,
                             false);
    }
    
    /**
     * @see oracle.adfinternal.model.dvt.util.transform.ResultTable#ResultTable(RowProjection, AggSpec[][], boolean)
     */
    public ResultTable(RowProjection projection) throws TransformException {
        this();
        m_projection = projection;
        m_dt = new DataTable(projection);
    }

    /**
     * @see oracle.adfinternal.model.dvt.util.transform.ResultTable#ResultTable(RowProjection, AggSpec[][], boolean)
     */
    public ResultTable(RowProjection projection, 
                       AggSpec aggs[]) throws TransformException {
        this();
        m_projection = projection;
        // A single set of aggregations is wrapped as one aggregation context.
        m_dt = new DataTable(projection, new AggSpec[][] {aggs});
    }
    
    /**
     * @see oracle.adfinternal.model.dvt.util.transform.ResultTable#ResultTable(RowProjection, AggSpec[][], boolean)
     */
    public ResultTable(RowProjection projection, 
                       AggSpec aggs[][]) throws TransformException {
        this();
        m_projection = projection;
        m_dt = new DataTable(projection, aggs);
    }
    
    /**
     * Construct a data table.
     * @param projection The projection to use
     * @param aggs The aggregation specifications
     * @param includeDataLayerInMembers If true, include the data layer as part of the member collapse/agg logic
     */
    public ResultTable(RowProjection projection, 
                       AggSpec aggs[][], 
                       boolean includeDataLayerInMembers) throws TransformException {
        this(projection, aggs, null /*filters*/, includeDataLayerInMembers);
    }
    
    /**
     * Construct a data table.
     * @param projection The projection to use
     * @param aggs The aggregation specifications
     * @param filters An array of filters to be applied to the input data while aggregating
     * @param includeDataLayerInMembers If true, include the data layer as part of the member collapse/agg logic
     */
    public ResultTable(RowProjection projection, 
                       AggSpec aggs[][], 
                       Filter[] filters, 
                       boolean includeDataLayerInMembers) 
                        throws TransformException {
        this();
        m_projection = projection;
        // Filters are applied to the input data while aggregating.
        m_dt = new DataTable(projection, 
                             aggs, filters,
                             includeDataLayerInMembers);
    }

    /**
     * Construct an empty table. Callers must set m_dt.
     */
    protected ResultTable() {
    }

    protected AggSpec[][] getAggSpec() {
        // Must not be called after close, which clears m_dt.
        return m_dt.getAggSpec();
    }
    
    public void close() throws TransformException {
        // The iterator is closed only when the DataTable has one. Afterwards the table and
        // projection are dropped, so getters return null. A second close does nothing because m_dt
        // is then null.
        if (m_dt != null) {
            // Close the cursor when we close the ResultTable.
            if (m_dt.getIterator() != null) {
                m_dt.getIterator().close();
            }    
        }
        m_projection = null;
        m_dt = null;
    }

    /**
     * Creates and returns a ResultTable that shares this table's projection and DataTable.
     */
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: both tables share one DataTable, so closing either one closes the iterator
        // both read from.
        ResultTable rt = new ResultTable();
        rt.m_projection = m_projection;
        rt.m_dt = m_dt;
        return rt;
    }

    public DataTable getDataTable() {
        return m_dt;
    }
    
    public boolean isLocalStorage() {
        // Local storage is reported exactly when the DataTable's projection has mixed frequency.
        return getDataTable().isMixedFrequencyProjection();
    }
    
    protected boolean hasAggTypeForColumn(String column, AggType type) {
        // True if any AggSpec in any aggregation context covers the column with this type. False
        // when no aggregations were given.
        AggSpec[][] aggSpecs = m_dt.getAggSpec();
        if (aggSpecs != null) {
            for (int i = 0; i < aggSpecs.length; i++) {
                for (int j = 0; j < aggSpecs[i].length; j++) {
                    if (aggSpecs[i][j].hasAggTypeForColumn(column, type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public RowProjection getProjection() {
        return m_projection;
    }
}
