package oracle.dbtools.raptor.newscriptrunner.util.transformer.database;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * A credential that the connection can see. The value is given back as typed.
 */
public class DbCredentialTransformer implements Transformer<String, String> {
    @Override
    public String transform(String rawValue, TransformContext context, Environment environment) {
        return DbLookup.exists("SELECT 1 FROM ALL_CREDENTIALS WHERE CREDENTIAL_NAME = ?", rawValue, context, environment) ? rawValue : null;
    }
}
