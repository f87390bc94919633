package oracle.dbtools.migration.workbench.sybase15;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sybase12.Sybase12OfflineCapturer;

/** Sybase 15's offline capture: the capture files of Sybase 12 (see there). */
public class Sybase15OfflineCapturer extends Sybase12OfflineCapturer {
    public Sybase15OfflineCapturer(MigrationStorer storer, Connection repositoryConnection) {
        super(storer, repositoryConnection);
    }
}
