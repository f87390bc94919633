/*
 * Calls the database procedure SQLDEV_MIGREPOS.MIGRATION_CONVERT.CONVERT over a held JDBC
 * connection, passing three fixed arguments and a capture version. The connection and version come
 * from a constructor or the setters and are read back through the getters when runConvert runs, so
 * they must be set before that call.
 */
package oracle.dbtools.migration.cloud.convert;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;

public class MigrationConvert {
	
	private Connection m_targetConnection =null;
	// version_id to update
	private int m_captureVersion=1;
	
	public MigrationConvert(Connection conn){
		super();
		m_targetConnection=conn;
	}

	public MigrationConvert(Connection conn, int capture_version){
		super();
		m_targetConnection=conn;
		m_captureVersion=capture_version;
	}
	
	
	/**
	 * run convert
	 * @throws SQLException 
	 */
	public void runConvert() throws SQLException{
        OracleCallableStatement st = null;
        // The prepared text becomes {call SQLDEV_MIGREPOS.MIGRATION_CONVERT.CONVERT(?,?,?,?)} once
        // the schema literal is upper-cased; a null connection fails here with a
        // NullPointerException, and a statement that is not an OracleCallableStatement fails the
        // cast.
        try {
		// create statement to call plsql
		st = (OracleCallableStatement) getTargetConnection().prepareCall("{call "+"sqldev_migrepos".toUpperCase()+".MIGRATION_CONVERT.CONVERT(?,?,?,?)}");
			st.setInt(1, 11111);
		  	st.setInt(2, 5);
		  	st.setString(3, "AWS_REDSHIFT");
		  	st.setInt(4, getCaptureVersion());  	
		  	st.executeUpdate();
        } finally{
        	// st is still null if prepareCall or the cast threw, so this check keeps close from
        	// replacing that exception; when executeUpdate throws, the statement is still closed
        	// here.
        	if (st!=null){
        		st.close();
        	}
        }	
	}
	
	/**
	 * @return the targetConnection
	 */
	public Connection getTargetConnection() {
		return m_targetConnection;
	}

	/**
	 * @param targetConnection
	 *            the targetConnection to set
	 */
	public void setTargetConnection(Connection targetConnection) {
		m_targetConnection = targetConnection;
	}
	/**
	 * @return the captureVersion
	 */
	public int getCaptureVersion() {
		return m_captureVersion;
	}

	/**
	 * @param captureVersion
	 *            the captureVersion to set
	 */
	public void setCaptureVersion(int captureVersion) {
		m_captureVersion = captureVersion;
	}

}
