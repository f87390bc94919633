package oracle.jdevimpl.vcs.git.nav;

import oracle.ide.model.DefaultContainer;

/**
 * The remote tracking branches of a repository in the repository navigator.
 */
public class GITBranchRemoteNode extends DefaultContainer {
}
