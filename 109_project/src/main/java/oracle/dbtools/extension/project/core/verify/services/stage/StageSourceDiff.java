/*
 * Checks that the src/database changes between a compared branch and HEAD match the files staged
 * under dist/releases/next, in both directions. doTest first collects the git diff grouped by
 * change type, then lists the dist files; that listing also stores the checked-out branch name in
 * a static field. Both checks relativize dist paths against that branch folder, so they must run
 * after the dist listing. Each direction counts its misses in a static counter that selects
 * singular or plural wording, and a miss in either direction yields one ERROR message and a false
 * result.
 */
package oracle.dbtools.extension.project.core.verify.services.stage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.project.commands.stage.utils.StageConstants;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.eclipse.jgit.api.DiffCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.filter.PathFilter;

/**
 * Implementation of Verify extension command.
 */
public class StageSourceDiff implements VerifyServiceInterface {

    /**
     * Number of src diff paths with no matching dist file, raised by
     * getSrcDiffsToDistDiscrepanciesMessage; a value of 1 selects the singular error text.
     */
    private static int srcDiffsToDistDiscrepancyCount = 0;

    /**
     * Number of dist files that match no src diff and fail the extra validity check, raised by
     * getDistToSrcDiffsDiscrepanciesMessage.
     */
    private static int distToSrcDiffsDiscrepancyCount = 0;

    /**
     * Checked-out branch name, set by getDistModifiedFiles; it names the folder under
     * dist/releases/next/changes that dist paths are made relative to, and it is empty until that
     * listing has run.
     */
    private static String currentBranch = "";

    /**
     * The unique name of a command extension.
     *
     * @return command name
     */
    @Override
    public String getName() {
        return "stagesourcediff";
    }

    @Override
    public String getGroup() {
        return "stage";
    }

