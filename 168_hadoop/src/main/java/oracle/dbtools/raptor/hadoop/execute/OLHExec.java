package oracle.dbtools.raptor.hadoop.execute;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopImportDataFormat;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.hadoop.ui.HadoopWizArb;
import oracle.dbtools.transfer.utility.ScriptOutput;

/**
 * Runs the loader for Hadoop on the cluster's host, over the SSH session of the wizard: a map
 * reduce job that reads a Hive table (its rows under the wizard's filter) or the delimited files
 * of an HDFS directory (the fields the column page kept, their terminator and enclosures) and loads them into the chosen table of
 * the database, by JDBC or OCI, in the job directory, with the parallel degree chosen. The
 * connection is the destination's (or the wallet's entry); the password reaches the job through
 * the shell's environment, not the script. The job directory is removed after when asked.
 */
public class OLHExec extends HadoopExec {
	private static final String TOOL = "hadoop jar ${OLH_HOME}/jlib/oraloader.jar oracle.hadoop.loader.OraLoader";
	private static final String PASSWORD_VARIABLE = "OLH_DB_PASSWORD";
	private static final String SEP = " \\" + NEW_LINE;

	private String _script;

	@Override
	public ExitCode start(HadoopProperties hProps) {
		_logPrefix = "olh_";
		_cancel = false;
		ExitCode code = super.start(hProps);
		_script = code == ExitCode.EXIT_SUCCESS ? buildScript() : null;
		openLog(true);
		return code;
	}

	/** The job's command (what the Script tab shows). */
	public String getScript() {
		return _script;
	}

	/** Runs the job on the host; its output goes to the log. */
	@Override
	public ExitCode doExec() {
		log(HadoopWizArb.format("OLH_EXEC_STEP_START", _script));
		if (_session == null) {
			_exitCode = ExitCode.EXIT_ERROR;
			log(HadoopWizArb.getString("HOST_REQUIRED"));
			closeLog();
			showResult();
			return _exitCode;
		}
		Map<String, String> env = new HashMap<String, String>();
		String password = HadoopUtils.getOraclePass(_hProps);
		if (password != null) {
			env.put(PASSWORD_VARIABLE, password);
		}
		ScriptOutput out = HadoopUtils.executeScript(_session, _script, env);
		log(getFormattedOutput(out));
		_exitCode = out.rc == 0 ? ExitCode.EXIT_SUCCESS : ExitCode.EXIT_ERROR;
		String jobDir = (String) _hProps.get(HadoopKeys.JOB_DIR);
		if (_hProps.getValueBoolean(HadoopKeys.DELETE_DEPLOY) && jobDir != null && !jobDir.isEmpty()) {
			log(HadoopWizArb.getString("OLH_EXEC_STEP_DELETE_DEPLOY_PUT"));
			log(getFormattedOutput(HadoopUtils.executeScript(_session, "hadoop fs -rm -r " + HadoopUtils.shellQuote(jobDir))));
		}
		log(HadoopWizArb.getString(_exitCode == ExitCode.EXIT_SUCCESS ? "OLH_EXEC_SUCCESS" : "OLH_EXEC_FAIL"));
		closeLog();
		showResult();
		return _exitCode;
	}

