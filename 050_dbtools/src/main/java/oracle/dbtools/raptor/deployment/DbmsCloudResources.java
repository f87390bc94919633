/*
 * Serves the cloud deploy's messages from one bundle: the static methods hand each key to the
 * single instance made when the class loads.
 */
package oracle.dbtools.raptor.deployment;

import oracle.dbtools.raptor.utils.MessagesBase;

/** The messages of a deploy to a cloud database (oracle.dbtools.raptor.deployment.DbmsCloudResources bundle). */
public class DbmsCloudResources extends MessagesBase {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.deployment.DbmsCloudResources";
	private static final DbmsCloudResources INSTANCE = new DbmsCloudResources();

	private DbmsCloudResources() {
		super(BUNDLE_NAME, DbmsCloudResources.class.getClassLoader());
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Passes the arguments with the key to formatImpl, as DbmsCloudAPI passes the connection name
	 * with DBMS_CLOUD_NOT_INSTALLED.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
}
