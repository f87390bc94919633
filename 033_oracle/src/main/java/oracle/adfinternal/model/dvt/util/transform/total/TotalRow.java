/*
 * Builds a total row from a template row and accumulates its group's rows into it. Members on
 * aggregated columns become TotalMember objects, each template cell is wrapped in a DataCellImpl,
 * and aggregate queues each incoming row's cells on the total cells by index. Values are computed
 * on a cell's first getData, per data layer with the AggType picked from the spec's methods, and
 * are then cached per type. FIRST and LAST read a neighbouring projection cell through the
 * location given by setLocation, and CUBE exposes the collected components as a subcube. When
 * duplicates are not totaled, rows must be aggregated before setLocation or release, whose cleanUp
 * drops the duplicate map.
 */
package oracle.adfinternal.model.dvt.util.transform.total;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.EdgeTreeNode;
import oracle.adf.model.dvt.util.transform.LayerInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.RowIterator;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adf.model.dvt.util.transform.total.AggLocation;
import oracle.adf.model.dvt.util.transform.total.AggType;
import oracle.adfinternal.model.dvt.util.transform.ColumnValue;
import oracle.adfinternal.model.dvt.util.transform.ColumnValues;
import oracle.adfinternal.model.dvt.util.transform.Cube;
import oracle.adfinternal.model.dvt.util.transform.DataTable;
import oracle.adfinternal.model.dvt.util.transform.Filter;
import oracle.adfinternal.model.dvt.util.transform.PairRowIteratorImpl;
import oracle.adfinternal.model.dvt.util.transform.ProjectionInfo;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;
import oracle.adfinternal.model.dvt.util.transform.ResultTable;
import oracle.adfinternal.model.dvt.util.transform.Row;
import oracle.adfinternal.model.dvt.util.transform.RowBasedCubicDataAccess;
import oracle.adfinternal.model.dvt.util.transform.RowInfo;
import oracle.adfinternal.model.dvt.util.transform.TransformRuntimeException;
import oracle.adfinternal.model.dvt.util.transform.TransformUtils;
import oracle.javatools.annotations.Concealed;
import oracle.sql.NUMBER;

/**
 * A Row that reports itself as a calculated value. It is placed above its group only for the
 * BEFORE location, and through replace() it decides, edge by edge, whether its TotalMember stands
 * in for the real members.
 */
@Concealed
class TotalRow extends Row {

    /**
     * Source of the options (duplicates, location, formatting, distributor), the columns to
     * aggregate and the aggregation methods; release sets it to null, and mustKeepRowCol and
     * distributeData treat null as having no methods.
     */
    private AggSpec           m_spec;
    /**
     * Projection the total appears in; the cells use it for the layout, data items, data layer and
     * FIRST/LAST lookups through getData(qdr).
     */
    private ProjectionInfo    m_projection;
    /**
     * Number of rows accepted by aggregate after duplicate filtering. With one row the count is 1,
     * and include() then returns false unless single totals are allowed.
     */
    private long              m_aggedRowCount;
    /**
     * Rows already aggregated, consulted only when duplicates are not totaled; keys compare by Row
     * equals and hashCode, and cleanUp sets the map to null.
     */
    private Map<Row, Boolean> m_rowsSeen         = new HashMap<Row, Boolean>();
    /**
     * Axis-0 (column edge) RowInfos of this row's cube position, used only by _buildFirstLastQDR.
     */
    private RowInfo[]         m_column;
    /**
     * Axis-1 (row edge) RowInfos of this row's position; like m_column it survives cleanUp only
     * when a method uses FIRST or LAST.
     */
    private RowInfo[]         m_row;
    /**
     * Page position; _buildPageEdges adds its members to FIRST/LAST lookup keys.
     */
    private Cube.PageRowInfo  m_pri;
    /**
     * Last row passed to aggregate that reported isCustom; a later custom row replaces an earlier
     * one, and CUSTOM aggregation reads its value by column name.
     */
    private Row               m_customRow        = null;

    /**
     * Creates a new, aggregating {@code TotalRow} instance.
     * 
     * @param row the row whose members and cells the total row is based on
     * @param proj the projection in which the total row will appear
     * @param spec aggregation specification indicating how aggregation should be performed
     * @throws TransformException
     */
    public TotalRow(Row row, ProjectionInfo proj, AggSpec spec) throws TransformException {
        // Shares the template row's data table. The template row is not queued as a constituent
        // here; its cells only serve as the fallback for layers that end up with no accumulator.
        this(row.getDataTable());

        // Stored on the outer row because every DataCellImpl reads m_spec and m_projection from
        // here when aggregating and answering getData.
        m_spec = spec;
        m_projection = proj;
        // Members on aggregated columns become TotalMember objects, and all other members are
        // carried over unchanged.
        setMembers(getTotalMembers(row.getMembers(), spec));
        // Each non-null template cell becomes an empty DataCellImpl; it stays empty until
        // aggregate queues constituent cells on it.
        setCells(getTotalCells(row));
    }

    /**
     * Set position of this row in the cube
     * 
     * @param e0Members array of RowInfo describing axis 0
     * @param e1Members array of RowInfo describing axis 1
     * @param pri PageRowInfo describing the page
     */
    private void _setLocation(RowInfo[] e0Members, RowInfo[] e1Members, Cube.PageRowInfo pri) {
        // Stores the location without cleanUp, so clone can copy the location without dropping it
        // again.
        m_column = e0Members;
        m_row = e1Members;
        m_pri = pri;
    }

    /**
     * Tells if this TotalRow should be withheld (the MemberInterface replaced by that of the
     * agg) from inclusion in the transformed results
     * 
     * @param edge
     * @param currMeas
     * @param measDim
     * @return
     * @throws TransformException
     */
    private boolean _replaceWithTotal(String edge, Object currMeas, String measDim) throws TransformException {
        // With no filters for the edge the member is kept (false). Otherwise the result is true
        // only if no non-null filter accepts this row for the measure; for example, two filters
        // that both reject give true.
        Filter[] filters = getAggFilter(edge);
        if (filters == null || filters.length == 0) {
            return false;
        } // Otherwise
        // The first filter that accepts the row ends the search with false.
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] != null && filters[i].filter(this, measDim, currMeas)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void setLocation(RowInfo[] e0Members, RowInfo[] e1Members, Cube.PageRowInfo pri) {
        // Recording the location marks the end of aggregation: cleanUp then drops the seen-row map
        // and, unless FIRST or LAST is used, the location just stored.
        _setLocation(e0Members, e1Members, pri);
        cleanUp();
    }

    @Override
    protected boolean above() {
        // AFTER and REPLACE both return false, so only BEFORE puts the total above its group.
        return getAggLocation() == AggLocation.BEFORE;
    }

