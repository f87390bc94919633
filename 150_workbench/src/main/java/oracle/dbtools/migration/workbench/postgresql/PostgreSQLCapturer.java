/*
 * Captures schema, table, column, index, user and catalog metadata from a PostgreSQL source
 * connection and stores it as Md* repository objects through the migration storer. captureObjects
 * dispatches on an object-type id to one capture routine per type. Most routines build query text,
 * let processFilter narrow it or collect wanted names, walk the result set, and store each object
 * between a capture event with id 3 and the same event reset to id 4. Per-table routines read
 * SCHEMAID, TABLEID and CONNECTIONID from the CaptureContext and resolve ${schema}/${table}
 * through it, so the context must already describe the current schema and table. The model name is
 * computed once and then cached.
 */
package oracle.dbtools.migration.workbench.postgresql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.ClobHelper;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdIdentityColumn;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdPrivilege;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdUserPrivilege;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.AbstractOnlineCapturer;
import oracle.dbtools.migration.capture.CaptureAudience;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.capture.QueryCapture;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.plugin.postgresql.PostgreSQLConstraintDetails;

public class PostgreSQLCapturer extends AbstractOnlineCapturer {

  /**
   * Language id given to every MdConstraint built here.
   */
  public final static String MY_LANGUAGE_ID = "PostgreSQL";

  private static final String CAPTURE_SCHEMAS_QUERY =
      "SELECT DISTINCT(SCHEMA_NAME) FROM INFORMATION_SCHEMA.SCHEMATA";

  /**
   * Uses ${schema} placeholders inside quotes instead of bound parameters; the text is handed to
   * QueryCapture.issueSQL together with the capture context.
   */
  private static final String CAPTURE_TABLES_QUERY = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES where table_schema='${schema}'";
  
  private static final String CAPTURE_COLUMNS_QUERY = "select * from information_schema.columns where table_schema='${schema}' and table_name='${table}'";
  
  /**
   * Result columns by position: 1 schema, 2 index name, 3 relation kind text, 4 owner, 5 owning
   * table, 6 uniqueness flag (0 for a unique index, 1 otherwise). Rows are sorted by schema and
   * index name, so rows of one index sit next to each other.
   */
  protected static final String CAPTURE_INDEX_QUERY = "SELECT n.nspname as \"Schema\",  "
		  														    + "c.relname as \"Name\","
		  														    + " CASE c.relkind WHEN 'r' THEN 'table' WHEN 'v' THEN 'view' WHEN 'i' THEN 'index' WHEN 'S' THEN "
		  														    + " 'sequence' WHEN 's' THEN 'special' END as \"Type\","
		  														    + " u.usename as \"Owner\","
		  														    + " c2.relname as \"Table\","
		  															+ " CASE WHEN i.indisunique='true' THEN 0 ELSE 1 END \"Unique\""
		  														    +" FROM pg_catalog.pg_class c "
		  														    + "  JOIN pg_catalog.pg_index i ON i.indexrelid = c.oid "
		  														    + "  JOIN pg_catalog.pg_class c2 ON i.indrelid = c2.oid "
		  														    + "  LEFT JOIN pg_catalog.pg_user u ON u.usesysid = c.relowner "
		  														    + "  LEFT JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
		  														    + "WHERE c.relkind IN ('i','') AND n.nspname NOT IN ('pg_catalog', 'pg_toast')    " 
		  														    + " AND c2.relnamespace = n.oid   " 
		  														    + " AND c2.relname='${table}'   " 
		  														    + " AND n.nspname='${schema}'" 
		  														    + " ORDER BY 1,2";

  private static final String CAPTURE_CONSTRAINT_QUERY = "SHOW CREATE TABLE `${schema}`.`${table}`";
  
  private static final String CAPTURE_USERS_QUERY = "SELECT * FROM mysql.user";

  protected static final String PRIMARY_KEY_INDICATOR = "PRI";
  
  protected static final String ENUM_DATA_TYPE = "ENUM";
  protected static final String SET_DATA_TYPE = "SET";

  /**
   * Shared by every instance and created on the first getCaptureQueries call.
   */
  private static PostgreSQLCaptureQueries s_captureQueries = null;

  /**
   * Localized column labels; getColumnCaptureInfo returns the 1-based position of a matching
   * label.
   */
  private String[] m_captureColumn = {
                                      BlackMessages.getString("PostgreSQLCapturer.10"), //$NON-NLS-1$
                                      BlackMessages.getString("PostgreSQLCapturer.11"), //$NON-NLS-1$
                                      BlackMessages.getString("PostgreSQLCapturer.12"), //$NON-NLS-1$
                                      BlackMessages.getString("PostgreSQLCapturer.13"), //$NON-NLS-1$
                                      BlackMessages.getString("PostgreSQLCapturer.14"), //$NON-NLS-1$
                                      BlackMessages.getString("PostgreSQLCapturer.15"), //$NON-NLS-1$
                                      BlackMessages.getString("PostgreSQLCapturer.16")}; //$NON-NLS-1$

  /**
   * Both version fields are refreshed from the connection metadata on each captureColumnDetails
   * call.
   */
  protected int m_minorVersion;
  protected int m_majorVersion;

  private String m_modelName;
  /**
   * Named logger used for the severe messages in getModelName and in constraint filtering; the
   * other error paths log to a logger named after the runtime class.
   */
  private Logger m_logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");

