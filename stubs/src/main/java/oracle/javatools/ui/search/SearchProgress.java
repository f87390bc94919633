/* Stand-in for the IDE platform's search progress: how far a listener's search has got (a count
   out of an expected number, or no number), until it finishes. */
package oracle.javatools.ui.search;

public class SearchProgress {
  private volatile int expected = -1;
  private volatile int progress;
  private volatile boolean finished;

  public void setDeterminate(int expected) { this.expected = expected; }
  public void setProgress(int progress) { this.progress = progress; }
  public int getProgress() { return progress; }
  public int getExpected() { return expected; }
  public void finish() { finished = true; }
  public boolean isFinished() { return finished; }
}
