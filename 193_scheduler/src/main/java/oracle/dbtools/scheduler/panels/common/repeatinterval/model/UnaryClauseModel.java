package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

import java.lang.reflect.Array;

/**
 * A ClauseModel for Clause Elements that only allow a single value.
 */
public class UnaryClauseModel<E> extends AbstractClauseModel<E>
{
    /**
     * The clause value.
     */
    protected E value;

    /**
     * The clauses default value.
     */
    protected final E defaultValue;

    /**
     * Creates a new UnaryClauseModel with a null default value.
     * 
     * @param clazz The element class that this model returns.
     * @param clauseType the clause type associated with this clause.
     * @param repeatIntervalModel the root DataModel associated with this clause.
     */
    public UnaryClauseModel(Class<E> clazz,ClauseType clauseType, RepeatIntervalModel repeatIntervalModel)
    {
        this(clazz, clauseType, repeatIntervalModel, null);
    }

    /**
     * Creates a new UnaryClauseModel with the specified default value.
     * 
     * @param clazz The element class that this model returns.
     * @param clauseType the clause type associated with this clause.
     * @param repeatIntervalModel the root DataModel associated with this clause.
     * @param defaultValue the default value to use.
     */
    public UnaryClauseModel(Class<E> clazz, ClauseType clauseType, RepeatIntervalModel repeatIntervalModel, E defaultValue)
    {
        super(clazz, clauseType, repeatIntervalModel);
        this.defaultValue = defaultValue;
        value = defaultValue;
    }

    /**
     * Returns a one element array containing the value of this ClauseModel.
     * 
     * @return a one element array containing the value of this ClauseModel.
     */
    public E[] getAll()
    {
        @SuppressWarnings("unchecked")
        E[] result = (E[]) Array.newInstance(clazz, 1);
        result[0] = value;

        return result;
    }

    /**
     * Resets the value to the default value, firing a clear event if it changed.
     */
    public void clear()
    {
        // Fires an event only on a real change, so clearing an already cleared model is silent.
        if (!areEqual(value, defaultValue))
        {
            // The old value is captured before it is overwritten so listeners receive both the old
            // and the new state.
            Object originalValue = value;

            value = defaultValue;

            fireRepeatIntervalModelEvent(new RepeatIntervalModelEvent(this, RepeatIntervalModelEvent.EventType.CLEAR, originalValue, value));
        }
    }
    
    /**
     * Returns true if the value equals the default value.
     */
    public boolean isClear()
    {
        return contains(defaultValue);
    }    

    /**
     * Signals to view to update itself but not to change its' content.
     */
    public void fireRefresh()
    {
        // Uses the same value as old and new, so listeners can tell a refresh apart from a change.
        fireRepeatIntervalModelEvent(new RepeatIntervalModelEvent(this, RepeatIntervalModelEvent.EventType.REFRESH, value, value));
    }

    /**
     * Returns the value associated with this model.
     * 
     * @return The value associated with this model.
     */
    public E get()
    {
        return value;
    }
    
    /**
     * Always 1, even when the value is null.
     */
    public int size()
    {
        return 1;
    }    

    /**
     * Sets the model to the specified value and fires an update event if the value changed.
     * 
     * @param inValue The new value of this clause.
     * @return true if the clause was modified during this call, otherwise false if there were no changes.
     */
    public boolean set(E inValue)
    {
        // Setting an equal value, including null over null when areEqual treats them as equal,
        // returns false and fires nothing.
        if (!areEqual(value, inValue))
        {
            Object originalValue = value;

            value = inValue;

            fireRepeatIntervalModelEvent(new RepeatIntervalModelEvent(this, RepeatIntervalModelEvent.EventType.UPDATE, originalValue, value));

            return true;
        }

        return false;
    }

    /**
     * Returns true if this ClauseModel's value is inValue; otherwise false;
     * 
     * @param inValue The value to check for.
     * @return true if this ClauseModel's value is inValue; otherwise false;
     */
    public boolean contains(E inValue)
    {
        return areEqual(value, inValue);
    }

    /**
     * Appends the contents of this model to the StringBuilder. The prefix is removed again if no value was appended.
     */
    public StringBuilder buildClause(StringBuilder sb, String prefix)
    {
        final int oldLength = sb.length();
        int length = oldLength;

        try
        {
            if (prefix != null && prefix.length() > 0)
            {
                sb.append(prefix);
                length = sb.length();
            }
            
            if (value instanceof ClauseElement)
            {
                ((ClauseElement) value).buildClause(sb);
            }
            else if (value != null)
            {
                sb.append(value);
            }
        }
        finally
        {
            // Deletes the prefix only when it was appended and nothing followed it. For example,
            // with "FREQ=" and a null value the length stays unchanged, so the prefix is removed
            // and the builder returns to its old length. The finally block also removes it if
            // appending the value throws.
            if (length == sb.length() && oldLength < length)
            {
                sb.delete(oldLength, length);
            }
        }
        
        return sb;
    }
}
