/*
 * Builds and shows a two-page wizard that REST-enables a database schema.
 * launchEnableRESTForSchema reads the DBObject from the IDE context and seeds a RestSchemaData
 * with a lower-case alias. The schema name comes from the connection's user name when available.
 * It starts that model's initialiser on its own thread and puts both models in a Namespace that
 * the wizard pages share. launchWizard builds the dialog from a details-then-summary FSM, stores
 * the dialog under KEY_DIALOG, and routes finishing to the last page's onFinish. If onFinish
 * fails, finishing is cancelled and the wizard stays open.
 */
package oracle.dbtools.autorest.wizard;

import oracle.bali.ewt.event.Cancelable;
import oracle.bali.ewt.wizard.WizardDialog;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardListener3;
import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.model.RestSchemaData;
import oracle.dbtools.autorest.model.RestSchemaDataInitialiser;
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
 * The AutoRestSchemaWizard class encapsulates functionality associated with
 * the Wizard Driver for enabling REST on a given Schema.
 * 
 */
public class AutoRestSchemaWizard {

    /**
     * Within this class, only STATE_FINISH and TRANSITION_FINISH are passed to the builder.
     */
    public static final String STATE_DETAILS  = "State.Details";

    public static final String TRANSITION_OBJECTS  = "Transition.Objects";

    public static final String STATE_OBJECTS  = "State.Objects";
    
    public static final String TRANSITION_FINISH  = "Transition.Finish";

    public static final String STATE_FINISH  = "State.Finish";
    
    /**
     * Namespace key for the RestSchemaData model, which is handed back to the caller when the
     * wizard completes.
     */
    public static final String KEY_REST_SCHEMA_DATA = "KEY_REST_SCHEMA_DATA";
    
    /**
     * Created on the first getInstance call; it holds no per-launch state, because each launch
     * builds its own Namespace.
     */
    private static AutoRestSchemaWizard INSTANCE;

    /**
     * Gets the singleton instance.
     * @return instance.
     */
    public static AutoRestSchemaWizard getInstance() {
        if ( INSTANCE == null ) {
            INSTANCE = new AutoRestSchemaWizard();
        }
        
        return INSTANCE;
    }


    
    /**
     * 
     * Wizard for REST enabling a schema.
     * 
     */
    public RestSchemaData launchEnableRESTForSchema(Context context) {
        // Initialize data model and wizard.
        Namespace data = new Namespace();
        // The context must carry a DBObject under this property, because its schema name and
        // connection are read next.
        DBObject dataModel = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
        RestSchemaData alterModel = new RestSchemaData();
        RestSchemaDataInitialiser initialiser = new RestSchemaDataInitialiser(alterModel, dataModel);
        // The alias is the DBObject's schema name in lower case, so HR gives hr.
        alterModel.setSchemaAlias(dataModel.getSchemaName().toLowerCase());
        try {
            // The schema name is the JDBC metadata user name of the object's connection. Any
            // failure, such as a null connection, falls back to the DBObject's schema name.
            alterModel.setSchemaName(dataModel.getConnection().getMetaData().getUserName());
        } 
        catch (Throwable e) {
            alterModel.setSchemaName(dataModel.getSchemaName());
        }
        
        data.put(KEY_REST_SCHEMA_DATA, alterModel);
        data.put(AbstractScriptRunnerTraversablePanel.KEY_DBOBJECT, dataModel);
        
        // Configure wizard FSM.
        FSM boundFSM = getFSMforEnableRESTForObject();
        
        try {
            // The initialiser runs on its own thread and is not joined, so it fills the model
            // alongside the open wizard.
            new Thread(initialiser).start();
        } 
        catch (Exception e) {
            e.printStackTrace();
        } // Launch wizard.
        
        // When runDialog returns true, the same model object, as edited by the pages, is returned;
        // otherwise the result is null.
        if (launchWizard(boundFSM, data)) {
             return (RestSchemaData)data.get(KEY_REST_SCHEMA_DATA);
        }
        
        return null;
    }

    
    /**
     * Launch wizard dialog.
     */
    public boolean launchWizard(FSM fsm, Namespace data) {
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
                    // The finishing page is cast to AbstractScriptRunnerTraversablePanel, and the
                    // shared Namespace gives onFinish the DBObject and dialog; a failed cast also
                    // cancels finishing.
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
        private static FSM getFSMforEnableRESTForObject() {
            // The details page starts the wizard and leads to STATE_FINISH, the summary page. The
            // method returns null if the builder rejects the FSM.
            FSMBuilder fsmBuilder = null;
            
            fsmBuilder = new FSMBuilder();
            
            // This is the first state.
            Step detailsStep = new Step(AutoRestArb.getString("WIZ_SCHEMA_STEP_REST_DETAILS"), RestWizSchemaDetailsPanel.class, "f1_rest_schema_details_html");
            fsmBuilder.newStartState(detailsStep, STATE_FINISH);
            // Adds TRANSITION_FINISH, which leads to the summary state, on top of the start
            // state's own next state.
            fsmBuilder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);
            
            Step summaryStep    = new Step(AutoRestArb.getString("WIZ_STEP_SUMMARY"), RestWizSchemaSummaryPanel.class, "f1_rest_schema_summary_html");
            fsmBuilder.newFinalState(STATE_FINISH, summaryStep);
            
            try {
                FSM boundFSM = fsmBuilder.getFSM();
                return boundFSM; 
            }
            catch (FSMInvalidException e) {
                return null;
            }
        }
    
    /**
     * Returns a fixed key string, not a localized title.
     */
    protected String getTitle() {
        return "SummaryTitle";
    }

    /**
     * No named parameters are supported; every name yields null.
     */
    protected String getScriptProcessorParameter(String name) {
        return null;
    }
   
}
