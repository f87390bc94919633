/*
 * Writes a plain-text data-load report to a new file named with the current instant, in the script
 * directory or a temporary directory. generateMigrationDataReport first splits the caller's
 * table-to-status map into success and failed-or-cancelled maps, then writes the report;
 * executeDataReport reads only those split maps, so calling it alone sees them empty. With the
 * DBMS scheduler option set, the report lists job names for successful tables; otherwise it lists
 * failed tables and then the MD_REPORT rows read over a locked target connection.
 * executeDataReportForAllOperationIDs writes one DBA_LOAD_OPERATIONS section per schema.table key.
 */
package oracle.dbtools.migration.cloud.report.redshift;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.migration.cloud.core.api.redshift.RedshiftMigrationUIDataInput;
import oracle.dbtools.migration.cloud.core.utils.MigrationConstants;
import oracle.dbtools.migration.cloud.core.utils.MigrationUtilities;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.ConnectionException;

public class RedshiftDataMigrationReport {

	private static final boolean DEBUG = false;
	private Logger migrationGenerateLogger = Logger.getLogger(RedshiftDataMigrationReport.class.getName());
	
	/**
	 * Schema names taken from the UI input's updated deployable-schema list when the report object
	 * is constructed.
	 */
	String[]	m_newDeployableSchemas = null;

	/**
	 * Keeps references to the caller's list and status map rather than copies, so later changes
	 * the caller makes to them show up in the report.
	 */
	public RedshiftDataMigrationReport(RedshiftMigrationUIDataInput redshiftUIData,
										List<String> keysTableName, HashMap<String, String> statusDataLoadTables) {
		super();	
		
		m_redshiftUIData = redshiftUIData;
		m_keysTableNames = keysTableName;
		m_newDeployableSchemas = m_redshiftUIData.getSourceUpdatedDeployableSchemas();
		m_statusDataLoadTables = statusDataLoadTables;
		
		
	}	
	
	/**
	 * Each call creates a new report file; repeating the split is harmless because both maps are
	 * keyed by table name, so entries are overwritten rather than duplicated.
	 */
	public void generateMigrationDataReport() throws SQLException, IOException {
		
		collectSuccessAndFailureTableNames();	
		
		// Execute report from MD_REPORT
		executeDataReport();
	}
	

