/*
 * Provides the menu action that builds and launches the OSCH import wizard. getFSMforDBTool links
 * each page class to a named state, and moves between states follow the string that each page's
 * getExitTransition returns. launch clears old column mappings, records the current DB object and
 * calls launchWizard, which seeds a Namespace with a fresh HadoopProperties holding that object
 * and its connection. It then shows the dialog. LockedConnection keeps at most one connection
 * locked at a time across static acquireLock and freeLock calls.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.Dimension;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.data.ui.ColumnMapMediator;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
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

public class OSCHIWizMain extends AbstractMenuAction {
  // state names
  static final String STATE_A           = "StateA";
  /**
   * Transition values must equal the strings that the pages return, for example "C" from
   * OSCHIGeneralPage for a table source.
   */
  static final String TRANSITION_A      = "A";

  static final String STATE_B           = "StateB";
  static final String TRANSITION_B      = "B";

  static final String STATE_C           = "StateC";
  static final String TRANSITION_C      = "C";

  static final String STATE_D           = "StateD";
  static final String TRANSITION_D      = "D";

  static final String STATE_E           = "StateE";
  static final String TRANSITION_E      = "E";

  static final String STATE_F           = "StateF";
  static final String TRANSITION_F      = "F";

  static final String TRANSITION_FIN   = "Fin";
  static final String STATE_FIN        = "StateFin";

  // Wizard type
  public static final String WIZARD_TYPE_TOOL = "1";

  // Keys
  static final String KEY_FILENAME = "FILENAME";
  static final String KEY_CONN = "CONNECTION";
  static final String KEY_CNAME = "CONNECTION_NAME";
  static final String KEY_TARGETFORMAT="TARGETFORMAT";
  static final String KEY_DATA_LIST="DATA_LIST";
  static final String KEY_ACTION_OBJECT_LIST="ACTION_OBJECT_LIST";
  static final String KEY_WIZARD_TYPE = "WIZARD_TYPE";

  // names of actions
  public static final String OLHI_NAME = "raptor.olhiWizard";

  // Ide identifiers for the actions.
  public static final int OLHI_ACTION = Ide.findOrCreateCmdID(OLHI_NAME);

  /**
   * Created lazily on the first getInstance call.
   */
  private static OSCHIWizMain INSTANCE;
  
  /**
   * Set by launch before launchWizard runs; launchWizard reads its connection and object names, so
   * it must not be null there.
   */
  private DBObject _dbo;
  
  // Builds the wizard state machine
  private static FSM getFSMforDBTool()
  {
    // Path for a table source: welcome → A general → C import method → D columns or E where → F
    // optional parameters → Fin summary; a text source goes A → B preview → C.
    FSMBuilder builder = new FSMBuilder();

    Step step = new Step(HadoopWizArb.getString("OLH_STEPINTRO"), OSCHIWelcomePage.class,"f1_help_id_for_oschintro");
    // The welcome page is the start state, and A is its only exit.
    builder.newStartState(step, null);
    builder.addStateTrans(TRANSITION_A, STATE_A);

     // SOURCE/DESTINATION
    step = new Step(HadoopWizArb.getString("OLH_STEP1"), OSCHIGeneralPage.class, "f1_help_id_for_oschstep1");
    builder.newState(STATE_A, step, null);
    builder.addStateTrans(TRANSITION_B, STATE_B);
    builder.addStateTrans(TRANSITION_C, STATE_C);
    builder.addStateTrans(TRANSITION_FIN, STATE_FIN);

    // DATA PREVIEW PAGE
    step = new Step(HadoopWizArb.getString("OLH_STEP2"), OSCHIDataPreviewPage.class, "f1_help_id_for_oschstep2");
    builder.newState(STATE_B, step, null);
    builder.addStateTrans(TRANSITION_C, STATE_C);
    builder.addStateTrans(TRANSITION_FIN, STATE_FIN);

    // IMPORT METHOD
    step = new Step(HadoopWizArb.getString("OLH_STEP3"), OSCHImportMethodPage.class, "f1_help_id_for_oschstep3");
    builder.newState(STATE_C, step, null);
    builder.addStateTrans(TRANSITION_D, STATE_D);
    builder.addStateTrans(TRANSITION_E, STATE_E);

    // COLUMN MAPPING
    step = new Step(HadoopWizArb.getString("OLH_STEP4"), OSCHIColumnPanel.class, "f1_help_id_for_oschstep4");
    builder.newState(STATE_D, step, null);
    builder.addStateTrans(TRANSITION_E, STATE_E);
    builder.addStateTrans(TRANSITION_F, STATE_F);

    // WHERE 
    step = new Step(HadoopWizArb.getString("OLH_STEP5"), OSCHIPredicatePage.class, "f1_help_id_for_oschstep5");
    builder.newState(STATE_E, step, null);
    builder.addStateTrans(TRANSITION_F, STATE_F);

    // OPTIONAL PARMS
    step = new Step(HadoopWizArb.getString("OLH_STEP6"), OSCHIOptionalParmsPage.class, "f1_help_id_for_olhstep5");
    builder.newState(STATE_F, step, null);
    builder.addStateTrans(TRANSITION_FIN, STATE_FIN);
    
    // SUMMARY
    step = new Step(HadoopWizArb.getString("STEP_SUMMARY"), OSCHIWizSummaryPage.class, "f1_help_id_for_olhsummary");
    // No transition out of final state
    builder.newFinalState(STATE_FIN, step);

    // If the builder rejects the state graph, the exception is caught and null is returned.
    try {
      FSM fsm = builder.getFSM();
      return fsm;
    } catch (FSMInvalidException e) {      
    }
    return null;
  }

  public void launchForDBTool() {
    launchWizard(getFSMforDBTool(), WIZARD_TYPE_TOOL);
  }
  
  public void launchWizard( FSM fsm, String wizard_type )
  {
    // Create the namespace for launching the wizard.
    Namespace nspace = new Namespace();


    // Pages read these entries through their TraversableContext, as the predicate page does with
    // HADOOP_PROPERTIES.
    nspace.put(KEY_WIZARD_TYPE, wizard_type);
    
    HadoopProperties hProps = new HadoopProperties();
    nspace.put("HADOOP_PROPERTIES", hProps);
    // IMPORT_PROPERTIES exposes the object that hProps returns from getIProps, under its own key.
    nspace.put("IMPORT_PROPERTIES", hProps.getIProps());
    hProps.put(ImportKeys.DBOBJECT, _dbo);
    hProps.put(ImportKeys.CONNECTION_NAME, _dbo.getConnectionName());
    hProps.put(HadoopKeys.DEST_CONN_NAME, _dbo.getConnectionName());
    hProps.put(ImportKeys.IS_CONFIGFILE, false);
    // An object name in the selected DB object means the import targets an existing table; a null
    // name means it does not.
    hProps.put(ImportKeys.IS_EXISTING_TABLE, _dbo.getObjectName() != null);
    hProps.put(ImportKeys.OBJECTACTION, getObjectAction());
    // Stores an export-wizard delimited extract format for the later pages to use.
    ExtractDataFormat dFormat = new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD, ExtractDataFormat.DELIMITED);
    hProps.put(HadoopKeys.EXTRACT_DATA_FORMAT, dFormat);

    FSMWizard wizard = new FSMWizard(fsm, nspace);
    WizardDialog dialog = new BigWizardDialog(wizard, Ide.getMainWindow());
    // The wizard and the dialog must reference each other before the dialog is run.
    wizard.setDialog(dialog);

    Dimension wdim = new Dimension(dialog.getMinimumSize());
    
    // Set the wizard titlebar.
    wizard.setWizardTitle(HadoopWizArb.getString("OSCH_MAIN_TITLE"));
    wizard.setShowStepNumber(true);

    // Set the wizard titlebar and left hand image.
    wizard.updateImage(ExportWizArb.getImage("WIZ_IMAGE"));
    wizard.setLogoImage(ExportWizArb.getImage("WIZ_LOGO"));

    // Show the wizard
    wizard.setRoadmapVisible(true);
    // Shows the dialog; the wizard then starts at the welcome state.
    WizardLauncher.runDialog(dialog);
  }

  // Adds the wizard action to the Tools menu
  public static void initMenu()
  {
    IdeAction action = IdeAction.get(OSCHIWizMain.OLHI_ACTION);
    Menubar menubar = Ide.getMenubar();
    // Adds the wizard's registered IDE action to the Tools menu.
    JMenuItem menuItem = menubar.createMenuItem(action, 1.0F);

    JMenu toolsMenu = MenuManager.getJMenu("Tools");
    menubar.add(menuItem, toolsMenu);
  }

  @Override
  public void launch() {
    // Clears column mappings left by an earlier run before the new wizard starts.
    ColumnMapMediator.getInstance().clearMap();
    _dbo = getDBObject();
    launchForDBTool();
  }
  
  public static OSCHIWizMain getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new OSCHIWizMain();
    }
    return INSTANCE;
  }
  
  /**
   * Static state shared by every caller, with both methods synchronized on the class so that lock
   * and unlock steps do not interleave.
   */
  private static class LockedConnection {
    private static String _connName;
    private static boolean _locked = false;
    static synchronized boolean acquireLock(String connName) {
      // Any earlier lock is released first: acquiring "a" and then "b" unlocks "a" before locking
      // "b".
      freeLock();
      _locked = Connections.getInstance().lock(connName, true);
      // On failure _connName stays null, so a later freeLock does nothing.
      if (_locked) {
        _connName = connName;
      }
      return _locked;
    }
    static synchronized void freeLock() {
      // Does nothing when no lock is held, so repeated calls have no further effect.
      if (_connName != null && _locked) {
        Connections.getInstance().unlock(_connName);
        _locked = false;
        _connName = null;
      }
    }
  }
  static boolean acquireLock(String connName) {
    return LockedConnection.acquireLock(connName);
  }
  static void freeLock() {
    LockedConnection.freeLock();
  }
  
}
