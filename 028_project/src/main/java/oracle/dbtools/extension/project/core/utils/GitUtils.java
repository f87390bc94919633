package oracle.dbtools.extension.project.core.utils;

import oracle.dbtools.extension.opm.utils.ConsoleColors;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ChangelogGenerationException;
import oracle.dbtools.extension.project.core.exceptions.GitRefException;
import oracle.dbtools.extension.project.core.exceptions.GitRepoException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.OrTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.PathSuffixFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.eclipse.jgit.util.FS_POSIX;

public class GitUtils {
	public static final String ERRORS = "ERROR";
	public static final String TOBECOMMITED = "TOBECOMMITED";
	public static final String STAGEDFORCOMMIT = "STAGEDFORCOMMIT";
	public static final String UNTRACKED = "untracked";
	public static final String COMMITTED = "commited";
	public static final String STAGED = "staged";

	private GitUtils() {
	}

	public static Git findGitRepo(File path) throws InterruptedException, IOException {
		FileRepositoryBuilder repositoryBuilder = new FileRepositoryBuilder();
		repositoryBuilder.findGitDir(path);
		File dir = null; 
		int count=0;
		// The loop polls getGitDir up to five times, 200 ms apart, so a missing repository costs
		// about one second before null is returned. findGitDir has already run once before the
		// loop, so a later call only rereads the result it stored.
		while(dir==null && count<5) { // retry reading the git dir a few times before giving up
			dir = repositoryBuilder.getGitDir();
			Thread.sleep(200);
			count++;
		}
		if (dir != null) {
			// setMustExist(true) makes openRepo fail with an IOException, instead of creating a
			// repository, when the directory is not one.
			return openRepo(dir);
		}
		return null;
	}

	public static Git openRepo(File repoDir) throws IOException {
		FileRepositoryBuilder builder = new FileRepositoryBuilder().setMustExist(true).setGitDir(repoDir);
		Path commonDir = repoDir.toPath().resolve("commondir");
		// A linked worktree's folder (git worktree add) holds its HEAD, index and HEAD's log; its
		// objects, refs and config are the main repository's, in the folder commondir names.
		if (Files.isRegularFile(commonDir)) {
			File common = repoDir.toPath().resolve(Files.readString(commonDir).trim()).toFile();
			builder.setFS(new FS_POSIX() {
				@Override
				public File resolve(File dir, String name) {
					return super.resolve(dir.equals(repoDir) && !name.equals(Constants.LOGS) ? common : dir, name);
				}
			}).setWorkTree(Paths.get(Files.readString(repoDir.toPath().resolve("gitdir")).trim()).getParent().toFile());
		}
		return new Git(builder.build());
	}

	public static String getCurrentBranchName(Git git) throws GitAPIException, IOException {
		Optional<Ref> ref = findCurrentBranch(git);
		return ref.map(Ref::getName).orElse(null);
	}

	public static Optional<Ref> findCurrentBranch(Git git) throws IOException, GitAPIException {
		String currentBranch = git.getRepository().getFullBranch();
		return git.branchList().setListMode(ListBranchCommand.ListMode.ALL).call().stream()
				.filter(e -> e.getName().equals(currentBranch))
				.findFirst();
	}

	public static void printDiff(DiffEntry diff, ScriptRunnerContext ctx) {
		// When a path is unchanged the old and new paths are equal. Otherwise the old path is
		// shown on the left, so a rename prints as "old -> new".
		String path = diff.getOldPath().equals(diff.getNewPath()) ? diff.getNewPath() : diff.getOldPath();
		ctx.writeln(path + " -> " + diff.getNewPath());

	}

