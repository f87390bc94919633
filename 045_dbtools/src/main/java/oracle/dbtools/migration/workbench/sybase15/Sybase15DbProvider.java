package oracle.dbtools.migration.workbench.sybase15;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.sybase12.Sybase12DbProvider;

/** A Sybase 15 server reached over a connection: its catalog is captured as Sybase 12's. */
public class Sybase15DbProvider extends Sybase12DbProvider {
    public Sybase15DbProvider(Connection conn) {
        super(conn);
    }
}
