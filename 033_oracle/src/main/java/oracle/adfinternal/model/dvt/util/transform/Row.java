package oracle.adfinternal.model.dvt.util.transform;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.adf.model.dvt.util.transform.BaseRowIterator;
import oracle.adf.model.dvt.util.transform.DataCellInterface;
import oracle.adf.model.dvt.util.transform.GetMemberInterface;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adfinternal.model.dvt.util.transform.total.TotalMember;
import oracle.javatools.annotations.Concealed;

/**
 * A Row is used to maintain context for a data point.  It holds dimension members,
 * data cells and extra column values, and exposes them as a read-only Map keyed by column.
 */
@Concealed
public class Row implements Map, GetMemberInterface {

    /**
     * The setters store the caller's arrays without copying, and setMember and setCell write into
     * them.
     */
    private MemberInterface m_members[] = null;
    private DataCellInterface m_cells[] = null;
    private DataTable m_dataTable = null;
    private ColumnValues m_extraMembers = null;
    private ColumnValues m_calcMembers = null;
    /**
     * The last fallback in getValue for columns the row does not hold.
     */
    private BaseRowIterator m_iter = null;
    
    public Row(MemberInterface members[], DataCellInterface cells[], ColumnValues extraMembers, DataTable dt, BaseRowIterator iter) {
        setMembers(members);
        setCells(cells);
        setExtraMembers(extraMembers);
        m_dataTable = dt;
        m_iter = iter;
        
    }

    public Row(DataTable dt) {
        // This constructor leaves members, cells and iterator null. They must be set before
        // getValue or the member methods are used.
        m_dataTable = dt;
    }
    
