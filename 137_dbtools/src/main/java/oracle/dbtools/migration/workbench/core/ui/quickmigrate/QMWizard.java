/*
 * Builds and shows a ten-step migration wizard that runs from a welcome page through repository,
 * project, source database, capture, conversion, translation, target database and data-move pages
 * to a summary page. launch() first calls ContextHelper.init(), which reads the IDE selection and
 * resolves the project and the captured and converted connections. It then builds the step state
 * machine and dialog in getWizard() and runs the dialog. Pages share state through ContextHelper's
 * static fields. Per-project choices are saved in the migration configuration under composite
 * keys. getProjectOutputDir also moves the migration log file handler into the project's output
 * directory.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Logger;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.MgvAllCatalogsRec;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.DatabaseProviderRegistry;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.QMLauncher;
import oracle.dbtools.migration.workbench.core.logging.MigrationFileHandler;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedObjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CatalogFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ConvertedModelsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.SchemaFolderNode;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.model.Element;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;
import oracle.javatools.dialogs.MessageDialog;
import javax.swing.JFileChooser;

/**
 * Entry point for the wizard, reached through getInstance(); the instance itself holds no state,
 * and everything the pages share lives in static fields.
 */
public class QMWizard {
	/**
	 * Assigned only in getWizard(), so updateLogFileHandler (and getProjectOutputDir, which calls
	 * it) must run after a wizard has been built.
	 */
	private static Logger m_logger = null;
	public static final String 			QM_NAME = "raptor.qmwizard";		
	public static final int 			QM_ACTION = Ide.findOrCreateCmdID(QM_NAME);
	/**
	 * Created on the first getInstance() call and reused after that.
	 */
	private static QMWizard 			INSTANCE;

	static final String TRANSITION_TO_SUMMARY = "TRANSITION_TO_SUMMARY";
	static final String IS_PROJECT_NAME_PRESET = "IS_PROJECT_NAME_PRESET";
	static final String PAGE_TITLE_KEY			= "pagetitle";
	static final String PROJECT_NAME 			= "PROJECT_NAME";
	static final String PROJECT_DESC 			= "PROJECT_DESC";
	static final String OUTPUT_DIR 				= "OUTPUT_DIR";
	static final String CAPT_MODE_ONLINE		= "CAPT_MODE_ONLINE";
	static final String CAPT_MODE_OFFLINE		= "CAPT_MODE_OFFLINE";
	static final String GEN_MODE_ONLINE			= "GEN_MODE_ONLINE";
	static final String GEN_MODE_OFFLINE		= "GEN_MODE_OFFLINE";
	static final String DATMV_MODE_ONLINE		= "DATMV_MODE_ONLINE";
	static final String DATMV_MODE_OFFLINE		= "DATMV_MODE_OFFLINE";
	static final String SOURCE_DM_CONN			= "SOURCE_DM_CONN";
	static final String SOURCE_CONN 			= "SOURCE_CONN";
	static final String OFF_CAPTURE_CONTROL 	= "OFF_CAPTURE_CONTROL";
	static final String OFFLINE_FILE_ENCODING 	= "OFFLINE_FILE_ENCODING";
	static final String AVAILABLE_DB_LIST 		= "AVAILABLE_DB_LIST";
	static final String SELECTED_DB_LIST 		= "SELECTED_DB_LIST";
	static final String TARGET_CONN 			= "TARGET_CONN";
	static final String DROP_TARGET_OBJECTS = "DROP_TARGET_OBJECTS";
	static final String SELECTED_TO_TRNSL_LIST	= "SELECTED_TO_TRNSL_LIST";
	static final String SELECTED_TO_TRNSL_GROUPS	= "SELECTED_TO_TRNSL_GROUPS";
	static final String TRUNC_TARGET_OBJECTS = "TRUNC_TARGET_OBJECTS";
	
	/**
	 * Each page id is the same localized string as the title given to that step in getFSM(), so an
	 * id matches the title of its step; there is no STEP7 entry.
	 */
	static final String 
	REPO_PAGE_ID = QMWizardArb.getString("STEP1"),
	PROJ_PAGE_ID = QMWizardArb.getString("STEP2"),
	SRCDB_PAGE_ID = QMWizardArb.getString("STEP3"),
	CAPT_PAGE_ID = QMWizardArb.getString("STEP4"),
	CONV_PAGE_ID = QMWizardArb.getString("STEP5"),
	TRSLTE_PAGE_ID = QMWizardArb.getString("STEP6"),
	TGTDB_PAGE_ID = QMWizardArb.getString("STEP8"),
	MVDAT_PAGE_ID = QMWizardArb.getString("STEP9");
	
