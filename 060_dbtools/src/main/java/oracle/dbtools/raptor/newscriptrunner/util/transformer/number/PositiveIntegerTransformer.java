package oracle.dbtools.raptor.newscriptrunner.util.transformer.number;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

public class PositiveIntegerTransformer implements Transformer<String, Integer> {
    /**
     * Converts an input string into an {@code int} and validates that it is >= {@code 0}
     *
     * @param rawValue the input string.
     * @param context  the transformation context.
     * @return the string, converted to an {@code int}, or {@code null} if the input was not a valid positive integer.
     */
    @Override
    public Integer transform(final String rawValue, final TransformContext context, final Environment environment) {
        Integer value = null;
        try {
            // Input outside int range, with whitespace, or null throws NumberFormatException and
            // is reported as a format error.
            value = Integer.valueOf(rawValue);
            if (value >= 0) {
                return value;
            }
            else {
                context.addError(Messages.getString(Messages.Key.FORMAT_ERROR, environment.getLocale()));
                return null;
            }
        }
        catch (final NumberFormatException ex) {
            context.addError(Messages.getString(Messages.Key.FORMAT_ERROR, environment.getLocale()));
        }
        return value;
    }

}
