/*
 * Implements the Git commit command: it picks the files to commit, shows a dialog for the comment,
 * author, committer and bug tracking context, then commits once per working tree. doitImpl saves
 * dirty editors and gathers the operands. Selected folders are expanded to their uncommitted
 * files, or the repository root is used while committing a resolved conflict. It then adds the old
 * paths of renamed files and asks for confirmation before committing on a detached HEAD.
 * invokeCommandImpl and invokeCommandSilentlyImpl both reach invokeCommit, which groups URLs by
 * working tree, optionally stages unadded files, narrows the list to committable files and
 * commits. State shared across these steps is the per-instance _commitConflict cache, computed
 * once from the repository state, and the "git.structure-changed" command state property, which
 * gathers the committed URLs for postInvoke.
 */
package oracle.jdevimpl.vcs.git.cmd;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.composite.CompositeFileElementRegistry;
import oracle.ide.config.Preferences;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.jdeveloper.vcs.generic.CommandState;
import oracle.jdeveloper.vcs.generic.VCSProfile;
import oracle.jdeveloper.vcs.spi.VCSCancellable;
import oracle.jdeveloper.vcs.spi.VCSCommentsCustomizer;
import oracle.jdeveloper.vcs.spi.VCSDirectoryInvokableState;
import oracle.jdeveloper.vcs.spi.VCSException;
import oracle.jdeveloper.vcs.spi.VCSHashURL;
import oracle.jdeveloper.vcs.spi.VCSOptionsCustomizer;
import oracle.jdeveloper.vcs.spi.VCSPreferences;
import oracle.jdeveloper.vcs.spi.VCSRecentCommentsModel;
import oracle.jdeveloper.vcs.spi.VCSStatus;
import oracle.jdeveloper.vcs.spi.VCSStatusFilter;
import oracle.jdeveloper.vcs.tracking.VCSBugTrackingContext;
import oracle.jdeveloper.vcs.util.VCSComponents;
import oracle.jdeveloper.vcs.util.VCSFileSystemUtils;
import oracle.jdeveloper.vcs.util.VCSModelUtils;
import oracle.jdeveloper.vcs.util.VCSNavigableUtils;
import oracle.jdeveloper.vcs.util.VCSWindowUtils;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITRemUsers;
import oracle.jdevimpl.vcs.git.GITStatusResolver;
import oracle.jdevimpl.vcs.git.GITUser;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.cmd.custom.GITCommitCustomizer;
import oracle.jdevimpl.vcs.git.res.Resource;
import oracle.jdevimpl.vcs.xspi.VCSBugCommandState;
import oracle.jdevimpl.vcs.xspi.VCSBugComponents;
import oracle.jdevimpl.vcs.xspi.VCSBugTrackingManager;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRepositoryState;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.GitStatus;
import org.netbeans.libs.git.GitUser;

public class GITOperationCommit extends GITExtendedNodeAbstractOperation {

    /**
     * Passed to the superclass by the public constructor; subclasses supply their own id through
     * the protected constructor.
     */
    public static final String COMMAND_ID = "oracle.jdeveloper.git.commit";
        
    /**
     * Static, so one model and its recent comments are shared by every commit instance;
     * getRecentCommentsModel creates it on first use.
     */
    private static VCSRecentCommentsModel _recentCommentsModel;
    /**
     * Used by getOperands to keep only the not-yet-committed files found under the selected
     * folders.
     */
    protected static final GITStatusFilter _filter = new GITStatusNotCommited();

    public GITOperationCommit() {
        super(COMMAND_ID);
    }
    
    protected GITOperationCommit(String id) {
        super(id);
    }
    
    //-------------------------Properties-----------------------------------
    
