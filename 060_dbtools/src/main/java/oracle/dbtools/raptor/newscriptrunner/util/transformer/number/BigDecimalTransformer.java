package oracle.dbtools.raptor.newscriptrunner.util.transformer.number;

import java.math.BigDecimal;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * <p>
 * Converts a String to a {@code BigDecimal}.
 * </p>
 *
 */
public class BigDecimalTransformer implements Transformer<String, BigDecimal> {

    @Override
    public BigDecimal transform(final String rawValue, final TransformContext context, final Environment environment) {
        BigDecimal value = null;
        try {
            // Parses the full decimal string representation, so fractional values, exponents and
            // values beyond long range are accepted; malformed input raises a format error here.
            value = new BigDecimal(rawValue);
        }
        catch (final NumberFormatException ex) {
            context.addError(Messages.getString(Messages.Key.FORMAT_ERROR, environment.getLocale()));
        }
        return value;
    }
}
