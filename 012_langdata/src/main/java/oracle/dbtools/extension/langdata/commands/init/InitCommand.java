/*
 * Runs the LangData init command from start to finish. It reads the options and prompts for the
 * LANGDATA user password when none was given. For on-premises databases it then requires a mount
 * directory and a utility directory. It copies the bundled install and plsql resource folders into
 * a temp directory, runs InitPreCheck, and passes the installation to InitCommandCore. After that
 * it refreshes the config parameters and prints the elapsed time. Each listed checked exception
 * ends the command with a written message, or a stack trace in debug mode, instead of propagating.
 */
package oracle.dbtools.extension.langdata.commands.init;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.dbtools.extension.langdata.commands.InitMessages;
import oracle.dbtools.extension.langdata.commands.handler.CommandInterface;
import oracle.dbtools.extension.langdata.commands.handler.LangDataOptions;
import oracle.dbtools.extension.langdata.core.LangDataConfig;
import oracle.dbtools.extension.langdata.core.exceptions.AppExpertUserInvalid;
import oracle.dbtools.extension.langdata.core.exceptions.IncompatibleDatabaseVersion;
import oracle.dbtools.extension.langdata.core.exceptions.InvalidMountDirectory;
import oracle.dbtools.extension.langdata.core.exceptions.LangDataException;
import oracle.dbtools.extension.langdata.core.exceptions.OMFNotConfigured;
import oracle.dbtools.extension.langdata.core.exceptions.OracleHomeNotFound;
import oracle.dbtools.extension.langdata.core.exceptions.OracleHomeNotReal;
import oracle.dbtools.extension.langdata.core.exceptions.SYSDBAPrivilegesRequired;
import oracle.dbtools.extension.langdata.core.messages.GeneralMessages;
import oracle.dbtools.extension.langdata.core.utils.InitUtils;
import oracle.dbtools.extension.langdata.core.utils.LangUtils;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.runner.SqlClCommandsRunner;

public class InitCommand implements CommandInterface {