	public void executeDataReport () throws SQLException, IOException{
		ResultSet result = null;
		Connection connection = null;
		PrintWriter writer = null;
		try {
			Instant timeStamp = Instant.now();
			// Colons in the ISO-8601 instant text are replaced with hyphens so it can be part of a
			// file name; the file is opened before any database access, so it exists even when the
			// query later fails.
			writer = new PrintWriter(new FileWriter(getFileDirectory() + File.separator +
					"redshift_migration_report" + timeStamp.toString().replace(":", "-") + ".txt"));			
			
			writer.write(Utilities.nls("MIGRATION_REPORT_HEADER"));
			writer.write(MigrationUtilities.getLineSeparator());
			writer.write("______________________________________________________________");
			writer.write(MigrationUtilities.getLineSeparator() );
			writer.write(MigrationUtilities.getLineSeparator());
			
			// Scheduler mode reports only job names for successful tables and returns early; the
			// finally block still closes the writer, and no database connection is opened on this
			// path.
			if (m_redshiftUIData.isUseDBMSSchedulerChecked()){
				
				if (m_statusSuccessDataload.size()== 0){
					writer.write(Utilities.nls("MIGRATION_REPORT_NO_JOBS")+ MigrationUtilities.getLineSeparator());
				} else{
					writer.write(Utilities.nls("MIGRATION_REPORT_JOB_SCHEDULER_DESC")+ MigrationUtilities.getLineSeparator());
						String jobName="";
						String[] schemaTableNames  = {"",""};
						
						// HashMap iteration order is unspecified, so entries are not written in
						// the order the caller supplied them.
						for (Map.Entry<String, String> usrNameEntry : m_statusSuccessDataload.entrySet()) {

							String usrname = usrNameEntry.getKey();
							
							writer.write("SCHEMA_NAME.TABLE_NAME : " +  usrname +  MigrationUtilities.getLineSeparator());
							
							// Get the schema and table names
							schemaTableNames = getSchemaAndTableName(usrname);
							// Job name is built from both names, each cut to at most 49 characters
							int length = schemaTableNames[0].length();
							String schemaName = schemaTableNames[0].substring(0, Math.min(length, 49));
							
							length = schemaTableNames[1].length();
							String tableName = schemaTableNames[1].substring(0, Math.min(length, 49));
														
							// For example sales.orders gives SALES_ORDERS, since
							// getSchemaAndTableName uppercases both parts; with both parts cut, a
							// job name is at most 49 + 1 + 49 = 99 characters.
							jobName = schemaName + "_" + tableName;
				
							writer.write("SCHEDULED JOB NAME : " +  jobName +  MigrationUtilities.getLineSeparator()+MigrationUtilities.getLineSeparator());
						}
					}	
				
				writer.write("______________________________________________________________");
				return;
				
			}
			
			
		//**************************FAILED and CANCELLED LOADING************************************************************//
			if (m_statusFailedCancelledDataload.size() > 0){
				
				// Every table whose status did not equal the localized success text lands here, so
				// this section covers failures, cancellations and any other status value.
				writer.write(Utilities.nls("MIGRATION_REPORT_FAILED_OR_CANCELLED") + MigrationUtilities.getLineSeparator());

				for (Map.Entry<String, String> usrNameEntry : m_statusFailedCancelledDataload.entrySet()) {
					String usrname = usrNameEntry.getKey();
					String status = usrNameEntry.getValue();

					writer.write("SCHEMA_NAME.TABLE_NAME : " +  usrname +  MigrationUtilities.getLineSeparator());
					writer.write("STATUS : " + status + MigrationUtilities.getLineSeparator());
				}	
			}
			
	//**************************SUCCESS LOADING************************************************************//
			
			writer.write("______________________________________________________________" + MigrationUtilities.getLineSeparator());
			
			// A connection is obtained from the target connection string and must be locked before
			// use; if the lock is refused, nothing is written after the separator line.
			connection = Connections.getInstance().getUniqueConnection(m_redshiftUIData.getTargetConnectionString());
			if (Connections.getInstance().lock(connection)) {
				result = DBUtil.getInstance(connection).executeOracleQuery(MigrationConstants.generateReportFromMD_REPORT, null);
				
				// isBeforeFirst is false for an empty result, which selects the no-rows message
				// instead of the loop.
				if (result == null || !result.isBeforeFirst() ) {
					writer.write(Utilities.nls("MIGRATION_REPORT_NO_ROWS"));
										
				}else{
					while (result.next()) {
					// Columns are not printed in index order: source schema 4 then target schema
					// 7, source table 5 then target table 8; row counts are read as doubles and
					// rounded, so 1234.0 prints as 1234.
					writer.write("OPERATION ID      : " + result.getInt(1) + MigrationUtilities.getLineSeparator()
							+    "LOGFILE TABLE     : " + result.getString(2) + MigrationUtilities.getLineSeparator()
							+    "BADFILE TABLE     : " + result.getString(3) + MigrationUtilities.getLineSeparator()
							+    "SOURCE SCHEMA     : " + result.getString(4) + MigrationUtilities.getLineSeparator()
							+    "TARGET SCHEMA     : " + result.getString(7) + MigrationUtilities.getLineSeparator()
							+    "SOURCE TABLE      : " + result.getString(5) + MigrationUtilities.getLineSeparator()
							+    "TARGET TABLE      : " + result.getString(8) + MigrationUtilities.getLineSeparator()
							+    "SOURCE TABLE ROWS : " + Math.round(result.getDouble(6)) + MigrationUtilities.getLineSeparator()
							+    "TABLE ROWS LOADED : " + Math.round(result.getDouble(9)) + MigrationUtilities.getLineSeparator()
							+    "ERROR MESSAGE     : " + result.getString(10) + MigrationUtilities.getLineSeparator()
							+    "STATUS            : " + result.getString(11) + MigrationUtilities.getLineSeparator()
							+    "START TIME        : " + result.getTimestamp(12) + MigrationUtilities.getLineSeparator()
							+    "END TIME          : " + result.getTimestamp(13) + MigrationUtilities.getLineSeparator());
					
					writer.write("______________________________________________________________");
					writer.write(MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator());

					}
				}
				
				
			}
			
	//**************************EOF SUCCESS LOADING************************************************************//
			
		} catch (SQLException error) {
			// The result set is closed and the error rethrown unchanged; the finally block below
			// still closes the writer and releases the connection.
			if (result != null) {
				result.close();
			}
			throw error;
		} catch (ConnectionException error) {
			if (result != null) {
				result.close();
			}
			// A ConnectionException is rethrown as an SQLException carrying only its localized
			// message, matching the declared throws clause.
			throw new SQLException(error.getLocalizedMessage());
		} finally {
			if (writer != null) {
				writer.close();
			}
			DBUtil.closeResultSet(result);
			// The connection is unlocked before it is closed, and only when it is still open.
			if (connection != null && !connection.isClosed()) {
				Connections.getInstance().unlock(connection);
				connection.close();
			}
		}

	}
	
