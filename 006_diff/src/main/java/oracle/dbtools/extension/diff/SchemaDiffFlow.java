/*
 * Compares two schemas by exporting each into a worktree of a caller-named base or target branch,
 * then staging the target metadata against the base branch in the main project checkout. A new
 * project is first initialised with both schemas and configured; an existing project is used as it
 * is. Both exports get a shared folder name, the schema pair and a true flag, which the
 * single-schema flow passes as nulls and false. The forward artifact comes from the target branch,
 * and an optional rollback branch cut from the base is staged in reverse. Worktrees are removed in
 * finally regardless of outcome.
 */
package oracle.dbtools.extension.diff;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import oracle.dbtools.extension.diff.utils.MessagesUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

final class SchemaDiffFlow {
    // Schema-based mode using Git worktrees
    void run(ScriptRunnerContext ctx,
             ScriptRunnerContext srcCtx,
             ScriptRunnerContext trgCtx,
             Connection srcConn,
             Connection trgConn,
             String srcSchema,
             String trgSchema,
             String projectName,
             Path projectDir,
             Path resolvedOutDir,
             boolean hasArtifactOut,
             boolean generateArtifact,
             boolean generateRollback,
             boolean isVerbose,
             boolean isDebug,
             boolean useExistingProject,
             String forwardArtifactFileName,
             String rollbackArtifactFileName,
             String baseBranch,
             String targetBranch,
             boolean parallelExports) throws Exception {
        // 00. Initialize project with both schemas (if new mode)
        String schemasCsv = srcSchema + "," + trgSchema;
        // For example, HR and HR_V2 give "HR,HR_V2". Initialisation runs through the source
        // context only.
        if (!useExistingProject) {
            MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_INIT_PROJECT", schemasCsv);
            // Initialize via API using source context
            SchemaDiffProcessor.initProjectApi(srcCtx, projectDir, projectName, schemasCsv);
            // Disable emitting the schema in exports
            try {
                // Both settings share one catch: if the first call throws, the second is skipped,
                // and either failure only warns before the diff continues.
                MessagesUtils.printVerboseMessage(ctx, isVerbose, "DIFF_INFO_SET_CONFIG");
                SchemaDiffProcessor.setProjectConfig(srcCtx, projectDir, "export.setTransform.emitSchema", "false", "BOOLEAN");
                // Set stage generated format to SQL
                SchemaDiffProcessor.setProjectConfig(srcCtx, projectDir, "stage.generatedFormat", "sql", "STRING");
            } catch (Exception ex) {
                MessagesUtils.printMessage(ctx, MessagesUtils.Level.WARN, "DIFF_WARN_SET_GENERATED_FORMAT");
            }
        }

        // Create Git worktrees for both base and target branches
        Path worktreeRoot = null;
        Path srcWorktree = null;
        Path trgWorktree = null;
        try {
            if (parallelExports) {
                MessagesUtils.printVerboseMessage(ctx, isVerbose, "DIFF_INFO_EXPORTS_PARALLEL");
            }
            worktreeRoot = Files.createTempDirectory("diff_worktrees_");
            srcWorktree = worktreeRoot.resolve("src");
            trgWorktree = worktreeRoot.resolve("trg");
            // Worktrees start from HEAD and use the caller's branch names directly, with no random
            // suffix.
            SchemaDiffProcessor.createWorktree(projectDir, srcWorktree, baseBranch, "HEAD");
            SchemaDiffProcessor.createWorktree(projectDir, trgWorktree, targetBranch, "HEAD");
            // Sync configuration to worktrees
            SchemaDiffProcessor.syncProjectConfigToWorktree(projectDir, srcWorktree, ctx, isDebug, isVerbose);
            SchemaDiffProcessor.syncProjectConfigToWorktree(projectDir, trgWorktree, ctx, isDebug, isVerbose);

            // The same folder name goes to both exports, each paired with its own schema first and
            // the other schema second.
            final String normalizedSchemaFolder = "commonschema";
            
            // Export base to base branch; target to target branch (isolated)
            {
                // These copies are needed because the worktree variables are reassigned and cannot
                // be captured by the lambdas; the block confines them to the export step.
                final Path finalSrcWorktree = srcWorktree;
                final Path finalTrgWorktree = trgWorktree;
                SchemaDiffProcessor.DiffAction exportBase = () -> SchemaDiffProcessor.exportAndCommitWorktree(
                    finalSrcWorktree, srcCtx, srcCtx, srcConn, srcSchema, trgSchema, normalizedSchemaFolder, true,
                    "chore: export base " + srcSchema, isDebug, isVerbose);
                SchemaDiffProcessor.DiffAction exportTarget = () -> SchemaDiffProcessor.exportAndCommitWorktree(
                    finalTrgWorktree, trgCtx, trgCtx, trgConn, trgSchema, srcSchema, normalizedSchemaFolder, true,
                    "chore: export target " + trgSchema, isDebug, isVerbose);
                if (parallelExports) {
                    SchemaDiffProcessor.runParallelExports(exportBase, exportTarget);
                } else {
                    // When run in order, a failing base export throws before the target export
                    // starts.
                    exportBase.run();
                    exportTarget.run();
                }
            }

            // Check out target branch and stage only target metadata against base using the API
            SchemaDiffProcessor.checkoutOrCreateBranch(projectDir, targetBranch);
            MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_GENERATE_DIFFS", baseBranch);
            // Target context and connection are staged against baseBranch, giving the forward
            // changes from base to target.
            SchemaDiffProcessor.stageAgainstBranchApi(trgCtx, ctx, trgConn, projectDir, baseBranch, isDebug, isVerbose);

            // 1. Generate Artifact (Forward Migration: Base -> Target : Metadata Target vs Base)
            if (generateArtifact) {
                MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_GENERATE_ARTIFACT");
                SchemaDiffProcessor.generateAndCopyArtifact(ctx, projectDir, projectName, forwardArtifactFileName, projectName, resolvedOutDir, hasArtifactOut, isDebug);
            }

            // 2. Generate Rollback Artifact (Reverse Migration: Target -> Base : Metadata Base vs Target)
            if (generateRollback) {
                // Create rollback branch from base and stage base metadata against the target branch
                String rollbackBranch = "rollback_" + trgSchema + "_to_" + srcSchema;
                // The rollback name has no random part (e.g. rollback_HR_V2_to_HR), so runs on the
                // same schema pair name the same branch.
                SchemaDiffProcessor.checkoutFreshBranchFrom(projectDir, rollbackBranch, baseBranch);
                // This clears the uncommitted forward stage output left in the working tree before
                // the reverse staging writes its own.
                SchemaDiffProcessor.cleanStageOutputs(projectDir);
                MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_GENERATE_ROLLBACK", targetBranch);
                // The roles swap: the source context and connection are staged against
                // targetBranch, yielding changes from target back to base.
                SchemaDiffProcessor.stageAgainstBranchApi(srcCtx, ctx, srcConn, projectDir, targetBranch, isDebug, isVerbose);

                if (generateArtifact) {
                    MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_GENERATE_ROLLBACK_ARTIFACT");
                    SchemaDiffProcessor.generateAndCopyArtifact(ctx, projectDir, projectName + "_rollback", rollbackArtifactFileName, projectName + "-rollback", resolvedOutDir, hasArtifactOut, isDebug);
                }
            }
            
            // Reached only when every earlier step returned without throwing.
            MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_SUCCESS_SUMMARY");
        } finally {
            // Always cleanup worktrees
            try { if (srcWorktree != null) SchemaDiffProcessor.removeWorktree(projectDir, srcWorktree); } catch (Exception ignore) { }
            // Each removal is caught separately, so a failed cleanup neither skips the others nor
            // masks an exception from the try block.
            try { if (trgWorktree != null) SchemaDiffProcessor.removeWorktree(projectDir, trgWorktree); } catch (Exception ignore) { }
            try { if (worktreeRoot != null) SchemaDiffProcessor.deleteRecursively(worktreeRoot); } catch (Exception ignore) { }
        }
    }
}
