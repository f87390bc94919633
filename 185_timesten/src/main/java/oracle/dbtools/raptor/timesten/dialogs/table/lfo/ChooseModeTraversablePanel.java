/*
 * Wizard step where the user picks typical or advanced setup for loading tables, using two radio
 * buttons in one group. The buttons are built once, on the first onEntry. getExitTransition reads
 * the selection into advancedMode and returns the name of the next step. onExit then writes
 * advancedMode and a new LoadOptions into the traversable context, so it stores whatever
 * getExitTransition last read.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Panel that allows the user to choose between typical and advanced configuration of the Load From Oracle.
 */
public class ChooseModeTraversablePanel extends DefaultTraversablePanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Set only by getExitTransition; init uses it for the starting selection and onExit publishes
	 * it.
	 */
	private boolean advancedMode;
	/**
	 * Guards init so the buttons are built once, even if the step is entered again.
	 */
	private boolean initialized;
	private JRadioButton typical;
	private JRadioButton advanced;
	
	private void init( ){
		
		typical = new JRadioButton(Messages.getString("LoadTablesFromOracle.typical"));
		// On the first build advancedMode is false, so typical starts selected.
		typical.setSelected(!advancedMode);
		
	    advanced = new JRadioButton(Messages.getString("LoadTablesFromOracle.advanced"));
		advanced.setSelected(advancedMode);
	    
	    // The group makes the two buttons exclusive, so exactly one mode is chosen after init.
	    ButtonGroup radioB = new ButtonGroup();
	    radioB.add(typical);
	    radioB.add(advanced);
	    
	    setLayout(new GridBagLayout());
	    add(typical, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
	    		GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
	    add(advanced, new GridBagConstraints(0, 1, 1, 1, 0, 0, 
	    		GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
	    setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.selectionMode")));
	    
	    initialized = true;
	}
	
	/**
	 * Initialize the Panel and disable the back button. 
	 */
	@Override
	public void onEntry(TraversableContext traversableContext) {
		
		traversableContext.getWizardCallbacks().wizardEnableButtons(false,true, false);
		
		// Later entries keep the existing buttons and the user's earlier selection.
		if (!initialized)
			init( );
	}

	/**
	 * Update traversable context properties
	 */
	@Override
	public void onExit(TraversableContext traversableContext) throws TraversalException 
	{
		// Stores the field, not the live button state, so the value is the one read by the last
		// getExitTransition call.
		traversableContext.put("ADVANCED_MODE", advancedMode);
		traversableContext.put("LOAD_OPTIONS", new LoadOptions());
	}


	/**
	 * Decide which panel comes next based on the mode that the user chose 
	 */
	@Override
	public Object getExitTransition() 
	{
		// Needs init to have run, because advanced is null before the first onEntry.
		advancedMode = advanced.isSelected();
	    return advancedMode ? "AdvancedConfig" : "LoadSelected";
	}

}