    @Override
    protected boolean replace(MemberInterface member, boolean start, String edge, Object currMeas,
                              String measDim) throws TransformException {
        // Only a TotalMember at the end of its span (start false) can be replaced; a start
        // position never is.
        if (member instanceof TotalMember && !start) {
            if (_replaceWithTotal(edge, currMeas, measDim)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCalculatedValue() {
        // Total rows always report that their values are calculated.
        return true;
    }

    // Constructor used for cloning.
    protected TotalRow(DataTable dt) {
        // Leaves spec, projection, members and cells unset; the main constructor and clone fill
        // them in.
        super(dt);
    }

    @Override
    public void release() {
        // Calls release on the AggSpec, an object that clones share by reference.
        if (m_spec != null) {
            m_spec.release();
        }
        m_spec = null;
        m_projection = null;
        // Runs after m_spec is set to null, so mustKeepRowCol returns false and the location is
        // cleared as well as the seen-row map.
        cleanUp();
        super.release();
    }

    /**
     * Whether column and row data should be retained.
     * 
     * @return
     */
    private boolean mustKeepRowCol() {
        // Returns true as soon as any method contains FIRST or LAST, because those are resolved
        // lazily from m_column, m_row and m_pri. No spec or no methods gives false.
        if (m_spec == null) {
            return false;
        }
        // else
        AggMethod[] methods = m_spec.getAggMethods();
        if (methods != null) {
            for (int m = 0; m < methods.length; m++) {
                if (methods[m].containsAggType(AggType.FIRST) || methods[m].containsAggType(AggType.LAST)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * cleans up internal references. Call after aggregation and placement in a projection.
     */
    private void cleanUp() {
        // FIRST/LAST values are built from the stored location when first requested, so it must
        // outlive placement in the projection; otherwise the references are released.
        if (!mustKeepRowCol()) {
            m_column = null;
            m_row = null;
            m_pri = null;
        }
        // The seen-row map is always dropped here, so aggregate must not run after this while
        // duplicates are not totaled.
        m_rowsSeen = null;
    }

    public boolean totalDuplicates() {
        // These three accessors read the options of m_spec and therefore need a spec that has not
        // been released.
        return m_spec.getOptions().totalDuplicates();
    }

    public AggLocation getAggLocation() {
        return m_spec.getOptions().getAggLocation();
    }

    public TotalData getTotalData() {
        return m_spec.getOptions().getTotalData();
    }

    /**
     * Finds the AggColumn whose column name equals the edge and returns its show-component
     * filters. Entries that are not AggColumn are skipped, and the first match wins; for example,
     * edge "Region" picks the filters of the AggColumn for "Region".
     */
    public Filter[] getAggFilter(String edge) {
        AggWhat[] aggs = m_spec.getColumnsToAggregate();
        if (aggs == null || edge == null) {
            // A null edge or no aggregated columns gives an empty array, which _replaceWithTotal
            // treats as "keep the member".
            return new Filter[0];
        }
        // Otherwise
        AggColumn col = null;
        for (int i = 0; i < aggs.length; i++) {
            if (aggs[i] instanceof AggColumn) {
                col = (AggColumn)aggs[i];
                if (edge.equals(col.getColumn())) {
                    return col.getShowAggComponentFilters();
                }
            }
        }
        // Otherwise
        return new Filter[0];
    }

    /**
     * @param row to be aggregated; ignored if it has already been aggregated and the aggregation options specify that
     *            duplicates are not to be totaled.
     * @throws TransformException
     */
    public void aggregate(Row row, QDRLite groupingKey) throws TransformException {
        // When duplicates are not totaled, a row already seen returns at once, adding neither to
        // the count nor to any cell.
        if (!totalDuplicates() && row != null) {
            Boolean val = m_rowsSeen.get(row);
            if (val != null) {
                return;
            }
            // Otherwise
            m_rowsSeen.put(row, Boolean.TRUE);
        }
        // Otherwise
        if (row.isCustom()) {
            // Remembered so that CUSTOM aggregation can later read this row's value for the cell's
            // column.
            m_customRow = row;
        }
        // Counts accepted rows whatever their cell values are; include() compares this count with
        // 1.
        m_aggedRowCount++;

        // Cells are matched by position, so the incoming row must have at least as many cells as
        // the template. Cell i goes onto total cell i together with the grouping key and source
        // row, and addCell ignores null incoming cells.
        int cellCount = getCells().length;
        for (int i = 0; i < cellCount; i++) {
            ((DataCellImpl)getCells()[i]).addCell(row.getCells()[i], groupingKey, row);
        }
    }

    public boolean include() {
        // Example: with allowSingleTotals off, two aggregated rows give true and one gives false.
        return m_spec.getOptions().allowSingleTotals() || m_aggedRowCount > 1;
    }

    @Override
    public Object clone(DataTable dt) throws CloneNotSupportedException {
        // The clone's cells are created inside DataCellImpl.clone, so they stay bound to this
        // original row as their outer instance and read its spec, projection, members and custom
        // row. The clone's own row count starts at 0 and its seen-row map starts empty.
        TotalRow row = new TotalRow(dt);

        // Spec and projection are shared by reference, not copied.
        row.m_spec = m_spec;
        row.m_projection = m_projection;
        // The members array is shared as returned by getMembers.
        row.setMembers(getMembers());

        DataCellInterface[] di = getCells();
        DataCellInterface[] newDI = new DataCellInterface[di.length];
        // Each total cell is cloned with its queued constituents, accumulators, cache and
        // aggregated flag.
        for (int i = 0; i < newDI.length; i++) {
            newDI[i] = (DataCellInterface)((DataCellImpl)di[i]).clone();
        }
        row.setCells(newDI);
        // Uses _setLocation so the clone keeps the location exactly as it is, with no cleanUp.
        row._setLocation(m_column, m_row, m_pri);
        return row;
    }

    /**
     * Given a set of members that can belong to a row in the cube, return the totals members that should be associated with the
     * total row.
     * 
     * @param members
     * @param spec
     * @return
     * @throws TransformException
     */
    protected MemberInterface[] getTotalMembers(MemberInterface[] members,
                                                AggSpec spec) throws TransformException {
        // A null member array gives an empty array.
        if (members == null) {
            return new MemberInterface[0];
        }
        // Otherwise
        MemberInterface[] retVal = new MemberInterface[members.length];
        // Only AggColumn entries are compared with a member's "memberMetadataColumn" metadata.
        AggWhat[] aggColumns = spec.getColumnsToAggregate();
        // Each TotalMember is told whether the total replaces its group (REPLACE) rather than
        // sitting beside it.
        boolean isReplacement = spec.getOptions().getAggLocation() == AggLocation.REPLACE;

        for (int i = 0; i < retVal.length; i++) {

            // Example: with aggregated columns [Region, Year], a member of column Year misses at
            // c=0, continues, and matches at c=1, becoming a TotalMember. A member of column
            // Product misses at c=1 too and is copied as-is. If the list is empty the loop never
            // runs and the slot stays null.
            for (int c = 0; c < aggColumns.length; c++) {
                // search the AggColumn list for this edge.
                if (aggColumns[c] instanceof AggColumn &&
                    ((AggColumn)aggColumns[c]).getColumn().equals((String)members[i].getMetadata("memberMetadataColumn"))) {
                    // The TotalMember takes the member interface of the aggregated column, not
                    // that of the original member, plus all of the spec's methods.
                    retVal[i] =
                            new TotalMember(aggColumns[c].getMemberInterface(), isReplacement, spec.getAggMethods());
                    break;
                }
                // Not the last entry yet, so the search continues.
                if (c < aggColumns.length - 1) {
                    // not found yet
                    continue;
                }
                // Reached the last entry with no match, so the member keeps its original value.
                if (c == aggColumns.length - 1) {
                    // not found with this search: assume that the total is on a different edge from this one.
                    retVal[i] = members[i];
                    break;
                }
            }

        }
        return retVal;
    }

    protected DataCellInterface[] getTotalCells(Row row) throws TransformException {
        // No row or no cells gives an empty array.
        DataCellInterface[] cells = row != null ? row.getCells() : null;
        if (cells == null) {
            return new DataCellInterface[0];
        }
        // Otherwise
        DataCellInterface[] retVal = new DataCellInterface[cells.length];
        for (int i = 0; i < retVal.length; i++) {
            // Null template cells stay null, so total cells line up by position with the template.
            if (cells[i] != null) {
                retVal[i] = new DataCellImpl(cells[i]);
            }
        }

        return retVal;
    }

    /**
     * Implementation of a DataCellInterface that collects component values until the aggregate is needed, at which point it
     * performs the aggregation.
     */
    protected class DataCellImpl implements DataCellInterface {
        /**
         * Constituents queued by addCell. They are folded into the accumulators on the first
         * getActualValue and passed to the Distributor by setData.
         */
        private List<CellStruct>              m_cells        = new ArrayList<CellStruct>();

        /**
         * Template cell: it supplies the measure ("dataTypeColumn") and answers any data type that
         * has no LayerValue.
         */
        protected DataCellInterface           m_internalImpl = null;
        /**
         * One accumulator per data layer; "dataFormattedValue" shares the "dataValue" entry
         * through _getLayerValue.
         */
        protected Map<String, LayerValue>     m_layerValueMap;
        /**
         * Measure of the last aggregated constituent, used for formatting, CUSTOM lookups and
         * median entries.
         */
        protected String                      m_columnName   = null;
        /**
         * Key paths, row keys and row objects of the constituents. Each list is created on the
         * first non-null value and filled only while layer 0 of a constituent reaches the numeric
         * branch of aggregate.
         */
        protected List<String>                m_keyPaths     = null;
        protected List<Object>                m_rowKeys      = null;
        protected List<Object>                m_rowObjects   = null;
        /**
         * Components for cube use. Each holds the aggregated and grouping column values plus
         * measure -> constituent cell, or it is a component taken from a nested total cell.
         */
        protected List<Map<String, Object>>   m_aggregates   = null;
        /**
         * m_aggregates with cells replaced by their dataValue, built once on the first
         * "dataAggregates" request.
         */
        protected List<Map<String, Object>>   m_pureQDRAggs  = null;
        // post-cube aggregates: components for non-QDR-contributed aggregates
        protected List<Map<String, Object>>   m_postCubeAggs = null;
        /**
         * Results per data type; a null result is stored as TransformUtils.m_nullMarker so that it
         * can be told apart from a miss.
         */
        private Map<String, Object>           m_valCache     = new HashMap<String, Object>();

        /**
         * Set once the queued cells have been folded in, so repeated requests never add them
         * twice.
         */
        private boolean                       m_agged        = false;
        /**
         * Data type under which a total cell exposes m_aggregates. When such a cell is itself a
         * constituent, doAggregates merges its components instead of adding the cell.
         */
        protected static final String         CELL_AGGS      = "DataCellImplTotalCellAggs";
        /**
         * Non-null MEDIAN inputs in arrival order; the median itself comes from
         * ColumnValues.getMedian.
         */
        private List<ColumnValue>             m_sortedVals   = new ArrayList<ColumnValue>();
        /**
         * Set by the first getActualValue; until then, getData forces aggregation before returning
         * any collected list.
         */
        private boolean                       m_actualValueGotten = false;

        public DataCellImpl(DataCellInterface internal) throws TransformException {
            super();
            // The accumulators start empty; entries are added per layer during aggregate.
            m_layerValueMap = new HashMap<String, LayerValue>();
            m_internalImpl = internal;
        }

        /**
         * Called by aggregate(). Integrate the key path information from the passed-in cell with the key path information
         * associated with this cell.
         * 
         * @param cs The cell whose key path components are to be integrated into this total cell.
         * @throws TransformException
         */
        protected void integrateKeyPathAggs(CellStruct cs) throws TransformException {
            // Get the path for the passed-in component
            Object keyPath = cs.m_dci.getData("dataKeyPath");
            // The list is created only when a path exists. A non-null path that is neither List
            // nor String creates the list but adds nothing.
            if (keyPath != null && m_keyPaths == null) {
                m_keyPaths = new ArrayList<String>();
            }

            // A List comes from a nested total cell, whose getData("dataKeyPath") returns its own
            // collected list, so paths are flattened.
            if (keyPath instanceof List) {
                m_keyPaths.addAll((List<String>)keyPath);
            } else if (keyPath instanceof String) {
                m_keyPaths.add((String)keyPath);
            }

            // Row keys follow the same rule, except that any non-null non-List value is added.
            Object rowKey = cs.m_dci.getData("dataRowKey");
            if (rowKey != null && m_rowKeys == null) {
                m_rowKeys = new ArrayList<Object>();
            }

            if (rowKey instanceof List) {
                m_rowKeys.addAll((List<Object>)rowKey);
            } else if (rowKey != null) {
                m_rowKeys.add(rowKey);
            }

            // Row objects are collected the same way as row keys.
            Object row = cs.m_dci.getData("dataRow");
            if (row != null && m_rowObjects == null) {
                m_rowObjects = new ArrayList<Object>();
            }

            if (row instanceof List) {
                m_rowObjects.addAll((List<Object>)row);
            } else if (row != null) {
                m_rowObjects.add(row);
            }
            // Component collection happens with the key paths, so it also runs only for
            // constituents whose layer 0 reached the numeric branch.
            doAggregates(cs);
        }

        /**
         * Collects the aggregate components of the passed-in cell: a post-cube aggregate entry built from the aggregated
         * and grouping columns, and either the cell's own sub-aggregates or a new entry for the cell itself.
         * 
         * @param cs The cell whose aggregates are to be integrated with the list contributed by this DataCellImpl's components.
         */
        private void doAggregates(CellStruct cs) throws TransformException {
            // Set up the aggregates collection if it isn't already set up.
            if (m_aggregates == null) {
                // Both lists are created on the first constituent, so they stay null for a cell
                // that never aggregated anything.
                m_aggregates = new ArrayList<Map<String, Object>>();
            }
            if (m_postCubeAggs == null) {
                m_postCubeAggs = new ArrayList<Map<String, Object>>();
            }

            // Add the appropriate columns to the cell just collected...
            QDRLite qdr = getAggColumns(cs.m_row);

            // and to a grouping key component:
            qdr = getGroupingColumns(qdr, cs.m_groupingKey);

            // so that we can add it to the post-cube aggregates list (the aggregates list for non-QDR-contributed
            // aggregates)
            try {
                // The clone keeps the post-cube entry apart from qdr, which later gets measure ->
                // cell added for m_aggregates.
                QDRLite postQDR = (QDRLite)qdr.clone();

                // Example: with grouping Year=2020 and measure dimension Measure, row Region=East
                // and value 100 give {Region:East, Year:2020, Measure:Sales, dataValue:100}.
                String measureDim = cs.m_groupingKey.getMeasureDim();
                // if there is a measure dim (even if there are qualifying columns)...
                if (measureDim != null) {
                    // add the qualifying column-value pair
                    postQDR.addDimMemberPair(measureDim, cs.m_dci.getData("dataTypeColumn"));
                }
                // If this postCubeAgg is itself a subcube, it may already have a dataValue column,
                // and QDRLites treat a duplicate dimension as an error, so the old one is removed.
                Object oldValue = postQDR.getDimMember("dataValue");
                if (oldValue != null) {
                    postQDR.removeDimMemberPair("dataValue");
                    Logger.getLogger("oracle.adfinternal.model.dvt.util.transform.total").
                        log(Level.WARNING, "dataValue=" + oldValue+ " removed");
                }
                // The constituent's own value completes the entry, so the aggregate can be laid
                // out in cubic form.
                postQDR.addDimMemberPair("dataValue", cs.m_dci.getData("dataValue"));
                
                // Adding the grouping keys and the value will enable this aggregate to appear in cubic form, e.g.
                // when used in a subcube
                m_postCubeAggs.add(postQDR);
            } catch (CloneNotSupportedException e) {
                // Clone failure is rethrown as a TransformException that keeps the cause.
                throw new TransformException(e.getMessage(), e);
            }

            // For a nested total cell this request forces its aggregation and returns its
            // component list; for a plain cell it is whatever that cell returns.
            Object subaggs = cs.m_dci.getData(CELL_AGGS);
            // store the QDRLite-includable components of the cell collected so that they can all be collected into a total cube
            if (subaggs instanceof List) {
                // The nested components are merged flat, so a total of totals lists the original
                // constituents.
                m_aggregates.addAll((List<Map<String, Object>>)subaggs);
            } else {
                // ...and add the dimension-member pairs for this cell
                qdr.addDimMemberPair((String)cs.m_dci.getData("dataTypeColumn"), (DataCellInterface)cs.m_dci);
                // The cell itself is stored under its measure name; _getPureQDR later replaces it
                // by its dataValue.
                m_aggregates.add(qdr);
            }
        }

        /**
         * Given a grouping key (representing the grouping columns of cells), adds its group-by column-value pairs to the
         * passed-in component.
         * 
         * @param qdr component to which the pairs are added
         * @param groupingKey
         * @return
         */
        private QDRLite getGroupingColumns(QDRLite qdr, QDRLite groupingKey) {
            // Adds each grouping column and its value to qdr and returns the same object; a key
            // with no column list leaves qdr unchanged.
            List<String> cols = groupingKey.getColumns();
            if (cols == null) {
                // no grouping columns.
                return qdr;
            }
            // else
            Iterator<String> iter = cols.iterator();
            String col = null;
            // Values are read from the grouping key column by column, in the order of its column
            // list.
            while (iter.hasNext()) {
                col = iter.next();
                qdr.addDimMemberPair(col, groupingKey.getDimMember(col));
            }
            return qdr;
        }

        /**
         * Returns an initialized component to which dimension:member pairs describing the columns being aggregated; these pairs
         * can then be added to that describing the agg column itself.
         */
        private QDRLite getAggColumns(Row row) throws TransformException {
            // Starts a fresh component holding the source row's value for each aggregated column.
            QDRLite qdr = new QDRLite();
            AggWhat[] aggs = m_spec.getColumnsToAggregate();
            if (aggs != null) {
                String col = null;
                for (int i = 0; i < aggs.length; i++) {
                    if (aggs[i] instanceof AggColumn) {
                        col = ((AggColumn)aggs[i]).getColumn();
                        // A member cell gives its "value" metadata. Without one, an extra member
                        // value is used, and a column with neither adds no pair.
                        MemberInterface mi = row.getMemberCell(col);
                        if (mi != null) {
                            qdr.addDimMemberPair(col, mi.getMetadata("value"));
                        } else {
                            Object val = row.getExtraMemberValue(col);
                            if (val != null) {
                                qdr.addDimMemberPair(col, val);
                            }
                        }
                    }
                }
            }
            return qdr;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            try {
                // The new cell is created from this cell, so it shares the same outer TotalRow and
                // template cell.
                DataCellImpl dci = new DataCellImpl(m_internalImpl);
                Set<String> keySet = m_layerValueMap.keySet();
                Iterator<String> keyIter = keySet.iterator();
                String key = null;
                while (keyIter.hasNext()) {
                    key = keyIter.next();
                    // Accumulators are copied one by one so later aggregation on either cell
                    // leaves the other's sums alone; the value objects inside are shared.
                    dci.m_layerValueMap.put(key, (LayerValue)m_layerValueMap.get(key).clone());
                }

                dci.m_columnName = m_columnName;

                // The lists are copied, so adding to one cell's lists does not change the other's.
                dci.m_keyPaths = m_keyPaths == null ? null : new ArrayList<String>(m_keyPaths);

                dci.m_rowKeys = m_rowKeys == null ? null : new ArrayList<Object>(m_rowKeys);

                dci.m_rowObjects = m_rowObjects == null ? null : new ArrayList<Object>(m_rowObjects);

                dci.m_aggregates = m_aggregates == null ? null : new ArrayList<Map<String, Object>>(m_aggregates);

                dci.m_postCubeAggs = m_postCubeAggs == null ? null : new ArrayList<Map<String, Object>>(m_postCubeAggs);

                // The same CellStruct objects are queued again, so setData on the clone reaches
                // the same constituent cells.
                dci.m_cells = new ArrayList<CellStruct>();
                dci.m_cells.addAll(m_cells);
                dci.m_sortedVals.addAll(m_sortedVals);
                // The aggregated flag is copied, so a clone of an already aggregated cell does not
                // fold its queued cells a second time and double its sums.
                dci.m_agged = m_agged;

                // m_pureQDRAggs is not copied and is rebuilt on the clone's first "dataAggregates"
                // request.
                dci.m_valCache = new HashMap<String, Object>(m_valCache);
                return dci;
            } catch (TransformException e) {
                throw new CloneNotSupportedException(e.getMessage());
            }
        }

        /**
         * Get the aggregated value associated with the passed-in type from the internal aggregate collection.
         * 
         * @param type data type for which value is requested (alone, or postfixed to member key
         * @return The aggregated value associated with the passed-in type.
         */
        private LayerValue _getLayerValue(String type) {
            // The formatted value uses the same accumulator as the raw value, so both come from
            // one set of sums; formatting is applied in getActualValue.
            if (type.equals("dataFormattedValue")) {
                return m_layerValueMap.get("dataValue");
            } else {
                return m_layerValueMap.get(type);
            }
        }

        public void addCell(DataCellInterface cell, QDRLite groupingKey, Row row) {
            // Null cells are skipped, so they neither count nor contribute.
            if (cell == null) {
                return;
            }
            m_cells.add(new CellStruct(cell, groupingKey, row));
        }

        private void aggregate(CellStruct cs) throws TransformException {
            // Each constituent overwrites the column name, so the last one aggregated wins.
            m_columnName = (String)cs.m_dci.getData("dataTypeColumn");
            // Every data layer of the spec is accumulated separately, each in its own LayerValue.
            String[] layerType = m_spec.getAllDataLayers();
            int len = layerType.length;
            for (int i = 0; i < len; i++) {
                Object newVal = cs.m_dci.getData(layerType[i]);
                // The accumulator is created on first sight of a layer and registered under that
                // layer's name.
                LayerValue lv = _getLayerValue(layerType[i]);
                if (lv == null) {
                    lv = new LayerValue();
                    m_layerValueMap.put(layerType[i], lv);
                }
                // NULL normal 1st value or non-numeric 1st value
                AggType aggType = getAggType(cs.m_groupingKey, lv, layerType[i]);
                // The accumulator already holds a non-numeric value and the type is not COUNT. A
                // second constituent clears it, so a text value such as "N/A" survives only when
                // it is the only one seen.
                if (lv.m_value != null && !(lv.m_value instanceof Number) && !(lv.m_value instanceof NUMBER) &&
                    aggType != AggType.COUNT) {
                    if (aggType != AggType.NONE) {
                        Logger.getLogger("oracle.adfinternal.model.dvt.util.transform.total"). // NOPMD CheckedExPatternsRule
                            log(Level.WARNING,
                                "Could not aggregate value " + lv.m_value + " of type " +
                                lv.m_value.getClass().getName());
                    }
                    // Clearing here means non-numeric values are never combined; a group with two
                    // of them shows null.
                    if (lv.m_seenValue) {
                        lv.m_value = null;
                    }
                    // else lv.m_value is already set.
                } else if (newVal != null && !(newVal instanceof Number) && !(newVal instanceof NUMBER) &&
                           aggType != AggType.COUNT) {
                    if (aggType != AggType.NONE) {
                        Logger.getLogger("oracle.adfinternal.model.dvt.util.transform.total"). // NOPMD CheckedExPatternsRule
                            log(Level.WARNING,
                                "Could not aggregate value " + newVal + " of type " +
                                newVal.getClass().getName());
                    }
                    // The first non-numeric value is kept as is and later ones are ignored; this
                    // branch skips key path and component collection for this layer.
                    if (!lv.m_seenValue) {
                        lv.m_value = newVal;
                        lv.m_seenValue = true;
                    }

                } else {
                    // NONE with a number keeps the first value and clears it on any later one.
                    // Example: 5 then 7 gives null; 5 alone stays 5.
                    if (newVal != null && aggType == AggType.NONE &&
                        (newVal instanceof Number || newVal instanceof NUMBER)) { // Number has to be non-null even if seenValue=true
                        if (!lv.m_seenValue) {
                            lv.m_value = newVal;
                            lv.m_seenValue = true;
                        } else {
                            // Once cleared, the value stays null, because m_seenValue remains
                            // true.
                            lv.m_value = null;
                        }
                    }
                    // Key paths and components are collected once per constituent, on layer index
                    // 0 only, so several layers do not add them repeatedly.
                    if (i == 0) {
                        integrateKeyPathAggs(cs);
                    }
                    // The type was fixed by getAggType on this layer's first constituent and then
                    // cached, so it is the same for every constituent.
                    switch (aggType) {
                    case SUM:
                        // sum returns the non-null operand when the other is null, so null
                        // constituents leave the running total unchanged.
                        lv.m_value = sum(lv.m_value, newVal);
                        break;
                    case MIN:
                        lv.m_value = min(lv.m_value, newVal);
                        break;
                    case MAX:
                        lv.m_value = max(lv.m_value, newVal);
                        break;
                    // AVERAGE keeps the sum and the count of non-null values; the division happens
                    // in getActualValue.
                    case AVERAGE:
                        lv.m_value = sum(lv.m_value, newVal);
                        countValue(newVal, lv);
                        break;
                    // COUNT counts non-null values whatever their type, since non-numeric values
                    // reach this branch for COUNT.
                    case COUNT:
                        countValue(newVal, lv);
                        break;
                    // Values are only collected here; the median is computed on request.
                    case MEDIAN:
                        if (newVal != null) {
                            m_sortedVals.add(new ColVal(m_columnName, newVal));
                        }
                        break;
                    case STDDEV:
                    case VARIANCE:
                        // A non-numeric sum of squares makes the method return, not break, so
                        // later layers of this constituent are not accumulated.
                        if (lv.m_value2 != null && !(lv.m_value2 instanceof Number) && !(lv.m_value2 instanceof NUMBER)) {
                            return;
                        }
                        // Otherwise
                        // Sum the value and the square of the value. The actual value
                        // is calculated when it is asked for. Until then, we just go
                        // through our aggregates and store the sum of the value and the
                        // sum of the square of the value.
                        if (newVal instanceof BigInteger) {
                            // Example: values 2 and 4 give sum 6, sum of squares 20 and count 2;
                            // getActualValue then yields variance 1.
                            BigInteger n = (BigInteger)newVal;
                            lv.m_value = sum(lv.m_value, (BigInteger)n);
                            if (n != null) {
                                lv.m_value2 = sum(lv.m_value2, ((BigInteger)n).multiply((BigInteger)n));
                            }
                        } else if (newVal instanceof BigDecimal) {
                            // BigDecimal squares are exact, unlike the double path used for other
                            // Number types.
                            BigDecimal n = (BigDecimal)newVal;
                            lv.m_value = sum(lv.m_value, (BigDecimal)n);
                            if (n != null) {
                                lv.m_value2 = sum(lv.m_value2, ((BigDecimal)n).multiply((BigDecimal)n));
                            }
                        } else if (newVal instanceof Number) {
                            // Plain Number types are squared as double, so the sum of squares
                            // accumulates as Double.
                            Number n = (Number)newVal;
                            double dN;
                            lv.m_value = sum(lv.m_value, n);
                            if (n != null) {
                                dN = n.doubleValue();
                                lv.m_value2 = sum(lv.m_value2, dN * dN);
                            }
                        } else if (newVal instanceof NUMBER) {
                            // Oracle NUMBER values are squared with mul; its SQLException is
                            // wrapped in a TransformException.
                            NUMBER n = (NUMBER)newVal;
                            lv.m_value = sum(lv.m_value, (NUMBER)n);
                            try {
                                if (n != null) {
                                    lv.m_value2 = sum(lv.m_value2, ((NUMBER)n).mul((NUMBER)n));
                                }
                            } catch (SQLException e) {
                                throw new TransformException(e.getMessage(), e);
                            }
                        }
                        // The count covers non-null values for both STDDEV and VARIANCE.
                        countValue(newVal, lv);
                        break;
                    case CUSTOM:
                        // Reads the measure's value from the last custom row, or null if no custom
                        // row was aggregated.
                        lv.m_value = m_customRow == null ? null : m_customRow.getValue(m_columnName);
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        private boolean _isAggColumn(String[][] layout, int e, int l) {
            // Tests whether any aggregated column resolves, through getEdgeAndLayer on this
            // layout, to edge e and layer l.
            AggWhat[] cols = m_spec.getColumnsToAggregate();
            if (cols == null) {
                return false;
            }
            // else
            int[] el;
            // getEdgeAndLayer may give null or a short array; such entries do not match.
            for (int i = 0; i < cols.length; i++) {
                el = cols[i].getEdgeAndLayer(layout);
                if (el != null && el.length > 1 && el[0] == e && el[1] == l) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Find and build a sub edge layout containing the aggregate column, such that the cube has a down-stream
         * layout for the range's cells.
         * 
         * @return the new edge name array.
         */
        private String[] _getSubEdgeLayout() {
            // Collects the aggregated column's layer and all deeper layers of its edge, in order
            // and without duplicates.
            List<String> colLayers = new ArrayList<String>();
            String[][] layout = m_projection.getLayout();

            // Edges are scanned in order and null edges skipped. Example: edge 0 = [Year, Quarter,
            // Month] with Quarter aggregated gives [Quarter, Month].
            for (int e = 0; e < layout.length; e++) {
                if (layout[e] == null) {
                    continue;
                }
                // else
                for (int l = 0; l < layout[e].length; l++) {
                    // The first aggregated layer found decides; later edges are not searched.
                    if (_isAggColumn(layout, e, l)) {
                        for (int i = l; i < layout[e].length; i++) {
                            if (colLayers.indexOf(layout[e][i]) == -1) {
                                colLayers.add(layout[e][i]);
                            }
                        }
                        // Returns at once, so only one edge contributes; null means no aggregated
                        // column is in the layout.
                        return (String[])colLayers.toArray(new String[0]);
                    }
                }
            }
            return null;
        }

        private SubCubeProjectionImpl _getSubCubeProjection(PairRowIteratorImpl iter) throws TransformException {
            // Finds the data item whose value equals this cell's measure; if none matches, the
            // single slot stays null.
            MemberInterface dataItems[] = m_projection.getDataItems();
            MemberInterface di[] = new MemberInterface[1];
            if (dataItems != null) {
                for (int i = 0; i < dataItems.length; i++) {
                    if (m_internalImpl.getData("dataTypeColumn").equals(dataItems[i].getValue())) {
                        di[0] = dataItems[i];
                        break;
                    }
                }
            }
            String[][] newLayout = new String[2][];
            // Edge 0 of the subcube holds the aggregated layer and those below it.
            newLayout[0] = _getSubEdgeLayout();
            // Edge 1 holds only the data layer, so each subcube cell is one measure per component.
            newLayout[1] = new String[] {
                m_projection.getDataLayer().getValue()
            };
            return new SubCubeProjectionImpl(iter, newLayout, m_projection, di);
        }

        private List<Map<String, Object>> _getPureQDR() throws TransformException {
            // No components gives null, so callers must handle a missing list.
            if (m_aggregates == null) {
                return null;
            }
            // Otherwise
            List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
            Map<String, Object> newMap;
            // Each component is copied into a new map, so the stored components keep their cell
            // objects.
            for (Map<String, Object> qdr : m_aggregates) {
                newMap = new HashMap<String, Object>();
                Set<String> keySet = qdr.keySet();
                for (String key : keySet) {
                    // Example: {Region:East, Sales:cell(100)} becomes {Region:East, Sales:100}.
                    if (qdr.get(key) instanceof DataCellInterface) {
                        newMap.put(key, ((DataCellInterface)qdr.get(key)).getData("dataValue"));
                    } else {
                        newMap.put(key, qdr.get(key));
                    }
                }
                retList.add(newMap);
            }
            return retList;
        }

        /**
         * Get a list of the TotalMember siblings.
         * 
         * @return an EdgeTreeNode.getChildren() - like list of TotalMembers, or null if no parent TotalMember list is found.
         */
        private List<EdgeTreeNode> getTotalMemberParentChildren() throws TransformException {
            // Uses the first TotalMember that has a tree node and returns its parent's children,
            // the total member and its siblings.
            if (getMembers() != null) {
                for (int i = 0; i < getMembers().length; i++) {
                    if (getMembers()[i] instanceof TotalMember && getMembers()[i].getEdgeTreeNode() != null) {
                        // A TotalMember with no parent node gives null, as does a row with no such
                        // member.
                        EdgeTreeNode etnParent = getMembers()[i].getEdgeTreeNode().getParent();
                        return etnParent != null ? etnParent.getChildren() : null;
                    }
                }
            }
            return null;
        }

        /**
         * Sort the post-cube aggregates on the basis of the TotalMember cousin order.
         * 
         * 
         * @return A sorted post-cube aggregate list, or null if there are no post-cube aggregates.
         */
        private List<Map<String, Object>> sortPostCubeAggs() throws TransformException {
            // Without siblings the collected order is returned as is, including null when nothing
            // was aggregated.
            List<EdgeTreeNode> etn = getTotalMemberParentChildren();
            if (etn == null) { // no TotalMember siblings: keep the collected order.
                return m_postCubeAggs;
            }
            // Works on a copy so that matched entries can be removed without changing
            // m_postCubeAggs.
            List<Map<String, Object>> pcaCopy = new ArrayList<Map<String, Object>>();
            pcaCopy.addAll(m_postCubeAggs);
            List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>(); // the sorted list
            QDRLite qdr = null;
            // Siblings are visited in tree order, and each collects the entries that cover its
            // layer-member pair.
            for (EdgeTreeNode node : etn) {
                qdr = new QDRLite();
                // The probe key holds only this sibling's layer and member value.
                qdr.addDimMemberPair(node.getLayerName(), node.getMember().getValue());
                QDRLite tempQDR = null;
                List<Map<String, Object>> removeList = new ArrayList<Map<String, Object>>();
                // Example: siblings East and West with entries [West-row, East-row, other] give
                // [East-row, West-row, other].
                for (Map<String, Object> paQDR : pcaCopy) {
                    tempQDR = new QDRLite(paQDR);
                    if (tempQDR.isSupersetOf(qdr)) {
                        retList.add(paQDR);
                        removeList.add(paQDR);
                    }
                }
                // Removal after the scan keeps each entry from being placed under two siblings.
                for (Map<String, Object> paQDR : removeList) {
                    pcaCopy.remove(paQDR);
                }
            }
            // Entries matching no sibling come last, in their collected order.
            retList.addAll(pcaCopy); // any post-cube aggs for members on other edges
            return retList;
        }

        /**
         * Returns the value for the given type. Requests for key paths, rows and aggregate collections first cause the
         * aggregation to be performed.
         */
        @Override
        public Object getData(String type) throws TransformException {
            // Every total cell answers "dataIsTotal" with true, without aggregating.
            if (type.equals("dataIsTotal")) {
                return true;
            }
            // If we haven't gotten a value yet and we want one that needs aggregating
            // to acquire, perform the aggregation first.
            else if ((type.equals("dataKeyPath") || type.equals("dataRowKey") || type.equals("dataRow") || 
                type.equals(CELL_AGGS) || type.equals("dataAggregates") || type.equals("aggregateCollection")) && !m_actualValueGotten) {
                // cause the internal cube data to be initialized by getting the actual
                // value (for the value layer)
                getActualValue("dataValue");
            }

            // The collections below are filled as a side effect of aggregate, so the value request
            // above must run first.
            if (type.equals("dataKeyPath")) {

                return m_keyPaths;

            } else if (type.equals("dataRowKey")) {

                return m_rowKeys;

            } else if (type.equals("dataRow")) {

                return m_rowObjects;

            } else if (type.equals(CELL_AGGS)) {

                return m_aggregates;

            } else if (type.equals("dataAggregates")) {
                // Built once and kept; later aggregation does not rebuild it.
                if (m_pureQDRAggs == null) {
                    m_pureQDRAggs = _getPureQDR();
                }
                return m_pureQDRAggs;

            } else if (type.equals("aggregateCollection")) {

                // Sorted again on every request, against the current sibling order.
                return sortPostCubeAggs();

            } else if (type.equals("aggType")) {
                // Reports the type of the "dataValue" layer. Before any value request there is no
                // accumulator, so this returns NONE without aggregating.
                LayerValue lv = _getLayerValue("dataValue");
                if (lv != null && lv.m_aggType != null) {
                    return lv.m_aggType.toString();
                } else {
                    return AggType.NONE.toString();
                }
            }

            // Every other type, raw or formatted, goes through the cached, lazily aggregated path.
            return getActualValue(type);
        }

        /**
         * Store the value in the cache. Return the value for caller convenience.
         * 
         * @param value The gotten, real value
         * @return The value, real
         */
        private Object cacheIt(Object value, String type) {
            // Stores null as the marker so that a cached null is still a cache hit.
            m_valCache.put(type, (value == null ? TransformUtils.m_nullMarker : value)); // temporary cache for repeat
            // on-demand calls
            return value;
        }

        /**
         * Perform actual requested aggregation.
         * 
         * @param type
         * @return
         * @throws TransformException
         */
         private Object getActualValue(String type) throws TransformException {
             // Set first so that getData stops forcing aggregation, whatever branch follows.
             m_actualValueGotten = true;
             
            // Values are cached per type; a null marker stands for a cached null.
            Object val = m_valCache.get(type);
            // A hit returns at once; the marker stands for a cached null.
            if (val != null) {
                return val instanceof TransformUtils.NullMarker ? null : val; // if non-null value found, return it; a NULL marker is a
                // cached null

            } else if (!m_agged) {
                // All queued constituents are folded into the accumulators in queue order, once
                // per cell.
                for (CellStruct cs : m_cells) {
                    aggregate(cs);
                }
                // Later calls skip straight to the accumulators.
                m_agged = true;
            }
            // A layer that no constituent reached has no accumulator and falls back to the
            // template cell.
            LayerValue lv = _getLayerValue(type);
            if (lv != null) {

                // The type was set during aggregation on this layer's first constituent.
                switch (lv.m_aggType) {
                case AVERAGE:
                    // A kept text value cannot be averaged, so the result is null.
                    if (lv.m_value instanceof String) {
                        return cacheIt(null, type);
                    }
                    // Example: Integer values 2, 3 and 5 sum to Long 10 with count 3, and div
                    // gives Double 3.333.... All-null constituents give null.
                    Object retVal = div(lv.m_value, lv.m_count);
                    if (type.equals("dataFormattedValue")) {
                        // If it needs formatting, return the formatted value.
                        TotalData totalData = getTotalData();
                        // The formatted average is returned without caching, so it is formatted
                        // again on each request.
                        if (totalData != null) {
                            return totalData.getFormattedData(retVal, m_columnName, lv.m_aggType);
                        }
                    }
                    return cacheIt(retVal, type);

                case COUNT:
                    if (type.equals("dataFormattedValue")) {
                        // If it needs formatting, return the formatted value.
                        TotalData totalData = getTotalData();
                        if (totalData != null) {
                            return cacheIt(totalData.getFormattedData(lv.m_count, m_columnName, lv.m_aggType), type);
                        }
                    }
                    // The count is a Long of non-null constituents.
                    return cacheIt(lv.m_count, type);

                case MEDIAN: 
                    // The median is recomputed from the collected values and cached per type.
                    ColumnValues _sorted = new ColumnValues(m_sortedVals.toArray(new ColumnValue[0]));
                    return cacheIt(_sorted.getMedian(), type);
                case STDDEV:
                case VARIANCE:
                    // Computed once and stored in m_statVal, so raw and formatted requests share
                    // one result.
                    if (lv.m_statVal == null) {
                        // No non-null constituents gives null.
                        if (lv.m_count == 0l) {
                            return cacheIt(null, type);
                        }
                        Object sum = lv.m_value;
                        long count = lv.m_count;
                        Object mean = div(sum, count);
                        Object sumOfSquares = lv.m_value2;
                        // Population variance: (sum of squares - sum * mean) / count.
                        Object variance = variance(sumOfSquares, sum, mean, count);
                        // VARIANCE keeps the variance; STDDEV takes its square root.
                        if (lv.m_aggType == AggType.VARIANCE) {
                            lv.m_statVal = variance;
                        } else {
                            lv.m_statVal = sqrt(variance);
                        }
                        // Now that the value is set, we don't need these values anymore.
                        lv.m_count = null;
                        // The inputs are cleared once the statistic is stored; m_statVal is the
                        // only result from here on.
                        lv.m_value = null;
                        lv.m_value2 = null;
                    }
                    // The formatter receives the statistic, the measure name and the type.
                    if (type.equals("dataFormattedValue")) {
                        // If it needs formatting, return the formatted value.
                        TotalData totalData = getTotalData();
                        if (totalData != null) {
                            return cacheIt(totalData.getFormattedData(lv.m_statVal, m_columnName, lv.m_aggType), type);
                        }
                    }
                    return cacheIt(lv.m_statVal, type);

                case FIRST:
                case LAST:
                    // Builds the key of the first or last sibling cell from the stored location
                    // and reads the requested type from that cell. The result is not cached.
                    QDRLite qdr = _buildFirstLastQDR(lv.m_aggType);
                    // Needs the location kept by mustKeepRowCol; the cell is looked up in the
                    // projection this row appears in.
                    DataCellInterface ci = m_projection.getData(qdr);
                    if (ci != null) {
                        return ci.getData(type);
                    }
                    return null;
                // The components become cube rows; without components the result is null.
                case CUBE: // Cube - this should only get done if we need it as a subcube.
                    if (m_aggregates != null) {
                        // A new iterator is created over the shared component list on each
                        // uncached request.
                        PairRowIteratorImpl iter = new PairRowIteratorImpl(m_aggregates);
                        // The formatted value is a cubic data accessor over a result table built
                        // from the subcube projection.
                        if (type.equals("dataFormattedValue")) {
                            return cacheIt(new RowBasedCubicDataAccess(new ResultTable(_getSubCubeProjection(iter))), type);
                        }
                        // The raw value is the row iterator itself.
                        return cacheIt(iter, type);
                    }
                    return cacheIt(null, type);
                // SUM, MIN, MAX, NONE and CUSTOM keep their result in m_value and return it
                // directly.
                default: // NONE, SUM, MIN, MAX, CUSTOM
                    if (type.equals("dataFormattedValue")) {
                        // If it needs formatting, return the formatted value.
                        TotalData totalData = getTotalData();
                        if (totalData != null) {
                            return cacheIt(totalData.getFormattedData(lv.m_value, m_columnName, lv.m_aggType), type);
                        }
                    }
                    return cacheIt(lv.m_value, type);
                }
            } else { // if there is no LayerValue (no aggregates apply - call internal impl)
                // No accumulator means no aggregation applied, so the template cell's own value is
                // returned and cached.
                return cacheIt(m_internalImpl.getData(type), type);
            }
        }

        /**
         * Given a numerical value, return its square root.
         * 
         * @param val
         * @return
         */
        private Object sqrt(Object val) {
            // Plain wrappers give a Double through Math.sqrt.
            if (val instanceof Integer) {
                return Math.sqrt(((Integer)val).doubleValue());
            } else if (val instanceof Long) {
                return Math.sqrt(((Long)val).doubleValue());
            } else if (val instanceof Float) {
                return Math.sqrt(((Float)val).doubleValue());
            } else if (val instanceof Double) {
                return Math.sqrt(((Double)val).doubleValue());
            } else if (val instanceof BigInteger) {
                // Big types are rooted in double precision and returned as BigDecimal.
                return BigDecimal.valueOf(Math.sqrt(((BigInteger)val).doubleValue()));
            } else if (val instanceof BigDecimal) {
                return BigDecimal.valueOf(Math.sqrt(((BigDecimal)val).doubleValue()));
            } else {
                try {
                    if (val instanceof NUMBER) {
                        // NUMBER uses its own sqroot; any other type gives null.
                        return ((NUMBER)val).sqroot();
                    } else {
                        return null;
                    }
                } catch (SQLException e) {
                    throw new TransformRuntimeException(e.getMessage(), e);
                }
            }
        }

        /**
         * Given the sum of the squares of the values, the sum of the values, their mean and the number of values,
         * calculates the variance.
         * 
         * @param sumOfSquares
         * @param sum
         * @param mean
         * @param count
         * @return
         */
        private Object variance(Object sumOfSquares, Object sum, Object mean, long count) {
            // A BigInteger sum pairs with the BigDecimal mean produced by div.
            if (sum instanceof BigInteger) { // the mean of a BigInteger sum is a BigDecimal
                BigDecimal bigSumSquares = new BigDecimal((BigInteger)sumOfSquares);
                BigDecimal bigSum = new BigDecimal((BigInteger)sum);
                BigDecimal bigMean = (BigDecimal)mean;
                BigDecimal product = bigSum.multiply(bigMean);
                BigDecimal numerator = bigSumSquares.subtract(product);
                // Example: BigInteger 2 and 4 give sum 6, sum of squares 20 and mean 3, so (20 -
                // 18) / 2 = 1, rounded to DECIMAL32 (7 significant digits).
                return numerator.divide(BigDecimal.valueOf(count), MathContext.DECIMAL32);
            } else if (sum instanceof BigDecimal) {
                BigDecimal bigSumSquares = (BigDecimal)sumOfSquares;
                BigDecimal bigSum = (BigDecimal)sum;
                BigDecimal bigMean = (BigDecimal)mean;
                BigDecimal product = bigSum.multiply(bigMean);
                BigDecimal numerator = bigSumSquares.subtract(product);
                return numerator.divide(BigDecimal.valueOf(count), MathContext.DECIMAL32);
            } else if (sum instanceof NUMBER) {
                try {
                    NUMBER bigSumSquares = (NUMBER)sumOfSquares;
                    NUMBER bigSum = (NUMBER)sum;

                    NUMBER bigMean = (NUMBER)mean;
                    NUMBER product = bigSum.mul(bigMean);
                    NUMBER numerator = bigSumSquares.sub(product);
                    return numerator.div(new NUMBER(count));
                } catch (SQLException e) {
                    throw new TransformRuntimeException(e.getMessage(), e);
                }
            }
            else if (sum instanceof Number) {
                // Plain Number types are computed in double; for 2 and 4: (20.0 - 6.0 * 3.0) / 2 =
                // 1.0.
                return (((Number)sumOfSquares).doubleValue() -
                        (((Number)sum).doubleValue() * ((Number)mean).doubleValue())) / count;
            } // else 
            return null; // this does not compute!
        }

        private QDRLite _buildPageEdges(Cube.PageRowInfo pri, QDRLite qdr) throws TransformException {
            // No page info or no page members leaves the key unchanged.
            if ((pri == null) || (pri.getMembers() == null)) { // case of no pages
                return qdr; // no page members to add
            }
            // else
            MemberInterface[][][] pageVals = pri.getMembers();
            // Page members are indexed by edge, then slot, then layer value.
            for (int e = 0; e < pageVals.length; e++) {
                if (pageVals[e] == null) {
                    continue;
                }
                // else
                for (int m = 0; m < pageVals[e].length; m++) {
                    // When measures are given, slot m is used only if its measure equals this
                    // cell's measure, so other measures' page members stay out of the key.
                    if (pageVals[e][m] == null ||
                        (pri.getMeasures() != null && !pri.getMeasures()[m].equals(m_internalImpl.getData("dataTypeColumn")))) {
                        continue;
                    }
                    // else
                    for (int v = 0; v < pageVals[e][m].length; v++) {
                        // Each page member adds its layer name and value.
                        qdr.addDimMemberPair(pageVals[e][m][v].getEdgeTreeNode().getLayerName(),
                                             pageVals[e][m][v].getValue());
                    }
                }
            }
            return qdr;
        }

        /**
         * Given one edge and the layer through which to acquire this data, create a partial grouping key from the constants and
         * the values of the edge.
         *
         *
         * @param rowInfo    The RowInfo for the edge to be included in the aggregation.
         * @param layer      The layer within this edge through which to move
         * @param aggType    The method by which to traverse the siblings' hierarchy (FIRST or LAST).
         * @param qdr        The (possibly-already-populated) grouping key
         * @return The grouping key, with the previously-added dimension-member pairs as well as those created by this invocation.
         */
        private QDRLite _buildEdge(RowInfo[] rowInfo, int layer, AggType aggType,
                                   QDRLite qdr) throws TransformException {
            // Walks each RowInfo of one edge and adds a layer-member pair per layer to the key.
            if (rowInfo != null) {
                for (int i = 0; i < rowInfo.length; i++) {
                    // Is this a column we're currently aggregating, or one that is just holding a value?
                    String meas = (String)m_internalImpl.getData("dataTypeColumn");
                    // A RowInfo with no measure, or with this cell's measure, contributes;
                    // RowInfos of other measures are skipped.
                    if (rowInfo[i].getMeasure() == null ||
                        (meas != null && meas.equals(rowInfo[i].getMeasure()))) {
                        // Full values list one member per layer, in layer order; null slots are
                        // handled below.
                        MemberInterface[] members = rowInfo[i].getFullValues();
                        if (members != null) {
                            EdgeTreeNode node = null;
                            EdgeTreeNode parent = null;
                            MemberInterface last = null; // the latest non-null member on this edge.
                            // Example with layers [Year, Quarter], aggregation on layer 1, FIRST,
                            // and members [2020, total]: m=0 adds Year:2020, and m=1 takes the
                            // parent of the total's node (2020) and adds its first child, such as
                            // Q1.
                            for (int m = 0; m < members.length; m++) {
                                // Layer -1 marks the edge that is not aggregated, so all of its
                                // layers take the else branch and copy real members.
                                if (layer != -1 && m >= layer) { // if on the agg column meant to be first/last: else it's
                                    // an agg column, not on our side of hierarchy
                                    // or layer is -1
                                    if (members[m] != null) {
                                        // At or below the aggregated layer, the sibling set is the
                                        // children of the member's parent.
                                        parent = members[m].getEdgeTreeNode().getParent();
                                    } else {
                                        parent = node;
                                    }
                                    if (parent != null) {
                                        // FIRST takes the first child and LAST the last; below the
                                        // aggregated layer this descends along first or last
                                        // children.
                                        if (aggType == AggType.FIRST) {
                                            node = parent.getFirstChild(layer > -1);
                                        } else { // aggType is AggType.LAST
                                            node = parent.getLastChild(layer > -1);
                                        }
                                    }
                                } else {
                                    // A null slot reuses the node of the last non-null member seen
                                    // on this edge.
                                    if (members[m] == null) { // null members found only above TotalRow layers
                                        node = last.getEdgeTreeNode();
                                    } else {
                                        node = members[m].getEdgeTreeNode();
                                        last = members[m];
                                    }
                                }
                                // A layer that yields no node adds no pair.
                                if (node != null) {
                                    qdr.addDimMemberPair(node.getLayerName(), node.getMember().getValue());
                                }
                            }
                        } // members != null
                    } // measure == null or this RowInfo's measure is the underlying measure.
                } // edges loop - adding real and placeholder members as we expand through the edges.
            }
            return qdr;
        }

        private QDRLite _buildFirstLastQDR(AggType aggType) throws TransformException {
            AggWhat[] cols = m_spec.getColumnsToAggregate();
            // No aggregated columns means no key, and null is passed to the projection lookup.
            if (cols == null || cols.length <= 0) {
                return null;
            }
            // Otherwise get the layer and the edge.
            int[] edgeLayer = cols[0].getEdgeAndLayer(m_projection.getLayout());
            // Since there is only one column designated for aggregation, we assume that it is
            // the current one for which the user is getting aggregates.
            if (edgeLayer[0] == -1 || edgeLayer[0] >= 2) {
                // an invalid edge
                return null;
            }
            // Otherwise
            QDRLite qdr = new QDRLite((String)null);

            // Only cols[0] is used. The edge holding it walks first/last siblings from its layer,
            // and the other edge gets -1 and copies its members; m_row is axis 1 and m_column is
            // axis 0.
            qdr = _buildEdge(m_row, (edgeLayer[0] == 1 ? edgeLayer[1] : -1), aggType, qdr); // -1 for horizontal agg (the
            // column edge)
            qdr = _buildEdge(m_column, (edgeLayer[0] == 0 ? edgeLayer[1] : -1), aggType, qdr); // -1 for vertical agg (the
            // row edge)
            qdr = _buildPageEdges(m_pri, qdr);
            // The key covers row edge, column edge and page members.
            return qdr;
        }

        // The fields of this type are the constituents of the value aggregates.
        private class LayerValue {
            /**
             * Running sum, min or max, or the single value kept for NONE and non-numeric input.
             */
            protected Object  m_value     = null;
            /**
             * Set once a value has been taken under the NONE or non-numeric rules; a second one
             * then clears m_value.
             */
            protected boolean m_seenValue = false;
            /**
             * Running sum of squares for STDDEV and VARIANCE.
             */
            protected Object  m_value2    = null;
            /**
             * Cached variance or standard deviation, set on first request.
             */
            Object m_statVal = null;
            /**
             * Count of non-null values for AVERAGE, COUNT, STDDEV and VARIANCE.
             */
            protected Long    m_count     = 0l;
            /**
             * Type chosen once by getAggType, then reused for every constituent and in
             * getActualValue.
             */
            protected AggType m_aggType   = null;

            // no arg constructor
            public LayerValue() {
                super();
            }

            public LayerValue(Object value, boolean seenValue, Object value2, Object statVal, Long count, AggType aggType) {
                super();
                m_value = value;
                m_seenValue = seenValue;
                m_value2 = value2;
                m_statVal = statVal;
                m_count = count;
                m_aggType = aggType;
            }

            @Override
            public Object clone() throws CloneNotSupportedException {
                // Copies the fields; the value objects themselves are shared.
                return new LayerValue(m_value, m_seenValue, m_value2, m_statVal, m_count, m_aggType);
            }
        }

        protected void countValue(Object newVal, LayerValue lv) {
            // Null values are not counted.
            if (newVal != null) {
                lv.m_count++;
            }
        }

        // min: for numerical types. string and date are unhandled.
        @SuppressWarnings("unchecked")
        protected Object min(Object oper1, Object oper2) {
            // A null operand yields the other one; two nulls fall through every branch and give
            // null.
            if (oper1 == null && oper2 != null) {
                return oper2;
            } else if (oper1 != null && oper2 == null) {
                return oper1;
            }
            // The result is widened to the wider operand type. Example: Integer 3 and Long 5 give
            // Long 3.
            if (oper1 instanceof Integer) {
                int val1 = ((Integer)oper1).intValue();
                if (oper2 instanceof Integer) {
                    return Math.min(val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.min((long)val1, ((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.min((float)val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.min((double)val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    // Short and Byte pairs come back as Integer, because Math.min has no short or
                    // byte overload.
                    return Math.min(val1, ((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return Math.min(val1, ((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    // Big types keep their own class in the result.
                    return ((BigInteger)oper2).min(BigInteger.valueOf(val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).min(BigDecimal.valueOf((long)val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            // A NUMBER second operand is compared by TransformUtils.min and
                            // returned as BigDecimal.
                            return ((NUMBER)TransformUtils.min(oper2, new NUMBER(val1))).bigDecimalValue();
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof Long) {
                long val1 = ((Long)oper1).longValue();
                if (oper2 instanceof Integer) {
                    return Math.min(val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.min(val1, ((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.min((float)val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.min((double)val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return Math.min(val1, ((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return Math.min(val1, ((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).min(BigInteger.valueOf(val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).min(BigDecimal.valueOf((long)val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)TransformUtils.min(oper2, new NUMBER(val1))).bigDecimalValue();
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof Float) {
                float val1 = ((Float)oper1).floatValue();
                if (oper2 instanceof Integer) {
                    return Math.min(val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.min(val1, (float)((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.min(val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.min((double)val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return Math.min(val1, ((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return Math.min(val1, ((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).min(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).min(BigDecimal.valueOf(val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)TransformUtils.min(oper2, new NUMBER(val1))).bigDecimalValue();
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof Double) {
                double val1 = ((Double)oper1).doubleValue();
                if (oper2 instanceof Integer) {
                    return Math.min(val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.min(val1, (double)((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.min(val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.min(val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return Math.min(val1, (double)((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return Math.min(val1, (double)((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).min(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).min(BigDecimal.valueOf(val1));
                } else if (oper2 instanceof NUMBER) {
                    try {
                        return ((NUMBER)TransformUtils.min(oper2, new NUMBER(val1))).bigDecimalValue();
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof Short) {
                short val1 = ((Short)oper1).shortValue();
                if (oper2 instanceof Integer) {
                    return Math.min((int)val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.min((long)val1, ((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.min((float)val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.min((double)val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return Math.min((short)val1, ((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return Math.min(val1, ((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).min(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).min(BigDecimal.valueOf((long)val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)TransformUtils.min(oper2, new NUMBER(val1))).bigDecimalValue();
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof Byte) {
                byte val1 = ((Byte)oper1).byteValue();
                if (oper2 instanceof Integer) {
                    return Math.min((int)val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.min((long)val1, ((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.min((float)val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.min((double)val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return Math.min((short)val1, ((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return Math.min((byte)val1, ((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).min(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).min(BigDecimal.valueOf((long)val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)TransformUtils.min(oper2, new NUMBER(val1))).bigDecimalValue();
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof BigInteger) {
                BigInteger val1 = (BigInteger)oper1;
                if (oper2 instanceof Integer) {
                    return val1.min(BigInteger.valueOf(((Integer)oper2).intValue()));
                } else if (oper2 instanceof Long) {
                    return val1.min(BigInteger.valueOf(((Long)oper2).longValue()));
                } else if (oper2 instanceof Float) {
                    // Floating operands are cut to long before being compared with a BigInteger,
                    // so fractions are lost.
                    return val1.min(BigInteger.valueOf((long)((Float)oper2).floatValue()));
                } else if (oper2 instanceof Double) {
                    return val1.min(BigInteger.valueOf((long)((Double)oper2).doubleValue()));
                } else if (oper2 instanceof Short) {
                    return val1.min(BigInteger.valueOf(((Short)oper2).shortValue()));
                } else if (oper2 instanceof Byte) {
                    return val1.min(BigInteger.valueOf(((Byte)oper2).byteValue()));
                } else if (oper2 instanceof BigInteger) {
                    return val1.min((BigInteger)oper2);
                } else if (oper2 instanceof BigDecimal) {
                    return val1.min(BigInteger.valueOf((long)((BigDecimal)oper2).longValue()));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)TransformUtils.min(oper2, new NUMBER(val1))).bigDecimalValue();
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof BigDecimal) {
                BigDecimal val1 = (BigDecimal)oper1;
                if (oper2 instanceof Integer) {
                    return val1.min(BigDecimal.valueOf(((Integer)oper2).intValue()));
                } else if (oper2 instanceof Long) {
                    return val1.min(BigDecimal.valueOf(((Long)oper2).longValue()));
                } else if (oper2 instanceof Float) {
                    return val1.min(BigDecimal.valueOf(((Float)oper2).floatValue()));
                } else if (oper2 instanceof Double) {
                    return val1.min(BigDecimal.valueOf(((Double)oper2).doubleValue()));
                } else if (oper2 instanceof Short) {
                    return val1.min(BigDecimal.valueOf(((Short)oper2).shortValue()));
                } else if (oper2 instanceof Byte) {
                    return val1.min(BigDecimal.valueOf(((Byte)oper2).byteValue()));
                } else if (oper2 instanceof BigInteger) {
                    return val1.min(new BigDecimal((BigInteger)oper2));
                } else if (oper2 instanceof BigDecimal) {
                    return val1.min((BigDecimal)oper2);
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)TransformUtils.min(oper2, new NUMBER(val1))).bigDecimalValue();
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof NUMBER) {
                try {
                    NUMBER val1 = (NUMBER)oper1;
                    if (oper2 instanceof Integer) {
                        // A NUMBER first operand keeps the result as returned by
                        // TransformUtils.min, without BigDecimal conversion.
                        return TransformUtils.min(val1, new NUMBER(((Integer)oper2).intValue()).intValue());
                    } else if (oper2 instanceof Long) {
                        return TransformUtils.min(val1, new NUMBER(((Long)oper2).longValue()));
                    } else if (oper2 instanceof Float) {
                        return TransformUtils.min(val1, new NUMBER(((Float)oper2).floatValue()));
                    } else if (oper2 instanceof Double) {
                        return TransformUtils.min(val1, new NUMBER(((Double)oper2).doubleValue()));
                    } else if (oper2 instanceof Short) {
                        return TransformUtils.min(val1, new NUMBER(((Short)oper2).shortValue()));
                    } else if (oper2 instanceof Byte) {
                        return TransformUtils.min(val1, new NUMBER(((Byte)oper2).byteValue()));
                    } else if (oper2 instanceof BigInteger) {
                        return TransformUtils.min(val1, new NUMBER((BigInteger)oper2));
                    } else if (oper2 instanceof BigDecimal) {
                        return TransformUtils.min(val1, new NUMBER((BigDecimal)oper2));
                    } else if (oper2 instanceof NUMBER) {
                        return TransformUtils.min(oper2, val1);
                    }
                } catch (SQLException e) {
                    throw new TransformRuntimeException(e.getMessage(), e);
                }
            }

            // Non-numeric or unmatched operand types give null.
            return null;
        }

        @SuppressWarnings("unchecked")
        protected Object max(Object oper1, Object oper2) {
            // Mirrors min in null handling and widening. NUMBER pairs are returned straight from
            // TransformUtils.max, never converted to BigDecimal.
            if (oper1 == null && oper2 != null) {
                return oper2;
            } else if (oper1 != null && oper2 == null) {
                return oper1;
            }
            if (oper1 instanceof Integer) {
                int val1 = ((Integer)oper1).intValue();
                if (oper2 instanceof Integer) {
                    return Math.max(val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.max((long)val1, ((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.max((float)val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.max((double)val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return Math.max(val1, ((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return Math.max(val1, ((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).max(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).max(BigDecimal.valueOf((long)val1));
                } else if (oper2 instanceof NUMBER) {
                    // A NUMBER second operand is compared by TransformUtils.max, with the first
                    // operand passed unconverted.
                    return TransformUtils.max(oper2, val1);
                }
            } else if (oper1 instanceof Long) {
                long val1 = ((Long)oper1).longValue();
                if (oper2 instanceof Integer) {
                    return Math.max(val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.max(val1, ((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.max((float)val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.max((double)val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return Math.max(val1, ((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return Math.max(val1, ((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).max(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).max(BigDecimal.valueOf((long)val1));
                } else if (oper2 instanceof NUMBER) {
                    return TransformUtils.max(oper2, val1);
                }
            } else if (oper1 instanceof Float) {
                float val1 = ((Float)oper1).floatValue();
                if (oper2 instanceof Integer) {
                    return Math.max(val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.max(val1, (float)((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.max(val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.max((double)val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Byte) {
                    return Math.max(val1, ((Byte)oper2).byteValue());
                } else if (oper2 instanceof Short) {
                    return Math.max(val1, ((Short)oper2).shortValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).max(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).max(BigDecimal.valueOf(val1));
                } else if (oper2 instanceof NUMBER) {
                    return TransformUtils.max(oper2, val1);
                }
            } else if (oper1 instanceof Double) {
                double val1 = ((Double)oper1).doubleValue();
                if (oper2 instanceof Integer) {
                    return Math.max(val1, (double)((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.max(val1, (double)((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.max(val1, (double)((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.max(val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Byte) {
                    return Math.max(val1, (double)((Byte)oper2).byteValue());
                } else if (oper2 instanceof Short) {
                    return Math.max(val1, (double)((Short)oper2).shortValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).max(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).max(BigDecimal.valueOf(val1));
                } else if (oper2 instanceof NUMBER) {
                    return TransformUtils.max(oper2, val1);
                }
            } else if (oper1 instanceof Short) {
                short val1 = ((Short)oper1).shortValue();
                if (oper2 instanceof Integer) {
                    return Math.max((int)val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.max((long)val1, ((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.max((float)val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.max((double)val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return Math.max((short)val1, ((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return Math.max(val1, ((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).max(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).max(BigDecimal.valueOf((long)val1));
                } else if (oper2 instanceof NUMBER) {
                    return TransformUtils.max(oper2, val1);
                }
            } else if (oper1 instanceof Byte) {
                byte val1 = ((Byte)oper1).byteValue();
                if (oper2 instanceof Integer) {
                    return Math.max((int)val1, ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return Math.max((long)val1, ((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return Math.max((float)val1, ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) {
                    return Math.max((double)val1, ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return Math.max((short)val1, ((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return Math.max((byte)val1, ((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).max(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).max(BigDecimal.valueOf((long)val1));
                } else if (oper2 instanceof NUMBER) {
                    return TransformUtils.max(oper2, val1);
                }
            } else if (oper1 instanceof BigInteger) {
                BigInteger val1 = (BigInteger)oper1;
                if (oper2 instanceof Integer) {
                    return val1.max(BigInteger.valueOf(((Integer)oper2).intValue()));
                } else if (oper2 instanceof Long) {
                    return val1.max(BigInteger.valueOf(((Long)oper2).longValue()));
                } else if (oper2 instanceof Float) {
                    return val1.max(BigInteger.valueOf((long)((Float)oper2).floatValue()));
                } else if (oper2 instanceof Double) {
                    return val1.max(BigInteger.valueOf((long)((Double)oper2).doubleValue()));
                } else if (oper2 instanceof Short) {
                    return val1.max(BigInteger.valueOf(((Short)oper2).shortValue()));
                } else if (oper2 instanceof Byte) {
                    return val1.max(BigInteger.valueOf(((Byte)oper2).byteValue()));
                } else if (oper2 instanceof BigInteger) {
                    return val1.max((BigInteger)oper2);
                } else if (oper2 instanceof BigDecimal) {
                    return val1.max(BigInteger.valueOf((long)((BigDecimal)oper2).longValue()));
                } else if (oper2 instanceof NUMBER) {
                    return TransformUtils.max(oper2, val1);
                }
            } else if (oper1 instanceof BigDecimal) {
                BigDecimal val1 = (BigDecimal)oper1;
                if (oper2 instanceof Integer) {
                    return val1.max(BigDecimal.valueOf(((Integer)oper2).intValue()));
                } else if (oper2 instanceof Long) {
                    return val1.max(BigDecimal.valueOf(((Long)oper2).longValue()));
                } else if (oper2 instanceof Float) {
                    return val1.max(BigDecimal.valueOf(((Float)oper2).floatValue()));
                } else if (oper2 instanceof Double) {
                    return val1.max(BigDecimal.valueOf(((Double)oper2).doubleValue()));
                } else if (oper2 instanceof Short) {
                    return val1.max(BigDecimal.valueOf(((Short)oper2).shortValue()));
                } else if (oper2 instanceof Byte) {
                    return val1.max(BigDecimal.valueOf(((Byte)oper2).byteValue()));
                } else if (oper2 instanceof BigInteger) {
                    return val1.max(new BigDecimal((BigInteger)oper2));
                } else if (oper2 instanceof BigDecimal) {
                    return val1.max((BigDecimal)oper2);
                } else if (oper2 instanceof NUMBER) {
                    return TransformUtils.max(oper2, val1);
                }
            } else if (oper1 instanceof NUMBER) {
                try {
                    NUMBER val1 = (NUMBER)oper1;
                    if (oper2 instanceof Integer) {
                        return TransformUtils.max(val1, new NUMBER(((Integer)oper2).intValue()).intValue());
                    } else if (oper2 instanceof Long) {
                        return TransformUtils.max(val1, new NUMBER(((Long)oper2).longValue()));
                    } else if (oper2 instanceof Float) {
                        return TransformUtils.max(val1, new NUMBER(((Float)oper2).floatValue()));
                    } else if (oper2 instanceof Double) {
                        return TransformUtils.max(val1, new NUMBER(((Double)oper2).doubleValue()));
                    } else if (oper2 instanceof Short) {
                        return TransformUtils.max(val1, new NUMBER(((Short)oper2).shortValue()));
                    } else if (oper2 instanceof Byte) {
                        return TransformUtils.max(val1, new NUMBER(((Byte)oper2).byteValue()));
                    } else if (oper2 instanceof BigInteger) {
                        return TransformUtils.max(val1, new NUMBER((BigInteger)oper2));
                    } else if (oper2 instanceof BigDecimal) {
                        return TransformUtils.max(val1, new NUMBER((BigDecimal)oper2));
                    } else if (oper2 instanceof NUMBER) {
                        return TransformUtils.max(oper2, val1);
                    }
                } catch (SQLException e) {
                    throw new TransformRuntimeException(e.getMessage(), e);
                }
            }

            return null;
        }

        @SuppressWarnings("unchecked")
        protected Object sum(Object oper1, Object oper2) {
            // One null operand yields the other, so a running total starts from its first non-null
            // value.
            if (oper1 == null && oper2 != null) {
                return oper2;
            } else if (oper1 != null && oper2 == null) {
                return oper1;
            }
            // Result types widen by operand pair: integral pairs give Long, and floating pairs
            // give Float or Double depending on the pair.
            if (oper1 instanceof Integer) {
                int val1 = ((Integer)(oper1)).intValue();
                if (oper2 instanceof Integer) {
                    // Two Integers are added as long, so 2,000,000,000 + 2,000,000,000 gives Long
                    // 4,000,000,000 without int overflow.
                    return (Long)((long)val1 + ((Integer)oper2).intValue());
                } else if (oper2 instanceof Long) {
                    return (Long)(val1 + (Long)oper2);
                } else if (oper2 instanceof Float) {
                    return (Double)((double)(val1 + (Float)oper2));
                } else if (oper2 instanceof Double) {
                    return (Double)((val1) + (Double)(oper2));
                } else if (oper2 instanceof Short) {
                    return (Long)((long)(val1 + (((Short)oper2).shortValue())));
                } else if (oper2 instanceof Byte) {
                    return (Long)((long)(val1 + (((Byte)oper2).byteValue())));
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).add(BigInteger.valueOf(val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).add(BigDecimal.valueOf((long)val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)oper2).add(new NUMBER(val1));
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof Long) {
                long val1 = ((Long)(oper1)).longValue(); // NOTE protected method: null check not needed
                if (oper2 instanceof Integer) { // since sum() is NULL-safe)
                    return (long)(val1 + (((Integer)oper2)).longValue());
                } else if (oper2 instanceof Long) {
                    return (Long)(val1 + (((Long)oper2)).longValue());
                } else if (oper2 instanceof Float) {
                    // long + float is float arithmetic, so this pair stays Float.
                    return val1 + ((Float)oper2).floatValue();
                } else if (oper2 instanceof Double) {
                    return (Double)(val1 + ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return (Long)(val1 + (((Short)oper2).shortValue()));
                } else if (oper2 instanceof Byte) {
                    return (Long)(val1 + (((Byte)oper2).byteValue()));
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).add(BigInteger.valueOf(val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).add(BigDecimal.valueOf(val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)oper2).add(new NUMBER(val1));
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof Float) {
                float val1 = ((Float)(oper1)).floatValue();
                if (oper2 instanceof Integer) {
                    return val1 + ((Integer)oper2).intValue();
                } else if (oper2 instanceof Long) { // NOTE protected method: null check not needed
                    return val1 + ((Long)oper2).longValue();
                } else if (oper2 instanceof Float) {
                    return val1 + ((Float)oper2).floatValue();
                } else if (oper2 instanceof Double) {
                    return (Double)(val1 + ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return (Double)((double)(val1 + ((Short)oper2).shortValue()));
                } else if (oper2 instanceof Byte) {
                    return (Double)((double)(val1 + (((Byte)oper2).byteValue())));
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).add(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).add(BigDecimal.valueOf((double)val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)oper2).add(new NUMBER(val1));
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof Double) {
                double val1 = ((Double)(oper1)).doubleValue();
                if (oper2 instanceof Integer) {
                    return val1 + ((Integer)oper2).intValue();
                } else if (oper2 instanceof Long) {
                    return (Double)(val1 + ((double)((Long)oper2).longValue()));
                } else if (oper2 instanceof Float) {
                    return (double)(val1 + ((Float)oper2).floatValue());
                } else if (oper2 instanceof Double) { // NOTE protected method: null check not needed
                    return val1 + ((Double)oper2).doubleValue();
                } else if (oper2 instanceof Short) {
                    return val1 + (((Short)oper2).shortValue());
                } else if (oper2 instanceof Byte) {
                    return val1 + (((Byte)oper2).byteValue());
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).add(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).add(BigDecimal.valueOf((double)val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)oper2).add(new NUMBER(val1));
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof Short) {
                short val1 = ((Short)(oper1)).shortValue();
                if (oper2 instanceof Integer) {
                    return (Long)((long)(val1 + ((Integer)oper2).intValue()));
                } else if (oper2 instanceof Long) { // NOTE protected method: null check not needed
                    return (Long)((long)val1 + ((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return (Double)((double)(val1 + ((Float)oper2).floatValue()));
                } else if (oper2 instanceof Double) {
                    return (Double)(val1 + ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return (Long)((long)(val1 + ((Short)oper2).shortValue()));
                } else if (oper2 instanceof Byte) {
                    return (Long)((long)(val1 + (((Byte)oper2).byteValue())));
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).add(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).add(BigDecimal.valueOf((long)val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)oper2).add(new NUMBER(val1));
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof Byte) {
                byte val1 = ((Byte)(oper1)).byteValue();
                if (oper2 instanceof Integer) {
                    return (Long)((long)(val1 + ((Integer)oper2).intValue()));
                } else if (oper2 instanceof Long) { // NOTE protected method: null check not needed
                    return (Long)((long)val1 + ((Long)oper2).longValue());
                } else if (oper2 instanceof Float) {
                    return (Double)((double)(val1 + ((Float)oper2).floatValue()));
                } else if (oper2 instanceof Double) {
                    return (Double)(val1 + ((Double)oper2).doubleValue());
                } else if (oper2 instanceof Short) {
                    return (Long)((long)(val1 + ((Short)oper2).shortValue()));
                } else if (oper2 instanceof Byte) {
                    return (Long)((long)(val1 + ((Byte)oper2).byteValue()));
                } else if (oper2 instanceof BigInteger) {
                    return ((BigInteger)oper2).add(BigInteger.valueOf((long)val1));
                } else if (oper2 instanceof BigDecimal) {
                    return ((BigDecimal)oper2).add(BigDecimal.valueOf((long)val1));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)oper2).add(new NUMBER(val1));
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof BigInteger) {
                BigInteger val1 = (BigInteger)oper1;
                if (oper2 instanceof Integer) {
                    return val1.add(BigInteger.valueOf(((Integer)oper2).intValue()));
                } else if (oper2 instanceof Long) {
                    return val1.add(BigInteger.valueOf(((Long)oper2).longValue()));
                } else if (oper2 instanceof Float) {
                    // Floating operands are cut to long before being added to a BigInteger, so
                    // fractions are dropped.
                    return val1.add(BigInteger.valueOf((long)((Float)oper2).floatValue()));
                } else if (oper2 instanceof Double) {
                    return val1.add(BigInteger.valueOf((long)((Double)oper2).doubleValue()));
                } else if (oper2 instanceof Short) {
                    return val1.add(BigInteger.valueOf(((Short)oper2).shortValue()));
                } else if (oper2 instanceof Byte) {
                    return val1.add(BigInteger.valueOf(((Byte)oper2).byteValue()));
                } else if (oper2 instanceof BigInteger) {
                    return val1.add((BigInteger)oper2);
                } else if (oper2 instanceof BigDecimal) {
                    // A BigDecimal added to a BigInteger loses its fraction through longValue.
                    return val1.add(BigInteger.valueOf(((BigDecimal)oper2).longValue()));
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)oper2).add(new NUMBER(val1));
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof BigDecimal) {
                BigDecimal val1 = (BigDecimal)oper1;
                if (oper2 instanceof Integer) {
                    return val1.add(BigDecimal.valueOf(((Integer)oper2).intValue()));
                } else if (oper2 instanceof Long) {
                    return val1.add(BigDecimal.valueOf(((Long)oper2).longValue()));
                } else if (oper2 instanceof Float) {
                    return val1.add(BigDecimal.valueOf(((Float)oper2).floatValue()));
                } else if (oper2 instanceof Double) {
                    return val1.add(BigDecimal.valueOf(((Double)oper2).doubleValue()));
                } else if (oper2 instanceof Short) {
                    return val1.add(BigDecimal.valueOf(((Short)oper2).shortValue()));
                } else if (oper2 instanceof Byte) {
                    return val1.add(BigDecimal.valueOf(((Byte)oper2).byteValue()));
                } else if (oper2 instanceof BigInteger) {
                    return val1.add(new BigDecimal((BigInteger)oper2));
                } else if (oper2 instanceof BigDecimal) {
                    return val1.add((BigDecimal)oper2);
                } else {
                    try {
                        if (oper2 instanceof NUMBER) {
                            return ((NUMBER)oper2).add(new NUMBER(val1));
                        } else {
                            return null;
                        }
                    } catch (SQLException e) {
                        throw new TransformRuntimeException(e.getMessage(), e);
                    }
                }
            } else if (oper1 instanceof NUMBER) {
                try {
                    NUMBER val1 = (NUMBER)oper1;
                    if (oper2 instanceof Integer) {
                        return val1.add(new NUMBER(((Integer)oper2).intValue()));
                    } else if (oper2 instanceof Long) {
                        return val1.add(new NUMBER(((Long)oper2).longValue()));
                    } else if (oper2 instanceof Float) {
                        return val1.add(new NUMBER(((Float)oper2).floatValue()));
                    } else if (oper2 instanceof Double) {
                        return val1.add(new NUMBER(((Double)oper2).doubleValue()));
                    } else if (oper2 instanceof Short) {
                        return val1.add(new NUMBER(((Short)oper2).shortValue()));
                    } else if (oper2 instanceof Byte) {
                        return val1.add(new NUMBER(((Byte)oper2).byteValue()));
                    } else if (oper2 instanceof BigInteger) {
                        return val1.add(new NUMBER((BigInteger)oper2));
                    } else if (oper2 instanceof BigDecimal) {
                        return val1.add(new NUMBER((BigDecimal)oper2));
                    } else if (oper2 instanceof NUMBER) {
                        return val1.add((NUMBER)oper2);
                    } else {
                        return null;
                    }
                } catch (SQLException e) {
                    throw new TransformRuntimeException(e.getMessage(), e);
                }
            } else {
                // Non-numeric first operands give null; aggregate keeps such values out of sum.
                return null;
            }
        }

        /** 
         * Average: divide given value (the total) by the given count, and return the resulting average.
         * 
         * @param oper1
         * @param oper2
         * @return
         */
        @SuppressWarnings("unchecked")
        protected Object div(Object oper1, Long oper2) {
            // The count must be non-null; it is unboxed here.
            long val2 = oper2.longValue();
            // Plain integral sums are divided in double, so Long 10 / 4 gives Double 2.5.
            if (oper1 instanceof Integer) {
                return (Double)(((Integer)oper1).intValue() / (double)val2);
            } else if (oper1 instanceof Long) {
                return (Double)(((Long)oper1).longValue() / (double)val2);
            } else if (oper1 instanceof Float) {
                // A Float sum stays Float.
                return (Float)(((Float)oper1).floatValue() / val2);
            } else if (oper1 instanceof Double) {
                return (Double)(((Double)oper1).doubleValue() / val2);
            } else if (oper1 instanceof Short) {
                return (Double)(((Short)oper1).shortValue() / (double)val2);
            } else if (oper1 instanceof Byte) {
                return (Double)(((Byte)oper1).byteValue() / (double)val2);
            } else if (oper1 instanceof BigInteger) {
                try {
                    // The exact quotient is tried first. Example: 10 / 4 gives 2.5 exactly, while
                    // 10 / 3 throws and is retried with DECIMAL32, giving 3.333333.
                    return (new BigDecimal((BigInteger)oper1).divide(BigDecimal.valueOf(val2)));
                } catch (ArithmeticException e) {
                    // thrown if result cannot be terminated in limit 
                    // (Non-terminating decimal expansion; no exact representable decimal result)
                    return (new BigDecimal((BigInteger)oper1).divide(BigDecimal.valueOf(val2),
                                                                    MathContext.DECIMAL32));
                }
            } else if (oper1 instanceof BigDecimal) {
                try {
                    // Same exact-then-rounded scheme as the BigInteger branch.
                    return (((BigDecimal)oper1).divide(BigDecimal.valueOf(val2)));
                } catch (ArithmeticException e) {
                    // thrown if result cannot be terminated in limit 
                    // (Non-terminating decimal expansion; no exact representable decimal result)
                    return (((BigDecimal)oper1).divide(BigDecimal.valueOf(val2),
                                                     MathContext.DECIMAL32));
                }
            } else if (oper1 instanceof NUMBER) {
                try {
                    // NUMBER divides by a NUMBER count, and its SQLException becomes a runtime
                    // exception.
                    return ((NUMBER)oper1).div(new NUMBER(val2));
                } catch (SQLException e) {
                    throw new TransformRuntimeException(e.getMessage(), e);
                }
            } else {
                return null;
            }
        }

        protected boolean isGroupingMatch(QDRLite qdr, QDRLite groupingKey) {
            // The method's key matches when isSupersetOf reports it as a superset of the extended
            // grouping key.
            return qdr.isSupersetOf(groupingKey); // "has the ability to be a subcube of..."
        }

        protected AggType getAggType(QDRLite groupingKey,
                                     LayerValue lv, String layerType) throws TransformException {
            // The type is fixed by the first call per accumulator, so the first constituent's
            // grouping key decides it for the whole layer.
            if (lv.m_aggType != null) {
                // calculate once
                return lv.m_aggType;
            }
            AggMethod[] methods = m_spec.getAggMethods();
            // No methods means NONE: single values are kept and nothing is combined.
            if (methods == null) {
                lv.m_aggType = AggType.NONE;
                return lv.m_aggType;
            }
            // else have methods
            QDRLite qdr = null;
            // The data type column of the internal cell is paired with the data layer
            // for the comparison with each method's qdr.
            String measColName = (String)m_internalImpl.getData("dataTypeColumn");
            try {
                // Methods are tried in order, and the first that applies wins.
                for (int i = 0; i < methods.length; i++) {
                    qdr = methods[i].getQDRLite();
                    // A method with no key applies to every cell.
                    if (qdr == null) {
                        lv.m_aggType = methods[i].getAggType(layerType);
                        return lv.m_aggType;
                    } else {
                        // The grouping key is cloned so that adding the data-layer pair does not
                        // change the constituent's own key.
                        QDRLite groupingKeyClone = (QDRLite)groupingKey.clone();
                        LayerInterface li = m_projection.getDataLayer();
                        // The key is extended with data layer -> this cell's measure, so a method
                        // keyed on a measure can match.
                        groupingKeyClone.addDimMemberPair(li != null ? li.getValue() : null, measColName);
                        boolean groupingMatch = isGroupingMatch(qdr, groupingKeyClone);
                        if (groupingMatch) {
                            lv.m_aggType = methods[i].getAggType(layerType);
                            return lv.m_aggType;
                        }
                    }
                    // NONE is recorded provisionally after a miss; a later method can still set
                    // its own type, since this check happens only at entry.
                    if (lv.m_aggType == null) {
                        lv.m_aggType = AggType.NONE;
                    }
                }
            } catch (CloneNotSupportedException e) {
                throw new TransformException(e.getMessage(), e);
            }
            // If every method misses, the result is NONE.
            return lv.m_aggType;
        }

        /**
         * One queued constituent: its cell, its grouping key and the row it came from.
         */
        private class CellStruct {
            protected DataCellInterface m_dci         = null;
            protected QDRLite           m_groupingKey = null;
            protected Row               m_row         = null;

            public CellStruct(DataCellInterface dci, QDRLite groupingKey, Row row) {
                super();
                m_dci = dci;
                m_groupingKey = groupingKey;
                m_row = row;
            }
        }

        /*
         * Passes a value set on this total cell, together with each constituent cell and its
         * aggregation type, to the Distributor of the aggregation options.
         */
        private boolean distributeData(Object value, String type, List<CellStruct> cells) throws TransformException {
            // A released spec distributes nothing and reports true.
            if (m_spec != null) {
                List<Distributor.TypeCell> dataCells = new ArrayList<Distributor.TypeCell>();
                // Each constituent is paired with the aggregation type for the requested data
                // type.
                for (CellStruct cs : cells) {
                    // When no accumulator exists, a temporary one is used, so choosing the type
                    // here leaves m_layerValueMap unchanged.
                    LayerValue lv = _getLayerValue(type);
                    if (lv == null) {
                        lv = new LayerValue();
                    }
                    AggType aggType = getAggType(cs.m_groupingKey, lv, type);
                    dataCells.add(new Distributor.TypeCell(cs.m_dci, aggType));
                }
                // The options' Distributor decides how the value is split among the constituent
                // cells, and its result is returned.
                return m_spec.getOptions().getDistributor().setConstituentValues(value, type, dataCells.toArray(new Distributor.TypeCell[0]));
            } else {
                return true;
            }
        }

        /**
         * Distributes the value of the given type to the constituent cells of this total cell.
         */
        @Override
        public boolean setData(Object value, String type) throws TransformException {
            // Values set on a total go to its constituents, not into the cached total, so the
            // cache keeps returning the old aggregate.
            return distributeData(value, type, m_cells);
        }
    }

    /**
     * RowProjection over the aggregate components, used to create a subcube out of them.
     * 
     */
    protected class SubCubeProjectionImpl implements RowProjection {

        /**
         * Iterator over the component maps; getData searches the same maps.
         */
        protected PairRowIteratorImpl m_iter       = null;
        protected String[][]          m_layout     = null;
        protected MemberInterface[]   m_dataItems  = null;
        protected ProjectionInfo      m_masterProj = null;

        /**
         * Data layer and layer lookups are delegated to the master projection.
         */
        public SubCubeProjectionImpl(PairRowIteratorImpl iter, final String[][] layout, final ProjectionInfo masterProj, final MemberInterface[] dataItems) {
            super();
            m_iter = iter;
            m_layout = layout;
            m_masterProj = masterProj;
            m_dataItems = dataItems;
        }

        @Override
        public String[][] getLayout() {
            return m_layout;
        }

        @Override
        public LayerInterface getDataLayer() {
            // The subcube uses the master projection's data layer, which is also edge 1 of its
            // layout.
            return m_masterProj.getDataLayer();
        }

        @Override
        public MemberInterface[] getDataItems() {
            return m_dataItems;
        }

        /**
         * Get the QDRLite from the SubCube's list of QDRLites whose grouping values correspond to the requested ones (keyPath): (1)
         * Match the grouping keys to the key sets in the search object. (2) If one matches, return it. If none matches, return null.
         */
        @Override
        public DataCellInterface getData(final Map<String, Object> keyPath) {
            // Returns the cell of the first component whose values equal every key except the data
            // layer's. The cell is stored under the measure named by the data layer key; example:
            // {Quarter:Q1, Measure:Sales} finds the component with Quarter Q1 and returns its
            // Sales cell.
            final List<Map<String, Object>> pairs = m_iter.getPairs();
            String dataCol = null;
            String dataLayer = null;
            try {
                // Failing to read the data layer is rethrown unchecked, because this interface
                // method cannot throw checked exceptions.
                dataLayer = getDataLayer().getValue();
                dataCol = (String)keyPath.get(dataLayer);
            } catch (TransformException e) {
                // Could not get data layer: this is a true exception!
                throw new TransformRuntimeException(e.getMessage(), e);
            }
            // Components are tried in list order.
            for (Map<String, Object> pair : pairs) {
                Set<String> cols = keyPath.keySet();
                boolean found = true;
                for (String col : cols) {
                    // The data layer key names the measure and is not compared against component
                    // values.
                    if (col.equals(dataLayer)) {
                        continue;
                    }
                    // else (not the data layer-member pair)
                    if (!pair.get(col).equals(keyPath.get(col))) {
                        found = false;
                        break;
                    }
                } // next column for which constant values were provided

                // A matching component holding a non-cell value under the measure does not end the
                // search, so later components are still tried.
                if (found) {
                    if (dataCol != null && pair.get(dataCol) instanceof DataCellInterface) {
                        return (DataCellInterface)pair.get(dataCol);
                    }
                }
            }
            // No matching component with a cell gives null.
            return null;
        }

        @Override
        public RowIterator getRowIterator() {
            return m_iter;
        }

        @Override
        public LayerInterface getLayer(final String layer) {
            // Layers come from the outer row's projection.
            return TotalRow.this.m_projection.getLayer(layer);
        }

        @Override
        public String[] getIgnoredColumns() {
            // The subcube declares no ignored columns.
            return null;
        }

    }

    /**
     * Entry of the median list: a column name and a value, with the other ColumnValue arguments
     * fixed at 0 and false.
     */
    protected class ColVal extends ColumnValue {

        protected ColVal(final String col, final Object val) {
            super(col, val, 0l, false);
        }

    }
}
