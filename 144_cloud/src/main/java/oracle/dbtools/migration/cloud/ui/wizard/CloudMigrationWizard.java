/*
 * Builds and shows a three-step wizard: a Redshift source page, then a DWCS target page, then a
 * final summary page. launch() picks up the model and controller singletons, clears leftover
 * Redshift credentials and blocks OAC refresh. It then calls getWizard, which builds the wizard
 * from getFSM and getNamespace. getNamespace checks whether the wizard was opened from a navigator
 * selection or from the menu. For a selection it fills the model's available and selected schema
 * lists from the source connection. The same model is stored in the wizard namespace and
 * registered as the commit listener, so every page and the final commit share one instance.
 */
package oracle.dbtools.migration.cloud.ui.wizard;

import java.awt.Dimension;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.dbtools.migration.cloud.capture.redshift.online.RedshiftQueryCapture;
import oracle.dbtools.migration.cloud.ui.controller.CloudMigrationController;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels.DWCSPagePanel;
import oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels.RedshiftPagePanel;
import oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels.SimpleSummaryPanel;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.ui.wizard.BigWizardDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.model.Element;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.javatools.dialogs.MessageDialog;

@SuppressWarnings("serial")
public class CloudMigrationWizard extends AbstractMenuAction {
    
    private static boolean DEBUG                                = false;
 
    static final String TRANSITION_TO_SUMMARY                   = "TRANSITION_TO_SUMMARY";
    
    private CloudMigrationModel model                           = null;
    /**
     * Static and assigned in launch; getNamespace dereferences it, so getWizard relies on launch
     * having run first.
     */
    private static CloudMigrationController cloudMigrationController = null;

    // constructors
    public CloudMigrationWizard() {
        super();
    }
    
    @Override
    public void launch() {
        model = CloudMigrationModel.getInstance();

        //Clean any Redshift credentials that may be lingering from a previous wizard
        model.cleanRedshiftCredentials(model);
        
        cloudMigrationController = CloudMigrationController.getInstance();
        
        // Disable the OAC Refresh
        setBlockOACRefresh(true);

        WizardDialog d;
        try {
            // getWizard throws if the schema lookup in getNamespace fails; that error has already
            // been shown to the user, so launch just returns without opening a dialog.
            d = getWizard();
        } catch (Exception e) {
            return;
        }
        WizardLauncher.runDialog(d);  
        d.requestFocusInWindow();
    }

    /**
     * When false, the dialog comes from FSMWizard.getDialog's default. When true, a 1024x768
     * BigWizardDialog is attached to the wizard before getDialog is called.
     */
    private boolean BIG_WIZARD = false;
    
    public WizardDialog getWizard() throws Exception {
        final FSMWizard fsmWizard =  new FSMWizard(getFSM(), getNamespace());
        if (BIG_WIZARD) {
            final WizardDialog dialog = new BigWizardDialog(fsmWizard, Ide.getMainWindow());
            dialog.setPreferredSize(new Dimension(1024, 768));
            fsmWizard.setDialog(dialog);
        }
        fsmWizard.setWizardTitle(nls("CLOUD_MIGRATIONS_WIZARD_TITLE"));
        fsmWizard.setRoadmapVisible(true);

        // The model singleton is the listener, so the data the pages wrote into it is what the
        // commit acts on.
        fsmWizard.addCommitListener(CloudMigrationModel.getInstance());
        return fsmWizard.getDialog(Ide.getMainWindow());
    }
    
    private FSM getFSM() {
        return getSimpleFSM();
    }

    // Help page IDs
    private final static String HELP_REDSHIFT_PAGE                  = "f1_cloudmigrations_helpRedshift_html";
    private final static String HELP_DWCS_PAGE                      = "f1_cloudmigrations_helpDWCS_html";
    private final static String HELP_REDSHIFT_DWCS_SUMMARY          = "f1_cloudmigrations_helpRedshiftDWCSSummary_html";

