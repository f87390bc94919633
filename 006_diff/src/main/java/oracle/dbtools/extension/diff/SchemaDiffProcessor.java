/*
 * Compares two database schemas by building a git-backed project, exporting each side into it and
 * handing the actual comparison to RdbmsDiffFlow or SchemaDiffFlow. run either validates an
 * existing project or wipes and re-initialises the directory with a first commit. It clones the
 * caller's context once per side and picks the flow from the loaded project settings. A project
 * directory that run created itself is deleted again on exit. The package-visible static helpers
 * cover branch checkout, git worktrees driven through the external git command, and the export,
 * stage and artifact steps. Every project call goes through withProjectContext, which temporarily
 * points the process-wide SQLPATH provider, project context and cd property at one directory and
 * puts them back afterwards.
 */
package oracle.dbtools.extension.diff;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Stream;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.diff.exceptions.DiffProcessingException;
import oracle.dbtools.extension.diff.utils.MessagesUtils;
import oracle.dbtools.extension.diff.utils.SqlclUtils;
import oracle.dbtools.extension.project.commands.export.Export;
import oracle.dbtools.extension.project.commands.init.utils.InitUtils;
import oracle.dbtools.extension.project.commands.stage.StageProcessor;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.FileCompressionUtils;
import oracle.dbtools.extension.project.core.utils.GitUtils;
import oracle.dbtools.raptor.newscriptrunner.ProviderForSQLPATH;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.lib.Ref;

/**
 * Has no fields, so each run carries its state in arguments, while ProjectSettings, the SQLPATH
 * provider and the ProjectConfig context are static and shared by all helpers.
 */
public class SchemaDiffProcessor {

