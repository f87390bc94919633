/*
 * Lists, on a background thread, the owners that own at least one table on the Oracle side of a
 * TimesTen passthrough connection, skipping a fixed set of system owners and some table-name
 * suffixes, and hands that list to a panel. getSchemas shows a wait dialog and runs the query in a
 * SwingWorker, adding each owner other than the object's own schema to the caller's list. When the
 * worker ends, done() passes the list to the panel's loadSchema and closes the dialog. The
 * passthrough built in the constructor serves the query, and closeConnection later closes its
 * connection.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;

public class LoadSchema implements SchemaProvider{
    /**
     * One logger per package, shared by every instance and used for both query and close failures.
     */
    private static Logger _logger = Logger.getLogger(LoadSchema.class.getPackage().getName());

    private DBObject _dbObject;
    /**
     * Created once per instance, so the query in getSchemas and the close in closeConnection act
     * on the same connection.
     */
    private TimesTenPassthrough _passthrough;

    public LoadSchema(DBObject object) {
        _dbObject = object;
        _passthrough = new TimesTenPassthrough(_dbObject);
    }

    @Override
    public void getSchemas(final List<Object> list, final JPanel panel) {
        // Captured as final so the anonymous worker can read it; the current schema is dropped
        // from the result below.
        final String schemaName = _dbObject.getSchemaName();
        // Built on the calling thread, displayed when the background work starts and closed in
        // done(), so it spans the whole load.
        final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(panel, Messages.getString("TimesTen.common.pleaseWait"));

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                waitDialog.display();

                try {
                    // The group by yields one row per distinct owner; only TABLE objects count,
                    // and column 0 of each row is the owner.
                    for(Object[] values : _passthrough.executeQueryOnOracle("SELECT owner FROM sys.all_objects " +
                                                                            "WHERE owner     <> 'SYS' AND " +
                                                                            "owner       <> 'SYSTEM' AND " +
                                                                            "owner       <> 'CTXSYS' AND " +
                                                                            "owner       <> 'DBSNMP' AND " +
                                                                            "owner       <> 'DMSYS' AND " +
                                                                            "owner       <> 'EXFSYS' AND " +
                                                                            "owner       <> 'MDDATA' AND " +
                                                                            "owner       <> 'MDSYS' AND " +
                                                                            "owner       <> 'OLAPSYS' AND " +
                                                                            "owner       <> 'ORDPLUGINS' AND " +
                                                                            "owner       <> 'ORDSYS' AND " +
                                                                            "owner       <> 'OUTLN' AND " +
                                                                            "owner       <> 'SI_INFORMTN_SCHEMA' AND " +
                                                                            "owner       <> 'SYSMAN' AND " +
                                                                            "owner       <> 'TSMSYS' AND " +
                                                                            "owner       <> 'WKSYS' AND " +
                                                                            "owner       <> 'WMSYS' AND " +
                                                                            "owner       <> 'XDB' AND " +
                                                                            "object_type IN ('TABLE') AND " +
                                                                            "object_name NOT LIKE '%_AGENT_STATUS' AND " +
                                                                            "object_name NOT LIKE '%_REPACTIVESTANDBY' AND " +
                                                                            "object_name NOT LIKE '%_USER_COUNT' AND " +
                                                                            "object_name NOT LIKE '%_SYNC_OBJS' AND " +
                                                                            "object_name NOT LIKE '%_REPPEERS' " +
                                                                            "group by owner;")) {
                        String owner = values[0].toString();
                        // The match ignores case, so with schema "scott" an owner "SCOTT" is left
                        // out of the list.
                        if(!schemaName.equalsIgnoreCase(owner)) {
                            // This is the caller's own list, filled here off the event thread and
                            // read later in done().
                            list.add(owner);
                        }
                    }
                } catch (SQLException e) {
                    // The exception is not rethrown, so the worker still finishes normally and
                    // done() still runs with whatever the list holds.
                    _logger.log(Level.SEVERE, "Error while loading tables into schema", e);
                    // The user-facing text is built from the connection, the passthrough's last
                    // error and the exception together.
                    final String msg = TTSQLExceptionScrubber.getInstance().getMessage(_passthrough.getConnection(), _passthrough.getLastError(), e);
                    // doInBackground runs off the event dispatch thread, so the error dialog is
                    // posted onto it.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.error(null, msg, Messages.getString("TimesTen.common.error"), null);
                        }
                    });
                }
                return null;
            }

            // Runs on the event dispatch thread after doInBackground, on success or failure; panel
            // must be a LoadSelectedTraversablePanel or the cast throws ClassCastException.
            @Override
            protected void done() {
                ((LoadSelectedTraversablePanel)panel).loadSchema(list);
                waitDialog.close();
            }
        };

        // execute returns at once, so getSchemas returns before the list is filled; results arrive
        // only through loadSchema.
        worker.execute();
    }

    @Override
    public void closeConnection() {
        try {
            // Closing only an open connection lets this be called more than once; a failure is
            // logged, not thrown.
            if(!_passthrough.getConnection().isClosed()) {
                _passthrough.getConnection().close();
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Can't close connection", e);
        }
    }
}