    /**
     * Reads a line from the ConsoleService stored in the context under "script.runner.jline". It
     * returns "" when there is no such service, the typed text (or "" for a null read) on success,
     * and null if reading throws, after writing the exception message. Outside silent mode the
     * prompt shows a masked hint when redacted, or the given password in quotes when not. In
     * silent mode the prompt stays empty.
     */
    private String getLangDataPassword(ScriptRunnerContext ctx, String prompt, String clinput, String password, boolean isRedacted, boolean isNewPwd) {
        ConsoleService reader =
                (ConsoleService)ctx.getProperty("script.runner.jline");
        if (reader != null) {
            String haveASpace = "";
            if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
                if (isRedacted) {
                    haveASpace = prompt + "(**********?) ";
                } else {
                    // Without this, a null password would print as "null" inside the quoted hint.
                    // With it, the hint reads ('').
                    if (password == null) {
                        password = "";
                    }
                    haveASpace = prompt + "('" + password + "'?) ";
                }
            }
            String fromConsole = null;
            try {
                if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
                    if (isRedacted) {
                        fromConsole = reader.readInput(haveASpace, '*');
                    } else {
                        fromConsole = reader.readInput(haveASpace);
                    }
                } else {
                    fromConsole = reader.readInput(haveASpace, ' ');
                }
                // A null read is turned into "", so a null return can only come from the exception
                // branch below.
                if (fromConsole == null) {
                    fromConsole = "";
                }

            } catch (Exception e) {
                ctx.writeln(e.getLocalizedMessage());
            }
            return fromConsole;
        }
        return "";
    }


    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, final ParsedCommand parsedCommand) {

        try {
            long startTime = System.currentTimeMillis();

            // Parse command-line options
            String pdb_name = (String) parsedCommand.getOptionValue(LangDataOptions.Symbols.PDB_NAME);
            String langdata_user_password;

            if (parsedCommand.getOptionValue(LangDataOptions.Symbols.LANGDATA_USER_PASSWORD) == null) {
                langdata_user_password = getLangDataPassword(ctx, "Enter LANGDATA User Password",null,  "/*********", true, false);
                // Null means reading the console failed, so the command stops before doing
                // anything to the database.
                if (langdata_user_password == null) {
                    return;
                }
            } else {
                langdata_user_password = (String) parsedCommand.getOptionValue(LangDataOptions.Symbols.LANGDATA_USER_PASSWORD);
            }
            String log_directory = (String) parsedCommand.getOptionValue(LangDataOptions.Symbols.LOG_DIRECTORY);
            // The ADB flag is passed to both InitPreCheck and InitCommandCore, which branch on it.
            boolean isAutonomousDB = InitUtils.isADB(conn);
            String utility_directory = (String) parsedCommand.getOptionValue(LangDataOptions.Symbols.UTILITY_DIRECTORY);
            // On ADB the mount directory is forced to "" whatever was passed, so only on-premises
            // runs must supply the mount and utility options.
            String mount_dir = isAutonomousDB ? ("") : ((String) parsedCommand.getOptionValue(LangDataOptions.Symbols.MOUNT_DIR));
            if (!isAutonomousDB && (mount_dir == null || mount_dir.isEmpty())) {
                GeneralMessages.errorMessage(InitMessages.getString("MOUNT_DIR_NOT_PROVIDED"));
                return;
            }
            if (!isAutonomousDB && (utility_directory == null || utility_directory.isEmpty())) {
                GeneralMessages.errorMessage(InitMessages.getString("UTILITY_DIR_NOT_PROVIDED"));
                return;
            }

            GeneralMessages.progressMessage("\n" + InitMessages.getString("PRE_CHECKS_START") + "\n");

            if (isAutonomousDB && LangDataConfig.isVerbose()) {
                ctx.writeln(InitMessages.getString("ADB_ENV")) ;

            }

            Path installTempDir;
            Path plsqlTempDir;
            // These paths must match the ones InitCommandCore builds separately from
            // LangUtils.getTempDir(), because the core runs its SQL scripts from these
            // langdata/install and langdata/plsql folders.
            installTempDir = Paths.get(LangUtils.getTempDir(), "langdata" + File.separator + "install");
            plsqlTempDir = Paths.get(LangUtils.getTempDir(), "langdata" + File.separator + "plsql");

            SqlClCommandsRunner sqlClCommandsRunner = SqlClCommandsRunner.builder()
                    .context(ctx)
                    .connection(conn)
                    .build();

            // Extract the bundled install and PL/SQL scripts to the temp directory
            LangUtils.moveResourceFolderToTemp(getClass(), "oracle/dbtools/extension/langdata" + File.separator + "install", installTempDir);
            // Extraction has to finish before setupLangData, whose scripts are read from the temp
            // folders.
            LangUtils.moveResourceFolderToTemp(getClass(), "oracle/dbtools/extension/langdata" + File.separator + "plsql", plsqlTempDir);

            // Do basic checks to ensure a proper install.
            InitPreCheck preCheck = new InitPreCheck(conn, ctx, isAutonomousDB, pdb_name, mount_dir, sqlClCommandsRunner);
            // The pre-check and the installer share the same connection, runner and ADB flag.
            preCheck.runAllPreChecks();

            GeneralMessages.progressMessage("\n" + InitMessages.getString("INSTALLATION_START") + "\n");
            String ORACLE_HOME = isAutonomousDB ? ("") : InitUtils.getOH();
            // Constructing InitCommandCore resets its static step counter. setupLangData then runs
            // six numbered steps on-premises or two on ADB.
            InitCommandCore initCore = new InitCommandCore(conn, ctx, sqlClCommandsRunner, log_directory, isAutonomousDB, pdb_name, langdata_user_password, utility_directory, mount_dir);
            initCore.setupLangData();

            // Reached only when setupLangData returns normally.
            LangUtils.updateConfigParams(conn);

            GeneralMessages.successMessage("\n" + InitMessages.getString("LANGDATA_INSTALL_SUCCESSFULL"));

            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;
            // Milliseconds divided by 1000.0 give fractional seconds, e.g. 12345 ms prints as
            // 12.345.
            ctx.writeln(InitMessages.format("DURATION_LOG", duration / 1000.0));
        } catch (IOException |
                 InterruptedException |
                 SYSDBAPrivilegesRequired |
                 OMFNotConfigured |
                 OracleHomeNotReal |
                 OracleHomeNotFound |
                 InvalidMountDirectory |
                 AppExpertUserInvalid |
                 URISyntaxException |
                 SQLException |
                 LangDataException |
                 IncompatibleDatabaseVersion e) {
            // Handle exceptions
            if (LangDataConfig.isDebug()) {
                // In debug mode this prints the stack frames as one bracketed array string and not
                // the message. Otherwise only the localized message is shown.
                ctx.writeln(Arrays.toString(e.getStackTrace()));
            } else {
                ctx.writeln(e.getLocalizedMessage());
            }
        }
    }
}
