/*
 * Performs the LangData installation steps in a fixed order and prints a numbered status line for
 * each, such as "[3/6]". On-premises it first creates the LANGDATA tablespace, sets up the DBFS
 * mount, copies Python packages, models and libraries into it, installs OML4Py and installs
 * DBMS_CLOUD. On both kinds of database it then creates the LANGDATA user and installs the PL/SQL
 * packages. SQL steps run scripts from the temp directory through the shared SqlClCommandsRunner,
 * save each output to a log file, and treat the context's "sqldev.error" flag as failure. Every
 * step starts a spinning wheel and stops it before printing its status.
 */
package oracle.dbtools.extension.langdata.commands.init;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;

import oracle.dbtools.extension.langdata.commands.InitMessages;
import oracle.dbtools.extension.langdata.core.LangDataConfig;
import oracle.dbtools.extension.langdata.core.exceptions.LangDataException;
import oracle.dbtools.extension.langdata.core.exceptions.OracleHomeNotFound;
import oracle.dbtools.extension.langdata.core.messages.GeneralMessages;
import oracle.dbtools.extension.langdata.core.utils.InitUtils;
import oracle.dbtools.extension.langdata.core.utils.LangUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.runner.SqlClCommandsRunner;
import oracle.dbtools.util.SpinningWheel;

public class InitCommandCore {

    /**
     * Field initializers run before the constructor body, so the script paths set in the
     * constructor can resolve against these folders. They must match the folders InitCommand
     * extracts the resources into.
     */
    private final Path installTempDir = Paths.get(LangUtils.getTempDir())
            .resolve("langdata")
            .resolve("install");

    private final Path plsqlTempDir = Paths.get(LangUtils.getTempDir())
            .resolve("langdata")
            .resolve("plsql");


    private final String mountDir;

    /**
     * Null on ADB. The three utility-directory paths are read only by setupDBFS, which
     * setupLangData calls only on-premises.
     */
    private final Path pythonPkgsDir;

    private final Path pythonLibsDir;

    private final Path modelsDir;
    private final Path checkTablespaceFile;
    private final Path createTablespaceFile;
    private final Path shrinkTablespaceFile;
    private final Path setupDBFSFile;
    private final Path createLangDataUserFile;
    private final Path installOML4pyFile;
    private final Path installOML4pyshFile;
    private final Path installLangdataFile;

    private final String logDirectory;
    private final String pdbName;
    private final ScriptRunnerContext ctx;
    private final Connection conn;
    private final Boolean isAutonomousDB;
    private final SqlClCommandsRunner sqlClCommandsRunner;
    private final String langdataUserPassword;
    private final String utilityDirectory;
    private final Path createAppUserFile;
    private final Path createUserGrantsFile;
    private final Path createUserSynonymsFile;

    private void startSpinningWheel(final ScriptRunnerContext ctx) {
        SpinningWheel.start(ctx);
    }

    private void stopSpinningWheel() {
        SpinningWheel.stop();
    }

    /**
     * Counter to track the current step number
     */
    private static int stepCount = 0;

    /**
     * Counter to track the total number of steps
     */
    private static int totalSteps = 0;

