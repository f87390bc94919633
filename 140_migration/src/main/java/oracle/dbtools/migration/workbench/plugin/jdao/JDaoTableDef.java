/*
 * Wraps a native table definition attached to a database handle, exposing its name, connect
 * string, source table name, attributes and fields. The constructor passes the database's handle
 * to native initialization; each getter and setter then forwards the stored handle with its
 * arguments, and deinit calls the native delete once and leaves the handle at -1. getTableTypeStr
 * is the only method with logic of its own, turning the attribute bits into a label.
 */
package oracle.dbtools.migration.workbench.plugin.jdao;

/**
 * Java wrapper around a native DAO table definition.
 */

public class JDaoTableDef extends JDaoObject {

	/**
	 * Attribute and TableDefAttributeEnum constants
	 */
	public static final int dbAttachExclusive = 65536;
	/**
	 * getTableTypeStr tests these values with a bitwise AND against getAttributes;
	 * dbAttachExclusive and dbAttachSavePWD are not tested there.
	 */
	public static final int dbAttachSavePWD = 131072;
	public static final int dbSystemObject = -2147483646;
	public static final int dbAttachedTable = 1073741824;
	public static final int dbAttachedODBC = 536870912;
	public static final int dbHiddenObject = 1;

	/**
	 * Native methods
	 */
	private native int _jni_initialize(int containerID) throws JDaoException;
	private native int _jni_delete(int objectID);
	private native void _jni_open(int objectID, String name) throws JDaoException;
	private native void _jni_close(int objectID) throws JDaoException;
	private native String _jni_getName(int objectID) throws JDaoException;
	private native String _jni_getConnect(int objectID) throws JDaoException;
	private native String _jni_getSourceTableName(int objectID) throws JDaoException;
	private native int _jni_getAttributes(int objectID) throws JDaoException;
	private native int _jni_getFieldCount(int objectID) throws JDaoException;
	private native int _jni_getIndexCount(int objectID) throws JDaoException;
	private native String _jni_getFieldName(int objectID, int index) throws JDaoException;
	private native short _jni_getFieldType(int objectID, int index) throws JDaoException;
	private native void _jni_setName(int objectID, String name) throws JDaoException;
	private native void _jni_setConnect(int objectID, String connect) throws JDaoException;
	private native void _jni_setSourceTableName(int objectID, String srcTableName) throws JDaoException;
	private native void _jni_create(int objectID, String name) throws JDaoException;
	private native void _jni_append(int objectID) throws JDaoException;

	/** 
	 * constructor --
	 * <p>
	 * Calls the initialize method of the native code.
	 */
	public JDaoTableDef(JDaoDatabase db) throws JDaoException {

		super();

		// A database whose deinit has already run supplies -1 as the container handle here.
		cObjectID = _jni_initialize(db.getCObjectID());

	}
	
	public void deinit() {
		
		if (cObjectID != -1) {
			
			println("JDaoTableDef.deinit()");
			
			cObjectID = _jni_delete(cObjectID);
			cObjectID = -1;
			
		}
		
	}

	public void open(String table) throws JDaoException {
		
		_jni_open(cObjectID, table);
		
	}
	
	public void close() throws JDaoException {
		
		_jni_close(cObjectID);
		
	}
	
	public String getName() throws JDaoException {
		
		return _jni_getName(cObjectID);
		
	}

	public int getAttributes() throws JDaoException {
		
		return _jni_getAttributes(cObjectID);
		
	}
	
	public String getConnect() throws JDaoException {
		
		return _jni_getConnect(cObjectID);
		
	}
	
	public String getSourceTableName() throws JDaoException {
		
		return _jni_getSourceTableName(cObjectID);
		
	}
	
	/**
	 * The checks run in a fixed order and the first matching bit wins: an attribute value carrying
	 * both dbAttachedTable and dbHiddenObject gives "Attached Table", and a value of 0 matches
	 * nothing and gives "User Table".
	 */
	public String getTableTypeStr() throws JDaoException {
		
		// getAttributes goes to native code, so any JDaoException it raises propagates unchanged.
		int attr = getAttributes();
		
		if ((dbSystemObject&attr)!=0) {
			return "System Table";
		}
		if ((dbAttachedTable&attr)!=0) {
			return "Attached Table";
		}
		if ((dbAttachedODBC&attr)!=0) {
			return "Attached ODBC Table";
		}
		if ((dbHiddenObject&attr)!=0) {
			return "Hidden Table";
		}
		return "User Table";
		
	}
	
	public int getFieldCount() throws JDaoException {
		
		return _jni_getFieldCount(cObjectID);
		
	}
	
	/**
	 * The index goes unchecked to native code; getFieldCount gives the number of fields to iterate
	 * over.
	 */
	public String getFieldName(int index) throws JDaoException {
		
		return _jni_getFieldName(cObjectID, index);
		
	}

	/**
	 * The returned short widens to int, so it can be passed straight to JDaoField.strFieldType or
	 * isOfficialJetDataType.
	 */
	public short getFieldType(int index) throws JDaoException {
		
		return _jni_getFieldType(cObjectID, index);
		
	}

	public int getIndexCount() throws JDaoException {
		
		return _jni_getIndexCount(cObjectID);
		
	}

	public void setName(String newName) throws JDaoException {
		
		_jni_setName(cObjectID, newName);
		
	}
	
	public void setConnect(String connect) throws JDaoException {
		
		_jni_setConnect(cObjectID, connect);
		
	}
	
	public void setSourceTableName(String srcTableName) throws JDaoException {
		
		_jni_setSourceTableName(cObjectID, srcTableName);
		
	}
	
	public void create(String name) throws JDaoException {
		
		_jni_create(cObjectID, name);
		
	}

	public void append() throws JDaoException {
		
		_jni_append(cObjectID);
		
	}
	

}
