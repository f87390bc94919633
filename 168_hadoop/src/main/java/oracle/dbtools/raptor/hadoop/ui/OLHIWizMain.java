/*
 * A menu action that opens a multi-step wizard for a selected database object. launch clears any
 * earlier column mappings, takes the selected DBObject and, unless it is an external table, builds
 * a state graph of pages and runs it in an FSMWizard. The wizard's Namespace carries a
 * HadoopProperties seeded from the object; the pages read and update it and return the transition
 * constants below to move between states. The class also holds a lazily created singleton and
 * static helpers that keep one connection lock shared by all callers.
 */
package oracle.dbtools.raptor.hadoop.ui;

import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.data.ui.ColumnMapMediator;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuManager;
import oracle.ide.controls.Menubar;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.javatools.dialogs.MessageDialog;

public class OLHIWizMain extends AbstractMenuAction {
    /**
     * These names must match what the pages return from getExitTransition; for example, the
     * predicate page returns TRANSITION_F to reach STATE_F.
     */
    static final String    STATE_A = "StateA";     //$NON-NLS-1$
    static final String    TRANSITION_A = "A"; //$NON-NLS-1$
    static final String    STATE_B = "StateB";     //$NON-NLS-1$
    static final String    TRANSITION_B = "B"; //$NON-NLS-1$
    static final String    STATE_C = "StateC";     //$NON-NLS-1$
    static final String    TRANSITION_C = "C"; //$NON-NLS-1$
    static final String    STATE_D = "StateD";     //$NON-NLS-1$
    static final String    TRANSITION_D = "D"; //$NON-NLS-1$
    static final String    STATE_E = "StateE";     //$NON-NLS-1$
    static final String    TRANSITION_E = "E"; //$NON-NLS-1$
    static final String    STATE_F = "StateF";     //$NON-NLS-1$
    static final String    TRANSITION_F = "F"; //$NON-NLS-1$
    static final String    TRANSITION_FIN = "Fin"; //$NON-NLS-1$
    static final String    STATE_FIN = "StateFin";     //$NON-NLS-1$
	
	/**
	 * The only wizard type passed by this class; it is stored in the Namespace under
	 * KEY_WIZARD_TYPE.
	 */
	public static final String WIZARD_TYPE_TOOL = "1"; //$NON-NLS-1$
	
	static final String KEY_FILENAME = "FILENAME";
	static final String KEY_CONN = "CONNECTION";
	static final String KEY_CNAME = "CONNECTION_NAME";
	static final String KEY_TARGETFORMAT = "TARGETFORMAT";
	
	static final String KEY_DATA_LIST = "DATA_LIST";
	static final String KEY_ACTION_OBJECT_LIST = "ACTION_OBJECT_LIST";
	
	static final String KEY_WIZARD_TYPE = "WIZARD_TYPE";
	
	
	public static final String OLHI_NAME  = "raptor.olhiWizard";
    /**
     * The command ID is resolved when the class loads, and initMenu uses it to find the action.
     */
    public static final int OLHI_ACTION = Ide.findOrCreateCmdID(OLHI_NAME);	

    /**
     * Created on the first getInstance call.
     */
    private static OLHIWizMain INSTANCE;

    /**
     * The graph runs: welcome to A; A to B, D or Fin; B to D or Fin; D to E or F; E to F; F to
     * Fin, the summary page.
     */
    private static FSM getFSMforDBTool() {
        FSMBuilder b = new FSMBuilder();
        
        b.newStartState(new Step(HadoopWizArb.getString("OLH_STEPINTRO"), OLHIWelcomePage.class, "f1_help_id_for_olhiintro"), null); //$NON-NLS-1$
        b.addStateTrans(TRANSITION_A, STATE_A);                

        b.newState(STATE_A, new Step(HadoopWizArb.getString("OLH_STEP1"), OLHIGeneralPage.class, "f1_help_id_for_olhstep1"), null); //$NON-NLS-1$
        b.addStateTrans(TRANSITION_B, STATE_B);                 
        b.addStateTrans(TRANSITION_D, STATE_D);                 
        b.addStateTrans(TRANSITION_FIN, STATE_FIN);
                
        b.newState(STATE_B,new Step(HadoopWizArb.getString("OLH_STEP2"), OLHIDataPreviewPage.class, "f1_help_id_for_olhstep2"), null); //$NON-NLS-1$
        b.addStateTrans(TRANSITION_D, STATE_D);
        b.addStateTrans(TRANSITION_FIN, STATE_FIN);
        
        b.newState(STATE_D, new Step(HadoopWizArb.getString("OLH_STEP4"), OLHIColumnPanel.class, "f1_help_id_for_olhstep4"), null); //$NON-NLS-1$ 
        b.addStateTrans(TRANSITION_E, STATE_E);
        b.addStateTrans(TRANSITION_F, STATE_F);
                        
        b.newState(STATE_E, new Step(HadoopWizArb.getString("OLH_STEP5"), OLHIPredicatePage.class, "f1_help_id_for_stepC"), null); //$NON-NLS-1$ 
        b.addStateTrans(TRANSITION_F, STATE_F);                 
        
        b.newState(STATE_F,new Step(HadoopWizArb.getString("OLH_STEP6"), OLHIOptionalParmsPage.class, "f1_help_id_for_olhstep5"), null); //$NON-NLS-1$
        b.addStateTrans(TRANSITION_FIN, STATE_FIN); 
        
        b.newFinalState(STATE_FIN, new Step(HadoopWizArb.getString("STEP_SUMMARY"), OLHIWizSummaryPage.class, "f1_help_id_for_olhsummary")); //$NON-NLS-1$

        // Returns null when the builder rejects the state graph.
        try {
            return b.getFSM();
        }
        catch ( FSMInvalidException fsme ) {
        } 
        return null;
    }