    public InitCommandCore(Connection conn, ScriptRunnerContext ctx, SqlClCommandsRunner sqlClCommandsRunner, String logDirectory,
                           Boolean isAutonomousDB, String pdbName, String langdataUserPassword, String utilityDirectory, String mountDir) {
        // Initialize directory paths and configurations
        if (!isAutonomousDB) {
            this.pythonPkgsDir = Paths.get(utilityDirectory).resolve("python_pkgs");
        } else {
            this.pythonPkgsDir = null;
        }

        if (!isAutonomousDB) {
            this.modelsDir = Paths.get(utilityDirectory).resolve("models");
        } else {
            this.modelsDir = null;
        }

        if (!isAutonomousDB) {
            this.pythonLibsDir = Paths.get(utilityDirectory).resolve("python_libs");
        } else {
            this.pythonLibsDir = null;
        }

        // Initialize file paths for SQL scripts
        this.checkTablespaceFile = installTempDir.resolve("check_langdata_tablespace.sql");
        this.createTablespaceFile = installTempDir.resolve("create_langdata_tablespace.sql");
        this.shrinkTablespaceFile = installTempDir.resolve("shrink_tablespace.sql");
        this.createLangDataUserFile = installTempDir.resolve("create_langdata_user.sql");
        this.setupDBFSFile = installTempDir.resolve("setup_dbfs.sql");
        this.installOML4pyFile = installTempDir.resolve("install_oml4py.sql");
        this.installOML4pyshFile = installTempDir.resolve("install_oml4py.sh");
        this.installLangdataFile = plsqlTempDir.resolve("install.sql");
        this.createAppUserFile=installTempDir.resolve("create_app_user.sql");
        this.createUserGrantsFile = installTempDir.resolve("create_user_grants.sql");
        this.createUserSynonymsFile = installTempDir.resolve("create_user_synonyms.sql");

        // Assign constructor parameters to instance variables
        this.logDirectory = logDirectory;
        this.conn = conn;
        this.ctx = ctx;
        this.isAutonomousDB = isAutonomousDB;
        this.sqlClCommandsRunner = sqlClCommandsRunner;
        this.pdbName = pdbName;
        this.langdataUserPassword = langdataUserPassword;
        this.mountDir = mountDir;
        this.utilityDirectory = utilityDirectory;
        // Must equal the number of steps setupLangData runs. That is six on-premises (tablespace,
        // DBFS, OML4Py, DBMS_CLOUD, user, packages) and two on ADB (user, packages).
        totalSteps = isAutonomousDB ? 2 : 6;  // Determine total steps based on the database type
        stepCount = 0;  // Initialize the step counter
    }

    // Setup LangData in the Database
    public void setupLangData() throws InterruptedException, OracleHomeNotFound, IOException, LangDataException {
        try {
            if (!isAutonomousDB) {
                createLangDataTablespace();
                setupDBFS();
                installOML4PY();
                installDBMSCloud();
            }
            createLangDataUser();
            installLangDataPackages();
        } catch (LangDataException e) {
            // Rewraps a LangDataException keeping only its localized message. The other declared
            // exceptions pass through unchanged.
            throw new LangDataException(e.getLocalizedMessage());
        }
    }

    private String getStep() {
        // For example, on-premises the third call returns "[3/6]" and advances the counter for the
        // next step.
        return "[" + (++stepCount) + "/" + totalSteps + "]";
    }

