/*
 * Runs a chosen subset of the migration phases as one background task: repository creation or
 * purge, project creation, capture (online enterprise, online classic or offline), conversion,
 * selective translation, script generation and data move. A bit mask picks the phases and a
 * Properties map carries their inputs. doMaskBasedActions runs them in a fixed order, and each
 * phase reads what earlier phases left in the fields _project, _captConn and _convConn, falling
 * back to values in the map when the earlier phase did not run. Cancelling works through volatile
 * flags: a phase raises its own flag before it starts its worker, and cancel() forwards the signal
 * only to workers whose flag is up. Worker events and command-line capture output reach the task
 * message through listeners. A failing phase is rethrown as FullMigrateTaskException carrying the
 * phase name and the original stack trace.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.createRepository.RunRepositoryScripts;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.CaptureCmd;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureEventListener;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureWorker;
import oracle.dbtools.migration.capture.OfflineCaptureWorker;
import oracle.dbtools.migration.capture.OnlineCaptureWorker;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmd;
import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.convert.ConvertEvent;
import oracle.dbtools.migration.convert.ConvertEventListener;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.core.util.StopWatch;
import oracle.dbtools.migration.datamove.offline.OfflineDataMoveWorker;
import oracle.dbtools.migration.datamove.online.DataMoveEvent;
import oracle.dbtools.migration.datamove.online.DataMoveListener;
import oracle.dbtools.migration.datamove.online.DataMoveWorker;
import oracle.dbtools.migration.generate.GenerateEvent;
import oracle.dbtools.migration.generate.GenerateEventListener;
import oracle.dbtools.migration.generate.GenerateWorker;
import oracle.dbtools.migration.generate.GenerationOutputStream;
import oracle.dbtools.migration.generate.SimpleGenerationOutputStream;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationFilterUtil;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogPhase;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.CapturedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.TargetStatsAction;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizardArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Resource;
import oracle.dbtools.worksheet.editor.OpenWorksheetWizard;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.db.ConnectionException;

/**
 * The result is Boolean.TRUE when every selected phase returns without throwing. A thrown phase
 * makes doWork rethrow it as a TaskException after the failure message has been set.
 */
public class FullMigrateTask extends DatabaseQueryTask<Boolean> {

	/**
	 * Chosen by initPlugin from the source connection, the captured model or the offline capture
	 * file. Later phases read its platform name, platform mask, converter and class name.
	 */
	private MigrationPlugin m_plugin;
	private String m_sourceConnectionName;
	/**
	 * The master.sql file that createPrintStream opens for generation; the offline generation path
	 * later opens it in a worksheet.
	 */
	private File m_generateSQLFile;
	/**
	 * The generation script path without its ".sql" extension, e.g. "<dir>/master".
	 */
	private String _scriptName;
	/**
	 * Set in doGenerate only when the configuration asks for single-schema least privilege and the
	 * converted model has exactly one schema; doDataMove resets it to false.
	 */
	private boolean m_leastPrivilege = false;
	private String m_currentStep = null;
	/**
	 * Capturer source for classic online capture; initPlugin sets it only when a live source
	 * connection name is given.
	 */
	private ThirdPartyDbProvider m_provider;
	private CaptureWorker m_captureWorker;
	private DataMoveWorker m_dataMoveWorker;
	private ConverterWorker m_convertWorker;
	private GenerateWorker m_generateWorker;
	/**
	 * Latch with a count of one, created just before the enterprise cancel thread starts. Counting
	 * it down in passCancelOn releases that thread, which then signals the capture command.
	 */
	private CountDownLatch _cancelSignal;
	/**
	 * Command-line capture command for enterprise capture; the status thread casts it to
	 * CaptureCmd to wait for package creation.
	 */
	private MigrationCmd captCmd;
	/**
	 * Waits on _cancelSignal and forwards a cancel to captCmd and the status thread; interrupted
	 * once the command returns.
	 */
	private Thread _cancelThread;
	/**
	 * Polls capture status from the repository during enterprise capture; interrupted when the
	 * command returns, when the cancel thread fires, or when doWork catches a failure.
	 */
	private Thread _eeStatusThread;
	
	/**
	 * Set by cancel() from another thread; each phase checks it just before starting its work and
	 * returns early. volatile makes the write visible to the task's worker thread without locking.
	 */
	private volatile boolean m_topLevelCancel = false;
	/**
	 * Phase flags, raised when a phase is about to run so passCancelOn knows which worker to
	 * signal. The shown code only ever sets them to true, so the matching worker field being null
	 * is what stops a signal to a finished phase.
	 */
	private volatile boolean m_cancelCapture  = false;
	private volatile boolean m_cancelConvert  = false;
	private volatile boolean m_cancelDataMove = false;
	private volatile boolean m_cancelGenerateWorker = false;

	/**
	 * Bitwise OR of ACTN_* constants; for example ACTN_CAPTURE | ACTN_CONVERT = 0x08 | 0x10 = 0x18
	 * runs capture and then conversion only.
	 */
	private int _actionMask;
	/**
	 * Shared inputs for all phases; doCreateProject also writes the new project back under
	 * PARAM_PROJ so later lookups find it.
	 */
	private Properties _actionParams;
	
	/**
	 * Assigned from the capture command before the status thread is started, so the thread reads
	 * the value already set.
	 */
	private long _projectId;   // only for Enterprise Capture status queries
	
	/**
	 * Repository connection name; when the parameter is missing or blank the constructor replaces
	 * it with the configured default repository.
	 */
	private String _repoName;
	/**
	 * Project, captured model and converted model produced by earlier phases; phases that find
	 * them null read them from PARAM_PROJ, PARAM_CONV_CATPCONN and PARAM_CONV_CONVCONN.
	 */
	private MdProject _project;
	private MdConnection _captConn;
	private MdConnection _convConn;
	/**
	 * Logger named after a resource bundle, so messages logged through it can be bundle keys such
	 * as "Capture.EXCEPTION".
	 */
	private static Logger s_logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");  //$NON-NLS-1$
	protected static final Logger LOGGER = Logger.getLogger(FullMigrateTask.class.getName());
		
	
	public static final String MIGRATION_TYPE = "MIGRATION_TYPE";
	public static final String PROJECT_NAME = "PROJECT_NAME";
	public static final String PROJ_OUTPUTDIR = "PROJ_OUTPUTDIR";
	public static final String PLUGIN = "PLUGIN";
	public static final String REPOSITORY_CONNECTION = "REPOSITORY_CONNECTION";
	public static final String REPOSITORY_KEEP = "REPOSITORY_KEEP";
	public static final String SOURCE_CONNECTION = "SOURCE_CONNECTION";
	public static final String SOURCE_CONNECTION_OBJ = "SOURCE_CONNECTION_OBJ";
	public static final String TARGET_CONNECTION = "TARGET_CONNECTION";
	public static final String DO_CAPTURE = "DO_CAPTURE";
	public static final String DO_CONVERT = "DO_CONVERT";
	public static final String CAPTURED_CONNECTION = "CAPTURED_CONNECTION";

	/*
	 * Keys for the action parameters
	 */
	
	public final static String PARAM_ELEMENT  = "CTX_ELEMENT";
	/**
	 * The remaining PARAM_* values are the keys looked up in _actionParams by the phase methods
	 * below; each phase reads only its own group.
	 */
	public final static String PARAM_REPO_CONN  = "REPO_CONN";
	public final static String PARAM_REPO_TRUNC = "REPO_TRUNC";
	public final static String PARAM_PROJ_NAME  = "PROJ_NAME";
	public final static String PARAM_PROJ  = "PARAM_PROJ";
	public final static String PARAM_PROJ_DESC  = "PROJ_DESC";
	public final static String PARAM_PROJ_OUTDIR  = "PROJ_OUTDIR";
	public final static String PARAM_CAPT_MODE  = "CAPT_MODE";
	public final static String PARAM_CAPT_SRCCONN  = "CAPT_SRCCONN";
	public final static String PARAM_CAPT_OCPPATH  = "CAPT_OCPPATH";
	public final static String PARAM_CAPT_ENCODING  = "CAPT_ENCODING";
	public final static String PARAM_CAPT_DBLIST  = "CAPT_DBLIST";
	public final static String PARAM_PLATFORM_NAME  = "PLATFORM_NAME";
	public final static String PARAM_ESTIMATION_XLSNAME  = "PARAM_ESTIMATION_XLSNAME";
	
	public final static String PARAM_CONV_CATPCONN  = "CONV_CATPCONN";
	public final static String PARAM_CONV_CONVCONN  = "CONV_CONVCONN";
	public final static String PARAM_CONV_DTMAP = "CONV_DTMAP";
	public final static String PARAM_CONV_DTMAP_CHANGED = "CONV_DTMAP_CHANGED";
	public final static String PARAM_CONV_IDMAP = "CONV_IDMAP";
	public final static String PARAM_CONV_IDMAP_CHANGED = "CONV_IDMAP_CHANGED";
	public final static String PARAM_CONV_IDMAP_TBLMODEL = "CONV_IDMAP_TBLMODEL";
	public final static String PARAM_TRNSL_SELOBJECTS = "PARAM_TRNSL_SELOBJECTS";
	public final static String PARAM_TRNSL_SELOBJGROUPS = "PARAM_TRNSL_SELOBJGROUPS";
	
	public final static String PARAM_GEN_MODE  = "GEN_MODE";
	public final static String PARAM_GEN_TGTCONN  = "GEN_TGTCONN";
	public final static String PARAM_GEN_DROP_ENABLED  = "GEN_DROP_ENABLED";
	public final static String PARAM_GEN_SCRIPTDIR  = "GEN_SCRIPTDIR";
	
