/*
 * Deploys a packaged artifact file on a database connection. The artifact is unpacked into a
 * temporary folder. The -log options of its install script are rewritten to carry a -log-path
 * pointing at a log folder. The script then runs through SqlClCommandsRunner, with the context's
 * cd property and _PWD variable pointed at that folder. run() serves the command line and reports
 * failures as messages, while deployArtifactCapturingOutput returns the output and throws. Both
 * save the context's cd property, _PWD and the LbUtils config context, restore them in finally,
 * and then delete the temporary folder.
 */
package oracle.dbtools.extension.project.commands.deploy;

import com.google.common.base.Throwables;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ProjectConnectionException;
import oracle.dbtools.extension.project.core.exceptions.ProjectDBConnectionException;
import oracle.dbtools.extension.project.core.exceptions.ProjectDeployException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.utils.FileCompressionUtils;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.runner.SqlClCommandsRunner;

import org.apache.commons.io.FilenameUtils;

public class DeployCommand implements CommandInterface {
    /**
     * Set once in the static block from the os.name prefix; it chooses how run() resolves the file
     * option.
     */
    private static final boolean OS_IS_WINDOWS;
    /**
     * State saved by run() before it redirects the context and put back in its finally block; as
     * instance fields, each call overwrites them.
     */
    ScriptRunnerContext originalCtx;
    private String originalCwd;
    private Object originalCdpath;

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {

        // Stays null until the temporary folder exists, so finally deletes only a folder this call
        // created.
        Path artifactPath = null;
        // Set only after the three originals are read, so an early failure such as a missing
        // connection never restores nulls into the context.
        boolean contextSaved = false;

        try {
            // parse options input
            ProjectConfig.setupDebugVerbose(command);
            String fileOption = (String) command.getOptionValue(ProjectOptions.Options.FILE);
            String logOption = (String) command.getOptionValue(ProjectOptions.Options.LOG_PATH);
            // The log folder defaults to the project working folder; a relative option is resolved
            // against it, e.g. "logs" with working folder /home/p becomes /home/p/logs.
            Path logPath = logOption != null ? Path.of(logOption) : Path.of(ProjectConfig.getCWD());
            if (!logPath.isAbsolute()) {
                logPath = Path.of(ProjectConfig.getCWD()).resolve(logPath).normalize();
            }
            // This exception has its own catch below, which prints only its message without a
            // stack trace.
            if (conn == null) {
                throw new ProjectConnectionException(ProjectMessages.getString("NO_CONNECTION"));
            }
            // store original conext
            originalCdpath = ctx.getProperty("script.runner.cd_command");
            originalCwd = ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());
            originalCtx = ProjectConfig.getCurrentContext();
            contextSaved = true;

            // On Windows the path is normalized, and paths that are absolute or start with a
            // backslash are kept; others are joined to the working folder, e.g. dist\app.zip
            // becomes <cwd>\dist\app.zip.
            if (OS_IS_WINDOWS) {
                fileOption = Paths.get(fileOption).normalize().toString();
                if (!fileOption.startsWith("\\") && !Paths.get(fileOption).isAbsolute())
                    fileOption = Paths.get(ProjectConfig.getCWD(), fileOption).normalize().toString();
            } else {
                // Elsewhere, paths containing ~ or starting with / go through tilde expansion; any
                // other path is joined to the working folder without normalizing.
                if (fileOption.contains("~") || fileOption.startsWith("/"))
                    fileOption = ProjectFileUtils.expandTilde(fileOption);
                else
                    fileOption = java.nio.file.Path.of(ProjectConfig.getCWD(), fileOption).toString();
            }
            GeneralMessages.verboseMessage(DeployMessages.getString("CHECK_DB_CONN"));
            // The context's own connection is checked separately from the conn argument; the error
            // is printed here, and the generic catch then stays silent because the connection is
            // null.
            if (ctx.getCurrentConnection() == null) {
                GeneralMessages.errorMessage(DeployMessages.getString("DB_CONN_EXCEPTION"));
                throw new ProjectDBConnectionException(DeployMessages.getString("DB_CONN_EXCEPTION"));
            }

            File file = new File(fileOption);
            if (!file.exists()) {
                throw new ProjectDBConnectionException(DeployMessages.format("FILE_DOESNT_EXIST", file));
            }

            String baseName = FilenameUtils.getBaseName(file.toString());
            GeneralMessages.verboseMessage(DeployMessages.format("EXTRACT_FILE_NAME", baseName));


            // Existence was checked above, so the else branch is reached for paths that exist but
            // are not regular files, such as folders.
            if (file.exists() && file.isFile()) {
                // Prepare to decompress the artifact
                GeneralMessages.verboseMessage(DeployMessages.format("ARTIFACT_DECOMPRESSION"));
                UUID uuid = UUID.randomUUID();
                // Each deploy gets its own temporary folder, prefixed with a random UUID, so
                // concurrent or repeated runs do not share unpacked files.
                artifactPath = Files.createTempDirectory(uuid.toString());

                // Decompress the artifact
                FileCompressionUtils.decompressFile(Path.of(file.getPath()), artifactPath);
                GeneralMessages.verboseMessage(DeployMessages.format("ARTIFACT_DECOMPRESSED", artifactPath));

                // install.sql must sit at the top of the unpacked tree.
                Path installPath = Paths.get(artifactPath.toString(), "install.sql");
                if (!installPath.toFile().exists()) {
                    throw new ProjectDeployException(DeployMessages.format("INSTALL_DOESNT_EXIST"));
                }
                GeneralMessages.successMessage(DeployMessages.format("STARTING_MIGRATION"));

                List<String> lines = Files.readAllLines(installPath);
                List<String> updatedLines = new ArrayList<>();
                boolean logfilecreated = false;
                // The lookarounds make -log match only as a standalone token: not in -logfile or
                // x-log, and not the start of -log-path, since a hyphen follows there.
                Pattern logPattern = Pattern.compile("(?<![\\w-])-log(?![\\w-])");
                Pattern logPathPattern = Pattern.compile("(?<![\\w-])-log-path(?![\\w-])");

                for (String line : lines) {
                    // Lines that already carry -log-path are left alone, and only the first -log
                    // on a line is rewritten, e.g. lb update -log becomes lb update -log -log-path
                    // "/home/p/logs"; quoteReplacement keeps backslashes and $ in the path
                    // literal.
                    if (logPattern.matcher(line).find() && !logPathPattern.matcher(line).find()) {
                        line = line.replaceFirst(logPattern.pattern(), "-log -log-path \"" + Matcher.quoteReplacement(logPath.toString()) + "\"");
                        logfilecreated = true;
                    }
                    updatedLines.add(line);
                }

                // Write the updated lines back to the file
                Files.write(installPath, updatedLines);

                // give it context like liquibase
                ctx.putProperty("script.runner.cd_command", artifactPath.toString());
                // Pointing the cd property and _PWD at the unpacked folder lets relative @
                // references inside install.sql resolve there.
                ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), artifactPath.toString());
                // LbUtils is given this context so lb commands inside the script run with the same
                // connection and folder.
                LbUtils.setPctx(ctx);
                LbUtils.getConfig().setContext(ctx);

