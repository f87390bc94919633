/*
 * Menu action that opens the copy wizard for the database object picked in the IDE. launch records
 * the object, launchForDBTool rejects an existing table without a recorded origin, and
 * launchWizard fills a Namespace and a HadoopProperties that every page reads, then shows the
 * dialog. The step graph runs welcome, general, predicate, then either optional parameters and
 * summary or the summary directly. One shared instance is handed out by getInstance, and its
 * object fields are overwritten on every launch. A nested helper keeps at most one connection lock
 * at a time.
 */
package oracle.dbtools.raptor.hadoop.ui;

import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.data.ui.ColumnMapMediator;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.hadoop.core.HadoopGenericTable;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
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

public class BDACopySingleWizMain extends AbstractMenuAction {
    /**
     * Pages return these transition labels from getExitTransition, and the FSM maps each label to
     * the state of the same letter.
     */
    static final String STATE_A = "StateA";
    static final String TRANSITION_A = "A";
    
    static final String STATE_B = "StateB";
    static final String TRANSITION_B = "B";

    static final String STATE_C = "StateC";
    static final String TRANSITION_C = "C";
    
    static final String STATE_D = "StateD";
    static final String TRANSITION_D = "D";
    
    static final String STATE_E = "StateE";
    static final String TRANSITION_E = "E";
    
    static final String STATE_F = "StateF";
    static final String TRANSITION_F = "F";
    
    static final String TRANSITION_FIN = "Fin";
    static final String STATE_FIN = "StateFin";
    
    
    public final static String WIZARD_TYPE_TOOL = "1"; 
    
            
    
    static final String KEY_FILENAME = "FILENAME";
    static final String KEY_CONN = "CONNECTION";
    static final String KEY_CNAME = "CONNECTION_NAME";
    static final String KEY_TARGETFORMAT = "TARGETFORMAT";
    static final String KEY_DATA_LIST = "DATA_LIST";
    static final String KEY_ACTION_OBJECT_LIST = "ACTION_OBJECT_LIST";
    static final String KEY_WIZARD_TYPE = "WIZARD_TYPE";


    public static final String OLHI_NAME = "raptor.olhiWizard";
    /**
     * The command id is looked up or created when the class loads; initMenu uses it to build the
     * Tools menu item.
     */
    public static final int OLHI_ACTION = Ide.findOrCreateCmdID("raptor.olhiWizard");

    /**
     * Created on the first call to getInstance and reused after that; _dbo, _hiveTable and
     * _isExistingTable are replaced on each launch.
     */
    private static BDACopySingleWizMain INSTANCE = null;
    private DBObject _dbo;
	private HadoopGenericTable _hiveTable;
    private boolean _isExistingTable;

    /**
     * Each addStateTrans follows the state whose page returns that label: the welcome page returns
     * B, and the predicate page returns F or Fin. Fin is added again after StateF so the optional
     * step can also reach the summary.
     */
    private static FSM getFSMforDBTool() {
        FSMBuilder fsmb = new FSMBuilder();
        fsmb.newStartState(
                new Step(HadoopWizArb.getString("BDA_STEP1"),
                         BDACopyWelcomePage.class, "f1_help_id_for_bdastep1"),
                null
        );

        
        fsmb.addStateTrans( TRANSITION_B, STATE_B );
        
        fsmb.newState( STATE_B, //Nickname used to forward transition     
                new Step(HadoopWizArb.getString("BDA_STEP2"),
                        BDACopySingleGeneralPage.class, "f1_help_id_for_bdastep2"),
                null );
        
        fsmb.addStateTrans(TRANSITION_E, STATE_E);

        fsmb.newState(STATE_E, new Step(HadoopWizArb.getString("BDA_STEP3"), BDACopySinglePredicatePage.class, "f1_help_id_for_bdastep3"),
                null);

        fsmb.addStateTrans(TRANSITION_F, STATE_F);
        fsmb.addStateTrans(TRANSITION_FIN, STATE_FIN);
        
        fsmb.newState(STATE_F, new Step(HadoopWizArb.getString("OLH_STEP6"), BDACopyOptionalParmsPage.class, "f1_help_id_for_olhstep5"), null);

        fsmb.addStateTrans(TRANSITION_FIN, STATE_FIN);

        fsmb.newFinalState(STATE_FIN, new Step(HadoopWizArb.getString("STEP_SUMMARY"), BDACopyWizSummaryPage.class, "f1_help_id_for_bdasummary"));

        
        //now we have the states defined we turn it into an FSM object
        try {
            return fsmb.getFSM();
        } catch (FSMInvalidException fsmie) {
            // On an invalid definition null is returned and passed on to launchWizard unchanged.
            return null;
        }
    }
   
    public void launchForDBTool(){
    	_hiveTable = null;
    	// An object of type "TABLE" is treated as an existing table; any other type leads to the
    	// wizard for a new table.
    	_isExistingTable = _dbo.getObjectType().equals("TABLE");
    	if (_isExistingTable){
    		_hiveTable = new HadoopGenericTable(_dbo.getConnection(), _dbo.getSchemaName(), _dbo.getObjectName());
    		//only tables with a recorded origin can be used
    		if (_hiveTable.getOrigin().isEmpty()){
    			MessageDialog.error(Ide.getMainWindow(),HadoopWizArb.getString("BDA_SOURCE_NOT_SQLDEV"),HadoopWizArb.getString("ERROR"),null); 
    			return;       			
    		}

    	}
 
       launchWizard( getFSMforDBTool(), WIZARD_TYPE_TOOL );
    }
    
