package oracle.dss.util.transform;

import oracle.javatools.annotations.Concealed;

/**
 * Cache key to hold a hPosition and the associated hMetadata (ex. layerInterface,
 * memberInterface and metadataInterface) to be cached as d-vector/pages
 * for hPA locators.
 *
 */
@Concealed
@Deprecated
public class hPosMetadataCacheKey extends PageTypeCacheKey{

    // hPA edge.
    protected int m_edge = -1;
    // hPA hPos.
    protected long [] m_hPos = null;
    // hPA layer level.
    protected int m_layer = -1;
    // hPA hIndex.
    protected long m_hIndex = -1;

    /**
     * Fields stay -1 or null until setKeyValues is called.
     */
    public hPosMetadataCacheKey() {
    }

    /**
     * Constructor.
     * @param page input pageCriteria wrapper
     * @param edge hPA edge.
     * @param hPos hPosition.
     * @param layer hPA layer level.
     * @param hIndex hIndex.
     * @param type String hdata (data) or hMetadata type parsed from the locator.
     */
    public hPosMetadataCacheKey(MemberWrapper[][] page, int edge, long [] hPos, int layer, long hIndex,
            String type) {
        super(page, type);
        // Sets the page and type again through super.setKeyValues, along with the hPA fields.
        setKeyValues(page, edge, hPos, layer, hIndex, type);
    }

    /**
     * Set the key values.
     * @param page input pageCriteria wrapper
     * @param edge hPA edge.
     * @param hPos hPosition.
     * @param layer hPA layer level.
     * @param hIndex hIndex long value.
     * @param type String hdata (data) or hMetadata type parsed from the locator.
     */
    public void setKeyValues(MemberWrapper[][] page, int edge, long [] hPos, int layer, long hIndex,
            String type) {
        super.setKeyValues(page, type);
        m_edge = edge;
        // The caller's array is kept, not copied. Changing it later changes this key's equality
        // and hash while the key is in a map.
        m_hPos = hPos;
        m_layer = layer;
        m_hIndex = hIndex;
    }

    /**
     * Equal keys.
     * @param key as the input key
     * @return boolean value.
     */
    @Override
    public boolean equals(Object key) {
        if (key instanceof hPosMetadataCacheKey && super.equals(key)) {
            hPosMetadataCacheKey ck = (hPosMetadataCacheKey) key;
            // The hPosition arrays are compared with TransformUtils.comparehPos, not by reference.
            return (m_edge == ck.m_edge)
                    && (m_layer == ck.m_layer) && (m_hIndex == ck.m_hIndex)
                    && TransformUtils.comparehPos(m_hPos, ck.m_hPos);
        }
        return false;
    }

    /**
     * Hash code of an hPosition: the sum of its entries.
     * @param hPos hPosition as long array.
     * @return integer value.
     */
    private int gethPosHashCode(long[] hPos) {
        // A null hPosition hashes to 0. Entry order does not matter, so {1,2} and {2,1} both give
        // 3. Each entry is cut to int before adding.
        int sum = 0;
        if (hPos != null) {
            for(int i=0; i<hPos.length; i++) {
                sum += (int) hPos[i];
            }
        }
        return sum;
    }

    /**
     * Hash codes.
     * @return integer value.
     */
    @Override
    public int hashCode() {
        long hPosCode = super.hashCode();
        // The int sum wraps on overflow, which only widens hash collisions; equality is
        // unaffected.
        return (int) hPosCode + m_edge + m_layer + (int) m_hIndex
                + gethPosHashCode(m_hPos);
    }

}