    /**
     * Perform verify tests.
     *
     * @param params verify parameters, optionally holding the compared branch
     * @return true if no discrepancies were found
     */
    @Override
    public boolean doTest(HashMap<String, Object> params) {

        // The counters and branch are static and outlive a call, so they are cleared here;
        // otherwise a second run would add to the previous counts.
        srcDiffsToDistDiscrepancyCount = 0;
        distToSrcDiffsDiscrepancyCount = 0;
        currentBranch = "";

        // A missing or null entry falls back to the project setting; a non-String value here would
        // fail the cast with ClassCastException.
        String comparedBranch = (String) params.get("comparedBranch");
        if (comparedBranch == null) {
            // Select default branch if not passed by user
            comparedBranch = ProjectSettings.getSettingAsString("git.defaultBranch");
        }
        try {
            // The git diff comes first, and getDistModifiedFiles must run before either check
            // because it sets currentBranch, which both path comparisons depend on.
            HashMap<DiffEntry.ChangeType, List<Path>> srcModifiedFiles = getSrcModifiedFiles(comparedBranch);
            List<Path> distModifiedFiles = getDistModifiedFiles();

            boolean isError = false;
            String finalMessage = "";

            // Check that modifications or deletions from src are represented in dist
            String messageSrcDiffsToDistDiscrepancies = getSrcDiffsToDistDiscrepanciesMessage(srcModifiedFiles, distModifiedFiles);
            if (!messageSrcDiffsToDistDiscrepancies.isEmpty()) {
                String errorMessage = "";

                // The counter is only complete once the message builder above has run, which is
                // why it is read after the call.
                if (srcDiffsToDistDiscrepancyCount == 1) {
                    errorMessage += VerifyMessages.getString("STAGESRCDIFFS_DIST_ERROR");
                } else {
                    errorMessage += VerifyMessages.format("STAGESRCDIFFS_DIST_ERRORS", srcDiffsToDistDiscrepancyCount);
                }
                errorMessage += messageSrcDiffsToDistDiscrepancies;
                isError = true;
                finalMessage += errorMessage;
            } else {
                finalMessage += VerifyMessages.getString("STAGESRCDIFFS_ALL_REPRESENTED_IN_DIST");
            }

            // Check that modifications or deletions from dist are represented in src
            String messageDistToSrcDiffsDiscrepancies = getDistToSrcDiffsDiscrepanciesMessage(srcModifiedFiles, distModifiedFiles);
            if (!messageDistToSrcDiffsDiscrepancies.isEmpty()) {
                String errorMessage = "";
                if (distToSrcDiffsDiscrepancyCount == 1) {
                    errorMessage += VerifyMessages.getString("STAGESRCDIFFS_SRC_ERROR");
                } else {
                    errorMessage += VerifyMessages.format("STAGESRCDIFFS_SRC_ERRORS", distToSrcDiffsDiscrepancyCount);
                }
                errorMessage += messageDistToSrcDiffsDiscrepancies;
                isError = true;
                // The newline splits the final text into two sections, one per direction, whether
                // or not each section reports an error.
                finalMessage += "\n";
                finalMessage += errorMessage;
            } else {
                finalMessage += "\n";
                finalMessage += VerifyMessages.getString("STAGESRCDIFFS_ALL_REPRESENTED_IN_SRC");
            }

            // One combined message is added, so an error in either direction raises the whole
            // text, including the passing section, to ERROR.
            if (isError) {
                addMessage(MessageLevel.ERROR, finalMessage);
                return false;
            } else {
                addMessage(MessageLevel.INFO, finalMessage);
                return true;
            }
        } catch (IOException | GitAPIException | InterruptedException e) {
            // Git and file failures are rethrown unchecked rather than reported as a failed test.
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks each change type's paths; for every src path with no matching dist path it raises the
     * static counter and appends a newline plus the message chosen by the change type.
     */
    private String getSrcDiffsToDistDiscrepanciesMessage(HashMap<DiffEntry.ChangeType, List<Path>> srcModifiedFiles, List<Path> distModifiedFiles) {
        StringBuilder message = new StringBuilder();
        for (Map.Entry<DiffEntry.ChangeType, List<Path>> entry : srcModifiedFiles.entrySet()) {
            DiffEntry.ChangeType changeType = entry.getKey();
            List<Path> srcModifiedFilesList = entry.getValue();
            for (Path currentSrcFile : srcModifiedFilesList) {
                if (!isSrcPathContainedInDistList(currentSrcFile, distModifiedFiles)) {
                    srcDiffsToDistDiscrepancyCount++;
                    String messageType = "";
                    if (changeType.equals(DiffEntry.ChangeType.ADD)) {
                        messageType = VerifyMessages.format("STAGESRCDIFFS_ADDED_MISSING", currentSrcFile);
                    } else if (changeType.equals(DiffEntry.ChangeType.DELETE)) {
                        messageType = VerifyMessages.format("STAGESRCDIFFS_DELETED_MISSING", currentSrcFile);
                    } else if (changeType.equals(DiffEntry.ChangeType.MODIFY)) {
                        messageType = VerifyMessages.format("STAGESRCDIFFS_MODIFIED_MISSING", currentSrcFile);
                    }
                    message.append("\n");
                    message.append(messageType);
                }
            }
        }
        return message.toString();
    }

    /**
     * Matching is done on strings relative to each side's base folder:
     * src/database/hr/tables/emp.sql becomes hr/tables/emp.sql, and
     * dist/releases/next/changes/<branch>/hr/tables/emp.sql becomes the same, so the two are
     * equal. The dist list is rebuilt on every call.
     */
    private boolean isSrcPathContainedInDistList(Path currentSrcFile, List<Path> distModifiedFiles) {
        Path srcDatabasePath = Paths.get("src/database");
        String relativizedSrcFile = srcDatabasePath.relativize(currentSrcFile).toString();
        List<String> relativeDistPaths =
                distModifiedFiles.stream().map(path -> {
                            String pathAsString = path.toString();
                            // The test is a substring match on the whole path, so "changes" is
                            // tried before "code"; a path with neither maps to null, which never
                            // equals the src string.
                            if (pathAsString.contains("changes")) {
                                Path changesPath = Paths.get("dist/releases/next/changes/" + currentBranch);
                                return changesPath.relativize(path).toString();
                            } else if (pathAsString.contains("code")) {
                                Path distBranchCodeFilesPath = Paths.get("dist/releases/next/code/");
                                return distBranchCodeFilesPath.relativize(path).toString();
                            } else {
                                return null;
                            }
                        }
                ).collect(Collectors.toList());

        return relativeDistPaths.contains(relativizedSrcFile);
    }

    /**
     * Mirror of the src check: every src path is made relative to src/database, the single dist
     * path goes through getRelativizedDistFile, and the results are compared as strings.
     */
    private boolean isDistPathContainedInSrcDiffList(Path currentDistFile, List<Path> srcDiffFiles) {
        Path srcDatabasePath = Paths.get("src/database");
        List<String> relativeSrcDiffFiles = srcDiffFiles.stream().map(path -> srcDatabasePath.relativize(path).toString()).collect(Collectors.toList());
        String relativizedDistFile = getRelativizedDistFile(currentDistFile);
        return relativeSrcDiffFiles.contains(relativizedDistFile);
    }

    /**
     * Decides whether a dist file with no matching src diff is still acceptable. It accepts the
     * file when the same relative path exists in the src/database working tree, or when the file
     * text holds the drop-reminder comment or a comment whose content contains DROP as judged by
     * ParsedSql.
     */
    private boolean isDistPathValidToSrc(Path currentDistFile) throws IOException, InterruptedException {
        Path srcDatabasePath = Paths.get("src/database");
        List<Path> srcFiles = new ArrayList<>();
        // This collects the whole src/database tree at the depth addFilesToList reads, not just
        // the diff, so an unchanged src file also makes the dist file acceptable.
        addFilesToList(srcDatabasePath, srcFiles);
        if (!isDistPathContainedInSrcDiffList(currentDistFile, srcFiles)) {
            // Get all file names (without src/database/ prefix) contained in src
            List<String> srcFilesString =
                    srcFiles.stream().map(srcDatabasePath::relativize).map(Path::toString).collect(Collectors.toList());

            String relativizedDistFile = getRelativizedDistFile(currentDistFile);
            if (!srcFilesString.contains(relativizedDistFile)) {
                // Accept the file if it holds the drop comment below or a commented-out DROP
                String dropComment = "/*  Uncomment drop statement after ensuring it is performing the correct actions";

                // The dist path is relative to the working directory, so it is resolved against it
                // before reading.
                String cwd = FileUtils.getCWD(ScriptRunnerContext.getCurrentContext());
                Path currentDistFileAbsolutePath = Paths.get(cwd, currentDistFile.toString());
                try (BufferedReader reader = Files.newBufferedReader(currentDistFileAbsolutePath)) {
                    String line;
                    // Scanning stops at the first line that qualifies; reaching the end of the
                    // file without a match rejects it.
                    while ((line = reader.readLine()) != null) {
                        if (line.contains(dropComment)) {
                            return true;
                        }

                        List<LexerToken> fullSrc = Lexer.parse(line, true);
                        for (LexerToken t : fullSrc) {
                            if (t.type == Token.COMMENT && t.content.length() >= 4) {
                                String commented = t.content.substring(2, t.content.length() - 2);
                                if (new ParsedSql(commented).contains("'DROP'")) {
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Chooses the base by substring of the full path, changes before code, so
     * dist/releases/next/code/hr/package_bodies/p.pkb gives hr/package_bodies/p.pkb; a path
     * containing neither word gives an empty string.
     */
    private String getRelativizedDistFile(Path currentDistFile) {
        String relativizedDistFile = "";
        if (currentDistFile.toString().contains("changes")) {
            Path changesPath = Paths.get("dist/releases/next/changes/" + currentBranch);
            relativizedDistFile = changesPath.relativize(currentDistFile).toString();
        } else if (currentDistFile.toString().contains("code")) {
            Path distBranchCodeFilesPath = Paths.get("dist/releases/next/code/");
            relativizedDistFile = distBranchCodeFilesPath.relativize(currentDistFile).toString();
        }
        return relativizedDistFile;
    }

    /**
     * Change type does not matter in this direction, so the src map is flattened into one list. A
     * dist file missing from that list is rechecked by isDistPathValidToSrc, which reads the src
     * tree and possibly the file, and only files failing both checks are counted and reported.
     */
    private String getDistToSrcDiffsDiscrepanciesMessage(HashMap<DiffEntry.ChangeType, List<Path>> srcModifiedFiles, List<Path> distModifiedFiles) throws IOException, InterruptedException {
        List<Path> srcModifiedFilesFlattened = srcModifiedFiles.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        StringBuilder message = new StringBuilder();
        for (Path currentDistFile : distModifiedFiles) {
            if (!isDistPathContainedInSrcDiffList(currentDistFile, srcModifiedFilesFlattened)) {
                // Verify if it is valid for dist path to be outside src list
                if (!isDistPathValidToSrc(currentDistFile)) {
                    distToSrcDiffsDiscrepancyCount++;
                    message.append("\n");
                    message.append(VerifyMessages.format("STAGESRCDIFFS_SRC_MISSING", currentDistFile));
                }
            }
        }
        return message.toString();
    }

    /**
     * The branch name is stored before any listing so that both the changes folder here and the
     * later matching use the same branch.
     */
    private List<Path> getDistModifiedFiles() throws IOException, GitAPIException {
        List<Path> result = new ArrayList<>();
        try (Git git = Git.open(new File(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext())))) {
            Repository repository = git.getRepository();
            currentBranch = repository.getBranch();

            Path distBranchChangesFilesPath = Paths.get("dist/releases/next/changes/" + currentBranch);
            // Files under the branch's changes folder are always collected; a missing folder
            // simply adds nothing.
            addFilesToList(distBranchChangesFilesPath, result);

            // Add files from dist/releases/next/code only if release isolation is enabled
            if (StageConstants.isReleaseIsolation()) {
                Path distBranchCodeFilesPath = Paths.get("dist/releases/next/code/");
                addFilesToList(distBranchCodeFilesPath, result);
            }
        }
        // Every returned path is relative to the working directory, in the same form as the paths
        // git reports.
        return result;
    }

    /**
     * Appends entries three levels below the given folder, as <folder>/<schema>/<sub>/<entry>,
     * each made relative to the working directory. A missing folder adds nothing. At the first
     * level only directories whose name is not _custom, in any case, are entered; at the second
     * level a plain file yields a null listing and is passed over.
     */
    private static void addFilesToList(Path distBranchFilesPath, List<Path> result) {
        String cwd = FileUtils.getCWD(ScriptRunnerContext.getCurrentContext());
        Path cwdPath = Paths.get(cwd);

        // Retrieve files two folder levels below the given path, such as
        // dist/releases/next/changes/<currentBranch> or dist/releases/next/code/
        Path distBranchFilesAbsolutePath = Paths.get(cwd, distBranchFilesPath.toString());
        if (Files.isDirectory(distBranchFilesAbsolutePath)) {
            File[] distBranchSchemasFilesFolders = new File(distBranchFilesAbsolutePath.toString()).listFiles();
            if (distBranchSchemasFilesFolders != null) {
                for (File currentSchemaFolder : distBranchSchemasFilesFolders) {
                    if (Files.isDirectory(currentSchemaFolder.toPath()) // ignore stray files
                            && !currentSchemaFolder.getName().equalsIgnoreCase("_custom")) {
                        File[] currentSchemaContainedFolders = new File(currentSchemaFolder.toString()).listFiles();
                        if (currentSchemaContainedFolders != null) {
                            for (File currentFolder : currentSchemaContainedFolders) {
                                File[] containedFiles = new File(currentFolder.toString()).listFiles();
                                if (containedFiles != null) {
                                    for (File currentFile : containedFiles) {
                                        // Making the path relative to the working directory gives
                                        // it the same form as git paths, for example
                                        // dist/releases/next/changes/<branch>/hr/tables/emp.sql.
                                        Path currentFileRelativizedPath = cwdPath.relativize(Paths.get(currentFile.getPath()));
                                        result.add(currentFileRelativizedPath);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * List of differences between current branch and compared branch.
     *
     * @param comparedBranchName The compared branch name
     * @return List of differences between current branch and compared branch.
     * @throws IOException For any open git object error
     */
    private HashMap<DiffEntry.ChangeType, List<Path>> getSrcModifiedFiles(String comparedBranchName) throws IOException, GitAPIException {
        try (Git git = Git.open(new File(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext())))) {
            Repository repository = git.getRepository();
            // The old tree is the compared branch's local ref and the new tree is HEAD, so ADD
            // means the file exists on HEAD but not on the compared branch.
            AbstractTreeIterator oldTree = prepareTreeParser(repository, "refs/heads/" + comparedBranchName);
            AbstractTreeIterator newTree = prepareTreeParser(repository, "HEAD");
            DiffCommand diffCommand = git.diff().setOldTree(oldTree).setNewTree(newTree);

            // Filter differences located in src/database folder only.
            diffCommand.setPathFilter(PathFilter.create("src/database"));
            List<DiffEntry> diffs = diffCommand.call();

            HashMap<DiffEntry.ChangeType, List<Path>> result = new HashMap<>();
            for (DiffEntry diff : diffs) {
                // A deleted entry has no new path, so its old path is kept; every other change
                // type is recorded under its new path.
                if (diff.getChangeType() == DiffEntry.ChangeType.DELETE) {
                    Path oldPath = Paths.get(diff.getOldPath());
                    // Any path whose text contains "ords" or "apex" anywhere, such as
                    // src/database/hr/apex_apps/f100.sql, is left out of the comparison.
                    if (!oldPath.toString().contains("ords") && !oldPath.toString().contains("apex")) {
                        result.computeIfAbsent(diff.getChangeType(), k -> new ArrayList<>()).add(oldPath);
                    }
                } else {
                    Path newPath = Paths.get(diff.getNewPath());
                    if (!newPath.toString().contains("ords") && !newPath.toString().contains("apex")) {
                        result.computeIfAbsent(diff.getChangeType(), k -> new ArrayList<>()).add(newPath);
                    }
                }
            }

            // Change types with no entries have no key in the map, and an empty diff gives an
            // empty map.
            return result;
        }
    }

    /**
     * Returns a tree parser for the given branch.
     *
     * @param repository The git repository
     * @param ref        The branch to compare
     * @return The tree parser for the branch
     * @throws IOException For any open git object error
     */
    private static AbstractTreeIterator prepareTreeParser(Repository repository, String ref) throws IOException {
        // The ^{tree} suffix resolves the ref to its commit's tree; an unknown ref gives null,
        // turned into an IllegalArgumentException that doTest does not catch.
        ObjectId headId = repository.resolve(ref + "^{tree}");
        if (headId == null) {
            throw new IllegalArgumentException(VerifyMessages.format("STAGESRCDIFFS_BRANCH_NOT_FOUND", ref));
        }

        // reset reads the tree data through the reader, so the parser stays usable after the
        // reader is closed.
        try (ObjectReader reader = repository.newObjectReader()) {
            CanonicalTreeParser treeParser = new CanonicalTreeParser();
            treeParser.reset(reader, headId);
            return treeParser;
        }
    }
}
