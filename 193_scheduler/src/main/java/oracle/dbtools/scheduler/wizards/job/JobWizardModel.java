package oracle.dbtools.scheduler.wizards.job;

import java.awt.Component;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;

import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.actions.ActionValues;
import oracle.dbtools.raptor.ui.actions.ActionValuesLookup;
import oracle.dbtools.raptor.ui.actions.SQLScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessorContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.rdfgraph.wizards.TaskResult;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobCreateActionDialogTab_AdvancedProperties;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobCreateActionDialogTab_Destination;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobCreateActionDialogTab_EditProperties;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobCreateActionDialogTab_JobArguments;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobCreateActionDialogTab_Notification;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobModel;
import oracle.dbtools.scheduler.dialogs.newjob.NewJobScriptGenerator;
import oracle.dbtools.scheduler.wizards.AbstractModelObject;

/**
 * The model of the job wizard: the create-job dialog's model and its tabs, one per page (the job's
 * details, its destination, its arguments, its notification, its properties), made on the wizard's
 * connection the first time a page asks for one. Their entries are read as the dialog's are, so
 * the dialog's script generator builds the job's statement, which the summary shows and Finish
 * runs.
 */
public class JobWizardModel extends AbstractModelObject {

    private final NewJobModel jobModel;
    private final List<ActionDialogTab> tabs = new ArrayList<ActionDialogTab>();
    private final SQLScriptProcessor processor = new SQLScriptProcessor();
    private Connection connection;
    private JDialog dialog;

    private NewJobCreateActionDialogTab_EditProperties detailsTab;
    private NewJobCreateActionDialogTab_Destination destinationTab;
    private NewJobCreateActionDialogTab_JobArguments argumentsTab;
    private NewJobCreateActionDialogTab_Notification notificationTab;
    private NewJobCreateActionDialogTab_AdvancedProperties propertiesTab;

    public JobWizardModel(NewJobModel jobModel) {
        this.jobModel = jobModel;
    }

    public NewJobModel getJobModel() {
        return jobModel;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** The wizard's dialog, kept while it runs. */
    public void setDialog(JDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Makes the tabs as the create-job dialog does: the details tab first, then the others, which
     * listen to its choices (the job's type, program or procedure), each on the connection.
     */
    private void createTabs() {
        if (detailsTab != null) {
            return;
        }
        detailsTab = new NewJobCreateActionDialogTab_EditProperties(null,
                SchedulerArb.getString("JOB_CREATE_TAB_JOB_DETAILS"), jobModel);
        detailsTab.initialize(connection);
        tabs.add(detailsTab);
        if (jobModel.FeatureMin111() && !jobModel.FeatureisXE()) {
            destinationTab = new NewJobCreateActionDialogTab_Destination(NewJobModel.JOBPANEL_DESTINATION_NAME,
                    SchedulerArb.getString("JOB_CREATE_TAB_DESTINATION"), jobModel);
            detailsTab.addListener(destinationTab);
            destinationTab.initialize(connection);
            tabs.add(destinationTab);
        }
        argumentsTab = new NewJobCreateActionDialogTab_JobArguments(NewJobModel.JOBPANEL_ARGUMENTS_NAME,
                SchedulerArb.getString("JOB_CREATE_TAB_JOB_ARGUMENTS"), jobModel);
        detailsTab.addListener(argumentsTab);
        argumentsTab.initialize(connection);
        tabs.add(argumentsTab);
        if (jobModel.FeatureMin112()) {
            notificationTab = new NewJobCreateActionDialogTab_Notification(NewJobModel.JOBPANEL_EMAIL_NOTIFICATION_NAME,
                    SchedulerArb.getString("JOB_CREATE_TAB_EMAIL_NOTIFICATION"), jobModel);
            notificationTab.initialize(connection);
            tabs.add(notificationTab);
        }
        propertiesTab = new NewJobCreateActionDialogTab_AdvancedProperties(NewJobModel.JOBPANEL_ADVANCED_PROPERTIES_NAME,
                SchedulerArb.getString("JOB_CREATE_TAB_ADVANCED_PROPERTIES"), jobModel);
        propertiesTab.initialize(connection);
        tabs.add(propertiesTab);
        detailsTab.setEditOptions();
    }

    public NewJobCreateActionDialogTab_EditProperties getDetailsTab() {
        createTabs();
        return detailsTab;
    }

    public NewJobCreateActionDialogTab_Destination getDestinationTab() {
        createTabs();
        return destinationTab;
    }

    public NewJobCreateActionDialogTab_JobArguments getArgumentsTab() {
        createTabs();
        return argumentsTab;
    }

    public NewJobCreateActionDialogTab_Notification getNotificationTab() {
        createTabs();
        return notificationTab;
    }

    public NewJobCreateActionDialogTab_AdvancedProperties getPropertiesTab() {
        createTabs();
        return propertiesTab;
    }

    /** The job's statement for the pages' current entries. */
    public String getScript() {
        createTabs();
        return new NewJobScriptGenerator(jobModel).getScript(new Values());
    }

    /** Runs the job's statement on the connection; the outcome is put in the result. */
    public void processScript(final String title, TaskResult result) {
        try {
            final String script = getScript();
            processor.processScript(new ScriptProcessorContext() {
                public Component getParent() {
                    return dialog;
                }

                public Connection getConnection() {
                    return connection;
                }

                public String getConnectionName() {
                    return jobModel.getDBObject().getConnectionName();
                }

                public Properties getConnectionProperties() {
                    return Connections.getInstance().getConnectionInfo(getConnectionName());
                }

                public String getActionTitle() {
                    return title;
                }

                public String getScript() {
                    return script;
                }

                public String getParameter(String param) {
                    return null;
                }
            });
            result.setStatus(true);
            result.setMessage(processor.getSuccessMessage());
        } catch (Exception e) {
            result.setStatus(false);
            result.setMessage(processor.getFailureMessage(e)); // the error's text: the wizard adds no exception's again
        }
    }

    /** Stops the statement running, if any. */
    public void cancelProcessScript() {
        processor.cancel();
    }

    /** The entries of the pages as the dialog's: the details tab's by name, the others' by their tab's name. */
    @SuppressWarnings("serial")
    public class Values extends ActionValues<ActionValuesLookup> {
        Values() {
            for (ActionDialogTab tab : tabs) {
                ActionDialog.Lookup l = tab.getLookup();
                if (tab.getName() == null) {
                    _lookup = l;
                } else {
                    _tabLookupMap.put(tab.getName(), l);
                }
            }
        }
    }
}
