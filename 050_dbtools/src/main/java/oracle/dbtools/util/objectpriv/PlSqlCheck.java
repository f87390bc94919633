/*
 * Allows create, alter and drop when the session holds CREATE ANY PROCEDURE or ALTER ANY
 * PROCEDURE.
 */
package oracle.dbtools.util.objectpriv;

class PlSqlCheck extends PrivCheck {
	@Override
	protected String getPrimaryPrivilegeName() {
		return "CREATE ANY PROCEDURE";
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return "ALTER ANY PROCEDURE";
	}
}
