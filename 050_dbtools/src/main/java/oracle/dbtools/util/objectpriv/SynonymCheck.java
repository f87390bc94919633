/*
 * Allows create, alter and drop when the session holds CREATE ANY SYNONYM or DROP ANY SYNONYM.
 */
package oracle.dbtools.util.objectpriv;

class SynonymCheck extends PrivCheck {
	@Override
	protected String getPrimaryPrivilegeName() {
		return "CREATE ANY SYNONYM";
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return "DROP ANY SYNONYM";
	}
}
