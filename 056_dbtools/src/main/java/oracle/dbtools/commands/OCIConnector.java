/*
 * Opens a JDBC connection from a Database Tools connection OCID that the user typed. connect first
 * drops any connection the script runner already holds. It then loads the OCI profiles, reads the
 * profile and region from context properties, and checks the OCID's form. Without the REST flag it
 * asks an OCI database client for the Database Tools connection and builds an Oracle data source
 * from it. With the flag it hands the OCID, config path, profile and region to DriverManager, and
 * setConnection installs the result on the runner. Failures are written to the context and give
 * null rather than an exception.
 */
package oracle.dbtools.commands;

import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.dbtools.core.oci.OCIDBToolsConnection;
import oracle.dbtools.core.oci.OCIDatabaseClient;
import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.core.proxy.ProxyChecker;
import oracle.dbtools.jdbc.OracleDataSources;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagValue;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.AbstractConnector;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.ProxyProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.RestProperty;

public class OCIConnector extends AbstractConnector {

	public OCIConnector(ConnectorArgs args) {
		super(args);
	}
	/**
	 * Context key for the region; when it is unset, connect falls back to
	 * OCICommand.set_region_home for the chosen profile.
	 */
	private static final String OCI_REGION_NAME = "oci.region.name";
	/**
	 * Context key for an OCI config file path, read only on the REST path; when it is unset,
	 * "~/.oci/config" is passed instead.
	 */
	private static final String OCI_SQLCL_CONFIG_FILE = "OCI_SQLCL_CONFIG_FILE";
	@Override
	public Connection connect() {
		Connection conn = null;
		ScriptExecutor sqlcl = (ScriptExecutor)ctx.getProperty("runner");
		if ((sqlcl != null) && (sqlcl.getConn() != null)) {
			// The old session is cleared before any check below, so a failed attempt leaves the
			// runner disconnected in nolog mode instead of on the previous connection.
			OCIConnClear(ctx);
		}
		OCIProfiles profiles = null;
		try
		{
			// Loading the profiles can fail with IOException; its message is shown and no
			// connection is attempted.
			OCIProfiles.Builder builder = OCIProfiles.builder();
			profiles = builder.build();
		}
		catch (IOException e) {
			ctx.writeln(e.getLocalizedMessage());
			return null;
		}
		// The profile must already be named under oci.profile.name; the named profile must also
		// exist in the loaded set.
		String profile = (String) ctx.getProperty("oci.profile.name");
		if (profile == null) {
			ctx.write(CommandMessages.getString("OCI_PROFILE_NOT_SET"));
			return null;
		}
		OCIProfile ociProfile = profiles.getProfile(profile);
		if (ociProfile == null) {
			ctx.writeln("Profile " + profile + " does not exist");
			return null;
		}

		String region = (String) ctx.getProperty(OCI_REGION_NAME);
		if (region == null) {
			region = OCICommand.set_region_home(ociProfile, ctx);
		}
		// The spec is lowercased once, so both checks and both connection paths receive the
		// lowercased form.
		String ocid = connectionSpec.toLowerCase();
// check if user input provided valid ocid
		if (!isDatabaseToolsConnectionOCID( ocid, ctx)) {
			return null;
		}

		// Runs only after isDatabaseToolsConnectionOCID has required at least two dot segments, so
		// parts[0] in validateOCID exists.
		if (!validateOCID(ocid, ctx)) {
			return null;
		}

		// Any value other than PRESENT for the REST flag takes the database client path.
		if (properties.getValueOf(RestProperty.REST) != FlagValue.PRESENT) {
			OCIDatabaseClient.Builder dbClientBuilder = (OCIDatabaseClient.Builder) OCIDatabaseClient.builder(ociProfile).region(region);
			ProxyChecker.Builder proxyBuilder = ProxyChecker.builder();
			URI proxy = (URI) properties.getValueOf(ProxyProperty.PROXY);
			// Proxy settings apply only when a proxy URI was given; the non-proxy hosts then come
			// from a system property, which may be null.
			if (proxy != null) {
				proxyBuilder.proxy(proxy);
				proxyBuilder.nonProxyHosts(System.getProperty("dbtools.system_http_non_proxy_hosts"));
			}
			dbClientBuilder.proxy(proxyBuilder.build());

			OCIDatabaseClient dbClient = dbClientBuilder.build();
			try
			{
				OCIDBToolsConnection dbToolsConn = dbClient.createDBToolsConnection(ocid);
				// Only Oracle databases are served; any other reported type is written out and the
				// method returns null.
				if (dbToolsConn.getDatabaseType() == OCIDBToolsConnection.DatabaseType.ORACLE) {
					DataSource dataSource = dbClient.createDataSource(OracleDataSources.instance().builder(), dbToolsConn);
					// This path returns the data source's connection directly, without calling
					// setConnection.
					return dataSource.getConnection();			
				} else {
					ctx.writeln("Unsupported database type: " + dbToolsConn.getDatabaseType());
					return null;
				}
			}
			catch(SQLException | IOException e) {
				ctx.writeln(e.getLocalizedMessage());
				return null;
			}
			catch (Throwable t) {
				// Throwable is caught so any other failure from the client becomes a message and
				// null, but ThreadDeath is rethrown so that stopping the thread still ends it.
				if (t instanceof ThreadDeath) {
					throw (ThreadDeath)t;
				}
				ctx.writeln(t.getLocalizedMessage());
				return null;
			}
		} else {
			// with -rest, connect through the driver using the OCI config file
			String config_filepath = null;
			if (ctx.getProperty(OCI_SQLCL_CONFIG_FILE) != null) {
				config_filepath = (String) ctx.getProperty(OCI_SQLCL_CONFIG_FILE);
			} else {
				config_filepath = "~/.oci/config";
			}
			Properties props = new Properties();
			props.put("oci_config_filepath", config_filepath);
			props.put("oci_profile", profile);
			props.put("region", region);
			try {
				Connection restConnection = DriverManager.getConnection(ocid, props);
				// Installs the connection on the runner and keeps these props on the context under
				// cli.conn.props.
				setConnection(ctx, props, restConnection);
				return restConnection;
			} catch (SQLException e) {
					ctx.write(e.getMessage());
					return null;			
			}
		}
	}
	
