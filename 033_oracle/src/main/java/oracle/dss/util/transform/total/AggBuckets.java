/*
 * Groups rows into total buckets, one per aggregation spec. The constructor first rewrites the
 * given AggSpecs into column-based specs, expanding a layout position into one AggColumn per layer
 * and wrapping each column's member in an inner MemberInterface that fills wildcards in its value
 * and label. For each rewritten spec, totalRow builds a grouping key from the row's layout columns
 * that are neither aggregated nor data items, and folds the row into the TotalRow stored under
 * that key, creating it on first sight. getTotalPlacements reads the buckets back in first-seen
 * order, and release drops the projection and clears the buckets.
 */
package oracle.dss.util.transform.total;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.dss.util.transform.LayerInterface;
import oracle.dss.util.transform.MemberCell;
import oracle.dss.util.transform.MemberInterface;
import oracle.dss.util.transform.QDRLite;
import oracle.dss.util.transform.Row;
import oracle.dss.util.transform.RowProjection;
import oracle.dss.util.transform.TransformException;
import oracle.javatools.annotations.Concealed;

/**
 * The <code>AggBuckets</code> class groups rows into buckets and totals them.
 */
@Concealed (value="Contact developer")
@SuppressWarnings("deprecation")
@Deprecated
public class AggBuckets {

    /**
     * Constructor.
     *
     * @param aggs
     * @param projection
     * @see QDRLite
     */
    public AggBuckets(AggSpec[] aggs, RowProjection projection) {
        // The projection must be set before translation, because translateAggsToAggColumns reads
        // its layout.
        m_projection = projection;
        m_aggs = translateAggsToAggColumns(aggs);
        // One slot per rewritten spec; each slot's map is created lazily by totalRow, so a spec
        // that never receives a row keeps a null slot.
        m_buckets = (m_aggs != null) ? new LinkedHashMap[m_aggs.length] : null;
    }
    
    private AggSpec[] translateAggsToAggColumns (AggSpec[] aggSpec) {
        // A null input gives null specs and no buckets; otherwise the result omits null specs,
        // specs with no columns, and position specs that fail the layout check, so it can be
        // shorter than the input.
        if (aggSpec == null) return null;
        List<AggSpec> retSpec = new ArrayList<AggSpec>();
        AggWhat[] whatToAgg = null;
        String[][] layout = m_projection.getLayout();
        for (int i=0; i<aggSpec.length; i++) {
            if (aggSpec[i] != null) {
                whatToAgg = aggSpec[i].getColumnsToAggregate();
                if (whatToAgg != null && whatToAgg.length > 0) {
                    
                    AggMethod[] methods = aggSpec[i].getAggMethods();
                    // techincally, I can't see how this would ever be null
                    // but someone could write something that the methods
                    // for a non-AggColumn AggWhat were null.
                    Map<String, AggType>[] types =  new Map[methods.length];
                    for (int k=0; k < types.length; k++){
                        types[k] = methods[k].getAggTypeMap();
                    }
 
                    // Only the first entry's kind decides how the whole column list is treated.
                    if (whatToAgg[0] instanceof AggColumn) {
                        AggWhat[] aggCols = new AggWhat[whatToAgg.length];
                        for (int j=0 ; j < whatToAgg.length; j++) {
                            String col = ((AggColumn) whatToAgg[j]).getColumn();
                            // Each column's own member is wrapped, and its show-component-filters
                            // setting is carried over.
                            aggCols[j]  = new AggColumn(col, 
                                                        new AggPositionMemberInterfaceImpl(whatToAgg[j].getMemberInterface(), col, types),
                                                        ((AggColumn)whatToAgg[j]).getShowAggComponentFilters());
                        }                        
                         // no position, convert to agg spec
                        retSpec.add(new AggSpec(aggCols,
                                                aggSpec[i].getOptions(),
                                                aggSpec[i].getAggMethods()));
                        
                    } else if (whatToAgg[0] instanceof AggPosition) {
                        List<AggColumn> colList= new ArrayList<AggColumn>();
                        // Only the first position is expanded; any later entries in the list are
                        // not read.
                        AggPosition aggPos =  (AggPosition) whatToAgg[0];
                        int edge = aggPos.getEdge();
                        int layer = aggPos.getLayer();
                        // this is just sanity checking....
                        if ((layout != null) 
                            && (edge > -1) 
                            && (layer > -1)
                            && (edge < layout.length) 
                            && (layout[edge] != null) 
                            && (layer < layout[edge].length)) 
                        {
                            LayerInterface layerInt = null;
                            // Every layer from the given one to the end of the edge becomes a
                            // column: with edge 0 laid out as Region, City, Store and layer 1, the
                            // spec aggregates City and Store.
                            for (int l = layer; l < layout[edge].length; l++) {
                                colList.add(new AggColumn(layout[edge][l], new AggPositionMemberInterfaceImpl(aggPos.getMemberInterface(), layout[edge][l], types)));                           
                            }
                            
                            AggColumn[] cols = colList.toArray(new AggColumn[0]);
                            retSpec.add(new AggSpec(cols, aggSpec[i].getOptions(),aggSpec[i].getAggMethods()));
                        }             
                    }    
                }
            }
        }
        
        return retSpec.toArray(new AggSpec[0]);
    }



