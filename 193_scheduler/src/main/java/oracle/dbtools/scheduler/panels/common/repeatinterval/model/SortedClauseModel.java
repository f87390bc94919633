/*
 * Keeps a clause's values in a TreeSet, so they stay in natural order and a duplicate is dropped.
 * Every add, remove or clear that changes the set fires one event through the repeat interval
 * model. The event carries arrays from before and after the change.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

import java.util.Collection;
import java.util.TreeSet;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModelEvent.EventType;

/** A clause of several values, kept in their order without repeats. */
public class SortedClauseModel<E extends Comparable<? super E>> extends NaryClauseModel<E> {
    protected final TreeSet<E> values = new TreeSet<>();

    public SortedClauseModel(Class<E> clazz, ClauseType clauseType, RepeatIntervalModel model) {
        super(clazz, clauseType, model);
    }

    @Override
    protected Collection<E> getValues() {
        return values;
    }

    @Override
    public E[] getAll() {
        return values.toArray(newArray(values.size()));
    }

    @Override
    public int size() {
        return values.size();
    }

    public boolean contains(E element) {
        return values.contains(element);
    }

    /** The values after the one given (or from it, when inclusive). */
    public E[] getTailList(E from, boolean inclusive) {
        // For values {1, 5, 9} and from 5, the result is [9] when exclusive and [5, 9] when
        // inclusive.
        Collection<E> tail = values.tailSet(from, inclusive);
        return tail.toArray(newArray(tail.size()));
    }

    @Override
    public boolean add(E element) {
        // The snapshot is taken before the change so that the event can carry both states.
        E[] old = getAll();
        // A null, or a value already present, returns false and fires no event.
        if (element != null && values.add(element)) {
            fireRepeatIntervalModelEvent(new RepeatIntervalModelEvent(this, EventType.UPDATE, old, getAll()));
            return true;
        }
        return false;
    }

    @Override
    public boolean remove(E element) {
        E[] old = getAll();
        if (values.remove(element)) {
            fireRepeatIntervalModelEvent(new RepeatIntervalModelEvent(this, EventType.UPDATE, old, getAll()));
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        // Clearing an empty model fires nothing, so listeners see no CLEAR event for a clause that
        // was already empty.
        if (!values.isEmpty()) {
            E[] old = getAll();
            values.clear();
            fireRepeatIntervalModelEvent(new RepeatIntervalModelEvent(this, EventType.CLEAR, old, getAll()));
        }
    }

    @Override
    public boolean isClear() {
        return values.isEmpty();
    }
}
