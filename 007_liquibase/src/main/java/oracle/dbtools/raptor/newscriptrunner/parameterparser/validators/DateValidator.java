package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.datetime.DateTransformer;

/**
 * A date in the parameter's date format (yyyy-MM-dd when it has none).
 */
public class DateValidator extends AbstractValidatorService<java.util.Date> {
    @Override
    protected Transformer<String, ? extends java.util.Date> getTransformer() {
        return new DateTransformer(dateFormat == null || dateFormat.isBlank() ? defaultFormat() : dateFormat);
    }

    /** The format used when the parameter names none. */
    protected String defaultFormat() {
        return "yyyy-MM-dd";
    }
}
