/*
 * Wraps a native query definition object tied to a database: the constructor hands the database's
 * handle to native initialization and keeps the returned handle in cObjectID. Every method
 * forwards that handle to its native counterpart, and deinit calls the native delete once and then
 * sets the handle to -1.
 */
package oracle.dbtools.migration.workbench.plugin.jdao;

/**
 * Java wrapper around a native DAO query definition.
 */

public class JDaoQueryDef extends JDaoObject {

	/**
	 * Native methods
	 */
	private native int _jni_initialize(int containerID) throws JDaoException;
	private native int _jni_delete(int objectID);
	private native void _jni_open(int objectID, String name) throws JDaoException;
	private native void _jni_close(int objectID) throws JDaoException;
	private native void _jni_setSQL(int objectID, String sql) throws JDaoException;
	private native void _jni_create(int objectID, String name) throws JDaoException;
	private native void _jni_append(int objectID) throws JDaoException;

	/** 
	 * constructor --
	 * <p>
	 * Calls the initialize method of the native code.
	 */
	public JDaoQueryDef(JDaoDatabase db) throws JDaoException {

		super();

		// The database must already be constructed; one whose deinit has already run supplies -1
		// here.
		cObjectID = _jni_initialize(db.getCObjectID());

	}
	
	public void deinit() {
		
		if (cObjectID != -1) {
			
			println("JDaoQueryDef.deinit()");
			
			// Setting -1 afterwards means a repeated deinit does nothing.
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

	public void setSQL(String sql) throws JDaoException {
		
		_jni_setSQL(cObjectID, sql);
		
	}

	public void create(String name) throws JDaoException {		
		_jni_create(cObjectID, name);
	}

	public void append() throws JDaoException {		
		_jni_append(cObjectID);
	}

}
