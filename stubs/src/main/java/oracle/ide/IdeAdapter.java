/* Stand-in for the IDE platform's IdeAdapter: an IdeListener that ignores every event. */
package oracle.ide;

public class IdeAdapter implements IdeListener {
  public void addinsLoaded(IdeEvent e) {
  }

  public void mainWindowOpened(IdeEvent e) {
  }

  public void mainWindowClosing(IdeEvent e) {
  }
}