	String buildScript() {
		StringBuilder sb = new StringBuilder();
		String env = (String) _hProps.get(HadoopKeys.ENV_FILE);
		if (env != null && !env.isEmpty()) {
			sb.append("source ").append(env).append(NEW_LINE);
		}
		sb.append(TOOL).append(SEP);
		boolean hive = HadoopWizArb.getString("HIVE_TABLE").equals(_hProps.get(HadoopKeys.SOURCE_TYPE));
		if (hive) {
			sb.append(property("mapreduce.job.inputformat.class", "oracle.hadoop.loader.lib.input.HiveToAvroInputFormat"));
			sb.append(property("oracle.hadoop.loader.input.hive.databaseName", (String) _hProps.get(HadoopKeys.SOURCE_SCHEMA_NAME)));
			sb.append(property("oracle.hadoop.loader.input.hive.tableName", (String) _hProps.get(HadoopKeys.SOURCE_TABLE_NAME)));
			String where = (String) _hProps.get(HadoopKeys.WHERE);
			if (where != null && !where.trim().isEmpty()) {
				sb.append(property("oracle.hadoop.loader.input.hive.rowFilter", where.trim()));
			}
		} else {
			sb.append(property("mapreduce.job.inputformat.class", "oracle.hadoop.loader.lib.input.DelimitedTextInputFormat"));
			sb.append(property("mapreduce.input.fileinputformat.inputdir", (String) _hProps.get(HadoopKeys.SOURCE_ROOT_DIR)));
			Object format = _hProps.get(ImportKeys.IMPORT_DATA_FORMAT);
			if (format instanceof ImportDataFormat) {
				sb.append(property("oracle.hadoop.loader.input.fieldTerminator", BaseDataFormat.getDelimiterFromConfigValue(((ImportDataFormat) format).getDelimiter())));
				char left = BaseDataFormat.getEnclosureFromConfigValue(((ImportDataFormat) format).getEnclosureLeft());
				if (left != 0) { // the fields' enclosures, as the preview read them
					sb.append(property("oracle.hadoop.loader.input.initialFieldEncloser", String.valueOf(left)));
					char right = BaseDataFormat.getEnclosureFromConfigValue(((ImportDataFormat) format).getEnclosureRight());
					sb.append(property("oracle.hadoop.loader.input.trailingFieldEncloser", String.valueOf(right == 0 ? left : right)));
				}
			}
			StringBuilder names = new StringBuilder();
			for (Column c : (Column[]) _hProps.get(ImportKeys.SELECTED_COLUMNS)) {
				names.append(names.length() == 0 ? "" : ",").append(c.getName());
			}
			sb.append(property("oracle.hadoop.loader.input.fieldNames", names.toString()));
		}
		sb.append(property("oracle.hadoop.loader.loaderMap.targetTable", DBUtil.addDoubleQuote(_destDbo.getSchemaName().replace("\"", "\"\"")) + "." + DBUtil.addDoubleQuote(_destDbo.getObjectName().replace("\"", "\"\"")))); // quoted where needed, a quote inside doubled
		boolean oci = HadoopImportDataFormat.METHOD_OCI_NAME.equals(_hProps.get(HadoopKeys.LOAD_METHOD_NAME));
		sb.append(property("mapreduce.job.outputformat.class", oci ? "oracle.hadoop.loader.lib.output.OCIOutputFormat" : "oracle.hadoop.loader.lib.output.JDBCOutputFormat"));
		sb.append(property("mapreduce.output.fileoutputformat.outputdir", (String) _hProps.get(HadoopKeys.JOB_DIR)));
		sb.append(property("mapreduce.job.reduces", String.valueOf(Math.max(1, _hProps.getValueInteger(HadoopKeys.PARALLEL)))));
		sb.append(property("oracle.hadoop.loader.logBadRecords", String.valueOf(_hProps.getValueBoolean(HadoopKeys.LOG_BAD_RECS))));
		if (_hProps.getValueBoolean(HadoopKeys.IS_USE_WALLET)) {
			sb.append(property("oracle.hadoop.loader.connection.tnsEntryName", (String) _hProps.get(HadoopKeys.WALLET_CREDENTIAL)));
			sb.append(variable("oracle.hadoop.loader.connection.wallet_location", "WALLET_LOCATION")); // where the environment file has them, as the copy reads them
			sb.append(variable("oracle.hadoop.loader.connection.tns_admin", "TNS_ADMIN"));
		} else {
			sb.append(property("oracle.hadoop.loader.connection.url", HadoopUtils.getOracleUrl(_hProps)));
			sb.append(property("oracle.hadoop.loader.connection.user", HadoopUtils.getOracleUser(_hProps)));
			sb.append(variable("oracle.hadoop.loader.connection.password", PASSWORD_VARIABLE));
		}
		return sb.toString().substring(0, sb.length() - SEP.length()) + NEW_LINE;
	}

	/** The value as given: within its double quotes, a backslash, ", $ or ` is escaped for the shell. */
	private static String property(String name, String value) {
		return "-D " + name + "=\"" + (value == null ? "" : value.replaceAll("([\\\\\"$`])", "\\\\$1")) + "\"" + SEP;
	}

	/** A value the shell takes from the host's environment. */
	private static String variable(String name, String variable) {
		return "-D " + name + "=\"${" + variable + "}\"" + SEP;
	}

}
