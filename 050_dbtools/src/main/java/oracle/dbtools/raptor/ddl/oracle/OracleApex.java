package oracle.dbtools.raptor.ddl.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.DBObject;

/** The APEX application objects of an Oracle database: an application's ids. */
public class OracleApex {
	/**
	 * The application id and workspace id of the application of the name in the workspace, read
	 * over the object's connection (nulls when there is none or it cannot be read).
	 */
	public String[] getIds(DBObject dbObject, String appName, String workspace) {
		String[] ids = new String[2];
		Connection conn = dbObject.getConnection();
		if (conn == null) {
			return ids;
		}
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT application_id, workspace_id FROM apex_applications WHERE application_name = ? AND workspace = ?")) { //$NON-NLS-1$
			ps.setString(1, appName);
			ps.setString(2, workspace);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					ids[0] = rs.getString(1);
					ids[1] = rs.getString(2);
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(OracleApex.class.getName()).log(Level.FINE, e.getMessage(), e);
		}
		return ids;
	}
}
