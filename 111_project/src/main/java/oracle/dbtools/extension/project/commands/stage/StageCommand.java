/*
 * Stages database changes by comparing the current git branch with a target branch, either the
 * BRANCH_NAME option or the git.defaultBranch setting. run first resolves a connection and refuses
 * protected branches. It then asks GitUtils for per-category object differences and removes the
 * reserved working-tree categories. The rest goes to StageUtils.stageStartProcessing together with
 * the connection. That returns "drops" and "errors" lists: drops are listed only in verbose mode,
 * errors always, and uncommitted files are shown last. Every failure ends in handleException
 * instead of propagating.
 */
package oracle.dbtools.extension.project.commands.stage;

import com.google.common.base.Throwables;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.commands.stage.utils.StageConstants;
import oracle.dbtools.extension.project.commands.stage.utils.StageUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.extension.project.core.utils.GitUtils;
import oracle.dbtools.extension.project.core.utils.ProjectUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

import org.eclipse.jgit.api.Git;

public class StageCommand implements CommandInterface {
    /**
     * TOBECOMMITED, STAGEDFORCOMMIT and UNTRACKED below, with ERROR, name the diff map categories
     * that describe the local working tree; run removes them before staging.
     */
    public static final String TOBECOMMITED = "TOBECOMMITED";
    public static final String STAGEDFORCOMMIT = "STAGEDFORCOMMIT";
    public static final String UNTRACKED = "untracked";
    public static final String SQLSTAGE = "stage.generatedFormat";
    protected static final String ERROR = "ERROR";
    //CHECKSTYLE:OFF
    protected static final String REFS_HEADS = "refs/heads/";
    //CHECKSTYLE:ON

    Path root;

    /**
     * A missing git.protectedBranches setting means no branch is protected. Matching is exact, and
     * run calls this with the branch name before any refs/heads/ prefix is added.
     */
    private boolean isBranchProtected(String branch) {
        List<String> protectedBranched = ProjectSettings.getSettingAsList("git.protectedBranches");
        return protectedBranched != null && protectedBranched.contains(branch);
    }

    /**
     * An empty option counts as absent and falls back to git.defaultBranch. An empty setting
     * counts as unset and throws. The name is then prefixed if needed: "main" becomes
     * "refs/heads/main", while "refs/heads/dev" is kept as is.
     */
    private String getMasterBranchName(ParsedCommand command) throws StageProcessException {
        String dest = (String) command.getOptionValue(ProjectOptions.Options.BRANCH_NAME);
        if (dest == null || dest.isEmpty()) {
            dest = ProjectSettings.getSettingAsString("git.defaultBranch");
            if (dest == null || dest.isEmpty()) {
                throw new StageProcessException(StageMessages.format("NO_DEFAULT_GIT_BRANCH"));
            }
        }

        if (!dest.startsWith(REFS_HEADS)) {
            dest = REFS_HEADS + dest;
        }

        return dest;
    }