    public static final VCSRecentCommentsModel getRecentCommentsModel() {
        // The first call creates the model and later calls return the same object, which
        // createOptionsCustomizer hands to each commit dialog.
        if (_recentCommentsModel == null) {
            _recentCommentsModel = new VCSRecentCommentsModel();
        }
        return _recentCommentsModel;
    }
    
    
    /**
     * Returns an appropriate command state for the command.
     *
     */
    protected CommandState createCommandState() {
        // Must be a VCSBugCommandState, because configureCommandState, createOperationDialogImpl,
        // getCommitComment and invokeCommit all cast the state to it to reach the bug context;
        // another type would fail with ClassCastException.
        return new VCSBugCommandState();
    }

    /**
     * Configures the fields of the specified command state and attaches
     * a bug tracking context for the selected locatables.
     *
     * @param commandState The command state whose fields will be configured.
     * @param invokableState The state of the directory structure corresponding
     *                       to the full paths.
     * @param timestamps   The timestamps passed on to the superclass.
     * @param locatables   The selected <tt>Locatable</tt>s that initiated this command.
     */
    protected void configureCommandState(CommandState commandState, VCSDirectoryInvokableState invokableState,
                                         Map timestamps, Locatable[] locatables) {
        // The superclass configures the state first; the bug context, labelled "Git" and pointing
        // at a URL taken from the selected locatables, is attached afterwards.
        super.configureCommandState(commandState, invokableState, timestamps, locatables);
        VCSBugTrackingContext context = new VCSBugTrackingContext("Git");
        context.setURL(getURLfromLocatable(locatables));

        ((VCSBugCommandState)commandState).setBugContext(context);
    }
    
    
    /**
     * Accepts the selection without the superclass check when the context element can have
     * children or the context node's URL is a repository root; these folder-like selections are
     * expanded later by getOperands.
     */
    protected boolean locatablesValid(VCSProfile profile) {
        Element elm = getContext().getElement();
        if (elm != null && elm.mayHaveChildren()) {
            return true; // not a locatable present
        }
        Node node = getContext().getNode();
        if (node != null && GITUtil.isReposRoot(node.getURL())) {
            return true;
        }
        return super.locatablesValid(profile);
    }

    /**
     * Returns the locatables that will be operated on. While committing a
     * resolved conflict the repository root is returned; when folders are
     * selected, their uncommitted contents plus the selected files are returned.
     */
    protected Locatable[] getOperands(VCSProfile profile) throws Exception {
        // During a resolved merge, rebase or cherry-pick the whole repository root is the operand,
        // so every resolved file is committed together.
        if (isCommitConflict()) {
            // add all files in conflict in the repository root during commit of conflict
            return getRootOperand(profile);
        }
        // With no folders selected, the operands are just the base class's selection.
        Collection<Locatable> flds = findFolders(profile);
        if (flds.isEmpty()) {
            return super.getOperands(profile);
        }

        Collection<Locatable> locs = new ArrayList<Locatable>();
        // Fills locs with the uncommitted locatables found under the selected folders, showing a
        // progress dialog while the walk runs.
        getFilteredCollectionWithProgress(
                locs,
                flds,
                _filter,
                Resource.get("COMMIT_ALL_PROGRESS_TITLE"),
                Resource.get("COMMIT_ALL_PROGRESS"));
        // add the selected files that are not directories
        Locatable[] fileLocs = super.getOperands(profile);
        // Selected directories are skipped here because their contents already came from the
        // folder walk; only plain files are appended after the folder results.
        for (Locatable loc : fileLocs) {
            if (!URLFileSystem.isDirectoryPath(loc.getURL())) {
                locs.add(loc);
            }
        }
        return locs.toArray(new Locatable[0]);
    }
    
    protected CommandState getCommandState(VCSProfile profile, Locatable[] locatables) throws Exception {
        CommandState state = super.getCommandState(profile, locatables);
        // A null state from the superclass means nothing to commit; the user is told so and the
        // null is still returned to the caller.
        if (state == null) // there are no files to commit
        {
            MessageDialog.information(
                    Ide.getMainWindow(),
                    Resource.get("INFO_NO_COMMITALL"),
                    Resource.get("INFO_NO_COMMITALL_TITLE"),
                    null);
        }
        return state;
    }
    
