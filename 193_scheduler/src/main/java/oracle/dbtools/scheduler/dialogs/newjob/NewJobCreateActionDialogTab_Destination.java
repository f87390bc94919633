/*
 * Builds the destination part of the new-job dialog: credential and destination pickers that
 * switch between three card stacks depending on the job type chosen elsewhere in the dialog. For
 * any operation other than CREATE_NEW, the constructor reads the old credential, destination,
 * connect credential and destination type from NewJobModel. It turns them into quoted,
 * owner-qualified initial selections and a local, remote or multiple choice. createControls builds
 * a non-executable, an executable and a script card control, each a nested card layout keyed by
 * that choice, and createUI stacks the three in one panel. propertyChange shows one of them for
 * the chosen job type, so it needs createControls to have run first.
 */
package oracle.dbtools.scheduler.dialogs.newjob;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.OptionalActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.IdSqlComboBoxActionControl;
import oracle.javatools.util.ArrayMap;

public class NewJobCreateActionDialogTab_Destination extends ActionDialogTab implements PropertyChangeListener
{
   CardLayoutActionControl whereJobCtl = null;
   /**
    * Created by createUI and used by show, so it stays null until createControls has run.
    */
   CardLayout _cardLayout;
   protected JPanel topCardPanel;
   private PropertyPanelActionControl topPanelCtl = null;
   private ActionControl nonExecutableCtl = null;
   private ActionControl executableCtl = null;
   private ActionControl scriptCtl = null;
   private NewJobModel model;
   /**
    * Initial selection for every credential combo box in every panel; empty for a new job,
    * otherwise the previous credential, owner-qualified when both parts were present.
    */
   private String jobCredential = "";
   private String jobCredentialOwner = "";
   /**
    * Initial selection or text for every destination control, derived the same way as
    * jobCredential.
    */
   private String jobDestination = "";
   private String jobDestinationOwner = "";
   private String jobDestinationType = "";
   /**
    * Key of the panel each nested card control selects at creation: local by default, remote or
    * multiple when the previous job's destination type says so.
    */
   private String jobDestinationTypeChoice = NewJobModel.JOB_WHERE_LOCAL;
   /**
    * Initial value of every connect credential combo box; null means the previous job had no
    * connect credential owner, and the optional wrappers then start unchecked.
    */
   private String connectCredentialNameValue = null;
   private String jobSource = null;
   private int jobNumberOfDestinations = 0;

   public NewJobCreateActionDialogTab_Destination(String id, String name, NewJobModel newJobModel)
   {
      super(id, name);
      model = newJobModel;
      // With no model, or when creating a new job, every field keeps its default: empty strings,
      // the local choice and a null connect credential.
      if (model != null && model.getOperation() != NewJobModel.Operation.CREATE_NEW) 
      {
         // Raw previous-job values, possibly null; they are normalized below before any control
         // uses them.
         jobCredential = (String)model.getPreviousJobData("oldCredentialName");
         jobDestination  = (String)model.getPreviousJobData("oldDestinationName");
         jobCredentialOwner = (String)model.getPreviousJobData("oldCredentialOwner");
         String conncredowner = (String)model.getPreviousJobData("oldConnectCredentialOwner");
         // The connect credential is built only when an owner was recorded, from the quoted owner
         // followed by the quoted name.
         if (conncredowner != null) {
        	 StringBuffer sb = new StringBuffer();
        	 sb.append("\"");
        	 sb.append(conncredowner);
        	 sb.append("\".");
        	 sb.append("\"");
        	 conncredowner = sb.toString();
        	 sb =new StringBuffer();
        	 sb.append(conncredowner);
        	 String ccn= (String)model.getPreviousJobData("oldConnectCredentialName");
        	 sb.append("\"");
        	 sb.append(ccn);
        	 sb.append("\"");
        	 connectCredentialNameValue = sb.toString();
         }
         // Prefixes the owner only when both parts are non-empty, e.g. HR and CRED1 give "HR"."CRED1" (the lists' form);
         // a null credential becomes "" so the combo boxes never receive null.
         if (jobCredentialOwner != null) {
         	if (jobCredential != null) {
         		if (jobCredential.length() > 0 && jobCredentialOwner.length() > 0) {
         			StringBuffer sb = new StringBuffer();
         			String jcr = jobCredential;
         			sb.append("\"" + jobCredentialOwner);
         			sb.append("\".\"");
         			sb.append(jcr + "\"");
         			jobCredential = sb.toString(); 
         		}
         	} else 
         		jobCredential = "";
         }
         else if (jobCredential == null)
        	 jobCredential = "";

         jobDestinationOwner = (String)model.getPreviousJobData("oldDestinationOwner");
         // Same owner-qualifying rule as the credential: both parts non-empty give "OWNER"."NAME", a
         // null destination becomes "".
         if (jobDestinationOwner != null) {
         	if (jobDestination != null) {
         		if (jobDestination.length() > 0 && jobDestinationOwner.length() > 0) {
         			jobDestination = "\"" + jobDestinationOwner + "\".\"" + jobDestination + "\"";         		
         		}
         	} else 
         		jobDestination = "";
         }
         else if (jobDestination == null)
        	 jobDestination = "";
         
         // EXTERNAL and DATABASE select the remote panel, and EXTERNAL_DEST and DB_DEST select the
         // multiple panel; null or any other type leaves the local panel selected.
         jobDestinationType = model.getPreviousJobDestinationData("oldJobDestinationType");
         if (jobDestinationType != null) {
     		if (jobDestinationType.equals("EXTERNAL") || jobDestinationType.equals("DATABASE"))
     			jobDestinationTypeChoice = NewJobModel.JOB_WHERE_REMOTE;
     		else if (jobDestinationType.equals("EXTERNAL_DEST") || jobDestinationType.equals("DB_DEST"))
     			jobDestinationTypeChoice = NewJobModel.JOB_WHERE_MULTIPLE;
         }
         
         jobSource = (String)model.getPreviousJobData("oldSource");
         Integer numDest = (Integer)model.getPreviousJobData("oldNumberOfDestination");
         if (numDest != null)
        	 jobNumberOfDestinations = numDest.intValue();
      }
   }
   
