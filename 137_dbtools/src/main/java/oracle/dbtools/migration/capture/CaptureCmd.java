/*
 * Runs the command-line capture. An online run copies source metadata into repository staging
 * tables and then calls a repository package to build the captured model. An offline run hands a
 * capture file to the plugin's offline capturer. executeImpl verifies the repository and calls
 * runCapture, which picks the path by whether a conn option is present. The online path uses an
 * EMManager built from the plugin's definition resource to drop and recreate the staging tables,
 * run one-off data movers once and per-database data movers for each source database, and
 * optionally store translated SQL in STAGE_TRANSLATEDSQL. Instance fields carry the current ids,
 * row totals, cached filters and the two statements that signalCancel cancels, and the cached
 * values are never reset.
 */
package oracle.dbtools.migration.capture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.command_line.CMDLineError;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.CMDUtil;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationCmdRunner;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizard;
import oracle.dbtools.raptor.proxy.driver.oracle.RaptorProxyOJDBCConnection;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.JDBCProxyUtil;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.CLOB;

/**
 * Command registered under CMDNAME. Its state fields are filled as the capture proceeds and read
 * by later steps, so the online steps must run in the order onlineCapture calls them.
 */
public class CaptureCmd extends MigrationCmd {

	/**
	 *The id for the command - the id for command used on this command line capture invocation
	 *
	 */
   public final static String CMDNAME="capture";
   /**
    * Phase value attached to every STAGE_MIGRLOG row that this class writes through logToStage.
    */
   public final static String STAGE_PULL = "stage pull";
   private boolean _remoteDebugging = false;  
   /**
    * Counted down once, in the finally block of onlineCapture, after the staging phase.
    * waitForPackageCreation blocks on it, and no other path in this class counts it down.
    */
   private CountDownLatch _latch = new CountDownLatch(1);
   /**
    * Created in onlineCapture. insertResultSet feeds it rows only when analysis is requested, but
    * calls finished() for every data mover marked as requiring translation.
    */
   private InlineSQLTranslator m_inlineSQLTranslator = null;
   private EMManager m_emManager = null;
   /**
    * Rows inserted per source table, accumulated across databases by logInsertInformationHistory
    * and printed by printSummaryInfo.
    */
   private HashMap<String,Integer> m_tableToNumberOfRows = new HashMap<String,Integer>();
   /**
    * Source database name mapped to source DBID, set by captureIntoStagingTables from the database
    * list query.
    */
   private HashMap<String,Integer> m_databaseMap = null;
   /**
    * Source DBID mapped to the repository key generated when a databases row is inserted.
    * setCurrentDatabaseID reads it, so the one-off movers that insert those rows must run before
    * the per-database movers.
    */
   private HashMap<Integer, Long> m_sourceToRepoDBID =  new HashMap<Integer, Long>();  
   private CaptureDetails m_captureDetails = null;
   /**
    * Repository ids of the current database, server and project. They fill the DB_ID, SERVER_ID
    * and PROJECT_ID placeholders and tag log rows, and they stay 0 until set.
    */
   private long m_currentDBID = 0;
   private long m_currentServerID = 0;
   private long m_currentSchemaID = 0;
   private long m_currentProjectID = 0;
	/**
	 * Cached by getDB_name when no model name is given. It is also prefixed to several log texts,
	 * where it may still be null.
	 */
	private String m_serverName = null;
	private String m_projectName = null;
   /**
    * WHERE clause cached by getDBFilter on first use and not recomputed once it is non-null.
    */
   private String m_dbFilter = null;
   /**
    * Database names skipped when listing source databases. They are compared with the lowercased
    * catalog name, so entries must be lowercase.
    */
   private String[] excludeDBArray = new String[]{"model","master","sybsystemprocs","sybsystemdb","tempdb","sybsecurity","dbccdb","sybmgmtdb","sybmigratedb"
			, "mtpdb$1$1"};

	private static Logger s_logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");

	/**
	 * Temporary CLOBs created by downloadUpload. They must stay alive until the batched inserts
	 * that bind them are sent; freeClob releases them afterwards.
	 */
	private ArrayList<CLOB> downloadUploadList = new ArrayList<CLOB>();
	/**
	 * Created lazily by getPersistenceUtility.
	 */
	private PersistenceUtility _persistenceUtility;	
	/**
	 * _stmt holds the current repository-side statement and _stmtTp the current source-side
	 * statement; executeSQL also uses _stmtTp for a non-Oracle repository. Both are fields so that
	 * signalCancel can reach whichever one is running.
	 */
	private Statement _stmt = null;
	private Statement _stmtTp = null;

   /**
    * Typed view over the parsed command-line options. Each getter reads the wrapped
    * MigrationDetails by option key, so an absent option gives null unless a getter states a
    * default.
    */
   class CaptureDetails{
	  MigrationDetails m_details = null;
	  
	  CaptureDetails(MigrationDetails details){
		  m_details = details;
	  }
	  
	  public String get(String key) {
		  return m_details.get(key);
	  }

 	  /**
 	   * Splits the dblist value on commas without trimming, so "a, b" yields "a" and " b". Returns
 	   * null when the option is absent.
 	   */
 	  public String[] getDBList() {
 		  String string = m_details.get("dblist");
 		  if (string != null)
 			  return string.split(",");
 		  return null;
 	  }
 	 
 	  
 	  public String getLog() {
 		  return m_details.get("log");
 	  }
 	  
 	  
 	  public String getModelName() {
 		  return m_details.get("model");
 	  }
 	  
 	  /**
 	   * Splits at the first slash into name and password: "user/pw" gives {"user","pw"}, "a/b/c"
 	   * gives {"a","b/c"}, and "user" gives {"user", null}. The argument must be non-null.
 	   */
 	  private String[] getNameAndPassword(String string) {
 		  int indexOf = string.indexOf("/");
 		  if (indexOf == -1) {
 			  return new String[] {string,null };
 		  }
 		  String name = string.substring(0, indexOf);
 		  String password = string.substring(indexOf+1);
 		  return new String[] {name, password};
 	  }
 	  
 	  public String getOCP() {
 		  return m_details.get("ocp");
 	  }

 	 public String getProjectName() {
		  return m_details.get("project");
	  }

 	  
 	  /**
 	   * Strips a leading bracketed type, so "[xml]/out/dir" becomes "/out/dir". A value without a
 	   * leading bracket is returned unchanged, and an absent option gives an empty string.
 	   */
 	  public String getReportDestination() {
 		  String string = m_details.get("report");
 		  if (string == null)
 			  string = "";
 		  else
 		  if (string.startsWith("[")) {
 			  //get just the fully quallifed location
 			  string = string.substring(string.indexOf(']') + 1);
 		  }
 		  return string;
 	  }
 	  
 	  /**
 	   * Returns the bracketed type lowercased when it is xml or html, so "[XML]dir" gives "xml".
 	   * Any other bracketed type prints two warnings and falls back to html, as does a value
 	   * without brackets or an absent report option.
 	   */
 	  public String getReportType() {
 		  String string = m_details.get("report");
 		  if (string != null && string.startsWith("[")) {
 			  //get just the report type between the brackets
 			  String reportType = string.substring(1, string.indexOf(']')).toLowerCase();
 			  if (reportType.equals("xml") || reportType.equals("html")) {
 				  return reportType;
 			  }else{
 				  getCmdout().printError("Warning:-reportType:xml or -reportType:html are only supported");
 				  getCmdout().printError("Warning: the default -reportType:html will be used");
 				  return "html";
 			  }
 		  }else{
 			  return "html";
 		  }
 		  
 	  }
 	  
 	  
 	  /**
 	   * Password half of the repo option, or null when the value has no slash.
 	   */
 	  public String getRepositoryPassword() {
 		  String string = m_details.get("repo");
 		  String[] strings = getNameAndPassword(string);
 		  return strings[1];
 	  }
 	  
 	  
 	  public String getRepositorySpecified() {
 		  String string = m_details.get("repo");
 		  String[] strings = getNameAndPassword(string);
 		  return strings[0];
 	  }

 	  
 	  
 	  
 	  /**
 	   * A single connection entry is taken as the source whatever its name. Otherwise the first
 	   * entry starting with source, ignoring case, wins, so "tgt,SourceDb" gives "SourceDb".
 	   * Returns null when none matches.
 	   */
 	  private String getSourceConnection(String[] connections) {
 		  if (connections.length == 1)
 			  return connections[0];
 		  for (String string:connections) {
 			  if (string.toLowerCase().startsWith("source")) {
 				  return string;
 			  }
 		  }
 		  return null;
 	  }
 	  
 	  /**
 	   * Source connection name from the conn option. Returns null when several entries are given
 	   * and none starts with source.
 	   */
 	  public String getSourceName(){
 		  String[] connections = m_details.get("conn").split(",");
 		  String sourceConnection = getSourceConnection(connections);
 		  if (sourceConnection != null) {
 			  String valCont[] = getNameAndPassword(sourceConnection);
 			  return valCont[0];
 		  }
 		  return null;
 	  }
 	  
