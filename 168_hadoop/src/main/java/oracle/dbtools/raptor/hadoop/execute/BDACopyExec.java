/*
 * Copies one Oracle table or view into Hive on a Hadoop cluster. It can stage Data Pump files
 * through an Oracle directory and copy them with hadoop fs, or run a single direct hadoop jar job
 * over SSH. start reads the wizard properties and pre-renders the SQL statements and shell scripts
 * for the chosen path into fields. getScript lists them as text, and doExec runs them in order on
 * a background task. The steps share flags that record what was created, so the cleanup at the end
 * undoes only those objects and files; start must run before getScript or doExec.
 */
package oracle.dbtools.raptor.hadoop.execute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.hadoop.core.HadoopEncryption;
import oracle.dbtools.raptor.hadoop.core.HadoopGenericTable;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopStrings;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.hadoop.ui.HadoopWizArb;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.transfer.location.SshSessionLocation;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.stringtemplate.v4.ST;

/**
 * Do Hadoop copy from Oracle.
 */
public class BDACopyExec extends HadoopExec {
	/**
	 * Passed to the extract list model's getList; start reads only this list.
	 */
	public static final int TYPE_DB_OBJECTS = 0;    // export database objects (tables, views, etc)
	public static final int TYPE_QUERY = 1;    // export query results

	private static final String NEW_LINE = "\n";
	private static final String ENV = "#!/bin/bash" + NEW_LINE;
	private static final String HADOOP_HOME = "export PATH=$HADOOP_HOME/bin:${PATH}";

	/**
	 * Each property prefix ends with '=' so a value can be appended right after PARM;
	 * setPasswordXml strips that last character from two of them to get bare property names for
	 * the XML file.
	 */
	private static final String P_CLUSTER_TNS_ADMIN = "oracle.hadoop.ctoh.connection.clusterTnsAdmin=";
	private static final String P_CLUSTER_WALLET_LOC = "oracle.hadoop.ctoh.connection.clusterWalletLoc=";
	private static final String P_COLUMNS = "oracle.hadoop.ctoh.columns=";
	private static final String P_CONN_URL = "oracle.hadoop.ctoh.jdbc.url=";
	private static final String P_CONN_USER = "oracle.hadoop.ctoh.connection.username=";
	private static final String P_HOME = "oracle.hadoop.ctoh.home=";
	private static final String P_MAX_SPLITS = "oracle.hadoop.ctoh.maxSplits=";
	private static final String P_OUTPUT_DIR = "mapreduce.output.fileoutputformat.outputdir=";
	private static final String P_OUTPUT = "oracle.hadoop.ctoh.datapump.output=";
	private static final String P_SPLITTER_TYPE = "oracle.hadoop.ctoh.splitterType=";
	private static final String P_PASS = "oracle.hadoop.ctoh.connection.password=";
	private static final String P_PASS_ENCRYPTED = "oracle.hadoop.ctoh.connection.encrypted.password=";
	private static final String P_SYSTEM_ID = "oracle.hadoop.ctoh.connection.systemId=";
	private static final String P_TARGET_TABLE = "oracle.hadoop.ctoh.target.table=";
	private static final String P_TABLE = "oracle.hadoop.ctoh.table=";
	private static final String P_TABLE_DP_BASENAME = "oracle.hadoop.ctoh.datapump.basename=";
	private static final String P_WALLET_TNS_ENTRY = "oracle.hadoop.ctoh.connection.tnsEntry=";
	/**
	 * These entries name shell variables such as ${TNS_ADMIN}, so their values are filled in by
	 * the shell on the cluster when it expands the script, not by this class.
	 */
	private static final String P_WALLET_TNS_ADMIN = "oracle.hadoop.ctoh.connection.tnsAdmin=${TNS_ADMIN}";
	private static final String P_CLUSTER_WALLET_TNS_ENTRY = "oracle.hadoop.ctoh.connection.clusterTnsEntry=";
	private static final String P_CLUSTER_WALLET_TNS_ADMIN = "oracle.hadoop.ctoh.connection.clusterTnsAdmin=${CLUSTER_TNS_ADMIN}";
	private static final String P_WALLET_LOC = "oracle.hadoop.ctoh.connection.walletLoc=${WALLET_LOCATION}";
	private static final String P_WHERE = "oracle.hadoop.ctoh.whereClause=";

	private static final String V_SPLITTER_TYPE_BLOCK_SPLITTER = "BLOCK_SPLITTER";
	private static final String CLASSPATH1 = "setenv HADOOP_CLASSPATH  ";
	private static final String CLASSPATH2 = "/jlib/*\n";
	private static final String MKDIR = "mkdir -p ";

	/**
	 * Start of the direct-copy command; getDirectHiveScript follows it with one -D property per
	 * line.
	 */
	private static final String EXEC_C2H_DIRECT = "hadoop jar  ${CP2HADOOP_HOME}/jlib/orahivedp.jar  oracle.hadoop.ctoh.CtohDriver";
	private static final String PARM = "-D ";
	/**
	 * Space, backslash, newline: every appended piece ends with this so the shell reads the whole
	 * multi-line command as one command.
	 */
	private static final String SEP = " \\"+NEW_LINE;
	private static final String EXEC = "\r\n";
	private static final SimpleDateFormat S_DATEFORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	protected final String ENCODING_UTF8 = "UTF-8";

	/**
	 * Set by doWithRaptorTask and cleared by the task-finished listener; the step methods call
	 * _task.setMessage, so they may only run inside the task's doWork.
	 */
	private DatabaseQueryTask<Void> _task = null;
	private ExtractListModel _listModel;
	private ExtractObject _eo;
	private BasicDBObject _dbo;
	protected String _srcConnUrl;
	protected String _srcUser;
	private String _srcXTabName;
	/**
	 * Single-quoted dump file names from getSourceXTab, one per degree of parallelism;
	 * getPutScript strips the quotes again.
	 */
	private String[] _srcStrFiles;
	/**
	 * Shell text placed in front of every script uploaded to the cluster.
	 */
	private String _sourceEnv;
	private String _destDataFormat;
	/**
	 * Path of the Oracle directory object ending in a separator, or empty for the direct method.
	 */
	private String _oraPath;
	private String _destDir;
	/**
	 * Collects the readable step listing built by getScript; each call appends again rather than
	 * starting over.
	 */
	private StringBuffer _process;
	private String _sourceXTab;
	private String _putScript;
	private String _direct;
	private String _hiveTab;
	private String _hiveXTab;
	private String _hiveTempXTab;
	private String _appendHiveXTab;
	private String _dropTempDeployFile;
	private String _dropDirectWorkDir;
	private String _dropTempHiveFiles;
	private String _dropTempHiveTable;
	private String _dropSource;
	SshSessionLocation _sessLoc;  // Used for copying and executing script on BDA
	private String _tempDir;  // Put temp files here
	/**
	 * Unique token from HadoopUtils.getTempName, reused as the deploy script name, the conf XML
	 * name, the Data Pump basename, the job output directory and a salt input for the password.
	 */
	private String _tempName;  // Used for filenames
	private String _xmlName;  // XML file for this copy/job
	private String _xml;  // XML file contents copied to cluster
	private ScriptOutput _result;
	/**
	 * Set in start from the load method: true runs the staged path (source external table, then
	 * hadoop put), false runs the single direct job.
	 */
	boolean _isStagingMethod = true;
	boolean _isExistingTable;
	/**
	 * The three cleanup flags are set only once the matching object was created or its upload
	 * attempted, so the cleanup in doWork and finish removes only what this run made.
	 */
	boolean _isCleanupSourceNeeded = false;
	boolean _isCleanupDestNeeded = false;
	boolean _isCleanupDeployNeeded = false;
	/**
	 * Sticky failure flag: once true, later creation steps are skipped, but the cleanup steps
	 * still run.
	 */
	boolean _isFail = false;
	boolean _isWallet = false;
	/**
	 * Set by the task's cancel(); each step checks it before starting, so cancelling stops at the
	 * next step rather than interrupting the current one.
	 */
	boolean _cancel = false;
	/**
	 * getDropSource looks the name up with _dbo, so the key stored by getSourceXTab has to match
	 * _dbo as a map key.
	 */
	private HashMap<BasicDBObject, String> _transientXTabs = new HashMap<>();  // Source external tables created on source

