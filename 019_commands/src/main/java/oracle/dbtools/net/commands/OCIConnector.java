/*
 * Opens a JDBC connection from a Cloud Infrastructure profile named in the script context, then
 * returns it, or returns null after writing the error to the context. Without the REST flag, the
 * spec is an OCID or a display name resolved to one by resource search. That OCID becomes a
 * Database Tools connection, which the database client turns into a DataSource. With the REST
 * flag, an OCID spec is passed to DriverManager together with config path, profile and region
 * properties, and the result is installed on the runner. Any existing runner connection is cleared
 * first, so a failed attempt leaves the session unconnected.
 */
package oracle.dbtools.net.commands;

import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.dbtools.jdbc.OracleDataSources;
import oracle.dbtools.core.oci.OCIDBToolsConnection;
import oracle.dbtools.core.oci.OCIDatabaseClient;
import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.core.oci.search.OCISearchClient;
import oracle.dbtools.core.oci.search.ResourceQuery;
import oracle.dbtools.core.oci.search.SearchResult;
import oracle.dbtools.core.proxy.ProxyChecker;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagValue;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.AbstractConnector;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.ProxyProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.RestProperty;

public class OCIConnector extends AbstractConnector {
	/**
	 * Context key for the region; when it is unset, connect takes the region from
	 * OCICommand.set_region_home for the chosen profile.
	 */
	private static final String OCI_REGION_NAME = "oci.region.name";
	/**
	 * Context key for the config file path, read only in the REST branch; when it is unset,
	 * "~/.oci/config" is used.
	 */
	private static final String OCI_SQLCL_CONFIG_FILE = "OCI_SQLCL_CONFIG_FILE";

	public OCIConnector(ConnectorArgs args) {
		super(args);
	}

	@Override
	public Connection connect() {
		Connection conn = null;
		try {
			// Clearing happens before the profile and spec are checked, so even an invalid spec
			// drops the previous connection.
			ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
			if (sqlcl != null && sqlcl.getConn() != null) {
				OCIConnClear(ctx);
			}
			OCIProfiles profiles = OCIProfiles.builder().build();
			String profile = (String) ctx.getProperty("oci.profile.name");
			if (profile == null) {
				throw new IllegalStateException(CommandMessages.getString("OCI_PROFILE_NOT_SET"));
			}
			OCIProfile ociProfile = profiles.getProfile(profile);
			if (ociProfile == null) {
				throw new IllegalStateException(
						CommandMessages.format("OCI_PROFILE_NOT_VALID", profile));
			}
			String region = (String) ctx.getProperty(OCI_REGION_NAME);
			if (region == null) {
				region = OCICommand.set_region_home(ociProfile, ctx);
			}
			// The spec is lowercased once, so the OCID checks ignore case, and the OCID passed on
			// is in lower case.
			String spec = connectionSpec.toLowerCase();
			boolean isRest = properties.getValueOf(RestProperty.REST) == FlagValue.PRESENT;
			if (!isRest) {
				final String ocid;
				if (isOCID(spec, ctx)) {
					validateDatabaseToolsConnectionOCID(spec, ctx);
					ocid = spec;
				} else {
					// If the passed argument is a DatabaseToolsConnection display name, look up its
					// OCID via resource search
					OCISearchClient searchClient = OCISearchClient.builder(ociProfile).region(region).build();
					Collection<SearchResult> connections;
					// Exactly one Database Tools connection must match the display name; none or
					// several is an error.
					try {
						connections = searchClient
								.listResources(ResourceQuery.databaseToolsQuery(ResourceQuery.matchConstraint(
										"displayName", spec)));
						if (connections.isEmpty()) {
							throw new IllegalStateException(
									CommandMessages.getString("OCI_INCORRENT_OCID_OR_DISPLAY_NAME"));
						}
						if (connections.size() > 1) {
							throw new IllegalStateException(CommandMessages.getString("OCI_DUPLICATE_DISPLAY_NAME"));
						}
					} catch (RuntimeException e) {
						// Search failures and the two checks above are rewrapped with only their
						// message, so the outer catch prints them as plain text.
						throw new IllegalStateException(e.getLocalizedMessage());
					}
					// The size check above guarantees exactly one result, so get() cannot fail
					// here.
					ocid = connections.stream().findFirst().get().getResourceId();
				}
				OCIDatabaseClient.Builder dbClientBuilder = OCIDatabaseClient.builder(ociProfile).region(region);
				ProxyChecker.Builder proxyBuilder = ProxyChecker.builder();
				URI proxy = (URI) properties.getValueOf(ProxyProperty.PROXY);
				// The proxy and the non-proxy host list from the system property are only applied
				// when a proxy option was given.
				if (proxy != null) {
					proxyBuilder.proxy(proxy);
					proxyBuilder.nonProxyHosts(System.getProperty("dbtools.system_http_non_proxy_hosts"));
				}
				dbClientBuilder.proxy(proxyBuilder.build());
				OCIDatabaseClient dbClient = dbClientBuilder.build();
				OCIDBToolsConnection dbToolsConn = dbClient.createDBToolsConnection(ocid);
				// Only Oracle databases can be turned into a DataSource here; other types are
				// reported as unsupported.
				if (dbToolsConn.getDatabaseType() != OCIDBToolsConnection.DatabaseType.ORACLE) {
					throw new IllegalStateException("Unsupported database type: " + dbToolsConn.getDatabaseType());
				}
				DataSource dataSource = dbClient.createDataSource(OracleDataSources.instance().builder(), dbToolsConn)
						.build();
				conn = dataSource.getConnection();
			} else {
				if (isOCID(spec, ctx)) {
					validateDatabaseToolsConnectionOCID(spec, ctx);
					String ocid = spec;

					String configFilepath;
					if (ctx.getProperty(OCI_SQLCL_CONFIG_FILE) != null) {
						configFilepath = (String) ctx.getProperty(OCI_SQLCL_CONFIG_FILE);
					} else {
						configFilepath = "~/.oci/config";
					}
					Properties props = new Properties();
					props.put("oci_config_filepath", configFilepath);
					props.put("oci_profile", profile);
					props.put("region", region);
					// The OCID itself serves as the JDBC URL, and the driver reads the config
					// path, profile and region from props.
					Connection restConnection = DriverManager.getConnection(ocid, props);
					setConnection(ctx, props, restConnection);
					conn = restConnection;
				}
			}
		} catch (IOException | SQLException | IllegalStateException e) {
			// A newline is appended unless the message already ends with one; String.valueOf lets
			// a null message print as "null" instead of throwing.
			ctx.write(e.getLocalizedMessage() + (String.valueOf(e.getLocalizedMessage()).endsWith("\n") ? "" : "\n"));
		} catch (Throwable t) {
			// ThreadDeath is rethrown so a stopped thread is not reported as a connection error.
			if (t instanceof ThreadDeath) {
				throw ((ThreadDeath) t);
			}
			ctx.write(t.getLocalizedMessage() + (String.valueOf(t.getLocalizedMessage()).endsWith("\n") ? "" : "\n"));
		}
		return conn;
	}

