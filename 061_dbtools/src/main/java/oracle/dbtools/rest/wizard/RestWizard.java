/*
 * Builds and runs the IDE wizards that create REST modules and REST templates, with each wizard's
 * step sequence defined by one of four private FSM builders. The context-driven launchers take the
 * navigator's selected DBObject, collect existing names or URIs from the navigator tree, fill a
 * Namespace, and run the wizard with the dialog stored in that Namespace. When the wizard reports
 * success, they refresh the navigator. The list-driven launchers take the existing names as
 * arguments and return the model object that the wizard panels filled in. The Namespace, keyed by
 * the KEY_ constants, is the only state shared between a launcher and its wizard.
 */
package oracle.dbtools.rest.wizard;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.utils.RestLoadData;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.model.Element;
import oracle.ide.util.Namespace;
import oracle.ide.view.View;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

/**
 * Launcher class for different rest wizard, i.e. create REST module, create REST Template and REST Handler.
 */
public class RestWizard {
  
  /**
   * Each transition name is used in a pair with its state name in the addStateTrans calls of the
   * FSM builders below.
   */
  public final static String TRANSITION_TEMPLATE = "Transition.Template";
  public final static String STATE_TEMPLATE = "State.Template";

  public final static String TRANSITION_HANDLER = "Transition.Handler";
  public final static String STATE_HANDLER = "State.Handler";

  public final static String TRANSITION_FINISH = "Transition.Finish";
  public final static String STATE_FINISH = "State.Finish";

  
  
  // wizard entries

  public final static String KEY_REST_MODULE = "REST_MODULE";
  /**
   * Keys into the Namespace handed to the wizard: launchers put their inputs under these keys and
   * read the results back from the same table after the dialog closes.
   */
  public final static String KEY_REST_TEMPLATE = "REST_TEMPLATE";
  public final static String KEY_REST_HANDLER = "REST_HANDLER";
  public final static String KEY_MODULE_URI = "REST_MODULE_URI";
  public final static String KEY_EXISTING_NAMES = "REST_EXISTING_NAMES";
  public final static String KEY_EXISTING_URIS = "REST_EXISTING_URIS";
  public final static String KEY_MODULE_NAME = "REST_MODULE_NAME";
  public final static String KEY_EXISTING_URI_PREFIXES = "REST_EXISTING_URI_PREFIXES";
  public final static String KEY_MODULE_PAGINATION = "REST_MODULE_PAGINATION";
  /**
   * The context-driven launchers unbox this value as a Boolean once the dialog completes, so it
   * must hold a Boolean by then.
   */
  public final static String KEY_SUCCESS_STATUS = "SUCCESS_STATUS";
  /**
   * True for the wizards launched from a navigator context and false for the list-driven
   * launchers.
   */
  public final static String KEY_USE_ORDSAPI = "USE_ORDS_API";

  /**
   * Created on the first getInstance call; every later call returns this same object.
   */
  private static RestWizard INSTANCE = null;

  /**
   * Page size applied to every new module by createRestModule before the wizard opens.
   */
  private static final int DEFAULT_PAGINATION_SIZE = 25;

