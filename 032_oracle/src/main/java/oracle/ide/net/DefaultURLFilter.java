package oracle.ide.net;

import java.net.URL;
import java.util.Locale;

/**
 * Accepts the URLs whose file name has one of the given extensions ("xml" and ".xml" alike, in any
 * case); with no extension, or an empty one, every URL. Shown by its description.
 */
public class DefaultURLFilter implements URLFilter {
  private final String description;
  private final String[] extensions;

  public DefaultURLFilter(String description) {
    this(description, new String[0]);
  }

  public DefaultURLFilter(String description, String extension) {
    this(description, new String[] { extension });
  }

  public DefaultURLFilter(String description, String[] extensions) {
    this.description = description;
    this.extensions = new String[extensions.length];
    for (int i = 0; i < extensions.length; i++) {
      String e = extensions[i] == null ? "" : extensions[i].toLowerCase(Locale.ROOT);
      this.extensions[i] = e.isEmpty() || e.startsWith(".") ? e : "." + e;
    }
  }

  public boolean accept(URL url) {
    if (url == null) {
      return false;
    }
    if (extensions.length == 0) {
      return true;
    }
    String name = URLFileSystem.getFileName(url).toLowerCase(Locale.ROOT);
    for (String e : extensions) {
      if (e.isEmpty() || name.endsWith(e)) {
        return true;
      }
    }
    return false;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return description;
  }
}
