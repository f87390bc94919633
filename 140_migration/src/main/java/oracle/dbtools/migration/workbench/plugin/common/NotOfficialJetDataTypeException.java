package oracle.dbtools.migration.workbench.plugin.common;

public class NotOfficialJetDataTypeException extends Exception {

	private String m_reason;
	
	/* Constructor that takes no parameter */
	public NotOfficialJetDataTypeException(){
	
		/* invoke superclass constructor with no parameter */
		super();
	}
	
	/* Constructor that takes one parameter */
	public NotOfficialJetDataTypeException(String reason){
	
		/* invoke superclass constructor with no parameter */
		super();
		
		m_reason = reason;
		
	}
	
	/**
	 * Returns only the reason passed in, so this is null when the no-argument constructor was
	 * used.
	 */
	public String getMessage(){
		return m_reason;
	}
	
	/**
	 * Appends the reason after the standard class-and-message text, which gives "null" for a
	 * missing reason.
	 */
	public String toString(){
		return super.toString() + ":" + m_reason;
	}
	
}
