package oracle.adfinternal.model.dvt.util.transform.total;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.adf.model.dvt.util.transform.LayerInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.MemberInterfaceAbstractImpl;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adf.model.dvt.util.transform.total.AggLocation;
import oracle.adf.model.dvt.util.transform.total.AggType;
import oracle.adfinternal.model.dvt.util.transform.ProjectionInfo;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;
import oracle.adfinternal.model.dvt.util.transform.Row;
import oracle.javatools.annotations.Concealed;

/**
 * This class manages the buckets of data while they are aggregating.  It is a
 * maintenance class for aggregation.
 * 
 * 
 * It performs actual aggregation and manages the translation from AggPosition to 
 * AggColumn.
 */
@Concealed
public class AggBuckets
{
  public AggBuckets(AggSpec[] aggs, ProjectionInfo pi)
  {
    m_projInfo = pi;
    m_aggs = translateAggsToAggColumns(aggs);
    // Buckets are created lazily per AggSpec in totalRow, so slots stay null until a row reaches
    // them.
    m_buckets = new LinkedHashMap[m_aggs.length];
  }

  /**
   * Used by clone to share the buckets array that is passed in rather than start empty.
   */
  private AggBuckets(AggSpec[] aggs, ProjectionInfo pi, LinkedHashMap<QDRLite, TotalRow>[] buckets)
  {
    m_projInfo = pi;
    // Runs the translation again on specs that are already translated.
    m_aggs = translateAggsToAggColumns(aggs);
    m_buckets = buckets;
  }
  
  public List<Row> integrateAggregations(List<Row> rowList)
  {
    TotalPlacement[] tp = getTotalPlacements();
    if (null != tp)
    {
      // A single REPLACE placement discards the original rows and returns only its totals.
      int replacePlacement = getReplacementPlacement(tp); 
      if (replacePlacement > -1)
      {
        // Raw cast that views the list of TotalRow as a list of Row.
        return (List<Row>)(List)tp[replacePlacement].getTotalRows();
      }
      else
      {
        for (int placement=0; placement<tp.length; placement++)
        {
          if (tp[placement] != null)
            rowList.addAll(tp[placement].getTotalRows());
        }
      }
    }
    return rowList;
  }
  
  private int getReplacementPlacement(TotalPlacement[] tp)
  {
    // REPLACE is honoured only when there is at most one placement; with several, all totals are
    // appended instead.
    if (tp != null && tp.length <= 1)
    {
      for (int i=0; i<tp.length; i++)
      {
        if (tp[i] != null && tp[i].getAggLocation() == AggLocation.REPLACE)
          return i;  
      }
    }       
    // otherwise returns -1
    return -1;
  }

  /**
   * This method manages the translation of AggSpecs that contain AggPositions as 
   * their total column to AggColumns.
   * 
   * An AggSpec whose AggWhats are AggColumns is copied with each column wrapped
   * in a member interface that substitutes the layer and aggregation type names.
   * For an AggSpec whose first AggWhat is an AggPosition, one AggColumn is created
   * for each column of the layout on the position's edge, starting at the 
   * position's layer.
   * 
   * @param aggSpec User defined AggSpec
   * @return an array of AggSpec that contain only AggWhats instances of AggColumn
   */
  private AggSpec[] translateAggsToAggColumns(AggSpec[] aggSpec)
  {
    if (aggSpec == null)
      return null;

    List<AggSpec> retSpec = new ArrayList<AggSpec>();

    AggWhat[] whatToAgg = null;
    // m_projInfo must be set before this call, so the constructors assign it first.
    String[][] layout = m_projInfo.getLayout();

    for(int i = 0; i < aggSpec.length; ++i)
    {
      if (aggSpec[i] == null)
        continue;
        
      whatToAgg = aggSpec[i].getColumnsToAggregate();        
      // Specs with no columns to aggregate are dropped, so m_aggs can be shorter than the input.
      if (whatToAgg == null || whatToAgg.length <= 0)
        continue;

      AggMethod[] methods = aggSpec[i].getAggMethods();
      Map<String, AggType>[] types = new Map[methods.length];
      for (int k=0; k<types.length; k++)
      {
        types[k] = methods[k].getAggTypeMap();
      }
      
      // Only the first AggWhat decides the kind; the remaining entries are assumed to be of the
      // same kind.
      if (whatToAgg[0] instanceof AggColumn)
      {
        AggWhat[] aggCols = new AggWhat[whatToAgg.length];
        for (int j=0; j<whatToAgg.length; j++)
        {
          String col = ((AggColumn)whatToAgg[j]).getColumn();
          aggCols[j] = new AggColumn(col, 
                                     new AggPositionMemberInterfaceImpl(whatToAgg[j].getMemberInterface(), col, types),
                                     ((AggColumn)whatToAgg[j]).getShowAggComponentFilters());
        }
        retSpec.add(new AggSpec(aggCols, aggSpec[i].getOptions(), aggSpec[i].getAggMethods()));
      }
      else if (whatToAgg[0] instanceof AggPosition)
      {
        List<AggColumn> colList = new ArrayList<AggColumn>();
        // here's where we convert over to AggColumns
      
        AggPosition aggPos = (AggPosition)whatToAgg[0];

        int edge = aggPos.getEdge();
        int layer = aggPos.getLayer();
        // skip positions whose edge or layer is not in the layout
        
        if (layout == null ||
            edge <= -1 || layer <= -1 ||
            edge >= layout.length ||
            layout[edge] == null ||
            layer >= layout[edge].length)
        {
          continue;
        }
        
        // Every layer from the position's layer to the end of the edge is totaled; for example,
        // layer 1 on an edge of 3 columns yields two AggColumns.
        for (int l = layer; l<layout[edge].length; l++)
        {
          colList.add(new AggColumn(layout[edge][l], 
                                    new AggPositionMemberInterfaceImpl(aggPos.getMemberInterface(), layout[edge][l], types)));
        }
        
        AggColumn[] cols = colList.toArray(new AggColumn[0]);
        retSpec.add(new AggSpec(cols, aggSpec[i].getOptions(), aggSpec[i].getAggMethods()));
      }
    }
    return retSpec.toArray(new AggSpec[0]);
  }
  
