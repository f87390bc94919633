/*
 * Binds comma-separated parameters to a List of String through a new StringList transformer, and
 * checks the allowed values item by item instead of on the whole text.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;

/**
 * A comma separated list of texts.
 */
public class StringListValidator extends AbstractValidatorService<java.util.List<String>> {
    @Override
    protected Transformer<String, ? extends java.util.List<String>> getTransformer() {
        return new StringList();
    }

    /** Each comma separated item is one of the allowed values. */
    @Override
    protected void checkAllowed(String value) throws ParameterFailedValidationException {
        // The value must not be null, or split throws. For "a, ,b" the items are "a", " " and "b";
        // " " is skipped. The text "" yields only one empty item, so nothing is checked.
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                // The item is passed untrimmed, so for "a, b" the text checked is " b", with its
                // leading space.
                super.checkAllowed(item);
            }
        }
    }
}
