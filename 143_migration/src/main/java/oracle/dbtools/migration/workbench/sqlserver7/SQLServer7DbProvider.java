/*
 * Supplies the SQL Server 7 capturer and a display label for one JDBC connection, creating each on
 * first request and caching it.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;

/**
 * Represents the SQLServer 7 third party database.
 */
public class SQLServer7DbProvider extends ThirdPartyDbProvider
  {
    private String m_label;
    private SQLServer7Capturer m_capturer;
    public SQLServer7DbProvider( Connection p_connection )
    {
      super( p_connection );
    }
    
    public OnlineCapturer getCapturer( MigrationStorer p_storer )
    {
      // Only the first call builds the capturer, so the first storer is kept and later p_storer
      // values are ignored.
      if ( m_capturer == null )
      {
        m_capturer = new SQLServer7Capturer( p_storer, _conn );
      }
      
      return m_capturer;
    }
    
    public String getConnectionLabel()
    {
      if ( m_label == null )
      {
        try
        {
          DatabaseMetaData mdmd=getConnection().getMetaData();
          // Uses the same label formula as SQLServer7Capturer.getModelName. On SQLException the
          // label stays null, so the next call retries.
          m_label = "\\\\"+mdmd.getURL().split("/")[2]+"\\"+getConnection().getCatalog()+" ("+mdmd.getDatabaseProductName()+")";
        }
        catch ( SQLException e )
        {
          // Leave the label unset.
          m_label = null;
        }
      }
      return m_label;
    }
  }