    /**
     * launch sets this before launchForDBTool runs, and launchWizard reads it, so launch must come
     * first.
     */
    private DBObject _dbo;
	
    public void launchForDBTool() {
    	// External tables get an error dialog instead of the wizard.
    	if(HadoopUtils.isExternalTable(_dbo)) {
    		MessageDialog.error(Ide.getMainWindow(),HadoopWizArb.getString("XTABLE_NOT_SUPPORTED"),HadoopWizArb.getString("ERROR"),null);		
    	} else {
    		launchWizard(getFSMforDBTool(), WIZARD_TYPE_TOOL);    
    	}
    }

    public void launchWizard(FSM fsm, String wizType_dontUse) {
    	// The pages reach the Namespace through TraversableContext.get; for example, the predicate
    	// page reads HADOOP_PROPERTIES.
    	Namespace ns = new Namespace();

    	String wiztype = wizType_dontUse;
    	ns.put(KEY_WIZARD_TYPE, wiztype );
        
        HadoopProperties oProps = new HadoopProperties();
        ns.put("HADOOP_PROPERTIES", oProps ); //$NON-NLS-1$
        // The import properties held by the same HadoopProperties are registered under a second
        // key for pages that look them up that way.
        ns.put("IMPORT_PROPERTIES", oProps.getIProps() ); //$NON-NLS-1$
        
        oProps.put(ImportKeys.DBOBJECT, _dbo );
        
        oProps.put( ImportKeys.CONNECTION_NAME, _dbo.getConnectionName() );
        // Source and destination both use the selected object's connection name.
        oProps.put( HadoopKeys.DEST_CONN_NAME,  _dbo.getConnectionName() );
                
        oProps.put( ImportKeys.IS_CONFIGFILE, Boolean.valueOf(false));
        oProps.put( ImportKeys.IS_EXISTING_TABLE, Boolean.valueOf(_dbo == null ? false : true));
        
        // Extraction is preset to the delimited format in export wizard mode.
        ExtractDataFormat eDataFormat = new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD,ExtractDataFormat.DELIMITED);
        oProps.put(HadoopKeys.EXTRACT_DATA_FORMAT, eDataFormat );
    	
        FSMWizard wiz = new FSMWizard(fsm, ns);
        wiz.setDialog(new BigWizardDialog(wiz, Ide.getMainWindow()));
        
        wiz.setWizardTitle(HadoopWizArb.getString("OLH_MAIN_TITLE")); //$NON-NLS-1$
        wiz.setShowStepNumber(true);
        wiz.updateImage(ExportWizArb.getImage("WIZ_IMAGE"));
        wiz.setLogoImage(ExportWizArb.getImage("WIZ_LOGO"));
        
        wiz.setRoadmapVisible( true );
        
        	
        // runDialog shows the wizard dialog, built on the main window.
        WizardLauncher.runDialog(wiz.getDialog(Ide.getMainWindow()));
    }
    
	/**
	 * Adds the wizard's menu item under the Tools menu with weight 1.0f.
	 */
	public static void initMenu() {
        IdeAction act = IdeAction.get(OLHI_ACTION); 

        Menubar mb = Ide.getMenubar();
        mb.add(mb.createMenuItem(act, 1.0f), MenuManager.getJMenu("Tools"));
	}    
	
	@Override
	public void launch() {
		// Mappings left by an earlier run are cleared before the new wizard starts.
		ColumnMapMediator.getInstance().clearMap();
		_dbo = getDBObject();
		launchForDBTool();
	}
	
	public static OLHIWizMain getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new OLHIWizMain();			
		}		
		return INSTANCE;
	}
	
	/**
	 * The static fields are shared by every caller, and the synchronized methods serialize changes
	 * to them. acquireLock frees any lock held first, so this helper holds at most one connection:
	 * acquiring A and then B unlocks A before locking B. If locking B fails, _locked is false,
	 * _connName stays null and A is no longer held.
	 */
	private static class LockedConnection {
        private static String _connName = null;
        private static boolean _locked = false;
		
        static synchronized boolean acquireLock(String connName) {
        	int tries = 0;
        	
            freeLock();
			
            _locked = Connections.getInstance().lock(connName,true);
            if (_locked) {
            	_connName = connName;
            }
            return _locked;
		}		
        
        /**
         * Does nothing unless a lock is recorded, so a second call in a row has no effect.
         */
        static synchronized void freeLock () {
        	if (_connName != null && _locked) {
        		Connections.getInstance().unlock(_connName);
        		_locked = false;
        		_connName = null;
        	}		   
        }
    }	
    /**
     * Package-level entry points that pass straight through to the shared lock holder.
     */
    static boolean acquireLock(String connName){
    	return LockedConnection.acquireLock(connName);
    }	
    static void freeLock(){
    	LockedConnection.freeLock();	
    }	
}
