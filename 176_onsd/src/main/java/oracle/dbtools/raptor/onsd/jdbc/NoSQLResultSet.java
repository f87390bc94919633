package oracle.dbtools.raptor.onsd.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.dbtools.raptor.onsd.jdbc.abstractdef.AbstractResultSet;

/**
 * A minimal result set over an arbitrary result object.
 * Sets and lists are iterated, any other object is returned as a single record.
 * Records that are object arrays expose their elements as columns.
 */
public class NoSQLResultSet extends AbstractResultSet {

    // The dataset of the result set is an Iterator over the result records.
    public enum RESULTSETTYPE { doc,  // Results for documents use json nomenclature
                                table}// Results for rows

    private RESULTSETTYPE   _resultSetType = RESULTSETTYPE.doc;

    private NoSQLResultSetMetaData  _rsMetaData = null;
    Iterator _iterator = null;
    Object   _currentObj= null;
    boolean  _firstRead = true;
    Statement _stmt = null;
    
    //record results set types 
    public NoSQLResultSet(Object results, RESULTSETTYPE resultsettype, Statement statement) {
        _resultSetType = resultsettype;
        _stmt = statement;
        try {
            // Sets and lists are walked element by element; a Double or any other object becomes a
            // single record.
            if (results instanceof Set) {
                _iterator = ((Set)results).iterator();
                firstNext();
            } else if (results instanceof Double) {
                _iterator = makeOneItemIterator(results);
                firstNext();                
            } else if(results instanceof List) {
                _iterator = ((List) results).iterator();
                firstNext();
            } else {
                // convert to a one element iterator
                _iterator = makeOneItemIterator(results);
                firstNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Iterator makeOneItemIterator(Object value) {
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(value);
        return list.iterator();
    }

    /**
     * Provides metadata for this object
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Metadata is built once from whichever record is current at the first call and then
        // cached, so calling it after next has moved on describes a later record.
        if(_rsMetaData == null) _rsMetaData = new NoSQLResultSetMetaData(_currentObj,_resultSetType);
        return _rsMetaData;
    }

    /**
     * Iteration to the next record
     */
    @Override
    public boolean next() throws SQLException {
        // The constructor already advanced once to read the first record, so the first call
        // reports that record instead of advancing again.
        if(_firstRead) {
            _firstRead = false;
            // A first record that is itself null is indistinguishable from no record, so such a
            // result reads as empty.
            if( _currentObj != null ) {
                return true;
            } else {
                return false;
            }
            
        }
        
        if (_iterator.hasNext()) {
            _currentObj = _iterator.next();
            return true;
           
        } 
        return false;
    }

    
    public void firstNext() throws SQLException {
        if (_iterator.hasNext()) {
            _currentObj = _iterator.next();
        }
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        // Array records are indexed by the 1-based column index, other records are returned whole
        Object value = _currentObj;
        if (_currentObj instanceof String) {
            value = _currentObj; 
        } else if (_currentObj instanceof Object[]) {
            // Column indexes are 1-based, so column 1 maps to array element 0; an index past the
            // array length throws ArrayIndexOutOfBoundsException.
            value = ((Object[]) _currentObj)[(columnIndex - 1)];
        }
       
        return value;
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        // The label is ignored and the whole current record is returned as text; a null record
        // throws NullPointerException.
        return _currentObj.toString();
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        Object value = getObject(columnIndex);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return _currentObj.toString();
    }

    /**
     * Sets the type of result set.
     * @param type
     */
    public void setResultSetType(RESULTSETTYPE type) {
        _resultSetType = type;
    }

    @Override
    public Statement getStatement() throws SQLException {
        return _stmt;    
    }

    @Override
    public void close() throws SQLException {
        // After closing, next and getObject fail because the iterator and current record are gone.
        _rsMetaData = null;
        _currentObj = null;
        _iterator = null;
        _stmt = null;
    }
    
    @Override
    public String getString(String columnLabel) throws SQLException {
        // Lookup by label always yields null.
        return null;
    }
}
