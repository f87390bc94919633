package oracle.dbtools.jdbc.orest;

import java.sql.SQLException;

import oracle.dbtools.jdbc.CallableStatement;
import oracle.dbtools.jdbc.Connection;
import oracle.dbtools.jdbc.ResultSet;
import oracle.dbtools.jdbc.Statement;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;

/**
 * The result set the REST connection's statements give: the rows of the service's answer.
 */
public class ORestResultSet extends ResultSet {

	public ORestResultSet(CloseableHttpResponse response, Statement stmt, Connection conn) throws SQLException {
		super(response, stmt, conn);
	}

	public ORestResultSet(CloseableHttpResponse response, CallableStatement stmt, Connection conn) throws SQLException {
		super(response, stmt, conn);
	}
}
