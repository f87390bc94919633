/*
 * Allows create, alter and drop when the session holds CREATE ANY DIRECTORY or DROP ANY DIRECTORY.
 */
package oracle.dbtools.util.objectpriv;

class DirectoryCheck extends PrivCheck {
	@Override
	protected String getPrimaryPrivilegeName() {
		return "CREATE ANY DIRECTORY";
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return "DROP ANY DIRECTORY";
	}
}
