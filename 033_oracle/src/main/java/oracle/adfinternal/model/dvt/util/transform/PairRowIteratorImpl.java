/*
 * Serves a list of column-to-value maps as rows through a cursor index that starts before the
 * first row, so nextRow must be called before getMember, getCell or getValue read the current map.
 * Each row read goes through m_pairs.get(m_row), so a read made before the first nextRow or after
 * the end throws the list's IndexOutOfBoundsException. Values are handed back raw, as a
 * DataCellInterface when they are one, or wrapped in the inner MemberInterfaceImpl, which answers
 * metadata queries with fixed defaults.
 */
package oracle.adfinternal.model.dvt.util.transform;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.MemberInterfaceAbstractImpl;
import oracle.adf.model.dvt.util.transform.RowIterator;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.javatools.annotations.Concealed;

/**
 * A simple row iterator over a list of column/value maps, one map per row.
 */
@Concealed
public class PairRowIteratorImpl implements RowIterator {
    
    private final List<Map<String, Object>> m_pairs;
    /**
     * Starts at -1 so the first nextRow moves the cursor onto row 0.
     */
    private int m_row = -1;
    
    public PairRowIteratorImpl(List<Map<String, Object>> pairList) {
        m_pairs = pairList;
    }

    public boolean hasMoreRows() throws TransformException {
        // Looks ahead without moving; with two rows, -1 and 0 give true and 1 gives false.
        return m_row + 1 < m_pairs.size();
    }

    public boolean nextRow() throws TransformException {
        m_row++;
        // The cursor is incremented even past the end, so a false result leaves it out of range
        // for later reads.
        return m_row < m_pairs.size();
    }

    public void close() throws TransformException {
    }

    public MemberInterface getMember(String column) throws TransformException {
        Map<String, Object> currMap = m_pairs.get(m_row);
        // A null row map gives a null member, but a missing column gives a member wrapping null.
        return (currMap != null ? new MemberInterfaceImpl(currMap.get(column)) : null);
    }

    public DataCellInterface getCell(String column) throws TransformException {
        Map<String, Object> currMap = m_pairs.get(m_row);
        // Values that are not DataCellInterface instances, including missing ones, come back as
        // null.
        return (currMap != null && currMap.get(column) instanceof DataCellInterface ? (DataCellInterface)currMap.get(column) : null);
    }

    public String[] getColumns() {
        // Column names come only from the first row's keys, in its key set order; an empty list or
        // a null first map gives null.
        if (m_pairs.size() > 0) {
            Map<String, Object> firstMap = m_pairs.get(0);
            if (firstMap != null) {
                Set<String> keySet = firstMap.keySet();
                return keySet.toArray(new String[0]);
            }
        }
        return null;
    }

    public Object getValue(String column) throws TransformException {
        Map<String, Object> currMap = m_pairs.get(m_row);
        return (currMap != null ? currMap.get(column) : null);
    }
    
    public List<Map<String, Object>> getPairs() {
        return m_pairs;
    }
    
    public class MemberInterfaceImpl extends MemberInterfaceAbstractImpl {
        
        protected Object m_value = null;
        
        public MemberInterfaceImpl(Object value) {
            m_value = value;
        }
        
        public String getValue() {
            return (m_value != null ? m_value.toString() : null);
        }

        public Object getMetadata(String type) {
            // Known metadata types get fixed defaults (not a total, no aggregation, collapsed
            // false, zero drill state and indent); any other type returns the wrapped raw value.
            if (type.equals("isTotal")) {
                return false;
            }
            else if (type.equals("aggType")) {
                return null;
            }
            else if (type.equals("memberMetadataAggPosition")) {
                return MemberInterface.AggregatePosition.NONE;
            }
            else if (type.equals("drillState")) {
                return 0;
            }
            else if (type.equals("memberMetadataIsCollapsed")) {
                return false;
            }
            else if (type.equals("indent")) {
                return 0;
            }
            return m_value;
        }
    }
}
