/*
 * Runs a Git pull through a wizard of four states: welcome, repository, branch and summary. Its
 * panels share a Namespace that populate fills, including the local repository's active branch. On
 * finish, commitWizard calls runOperation, which reads the remote, branch map, merge branch and
 * credentials from that Namespace, pulls, and gathers the files that were updated, conflicted or
 * failed. Those files have their cached status cleared and their editor buffers reloaded.
 * Conflicts and failures are then reported on the Swing event thread. runWizard must run first,
 * because it sets the Namespace that runOperation reads.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.net.URLFactory;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.ide.wizard.WelcomePanel;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.util.Pair;
import oracle.jdeveloper.vcs.generic.VCSProfile;
import oracle.jdeveloper.vcs.generic.VCSProfileRegistry;
import oracle.jdeveloper.vcs.spi.VCSCancellable;
import oracle.jdeveloper.vcs.util.VCSBufferUtils;
import oracle.jdeveloper.vcs.util.VCSWindowUtils;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITPostUpdate;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITRefSpec;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitPullResult;
import org.netbeans.libs.git.GitTransportUpdate;

public class GITPullWizard extends GITRemoteWizard {
	private final static String F1_HELP_ID = "f1_git_pull_wizard_1_html";

	/**
	 * Namespace keys: runOperation reads MERGE_BRANCH as the branch to merge, and populate stores
	 * the active local branch name under LOCAL_BRANCH.
	 */
	static final String MERGE_BRANCH = "git.mergebranch";
	static final String LOCAL_BRANCH = "git.localbranch";

	/**
	 * Set by runWizard and read by runOperation, so the pull uses exactly what the wizard panels
	 * left in it.
	 */
	private Namespace ns;
	private WizardDialog wd;
	private GITPostUpdate _update;
	
	/** The wizard of the Team menu, with nothing to do after the pull. */
	public GITPullWizard() {
		this(null);
	}

	/**
	 * A null update means nothing extra runs after the pull.
	 */
	public GITPullWizard(GITPostUpdate update) {
		_update = update; 
	}
	

	/**
	 * Returns false when populate yields no Namespace or the dialog is not completed. Any
	 * exception while building or showing the wizard is logged and rethrown wrapped in a
	 * GITProcessException.
	 */
	public boolean runWizard(final Component parent, Context context) throws Exception {

		FSMBuilder fsmBuilder = new FSMBuilder();

		Step welcomeStep = WelcomePanel.newStep(Resource.get("WZ_PULL_NAME"), Resource.get("WZ_PULL_HEADER"), Resource.get("WZ_PULL_TEXT"),
				"GitPullSkipNextTime", F1_HELP_ID);

		// The states chain welcome, repository, branch and summary in that order, and only the
		// summary state can finish.
		fsmBuilder.newStartState(welcomeStep, "git.repository");

		Step step = new Step(Resource.get("WZ_PULL_REPOSITORY"), GITPullRepositoryPanel.class);
		fsmBuilder.newState("git.repository", step, "git.branch");

		step = new Step(Resource.get("WZ_PULL_BRANCH"), GITPullBranchPanel.class);
		fsmBuilder.newState("git.branch", step, "git.summary");

		step = new Step(Resource.get("WZ_PULL_SUMMARY"), GITPullSummaryPanel.class);
		fsmBuilder.newFinalState("git.summary", step);

		try {
			FSM stateMachine = fsmBuilder.getFSM();

			// The Namespace is built before the FSMWizard is created, because the wizard is
			// constructed with it.
			ns = populate(context);
			if (ns == null)
				return false;

			FSMWizard wiz = new FSMWizard(stateMachine, ns);
			wiz.setWelcomePageAdded(true);
			wiz.setFinishPageAdded(true);
			wiz.setWizardTitle(Resource.get("WZ_PULL_TITLE"));
			wiz.setRoadmapVisible(true);
			wiz.setHeaderGradientBackground(new java.awt.Color[] { new java.awt.Color(0xffffff), new java.awt.Color(0xcedfe6) });

			wd = createWizardDialog(wiz, parent, context);
			if (!WizardLauncher.runDialog(wd))
				return false;

		} catch (Exception e) {
			GITProfile.getQualifiedLogger(GITPullWizard.class.getName()).log(Level.WARNING, "Pull wizard", e.getMessage());
			throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_PULL_ERROR"), e);
		}

		return true;
	}

	@Override
	protected Namespace populate(Context context) throws Exception {
		Namespace ns = super.populate(context);
		if (ns == null)
			return null;

		GitClient client = null;
		try {
			client = GITClientAdaptor.getClient((URL) ns.get("git.local-url"));
			ns.put(LOCAL_BRANCH, getActiveBranch(client));
		} finally {
			if (client != null) {
				client.release();
			}

		}
		return ns;
	}

	/**
	 * Returns true only when the pull ends with no conflicts and no failures, including a
	 * cancelled pull, which yields two empty collections. It returns false when problems are
	 * reported or an exception is handled.
	 */
	protected boolean commitWizard(Context context) {
		WaitCursor wc = new WaitCursor(Ide.getMainWindow());
		wc.show();
		final Pair<Collection<File>, Collection<File>> result;
		try {
			result = runOperation();
			
			
			// Runs whenever runOperation returns normally, before conflicts or failures are
			// examined.
			if (_update != null) {
				_update.postUpdate();
			}
			
			if (result.getFirst().isEmpty() && result.getSecond().isEmpty()) {
				return true;
			}
			
			if (!result.getFirst().isEmpty()) { 
				// Reports are queued on the Swing event thread rather than shown inside this
				// method, which still has the wait cursor up.
				SwingUtilities.invokeLater(new Runnable() {
	
					public void run() {
						GITUtil.reportMergeConflicts(result.getFirst());
					}
				});
			}
			if (!result.getSecond().isEmpty()) { 
				SwingUtilities.invokeLater(new Runnable() {
	
					public void run() {
						GITUtil.reportMergeFailures(result.getSecond());
					}
				});
			}
		} catch (Exception e) {
			GITProfile.getQualifiedLogger(GITPullWizard.class.getName()).log(Level.WARNING, "Failed to commit import", e);
			getExceptionHandler().handleException(e, VCSWindowUtils.getCurrentWindow());
			return false;
	
		} finally {
			wc.hide();
		}
		return false;
	}
	
	/**
	 * Returns conflicts first and failures second. Each entry of the branch map, after trimming
	 * its key and value, becomes one fetch spec. The finally block runs on success, cancel and
	 * error alike: buffers are refreshed for whatever was collected, the progress dialog closes,
	 * authentication is restored and the client is released.
	 */
	private Pair<Collection<File>,Collection<File>> runOperation() throws GITProcessException {

		String remoteUrl = (String) ns.get("git.remote-uri");
		@SuppressWarnings("unchecked")
		Map<String, String> branches = (Map<String, String>) ns.get("git.use-branches");
		String mergeBranch = (String) ns.get(MERGE_BRANCH);
		URL localUrl = (URL) ns.get("git.local-url");
		String username = (String) ns.get("git.username");
		char[] passwd = (char[]) ns.get("git.password");
		String keyFile = (String) ns.get("git.keyfile");
		char[] passPhrase = (char[]) ns.get("git.passphrase");
		String remoteName = (String) ns.get("git.remote-name");

		boolean restore = false;
		GitClient client = null;

		final Collection<File> reloadFiles = new HashSet<File>();

		GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("PULL_OPERATION"));

		final IndeterminateProgressMonitor progress = new IndeterminateProgressMonitor(IdeUtil.getMainWindow(), Resource.get("WZ_PULL_PROGRESS"),
				Resource.format("WZ_PULL_FROM_REPOS", remoteUrl), null);

		try {
			
			// Ties the command monitor's cancel check to the progress dialog's cancel state.
			VCSCancellable cancellable = new VCSCancellable() {

				@Override
				public boolean isCancelled() {
					return progress.isCanceled();
				}
				
			}; 
			
			
			progress.start();

			client = GITClientAdaptor.getClient(localUrl);
			monitor.setLog(true);
			monitor.setCancellable(cancellable);
			
				
			List<String> fetchSpec = new ArrayList<String>();
			for (String branch : branches.keySet()) {
					fetchSpec.add(GITRefSpec.getFetchSpec(branch.trim(), branches.get(branch).trim()));
					// Checked after each spec, so a cancel stops the loop before any network work
					// and returns two empty collections.
					if (cancellable.isCancelled()) 
					return new Pair<Collection<File>, Collection<File>>(Collections.<File> emptyList(), Collections.<File> emptyList());
			}

			// The value returned by authenticator is kept and handed back to authenricatorRestore
			// in the finally block.
			restore = GITUtil.authenticator(remoteUrl);
			GITClientAdaptor.setAuthentication(client, username, passwd, keyFile, passPhrase);
			GitPullResult result = client.pull(remoteUrl, fetchSpec, mergeBranch, monitor);
			
			// A cancel seen after the pull skips collecting files, so nothing is reloaded.
			if (cancellable.isCancelled()) 
			return new Pair<Collection<File>, Collection<File>>(Collections.<File> emptyList(), Collections.<File> emptyList());

			
			
			Map<String, GitBranch> localbranches = client.getBranches(false, monitor);

			GitBranch activeBranch = GITUtil.getActiveBranch(localbranches);
			// reloadFiles is a set, so a file that is both updated and conflicted is reloaded
			// once.
			reloadFiles.addAll(getUpdatedFiles(client, monitor, result, activeBranch));

			reloadFiles.addAll(result.getMergeResult().getConflicts());
			GITUtil.logMergeConflicts(result.getMergeResult());

			reloadFiles.addAll(result.getMergeResult().getFailures());
			GITUtil.logMergeFailures(result.getMergeResult());

			return new Pair<Collection<File>, Collection<File>>(result.getMergeResult().getConflicts(), result.getMergeResult().getFailures());

		} catch (GitException.AuthorizationException e) {
			GITProfile.getQualifiedLogger(GITPullWizard.class.getName()).warning("Pull Auth " + e.getMessage());
			throw new GITProcessException(Resource.get("WZ_PULL_FAILED"), e.getMessage());
		} catch (GitException e) {
			GITProfile.getQualifiedLogger(GITPullWizard.class.getName()).warning("Pull " + e.getMessage());
			throw new GITProcessException(Resource.get("WZ_PULL_FAILED"), e.getMessage());
		} finally {
			connection(remoteUrl, remoteName, username, passwd, passPhrase);
			postUpdate(reloadFiles);
			progress.finish();
			GITUtil.authenricatorRestore(restore);
			monitor.logCompleted();
			if (client != null) {
				client.release();
			}
		}

	}

	/**
	 * With no active branch, every fetched ref contributes the files changed between its old and
	 * new object ids. Otherwise only the update fetched for the active branch's tracked branch
	 * counts. A branch with no tracked branch, or whose tracked branch was not fetched, gives an
	 * empty set.
	 */
	private Collection<File> getUpdatedFiles(GitClient client, GITCommandProgressMonitor monitor, GitPullResult result, GitBranch activeBranch) throws GitException,
			GitException.MissingObjectException {
		Collection<File> updateFiles = new HashSet<File>();
		String branch;
		Map<String, GitTransportUpdate> fetched = result.getFetchResult();

		if (activeBranch == null) {
			for (Iterator<String> f = fetched.keySet().iterator(); f.hasNext();) {
				branch = f.next();
				GitTransportUpdate update = fetched.get(branch);
				updateFiles.addAll(fileToUpdate(client, monitor, update));
			}
		} else {
			if (activeBranch.getTrackedBranch() != null) {
				GitTransportUpdate update = fetched.get(activeBranch.getTrackedBranch().getName());
				if (update != null) {
					updateFiles.addAll(fileToUpdate(client, monitor, update));
				}
			}
		}

		return updateFiles;
	}

	private Collection<File> fileToUpdate(GitClient client, GITCommandProgressMonitor monitor, GitTransportUpdate update) throws GitException,
			GitException.MissingObjectException {
		return GITUtil.getModifiedFiles(client, update.getOldObjectId(), update.getNewObjectId(), monitor);

	}

	/**
	 * A failure reported through the monitor is raised as an error just like a thrown
	 * GitException.
	 */
	private String getActiveBranch(GitClient client) throws GITProcessException {
		GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("branches");
		Map<String, GitBranch> branches;

		try {
			branches = client.getBranches(false, monitor);

		} catch (GitException e) {
			GITProfile.getQualifiedLogger(GITPullWizard.class.getName()).log(Level.WARNING, e.getMessage());
			throw new GITProcessException(Resource.get("WZ_PULL_LOCAL_BRANCH_ERROR"), e.getMessage());
		}

		if (monitor.getError() != null) {
			throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_CHECKOUT_ERROR"), monitor.getError());
		}

		GitBranch activeBranch = GITUtil.getActiveBranch(branches);
		// With no active branch, such as a detached head, there is no name to return.
		return activeBranch != null ? activeBranch.getName() : null;
	}

	/**
	 * On an empty set it does nothing, which is what happens after a failed or cancelled pull.
	 * Cached status is cleared for each file URL under the Git profile right away, while buffer
	 * reloads are queued on the event thread.
	 */
	private void postUpdate(Collection<File> reloadFiles) {

		if (reloadFiles.isEmpty())
			return;

		VCSProfile profile = VCSProfileRegistry.getInstance().getProfile("oracle.jdeveloper.git");
		Collection<URL> urls = new ArrayList<URL>();
		for (File file : reloadFiles) {
			urls.add(URLFactory.newFileURL(file));
		}
		profile.getPolicyStatusCache().clear(urls.toArray(new URL[0]));
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				VCSBufferUtils.reloadBuffer(urls.toArray(new URL[0]));
			}
		});
	}

}
