/*
 * Builds a JDBC URL string from a configuration. For the emulator connection factory it uses
 * db.customURL, or OracleEmulator.url() when that is unset. For any other factory,
 * db.connectionType (default "basic", compared ignoring case) selects the host/port form, a TNS
 * alias or a custom URL. An unrecognised connection type yields null.
 */
package oracle.dbtools.common.config.db;

import javax.inject.Inject;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * utility class to get database URLs from configuration
 *
 */
@Provides
public class DatabaseURLs {

	
	private static final String ORACLE_NET_WALLET_LOCATION = "oracle.net.wallet_location";

    @Inject
	public DatabaseURLs() {
	}

	/**
	 * Get the URL from the configuration (handling null cases)
	 * 
	 * @param conf
	 *            DB connection
	 * @return url
	 */
	public String getURL(Configuration conf) {
		ConnectionFactoryType connectionFactory = ConnectionFactoryType.connectionFactoryType(conf);
		String url = null;
		if (ConnectionFactoryType.EMULATOR.equals(connectionFactory)) {
            String customUrl = conf.get("db.customURL");
            if (customUrl == null) {
            	url = OracleEmulator.url();
            }
            else {
            	url = customUrl;
            }
		} else {
			String connType = conf.get("db.connectionType", "basic");
			String driverType = conf.get("jdbc.DriverType", "thin");
			if (connType.equalsIgnoreCase("basic")) {
				String hostName = conf.get("db.hostname", "localhost");
				String port = conf.get("db.port", "1521");
				String sid = conf.get("db.sid", "");
				// "orcl" becomes the default service name only when no sid is set. A sid with no
				// service name falls through to the SID form. Example: hostname h, port 1521 and
				// servicename s give jdbc:oracle:thin:@//h:1521/s.
				String serviceName = conf.get("db.servicename", sid.isEmpty() ? "orcl" : null);
				if (serviceName != null && !serviceName.isEmpty()) {
				    boolean usesWallet = !NullOrEmpty.nullOrEmpty(conf.get(ORACLE_NET_WALLET_LOCATION));
				    // When a wallet location is configured, the URL uses the ":/@" separator
				    // instead of ":@//".
				    if (usesWallet) {
	                    url = "jdbc:oracle:" + driverType + ":/@" + hostName + ":" + port + "/" + serviceName;
				    }
				    else {
	                    url = "jdbc:oracle:" + driverType + ":@//" + hostName + ":" + port + "/" + serviceName;
				    }
				} else {
					// For example, sid ORCL with the default host, port and driver gives
					// jdbc:oracle:thin:@localhost:1521:ORCL.
					url = "jdbc:oracle:" + driverType + ":@" + hostName + ":" + port + ":" + sid;
				}
			} else if (connType.equalsIgnoreCase("tns")) {
				String tnsAdminDir = conf.get("db.tnsDirectory", "");
				if (tnsAdminDir != null && !tnsAdminDir.isEmpty()) {
					// This sets a JVM-wide system property, which affects every later TNS lookup
					// in the process and not just this configuration.
					System.setProperty("oracle.net.tns_admin", tnsAdminDir);
				}
				String tnsAliasName = conf.get("db.tnsAliasName", "");
				url = "jdbc:oracle:" + driverType + ":@" + tnsAliasName;
			} else if (connType.equalsIgnoreCase("customurl")) {
				url = conf.get("db.customURL", "");
			}
		}
		// This is null when the connection type matches none of basic, tns or customurl.
		return url;
	}

}
