/*
 * Deploys a packaged artifact. It resolves the FILE option to a full path, requires a current
 * connection and an existing regular file, then decompresses the file into a new temporary
 * directory. It runs the install.sql found at the top of that directory against the connection.
 * While the script runs, the context's cd property, its _PWD variable and the LbUtils config
 * context are switched to the temporary directory and ctx, then restored in a finally block. The
 * outer finally deletes the temporary directory whatever the outcome, and failures are reported as
 * messages rather than thrown.
 */
package oracle.dbtools.extension.project.commands.deploy;

import com.google.common.base.Throwables;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.UUID;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ProjectDBConnectionException;
import oracle.dbtools.extension.project.core.exceptions.ProjectDeployException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.utils.FileCompressionUtils;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DeployCommand implements CommandInterface {

    // Initialising OS info
    private static final boolean OS_IS_WINDOWS;
    static {
        // Read once at class initialization; only the path resolution in run depends on it.
        String os = System.getProperty("os.name");
        OS_IS_WINDOWS = os.startsWith("Windows");
    }

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand command, ParsedCommand parsedCommand) {
        // Declared outside the try so the outer finally can delete it; it stays null when a
        // failure happens before the directory is created, which skips the delete.
        Path artifactPath = null;
        try {
            ProjectConfig.setupDebugVerbose(parsedCommand);

            String path = (String) parsedCommand.getOptionValue(ProjectOptions.Options.FILE);

            // On Windows the path is normalized, and a relative one not starting with a backslash
            // is joined to the working directory, e.g. build\app.zip with working directory
            // C:\work becomes C:\work\build\app.zip.
            if (OS_IS_WINDOWS) {
                path = Paths.get(path).normalize().toString();
                if (!path.startsWith("\\") && !Paths.get(path).isAbsolute()) {
                    path = Paths.get(ProjectConfig.getCWD(), path).normalize().toString();
                }
            } else {
                // Any path containing ~ or starting with / goes through expandTilde; others join
                // the working directory, e.g. dist/app.zip under /opt/proj gives
                // /opt/proj/dist/app.zip, with no normalize step, so .. segments stay in the
                // string.
                if (path.contains("~") || path.startsWith("/")) {
                    path = ProjectFileUtils.expandTilde(path);
                } else {
                    path = Path.of(ProjectConfig.getCWD(), path).toString();
                }
            }

            GeneralMessages.verboseMessage(DeployMessages.getString("CHECK_DB_CONN"));

            // Checked before the file is touched, so no temporary directory is created without a
            // connection.
            if (ctx.getCurrentConnection() == null)
                throw new ProjectDBConnectionException(DeployMessages.getString("DB_CONN_EXCEPTION"));

            File artifact = new File(path);
            // The file name without its extension, used only in the verbose message below.
            String artifactName = FilenameUtils.getBaseName(artifact.toString());

            GeneralMessages.verboseMessage(DeployMessages.format("EXTRACT_FILE_NAME", artifactName));

            // Rejects both missing paths and directories.
            if (!artifact.exists() || !artifact.isFile()) {
                throw new ProjectDeployException(DeployMessages.format("NO_PROPER_ARTIFACT_PROVIDED"));
            }

            GeneralMessages.verboseMessage(DeployMessages.format("ARTIFACT_DECOMPRESSION"));
            // Create temp directory name
            UUID uuid = UUID.randomUUID();
            // Create the temporary directory
            artifactPath = Files.createTempDirectory(uuid.toString());
            FileCompressionUtils.decompressFile(Path.of(artifact.getPath()), artifactPath);

            GeneralMessages.verboseMessage(DeployMessages.format("ARTIFACT_DECOMPRESSED", artifactPath));

            // Only an install.sql at the top level of the extracted tree is accepted; one in a
            // subfolder is not found.
            Path installFile = Paths.get(artifactPath.toString(), "install.sql");

            if (!installFile.toFile().exists()) {
                throw new ProjectDeployException(DeployMessages.format("INSTALL_DOESNT_EXIST"));
            }

            GeneralMessages.successMessage(DeployMessages.format("STARTING_MIGRATION"));

            // Holding the previous state to revert back to it
            Object previousCdCommand = ctx.getProperty("script.runner.cd_command");
            // Both values are saved before being overwritten so the finally block can put them
            // back, null included when they were unset.
            String previousPwd = (String) ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());

            // Change directory to the newly created artifact path
            ctx.putProperty("script.runner.cd_command", artifactPath.toString());
            // The property and _PWD are pointed at the extracted tree so they agree with the cd
            // issued in the script below.
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), artifactPath.toString());

            // Kept so the finally block can hand the config its previous context once the script
            // is done.
            ScriptRunnerContext originalContext = LbUtils.getContext();
            LbUtils.setPctx(ctx);
            LbUtils.getConfig().setContext(ctx);

            try {
                // The script text first changes into the temporary directory and then runs
                // install.sql, e.g. cd <temp dir> followed by @install.sql; the collected output
                // is written back through ctx.
                String out = QueryUtils.runSqlReturnResult("cd %s\n@install.sql\n".formatted(artifactPath), conn);

                ctx.writeln(out);
            } finally {
                // Restoring happens whether or not the script throws, so the context, cd
                // property and _PWD return to their previous values.
                LbUtils.getConfig().setContext(originalContext);

                // Revert back to the original value (leaving it untouched)
                ctx.putProperty("script.runner.cd_command", previousCdCommand);
                ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), previousPwd);
            }

            GeneralMessages.successMessage(DeployMessages.format("MIGRATION_COMPLETED"));

            // Only announces the removal; the delete itself happens in the outer finally after
            // this point.
            GeneralMessages.verboseMessage(DeployMessages.format("REMOVE_DECOMPRESSED_ARTIFACT", artifactPath));
        } catch (Exception e) {
            // With no connection only the connection failure is shown as an error; the stack
            // trace always reaches debug output.
            if (ctx.getCurrentConnection() != null || e instanceof ProjectDBConnectionException) {
                GeneralMessages.errorMessage(ProjectMessages.format(ProjectMessages.PROCESSING_ERROR, e.getLocalizedMessage()));
            }
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        } finally {
            if (artifactPath != null) {
                // deleteQuietly never throws, so a cleanup failure cannot replace the outcome
                // already reported above.
                FileUtils.deleteQuietly(artifactPath.toFile());
            }
        }
    }
}
