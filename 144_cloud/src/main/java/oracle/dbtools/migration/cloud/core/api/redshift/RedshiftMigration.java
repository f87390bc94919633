package oracle.dbtools.migration.cloud.core.api.redshift;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.cloud.capture.redshift.online.RedshiftDataUnloadAndLoad;
import oracle.dbtools.migration.cloud.capture.redshift.online.RedshiftOnlineCapture;
import oracle.dbtools.migration.cloud.convert.MigrationConvert;
import oracle.dbtools.migration.cloud.core.utils.MigrationConstants;
import oracle.dbtools.migration.cloud.core.utils.RunSQLcl;
import oracle.dbtools.migration.cloud.core.utils.SQLCLException;
import oracle.dbtools.migration.cloud.dataload.DwcsSQLQueryExecution;
import oracle.dbtools.migration.cloud.deploy.redshift.DeployExternalTables;
import oracle.dbtools.migration.cloud.deploy.redshift.DeployMetadataObjects;
import oracle.dbtools.migration.cloud.generate.MigrationGenerate;
import oracle.dbtools.migration.cloud.metadata.repository.MigrationRepository;
import oracle.dbtools.migration.cloud.report.redshift.RedshiftDataMigrationReport;
import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegatorRaptorTask;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.ConnectionException;

/**
 * Client side API which drives the steps of a Redshift migration. SQL scripts are run through SQLcl,
 * whose output is written to the migration log file.
 */
public class RedshiftMigration
{
  public RedshiftMigration()
  {
  }

  public RedshiftMigration(RedshiftMigrationUIDataInput redshiftUIData)
  {
    m_redshiftUIData = redshiftUIData;
  }

  /**
   * Method used to get SQLcl object instantiated, the migration tasks after that will be managed by this object.
   * Its output goes to the migration repository log file in the SQL script directory.
   *
   * @param task - Task instantiated
   * @throws FileNotFoundException
   * @throws Exception
   */
  public void instantiateRunSQLcl(BackendDelegatorRaptorTask task) throws FileNotFoundException, Exception
  {
    traceFlow("start instantiateRunSQLcl ...");
    traceFlow("user.dir=" + System.getProperty("user.dir"));
    traceFlow("file.separator=" + System.getProperty("file.separator"));

    String filename = MigrationConstants.migrationRepoLogFileName;
    traceFlow("filename=MigrationRepository.log");

    String absolutePathLogFile = m_redshiftUIData.getSqlScriptDirectory() + System.getProperty("file.separator") +
        filename;

    task.checkCanProceed();
    // The log file is created or truncated here, so each instantiation replaces the previous
    // migration log in the script directory.
    FileOutputStream fo = new FileOutputStream(absolutePathLogFile);
    BufferedOutputStream fout = new BufferedOutputStream(fo);

    WrapListenBufferOutputStream wrapBOS = new WrapListenBufferOutputStream(fout, null);
    // All SQLcl output for the migration goes through this stream; every later step that uses
    // getRunSQLcl depends on this method having run first.
    wrapBOS.setRemoveForcePrint(true);
    m_runSQLcl = new RunSQLcl(m_redshiftUIData.getTargetConnection(), wrapBOS);
    setRunSQLcl(m_runSQLcl);
    task.checkCanProceed();

    traceFlow("end instantiateRunSQLcl ...");
  }

  /**
   * Install the migration repository objects for the target user
   *
   * @param task
   * @throws SQLCLException
   * @throws java.io.IOException
   * @throws ExecutionException
   */
  public void installMigrationRepository(BackendDelegatorRaptorTask task)
      throws SQLCLException, java.io.IOException, ExecutionException
  {
    traceFlow("start installMigrationRepository ...");//NOI18N
    task.checkCanProceed();
    MigrationRepository migrationRepository =
      new MigrationRepository(getRunSQLcl(), m_redshiftUIData.getTargetUserName());
    task.checkCanProceed();
    migrationRepository.createMigrationRepository();
    task.checkCanProceed();

    traceFlow("end installMigrationRepository ...");//NOI18N
  }