	@Override
	public ExitCode start(final HadoopProperties props) {
		_logPrefix = HadoopWizArb.getString("BDA_EXEC_LOG_PREFIX");
		// Unboxing cast: a missing IS_EXISTING_TABLE property throws NullPointerException here.
		_isExistingTable = (Boolean) props.get(ImportKeys.IS_EXISTING_TABLE);
		// equals against an Integer 3: only an Integer value of 3 selects staging; any other
		// value, a Long 3 included, selects the direct method.
		_isStagingMethod = props.get(ImportKeys.LOAD_METHOD).equals(3);
		_destDataFormat = (String) props.get(HadoopKeys.DEST_DATA_FORMAT);

		_exitCode = super.start(props);

		_srcUser = HadoopUtils.getOracleUser(_hProps);
		_srcConnUrl = HadoopUtils.getOracleUrl(_hProps);
		// Display name with both parts double-quoted inside single quotes, e.g. schema HR and
		// table EMP give '"HR"."EMP" ' with a trailing space; in this class it only goes into log
		// messages.
		_destTableName = "'\"" + (String) props.get(HadoopKeys.DEST_SCHEMA) + "\".\"" + (String) props.get(HadoopKeys.DEST_TABLE) + "\" '";
		_sessLoc = (SshSessionLocation) props.get(HadoopKeys.SSH_SESSION_LOCATION);
		_tempDir = "sqldev_temp/";
		_tempName = HadoopUtils.getTempName("sqldev_c2h");
		_sourceEnv = (String) props.get(HadoopKeys.ENV_SOURCE);
		if (_isStagingMethod) {
            // The directory path gets a trailing separator so file names can be appended directly,
            // e.g. /u01/dump becomes /u01/dump/, while a path already ending in / or \ is kept.
            _oraPath = HadoopUtils.getDirectoryPath(_srcConn, (String) (_hProps.get(ImportKeys.ORADIRNAME)));
			if (!_oraPath.endsWith("/") && !_oraPath.endsWith("\\")) {
				_oraPath += "/";
			}
		}
		else {
			// The direct path never builds a put script, so it needs no Oracle directory path.
			_oraPath = "";
		}
		_destDir = (String) _hProps.get(HadoopKeys.DEST_DIR);

		openLog();

		// Only the first object in the database-object list is copied; if the list is empty no
		// script is rendered and the script fields stay null.
		_listModel = (ExtractListModel) _hProps.get(HadoopKeys.EXTRACT_LIST_MODEL);
		// Get first item in list for now
		Iterator iterator = _listModel.getList(TYPE_DB_OBJECTS).iterator();

		if (iterator.hasNext()) {
			ExtractObject eo = (ExtractObject) iterator.next();
			_eo = eo;
			_dbo = eo.getDBObject();
			// Rendered for both methods because it also fixes _srcXTabName and _srcStrFiles, which
			// the put script and the temporary Hive table names depend on, so it must come before
			// them.
			_sourceXTab = getSourceXTab();
			if (_isStagingMethod) {
				_putScript = getPutScript();
			}
			else {
				// Also builds the conf XML text and sets _isWallet and _xmlName as side effects,
				// which getDropDirect below relies on.
				_direct = getDirectHiveScript();
			}
			if (!_isExistingTable) {
				//create table
				if (_destDataFormat.equals("Data Pump")) {
					_hiveXTab = getHiveXTab();
				}
				else {
					_hiveTempXTab = getHiveTempXTab();
					_hiveTab = getHiveTab();
					_dropTempHiveFiles = getDropTempHiveFiles();
					_dropTempHiveTable = getDropHiveTempXTab();
				}
			}
			else {
				// table exists so append
				if (!_destDataFormat.equals("Data Pump")) {
					_hiveTempXTab = getHiveTempXTab();
					_appendHiveXTab = getAppendHiveXTab();
					_dropTempHiveFiles = getDropTempHiveFiles();
					_dropTempHiveTable = getDropHiveTempXTab();
				}
			}
			// Cleanup differs by method: staging removes the deploy script and the source external
			// table, while direct removes the deploy script, the conf XML and the job's HDFS work
			// directory.
			if (_isStagingMethod) {
				_dropTempDeployFile = getDropTempDeployFile();
				_dropSource = getDropSource();
			}
			else {
				_dropTempDeployFile = getDropDirect();
				_dropDirectWorkDir = getDropDirectWorkDir();
			}
		}
		_process = new StringBuffer();

		log(HadoopWizArb.format("BDA_EXEC_START", HadoopWizArb.getString("COPY_BDA")));
		log(HadoopWizArb.getString("CLUSTER")+" "+props.getString(HadoopKeys.CLUSTER));
        log(HadoopWizArb.getString("ENV_FILE")+" "+props.getString(HadoopKeys.ENV_FILE));
        log("SSH HOST: "+props.getString(HadoopKeys.SSH_HOST));

		return _exitCode;
	}

	/**
	 * Main step called by wizard.
	 * @return current status.
	 */
	@Override
	public ExitCode doExec() {
		// Run all steps in a background task
		doWithRaptorTask();

	return _exitCode;
	}

	/**
	 * Lists each step's title and pre-rendered script following the same branches doWork takes:
	 * staging or direct, new or existing table, Data Pump or another format. Nothing runs here; it
	 * only reads fields filled by start.
	 */
	public String getScript() {
		_process.append(HadoopWizArb.getString("BDA_EXEC_PROCESS") + NEW_LINE);
		if (_isStagingMethod) {
			processStep(HadoopWizArb.format("BDA_EXEC_STEP_CREATE_SOURCE", _srcConnDisplayName), _sourceXTab);
			processStep(HadoopWizArb.getString("BDA_EXEC_STEP_HADOOP_PUT"), _putScript);
		}
		else {
			processStep("Direct Copy from Oracle", _direct);
		}
		if (!_isExistingTable) {
			// Create table
			if (!_destDataFormat.equals(HadoopStrings.DATA_PUMP)) {//text
				processStep(HadoopWizArb.format("BDA_EXEC_STEP_CREATE_TEMP_DEST", _destConnDisplayName), _hiveTempXTab);
				processStep(HadoopWizArb.format("BDA_EXEC_STEP_CREATE_DEST_TAB", _destConnDisplayName), _hiveTab);
			}
			else {// data pump
				processStep(HadoopWizArb.format("BDA_EXEC_STEP_CREATE_DEST", _destConnDisplayName), _hiveXTab);
			}
		}
		else {
			// append to existing table
			if (!_destDataFormat.equals(HadoopStrings.DATA_PUMP)) {
				processStep(HadoopWizArb.format("BDA_EXEC_STEP_CREATE_TEMP_DEST", _destConnDisplayName), _hiveTempXTab);
				processStep(HadoopWizArb.format("BDA_EXEC_STEP_APPEND_DEST", _destConnDisplayName), _appendHiveXTab);
			}
			// nothing else for data pump
		}
		if (!_destDataFormat.equals(HadoopStrings.DATA_PUMP)) {
			processStep(HadoopWizArb.format("BDA_EXEC_STEP_DROP_TEMP_HIVE_FILES", _destConnDisplayName), _dropTempHiveFiles);
			processStep(HadoopWizArb.format("BDA_EXEC_STEP_DROP_TEMP_HIVE_TABLE", _destConnDisplayName), _dropTempHiveTable);
		}
		if (_isStagingMethod) {
			processStep(HadoopWizArb.format("BDA_EXEC_STEP_DROP_DEPLOY_FILE"), _dropTempDeployFile);
			processStep(HadoopWizArb.format("BDA_EXEC_STEP_CLEANUP_SOURCE"), _dropSource);
		}
		else if (_hProps.getValueBoolean(HadoopKeys.DELETE_DEPLOY) && _dropTempDeployFile != null && !_dropTempDeployFile.isEmpty()) {
			processStep(HadoopWizArb.format("BDA_EXEC_STEP_DROP_DEPLOY_FILE"), _dropTempDeployFile);
			processStep(HadoopWizArb.format("BDA_EXEC_STEP_DROP_WORK_DIR"), _dropDirectWorkDir);
		}
		return _process.toString();
	}

