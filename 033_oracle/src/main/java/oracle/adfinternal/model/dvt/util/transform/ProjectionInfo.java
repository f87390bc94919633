/*
 * Wraps a RowProjection and memoises what its getters return, so repeated lookups during a
 * transform ask the projection once per item. Null serves as the "not fetched yet" marker, so a
 * getter whose projection result is null asks again on every call, and with a null projection
 * every cached getter returns null. Layers are cached per column in a map, and isIgnoredColumn
 * builds a per-column yes/no cache on top of the cached ignored-column list. getData is passed
 * straight through without caching.
 */
package oracle.adfinternal.model.dvt.util.transform;

import java.util.HashMap;
import java.util.Map;

import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.LayerInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.RowProjection;
import oracle.javatools.annotations.Concealed;

/**
 * Gets info from the projection and caches it on first use.
 */
@Concealed
public class ProjectionInfo {
    
    private final RowProjection m_proj;
    
    private String[][] m_layout = null;
    private MemberInterface[] m_dataItems = null;
    private String[] m_ignoredCols = null;
    
    private LayerInterface m_layerInt = null;
    
    private Map<String, LayerInterface> m_layerMap = new HashMap<String, LayerInterface>();
    private Map<String, Boolean /*isIgnored*/> m_isIgnoredCol = new HashMap<String, Boolean>();
    
    public ProjectionInfo(RowProjection proj) {
        m_proj = proj;
    }
    
    public String[][] getLayout() {
        if (m_layout == null && m_proj != null) {
            m_layout = m_proj.getLayout();
        }
        return m_layout;
    }
    
    public MemberInterface[] getDataItems() {
        if (m_dataItems == null && m_proj != null) {
            m_dataItems = m_proj.getDataItems();
        }
        return m_dataItems;
    }
    
    public LayerInterface getLayer(String column) {
        LayerInterface li = m_layerMap.get(column);
        if (li == null && m_proj != null) {
            li = m_proj.getLayer(column);
            // A null layer is stored too, but the null check above still re-queries the projection
            // for it next time.
            m_layerMap.put(column, li);
        }
        return li;
    }
    
    public String[] getIgnoredColumns() {
        if (m_ignoredCols == null && m_proj != null) {
            m_ignoredCols = m_proj.getIgnoredColumns();
        }
        return m_ignoredCols;
    }
    
    public LayerInterface getDataLayer() {
        if (m_layerInt == null && m_proj != null) {
            m_layerInt = m_proj.getDataLayer();
        }
        return m_layerInt;
    }
    
    public DataCellInterface getData(Map<String, Object> keyPath) {
        // Not cached, since each key path can address a different cell.
        return m_proj.getData(keyPath);
    }
    
    public boolean isIgnoredColumn(String column) {
        Boolean val = m_isIgnoredCol.get(column);
        if (val != null) {
            return val;
        }
        String[] ignoredCols = getIgnoredColumns();
        // No ignored-column list means no column is ignored, and that answer is cached.
        if (ignoredCols == null) {
            m_isIgnoredCol.put(column, Boolean.FALSE);
            return false;
        }
        // Linear scan, done once per column; with ignored columns {"A","B"}, "B" is found on the
        // second pass, cached as TRUE, and later calls return from the map.
        for (int i = 0; i < ignoredCols.length; i++) {
            if (column.equals(ignoredCols[i])) {
                m_isIgnoredCol.put(column, Boolean.TRUE);
                return true;
            }
        }
        m_isIgnoredCol.put(column, Boolean.FALSE);
        return false;
    }
}
