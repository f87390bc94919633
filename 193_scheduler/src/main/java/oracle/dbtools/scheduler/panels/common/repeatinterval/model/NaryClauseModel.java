/*
 * Base for clause models that keep several values of type E, such as a list of months, and write
 * them into the repeat-interval text. Subclasses supply storage through add, remove and getValues;
 * this class turns those values into comma-separated clause text and fires refresh events through
 * the shared model. An optional default array is kept for subclasses, and newArray creates typed
 * arrays from the element class given to the constructor.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModelEvent.EventType;

public abstract class NaryClauseModel<E> extends AbstractClauseModel<E>{
    protected final E[] defaultValue;
    
    public NaryClauseModel(Class<E> clazz, ClauseType clauseType, RepeatIntervalModel model){
        this(clazz, clauseType, model, null);
    }
    
    public NaryClauseModel(Class<E> clazz, ClauseType clauseType, RepeatIntervalModel model, E[] defaultValue){
        super(clazz, clauseType, model);
        this.defaultValue = defaultValue;
    }

    /**
     * Reflection is needed because a generic E[] cannot be created directly; the cast is safe as
     * long as clazz really is E's class.
     */
    @SuppressWarnings("unchecked")
    protected E[] newArray(int size){
        return (E[])Array.newInstance(clazz, size);
    }
    
    /**
     * A refresh carries the current values as both old and new value, so listeners redraw without
     * seeing a change.
     */
    @Override
    public void fireRefresh() {
        Object[] orig = getAll();
        fireRepeatIntervalModelEvent(new RepeatIntervalModelEvent(this, EventType.REFRESH, orig, orig));
    }

    public abstract boolean add(E element);

    public abstract boolean remove(E element);

    public boolean isEmpty(){
        return size() == 0;
    }

    protected abstract Collection<E> getValues();
    
    /**
     * The caller's separator goes before the first value that writes text, and a comma before each
     * later one. Example: values 1 and 2 with separator "=" give "=1,2". A ClauseElement writes
     * itself, other values are appended as text, and a null value writes nothing. A value that
     * writes nothing does not switch the separator, so the next value still gets the caller's
     * separator.
     */
    @Override
    public StringBuilder buildClause(StringBuilder clause, String separator) {
        Collection<E> values = getValues();
        if (values != null){
            Iterator<E> it = values.iterator();
            if (it != null){
                while (it.hasNext()){
                    Object element = it.next();
                    int clauseLengthBeforeElement = clause.length();
                    int clauseLengthAfterElement = clauseLengthBeforeElement;
                    try {
                        if (separator != null && separator.length() > 0){
                            clause.append(separator);
                            clauseLengthAfterElement = clause.length();
                        }
                        if (element instanceof ClauseElement)
                            ((ClauseElement)element).buildClause(clause);
                        else if (element != null)
                            clause.append(element);
                    }
                    catch (Throwable e){
                        if (clauseLengthAfterElement == clause.length() && clauseLengthBeforeElement < clauseLengthAfterElement){
                            clause.delete(clauseLengthBeforeElement, clauseLengthAfterElement);
                        }
                        throw e;
                    }
                    // the element added nothing, so drop the separator written for it
                    if (clauseLengthAfterElement == clause.length()){
                        if (clauseLengthBeforeElement < clauseLengthAfterElement)
                            clause.delete(clauseLengthBeforeElement, clauseLengthAfterElement);
                        continue;
                    }
                    separator = ",";
                }
            }
        }
        return clause;
    }
}
