/* Stand-in for the IDE platform's versioning API: tells the views that show versioning state
   that a system's state changed. */
package oracle.jdeveloper.vcs.spi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class VCSControlCache {
  private static final VCSControlCache INSTANCE = new VCSControlCache();
  private final List<Consumer<String>> listeners = new CopyOnWriteArrayList<>();

  public static VCSControlCache getInstance() {
    return INSTANCE;
  }

  public void fireControlStateChanged(String profileId) {
    for (Consumer<String> l : listeners) {
      l.accept(profileId);
    }
  }
}