  /**
   * The base class keeps both arguments; the methods below use the connection as
   * m_sourceConnection and reach the storer through getStorer.
   */
  public PostgreSQLCapturer(MigrationStorer storer, Connection connection) {
    super(storer, connection);
  }

  /**
   * Creates the shared query set lazily, so every later call returns the same object.
   */
  public CaptureQueries getCaptureQueries() {
      if (s_captureQueries == null) {
          s_captureQueries = new PostgreSQLCaptureQueries();
      }
      return s_captureQueries;
  }

  @Override
  public void captureObjects(String objectId, CaptureContext captureContext,
      MigrationObjectFilter filter) throws PersistenceException,
      CaptureException {

    // Cancellation is checked once, before dispatch: a cancel event with id -1 and the requested
    // object id is fired and nothing is captured.
    if (captureContext.shouldCancel()) {
      CaptureEvent ce = new CaptureEvent(-1, objectId, "");
      captureContext.getAudience().fireListeners(ce);
      return;
    }
    try {
      // Only MD_SCHEMAS, MD_TABLES, MD_CATALOGS, MD_USERS, MD_COLUMNS and MD_INDEXES start a
      // capture; any other id returns without storing anything. Index details are stored from
      // inside captureIndexForTable.
      if (objectId.equals("MD_SCHEMAS"))
        captureSchemas(captureContext, filter);
      else if (objectId.equals("MD_TABLES"))
        captureTables(captureContext, filter);
      else if (objectId.equals("MD_CATALOGS"))
        storeDefaultCatalog(captureContext);
      else if (objectId.equals("MD_USERS"))
        captureUsers(captureContext, filter);
      else if (objectId.equals("MD_COLUMNS"))
        captureColumnDetails(captureContext, filter);
      else if (objectId.equals("MD_INDEXES"))
        captureIndexForTable(captureContext, filter);
      else if (objectId.equals("MD_INDEX_DETAILS"))
        ;
      else if (objectId.equals("MD_CONSTRAINTS")) {
      } else if (objectId.equals("MD_CONSTRAINT_DETAILS")) {
      }  
      
    } catch (SQLException e) {
        // Only SQLException is wrapped here; PersistenceException from the storer propagates
        // unchanged, as declared.
        throw new CaptureException(e);
    }
  }

  protected void captureTables(CaptureContext cc, MigrationObjectFilter filter)
      throws SQLException, PersistenceException {
    // Filled by processFilter only for name-list or all-database filters; with a null filter it
    // stays empty.
    HashSet<String> tableNames = new HashSet<String>();
    CloseableResultSet crs = null;
    StringBuffer sqlQuery = new StringBuffer(CAPTURE_TABLES_QUERY);
    // Throws IllegalArgumentException before any query runs if the filter was built for an object
    // type other than MD_TABLES.
    processFilter(filter, sqlQuery, tableNames, "MD_TABLES");

    try {
    	crs = QueryCapture.issueSQL(sqlQuery.toString(), m_sourceConnection, cc);
    	ResultSet rs = crs.getResultSet();
	    // Cancellation ends the loop quietly, without the -1 event that the column and index loops
	    // fire.
	    while (rs.next() && !cc.shouldCancel()) {
	      // Only a name-list filter restricts rows here; an all-database filter fills the name
	      // set, but the table loop ignores it.
	      if (filter != null && filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_NAMELIST) {
	        if (!tableNames.contains(rs.getString(1))) {
	          continue;
	        }
	      }
	      // The row is handed over whole, so QueryCapture.processTableRow decides which columns
	      // become the stored table.
	      QueryCapture.processTableRow(rs, getStorer(), cc);
	    }
    }finally{
        if(crs != null){
            crs.close();
        }
    }
  }

  /**
   * Validates the filter's object type, then applies it by filter type: a where clause is appended
   * to sqlQuery, and name-list or all-database names are added to filterName. A null filter leaves
   * both arguments unchanged.
   */
  protected void processFilter(MigrationObjectFilter filter,
      StringBuffer sqlQuery, HashSet<String> filterName,String msgId) {
	  
	  if (filter != null && !filter.getObjectType().equals(msgId) ) {
		  throw new IllegalArgumentException(BlackMessages.getString("PostgreSQLCapturer.18") + filter.getObjectType());
	  }

    if (filter != null && filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_WHERECLAUSE) {
      // The clause is appended verbatim after one space, so it must continue the base query
      // correctly, for example by starting with AND for the table query, which already has a
      // WHERE.
      sqlQuery.append(" ").append(filter.getWhereClause());
    }

    if (filter != null && filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_NAMELIST) {
      // Names are stored exactly as given, so later contains checks are case-sensitive.
      String[] selectedNames = filter.getObjectNames();
      for (String selectedName : selectedNames) {
        filterName.add(selectedName);
      }
    }

    if (filter != null && filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_ALL) {
        String names = filter.getSelectedDatabaseListString();
        if(names != null){
            // Removes every run of single quotes and then splits on commas. For example, "'a','b'"
            // becomes "a,b" and yields a and b. Spaces are kept, so "'a', 'b'" yields a and " b".
            names = names.replaceAll("'+", "");
            String[] splitNames = names.split(",");
            if (splitNames != null) {
                for (String splitName : splitNames) {
                    filterName.add(splitName);
                }
            }
        }
    }
    
  }

