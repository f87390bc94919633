/*
 * Validates a listener configuration model and collects localized error messages for an
 * administrator. isValidDBSettings resets the message state and then checks global settings (ICAP
 * server and port, the Excel collection name, connection pool limits) before checking each named
 * database setting. For each named setting it opens a JDBC connection and keeps it in the shared
 * _conn field, so that the inner ListenerValidateProcedure can query the data dictionary through
 * it to confirm that the configured validation function and pre- and post-processing procedures
 * exist. getAdminErrorMessage then renders the collected messages with a timestamp and totals.
 */
package oracle.dbtools.listener.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerConnectionSettings;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerReportSettings;
import oracle.dbtools.listener.model.ListenerSecuritySettings;
import oracle.jdbc.driver.OracleDriver;

/**
 * Holds per-run message lists, counters and header flags, so one instance reports on one model and
 * each isValidDBSettings call starts its report afresh.
 */
public class ListenerValidator {
  private ListenerModel _model;
  private ArrayList<String> _errMessages;
  private ArrayList<String> _warnMessages;
  /**
   * Connection opened by validateConnection for the database user of the setting being checked;
   * ListenerValidateProcedure reads it for its dictionary queries, and it is closed after each
   * named setting.
   */
  private Connection _conn = null;
  private static final String NEWLINE = System.getProperty("line.separator");
  /**
   * Ensures the header for the current named setting is emitted only once, however many errors
   * that setting produces; it is reset for each child model.
   */
  private boolean _isDisplayedDBSettingName = false;
  private boolean _isDisplayedGlobalSettingHdr = false;
  private int _totalErrors = 0;
  private int _totalWarnings = 0;
  
  public ListenerValidator(ListenerModel listenerModel){
    _model = listenerModel;
  }
  
  /**
   * Returns true only when no error message was recorded, because warnings never reach
   * _errMessages. Clearing the lists, counters and header flags first lets the same validator be
   * run again on an edited model without carrying over old output.
   */
  public boolean isValidDBSettings(){
    _errMessages = new ArrayList<String>();
    _warnMessages = new ArrayList<String>();
    _totalErrors = 0;
    _totalWarnings = 0;
    _isDisplayedGlobalSettingHdr = false;
    _isDisplayedDBSettingName = false;
    validateGlobalSettings();
    validateDBSettings();
    
    if(_errMessages.size() == 0){
      return true;
    }
    else{
      return false;
    }
    
  }

  /**
   * Passing null as the setting name makes validateJDBCSettings place its message under the global
   * header rather than under a named database setting.
   */
  private void validateGlobalSettings(){
    validateVirusScanning(_model.getSecuritySettings());
    validateExcel(_model.getReportSettings());
    validateJDBCSettings(_model.getConnectionSettings(),null);
  }
  
  /**
   * A model with no children produces no database-level messages. The name check runs first
   * because any blank or duplicate names stop all per-database validation.
   */
  private void validateDBSettings(){
    if(! _model.hasChildren()){
      return;
    }
    if(isValidDBSettingNames() == false){
      return;
    }
    for(ListenerModel dbModel : _model.getChildren()){
      _isDisplayedDBSettingName = false;
      try{
        // Any exception from one setting is swallowed here, so the loop still goes on to the
        // remaining named settings.
        validateSettings(dbModel,dbModel.getName());
      }
      catch(Exception e){
        
      }
      finally{
        // Closes whatever connection the last validateConnection call left in _conn, including one
        // opened for an ORDS or REST user that is not one of the three names validateConnection
        // closes itself.
        if (_conn != null) {
          try {
           if(!_conn.isClosed()){
             _conn.close();
           }
          } catch (SQLException e) {}
        }
      }
    }
  }
  
