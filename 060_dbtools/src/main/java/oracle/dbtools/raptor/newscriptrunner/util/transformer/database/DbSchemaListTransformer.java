package oracle.dbtools.raptor.newscriptrunner.util.transformer.database;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;

/**
 * A comma separated list of schemas, each one that the connection's database holds.
 */
public class DbSchemaListTransformer extends StringList {
    public DbSchemaListTransformer() {
        super(new DbSchemaTransformer());
    }
}
