/*
 * Runs one stage request: refuses a protected current branch, diffs it against the compared branch
 * in the project's git repository, and hands the diff to a Stager. The Stager reuses StageUtils'
 * file work but saves changelogs through a StageChangelogService built from its paths. The
 * repository is closed before staging, and the failed and dropped entries of the grouped result
 * become the StageResult's reports.
 */
package oracle.dbtools.extension.project.commands.stage.application;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.extension.project.commands.stage.StageHelpers;
import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.commands.stage.services.StageChangelogService;
import oracle.dbtools.extension.project.commands.stage.services.StageChangelogService.ChangeLogKind;
import oracle.dbtools.extension.project.commands.stage.services.StageEntryDescriptor;
import oracle.dbtools.extension.project.commands.stage.utils.StageConstants;
import oracle.dbtools.extension.project.commands.stage.utils.StageUtils;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.GitUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.eclipse.jgit.api.Git;

/**
 * Runs project stage: diffs the current branch with the compared one (git), writes a change for
 * each changed source file and hands the changelogs to the changelog service, which adds the
 * stage changelog to the release and writes them, sorted by their objects' dependencies.
 */
public class StageOrchestrationService {
    private static final String REFS_HEADS = "refs/heads/";

    public StageResult stage(StageRequest request) throws Exception {
        String currentBranch = StageConstants.getGitBranch();
        // A null setting skips the check; the branch name must match a listed entry exactly.
        List<String> protectedBranches = ProjectSettings.getSettingAsList("git.protectedBranches");
        // nothing is generated from a protected branch
        if (protectedBranches != null && protectedBranches.contains(currentBranch)) {
            throw new StageProcessException(StageMessages.get("PROTECTED_BRANCH"));
        }
        Map<String, LinkedList<DbDiffObject>> diffs;
        // Try-with-resources closes the repository once the diff is read, also when the lookup or
        // the diff throws.
        try (Git git = GitUtils.findGitRepo(request.root().toFile())) {
            if (git == null) {
                throw new StageProcessException(StageMessages.get("GIT_NOT_FOUND"));
            }
            diffs = GitUtils.diffBranches(git.getRepository(), refs(currentBranch), refs(comparedBranch(request)));
        }
        // the working tree's own state is no difference between the branches
        diffs.remove("ERROR");
        diffs.remove("TOBECOMMITED");
        diffs.remove("STAGEDFORCOMMIT");
        diffs.remove("untracked");

        Stager stager = new Stager(request);
        // The result is grouped by key; only the error and drop groups are reported here.
        Map<String, LinkedList<DbDiffObject>> res = stager.stageStartProcessing(diffs, request.connection());
        return new StageResult(stager.getBranch(), reports(res.get(StageUtils.ERROR_CHANGES)),
                reports(res.get(StageUtils.DROP_CHANGES)));
    }

    /** The branch option, else git.defaultBranch. */
    private static String comparedBranch(StageRequest request) throws StageProcessException {
        String branch = request.branchName();
        // An empty option counts as absent: branchName "" with git.defaultBranch "main" compares
        // against main, and with no default set the stage fails.
        if (branch == null || branch.isEmpty()) {
            branch = ProjectSettings.getSettingAsString("git.defaultBranch");
            if (branch == null || branch.isEmpty()) {
                throw new StageProcessException(StageMessages.format("NO_DEFAULT_GIT_BRANCH"));
            }
        }
        return branch;
    }

    private static String refs(String branch) {
        // A full ref is kept as is, so "dev" and "refs/heads/dev" both give "refs/heads/dev".
        return branch.startsWith(REFS_HEADS) ? branch : REFS_HEADS + branch;
    }

    private static List<StageEntryReport> reports(List<DbDiffObject> entries) {
        List<StageEntryReport> reports = new ArrayList<>();
        if (entries != null) {
            for (DbDiffObject entry : entries) {
                // The error passed on is the one the entry recorded, and may be null.
                reports.add(StageEntryReport.of(StageEntryDescriptor.of(entry), entry.getException()));
            }
        }
        return reports;
    }

    /**
     * The stage's file work, whose changelogs are saved through the changelog service.
     */
    private static final class Stager extends StageUtils {
        private final StageChangelogService changelogs;

        Stager(StageRequest request) throws Exception {
            super(request.root(), request.context());
            // Paths.set ignores a null path, so without release isolation the service has no code
            // changelog at all.
            StageChangelogService.Paths paths = new StageChangelogService.Paths()
                    .set(ChangeLogKind.MAIN, mainChangeLog)
                    .set(ChangeLogKind.RELEASE, nextRelChangeLog)
                    .set(ChangeLogKind.STAGE, stageChangeLog)
                    .set(ChangeLogKind.CODE, StageHelpers.isReleaseIsolation() ? nextCodeChangeLog : null);
            changelogs = new StageChangelogService(paths, request.connection(), Boolean.TRUE.equals(request.noResort()));
            // Runs here, before any staging, so the main changelog exists and the others are
            // loaded when saveAllChangeLogs comes.
            changelogs.initializeControllers();
        }

        @Override
        protected void saveAllChangeLogs(Map<String, LinkedList<DbDiffObject>> resMap) throws Exception {
            // The release content must be taken first, since addReleaseRow reads it from the
            // service and skips a row it already holds.
            changelogs.update(ChangeLogKind.RELEASE, relCLog);
            changelogs.update(ChangeLogKind.STAGE, stageCLog);
            // With no action and a non-code kind, the stage row goes at the end of the release
            // changelog.
            StageChangelogService.addReleaseRow(StageChangelogService.getChangeLogRow(nextRoot, stageChangeLog, null),
                    changelogs, ChangeLogKind.STAGE.getKindName());
            if (StageHelpers.isReleaseIsolation()) {
                // Under release isolation the code changelog's row goes before the end of the
                // release's changes instead.
                changelogs.update(ChangeLogKind.CODE, codeCLog);
                StageChangelogService.addReleaseRow(StageChangelogService.getChangeLogRow(nextRoot, nextCodeChangeLog, null),
                        changelogs, ChangeLogKind.CODE.getKindName());
            }
            changelogs.sortChangeLogs();
            // relCLog is read back so it holds the release content with the rows just added.
            relCLog = ChangeLogKind.RELEASE.getLog(changelogs.getStageLogs());
        }
    }
}