    @Override
    protected String getDialogHint() {
        // While committing a resolved conflict the dialog shows a dedicated hint instead of the
        // default one.
        if (isCommitConflict()) {
            return Resource.get("COMMIT_RESOLVE_CONFLICTS");
        }
        return super.getDialogHint();
    }    
    
    /**
     * Invokes the command.
     *
     * @param profile      The VCSProfile invoking the command.
     * @param commandState The state of the command.
     * @param parentUi     The parent UI component that invoked the command.
     * @param options      The options selected by the user for this command.  The format
     *                     of the options are defined by the profile.
     */
    protected boolean invokeCommandImpl(VCSProfile profile, CommandState commandState, Component parentUi, Map options) throws Exception {
            // The progress dialog pops up at once, cannot be cancelled by the user and closes
            // itself when finished.
            IndeterminateProgressMonitor progress =
                new IndeterminateProgressMonitor(
                    parentUi,
                    Resource.get("OPERATION_COMMIT_PROGRESS_TITLE"));
                progress.setMillisToPopup(0); // Show the dialog immediately.
                progress.setCloseOnFinish(true);
                progress.setCancellable(false);
                progress.start();
            try {
              return invokeCommit(profile, commandState, options, progress);
            } finally {
               // Runs in finally, so the progress dialog is closed even when invokeCommit throws.
               if (!progress.isCancelled()) { 
                    progress.finish();
               }   
            }              
    }

    
    /**
     * Invokes the command.
     *
     * @param profile      The VCSProfile invoking the command.
     * @param commandState The state of the command.
     * @param options      The options selected by the user for this command.  The format
     *                     of the options are defined by the profile.
     */
    protected boolean invokeCommandSilentlyImpl(VCSProfile profile, CommandState commandState, Map options) throws Exception {
            // Passes a null progress monitor; commit then treats the operation as never cancelled.
            return invokeCommit(profile, commandState, options, null);
    }

    
    /**
     * Invokes the command as defined by doit().
     *
     * @param profile      The VCSProfile invoking the command.
     */
    protected int doitImpl(VCSProfile profile) throws Exception {
        // When folders are selected, dirty nodes under them are saved first so that the status
        // walk in getOperands sees the saved content; any non-zero result aborts and is returned
        // unchanged.
        Collection<Locatable> flds = findFolders(profile);
        if (!flds.isEmpty()) { // commit all
            int stat = saveNodesIfDirty(flds.toArray(new Locatable[0]));
            if (stat != 0) {
                return stat;
            }
        }
        
        // Selected files are saved too; a non-zero save status again ends the command with that
        // value.
        Locatable[] locatables = getOperands(profile);
        int stat = saveNodesIfDirty(locatables);
        if (stat != 0) {
            return stat;
        }
        // find renamed files
        Collection<Locatable> renamed = getRenamedLocatables(profile, locatables);
        if (!renamed.isEmpty()) {
            for (Locatable loc : locatables) {
                renamed.add(loc);
            }
            locatables = renamed.toArray(new Locatable[0]);
        }
        // Returns 1 when the user declines to commit on a detached HEAD.
        if (!commitToDetachedHead(locatables)) {
            return 1;
        }
        return doitImplInvoke(profile, locatables);        
    }

    /**
     * Sets the options on the customizer provided for this command.
     *
     * @param profile    The VCSProfile invoking the command.
     * @param customizer The customizer for the command.
     */
    protected void setCommandSpecificCustomizerOptions(VCSProfile profile, VCSOptionsCustomizer customizer) {
        // Reads a pending comment stored under the profile ID plus ".pending_changes_comment"; for
        // a profile with ID P the key is P.pending_changes_comment.
        String id = profile.getID();
        String key = id + ".pending_changes_comment";
        String comment = (String)profile.getObject(key);
        if (comment != null) {
            Map m = new HashMap();
            // Pre-fills the dialog under "setting_comments", the same option getCommitComment
            // reads back at commit time.
            m.put("setting_comments", comment);
            customizer.setOptions(m);
        }
    }
    
