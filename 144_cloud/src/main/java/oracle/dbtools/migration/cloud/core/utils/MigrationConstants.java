/*
 * Holds the fixed names, classpath script paths, SQLcl commands and SQL texts for moving a
 * Redshift source into an Oracle database through a migration repository schema. Angle-bracket
 * tokens such as <username> or <deployable_schemas> are not valid SQL, so each must be replaced
 * before a text runs. Most values are compile-time constants, but captureVersion, convertVersion
 * and migrationRepoLogFileName are mutable statics shared by every reader in the JVM.
 */
package oracle.dbtools.migration.cloud.core.utils;

public final class MigrationConstants {

    public static final String projectName = "REDSHIFT_PROJECT";
    public static final String projectDescription = "Description for " + projectName;
    public static final int    projectID = 11111;
    public static final int    connectionID = 5;
    public static final String sourceDatabase = "AWS_REDSHIFT";
    /**
     * Not final: any code may reassign captureVersion and convertVersion, and every later reader
     * sees the new value.
     */
    public static int          captureVersion = 1;
    public static int          convertVersion = 1;
    public static String       migrationRepoLogFileName = "MigrationRepository.log";
    /**
     * Many queries below repeat the sqldev_migrepos literal instead of using this constant, so a
     * rename must edit each of them too.
     */
    public static final String migrationReposName = "sqldev_migrepos";
    public static final String adwcTargetReposName = "admin";
    
    /**
     * Resource paths relative to the classpath root, with no leading slash, as
     * ClassLoader.getResource in RunSQLcl.runSQLFile expects.
     */
    public static final String m_repositoryPackageName = "oracle/dbtools/migration/cloud/metadata/repository/plsql/MIGRATION_REPOSITORY.pls";
    public static final String m_repositoryQueryPackageName = "oracle/dbtools/migration/cloud/metadata/repository/plsql/MIGRATION_REPOSITORY_QUERY.pls";
    public static final String m_sessionStatePackageName = "oracle/dbtools/migration/cloud/metadata/repository/plsql/MIGRATION_SESSIONSTATE.pls";
    public static final String m_transformerPackage = "oracle/dbtools/migration/cloud/metadata/repository/plsql/MIGRATION_TRANSFORMER.pls";
    public static final String m_redshiftCapturePackageName = "oracle/dbtools/migration/cloud/capture/redshift/plsql/REDSHIFT_CAPTURE.pls";
    public static final String m_convertPackageName = "oracle/dbtools/migration/cloud/convert/plsql/MIGRATION_CONVERT.pls";
    public static final String m_generatePackageName = "oracle/dbtools/migration/cloud/generate/plsql/MIGRATION_GENERATOR.pls";
    public static final String m_redshiftDeploymentName = "oracle/dbtools/migration/cloud/deploy/redshift/plsql/REDSHIFT_DEPLOY.pls" ;
    public static final String m_migrationUtilPackageName = "oracle/dbtools/migration/cloud/core/utils/plsql/MIGRATION_UTILS.pls";
    public static final String m_migrationSchedulerPackageName = "oracle/dbtools/migration/cloud/scheduler/plsql/MIGRATION_SCHEDULER.pls";
    public static final String m_migrationUtilitiesPackageName = "oracle/dbtools/migration/cloud/metadata/repository/plsql/REDSHIFT_MIGRATION_UTILITIES.pls";    
    /**
     * SET SERVEROUTPUT ON and the EXECUTE commands below are SQLcl commands, not SQL, so they need
     * a script runner such as RunSQLcl.runSQLScript.
     */
    public static final String m_executeServeroutputOn = "SET SERVEROUTPUT ON";
    /**
     * toUpperCase gives SQLDEV_MIGREPOS, the form the data dictionary stores for an unquoted user
     * name; migrationReposCheckQuery builds the same upper-case name because all_users.username
     * must match it exactly.
     */
    public static final String m_alterSessionToSqldevMigRepos = "ALTER SESSION SET CURRENT_SCHEMA=" + "sqldev_migrepos".toUpperCase();
    public static final String m_alterSessionToPDB_ADMIN = "ALTER SESSION SET CURRENT_SCHEMA=<username>";
    public static final String m_currentUser = "select user from dual ";
    public static final String m_executeCreateRepositoryPackage = "EXECUTE MIGRATION_REPOSITORY.createAllRepositoryTables()";
    public static final String m_executeDropRepositoryPackage = "EXECUTE MIGRATION_REPOSITORY.dropAllRepositoryTables()";
    public static final String m_executeTruncateRepositoryPackage = "EXECUTE MIGRATION_REPOSITORY.truncateAllRepositoryTables()";
    public static final String m_dropMigrationRepositoryPackage = "DROP package MIGRATION_REPOSITORY";
    public static final String redshiftJdbcConnection = "<REDSHIFT_JDBC_CONNECTION>";
    public static final String redshiftSchemaArray = "<SCHEMA_ARRAY>";
    /**
     * Redshift UNLOAD writes several files in parallel, gzips each and caps each at 1 GB;
     * fileFormatDelimiters declares gzip to match, so the two must change together.
     */
    public static final String redshiftUnloadOption = "parallel on gzip maxfilesize as 1 GB";
    
