/* Stand-in for the IDE platform's versioning API: a URL as a map key (compared by its text, not by host lookups). */
package oracle.jdeveloper.vcs.spi;

import java.net.URL;

public final class VCSHashURL {
  private final URL url;

  public VCSHashURL(URL url) {
    this.url = url;
  }

  public URL getURL() {
    return url;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VCSHashURL && url.toExternalForm().equals(((VCSHashURL) o).url.toExternalForm());
  }

  @Override
  public int hashCode() {
    return url.toExternalForm().hashCode();
  }

  @Override
  public String toString() {
    return url.toExternalForm();
  }
}