  public void onlineRedshiftCapture(BackendDelegatorRaptorTask task)
      throws SQLException, SQLCLException, java.io.IOException, Exception
  {
    traceFlow("start onlineRedshiftCapture ...");//NOI18N
    Connection targetConnection = null;
    try
    {
      // Each step opens its own unique connection and closes it in finally, so a failed or
      // cancelled step does not leave a target session open.
      targetConnection = Connections.getInstance().getUniqueConnection(m_redshiftUIData.getTargetConnectionString());

      task.checkCanProceed();

      // Instantiate and run Online Capture from an ONLINE Redshift database
      RedshiftOnlineCapture onlineCapture = null;
      onlineCapture = new RedshiftOnlineCapture(getRunSQLcl(), targetConnection, m_redshiftUIData.getSourceRepositoryConnectionName(),
        m_redshiftUIData.getSourceSelectedSchemas());
      task.checkCanProceed();
      // The bridge command runs before the capture itself, so the capture works on what the bridge
      // has already brought into the repository.
      onlineCapture.onlineCaptureByBridgeCommand(task);
      task.checkCanProceed();
      onlineCapture.runOnlineRedshiftCapture();
      task.checkCanProceed();
    }
    finally
    {
      if (targetConnection != null && !targetConnection.isClosed())
      {
        targetConnection.close();
        targetConnection = null;
      }
    }

    traceFlow("end onlineRedshiftCapture ...");//NOI18N
  }

  /**
   * method used to invoke backend class which makes convert between redshift syntax to oracle syntax
   *
   * @param task
   * @throws java.sql.SQLException
   * @throws Exception
   */
  public void runConvert(BackendDelegatorRaptorTask task) throws SQLException, Exception
  {
    traceFlow("start runConvert ...");//NOI18N
    task.checkCanProceed();
    Connection targetConnection = null;

    try
    {
      targetConnection = Connections.getInstance().getUniqueConnection(m_redshiftUIData.getTargetConnectionString());
      task.checkCanProceed();
      MigrationConvert migrationConvert =
        new MigrationConvert(targetConnection, MigrationConstants.captureVersion);
      task.checkCanProceed();
      migrationConvert.runConvert();
    }
    finally
    {
      if (targetConnection != null && !targetConnection.isClosed())
      {
        targetConnection.close();
        targetConnection = null;
      }
    }

    task.checkCanProceed();
    traceFlow("end runConvert ...");//NOI18N
  }

  /**
   * method used to invoke backend class which generate DDL from target repository
   *
   * @param task
   * @throws java.sql.SQLException
   * @throws Exception
   */
  public void runGenerateDDL(BackendDelegatorRaptorTask task) throws SQLException, Exception
  {
    traceFlow("start runGenerateDDL ...");//NOI18N
    task.checkCanProceed();
    Connection targetConnection = null;
    try
    {
      targetConnection = Connections.getInstance().getUniqueConnection(m_redshiftUIData.getTargetConnectionString());
      task.checkCanProceed();
      MigrationGenerate migrationGenerate =
        new MigrationGenerate(targetConnection, MigrationConstants.convertVersion,
                              m_redshiftUIData.getUserPreferences(), m_redshiftUIData.getMigrationRepositoryPassword(),
                              m_redshiftUIData.isDropMigrationRepository());
      task.checkCanProceed();
      migrationGenerate.runGenerateDDL(task);
    }
    finally
    {
      if (targetConnection != null && !targetConnection.isClosed())
      {
        targetConnection.close();
        targetConnection = null;
      }
    }

    task.checkCanProceed();
    traceFlow("end runGenerateDDL ...");//NOI18N
  }
  
   /**
    * method used to invoke backend class which generates the data migration from target repository,
    * using the AWS credentials and S3 bucket locations given in the UI
    * @param task
    * @throws java.sql.SQLException
    * @throws Exception
    */

   public void runGenerateData(BackendDelegatorRaptorTask task) throws SQLException, Exception
  {
    traceFlow("start runGenerateData ...");
    task.checkCanProceed();
    Connection targetConnection = null;

    try
    {
      targetConnection = Connections.getInstance().getUniqueConnection(m_redshiftUIData.getTargetConnectionString());
      task.checkCanProceed();
      MigrationGenerate migrationGenerate =
        new MigrationGenerate(targetConnection, MigrationConstants.convertVersion, m_redshiftUIData.getAwsAccessKey(),
          m_redshiftUIData.getAwsSecretAccess(), m_redshiftUIData.getAwsS3BucketHTTPSLocation(),
          m_redshiftUIData.getAwsS3BucketURI(), m_redshiftUIData.getFileFormatDelimiter(),
          m_redshiftUIData.getUserPreferences(), m_redshiftUIData.getMigrationRepositoryPassword(),
                              m_redshiftUIData.isDropMigrationRepository());
      task.checkCanProceed();
      migrationGenerate.runGenerateData(task);
      
    }
    finally
    {
      if (targetConnection != null && !targetConnection.isClosed())
      {
        targetConnection.close();
        targetConnection = null;
      }
    }

    task.checkCanProceed();
    traceFlow("end runGenerateData ...");
  }

