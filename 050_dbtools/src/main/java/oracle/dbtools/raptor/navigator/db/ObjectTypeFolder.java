package oracle.dbtools.raptor.navigator.db;

import oracle.ide.model.Element;

/**
 * A navigator folder of the objects of one type under a connection.
 */
public interface ObjectTypeFolder extends Element {
}
