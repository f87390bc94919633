/*
 * Builds and runs a TimesTen ttIsql command line for one connection object. The constructor works
 * out the command name, the quoted connection string and the password from that connection.
 * executeOnTTIsql then hands them, with the SQL, to TTSchema.run, which writes the password to the
 * child's stdin. It stores the raw output pair, a cleaned error message and the standard output
 * for the getters, which return null until executeOnTTIsql has run.
 */
package oracle.dbtools.raptor.timesten.utils;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.timesten.dialogs.table.ImportData;
import oracle.dbtools.raptor.timesten.editors.TTSchemaSQLTab;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

@SuppressWarnings("nls")
public class TTIsql {
	private static Logger theLogger = Logger.getLogger(TTIsql.class.getPackage().getName());
	private static final Pattern PASSWORD_PROMPT_REGEX = Pattern.compile("(^Enter\\s+password\\s+for\\s+[^:]*:\\s*)(.*)");
	private String dsn;
	private String owner;
	private String password;
	private boolean isClientServer;
	private boolean promptFlag;
	private String error;
	private String commandOutput;
	private DBObject dbObject;
	private String jdbcURL;
	private boolean isWindows;
	private final String DIRECT_OR_WINDOWS_COMMAND_NAME = "ttisql";
	private final String CS_COMMAND_NAME = "ttIsqlCS";
	private String commandNameToUse;
	private String dsnString;
	private String[] args;
	private String connectionName;
	private String[] output;

	/**
	 * This is a generic way to run ttisql command to either import collected data or database information
	 * 
	 * @param dbObject
	 */

	public TTIsql(DBObject dbObject) {

		this.dbObject = dbObject;
		dsn = TTSchemaSQLTab.getDSN(this.dbObject);
		connectionName = dbObject.getConnectionName();
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			isWindows = true;
		}

		try {
			// If reading the URL fails, jdbcURL stays null, isClientServer stays false, and the
			// direct ttisql command is chosen.
			jdbcURL = dbObject.getConnection().getMetaData().getURL().toString();
		} catch (SQLException e) {
			theLogger.log(Level.SEVERE, "Error on getting jdbc url", e);
		}

		if (jdbcURL != null && jdbcURL.toLowerCase().contains(":client:")) {
			isClientServer = true;
		}

		// Only a client/server connection on a non-Windows host uses ttIsqlCS; Windows always uses
		// ttisql.
		if (isClientServer && !isWindows) {
			commandNameToUse = CS_COMMAND_NAME;
		} else {
			commandNameToUse = DIRECT_OR_WINDOWS_COMMAND_NAME;
		}

		// A TTC dsn is passed together with the client driver in the connection string
		if (dsn.toUpperCase().indexOf("TTC_SERVER_DSN") != -1) {
			TTInstanceInformation instanceInfo = TTInstanceInformation.getInstance();
			String driver = instanceInfo.getClientDriver();

			// The dsn and the client driver are joined by ';' inside one pair of double quotes, as
			// ttIsql's -connStr value.
			dsnString = "\"" + quotedContent(dsn) + ";" + quotedContent(driver) + "\"";
		} else {
			dsnString = "\"DSN=" + quotedContent(dsn) + "\"";
		}

		// When the connection info has no password, it falls back to the value
		// X10ConnectionProperties holds for this connection.
		password = Connections.getInstance().getConnectionInfo(connectionName).getProperty("password");
		if (password == null) {
			password = X10ConnectionProperties.getTheInstance().getProperty(Connections.getConnectionName(connectionName),
					"sys1");
		}
	}

	/**
	 * @param sql
	 */
	public void executeOnTTIsql(String sql) {
		args = new String[5];
		args[0] = commandNameToUse;
		args[1] = "-connStr";
		args[2] = dsnString;
		args[3] = "-f";
		args[4] = "\"" + quotedContent(sql) + "\"";
		output = TTSchema.run(args, true, password);

		// output[1] holds the child's stderr text; it is scrubbed, the usage hint is removed and
		// newlines become spaces, so the error reads as one line.
		if (output[1] != null) {
			error = TTSQLExceptionScrubber.getMessage(output[1], null,
					Logger.getLogger(ImportData.class.getPackage().getName())).replaceAll(
					"Run 'ttIsql -help' for usage information.", "").replaceAll("\n", " ");
		} else {
			error = null;
		}
		commandOutput = output[0];
	}

	/**
	 * Prepares a value to be placed between double quotes on the generated command line.
	 */
	private static String quotedContent(String value) {
		if (value == null) {
			return null;
		}
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			return value.replace("\"", "\"\"");
		}
		// On Windows a quote is doubled; elsewhere each quote closes the string, adds a
		// single-quoted quote and reopens it, so a"b becomes a"'"'"b.
		return value.replace("\"", "\"'\"'\"");
	}

	public String getError() {
		return error;
	}

	public String getCommandOutput() {
		return commandOutput;
	}

	public String[] getOutput() {
		return output;
	}
}
