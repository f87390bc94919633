/* Stand-in for the IDE platform's IncrementerPanel: the page of a sequence's numbers (start,
   increment, bounds, cache, cycle); a page of the kind lays out its own components. */
package oracle.ideimpl.db.panels;

import oracle.javatools.db.AbstractIncrementer;

public abstract class IncrementerPanel<T extends AbstractIncrementer> extends BaseEditorPanel<T> {
}
