/* Stand-in for the IDE platform's library manager: a singleton (a second construction throws). */
package oracle.jdeveloper.library;

import oracle.ide.exception.SingletonClassException;

public class JLibraryManager {
  private static JLibraryManager s_instance;

  public JLibraryManager() {
    synchronized (JLibraryManager.class) {
      if (s_instance != null) {
        throw new SingletonClassException(JLibraryManager.class.getName());
      }
      s_instance = this;
    }
  }

  public static synchronized JLibraryManager getInstance() {
    return s_instance;
  }
}
