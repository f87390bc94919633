/*
 * Computes a database diff between two connections by exporting each side into its own Git
 * worktree branch, then staging the target export against the source export in the main project
 * checkout. Branch names combine the configured source and target versions with one random suffix
 * that every branch of the run shares. The exports run in parallel or source-then-target. A diff
 * branch is then cut from the target export, staged, committed and optionally packaged as an
 * artifact. An optional rollback pass repeats the staging in reverse on a branch cut from the
 * source export, and the worktrees and their temporary root are removed in a finally block
 * whatever the outcome.
 */
package oracle.dbtools.extension.diff;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import oracle.dbtools.extension.diff.exceptions.DiffProcessingException;
import oracle.dbtools.extension.diff.utils.MessagesUtils;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.GitUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.eclipse.jgit.api.Git;

final class RdbmsDiffFlow {
    /**
     * ctx only receives user messages, while srcCtx/srcConn and trgCtx/trgConn drive exporting and
     * staging for each side. When generateRollback is set without generateArtifact, the rollback
     * ends as a committed branch with no artifact.
     */
    void run(ScriptRunnerContext ctx,
             ScriptRunnerContext srcCtx,
             ScriptRunnerContext trgCtx,
             Connection srcConn,
             Connection trgConn,
             String projectName,
             Path projectDir,
             Path resolvedOutDir,
             boolean hasArtifactOut,
             boolean generateArtifact,
             boolean generateRollback,
             boolean isVerbose,
             boolean isDebug,
             String forwardArtifactFileName,
             String rollbackArtifactFileName,
             boolean parallelExports) throws Exception {
        MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "SCHEMA_DIFF_CONTEXT");

        // Read project-level versions (schema-less)
        Object srcV = ProjectSettings.getConfigValue("rdbmsSchemaDiff.sourceVersion");
        Object trgV = ProjectSettings.getConfigValue("rdbmsSchemaDiff.targetVersion");
        // A missing setting becomes an empty string, so the branch names then begin with the
        // separator, e.g. "-export-src-123456".
        String srcVersion = srcV == null ? "" : srcV.toString();
        String trgVersion = trgV == null ? "" : trgV.toString();

        // Random six-digit suffix keeps branch names unique per run
        String suffix = String.format("%06d", (int)(Math.random() * 900_000) + 100_000);
        // Both export branches are started from main.
        String baseBranchName = "main";
        if (baseBranchName == null || baseBranchName.isBlank()) {
            baseBranchName = "main";
        }

        // The two export branches carry a source or target marker, so equal source and target
        // versions still give each worktree its own branch name.
        String srcExportBranch = srcVersion + "-export-src-" + suffix;
        String trgExportBranch = trgVersion + "-export-trg-" + suffix;
        // With versions 1.0 and 2.0 and suffix 123456, the three names are 1.0-export-src-123456,
        // 2.0-export-trg-123456 and 1.0-to-2.0-123456.
        String diffBranch = srcVersion + "-to-" + trgVersion + "-" + suffix;

        MessagesUtils.printVerboseMessage(ctx, isVerbose, "DIFF_INFO_BRANCHES", srcExportBranch, trgExportBranch, diffBranch);
        MessagesUtils.printVerboseMessage(ctx, isVerbose, "DIFF_INFO_BASE_BRANCH", baseBranchName);

