package oracle.dbtools.scheduler.oviewer;

import java.net.URL;

import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;

/** The drill link of a scheduler object under the DBA navigator (its URLs, {@code sqldev.dbanav}). */
public class SchedulerDBANavDrillLink extends SchedulerDrillLink {
    @Override
    protected URL getURL(String conn, String owner, String type, String name) {
        return DBAURLFormatHelper.getURL(DBAURLFormatHelper.getURL("sqldev.dbanav", conn, null, owner, type), name);
    }
}
