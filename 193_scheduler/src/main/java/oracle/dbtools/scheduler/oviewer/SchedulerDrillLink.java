package oracle.dbtools.scheduler.oviewer;

import java.net.URL;

import oracle.dbtools.raptor.controls.grid.IDrillLink;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavSelectionListener;

/**
 * The drill link of a scheduler object in a grid (a report's cell): its arguments are the object's
 * owner, type (SCHNEWJOB, SCHPROGRAM, ...) and name; drilling opens the object's node of the
 * database navigator in its viewer.
 */
public class SchedulerDrillLink implements IDrillLink {
    private String m_conn;
    private String m_owner;
    private String m_type;
    private String m_name;

    public void setConnName(String conn) {
        m_conn = conn;
    }

    public void setArgs(String[] args) {
        m_owner = args[0];
        m_type = args[1];
        m_name = args[2];
    }

    /** The URL of the object's node. */
    protected URL getURL(String conn, String owner, String type, String name) {
        return DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", conn, null, owner, type), name);
    }

    public void performDrill() {
        NavSelectionListener.getInstance().open(DatabaseNavigatorElementFactory.getObjectNode(getURL(m_conn, m_owner, m_type, m_name)));
    }
}
