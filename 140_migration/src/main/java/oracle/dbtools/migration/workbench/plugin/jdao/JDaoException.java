package oracle.dbtools.migration.workbench.plugin.jdao;

/**
 * Exception raised by the DAO wrapper classes.
 */

public class JDaoException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 
	 * constructor --
	 * <p>
	 * The message is prefixed with the "JET/DAO " string.
	 */
	public JDaoException(String message) {

		// Every message gets the same prefix, so "x" becomes "JET/DAO x".
		super("JET/DAO " + message);
		
	}

}
