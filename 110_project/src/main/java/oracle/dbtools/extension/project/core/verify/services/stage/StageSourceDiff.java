/*
 * Checks that the changes under src/database since a compared branch and the staged files under
 * dist/releases/next match in both directions. doTest first diffs the compared branch's tree
 * against HEAD with JGit to collect source changes by change type. It then lists the dist files
 * for the current branch, which also records currentBranch; both comparisons depend on that field,
 * so the listing must run before them. Paths on each side are reduced to schema/folder/name
 * without extension and matched as strings. The two results are joined into one ERROR or INFO
 * message.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.project.commands.stage.StageHelpers;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.exceptions.ProjectNotGitRepositoryException;
import oracle.dbtools.extension.project.core.exceptions.VerifyBranchNotFoundException;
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
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.filter.PathFilter;

/**
 * Verify service in the "Stage" group; the result is reported through addMessage plus the boolean
 * returned by doTest.
 */
public class StageSourceDiff implements VerifyServiceInterface {

	/**
	 * Static counters shared by every instance; doTest resets them, the message builders increment
	 * them, and doTest reads them to choose singular or plural wording.
	 */
	private static int srcDiffsToDistDiscrepancyCount = 0;
	private static int distToSrcDiffsDiscrepancyCount = 0;
	/**
	 * Branch name set while listing dist files; the changes folder for this branch is the base
	 * that dist paths are relativized against.
	 */
	private static String currentBranch = "";

    @Override
    public String getName() {
        return "StageSourceDiff";
    }

    @Override
    public String getGroup() {
        return "Stage";
    }

    @Override
    public boolean doTest(HashMap<String, Object> params) {
		// Reset first because the fields are static and would otherwise carry counts and the
		// branch from an earlier run.
		srcDiffsToDistDiscrepancyCount = 0;
		distToSrcDiffsDiscrepancyCount = 0;
		currentBranch = "";

		// The project setting is the default; a non-null "comparedBranch" entry in params replaces
		// it.
		String comparedBranch = ProjectSettings.getSettingAsString("git.defaultBranch");

		if (params != null) {
			String comparedBranchParam = (String) params.get("comparedBranch");

			if (comparedBranchParam != null) {
				comparedBranch = comparedBranchParam;
			}
		}

        try {
			// Runs first, so a folder that is not a git repository, or a compared branch that
			// cannot be resolved, ends the check before any dist listing.
			HashMap<ChangeType, List<Path>> srcModifiedFiles = getSrcModifiedFiles(comparedBranch);
			// Must run before the two message builders, since it sets currentBranch, which they
			// use to relativize changes paths.
			List<Path> distModifiedFiles = getDistModifiedFiles();

			boolean isError = false;
			String finalMessage = "";

			String messageSrcDiffsToDistDiscrepancies = getSrcDiffsToDistDiscrepanciesMessage(srcModifiedFiles, distModifiedFiles);

			if (!messageSrcDiffsToDistDiscrepancies.isEmpty()) {
				String errorMessage = "";

				// Exactly one missing dist file takes the singular text; any other count is
				// formatted into the plural text.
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

			// Reports the opposite direction: dist files with no source change behind them.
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
				// The second section always starts on a new line, whether it holds errors or the
				// all-represented notice.
				finalMessage += "\n";
				finalMessage += errorMessage;
			} else {
				finalMessage += "\n";
				finalMessage += VerifyMessages.getString("STAGESRCDIFFS_ALL_REPRESENTED_IN_SRC");
			}

			// A discrepancy in either direction makes the whole check fail with a single ERROR
			// message holding both sections.
			if (isError) {
            	addMessage(MessageLevel.ERROR, finalMessage);
				return false;
			} else {
				addMessage(MessageLevel.INFO, finalMessage);
			}
        } catch (IOException | GitAPIException | InterruptedException e) {
            // I/O, git and interruption failures are not reported as check results; they propagate
            // unchecked.
            throw new RuntimeException(e);
		} catch (ProjectNotGitRepositoryException | VerifyBranchNotFoundException e) {
			addMessage(MessageLevel.ERROR, e.getMessage());
			return false;
		}

		return true;
    }

