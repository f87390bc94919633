/*
 * Lists the owners of user tables in the Oracle database reached through a TimesTen passthrough
 * built from the given database object. getSchemas runs the owner query on a SwingWorker thread
 * while an indeterminate progress dialog is shown, adds each owner except the current schema to
 * the caller's list, then hands that list to the panel and closes the dialog on the event thread.
 * closeConnection closes the passthrough's connection.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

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

/**
 * Retrieves the schemas owning tables from the connected Oracle database.
 *
 */
public class LoadSchema implements SchemaProvider {
	/**
	 * One logger per package, named after the package rather than the class.
	 */
	private static Logger _logger = Logger.getLogger(LoadSchema.class.getPackage().getName());
	private TimesTenPassthrough _passthrough;
	private DBObject _dbObject;

	/**
	 * Constructor.
	 *
	 * @param dbObject The database object.
	 */
	public LoadSchema(DBObject dbObject) {
		_dbObject = dbObject;
		// Both getSchemas and closeConnection go through this passthrough and its connection.
		_passthrough = new TimesTenPassthrough(_dbObject);
	}

	/** {@inheritDoc} */
	@Override
	public void getSchemas(final List schemaList, final JPanel panel) {
		// Drops the listed system owners and tables whose names end in the agent, standby,
		// user-count, sync or peer suffixes; grouping by owner yields one row per owner.
		final String INDIVIDUAL_OWNER_QUERY = "SELECT owner FROM " + "sys.all_objects WHERE " + "owner     <> 'SYS' AND " + "owner       <> 'SYSTEM' AND " + "owner       <> 'CTXSYS' AND " + "owner       <> 'DBSNMP' AND " + "owner       <> 'DMSYS' AND " + "owner       <> 'EXFSYS' AND " + "owner       <> 'MDDATA' AND " + "owner       <> 'MDSYS' AND " + "owner       <> 'OLAPSYS' AND " + "owner       <> 'ORDPLUGINS' AND " + "owner       <> 'ORDSYS' AND " + "owner       <> 'OUTLN' AND " + "owner       <> 'SI_INFORMTN_SCHEMA' AND " + "owner       <> 'SYSMAN' AND " + "owner       <> 'TSMSYS' AND " + "owner       <> 'WKSYS' AND " + "owner       <> 'WMSYS' AND " + "owner       <> 'XDB' AND " + "object_type IN ('TABLE') AND " + "object_name NOT LIKE '%_AGENT_STATUS' AND " + "object_name NOT LIKE '%_REPACTIVESTANDBY' AND " + "object_name NOT LIKE '%_USER_COUNT' AND " + "object_name NOT LIKE '%_SYNC_OBJS' AND " + "object_name NOT LIKE '%_REPPEERS' " + "group by owner;";
		// Read once before the worker starts, so every row is compared with the database object's
		// own schema.
		final String schemaName = _dbObject.getSchemaName();
		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(panel, Messages.getString("TimesTen.common.pleaseWait"));
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				waitDialog.display();
				try {
					List listSchema = _passthrough.executeQueryOnOracle(INDIVIDUAL_OWNER_QUERY);

					// Each result row is an Object array with the owner in index 0.
					for (Object[] objArray : (List<Object[]>) listSchema) {
						String sch = objArray[0].toString();
						// The match ignores case, so an owner of "HR" is skipped when the schema
						// name is "hr".
						if (!schemaName.equalsIgnoreCase(sch)) {
							schemaList.add(sch); // Skip the current schema
						}
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {}
						});
					}
				} catch (SQLException e) {
					_logger.log(Level.SEVERE, "Error while loading tables into schema", e);
					// SQL errors are always logged, but those with code 15022 are never shown to
					// the user.
					if (e.getErrorCode() != 15022) {// Error 15022 is not shown to the user
						// The message is built on the worker thread, and only the dialog call is
						// posted to the event thread.
						final String msg = TTSQLExceptionScrubber.getInstance().getMessage(_passthrough.getConnection(), _passthrough.getLastError(), e);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								MessageDialog.error(null, msg, Messages.getString("TimesTen.common.error"), null);
							}
						});
					}
				}
				return null;
			}

			// done runs on the event thread after doInBackground returns or throws, so the panel
			// always receives the list (possibly empty) and the wait dialog is always closed; the
			// panel must be a SelectTablesTraversablePanel.
			@Override
			protected void done() {
				((SelectTablesTraversablePanel) panel).loadSchema(schemaList);
				waitDialog.close();
			}
		}.execute();
	}

	/** {@inheritDoc} */
	@Override
	public void closeConnection() {
		try {
			// Checking isClosed first keeps repeated calls from closing the connection again.
			if (!_passthrough.getConnection().isClosed()) {
				_passthrough.getConnection().close();
			}
		} catch (SQLException e) {
			// A close failure is logged and not rethrown.
			_logger.log(Level.SEVERE, "Can't close connection", e);
		}
	}
}
