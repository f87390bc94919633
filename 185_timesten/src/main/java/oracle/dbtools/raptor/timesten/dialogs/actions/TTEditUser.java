/*
 * Menu action that opens the TimesTen user dialog on an existing user, taken from the selected
 * object's schema name. It runs two queries from the UserQueries.xml resource: one checks the
 * connected user's ADMIN privilege and the other checks whether the owner is an external user.
 * Only admins get the dialog, which receives the owner, the external flag, the post-process
 * callback and DataSheet's password-enhancement flag. Non-admins get the shared not-admin error.
 */
package oracle.dbtools.raptor.timesten.dialogs.actions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.timesten.DataSheet;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.user.TTUserDialog;
import oracle.dbtools.raptor.utils.DBObject;

public class TTEditUser extends AbstractMenuAction
{
 
  /**
   * Loads the bundled UserQueries.xml resource through this class's loader and asks
   * QueryXMLSupport for the named query, passing the connection along.
   */
  private final Query getQueryFromFile(Connection connection, String queryName)
    {
    MetaResource resource =
      new MetaResource(TTEditUser.class.getClassLoader(), "/oracle/dbtools/raptor/timesten/dialogs/user/UserQueries.xml");
    QueryXMLSupport support = QueryXMLSupport.getQueryXMLSupport(resource);

    return support.getQuery(queryName, connection);
	}

  /**
   * Reduces the named query to its SQL text; both callers then bind one string parameter into it.
   */
  protected final String getQuery(Connection connection, String queryName)
  {
    Query query = getQueryFromFile(connection, queryName);
    String sql = query.getSql();
    return sql;
  }
  
  /**
   * Binds the connected user's name into the get_admin_priv query and returns true as soon as any
   * row's first column equals ADMIN, ignoring case. Any error is logged at WARNING and leaves the
   * result false, and failures while closing are ignored.
   */
  public boolean isAdminPriv(Connection conn)
  {
    boolean rc = false;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
        pstmt = conn.prepareCall(getQuery(conn, "get_admin_priv"));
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
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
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

  /**
   * True when the query returns the integer 1 for the owner. Any error logs a warning, and an
   * external user is then treated as non-external.
   */
  public boolean isExternalUser(Connection conn, String owner)
  {
    boolean isExternal = false;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
        // Binds the given owner, not the connected user, and stops at the first row whose first
        // column is 1.
        pstmt = conn.prepareCall(getQuery(conn, "get_external_user"));
        pstmt.setString(1, owner);
        rs = pstmt.executeQuery();
        while( rs.next() )
        {
          if( rs.getInt(1) == 1 )
          {
            isExternal = true;
            break;
          }
        }
    } catch (Exception e)
    {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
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

    return isExternal;
  }

  public void launch()
  {
     TTUserDialog dlg = new TTUserDialog();
     try
     {
       Connection conn = getDBObject().getConnection();
       String owner = getDBObject().getSchemaName();
       boolean isAdmin = this.isAdminPriv(conn);
       // The external check runs even for non-admins, whose dialog never opens.
       boolean isExternal = this.isExternalUser(conn, owner);
       if( isAdmin )
       {
         DBObject dBObject = getDBObject();
         boolean passwordEnhancementSupported = DataSheet.passwordEnhancementSupported(conn);
         ObjectActionController.ObjectActionPostProcess callback = ObjectActionController.getPostProcessCallback(getObjectAction(), dBObject);
         setBlockOACRefresh(true);
         // Unlike TTCreateUser, no client/server check is made before the dialog opens.
         dlg.showDialog(conn, owner, isExternal, callback, passwordEnhancementSupported);
       }
       else
       {
         String pad = Messages.getString("TTCreateUser.notAdminError");
         TTDialog.showError(MessageFormat.format(pad, new Object[] {  "Error"}));
       }
     }
     catch (Exception ex)
     {
       Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
     }
   }

  public void setArgs(String args)
  {
  }

}
