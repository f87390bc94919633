package oracle.jdevimpl.vcs.git.nav;

import java.net.URL;

import oracle.ide.model.Node;

/**
 * A remote of a repository in the Git repository navigator.
 */
public class GITRemote extends Node {
  private final String _name;

  public GITRemote(URL url, String name) {
    super(url);
    _name = name;
  }

  public String getName() {
    return _name;
  }

  @Override
  public String getShortLabel() {
    return _name;
  }
}
