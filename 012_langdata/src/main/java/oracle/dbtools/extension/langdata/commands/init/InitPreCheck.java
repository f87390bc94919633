/*
 * Runs the ordered pre-install checks for LangData init against a database connection, printing a
 * "[n/total]" status line for each and stopping at the first failure by throwing a check-specific
 * exception. runAllPreChecks drives the sequence: for a non-autonomous database it checks the
 * Oracle home, database version, SYSDBA privileges, mount directory access and OMF setup (five
 * steps), and for an autonomous database only the version and ADMIN privileges (two steps). Step
 * numbers come from a static counter that the constructor resets, so a fresh instance is needed
 * before each run. A failing check prints an error status and message, then throws an exception
 * carrying the same message text.
 */
package oracle.dbtools.extension.langdata.commands.init;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.extension.langdata.commands.InitMessages;
import oracle.dbtools.extension.langdata.core.LangDataConfig;
import oracle.dbtools.extension.langdata.core.exceptions.AppExpertUserInvalid;
import oracle.dbtools.extension.langdata.core.exceptions.IncompatibleDatabaseVersion;
import oracle.dbtools.extension.langdata.core.exceptions.InvalidMountDirectory;
import oracle.dbtools.extension.langdata.core.exceptions.OMFNotConfigured;
import oracle.dbtools.extension.langdata.core.exceptions.OracleHomeNotFound;
import oracle.dbtools.extension.langdata.core.exceptions.OracleHomeNotReal;
import oracle.dbtools.extension.langdata.core.exceptions.SYSDBAPrivilegesRequired;
import oracle.dbtools.extension.langdata.core.messages.GeneralMessages;
import oracle.dbtools.extension.langdata.core.utils.InitUtils;
import oracle.dbtools.extension.langdata.core.utils.LangUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

public class InitPreCheck {

    private final ScriptRunnerContext ctx;
    private final Connection conn;
    private final Boolean isAutonomousDB;
    private final String pdbName;
    private final Path installTempDir;
    private final String mountDir;
    private final SqlClCommandsRunner sqlClCommandsRunner;
    /**
     * Static, so every instance shares it; getStep increments it before formatting, which makes
     * the first step print as 1.
     */
    private static int preCheckStepCount = 0;
    /**
     * Also static and overwritten by each constructor, so the total printed is always the one from
     * the most recently built instance.
     */
    private static int totalSteps = 0;

    public InitPreCheck(Connection conn, ScriptRunnerContext ctx, Boolean isAutonomousDB, String pdbName,
                        String mountDir, SqlClCommandsRunner sqlClCommandsRunner) {
        this.conn = conn;
        this.ctx = ctx;
        this.isAutonomousDB = isAutonomousDB;
        this.pdbName = pdbName;
        this.mountDir = mountDir;
        // Resolves to the temp directory from LangUtils.getTempDir, followed by langdata and then
        // install.
        this.installTempDir = Paths.get(LangUtils.getTempDir(), LangDataConfig.LANG_DATA_DIR + File.separator
                + LangDataConfig.LANG_DATA_INSTALL_DIR);
        this.sqlClCommandsRunner = sqlClCommandsRunner;
        // Must equal the number of getStep calls runAllPreChecks makes in each mode: five steps
        // when not autonomous, two when autonomous.
        this.totalSteps = isAutonomousDB ? 2 : 5;
        preCheckStepCount = 0;
    }

    /**
     * Each check throws on failure, so later checks don't run and print no step line; the version
     * check comes before the privilege check in both modes.
     */
    public void runAllPreChecks() throws OracleHomeNotReal, OracleHomeNotFound, IncompatibleDatabaseVersion
            , SQLException, SYSDBAPrivilegesRequired, InvalidMountDirectory, OMFNotConfigured, AppExpertUserInvalid {

        if (!isAutonomousDB) handleOracleHomeValidation();

        preCheckDatabaseVersion();

        preCheckSysdbaPrivileges();

        if (!isAutonomousDB) {
            preCheckMountDirPrivileges();

            preCheckOMF();
        }
    }

