/*
 * Runs a clone wizard: after the welcome page it walks through repository, branch, destination and
 * summary steps that share one Namespace, and then builds the clone itself. It creates an empty
 * repository at the destination, fetches each chosen branch into remote-tracking refs and records
 * the remote. It then either checks out one branch and hands the new files to a handler, or opens
 * the Applications gallery in the new directory. Both runWizard overloads store their Namespace in
 * _ns before the dialog runs, and runOperation reads every value from _ns. The URL-returning
 * overload pre-fills the Namespace from its arguments and, on success, turns the chosen directory
 * and clone name into a directory URL.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.gallery.GalleryManager;
import oracle.ide.gallery.ObjectGallery;
import oracle.ide.net.URLFactory;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.ide.wizard.WelcomePanel;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.jdeveloper.vcs.spi.VCSCancellable;
import oracle.jdeveloper.vcs.util.VCSProcessUtils;
import oracle.jdeveloper.vcs.util.VCSWindowUtils;
import oracle.jdevimpl.vcs.generic.util.NewFilesHandler;
import oracle.jdevimpl.vcs.generic.util.VCSDirectoryWatcher;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITRefSpec;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRemoteConfig;
import org.netbeans.libs.git.GitRepository;

public class GITCloneWizard extends GITWizard {

	private static final String F1_HELP_ID = "f1_git_clone_wizard_1_html";

	/**
	 * FSM state names; each state names the one after it, so the steps run in a fixed linear
	 * order.
	 */
	private final static String REPOS = "git.clone-repository";
	private final static String BRANCH = "git.clone-branch";
	private final static String DESTINATION = "git.clone-destination";
	private final static String SUMMARY = "git.clone-summary";

	/**
	 * Package-visible Namespace keys, read back by runOperation and by the URL-returning runWizard
	 * once the dialog has closed.
	 */
	final static String DESTINATION_DIR = "git.clone-destination-dir";
	final static String CLONE_NAME = "git.clone-clone-name";
	final static String CHECKOUT_BRANCH = "git.clone-checkout-branch";

	/**
	 * Holds the wizard data for the current run; it is replaced on every runWizard call and read
	 * later by runOperation.
	 */
	private Namespace _ns;
	private WizardDialog _wd;

	/**
	 * Launches the Git Clone Wizard.
	 * @param parent parent component
	 * @param context IDE context
	 * @return true if successful, false if cancelled
	 * @throws Exception if the wizard fails
	 */
	public boolean runWizard(Component parent, Context context) throws Exception {
		_ns = new Namespace();
		return runWizardImpl(parent, context, _ns);
	}

	/**
	 * Runs the clone wizard.
	 * 
	 * @param repos the URI of the repository to clone
	 * @param user the user who wants to clone the remote repository
	 * @param passwd the user's password
	 * @return the URL of the destination Git repository
	 * @throws Exception if the wizard fails
	 */
	public URL runWizard(Component parent, String repos, String user, char[] passwd) throws Exception {
		// populate adds only the non-null arguments and skips an empty password, so panels see a
		// missing key rather than a null or empty value.
		_ns = populate(repos, user, passwd);
		if (runWizardImpl(parent, Context.newIdeContext(), _ns)) {
			// The destination is rebuilt the same way runOperation builds it, so the returned URL
			// points at the directory that was initialised.
			String destination = getDestination((String) _ns.get(DESTINATION_DIR), (String) _ns.get(CLONE_NAME));
			return URLFactory.newDirURL(destination);
		} else {
			return null;
		}
	}

	@Override
	protected boolean commitWizard(Context context) {
		// The wait cursor covers the whole clone; the finally block hides it on success, on cancel
		// and on exception.
		WaitCursor wc = new WaitCursor(Ide.getMainWindow());
		wc.show();
		try {
			// A false result means the user cancelled, so the wizard reports failure without
			// showing an error.
			if (!runOperation(context)) {
				return false;
			}
		} catch (Exception e) {
			// Any exception is logged and shown to the user, and the commit reports failure
			// instead of propagating it.
			GITProfile.getQualifiedLogger(GITCloneWizard.class.getName()).log(Level.WARNING, "Failed to clone {0}", e.getMessage());
			getExceptionHandler().handleException(e, VCSWindowUtils.getCurrentWindow());
			return false;
		} finally {
			wc.hide();
		}		
		return true;
	}

	/**
	 * Welcome leads to REPOS, then BRANCH, then DESTINATION, then the final SUMMARY; any failure
	 * while building or running the dialog is rethrown as GITProcessException.
	 */
	private boolean runWizardImpl(Component parent, Context context, Namespace ns) throws GITProcessException {
		FSMBuilder fsmBuilder = new FSMBuilder();
		
		// Welcome step
		Step welcomeStep = WelcomePanel.newStep(Resource.get("WZ_CLONE_NAME"),
				Resource.get("WZ_CLONE_HEADER"),
				ns.contains("git.remote-uri") ? Resource.get("WZ_CLONE_TEXT_POPULATED") : Resource.get("WZ_CLONE_TEXT"),
				"GitCloneSkipNextTime",
				F1_HELP_ID);
		// The welcome text switches to its pre-filled variant when populate has already stored
		// git.remote-uri.
		fsmBuilder.newStartState(welcomeStep, REPOS);

		// Repository step
		Step step = new Step(Resource.get("WZ_CLONE_REPOSITORY"), GITCloneRepositoryPanel.class);
		fsmBuilder.newState(REPOS, step, BRANCH);

		// Branch step
		step = new Step(Resource.get("WZ_CLONE_BRANCH"), GITCloneBranchPanel.class);
		fsmBuilder.newState(BRANCH, step, DESTINATION);

		// Destination step
		step = new Step(Resource.get("WZ_CLONE_DESTINATION_HEADER"), GITCloneDestinationPanel.class);
		fsmBuilder.newState(DESTINATION, step, SUMMARY);

		// Summary step
		step = new Step(Resource.get("WZ_CLONE_SUMMARY"), GITCloneSummaryPanel.class);
		fsmBuilder.newFinalState(SUMMARY, step);

		try
		{
			FSM stateMachine = fsmBuilder.getFSM();

			FSMWizard wiz = new FSMWizard(stateMachine, ns);

			wiz.setWelcomePageAdded(true);
			wiz.setFinishPageAdded(true);
			wiz.setWizardTitle(Resource.get("WZ_CLONE_TITLE"));
			wiz.setRoadmapVisible(true);
			wiz.setHeaderGradientBackground(
					new Color[]{new Color(0xffffffff), new Color(0xffcedfe6)});
			_wd = createWizardDialog(wiz, parent, context);

			// The dialog's boolean result becomes the wizard result: true when finished, false
			// when cancelled.
			if (WizardLauncher.runDialog(_wd)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			GITProfile.getQualifiedLogger(GITCloneWizard.class.getName()).log(Level.WARNING, "Failed to create clone wizard {0}", e.getMessage()); //$NON-NLS-1$
			throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_CLONE_ERROR"), e); //$NON-NLS-1$
		}
	}

	/**
	 * The clone is assembled from init, fetch, setRemote and checkout, in that order, because each
	 * step needs the one before it. After each client call the progress dialog is checked, and a
	 * cancel returns false at once.
	 */
	private boolean runOperation(Context context) throws GITProcessException {
		String dest = (String) _ns.get(DESTINATION_DIR);
		String cloneName = (String) _ns.get(CLONE_NAME);
		// The branch page keeps the branches as a map of each branch to its remote-tracking name.
		@SuppressWarnings("unchecked")
		Collection<String> remoteBranch = ((java.util.Map<String, String>) _ns.get("git.use-branches")).keySet();
		String remote = (String) _ns.get("git.remote-name");
		String remoteUrl = (String) _ns.get("git.remote-uri");
		String checkoutBranch = (String) _ns.get(CHECKOUT_BRANCH);
		
		String username = (String) _ns.get("git.username");
		char[] passed = (char[]) _ns.get("git.password");
		String keyFile = (String) _ns.get("git.keyfile");
		char[] passPhrase = (char[]) _ns.get("git.passphrase");

		GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("CLONE_OPERATION"));

		IndeterminateProgressMonitor progress = new IndeterminateProgressMonitor(
				IdeUtil.getMainWindow(),
				Resource.get("WZ_CLONE_PROGRESS"),
				Resource.format("WZ_CLONE_MESSAGE", remoteUrl),
				Resource.get("WZ_CLONE_NOTE")
		);
		monitor.setIndeterminateProgress(progress);

		List<String> refSpec = new ArrayList<String>();
		GitClient client = null;
		// Holds the value returned by GITUtil.authenticator, which the finally block passes back
		// to authenricatorRestore; it stays false when no fetch happens.
		boolean restore = false;
		
		try {
			String destination = getDestination(dest, cloneName);

			URL destUrl = URLFactory.newDirURL(destination);

			// Adapts the progress dialog's cancel button to the monitor, so client calls can see
			// the cancel.
			VCSCancellable cancellable = new VCSCancellable() {

				public boolean isCancelled() {
					return progress.isCanceled();
				}
			};

			progress.start();

			
			// The watcher is only active around checkout and reset, so the files it reports are
			// those written by the checkout.
			VCSDirectoryWatcher watcher = new VCSDirectoryWatcher(destUrl);
			// The client is bound to the destination directory, which init turns into a
			// repository; it is released in the finally block.
			client = GitRepository.getInstance(new File(destination)).createClient();
			monitor.setLog(true);
			monitor.setCancellable(cancellable);
			
			client.init(monitor);
			if (progress.isCancelled()) {
				return false;
			}
			
			// With no branches chosen, nothing is fetched, no authentication is set and refSpec
			// stays empty, so the remote is recorded without ref specs.
			if (!remoteBranch.isEmpty()) {
				for (String branch: remoteBranch) {
					// For example, branch "master" with remote "origin" maps to the
					// remote-tracking name "origin/master".
					refSpec.add(GITRefSpec.getFetchSpec(branch, remote + "/" + branch)); //$NON-NLS-1$
				}
				restore = GITUtil.authenticator(remoteUrl);
				GITClientAdaptor.setAuthentication(client, username, passed, keyFile, passPhrase);
				client.fetch(remoteUrl, refSpec, monitor);
				if (progress.isCancelled()) {
					return false;
				}
			}

			List<String> remoteUrls = new ArrayList<String>();
			remoteUrls.add(remoteUrl);
			// The same URL and ref specs are used for both fetch and push in the remote
			// configuration.
			client.setRemote(new GitRemoteConfig(remote, remoteUrls, remoteUrls, refSpec, refSpec), monitor);
			if (progress.isCancelled()) {
				return false;
			}

			// With no checkout branch, the gallery opens instead of a checkout.
			if (checkoutBranch != null) {
				// Creates the local branch from its fetched remote-tracking ref, for example
				// "origin/master" for "master".
				client.createBranch(checkoutBranch, remote + "/" + checkoutBranch, monitor); //$NON-NLS-1$
				if (progress.isCancelled()) {
					return false;
				}

				watcher.beginWatch();
				client.checkoutRevision(checkoutBranch, true, monitor);
				// A hard reset after the checkout makes the index and working tree match the
				// branch exactly.
				client.reset(checkoutBranch, GitClient.ResetType.HARD, monitor);
				watcher.endWatch();
				openNewFiles(watcher, context, checkoutBranch);
			} else {
				createApplication(context, destUrl);
			}

		} catch (GitException e) {
			GITProfile.getQualifiedLogger(GITCloneWizard.class.getName()).log(Level.SEVERE, "Clone {0}", e.getMessage());
			throw new GITProcessException(Resource.get("WZ_CLONE_FAILED"), e.getMessage());
		} finally {
			// Runs on success, cancel and failure alike; the progress dialog is closed, the
			// authenticator restored and the client released in every case.
			connection(remoteUrl, remote, username, passed, passPhrase);
			progress.finish();
			GITUtil.authenricatorRestore(restore);
			monitor.logCompleted();
			if (client != null) {
				client.release();
			}
		}

		return true;
	}

	/**
	 * Adds a separator only when dest does not already end with one. For example, "/home/u" plus
	 * "repo" and "/home/u/" plus "repo" both give "/home/u/repo".
	 */
	private String getDestination(String dest, String cloneName) {
		StringBuilder sb = new StringBuilder(dest);
		if (dest.lastIndexOf(File.separatorChar) != dest.length()-1) {
			sb.append(File.separatorChar);                        
		}
		sb.append(cloneName);
		String destination = sb.toString();
		return destination;
	}
	
	/**
	 * The cursor show, the file handling and the cursor hide are queued on the event thread in
	 * that order, so the cursor stays up while the handler runs. The handler runs only when
	 * productHandleNewFiles allows it.
	 */
	private void openNewFiles(VCSDirectoryWatcher watcher, final Context context, String name) {
		final WaitCursor wc = new WaitCursor(Ide.getMainWindow());
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				wc.show();
			}			
		});
		final NewFilesHandler nfh = new NewFilesHandler(watcher, "oracle.jdeveloper.git");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					if (VCSProcessUtils.productHandleNewFiles()) {
						nfh.handleNewFiles(context, name);
					}
				} catch (Exception ex) {
					getExceptionHandler().handleException(ex);
				} finally {
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							wc.hide();
						}			
					});
				}
			}
		});
	}

	/**
	 * Builds the starting Namespace, adding only the keys whose values are present.
	 */
	private Namespace populate(String repos, String user, char[] passwd) throws URISyntaxException {
		Namespace ns = new Namespace();
		if (repos != null) {
			ns.put("git.remote-uri", repos);
		}
		if (user != null) {
			ns.put("git.username", user);
		}
		if (passwd != null && passwd.length > 0) {
			ns.put("git.password", passwd);
		}
		return ns;
	}
	
	/**
	 * If a gallery exists, clears the context's workspace and project and sets the IDE work
	 * directory to the clone. It then queues the gallery's Applications dialog on the event
	 * thread; with no gallery it does nothing.
	 */
	private void createApplication(Context context, URL destUrl) {
		final ObjectGallery gallery = GalleryManager.getGalleryManager().getGallery();
		if (gallery != null) {
			context.setWorkspace(null);
			context.setProject(null);
			Ide.getWorkspaces().setWorkDirectory(destUrl);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					gallery.runDialog(context, "Applications", null); //$NON-NLS-1$
				}
			});
		}
	}

}
