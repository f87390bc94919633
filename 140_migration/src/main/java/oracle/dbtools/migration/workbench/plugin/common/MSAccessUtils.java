/*
 * Checks whether an Access connection can be migrated through DAO, validates an Access database
 * file, and rewires migrated tables inside that file. The Access version comes from the JDBC
 * connection metadata, and MsAccessRegistry looks in the Windows registry for a DAO class key
 * before a DAO workspace is chosen. ensureValidDatabase walks the tables of a database opened
 * through DAO and rejects secured or replicated files and unofficial field types. getTablesInfo
 * rebuilds source and derived table and column pairs from the MD_DERIVATIVES repository table into
 * LinkTableDescriptor objects. createTableAttachment then adds an "_R" linked table, and
 * createMappingQuery builds a query that reads from that table, so it runs after
 * createTableAttachment.
 */
package oracle.dbtools.migration.workbench.plugin.common;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.plugin.jdao.JDaoDatabase;
import oracle.dbtools.migration.workbench.plugin.jdao.JDaoException;
import oracle.dbtools.migration.workbench.plugin.jdao.JDaoField;
import oracle.dbtools.migration.workbench.plugin.jdao.JDaoQueryDef;
import oracle.dbtools.migration.workbench.plugin.jdao.JDaoTableDef;
import oracle.dbtools.migration.workbench.plugin.jdao.JDaoWorkspace;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * This class will contain utility functions for 
 * Migrating Access Databases
 *
 */

public final class MSAccessUtils {
    private MSAccessUtils() {}
    
    /**
     * Sentinel returned by getVersion on every failure; being negative, it compares below 4.0 in
     * the version checks.
     */
    private static final float ERROR = (float) -999.0;
    /**
     * Field type code that, like the s_GUID, s_Lineage and s_Generation field names, marks a
     * database as replicated in ensureValidDatabase.
     */
    private static final int REPLICATION_ID = 15; 
    
    /**
     * Possible results of createTableAttachment: 1 when the local table is kept and renamed, 2
     * added when relations were already deleted, so 3 combines both.
     */
    public final static int NO_DELETE_LOCAL = 1;
    public final static int RELATIONS_ALREADY_DELETED = 2;
    public final static int REL_DELETED_N_DONT_DELETE_LOCAL = 3;
    
    /**
     * Selects table and column derivation rows for one derived connection, bound as the only
     * parameter; requiring equal derived and source types means each row pairs a source object
     * with the object of the same kind derived from it.
     */
    private static final String QUERY_LOAD_CONV_TABLES =
        "SELECT DERIVED_TYPE, DERIVED_ID, SRC_ID FROM " +
        "MD_DERIVATIVES WHERE (DERIVED_TYPE = 'MD_TABLES' " +
        "OR DERIVED_TYPE = 'MD_COLUMNS') AND " +
        "DERIVED_TYPE = SRC_TYPE AND " +
        "DERIVED_CONNECTION_ID_FK = ?";
    
    /**
     * Returns true only when the DAO 3.6 registry key is present; the Access version (4.0 or
     * above, below it, or the ERROR sentinel) picks a branch, but both branches make the same
     * check. A registry failure shows an error dialog and gives false, so callers need no handling
     * of their own.
     */
    public static boolean confirmDaoVersion( String userConnectionName )
    {
        if ( getVersion( userConnectionName ) >= 4.0 )
        {
            try
            {
                if ( isDao36installed() == false )
                {
                     return false;
                }
                        
            }
            catch ( Exception e )
            {
                MessageDialog.error(Ide.getMainWindow(),
                        "Cannot determine if DAO 3.6 is installed for database " +
                    userConnectionName,
                    "Error retrieving DAO version",
                    "f1_accessDAOerror_html");
                  return false;
            }
        }
        else
        {
            try
            {
                if ( ! isDao36installed() )
                {
                    return false;
                }
                        
            }
            catch ( Exception e )
            {
                MessageDialog.error(Ide.getMainWindow(),
                    "Cannot determine if DAO 3.6 is installed for database " +
                    userConnectionName,
                    "Error retrieving DAO version",
                    "f1_accessDAOerror_html");
                return false;                    
            }            
        }
        return true;
    }
    