	public final static String PARAM_DM_MODE  = "DM_MODE";
	public final static String PARAM_DM_SRCCONN  = "DM_SRCCONN";
	public final static String PARAM_DM_TGTCONN  = "DM_TGTCONN";
	public final static String PARAM_DM_TRUNC_ENABLED  = "DM_TRUNC_ENABLED";
	public final static String PARAM_DM_SCRIPTDIR  = "DM_SCRIPTDIR";
	
	
	/**
	 * These two values also serve as the generation mode and data move mode.
	 */
	public final static String CAPTURE_MODE_ONLINE  = "Online";
	public final static String CAPTURE_MODE_OFFLINE  = "Offline";
	
	
	
	/*
	 * The phases to run
	 */
	
	public static final int ACTN_REPO_CREATE  = 0x02;
	/**
	 * Phase bits. doMaskBasedActions tests each one with a bitwise AND, and the order of the
	 * calls, not the bit values, fixes the run order.
	 */
	public static final int ACTN_PROJ_CREATE  = 0x04;
	public static final int ACTN_CAPTURE      = 0x08;
	public static final int ACTN_CONVERT      = 0x10;
	public static final int ACTN_TRANSLATE    = 0x20;
	public static final int ACTN_GENERATE     = 0x40;
	public static final int ACTN_DATAMOVE     = 0x80;
	
	
	/**
	 * Joins project name, captured model key and a suffix into configuration keys such as
	 * "<project>$#$<key>$#$captmode_on".
	 */
	private static final String KEY_DELIMITER = "$#$";
	
