package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Basic transformer for type safe Enums.
 * <p>
 * Note, the transformer also provide context based command completion.
 *
 * @param <T> The Enum generic argument i.e. MyEnum for MyEnum&lt;LogicalOperator&gt;
 */
public class TypedEnum<T> implements Transformer<String, T>
{
    private final Map<T, T> items;
    private final Transformer<String, T> itemTransformer;

    /**
     * Create a new TypedEnum transformer with a specified set of items (with the same type as their enum definition).
     *
     * @param itemTransformer The transformer to use to attempt to process the items.
     * @param items           The array of items to create the Enum from.
     */
    public TypedEnum(final Transformer<String, T> itemTransformer, final T... items)
    {
        this(itemTransformer, null, items);
    }

    /**
     * Create a new TypedEnum transformer with a specified set of items, sort order and  (with the same type as their enum definition)
     * <p>
     *
     * @param itemTransformer The transformer to use to attempt to process the items.
     * @param comparator      The comparator used to sort items (null for natural ordering)
     * @param items           The array of items to create the Enum from.
     */
    public TypedEnum(final Transformer<String, T> itemTransformer, final Comparator<T> comparator, final T... items)
    {
        // The map is used as a set ordered by the comparator. With a null comparator natural
        // ordering applies, so items must be Comparable or put throws ClassCastException.
        this.items = new TreeMap<>(comparator);
        for (final T item : items)
        {
            // Duplicates are judged by the comparator, or by compareTo, not by equals, and are
            // rejected at construction.
            if (this.items.containsKey(item))
                throw new IllegalArgumentException("duplicate item specified to TypeEnum: " + item);
            this.items.put(item, item);  // i.e. use the TreeMap as a TreeSet
        }
        this.itemTransformer = itemTransformer;
    }

    /**
     * A default empty implementation to allow override.
     *
     * @param item     The typed enum item to check
     * @param rawValue The raw value to check against
     * @return true if rawValue is a valid partial match for the item.
     */
    protected boolean isPartialMatchFor(final T item, final String rawValue)
    {
        return false;
    }

    @Override
    public T transform(final String rawValue, final TransformContext context, final Environment environment)
    {
        T value = itemTransformer.transform(rawValue, context, environment);
        if (value != null && items.containsKey(value))
        {
            // Replaces the transformed value with the stored item that compares equal, so callers
            // always get the instance passed to the constructor.
            value = items.get(value);
            context.addCompletion(value.toString().toUpperCase());
            return value;
        }

        // Now provide some contextual completion entries
        if ("".equals(rawValue))
        {
            // If we are at the beginning then just add all items as completion entries along with an error
            for (final T item : items.keySet())
                context.addCompletion(item.toString().toUpperCase());
            // Empty input offers every item, upper-cased, as a completion but is still reported as
            // an error and yields null.
            context.addError(MessageFormat.format(Messages.getString(Messages.Key.NOT_AN_ENUM_ITEM, environment.getLocale()), rawValue));
            return null;
        } // else check for partial matching and then add entries (again with an error)...
        // isPartialMatchFor returns false unless overridden, so by default a non-matching value
        // gets no completions, only the error.
        for (final T item : items.keySet())
        {
            if (isPartialMatchFor(item, rawValue))
                context.addCompletion(item.toString().toUpperCase());
        }

        context.addError(MessageFormat.format(Messages.getString(Messages.Key.NOT_AN_ENUM_ITEM, environment.getLocale()), rawValue));
        return null;
    }
}
