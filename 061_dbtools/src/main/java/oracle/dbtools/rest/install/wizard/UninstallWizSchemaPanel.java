package oracle.dbtools.rest.install.wizard;

/**
 * Wizard panel for restinstall: Uninstall schema connection parameters.
 */
public class UninstallWizSchemaPanel extends WizBaseSchemaPanel {

	/**
	 * Constructor.
	 */
	public UninstallWizSchemaPanel() {
		// The lower-case mode distinguishes this schema panel's behaviour from the install one.
		super("uninstall", "WIZ_UNINSTALL_USER_PRIV");
	}
}
