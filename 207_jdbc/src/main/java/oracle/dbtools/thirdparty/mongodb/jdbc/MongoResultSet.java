/*
 * Presents a MongoDB result of any shape as a JDBC result set by reducing it to an iterator. The
 * constructor iterates sets and lists directly, uses driver cursors as they are, and wraps any
 * other single value in a one-element iterator. It then reads the first item ahead, so metadata
 * can be built from it before any row is consumed. The first next() only reports whether that
 * prefetched item exists, and later calls advance the iterator. Column getters read from the
 * current item, using column names taken from the cached metadata.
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

	public enum RESULTSETTYPE {
		doc, table
	}

	private RESULTSETTYPE _resultSetType = RESULTSETTYPE.doc;
	private MongoResultSetMetaData _rsMetaData = null;
	Iterator _iterator = null;
	Object _currentObj = null;
	/**
	 * Stays true until the first next(), so that call returns the prefetched item instead of
	 * skipping past it.
	 */
	boolean _firstRead = true;
	Statement _stmt = null;

	/**
	 * 
	 * @param obj - an object example - Set, Double, basiDBObject etc
	 * @param resultSetType - doc or table
	 * @param stmt - a statement
	 */
	public MongoResultSet(Object obj,RESULTSETTYPE resultSetType, Statement stmt) {
		_resultSetType = resultSetType;
		_stmt = stmt;
		// Every branch ends with firstNext(), so _currentObj holds the first element, or stays
		// null for an empty source. Any exception here is printed, not thrown.
		try {
			
			if (obj instanceof Set) {
				_iterator = ( (Set)obj).iterator();
				firstNext();

			}
			
			else if (obj instanceof Double) {
				_iterator = makeOneItemIterator(obj);
				firstNext();

			}
			
			else if (obj instanceof DBCursor) {
				_iterator = (DBCursor)obj;
				firstNext();
			}
			
			else if (obj instanceof MongoCursor) {
				_iterator = (MongoCursor)obj;
				firstNext();

			}
			
			else if (obj instanceof MongoCollection) {
				_iterator = makeOneItemIterator(obj);				
				firstNext();

			}
				
			else if (obj instanceof BasicDBList) {
				_iterator = ((BasicDBList)obj).iterator();
				firstNext();

			}
				
			else if (obj instanceof BasicDBObject) {
				
				_iterator = makeOneItemIterator(obj);				
				firstNext();
	
			}
			
			else if (obj instanceof CommandResult) {
				
				_iterator = makeOneItemIterator(obj);				
				firstNext();
	
			}
					
			else if (obj instanceof List) {
				_iterator = ((List)obj).iterator();
				firstNext();

			}
					
			else {
					_iterator = makeOneItemIterator(obj);				
					firstNext();
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts one value in a one-element list, so single results such as a count go through the same
	 * next() path as cursors.
	 */
	private Iterator makeOneItemIterator(Object obj) {
		ArrayList l = new ArrayList();
		l.add(obj);
		return l.iterator();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Built once from whatever _currentObj is at that moment, normally the first item. Later
		// rows reuse those column names.
		if (_rsMetaData == null)
			_rsMetaData = new MongoResultSetMetaData(_currentObj,_resultSetType);
	return _rsMetaData;
	}

	@Override
	public boolean next() throws SQLException {
			// Trace for a source holding A and B: the constructor sets A, the first call returns
			// true for A, the second moves to B, and the third returns false. An empty source
			// returns false on the first call.
			if (_firstRead) {
				_firstRead = false;
				if (_currentObj != null)
					return true;
				else
					return false;
			} else {
				// Once the iterator is exhausted, _currentObj keeps the last item.
				if (_iterator.hasNext()) {
						_currentObj = _iterator.next(); 
					return true;
				} else {
					return false;
				}
			}
	}
	
	// Reads the first item ahead so that metadata can be built before next() is called
	public void firstNext () throws SQLException {
		if (_iterator.hasNext()) {
			_currentObj = _iterator.next(); 
		}
	}

	@Override
	public Object getObject(int colIdx) throws SQLException {
			Object returnObj = _currentObj;
			getMetaData();
			// A String row is returned whole, whatever the column index.
			if (_currentObj instanceof String) {
				returnObj = (String)_currentObj;
				} else if (_currentObj instanceof BasicDBObject) {  
					// The column name comes from metadata, which is built above if it does not
					// exist yet. A column named "json" (any case)
					// that the document lacks returns the whole object as JSON text.
					returnObj = ((BasicDBObject) _currentObj).get(_rsMetaData.getColumnName(colIdx));
					if (returnObj == null && (_rsMetaData.getColumnName(colIdx)).equalsIgnoreCase("json")) {
						returnObj = ((BasicDBObject) _currentObj).toString();
					}					
				} else if (_currentObj instanceof Document) {  
					returnObj = ((Document) _currentObj).get(_rsMetaData.getColumnName(colIdx));
					if (returnObj == null && (_rsMetaData.getColumnName(colIdx)).equalsIgnoreCase("json")) {
						returnObj = ((Document) _currentObj).toJson();
					}					
					
				} else if (_currentObj instanceof Object[] ) {
					// JDBC indexes start at 1, so column 1 reads array element 0.
					returnObj = ((Object[]) _currentObj)[colIdx - 1];
				}
				
				// Rows of any other type are returned whole.
				return returnObj;

	}

	@Override
	public Object getObject(String columnName) throws SQLException {
		Object obj;

		// Lookup by name does not consult metadata. A row that is not a document returns its text
		// form for any name.
		if (_currentObj instanceof BasicDBObject) {
			obj = ((BasicDBObject)_currentObj).get(columnName);
		} 
		else if (_currentObj instanceof Document) {
			obj = ((Document)_currentObj).get(columnName);
		}
		else {
			obj = _currentObj.toString();
		}
	
	return obj;
	}



	@Override
	public String getString(int colIdx) throws SQLException {
		Object obj = getObject(colIdx);
		// A missing value stays null instead of becoming the text "null".
		return obj == null ? null : obj.toString();
	}

	@Override
	public String getString(String columnName) throws SQLException {
		return null;
	}
	
	@Override
	public String toString() {
	return _currentObj.toString();
	}
	
	/**
	 * Has no effect once getMetaData() has cached its metadata.
	 */
	public void setResultSetType(RESULTSETTYPE type) {
		_resultSetType = type;
		return;
 	}

	@Override
	public Statement getStatement() throws SQLException {
		return _stmt;
	}
	@Override
	public void close() throws SQLException {
		// DBCursor and MongoCursor iterators are closed here; other sources are just released.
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
