package oracle.dbtools.rest.install.wizard;

import oracle.dbtools.rest.RestArb;

/**
 * The warFile repair wizard panel to handle the process of repair ORDS.
 */
public class RepairWizWarFilePanel extends WizBaseWarFilePanel {

	/**
	 * create an instance of the Repair wizard panel with appropriate information
	 */
	public RepairWizWarFilePanel() {
		// The process text is built by formatting the shared message with the "repairing" label.
		super(RestArb.format("WIZ_WAR_FILE_PROCESS_DESCRIP", RestArb.getString("REPAIRING")), 
		      RestArb.getString("WIZ_REPAIR_DESCRIP"));
	}


}
