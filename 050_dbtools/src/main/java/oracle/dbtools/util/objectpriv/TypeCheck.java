/*
 * Allows create, alter and drop when the session holds CREATE ANY TYPE or ALTER ANY TYPE.
 */
package oracle.dbtools.util.objectpriv;

class TypeCheck extends PrivCheck {
	@Override
	protected String getPrimaryPrivilegeName() {
		return "CREATE ANY TYPE";
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return "ALTER ANY TYPE";
	}
}