    //  Credential and Transfer query fragments for UNLOAD
    public static final String credentialNameDWCS = "REDSHIFT_ADWC_CREDS";
    /**
     * Stores the AWS access key as the credential user name and the secret key as its password;
     * dropDWCSCredentialQuery uses the same <DWCS_CRED> slot.
     */
    public static final String createDWCSCredentialQuery = "execute DBMS_CLOUD.create_credential(credential_name => '<DWCS_CRED>', username => '<aws_access_key>', password => '<aws_secret_key>')";
    public static final String dropDWCSCredentialQuery = "execute DBMS_CLOUD.drop_credential(credential_name => '<DWCS_CRED>')";
    /**
     * JSON format argument for DBMS_CLOUD loads; ignoremissingcolumns lets rows with fewer fields
     * than the table load with the missing columns null.
     */
    public static final String fileFormatDelimiters = "json_object('compression' value 'gzip', 'ignoremissingcolumns' value 'TRUE')";
    
    //  Migration Repository Name Check Query
    public static final String migrationReposCheckQuery = "select username from all_users where username = '" + "sqldev_migrepos".toUpperCase() + "'";
    
    // Behavior Check Query's
    public static final String validateRedshiftSQLQuery = "select table_name from information_schema.tables where table_schema NOT IN ('pg_internal', 'information_schema', 'pg_catalog') and table_type = 'BASE TABLE' and table_schema in ('<schema_name>') order by table_name limit 1";
    /**
     * validateRedshiftSQLQuery above yields at most one name, the alphabetically first base table
     * of the schema, or no row. This UNLOAD writes only one count(*) row to a single file and
     * ALLOWOVERWRITE lets the check be repeated.
     */
    public static final String validateUnloadCommand = "unload ('select count(*) from <schema_name>.<table_name>') to '<s3_bucket>' credentials 'aws_access_key_id=<aws_access_key>;aws_secret_access_key=<aws_secret_access>' parallel off ALLOWOVERWRITE";
    /**
     * Run in array order: CREATE USER must come first because every grant and the quota name the
     * new user.
     */
    public static final String createUserSQLScript[] = {"CREATE USER <username> IDENTIFIED BY <password>", 
                                                  "grant resource, create session, create user, create table, create procedure, drop user, DWROLE to <username>",
                                                  "grant create job to <username>",
                                                  "grant inherit privileges on user admin to <username>",
                                                  "ALTER USER <username> QUOTA UNLIMITED ON DATA"                                                  
                                                  };

    public static final String dropUserSQLScript = "DROP USER sqldev_migrepos CASCADE";
    /**
     * Locks the account and expires its password, so the schema cannot be logged into until it is
     * unlocked.
     */
    public static final String lockExpirePwdGeneratedSchemaSQLScript = "ALTER USER <generated_schema> account lock password expire";
    public static final String getGeneratedSchemaNamesSQLScript = "SELECT schema_name FROM sqldev_migrepos.MD_GENERATE WHERE OBJECT_TYPE= 'SCHEMA'";
    /**
     * Each *_selected query repeats its unfiltered counterpart with an added IN
     * (<deployable_schemas>) filter, so the token must become quoted names separated by commas,
     * for example 'HR','SALES'; total_tables_script_selected also adds a join to md_schemas.
     */
    public static final String getGeneratedSchemaNamesSQLScript_selected = "SELECT schema_name FROM sqldev_migrepos.MD_GENERATE WHERE OBJECT_TYPE= 'SCHEMA' and schema_name in (<deployable_schemas>)";    
    /**
     * information_schema.tables also lists views, so a schema holding only views appears here too.
     */
    public static final String captureSchemaNameQuery = "select distinct table_schema as schema_name from information_schema.tables where table_schema NOT IN ('pg_internal', 'information_schema', 'pg_catalog')";
    
    // Custom strings for external table DDL generation
    public static final String ext_datafile_dir = "&&EXTERNAL_DATA_FILE_DIR";
    /**
     * Like ext_datafile_dir above, these use the && form of SQL*Plus substitution variables;
     * RunSQLcl turns substitution off, so text run through it keeps them literally.
     */
    public static final String ext_logfile_dir = "&&EXTERNAL_LOG_FILE_DIR";
    public static final String ext_delimiter = "&&EXTERNAL_DELIMITERS";
    public static final String ext_field_terminator = "&&EXTERNAL_FIELD_TERMINATOR";
    
    // Directory names
    public static final String ddl_directory = "ddl";
    public static final String data_directory = "data";
    
