package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.database.DbSimpleNameListTransformer;

/**
 * A comma separated list of simple database names (checked by their form, not in the database).
 */
public class DbSimpleNameListValidator extends AbstractValidatorService<java.util.List<String>> {
    @Override
    protected Transformer<String, ? extends java.util.List<String>> getTransformer() {
        return new DbSimpleNameListTransformer();
    }
}