   /**
    * Returns one top-level control holding the three card controls, which must exist before
    * createUI reads their UIs; each reads the constructor's fields for its initial selections.
    */
   public List<ActionControl> createControls(Connection jdbcConnection)
   {
      List<ActionControl> controls = new ArrayList<ActionControl>();
      
      topPanelCtl = new PropertyPanelActionControl("WHERE_TOP_PANEL", null);
      this.nonExecutableCtl = createNonExecutableControl(jdbcConnection, false);
      this.executableCtl = createExecutableControl(jdbcConnection);
      // The script card reuses the non-executable builder with isScript true, which fills its
      // local panel and adds connect credential pickers.
      this.scriptCtl = createNonExecutableControl(jdbcConnection, true);
      List<ActionControl> subcontrols = new ArrayList<ActionControl>();
      subcontrols.add(nonExecutableCtl);
      subcontrols.add(executableCtl);
      subcontrols.add(scriptCtl);
      topPanelCtl.addChildControls(subcontrols);
      
      createUI();
      controls.add(topPanelCtl);
      return controls;
   }   
   
   public void createUI()
   {
      topCardPanel = topPanelCtl.getUI();
      // Discards any components already in the panel, so only the three cards remain under the new
      // CardLayout.
      topCardPanel.removeAll();
      _cardLayout = new CardLayout(0, 0);
      topCardPanel.setLayout(_cardLayout);
      // These card names must match the strings propertyChange passes to show.
      topCardPanel.add(nonExecutableCtl.getUI(), "NON_EXECUTABLE_CHOICE");
      topCardPanel.add(executableCtl.getUI(), "EXECUTABLE_CHOICE");
      topCardPanel.add(scriptCtl.getUI(), "DB_SCRIPT_CHOICE");    
    }
   
   /**
    * Wraps a remote-credential combo box in an optional control that starts checked only when the
    * constructor built a connect credential; each call makes a new pair, so every panel that asks
    * gets its own instance.
    */
   private ActionControl getConnectCredentialAC(Connection jdbcConnection)
   {
      // Create the connect credential name control.
      String query = getQuery(jdbcConnection, "jobCreateGetRemoteCredentials");
      ActionControl actionControl = null;
	  IdSqlComboBoxActionControl connectCredentialNameCtl = new IdSqlComboBoxActionControl("CONNECT_CREDENTIAL_NAME",
	        SchedulerArb.getString("JOB_CREATE_PROPERTIES_CONNECT_CREDENTIAL_NAME_LABEL"),
	        jdbcConnection, query, null, connectCredentialNameValue, false, model.getDelayLoadingChoice());
      if (this.connectCredentialNameValue != null)
	      actionControl = new OptionalActionControl(true, connectCredentialNameCtl);
      else
    	  actionControl = new OptionalActionControl(false, connectCredentialNameCtl);
      return actionControl;
   }
   
