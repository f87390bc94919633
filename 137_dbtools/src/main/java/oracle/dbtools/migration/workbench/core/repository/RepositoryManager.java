/*
 * Keeps the migration repository schema on a database connection in step with the migration
 * config's list of repository connections and its default repository. Existence is tested by
 * querying md_connections, and the version is read from MD_REPOVERSIONS and compared with
 * REPO_VERSION. checkRepository joins these steps: it registers the connection, installs the
 * repository when it is missing, and upgrades it when the stored version is lower. Install, purge,
 * remove and upgrade each hand a script runner to a progress wrapper started with start(true),
 * then read the runner's success flag. Permission is judged by matching keywords in the session's
 * system privilege names.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.metadata.createRepository.CallRunScripts;
import oracle.dbtools.metadata.createRepository.RunRepositoryScripts;
import oracle.dbtools.metadata.createRepository.UpgradeRunner;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * 
 * Utility methods for managing the repository: installing, removing,
 * purging, checking and upgrading the repository tables.
 *
 * 
 */
public final class RepositoryManager {
    public static final String CREATE_SCRIPT_NAME = "CREATE_REPOSITORY.sql";
    public static final String REMOVE_SCRIPT_NAME = "removeRepository.sql";
    public static final String PURGE_SCRIPT_NAME = "purgeRepository.sql";
    /**
     * The version this code expects. checkRepository upgrades any stored version below it.
     */
    public static final int REPO_VERSION = 64; //current repo version 
    private static final String REPO_CREATE_SCRIPT = "CREATE_REPOSITORY.sql";
    RepositoryManager m_rman = null;
    /**
     * Holds the last object passed to openRepositoryRegDialog. Because it is static, all instances
     * share it.
     */
    private static DBObject m_dbObject; 
    /**
     * Returned by getCurentRepoVersion when the version query fails. At 999 it is above
     * REPO_VERSION, so checkRepository does not upgrade after a failed read.
     */
    public static int FAILED_TO_GET_VERSION = 999;
    /**
     * Upgrade scripts are named upgrade_<version>_...sql, for example upgrade_63_a.sql for stored
     * version 63.
     */
    private static final String UPGRADE_STUB = "upgrade_";
    private static final String UPGRADE_EXTENSION=".sql";

    /**
     * The dialog is built, which queries the config, before the shared field is set, and is then
     * shown.
     */
    public void openRepositoryRegDialog(DBObject dbObject) {
        RepositoryDialog repDialog = new RepositoryDialog(dbObject);
        m_dbObject = dbObject;
        repDialog.setVisible(true);
    }
    
    private static String[] getAssociatedRepos() {
    
        return MigrationAddin.getMigrationConfig().getRepositories();
    }

    //installs the repo tables 
    public static void installRepository(DBObject dbObject) {
        // Always runs the install in progress-window mode.
        RepositoryManager.findOrCreateRepositoryTables(dbObject.getConnectionName());
    }
    
