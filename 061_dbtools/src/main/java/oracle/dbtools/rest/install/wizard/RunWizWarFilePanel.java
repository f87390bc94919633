package oracle.dbtools.rest.install.wizard;

import oracle.dbtools.rest.RestArb;

/**
 * Wizard panel for restinstall: Run WAR file location.
 *
 */
public class RunWizWarFilePanel extends WizBaseWarFilePanel  {

	/**
	 * Constructor.
	 */
	public RunWizWarFilePanel() {
		// With no second description and the flag set to true, this panel differs from the
		// uninstall location panel.
		super(RestArb.getString("WIZ_RUN_WAR_FILE_DESCRIP"), null, true);
	}

	@Override
	public Object getExitTransition() {		
		// The run wizard's FSM must define this transition for the panel to advance.
		return "Transition.Standalone";
	}
}
