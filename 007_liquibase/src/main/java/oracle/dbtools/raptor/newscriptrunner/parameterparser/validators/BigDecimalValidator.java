/*
 * Binds decimal parameters to BigDecimal: each getTransformer call returns a new
 * BigDecimalTransformer, which maps the parameter's text to a BigDecimal for the inherited
 * validation.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.number.BigDecimalTransformer;

/**
 * A decimal number.
 */
public class BigDecimalValidator extends AbstractValidatorService<java.math.BigDecimal> {
    @Override
    protected Transformer<String, ? extends java.math.BigDecimal> getTransformer() {
        return new BigDecimalTransformer();
    }
}
