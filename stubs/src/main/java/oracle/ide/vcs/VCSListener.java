/* Stand-in for the IDE platform's VCSListener. */
package oracle.ide.vcs;

public interface VCSListener {
  void notifyEvent(VCSEvent event);
}
