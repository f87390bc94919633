/*
 * Provides the Sybase 12 connection to the migration workbench. It hands out a Sybase12Capturer
 * built on the connection and a display label derived from connection metadata, creating each
 * lazily and caching it.
 */
package oracle.dbtools.migration.workbench.sybase12;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;

/**
 * Provide sybase12 online capture connection
 *
 */
public class Sybase12DbProvider extends ThirdPartyDbProvider {

  private String m_label;
  private Sybase12Capturer m_capturer;
  
  public Sybase12DbProvider(Connection conn) {
    super(conn);
  }

  public OnlineCapturer getCapturer(MigrationStorer storer) {
    // Built once; later calls return the same capturer even when passed a different storer.
    if (m_capturer == null) {
      m_capturer = new Sybase12Capturer(storer, _conn);
    }
    return m_capturer;
  }

  public String getConnectionLabel() {

    if (null == m_label)
      try {
        DatabaseMetaData meta = getConnection().getMetaData();
        
        String url = meta.getURL();
      	String connURL[] = url.split("/"); 

        m_label = "\\\\"+connURL[2]+"\\" + getConnection().getCatalog() + " (" + meta.getDatabaseProductName() + ")";
      } catch (SQLException e) {
        // Leaving the label null makes the next call try again.
        m_label = null;
      }

    return m_label;
  }
}
