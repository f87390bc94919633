package oracle.dbtools.raptor.newscriptrunner.util.transformer.database;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A schema (user) that the connection's database holds. The value is given back as typed.
 */
public class DbSchemaTransformer implements Transformer<String, String> {
    @Override
    public String transform(String rawValue, TransformContext context, Environment environment) {
        return DbLookup.exists("SELECT 1 FROM ALL_USERS WHERE USERNAME = ?", rawValue, context, environment) ? rawValue : null;
    }
}