    /**
     * Returns nodes for the old paths of renamed files among the locatables, or an empty
     * collection when none are renamed.
     */
    private Collection<Locatable> getRenamedLocatables(VCSProfile profile, Locatable[] locatables) throws Exception {
        Collection<Locatable> renamedLoc = new ArrayList<Locatable>();
        Collection<File> files = new ArrayList<File>();
        VCSStatusFilter filter = profile.getStatusFilter("filters.status.renamed");
        for (Locatable loc : locatables) {
            // The cheap cached status picks the candidates, so Git is queried only for files the
            // profile already marks as renamed.
            if (filter.accept((VCSStatus)profile.getPolicyStatusCache().get(loc.getURL()))) {
                files.add(new File(URLFileSystem.getPlatformPathName(loc.getURL())));
            }
        }
        if (!files.isEmpty()) {
            GitClient client = null;
            try {
                // Uses the repository of the first locatable; locatables is non-empty here because
                // at least one file was collected.
                client = GITClientAdaptor.getClient(locatables[0].getURL());
                GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("status");
                Map<File, GitStatus> status = client.getStatus(files.toArray(new File[0]), monitor);
                Iterator<File> it = status.keySet().iterator();
                while (it.hasNext()) {
                    File key = it.next();
                    GitStatus gStatus = status.get(key);
                    if (gStatus.isRenamed()) { // renamed
                        // A node for the old path makes the old file part of the commit alongside
                        // its new name.
                        Node node = NodeFactory.findOrCreate(URLFactory.newFileURL(gStatus.getOldPath()));
                        renamedLoc.add(node);
                    }
                }
            } finally {
                if (client != null) {
                    // Released in finally so the client is returned even when the status call
                    // throws.
                    client.release();
                }
            }
        }
        return renamedLoc;
    }

    
    //-------------------------protected methods-----------------------------------

    /**
     * Creates the options dialog for this command.
     *
     * @param customizer The customizer describing the command.
     * @return The options dialog.
     */
    protected JEWTDialog createOperationDialogImpl(Collection nodes, VCSOptionsCustomizer customizer, CommandState commandState) {
        // Stores the file selection panel; invokeCommit later commits only the locatables still
        // selected in it.
        setGITVersionOperationPanel(VCSComponents.createSelectFileListerComponent(nodes));
        JEWTDialog dialog = VCSBugComponents.createCommitOperationDialog(VCSWindowUtils.getCurrentWindow(), getDialogTitle(),
                                                                                   getDialogHint(), getGITVersionOperationPanel(),
                                                                                   customizer, getHelpTopicId(),
                                                                                   ((VCSBugCommandState)commandState).getBugContext());
        return dialog;
    }
    
