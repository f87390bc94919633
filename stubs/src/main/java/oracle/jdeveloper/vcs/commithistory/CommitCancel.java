/* Stand-in for the IDE platform's versioning API: the cancel flag of a commit detail being read. */
package oracle.jdeveloper.vcs.commithistory;

public class CommitCancel {
  private volatile boolean cancelled;

  public void cancel() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