    private void checkSqlRunErrors(String step, String logMessage) throws LangDataException {
        // This flag is read after each script run. When set, the spinner stops, a FAILED status
        // prints, and the thrown LangDataException aborts setupLangData.
        boolean err = (boolean)ctx.getProperty("sqldev.error");
        if (err) {
            stopSpinningWheel();
            GeneralMessages.printErrorStatus(step, logMessage, InitMessages.getString("STEP_FAILED"));
            throw new LangDataException(logMessage  + " step: " +InitMessages.getString("STEP_FAILED"));
        }
    }
    // Create the LangData tablespace
    private void createLangDataTablespace() throws LangDataException {
        long startTime = System.currentTimeMillis();
        String sqlOutput = "";
        String step = getStep();
        startSpinningWheel(ctx);
        if (!isAutonomousDB) {

            if (checkTablespaceFile.toFile().exists()) {
                // The check script gets the PDB name and the tablespace name LANGDATA. Its output
                // is logged before the error check, so a failed run still leaves a log.
                sqlOutput = sqlClCommandsRunner.run("@" + checkTablespaceFile + " " + pdbName + " LANGDATA");
                LangUtils.storeToLogFile("check_langdata_tablespace.sql", sqlOutput, logDirectory);
                checkSqlRunErrors(step, InitMessages.getString("TABLESPACE_SETUP_LOG"));
            }

            // If the check script is absent, sqlOutput is "". Splitting it gives one element, so
            // the output is treated as not containing the skip marker.
            String[] lines = sqlOutput.split("\\R");

            // The check script's skip marker must be the fourth-from-last line. For example,
            // output "x\nSKIP\na\nb\nc" splits into 5 lines, lines[1] is "SKIP", and the step is
            // reported as skipped.
            if (lines.length >= 4 && "skip".equalsIgnoreCase(lines[lines.length - 4])) {
                stopSpinningWheel();
                if (LangDataConfig.isVerbose()) {
                    ctx.writeln(InitMessages.getString("TABLESPACE_ALREADY_EXISTS_VERBOSE"));
                }
                GeneralMessages.printSkippedStatus(step, InitMessages.getString("TABLESPACE_SETUP_LOG"), InitMessages.getString("STEP_SKIPPED"));
            } else {

                // Creation and shrinking share one step number. A failure in either is reported as
                // the tablespace step failing.
                sqlOutput = sqlClCommandsRunner.run("@" + createTablespaceFile + " " + pdbName + " LANGDATA");
                LangUtils.storeToLogFile("create_langdata_tablespace.sql", sqlOutput, logDirectory);
                checkSqlRunErrors(step, InitMessages.getString("TABLESPACE_SETUP_LOG"));
                if (LangDataConfig.isDebug()) {
                    ctx.writeln(sqlOutput);
                }
                sqlOutput = sqlClCommandsRunner.run("@" + shrinkTablespaceFile + " LANGDATA");  // shrink tablespace
                LangUtils.storeToLogFile("shrink_tablespace.sql", sqlOutput, logDirectory);
                checkSqlRunErrors(step, InitMessages.getString("TABLESPACE_SETUP_LOG"));
                stopSpinningWheel();
                if (LangDataConfig.isDebug()) {
                    ctx.writeln(sqlOutput);
                }

                // In verbose mode the verbose text replaces the timed OK line.
                if (LangDataConfig.isVerbose()) {
                    ctx.writeln(InitMessages.getString("TABLESPACE_SETUP_VERBOSE"));
                } else {
                    long endTime = System.currentTimeMillis();
                    GeneralMessages.printSuccessStatus(step, InitMessages.getString("TABLESPACE_SETUP_LOG"), InitMessages.getString("STEP_OK"), LangUtils.getTimeInMilliSeconds(startTime, endTime));
                }
            }
        }
    }


    // Create the LangData user
    private void createLangDataUser() throws LangDataException {
        long startTime = System.currentTimeMillis();
        String step = getStep();
        this.startSpinningWheel(ctx);

        // On ADB no LANGDATA tablespace is created by this class, so the user goes into DATA. The
        // script arguments are the PDB, the tablespace, the user name LANGDATA and the password.
        String tablespaceName = (isAutonomousDB ? "DATA" : "LANGDATA");
        String createLangDataUserScriptOutput = sqlClCommandsRunner.run("@" + createLangDataUserFile + " " + pdbName + " " + tablespaceName + " LANGDATA " + langdataUserPassword);
        if (LangDataConfig.isDebug()) {
            ctx.writeln(createLangDataUserScriptOutput);
        }
        LangUtils.storeToLogFile("create_langdata_user.sql", createLangDataUserScriptOutput, logDirectory);
        // Here the spinner stops before the error check. On failure, checkSqlRunErrors stops it
        // again before printing.
        stopSpinningWheel();
        checkSqlRunErrors(step, InitMessages.getString("LANGDATA_USER_SETUP_LOG"));

        if (LangDataConfig.isVerbose()) {
            ctx.writeln(InitMessages.getString("LANGDATA_USER_SETUP_VERBOSE"));
        } else {
            long endTime = System.currentTimeMillis();
            GeneralMessages.printSuccessStatus(step, InitMessages.getString("LANGDATA_USER_SETUP_LOG"), InitMessages.getString("STEP_OK"), LangUtils.getTimeInMilliSeconds(startTime, endTime));
        }
    }

