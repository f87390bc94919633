/*
 * Builds and shows the wizard that loads tables from Oracle. It assembles a state machine of four
 * steps: choose mode, advanced configuration, load selected tables and load summary. The machine
 * is wrapped in a wizard whose namespace carries the chosen database object under "DBOBJECT", and
 * the wizard runs in a dialog over the IDE main window. The most recent dialog is kept in a static
 * field for later lookup, and cancelling on the summary page lets that panel save its profile.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.Dimension;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardListener;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

public class LFOWizardMain {

	final static  String CHOOSE_MODE_STATE      = "ChooseModeState";       //$NON-NLS-1$
	final static  String LOAD_SELECTED_STATE    = "LoadSelectedState";     //$NON-NLS-1$
	final static  String ADVANCED_CONFIG_STATE  = "AdvancedConfigState";   //$NON-NLS-1$
	final static  String LOAD_SUMMARY_STATE     = "LoadSummaryState";      //$NON-NLS-1$

	final static  String CHOOSE_MODE_TRANSITION         = "Choose";        //$NON-NLS-1$
	final static  String LOAD_SELECTED_TRANSITION       = "LoadSelected";  //$NON-NLS-1$
	final static  String ADVANCED_CONFIG_TRANSITION     = "AdvancedConfig";//$NON-NLS-1$
	final static  String LOAD_SUMMARY_TRANSITION        = "LoadSummary";   //$NON-NLS-1$
	
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static LFOWizardMain INSTANCE;
	/**
	 * Replaced on every launch, so it always refers to the most recently built dialog; null before
	 * the first launch.
	 */
	private static WizardDialog _currentDialog;
	
	public static LFOWizardMain getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LFOWizardMain();
		}
		return INSTANCE;
	}
	
	public void launchWizard(DBObject dbObject) {
		// The TimesTen version is recorded from the database object before the state machine and
		// its panels are built.
		Common.setTTVersion(dbObject);
		launchWizard(getFSM(), dbObject);
	}
	
	private static FSM getFSM() {
    	
        FSMBuilder builder = new FSMBuilder();

        // The start state has the choose-mode panel; the two named transitions registered next
        // lead to the load-selected state and to the advanced-configuration state.
        builder.newStartState(
        		new Step(
        				Messages.getString("LoadTablesFromOracle.chooseMode"), //$NON-NLS-1$
        				ChooseModeTraversablePanel.class, 
        				TimesTenHelpID.LFO_CHOOSE_MODE.toString()
        		), null);

        builder.addStateTrans(LOAD_SELECTED_TRANSITION, LOAD_SELECTED_STATE);
        
        builder.addStateTrans(ADVANCED_CONFIG_TRANSITION,ADVANCED_CONFIG_STATE);
        
        // Advanced configuration is followed by the load-selected state, so both paths reach the
        // same loading step and then the final summary.
        builder.newState(ADVANCED_CONFIG_STATE, 
        		new Step(
        				Messages.getString("LoadTablesFromOracle.advancedConfig"), //$NON-NLS-1$
        				AdvancedConfigTraversablePanel.class, 
        				TimesTenHelpID.LFO_ADVANCED_CONFIG.toString()
        		),
        		LOAD_SELECTED_STATE);
        
        builder.newState(LOAD_SELECTED_STATE,  
        		new Step(
        				Messages.getString("LoadTablesFromOracle.loadSelectedTables"), //$NON-NLS-1$
        				LoadSelectedTraversablePanel.class, 
        				TimesTenHelpID.LFO_LOAD_SELECTED_TABLES.toString()
        		),
        		LOAD_SUMMARY_STATE);
        
        builder.newFinalState(LOAD_SUMMARY_STATE,
        		new Step(
        				Messages.getString("LoadTablesFromOracle.loadSummary"), //$NON-NLS-1$
        				LoadSummaryTraversablePanel.class, 
        				TimesTenHelpID.LFO_LOAD_SUMMARY.toString()
        		));

        // If the builder rejects the state graph, the exception is dropped and null is returned to
        // launchWizard.
        try {
			return builder.getFSM();
		} catch (FSMInvalidException e) {
		}
		return null;
	}
	
    private void launchWizard(FSM fsm, DBObject dbObject)
    { 
    	// setup the namespace of the wizard
    	Namespace ns = new Namespace();
    	ns.put("DBOBJECT", dbObject); //$NON-NLS-1$

        FSMWizard wizard = new FSMWizard(fsm, ns);
        
        wizard.addWizardListener(
				new WizardListener() {					
					@Override
					public void wizardSelectionChanged(WizardEvent event) {					
					}					
					@Override
					public void wizardFinished(WizardEvent event) {					
					}					
					@Override
					public void wizardCanceled(WizardEvent event) {
						// The cancelled page's content is tested before the narrower cast, so only
						// a cancel on the summary page triggers a profile save; other pages do
						// nothing.
						DefaultTraversablePanel loadSummaryPanel= (DefaultTraversablePanel)event.getPage().getContent();
						if (loadSummaryPanel instanceof LoadSummaryTraversablePanel) {
							((LoadSummaryTraversablePanel)loadSummaryPanel).saveProfileIfRequired();
			        	}
					}					
					@Override
					public void wizardApplyState(WizardEvent event) {					
					}
				});
		
        // The dialog is stored in the static field and handed to the wizard before it is sized,
        // titled and shown by runDialog.
        WizardDialog dlg = new BigWizardDialog(wizard, Ide.getMainWindow());
        _currentDialog = dlg;
        wizard.setDialog(dlg);
        dlg.setPreferredSize(new Dimension(860, 580));
        wizard.setWizardTitle(Messages.getString("LoadTablesFromOracle.loadTablesTitle")); //$NON-NLS-1$ 
		wizard.setRoadmapVisible(false);
        WizardLauncher.runDialog(wizard.getDialog(Ide.getMainWindow()));
    }
    
    /**
     * Returns the dialog from the latest launch, or null if no wizard has been launched yet.
     */
    public synchronized WizardDialog getCurrentWizardDialog() {
        return _currentDialog;
     }

}
