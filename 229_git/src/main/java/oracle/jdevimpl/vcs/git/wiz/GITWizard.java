package oracle.jdevimpl.vcs.git.wiz;

import java.awt.Component;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.TraversalException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Wizard;
import oracle.jdeveloper.vcs.spi.VCSExceptionHandler;
import oracle.jdevimpl.vcs.git.GITConnection;
import oracle.jdevimpl.vcs.git.GITConnectionManager;
import oracle.jdevimpl.vcs.git.res.Resource;

/**
 * Base of the Git wizards: the IDE invokes one on a context; Finish runs the wizard's operation
 * (commitWizard), and the dialog stays open when it did not complete.
 */
public abstract class GITWizard extends Wizard {

  private VCSExceptionHandler _handler;

  /**
   * Shows the wizard over parent.
   * @return true if the user finished it and the operation completed
   */
  public abstract boolean runWizard(Component parent, Context context) throws Exception;

  /** Runs the wizard's operation with the values its pages gathered; false keeps the dialog open. */
  protected abstract boolean commitWizard(Context context);

  @Override
  public boolean invoke(Context context) {
    try {
      return runWizard(Ide.getMainWindow(), context);
    } catch (Exception e) {
      getExceptionHandler().handleException(e);
      return false;
    }
  }

  /** The wizard's dialog over parent; Finish commits through commitWizard. */
  protected WizardDialog createWizardDialog(FSMWizard wizard, Component parent, final Context context) {
    wizard.addCommitListener(new CommitListener() {
      public void checkCommit(ApplyEvent e) {
      }

      public void commit(ApplyEvent e) throws TraversalException {
        if (!commitWizard(context)) {
          throw new TraversalException((String) null);
        }
      }

      public void rollback(ApplyEvent e) {
      }

      public void cancel(ApplyEvent e) {
      }
    });
    return wizard.getDialog(parent);
  }

  protected VCSExceptionHandler getExceptionHandler() {
    if (_handler == null) {
      _handler = new VCSExceptionHandler(Resource.get("VCS_SHORT_NAME"));
    }
    return _handler;
  }

  /** Remembers the remote repository and its credentials for the next wizard. */
  protected void connection(String remoteUrl, String remote, String user, char[] password, char[] passPhrase) {
    if (remoteUrl != null && !remoteUrl.isEmpty()) {
      GITConnectionManager.getInstance().putConnection(new GITConnection(remoteUrl, remote, user, password, passPhrase));
    }
  }
}
