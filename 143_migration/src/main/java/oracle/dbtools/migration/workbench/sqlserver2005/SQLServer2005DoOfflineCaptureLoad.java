/*
 * Reads the DSML metadata files of an offline SQL Server capture, grouped by database directory,
 * and inserts them through a JDBC connection into SS2K5_ source-model tables. loadSourceModel
 * first has GenerateDSMLFormattedFiles build the directory-to-files table, then loads the MASTER
 * directory with database id 1 and every other directory under the id found in SS2K5_DATABASES,
 * and commits once at the end. Each file is mapped by its unqualified name to a target table and a
 * type-code array from m_tableTypes, then parsed and loaded by MetadataFileParser. Both entry
 * points pass the static encoding setting to GenerateDSMLFormattedFiles.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.plugin.sqlserverofflinecapture.GenerateDSMLFormattedFiles;
import oracle.dbtools.migration.workbench.plugin.sqlserverofflinecapture.MetadataFileParser;
import oracle.dbtools.migration.workbench.plugin.sqlserverofflinecapture.ObjectStatusList;
import oracle.dbtools.migration.workbench.plugin.sqlserverofflinecapture.OracleDatatypeIdentifiers;

/**
 * Loads the DSML files of an offline capture into the source model tables.
 */
public class SQLServer2005DoOfflineCaptureLoad implements
		OracleDatatypeIdentifiers {
	/**
	 * Maps each database directory to its DSML files; it is rebuilt on each loadSourceModel or
	 * convertBcpDumpToXML call and read by populateSourceModel.
	 */
	private HashMap<File, ArrayList<File>> _dbXMLMetadataList = new HashMap<File, ArrayList<File>>();
	private HashMap<File, ObjectStatusList> m_dSMLMap = null;
	private String _currentTableName = null;
	private int _currentDbId = 0;
	public String currValue = "";
	/**
	 * Maps each upper-case target table name to the type-code array handed to MetadataFileParser;
	 * the constructor fills it once.
	 */
	private HashMap<String, String[]> m_tableTypes = new HashMap<String, String[]>();
	private Connection m_conn = null;

	public SQLServer2005DoOfflineCaptureLoad(Connection conn) {
		m_conn = conn;
		populateTableTypes();
	}

	public void loadSourceModel(HashMap<File, ObjectStatusList> dSMLMap)
			throws OfflineCaptureException {
		m_dSMLMap = dSMLMap;
		Statement stmt = null;
		Connection conn = null;
		try {
			conn = m_conn;
			stmt = conn.createStatement();

			// Construct a HashTable whose keys are
			// DBName directories and values are list of DSML XML
			// files contained in the corresponding DBName directory
			_dbXMLMetadataList = new GenerateDSMLFormattedFiles(m_dSMLMap,
					getEncoding()).getDSMLFormattedFilesTable();

			// Item 1: Get MASTER database and its dbId
			File masterDbFile = getDbFile("MASTER");
			// Without a MASTER directory the call fails before anything is loaded.
			if (masterDbFile == null) {
				throw new OfflineCaptureException(new Exception());
			}

			// MASTER is fixed at id 1 and loaded first. Every other directory's id is then looked
			// up in SS2K5_DATABASES on this same connection, after the master pass.
			int masterDbId = 1;
			_currentDbId = masterDbId;

			// Item 1: Fill in the master database data
			populateSourceModel(conn, masterDbFile, masterDbId);
			Set<File> keys = _dbXMLMetadataList.keySet();
			for (File tmpFile : keys) {
				if (tmpFile.getName().equalsIgnoreCase("MASTER"))
					continue;

				// Item 2: Get dbId of the current tmpFile.getName()
				int dbId = getDbId(conn, tmpFile.getName());
				_currentDbId = dbId;

				// An id of 0 means no SS2K5_DATABASES row matched the directory name, so that
				// directory is skipped, not loaded.
				if (dbId == 0)
					continue;

				populateSourceModel(conn, tmpFile, dbId);
			}

			sourceModelIndexCreate(conn);

			// Finish building the source model
			conn.commit();
			try {
				stmt.close();
			} catch (SQLException se2) {
			} // nothing we can do

		} catch (SQLException se) {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException se2) {
			} // nothing we can do

			// Both failure paths close the statement and rethrow the cause wrapped in
			// OfflineCaptureException.
			throw new OfflineCaptureException(se);
		} catch (Exception ex) {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException se2) {
			} // nothing we can do

			throw new OfflineCaptureException(ex);
		}
	}

	/**
	 * Matches the directory's own name against the m_dSMLMap keys, ignoring case; the first match
	 * wins, and null means none matched.
	 */
	File getDbFile(String currentDbName) {
		File masterDbFile = null;
		Set<File> keys = m_dSMLMap.keySet();
		for (File tmpFile : keys) {
			if (tmpFile.getName().equalsIgnoreCase(currentDbName)) {
				masterDbFile = tmpFile;
				break;
			}
		}
		return masterDbFile;
	}

	int getDbId(Connection conn, String tmpDbName) throws OfflineCaptureException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int dbId = 0;
		try {
			// Both sides are upper-cased and the stored name is right-trimmed, so a directory
			// named Sales matches a stored 'SALES   '.
			stmt = conn.prepareStatement(" SELECT database_id FROM SS2K5_DATABASES "
					+ " WHERE UPPER(RTRIM(NAME)) = ? ");
			stmt.setString(1, tmpDbName.toUpperCase());

			rs = stmt.executeQuery();

			while (rs.next()) {
				// there is only one row, if it is more than one, we take the
				// latest
				dbId = rs.getInt(1);
			}
		} catch (SQLException se) {
			throw new OfflineCaptureException(se);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException se2) {
			} // nothing we can do
		}

		return dbId;
	}

	public void populateSourceModel(Connection conn, File tmpFile, int dbId)
			throws OfflineCaptureException {
		try {
			// A directory with no entry yields null here; the loop then throws, and that failure
			// is wrapped like any other.
			ArrayList<File> metaDataFiles = _dbXMLMetadataList.get(tmpFile);
			for (File mdFile : metaDataFiles) {
				_currentTableName = GenerateDSMLFormattedFiles
						.getUnqualifiedName(mdFile.getName());

				String tableTypes[] = getFieldTypes(_currentTableName);

				// Files whose table name has no entry in m_tableTypes are skipped without error.
				if (tableTypes == null)
					continue;

				// Set up for parsing
				MetadataFileParser fparser = new MetadataFileParser(dbId,
						fileToURL(mdFile), _currentTableName);

				// Prepare the statement once for each file
				fparser.createPrepardStatement(conn, tableTypes);

				// Parse and load the table
				fparser.loadData();
			}
		} catch (Exception e) {
			throw new OfflineCaptureException(e);
		}
	}

	/**
	 * Scans the keys ignoring case, so ss2k5_tables finds SS2K5_TABLES. Every key is stored upper
	 * case, so reading again with key.toUpperCase() returns the same entry. An unknown name gives
	 * null.
	 */
	private String[] getFieldTypes(String fileName) {
		String returnTarget[] = null;
		Set keys = m_tableTypes.keySet();
		for (Iterator i = keys.iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (fileName.equalsIgnoreCase(key)) {
				returnTarget = m_tableTypes.get(key.toUpperCase());
				break;
			}
		}
		return returnTarget;
	}

	/**
	 * Registers a type-code array for each SS2K5_ table, and for SS7_SYSPROPERTIES, that a DSML
	 * file can load into; files with other names are skipped by populateSourceModel.
	 */
	private void populateTableTypes() {
		String DATABASETypes[] = { "3", "1", "3" };
		m_tableTypes.put("SS2K5_DATABASES", DATABASETypes);

		String SCHEMATATypes[] = { "3", "1", "1" };
		m_tableTypes.put("SS2K5_SCHEMATA", SCHEMATATypes);

		String TABLEPRIVILEGESTypes[] = { "3", "1", "1",
				"1", "1", "1", "1" };
		m_tableTypes.put("SS2K5_TABLE_PRIVILEGES", TABLEPRIVILEGESTypes);

		String CHECKCONSTRAINTSTypes[] = { "3", "3", "3", "4" };
		m_tableTypes.put("SS2K5_CHECK_CONSTRAINTS", CHECKCONSTRAINTSTypes);

		String COLUMNSTypes[] = { "3", "1", "3", "3",
				"3", "3", "3", "3", "3", "3", "3",
				"3" };
		m_tableTypes.put("SS2K5_COLUMNS", COLUMNSTypes);

		String DATABASEPRINCIPALSTypes[] = { "3", "1", "8",
				"3", "3", "1", "6" };
		m_tableTypes.put("SS2K5_DATABASE_PRINCIPALS", DATABASEPRINCIPALSTypes);

		String DATABASEROLEMEMBERSTypes[] = { "3", "3", "3" };
		m_tableTypes.put("SS2K5_DATABASE_ROLE_MEMBERS",
				DATABASEROLEMEMBERSTypes);

		String FKCOLUMNSTypes[] = { "3", "3", "3", "3",
				"3", "3", "3" };
		m_tableTypes.put("SS2K5_FOREIGN_KEY_COLUMNS", FKCOLUMNSTypes);

		String FKTypes[] = { "3", "1", "3" };
		m_tableTypes.put("SS2K5_FOREIGN_KEYS", FKTypes);

		String IDENTITYCOLUMNSTypes[] = { "3", "3", "3", "3",
				"3", "3" };
		m_tableTypes.put("SS2K5_IDENTITY_COLUMNS", IDENTITYCOLUMNSTypes);

		String INDEXCOLUMNSTypes[] = { "3", "3", "3", "3",
				"3" };
		m_tableTypes.put("SS2K5_INDEX_COLUMNS", INDEXCOLUMNSTypes);

		String INDEXESTypes[] = { "3", "3", "3", "1",
				"3", "3" };
		m_tableTypes.put("SS2K5_INDEXES", INDEXESTypes);

		String OBJECTTypes[] = { "3", "3", "3", "1",
				"8", "3", "3" };
		m_tableTypes.put("SS2K5_OBJECTS", OBJECTTypes);

		String SCHEMASTypes[] = { "3", "3", "1" };
		m_tableTypes.put("SS2K5_SCHEMAS", SCHEMASTypes);

		String SRVPRINCIPALSTypes[] = { "3", "1", "6",
				"8" };
		m_tableTypes.put("SS2K5_SERVER_PRINCIPALS", SRVPRINCIPALSTypes);

		String SQLMODULETypes[] = { "3", "4", "3" };
		m_tableTypes.put("SS2K5_SQL_MODULES", SQLMODULETypes);

		String TABLETypes[] = { "3", "1", "3", "3",
				"8" };
		m_tableTypes.put("SS2K5_TABLES", TABLETypes);

		String TYPETypes[] = { "3", "1", "3", "3" };
		m_tableTypes.put("SS2K5_TYPES", TYPETypes);
		
		String constTypes[] = { "3", "4", "3" };
		m_tableTypes.put("SS2K5_DEFAULT_CONSTRAINTS", constTypes);
		
		String exProps[] = { "3", "3", "3", "1", "1" };
		m_tableTypes.put("SS7_SYSPROPERTIES", exProps);
		
	}

	/**
	 * Turns platform separators into slashes and adds a leading slash, so C:\data\t.xml becomes
	 * /C:/data/t.xml and the URL file:/C:/data/t.xml. A malformed URL ends in an Error.
	 */
	private static URL fileToURL(File file) {
		String path = file.getAbsolutePath();
		String fSep = System.getProperty("file.separator");
		if (fSep != null && fSep.length() == 1)
			path = path.replace(fSep.charAt(0), '/');
		if (path.length() > 0 && path.charAt(0) != '/')
			path = '/' + path;
		try {
			return new URL("file", null, path);
		} catch (MalformedURLException e) {
			System.out
					.println("EXCEPTION :SQLServer2KDisconnSourceModelLoad.fileToURL(): "
							+ e.toString());
			throw new Error("Unexpected MalformedURLException");
		}
	}

	public static void sourceModelIndexCreate(Connection conn)
			throws OfflineCaptureException {
	}

	/**
	 * Runs only the conversion step of loadSourceModel, filling _dbXMLMetadataList without
	 * parsing, loading or committing; failures are printed, not thrown.
	 */
	public void convertBcpDumpToXML(HashMap<File, ObjectStatusList> dSMLMap) {
		m_dSMLMap = dSMLMap;
		Statement stmt = null;
		Connection conn = null;
		try {
			conn = m_conn;
			stmt = conn.createStatement();

			// Construct a HashTable whose keys are
			// DBName directories and values are list of DSML XML
			// files contained in the corresponding DBName directory
			_dbXMLMetadataList = new GenerateDSMLFormattedFiles(m_dSMLMap,
					getEncoding()).getDSMLFormattedFilesTable();

		} catch (SQLException se) {
			se.printStackTrace();
		} catch (OfflineCaptureException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException se2) {
			} // nothing we can do
		}
	}
	
	 public static void setEncoding(String inValue)
	  {
	    m_encoding = inValue;
	  }
	  
	  public static String getEncoding()
	  {
	    return m_encoding;
	  }
	  
	  /**
	   * This one static value is shared by all instances; whatever was last set, possibly null, is
	   * passed to GenerateDSMLFormattedFiles.
	   */
	  private static String m_encoding = null;
}
