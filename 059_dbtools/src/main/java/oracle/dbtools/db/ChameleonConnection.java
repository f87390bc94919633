/*
 * Hands out JDBC connections: thin-driver URLs that carry a user and a password are opened
 * directly and kept in a static map keyed by URL plus user, while any other URL goes to the
 * resolver supplied by DBUtil.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.ConnectionException;

public class ChameleonConnection {

	public static boolean isTestConnection(){
		// True once any thin connection has been opened and cached, and false again after
		// clearCache empties the map.
		return 0 < connCache.size();
	}
	
	private static Map<String,Connection> connCache = new HashMap<String,Connection>();

	/** Forgets the cached thin connections, so the next call opens a fresh one. */
	public static void clearCache() {
		connCache.clear();
	}

	public static Connection getConnection(String url) throws DBException, ClassNotFoundException, SQLException,
			ConnectionException {
		Connection conn;
		if (!url.startsWith("jdbc:oracle:thin:@")) {
			conn = DBUtil.getConnectionResolver().getConnection(url);
			if (conn == null) {
				throw new SQLException("Failed to obtain database connection");
			}
		}else{
			// url format: <jdbc url>,<user>,<password>
			StringTokenizer st = new StringTokenizer(url,",");
			String urlString = st.nextToken();
			String user = st.nextToken();
			if(!connCache.containsKey(urlString+","+user)){
				// The password token is read only on a cache miss, so a later call with the same
				// URL and user reuses the cached connection whatever password it carries; too few
				// tokens make nextToken throw NoSuchElementException.
				String pwd = st.nextToken();
				Class.forName("oracle.jdbc.OracleDriver");
				conn = DriverManager.getConnection(urlString,user,pwd);
				connCache.put((urlString+","+user), conn);
			}else{
				conn = connCache.get(urlString+","+user);
			}
		}
		
		return conn;
	}
}