    /**
     * Pre-increments the shared counter, so with totalSteps 5 the third call returns "[3/5]".
     */
    private String getStep() {
        return "[" + (++preCheckStepCount) + "/" + totalSteps + "]";
    }

    private void handleOracleHomeValidation()  throws OracleHomeNotReal, OracleHomeNotFound {
        long startTime = System.currentTimeMillis();
        // The step number is taken before the check runs, so a failing check still uses up its
        // number.
        String step = getStep();
        String validationMsg = InitMessages.getString("PRE_CHECK_OH_VALIDATED") ;

        // Only a non-autonomous run can fail here, when InitUtils.isOHReal reports that the Oracle
        // home in the context is not real.
        if (!isAutonomousDB && !InitUtils.isOHReal(ctx)) {
            GeneralMessages.printErrorStatus(step, validationMsg, InitMessages.getString("STEP_FAILED") );
            GeneralMessages.errorMessage("\n" + InitMessages.getString("ORACLE_HOME_NOT_REAL_EXCEPTION"));
            throw new OracleHomeNotReal(InitMessages.getString("ORACLE_HOME_NOT_REAL_EXCEPTION"));
        }
        long endTime = System.currentTimeMillis();
        GeneralMessages.printSuccessStatus(step, validationMsg, InitMessages.getString("STEP_OK")
                , LangUtils.getTimeInMilliSeconds(startTime, endTime));
    }

    private void preCheckDatabaseVersion() throws IncompatibleDatabaseVersion, SQLException {
        long startTime = System.currentTimeMillis();
        String step = getStep();

        // Reads the major version from JDBC metadata; if this throws SQLException it propagates
        // before any status line for this step is printed.
        int dbMajorVersion = conn.getMetaData().getDatabaseMajorVersion();
        // Versions below 23 fail: a major version of 19 throws IncompatibleDatabaseVersion with 19
        // in the message, while 23 or higher passes.
        if (dbMajorVersion < 23) {
            long endTime = System.currentTimeMillis();
            GeneralMessages.printErrorStatus(step, InitMessages.getString("PRE_CHECK_DB_VERSION")
                    , InitMessages.getString("STEP_FAILED"));

            GeneralMessages.errorMessage("\n" + InitMessages.format(
                    "DATABASE_INCOMPATIBLE_EXCEPTION", dbMajorVersion));
            throw new IncompatibleDatabaseVersion(InitMessages.format("DATABASE_INCOMPATIBLE_EXCEPTION"
                    , dbMajorVersion));
        }

        long endTime = System.currentTimeMillis();
        GeneralMessages.printSuccessStatus(step, InitMessages.getString("PRE_CHECK_DB_VERSION")
                , InitMessages.getString("STEP_OK"), LangUtils.getTimeInMilliSeconds(startTime, endTime));
    }
    private void preCheckSysdbaPrivileges() throws SYSDBAPrivilegesRequired {
        long startTime = System.currentTimeMillis();
        String step = getStep();

        // A non-autonomous database needs SYSDBA, checked by InitUtils.isSYSDBA, and an autonomous
        // one needs ADMIN, checked by isADMIN; both failures throw SYSDBAPrivilegesRequired but
        // with different message keys.
        if (!isAutonomousDB && !InitUtils.isSYSDBA(conn)) {
            long endTime = System.currentTimeMillis();
            GeneralMessages.printErrorStatus(step, InitMessages.getString("PRE_CHECK_DBA")
                    , InitMessages.getString("STEP_FAILED"));
            GeneralMessages.errorMessage("\n" + InitMessages.getString("SYSDBA_PRIVILEGES_REQUIRED"));
            throw new SYSDBAPrivilegesRequired(InitMessages.getString("SYSDBA_PRIVILEGES_REQUIRED"));
        }
        else if (isAutonomousDB && !InitUtils.isADMIN(conn)) {
            long endTime = System.currentTimeMillis();
            GeneralMessages.printErrorStatus(step, InitMessages.getString("PRE_CHECK_ADMIN")
                    , InitMessages.getString("STEP_FAILED"));
            GeneralMessages.errorMessage("\n" + InitMessages.getString("ADMIN_PRIVILEGES_REQUIRED"));
            throw new SYSDBAPrivilegesRequired(InitMessages.getString("ADMIN_PRIVILEGES_REQUIRED"));
        }

        long endTime = System.currentTimeMillis();
        // The success label matches whichever privilege was checked above.
        GeneralMessages.printSuccessStatus(step, InitMessages.getString(isAutonomousDB ?
                        "PRE_CHECK_ADMIN" : "PRE_CHECK_DBA")
            , InitMessages.getString("STEP_OK"), LangUtils.getTimeInMilliSeconds(startTime, endTime));
    }