    @Override
    //CHECKSTYLE:OFF
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {
        //CHECKSTYLE:ON
        try {
            // Sets up the verbose flag before it is read by the connection lookup and the drop
            // report.
            ProjectConfig.setupDebugVerbose(command);
            root = ProjectUtils.getProjectRootFolder();

            // When conn is null the context's current connection is used; a new connection is
            // looked up only when neither the argument nor the context supplies one.
            if (conn == null) {
                conn = ctx.getCurrentConnection() != null ? ctx.getCurrentConnection()
                        : ProjectUtils.getConnection(ctx, ProjectConfig.isVerbose());
            }

            // Still null after the fallback lookup, so staging cannot proceed.
            if (conn == null) {
                throw new StageProcessException(StageMessages.get("NULL_CONNECTION"));
            }

            GeneralMessages.verboseMessage("");
            GeneralMessages.verboseMessage(StageMessages.get("STAGE_RUN_BEGIN_MESSAGE"));
            String currentBranch = StageConstants.getGitBranch();

            // Checked before any repository access, so nothing is diffed or staged on a protected
            // branch.
            if (isBranchProtected(currentBranch)) {
                throw new StageProcessException(StageMessages.get("PROTECTED_BRANCH"));
            }

            String source = currentBranch;
            if (!source.startsWith(REFS_HEADS)) {
                source = REFS_HEADS + source;
            }

            Map<String, LinkedList<DbDiffObject>> diffs;
            // A missing repository makes requireNonNull throw before any staging. The target
            // branch is resolved inside the block, so if it throws, the Git handle is still closed
            // by try-with-resources.
            try (Git diffGit = GitUtils.findGitRepo(root.toFile())) {
                diffs = GitUtils.diffBranches(Objects.requireNonNull(diffGit).getRepository(),
                            source, getMasterBranchName(command));
            }

            /*
            remove ERROR, TOBECOMMITED, STAGEDFORCOMMIT and UNTRACKED entries. Those are reserved entries
            for local working tree state, not for differences between the branches.
             */
            diffs.remove(ERROR);
            diffs.remove(TOBECOMMITED);
            diffs.remove(STAGEDFORCOMMIT);
            diffs.remove(UNTRACKED);

            // Built only after the reserved categories are removed, so it receives just branch
            // differences.
            StageUtils stageUtil = new StageUtils(root, ctx);

            Map<String, LinkedList<DbDiffObject>> resMap = stageUtil.stageStartProcessing(diffs, conn);
            GeneralMessages.generalMessage("");
            GeneralMessages.verboseMessage(StageMessages.format("STAGE_RUN_END_MESSAGE", stageUtil.getBranch()));

            // Either key may be absent from the result, hence the null checks before each report.
            List<DbDiffObject> errors = resMap.get("errors");
            List<DbDiffObject> drops = resMap.get("drops");

            if (ProjectConfig.isVerbose() && drops != null && !drops.isEmpty()) {
                GeneralMessages.warnMessage(StageMessages.get("DROP_CHANGES"));
                // One tab-separated line per dropped object: file name, object type, object name.
                for (DbDiffObject obj : drops) {
                    ctx.write(obj.getDestFileName());
                    ctx.write("\t" + obj.getObjectType());
                    ctx.writeln("\t" + obj.getObjectName());
                }
            }

            if (errors != null && !errors.isEmpty()) {
                GeneralMessages.errorMessage(StageMessages.get("BAD_SRC_FILES"));
                for (DbDiffObject obj : errors) {
                    // Fields run type, name, file here, unlike the drop lines; an attached
                    // exception's message is added on a second line.
                    String message = obj.getObjectType() + "\t" + obj.getObjectName() + "\t" + obj.getDestFileName();
                    if (obj.getException() != null)
                        message += "\n" + obj.getException().getMessage();

                    GeneralMessages.generalMessage(ConsoleColors.YELLOW, message);
                }
            }
            GeneralMessages.generalMessage("");
            // Printed even when errors were listed above, since per-object errors do not abort the
            // run.
            GeneralMessages.successMessage(StageMessages.get("STAGE_SUCCESS"));
            GeneralMessages.generalMessage("");

            // The repository is opened again here, and unlike the diff step, a null result is
            // tolerated by skipping the listing.
            try(Git git = GitUtils.findGitRepo(root.toFile())) {
                if (git != null) {
                    GitUtils.displayUncommited(git.getRepository(), root.toString(), ctx);
                }
            }
        }
        catch (Exception e) {

            // The catch swallows the exception, so the interrupt flag is restored for the calling
            // thread.
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();

            handleException(ctx, e);
        }
    }

    /**
     * The error text is written only while the context has a current connection and is taken from
     * the cause when there is one. The stack trace always goes to the debug channel.
     */
    private void handleException(ScriptRunnerContext ctx, Exception e) {
        if (ctx.getCurrentConnection()!= null) {
            GeneralMessages.errorMessage(ProjectMessages.format("PROCESSING_ERROR",
                    e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
        }
        GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
    }
}
