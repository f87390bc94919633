package oracle.jdevimpl.vcs.git.wiz;

import java.awt.Component;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.ide.Context;
import oracle.ide.model.Locatable;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSMWizard;
import oracle.jdeveloper.vcs.generic.VCSProfile;
import oracle.jdeveloper.vcs.spi.VCSException;
import oracle.jdeveloper.vcs.util.VCSContextUtils;
import oracle.jdeveloper.vcs.util.VCSWindowUtils;
import oracle.jdevimpl.vcs.git.GITCancellable;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRemoteConfig;

/**
 * Base of the wizards that work between the local repository of the context and a remote one
 * (fetch, pull, push): the local repository is git.local-url, the remote and its branches come
 * from the pages.
 */
public abstract class GITRemoteWizard extends GITWizard {

  /** The values the pages start from; null when the context is in no Git work tree. */
  protected Namespace populate(Context context) throws Exception {
    URL root = getURLFromGitWorkTree(context);
    if (root == null) {
      // the pull and push wizards read the namespace they are given: the selection is in no work tree
      throw new VCSException(Resource.get("GIT_REPOS_NOT_DETERMINE"), (Throwable) null);
    }
    Namespace ns = new Namespace();
    ns.put("git.local-url", root);
    return ns;
  }

  /** The root of the work tree of the context's files (else of the IDE's current repository). */
  protected URL getURLFromGitWorkTree(Context context) {
    for (Locatable l : VCSContextUtils.getContextLocatables(context, null)) {
      URL root = GITUtil.getRootContaining(l.getURL());
      if (root != null) {
        return root;
      }
    }
    return GITUtil.getClientRoot();
  }

  /** The remotes of the repository at url, by name. */
  protected Map<String, GitRemoteConfig> getRemoteConfigs(URL url) {
    GitClient client = null;
    try {
      client = GITClientAdaptor.getClient(url);
      return client == null ? Collections.<String, GitRemoteConfig>emptyMap()
        : client.getRemotes(new GITCommandProgressMonitor("remotes"));
    } catch (GitException e) {
      GITProfile.getQualifiedLogger(GITRemoteWizard.class.getName()).warning(e.getMessage());
      return Collections.emptyMap();
    } finally {
      if (client != null) {
        client.release();
      }
    }
  }

  /** The remote operation with the values the pages gathered; false when cancelled. */
  protected boolean runOperation(GITCancellable cancel) throws VCSException, Exception {
    return false;
  }

  /** The listener that runs the operation when the wizard is finished; null for commitWizard's. */
  protected CommitListener getCommitListener(WizardDialog wd, Context context) {
    return null;
  }

  @Override
  protected boolean commitWizard(Context context) {
    try {
      return runOperation(new GITCancellable());
    } catch (Exception e) {
      getExceptionHandler().handleException(e, VCSWindowUtils.getCurrentWindow());
      return false;
    }
  }

  @Override
  protected WizardDialog createWizardDialog(FSMWizard wizard, Component parent, Context context) {
    WizardDialog wd = wizard.getDialog(parent);
    CommitListener l = getCommitListener(wd, context);
    if (l == null) {
      return super.createWizardDialog(wizard, parent, context);
    }
    wizard.addCommitListener(l);
    return wd;
  }

  /** Runs the wizard's operation on Finish; a failure is shown and keeps the wizard open. */
  protected class GITRemoteCommitListener implements CommitListener {
    private final String _title;
    private final Context _context;

    public GITRemoteCommitListener(String title, WizardDialog wd, Context context) {
      _title = title;
      _context = context;
    }

    public void checkCommit(ApplyEvent e) {
    }

    public void commit(ApplyEvent e) throws TraversalException {
      if (!commitWizard(_context)) {
        throw new TraversalException((String) null, _title);
      }
    }

    public void rollback(ApplyEvent e) {
    }

    public void cancel(ApplyEvent e) {
    }
  }
}
