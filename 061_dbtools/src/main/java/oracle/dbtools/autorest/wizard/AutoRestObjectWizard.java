/*
 * Builds and shows a two-page wizard that REST-enables one database object.
 * launchEnableRESTForObject reads the DBObject from the IDE context and seeds a RestObjectData
 * with the object name and a lower-case alias. It starts that model's initialiser on its own
 * thread and puts both models in a Namespace that the wizard pages share. launchWizard builds the
 * dialog from a details-then-summary FSM, stores the dialog under KEY_DIALOG, and hooks finishing
 * so that the last page's onFinish runs the script. If onFinish throws, finishing is cancelled and
 * the dialog stays open.
 */
package oracle.dbtools.autorest.wizard;

import oracle.bali.ewt.event.Cancelable;
import oracle.bali.ewt.wizard.WizardDialog;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardListener3;
import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.model.RestObjectData;
import oracle.dbtools.autorest.model.RestObjectDataInitialiser;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

/**
 * 
 * The AutoRestObjectWizard class encapsulates functionality associated with
 * the Wizard Driver for creating and launching the following Wizards :-
 *
 * <ul>
 * <li>Auto REST Enable Object</li>
 * </ul>
 */
public class AutoRestObjectWizard
{

    /**
     * Within this class, STATE_FINISH is the only one of these names passed to the builder.
     */
    public static final String STATE_DETAILS = "State.Details";

    public static final String TRANSITION_COLUMNS = "Transition.Members";

    public static final String STATE_MEMBERS = "State.Members";
    
    public static final String TRANSITION_FINISH  = "Transition.Finish";

    public static final String STATE_FINISH  = "State.Finish";
    
    /**
     * Namespace key for the RestObjectData model, which is handed back to the caller when the
     * wizard completes.
     */
    public static final String KEY_REST_OBJECT_DATA = "KEY_REST_OBJECT_DATA";
    
    public static final String KEY_REST_DIALOG = "KEY_REST_DIALOG";
    
    /**
     * Created on the first getInstance call; it holds no per-launch state, because each launch
     * builds its own Namespace.
     */
    private static AutoRestObjectWizard INSTANCE;

    /**
     * Gets the singleton instance.
     * @return instance.
     */
    public static AutoRestObjectWizard getInstance()
    {
        if ( INSTANCE == null )
        {
            INSTANCE = new AutoRestObjectWizard();
        }
        
        return INSTANCE;
    }

    
    /**
     * 
     * Wizard for REST enabling a given db object.
     * 
     */
    public RestObjectData launchEnableRESTForObject(Context context)
    {
        // Initialize data model and wizard.
        Namespace data = new Namespace();
        // The context must carry a DBObject under this property, because its names are read on the
        // next lines.
        DBObject dataModel = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
        RestObjectData alterModel = new RestObjectData();

        RestObjectDataInitialiser initialiser = new RestObjectDataInitialiser(alterModel, dataModel);
        // The alias is the object name in lower case, so EMPLOYEES gets the alias employees.
        alterModel.setObjectAlias(dataModel.getObjectName().toLowerCase());
        alterModel.setObjectName(dataModel.getObjectName());
        
        data.put(KEY_REST_OBJECT_DATA, alterModel);
        data.put(AbstractScriptRunnerTraversablePanel.KEY_DBOBJECT, dataModel);
        
        // Configure wizard FSM.
        FSM boundFSM = getFSMforEnableRESTForObject();
        
        try {
            // The initialiser runs on its own thread and is not joined, so it fills the model
            // while the wizard is already opening.
            new Thread(initialiser).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // When runDialog returns true, the same model object, as edited by the pages, is returned;
        // otherwise the result is null.
        if (launchWizard(boundFSM, data)) {
             return (RestObjectData)data.get(KEY_REST_OBJECT_DATA);
        }
        
        return null;
    }
    
    /**
     * Launch wizard dialog.
     */
    public boolean launchWizard(FSM fsm, Namespace data)
    {
        // Construct wizard.
        FSMWizard wizard = new FSMWizard(fsm, data);
        
        // Configure wizard.
        wizard.setWizardTitle(AutoRestArb.getString("WIZ_TITLE"));
        wizard.setLogoImage(AutoRestArb.getImage("WIZ_LOGO_IMAGE"));
        wizard.setRoadmapVisible(true);        
        wizard.setSize(800,800);
        // Only wizardFinishing does any work; the other callbacks are empty.
        wizard.addWizardListener(new WizardListener3() {
            public void wizardSelectionChanged(WizardEvent event) {
            }
            public void wizardSaveState(WizardEvent event) {
            }
            public void wizardFinished(WizardEvent event) {
            }
            public void wizardCanceled(WizardEvent event) {
            }
            public void wizardApplyState(WizardEvent event) {
            }
            
            public void wizardFinishing(WizardEvent evt) {
                
                try {
                    // 1 = forward traversal
                    TraversableContext context = new TraversableContext(data, TraversableContext.FORWARD_TRAVERSAL);
                    // The page being finished is cast to AbstractScriptRunnerTraversablePanel; a
                    // failed cast is caught like any other failure and cancels finishing.
                    AbstractScriptRunnerTraversablePanel panel = (AbstractScriptRunnerTraversablePanel)evt.getPage().getContent();
                    // If the script run throws, the event is cancelled so that the wizard does not
                    // close.
                    panel.onFinish(context);
                }
                catch (Throwable e) {
                    ((Cancelable)evt).cancel();
                }
            }

            public void wizardClosed(WizardEvent evt1) {
            }
        });



        // Create WizardDialog.
        WizardDialog wizardDialog = wizard.getDialog(Ide.getMainWindow());
        // Stored before the dialog runs, so that onFinish can pass it to the script task.
        data.put(AbstractScriptRunnerTraversablePanel.KEY_DIALOG, wizardDialog);
        // Display the dialog, blocking until completed.
        return WizardLauncher.runDialog(wizardDialog);
    
    }

    
    /**
     * Creates the FSM that defines how we move around the ReferencePanels
     */
        private static FSM getFSMforEnableRESTForObject()
        {
            // The start state is the details page, whose next state is STATE_FINISH, the summary
            // page; no transitions are added. The method returns null if the builder rejects the
            // FSM.
            FSMBuilder fsmBuilder = null;
            
            fsmBuilder = new FSMBuilder();
            
            // This is the first state.
            Step detailsStep = new Step(AutoRestArb.getString("WIZ_OBJECT_STEP_REST_DETAILS"), RestWizObjectDetailsPanel.class, "f1_rest_object_details_html");
            fsmBuilder.newStartState(detailsStep, STATE_FINISH);
            
            Step summaryStep    = new Step(AutoRestArb.getString("WIZ_STEP_SUMMARY"), RestWizObjectSummaryPanel.class, "f1_rest_object_summary_html");
            fsmBuilder.newFinalState(STATE_FINISH, summaryStep);
            
            try {
                FSM boundFSM = fsmBuilder.getFSM();
                return boundFSM; 
            }
            catch (FSMInvalidException e) {
                return null;
            }
        }
    
  
}