	/**
	 * Puts the runner and context into the no-connection (nolog) state; connect calls it only
	 * after checking that the runner exists.
	 */
	private void OCIConnClear(ScriptRunnerContext ctx) {
		ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
		sqlcl.setConn(null);
		ctx.setCurrentConnection(null);
		ctx.setBaseConnection(null);
		ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
		ctx.putProperty("cli.conn.props", null);
	}

	/**
	 * True when the first dot-separated segment contains "ocid":
	 * "ocid1.databasetoolsconnection.oc1..x" gives "ocid1" and is true, while "mydb" is false.
	 * Newlines are removed before splitting.
	 */
	private boolean isOCID(String spec, ScriptRunnerContext ctx) {
		String[] parts = spec.replace("\n", "").split("\\.");
		return parts[0].contains("ocid");
	}

	/**
	 * Requires a colon-free OCID whose second segment is databasetoolsconnection. An input with no
	 * dot makes parts[1] throw ArrayIndexOutOfBoundsException, which connect's last catch reports.
	 */
	private void validateDatabaseToolsConnectionOCID(String ocid, ScriptRunnerContext ctx) throws IllegalStateException {
		if (ocid.contains(":") && ocid.substring(0, 4).equalsIgnoreCase("ocid")) {
			throw new IllegalStateException(CommandMessages.getString("OCI_INCORRECT_OCID"));
		}

		String[] parts = ocid.replace("\n", "").split("\\.");
		if (!parts[1].equalsIgnoreCase("databasetoolsconnection")) {
			throw new IllegalStateException(
					CommandMessages.getString("OCI_INCORRECT_OCID") +
							CommandMessages.format("OCI_INCORRECT_PROVIDED_OCID", parts[1]));
		}
	}

	/**
	 * Mirrors OCIConnClear: installs the connection as current and base, turns nolog off, and
	 * keeps props under "cli.conn.props"; with no runner it does nothing.
	 */
	private void setConnection(ScriptRunnerContext ctx, Properties props, Connection conn) throws SQLException {
		ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
		if (sqlcl != null) {
			if (conn != null) {
				sqlcl.setConn(conn);
				sqlcl.getScriptRunnerContext().setCurrentConnection(conn);
				sqlcl.getScriptRunnerContext().setBaseConnection(conn);
				sqlcl.getScriptRunnerContext().putProperty("script.runner.sqlplus.nolog", Boolean.FALSE);
				ctx.putProperty("cli.conn.props", props);
			} else {
				ctx.write(CommandMessages.getString("OCI_CONN_FAILED"));
			}
		}
	}
}
