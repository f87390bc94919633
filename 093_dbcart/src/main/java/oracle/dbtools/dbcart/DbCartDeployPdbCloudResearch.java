/*
 * Copies table data into a destination database, choosing per object between a cloud load through
 * object storage and a row-by-row copy. The choice comes from the load method set on the instance
 * and, in auto mode, from a row count taken by getRelativeSize and compared with INSERT_LIMIT. The
 * cloud path fills an ImportProperties map with the target connection, schema, table, storage
 * path, credential and data format, then starts ImportGenDbmsCloud. The row-by-row path hands each
 * object to a DataMover. The cloud location, credential and data format should be set before
 * databaseCopyData runs, since the cloud path reads them.
 */
package oracle.dbtools.dbcart;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.readers.DataReaderUtils;
import oracle.dbtools.raptor.data.writers.ImportGenDbmsCloud;
import oracle.dbtools.raptor.data.writers.ImportWriteStream;
import oracle.dbtools.raptor.databasecopy.CopyPanelArb;
import oracle.dbtools.raptor.databasecopy.DbCartCopy;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.dialogs.databasecopy.DatabaseCopyArb;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.export.data.DataMover;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

public class DbCartDeployPdbCloudResearch extends DbCartCopy {
	/**
	 * Selects which path each object takes; an unset _loadMethod is 0, so auto mode is the
	 * default.
	 */
	public static final int METHOD_AUTO = 0;
	public static final int METHOD_CLOUD_LOAD = 1;
	public static final int METHOD_INSERT = 2;

	public static final int INSERT_LIMIT = 10000;

	private int _loadMethod;
	private String _cloudLocation;
	/**
	 * Passed unchanged as the object storage credential for every cloud load.
	 */
	private String _credential;

	private ExtractDataFormat _dataFormat;
	/**
	 * Only assigned by the lazy default in the cloud path; it supplies the encoding of the shared
	 * import log stream.
	 */
	private TargetFormat _targetFormat;

	public void setLoadMethod(int loadMethod) {
		_loadMethod = loadMethod;
	}

	public void setCloudLocation(String location) {
		_cloudLocation = location;
	}

	public void setCredential(String credential) {
		_credential = credential;
	}

	public void setDataFormat(ExtractDataFormat dataFormat) {
		_dataFormat = dataFormat;
	}

	protected String getELoggerName() {
		return DbCartAddinArb.getString("DEPLOY_CLOUD_TOOL");
	}

	/**
	 * Runs the destination DDL lists around the data copy. The two pre-copy lists and the final
	 * list run only when truncation is requested, and the list with type 3 always runs after the
	 * copy.
	 */
	public void databaseCopyData() {
		// truncate destination if requested
		if (isTruncateData()) {
			getExtractListAndExecuteDDL(7, 104, getDestinationConn());
			getExtractListAndExecuteDDL(5, 104, getDestinationConn());
		}

		getExtractListAndCopyData(8, getSourceConn(), getDestinationConn(), 0);

		getExtractListAndExecuteDDL(3, 0, getDestinationConn());

		if (isTruncateData()) {
			getExtractListAndExecuteDDL(6, 104, getDestinationConn());
		}
	}

