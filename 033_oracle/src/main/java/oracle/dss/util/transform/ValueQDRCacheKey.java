/*
 * A cache key that adds a row, a column and a flags value to the page key; two keys match only
 * when the page part and all three values are equal.
 */
package oracle.dss.util.transform;

import oracle.javatools.annotations.Concealed;

@Concealed
@Deprecated
public class ValueQDRCacheKey extends PageCacheKey {
    /**
     * Each value stays -1 until setKeyValues runs.
     */
    protected long m_row = -1;
    protected long m_col = -1;
    protected int m_flags = -1;

    public ValueQDRCacheKey() {
    }

    public ValueQDRCacheKey(MemberWrapper[][] page, long row, long col, int flags) {
        super(page);
        setKeyValues(page,row,col,flags);
    }

    public void setKeyValues(MemberWrapper[][] page, long row, long col, int flags) {
        super.setKeyValues(page);
        m_row = row;
        m_col = col;
        m_flags = flags;
    }

    @Override
    public boolean equals(Object key) {
        if(key instanceof ValueQDRCacheKey && super.equals(key)) {
            ValueQDRCacheKey ck = (ValueQDRCacheKey) key;
            return (m_row==ck.m_row) && (m_col==ck.m_col) && (m_flags==ck.m_flags);
        }
        return false;
    }

    @Override
    public int hashCode() {
        long hPosCode = super.hashCode();
        // Sums in long, then truncates to int; for example row 2, col 3 and flags 1 add 6 to the
        // page hash.
        hPosCode += m_row + m_col + m_flags;
        return (int) hPosCode;
    }
}