	/**
	 * Builds a new state machine on each call: a linear chain step0 → step1 → … → step6 → step8 →
	 * step9, with the summary step9 as the final state. Each step carries its page class and its
	 * help id.
	 */
	private static FSM getFSM() {
		// Each newState(from, step, to) call names the state it leaves and the state it creates.
		// The addStateTrans call that follows adds a TRANSITION_TO_SUMMARY jump to step9 for the
		// state just defined.
		FSMBuilder builder = new FSMBuilder();
		builder.newStartState(new Step(QMWizardArb.getString("STEP0"), oracle.dbtools.migration.workbench.core.ui.quickmigrate.WelcomePageMigration.class, "f1_qmhelp_id_for_step0"), "step0");
		builder.newState("step0", new Step(QMWizardArb.getString("STEP1"), oracle.dbtools.migration.workbench.core.ui.quickmigrate.RepoPageMigration.class, "f1_qmhelp_id_for_step1"), "step1");
		builder.addStateTrans(TRANSITION_TO_SUMMARY, "step9");
		builder.newState("step1", new Step(QMWizardArb.getString("STEP2"), oracle.dbtools.migration.workbench.core.ui.quickmigrate.ProjectPageMigration.class, "f1_qmhelp_id_for_step2"), "step2");
		builder.addStateTrans(TRANSITION_TO_SUMMARY, "step9");
		builder.newState("step2", new Step(QMWizardArb.getString("STEP3"), oracle.dbtools.migration.workbench.core.ui.quickmigrate.SourceDBPageMigration.class, "f1_qmhelp_id_for_step3"), "step3");
		builder.addStateTrans(TRANSITION_TO_SUMMARY, "step9");
		builder.newState("step3", new Step(QMWizardArb.getString("STEP4"), oracle.dbtools.migration.workbench.core.ui.quickmigrate.CapturePageMigration.class, "f1_qmhelp_id_for_step4"), "step4");
		builder.addStateTrans(TRANSITION_TO_SUMMARY, "step9");
		builder.newState("step4", new Step(QMWizardArb.getString("STEP5"), oracle.dbtools.migration.workbench.core.ui.quickmigrate.ConvertPageMigration.class, "f1_qmhelp_id_for_step5"), "step5");
		builder.addStateTrans(TRANSITION_TO_SUMMARY, "step9");
		builder.newState("step5", new Step(QMWizardArb.getString("STEP6"), oracle.dbtools.migration.workbench.core.ui.quickmigrate.TranslatePageMigration.class, "f1_qmhelp_id_for_step6"), "step6");
		builder.addStateTrans(TRANSITION_TO_SUMMARY, "step9");
		builder.newState("step6", new Step(QMWizardArb.getString("STEP8"), oracle.dbtools.migration.workbench.core.ui.quickmigrate.TargetDBPageMigration.class, "f1_qmhelp_id_for_step8"), "step8");
		builder.addStateTrans(TRANSITION_TO_SUMMARY, "step9");
		// The move-data state already leads to step9, so no separate summary transition is added
		// after it.
		builder.newState("step8", new Step(QMWizardArb.getString("STEP9"), oracle.dbtools.migration.workbench.core.ui.quickmigrate.MoveDataPageMigration.class, "f1_qmhelp_id_for_step9"), "step9");
		builder.newFinalState("step9", new Step(QMWizardArb.getString("STEP10"), oracle.dbtools.migration.workbench.core.ui.quickmigrate.SummaryPageMigration.class, "f1_qmhelp_id_for_step10"));
		FSM fsm = null;
		// If the builder reports an invalid machine, the exception is swallowed and the method
		// returns null.
		try {
			fsm = builder.getFSM();
		} catch (FSMInvalidException e) { /*do nothing */
		}
		return fsm;
	}

	/**
	 * Utility class used for supporting persistence of values on/between pages.
	 *
	 */
	public static class ContextHelper {
	
		/**
		 * Navigator element the wizard was launched on. init() clears it and sets it only when the
		 * launch action is not the quick-migration menu item.
		 */
		private static Element  _nodeElem = null; 
		/**
		 * Context captured from the selected DBObject in init(). setNodesToNull() resets all of
		 * these before each launch.
		 */
		private static String _connName,
		_connType,
		_catalogName,
		_schemaName,
		_ctxObjName,
		_ctxObjType,
		_ctxProtocol,
		_ctxFldrType,
		_targetConnName,
		_defaultRepos,
		_actnCmdStr;
		/**
		 * Project resolved in init() from the selected node; it supplies the project name used as
		 * the first part of every configuration key.
		 */
		private static MdProject _project = null;
		/**
		 * The captured connection's key is the second part of most configuration keys. Mode,
		 * directory and target-connection lookups need it to be set.
		 */
		private static MdConnection _captConnection, _convConnection;
		/**
		 * Created fresh in each init(); getWizardFinisher() relies on init() having run first.
		 */
		private static MigrationWizardFinisher _finisher = null;
		/**
		 * Catalog and schema folder labels taken from the selection.
		 * getMultiCatalogListFromNavSelection() hands them out once and then clears them.
		 */
		private static Collection<String> _dbFromNavSel;

		/**
		 * Page ids currently marked for commit. It is recreated empty in each init(), so the add,
		 * remove and contains calls need init() to have run.
		 */
		private static HashSet<String> _commitSet;
		/**
		 * Summary providers keyed by project name, recreated in each init().
		 */
		private static HashMap<String, SummaryProvider> _summaryProvider;

		/**
		 * Joins project name, connection key and setting name, e.g. project HR with a key that
		 * prints as 7 gives "HR$#$7$#$captmode_on".
		 */
		private static final String KEY_DELIMITER = "$#$";
		/**
		 * Lazily filled cache behind getCaptureDBList(); um_captureDBList is the read-only view of
		 * it that callers receive.
		 */
		private static ArrayList<String> _captureDBList;
		private static Collection<String> um_captureDBList;

		/**
		 * True when the launch context had no URL protocol or the migration navigator's protocol.
		 * _ctxProtocol is only set when the action was not the quick-migration menu item.
		 */
		static boolean isMigrationAction() {
			boolean isMigrationAction = false;
			// no protocol, or the migration navigator's protocol
			if (_ctxProtocol == null
					|| _ctxProtocol.equals("sqldev.migration")) {
				isMigrationAction = true;
			}
			return isMigrationAction;
		}

		// Convenience method to get quickmigration action name
		static String getActionName() {
			return _actnCmdStr;
		}

		/**
		 * Returns null before the first init(), because the set does not exist yet.
		 */
		static Iterator<String> getActiveCommitPages() {
			return (_commitSet != null) ? _commitSet.iterator() : null;
		}

