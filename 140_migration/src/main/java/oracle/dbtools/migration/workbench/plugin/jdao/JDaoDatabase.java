/*
 * Wraps one native database object behind the int handle kept in the inherited cObjectID field.
 * The constructor gets that handle from native initialization, and every later method passes it as
 * the first argument to its native counterpart, so all calls act on the object made at
 * construction and, after deinit, pass -1 instead. JDaoTableDef and JDaoQueryDef read this handle
 * when they are constructed, so the database object has to exist before them.
 */
package oracle.dbtools.migration.workbench.plugin.jdao;

/**
 * Java wrapper around a native DAO database object.
 */

public class JDaoDatabase extends JDaoObject {

	/**
	 * Jet 1.0 database
	 */
	public static final int dbVersion10 = 1;
	/**
	 * Encrypted database
	 */
	public static final int dbEncrypt = 2;
	/**
	 * Decrypted database
	 */
	public static final int dbDecrypt = 4;
	/**
	 * Jet 1.1 database
	 */
	public static final int dbVersion11 = 8;
	/**
	 * Jet 2.0 database
	 */
	public static final int dbVersion20 = 16;
	/**
	 * Jet 3.0 database
	 */
	public static final int dbVersion30 = 32;

	/**
	 * Native methods
	 */
	private native int _jni_initialize() throws JDaoException;
	private native int _jni_delete(int objectID);
	private native void _jni_open(int objectID, String name, boolean exclusive, boolean readonly) throws JDaoException;
	private native boolean _jni_close(int objectID) throws JDaoException;
	private native String _jni_getName(int objectID) throws JDaoException;
	private native String _jni_getVersion(int objectID) throws JDaoException;
	private native int _jni_getTableCount(int objectID) throws JDaoException;
	private native int _jni_getQueryCount(int objectID) throws JDaoException;
	private native int _jni_getRelationCount(int objectID) throws JDaoException;
	private native void _jni_deleteTable(int objectID, String name) throws JDaoException;
	private native void _jni_deleteRelation(int objectID, String name) throws JDaoException;
	private native String _jni_getTableName(int objectID, int index) throws JDaoException;
	private native String _jni_getRelationName(int objectID, int index) throws JDaoException;

	/** 
	 * constructor --
	 * <p>
	 * Calls the initialize method of the native code.
	 */
	public JDaoDatabase() throws JDaoException {

		super();
		
		// The handle stored here is what JDaoTableDef and JDaoQueryDef read through getCObjectID
		// to attach themselves to this database.
		cObjectID = _jni_initialize();
		
	}

	public void deinit() {
		
		// The -1 check makes a repeated deinit do nothing, because the first call leaves the
		// handle at -1.
		if (cObjectID != -1) {
			
			println("JDaoDatabase.deinit()");
			
			cObjectID = _jni_delete(cObjectID);
			// Forcing -1 whatever _jni_delete returned restores the no-object marker that the
			// check above and the base class rely on.
			cObjectID = -1;
			
		}
		
	}

	public void open(String name, boolean exclusive, boolean readonly) throws JDaoException {
		
		_jni_open(cObjectID, name, exclusive, readonly);
		
	}
	
	public void close() throws JDaoException {
		
		_jni_close(cObjectID);
		
	}
	
	public String getName() throws JDaoException {
		
		return _jni_getName(cObjectID);
		
	}
	
	public String getVersion() throws JDaoException {
		
		return _jni_getVersion(cObjectID);
		
	}
	
	public int getTableCount() throws JDaoException {
		
		return _jni_getTableCount(cObjectID);
		
	}
	
	public int getQueryCount() throws JDaoException {
		
		return _jni_getQueryCount(cObjectID);
		
	}
	
	public int getRelationCount() throws JDaoException {
		
		return _jni_getRelationCount(cObjectID);
		
	}
	
	public void deleteTable(String name) throws JDaoException {
		
		_jni_deleteTable(cObjectID, name);
		
	}
	
	public void deleteRelation(String name) throws JDaoException {
		
		_jni_deleteRelation(cObjectID, name);
		
	}
	
	/**
	 * The index is not range-checked in Java and goes straight to the native call; getTableCount
	 * gives the number of tables the native side reports.
	 */
	public String getTableName(int index) throws JDaoException {
		
		return _jni_getTableName(cObjectID, index);
		
	}

	public String getRelationName(int index) throws JDaoException {
		
		return _jni_getRelationName(cObjectID, index);
		
	}

}
