/* Stand-in for the IDE platform's versioning API: the path of a system's page in the Preferences dialog. */
package oracle.jdeveloper.vcs.util;

public final class VCSNavigableUtils {
  private VCSNavigableUtils() {
  }

  public static String getSystemNavigablePath(String systemName, String[] labels) {
    StringBuilder sb = new StringBuilder("/preferences/versioning/").append(systemName);
    for (String l : labels) {
      sb.append('/').append(l);
    }
    return sb.toString();
  }
}
