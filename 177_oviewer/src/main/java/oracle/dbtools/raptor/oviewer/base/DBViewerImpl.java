package oracle.dbtools.raptor.oviewer.base;

import java.net.URL;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.service.db.DBViewer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * The object viewer as a service of the other views' drill-downs: opens an object of a connection,
 * named "NAME" (in the connection user's schema) or "SCHEMA.NAME", in its viewer.
 */
public class DBViewerImpl implements DBViewer {
    public void show(String connectionName, String name, String type) {
        String schema;
        String object = name;
        int dot = name.indexOf('.');
        try {
            schema = dot > 0 ? name.substring(0, dot) : Connections.getInstance().getConnection(connectionName).getMetaData().getUserName();
        } catch (DBException | SQLException e) {
            Logger.getLogger(DBViewerImpl.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return;
        }
        if (dot > 0) {
            object = name.substring(dot + 1);
        }
        URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", connectionName, null, schema, type), object); //$NON-NLS-1$
        SwingUtilities.invokeLater(() -> NavSelectionListener.getInstance().open(new ViewerNode(url)));
    }
}
