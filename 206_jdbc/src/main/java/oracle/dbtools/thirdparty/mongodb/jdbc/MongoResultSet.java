/*
 * Exposes MongoDB results through the JDBC ResultSet interface. The constructor wraps the source
 * in an iterator and reads the first row at once, so getMetaData can infer columns from it before
 * next() is called. The first next() then only reports whether that row exists. Getters read
 * values from the current row, through MongoResultSetMetaData column names for numeric indexes.
 * close ends any driver cursor and clears all state.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DBCursor;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef.AMongoResultSet;

import org.bson.Document;

public class MongoResultSet extends AMongoResultSet {

    /**
     * In doc mode each row is reported as an _id and a json column; in table mode the metadata
     * derives columns from the row's own fields.
     */
    public static enum RESULTSETTYPE{doc, table};

    private RESULTSETTYPE _resultSetType = RESULTSETTYPE.doc;

    private MongoResultSetMetaData _rsMetaData = null;

    /**
     * Cursors are kept as the iterator itself, so close() can close them.
     */
    Iterator _iterator = null;
    /**
     * The row that the getters read. It stays null when the source was empty, and keeps the last
     * row once next() returns false.
     */
    Object _currentObj = null;
    /**
     * True until the first next(), which must consume the row that firstNext already loaded
     * instead of advancing.
     */
    boolean _firstRead = true;
    Statement _stmt = null;

    /**
     * Types other than the listed iterables, null included, become a one-row iterator holding that
     * object. Exceptions here are printed and rethrown unchecked.
     */
    public MongoResultSet(Object iterableObject, RESULTSETTYPE resultSetType, Statement stmt) {
        _resultSetType = resultSetType;
        _stmt = stmt;
        try {
            if (iterableObject instanceof Set) {
                _iterator = ((Set) iterableObject).iterator();
                firstNext();
            } else if (iterableObject instanceof Double) {
                // A Double, a MongoCollection, a BasicDBObject or a CommandResult is a single row.
                // Set, cursor, BasicDBList and List sources give one row per element.
                _iterator = makeOneItemIterator(iterableObject);
                firstNext();
            } else if (iterableObject instanceof DBCursor) {
                _iterator = ((DBCursor) iterableObject);
                firstNext();
            } else if (iterableObject instanceof MongoCursor) {
                _iterator = ((MongoCursor) iterableObject);
                firstNext();
            } else if (iterableObject instanceof MongoCollection) {
                _iterator = makeOneItemIterator(iterableObject);
                firstNext();
            } else if (iterableObject instanceof BasicDBList) {
                _iterator = ((BasicDBList) iterableObject).iterator();
                firstNext();
            } else if (iterableObject instanceof BasicDBObject) {
                _iterator = makeOneItemIterator(iterableObject);
                firstNext();
            } else if (iterableObject instanceof CommandResult) {
                _iterator = makeOneItemIterator(iterableObject);
                firstNext();
            } else if (iterableObject instanceof List) {
                _iterator = ((List) iterableObject).iterator();
                firstNext();
            } else {
                // Strings, such as a JSON array text, and null land here. A null source gives a
                // one-item list holding null, so _currentObj stays null and the first next()
                // returns false.
                _iterator = makeOneItemIterator(iterableObject);
                firstNext();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            throw new RuntimeException(ee);
        }
    }

    /**
     * Single objects are wrapped so that every source is consumed through the same Iterator.
     */
    private Iterator makeOneItemIterator(Object iterableObject) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(iterableObject);
        return arrayList.iterator();
    }

    /**
     * Column layout is inferred from the current row when metadata is first requested, so call
     * this after construction or the first next(). getObject(int) calls it when it was not.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        if (_rsMetaData == null) {
            _rsMetaData = new MongoResultSetMetaData(_currentObj, _resultSetType);
        }
        return _rsMetaData;
    }

    @Override
    public boolean next() throws SQLException {
        // The first record is already fetched when the result set is created
        if (_firstRead) {
            _firstRead = false;
            // Empty sources return false here too, since firstNext left _currentObj null.
            if (_currentObj != null) {
                return true;
            } else {
                return false;
            }
        }
        if (_iterator.hasNext()) {
            _currentObj = _iterator.next();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each call advances the iterator by one row, and leaves _currentObj unchanged when the source
     * has no more rows.
     */
    public void firstNext() throws SQLException {
        if (_iterator.hasNext()) {
            _currentObj = _iterator.next();
        }
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        Object retval = _currentObj;
        // Ensures _rsMetaData is set, because the document branches below look columns up by name.
        getMetaData();
        if (_currentObj instanceof String) {
            retval = _currentObj;
        } else if (_currentObj instanceof BasicDBObject) {
            // Example: in doc mode the columns are _id and json, so getObject(2) looks up a field
            // named json. When the row has none, the whole document text is returned instead.
            retval = ((BasicDBObject) _currentObj).get(_rsMetaData.getColumnName(columnIndex));
            if (retval == null) {
                if (_rsMetaData.getColumnName(columnIndex).equalsIgnoreCase("json")) {
                    retval = _currentObj.toString();
                }
            }
        } else if (_currentObj instanceof Document) {
            retval = ((Document) _currentObj).get(_rsMetaData.getColumnName(columnIndex));
            if (retval == null) {
                if (_rsMetaData.getColumnName(columnIndex).equalsIgnoreCase("json")) {
                    retval = ((Document) _currentObj).toJson();
                }
            }
        } else if (_currentObj instanceof Object[]) {
            // Array rows are read by position with the 1-based JDBC index, so index 1 is element
            // 0. Rows of any other type are returned whole, whatever the index.
            retval = ((Object[]) _currentObj)[columnIndex - 1];
        }
        return retval;
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        Object retval = null;
        if (_currentObj instanceof BasicDBObject) {
            retval = ((BasicDBObject) _currentObj).get(columnLabel);
        } else if (_currentObj instanceof Document) {
            retval = ((Document) _currentObj).get(columnLabel);
        } else {
            retval = _currentObj.toString();
        }
        return retval;
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        // Always null, unlike getString(int), which goes through getObject.
        return null;
    }

    /**
     * A null column value gives null.
     */
    @Override
    public String getString(int columnIndex) throws SQLException {
        Object value = getObject(columnIndex);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        // Delegates to the current row, so the text is the row's own, for example a document's
        // toString.
        return _currentObj.toString();
    }

    /**
     * Changing the type after getMetaData has run does not rebuild the cached metadata.
     */
    public void setResultSetType(RESULTSETTYPE resultSetType) {
        _resultSetType = resultSetType;
    }

    @Override
    public Statement getStatement() throws SQLException {
        return _stmt;
    }

    /**
     * DBCursor and MongoCursor sources are closed here; other iterators are just dropped.
     */
    @Override
    public void close() throws SQLException {
        if (_iterator instanceof DBCursor) {
            ((DBCursor) _iterator).close();
        } else if (_iterator instanceof MongoCursor) {
            ((MongoCursor) _iterator).close();
        }
        _rsMetaData = null;
        _currentObj = null;
        _iterator = null;
        _stmt = null;
    }

}
