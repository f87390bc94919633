/*
 * Wraps one DB2 JDBC connection for the workbench: the capturer is created through the plugin on
 * first request and reused, and the connection label is built once from the connection metadata.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;

public class DB2Provider extends ThirdPartyDbProvider {
  private DB2Capturer m_capturer;
  private String m_label;
  private DB2Plugin m_plugin;

  public DB2Provider(DB2Plugin plugin, Connection conn) {
    super(conn);
    this.m_plugin = plugin;
  }

  public OnlineCapturer getCapturer(MigrationStorer client) {
    // Later calls return this first capturer even when given a different client.
    if (m_capturer == null)
      m_capturer = m_plugin.getCapturer(client, this._conn);
    return m_capturer;
  }

  public String getConnectionLabel() {
    if (m_label == null) {
      try {
        DatabaseMetaData m = getConnection().getMetaData();
        m_label = ("\\\\" + m.getURL().split("/")[2] + "\\" + getConnection().getCatalog() + " (" + m
          .getDatabaseProductName() + ")");
      } catch (SQLException e) {
        m_label = null;
      }
    }
    return m_label;
  }
}
