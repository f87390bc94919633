/*
 * Runs the SQL script text held by a Generator against the connection named in the panel context,
 * away from the calling thread. onInit must run first so connectionName is set. onInvokeAction
 * then queues a BackgroundTask whose processScript parses the script, executes each statement in
 * order on the locked connection and reports success or failure through the task context.
 */
package oracle.dbtools.raptor.metrics.action;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.panel.Generator;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class SQLScriptAction extends AbstractConsumerAction<Generator> {

    @Override
    protected void onInit(oracle.dbtools.raptor.metrics.panel.Context context) {
        connectionName = context.getConnectionName();
    }

    @Override
    protected boolean onInvokeAction(Generator source) {
        // Work is queued here rather than run, so returning true only means the task was queued;
        // the outcome arrives later through the status set in processScript.
        new BackgroundTask() {
            @Override
            protected void doTask(BackgroundTask.Context context) {
                processScript(context, source);
            }
        }.enqueue();
        return true;
    }

    private void processScript(BackgroundTask.Context context, Generator generator) {

        // connection
        Connection connection = null;
        try {
            connection = Connections.getInstance().getConnection(connectionName, true);
        } catch (DBException dbException) {
            // When the lookup fails, connection stays null, so this failure status is the only
            // outcome of the run.
            context.setStatus(false, MetricsResources.format("METRICS_SQL_FAILURE", dbException.getLocalizedMessage()));
        }

        if (connection != null) {
            ScriptParser scriptParser = new ScriptParser(generator.getValue(), connection);
            scriptParser.parse();
            ISQLCommand[] commands = scriptParser.getSqlStatements();
            // If the lock is not obtained, no statement runs and no status is reported at all.
            if (Connections.getInstance().lock(connection)) {
                try {
                    boolean cancelled = false;
                    for (ISQLCommand command : commands) {
                        // Cancellation is checked only before each statement, so a statement that
                        // is already executing still finishes; a cancelled run reports no status.
                        if (context.isCancelled()) {
                            cancelled = true;
                            break;
                        }
                        String queryText = command.getSql().replace("\r", " ");
                        try (PreparedStatement statement = connection.prepareStatement(queryText)) {
                            statement.execute();
                            Logger.getLogger(this.getClass().getName()).log(Level.INFO, "processed -> {0}", queryText);
                        }
                    }
                    if (!cancelled) {
                        context.setStatus(true, MetricsResources.getString("METRICS_SQL_SUCCESS"));
                    }
                } catch (SQLException sqlException) {
                    try {
                        connection.rollback();
                    } catch (Exception exception) {
                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "unable to rollback following error", exception);
                    }
                    context.setStatus(false, MetricsResources.format("METRICS_SQL_FAILURE", sqlException.getLocalizedMessage()));
                } finally {
                    Connections.getInstance().unlock(connection);
                }
            }
        }
    }

    // ---> private
    private String  connectionName;
}