    //-------------------------private methods-----------------------------------
    private boolean invokeCommit(VCSProfile profile, CommandState commandState, Map options, IndeterminateProgressMonitor progress) throws Exception {
        // Defaults to FALSE when the option is absent; createOptionsCustomizer sets it to TRUE
        // when the auto-add preference is on.
        Boolean commitNonStaged = (Boolean)options.get("commit-not-staged")==null?Boolean.FALSE:(Boolean)options.get("commit-not-staged");
        
        GITUser author = (GITUser)options.get("commit-author");
        GITUser commiter = (GITUser)options.get("commit-commiter");
        GitClient client = null;
        // Users are remembered only when the dialog supplied both an author and a committer.
        if (author != null && commiter != null) // remember the users
        {
            rememberUser(author, commiter);
        }
        
        GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("Commit");
        Locatable[] locs;
        if (getGITVersionOperationPanel() == null) // commit without the file selection panel
        {
            locs = commandState.getLocatables(); 
        }
        else {
            // Files the user unchecked in the panel are left out of the commit.
            locs = getGITVersionOperationPanel().getSelectedLocatables();            
        }
        // One monitor, with logging on, is reused for every working tree in the loop below.
        monitor.setLog(true);
        String comment = getCommitComment(commandState, options);
        // Groups URLs by repository root, so each group gets its own client and commit; files from
        // two repositories produce two commits with the same comment.
        Map<VCSHashURL, Collection<URL>> wtUrls = sortByWorkTree(locs);            
        Iterator<VCSHashURL> it = wtUrls.keySet().iterator();
        while (it.hasNext()) {
            try {
                VCSHashURL root = it.next();
                Collection<URL> urls = wtUrls.get(root);
                client = GITClientAdaptor.getClient(root.getURL());
                Collection<URL> processed = getProcessedUrlsNotifier(commandState);
                CommitInfo info = commit(urls.toArray(new URL[0]), monitor, client, comment, commitNonStaged, author, commiter, progress);
                processed.addAll(info._urls);
                // The first successful working tree stores its URL collection as the property;
                // later ones add to it, so postInvoke sees the union.
                if (commandState.getProperty("git.structure-changed") == null) {
                    commandState.setProperty("git.structure-changed", processed);
                } else {
                    Collection total = (Collection)commandState.getProperty("git.structure-changed");
                    total.addAll(processed);
                }
                // update bug status
                VCSBugTrackingManager.getInstance().updateOnCommit(((VCSBugCommandState)commandState).getBugContext(), info._urls, (String)options.get("setting_comments"), info._commitId, info._author, info._time);
            } catch (GitException ge) {
                // Both failure kinds are logged and rethrown under one commit error message; the
                // loop stops at the first failing working tree, while commits already made in
                // earlier trees stay.
                GITProfile.getQualifiedLogger(GITOperationCommit.class.getName()).warning(ge.getMessage());
                throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_COMMIT_ERROR"), ge);
            } catch (GITProcessException gitpe) {
                GITProfile.getQualifiedLogger(GITOperationCommit.class.getName()).warning(gitpe.getMessage());
                throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_COMMIT_ERROR"), gitpe);
            } finally {
                // Setting client to null means that, if getClient throws in the next iteration,
                // finally does not release the previous client a second time.
                if (client != null) {
                    client.release();
                    client = null;
                }
            }
        }
        return true;        
    }
    
    /**
     * Builds the final message from the dialog comment and any bug tracking message; with comment
     * C and message M it yields "C\nM" when the message goes below and "M\nC" otherwise.
     */
    private String getCommitComment(CommandState commandState, Map options) {
        String comment = (String)options.get("setting_comments");
        VCSBugTrackingContext tracking = ((VCSBugCommandState)commandState).getBugContext();
        if (tracking != null && tracking.getMessage() != null) {
            if (tracking.isMessageBelow()) {
                comment = (String)options.get("setting_comments") + "\n" + tracking.getMessage();
            } else {
                comment = tracking.getMessage() + "\n" + (String)options.get("setting_comments");
            }
        }
        return comment;
    }
    
    /**
     * Adds the author and committer to the remembered lists only when they are not already among
     * the users configured for the client root.
     */
    private void rememberUser(GITUser author, GITUser commiter) {                
            URL root = GITUtil.getClientRoot();
            List<GITUser> users = GITUtil.getUserList(root);
            if (!users.contains(author)) {
                GITRemUsers.addAuthor(author);
            }
            if (!users.contains(commiter)) {
                GITRemUsers.addCommiter(commiter);
            }
    }
    
