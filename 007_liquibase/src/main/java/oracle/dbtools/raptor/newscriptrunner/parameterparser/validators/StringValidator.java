/*
 * Binds free-text parameters to String: getTransformer asks PrimitiveTransformers for its
 * transformer of the String class, and the inherited steps do the rest of the checking.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.PrimitiveTransformers;

/**
 * Any text (the allowed values aside).
 */
public class StringValidator extends AbstractValidatorService<String> {
    @Override
    protected Transformer<String, ? extends String> getTransformer() {
        return PrimitiveTransformers.get(String.class);
    }
}