   /**
    * Builds the card control for the job types covered by the non-executable and script cards; the
    * local panel always exists, and the remote and multiple panels are added only when the model
    * supports external database jobs.
    */
   protected ActionControl createNonExecutableControl(Connection jdbcConnection, boolean isScript)
   {
      // Create the local panel and the control required to create it
	  PropertyPanelActionControl localDBPanelCtl = new PropertyPanelActionControl("WHERE_LOCAL_PANEL", null);
	  // Without isScript the local panel gets no child controls; the script variant gives it a
	  // local credential picker and a connect credential option.
	  String cardPanelName = "DESTINATION_NONEXEC_CARDPANEL_NAME";
	  if (isScript)
	  {
		  cardPanelName = "DESTINATION_SCRIPT_CARDPANEL_NAME";
		  String query = getQuery(jdbcConnection, "jobCreateGetLocalCredentials");
		  IdSqlComboBoxActionControl localCredentialCtl= new IdSqlComboBoxActionControl("JOB_WHERES_EXEC_LOCAL_CRED",
		        SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_LOCAL_EXECUTABLE_CREDENTIAL"),
		        jdbcConnection, query, null, this.jobCredential, false, model.getDelayLoadingChoice());
		  
		  List<ActionControl> subcontrols = new ArrayList<ActionControl>();
		  subcontrols.add(localCredentialCtl);
		  subcontrols.add(getConnectCredentialAC(jdbcConnection));
		  localDBPanelCtl.addChildControls(subcontrols);
	  }
      ArrayMap<String, ActionControl> controlMap = null;
      
      if (model.supportsExternalDBJobs()) {
          // Create the remote panel and the controls required to create it
         String query = getQuery(jdbcConnection, "jobCreateGetRemoteCredentials");
         // Every credential and destination combo box starts from the same constructor-derived
         // values, so an existing job shows its old selection on whichever panel becomes visible.
         IdSqlComboBoxActionControl remoteCredentialCtl = new IdSqlComboBoxActionControl("JOB_WHERES_REMOTE_CRED",
           SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_REMOTE_CREDENTIAL"),
           jdbcConnection, query, null, this.jobCredential, false, model.getDelayLoadingChoice());
         query = getQuery(jdbcConnection, "jobCreateGetRemoteDBDestinations");
         IdSqlComboBoxActionControl remoteDestinationCtl = new IdSqlComboBoxActionControl("JOB_WHERES_REMOTE_DEST",
           SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_REMOTE_DESTINATION"),
           jdbcConnection, query, null, this.jobDestination, false, model.getDelayLoadingChoice());
         PropertyPanelActionControl remoteDBPanelCtl = new PropertyPanelActionControl("WHERE_REMOTE_PANEL", null);
         List<ActionControl> subcontrols = new ArrayList<ActionControl>();
         subcontrols.add(remoteCredentialCtl);
         subcontrols.add(remoteDestinationCtl);
         // Only the script variant asks for a connect credential on the remote and multiple
         // panels.
         if (isScript)
        	 subcontrols.add(getConnectCredentialAC(jdbcConnection));
         remoteDBPanelCtl.addChildControls(subcontrols);
         
         // Create the multiple panel and the controls required to create it
         query = getQuery(jdbcConnection, "jobCreateGetMultipleCredentials");
         IdSqlComboBoxActionControl multipleCredentialCtl = new IdSqlComboBoxActionControl("JOB_WHERES_MULTIPLE_CRED",
           SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_MULTIPLE_CREDENTIAL"),
           jdbcConnection, query, null, this.jobCredential, false, model.getDelayLoadingChoice());
         query = getQuery(jdbcConnection, "jobCreateGetMultipleDBDestinations");
         IdSqlComboBoxActionControl multipleDestinationCtl = new IdSqlComboBoxActionControl("JOB_WHERES_MULTIPLE_DEST",
           SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_MULTIPLE_DESTINATION"),
           jdbcConnection, query, null, this.jobDestination, false, model.getDelayLoadingChoice());
         PropertyPanelActionControl multipleDBPanelCtl = new PropertyPanelActionControl("WHERE_MULTIPLE_PANEL", null);
         subcontrols = new ArrayList<ActionControl>();
         subcontrols.add(multipleCredentialCtl);
         subcontrols.add(multipleDestinationCtl);
         if (isScript)
        	 subcontrols.add(getConnectCredentialAC(jdbcConnection));
         multipleDBPanelCtl.addChildControls(subcontrols);
         
         // Create the control mapping for the selection of the panels
         controlMap = new ArrayMap<String, ActionControl>() {
	         {
	         // The keys are the same constants stored in jobDestinationTypeChoice, which
	         // setSelected uses below to choose the starting panel.
	         put(NewJobModel.JOB_WHERE_LOCAL,    localDBPanelCtl);
	         put(NewJobModel.JOB_WHERE_REMOTE, remoteDBPanelCtl);
	         put(NewJobModel.JOB_WHERE_MULTIPLE, multipleDBPanelCtl);
	         }
         };
      }
      else
      {
         // Create only the local panel for control mapping.
         controlMap = new ArrayMap<String, ActionControl>() {
	         {
	         put(NewJobModel.JOB_WHERE_LOCAL,    localDBPanelCtl);
	         }
         };
      }
      // Create the actual card layout control, so connections and listeners can be made to each panel in the card layout.
      // Select the panel matching the job's destination type.
      CardLayoutActionControl ctl = new CardLayoutActionControl(cardPanelName, null, CardLayoutPanel.Type.PLAIN, controlMap);
      ctl.setSelected(this.jobDestinationTypeChoice);
      return ctl;
   }   
   