	/**
	 * Writes one header and then one section per key in m_keysTableNames, in list order, all into
	 * a single file; each key must hold a schema and a table separated by a dot.
	 */
	public void executeDataReportForAllOperationIDs () throws SQLException, IOException{
		PrintWriter writer = null;
		String[] schemaTableNames  = {"",""};
		
		
		try {
			Instant timeStamp = Instant.now();
			writer = new PrintWriter(new FileWriter(getFileDirectory() + File.separator +
					"redshift_migration_report" + timeStamp.toString().replace(":", "-") + ".txt"));			
			
			writer.write("-- This is a generated Redshift Migration Report file \'redshift_migration_report\' " + System.getProperty("line.separator"));
			writer.write(MigrationUtilities.getLineSeparator() );
		
			writer.write("______________________________________________________________");
			writer.write(MigrationUtilities.getLineSeparator() );
			
			for (int i=0; i < m_keysTableNames.size(); i++) {
				
				schemaTableNames = getSchemaAndTableName(m_keysTableNames.get(i));

				// The shared writer is passed in and written to but not closed by the callee; it
				// is closed only in the finally block here.
				executeDataReportForOperationID(schemaTableNames[0], schemaTableNames[1], writer);
			}
		} finally {
			if (writer != null) {
				writer.close();
			}
		}

		
	}
	
	/**
	 * Opens, locks and releases its own target connection on every call, so a report over many
	 * tables opens one connection per table.
	 */
	public void executeDataReportForOperationID(String schemaName, String tableName, PrintWriter writer) throws SQLException, IOException{
		ResultSet result = null;
		Connection connection = null;
		
		
		try {
			connection = Connections.getInstance().getUniqueConnection(m_redshiftUIData.getTargetConnectionString());
			if (Connections.getInstance().lock(connection)) {
				// The subquery looks up the operation id recorded in MD_REPORT for the target
				// schema and table; if it finds none, the outer query returns no rows and nothing
				// is written for this table.
				String query =  "SELECT id, sid, owner_name, table_name, rows_loaded, logfile_table, badfile_table, status FROM DBA_LOAD_OPERATIONS WHERE id = ( select operation_id from "
						+	     "sqldev_migrepos.MD_REPORT where TARGET_SCHEMA_NAME= '<schemaname>' and TARGET_TABLE_NAME = '<tablename>') ";
				// Names are placed inside SQL string literals, so embedded quotes are doubled
				query = query.replace("<schemaname>", schemaName.replace("'", "''")).replace("<tablename>", tableName.replace("'", "''"));
				

				result = DBUtil.getInstance(connection).executeOracleQuery(query, null);
				
				while (result.next()) {
					writer.write("ID\t      : " + result.getInt(1) + MigrationUtilities.getLineSeparator()
							+   "SID           : " + result.getInt(2) + MigrationUtilities.getLineSeparator()
							+   "OWNER_NAME    : " + result.getString(3) + MigrationUtilities.getLineSeparator()
							+   "TABLE_NAME    : " + result.getString(4) + MigrationUtilities.getLineSeparator()
							+   "ROWS_LOADED   : " + result.getString(5) + MigrationUtilities.getLineSeparator()
							+   "LOGFILE_TABLE : " + result.getString(6) + MigrationUtilities.getLineSeparator()
							+   "BADFILE_TABLE : " + result.getString(7) + MigrationUtilities.getLineSeparator()
							+   "STATUS        : " + result.getString(8) + MigrationUtilities.getLineSeparator());
											
					writer.write("______________________________________________________________");
					writer.write(MigrationUtilities.getLineSeparator() + MigrationUtilities.getLineSeparator());
				}
			}
		} catch (SQLException error) {
			if (result != null) {
				result.close();
			}
			throw error;
		} catch (ConnectionException error) {
			if (result != null) {
				result.close();
			}
			throw new SQLException(error.getLocalizedMessage());
		} finally {
			DBUtil.closeResultSet(result);
			if (connection != null && !connection.isClosed()) {
				Connections.getInstance().unlock(connection);
				connection.close();
			}
		}
		
		
	}
	