 	  /**
 	   * Precondition: the conn option must contain a resolvable source entry, since that entry is
 	   * passed straight to getNameAndPassword.
 	   */
 	  public String getSourcePassword(){
 		  String[] connections = m_details.get("conn").split(",");
 		  String sourceConnection = getSourceConnection(connections);
 		  String valCont[] = getNameAndPassword(sourceConnection);
 		  return valCont[1];
 	  }
 	  public boolean isAnalysisRequired() {
 		  return m_details.contains("analysis");
 	  }
 	  
 	  public boolean isAppend() {
 		  return m_details.contains("append");
 	  }
 	  
 	  public boolean isDatabaseCapture() {
 		  return m_details.contains("db");
 	  }


 	  public boolean isDBListSpecified(){
 		return m_details.contains("dblist");
 	  }
 	  
 	  public boolean isLogSpecified(){
 		 return m_details.contains("log");
 	  }
 	  
 	  public boolean isOffline() {
 		  return m_details.contains("ocp");
 	  }
 	  
 	 public boolean isOnline() {
		  return m_details.contains("conn");
	  }
 		  
 	  private boolean isPasswordSpecified(String string) {
 		  int indexOf = string.indexOf("/");
 		  return indexOf != -1;
 	  }
 	  
 	  public boolean isReportRequired() {
 		  return m_details.contains("report");
 	  }
 	  
 	  public boolean isRepositoryPasswordSpecified() {
 		  return isPasswordSpecified(m_details.get("repo"));
 	  }
 	  
 	 public boolean isRepositorySpecified(){
		  return m_details.contains("repo");
	  }

 	  /**
 	   * Returns false only when a database option is given without a server option. Every other
 	   * combination, including neither option, counts as a server capture.
 	   */
 	  public boolean isServerCapture() {
 		  boolean serverIsSpecified = m_details.contains("server");
 		  boolean dbIsSpecified = m_details.contains("database");
 		  if (!serverIsSpecified && dbIsSpecified)
				  return false;
 		  return true;
 	  }
 	  
 	 public boolean isSourcePasswordSpecified(){
 		String[] connections = m_details.get("conn").split(",");
 		return isPasswordSpecified(getSourceConnection(connections));
	  }

 	  /**
 	   * Requires that a source connection name resolves, and that the repo, dblist and log options
 	   * carry values when they are present. Passwords are not required.
 	   */
 	  public boolean isValid() {
 		  if (getSourceName() == null)
 			  return false;
 		  
 		  if (isRepositorySpecified() && getRepositorySpecified() == null)
 			  return false;
 		  if (isDBListSpecified() && getDBList() == null)
 			  return false;
		  if (isLogSpecified() && getLog() == null)
			  return false;
 		  
 		  return true;
 	  }

 	 
   }
   
   /**
    * Collects SQL text chunks from consecutive result-set rows of the same object. Each completed
    * object is translated with the plugin's platform translator, and the source and target text
    * are stored in STAGE_TRANSLATEDSQL. Object id 0 marks that no object has started yet.
    */
   private class InlineSQLTranslator {
	   
	   int m_currentObjectID = 0;
	   int m_currentChunkNum = 0;
	   /**
	    * Text of the object being gathered. Chunks are appended in the order the rows arrive.
	    */
	   StringBuffer m_textSoFar = new StringBuffer();
	   MigrationPlugin m_plugin = null;
	   EMManager m_emManager = null;
	   EMDataMover m_translationDataMover = null;
	   
	   public InlineSQLTranslator(MigrationPlugin plugin, EMManager emManager) {
		   m_plugin = plugin;
		   m_emManager = emManager;
	   }
	   
	   /**
	    * Flushes the object still being gathered and resets state, so the next data mover starts
	    * fresh. Text of one character or less is dropped without being translated or stored.
	    */
	   public void finished() {
		   if (m_textSoFar.length() > 1)
			   processLastObject();
		   m_textSoFar.setLength(0);
		   m_currentObjectID = 0;
	   }
	   
	   private long getCurrentObjectID() {
		   return 0;
	}
	   
	   private String getCurrentObjectType() {
			return null;
		}
	   
	   private long getCurrentSchemaID() {
		// TODO -- Schema not implemented
		   return 0;
	   }
	   
	   /**
	    * The column names for chunk order, object id and text come from the properties of the
	    * current data mover's source query, so setTranslationDataMover must run first. A read
	    * error is logged and gives 0 or null.
	    */
	   private int getObjectChunkNum(ResultSet rs) {
		   int chunkNumber=0;
		   try {
			   chunkNumber = rs.getInt(getTranslationDataMover().getSourceQuery().getProperty("columnToSpecifyTextOrder"));
		   } catch (SQLException sqle) {
			   getCmdout().printError(sqle);
			   logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "getObjectChunkNum method : " + sqle.getMessage(), STAGE_PULL);
		   }
		   return chunkNumber;
	   }

