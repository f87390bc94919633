package oracle.jdevimpl.vcs.git.nav;

import oracle.ide.model.DefaultContainer;

/**
 * The stashes of a repository in the repository navigator.
 */
public class GITStashListNode extends DefaultContainer {
}