    /**
     * Returns the major.minor version of the named connection, or ERROR for an Oracle connection,
     * a ConnectionType other than ACCESS (compared case-insensitively), a failed connect or an
     * unparsable version; the last two cases also show an error dialog.
     */
    private static float getVersion( String userConnectionName )
    {
        
        Connections conns = Connections.getInstance();
        Connection conn = null;
        float dbVersion = MSAccessUtils.ERROR;
        
        if ( conns.isOracle(userConnectionName) ) 
        {
            return MSAccessUtils.ERROR;
        }
        String type = conns.getConnectionInfo( userConnectionName ).getProperty("ConnectionType");
        
        if ( !type.equalsIgnoreCase("ACCESS") )
        {
            return MSAccessUtils.ERROR;
        }
        
        try {
            conn = conns.getConnection(userConnectionName);
        } catch (DBException e) {
            MessageDialog.error(Ide.getMainWindow(), 
                   "Cannot get a connection to the Access Database " + 
                   userConnectionName,
                   "Error Connecting to Access",
                   "f1_accessconnectionerror_html");
            return MSAccessUtils.ERROR;
        }
        try {
            String version = conn.getMetaData().
                             getDatabaseProductVersion();
            // Only the leading major.minor of a version such as "4.0.1" is parsed; a version
            // that does not start with a number is handled as a version failure.
            dbVersion = Float.parseFloat(version.trim().replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1"));
        } catch (NumberFormatException | SQLException e) {
            MessageDialog.error(Ide.getMainWindow(), 
                "Cannot get the version of the Access Database " +
                userConnectionName,
                "Error retrieving version",
                "f1_accessversionerror_html");
            return MSAccessUtils.ERROR;
        }        
       return dbVersion;
    }

    /**
     * Both public checks delegate to isDaoVersionInstalled with a fixed class-id key; a failure to
     * load the native registry libraries surfaces as the declared Exception.
     */
    public static boolean isDao35installed() throws Exception
    {
        int x = 0;
        return isDaoVersionInstalled("CLSID\\{00000010-0000-0010-8000-00AA006D2EA4}");
    }
    
    public static boolean isDao36installed() throws Exception
    {
        int x = 0;
        return isDaoVersionInstalled("CLSID\\{00000100-0000-0010-8000-00AA006D2EA4}");
    }
    
    /**
     * Treats the version as installed when the given key opens for reading under
     * HKEY_CLASSES_ROOT; any other result code, such as one for a missing key, gives false.
     */
    private static boolean isDaoVersionInstalled( String sClsid ) throws Exception
    {        
        int x = 0;
        MsAccessRegistry reg = new MsAccessRegistry();
        PHKey phk = new PHKey();
        boolean isInstalled = false;
        long result = reg.regOpenKeyEx( 
            MsAccessRegistry.HKEY_CLASSES_ROOT, // HKEY_CLASSES_ROOT
            sClsid,
            0,
            MsAccessRegistry.KEY_READ, // KEY_READ
            phk);
        if ( result == MsAccessRegistry.ERROR_SUCCESS )
        {
           isInstalled = true;
        }
        // The key is closed whether or not the open succeeded.
        reg.regCloseKey( phk );
        return isInstalled;
    }
    
    /**
     * A version below 4.0, which includes the ERROR sentinel from a failed lookup, chooses
     * JDaoWorkspace(false), and 4.0 or above chooses JDaoWorkspace(true). Each call fetches the
     * connection again through getVersion.
     */
    public static JDaoWorkspace getDAOWorkspace(String userConnectionName) 
                    throws JDaoException {
        
        if ( getVersion( userConnectionName ) < 4.0 ) 
        {
            return new JDaoWorkspace(false);
        }
        return new JDaoWorkspace(true);
    }
        
    /**
     * Returns the connection URL with its first ten characters removed, e.g. "jdbc:odbc:DSN=x"
     * gives "DSN=x"; on a connection or metadata failure it logs and returns an empty string.
     */
    public static String getOdbcFromConnection(String userConnectionName)
    {
        String odbcString = "";
        try {
            Connection conn = Connections.getInstance().
                                getConnection(userConnectionName);
            String urlOfConn = conn.getMetaData().getURL();
            // Closing here is fine because the URL string has already been read.
            conn.close();
            odbcString = urlOfConn.substring(10);
        } catch (DBException e) {
            Logger.getLogger(MSAccessUtils.class.getName()). 
                        log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } catch (SQLException e) {
            Logger.getLogger(MSAccessUtils.class.getName()). 
                        log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return odbcString;
    }
    
    /**
     * Opens the file through DAO, with true as the second open argument and shared as the third,
     * then checks each user table. Returns false for a secured or replicated database or an
     * unofficial Jet field type, and throws InvalidDatabaseException for any other DAO failure.
     * Otherwise it returns true unless closing the database fails; attachedDatabase only prefixes
     * the error text.
     */
    public static boolean ensureValidDatabase( String databaseString, 
                                        boolean shared,
                                        boolean attachedDatabase )
        throws InvalidDatabaseException, UnsupportedEncodingException
    {

        String fieldName = "";
        String dataType = "";
        JDaoDatabase db = null;
        JDaoTableDef table = null;
        boolean closeFailed = false;
        try
        {
            db = new JDaoDatabase();
            db.open( databaseString, true, shared);
            int numTables = db.getTableCount();
            for ( int i = 0; i < numTables; i++ )
            {
                String tableNoEncoding = db.getTableName( i );
                // The name is encoded to UTF-8 bytes and decoded again before the table definition
                // is opened; naming the charset is why UnsupportedEncodingException is declared.
                byte[] byTableName = 
                            tableNoEncoding.getBytes("UTF-8");
                String tableUTF8 = new String( byTableName, "UTF-8" );
                table = new JDaoTableDef( db );
                table.open(tableUTF8);
                // Only tables whose type string is exactly "User Table" are inspected; the others
                // are just opened and closed.
                if ( table.getTableTypeStr().equals("User Table") )
                {
                    // at this point in the processing, we are going to try to 
                    // get the index count for the table.  Password protected 
                    // secured databases will whine here.
                    try
                    {
                        table.getIndexCount();
                    }
                    catch ( JDaoException jde )
                    {
                        // The table is released before throwing and set to null, so the finally
                        // block does not release it again.
                        table.close();
                        table.deinit();
                        table = null;
                        // SecuredDatabaseException, like the two exceptions thrown below, is
                        // caught in this method and turned into a false result.
                        throw new SecuredDatabaseException( jde.getMessage() +
                                   "\n" + databaseString + " is a secured database" );
                    }
                    int numFields = table.getFieldCount();
                    for ( int j = 0; j < numFields; j++ )
                    {
                        fieldName  = table.getFieldName( j );
                        short type = table.getFieldType(j);
                        dataType = JDaoField.strFieldType(type);
                        // The first unofficial type ends the whole scan, and the message names the
                        // table and field.
                        if ( ! JDaoField.isOfficialJetDataType(type) )
                        {
                            
                            throw new NotOfficialJetDataTypeException(
                                    "Unoffical Datatype" + dataType + "\n\n" +
                                    "Table: " + tableUTF8 + ", Field: " + fieldName 
                                     );
                        }                        
                        // Names match case-insensitively, so a field "S_GUID" also marks the
                        // database as replicated.
                        if ( ( fieldName.equalsIgnoreCase("s_GUID") ) || 
                            ( fieldName.equalsIgnoreCase("s_Lineage") ) || 
                            ( fieldName.equalsIgnoreCase("s_Generation") ) || 
                            ( type == REPLICATION_ID ) )
                        {
                            table.close();
                            table.deinit();
                            table = null;
                            throw new ReplicaDatabaseException( databaseString + 
                                                "is a replicated database.\n\n" +
                                                "Table: " + tableUTF8 + ", Field: " + 
                                                fieldName );
                        } 
                    }
                }
                // Each table definition is closed and released before the next index is opened, so
                // at most one is open at a time.
                table.close();
                table.deinit();
                table = null;
            }
        }
        catch ( JDaoException jde )
        {
            if ( !attachedDatabase )
            {
                throw new InvalidDatabaseException( 
                                jde.getMessage());
            }
            else
            {
                throw new InvalidDatabaseException( 
                                "Attached Database: " +  jde.getMessage());
            }
        } catch ( NotOfficialJetDataTypeException oje )
        {
            Logger.getLogger( 
                    MSAccessUtils.class.getName()). 
                    log(Level.WARNING, 
                        oje.getStackTrace()[0].toString(), oje);
            return false;
        } catch ( ReplicaDatabaseException rde ){
            Logger.getLogger( 
                    MSAccessUtils.class.getName()). 
                    log(Level.WARNING, 
                        rde.getStackTrace()[0].toString(), rde);
            return false;
        } catch ( SecuredDatabaseException sde )
        {
            Logger.getLogger( 
                    MSAccessUtils.class.getName()). 
                    log(Level.WARNING, 
                        sde.getStackTrace()[0].toString(), sde);
            return false;
        } finally 
        {
            // Runs on every exit path. A failure while closing the database makes the method
            // return false, unless an exception was thrown above.
            if ( table != null )
            {
                try
                {
                    table.close();
                }
                catch ( Exception ex )
                {
                    // the table may not have been opened
                }
                try
                {
                    table.deinit();
                }
                catch ( Exception ex )
                {
                    // nothing more can be released
                }
                table = null;
            }
            try
            {
                // deinit runs only if close succeeds.
                db.close();
                db.deinit();
                db = null;
            } 
            catch ( JDaoException jde )
            {
                Logger.getLogger( 
                        MSAccessUtils.class.getName()). 
                        log(Level.WARNING, 
                            jde.getStackTrace()[0].toString(), jde);
                closeFailed = true;
            }
        }
        return !closeFailed;
    }

    /**
     * Creates table masterName_R whose source is USERNAME.TARGET, upper-cased with the user taken
     * from the master connection, linked through connectString. It then deletes the local table or
     * renames it to masterName_L. Example: source "Orders", user "scott", target "orders" give
     * link "Orders_R" to "SCOTT.ORDERS" and, when the table is kept, local "Orders_L".
     */
    public static int createTableAttachment(JDaoDatabase db, 
                                            String connectString, 
                                            LinkTableDescriptor ltd,
                                            String masterConnectionName,
                                            boolean deleteLocalTable,
                                            boolean deletedRelations)
                         throws UnableToModifyAccessDatabaseException
    {
        String masterTableName = "";
        String targetTableName = "";
        String localTableName = "";
        String linkTableName = "";
        boolean relationsDeleted = deletedRelations;
        boolean deleteLocal = deleteLocalTable;
        int retVal = 0;
        
        try 
        {
            masterTableName = ltd.getSourceTable().getObjectName();
            targetTableName = ltd.getTargetTableName();
            localTableName = masterTableName + "_L";
            linkTableName = masterTableName + "_R";
            JDaoTableDef tdf = new JDaoTableDef( db );
            tdf.create( linkTableName );
            String username = getUserFromConnection(masterConnectionName);
            String sourceTableName = (username + "." + targetTableName).toUpperCase();
            tdf.setSourceTableName(sourceTableName);
            tdf.setConnect(connectString);
            tdf.append();
            tdf.close();
            tdf.deinit();
            tdf = null;
            // On the deleting path, relations are dropped first unless the caller passed
            // deletedRelations true, and the method returns 0.
            if ( deleteLocalTable )
            {
                if (!deletedRelations)
                {
                    if (!deleteAllRelations(db))
                        relationsDeleted = false;
                    else
                        relationsDeleted = true;
                        
                }
                // A failed delete is reported as UnableToModifyAccessDatabaseException.
                if ( !deleteLocalTable(db, masterTableName) )
                    throw new UnableToModifyAccessDatabaseException( "Cannot delete table " + masterTableName );
            }
            else
            {
                tdf = new JDaoTableDef( db );
                tdf.open( masterTableName );
                // renameLocalTable logs a failed rename and returns false, and the method carries
                // on.
                renameLocalTable( tdf, localTableName );
                tdf.close();
                tdf.deinit();
                tdf = null;
                // deleteLocal is false on this path, so 1 is always added, plus 2 when the caller
                // passed deletedRelations true, giving NO_DELETE_LOCAL or
                // REL_DELETED_N_DONT_DELETE_LOCAL.
                if ( !deleteLocal )
                    retVal = retVal + 1;
                if ( relationsDeleted )
                    retVal = retVal + 2;
            }
        } catch ( JDaoException jde )
        {
            // Any DAO error becomes UnableToModifyAccessDatabaseException, including one raised
            // after the link table was appended; steps already done stay done.
            throw new UnableToModifyAccessDatabaseException( jde.getMessage() );
        }
        return retVal;
    }
    /**
     * Reads the USERNAME property of the named connection; createTableAttachment uses it as the
     * schema prefix of the linked source table.
     */
    private static String getUserFromConnection( String cName )
    {
        Connections conns = Connections.getInstance();
        String usename = conns.getConnectionInfo( cName ).getProperty("USERNAME");
        return usename;
    }
    
    /**
     * Collects every relation name before deleting any, so deletion cannot shift positions that
     * are still being read. Returns false at the first DAO failure, and deletions made before it
     * stay in place.
     */
    private static boolean deleteAllRelations(JDaoDatabase db)
    {
        try
        {
            int relationCount = db.getRelationCount();
            // build up relationlist
            List<String> relationList = new ArrayList<String>();
            for ( int k = 0; k < relationCount; k++ )
                relationList.add(db.getRelationName( k ));
            for (String relationName : relationList )
                db.deleteRelation(relationName);    
       } catch (JDaoException ode)
       {
            return false;
       }
       return true;
    }
    
    /**
     * Turns a DAO failure to delete the table into a false result.
     */
    private static boolean deleteLocalTable( JDaoDatabase db, String masterTable )
    {
        
        try
        {
           db.deleteTable(masterTable);
        } catch (JDaoException ode)
        {
           return false;
        }
        return true;
    }
    
    /**
     * Renames through the already open table definition; a failure is logged and reported as
     * false.
     */
    private static boolean renameLocalTable( JDaoTableDef tdf, String localTableName )
    {
        try 
        {
            tdf.setName( localTableName );
        } catch ( JDaoException jde )
        {
            Logger.getLogger( 
                    MSAccessUtils.class.getName()). 
                    log(Level.WARNING, 
                        jde.getStackTrace()[0].toString(), jde);
            return false;
        }
        return true;
    }
    /**
     * Creates a query named after the descriptor's source table that selects each mapped column
     * from the "_R" link table, with the local name as the column and the remote name as the
     * alias. Example: columns {id→ID, name→NAME} for table T give " SELECT [T_R].[id] AS
     * [ID],[T_R].[name] AS [NAME] FROM [T_R]".
     */
    public static void createMappingQuery( JDaoDatabase db, 
                                           LinkTableDescriptor ltd )
                         throws UnableToModifyAccessDatabaseException
    {
        try 
        {
            String localTableName = ltd.getSourceTableName();
            JDaoQueryDef qd = new JDaoQueryDef( db );
            qd.create( localTableName );
            
            String linkTableName = localTableName + "_R";
            LinkedHashMap<MdColumn,MdColumn> columnMap = ltd.getColumns();

            // Keys and values come out in the LinkedHashMap's insertion order, so index i pairs a
            // local column with its mapped remote column.
            MdColumn[] localColumns = columnMap.keySet().
                                    toArray(new MdColumn[columnMap.size()]);
            MdColumn[] remoteColumns = columnMap.values().
                                    toArray(new MdColumn[columnMap.size()]);

            String sql = " SELECT "; 
            int j = 0;
            int size = columnMap.size();
            // j counts from 1, so j equals size only on the last column, which ends the list with
            // the FROM clause instead of a comma.
            for ( int i = 0; i < columnMap.size(); i++ )
            {
                j++;
                String remoteColumnName = remoteColumns[i].getColumnName();
                String localColumnName = localColumns[i].getColumnName();
                
                // every column but the last one is followed by a comma
                if ( j < size )  
                {
                    sql = sql + "[" + linkTableName + "]." + "[" + 
                    localColumnName + "] AS [" + remoteColumnName + "]" +
                    ",";
                }
                else
                {
                    sql = sql + "[" + linkTableName + "]." + "[" +
                    localColumnName + "] AS [" + remoteColumnName + "]" + 
                    " FROM [" + linkTableName + "]"; 
                }
            }
            qd.setSQL(sql);
            qd.append();
            qd.close();
            qd.deinit();
            qd = null;
            Logger.getLogger( "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
              info("Link table for " + localTableName + "created");
        } catch ( JDaoException jde )
        {
            throw new UnableToModifyAccessDatabaseException( jde.getMessage() );
        }
    }


    /**
     * Builds one LinkTableDescriptor for each MD_TABLES row of connection cid, holding a map of
     * the MD_COLUMNS rows after it. Columns go to the most recent table row, so the grouping
     * follows the order in which the query returns rows. An SQL failure is logged, and the
     * descriptors built so far are returned.
     */
    public static ArrayList<LinkTableDescriptor> getTablesInfo(DBObjectId cid) {
        ArrayList<LinkTableDescriptor> replTables = new ArrayList<LinkTableDescriptor>();
        
        PreparedStatement derivedStatement = null;
        ResultSet derivedResults = null;
        CloseableResultSet derivedResultsWrapper = null;
        LinkTableDescriptor currTable = null;
        LinkedHashMap<MdColumn,MdColumn> currColumns = null;
        
        try {
            PersistenceManager pm = MigrationAddin.getPersistenceManager();

            derivedStatement = 
                pm.getPreparedStatement(QUERY_LOAD_CONV_TABLES);
            derivedStatement.setLong(1, cid.getId());
            derivedResults = derivedStatement.executeQuery();
            String derivedType = null;
            Long derivedId = 0L;
            Long srcId = 0L;
            // The wrapper exists so that the finally block can close the result set.
            derivedResultsWrapper = new CloseableResultSet(null, derivedResults);
            while (derivedResults.next()) {
                derivedType = derivedResults.getString(1);
                derivedId = derivedResults.getLong(2);
                srcId = derivedResults.getLong(3);
                
                if (derivedType.equals("MD_TABLES")) {
                    // A new table row completes the previous descriptor, which must hold at least
                    // one column or an IllegalStateException is thrown, and adds it to the list.
                    if (currTable != null) {
                        if (currColumns == null || currColumns.size() == 0)
                            throw new IllegalStateException("derived records not found");
                        currTable.setColumnMap(currColumns);
                        replTables.add(currTable);
                    }
                    // This empty descriptor stays in place if the lookups below fail, because
                    // those failures are only logged.
                    currTable = new LinkTableDescriptor();
                    currColumns = new LinkedHashMap<MdColumn,MdColumn>();

                        
                    try {
                        MdTable srcTable = 
                            MdTable.retrieveExistingInstance(pm, 
                                                             new DBObjectId(srcId));
                        MdSchema srcSchema =
                            MdSchema.retrieveExistingInstance(pm,srcTable.getSchemaId());
                        
                        MdTable derivedTable = 
                            MdTable.retrieveExistingInstance(pm, 
                                                             new DBObjectId(derivedId));
                        MdSchema derivedSchema = 
                            MdSchema.retrieveExistingInstance(pm,
                                                              derivedTable.getSchemaId());
                        if (srcTable == null || srcSchema == null || 
                            derivedTable == null || derivedTable == null) {
                            throw new IllegalStateException("derived records not found");
                        }
                        currTable = new LinkTableDescriptor(srcSchema, 
                                                            srcTable, 
                                                            derivedSchema, 
                                                            derivedTable);
                        
                    } catch (NoSuchObjectException nsoe) {
                   // log message here
                        Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
                                        log(Level.SEVERE, nsoe.getLocalizedMessage());
                    } catch (PersistenceException pe) {
                        Logger.getLogger( 
                                MSAccessUtils.class.getName()). 
                                log(Level.WARNING, 
                                    pe.getStackTrace()[0].toString(), pe);
                    }
                } else if (derivedType.equals("MD_COLUMNS")) {
                    // A failed repository lookup is logged, and that column pair is not added.
                    MdColumn srcCol = null;
                    MdColumn derivedColumn = null;
                    try {
                        srcCol = 
                            MdColumn.retrieveExistingInstance(pm, 
                                                              new DBObjectId(derivedId));
                        derivedColumn = 
                            MdColumn.retrieveExistingInstance(pm, 
                                                              new DBObjectId(srcId));
                        currColumns.put(srcCol, derivedColumn);
                        
                    } catch (NoSuchObjectException nsoe) {
                        // log message here
                        Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").
                                        log(Level.SEVERE, nsoe.getLocalizedMessage());
                    } catch (PersistenceException pe) {
                        Logger.getLogger( 
                                MSAccessUtils.class.getName()). 
                                log(Level.WARNING, 
                                    pe.getStackTrace()[0].toString(), pe);
                    }   
                }
            }
        } catch (SQLException se ) {
            Logger.getLogger( 
                MSAccessUtils.class.getName()). 
                log(Level.WARNING, se.getStackTrace()[0].toString(), se);
        } finally {
            if (derivedResultsWrapper != null )
                derivedResultsWrapper.close();
        }
        // The last table is added here with its column map, without the column-count check
        // applied to earlier tables.
        if (currTable != null) {
            currTable.setColumnMap(currColumns);
            replTables.add(currTable);
        }
        return replTables;
    }
    
    /**
     * Returns the second ';'-separated token without its first four characters, e.g.
     * "ODBC;DBQ=C:\a.mdb;X" gives "C:\a.mdb". Fewer than two tokens throws NoSuchElementException,
     * and a second token shorter than four characters throws StringIndexOutOfBoundsException.
     */
    public static String getPathAndFileName(String connectString)   
    {
        StringTokenizer st = 
            new StringTokenizer( connectString, ";" );
        st.nextToken();
        String retval = st.nextToken().substring(4);
        return retval;
    }
}