    private FSM getSimpleFSM() {
        FSMBuilder builder = new FSMBuilder();
        // The start state is the Redshift page, registered under the name "redshiftPage". The next
        // state hangs off that name and the final state hangs off "dwcsPage", giving a linear
        // source, target, summary sequence.
        builder.newStartState(new Step(nls("REDSHIFT_PAGE_TITLE"), RedshiftPagePanel.class, HELP_REDSHIFT_PAGE), "redshiftPage");
        builder.newState("redshiftPage", new Step(nls("DWCS_PAGE_TITLE"), DWCSPagePanel.class, HELP_DWCS_PAGE), "dwcsPage", false);
        builder.newFinalState("dwcsPage", new Step(nls("REDSHIFT_DWCS_SUMMARY_PAGE_TITLE"), SimpleSummaryPanel.class, HELP_REDSHIFT_DWCS_SUMMARY));
        
        FSM fsm = null;
        try {
            // If the builder rejects the state graph, the exception is swallowed and null is
            // returned in its place.
            fsm = builder.getFSM();
        } catch (FSMInvalidException e) {
            // an invalid state machine yields no FSM
        }
        return fsm;
    }

    private Namespace getNamespace() throws Exception {
        DBObject dbObject = null;
        DBObject[] lastSelectedObjects = null;
        Namespace namespace = new Namespace();
        
        model = CloudMigrationModel.getInstance();
        
        dbObject = getDBObject();      //Nav selection the context object
        // If wizard was launched from Navigator and an object was selected...
        if (dbObject != null) {
            // Takes the Redshift database from the selected node's connection and marks the run as
            // started from the navigator.
            cloudMigrationController.setRedshiftDatabase(dbObject.getConnectionName());
            cloudMigrationController.setNavigatorInvocationContext();
            
            // Returns null rather than an empty array when the context has no selection.
            lastSelectedObjects = convertToDBObjects(getContext().getSelection());
            
            //======================================================
            // initialize the "available" list with ALL schemaNames
            //======================================================
            try {
                // Schema names are read live from the model's source connection; each one is added
                // to the available list.
                for (String schemaName : RedshiftQueryCapture.getRedshiftSchemaNames(model.getSourceConnection())) {
                    model.addSchemaToAvailableSchemasList(new String(schemaName));           //-- available list                    
                }

                //======================================================
                // Set the "selected" schemaNames. Depending on the 
                // node selected on the navigator, this is either the 
                // selected user schemas or an empty list
                //======================================================
                boolean setALL = false;
                
                // A single selected CONNECTION or CATALOG node selects no particular schema. In
                // that case the selected list is cleared and every schema stays available.
                if (lastSelectedObjects.length == 1 && 
                        (lastSelectedObjects[0].getObjectType().equals("CONNECTION")
                                || lastSelectedObjects[0].getObjectType().equals("CATALOG"))){
                    setALL = true;  
                }
                
                if (setALL) {
                    // Connection or catalog node: leave the "selected" list empty
                    model.cleanSelectedSchemas();
                }
                else 
                if (lastSelectedObjects.length >= 1) {
                    // Clear the selected list and move each selected user
                    // schema from the available list to the selected list
                    model.cleanSelectedSchemas();
                    // Only USER nodes count as schemas. Selecting users A and B plus a table gives
                    // selected [A, B], with A and B removed from the available list; the table is
                    // ignored.
                    for (int i = 0; i < lastSelectedObjects.length; i++) {
                        if (lastSelectedObjects[i].getObjectType().equals("USER")) {
                            String schemaName = lastSelectedObjects[i].getSchemaName();
                            model.addSchemaToSelectedSchemasList(schemaName);                //-- selected list
                            model.removeFromAvailableSchemas(schemaName);                    //-- available list
                        }
                    }
                }
            }
            catch (Exception e) {
                // The error is shown here and then rethrown, so the caller aborts the wizard.
                MessageDialog.error(Ide.getMainWindow(), e.getMessage(), nls("REDSHIFT_MIGRATION_STATUS_TITLE"), null);
                throw e;
            }
            
        }
        else {
            // Wizard launched from Main Menu
            cloudMigrationController.setMenuInvocationContext();
        }

        if (DEBUG) {
            System.out.println("from menu=" + cloudMigrationController.getMenuInvocationContext());
            System.out.println("from navigator=" + cloudMigrationController.getNavigatorInvocationContext());
        }

        namespace.put(CloudMigrationModel.KEY, model);

        return namespace;
    }

    private String nls(String name) {
        return CloudMigrationsResources.get(name);
    }
    
    /**
     * Returns null for a null or empty array; otherwise it wraps each Element in a DBObject, in
     * the same order.
     */
    DBObject[] convertToDBObjects(Element elts[]){
        DBObject[] dbos  = null;
        if (elts!=null && elts.length>0){
            dbos = new DBObject[elts.length];
            for (int i=0; i< elts.length;i++){
                dbos[i] = new DBObject(elts[i]);
            }
        }
        return dbos;
    }

}