	/**
	 * Builds the hadoop jar command for the direct method as one shell command spread over lines.
	 * For HR.EMP with parallel 4 and no filter it holds the jar line, then -D lines for
	 * maxSplits=4, the quoted table, basename and output dir both set to _tempName, the quoted
	 * destination directory and the block splitter, and finally the credential lines.
	 */
	private String getDirectHiveScript() {
		String msg;
		StringBuilder direct;
		String table;

		table = _dbo.getSchemaName() + "." + _dbo.getObjectName();
		msg = HadoopWizArb.format("BDA_EXEC_STEP_LOAD", _destTableName, _destConnDisplayName, table);
		log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));

		// Build C2H command
		direct = new StringBuilder(EXEC_C2H_DIRECT + SEP);
		direct.append(PARM + P_MAX_SPLITS + _hProps.getValueInteger(HadoopKeys.PARALLEL).toString() + SEP); // number of mappers

		direct.append(PARM + P_TABLE + HadoopUtils.shellQuote(oracle.dbtools.db.DBUtil.addDoubleQuote(_dbo.getSchemaName().replace("\"", "\"\"")) + "." + oracle.dbtools.db.DBUtil.addDoubleQuote(_dbo.getObjectName().replace("\"", "\"\""))) + SEP); // one word, quoted where needed, a quote doubled
		direct.append(PARM + P_TABLE_DP_BASENAME + _tempName + SEP);// temp dir unique
		direct.append(PARM + P_OUTPUT_DIR + _tempName + SEP); //mapper output dir name

		// Where to store files
		direct.append(PARM + P_OUTPUT + HadoopUtils.shellQuote((String) _hProps.get(HadoopKeys.DEST_DIR)) + SEP);
		direct.append(PARM + P_SPLITTER_TYPE + V_SPLITTER_TYPE_BLOCK_SPLITTER + SEP);

		// Re-reads the extract object from the properties, replacing the one start took from the
		// list; the where clause and columns come from this one.
		_eo = (ExtractObject) _hProps.get(HadoopKeys.EXTRACT_OBJECT);

		String where = HadoopUtils.getWhere(_eo);
		// The clause is trimmed inside the same test; a null, empty or blank clause adds no
		// whereClause property.
		if ((where != null) && (!((where = where.trim()).isEmpty()))) {
			direct.append(PARM + P_WHERE + HadoopUtils.shellQuote(where) + SEP); // one word, its quoted names kept
		}
		// TODO: How do we handle for 'All Columns (*)?
		String columns = _eo.getColumns();
		// A column list starting with * is left off the command; getColumns must not return null
		// here.
		if (!columns.startsWith("*")) {
			direct.append(PARM + P_COLUMNS + HadoopUtils.shellQuote(columns) + SEP); // one word, its quoted names kept
		}
		// Connection properties are appended last.
		doCredentials(direct);

		return direct.toString();
	}

	/**
	 * Appends wallet-based or password-based connection properties. With a wallet, the location
	 * and TNS admin paths come from shell variables and only the TNS entry name is a literal
	 * value. Without one, the URL and user go on the command line and the password goes into the
	 * conf XML named by -conf.
	 */
	private void doCredentials(StringBuilder direct) {
		_isWallet = (Boolean) _hProps.get(HadoopKeys.IS_USE_WALLET);
		if (_isWallet) { //either both cluster and local or neither
			direct.append(PARM + P_WALLET_LOC + SEP);
			direct.append(PARM + P_WALLET_TNS_ADMIN + SEP);
			direct.append(PARM + P_WALLET_TNS_ENTRY + (String) _hProps.get(HadoopKeys.WALLET_CREDENTIAL) + SEP);
			direct.append(PARM + P_CLUSTER_WALLET_TNS_ADMIN + SEP);
		}
		else {
			direct.append(PARM + P_CONN_URL + HadoopUtils.shellQuote(_srcConnUrl) + SEP);  //connect to this database
			direct.append(PARM + P_CONN_USER + _srcUser + SEP);  //using this user
			// This password is encrypted on the fly
			// Logic when building xml copied to cluster and used on command line
			setPasswordXml();

			// The job reads the file setPasswordXml describes; executeAsScript uploads it under
			// this name before the script runs.
			direct.append("-conf " + _xmlName + SEP);
		}
	}

	/**
	 * Builds a Hadoop configuration XML with a fresh random system id and the password encrypted
	 * with that id and a salt made from _tempName and schema.object, the same values the command
	 * carries as basename and table. Property names are the prefixes without their final '=', e.g.
	 * oracle.hadoop.ctoh.connection.systemId. Only the text and the name
	 * sqldev_temp/<tempName>_conf.xml are set here; executeAsScript writes the file.
	 */
	private void setPasswordXml() {
		String systemId = HadoopEncryption.getRandomUUID();
		String timeStamp = _tempName;
		String pw = HadoopUtils.getOraclePass(_hProps);
		String tabName = _dbo.getSchemaName() + "." + _dbo.getObjectName();
		byte[] salt = HadoopEncryption.getCTOHSalt(timeStamp, tabName);
		String encryptedPw = HadoopEncryption.encryptPassword(pw, systemId, salt);
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\"?>" + getTerm());
		xml.append("  <configuration>" + getTerm());
		xml.append("    <property>" + getTerm());
		xml.append("      <name>" + P_SYSTEM_ID.substring(0, P_SYSTEM_ID.length() - 1) + "</name>" + getTerm());
		xml.append("      <value>" + systemId + "</value>" + getTerm());
		xml.append("    </property>" + getTerm());
		xml.append("    <property>" + getTerm());
		xml.append("      <name>" + P_PASS_ENCRYPTED.substring(0, P_PASS_ENCRYPTED.length() - 1) + "</name>" + getTerm());
		xml.append("      <value>" + encryptedPw + "</value>" + getTerm());
		xml.append("    </property>" + getTerm());
		xml.append("  </configuration>" + getTerm());

		_xml = xml.toString();
		_xmlName = _tempDir + _tempName + "_conf.xml";  // Add conf temp to make it unique
	}


	/**
	 * Runs all steps on a cancellable background task. doWork checks _cancel and _isFail before
	 * each creation step, always attempts the cleanup whose flags are set, and then calls finish
	 * to report the outcome.
	 */
	public void doWithRaptorTask() {
		IRaptorTaskRunMode mode = IRaptorTaskRunMode.MODAL_OPTIONAL;
		String title = HadoopWizArb.getString("COPY_BDA");
		_task = new DatabaseQueryTask<Void>(title, mode, false, true) {
			@Override
			public Void doWork() {
				try {
					// Step 1: Only for staging method but allow cancel upload by stopping here before queries are run
					// Step 2: Create external table to dump data in oracle file system as data pump files
					if (_isStagingMethod) {
						// Staged path: the put runs only if the source external table was created,
						// because it copies the dump files that table writes.
						if (_cancel || !doSourceXTab()) {
							_isFail = true;
						}
						// Step 3: Put data pump files created on oracle filesystem to hadoop filesystem
						if (_cancel || _isFail || !doCopyBDAPut(_dbo)) {
							_isFail = true;
						}
					}
					else {
						// Direct path: a single job reads from Oracle and writes to the
						// destination directory.
						if (_cancel || !doDirect(_dbo)) {
							_isFail = true;
						}
					}

					// Hive steps run only when the copy succeeded; the cleanup below runs either
					// way.
					if (!_isFail) {
						//either table doesn't exist, or it exists and is text
						if (!_isExistingTable) {
							if (!_destDataFormat.equals(HadoopStrings.DATA_PUMP)) {
								// Step 4: Create temp destination hive table
								if (_cancel || !doHiveTempXTab(_dbo)) {
									_isFail = true;
								}
								// Step 5: Create destination hive table
								if (_cancel || _isFail || !doHiveTab(_dbo)) {
									_isFail = true;
								}
							}
							else { // data pump so create table from datapump
								if (_cancel || _isFail || !doHiveXTab(_dbo)) {
									_isFail = true;
								}
							}
						}
						else { //table exists so append text
							if (!_destDataFormat.equals(HadoopStrings.DATA_PUMP)) {
								// Step 4: Create temp destination hive table
								if (_cancel || _isFail || !doHiveTempXTab(_dbo)) {
									_isFail = true;
								}
								// Step 5: append to table
								if (_cancel || _isFail || !doAppendHiveXTab(_dbo)) {
									_isFail = true;
								}
							}
							//nothing else for dp because copied direct to existing table
						}
					}
					//else quit

					// Step 6: remove temp hive files directory from hdfs and temp hive table
					if (!_destDataFormat.equals(HadoopStrings.DATA_PUMP)) {
						if (_isCleanupDestNeeded) {  // Only clean up what we created
							// Both drops are attempted even if the first one fails; each failure
							// only sets _isFail.
							if (!doDropTempHiveFiles(_dbo)) {
								_isFail = true;
							}

							if (!doDropHiveTempXTab(_dbo)) {
								_isFail = true;
							}
						}
					}

					// The put and direct steps set this flag before running, so the deploy cleanup
					// runs even when those steps failed.
					if (_isCleanupDeployNeeded) {
						if (_isStagingMethod) {
							if (!doDropTempDeployFile(_dbo)) {
								_isFail = true;
							}
						}
						else {
							// With ||, the work directory is removed only when dropDirectDeploy
							// returns true, which it does on every path, a failed rm included.
							if (!dropDirectDeploy() || !doDropDirectWorkDir()) {
								_isFail = true;
							}
						}
					}
				}
				catch (Exception e) {
					// Any exception marks failure and falls through to finish, so source cleanup
					// and the final message still happen.
					_isFail = true;
					Logger.warn(getClass(), e.getStackTrace()[0].toString(), e);
				}
				finish();

				return null;
			}

			@Override
			public boolean cancel() {
				// Only sets the flag; the running step completes and doWork stops at its next
				// check.
				_cancel = true;
				return true;
			}

			@Override
			public String getConnectionName() {
				return _srcConnName;
			}

			@Override
			public String getQuery() {
				// No query text: this task runs its own steps instead of one query.
				return "";
			}

			// Drops the source external table first, then picks the message, with cancel taking
			// precedence over failure, closes the trace log and reopens it as a log node, runs the
			// post-process callback only for a newly created table, and shows a dialog.
			private void finish() {

				doCleanupSource(_dbo);
				String msg = HadoopWizArb.getString("COPY_BDA_SUCCESS");
				if (_cancel) {
					msg = HadoopWizArb.getString("COPY_BDA_CANCELLED");
				}
				else if (_isFail) {
					msg = HadoopWizArb.getString("COPY_BDA_ERROR");
				}
				log(msg);
				closeLog();  //close trace logger
				try {
					openLogNode(getLogFile().toURI().toURL());
				} catch (Exception e) {
					Logger.warn(getClass(), e.getStackTrace()[0].toString(), e);
				}
				if (!_isExistingTable) {
					getPostProcessCallback().run();
				}
				Logger.info(getClass(), msg);
				showFinalMsg(msg);


			}


			private ObjectActionController.ObjectActionPostProcess getPostProcessCallback() {
				return ObjectActionController.getPostProcessCallback((ObjectAction) _hProps.get(ImportKeys.OBJECTACTION),
						(DBObject) _hProps.get(ImportKeys.DBOBJECT));
			}


			private void showFinalMsg(String msg) {
				// A null message becomes empty.
				final String eMsg = msg == null || msg.length() == 0 ? "" : msg;
				// The dialog is queued on the Swing event thread because finish runs on the task's
				// own thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							MessageDialog.information(Ide.getMainWindow(), eMsg, ImportResources.getString("TASK_SHORT_NAME"), null);
						}
						catch (Exception e) {
							Logger.warn(getClass(), e.getStackTrace()[0].toString(), e);
						}
					}
				});
			}
		};

		// Enables the task's cancel control, which reaches cancel() above.
		_task.setCancellable(true);
		_task.getDescriptor().addListener(new RaptorTaskAdapter() {
			@Override
			public void taskFinished(RaptorTaskEvent event) {
				_task = null;
			}
		});

		// Hands the task to the task manager to be run.
		RaptorTaskManager.getInstance().addTask(_task);
	}

	@Override
	public void cancelExport() {
		// TODO: Clean up when cancel is pressed.
	}

	/** Hadoop copy from Oracle process steps ********************************************************************************/

	// Step 2: Create source external table (staging method only)
	private boolean doSourceXTab() throws Exception {
		String msg;
		ExitCode exitCode = ExitCode.EXIT_SUCCESS;
		msg = HadoopWizArb.format("BDA_EXEC_STEP_CREATE_SOURCE", _srcConnDisplayName);
		_task.setMessage(msg);
		log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
		log(_sourceXTab);

		// Runs on the SOURCE_CONN connection from the properties; the dump files this statement
		// writes into the Oracle directory are what the put script copies.
		ExitCode ret = pstmtExec((Connection) _hProps.get(HadoopKeys.SOURCE_CONN), _sourceXTab);
		if (ret != ExitCode.EXIT_SUCCESS) {
			log(NEW_LINE + NEW_LINE + ret.getMessage());
			setExitCodeHighest(ret);
		}
		log(NEW_LINE + HadoopWizArb.format("OLH_EXEC_STEP_END", ret != ExitCode.EXIT_ERROR ? HadoopWizArb.getString("OLH_EXEC_SUCCESS") : HadoopWizArb.getString("OSCH_EXEC_FAIL"), msg));

		// A warning still counts as created, so finish will drop the table later.
		if (ret != ExitCode.EXIT_ERROR) {
			_isCleanupSourceNeeded = true;
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Renders the CREATE statement for a temporary Oracle external table that writes the selected
	 * rows as Data Pump files. The name is X_ plus month, day and time to the millisecond, e.g.
	 * X_0305_140709123; with parallel 2 the files are 'X_0305_1407091230_sqldev.dmp' and
	 * 'X_0305_1407091231_sqldev.dmp'. The same name is reused for the temporary Hive table.
	 */
	private String getSourceXTab() {
		BasicDBObject mDbo = _eo.getDBObject();
			//Just create one unique temp
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd_HHmmssSSS");//separate from baseXTabName

			_srcXTabName = "X_"+(new StringBuilder(dateFormat.format(new Date())));

			// Keep track of temp source xtables created in case they need to be cleaned up
			_transientXTabs.put(mDbo, _srcXTabName);

			String srcTable = mDbo.getObjectName();
			ST template = getTemplateGroup().getInstanceOf("CreateSourceXTableStatement");
			template.add("xtableName", _srcXTabName);
			template.add("dirName", (String) _hProps.get(ImportKeys.ORADIRNAME));
			int parallel = (Integer) _hProps.get(HadoopKeys.PARALLEL);
			// Parallel below 1 is raised to 1, so at least one dump file is listed.
			if (parallel < 1) {
				parallel = 1;
			}
			_srcStrFiles = new String[parallel];
			for (int i = 0; i < parallel; i++) {
				// Single quotes make each name a SQL string literal in the file list.
				_srcStrFiles[i] = "'" + _srcXTabName + i + "_sqldev.dmp'";
			}
			template.add("fileList", _srcStrFiles);
			template.add("parallel", parallel);
			template.add("select", HadoopUtils.getSQL(_eo));
			return template.render();
		}


	// Step 3: Put data pump files created on oracle filesystem to hadoop filesystem
	private boolean doCopyBDAPut(BasicDBObject dbo) throws Exception {
		String msg;
		boolean result = true;
		msg = HadoopWizArb.getString("BDA_EXEC_STEP_HADOOP_PUT");
		_task.setMessage(msg);
		log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
		log(_putScript);
		// Uploads and runs the put script on the cluster; success means exit code 0.
		result = copyAndExecuteScript(_putScript);
		log(HadoopWizArb.format("BDA_EXEC_STEP_END", msg) + NEW_LINE);
		return result;
	}

	/**
	 * Builds one line that creates the destination directory, then one move per dump file, e.g.
	 * /u01/dump/A0_sqldev.dmp to <destDir>/A0_sqldev.dmp. _srcStrFiles and _oraPath must be set
	 * first.
	 */
	private String getPutScript() {
		String mkDir = "hadoop fs -mkdir " + HadoopUtils.shellQuote(_destDir) + HadoopUtils.getTerm();
		StringBuffer putScript = new StringBuffer();
		putScript.append(mkDir);
		for (int i = 0; i < _srcStrFiles.length; i++) {
			// Strips the single quotes added for SQL, e.g. 'A0_sqldev.dmp' becomes A0_sqldev.dmp,
			// before the shell quoting.
			String sFile2 = _srcStrFiles[i].substring(1, _srcStrFiles[i].length()-1);
			putScript.append(getPut(HadoopUtils.shellQuote(_oraPath + sFile2), HadoopUtils.shellQuote(_destDir + "/" + sFile2)));
		}
		return putScript.toString();
	}

	private boolean doDirect(BasicDBObject dbo) throws Exception {
		String msg;
		boolean result = true;
		msg = HadoopWizArb.getString("BDA_EXEC_STEP_HADOOP_DIRECT_COPY");
		_task.setMessage(msg);
		log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
		if (_direct.isEmpty()) {
			getScript();
		}
		// Marked before running, so the deploy and work-directory cleanup happen even if the job
		// fails.
		_isCleanupDeployNeeded = true;
		// False with no _result means the conf upload or the script launch failed before any
		// output existed; when _result exists, its return code below decides.
		if (!executeAsScript(_direct) && _result == null) {
			setExitCodeHighest(ExitCode.EXIT_ERROR);
			return false;
		}
		// The script and its formatted output are logged whether or not the job succeeded.
		log("*** SCRIPT ***\n" + _direct + "\n\n" + getFormattedOutput(_result));
		String tableName = _dbo.getSchemaName() + "." + _dbo.getObjectName();
		String targetname = tableName;
		msg = HadoopWizArb.format("OLH_EXEC_STEP_LOAD", _destTableName, _destConnDisplayName, targetname);
		log(NEW_LINE + HadoopWizArb.format("OLH_EXEC_STEP_END", _result.rc == 0 ? HadoopWizArb.getString("OLH_EXEC_SUCCESS") : HadoopWizArb.getString("OSCH_EXEC_FAIL"), msg));

		ExitCode ec = ExitCode.EXIT_SUCCESS;

		// A nonzero exit code fails the step, calls signalCancel and raises the exit code to
		// error.
		if (_result.rc != 0) {
			ec = ExitCode.EXIT_ERROR;
			signalCancel();
			setExitCodeHighest(ec);
			result = false;
		}

		return result;
	}

	/**
	 * Renders the CopyBDAMove template for one source and one destination path, both already
	 * shell-quoted by the caller.
	 */
	private String getPut(String fileName, String fileName2) {
		ST template = getTemplateGroup().getInstanceOf("CopyBDAMove");
		template.add("fileName", fileName);
		template.add("fileName2", fileName2);
		return template.render() + NEW_LINE;
	}

	/**
	 * Prefixes the environment text, uploads the script as <tempName>.deploy under the temp
	 * directory and runs it through the SSH session location, logging trimmed stdout, stderr and
	 * the return code. It returns true only for exit code 0, and an exception is logged and gives
	 * false. The deploy cleanup flag is set first, so even a failed upload leads to a removal
	 * attempt.
	 */
	private boolean copyAndExecuteScript(String script) {
		ScriptOutput result;
		String msg;
		try {
			_isCleanupDeployNeeded = true;
			script = _sourceEnv+script;
			result = HadoopUtils.copyAndExecuteScript(_sessLoc, script, _tempName + ".deploy", _tempDir + "/");
			if (result.stdout != null) {
				String stdout = result.stdout.trim();
				if (!stdout.isEmpty()) {
					log("STDOUT:\n" + stdout + (stdout.endsWith("\n") ? "" : "\n"));
				}
			}
			if (result.stderr != null) {
				String stderr = result.stderr.trim();
				if (!stderr.isEmpty()) {
					log("\nSTDOUT:\n" + stderr + (stderr.endsWith("\n") ? "" : "\n"));
				}
			}
			msg = "RETURN CODE: " + result.rc;
			log(msg);
			return result.rc == 0 ? true : false;
		}
		catch (Exception e) {
			msg = HadoopWizArb.getString("BDA_EXEC_SCRIPT_FAIL") + " " + e.getMessage();
			log(msg);
			Logger.warn(this.getClass(), e);
		}
		return false;
	}

	/**
	 * Runs one command on the inherited _session without uploading a file; it logs output and
	 * judges the exit code the same way copyAndExecuteScript does.
	 */
	private boolean executeCommand(String script) {
		ScriptOutput result;
		String msg;
		try {
			result = HadoopUtils.executeCommand(_session, script);
			if (result.stdout != null) {
				String stdout = result.stdout.trim();
				if (!stdout.isEmpty()) {
					log("STDOUT:\n" + stdout + (stdout.endsWith("\n") ? "" : "\n"));
				}
			}
			if (result.stderr != null) {
				String stderr = result.stderr.trim();
				if (!stderr.isEmpty()) {
					log("\nSTDOUT:\n" + stderr + (stderr.endsWith("\n") ? "" : "\n"));
				}
			}
			msg = "RETURN CODE: " + result.rc;
			log(msg);
			return result.rc == 0 ? true : false;
		}
		catch (Exception e) {
			msg = HadoopWizArb.getString("BDA_EXEC_SCRIPT_FAIL") + " " + e.getMessage();
			log(msg);
			Logger.warn(this.getClass(), e);
		}
		return false;
	}

	/**
	 * Milliseconds allowed for the shell channel to open in executeScript.
	 */
	private int timeout = 60000;

	/**
	 * Feeds the script to a shell channel as its standard input and collects both output streams.
	 * The appended exit $? makes the shell end with the last command's status and close its
	 * output, so the 500 ms polling loop sees EOF and stops. Only stdout and stderr are filled in;
	 * errors are logged and leave them unset.
	 */
	public ScriptOutput executeScript(ClientSession session, String script) {
		assert (script != null);
		Logger.fine(getClass(), "script = \"" + script + "\"");
		script += "\n" + "exit $?\n"; // insure last line is a clean exit
		ChannelShell channel = null;
		ScriptOutput output = new ScriptOutput();

		try {
			// Channel creation is serialized on the session object.
			synchronized (session) {
				assert (session != null && session.isOpen());
				channel = session.createShellChannel();
			}
			ByteArrayInputStream in = new ByteArrayInputStream(script.getBytes());
			ByteArrayOutputStream osStdout = new ByteArrayOutputStream(2048);
			ByteArrayOutputStream osStderr = new ByteArrayOutputStream(2048);
			channel.setIn(in);
			channel.setOut(osStdout);
			channel.setErr(osStderr);
			// Waits up to timeout for the channel to open.
			channel.open().verify(timeout);

			do {
				Thread.sleep(500);
			}
			while (!channel.isEofSignalled());
			String stdout = osStdout.toString();
			String stderr = osStderr.toString();
			output.stdout = stdout;
			output.stderr = stderr;
			// not sure what to do with the output
			// assume the "exit $?" worked
		}
		catch (IOException e) {
			Logger.severe(this.getClass(), HadoopWizArb.getString("SSH_ERROR1"), e);
		}
		catch (Exception e) {
			Logger.severe(this.getClass(), HadoopWizArb.getString("SSH_ERROR2"), e);
		}
		finally {
			if (channel != null) {
				try {
					channel.close();
				}
				catch (Exception e) {
					Logger.severe(this.getClass(), HadoopWizArb.getString("SSH_ERROR2"), e);
				}
			}
		}
		return output;
	}

	/**
	 * Appends one block of start marker, script and end marker to _process; a formatting error is
	 * logged instead of stopping the listing.
	 */
	private void processStep(String note, String script) {
		try {
			_process.append(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", note) + NEW_LINE);
			_process.append(script + "\n");
			_process.append(HadoopWizArb.format("BDA_EXEC_STEP_END", note) + NEW_LINE);
		}
		catch (Exception e) {
			log(e.getMessage());
		}
	}

	// Last step: drop the source external table if one was created
	private boolean doCleanupSource(BasicDBObject dbo) {// clean up oraXT
		// Called from finish after every other step; it does nothing and returns true unless the
		// source external table was created. finish does not use the return value.
		String msg;
		if (_isCleanupSourceNeeded) {
			try {
				msg = HadoopWizArb.getString("BDA_EXEC_STEP_CLEANUP_SOURCE");
				_task.setMessage(msg);
				log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
				log(_dropSource);
				ExitCode ret = pstmtExec(_srcConn, _dropSource);
				if (ret != ExitCode.EXIT_SUCCESS) {
					log(NEW_LINE + NEW_LINE + ret.getMessage());
					setExitCodeHighest(ret);
				}
				// An empty driver message is replaced with a generic success line.
				log(ret.getMessage().isEmpty() ? "Drop External Table " + HadoopWizArb.getString("BDA_EXEC_SUCCESS") : ret.getMessage());
				log(NEW_LINE + HadoopWizArb.format("OLH_EXEC_STEP_END", ret != ExitCode.EXIT_ERROR ? HadoopWizArb.getString("OLH_EXEC_SUCCESS") : HadoopWizArb.getString("OSCH_EXEC_FAIL"), msg));
				return ret != ExitCode.EXIT_ERROR ? true : false;
			}
			catch (Exception e) {
				Logger.warn(this.getClass(), HadoopWizArb.getString("COPY_CLEANUP_ERROR"), e);
			}
			return false;
		}
		return true;
	}

	/**
	 * Renders a DROP for the temporary name stored under _dbo in _transientXTabs.
	 */
	private String getDropSource() {
		ST template = getTemplateGroup().getInstanceOf("DropTableStatementForPrepare");
		template.add("tableName", _transientXTabs.get(_dbo));
		return template.render();
	}

	// Step 4: Create destination hive table
	private boolean doHiveXTab(BasicDBObject dbo) {
		String msg;
		ExitCode exitCode, ret;
		exitCode = ExitCode.EXIT_SUCCESS;
		try {
			msg = HadoopWizArb.format("BDA_EXEC_STEP_CREATE_DEST", _destConnDisplayName);
			_task.setMessage(msg);
			log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
			log(_hiveXTab);
			// Runs the Hive DDL on the destination connection; a warning counts as success.
			ret = pstmtExec(_destConn, _hiveXTab);
			if (ret != ExitCode.EXIT_SUCCESS) {
				log(NEW_LINE + NEW_LINE + ret.getMessage());
				setExitCodeHighest(ret);
			}
			log(NEW_LINE + HadoopWizArb.format("OLH_EXEC_STEP_END", ret != ExitCode.EXIT_ERROR ? HadoopWizArb.getString("OLH_EXEC_SUCCESS") : HadoopWizArb.getString("OSCH_EXEC_FAIL"), msg));
			return ret != ExitCode.EXIT_ERROR ? true : false;
		}
		catch (Exception e) {
			log(e.getMessage());
		}
		return false;
	}

	/**
	 * Renders an external Hive table DEST_SCHEMA.DEST_TABLE over the destination directory. It is
	 * tagged with HadoopGenericTable.ORIGIN followed by the source global name, schema and object,
	 * each double-quoted and joined by colons, e.g. "DB1":"HR":"EMP".
	 */
	private String getHiveXTab() {
		ST template = getTemplateGroup().getInstanceOf("CreateHiveXTableStatement");
		String hiveTable = (String) _hProps.get(HadoopKeys.DEST_SCHEMA) + "." + (String) _hProps.get(HadoopKeys.DEST_TABLE);
		template.add("xtableName", hiveTable);
		String uniqueName = HadoopGenericTable.ORIGIN + " \"" + HadoopUtils.getGlobalName(_srcConn) + "\":\"" + _dbo.getSchemaName() + "\":\"" + _dbo.getObjectName() + "\"";//also unique

		template.add("origin", uniqueName);
		template.add("hdfs_dir", (String) _hProps.get(HadoopKeys.DEST_DIR));
		return template.render();
	}


	// Step 4: Create temp destination hive table
	private boolean doHiveTempXTab(BasicDBObject dbo) {
		String msg;
		ExitCode exitCode, ret;
		exitCode = ExitCode.EXIT_SUCCESS;
		try {
			msg = HadoopWizArb.format("BDA_EXEC_STEP_CREATE_TEMP_DEST", _destConnDisplayName);
			_task.setMessage(msg);
			log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
			log(_hiveTempXTab);
			ret = pstmtExec(_destConn, _hiveTempXTab);
			if (ret != ExitCode.EXIT_ERROR) { //only say we want to cleanup if temp table was created
				_isCleanupDestNeeded = true;
			}
			else {
				log(NEW_LINE + NEW_LINE + ret.getMessage());
				setExitCodeHighest(ret);
			}

			log(NEW_LINE + HadoopWizArb.format("OLH_EXEC_STEP_END", ret != ExitCode.EXIT_ERROR ? HadoopWizArb.getString("OLH_EXEC_SUCCESS") : HadoopWizArb.getString("OSCH_EXEC_FAIL"), msg));
			return ret != ExitCode.EXIT_ERROR ? true : false;
		}
		catch (Exception e) {
			log(e.getMessage());
		}
		return false;
	}

	/**
	 * Same template as getHiveXTab, but the table is DEST_SCHEMA plus the temporary _srcXTabName,
	 * e.g. HIVE.X_0305_140709123, so it can be dropped afterwards; it reads the files in the
	 * destination directory.
	 */
	private String getHiveTempXTab() {
		ST template = getTemplateGroup().getInstanceOf("CreateHiveXTableStatement");
		String hiveTempTable = (String) _hProps.get(HadoopKeys.DEST_SCHEMA) + "." + _srcXTabName;
		template.add("xtableName", hiveTempTable);
		String uniqueName =  HadoopGenericTable.ORIGIN + " \"" + HadoopUtils.getGlobalName(_srcConn) + "\":\"" + _dbo.getSchemaName() + "\":\"" + _dbo.getObjectName() + "\"";

		template.add("origin", uniqueName);
		template.add("hdfs_dir", (String) _hProps.get(HadoopKeys.DEST_DIR));
		return template.render();
	}

	// Step 5: Create destination hive table from temp table
	private boolean doHiveTab(BasicDBObject dbo) {
		String msg;
		ExitCode exitCode, ret;
		exitCode = ExitCode.EXIT_SUCCESS;
		try {
			msg = HadoopWizArb.format("BDA_EXEC_STEP_CREATE_DEST_TAB", _destConnDisplayName);
			_task.setMessage(msg);
			log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
			log(_hiveTab);
			ret = pstmtExec(_destConn, _hiveTab);   //create hive table
			if (ret != ExitCode.EXIT_SUCCESS) {
				log(NEW_LINE + NEW_LINE + ret.getMessage());
				setExitCodeHighest(ret);
			}
			log(NEW_LINE + HadoopWizArb.format("OLH_EXEC_STEP_END", ret != ExitCode.EXIT_ERROR ? HadoopWizArb.getString("OLH_EXEC_SUCCESS") : HadoopWizArb.getString("OSCH_EXEC_FAIL"), msg));
			return ret != ExitCode.EXIT_ERROR ? true : false;
		}
		catch (Exception e) {
			log(e.getMessage());
		}
		return false;
	}

	/**
	 * Renders a new DEST_SCHEMA.DEST_TABLE filled from the temporary table, passing the chosen
	 * destination format and the same origin tag to the template.
	 */
	private String getHiveTab() {
		ST templateDest = getTemplateGroup().getInstanceOf("CreateHiveTableStatement");
		String dtable = (String) _hProps.get(HadoopKeys.DEST_SCHEMA) + "." + (String) _hProps.get(HadoopKeys.DEST_TABLE);
		String stable = (String) _hProps.get(HadoopKeys.DEST_SCHEMA) + "." + _srcXTabName;
		templateDest.add("dtableName", dtable);
		templateDest.add("stableName", stable);
		String uniqueName =  HadoopGenericTable.ORIGIN + " \"" + HadoopUtils.getGlobalName(_srcConn) + "\":\"" + _dbo.getSchemaName() + "\":\"" + _dbo.getObjectName() + "\"";
		templateDest.add("origin", uniqueName);
		templateDest.add("format", _destDataFormat);
		return templateDest.render();
	}

	// Step 5: Append temp table data to existing destination hive table
	private boolean doAppendHiveXTab(BasicDBObject dbo) {
		String msg;
		ExitCode exitCode, ret;
		exitCode = ExitCode.EXIT_SUCCESS;
		try {
			msg = HadoopWizArb.format("BDA_EXEC_STEP_APPEND_DEST", _destConnDisplayName);
			_task.setMessage(msg);
			log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
			log(_appendHiveXTab);
			ret = pstmtExec(_destConn, _appendHiveXTab);
			if (ret != ExitCode.EXIT_SUCCESS) {
				log(NEW_LINE + NEW_LINE + ret.getMessage());
				setExitCodeHighest(ret);
			}
			log(NEW_LINE + HadoopWizArb.format("OLH_EXEC_STEP_END", ret != ExitCode.EXIT_ERROR ? HadoopWizArb.getString("OLH_EXEC_SUCCESS") : HadoopWizArb.getString("OSCH_EXEC_FAIL"), msg));
			return ret != ExitCode.EXIT_ERROR ? true : false;
		}
		catch (Exception e) {
			log(e.getMessage());
		}
		return false;
	}

	/**
	 * Renders an append from the temporary table into the existing DEST_SCHEMA.DEST_TABLE.
	 */
	private String getAppendHiveXTab() {
		ST template = getTemplateGroup().getInstanceOf("AppendHiveXTableStatement");
		String dtable = (String) _hProps.get(HadoopKeys.DEST_SCHEMA) + "." + (String) _hProps.get(HadoopKeys.DEST_TABLE);
		String stable = (String) _hProps.get(HadoopKeys.DEST_SCHEMA) + "." + _srcXTabName;
		template.add("dtableName", dtable);
		template.add("stableName", stable);
		return template.render();
	}

	// Step 6: remove temp hive files
	private boolean doDropTempHiveFiles(BasicDBObject dbo) throws Exception {
		String msg;
		boolean result;
		msg = HadoopWizArb.getString("BDA_EXEC_STEP_DROP_TEMP_HIVE_FILES");
		_task.setMessage(msg);
		log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
		// The deploy-file command is logged alongside for reference; only the HDFS removal runs in
		// this step.
		log(_dropTempHiveFiles + (_dropTempDeployFile.isEmpty() ? "" : "\n" + _dropTempDeployFile));
		// Runs as an uploaded script, which also marks the deploy file for cleanup.
		result = copyAndExecuteScript(_dropTempHiveFiles);
		log(HadoopWizArb.format("BDA_EXEC_STEP_END", msg) + NEW_LINE);

		return result;

	}

	// Step 6: remove temp deploy file
	private boolean doDropTempDeployFile(BasicDBObject dbo) throws Exception {
		String msg;
		boolean result;
		msg = HadoopWizArb.getString("BDA_EXEC_STEP_DROP_DEPLOY_FILE");
		_task.setMessage(msg);
		log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
		log(_dropTempDeployFile);
		// Runs as a plain command, so no new deploy file is uploaded.
		result = executeCommand(_dropTempDeployFile);
		log(HadoopWizArb.format("BDA_EXEC_STEP_END", msg) + NEW_LINE);

		return result;

	}

	/**
	 * Removes the whole destination directory recursively, where the temporary external table's
	 * files are; it returns empty for Data Pump, whose files remain as the table's data.
	 */
	private String getDropTempHiveFiles() {
		String x = "";
		if (!_destDataFormat.equals("Data Pump")) {  // not needed for Data Pump
			x = "hadoop fs -rm -r " + HadoopUtils.shellQuote((String) _hProps.get(HadoopKeys.DEST_DIR));  //remove temp table directory
		}
		return x;
	}

	/**
	 * Gives rm sqldev_temp//<tempName>.deploy, since _tempDir already ends with a slash; the path
	 * resolves as if the slash were single.
	 */
	private String getDropTempDeployFile() {
		return "rm " + _tempDir + "/" + _tempName + ".deploy";  //remove temp deploy file
	}

	// Step 6: remove temp hive table
	private boolean doDropHiveTempXTab(BasicDBObject dbo) throws Exception {
		String msg;
		ExitCode exitCode, ret;
		exitCode = ExitCode.EXIT_SUCCESS;
		try {
			msg = HadoopWizArb.format("BDA_EXEC_STEP_DROP_TEMP_HIVE_TABLE", _destConnDisplayName);
			_task.setMessage(msg);
			log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
			log(_dropTempHiveTable);
			ret = pstmtExec(_destConn, _dropTempHiveTable);
			if (ret != ExitCode.EXIT_SUCCESS) {
				log(NEW_LINE + NEW_LINE + ret.getMessage());
				setExitCodeHighest(ret);
			}
			log(NEW_LINE + HadoopWizArb.format("OLH_EXEC_STEP_END", ret != ExitCode.EXIT_ERROR ? HadoopWizArb.getString("OLH_EXEC_SUCCESS") : HadoopWizArb.getString("OSCH_EXEC_FAIL"), msg));
			return ret != ExitCode.EXIT_ERROR ? true : false;
		} catch (Exception e) {
			log(e.getMessage());
		}
		return false;
	}

	private String getDropHiveTempXTab() {
		// The temporary Hive table shares its name with the source external table, e.g. DROP TABLE
		// HIVE.X_0305_140709123.
		String x = "DROP TABLE " + (String) _hProps.get(HadoopKeys.DEST_SCHEMA) + "." + _srcXTabName; //remove temp hive table
		return x;
	}

	// Step 6: remove work dir
	private String getDropDirectWorkDir() {
		// A relative HDFS path equal to the job's output directory, which getDirectHiveScript sets
		// with P_OUTPUT_DIR.
		String x = "hadoop fs -rm -r " + _tempName;  //remove temp hadoop working directory
		return x;
	}

	// Step 6: remove work dir
	private boolean doDropDirectWorkDir() throws Exception {
		// Removes the work directory only when DELETE_DEPLOY is set and a deploy drop command
		// exists; otherwise it reports success without running anything.
		boolean result = true;
		if (_hProps.getValueBoolean(HadoopKeys.DELETE_DEPLOY) && _dropTempDeployFile != null && !_dropTempDeployFile.isEmpty()) {
			String msg;
			msg = HadoopWizArb.getString("BDA_EXEC_STEP_DROP_WORK_DIR");
			_task.setMessage(msg);
			log(NEW_LINE + HadoopWizArb.format("BDA_EXEC_STEP_START", msg));
			log(_dropDirectWorkDir);
			result = executeCommand(_dropDirectWorkDir);
			log(HadoopWizArb.format("BDA_EXEC_STEP_END", msg) + NEW_LINE);
		}
		return result;

	}


	private String getDropDirect() {
		String x = "";
		// Empty unless DELETE_DEPLOY is set. The conf XML is removed only when no wallet was used,
		// since only then does executeAsScript write it. This reads _isWallet and _xmlName from
		// getDirectHiveScript, so start calls it afterwards.
		if (_hProps.getValueBoolean(HadoopKeys.DELETE_DEPLOY)) {
			x = (!_isWallet ? "rm " + _xmlName + NEW_LINE : "") +
					"rm " + _tempDir + _tempName + ".deploy" + NEW_LINE; //remove temp deploy file
		}
		return x;
	}

	// Step 6: remove temp deploy file
	private boolean dropDirectDeploy() {
		// A failed rm is only logged and raises the exit code to a warning; the method returns
		// true on every path, so this removal never marks the copy as failed.
		boolean result = true;
		if (_hProps.getValueBoolean(HadoopKeys.DELETE_DEPLOY) && _dropTempDeployFile != null && !_dropTempDeployFile.isEmpty()) {
			String msg;
			ExitCode exitCode, ret;
			msg = HadoopWizArb.getString("OLH_EXEC_STEP_DELETE_DEPLOY_PUT");
			log(NEW_LINE + HadoopWizArb.format("OLH_EXEC_STEP_START", msg));
			exitCode = ExitCode.EXIT_SUCCESS;
			log(_dropTempDeployFile);
			ScriptOutput result2 = HadoopUtils.executeCommand(_session, _dropTempDeployFile);
			if (result2.rc != 0) {
				log(HadoopWizArb.format("OSCH_EXEC_REMOVE_FAILED", getFormattedOutput(result2)));
				exitCode = ExitCode.EXIT_WARNING;
				setExitCodeHighest(ExitCode.EXIT_WARNING);
				result = true;//continue
			}
			log(NEW_LINE + HadoopWizArb.format("OLH_EXEC_STEP_END", result2.rc == 0 ? HadoopWizArb.getString("OLH_EXEC_SUCCESS") : HadoopWizArb.getString("OLH_EXEC_FAIL"), msg));
		}
		return result;
	}


	// Used for the direct copy method: uploads the password xml and runs the script on the cluster
	private boolean executeAsScript(String script) {
		boolean result = false;
		String msg;
		ExitCode exitCode, ret;
		try {
			exitCode = ExitCode.EXIT_SUCCESS;
			log("SSH HOST: "+(String) _hProps.get(HadoopKeys.SSH_HOST));

			if (!_isWallet) {
				try {
					ByteArrayInputStream stream = new ByteArrayInputStream(_xml.getBytes(ENCODING_UTF8));
					long rc = HadoopUtils.putFile(_session, _xmlName, stream);
					if (Long.valueOf(rc) < 1) {
						log(HadoopWizArb.format("OSCH_EXEC_PUT_FAILED", _xmlName));
						exitCode = ExitCode.EXIT_ERROR;
						setExitCodeHighest(ExitCode.EXIT_ERROR);
						return false;
					}
				} catch (Exception e) {
					log(HadoopWizArb.format("OSCH_EXEC_PUT_FAILED", _xmlName, e.getMessage()));
					exitCode = ExitCode.EXIT_ERROR;
					setExitCodeHighest(ExitCode.EXIT_ERROR);
					return false;
				}
			}

			// mkdir -p creates the temp directory when needed and does not fail if it already
			// exists.
			script = _sourceEnv+MKDIR + _tempDir + NEW_LINE + script;
			_result = HadoopUtils.copyAndExecuteScript((SshSessionLocation) _hProps.get(HadoopKeys.SSH_SESSION_LOCATION), script, _tempName + ".deploy", _tempDir + "/");
			result = _result.rc == 0 ? true : false;
			return result;
		}
		catch (Exception e) {
			msg = HadoopWizArb.getString("OLH_EXEC_SCRIPT_FAIL") + " " + e.getMessage();
			log(msg);
			Logger.warn(this.getClass(), e);
		}
		return result;
	}

	/**
	 * Line ending used inside the conf XML text.
	 */
	private String getTerm() {
		return NEW_LINE;
	}


}
