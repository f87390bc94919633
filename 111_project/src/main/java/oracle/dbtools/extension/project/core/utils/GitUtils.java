package oracle.dbtools.extension.project.core.utils;

import oracle.dbtools.extension.opm.utils.ConsoleColors;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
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
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.dircache.DirCacheIterator;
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

/**
 * This class provides some useful methods to handle the diff/merge process and
 * the stage changes.
 * 
 *
 */
public class GitUtils {

    private GitUtils() {
    }

	public static final String ERRORS = "ERROR";
	public static final String TOBECOMMITED = "TOBECOMMITED";
	public static final String STAGEDFORCOMMIT = "STAGEDFORCOMMIT";
	
	public static final String UNTRACKED = "untracked"; 
	public static final String COMMITTED = "commited";
	public static final String STAGED = "staged";

    /**
     * This method locates the Git repository containing the given path and opens it,
     * retrying a few times if the repository directory is not found yet.
     * 
     * @param path
     * @return
     * @throws InterruptedException
     * @throws IOException
     */
    public static Git findGitRepo(File path) throws InterruptedException, IOException {
    	File dir = null;
        Git git = null;
        FileRepositoryBuilder repositoryBuilder = new FileRepositoryBuilder();
        repositoryBuilder.findGitDir(path);
    	// findGitDir searches only once, so every retry reads the same builder result; each pass
    	// sleeps 200 ms, even the pass that succeeds, so at most five passes take about one
    	// second.
    	for (int count = 0; dir == null && count < 5; count++) {
            dir = repositoryBuilder.getGitDir();
            // wait 200ms before another attempt:
            Thread.sleep(200);
        }
        // A null result means no Git directory was found above the path; callers must handle a
        // null Git rather than an exception.
        if (dir != null) {
            git = openRepo(dir);
        }
        return git;
    }

    /**
     * This method initialize a repository from an existing folder
     * 
     * @param repoDir
     * @return
     * @throws IOException
     */
    public static Git openRepo(File repoDir) throws IOException {
        // setMustExist(true) makes build fail with an IOException when repoDir is not an existing
        // repository, instead of creating an empty one.
        Repository repo = new FileRepositoryBuilder().setMustExist(true).setGitDir(repoDir)
                .build();
        return new Git(repo);
    }

    /**
     * The method returns the name of the current Git branch
     * 
     * @param git
     * @return
     * @throws GitAPIException
     * @throws IOException
     */
    public static String getCurrentBranchName(Git git) throws GitAPIException, IOException {
        Optional<Ref> ref = findCurrentBranch(git);
        return ref.map(Ref::getName).orElse(null);
    }

    /**
     * This method returns a Git ref for the current branch
     * 
     * @param git
     * @return
     * @throws IOException
     * @throws GitAPIException
     */
    public static Optional<Ref> findCurrentBranch(Git git) throws IOException, GitAPIException {
        // getFullBranch returns the full ref name such as refs/heads/main, which matches the names
        // returned by branchList; on a detached HEAD it is a commit id, so no branch matches and
        // the result is empty.
        String currentBranch = git.getRepository().getFullBranch();
        // ListMode.ALL includes remote-tracking branches, but only the ref equal to HEAD's full
        // name is kept.
        return git.branchList().setListMode(ListBranchCommand.ListMode.ALL).call().stream()
                .filter(e -> e.getName().equals(currentBranch)).findFirst();
    }
    
    /**
     * This method prints a specific diff on console
     * @param diff
     * @param ctx
     */
    public static void printDiff(DiffEntry diff, ScriptRunnerContext ctx) {
        System.out.print("Diff: ");
        System.out.print(diff.getChangeType() + " ");
        // Renames and copies show both paths as "old -> new"; other changes show one path.
        ctx.writeln(diff.getOldPath().equals(diff.getNewPath()) ? diff.getNewPath()
                : diff.getOldPath() + " -> " + diff.getNewPath());

    }

