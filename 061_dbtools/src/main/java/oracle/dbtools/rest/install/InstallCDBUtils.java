package oracle.dbtools.rest.install;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.rest.RestArb;
import oracle.jdbc.OracleConnection;

public class InstallCDBUtils {

  /**
   * These open mode values are compared with the OPEN_MODE column of v$containers. Only MOUNTED
   * changes how a container is handled.
   */
  public static final String MIGRATE = "MIGRATE"; 
  public static final String READ_ONLY = "READ ONLY";
  public static final String READ_WRITE = "READ WRITE";                                                   
  public static final String MOUNTED = "MOUNTED";    
  public static final String UNKNOWN = "UNKNOWN"; 

  public static final String CDB_ROOT = "CDB$ROOT";  
  public static final String PDB_SEED = "PDB$SEED";  

  public static final String CON_ID = "CON_ID";
  public static final String CON_MODE = "OPEN_MODE";  
  public static final String CON_ORDS_VERSION = "ORDS_VERSION";
  public static final String SYSAUX_TBS = "SYSAUX";  
  public static final String TEMP_TBS = "TEMP";  
  public static final String USERS_TBS = "USERS";  
  public static final String INSTALL = "INSTALL";  
  public static final String REPAIR = "REPAIR";  
  public static final String SKIP = "SKIP";  
  public static final String UPGRADE = "UPGRADE";
  public static final String UNINSTALL = "UNINSTALL";  
  public static final String COMMON_USER = "COMMON_USER";  
  public static final String COMMON_USER_COMMON_SCHEMA = "COMMON_USER_COMMON_SCHEMA";  
  public static final String COMMON_USER_LOCAL_SCHEMA = "COMMON_USER_LOCAL_SCHEMA"; 
  public static final String LOCAL_USER_LOCAL_SCHEMA = "LOCAL_USER_LOCAL_SCHEMA"; 
  /**
   * This is the install type recorded when neither ORDS user exists in a container.
   */
  public static final String ORDS_NOT_INSTALLED = "NONE";
  public static final String CON_ORDS_INSTALL_TYPE = "ORDS_INSTALL_TYPE";

  private static final String CON_DB_TYPE = "DB_TYPE";  
  private static final String CON_ERROR_MSG = "ERROR_MSG";    
  private static final String CON_RESTRICTED = "RESTRICTED";  
  private static final String CDB = "CDB";  
  private static final String PDB = "PDB";  
  private static final String NO = "NO";  
  private static final String YES = "YES";  

  private static final String ALTER_SET_CONTAINER_SQL = "alter session set container = ";
  private static final String ALTER_PLUGGABLE_DATABASE = "alter pluggable database ";
  private static final String OPEN_READ_WRITE_RESTRICTED = " open read write restricted force";
  private static final String CLOSE_FORCE = " close force";

  private static final String ALL_CONTAINERS_INFO_SQL = 
    "select con_id, name, open_mode, restricted from v$containers order by con_id";

