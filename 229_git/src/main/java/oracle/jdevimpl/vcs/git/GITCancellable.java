package oracle.jdevimpl.vcs.git;

/**
 * Whether the user cancelled a remote operation that is running.
 */
public class GITCancellable {
  private volatile boolean _cancelled;

  public void cancel() {
    _cancelled = true;
  }

  public boolean hasCancelled() {
    return _cancelled;
  }
}