	// list type 8: large tables are loaded through object storage, small ones are copied row by row
	@Override
	protected void getExtractListAndCopyData(int listType, Connection srcConn, Connection tarConn, int eventCode) {
		if (listType != 8) {
			super.getExtractListAndCopyData(listType, srcConn, tarConn, eventCode);
			return;
		}

		// Always true here, so every row-by-row object is moved.
		boolean m_moveData = true;
		ImportWriteStream m_logWr = null;
		String m_insertFilter = null;

		ImportGenDbmsCloud cloudLoader;
		String ossPath;
		GenericTable genericTable;

		List<ExtractObject> list = m_listModel.getList(listType, new int[] {103});
		long sz = 0;
		int rs = 0;
		try {
			for (ExtractObject extractObject : list) {
				checkCancelled();
				DBObject dbObject = extractObject.getDBObject();
				String finalWhere = extractObject.getFinalWhere();
				// Cloud path when the method is METHOD_CLOUD_LOAD or any value other than
				// METHOD_INSERT and METHOD_AUTO, or in auto mode when the count reaches the limit.
				// For example, 25000 rows goes to the cloud, while 9999 rows goes to DataMover.
				if (_loadMethod != METHOD_INSERT && (_loadMethod != METHOD_AUTO || getRelativeSize(dbObject, finalWhere) >= DbCartDeployPdbCloudResearch.INSERT_LIMIT)) {
					log(" ");
					log("*************************************************************");
					log("We should do cloud load for me! " + dbObject.getObjectName());
					setProg(DbCartAddinArb.getString("EXTRACT_PROGRESS") + " " + dbObject.getObjectName());
					long start = System.currentTimeMillis();

					ImportProperties properties = null;
					if (!extractObject.isTypeDBO()) {
						properties = extractObject.getImportProperties();
					} else {
						properties = new ImportProperties();
					}
					cloudLoader = new ImportGenDbmsCloud(properties);
					flushLog();
					// One write stream is created per call and shared by every cloud-loaded object
					// that follows.
					if (m_logWr == null) {
						// Falls back to a default TargetFormat when none has been set.
						if (_targetFormat == null) {
							_targetFormat = new TargetFormat();
						}
						m_logWr = new ImportWriteStream(getELoggerName(), _targetFormat.getEncoding());
					}
					properties.put(ImportKeys.IMPORT_WRITE_STREAM, m_logWr);
					cloudLoader.putWriteStream(m_logWr);
					// Read before the property is forced to true further down, so the original
					// value decides whether a local file and storage path must be prepared.
					boolean isOss = properties.getValueBoolean(ImportKeys.IS_SOURCE_OSS);

					File f = null;
					String ext = "csv";
					long fin = 0;
					if (extractObject.isTypeDBO()) {
						extractObject.setListModel(m_listModel);
						extractObject.isExtractMetaData(false);

						// Forces CSV on the shared data format and list model, which also affects
						// later objects in this call.
						_dataFormat.setFormat(BaseDataFormat.CSV);
						m_listModel.setDataFormat(_dataFormat);
						
						final String fileName = DataReaderUtils.getTempName(dbObject.getObjectName()) + "." + ext;
						TargetFormat targetFormat = new TargetFormat();
						targetFormat.setSaveAsType(0);
						targetFormat.setSaveAs(fileName);
						// Joins location and file name with exactly one slash: a location ending
						// in "dir/" gets the name appended directly, while "dir" gets "dir/" plus
						// the name.
						if (_cloudLocation.endsWith("/"))
							ossPath = _cloudLocation + fileName;
						else
							ossPath = _cloudLocation + "/" + fileName;

						ExportAPI exportAPI = new ExportAPI();
						exportAPI.setTargetFormat(targetFormat);
						exportAPI.setExtractListModel(m_listModel);
						if (targetFormat.getSaveAsType() == 4) {

						}
						f = new File(fileName);
						try {
							// File.length returns 0 when the file does not exist, so the logged
							// size can be 0.
							sz = f.length();
						} catch (Exception e) {
						}
						// A nonzero fin marks that an export step ran, which later enables the
						// size and extract-time log lines.
						fin = System.currentTimeMillis();
					} else {
						// Imported files keep their own format extension; a source already in
						// object storage uses its URL as the path unchanged.
						if (!isOss) {
							// load file information
							LoadFile loadFile = (LoadFile) properties.get(ImportKeys.LOAD_FILE);
							f = new File(loadFile.getName());
							ext = ((ImportDataFormat) properties.get(ImportKeys.IMPORT_DATA_FORMAT)).getFormat();
							final String fileName = DataReaderUtils.getTempName(loadFile.getShortName()) + "." + ext;
							if (_cloudLocation.endsWith("/"))
								ossPath = _cloudLocation + fileName;
							else
								ossPath = _cloudLocation + "/" + fileName;
						} else {
							ossPath = extractObject.getUrl().toString();
						}
					}
					
					long pstart = 0;
					// Local work happens only when there is a local file, meaning a table export
					// or a non-storage import file.
					if (extractObject.isTypeDBO() || !isOss) {
						setProg(DbCartAddinArb.getString("PUT_PROGRESS") + " " + dbObject.getObjectName());
						checkCancelled();
						FileInputStream in = new FileInputStream(f);
						pstart = System.currentTimeMillis();
						try {
							in.close();
						} catch (Exception e2) {
							Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e2.getMessage());
						}
						// Only the temporary export file of a table object is removed;
						// user-supplied import files stay in place. If delete throws, the file is
						// scheduled for removal at JVM exit.
						if (extractObject.isTypeDBO()) {
							try {
								f.delete();
							} catch (Exception e2) {
								Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e2.getMessage());
								try {
									f.deleteOnExit();
								} catch (Exception e3) {
									Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e2.getMessage());
								}
							}
						}
					}

					checkCancelled();

					// Points the load at the existing destination table, identified by connection
					// name, destination schema and table name.
					String tarCn = Connections.getInstance().getConnectionName(tarConn);
					properties.put(ImportKeys.CONNECTION_NAME, tarCn);
					properties.put(ImportKeys.TABLE_NAME, dbObject.getObjectName());
					final String tarSchema = getDestinationSchemaName();
					properties.put(ImportKeys.OBJECT_SCHEMA, tarSchema);

					URL url_nav = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", tarCn, null, tarSchema, "TABLE"), dbObject.getObjectName());
					DBObject tarObj = new DBObject(url_nav);
					properties.put(ImportKeys.DBOBJECT, tarObj);
					properties.put(ImportKeys.IS_EXISTING_TABLE, true);
					
					genericTable = new GenericTable();
					genericTable.setTableName(dbObject.getObjectName());
					
					// From here the loader always reads from ossPath with the configured
					// credential, whatever the source was.
					properties.put(ImportKeys.IS_SOURCE_OSS, true);
					properties.put(ImportKeys.OSS_CREDENTIAL, _credential);
					properties.put(ImportKeys.OSS_PATH, ossPath);

					ImportDataFormat df = null;
					// Mirrors the delimiter, terminator and enclosures of the format used for
					// export, so the file is parsed the same way it was written.
					if (extractObject.isTypeDBO() ) {
						final ImportDataFormat importDataFormat = new ImportDataFormat(BaseDataFormat.CART, ext);
						importDataFormat.setDelimiter(_dataFormat.getDelimiter());
						importDataFormat.setRecordTerminator(_dataFormat.getRecordTerminator());
						importDataFormat.setEnclosureLeft(_dataFormat.getEnclosureLeft());
						importDataFormat.setEnclosureRight(_dataFormat.getEnclosureRight());
						df = importDataFormat;
						properties.put(ImportKeys.IMPORT_DATA_FORMAT, df);
						properties.put(ImportKeys.MISSING_FIELDS, 0);
					}
					properties.put(ImportKeys.LOAD_METHOD, 5);
					
					// Turns off validation, staging-table drop, and copying of log and bad files
					// for this load.
					properties.put(ImportKeys.USE_VALIDATE, false);
					properties.put(ImportKeys.USE_VALIDATE_LIMIT, false);
					properties.put(ImportKeys.VALIDATE_LIMIT, 0);
					properties.put(ImportKeys.DROP_STAGING_TABLE, false);

					properties.put(ImportKeys.IS_COPY_LOG, false);
					properties.put(ImportKeys.IS_COPY_BAD, false);
					properties.put(ImportKeys.IS_DROP_BAD_AND_LOG, false);
					
					cloudLoader.start();
					long st = System.currentTimeMillis();
					
					long del = 0;
					if (extractObject.isTypeDBO() || !isOss) {
						setProg(DbCartAddinArb.getString("DELETE_PROGRESS") + " " + dbObject.getObjectName());
						del = System.currentTimeMillis();
					}
					long pfin = System.currentTimeMillis();

					// Each phase time is the difference between consecutive timestamps. For
					// example, with start 1000, fin 1400 and pstart 1500, extract time is 400 and
					// put time is 100. LOAD_TIME covers the whole object.
					if (fin != 0) {
						log(DbCartAddinArb.format("EXTRACT_SIZE", sz) + getTerm());
						log(DbCartAddinArb.format("EXTRACT_TIME", fin - start) + getTerm());
					}
					if (pstart != 0) {
						// With no export, fin is 0, so the time is measured from start instead.
						log(DbCartAddinArb.format("PUT_TIME", pstart - (fin != 0 ? fin : start)) + getTerm());
					}
					log(DbCartAddinArb.format("COPY_TIME", st - pstart) + getTerm());
					if (del != 0) {
						log(DbCartAddinArb.format("DELETE_TIME", del - st) + getTerm());
					}
					log(DbCartAddinArb.format("LOAD_TIME", pfin - start) + getTerm());
					flushLog();
					// Skips the row-by-row code, so an object is never loaded both ways.
					continue;
				}

