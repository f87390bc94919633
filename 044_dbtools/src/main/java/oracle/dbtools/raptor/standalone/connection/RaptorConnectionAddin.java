package oracle.dbtools.raptor.standalone.connection;

import oracle.jdeveloper.db.adapter.DatabaseProvider;
import oracle.ide.Addin;

/**
 * Add-in that registers the Raptor connection creator
 *
 */
public class RaptorConnectionAddin implements Addin {

    @Override
    public void initialize() {
        // register a new connection creator
        DatabaseProvider.registerConnectionCreator("oraJDBC", new RaptorConnectionCreator());
    }

}