  /**
   * Anonymous block run once per container. It binds thirteen outputs in this order: version,
   * error code, user count, count of ORDS_VERSION views, origin container id, schema name, public
   * user name, the two common flags, then four tablespace names. With no ORDS users the version is
   * ''. With exactly one user, or with both users but no version view, it stays 'UNKNOWN'. Error
   * 100 means both users exist but the view does not, outside the root. Errors 101 and 102 mean
   * only the public user, or only the schema, exists. Before release 12 the common flags stay
   * 'NO'.
   */
  private static final String GET_ORDS_VERSION_SQL =
    "declare \n" +
    "   l_version varchar2(30) := 'UNKNOWN';  \n" +
    "   l_ords_schema varchar2(30) := null; \n" +
    "   l_public_user varchar2(30) := null; \n" +
    "   l_common_pub_user varchar2(30) := 'NO'; \n" +
    "   l_common_ords_schema varchar2(30) := 'NO'; \n" +
    "   l_tbs_def_ords_schema varchar2(50) := ''; \n" +
    "   l_tbs_tmp_ords_schema varchar2(50) := ''; \n" +
    "   l_tbs_def_pub_user varchar2(50) := ''; \n" +
    "   l_tbs_tmp_pub_user varchar2(50) := ''; \n" +
    "   l_is_root varchar2(30) := 'NO'; \n" +
    "   l_err number := 0; \n" +
    "   l_total_users number := 0; \n" +
    "   l_version_view_exists number := 0; \n" +
    "   l_version_origin_con_id number := 0; \n" +
    "begin \n" +
    "   $IF SYS.DBMS_DB_VERSION.VERSION >= 12 $THEN \n" +
    "      if (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n" +
    "         l_is_root := 'YES'; \n" +
    "      end if; \n" +
    "      -- Check if the ords schema and ords public user are common users \n" +
    "      for c1 in (select username, common, default_tablespace, temporary_tablespace from sys.dba_users \n" +
    "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n" +
    "      loop \n" +
    "        if (c1.username = 'ORDS_METADATA') then \n" +
    "          l_common_ords_schema := c1.common; \n" +
    "          l_ords_schema := 'ORDS_METADATA'; \n" +
    "          l_tbs_def_ords_schema := c1.default_tablespace; \n" +
    "          l_tbs_tmp_ords_schema := c1.temporary_tablespace; \n" +
    "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n" +
    "          l_common_pub_user := c1.common; \n" +
    "          l_public_user := 'ORDS_PUBLIC_USER'; \n" +
    "          l_tbs_def_pub_user := c1.default_tablespace; \n" +
    "          l_tbs_tmp_pub_user := c1.temporary_tablespace; \n" +
    "        end if; \n" +
    "        l_total_users := l_total_users + 1; \n" +
    "      end loop; \n" +
    "   $ELSE \n" +
    "      -- DB version 11g \n" +
    "      -- check if ORDS_METADATA and ORDS_PUBLIC_USER exists; \n" +
    "      for c1 in (select username from sys.all_users \n" +
    "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n" +
    "      loop \n" +
    "        if (c1.username = 'ORDS_METADATA') then \n" +
    "          l_ords_schema := c1.username; \n" +
    "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n" +
    "          l_public_user := c1.username; \n" +
    "        end if; \n" +
    "        l_total_users := l_total_users + 1; \n" +
    "      end loop; \n" +
    "   $END \n" +
    "   if (l_total_users = 0) then \n" +
    "      l_version := ''; \n" +
    "   elsif (l_total_users=2) then \n" +
    "      select count(*) into l_version_view_exists from all_views where owner='ORDS_METADATA' and view_name='ORDS_VERSION'; \n" +
    "      if l_version_view_exists >= 1 then \n" +
    "        if sys.dbms_db_version.VERSION >= 12 then \n" +
    "          if l_version_view_exists = 1 then \n" +
    "            execute immediate 'select origin_con_id from all_views where owner=''ORDS_METADATA'' and view_name=''ORDS_VERSION'' ' \n" +
    "               into l_version_origin_con_id; \n" +
    "          elsif l_version_view_exists > 1 then \n" +
    "            begin \n" +
    "              execute immediate 'select origin_con_id from all_views where owner=''ORDS_METADATA'' and view_name=''ORDS_VERSION'' ' \n" +
    "                              || ' and origin_con_id = 1' \n" +
    "                into l_version_origin_con_id; \n" +
    "              exception \n" +
    "                when others then \n" +
    "                   null; \n" +
    "            end; \n" +
    "          end if; \n" +
    "        end if; \n" +
    "        execute immediate 'select version from ords_metadata.ords_version' into l_version; \n" +
    "      else \n" +
    "        if l_is_root = 'NO' then \n" +
    "          l_err := 100; \n" +
    "        end if; \n" +
    "      end if; \n" +
    "   elsif (l_total_users = 1) then \n" +
    "      if (l_ords_schema is null and l_public_user is not null) then \n" +
    "         l_err := 101; \n" +
    "      elsif (l_public_user is null and l_ords_schema is not null) then \n" +
    "         l_err := 102; \n" +
    "      end if; \n" +
    "   end if; \n" +
    "   ? := l_version; \n" +
    "   ? := l_err; \n" +
    "   ? := l_total_users; \n" +
    "   ? := l_version_view_exists; \n" +
    "   ? := l_version_origin_con_id; \n" +
    "   ? := l_ords_schema; \n" +
    "   ? := l_public_user; \n" +
    "   ? := l_common_ords_schema; \n" +
    "   ? := l_common_pub_user; \n" +
    "   ? := l_tbs_def_ords_schema; \n" +
    "   ? := l_tbs_tmp_ords_schema; \n" +
    "   ? := l_tbs_def_pub_user; \n" +
    "   ? := l_tbs_tmp_pub_user; \n" +
    " end; \n";