    /**
     * Prepares the project directory, then stops early when both connections are the same, and
     * otherwise runs the chosen diff flow with the forwarded flags; every failure surfaces as
     * DiffProcessingException.
     */
    public void run(ScriptRunnerContext ctx, Connection conn1, Connection conn2, String schema1, String schema2, String projectName, Path projectDir, Path logPath, boolean generateArtifact, Path resolvedOutDir, boolean hasArtifactOut, boolean isVerbose, boolean isDebug, boolean useExistingProject, boolean generateRollback, boolean parallelExports) throws DiffProcessingException, IOException {
        // These checks run before the try block, so a missing argument throws before the finally
        // clause and never deletes projectDir.
        Objects.requireNonNull(ctx, "ctx");
        Objects.requireNonNull(conn1, "conn1");
        Objects.requireNonNull(conn2, "conn2");
        Objects.requireNonNull(schema1, "schema1");
        Objects.requireNonNull(schema2, "schema2");
        Objects.requireNonNull(projectName, "projectName");
        Objects.requireNonNull(projectDir, "projectDir");

        try {
            // Existing-project mode keeps the directory and its history untouched; the other mode
            // starts from an empty directory with a fresh repository.
            if (useExistingProject) {
                validateExistingProject(projectDir);
                MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_USING_EXISTING_PROJECT", projectDir);
            } else {
                MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_PREPARE_DIR", projectDir);
                // Old contents are removed first so the new repository and its branches start from
                // an empty tree.
                if (Files.exists(projectDir)) {
                    deleteRecursively(projectDir);
                }
                Files.createDirectories(projectDir);

                MessagesUtils.printVerboseMessage(ctx, isVerbose, "DIFF_INFO_INIT_GIT");
                // The initial commit has to be allowed empty because the directory holds nothing
                // yet; it gives HEAD a commit so later branches can be created from it.
                try (Git git = Git.init().setDirectory(projectDir.toFile()).call()) {
                    git.add().addFilepattern(".").call();
                    git.commit().setMessage("chore: init repo").setAllowEmpty(true).call();
                }
            }

            // This check comes after the directory setup, so the early return still passes through
            // the finally block, which removes a freshly created directory.
            if (SqlclUtils.isSameConnection(conn1, conn2)) {
                MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_SAME_CONN");
                return;
            }

            // Names derive from the schema names; for schemas HR and HR_DEV this yields branches
            // base_HR and target_HR_DEV and artifacts diff_HR_HR_DEV_artifact.zip and
            // diff_HR_HR_DEV_rollback_artifact.zip.
            final String baseBranch = "base_" + schema1;
            final String targetBranch = "target_" + schema2;
            final String forwardArtifactFileName = String.format("diff_%s_%s_artifact.zip", schema1, schema2);
            final String rollbackArtifactFileName = String.format("diff_%s_%s_rollback_artifact.zip", schema1, schema2);

            // Each side gets its own clone so properties and connections set for one export stay
            // off the other context; both clones write to the caller's main stream so their
            // messages reach the same output.
            final ScriptRunnerContext ctx1 = ctx.clone();
            final ScriptRunnerContext ctx2 = ctx.clone();
            if (ctx.getOutputStream() != null) {
                ctx1.setOutputStreamWrapper(ctx.getOutputStream().getMainStream());
                ctx2.setOutputStreamWrapper(ctx.getOutputStream().getMainStream());
            }

            // The flag is only read from an existing project's settings, so a freshly created
            // project always takes SchemaDiffFlow.
            boolean isRdbms = false;
            if (useExistingProject) {
                MessagesUtils.printVerboseMessage(ctx, isVerbose, "DIFF_INFO_LOADING_SETTINGS", projectDir);
                ProjectSettings.loadUserSettings(projectDir.toString());
                Object flag = ProjectSettings.getConfigValue("rdbmsSchemaDiff.isRdbmsSchemaDiff");
                // Boolean.TRUE.equals treats a missing key or any non-Boolean value, such as the
                // string "true", as false.
                isRdbms = Boolean.TRUE.equals(flag);
            }

            if (isRdbms) {
                // The RDBMS flow receives neither schema names nor branch names, unlike the schema
                // flow below.
                new RdbmsDiffFlow().run(ctx, ctx1, ctx2,
                        conn1, conn2,
                        projectName, projectDir, resolvedOutDir,
                        hasArtifactOut,
                        generateArtifact, generateRollback,
                        isVerbose, isDebug,
                        forwardArtifactFileName, rollbackArtifactFileName,
                        parallelExports);
            } else {
                new SchemaDiffFlow().run(ctx, ctx1, ctx2,
                        conn1, conn2,
                        schema1, schema2,
                        projectName, projectDir, resolvedOutDir, hasArtifactOut,
                        generateArtifact, generateRollback,
                        isVerbose, isDebug,
                        useExistingProject,
                        forwardArtifactFileName, rollbackArtifactFileName,
                        baseBranch, targetBranch,
                        parallelExports);
            }
        } catch (Exception e) {
            // Errors already carrying a message key pass through unchanged; anything else is
            // wrapped under DIFF_ERROR_FAILED with the original as cause.
            if (e instanceof DiffProcessingException) {
                throw (DiffProcessingException) e;
            }
            throw new DiffProcessingException("DIFF_ERROR_FAILED", e, new Object[0]);
        } finally {
            // Cleanup only removes directories this call created, and its own errors are swallowed
            // so they cannot replace the result or the exception already in flight.
            try {
                if (!useExistingProject) {
                    MessagesUtils.printVerboseMessage(ctx, isVerbose, "DIFF_INFO_CLEANUP", projectDir);
                    deleteRecursively(projectDir);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Checks, in order, that the path is a directory, that it lies in a git repository, and that
     * it contains a .dbtools folder; the first failing check decides the error.
     */
    private static void validateExistingProject(Path projectDir) throws DiffProcessingException {
        if (projectDir == null || !Files.isDirectory(projectDir)) {
            throw new DiffProcessingException("DIFF_ERROR_FAILED",
                    new IllegalArgumentException("Project directory is missing or not a directory: " + projectDir),
                    new Object[0]);
        }
        try (Git git = GitUtils.findGitRepo(projectDir.toFile())) {
            if (git == null) {
                throw new DiffProcessingException("DIFF_ERROR_NOT_GIT_REPO", projectDir);
            }
        } catch (DiffProcessingException diffError) {
            // The not-a-repository error is passed on as is, while failures opening or closing the
            // repository are wrapped instead.
            throw diffError;
        } catch (Exception e) {
            throw new DiffProcessingException("DIFF_ERROR_FAILED", e, new Object[0]);
        }
        if (!Files.isDirectory(projectDir.resolve(".dbtools"))) {
            throw new DiffProcessingException("DIFF_ERROR_FAILED",
                    new IllegalStateException("Missing .dbtools folder in project: " + projectDir), new Object[0]);
        }
    }


    /**
     * Checks out the local branch when refs/heads/branch exists; otherwise it creates the branch
     * from the current HEAD and checks it out.
     */
    static void checkoutOrCreateBranch(Path repoDir, String branch) throws Exception {
        try (Git git = GitUtils.findGitRepo(repoDir.toFile())) {
            if (git == null) {
                throw new DiffProcessingException("DIFF_ERROR_NOT_GIT_REPO", repoDir);
            }
            String full = "refs/heads/" + branch;
            Ref ref = git.getRepository().findRef(full);
            if (ref != null) {
                git.checkout().setName(branch).call();
            } else {
                git.checkout().setCreateBranch(true).setName(branch).call();
            }
        }
    }

    /**
     * Leaves branch checked out at exactly the commit of startPoint: a new branch starts there,
     * and an existing branch is hard reset there, dropping its own commits and working-tree
     * changes.
     */
    static void checkoutFreshBranchFrom(Path repoDir, String branch, String startPoint) throws Exception {
        try (Git git = GitUtils.findGitRepo(repoDir.toFile())) {
            if (git == null) {
                throw new DiffProcessingException("DIFF_ERROR_NOT_GIT_REPO", repoDir);
            }
            String startRef = startPoint;
            // startPoint is looked up as given first, so a full ref name works, and then as a
            // local branch name.
            Ref baseRef = git.getRepository().findRef(startRef);
            if (baseRef == null) {
                baseRef = git.getRepository().findRef("refs/heads/" + startRef);
            }
            if (baseRef == null) {
                // When startPoint resolves to nothing, a branch of that name is created from the
                // current HEAD, so the target branch below starts from the current commit.
                git.checkout().setCreateBranch(true).setName(startRef).call();
            }
            Ref targetRef = git.getRepository().findRef("refs/heads/" + branch);
            if (targetRef == null) {
                git.checkout().setCreateBranch(true).setStartPoint(startRef).setName(branch).call();
            } else {
                git.checkout().setName(branch).call();
                git.reset().setMode(ResetCommand.ResetType.HARD).setRef(startRef).call();
            }
        }
    }

    /**
     * Finds the schema folder under src/database by case-insensitive name; for schema "hr" and an
     * existing folder "HR" it returns src/database/HR.
     */
    private static Path resolveSchemaDir(Path projectDir, String schema) {
        Path dbRoot = projectDir.resolve("src").resolve("database");
        try {
            if (Files.isDirectory(dbRoot)) {
                try (Stream<Path> stream = Files.list(dbRoot)) {
                    Path match = stream
                            .filter(Files::isDirectory)
                            .filter(p -> p.getFileName().toString().equalsIgnoreCase(schema))
                            .findFirst()
                            .orElse(null);
                    // The first match in listing order wins when several folders differ only by
                    // case.
                    if (match != null) {
                        return match;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        // With no match, or on any listing error, it falls back to the exact-case path, which may
        // not exist.
        return dbRoot.resolve(schema);
    }

    // Stage new and modified files first, then pick up deletions.
    static void stageAllChanges(Git git) throws Exception {
        git.add().setUpdate(false).addFilepattern(".").call();
        // An add without update does not stage removed files, and an add with update ignores new
        // files, so both passes are needed to capture the full tree.
        git.add().setUpdate(true).addFilepattern(".").call();
    }

    /**
     * Moves the schema folder to normalizedName, deleting any existing folder there first.
     * A missing folder leaves the tree as it was; a failure to delete or move is rethrown unchecked.
     */
    private static void renameSchemaDir(Path projectDir, String fromSchema, String normalizedName) {
        Path dbRoot = projectDir.resolve("src").resolve("database");
        Path from = resolveSchemaDir(projectDir, fromSchema);
        Path to = dbRoot.resolve(normalizedName);
        try {
            if (Files.exists(from)) {
                if (Files.exists(to)) {
                    // An existing destination is deleted first because moving a directory onto a
                    // non-empty directory fails even with REPLACE_EXISTING.
                    deleteRecursively(to);
                }
                // Creates src/database when needed, so the move also works in a tree that had no
                // schema folder at the target location.
                Files.createDirectories(to.getParent());
                Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void replaceWorkingTree(Path destRoot, Path srcRoot, ScriptRunnerContext ctx, boolean isDebug) throws IOException {
        if (Files.exists(destRoot)) {
            Files.list(destRoot)
                    .filter(p -> !p.getFileName().toString().equals(".git"))
                    .forEach(p -> {
                        try {
                            deleteRecursively(p);
                        } catch (Exception ignore) {
                        }
                    });
        }
        copyRecursively(srcRoot, destRoot, ctx, isDebug);
    }

    /**
     * Removes the changes folder and dist/releases/next; each deletion is tried on its own, so a
     * failure on one still lets the other run, and missing folders are no-ops.
     */
    static void cleanStageOutputs(Path projectDir) {
        if (projectDir == null) {
            return;
        }
        try {
            deleteRecursively(projectDir.resolve("changes"));
        } catch (Exception ignore) {
        }
        try {
            deleteRecursively(projectDir.resolve("dist").resolve("releases").resolve("next"));
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs both actions on two daemon threads and waits for them in submission order, so the first
     * action's failure is reported even when both fail.
     */
    static void runParallelExports(DiffAction first, DiffAction second) throws DiffProcessingException {
        ExecutorService exec = Executors.newFixedThreadPool(2, (Runnable r) -> {
            // The nanoTime suffix makes each thread name distinct, and daemon threads do not keep
            // the JVM alive if an export hangs.
            Thread t = new Thread(r, "diff-export-" + System.nanoTime());
            t.setDaemon(true);
            return t;
        });
        ArrayList<Future<?>> futures = new ArrayList<>();
        try {
            futures.add(exec.submit(() -> {
                first.run();
                return null;
            }));
            futures.add(exec.submit(() -> {
                second.run();
                return null;
            }));
            for (Future<?> f : futures) {
                // If the first task fails, the method throws without waiting for the second, and
                // shutdown lets that task finish in the background without interrupting it.
                f.get();
            }
        } catch (InterruptedException ie) {
            // Restores the interrupt flag before converting the interruption, so callers can still
            // see it.
            Thread.currentThread().interrupt();
            throw new DiffProcessingException("DIFF_ERROR_FAILED", ie, new Object[0]);
        } catch (ExecutionException ee) {
            // The task's own exception is unwrapped: a DiffProcessingException is rethrown
            // unchanged, another Exception is wrapped, and an Error is wrapped via the
            // ExecutionException.
            Throwable cause = ee.getCause() != null ? ee.getCause() : ee;
            if (cause instanceof DiffProcessingException) {
                throw (DiffProcessingException) cause;
            }
            throw new DiffProcessingException("DIFF_ERROR_FAILED", cause instanceof Exception ? (Exception) cause : ee,
                    new Object[0]);
        } finally {
            exec.shutdown();
        }
    }

    /**
     * Exports one schema into a worktree, optionally renames its folder, then commits the whole
     * tree. For example, exporting HR_DEV with other schema HR and folder name app deletes
     * src/database/hr in any letter case and moves the HR_DEV folder to src/database/app.
     */
    static void exportAndCommitWorktree(Path worktreeDir,
                                        ScriptRunnerContext ctx,
                                        ScriptRunnerContext configCtx,
                                        Connection conn,
                                        String schema,
                                        String otherSchemaToDelete,
                                        String normalizedSchemaFolder,
                                        boolean normalizeSchema,
                                        String commitMessage,
                                        boolean isDebug,
                                        boolean isVerbose) throws Exception {
        // A null or blank schema is reported as "config schemas", since the export then uses the
        // schemas listed in the project settings.
        if (isVerbose) {
            MessagesUtils.printVerboseMessage(ctx,
                    true,
                    "DIFF_INFO_EXPORT_START",
                    schemaDescription(schema),
                    worktreeDir.toAbsolutePath().normalize());
        }
        exportSchemaApi(ctx, configCtx, conn, worktreeDir, schema, isDebug, isVerbose);
        if (normalizeSchema) {
            // Renaming needs an explicit schema to locate its folder, so a blank schema is
            // rejected here, but only after the export has already run.
            if (schema == null || schema.isBlank()) {
                throw new DiffProcessingException("DIFF_ERROR_FAILED");
            }
            if (otherSchemaToDelete != null && !otherSchemaToDelete.isBlank()) {
                deleteRecursively(resolveSchemaDir(worktreeDir, otherSchemaToDelete));
            }
            renameSchemaDir(worktreeDir, schema, normalizedSchemaFolder);
        }
        try (Git git = GitUtils.findGitRepo(worktreeDir.toFile())) {
            if (git == null) {
                throw new DiffProcessingException("DIFF_ERROR_NOT_GIT_REPO", worktreeDir);
            }
            stageAllChanges(git);
            // An empty commit is allowed so that an export with no changes still records a commit
            // with this message on the branch.
            git.commit().setMessage(commitMessage).setAllowEmpty(true).call();
        }
        if (isVerbose) {
            MessagesUtils.printVerboseMessage(ctx,
                    true,
                    "DIFF_INFO_EXPORT_DONE",
                    schemaDescription(schema),
                    worktreeDir.toAbsolutePath().normalize());
        }
    }

    /**
     * Adds a git worktree for branch at worktreeDir. It reuses the branch when it exists and
     * otherwise creates it from startPoint with -b, so startPoint is ignored for an existing
     * branch.
     */
    static void createWorktree(Path repoDir, Path worktreeDir, String branch, String startPoint) throws DiffProcessingException {
        try {
            if (Files.exists(worktreeDir)) {
                // Any leftover directory is removed first, because git worktree add refuses a path
                // that already holds files.
                deleteRecursively(worktreeDir);
            }
        } catch (Exception e) {
            throw new DiffProcessingException("DIFF_ERROR_FAILED", e, new Object[0]);
        }
        boolean branchExists = false;
        try (Git git = GitUtils.findGitRepo(repoDir.toFile())) {
            if (git == null) {
                throw new DiffProcessingException("DIFF_ERROR_NOT_GIT_REPO", repoDir);
            }
            branchExists = git.getRepository().findRef("refs/heads/" + branch) != null;
        } catch (DiffProcessingException diffError) {
            throw diffError;
        } catch (Exception e) {
            throw new DiffProcessingException("DIFF_ERROR_FAILED", e, new Object[0]);
        }
        if (branchExists) {
            // Worktrees are managed through the external git executable, so git must be on the
            // PATH of this process.
            runGit(repoDir, "worktree", "add", worktreeDir.toString(), branch);
        } else {
            runGit(repoDir, "worktree", "add", "-b", branch, worktreeDir.toString(), startPoint);
        }
    }

    /**
     * No-op for a null or missing directory; --force makes git remove the worktree even when it
     * holds uncommitted or untracked files.
     */
    static void removeWorktree(Path repoDir, Path worktreeDir) throws DiffProcessingException {
        if (worktreeDir == null) {
            return;
        }
        if (Files.exists(worktreeDir)) {
            runGit(repoDir, "worktree", "remove", "--force", worktreeDir.toString());
        }
    }

    /**
     * Runs "git -C repoDir" followed by args. For example, args remove --force /tmp/wt run "git -C
     * <repoDir> worktree remove --force /tmp/wt".
     */
    private static void runGit(Path repoDir, String... args) throws DiffProcessingException {
        ArrayList<String> cmd = new ArrayList<>();
        cmd.add("git");
        cmd.add("-C");
        cmd.add(repoDir.toString());
        for (String arg : args) {
            cmd.add(arg);
        }
        ProcessBuilder pb = new ProcessBuilder(cmd);
        StringBuilder output = new StringBuilder();
        try {
            Process p = pb.start();
            // Standard output is read fully before standard error, and both end up in one text
            // that is only used in the failure message.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                 BufferedReader errReader = new BufferedReader(new InputStreamReader(p.getErrorStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
                while ((line = errReader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            }
            int code = p.waitFor();
            // A non-zero exit status becomes DIFF_ERROR_FAILED carrying the collected output;
            // failures to start or wait are wrapped the same way.
            if (code != 0) {
                throw new DiffProcessingException("DIFF_ERROR_FAILED", new Exception("git worktree failed: " + output),
                        new Object[0]);
            }
        } catch (DiffProcessingException diffError) {
            throw diffError;
        } catch (Exception e) {
            throw new DiffProcessingException("DIFF_ERROR_FAILED", e, new Object[0]);
        }
    }

    /**
     * Writes a new project configuration into projectDir without a connection; both settings maps
     * are cleared and the system settings reloaded first, so values from an earlier project do not
     * leak in.
     */
    static void initProjectApi(ScriptRunnerContext ctx, Path projectDir, String projectName, String schemasCsv) throws Exception {
        withProjectContext(ctx, ctx, projectDir, null, false, false, () -> {
            ProjectSettings.getSystemConfigMap().clear();
            ProjectSettings.getUserConfigMap().clear();
            ProjectSettings.loadSystemSettings();
            InitUtils init = new InitUtils();
            LinkedList<String> schemas = new LinkedList<>();
            if (schemasCsv != null && !schemasCsv.isBlank()) {
                // Blank entries are dropped; " HR, ,SALES" becomes [HR, SALES], and that list's
                // toString text "[HR, SALES]" is what gets stored as the ARRAY value.
                for (String s : schemasCsv.split(",")) {
                    String trimmed = s.trim();
                    if (!trimmed.isEmpty()) {
                        schemas.add(trimmed);
                    }
                }
            }
            init.checkDirectoriesAndFiles(projectDir, schemas);
            ProjectSettings.updateValue("schemas", schemas.toString(), "ARRAY", projectDir.toString());
            ProjectSettings.updateValue("project", projectName, "STRING", projectDir.toString());
            // An empty connection name together with autoConnect false keeps the project from
            // being tied to a saved connection.
            ProjectSettings.updateValue("sqlcl.connectionName", "", "STRING", projectDir.toString());
            ProjectSettings.updateValue("sqlcl.autoConnect", "false", "BOOLEAN", projectDir.toString());
            ProjectSettings.updateValue("sqlcl.version", ProjectConfig.getSqlclVersion(), "STRING", projectDir.toString());
            ProjectSettings.writeUserSettings(projectDir.toString());
        });
    }

    /**
     * Saves one key with its type into the project's settings, with the project context pointing
     * at projectDir while it does so.
     */
    static void setProjectConfig(ScriptRunnerContext ctx, Path projectDir, String key, String value, String type) throws Exception {
        withProjectContext(ctx, ctx, projectDir, null, false, false, () -> {
            ProjectSettings.saveValue(key, value, type, projectDir.toString());
        });
    }

    /**
     * Exports into projectDir through the given connection, taking the single schema when one is
     * given and otherwise every schema listed under "schemas"; with neither, the list handed to
     * Export is empty.
     */
    private static void exportSchemaApi(ScriptRunnerContext ctx, ScriptRunnerContext configCtx, Connection conn, Path projectDir, String schema, boolean isDebug, boolean isVerbose) throws Exception {
        withProjectContext(ctx, configCtx, projectDir, conn, isDebug, isVerbose, () -> {
            ProjectSettings.loadUserSettings(projectDir.toString());
            LinkedList<String> schemas = new LinkedList<>();
            if (schema != null && !schema.isBlank()) {
                schemas.add(schema);
            } else {
                List<String> configSchemas = ProjectSettings.getSettingAsList("schemas");
                if (configSchemas != null && !configSchemas.isEmpty()) {
                    schemas.addAll(configSchemas);
                }
            }
            // An empty object list is passed, so no object filter is applied by this code.
            LinkedList<String> objects = new LinkedList<>();
            new Export(ctx, schemas, objects, 5, false); // the export runs as it is made
        });
    }

    /**
     * Runs the project stage step in projectDir against fromBranch, using conn, with the current
     * branch read before staging for the start message.
     */
    static void stageAgainstBranchApi(ScriptRunnerContext ctx, ScriptRunnerContext configCtx, Connection conn, Path projectDir, String fromBranch, boolean isDebug, boolean isVerbose) throws Exception {
        withProjectContext(ctx, configCtx, projectDir, conn, isDebug, isVerbose, () -> {
            ProjectSettings.loadUserSettings(projectDir.toString());
            String currentBranch = getCurrentBranch(projectDir);
            if (isVerbose) {
                MessagesUtils.printVerboseMessage(ctx,
                        true,
                        "DIFF_INFO_STAGE_START",
                        currentBranch,
                        fromBranch,
                        projectDir.toAbsolutePath().normalize());
            }
            // The stage call returns a branch name, which replaces the one read earlier and is
            // what the done message shows.
            currentBranch = StageProcessor.stage(projectDir, conn, ctx, fromBranch, false);
            if (isVerbose) {
                MessagesUtils.printVerboseMessage(ctx,
                        true,
                        "DIFF_INFO_STAGE_DONE",
                        currentBranch,
                        fromBranch,
                        projectDir.toAbsolutePath().normalize());
            }
        });
    }

    private static String getCurrentBranch(Path projectDir) throws Exception {
        try (Git git = GitUtils.findGitRepo(projectDir.toFile())) {
            if (git == null) {
                throw new DiffProcessingException("DIFF_ERROR_NOT_GIT_REPO", projectDir);
            }
            // For a detached HEAD, JGit returns the commit id here instead of a branch name.
            return git.getRepository().getBranch();
        }
    }

    private static String schemaDescription(String schema) {
        if (schema == null || schema.isBlank()) {
            return "config schemas";
        }
        return schema;
    }

    /**
     * Zips projectDir/dist into projectDir/artifact. When lastReleaseVersion is set, the version
     * is appended to the name, so "diff" with version 1.2 becomes "diff-1.2".
     */
    private static void generateArtifactApi(ScriptRunnerContext ctx, Path projectDir, String artifactName, boolean isDebug) throws Exception {
        withProjectContext(ctx, ctx, projectDir, null, isDebug, false, () -> {
            ProjectSettings.loadUserSettings(projectDir.toString());
            String finalName = artifactName;
            String relVer = ProjectSettings.getSettingAsString("lastReleaseVersion");
            if (relVer != null && !relVer.isBlank()) {
                finalName = finalName + "-" + relVer;
            }
            FileCompressionUtils.compressFolder(
                    Path.of(projectDir.toString(), "dist"),
                    Path.of(projectDir.toString(), "artifact"),
                    finalName,
                    "zip");
        });
    }

    /**
     * Runs action with SQLPATH, the cd property, project context, debug and verbose flags,
     * connection and output pointed at one project. Afterwards only SQLPATH, the cd properties, a
     * previously set project context and a swapped output are put back; the flags and connections
     * stay set on both contexts.
     */
    private static void withProjectContext(ScriptRunnerContext ctx,
                                           ScriptRunnerContext configCtx,
                                           Path projectDir,
                                           Connection conn,
                                           boolean isDebug,
                                           boolean isVerbose,
                                           DiffAction action) throws Exception {
        final ProviderForSQLPATH priorProvider = SQLPLUSUtil.getSqlpathProvider();
        // Since ctx is dereferenced unconditionally below, effectiveConfigCtx is non-null from
        // here on.
        final ScriptRunnerContext effectiveConfigCtx = configCtx != null ? configCtx : ctx;
        final ScriptRunnerContext priorCtx = ProjectConfig.getCurrentContext();
        final Object priorCdPath = ctx.getProperty("script.runner.cd_command");
        final Object priorConfigCdPath = effectiveConfigCtx != null ? effectiveConfigCtx.getProperty("script.runner.cd_command") : null;
        final WrapListenBufferOutputStream priorOutput = effectiveConfigCtx != null ? effectiveConfigCtx.getOutputStream() : null;
        boolean outputSwapped = false;
        // The provider reads projectDir each time it is asked and answers null when no directory
        // was given.
        SQLPLUSUtil.setSqlpathProvider(() -> projectDir == null ? null : projectDir.toAbsolutePath().toString());
        ProjectConfig.setScriptRunnerContext(effectiveConfigCtx);
        if (projectDir != null) {
            ctx.putProperty("script.runner.cd_command", projectDir.toAbsolutePath().toString());
            // The second context is only written when it is a different object, so one shared
            // context is not set twice.
            if (effectiveConfigCtx != null && effectiveConfigCtx != ctx) {
                effectiveConfigCtx.putProperty("script.runner.cd_command", projectDir.toAbsolutePath().toString());
            }
        }
        ctx.putProperty("project.debug", isDebug);
        ctx.putProperty("project.verbose", isVerbose);
        effectiveConfigCtx.putProperty("project.debug", isDebug);
        effectiveConfigCtx.putProperty("project.verbose", isVerbose);
        if (conn != null) {
            ctx.setCurrentConnection(conn);
            ctx.setBaseConnection(conn);
            if (effectiveConfigCtx != null && effectiveConfigCtx != ctx) {
                effectiveConfigCtx.setCurrentConnection(conn);
                effectiveConfigCtx.setBaseConnection(conn);
            }
        }
        // During the action, the config context writes to ctx's main stream; the flag records the
        // swap so that only a swapped stream is restored.
        if (effectiveConfigCtx != null && ctx.getOutputStream() != null && effectiveConfigCtx != ctx) {
            effectiveConfigCtx.setOutputStreamWrapper(ctx.getOutputStream().getMainStream());
            outputSwapped = true;
        }
        try {
            action.run();
        } finally {
            SQLPLUSUtil.setSqlpathProvider(priorProvider);
            if (priorCdPath != null) {
                ctx.putProperty("script.runner.cd_command", priorCdPath);
            } else {
                ctx.removeProperty("script.runner.cd_command");
            }
            if (effectiveConfigCtx != null && effectiveConfigCtx != ctx) {
                if (priorConfigCdPath != null) {
                    effectiveConfigCtx.putProperty("script.runner.cd_command", priorConfigCdPath);
                } else {
                    effectiveConfigCtx.removeProperty("script.runner.cd_command");
                }
            }
            // With no prior project context, the one installed above stays current after the
            // action.
            if (priorCtx != null) {
                ProjectConfig.setScriptRunnerContext(priorCtx);
            }
            if (outputSwapped && priorOutput != null) {
                effectiveConfigCtx.setOutputStreamWrapper(priorOutput);
            }
        }
    }

    /**
     * Copies the project's .dbtools folder into a worktree unless the worktree already has one, in
     * which case the existing copy is kept as is, without merging.
     */
    static void syncProjectConfigToWorktree(Path projectDir,
                                            Path worktreeDir,
                                            ScriptRunnerContext ctx,
                                            boolean isDebug,
                                            boolean isVerbose) throws DiffProcessingException, IOException {
        Path configDir = projectDir.resolve(".dbtools");
        if (!Files.isDirectory(configDir)) {
            throw new DiffProcessingException("DIFF_ERROR_MISSING_PROJECT_CONFIG", configDir);
        }

        Path targetConfigDir = worktreeDir.resolve(".dbtools");
        if (Files.exists(targetConfigDir)) {
            return;
        }

        copyRecursively(configDir, targetConfigDir, ctx, isDebug);
        MessagesUtils.printVerboseMessage(ctx,
                isVerbose,
                "DIFF_INFO_SYNC_PROJECT_CONFIG",
                configDir.toAbsolutePath().normalize(),
                targetConfigDir.toAbsolutePath().normalize());
    }

    /**
     * Builds the artifact inside projectDir, takes the newest zip from projectDir/artifact and
     * copies it to the output location, overwriting any file there.
     */
    static void generateAndCopyArtifact(ScriptRunnerContext ctx,
                                           Path projectDir,
                                           String artifactName,
                                           String fileName,
                                           String fallbackPrefix,
                                           Path resolvedOutDir,
                                           boolean hasArtifactOut,
                                           boolean isDebug) throws Exception {
        // The destination name is fixed before generating, so the timestamp of a fallback name
        // reflects when this step started.
        Path out = resolveArtifactOutputPath(resolvedOutDir, hasArtifactOut, fileName, fallbackPrefix);
        generateArtifactApi(ctx, projectDir, artifactName, isDebug);
        Path artifactDir = projectDir.resolve("artifact");
        Path produced = findLatestZip(artifactDir);
        // A missing zip yields only a warning, and the method returns normally without copying
        // anything.
        if (produced == null) {
            MessagesUtils.printMessage(ctx, MessagesUtils.Level.WARN, "DIFF_WARN_NO_ZIP", artifactDir);
            return;
        }
        try {
            Files.copy(produced, out, StandardCopyOption.REPLACE_EXISTING);
            MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_ARTIFACT_COPIED", produced, out);
            if (hasArtifactOut) {
                MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, "DIFF_INFO_ARTIFACT_SAVED", out.getParent().toAbsolutePath().normalize());
            }
        } catch (Exception e) {
            throw new DiffProcessingException("DIFF_ERROR_COPY_FAILED",
                    e,
                    new Object[]{out, getExceptionMessage(e)});
        }
    }

    /**
     * With an explicit output directory the given file name is used; otherwise the name is prefix,
     * a dash and the epoch milliseconds, such as diff-1234567890123.zip for prefix "diff".
     */
    private static Path resolveArtifactOutputPath(Path resolvedOutDir,
                                                  boolean hasArtifactOut,
                                                  String fileName,
                                                  String fallbackPrefix) {
        if (hasArtifactOut) {
            return resolvedOutDir.resolve(fileName);
        }
        return resolvedOutDir.resolve(fallbackPrefix + "-" + Instant.now().toEpochMilli() + ".zip");
    }

    /**
     * Resolves the output directory against the script runner's working directory, so with working
     * directory /work the request "out" gives /work/out and null gives /work, then creates it and
     * proves it is writable.
     */
    public static Path resolveArtifactOutputDirectory(ScriptRunnerContext ctx, Path requestedOutDir) throws DiffProcessingException {
        Path cwd = Path.of(FileUtils.getCWD(ctx)).toAbsolutePath().normalize();
        Path outDir = requestedOutDir == null
                ? cwd
                : (requestedOutDir.isAbsolute() ? requestedOutDir : cwd.resolve(requestedOutDir)).toAbsolutePath().normalize();
        // A path that exists but is a regular file is rejected before any attempt to create
        // directories.
        if (Files.exists(outDir) && !Files.isDirectory(outDir)) {
            throw new DiffProcessingException("DIFF_ERROR_OUTDIR_NOT_DIRECTORY", outDir);
        }
        if (!Files.exists(outDir)) {
            try {
                Files.createDirectories(outDir);
            } catch (Exception e) {
                throw new DiffProcessingException("DIFF_ERROR_COULD_NOT_CREATE_DIR",
                        e,
                        new Object[]{outDir, getExceptionMessage(e)});
            }
        }
        Path probe = null;
        try {
            // Writability is proved by creating a temporary file and deleting it at once; a failed
            // delete of the probe is ignored.
            probe = Files.createTempFile(outDir, ".diff-output-write-test-", ".tmp");
        } catch (Exception e) {
            throw new DiffProcessingException("DIFF_ERROR_OUTDIR_NOT_WRITABLE",
                    e,
                    new Object[]{outDir, getExceptionMessage(e)});
        } finally {
            if (probe != null) {
                try {
                    Files.deleteIfExists(probe);
                } catch (IOException ignore) {
                }
            }
        }
        return outDir;
    }

    private static String getExceptionMessage(Exception exception) {
        String message = exception.getMessage();
        // Falls back to the exception's simple class name when the message is null or blank, so
        // error texts never show an empty reason.
        return message == null || message.isBlank() ? exception.getClass().getSimpleName() : message;
    }

    /**
     * Returns the newest .zip file by modification time, with a case-insensitive extension match,
     * or null when the directory is missing or holds none.
     */
    private static Path findLatestZip(Path dir) throws IOException {
        if (dir == null || !Files.isDirectory(dir)) {
            return null;
        }
        try (Stream<Path> stream = Files.list(dir)) {
            return stream
                    .filter(p -> Files.isRegularFile(p) && p.toString().toLowerCase().endsWith(".zip"))
                    .max(
                            (a, b) -> {
                                try {
                                    long ta = Files.getLastModifiedTime(a).toMillis();
                                    long tb = Files.getLastModifiedTime(b).toMillis();
                                    return Long.compare(ta, tb);
                                } catch (IOException e) {
                                    // An unreadable timestamp compares as equal, so the pick among
                                    // such files depends on listing order.
                                    return 0;
                                }
                            }
                    )
                    .orElse(null);
        }
    }

    /**
     * Copies src into dest, file by file, overwriting existing files. Only a .git entry at the top
     * of src is skipped, together with everything under it.
     */
    private static void copyRecursively(Path src, Path dest, ScriptRunnerContext ctx, boolean isDebug) throws IOException {
        try (Stream<Path> walk = Files.walk(src)) {
        walk.forEach(p -> {
            try {
                Path rel = src.relativize(p);
                if (rel.getNameCount() > 0 && ".git".equals(rel.getName(0).toString())) {
                    return;
                }
                Path tgt = dest.resolve(rel);
                // Files.walk visits a directory before its contents, so target folders exist
                // before their files are copied.
                if (Files.isDirectory(p)) {
                    Files.createDirectories(tgt);
                } else {
                    Files.createDirectories(tgt.getParent());
                    Files.copy(p, tgt, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                try {
                    MessagesUtils.printDebugMessage(ctx, isDebug, "DIFF_DEBUG_COPY_FAILED", p, e.getMessage());
                } catch (Exception ignore) {
                }
            }
        });
        }
    }

    /**
     * Deletes files as they are visited and directories after their contents, so each directory is
     * already empty when removed; a null or missing path is a no-op.
     */
    static void deleteRecursively(Path path) throws Exception {
        if (path == null || !Files.exists(path)) {
            return;
        }
        // walkFileTree does not follow symbolic links by default, so a link is deleted itself and
        // its target is left in place.
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.deleteIfExists(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                Files.deleteIfExists(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    @FunctionalInterface
    interface DiffAction {
        void run() throws Exception;
    }
}