   /**
    * Builds the card control for the executable card; the local and remote panels always exist,
    * and the multiple panel exists only with external database job support.
    */
   protected ActionControl createExecutableControl(Connection jdbcConnection)
   {
       ArrayMap<String, ActionControl> controlMap = null;
      
      // Create the local panel and the control required to create it
      String query = getQuery(jdbcConnection, "jobCreateGetLocalCredentials");
      // Uses the same query, initial value and id as the script card's local credential picker.
      IdSqlComboBoxActionControl localCredentialCtl= new IdSqlComboBoxActionControl("JOB_WHERES_EXEC_LOCAL_CRED",
        SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_LOCAL_EXECUTABLE_CREDENTIAL"),
        jdbcConnection, query, null, this.jobCredential, false, model.getDelayLoadingChoice());
      PropertyPanelActionControl localExtPanelCtl = new PropertyPanelActionControl();
      List<ActionControl> subcontrols = new ArrayList<ActionControl>();
      subcontrols.add(localCredentialCtl);
      localExtPanelCtl.addChildControls(subcontrols);
      
      // Create the remote panel and the controls required to create it
      query = getQuery(jdbcConnection, "jobCreateGetRemoteExternalCredentials");
      IdSqlComboBoxActionControl remoteCredentialCtl = new IdSqlComboBoxActionControl("JOB_WHERES_EXEC_REMOTE_CRED",
        SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_REMOTE_EXECUTABLE_CREDENTIAL"),
        jdbcConnection, query, null, this.jobCredential, false, model.getDelayLoadingChoice());
      query = getQuery(jdbcConnection, "jobCreateGetRemoteExternalDestinations");
      ActionControl remoteExtDestinationCtl = null;
      // With external job support the remote destination is picked from a query; otherwise it is
      // typed as free text that still starts from jobDestination.
      if (model.supportsExternalDBJobs())
      {
         remoteExtDestinationCtl = new IdSqlComboBoxActionControl("JOB_WHERES_EXEC_REMOTE_DEST",
           SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_REMOTE_EXECUTABLE_DESTINATION"),
           jdbcConnection, query, null, this.jobDestination, false, model.getDelayLoadingChoice());
      }
      else
      {
         remoteExtDestinationCtl = new TextBoxActionControl("JOB_WHERES_EXEC_REMOTE_DEST",
        SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_REMOTE_EXECUTABLE_DESTINATION"),
        this.jobDestination);
      }
      PropertyPanelActionControl remoteExtPanelCtl = new PropertyPanelActionControl();
      subcontrols = new ArrayList<ActionControl>();
      subcontrols.add(remoteCredentialCtl);
      subcontrols.add(remoteExtDestinationCtl);
      remoteExtPanelCtl.addChildControls(subcontrols);
      
      // Create the multiple panel and the controls required to create it
      if (model.supportsExternalDBJobs())
      {
         query = getQuery(jdbcConnection, "jobCreateGetMultipleCredentials");
         IdSqlComboBoxActionControl multipleCredentialCtl = new IdSqlComboBoxActionControl("JOB_WHERES_EXEC_MULTIPLE_CRED",
           SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_MULTIPLE_EXECUTABLE_CREDENTIAL"),
           jdbcConnection, query, null, this.jobCredential, false, model.getDelayLoadingChoice());
         query = getQuery(jdbcConnection, "jobCreateGetMultipleExternalDestinations");
         IdSqlComboBoxActionControl multipleExtDestinationCtl = new IdSqlComboBoxActionControl("JOB_WHERES_EXEC_MULTIPLE_DEST",
           SchedulerArb.getString("JOB_CREATE_DESTINATION_ADD_MULTIPLE_EXECUTABLE_DESTINATION"),
           jdbcConnection, query, null, this.jobDestination, false, model.getDelayLoadingChoice());
         PropertyPanelActionControl multipleExtPanelCtl = new PropertyPanelActionControl();
         subcontrols = new ArrayList<ActionControl>();
         subcontrols.add(multipleCredentialCtl);
         subcontrols.add(multipleExtDestinationCtl);
         multipleExtPanelCtl.addChildControls(subcontrols);
      
         // Create the control mapping for the selection of the panels
         controlMap = new ArrayMap<String,ActionControl>(){
          {
            put(NewJobModel.JOB_WHERE_LOCAL,localExtPanelCtl);
            put(NewJobModel.JOB_WHERE_REMOTE,remoteExtPanelCtl);
            put(NewJobModel.JOB_WHERE_MULTIPLE,multipleExtPanelCtl);
          }
         };
      }
      else
      {
         // Create the control mapping for the selection of the panels
         controlMap = new ArrayMap<String,ActionControl>(){
          {
            put(NewJobModel.JOB_WHERE_LOCAL,localExtPanelCtl);
            put(NewJobModel.JOB_WHERE_REMOTE,remoteExtPanelCtl);
          }
         };        
      }
      // Create the actual card layout control, so connections and listeners can be made to each panel in the card layout.
      // Select the panel matching the job's destination type.
      CardLayoutActionControl ctl = new CardLayoutActionControl("DESTINATION_EXEC_CARDPANEL_NAME", null, CardLayoutPanel.Type. PLAIN,controlMap);
      ctl.setSelected(this.jobDestinationTypeChoice);
      return ctl;
   }      
   /**
    * Needs createUI to have run, because it uses _cardLayout and topCardPanel; it also records the
    * chosen card name.
    */
   private void show(String selector){
      _cardLayout.show(topCardPanel, selector);
      setCurrentSelector(selector);
    }
    
