package oracle.dbtools.raptor.deployment;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.utils.Connections;

/**
 * A cloud database's DBMS_CLOUD package, over a connection: whether it is there, a listing of a
 * storage location with a credential (to test it), and an upload of an object to the storage and its deletion.
 */
public class DbmsCloudAPI {
	private final Object _owner;
	private Connection _conn;
	private boolean _isOwnConnection;

	/** For the owner (a deploy's service, or null). */
	public DbmsCloudAPI(Object owner) {
		_owner = owner;
	}

	public Object getOwner() {
		return _owner;
	}

	/** Starts on the connection: EXIT_SUCCESS when its database has DBMS_CLOUD. */
	public ExitCode startService(String connName, Connection conn) throws SQLException {
		_conn = conn;
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT COUNT(*) FROM ALL_OBJECTS WHERE OBJECT_NAME = ? AND OBJECT_TYPE = ?")) { //$NON-NLS-1$
			ps.setString(1, "DBMS_CLOUD"); //$NON-NLS-1$
			ps.setString(2, "PACKAGE"); //$NON-NLS-1$
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next() && rs.getInt(1) > 0) {
					return ExitCode.EXIT_SUCCESS;
				}
			}
		}
		ExitCode exit = ExitCode.EXIT_ERROR;
		exit.setShortMessage(DbmsCloudResources.format("DBMS_CLOUD_NOT_INSTALLED", connName));
		return exit;
	}

	/** Starts on the named connection (a connection of its own when asked, closed at the finish). */
	public ExitCode startService(String connName, boolean ownConnection) throws Exception {
		_isOwnConnection = ownConnection;
		Connection conn = ownConnection ? Connections.getInstance().getUniqueConnection(connName)
				: Connections.getInstance().getConnection(connName);
		return startService(connName, conn);
	}

	/** Lists the location with the credential; throws when the database cannot. */
	public void testBucketUrl(String credential, String url) throws SQLException {
		try (PreparedStatement ps = _conn.prepareStatement("SELECT COUNT(*) FROM DBMS_CLOUD.LIST_OBJECTS(?, ?)")) { //$NON-NLS-1$
			ps.setString(1, credential);
			ps.setString(2, url);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
			}
		}
	}

	/** Uploads the contents to the object's URI with the credential. */
	public void putObject(String credential, String uri, InputStream contents) throws SQLException {
		try (CallableStatement cs = _conn.prepareCall(
				"BEGIN DBMS_CLOUD.PUT_OBJECT(credential_name => ?, object_uri => ?, contents => ?); END;")) { //$NON-NLS-1$
			cs.setString(1, credential);
			cs.setString(2, uri);
			cs.setBinaryStream(3, contents);
			cs.execute();
		}
	}

	/** Deletes the object at the URI with the credential. */
	public void deleteObject(String credential, String uri) throws SQLException {
		try (CallableStatement cs = _conn.prepareCall(
				"BEGIN DBMS_CLOUD.DELETE_OBJECT(credential_name => ?, object_uri => ?); END;")) { //$NON-NLS-1$
			cs.setString(1, credential);
			cs.setString(2, uri);
			cs.execute();
		}
	}

	/** Ends: closes the connection of its own. */
	public void finishService() {
		if (_isOwnConnection && _conn != null) {
			try {
				_conn.close();
			} catch (SQLException e) {
				// closed already
			}
		}
		_conn = null;
	}
}
