/*
 * Deploys a packaged project artifact. It resolves the FILE option to a full path, checks that a
 * database connection exists, unpacks the archive into a temporary directory and runs the
 * install.sql at its top level through the script runner. Before the run it saves the context's cd
 * property, its _PWD variable and the Liquibase utility context in instance fields, points them at
 * the extraction directory, and restores all three in finally. Database failures end in a
 * migration-failed message and other exceptions in a processing error; the stack trace goes to
 * debug output and the temporary directory is deleted.
 */
package oracle.dbtools.extension.project.commands.deploy;

import com.google.common.base.Throwables;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.UUID;

import liquibase.exception.DatabaseException;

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

    /**
     * Set once at class load from the os.name prefix, and used to pick the path-resolution rules
     * in run.
     */
    private static final boolean OS_IS_WINDOWS;

    /**
     * Saved at the start of run and written back in finally; because they live on the instance,
     * two overlapping runs on one object would overwrite each other's saved values.
     */
    ScriptRunnerContext originalCtx;
    private String originalCwd;
    private Object originalCdpath;


    static {
        String os = System.getProperty("os.name");
        OS_IS_WINDOWS = os.startsWith("Windows");
    }

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {

        Path artifactPath = null;
        try {
            ProjectConfig.setupDebugVerbose(command);
            // If FILE is absent the value is null and the path handling below throws, which ends
            // in the generic catch.
            String fileOption = (String) command.getOptionValue(ProjectOptions.Options.FILE);
            this.originalCdpath = ctx.getProperty("script.runner.cd_command");
            this.originalCwd = (String) ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());
            this.originalCtx = LbUtils.getContext();

            // A path starting with a backslash or an absolute drive-letter path is taken as already
            // rooted; anything else is joined onto the project CWD and normalised.
            if (OS_IS_WINDOWS) {
                //on Windows, a \project\... lookin string should not get a CWD prepended.
                fileOption = Paths.get(fileOption).normalize().toString();
                if(!fileOption.startsWith("\\") && !Paths.get(fileOption).isAbsolute()){
                    fileOption = Paths.get(ProjectConfig.getCWD(), fileOption).normalize().toString();
                }
            } else {
                // Unlike the Windows branch, the joined path is not normalised: "dist/app.zip"
                // under CWD "/home/u/proj" becomes "/home/u/proj/dist/app.zip", and a tilde
                // anywhere in the name, not only at the start, skips the CWD.
                if(fileOption.contains("~") || fileOption.startsWith("/")){
                    //a file containing an ~ or starting with an / gets no CWD prepended.
                    fileOption = ProjectFileUtils.expandTilde(fileOption);
                }else{
                    //otherwise we do prepend the CWD
                    fileOption = Path.of(ProjectConfig.getCWD(),fileOption).toString();
                }
            }

            GeneralMessages.verboseMessage(DeployMessages.getString("CHECK_DB_CONN"));

            // The connection check comes before any file work, so no temporary directory is made
            // without a session.
            if (ctx.getCurrentConnection() == null) {
                throw new ProjectDBConnectionException(DeployMessages.getString("DB_CONN_EXCEPTION"));
            }

            File file = new File(fileOption);

            // Used only for the verbose message; for "/p/app-1.zip" it yields "app-1".
            String baseName = FilenameUtils.getBaseName(file.toString());

            GeneralMessages.verboseMessage(DeployMessages.format("EXTRACT_FILE_NAME", baseName));

            // Rejects both a missing path and a path that names a directory.
            if (!(file.exists() && file.isFile())) {
                throw new ProjectDeployException(DeployMessages.format("NO_PROPER_ARTIFACT_PROVIDED"));
            }

            GeneralMessages.verboseMessage(DeployMessages.format("ARTIFACT_DECOMPRESSION"));

            UUID uuid = UUID.randomUUID();
            // Each deploy extracts into a fresh temp directory named from a random UUID, so
            // concurrent or repeated deploys do not share files. The directory is removed in
            // finally.
            artifactPath = Files.createTempDirectory(uuid.toString());
            // From here on a directory exists on disk, which is why artifactPath is declared
            // outside the try so that finally can delete it.
            FileCompressionUtils.decompressFile(Path.of(file.getPath()), artifactPath);

            GeneralMessages.verboseMessage(DeployMessages.format("ARTIFACT_DECOMPRESSED", artifactPath));

            // install.sql must sit directly in the extraction root; a copy in a subfolder does not
            // pass this check.
            if (!Paths.get(artifactPath.toString(), "install.sql").toFile().exists()) {
                throw new ProjectDeployException(DeployMessages.format("INSTALL_DOESNT_EXIST"));
            }

            GeneralMessages.successMessage(DeployMessages.format("STARTING_MIGRATION"));
            // The runner sees the extraction directory as its current directory while the install
            // runs; the saved values go back in finally.
            ctx.putProperty("script.runner.cd_command", artifactPath.toString());
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), artifactPath.toString());

            // The Liquibase utilities are given this context for the run, replacing the one saved
            // in originalCtx.
            LbUtils.setPctx(ctx);
            LbUtils.getConfig().setContext(ctx);
            
            try {
                // The script does a cd into the extraction directory, then runs @install.sql on
                // the caller's connection, and its output comes back as text.
                String out = QueryUtils.runSqlReturnResult("cd " + artifactPath + "\n"
                        +"@install.sql" + "\n", conn);
                ctx.writeln(out);
                // A Liquibase failure is detected only by finding "LiquibaseException" in the
                // output text, and is turned into a DatabaseException.
                if (out.contains("LiquibaseException")) {
                    throw new DatabaseException (DeployMessages.format("MIGRATION_FAILED"));
                }
            } catch (DatabaseException e) {
                // The wrapped exception reaches the outer DatabaseException handler, which prints
                // the migration-failed message.
                throw new DatabaseException(e);
            }
            GeneralMessages.successMessage(DeployMessages.format("MIGRATION_COMPLETED"));
            // The message announces removal, but the directory is deleted in finally.
            GeneralMessages.verboseMessage(DeployMessages.format("REMOVE_DECOMPRESSED_ARTIFACT", artifactPath));
        } catch (DatabaseException e) {
            GeneralMessages.errorMessage(DeployMessages.format("MIGRATION_FAILED"));
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        } catch (Exception e) {
            // Without a connection only the connection error is printed; the stack trace goes to
            // debug output.
            if (ctx.getCurrentConnection() != null || e instanceof ProjectDBConnectionException) {
                GeneralMessages.errorMessage(ProjectMessages.format("PROCESSING_ERROR", e.getLocalizedMessage()));
            }
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        } finally {
            // Runs on success and on every failure; if the failure came before extraction,
            // artifactPath is still null and nothing is deleted.
            LbUtils.getConfig().setContext(originalCtx);
            ctx.putProperty("script.runner.cd_command", this.originalCdpath);
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), this.originalCwd);
            if (artifactPath != null) {
                // deleteQuietly removes the whole extracted tree without throwing, so cleanup
                // cannot change how the run ended.
                FileUtils.deleteQuietly(artifactPath.toFile());
            }
        }
    }
}