    // Install LangData packages
    private void installLangDataPackages() throws LangDataException {
        long startTime = System.currentTimeMillis();
        String step = getStep();
        startSpinningWheel(ctx);
        String modelPath = plsqlTempDir + File.separator + "models";

        // The script gets the plsql temp folder and the DBFS mount path. Because mountDir is "" on
        // ADB, the path there becomes "/langdata/langdata_mnt".
        String installLangDataOutput = sqlClCommandsRunner.run("@" + installLangdataFile + " " + plsqlTempDir + " " + mountDir + "/langdata/langdata_mnt" + " LANGDATA");

        if (LangDataConfig.isDebug()) {
            ctx.writeln(installLangDataOutput);
        }

        LangUtils.storeToLogFile("install.sql", installLangDataOutput, logDirectory);
        // If this throws, the spinner is stopped before the error is reported.
        checkSqlRunErrors(step, InitMessages.getString("LANGDATA_PACKAGES_LOG"));
        stopSpinningWheel();

        if (LangDataConfig.isVerbose()) {
            ctx.writeln(InitMessages.getString("LANGDATA_PACKAGES_VERBOSE"));
        } else {
            long endTime = System.currentTimeMillis();
            GeneralMessages.printSuccessStatus(step, InitMessages.getString("LANGDATA_PACKAGES_LOG"), InitMessages.getString("STEP_OK"), LangUtils.getTimeInMilliSeconds(startTime, endTime));
        }
    }

    // Setup DBFS for on-premises environments
    private void setupDBFS() throws LangDataException {
        long startTime = System.currentTimeMillis();
        String sqlOutput = "";
        String step = getStep();
        this.startSpinningWheel(ctx);

        if (!isAutonomousDB) {
            try {
                // Resolves to mountDir/langdata/langdata_mnt. createDirectories also creates any
                // missing parent folders.
                Path langdatamntDir = Paths.get(mountDir, "langdata", "langdata_mnt");

                if (!Files.exists(langdatamntDir)) {
                    Files.createDirectories(langdatamntDir);
                }

                // If the setup script is absent, the SQL part is skipped and only the directory
                // creation and copying run.
                if (setupDBFSFile.toFile().exists()) {
                    sqlOutput = sqlClCommandsRunner.run("@" + setupDBFSFile + " " + mountDir + " " + pdbName + " LANGDATA_REQUIREMENTS LANGDATA");
                    LangUtils.storeToLogFile("setup_dbfs.sql", sqlOutput, logDirectory);
                    checkSqlRunErrors(step, InitMessages.getString("DBFS_SETUP_LOG"));
                    if (LangDataConfig.isDebug()) {
                        ctx.writeln(sqlOutput);
                    }
                    if (LangDataConfig.isVerbose()) {
                        ctx.writeln(InitMessages.getString("DBFS_SETUP_VERBOSE"));
                    }
                }

                // These three target folders mirror the python_pkgs, models and python_libs
                // folders under the utility directory.
                Path pkgDirPath = langdatamntDir.resolve("python_pkgs");
                Path modelsDirPath = langdatamntDir.resolve("models");
                Path pyLibsDirPath = langdatamntDir.resolve("python_libs");

                if (!Files.exists(pkgDirPath)) {
                    Files.createDirectories(pkgDirPath);
                }
                if (!Files.exists(modelsDirPath)) {
                    Files.createDirectories(modelsDirPath);
                }
                if (!Files.exists(pyLibsDirPath)) {
                    Files.createDirectories(pyLibsDirPath);
                }

                // Use LangUtils helper method to copy directories
                LangUtils.copyDirectoryContents(pythonPkgsDir, pkgDirPath);
                LangUtils.copyDirectoryContents(modelsDir, modelsDirPath);
                LangUtils.copyDirectoryContents(pythonLibsDir, pyLibsDirPath);

                if (LangDataConfig.isDebug()) {
                    ctx.writeln("Copied python_pkgs from: " + pythonPkgsDir + " to: " + pkgDirPath);
                    ctx.writeln("Copied models from: " + modelsDir + " to: " + modelsDirPath);
                    ctx.writeln("Copied python_libs from: " + pythonLibsDir + " to: " + pyLibsDirPath);
                }
                if (LangDataConfig.isVerbose()) {
                    ctx.writeln(InitMessages.getString("DBFS_COPY_VERBOSE"));
                }

                long endTime = System.currentTimeMillis();
                // Unlike the other steps, the OK line here is printed even in verbose mode.
                stopSpinningWheel();
                GeneralMessages.printSuccessStatus(step, InitMessages.getString("DBFS_SETUP_LOG"), InitMessages.getString("STEP_OK"), LangUtils.getTimeInMilliSeconds(startTime, endTime));
            } catch (IOException e) {
                stopSpinningWheel();
                GeneralMessages.printErrorStatus(step, InitMessages.getString("DBFS_SETUP_LOG"), InitMessages.getString("STEP_FAILED"));
                throw new LangDataException(e.getLocalizedMessage());
            }
        }
    }