	   private int getObjectID(ResultSet rs) {
		   int objectId=0;
		   try {
			   objectId = rs.getInt(getTranslationDataMover().getSourceQuery().getProperty("columnToSpecifyObject"));
		   } catch (SQLException sqle) {
			   getCmdout().printError(sqle);
			   logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "getObjectID method : " + sqle.getMessage(), STAGE_PULL);
		   }
		   return objectId;
	   }

	   private String getObjectTextChunk(ResultSet rs) {
		   String textChunk = null;
		   try {
			   textChunk = rs.getString(getTranslationDataMover().getSourceQuery().getProperty("columnToTranslate"));
		   } catch (SQLException sqle) {
			   getCmdout().printError(sqle);
			   logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "getObjectTextChunk method : " + sqle.getMessage(), STAGE_PULL);
		   }
		   return textChunk;
	   }
	   
	   /**
	    * When translation throws, this logs the source text and returns null. processLastObject
	    * still stores the row, with a null target text, and also counts it as failed.
	    */
	   private String getTranslatedSQL() {
		   ITranslationAll plaformTranslator = (ITranslationAll)m_plugin.getConverter().getPlaformTranslator();
		   TranslateResultWithASTs tr = null;
		   try {
			tr = plaformTranslator.translateAndGetASTS(m_textSoFar.toString());
		   } catch (Exception e) {
			   logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "getTranslatedSQL method : source sql : " + m_textSoFar.toString()  + " : " + e.getMessage(), STAGE_PULL);
			   return null;
		   }
		   return tr.getTargetString();
	   }
	   
	   public EMDataMover getTranslationDataMover() {
		    return m_translationDataMover;
	   }
	   
	   private void logFailedToTranslate() {
		   logInsertInformationHistory(1, null, "", "FAILED TO TRANSLATE");
	   }
	   
	   /**
	    * Stores one row per object: server id, database id, schema id 0, object id, the gathered
	    * source text and the translated text. The row is committed at once. An insert failure is
	    * printed but does not stop the capture.
	    */
	   private void processLastObject() {
		   String translatedObject = getTranslatedSQL();
		   	PreparedStatement ps = null;
		   	String sql = "INSERT INTO STAGE_TRANSLATEDSQL VALUES(?,?,?,?,?,?)";
			try {
				Connection conn = Connections.getInstance().getConnection(CMDUtil.getRepositoryConnectionName());
				ps = conn.prepareStatement(sql);
				ps.setLong(1, getCurrentServerID());
				ps.setLong(2, getCurrentDBID());
				ps.setLong(3, getCurrentSchemaID());
				ps.setInt(4, m_currentObjectID);
				ps.setString(5, m_textSoFar.toString());
				ps.setString(6, translatedObject);
				ps.executeUpdate();
				conn.commit();
				logInsertInformationHistory(1, null, "", "STAGE_TRANSLATEDSQL");
			 }catch(Exception e1) {
				 getCmdout().printError(e1);
			 }finally {
				 try {
					 if (ps != null)  {
							ps.close();
					 }
				 }catch(SQLException sqle1) {
					 getCmdout().printError(sqle1);
				 }
			 }
		   if (translatedObject == null) {
			   logFailedToTranslate();
		   }
	   }
	   
	   /**
	    * Rows whose translate_flag is not 1 are ignored. A row with the current object id adds its
	    * chunk. A new id first flushes the previous object, unless none has started, and then
	    * starts over. Example: rows for ids 7, 7, 9 gather two chunks for 7, store 7 when 9
	    * arrives, and leave 9 for the next change or for finished().
	    */
	   public void processSQLObject(ResultSet rs) {
		   if (sqlTypeRequiresTranslation(rs)) {
				int objectID = this.getObjectID(rs);
				int objectChunkNum = this.getObjectChunkNum(rs);
				String textChunk = this.getObjectTextChunk(rs);
				// When no object has started and a row's id is also 0, its chunk is appended to
				// the empty buffer without a flush.
				if  (objectID == m_currentObjectID) {
					m_textSoFar.append(textChunk); 
				}else{
					if (m_currentObjectID != 0)
						processLastObject();
					startNewObject(objectID,objectChunkNum,textChunk);
				}
			}
	   }
	   
	   public void setTranslationDataMover(EMDataMover translationDataMover) {
		   m_translationDataMover = translationDataMover;
	   }
	   
	   /**
	    * A missing or unreadable translate_flag column reads as 0, so the row is treated as not
	    * needing translation.
	    */
	   private boolean sqlTypeRequiresTranslation(ResultSet rs) {
			int translateFlag = 0;
			try {
				translateFlag = rs.getInt("translate_flag");
			} catch (SQLException sqle) {
				getCmdout().printError(sqle);
				logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "sqlTypeRequiresTranslation method : " + sqle.getMessage(), STAGE_PULL);
			}
			if (translateFlag==1) {
				return true;
			}else {
				return false;
			}
		}
	   
	   private void startNewObject(int objectID, int chunckNum, String textChunk) {
			m_textSoFar.setLength(0);
			m_textSoFar.append(textChunk);
			m_currentObjectID = objectID;
			m_currentChunkNum = chunckNum;
			
	   }
	   
   }
   
   /**
    * Pairs passed to getSQL: each key is one of the comment-style markers written in the
    * definition SQL, and each value is the text supplied for it.
    */
   public class KeyValue {
	   String m_key = null;
	   String m_value = null;
	   
	   public KeyValue(String key, String value) {
		   m_key = key;
		   m_value = value;
	   }
	   
	   public String getKey() {
		   return m_key;
	   }
	   
	   public String getValue() {
		   return m_value;
	   }
	   
	   public void setKey(String key) {
		   m_key = key;
	   }
	   
	   public void setValue(String value) {
		   m_value = value;
	   }
	   
   }
   
   /**
    * No-argument form with empty details, so only the command name is set.
    */
   public CaptureCmd()  {
	   super(CMDNAME,null,null,true);
	   m_captureDetails = new CaptureDetails(new MigrationDetails());
   }

   /**
    * Wraps the given details in CaptureDetails so the options are read through its getters.
    */
   public CaptureCmd(MigrationDetails details, CMDOut cmdout, boolean isSuppytedCmd)  {
	   super(CMDNAME,details,cmdout,isSuppytedCmd);
	   m_captureDetails = new CaptureDetails(details);
   }

   /**
    * Runs every per-database data mover against one source database. A CMDLineError from one mover
    * is printed and logged, and the next mover still runs.
    */
   private void captureDatabaseMetadata(String dbName, CaptureDetails captureDetails, String repositoryName) {
	   reportStartingDatabase(dbName);
	   ArrayList<EMDataMover> dataMovers = getPerDatabaseDataMovers();
	   for (EMDataMover dataMover: dataMovers) {
		   try{
			   captureTable(dataMover,captureDetails,CMDUtil.getRepositoryConnectionName(),dbName);
		   }catch (CMDLineError cle) {
			   getCmdout().printError(cle);
			   logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "captureDatabaseMetadata method: " + dbName + ":" + cle.getMessage(), STAGE_PULL);
		   }
	   }
   }
   
   /**
    * Order matters. The database list is read first. The one-off movers then insert server and
    * database rows, whose generated keys fill m_sourceToRepoDBID and the current server and
    * project ids. Only after that is each database's repository id looked up before its
    * per-database movers run.
    */
   private void captureIntoStagingTables(CaptureDetails captureDetails)  throws CMDLineError {
	   	m_databaseMap = getListOfSourceDatabasesOnServer(captureDetails);
	   	captureOneOffs(captureDetails,CMDUtil.getRepositoryConnectionName());
	   	for (String dbName :m_databaseMap.keySet()) {
		   setCurrentDatabaseID(m_databaseMap.get(dbName));
		   captureDatabaseMetadata(dbName,captureDetails,CMDUtil.getRepositoryConnectionName());
		   
	   	}
   		printSummaryInfo();
   }
   
   /**
    * A CMDLineError from a one-off mover is rethrown with the source table name and ends the run,
    * whereas captureDatabaseMetadata only logs such errors.
    */
   private void captureOneOffs(CaptureDetails captureDetails, String repositoryName) throws CMDLineError {
	   printCapturingServerDetails();
	   ArrayList<EMDataMover> dataMovers = getOneOffs();
	   for (EMDataMover dataMover: dataMovers) {
		  try{
			  captureTable(dataMover,captureDetails,CMDUtil.getRepositoryConnectionName(),null);
		  }catch (CMDLineError cle) {
			  CMDLineError err = new CMDLineError("capture","Problem capturing table " + dataMover.getSourceQuery().getProperty("source"), cle);
			  throw err;
		  }
	   }
   }
   
   private void captureTable(EMDataMover dataMover, CaptureDetails captureDetails, String repositoryName, String databaseName) throws CMDLineError {
	   ResultSet rs = null;
	   String sql = null;
	   ArrayList<KeyValue> wp = new ArrayList<KeyValue>();
	   if (databaseName != null)
		   wp.add(new KeyValue("/*DBNAME*/",databaseName));
	   // getDBFilter runs outside the try block, so its CMDLineError reaches the caller.
	   wp.add(new KeyValue("/*DB_WHERE_CLAUSE*/",getDBFilter(captureDetails)));
	   try {
		   sql = dataMover.getSourceQuery().getSQL(wp);
		   if (sql != null) {
			   Connection conn = CMDUtil.getConnectionFromSimpleName(captureDetails.getSourceName());
			   _stmtTp = conn.prepareStatement(sql);
			   rs = ((PreparedStatement) _stmtTp).executeQuery();
		   }
		   String sourcetbl = dataMover.getSourceQuery().getProperty("source");
		   int numberOfRows = insertResultSet(rs,dataMover,captureDetails);
		   // A mover without a source table name is reported under its stage insert's source
		   // property.
		   if (sourcetbl == null) {
			   sourcetbl = dataMover.getStageInsert().getProperty("source");
		   }
		   logInsertInformation(numberOfRows,captureDetails,databaseName,sourcetbl,dataMover.getStageInsert().getProperty("target"));
	   } catch (Exception e) {
		   getCmdout().printError(e.getLocalizedMessage());
		   logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "captureTable method: " + databaseName + ":" + sql + ":" + e.getMessage(), STAGE_PULL);
	   }finally {
	         try {
	            if (rs != null) rs.close();
	            if (_stmtTp != null) _stmtTp.close();
	         } catch(Exception e){
	     	   getCmdout().printError(e);
	           logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "captureTable method: rs/stmt close issue : " + e.getMessage(), STAGE_PULL);
        }
	   }
   }


   /**
    * Acts only when a PROJECT_ID option is given. It moves the server-detail rows tagged with the
    * current project id to that id and, when -project is also given, sets their name. Single
    * quotes in the name are doubled, so a'b is written as 'a''b'.
    */
   private void checkAndUpdateProjectDetail(CaptureDetails captureDetails){
   	String projId = captureDetails.get("PROJECT_ID");
   	String projName = captureDetails.get("project");
   	if (projName != null) {
   		projName = projName.replace("'", "''");
   	}
   	String sql = "UPDATE STAGE_SERVERDETAIL SET PROJECT_ID=" + projId + (projName != null ? ", PROJECT_NAME= '"+ projName + "'" : "") + " WHERE PROJECT_ID=" + m_currentProjectID ;
   	if(projId != null){
   		DBUtil db = null;
   		try {
			db = DBUtil.getInstance(CMDUtil.getRepositoryConnectionName());
	   		db.execute(sql);
		} catch (Exception e) {
			getCmdout().printError(e);
			logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, m_serverName + ":checkAndUpdateProjectDetail method : " + e.getMessage(), STAGE_PULL);
		}
   	}
   }
   
   
   /**
    * Runs each stage DDL statement from the definition in order, skipping entries whose text is
    * the word NULL. Any failure ends the run as a CMDLineError.
    */
   private void createStagingTables(MigrationPlugin plugin) throws CMDLineError {
	   ArrayList<EMSQL> stageCreationSQL = null; 
	   String repositoryName = CMDUtil.getRepositoryConnectionName();
	   stageCreationSQL = getEMManager().getStageDDL();
	   for (EMSQL query:stageCreationSQL) {
		   if (!query.getSQL().trim().equalsIgnoreCase("NULL"))
			   executeSQL(query.getSQL(),repositoryName,true);
	   }
   }
   
   private final void dbg_plsql(Connection conn) {
		OracleCallableStatement stmt = null;
		if ((conn != null) && !_remoteDebugging) {
			// ----- Create and execute the PL/SQL debug-connect block
			try {
				stmt = (OracleCallableStatement) conn
						.prepareCall("{call DBMS_DEBUG_JDWP.CONNECT_TCP( ?, ? )}");
				stmt.setString(1, "localhost");
				stmt.setInt(2, 4000);
				stmt.execute();
				_remoteDebugging = true;
			} catch (SQLException e) {
				getCmdout().printError("Debug Exception : " + e.getMessage());
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
				} catch (Exception ignore) {
				}
			}
		}
	}

 	/**
 	 * Copies a source CLOB into a session-duration temporary CLOB on the repository connection,
 	 * one chunk-size buffer at a time, so the value can be bound to the repository insert. The
 	 * proxy connection is unwrapped first so the driver's own connection creates the CLOB. Each
 	 * copy is recorded for freeClob.
 	 */
 	private CLOB downloadUpload(Clob blob, Connection conn) throws IOException, SQLException {
 		if (conn instanceof RaptorProxyOJDBCConnection) {
 			conn = (Connection) JDBCProxyUtil.getInstance(this.getClass().getClassLoader()).unwrap(conn);
 		}
         if (blob == null)
			  return null;
		  CLOB tempClob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION); //$NON-NLS-1$
			downloadUploadList.add(tempClob);
			tempClob.open(CLOB.MODE_READWRITE);
			Reader charStream = blob.getCharacterStream(); 
			Writer w = tempClob.setCharacterStream(1L);
			int chunkSize = tempClob.getChunkSize();
			char[] chars = new char[chunkSize];
			int read = 0;
			while ((read = charStream.read(chars, 0, chunkSize)) != -1) {
				w.write(chars, 0, read);
			}
			charStream.close();
			w.flush();
			w.close();
		return tempClob;
 	}
 	
 	
   /**
    * Clears the results of earlier runs. Tables named by a tablename property are dropped and
    * tables named by deleteme are truncated. Failures are ignored, so a first run without existing
    * tables still proceeds.
    */
   private void dropStagingTables(MigrationPlugin plugin) throws CMDLineError {
	    ArrayList<String> dropStageSQL = null;
	    String repositoryName = CMDUtil.getRepositoryConnectionName();
	    m_captureDetails.m_details.getOut().printMessage(Messages.getString("StageInitiated"));		// Initiating Stage
	    dropStageSQL = getDropStageSQL();
	    for (String dropStage:dropStageSQL) {
	    	try {
	    		executeSQL(dropStage,repositoryName,false);
	    	} catch (CMDLineError err) {
	    		//the table probably did not exist so don't worry
	    	}
	    }
   }
   
   /**
    * Sets the context class loader to this class's loader, prepares the environment, verifies the
    * repository and runs the capture.
    */
   @Override
   protected void executeImpl()
         throws CMDLineError {
      Thread.currentThread().setContextClassLoader(CaptureCmd.class.getClassLoader());
      MigrationCmdRunner.setupSQLDeveloper(); 
      
      verifyRepository();
      runCapture(getCaptureDetails());
   }

   /**
    * Runs one statement on the repository connection, then closes and clears both shared statement
    * fields, including any statement another method left there. Failures, including close
    * failures, become a CMDLineError, and each caller decides whether to ignore it.
    */
   private void executeSQL(String dropStageSQL, String repositoryName, boolean throwErrorIfFail) throws CMDLineError {

      try {
    	 Connection conn = Connections.getInstance().getConnection(repositoryName);
    	 if (Connections.getInstance().isOracle(repositoryName)) {
	         this._stmt = conn.createStatement();
	         _stmt.execute(dropStageSQL);
    	 }else {
    		 this._stmtTp = conn.createStatement();
	         _stmtTp.execute(dropStageSQL);	    		 
    	 }
      }catch (Exception e){
    	  throw new CMDLineError("capture", "Problem executing SQL : " + dropStageSQL, e);
      }finally {
           try {
               if (_stmt != null) {
                  _stmt.close();
                  _stmt=null;
                 }
             } catch (Exception e){
                throw new CMDLineError("capture", "Problem closing statement", e);
             }
           try {
               if (_stmtTp != null) {
                  _stmtTp.close();
                  _stmtTp=null;
                 }
             } catch (Exception e){
                throw new CMDLineError("capture", "Problem closing statement", e);
             }
      }
   }
   
	/**
	 * Frees each recorded temporary CLOB and empties the list. A free failure is logged and the
	 * loop continues with the remaining CLOBs.
	 */
	private void freeClob() {
		while(this.downloadUploadList.size() != 0) {
			CLOB tempClob = this.downloadUploadList.remove(0);
			try {
				tempClob.freeTemporary();
			} catch (SQLException sqle) {
				getCmdout().printError(sqle);
				logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, m_serverName + ":freeClob method : " + sqle.getMessage(), STAGE_PULL);
			}
		}
	}
	

   
   //gets bind list with one :xN bind per column, format :x1,:x2,:x3
   private String getBindList(ResultSetMetaData rsmd, int extraBinds) {
	   // The count excludes translate_flag columns. At least one bind is needed, because the final
	   // character is deleted unconditionally; a count of zero makes deleteCharAt throw.
	   StringBuffer bindList = new StringBuffer();
	   int columnCount = getColumnCount(rsmd);
	   for (int i = 1; i <= (columnCount + extraBinds); i++) {
		   bindList.append(":x" + i + ",");
	   }
	   bindList.deleteCharAt(bindList.length()-1);
	   return bindList.toString();
   }
   
   private CaptureDetails getCaptureDetails(){
	   return m_captureDetails;
   }

   /**
    * Counts the columns other than translate_flag, ignoring case, so five columns of which one is
    * translate_flag give 4. insertResultSet binds positions 1 up to this count, which expects
    * translate_flag to come after the copied columns. On a metadata error the value reached so far
    * is returned.
    */
   private int getColumnCount(ResultSetMetaData rsmd) {
	   int columnCount = 0;
	   try {
		   int totalColumns = rsmd.getColumnCount();
		   columnCount = totalColumns;
		   for (int i = 1; i <= totalColumns; i++) {
			   if (rsmd.getColumnName(i).equalsIgnoreCase("translate_flag"))
				   columnCount--;
		   }
	   } catch (SQLException sqle) {
		   getCmdout().printError(sqle);
		   logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, m_serverName + ":getColumnCount method : " + sqle.getMessage(), STAGE_PULL);
	   }
	   return columnCount;
   }
   
   /*Create sql like: (upper(a) = 'A' or upper(a) = 'B')"*/
   private String getConditions(String column,String[] someStrings) {
		// Each value is uppercased, its quotes are doubled, and it is appended right after column.
		// Column "UPPER(name) =" with {"ab","c'd"} gives " (UPPER(name) ='AB' OR UPPER(name)
		// ='C''D') ". An empty array gives " () ".
		StringBuffer predicate = new StringBuffer();
	    predicate.append(" (");
	    for (int i=0; i<someStrings.length; i++) {
	    	String value = someStrings[i].toUpperCase().replace("'", "''");
	    	if (i != 0) {
	    		predicate.append(" OR " + column+"'"+value+"'");
	    	}else {
	    		predicate.append(column+"'"+value+"'");
	    	}
	    }
	    predicate.append(") ");
	   return predicate.toString();  
   }
   
   private long getCurrentDBID() {
	return m_currentDBID;
	}
   
   /**
    * Looks the project up by name only while the id is 0. A missing project leaves the id at 0,
    * and the lookup repeats on the next call. setCurrentServerID can set the id from a generated
    * key instead. Persistence failures surface as IllegalStateException.
    */
   public long getCurrentProjectID() {
		if (0 == m_currentProjectID) {
			MdProject project = null;
			try {
				project = getPersistenceUtility().getNamedProject(getProjectName());
			} catch (PersistenceException pe) {
				throw new IllegalStateException(pe);
			}

			if (null != project) {
				m_currentProjectID = project.getKey().getId();
			}
		}
		return m_currentProjectID;
	}
   
   private long getCurrentServerID() {
	return m_currentServerID;
	}
   
   /**
    * Database list SQL from the definition, with the database filter substituted.
    */
   private String getDatabaseListQuery() throws CMDLineError {
	   ArrayList<KeyValue> wp = new ArrayList<KeyValue>();
		wp.add(new KeyValue("/*DB_WHERE_CLAUSE*/",getDBFilter(getCaptureDetails())));
	   	return getEMManager().getDatabaseListQuery().getSQL(wp);
   }

   /**
    * A -model option takes precedence. Otherwise the model connection name from CaptureWorker is
    * fetched once and cached in m_serverName.
    */
   private String getDB_name() throws CaptureException {
	   if (getModelName() != null) {
		   return getModelName();
	   }
	   if (m_serverName == null) {
		   m_serverName = CaptureWorker.getModelConnectionName();
	   }
	   return m_serverName;
   }
   
   /**
    * Chooses the filter once per instance. A single-database capture matches the last path segment
    * of the source connection's customUrl, a dblist matches the listed names, and otherwise the
    * exclusion list is used. Example: a customUrl ending in /sales gives WHERE UPPER(name) =
    * 'SALES'.
    */
   private String getDBFilter(CaptureDetails captureDetails) throws CMDLineError {
	   if (m_dbFilter == null) {
		   if (captureDetails.isDatabaseCapture()) {
			   Connection conn = CMDUtil.getConnectionFromSimpleName(captureDetails.getSourceName());
			   String qname = Connections.getInstance().getConnectionName(conn);
			   Properties props = Connections.getInstance().getConnectionInfo(qname);
			   String path = (String) props.get("customUrl");
			   // A database capture requires the customUrl property; the text after its last slash
			   // is taken as the database name.
			   int indexOf = path.lastIndexOf('/');
			   String substring = path.substring(indexOf+1);
			   substring = substring.toUpperCase();
			   m_dbFilter = "WHERE UPPER(name) = '" + substring + "' " ;
		   }else if (captureDetails.isDBListSpecified()) {
			    String[] dbNames = captureDetails.getDBList();
				// If the list parses to null, the cache stays null and the filter is recomputed on
				// the next call.
				if (dbNames != null) {
					String predicate = getConditions("UPPER(name) =",dbNames);
					m_dbFilter = " WHERE " + predicate + " ";
				}
		   } else {
				String predicate = getConditions("LOWER(name) <>",excludeDBArray);
				m_dbFilter = " WHERE " + predicate + " ";
		   }
	   }
	   return m_dbFilter;
   }
   
   /**
    * Mirrors the stage DDL list. Each entry yields at most one statement: DROP TABLE when it names
    * a table, truncate when it names a deleteme table. Entries with neither property are skipped.
    */
   private ArrayList<String> getDropStageSQL(){
	   ArrayList<String> sqlDrops = new ArrayList<String>();
	   ArrayList<EMSQL> stageDDL = getEMManager().getStageDDL();
	   for (EMSQL sqlDDL: stageDDL) {
		   String tblName = sqlDDL.getProperty("tablename");
		   if (tblName != null) {
			   sqlDrops.add("DROP TABLE " + sqlDDL.getProperty("tablename"));
		   }else {
			   String delName = sqlDDL.getProperty("deleteme");
			   if (delName != null) {
				   sqlDrops.add("truncate table " + sqlDDL.getProperty("deleteme"));   
			   }
		   }
	   }
	   return sqlDrops;
   }
   
   private EMManager getEMManager() {
	return m_emManager;
}
   
   /**
    * Loads the definition named by the plugin's offline capturer as a resource relative to this
    * class. getResourceAsStream returns null when the resource is not found.
    */
   private InputStream getEnterpriseCaptureDefinition(MigrationPlugin plugin) {
	   String filename = plugin.getOfflineCapturer().getEnterpriseCaptureFileName();
	   return this.getClass().getResourceAsStream(filename);
   }
   
	/**
	 * Lists the databases on the given connection using a local EMManager built from that
	 * connection's plugin, leaving the field m_emManager untouched. Names in excludeDBArray are
	 * dropped. On failure, the names gathered so far are returned after logging.
	 */
	public ArrayList<String> getListOfOnlineSourceDatabases(String qualifiedConnectionName) {
		ArrayList<String> excludeDBs = new ArrayList<String>(Arrays.asList(excludeDBArray));
		ArrayList<String> rtrnVal = new ArrayList<String>();
		InputStream captureDef = null;
		ResultSet rs = null;
		String databaseName = null;
		ArrayList<KeyValue> wp = new ArrayList<KeyValue>();
		try {
			wp.add(new KeyValue("/*DB_WHERE_CLAUSE*/",getDBFilter(getCaptureDetails())));
			Connection conn = Connections.getInstance().getConnection(qualifiedConnectionName);
			captureDef = getEnterpriseCaptureDefinition(MigrationAddin.getPluginForConnection(conn));
			EMManager m_emManager = new EMManager(captureDef);
			this._stmtTp = conn.createStatement();
			rs = this._stmtTp.executeQuery(m_emManager.getDatabaseListQuery().getSQL(wp));
			while (rs.next()) {
				databaseName = rs.getString("CATALOG_NAME");
				if (!excludeDBs.contains(databaseName.toLowerCase())) {
					rtrnVal.add(databaseName);
				}
			}
		} catch (Exception e){
			getCmdout().printError(e);
			logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "getListOfOnlineSourceDatabases method : " + e.getMessage(), STAGE_PULL);
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (this._stmtTp != null) {
					this._stmtTp.close();
				}
			} catch(Exception e) {
				getCmdout().printError(e);
				logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "getListOfOnlineSourceDatabases method : stmt/rs close issue : " + e.getMessage(), STAGE_PULL);
			}
		}
		return rtrnVal;
	}
   
   /**
    * Reads the catalog name and DBID of each source database. Names in excludeDBArray are also
    * dropped in Java, whatever the SQL filter returned. A failure is logged and leaves the map
    * partly filled or empty; when it is empty, no per-database capture runs.
    */
   private HashMap<String,Integer> getListOfSourceDatabasesOnServer(CaptureDetails captureDetails) {
	    ArrayList<String> excludeDBs = new ArrayList<String>(Arrays.asList(excludeDBArray));
	    HashMap<String,Integer> databases = new HashMap<String,Integer>();
	    ResultSet rs = null;
	    String databaseName = null;
	    Integer databaseID = null;
	    try {
			Connection conn = CMDUtil.getConnectionFromSimpleName(captureDetails.getSourceName());
			this._stmtTp = conn.createStatement();
			rs = this._stmtTp.executeQuery(this.getDatabaseListQuery());
			while (rs.next()) {
				databaseName = rs.getString("CATALOG_NAME");
				databaseID = rs.getInt("DBID");
				if (!excludeDBs.contains(databaseName.toLowerCase())) {
					databases.put(databaseName, databaseID);
				}
			}
	    } catch (Exception e){
	    	getCmdout().printError(e);
	    	logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "getListOfSourceDatabasesOnServer method : " + e.getMessage(), STAGE_PULL);
	    }finally {
	         try {
	            if (rs != null) rs.close();
	            if (this._stmtTp != null){ this._stmtTp.close(); this._stmtTp=null;}
	         } catch(Exception e){
	     	   getCmdout().printError(e);
		       logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "getListOfSourceDatabasesOnServer method : rs/stmt close issue : " + e.getMessage(), STAGE_PULL);

	         }
	    }
		return databases;
	}

   private String getModelName() {
	   String modelName = null;
	   modelName =   getCaptureDetails().getModelName();
	   return modelName;
   }
   
   /**
    * Data movers that run once per server, in definition order.
    */
   private ArrayList<EMDataMover> getOneOffs() {
		ArrayList<EMDataMover> dataMovers = new ArrayList<EMDataMover>();
		ArrayList<EMDataMover> tblsToCapture = getEMManager().getStageTableCapture();
		for (EMDataMover dataMover : tblsToCapture) {
			if (!dataMover.isPerDatabaseRequired()) {
				dataMovers.add(dataMover);
			}
		}
		return dataMovers;
   }
   
   /**
    * Stage table that receives a given source table, or null when no mover reads it. Only the
    * summary uses it.
    */
   private String getOracleTableName(String dataMoverName){
	   ArrayList<EMDataMover> tblsToCapture = getEMManager().getStageTableCapture();
	   for (EMDataMover dataMover : tblsToCapture) {
		   if(dataMoverName.equals(dataMover.getSourceQuery().getProperty("source")))
			   return dataMover.getStageInsert().getProperty("target");
	   }
	   return null;
   }
   
   
   //TBD -- perhaps we should cache these?
   private ArrayList<EMDataMover> getPerDatabaseDataMovers(){
	   ArrayList<EMDataMover> dataMovers = new ArrayList<EMDataMover>();
	   ArrayList<EMDataMover> tblsToCapture = getEMManager().getStageTableCapture();
	   for (EMDataMover dataMover : tblsToCapture) {
		   if (dataMover.isPerDatabaseRequired())
			   dataMovers.add(dataMover);
	   }
	   return dataMovers;
   }
   
   private PersistenceUtility getPersistenceUtility() {
		if (null == _persistenceUtility) {
			_persistenceUtility = PersistenceUtility.getInstance(getPersistenceManager());
		}

		return _persistenceUtility;
   }
   
   /**
    * The -project value is checked once. If a project of that name already exists and -append is
    * absent, an error is printed and logged and the process exits with status 1. Without -project,
    * the source connection's RaptorConnectionType property becomes the name. The result is cached.
    */
   private String getProjectName() {
		if (m_projectName == null) {
			CaptureDetails captureDetails = getCaptureDetails();
			m_projectName = captureDetails.getProjectName();
			if (m_projectName != null && !captureDetails.isAppend()) {
				try {
					if (null != getPersistenceUtility().getNamedProject(m_projectName)) {
						getCmdout().printError("That project name is already in use. Please enter a unique name, include the -append to add to an existing project, or do not specify a -project to have the system create the name.");
						this.logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "getProjectName method : " + m_serverName + ":" + getPersistenceUtility().getNamedProject(m_projectName)+" already in use & non unique ", STAGE_PULL);
						System.exit(1);
					}
				} catch (PersistenceException pe) {
					throw new IllegalStateException(pe);
				}
			}
		}
		if (m_projectName != null) {
			return m_projectName;
		}

		String connName = getCaptureDetails().getSourceName();
		String qualifiedConnName = CMDUtil.getQualifiedName(connName);
		Properties props = Connections.getInstance().getConnectionInfo(qualifiedConnName);
		m_projectName = props.getProperty("RaptorConnectionType");
		return m_projectName;
	}



   /**
    * Repository key for a source DBID, or 0 when no databases row produced one.
    */
   private long getRepoDBID(int sourceDBID) {
	   if (m_sourceToRepoDBID.get(sourceDBID) == null) {
		   return 0;
	   }else {
		   return m_sourceToRepoDBID.get(sourceDBID);
	   }
	   
   }
   
   private File getReportFile() throws CMDLineError, FileNotFoundException {
	  String destination = getCaptureDetails().getReportDestination();
	  File path = null;
	  if (destination == null || destination.trim().equals("")){
		  if (destination == null)
			  destination = "";
	  } else {
		  if (!destination.endsWith("/") && !destination.endsWith("\\"))
			  destination += File.separator;
	  }
	  boolean success = false;
	  try { 
		  path = new File(destination);
		  if (!path.exists()) {
			  success = (new File(destination)).mkdirs();
		  }else{
			  success = true;
		  }
		  
	  } catch (Exception e) {
		  throw new CMDLineError("capture","failed to create or find directory:" + destination, e); 
	  }
	  if (!success){
		  throw new FileNotFoundException(destination);
	  }
	  File report = null;
	  try {
		  report = new File(path, "MigrationEstimation_" + getDB_name() + ".xls");
	  } catch (CaptureException e) {
		  e.printStackTrace();
	  }
	  return report;
   }
   
   private String getServerURL() {
	   String serverURL = null;
	   try{
		   Connection conn = CMDUtil.getConnectionFromSimpleName(getCaptureDetails().getSourceName());
		   DatabaseMetaData dmd = conn.getMetaData();
		   serverURL = dmd.getURL();
	   } catch (Exception e) {
		   getCmdout().printError(e.getLocalizedMessage());
		   logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "getServerURL method : " + m_serverName + ":" + e.getMessage(), STAGE_PULL);
	   }
	   return serverURL;
   }
   
   private ArrayList<String> getSourceTableNames() {
	   ArrayList<String> rtrnVal = new ArrayList<String>();
	   ArrayList<EMDataMover> tblsToCapture = getEMManager().getStageTableCapture();
	   for ( EMDataMover dataMover : tblsToCapture) {
		   String sourceTbl = dataMover.getSourceQuery().getProperty("source");
		   if (sourceTbl != null) {
			   rtrnVal.add(sourceTbl);
		   }
	   }
	   return rtrnVal;
   }
   
   /**
    * Copies rows into the repository through the mover's stage insert and returns how many inserts
    * ran. The placeholders cover the bind list, the current ids, the source server URL, the model
    * name and the project; a project id of 0 is written as the SQL literal NULL.
    */
   private int insertResultSet(ResultSet rs, EMDataMover dataMover, CaptureDetails captureDetails) throws CMDLineError {
	  String repositoryName = CMDUtil.getRepositoryConnectionName();
      int numberOfRowsInserted = 0;
      Connection conn = null;
      String sql = null;
      boolean auto = true;
      try {
    	 conn = Connections.getInstance().getConnection(repositoryName);
    	 // Unwrapped so that the Oracle-specific statement casts below operate on the driver
    	 // connection.
    	 if (conn instanceof RaptorProxyOJDBCConnection) {
    			conn = (Connection) JDBCProxyUtil.getInstance(this.getClass().getClassLoader()).unwrap(conn);
    	 }
    	 // The caller's auto-commit setting is saved here and restored in the finally block.
    	 auto = conn.getAutoCommit();
    	 conn.setAutoCommit(true);
    	 ArrayList<KeyValue> wp  = new ArrayList<KeyValue>();
    	 // With no source rows there is no bind list, and the insert then relies on placeholders
    	 // alone.
    	 if (rs != null) {
    		 ResultSetMetaData rsmd = rs.getMetaData();
    		 wp.add(new KeyValue("/*ALLSOURCEBINDS*/",getBindList(rsmd,0)));
    	 }
    	 wp.add(new KeyValue("/*DB_ID*/",""+getCurrentDBID()));
    	 wp.add(new KeyValue("/*SERVER_ID*/",""+getCurrentServerID()));
    	 wp.add(new KeyValue("/*SERVERURL*/",getServerURL()));
    	 String db_name = getDB_name(); 
    	 wp.add(new KeyValue("/*DB_NAME*/",db_name));
    	 String projectID = "NULL";
    	 if (getCurrentProjectID() != 0) {
    		 projectID = getCurrentProjectID() + "";
    	 }
    	 wp.add(new KeyValue("/*PROJECT_ID*/",projectID));
    	 wp.add(new KeyValue("/*PROJECTNAME*/",getProjectName()));
    	 sql = dataMover.getStageInsert().getSQL(wp);
    	 sql = sql.trim();
    	 // hasOUT decides both how the statement is prepared (asking for the OUT columns as
    	 // generated keys) and its commit mode.
    	 if (dataMover.hasOUT()) {
    		 this._stmt = conn.prepareStatement(sql,dataMover.getOUT());
    	 }else {
    		 this._stmt = conn.prepareStatement(sql);
    	 }
    	 ResultSet outResults = null;
    	 // Movers with OUT columns commit each row as it runs and read its generated keys per row.
    	 // The others queue five rows per send with auto-commit off.
    	 if (dataMover.hasOUT()) {
    		conn.setAutoCommit(true);
    	 }else {
    		 conn.setAutoCommit(false);
    		 ((OraclePreparedStatement) this._stmt).setExecuteBatch(5);
    	 }
    	 // Each source row binds columns 1 to N, where N comes from getColumnCount, and CLOB
    	 // values are first copied to temporary repository CLOBs. A failing row is printed and
    	 // logged and the loop moves on, so the returned count covers only rows whose insert call
    	 // ran.
    	 if (rs != null) {
	    	 while(rs.next()) {
	    		 try {
		    		 for (int i=1; i<=getColumnCount(rs.getMetaData()); i++) {
		    			 Object obj = rs.getObject(i);
		    			 if (obj instanceof Clob) {
		    				 ((OraclePreparedStatement) this._stmt).setObject(i,downloadUpload((Clob) obj, conn));
		    			 }else {
		    				 ((OraclePreparedStatement) this._stmt).setObject(i,rs.getObject(i));
		    			 }
		    			 // The inline translator receives the row only for the column named by
		    			 // columnToTranslate and only when analysis was requested, so each row is
		    			 // handed over at most once.
		    			 if(getCaptureDetails().isAnalysisRequired() && requiresTranslation(dataMover,rs.getMetaData().getColumnName(i))) {
		    				 m_inlineSQLTranslator.setTranslationDataMover(dataMover);
		    				 m_inlineSQLTranslator.processSQLObject(rs);
		    			 }
		    		 }
	    			 // When the repository connection is reported closed, the row is neither
	    			 // inserted nor counted.
	    			 if (Connections.getInstance().isConnectionOpen(repositoryName)) {
	        			 ((OraclePreparedStatement) this._stmt).executeUpdate();
		    			 if (dataMover.hasOUT()) {
		    				 outResults = ((OraclePreparedStatement) this._stmt).getGeneratedKeys();
		    				 processOutResult(outResults,dataMover,rs,captureDetails);
		    			 }
	        			 numberOfRowsInserted++;
	    			 } else {
	    				 getCmdout().printError("The connection is closed");
	    			 }
	    		 }catch (Exception e){
	    			 getCmdout().printError(e.getMessage());
	    			 logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "insertResultSet method : " + db_name + ":" + sql + " : " + e.getMessage(), STAGE_PULL);
	    		}
	    	 }
    	}else {
			 // With no source query, a single insert runs, and its generated keys (for example
			 // from the server detail row) are processed against a null source row set.
			 if (Connections.getInstance().isConnectionOpen(repositoryName)) {
				 ((OraclePreparedStatement) this._stmt).executeUpdate();
				 if (dataMover.hasOUT()) {
					 outResults = ((OraclePreparedStatement) this._stmt).getGeneratedKeys();
					 processOutResult(outResults,dataMover,rs,captureDetails);
				 }
				 numberOfRowsInserted++;
			 } else {
				 getCmdout().printError("The connection is closed");
			 }
    	}
      } catch (Exception e) {
    	 getCmdout().printError(e.getLocalizedMessage());
    	 logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "insertResultSet method : " + m_serverName + ":" + sql + " : " + e.getMessage(), STAGE_PULL);
      }finally {
		 // Cleanup runs in this order: auto-commit is restored, any gathered translation text is
		 // flushed, queued batch rows are sent and committed, and only then are the temporary
		 // CLOBs freed, because the batch still referenced them.
		 try {
			 conn.setAutoCommit(auto);
		 } catch (Exception e){
			 
		 }
		 //empty queue of translation tasks
		 if (dataMover.isTranslationRequired())
			 m_inlineSQLTranslator.finished();
		 try {
			 if (!dataMover.hasOUT()) {
				 ((OraclePreparedStatement) _stmt).sendBatch();
				 conn.commit();
			 }
			freeClob();
		} catch (SQLException e2) {
			getCmdout().printError(e2.getLocalizedMessage());
			logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "insertResultSet method : sendBatch/commit/freeClob failed : " + e2.getMessage(), STAGE_PULL);
		}
         try {
            if (_stmt != null) {
               _stmt.close();
               _stmt=null;
            }
         } catch (Exception e){
        	
         }
      }
      return numberOfRowsInserted;
   }
   
	/**
	 * Chooses the repository package by plugin class name: names containing the listed plugin
	 * markers select SS2K5ALLPLATFORM or TDALLPLATFORM, and anything else keeps SYB12ALLPLATFORM.
	 * STAGECAPTURE then receives the project id, the plugin class name, and two boolean literals
	 * for whether a PROJECT_ID option was given and whether analysis was requested. Example:
	 * project 42, no PROJECT_ID and analysis on give {call ? :=
	 * SYB12ALLPLATFORM.STAGECAPTURE(42,'<class>',FALSE,TRUE)}.
	 */
	private long[] kickOffRepositoryCapture() throws CMDLineError {
		String pkgName = "SYB12ALLPLATFORM";
		String analysisRequired = "FALSE";
		String projectID = "FALSE";
		if (getCaptureDetails().isAnalysisRequired()) {
			analysisRequired = "TRUE";
		}
		String currProjectID = getCaptureDetails().get("PROJECT_ID");
		if(currProjectID != null){
			projectID = "TRUE";
		}
		Connection conn = CMDUtil.getConnectionFromSimpleName(m_captureDetails.getSourceName());
		MigrationPlugin p = MigrationAddin.getPluginForConnection(conn);
		if (p.getClass().getName().indexOf("SQLServer2005Plugin") != -1
				|| p.getClass().getName().indexOf("SQLServer2008Plugin") != -1) {
			pkgName = "SS2K5ALLPLATFORM";
		}
		// added to support Teradata
		if (p.getClass().getName().indexOf("Teradata12Plugin") != -1
				|| p.getClass().getName().indexOf("Teradata13Plugin") != -1
				|| p.getClass().getName().indexOf("Teradata14Plugin") != -1) {
			pkgName = "TDALLPLATFORM";
		}

		String repositoryName = CMDUtil.getRepositoryConnectionName();
		String cap = "{call ? := " + pkgName + ".STAGECAPTURE(" + this.getCurrentProjectID() + ",'"
				+ p.getClass().getName() + "'," + projectID + "," + analysisRequired + ")}";
		return performCapture(cap, repositoryName);
	}

   
   /**
    * Prints databaseName..sourceTable for per-database movers and the bare table name otherwise,
    * then adds the count to the per-table totals.
    */
   private void logInsertInformation(int numberOfRows, CaptureDetails captureDetails, String databaseName, String sourceTable, String oracleTable) {
	   String actualSourceTable = null;
	   if (databaseName != null){
		   actualSourceTable = databaseName + ".." + sourceTable;
	   }else {
		   actualSourceTable = sourceTable;
	   }
	   getCmdout().printMessage(" " + Messages.getString("Inserted") + " " + numberOfRows + " " + Messages.getString("RowsFrom") + " " + actualSourceTable + " "+ Messages.getString("Into") + " " + oracleTable);
	   logInsertInformationHistory(numberOfRows, captureDetails, sourceTable, oracleTable);
   }

   /**
    * Totals are keyed by sourceTable alone, so the same source table captured for several
    * databases adds up: 3 rows and then 5 rows give 8. oracleTable does not enter the key.
    */
   private void logInsertInformationHistory(int numberOfRows, CaptureDetails captureDetails, String sourceTable, String oracleTable){
	   String key = sourceTable;
	   if ( m_tableToNumberOfRows.containsKey(key) ) {
		   Integer currentNumberOfRows = m_tableToNumberOfRows.get(key);
		   m_tableToNumberOfRows.remove(key);
		   numberOfRows = currentNumberOfRows + numberOfRows;
	   }
	   m_tableToNumberOfRows.put(key, numberOfRows);
   }
   
	/**
	 * Inserts one STAGE_MIGRLOG row on the repository connection and commits it. Its own failures
	 * are only printed, so logging never throws to the caller.
	 */
	private void logToStage(long serverID, long dbID, long refObjectID, String refObjectType, int severity,
			String logText, String phase) {
		PreparedStatement ps = null;
		String sql = "INSERT INTO STAGE_MIGRLOG(svrid_fk, dbid_gen_fk, ref_object_id, ref_object_type, severity, logtext, phase) VALUES(?,?,?,?,?,?, ?)";
		try {
			String repositoryName = CMDUtil.getRepositoryConnectionName();
			Connection conn = Connections.getInstance().getConnection(repositoryName);
			ps = conn.prepareStatement(sql);
			ps.setLong(1, serverID);
			ps.setLong(2, dbID);
			ps.setLong(3, refObjectID);
			ps.setString(4, refObjectType);
			ps.setInt(5, severity);
			ps.setString(6, logText);
			ps.setString(7, phase);
			ps.executeUpdate();
			conn.commit();
		} catch (Exception e1) {
			getCmdout().printError(e1);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException sqle1) {
				getCmdout().printError(sqle1);
			}
		}
	}
   
   /**
    * Returns null unless an ocp option is given. A path ending in xml, in any case, uses a fixed
    * plugin id, with the file path as the directory. Any other readable file is loaded as
    * properties, with its parent folder as the directory and the plugin id taken from
    * OfflinePluginIdentifier. A missing id, an unknown plugin or a plugin without an offline
    * capturer ends the run with a CMDLineError.
    */
   private long[] offlineCapture(CaptureDetails captureDetails) throws CMDLineError {
	   if (!captureDetails.isOffline()) {
		   return null;
	   }
	   long[] retval = new long[2]; 
		   
	   String filenamePath = captureDetails.getOCP();
	   File ocpFile = new File(filenamePath);
	   String absolutePath = ocpFile.getAbsolutePath();
	   String captureWizardID = null;
	   MigrationPlugin plugin = null;

	    Properties offlineProps = new Properties();
	    FileInputStream inStr = null;
	    String dir = null;
	    String [] dbList = captureDetails.getDBList();
	 
	    if (ocpFile != null) {
	      File ocpInputFile = ocpFile;

	      //If this is an xml file
	      if (absolutePath.toUpperCase().endsWith("XML"))  {
	    	  captureWizardID = "oracle.dbtools.migration.workbench.plugin.MSAccessPlugin";
	    	  dir = absolutePath;
	    	  
	      }
	      else if (ocpInputFile != null && ocpInputFile.canRead()) {
	        try {
	          inStr = new FileInputStream(ocpInputFile);
	        }
	        catch(FileNotFoundException fnfe) {
	          throw new CMDLineError(CMDNAME, MigrationAddinArb.format("ERR_FILE_MISSING",
	                                   ocpInputFile.getName()), fnfe);
	        }

	        try {
	          dir = ocpInputFile.getParent();
	          offlineProps.load(inStr);
	          captureWizardID = offlineProps.getProperty("OfflinePluginIdentifier");
	        }
	        catch(IOException ioe) {
	          String message = MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED",
	                                                    ocpInputFile.getName(),
	                                                    ioe.getMessage());
	            throw new CMDLineError(CMDNAME,message,null);
	          }
	          finally {
	            try {
	              inStr.close();
	            }
	            catch(IOException ioe) {
	             // We are only closing the stream
	            }
	          }
	     }

	      if ((captureWizardID == null) || (captureWizardID.trim().length() == 0)) {
	          String message = MigrationAddinArb.format("ERR_FILE_INVALID_FORMAT",
	                                                  ocpInputFile.getName());
	           throw new CMDLineError(CMDNAME,message,null);
		  }
	      
	      plugin = MigrationAddin.findPlugin(captureWizardID);
	      
	     if (plugin == null) {
	       	String message = MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE");
	       	 throw new CMDLineError(CMDNAME,message,null);
	      }

	    }
	    
	       final OfflineCapturer offlineCapturer = plugin.getOfflineCapturer();

	       if (offlineCapturer == null) {
	         String message = MigrationAddinArb.getString("ERR_OFFLINE_NOT_SUPPORTED");
	         throw new CMDLineError(CMDNAME,message,null);
	       }

	       List<String> userSelectedDatabaseList = null;
	       
	       // Without -dblist, every database that the offline files make available is captured.
	       if( dbList != null )
	           userSelectedDatabaseList = new ArrayList<String>( Arrays.asList( dbList ) );
	       else
	       {
	           String pluginName = ( plugin != null ? plugin.getPlatformName() : "MSAccess" );
	           Collection<String> databasesWeCanCapture = QMWizard.ContextHelper.getAvailableDBListOffline( pluginName, filenamePath );
	           userSelectedDatabaseList = new ArrayList<String>( databasesWeCanCapture );
	       }
	       offlineCapturer.setSelectedDatabaseList( userSelectedDatabaseList );

	       String offlineProject = null;
	       try {
	         // Capture failures are logged and rethrown as CMDLineError. A -project value replaces
	         // the name returned by captureInitialize, and a plugin without its own worker uses
	         // the default OfflineCaptureWorker.
	         offlineProject = offlineCapturer.captureInitialize(dir,offlineProps,new BasicMigrationStorer(getPersistenceManager()));
	         
	         if(offlineProject == null)
	           throw new OfflineCaptureException(new NullPointerException());
	         
	        if (captureDetails.getProjectName() != null) {
	        	offlineProject = captureDetails.getProjectName();
	        }
	 
	         OfflineCaptureWorker worker = plugin.getOfflineCaptureWorker(offlineCapturer ,offlineProject, captureWizardID);

	         if (worker == null) {
	            worker = new OfflineCaptureWorker(offlineCapturer ,offlineProject, captureWizardID);
	         }
	         worker.runCapture();
	         // Only the first slot is filled, with the captured connection's key; the second slot
	         // stays 0.
	         retval[0] = worker.getCapturedConnection().getKey().getId();
	       }
	       catch(Exception e) {
	         MigrationLogUtil.logThrowable(e.getMessage(),Messages.getString("CaptureInitiator.2"),e);
	         Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
	         throw new CMDLineError(CMDNAME,e.getLocalizedMessage(),e);
	       }
	       return retval;
	   
   }
   
   
   
   /**
    * Builds the EMManager and the translator, then drops, recreates and fills the staging tables
    * before calling the repository package. The package call runs only after the staging steps
    * complete without throwing.
    */
   private long[] onlineCapture(CaptureDetails captureDetails) throws CMDLineError {
	   Connection conn = CMDUtil.getConnectionFromSimpleName(captureDetails.getSourceName());
	   MigrationPlugin plugin = MigrationAddin.getPluginForConnection(conn);
	   InputStream enterpriseDefinitionFile = getEnterpriseCaptureDefinition(plugin);
	   try {
			m_emManager = new EMManager(enterpriseDefinitionFile);
		} catch (Exception e) {
			CMDLineError err = new CMDLineError("capture","Problem reading xmlfiles",e);
			throw err;
		}
	   m_inlineSQLTranslator = new InlineSQLTranslator(plugin,m_emManager);
	   try {
		   dropStagingTables(plugin);
		   createStagingTables(plugin);
		   captureIntoStagingTables(captureDetails);
	   } finally {
		   // This releases waitForPackageCreation, also when an earlier step throws.
		   _latch.countDown();
	   }
	   return kickOffRepositoryCapture();
   }
   
   /**
    * Runs the call with a VARCHAR return of the form captureID/projectID: "17/42" gives {17, 42}
    * and marks 17 as the current capture model. Any failure, including a value without a slash, is
    * printed, and each id not yet parsed stays 0.
    */
   private long[] performCapture(String cap, String repositoryName) {
	   	  long projectID = 0;
	   	  long captureID = 0;
	      try {
	         Connection conn = Connections.getInstance().getConnection(repositoryName);
	         MigrationUtils.setOracleDatabaseLongIdentifier(conn, this.getClass().getName());
	         this._stmt = conn.prepareCall(cap);
	         ((OracleCallableStatement) _stmt).registerOutParameter(1,Types.VARCHAR);  
	         m_captureDetails.m_details.getOut().printMessage(Messages.getString("InitiatingCapture"));
	         ((OracleCallableStatement)this._stmt).execute();  
	         String capIDProjID = ((OracleCallableStatement) _stmt).getString(1);
	         int sep = capIDProjID.indexOf("/");
	         String repoServerID = capIDProjID.substring(0, sep);
	         String projID = capIDProjID.substring(sep + 1);
	         captureID = Long.parseLong(repoServerID);
	         projectID = Long.parseLong(projID);
	         m_captureDetails.m_details.setCurrentCaptureModel(repoServerID);
	      } catch (Exception e) {
	    	 getCmdout().printError(e);
	      }finally {
	            try {
	               if (_stmt != null) {
	                  ((OracleCallableStatement) _stmt).close();
	               }
	          } catch (Exception e1){
	        	  getCmdout().printError(e1);
	          } 
	      }
	      return new long[]{ captureID, projectID };
	   }
	   
   
   private void printCapturingServerDetails() {
	   getCmdout().printResult("*** Server Information ***");
   }
   
   /**
    * A table with no recorded count prints as null, while the two translation counters print as 0
    * when absent.
    */
   private void printSummaryInfo() {
	   getCmdout().printResult("********************");
	   getCmdout().printResult("*SUMMARY************");
	   getCmdout().printResult("********************");
	   getCmdout().printResult(m_databaseMap.size() + " source databases metadata captured");
	   ArrayList<String> sourceTableNames = getSourceTableNames();
	   for (String tableName :  sourceTableNames) {
		   getCmdout().printResult(m_tableToNumberOfRows.get(tableName) + " rows inserted from " + tableName + " to " + getOracleTableName(tableName));
	   }
	   Integer numFailed = m_tableToNumberOfRows.get("FAILED TO TRANSLATE");
	   if ( numFailed == null ) {
		   numFailed = 0;
	   }
	   Integer numTranslated = m_tableToNumberOfRows.get("STAGE_TRANSLATEDSQL");
	   if ( numTranslated == null ) {
		   numTranslated = 0;
	   }
	   getCmdout().printResult(numFailed + " SQL Objects failed to translate");
	   getCmdout().printResult(numTranslated + " SQL Objects successfully translated and inserted into STAGE_TRANSLATEDSQL");
   }
   
   /**
    * Maps the source row's dbid column to the generated repository key, so setCurrentDatabaseID
    * can find the key when that database's turn comes.
    */
   private void processOutDatabases(Long generatedKey, ResultSet rs) {
	   try {
		   int sourceDBID = rs.getInt("dbid");
		   m_sourceToRepoDBID.put(sourceDBID, generatedKey);
	   }catch (SQLException sqle1) {
			getCmdout().printError(sqle1);
			logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, m_serverName + ":processOutDatabases method : " + sqle1.getMessage(), STAGE_PULL);
	   }
   }
   
   /**
    * Dispatches on the stage insert target. The listed database tables record a DBID mapping from
    * the first key. STAGE_SERVERDETAIL sets the server and project ids from the first two keys and
    * then applies any PROJECT_ID option. Other targets leave the keys unused.
    */
   private void processOutResult(ArrayList<Long> outKeyValues, EMDataMover dataMover, ResultSet rs, CaptureDetails captureDetails) {
	   	String outName = dataMover.getStageInsert().getProperty("target");
	   	if (outName.equals("STAGE_SYB12_SYSDATABASES")){
	   		processOutDatabases(outKeyValues.get(0), rs);
	   	}else if (outName.equals("STAGE_SS2K5_DATABASES")){
	   		processOutDatabases(outKeyValues.get(0), rs);
	   	}else if (outName.equals("STAGE_TERADATA12_DBASE")){
	   		processOutDatabases(outKeyValues.get(0), rs);
	   	}else if (outName.equals("STAGE_TERADATA12_TVM")){
	   		processOutDatabases(outKeyValues.get(0), rs);
	   	}else if (outName.equals("STAGE_SERVERDETAIL")){
	   		this.setCurrentServerID(outKeyValues);
	   		checkAndUpdateProjectDetail(captureDetails);
	   	}
   }
   
   
   /**
    * Flattens every generated-key row into one list, with one entry per OUT column in order: a
    * single row with server and project columns gives [server, project]. The key result set is
    * always closed here.
    */
   private void processOutResult(ResultSet outResults, EMDataMover dataMover, ResultSet rs, CaptureDetails captureDetails) {
	   try {
    	   ArrayList<Long> outKeyValues = new ArrayList<Long>();
    	   int outColumnCounts =	dataMover.getOUT().length;	
    	   while(outResults.next()) {
    		   for (int outColumnIndex = 1; outColumnIndex <= outColumnCounts; outColumnIndex++) {
    			   outKeyValues.add(outResults.getLong(outColumnIndex));
    		   }
    	   }
    	   processOutResult(outKeyValues, dataMover, rs, captureDetails);
	   } catch(Exception e) {
		   getCmdout().printError(e);
		   logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "processOutResult method : " + m_serverName + ":" + e.getMessage(), STAGE_PULL);
	   }finally {
		   	try {
				if (outResults != null) {
					 outResults.close();
				 }
			 }catch (SQLException sqle1) {
				getCmdout().printError(sqle1);
				logToStage(getCurrentServerID(), getCurrentDBID(), 0, null, 1000, "processOutResult method : close resultset failed " + m_serverName + ":" + sqle1.getMessage(), STAGE_PULL);
			}
	   }
   }
   
   private void reportStartingDatabase(String dbName) {
	   getCmdout().printMessage("*** " + dbName + " ***");
   }
   
   /**
    * True only for the column named by columnToTranslate, ignoring case, and only when the mover
    * is marked as requiring translation.
    */
   private boolean requiresTranslation(EMDataMover dataMover, String columnName) {
	   if (dataMover.isTranslationRequired()) {
		   if (columnName.equalsIgnoreCase(dataMover.getSourceQuery().getProperty("columnToTranslate"))){
			   return true;
		   }
	   }
	   return false;
   }
   
   /**
    * Verifies the repository again, then takes the online path whenever a conn option is present,
    * even if ocp is also given. The returned ids are discarded.
    */
   private void runCapture(CaptureDetails captureDetails) throws CMDLineError {
	   	//Reverify
	   verifyRepository();
	   
	   if (captureDetails.isOnline()) {
	      onlineCapture(captureDetails);
	   }else {
	      offlineCapture(captureDetails);
	   }
   }

   
   private void setCurrentDatabaseID(int dbID){
	   m_currentDBID = getRepoDBID(dbID);
   }
   
   /**
    * Expects at least two keys, server first and project second. With fewer keys, get(1) throws,
    * and processOutResult logs the error.
    */
   private void setCurrentServerID(ArrayList<Long> outKeyValues) {
	   this.m_currentServerID = outKeyValues.get(0);
	   this.m_currentProjectID = outKeyValues.get(1);
   }


   //-- override of signalCancel()
   @Override
   public void signalCancel() {
	   try {
		   if (this._stmt != null) {
			   if(!this._stmt.isClosed()) {
				   this._stmt.cancel();
			   }
		   }
	   } catch(Exception e) {
	   }
	   
	   try {
		   if (this._stmtTp != null) {
			   if(!this._stmtTp.isClosed()) {
				   this._stmtTp.cancel();
			   }
		   }
	   } catch(Exception e) {
	   }
   }
   

   
   //When using Raptor (IDE version), we want to make sure the resources of the worker has been created
   public void waitForPackageCreation() throws InterruptedException {
	   // Blocks until onlineCapture has finished its staging phase; an offline run never releases
	   // it.
	   _latch.await();
   }
   
}