    /**
     * Get a list of unique column names that are measures for this set of AggSpecs.
     * @return <code>String[]</code> of the measure columns
     */
    public String[] getAggColumns() {
        // The Vector with indexOf removes duplicates while keeping the order in which columns
        // first appear across all specs.
        Vector<String> colRet = new Vector<String>();

        if (m_aggs != null) {
            for (int i = 0; i < m_aggs.length; i++) {
                if (m_aggs[i] != null) {
                    AggWhat[] cols = m_aggs[i].getColumnsToAggregate();

                    if (cols != null) {
                        for (int j = 0; j < cols.length; j++) {
                            if (cols[j] instanceof AggColumn) { // get "name" property
                                String col = ((AggColumn)cols[j]).getColumn();
                                if (col != null && colRet.indexOf(col) == -1)
                                    colRet.addElement(col);
                            }
                        }
                    }
                }
            }
        }

        return (String[])colRet.toArray(new String[0]);
    }


    /**
     * Release resources used by this object.
     */
    public void release() {
        // Each spec releases its own resources before the projection reference and the bucket
        // contents are dropped.
        if (m_aggs != null) {
            for (int i = 0; i < m_aggs.length; i++) {
                if (m_aggs[i] != null) m_aggs[i].release();
            }
        }
        m_projection = null;
        if (m_buckets != null) {
            for (int i=0; i < m_buckets.length; i++) {
                if (m_buckets[i] != null) m_buckets[i].clear();
            }
        }
        m_buckets = null;
    }

    // Returns true when col is one of the spec's aggregated columns; getGroupingColumns leaves
    // such columns out of the key.
    protected boolean isGroupingColumn(String col, AggSpec spec) {
        AggWhat[] cols = spec.getColumnsToAggregate();

        for (int c = 0; c < cols.length; c++) {
            if (cols[c] instanceof AggColumn && ((AggColumn)cols[c]).getColumn().equals(col))
                return true;
        }

        return false;
    }
    
    protected boolean isDataItem(String col) throws TransformException {
        // This returns true if the col is a data item
        // otherwise false
        MemberInterface[] dataItems = m_projection.getDataItems();
        
        // A column counts as a data item when its name equals a data item's value.
        for (int i = 0; i < dataItems.length; ++i) {
            if (col.equals(dataItems[i].getValue())) return true;
        }

        return false;
    }

    protected List<String> getGroupingColumns(AggSpec spec) throws TransformException {
        ArrayList<String> groupingColumns = new ArrayList<String>();

        // Key columns are the layout columns of every edge, in edge then layer order, minus
        // aggregated columns and data items.
        String[][] layout = m_projection.getLayout();
        for (int e = 0; e < layout.length; ++e) {
            if (layout[e] != null) {
                for (int l = 0; l < layout[e].length; ++l) {
                    if (!isGroupingColumn(layout[e][l], spec) && !isDataItem(layout[e][l])) groupingColumns.add(layout[e][l]);
                }
            }
        }

        return groupingColumns;
    }

