/*
 * Keeps two JDBC connections opened through DriverManager with the Oracle driver: one to the
 * migration repository and one to the target repository. Each connection is configured by URL,
 * user and password setters, then opened by its set...Connection method; the getters reopen it
 * when it is null or closed. Both open methods write credentials into one shared Properties
 * object. Connection failures are printed rather than thrown, which leaves the connection field
 * unchanged.
 */
package oracle.dbtools.migration.cloud.core.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

/**
 * Class to manage jdbc connections required inside the core APIs
 *
 */
public class MigrationConnections {

	public void setMigRepoURL(String mUrl) {
		m_migReposUrl = mUrl;
	}

	public void setMigRepoUserName (String usrName) {
		m_migRepoUserName = usrName;
	}

	public void setMigRepoPassword (String pwd) {
		m_migRepoPassword = pwd;
	}

	public void setMigReposConnection() {

		try {

			// Registers the Oracle driver before connecting, so that DriverManager can resolve the
			// repository URL.
			DriverManager.registerDriver (new OracleDriver());

			// props is shared with the target connection; getMigReposConnection reconnects with
			// the migration repository user and password.
			props.put("user", m_migRepoUserName);
			// Properties rejects null values. If the user name or password has not been set, a
			// NullPointerException is raised here, and the SQLException handler does not catch it.
			props.put("password", m_migRepoPassword);

			try {
				m_MigReposConnection =  DriverManager.getConnection(m_migReposUrl, props);	
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reopens a null or closed connection with the migration repository user and password; on failure the stale or null
	 * connection is returned.
	 */
	public Connection getMigReposConnection() {
		try {
			if (m_MigReposConnection == null || m_MigReposConnection.isClosed()) {
				// Copies the shared properties so that this reconnect leaves them untouched. Only
				// credentials that are not null override the copied entries.
				Properties migProps = new Properties();
				migProps.putAll(props);
				if (m_migRepoUserName != null) migProps.put("user", m_migRepoUserName);
				if (m_migRepoPassword != null) migProps.put("password", m_migRepoPassword);
				m_MigReposConnection =  DriverManager.getConnection(m_migReposUrl, migProps);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return m_MigReposConnection;
	}
	
	/**
	 * Close errors are printed and swallowed. The field keeps the closed connection, which
	 * getMigReposConnection later reopens.
	 */
	public void closeMigReposConnection() {
		try {
			if (m_MigReposConnection != null && !m_MigReposConnection.isClosed()) {
				m_MigReposConnection.close();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setTargetRepoURL(String mUrl) {
		m_targetReposUrl = mUrl;
	}

	public void setTargetRepoUserName (String usrName) {
		m_targetRepoUserName = usrName;
	}

	public void setTargetRepoPassword (String pwd) {
		m_targetRepoPassword = pwd;
	}

	public void setTargetReposConnection() {

		try {

			DriverManager.registerDriver (new OracleDriver());

			// These puts overwrite any migration repository credentials already held in the shared
			// props.
			props.put("user", m_targetRepoUserName);
			props.put("password", m_targetRepoPassword);

			try {
				m_TargetReposConnection =  DriverManager.getConnection(m_targetReposUrl, props);	
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	public Connection getTargetReposConnection() {
		try {
			if (m_TargetReposConnection == null || m_TargetReposConnection.isClosed()) {
				// Reconnects with props as they were last written. If setMigReposConnection ran
				// after the target was set, these are the migration repository's credentials.
				m_TargetReposConnection =  DriverManager.getConnection(m_targetReposUrl, props);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return m_TargetReposConnection;
	}
	
	//Private variables
	private Properties props = new Properties();

	private Connection m_MigReposConnection = null;
	private Connection m_TargetReposConnection = null;

	private String m_migReposUrl = null;
	private String m_migRepoUserName = null;
	private String m_migRepoPassword = null;

	private String m_targetReposUrl = null;
	private String m_targetRepoUserName = null;
	private String m_targetRepoPassword = null;
}