	/**
	 * Builds one newline-prefixed line per source change with no matching dist file and counts
	 * each one; an empty result means every source change is represented.
	 */
	private String getSrcDiffsToDistDiscrepanciesMessage(HashMap<ChangeType, List<Path>> srcModifiedFiles, List<Path> distModifiedFiles) {
		StringBuilder message = new StringBuilder();

		for (Map.Entry<ChangeType, List<Path>> entry : srcModifiedFiles.entrySet()) {
			ChangeType changeType = entry.getKey();
			List<Path> srcModifiedFilesList = entry.getValue();
			for (Path currentSrcFile : srcModifiedFilesList) {
				// The dist list is remapped on every call, so the cost grows with source changes
				// times dist files.
				if (!isSrcPathContainedInDistList(currentSrcFile, distModifiedFiles)) {
					srcDiffsToDistDiscrepancyCount++;
					String messageType = "";

					if (changeType.equals(ChangeType.ADD)) {
						messageType = VerifyMessages.format("STAGESRCDIFFS_ADDED_MISSING", currentSrcFile);
					} else if (changeType.equals(ChangeType.DELETE)) {
						messageType = VerifyMessages.format("STAGESRCDIFFS_DELETED_MISSING", currentSrcFile);
					} else if (changeType.equals(ChangeType.MODIFY)) {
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
	 * Matches on schema/folder/name without extension. For example, src/database/hr/tables/emp.sql
	 * becomes hr/tables/emp, and so does dist/releases/next/changes/feature1/hr/tables/emp.sql
	 * when currentBranch is feature1.
	 */
	private boolean isSrcPathContainedInDistList(Path currentSrcFile, List<Path> distModifiedFiles) {
		Path srcDatabasePath = Paths.get("src/database");

		String relativizedSrcFile = removeExtension(srcDatabasePath.relativize(currentSrcFile)).toString();

		List<String> relativeDistPaths = distModifiedFiles.stream()
			.map(path -> {
				String pathAsString = path.toString();
				// The choice rests on a substring test of the whole path, so "changes" is checked
				// before "code".
				if (pathAsString.contains("changes")) {
					Path changesPath = Paths.get("dist/releases/next/changes/" + currentBranch);
					return removeExtension(changesPath.relativize(path)).toString();
				} else if (pathAsString.contains("code")) {
					Path distBranchCodeFilesPath = Paths.get("dist/releases/next/code/");
					return removeExtension(distBranchCodeFilesPath.relativize(path)).toString();
				}
				// A path with neither marker maps to null, which can never equal the source key.
				return null;
			})
			.collect(Collectors.toList());

		return relativeDistPaths.contains(relativizedSrcFile);
	}
	
	/**
	 * Compares in the reverse direction of isSrcPathContainedInDistList, normalizing both sides
	 * the same way.
	 */
	private boolean isDistPathContainedInSrcDiffList(Path currentDistFile, List<Path> srcDiffFiles) {
		Path srcDatabasePath = Paths.get("src/database");

		// 1. Convert list entries: Path -> relative Path (no extension) -> String
		List<String> relativeSrcDiffFiles = srcDiffFiles.stream()
				.map(path -> removeExtension(srcDatabasePath.relativize(path)).toString())
				.collect(Collectors.toList());

		// 2. Calculate the relative path of the current dist file
		String relativizedDistFile = getRelativizedDistFile(currentDistFile);

		// 3. Return true if the path is contained in the list
		return relativeSrcDiffFiles.contains(relativizedDistFile);
	}

	/**
	 * Drops only the last extension of the final name element: a/b.c.sql becomes a/b.c, while
	 * null, a path with no name, and a name with no dot come back unchanged.
	 */
	public static Path removeExtension(Path path) {
		if (path == null) {
			return null;
		}

		Path fileName = path.getFileName();
		if (fileName == null) {
			return path;
		}

		String nameStr = fileName.toString();
		int dotIndex = nameStr.lastIndexOf('.');

		// Index 0 covers names such as .gitignore, whose leading dot is kept rather than leaving
		// an empty name.
		if (dotIndex <= 0) {
			return path;
		}

		String nameWithoutExt = nameStr.substring(0, dotIndex);
		Path parent = path.getParent();

		if (parent == null) {
			// A bare file name has no parent to resolve against, so it is rebuilt on the same file
			// system.
			return path.getFileSystem().getPath(nameWithoutExt);
		}

	return parent.resolve(nameWithoutExt);
	}
	
	/**
	 * Second chance for a dist file that has no source change: it passes if a source file with the
	 * same key exists, or if a line of the file carries a drop marker.
	 */
	private boolean isDistPathValidToSrc(Path currentDistFile) throws IOException, InterruptedException {
		Path srcDatabasePath = Paths.get("src/database");
		List<Path> srcFiles = new ArrayList<>();
		// Collects every file three levels under src/database, not only changed ones, as
		// cwd-relative paths.
		addFilesToList(srcDatabasePath, srcFiles);


		// 1. Check if the file is valid (Contained or has a DROP comment)
		if (!isDistPathContainedInSrcDiffList(currentDistFile, srcFiles)) {
			
			List<String> srcFilesString = srcFiles.stream()
            .map(srcDatabasePath::relativize)
            .map(StageSourceDiff::removeExtension).map(Path::toString)
            .collect(Collectors.toList()
        );

			// 2. Calculate the relative path
			String relativizedDistFile = getRelativizedDistFile(currentDistFile);

			if (srcFilesString.contains(relativizedDistFile)) {
				return true;
			}
			
			// Literal marker text; any line containing it counts the dist file as a drop script.
			final String dropComment = "/*  Uncomment drop statement after ensuring it is performing the correct actions";
			// Check for drop statements
			String cwd = FileUtils.getCWD(ScriptRunnerContext.getCurrentContext());
			// Dist paths are relative to the working directory, so they are resolved against it
			// before being read.
			Path currentDistFileAbsolutePath = Paths.get(cwd, currentDistFile.toString());
			try (BufferedReader reader = Files.newBufferedReader(currentDistFileAbsolutePath)) {
				String line;
				while ((line = reader.readLine()) != null) {
				if (line.contains(dropComment)) {
					return true;
				}
				// Each line is lexed on its own, and only its COMMENT tokens are inspected.
				List<LexerToken> fullSrc = Lexer.parse(line, true);
					
				for (LexerToken t : fullSrc) {
					// The length guard keeps the substring below from going out of range on very
					// short comment tokens.
					if (t.type == Token.COMMENT && t.content.length() >= 4) {
							String commented = t.content.substring(2, t.content.length() - 2);
							if (new ParsedSql(commented).contains("'DROP'")) {
								return true;
							}
						}
					}
				}
			}

			return false;
		}
		return true;
	}

	/**
	 * Same normalization as the lambda in isSrcPathContainedInDistList; a path with neither marker
	 * yields an empty string.
	 */
	private String getRelativizedDistFile(Path currentDistFile) {
		String relativizedDistFile = "";
		if (currentDistFile.toString().contains("changes")) {
			Path changesPath = Paths.get("dist/releases/next/changes/" + currentBranch);
			relativizedDistFile = removeExtension(changesPath.relativize(currentDistFile)).toString();
		} else if (currentDistFile.toString().contains("code")) {
			Path distBranchCodeFilesPath = Paths.get("dist/releases/next/code/");
			relativizedDistFile = removeExtension(distBranchCodeFilesPath.relativize(currentDistFile)).toString();
		}
		return relativizedDistFile;
	}

	/**
	 * Flattens the source changes of all change types into one list, then reports each dist file
	 * that neither matches a change nor passes isDistPathValidToSrc.
	 */
	private String getDistToSrcDiffsDiscrepanciesMessage(HashMap<ChangeType, List<Path>> srcModifiedFiles, List<Path> distModifiedFiles) throws IOException, InterruptedException {
		List<Path> srcModifiedFilesFlattened = srcModifiedFiles.values().stream()
			.flatMap(Collection::stream)
			.collect(Collectors.toList());
		StringBuilder message = new StringBuilder();

		for (Path currentDistFile : distModifiedFiles) {
			// The short-circuit means the source tree is walked and the file read only for dist
			// files with no matching change.
			if (!isDistPathContainedInSrcDiffList(currentDistFile, srcModifiedFilesFlattened) && !isDistPathValidToSrc(currentDistFile)) {
				distToSrcDiffsDiscrepancyCount++;
				message.append("\n");
				message.append(VerifyMessages.format("STAGESRCDIFFS_SRC_MISSING", currentDistFile));
			}
		}
		
		return message.toString();
	}

	/**
	 * Lists the staged files for the current branch, adds the shared code folder under release
	 * isolation, and returns them sorted so the report order is stable.
	 */
	private List<Path> getDistModifiedFiles() throws IOException, GitAPIException {
		List<Path> result = new ArrayList<>();

		try (Git git = Git.open(new File(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext())))) {
			Repository repository = git.getRepository();

			// Side effect that the later path normalization depends on.
			currentBranch = repository.getBranch();

			// 1. Changes modified files

			// Get the list of files from folder dist/releases/next/changes/"currentBranch"
			Path distBranchChangesFilesPath = Paths.get("dist/releases/next/changes/" + currentBranch);

			addFilesToList(distBranchChangesFilesPath, result);

			// 2. Code modified files
			if (StageHelpers.isReleaseIsolation()) {
				Path distBranchCodeFilesPath = Paths.get("dist/releases/next/code/");

				addFilesToList(distBranchCodeFilesPath, result);
			}
		}

		// Natural Path ordering compares path strings, so files are grouped by folder in the
		// report.
		result.sort(Comparator.naturalOrder());
		
		return result;
	}

	/**
	 * Walks exactly three levels: base/schema/folder/entry. Top-level folders named _custom in any
	 * case are skipped, and plain files at the first level are ignored. A missing base directory
	 * adds nothing.
	 */
	private static void addFilesToList(Path distBranchFilesPath, List<Path> result) {
		// Get the current working directory
		String cwd = FileUtils.getCWD(ScriptRunnerContext.getCurrentContext());
		Path cwdPath = Paths.get(cwd);

		// The relative base is resolved against the working directory so the walk does not depend
		// on the process's own current directory.
		Path distBranchFilesAbsolutePath = Paths.get(cwd, distBranchFilesPath.toString());

		if (Files.isDirectory(distBranchFilesAbsolutePath)) {
			File[] schemasFolders = new File(distBranchFilesAbsolutePath.toString()).listFiles();

			if (schemasFolders != null) {
				for (File currentSchemaFolder : schemasFolders) {
					// If is folder
					if (Files.isDirectory(currentSchemaFolder.toPath())) {
						// Skips _custom folders so their contents are never compared.
						if ((currentSchemaFolder.getName().equalsIgnoreCase("_custom"))) {
							continue;
						}

						File[] currentSchemaContainedFolders = new File(currentSchemaFolder.toString()).listFiles();

						if (currentSchemaContainedFolders != null) {
							for (File currentFolder : currentSchemaContainedFolders) {
								// listFiles returns null for a plain file, so files at the second
								// level are skipped by the null check below.
								File[] containedFiles = new File(currentFolder.toString()).listFiles();

								if (containedFiles != null) {
									for (File currentFile : containedFiles) {
										// Stored relative to the working directory, for example
										// src/database/hr/tables/emp.sql, so both sides can be
										// relativized against fixed prefixes.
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
	 * Returns the committed changes under src/database between the compared branch and HEAD, keyed
	 * by JGit change type. Paths containing "ords" or "apex" anywhere are left out.
	 */
	private HashMap<ChangeType, List<Path>> getSrcModifiedFiles(String comparedBranchName) throws IOException, GitAPIException, ProjectNotGitRepositoryException, VerifyBranchNotFoundException {
		File cwd = new File(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()));

		// Needs a .git directory directly in the working directory; a subfolder of a repository
		// fails this check.
		if (!isStrictGitRepo(cwd)) {
			throw new ProjectNotGitRepositoryException (VerifyMessages.getString("STAGESRCDIFFS_NOT_GIT_REPO"));
		}

		try (Git git = Git.open(cwd)) {
			Repository repository = git.getRepository();

			// The diff runs from the compared branch to the current branch tip and ignores
			// uncommitted work. The compared branch is resolved under refs/heads, the current tip as HEAD.
			AbstractTreeIterator oldTree = prepareTreeParser(repository, "refs/heads/" + comparedBranchName);
			AbstractTreeIterator newTree = prepareTreeParser(repository, "HEAD");

			DiffCommand diffCommand = git.diff().setOldTree(oldTree).setNewTree(newTree);

			// Limits the diff to the source tree so dist and other changes never appear on the
			// source side.
			diffCommand.setPathFilter(PathFilter.create("src/database"));

			List<DiffEntry> diffs = diffCommand.call();

			HashMap<ChangeType, List<Path>> result = new HashMap<>();

			for (DiffEntry diff : diffs) {
				// A deleted file has no new path, so its old path is used
				if (diff.getChangeType() == ChangeType.DELETE) {
					Path oldPath = Paths.get(diff.getOldPath());
					// Substring filter on the whole path, so any path containing these letters is
					// excluded, not only folders with these names.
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

			return result;
		}
	}

    /**
     * Builds a Repository that must already exist at folder/.git; a build failure with IOException
     * means false, and the repository is closed at once either way.
     */
    private boolean isStrictGitRepo(File folder) {
        try {
            try (Repository repository = new FileRepositoryBuilder()
                    .setGitDir(new File(folder, ".git"))
                    .setMustExist(true)
                    .build()) {
                return true;
            }
        } catch (IOException e) {
            return false;
        }
    }

	/**
	 * Turns a ref into a tree iterator for the diff; the ^{tree} suffix peels a branch or commit
	 * down to its root tree.
	 */
	private static AbstractTreeIterator prepareTreeParser(Repository repository, String ref) throws IOException {
		// A null result means the ref is unknown, which the check reports as a missing branch.
		ObjectId headId = repository.resolve(ref + "^{tree}");
		if (headId == null) {
			throw new VerifyBranchNotFoundException(VerifyMessages.format("STAGESRCDIFFS_BRANCH_NOT_FOUND", ref));
		}

		try (ObjectReader reader = repository.newObjectReader()) {
			CanonicalTreeParser treeParser = new CanonicalTreeParser();
			// The reader is only needed while reset loads the tree, so closing it when the try
			// block ends leaves the parser usable.
			treeParser.reset(reader, headId);
			return treeParser;
		}
	}


}
