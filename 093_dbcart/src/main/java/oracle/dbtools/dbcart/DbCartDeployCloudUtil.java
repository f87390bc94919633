/*
 * Builds the fixed export formats used when a cart is deployed to the cloud, checks cart entries
 * before deploy, and offers small helpers for cloud connection details and unique names.
 * validateForDeploy runs the connection, object-type and column-type validators plus a per-entry
 * data-file config check, then merges their findings into one localized message. The validators
 * also clear pre-selection on each entry they reject, and validateFileObject stores import
 * properties on data-file entries, so a check changes the entries it is given. Database checks
 * lock the entry's connection around each query and unlock it in a finally block.
 */
package oracle.dbtools.dbcart;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.dbcart.resources.DbCartResources;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.http.SessionManager;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.core.ImportProperties;
import oracle.dbtools.importer.core.ImportXMLUtil;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.CloudConnectionType;
import oracle.dbtools.raptor.data.ui.DataPreviewGizmo;
import oracle.dbtools.raptor.sftp.SftpUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * Every member is static and the class keeps no fields, so nothing is shared between calls except
 * the state held by the Connections singleton and the entries passed in.
 */
public class DbCartDeployCloudUtil {
	
	/**
	 * Builds a new DDLFormat on each call. The setShow* calls set which option controls are shown:
	 * constraints, referential constraints and triggers are shown; dependencies, alter, segments,
	 * partitioning and tablespace are not. The plain setters then fix the values: constraints and
	 * referential constraints on; schema, segments, partitioning, tablespace, drop and cascade
	 * off.
	 */
	public static DDLFormat getDDLFormat() {
		DDLFormat ddlFormat = new DDLFormat(3);
		ddlFormat.setShowDDLOptionsEnabled(true);

		ddlFormat.setShowDep(false);
		ddlFormat.setShowAlter(false);
		ddlFormat.setShowSegments(false);
		ddlFormat.setShowPartitioning(false);
		ddlFormat.setShowTablespace(false);
		ddlFormat.setShowConstraint(true);
		ddlFormat.setShowRefConstraint(true);
		ddlFormat.setShowTrigger(true);

		ddlFormat.setConstraint(true);
		ddlFormat.setRefConstraint(true);
		ddlFormat.setSchema(false);
		ddlFormat.setSegments(false);
		ddlFormat.setPartitioning(false);
		ddlFormat.setTablespace(false);
		ddlFormat.setDrop(false);
		ddlFormat.setCascade(false);

		return ddlFormat;
	}

	/**
	 * Data format for cart export using the CART base format with the type string "loader",
	 * written to separate data files, with right double enclosure switched on.
	 */
	public static ExtractDataFormat getDataFormat() {
		ExtractDataFormat dataFormat = new ExtractDataFormat(BaseDataFormat.CART, "LOADER".toLowerCase());
		dataFormat.isSeparateDataFile(true);
		dataFormat.isEnclosureRightDouble(true);
		
		return dataFormat;
	}

	/**
	 * Both branches build a compressed, multiple-file target with its default save-as value. They
	 * differ only in the second constructor argument (5 or 6) and in the script and SFTP flags,
	 * which are on when templates are not deployed and off when they are.
	 */
	public static TargetFormat getTargetFormat(boolean deployTemplates) {
		
		TargetFormat targetFormat = null;
		if (!deployTemplates) {
			targetFormat = new TargetFormat(1, 5);
			targetFormat.isCompressed(true);
			targetFormat.setSaveAsType(TargetFormat.MULTIPLE_FILES);
			targetFormat.setSaveAs(targetFormat.getDefaultSaveAs());
			targetFormat.isGenScript(true);
			targetFormat.isSftp(true);
			
		}else {
			targetFormat = new TargetFormat(1, 6);
			targetFormat.isCompressed(true);
			targetFormat.setSaveAsType(TargetFormat.MULTIPLE_FILES);
			targetFormat.setSaveAs(targetFormat.getDefaultSaveAs());
			targetFormat.isGenScript(false);
			targetFormat.isSftp(false);
			
		}
		
		// Settings common to both branches: marked as a cloud deploy, encoding, compression and
		// save-as type controls hidden, UTF8 encoding, target not opened afterwards and control
		// file not made executable.
		targetFormat.isDeployCloud(true);
		targetFormat.setShowEncoding(false);
		targetFormat.setShowCompression(false);
		targetFormat.setShowSaveAsType(false);

		targetFormat.setEncoding("UTF8");

		targetFormat.isOpenTarget(false);
		targetFormat.isExcutableControlFile(false);

		return targetFormat;
	}

