package oracle.dbtools.raptor.hadoop.execute;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.datatools.DataToolsResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.hadoop.ui.HadoopWizArb;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.i18n.util.LocaleMapper;

/**
 * Runs the external table tool of the SQL connector for HDFS on the cluster's host, over the SSH
 * session of the wizard: it creates an external table of the database over files of HDFS (or,
 * tested, only shows the DDL it would run; by the staging method, a staging external table whose rows
 * then go into the table), and describes, drops or publishes such a table. The
 * script sets the tool's properties (table, directory, data paths, the text files' fields, terminator
 * and enclosures, their character set, a record terminator other than the line feed, the columns' types, lengths and masks as the column page set them, a Hive source's
 * partition filter, connection or wallet); the
 * database password reaches the tool through the shell's environment, not the script.
 */
public class OSCHExec extends HadoopExec {
	/** What the tool does with the table. */
	public enum Action {
		ACTION_CREATE("-createTable"), ACTION_DESCRIBE("-describe"), ACTION_DROP("-drop"), ACTION_PUBLISH("-publish");

		private final String _option;

		Action(String option) {
			_option = option;
		}
	}

	private static final String TOOL = "hadoop jar ${OSCH_HOME}/jlib/orahdfs.jar oracle.hadoop.exttab.ExternalTable";
	private static final String PASSWORD_VARIABLE = "OSCH_DB_PASSWORD";
	private static final String SEP = " \\" + NEW_LINE;

	private String _script;
	private String _ddl;

	@Override
	public ExitCode start(oracle.dbtools.raptor.hadoop.core.HadoopProperties hProps) {
		_logPrefix = "osch_";
		_cancel = false;
		_script = null;
		_ddl = null;
		ExitCode code = super.start(hProps);
		openLog(true);
		return code;
	}

	/** The script of the action (what the Script tab shows). */
	public void doScriptUtility(Action action) {
		_script = getScript(action, false);
	}

	/** Runs the action's script on the host; its output goes to the log. */
	public ExitCode doExecUtility(Action action) {
		if (_script == null) {
			doScriptUtility(action);
		}
		return run(_script);
	}

	/** Runs the table's creation without executing its DDL: the DDL the tool prints is kept. */
	public ExitCode doTest() {
		_script = getScript(Action.ACTION_CREATE, true);
		ExitCode code = run(_script);
		_ddl = _exitCode == ExitCode.EXIT_SUCCESS ? _lastOutput : null;
		return code;
	}

	/** Creates the external table; by the staging method, the staging one, whose rows then go into the table. */
	@Override
	public ExitCode doExec() {
		_script = getScript(Action.ACTION_CREATE, false);
		ExitCode code = run(_script);
		if (code == ExitCode.EXIT_SUCCESS && isStaging()) {
			code = load();
		}
		closeLog();
		showResult();
		return code;
	}

	public void finish() {
		closeLog();
	}

	public String getScript() {
		return _script;
	}

	/** The DDL the last test printed, or null. */
	public String getDDL() {
		return _ddl;
	}

	private String _lastOutput;

	private ExitCode run(String script) {
		log(HadoopWizArb.format("OSCH_EXEC_STEP_START", script));
		if (_session == null) {
			_exitCode = ExitCode.EXIT_ERROR;
			log(HadoopWizArb.getString("HOST_REQUIRED"));
			return _exitCode;
		}
		Map<String, String> env = new HashMap<String, String>();
		String password = HadoopUtils.getOraclePass(_hProps);
		if (password != null) {
			env.put(PASSWORD_VARIABLE, password);
		}
		ScriptOutput out = HadoopUtils.executeScript(_session, script, env);
		_lastOutput = out.stdout;
		log(getFormattedOutput(out));
		_exitCode = out.rc == 0 ? ExitCode.EXIT_SUCCESS : ExitCode.EXIT_ERROR;
		log(HadoopWizArb.getString(_exitCode == ExitCode.EXIT_SUCCESS ? "OSCH_EXEC_SUCCESS" : "OSCH_EXEC_FAIL"));
		return _exitCode;
	}

	private boolean isStaging() {
		return Integer.valueOf(3).equals(_hProps.get(ImportKeys.LOAD_METHOD)); // the method page's code of the staging external table
	}