    protected QDRLite getGroupingKey(Row row, AggSpec spec) throws TransformException {
        List<String>cols = getGroupingColumns(spec);
        
        LayerInterface li = m_projection.getDataLayer();
        // The key is tagged with the data layer's value, or with null when there is no data layer.
        QDRLite qdr = new QDRLite((li != null) ? li.getValue() : null);

        // add each column as a dim with a value
        for (String col : cols) {
            // The measure dimension and ignored columns never take part in the key.
            if (col.equals(qdr.getMeasureDim()) || isIgnoredColumn(col)) continue; // don't add it.

            // Each key column is paired with its member's value metadata, so rows that agree on
            // these values share a bucket: aggregating City over a layout of Region and City puts
            // East/Boston and East/Albany under one Region=East key.
            qdr.addDimMemberPair(col, row.getMemberCell(col).getMemberInterface().getMetadata("value"));
        }

        return qdr;
    }

    private boolean isIgnoredColumn(String column) {
        String[] ignoredCols = m_projection.getIgnoredColumns();

        if (ignoredCols == null) return false;

        for (int i = 0; i < ignoredCols.length; i++) {
            if (column.equals(ignoredCols[i])) return true;
        }

        return false;
    }

    /**
     * Totals a row into the list of buckets.
     * @param row
     * @throws TransformException
     * @see RowProjection
     */
    public void totalRow(Row row) throws TransformException {
        // Without specs, no row is totalled.
        if (m_aggs == null) return; // NOTE: no aggs == no totals

        QDRLite groupingKey = null;
        TotalRow currRow = null;
        for (int i = 0; i < m_aggs.length; i++) {
            AggWhat[] columns = m_aggs[i].getColumnsToAggregate();

            // special hack, need to test if we've got only total measures/total dims in the row that we're trying to agg
            // if so, we don't need to agg the row.
            if (row instanceof TotalRow && columns != null) {
                boolean skip = false;
                for (int c=0; c < columns.length; c++) {
                    if (columns[c] instanceof AggColumn) {
                        String colName = ((AggColumn)columns[c]).getColumn();
                        if (colName != null) {
                            MemberCell cell = row.getMemberCell(colName);
                            if (cell != null && cell.getMemberInterface() instanceof TotalMember) {
                                skip = true;
                                break;
                            }
                        }
                    }
                }
                if (skip) continue; // i.e. jump to the end of this for loop for the current agg
            }

            // The key is rebuilt from the layout for every row and spec.
            groupingKey = getGroupingKey(row, m_aggs[i]);
            if (m_buckets[i] == null) m_buckets[i] = new LinkedHashMap<QDRLite, TotalRow>();

            currRow = (TotalRow)m_buckets[i].get(groupingKey);
            // The first row for a key seeds a new TotalRow; aggregate is then applied to every
            // row, the seeding row included.
            if (currRow == null) {
                m_buckets[i].put(groupingKey, new TotalRow(row, m_projection, m_aggs[i]));
                currRow = (TotalRow)m_buckets[i].get(groupingKey);
            }

            currRow.aggregate(row, groupingKey);
        }
    }

    /**
     * Get an array of the total placements.
     * @see TotalPlacement
     * @return <code>TotalPlacement[]</code> am array of {@link TotalPlacement}s computed
     * from the bucketed data.
     */
    public TotalPlacement[] getTotalPlacements() {
        // With no bucket array, as after release, there are no placements.
        if (m_buckets != null) {
            Collection<TotalRow> values = null;
            // One placement per spec, in spec order; a spec whose bucket was never created leaves
            // a null entry.
            TotalPlacement[] placements = new TotalPlacement[m_buckets.length];
            for (int bucket = 0; bucket < m_buckets.length; bucket++) {
                ArrayList<TotalRow> totals = new ArrayList<TotalRow>();
                if (m_buckets[bucket] != null) {
                    values = m_buckets[bucket].values();
                    // The map keeps insertion order, so totals appear in the order their groups
                    // were first seen, and only those whose include() is true are kept.
                    for (TotalRow total : values) {
                        if (total.include()) totals.add(total);
                    }

                    placements[bucket] = new TotalPlacement(totals, m_aggs[bucket].getOptions().getAggLocation());
                }
            }

            return placements;
        }

        return null;
    }