    protected VCSOptionsCustomizer createOptionsCustomizer(Collection<Locatable> nodes) {
        // Duplicate or nested URLs are coalesced before being given to the customizer as its
        // context URLs.
        URL[] urls = VCSFileSystemUtils.coalesceURLs(VCSModelUtils.convertNodesToURLs(nodes));
        // The commit panel is built with the negated conflict flag, so its setup differs between
        // normal and conflict-resolving commits.
        VCSCommentsCustomizer customizer = new VCSCommentsCustomizer("oracle.jdeveloper.git", new GITCommitCustomizer(!isCommitConflict()));
        customizer.setShowReuseCommentsOption(false);
        customizer.setRecentCommentsModel(getRecentCommentsModel());

        customizer.setShowTemplatesAndCommentsCombo(true);
        customizer.setTemplatesSettingsPath(VCSNavigableUtils.getSystemNavigablePath(Resource.get("VCS_SHORT_NAME"), new String[]{VCSCommentsCustomizer.COMMENT_TEMPLATES_NAVIGABLE_LABEL}));
        customizer.setContextURLs(urls);
        
        Map options = new HashMap();
        // Pre-selects staging of unadded files when the Git auto-add preference is enabled.
        if (isAutoAddFiles()) {
            options.put("commit-not-staged", Boolean.TRUE);
        }
        URL root = GITUtil.getClientRoot();
        // Configured user details are offered only when a client root exists; remembered authors
        // and committers are always offered.
        if (root != null) {
            List<GITUser> authorList = GITUtil.getUserList(root);
            options.put("user-details", authorList);
        }
        options.put("remember-authors", GITRemUsers.getAuthors());
        options.put("remember-commiters", GITRemUsers.getCommiters());

        customizer.setOptions(options);
        return customizer;
    }
    