		static String getConnName() {
			return _connName;
		}

		static Element getContextElement() {
			return _nodeElem;
		}
		
		static String getCtxCatalogName() {
			return _catalogName;
		}

		static String getCtxFolderType() {
			return _ctxFldrType;
		}

		static String getCtxObjName() {
			return _ctxObjName;
		}
		
		static String getCtxSchemaName() {
			return _schemaName;
		}

		static String getConnType() {
			return _connType;
		}

		/**
		 * Re-reads the configuration on each call. A missing configuration gives "", and an empty
		 * or blank name is turned into null.
		 */
		static String getDefaultRepository() {
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			_defaultRepos = (mc != null) ? mc.getDefaultRepository() : "";
			if (_defaultRepos.trim().length() == 0) {
				_defaultRepos = null;
			}
			return _defaultRepos;
		}

		/**
		 * Resets the finisher's commit action mask each time it is fetched, so callers get a
		 * finisher with a freshly initialised mask.
		 */
		static MigrationWizardFinisher getWizardFinisher() {
			_finisher.initCommitActionMask();
			return _finisher;
		}

		static MdProject getProject() {
			return _project;
		}

		static String getProjectDescription() {
			String desc = null;
			if (_project != null) {
				desc = _project.getComments();
			}
			return desc;
		}

		static String getProjectName() {
			String projName = null;
			if (_project != null) {
				projName = _project.getProjectName();
			}
			return projName;
		}

		/**
		 * The output directory is stored under "<project>_outdir". Every call also re-points the
		 * log file handler: a null result just removes the current migration handler.
		 */
		static String getProjectOutputDir(String projName) {
			String outputDir = null;
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			if (projName != null) {
				outputDir = (mc != null) ? mc.getStringProperty(projName
						+ "_outdir", null) : null;
			}
			// Side effect: the migration log moves to the directory returned here, so fetching a
			// project's directory also switches logging to it.
			QMWizard.updateLogFileHandler(outputDir);
			return outputDir;
		}

		/**
		 * Looks up "<project>$#$<capture key>$#$source_conn". With no captured connection the key
		 * part is empty, which gives "<project>$#$$#$source_conn".
		 */
		static String getProjectSourceConnection(String projName) {
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			String sourceConnectionName = null;
			String connObjId = "";
			if (_captConnection != null) {
				connObjId = String.valueOf(_captConnection.getKey());
			}
			sourceConnectionName = mc.getStringProperty(projName
					+ KEY_DELIMITER + connObjId + KEY_DELIMITER + "source_conn",
					null);
			return sourceConnectionName;
		}
		
		/**
		 * Returns null before init() or when no provider was registered under that project name.
		 */
		static SummaryProvider getProjectSummaryProvider(String projName) {
			SummaryProvider sp = null;
			if (_summaryProvider != null) {
				sp = _summaryProvider.get(projName);
			}
			return sp;
		}
		
		/**
		 * Unlike the source lookup, this reads _captConnection.getKey() directly, so a captured
		 * connection must already be set.
		 */
		static String getProjectTargetConnection(String projName) {
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			String connName = null;
			connName = mc.getStringProperty(projName + KEY_DELIMITER
					+ _captConnection.getKey() + KEY_DELIMITER + "target_conn", null);
			return connName;
		}

		/**
		 * Adds to the set created by init(); adding a page twice leaves a single entry.
		 */
		static void addCommitPage(String pageId) {
			_commitSet.add(pageId);
		}

		/**
		 * Ignored before init() and for null or blank names. A second provider for the same
		 * project replaces the first.
		 */
		static void addSummaryProvider(String projName, SummaryProvider summaryProvider) {
			if (_summaryProvider != null) {
				if (projName != null && projName.trim().length() > 0) {
					_summaryProvider.put(projName, summaryProvider);
				}
			}
		}
		
