/*
 * Builds a five-step copy wizard as a state machine (start page, object selection, data options,
 * optional parameters, summary), adds a Tools menu item for it, and launches it. BDACopyController
 * handles the menu command: it launches the wizard through the shared instance, and it enables the
 * command only when at least one connection is defined. launchWizard puts the Hadoop properties,
 * the extract list model and the import properties into a Namespace that every page reads as its
 * context. It also sets the model up for data-only CSV extraction before showing the dialog.
 * LockedConnection keeps static state so that at most one connection lock is recorded at a time.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.Dimension;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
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

/**
 * BDA copy wizard launcher.  This class adds the wizard's menu item to the Tools menu and launches the
 * wizard.
 */
public class BDACopyWizMain
{
  /**
   * State names and transition labels for the state machine; a page's exit transition must equal a
   * label added for its state, e.g. the object page returns "C" to reach STATE_C.
   */
  static final String STATE_A = "StateA", TRANSITION_A = "A";
  static final String STATE_B = "StateB", TRANSITION_B = "B";
  static final String STATE_C = "StateC", TRANSITION_C = "C";
  static final String STATE_D = "StateD", TRANSITION_D = "D";
  static final String TRANSITION_FIN = "Fin";
  static final String STATE_FIN = "StateFin";

  /**
   * Wizard type that launchForDBTool passes to launchWizard.
   */
  public static final String WIZARD_TYPE_TOOL = "1";
  static final String KEY_FILENAME = "FILENAME";
  static final String KEY_CONN = "CONNECTION";
  static final String KEY_CNAME = "CONNECTION_NAME";
  static final String KEY_TARGETFORMAT = "TARGETFORMAT";
  static final String KEY_DATA_LIST = "DATA_LIST";
  static final String KEY_ACTION_OBJECT_LIST = "ACTION_OBJECT_LIST";

  static final String KEY_WIZARD_TYPE = "WIZARD_TYPE";

  public static final String BDA_COPY_NAME = "raptor.bdacopyWizard";
  /**
   * Command id found or created from BDA_COPY_NAME when the class loads; initMenu and the
   * controller both match against it.
   */
  public static final int BDA_COPY_ACTION = Ide.findOrCreateCmdID(BDA_COPY_NAME);
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static BDACopyWizMain INSTANCE;

  /**
   * The transitions added after each state declaration are that state's exits: start goes to A or
   * Fin, A to C or Fin, C to D or Fin, and D only to Fin.
   */
  private static FSM getFSMforDBTool() {
    FSMBuilder builder = new FSMBuilder();
    String transState;

    Step st;
    // State 1 (Starting State of the Wizard)
    st = new Step(ExportWizArb.getString("STEP1"), BDACopyGeneralPage.class, "f1_help_id_for_start");
    // The start page has no state name of its own, so only its transitions reference other states.
    builder.newStartState(st, null);

    builder.addStateTrans(TRANSITION_A, STATE_A);
    builder.addStateTrans(TRANSITION_FIN, STATE_FIN);

    // State A (Select the objects to copy)
    st = new Step(ExportWizArb.getString("STEP3"), BDACopyWizObjectShuttlePanel.class, "f1_help_id_for_stepA");
    builder.newState(STATE_A, st, null);

    builder.addStateTrans(TRANSITION_C, STATE_C);
    builder.addStateTrans(TRANSITION_FIN, STATE_FIN);

    // State C (Data Options Page)
    st = new Step(ExportWizArb.getString("STEP4"), BDACopyDataPage.class, "f1_help_id_for_stepC");
    builder.newState(STATE_C, st, null);
    transState = STATE_D;
    builder.addStateTrans(TRANSITION_D, transState);
    builder.addStateTrans(TRANSITION_FIN, STATE_FIN);

    // State D (Optional parameters)
    st = new Step(HadoopWizArb.getString("STEP_OPT_PARMS"), BDACopyOptionalParmsPage.class, "f1_help_id_for_opt_parms");
    builder.newState( STATE_D, st, null);
    transState = STATE_FIN;
    builder.addStateTrans(TRANSITION_FIN, transState);
    // Final State (Summary Page)
    st = new Step(HadoopWizArb.getString("STEP_SUMMARY"), BDACopyWizSummaryPage.class, "f1_help_id_for_step5");
    // The summary page is the final state; its onExit runs the copy.
    builder.newFinalState(STATE_FIN, st);


    try
    {
      return builder.getFSM();
    }
    catch (FSMInvalidException e)
    {
      // an invalid state machine yields no wizard
    }

    // Reached only when getFSM throws FSMInvalidException.
    return null;
  }

  public void launchForDBTool(){
    // Launch the FSM based BDA copy wizard with a fresh extract list model
    launchWizard(getFSMforDBTool(), WIZARD_TYPE_TOOL,new ExtractListModel());
  }

  /**
   * Shared objects are stored under the string keys the pages read back, e.g. the summary page
   * reads "HADOOP_PROPERTIES" and "EXTRACT_LIST_MODEL".
   */
  public void launchWizard(FSM fsm, String wizType, ExtractListModel model) {
    Namespace namespace = new Namespace();

    HadoopProperties hProps = new HadoopProperties();

    namespace.put("HADOOP_PROPERTIES", hProps);
    namespace.put("EXTRACT_LIST_MODEL", model);
    namespace.put("IMPORT_PROPERTIES", hProps.getIProps());
    // The model is also stored inside the properties, so code holding only the properties can
    // reach it.
    hProps.put(HadoopKeys.EXTRACT_LIST_MODEL, model);
    // DDL extraction is off and data extraction is on, with CSV as the data format.
    model.isDDLEnabled(false);
    model.isDataEnabled(true);
    model.setDataFormat(new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD, ExtractDataFormat.CSV));

