package oracle.dbtools.migration.workbench.plugin.jdao;

/**
 * Java wrapper around the native DAO workspace.
 */

public class JDaoWorkspace extends JDaoObject {

	/**
	 * Native methods
	 */
	private native void _jni_afxdaoinit(boolean bInitOLE);
	private native void _jni_afxdaoterm();
	/** 
	 * constructor --
	 * <p>
	 * Initializes the database workspace object.
	 * Loads the mfcdao native library.
	 */
	public JDaoWorkspace(boolean bInitOLE) throws JDaoException {

		super();

		// a failure to load the native library is reported as a JDaoException
		try {
	    	// Loading the library here means the native methods can be called only after a
	    	// workspace has been built.
	    	System.loadLibrary("mfcdao");
	      	// Setting the handle to 0 marks the workspace as live so deinit will terminate it; a
	      	// failed load leaves it at -1.
	      	cObjectID = 0;
		}
		
		catch (Error e) {
		
			// Turns an Error such as UnsatisfiedLinkError into a checked exception; only its
			// message is kept.
			throw new JDaoException(e.getMessage());

		}

		// Runs only after a successful load, because the catch above always throws.
		_jni_afxdaoinit(bInitOLE);
		
	}

	public void deinit() {
		
		// Guards against running the native shutdown twice.
		if (cObjectID != -1) {
			
			println("JDaoWorkspace.deinit()");
			
			_jni_afxdaoterm();
			cObjectID = -1;
			
		}
		
	}
}