  /**
   * Returns instance of RestWizard
   * 
   * @return
   */
  public static RestWizard getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new RestWizard();
    }
    return INSTANCE;
  }

  /**
   * Shows the RESTful module wizard for the selected module folder.
   * 
   * @param context
   * @return true is wizard completed sucessfully otherwise return false
   */
  public boolean launchCreatelModule(Context context) {

    // The selected navigator object is read from this context property; a missing object or any
    // type other than REST_MODULE_FOLDER returns false without opening a wizard.
    DBObject dbObject = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
    if (dbObject != null && dbObject.getObjectType().equals("REST_MODULE_FOLDER")) {
      
      List<String> modulesNames = new ArrayList<String>();
      List<String> modulesPrefixes = new ArrayList<String>();
      // Existing names and prefixes are gathered only when the node is an ObjectFolder; otherwise
      // the wizard receives two empty lists.
      if (dbObject.getNode() instanceof ObjectFolder) {
        DBFolderInstance fInstance = ((ObjectFolder)dbObject.getNode()).getFolderInstance();
        try {
          // Children lacking NAME or URI_PREFIX are skipped independently, so the two lists can
          // differ in length and are not index-aligned.
          List<DBChildInstance> modules = (List<DBChildInstance>)(List)fInstance.listChildren();
          for (DBChildInstance modInstance : modules) {
            String name = (String)modInstance.getProperty("NAME");
            if (name != null) {
              modulesNames.add(name);
            }
            String pref = (String)modInstance.getProperty("URI_PREFIX");
            if (pref != null) {
              modulesPrefixes.add(pref);
            }
          }
        } catch (Exception e) {
          // A failure while listing children is logged with its first stack frame as the message,
          // and the wizard still opens with whatever was collected before the failure.
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }

      }

      // Because putDialog is true below, launchWizard also adds the dialog to this table under
      // KEY_DIALOG.
      Namespace table = new Namespace();
      table.put(KEY_REST_MODULE, createRestModule());
      table.put(KEY_EXISTING_NAMES, modulesNames);
      table.put(KEY_EXISTING_URI_PREFIXES, modulesPrefixes);
      table.put("KEY_DBOBJECT", dbObject);
      table.put(KEY_USE_ORDSAPI, true);

      // A cancelled or failed dialog returns false here; a completed one returns the stored
      // success status, and only a true status refreshes the parent folder.
      if (launchWizard(getFSMforModule(), table, true)) {
        Boolean status = (Boolean)table.get(KEY_SUCCESS_STATUS);
        if (status) {
          refreshFolder(context);
        }
        return status;
      }

    }
    return false;
  }

  /**
   * Shows the RESTful Template wizard for the selected module.
   * 
   * @param context
   * @return true is wizard completed sucessfully otherwise return false
   */
  public boolean launchCreateTemplate(Context context) {
    DBObject dbObject = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
    // Templates are created only under a selected REST_MODULE object; any other selection returns
    // false.
    if (dbObject != null && dbObject.getObjectType().equals("REST_MODULE")) {
    
      String moduleURI  = null;
      String moduleName = null;
      
      // The module's URI prefix and name come from its dictionary and are passed to the template
      // wizard as context; either may be null if the key is absent.
      Map<String, Object>  instance = dbObject.getDictionary();  
      moduleURI = (String)instance.get("URI_PREFIX");
      moduleName = (String)instance.get("NAME");
      
      List<String> existingURIs = RestUtils.getChildrenNames(context);      
      // When the context yields no child names, the URIs are gathered from the tree instead. If
      // getChildrenNames returned null, a new list is created to collect them.
      if (existingURIs == null || existingURIs.isEmpty()){        
        if (existingURIs == null) {
          existingURIs = new ArrayList<String>();
        }
        NavigatorTreeNode parentTN = RestUtils.findTreeNode(context);
        // This call fills existingURIs from the module's tree node before the loop below adds the
        // URI_TEMPLATE of each child node already shown.
        RestLoadData.retreiveRestTemplateUris(parentTN, existingURIs, null);
        
        // collect the URI templates of the nodes already shown under the module
        Enumeration children = parentTN.children();
        while(children.hasMoreElements()){
          NavigatorTreeNode tn = (NavigatorTreeNode)children.nextElement();
          Element e = tn.getElement();
          // Each child element is wrapped in a DBObject to read its dictionary; children without a
          // URI_TEMPLATE key, or with a null or empty value, add nothing.
          DBObject oChild = new DBObject(e);
          Map oChildDictionary = oChild.getDictionary();
          if (oChildDictionary.containsKey("URI_TEMPLATE")){
            String temp  = (String)oChildDictionary.get("URI_TEMPLATE");
            if (!RestUtils.nullOrEmpty(temp)){
              existingURIs.add(temp);
            }
          }        
        }
      }
      

      // Unlike launchCreateRESTfulTemplate, this table carries no pagination value but does carry
      // the module name and the selected DBObject.
      Namespace table = new Namespace();
      table.put(KEY_REST_TEMPLATE, new RestTemplate());
      table.put(KEY_EXISTING_URIS, existingURIs);
      table.put(KEY_MODULE_URI, moduleURI);
      table.put(KEY_MODULE_NAME, moduleName);
      table.put("KEY_DBOBJECT", dbObject);
      table.put(KEY_USE_ORDSAPI, true);

      // On success only the module node itself is refreshed, so the new template appears under it.
      if(launchWizard(getFSMforTemplate(), table, true)){
        Boolean status = (Boolean)table.get(KEY_SUCCESS_STATUS);
        if (status) {
          refreshNode(context);
        }
        return status;
      }
        

    }
    return false;
  }

  /**
   * Launch REST module creation wizard with provided list of existing modules
   * 
   * @param existingModules - existing module names (list can be empty)
   * @param urlPrefixes - existing URI prefixes (list can be empty)
   * @return null if wizard can't be launched or finished successfuly, or created REST module
   */
  public RestModule launchCreateRESTfulModule(List<String> existingModules, List<String> urlPrefixes) {
    // The table has no DBObject and no dialog entry, and the ORDS API flag is false; the panels
    // are expected to fill in the RestModule placed here.
    Namespace table = new Namespace();
    table.put(KEY_REST_MODULE, createRestModule());
    table.put(KEY_EXISTING_NAMES, existingModules);
    table.put(KEY_EXISTING_URI_PREFIXES, urlPrefixes);
    table.put(KEY_USE_ORDSAPI, false);

    if (launchWizard(getFSMforRESTfulModule(), table)) {
      // The same RestModule instance put into the table above is returned after the panels have
      // filled it in.
      return (RestModule)table.get(KEY_REST_MODULE);
    } else {
      return null;
    }
  }


  /**
   * Launch RESTful template creation wizard.
   * 
   * @param existingURIs
   * @param moduleURI
   * @param pagination
   * @return
   */
  public RestTemplate launchCreateRESTfulTemplate(List<String> existingURIs, String moduleURI, long pagination) {
    Namespace table = new Namespace();
    table.put(KEY_REST_TEMPLATE, new RestTemplate());
    table.put(KEY_EXISTING_URIS, existingURIs);
    table.put(KEY_MODULE_URI, moduleURI);
    // The pagination value is boxed as a Long so the wizard panels can read it from the table; for
    // example, 25 is stored as Long 25.
    table.put(KEY_MODULE_PAGINATION, new Long(pagination));
    table.put(KEY_USE_ORDSAPI, false);

    if (launchWizard(getFSMforRESTfulTemplate(), table)) {
      return (RestTemplate)table.get(KEY_REST_TEMPLATE);
    } else {
      return null;
    }
  }

  /**
   * Launch wizard with provided FSM and Namespace
   * 
   * @param fsm
   * @param table
   * @return
   */
  public boolean launchWizard(FSM fsm, Namespace table) {
    // Runs the wizard without storing the dialog in the table.
    return launchWizard(fsm, table, false);
  }

  /**
   * With putDialog true, the WizardDialog is stored under KEY_DIALOG before it runs, so code
   * holding the table can reach the open dialog; the result is whatever WizardLauncher.runDialog
   * returns.
   */
  public boolean launchWizard(FSM fsm, Namespace table, boolean putDialog) {
    FSMWizard wiz = new FSMWizard(fsm, table);
    wiz.setWizardTitle(RestArb.getString("WIZ_TITLE")); //$NON-NLS-1$
    wiz.setLogoImage(RestArb.getImage("WIZ_LOGO_IMAGE")); //$NON-NLS-1$
    wiz.setRoadmapVisible(true);
    wiz.setSize(800, 800);

    WizardDialog dialog = wiz.getDialog(Ide.getMainWindow());
    
    if (putDialog) {
      table.put("KEY_DIALOG", dialog);
    }
    return WizardLauncher.runDialog(dialog);

  }

  /**
   * Technical method - returns FSM for specified wizard
   * 
   * @return
   */
  private static FSM getFSMforModule() {
    // Module wizard: the module step can go to the template step or to finish, the template step
    // goes to finish, and the summary uses RestWizSummaryTabPanel. The transitions listed after
    // each state declaration belong to that state, so their order matters. An invalid machine
    // yields null, which the caller passes straight to launchWizard.
    FSMBuilder builder = new FSMBuilder();
    builder.newStartState(new Step(RestArb.getString("WIZ_STEP_REST_MODULE"), RestWizModulePanel.class,
      "f1_rest_module_html"), null); //$NON-NLS-1$

    builder.addStateTrans(TRANSITION_TEMPLATE, STATE_TEMPLATE);

    builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);

    builder.newState(STATE_TEMPLATE, new Step(RestArb.getString("WIZ_STEP_REST_TEMPLATE"), RestWizTemplatePanel.class,
        "f1_rest_template_html"), null); //$NON-NLS-1$      
    builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);

    builder.newFinalState(STATE_FINISH, new Step(RestArb.getString("WIZ_STEP_SUMMARY"), RestWizSummaryTabPanel.class,
      "f1_rest_summary_html")); //$NON-NLS-1$
    FSM fsm = null;
    try {
      fsm = builder.getFSM();
    } catch (FSMInvalidException fie) {
      return null;
    }
    return fsm;
  }

  /**
   * Technical method - returns FSM for specified wizard
   * 
   * @return
   */
  private static FSM getFSMforRESTfulModule() {
    // Standalone module wizard: module goes to template, handler or finish; template goes to
    // handler or finish; handler goes to finish; the summary uses RestWizSummaryPanel instead of
    // the tab panel.
    FSMBuilder builder = new FSMBuilder();
    builder.newStartState(new Step(RestArb.getString("WIZ_STEP_REST_MODULE"), RestWizModulePanel.class,
      "f1_rest_module_html"), null); //$NON-NLS-1$

    builder.addStateTrans(TRANSITION_TEMPLATE, STATE_TEMPLATE);
    builder.addStateTrans(TRANSITION_HANDLER, STATE_HANDLER);
    builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);

    builder.newState(STATE_TEMPLATE, new Step(RestArb.getString("WIZ_STEP_REST_TEMPLATE"), RestWizTemplatePanel.class,
        "f1_rest_template_html"), null); //$NON-NLS-1$      
    builder.addStateTrans(TRANSITION_HANDLER, STATE_HANDLER);
    builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);

    builder.newState(STATE_HANDLER, new Step(RestArb.getString("WIZ_STEP_REST_HANDLER"), RestWizHandlerPanel.class,
      "f1_rest_handler_html"), null); //$NON-NLS-1$
    builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);

    builder.newFinalState(STATE_FINISH, new Step(RestArb.getString("WIZ_STEP_SUMMARY"), RestWizSummaryPanel.class,
      "f1_rest_summary_html")); //$NON-NLS-1$
    FSM fsm = null;
    try {
      fsm = builder.getFSM();
    } catch (FSMInvalidException fie) {
      return null;
    }
    return fsm;
  }

  /**
   * Technical method - returns FSM for specified wizard
   * 
   * @return
   */
  private static FSM getFSMforRESTfulTemplate() {

    // Standalone template wizard: template goes to handler or finish, and handler goes to finish.
    FSMBuilder builder = new FSMBuilder();
    builder.newStartState(new Step(RestArb.getString("WIZ_STEP_REST_TEMPLATE"), RestWizTemplatePanel.class,
      "f1_rest_template_html"), null); //$NON-NLS-1$      

    builder.addStateTrans(TRANSITION_HANDLER, STATE_HANDLER);
    builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);

    builder.newState(STATE_HANDLER, new Step(RestArb.getString("WIZ_STEP_REST_HANDLER"), RestWizHandlerPanel.class,
      "f1_rest_handler_html"), null); //$NON-NLS-1$
    builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);


    builder.newFinalState(STATE_FINISH, new Step(RestArb.getString("WIZ_STEP_SUMMARY"), RestWizSummaryPanel.class,
      "f1_rest_summary_html")); //$NON-NLS-1$

    FSM fsm = null;
    try {
      fsm = builder.getFSM();
    } catch (FSMInvalidException fie) {
      return null;
    }
    return fsm;

  }

  /**
   * Technical method - returns FSM for specified wizard
   * 
   * @return
   */
  private static FSM getFSMforTemplate() {
    // Context template wizard: a single template step leads straight to the tabbed summary, with
    // no handler step.
    FSMBuilder builder = new FSMBuilder();
    builder.newStartState(new Step(RestArb.getString("WIZ_STEP_REST_TEMPLATE"), RestWizTemplatePanel.class,
      "f1_rest_template_html"), null); //$NON-NLS-1$      
    builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);

    builder.newFinalState(STATE_FINISH, new Step(RestArb.getString("WIZ_STEP_SUMMARY"), RestWizSummaryTabPanel.class,
      "f1_rest_summary_html")); //$NON-NLS-1$

    FSM fsm = null;
    try {
      fsm = builder.getFSM();
    } catch (FSMInvalidException fie) {
      return null;
    }
    return fsm;
  }

  /**
   * The tree comes from the context view when it is a NavigatorWindow, or else from the database
   * navigator manager's window. The nearest ObjectFolder ancestor is refreshed so the new module
   * shows in the folder listing. Nothing happens if either the node or the tree cannot be found.
   */
  private void refreshFolder(Context context){
    NavigatorTreeNode treeNode = RestUtils.findTreeNode(context);    
    if( treeNode != null){
      NavigatorTree tree = null;
      View nw = context.getView();      
      if (nw instanceof NavigatorWindow){        
        tree = ((NavigatorWindow)nw).getTree();
      } else{
        NavigatorWindow win = DBNavigatorManager.getInstance().getNavigatorWindow();
        if (win != null){
          tree = win.getTree();
        }
      }
      
      if (tree != null){
        tree.refresh(treeNode.findAncestorTreeNode(ObjectFolder.class, false));
      }

    }
    
  }
  
  /**
   * Uses the same tree lookup as refreshFolder, but refreshes the selected node itself rather than
   * an ancestor folder.
   */
  private void refreshNode(Context context){
    
    NavigatorTreeNode treeNode = RestUtils.findTreeNode(context);
    if (treeNode != null){
      NavigatorTree tree = null;
      View nw = context.getView();
      if (nw instanceof NavigatorWindow){        
        tree = ((NavigatorWindow)nw).getTree();
      } else{
        NavigatorWindow win = DBNavigatorManager.getInstance().getNavigatorWindow();
        if (win != null){
          tree = win.getTree();
        }
      }
      
      if (tree != null){       
        tree.refresh(treeNode);      
      }
    }
    
  }
  
  /**
   * Returns new RestModule object with default properties
   * 
   * @return new RestModule object
   */
  private RestModule createRestModule() {
    // The default page size is set before the wizard runs, so the module step starts with 25
    // already filled in.
    RestModule rmodule = new RestModule();
    rmodule.setPaginationSize(DEFAULT_PAGINATION_SIZE);
    return rmodule;
  }


}
