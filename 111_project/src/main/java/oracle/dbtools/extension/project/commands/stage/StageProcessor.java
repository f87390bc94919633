package oracle.dbtools.extension.project.commands.stage;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.LinkedList;
import java.util.Map;

import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.commands.stage.utils.StageConstants;
import oracle.dbtools.extension.project.commands.stage.utils.StageUtils;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;
import oracle.dbtools.extension.project.core.utils.GitUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.eclipse.jgit.api.Git;

/**
 * Stages the project's current branch against another as {@code project stage} does, for callers
 * that stage without the command (the schema diff).
 */
public final class StageProcessor {
    private StageProcessor() {
    }

    /**
     * @param root the project's folder (a git repository)
     * @param masterBranch the branch the current one is compared with
     * @param showUncommitted whether to list the files left uncommitted afterwards
     * @return the branch staged
     */
    public static String stage(Path root, Connection conn, ScriptRunnerContext ctx, String masterBranch,
            boolean showUncommitted) throws Exception {
        String source = refName(StageConstants.getGitBranch());
        Map<String, LinkedList<DbDiffObject>> diffs;
        try (Git git = GitUtils.findGitRepo(root.toFile())) {
            if (git == null) {
                throw new StageProcessException(StageMessages.get("GIT_NOT_FOUND"));
            }
            diffs = GitUtils.diffBranches(git.getRepository(), source, refName(masterBranch));
        }
        // the entries of the working tree's state are no differences between the branches
        diffs.remove("ERROR");
        diffs.remove("TOBECOMMITED");
        diffs.remove("STAGEDFORCOMMIT");
        diffs.remove("untracked");
        StageUtils stageUtil = new StageUtils(root, ctx);
        stageUtil.stageStartProcessing(diffs, conn);
        if (showUncommitted) {
            try (Git git = GitUtils.findGitRepo(root.toFile())) {
                GitUtils.displayUncommited(git.getRepository(), root.toString(), ctx);
            }
        }
        return stageUtil.getBranch();
    }

    private static String refName(String branch) {
        return branch.startsWith("refs/heads/") ? branch : "refs/heads/" + branch;
    }
}
