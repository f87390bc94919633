/*
 * Allows create, alter and drop when the session holds CREATE ANY MATERIALIZED VIEW or ALTER ANY
 * MATERIALIZED VIEW.
 */
package oracle.dbtools.util.objectpriv;

class MatViewCheck extends PrivCheck {
	@Override
	protected String getPrimaryPrivilegeName() {
		return "CREATE ANY MATERIALIZED VIEW";
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return "ALTER ANY MATERIALIZED VIEW";
	}
}