  /**
   *
   * @param conn Old connection to the database.
   * @param containers Map Map < con name , Map <String (property),  String (value) > >
   *        that contains the ords version avaliable for each container.
   *          property             description
   *        -------------         -------------------
   *        OPEN_MODE             container opne_mode
   *        DB_TYPE               container type (CDB or PDB)
   *        RESTRICTED            container restricted status
   *        ORDS_INSTALL_TYPE     ORDS install type for current container.
   *        CON_ORDS_VERSION      ORDS VERSION
   *        ERROR_MSG             Error messages in case of messages exist
   * @param openMounted whether mounted containers are opened temporarily to be checked
   * @throws Exception An error that has occurred during the processing
   */  
  public static void cdbPdbOrdsInfo(Connection conn, 
                                    Map<String, Map<String, String>> containers,
                                    boolean openMounted) throws Exception {
    // The caller's map is filled in place. Passing null makes the method read the container list
    // itself.
    InstallCDBUtils cu = new InstallCDBUtils();
    cu.retrieveContainerInfo(conn, containers, openMounted);
  }  

  /**
   * Retrieves OPEN_MODE/CON_ORDS_VERSION for the passed map of containers,
   * opening mounted containers temporarily.
   * @param conn Old connection to the database.
   * @param containers Map Map < con name , Map <String (property),  String (value) > >
   *        that contains the ords version avaliable for each container.
   *          property             description
   *        -------------         -------------------
   *        OPEN_MODE             container opne_mode
   *        DB_TYPE               container type (CDB or PDB)
   *        RESTRICTED            container restricted status
   *        ORDS_INSTALL_TYPE     ORDS install type for current container.
   *        CON_ORDS_VERSION      ORDS VERSION
   *        ERROR_MSG             Error messages in case of messages exist
   * @throws Exception An error that has occurred during the processing
   */    
  public static void closedPdbOrdsInfo(Connection conn, Map<String, 
    Map<String, String>> containers) throws Exception{
    // Unlike cdbPdbOrdsInfo, this always opens mounted containers temporarily so they can be
    // checked.
    InstallCDBUtils cu = new InstallCDBUtils();
    cu.retrieveContainerInfo(conn, containers, true);
  }
  
  /**
   * Returns a Map of containers with it info
   * @param conn connection to the database
   * @return the containers keyed by name
   * @throws Exception An error that has occurred during the processing
   */
  public static Map<String, Map<String, String>>getContainersMode(Connection conn)throws Exception{
    // The result is keyed by container name and comes from containersInfo, in con_id order.
    InstallCDBUtils util = new InstallCDBUtils();
    return util.containersInfo(conn);
  }

  private void retrieveContainerInfo(Connection conn, Map<String, 
                                     Map<String, String>> containers,
                                     boolean openMounted) throws Exception {
    try {
      // A null map means every container reported by v$containers is examined.
      if (containers == null) {
        containers = containersInfo(conn);                                              
      }   

      if (containers != null) {
        containersORDSVersion(conn, containers, openMounted);
      } else {
        logger.warning(getClass().getName() + 
          " could not get the container information.");
      }
    } catch (Exception e) {
      // The failure is logged and then rethrown unchanged to the caller.
      logger.severe(e.getLocalizedMessage());      
      throw e;     
    }
  }