  /**
   * Stops at the first problem found. A blank name adds one header and one error. A duplicated
   * name adds a header and error pair for every other child that matches it, ignoring case. For
   * the names "A", "a", "B", the first pass matches "a" once, adds one pair and stops.
   */
  private boolean isValidDBSettingNames(){
    ArrayList<String> messages = new ArrayList<String>();
    for(ListenerModel dbModel : _model.getChildren()){
      int dbID = dbModel.getID();
      String dbName = dbModel.getName();
      if(this.isEmpty(dbName)){
        messages.add(ListenerArb.format("DB_SETTINGS_HDR", dbModel.getName()));
        messages.add(this.error(ListenerArb.getString("MISSING_DB_SETTING_NAME")));
        break;  //only display the 1st error
      }
      boolean isDuplicate = false;
      for(ListenerModel innerModel : _model.getChildren()){
        // Children are compared by ID rather than by object identity, so a model is never reported
        // as a duplicate of itself.
        if(dbID != innerModel.getID()){
          String innerName = innerModel.getName();
          if(dbName.equalsIgnoreCase(innerName)){
            messages.add(ListenerArb.format("DB_SETTINGS_HDR", dbModel.getName()));
            messages.add(this.error(ListenerArb.getString("DUPLICATE_DB_SETTING_NAME")));
            isDuplicate = true;
          }
        }
      }
      if(isDuplicate){
        break;   //only display the 1st error
      }
    }
    if(messages.size() == 0){
      return true;
    }
    else{
      // The messages go to the shared list only when a problem was found; each error string has
      // already added to _totalErrors when it was built.
      this.adminErrorMessage(messages);
      return false;
    }
  }


  /**
   * The dictionary checks need a live connection. When both the user name and the password are
   * empty, no connection is tried and no error is reported, but the JDBC pool, ORDS and REST
   * checks below still run.
   */
  private void validateSettings(ListenerModel dbModel,String namedSetting){
    boolean isConnectionOk = false;
    try{ 
      // Both values must be empty to skip; with only one of them present, validateConnection still
      // reports the missing part through isDBConnectionInfoExists.
      if(this.isEmpty(dbModel.getConnectionSettings().getUserName()) && this.isEmpty(dbModel.getConnectionSettings().getPassword())){
        isConnectionOk = false;
      }
      else{
        isConnectionOk = this.validateConnection(dbModel.getConnectionSettings().getUserName(),
                                                 dbModel.getConnectionSettings().getPassword(),
                                                 dbModel.getConnectionSettings(),
                                                 namedSetting);
      }
      if(isConnectionOk){
        //validate db-level Validation functions (db-level only - global inherits to namedDBSettings)
        this.validateValidationFunction(_model.getSecuritySettings(),dbModel.getConnectionSettings().getUserName(),namedSetting);
        //validate db-level preProcessing procedures (procedure, package, synonym)
        this.validateProcedures(_model.getProcedureSettings().getPreProcessProcedures(),
                                  dbModel.getConnectionSettings().getUserName(),
                                  "PreProcessing",
                                  namedSetting);
        //validate db-level postProcessing procedures (procedure, package, synonym)
        this.validateProcedures(_model.getProcedureSettings().getPostProcessProcedures(),
                                  dbModel.getConnectionSettings().getUserName(),
                                  "PostProcessing",
                                  namedSetting);
      }
    }
    catch(Exception e){
      // An unexpected exception raised while connecting or querying is reported as a connection
      // error for this setting's user.
      this.displayDBSettingName(namedSetting);
      this.adminErrorMessage(this.error(ListenerArb.format("CONNECT_ERROR", dbModel.getConnectionSettings().getUserName(), e.getLocalizedMessage())));
    }
    finally{
      // The connection must be closed here, before the ORDS and REST checks, because those checks
      // may overwrite _conn with a new connection.
      if (_conn != null) {
        try {
         if(!_conn.isClosed()){
           _conn.close();
         }
        } catch (SQLException e) {}
      }
    }
    
    //validate jdbc settings (global and db-level)
    this.validateJDBCSettings(dbModel.getConnectionSettings(),namedSetting);
    
    //validate ORDS connection (global and db-level)
    this.validateORDSConnection(dbModel.getConnectionSettings(),namedSetting);
    
    //validate APEX RESTful connection (global and db-level)
    this.validateAPEXRESTConnection(dbModel.getConnectionSettings(),namedSetting);
  }
    
  /**
   * The public connection is tested only when a public password is configured; a missing password
   * is not reported as an error.
   */
  private void validateORDSConnection(ListenerConnectionSettings connectionSettings, String namedSetting){
    if(this.isEmpty(connectionSettings.getPublicPassword()) == false){
      this.validateConnection(connectionSettings.getPublicUsername(), connectionSettings.getPublicPassword(), connectionSettings, namedSetting);
    }
  }
    
