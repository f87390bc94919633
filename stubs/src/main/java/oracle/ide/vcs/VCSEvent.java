/* Stand-in for the IDE platform's VCSEvent: files a version control operation changed. */
package oracle.ide.vcs;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class VCSEvent {
  private final int type;
  private final URL[] urls;

  public VCSEvent(int type, URL... urls) {
    this.type = type;
    this.urls = urls;
  }

  public int getEventType() { return type; }
  public List<URL> getURLs() { return Arrays.asList(urls); }
}