	/**
	 * Uses the localized default title when none is given. Besides storing the mask and
	 * parameters, it resolves the repository name and opens that repository if none is open.
	 * Failures go to ExceptionHandler and are not thrown, so the task is still built.
	 */
	public FullMigrateTask(int actionMask, Properties actionParams, String taskTitle) {
		super(taskTitle == null ? MigrationAddinArb.get("FULLMIGRATION_TITLE") :  taskTitle, 
				IRaptorTaskRunMode.MODAL_OPTIONAL, 
				false,  
				true, true);

		_actionMask = actionMask;
		_actionParams = actionParams;
		_repoName = actionParams.getProperty(PARAM_REPO_CONN);
		
		try {
			//If repository is not set, use the default one
			if (_repoName == null || _repoName.trim().length() == 0) {
				_repoName = MigrationAddin.getDefaultMigrationRepository();
			}
			Connection conn = Connections.getInstance().getConnection(_repoName);
			// Opening is skipped when any repository is already open, even if its name differs
			// from _repoName.
			if(!MigrationAddin.isRepositoryOpen())
			{
				MigrationAddin.openRepository(_repoName);
			}

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	public FullMigrateTask(int actionMask, Properties actionParams) {
		this(actionMask, actionParams, null);
	}
	
	@Override
	protected Boolean doWork() throws TaskException {
		// Stays TRUE unless an exception reaches the catch below.
		Boolean result = Boolean.TRUE;  //Initially assume success
		Exception e = null;
		
		try {
			// Runs before any phase because capture, conversion and generation all read m_plugin.
			initPlugin();

			doMaskBasedActions();
			// With no navigator element given, the projects folder node is refreshed; with one,
			// the finally block of doMaskBasedActions refreshes that element instead.
			if (_actionParams != null && _actionParams.get(PARAM_ELEMENT) == null){
				notifyNavigator(MigrationProjectsFolderNode.getInstance());
			}
			
		} catch (Exception exc) {			
			e = exc;
			// Stops the enterprise status thread so it does not keep polling after a phase has
			// failed.
			if (_eeStatusThread != null)
				_eeStatusThread.interrupt();
			MigrationLogUtil.logThrowable(e.getLocalizedMessage(), e.getStackTrace(), e); 
			result = Boolean.FALSE;
		}
		
		// The message shows the task name plus the failure text on failure, and the success text
		// otherwise.
		if ((result != null && result.equals(Boolean.FALSE)) || e != null) {
			setMessage(getDescriptor().getMessage() + ": " + MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_FAIL")); //$NON-NLS-1$ //$NON-NLS-2$
			s_logger.log(Level.WARNING, getDescriptor().getMessage() + " : " + MigrationAddinArb.getString("QUICKMIGRATE_DIALOG_TITLE") + " : " + MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_FAIL")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			setMessage(MigrationAddinArb.getString("QUICKMIGRATE_PREREQ_TEST_SUCCESS"));  //$NON-NLS-1$
		}

		// Ends the migration log session on both outcomes, before any rethrow.
		MigrationLogUtil.endMigrationLogSession();
		if (e != null) {
			// Rethrown only after the message and log have been written, so the UI shows the
			// failure text.
			throw new TaskException(e);
		}
		
		return result;
	}

	public String getConnectionName() {
		return m_sourceConnectionName;
	}

	public String getQuery() {
		return MigrationAddinArb.getString("QUICKMIGRATE_DIALOG_TITLE"); //$NON-NLS-1$
	}
	
	/**
	 * Sets the top-level flag first so phases that have not started return early, then signals
	 * running workers. It returns true whether or not any worker was running.
	 */
	public boolean cancel() {
		m_topLevelCancel = true;
		passCancelOn();
		return true;
	}

	/** The phases stop by the flags above: an interrupt closed the repository's connection under them. */
	public boolean mayInterrupt() {
		return false;
	}

	/**
	 * Signals each worker whose phase flag is up and whose field is still set; the finished phases
	 * clear their worker fields in finally blocks.
	 */
	private void passCancelOn() {
		if (m_cancelCapture) {
			if (m_captureWorker != null) {
				m_captureWorker.signalCancel();
			}
			// Enterprise capture has no worker object; counting down the latch wakes
			// _cancelThread, which cancels captCmd. Counting down a latch already at zero has no
			// effect.
			if (captCmd != null && _cancelSignal != null){
				_cancelSignal.countDown();
			}

		}
		if (m_cancelConvert) {
			if (m_convertWorker != null) {
				m_convertWorker.signalCancel();
			}
		}
		if (m_cancelDataMove) {
			if (m_dataMoveWorker != null) {
				m_dataMoveWorker.signalCancel();
			}
		}
		if (m_cancelGenerateWorker) {
			if (m_generateWorker != null) {
				m_generateWorker.signalCancel();
			}
		}
	}
	
	/**
	 * Phases run in a fixed order, each only if its bit is set. The repository connection is
	 * locked after repository creation and unlocked in the finally block, even when a phase
	 * throws.
	 */
	private void doMaskBasedActions() throws Exception {
		
		try {
			if ((_actionMask & ACTN_REPO_CREATE) > 0){
				doCreateRepository();
				// making it the default reopened it: its listeners are told on the event thread, where they read it (a scratch
				// editor's); let them before the lock below (the screen waited for the whole run: no task dialog, no Cancel)
				javax.swing.SwingUtilities.invokeAndWait(() -> { });
			}
			// from here the migration has the repository's connection to itself (the navigator's reads wait); not while the
			// repository is made and opened: its listeners, told on the event thread, read it (a deadlock when this held it)
			Connections.getInstance().lock(MigrationAddin.getRepositoryConnectionName());
			
			if ((_actionMask & ACTN_PROJ_CREATE) > 0){
				doCreateProject();
			}

			if ((_actionMask & ACTN_CAPTURE) > 0){
				doCapture();
			}
			
			if ((_actionMask & ACTN_CONVERT) > 0){
				doConvert();
			}

			if ((_actionMask & ACTN_TRANSLATE) > 0){
				doTranslate();
			}
			
			if ((_actionMask & ACTN_GENERATE) > 0){
				doGenerate();
			}

			if ((_actionMask & ACTN_DATAMOVE) > 0){
				doDataMove();
			}
		} finally {
			// Unlocks even on failure, then refreshes the element passed in PARAM_ELEMENT;
			// notifyNavigator does nothing for null.
			Connections.getInstance().unlock(MigrationAddin.getRepositoryConnectionName());
			notifyNavigator((Element) _actionParams.get(PARAM_ELEMENT));
		}
	}

	/**
	 * If the repository exists it is optionally purged and made the default; otherwise the create
	 * script builds it and it becomes the default. Any failure is rethrown with the prefix "Create
	 * Repository".
	 */
	private void doCreateRepository() throws Exception {
		try {
			//Repository Creation
			boolean truncate = false;

			if (m_topLevelCancel){
				return;
			}
			
			// The value must be a Boolean object; a String would fail the cast and fail the phase.
			if (_actionParams.get(PARAM_REPO_TRUNC) != null){
				truncate = (Boolean) _actionParams.get(PARAM_REPO_TRUNC);
			}
			
			String repoName = _actionParams.getProperty(PARAM_REPO_CONN);
			
			// Uses the name from the parameters, not _repoName, so a missing PARAM_REPO_CONN is
			// not replaced by the default here.
			Connection repoConn = Connections.getInstance().getConnection(repoName);
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			if (RepositoryManager.doesRepositoryExist(repoConn)) {
				//If repository found and user has chosen to purge, run purgeRepository script,
				//then point config to the existing repository.
				//If repository not found, run CREATE_REPOSITORY script 
				if (truncate){
					setMessage(MigrationAddinArb.getString("MIGRATION_TRUNCATE_REPOSITORY_TEXT"));  //$NON-NLS-1$
					RunRepositoryScripts rrs = new RunRepositoryScripts(repoConn);
					// Script progress is reported through this task's progress updater.
					rrs.setUpdater(this.getRaptorTaskProgressUpdater());
					rrs.setMode(RunRepositoryScripts.PURGE_REPOSITORY); // purge mode
					rrs.setScript("purgeRepository.sql");  //$NON-NLS-1$
					rrs.run();
				} 
				
				setMessage(MigrationAddinArb.format(MigrationAddinArb.getString("DEFAULT_REPOSITORY_CHANGED"), repoName)); //$NON-NLS-1$
				mc.addRepository(repoName);
				mc.setDefaultRepository(repoName);
				// Only the existing-repository branch updates _repoName; the create branch leaves
				// the constructor's value.
				_repoName = repoName;
			} else {
				RunRepositoryScripts rrs = new RunRepositoryScripts(repoConn);
				rrs.setUpdater(this.getRaptorTaskProgressUpdater());
				rrs.setMode(RunRepositoryScripts.CREATE_REPOSITORY); // build mode
				rrs.setScript("CREATE_REPOSITORY.sql");  //$NON-NLS-1$
				setMessage(MigrationAddinArb.getString("FULLMIGRATION_TOOLTUP_CREATEREPO"));
				rrs.run();
				setMessage(MigrationAddinArb.getString("REPOSITORY_BUILT"));
				mc.addRepository(repoName);
				mc.setDefaultRepository(repoName);
			}								
		}
		catch (Exception e) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Create Repository\n" + e.getMessage());
			newException.setTrace(e.getStackTrace());
			
			throw newException;
		}
	}
	
	/**
	 * Creates the project only when no project with that name exists. When one exists, _project
	 * stays null and later phases take the project from PARAM_PROJ.
	 */
	private void doCreateProject() throws Exception {
		try {
			//Project Creation
			String projName = _actionParams.getProperty(PARAM_PROJ_NAME);
			String projDesc = _actionParams.getProperty(PARAM_PROJ_DESC);
			String outputDir = _actionParams.getProperty(PARAM_PROJ_OUTDIR);
			PersistenceManager pm = MigrationAddin.getPersistenceManager();
			PersistenceUtility persistenceUtility = PersistenceUtility.getInstance(pm);
			
			m_cancelConvert = true;
			
			if (m_topLevelCancel){
				return;
			}
			
			MdProject newProject = null;
			try {
				setMessage(MigrationAddinArb.getString("FULLMIGRATION_TOOLTIP_CREATEPROJECT"));
				// A duplicate name skips creation without an error, and the output directory is
				// not recorded either.
				if (persistenceUtility.getNamedProject(projName) == null) {
					newProject = new MdProject(projName);
					newProject.setComments(projDesc);
					newProject.save(pm);
					
					_project = newProject;
					// Stores the output directory in the configuration under the project's name;
					// see setProjectOutputDir.
					setProjectOutputDir(outputDir);
					// doOfflineCapture and createPrintStream read the project only from
					// PARAM_PROJ, so it must be stored here.
					_actionParams.put(PARAM_PROJ, _project);
					//Log the result
					setMessage(MigrationAddinArb.getString("FULLMIGRATION_TOOLTIP_PROJECTBUILD"));
				} 
			} catch (PersistenceException pe) {
				// Logged here and rethrown so the outer catch wraps it with the phase name.
				log(pe);
				throw pe;
			}
			
		} catch (Exception ex) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Create Project\n" + ex.getMessage());
			newException.setTrace(ex.getStackTrace());
			
			throw newException;
		}
	
	}
	
	/**
	 * Decides classic versus non-classic from the product version prefix: "07..." or "08..." gives
	 * true, e.g. "08.00.2039"; "10.50.1600" gives false. A null name gives false, and any failure
	 * while reading the metadata leaves the initial true.
	 */
	private boolean isClassicSqlServerMigration(String sourceConn){
		boolean classic = true;
		DatabaseMetaData md = null;
		
		if (sourceConn == null){
			return false;
		}
		
		try {
			Connection conn = Connections.getInstance().getConnection(sourceConn);
			md = conn.getMetaData();
			String dbversion = md.getDatabaseProductVersion();
			if (dbversion.startsWith("07") || dbversion.startsWith("08")){
				classic = true;
			} else {
				classic = false;
			}
		} catch (Exception e){
			//Ignore
		}
		
		return classic;
	}
	
	/**
	 * Chooses among enterprise online, classic online and offline capture from PARAM_CAPT_MODE,
	 * records the mode and source in the configuration, then marks the captured model "captured"
	 * and saves it.
	 */
	private void doCapture() throws Exception {
		try {
			String captMode = _actionParams.getProperty(PARAM_CAPT_MODE);
			String plugin = m_plugin.getPlatformName();
			boolean isEnterprise = false;
			String sourceConn = _actionParams.getProperty(PARAM_CAPT_SRCCONN);
			m_cancelCapture = true;
			
			if (m_topLevelCancel){
				return;
			}
			
			if (CAPTURE_MODE_ONLINE.equals(captMode)) {
				// Enterprise capture is used for three platform names; for the second it also
				// needs a source connection whose version is not classic.
				if ( ("Sybase".equals(plugin)) ||
					 ("Microsoft SQL Server".equals(plugin) && (sourceConn != null) && !isClassicSqlServerMigration(sourceConn)) ||
					 "Teradata".equals(plugin)){
					isEnterprise = true;
				} 
				
				if (isEnterprise){
					doOnlineEnterpriseCapture();
				} else {
					doOnlineClassicCapture();
				}
				// A cancelled capture can leave _captConn null; returning here skips the
				// configuration writes and the status save that need it.
				if (_captConn == null && m_topLevelCancel) {
					return;
				}
				// Both setters build keys from _captConn's key, so they must run after the capture
				// has set it.
				setCaptureModeOnline();
				setSourceConnection();
			} else if (CAPTURE_MODE_OFFLINE.equals(captMode)) {
				doOfflineCapture();
				setCaptureModeOffline();
				setSourceOcp();
			} else {
				clearCaptureMode();
			}

			_captConn.setStatus("captured");
			_captConn.save(MigrationAddin.getPersistenceManager());
			
		} catch (Exception ex) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Capture\n" + ex.getMessage());
			newException.setTrace(ex.getStackTrace());
			
			throw newException;
		}
		
	}
	
	/**
	 * Runs capture through the command-line capture command instead of a worker. Two helper
	 * threads run alongside it: one turns a cancel into a command cancel, the other polls and
	 * shows capture status. The captured model is then looked up by the id the command reports.
	 */
	private void doOnlineEnterpriseCapture() throws Exception {
		try {
			// Uses the project created in this run if there is one, and keeps it in _project for
			// later phases.
			MdProject theProject = 
					(_project != null) ? _project : (MdProject) _actionParams.get(PARAM_PROJ);
			_project = theProject;	
			// trim() requires PARAM_CAPT_SRCCONN to be present; doCapture only takes this path
			// with that name set.
			String sourceConn = _actionParams.getProperty(PARAM_CAPT_SRCCONN).trim();
			final PersistenceManager pm = MigrationAddin.getPersistenceManager();			
			Collection list = (Collection) _actionParams.get(PARAM_CAPT_DBLIST);
			
			// used by the status thread below
			final String platformForThread = m_plugin.getPlatformName();
			final int    versionForThread = m_plugin.getPlatformMask();
			
			m_cancelCapture = true;
			
			if (m_topLevelCancel){
				return;
			}

			// Arguments in command-line form, e.g. "-actions=capture", "-conn=<display name>",
			// "-dblist=A,B".
			String[] args = new String[3];
			args[0] = "-actions=capture";
			args[1] = "-conn=" + Connections.getDisplayName(sourceConn);
			args[2] = getDBList (list);
			
			final WizardMigrationDetails md = new WizardMigrationDetails(args);

			// With a known project the capture is appended into it instead of starting a new one.
			if (theProject != null) {
				md.put("PROJECT_ID", Long.toString(theProject.getKey().getId()));
				md.put("project", theProject.getObjectName());
				md.put("append", "TRUE");
			}
			
			captCmd = MigrationCmdRegistry.getMigrationCmd("capture", md, md.getOut(), true);
			_cancelThread = new Thread() {
				public void run() {
					try {
						_cancelSignal.await(); // no timeout needed; this thread is interrupted when the work completes
						if (captCmd != null) {
							captCmd.signalCancel();
						}
						if (_eeStatusThread != null){
							_eeStatusThread.interrupt();
						}
					}	catch (Exception e) {
						// ignore
					}
				}
			};
			
			// background thread for EE capture status queries
			_eeStatusThread = new Thread() {
				public void run() {
						Connection threadConn = null;
					try { 
						threadConn = Connections.getInstance().cloneConnection(pm.getConn());
						CallableStatement caStmt = null;
						String packageName = null;
						if (platformForThread.equals("Sybase")){
							packageName = "SYB12ALLPLATFORM";
						} else if (platformForThread.equals("Microsoft SQL Server")){
							if (versionForThread == 32 ||
								versionForThread == 16){
								packageName = null;     // classic case
							} else {
								packageName = "SS2K5ALLPLATFORM";
							}
						}
						// Loops until interrupted; each pass with a package waits for it, calls
						// GetStatus once and shows the returned text.
						while(!this.isInterrupted()) {
							try {
								if (packageName != null){
									// this thread only stops when it is interrupted
									
									// wait till the capture package has been created
									((CaptureCmd) captCmd).waitForPackageCreation();
									// JDBC call escape: parameter 1 is the VARCHAR result,
									// parameter 2 the project id.
									String stmt = "{call ? := " + packageName + ".GetStatus(?)}";
									caStmt = threadConn.prepareCall(stmt);
									caStmt.setLong   (2, _projectId);
									caStmt.registerOutParameter(1, Types.VARCHAR);
									caStmt.execute();
									String message = caStmt.getString(1);
									setMessage (message);
								} else {
									Thread.sleep(100);
								}
								Thread.sleep(100);
							} catch(InterruptedException ex) {
								break;
							} catch(Exception e) {
								//ignore
							} finally {
								if (caStmt != null){
									try {
										caStmt.close();
									} catch (Exception e) {
										// ignore
									}
								}
							}
						}
					} catch(Exception e) {
						// Failures outside the loop, such as cloning the connection, are printed
						// and end the thread.
						System.out.println("Exception : " + e.getMessage());
						e.printStackTrace();
					} finally {
						if(threadConn != null)
							try {
								threadConn.close();
							} catch (java.lang.Exception e) {
								// ignore
							}
					}
				}
			};
			
			setMessage(MigrationAddinArb.getString("CAPTURING"));
			// The latch must exist before the cancel thread starts, since that thread awaits it;
			// passCancelOn also skips a null latch.
			_cancelSignal = new CountDownLatch(1);
			_cancelThread.start();
			// Read before the status thread starts so the thread sees the project id.
			_projectId = ((CaptureCmd) captCmd).getCurrentProjectID();
			_eeStatusThread.start();
			try {
				captCmd.execute();
			
			} finally {
				// Both helper threads are stopped as soon as the command returns or fails; the cancel
				// thread is interrupted out of its await, so a later cancel no longer reaches this command.
				_eeStatusThread.interrupt();
				_cancelThread.interrupt();
			}
			
			// The command reports the captured model as a decimal id string; null means nothing
			// was captured and fails the phase.
			String connStr = md.getCurrentCapturedModel();
			if (connStr == null){
				throw new Exception("Capture failed");
			}

			long connID = Long.parseLong(connStr);
			
			_captConn = MdConnection.retrieveExistingInstance(pm, new DBObjectId(connID));  
			// Text written to the command's error stream is logged as severe but does not fail the
			// phase.
			ByteArrayOutputStream errs = md.getErrStream();
			if (errs.size() > 0){
				String errMsg = new String(errs.toByteArray());
				md.close();
				MigrationLogUtil.logThrowable(errMsg, "Capture", null);
				s_logger.log(Level.SEVERE, errMsg);
			}
			md.close();
			setMessage(MigrationAddinArb.getString("CAPTURED"));
				
			
		} catch (Exception e) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Enterprise Capture\n" + e.getMessage());
			newException.setTrace(e.getStackTrace());
			
			throw newException;
		}
		
	}
	
