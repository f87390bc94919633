package oracle.jdevimpl.vcs.git;

import java.net.URL;

/**
 * A local Git repository the repository navigator shows: its root folder.
 */
public class GITConnectionInfo {
  private final URL _url;

  public GITConnectionInfo(URL url) {
    _url = url;
  }

  public URL getURL() {
    return _url;
  }
}
