package oracle.dss.util.transform.total;

import java.util.HashMap;
import java.util.Map;

import oracle.dss.util.QDR;
import oracle.dss.util.Utility;
import oracle.dss.util.transform.QDRLite;
import oracle.javatools.annotations.Concealed;

/**
 * <code>AggMethod</code> represents the measure aggregation by a table
 * A <code>null</code> QDR refers to all the measure column.
 */
@Concealed (value="Contact developer")
@SuppressWarnings("deprecation")
@Deprecated
public class AggMethod {

    /**
     * Construct an <code>AggMethod</code> with the given <code>AggType</code>. 
     * It applies to all the measures.
     */
    public AggMethod(AggType t) {
        this((QDR)null, t);
    }

    /**
     * Construct an <code>AggMethod</code> with a <code>QDR</code> and an <code>AggType</code>. 
     * It applies to all the measures.
     */
    public AggMethod(QDR qdr, AggType t) {
        m_qdr = qdr;
        // A single type is stored under "dataValue", the key getAggType falls back to for any
        // layer.
        m_layerAggType = _getLayerAggMap(t);
    }

    /**
     * Construct an <code>AggMethod</code> with the given map of layer names to
     * <code>AggType</code>s for each layer.
     */
    public AggMethod(Map<String, AggType> layerAgg){
        this((QDR)null, layerAgg);
    }

    /**
     * Construct an <code>AggMethod</code> with the given map of layer names to
     * <code>AggType</code>s, and a <code>QDR</code>.
     */
    public AggMethod(QDR qdr, Map<String, AggType> layerAgg){
        m_qdr = qdr;
        // The caller's map is kept as given, not copied.
        m_layerAggType = layerAgg;
    }

    private Map<String,AggType> _getLayerAggMap(AggType t){
        Map<String,AggType> layerAgg = new HashMap<String,AggType>();
        layerAgg.put("dataValue", t);
        return layerAgg;
    }

    private static HashMap<String,AggType> _toHashMap(Map<String,AggType> m){
        if (m == null || m instanceof HashMap) {
            return (HashMap<String,AggType>)m;
        }
        return new HashMap<String,AggType>(m);
    }


    public QDR getQDR() {
        return m_qdr;
    }

    protected QDRLite getQDRLite() {
        // Built lazily once from the QDR; a null QDR stays null and means all measures.
        if (m_qdrLite == null && m_qdr != null) {
            m_qdrLite = new QDRLite(m_qdr);
        }
        return m_qdrLite;
    }

    public Map<String, AggType> getAggTypeMap(){
        return m_layerAggType;
    }

    public AggType getAggType(String layer){
        AggType type = (AggType)m_layerAggType.get(layer);
        // A layer with no entry of its own uses the "dataValue" type.
        if (type == null){
            type = (AggType)m_layerAggType.get("dataValue");
        }
            return type;
    }

    /**
     * Gets the agg type for the "datavalue" layer.
     * @return <code>AggType</code> which is the AggType object that
     * this class represents
     */
    public AggType getAggType(){
        return getAggType("dataValue");
    }

    public boolean equals(Object obj) {
        if (obj instanceof AggMethod) {
            AggMethod aggMethod = (AggMethod)obj;
            QDRLite qdr = getQDRLite();
            // Equality compares the maps as HashMaps; a map of another class is copied into one
            // first.
            return (Utility.compareObj(qdr, aggMethod.getQDRLite()))
                                      && (Utility.compareHashMap(_toHashMap(m_layerAggType), 
                                                                 _toHashMap(aggMethod.m_layerAggType)));
                   
        }
        return false;
    }

    public int hashCode() {
        QDRLite qdr = getQDRLite();
        int code = (qdr != null ? qdr.hashCode() : 0);
        // Hashing uses the same QDRLite and map as equals, keeping the two consistent.
        code += (m_layerAggType != null ? m_layerAggType.hashCode() : 0);
        return code;
    }

    @Concealed
    protected QDR m_qdr = null;
    protected QDRLite m_qdrLite = null;
    @Concealed
    protected Map<String, AggType> m_layerAggType = new HashMap<String, AggType>();
}
