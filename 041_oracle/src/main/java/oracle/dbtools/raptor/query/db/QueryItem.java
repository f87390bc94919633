/*
 * A plain holder for one stored query, with no logic beyond its getters and setters. The lists,
 * the set and the array are kept and handed back by reference, not copied. Every field starts null
 * or false, except canBeConstrained, which starts true.
 */
package oracle.dbtools.raptor.query.db;

import java.util.List;
import java.util.Set;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Column;

/**
 * What {@link QueryDB} keeps of one query: its text, binds, columns, the database versions and
 * objects and features it needs.
 */
public class QueryItem {
    /**
     * The key as an object, so it stays null until a value is assigned.
     */
    private Long m_pk;
    private String m_id;
    private String m_sql;
    /**
     * The lower and upper bounds are held as text, and nothing here compares them.
     */
    private String m_min;
    private String m_max;
    /**
     * Required and optional binds are kept in two separate lists.
     */
    private List<Bind> m_binds;
    private List<Bind> m_optBinds;
    private List<Column> m_cols;
    /**
     * Names of columns, held apart from the column descriptions.
     */
    private List<String> m_skipCols;
    private Set<String> m_reqs;
    /**
     * An array that is returned as is, so a caller's changes to it show here.
     */
    private String[] m_requiredFeatures;
    private boolean m_constrained;
    /**
     * True by default, unlike the other flag.
     */
    private boolean m_canBeConstrained = true;
    /**
     * Held as text; nothing here computes or checks it.
     */
    private String m_checksum;

    public Long getPk() { return m_pk; }
    public void setPk(Long pk) { m_pk = pk; }
    public String getId() { return m_id; }
    public void setId(String id) { m_id = id; }
    public String getSql() { return m_sql; }
    public void setSql(String sql) { m_sql = sql; }
    public String getMin() { return m_min; }
    public void setMin(String min) { m_min = min; }
    public String getMax() { return m_max; }
    public void setMax(String max) { m_max = max; }
    public List<Bind> getBinds() { return m_binds; }
    public void setBinds(List<Bind> binds) { m_binds = binds; }
    public List<Bind> getOptBinds() { return m_optBinds; }
    public void setOptBinds(List<Bind> binds) { m_optBinds = binds; }
    public List<Column> getCols() { return m_cols; }
    public void setCols(List<Column> cols) { m_cols = cols; }
    public List<String> getSkipCols() { return m_skipCols; }
    public void setSkipCols(List<String> cols) { m_skipCols = cols; }
    public Set<String> getReqs() { return m_reqs; }
    public void setReqs(Set<String> reqs) { m_reqs = reqs; }
    public String[] getRequiredFeatures() { return m_requiredFeatures; }
    public void setRequiredFeatures(String[] features) { m_requiredFeatures = features; }
    public boolean isConstrained() { return m_constrained; }
    public void setConstrained(boolean constrained) { m_constrained = constrained; }
    public boolean canBeConstrained() { return m_canBeConstrained; }
    public void setCanBeConstrained(boolean can) { m_canBeConstrained = can; }
    public String getChecksum() { return m_checksum; }
    public void setChecksum(String checksum) { m_checksum = checksum; }
}
