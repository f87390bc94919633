package oracle.jdevimpl.vcs.git.nav;

import oracle.ide.model.DefaultContainer;

/**
 * The tags of a repository in the repository navigator.
 */
public class GITTagListNode extends DefaultContainer {
}
