/*
 * Checked exception that carries a reason string; with the no-argument constructor, getMessage
 * returns null and toString ends in ":null".
 */
package oracle.dbtools.migration.workbench.plugin.common;

public class InvalidDatabaseException extends Exception {
	private String m_reason;

	public InvalidDatabaseException(){	}

	public InvalidDatabaseException(String issue){
		m_reason=issue;
	}

	@Override
	public String getMessage() {
		return m_reason;
	}

	@Override
	public String toString() {
		return super.toString()+":"+m_reason;
	}
	private static final long serialVersionUID = 1531326808755642672L;
}
