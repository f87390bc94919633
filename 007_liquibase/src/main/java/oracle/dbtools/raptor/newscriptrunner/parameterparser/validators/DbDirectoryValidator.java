/*
 * Checks directory-object parameters, kept as String: getTransformer returns a new
 * DbDirectoryTransformer on each call, and needsConnection answers true, so the parameter is
 * marked as needing a database connection.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbDirectoryTransformer;

/**
 * A directory object of the connection's database.
 */
public class DbDirectoryValidator extends AbstractValidatorService<String> {
    @Override
    protected Transformer<String, ? extends String> getTransformer() {
        return new DbDirectoryTransformer();
    }

    @Override
    protected boolean needsConnection() {
        return true;
    }
}
