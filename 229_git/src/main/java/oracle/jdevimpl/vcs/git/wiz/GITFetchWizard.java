/*
 * Runs a fetch wizard: after the welcome page it walks through repository, branch and summary
 * steps that share the Namespace ns. When committed, it fetches the chosen branches into an
 * existing local repository. runWizard builds ns through populate and stores it in a field, and
 * runOperation reads every value from that field, so runWizard has to run first. A successful
 * fetch queues a refresh of the repository navigator on the event thread, while a cancel or a
 * failure skips the refresh.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.ide.Context;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.model.Node;
import oracle.ide.panels.CommitListener;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.ide.wizard.WelcomePanel;
import oracle.jdeveloper.vcs.spi.VCSCancellable;
import oracle.jdevimpl.vcs.git.GITCancellable;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITRefSpec;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.nav.GITRemoteFetchNode;
import oracle.jdevimpl.vcs.git.nav.GITRepositoryNavigator;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;

public class GITFetchWizard extends GITRemoteWizard {

	/**
	 * Null until runWizard sets it; runOperation reads the remote, branches, local URL and
	 * credentials from it.
	 */
	private Namespace ns;
	private WizardDialog wd;
	
	/**
	 * Launches the Git fetch Wizard.
	 * @param parent parent component
	 * @param context IDE context
	 * @return true if successful, false if cancelled
	 * @throws Exception if the wizard fails
	 */
	public boolean runWizard(Component parent, Context context) throws Exception {

		FSMBuilder fsmBuilder = new FSMBuilder();

		// Welcome step
		Step welcomeStep = WelcomePanel.newStep(Resource.get("WZ_FETCH_NAME"),
				Resource.get("WZ_FETCH_HEADER"),
				Resource.get("WZ_FETCH_TEXT"),
				"GitFetchSkipNextTime",
				"f1_git_fetch_wizard_1_html");
		fsmBuilder.newStartState(welcomeStep, "git.repository");

		// Repository step
		Step step = new Step(Resource.get("WZ_FETCH_REPOSITORY"), GITRepositoryPanel.class);
		fsmBuilder.newState("git.repository", step, "git.branch");

		// Branch step
		step = new Step(Resource.get("WZ_FETCH_BRANCH"), GITFetchBranchPanel.class);
		fsmBuilder.newState("git.branch", step, "git.summary");

		// Summary step
		step = new Step(Resource.get("WZ_FETCH_SUMMARY"), GITFetchSummaryPanel.class);
		fsmBuilder.newFinalState("git.summary", step);

		try {
			FSM stateMachine = fsmBuilder.getFSM();
			// When populate yields no Namespace, the wizard returns false without opening a
			// dialog.
			ns = populate(context);
			if (ns == null) {
				return false;
			}
			Node node = context.getNode();
			// When the wizard is started from a remote fetch node, that node's URI is stored as
			// the default remote.
			if (node != null && node instanceof GITRemoteFetchNode) {
				String uri = ((GITRemoteFetchNode) node).getURI();
				ns.put("git.default-remote", uri);
			}
			
			FSMWizard wiz = new FSMWizard(stateMachine, ns);

			wiz.setWelcomePageAdded(true);
			wiz.setFinishPageAdded(true);
			wiz.setWizardTitle(Resource.get("WZ_FETCH_TITLE")); //$NON-NLS-1$
			wiz.setRoadmapVisible(true);
			wiz.setHeaderGradientBackground(
					new Color[]{new Color(0xffffffff), new Color(0xffcedfe6)});
			wd = createWizardDialog(wiz, parent, context);

			if(WizardLauncher.runDialog(wd)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			GITProfile.getQualifiedLogger(GITFetchWizard.class.getName()).log(Level.WARNING, "Failed to create fetch wizard {0}", e.getMessage()); //$NON-NLS-1$
			throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_FETCH_ERROR"), e); //$NON-NLS-1$
		}
	}

	@Override
	protected CommitListener getCommitListener(WizardDialog wd, Context context) {
		// Supplies the base class's commit listener, titled for fetch.
		return new GITRemoteWizard.GITRemoteCommitListener(Resource.get("WIZARD_FETCH_GIT"), wd, context);
	}

	@Override
	protected boolean runOperation(GITCancellable cancel) throws GITProcessException {

		String remoteUrl = (String) ns.get("git.remote-uri");
		@SuppressWarnings("unchecked")
		Map<String, String> branches = (Map<String, String>) ns.get("git.use-branches");
		URL localUrl = (URL) ns.get("git.local-url");
		
		String username = (String) ns.get("git.username");
		char[] passed = (char[]) ns.get("git.password");
		String keyFile = (String) ns.get("git.keyfile");
		char[] passPhrase = (char[]) ns.get("git.passphrase");
		String remoteName = (String) ns.get("git.remote-name");
		
		boolean restore = false;
		GitClient client = null;
		GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("FETCH_OPERATION"));

		try
		{
			VCSCancellable cancellable = new VCSCancellable() {

				public boolean isCancelled() {
					return cancel.hasCancelled();
				}
			};

			client = GITClientAdaptor.getClient(localUrl);
			monitor.setLog(true);
			monitor.setCancellable(cancellable);
			// Each map entry becomes one fetch spec built from the trimmed key and its trimmed
			// value; for example, "master" mapped to "origin/master" becomes
			// getFetchSpec("master", "origin/master").
			List<String> fetchSpec = new ArrayList<String>();
			Iterator<String> it = branches.keySet().iterator();
			while (it.hasNext()) {
				String branch = it.next();
				fetchSpec.add(GITRefSpec.getFetchSpec(branch.trim(), branches.get(branch).trim()));
			}
			// The authenticator and the client credentials are set just before the fetch and
			// undone in the finally block.
			restore = GITUtil.authenticator(remoteUrl);
			GITClientAdaptor.setAuthentication(client, username, passed, keyFile, passPhrase);
			client.fetch(remoteUrl, fetchSpec, monitor);
			if (cancellable.isCancelled()) {
				return false;
			}
		} catch (GitException.AuthorizationException ae) {
			GITProfile.getQualifiedLogger(GITFetchWizard.class.getName()).warning("Fetch Auth " + ae.getMessage()); //$NON-NLS-1$
			throw new GITProcessException(Resource.get("WZ_FETCH_FAILED"), ae.getMessage()); //$NON-NLS-1$
		} catch (GitException ge) {
			GITProfile.getQualifiedLogger(GITFetchWizard.class.getName()).warning("Fetch " +  ge.getMessage()); //$NON-NLS-1$
			throw new GITProcessException(Resource.get("WZ_FETCH_FAILED"), ge.getMessage()); //$NON-NLS-1$
		} finally {
			// Runs whether the fetch succeeds, fails or is cancelled: it clears the client's
			// credentials, restores the authenticator and releases the client.
			connection(remoteUrl, remoteName, username, passed, passPhrase);
			GITClientAdaptor.clearAuthentication(client);
			GITUtil.authenricatorRestore(restore);
			monitor.logCompleted();
			if (client != null) {
				client.release();
			}
		}
		// Reached only after a fetch that was not cancelled and raised no error.
		updateNavigator(localUrl);
		return true;
	}

	/**
	 * Queues the navigator refresh for the local repository on the event thread.
	 */
	private void updateNavigator(URL url) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GITRepositoryNavigator.getInstance().updateNavigator(url, true);				
			}
		});
	}
}