		/**
		 * Sets both capture-mode flags to false, leaving neither online nor offline recorded.
		 * Nothing is done without both a project and a captured connection.
		 */
		static void clearCaptureMode() {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "captmode_on", false);
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "captmode_off", false);
			}
		}

		/**
		 * Same rule as clearCaptureMode, applied to the two data-move flags.
		 */
		static void clearDataMoveMode() {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "datamove_mode_off", false);
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "datamove_mode_on", false);
			}
		}
		/**
		 * Same rule as clearCaptureMode, applied to the two script-generation flags.
		 */
		static void clearScriptGenMode() {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "genmode_on", false);
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "genmode_off", false);
			}
		}

		/**
		 * Strips a mnemonic marker from a menu label and trims the result. A null or empty label
		 * is returned unchanged.
		 */
		public static String extractLabelTextWithoutMnemonic(String label) {
			String labelText = label;
			int llen = (label != null) ? label.length() : 0;
			if (label != null && llen > 0) {
				/*
				 * The last mnemonic char is marked by '&'; a mnemonic written
				 * as "(&X)" is removed together with its parentheses,
				 * otherwise only the '&' is removed
				 */
				int mcndx = label.lastIndexOf('&');
				// Example "Save (&S)": '&' at 6, '(' at 5 and ')' at 8 match the "(&X)" shape, so
				// indexes 5 to 8 are deleted and the trimmed result is "Save". For "&File", only
				// the '&' is removed, giving "File".
				if (mcndx >= 0) {
					int leftparen = label.lastIndexOf('(', mcndx - 1);
					int rightparen = label.indexOf(')', mcndx + 1);
					StringBuffer sb = new StringBuffer(label);
					// Both parentheses must sit directly around a single character after '&'; any
					// other layout drops just the '&'.
					if (leftparen == mcndx - 1 && rightparen == mcndx + 2) {
						sb.delete(leftparen, rightparen + 1);
					} else {
						sb.deleteCharAt(mcndx);
					}
					labelText = sb.toString();
				} else {
					mcndx = -1;
					// A trailing "..." is set aside first so that a "(X)" suffix before it can be
					// found, and it is added back afterwards.
					if (label != null && label.trim().endsWith("...")) {
						mcndx = label.indexOf("...");
						label = label.substring(0, mcndx).trim();
					}
					/*
					 * The last mnemonic char is inserted between '()' - just
					 * remove it
					 */
					final int clen = label.length();
					// Example "Migrate (M)...": "..." is cut at index 11, the last three
					// characters "(M)" match, and the result becomes "Migrate " plus "...".
					// Without a "(X)" suffix the original label, "..." included, is kept.
					if (clen >= 3 && label.substring(clen - 3).matches("\\(\\w\\)")) {
						labelText = label.substring(0, clen - 3);
						if (mcndx > 0) {
							labelText = labelText + "...";
						}
					}
				}
			}

			if (labelText != null && labelText.length() > 0) {
				labelText = labelText.trim();
			}
			return labelText;
		}

		public static Collection<String> getAvailableDBListOffline(String namespaceId, String connectionName) {
			return DatabaseProviderRegistry.getAvailableDBListOffline(namespaceId, connectionName);
		}

		static Collection<String> getAvailableDBListOnline(String namespaceId, String connectionName) {
			return DatabaseProviderRegistry.getAvailableDBListOnline(namespaceId, connectionName);
		}

		static MdConnection getCapturedConnectionObject() {
			return _captConnection;
		}

		static String getCapturedConnectionURL() {

			return (_captConnection != null) ? _captConnection.getDburl(): null;
		}

		/**
		 * Always returns a one-element list. The element is the connection's current catalog, or
		 * null when the connection is missing or the lookup failed, since the exception is only
		 * reported.
		 */
		static ArrayList<String> getCapturedDBList(String connName) {
			ArrayList<String> capturedDBlst = new ArrayList<String>();
			Connection connObj = null;
			String catalog = null;
			try {
				connObj = Connections.getInstance().getConnection(connName);
				catalog = connObj != null ? connObj.getCatalog() : null;
			} catch (Exception excp) {
				ExceptionHandler.handleException(excp);
			}
			capturedDBlst.add(catalog);
			return capturedDBlst;
		}

		/**
		 * Built once per reset: it runs only while no list is cached and a captured connection
		 * exists. Real catalogs add their own names, while a dummy catalog adds the names of its
		 * schemas. If no catalogs are found, null is returned and the next call queries again.
		 */
		static Collection<String> getCaptureDBList() {
			PersistenceManager pm = MigrationAddin.getPersistenceManager();
            PersistenceUtility pu = PersistenceUtility.getInstance(pm);
			CloseableIterator iter = null;
			MgvAllCatalogsRec catalog = null;
			if (_captureDBList == null && _captConnection != null) {
				try {
 					iter = pu.getCatalogsForConnectionId(_captConnection.getKey());
 					while (iter != null && iter.hasNext()) {
 						// The list is created only once a catalog is seen, which is what lets an
 						// empty result stay null.
 						if (_captureDBList == null) {
 							_captureDBList = new ArrayList<String>();
 						}
 						catalog = (MgvAllCatalogsRec) iter.next();
 						MdCatalog mdcatalog = MdCatalog.retrieveExistingInstance(pm, catalog.getCatalogId());
 						// A dummy catalog contributes its schema names, because the list is
 						// created just above before this call needs it.
 						if (!MigrationUtils.catalogIsDummy(mdcatalog)) {
	 						_captureDBList.add(catalog.getCatalogName());
	 					} else {
	 						buildCaptureDBListForTheDummyCatalog(mdcatalog);
	 					}
 					}
 					// Callers get an unmodifiable view, so only this class changes the list;
 					// resetCapturedDBList() drops both it and the view.
 					if (_captureDBList == null) {
 						um_captureDBList = (Collection<String>)null;
 					} else
 						um_captureDBList = Collections.unmodifiableCollection(_captureDBList);
				} catch (Exception e) {
					// On failure the cache is cleared, so the next call retries from scratch.
					_captureDBList = null;
					um_captureDBList = null;
					ExceptionHandler.handleException(e);
				} finally {
					// The iterator is closed even after a failure; an error while closing is
					// reported, not thrown.
					if (iter != null) {
						try {
							iter.close();
						} catch (Exception ce) {
							ExceptionHandler.handleException(ce);
						}
					}
				}
			}
			return um_captureDBList;
		}

		/**
		 * Appends each schema name of the catalog to _captureDBList, which must already exist;
		 * getCaptureDBList creates it before calling this.
		 */
		static void buildCaptureDBListForTheDummyCatalog(MdCatalog catalog) {
			final String schemasStr="select schema_name from mgv_all_schema where catalog_id = ?";
			long catalogId = 0;
			// The connection belongs to the persistence manager, so only the statement and result
			// set are closed here.
			Connection schemasConnection = MigrationAddin.getPersistenceManager().getConn();
			PreparedStatement schemasPreparedStatement = null;
			ResultSet schemasResultSet = null;
			try {
				catalogId = catalog.getKey().getId();
				schemasPreparedStatement = schemasConnection.prepareStatement(schemasStr);
				schemasPreparedStatement.setLong(1, catalogId);
				schemasResultSet = schemasPreparedStatement.executeQuery();
				String schName;
				while (schemasResultSet != null && schemasResultSet.next()) {
					schName = schemasResultSet.getString(1);
					_captureDBList.add(schName);
				}
			} catch (SQLException e) {
				ExceptionHandler.handleException(e);
			} finally {
				try {
					if (schemasResultSet != null) {
						schemasResultSet.close();
					}
					if (schemasPreparedStatement != null) {
						schemasPreparedStatement.close();
					}
				} catch (SQLException e) {
					ExceptionHandler.handleException(e);
				}
			}
		}
		
		static MdConnection getConvertedConnectionObject() {
			return _convConnection;
		}

		/**
		 * Chooses a plugin for an offline capture file. A name ending in "XML" (in any case) maps
		 * straight to the named plugin class. Any other file is read as a properties file whose
		 * OfflinePluginIdentifier entry names the plugin.
		 */
		public static MigrationPlugin getMigrationPluginOffline(String filePath) throws Exception {
			Properties props = null;
			File sourceFile = null;
			sourceFile = new File(filePath);
			// Keeps the part from the last separator on, so the suffix test looks at the file name
			// only.
			String s = filePath.substring(filePath.lastIndexOf(java.io.File.separatorChar));
			if(s.toUpperCase().endsWith("XML")){
				return MigrationAddin.findPlugin("oracle.dbtools.migration.workbench.plugin.MSAccessPlugin");
			} else {	
				props = new Properties();
				FileInputStream inpstr = new FileInputStream(sourceFile);
				try {
					props.load(inpstr);
				} finally {
					inpstr.close();
				}
				// pull plugintype off properties file
				String pluginType = (String) props.get("OfflinePluginIdentifier");
				// A missing or blank identifier means the file is not a valid offline capture
				// file, and the error names that file.
				if (pluginType == null || pluginType.trim().length() == 0) {
					String msg = MigrationAddinArb.format("ERR_FILE_INVALID_FORMAT", sourceFile.getName());
					throw new Exception(msg);
				}
				MigrationPlugin plugin = MigrationAddin.findPlugin(pluginType);
				if (plugin == null) {
					// Show plugin no longer available
					throw new Exception(MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE"));
				}
				return plugin;
			}
		}

		/**
		 * Throws when the named connection cannot be found or no plugin claims it; it never
		 * returns null.
		 */
		static MigrationPlugin getMigrationPluginOnline(String connName)
				throws Exception {
			Connection connObj;
			MigrationPlugin plugin = null;
			connObj = Connections.getInstance().getConnection(connName);
			if (connObj != null)
				plugin = MigrationAddin.getPluginForConnection(connObj);
			if (plugin == null) {
				// Show plugin no longer available
				throw new Exception(MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE"));
			}
			return plugin;
		}

		/**
		 * One-shot: the first call after init() returns a read-only view of the selected folder
		 * labels and clears the field, so later calls return null.
		 */
		static Collection<String> getMultiCatalogListFromNavSelection(String fileNameSpaceId) {
			Collection<String> immcDBLst;
			if (_dbFromNavSel == null) {
				immcDBLst = (Collection<String>) null;
			} else {
				// System objects for the given namespace are passed through bleachSystemObjects on
				// the collection before it is wrapped.
				DatabaseProviderRegistry.bleachSystemObjects(fileNameSpaceId, _dbFromNavSel);
				immcDBLst = Collections.unmodifiableCollection(_dbFromNavSel);
				_dbFromNavSel = null;
			}
			return immcDBLst;
		}

		/**
		 * Reads "<project>$#$<capture key>$#$offline_captdir"; returns null without a captured
		 * connection or a stored value.
		 */
		static String getOfflineCaptureDir() {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			String offlineCaptureDir = null;
			if (offlineCaptureDir == null && _captConnection != null) {
				offlineCaptureDir = MigrationAddin.getMigrationConfig().getStringProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "offline_captdir", null);
			}
			
			return offlineCaptureDir;
		}
		
		/**
		 * Resolves the plugin from the captured connection's PLUGIN_ID property. Errors are
		 * reported and give null.
		 */
		static MigrationPlugin getPlugin() {
			MigrationPlugin plugin = null;
			try {
				MdConnection mdtask = getCapturedConnectionObject();
				if (mdtask != null) {
					plugin = MigrationAddin.getPlugin(mdtask
							.getProperty("PLUGIN_ID"));
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			return plugin;
		}

		static String getTargetConnectionName() {
			return _targetConnName;
		}

		/**
		 * Prepares the shared state for one wizard run. It clears old values, records the selected
		 * catalog and schema folders, and reads the DBObject and event from the launch context. It
		 * then resolves the project and the captured and converted connections from the type of
		 * the selected node. launch() calls it before the wizard's pages are built.
		 */
		static void init() {
			// Clears the project, connections, context strings and capture-list cache left by an
			// earlier run.
			setNodesToNull();
			Context c = QMLauncher.getStaticContext();
			Element[] selectionList = (Element[]) c
					.getProperty("Context.SELECTION");
			// Example: no selection gives size 0, so the list stays null; a selection without
			// catalog or schema folders gives an empty list.
			int size = selectionList != null ? selectionList.length : 0;
			ArrayList<String> list = null;
			for (int i = 0; i < size; i++) {
				// gather to check for multi connection selection
				if (list == null) {
					list = new ArrayList<String>();
				}
				Element selNode = selectionList[i];
				if (selNode instanceof CatalogFolder || selNode instanceof SchemaFolder) {
					list.add(selNode.getLongLabel());
				}
			}
			_dbFromNavSel = list;
			// use the context's DBObject, else build one from the first selected node
			_nodeElem = null;
			// A new finisher for each run, so commit choices from an earlier run are not carried
			// over.
			_finisher = new MigrationWizardFinisher();
			DBObject dbo = (DBObject) c.getProperty("ObjectAction.DBOBJECT");
			Object event = c.getProperty("Context.EVENT");
			ActionEvent ae = null;
			// With no DBObject in the context, one is built from the first selected node.
			if (dbo == null && size > 0) {
				DBObject tdbo = new DBObject(selectionList[0]);
				if (tdbo != null) {
					dbo = tdbo;
				}
			}
			if (dbo != null) {
				if (event instanceof ActionEvent) {
					ae = (ActionEvent) event;
					_actnCmdStr = ae.getActionCommand();
					if (_actnCmdStr != null) {
						_actnCmdStr = extractLabelTextWithoutMnemonic(_actnCmdStr);
					}
				}
				// Both sides are compared without mnemonic markers, so "Quick &Migrate" and "Quick
				// Migrate" count as the same action.
				String qmAct = extractLabelTextWithoutMnemonic(MigrationAddinArb
						.getString("MENU_QUICKMIGRATION"));
				// When launched from the quick-migration menu item itself, no node context is
				// taken. _nodeElem stays null, none of the node branches below match, and the
				// wizard starts without a project.
				if (_actnCmdStr == null || !_actnCmdStr.equals(qmAct)) {
					URL url = dbo.getURL();
					_ctxProtocol = url == null ? null : url.getProtocol();
					_ctxObjType = dbo.getObjectType();
					_ctxFldrType = dbo.getObjectFolderType();
					_ctxObjName = dbo.getObjectName();
					_connType = dbo.getConnectionType();
					_connName = dbo.getConnectionName();
					// only migration repository and project connections keep the action
					if (_connType == null
							|| !(_connType.equals("MIGREPO") || _connType
									.equals("MIGPROJ"))) {
						_actnCmdStr = null;
					}
					_catalogName = dbo.getCatalog();
					_schemaName = dbo.getSchemaName();
					_nodeElem = dbo.getElement();
				}
			}

			// Recreated here rather than in setNodesToNull, so commit pages and summary providers
			// start empty for each run.
			_commitSet = new HashSet<String>();
			_summaryProvider = new HashMap<String, SummaryProvider>();
			
			// Captured-connection node: the project is looked up from the connection's project id.
			if (_nodeElem instanceof CapturedConnectionNode) {
				_captConnection = ((CapturedConnectionNode) _nodeElem)
						.getMdConnection();
				DBObjectId projKey = _captConnection.getProjectId();
				PersistenceManager mgr = MigrationAddin.getPersistenceManager();
				try {
					_project = MdProject.retrieveExistingInstance(mgr, projKey);
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			} else if (_nodeElem instanceof MigrationProjectsFolderNode) {
				// A projects-folder launch keeps no action command, so no project or connection is
				// preset.
				MigrationProjectsFolderNode pfn = (MigrationProjectsFolderNode) _nodeElem;
				_actnCmdStr = null;
			} else if (_nodeElem instanceof MigrationProjectNode) {
				_project = ((MigrationProjectNode) _nodeElem)
						.getMdProject();
			} else if (_nodeElem instanceof CapturedObjectsFolderNode) {
				// Captured-objects folder: the connection key comes from the node's dictionary,
				// then the connection and its project are loaded.
				PersistenceManager mgr = MigrationAddin.getPersistenceManager();
				HashMap<String, Object> map = ((CapturedObjectsFolderNode) _nodeElem)
						.getDict();
				DBObjectId connKey = (DBObjectId) map
						.get("CONNECTION_OBJID");
				MdConnection conn = null;
				try {
					conn = MdConnection.retrieveExistingInstance(mgr, connKey);
					_captConnection = conn;
					_project = MdProject.retrieveExistingInstance(mgr, _captConnection.getProjectId());
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			} else if (_nodeElem instanceof ConvertedModelsFolderNode) {
				// Converted-models folder: the converted connection comes from the node. The
				// captured connection comes from the dictionary entry CAPT_CONNECTION_OBJID, and
				// the project from the converted connection.
				ConvertedModelsFolderNode cmn = (ConvertedModelsFolderNode) _nodeElem;
				PersistenceManager mgr = MigrationAddin.getPersistenceManager();
				_convConnection = ((ConvertedModelsFolderNode) _nodeElem)
						.getConvertedConnection();
				HashMap<String, Object> map = cmn
						.getDict();
				DBObjectId captKey = (DBObjectId) map
						.get("CAPT_CONNECTION_OBJID");
				DBObjectId projKey = ((ConvertedModelsFolderNode) _nodeElem)
						.getConvertedConnection().getProjectId();
				MdConnection conn = null;
				try {
					_project = MdProject.retrieveExistingInstance(mgr, projKey);
					conn = MdConnection.retrieveExistingInstance(mgr, captKey);
					_captConnection = conn;
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			} else if (_nodeElem instanceof CatalogFolderNode) {
				// Catalog folder: the capture key is read from the catalog instance. Failing that,
				// it is parsed from the dictionary's IDCAPCONNECTION string as a long.
				CatalogFolderNode cmn = (CatalogFolderNode) _nodeElem;
				DBObjectId captKey = (DBObjectId) cmn.getCatalogInstance().getProperty("CAPT_CONNECTION_OBJID");
				if (captKey == null) {
					HashMap<String, Object> dict = cmn.getDict();
					String connid = (String) dict.get("IDCAPCONNECTION");
					captKey = new DBObjectId(Long.parseLong(connid));
				}
				PersistenceManager mgr = MigrationAddin.getPersistenceManager();
				DBObjectId connKey = (DBObjectId) cmn.getDict().get("CONNECTION_OBJID");
				MdConnection conn = null;
				try {
					// The captured connection is loaded first, then the converted one; the project
					// is taken from the converted connection.
					_captConnection = MdConnection.retrieveExistingInstance(mgr, captKey);
					conn = MdConnection.retrieveExistingInstance(mgr, connKey);
					_convConnection = conn;
					_project = MdProject.retrieveExistingInstance(mgr, _convConnection.getProjectId());
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			} else if (_nodeElem instanceof SchemaFolderNode) {
				// Schema folder: same resolution as the catalog folder, except that the converted
				// connection key also comes from the schema instance.
				SchemaFolderNode cmn = (SchemaFolderNode) _nodeElem;
				DBObjectId captKey = (DBObjectId) cmn.getSchemaInstance().getProperty("CAPT_CONNECTION_OBJID");
				if (captKey == null) {
					HashMap<String, Object> dict = cmn.getDict();
					String connid = (String) dict.get("IDCAPCONNECTION");
					captKey = new DBObjectId(Long.parseLong(connid));
				}
				PersistenceManager mgr = MigrationAddin.getPersistenceManager();
				DBObjectId connKey = (DBObjectId) cmn.getSchemaInstance().getProperty("CONNECTION_OBJID");
				MdConnection conn = null;
				try {
					_captConnection = MdConnection.retrieveExistingInstance(mgr, captKey);
					conn = MdConnection.retrieveExistingInstance(mgr, connKey);
					_convConnection = conn;
					_project = MdProject.retrieveExistingInstance(mgr, _convConnection.getProjectId());
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		}

		/**
		 * Requires init() to have run, because the set is created there.
		 */
		static boolean isActiveCommitPage(String pageId) {
			return _commitSet.contains(pageId);
		}

		/**
		 * Reads the captmode_off flag and returns false when the project, the captured connection
		 * or the configuration is missing. The set methods keep at most one of the on and off
		 * flags true.
		 */
		static boolean isCaptureModeOffline() {
			boolean captMode = false;
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				captMode = (mc != null) ? mc.getBooleanProperty(projName
						+ KEY_DELIMITER + _captConnection.getKey()
						+ KEY_DELIMITER + "captmode_off") : false;
			}
			return captMode;
		}
		
		static boolean isCaptureModeOnline() {
			boolean captMode = false;
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				captMode = (mc != null) ? mc.getBooleanProperty(projName
						+ KEY_DELIMITER + _captConnection.getKey()
						+ KEY_DELIMITER + "captmode_on") : false;
			}
			return captMode;
		}

		static boolean isDataMoveModeOffline() {
			boolean genMode = false;
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				genMode = (mc != null) ? mc.getBooleanProperty(projName
						+ KEY_DELIMITER + _captConnection.getKey()
						+ KEY_DELIMITER + "datamove_mode_off") : false;
			}
			return genMode;
		}

		static boolean isDataMoveModeOnline() {
			boolean genMode = false;
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			if (projName != null && _captConnection != null) {
				genMode = (mc != null) ? mc.getBooleanProperty(projName
						+ KEY_DELIMITER + _captConnection.getKey()
						+ KEY_DELIMITER + "datamove_mode_on") : false;
			}
			return genMode;
		}
		
		static boolean isScriptGenModeOffline() {
			boolean genMode = false;
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			// Like the other mode checks, the script generation reads use the keys written by
			// setScriptGenModeOnline/Offline.
			if (projName != null && _captConnection != null) {
				genMode = (mc != null) ? mc.getBooleanProperty(projName
						+ KEY_DELIMITER + _captConnection.getKey()
						+ KEY_DELIMITER + "genmode_off") : false;
			}
			return genMode;
		}

		static boolean isScriptGenModeOnline() {
			boolean genMode = false;
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			MigrationConfig mc = MigrationAddin.getMigrationConfig();
			if (projName != null && _captConnection != null) {
				genMode = (mc != null) ? mc.getBooleanProperty(projName
						+ KEY_DELIMITER + _captConnection.getKey()
						+ KEY_DELIMITER + "genmode_on") : false;
			}
			return genMode;
		}

		/**
		 * Removing a page that is not present has no effect.
		 */
		static void removeCommitPage(String pageId) {
			_commitSet.remove(pageId);
		}		
		
		/**
		 * Forces the next getCaptureDBList() call to query the repository again.
		 */
		static void resetCapturedDBList() {
			_captureDBList = null;
			um_captureDBList = null;
		}
		
		/**
		 * Setting one mode also clears its opposite, so the on and off flags are never both true;
		 * clearCaptureMode sets both false.
		 */
		static void setCaptureModeOffline() {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "captmode_off", true);
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "captmode_on", false);
			}
		}
		
		static void setCaptureModeOnline() {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "captmode_on", true);
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "captmode_off", false);
			}
		}

		/**
		 * Same paired-flag rule as setCaptureModeOffline, applied to data move.
		 */
		static void setDataMoveModeOffline() {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "datamove_mode_off", true);
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "datamove_mode_on", false);
			}
		}

		static void setDataMoveModeOnline() {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "datamove_mode_on", true);
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "datamove_mode_off", false);
			}
		}
		
		/**
		 * Leaves _nodeElem, _finisher, _commitSet and _summaryProvider alone; init() sets those
		 * itself.
		 */
		private static void setNodesToNull() {
			_convConnection = null;
			_project = null;
			_captConnection = null;
			_ctxFldrType = null;
			_ctxProtocol = null;
			_ctxObjType = null;
			_actnCmdStr = null;
			_ctxObjName = null;
			_connName = null;
			_connType = null;
			_catalogName = null;
			_schemaName = null;
			_defaultRepos = null;
			_targetConnName = null;
			_captureDBList = null;
			um_captureDBList = null;
			_dbFromNavSel = null;
		}

		/**
		 * Stored per project and captured connection; nothing is written when either is missing.
		 */
		static void setOfflineCaptureDir(String offlineCaptureDir) {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				MigrationAddin.getMigrationConfig().setStringProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "offline_captdir", offlineCaptureDir);
			}
		}
		
		/**
		 * Written under "<project>_outdir", the key getProjectOutputDir reads; nothing is written
		 * without a project.
		 */
		static void setProjectOutputDir(String outputDir) {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null) {
				MigrationAddin.getMigrationConfig().setStringProperty(
						projName + "_outdir", outputDir);
			}
		}
		
		/**
		 * Nothing is written without a captured connection, matching the empty key part the getter
		 * falls back to.
		 */
		static void setProjectSourceConnection(String projName, String sourceConnectionName) {
			String connObjId = "";
			if (_captConnection != null) {
				connObjId = String.valueOf(_captConnection.getKey());
				MigrationAddin.getMigrationConfig().setStringProperty(
						projName + KEY_DELIMITER + connObjId + KEY_DELIMITER + "source_conn", sourceConnectionName);
			}
		}

		/**
		 * Reads _captConnection.getKey() directly, so a captured connection must be set before
		 * calling.
		 */
		static void setProjectTargetConnection(String projName, String connName) {
			MigrationAddin.getMigrationConfig().setStringProperty(
					projName + KEY_DELIMITER + _captConnection.getKey() + KEY_DELIMITER + "target_conn",
					connName);
		}
		
		static void setScriptGenModeOffline() {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "genmode_off", true);
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "genmode_on", false);
			}
		}

		static void setScriptGenModeOnline() {
			String projName = null;
			projName = (_project != null) ? _project.getProjectName() : null;
			if (projName != null && _captConnection != null) {
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "genmode_on", true);
				MigrationAddin.getMigrationConfig().setBooleanProperty(
						projName + KEY_DELIMITER + _captConnection.getKey()
								+ KEY_DELIMITER + "genmode_off", false);
			}
		}
		
		/**
		 * Returns the absolute path of the chosen directory, or null on cancel or when the chosen
		 * URL is not an existing directory. In the invalid case an information message is shown
		 * first.
		 */
		static String showDirectoryChooser() {
			String selection = null;
			URLFileChooser chooser = new URLFileChooser();
			chooser.clearChooseableURLFilters();
			// a single directory
			chooser.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
			chooser.setSelectionMode(0);
			// A dialog result of 0 is taken as acceptance; anything else leaves the selection
			// null.
			if (chooser.showOpenDialog(Ide.getMainWindow(),
					QMWizardArb.getString("ChooseDir")) == 0) {
				URL URL = chooser.getSelectedURL();
				if (URL != null && URL.toString().length() > 0) {
					File candidateDir = new File(URL.getPath());
					if (!candidateDir.isDirectory()) {
						MessageDialog.information(Ide.getMainWindow(),
								QMWizardArb.getString("InvalidOutputDir"),
								QMWizardArb.getString("ChooseFile"), null);
					} else {
						selection = candidateDir.getAbsolutePath();
					}
				}
			} else {
				selection = null;
			}
			return selection;
		}//showDirectoryChooser

	}//ContextHelper

	/**
	 * Only the last MigrationFileHandler found on the logger is closed and removed.
	 */
	public static void removeExistingMigrationFileHandler(Logger logger) {
		Handler migrationFileHandler=null;
		final Handler[] handlers = logger.getHandlers();
		for (Handler h: handlers) {
			if (h instanceof MigrationFileHandler)
				migrationFileHandler = h;
		}
		if (migrationFileHandler!=null) {
			migrationFileHandler.close(); // its file let go: it kept its lock, and the next handler wrote MigrationLog.xml.1, .2, ...
			logger.removeHandler(migrationFileHandler);
		}
	}

	/**
	 * Removes the current migration file handler and, when a directory is given, attaches a new
	 * one there. I/O and security errors are printed, not thrown.
	 */
	public static void updateLogFileHandler(String outputDir) {
		try {
			removeExistingMigrationFileHandler(m_logger);
			if (outputDir != null) {
				m_logger.addHandler(new MigrationFileHandler(outputDir));
			} 
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the logger, builds a new state machine, and wraps the wizard in a dialog owned by
	 * the IDE main window. Each call creates a new wizard.
	 */
	public  WizardDialog getWizard() {
		//init logging
		m_logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
		FSM fsm = getFSM();
		Namespace ns = new Namespace();
		FSMWizard qmWiz = new FSMWizard(fsm, ns);
		qmWiz.setWizardTitle(QMWizardArb.getString("MAIN_TITLE"));	  
		qmWiz.setLogoImage(MigrationAddinArb.getImage("MIGRATION_PROJECT_WIZARD_HEADER"));

		qmWiz.setShowStepNumber(true);
		qmWiz.updateImage(QMWizardArb.getImage("WIZ_IMAGE"));
		qmWiz.setRoadmapVisible(true);
		qmWiz.setSize(800,800);
		WizardDialog wizDlg = qmWiz.getDialog(Ide.getMainWindow());
		return wizDlg;
	} 

	/**
	 * init() runs before the dialog is built, so the pages see the context of this launch rather
	 * than an earlier one.
	 */
	public void launch() {
		ContextHelper.init();
		WizardDialog wizDlg = getWizard();
		WizardLauncher.runDialog(wizDlg);
		wizDlg.requestFocusInWindow();
	}	

	/**
	 * Lazy creation on first use; later calls return the same object.
	 */
	public static QMWizard getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new QMWizard();
		} 
		return INSTANCE;
	}
}
