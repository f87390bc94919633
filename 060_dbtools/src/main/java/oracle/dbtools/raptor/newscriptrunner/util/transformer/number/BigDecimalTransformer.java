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
            // Parses through Long, so only whole numbers within long range are accepted; "1.5" or
            // "1e3" raise a format error here.
            value = BigDecimal.valueOf(Long.valueOf(rawValue));
        }
        catch (final NumberFormatException ex) {
            context.addError(Messages.getString(Messages.Key.FORMAT_ERROR, environment.getLocale()));
        }
        return value;
    }
}