    // Install Oracle Machine Learning for Python (OML4PY)
    private void installOML4PY() throws OracleHomeNotFound, LangDataException {
        // getOH runs before the step counter advances and before the spinner starts. If it throws
        // OracleHomeNotFound, neither has changed.
        String ORACLE_HOME = isAutonomousDB ? ("") : InitUtils.getOH();
        long startTime = System.currentTimeMillis();
        String step = getStep();
        this.startSpinningWheel(ctx);

        if (!isAutonomousDB) {
            String langdatamntDir = mountDir + "/langdata/langdata_mnt";
            String pkgDirPath1 = langdatamntDir + "python_pkgs";

            try {
                // Receives the mount path and the install_oml4py.sh path. On failure the spinner
                // stops and FAILED is printed before the exception is rethrown.
                InitUtils.installOMLDependencies(langdatamntDir, installOML4pyshFile.toString(), logDirectory);
            } catch (LangDataException e) {
                stopSpinningWheel();
                GeneralMessages.printErrorStatus(step, InitMessages.getString("OML4PY_INSTALL_LOG"), InitMessages.getString("STEP_FAILED"));
                throw e;
            }
            // Script arguments are the PDB, the log directory, ORACLE_HOME/python and
            // ORACLE_HOME/oml4py/server, each built with the platform separator.
            String installOML4pyScriptOutput = sqlClCommandsRunner.run("@" + installOML4pyFile + " " + pdbName + " " + logDirectory + " " + ORACLE_HOME + File.separator + "python" + " " + ORACLE_HOME + File.separator + "oml4py" + File.separator + "server");
            if (LangDataConfig.isDebug()) {
                ctx.writeln(installOML4pyScriptOutput);
            }
            LangUtils.storeToLogFile("install_oml4py.sql", installOML4pyScriptOutput, logDirectory);
            checkSqlRunErrors(step, InitMessages.getString("OML4PY_INSTALL_LOG"));
            stopSpinningWheel();

            if (LangDataConfig.isVerbose()) {
                ctx.writeln(InitMessages.getString("OML4PY_INSTALL_VERBOSE"));
            } else {
                long endTime = System.currentTimeMillis();
                GeneralMessages.printSuccessStatus(step, InitMessages.getString("OML4PY_INSTALL_LOG"), InitMessages.getString("STEP_OK"), LangUtils.getTimeInMilliSeconds(startTime, endTime));
            }
        }
    }

    // Install DBMS_CLOUD utility for cloud service integration
    private void installDBMSCloud() throws LangDataException, OracleHomeNotFound {

        long startTime = System.currentTimeMillis();
        String step = getStep();
        this.startSpinningWheel(ctx);

        if(!isAutonomousDB){
        try {
            // Creates the cloud service schema, runs the DBMS_CLOUD install, then adds the OCI
            // domain over the connection. IO and interrupt failures become LangDataException after
            // a FAILED line. OracleHomeNotFound is not caught here.
            InitUtils.createCloudServiceSchema(InitUtils.getOH());
            InitUtils.runDbmsCloudInstall(InitUtils.getOH());
            InitUtils.addOCIDomain(conn);
            stopSpinningWheel();
            if (LangDataConfig.isVerbose()) {
                ctx.writeln(InitMessages.getString("INSTALL_DBMS_CLOUD_VERBOSE"));
            } else {
                long endTime = System.currentTimeMillis();
                GeneralMessages.printSuccessStatus(step, InitMessages.getString("INSTALL_DBMS_CLOUD_LOG"), InitMessages.getString("STEP_OK"), LangUtils.getTimeInMilliSeconds(startTime, endTime));
            }
        } catch (IOException | InterruptedException e) {
            stopSpinningWheel();
            GeneralMessages.printErrorStatus(step, InitMessages.getString("INSTALL_DBMS_CLOUD_LOG"), InitMessages.getString("STEP_FAILED"));
            throw new LangDataException(e.getLocalizedMessage());
        }

        }
    }
}
