/*
 * Runs a Git push through a wizard and then performs it. runWizard chains welcome, repository,
 * branch, commit and summary steps into a state machine, fills the Namespace via populate and
 * shows the dialog. The Namespace kept in ns is what runOperation later reads, so runWizard must
 * run first. runOperation turns the chosen branches and tags into push and fetch refspecs and
 * pushes with the stored credentials. It then adds a default remote when none exists, reports
 * pushed commit ids to bug tracking, checks each remote ref result and refreshes an open
 * branch-compare view.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.ide.Context;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.layout.ViewId;
import oracle.ide.panels.CommitListener;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.ide.wizard.WelcomePanel;
import oracle.jdeveloper.vcs.spi.VCSCancellable;
import oracle.jdeveloper.vcs.spi.VCSException;
import oracle.jdevimpl.vcs.git.GITCancellable;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITRefSpec;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.branchcompare.GITBranchCompareWindow;
import oracle.jdevimpl.vcs.git.res.Resource;
import oracle.jdevimpl.vcs.xspi.VCSBugTrackingManager;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitPushResult;
import org.netbeans.libs.git.GitRefUpdateResult;
import org.netbeans.libs.git.GitRemoteConfig;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.GitTransportUpdate;
import org.netbeans.libs.git.SearchCriteria;

public class GITPushWizard extends GITRemoteWizard {
	private static final String F1_HELP_ID = "f1_git_push_wizard_1_html";
	private static final String PUSH_REPOS = "git.push-repository";
	private static final String PUSH_BRANCH = "git.push-branch";
	private static final String PUSH_COMMIT = "git.push-commit";
	private static final String PUSH_SUMMARY = "git.push-summary";
	static final String REMOTE_URI = "git.push-remote-uri";
	static final String REMOTE_CONFIG = "git.push-remote-config";
	private Namespace ns;
	private WizardDialog wd;
	
	/**
	 * Returns false when populate yields no Namespace or the dialog is not completed. Any
	 * exception while building or running the dialog is logged and rethrown wrapped in a
	 * GITProcessException.
	 */
	public boolean runWizard(Component parent, Context context) throws Exception {
		FSMBuilder fsmBuilder = new FSMBuilder();
		Step welcomeStep = WelcomePanel.newStep(Resource.get("WZ_PUSH_NAME"), 
				Resource.get("WZ_PUSH_HEADER"), Resource.get("WZ_PUSH_TEXT"),
				"GitPushSkipNextTime", F1_HELP_ID);
		// The states are chained strictly in order: welcome, repository, branch, commit, then
		// summary as the final state.
		fsmBuilder.newStartState(welcomeStep, PUSH_REPOS);
		Step step = new Step(Resource.get("WZ_PUSH_REPOSITORY"), GITPushRepositoryPanel.class);
		fsmBuilder.newState(PUSH_REPOS, step, PUSH_BRANCH);
		step = new Step(Resource.get("WZ_PUSH_BRANCH"), GITPushBranchPanel.class);
		fsmBuilder.newState(PUSH_BRANCH, step, PUSH_COMMIT);
		step = new Step(Resource.get("WZ_PUSH_COMMIT"), GITPushCommitPanel.class);
		fsmBuilder.newState(PUSH_COMMIT, step, PUSH_SUMMARY);
		step = new Step(Resource.get("WZ_PUSH_SUMMARY"), GITPushSummaryPanel.class);
		fsmBuilder.newFinalState(PUSH_SUMMARY, step);
		try {
			FSM stateMachine = fsmBuilder.getFSM();
			// Kept in the field because runOperation reads the user's choices from this same
			// Namespace after the dialog closes.
			ns = this.populate(context);
			if (ns == null) {
				return false;
			}
			FSMWizard wiz = new FSMWizard(stateMachine, ns);
			wiz.setWelcomePageAdded(true);
			wiz.setFinishPageAdded(true);
			wiz.setWizardTitle(Resource.get("WZ_PUSH_TITLE"));
			wiz.setRoadmapVisible(true);
			wiz.setHeaderGradientBackground(new Color[]{new Color(0xffffff),
					new Color(0xcedfe6)});
			wd = createWizardDialog(wiz, parent, context);
			if (!WizardLauncher.runDialog(wd)) {
				return false;
			}
		} catch (Exception e) {
			GITProfile.getQualifiedLogger(GITFetchWizard.class.getName()).log(Level.WARNING, "Failed to create fetch wizard", e);
            throw  new GITProcessException(Resource.get("PROCESS_EXCEPTION_PUSH_ERROR"), e);
		}
		return true;
	}

	/**
	 * It creates GITRemoteWizard attached GITRemoteCommitListener
	 * @param wd is the root container
	 * @return GITRemoteCommitListener refers to GITRemoteWizard as inner class implementation
	 */
	@Override
	protected CommitListener getCommitListener(WizardDialog wd, Context context) {
		// The listener is labelled with the push resource string, so the shared remote commit
		// handling reports itself as a push.
		return new GITRemoteCommitListener(Resource.get("WIZARD_PUSH_GIT"), wd, context);
	}
	
	@Override
	protected Namespace populate(Context context) throws Exception {
		// Adds the remote configurations of the repository that holds the context's work tree
		// under REMOTE_CONFIG, on top of the entries the base class puts in.
		Namespace ns = super.populate(context);
		URL url = getURLFromGitWorkTree(context);
    	ns.put(REMOTE_CONFIG, getRemoteConfigs(url));
		return ns;
	}
	
    @Override
    protected boolean runOperation(GITCancellable cancel) throws VCSException {
    	// All of these values come from the Namespace filled while the wizard ran; keyFile and
    	// passPhrase may be null when password login is used.
    	final String remoteUrl = (String) ns.get(REMOTE_URI);
    	Collection<GITBranchTag> branches = (Collection<GITBranchTag>) ns.get("git.use-branches");
        final URL localUrl = (URL) ns.get("git.local-url");
        final String username = (String) ns.get("git.username");
        final char[] passwd = (char[]) ns.get("git.password");
        String keyFile = (String) ns.get("git.keyfile");
        char[] passPhrase = (char[]) ns.get("git.passphrase");
        boolean restore = false;
        GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("PUSH_OPERATION"));
        GitClient client = null;
        try {
        	VCSCancellable cancellable = new VCSCancellable(){
				@Override
				public boolean isCancelled() {
					return cancel.hasCancelled();
				}
        	};
			client = GITClientAdaptor.getClient(localUrl);
			// When no branches were chosen, only the currently active local branch is pushed.
			if(branches == null) {
				branches = useActiveBranch(client);
			}
			
			monitor.setCancellable(cancellable);
			// Local branches by name, used below to find which remote branch each pushed branch
			// tracks.
			Map<String, GitBranch> brans = client.getBranches(false, monitor);
			List<String> fetchSpec = new ArrayList<String>();
			List<String> pushSpec = new ArrayList<String>();
			Iterator<GITBranchTag> it = branches.iterator();
            monitor.setLog(true);
            while(it.hasNext()) {
            	GITBranchTag branch = it.next();
            	if(branch.isTag()) {
            		pushSpec.add(GITRefSpec.getPushTagSpec(branch.getTagName()));
            	} else {
            		// An empty remote name falls back to the local name, so local "dev" with
            		// remote "" is pushed as dev to dev.
            		pushSpec.add(GITRefSpec.getPushSpec(branch.getLocal().trim(), 
	            			branch.getRemote().isEmpty()?branch.getLocal().trim():branch.getRemote().trim()));
            	}
        		GitBranch bran = brans.get(branch.getLocal().trim());
        		// don't forget to fetch and push the same branch
        		if(bran != null && bran.getTrackedBranch() != null) {
        			GitBranch tracked = bran.getTrackedBranch();
        			StringBuilder sbf = new StringBuilder();
        			sbf.append("+refs/heads/");
        			sbf.append(branch.getRemote().isEmpty() ? bran.getName() : branch.getRemote().trim()); // the remote branch pushed to
        			sbf.append(":refs/remotes/");
        			sbf.append(tracked.getName());
        			fetchSpec.add(sbf.toString());
            	}
            }
            
            // The returned flag is handed back to authenricatorRestore in the finally block.
            restore = GITUtil.authenticator(remoteUrl);
            GITClientAdaptor.setAuthentication(client, username, passwd, keyFile, passPhrase);
    		
            GitPushResult result = 
            		client.push(remoteUrl, pushSpec, fetchSpec, monitor);
            Map<String, GitRemoteConfig> remotes = client.getRemotes(monitor);
    		// A repository with no remotes gets one under the default resource name, with
    		// remoteUrl as both fetch and push URL and pushSpec as both refspec lists.
    		if (remotes.isEmpty()) {
    			List<String> remoteUrls = new ArrayList<String>();
    			remoteUrls.add(remoteUrl);
    			client.setRemote(new GitRemoteConfig(Resource.get("WZ_PUSH_REMOTE_DEFAULT"), remoteUrls, 
    					remoteUrls, pushSpec, pushSpec), monitor);
    		}
    		
    		// Local repository updates are preferred; when there are none, the remote updates
    		// supply the old and new ids for the commit range.
    		Collection<String> commitIds = getCommitIdsOfPush(client, 
    				result.getLocalRepositoryUpdates().size()>0?
    						result.getLocalRepositoryUpdates():result.getRemoteRepositoryUpdates());
            VCSBugTrackingManager.getInstance().updateOnPush(commitIds, "Git");
            // Runs after the bug-tracking update, so commit ids are reported before any rejected
            // ref raises a VCSException.
            processUpdate(result, monitor);
            refreshBranchCompare();
		} catch (GitException e) {
			GITProfile.getQualifiedLogger(GITPushWizard.class.getName()).warning("Push operation " + e.getMessage());
			// Only GitException is converted here; a VCSException from processUpdate passes
			// through unchanged.
			throw new GITProcessException(Resource.get("WZ_PUSH_FAILED"), e.getMessage());
		} finally {
			// Runs on success and on failure, restoring the authenticator, clearing credentials
			// and releasing the client.
			connection(remoteUrl, null, username, passwd, passPhrase);
			GITUtil.authenricatorRestore(restore);
			GITClientAdaptor.clearAuthentication(client);
			monitor.logCompleted();
			if(client != null) client.release();
		}
		return true;
    }
    
    /**
     * Walks only the remote ref updates. OK passes silently, and UP_TO_DATE gives a warning and
     * moves on. Any other result reports an error and throws at once, so later refs are not
     * examined. REJECTED_NONFASTFORWARD gets its own message.
     */
    private void processUpdate(GitPushResult result, GITCommandProgressMonitor monitor) throws VCSException {
    	Map<String, GitTransportUpdate>  updates = result.getRemoteRepositoryUpdates();
    	Iterator<String> itU = updates.keySet().iterator();
    	while(itU.hasNext()) {
    		String key = itU.next();
    		GitTransportUpdate update = updates.get(key);
    		// An up-to-date ref gives a warning, and the refs after it in the map are still
    		// examined for failures.
    		if (update.getResult().equals(GitRefUpdateResult.UP_TO_DATE)) {
    			monitor.notifyWarning(Resource.get("PUSH_NO_UPDATE"));
    			continue;
    		} else if (!update.getResult().equals(GitRefUpdateResult.OK)) {
    			monitor.notifyError(Resource.format("PUSH_FAILURE_MSG", update.getResult()));
    			GITProfile.getQualifiedLogger(GITPushWizard.class.getName()).log(Level.WARNING, "Push failed "+update.getResult());
    			if (update.getResult().equals(GitRefUpdateResult.REJECTED_NONFASTFORWARD)) {
    				throw new VCSException(Resource.get("WZ_PUSH_ERROR_TITLE"), Resource.get("PUSH_ERROR_COMMIT"));
    			} else {
    				throw new VCSException(Resource.get("WZ_PUSH_ERROR_TITLE"), Resource.get("PUSH_ERROR_MSG"));
    			}
    		}
    	}
    }
    
    /**
     * Wraps each active local branch name, passing the name twice, so the push uses the same
     * branch name on both sides.
     */
    private Collection<GITBranchTag> useActiveBranch(GitClient client) throws GitException {
    	Collection<GITBranchTag> coll = new ArrayList<GITBranchTag>();
    	GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("branches");
    	Map<String, GitBranch> localbranches = client.getBranches(false, monitor);
    	Iterator<String> it = localbranches.keySet().iterator();
    	while(it.hasNext()) {
    		String name = it.next();
    		GitBranch branch = localbranches.get(name);
    		if(branch.isActive()) {
    			coll.add(new GITBranchTag(name, name, false));
    		}
    	}
		return coll;
	}
    
    private String getUserName(String urlStr) {
		int at = urlStr.indexOf("@");
		if (at == -1) {
			return null;
		}

		int ds = urlStr.indexOf("//");

		return urlStr.substring(ds + 2, at);
	}
	
	/**
	 * Prints each update's local name and old and new object ids to standard output.
	 */
	private void dump(Map<String, GitTransportUpdate> trans) {
		Iterator<String> it = trans.keySet().iterator();
		while(it.hasNext()) {
			GitTransportUpdate update = trans.get(it.next());
			System.out.println("name " + update.getLocalName() + " NewObjectId " + update.getNewObjectId()
					+ " OldObjectId " + update.getOldObjectId());
		}
	}
	
	/**
	 * This method provides those commit ids that user apply by push command.
	 * @param client GitClient
	 * @param trans Map<String, GitTransportUpdate>
	 * @return Collection<String> commit ids
	 */
	private Collection<String> getCommitIdsOfPush(GitClient client, Map<String, GitTransportUpdate> trans) {
		// Gathers the commits in each update's old-to-new range. A Git failure for one update is
		// logged and that update is skipped, while the others are still collected.
		Collection<String> commitIds = new ArrayList<String>();
		Iterator<String> it = trans.keySet().iterator();
		while(it.hasNext()) {
			GitTransportUpdate update = trans.get(it.next());
			try {
				commitIds.addAll(getCommitBetween(client, update.getOldObjectId(), update.getNewObjectId()));
			} catch (GitException.MissingObjectException e) {
				GITProfile.getQualifiedLogger(GITPushWizard.class.getName()).warning(e.getMessage());
			} catch (GitException e) {
				GITProfile.getQualifiedLogger(GITPushWizard.class.getName()).warning(e.getMessage());
			}
		}
		return commitIds;
	}
	
	/**
	 * Runs a log from the old id to the new id and collects the revision strings in the order the
	 * log returns them.
	 */
	private Collection<? extends String> getCommitBetween(
			GitClient client, String from, String to) 
					throws GitException.MissingObjectException, GitException{
		Collection<String> commitIds = new ArrayList<String>();
    	GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("log");
		SearchCriteria sc = new SearchCriteria();
		sc.setRevisionFrom(from);
		sc.setRevisionTo(to);
		GitRevisionInfo[] info = client.log(sc, monitor);
		for (GitRevisionInfo rev : info) {
			commitIds.add(rev.getRevision());
		}
		return commitIds;
	}
	
    /**
     * Refreshes only when a branch-compare window is found under that view id, and the refresh is
     * queued on the Swing event thread.
     */
    private void refreshBranchCompare() {
        final Dockable dock = 
        		DockStation.getDockStation().findDockable(new ViewId("GIT-Branch-Compare"));
        if(dock instanceof GITBranchCompareWindow) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						((GITBranchCompareWindow)dock).refresh();
					}
					
				});
				
        }
    }

}