    /**
     * Builds the shared state for one run. The predicate page reads HadoopProperties back under
     * "HADOOP_PROPERTIES", and "IMPORT_PROPERTIES" holds its import view.
     */
    public void launchWizard(FSM aFSM, String msgType) {
        Namespace namespace = new Namespace();
        namespace.put(KEY_WIZARD_TYPE, msgType);
       
        
        HadoopProperties hprop = new HadoopProperties();
        namespace.put("HADOOP_PROPERTIES", hprop);
        namespace.put("IMPORT_PROPERTIES", hprop.getIProps());
	    
		
        hprop.put( ImportKeys.DBOBJECT, this._dbo );
		
        final String conName = _dbo.getConnectionName();		
        // The same connection name is used as both the import connection and the destination
        // connection.
        hprop.put(ImportKeys.CONNECTION_NAME, conName);
		hprop.put(HadoopKeys.DEST_CONN_NAME, conName);
		hprop.put( ImportKeys.IS_CONFIGFILE, false );
		
		hprop.put( ImportKeys.IS_EXISTING_TABLE, _isExistingTable);		
		
		// _hiveTable is set only on the existing-table path. It is cleared at the start of each
		// launch, so on this shared instance no value from an earlier launch remains.
		if (_hiveTable != null) {
			// The table and its origin are stored only on the existing-table path, where
			// launchForDBTool has already checked that the origin is not empty.
			hprop.put( HadoopKeys.DEST_GENERIC_TABLE, _hiveTable );
			hprop.put( HadoopKeys.ORIGIN, _hiveTable.getOrigin());
		}
		
		
        namespace.put("HADOOP_PROPERTIES", hprop);
        
        // Set up the extract list model for data export of tables and materialized views
        final ExtractListModel extractListModel = new ExtractListModel() ;
        namespace.put("EXTRACT_LIST_MODEL", extractListModel);
        namespace.put("IMPORT_PROPERTIES", hprop.getIProps());        
        // The same model is reachable both from the namespace and from the properties.
        hprop.put( HadoopKeys.EXTRACT_LIST_MODEL, extractListModel );
        
        //DDL extraction is never enabled
        extractListModel.isDDLEnabled(false);
        extractListModel.isDataEnabled(true);
        // Delimited data format, stored in the properties and set on the model so both refer to
        // one instance.
        final ExtractDataFormat edf = new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD, ExtractDataFormat.DELIMITED);
        hprop.put( HadoopKeys.EXTRACT_DATA_FORMAT, edf);
        extractListModel.setDataFormat(edf);
        // Tables and materialized views are included, views are not, and the DDL options are
        // neither shown nor enabled.
        final DDLTypes d = new DDLTypes();
        d.setShow(false);
        d.setEnable(false);
               
        d.setTable(true);
        d.setView(false);
        d.setMatView(true);
               
        d.setShowTable(true);
        d.setShowView(false);
        d.setShowMatView(true);
        
        extractListModel.setDDLTypes( d );
        
        FSMWizard wiz = new FSMWizard( aFSM, namespace );


        BigWizardDialog dlg = new BigWizardDialog(wiz, Ide.getMainWindow());
        // The object action is stored before setBlockOACRefresh(true) is called.
        hprop.put( ImportKeys.OBJECTACTION, getObjectAction() );
        setBlockOACRefresh( true );
        // The dialog is stored in the properties so pages holding only the properties can reach
        // it.
        hprop.put( HadoopKeys.DIALOG, dlg );
        wiz.setDialog( dlg );
        
        // The title is chosen by whether an existing table is copied or a new one is created.
        wiz.setWizardTitle(_isExistingTable?HadoopWizArb.getString("BDA_MAIN_TITLE"):HadoopWizArb.getString("BDA_MAIN_TITLE_NEW"));        
        wiz.setShowStepNumber(true);

        wiz.updateImage( ExportWizArb.getImage( "WIZ_IMAGE" ) );
        wiz.setLogoImage( ExportWizArb.getImage( "WIZ_LOGO" ) );

        wiz.setRoadmapVisible(true);
        WizardLauncher.runDialog(wiz.getDialog(Ide.getMainWindow()));
    }


    /**
     * Adds the action at 1f to the IDE's Tools menu.
     */
    public static void initMenu() {
        IdeAction olhiAction = IdeAction.get(OLHI_ACTION);
        final Menubar menubar = Ide.getMenubar();
                        
        menubar.add(menubar.createMenuItem(olhiAction, 1f), MenuManager.getJMenu("Tools"));

    }

    /**
     * Clears ColumnMapMediator's shared map and sets _dbo, which launchForDBTool reads first.
     */
    public void launch() {
        ColumnMapMediator.getInstance().clearMap();
        _dbo = getDBObject();
        launchForDBTool();

    }

	public static BDACopySingleWizMain getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BDACopySingleWizMain();
        }
        return INSTANCE;
    }

	static boolean acquireLock(String connName) {
		return LockedConnection.acquireLock(connName);
	}
	
	static void freeLock() {
		LockedConnection.freeLock();
	}

	private static class LockedConnection {
		
		private static String _connName;
		private static boolean _locked=false;
		/**
		 * Method acquires lock on connection, releasing any lock held before.
		 * @param connName
		 * @return whether the lock was acquired
		 */
		static synchronized boolean acquireLock(String connName){
			// Any held lock is released first, even for the same name. Example: "A" is held and
			// acquireLock("B") fails; "A" is unlocked and _connName stays null, so no lock
			// remains.
			freeLock();
			_locked = Connections.getInstance().lock(connName, true);
			if (_locked) {
				_connName = connName;
			}
			return _locked;
		}
		
		static synchronized void freeLock(){
			// Does nothing when no lock is held, so repeated calls are harmless.
			if (_connName!=null && _locked){
				Connections.getInstance().unlock(_connName);
				_locked = false;
				_connName = null;
			}
			
		}
		
		
	}

	
}
