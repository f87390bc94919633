/*
 * Runs the project stage command. It sets debug and verbose mode from the parsed command, resolves
 * the project root and obtains a connection, failing when none is available. Only when the
 * emit-schema and substitute-schema settings are compatible does it pass the root, connection,
 * context, branch option and no-resort option to StageOrchestrationService. The returned
 * StageResult is reported as drops (verbose mode only), then errors, a success message and any
 * uncommitted Git changes. Exceptions and OutOfMemoryError are caught and handed to
 * handleThrowable.
 */
package oracle.dbtools.extension.project.commands.stage;

import com.google.common.base.Throwables;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.commands.stage.application.StageEntryReport;
import oracle.dbtools.extension.project.commands.stage.application.StageOrchestrationService;
import oracle.dbtools.extension.project.commands.stage.application.StageRequest;
import oracle.dbtools.extension.project.commands.stage.application.StageResult;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ProjectConnectionException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.extension.project.core.utils.GitUtils;
import oracle.dbtools.extension.project.core.utils.ProjectUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

import org.eclipse.jgit.api.Git;

public class StageCommand implements CommandInterface {

    @Deprecated 
    public static final String SQLSTAGE = "stage.generatedFormat";


    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {
        try {
            // Runs first so that ProjectConfig.isVerbose and isDebug, read throughout this method,
            // reflect this command's options.
            ProjectConfig.setupDebugVerbose(command);

            Path root = ProjectUtils.getProjectRootFolder();
            Optional<Connection> optionalConnection = ProjectUtils.displayErrorMessageForConnectionStatusOrConnectAutomatically(ctx, ProjectConfig.isVerbose());
            // The conn parameter is overwritten with the connection this lookup yields, so the
            // value passed in is not used further.
            conn = optionalConnection.orElse(null);
            if ( conn == null ) {
                throw new ProjectConnectionException(ProjectMessages.getString("NO_CONNECTION"));
            }

            if (ProjectUtils.isEmitSchemaAndSubstituteSchemaCompatible()) {

                GeneralMessages.verboseMessage("");
                GeneralMessages.verboseMessage(StageMessages.get("STAGE_RUN_BEGIN_MESSAGE"));

                var stageOrchestrationService = new StageOrchestrationService();
                // All staging work happens in the service; this method only builds the request and
                // reports the result.
                StageResult result = stageOrchestrationService.stage(
                        new StageRequest(
                                root,
                                conn,
                                ctx,
                                (String) command.getOptionValue(ProjectOptions.Options.BRANCH_NAME),
                                (Boolean) command.getOptionValue(ProjectOptions.Options.NO_RESORT)));

                GeneralMessages.generalMessage("");
                GeneralMessages.verboseMessage(StageMessages.format("STAGE_RUN_END_MESSAGE", result.branch()));

                List<StageEntryReport> errors = result.errors();

                List<StageEntryReport> drops = result.drops();
                // Dropped entries are listed only in verbose mode, one tab-separated line per
                // entry: file name, object type, object name.
                if (ProjectConfig.isVerbose() && drops != null && !drops.isEmpty()) {
                    GeneralMessages.warnMessage(StageMessages.get("DROP_CHANGES"));
                    for (StageEntryReport report : drops) {
                        ctx.write(report.destFileName());
                        ctx.write("\t" + report.objectType());
                        ctx.writeln("\t" + report.objectName());
                    }

                }

                // Errors are printed at any verbosity. In debug mode, an ERROR column is added to
                // both the heading and the rows. An exception message, when present, follows on
                // its own line.
                if (errors != null && !errors.isEmpty()) {
                    GeneralMessages.errorMessage(StageMessages.get("BAD_SRC_FILES"));
                    String heading = "OBJECT_TYPE\tOBJECT_NAME\tFILENAME";
                    if ( ProjectConfig.isDebug()) {
                        
                        heading+="\tERROR";
                    }
                    GeneralMessages.generalMessage(ConsoleColors.YELLOW,heading);
                    for (StageEntryReport report : errors) {
                        String message = report.objectType() + "\t" + report.objectName() + "\t" + report.destFileName();
                        if ( ProjectConfig.isDebug()) {
                            message  +="\t" + report.errMessage();
                        }
                        if ( report.exceptionMessage() != null) {
                            message+="\n"+report.exceptionMessage();
                        }
                        GeneralMessages.generalMessage(ConsoleColors.YELLOW,message);
                    }

                }

                GeneralMessages.generalMessage("");
                // The success message is printed even when errors were listed above.
                GeneralMessages.successMessage(StageMessages.get("STAGE_SUCCESS"));
                GeneralMessages.generalMessage("");

                // try-with-resources closes the Git handle and tolerates a null resource; when
                // findGitRepo returns null, the uncommitted listing is skipped.
                try ( Git git = GitUtils.findGitRepo(root.toFile())) {
                    if (git != null) {
                        GitUtils.displayUncommited(git.getRepository(), root.toString(), ctx);
                    }
                } 
            } else {
                GeneralMessages.errorMessage(ProjectMessages.getString("EMIT_SUBSTITUTE_SCHEMAS_INCOMPATIBLE"));
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch to
            // avoid escaping the command.
            handleThrowable(ctx, e);
        } catch (Exception e) {
        	// The catch swallows the exception, so the interrupt flag is set again for code
        	// further up the stack to see.
        	if (e instanceof InterruptedException) {
        	    // Restore interrupted state
        	    Thread.currentThread().interrupt();
        	}
            handleThrowable(ctx,e);
        } 
    }
    
    /**
     * Shows the cause's message, or the throwable's own message when there is no cause, but only
     * while the context still has a connection. The full stack trace goes to debug output, except
     * for OutOfMemoryError, which gets a fixed line instead.
     */
    private void handleThrowable(ScriptRunnerContext ctx, Throwable e) {
        if ( ctx.getCurrentConnection() != null ) {
            GeneralMessages.errorMessage(ProjectMessages.format("PROCESSING_ERROR", e.getCause() == null ?  e.getMessage() : e.getCause().getMessage() ));
        }
        if (e instanceof OutOfMemoryError) {
            GeneralMessages.debugMessage("Stage command failed with OutOfMemoryError");
        } else {
            GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        } 
    }
}
