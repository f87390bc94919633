package oracle.dbtools.jdbc.util;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The texts of the warnings the REST JDBC driver gives on a connection (an account about to
 * expire), from the bundle of this name.
 */
public class RestjdbcSqlWarnings extends MessagesBase {
	private static final String BUNDLE_NAME = "oracle.dbtools.jdbc.util.RestjdbcSqlWarnings";
	private static final RestjdbcSqlWarnings INSTANCE = new RestjdbcSqlWarnings();

	private RestjdbcSqlWarnings() {
		super(BUNDLE_NAME, RestjdbcSqlWarnings.class.getClassLoader());
	}

	public static String getString(final String key) {
		return INSTANCE.getStringImpl(key);
	}

	public static String format(final String key, final Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
}