    private void preCheckMountDirPrivileges() throws InvalidMountDirectory {



        long startTime = System.currentTimeMillis();
        String step = getStep();

        // LangUtils.getMountDir turns the configured mountDir string into the path that the checks
        // below test.
        String mountDirStr = LangUtils.getMountDir(mountDir);
        Path mount_dir = Paths.get(mountDirStr);

        // Check if directory exists
        if (!Files.exists(mount_dir)|| !Files.isDirectory(mount_dir)) {
            // Reached when the path is missing or is something other than a directory;
            // Files.exists also returns false when existence cannot be determined.
            GeneralMessages.printErrorStatus(step, InitMessages.getString("PRE_CHECK_MOUNT_DIR")
                    , InitMessages.getString("STEP_FAILED"));
            GeneralMessages.errorMessage("\n" + InitMessages.getString("DIRECTORY_NOT_REAL"));
            throw new InvalidMountDirectory(InitMessages.getString("DIRECTORY_NOT_REAL"));
        }

        // Check if the directory is readable and writable

        if (!Files.isReadable(mount_dir) || !Files.isWritable(mount_dir)) {
            // Tested only after existence, so a missing directory and a directory without access
            // get different messages; both read and write access are required.
            GeneralMessages.printErrorStatus(step, InitMessages.getString("PRE_CHECK_MOUNT_DIR")
                    , InitMessages.getString("STEP_FAILED"));
            GeneralMessages.errorMessage("\n" + InitMessages.getString("INVALID_MOUNT_DIR"));
            throw new InvalidMountDirectory(InitMessages.getString("INVALID_MOUNT_DIR"));
        }


        long endTime = System.currentTimeMillis();
        GeneralMessages.printSuccessStatus(step, InitMessages.getString("PRE_CHECK_MOUNT_DIR")
                , InitMessages.getString("STEP_OK"), LangUtils.getTimeInMilliSeconds(startTime, endTime));
    }

    private void preCheckOMF() throws OMFNotConfigured {

        long startTime = System.currentTimeMillis();
        String step = getStep();

        if (!isAutonomousDB && !InitUtils.checkOMF(conn)) {
            long endTime = System.currentTimeMillis();
            GeneralMessages.printErrorStatus(step, InitMessages.getString("PRE_CHECK_OMF")
                    , InitMessages.getString("STEP_FAILED"));
            GeneralMessages.errorMessage("\n" + InitMessages.getString("OMF_NOT_CONFIGURED"));
            // Unlike the other checks, this failure also prints the steps for configuring OMF
            // before throwing.
            ctx.writeln(InitMessages.getString("STEPS_TO_CONFIGURE_OMF"));
            throw new OMFNotConfigured(InitMessages.getString("OMF_NOT_CONFIGURED") );
        }

        long endTime = System.currentTimeMillis();
        GeneralMessages.printSuccessStatus(step, InitMessages.getString("PRE_CHECK_OMF"), InitMessages.getString("STEP_OK")
                , LangUtils.getTimeInMilliSeconds(startTime, endTime));
    }
}