  /**
   * Fills the ORDS version and install type of each container into the map
   * @param conn connection to the database
   * @param containers the containers keyed by name
   * @param openMounted whether mounted containers are opened temporarily to be checked
   * @throws Exception An error that has occurred during the processing
   */
  private void containersORDSVersion(Connection conn, 
                                     Map<String, Map<String, String>> containers,
                                     boolean openMounted)
                                     throws Exception {

    // A map with a single open entry is treated as one database with no containers to switch
    // between, so no session statement is created. A mounted container is always a PDB reached
    // from the root. An empty map runs no iterations at all.
    boolean multiTenant = containers.size() > 1 ||
      containers.values().stream().anyMatch(info -> MOUNTED.equals(info.get(CON_MODE)));
    StringBuilder outmsg = new StringBuilder();
    
    Statement stmt = null;
    String openedPdb = null;
    CallableStatement cs = null;                               


    try {
      if (multiTenant) {
        // Create the statement for dealing with containers if we have to
        stmt = ((OracleConnection)conn).createStatement();
      }
      
      cs = conn.prepareCall(GET_ORDS_VERSION_SQL);  
    
      // Calling put at the end of the loop replaces the value for a key that already exists. That
      // leaves the key set unchanged, so this iterator stays valid.
      Iterator i = containers.keySet().iterator();

      while (i.hasNext()) {                                     
        String conName = (String)i.next();
        Map info = containers.get(conName);
        String conMode = (String)info.get(CON_MODE);

        // A mounted container is processed only when openMounted is set. A null mode is treated as
        // open and processed in the current container.
        boolean openClosedPdb = conMode != null && 
          conMode.equals(MOUNTED) && openMounted;
        
        // If the container is closed we cannot verify if
        // the ords version exists and we just skip it.      
        if (!InstallUtils.nullOrEmpty(conMode) && conMode.equals(MOUNTED) && !openClosedPdb) {
          continue;
        }        

        if (multiTenant) {                                        
          if (openClosedPdb) {
            // Change to the root container and open the closed Pdb
            stmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
            stmt.executeUpdate(ALTER_PLUGGABLE_DATABASE + conName + 
              OPEN_READ_WRITE_RESTRICTED);
            openedPdb = conName;
          }      
          // Change to the container we want to execute the block
          stmt.executeUpdate(ALTER_SET_CONTAINER_SQL + conName);        
        }

        // The positions and types must match the thirteen placeholders in GET_ORDS_VERSION_SQL, in
        // order. They are registered again on every pass because the same statement is reused for
        // each container. Only positions 1, 2, 4 and 6 to 9 are read back below.
        cs.registerOutParameter(1,  Types.VARCHAR);       
        cs.registerOutParameter(2,  Types.INTEGER);       
        cs.registerOutParameter(3,  Types.INTEGER);       
        cs.registerOutParameter(4,  Types.INTEGER);       
        cs.registerOutParameter(5,  Types.INTEGER);                                                         
        cs.registerOutParameter(6,  Types.VARCHAR);
        cs.registerOutParameter(7,  Types.VARCHAR);     
        cs.registerOutParameter(8,  Types.VARCHAR);
        cs.registerOutParameter(9,  Types.VARCHAR);  
        cs.registerOutParameter(10, Types.VARCHAR); 
        cs.registerOutParameter(11, Types.VARCHAR); 
        cs.registerOutParameter(12, Types.VARCHAR); 
        cs.registerOutParameter(13, Types.VARCHAR);                                     
                                                         
        cs.execute();

        String version = cs.getString(1);      
        int err = cs.getInt(2); 
        int viewExists = cs.getInt(4);      
        String ordsSchema = cs.getString(6);      
        String pubUser = cs.getString(7);      
        String commonOrdsSchema = cs.getString(8);      
        String commonPubUser = cs.getString(9);                  
        
        String errMsg = null;

        // Set ORDS version if found it
        if (InstallUtils.nullOrEmpty(version)) {        
          // A null or empty version is stored as an empty string so the key is always present for
          // a processed container.
          info.put(CON_ORDS_VERSION, "");
        } else {
          info.put(CON_ORDS_VERSION, version);                   
        }

        // Neither ORDS user was found, so ORDS is recorded as not installed.
        if (InstallUtils.nullOrEmpty(pubUser) && 
            InstallUtils.nullOrEmpty(ordsSchema)) {
          // ORDS has not been deployed within the current database
          info.put(CON_ORDS_INSTALL_TYPE, ORDS_NOT_INSTALLED);        
        } else if (!InstallUtils.nullOrEmpty(pubUser) && 
                   !InstallUtils.nullOrEmpty(ordsSchema)) {   
          // The install type is set only when the version view exists. Otherwise it is left unset,
          // and error 100 may apply.
          if (viewExists > 0) {  
            // ORDS is install, determine the type of installation 
            if (YES.equals(commonPubUser) && YES.equals(commonOrdsSchema)) {
              // ORDS is in a Common user common schema installation
              info.put(CON_ORDS_INSTALL_TYPE, COMMON_USER_COMMON_SCHEMA);             
            } else if (YES.equals(commonPubUser) && NO.equals(commonOrdsSchema)) {
              // ORDS is in a Common user local schema installation
              info.put(CON_ORDS_INSTALL_TYPE, COMMON_USER_LOCAL_SCHEMA);             
            } else if (NO.equals(commonPubUser) && NO.equals(commonOrdsSchema)) {
              // ORDS is in a Local user local schema installation
              info.put(CON_ORDS_INSTALL_TYPE, LOCAL_USER_LOCAL_SCHEMA);             
            } else {
              // Any other combination is and invalid installation
              errMsg =
                RestArb.format("ERROR_INVALID_ORDS_INSTALL", pubUser, 
                commonPubUser, ordsSchema, commonOrdsSchema);                                                   
            }  
          }           
        } else if (!InstallUtils.nullOrEmpty(pubUser) && YES.equals(commonPubUser) &&
                   InstallUtils.nullOrEmpty(ordsSchema)) {
            // At the root container the schema can be null
            if (CDB_ROOT.equals(conName)) {
              // In the root, a common public user without a schema counts as a common user
              // install. The version is cleared because the block returned 'UNKNOWN' for the
              // one-user case.
              info.put(CON_ORDS_INSTALL_TYPE, COMMON_USER);
              info.put(CON_ORDS_VERSION, "");
            } else {
              // In a pluggable database, a common public user without a schema is an error.
              errMsg = RestArb.getString("ERR_MISSING_SCHEMA");
            }        
        } else if (InstallUtils.nullOrEmpty(pubUser) && 
                   !InstallUtils.nullOrEmpty(ordsSchema)) { 
          errMsg = RestArb.getString("ERR_MISSING_PUBLIC_USER");
        }

        // Error 100 from the block means the version view is missing. It is reported only when no
        // more specific message was set above.
        if (err == 100 && InstallUtils.nullOrEmpty(errMsg)) {
          errMsg = RestArb.getString("ERR_MISSING_VERSION");
        }
         
        // On any error the install type becomes UNKNOWN, replacing any type set above. The message
        // is kept per container and collected for a single fine-level log entry.
        if (errMsg != null) {
          info.put(CON_ERROR_MSG, 
            RestArb.format(CDB_ROOT.equals(conName) ? 
            "CON_ROOT_MSG" : "CON_PDB_MSG", conName, errMsg));  
          outmsg.append((String)info.get(CON_ERROR_MSG)).append("\n");            
          // Mark the install type as unknown and go on with the next container
          info.put(CON_ORDS_INSTALL_TYPE, UNKNOWN);     
        }

        containers.put(conName, info);

        // A container opened above is closed again from the root. This returns it to its mounted
        // state before the next container is processed.
        if (multiTenant) {
          if (openClosedPdb) {
            // If the container was opened we need to close it again
            stmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
            stmt.executeUpdate(ALTER_PLUGGABLE_DATABASE + conName + CLOSE_FORCE);
            openedPdb = null;
          }
        }
      }   
      
      if (multiTenant) {
        // Always change to the root container when we finish
        stmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
      }         

      if (outmsg.length() > 0) {
        logger.fine(outmsg.toString());       
      }          
    } finally {   
      // Close failures are ignored, so any exception from the loop is the one that propagates.
      if (openedPdb != null) {
        try {
          stmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
          stmt.executeUpdate(ALTER_PLUGGABLE_DATABASE + openedPdb + CLOSE_FORCE);
        } catch (Exception e) {}
      }
      if (cs != null) try { cs.close(); } catch (Exception e) {}     
      if (stmt != null) try { stmt.close(); } catch (Exception e) {}     
    }            
  }

