/*
 * Exposes online SQL Server 7 capture to the framework by wrapping a
 * SQLServer7CaptureObjectsOnlineCapturer. captureObjects is forwarded to that capturer, and the
 * static database-to-use setting is read and written through its class. The capture queries are
 * one lazily built SQLServer7CaptureQueries shared by all instances. A display name for the source
 * is built from JDBC metadata and cached.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOnlineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

public class SQLServer7Capturer extends AbstractOnlineCapturer
  {
    protected SQLServer7CaptureObjectsOnlineCapturer m_7CaptureObjectsOnlineCapturer = null;
    private String m_modelName;
    
    public static final String MY_LANGUAGE_ID = "MSTSQL";
    public static final String NEWID_FUNCTION = "(newid())";
    
    public SQLServer7Capturer( MigrationStorer p_storer, Connection p_sourceConnection )
    {    
      super( p_storer, p_sourceConnection );
      // The source connection is passed as the object capturer's repository connection. Its
      // catalog queries and privilege helpers therefore run on the source server.
      m_7CaptureObjectsOnlineCapturer = 
        new SQLServer7CaptureObjectsOnlineCapturer( p_storer, p_sourceConnection );
    }
    
    private static String s_sqlServerDatabaseToUse = null;
    
    public static String getSqlServerDatabaseToUse()
    {
      return SQLServer7CaptureObjectsOnlineCapturer.getSqlServerDatabaseToUse();
    }
    
    public static void setSqlServerDatabaseToUse( String p_sqlServerDatabaseToUse )
    {
      SQLServer7CaptureObjectsOnlineCapturer.setSqlServerDatabaseToUse( p_sqlServerDatabaseToUse );
    }

    private static SQLServer7CaptureQueries s_captureQueries;

    /**
     * The field is static, so the queries object is built on the first call and then shared by
     * every instance.
     */
    public CaptureQueries getCaptureQueries() {
      if(s_captureQueries==null)
        s_captureQueries = new SQLServer7CaptureQueries();
      return s_captureQueries;
    }

    public void captureObjects( String p_sourceName, CaptureContext p_context, MigrationObjectFilter p_objectFilter )
      throws PersistenceException, CaptureException
    {
      m_7CaptureObjectsOnlineCapturer.
        captureObjects( p_sourceName, p_context, p_objectFilter );
    }
    
    @Override
    public String getModelName() throws CaptureException {
      if(m_modelName==null)
      {
        try
        {
          DatabaseMetaData mdmd=m_sourceConnection.getMetaData();
          m_modelName = "\\\\"+mdmd.getURL().split("/")[2]+"\\"+m_sourceConnection.getCatalog()+" ("+mdmd.getDatabaseProductName()+")";
        }
        catch (SQLException e) {
          // m_modelName stays null after this failure, so the next call tries again.
          throw new CaptureException(e);
        }
      }
      return m_modelName;
    }
  }