    /**
     * This method is used to list differences between two branches: a working branch and the master one.
     * The differences are returned grouped by change type.
     * @param repo
     * @param branch
     * @param master
     * @return
     * @throws ChangelogGenerationException
     */
    public static Map<String, LinkedList<DbDiffObject>> diffBranches(Repository repo, String branch,
            String master) throws ChangelogGenerationException  {
        HashMap<String, LinkedList<DbDiffObject>> diffs = new HashMap<>();
        // The setting chooses the "new" side of the diff: the working tree, a committed branch, or
        // the index; any other value fails below.
        String PROCESS = ProjectSettings.getSettingAsString("stage.changeSelection");
        Git git = new Git(repo);
    
		try {
		      AbstractTreeIterator newTree;
	            // The master side is always a committed tree, so with untracked or staged the diff
	            // also picks up working-tree or index changes not yet committed.
	            if (PROCESS.equalsIgnoreCase(UNTRACKED)){
	                newTree = new FileTreeIterator(git.getRepository());
	            } else if (PROCESS.equalsIgnoreCase(COMMITTED)){
	                newTree = GitUtils.prepareTreeParser(git.getRepository(), branch);
	            } else if (PROCESS.equalsIgnoreCase(STAGED)){
	                newTree =  new DirCacheIterator(git.getRepository().readDirCache());
	            } else {
	                throw new ChangelogGenerationException(StageMessages.get("BAD_DIFF_PROCESS"));
	            }

	            ProjectConfig.ctx.writeln("");
	            ProjectConfig.ctx.writeln(StageMessages.get("DIFF_HEADER"));
	            ProjectConfig.ctx.writeln(ConsoleColors.YELLOW.code + StageMessages.get("MASTER_BRANCH") + "\t" + master + ConsoleColors.RESET.code);
	            ProjectConfig.ctx.writeln(ConsoleColors.GREEN.code + StageMessages.get("WORKING_BRANCH") + "\t" + branch + ConsoleColors.RESET.code);
	            ProjectConfig.ctx.writeln("");

			// master must be an exact full ref name such as refs/heads/main; a short name makes
			// prepareTreeParser throw GitRefException.
			AbstractTreeIterator masterTreeIterator = prepareTreeParser(repo, master);
			
			TreeFilter sqlFilter = PathSuffixFilter.create(".sql");
            TreeFilter plsFilter = PathSuffixFilter.create(".pls");
            TreeFilter pkbFilter = PathSuffixFilter.create(".pkb");
            TreeFilter pksFilter = PathSuffixFilter.create(".pks");
            TreeFilter trgFilter = PathSuffixFilter.create(".trg");
			
			TreeFilter FileSuffixListFilter[] = {sqlFilter,plsFilter,pkbFilter,pksFilter,trgFilter};
            // A path passes when it ends in any one of the five SQL or PL/SQL suffixes.
            TreeFilter orFilter = OrTreeFilter.create(FileSuffixListFilter);
            
            // restrict the diff to the src folder of the current project
            String relativePath = Paths.get(repo.getDirectory().toPath()
                    .getParent().relativize(ProjectConfig.getCurrentWorkingProjectRoot()).toString(),"src").toString();
            TreeFilter srcFilter = PathFilter.create(relativePath);
            
            // PathFilter matches the path and its children, so this drops a top-level apex_app
            // folder and all below it.
            TreeFilter apexFilter =  PathFilter.create("apex_app").negate();
            
            List<TreeFilter> filters = new ArrayList<>();
            filters.add(apexFilter);
            filters.add(srcFilter);
            filters.add(orFilter);
            
             // AndTreeFilter requires all three: not under top-level apex_app, under the project
             // src folder, and with a listed suffix.
             List<DiffEntry> entries = git.diff().setOldTree(masterTreeIterator).setNewTree(newTree)
                    .setPathFilter(AndTreeFilter.create(filters)).call();
			

			for (DiffEntry entry : entries) {
			    String branchFileContent = null;
			    String masterFileContent = null;
			    if (ProjectConfig.isDebug()) {
			        printDiff(entry,ProjectConfig.ctx);
			    }
                // This also skips entries with apex_app anywhere in either path, which the path
                // filter above does not cover.
                if(!entry.getNewPath().contains("apex_app") && !entry.getOldPath().contains("apex_app"))  {     
                    // Keys are DiffEntry.ChangeType names such as ADD, MODIFY, DELETE, RENAME,
                    // COPY; a list exists only for types that occurred.
                    if (!diffs.containsKey(entry.getChangeType().toString())) {
                        diffs.put(entry.getChangeType().toString(), new LinkedList<DbDiffObject>());
                    }
                    
                    // The master content is read from the old blob in the object database, not
                    // from disk.
                    if ("DELETE".equalsIgnoreCase(entry.getChangeType().toString()) || "MODIFY".equalsIgnoreCase(entry.getChangeType().toString())) {
                        ObjectLoader loader = repo.open(entry.getOldId().toObjectId());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        loader.copyTo(baos);
                        masterFileContent = baos.toString(StandardCharsets.UTF_8);
                    }

                    
                    // The new content is read from the work tree file in untracked mode and from the
                    // compared tree (the entry's new id) in committed or staged mode; for a file
                    // missing on disk it stays null.
                    if ("ADD".equalsIgnoreCase(entry.getChangeType().toString()) || "MODIFY".equalsIgnoreCase(entry.getChangeType().toString())) {
                        String filePath = entry.getNewPath();
                        Path file = Paths.get(repo.getWorkTree().getAbsolutePath(), filePath);
                        if (!PROCESS.equalsIgnoreCase(UNTRACKED)) {
                            ByteArrayOutputStream branchOut = new ByteArrayOutputStream();
                            repo.open(entry.getNewId().toObjectId()).copyTo(branchOut);
                            branchFileContent = branchOut.toString(StandardCharsets.UTF_8);
                        } else if (Files.exists(file) && Files.isRegularFile(file)) {
                            branchFileContent = Files.readString(file, StandardCharsets.UTF_8);
                        }
                    }
                    
                    // For RENAME and COPY both contents stay null.
                    DbDiffObject obj = new DbDiffObject(entry, branchFileContent, masterFileContent);
                    diffs.get(entry.getChangeType().toString()).add(obj);
                }
			}
		} catch (IOException | GitAPIException io) {
			// IOException and GitAPIException are wrapped so callers handle a single exception
			// type.
			throw new ChangelogGenerationException(io.getMessage(), io);
		}

        return diffs;
    }

