/*
 * Narrows IntegerValidator to numbers of zero or more by replacing only its transformer with a new
 * PositiveIntegerTransformer; every other step is inherited unchanged.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.number.PositiveIntegerTransformer;

/**
 * A whole number of 0 or more.
 */
public class PositiveIntegerValidator extends IntegerValidator {
    @Override
    protected Transformer<String, ? extends Integer> getTransformer() {
        return new PositiveIntegerTransformer();
    }
}
