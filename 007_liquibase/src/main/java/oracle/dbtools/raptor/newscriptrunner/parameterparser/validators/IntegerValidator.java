/*
 * Binds whole-number parameters to Integer: getTransformer asks PrimitiveTransformers for its
 * transformer of the Integer class, which maps the parameter's text to an Integer.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.PrimitiveTransformers;

/**
 * A whole number.
 */
public class IntegerValidator extends AbstractValidatorService<Integer> {
    @Override
    protected Transformer<String, ? extends Integer> getTransformer() {
        return PrimitiveTransformers.get(Integer.class);
    }
}
