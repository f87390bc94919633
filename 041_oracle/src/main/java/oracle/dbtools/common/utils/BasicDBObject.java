package oracle.dbtools.common.utils;

import java.net.URL;
import java.sql.Connection;

/**
 * A database object named by a URL whose path ends in <code>schema/type/name</code> (the
 * navigator's <code>connection//schema/TYPE/name</code>), with the connection it is read over.
 */
public class BasicDBObject {
	private final URL _url;
	private Connection _conn;

	public BasicDBObject(URL url) {
		_url = url;
	}

	public URL getURL() {
		return _url;
	}

	public void setConnection(Connection conn) {
		_conn = conn;
	}

	public Connection getConnection() {
		return _conn;
	}

	/** The name of the connection the URL names. */
	public String getConnectionName() {
		return oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getConnectionName(_url);
	}

	public String getSchemaName() {
		return part(3);
	}

	public String getObjectType() {
		return part(2);
	}

	public String getObjectName() {
		return part(1);
	}

	/** The n-th segment of the URL's path from its end. */
	private String part(int fromEnd) {
		String[] parts = _url.getFile().split("/", -1);
		return parts.length >= fromEnd ? parts[parts.length - fromEnd] : null;
	}
}