	public static Map<String, LinkedList<DbDiffObject>> diffBranches(Repository repo, String branch, String master) throws ChangelogGenerationException {
		Map<String, LinkedList<DbDiffObject>> diffs = new HashMap<>();
		List<DbDiffObject> baseObjects = new ArrayList<>();
		GeneralMessages.debugMessage("source branch: " + branch + "\n" + " master branch: " + master);
		String PROCESS = ProjectSettings.getSettingAsString("stage.changeSelection");
		Git git = new Git(repo);
		try {
			AbstractTreeIterator treeIterator;
			// The setting decides what master is compared against: the working tree on disk, the
			// index, or the last commit of the branch ref. The setting is matched without regard
			// to case, and any other value is rejected before any output is written.
			if (PROCESS.equalsIgnoreCase(GitUtils.UNTRACKED)) {
				treeIterator = new FileTreeIterator(git.getRepository());
			} else if (PROCESS.equalsIgnoreCase(GitUtils.COMMITTED)) {
				treeIterator = prepareTreeParser(git.getRepository(), branch);
			} else if (PROCESS.equalsIgnoreCase(GitUtils.STAGED)) {
				treeIterator = new DirCacheIterator(git.getRepository().readDirCache());
			}else {
				throw new ChangelogGenerationException(StageMessages.get("BAD_DIFF_PROCESS"));
			}
			
			ProjectConfig.ctx.writeln("");
			ProjectConfig.ctx.writeln(StageMessages.get("DIFF_HEADER"));
			ProjectConfig.ctx.writeln(ConsoleColors.YELLOW.code + StageMessages.get("MASTER_BRANCH") + "\t" + master + ConsoleColors.RESET.code);
			ProjectConfig.ctx.writeln(ConsoleColors.GREEN.code + StageMessages.get("WORKING_BRANCH") + "\t" + branch + ConsoleColors.RESET.code);
			ProjectConfig.ctx.writeln("");
			
			AbstractTreeIterator masterTreeIterator = prepareTreeParser(repo, master);
			TreeFilter sqlFilter = PathSuffixFilter.create(".sql");
			TreeFilter plsFilter = PathSuffixFilter.create(".pls");
			TreeFilter pkbFilter = PathSuffixFilter.create(".pkb");
			TreeFilter pksFilter = PathSuffixFilter.create(".pks");
			TreeFilter trgFilter = PathSuffixFilter.create(".trg");
			TreeFilter[] FileSuffixListFilter = new TreeFilter[] { sqlFilter, plsFilter, pkbFilter, pksFilter, trgFilter };
			TreeFilter orFilter = OrTreeFilter.create(FileSuffixListFilter);
			/**
			 * If workspace topfolder > git repo folder
			 * src/database won't exist as the path so we need to lookup from the project location relative to repo
			 */
			String relativePath = Paths.get(repo.getWorkTree().toPath().relativize(ProjectConfig.getCurrentWorkingProjectRoot()).toString(), "src", "database").toString().replace("\\", "/");
			TreeFilter srcFilter = PathFilter.create(relativePath);
			List<TreeFilter> filters = new ArrayList<>();
			filters.add(srcFilter);
			filters.add(orFilter);
			// A file is diffed only if it lies under the project's src/database folder and has one
			// of the five SQL-style suffixes.
			List<DiffEntry> entries = git.diff().setOldTree(masterTreeIterator).setNewTree(treeIterator).setPathFilter(AndTreeFilter.create(filters)).call();
			for (DiffEntry entry : entries) {
				boolean skip = true;
				String branchFileContent = null;
				String masterFileContent = null;
				//Ignore ORDS and APEX application files
				if (!isOrdsOrMle(entry.getNewPath()) && !isApexApplicationFiles(entry.getNewPath())
						&& !isOrdsOrMle(entry.getOldPath())	&& !isApexApplicationFiles(entry.getOldPath())) {
					if (ProjectConfig.isDebug()) {
						printDiff(entry, ProjectConfig.ctx);
					}
					if (!diffs.containsKey(entry.getChangeType().toString())) {
						diffs.put(entry.getChangeType().toString(), new LinkedList<DbDiffObject>());
					}
					// Get The Master Content if needed
					if ("DELETE".equalsIgnoreCase(entry.getChangeType().toString()) || "MODIFY".equalsIgnoreCase(entry.getChangeType().toString())) {
						// DELETE and MODIFY entries read the master side from the object store
						// through the entry's old id.
						ObjectLoader loader = repo.open(entry.getOldId().toObjectId());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						loader.copyTo(baos);
						masterFileContent = baos.toString(StandardCharsets.UTF_8);
						if (masterFileContent == null) {
							throw new IOException("Unable to generate valid diff, master data not found for " + entry.getOldPath());
						}
					}
					// Get the working branch content if needed
					if ("ADD".equalsIgnoreCase(entry.getChangeType().toString()) || "MODIFY".equalsIgnoreCase(entry.getChangeType().toString())) {
						String filePath = entry.getNewPath();
						// In untracked mode the branch side is read from the working tree; in
						// committed or staged mode it is read from the compared tree through the
						// entry's new id. A file missing on disk raises an IOException, which ends
						// up as a ChangelogGenerationException.
						Path file = Paths.get(repo.getWorkTree().getAbsolutePath(), filePath);
						if (!PROCESS.equalsIgnoreCase(GitUtils.UNTRACKED)) {
							ByteArrayOutputStream branchOut = new ByteArrayOutputStream();
							repo.open(entry.getNewId().toObjectId()).copyTo(branchOut);
							branchFileContent = branchOut.toString(StandardCharsets.UTF_8);
						} else if (Files.exists(file) && Files.isRegularFile(file)) {
							branchFileContent = Files.readString(file, StandardCharsets.UTF_8);
						}
						if (branchFileContent == null) {
							throw new IOException("Unable to generate valid diff source data not found for file " + file);
						}
					}
					if ("ADD".equalsIgnoreCase(entry.getChangeType().toString()) || "DELETE".equalsIgnoreCase(entry.getChangeType().toString())) {
						skip = false;
					}
					// We only want to worry on the diff of the file between sxml -->-- sqlcl_snapshot <hash> --<--
					if ("MODIFY".equalsIgnoreCase(entry.getChangeType().toString())) {
						// Side A of the edit list is the working-branch text and side B the master
						// text, so getBeginA/getEndA pair with hashA and getBeginB/getEndB with
						// hashB. Empty or null content becomes RawText.EMPTY_TEXT, so an empty
						// file still yields a valid edit list.
						EditList edits = new HistogramDiff().diff(RawTextComparator.DEFAULT, branchFileContent!=null &&!branchFileContent.isEmpty() ? new RawText(branchFileContent.getBytes()) : RawText.EMPTY_TEXT, masterFileContent!=null && !masterFileContent.isEmpty() ? new RawText(masterFileContent.getBytes()) : RawText.EMPTY_TEXT);
						int hashA = getHashLineNumber(branchFileContent);
						int hashB = getHashLineNumber(masterFileContent);
						for (Edit edit : edits) {
							// An edit is ignored only when its range on either side covers the
							// snapshot line; any other edit marks the file as really changed and
							// stops the scan. The end index is exclusive, so the last line an
							// edit covers is the one before its end index.
							if ((isBetween(hashA, edit.getBeginA(), edit.getEndA() - 1) || isBetween(hashB, edit.getBeginB(), edit.getEndB() - 1))){
								
							}else {
								skip = false;
								break;
							}
						}
					}
					if (!skip) {
						DbDiffObject obj = new DbDiffObject(entry, branchFileContent,masterFileContent);
						// A TABLE with no base object is collected as a possible parent, used
						// below to keep dependent drops out.
						if (obj.getObjectType().equals("TABLE") && obj.getBaseObjectFromSql().isEmpty()) {
							baseObjects.add(obj);
						}
						diffs.get(entry.getChangeType().toString()).add(obj);
					} else {
						GeneralMessages.debugMessage(ConsoleColors.YELLOW, "Skipping file: " + entry.getOldPath() + " becasue the only changes are in the sxml");
					}
				}
			}
			/**
			 * Check if we are dropping a parent object for a child object to be self-sufficient.
			 */
			List<String> allowedObjects = Arrays.asList(new String[] { "INDEX", "MATERIALIZED_VIEW_LOG", "REF_CONSTRAINT", "TRIGGER" });      
			// A DELETE of an INDEX, MATERIALIZED_VIEW_LOG, REF_CONSTRAINT or TRIGGER is removed
			// when its base object matches a table collected above. The drop of the table takes
			// the dependent object with it. Removal goes through the iterator so the list can be
			// changed during the loop.
			if (!diffs.isEmpty() && diffs.containsKey("DELETE")) {
				Iterator<DbDiffObject> iterator = diffs.get("DELETE").iterator();
				while (iterator.hasNext()) {
					DbDiffObject dbObj = iterator.next();                            
					if (!dbObj.getBaseObjectFromSql().isEmpty()) {
						for (DbDiffObject dbObj2 : baseObjects) {
							boolean condition;
							// For a REF_CONSTRAINT only the first base-object string is checked,
							// and it is matched as a substring. Other types need an exact element
							// match against the lower-cased table name.
							if (dbObj.getObjectType().equals("REF_CONSTRAINT")) {
								condition = dbObj.getBaseObjectFromSql().get(0).contains(dbObj2.getObjectName().toLowerCase()) && allowedObjects.contains(dbObj.getObjectType());          
							} else {
								condition = dbObj.getBaseObjectFromSql().contains(dbObj2.getObjectName().toLowerCase()) && allowedObjects.contains(dbObj.getObjectType());
							}
							if (condition) {
								GeneralMessages.warnMessage(StageMessages.format("PREVENT_DEPENDENT_DROPS_WARN", dbObj.getObjectName(), dbObj.getObjectType(), dbObj2.getObjectName(), dbObj2.getObjectType()));
								iterator.remove();
								break;
							}
						}
					}          
				}
			}                    
			return diffs;
		} catch (IOException | GitAPIException io) {
			// Both I/O and git failures are wrapped, so callers handle only
			// ChangelogGenerationException.
			throw new ChangelogGenerationException(io.getMessage(), io);
		}
	}

