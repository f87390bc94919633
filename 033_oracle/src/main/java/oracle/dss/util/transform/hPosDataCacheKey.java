package oracle.dss.util.transform;

import oracle.javatools.annotations.Concealed;

/**
 * Cache key to hold a hPosition and value to be cached as d-vector/pages
 * for hPA locators.
 *
 */
@Concealed
@Deprecated
public class hPosDataCacheKey extends PageTypeCacheKey {
    // hPosition row.
    protected long m_row = -1;
    // hPosition column.
    protected long m_col = -1;

    /**
     * Constructor.
     */
    public hPosDataCacheKey() {
    }

    /**
     * Constructor.
     * @param page input pageCriteria wrapper
     * @param row hPosition row.
     * @param col hPosition column.
     * @param type String hdata (data) or hMetadata type parsed from the locator.
     */
    public hPosDataCacheKey(MemberWrapper[][] page, long row, long col,
            String type) {
        super(page, type);
        // The page and type are passed to the superclass again through setKeyValues, which also
        // sets row and column.
        setKeyValues(page, row, col, type);
    }

    /**
     * Set the key values.
     * @param page input pageCriteria wrapper
     * @param row hPosition row.
     * @param col hPosition column.
     * @param type String hdata (data) or hMetadata type parsed from the locator.
     */
    public void setKeyValues(MemberWrapper[][] page, long row, long col,
            String type) {
        super.setKeyValues(page, type);
        m_row = row;
        m_col = col;
    }

    /**
     * Equal keys.
     * @param key as the input key.
     * @return boolean value.
     */
    @Override
    public boolean equals(Object key) {
        // Equal only when the other key is of this class, its page and type match, and the row and
        // column match.
        if (key instanceof hPosDataCacheKey && super.equals(key)) {
            hPosDataCacheKey ck = (hPosDataCacheKey) key;
            return (m_row == ck.m_row) && (m_col == ck.m_col);
        }
        return false;
    }

    /**
     * Hash codes.
     * @return integer value.
     */
    @Override
    public int hashCode() {
        long hPosCode = super.hashCode();
        // Each long is cut to int before adding, so the high bits are dropped. For example, a row
        // of 2^32 + 5 adds 5, the same as a row of 5. The int sum wraps on overflow.
        return (int) hPosCode + (int) m_row + (int) m_col;
    }
}