  /**
   * The REST and listener users are tested together. If only one password is set, the error names
   * the user whose password is missing: a missing listener password reports APEX_LISTENER, and a
   * missing REST password reports APEX_REST_PUBLIC_USER. If neither is set, nothing is reported.
   */
  private void validateAPEXRESTConnection(ListenerConnectionSettings connectionSettings, String namedSetting){
    if(this.isEmpty(connectionSettings.getRestPassword()) == false && this.isEmpty(connectionSettings.getListenerPassword()) == false){
      this.validateConnection(connectionSettings.getRestUserName(), connectionSettings.getRestPassword(), connectionSettings, namedSetting);
      this.validateConnection(connectionSettings.getListenerUsername(), connectionSettings.getListenerPassword(), connectionSettings, namedSetting);
    }
    else if(this.isEmpty(connectionSettings.getRestPassword()) == false && this.isEmpty(connectionSettings.getListenerPassword())){
      this.displayDBSettingName(namedSetting);
      this.adminErrorMessage(this.error(ListenerArb.format("RESTFUL_PASSWORD_REQUIRED", ListenerArb.getString("APEX_LISTENER"))));
    }
    else if(this.isEmpty(connectionSettings.getRestPassword()) && this.isEmpty(connectionSettings.getListenerPassword()) == false){
      this.displayDBSettingName(namedSetting);
      this.adminErrorMessage(this.error(ListenerArb.format("RESTFUL_PASSWORD_REQUIRED", ListenerArb.getString("APEX_REST_PUBLIC_USER"))));
    }
  }
  
  /**
   * JavaScript validation functions have no database object to look up, so only database-type
   * functions are resolved against the connected user's schema.
   */
  private void validateValidationFunction(ListenerSecuritySettings settings, String userName, String namedSetting){
    String valFunc = settings.getValidationFunction();
    if(this.isEmpty(valFunc) || settings.getValidationFunctionType() == ListenerSecuritySettings.VALIDATION_FUNCTION_TYPE.JAVASCRIPT){
      return;
    }
    String procName = settings.getValidationFunction();
    // Removes any argument list before the lookup, so "pkg.check(:user)" is checked as
    // "pkg.check". A "(" at index 0 is left in place.
    if(valFunc.indexOf("(") > 0){
      int iParen = valFunc.indexOf("(");
      procName = valFunc.substring(0, iParen);
    }
    procName = procName.trim();
      // A new resolver is created for each call; it reads the _conn that validateSettings has just
      // opened.
      ListenerValidateProcedure procValidator = new ListenerValidateProcedure();
      if(procValidator.isValidProcedure(procName, userName)){
        return;
      }
      else{
        StringBuilder errMsg = new StringBuilder(NEWLINE);
        // The message names the setting and the full configured text, including arguments, even
        // though only the trimmed name was looked up.
        errMsg.append(this.error(ListenerArb.format("VALIDATION_FUNCTION_ERR", namedSetting, valFunc))).append(NEWLINE);
        errMsg.append(ListenerArb.format("FIX_GLOBAL_SETTINGS", ListenerArb.getString("VALIDATION_FUNCTION_NODE")));
        errMsg.append(NEWLINE);
        this.adminErrorMessage(errMsg.toString());
        return;
      }
  }
  
  /**
   * Reports an error only when exactly one of the port and the server is set, naming the missing
   * one. When both are set, or neither is, nothing is reported.
   */
  private void validateVirusScanning(ListenerSecuritySettings securitySettings){
    if(this.isEmpty(securitySettings.getICAPPort()) == false &&
       this.isEmpty(securitySettings.getICAPServer())){
      this.displayGlobalSettingHeader();
      this.adminErrorMessage(this.error(ListenerArb.getString("MISSING_ICAP_SERVER")));
    }
    else if(this.isEmpty(securitySettings.getICAPPort()) &&
            this.isEmpty(securitySettings.getICAPServer()) == false){
      this.displayGlobalSettingHeader();
      this.adminErrorMessage(this.error(ListenerArb.getString("MISSING_ICAP_PORT")));
    }
  }
  