    //removes the repo tables, calls drop scripts
    public static boolean removeRepository(String dbName) {

        boolean tempBool = true;
        Connection m_conn = null;
        try {
            m_conn = Connections.getInstance().getConnection(dbName); 
            MigrationConfig config = MigrationAddin.getMigrationConfig();
            DeleteRepoProgressRunnable removeRepo = new DeleteRepoProgressRunnable(m_conn);
            // The runnable is built even for a null connection, but it is only started when the
            // connection exists.
            if (m_conn != null) { //remove repository from preferences also
                removeRepo.setUseBuzyBar(false);
                removeRepo.updateBelowPanel(oracle.dbtools.migration.workbench.core.MigrationAddinArb.getString("REPOSITORY_REMOVING"));
                removeRepo.setTitle(oracle.dbtools.migration.workbench.core.MigrationAddinArb.getString("DELETE_REPO_PROGRESS_TITLE"));
                removeRepo.start(true);
                config.removeRepository(dbName);
                tempBool = removeRepo.getStatus();
            } else {
                // Logs a message key with the connection name as its parameter, and then reports
                // failure.
                Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.WARNING, "RepositoryManager.CONNECTION_ERROR", dbName);
                tempBool = false;
            }
        } catch (Exception ex) {
            MigrationLogUtil.logThrowable(ex.getMessage(), new Object[0],ex);
            tempBool = false;;
        }
        return tempBool;
    }

    //removes the given connection name from the associated repositories in the preferences
    public static void removeDbNameFromconfig(String dbName) {
        String[] repos = getAssociatedRepos();
        for (String repName : repos) {
            if (repName.equals(dbName)) {
                MigrationAddin.getMigrationConfig().removeRepository(repName);
            }
        }
    }

    //calls for the repo tables to be created
    public static boolean findOrCreateRepositoryTables(String dbName) {
        return findOrCreateRepositoryTables(dbName, true);
    }
    
    /**
     * If the tables already exist, the connection is registered and made the default. It is
     * reopened only when it was already the default and a progress window was requested. Otherwise
     * the create script runs, either under a progress window or directly on this thread. Success
     * then registers the connection and makes it the default, and a connection that was already
     * the default is disconnected and reopened. Any exception returns false.
     */
    public static boolean findOrCreateRepositoryTables(String dbName, boolean inProgressWindow) {
        MigrationConfig config = MigrationAddin.getMigrationConfig();
        String oldDefaultRepositoy=null;
        try {
            Connection m_conn = Connections.getInstance().getConnection(dbName);
            if (m_conn == null) {
                // Turns a missing connection into an exception so that the catch below returns
                // false.
                throw new Exception("null returned from getConnection()");
            }
            boolean exists = doesRepositoryExist(m_conn);
            if (exists) {
                config.addRepository(dbName);
            // The old default is captured before it is overwritten, so the equality test below
            // checks whether this name was already the default.
            oldDefaultRepositoy = config.getDefaultRepository();
                config.setDefaultRepository(dbName);
                boolean success=true;
                if (oldDefaultRepositoy!=null && dbName.equals(oldDefaultRepositoy) && inProgressWindow) success = MigrationAddin.openRepository(dbName);
                
                return success;
            } else { //run install scripts here
                String scriptname = REPO_CREATE_SCRIPT;
                RunRepositoryScripts runRepScripts = new RunRepositoryScripts(m_conn);
                if (inProgressWindow) {
                    CallRunScripts scriptProgress = new CallRunScripts(runRepScripts, RunRepositoryScripts.CREATE_REPOSITORY);
                    scriptProgress.setScript(scriptname);
                    scriptProgress.start(true);                    
                }
                else {
                    runRepScripts.setMode(RunRepositoryScripts.CREATE_REPOSITORY);
                    runRepScripts.setScript(scriptname);
                    runRepScripts.run();
                } 

                // Any result other than TRUE, such as a cancel or a script error, returns false
                // without touching the config.
                if (runRepScripts.getSuccess().equals(Boolean.TRUE)) {
                    config.addRepository(dbName);
                    oldDefaultRepositoy = config.getDefaultRepository();
                    config.setDefaultRepository(dbName);
                    if (oldDefaultRepositoy!=null && dbName.equals(oldDefaultRepositoy)) {
                        MigrationAddin.disconnectRepository();
                        MigrationAddin.openRepository(dbName);
                    }
                } else {
                    return false; //user cancelled or error
                }
            }
        } catch (Exception e) {
            return false; //error occurred opting out
        }
        return true;
    }

    //checks to see if the repository tables exists in the connected database
    public static boolean doesRepositoryExist(Connection con) {
        // where 1=0 returns no rows, so this only tests whether the table can be queried. Any
        // SQLException, not only a missing table, counts as no repository.
        if (con==null) return false;
        int launderCount = 0;
        Statement stmt = null;
        ResultSet rslt = null;
        try {
            stmt = con.createStatement();
            rslt = stmt.executeQuery( "select * from md_connections where 1=0" );
            return true; //table found
        } catch (SQLException e) {
            return false; //table connection does not exists
        } finally {
           CloseableResultSet.close(stmt, rslt);
        }
    }

    //purges the repository
    public static boolean purgeRepository(Connection m_conn)
    {
        try
        {
            if (m_conn == null) {
                return true;
            }
            boolean exists = doesRepositoryExist(m_conn);
            if (exists)
            {
                RunRepositoryScripts scripts = new RunRepositoryScripts(m_conn);
                CallRunScripts uiThreadRunScripts = new CallRunScripts(scripts, RunRepositoryScripts.PURGE_REPOSITORY);
                uiThreadRunScripts.setScript(PURGE_SCRIPT_NAME);
                uiThreadRunScripts.start(true);
                if ((!scripts.wasCancelled()) && (scripts.getSuccess().equals(Boolean.TRUE)))
                {
                    // The name is read from the connection before disconnecting, so the same
                    // repository can be reopened.
                    String connName = Connections.getInstance().getConnectionName(m_conn);
                    MigrationAddin.disconnectRepository();
                    MigrationAddin.openRepository(connName);
                }
            }
            else
            {
                return false;
            }
        }
        catch (Exception localException)
        {
            return false;
        }
        return true;
    }
    
    //checks the repository ensures its valid
    public static void checkRepository(DBObject dbObject, ClassLoader classLoader) {
        MigrationConfig config = MigrationAddin.getMigrationConfig();
        Connections conns = Connections.getInstance();
        Connection m_conn = null;
        int curentVersion;

        try {
            // On DBException the connection stays null, so doesRepositoryExist returns false and
            // the install path runs, which fetches the connection again by name.
            m_conn = conns.getConnection(dbObject.getConnectionName());
        } catch (DBException e) {
           ExceptionHandler.handleException(e);
        }
 
        String dbName = dbObject.getConnectionName();

        // The connection is registered in the config before any existence or version check.
        if (RepositoryManager.repoAssociated(dbName) == false) {
            config.addRepository(dbName);
        }
 
        boolean exists = doesRepositoryExist(m_conn);
        
        if (exists) {
            if (RepositoryManager.checkRepoVersion(m_conn)) {
                //All is good go to next stage
                if (checkRepoValid(m_conn)) {
                    return;
                } else {
                    removeRepository(dbName);
                    installRepository(dbObject);
                }
            } else {
            	curentVersion = getCurentRepoVersion(m_conn);
                if (curentVersion < REPO_VERSION ) {
                    //upgrade the repo
                    RepositoryManager.upgradeRepository(dbObject.getConnectionName(), curentVersion, classLoader);
                }
            }
        } else {
            RepositoryManager.installRepository(dbObject);
        }
    }

    
    //find the scripts to run and run them 
    public static boolean upgradeRepository(String dbName, int curentVersion, ClassLoader classLoader) {
        int targetVersion = REPO_VERSION;
        Connection m_conn = null;
        ArrayList<String> scriptList = null;
        Connections conns = Connections.getInstance();
     
        try {
            scriptList = getUpgradeScripts(classLoader);
            m_conn = conns.getConnection(dbName);
        } catch (RepositoryException e) {
            MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("MIGRATION_REPO_UPG_SCRIPT_ERR"), null, null);
            return false;
        } catch (DBException e) {
            ExceptionHandler.handleException(e);
        }
               
        RunRepositoryScripts scripts = new RunRepositoryScripts(m_conn);
        // The runner receives the starting and target versions with the full list of script names,
        // and steps between them.
        UpgradeRunner dbUpgradeRunner = new UpgradeRunner(curentVersion, targetVersion, scriptList, scripts);
   
        try {
           dbUpgradeRunner.start(true);
        } catch (Exception e) {
            // Uses the first stack frame as the log message and attaches the exception itself.
            Logger.getLogger(RepositoryManager.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), (Throwable)e); 
            return false;
        }
        if (scripts.getSuccess().equals(Boolean.FALSE)) {
            return false;
        }
        return true;
    }

    //used by upgrade runnable
    public static String findNextUpgradeScript(int version, ArrayList<String> scriptArray) {
        for (String filename:scriptArray) {
            if (filename.startsWith(UPGRADE_STUB+version+"_")) {
                    return filename;   
            }
        }
        return null;
    }
   
    //finds upgrade scripts in the install location 
    public static ArrayList<String> getUpgradeScripts(ClassLoader classLoader) 
    throws RepositoryException {
        File upgradeFile = null;
        String pkgname = "oracle.dbtools.metadata.createRepository";
        ArrayList<String> scriptArray= new ArrayList<String>();
        try {
            for (URL elem : (List<URL>) (List) FileUtils.getFilesInPackage(pkgname, classLoader, "sql")) {
                // getFile gives a path, and File.getName keeps only its last segment.
                upgradeFile = new File(elem.getFile());
                if (upgradeFile.getName().startsWith(UPGRADE_STUB)) {
                    if (upgradeFile.getName().endsWith(UPGRADE_EXTENSION)) {
                        scriptArray.add(upgradeFile.getName());
                    }
                }
            }
        } catch ( Exception e) {
            throw new RepositoryException();
        }       
        return scriptArray;
    }
    
    //checks the repo version and schema
    private static boolean checkRepoValid(Connection m_conn) {
        boolean returnBool = true;
        if (getCurentRepoVersion(m_conn)>REPO_VERSION) returnBool =false; //not valid

        return returnBool;
    }
    
    //looks for associated repository installed based on preference
    //file
    private static boolean repoAssociated(String dbName) {
        String[] repos = getAssociatedRepos();
        for (String dbNameIterator: repos) {
            if (dbNameIterator.equals(dbName)) {
                return true;
            }
        }
        return false;
    }

    //checks the repository for the current version 
    public static int getCurentRepoVersion(Connection m_conn) {
        Statement stmt = null;
        ResultSet rslt = null;
        int version=0;
            try {
                if (m_conn!=null) {
                    stmt = m_conn.createStatement();
                    rslt = stmt.executeQuery( "SELECT REVISION FROM MD_REPOVERSIONS");
                    rslt.next();
                    version = rslt.getInt("REVISION");
                }
            } catch (SQLException e) {
                version = FAILED_TO_GET_VERSION;
            } finally {
               CloseableResultSet.close(stmt, rslt);
            }

        return version;
    }
    
    //checks the repo version aginst the current version as defined in REPO_VERSION
    private static boolean checkRepoVersion(Connection m_conn) {
        boolean retval = false;
        if (getCurentRepoVersion(m_conn) == REPO_VERSION) {
            retval= true;
        } 
        return retval;
    }
    
    /**
     * Each of the five keywords must appear as a substring of at least one privilege name. For
     * example, CREATE TABLE satisfies TABLE. An empty privilege list returns false.
     */
    public static boolean gotUserPermission(DBObject dbObject) {
       final String[] permList = {"TABLE", "VIEW", "SEQUENCE", "PROCEDURE", "TYPE"};
   
       final String [] gotPermList =  getUserPrivileges(dbObject);
           
       for (int x=0;x<permList.length;x++) {
           boolean gotPerms=false;
           for (int y=0; y<gotPermList.length; y++) {
               if (gotPermList[y].contains(permList[x])) {
                   gotPerms=true;
               }               
           }
           if (gotPerms==false) {
               return false;
           }
       }
       return true;    
   }

    /*Tests whether the query for the given privilege returns a row
         * 
         */
    private static boolean testUserPrivileges(DBObject dbObject, String privilege) {
        HashMap<String, String> paramVal = new HashMap<String, String>();
        PreparedStatement p_stmt = null;
        ResultSet r_rset = null;
        boolean results=false;
     
        String query = "";
        query  = "select PRIVILEGE from role_sys_privs PRIVILEGE LIKE '%:TYPE%' UNION select privilege from user_sys_privs WHERE PRIVILEGE LIKE '%TYPE%'";

     try {
            paramVal.clear();
            paramVal.put("OWNER", dbObject.getSchemaName());
            paramVal.put("TYPE", privilege);
       
            p_stmt = dbObject.getConnection().prepareStatement(query);
        
            DBUtil.bind(p_stmt, paramVal);
            r_rset = p_stmt.executeQuery();

            if (r_rset.next()) {
                results = true;
               
            } else {
                results=false;
            }
        } catch (SQLException e) {
            return results;
        } finally {
        try {
            r_rset.close();
            p_stmt.close();
        } catch (SQLException e) {
            return results;
        }
             
        }
        return results;
    }

    /**
     * Returns an empty array for a null connection. SQL errors are swallowed, so the result holds
     * whatever rows were read before the error, possibly none.
     */
    public static String[] getUserPrivileges(Connection m_conn) {
        if (m_conn==null) return new String[0];
        ArrayList<String> arguments = new ArrayList<String>();
        HashMap<String, String> paramVal = new HashMap<String, String>();
        PreparedStatement p_stmt = null;
        ResultSet r_rset = null;
        String query = "";
        
        query  = "select PRIVILEGE from role_sys_privs UNION select PRIVILEGE from user_sys_privs";

        try {
            // The connection is locked for the query and unlocked in finally on every path.
            Connections.getInstance().lock( m_conn);
            paramVal.clear();
            p_stmt = m_conn.prepareStatement(query);
            DBUtil.bind(p_stmt, paramVal);
            r_rset = p_stmt.executeQuery();
            while (r_rset.next()) {
                arguments.add(r_rset.getString("PRIVILEGE"));
            }
        } catch (SQLException e) {

        } finally {
        	Connections.getInstance().unlock( m_conn);
            try {
                r_rset.close();
                p_stmt.close();
            } catch (Exception e) {
                 
            }
                 
        }
        String[] temp = new String[arguments.size()];
        return arguments.toArray(temp);
    }

    public static String[] getUserPrivileges(DBObject dbObject) {
        return  getUserPrivileges(dbObject.getConnection());
    }
    
    /**
     * The old name leaves the registered list and the new name joins it. The repository is
     * reopened only when the renamed connection is already open.
     */
    public static void renameConnection(String oldConnName ,String newConnName){
        RepositoryManager.removeDbNameFromconfig(oldConnName);
        MigrationAddin.getMigrationConfig().addRepository(newConnName);
        if (Connections.getInstance().isConnectionOpen(newConnName)) {
            MigrationAddin.openRepository(newConnName);
        }
    }


}
