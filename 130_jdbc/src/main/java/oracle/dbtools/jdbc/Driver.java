package oracle.dbtools.jdbc;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.jdbc.orest.ORestConnection;
import oracle.dbtools.jdbc.util.LogUtil;

/**
 * The REST JDBC driver: {@code jdbc:oracle:orest:@<base>} connects to the REST-enabled SQL
 * service of a schema or pool whose address is {@code <base>} (ending in {@code /}, e.g.
 * {@code http://localhost:8080/ords/hr/}; its statements go to {@code <base>_/sql}) as the user
 * and password given. Properties may follow the address, each after a {@code ?} as name=value
 * ({@code logorboth=log|both}: whether a call the driver does not support is only logged, or
 * logged and refused).
 */
public class Driver implements java.sql.Driver {
	private static final String PREFIX = "jdbc:oracle:orest:";
	private static final Logger LOGGER = Logger.getLogger(Driver.class.getName());

	static {
		try {
			DriverManager.registerDriver(new Driver());
			LogUtil.setOn();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public java.sql.Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Properties properties = new Properties();
		if (info != null) {
			properties.putAll(info);
		}
		return new ORestConnection(url, properties);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		DriverPropertyInfo user = new DriverPropertyInfo("user", info == null ? null : info.getProperty("user"));
		user.required = true;
		DriverPropertyInfo password = new DriverPropertyInfo("password", null);
		password.required = true;
		return new DriverPropertyInfo[] { user, password };
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getLogger("oracle.dbtools.jdbc");
	}
}