  /**
   * Blank entries are skipped. Every procedure that cannot be resolved adds its own error, and
   * each one increments _totalErrors, but all of them are combined into a single message entry.
   * Failures after the first are separated by an extra line break.
   */
  private void validateProcedures(List<String> procs,String userName, String processType, String namedSetting){
    if(procs == null || procs.size() == 0){
      return;
    }
    int proc_number = 0;
    // One resolver is reused for the whole list, so its cached owner, object and procedure fields
    // carry over from one lookup to the next.
    ListenerValidateProcedure procValidator = new ListenerValidateProcedure();
    StringBuilder errMsg = new StringBuilder();
    for(String procedure : procs){
      if(this.isEmpty(procedure)){
        continue;
      }
      if(procValidator.isValidProcedure(procedure, userName) == false){
        if(proc_number > 0)
          errMsg.append(NEWLINE);
        String type = "";
        String node = "";
        if( processType == "PreProcessing"){
          type = ListenerArb.getString("PREPROCESS_PROC");
          node = ListenerArb.getString("PRE_PROCESSING_NODE");
        }
        else{
          type = ListenerArb.getString("POSTPROCESS_PROC");
          node = ListenerArb.getString("POST_PROCESSING_NODE");
        }
        errMsg.append(this.error(ListenerArb.format("PROCESS_PROC_ERR", namedSetting,type,procedure)));
        errMsg.append(NEWLINE);
        errMsg.append(ListenerArb.format("FIX_GLOBAL_SETTINGS", node)); 
        errMsg.append(NEWLINE);
        proc_number++;
      }
    }
    if(proc_number > 0)
      this.adminErrorMessage(errMsg.toString());
    return;
  }
  /**
   * The collection name is required only when collections are built from Excel files and all
   * worksheets go into one collection.
   */
  private void validateExcel(ListenerReportSettings reportSettings){
    if(reportSettings.isCreateCollectionFromExcelFile()){
      if(reportSettings.isPutWorkSheetsInOneCollection()){
        if(this.isEmpty(reportSettings.getCollectionName())){
          this.displayGlobalSettingHeader();
          this.adminErrorMessage(this.error(ListenerArb.getString("MISSING_COLLECTION_NAME")));
        }
      }
    }
  }
  /**
   * A null setting name places the message under the global header; otherwise it goes under the
   * named database setting's header.
   */
  private void validateJDBCSettings(ListenerConnectionSettings connSettings,String namedSetting){
    if(connSettings.getMinimumConnections() > connSettings.getMaximumConnections()){
      if(namedSetting == null){
        this.displayGlobalSettingHeader();
      }
      else{
        this.displayDBSettingName(namedSetting);
      }
      this.adminErrorMessage(this.error(ListenerArb.getString("MIN_CONN_GREATER_THAN_MAX_CONN")));
    }
    else if(connSettings.getMaximumConnections() < connSettings.getMinimumConnections()){
      if(namedSetting == null){
        this.displayGlobalSettingHeader();
      }
      else{
        this.displayDBSettingName(namedSetting);
      }
      this.adminErrorMessage(this.error(ListenerArb.getString("MAX_CONN_LESS_THAN_MIN_CONN")));
    }
  }
  
