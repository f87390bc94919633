package oracle.jdevimpl.vcs.git.nav;

import oracle.ide.model.DefaultContainer;

/**
 * The Git node of the versioning navigator: the local repositories (GITConnectionNode) under it.
 */
public class GITConnectionListNode extends DefaultContainer {
  @Override
  public String getShortLabel() {
    return "Git";
  }
}
