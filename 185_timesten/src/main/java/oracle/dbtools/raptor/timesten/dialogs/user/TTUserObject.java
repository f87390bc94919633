/*
 * Holds the state of one TimesTen user being created or altered and turns it into a SQL script.
 * The constructor loads the account state and the privilege list through named queries read from
 * an XML resource; a null user name means create mode. The dialog then writes the form values in
 * through the setters and updatePrivs. getSql builds CREATE or ALTER USER text, followed by GRANT
 * and REVOKE statements for the privilege map. loadPrivs can run again after the script executes,
 * refreshing the map in place.
 */
package oracle.dbtools.raptor.timesten.dialogs.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class TTUserObject {
  
  private String userName = null;
  private String password;
  private boolean pwdExpired;
  private boolean accountLocked;
  private String profile;
  private boolean supportUserProfiles;
  private boolean isExternalUser;
  
  private boolean alter;

  private Connection conn;

  /**
   * Keyed by privilege name as read by the get_privs query; because it is a HashMap, getSql emits
   * the grants in no fixed order.
   */
  private Map<String, TTPrivilegeObject> privs = new HashMap<String, TTPrivilegeObject>();

  private static Logger logger = Logger.getLogger(TTUserObject.class.getName());

  /**
   * Each call reads the query definitions from the UserQueries.xml resource and picks the named
   * query for this connection.
   */
  private final Query getQueryFromFile(Connection conn, String queryName) {
      QueryXMLSupport qxs = QueryXMLSupport.getQueryXMLSupport(new MetaResource(getClass().getClassLoader(), "/oracle/dbtools/raptor/timesten/dialogs/user/UserQueries.xml"));
      return qxs.getQuery(queryName, conn);
  }

  protected final String getQuery(Connection conn, String queryName) {
      return getQueryFromFile(conn, queryName).getSql();
  }

  public TTUserObject(Connection c, String user, boolean isExternalUser, boolean supportUserProfiles) {
    userName = user;
    conn = c;
    this.isExternalUser = isExternalUser;
    this.supportUserProfiles = supportUserProfiles;

    // Load user information
    loadUser();

    // Load privileges info
    loadPrivs();
  }

  /**
   * A non-null user name switches to alter mode and reads that user's state; a null name means a
   * new user with the DEFAULT profile.
   */
  private void loadUser() {
    PreparedStatement ps = null;
    ResultSet rs = null;
    if(userName != null) {
      alter = true;
      try {
        ps = conn.prepareCall(getQuery(conn, "get_user"));
        ps.setString(1, userName);
        rs = ps.executeQuery();
        if(rs.next()) {
          // The first column is upper-cased and searched for substrings, so a state text holding
          // both words, such as EXPIRED & LOCKED, sets both flags. When no row matches, the flags
          // stay false and profile stays null.
          String userState = rs.getString(1).toUpperCase();           
          pwdExpired = userState.contains("EXPIRED");
          accountLocked = userState.contains("LOCKED");
          profile = rs.getString(2);
        }
      } catch(SQLException e) {
        // A failure is only logged, so the dialog still opens with default values.
        logger.severe("Error while getting user data: " + e.getMessage());
      } finally {
        try {
          rs.close();
        } catch(Exception e) {
        }
        try {
          ps.close();
        } catch(Exception e) {
        }
      }
    } else {
      alter = false;
      profile = "DEFAULT";
    }
  }
  
  /**
   * Also runs after the script executes; put replaces entries that have the same name, so
   * privileges read again overwrite the earlier objects and all other entries stay.
   */
  public void loadPrivs() {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = conn.prepareCall(getQuery(conn, "get_privs"));
      ps.setString(1, userName);
      rs = ps.executeQuery();
      while(rs.next()) {
        String priv = rs.getString(1);
        String admin = rs.getString(2);
        String granted = "No";
        TTPrivilegeObject po = new TTPrivilegeObject(priv, admin, granted);
        // CREATE ANY DIRECTORY and DROP ANY DIRECTORY are kept out of the map, so they never
        // appear in the dialog or in the generated grants.
        if ((priv.equalsIgnoreCase("CREATE ANY DIRECTORY") || priv.equalsIgnoreCase("DROP ANY DIRECTORY"))) {
          // Directory privileges are not listed
        } else {
            privs.put(priv, po);
        }
      }
    } catch(SQLException e) {
      logger.severe("Error while getting user privileges: " + e.getMessage());
    } finally {
      try {
        rs.close();
      } catch(Exception e) {
      }
      try {
        ps.close();
      } catch(Exception e) {
      }
    }
  }
  
  public String getSql() {
    StringBuffer sb = new StringBuffer();
    // A password made only of blanks counts as no new password, so a value of three spaces leaves
    // the IDENTIFIED BY clause out of ALTER USER.
    boolean newPass = password != null && password.trim().length() > 0;
    sb.append("-- USER SQL\n");
    if(alter) {
      if (supportUserProfiles) {
        sb.append("ALTER USER \"");
        sb.append(userName);
        sb.append("\" ");
        // An external user gets IDENTIFIED EXTERNALLY whatever the password, and the PASSWORD
        // EXPIRE line below is suppressed for that user.
        if (isExternalUser) {
          sb.append("IDENTIFIED EXTERNALLY");
        } else if (newPass) {
          sb.append("IDENTIFIED BY ");
          sb.append("\"" + password + "\"");
        }
        sb.append("\n");
        sb.append(" ");
        sb.append("PROFILE ");
        sb.append("\"" + profile + "\"");
        sb.append("\n");
        sb.append(" ");
        sb.append("ACCOUNT ");
        if (accountLocked) {
          sb.append("LOCK");
        } else {
          sb.append("UNLOCK");
        }
        if (pwdExpired && !isExternalUser) {
          sb.append("\n");
          sb.append(" ");
          sb.append("PASSWORD EXPIRE");
        }
        sb.append(";\n");
      } else {
        // Without profile support the password is the only attribute that can be altered, so when
        // no password is entered no ALTER statement is emitted.
        if(newPass) {
          sb.append("ALTER USER \"");
          sb.append(userName);
          sb.append("\" ");
          sb.append(" IDENTIFIED BY ");
          sb.append("\"" + password + "\"");
          sb.append(" ");
          sb.append(";\n");
        }
      }
    } else {
      // A new user is scripted only when a name is set; for example, name SCOTT, password tiger
      // and no profile support give CREATE USER "SCOTT" IDENTIFIED BY "tiger"; followed by a
      // newline.
      if(userName != null) {
        sb.append("CREATE USER \"");
        sb.append(userName);
        sb.append("\" IDENTIFIED BY ");
        // The password is appended unchecked, so a null password produces the literal
        // text null.
        sb.append("\"" + password + "\""); // quoted: a ';' or blank stays in it
        if (supportUserProfiles) {
          sb.append("\n");
          sb.append(" ");
          sb.append("PROFILE ");
          sb.append("\"" + profile + "\"");
          sb.append("\n");
          sb.append(" ");
          sb.append("ACCOUNT ");
          if (accountLocked) {
            sb.append("LOCK");
          } else {
            sb.append("UNLOCK");
          }
          if (pwdExpired) {
            sb.append("\n");
            sb.append(" ");
            sb.append("PASSWORD EXPIRE");
          }
        }
        sb.append(";\n");
      }
    }

    sb.append("\n");

    // Loop through privilege options
    sb.append("\n");
    sb.append("-- SYSTEM PRIVILEGES\n");
    // Each entry's doGrant and doRevoke decide whether it gets a GRANT, a REVOKE, both or neither;
    // WITH ADMIN OPTION is added only to a GRANT.
    for(String key : privs.keySet()) {
      TTPrivilegeObject po = privs.get(key);
      if(po.doGrant()) {
        sb.append("GRANT ");
        sb.append(key);
        sb.append(" TO \"");
        sb.append(userName);
        sb.append("\" ");
        if(po.isAdmin()) {
          sb.append(" WITH ADMIN OPTION");
        }
        sb.append(";\n");
      }
      if(po.doRevoke()) {
        sb.append("REVOKE ");
        sb.append(key);
        sb.append(" FROM \"");
        sb.append(userName);
        sb.append("\";\n");
      }
    }

    sb.append("\n");
    return sb.toString();
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  boolean isPasswordExpired() {
      return pwdExpired;
  }
  
  void setPasswordExpired(boolean pwdExpired) {
      this.pwdExpired = pwdExpired;
  }

  boolean isAccountLocked() {
    return accountLocked;
  }

  void setAccountLocked(boolean accountLocked) {
    this.accountLocked = accountLocked;
  }

  String getProfile() {
    return profile;
  }

  void setProfile(String profile) {
    this.profile = profile;
  }

  /**
   * The result set and the statement are closed before returning.
   */
  List<String> getProfiles() throws SQLException
  {
      // Unlike loadUser and loadPrivs, this method passes SQL errors on to its caller instead of
      // logging them.
      List<String> resultList = new ArrayList<String>();

      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(getQuery(conn, "get_profiles"));

        try {
          while (rs.next()) {
            resultList.add(rs.getString(1));
          }
        } finally {
          rs.close();
        }
      } finally {
        stmt.close();
      }
      return resultList;
  }

  /**
   * Both update methods expect the privilege name to already be a key loaded by loadPrivs.
   */
  public void updatePriv(String priv, boolean granted, boolean admin) {
    privs.get(priv).setGranted(granted);
    privs.get(priv).setAdmin(admin);
  }

  /**
   * Copies only the admin and granted flags onto the stored object, so the map keeps its own
   * instance.
   */
  public void updatePrivs(TTPrivilegeObject priv) {
    TTPrivilegeObject p = privs.get(priv.getName());
    p.setAdmin(priv.isAdmin());
    p.setGranted(priv.isGranted());
  }

  public Map<String, TTPrivilegeObject> getPrivs() {
    return privs;
  }

  public boolean isAlter() {
    return alter;
  }
}
