package oracle.dbtools.rest.install.wizard;

import oracle.dbtools.rest.RestArb;

/**
 * Wizard panel for restinstall: Uninstall WAR file location.
 *
 */
public class UninstallWizWarFilePanel extends WizBaseWarFilePanel {

	/**
	 * Constructor.
	 */
	public UninstallWizWarFilePanel() {
		// The "uninstalling" text is inserted into the shared location-panel message.
		super(RestArb.format("WIZ_WAR_FILE_PROCESS_DESCRIP", RestArb.getString("UNINSTALLING")), 
				RestArb.getString("WIZ_UNINSTALL_DESCRIP"));
	}
	
}
