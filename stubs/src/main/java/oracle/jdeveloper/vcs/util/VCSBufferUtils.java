/* Stand-in for the IDE platform's versioning API: reloads the open documents an operation changed on disk. */
package oracle.jdeveloper.vcs.util;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class VCSBufferUtils {
  private VCSBufferUtils() {
  }

  /** Reloads the open documents of the URLs. */
  public static void reloadBuffer(URL[] urls) {
    VCSModelUtils.refresh(urls);
  }

  /** Reloads the documents whose file's time stamp is no longer the one in the map (URL to time). */
  public static void reloadBuffers(Map timestamps) {
    List<URL> changed = new ArrayList<>();
    for (Object o : timestamps.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      if (e.getKey() instanceof URL && !e.getValue().equals(new File(((URL) e.getKey()).getPath()).lastModified())) {
        changed.add((URL) e.getKey());
      }
    }
    VCSModelUtils.refresh(changed.toArray(new URL[0]));
  }
}
