package oracle.dbtools.worksheet.sqlcodeadvisor;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * A worksheet statement the advisor tracks: its text and place in the worksheet, the SQL_ID and
 * force matching signature the database computes for it, and the advice found for it.
 */
public class AdviceInfo {
    private final String m_sql;
    private int m_line;
    private int m_offset;
    private String m_sqlId;
    private BigInteger m_forceMatchingSignature;
    private ArrayList<Advice> m_advice = new ArrayList<Advice>();
    private boolean m_refreshRequested;

    public AdviceInfo(String sql, int line, int offset) {
        m_sql = sql;
        m_line = line;
        m_offset = offset;
    }

    public String getSql() {
        return m_sql;
    }

    public int getLine() {
        return m_line;
    }

    public int getOffset() {
        return m_offset;
    }

    public String getSqlId() {
        return m_sqlId;
    }

    public void setSqlId(String sqlId) {
        m_sqlId = sqlId;
    }

    public BigInteger getForceMatchingSignature() {
        return m_forceMatchingSignature;
    }

    public void setForceMatchingSignature(BigInteger forceMatchingSignature) {
        m_forceMatchingSignature = forceMatchingSignature;
    }

    public ArrayList<Advice> getAdvice() {
        return m_advice;
    }

    public void setAdvice(ArrayList<Advice> advice) {
        m_advice = advice;
    }

    public void removeAdvice() {
        m_advice = new ArrayList<Advice>();
    }

    public boolean isRefreshRequested() {
        return m_refreshRequested;
    }

    public void setRefreshRequested(boolean refreshRequested) {
        m_refreshRequested = refreshRequested;
    }

    /** Takes the other's place in the worksheet (the same statement, moved). */
    public void syncPositionalInfo(AdviceInfo other) {
        m_line = other.m_line;
        m_offset = other.m_offset;
    }

    /** Takes what the database said of the other (the same statement): its ids and advice. */
    public void syncAdviceInfo(AdviceInfo other) {
        m_sqlId = other.m_sqlId;
        m_forceMatchingSignature = other.m_forceMatchingSignature;
        m_advice = other.m_advice;
        m_refreshRequested = other.m_refreshRequested;
    }

    @Override
    public String toString() {
        return (m_line + 1) + ": " + m_sql;
    }
}