  /**
   * Method used to write the .sql scripts which unload the data from Redshift and load it into ADWC.
   *
   * @param task
   * @throws DBException
   * @throws java.sql.SQLException
   * @throws Exception
   */
  public void writeUnloadAndDataLoadScripts(BackendDelegatorRaptorTask task)
      throws DBException, java.sql.SQLException,
             Exception
  {
    traceFlow("start writeUnloadAndDataLoadScripts ...");//NOI18N
    task.checkCanProceed();
    //Write the scripts which unload the DB data from Redshift and the scripts which load S3 data to ADWC

    RedshiftDataUnloadAndLoad redshiftDataUnloadAndLoad = new RedshiftDataUnloadAndLoad(m_redshiftUIData);
    task.checkCanProceed();
    redshiftDataUnloadAndLoad.writeUnloadAndDataLoadSqlScripts(task);

    traceFlow("end writeUnloadAndDataLoadScripts ...");//NOI18N
  }

  /**
   * Calls backend function to deploy the Metadata to target
   *
   * @param task
   * @throws java.io.IOException
   * @throws java.sql.SQLException
   * @throws Exception
   */
  public void deployMetadataObjects(BackendDelegatorRaptorTask task)
      throws java.io.IOException,
             java.sql.SQLException, Exception
  {
    traceFlow("start deployMetadataObjects ...");//NOI18N
    task.checkCanProceed();
    String targetConnectionString = null;
    Connection targetConnection = null;
    try
    {
      task.checkCanProceed();
      targetConnection = Connections.getInstance().getUniqueConnection(m_redshiftUIData.getTargetConnectionString());
      ;

      DeployMetadataObjects deployMetadataObjects =
        new DeployMetadataObjects(targetConnection, m_redshiftUIData.getSqlScriptDirectory(),
                                  m_redshiftUIData.isStartDeployment(),
                                  m_redshiftUIData.getSourceUpdatedDeployableSchemas());
      task.checkCanProceed();
      deployMetadataObjects.deployMetadataObjectsToTarget(task);
    }
    finally
    {
      if (targetConnection != null && !targetConnection.isClosed())
      {
        targetConnection.close();
        targetConnection = null;
      }
    }

    task.checkCanProceed();
    traceFlow("end deployMetadataObjects ...");//NOI18N
  }

  /**
   * Calls backend function to deploy the external tables for the AWS S3 files to target
   *
   * @param task
   * @throws java.io.IOException
   * @throws java.sql.SQLException
   * @throws ExecutionException
   */

  public void deployExternalTables(BackendDelegatorRaptorTask task)
      throws java.io.IOException, java.sql.SQLException,
             ExecutionException
  {
    traceFlow("start deployExternalTables ...");//NOI18N
    task.checkCanProceed();

    String targetConnectionString = null;
    Connection targetConnection = null;

    try
    {
      task.checkCanProceed();
      try
      {
        targetConnection = Connections.getInstance().getUniqueConnection(m_redshiftUIData.getTargetConnectionString());
      }
      catch (Exception e)
      {
        throw new SQLException(e);
      }
      // The connection opened here is passed to DeployExternalTables and closed in the finally block.
      DeployExternalTables deployExternalTables =
        new DeployExternalTables(targetConnection, m_redshiftUIData.getSqlScriptDirectory(),
                                 m_redshiftUIData.isStartDeployment());

      task.checkCanProceed();
      deployExternalTables.deployExternalTablesToTarget();

    }
    finally
    {
      if (targetConnection != null && !targetConnection.isClosed())
      {
        targetConnection.close();
        targetConnection = null;
      }
    }

    task.checkCanProceed();
    traceFlow("end deployExternalTables ...");//NOI18N
  }