  /**
   * Return a map of the containers and it container status
   * @param conn connection to the database
   * @return the containers keyed by name, in con_id order
   * @throws Exception An error that has occurred during the processing
   */
  public Map < String, Map <String, String>> containersInfo(Connection conn)
      throws Exception {
    
    // A LinkedHashMap keeps the con_id order of the query, so containers are processed in that
    // order later.
    Map < String, Map <String, String>> containers = 
      new LinkedHashMap < String, Map <String, String>>();
    
    PreparedStatement cstmt = null;
    ResultSet rset = null;

    try {
      cstmt = conn.prepareStatement(ALL_CONTAINERS_INFO_SQL);

      rset = cstmt.executeQuery();

      while (rset.next()) {
        Map info = new HashMap();
        // The container id is kept as a string, like every other value in the info map.
        info.put(CON_ID, rset.getString("con_id"));         
        info.put(CON_MODE, rset.getString("open_mode"));             
        info.put(CON_RESTRICTED, rset.getString("restricted"));
        String conName = rset.getString("name");
        // Only CDB$ROOT is tagged CDB; every other row, including the seed, is tagged PDB.
        info.put(CON_DB_TYPE, (conName.equals(CDB_ROOT)) ? CDB : PDB);             
        containers.put(conName, info);
      }               
    } finally {
      if (rset != null) {try{rset.close();} catch (Exception e) {}}
      if (cstmt != null) {try{cstmt.close();} catch (Exception e) {}}    
    }
    return containers;  

  }
  
  private static Logger logger = 
    Logger.getLogger(InstallCDBUtils.class.getName());  
  
}