  protected void captureSchemas(CaptureContext cc, MigrationObjectFilter filter)
      throws SQLException, PersistenceException {
    // Filled by processFilter only for name-list or all-database filters; with a null filter it
    // stays empty.
    HashSet<String> schemaNames = new HashSet<String>();
    CloseableResultSet crs = null;
    StringBuffer sqlQuery = new StringBuffer(CAPTURE_SCHEMAS_QUERY);
    // Throws IllegalArgumentException before any query runs if the filter was built for an object
    // type other than MD_SCHEMAS.
    processFilter(filter, sqlQuery, schemaNames, "MD_SCHEMAS");

    try{
    	crs = QueryCapture.issueSQL(sqlQuery.toString(), m_sourceConnection, cc);    
    	ResultSet rs = crs.getResultSet();
	    // This loop has no shouldCancel check, so every returned schema row is visited.
	    while (rs.next()) {
	      // Unlike captureTables, both name-list and all-database filters restrict the schemas
	      // kept.
	      if (filter != null && (filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_NAMELIST || filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_ALL)) {
	        if (!schemaNames.contains(rs.getString(1))) {
	          continue;
	        }
	      }
	      
	      //skip default
	      if(rs.getString(1).equalsIgnoreCase("information_schema") || rs.getString(1).equalsIgnoreCase("mysql")
	          || rs.getString(1).equalsIgnoreCase("pg_catalog") || rs.getString(1).equalsIgnoreCase("pg_toast"))
	    	  continue;
	      // Reached only after the filter check and the skip list both pass, so skipped system
	      // schemas are never stored even when named in the filter.
	      QueryCapture.processSchemaRow(rs, getStorer(), cc);
	    } 
    }finally{
        if(crs != null){
            crs.close();
        }
    }
  }