	/**
	 * DEBUG is a compile-time false, so this logs nothing; with it true, messages go to this
	 * class's logger at FINEST with a line separator appended.
	 */
	private void traceFlow(String message) {
		if (DEBUG) {
			migrationGenerateLogger.log(Level.FINEST, message + " " + MigrationUtilities.getLineSeparator());
		}
	}
	
	/**
	 * Uses the script directory from the UI input when it is non-null and non-empty; otherwise
	 * /tmp on macOS and the JVM temporary directory elsewhere.
	 */
	private String getFileDirectory() {
		
		if (m_redshiftUIData.getSqlScriptDirectory() != null && 
				!("".equals(m_redshiftUIData.getSqlScriptDirectory()))) {
			return m_redshiftUIData.getSqlScriptDirectory();
		}

		if (MigrationUtilities.isPlatormMacOS()) {
			return "/tmp";
		}
		
		return System.getProperty("java.io.tmpdir");
	}
	
	/**
	 * The delimiter strings hold a backslash plus a dot, and a backslash plus a space, so the
	 * schema is the first word of the first part: "hr sales.emp" yields HR and EMP, and "hr.emp.x"
	 * ignores x. A key with no second part makes nextToken throw NoSuchElementException.
	 */
	public String[] getSchemaAndTableName(String usrname) {
		  String schemaName ="", tableName="";
		  String[] result = {"",""};
		   StringTokenizer st = new StringTokenizer(usrname , "\\.");
		   schemaName = new StringTokenizer(st.nextToken(), "\\ ").nextToken().toUpperCase();
		   result[0] = schemaName;
		   tableName= st.nextToken().toUpperCase() ;
		   result[1] = tableName;
		   
		  
		  return result;
	  }
	
	/**
	 * Fills the IN list of a query for SCHEMA rows of MD_GENERATE with the passed names, as
	 * formatted by Utilities.convertToQuotedCommaSeparatedString; the parameter shadows the field
	 * of the same name.
	 */
	private String getSchemasSelectedScripts(String[] m_newDeployableSchemas) {
		
		  String	selSchemaScriptsQueryTemplate = "SELECT schema_name FROM sqldev_migrepos.MD_GENERATE WHERE OBJECT_TYPE= 'SCHEMA' and schema_name in (<deployable_schemas>)";
		  
		  selSchemaScriptsQueryTemplate = selSchemaScriptsQueryTemplate.replace("<deployable_schemas>", Utilities.convertToQuotedCommaSeparatedString(m_newDeployableSchemas));
		  
		  return selSchemaScriptsQueryTemplate;
			
		}

	/**
	 * Compares each status with the localized success text, and every other value goes to the
	 * failed-or-cancelled map; a null status throws NullPointerException.
	 */
	private void collectSuccessAndFailureTableNames() {
		
		for (Map.Entry<String, String> key: m_statusDataLoadTables.entrySet()) {
			
			String tableName = key.getKey();
			String status = key.getValue();
			
			if (status.equals(Utilities.nls("DATALOAD_SUCCESSS"))) {
				m_statusSuccessDataload.put(tableName, status);
			} else {
				m_statusFailedCancelledDataload.put(tableName, status);
			}
		}
		
	}
	

	// *************************** Instance Data ********************************//
	
	// Operation ID -- DATA LOAD
	private LinkedHashMap<String, Integer> m_operationID = new LinkedHashMap<String, Integer>();
	/**
	 * Supplies the target connection string, the script directory and the scheduler flag that the
	 * report methods read.
	 */
	private RedshiftMigrationUIDataInput m_redshiftUIData = null;
	

	/**
	 * Keys in schema.table form, consumed in list order by executeDataReportForAllOperationIDs.
	 */
	private List<String> m_keysTableNames = new ArrayList<String>();
	
	// Tables and their load status: DATA LOAD ( Success, Cancelled, Failed)
	private HashMap<String, String> m_statusDataLoadTables = new HashMap<String, String>();
	
	/**
	 * Filled by collectSuccessAndFailureTableNames and read only by the failed section of
	 * executeDataReport.
	 */
	private HashMap<String, String> m_statusFailedCancelledDataload = new HashMap<String, String>();
	/**
	 * Successful tables, used in scheduler mode both for the empty check and for building job
	 * names.
	 */
	private HashMap<String, String> m_statusSuccessDataload = new HashMap<String, String>();
	

}
