/*
 * Allows create, alter and drop when the session holds CREATE ANY SEQUENCE or ALTER ANY SEQUENCE.
 */
package oracle.dbtools.util.objectpriv;

class SequenceCheck extends PrivCheck {
	@Override
	protected String getPrimaryPrivilegeName() {
		return "CREATE ANY SEQUENCE";
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return "ALTER ANY SEQUENCE";
	}
}