	public static boolean isBetween(int number, int lowerBound, int upperBound) {
		return number >= lowerBound && number <= upperBound;
	}

	private static int getHashLineNumber(String data) {
		try {
			LineNumberReader lines = new LineNumberReader(new StringReader(data));
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				if (line.startsWith("-- sqlcl_snapshot")) {
					// getLineNumber has already moved past the line just read, so subtracting one
					// gives a 0-based index that matches the edit list's indices. If the marker is
					// the third line, getLineNumber returns 3 and this returns 2.
					return lines.getLineNumber() - 1;
				}
			}

		}catch(IOException ignore) {}
		// A file with no snapshot marker, or a read error, gives a line number no real edit
		// reaches, so every edit in that file counts as a real change.
		return 999999;
	}
	private static boolean isOrdsOrMle(String entryPath) {
		return FilenameUtils.wildcardMatch(entryPath, "**/src/database/*/ords/*")
		       || FilenameUtils.wildcardMatch(entryPath, "src/database/*/ords/*");
	}

	private static boolean isApexApplicationFiles(String entryPath) {
		return  FilenameUtils.wildcardMatch(entryPath, "**/src/database/*/apex_apps/*")
		        || FilenameUtils.wildcardMatch(entryPath, "src/database/*/apex_apps/*");
	}

	private static AbstractTreeIterator prepareTreeParser(Repository repo, String ref) throws IOException, GitAPIException {
		/** Prepare the comparison **/
		// from the commit we can build the tree which allows us to construct the TreeParser
		// noinspection Duplicates
		Ref head = repo.exactRef(ref);
		// exactRef needs a full ref name such as refs/heads/main; a short name gives null and
		// raises GitRefException.
		if (null == head) {
			throw new GitRefException(StageMessages.getString("NULL_GIT_REF"));
		}
		try (RevWalk walk = new RevWalk(repo)) {
			RevCommit commit = walk.parseCommit(head.getObjectId());
			RevTree tree = walk.parseTree(commit.getTree().getId());
			CanonicalTreeParser treeParser = new CanonicalTreeParser();
			try (ObjectReader reader = repo.newObjectReader()) {
				treeParser.reset(reader, tree.getId());
			}
			walk.dispose();
			return treeParser;
		}   
	}

	public static void displayUncommited(Repository repo, String projectRoot, ScriptRunnerContext ctx) throws GitAPIException {
		try (Git git = new Git(repo)) {
			Status status;
			if (projectRoot != null && !projectRoot.isEmpty()) {
				// The status is limited to the project folder, relative to the repository's
				// working root. An empty relative path means the project is the root, and status
				// then runs without a path filter.
				String project = repo.getWorkTree().toPath().relativize(Paths.get(projectRoot)).toString();
				if (!project.isEmpty()) {
					status = git.status().addPath(project).call();
				} else {
					status = git.status().call();
				}
			} else {
				status = git.status().call();
			}
			Set<String> added = status.getAdded();
			Set<String> changed = status.getChanged();
			if (!added.isEmpty() || !changed.isEmpty()) {
				GeneralMessages.generalMessage(ConsoleColors.YELLOW, "Changes to be committed");
				for (String add : added) {
					GeneralMessages.generalMessage(ConsoleColors.GREEN, "	added: " + add);
				}
				for (String change : changed) {
					GeneralMessages.generalMessage(ConsoleColors.GREEN, "	changed: " + change);
				}
				ctx.writeln("");
			}

			Set<String> missing = status.getMissing();
			Set<String> modified = status.getModified();

			if (!missing.isEmpty() || !modified.isEmpty()) {
				GeneralMessages.generalMessage(ConsoleColors.YELLOW, "Changes not staged for commit");

				for (String miss : missing) {
					GeneralMessages.generalMessage(ConsoleColors.RED, "	deleted: " + miss);
				}
				for (String modify : modified) {
					GeneralMessages.generalMessage(ConsoleColors.RED, "	modified: " + modify);
				}
				ctx.writeln("");
			}

			Set<String> removed = status.getRemoved();
			if (!removed.isEmpty()) {
				GeneralMessages.generalMessage(ConsoleColors.YELLOW, "Changes to be removed");
				for (String remove : removed) {
					GeneralMessages.generalMessage(ConsoleColors.RED, "	removed: " + remove);
				}
				ctx.writeln("");
			}

			// Only untracked folders are listed here; untracked individual files are not printed.
			GeneralMessages.generalMessage(ConsoleColors.YELLOW, " Untracked files:");
			Set<String> untrackedFolders = status.getUntrackedFolders();
			for (String untrack : untrackedFolders) {
				GeneralMessages.generalMessage(ConsoleColors.RED, "	" + untrack);
			}
		}
	}
	/**
	 * Detects the default branch for a Git repository located at the given path.
	 * <p>
	 * The method inspects the repository to determine the default branch using the following logic:
	 * <ol>
	 *     <li>If the repository has an {@code origin} remote, it checks the symbolic reference
	 *     {@code refs/remotes/origin/HEAD} and returns its target branch.</li>
	 *     <li>If no remote HEAD is found, it checks the current HEAD reference.</li>
	 *     <li>If neither are available or valid, it falls back to the default branch configured
	 *     in the project settings.</li>
	 * </ol>
	 *
	 * @param rootPath the root directory of the project containing the Git repository
	 * @return the name of the detected default branch, or the configured fallback branch if detection fails
	 * @throws GitRepoException if an I/O error occurs while accessing the repository
	 * @throws InterruptedException if the current thread is interrupted while waiting
	 */
	public static String detectDefaultBranch(Path rootPath) throws GitRepoException, InterruptedException {
		try (Git git = GitUtils.findGitRepo(rootPath.toFile())) {
			if (git != null) {
				Repository repo = git.getRepository();

				// Try origin/HEAD first
				Ref headRef = repo.findRef("refs/remotes/origin/HEAD");
				// origin/HEAD is used only when it is a symbolic ref pointing under
				// refs/remotes/origin/, and the branch is returned without that prefix.
				if (headRef != null && headRef.isSymbolic()) {
					String targetBranch = headRef.getTarget().getName();
					if (targetBranch.startsWith("refs/remotes/origin/")) {
						return targetBranch.substring("refs/remotes/origin/".length());
					}
				}

				// Fallback: current local HEAD
				Ref ref = repo.exactRef("HEAD");
				// A detached HEAD is not symbolic, so it falls through to the configured default.
				if (ref != null && ref.isSymbolic()) {
					String currentRef = ref.getTarget().getName();
					if (currentRef.startsWith("refs/heads/")) {
						return currentRef.substring("refs/heads/".length());
					}
				}
			}
		} catch (IOException e) {
			throw new GitRepoException(e);
		}
		//Otherwise fall back to the off chance we can't detect at all.
		return ProjectSettings.getSettingAsString("git.defaultBranch");
	}
}
