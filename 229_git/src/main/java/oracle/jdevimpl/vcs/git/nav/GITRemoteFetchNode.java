package oracle.jdevimpl.vcs.git.nav;

import java.net.URL;

import oracle.ide.model.Node;

/**
 * A remote's fetch URI under its configuration in the repository navigator; the fetch wizard
 * started on it proposes that URI.
 */
public class GITRemoteFetchNode extends Node {
  private final String _uri;

  public GITRemoteFetchNode(URL url, String uri) {
    super(url);
    _uri = uri;
  }

  public String getURI() {
    return _uri;
  }

  @Override
  public String getShortLabel() {
    return _uri;
  }
}
