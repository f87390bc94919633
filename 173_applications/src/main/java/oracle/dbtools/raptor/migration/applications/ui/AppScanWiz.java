/*
 * Menu action that builds and opens the six-page application-scan wizard. getFSM lines up the
 * welcome, repository, project, description, file-selection and summary pages, each with its help
 * id. getWizard wraps those pages together with one shared Namespace that holds the wizard's data.
 * setNode seeds that Namespace with the navigator node and its project id, which lets the summary
 * page skip project setup and refresh the node afterwards.
 */
package oracle.dbtools.raptor.migration.applications.ui;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.migration.applications.AppScanArb;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.model.Element;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

    public class AppScanWiz extends AbstractMenuAction {

        
        /**
         * These keys match the context keys that AppScanTreeSummary and OnlineScannerDetails read.
         */
        public static final String CAPTURED_MODEL_ID = "capturedmodel";
        public static final String PROJECT_ID = "project";
        public static final String NODE_TO_REFRESH = "nodeToRefresh";
        private static String APPREPOPANELHELP = "f1_qmhelp_id_for_step1";
        private static String APPPROJECTPANELHELP = "f1_apprepopanel_help";
    	private static String APPFILEPANELHELP = "f1_appfilepanel_help";
    	private static String APPDESCRIPTIONPANELHELP = "f1_appdescriptionpanel_help";
    	private static String APPWELCOMEPANELHELP = "f1_appwelcomepanel_help";
    	private static String APPOPTIONSPANELHELP = "f1_appoptionspanel_help";
    	private static String APPSUMMARYPANELHELP = "f1_appsummarypanel_help";

    	FSMBuilder fsm = new FSMBuilder();
        /**
         * Created lazily by getNamespace. launch calls getWizard before setNode, and this still
         * works because the same instance is handed to the wizard and filled in later.
         */
        private Namespace initialData;
        
        public AppScanWiz(){
        }
        


        private FSM getFSM() {
            Step step1 = new Step(AppScanArb.getString("APPSCAN_WELCOMESTR"), AppWelcomePanel.class, APPWELCOMEPANELHELP);
            Step step2 = new Step(AppScanArb.getString("APPSCAN_REPOSITORY"), AppRepoPanel.class, APPREPOPANELHELP);
            Step step3 = new Step(AppScanArb.getString("APPSCAN_PROJECT"), AppProjectPanel.class, APPPROJECTPANELHELP);
    		Step step4 = new Step(AppScanArb.getString("APPSCAN_OVERVIEW"), AppDescriptionPanel.class, APPDESCRIPTIONPANELHELP);
    		Step step5 = new Step(AppScanArb.getString("APPSCAN_FILESELECTION"), AppFilePanel.class, APPFILEPANELHELP);
    		Step step6= new Step(AppScanArb.getString("APPSCAN_SUMMARY"), AppScanTreeSummary.class, APPSUMMARYPANELHELP);
    	
            // The order of the array is the order of the pages: welcome, repository, project,
            // description, files, summary.
            FSMBuilder builder = new FSMBuilder(new Step[] {step1, step2,step3,step4,step5,step6} );
            try {
                final FSM m_ctxFSM = builder.getFSM();            
                return m_ctxFSM;
            }
            catch (FSMInvalidException ex) {
                ;
            }
            // Reached only when the builder rejects the steps.
            return null;
        }
        
        public WizardDialog getWizard() {
            final FSM fsm =getFSM();
            final FSMWizard fsmWizard = new FSMWizard(fsm, getNamespace());         
            // Set the wizard title.
            fsmWizard.setWizardTitle(AppScanArb.getString("APPSCAN_WIZ_TITLE"));
            // Show the step number.
            fsmWizard.setShowStepNumber(true);
            fsmWizard.setLogoImage(AppScanArb.getImage("WIZARD_IMAGE"));
            fsmWizard.setRoadmapVisible(true);
            // The width and height are in pixels.
            fsmWizard.setSize(800, 800);
            // Return a WizardDialog handle.
            return fsmWizard.getDialog(Ide.getMainWindow());
        }
        
        public void launch(){
            final WizardDialog wiz = getWizard();
            
            // When the action is created by the context menu listener, there is no context, and
            // that caller uses setNode directly instead.
            if(getContext()!=null){
                Element[] current= getContext().getSelection();
                // Only the first selected element is used, and only when it is a navigator
                // CustomNode.
                if(current.length>0 && current[0] instanceof CustomNode){
                    setNode((CustomNode)current[0]);
                }
            }
            WizardLauncher.runDialog(wiz);
            wiz.requestFocus();           
        }
        public void setArgs(String args) {
            
        }
        public void setNode(final CustomNode node){
            if(node!=null){
                getNamespace().put(NODE_TO_REFRESH,node);
                // The node's IDPROJECT entry becomes the "project" value, so the summary page
                // treats the project as already known.
                getNamespace().put(PROJECT_ID,(String) node.getDict().get("IDPROJECT"));

            }

        }        
    private Namespace getNamespace(){
        if(null==initialData){
            initialData=new Namespace();            
        }      
        return initialData;
    }
    }
