package oracle.dbtools.migration.workbench.core.navigator.nodes;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceManager;

/**
 * A migration navigator element that shows one object of the repository (a project, a
 * connection, ...): deleting the element deletes the object through its persistence manager.
 */
public interface IPersistableObjectNode extends IChildNode {
    PersistableObject getPersistableObject();

    PersistenceManager getPersistenceManager();
}