    /**
     * This utility method builds a tree parser for the commit the given exact ref name points to.
     * 
     * @param repo
     * @param ref
     * @return
     * @throws IOException
     * @throws GitAPIException
     */
	private static AbstractTreeIterator prepareTreeParser(Repository repo, String ref) throws IOException, GitAPIException {
		// exactRef does not resolve short names; a missing ref is reported as GitRefException.
		Ref head = repo.exactRef(ref);
		if (null == head) {
		    throw new GitRefException(StageMessages.getString("NULL_GIT_REF"));
		}
		try (RevWalk walk = new RevWalk(repo)) {
			RevCommit commit = walk.parseCommit(head.getObjectId());
			RevTree tree = walk.parseTree(commit.getTree().getId());
	
			CanonicalTreeParser treeParser = new CanonicalTreeParser();
			try (ObjectReader reader = repo.newObjectReader()) {
				// The parser keeps the tree data it read at reset, so closing the reader
				// afterwards is fine.
				treeParser.reset(reader, tree.getId()); 
			}	
			walk.dispose();
	
			return treeParser;
		}
	}
    
    /**
     * This method displays in a nice format the differences between a branch
     * content and the jgit repository. 
     * Uncommited changes are verbosely display on console
     * a different color is used to display staged and unstaged changes and
     * a notification is given for untracked files
     * 
     * @param repo
     * @param projectRoot
     * @param ctx
     * @throws GitAPIException
     */
    public static void displayUncommited(Repository repo, String projectRoot, ScriptRunnerContext ctx) throws GitAPIException {
    	try (Git git = new Git(repo)) {
    
    		String project;
    		Status status;

    		if (projectRoot != null && !projectRoot.isEmpty()){
    			// The status is limited to the project's folder relative to the work tree; an
    			// empty relative path means the project is the work tree itself, and then the full
    			// status is used.
    			project = Paths.get(repo.getDirectory().getParent()).relativize(Paths.get(projectRoot)).toString();

    			if (!project.isEmpty()){
    				status = git.status().addPath(project).call();
    			}
    			else{
    				status = git.status().call();
    			}
    		} else {
    			status = git.status().call();
    		}
    
    		/*
    		 ADDED    File added to the index (a merge stage 0 entry).
    		 CHANGED  File in index is different from the one in HEAD.
    		 CONFLICTING   A file is in conflict.
    		 IGNORED  File is entry in .gitignore.
    		 MISSING  File in index but no longer in working tree.
    		 MODIFIED File changed both in HEAD and index (or working tree).
    		 REMOVED  File removed from index (still exists in working tree as untracked)
    		 UNTRACKED   File is not present in the index.
    		 */

    		Set<String> added = status.getAdded();
    		Set<String> changed = status.getChanged();
    		if (!added.isEmpty() || !changed.isEmpty()){
    			GeneralMessages.generalMessage(ConsoleColors.YELLOW , "Changes to be committed");
    			for (String add : added) {
    				GeneralMessages.generalMessage(ConsoleColors.GREEN, "\tadded: " + add);
    			}
    			for (String change : changed) {
    				GeneralMessages.generalMessage(ConsoleColors.GREEN, "\tchanged: " + change);
    			}
    			ctx.writeln("");
    		}

    		Set<String> missing = status.getMissing();
    		Set<String> modified = status.getModified();
    		if (!missing.isEmpty() || !modified.isEmpty()){
    			GeneralMessages.generalMessage(ConsoleColors.YELLOW , "Changes not staged for commit");
    			for (String miss : missing) {
    				GeneralMessages.generalMessage(ConsoleColors.RED, "\tdeleted: " + miss);
    			} 
    			for (String modify : modified) {
    				GeneralMessages.generalMessage(ConsoleColors.RED, "\tmodified: " + modify);
    			}
    			ctx.writeln("");
    		}

    		Set<String> removed = status.getRemoved();

    		if (!removed.isEmpty()) {
    			GeneralMessages.generalMessage(ConsoleColors.YELLOW , "Changes to be removed");
    			for (String remove : removed) {
    				GeneralMessages.generalMessage(ConsoleColors.RED, "\tremoved: " + remove);
    			}
    			ctx.writeln("");
    		}

    		// This header is always printed, even when there are no untracked folders; untracked
    		// single files are not listed.
    		GeneralMessages.generalMessage(ConsoleColors.YELLOW , " Untracked files:");
    		Set<String> untrackedFolders = status.getUntrackedFolders();
    		for (String untrack : untrackedFolders) {
    			GeneralMessages.generalMessage(ConsoleColors.RED, "\t" + untrack);
    		}
    	}
    }


}
