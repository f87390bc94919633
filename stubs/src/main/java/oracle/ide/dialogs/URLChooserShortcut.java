/* Stand-in for the IDE platform's URLChooserShortcut: a named place offered in file choosers. */
package oracle.ide.dialogs;

import java.net.URL;

public class URLChooserShortcut {
  private final String name;
  private final URL url;

  public URLChooserShortcut(String name, URL url) {
    this.name = name;
    this.url = url;
  }

  public String name() { return name; }
  public URL url() { return url; }
}
