package oracle.dbtools.migration.cloud.metadata.repository;

import java.io.IOException;

import oracle.dbtools.migration.cloud.core.utils.MigrationConstants;
import oracle.dbtools.migration.cloud.core.utils.RunSQLcl;
import oracle.dbtools.migration.cloud.core.utils.SQLCLException;

public class MigrationRepository {

    private RunSQLcl m_runSQLcl;
    private String m_targetUserName;
    public MigrationRepository(RunSQLcl runSQLcl, String targetUserName) {
        m_runSQLcl = runSQLcl;
        m_targetUserName = targetUserName;
    }

    /**
     * The session switches to the repository schema first, so every package below is created
     * there. MIGRATION_REPOSITORY must exist before its createAllRepositoryTables call, and that
     * call runs before the query and generator packages are loaded.
     */
    public boolean createMigrationRepository() throws SQLCLException, IOException {
        getRunSQLcl().runSQLScript("SET SERVEROUTPUT ON");
        getRunSQLcl().runSQLScript(MigrationConstants.m_alterSessionToSqldevMigRepos);
        //create the MIGRATION_REPOSITORY package
        getRunSQLcl().runSQLFile("oracle/dbtools/migration/cloud/metadata/repository/plsql/MIGRATION_REPOSITORY.pls");
        getRunSQLcl().runSQLScript("EXECUTE MIGRATION_REPOSITORY.createAllRepositoryTables()");
        //create the MIGRATION_REPOSITORY_QUERY package
        getRunSQLcl().runSQLFile("oracle/dbtools/migration/cloud/metadata/repository/plsql/MIGRATION_REPOSITORY_QUERY.pls");
        // create the migration session state package
        getRunSQLcl().runSQLFile("oracle/dbtools/migration/cloud/metadata/repository/plsql/MIGRATION_SESSIONSTATE.pls");
        // create the migration transformer package
        getRunSQLcl().runSQLFile("oracle/dbtools/migration/cloud/metadata/repository/plsql/MIGRATION_TRANSFORMER.pls");
        // create the capture packages
        getRunSQLcl().runSQLFile("oracle/dbtools/migration/cloud/capture/redshift/plsql/REDSHIFT_CAPTURE.pls");
        // create the convert package
        getRunSQLcl().runSQLFile("oracle/dbtools/migration/cloud/convert/plsql/MIGRATION_CONVERT.pls");
        // create the generate package
        getRunSQLcl().runSQLFile("oracle/dbtools/migration/cloud/generate/plsql/MIGRATION_GENERATOR.pls");
        // create the deploy package
        getRunSQLcl().runSQLFile("oracle/dbtools/migration/cloud/deploy/redshift/plsql/REDSHIFT_DEPLOY.pls");
        // create the jobs package
        getRunSQLcl().runSQLFile("oracle/dbtools/migration/cloud/scheduler/plsql/MIGRATION_SCHEDULER.pls");


        // This runs last because it moves the session to the target user's schema and then
        // restores the repository schema. Later scripts then still run against the repository.
        createAndCompileMigrationUtilitiesPackage();
        return true;
    }

    public void createAndCompileMigrationUtilitiesPackage() throws SQLCLException, IOException {
        // the utilities package is created in the target user's schema, then the session returns to the repository schema
        getRunSQLcl().runSQLScript("SET SERVEROUTPUT ON");
        // The user name is inserted into the statement as is, with no quoting, so it must be a
        // valid unquoted schema name.
        getRunSQLcl().runSQLScript("ALTER SESSION SET CURRENT_SCHEMA=<username>".replace("<username>",m_targetUserName));
        getRunSQLcl().runSQLFile("oracle/dbtools/migration/cloud/metadata/repository/plsql/REDSHIFT_MIGRATION_UTILITIES.pls");
        getRunSQLcl().runSQLScript(MigrationConstants.m_alterSessionToSqldevMigRepos);
    }


    public boolean dropMigrationRepository() throws SQLCLException {
        //drop all tables and then the package
        getRunSQLcl().runSQLScript("EXECUTE MIGRATION_REPOSITORY.dropAllRepositoryTables()");
        getRunSQLcl().runSQLScript("DROP package MIGRATION_REPOSITORY");
        return true;
    }
    public boolean truncateMigrationRepository() throws SQLCLException {
        //truncate all tables
        getRunSQLcl().runSQLScript("EXECUTE MIGRATION_REPOSITORY.truncateAllRepositoryTables()");
        return true;
    }

    public RunSQLcl getRunSQLcl() { return m_runSQLcl; }
}
