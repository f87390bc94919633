/*
 * Checks and repairs the database privileges and the two roles, UT_REPO_USER and
 * UT_REPO_ADMINISTRATOR, that the unit test repository depends on. Each method that touches the
 * database takes the shared Connections lock on the given connection, runs either a query looked
 * up by name through getQuery or a grant or revoke statement built in place, and releases the lock
 * in a finally block. If the lock cannot be taken, the method returns its default: false, null or
 * an empty list. ensureRolesSetup drives a repair loop in which ensureRolesSetupInt runs the
 * checks in a fixed order and, for the first one that fails, informs the user, runs the matching
 * grants through a privileged connection and then checks again. That privileged connection is
 * cached in sysConn, shared by every grant helper, and closed by ensureRolesSetup when the whole
 * sequence ends.
 */
package oracle.dbtools.unit_test.manage_user;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.raptor.utils.RunPrivilegedScript;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Utilities for unit test repository user and admin management
 */
public abstract class UserUtils {

	// only for static methods
	private UserUtils() {
	}

	/**
	 * @param connection connection to resolve the query for; the repository connection if null
	 * @param queryName name of the query in UserSql.xml
	 * @return the SQL text of the named query
	 */
	public static String getQuery(Connection connection, String queryName) {
		 // A new MetaResource and QueryXMLSupport lookup is built on every call, and the
		 // connection is passed to the lookup together with the query name. A null connection
		 // falls back to the repository manager's current connection.
		 return QueryXMLSupport.getQueryXMLSupport(new MetaResource(UtAddin.class.getClassLoader(), "/oracle/dbtools/unit_test/manage_user/UserSql.xml"))
		            .getQuery(queryName, connection==null?UtAddin.getRepositoryManager().getConnection():connection).getSql();
	}
	
	/**
	 * Verify what privs the Oracle user has
	 * @param connection
	 * @return
	 */
	public static boolean basicPrivsCheck(Connection connection) {
		boolean result = false;
		// If the lock is not obtained, no query runs and false is returned, so a busy connection
		// reads the same as missing privileges.
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// Any answer other than "0" from the isDBA query is enough to pass. The
				// basic_privs_check query runs only when the DBA check returned "0".
				if (util.executeReturnOneCol(getQuery(connection,"isDBA"), (List) null).equals("0")) {
					result = false;
				} else {
					result = true;
				}
				if (!result) {
					if (util.executeReturnOneCol(getQuery(connection,"basic_privs_check"), (List) null).equals("0")) {
						result = false;
					} else {
						result = true;
					}
				}
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}
	
	public static boolean roleSelectCheck(Connection connection) {
		boolean result = false;
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// The result is whether execute reports success for the role_check query, not the
				// value the query returns. roleCountCheck runs the same named query and inspects
				// its value instead.
				result = util.execute(getQuery(connection,"role_check"), (List) null);
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}
	public static boolean roleCountCheck(Connection connection) {
		boolean result = false;
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// Passes only when the single returned column is exactly the string "2"; for
				// example, "1" or "3" both give false. This variant uses the Oracle execution path
				// with a null Map of binds.
				if (util.executeOracleReturnOneCol(getQuery(connection,"role_check"), (Map) null).equals("2")) {
					result = true;
				} else {
					result = false;
				}
						
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}

	public static boolean canReadUserInfo(Connection connection) {
		boolean result = false;
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// As in roleSelectCheck, true means the priv_user query could be executed,
				// regardless of the rows it returns.
				result = (util.execute(getQuery(connection,"priv_user"), (List) null)==true);
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}

	/**
	 * To avoid failing if the session is also the Unit Test repository artifact this is not raiseIfException
	 * @param connection
	 * @return
	 */
	public static boolean sessionHasAdminRole(Connection connection) {
		String role = null;
		boolean result = false;
		HashMap<String,String> bindValues = new HashMap<>();
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// Errors are not raised on this DBUtil instance, so a failing query comes back as
				// a null answer instead of an exception.
				util.setRaiseError(false);
				// A null answer and "0" both give false, and any other value, such as "1", gives
				// true. The bind map is passed empty.
				if ((role = util.executeReturnOneCol(getQuery(connection,"sessionHasAdminRole"), bindValues))==null || role.equals("0")) {
					result = false;
				} else {
					result = true;
				}
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}

