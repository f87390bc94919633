/*
 * Allows create, alter and drop when the session holds CREATE ANY INDEX or ALTER ANY INDEX.
 */
package oracle.dbtools.util.objectpriv;

class IndexCheck extends PrivCheck {
	@Override
	protected String getPrimaryPrivilegeName() {
		return "CREATE ANY INDEX";
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return "ALTER ANY INDEX";
	}
}