				// The mover reads from the object's own source connection rather than the srcConn
				// parameter. Views are skipped only after the mover is created.
				DataMover mover = new DataMover(extractObject.getSourceConn(), tarConn, m_ignoreAllErrors);

				mover.setLogFile(m_out);

				String dbot = dbObject.getObjectType();
				if (dbot.equalsIgnoreCase("VIEW")) {
					continue;
				}
				setProg(DatabaseCopyArb.getString("MOVING_DATA") + " " + dbObject.getObjectName());
				// The rs flag makes lineStart run once per call, before the first moved object.
				if (rs == 0) {
					lineStart();
					rs = 1;
				}
				log(CopyPanelArb.getString("MOVING_DATA_MESSAGE") + dbObject.getObjectName());

				if (m_moveData) {
					boolean ok = mover.move(dbObject, extractObject.getColumns(), null, finalWhere, m_insertFilter, eventCode, true);
					// A failed move cancels the whole operation and returns, leaving later objects
					// unprocessed.
					if (!ok) {

						cancel();
						checkCancelled();
						return;
					}
				}
				lineEnd();
			}
		} catch (Exception e) {
			// Any exception thrown inside the loop ends processing of the remaining objects and is
			// logged as a warning with its top stack frame as the message.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	public static final String countRows1 = "select count(*) from ";
	public static final String countRows2 = " where rownum < INSERT_LIMIT";

	/**
	 * Counts the rows of the object that match the given where text, using the object's own
	 * connection. For example, schema HR, table EMP and where text "where x > 1" give a count(*)
	 * query over the quoted HR.EMP with that clause appended after a space.
	 */
	public int getRelativeSize(DBObject dbo, String where) {
		String sql = null;
		String schema = dbo.getSchemaName();
		// A null or empty schema adds no prefix; otherwise the quoted schema and a dot go before
		// the table name.
		if (schema == null) {
			schema = "";
		} else if (!schema.isEmpty()) {
			schema = DBUtil.addDoubleQuote(schema) + ".";
		}
		sql = DbCartDeployPdbCloudResearch.countRows1 + schema + DBUtil.addDoubleQuote(dbo.getObjectName()) + " " + where;

		String count = "0";
		// lock for source connection
		Connection connection = dbo.getConnection();
		boolean locked = false;
		try {
			// The query runs only if the connection lock is obtained. If it is not, count stays
			// "0", so auto mode chooses the row-by-row path.
			locked = Connections.getInstance().lock(connection);
			if (locked) {
				count = DBUtil.getInstance(connection).executeReturnOneCol(sql, Collections.EMPTY_MAP);
			}
		} finally {
			// Unlock runs only when the lock was taken.
			if (connection != null && locked) {
				Connections.getInstance().unlock(connection);
			}
		}

		int relativeSize = 0;
		// A null result from the query is treated as 0 rows.
		if (count!= null) {
			relativeSize = Integer.valueOf(count);
		}
		return relativeSize;
	}

}
