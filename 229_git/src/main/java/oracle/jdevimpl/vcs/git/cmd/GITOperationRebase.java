/*
 * Runs a Git rebase of the active branch onto a chosen revision, built on the merge operation's
 * options and command flow. Before starting, invokeCommand asks the repository for its state. If a
 * rebase is already in progress, it shows a dialog whose buttons continue, skip or abort that
 * rebase instead of starting a new one. getBranchRevisionOptions records the active branch in
 * _activeBranch, which later drives the dialog hint and the common-ancestor lookup. After a rebase
 * step, the files modified by commits from that ancestor up to the target revision are collected
 * and set as the command's processed URLs.
 */
package oracle.jdevimpl.vcs.git.cmd;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.model.Locatable;
import oracle.ide.net.URLFactory;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.vcs.generic.CommandState;
import oracle.jdeveloper.vcs.generic.VCSProfile;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRebaseResult;
import org.netbeans.libs.git.GitRepositoryState;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.SearchCriteria;

public class GITOperationRebase extends GITOperationMerge {

    public final static String COMMAND_ID = "oracle.jdeveloper.git.rebase";
    /**
     * Set from the "Git-active-branch" option each time branch revision options are built. While
     * it is null, the merge hint is shown, no ancestor is looked up, and the processed list stays
     * empty.
     */
    private String _activeBranch;

    public GITOperationRebase() {
        super(COMMAND_ID);
    }

    public GITOperationRebase(String comandId) {
        super(comandId);
    }


    @Override
    protected Map<String, Object> getBranchRevisionOptions(URL root, String branch, boolean useTracking) throws GitException, GITProcessException {
        // Passes true for useTracking whatever the caller asked, so tracking is always used when
        // building rebase options.
        Map<String, Object> options = super.getBranchRevisionOptions(root, branch, true);
        _activeBranch = (String) options.get("Git-active-branch");
        return options;
    }

    @Override
    protected boolean invokeCommand(VCSProfile profile, CommandState commandState) throws Exception {
        Collection<Locatable> nodes = Arrays.asList(commandState.getLocatables());
        // A repository already mid-rebase is sent to the pending-rebase dialog. Returning true
        // reports the command as handled without entering the merge flow.
        if (isRebasing(nodes)) {
            JEWTDialog dialog = rebaseNotCompleteDialog(nodes);
            dialog.runDialog();
            dialog.dispose();
            return true;
        } else {
            return super.invokeCommand(profile, commandState);
        }
    }

    /**
     * Only the first node's repository root is used, so nodes must be non-empty.
     */
    private JEWTDialog rebaseNotCompleteDialog(Collection<Locatable> nodes) {
        Locatable[] loc = nodes.toArray(new Locatable[0]);
        URL root = GITUtil.getRootContaining(loc[0].getURL());
        RebaseDialog rebase = new RebaseDialog(root);
        return rebase.createDialog();
    }

    /**
     * Returns true only when the client reports REBASING. A GitException counts as not rebasing,
     * so the normal command proceeds. The client is released in every case.
     */
    private boolean isRebasing(Collection<Locatable> nodes) {
        Locatable[] loc = nodes.toArray(new Locatable[0]);
        URL root = GITUtil.getRootContaining(loc[0].getURL());
        GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("RepositoryState");
        GitClient client = null;
        try {
            client = GITClientAdaptor.getClient(root);
            GitRepositoryState state = client.getRepositoryState(monitor);
            if (!state.equals(GitRepositoryState.REBASING)) {
                return false;
            }
        } catch (GitException e) {
            return false;
        } finally {
            if (client != null) {
                client.release();
            }
        }
        return true;
    }

    /**
     * Reads the target revision and repository root from the "Git-use-revision" and
     * "Git-local-root" options. It then starts the rebase with BEGIN and stores the changed files
     * as the processed URLs.
     */
    @Override
    protected boolean invokeCommandImpl(VCSProfile profile, CommandState commandState, Component parentUi, Map options) throws Exception {
        String revision = (String) options.get("Git-use-revision");
        URL root = (URL) options.get("Git-local-root");
        Collection<URL> processed = rebase(GitClient.RebaseOperationType.BEGIN, root, revision);
        setProcessedUrls(commandState, processed.toArray(new URL[0]));
        return true;
    }

    @Override
    protected String getDialogHint() {
        // When the active branch is known, the hint names it. Otherwise it falls back to the merge
        // hint.
        return _activeBranch != null ?
                Resource.format("OPERATION_REBASE_DIALOG_HINT", _activeBranch) :
                super.getDialogHint();
    }

    @Override
    protected String getErrorTitle() {
        return Resource.get("REBASE_FAILED_TITLE");
    }

    @Override
    protected String getDialogTitle() {
        return Resource.get("OPERATION_REBASE_DIALOG_TITLE");
    }

    @Override
    protected String getHelpTopicId() {
        return "f1_gitrebase_html";
    }

