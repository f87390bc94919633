/*
 * Runs a Git cherry pick of one chosen revision and handles a cherry pick that is already in
 * progress. invokeCommand first checks the repository state; if a cherry pick is mid-way, it shows
 * a continue/abort/quit dialog and skips the normal command. Otherwise createOptionsCustomizer
 * finds the repository root, stores it in _root and supplies default revision options.
 * invokeCommandImpl later uses _root to begin the cherry pick under a progress dialog, reports
 * failed or conflicting files in dialogs, and records the files the revision modified as
 * processed. Every GitClient obtained here is released in a finally block.
 */
package oracle.jdevimpl.vcs.git.cmd;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;
import oracle.ide.controls.checkboxlist.CheckBoxListModel;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.SelectFilesPanel;
import oracle.ide.model.Locatable;
import oracle.ide.net.URLFactory;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.BaseMessageDialog;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.icons.OracleIcons;
import oracle.jdeveloper.vcs.generic.CommandState;
import oracle.jdeveloper.vcs.generic.VCSProfile;
import oracle.jdeveloper.vcs.spi.VCSCancellable;
import oracle.jdeveloper.vcs.spi.VCSExceptionHandler;
import oracle.jdeveloper.vcs.spi.VCSOptionsCustomizer;
import oracle.jdeveloper.vcs.util.VCSBufferUtils;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;
import oracle.jdevimpl.vcs.git.ui.GITCheryPickCustomizer;

import org.netbeans.libs.git.GitCherryPickResult;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRepositoryState;
import org.netbeans.libs.git.GitRevisionInfo;

public class GITOperationCherryPick extends GITExtendedAbstractOperation {

   /**
    * Command id used by the no-argument constructor.
    */
   private static final String COMMAND_ID = "oracle.jdeveloper.git.cherrypick";
   /**
    * Repository root containing the first operand; assigned only in createOptionsCustomizer and
    * read by invokeCommandImpl, so the customizer must have run before the command executes.
    */
   private URL _root;

   public GITOperationCherryPick() {
      super(COMMAND_ID);
   }

   /**
    * Lets the same cherry-pick behaviour run under a different command id.
    */
   public GITOperationCherryPick(String commandId) {
      super(commandId);
   }

   @Override
   protected VCSOptionsCustomizer createOptionsCustomizer() {
      VCSOptionsCustomizer customizer;
      try {
         Locatable[] locatables = this.getOperands(getProfile());
         _root = GITUtil.getRootContaining(locatables[0].getURL());
         String branch = null;
         Map<String, Object> defaultOpts = getBranchRevisionOptions(_root, branch, false);
         customizer = new GITCheryPickCustomizer();
         customizer.setOptions(defaultOpts);
      } catch (Exception e) {
         GITProfile.getQualifiedLogger(GITOperationCherryPick.class.getName()).log(Level.WARNING, "Cherry pick customizer failed ", e);
         customizer = null;
      }
      return customizer;
   }

   @Override
   protected Locatable[] getOperands(VCSProfile profile) throws Exception {
      // Operands are the root operand passed through inWorkTree.
      return inWorkTree(getRootOperand(profile));
   }

