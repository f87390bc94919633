package oracle.ide.net;

import java.net.URL;

/**
 * Accepts the URLs whose file name ends with one of the extensions (".html"), in any case; shown
 * by its description.
 */
public class DefaultURLFilter implements URLFilter {
  private final String description;
  private final String[] extensions;

  public DefaultURLFilter(String description, String extension) {
    this(description, new String[] { extension });
  }

  public DefaultURLFilter(String description, String[] extensions) {
    this.description = description;
    this.extensions = extensions;
  }

  public boolean accept(URL url) {
    String name = url == null ? null : URLFileSystem.getFileName(url);
    if (name == null) {
      return false;
    }
    for (String e : extensions) {
      if (name.toLowerCase().endsWith(e.toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  public String getDescription() {
    return description;
  }
}