    /**
     * Runs one rebase step of the given type against root. Conflicts and failures from the result
     * are stored through setConflicts and setFailures. A GitException is logged and rethrown as
     * GITProcessException. The monitor is completed and the client released whether the step
     * succeeds or fails.
     */
    private Collection<URL> rebase(GitClient.RebaseOperationType type, URL root, String revision)
            throws GITProcessException {
        GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("REBASE_OPERATION"));
        GitClient client = null;
        Collection<URL> processed = Collections.emptyList();
        // Logging is off during the ancestor lookup and turned on only around the rebase call, so
        // the output shows just the rebase itself.
        monitor.setLog(false);
        try {
            client = GITClientAdaptor.getClient(root);
            // The ancestor is looked up before the rebase moves the branch, so the log range that
            // follows covers the commits being applied.
            GitRevisionInfo preRev = getRevisionInfo(client, revision, monitor);
            monitor.setLog(true);
            GitRebaseResult result = client.rebase(type, revision, monitor);
            monitor.setLog(false);
            setConflicts(result.getConflicts());
            setFailures(result.getFailures());
            // With no ancestor, processed stays the empty list, so nothing is reported as changed.
            if (preRev != null) {
                processed = getProcessed(client, preRev.getRevision(), revision);
            }
        } catch (GitException e) {
            GITProfile.getQualifiedLogger(GITOperationRebase.class.getName()).warning(e.getMessage());
            throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_REBASE_ERROR"), e.getMessage());
        } finally {
            monitor.logCompleted();
            if (client != null) {
                client.release();
            }
        }
        return processed;
    }

    /**
     * Returns the common ancestor of the active branch and revision. It returns null when no
     * active branch is known or the lookup fails. Failures are only logged, since the result feeds
     * nothing but the processed-file list.
     */
    private GitRevisionInfo getRevisionInfo(GitClient client, String revision, GITCommandProgressMonitor monitor) {
        if (_activeBranch != null) {
            try {
                return client.getCommonAncestor(new String[] {_activeBranch, revision}, monitor);
            } catch (GitException.MissingObjectException e) {
                GITProfile.getQualifiedLogger(GITOperationRebase.class.getName()).log(Level.WARNING, e.getMessage());
            } catch (GitException e) {
                GITProfile.getQualifiedLogger(GITOperationRebase.class.getName()).log(Level.WARNING, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Collects every file modified by commits in the log range startRev to endRev. The HashSet
     * holds each file once: commits A changing x and B changing x and y give {x, y}. If the log
     * fails, the error is logged and the URLs gathered so far are returned.
     */
    private Collection<URL> getProcessed(GitClient client, String startRev, String endRev) {
        GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("log");
        Collection<URL> urls = new HashSet<URL>();
        try {
            SearchCriteria search = new SearchCriteria();
            search.setRevisionFrom(startRev);
            search.setRevisionTo(endRev);
            GitRevisionInfo[] infos = client.log(search, monitor);
            for (GitRevisionInfo info: infos) {
                Map<File, GitRevisionInfo.GitFileInfo> map = info.getModifiedFiles();
                for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                    urls.add(URLFactory.newFileURL((File)it.next()));
                }
            }
        } catch (GitException.MissingObjectException e) {
            GITProfile.getQualifiedLogger(GITOperationRebase.class.getName()).log(Level.WARNING, e.getMessage());
        } catch (GitException e) {
            GITProfile.getQualifiedLogger(GITOperationRebase.class.getName()).log(Level.WARNING, e.getMessage());
        }
        return urls;
    }

    /**
     * Prompt for a rebase already in progress. Each custom button runs the matching rebase step on
     * _root, and the standard Cancel leaves the rebase untouched.
     */
    private class RebaseDialog implements ActionListener {

        private JEWTDialog _dialog;
        private JButton _btContinue = new JButton();
        private JButton _btSkip = new JButton();
        private JButton _btAbort = new JButton();
        private URL _root;

        RebaseDialog(URL root) {
            _root = root;
        }

        /**
         * Makes a new JEWTDialog on each call, but the buttons are fields that gain this listener
         * on each call. Calling it twice on one instance would run a step twice per click.
         */
        public JEWTDialog createDialog() {
            JTextArea label = new JTextArea();
            _dialog = new JEWTDialog(IdeUtil.getMainWindow(), Resource.get("REBASE_DLG_TITLE"));

            _btContinue.addActionListener(this);
            _btSkip.addActionListener(this);
            _btAbort.addActionListener(this);

            ResourceUtils.resButton(_btContinue, Resource.get("REBASE_DLG_COMPLETE"));
            ResourceUtils.resButton(_btSkip, Resource.get("REBASE_DLG_SKIP"));
            ResourceUtils.resButton(_btAbort, Resource.get("REBASE_DLG_ABORT"));

            label.setText(Resource.get("REBASE_DLG_MSG"));
            label.setRows(2);
            label.setLineWrap(true);
            label.setWrapStyleWord(true);
            label.setEditable(false);
            // A read-only, borderless, word-wrapped text area lets a long message read like a
            // label.
            label.setBorder(new EmptyBorder(0, 0, 0, 0));

            _dialog.setContent(label);

            // Only the standard Cancel button is kept. The three rebase actions are added as
            // custom buttons beside it.
            _dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);
            _dialog.addCustomButton(_btContinue);
            _dialog.addCustomButton(_btSkip);
            _dialog.addCustomButton(_btAbort);
            return _dialog;
        }

        /**
         * Steps pass a null revision because continue, skip and abort act on the rebase already
         * under way. The dialog closes only after a step succeeds. On failure, the error is logged
         * and handed to the exception handler, and the dialog stays open for another choice.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                if (e.getSource() == _btContinue) {
                    rebase(GitClient.RebaseOperationType.CONTINUE, _root, null);
                    _dialog.closeDialog(true);
                }
                if (e.getSource() == _btSkip) {
                    rebase(GitClient.RebaseOperationType.SKIP, _root, null);
                    _dialog.closeDialog(true);
                }
                if (e.getSource() == _btAbort) {
                    rebase(GitClient.RebaseOperationType.ABORT, _root, null);
                    _dialog.closeDialog(true);
                }
            } catch (GITProcessException f) {
                GITProfile.getQualifiedLogger(GITOperationRebase.class.getName()).log(Level.WARNING, f.getMessage());
                getExceptionHandler().handleException(f);
            }
        }
    }


}