	/**
	 * To avoid failing if the session is also the Unit Test repository artifact this is not raiseIfException
	 * @param connection
	 * @return
	 */
	public static boolean sessionHasUserRole(Connection connection) {
		String role = null;
		boolean result = false;
		HashMap<String,String> bindValues = new HashMap<>();
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				util.setRaiseError(false);
				// Same decision as sessionHasAdminRole, made against the sessionHasUserRole query.
				if ((role = util.executeReturnOneCol(getQuery(connection,"sessionHasUserRole"), bindValues))==null || role.equals("0")) {
					result = false;
				} else {
					result = true;
				}
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}

	public static String getUser(Connection connection) {
		String user = null;
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// Returns null when the lock cannot be taken. isAdminUser and the grant and revoke
				// methods treat a null user as failure and return false.
				user = util.executeReturnOneCol(getQuery(connection,"get_user"), (List) null);
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return user;
	}
	
	public static boolean isAdminUser(Connection connection, String user, boolean isAdmin) {
		String role = null;
		boolean result = false;
		// A null or empty user falls back to the connection's own user from getUser. If that is
		// also null, the check fails before the lock is taken, because getUser has already locked
		// and unlocked the connection itself.
		if (user==null||user.equals("")) {
			user = getUser(connection);
			if (user == null) {
				return false;
			}
		}
		HashMap<String,String> bindValues = new HashMap<>();
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				String query = null;
				// isAdmin chooses between the administrator-role query and the user-role query,
				// and both receive the user name bound as USERNAME.
				if (isAdmin) {
					query = getQuery(connection,"isAdminAdmin");
				} else {
					query = getQuery(connection,"isUserAdmin");
				}
				bindValues.put("USERNAME", user);
				// A "0" answer means the role is not held, and any other value counts as held.
				if ((role = util.executeReturnOneCol(query, bindValues)).equals("0")) {
					result = false;
				} else {
					result = true;
				}
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}

	public static boolean grantUser(Connection connection, String user, boolean withAdmin) {
		boolean result = false;
		if (user==null||user.equals("")) {
			user = getUser(connection);
			if (user == null) {
				return false;
			}
		}
		// a quoted identifier cannot contain a double quote
		if (user.indexOf('"') >= 0) {
			return false;
		}
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
                // The name is wrapped in double quotes, so Oracle matches it case-sensitively. For
                // example, user Scott produces grant UT_REPO_USER to "Scott", which differs from
                // "SCOTT", so the stored case must match.
                String sql = "grant UT_REPO_USER to \"" + user + "\"";
                if (withAdmin) {
                	// With admin option, the grantee can in turn grant UT_REPO_USER to other
                	// users.
                	sql += " with admin option";
                }
				// The statement runs with the privileges of the passed connection's own session,
				// not through the privileged sysConn used by the private helpers below.
				result = util.execute(sql, (List) null);
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}
	public static boolean revokeUser(Connection connection, String user) {
		boolean result = false;
		if (user==null||user.equals("")) {
			user = getUser(connection);
			if (user == null) {
				return false;
			}
		}
		// a quoted identifier cannot contain a double quote
		if (user.indexOf('"') >= 0) {
			return false;
		}
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// Same name handling as grantUser, without any admin option suffix.
				result = util.execute("revoke UT_REPO_USER from \"" + user + "\"", (List) null);
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}
	public static boolean grantAdmin(Connection connection, String user, boolean withAdmin) {
		boolean result = false;
		if (user==null||user.equals("")) {
			user = getUser(connection);
			if (user == null) {
				return false;
			}
		}
		// a quoted identifier cannot contain a double quote
		if (user.indexOf('"') >= 0) {
			return false;
		}
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
                // Same construction as grantUser, but for the administrator role.
                String sql = "grant UT_REPO_ADMINISTRATOR to \"" + user + "\"";
                if (withAdmin) {
                	sql += " with admin option";
                }
				result = util.execute(sql, (List) null);
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}
	public static boolean revokeAdmin(Connection connection, String user) {
		boolean result = false;
		if (user==null||user.equals("")) {
			user = getUser(connection);
			if (user == null) {
				return false;
			}
		}
		// a quoted identifier cannot contain a double quote
		if (user.indexOf('"') >= 0) {
			return false;
		}
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				result = util.execute("revoke UT_REPO_ADMINISTRATOR from \"" + user + "\"", (List) null);
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}

