/*
 * Checks schema parameters, kept as String: getTransformer returns a new DbSchemaTransformer on
 * each call, and needsConnection answers true, so the parameter is marked as needing a database
 * connection.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbSchemaTransformer;

/**
 * A schema of the connection's database.
 */
public class DbSchemaValidator extends AbstractValidatorService<String> {
    @Override
    protected Transformer<String, ? extends String> getTransformer() {
        return new DbSchemaTransformer();
    }

    @Override
    protected boolean needsConnection() {
        return true;
    }
}