    // File names
    public static final String readmeTxtFileName = "readme.txt";
    public static final String ddlFileName = "adwc_ddl.sql";
    public static final String redshiftUnloadFileName = "redshift_s3unload.sql";
    public static final String dwcsDataLoadFileName = "adwc_dataload.sql";
    public static final String dwcsDataLoadSchedulerFileName = "adwc_dataload_scheduler.sql";   
    public static final String externalTableFileName = "external_tables.sql";
    public static final String migrationReportFileName = "redshift_migration_report";
    
    
    /**
     * Links DBA_LOAD_OPERATIONS to one target table through MD_REPORT.operation_id; since the
     * subquery follows =, two MD_REPORT rows for the same schema and table raise ORA-01427, and
     * none gives an empty result.
     */
    public static final String adwc_data_report = "SELECT id, sid, owner_name, table_name, rows_loaded, logfile_table, badfile_table, status FROM DBA_LOAD_OPERATIONS WHERE id = ( select operation_id from sqldev_migrepos.MD_REPORT where TARGET_SCHEMA_NAME= '<schemaname>' and TARGET_TABLE_NAME = '<tablename>') ";
    /**
     * One row per UNLOAD script: object, for example HR.EMP, and script text; the joins keep only
     * tables of type CONVERTED, and ascending num_rows puts the smallest tables first.
     */
    public static final String s3unload_scripts = "SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche WHERE gen.object_type= 'UNLOAD' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc";
    public static final String s3unload_scripts_selected = "SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche WHERE gen.object_type= 'UNLOAD' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and sche.oracle_name in (<deployable_schemas>) and tabl.type = 'CONVERTED' order by tabl.num_rows asc";
    
    /**
     * Same joins and order as s3unload_scripts with object_type OCA_COPY_DATA, and
     * dataload_scheduler_scripts uses JOB_SCHEDULER; all three return the same two columns.
     */
    public static final String dataload_scripts = "SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche WHERE gen.object_type= 'OCA_COPY_DATA' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc";
    /**
     * Filters on gen.schema_name, which the join makes equal to sche.oracle_name, so this matches
     * s3unload_scripts_selected.
     */
    public static final String dataload_scripts_selected = "SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche  WHERE gen.object_type= 'OCA_COPY_DATA' and tabl.oracle_name = gen.object_name and gen.schema_name in (<deployable_schemas>) and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc";
    
    public static final String dataload_scheduler_scripts = "SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche  WHERE gen.object_type= 'JOB_SCHEDULER' and tabl.oracle_name = gen.object_name and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc";
    public static final String dataload_scheduler_scripts_selected = "SELECT gen.schema_name||'.'||gen.object_name as object, gen.sql_script FROM sqldev_migrepos.md_generate gen, sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche  WHERE gen.object_type= 'JOB_SCHEDULER' and tabl.oracle_name = gen.object_name and gen.schema_name in (<deployable_schemas>) and sche.oracle_name = gen.schema_name and sche.schema_name = tabl.schema_name and tabl.type = 'CONVERTED' order by tabl.num_rows asc";
    
    /**
     * Unlike the script queries, this requires both table and schema to be CONVERTED. TO_CHAR adds
     * commas and a leading sign space that TRIM removes, so 1234567 becomes 1,234,567; a count
     * over 18 digits overflows the mask and prints as # characters.
     */
    public static final String rownum_script = "SELECT sche.oracle_name||'.'||tabl.oracle_name, TRIM(TO_CHAR(num_rows, '999,999,999,999,999,999')) FROM sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche WHERE tabl.type = 'CONVERTED' and sche.type = 'CONVERTED' and tabl.schema_name = sche.schema_name order by num_rows asc";
    public static final String rownum_script_selected = "SELECT sche.oracle_name||'.'||tabl.oracle_name, TRIM(TO_CHAR(num_rows, '999,999,999,999,999,999')) FROM sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche WHERE tabl.type = 'CONVERTED' and sche.type = 'CONVERTED' and sche.oracle_name in (<deployable_schemas>) and tabl.schema_name = sche.schema_name order by num_rows asc";
    
    public static final String total_tables_script = "SELECT count(*) FROM sqldev_migrepos.md_tables WHERE type = 'CONVERTED'";
    public static final String total_tables_script_selected = "SELECT count(*) FROM sqldev_migrepos.md_tables tabl, sqldev_migrepos.md_schemas sche WHERE tabl.type = 'CONVERTED' and sche.type = 'CONVERTED' and sche.oracle_name in (<deployable_schemas>) and tabl.schema_name = sche.schema_name";
    
    public static final String all_users_query = "SELECT username from sys.all_users";
    /**
     * These three end in a semicolon, which a SQLcl script treats as a terminator but which is not
     * valid in SQL sent straight through JDBC.
     */
    public static final String drop_run_redshift_dataload_script_proc = "drop PROCEDURE run_redshift_dataload_script;";
    public static final String drop_redshift_migration_utility_pkg = "drop PACKAGE redshift_migration_utilities;";
    public static final String compile_redshift_migration_utility_pkg = "ALTER PACKAGE REDSHIFT_MIGRATION_UTILITIES COMPILE;";
    
    // Report query over the migration repository's MD_REPORT table
    public static final String generateReportFromMD_REPORT = "select operation_id, logfile_table, badfile_table, source_schema_name, source_table_name, source_table_rows, target_schema_name, target_table_name, target_table_rows_loaded,  error_messages, status, start_time, end_time from " + 
        "sqldev_migrepos".toUpperCase() + ".MD_REPORT order by target_table_rows_loaded, target_schema_name, target_table_name";



}