    @Override
    protected void postInvoke(VCSProfile profile, CommandState commandState) throws Exception {
        // The property is filled by invokeCommit, so it is null when no working tree was
        // committed.
        Collection<URL> eventUrls = (Collection<URL>)commandState.getProperty("git.structure-changed");
        if (eventUrls == null) { // error occurred, no post invoke
            return;
        }
        // An empty result outside a conflict commit shows an information dialog and skips the
        // superclass post-processing.
        if (eventUrls.isEmpty() && !_commitConflict) {
            MessageDialog.information(
                    Ide.getMainWindow(),
                    Resource.get("INFO_COMMIT_NO_FILES"),
                    Resource.get("INFO_COMMIT_NO_FILES_TITLE"),
                    null);
            return;
        }
        super.postInvoke(profile, commandState);
    }
    

    
    /**
     * Commits one working tree: it optionally stages unadded files, narrows to committable files
     * (or takes all of them during a conflict commit), commits, and returns the commit time,
     * committer, revision and modified URLs.
     */
    private CommitInfo commit(URL[] urls, GITCommandProgressMonitor monitor, GitClient client, String comment, Boolean commitNonStaged, GITUser author, GITUser commiter, final IndeterminateProgressMonitor progress) throws Exception, Exception {
        CommitInfo cInfo = new CommitInfo();
        Collection<File> files = GITUtil.convertURLToFile(urls);
        // Starts empty so that callers can addAll safely even when the revision reports no
        // modified files.
        cInfo._urls = Collections.emptyList();

        if (commitNonStaged) {
           // Cancellation follows the progress dialog; with a null progress, as on the silent
           // path, the add step is never cancelled.
           VCSCancellable cancellable = new VCSCancellable(){
               public boolean isCancelled() {
                   return progress != null && progress.isCanceled();
               }
               
           };
            monitor.setOperation("add");
            
            // Only files the add filter reports as unadded are staged; others are left as they
            // are.
            Collection<Locatable> toAdd = getFilteredCollection(urls, new GITOperationAdd.GitStatusUnadded(), cancellable);           
            if (!toAdd.isEmpty()) {
                Collection<File> addFiles = GITUtil.convertLocatableToFile(toAdd.toArray(new Locatable[0]));
                updateProgress(progress, Resource.get("COMMIT_PROGRESS_ADD"));                
                client.add(addFiles.toArray(new File[0]), monitor);
                // the Git library's add passes over a file deleted in the working tree: its removal is staged
                List<File> gone = new ArrayList<File>();
                for (File file : addFiles) {
                    if (!file.exists()) {
                        gone.add(file);
                    }
                }
                if (!gone.isEmpty()) {
                    client.remove(gone.toArray(new File[0]), true, monitor);
                }
            }
        }
        Collection<File> cmFiles;
        if (isCommitConflict()) {
            cmFiles = files; // commit cannot filter files while in conflict resolve commit            
        } else {
            cmFiles = getCommitFiles(client, files);
        }
        if (!cmFiles.isEmpty()) {
            monitor.setOperation(Resource.get("COMMIT_OPERATION"));
            // Stops before committing if the earlier add or remove step recorded an error on the
            // shared monitor.
            if (monitor.getError() != null) {
                throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_COMMIT_ERROR"), monitor.getError());
            }
            updateProgress(progress, Resource.get("COMMIT_PROGRESS_COMMIT"));            
            // Author and committer fall back to the client's configured user when the dialog gave
            // none.
            GitUser gAuthor = author!=null?new GitUser(author.getName(), author.getEmail()):client.getUser();
            GitUser gCommiter = commiter!=null?new GitUser(commiter.getName(), commiter.getEmail()):client.getUser();            
            GitRevisionInfo info = client.commit(cmFiles.toArray(new File[0]), comment, gAuthor, gCommiter, monitor);
            // The library may report a failure through the monitor rather than by throwing, so the
            // monitor is checked again after the commit.
            if (monitor.getError() != null) {
                throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_COMMIT_ERROR"), monitor.getError());
            }
            Map<File, GitRevisionInfo.GitFileInfo> modified = info.getModifiedFiles();
            cInfo._time = info.getCommitTime();
            // The committer, not the author, is recorded as the author for the bug tracking
            // update.
            cInfo._author = info.getCommitter().toString();
            cInfo._commitId = info.getRevision();
            if (modified != null) {
                Collection<URL> mdurls = new ArrayList<URL>();
                Iterator<File> it = modified.keySet().iterator();
                // The modified file keys become file URLs, which feed both the structure-changed
                // set and the bug tracking update.
                while(it.hasNext()) {
                    mdurls.add(URLFactory.newFileURL(it.next()));
                }
                cInfo._urls = mdurls;                
            }
            return cInfo;
        } else {
            // no files to be committed
            GITProfile.getQualifiedLogger(GITOperationCommit.class.getName()).warning(Resource.get("INFO_COMMIT_NO_FILES"));
            // invokeCommit does not catch a VCSException, so "no files" ends the whole command
            // rather than moving on to the next working tree.
            throw new VCSException(Resource.get("INFO_COMMIT_NO_FILES_TITLE"), Resource.get("INFO_COMMIT_NO_FILES"));
        }
    }
    
    /**
     * Null until isCommitConflict first runs; the result is then cached for the life of this
     * instance.
     */
    private Boolean _commitConflict;

    protected boolean isCommitConflict() {
        if (_commitConflict != null) {
              return _commitConflict;
        }
        // Set to FALSE before any check, so an early return or a GitException leaves a cached
        // false and Git is not queried again.
        _commitConflict =  Boolean.FALSE;
        Context context = getContext();
        GitClient client = null;
        try {
            URL url = getUrlFromContext(context);
            if (url != null) {
                client = GITClientAdaptor.getClient(url);
                if (client == null) {
                   return false; // not under VCS control
                }
                GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("getRepositoryState");
                GitRepositoryState state = client.getRepositoryState(monitor);
                // A resolved merge, an active rebase or a resolved cherry-pick counts as a
                // conflict commit; every other state stays false.
                if (state == GitRepositoryState.MERGING_RESOLVED || state == GitRepositoryState.REBASING || state == GitRepositoryState.CHERRY_PICKING_RESOLVED) {
                    _commitConflict = Boolean.TRUE; // commit of a resolved conflict
                }
            }
        } catch (GitException e) {
            GITProfile.getQualifiedLogger(GITOperationCommit.class.getName()).warning("cannot determine repository state " + e.getLocalizedMessage());
        } finally {
            if (client != null) {
                client.release();
            }
        }
        return _commitConflict;
    }
    
