/* Stand-in for the IDE platform's global ignore list: files no version control system takes in
   (the patterns of the system property vcs.ignore, separated by commas; by default none). */
package oracle.ide.config;

import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class GlobalIgnoreList {
  private GlobalIgnoreList() {
  }

  public static boolean isGloballyIgnored(URL url) {
    String patterns = System.getProperty("vcs.ignore", "");
    if (url == null || patterns.isEmpty()) {
      return false;
    }
    Path name = Paths.get(url.getPath()).getFileName();
    for (String p : patterns.split(",")) {
      if (name != null && FileSystems.getDefault().getPathMatcher("glob:" + p.trim()).matches(name)) {
        return true;
      }
    }
    return false;
  }
}
