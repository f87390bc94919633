/*
 * Runs the anonymous PL/SQL block that a DataPumpModel generated, binding its inputs by name and
 * reading back the job name and error log. When waiting is requested, it then copies the job's log
 * file into the tool log. execSql is the entry point: it debug-logs the generated SQL and binds,
 * calls prepared, then localizes and logs the returned output binds. prepared holds the connection
 * lock for the whole run and executes only after the tool log flushes. If the log file cannot be
 * read, it falls back to querying the job's last status line. The model's validity flag is shared
 * state: any failed log flush clears it, and execSql returns it.
 */
package oracle.dbtools.extension.datapump.executors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.extension.datapump.DataPumpQuery;
import oracle.dbtools.extension.datapump.DataPumpResources;
import oracle.dbtools.extension.datapump.common.DataPumpModel;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Parser;
import oracle.dbtools.transfer.location.OracleDbDirectoryLocation;
import oracle.jdbc.OracleCallableStatement;

/**
 * Executor Class for Data Pump. This carries out execution of the anonymous PL/SQL Block held
 * by the model.
 * 
 */
public class DataPumpExecutor {

	/**
	 * Constructor takes the model as here the PL/SQL comes from methods in the model.
	 * 
	 * @param model
	 *            - DataPumpModel created from the commmand
	 */
	public DataPumpExecutor (DataPumpModel model) {
		// The executor keeps only this reference; the connection, arguments, generated SQL, binds
		// and logger are all read from it on each call.
		_model = model;
	}

	/**
	 * Prepares and executes the PL/SQL behind a lock and logs the output binds. Exceptions are
	 * logged as informational messages.
	 * 
	 * @return - whether the model is still valid : note log is in current ToolLogger always.
	 */
	public boolean execSql () {
		// The process start and end markers are paired by the same verbose-or-debug test below, so
		// they either both appear or neither does.
		if (_model.isVerbose() || _model.isDebug()) {
			_model.getToolLogger().logProcessStart(DataPumpResources.getString("DP_EXEC"));
		}
		try {
			doDebug(DataPumpResources.format("DPEXEC_GENSQL", _model.getGenSql()));
			Map<String, String> genBinds = _model.getGenBinds();
			Set<String> keys = genBinds.keySet();
			for (String key : keys) {
				doDebug(DataPumpResources.format("DPEXEC_BINDS", key, genBinds.get(key)));
			}
			// These names are registered as VARCHAR out parameters wherever they occur in the
			// parsed block, and only they can appear as keys in the returned map.
			ArrayList<String> outBinds = new ArrayList<String>();
			outBinds.add("jobnameout");
			outBinds.add("errorlogout");
			Map<String, String> outputBinds = prepared(_model.getGenSql(), _model.getGenBinds(),
					outBinds);
			keys = outputBinds.keySet();
			for (String key : keys) {
				if (key.equals("errorlogout") && outputBinds.get(key) != null) {
					String beforeReplace = outputBinds.get(key);
					// The error log text carries placeholder tokens such as
					// ":DPEXEC_SUCCESS_WITH_INFO:", which are swapped for their localized resource
					// strings before the text is logged.
					String afterReplace = beforeReplace.replace(":DPEXEC_DATAPUMP_OPERATION_STATUS:",
							DataPumpResources.get("DPEXEC_DATAPUMP_OPERATION_STATUS")).replace(
							":DPEXEC_SUCCESS_WITH_INFO:",
							DataPumpResources.get("DPEXEC_SUCCESS_WITH_INFO"));
					outputBinds.put(key, afterReplace);
				}
				// jobnameout is logged with a "Jobname = " prefix, and a null errorlogout is
				// skipped; any other key would be shown as an informational message.
				if (key.equals("jobnameout")) {
					if (outputBinds.get(key) != null) {
						_model.getToolLogger().log("Jobname = " + outputBinds.get(key));
					}
				} else if (key.equals("errorlogout") && outputBinds.get(key) != null) {
					_model.getToolLogger().log(outputBinds.get(key));
				} else if (key.equals("errorlogout") && outputBinds.get(key) == null) {
					// if nothing in errorlogout do nothing
				} else {
					doDebugDisplay(DataPumpResources.format("DPEXEC_OUTPUT_BINDS", key,
							outputBinds.get(key)));
				}
			}
			if (_model.isVerbose() || _model.isDebug()) {
				_model.getToolLogger().logProcessEnd();
			}
		} catch (Exception e) {
			// Any exception from preparing, executing or logging is reported here instead of
			// propagating, so the return value depends only on the flush below.
			doDebugDisplay(e.getLocalizedMessage());
		}
		// A failed flush of the tool log marks the model invalid, and that flag is what the caller
		// receives.
		if (!_model.ToolLoggerFlushLog()) {
			_model.isValid(false);
		}
		return _model.isValid();
	}