	/** The staging table's rows into the table (a new one made of them), then the staging table dropped when asked. */
	private ExitCode load() {
		String table = getTableName();
		String staging = qualify((String) _hProps.get(ImportKeys.STAGING_TABLE_NAME));
		String columns = "*";
		if (_hProps.get(ImportKeys.SELECTED_COLUMNS) instanceof Column[]) {
			StringBuilder names = new StringBuilder();
			for (Column c : (Column[]) _hProps.get(ImportKeys.SELECTED_COLUMNS)) {
				names.append(names.length() == 0 ? "" : ", ").append(c.getName());
			}
			columns = names.toString();
		}
		List<String> statements = new ArrayList<String>();
		statements.add(Boolean.TRUE.equals(_hProps.get(ImportKeys.IS_EXISTING_TABLE))
				? "INSERT INTO " + table + ("*".equals(columns) ? "" : " (" + columns + ")") + " SELECT " + columns + " FROM " + staging
				: "CREATE TABLE " + table + " AS SELECT " + columns + " FROM " + staging);
		if (Boolean.TRUE.equals(_hProps.get(ImportKeys.DROP_STAGING_TABLE))) {
			statements.add("DROP TABLE " + staging);
		}
		for (String sql : statements) {
			log(sql);
			try (Statement st = _destConn.createStatement()) {
				st.execute(sql);
				if (!_destConn.getAutoCommit()) {
					_destConn.commit();
				}
			} catch (SQLException e) {
				log(e.getMessage());
				log(HadoopWizArb.getString("OSCH_EXEC_FAIL"));
				return _exitCode = ExitCode.EXIT_ERROR;
			}
		}
		return _exitCode;
	}

	/** The tool's command for the action on the table of the wizard (or of the object the utility was chosen on). */
	String getScript(Action action, boolean noExecute) {
		StringBuilder sb = new StringBuilder();
		String env = (String) _hProps.get(HadoopKeys.ENV_FILE);
		if (env != null && !env.isEmpty()) {
			sb.append("source ").append(env).append(NEW_LINE);
		}
		sb.append(TOOL).append(SEP);
		sb.append(property("oracle.hadoop.exttab.tableName", action == Action.ACTION_CREATE && isStaging()
				? qualify((String) _hProps.get(ImportKeys.STAGING_TABLE_NAME)) : getTableName()));
		String dir = (String) _hProps.get(ImportKeys.ORADIRNAME);
		if (dir != null && action == Action.ACTION_CREATE) {
			sb.append(property("oracle.hadoop.exttab.defaultDirectory", dir));
		}
		String paths = (String) _hProps.get(HadoopKeys.SOURCE_ROOT_DIR);
		if (paths != null && !paths.isEmpty() && (action == Action.ACTION_CREATE || action == Action.ACTION_PUBLISH)) {
			sb.append(property("oracle.hadoop.exttab.dataPaths", paths));
		}
		if (action == Action.ACTION_CREATE) {
			sb.append(getSource());
		}
		if (Boolean.TRUE.equals(_hProps.get(HadoopKeys.IS_USE_WALLET))) {
			sb.append(property("oracle.hadoop.connection.tnsEntryName", (String) _hProps.get(HadoopKeys.WALLET_CREDENTIAL)));
			sb.append(variable("oracle.hadoop.connection.wallet_location", "WALLET_LOCATION")); // where the environment file has them, as the copy reads them
			sb.append(variable("oracle.hadoop.connection.tns_admin", "TNS_ADMIN"));
		} else {
			sb.append(property("oracle.hadoop.connection.url", HadoopUtils.getOracleUrl(_hProps)));
			sb.append(property("oracle.hadoop.connection.user", HadoopUtils.getOracleUser(_hProps)));
			sb.append(variable("oracle.hadoop.connection.password", PASSWORD_VARIABLE));
		}
		sb.append(action._option);
		if (noExecute) {
			sb.append(" --noexecute");
		}
		return sb.append(NEW_LINE).toString();
	}

