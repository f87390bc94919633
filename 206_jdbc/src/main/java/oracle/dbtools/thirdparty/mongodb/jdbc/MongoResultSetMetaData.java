/*
 * Infers JDBC column names and types from one sample row (the seed) and the result set type, using
 * two parallel lists built once in the constructor. Column numbers are 1-based, so column n reads
 * index n-1 of both lists, and numbers out of range raise IndexOutOfBoundsException from
 * ArrayList. Double and Set seeds get one value column. Document-like seeds get _id and json in
 * doc mode, or one column per field in table mode. Any other seed gets a single json column.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DBCursor;

import java.sql.SQLException;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef.AMongoResultSetMetaData;

import org.bson.types.ObjectId;

public class MongoResultSetMetaData extends AMongoResultSetMetaData {

    /**
     * The sample row the layout is taken from; only init and the helper it calls read it.
     */
    Object _seed = null;
    MongoResultSet.RESULTSETTYPE _resultSetType = MongoResultSet.RESULTSETTYPE.doc;

    ArrayList<String> _colNames = null;
    ArrayList<Integer> _colTypes = null;

    public MongoResultSetMetaData(Object seed, MongoResultSet.RESULTSETTYPE resultSetType) {
        _seed = seed;
        _resultSetType = resultSetType;
        init();
    }

    private void init(){
        _colNames = new ArrayList<String>();
        _colTypes = new ArrayList<Integer>();

        // Example: a seed of 3.0 gives one DOUBLE column named value, and a Set gives one VARCHAR
        // column named value.
        if (_seed instanceof Double){
            _colNames.add("value");
            _colTypes.add(java.sql.Types.DOUBLE);
        } else if (_seed instanceof Set) {
            _colNames.add("value");
            _colTypes.add(java.sql.Types.VARCHAR);
        }  else if (_seed == null || _seed instanceof DBCursor || _seed instanceof BasicDBList || _seed instanceof BasicDBObject || _seed instanceof CommandResult || _seed instanceof List) {
            if (getResultSetType() == MongoResultSet.RESULTSETTYPE.doc) {
                _colNames.add("_id");
                _colNames.add("json");
                _colTypes.add(java.sql.Types.VARCHAR);
                _colTypes.add(java.sql.Types.CLOB);
            } else if (getResultSetType() == MongoResultSet.RESULTSETTYPE.table) {
                getTableColumnNamesAndTypes();
            }
        } else {
            // Other seeds, such as a String or an org.bson Document, get a single CLOB column
            // named json.
            _colNames.add("json");
            _colTypes.add(java.sql.Types.CLOB);
        }
    }

    /**
     * Names and types are appended in the same keySet order, so index i in both lists refers to
     * the same field. Long is reported as BIGINT.
     */
    private void getTableColumnNamesAndTypes() {

        if (_seed instanceof BasicDBObject){
            Set<String> set = ((BasicDBObject)_seed).keySet();
            _colNames.addAll(set);
            for (String name : set) {
                // Each field's type comes from this one row's value, so a field that is null here
                // maps to VARCHAR even if later rows hold numbers.
                Object obj = ((BasicDBObject) _seed).get(name);
                if (obj instanceof Boolean) {
                    _colTypes.add(java.sql.Types.BOOLEAN);
                } else if (obj instanceof Date) {
                    _colTypes.add(java.sql.Types.DATE);
                } else if (obj instanceof Double) {
                    _colTypes.add(java.sql.Types.DOUBLE);
                } else if (obj instanceof Integer) {
                    _colTypes.add(java.sql.Types.INTEGER);
                } else if (obj instanceof Long) {
                    _colTypes.add(java.sql.Types.BIGINT);
                } else if (obj instanceof ObjectId) {
                    _colTypes.add(java.sql.Types.VARCHAR);
                } else if (obj instanceof String) {
                    _colTypes.add(java.sql.Types.VARCHAR);
                } else if (obj instanceof BasicDBObject) {
                    _colTypes.add(java.sql.Types.CLOB);
                } else {
                    _colTypes.add(java.sql.Types.VARCHAR);
                }
            }
        } else if (_seed instanceof  String){
            _colNames.add("VALUE");
            _colTypes.add(java.sql.Types.VARCHAR);
        }
    }

    @Override
    public int getColumnCount() throws SQLException {
        return _colNames.size();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return _colNames.get(column - 1);
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        // The name match is exact and case-sensitive, so a column named "ID" or "_Id" reports 0.
        if (getColumnName(column).equals("_id")){
            return 24;
        } else {
            return 0;
        }
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return _colTypes.get(column - 1);
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        // Only three codes have names here, so BOOLEAN, DATE, INTEGER and BIGINT columns from
        // table mode report "VARCHAR" while getColumnType still returns their own code.
        switch (_colTypes.get(column - 1)){
            case java.sql.Types.VARCHAR: return "VARCHAR";
            case java.sql.Types.CLOB: return "CLOB";
            case java.sql.Types.DOUBLE: return "DOUBLE";
            default: return "VARCHAR";
        }
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        return 0;
    }


    @Override
    public int isNullable(int column) throws SQLException {
        return java.sql.ResultSetMetaData.columnNullableUnknown;
    }

    private MongoResultSet.RESULTSETTYPE getResultSetType(){
        return _resultSetType;
    }
}