	/**
	 * Returns false at the first unsafe character and true otherwise, so an empty string is valid.
	 * A null argument fails in toCharArray, which is why validateTitle tests for null first.
	 * Example: "My Cart" is rejected for its space, while "My_Cart" passes.
	 */
	public static Boolean isValidString(String s) {

        char[] charArray = s.toCharArray();
            
        for (char c : charArray) {
            if (isUnsafe(c)) {
                return false;
            }
        }
           
        return true;
    }
	/**
	 * Code points below 32 or above 128 are always unsafe; inside that range a character is unsafe
	 * only if it is in the punctuation list, which starts with a space. Example: 'é' (233) is
	 * unsafe, while '_' and '-' are allowed.
	 */
	private static boolean isUnsafe(char ch) {
        if (ch > 128 || ch < 32) {
            return true;
        }
        return " %$&+,/:;=?@<>#%*`[]{}|\"\\".indexOf(ch) >= 0;
    }

	/**
	 * All three list validators run over the whole list before any message is built, so every
	 * rejected entry is unselected even when another check also fails. An entry can appear in more
	 * than one section, for example a SYNONYM on a non-Oracle connection is listed under both the
	 * connection and the type headings.
	 */
	public static String validateForDeploy(List<ExtractObject> deployObjects) {
		List<ExtractObject> badConnList = validateConns(deployObjects);
		List<ExtractObject> badTypeList = validateTypes(deployObjects);
		List<ExtractObject> badObjectList = validateObjects(deployObjects);

		StringBuffer badFileSB = new StringBuffer();
		for (ExtractObject eObj : deployObjects) {
			String badFileStr = validateFileObject(eObj);
			if (badFileStr != null) {
				badFileSB.append(badFileStr);
				badFileSB.append("\n");
			}
		}

		// Null tells the caller that every entry passed every check.
		if (badConnList.isEmpty() && badTypeList.isEmpty() && badObjectList.isEmpty() && badFileSB.length() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();

		sb.append(DbCartResources.getString("UNABLE_TO_DEPLOY_OBJECTS_TO_CLOUD") + "\n");

		// Each section lists its entries as schema.object joined by ", ", with the separator reset
		// per section. Example: rejected HR.EMP and HR.DEPT give the heading line followed by
		// "HR.EMP, HR.DEPT".
		String separator = "";
		if (!badConnList.isEmpty()) {
			sb.append(DbCartResources.getString("BAD_CONN_TEXT") + "\n");
			for (ExtractObject eObj : badConnList) {
				sb.append((separator + eObj.getDBObject().getSchemaName() + "." + eObj.getDBObject().getObjectName()));
				separator = ", ";
			}
			sb.append("\n");
		}
		if (!badTypeList.isEmpty()) {
			separator = "";
			sb.append(DbCartResources.getString("BAD_TYPE_TEXT") + "\n");
			for (ExtractObject eObj : badTypeList) {
				sb.append((separator + eObj.getDBObject().getSchemaName() + "." + eObj.getDBObject().getObjectName()));
				separator = ", ";
			}
			sb.append("\n");
		}
		if (!badObjectList.isEmpty()) {
			separator = "";
			sb.append(DbCartResources.getString("BAD_COLUMN_TEXT") + "\n");
			for (ExtractObject eObj : badObjectList) {
				sb.append((separator + eObj.getDBObject().getSchemaName() + "." + eObj.getDBObject().getObjectName()));
				separator = ", ";
			}
			sb.append("\n");
		}
		
		// Data-file messages come last; each already ends with a newline from the loop above, and
		// one more is added after the block.
		if (badFileSB.length() > 0) {
			sb.append(badFileSB.toString());
			sb.append("\n");
		}
		
		if (sb.length() > 0) {
			return sb.toString();
		}else {
			return null;
		}
	}

	/**
	 * Only database-object entries are checked; an entry is rejected and unselected when
	 * Connections does not report its connection as Oracle. Data files and other entries are never
	 * added.
	 */
	public static List<ExtractObject>  validateConns(List<ExtractObject> deployObjects) {
		List<ExtractObject> errorList = new ArrayList<ExtractObject>();
		for (ExtractObject eObj : deployObjects) {
			
			if (!eObj.isTypeDBO()) {
				continue;
			}

			
			BasicDBObject dbObj= eObj.getDBObject();
			Connection conn = dbObj.getConnection();
			if (!Connections.getInstance().isOracle(conn)) {
				errorList.add(eObj);
				eObj.isPreSelected(false);
				continue;
			}
		}
		return errorList;
	}

	/**
	 * Rejects database links, directories, materialized views, materialized view logs and synonyms
	 * on any connection, and on Oracle connections also rejects tables that the dictionary query
	 * finds among external tables.
	 */
	public static List<ExtractObject> validateTypes(List<ExtractObject> deployObjects) {
		List<ExtractObject> errorList = new ArrayList<ExtractObject>();
		
		ResultSet rs = null;
		// TNAME and OWNER are bound per entry from the object's name and schema; a count above
		// zero means the table is an external table.
		String query = "select count(*) from all_external_tables where table_name = :TNAME and OWNER = :OWNER";
		for (ExtractObject eObj : deployObjects) {
			
			if (!eObj.isTypeDBO()) {
				continue;
			}

			
			BasicDBObject dbObj= eObj.getDBObject();
			Connection conn = dbObj.getConnection();
			String objectType = dbObj.getObjectType();
			if (objectType.equals("DATABASE LINK") || objectType.equals("DIRECTORY") ||
					objectType.equals("MATERIALIZED VIEW") || objectType.equals("MATERIALIZED VIEW LOG") || objectType.equals("SYNONYM")) {
				errorList.add(eObj);
				eObj.isPreSelected(false);
				continue;
			}
			if (Connections.getInstance().isOracle(conn) && objectType.equals("TABLE")) {
			
				try {
					Map<String,Object> bindVars = new HashMap<String,Object>();
					bindVars.put("TNAME",  dbObj.getObjectName());
					bindVars.put("OWNER",  dbObj.getSchemaName());
					// When the lock is not obtained the query is skipped and the table is not
					// flagged. The inner finally releases the lock even if the query throws.
					if (Connections.getInstance().lock(conn)) {
						try {
							rs = DBUtil.getInstance(conn).executeQuery(query, bindVars);
							while(rs.next()) {
								if (rs.getInt(1) > 0) {
									errorList.add(eObj);
									eObj.isPreSelected(false);
								}
							}
						} finally {
							Connections.getInstance().unlock(conn);
						}
					}
				} catch (SQLException e) {
					// A failed query is reported through ExceptionHandler and the entry stays
					// unflagged; the loop goes on with the next entry.
					ExceptionHandler.handleException(e);
				} finally {
					DBUtil.closeResultSet(rs);
				}
			}
					
		}
		
		return errorList;
	}

	/**
	 * Rejects Oracle tables with at least one column of type SDO_GEOMETRY, LONG, LONG RAW or
	 * BFILE, counted through the same bind-and-lock pattern as validateTypes.
	 */
	public static List<ExtractObject> validateObjects(List<ExtractObject> deployObjects) {
		List<ExtractObject> errorList = new ArrayList<ExtractObject>();
		ResultSet rs = null;
		String query = "select count(*) from all_tab_cols where table_name = :TNAME and OWNER = :OWNER and (data_type = 'SDO_GEOMETRY' or data_type = 'LONG' or data_type = 'LONG RAW'"
				+ " or data_type = 'BFILE')";
		for (ExtractObject eObj : deployObjects) {
			
			if (!eObj.isTypeDBO()) {
				continue;
			}

			
			BasicDBObject dbObj= eObj.getDBObject();
			Connection conn = dbObj.getConnection();
			if (Connections.getInstance().isOracle(conn)) {
				if (dbObj.getObjectType().equals("TABLE")) {
					try {
						Map<String,Object> bindVars = new HashMap<String,Object>();
						bindVars.put("TNAME",  dbObj.getObjectName());
						bindVars.put("OWNER",  dbObj.getSchemaName());
						if (Connections.getInstance().lock(conn)) {
							try {
								rs = DBUtil.getInstance(conn).executeQuery(query, bindVars);
								while(rs.next()) {
									if (rs.getInt(1) > 0) {
										errorList.add(eObj);
										eObj.isPreSelected(false);
									}
								}
							} finally {
								Connections.getInstance().unlock(conn);
							}
						}
					} catch (SQLException e) {
						ExceptionHandler.handleException(e);
					} finally {
						DBUtil.closeResultSet(rs);
					}
				}
		
			}
		}
		
		return errorList;
	}
	
	/**
	 * Returns null for entries that are not data files and for data files whose config loads;
	 * otherwise returns a message built from ImportResources. On success the entry gains an
	 * ImportProperties set copied from its config file, which is a side effect of validation.
	 */
	public static String validateFileObject(ExtractObject extObj ) {
			
		
		List<Boolean> canImportList = new ArrayList<Boolean>();
		
		if (!extObj.isTypeDataFile()) {
			return null;
		}
		

		File f = new File(oracle.ide.net.URLFileSystem.getPlatformPathName(extObj.getConfigUrl())); // the URL decoded (a folder named with a space is %20 in its path)
		ExitCode xmlExitCode = ExitCode.EXIT_SUCCESS;

		ImportXMLUtil xmlUtil = new ImportXMLUtil();
		xmlUtil.setImport(true);
		try {
			// Any failure to open or parse the config file is turned into a message here, not
			// thrown. The stream is closed whether or not parseXML throws.
			try (FileInputStream fis = new FileInputStream(f)) {
				xmlUtil.parseXML(fis, true);
			}
		} catch (Exception e) {
			return ImportResources.getString("CONFIG_OPEN_ERROR20") + " " + e.getMessage();
		}
		// The config is reconciled against its own file name and the entry's data URL; success and
		// warning both go on to read the properties.
		ExitCode exitCode = xmlUtil.reconcileConfig(f.getName(), extObj.getUrl().toString(), true, true);
		String selectedConfigFile = "";
		switch (exitCode) {
			case EXIT_SUCCESS:
			case EXIT_WARNING:
				break;
			case EXIT_ERROR:
				// The label is chosen by comparing the code's severity with the warning severity.
				// The message has three lines: a header with that label, a line naming the entry's
				// URL, and the exit code's own message.
				String severetyText = exitCode.getSeverity() == ExitCode.EXIT_WARNING.getSeverity() ? ImportResources.getString("EXIT_WARNING_LABEL") : ImportResources.getString("EXIT_ERROR_LABEL");
				return ImportResources.format("CONFIG_OPEN_ERROR22", new Object[] {severetyText}) + "\n"  + ImportResources.format("CONFIG_OPEN_ERROR14", new Object[] {extObj.getUrl()})  + "\n" +  exitCode.getMessage().toString();
			// Every exit code other than success, warning and error is reported with the severe
			// label and a generic second line.
			default:
				String severeText = ImportResources.getString("EXIT_SEVERE_LABEL");
				return ImportResources.format("CONFIG_OPEN_ERROR22", new Object[] {severeText}) + "\n" + ImportResources.getString("CONFIG_OPEN_ERROR23") + "\n" + exitCode.getMessage().toString();
				
		}
				
					
			// Values are copied key by key from the parsed config into a fresh ImportProperties,
			// using the typed getter that matches each key.
			ImportProperties importProperties = new ImportProperties();
			BasicDBObject dbObject = (BasicDBObject)xmlUtil.getPropertyValueObject(ImportKeys.DBOBJECT);
			importProperties.put(ImportKeys.DBOBJECT, dbObject);
	        boolean isSourceOSS = xmlUtil.getPropertyValueBoolean(ImportKeys.IS_SOURCE_OSS);
	        importProperties.put(ImportKeys.IS_SOURCE_OSS, isSourceOSS);
	        // An object-storage source carries a path and a credential; any other source carries
	        // only a local file path.
	        if (isSourceOSS) {
	        	String path = (String)xmlUtil.getPropertyValueObject(ImportKeys.OSS_PATH);
	        	importProperties.put(ImportKeys.OSS_PATH, path);
	        	String ossCredential = (String)xmlUtil.getPropertyValueObject(ImportKeys.OSS_CREDENTIAL);
	        	importProperties.put(ImportKeys.OSS_CREDENTIAL, ossCredential);
	        } else {
	        	String path = (String)xmlUtil.getPropertyValueObject(ImportKeys.FILE_PATH);
	        	importProperties.put(ImportKeys.FILE_PATH, path);
	        }
	        
			LoadFile loadFile = (LoadFile)xmlUtil.getPropertyValueObject(ImportKeys.LOAD_FILE);
			importProperties.put(ImportKeys.LOAD_FILE, loadFile);

			GenericTable table = (GenericTable)xmlUtil.getPropertyValueObject(ImportKeys.TABLE);
			importProperties.put(ImportKeys.TABLE, table);
			
			String tableName = xmlUtil.getPropertyValue(ImportKeys.TABLE_NAME);
			importProperties.put(ImportKeys.TABLE_NAME, tableName);
			
			ImportDataFormat dataFormat = (ImportDataFormat)xmlUtil.getPropertyValueObject(ImportKeys.IMPORT_DATA_FORMAT);
			importProperties.put(ImportKeys.IMPORT_DATA_FORMAT, dataFormat);
			
			
			// The page id is read from the stored data format, so this step needs the config to
			// supply IMPORT_DATA_FORMAT.
			importProperties.put(ImportKeys.PAGEID, dataFormat.getPageId());
			
		    // The preview is built on the config's reader: format set, table initialized, then
		    // populated with preview messages switched off and switched back on afterwards, and
		    // the filled preview is stored under GIZMO.
		    IDataReadable dataSource = xmlUtil.getDataReader();
		    DataPreviewGizmo derivedPreviewGizmo = new DataPreviewGizmo(dataSource);
			derivedPreviewGizmo = new DataPreviewGizmo(dataSource);
			derivedPreviewGizmo.setDataFormat(dataFormat);
			derivedPreviewGizmo.initTable();
			dataSource.showPreviewMessages(false);
			derivedPreviewGizmo.populateDataTable();
			dataSource.showPreviewMessages(true);
			importProperties.put(ImportKeys.GIZMO, derivedPreviewGizmo);
			
			int loadMethod = xmlUtil.getPropertyValueInt(ImportKeys.LOAD_METHOD);
			importProperties.put(ImportKeys.LOAD_METHOD, loadMethod);
			
			String fileName = xmlUtil.getPropertyValue(ImportKeys.STAGING_TABLE_NAME);
			importProperties.put(ImportKeys.STAGING_TABLE_NAME, fileName);
			
			boolean checked = xmlUtil.getPropertyValueBoolean(ImportKeys.DROP_STAGING_TABLE);
			importProperties.put(ImportKeys.DROP_STAGING_TABLE, checked);
			
			checked = xmlUtil.getPropertyValueBoolean(ImportKeys.IS_EXISTING_TABLE);
			importProperties.put(ImportKeys.IS_EXISTING_TABLE, checked);
			
			String tname = xmlUtil.getPropertyValue(ImportKeys.TABLE_NAME);
			importProperties.put(ImportKeys.TABLE_NAME, tname);
			
			importProperties.put(ImportKeys.USE_LOAD_LIMIT, xmlUtil.getPropertyValueBoolean(ImportKeys.USE_LOAD_LIMIT));
			importProperties.put(ImportKeys.LOAD_LIMIT, xmlUtil.getPropertyValueInt(ImportKeys.LOAD_LIMIT));
			
			importProperties.put(ImportKeys.SEND_TO_WORKSHEET, xmlUtil.getPropertyValueBoolean(ImportKeys.SEND_TO_WORKSHEET));
			
			Object fileNames = xmlUtil.getPropertyValueObject(ImportKeys.FILE_COLUMNS);
			importProperties.put(ImportKeys.FILE_COLUMNS, fileNames);
			fileNames = xmlUtil.getPropertyValueObject(ImportKeys.SELECTED_COLUMNS);
			importProperties.put(ImportKeys.SELECTED_COLUMNS, fileNames);

			fileNames = xmlUtil.getPropertyValueObject(ImportKeys.SELECTABLE_COLUMNS);
			importProperties.put(ImportKeys.SELECTABLE_COLUMNS, fileNames);
			
			importProperties.put(ImportKeys.MATCH_BY_TYPE, xmlUtil.getPropertyValueInt(ImportKeys.MATCH_BY_TYPE));
			
			// The load method stored at the LOAD_METHOD key is read back as an Integer and picks
			// which directory settings are copied further down.
			int conn_tab_override = (Integer)importProperties.get(ImportKeys.LOAD_METHOD);

			int nConversionErrors = xmlUtil.getPropertyValueInt(ImportKeys.CONVERSION_ERRORS);
			importProperties.put(ImportKeys.CONVERSION_ERRORS, nConversionErrors);
			
			String style = xmlUtil.getPropertyValue(ImportKeys.DATE_MASK_DATE);
			importProperties.put(ImportKeys.DATE_MASK_DATE, style);
			
			style = xmlUtil.getPropertyValue(ImportKeys.DATE_MASK_TIMESTAMP);
			importProperties.put(ImportKeys.DATE_MASK_TIMESTAMP, style);
			
			style = xmlUtil.getPropertyValue(ImportKeys.DATE_MASK_TIMESTAMPTZ);
			importProperties.put(ImportKeys.DATE_MASK_TIMESTAMPTZ, style);
			
			style = xmlUtil.getPropertyValue(ImportKeys.DATE_MASK_TIMESTAMPLTZ);
			importProperties.put(ImportKeys.DATE_MASK_TIMESTAMPLTZ, style);

			boolean isBlanks = xmlUtil.getPropertyValueBoolean(ImportKeys.IS_BLANK_COLS);
			importProperties.put(ImportKeys.IS_BLANK_COLS, isBlanks);
			
			isBlanks = xmlUtil.getPropertyValueBoolean(ImportKeys.IS_TRUNCATE_COLS);
			importProperties.put(ImportKeys.IS_TRUNCATE_COLS, isBlanks);
			int errorVal = xmlUtil.getPropertyValueInt(ImportKeys.MISSING_FIELDS);
			int emptyRows = xmlUtil.getPropertyValueInt(ImportKeys.NULL_ROWS);
			importProperties.put(ImportKeys.MISSING_FIELDS, errorVal);
			importProperties.put(ImportKeys.NULL_ROWS, emptyRows);
			importProperties.put(ImportKeys.USE_REJECT_LIMIT, xmlUtil.getPropertyValueBoolean(ImportKeys.USE_REJECT_LIMIT));
			importProperties.put(ImportKeys.REJECT_LIMIT, xmlUtil.getPropertyValueInt(ImportKeys.REJECT_LIMIT));
			int trim = xmlUtil.getPropertyValueInt(ImportKeys.TRIM);
			importProperties.put(ImportKeys.TRIM, trim);
			
			boolean onchecked = xmlUtil.getPropertyValueBoolean(ImportKeys.IS_COPY_LOG);
			importProperties.put(ImportKeys.IS_COPY_LOG, onchecked);
			onchecked = xmlUtil.getPropertyValueBoolean(ImportKeys.IS_COPY_BAD);
			importProperties.put(ImportKeys.IS_COPY_BAD, onchecked);
			onchecked = xmlUtil.getPropertyValueBoolean(ImportKeys.IS_DROP_BAD_AND_LOG);
			importProperties.put(ImportKeys.IS_DROP_BAD_AND_LOG, onchecked);
			boolean use_val = xmlUtil.getPropertyValueBoolean(ImportKeys.USE_VALIDATE);
			importProperties.put(ImportKeys.USE_VALIDATE, use_val);
			int val_val = xmlUtil.getPropertyValueInt(ImportKeys.VALIDATE_LIMIT);
			importProperties.put(ImportKeys.VALIDATE_LIMIT, val_val);
			
			String dir = xmlUtil.getPropertyValue(ImportKeys.CHARNUMCHARACTERS);
			importProperties.put(ImportKeys.CHARNUMCHARACTERS, dir);
			boolean isSet = xmlUtil.getPropertyValueBoolean(ImportKeys.IS_GENERATE_CHARSET);
			importProperties.put(ImportKeys.IS_GENERATE_CHARSET, isSet);
			String charset = xmlUtil.getPropertyValue(ImportKeys.CHARSETVAL);
			importProperties.put(ImportKeys.CHARSETVAL, charset);
			
			// Update dir out values
			if (conn_tab_override == 4) {
				String badDirName = xmlUtil.getPropertyValue(ImportKeys.BADDIRNAME);
				importProperties.put(ImportKeys.BADDIRNAME, badDirName);
				String logDirName = xmlUtil.getPropertyValue(ImportKeys.LOGDIRNAME);
				importProperties.put(ImportKeys.LOGDIRNAME, logDirName);

	            boolean gendirPanelFlag = xmlUtil.getPropertyValueBoolean(ImportKeys.USEGENDIR);
	            importProperties.put(ImportKeys.USEGENDIR, gendirPanelFlag);
	            String gendirValueStr = xmlUtil.getPropertyValue(ImportKeys.GENDIR);
	            importProperties.put(ImportKeys.GENDIR, gendirValueStr);
	            
	          //Get line separator string 
	            String fileOutNewLineStr = xmlUtil.getPropertyValue(ImportKeys.FILEOUTNEWLINE);
	            importProperties.put(ImportKeys.FILEOUTNEWLINE, fileOutNewLineStr);
			}
			
			// Load methods 2 and 3 copy the directory path, the Oracle directory name and the use
			// flag plus directory name for bad, log and discard files. Any other method copies
			// neither block.
			if (conn_tab_override == 2 || conn_tab_override == 3) {
				String dirPath = xmlUtil.getPropertyValue(ImportKeys.DIRPATH);
				importProperties.put(ImportKeys.DIRPATH, dirPath);
				String dirName = xmlUtil.getPropertyValue(ImportKeys.ORADIRNAME);
				importProperties.put(ImportKeys.ORADIRNAME, dirName);
				checked = xmlUtil.getPropertyValueBoolean(ImportKeys.USEBADFILE);
				importProperties.put(ImportKeys.USEBADFILE, checked);
				dirName = xmlUtil.getPropertyValue(ImportKeys.ORABADDIRNAME);
				importProperties.put(ImportKeys.ORABADDIRNAME, dirName);
				checked = xmlUtil.getPropertyValueBoolean(ImportKeys.USELOGFILE);
				importProperties.put(ImportKeys.USELOGFILE, checked);
				dirName = xmlUtil.getPropertyValue(ImportKeys.ORALOGDIRNAME);
				importProperties.put(ImportKeys.ORALOGDIRNAME, dirName);
				checked = xmlUtil.getPropertyValueBoolean(ImportKeys.USEDISCARDFILE);
				importProperties.put(ImportKeys.USEDISCARDFILE, checked);
				dirName = xmlUtil.getPropertyValue(ImportKeys.ORADISCARDDIRNAME);
				importProperties.put(ImportKeys.ORADISCARDDIRNAME, dirName);

			}
			
			// Storing the properties on the entry is the only success result; returning null makes
			// validateForDeploy add no text for this entry.
			extObj.setImportProperties(importProperties);
		return null;
	}
	
	/**
	 * Returns a message when the title is null or empty, another when it holds any character
	 * isUnsafe rejects, and null when it is usable.
	 */
	public static String validateTitle(String title) {
		if (title==null || title.equals("")) {
			return DbCartResources.getString("NULL_TITLE_MESSAGE");
		}

		if (!isValidString(title)) {
			return DbCartResources.getString("BAD_TITLE_MESSAGE");
		} else {
			return null;
		}
	}
	
	/**
	 * A null or empty name yields one message; any exception thrown by Connections.getConnection
	 * yields another, formatted with the name. Null means the connection opened.
	 */
	public static String validateCloudConn(String cloudConn) {
		
		if (cloudConn == null || cloudConn.length() == 0) {
			return DbCartResources.getString("XML_CONN_ERROR_MESSAGE2");
		}
		try {
			Connections.getInstance().getConnection(cloudConn, true);
		}catch(Exception e) {
			return DbCartResources.format("XML_CONN_ERROR_MESSAGE1", cloudConn);
		}
		return null;
	}
	
	/**
	 * False for a null name; otherwise the answer comes from Connections.isOracle.
	 */
	public static boolean isPdbCloud(String conn) {
		if (conn != null) {
			return Connections.getInstance().isOracle(conn);
		}else {
			return false;
		}
	}
	
	/**
	 * Same rule as the name-based overload, applied to an open connection.
	 */
	public static boolean isPdbCloud(Connection conn) {
		if (conn != null) {
			return Connections.getInstance().isOracle(conn);
		}else {
			return false;
		}
	}
	
	/**
	 * SFTP details exist only for schema-service connections with session info held by the cloud
	 * session manager; every other case returns null.
	 */
	public static SessionInfo.SftpInfo getSftpInfo(String cloudConn) {
		SessionInfo.SftpInfo sftp = null;
		if(SftpUtil.isSchemaServiceConnection(cloudConn)) {
			SessionManager sManager = CConnections.getInstance(CloudConnectionType.getInstance());
			SessionInfo sinfo = sManager.getConnectionInfo(cloudConn);
	        if (sinfo != null) {
	        	sftp = sinfo.getSftpInfo();
	        }
		}
		
		return sftp;
	}
	/**
	 * Delegates directly to SftpUtil for the object-storage details of the named connection.
	 */
	public static SessionInfo.OssInfo getOssInfo(String cloudConn) {
		return SftpUtil.getOssInfo(cloudConn);
	}

	/**
	 * Appends "_" and the current local time to the base. The "ssssss" part pads seconds to six
	 * digits and milliseconds are not included, so two calls within the same second give the same
	 * name. Example: "CART" at 14:03:45 gives "CART_" followed by the yyMMdd date, "_" and
	 * "1403000045".
	 */
	public static String getTempName(String baseString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmssssss");
	    StringBuilder stringBuilder = new StringBuilder(sdf.format(new Date()));
	    return baseString + "_" +stringBuilder;
	}
}