   private void setCurrentSelector(String selector) {
      _currentSelector = selector;
    }

   private String getCurrentSelectorKey() {
      return _currentSelector;
    }
   

   private String _currentSelector;
   
   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      String jobSourceType = NewJobModel.JOB_TYPE_PLSQL_BLOCK;
      // The event's new value must be an ActionControl.Value holding the chosen job or script
      // type: for example, SCRIPT_TYPE_SQLPLUS shows the script card, JOB_TYPE_EXECUTABLE shows
      // the executable card, and any type not listed shows the non-executable card.
      ActionControl.Value value = (ActionControl.Value)evt.getNewValue();
      String newValue = value.get();
      if (newValue.equals(NewJobModel.SCRIPT_TYPE_EXTERNAL)) {
         show("EXECUTABLE_CHOICE");
      } else if (newValue.equals(NewJobModel.SCRIPT_TYPE_BACKUP) || newValue.equals(NewJobModel.SCRIPT_TYPE_SQLPLUS)) {
         show("DB_SCRIPT_CHOICE");
      } else if (newValue.equals(NewJobModel.JOB_TYPE_EXECUTABLE)) {
         show("EXECUTABLE_CHOICE");
      } else if (newValue.equals(NewJobModel.JOB_TYPE_SCRIPT)) {
         show("DB_SCRIPT_CHOICE");
      } else {
         show("NON_EXECUTABLE_CHOICE");
      }
   }
   
   @Override
   public void initialize(Connection jdbcConnection)
   {
      super.initialize(jdbcConnection);
   }
}
