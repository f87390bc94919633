package oracle.adfinternal.model.dvt.util.transform.total;

import java.util.HashMap;
import java.util.Map;

import oracle.adf.model.dvt.util.transform.total.AggType;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;
import oracle.dss.util.QDR;
import oracle.dss.util.Utility;
import oracle.javatools.annotations.Concealed;

/** 
 * This class is used along with AggSpec and TotalPlacement to communicate
 * what to total and where to put it  
 */
@Concealed
public class AggMethod
{
  /**
   * This class constructs an AggMethod that will be applied to the data layer.
   *
   * @param t The type of processing to apply to the data layer.
   */
  public AggMethod(AggType t)
  {
    this((QDR)null, t);
  }

  /**
   * This class constructs an AggMethod that will be applied to the specified layer.
   *
   * @param qdr The QDR to which this method applies
   * @param t The type of processing to apply.
   */
  public AggMethod(QDR qdr, AggType t)
  {
    m_qdr = qdr;
    // A single type is stored under the "dataValue" key, which getAggType uses as the default.
    m_layerAggType = _getLayerAggMap(t);
  }

  /**
   * This class constructs an AggMethod that will be applied to layers described in the layerAgg parameter.
   * The key to the layerAgg map should be the QDR of the layer to apply 
   * this method to or "dataValue" and the AggType is the type of processing 
   * to apply to that layer.
   *
   * @param layerAgg The map of layers to AggTypes.
   */
  public AggMethod(Map<String, AggType> layerAgg)
  {
    this((QDR)null, layerAgg);
  }

  /**
   * This class constructs an AggMethod that will be applied to layers described in the layerAgg parameter.
   * The key to the layerAgg map should be the QDRs of the layers to apply 
   * this method to or "dataValue" and the AggType is the type of processing 
   * to apply to that layer.
   *
   * @param qdr The QDR to which this method applies
   * @param layerAgg The map of layers to AggTypes.
   */
  public AggMethod(QDR qdr, Map<String, AggType> layerAgg)
  {
    m_qdr = qdr;
    // The given map is stored as passed, so later changes to it show through this method.
    m_layerAggType = layerAgg;
  }

  private Map<String, AggType> _getLayerAggMap(AggType t)
  {
    Map<String, AggType> layerAgg = new HashMap<String, AggType>();
    layerAgg.put("dataValue", t);
    return layerAgg;    
  }

  public QDR getQDR()
  {
    return m_qdr;
  }

  protected QDRLite getQDRLite()
  {
    // The QDRLite is built lazily and cached; m_qdr must not change afterwards or equals and
    // hashCode go stale.
    if (m_qdrLite == null && m_qdr != null)
    {
      m_qdrLite = new QDRLite(m_qdr);
    }
    return m_qdrLite;
  }
  
  public Map<String, AggType> getAggTypeMap()
  {
    return m_layerAggType;
  }
  
  public boolean containsAggType(AggType type)
  {
    return m_layerAggType.values().contains(type);
  }  

  public AggType getAggType(String layer)
  {
    // Unknown layers fall back to the "dataValue" type, which can itself be null.
    AggType type = m_layerAggType.get(layer);
    if (type == null)
    {
      // return the default value type if no layer is specified or if the specified layer
      // is not found
      return m_layerAggType.get("dataValue");
    }
    else
    {
      return type;
    }
  }
  
  public AggType getAggType()
  {
    return getAggType("dataValue");
  }
  
  /**
   * compares if the object is equal
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof AggMethod)
    {
      AggMethod aggMethod = (AggMethod)obj;
      QDRLite qdr = getQDRLite(); 
      // Maps of another type supplied through the constructor are copied into HashMaps
      // before they are compared.
      return (Utility.compareObj(qdr, aggMethod.getQDRLite()) &&
              Utility.compareHashMap(_toHashMap(m_layerAggType), _toHashMap(aggMethod.m_layerAggType)));
    }
    else
      return false;
  }

  private static HashMap<String, AggType> _toHashMap(Map<String, AggType> map)
  {
    if (map == null || map instanceof HashMap)
      return (HashMap<String, AggType>)map;
    return new HashMap<String, AggType>(map);
  }

  /**
   * Compute the hash code
   */
  public int hashCode()
  {
    QDRLite qdr = getQDRLite();
    // Combines the same parts equals compares, so equal methods hash alike.
    int code = qdr != null? qdr.hashCode() : 0; 
    code += m_layerAggType != null ? m_layerAggType.hashCode() : 0;
    return code;
  }
  
  @Concealed
  protected QDR m_qdr = null;

  protected QDRLite m_qdrLite = null;

  @Concealed
  protected Map<String, AggType> m_layerAggType = new HashMap<String, AggType>();
}
