/*
 * Describe variant of the OSCH utility panel: it reuses the inherited layout, starts with the
 * execute control disabled, attaches the inherited host listener to the host selector, and
 * supplies describe-specific texts and the ACTION_DESCRIBE action.
 */
package oracle.dbtools.raptor.hadoop.ui;

import javax.swing.JPanel;

import oracle.dbtools.raptor.hadoop.execute.OSCHExec;

public class OSCHUDescribePanel extends OSCHUtilityPanel {
	private static final long serialVersionUID = 1L;
	private static final OSCHExec.Action ACTION = OSCHExec.Action.ACTION_DESCRIBE;

	@Override
	public void build() {
		super.build();
		
		// Execution starts disabled once the inherited build has finished.
		setExecCmpEnabled(false);
	}
	
	@Override
	protected JPanel getUtilityPanel() {
		JPanel mainPanel = super.getUtilityPanel();
		_dHostCmp.addItemListener(_hostItemListener);
		return mainPanel;
	}
	
	@Override
	protected String getUtilityName(){
		return HadoopWizArb.getString("OSCHU_DESCRIBE");
	}

	@Override
	protected String getExecuteText() {
		return HadoopWizArb.getString("OSCHU_DESCRIBE");
	}

	@Override
	protected OSCHExec.Action getAction() {
		return ACTION;
	}
	@Override
	protected String getInstructionsText() {
		return HadoopWizArb.getString("OSCHU_DESCRIBE_INSTR");
	}
}