    /**
     * Clone this AggBuckets Object.
     * @see java.lang.Object#clone()
     * @return <code>Object</code> which is another AggBuckets
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy shares the specs and projection; the bucket array and its maps are copied but
        // the total rows are shared with this object.
        AggBuckets retVal = new AggBuckets(m_aggs, m_projection);
        // The constructor above runs the translation again over the already translated specs; its
        // fresh bucket array is then replaced by this copy.
        retVal.m_buckets = (m_buckets != null) ? (LinkedHashMap<QDRLite, TotalRow>[])(m_buckets.clone()) : null;
        if (retVal.m_buckets != null) {
            for (int i = 0; i < retVal.m_buckets.length; i++) {
                if (retVal.m_buckets[i] != null) retVal.m_buckets[i] = new LinkedHashMap<QDRLite, TotalRow>(retVal.m_buckets[i]);
            }
        }
        return retVal;
    }
    
    // Rewritten specs, matched to m_buckets by index.
    protected AggSpec[]       m_aggs = null;
    // Per spec, a map from grouping key to that group's running TotalRow.
    protected LinkedHashMap<QDRLite, TotalRow>[] m_buckets = null;
    protected RowProjection   m_projection = null;
    
    // Wraps a member of an aggregated column so that its value, label and value metadata have the
    // layer and aggregation-type wildcards filled in, using the layer of that column in the outer
    // object's current projection.
    private class AggPositionMemberInterfaceImpl implements MemberInterface {
        private MemberInterface m_memberInt = null;
        private Map<String, AggType>[] m_aggTypes = null;
        private String m_column = null;
        
        public AggPositionMemberInterfaceImpl(MemberInterface membInt, String column, Map<String, AggType>[] types){
            m_memberInt = membInt;
            m_column = column;
            m_aggTypes = types;
        }

        public String getValue()
            throws TransformException {
            // this is really hacky, we're removing the wildcards here
            // by replacing them.
            String val = m_memberInt.getValue();
            // Replaces %!LAYER_NAME!% with the column's layer value and %!AGG_TYPE_NAME!% with the
            // joined agg types; for example, 'Total %!LAYER_NAME!%' with a layer value of X
            // becomes 'Total X'.
            return (String)removeWildcards(val,  new String[]{"%!LAYER_NAME!%", "%!AGG_TYPE_NAME!%"}, new Object[]{getLayerInterface().getValue(), constructTypeString(m_aggTypes)});
        }

        private Object removeWildcards(Object startVal, String[] substType, Object[] substVal) throws TransformException {
            Object newVal = startVal;
            // Substitutions run in array order, each applied to the previous result.
            for (int i=0; i < substVal.length; i++) {
                newVal = _removeWildcard(newVal, substType[i], substVal[i]);
            }
            return newVal;
        }

        private Object _removeWildcard(Object startVal, String substType, Object substVal) throws TransformException {
            // Replacement happens only when both the text and the substitute are strings; a null
            // layer value leaves the wildcard text as it was.
            if ((startVal instanceof String) && (substVal instanceof String)) { // this could theoretically be a list but it's not at the moment
                String startStr = (String)startVal;
                String substStr = (String)substVal;
                String newStr = startStr;
                // String.replace substitutes every occurrence, not just the first.
                return newStr.replace(substType, substStr);
            }

            return startVal;
        }

        private String constructTypeString(Map<String, AggType>[] types) {
            String typeStr ="";
            for(int i=0; i< types.length; i++){
                // Joins each map's dataValue type in method order, with no separator; every map
                // needs a dataValue entry, since a missing one makes get return null and the
                // toString call throw.
                typeStr += types[i].get("dataValue").toString();
            }            
            return typeStr;
        }

        // only "label" and "value" get their wildcards replaced;
        // other types are passed through unchanged
        public Object getMetadata(String type)
            throws TransformException {
            
            if (type.equals("label") || type.equals("value")) {
                // this is really hacky, we're removing the wildcards here
                // by replacing them.
                String val = (String)m_memberInt.getMetadata(type);
                return (String)removeWildcards(val, 
                    new String[]{"%!LAYER_NAME!%", "%!AGG_TYPE_NAME!%"}, 
                    new Object[]{getLayerInterface().getMetadata(type.equals("label") ? "layerLabel" : "layerName"),
                    constructTypeString(m_aggTypes)}); }
       
            return m_memberInt.getMetadata(type);
        }

        private LayerInterface getLayerInterface(){
            // The layer is looked up by column name on each call, so it follows the projection the
            // outer object holds at that moment.
            return AggBuckets.this.m_projection.getLayer(m_column);
        }
    }
}
