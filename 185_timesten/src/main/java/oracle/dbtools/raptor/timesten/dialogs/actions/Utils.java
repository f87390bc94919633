/*
 * Static helper shared by the profile and create-user actions to test whether the connected user
 * holds ADMIN privilege. It loads the get_admin_priv query from UserQueries.xml through the
 * caller's class loader, binds the connected user's name and scans the rows. TTEditUser has its
 * own copy of this check.
 */
package oracle.dbtools.raptor.timesten.dialogs.actions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class Utils
{
  private static Query getQueryFromFile(Connection connection, String queryName, ClassLoader loader)
  {
    MetaResource resource =
      new MetaResource(loader, "/oracle/dbtools/raptor/timesten/dialogs/user/UserQueries.xml");
    QueryXMLSupport support = QueryXMLSupport.getQueryXMLSupport(resource);

    return support.getQuery(queryName, connection);
	}

  private static String getQuery(Connection connection, String queryName, ClassLoader loader)
  {
    Query query = getQueryFromFile(connection, queryName, loader);
    String sql = query.getSql();
    return sql;
  }
  
  /**
   * Returns true at the first row whose first column is ADMIN in any case. Any error prints its
   * stack trace and leaves the result false, and close failures are swallowed.
   */
  public static boolean isAdminPriv(Connection conn, ClassLoader loader)
  {
    boolean rc = false;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
        pstmt = conn.prepareCall(getQuery(conn, "get_admin_priv", loader));
        pstmt.setString(1, conn.getMetaData().getUserName());
        rs = pstmt.executeQuery();
        while( rs.next() )
        {
            if( rs.getString(1).equalsIgnoreCase("ADMIN") )
            {
                rc = true;
                break;
            }
        }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
        try
        {
            rs.close();
        }
        catch( Exception e ){}
        try
        {
            pstmt.close();
        }
        catch( Exception e ){}
    }

    return rc;
  }
}
