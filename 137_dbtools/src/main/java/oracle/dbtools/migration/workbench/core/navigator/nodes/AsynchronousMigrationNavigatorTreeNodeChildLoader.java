package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.util.List;

import oracle.ide.model.Element;

/**
 * A migration navigator element that reads its children itself (from the repository), off the
 * event thread: the elements listed under it.
 */
public interface AsynchronousMigrationNavigatorTreeNodeChildLoader {
    List<Element> loadChildren();
}
