/*
 * Checks schema-list parameters, turning the text into a List of String: getTransformer returns a
 * new DbSchemaListTransformer on each call, and needsConnection answers true, so the parameter is
 * marked as needing a database connection.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbSchemaListTransformer;

/**
 * A comma separated list of schemas of the connection's database.
 */
public class DbSchemaListValidator extends AbstractValidatorService<java.util.List<String>> {
    @Override
    protected Transformer<String, ? extends java.util.List<String>> getTransformer() {
        return new DbSchemaListTransformer();
    }

    @Override
    protected boolean needsConnection() {
        return true;
    }
}