                SqlClCommandsRunner sqlClCommandsRunner = SqlClCommandsRunner.builder().context(ctx).connection(conn).build();
                // set up a script to use to run install
                String out = sqlClCommandsRunner.run("cd " + artifactPath + "\n@install.sql\n");
                ctx.writeln(out);

                if (logfilecreated)
                    GeneralMessages.verboseMessage(DeployMessages.format("LOG_FILES_LOCATION", logPath));

                // Only a message: the actual removal happens in finally, whether or not the deploy
                // succeeded.
                GeneralMessages.verboseMessage(DeployMessages.format("REMOVE_DECOMPRESSED_ARTIFACT", artifactPath));

            } else {
                throw new ProjectDeployException(DeployMessages.format("NO_PROPER_ARTIFACT_PROVIDED"));
            }
        } catch (ProjectConnectionException pe) {
            GeneralMessages.errorMessage(pe.getMessage());
        } catch (Exception e) {
            // Errors are printed only while a connection exists, so the missing-connection case is
            // not reported twice; the stack trace always goes to debug output.
            if (ctx.getCurrentConnection() != null) {
                GeneralMessages.errorMessage(ProjectMessages.format("PROCESSING_ERROR", e.getLocalizedMessage()));
            }
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        } finally {
            //revert context
            if (contextSaved) {
                // Restores the LbUtils context read from ProjectConfig before the deploy, then the
                // cd property and _PWD.
                LbUtils.getConfig().setContext(originalCtx);
                ctx.putProperty("script.runner.cd_command", originalCdpath);
                ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), originalCwd);
            }
            if (artifactPath != null)
                ProjectFileUtils.recursiveDelete(artifactPath.toFile());
        }
    }

    /**
     * Deploys the artifact (a zip holding install.sql at its top) on the connection and gives the
     * output of its install script instead of writing it: the artifact is unpacked to a temporary
     * folder, the -log lines of the script point at the log folder (the working folder when none
     * is given), the script (install.sql when none is named) runs from there, and the context's
     * folders are put back and the temporary folder removed afterwards.
     */
    public static String deployArtifactCapturingOutput(Connection conn, ScriptRunnerContext ctx, Path artifact, Path logPath,
            String installScript) throws ProjectDeployException {
        // Read before the try so finally can restore them on every path, including an early throw.
        Object cdpath = ctx.getProperty("script.runner.cd_command");
        Object cwd = ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());
        ScriptRunnerContext lbContext = ProjectConfig.getCurrentContext();
        Path folder = null;
        try {
            if (conn == null) {
                throw new ProjectDeployException(ProjectMessages.getString("NO_CONNECTION"));
            }
            if (!Files.isRegularFile(artifact)) {
                throw new ProjectDeployException(DeployMessages.format("NO_PROPER_ARTIFACT_PROVIDED"));
            }
            // Unlike run(), a relative logPath is used as given and is not resolved against the
            // working folder.
            Path logs = logPath != null ? logPath : Path.of(ProjectConfig.getCWD());
            folder = Files.createTempDirectory(UUID.randomUUID().toString());
            FileCompressionUtils.decompressFile(artifact, folder);
            String script = installScript != null ? installScript : "install.sql";
            // installScript is resolved inside the unpacked folder, so it may name a file in a
            // subfolder; a missing or non-regular file is rejected.
            Path install = folder.resolve(script);
            if (!Files.isRegularFile(install)) {
                throw new ProjectDeployException(DeployMessages.format("INSTALL_DOESNT_EXIST"));
            }
            Pattern log = Pattern.compile("(?<![\\w-])-log(?![\\w-])");
            Pattern logPathOption = Pattern.compile("(?<![\\w-])-log-path(?![\\w-])");
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(install)) {
                if (log.matcher(line).find() && !logPathOption.matcher(line).find()) {
                    line = line.replaceFirst(log.pattern(), "-log -log-path \"" + Matcher.quoteReplacement(logs.toString()) + "\"");
                }
                lines.add(line);
            }
            // Same -log rewrite as in run(), applied to the unpacked copy only.
            Files.write(install, lines);
            ctx.putProperty("script.runner.cd_command", folder.toString());
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), folder.toString());
            // the install script's lb commands run in this context, as in run()
            LbUtils.setPctx(ctx);
            LbUtils.getConfig().setContext(ctx);
            // The runner output is returned instead of written; finally still restores the context
            // and deletes the folder.
            return SqlClCommandsRunner.builder().context(ctx).connection(conn).build().run("cd " + folder + "\n@" + script + "\n");
        } catch (java.io.IOException e) {
            throw new ProjectDeployException(ProjectMessages.format("PROCESSING_ERROR", e.getLocalizedMessage()));
        } finally {
            // The LbUtils context is replaced only after the folder exists, so it is restored only
            // in that case.
            if (folder != null) {
                LbUtils.getConfig().setContext(lbContext);
            }
            ctx.putProperty("script.runner.cd_command", cdpath);
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), (String) cwd);
            if (folder != null) {
                ProjectFileUtils.recursiveDelete(folder.toFile());
            }
        }
    }

    static {
        // Any os.name starting with "Windows" selects the Windows path rules.
        String os = System.getProperty("os.name");
        OS_IS_WINDOWS = os.startsWith("Windows");
    }
}
