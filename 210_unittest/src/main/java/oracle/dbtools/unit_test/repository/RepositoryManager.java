/*
 * Installs, upgrades, drops and purges the unit-test repository schema by running versioned SQL
 * script resources that sit beside this class, and it reports the repository's recorded version
 * and the user's system privileges. Each script action first calls doesRepositoryExist and
 * getCurentRepoVersion. Both read the VERSION row of ut_metadata while holding the shared
 * Connections lock. The action then builds a resource path from REPO_VERSION and that version and
 * hands it to runUrl. runUrl runs the script through ScriptExecutor and uses the context's error
 * property to decide whether a script failure becomes an IOException.
 */
package oracle.dbtools.unit_test.repository;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.utils.UtUtils;

public final class RepositoryManager {

	protected static final Logger LOGGER = Logger.getLogger(RepositoryManager.class.getName());
	protected static void warn(Throwable e){
		// Appends the top stack frame to the message, so the log line shows where the exception
		// arose.
		String message = e.getMessage()+" - "+e.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING,message,e);
	}

    public static final int REPO_VERSION = 20;


	/**
	 * Known repository versions in upgrade order. Each entry is both a resource directory name and
	 * the suffix of its update script, so a new version goes at the end.
	 */
	private static LinkedList<String> repos = new LinkedList<String>();

	static {
        repos.add("10");
        repos.add("20");
	}



	public void installRepository(Connection conn) throws IOException {
		URL url = null;
		boolean localRepos = UtUtils.isLocalRepos();
		//If you need to install a new repo always install the latest version
		if (!doesRepositoryExist(conn) || !localRepos) {
			//Use the latest version
			url = this.getClass().getResource(REPO_VERSION+"/create"+REPO_VERSION+".sql");
			// Runs the create script with errors not ignored, so any failure aborts the install
			// with an IOException. For example, REPO_VERSION 20 resolves to 20/create20.sql
			// relative to this class's package.
			runUrl(url, conn, false);
		} else if (!localRepos || getCurentRepoVersion(conn) >= REPO_VERSION) {
            // Reached only when a local repository already exists at REPO_VERSION or newer;
            // nothing runs, and the caller gets the NO_ACTION text as an exception.
            throw  new IOException(UtAddinArb.getString("NO_ACTION"));
        } else {
			// iterate if necessary
            int cur = getCurentRepoVersion(conn);
            String curStr = String.valueOf(cur);
            // Update scripts run from the entry after the current version to the end of the list.
            // A current version of 10 gives index 0, so only 20/update20.sql runs. A version
            // absent from the list gives index -1, so every listed update runs from the first.
            int index = repos.indexOf(curStr);
            ListIterator<String> li = repos.listIterator(index+1);
            while (li.hasNext()) {
            	String dir = li.next();
                url = this.getClass().getResource(dir+"/update"+dir+".sql");
                // Update script errors are only logged by runUrl, so the loop still goes on to
                // later versions.
                runUrl(url, conn, true);
            }
		}
	}

	public void dropRepository(Connection conn) throws IOException {
		URL url = null;
		if (doesRepositoryExist(conn)) {
            int cur = getCurentRepoVersion(conn);
            // The drop script is looked up in the REPO_VERSION directory but named for the
            // installed version, for example 20/drop10.sql. If that resource is missing,
            // drop20.sql is used instead.
            url = this.getClass().getResource(REPO_VERSION+"/drop"+String.valueOf(cur)+".sql");
            if (url == null) {
            	Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Unable to load drop repository resource for version "+cur);
            	url = this.getClass().getResource(REPO_VERSION +"/drop"+REPO_VERSION+".sql");
            }
			runUrl(url, conn, true);
		}
	}

	public void purgeRepository(Connection conn) throws IOException {
		URL url = null;
		if (doesRepositoryExist(conn)) {
            int cur = getCurentRepoVersion(conn);
        	url = this.getClass().getResource(REPO_VERSION+"/purge"+String.valueOf(cur)+".sql");
        	// Purge runs with errors not ignored, so a script failure throws. A missing purge
        	// script for the installed version throws NO_RESOURCE from runUrl.
        	runUrl(url, conn, false);
		}
	}
	
	public void dropSynonyms(Connection conn) throws IOException {
		URL url = null;
		if (doesRepositoryExist(conn)) {
            int cur = getCurentRepoVersion(conn);
        	url = this.getClass().getResource(REPO_VERSION+"/dropSynonyms"+String.valueOf(cur)+".sql");
        	// Synonym scripts use the same naming as drop but have no fallback; a missing resource
        	// throws NO_RESOURCE, while script errors are only logged.
        	runUrl(url, conn, true);
		}
	}
	
	public void createSynonyms(Connection conn) throws IOException {
		URL url = null;
		if (doesRepositoryExist(conn)) {
            int cur = getCurentRepoVersion(conn);
        	url = this.getClass().getResource(REPO_VERSION+"/createSynonyms"+String.valueOf(cur)+".sql");
        	runUrl(url, conn, true);
		}
	}
	
	public static boolean doesRepositoryExist(Connection conn) {
		boolean retval = false;

		if (conn != null) {
			try {
				if (Connections.getInstance().lock(conn)) {
			        try {
			        	// A row comes back only when ut_metadata holds a VERSION entry and the
			        	// table is owned by the user or has a public synonym. A missing table
			        	// raises SQLException, which is logged and leaves the result false.
			        	PreparedStatement pstmt = conn.prepareStatement("select value from ut_metadata where name = 'VERSION' and " +
			        			"(exists (select null from user_tables where table_name = 'UT_METADATA') " +
			        			"or exists (select null from all_synonyms where owner = 'PUBLIC' and table_name = 'UT_METADATA'))");
			        	try {
							ResultSet rset = pstmt.executeQuery();
							retval = rset.next();
			        	} finally {
			        		// always clean up!
			        		pstmt.close();
			        	}
			        } catch (SQLException e) {
			            warn(e);
			        }
				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}

		return retval;
	}
	
	public static boolean upgradeRepository(Connection conn) {
		boolean retval = false;
		
		return retval;
	}

	public static int getCurentRepoVersion(Connection conn) {
		int intVersion = -99;
		if (!doesRepositoryExist(conn)) {
			// -99 means no repository. It is also returned when the lock is not obtained or the
			// VERSION value fails to parse as an integer, because that failure is only logged.
			return -99;
		}
		try {
			if (Connections.getInstance().lock(conn)) {
		        DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.setRaiseError(false);
				String version = dbUtil.executeOracleReturnOneCol("select value from ut_metadata where name = 'VERSION'", null);
				try {
                	intVersion = Integer.valueOf(version);
                } catch(Exception e) {
                	warn(e);
                }
			}
		} finally {
			Connections.getInstance().unlock(conn);
		}

		return intVersion;
	}


	public static boolean isCurrentVersion(Connection conn) {
		// False for a missing repository, since -99 never equals REPO_VERSION.
		return (getCurentRepoVersion(conn) == REPO_VERSION);
	}

	//
	// hasReqPrivs verifies the user holds privileges covering TABLE, VIEW, SEQUENCE, PROCEDURE and TYPE.
	//
	public static boolean hasReqPrivs(Connection conn) {
		String[] reqs = {"TABLE","VIEW","SEQUENCE","PROCEDURE","TYPE"};
		String[] privs = getUserPrivileges(conn);
		for (int i = 0; i < reqs.length; i++) {
			boolean bFound = false;
			for (int j = 0; j < privs.length; j++) {
				// Matching is by substring, so a privilege such as CREATE TABLE or CREATE ANY
				// TABLE satisfies TABLE. Every requirement needs at least one match, so an empty
				// privilege list fails.
				if (privs[j].contains(reqs[i])) {
					bFound = true;
				}
			}
			if (bFound == false) {
				return false;
			}
		}
		return true;
	}

	private static String [] getUserPrivileges(Connection conn) {
		if (conn == null) {
			return new String [] {};
		}
		// Gathers system privileges granted through the session's enabled roles as well as those
		// granted directly; UNION drops duplicates.
		String query = "select PRIVILEGE from role_sys_privs where role in (select role from session_roles)" +
				"UNION " +
				"select PRIVILEGE from user_sys_privs";
	        ArrayList<String> privs = new ArrayList<String>();
	        Map<String,String> params = new HashMap<String,String>();      
	        DBUtil dbUtil;
	        PreparedStatement pstmt = null;
	        ResultSet rset = null;
	        try {
	        	params.clear();
	        	dbUtil = DBUtil.getInstance(conn);
	            pstmt = dbUtil.prepareExecute(query,params);
	            rset = pstmt.executeQuery();
	            while (rset.next()) {
	            	privs.add(rset.getString("PRIVILEGE"));	
	            }
	        } catch(SQLException e) {
				// On failure, the privileges read before the error are still returned.
				warn(e);
	        } finally {
	        	// Whatever was opened is closed; close errors are swallowed here.
	        	try {
	        		if (rset != null) rset.close();
	        		if (pstmt != null) pstmt.close();
	        	} catch(Exception e) {
	        		
	        	}
	        } 
	        return privs.toArray(new String[privs.size()]);
	}

	public void runUrl(URL url, Connection conn, boolean bIgnore) throws IOException {
		if (url == null) {
			throw new IOException(UtAddinArb.getString("NO_RESOURCE"));
		}
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.setTopLevel(true);
		ctx.setLastUrl(url);
		// bIgnore picks the SQL error setting given to the script context; only the false case can
		// lead to an exception after the run.
		if (bIgnore) {
			ctx.setSqlError(1);
		} else {
			ctx.setSqlError(6);	
		}
		ctx.setOsError(6);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(os);	
		ScriptExecutor runner = new ScriptExecutor(url, conn);
		runner.setScriptRunnerContext(ctx);
		runner.setOut(bos);
		runner.setName("Unit Test Repository Manager Thread");
		runner.run();
		// The error state is read from the context after run returns. With bIgnore the message is
		// only logged. Otherwise it becomes the IOException text, or "SQLException" when no
		// message was recorded.
		if (ctx.getProperty("sqldev.error").equals(Boolean.TRUE)){
			String error_message = (String) ctx.getProperty("sqldev.last.err.message");
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, error_message);
			if (!bIgnore)
				if (error_message == null) throw new IOException("SQLException");
				else throw new IOException(error_message);
		}
	}



}