	/**
	 * This prepares and executes the datapump PL/SQL code from the model. SQL exceptions are
	 * logged and whatever output binds were read so far are returned. Does not contain any script
	 * lines but uses ToolLogger directly
	 * 
	 * @param plsqlBlock
	 *            - anonymous block code
	 * @param inBinds
	 *            - map of bind name to value
	 * @param outBinds
	 *            - list of names of binds that are _read_from_after_ run
	 * @return - output binds
	 */
	private Map<String, String> prepared(String plsqlBlock, Map<String, String> inBinds,
			ArrayList<String> outBinds) {
		Connection conn = _model.getConn();
		Map<String, String> output = new HashMap<String, String>();
		// Pending messages are flushed before touching the database; if that fails, the model is
		// marked invalid and an empty map is returned.
		if (!_model.ToolLoggerFlushLog()) {
			_model.isValid(false);
			return output;
		}
		boolean amILocked = false;
		OracleCallableStatement prepare = null;
		try {
			// The lock serializes use of the shared connection. If it is not granted, an empty map
			// is returned without any message, and the finally block leaves the lock alone.
			amILocked = LockManager.lock(conn);
			if (!amILocked) {
				return output;
			}
			// some of these get used later so define here
			String log = inBinds.get("FILENAME_LOG");
			String logDir = inBinds.get("DIRECTORY_LOG");

			prepare = (OracleCallableStatement) conn.prepareCall(plsqlBlock);
			// The parser returns bind occurrences in text order, so the list index plus one is the
			// JDBC parameter position, and a name repeated in the block is bound at each position.
			ArrayList<Bind> binds = Parser.getInstance().getBinds(plsqlBlock, true);
			doDebug(DataPumpResources.format("DPEXEC_BINDS_PARSED", binds.size(), inBinds.size(),
					outBinds.size()));
			for (int i = 0; i < binds.size(); i++) {
				doDebug(DataPumpResources.format("DPEXEC_BINDS_PARSED_INDIVIDUAL", binds.get(i)
						.getName()));
				// This is diagnostic only: a bind that is neither supplied nor read back is
				// reported in debug output and left unset.
				if (inBinds.get(binds.get(i).getName()) == null
						&& !outBinds.contains(binds.get(i).getName())) {
					doDebug(DataPumpResources.format("DPEXEC_BINDS_PARSED_NOT_SET", binds.get(i)
							.getName()));
				}
			}
			// now the input (we pass to code)
			for (int i = 0; i < binds.size(); i++) {
				// A bind whose name is both an in-bind and an out-bind gets a value here and is
				// also registered below, which makes it an IN OUT parameter.
				for (String key : inBinds.keySet()) {
					if (key.equals(binds.get(i).getName())) {
						prepare.setString(i + 1, inBinds.get(key));
						doDebug(DataPumpResources.format("DPEXEC_BINDS_BIND_SET", i + 1, key));
						break;
					}
				}
			}
			// and now those we read back from code
			for (int i = 0; i < binds.size(); i++) {
				for (String outputBind : outBinds) {
					if (outputBind.equals(binds.get(i).getName())) {
						prepare.registerOutParameter(i + 1, Types.VARCHAR);
						doDebug(DataPumpResources.format("DPEXEC_BINDS_OUTPUT_BIND_SET", i + 1, outputBind));
						break;
					}
				}
			}

			// The monitoring hints are formatted from the user's jobname argument, not from the
			// jobnameout value the block returns.
			String jobName = (String) _model.getArgs().get("jobname");
			_model.getToolLogger().log(DataPumpResources.get("DPEXEC_INITIATING"));
			String timeZoneVersion = getTimeZoneVersion();
			if (timeZoneVersion != null) {
				_model.getToolLogger().log(DataPumpResources.format("DPEXEC_TIMEZONE_FILE_VERSION", timeZoneVersion));
			}
			if (_model.isArgTrue("verbose") || !_model.isArgTrue("wait")) {
				_model.getToolLogger().log(DataPumpResources.format("DPEXEC_CHECK_STATUS",
						MessageFormat.format(DataPumpQuery.getQuery("datapumpStatus", _model.getConn()).trim()+System.lineSeparator(), jobName)));
				_model.getToolLogger().log(DataPumpResources.format("DPEXEC_LAST_LINE",
						MessageFormat.format(DataPumpQuery.getQuery("datapumpLastLine", _model.getConn()).trim()+";"+System.lineSeparator(), jobName, jobName)));
			}
			_model.getToolLogger().log(DataPumpResources.format("DPEXEC_LOG_LOCATION", logDir + ":" + log));
			if (_model.isArgTrue("verbose")) {
				// The query's line endings are normalized in two steps, so "\r\n" first becomes
				// "\n" and then a single platform separator rather than two.
				String nl = System.getProperty("line.separator");
				_model.getToolLogger().log(DataPumpResources.format("DPEXEC_GET_PERCENT",
						MessageFormat.format(DataPumpQuery.getQuery("datapumpPercentComplete", _model.getConn()).trim().replace("\r\n", "\n").replace("\n", nl)+nl, jobName)));
			}

			// The block executes only if the pending messages flushed; otherwise the model is
			// marked invalid and nothing runs.
			if (_model.ToolLoggerFlushLog()) {
				prepare.executeUpdate();
				// get the bind outputs that were flagged for output
				for (int i = 0; i < binds.size(); i++) {
					// Out values are read from the same positions registered before execution,
					// taking the first matching name for each position.
					for (String outputBind : outBinds) {
						if (outputBind.equals(binds.get(i).getName())) {
							// outputBind is key in output
							output.put(outputBind, prepare.getString(i + 1));
							break;
						}
					}
				}
				doDebug(DataPumpResources.format("DPEXEC_WAIT", String.valueOf(_model.getArgs().get("wait"))));
				String completedJobName = output.get("jobnameout");
				boolean genWait = false;
				if (_model.isArgTrue("wait")) {
					genWait = true;
				}
				boolean failed = true;
				// The log is read only when waiting is requested and both the file name and
				// directory were supplied; otherwise control goes straight to the fallback check.
				if (genWait && log != null && logDir != null) {
					OracleDbDirectoryLocation location = new OracleDbDirectoryLocation(conn);
					PreparedStatement preparedStmt = null;
					ResultSet resultSet = null;
					BufferedReader reader = null;
					InputStream logStream = null;
					Clob inClob = null;
					Clob resultClob = null;
					Blob logBlob = null;
					BufferedOutputStream logOut = null;
					OracleCallableStatement callStmt = null;
					try {
						// convert to clob
						String call = DataPumpQuery.getQuery("datapumpBlobToClob", conn);
						callStmt = (OracleCallableStatement) conn.prepareCall(call);
						callStmt.registerOutParameter(1, Types.CLOB);
						callStmt.registerOutParameter(3, Types.INTEGER);
						logStream = location.asInputStream(Paths.get(logDir + "/" + log), 0L, 0L);
						logBlob = conn.createBlob();
						inClob = conn.createClob();
						
						// The file is copied in 100-byte chunks into the BLOB from position 1, the
						// first JDBC LOB position. The stream is flushed before binding so the
						// BLOB holds the whole file.
						logOut = new BufferedOutputStream(logBlob.setBinaryStream(1L));
						BufferedInputStream bis = new BufferedInputStream(logStream);
						int bufSize = 100;
						byte[] theBuff = new byte[bufSize];
						int i = 0;
						while ((i = bis.read(theBuff)) != -1) {
							logOut.write(theBuff, 0, i);
						}
						logOut.flush();
						callStmt.setClob(1, inClob);
						callStmt.setBlob(2, logBlob);
						callStmt.execute();
						resultClob = callStmt.getClob(1);
						int back = callStmt.getInt(3);
						if (back != 0) {
							throw new SQLException(DataPumpResources.get("DPEXEC_LOB_ERROR"));
						} else {
							reader = new BufferedReader(resultClob.getCharacterStream());
							StringBuilder soFar = new StringBuilder("");
							// readLine strips line terminators, so each line gets the platform
							// separator appended again before the whole text is logged at once.
							while (true) {
								String line = reader.readLine();
								if (line == null) {
									break;
								}
								soFar.append(line).append(System.lineSeparator());
							}
							_model.getToolLogger().log(soFar.toString());
							failed = false;
						}
						// Returning here still runs this finally block and the outer one, so the
						// LOBs are freed, the statement is closed, the lock is released and the
						// log is flushed.
						return output; // all good
					} catch (IOException e) {
						// I/O and SQL failures are only debug-logged here; failed stays true, so
						// the last-line fallback below runs.
						doDebug(e.getMessage());
					} catch (SQLException e) {
						doDebug(e.getMessage());
					} finally {
						// closes with ignored exceptions
						try {
							if (logOut != null) {
								logOut.close();
							}
						} catch (IOException e) {
							doDebug(e.getMessage());
						}
						try {
							if (logBlob != null) {
								logBlob.free();
							}
						} catch (SQLException e) {
							doDebug(e.getMessage());
						}
						try {
							if (resultClob != null) {
								resultClob.free();
							}
						} catch (SQLException e) {
							doDebug(e.getMessage());
						}
						try {
							if (inClob != null) {
								inClob.free();
							}
						} catch (SQLException e) {
							doDebug(e.getMessage());
						}
						try {
							if (logStream != null) {
								logStream.close();
							}
						} catch (IOException e) {
							doDebug(e.getMessage());
						}
						try {
							if (resultSet != null) {
								resultSet.close();
							}
						} catch (SQLException e) {
							doDebug(e.getMessage());
						}
						try {
							if (reader != null) {
								reader.close();
							}
						} catch (IOException e) {
							doDebug(e.getMessage());
						}
						try {
							if (preparedStmt != null) {
								preparedStmt.close();
							}
						} catch (SQLException e) {
							doDebug(e.getMessage());
						}
						try {
							if (callStmt != null) {
								callStmt.close();
							}
						} catch (SQLException e) {
							doDebug(e.getMessage());
						}
						try {
							if (location != null) {
								location.close();
							}
						} catch (IOException e) {
							doDebug(e.getMessage());
						}
					}
				}
				// This is also reached when waiting was requested but the log name or directory
				// was missing, as long as the block returned a non-empty job name.
				if (failed && genWait && completedJobName != null && !completedJobName.equals("")) { // log file could not be read
					DBUtil current = DBUtil.getInstance(conn);
					current.getLastException(); // reset as there may be some left over from a previous
												// operation
					Map<String, String> assertbinds = new HashMap<String, String>();
					assertbinds.put("NAME", completedJobName);
					// The first query checks the job name with a NAME bind. Any error from it is
					// taken to mean the master table cannot be queried, which is reported before
					// returning.
					String displayCompleted = current.executeReturnOneCol(
							DataPumpQuery.getQuery("datapumpAssertObjectName", conn),assertbinds);
					SQLException se = current.getLastException();
					if (se != null) { // master table can't be queried
						_model.getToolLogger().log(DataPumpResources.format("DPEXEC_MASTER_TABLE", completedJobName));
						return output;
					}
					// The completed job name fills both placeholders of the last-line query. A
					// null result with a recorded error is rethrown to the outer catch, which logs
					// it as informational.
					displayCompleted = current.executeReturnOneCol(MessageFormat.format(
							DataPumpQuery.getQuery("datapumpLastLine", conn),completedJobName,completedJobName));
					if (displayCompleted == null) {
						se = current.getLastException();
						if (se != null) {
							throw se; // should go to catch below
						}
					}
					_model.getToolLogger().log(displayCompleted);
				}
			} else {
				_model.isValid(false);
			}
		} catch (SQLException e) {
			// SQL errors end up here; the returned map holds whatever out binds were read before
			// the failure.
			doDebugDisplay(e.getLocalizedMessage());
		} finally {
			if (prepare != null) {
				try {
					prepare.close();
				} catch (SQLException e) {
					doDebug(e.getMessage());
				}
			}
			// Unlocking happens only when this call acquired the lock, and any exception from it
			// is ignored so the final flush still runs.
			if (amILocked) {
				try {
					LockManager.unlock(conn);
				} catch (Exception e) {
				}
			}
			if (!_model.ToolLoggerFlushLog()) {
				_model.isValid(false);
			}
		}
		return output;
	}

