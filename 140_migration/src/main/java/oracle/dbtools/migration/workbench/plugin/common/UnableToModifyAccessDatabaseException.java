package oracle.dbtools.migration.workbench.plugin.common;

public class UnableToModifyAccessDatabaseException extends Exception {

	private String m_reason;

	private static final long serialVersionUID = 1531326808755642672L;
	
	/* Constructor that takes no parameter */
	public UnableToModifyAccessDatabaseException(){
	
		/* invoke superclass constructor with no parameter */
		super();
	}
	
	/* Constructor that takes one parameter */
	public UnableToModifyAccessDatabaseException(String reason){
	
		/* invoke superclass constructor with no parameter */
		super();
		
		m_reason = reason;
		
	}
	
	/**
	 * Yields null when built without a reason, since the reason is not passed to the superclass.
	 */
	public String getMessage(){
		return m_reason;
	}
	
	/**
	 * The standard text already ends with the message, so the reason appears twice.
	 */
	public String toString(){
		return super.toString() + ":" + m_reason;
	}
}