  private boolean validateConnection(String username,String password,ListenerConnectionSettings connectionModel, String settingName){
    if(this.isDBConnectionInfoExists(username,password,connectionModel,settingName) == false){
      return false;
    }
    boolean isConnectionValid = false;
    String urlString = null;
    String driverType = connectionModel.getJDBCDriver().getType();
    // An unset driver type falls back to "thin", so URLs always have the form jdbc:oracle:<type>:.
    if(driverType == null || driverType.isEmpty()){
      driverType = "thin";
    }
    ListenerConnectionSettings.CONNECTION_TYPES connType = connectionModel.getConnectionType();
    switch(connType) {
    case BASIC:
      if(isEmpty(connectionModel.getServiceName()) == false){
        urlString = "jdbc:oracle:" + driverType + ":@//" + connectionModel.getHost() + ":" + connectionModel.getPort() + "/" + connectionModel.getServiceName();
      }
      else{
        urlString= "jdbc:oracle:" + driverType + ":@" + connectionModel.getHost() + ":" + connectionModel.getPort() + ":" + connectionModel.getSid();
      }
      break;
    case TNS:
      if(isEmpty(connectionModel.getTNSDirectory()) == false){
        //check isDirectory exists
        File tnsDir = new File(connectionModel.getTNSDirectory());
        // A TNS directory that does not exist fails silently, with no message recorded. A valid
        // one is set as the oracle.net.tns_admin system property, which affects the whole JVM, so
        // that the alias can be resolved.
        if (tnsDir.isDirectory()) {
          //set oracle.net.tns_admin system property
          System.setProperty("oracle.net.tns_admin", connectionModel.getTNSDirectory());
          urlString = "jdbc:oracle:" + driverType + ":@" + connectionModel.getTNSAliasName();
        }
        else{
          return false;
        }
      }
      else{
        this.adminErrorMessage(this.error(ListenerArb.getString("TNS_DIR_REQUIRED")));
        return false;
      }
      break;
    case ADVANCED:
      urlString = connectionModel.getCustomJDBCURL();
      break;
    }
    
    Connection connection = null;
    String unquotedPassword = password;
    try {
      // A password beginning with "@" is treated as stored in encoded form: the text after the "@"
      // is passed through Passwords.comingIn before use.
      if(unquotedPassword.startsWith("@")){
        unquotedPassword = Passwords.comingIn(unquotedPassword.substring(1));
      }
      DriverManager.registerDriver(new OracleDriver());
      connection = DriverManager.getConnection(urlString, username, unquotedPassword);
      isConnectionValid = true;
    }
    catch(Throwable e){
      try {
        if (connection != null && !connection.isClosed()) {
          connection.close();
        }
      }
      catch (SQLException ex) {}
      this.displayDBSettingName(settingName);
      String errMsg = e.getLocalizedMessage() + ". url: " + urlString;
      this.adminErrorMessage(this.error(ListenerArb.format("CONNECT_ERROR", username, errMsg)));
    }
    finally{
      // Connections for the three public or REST user names are closed straight away, since they
      // are used only to prove that login works. Any other successful connection is kept in _conn
      // for later dictionary queries.
      if (isConnectionValid) {
        if (username.equalsIgnoreCase("APEX_REST_PUBLIC_USER")
            || username.equalsIgnoreCase("APEX_LISTENER") 
            || username.equalsIgnoreCase("ORDS_PUBLIC_USER")) {
          try {
            if (connection != null && !connection.isClosed()) {
              connection.close();
            }
          }
          catch (SQLException e) {}
        }
        else{
          _conn = connection;
        }
      }
    }
    return isConnectionValid;
  }
  
  /**
   * Collects every missing item rather than stopping at the first. Missing connection details are
   * grouped under a CANNOT_VALIDATE_USER message when a user name is known. Everything is recorded
   * under the setting's header, and the method returns false if anything was missing.
   */
  private boolean isDBConnectionInfoExists(String username,String password,ListenerConnectionSettings connectionModel, String settingName){
    ArrayList<String> messages = new ArrayList<String>();
    
    //validate username and password
    if(this.isEmpty(username)){
      messages.add(this.error(ListenerArb.getString("USERNAME_REQUIRED")));
    }
    if(isEmpty(password)){
      messages.add(this.error(ListenerArb.format("PASSWORD_USER_REQUIRED", username)));
    }
    
    //validate connection info
    StringBuilder errMsg = new StringBuilder();
    ListenerConnectionSettings.CONNECTION_TYPES connType = connectionModel.getConnectionType();
    switch(connType) {
    case BASIC:
      if(this.isEmpty(connectionModel.getHost())){
        errMsg.append(this.error(ListenerArb.getString("HOSTNAME_REQUIRED"))).append('\n');
      }
      if(this.isEmpty(connectionModel.getPort())){
        errMsg.append(this.error(ListenerArb.getString("PORT_REQUIRED"))).append('\n');
      }
      if(this.isEmpty(connectionModel.getSid()) && this.isEmpty(connectionModel.getServiceName())){
        errMsg.append(this.error(ListenerArb.getString("SID_SERVICENAME_REQUIRED"))).append('\n');
      }
      break;
    case TNS:
      if(this.isEmpty(connectionModel.getTNSAliasName())){
        errMsg.append(this.error(ListenerArb.format("TNS_REQUIRED", username))).append('\n');
      }
      if(isEmpty(connectionModel.getTNSDirectory())){
        errMsg.append(this.error(ListenerArb.format("TNS_DIR_REQUIRED", username))).append('\n');
      }
      break;
    case ADVANCED:
      if(this.isEmpty(connectionModel.getCustomJDBCURL())){
        errMsg.append(this.error(ListenerArb.getString("CUSTOM_JDBC_URL_REQUIRED"))).append('\n');
      }
      break;
    }
    
    if(errMsg.length() > 0){
      if(this.isEmpty(username)){
        messages.add(errMsg.toString());
      }
      else{
        messages.add(ListenerArb.format("CANNOT_VALIDATE_USER", username,errMsg.toString()));
      }
    }
    if (messages.size() > 0) {
      this.displayDBSettingName(settingName);
      this.adminErrorMessage(messages);
      return false;
    }
    return true;
  }
  