	/** What the table reads: the Hive table, or the text files' fields (the columns kept) and their terminator. */
	private String getSource() {
		Object columns = _hProps.get(ImportKeys.SELECTED_COLUMNS);
		if (HadoopWizArb.getString("HIVE_TABLE").equals(_hProps.get(HadoopKeys.SOURCE_TYPE))) {
			String where = (String) _hProps.get(HadoopKeys.WHERE); // the predicate page's filter of the partitions
			return property("oracle.hadoop.exttab.sourceType", "hive")
					+ property("oracle.hadoop.exttab.hive.databaseName", (String) _hProps.get(HadoopKeys.SOURCE_SCHEMA_NAME))
					+ property("oracle.hadoop.exttab.hive.tableName", (String) _hProps.get(HadoopKeys.SOURCE_TABLE_NAME))
					+ (where == null || where.trim().isEmpty() ? "" : property("oracle.hadoop.exttab.hive.partitionFilter", where.trim()))
					+ (columns instanceof Column[] ? getColumnMap((Column[]) columns) : "");
		}
		StringBuilder sb = new StringBuilder();
		if (columns instanceof Column[]) {
			StringBuilder names = new StringBuilder();
			for (Column c : (Column[]) columns) {
				names.append(names.length() == 0 ? "" : ",").append(c.getName());
			}
			sb.append(property("oracle.hadoop.exttab.columnNames", names.toString()));
			sb.append(getColumnMap((Column[]) columns));
		}
		Object format = _hProps.get(ImportKeys.IMPORT_DATA_FORMAT);
		if (format instanceof ImportDataFormat) {
			sb.append(property("oracle.hadoop.exttab.fieldTerminator", BaseDataFormat.getDelimiterFromConfigValue(((ImportDataFormat) format).getDelimiter())));
			char left = BaseDataFormat.getEnclosureFromConfigValue(((ImportDataFormat) format).getEnclosureLeft());
			if (left != 0) { // the fields' enclosures, as the preview read them
				sb.append(property("oracle.hadoop.exttab.initialFieldEncloser", String.valueOf(left)));
				char right = BaseDataFormat.getEnclosureFromConfigValue(((ImportDataFormat) format).getEnclosureRight());
				sb.append(property("oracle.hadoop.exttab.trailingFieldEncloser", String.valueOf(right == 0 ? left : right)));
			}
			String charset = LocaleMapper.getOraCharacterSet(LocaleMapper.JAVA, ((ImportDataFormat) format).getEncoding());
			if (charset != null && !"AL32UTF8".equals(charset)) { // the files' encoding the preview read them in (the tool's default is UTF-8)
				sb.append(property("oracle.hadoop.exttab.characterSet", charset));
			}
			String record = ((ImportDataFormat) format).getRecordTerminator();
			String delimiter = BaseDataFormat.getRecordTerminatorFromConfigValue(record);
			if (delimiter != null && !delimiter.isEmpty() && !"\n".equals(delimiter) && !DataToolsResources.STANDARD.equalsIgnoreCase(record)) {
				StringBuilder chars = new StringBuilder(); // the record terminator chosen (CR, CRLF), as the tool takes a control character
				for (char c : delimiter.toCharArray()) {
					chars.append(String.format("\\u%04X", (int) c));
				}
				sb.append(property("oracle.hadoop.exttab.recordDelimiter", chars.toString()));
			}
		}
		return sb.toString();
	}

	/** Each column's type as the column page set it, a character column's length and a date's or timestamp's mask. */
	private static String getColumnMap(Column[] columns) {
		StringBuilder sb = new StringBuilder();
		for (Column c : columns) {
			String type = c.getType(), key = "oracle.hadoop.exttab.colMap." + c.getName() + ".";
			if (type == null) {
				continue;
			}
			String mask = c.getFormat() == null || c.getFormat().trim().isEmpty() ? null : c.getFormat().trim();
			sb.append(property(key + "columnType", "TIMESTAMPTZ".equals(type) ? "TIMESTAMP WITH TIME ZONE"
					: "TIMESTAMPLTZ".equals(type) ? "TIMESTAMP WITH LOCAL TIME ZONE" : "DOUBLE".equals(type) ? "BINARY_DOUBLE" : type));
			if (type.endsWith("CHAR") || type.endsWith("CHAR2")) {
				sb.append(c.getPrecision() > 0 ? property(key + "columnLength", String.valueOf(c.getPrecision())) : "");
			} else if (mask != null && (type.equals("DATE") || type.startsWith("TIMESTAMP"))) {
				sb.append(property(key + (type.equals("DATE") ? "dateMask" : type.equals("TIMESTAMPTZ") ? "timestampTZMask" : "timestampMask"), mask));
			}
		}
		return sb.toString();
	}

	/** The value as given: within its double quotes, a backslash, ", $ or ` is escaped for the shell. */
	private static String property(String name, String value) {
		return "-D " + name + "=\"" + (value == null ? "" : value.replaceAll("([\\\\\"$`])", "\\\\$1")) + "\"" + SEP;
	}

	/** A value the shell takes from the host's environment. */
	private static String variable(String name, String variable) {
		return "-D " + name + "=\"${" + variable + "}\"" + SEP;
	}

	/** SCHEMA.TABLE of the external table: the chosen object's, else the import's new table. */
	private String getTableName() {
		Object dbo = _hProps.get(ImportKeys.DBOBJECT);
		String table = (String) _hProps.get(ImportKeys.TABLE_NAME);
		if (dbo instanceof DBObject && (table == null || ((DBObject) dbo).getObjectName() != null)) {
			return DBUtil.addDoubleQuote(((DBObject) dbo).getSchemaName().replace("\"", "\"\"")) + "." + DBUtil.addDoubleQuote(((DBObject) dbo).getObjectName().replace("\"", "\"\"")); // quoted where its case or a space needs it, a quote inside doubled
		}
		return qualify(table);
	}

	/** A table of the import's schema: the chosen table's, else the connection's user. */
	private String qualify(String table) {
		Object dbo = _hProps.get(ImportKeys.DBOBJECT);
		String schema = dbo instanceof DBObject && ((DBObject) dbo).getObjectName() != null ? DBUtil.addDoubleQuote(((DBObject) dbo).getSchemaName().replace("\"", "\"\""))
				: _destUser == null ? null : _destUser.toUpperCase();
		return schema == null ? table : schema + "." + table;
	}
}
