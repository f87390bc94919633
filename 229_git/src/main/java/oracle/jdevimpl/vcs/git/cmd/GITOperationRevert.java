/*
 * Reverts selected files by checking them out from HEAD, discarding their working-tree changes. A
 * directory invokable is handed a parent URL and its children. It gets a Git client for that
 * parent, converts the children to files, and checks them out. An error reported through the
 * monitor, or a GitException, becomes a GITProcessException. After invocation, the processed URLs
 * are fired as created files.
 */
package oracle.jdevimpl.vcs.git.cmd;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import oracle.javatools.dialogs.progress.DeterminateProgressMonitor;
import oracle.jdeveloper.vcs.generic.CommandState;
import oracle.jdeveloper.vcs.generic.VCSProfile;
import oracle.jdeveloper.vcs.spi.VCSCommandStyle;
import oracle.jdeveloper.vcs.spi.VCSDirectoryInvokable;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;

public class GITOperationRevert extends GITAbstractOperation {

    public GITOperationRevert() {
        super("oracle.jdeveloper.git.revert", VCSCommandStyle.MULTI);
    }

    protected GITOperationRevert(String id) {
        super(id, VCSCommandStyle.MULTI);
    }

    @Override
    protected DeterminateProgressMonitor createProgressMonitor(Component parent) {
        // Title and message come from overridable getters, so subclasses made with another command
        // id can relabel the progress dialog.
        return new DeterminateProgressMonitor(parent,
                        getProgressTitle(), getProgressMessage(),
                        "", 0, -1);
    }



    @Override
    protected VCSDirectoryInvokable
        createDirectoryInvokable(final VCSProfile profile,
                                  final CommandState commandState,
                                  final Map options) {
        return new DirectoryInvokable(commandState.getInvokableState()) {
            @Override
            protected boolean
                doInvocation(final URL parent, final URL[] children) throws Exception {
                GITCommandProgressMonitor monitor = new GITCommandProgressMonitor(Resource.get("REVERT_OPERATION"));
                GitClient client = null;
                // Logging is on for the whole checkout, so its output appears in the log.
                monitor.setLog(true);
                try {
                    client = GITClientAdaptor.getClient(parent);
                    Collection<File> files = GITUtil.convertURLToFile(children);
                    // Overwrites the working copies of these paths with their content at HEAD.
                    client.checkout(files.toArray(new File[0]), "HEAD", true, monitor);
                    // Some failures are reported through the monitor rather than thrown, so its
                    // error is checked after the checkout returns.
                    if (monitor.getError() != null) {
                        throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_REVERT_ERROR"),
                                                      monitor.getError());
                    }
                } catch (GitException ge) {
                    GITProfile.getQualifiedLogger(GITOperationRevert.class.getName()).warning(ge.getMessage());
                    throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_REVERT_ERROR"),  ge);
                } finally {
                    // The log is completed and the client released even when the checkout throws.
                    monitor.logCompleted();
                    if (client != null) {
                        client.release();
                    }
                }
                return true;
            }
        };
    }

    @Override
    protected
         void
         postInvoke(final VCSProfile profile, final CommandState commandState) throws Exception {
        super.postInvoke(profile, commandState);
        // After the superclass post-processing, every URL recorded as processed is fired as
        // created, so listeners see the reverted content.
        fireSomeFilesCreated(commandState.getInvokableState().
                             getProcessedURLs().toArray(new URL[0]));
    }

    /**
     * Subclasses using the protected id constructor can override this and getProgressMessage to
     * show their own progress text.
     */
    protected String getProgressTitle() {
        return Resource.get("OPERATION_UNDO_PROGRESS_TITLE");
    }

    protected String getProgressMessage() {
        return Resource.get("OPERATION_UNDO_PROGRESS_MESSAGE");
    }
}
