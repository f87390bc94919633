package oracle.dbtools.migration.cloud.ui.backendDelegation;

import java.util.HashMap;
import java.util.Set;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.dbtools.migration.cloud.ui.controller.CloudMigrationController;
import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;
import oracle.dbtools.migration.cloud.ui.preferences.CloudMigrationOptions;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.javatools.data.HashStructure;

/**
 * Hands what the cloud migration wizard's pages chose to the migration's background task when the
 * wizard finishes: the source and target connections, the AWS credentials and bucket, the
 * schemas, the kind of migration, and the settings the pages copied into the model.
 */
public class BackendDelegator {
    private final CloudMigrationModel m_model;

    public BackendDelegator(CloudMigrationModel model) {
        m_model = model;
    }

    /** Starts the migration as a task of the IDE's task manager. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void startBackendThread2() {
        CloudMigrationController c = CloudMigrationController.getInstance();
        HashMap<String, Object> settings = new HashMap<String, Object>();
        HashStructure hash = m_model.getHash();
        for (String key : (Set<String>) (Set) hash.keySet()) {
            settings.put(key, hash.getObject(key));
        }
        // the Redshift preferences the task reads, which the pages keep in the options, not the model
        settings.put(CloudMigrationOptions.REDSHIFT_MIGRATION_DIR, CloudMigrationOptions.getPrefenceOutputDirectory());
        settings.put(CloudMigrationOptions.MAX_NUMBER_THREADS, CloudMigrationOptions.getUseMaxNumberThread());
        settings.put(CloudMigrationOptions.USE_DBMS_SCHEDULER, CloudMigrationOptions.getUseDBMSScheduler());
        settings.put(CloudMigrationOptions.DATE_TO_DEPLOY_TYPE, CloudMigrationOptions.getDateToDeployType());
        settings.put(CloudMigrationOptions.DATE_TO_DEPLOY, CloudMigrationOptions.getDateToDeploy());
        settings.put(CloudMigrationOptions.DATE_TO_DEPLOY_TIME_ZONE, CloudMigrationOptions.getDateToDeployTimeZone());
        settings.put(CloudMigrationOptions.FORMATTED_DATE_TO_DEPLOY, CloudMigrationOptions.getFormattedDateToDeploy());
        BackendDelegatorRaptorTask task = new BackendDelegatorRaptorTask(
            CloudMigrationsResources.get("REDSHIFT_MIGRATION_STATUS_TITLE"), c.getRedshiftDatabase(),
            c.getDWCSConnection(), c.getAWSAccessKey(), c.getAWSSecretAccess(), c.getS3Bucket(), c.getSelectedSchemas(),
            c.getAvailableSchemas(), c.getRedshiftMigrationType(), c.isMigrationNow(),
            m_model.getString("SCRIPT_DOWNLOAD_DIRECTORY_KEY"), settings, c.getRedshiftDatabaseDisplayName(),
            m_model.getString("DWCS_DATABASE_DISPLAY_NAME_KEY"), m_model.getBoolean("DWCS_DROP_MIGRATION_REPOSITORY_KEY"),
            m_model.getString("MIGRATION_REPOSITORY_PASSWORD_KEY"), m_model.getPreviouslyDeployedSchemas(),
            m_model.getNewDeployableSchemas());
        RaptorTaskManager.getInstance().addTask(task);
    }
}