  /**
   * Get all the distinct columns that are aggregated by the AggSpecs of these
   * buckets.
   * @return the list of columns that should be totaled on.
   */
  public String[] getAggColumns()
  {
    Vector<String> colRet = new Vector<String>();
    if (m_aggs != null)
    {
      for (int i=0; i<m_aggs.length; i++)
      {
        if (m_aggs[i] != null)
        {
          AggWhat[] cols = m_aggs[i].getColumnsToAggregate();
          if (cols != null)
          {
            for (int j=0; j<cols.length; j++)
            {
              if (cols[j] instanceof AggColumn)
              {
                String col = ((AggColumn)cols[j]).getColumn();
                // indexOf keeps the first occurrence and drops later duplicates, preserving order.
                if (col != null && colRet.indexOf(col) == -1)
                  colRet.addElement(col);
              }
            }
          }
        }
      }
    }
    return colRet.toArray(new String[0]);
  }
  
  public void release()
  {
    if (m_aggs != null)
    {
      for (int i=0; i<m_aggs.length; i++)
      {
        if (m_aggs[i] != null)
        {
          m_aggs[i].release();
        }
      }
    }

    if (m_buckets != null)
    {
      for (int i=0; i<m_buckets.length; i++)
      {
        if (m_buckets[i] != null)
          m_buckets[i].clear();
      }
    }
  }
  
  /**
   * Helper method to work on the row to return the metadata that should be used in forming the 
   * grouping key.  For the columns that form the values within the QDRLite that we
   * return, check the AggSpec.getGroupingColumns docs.
   * @param row the row to build the key from
   * @return the key stored in QDRLite that has all of the values of the row metadata rebuilt in order to 
   * group rows.
   * @throws TransformException
   */
  protected QDRLite getGroupingKey(Row row, AggSpec spec) throws TransformException
  {        
    QDRLite qdr = null;
    List<String> cols = spec.getGroupingColumns(m_projInfo);
    LayerInterface li = m_projInfo.getDataLayer();
    qdr = new QDRLite((li != null)? li.getValue() : null);
    for (String col : cols)
    {
      // The measure dimension and ignored columns are left out, so rows that differ only in those
      // columns share a bucket.
      if (!col.equals(qdr.getMeasureDim()) && !m_projInfo.isIgnoredColumn(col))
      {
        qdr.addDimMemberPair(col,
                             row.getMemberCell(col).getMetadata("value"));
      }
    }
    
    return qdr;
  }

  /**
   * This method reads the values from the row and adds them into the appropriate
   * slots in the aggBucket grid.  It does this for ALL aggBuckets.
   * @param row the original row to total
   */
  public void totalRow(Row row)
    throws TransformException
  {
    if (m_aggs == null)
    {
      return;
    }
    
    QDRLite groupingKey = null;
    TotalRow currRow = null;
    
    for (int i = 0; i < m_aggs.length; ++i)
    {
      AggWhat[] columns = m_aggs[i].getColumnsToAggregate();
      // first, if I am an aggregated row, and I contain the total cell in 
      // columns that I am interested in, skip me.  
      if (row instanceof TotalRow && columns != null)
      {
        boolean skip = false;
        // go through the columns in my agg, and if any of them are of 
        // TOTAL, then ignore the TotalRow, otherwise it would be added
        // more than once.
        for (int c = 0; c<columns.length; c++)
        {
          if (columns[c] instanceof AggColumn)
          {
            String colName = ((AggColumn)columns[c]).getColumn();
            if (colName != null)
            {
              MemberInterface cell = row.getMemberCell(colName);
              if (cell instanceof TotalMember)
              {
                skip = true;
                break;
              }
            }
          }
        }
        if (skip)
        {
          continue;
        }
      }
      
      groupingKey = getGroupingKey(row, m_aggs[i]);
      if (m_buckets[i] == null)
      {
        m_buckets[i] = new LinkedHashMap<QDRLite, TotalRow>();
      }
      // LinkedHashMap keeps the totals in the order their groups were first seen.
      currRow = m_buckets[i].get(groupingKey);
      if (currRow == null)
      {
        // The first row of a group seeds the TotalRow, and aggregate is then applied to that same
        // row.
        currRow = new TotalRow(row, m_projInfo, m_aggs[i]);
        m_buckets[i].put(groupingKey, currRow);
      }
      currRow.aggregate(row, groupingKey);
    }
  }
  