  /**
   * Treats null, blank or whitespace-only values, and the literal text "null" in any case, as
   * empty, so a stored "NULL" counts as unset.
   */
  private boolean isEmpty(String val){
    if(val == null || val.isEmpty() || val.trim().length() == 0 || val.equalsIgnoreCase("null")){
      return true;
    }
    return false;
  }
  
  /**
   * Each string is stored as its own entry, which getAdminErrorMessage later prints on its own
   * line.
   */
  private void adminErrorMessage(List<String> messages){
    for(String msg : messages){
      this.adminErrorMessage(msg);
    }
  }
  /**
   * The list is created lazily, so messages added before isValidDBSettings still have somewhere to
   * go.
   */
  private void adminErrorMessage(String message){
    if(_errMessages == null){
      _errMessages = new ArrayList<String>();
    }
    _errMessages.add(message);
  }
  /**
   * Returns null when no error has been recorded, even if warnings were counted. Otherwise it
   * returns the current time, then each entry followed by a line separator, then the warning and
   * error totals when they are non-zero.
   */
  public String getAdminErrorMessage(){
    if(_errMessages != null && _errMessages.size() > 0){
      StringBuilder errMsg = new StringBuilder();
      errMsg.append(Calendar.getInstance().getTime()).append(NEWLINE);  //add new line
      for(String msg : _errMessages){
        errMsg.append(msg).append(NEWLINE);
      }
      if(_totalWarnings > 0){
        errMsg.append(NEWLINE).append(ListenerArb.format("TOTAL_WARNING", String.valueOf(_totalWarnings)));
      }
      if(_totalErrors > 0){
        errMsg.append(NEWLINE).append(ListenerArb.format("TOTAL_ERRORS", String.valueOf(_totalErrors)));
      }
      return errMsg.toString();
    }
    return null;
  }
  /**
   * The global header is written at most once per call to isValidDBSettings, preceded by a blank line.
   */
  private void displayGlobalSettingHeader(){
    if(_isDisplayedGlobalSettingHdr){
      return;
    }
    this.adminErrorMessage(NEWLINE);
    this.adminErrorMessage(ListenerArb.getString("GLOBAL_SETTINGS_HDR"));
    _isDisplayedGlobalSettingHdr = true;
  }
  /**
   * Unlike the global header, this flag is reset for each child model, so each named setting gets
   * its own header before its first error.
   */
  private void displayDBSettingName(String namedSetting){
    if(_isDisplayedDBSettingName){
      return;
    }
    this.adminErrorMessage(NEWLINE);
    this.adminErrorMessage(ListenerArb.format("DB_SETTINGS_HDR", namedSetting));
    _isDisplayedDBSettingName = true;
  }
  
  /**
   * The counter is incremented when the message is built, not when it is stored. For that reason,
   * callers build error strings only for problems they are about to record.
   */
  private String error(String error){
    _totalErrors++;
    return ListenerArb.format("ERROR", error);
  }
  private String warning(String warning){
    _totalWarnings++;
    return ListenerArb.format("WARNING", warning);
  }
  
