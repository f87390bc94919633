package oracle.jdevimpl.vcs.git.nav;

import oracle.ide.model.DefaultContainer;

/**
 * The local branches of a repository in the repository navigator.
 */
public class GITBranchLocalNode extends DefaultContainer {
}
