package oracle.dbtools.raptor.navigator.db;

import oracle.ide.model.Element;

/**
 * A navigator element that stands for one object of a connection's database (a table, a view, ...).
 */
public interface ObjectElement extends Element {
}