    /**
     * Tries the context node, then a locatable element, then the first composite file URL, and
     * returns null when none gives a URL.
     */
    private URL getUrlFromContext(Context context) {
        Node node = context.getNode();
        if (node != null) {
            return node.getURL();
        }
        Element elm = context.getElement();
        if (elm != null && elm instanceof Locatable) {
            return ((Locatable)elm).getURL();
        }
        URL[] compositeFileUrls = CompositeFileElementRegistry.getCompositeFileURLs(elm);
        if (compositeFileUrls != null && compositeFileUrls.length > 0) {
            return compositeFileUrls[0];
        }
        return null;        
    }
    
    
    
    /**
     * Keeps files that are renamed, deleted, or added or modified by GITStatusResolver's rules;
     * files staged with no later edits (index-to-tree normal, head-to-tree modified or added); and
     * files changed in all three comparisons. Any other file passed in is left out.
     */
    private Collection<File> getCommitFiles(GitClient client, Collection<File> files) throws GitException {
        Collection<File> clFile = new ArrayList<File>();        
        GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("status");
        Map<File, GitStatus> status = client.getStatus(files.toArray(new File[0]), monitor);
        for(File file : status.keySet()) {
            GitStatus stat = status.get(file);
            if (stat.isRenamed()) {
                clFile.add(file);
            } else if (GITStatusResolver.isDeleted(stat)) {
                clFile.add(file);
            } else if (GITStatusResolver.isAddedModified(stat)) {
                clFile.add(file);
            } else if (stat.getStatusIndexWC().equals(GitStatus.Status.STATUS_NORMAL) &&
                    (stat.getStatusHeadWC().equals(GitStatus.Status.STATUS_MODIFIED)||stat.getStatusHeadWC().equals(GitStatus.Status.STATUS_ADDED))) {
                clFile.add(file);
            } else if (stat.getStatusIndexWC().equals(GitStatus.Status.STATUS_MODIFIED) &&
                    stat.getStatusHeadWC().equals(GitStatus.Status.STATUS_MODIFIED) &&
                    stat.getStatusHeadIndex().equals(GitStatus.Status.STATUS_MODIFIED)) {
                clFile.add(file);

            } 
        }
        return clFile;
    }
    
        protected boolean isAutoAddFiles() {
            // Reads the auto-add preference stored for the Git profile id.
            return VCSPreferences.getInstance(Preferences.getPreferences(), "oracle.jdeveloper.git").getAutoAddFiles();
        }
    
    private boolean filesOnStageIndex(Locatable[] locs) {
        return false;
    }
    
    /**
     * Carries a commit's results from commit back to invokeCommit for the structure-changed
     * property and the bug tracking update.
     */
    private class CommitInfo {
        Collection<URL> _urls;
        long _time;
        String _author;
        String _commitId;        
    }

    /**
     * Returns true, meaning go ahead, for an empty selection or an attached branch; otherwise it
     * returns the user's answer to a confirmation.
     */
    protected boolean commitToDetachedHead(Locatable[] locatables) {
        if (locatables.length == 0) {
            return true;
        }
        URL root = GITUtil.getRootContaining(locatables[0].getURL());
        Map<String, GitBranch> branches = GITUtil.getBranches(root, false);
        GitBranch active = GITUtil.getActiveBranch(branches);
        // Only the repository of the first locatable is checked; an active branch named "(no
        // branch)" is treated as a detached HEAD.
        if (active != null && active.getName().equals("(no branch)")) {
            return MessageDialog.confirm(
                    VCSWindowUtils.getCurrentWindow(),
                    Resource.get("COMMIT_HEAD_MSG"),
                    Resource.get("COMMIT_HEAD_TITLE"),
                    null);
        }
        return true;
    }
}
