/*
 * Resets a connection's session by running a PL/SQL block that reinitializes all package state
 * through dbms_session, clearing package variables left by earlier work. A null connection is
 * ignored, and an SQLException from the call is logged at fine level and swallowed.
 */
package oracle.dbtools.common.jdbc.reset;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;

public class ConnectionReset implements Serializable {
	
	public void reset(Connection conn) {
		if(conn != null) {
			Resetter resetter = resetter(conn);
			if(resetter != null) {
				resetter.reset(conn);
			}
		}
	}
		
	/**
	 * Every connection gets the same package-reset resetter, and the connection itself is not
	 * inspected.
	 */
	private Resetter resetter(Connection conn) {
		return PKG_RESET;
	}
	
	private static class Resetter {
		
		private final String sql;
		
		private Resetter(String sql) {
			this.sql = sql;
		}
		
		private void reset(Connection conn) {
			if(sql != null) {
				CallableStatement stmt = null;
				
				try {
					stmt = conn.prepareCall(sql);
					stmt.execute();
				}
				catch(SQLException e) {
					LOG.fine(e);					
				}
				finally {
					// Closing in finally releases the statement whether the call succeeded or
					// failed.
					Closeables.close(stmt);
				}
			}
		}
	}
	
	private static final Log LOG = Log.get(ConnectionReset.class);
	private static final String PKG =
			"begin\n" +
			" dbms_session.modify_package_state(dbms_session.reinitialize);\n" +
			"end;";
	private static final Resetter PKG_RESET = new Resetter(PKG);
	
	private static final long serialVersionUID = -5835315831160987892L;

}
