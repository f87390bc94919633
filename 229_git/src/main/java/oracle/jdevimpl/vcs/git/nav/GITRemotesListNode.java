package oracle.jdevimpl.vcs.git.nav;

import oracle.ide.model.DefaultContainer;

/**
 * The remotes of a repository in the repository navigator.
 */
public class GITRemotesListNode extends DefaultContainer {
}
