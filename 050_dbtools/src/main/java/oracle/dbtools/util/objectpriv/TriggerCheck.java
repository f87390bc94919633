/*
 * Allows create, alter and drop when the session holds CREATE ANY TRIGGER or ALTER ANY TRIGGER.
 */
package oracle.dbtools.util.objectpriv;

class TriggerCheck extends PrivCheck {
	@Override
	protected String getPrimaryPrivilegeName() {
		return "CREATE ANY TRIGGER";
	}

	@Override
	protected String getSecondaryPrivilegeName() {
		return "ALTER ANY TRIGGER";
	}
}
