package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.file.FileExists;

/**
 * An existing file (a relative path is taken from the current directory, CD).
 */
public class FileExistsValidator extends AbstractValidatorService<String> {
    @Override
    protected Transformer<String, ? extends String> getTransformer() {
        return new FileExists();
    }
}