	/**
	 * Row 0 of the result is never used as a value. With exactly two rows, the version is row 1,
	 * column 0. With more rows, each value from row 1 on is prefixed by a line separator, so rows
	 * A and B give "\nA\nB". A SQL error or a non-String value yields null.
	 */
	private String getTimeZoneVersion () {
		String timeZoneFileVersion = null;
		try {
			String query = DataPumpQuery.getQuery("datapumpTimezoneVersion", _model.getConn());
			if (query != null) {
				List<List<?>> theList = executeReturnListOfList(query, null);
				if (theList != null && theList.size() == 2 && theList.get(1).get(0) instanceof String) {
					timeZoneFileVersion = (String) theList.get(1).get(0);
				} else if (theList != null && theList.size() >= 2 && theList.get(1).get(0) instanceof String) {	
					for (int i = 1; i < theList.size(); i++) {
						timeZoneFileVersion = (timeZoneFileVersion == null ? "" : timeZoneFileVersion)
								+ System.lineSeparator() + (String) theList.get(i).get(0);
					}
				}
			}
		} catch (SQLException e) {
			// silently go on 
		}
		return timeZoneFileVersion;
	}

	/**
	 * This returns null when the lock is not granted, which getTimeZoneVersion treats as no
	 * version. DBUtil records errors rather than throwing, so the recorded exception is rethrown
	 * while the finally block still releases the lock.
	 */
	private List<List<?>> executeReturnListOfList (String query, Map<String, String> binds)
			throws SQLException {
		List<List<?>> rtn = null;
		if (LockManager.lock(_model.getConn())) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(_model.getConn());
				rtn = dbUtil.executeReturnListofList(query, binds);
				SQLException e = dbUtil.getLastException();
				if (e != null) {
					throw e;
				}
			} finally {
				LockManager.unlock(_model.getConn());
			}
		}
		return rtn;
	}

	/**
	 * Messages are logged only when the model is in debug mode.
	 */
	private void doDebug (String msg) {
		if (_model.isDebug()) {
			_model.getToolLogger().log(msg);
		}
	}

	/**
	 * Unlike doDebug, this always logs, wrapping the text in the informational message format.
	 */
	private void doDebugDisplay (String msg) {
		_model.getToolLogger().log(DataPumpResources.format("DPEXEC_INFORMATIONAL_MESSAGE", msg));
	}

	private DataPumpModel _model;
}