  /**
   * Reads db rows matching the schema name resolved from the context, then runs the user query for
   * each. Column 3 of a db row is the bound parameter and column 1 is the catalog name to match. A
   * user row is kept only when its column 2 is non-empty and its column 1 equals that catalog
   * name. Failures are logged as warnings and not rethrown, so the capture continues without
   * users.
   */
  protected void captureUsers(CaptureContext cc, MigrationObjectFilter filter) {
    // TODO Filter
    final String SQL_DB_QUERY = "SELECT * FROM mysql.db WHERE Db = ?";
    final String SQL_USER_QUERY = "SELECT * FROM mysql.user WHERE USER = ?";
   try {
     PreparedStatement userStmt = null;
     PreparedStatement dbStmt = null;
     try {
      CaptureAudience ca = cc.getAudience();
      // Resolves the placeholder through the context, because this query uses a bound parameter
      // instead of issueSQL substitution.
      String schemaName = cc.applyToSQLString("${schema}");
      
      dbStmt = m_sourceConnection.prepareStatement(SQL_DB_QUERY);
      dbStmt.setString(1, schemaName);
      ResultSet rs = dbStmt.executeQuery();
      // Prepared once and re-bound for each db row, which avoids preparing it again inside the
      // loop.
      userStmt = m_sourceConnection.prepareStatement(SQL_USER_QUERY);
      // Cancellation is checked only between db rows; the user rows of the current db row are
      // still processed.
      while (rs.next() && !cc.shouldCancel()) {
        userStmt.setString(1, rs.getString(3));
        String catalogName = rs.getString(1);
        ResultSet rs2 = userStmt.executeQuery();
        while (rs2.next()) {
          DBObjectId schemaId =
              (DBObjectId)cc.getContextVariable("SCHEMAID");
          if (rs2.getString(2) != null && rs2.getString(2).length() > 0 && catalogName.equals(rs2.getString(1))) {
            // Column 2 becomes the user name and column 3 the stored password.
            MdUser user = new MdUser(schemaId, rs2.getString(2));
            String password = rs2.getString(3);
            user.setPassword(password);
            CaptureEvent ce =
                new CaptureEvent(3,
                    MigrationAddinArb.getString("MD_USER"),
                    user.getUsername());
            ca.fireListeners(ce);
            // The stored copy is used from here on because its key links the privilege records
            // created next.
            MdUser u = (MdUser)getStorer().storeObject(user);
            ce.setEventId(4);
            ca.fireListeners(ce);
            // The user result set is passed while positioned on the current row, so
            // createUserPrivilegeDetails reads that user's columns.
            createUserPrivilegeDetails(cc, u, rs2);
          }
        }   
        // Each per-user result set is closed before the next db row; both statements are closed in
        // the finally block even on error.
        rs2.close();
      }
     } finally {
      if (userStmt != null) {
        userStmt.close();
      }
      if (dbStmt != null) {
        dbStmt.close();
      }
     }
	  
    } catch (SQLException e) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, "Could Not Capture User - " + e.getLocalizedMessage(),e);
	  } catch (PersistenceException pe) {
		  // Only the top stack frame is used as the log message; the full exception is attached.
		  String logMessage = pe.getStackTrace()[0].toString();
		  Logger.getLogger(getClass().getName()).log(Level.WARNING, logMessage, pe);
  	}
  }

  /**
   * Scans result columns 4 to 29 (i from 1 to 26, column i+3) and skips i == 11, which is column
   * 14, the admin option. Each column holding "Y" becomes one stored MdPrivilege on the user plus
   * an MdUserPrivilege that links the user key to the privilege key. SQL and persistence errors
   * are logged and end the scan.
   */
  protected void createUserPrivilegeDetails(CaptureContext cc, MdUser user,ResultSet rs) {
    try {
      DBObjectId schemaId = (DBObjectId)cc.getContextVariable("SCHEMAID");
      DBObjectId connectionId = (DBObjectId)cc.getContextVariable("CONNECTIONID");
      String adminOption = rs.getString(14);
      for (int i = 1; i <= 26; i++) {
        if (rs.getString(i + 3).equals("Y") && i != 11) {
          String columnName = rs.getMetaData().getColumnName(i + 3);
          // The name comes from the column label. For example, Select_priv becomes Select and then
          // SELECT, while Create_priv becomes Create, which has no mapping and so returns the
          // empty string.
          String privilegeName = getOracleSpecificPrivilege(getPrivilege(columnName));
          boolean isSourcePrivilege = false;
          // An empty result from getOracleSpecificPrivilege means there is no Oracle equivalent,
          // so the source name is kept and marked with an additional property below.
          if (privilegeName.length() == 0) {
            // no Oracle equivalent, keep the source privilege name
            privilegeName = getPrivilege(columnName);
            isSourcePrivilege = true;
          }
          MdPrivilege priv = new MdPrivilege(schemaId, " ", "MD_USERS", privilegeName,
              new ClobHelper(" "));
          priv.setPrivelegeObjectId(user.getKey());
          // The same admin flag from column 14 is applied to every privilege of this user.
          if (adminOption.equals("Y")) {
            priv.setAdminOption("Y");
          } else {
            priv.setAdminOption("N");
          }
          if (isSourcePrivilege) {
            priv.addProperty(new AdditionalProperty(PostgreSQLMigrationAddinArb.getString("PostgreSQL_PRIVILEGE"), privilegeName), connectionId);
          }
          CaptureEvent ce =
              new CaptureEvent(3,
	                "USER PRIVILEGE", rs.getString(2));
          cc.getAudience().fireListeners(ce);
          MdPrivilege p = (MdPrivilege)getStorer().storeObject(priv);
          ce.setEventId(4);
          cc.getAudience().fireListeners(ce);
          MdUserPrivilege up = new MdUserPrivilege(user.getKey());
          up.setPrivilegeId(p.getKey());
          // The join record can only be built after the privilege is stored, because it needs the
          // key the storer assigned.
          MdUserPrivilege up1 = (MdUserPrivilege)getStorer().storeObject(up);
        }
      }
    } catch (SQLException e) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    catch (PersistenceException e) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }

  /**
   * Matches case-insensitively against seven names and returns the upper-case form. Anything else
   * returns the empty string, which callers test with length() == 0.
   */
  protected String getOracleSpecificPrivilege(String privilege) {
    if (privilege.equalsIgnoreCase("Select")) {
      return "SELECT";
    }
    if (privilege.equalsIgnoreCase("Insert")) {
      return "INSERT";
    }
    if (privilege.equalsIgnoreCase("Update")) {
      return "UPDATE";
    }
    if (privilege.equalsIgnoreCase("References")) {
      return "REFERENCES";
    }
    if (privilege.equalsIgnoreCase("Delete")) {
      return "DELETE";
    }
    if (privilege.equalsIgnoreCase("Alter")) {
      return "ALTER";
    }
    if (privilege.equalsIgnoreCase("Index")) {
      return "INDEX";
    }
    return "";
  }

  /**
   * Returns the text before the last "_priv", so Insert_priv gives Insert. A name without "_priv"
   * makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
   */
  private String getPrivilege(String s) {
    int i = s.lastIndexOf("_priv");
    return s.substring(0, i);
  }

  /**
   * Reads information_schema.columns by position: 4 column_name, 6 column_default, 7 is_nullable,
   * 8 data_type, 9 character_maximum_length, 11 numeric_precision, 13 numeric_scale and 35
   * (is_identity in PostgreSQL's view). Each row becomes an MdColumn, or an MdIdentityColumn,
   * stored under the TABLEID from the context.
   */
  protected void captureColumnDetails(CaptureContext cc,MigrationObjectFilter filter) throws SQLException, PersistenceException {
    DBObjectId connectionId = (DBObjectId)cc.getContextVariable("CONNECTIONID");
    CaptureAudience ca = cc.getAudience();
    MdColumn column = null;
    HashSet<String> columnNames = new HashSet<String>();
    StringBuffer sqlQuery = new StringBuffer(CAPTURE_COLUMNS_QUERY);
    processFilter(filter, sqlQuery, columnNames, "MD_COLUMNS");
    CloseableResultSet crs = null;
    // The query runs before the try block, so if it fails there is no result set to close.
    crs = QueryCapture.issueSQL(sqlQuery.toString(), m_sourceConnection, cc);
    try {
    ResultSet rs = crs.getResultSet(); 
    // Positions are numbered 1, 2, 3 in the order rows are returned, not taken from
    // ordinal_position.
    int columnCount = 1;
    m_minorVersion = getDataBaseMinorVersion(m_sourceConnection);   
    m_majorVersion = m_sourceConnection.getMetaData().getDatabaseMajorVersion();
    
    DBObjectId tableId = (DBObjectId)cc.getContextVariable("TABLEID");

    while (rs.next()) {
      boolean isIdentity = false;
      // On cancel, fires a -1 event and returns; the finally block runs close again after this
      // explicit close.
      if (cc.shouldCancel()) {
        CaptureEvent ce = new CaptureEvent(-1, "COLUMN", "");
        cc.getAudience().fireListeners(ce);
        crs.close();
        return;
      }
      String columnName = rs.getString(4);
      String columnType = rs.getString(8);
      String extra = rs.getString(35);
      
      //Doing a work around for auto identity columns 
      if(extra.equals("YES")){
          //Find the maximum value if it exists
        String maxQuery = "SELECT MAX(\"" + columnName.replace("\"", "\"\"") + "\") FROM " + cc.applyToSQLString("${schema}") + "." + cc.applyToSQLString("${table}");
        CloseableResultSet maxCrs = QueryCapture.issueSQL(maxQuery, m_sourceConnection, cc);
        ResultSet maxRs = maxCrs.getResultSet(); 
        long maxValue = 0;
        while(maxRs.next()){
            // getLong returns 0 for SQL NULL, so an empty table gives a maxValue of 0.
            maxValue = maxRs.getLong(1);
        }
        maxCrs.close();
        column = new MdIdentityColumn(tableId, columnName, columnCount++, 0, 1, maxValue,connectionId);
        isIdentity = true;
      }
      
      if(!isIdentity){
        column = new MdColumn(tableId, columnName, columnCount++);
      }
      

      // Any non-blank value, including "NO", is kept as the EXTRA property.
      if (extra != null && extra.trim().length() >0) {
        column.addProperty(
            new AdditionalProperty("EXTRA",
                extra), connectionId);
      }
      column.setColumnType(columnType);
      
      int columnLength = 0;
      int columnPrecision  = 0;

      // Numeric types take numeric_precision as the length and numeric_scale as the scale. For
      // example, integer with 32 and 0 stores precision 32 and a null scale.
      if ("smallint".equals(columnType)) {
        columnLength = rs.getInt(11);
        columnPrecision = rs.getInt(13);
        
      } else if("integer".equals(columnType)) {
          columnLength = rs.getInt(11);
          columnPrecision = rs.getInt(13);
          
      } else if("bit".equals(columnType)) {
    	  columnLength = rs.getInt(11);
          columnPrecision = rs.getInt(13);
      }else if("double precision".equals(columnType)) {
    	  columnLength = rs.getInt(11);
          columnPrecision = rs.getInt(13);
      }else if("character".equals(columnType)) {
          // Character types use character_maximum_length; for example, character varying(50)
          // stores precision 50. Types not listed keep 0, which is stored as null.
          columnLength  = rs.getInt(9);
          
      }else if("character varying".equals(columnType)) {
    	  columnLength  = rs.getInt(9);
      }

      // A zero is stored as null instead of 0, for both precision and scale.
      column.setPrecision(columnLength==0?null:Integer.valueOf(columnLength));
      column.setScale(columnPrecision==0?null:Integer.valueOf(columnPrecision));
      
      
      if(rs.getString(7).equalsIgnoreCase("YES")){
          column.setNullable("Y");
      }else{
          column.setNullable("N");
      }

      String defaultValue = rs.getString(6);
      column.setDefaultValue(defaultValue);


      CaptureEvent ce =
                new CaptureEvent(3,
                    MigrationAddinArb.getString("MD_COLUMNS"),
                    column.getColumnName());
        ca.fireListeners(ce);
        // The stored copy replaces the local reference, but the next row builds a new object
        // anyway.
        column =
            (MdColumn)getStorer().storeObject(column);
        ce.setEventId(4);
        ca.fireListeners(ce);
    }
    } finally {
      crs.close();
    }
  }
  
  /**
   * Reads the minor version from the JDBC metadata; a SQLException propagates to
   * captureColumnDetails.
   */
  protected int getDataBaseMinorVersion(Connection con) throws SQLException {  
      return con.getMetaData().getDatabaseMinorVersion();
  }

  /**
   * Returns the 1-based position of the first label matching case-insensitively. For example, a
   * match at index 2 returns 3. With no match it returns 1, the same value as a match on the first
   * label.
   */
  protected int getColumnCaptureInfo(String columnName) {
    for (int i = 0; i < m_captureColumn.length; i++) {
      if (m_captureColumn[i].equalsIgnoreCase(columnName))
        return (i + 1);
    }
    return 1;
  }

  /**
   * Stores one column privilege per comma-separated token, each linked to the column's key.
   * StringTokenizer drops empty tokens and does not trim, so "select,,insert" gives two tokens and
   * "select, insert" gives "select" and " insert".
   */
  protected void captureColumnPrivilege(String privelege,
      CaptureContext captureContext,MdColumn column) throws PersistenceException {
    DBObjectId schemaId =
        (DBObjectId)captureContext.getContextVariable("SCHEMAID");
    StringTokenizer st = new StringTokenizer(privelege, ",");
    while (st.hasMoreTokens()) {
      String token = (String)st.nextElement();
      if (token != null) {
        MdPrivilege priv = new MdPrivilege(schemaId, " ", "MD_COLUMNS", token, new ClobHelper(" "));
        priv.setPrivelegeObjectId(column.getKey());
        CaptureEvent ce = new CaptureEvent(3, "COLUMN PRIVILEGE", token); 
        captureContext.getAudience().fireListeners(ce);
        MdPrivilege p = (MdPrivilege)getStorer().storeObject(priv);
        ce.setEventId(4);
        captureContext.getAudience().fireListeners(ce);
      }
    }
  }  
  
  /**
   * Takes the text between the first "(" and the first ")", splits it on single quotes and drops
   * tokens that are exactly ",". For example, "enum('a','b')" gives a and b, but "('a', 'b')" also
   * keeps ", ". Input without both parentheses makes substring throw.
   */
  protected String[] getAllValues(String definition) {
    String substring = definition.substring(definition.indexOf("(") + 1, definition.indexOf(")"));
    
    ArrayList<String> values = new ArrayList<String>();
    StringTokenizer st = new StringTokenizer(substring, "'");
    while (st.hasMoreTokens()) {
      String token = (String)st.nextElement();
      if (!token.equals(",")) {
        values.add(token);
      }
    }
    return values.toArray(new String[values.size()]);
  }

  /**
   * Walks one result set in which the rows of each index are adjacent. The outer loop stores an
   * MdIndexe per group, and the inner do-while stores details and advances the cursor. The done
   * flag records whether the cursor is past the last row, so next is never called again after the
   * end.
   */
  protected void captureIndexForTable(CaptureContext captureContext, MigrationObjectFilter filter) throws SQLException,
      PersistenceException {
    CloseableResultSet crs = null;

    HashSet<String> columnNames = new HashSet<String>();
    StringBuffer sqlQuery = new StringBuffer(CAPTURE_INDEX_QUERY);
    // Throws IllegalArgumentException if the filter's object type is not MD_INDEXES.
    processFilter(filter, sqlQuery, columnNames, "MD_INDEXES");

    String tableName = null;

    crs = QueryCapture.issueSQL(sqlQuery.toString(), m_sourceConnection, captureContext);
    try {
    ResultSet rs = crs.getResultSet();
    // Priming the cursor here means an empty result skips the loop entirely.
    boolean done = !rs.next();
    while (!done) {
      int columnCount = 1;
      MdIndexe index = null;

      if (captureContext.shouldCancel()) {
        CaptureEvent ce = new CaptureEvent(-1, "INDEX", "");
        captureContext.getAudience().fireListeners(ce);
        crs.close();
        return;
      }

      // Column 2 is the index name, so a name-list filter matches index names, not table names.
      tableName = rs.getString(2);
      if (filter != null && filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_NAMELIST) {
        if (!columnNames.contains(tableName)) {
          // The cursor must move before continue, or the same row would be tested forever.
          done = !rs.next();
          continue;
        }
      }

      DBObjectId tableId = (DBObjectId)captureContext.getContextVariable("TABLEID");
      
      int uniqueIndex = rs.getInt(6);
      
      index = new MdIndexe(tableId);
    
      index.setIndexName(rs.getString(2));
      // A value of 0 in column 6 is the query's marker for a unique index.
      if(uniqueIndex == 0){
    	  index.setIndexType("UNIQUE");
      }
      else{  
    	  index.setIndexType("NON_UNIQUE");
      }
          
      CaptureEvent ce =
          new CaptureEvent(3,
              MigrationAddinArb.getString("MD_INDEXES"),
              index.getIndexName());
      captureContext.getAudience().fireListeners(ce);
      MdIndexe i =
          (MdIndexe)getStorer().storeObject(index);
      ce.setEventId(4);
      captureContext.getAudience().fireListeners(ce);
	 
	  // Runs at least once, so each stored index gets details from its first row; columnCount
	  // restarts at 1 for every index.
	  do{
        createIndexDetails(captureContext, i, rs, columnCount++);
        done = !rs.next();
      }while (!done && rs.getString(3).equals(i.getIndexName())); //Same index
           
    }  
    } finally {
      crs.close();
    }
  }
  
  
  /**
   * Builds and stores a PK constraint named after the index and returns the stored copy, whose key
   * createPrimaryIndexConstraintDetails needs.
   */
  protected MdConstraint createPrimaryIndexConstraint(CaptureContext captureContext, String indexName,DBObjectId tableId) throws SQLException, PersistenceException {
    MdConstraint mdconstraint = new MdConstraint(tableId, MY_LANGUAGE_ID);
    mdconstraint.setName(indexName);
    mdconstraint.setConstraintType("PK");
    
    CaptureEvent ce =
        new CaptureEvent(3,
            MigrationAddinArb.getString("MD_CONSTRAINTS"),
            indexName);
    captureContext.getAudience().fireListeners(ce);
    MdConstraint md =
        (MdConstraint)getStorer().storeObject(mdconstraint);
    ce.setEventId(4);
    captureContext.getAudience().fireListeners(ce);
    return md;
  }  
  
  /**
   * Stores a single detail at position 1. It is not a reference (flag N), and its column id is
   * looked up by name under tableId.
   */
  protected void createPrimaryIndexConstraintDetails(CaptureContext captureContext,MdConstraint constraint,String columnName,int count,DBObjectId tableId) throws PersistenceException, SQLException {
    MdConstraintDetail cd = new MdConstraintDetail(constraint.getKey(), 1);
    cd.setColumnId(getStorer().getPersistenceUtility().getIdForColumn(tableId,columnName));
    cd.setRefFlag("N");
    
    CaptureEvent ce =
        new CaptureEvent(3,
            MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"),
            constraint.getName());
    captureContext.getAudience().fireListeners(ce);
    MdConstraintDetail cd2 =
        (MdConstraintDetail)getStorer().storeObject(cd);
    ce.setEventId(4);
    captureContext.getAudience().fireListeners(ce);

  }
  
  protected void createIndexDetails(CaptureContext captureContext,
      MdIndexe index,  ResultSet row, int columnCounter) throws PersistenceException, SQLException {
    // The schema comes from the context, while the table name comes from column 5 of the current
    // index row.
    String schemaName = captureContext.applyToSQLString("${schema}");
    
    ResultSet rs = null;

    String tablename = null;
    tablename = row.getString(5);

   
     StringBuffer sqlQuery = new StringBuffer();
	    
     
     sqlQuery.append("select n.nspname as \"Schema\", ")
     						 .append("   t.relname as table_name, i.relname as index_name, a.attname as column_name from pg_class t, pg_class i, pg_index ix, pg_attribute a, pg_namespace n where t.oid = ix.indrelid and i.oid = ix.indexrelid and n.oid = t.relnamespace and a.attrelid = t.oid and a.attnum = ANY(ix.indkey) ")
     				 .append("    and t.relkind = 'r' and t.relname = ? and n.nspname = ? and i.relname = ? order by ")
     				 .append("  t.relname, ")
     				 .append("  i.relname ");
     

    // Values are bound as parameters; closing the statement in finally also closes its result set,
    // per JDBC.
    PreparedStatement stmt = m_sourceConnection.prepareStatement(sqlQuery.toString());
    try {
    stmt.setString(1, tablename);
    stmt.setString(2, schemaName);
    stmt.setString(3, index.getIndexName());
    rs = stmt.executeQuery();

    // Detail positions run 1, 2, ... in the order the catalog query returns the index's columns.
    int positionCounter = 1;
    while(rs.next()){
      //Index details will have the ID of the index not a child of the table
      PersistenceUtility util = getStorer().getPersistenceUtility();
      // Column ids are looked up under the index's own table id, so a column not yet captured
      // there gives whatever id getIdForColumn returns for a miss.
      MdIndexDetail indexDetails = new MdIndexDetail(index.getKey(), util.getIdForColumn(index.getTableId(), rs.getString(4)), positionCounter++);
      
	  CaptureEvent ce =
	      new CaptureEvent(3,
	          MigrationAddinArb.getString("MD_INDEX_DETAILS"),
	          index.getIndexName());
	  captureContext.getAudience().fireListeners(ce);
	  MdIndexDetail ide =
	      (MdIndexDetail)getStorer().storeObject(indexDetails);
	  ce.setEventId(4);
	  captureContext.getAudience().fireListeners(ce);
      
    } 
    } finally {
      stmt.close();
    }
	  
  }

  /**
   * Runs CAPTURE_CONSTRAINT_QUERY for the context's schema and table and hands the single result
   * to processContraintRow, which stores the foreign keys found in it.
   */
  protected void captureConstraintForTable(CaptureContext captureContext, MigrationObjectFilter filter) throws SQLException, PersistenceException {
    CloseableResultSet crs = null;

    StringBuffer sqlQuery = new StringBuffer(CAPTURE_CONSTRAINT_QUERY);
    crs = QueryCapture.issueSQL(sqlQuery.toString(), m_sourceConnection, captureContext);    
    processContraintRow(captureContext, crs, filter);
    if(crs != null){
        crs.close();
    }
  }

  /**
   * Reads column 2 of the first row as table DDL and parses it with PostgreSQLConstraintExtractor.
   * Each parsed constraint is stored as a FOREIGN KEY, first with its local columns (flag N) and
   * then with the referenced columns (flag Y). A constraint is skipped when its referenced table
   * has no repository id under the current schema.
   */
  private void processContraintRow(CaptureContext captureContext, CloseableResultSet crs, MigrationObjectFilter filter) throws SQLException,
      PersistenceException {
    PersistenceUtility util = getStorer().getPersistenceUtility();

    final DBObjectId schemaId = (DBObjectId)captureContext.getContextVariable("SCHEMAID");
    final DBObjectId tableId = (DBObjectId)captureContext.getContextVariable("TABLEID");
    final ResultSet rs = crs.getResultSet();
	rs.next();
	final String sql = rs.getString(2);
	final PostgreSQLConstraintExtractor extractor = new PostgreSQLConstraintExtractor(sql);
	for(PostgreSQLConstraintDetails d : extractor.getConstraintDetails()) {

      if (captureContext.shouldCancel()) {
        CaptureEvent ce = new CaptureEvent(-1, MigrationAddinArb.getString("MD_CONSTRAINTS"), "");
        captureContext.getAudience().fireListeners(ce);
        crs.close();
        return;
      }

      if (filter != null && filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_NAMELIST) {
        // The name set is rebuilt for every constraint, and processFilter throws if the filter's
        // type is not MD_CONSTRAINTS.
        HashSet<String> objectNames = new HashSet<String>();

        StringBuffer sqlQuery = new StringBuffer();
        processFilter(filter, sqlQuery, objectNames, "MD_CONSTRAINTS");
        if (!objectNames.contains(d.getName())) {
          continue;
        }
      }
      else if (filter != null && filter.getFilterType() == MigrationObjectFilter.FILTERTYPE_WHERECLAUSE) {
          final String msg = BlackMessages.getString("MySQLCapturer.9");
          final String cause = BlackMessages.getString("MySQLCapturer.72");
          m_logger.log(Level.SEVERE, msg, new Object[]{cause});
          throw new UnsupportedOperationException(BlackMessages.getString("MySQLCapturer.8"));
      }

      final MdConstraint cr = new MdConstraint(tableId, MY_LANGUAGE_ID);
      cr.setConstraintType("FOREIGN KEY");
      cr.setName(d.getName());

      DBObjectId refTableId = null;
      try {
          // A failed lookup is logged and leaves refTableId null, which leads to the skip below.
          refTableId = util.getIdForTable(schemaId, d.getReferencedTableName());
      } catch(PersistenceException e) {
          MigrationLogUtil.logThrowable(e.getMessage(), BlackMessages.getString("MySQLCapturer.7") + d.getName(), e);
      }
      //Skip the constraint if the reference table is not captured
      if(refTableId == null) {
          final Logger l = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
          final String msg1 = BlackMessages.getString("MySQLCapturer.75");
          final String msg2 = MessageFormat.format(msg1,d.getName(),d.getReferencedTableName());
          l.log(Level.WARNING, msg2);
          continue;
      }
      
      // It is a foreign key constraint.
      cr.setReftableId(refTableId);
      CaptureEvent ce = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINTS"), cr.getName());
      captureContext.getAudience().fireListeners(ce);
      MdConstraint c = (MdConstraint)getStorer().storeObject(cr);
      // Numbering continues across both sides. For example, with two local columns these get
      // positions 1 and 2, the call returns 3, and the referenced columns get 3 and 4.
      int columnCount = createConstraintDetails(tableId, c, d.getColumnNames(), "N", 1, captureContext);
      createConstraintDetails(refTableId, c, d.getReferencedColumnNames(), "Y", columnCount, captureContext);
      // The id-4 event fires only after all details are stored, not straight after the constraint
      // itself.
      ce.setEventId(4);
      captureContext.getAudience().fireListeners(ce);
	              
    }
  }


  /**
   * Stores one detail per column name, starting at columnCount, with refFlag set to type, and
   * returns the next unused position.
   */
  protected int createConstraintDetails(DBObjectId tableId, MdConstraint constraint,  String[] ddl, String type, int columnCount, CaptureContext cc) throws PersistenceException {
      int count = columnCount;
      PersistenceUtility util = getStorer().getPersistenceUtility();
      for(String col : ddl) {
          MdConstraintDetail cd = new MdConstraintDetail(constraint.getKey(), count++);
          cd.setColumnId(util.getIdForColumn(tableId, col));
          cd.setRefFlag(type);
          
          CaptureEvent ce = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"), constraint.getName());
          cc.getAudience().fireListeners(ce);
          MdConstraintDetail cd2 = (MdConstraintDetail)getStorer().storeObject(cd);
          ce.setEventId(4);
          cc.getAudience().fireListeners(ce);            
      }
      return count;

  }

  /**
   * Stores one catalog under the connection, named PostgreSQL and flagged as a dummy with Y.
   */
  protected void storeDefaultCatalog(CaptureContext cc) throws PersistenceException {
    DBObjectId connectionId = (DBObjectId)cc.getContextVariable("CONNECTIONID");
    MdCatalog catalog = new MdCatalog (connectionId);
    catalog.setDummyFlag("Y");
    catalog.setCatalogName("PostgreSQL");
    
    CaptureEvent ce =
        new CaptureEvent(3,
            MigrationAddinArb.getString("MD_CATALOGS"),
            "PostgreSQL");
    cc.getAudience().fireListeners(ce);
    MdCatalog cata =
        (MdCatalog)getStorer().storeObject(catalog);
    ce.setEventId(4);
    cc.getAudience().fireListeners(ce);
  }



  public String getModelName() throws CaptureException {
    if(m_modelName==null){
      try{
        DatabaseMetaData md = m_sourceConnection.getMetaData();
        String url = md.getURL();
        url = url.split("/")[2];
        m_modelName = md.getUserName().split("@")[0] + "@" + url + ":"
                + m_sourceConnection.getCatalog()
                + " ("+md.getDatabaseProductName()+")";
      } catch (SQLException e) {
          String msg = BlackMessages.getString("PostgreSQLCapturer.85"); //$NON-NLS-1$
          String param = BlackMessages.getString("PostgreSQLCapturer.86"); //$NON-NLS-1$
          m_logger.log(Level.SEVERE, msg, new Object[]{param});
          throw new CaptureException(e);
      }
    }
    return m_modelName;
  }

  /**
   * Looks only at the first line of the trimmed SQL, case-insensitively. Text not starting with
   * create is prefixed, so "SELECT 1" with viewName v becomes "CREATE VIEW `v` AS SELECT 1",
   * keeping the untrimmed original after the prefix. Null input returns null.
   */
  public String putInViewPrefix(String sql, String viewName){
      if(sql==null){return null;}
      String str = sql.trim().split("\n")[0];
      if(!str.toLowerCase().startsWith("create")){
          sql = "CREATE VIEW `"+viewName+"` AS " + sql;
      }
      return sql;
  }

}
