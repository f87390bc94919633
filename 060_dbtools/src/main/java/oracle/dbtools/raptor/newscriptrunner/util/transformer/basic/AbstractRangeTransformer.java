package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A Basic transformer for transforming raw String values to Number values and range checking
 * the results.
 *
 * @param <N> The type of number
 */
public abstract class AbstractRangeTransformer<N extends Number> implements Transformer<String, N>
{
    private final Transformer<String, N> numberTransformer;
    private final N lower;
    private final N upper;

    /**
     * Create a new number range transformer for a given type of number with allowable upper and lower bounds.
     * <p>
     * Both do not have to be set, specify null for the values unused.  It is possible to specify a value
     * of zero for either value.
     *
     * @param cls : The Class describing the Number type being created.
     * @param lower : The lowest value allowed or null for no lower limit... 0 for 0
     * @param upper : The highest value allowed or null for no upper limit... 0 for 0
     */
    protected AbstractRangeTransformer(final Class<N> cls, final N lower, final N upper)
    {
        // Parsing the String is left to the primitive transformer for cls; this class adds only
        // the bound check.
        this.numberTransformer = PrimitiveTransformers.get(cls);
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * Check to see if the value falls within the bounds allowed.
     *
     * @param value The value to check.
     * @param lower The lower limit or null for no limit
     * @param upper The upper limit or null for no limit
     * @return true if the value falls within bounds, false otherwise.
     */
    protected abstract boolean checkRange(final N value, final N lower, final N upper);

    @Override
    public N transform(final String rawValue, final TransformContext context, final Environment environment)
    {
        final N value = numberTransformer.transform(rawValue, context, environment);
        // The range is checked only for a non-null result; a null from the inner transformer is
        // returned unchanged with no range error added.
        if (value != null)
        {
            if (!checkRange(value, lower, upper))
            {
                // An out-of-range value is still returned; the only sign of failure is the error
                // added to the context, so callers must look there.
                context.addError(Messages.getString(Messages.Key.OUT_OF_RANGE, environment.getLocale()));
            }
        }

        return value;
    }
}