  /**
   * Resolves a procedure name written with one, two or three dot-separated parts into an existing
   * database object. It runs queries through the outer validator's _conn and caches the last
   * matched row in its fields. A query that fails, for example because no connection is open,
   * counts as "not found".
   */
  private class ListenerValidateProcedure {
    private static final String PUBLIC_OWNER = "PUBLIC";
    /**
     * Selects the session user under the alias owner, so its result columns match the OWNER,
     * OBJECT_NAME and PROCEDURE_NAME names that checkProcedureExist reads.
     */
    private static final String USER_PROCEDURE = "select sys_context('USERENV', 'SESSION_USER') owner, p.object_name object_name, p.procedure_name procedure_name from USER_PROCEDURES p where p.object_name = ? and (p.procedure_name is null)";
    private static final String PACKAGE_PROCEDURE = "SELECT * FROM SYS.ALL_PROCEDURES WHERE OBJECT_NAME = ? AND PROCEDURE_NAME = ?";
    private static final String OWNER_PACKAGE_PROCEDURE = "SELECT * FROM SYS.ALL_PROCEDURES WHERE OWNER = ? AND OBJECT_NAME = ? AND PROCEDURE_NAME = ?";
    private static final String ALL_SYNONYMS = "SELECT * FROM SYS.ALL_SYNONYMS WHERE (OWNER = ?) AND (SYNONYM_NAME = ?)";
    private static final String USER_SYNONYMS = "SELECT * FROM USER_SYNONYMS WHERE SYNONYM_NAME = ?";
    private static final String STANDALONE_PROCEDURE = 
      "SELECT * FROM SYS.ALL_PROCEDURES WHERE (OWNER = ?) AND (OBJECT_NAME = ?)  AND (PROCEDURE_NAME IS NULL)";
    private String _rawName;
    private String _userName;
    private String _owner;
    private String _proc;
    private String _tableOwner;
    private String _tableName;
    private String _objectName;

    public ListenerValidateProcedure() {
    }

    /**
     * Stores its arguments and delegates to resolveName; the resolved parts stay in the instance
     * fields afterwards.
     */
    public boolean isValidProcedure(String rawName, String userName) {
      _rawName = rawName;
      _userName = userName;
      if (!resolveName(rawName)) {
        return false;
      }
      return true;
    }

    private boolean resolveName(String rawName){
        this._rawName = rawName;
        boolean isProcFound = false;

        // Names are split on literal dots and compared in upper case against the dictionary, so a
        // quoted mixed-case identifier will not match.
        String [] arr = _rawName.split("\\.");

        // case 1: the name has 3 parts: owner.package.procedure
        // The value for myManagementSystem.concentrator.speedCheck parses
        // out to OWNER="MYMANAGEMENTSYSTEM", OBJECT_NAME="CONCENTRATOR", PROCEDURE_NAME = "SPEEDCHECK"
        if (arr.length == 3) {
          String owner = arr[0].toUpperCase();
          String objectName = arr[1].toUpperCase();
          String proc = arr[2].toUpperCase();
          if (isProcedureExist(_conn, OWNER_PACKAGE_PROCEDURE, owner, objectName, proc)) {
            return true;
          }
          else {
            return false;
          }
        }

        // case 2: The name has two parts, and we do not know if it is a package.procedure or username.package
        // or a username.standaloneProcedure
        else if (arr.length == 2) {
          // A two-part name a.b is tried first as a public synonym a, then as a private synonym a,
          // and in either case b is looked up as a procedure in the synonym's target package.
          // Failing that, a.b is tried as package a with procedure b. As a last resort it is tried
          // as owner a with standalone procedure b.
          String p1 = arr[0].toUpperCase();
          String p2 = arr[1].toUpperCase();
          boolean test1;
          if (checkSynonym(_conn, ALL_SYNONYMS, PUBLIC_OWNER, p1)) {
            test1 = isProcedureExist(_conn, OWNER_PACKAGE_PROCEDURE, _tableOwner, _tableName, p2);
            if (!test1) {
              // When the synonym's target is itself a synonym, the lookup follows one more level:
              // checkSynonym overwrites _tableOwner and _tableName with the next target before the
              // package lookup is retried.
              if (checkSynonym(_conn, ALL_SYNONYMS, _tableOwner, _tableName)) {
                test1 = isProcedureExist(_conn, OWNER_PACKAGE_PROCEDURE, _tableOwner, _tableName, p2);
              }
            }
            if (test1) {
              isProcFound = true;
            }

          } else if (checkSynonym(_conn, USER_SYNONYMS, p1, null)) {
            test1 = isProcedureExist(_conn, OWNER_PACKAGE_PROCEDURE, _tableOwner, _tableName, p2);
            if (!test1) {
              if (checkSynonym(_conn, USER_SYNONYMS, _tableName, null)) {
                test1 = isProcedureExist(_conn, OWNER_PACKAGE_PROCEDURE, _tableOwner, _tableName, p2);
              }
            }
            if (test1) {
              isProcFound = true;
            }
          } else {
            if(checkProcedureExist(_conn, PACKAGE_PROCEDURE, p1, p2, null) >= 1) {
              isProcFound = true;
            } 
          }

          // Success here also needs all three cached fields to be set. A match with a null
          // PROCEDURE_NAME therefore falls through to the standalone-procedure lookup.
          if (isProcFound && _owner != null && _objectName != null && _proc != null) {
            return true;
          }

          String owner = arr[0].toUpperCase();
          String objectName = arr[1].toUpperCase();
          boolean test2 = isProcedureExist(_conn, STANDALONE_PROCEDURE, owner, objectName, null);
          if (test2) {
            // A standalone match returns a null PROCEDURE_NAME, so the procedure name is copied
            // from the object name.
            _proc = _objectName;
          }
          return test2;    
        }
        else if (arr.length == 1) {
          // A one-part name is tried as a public synonym for a standalone procedure. Otherwise it
          // is looked up in the user's own standalone procedures, where exactly one row is
          // required.
          String p1 = arr[0].toUpperCase();
          String p2 = null;
          if (checkSynonym(_conn, ALL_SYNONYMS, PUBLIC_OWNER, p1)) { //first part is synonym
            isProcFound = isProcedureExist(_conn, STANDALONE_PROCEDURE, _tableOwner, _tableName, p2);
            if (isProcFound) {
              _proc = _objectName;
            }
          } 
          else {
            if (checkProcedureExist(_conn, USER_PROCEDURE, p1, null, null) == 1){
              isProcFound = true;
              _proc = _objectName;
            }
          }
          return isProcFound;

        }
        else {
          return false;

        }
    }

