/*
 * Binds true/false parameters to Boolean: getTransformer asks PrimitiveTransformers for its
 * transformer of the Boolean class, which maps the parameter's text to a Boolean.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.PrimitiveTransformers;

/**
 * true/false (also on/off, yes/no).
 */
public class BooleanValidator extends AbstractValidatorService<Boolean> {
    @Override
    protected Transformer<String, ? extends Boolean> getTransformer() {
        return PrimitiveTransformers.get(Boolean.class);
    }
}