	public static List<String> getUsers(Connection connection) {
		ResultSet rs = null;
		List<String> result = new LinkedList<>();
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// Each row's first column becomes one list entry, in row order. On SQLException,
				// the entries read so far are kept and returned.
				rs = util.executeOracleQuery(getQuery(connection,"repo_users"), null);
				if (rs!=null) {
					while (rs.next()) {
						result.add(rs.getString(1));
					}
				}
			} catch (SQLException e) {
				// The log message is the top stack frame of the exception, and the exception
				// itself is attached.
				Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				// The result set is closed whether reading succeeded or failed, and only then is
				// the lock released.
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}
	public static List<String> getAdmins(Connection connection) {
		ResultSet rs = null;
		List<String> result = new LinkedList<>();
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// Same reading loop as getUsers, using the repo_admins query.
				rs = util.executeOracleQuery(getQuery(connection,"repo_admins"), null);
				if (rs!=null) {
					while (rs.next()) {
						result.add(rs.getString(1));
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}
	public static List<String> getNonUsers(Connection connection) {
		ResultSet rs = null;
		List<String> result = new LinkedList<>();
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// Same reading loop as getUsers, using the non_user query.
				rs = util.executeOracleQuery(getQuery(connection,"non_user"), null);
				if (rs!=null) {
					while (rs.next()) {
						result.add(rs.getString(1));
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}
	public static List<String> getNonAdmins(Connection connection) {
		ResultSet rs = null;
		List<String> result = new LinkedList<>();
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				// Same reading loop as getUsers, using the non_admin query.
				rs = util.executeOracleQuery(getQuery(connection,"non_admin"), null);
				if (rs!=null) {
					while (rs.next()) {
						result.add(rs.getString(1));
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(connection);
			}
		}
		return result;
	}
	
	/**
	 * @param connection to Oracle database as user
	 * @param repoName connection Name
	 */
	public static boolean ensureRolesSetup(Connection connection, String repoName) {
		boolean result = false;
		try {
			// ensureRolesSetupInt may open sysConn. The finally block closes it even when an
			// exception propagates, so the next setup run starts with a new privileged connection.
			result = ensureRolesSetupInt(connection, repoName);
			// If the repository is connected, its connection is re-initialized after the grants.
			// expandRolePrivs is tried only after a successful setup, and if it reports that its
			// grants ran, the connection is initialized a second time.
			if (UtAddin.getRepositoryManager().isConnected()) {
				UtAddin.getRepositoryManager().initializeConnection();
				if (result && expandRolePrivs()) {
					UtAddin.getRepositoryManager().initializeConnection();
				}				
			}
		} finally {
			closeSysConn();
		}
		return result;
	}
	
	/**
	 * Checks the privileges and roles step by step; for each missing one the user is informed,
	 * the grant is run through a privileged connection and the check is repeated.
	 * @param connection to Oracle database as user
	 * @param repoName connection Name
	 * @return
	 */
	private static boolean ensureRolesSetupInt(Connection connection, String repoName) {
		boolean result = false;
		// Checks are nested from outermost to innermost: basic privileges, role select, role
		// count, user info access, then role membership. Each call repairs only the first failing
		// check and then starts over by recursing. When a repair returns false, the result stays
		// false and no further checks run.
		if (basicPrivsCheck(connection)) {
			if (roleSelectCheck(connection)) {
				if (roleCountCheck(connection)) {
					if (canReadUserInfo(connection)) {
						if (isAdminUser(connection, getUser(connection), true)) {
							// admin privs
							result = true;
						} else if (isAdminUser(connection, getUser(connection), false)) {
							// user privs
							result = true;
						} else {
							// The user holds neither the administrator role nor the user role, so
							// after the notice the administrator role is granted with admin
							// option.
							MessageDialog.information(Ide.getMainWindow(), UserStrings.getString("NO_ADMIN_PERM"), UserStrings.getString("INFO_TITLE"), null);
							if (grantAdmin(connection, repoName)) {
								// The recursive call reruns every check from the start, so a
								// repair only counts once all checks pass.
								result = ensureRolesSetupInt(connection, repoName);
							}
						}
					} else {
						// When user info cannot be read, the same notice and administrator grant
						// are used as when no role is held.
						MessageDialog.information(Ide.getMainWindow(), UserStrings.getString("NO_ADMIN_PERM"), UserStrings.getString("INFO_TITLE"), null);
						if (grantAdmin(connection, repoName)) {
							result = ensureRolesSetupInt(connection, repoName);
						}
					}
				} else {
					// A role count other than "2" triggers createRoles, which creates both roles
					// and grants them.
					MessageDialog.information(Ide.getMainWindow(), UserStrings.getString("NO_ROLES"), UserStrings.getString("INFO_TITLE"), null);
					if (createRoles(connection, repoName)) {
						result = ensureRolesSetupInt(connection, repoName);
					}
				}
			} else {
				MessageDialog.information(Ide.getMainWindow(), UserStrings.getString("NO_SELECT"), UserStrings.getString("INFO_TITLE"), null);
				// Repaired by granting select on dba_roles and dba_role_privs directly to the
				// user.
				if (grantSelect(connection, repoName)) {
					result = ensureRolesSetupInt(connection, repoName);
				}
			}
		} else {
			MessageDialog.information(Ide.getMainWindow(), UserStrings.getString("NO_BASIC_PRIVS"), UserStrings.getString("INFO_TITLE"), null);
			// Repaired by granting connect, resource, create view and unlimited tablespace to the
			// user.
			if (grantBasicPrivs(connection, repoName)) {
				result = ensureRolesSetupInt(connection, repoName);
			}
		}
		return result;
    }	
	
	/**
	 * Ensure that "the user" can see role privs
	 * @return
	 */
	public static boolean expandRolePrivs() {
        boolean result = false;
		String role = null;
		// Works on the repository manager's connection and name rather than on any argument.
		Connection connection = UtAddin.getRepositoryManager().getConnection();
		String repoName = UtAddin.getRepositoryManager().getName();
		if (Connections.getInstance().lock(connection)) {
			try {
				DBUtil util = DBUtil.getInstance(connection);
				role = util.executeOracleReturnOneCol(getQuery(connection,"expand_role_check"), (Map) null);
				// Here result means that expansion is needed: a null answer or anything other than
				// "2" sets it. For example, "2" leaves result false and nothing else happens,
				// while "1" leads to the notice and the grants.
				if (role == null||!role.equals("2")) {
					result = true;
				} else {
					result = false;
				}
			} finally {
				Connections.getInstance().unlock(connection);
			}
		}
		if (result) {
			MessageDialog.information(Ide.getMainWindow(), UserStrings.getString("INSUFFICIENT_ROLE_PRIVS"), UserStrings.getString("INFO_TITLE"), null);
	        // From this point on, result means whether the privileged grants ran, so a failure or
	        // a null connection returns false.
	        result = false;
	        // These are the same dba_tab_privs and dbms_lock grants that createRoles includes,
	        // applied to both existing roles.
	        String[] expandPrivs = {
	        		"grant select on dba_tab_privs to UT_REPO_ADMINISTRATOR",
	        		"grant select on dba_tab_privs to UT_REPO_USER",
	        		"grant execute on dbms_lock to UT_REPO_ADMINISTRATOR",
	        		"grant execute on dbms_lock to UT_REPO_USER"
	        };
	        try {
	        	// An SQLException from getting the connection or from running the script is
	        	// logged, and result stays false.
	        	Connection conn = UserUtils.getConnection(repoName);
	        	if (conn != null) {
		            result = RunPrivilegedScript.runWithPreview(expandPrivs, conn);	
	        	}
	        } catch (SQLException e) {
	            Logger.getLogger(UserUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	        }
		}
		return result;
	}

	/**
	 * Holds the privileged connection between calls. It is shared by expandRolePrivs and all the
	 * private grant helpers, and it is cleared only by closeSysConn.
	 */
	private static Connection sysConn = null;
	/**
	 * Get SYS[ADMIN] connection from repo connection
	 * @param repoName
	 * @return
	 */
	private static Connection getConnection(String repoName) {
		// Once set, the cached connection is returned for any repoName until closeSysConn clears
		// it.
		if (sysConn == null) {
	        String sysUsername = "sys as SYSDBA";
	        String sysPassword = "";
	        String str = null;
	        try {
		        Connection oracleConn = Connections.getInstance().getConnection(repoName);
		        ConnectionIdentifier conId = null;
		        if (oracleConn != null) {
		        	conId = DefaultConnectionIdentifier.createIdentifier(oracleConn);
		        }
		        // When the repository connection's database has the "autonomous" feature enabled,
		        // the account switches from sys as SYSDBA to ADMIN.
		        if (conId != null && DatabaseFeatureRegistry.isFeatureEnabled(conId,"autonomous")) {
		        	sysUsername = "ADMIN";
		            sysPassword = "";
		        }
	        } catch (Throwable e) {
	        	Logger.getLogger(UtUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	        }
	        // If RunPrivilegedScript returns null, sysConn stays null, so the next call tries
	        // again and the callers skip running their grants.
	        sysConn = RunPrivilegedScript.getConnection(repoName, sysUsername, sysPassword);
		}
        return sysConn;
	}

	/**
	 * Errors on close are ignored, and the field is reset either way so that the next
	 * getConnection builds a new connection.
	 */
	private static void closeSysConn() {
		if (sysConn != null) {
			try {
				sysConn.close();
			} catch (SQLException e) {
				// Ignore
			}
			sysConn = null;
		}
	}
	/**
	 * grants connect, resource, create view, unlimited tablespace to current Oracle user
	 * @param c
	 * @param repoName
	 * @return
	 */
	private static boolean grantBasicPrivs(Connection c, String repoName) {
		boolean result = false;
        // getUser(c) is evaluated while the array is built, and it takes and releases the lock on
        // c at that point.
        String[] basicPrivs = {
        		"grant connect, resource, create view, unlimited tablespace to \"" + getUser(c) + "\""
        };
        try {
        	Connection conn = UserUtils.getConnection(repoName);
        	if (conn != null) {
	            result = RunPrivilegedScript.runWithPreview(basicPrivs, conn);	
        	}
        } catch (SQLException e) {
            Logger.getLogger(UserUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return result;
	}
	
	/**
	 * grants UT_REPO_ADMINISTRATOR to current Oracle user
	 * @param c
	 * @param repoName
	 * @return
	 */
	private static boolean grantAdmin(Connection c, String repoName) {
        boolean result = false;
        String[] basicPrivs = {
        		"grant UT_REPO_ADMINISTRATOR to \"" + getUser(c) + "\" with admin option"
        };
        try {
        	Connection conn = UserUtils.getConnection(repoName);
        	if (conn != null) {
        		result = RunPrivilegedScript.runWithPreview(basicPrivs, conn);	
        	}
        } catch (SQLException e) {
            Logger.getLogger(UserUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return result;
	}
	
	/**
	 * grants select on dba_roles and dba_role_privs to current Oracle user
	 * @param c
	 * @param repoName
	 * @return
	 */
	private static boolean grantSelect(Connection c, String repoName) {
        boolean result = false;
        // getUser(c) is called once for each statement, and each call locks the connection
        // separately.
        String[] selectPrivs = {
                "grant select on dba_roles to \"" + getUser(c) + "\"",
                "grant select on dba_role_privs to \"" + getUser(c) + "\""
        };
        try {
        	Connection conn = UserUtils.getConnection(repoName);
        	if (conn != null) {
	            result = RunPrivilegedScript.runWithPreview(selectPrivs, conn);	
        	}
        } catch (SQLException e) {
            Logger.getLogger(UserUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return result;
	}
	
	/**
	 * Creates UT_REPO_ADMINISTRATOR and UT_REPO_USER roles; grants select on lots of things to them
	 * UT_REPO_ADMINISTRATOR can grant UT_REPO_USER roles to users and the current user gets UT_REPO_ADMINISTRATOR with admin option
	 * @param c
	 * @param repoName
	 * @return
	 */
	private static boolean createRoles(Connection c, String repoName) {
		boolean result = false;
		// Order matters: both roles must exist before anything is granted to them, and
		// UT_REPO_USER is granted to UT_REPO_ADMINISTRATOR with admin option before the current
		// user receives the administrator role. The whole array goes to runWithPreview in a single
		// call.
		String[] privs = {
				"create role UT_REPO_ADMINISTRATOR",
				"create role UT_REPO_USER",
				"grant create public synonym,drop public synonym to UT_REPO_ADMINISTRATOR",
				"grant select on dba_role_privs to UT_REPO_USER",
				"grant select on dba_role_privs to UT_REPO_ADMINISTRATOR",
				"grant select on dba_roles to UT_REPO_ADMINISTRATOR",
				"grant select on dba_roles to UT_REPO_USER",
				"grant select on dba_tab_privs to UT_REPO_ADMINISTRATOR",
				"grant select on dba_tab_privs to UT_REPO_USER",
				"grant execute on dbms_lock to UT_REPO_ADMINISTRATOR",
				"grant execute on dbms_lock to UT_REPO_USER",
				"grant UT_REPO_USER to UT_REPO_ADMINISTRATOR with admin option",
				"grant UT_REPO_ADMINISTRATOR to \"" + getUser(c) + "\" with admin option",
		};
        try {
        	Connection conn = UserUtils.getConnection(repoName);
        	if (conn != null) {
	            result = RunPrivilegedScript.runWithPreview(privs, conn);	
        	}
        } catch (SQLException e) {
            Logger.getLogger(UserUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return result;
	}
}
