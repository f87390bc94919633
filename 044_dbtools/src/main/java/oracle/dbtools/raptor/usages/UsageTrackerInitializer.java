/*
 * Hooks usage reporting into the IDE: init registers one connection listener with the connection
 * registry and one editor listener with the main window. Both listeners are created lazily and
 * cached in static fields, so every call to init hands the same instances to the registries. Of
 * the connection events, only opening a connection does any work. It queues a background task that
 * reads the database product name, product version and driver version from the connection
 * metadata. It then reports them as a "connection-open" usage event, with the connection name as
 * its source.
 */
package oracle.dbtools.raptor.usages;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.usage.UsageData;
import oracle.dbtools.raptor.usage.UsagesTracker;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.view.ActiveViewListener;

/**
 * Registers the listeners whose events are reported to the usage tracker.
 */
public class UsageTrackerInitializer {
    private static ActiveViewListener _editorListener = null;
    private static ConnectionListener _connListener = null;

    public static void init() {
        Connections.getInstance().addConnectionListener(getConnectionListener());
        Ide.getMainWindow().addActiveViewListener(getEditorListener());
    }

    private static ConnectionListener getConnectionListener(){
        // Created on the first call and reused on every later one.
        if(_connListener == null){
            _connListener = new ConnectionListener() {
                public void connectionAdded(ConnectionEvent connectionEvent) {
                }

                public void connectionRemoved(ConnectionEvent connectionEvent) {
                }

                public void connectionRenamed(ConnectionEvent connectionEvent) {
                }

                public void connectionModified(ConnectionEvent connectionEvent) {
                }

                public void connectionOpened(final ConnectionEvent evt) {
                    // Runs as a background task with no GUI, so the metadata lookup happens off
                    // the thread that delivered the open event; the query string is not used by
                    // doWork, which does its own lookup.
                    DatabaseQueryTask task = new DatabaseQueryTask("",IRaptorTaskRunMode.NO_GUI,false,false){
                        public String getConnectionName() {
                            return evt.getConnectionName();
                        }

                        public String getQuery() {
                            return "";
                        }

                        @Override
                        protected Object doWork() throws TaskException {
                            try {
                                // Looks the connection up again by name; if none is returned,
                                // nothing is reported.
                                Connection conn = Connections.getInstance().getConnection(evt.getConnectionName());
                                if(conn != null){
                                    UsageData data = UsagesTracker.getUsagesTracker().createUsageData();
                                    data.setEventId("connection-open");
                                    data.setEventSource(evt.getConnectionName());
                                    // The three metadata strings go into one map, added under the
                                    // single data point "values", so one event carries db-name,
                                    // db-version and driver-version together.
                                    HashMap dataPoints = new HashMap();

                                    dataPoints.put("db-name",conn.getMetaData().getDatabaseProductName());
                                    dataPoints.put("db-version", conn.getMetaData().getDatabaseProductVersion());
                                    dataPoints.put("driver-version", conn.getMetaData().getDriverVersion());
                                    data.addDataPoint("values",dataPoints);
                                    UsagesTracker.getUsagesTracker().report(data);
                                }
                            }
                            catch(Exception e) {
                                // Any failure, such as a SQLException from a metadata call, is
                                // logged at info level and swallowed, so the task still ends by
                                // returning null.
                                Logger.getAnonymousLogger().info(e.getLocalizedMessage());
                            }
                            return null;
                        }
                    };

                    // Only schedules the task, so connectionOpened returns without waiting for the
                    // metadata calls.
                    RaptorTaskManager.getInstance().addTask(task);
                }

                public void connectionClosed(ConnectionEvent connectionEvent) {
                }
            };
        }
        return _connListener;
    }

    private static ActiveViewListener getEditorListener(){
        // Created once and shared across calls, like the connection listener.
        if(_editorListener == null){
            _editorListener = new EditorTracker();
        }
        return _editorListener;
    }
}
