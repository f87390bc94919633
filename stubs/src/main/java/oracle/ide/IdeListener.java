/* Stand-in for the IDE platform's IdeListener: told when the addins are loaded and when the main
   window opens or closes. */
package oracle.ide;

public interface IdeListener {
  void addinsLoaded(IdeEvent e);

  void mainWindowOpened(IdeEvent e);

  void mainWindowClosing(IdeEvent e);
}
