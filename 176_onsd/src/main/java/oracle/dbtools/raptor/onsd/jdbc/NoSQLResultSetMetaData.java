/*
 * Derives column names and JDBC types from one seed record and serves them through 1-based index
 * lookups. The seed's class is checked before the result set type, so a Double or Set seed always
 * gets a single "value" column. Otherwise the type picks the doc layout (_id plus json) or the
 * table layout. Names and types are kept in two parallel lists that are filled once, in the
 * constructor.
 */
package oracle.dbtools.raptor.onsd.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Set;

import oracle.dbtools.raptor.onsd.jdbc.abstractdef.AbstractResultSetMetaData;

/**
 * Determines an appropriate set of columns based on the _seed passed in.
 * 
 * - Double: a single "value" column => double
 * - Set: a single "value" column => varchar
 * - doc: an "_id" column => varchar and a "json" column => clob
 * - table: a single "VALUE" column => varchar, for string seeds
 * 
 * Nullability is not reported.
 */
public class NoSQLResultSetMetaData extends AbstractResultSetMetaData {
    Object _seed = null;
    NoSQLResultSet.RESULTSETTYPE _resultSetType = NoSQLResultSet.RESULTSETTYPE.doc;
    /**
     * Parallel to _colTypes: element i of each list describes JDBC column i+1.
     */
    ArrayList<String> _colNames = null;
    ArrayList<Integer> _colTypes = null;
    
    public NoSQLResultSetMetaData(Object seed, NoSQLResultSet.RESULTSETTYPE resultSetType) {
        _seed = seed;
        _resultSetType = resultSetType;
        init();
    }

    private void init() {
        _colNames = new ArrayList<String>();
        _colTypes = new ArrayList<Integer>();
        // Order matters: a table-type result whose seed is a Set still gets one VARCHAR "value"
        // column, because the Set test comes before the type tests.
        if( _seed instanceof Double){
            _colNames.add("value");
            _colTypes.add(Types.DOUBLE);            
        } else if( _seed instanceof Set) {
            _colNames.add("value");
            _colTypes.add(Types.VARCHAR);            
        } else if(getResultSetType() == NoSQLResultSet.RESULTSETTYPE.doc) {
            _colNames.add("_id");
            _colNames.add("json");
            _colTypes.add(Types.VARCHAR);
            _colTypes.add(Types.CLOB);

        } else if(getResultSetType() == NoSQLResultSet.RESULTSETTYPE.table) {
            getTableColumnNamesAndTypes();
        }
    }

    // for now a single column result
    private void getTableColumnNamesAndTypes()  {
        // A table result with a non-String seed adds no columns, so getColumnCount returns 0.
        if(_seed instanceof String) {
            _colNames.add("VALUE");
            _colTypes.add(Types.VARCHAR);
        }
    }
    

    
    @Override
    public int getColumnCount() throws SQLException {
        return _colNames.size();
    }

    @Override
    public String getColumnName(int columnIndex) throws SQLException {
        // Indexes are 1-based as in JDBC, so index 1 reads list element 0. An index of 0, or one
        // above the count, throws IndexOutOfBoundsException from the list.
        return _colNames.get(columnIndex - 1);
    }

    @Override
    public int getColumnType(int columnIndex) throws SQLException {
        return _colTypes.get(columnIndex - 1);
    }

    @Override
    public String getColumnTypeName(int columnIndex) throws SQLException {
        switch (_colTypes.get(columnIndex - 1)) {

        case Types.DOUBLE:
            return "DOUBLE";
        case Types.VARCHAR:
            return "VARCHAR";
        case Types.CLOB:
            return "CLOB";
        // Any other type code falls back to VARCHAR, although init only stores DOUBLE, VARCHAR and
        // CLOB.
        default:
                return "VARCHAR";
        }
    }
 
    private NoSQLResultSet.RESULTSETTYPE getResultSetType() {
        return _resultSetType;
    }

    @Override
    public int getColumnDisplaySize(int columnIndex) throws SQLException {
        // Only the doc layout's "_id" column reports a width, 24; every other column reports 0.
        if (getColumnName(columnIndex).equals("_id")) {
            return 24;
            }
       return 0;
    }

    @Override
    public int getPrecision(int columnIndex) throws SQLException {
        return 0;
    }

    @Override
    public int isNullable(int columnIndex) throws SQLException {
        // Nullability is not known for any column.
        return ResultSetMetaData.columnNullableUnknown;
    }

}
