package oracle.jdevimpl.vcs.git.nav;

import java.net.URL;

/**
 * A remote's configuration under a repository's remotes in the repository navigator.
 */
public class GITRemoteConfigNode extends GITRemote {
  public GITRemoteConfigNode(URL url, String name) {
    super(url, name);
  }
}
