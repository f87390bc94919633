/*
 * Wraps a JDBC connection to a MySQL database and lazily builds one capturer and one display
 * label, caching each on first use.
 */
package oracle.dbtools.migration.workbench.mysql3;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;

public class MySQLDbProvider extends ThirdPartyDbProvider {
  private String m_label;
  private MySQLCapturer m_capturer;

  public MySQLDbProvider(Connection connection) {
    super(connection);
  }

  public OnlineCapturer getCapturer(MigrationStorer storer) {
    // The storer is only used on the first call; later calls return the cached capturer even if
    // given a different storer.
    if (m_capturer == null)
      m_capturer = new MySQLCapturer(storer, _conn);

    return m_capturer;
  }

  public String getConnectionLabel() {
    if (m_label == null)
      try {
        DatabaseMetaData md = getConnection().getMetaData();
        String[] split_name = md.getURL().split("/");
        m_label =
            md.getUserName().split("@")[0] + "@" + split_name[2] + ":" + getConnection().getCatalog()
                + " (" + md.getDatabaseProductName() + ")";
      } catch (SQLException e) {
        // A failed metadata lookup still sets a fixed label, so it is cached and the lookup is not
        // retried.
        m_label = "MySQL Model";
      }

    return m_label;
  }

}