  /**
   * Recreates the AWS credential in ADWC, then unloads the data from Redshift to Amazon S3 and loads it into ADWC.
   * The data load commands and table statuses are kept for the post migration report.
   *
   * @param task
   * @throws java.sql.SQLException
   * @throws java.io.IOException
   * @throws ConnectionException
   * @throws Exception
   */
  public void dataUnloadAndLoad(BackendDelegatorRaptorTask task)
      throws java.sql.SQLException, SQLCLException, java.io.IOException, ConnectionException, Exception
  {
    traceFlow("start dataUnloadAndLoad ...");//NOI18N
    task.checkCanProceed();

    DwcsSQLQueryExecution.dropOCACredential(getRunSQLcl(), "REDSHIFT_ADWC_CREDS");

    task.checkCanProceed();

    DwcsSQLQueryExecution.createOCACredential(getRunSQLcl(), "REDSHIFT_ADWC_CREDS",
                                                          m_redshiftUIData.getAwsAccessKey(),
                                                          m_redshiftUIData.getAwsSecretAccess());
    task.checkCanProceed();
    RedshiftDataUnloadAndLoad redshiftDataUnloadAndLoad = new RedshiftDataUnloadAndLoad(m_redshiftUIData);
    task.checkCanProceed();
    // The credential is dropped before it is created so that a credential left from an earlier run
    // does not block the create; both steps run through the same SQLcl session, so
    // instantiateRunSQLcl must have run first.
    redshiftDataUnloadAndLoad.startUnloadToS3AndLoadToAdwc(task);
    //requesting via getter the data loads tables and  statuses for post migration report 
    m_dataLoadCommandsHash = redshiftDataUnloadAndLoad.getDataLoadCommandsHash();
    m_statusDataLoadTables = redshiftDataUnloadAndLoad.getStatusDataLoadTables();
    task.checkCanProceed();
    traceFlow("end dataUnloadAndLoad ...");//NOI18N
  }

  /**
   * Alters the session's current schema to the target (ADWC) user
   *
   * @throws SQLCLException
   */
  public void alterSessionToADWCAdmin() throws SQLCLException
  {
    // Alter session to user admin
    String alterSessionToUserSQL = "ALTER SESSION SET CURRENT_SCHEMA=<username>".replace("<username>", m_redshiftUIData.getTargetUserName());
    getRunSQLcl().runSQLScript(alterSessionToUserSQL);
  }

  public void alterSessionToMigrationRepos() throws SQLCLException
  {
      getRunSQLcl().runSQLScript(MigrationConstants.m_alterSessionToSqldevMigRepos);
  }


  /**
   * Generates post report Migration
   * 
   * @throws SQLException
   * @throws IOException
   */
    public void generateDataMigrationReport() throws SQLException, IOException
    {
        // The keys are copied from a LinkedHashMap, so the report lists tables in the order their
        // load commands were recorded.
        ArrayList<String> m_dataLoadTablesKeys =
            new ArrayList<>(m_dataLoadCommandsHash.keySet());
        RedshiftDataMigrationReport redshiftDataMigrationReport =
          new RedshiftDataMigrationReport(m_redshiftUIData, m_dataLoadTablesKeys,
                                          m_statusDataLoadTables);
        redshiftDataMigrationReport.generateMigrationDataReport();
    }


    /**
     * When the migration is done, generates the data migration report and locks the generated schemas
     * (unless only DDL was migrated or deployment was not started), drops the migration repository user
     * if requested and drops the script runner
     * @throws java.sql.SQLException
     * @throws SQLCLException
     * @throws java.io.IOException
     * @throws Exception
     */
    public void endRedshiftMigration() throws java.sql.SQLException, SQLCLException,
                                                             IOException, Exception
    {
      traceFlow("start endRedshiftMigration ...");//NOI18N
      Connection targetConnection = null;
        try
        {
            targetConnection =
                Connections.getInstance().getUniqueConnection(m_redshiftUIData.getTargetConnectionString());
                // Cleanup only runs when the connection lock is obtained; if it is not, the
                // report, schema locking, repository drop and script runner drop are all skipped
                // without an error.
                if(Connections.getInstance().lock(targetConnection))
                {
                    // The report and schema locking run only when deployment was started and the
                    // migration type is not the DDL-only choice, since in the other cases no data
                    // was loaded into generated schemas.
                    if(!m_redshiftUIData.getMigrationType().equals(Utilities.nls("REDSHIFT_PAGE_MIGRATION_CHOICE_ONLY_DDL"))
                                                                         && m_redshiftUIData.isStartDeployment())
                        {
                          generateDataMigrationReport();
                          lockAndExpirePasswordForGeneratedSchema(targetConnection);
                        }
                    if (m_redshiftUIData.isDropMigrationRepository())
                    {
                        DBUtil dbUtil = DBUtil.getInstance(targetConnection);
                        // The drop runs only when the check query returns the repository user
                        // name, compared case-insensitively, so a missing repository does not make
                        // DROP USER fail.
                        String isRepoCreated = dbUtil.executeReturnOneCol(MigrationConstants.migrationReposCheckQuery);
                        if ("sqldev_migrepos".equalsIgnoreCase(isRepoCreated))
                        {
                            dbUtil.execute("DROP USER sqldev_migrepos CASCADE");
                        }
                    }
                    // The script runner is dropped last, after the report and repository drop,
                    // because the report and earlier steps may still rely on the SQLcl session.
                    getRunSQLcl().dropScriptRunner();
                }
        }
        finally
        {
            // Unlock happens only while the connection is open, and it comes before close, because
            // close discards the connection the lock was taken on.
            if (targetConnection != null && !targetConnection.isClosed())
            {
                Connections.getInstance().unlock(targetConnection);
                targetConnection.close();
                targetConnection = null;
            }
        }

      // The same "start" text as at entry is traced here.
      traceFlow("start endRedshiftMigration ...");//NOI18N
    }

