package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.impl.ViewableElement;

/**
 * A navigator element that stands for one object of a connection's database (a table, a view, ...);
 * it opens in the object viewer.
 */
public interface ObjectElement extends ViewableElement {
}
