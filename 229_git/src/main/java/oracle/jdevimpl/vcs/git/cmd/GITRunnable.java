/*
 * Runs runImpl when executed and keeps any exception it throws, so the caller can check
 * hasException and rethrow afterwards. Once set, the progress bar is marked done however runImpl
 * ends. The cancellable is only stored here for the caller to fetch.
 */
package oracle.jdevimpl.vcs.git.cmd;

import oracle.ide.dialogs.ProgressBar;
import oracle.jdeveloper.vcs.spi.VCSCancellable;

/**
 * Work run under a progress bar; what it throws is kept for the caller to rethrow.
 */
public abstract class GITRunnable implements Runnable {
  private ProgressBar _progress;
  private VCSCancellable _cancellable;
  private Exception _exception;

  public abstract void runImpl() throws Exception;

  public void run() {
    try {
      runImpl();
    } catch (Exception e) {
      // Stored rather than rethrown, since run cannot throw checked exceptions.
      _exception = e;
    } finally {
      if (_progress != null) {
        _progress.setDoneStatus();
      }
    }
  }

  public void setProgress(ProgressBar progress) {
    _progress = progress;
  }

  public void setCancellable(VCSCancellable cancellable) {
    _cancellable = cancellable;
  }

  public VCSCancellable getCancellable() {
    return _cancellable;
  }

  public boolean hasException() {
    return _exception != null;
  }

  public Exception getException() {
    return _exception;
  }
}
