/*
 * Supplies the PostgreSQL capturer and a display label for a migration connection. Both are built
 * on the first request and cached in fields.
 */
package oracle.dbtools.migration.workbench.postgresql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;

public class PostgreSQLDbProvider extends ThirdPartyDbProvider {

	private String m_label;
	private PostgreSQLCapturer m_capturer;
	
	public PostgreSQLDbProvider(Connection conn) {
		super(conn);
	}

	@Override
	public OnlineCapturer getCapturer(MigrationStorer storer) {
		// The capturer is created once and reused, so storers passed on later calls are ignored.
		if (m_capturer == null)
			m_capturer = new PostgreSQLCapturer(storer, _conn);
		
		return m_capturer;
	}
	
	public String getConnectionLabel() {
		
		if (m_label == null) {
			try {
				DatabaseMetaData md = getConnection().getMetaData();
				String url = md.getURL();
				String[] split = url.split("/");
				String port = split[2];
				String[] un = md.getUserName().split("@");
				String user = un[0];
				m_label = user + "@" + port + ":" + getConnection().getCatalog() + " (" + md.getDatabaseProductName() + ")"; 
				
			} catch (SQLException | ArrayIndexOutOfBoundsException e) {
				m_label = "PostgreSQL Model";
			}
		}
		
		return m_label;
	}

}