  /**
   * This method creates the TotalPlacement objects out of the collections
   * of buckets. It allows the buckets to keep track of rows independently 
   * but also allows the results to be collected all together and returned 
   * for placement.
   * @return list of rows which you should add into the joined rows.
   */
  public TotalPlacement[] getTotalPlacements()
  {
    if (m_buckets != null)
    {
      Collection<TotalRow> values = null;
      TotalPlacement[] placements = new TotalPlacement[m_buckets.length];
      for (int bucket = 0; bucket<m_buckets.length; bucket++)
      {
        ArrayList<TotalRow> totals = new ArrayList<TotalRow>();
        if (m_buckets[bucket] != null)
        {
          values = m_buckets[bucket].values();
          for (TotalRow total : values)
          {
            // Rows whose include() is false are dropped, but the placement is still created even
            // if it is empty.
            if (total.include())
            {  totals.add(total); } 
          }
          // Buckets that never received a row leave a null placement, which integrateAggregations
          // skips.
          placements[bucket] = new TotalPlacement(totals, m_aggs[bucket].getOptions().getAggLocation());
        }
      }
      return placements;
    }
  
    return null;
  }

  /**
   * Creates a new AggBuckets that shares m_projInfo and the aggregation specs,
   * and holds its own copy of the m_buckets array.
   */
  public Object clone() throws CloneNotSupportedException
  {
    // The maps are copied, so totalRow or release on either instance leaves the other's buckets;
    // the total rows in them stay shared.
    LinkedHashMap<QDRLite, TotalRow>[] buckets = m_buckets.clone();
    for (int i=0; i<buckets.length; i++)
    {
      if (buckets[i] != null)
        buckets[i] = new LinkedHashMap<QDRLite, TotalRow>(buckets[i]);
    }
    return new AggBuckets(m_aggs, m_projInfo, buckets);   
  }
  
  private class AggPositionMemberInterfaceImpl extends MemberInterfaceAbstractImpl
  {
    public AggPositionMemberInterfaceImpl(MemberInterface membInt, String column, Map<String, AggType>[] types)
    {
      m_memberInt = membInt;
      m_column = column;
      m_aggTypes = types;
    }
    
    public String getValue() throws TransformException
    {
      String val = m_memberInt.getValue();
      return (String)removeWildcards(val,
                                     new String[]{"%!LAYER_NAME!%", "%!AGG_TYPE_NAME!%"},
                                     new Object[]{getLayerInterface().getValue(), constructTypeString(m_aggTypes)});
    }
    
    private Object removeWildcards(Object startVal,
                                   String[] substType,
                                   Object[] substVal) 
      throws TransformException
    {
      Object newVal = startVal;
      for (int i=0; i<substVal.length; i++)
      {
        newVal = _removeWildcard(newVal, substType[i], substVal[i]);
      }
      return newVal;
    }
    
    private Object _removeWildcard(Object startVal, String substType, Object substVal)
      throws TransformException
    {
      if ((startVal instanceof String) && (substVal instanceof String))
      {
        String startStr = (String)startVal;
        String substStr = (String)substVal;
        String newStr = startStr;
        // Only strings are substituted; any other value, including a null layer name, leaves the
        // value unchanged.
        return newStr.replace(substType, substStr);
      }
      else
      {
        return startVal;
      }
    }
    
    private String constructTypeString(Map<String, AggType>[] types)
    {
      String typeStr = "";
      for (int i=0; i<types.length; i++)
      {
        // Concatenates the dataValue type of each method with no separator; a method lacking
        // dataValue throws NullPointerException.
        typeStr += types[i].get("dataValue").toString(); 
      }
      
      return typeStr;
    }
    
    public Object getMetadata(String type) throws TransformException
    {
      // here we mask custom metadata for the pattern values
      if (type.equals("label") ||
          type.equals("value"))
      {  
        return removeWildcards(m_memberInt.getMetadata(type),
                               new String[]{"%!LAYER_NAME!%", "%!AGG_TYPE_NAME!%"},
                               new Object[]{getLayerInterface().getMetadata(type.equals("label") ? 
                                                                              "layerLabel" : 
                                                                              "layerName"),
                                            constructTypeString(m_aggTypes)}); 
      }
      else
      {
        return m_memberInt.getMetadata(type);
      }
    }
    
    private LayerInterface getLayerInterface()
    {
      return m_projInfo.getLayer(m_column);
    }
    
    private MemberInterface m_memberInt = null;
    private Map<String,AggType>[] m_aggTypes = null;
    private String m_column = null;    
  }
  
  private final AggSpec[] m_aggs;
  private final LinkedHashMap<QDRLite, TotalRow>[] m_buckets;
  private final ProjectionInfo m_projInfo;
}
