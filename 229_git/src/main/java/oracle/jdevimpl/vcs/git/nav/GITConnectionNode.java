package oracle.jdevimpl.vcs.git.nav;

import oracle.ide.model.DefaultContainer;
import oracle.jdevimpl.vcs.git.GITConnectionInfo;

/**
 * A local repository in the repository navigator, at its root folder's URL; one repository has
 * one node.
 */
public class GITConnectionNode extends DefaultContainer {
  public GITConnectionNode(GITConnectionInfo info) {
    super(info.getURL());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GITConnectionNode && String.valueOf(getURL()).equals(String.valueOf(((GITConnectionNode) o).getURL()));
  }

  @Override
  public int hashCode() {
    return String.valueOf(getURL()).hashCode();
  }
}