    /**
     * once the Migration is finished the passwords for generated Schemas need to be lock and expired
     * @param targetConnection
     * @throws java.sql.SQLException
     * @throws SQLCLException
     * @throws Exception
     */
    public void lockAndExpirePasswordForGeneratedSchema(Connection targetConnection) throws java.sql.SQLException, SQLCLException,
        Exception
    {
        ResultSet rsSchemas = null;
        List<String> schemasNamesToBeLocked = new ArrayList<String>();
        
        String[] selectedSchemas = m_redshiftUIData.getSourceUpdatedDeployableSchemas();
        // A null or empty schema list would produce an empty IN () clause, so nothing is queried
        // or locked in that case.
        if(selectedSchemas != null && selectedSchemas.length != 0)
        {
            try
            {
                rsSchemas = DBUtil.getInstance(targetConnection).executeOracleQuery(getSchemasSelectedScripts(selectedSchemas), null);
                // All names are read into a list and the result set is closed before any ALTER
                // USER runs, so the query cursor is not held open while the statements execute on
                // the same connection.
                while (rsSchemas.next())
                {
                    schemasNamesToBeLocked.add(rsSchemas.getString(1));
                }
                rsSchemas.close();
                Enumeration<String> schemaNamesEnum = Collections.enumeration(schemasNamesToBeLocked);
                while (schemaNamesEnum.hasMoreElements())
                {
                  // Each schema found in the generate table is locked with its password expired; a
                  // failing ALTER stops the loop and leaves the rest unlocked.
                  DBUtil.getInstance(targetConnection).execute("ALTER USER <generated_schema> account lock password expire".replace("<generated_schema>", schemaNamesEnum.nextElement()));
                }
            } finally
            {
                // Closing the result set again here covers the case where reading it throws before
                // the explicit close.
                DBUtil.closeResultSet(rsSchemas);
            }
        }
    }

    /**
     * Method used to obtain the SQLcl instance
     *
     * @return - RunSQLcl
     */
    public RunSQLcl getRunSQLcl()
    {
      return m_runSQLcl;
    }

    /**
     * Method used to set the SQLcl instance
     * @param runSQLcl Runs SQLcl as jar in Migration process 
     */
    public void setRunSQLcl(RunSQLcl runSQLcl)
    {
      m_runSQLcl = runSQLcl;
    }

    /**
     * UI properties which are filled from the UI screens
     */
    protected RedshiftMigrationUIDataInput m_redshiftUIData = null;


    private static final boolean DEBUG = false;
    private Logger redshiftMigrationLogger = Logger.getLogger(RedshiftMigration.class.getName());
    private RunSQLcl m_runSQLcl;

    protected void traceFlow(final String message)
    {
    }

    protected long getCurrentTime()
    {
        return System.currentTimeMillis();
    }

    protected long getDiffTime(final long t_start, final long t_end)
    {
        if (t_end > t_start)
            return t_end - t_start;
        return 0;
    }
    
    /**
     * Builds the query selecting the generated schemas among the given deployable schemas
     * @param schemas deployable schema names
     * @return query for the selected schemas
     */
    private String getSchemasSelectedScripts(String[] schemas)
    {
        // Only schemas recorded as SCHEMA objects in the generate table are returned, so a
        // selected name that was never generated is not locked.
        return "SELECT schema_name FROM sqldev_migrepos.MD_GENERATE WHERE OBJECT_TYPE= 'SCHEMA' and schema_name in (<deployable_schemas>)".replace("<deployable_schemas>", Utilities.convertToQuotedCommaSeparatedString(schemas));
    }
    
    //Data load table statuses used for the data migration report
    private HashMap<String, String> m_statusDataLoadTables = new HashMap<String, String>();
    private LinkedHashMap<String, String> m_dataLoadCommandsHash = new LinkedHashMap<String, String>();
}