	/**
	 * The caller checks that the runner exists, since it is cast and used here without a check;
	 * afterwards no current or base connection is set and nolog is on.
	 */
	private void OCIConnClear(ScriptRunnerContext ctx) {
		ScriptExecutor sqlcl = (ScriptExecutor)ctx.getProperty("runner");
		sqlcl.setConn(null);
		ctx.setCurrentConnection(null);
		ctx.setBaseConnection(null);
		ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
		ctx.putProperty("cli.conn.props", null);
	}
// a valid OCID looks like this: ocid1.autonomousdatabase.oc1.phx.afgh
	private boolean validateOCID(String ocid, ScriptRunnerContext ctx) {
		// Newlines are stripped, then only the first dot segment is tested for containing "ocid";
		// for example "ocid1.databasetoolsconnection.oc1.phx.x" passes.
		String[] parts = ocid.replace("\n", "").split("\\.");

		if (!parts[0].contains("ocid")) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts only specs whose second dot segment equals databasetoolsconnection, ignoring case.
	 * For example "ocid1.autonomousdatabase.oc1" is refused with a message naming
	 * autonomousdatabase. A spec that contains ':' and starts with "ocid" is refused before the
	 * split.
	 */
	private boolean isDatabaseToolsConnectionOCID(String ocid, ScriptRunnerContext ctx) {
		// if ocidv1 has been provided
		if ((ocid.contains(":") && ocid.substring(0, 4).equalsIgnoreCase("ocid"))) {
			ctx.write(CommandMessages.getString("OCI_INCORRECT_OCID"));
			return false;
		}
		String[] parts = ocid.replace("\n", "").split("\\.");
		// A spec with no '.' yields one part: it is refused before parts[1] is read.
		if (parts.length < 2) {
			ctx.write(CommandMessages.getString("OCI_INCORRECT_OCID"));
			return false;
		}
		if (!parts[1].equalsIgnoreCase("databasetoolsconnection")) {
			try {
				// The exception is thrown and caught at once; only its message text reaches the
				// context.
				throw new SQLException(CommandMessages.getString("OCI_INCORRECT_OCID")
						+ CommandMessages.format("OCI_INCORRECT_PROVIDED_OCID", parts[1]));
			} catch (SQLException e) {
				ctx.write(e.getMessage());
				return false;
			}
		}

		return true;
	}
	
	private static String generateOCIurl(String region, String ocid) {
		if (!ocid.endsWith("/")) {
			ocid = ocid + "/";
		}
		String url = "https://";
		if (region.contains("r1")) {
			url = url + "test-04.";
		}
		if (!region.contains("r1")) {
			url = url + "dbtools.";
		}
		if (region.contains(".")) {
			url = url + region + "/20201005/ords/" + ocid;
		} else {
			url = url + region + ".oci.oraclecloud.com/20201005/ords/" + ocid;
		}
		return url;
	}
// catch other errors from authentication step
	private boolean isUnauthorizedError(Map<String, Object> map, ScriptRunnerContext ctx) {
		if (map.containsKey("code")) {
			if (((String) map.get("code")).equalsIgnoreCase("NotAuthorizedOrNotFound")) {
				ctx.write((String) map.get("message") + "\n");
				ctx.write(CommandMessages.getString("OCI_INVALID_OCID"));
			}
			return true;
		}
		return false;
	}
// sets the connection to the scriptexecutor
	private void setConnection(ScriptRunnerContext ctx, Properties props, Connection conn) throws SQLException {
		ScriptExecutor sqlcl = (ScriptExecutor)ctx.getProperty("runner");
		if (sqlcl != null) {
			// A null connection only writes OCI_CONN_FAILED; with no runner, nothing happens at
			// all.
			if (conn != null) {
				sqlcl.setConn(conn);
				sqlcl.getScriptRunnerContext().setCurrentConnection(conn);
				sqlcl.getScriptRunnerContext().setBaseConnection(conn);
				// Setting nolog to false undoes what OCIConnClear set, so the runner treats the
				// session as logged in.
				sqlcl.getScriptRunnerContext().putProperty("script.runner.sqlplus.nolog", Boolean.FALSE);
				ctx.putProperty("cli.conn.props", props);
			}else {
				ctx.write(CommandMessages.getString("OCI_CONN_FAILED"));
			}
		}
	}
	
}