	/**
	 * Builds the -dblist argument: ["A","B"] gives "-dblist=A,B"; a null or empty collection gives
	 * "-dblist=".
	 */
	private String getDBList(Collection<String> db_list) {
		StringBuilder builder = new StringBuilder("-dblist=");
		boolean first = true;
		
		if (db_list != null) {
			Iterator it = db_list.iterator();
			while (it.hasNext()) {
				if(!first) {
					builder.append(",");
				}
				builder.append((String) it.next());
				first = false;
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * Runs the platform capturer through an OnlineCaptureWorker restricted to the selected
	 * databases, then reads the captured model and registers it on the Swing event thread. The
	 * repository lock is released for that event-thread step and taken again afterwards.
	 */
	private void doOnlineClassicCapture() throws Exception {
		try {
			PersistenceManager pm = MigrationAddin.getPersistenceManager(); 
			BasicMigrationStorer storer = new BasicMigrationStorer(pm);
			MigrationObjectFilterList mofl = MigrationFilterUtil.getFullFilter();
			// The list must be non-null; the ArrayList copy below throws on null.
			Collection list = (Collection) _actionParams.get("CAPT_DBLIST");
			// The schema filter takes a quoted list, e.g. ['A','B'] becomes 'A','B'; see
			// getDatabasesListString.
			String list_str = getDatabasesListString(new ArrayList<String>(list));
			mofl.getFilterForType("MD_SCHEMAS").setSelectedDatabaseListString (list_str);
			_project = (_project != null) ? _project : (MdProject) _actionParams.get(PARAM_PROJ);
			String newName = _actionParams.getProperty(PARAM_PROJ_NAME);
			// Without a project name parameter, the project's own name names the capture.
			if (newName == null) {
				newName = _project.getProjectName();
			}
			// m_provider is only set by initPlugin when a source connection was given, which this
			// path requires.
			m_captureWorker = new OnlineCaptureWorker(m_provider.getCapturer(storer), newName, m_plugin.getClass().getName(), mofl);
			m_captureWorker.addActionListener(new MigrationProgressStatusListener());
			
			m_cancelCapture = true;
			
			try {
				if (m_topLevelCancel){
					return;
				}
				
				setMessage(MigrationAddinArb.getString("CAPTURING"));
				// A capture that returns false ends this method without setting _captConn, and
				// fails the phase unless it was cancelled.
				if (!m_captureWorker.runCapture()) {
					if (m_topLevelCancel) {
						return;
					}
					throw new Exception("Capture failed");
				}
				setMessage(MigrationAddinArb.getString("CAPTURED"));
			} catch (PersistenceException e) {
				s_logger.log(Level.WARNING, "Capture.EXCEPTION", e.getLocalizedMessage());	//$NON-NLS-1$
				throw e;
			} catch (CaptureException e) {
				s_logger.log(Level.WARNING, "Capture.EXCEPTION", e.getLocalizedMessage());	//$NON-NLS-1$
				throw e;
			} finally {
				// The log session is ended whether the capture succeeded, failed or was cancelled.
				MigrationLogUtil.endMigrationLogSession();
			}
			// One-element arrays let the anonymous Runnable hand back its result and exception to
			// this thread.
			final MdConnection[] capturedConn = new MdConnection[] { null };
			final Exception[] excep = new Exception[] { null };
			try {
				// Reading the captured connection and registering it runs on the Swing event
				// thread and waits for it to finish; failures there are logged and fail the
				// phase.
				// not holding the repository's connection while the event thread works: a listener there may wait for it
				Connections.getInstance().unlock(MigrationAddin.getRepositoryConnectionName());
				javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						try {
							
							capturedConn[0] = m_captureWorker.getCapturedConnection();
							MigrationAddin.getMigrationConfig().updateUACode(
									m_plugin.getPlatformMask());
							CapturedDatabases.getInstance().addMdConnection(capturedConn[0]);
						} catch (Exception e) {
							excep[0] = e;
						}
					}
				});
			} catch (InterruptedException e) {
				s_logger.log(Level.WARNING, "Capture.EXCEPTION", e.getLocalizedMessage());	//$NON-NLS-1$
				throw e;
			} catch (InvocationTargetException e) {
				s_logger.log(Level.WARNING, "Capture.EXCEPTION", e.getLocalizedMessage()); //$NON-NLS-1$
				throw e;
			} finally {
				// Re-locked even on failure, because the finally block of doMaskBasedActions
				// always unlocks once.
				Connections.getInstance().lock(MigrationAddin.getRepositoryConnectionName());
				// Cleared so a later cancel does not signal a finished worker.
				m_captureWorker = null;
			}
			// An exception raised inside the event-thread step is rethrown here on the task
			// thread.
			if (excep[0] != null) {
				s_logger.log(Level.WARNING, "Capture.EXCEPTION", excep[0].getLocalizedMessage());	//$NON-NLS-1$
				throw excep[0];
			}
			
			_captConn = capturedConn[0];
		} catch (Exception e) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Classic Capture\n" + e.getMessage());
			newException.setTrace(e.getStackTrace());
			
			throw newException;
		}
	}
	
	/**
	 * Reads the plugin identifier from the offline capture path: a path ending in "XML" (any case)
	 * maps to a fixed plugin identifier; otherwise the file is read as a properties file, and its
	 * parent directory is the capture directory. The plugin's offline capturer and worker then
	 * fill _captConn.
	 */
	private void doOfflineCapture() throws Exception {
		try {
			String ocpDir = null;
			String pluginIdentifier = null;
			final MdProject theProject = 
					(_actionParams.get(PARAM_PROJ) != null) ? 
							(MdProject) _actionParams.get(PARAM_PROJ) : null;
					String ocpDirectory = null;
					Properties props = new Properties();

					// get offline capture directory
					ocpDirectory = _actionParams.getProperty(PARAM_CAPT_OCPPATH);
					final String encoding = _actionParams.getProperty(PARAM_CAPT_ENCODING);			
					Collection db_list = (Collection) _actionParams.get(PARAM_CAPT_DBLIST);
					
					m_cancelCapture = true;

					if (m_topLevelCancel){
						return;
					}
					// With no path set nothing is captured and _captConn stays null.
					if(ocpDirectory != null) {
						File file = new File(ocpDirectory);
						if (ocpDirectory.toUpperCase().endsWith("XML")) {
							pluginIdentifier = "oracle.dbtools.migration.workbench.plugin.MSAccessPlugin";
							ocpDir = ocpDirectory;
						} else {
							// An unreadable file leaves pluginIdentifier null, which fails below
							// as an invalid format.
							if(file != null && file.canRead()) {
								FileInputStream is;
								try {
									is = new FileInputStream(file);
								} catch(FileNotFoundException e) {
									// A missing file shows an error dialog and returns without
									// throwing, so the phase does not fail here.
									String msg = MigrationAddinArb.format("ERR_FILE_MISSING", file.getName());
									MessageDialog.error(Ide.getMainWindow(), msg, MigrationAddinArb.getString("TITLE_FILE_MISSING"), "help_file_missing");
									return;
								}
								try {
									ocpDir = file.getParent();
									props.load(is);
									pluginIdentifier = props.getProperty("OfflinePluginIdentifier");
								} catch(IOException e) {
									String msg = MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED", file.getName(), e.getMessage());
									throw new Exception(msg);
								} finally {
									try {
										is.close();
									} catch(IOException e) {
									}
								}
							}
						}
						// A missing or blank OfflinePluginIdentifier property fails the phase as
						// an invalid file format.
						if((pluginIdentifier == null) || (pluginIdentifier.trim().length() == 0)) {
							String msg = MigrationAddinArb.format("ERR_FILE_INVALID_FORMAT", file.getName());
							throw new Exception(msg);
						}
						MigrationPlugin plugin = MigrationAddin.findPlugin(pluginIdentifier);
						if(plugin == null) {
							String msg = MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE");
							throw new Exception(msg);
						}
						OfflineCapturer offlineCapturer = plugin.getOfflineCapturer();
						if(offlineCapturer == null) {
							String msg = MigrationAddinArb.getString("ERR_OFFLINE_NOT_SUPPORTED");
							throw new Exception(msg);
						}
						// db_list must be non-null for this copy.
						offlineCapturer.setSelectedDatabaseList (new ArrayList<String>(db_list));
						OfflineCaptureWorker offlineCaptureWorker = null;
						try {
							// The returned status text names the captured model unless a project
							// is known; null fails with an OfflineCaptureException.
							String status = offlineCapturer.captureInitialize(ocpDir, props,new BasicMigrationStorer(MigrationAddin.getPersistenceManager()), encoding);
							if(status == null) {
								throw new OfflineCaptureException(new NullPointerException());
							}
							String newName = status;
							if(theProject != null) {
								newName = theProject.getObjectName();
							}
							// A plugin may supply its own worker; otherwise a default
							// OfflineCaptureWorker is used.
							offlineCaptureWorker = plugin.getOfflineCaptureWorker(offlineCapturer, newName, pluginIdentifier);
							if(offlineCaptureWorker == null) {
								offlineCaptureWorker = new OfflineCaptureWorker(offlineCapturer, newName, pluginIdentifier);
							}
							offlineCaptureWorker.addActionListener(new MigrationProgressStatusListener());
							setMessage(MigrationAddinArb.getString("CAPTURING"));
							offlineCaptureWorker.runCapture();
							_captConn = offlineCaptureWorker.getCapturedConnection();
						} catch (Exception e) {
							MigrationLogUtil.logThrowable(e.getMessage(), oracle.dbtools.migration.workbench.core.Messages.getString("CaptureInitiator.2"), e); //$NON-NLS-1$
							Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
							// the model the failed capture began is dropped, as a cancelled capture's work is rolled back
							if (offlineCaptureWorker != null && offlineCaptureWorker.getCapturedConnection() != null) {
								try {
									offlineCaptureWorker.getCapturedConnection().delete(MigrationAddin.getPersistenceManager());
								} catch (PersistenceException dropped) {
									Logger.getLogger(getClass().getName()).log(Level.WARNING, dropped.getMessage(), dropped);
								}
							}
							throw e;
						}
						setMessage(MigrationAddinArb.getString("CAPTURED"));
					}
		} catch (Exception ex) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Offline Capture\n" + ex.getMessage());
			newException.setTrace(ex.getStackTrace());
			
			throw newException;
		} 
		
	}

	/**
	 * Quotes each name and joins with ','; ["A","B"] gives "'A','B'", an empty list gives "''",
	 * and null gives a single "'".
	 */
	private String getDatabasesListString(ArrayList<String> list) {
		StringBuilder builder = new StringBuilder("");
		String seperator = "'";
		boolean first = true;
		
		if (list != null) {
			builder.append(seperator);
			Iterator it = list.iterator();
			while (it.hasNext()) {
				if(!first) {
					builder.append("','");
				}
				builder.append((String) it.next());
				first = false;
			}
		}
		
		builder.append(seperator);
		return builder.toString();
	}

	/**
	 * Saves the chosen data type map for the project; a missing parameter passes null to
	 * persistMap. _project must already be set.
	 */
	private void persistDataTypeMap() throws Exception {
		try {
			DataTypeConversionMap map = null;
			Object obj = _actionParams.get(PARAM_CONV_DTMAP);
			if (obj != null){
				map = (DataTypeConversionMap) obj;
			}

			ConvertUtils.persistMap(MigrationAddin.getPersistenceManager(), _project.getKey(), "dbmigration", map); 

		}
		catch (Exception e) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Persist DataType Map\n" + e.getMessage());
			newException.setTrace(e.getStackTrace());
			
			throw newException;
		}
	}

	/**
	 * Saves an edited identifier-mapping table model when one is given. A false result from save
	 * fails the phase, and the model is closed only after a successful save.
	 */
	private void persistIdentifierMap() throws Exception {
		try {
			Object obj = _actionParams.get(PARAM_CONV_IDMAP_TBLMODEL);
			EditableResultSetTableModel erstm = null;
			
			if (obj != null) {
				erstm = (EditableResultSetTableModel) obj;
				if (!erstm.save(false, true)) {
					throw new Exception(oracle.dbtools.migration.workbench.core.Messages.getString("IdentifierMappingFailed")); //$NON-NLS-1$
				}
				erstm.closeModel();
			}
		}
		catch (Exception e) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Persist Identifier Map\n" + e.getMessage());
			newException.setTrace(e.getStackTrace());
			
			throw newException;
		}
	}

	/**
	 * Persists the mapping choices, converts the captured model with the platform converter, then
	 * marks the captured model "converted" and saves it.
	 */
	private void doConvert() throws Exception {
		try {
			if (m_topLevelCancel) { // cancelled before the capture began: no captured model (it read the null one: an error)
				return;
			}
			MigrationObjectFilterList filter = null;
			//Conversion Phase
			filter = MigrationFilterUtil.getFullFilter();
			final PersistenceManager pm = MigrationAddin.getPersistenceManager();
			_project = (_project != null) ? _project : (MdProject) _actionParams.get(PARAM_PROJ);
			// Conversion may run without capture in this task, taking the captured model from the
			// parameters.
			_captConn = (_captConn != null) ? _captConn : (MdConnection) _actionParams.get(PARAM_CONV_CATPCONN);
			DBObjectId projectId = _project.getKey();

			//Conversion Persist
			persistDataTypeMap();
			persistIdentifierMap();
			
			DBObjectId dataTypeMapId = ConvertUtils.getMapForProjectId(pm, projectId).getKey();
			m_convertWorker = new ConverterWorker(pm, _captConn.getKey(), m_plugin.getConverter(), dataTypeMapId, filter);
			m_convertWorker.addEventListener(new MigrationProgressStatusListener());
			m_cancelConvert = true;
			
			if (m_topLevelCancel){
				return;
			}

			setMessage(MigrationAddinArb.getString("CONVERTING"));
			// Sets the long-identifier option on the repository connection before conversion
			// starts.
			MigrationUtils.setOracleDatabaseLongIdentifier(pm.getConn(), getClass().getName());
			// _convConn is set only when conversion reports success; the "converted" status is
			// saved either way.
			if (m_convertWorker.runConvert()){
				_convConn = m_convertWorker.getConvertedConnection();
				setMessage(MigrationAddinArb.getString("CONVERTED"));
			}

			_captConn.setStatus("converted");
			_captConn.save(MigrationAddin.getPersistenceManager());
		} catch (Exception e) {
			// A null message becomes "NullPointerException" for that type and "unknown" otherwise,
			// so the log entry is never blank.
			String msg = e.getMessage() == null ? (e instanceof NullPointerException  ? "NullPointerException" : "unknown") : e.getMessage();
			MigrationLogUtil.logThrowable(msg, oracle.dbtools.migration.workbench.core.Messages.getString("CaptureInitiator.2"), e); 
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			
			FullMigrateTaskException newException = new FullMigrateTaskException("Convert\n" + e.getMessage());
			newException.setTrace(e.getStackTrace());
			
			throw newException;
		} finally {
			// Cleared so passCancelOn no longer reaches this worker.
			m_convertWorker = null;
		}
	}
	
	/**
	 * Translates selected objects and selected object groups into an existing converted model.
	 * Each non-empty selection gets its own ConverterWorker built without a data type map, and
	 * each saves the "converted" status; neither selection means nothing is translated.
	 */
	private void doTranslate() throws Exception {
		StopWatch stopWatch = null;
		try {
			MigrationObjectFilterList filter = null;
			//Conversion Phase
			filter = MigrationFilterUtil.getFullFilter();
			final PersistenceManager pm = MigrationAddin.getPersistenceManager();
			_project = (_project != null) ? _project : (MdProject) _actionParams.get(PARAM_PROJ);
			_captConn = (_captConn != null) ? _captConn : (MdConnection) _actionParams.get(PARAM_CONV_CATPCONN);
			_convConn = (_convConn != null) ? _convConn : (MdConnection) _actionParams.get(PARAM_CONV_CONVCONN);
			
			boolean dataArrivedOk = false;
			
			Map<Long, String> trnslMap = (Map<Long, String>) _actionParams.get(PARAM_TRNSL_SELOBJECTS);
			HashMap<Long, String> objMap = null;
			if (trnslMap != null){
				// A copy, so the worker never sees the map stored in the parameters.
				objMap = new HashMap<Long, String>(trnslMap);
			}
			
			if (objMap != null && objMap.size() > 0)
			{
				DBObjectId projectId = _project.getKey();
				m_convertWorker = new ConverterWorker(pm, _captConn.getKey(), m_plugin.getConverter(), null, filter, _convConn);
				m_convertWorker.addEventListener(new MigrationProgressStatusListener());
				
				//Allow cancel early in this process
				m_cancelConvert = true;
				if (m_topLevelCancel){
					return;
				}

				// Restarted for each batch, so the duration logged in finally covers only the last
				// batch.
				stopWatch = new StopWatch();
				setMessage(MigrationAddinArb.getString("CONVERTING"));

				if (m_convertWorker.translateSelectedObjects (objMap)){
					setMessage(MigrationAddinArb.getString("CONVERTED"));
					dataArrivedOk = true;
				}

				_captConn.setStatus("converted");
				_captConn.save(MigrationAddin.getPersistenceManager());
			}
			
			Collection trnslObjGroups = (Collection) _actionParams.get(PARAM_TRNSL_SELOBJGROUPS);
			if (trnslObjGroups != null && trnslObjGroups.size() > 0)
			{
				DBObjectId projectId = _project.getKey();
				m_convertWorker = new ConverterWorker(pm, _captConn.getKey(), m_plugin.getConverter(), null, filter, _convConn);
				m_convertWorker.addEventListener(new MigrationProgressStatusListener());
				
				//Allow cancel early in this process
				m_cancelConvert = true;
				if (m_topLevelCancel){
					return;
				}

				stopWatch = new StopWatch();
				setMessage(MigrationAddinArb.getString("CONVERTING"));
				// Sized exactly, so toArray fills this array.
				String []req = new String[trnslObjGroups.size()];
				trnslObjGroups.toArray (req);

				if (m_convertWorker.runTranslate(req)){
					setMessage(MigrationAddinArb.getString("CONVERTED"));
					dataArrivedOk = true;
				}

				_captConn.setStatus("converted");
				_captConn.save(MigrationAddin.getPersistenceManager());
				
			}
			
			
		} catch (Exception e) {
			String msg = e.getMessage() == null ? (e instanceof NullPointerException  ? "NullPointerException" : "unknown") : e.getMessage();
			MigrationLogUtil.logThrowable(msg, oracle.dbtools.migration.workbench.core.Messages.getString("CaptureInitiator.2"), e); 
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			
			FullMigrateTaskException newException = new FullMigrateTaskException("Convert\n" + e.getMessage());
			newException.setTrace(e.getStackTrace());
			
			throw newException;
		} finally {
			m_convertWorker = null;
			// Logged even on failure; nanoseconds are truncated to whole seconds, e.g.
			// 2,900,000,000 ns logs as 2 s, and 0 when no batch started.
			long duration = 0;
			if (stopWatch != null)
				duration = stopWatch.getDuration();
				
			s_logger.log(	Level.INFO,
					MessageFormat.format(oracle.dbtools.migration.workbench.core.Messages.getString("ConverterWorker.Complete"),  //$NON-NLS-1$
							TimeUnit.SECONDS.convert(duration, TimeUnit.NANOSECONDS)),
							MigrationLogPhase.CONVERT_PHASE);
		}
	}
	
	/**
	 * Creates the script directory if needed and opens master.sql in it, using the IDE encoding or
	 * the platform default when that is null. PARAM_PROJ must be set, since the project name is
	 * read from it.
	 */
	private GenerationOutputStream createPrintStream(String genScriptDir) throws Exception {
		PrintStream printStream = null;

		try {
			File dir = new File (genScriptDir);
			
			final MdProject theProject = 
					(_actionParams.get(PARAM_PROJ) != null) ? (MdProject) _actionParams.get(PARAM_PROJ) : null;
			String projName = theProject.getProjectName();
			String connName = (_captConn != null) ? _captConn.getName() : ((MdConnection) _actionParams.get(PARAM_CONV_CATPCONN)).getName();
			
			if (!dir.exists()){
				dir.mkdirs();
			}
			
			// m_generateSQLFile is kept so the offline branch of doGenerate can open the same file
			// in a worksheet.
			_scriptName = genScriptDir + File.separator + "master";
			m_generateSQLFile = new File(_scriptName + ".sql"); //$NON-NLS-1$
			FileOutputStream fOutStream = null;
			String encoding = Ide.getEnvironOptions().getEncoding();
			if (encoding == null){
				fOutStream = new FileOutputStream (m_generateSQLFile);
				printStream = new PrintStream(fOutStream);
			} else {
				printStream = new PrintStream(m_generateSQLFile, encoding);
			}
		} catch (Exception e) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Create PrintStream\n" + e.getMessage());
			newException.setTrace(e.getStackTrace());
			
			throw newException;
		}
		return new SimpleGenerationOutputStream(printStream);
	}
	
	/**
	 * Generates DDL for the converted model into master.sql. In online mode it also runs the
	 * generated file on the target, refreshes target statistics and edits the master file;
	 * otherwise it opens master.sql in a worksheet. It then marks the captured model "generated".
	 */
	private void doGenerate() throws Exception {
		GenerationOutputStream generateOutputStream = null;
		try {
			MigrationObjectFilterList filter = null;
			filter = MigrationFilterUtil.getFullFilter();
			final PersistenceManager pm = MigrationAddin.getPersistenceManager();
		    
			String genScriptDir = (String) _actionParams.get(PARAM_GEN_SCRIPTDIR);			
			generateOutputStream = createPrintStream(genScriptDir);
			final String tgtConn = (String) _actionParams.get(PARAM_GEN_TGTCONN); 
			String genMode = (String) _actionParams.get(PARAM_GEN_MODE);
			// PARAM_GEN_DROP_ENABLED must be a Boolean; a missing value fails on unboxing.
			boolean enableDrop = (Boolean) _actionParams.get(PARAM_GEN_DROP_ENABLED);
			_project = (_project != null) ? _project : (MdProject) _actionParams.get(PARAM_PROJ);
			_captConn = (_captConn != null) ? _captConn : (MdConnection) _actionParams.get(PARAM_CONV_CATPCONN);
			_convConn = (_convConn != null) ? _convConn : (MdConnection) _actionParams.get(PARAM_CONV_CONVCONN);
			
			// A converted model is required, either from this run's conversion or from the
			// parameters.
			DBObjectId convDbObjId = _convConn.getKey();
			GenerateWorker gw = new GenerateWorker(pm, convDbObjId, generateOutputStream, filter, enableDrop);
			gw.addEventListener(new MigrationProgressStatusListener());
			gw.setOutputDir(genScriptDir);
			gw.setProjectName(_project.getProjectName());
			if(genMode != null && genMode.equals(CAPTURE_MODE_ONLINE)) {
				gw.isOnlineGenerationMode(true);
			} else {
				gw.isOnlineGenerationMode(false);
			}

			m_generateWorker = gw;	
			
			m_cancelGenerateWorker = true;
			
			try {
				if (m_topLevelCancel){
					return;
				}

				setMessage(MigrationAddinArb.getString("GENERATERUNNER_TITLE"));
				// Least privilege applies only with the configuration option on and a single
				// schema in the converted model.
				m_leastPrivilege = MigrationAddin.getMigrationConfig().getSingleSchemaLeastPrivilege() && gw.findSchemaCount() == 1;
				boolean status = gw.runGenerate(m_leastPrivilege); 
				
				// Closed before the worksheet opens the file; set to null so the outer finally
				// does not close it a second time.
				if (generateOutputStream != null) {
					generateOutputStream.close();
					generateOutputStream = null;
				}
				// A null mode counts as offline here.
				if (genMode == null || genMode.equals(CAPTURE_MODE_OFFLINE)) {
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							try {
								OpenWorksheetWizard.openNewWorksheet(tgtConn, m_generateSQLFile.toURI().toURL());
							} catch (MalformedURLException e) {
								s_logger.log(Level.INFO, "Migration:Generate:" + e.getMessage()); //$NON-NLS-1$
							}
						}
					});
				}

				//Return on cancel without setting status as "cancelled" if no action taken
				if (m_topLevelCancel){
					return;
				}
				
				// A failed generation still saves the "generated" status below.
				if (status) {
					setMessage(MigrationAddinArb.getString("GENERATED"));
					if(genMode != null && genMode.equals(CAPTURE_MODE_ONLINE)) {
						runGenerateScript(tgtConn, gw.getOnlineGenerationFile());
						updateTargetInfo(tgtConn, "");
						gw.editMainMasterFile();
					}
				}

				_captConn.setStatus("generated");
				_captConn.save(MigrationAddin.getPersistenceManager());
				
			} finally {
				m_generateWorker = null;
			}
		} catch (Exception e) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Generation phase\n" + e.getMessage());
			newException.setTrace(e.getStackTrace());
			
			throw newException;
		} finally {
			// Closes the stream on the paths where it was not already closed, such as an early
			// return or a failure.
			if (generateOutputStream != null) {
				try {
					generateOutputStream.close();
				} catch (Exception e) {
					log(e);
				}
			}
		}
	}
	
	/**
	 * Refreshes target statistics using the target and repository connections; dbName is not read.
	 * Any Throwable goes to ExceptionHandler, so this never fails the phase.
	 */
	private void updateTargetInfo (String connName, String dbName){
		
		try {
			Connection conn = Connections.getInstance().getConnection(connName);
			Connection repConn = Connections.getInstance().getConnection(_repoName);
			TargetStatsAction statsAction = new TargetStatsAction();
			statsAction.refreshTargetStats(conn, repConn);
		} catch (Throwable t) {
			ExceptionHandler.handleException(t);
		}

	}

	/**
	 * Runs the generated script on the target connection through ScriptExecutor. Output goes to
	 * "<project>_<timestamp>.log" beside the script, and errors go to a temporary file whose size
	 * decides the success or failure message. Only exceptions fail the phase, and they also delete
	 * the script file.
	 */
	private void runGenerateScript(String targetConnName, File genFile) throws Exception {
		Connection conn = null;
		File logFile;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		URL baseURL = null;
		InputStreamReader is = null;
		ScriptRunnerContext m_ctx;
		File scriptErr = null;

		try {
			conn = Connections.getInstance().getConnection(targetConnName);
			String genFileName = genFile.getAbsolutePath();
			// The directory part of the path, e.g. "/out/gen/run.sql" gives "/out/gen".
			String genOutDir = genFileName.substring(0, genFileName.lastIndexOf(File.separator));
			String ts = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss") //$NON-NLS-1$
			.format(new Date());
			String name = genOutDir + File.separator + _project.getProjectName() + "_" + ts + ".log"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			logFile = new File(name);

			
			fis = new FileInputStream(genFile);
			bis = new BufferedInputStream(fis);
			
			fos = new FileOutputStream(logFile);
			bos = new BufferedOutputStream(fos);

			baseURL = genFile.toURI().toURL();
			String encoding = Ide.getEnvironOptions().getEncoding();
			is = (encoding == null) ? new InputStreamReader(baseURL.openStream())
					: new InputStreamReader(baseURL.openStream(), encoding);

			m_ctx = new ScriptRunnerContext();
			m_ctx.setTopLevel(true);
			m_ctx.putProperty("script.runner.base.url", baseURL);
			// as the worksheet's runner: the script's CONNECT user/password connects to the target's database
			m_ctx.putProperty(ScriptRunnerContext.CLI_CONN_URL, oracle.jdeveloper.db.DatabaseConnections.getURL(Connections.getInstance().getConnectionInfo(targetConnName)));
			m_ctx.setLastUrl(baseURL);
			// Error codes start at zero for this run.
			m_ctx.setSqlError(0);
			m_ctx.setOsError(0);

			WrapListenBufferOutputStream os = new WrapListenBufferOutputStream(bos, null);
			os.setRemoveForcePrint(true);
			
			m_ctx.setOutputStreamWrapper(os);

			m_ctx.consumerRuning(true);
			
			// Created in the user temp directory and deleted in the outer finally.
			scriptErr = File.createTempFile("Gen_Err", ".out", Resource.RAPTOR_USER_TEMP); //$NON-NLS-1$ //$NON-NLS-2$
			
			PrintWriter writer = null;
			try {
				ScriptExecutor _exec = new ScriptExecutor(new BufferedReader(is),
						conn);
				_exec.setScriptRunnerContext(m_ctx);
				_exec.setOut(os);
				_exec.setBaseURL(baseURL);
				writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(scriptErr)));
				m_ctx.setErrWriter(writer);

				setMessage(MigrationAddinArb.getString("BEGIN_GENERATE_RUN"));
				_exec.run();
			} finally {
				try {
					if (is != null) { is.close(); }
					if (fis != null) { fis.close(); }
					if (writer != null) { writer.close(); }
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException ioe) {
							log(ioe);
						}
						bos = null;
					}
					if (fos != null) { fos.close(); }
				} catch (Exception e){
					ExceptionHandler.handleException(e);
				}
			}
			// Anything written to the error file counts as a failed run, but only the message
			// changes; nothing is thrown.
			if (scriptErr.length() == 0){
				setMessage(MigrationAddinArb.getString("GENERATE_RUN_SUCCESS"));
			} else {
				setMessage(MigrationAddinArb.getString("GENERATE_RUN_FAILED"));
			}
		} catch ( Exception e){
			FullMigrateTaskException newException = new FullMigrateTaskException("Run Generation Script\n" + e.getMessage());
			newException.setTrace(e.getStackTrace());
			if (genFile.exists()){
				genFile.delete();
			}
			throw newException;
		} finally {
			try {
				if (is != null) { is.close(); }
				if (fis != null) { fis.close(); }
				if (bos != null) { bos.close(); }
				if (fos != null) { fos.close(); }
			} catch (IOException e) {
				log(e);
			}
			if (scriptErr != null){
				try {
				scriptErr.delete();
				} catch (Exception e){
					ExceptionHandler.handleException(e);
				}
			}
		}

	}
	
	/**
	 * Counts schemas in the converted model under the full filter; _convConn must be set.
	 */
	public int findSchemaCount() throws PersistenceException {
		PersistenceUtility persistenceUtility = PersistenceUtility.getInstance(MigrationAddin.getPersistenceManager());
		MdProject _project = null;
		MigrationObjectFilterList mofl = null;
		mofl = MigrationFilterUtil.getFullFilter();
		return persistenceUtility.getSchemaCountForConnectionId(_convConn.getKey(), mofl);
	}
	
	/**
	 * Offline mode writes data move scripts to PARAM_DM_SCRIPTDIR; online mode copies data from
	 * source to target with the configured thread count and commit interval. A null mode does
	 * neither, but the captured model is still marked "datamoved".
	 */
	private void doDataMove() throws Exception {
		try {
			final PersistenceManager pm = MigrationAddin.getPersistenceManager();
			String genScriptDir = (String) _actionParams.get(PARAM_DM_SCRIPTDIR);			
			final String srcConn = (String) _actionParams.get(PARAM_DM_SRCCONN); 
			final String tgtConn = (String) _actionParams.get(PARAM_DM_TGTCONN); 
			// PARAM_DM_TRUNC_ENABLED must be a Boolean; a missing value fails on unboxing.
			boolean truncateEnabled = (Boolean) _actionParams.get(PARAM_DM_TRUNC_ENABLED);
			String dmMode = (String) _actionParams.get(PARAM_DM_MODE);
			_project = (_project != null) ? _project : (MdProject) _actionParams.get(PARAM_PROJ);
			_captConn = (_captConn != null) ? _captConn : (MdConnection) _actionParams.get(PARAM_CONV_CATPCONN);
			_convConn = (_convConn != null) ? _convConn : (MdConnection) _actionParams.get(PARAM_CONV_CONVCONN);
			
			m_cancelDataMove = true;
			
			if (m_topLevelCancel){
				return;
			}
			
			// Any non-null mode other than "Online" is the offline case.
			if (dmMode != null && !dmMode.equals(CAPTURE_MODE_ONLINE))
			{
				//Check that output directory exists - if not try to create it
				File dataMoveDir = new File (genScriptDir);
				if (!dataMoveDir.exists()){
					dataMoveDir.mkdirs();
				}
				
				OfflineDataMoveWorker offlineWorker = new OfflineDataMoveWorker(pm, _convConn, genScriptDir, truncateEnabled);
				offlineWorker.addListener(new MigrationProgressStatusListener());

				setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_OFFLINE_START"));
				offlineWorker.doWork();
				
				setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_OFFLINE_END"));
			}

			//Return on cancel without setting status as "cancelled" if no action taken
			if (m_topLevelCancel){
				return;
			}

			if (dmMode != null && dmMode.equals(CAPTURE_MODE_ONLINE))
			{
				DBObjectId convConnId = _convConn.getKey();
				// With the flag reset, the worker is always passed true for that argument.
				m_leastPrivilege = false;
				m_dataMoveWorker = new DataMoveWorker(pm, srcConn, tgtConn, convConnId, 
														MigrationAddin.getMigrationConfig().getNumDataMoveThreads(), 
														MigrationAddin.getMigrationConfig().getDataMoveCommitInterval(), 
														!m_leastPrivilege, truncateEnabled);
				m_dataMoveWorker.addListener(new MigrationProgressStatusListener());
				
				setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_INITIAL_MESSAGE"));
				m_dataMoveWorker.doWork();
				setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_SUCCESS"));
				// Commits on the target connection after the move reports no exception.
				Connections.getInstance().getConnection(tgtConn).commit();
			}		
			_captConn.setStatus("datamoved");
			_captConn.save(MigrationAddin.getPersistenceManager());
			
		} catch (Exception e) {
			FullMigrateTaskException newException = new FullMigrateTaskException("Data Move\n" + e.getMessage());
			e.printStackTrace();
			newException.setTrace(e.getStackTrace());
			
			throw newException;
		} finally {
			m_dataMoveWorker = null;
		}
	}
	
	/**
	 * Stores the directory under "<project>_outdir", e.g. "Sales_outdir"; with no project name the
	 * key is "UnknownProject_outdir".
	 */
	private void setProjectOutputDir(String dir) {
	
		String outputDirKey = _actionParams.getProperty(PARAM_PROJ_NAME);
		if (outputDirKey == null) {
			outputDirKey = "UnknownProject";
		}
		String key = outputDirKey + "_outdir";
		MigrationAddin.getMigrationConfig().setStringProperty (key, dir);
	}
	
	/**
	 * Writes both flags so exactly one is true for this project and model; nothing is stored
	 * without a project name. _captConn must be set.
	 */
	private void setCaptureModeOnline() {

		String outputDirKey = _actionParams.getProperty(PARAM_PROJ_NAME);
		if (outputDirKey != null) {
			String key = outputDirKey + KEY_DELIMITER + _captConn.getKey() + KEY_DELIMITER + "captmode_on";
			String anotherKey = outputDirKey + KEY_DELIMITER + _captConn.getKey() + KEY_DELIMITER + "captmode_off";
			MigrationAddin.getMigrationConfig().setBooleanProperty (key, true);
			MigrationAddin.getMigrationConfig().setBooleanProperty (anotherKey, false);
		}
	}
	
	private void setCaptureModeOffline() {

		String outputDirKey = _actionParams.getProperty(PARAM_PROJ_NAME);
		if (outputDirKey != null) {
			String key = outputDirKey + KEY_DELIMITER + _captConn.getKey() + KEY_DELIMITER + "captmode_on";
			String anotherKey = outputDirKey + KEY_DELIMITER + _captConn.getKey() + KEY_DELIMITER + "captmode_off";
			MigrationAddin.getMigrationConfig().setBooleanProperty (key, false);
			MigrationAddin.getMigrationConfig().setBooleanProperty (anotherKey, true);
		}
	}
	
	/**
	 * Records the source connection name for this project and model; nothing is stored without a
	 * project name.
	 */
	private void setSourceConnection () {
		String outputDirKey = _actionParams.getProperty(PARAM_PROJ_NAME);
		String conn = _actionParams.getProperty(PARAM_CAPT_SRCCONN);
		if (outputDirKey == null) {
			outputDirKey = null;
		}

		if (outputDirKey != null) {
			String key = outputDirKey + KEY_DELIMITER + _captConn.getKey() + KEY_DELIMITER + "source_conn";
			MigrationAddin.getMigrationConfig().setStringProperty (key, conn);
		}
	}
	
	/**
	 * Records the offline capture path for this project and model under the "offline_captdir"
	 * suffix.
	 */
	private void setSourceOcp () {
		String outputDirKey = _actionParams.getProperty(PARAM_PROJ_NAME);
		String ocp = _actionParams.getProperty(PARAM_CAPT_OCPPATH);
		if (outputDirKey != null) {
			String key = outputDirKey + KEY_DELIMITER + _captConn.getKey() + KEY_DELIMITER + "offline_captdir";
			MigrationAddin.getMigrationConfig().setStringProperty (key, ocp);
		}
	}

	/**
	 * Lowers the online and offline mode flags for this model; _captConn must be set.
	 */
	private void clearCaptureMode() {

		String outputDirKey = _actionParams.getProperty(PARAM_PROJ_NAME);
		if (outputDirKey != null) {
			String key = outputDirKey + KEY_DELIMITER + _captConn.getKey() + KEY_DELIMITER + "captmode_on";
			MigrationAddin.getMigrationConfig().setBooleanProperty (key, false);
		}
		
		String anotherKey = outputDirKey + KEY_DELIMITER + _captConn.getKey() + KEY_DELIMITER + "captmode_off";
		MigrationAddin.getMigrationConfig().setBooleanProperty (anotherKey, false);		
	}
	
	
	public String getCurrentStep() {
		return m_currentStep;
	}
	
	/**
	 * The message is the exception text plus its top stack frame, so the exception must have a
	 * non-empty stack trace.
	 */
	protected static void log(Throwable e) {
		String msg = e.getMessage() + " - " + e.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING, msg, e);
	}
	
	protected static void ignore(Throwable e) {
		// marks an exception as deliberately ignored; does nothing
	}
	
	// TODO : how can we get a plugin without the navigator?
	private void initPlugin() throws Exception {
		// Plugin lookup order: a live source connection, which also sets m_provider; then the
		// captured model's PLUGIN_ID property; then the offline capture file. With none of these
		// m_plugin stays null.
		String theSourceConnection = _actionParams.getProperty (PARAM_CAPT_SRCCONN);
		String offlineCaptureDir = _actionParams.getProperty (PARAM_CAPT_OCPPATH);
		MdConnection captConn = (_actionParams.get(PARAM_CONV_CATPCONN) != null) ? 
								(MdConnection) _actionParams.get(PARAM_CONV_CATPCONN) : null;
		
		if (theSourceConnection != null) {
			Connection sourceConn = Connections.getInstance().getConnection(theSourceConnection);
			
			m_plugin = MigrationAddin.getPluginForConnection(sourceConn);
			m_provider = m_plugin.getProvider(sourceConn);
		} else {
			// otherwise take the plugin from the captured connection or the offline capture file
			if (captConn != null){
				m_plugin = MigrationAddin.findPlugin(captConn.getProperty("PLUGIN_ID"));
			} else {
				if (offlineCaptureDir != null){
					m_plugin = getOffinePlugin(offlineCaptureDir);
				}
			}
		}
	}
	
	/**
	 * Same lookup as in doOfflineCapture: an "XML" suffix gives a fixed identifier, otherwise the
	 * OfflinePluginIdentifier property is read. A missing file shows a dialog and returns null; a
	 * missing identifier throws.
	 */
	public static MigrationPlugin getOffinePlugin(String ocpDirectory) throws Exception {
		
		File file = null;
		String pluginIdentifier = null;
		if (ocpDirectory.toUpperCase().endsWith("XML")) {
			pluginIdentifier = "oracle.dbtools.migration.workbench.plugin.MSAccessPlugin";
		} else {
			file = new File(ocpDirectory);
			if(file != null && file.canRead()) {
				FileInputStream is;
				try {
					is = new FileInputStream(file);
				} catch(FileNotFoundException e) {
					String msg = MigrationAddinArb.format("ERR_FILE_MISSING", file.getName());
					MessageDialog.error(Ide.getMainWindow(), msg, MigrationAddinArb.getString("TITLE_FILE_MISSING"), "help_file_missing");
					return null;
				}
				Properties props = new Properties();
				
				try {
					props.load(is);
				} finally {
					try {
						is.close();
					} catch(IOException e) {
					}
				}
				pluginIdentifier = props.getProperty("OfflinePluginIdentifier");
			}
		}
		if((pluginIdentifier == null) || (pluginIdentifier.trim().length() == 0)) {
			String msg = MigrationAddinArb.format("ERR_FILE_INVALID_FORMAT", file.getName());
			throw new Exception(msg);
		}
		return MigrationAddin.findPlugin(pluginIdentifier);
	}
	
	private String createTemporaryConnection() {
		
		String cloneConnectionName = null;
		String repositoryConnectionName = MigrationAddin.getRepositoryConnectionName();
		
        try {
            cloneConnectionName = Connections.getInstance().createPrivateConnection(repositoryConnectionName);
            Connections.getInstance().getConnection(cloneConnectionName);

        } catch (ConnectionException ce) {
            ignore(ce);
        } catch (DBException de) {
            ignore(de);
        }
        return cloneConnectionName;
	}
	
	/**
	 * Refreshes the element later on the Swing event thread; null is ignored.
	 */
	private void notifyNavigator (final Element element){
		if (element == null){
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MigrationProjectNavigatorManager mpnm = MigrationProjectNavigatorManager.getInstance();
				mpnm.refreshElement(element);
			}
		});
	}
	
	/**
	 * Command details whose standard and error output go to in-memory buffers, with every printed
	 * line also shown as the task message.
	 */
	private class WizardMigrationDetails extends MigrationDetails {

		private ByteArrayOutputStream _stdStream, _errStream;
		
		WizardMigrationDetails(String[] args) {
			super(args);
		}
		
		@Override
		public CMDOut getOut(){
			// Built once on first call; getErrStream returns null until then, and
			// doOnlineEnterpriseCapture calls getOut when it creates the command.
			if (cmdout == null){
				_stdStream = new ByteArrayOutputStream();
				_errStream = new ByteArrayOutputStream();
				cmdout = new CMDOut(false, new PrintStream(_stdStream), new PrintStream(_errStream)){
					@Override
					public void printMessage(String msg){
						super.printMessage(msg);
						FullMigrateTask.this.setMessage(msg);
					}
					@Override
					public void printError(String msg){
						super.printError(msg);
						FullMigrateTask.this.setMessage(msg);
					}
					@Override
					public void printResult(String msg){
						super.printResult(msg);
						FullMigrateTask.this.setMessage(msg);
					}
					@Override
					public void printError(Exception e){
						// Exceptions are summarised and sent through the String overload, so they
						// reach both the error buffer and the task message.
						printError("Error:" + getExceptionSummary(e));
					}
				};
			}
			return cmdout;
		}
		
		public ByteArrayOutputStream getErrStream(){
			return _errStream;
		}
		
		/**
		 * Closes both buffers, ignoring failures; a second call is harmless.
		 */
		public void close(){
			if (_stdStream != null){
				try { 
					_stdStream.close();
				} catch (Exception e){
					// ignore
				}
			}
			if (_errStream != null){
				try { 
					_errStream.close();
				} catch (Exception e){
					// ignore
				}
			}
		}
	}
	
	/**
	 * One listener type for capture, convert, generate and data move workers; each event becomes
	 * the task message.
	 */
	class MigrationProgressStatusListener implements CaptureEventListener, ConvertEventListener, GenerateEventListener, DataMoveListener {

		@Override
		public void raiseEvent(CaptureEvent event) {
			String srcType = event.getEventSourceType();
			String srcName = event.getEventSource();
			
			// no status message for events with id 7
			if (event.getEventId() != 7) {
				String message = QMWizardArb.getString("Capturing") + " " + srcType + " " + srcName;
				setMessage(message);
			}
		}

		@Override
		public void raiseEvent(ConvertEvent event) {
			int eventId = event.getEventId();
			
			String srcType = event.getEventSourceType();
			String srcName = event.getEventSource();
			
			// Only four source types get a label; any other type leaves an empty label in the
			// translate message.
			String type = "";
			if (srcType != null){
				if ("CONSTRAINT".equals(srcType)){
					type = "Constraint";
				} else if ("MD_VIEWS".equals(srcType)){
					type = "View";
				} else if ("MD_STORED_PROGRAMS".equals(srcType)){
					type = "Stored Program";
				} else if ("MD_TRIGGERS".equals(srcType)){
					type = "Trigger";
				}
			}

			String message = "";
			// Events not listed set an empty message, clearing the text shown.
			switch (eventId){
			case ConvertEvent.BEGIN_COPY_MODEL:
				message = QMWizardArb.getString("BuildingCM");
				break;
			case ConvertEvent.BEGIN_IDENTIFIER_TRANSFORM:
				message = QMWizardArb.getString("TransformId");
				break;
			case ConvertEvent.BEGIN_DATATYPE_TRANSFORM:
				message = QMWizardArb.getString("DataTypeTransform");
				break;
			case ConvertEvent.BEGIN_ROSETTA_TRANSLATE:
				message = QMWizardArb.getString("Translating") + " " + type + " " + srcName;
				break;
			case ConvertEvent.BEGIN_DEFAULT_TRANSLATE:
				message = QMWizardArb.getString("ColumnDefaultTrans");
				break;
			case ConvertEvent.BEGIN_IDENTITY_COLUMN_TRANSFORM:
				message = QMWizardArb.getString("IdColTranslation");
				break;
			case ConvertEvent.BEGIN_PLATFORM_TRANSFORM:
				message = QMWizardArb.getString("PlatformTrans");
				break;
			default:
			}
			setMessage(message);
		}

		@Override
		public void raiseEvent(GenerateEvent event) {
			String srcType = event.getEventSourceType();
			String srcName = event.getEventSource();
			String message = QMWizardArb.getString("Generating") + " " + srcType + " " + srcName;
			setMessage(message);
		}

		@Override
		public void raiseEvent(DataMoveEvent event) {
			// Data move events always report a table.
			String srcType = "TABLE";
			String srcName = event.getSource();
			String message = QMWizardArb.getString("MovingData") + " " + srcType + " " + srcName;
			setMessage(message);
		}
		
	}
	
	/**
	 * Carries the phase name and the cause's message; setTrace copies the cause's stack trace, but
	 * the cause object itself is not attached.
	 */
	class FullMigrateTaskException extends Exception {

		private static final long serialVersionUID = 1L;

		public FullMigrateTaskException(String message) {
			super (message);
		}
		
		public void setTrace (StackTraceElement[] elements) {
			setStackTrace(elements);
		}
		
	}
	
}