   /**
    * Invoke the common command implementation. If a cherry pick is already in
    * progress then we show the abort/continue/quit dialog to the user instead.
    *
    * @return false if a cherry pick was already in progress
    */
   @Override
   protected boolean invokeCommand(VCSProfile profile, CommandState commandState) throws Exception {
      // Only the first locatable's URL is used to pick the client for the state check.
      Collection<Locatable> locs = Arrays.asList(commandState.getLocatables());
      GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("CHERRY_PICK_OPERATION"));
      GitClient client = GITClientAdaptor.getClient(locs.toArray(new Locatable[0])[0].getURL());
      try {
         // The client is released in the finally block before the superclass call, so the normal
         // command path opens its own client.
         GitRepositoryState state = client.getRepositoryState(monitor);
         if (state == GitRepositoryState.CHERRY_PICKING) {
            // Returning false stops the normal cherry pick from starting while one is unfinished.
            cherryPickNotCompleted(client, profile);
            return false;
         }
      } finally {
         client.release();
      }
      return super.invokeCommand(profile, commandState);
   }

   @Override
   protected boolean invokeCommandImpl(VCSProfile profile, CommandState commandState, Component parentUi, Map options) throws Exception {
      // The revision to pick comes from the options map under the "Git-use-revision" key.
      String revision = (String) options.get("Git-use-revision");

      GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("CHERRY_PICK_OPERATION"));

      final IndeterminateProgressMonitor progress = new IndeterminateProgressMonitor(IdeUtil.getMainWindow(),
              Resource.get("CHERRY_PICK_PROGRESS_TITLE"), Resource.get("CHERRY_PICK_PROGRESS"), null);
      VCSCancellable cancellable = new VCSCancellable() {
         @Override
         public boolean isCancelled() {
            return progress.isCanceled();
         }
      };
      // Logging is on so the monitor collects errors, which are checked right after the BEGIN
      // call.
      monitor.setLog(true);
      progress.start();
      GitClient client = null;
      boolean status = true;
      try {

         client = GITClientAdaptor.getClient(_root);
         // Begins a cherry pick of exactly one revision into the repository at _root.
         GitCherryPickResult result = client.cherryPick(GitClient.CherryPickOperation.BEGIN, new String[]{revision}, monitor);
         // An error recorded by the monitor is raised as a failure even when a result object was
         // returned.
         if (monitor.getError() != null) {
            throw new GITProcessException(Resource.format("CHERRY_PICK_FAILURE", revision), monitor.getError());
         }

         // FAILED clears status and reports the failing files; CONFLICTING lets the user keep or
         // abort. Processed files are recorded only while status stays true.
         if (result.getCherryPickStatus() == GitCherryPickResult.CherryPickStatus.FAILED) {
            status = false;
            showFailureDialog(result);
         }

         if (result.getCherryPickStatus() == GitCherryPickResult.CherryPickStatus.CONFLICTING) {
            status = confirmConflict(result, client, monitor);
         }

         if (status) {
            updatedFiles(client, revision, commandState, monitor);
         }

      } catch (GitException ex) {
         // Library exceptions are logged, then rethrown as GITProcessException carrying the
         // revision and the localized message.
         GITProfile.getQualifiedLogger(GITOperationCherryPick.class.getName()).log(Level.WARNING, "Cherry pick Operation failed ", ex);
         throw new GITProcessException(Resource.format("CHERRY_PICK_FAILURE", revision), ex.getLocalizedMessage());
      } finally {
         // Runs on success and on every exception, so the progress dialog always closes and the
         // client is released.
         progress.finish();
         if (client != null) {
            client.release();
         }
      }
      return true;
   }

   /**
    * Returns the user's answer from the conflict dialog; a "no" aborts the cherry pick first, and
    * a failed abort is rethrown as GITProcessException.
    */
   private boolean confirmConflict(GitCherryPickResult result, GitClient client, GITCommandProgressMonitor monitor) throws GITProcessException {
      boolean ans = showConflictDialog(result);
      if (!ans) {
         try {
            client.cherryPick(GitClient.CherryPickOperation.ABORT, null, monitor);
         } catch (GitException e) {
            GITProfile.getQualifiedLogger(GITOperationCherryPick.class.getName()).log(Level.WARNING, "Cherry pick abort operation failed ", e);
            throw new GITProcessException(Resource.get("CHERRY_PICK_RESET_ERROR"), e.getLocalizedMessage());
         }
      }

      return ans;
   }

   /**
    * Reads the picked revision's log entry and turns each modified file into a file URL. The
    * processed URLs and the "git.structure-changed" property are set only when at least one file
    * was modified.
    */
   private void updatedFiles(GitClient client, String revision, CommandState commandState, GITCommandProgressMonitor monitor) throws GitException {
      Collection<URL> processed = new ArrayList<>();
      GitRevisionInfo info = client.log(revision, monitor);
      Map<File, GitRevisionInfo.GitFileInfo> files = info.getModifiedFiles();
      files.keySet().stream().forEach((file) -> {
         processed.add(URLFactory.newFileURL(file));
      });

      if (!processed.isEmpty()) {
         setProcessedUrls(commandState, processed.toArray(new URL[0]));
         commandState.setProperty("git.structure-changed", processed);
      }
   }

   /**
    * Shows a dialog letting the user continue, abort or quit the cherry pick
    * operation that is in progress.
    */
   private void cherryPickNotCompleted(final GitClient client, final VCSProfile profile) {

      // Builds a dialog whose OK button means abort, cancel means quit, and an extra custom button
      // means continue.
      final BaseMessageDialog dialog = BaseMessageDialog
              .createMessageDialogImpl(Ide.getMainWindow(), Resource.get("CHERRY_PICK_MIDDLE_TITLE"),
                      4);
      JButton custom = new JButton();
      ResourceUtils.resButton(custom, Resource.get("CHERRY_PICK_CONTINUE"));
      dialog.setMessageText(Resource.get("CHERRY_PICK_MIDDLE"));
      dialog.addCustomButton(custom);
      dialog.setOKButtonText(Resource.get("CHERRY_PICK_ABORT"));
      dialog.setCancelButtonText(Resource.get("CHERRY_PICK_QUIT"));
      // A one-element array lets the anonymous listener set a flag that remains readable after
      // runDialog returns.
      final boolean[] continued = new boolean[1];
      custom.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            continued[0] = true;
            // Continue runs inside the button handler, before the dialog closes with a false
            // result; the flag below stops that false result being read as quit.
            cherryPick(client, profile, GitClient.CherryPickOperation.CONTINUE);
            dialog.closeDialog(false);
         }
      });
      dialog.setDefaultCustomButton(custom, true);

      try {
         // A false result from runDialog is taken as quit, unless the dialog was closed by the
         // continue button.
         if (dialog.runDialog() == false && !continued[0]) {
            cherryPick(client, profile, GitClient.CherryPickOperation.QUIT);
         } else if (dialog.isOked()) {
            cherryPick(client, profile, GitClient.CherryPickOperation.ABORT);
         }
      } finally {
         // Disposal is posted to the event queue, so it runs after the current event has finished.
         SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               dialog.dispose();
            }
         });
      }
   }

   /**
    * Perform the requested cherry pick operation(Abort,Continue or Quit).
    */
   private void cherryPick(GitClient client, VCSProfile profile, GitClient.CherryPickOperation cherryPickOperation) {
      // Runs ABORT, CONTINUE or QUIT on the whole repository root, then refreshes status and
      // editor buffers. Failures are handled here and never reach the caller.
      GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("CHERRY_PICK_OPERATION"));
      monitor.setLog(true);
      try {
         Locatable[] loc = getRootOperand(profile);
         Collection<File> roots = GITUtil.convertLocatableToFile(loc);
         // Files with modified index entries are listed before the operation runs, since these are
         // the files whose cached status and open buffers may change.
         File[] files = client.listModifiedIndexEntries(roots.toArray(new File[0]), monitor);
         client.cherryPick(cherryPickOperation, null, monitor);
         Collection<URL> urls = GITUtil.convertFileToUrl(files);
         // Clearing the policy status cache for those URLs makes their status be fetched again.
         profile.getPolicyStatusCache().clear(urls.toArray(new URL[0]));
         // Buffer reload is posted to the event thread.
         EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
               VCSBufferUtils.reloadBuffer(urls.toArray(new URL[0]));
            }
         });

      } catch (Exception e) {
         // Picks an error message matching the operation, then logs it and passes it to
         // VCSExceptionHandler instead of throwing.
         GITProcessException ex = null;
         if (cherryPickOperation == GitClient.CherryPickOperation.ABORT) {
            ex = new GITProcessException(Resource.get("CHERRY_PICK_ABORT_ERROR"), e.getLocalizedMessage());
         } else if (cherryPickOperation == GitClient.CherryPickOperation.CONTINUE) {
            ex = new GITProcessException(Resource.get("CHERRY_PICK_CONTINUE_ERROR"), e.getLocalizedMessage());
         } else if (cherryPickOperation == GitClient.CherryPickOperation.QUIT) {
            ex = new GITProcessException(Resource.get("CHERRY_PICK_QUIT_ERROR"), e.getLocalizedMessage());
         }
         GITProfile.getQualifiedLogger(GITOperationCherryPick.class.getName()).log(Level.WARNING, "Failed to abort,contune or quit cherr pick operation", ex);
         (new VCSExceptionHandler()).handleException(ex);
      }

   }

   /**
    * Show the conflicting files to the user when a cherry pick results in
    * conflicts, and ask whether to keep the result. Answering no aborts the
    * cherry pick.
    *
    * @param result reference to the cherry pick result received
    * @return true if the user chose to keep the result
    */
   private boolean showConflictDialog(GitCherryPickResult result) {
      // construct a CheckBoxListModel from the conflicting files in the result
      CheckBoxListModel model = new CheckBoxListModel();
      // Each conflicting file becomes one list entry labelled with its path.
      result.getConflicts().stream().forEach((e) -> {
         model.addElement(e, OracleIcons.getIcon("file.png"), e.getPath(), e.getPath());
      });
      // One conflict gets a simple dialog whose label names the file, and a result of 0 counts as
      // keep. Any other count, including zero, uses the multi-file panel with Yes/No buttons.
      if (model.getSize() == 1) {
         File[] files = result.getConflicts().toArray(new File[0]);
         String label = Resource.format("CHERRY_PICK_CONFLICTS1", files[0].getPath());
         int ans = SelectFilesPanel.showDialog(Resource.get("CHERRY_PICK_CONFLICTS_TITLE"), label, label, model,
                 false, 0);
         return (ans == 0);
      } else {
         SelectFilesPanel panel = new CherryPickFilesPanel(model, Resource.get("CHERRY_PICK_CONFLICTS"), false);
         JEWTDialog dlg = OnePageWizardDialogFactory
                 .createJEWTDialog(Ide.getMainWindow(), panel, null, Resource.get("CHERRY_PICK_CONFLICTS_TITLE1"),
                         3);
         dlg.setCancelButtonText(Resource.get("CHERRY_PICK_NO"));
         dlg.setOKButtonText(Resource.get("CHERRY_PICK_YES"));
         try {
            // A true result from runDialog means the OK button, relabelled Yes, was pressed.
            return dlg.runDialog() == true;
         } finally {
            dlg.dispose();
         }
      }
   }

   /**
    * Shows the failed result dialog.
    */
   private void showFailureDialog(GitCherryPickResult result) {
      // One failure is shown as an error message naming the file; any other count, including zero,
      // lists the files in a panel dialog.
      if (result.getFailures().size() == 1) {
         File[] files = result.getFailures().toArray(new File[0]);
         String label = Resource.format("CHERRY_PICK_FAILED_FILE1", files[0].getPath());
         MessageDialog.error(Ide.getMainWindow(), label, Resource.get("CHERRY_PICK_FAILED_TITLE"), null);
      } else {
         // construct a CheckBoxListModel from the failed files in the result
         CheckBoxListModel model = new CheckBoxListModel();
         result.getFailures().stream().forEach((e) -> {
            model.addElement(e, OracleIcons.getIcon("file.png"), e.getPath(), e.getPath());
         });
         SelectFilesPanel panel = new CherryPickFilesPanel(model, Resource.get("CHERRY_PICK_FAILED_FILE"), false);
         JEWTDialog dlg = OnePageWizardDialogFactory
                 .createJEWTDialog(Ide.getMainWindow(), panel, null, Resource.get("CHERRY_PICK_FAILED_TITLE"),
                         1);
         try {
            dlg.runDialog();
         } finally {
            dlg.dispose();
         }
      }
   }

   /**
    * Forwards the model, checked flag and label to SelectFilesPanel in its own argument order,
    * passing null for the third argument.
    */
   private static class CherryPickFilesPanel extends SelectFilesPanel {

      CherryPickFilesPanel(CheckBoxListModel listModel, String label, boolean checkedList) {
         super(listModel, checkedList, null, label);
      }
   }
}
