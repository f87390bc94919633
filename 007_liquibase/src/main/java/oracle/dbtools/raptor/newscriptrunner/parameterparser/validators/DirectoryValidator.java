/*
 * Checks directory parameters through a new DirectoryExists transformer, and changes two inherited
 * steps so that text holding commas is handled as a list.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.DirectoryExists;

/**
 * One or more existing directories, separated by commas (relative ones taken from the current directory, CD).
 */
public class DirectoryValidator extends AbstractValidatorService<String> {
    @Override
    protected Transformer<String, ? extends String> getTransformer() {
        return new DirectoryExists();
    }

    @Override
    public void validate(String value) throws ParameterFailedValidationException, ConnectionNotValidException {
        super.validate(value);
        // This runs only after super.validate returns without throwing, and it gets the same text;
        // any exception it throws propagates to the caller.
        StringToTypeList(value);
    }

    @Override
    public String getCleanParm(String value) throws ParameterFailedValidationException, ConnectionNotValidException {
        // Text holding a comma is returned unchanged, without the base cleaning; for example "a,b"
        // comes back as "a,b", while "a" or null goes to super.getCleanParm.
        return value != null && value.contains(",") ? value : super.getCleanParm(value);
    }
}