        // Create secondary worktrees for export isolation
        Path worktreeRoot = null;
        // These start as null so the finally block only cleans up what was reached; if a step
        // fails early, the later paths stay null.
        Path srcWorktree = null;
        Path trgWorktree = null;
        try {
            worktreeRoot = Files.createTempDirectory("diff_worktrees_");
            srcWorktree = worktreeRoot.resolve("src");
            trgWorktree = worktreeRoot.resolve("trg");
            SchemaDiffProcessor.createWorktree(projectDir, srcWorktree, srcExportBranch, baseBranchName);
            SchemaDiffProcessor.createWorktree(projectDir, trgWorktree, trgExportBranch, baseBranchName);
            // Copy the main repo's project configuration into the worktrees
            SchemaDiffProcessor.syncProjectConfigToWorktree(projectDir, srcWorktree, ctx, isDebug, isVerbose);
            SchemaDiffProcessor.syncProjectConfigToWorktree(projectDir, trgWorktree, ctx, isDebug, isVerbose);

            // Export source to srcExportBranch in srcWorktree and target to trgExportBranch in trgWorktree
            MessagesUtils.printVerboseMessage(ctx, isVerbose, "DIFF_INFO_EXPORT_SOURCE", srcVersion);
            MessagesUtils.printVerboseMessage(ctx, isVerbose, "DIFF_INFO_EXPORT_TARGET", trgVersion);
            // Single-schema modes do not remap/filter schemas
            final Path finalSrcWorktree = srcWorktree;
            final Path finalTrgWorktree = trgWorktree;
            // Wrapping each export as a DiffAction lets the same pair run concurrently or in
            // order. Each action exports and commits inside its own worktree only.
            SchemaDiffProcessor.DiffAction exportSource = () -> SchemaDiffProcessor.exportAndCommitWorktree(
                finalSrcWorktree, srcCtx, srcCtx, srcConn, null, null, null, false,
                "chore: export source " + srcVersion, isDebug, isVerbose);
            SchemaDiffProcessor.DiffAction exportTarget = () -> SchemaDiffProcessor.exportAndCommitWorktree(
                finalTrgWorktree, trgCtx, trgCtx, trgConn, null, null, null, false,
                "chore: export target " + trgVersion, isDebug, isVerbose);
            if (parallelExports) {
                SchemaDiffProcessor.runParallelExports(exportSource, exportTarget);
            } else {
                // When run in order, a failing source export throws before the target export
                // starts.
                exportSource.run();
                exportTarget.run();
            }

            // Create diff branch from target export branch
            SchemaDiffProcessor.checkoutFreshBranchFrom(projectDir, diffBranch, trgExportBranch);
            
            // Stage target metadata against source branch using the API
            MessagesUtils.printVerboseMessage(ctx, isVerbose, "DIFF_INFO_STAGE_ON", trgExportBranch, srcExportBranch);
            // The target context and connection are staged with the source export branch as the
            // comparison base, which yields the forward changes from source to target.
            SchemaDiffProcessor.stageAgainstBranchApi(trgCtx, ctx, trgConn, projectDir, srcExportBranch, isDebug, isVerbose);

            // Commit staged diffs on the diffBranch checkout
            try (Git git = GitUtils.findGitRepo(projectDir.toFile())) {
                // A null from findGitRepo aborts before any commit, and try-with-resources closes
                // the repository on every path.
                if (git == null) {
                    throw new DiffProcessingException("DIFF_ERROR_NOT_GIT_REPO", projectDir);
                }
                SchemaDiffProcessor.stageAllChanges(git);
                // setAllowEmpty(true) keeps the commit from failing when both exports match and
                // staging changed nothing.
                git.commit().setMessage("chore: stage " + trgVersion + " against " + srcVersion)
                    .setAllowEmpty(true).call();
            }

            if (generateArtifact) {
                MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_GENERATE_ARTIFACT");
                SchemaDiffProcessor.generateAndCopyArtifact(ctx, projectDir, projectName, forwardArtifactFileName, projectName, resolvedOutDir, hasArtifactOut, isDebug);
            }

            if (generateRollback) {
                // For example rollback-2.0-to-1.0-123456, which reuses the run's suffix so it
                // cannot collide with an earlier run's branches of the same suffix-free name.
                String rollbackBranch = "rollback-" + trgVersion + "-to-" + srcVersion + "-" + suffix;
                SchemaDiffProcessor.checkoutFreshBranchFrom(projectDir, rollbackBranch, srcExportBranch);
                // Clean previous target stage outputs
                SchemaDiffProcessor.cleanStageOutputs(projectDir);
                MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_GENERATE_ROLLBACK", trgExportBranch);
                // The roles swap: staging the source context and connection against the target
                // export branch yields changes that take the target back to the source.
                SchemaDiffProcessor.stageAgainstBranchApi(srcCtx, ctx, srcConn, projectDir, trgExportBranch, isDebug, isVerbose);
                // Commit rollback stage changes on rollbackBranch
                try (Git git = GitUtils.findGitRepo(projectDir.toFile())) {
                    if (git == null) {
                        throw new DiffProcessingException("DIFF_ERROR_NOT_GIT_REPO", projectDir);
                    }
                    SchemaDiffProcessor.stageAllChanges(git);
                    git.commit().setMessage("chore: stage rollback " + trgVersion + " to " + srcVersion)
                        .setAllowEmpty(true).call();
                }
                if (generateArtifact) {
                    MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_GENERATE_ROLLBACK_ARTIFACT");
                    // The _rollback and -rollback suffixes keep these names different from the
                    // forward artifact's.
                    SchemaDiffProcessor.generateAndCopyArtifact(ctx, projectDir, projectName + "_rollback", rollbackArtifactFileName, projectName + "-rollback", resolvedOutDir, hasArtifactOut, isDebug);
                }
            }
        } finally {
            // Each cleanup step has its own catch, so one failure neither skips the rest nor
            // replaces an exception already leaving the try block. Worktrees are detached through
            // Git before their root directory is deleted.
            try { if (srcWorktree != null) SchemaDiffProcessor.removeWorktree(projectDir, srcWorktree); } catch (Exception ignore) { }
            try { if (trgWorktree != null) SchemaDiffProcessor.removeWorktree(projectDir, trgWorktree); } catch (Exception ignore) { }
            try { if (worktreeRoot != null) SchemaDiffProcessor.deleteRecursively(worktreeRoot); } catch (Exception ignore) { }
        }
    }
}
