/*
 * Runs a Task on its own daemon thread, named after the concrete service, and hands it the
 * connection that Connections looks up by name. Failures are only logged.
 */
package oracle.dbtools.raptor.service.impl;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;

/**
 * Base of the services: runs a task on the named connection, off the Swing event thread.
 */
public abstract class AbstractService {

    public interface Task {
        void execute(Connection conn);
    }

    protected void runTask(final String connectionName, final Task task) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    task.execute(Connections.getInstance().getConnection(connectionName));
                } catch (Exception e) {
                    Logger.getLogger(AbstractService.class.getName()).log(Level.WARNING, e.getMessage(), e);
                }
            }
        }, getClass().getSimpleName());
        // As a daemon, a task that is still running does not keep the JVM from exiting.
        t.setDaemon(true);
        t.start();
    }
}
