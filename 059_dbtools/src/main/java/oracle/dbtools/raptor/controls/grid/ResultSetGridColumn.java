package oracle.dbtools.raptor.controls.grid;

import java.sql.Types;

/**
 * A column of a query grid: its name in the result set and its SQL type.
 */
public class ResultSetGridColumn extends GridColumn<Object> {
    private final int m_sqlType;
    private final String m_sqlTypeName;

    public ResultSetGridColumn(String name, int sqlType, String sqlTypeName) {
        super(name, false);
        m_sqlType = sqlType;
        m_sqlTypeName = sqlTypeName;
        // large objects have no order
        setSortable(sqlType != Types.BLOB && sqlType != Types.CLOB && sqlType != Types.NCLOB && sqlType != Types.LONGVARBINARY
            && sqlType != Types.SQLXML && sqlType != Types.STRUCT && sqlType != Types.ARRAY);
    }

    public int getSqlType() {
        return m_sqlType;
    }

    public String getSqlTypeName() {
        return m_sqlTypeName;
    }
}