    /**
     * Maps the row count to a boolean; a query error gives 0 and therefore false.
     */
    private boolean isProcedureExist(Connection conn, String statement, String owner, String objectName,String proc) {
      int rowCount = checkProcedureExist(conn, statement, owner, objectName, proc);
      if (rowCount > 0) {
        return true;
      }
      return false;
    }
    /**
     * Binds only the non-null arguments, in order, so each statement's parameter count must match.
     * For example, USER_PROCEDURE receives only the name, passed as owner. When several rows
     * match, the last row's values are the ones left in the cached fields.
     */
    private int checkProcedureExist(Connection conn, String statement, String owner, String objectName,String proc) {
      int rowCount = 0;
      PreparedStatement pst = null;
      ResultSet rs = null;

      try {
        pst = conn.prepareStatement(statement);
        pst.setString(1, owner);
        if (objectName != null) {
          pst.setString(2, objectName);
        }
        if (proc != null) {
          pst.setString(3, proc);
        }
        rs = pst.executeQuery();
        while (rs.next()) {
          _owner = rs.getString("OWNER");
          _objectName = rs.getString("OBJECT_NAME");
          _proc = rs.getString("PROCEDURE_NAME");
          rowCount += 1;
        }


      }
      catch (Exception e) {
        // Every exception is turned into a count of 0, so a missing connection or a bad query
        // looks the same as a procedure that does not exist.
        return 0;
      }
      finally {
        try {
          if (rs != null) {
            rs.close();
          }
        }
        catch (SQLException ex) {
        }
        try {
          if (pst != null) {
            pst.close();
          }
        }
        catch (SQLException ex) {
        }
      }
      return rowCount;
    }
    /**
     * Records the target owner and object of the matched synonym in _tableOwner and _tableName,
     * which resolveName uses for its next lookup. Only one bind is used when synonymName is null,
     * as with USER_SYNONYMS.
     */
    private boolean checkSynonym(Connection conn, String statement, String owner, String synonymName) {
      PreparedStatement pst = null;
      ResultSet rs = null;
      boolean isExist = false;

      try {
        pst = conn.prepareStatement(statement);

        pst.setString(1, owner);
        if (synonymName != null) {
          pst.setString(2, synonymName);
        }
        rs = pst.executeQuery();
        while (rs.next()) {
          _tableOwner = rs.getString("TABLE_OWNER");
          _tableName = rs.getString("TABLE_NAME");	
          isExist = true;
        }
      }
      catch (Exception e) {
        // If an error occurs after some rows were read, the method still reports the rows found so
        // far.
        return isExist;
      }
      finally {
        try {
          if (rs != null) {
            rs.close();
          }
        }
        catch (SQLException ex) {}
        try {
          if (pst != null) {
            pst.close();
          }
        }
        catch (SQLException ex) {}
      }
      return isExist;
    }
  }
}