    // Limits the selectable and shown object types; later calls override earlier ones, so
    // setMatView(false) leaves materialized views off, and only tables and views stay on.
    DDLTypes ddlTypes = new DDLTypes();
    ddlTypes.setTable(true);
    ddlTypes.setView(true);
    ddlTypes.setMatView(true);
    ddlTypes.setConstraint(false);
    ddlTypes.setDbLink(false);
    ddlTypes.setDirectory(false);
    ddlTypes.setFunction(false);
    ddlTypes.setIndex(false);
    ddlTypes.setMatView(false);
    ddlTypes.setMatViewLog(false);
    ddlTypes.setPackBody(false);
    ddlTypes.setPackSpec(false);
    ddlTypes.setProcedure(false);
    ddlTypes.setQueue(false);
    ddlTypes.setQueueTable(false);
    ddlTypes.setRefConstraint(false);
    ddlTypes.setSequence(false);
    ddlTypes.setShowTable(true);
    ddlTypes.setShowView(true);
    ddlTypes.setShowMatView(true);
    ddlTypes.setShowConstraint(false);
    ddlTypes.setShowDbLink(false);
    ddlTypes.setShowDirectory(false);
    ddlTypes.setShowFunction(false);
    ddlTypes.setShowIndex(false);
    ddlTypes.setShowMatView(false);
    ddlTypes.setShowMatViewLog(false);
    ddlTypes.setShowPackBody(false);
    ddlTypes.setShowPackSpec(false);
    ddlTypes.setShowProcedure(false);
    ddlTypes.setShowQueue(false);
    ddlTypes.setShowQueueTable(false);
    ddlTypes.setShowRefConstraint(false);
    ddlTypes.setShowSequence(false);
    model.setDDLTypes(ddlTypes);

    // The namespace becomes the traversal context each page receives in onEntry.
    FSMWizard fsmWiz = new FSMWizard(fsm, namespace);

    // The dialog is parented to the IDE main window.
    fsmWiz.setDialog(new BigWizardDialog(fsmWiz, Ide.getMainWindow()));

    fsmWiz.setWizardTitle(HadoopWizArb.getString("BDA_MAIN_TITLE"));
    fsmWiz.setShowStepNumber(true);
    fsmWiz.updateImage(ExportWizArb.getImage("WIZ_IMAGE"));
    fsmWiz.setLogoImage(ExportWizArb.getImage("WIZ_LOGO"));

    fsmWiz.setRoadmapVisible(true);

    WizardDialog dlg = fsmWiz.getDialog(Ide.getMainWindow());
    // Preferred size of 900 by 600 pixels, set before the dialog is shown.
    dlg.setPreferredSize(new Dimension(900, 600));
    WizardLauncher.runDialog(dlg);
  }

  /**
   * Adds the BDA copy wizard to the Tools menu.
   */
  public static void initMenu() {
    final IdeAction action;
    Menubar menubar;

    // Uses the same command id that the controller checks in handleEvent and update.
    action = IdeAction.get(BDA_COPY_ACTION);

    menubar = Ide.getMenubar();

    // Add the BDA copy wizard menu item to the Tools menu
    menubar.add(menubar.createMenuItem(action, 1.0F), MenuManager.getJMenu("Tools"));

  }

  /**
   * Controller which can receive events from the menus
   */
  public static class BDACopyController implements Controller {
    /**
     * Returns true only for the BDA copy command; any other command returns false and is left
     * unhandled here.
     */
    public boolean handleEvent(IdeAction eventID, Context context) {
      if (eventID.getCommandId() == BDA_COPY_ACTION) {
        getInstance().launchForDBTool();
        return true;
      }
      else {
        return false;
      }
    }

    @Override
    public boolean update(IdeAction eventID, Context context) {
      // Enabled state is recomputed on each update call, so a connection added after the IDE
      // starts enables the item; true marks the command as handled here.
      if (eventID.getCommandId() == BDA_COPY_ACTION) {
        // the wizard is only enabled when at least one connection is defined

        String [] connNames = Connections.getInstance().getConnNames();

        if (connNames.length  <= 0)
        {
          eventID.setEnabled(false);
        }
        else
        {
          eventID.setEnabled(true);
        }

        return true;
      }
      else {
        return false;
      }
    }
  }



  /**
   * Lazily creates the single instance; every later call returns that same object.
   */
  public static BDACopyWizMain getInstance()
  {
    if (INSTANCE == null) {
      INSTANCE = new BDACopyWizMain();
    }

    return INSTANCE;
  }


  /**
   * Delegates to LockedConnection, which releases any previously held lock first.
   */
  static boolean acquireLock(String connection) {
    return LockedConnection.acquireLock(connection);
  }

  static void freeLock() {
    LockedConnection.freeLock();
  }


  /**
   * Static fields record which connection is locked; both methods are synchronized on the class,
   * so acquiring and freeing never interleave.
   */
  private static class LockedConnection
  {
    private static String _connName;
    private static boolean _locked = false;

    static synchronized boolean acquireLock(String conn)
    {
      // Releasing first means that at most one connection stays locked; calling acquire again with
      // the same name unlocks it and then locks it again.
      freeLock();

      // After freeLock, _connName is null, so a failed lock leaves nothing recorded and returns
      // false.
      _locked = Connections.getInstance().lock(conn, true);

      if (_locked)
      {
        _connName = conn;
      }

      return _locked;
    }

    static synchronized void freeLock()
    {
      // Does nothing when no lock is recorded, so repeated freeLock calls are harmless.
      if (_connName != null && _locked)
      {
        Connections.getInstance().unlock(_connName);
        _locked = false;
        _connName = null;
      }
    }
  }
}
