/*
 * Allows create, alter and drop when the session holds CREATE ANY TABLE or ALTER ANY TABLE.
 */
package oracle.dbtools.util.objectpriv;

class TableCheck extends PrivCheck {
	@Override
	protected String getPrimaryPrivilegeName() {
		return "CREATE ANY TABLE";
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return "ALTER ANY TABLE";
	}
}