    public boolean isCustom() throws TransformException {
        // A row is custom when any member has a null value. Null slots in the member array are
        // skipped.
        for (int i = 0; i < (m_members != null ? m_members.length : 0); i++) {
            if (m_members[i] != null && m_members[i].getValue() == null) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCalcColumns() {
        return m_calcMembers != null && m_calcMembers.getLength() > 0;
    }
    
    protected Object getCalcColumnValue(String col) throws TransformException {
        if (m_calcMembers != null) {
            return m_calcMembers.getColumnValue(col);
        }
        return null;
    }
    
    public boolean isCalcColumn(String col) throws TransformException {
        if (hasCalcColumns()) {
            return m_calcMembers.hasColumn(col);
        }
        return false;
    }
    
    public void release() {
        // Extra members, calculated columns and the iterator are kept. The Map methods need the
        // table, so they cannot be used after this.
        m_members = null;
        m_cells = null;
        m_dataTable = null;
    }
    
    protected boolean above() {
        // Hooks for subclasses. A plain row is never above, has no location and never replaces a
        // member.
        return false;
    }

    protected void setLocation(RowInfo column[], RowInfo row[], Cube.PageRowInfo pageRow) {
    }

    protected boolean replace(MemberInterface member, boolean inserting, String colName, Object currMeas, String measDim) throws TransformException  {
        return false;
    }

    public int hashCode() {
        // Sums column-plus-value hashes of non-null members, so member order does not matter,
        // matching equals, which looks members up by column. Cells are left out, and equals allows
        // this. A TransformException is rethrown unchecked because hashCode cannot declare it.
        MemberInterface members[] = getMembers();
        int code = 0;
        try {
            Object col = null;
            Object val = null;
            if (members != null) {
                for (int i = 0; i < members.length; i++) {
                    if (members[i] != null) {
                        col = members[i].getMetadata("memberMetadataColumn");
                        val = members[i].getValue();
                        code += (col != null ? col.hashCode() : 0) + (val != null ? val.hashCode() : 0);
                    }
                }
            }
            
            ColumnValues cv = getExtraMembers();
            if (cv != null) {
                code += cv.hashCode(); 
            }
        }
        catch (TransformException e) {
            throw new TransformRuntimeException(e.getMessage(), e);
        }
        return code;
    }

    public boolean equals(Object obj) {
        // Members are matched to the other row by column and compared as value strings. Cells are
        // matched by dataTypeColumn and compared by dataValue. Only this row's non-null members
        // and cells are checked.
        if (!(obj instanceof Row)) {
            return false;
        }
        Row row = (Row)obj;
        try {
            MemberInterface members[] = getMembers();
            MemberInterface otherMember = null;
            MemberInterface mi1 = null;
            MemberInterface mi2 = null;
            String val1 = null;
            String val2 = null;
            if (members != null) {
                for (int i = 0; i < members.length; i++) {
                    if (members[i] != null) {
                        // A column the other row cannot resolve gives null from getMember(int),
                        // which ends the comparison as unequal.
                        otherMember = row.getMemberCell((String)members[i].getMetadata("memberMetadataColumn"));
                        if (otherMember == null) {
                            return false;
                        }
                        mi1 = members[i];
                        if (mi1 != null) {
                            val1 = mi1.getValue();
                            mi2 = otherMember;
                            if (mi2 == null) {
                                return false;
                            }
                            val2 = mi2.getValue();
                            if (val1 == null) {
                                if (val2 != null) {
                                    return false;
                                }
                            }
                            else if (!val1.equals(val2)) {
                                return false;
                            }
                        }
                    }
                }
            }
            DataCellInterface data[] = getCells();
            DataCellInterface otherCell = null;
            DataCellInterface di1 = null;
            DataCellInterface di2 = null;
            Object dataval1 = null;
            Object dataval2 = null;
            if (data != null) {
                for (int i = 0; i < data.length; i++) {
                    if (data[i] != null) {
                        otherCell = row.getCell((String)data[i].getData("dataTypeColumn"));
                        if (otherCell == null) {
                            return false;
                        }
                        di1 = data[i];
                        if (di1 != null) {
                            dataval1 = di1.getData("dataValue");
                            di2 = otherCell;
                            if (di2 == null) {
                                return false;
                            }
                            dataval2 = di2.getData("dataValue");
                            if (dataval1 == null) {
                                if (dataval2 != null) {
                                    return false;
                                }
                            }
                            else if (!dataval1.equals(dataval2)) {
                                return false;
                            }
                        }
                    }
                }
            }
            // Extra members are compared only when this row has them.
            if (getExtraMembers() != null) {
                if (!getExtraMembers().equals(row.getExtraMembers())) {
                    return false;
                }
            }
        }
        catch (TransformException e) {
            throw new TransformRuntimeException(e.getMessage(), e);
        }
        return true;
    }
    
    
    protected void setCalcColumns(ColumnValues calcCols) {
        m_calcMembers = calcCols;
    }
    
    protected void setExtraMembers(ColumnValues extraMembers) {
        m_extraMembers = extraMembers;
    }
    
    protected ColumnValues getExtraMembers() {
        return m_extraMembers;
    }

    protected void setMembers(MemberInterface members[]) {
        m_members = members;
    }

    protected void setCells(DataCellInterface cells[]) {
        m_cells = cells;
    }

    /**
     *  Copies the row for the given table. The member and cell arrays are copied, but
     *  the MemberInterface and DataCellInterface instances themselves are shared.
     */
    protected Object clone(DataTable dt) throws CloneNotSupportedException {
        // The member array must be non-null here, while the cell array may be null.
        MemberInterface newMembers[] = new MemberInterface[m_members.length];
        for (int i = 0; i < newMembers.length; i++) {
            newMembers[i] = m_members[i];
        }
        DataCellInterface newCells[] = null;
        if (m_cells != null) {
            newCells = new DataCellInterface[m_cells.length];
            for (int i = 0; i < newCells.length; i++) {
                newCells[i] = m_cells[i];
            }
        }
        
        // ColumnValues are cloned rather than shared, unlike the members and cells.
        ColumnValues newExtraMembers = (ColumnValues)(m_extraMembers != null ? m_extraMembers.clone() : null);
        ColumnValues newCalcColMembers = (ColumnValues)(m_calcMembers != null ? m_calcMembers.clone() : null);

        // The copy belongs to dt but keeps the same iterator. Calculated columns are set
        // afterwards because the constructor takes no parameter for them.
        Row row = new Row(newMembers, newCells, newExtraMembers, dt, m_iter);

        row.setCalcColumns(newCalcColMembers);
        return row;
    }

    /**
     * Method to get an array of DataCellInterface cell instances of this row.
     */
    public DataCellInterface[] getCells() {
        return m_cells;
    }

    /**
     * Method to get an array of MemberInterface instances of this row.
     */
    public MemberInterface[] getMembers() {
        return m_members;
    }

    /**
     * Gets a list of column Ids that are in this row from this table.
     * @return Column Ids
     */
    protected String[] getColumns() {
        return m_dataTable.getColumns();
    }
    
    
    /**
     * Fetches the value in this Row instance located at the specified column.
     * This method looks for instances of the specified columns in members, cells, then calculated columns,
     * and otherwise asks the row iterator.
     * @param column The column in which this value is being fetched.
     * @return The value in this Row instance at the specified column.
     * @throws TransformException If there was a transform exception while getting this value.
     */
    public Object getValue(String column) throws TransformException {
        // Lookup order matters: a column held as both member and cell returns the member's "value"
        // metadata, not its string value.
        MemberInterface mi = getMember(column);
        if (mi != null) {
            return mi.getMetadata("value");
        }
        DataCellInterface dc = getCell(column);
        if (dc != null) {
            return dc.getData("dataValue");
        }
        if (m_calcMembers != null && m_calcMembers.hasColumn(column)) {
            return m_calcMembers.getColumnValue(column);
        }
        // Whatever the iterator returns at call time is used, so this may differ from when the row
        // was built.
        return (m_iter != null ? m_iter.getValue(column) : null);
    }
    
    protected boolean isCalculatedValue() {
        // A row counts as calculated when any member is a TotalMember.
        if (m_members == null) {
            return false;
        }
        for (int i = 0; i < m_members.length; i++) {
            if (m_members[i] instanceof TotalMember) {
                return true;
            }
        }
        return false;
    }
    
    public DataTable getDataTable() {
        return m_dataTable;
    }
    
    protected boolean insertData(DataCellInterface cellsToInsert[]) {
        // A longer input grows the array. Each slot takes the new cell where one is given, else
        // keeps the old one. Example: old [a,null] with new [null,b,c] gives [a,b,c], and true is
        // returned even if all new cells are null.
        if (cellsToInsert.length > m_cells.length) {
            DataCellInterface tempCells[] = new DataCellInterface[cellsToInsert.length];
            for (int i = 0; i < m_cells.length; i++) {
                tempCells[i] = (cellsToInsert[i] != null ? cellsToInsert[i] : m_cells[i]);
            }
            for (int i = m_cells.length; i < cellsToInsert.length; i++) {
                tempCells[i] = cellsToInsert[i];
            }
            m_cells = tempCells;
            return true;
        }
        else { // cells to insert are fewer or the same as the current cells
            // Otherwise each non-null new cell fills the first empty slot, whatever its index.
            // Cells with no empty slot left are dropped. Example: old [a,null,null] with new [x,y]
            // gives [a,x,y].
            boolean inserted = false;
            for (int i = 0; i < cellsToInsert.length; i++) {
                if (cellsToInsert[i] != null) {
                    for (int j = 0; j < m_cells.length; j++) {
                        if (m_cells[j] == null) {
                            inserted = true; // if at least one cell was inserted, we count this as an inserted row
                            m_cells[j] = cellsToInsert[i];
                            break;
                        }
                    }
                }
            }
            return inserted;
        }
    }
    
    private boolean _isDataItem(String col, MemberInterface[] dataItems) throws TransformException {
        // A column counts as a data item when it equals the value string of any data item member.
        if (dataItems == null) {
            return false;
        }
        for (int i = 0; i < dataItems.length; i++) {
            if (dataItems[i] != null && col.equals(dataItems[i].getValue())) {
                return true;
            }
        }
        return false;
    }
    
    protected boolean membersEqual(Row row, MemberInterface[] dataItems) throws TransformException {
        // Members are compared by value regardless of order, skipping data-item columns, and the
        // member counts must match. Extra-member columns that are ignored or are data items are
        // skipped.
        if (row == null) {
            return false;    
        }
        if (m_members == null) {
            return (row.m_members == null);
        }
        else if (row.m_members == null) {
            return false;
        }
        int memberCount = m_members.length;
        if (memberCount != row.m_members.length) {
            return false;
        }
        for (int i = 0; i < memberCount; i++) {
            if (_isDataItem((String)m_members[i].getMetadata("memberMetadataColumn"), dataItems)) {
                continue;
            }
            if (!row.inMemberList(m_members[i])) {
                return false;
            }
        }
        // Both rows must have extra members by this point.
        int extraMemberCount = m_extraMembers.getLength();
        if (extraMemberCount != row.m_extraMembers.getLength()) {
            return false;
        }
        for (int i = 0; i < extraMemberCount; i++) {
            if (_isDataItem(m_extraMembers.getColumn(i), dataItems)) {
                continue;
            }
            if (m_extraMembers.isIgnoredColumn(i)) {
                continue;
            }
            if (!row.inExtraMemberList(m_extraMembers.getValue(i))) {
                return false;
            }
        }
        return true;
    }
    
    protected boolean inMemberList(MemberInterface mi) throws TransformException {
        // Matches on value alone, not column, and mi must have a non-null value.
        for (int i = 0; i < m_members.length; i++) {
            if (mi.getValue().equals(m_members[i].getValue())) {
                return true;
            }
        }
        return false;
    }
    
    protected boolean inExtraMemberList(Object value) throws TransformException {
        for (int i = 0; i < m_extraMembers.getLength(); i++) {
            // A null value never matches.
            if (value != null && value.equals(m_extraMembers.getValue(i))) {
                return true;
            }
        }
        return false;
    }
    
    protected MemberInterface getMember(int i) {
        // An out-of-range index, such as one for an unknown column, yields null instead of an
        // array error.
        if ( i < 0 || i >= m_members.length ) {
            return null;
        }
        else {
            return m_members[i];
        }
    }
    
    protected DataCellInterface getCell(int i) {
        if (m_cells == null || i < 0 || i >= m_cells.length) {
            return null;
        }
        else {
            return m_cells[i];
        }
    }
    
    protected void setMember(int i, MemberInterface member) {
        // Only the upper bound is checked; indexes past the end are ignored.
        if (i < m_members.length) {
            m_members[i] = member;
        }
    }
    
    protected void setCell(int i, DataCellInterface cell) {
        if (i < m_cells.length) {
            m_cells[i] = cell;
        }
    }
    
    /**
     * Gets the member at the table's member index for the given column.
     */
    public MemberInterface getMemberCell(String colName) {
        // The index comes from the table's column mapping, so the column must belong to
        // m_dataTable.
        return getMember(m_dataTable.getMemberIndexFromID(colName));
    }

    /**
     * Fetches the MemberInterface instance in this Row instance located at the specified column.
     * @param column The column in which this value is being fetched.
     * @return The MemberInterface instance at the specified column or null if the column does not exist in this Row.
     * @throws TransformException If there was a transform exception while getting this MemberInterface.
     */
    public MemberInterface getMember(String column) throws TransformException {
        MemberInterface cell = getMemberCell(column);
        if (cell != null) {
            return cell;
        }
        return null;
    }
    
    /**
     * Fetches the value from the extra members instance at the specified column.
     * @param colName The column in which this value is being fetched.
     * @return The value in this extra members instance at the specified column or null if the row has no extra members.
     * @throws TransformException If there was a transform exception while getting this value.
     */
    public Object getExtraMemberValue(String colName) throws TransformException {
        return (m_extraMembers != null ? m_extraMembers.getColumnValue(colName) : null);
    }

    public DataCellInterface getCell(String colName) {
        // Resolved through the table's cell index; an index outside the cell array gives null.
        return getCell(m_dataTable.getCellIndexFromID(colName));
    }

    /* Map Interface methods.  A Row acts as a read-only dictionary object through the Map
     * interface.  A Row's values are fetched using the column Id as key, not the index of dimension (member)
     * or data (cell).
     */
    
    /* *
     * Returns the number of columns in this row.
     * @return the number of columns
     */
    public int size() {
        // The size is the table's column count, not the number of non-null values.
        return getColumns().length;
    }
    
    /**
     * Answers whether the receiver contains any columns
     *
     * @return <code>true</code> if the receiver is empty,
     *         otherwise <code>false</code>.
     */
    public boolean isEmpty() {
        // The null check comes first because size() reads the array length.
        return getColumns() == null || size() == 0;
    }

    /**
     * Answers whether a key exists in the receiver, the key being a row dictionary "key" (the column Id).
     * @param key an object to compare against the keys in the map
     *
     * @return true if the key exists in the Row as a column, otherwise false.
     */
    public boolean containsKey(Object key) {
        String[] cols = getColumns();
        if (cols == null) {
            return false;
        }
        for (int i = 0; i < cols.length; i++) {
            // Compared with equals on the column ID, so non-String keys never match.
            if (cols[i] != null && cols[i].equals(key)) {
                return true;
            }
        }
        return false;    
    }

    /**
     * Answers whether a value exists in the receiver, the value being an Object that
     * is stored in a column in the Row.
     * @param value an object to compare against the value objects in each column
     *
     * @return true if the value is found, otherwise false.
     */
    public boolean containsValue(Object value) {
        String[] cols = getColumns();
        if (cols == null) {
            return false;
        }
        for (int i = 0; i < cols.length; i++) {
            if (cols[i] != null) {
                Object obj = null;
                try {
                    // Values are computed per column in getValue's lookup order. A
                    // TransformException is rethrown unchecked because Map methods cannot declare
                    // it.
                    obj = getValue(cols[i]);
                    if (obj != null && obj.equals(value)) {
                        return true;
                    }
                }
                catch (TransformException e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        }
        return false;    
    }
    
    /**
     * Gets the Row's dictionary value of the specified column key. (the column Id).
     * @param key an object used to find the value of the dictionary key/column.
     *
     * @return the value associated with the key, or null if the key is not a String.
     */
    public Object get(Object key) {
        try {
            // Non-String keys return null instead of failing on the cast.
            if (!(key instanceof String)) {
                return null;
            }
            return getValue((String)key);
        }
        catch (TransformException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Adding a value/key pair to the Row is unsupported.
     * @param key the key of the value
     * @param value the value associated with the key
     *
     * @see #get
     */
    public Object put(Object key, Object value) {
        // A Row is read-only through Map, so every mutator throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Removes a column/value pair from the Row's collection of columns.
     * Type of operation is unsupported.
     * @param key  the key used to locate the value to remove from the Row.
     */
    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds all the mappings contained in a Map (key/value pairs) to this table.
     * Type of operation is unsupported.
     *
     * @param map the mappings to be stored in this table
     *
     * @see #put
     */
    public void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    /**
     * Clears the Row.  This operation is unsupported.
     */
    public void clear() {
        throw new UnsupportedOperationException();
    }


    /**
     * Answers a Set of the keys contained in the receiver.  The Set is a copy
     * of the Row's columns, so later changes to the columns are not reflected in it.
     *
     * @return A set of the keys.
     */
    public Set keySet() {
        // A new set is built on each call, and duplicate column IDs collapse into one key.
        String[] cols = getColumns();
        Set set = new HashSet();
        Collection collect = new ArrayList();
        if (cols != null) {
            for (int i = 0; i < cols.length; i++) {
                collect.add(cols[i]);
            }
        }
        return new HashSet(collect);
    }

    /**
     * Answers a collection of the values contained in the receiver.
     * Note that the collection is not backed by the values of the Row,
     * so as the values are removed from the Row, or as they get
     * added to the Row, the changes will not be reflected in the collection.
     *
     * @return A collection of the values.
     */
    public Collection values() {
        // Values are listed in column order, nulls included, so the count matches getColumns.
        String[] cols = getColumns();
        Collection collect = new ArrayList();
        if (cols != null) {
            try {
                for (int i = 0; i < cols.length; i++) {
                    collect.add(getValue(cols[i]));
                }
            }
            catch (TransformException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return collect;
    }
    /**
     * Answers a Set of the mappings contained in the receiver.
     * The Set is not backed by the Map, so changes to the
     * Map are not reflected in the Set, and vice-versa.
     * Each element in the Set is a Map.Entry.
     *
     * @return A Set of the mappings, or null if the Row has no columns.
     */
    public Set entrySet() {
        Set entries = new HashSet();
        String[] cols = getColumns();
        // Returns null, not an empty set, when the table has no columns. Null column IDs are
        // skipped.
        if (cols == null) {
            return null;
        }
        try {
            for (int i = 0; i < cols.length; i++) {
                if (cols[i] != null) {
                    entries.add(new AbstractMap.SimpleEntry(cols[i], getValue(cols[i])));
                }
            }           
            return entries;
        }
        catch (TransformException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
