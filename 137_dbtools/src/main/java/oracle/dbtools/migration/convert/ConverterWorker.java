package oracle.dbtools.migration.convert;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.ClobHelper;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdDerivative;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdMigrParameter;
import oracle.dbtools.metadata.persistence.MdPackage;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdSequence;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.MgvAllSchemasRec;
import oracle.dbtools.metadata.persistence.MgvAllStoredProgramsRec;
import oracle.dbtools.metadata.persistence.MgvAllTableTriggersRec;
import oracle.dbtools.metadata.persistence.MgvAllViewTriggersRec;
import oracle.dbtools.metadata.persistence.MgvAllViewsRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.metadata.persistence.PropertyBasedPersitableObjectIterator;
import oracle.dbtools.metadata.persistence.TextIndexesIterator;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.core.util.MultiLevelLogManager;
import oracle.dbtools.migration.core.util.StopWatch;
import oracle.dbtools.migration.parser.helper.TranslationHelper;
import oracle.dbtools.migration.persistence.MigrGenerationOrder;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.ITranslationLogging;
import oracle.dbtools.migration.translation.api.ITranslationManager;
import oracle.dbtools.migration.translation.api.ITranslationMetaData;
import oracle.dbtools.migration.translation.api.ITranslator;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.TranslationSession;
import oracle.dbtools.migration.translation.api.components.TranslationParameter;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogPhase;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizardArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * The ConverterWorker executes multiple phases of conversion on the meta data
 * repository based on the source connection data already copied there.
 */

public class ConverterWorker implements Cancelable, ITranslationManager {

	private static final String QUERY_COLS_WITH_DEFAULTS = "SELECT ID,DEFAULT_VALUE FROM MD_COLUMNS WHERE "
			+ "TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?) AND "
			+ "DEFAULT_VALUE IS NOT NULL";

	private static final String SELECT_COMMENTS_QUERY_RENAMED_TABLES = "SELECT COMMENTS FROM MD_TABLES WHERE ID=?";

	private static final String SELECT_COMMENTS_QUERY_RENAMED_COLS = "SELECT COMMENTS FROM MD_COLUMNS WHERE ID=?";

	private static final String UPDATE_COMMENTS_QUERY_RENAMED_TABLES = "UPDATE MD_TABLES SET COMMENTS=? WHERE ID=?";

	private static final String UPDATE_COMMENTS_QUERY_RENAMED_COLS = "UPDATE MD_COLUMNS SET COMMENTS=? WHERE ID=?";

	private static final String HALFCONVERTED = "/*HALF CONVERTED*/";
	public static final String FULLCONVERTED = "/*CONVERTED COMPLETE*/";
	// Convenience class for sharing state across workers
	private ConvertContext m_context = new ConvertContext();

	// The persisted version of the connection originally read by the engine
	private DBObjectId m_sourceConnectionId;

	// The persisted version of the connection copied from the model and converted
	private DBObjectId m_convertedConnectionId;
	private MdConnection m_convertedConnection; // The actual connection object

	// The persisted map object dictating the rules to be applied or not
	private DBObjectId m_mapId;

	// The MigrationRepository action will be relative to
	private PersistenceManager m_persistenceManager;

	// A description of what we are converting to
	private Converter m_platformConverter;

	// The listener list for convert events sent during conversion phases
	private ConvertAudience m_audience;

	// The translation session for the current run
	private TranslationSession m_translationSession;

	// Set the starting generation order for persisting to migr_generation_order
	// table
	private int m_generationOrder;

	// A HashSet of all translated objects in the target database
	private HashSet<DBObjectId> m_translatedTargetObjects;

	// A HashSet of all translated objects in the source database
	private HashSet<DBObjectId> m_translatedSourceObjects;

	private boolean m_targettingMultibyte = true;

	// A List of objects currently in the translating state
	private Stack<Long> m_translatingObjects = new Stack<Long>();

	private MigrationObjectFilterList m_filterList;

	private static Logger s_logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle", "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");  // //$NON-NLS-1$

	private ITranslationLogging m_translationLogging = null;
	private MultiLevelLogManager m_translationLogManager = new MultiLevelLogManager();

	private ArrayList<String> m_tableAndViewTriggers = new ArrayList<String>();

	/**
	 * Constructor for ConvertWorker
	 * 
	 * @param persistenceManager
	 *            the PersistenceManager pointing to the loaded Metamodel
	 * @param connection
	 *            the DBObjectId of the connection to copy and convert
	 * @param converter
	 *            the converter to use such as Oracle to Oracle
	 * @param map
	 *            the DBObjectId of the map to use to govern conversion
	 * @param filterList
	 *            the object filter list
	 * @throws PersistenceException
	 */
	public ConverterWorker(PersistenceManager persistenceManager, DBObjectId connection, Converter converter, DBObjectId map, MigrationObjectFilterList filterList) throws PersistenceException {
		setPersistenceManager(persistenceManager);
		setSourceConnectionId(connection);
		setPlatformConverter(converter);
		setMapId(map);
		setFilterList(filterList);
		m_audience = new ConvertAudience();
		m_generationOrder = 0;
		
		// Register the repository array and struct types with newer drivers
		Connection conn =   persistenceManager.getConn();
		if (Connections.getInstance().lock(conn)) {
			try {
				if (conn.getMetaData().getDriverMajorVersion() > 11) {
					ArrayDescriptor.createDescriptor("NAMELIST", conn, true, true);
					ArrayDescriptor.createDescriptor("OBJECTIDLIST", conn, true, true);
					StructDescriptor.createDescriptor("NAME_AND_COUNT_T", conn, true, true);
					ArrayDescriptor.createDescriptor("MIGR_FILTER_SET", conn, true, true);
					StructDescriptor.createDescriptor("MIGR_FILTER", conn, true, true);
					ArrayDescriptor.createDescriptor("NAME_AND_COUNT_ARRAY", conn, true, true);
				}
			} catch (SQLException e) {
				MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("ConvertLoadTypeCache"), e);  // //$NON-NLS-1$
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}
	}

	public ConverterWorker(PersistenceManager persistenceManager, DBObjectId connection, Converter converter, DBObjectId map, MigrationObjectFilterList filterList,
			MdConnection convertedConnection) throws PersistenceException {

		this(persistenceManager, connection, converter, map, filterList);
		m_convertedConnection = convertedConnection;
		m_convertedConnectionId = m_convertedConnection.getKey();
	}

	private void setFilterList(MigrationObjectFilterList filterList) {
		this.m_filterList = filterList;
	}

	/**
	 * Public access to run a conversion. A cancel request rolls back the copied
	 * connection.
	 * 
	 * @return false if the conversion was cancelled
	 * @throws PersistenceException
	 * @throws ConvertException
	 *             initiated from here
	 */
	public boolean runConvert() throws PersistenceException, ConvertException {
		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.START_CONVERT, "", "");
		this.getAudience().fireListeners(cEvent);
		if (shouldCancel()) {
			cEvent = new ConvertEvent(-1, "", "");
			this.getAudience().fireListeners(cEvent);
			rollbackConvert();
			return false;
		}
		MigrationUtils.setOracleDatabaseLongIdentifier(getPersistenceManager().getConn(), getClass().getName());
		
		m_translatedTargetObjects = new HashSet<DBObjectId>();
		m_translatedSourceObjects = new HashSet<DBObjectId>();
		ConvertException fin = null;

		try {
			if (isFullConvertRequired()) {
				m_convertedConnectionId = copyModel();
				if (shouldCancel()) {
					cEvent = new ConvertEvent(-1, "COPY", "");
					this.getAudience().fireListeners(cEvent);
					rollbackConvert();
					return false;
				}

				try {
					reportCoalascedCatalogs();
					reportRemovedIndexes();
				} catch (Exception c) {
					MigrationLogUtil.logThrowable(c.getLocalizedMessage(), Messages.getString("ConverterWorker.12"), c);  // //$NON-NLS-1$
				}
				transformIdentifiers();
				addCommentForTransformedColTabs();
				if (shouldCancel()) {
					cEvent = new ConvertEvent(-1, "IDENTIFIER TRANSFORM", "");
					this.getAudience().fireListeners(cEvent);
					rollbackConvert();
					return false;
				}
				try {
					reportTransformedIdentifiers();
				} catch (Exception c) {
					MigrationLogUtil.logThrowable(c.getLocalizedMessage(), Messages.getString("ConverterWorker.15"), c);  // //$NON-NLS-1$
				}
				transformDataTypes();
				if (shouldCancel()) {
					cEvent = new ConvertEvent(-1, "DATATYPE TRANSFORM", "");
					this.getAudience().fireListeners(cEvent);
					rollbackConvert();
					return false;
				}
				reportDataTypeTransformResults();

				transformDefaults();
				if (shouldCancel()) {
					cEvent = new ConvertEvent(-1, "DEFAULT TRANSFORM", "");
					this.getAudience().fireListeners(cEvent);
					rollbackConvert();
					return false;
				}
			} else {
				MigrationLogUtil.startMigrationLogSession(getConvertedConnectionId());
				setTranslatedSourceObjects();
			}

			removeDuplicateForeignKeys();
			removeUnwantedUniqueKeys();
			checkForUniqueKeyToForeignKeys();
			updateStatistics(HALFCONVERTED);
			getPersistenceManager().releaseCache();
			 
			if (shouldCancel()) {
				cEvent = new ConvertEvent(-1, "IDENTITY TRANSFORM", "");
				this.getAudience().fireListeners(cEvent);
				rollbackConvert();
				return false;
			}
			getPersistenceManager().setCacheOn(false);
			transformIdentityColumns();
			checkPlatformSpecificConversions();

			getPersistenceManager().releaseCache();
			 
			finalClashCheck();
			rewriteTriggerText();
			getPersistenceManager().releaseCache();
			updateStatistics(FULLCONVERTED);
			cEvent.setEventId(ConvertEvent.END_CONVERT);
			this.getAudience().fireListeners(cEvent);
			getPersistenceManager().releaseCache();
			
		} finally {
			try {
				if (getConvertedConnectionId() != null) { // none once a cancelled convert is rolled back
					TranslationContext translationContext = new TranslationContext(getPersistenceManager(), getConvertedConnectionId(), 100, m_mapId);
					getEmulationPackages(getPlatformConverter().getPlaformTranslator(), translationContext);
				}
			} catch (PersistenceException pe) {
				MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "Convert Exception", pe);  // //$NON-NLS-1$
				fin = new ConvertException(pe);
			}
			getPersistenceManager().releaseCache();
			
		}
		if (fin != null) {
			throw fin;
		}
		return true;
	}

	/**
	 * Public access method for running just the Code and Syntax Translation stage
	 * 
	 * @param priorities
	 *            the selected object groups
	 * @return false if there is no translator or the run was cancelled
	 * @throws ConvertException
	 *             initiated from here
	 */
	public boolean runTranslate(String[] priorities) throws ConvertException {

		ITranslator translator = null;

		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.START_TRANSLATE, "", "");
		this.getAudience().fireListeners(cEvent);
		m_translatedTargetObjects = new HashSet<DBObjectId>();
		m_translatedSourceObjects = new HashSet<DBObjectId>();

		translator = getPlatformConverter().getPlaformTranslator();

		ObjectTranslationList objectTranslationList = m_platformConverter.getSupportedTranslationObjects();

		m_translationLogging = new TranslationLogging(getPersistenceManager(), m_translationLogManager);

		if (translator == null) {
			return false;
		}

		ITranslationContext translationContext = null;
		try {
			translationContext = new TranslationContext(getPersistenceManager(), getConvertedConnectionId(), 10000, m_mapId, true);
		} catch (PersistenceException pe) {
			throw new ConvertException(pe);
		}

		setTranslationSession(translator.startTranslationSession());

		final PersistenceUtility persUtil = PersistenceUtility.getInstance(getPersistenceManager());

		if (groupFound(priorities, QMWizardArb.getString("AllConstraints")) || groupFound(priorities, QMWizardArb.getString("AllObjects"))) {  // //$NON-NLS-1$  //$NON-NLS-2$
			if (objectTranslationList == null || objectTranslationList.getSupportedObjects().contains("CONSTRAINTS")) {
				translateCheckConstraints(translator, persUtil, translationContext);
			}
		}
		if (groupFound(priorities, QMWizardArb.getString("AllViews")) || groupFound(priorities, QMWizardArb.getString("AllObjects"))) {  // //$NON-NLS-1$  //$NON-NLS-2$
			if (objectTranslationList == null || objectTranslationList.getSupportedObjects().contains("VIEWS")) {
			    getPersistenceManager().releaseCache();
				translateViewDefinitions(translator, persUtil, translationContext);
			}
		}
		
		if (groupFound(priorities, QMWizardArb.getString("AllFunctions")) || groupFound(priorities, QMWizardArb.getString("AllObjects"))) {  // //$NON-NLS-1$  //$NON-NLS-2$
			if (objectTranslationList == null || objectTranslationList.getSupportedObjects().contains("STORED_PROGRAMS")) {
			    getPersistenceManager().releaseCache();
				translateFunctions(translator, persUtil, translationContext);
			}
		}

		if (groupFound(priorities, QMWizardArb.getString("AllProcedures")) || groupFound(priorities, QMWizardArb.getString("AllObjects"))) {  // //$NON-NLS-1$  //$NON-NLS-2$
			if (objectTranslationList == null || objectTranslationList.getSupportedObjects().contains("STORED_PROGRAMS")) {
			    getPersistenceManager().releaseCache();
				translateProcedures(translator, persUtil, translationContext);
			}
		}

		if (groupFound(priorities, QMWizardArb.getString("AllTriggers")) || groupFound(priorities, QMWizardArb.getString("AllObjects"))) {  // //$NON-NLS-1$  //$NON-NLS-2$
			if (objectTranslationList == null || objectTranslationList.getSupportedObjects().contains("TRIGGERS")) {
			    getPersistenceManager().releaseCache();
				translateTriggers(translator, persUtil, translationContext);
			}
		}
		if (shouldCancel()) {
			cEvent = new ConvertEvent(-1, "TRANSLATE", "");  // //$NON-NLS-1$
			this.getAudience().fireListeners(cEvent);
			return false;
		}
		System.gc();
		cEvent.setEventId(ConvertEvent.END_TRANSLATE);
		this.getAudience().fireListeners(cEvent);
		getPersistenceManager().releaseCache();
		return true;
	}

	/**
	 * Used by runTranslate to check if the data is in the priorities group array
	 * 
	 * @param priorities
	 *            the group array
	 * @param filterMatch
	 *            the item to search for
	 * @return the result
	 */
	private boolean groupFound(String[] priorities, String filterMatch) {
		boolean isFilterFound = false;
		for (String str : priorities) {
			if (str.equals(filterMatch)) {
				isFilterFound = true;
				break;
			}
		}
		return isFilterFound;
	}

	/**
	 * Public access to a convert which autotranslates the named list of supported
	 * top level objects
	 * 
	 * @param objList
	 *            HashMap of objects in the workload
	 * @return true if operation is successful
	 * @throws PersistenceException
	 * @throws ConvertException
	 */
	public boolean translateSelectedObjects(HashMap<Long, String> objList) throws PersistenceException, ConvertException {

		ITranslator translator = null;

		if (m_translationLogging == null) {
			m_translationLogging = new TranslationLogging(getPersistenceManager(), m_translationLogManager);
		}

		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.START_TRANSLATE, "", "");
		this.getAudience().fireListeners(cEvent);
		m_translatedTargetObjects = new HashSet<DBObjectId>();
		m_translatedSourceObjects = new HashSet<DBObjectId>();

		ITranslationContext translationContext = new TranslationContext(getPersistenceManager(), getConvertedConnectionId(), 100, m_mapId);
		String sourceLanguage = "";
		translator = null;
		PersistableObject selectedObject = null;
		ArrayList<Long> selList = null;

		if ((m_platformConverter.getSupportedTranslationObjects() == null) || (m_platformConverter.getSupportedTranslationObjects().getSupportedObjects().contains(
				"CONSTRAINTS"))) {
			selList = filterSQLObjByType(objList, "Constraint");  // //$NON-NLS-1$
			translationContext.setObjCount(selList.size());
			translationContext.setObjIndex(0);
			for (int i = 0; i < selList.size(); i++) {
				try {
					selectedObject = MdConstraint.retrieveExistingInstance(getPersistenceManager(), ConvertUtils.findOriginalObject(getPersistenceManager(),
							new DBObjectId(selList.get(i)), "MD_CONSTRAINTS", m_convertedConnectionId));
				} catch (Exception pe) {
					MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "Translate Exception", pe);  // //$NON-NLS-1$
				}
				// Auto Convert the selected object(s)
				if (selectedObject != null) {
					translate(selectedObject, translationContext);
				}

				if (shouldCancel()) {
					cEvent = new ConvertEvent(-1, "CODE TRANSFORM", "");
					this.getAudience().fireListeners(cEvent);
					rollbackConvert();
					return false;
				}
				System.gc();
			}
		}

		if ((m_platformConverter.getSupportedTranslationObjects() == null) || (m_platformConverter.getSupportedTranslationObjects().getSupportedObjects().contains(
				"VIEWS"))) {
			selList = filterSQLObjByType(objList, "View");  // //$NON-NLS-1$
			translationContext.setObjCount(selList.size());
			translationContext.setObjIndex(0);
			for (int i = 0; i < selList.size(); i++) {
				try {
					selectedObject = MdView.retrieveExistingInstance(getPersistenceManager(), ConvertUtils.findOriginalObject(getPersistenceManager(), new DBObjectId(
							selList.get(i)), "MD_VIEWS", m_convertedConnectionId));
				} catch (Exception pe) {
					MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "Translate Exception", pe);  // //$NON-NLS-1$
				}
				// Auto Convert the selected object(s)
				if (selectedObject != null) {
					translate(selectedObject, translationContext);
				}
	
				if (shouldCancel()) {
					cEvent = new ConvertEvent(-1, "CODE TRANSFORM", "");
					this.getAudience().fireListeners(cEvent);
					rollbackConvert();
					return false;
				}
				System.gc();
			}
		}

		if ((m_platformConverter.getSupportedTranslationObjects() == null) || (m_platformConverter.getSupportedTranslationObjects().getSupportedObjects().contains(
				"STORED_PROGRAMS"))) {
			selList = filterSQLObjByType(objList, "Stored Program");  // //$NON-NLS-1$
			translationContext.setObjCount(selList.size());
			translationContext.setObjIndex(0);
			for (int i = 0; i < selList.size(); i++) {
				try {
					selectedObject = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), ConvertUtils.findOriginalObject(getPersistenceManager(),
							new DBObjectId(selList.get(i)), "MD_STORED_PROGRAMS", m_convertedConnectionId));
				} catch (Exception pe) {
					MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "Translate Exception", pe);  // //$NON-NLS-1$
				}

				// Auto Convert the selected object(s)
				if (selectedObject != null) {
					translate(selectedObject, translationContext);
				}

				if (shouldCancel()) {
					cEvent = new ConvertEvent(-1, "CODE TRANSFORM", "");
					this.getAudience().fireListeners(cEvent);
					rollbackConvert();
					return false;
				}
				System.gc();
			}
		}

		if ((m_platformConverter.getSupportedTranslationObjects() == null) || (m_platformConverter.getSupportedTranslationObjects().getSupportedObjects().contains(
				"TRIGGERS"))) {
			selList = filterSQLObjByType(objList, "Trigger");  // //$NON-NLS-1$
			translationContext.setObjCount(selList.size());
			translationContext.setObjIndex(0);
			for (int i = 0; i < selList.size(); i++) {
				try {
					selectedObject = MdTrigger.retrieveExistingInstance(getPersistenceManager(), ConvertUtils.findOriginalObject(getPersistenceManager(),
							new DBObjectId(selList.get(i)), "MD_TRIGGERS", m_convertedConnectionId));
				} catch (Exception pe) {
					MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "Translate Exception", pe);  // //$NON-NLS-1$
				}

				// Auto Convert the selected object(s)
				if (selectedObject != null) {
					translate(selectedObject, translationContext);
				}

				if (shouldCancel()) {
					cEvent = new ConvertEvent(-1, "CODE TRANSFORM", "");
					this.getAudience().fireListeners(cEvent);
					rollbackConvert();
					return false;
				}
				System.gc();
			}
		}

		cEvent.setEventId(ConvertEvent.END_TRANSLATE);
		this.getAudience().fireListeners(cEvent);
		getPersistenceManager().releaseCache();

		return true;
	}

	/**
	 * List of top level SQL objects in a translation workload
	 * 
	 * @param objList
	 *            A List of objects to test
	 * @param filterStr
	 *            The object type of filter for
	 * @return list of qualifying objects
	 */
	private ArrayList<Long> filterSQLObjByType(HashMap<Long, String> objList, String filterStr) {
		ArrayList<Long> returnList = new ArrayList<Long>();

		for (long key : objList.keySet()) {
			if (objList.get(key).equals(filterStr)) {
				returnList.add(key);
			}
		}
		return returnList;
	}

	/**
	 * Checks if the input connection requires more processing or not
	 * 
	 * @return true if more processing is required
	 */
	private boolean isFullConvertRequired() {
		if (m_convertedConnection == null) {
			return true;
		}
		if (m_convertedConnection.getComments() == null) {
			return true;
		}
		if (m_convertedConnection.getComments().indexOf(HALFCONVERTED) != -1) {
			return false;
		}
		return true;
	}

	/**
	 * Collects the source procedures, functions, triggers and views whose
	 * converted copies are already translated.
	 */
	private void setTranslatedSourceObjects() {
		findTranslatedProcedures();
		findTranslatedViews();
		findTranslatedTableTriggers();
		findTranslatedViewTriggers();
	}

	/**
	 * Load translated procedures and functions from the translation of the
	 * semi-completed copy of the original.
	 * 
	 */
	private void findTranslatedProcedures() {

		final String SQL_QUERY = " SELECT t.\"ID\" FROM( SELECT \"STORED_PROGRAM_ID\" " + "FROM mgv_all_stored_programs WHERE connection_id = ? " + ") v, md_stored_programs t "
				+ "WHERE  (t.language = \'OracleSQL\' OR t.language =\'FailedSQL\')  AND t." + "\"ID\" = v.STORED_PROGRAM_ID ";

		final String TABLE_NAME = "MD_STORED_PROGRAMS";

		OracleCallableStatement cs = null;
		ResultSet rs = null;

		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_QUERY);
			cs.setLong(1, m_convertedConnectionId.getId());
			rs = cs.executeQuery();
			long id = 0;
			while (rs.next()) {
				id = rs.getLong(1);
				MdStoredProgram sourceProc = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(id));

				MdStoredProgram convertedProc = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), ConvertUtils.findOriginalObject(getPersistenceManager(),
						sourceProc.getKey(), TABLE_NAME, m_convertedConnectionId));

				m_translatedSourceObjects.add(convertedProc.getKey());

			}
		} catch (Exception pe) {
			MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "ReConvert Exception", pe);  // //$NON-NLS-1$
		} finally {
			CloseableResultSet.close(cs, rs);
		}
	}

	/**
	 * Load translated views from the translation of the source views from the
	 * semi-completed copy of the original
	 * 
	 */
	private void findTranslatedViews() {

		final String SQL_QUERY = " SELECT t.\"ID\" FROM( SELECT \"VIEW_ID\" " + "FROM mgv_all_views WHERE connection_id = ? " + ") v, md_views t "
				+ "WHERE  (t.language = \'OracleSQL\' OR t.language =\'FailedSQL\') " + "AND t.\"ID\" = v.VIEW_ID";

		final String TABLE_NAME = "MD_VIEWS";

		OracleCallableStatement cs = null;
		ResultSet rs = null;

		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_QUERY);
			cs.setLong(1, m_convertedConnectionId.getId());
			rs = cs.executeQuery();
			long id = 0;
			while (rs.next()) {
				id = rs.getLong(1);
				MdView sourceView = MdView.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(id));

				MdView convertedView = MdView.retrieveExistingInstance(getPersistenceManager(), ConvertUtils.findOriginalObject(getPersistenceManager(),
						sourceView.getKey(), TABLE_NAME, m_convertedConnectionId));

				m_translatedSourceObjects.add(convertedView.getKey());
			}
		} catch (Exception pe) {
			MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "ReConvert Exception", pe);  // //$NON-NLS-1$
		} finally {
			CloseableResultSet.close(cs, rs);
		}

	}

	/**
	 * Load translated table triggers from the semi-completed copy of the original
	 * 
	 */
	private void findTranslatedTableTriggers() {

		final String SQL_QUERY = " SELECT t.\"ID\" FROM( SELECT \"TRIGGER_ID\" " + "FROM mgv_all_table_triggers WHERE connection_id = ? " + ") v, md_triggers t "
				+ "WHERE  (t.language = \'OracleSQL\' OR t.language =\'FailedSQL\') " + "AND t.\"ID\" = v.TRIGGER_ID";

		final String TABLE_NAME = "MD_TRIGGERS";

		OracleCallableStatement cs = null;
		ResultSet rs = null;

		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_QUERY);
			cs.setLong(1, m_convertedConnectionId.getId());
			rs = cs.executeQuery();
			long id = 0;
			while (rs.next()) {
				id = rs.getLong(1);
				MdTrigger sourceTrigger = MdTrigger.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(id));

				try {
					MdTrigger convertedTrigger = MdTrigger.retrieveExistingInstance(getPersistenceManager(), ConvertUtils.findOriginalObject(getPersistenceManager(),
							sourceTrigger.getKey(), TABLE_NAME, m_convertedConnectionId));

					m_translatedSourceObjects.add(convertedTrigger.getKey());
				} catch (Exception ee) {
					// no original object for this trigger
				}
			}
		} catch (Exception pe) {
			MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "ReConvert Exception", pe);  // //$NON-NLS-1$
		} finally {
			CloseableResultSet.close(cs, rs);
		}
	}

	/**
	 * Load translated view triggers from the semi-completed copy of the original
	 * 
	 */
	private void findTranslatedViewTriggers() {

		final String SQL_QUERY = " SELECT t.\"ID\" FROM( SELECT \"TRIGGER_ID\" " + "FROM mgv_all_view_triggers WHERE connection_id = ? " + ") v, md_triggers t "
				+ "WHERE  (t.language = \'OracleSQL\' OR t.language =\'FailedSQL\') " + "AND t.\"ID\" = v.TRIGGER_ID ";

		final String TABLE_NAME = "MD_TRIGGERS";

		OracleCallableStatement cs = null;
		ResultSet rs = null;

		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_QUERY);
			cs.setLong(1, m_convertedConnectionId.getId());
			rs = cs.executeQuery();
			long id = 0;
			while (rs.next()) {
				id = rs.getLong(1);
				MdTrigger sourceTrigger = MdTrigger.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(id));

				MdTrigger convertedTrigger = MdTrigger.retrieveExistingInstance(getPersistenceManager(), ConvertUtils.findOriginalObject(getPersistenceManager(),
						sourceTrigger.getKey(), TABLE_NAME, m_convertedConnectionId));

				m_translatedSourceObjects.add(convertedTrigger.getKey());
			}
		} catch (Exception pe) {
			MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "ReConvert Exception", pe);  // //$NON-NLS-1$
		} finally {
			CloseableResultSet.close(cs, rs);
		}
	}

	/**
	 * Calls MIGRATION.TRANSFORM_REWRITE_TRIGGER for the converted connection.
	 * 
	 * @throws ConvertException
	 *             A wrapper for any SQLException thrown here
	 */
	private void rewriteTriggerText() throws ConvertException {
		final String SQL_STATEMENT = "{call ? := MIGRATION.TRANSFORM_REWRITE_TRIGGER(?)}";  // //$NON-NLS-1$

		OracleCallableStatement cs = null;

		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_STATEMENT);
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.setLong(2, m_convertedConnectionId.getId());
			cs.execute();
			long retVal = cs.getLong(1);
		} catch (SQLException se) {
			throw new ConvertException(se);
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception cle) {
				}
			}
		}
	}

	/**
	 * Calls MIGRATION.TRANSFORM_CLASHES to repeat the check on naming clashes
	 * 
	 * @throws ConvertException
	 */
	private void finalClashCheck() throws ConvertException {
		final String SQL_STATEMENT = "{call MIGRATION.TRANSFORM_CLASHES(?)}";  // //$NON-NLS-1$

		OracleCallableStatement cs = null;
		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_IDENTIFIER_TRANSFORM, "", "");
		this.getAudience().fireListeners(cEvent);

		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_STATEMENT);
			cs.setLong(1, m_convertedConnectionId.getId());
			cs.execute();
			cEvent.setEventId(ConvertEvent.END_IDENTIFIER_TRANSFORM);
			this.getAudience().fireListeners(cEvent);
		} catch (SQLException se) {
			throw new ConvertException(se);
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception cle) {
				}
			}
		}
	}

	/**
	 * reports indexes that were removed
	 * 
	 */
	private void reportRemovedIndexes() {
		reportRemovedDuplicateIndexes();
		reportRemovedConstraintIndexes();
	}

	/**
	 * Logs removed indexes that were deemed duplicates
	 */
	private void reportRemovedDuplicateIndexes() {
		try {
			ConvertUtils.logRemovedDuplicateIndexes(getPersistenceManager(), getConvertedConnectionId(), s_logger);
		} catch (PersistenceException e) {
			MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("ConverterWorker.28"), e);  // //$NON-NLS-1$
		}
	}

	/**
	 * Logs removed indexes that clash with constraints
	 */
	private void reportRemovedConstraintIndexes() {
		try {
			ConvertUtils.logDroppedIndexesConstraintClash(getPersistenceManager(), getSourceConnectionId(), getConvertedConnectionId(), s_logger);
		} catch (PersistenceException e) {
			MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("ConverterWorker.29"), e);  // //$NON-NLS-1$
		}

	}
	/**
	 * reports any schemas that have been coalesced into a single converted catalog
	 */
	private void reportCoalascedCatalogs() {
		ConvertUtils.CoalescedSchemaInfo[] infoList = null;
		try {
			infoList = ConvertUtils.getCoalascedSchema(getPersistenceManager(), getConvertedConnectionId());
		} catch (PersistenceException e) {
			MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("ConverterWorker.30"), e);  // //$NON-NLS-1$
			return;
		}
		if ((infoList != null) && (infoList.length > 0)) {
			for (ConvertUtils.CoalescedSchemaInfo ci : infoList) {
				if ((ci.m_originalCatalogName != null) && (ci.m_originalCatalogName.trim().length() > 0)) {
					s_logger.log(Level.INFO, "Convert.COALESCED", ci.getDataAsObjectArray());
				}
			}
		}
	}

	private void addCommentForTransformedColTabs() {
		DerivativesIterator derIter = ConvertUtils.getTransformedIdentifiers(getPersistenceManager(), getConvertedConnectionId());
		// to determine whether the object type is column or table
		ResourceBundle resourceBundle = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");  // //$NON-NLS-1$
		while (derIter.hasNext()) {
			MdDerivative md = derIter.next();
			String srcTypeLabelStr = resourceBundle.getString(md.getSrcType());
			if (srcTypeLabelStr.equalsIgnoreCase("Column")) {
				processTableColComment(md, false);
			}
			if (srcTypeLabelStr.equalsIgnoreCase("Table")) {
				processTableColComment(md, true);
			}
		}
	}

	/**
	 * This function process the comments of the columns/table whose name are
	 * changed during conversion. It adds the original-name of the columns/tables in
	 * the comments attribute of MD_COLUMN/MD_TABLE for future reference.
	 * 
	 * @param md
	 *            Derivative Object
	 * @param isTable
	 *            if object is table
	 */
	private void processTableColComment(MdDerivative md, boolean isTable) {

		String comments = null;
		String connectionCommentString = null;

		long tableCollId = md.getDerivedId().getId();

		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		ResultSet rs = null;
		try {
			// retreive the existing comment
			if (isTable) {
				ps1 = getPersistenceManager().getConn().prepareStatement(SELECT_COMMENTS_QUERY_RENAMED_TABLES);
			} else {
				ps1 = getPersistenceManager().getConn().prepareStatement(SELECT_COMMENTS_QUERY_RENAMED_COLS);
			}
			ps1.setLong(1, tableCollId);
			rs = ps1.executeQuery();
			if (rs.next()) {
				connectionCommentString = rs.getString(1);

				// doesn't contain any existing comment
				if (connectionCommentString == null) {
					connectionCommentString = "";
				} else {
					connectionCommentString = " , " + connectionCommentString;
				}
			} else {
				connectionCommentString = "";
			}

			// append the original name with existing comment
			comments = "ORIGINAL NAME:" + md.getOriginalIdentifier() + connectionCommentString;
			// update the table/column object in derivative table
			if (isTable) {
				ps2 = getPersistenceManager().getConn().prepareStatement(UPDATE_COMMENTS_QUERY_RENAMED_TABLES);
			} else {
				ps2 = getPersistenceManager().getConn().prepareStatement(UPDATE_COMMENTS_QUERY_RENAMED_COLS);
			}
			ps2.setString(1, comments);
			ps2.setLong(2, tableCollId);
			ps2.executeUpdate();
			ps1.close();
			ps2.close();
		} catch (SQLException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		} finally {
			CloseableResultSet.close(ps1, rs);
			CloseableResultSet.close(ps2, null);
		}
	}

	/**
	 * reports identifiers that have been transformed
	 */
	private void reportTransformedIdentifiers() {
		DerivativesIterator derivativesIter = ConvertUtils.getTransformedIdentifiers(getPersistenceManager(), getConvertedConnectionId());
		int maxIdLength = MigrationUtils.getMaxOracleIdentifierLength();
		ResourceBundle resourceBundle = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");  // //$NON-NLS-1$
		if (derivativesIter.hasNext()) {
			MultiLevelLogManager lManager = new MultiLevelLogManager();

			Object LOG_KEY = new Object();
			do {
				MdDerivative md = derivativesIter.next();

				String srcTypeLabelStr = resourceBundle.getString(md.getSrcType());
				String reasonStr = null;
				if (md.getOriginalIdentifier().getBytes(java.nio.charset.StandardCharsets.UTF_8).length > maxIdLength) { // the name before it was cut
					reasonStr = resourceBundle.getString("REASON_TOO_LONG");
				} else {
					reasonStr = resourceBundle.getString("REASON_RESERVED");
				}
				Object[] args = getLogParameters(md, srcTypeLabelStr, reasonStr);

				lManager.logMessage(LOG_KEY, Level.INFO, "Convert.IDENTIFIER_TRANSFORM", args);

				if (shouldCancel()) {
					derivativesIter.close();
					break;
				}
			} while (derivativesIter.hasNext());

			lManager.commitLog(Level.INFO, LOG_KEY, "Convert.IDENTIFIER_TRANSFORMED_HEADING", MigrationLogPhase.CONVERTSTR);
		}
	}

	/**
	 * Shared private method to look up information about the identifier being
	 * transformed
	 * 
	 * @param md
	 *            the derivative object
	 * @param logHeading
	 *            The object type label
	 * @param reason
	 *            The reason given why the object was converted
	 * @return the array of logParameters
	 */
	private Object[] getLogParameters(MdDerivative md, String logHeading, String reason) {
		Object[] args = new Object[] { logHeading, md.getOriginalIdentifier(), md.getNewIdentifier(), reason, MigrationLogPhase.CONVERT };
		try {
			if ("MD_VIEWS".equals(md.getDerivedType())) {
				MdView mdView = MdView.retrieveExistingInstance(getPersistenceManager(), md.getDerivedId());
				args = new Object[] { logHeading, md.getOriginalIdentifier(), md.getNewIdentifier(), reason, new ClickableLogInfo(mdView, Messages.getString("ConverterWorker.42")) };  // //$NON-NLS-1$
			}
			if ("MD_STORED_PROGRAMS".equals(md.getDerivedType())) {
				MdStoredProgram mdStoredProgram = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), md.getDerivedId());
				args = new Object[] { logHeading, md.getOriginalIdentifier(), md.getNewIdentifier(), reason, new ClickableLogInfo(mdStoredProgram, Messages.getString("ConverterWorker.43")) };  // //$NON-NLS-1$
			}
			if ("MD_TABLES".equals(md.getDerivedType())) {
				MdTable mdTable = MdTable.retrieveExistingInstance(getPersistenceManager(), md.getDerivedId());
				args = new Object[] { logHeading, md.getOriginalIdentifier(), md.getNewIdentifier(), reason, new ClickableLogInfo(mdTable, Messages.getString("ConverterWorker.44")) };  // //$NON-NLS-1$
			}
			if ("MD_CONSTRAINTS".equals(md.getDerivedType())) {
				MdConstraint mdCst = MdConstraint.retrieveExistingInstance(getPersistenceManager(), md.getDerivedId());
				args = new Object[] { logHeading, md.getOriginalIdentifier(), md.getNewIdentifier(), reason, new ClickableLogInfo(mdCst, Messages.getString("ConverterWorker.45")) };  // //$NON-NLS-1$
			}
			if ("MD_INDEXES".equals(md.getDerivedType())) {
				MdIndexe mdIndex = MdIndexe.retrieveExistingInstance(getPersistenceManager(), md.getDerivedId());
				args = new Object[] { logHeading, md.getOriginalIdentifier(), md.getNewIdentifier(), reason, new ClickableLogInfo(mdIndex, Messages.getString("ConverterWorker.46")) };  // //$NON-NLS-1$
			}
			if ("MD_TRIGGERS".equals(md.getDerivedType())) {
				MdTrigger mdTrig = MdTrigger.retrieveExistingInstance(getPersistenceManager(), md.getDerivedId());
				args = new Object[] { logHeading, md.getOriginalIdentifier(), md.getNewIdentifier(), reason, new ClickableLogInfo(mdTrig, Messages.getString("ConverterWorker.47")) };  // //$NON-NLS-1$
			}
			if ("MD_USERS".equals(md.getDerivedType())) {
				MdUser mdUser = MdUser.retrieveExistingInstance(getPersistenceManager(), md.getDerivedId());
				args = new Object[] { logHeading, md.getOriginalIdentifier(), md.getNewIdentifier(), reason, new ClickableLogInfo(mdUser, Messages.getString("ConverterWorker.48")) };  // //$NON-NLS-1$
			}
			if ("MD_SEQUENCES".equals(md.getDerivedType())) {
				MdSequence mdSeq = MdSequence.retrieveExistingInstance(getPersistenceManager(), md.getDerivedId());
				args = new Object[] { logHeading, md.getOriginalIdentifier(), md.getNewIdentifier(), reason, new ClickableLogInfo(mdSeq, Messages.getString("ConverterWorker.49")) };  // //$NON-NLS-1$
			}
		} catch (PersistenceException e) {
			// keep the default parameters
		} catch (NoSuchObjectException e) {
			// keep the default parameters
		}
		return args;
	}

	/**
	 * Calls MIGRATION.UNIQUEKEY_CONSTRAINT_COLUMNS for the converted connection.
	 * 
	 * @throws ConvertException
	 */

	private void checkForUniqueKeyToForeignKeys() throws ConvertException {

		final String SQL_STATEMENT = "{call MIGRATION.UNIQUEKEY_CONSTRAINT_COLUMNS(?)}";  // //$NON-NLS-1$

		OracleCallableStatement cs = null;
		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_UNIQUEKEY_COLUMN_TRANSFORM, "", "");
		this.getAudience().fireListeners(cEvent);

		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_STATEMENT);
			cs.setLong(1, getConvertedConnectionId().getId());
			cs.execute();

			cEvent = new ConvertEvent(ConvertEvent.END_UNIQUEKEY_COLUMN_TRANSFORM, "", "");
			this.getAudience().fireListeners(cEvent);

		} catch (SQLException sqle) {
			throw new ConvertException(sqle);
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Calls MIGRATION.REMOVE_UNWANTED_UNIQUEKEYS for the converted connection.
	 */
	private void removeUnwantedUniqueKeys() throws ConvertException {

		final String SQL_STATEMENT = "{call MIGRATION.REMOVE_UNWANTED_UNIQUEKEYS(?)}";  // //$NON-NLS-1$

		OracleCallableStatement cs = null;
		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_REMOVE_UNWANTED_UNIQUEKEYS, "", "");
		this.getAudience().fireListeners(cEvent);

		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_STATEMENT);
			cs.setLong(1, getConvertedConnectionId().getId());
			cs.execute();

			cEvent = new ConvertEvent(ConvertEvent.END_REMOVE_UNWANTED_UNIQUEKEYS, "", "");
			this.getAudience().fireListeners(cEvent);

		} catch (SQLException sqle) {
			throw new ConvertException(sqle);
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Calls MIGRATION.REMOVE_DUPLICATE_FOREIGNKEYS for the converted connection.
	 */
	private void removeDuplicateForeignKeys() throws ConvertException {

		final String SQL_STATEMENT = "{call MIGRATION.REMOVE_DUPLICATE_FOREIGNKEYS(?)}";  // //$NON-NLS-1$

		OracleCallableStatement cs = null;
		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_REMOVE_DUPLICATE_FOREIGNKEYS, "", "");
		this.getAudience().fireListeners(cEvent);

		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_STATEMENT);
			cs.setLong(1, getConvertedConnectionId().getId());
			cs.execute();

			cEvent = new ConvertEvent(ConvertEvent.END_REMOVE_DUPLICATE_FOREIGNKEYS, "", "");
			this.getAudience().fireListeners(cEvent);

		} catch (SQLException sqle) {
			throw new ConvertException(sqle);
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Runs the report for Data Type transformations
	 */
	private void reportDataTypeTransformResults() {
		try {
			reportTextIndexes();
			reportAutoChangedDataTypes();
			reportDroppedIndexes();
		} catch (Throwable t) {
			s_logger.log(Level.WARNING, "problem running report on Data Type Transform Results");  // //$NON-NLS-1$
		}

	}

	/**
	 * Logs indexes dropped for using clobs.
	 */
	private void reportDroppedIndexes() {
		try {
			ConvertUtils.logDroppedNClobIndexes(getPersistenceManager(), getConvertedConnectionId(), s_logger);
		} catch (PersistenceException ex) {
			MigrationLogUtil.logThrowable(ex.getLocalizedMessage(), Messages.getString("ConverterWorker.50"), ex);  // //$NON-NLS-1$
		}

	}

	/**
	 * Logs data-types that were auto-changed
	 */
	private void reportAutoChangedDataTypes() {
		try {
			ConvertUtils.logAutoChangedDataTypes(getPersistenceManager(), getConvertedConnectionId(), s_logger);
		} catch (PersistenceException ex) {
			MigrationLogUtil.logThrowable(ex.getLocalizedMessage(), Messages.getString("ConverterWorker.51"), ex);  // //$NON-NLS-1$
		}
	}

	/**
	 * logs (info) each index that carries an extended index type
	 */
	private void reportTextIndexes() {
		TextIndexesIterator iter = new TextIndexesIterator(getPersistenceManager(), getConvertedConnectionId(), "PROP_KEY = 'EXTENDEDINDEXTYPE'");
		if (iter.hasNext()) {
			do {
				try {
					MdIndexe index = iter.next();
					s_logger.log(Level.INFO, "Convert.TEXT_INDEX_CREATED",
							new Object[] { index.getIndexName(), index.getProperty("EXTENDEDINDEXTYPE"),
									new ClickableLogInfo(index, MigrationLogPhase.CONVERTSTR) });
				} catch (NoSuchElementException e) {
					s_logger.log(Level.WARNING, "Failed To Reference Index");  // //$NON-NLS-1$
				}
			} while (iter.hasNext());
		}
	}

	/**
	 * Converts a list of keys from the passed in persistence manager object
	 * provided by the specific Convert object
	 * 
	 * @throws ConvertException
	 *             initiated from here
	 */
	public void checkPlatformSpecificConversions() throws ConvertException {
		String[] keys = m_platformConverter.getPropertyKeyList();
		String key = null;
		if ((keys != null) && (keys.length > 0)) {
			List<String> keyList = Arrays.asList(keys);
			PropertyBasedPersitableObjectIterator<PersistableObject> itera = new PropertyBasedPersitableObjectIterator<PersistableObject>(keys, getPersistenceManager(),
					m_convertedConnectionId);

			while (itera.hasNext()) {
				if (shouldCancel()) {
					ConvertEvent cEvent = new ConvertEvent(-1, "PLATFORM TRANSFORM", "");
					this.getAudience().fireListeners(cEvent);
					itera.close();
					return;
				}
				PersistableObject popOmwbObject = itera.next();
				for (AdditionalProperty ap : popOmwbObject.getAdditionalProperties()) {
					if (keyList.contains(ap.getKey())) {
						key = ap.getKey();
						break;
					}
				}
				ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_PLATFORM_TRANSFORM, popOmwbObject.getObjectType(), "");
				this.getAudience().fireListeners(cEvent);

				try {
					ConvertResult originalOrDerived = m_platformConverter.convertObject(popOmwbObject, key, getPersistenceManager());

					cEvent.setEventId(ConvertEvent.END_PLATFORM_TRANSFORM);
					this.getAudience().fireListeners(cEvent);

					if (originalOrDerived != null) {
						if (originalOrDerived.getOriginal().isChanged()) {
							originalOrDerived.getOriginal().save(getPersistenceManager());
						}
						if (originalOrDerived.getDerivedObjects() != null) {
							for (PersistableObject derived : originalOrDerived.getDerivedObjects()) {
								derived.save(getPersistenceManager());
								MdDerivative derivative = new MdDerivative(originalOrDerived.getOriginal().getKey(), derived.getKey(), m_convertedConnectionId);
								derivative.save(getPersistenceManager());

								if (originalOrDerived.maintainOrder()) {
									storeGenerationOrder(derived);
								}
							}
						}
					}
				} catch (ConvertException e) {
					cEvent.setEventId(ConvertEvent.PLATFORM_TRANSFORM_FAILED);
					this.getAudience().fireListeners(cEvent);
				} catch (PersistenceException e) {
					itera.close();
					throw new ConvertException(e);
				}
			}
			itera.close();
		}
	}

	/**
	 * Update the MdConnection object with the latest statistics.
	 * 
	 * @param convertStatus
	 *            the conversion status marker
	 * @throws PersistenceException
	 *             launched from PersistenceUtility
	 */
	private void updateStatistics(String convertStatus) throws PersistenceException {
		PersistenceUtility.getInstance(getPersistenceManager()).updateConnectionStatistics(getConvertedConnection(), convertStatus);
	}

	/**
	 * @return the m_audience
	 */
	protected ConvertAudience getAudience() {
		return m_audience;
	}

	/**
	 * @param audience
	 *            the m_audience to set
	 */
	protected void setAudience(ConvertAudience audience) {
		this.m_audience = audience;
	}

	/**
	 * @return the persistenceManager
	 */
	protected PersistenceManager getPersistenceManager() {
		return m_persistenceManager;
	}

	/**
	 * @param persistenceManager
	 *            the persistenceManager to set
	 */
	protected void setPersistenceManager(PersistenceManager persistenceManager) {
		this.m_persistenceManager = persistenceManager;
	}

	/**
	 * Add a listener to collect information on conversion
	 * 
	 * @param eventListener
	 *            the passed in listener
	 */
	public void addEventListener(ConvertEventListener eventListener) {
		this.getAudience().addListener(eventListener);
	}

	/**
	 * Signals to the worker it should attempt to cancel the operations it's running
	 */
	@Override
	public void signalCancel() {
		m_context.signalCancel();
	}

	/**
	 * Checks if the worker should cancel its operations
	 * 
	 * @return true if the worker should cancel, false if it should continue
	 */
	protected boolean shouldCancel() {
		return m_context.shouldCancel();
	}

	/**
	 * @return the sourceConnectionId
	 */
	protected DBObjectId getSourceConnectionId() {
		return m_sourceConnectionId;
	}

	/**
	 * @param sourceConnectionId
	 *            the sourceConnectionId to set
	 */
	protected void setSourceConnectionId(DBObjectId sourceConnectionId) {
		this.m_sourceConnectionId = sourceConnectionId;
	}

	/**
	 * @return the platformConverter
	 */
	protected Converter getPlatformConverter() {
		return m_platformConverter;
	}

	/**
	 * @param platformConverter
	 *            the platformConverter to set
	 */
	protected void setPlatformConverter(Converter platformConverter) {
		this.m_platformConverter = platformConverter;
	}

	/**
	 * @return the convertedConnectionId
	 */
	protected DBObjectId getConvertedConnectionId() {
		return m_convertedConnectionId;
	}

	/**
	 * @return the MdConnection created for the target connection to be converted
	 */
	public MdConnection getConvertedConnection() {
		return m_convertedConnection;
	}

	/**
	 * @param convertedConnectionId
	 *            the convertedConnectionId to set
	 * @throws PersistenceException
	 *             load object issue
	 * @throws NoSuchObjectException
	 *             no reference
	 */
	protected void setConvertedConnectionId(DBObjectId convertedConnectionId) throws PersistenceException, NoSuchObjectException {
		this.m_convertedConnectionId = convertedConnectionId;
		m_convertedConnection = MdConnection.retrieveExistingInstance(getPersistenceManager(), convertedConnectionId);
	}

	/**
	 * <p>
	 * Makes a cascading copy of the model 'Connection' of the conversion which is
	 * performed by the MIGRATION.COPY_CONNECTION_CASCADE function
	 * <p>
	 * 
	 * @return the id of the copied connection
	 * @throws ConvertException
	 *             To isolate lower level Exceptions
	 */
	protected DBObjectId copyModel() throws ConvertException {
		final String SQL_STATEMENT = "{call ? := MIGRATION.COPY_CONNECTION_CASCADE(?)}";  // //$NON-NLS-1$
		OracleCallableStatement cs = null;
		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_COPY_MODEL, "MD_CONNECTIONS", "");
		this.getAudience().fireListeners(cEvent);
		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_STATEMENT);
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.setLong(2, m_sourceConnectionId.getId());
			cs.execute();
			long retVal = cs.getLong(1);
			setConvertedConnectionId(new DBObjectId(retVal));
			setConvertedConnectionName();
			cEvent.setEventId(ConvertEvent.END_COPY_MODEL);
			MigrationLogUtil.startMigrationLogSession(getConvertedConnectionId());

			this.getAudience().fireListeners(cEvent);
			return new DBObjectId(retVal);
		} catch (SQLException sqle) {
			throw new ConvertException(sqle);
		} catch (PersistenceException pe) {
			throw new ConvertException(pe);
		} catch (NoSuchObjectException pe) {
			throw new ConvertException(pe);
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception cle) {
				}
			}
		}

	}

	/**
	 * Replaces the part of the converted connection name after the last '@' with
	 * the current date and time
	 */
	private void setConvertedConnectionName() {
		final String replace = "@";
		int temp = m_convertedConnection.getName().lastIndexOf(replace);
		if (temp < 0) {
			return;
		}

		String connectionName = m_convertedConnection.getName().substring(0, temp);
		connectionName = MigrationAddin.removeSpaces(connectionName);
		Date now = new Date();
		m_convertedConnection.setName(connectionName + replace + new SimpleDateFormat("dd-MMM-yyyy_hh:mm:ss_a").format(now));
		try {
			m_convertedConnection.save(getPersistenceManager());
		} catch (PersistenceException e) {
		}

	}

	/**
	 * <p>
	 * Transforms the identifiers of the converted connection by invoking the
	 * MIGRATION.TRANSFORM_ALL_IDENTIFIERS function with the configured name
	 * prefix, firing an event for each returned object type
	 * <p>
	 */
	protected void transformIdentifiers() throws ConvertException {
		final String SQL_STATEMENT = "{call ? := MIGRATION.TRANSFORM_ALL_IDENTIFIERS(?,?)}";  // //$NON-NLS-1$

		OracleCallableStatement cs = null;
		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_IDENTIFIER_TRANSFORM, "", "");
		this.getAudience().fireListeners(cEvent);
		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_STATEMENT);
			cs.registerOutParameter(1, java.sql.Types.ARRAY, "NAME_AND_COUNT_ARRAY");
			cs.setLong(2, getConvertedConnectionId().getId());
			cs.setString(3, MigrationAddin.getMigrationConfig().getNamePrefix());
			cs.execute();
			Datum[] datums = cs.getARRAY(1).getOracleArray();
			for (Datum datum : datums) {
				if (shouldCancel()) {
					break;
				}
				STRUCT rst = (STRUCT) datum;
				Object[] refineries = rst.getAttributes();
				String renameType = (String) refineries[0];
				BigDecimal howMany = (BigDecimal) refineries[1];
				cEvent = new ConvertEvent(ConvertEvent.IDENT_TRANSFORM_RESULT, renameType, "");
				this.getAudience().fireListeners(cEvent);
			}
			cEvent = new ConvertEvent(ConvertEvent.END_IDENTIFIER_TRANSFORM, "", "");
			this.getAudience().fireListeners(cEvent);
		} catch (SQLException sqle) {
			throw new ConvertException(sqle);
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (Exception cle) {
				}
			}
		}
	}

	/**
	 * <p>
	 * Applies the transformed model data types to the Meta data repository by
	 * invoking the MIGRATION.TRANSFORM_DATATYPES function therein
	 * <p>
	 * 
	 * @throws ConvertException
	 *             wrapper for the SQLException
	 */
	protected void transformDataTypes() throws ConvertException {
		final String SQL_STATEMENT = "{call ? := MIGRATION.TRANSFORM_DATATYPES(?, ?, ?, ?)}";  // //$NON-NLS-1$

		OracleCallableStatement cs = null;
		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_DATATYPE_TRANSFORM, "", "");
		this.getAudience().fireListeners(cEvent);
		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_STATEMENT);
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.setLong(2, getConvertedConnectionId().getId());
			cs.setLong(3, getMapId().getId());
			if (m_targettingMultibyte) {
				cs.setInt(4, 2); // multibyte multiplier
			} else {
				cs.setInt(4, 1);
			}
			if (MigrationAddin.getConfigurationData().get32kChars()) {
				cs.setString(5, "Y");  // //$NON-NLS-1$
			} else {
				cs.setString(5, "N");  // //$NON-NLS-1$
			}
			cs.execute();
			long retVal = cs.getLong(1);
			cEvent = new ConvertEvent(ConvertEvent.END_DATATYPE_TRANSFORM, "", "");
			this.getAudience().fireListeners(cEvent);
		} catch (SQLException sqle) {
			throw new ConvertException(sqle);
		} finally {
			if (cs != null) {
				CloseableResultSet.close(cs, null);
			}
		}
	}

	/**
	 * Transform default values from the existing 'As Is' value in the metadata
	 * for the create attribute 'default'
	 * 
	 * @throws ConvertException
	 *             wrapper for SQL and persistence errors
	 */
	protected void transformDefaults() throws ConvertException {
		CloseableResultSet crs = null;
		String warningStr = MigrationAddinArb.getString("CONVERT_DEFAULT_TRANSFORM_RESULT");  // //$NON-NLS-1$
		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_DEFAULT_TRANSLATE, "MD_COLUMNS", "");
		this.getAudience().fireListeners(cEvent);
		TextMappingRuleSet ruleSet = getPlatformConverter().getDefaultValueMappingRules();
		try {
			PreparedStatement ps = getPersistenceManager().getPreparedStatement(QUERY_COLS_WITH_DEFAULTS);
			ps.setLong(1, getConvertedConnectionId().getId());
			ResultSet rs = ps.executeQuery();
			crs = new CloseableResultSet(null, rs);
			TransformDefaultWrapper dW = null;
			HashMap<String, ArrayList<TransformDefaultWrapper>> msgHolder = new HashMap<String, ArrayList<TransformDefaultWrapper>>();
			while (rs.next() && !shouldCancel()) {
				String defaultStr = rs.getString(2);
				TextMappingResult mapResult = ruleSet.applyRules(defaultStr);

				MdColumn column = MdColumn.retrieveExistingInstance(getPersistenceManager(), new DBObjectId(rs.getLong(1)));
				DBObjectId tableId = column.getTableId();
				MdTable mdTable = MdTable.retrieveExistingInstance(getPersistenceManager(), tableId);
				DBObjectId schemaId = mdTable.getSchemaId();
				MdSchema mdSchema = MdSchema.retrieveExistingInstance(getPersistenceManager(), schemaId);

				String colType = column.getColumnType().toUpperCase();

				if ((mapResult == null) 
				        && !colType.equals("RAW")               /* $NON-NLS-1$ */
				        && !colType.equals("LONG RAW")          /* $NON-NLS-1$ */
				        && !colType.equals("BLOB")              /* $NON-NLS-1$ */
				        && !colType.equals("CLOB")              /* $NON-NLS-1$ */
				        && !colType.equals("NCLOB")             /* $NON-NLS-1$ */
						) {
					continue;
				}
				String value = defaultStr;
				if (mapResult != null) {
					value = mapResult.getResultingString();
				}

				String transformedStr = "";
				if (((colType.equals("NUMBER")) || (colType.equals("DECIMAL")) || (colType.equals("FLOAT")))) {  // //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (value.startsWith("\'(")) {  // //$NON-NLS-1$
						String substring = value.substring(2);
						value = substring.substring(0, substring.indexOf(')'));
					} else if (value.matches("^\\s*$|^\\'\\s*\\'$")) {  // do not modify!
					    value = null;
					}
				} else if ((colType.equals("RAW")  ||              /* $NON-NLS-1$ */
				        		colType.equals("LONG RAW")  ||     /* $NON-NLS-1$ */
				        		colType.equals("BLOB"))  ) {       /* $NON-NLS-1$ */
					boolean byPass = false;
					if (value.startsWith("(\'") || value.endsWith("\')") || value.equalsIgnoreCase("null")) {  // //$NON-NLS-1$ //$NON-NLS-2$
						if (value.startsWith("NVL")) {  // //$NON-NLS-1$
							value = defaultStr;
							value = value.equals("") ? "0" : value; //$NON-NLS-1$
							if (!colType.equals("BLOB")) {  // //$NON-NLS-1$
								value = "\'" + getRawValue(value) + "\'";  // //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
						value = value.replaceAll("\\(|\\)", "");
					} else {            
					    if (value.matches("\'*(?i:0x|x|b)\'*\\w*(\\u0000)*\'*\'*")) { // Find 0x, x or b which are markers for RAW data  // //$NON-NLS-1$
                            value = value.replaceFirst("(0x|x|X|b)", ""); //strip rawmarkers
                            value = value.replaceAll("\\u0000", ""); //strip invisible characters  // //$NON-NLS-1$
                            byPass = true;
                        } else {
                            if (value.matches("\'*\\w*\'*(?i:xbv)*")) { // "xbv" raw marker  // //$NON-NLS-1$
                                value = value.replaceFirst("(?i:xbv)", "");  // //$NON-NLS-1$
                                byPass = true;
                            }
                        }

						if (value.indexOf('\'') == 0) {
							value = value.substring(1, value.length());
						}
						int index = value.lastIndexOf('\'');
						if (index >= 0) {
							value = value.substring(0, index);
						}
						if (value.indexOf('\'') < 0) { // wrap an unquoted value in quotes
		                    if (value.equals("")) {
		                        value = "0";                 /* $NON-NLS-1$ */
		                    }
							value = "\'" + value + "\'";  // //$NON-NLS-1$ //$NON-NLS-2$
						}
					    if (byPass) {
					        value = "HEXTORAW(" + value + ")"; //$NON-NLS-1$ //$NON-NLS-2$
					    } else {
		                    if (!colType.equals("BLOB")) {  // //$NON-NLS-1$
		                        value = "\'" + getRawValue(value) + "\'";  // //$NON-NLS-1$ //$NON-NLS-2$
		                    }
		                }
                     }

					if (colType.equals("BLOB")) {  // //$NON-NLS-1$
						if (value.equals("") || value.equals("\'\'") || value.equalsIgnoreCase("null")) {  // //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							value = "EMPTY_BLOB()";  // //$NON-NLS-1$
						} else {
						    if (!byPass) {
						        value = "\'" + getRawValue(value) + "\'";  // //$NON-NLS-1$ //$NON-NLS-2$                   
						    }
							value = "TO_BLOB(" + value + ")";  // //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				} else if (colType.equals("CLOB")) {  // //$NON-NLS-1$
					if (value.startsWith("NVL")) {  // //$NON-NLS-1$
						value = defaultStr;
					}
					if (value.equals("") || value.equals("\'\'")) {  // //$NON-NLS-1$ //$NON-NLS-2$
						value = "EMPTY_CLOB()";  // //$NON-NLS-1$
					} else {
						value = "TO_CLOB(" + value + ")";  // //$NON-NLS-1$ //$NON-NLS-2$
					}
				} else if (colType.equals("NCLOB")) {  // //$NON-NLS-1$
					if (value.startsWith("NVL")) {  // //$NON-NLS-1$
						value = defaultStr;
					}
					if (value.equals("") || value.equals("\'\'")) {  // //$NON-NLS-1$ //$NON-NLS-2$
						value = "EMPTY_CLOB()";  // //$NON-NLS-1$
					} else {
						value = "TO_NCLOB(" + value + ")";  // //$NON-NLS-1$ //$NON-NLS-2$
					}
				} else if (colType.startsWith("CHAR") || colType.startsWith("NCHAR") //$NON-NLS-1$ //$NON-NLS-2$
						|| colType.startsWith("VARCHAR2") || colType.startsWith("NVARCHAR2") //$NON-NLS-1$ //$NON-NLS-2$
						|| colType.equals("LONG")) {  // //$NON-NLS-1$
					if (value.matches("\'b\'\\d+\'\'")) {  // //$NON-NLS-1$
						value = value.replaceAll("b|\'", "");  // //$NON-NLS-1$
						value = "\'" + value + "\'";  // //$NON-NLS-1$ //$NON-NLS-2$
					} else if (value.matches("[\\'\\p{Punct}*\\']*[\\s]*[\\+\\s*\\'*\\w+\\'*[\\(\\'\\w\\'\\)]*[\\s]*\\+]*[\\s]*[\\'\\p{Punct}*\\']*")) {
                        value = value.replaceAll("\\+", "||"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
					if (colType.startsWith("NCHAR")) { //$NON-NLS-1$
					    value = "TO_NCHAR(" + value + ")"; //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

				transformedStr = value;

				String message = MessageFormat.format(warningStr, defaultStr, transformedStr);

				ArrayList<TransformDefaultWrapper> msgList = msgHolder.get(message);

				if (!msgHolder.containsKey(message)) {
					msgList = new ArrayList<TransformDefaultWrapper>();
				}
				if ((mapResult != null) && (mapResult.shouldWarn() == true)) {
					dW = createDefaultWrapper(column, mdTable, mdSchema, Level.WARNING);
					msgList.add(dW);
					msgHolder.put(message, msgList);
				} else {
					dW = createDefaultWrapper(column, mdTable, mdSchema, Level.INFO);
					msgList.add(dW);
					msgHolder.put(message, msgList);
				}
				getAudience().fireListeners(cEvent);

				column.setDefaultValue(transformedStr);
				column.save(getPersistenceManager());
			}

			Logger logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
			LogInfo logPhase = new LogInfo(MigrationLogPhase.CONVERTSTR);

			for (String key : msgHolder.keySet()) {
				ArrayList<TransformDefaultWrapper> list = msgHolder.get(key);
				LogInfo info = new LogInfo(Messages.getString("ConverterWorker.77"));  // //$NON-NLS-1$
				for (TransformDefaultWrapper dwObj : list) {
					LogRecord rec = new LogRecord(dwObj.getLevel(), dwObj.getMessage());
					ClickableLogInfo tableLink = new ClickableLogInfo(dwObj.getTable(), Messages.getString("ConverterWorker.78"));  // //$NON-NLS-1$
					tableLink.addSupplementaryInfo(dwObj.getColumn());
					rec.setParameters(new Object[] { tableLink });
					info.addChild(rec);
				}
				LogRecord rec = new LogRecord(Level.WARNING, key);
				rec.setParameters(new Object[] { info });
				logPhase.addChild(rec);
			}
			if (logPhase.hasChildren()) {
				logger.log(Level.WARNING, Messages.getString("ConverterWorker.79"), new Object[] { logPhase });  // //$NON-NLS-1$
			}
		} catch (SQLException sqle) {
			throw new ConvertException(sqle);
		} catch (NoSuchObjectException e) {
			throw new ConvertException(e);
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		} finally {
			if (crs != null) {
				crs.close();
			}
		}
		cEvent = new ConvertEvent(ConvertEvent.END_DEFAULT_TRANSLATE, "MD_COLUMNS", "");
		this.getAudience().fireListeners(cEvent);
	}

	/**
	 * Factory for the creation of a default wrapper
	 * 
	 * @param column
	 *            A column referencing the data
	 * @param mdTable
	 *            A table referencing the data
	 * @param mdSchema
	 *            A schema referencing the data
	 * @param warningLevel
	 *            The log level of the entry
	 * @return A TransformDefaultWrapper object
	 */
	private TransformDefaultWrapper createDefaultWrapper(MdColumn column, MdTable mdTable, MdSchema mdSchema, Level warningLevel) {
		TransformDefaultWrapper dW = new TransformDefaultWrapper();
		dW.setSchema(mdSchema);
		dW.setTable(mdTable);
		dW.setColumn(column);
		dW.setLevel(warningLevel);
		dW.setMessage(mdSchema.getName() + "." + mdTable.getTableName() + "." + column.getColumnName());  // //$NON-NLS-1$  //$NON-NLS-2$
		return dW;
	}

	/**
	 * Translates the check constraints, views, stored programs and triggers
	 * persisted to the metadata repository for the target platform
	 * 
	 * @throws ConvertException
	 *             Wrapper from PersistanceUtility
	 */
	protected void transformCodeSegments() throws ConvertException {
		getPersistenceManager().releaseCache();

		ITranslator translator = getPlatformConverter().getPlaformTranslator();

		ObjectTranslationList objectTranslationList = m_platformConverter.getSupportedTranslationObjects();

		m_translationLogging = new TranslationLogging(getPersistenceManager(), m_translationLogManager);

		if (translator == null) {
			return;
		}

		ITranslationContext translationContext = null;
		try {
			translationContext = new TranslationContext(getPersistenceManager(), getConvertedConnectionId(), 10000, m_mapId, true);
		} catch (PersistenceException pe) {
			throw new ConvertException(pe);
		}

		setTranslationSession(translator.startTranslationSession());

		final PersistenceUtility persUtil = PersistenceUtility.getInstance(getPersistenceManager());

		System.gc();

		if ((objectTranslationList == null) || (objectTranslationList.getSupportedObjects().contains("CONSTRAINTS"))) {
			translateCheckConstraints(translator, persUtil, translationContext);
			if (shouldCancel()) {
				ConvertEvent cEvent = new ConvertEvent(-1, "TRANSLATE", "");
				this.getAudience().fireListeners(cEvent);
				return;
			}
		}

		if ((objectTranslationList == null) || (objectTranslationList.getSupportedObjects().contains("VIEWS"))) {
			System.gc();
			getPersistenceManager().releaseCache();
			translateViewDefinitions(translator, persUtil, translationContext);
			if (shouldCancel()) {
				ConvertEvent cEvent = new ConvertEvent(-1, "TRANSLATE", "");
				this.getAudience().fireListeners(cEvent);
				return;
			}
		}

		if ((objectTranslationList == null) || (objectTranslationList.getSupportedObjects().contains("STORED_PROGRAMS"))) {
			System.gc();
			getPersistenceManager().releaseCache();
			translateStoredPrograms(translator, persUtil, translationContext);
			if (shouldCancel()) {
				ConvertEvent cEvent = new ConvertEvent(-1, "TRANSLATE", "");
				this.getAudience().fireListeners(cEvent);
				return;
			}
		}

		if ((objectTranslationList == null) || (objectTranslationList.getSupportedObjects().contains("TRIGGERS"))) {
			System.gc();
			getPersistenceManager().releaseCache();
			translateTriggers(translator, persUtil, translationContext);
		}
	}

	private void storeGenerationOrder(PersistableObject object) throws PersistenceException {
		MigrGenerationOrder gObj = null;
		gObj = new MigrGenerationOrder(m_convertedConnectionId, object.getKey(), object.getObjectType(), m_generationOrder++);

		if (m_translatedTargetObjects != null) {
			m_translatedTargetObjects.add(object.getKey());
			try {
				gObj.save(getPersistenceManager());
			} catch (PersistenceException pe) {
				// failures to store the order are ignored
			}
		}
	}

	/**
	 * Translate all check constraints of the source connection
	 * 
	 * @param translator
	 *            the platform translator
	 * @param persUtil
	 *            use to retrieve the iterator of constraints
	 * @param translationContext
	 *            conversion context passed into the translator
	 * @throws ConvertException
	 *             From the input iterators
	 */
	protected void translateCheckConstraints(ITranslator translator, PersistenceUtility persUtil, ITranslationContext translationContext) throws ConvertException {
		CloseableIterator iter = null;

		MdConstraint sourceConstraint = null;
		try {
			iter = persUtil.getCheckConstraintsForConectionId(getSourceConnectionId(), m_filterList);

			while (iter.hasNext() && !shouldCancel()) {
				sourceConstraint = (MdConstraint) iter.next();

				if (!persUtil.isDBObjectEnabled(sourceConstraint.getKey().getId())) {
				    continue; // logically deleted constraints should not be translated
				}

				if ((!isTranslating(sourceConstraint.getKey().getId())) && (!isTranslated(sourceConstraint.getKey().getId()))) {
					translateIndividualCheckConstraint(translator, sourceConstraint, translationContext);
				}
				System.gc();
			}
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		} finally {
			if (iter != null) {
				iter.close();
			}
		}
	}

	/**
	 * Convert an individual check constraint
	 * 
	 * @param translator
	 *            the translator
	 * @param sourceConstraint
	 *            the Persisted Object view of the constraint
	 * @param translationContext
	 *            the context for the checkConstraint
	 * @throws ConvertException
	 */
	protected void translateIndividualCheckConstraint(ITranslator translator, MdConstraint sourceConstraint, ITranslationContext translationContext) throws ConvertException {

		m_translatingObjects.push(sourceConstraint.getKey().getId());

		String sourceStr = null;

		try {
			sourceStr = MigrationUtils.findCheckConstraintCondition(sourceConstraint, getPersistenceManager());
			PersistenceUtility persUtil = PersistenceUtility.getInstance(getPersistenceManager());
			String hostStr = persUtil.getHostForConnection(getSourceConnectionId());
			String tableNameString = null;
			String constraintColumnNameStr = null;
			try {
				tableNameString = MdTable.retrieveExistingInstance(getPersistenceManager(), sourceConstraint.getTableId()).getTableName();
				CloseableIterator columnDetails = persUtil.getConstraintDetails(sourceConstraint.getKey());
				if (columnDetails != null) {
					try {
						if (columnDetails.hasNext()) {
							MdConstraintDetail detail = (MdConstraintDetail) columnDetails.next();
							if (detail != null) {
								constraintColumnNameStr = MdColumn.retrieveExistingInstance(getPersistenceManager(), detail.getColumnId()).getColumnName();
								translationContext.addInfoKeyValue("CONSTRAINT_COLUMN", constraintColumnNameStr);
							}
						}
					} finally {
						columnDetails.close();
					}
				}
			} catch (NoSuchObjectException nsoe) {
				Logger s_errorLog = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");				
				String methodString = Messages.getString("ConverterWorker.90");  // //$NON-NLS-1$
				s_errorLog.logp(Level.SEVERE, methodString,  Messages.getString("ConverterWorker.91"), nsoe.getMessage(), nsoe);  // //$NON-NLS-1$
				s_logger.warning(nsoe.getLocalizedMessage());
			}

			TranslationDBObjectReference reference = new TranslationDBObjectReference(hostStr, "NA", "NA", tableNameString, sourceConstraint.getName(),
					TranslationObjectType.CONSTRAINT_TYPE, sourceConstraint);

			TranslationDBObject tdbo = new TranslationDBObject(reference, sourceStr);

			ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_ROSETTA_TRANSLATE, Messages.getString("ConverterWorker.94"), sourceConstraint.getName());  // //$NON-NLS-1$
			this.getAudience().fireListeners(cEvent);
			s_logger.log(Level.INFO, Messages.getString("ConverterWorker.AttemptingConvert") + sourceConstraint.getName(), new Object[] { new ClickableLogInfo(sourceConstraint,
					Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$

			StopWatch timer = new StopWatch();
			TranslationResult r = translator.translate(tdbo, translationContext, m_translationLogging, this, getTranslationSession());
			long duration = timer.getDuration();
			translationContext.clearInfoKey();
			if (r != null) {
				MdConstraint ref = null;
				if (r.getTargetObject().getType().equals(TranslationObjectType.CONSTRAINT_TYPE)) {
					ref = ConvertUtils.findConstraintCopy(sourceConstraint, getPersistenceManager(), getConvertedConnectionId());
					ref.setConstraintText(r.getTargetObject().getDdl());
					ref.setLanguage("OracleSQL");
					ref.save(getPersistenceManager());
					m_translationLogManager.commitLog(Level.INFO, sourceConstraint, multiLogHeader("MD_CONSTRAINTS", sourceConstraint.getName()), ref);
					storeGenerationOrder(ref);
				} else if (r.getTargetObject().getType().equals(TranslationObjectType.TRIGGER_TYPE)) {
					ref = ConvertUtils.findConstraintCopy(sourceConstraint, getPersistenceManager(), getConvertedConnectionId());
					MdTrigger newTrig = new MdTrigger(ref.getTableId(), "T", "OracleSQL");

					ConvertUtils.removeDerivedConstraint(getPersistenceManager(), ref, m_convertedConnectionId);

					newTrig.setTriggerName(r.getTargetObject().getObjName());
					newTrig.setNativeSql(new ClobHelper(r.getTargetObject().getDdl()));
					newTrig.save(getPersistenceManager());
					MdDerivative d = new MdDerivative(sourceConstraint.getKey(), newTrig.getKey(), m_convertedConnectionId);
					d.save(getPersistenceManager());
					m_translationLogManager.commitLog(Level.INFO, sourceConstraint, multiLogHeader("MD_CONSTRAINTS", sourceConstraint.getName()), newTrig);
					storeGenerationOrder(newTrig);
				}

				s_logger.log(Level.INFO, MessageFormat.format(Messages.getString("ConverterWorker.SuccessfulConvert"), sourceConstraint.getName(), TimeUnit.SECONDS.convert( // //$NON-NLS-1$
						duration, TimeUnit.NANOSECONDS)), new Object[] { new ClickableLogInfo(ref, Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$
			}

			cEvent.setEventId(ConvertEvent.END_ROSETTA_TRANSLATE);
			this.getAudience().fireListeners(cEvent);
		} catch (TranslationException se) {
			s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_CONSTRAINTS") + " " + sourceConstraint.getName() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceConstraint, Messages.getString("ConverterWorker.98")) });  // //$NON-NLS-1$
		} catch (Exception se) {
			try {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_CONSTRAINTS") + " " + sourceConstraint.getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceConstraint, Messages.getString("ConverterWorker.98")) });  // //$NON-NLS-1$
			} catch (Exception pe) {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + ":" + pe.getMessage(), se);  // //$NON-NLS-1$  //$NON-NLS-2$
			}
		} finally {
			// Mark as translated on the source side
			setSourceTranslated(sourceConstraint);
			m_translatingObjects.pop();
		}
	}

	protected void translateIndividualCheckConstraint(ITranslator translator, ITranslationContext translationContext, TranslationDBObject tr, MdConstraint sourceConstraint)
			throws PersistenceException, NoSuchObjectException {

		m_translatingObjects.push(sourceConstraint.getKey().getId());

		translationContext.setObjIndex(translationContext.getObjIndex() + 1);

		deletePreviousLogs(sourceConstraint.getKey().getId());

		PersistenceUtility persUtil = PersistenceUtility.getInstance(getPersistenceManager());
		String tableNameString = null;
		String constraintColumnNameStr = null;
		try {
			tableNameString = MdTable.retrieveExistingInstance(getPersistenceManager(), sourceConstraint.getTableId()).getTableName();
			CloseableIterator columnDetails = persUtil.getConstraintDetails(sourceConstraint.getKey());
			if (columnDetails != null) {
				try {
					if (columnDetails.hasNext()) {
						MdConstraintDetail detail = (MdConstraintDetail) columnDetails.next();
						if (detail != null) {
							constraintColumnNameStr = MdColumn.retrieveExistingInstance(getPersistenceManager(), detail.getColumnId()).getColumnName();
							translationContext.addInfoKeyValue("CONSTRAINT_COLUMN", constraintColumnNameStr);
						}
					}
				} finally {
					columnDetails.close();
				}
			}

		} catch (NoSuchObjectException nsoe) {
			Logger s_errorLog = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
			String methodString = Messages.getString("ConverterWorker.90");  // //$NON-NLS-1$
			s_errorLog.logp(Level.SEVERE, methodString, Messages.getString("ConverterWorker.91"), nsoe.getMessage(), nsoe);  // //$NON-NLS-1$
			s_logger.warning(nsoe.getLocalizedMessage());
		}

		try {
			ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_ROSETTA_TRANSLATE, "MD_CONSTRAINTS", sourceConstraint.getName() + getCountString(translationContext));
			this.getAudience().fireListeners(cEvent);

			s_logger.log(Level.INFO, Messages.getString("ConverterWorker.AttemptingConvert") + sourceConstraint.getName(), new Object[] { new ClickableLogInfo(sourceConstraint,
					Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$

			StopWatch timer = new StopWatch();
			TranslationResult r = translator.translate(tr, translationContext, m_translationLogging, this, getTranslationSession());
			long duration = timer.getDuration();
			translationContext.clearInfoKey();
			if (r != null) {
				MdConstraint newConstraint = null;
				if (r.getTargetObject().getType().equals(TranslationObjectType.CONSTRAINT_TYPE)) {
					newConstraint = ConvertUtils.findConstraintCopy(sourceConstraint, getPersistenceManager(), getConvertedConnectionId());
					newConstraint.setConstraintText(r.getTargetObject().getDdl());
					newConstraint.setLanguage("OracleSQL");
					newConstraint.save(getPersistenceManager());
					m_translationLogManager.commitLog(Level.INFO, sourceConstraint, multiLogHeader("MD_CONSTRAINTS", sourceConstraint.getName()), newConstraint);
					storeGenerationOrder(newConstraint);
				} else if (r.getTargetObject().getType().equals(TranslationObjectType.TRIGGER_TYPE)) {
					newConstraint = ConvertUtils.findConstraintCopy(sourceConstraint, getPersistenceManager(), getConvertedConnectionId());
					MdTrigger newTrig = new MdTrigger(newConstraint.getTableId(), "T", "OracleSQL");

					ConvertUtils.removeDerivedConstraint(getPersistenceManager(), newConstraint, m_convertedConnectionId);

					newTrig.setTriggerName(r.getTargetObject().getObjName());
					newTrig.setNativeSql(new ClobHelper(r.getTargetObject().getDdl()));
					newTrig.save(getPersistenceManager());
					MdDerivative d = new MdDerivative(sourceConstraint.getKey(), newTrig.getKey(), m_convertedConnectionId);
					d.save(getPersistenceManager());
					m_translationLogManager.commitLog(Level.INFO, sourceConstraint, multiLogHeader("MD_CONSTRAINTS", sourceConstraint.getName()), newTrig);
					storeGenerationOrder(newTrig);
				}
				s_logger.log(Level.INFO, MessageFormat.format(Messages.getString("ConverterWorker.SuccessfulConvert"), sourceConstraint.getName(), TimeUnit.SECONDS.convert( // //$NON-NLS-1$
						duration, TimeUnit.NANOSECONDS)), new Object[] { new ClickableLogInfo(newConstraint, Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$
			}

			cEvent.setEventId(ConvertEvent.END_ROSETTA_TRANSLATE);
			this.getAudience().fireListeners(cEvent);
		}

		catch (NoCopyFoundException cnfe) {
			MigrationLogUtil.logThrowable(cnfe.getLocalizedMessage(), Messages.getString("ConverterWorker.128"), cnfe);  // //$NON-NLS-1$
			return;
		} catch (TranslationException se) {
			s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_CONSTRAINTS") + " " + sourceConstraint.getName() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceConstraint, Messages.getString("ConverterWorker.98")) });  // //$NON-NLS-1$
		} catch (PersistenceException pe) {
			MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), Messages.getString("ConverterWorker.98"), pe);  // //$NON-NLS-1$
			return;
		} catch (NoSuchObjectException nsoe) {
			MigrationLogUtil.logThrowable(nsoe.getLocalizedMessage(), Messages.getString("ConverterWorker.98"), nsoe);  // //$NON-NLS-1$
			return;
		} catch (Exception se) {
			try {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_CONSTRAINTS") + " " + sourceConstraint.getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceConstraint, Messages.getString("ConverterWorker.98")) });  // //$NON-NLS-1$
			} catch (Exception pe) {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + ":" + pe.getMessage(), se);  // //$NON-NLS-1$  //$NON-NLS-2$
				return;
			}
		} finally {
			setSourceTranslated(sourceConstraint);
			m_translatingObjects.pop();

		}

	}

	/**
	 * Adds the emulation package to each schema of the converted connection
	 * 
	 * @param translator
	 *            The translation engine
	 * @param translationContext
	 *            The translation context dictating schema data
	 * @throws PersistenceException
	 *             No functional source connection data
	 */
	protected void getEmulationPackages(ITranslator translator, ITranslationContext translationContext) throws PersistenceException {
		MgvAllSchemasRec sourceSchemaRec = null;
		int schemasCounter = 0;

		PersistenceUtility persUtil = PersistenceUtility.getInstance(getPersistenceManager());

		CloseableIterator iter = persUtil.getSchemasForConnectionId(m_convertedConnectionId);
		try {
			while (iter.hasNext()) {
				schemasCounter++;
				sourceSchemaRec = (MgvAllSchemasRec) iter.next();

				MdSchema refSchema = null;

				try {
					refSchema = MdSchema.retrieveExistingInstance(getPersistenceManager(), sourceSchemaRec.getSchemaId());
				} catch (NoSuchObjectException nox) {
					throw new PersistenceException(nox);
				}

				MdPackage ref = addPackageForSchema(refSchema, translator, translationContext);
			}
		} finally {
			iter.close();
		}
	}

	private void addSynonymForPackage(MdSchema mdSchema, MdPackage mdPackage) {
	}

	/**
	 * Adds a single schema level package back to the metadata model
	 * 
	 * @param sourceSchema
	 *            A Metadata model schema
	 * @param translator
	 *            The translation engine
	 * @param translationContext
	 *            The translation context
	 * @return The modelled object
	 */
	private MdPackage addPackageForSchema(MdSchema sourceSchema, ITranslator translator, ITranslationContext translationContext) {
		MdPackage mdPack = null;

		TranslationDBObjectReference reference = new TranslationDBObjectReference("N/A", "N/A", sourceSchema.getName(),
				getPlatformConverter().getEmulationPkgName(), null, TranslationObjectType.PACKAGE_TYPE);

		TranslationResult packageRef = null;
		try {
			TranslationHelper helper = new TranslationHelper(new TranslationDBObject(reference, ""), translationContext, m_translationLogging, this,
					getTranslationSession());
			if (translator != null) {
				packageRef = translator.getEmulationPackageForSchema(sourceSchema.getKey(), reference, translationContext, m_tableAndViewTriggers, helper);
			}
		} catch (Exception ex) {
			s_logger.log(Level.WARNING, ex.getLocalizedMessage(), ex);
		}

		if (packageRef != null) {
			mdPack = saveResultAsPackage(packageRef, sourceSchema);
		}
		return mdPack;
	}

	/**
	 * Adds a single connection level package back to the metadata model
	 * 
	 * @param sourceSchema
	 *            A Metadata model schema
	 * @param translator
	 *            The translation engine
	 * @param connectionId
	 *            The connection to build the package for
	 * @param translationContext
	 *            The translation context
	 * @return The modelled object
	 */
	private MdPackage addPackageForSchema(MdSchema sourceSchema, ITranslator translator, DBObjectId connectionId, ITranslationContext translationContext) {
		MdPackage mdPack = null;

		TranslationDBObjectReference reference = new TranslationDBObjectReference("N/A", "N/A", sourceSchema.getName(),
				getPlatformConverter().getEmulationPkgName(), null, TranslationObjectType.PACKAGE_TYPE);

		TranslationResult packageRef = null;
		try {
			TranslationHelper helper = new TranslationHelper(new TranslationDBObject(reference, ""), translationContext, m_translationLogging, this,
					getTranslationSession());
			if (translator != null) {
				packageRef = translator.getEmulationPackageForConnection(connectionId, reference, translationContext, m_tableAndViewTriggers, helper);
			}
		} catch (TranslationException ex) {
			s_logger.log(Level.WARNING, ex.getLocalizedMessage(), ex);
		}

		if (packageRef != null) {
			mdPack = saveResultAsPackage(packageRef, sourceSchema);
		}
		return mdPack;
	}

	/**
	 * Takes rectified translation result data and commits it to the metadata
	 * 
	 * @param result
	 *            A code based TranslationResult
	 * @param mdSchema
	 *            The schema creating the package
	 * @return the modelled MdPackage made persistent
	 */
	private MdPackage saveResultAsPackage(TranslationResult result, MdSchema mdSchema) {

		if (result == null) {
			return null;
		}
		MdPackage mdPack = null;
		TranslationDBObject packageHeader = null;
		TranslationDBObject packageBody = null;

		packageHeader = result.getTargetObject();

		if (result.getExtraObjects() != null) {
			packageBody = result.getExtraObjects().get(0);
		}

		mdPack = new MdPackage(mdSchema.getKey(), packageHeader.getObjName(), "OracleSQL");

		mdPack.setPackageHeader(packageHeader.getDdl());

		if (packageBody != null) {
			mdPack.setNativeSql(packageBody.getDdl());
		}

		mdPack.addProperty("MIGRATIONEMULATION", "Y", m_convertedConnectionId);
		mdPack.setComments(getPlatformConverter().getEmulationPkgName());

		try {
			mdPack.save(getPersistenceManager());
		} catch (PersistenceException pe) {
			MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), Messages.getString("ConverterWorker.105"), pe);  // //$NON-NLS-1$
		}

		return mdPack;
	}

	/**
	 * Translate all view triggers of the source connection
	 * 
	 * @throws ConvertException
	 *             wrapper for persistence errors
	 */
	protected void translateViewTriggers(ITranslator translator, PersistenceUtility persUtil, ITranslationContext translationContext) throws ConvertException {
		CloseableIterator iter = null;

		try {
			iter = persUtil.getViewTriggersForConnectionId(getSourceConnectionId());
			translationContext.setObjCount(persUtil.getObjectCount(getSourceConnectionId(), "MD_TRIGGERSV"));
			translationContext.setObjIndex(0);

			while (iter.hasNext()) {
				if (shouldCancel()) {
					ConvertEvent cEvent = new ConvertEvent(-1, "TRANSLATE", "");
					this.getAudience().fireListeners(cEvent);
					return;
				}
				MgvAllViewTriggersRec viewTrigger = (MgvAllViewTriggersRec) iter.next();
				MdTrigger tri = MdTrigger.retrieveExistingInstance(getPersistenceManager(), viewTrigger.getTriggerId());
				if ((!persUtil.isDBObjectEnabled(tri.getKey().getId()) || (!persUtil.isDBObjectEnabled(tri.getTableOrViewId().getId())))) {
				    continue; // logically deleted objects should not be translated
				}
				if (!(isTranslated(viewTrigger.getTriggerId().getId())) && !(isTranslating(viewTrigger.getTriggerId().getId()))) {
					TranslationDBObject trigRef = null;
					try {
						trigRef = ConvertUtils.asTranslationDBObject(persUtil.getHostForConnection(viewTrigger.getConnectionId()), viewTrigger.getCatalogName(),
								viewTrigger.getSchemaName(), tri);
					} catch (IOException io) {
						MigrationLogUtil.logThrowable(io.getLocalizedMessage(), Messages.getString("ConverterWorker.106"), io);  // //$NON-NLS-1$
						continue;
					}
					translateIndividualViewTrigger(translator, translationContext, trigRef, tri);
				}
				System.gc();
			}
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		} catch (NoSuchObjectException e) {
			throw new ConvertException(e);
		} finally {
			if (iter != null) {
				iter.close();
			}
		}
	}

	/**
	 * Convert an individual view trigger
	 * 
	 * @param translator
	 *            the platform translator
	 * @param translationContext
	 *            the context object for a trigger action
	 * @param trigRef
	 *            the translation object of the trigger
	 * @param sourceTrigger
	 *            the source trigger
	 * @throws PersistenceException
	 *             For data load errors during conversion
	 * @throws NoSuchObjectException
	 */
	protected void translateIndividualViewTrigger(ITranslator translator, ITranslationContext translationContext, TranslationDBObject trigRef, MdTrigger sourceTrigger)
			throws PersistenceException, NoSuchObjectException {

		m_translatingObjects.push(sourceTrigger.getKey().getId());

		translationContext.setObjIndex(translationContext.getObjIndex() + 1);
		try {
			MdTrigger targetTrigger = ConvertUtils.findTriggerCopy(sourceTrigger, getPersistenceManager(), getConvertedConnectionId());

			try { // Convert Handling
				deletePreviousLogs(targetTrigger.getKey().getId()); // remove earlier log entries

				ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_ROSETTA_TRANSLATE, "MD_TRIGGERS", sourceTrigger.getTriggerName() + getCountString(translationContext));
				this.getAudience().fireListeners(cEvent);
				s_logger.log(Level.INFO, Messages.getString("ConverterWorker.AttemptingConvert") + sourceTrigger.getTriggerName(), new Object[] { new ClickableLogInfo(sourceTrigger,
						Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$

				StopWatch timer = new StopWatch();
				TranslationResult r = translator.translate(trigRef, translationContext, m_translationLogging, this, getTranslationSession());
				long duration = timer.getDuration();

				targetTrigger.setNativeSql(r.getFullDdlScript());
				targetTrigger.setLanguage("OracleSQL");
				targetTrigger.save(getPersistenceManager());

				try {
					if (targetTrigger.getTableOrViewId() != null) {
						MdView mdView1 = MdView.retrieveExistingInstance(getPersistenceManager(), targetTrigger.getTableOrViewId());
						DBObjectId schemaIdl = mdView1.getSchemaId();
						MdSchema schema = MdSchema.retrieveExistingInstance(getPersistenceManager(), schemaIdl);
						String newViewName = mdView1.getViewName();
						String newSchemaName = schema.getName();
						m_tableAndViewTriggers.add(newSchemaName + "." + newViewName);
					}
				} catch (Exception e) { // fall back to the trigger name
					m_tableAndViewTriggers.add(targetTrigger.getTriggerName());
				}
				m_translationLogManager.commitLog(Level.INFO, sourceTrigger, multiLogHeader("MD_TRIGGERS", sourceTrigger.getTriggerName()), targetTrigger);
				storeGenerationOrder(targetTrigger);

				s_logger.log(Level.INFO, MessageFormat.format(Messages.getString("ConverterWorker.SuccessfulConvert"), sourceTrigger.getTriggerName(), TimeUnit.SECONDS.convert( // //$NON-NLS-1$
						duration, TimeUnit.NANOSECONDS)), new Object[] { new ClickableLogInfo(targetTrigger, Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$

				cEvent.setEventId(ConvertEvent.END_ROSETTA_TRANSLATE);
				this.getAudience().fireListeners(cEvent);

			} catch (TranslationException se) {
				targetTrigger.setLanguage("FailedSQL");
				targetTrigger.save(getPersistenceManager());
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_TRIGGERS") + " " + sourceTrigger.getTriggerName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceTrigger, Messages.getString("ConverterWorker.111")) });  // //$NON-NLS-1$
			}
		} catch (NoCopyFoundException cnfe) {
			MigrationLogUtil.logThrowable(cnfe.getLocalizedMessage(), Messages.getString("ConverterWorker.107"), cnfe);  // //$NON-NLS-1$
			return;
		} catch (Exception se) {
			try {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_TRIGGERS") + " " + sourceTrigger.getTriggerName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceTrigger, Messages.getString("ConverterWorker.111")) });  // //$NON-NLS-1$
			} catch (Exception pe) {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + ":" + pe.getMessage(), se);  // //$NON-NLS-1$  //$NON-NLS-2$
				return;
			}
		} finally {
			setSourceTranslated(sourceTrigger);
			m_translatingObjects.pop();
		}

	}

	/**
	 * Returns a visual count representation
	 * 
	 * @param translationContext
	 *            the translationContext counting the activity
	 * @return a formatted string represenatation
	 */
	private String getCountString(ITranslationContext translationContext) {
		if (translationContext != null) {
			return " [" + translationContext.getObjIndex() + " of " + translationContext.getObjCount() + "]";
		}
		return "";
	}

	/**
	 * Translate all table triggers of the source connection
	 * 
	 * @param translator
	 *            the platform translator
	 * @param translationContext
	 *            the data store sent to the 'to be translated' object
	 * @throws ConvertException
	 *             Error to capture general Convert Errors
	 */
	private void translateTableTriggers(ITranslator translator, PersistenceUtility persUtil, ITranslationContext translationContext) throws ConvertException {

		CloseableIterator iter = null;

		try {
			iter = persUtil.getTableTriggersForConnectionId(getSourceConnectionId());
			translationContext.setObjCount(persUtil.getObjectCount(getSourceConnectionId(), "MD_TRIGGERST"));
			translationContext.setObjIndex(0);
			while (iter.hasNext()) {
				if (shouldCancel()) {
					ConvertEvent cEvent = new ConvertEvent(-1, "TRANSLATE", "");
					this.getAudience().fireListeners(cEvent);
					return;
				}
				MgvAllTableTriggersRec tableTrigger = (MgvAllTableTriggersRec) iter.next();

				MdTrigger tri = MdTrigger.retrieveExistingInstance(getPersistenceManager(), tableTrigger.getTriggerId());
				if ((!persUtil.isDBObjectEnabled(tri.getKey().getId()) || (!persUtil.isDBObjectEnabled(tri.getTableOrViewId().getId())))) {
				    continue; // logically deleted objects should not be translated
				}
				if ((!(isTranslated(tableTrigger.getTriggerId().getId())) && !(isTranslating(tableTrigger.getTriggerId().getId())))) {
					if (!tri.getLanguage().equals("OracleSQL")) {
						try {
							TranslationDBObject trigRef = ConvertUtils.asTranslationDBObject(persUtil.getHostForConnection(tableTrigger.getConnectionId()),
									tableTrigger.getCatalogName(), tableTrigger.getSchemaName(), tri);
							translateIndividualTableTrigger(translator, translationContext, trigRef, tri);
						} catch (IOException io) {
							MigrationLogUtil.logThrowable(io.getLocalizedMessage(), Messages.getString("ConverterWorker.112"), io);  // //$NON-NLS-1$
						}
					}
				}
				System.gc();
			}
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		} catch (NoSuchObjectException e) {
			throw new ConvertException(e);
		} finally {
			if (iter != null) {
				iter.close();
			}
		}
	}

	/**
	 * Convert an individual trigger on a table
	 * 
	 * @param translator
	 *            The platform translator
	 * @param translationContext
	 *            The translation context
	 * @param trigRef
	 *            the translation object of the trigger
	 * @param sourceTrigger
	 *            the source trigger
	 * @throws PersistenceException
	 * @throws NoSuchObjectException
	 */
	protected void translateIndividualTableTrigger(ITranslator translator, ITranslationContext translationContext, TranslationDBObject trigRef, MdTrigger sourceTrigger)
			throws PersistenceException, NoSuchObjectException {

		m_translatingObjects.push(sourceTrigger.getKey().getId());

		translationContext.setObjIndex(translationContext.getObjIndex() + 1);
		try {
			MdTrigger targetTrigger = ConvertUtils.findTriggerCopy(sourceTrigger, getPersistenceManager(), getConvertedConnectionId());

			try { // Convert Handling
				deletePreviousLogs(targetTrigger.getKey().getId()); // remove earlier log entries
				ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_ROSETTA_TRANSLATE, "MD_TRIGGERS", sourceTrigger.getTriggerName() + getCountString(translationContext));
				this.getAudience().fireListeners(cEvent);
				s_logger.log(Level.INFO, Messages.getString("ConverterWorker.AttemptingConvert") + sourceTrigger.getTriggerName(), new Object[] { new ClickableLogInfo(sourceTrigger,
						Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$

				StopWatch timer = new StopWatch();
				TranslationResult r = translator.translate(trigRef, translationContext, m_translationLogging, this, getTranslationSession());
				long duration = timer.getDuration();

				targetTrigger.setNativeSql(r.getFullDdlScript());
				targetTrigger.setLanguage("OracleSQL");
				targetTrigger.save(getPersistenceManager());

				try {
					if (targetTrigger.getTableOrViewId() != null) {
						MdTable mdTable1 = MdTable.retrieveExistingInstance(getPersistenceManager(), targetTrigger.getTableOrViewId());
						DBObjectId schemaIdl = mdTable1.getSchemaId();
						MdSchema schema = MdSchema.retrieveExistingInstance(getPersistenceManager(), schemaIdl);
						String newTableName = mdTable1.getTableName();
						String newSchemaName = schema.getName();
						m_tableAndViewTriggers.add(newSchemaName + "." + newTableName);
					}
				} catch (Exception e) { // fall back to the trigger name
					m_tableAndViewTriggers.add(targetTrigger.getTriggerName());
				}
				m_translationLogManager.commitLog(Level.INFO, sourceTrigger, multiLogHeader("MD_TRIGGERS", sourceTrigger.getTriggerName()), targetTrigger);
				storeGenerationOrder(targetTrigger);

				s_logger.log(Level.INFO, MessageFormat.format(Messages.getString("ConverterWorker.SuccessfulConvert"), sourceTrigger.getTriggerName(), TimeUnit.SECONDS.convert( // //$NON-NLS-1$
						duration, TimeUnit.NANOSECONDS)), new Object[] { new ClickableLogInfo(targetTrigger, Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$

				cEvent.setEventId(ConvertEvent.END_ROSETTA_TRANSLATE);
				this.getAudience().fireListeners(cEvent);

			} catch (TranslationException se) {
				targetTrigger.setLanguage("FailedSQL");
				targetTrigger.save(getPersistenceManager());
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_TRIGGERS") + " " + sourceTrigger.getTriggerName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceTrigger, Messages.getString("ConverterWorker.116")) });  // //$NON-NLS-1$
			}
		} catch (NoCopyFoundException cnfe) {
			MigrationLogUtil.logThrowable(cnfe.getLocalizedMessage(), "", cnfe);
			return;
		} catch (Exception se) {
			try {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_TRIGGERS") + " " + sourceTrigger.getTriggerName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceTrigger, Messages.getString("ConverterWorker.116")) });  // //$NON-NLS-1$
			} catch (Exception pe) {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + ":" + pe.getMessage(), se);  // //$NON-NLS-1$  //$NON-NLS-2$
				return;
			}
		} finally {
			setSourceTranslated(sourceTrigger);
			m_translatingObjects.pop();
		}
	}

	/**
	 * Translate all view and table triggers of the source connection
	 * 
	 * @param translator
	 *            the platform translator
	 * @throws ConvertException
	 *             Error to capture general Convert Errors
	 */
	private void translateTriggers(ITranslator translator, PersistenceUtility persUtil, ITranslationContext translationContext) throws ConvertException {

		translateViewTriggers(translator, persUtil, translationContext);
		translateTableTriggers(translator, persUtil, translationContext);
	}

	/**
	 * Translate all stored programs of the source connection
	 * 
	 * @param translator
	 *            the platform translator
	 * @throws ConvertException
	 */
	private void translateStoredPrograms(ITranslator translator, PersistenceUtility persUtil, ITranslationContext translationContext) throws ConvertException {

		CloseableIterator iter = null;

		try {
			iter = persUtil.getStoredProgramsForConnectionId(getSourceConnectionId());
			translationContext.setObjCount(persUtil.getObjectCount(getSourceConnectionId(), "MD_STORED_PROGRAMS"));
			translationContext.setObjIndex(0);
			while (iter.hasNext()) {
				if (shouldCancel()) {
					ConvertEvent cEvent = new ConvertEvent(-1, "TRANSLATE", "");
					this.getAudience().fireListeners(cEvent);
					return;
				}
				MgvAllStoredProgramsRec sourceProcedure = (MgvAllStoredProgramsRec) iter.next();
				if (!persUtil.isDBObjectEnabled(sourceProcedure.getStoredProgramId().getId())) {
				    continue; // logically deleted procedures should not be translated
				}
				if ((!isTranslated(sourceProcedure.getStoredProgramId().getId())) && (!isTranslating(sourceProcedure.getStoredProgramId().getId()))) {
					MdStoredProgram sourceProc = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), sourceProcedure.getStoredProgramId());
					try {
						translateIndividualStoredProgram(translator, translationContext, ConvertUtils.asDBObject(persUtil.getHostForConnection(sourceProcedure.getConnectionId()),
								sourceProcedure.getCatalogName(), sourceProcedure.getSchemaName(), sourceProc), sourceProc);
					} catch (IOException io) {
						s_logger.logp(Level.SEVERE, Messages.getString("ConverterWorker.118"), Messages.getString("ConverterWorker.119"), io.getMessage(), io);  // //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, io.getStackTrace()[0].toString(), io);
					}
				}
				System.gc();
			}
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		} catch (NoSuchObjectException e) {
			throw new ConvertException(e);
		} finally {
			if (iter != null) {
				iter.close();
			}
		}
	}

	/**
	 * Translate all functions of the source connection
	 * 
	 * @param translator
	 *            the platform translator
	 * @throws ConvertException
	 */
	private void translateFunctions(ITranslator translator, PersistenceUtility persUtil, ITranslationContext translationContext) throws ConvertException {

		CloseableIterator iter = null;

		try {
			iter = persUtil.getFunctionsForConnectionId(getSourceConnectionId());
			translationContext.setObjCount(persUtil.getFunctionCountForConnectionId(getSourceConnectionId()));
			translationContext.setObjIndex(0);
			while (iter.hasNext()) {
				if (shouldCancel()) {
					ConvertEvent cEvent = new ConvertEvent(-1, "TRANSLATE", "");
					this.getAudience().fireListeners(cEvent);
					return;
				}
				MgvAllStoredProgramsRec sourceFunction = (MgvAllStoredProgramsRec) iter.next();
				if (!persUtil.isDBObjectEnabled(sourceFunction.getStoredProgramId().getId())) {
				    continue; // logically deleted functions should not be translated
				}

				if ((!isTranslated(sourceFunction.getStoredProgramId().getId())) && (!isTranslating(sourceFunction.getStoredProgramId().getId()))) {
					MdStoredProgram sourceProc = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(), sourceFunction.getStoredProgramId());
					try {
						translateIndividualStoredProgram(translator, translationContext, ConvertUtils.asDBObject(persUtil.getHostForConnection(sourceFunction.getConnectionId()),
								sourceFunction.getCatalogName(), sourceFunction.getSchemaName(), sourceProc), sourceProc);
					} catch (IOException io) {
						s_logger.logp(Level.SEVERE, Messages.getString("ConverterWorker.118"), Messages.getString("ConverterWorker.119"), io.getMessage(), io);  // //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, io.getStackTrace()[0].toString(), io);
					}
				}
				System.gc();
			}
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		} catch (NoSuchObjectException e) {
			throw new ConvertException(e);
		} finally {
			if (iter != null) {
				iter.close();
			}
		}
	}

	/**
	 * Translate all procedures of the source connection
	 * 
	 * @param translator
	 *            the platform translator
	 * @throws ConvertException
	 */
	private void translateProcedures(ITranslator translator, PersistenceUtility persUtil, ITranslationContext translationContext) throws ConvertException {

		CloseableIterator iter = null;
		try {
	
			iter = persUtil.getProceduresForConnectionId(getSourceConnectionId());
			
	        translationContext.setObjCount(persUtil.getProcedureCountForConnectionId(getSourceConnectionId()));
			translationContext.setObjIndex(0);
			while (iter.hasNext()) {
				if (shouldCancel()) {
					ConvertEvent cEvent = new ConvertEvent(-1, "TRANSLATE", "");
					this.getAudience().fireListeners(cEvent);
					return;
				}
				MgvAllStoredProgramsRec sourceProcedure = (MgvAllStoredProgramsRec) iter.next();
				if (!persUtil.isDBObjectEnabled(sourceProcedure.getStoredProgramId().getId())) {
				    continue; // logically deleted procedures should not be translated
				}
				if ((!isTranslated(sourceProcedure.getStoredProgramId().getId()))
						&& (!isTranslating(sourceProcedure.getStoredProgramId().getId()))) {
					MdStoredProgram sourceProc = MdStoredProgram.retrieveExistingInstance(getPersistenceManager(),
							sourceProcedure.getStoredProgramId());
					try {
						translateIndividualStoredProgram(translator, translationContext,
								ConvertUtils.asDBObject(persUtil.getHostForConnection(sourceProcedure.getConnectionId()),
										sourceProcedure.getCatalogName(), sourceProcedure.getSchemaName(),
										sourceProc),
								sourceProc);
					} catch (IOException io) {
						s_logger.logp(Level.SEVERE, Messages.getString("ConverterWorker.118"), Messages.getString("ConverterWorker.119"), io.getMessage(), io);  // //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, io.getStackTrace()[0].toString(),
								io);
					}
				}
				System.gc();
			}
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		} catch (NoSuchObjectException e) {
			throw new ConvertException(e);
		} finally {
			if (iter != null) {
				iter.close();
			}
		}
	}

	/**
	 * Convert an individual stored program
	 * 
	 * @param translator
	 *            The platform translator
	 * @param translationContext
	 *            A translation context
	 * @param tr
	 *            the translation object of the stored program
	 * @param sourceProc
	 *            A Java Metadata Object stored program
	 * @throws PersistenceException
	 *             from the target object search
	 * @throws NoSuchObjectException
	 *             from the target object search
	 */
	protected void translateIndividualStoredProgram(ITranslator translator, ITranslationContext translationContext, TranslationDBObject tr, MdStoredProgram sourceProc)
			throws PersistenceException, NoSuchObjectException {

		MdStoredProgram targetProc = null;
		m_translatingObjects.push(sourceProc.getKey().getId());
		translationContext.setObjIndex(translationContext.getObjIndex() + 1);
		try {
			targetProc = ConvertUtils.findProgramCopy(sourceProc, getPersistenceManager(), getConvertedConnectionId());
			try { // Convert Handling
				deletePreviousLogs(targetProc.getKey().getId());
				ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_ROSETTA_TRANSLATE, "MD_STORED_PROGRAMS", sourceProc.getName() + getCountString(translationContext));
				this.getAudience().fireListeners(cEvent);
				s_logger.log(Level.INFO, Messages.getString("ConverterWorker.AttemptingConvert") + sourceProc.getName(), new Object[] { new ClickableLogInfo(targetProc,
						Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$

				StopWatch timer = new StopWatch();
				TranslationResult r = translator.translate(tr, translationContext, m_translationLogging, this, getTranslationSession());
				targetProc.setNativeSql(r.getFullDdlScript());
				long duration = timer.getDuration();
				targetProc.setLanguage("OracleSQL");
				targetProc.save(getPersistenceManager());
				m_translationLogManager.commitLog(Level.INFO, sourceProc, multiLogHeader("MD_STORED_PROGRAMS", sourceProc.getName()), targetProc);
				s_logger.log(Level.INFO, MessageFormat.format(Messages.getString("ConverterWorker.SuccessfulConvert"), sourceProc.getName(), TimeUnit.SECONDS.convert( // //$NON-NLS-1$
						duration, TimeUnit.NANOSECONDS)), new Object[] { new ClickableLogInfo(targetProc, Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$

				storeGenerationOrder(targetProc);
				persistMetaData(r, tr.getDBObjectReference());
				cEvent.setEventId(ConvertEvent.END_ROSETTA_TRANSLATE);
				this.getAudience().fireListeners(cEvent);
			} catch (TranslationException se) {
				try {
					targetProc.setLanguage("FailedSQL");
					targetProc.save(getPersistenceManager());
					s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_STORED_PROGRAMS") + " " + targetProc.getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(targetProc, Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$
				} catch (Exception pe) {
					s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_STORED_PROGRAMS") + " " + sourceProc.getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceProc, Messages.getString("ConverterWorker.127")) });  // //$NON-NLS-1$
				}
			}
		} catch (NoCopyFoundException cnfe) {
			MigrationLogUtil.logThrowable(cnfe.getLocalizedMessage(), Messages.getString("ConverterWorker.128"), cnfe);  // //$NON-NLS-1$
			return;
		} catch (Exception se) {
			try {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_STORED_PROGRAMS") + " " + sourceProc.getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceProc, Messages.getString("ConverterWorker.127")) });  // //$NON-NLS-1$
			} catch (Exception pe) {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + ":" + pe.getMessage(), se);  // //$NON-NLS-1$  //$NON-NLS-2$
				return;
			}
		} finally {
			setSourceTranslated(sourceProc);
			m_translatingObjects.pop();
		}
	}

	@SuppressWarnings("unused")
	private String numTranslatingObj(String str) {
		StringBuffer provisional = new StringBuffer();
		for (int i = 0; i <= m_translatingObjects.size(); i++) {
			provisional.append(str);
		}
		return provisional.toString();
	}

	/**
	 * Commits meta data persisted from the packaging of the translation result into
	 * the metadata structure as meta data
	 * 
	 * @param r
	 *            the output data to be persisted based on the contents
	 * @param ref
	 *            the referenced translation object
	 */
	private void persistMetaData(TranslationResult r, TranslationDBObjectReference ref) {

		ITranslationMetaData metaData = r.getTranslationMetaData();
		if (metaData == null) {
			return;
		}

		DBObjectId sourceId = getSourceConnectionId();
		DBObjectId targetId = getConvertedConnectionId();
		DBObjectId convertedObjectId = ((PersistableObject) r.getTargetObject().getOMWBObj()).getKey();
		DBObjectId sourceObjectId = ((PersistableObject) ref.getOMWBObj()).getKey();
		String convertedObjectType = ((PersistableObject) r.getTargetObject().getOMWBObj()).getObjectType();
		String sourceObjectType = ((PersistableObject) ref.getOMWBObj()).getObjectType();

		dropExistingParameters(sourceObjectId);
		dropExistingParameters(convertedObjectId);

		persistSourceParameters(metaData.getSourceParameters(), sourceId, sourceObjectId, sourceObjectType);
		persistTargetParameters(metaData.getTargetParameters(), targetId, convertedObjectId, convertedObjectType);

	}

	/**
	 * Drop existing meta data parameters from the metadata repository
	 * 
	 * @param idEntry
	 *            the object ID to drop all meta data related
	 */
	private void dropExistingParameters(DBObjectId idEntry) {
		MdMigrParameter.deleteParamInfo(idEntry, getPersistenceManager());
	}

	/**
	 * Commit meta-data to the metadata repository for the translation side
	 * parameter
	 * 
	 * @param parameters
	 *            the translation parameters
	 * @param connectionId
	 *            the parameter connection ID
	 * @param convertedObjectId
	 *            the object ID set
	 * @param convertedObjectType
	 *            the type of object
	 */
	private void persistTargetParameters(ArrayList<TranslationParameter> parameters, DBObjectId connectionId, DBObjectId convertedObjectId, String convertedObjectType) {

		for (TranslationParameter param : parameters) {
			int isExtra = (param.isExtra() ? 1 : 0);
			int position = param.getParamPosition();
			String paramName = param.getName();
			String paramType = param.getParamType();
			if (param.getDataType() == null) {
				continue;
			}
			String nativeType = param.getDataType().getDataType();

			MdMigrParameter m = new MdMigrParameter(connectionId, convertedObjectId, convertedObjectType, isExtra, position, paramName, paramType, nativeType, "Y"); //$NON-NLS-1$
			try {
				if (param.getDefaultValue() != null) {
					m.setDefaultValue(param.getDefaultValue().toString());
				}
			} catch (Exception e) {
			}

			try {
				m.save(getPersistenceManager());
			} catch (PersistenceException pe) {
				s_logger.logp(Level.SEVERE, Messages.getString("ConverterWorker.130"), Messages.getString("ConverterWorker.131"), pe.getMessage(), pe);  // //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, pe.getStackTrace()[0].toString(), pe);
			}
		}

	}

	/**
	 * Add the meta data for a set of source based translation parameters
	 * 
	 * @param parameters
	 *            the list of translation parameters to be committed as meta data
	 * @param connectionId
	 *            the connection ID to use
	 * @param convertedObjectId
	 *            the object ID of the object used
	 * @param convertedObjectType
	 *            the object type of the translation object
	 */
	private void persistSourceParameters(ArrayList<TranslationParameter> parameters, DBObjectId connectionId, DBObjectId convertedObjectId, String convertedObjectType) {
		for (TranslationParameter param : parameters) {

			int isExtra = 0;
			int position = param.getParamPosition();
			String paramName = param.getName();
			String paramType = param.getParamType();
			String nativeType = param.getDataType().getDataType();

			MdMigrParameter m = new MdMigrParameter(connectionId, convertedObjectId, convertedObjectType, isExtra, position, paramName, paramType, nativeType, "Y"); //$NON-NLS-1$

			try {
				m.save(getPersistenceManager());
			} catch (PersistenceException pe) {
				s_logger.logp(Level.SEVERE, Messages.getString("ConverterWorker.133"), Messages.getString("ConverterWorker.134"), pe.getMessage(), pe);  // //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, pe.getStackTrace()[0].toString(), pe);
			}
		}

	}

	/**
	 * Translate all view definitions of the source connection
	 * 
	 * @param translator
	 *            the platform translator
	 * @param persUtil
	 *            shortcut utility
	 * @param translationContext
	 *            the context class containing reference parameters
	 * 
	 * @throws ConvertException
	 */
	private void translateViewDefinitions(ITranslator translator, PersistenceUtility persUtil, ITranslationContext translationContext) throws ConvertException {

		CloseableIterator iter = null;

		try {
			iter = persUtil.getViewsForConnectionId(getSourceConnectionId());
			translationContext.setObjCount(persUtil.getObjectCount(getSourceConnectionId(), "MD_VIEWS"));
			translationContext.setObjIndex(0);
			while (iter.hasNext()) {
				if (shouldCancel()) {
					ConvertEvent cEvent = new ConvertEvent(-1, "TRANSLATE", "");
					this.getAudience().fireListeners(cEvent);
					return;
				}
				MgvAllViewsRec sourceView = (MgvAllViewsRec) iter.next();
				if (!persUtil.isDBObjectEnabled(sourceView.getViewId().getId())) {
				    continue; // logically deleted views should not be translated
				}
				if ((!isTranslated(sourceView.getViewId().getId())) && (!isTranslating(sourceView.getViewId().getId()))) {
					MdView sourceVi = MdView.retrieveExistingInstance(getPersistenceManager(), sourceView.getViewId());

					translateIndividualViewDefinition(translator, translationContext, ConvertUtils.asDBObject(persUtil.getHostForConnection(sourceView.getConnectionId()), sourceView
							.getCatalogName(), sourceView.getSchemaName(), sourceVi), sourceVi);
				}
				System.gc();
			}
			updateViewGenerationOrder(translationContext);
		} catch (PersistenceException e) {
			throw new ConvertException(e);
		} catch (NoSuchObjectException e) {
			throw new ConvertException(e);
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new ConvertException(e);
		} finally {
			if (iter != null) {
				iter.close();
			}
		}

	}

	/**
	 * Updates the generation order list for views based on the order set by the
	 * translation engine
	 * 
	 * @param translationContext
	 *            The translation context storing the generation order
	 */
	private void updateViewGenerationOrder(ITranslationContext translationContext) {

		if ((translationContext.getViewGenOrderList() == null) || translationContext.getViewGenOrderList().isEmpty()) {
			return;
		}

		final String GET_GEN_ORDER = "select id from migr_generation_order " + "where object_type = 'MD_VIEWS' " + "and object_id = ? "; //$NON-NLS-1$
		// Get min Generation Order of MIGR_GENERATION_ORDER
		final String GET_MIN_GEN_ORDER = "select generation_order from migr_generation_order " + "where object_type = 'MD_VIEWS' " + "and generation_order <= all (select generation_order from migr_generation_order " + "where object_type = 'MD_VIEWS') "; //$NON-NLS-1$

		Iterator<Long> iter = translationContext.getViewGenOrderList().iterator();

		int defaultOrder = -1;
		int newOrder = 0;

		MigrGenerationOrder migGenOrder;

		try {
			PreparedStatement prepSmt = getPersistenceManager().getPreparedStatement(GET_MIN_GEN_ORDER);
			ResultSet rs = prepSmt.executeQuery();

			if (!rs.next()) {
				return;
			}

			defaultOrder = rs.getInt(1);
		} catch (Exception e) {
			return;
		}

		while (iter.hasNext()) {
			long key = iter.next();
			long genOrderId = -1;
			try {
				PreparedStatement preStmt = getPersistenceManager().getPreparedStatement(GET_GEN_ORDER);
				preStmt.setLong(1, key);
				ResultSet rSet = preStmt.executeQuery();
				if (!rSet.next()) {
					continue;
				}
				genOrderId = rSet.getLong(1);
			} catch (Exception e) {
				continue;
			}

			migGenOrder = null;

			migGenOrder = MigrGenerationOrder.getExistingInstance(new DBObjectId(genOrderId));
			newOrder = translationContext.getViewGenOrderList().indexOf(key) + defaultOrder;
			migGenOrder.setGenerationOrder(newOrder);
			try {
				migGenOrder.save(getPersistenceManager());
			} catch (PersistenceException e) {
				continue;
			}
		}
	}

	/**
	 * Convert an individual view
	 * 
	 * @param translator
	 *            The translator engine
	 * @param translationContext
	 *            The context for the translator
	 * @param viewSource
	 *            the translation object of the view
	 * @param sourceVi
	 *            A Persisted Java Meta Data Object view
	 * @throws NoSuchObjectException
	 *             from the target object retrieval
	 * @throws PersistenceException
	 *             from the target object retrieval
	 */
	protected void translateIndividualViewDefinition(ITranslator translator, ITranslationContext translationContext, TranslationDBObject viewSource, MdView sourceVi)
			throws PersistenceException, NoSuchObjectException {

		MdView targetVi = null;
		m_translatingObjects.push(sourceVi.getKey().getId());
		translationContext.setObjIndex(translationContext.getObjIndex() + 1);
		try {
			targetVi = ConvertUtils.findViewCopy(sourceVi, getPersistenceManager(), getConvertedConnectionId());

			try {
				// true only if the view satisfies the filter criteria
				boolean inScope = (ConvertUtils.findObjectCopy(getPersistenceManager(), sourceVi.getKey(), "MD_VIEWS", getConvertedConnectionId()) != null) ? true
						: (m_filterList == null) ? true : false;

				if (inScope) {
					deletePreviousLogs(targetVi.getKey().getId());
					ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_ROSETTA_TRANSLATE, "MD_VIEWS", sourceVi.getViewName() + getCountString(translationContext));
					this.getAudience().fireListeners(cEvent);
					s_logger.log(Level.INFO, Messages.getString("ConverterWorker.AttemptingConvert") + sourceVi.getViewName(), new Object[] { new ClickableLogInfo(sourceVi,
							Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$

					// set the schema of the selected view in the translation context
					DBObjectId sourceSchemaId = sourceVi.getSchemaId();
					MdSchema schema = MdSchema.retrieveExistingInstance(getPersistenceManager(), sourceSchemaId);
					translationContext.setDefaultSchema(schema.getName());

					// Source Schema Id
					translationContext.addInfoKeyValue("schema_id", sourceSchemaId != null ? sourceSchemaId.toString() : null);

					StopWatch timer = new StopWatch();
					TranslationResult translatedVi = translator.translate(viewSource, translationContext, m_translationLogging, this, getTranslationSession());
					long duration = timer.getDuration();

					targetVi.setNativeSql(translatedVi.getFullDdlScript());
					targetVi.setLanguage("OracleSQL");
					targetVi.save(getPersistenceManager());

					m_translationLogManager.commitLog(Level.INFO, sourceVi, multiLogHeader("MD_VIEWS", sourceVi.getViewName()), targetVi);
					storeGenerationOrder(targetVi);

					cEvent.setEventId(ConvertEvent.END_ROSETTA_TRANSLATE);
					this.getAudience().fireListeners(cEvent);

					s_logger.log(Level.INFO, MessageFormat.format(Messages.getString("ConverterWorker.SuccessfulConvert"), sourceVi.getViewName(), TimeUnit.SECONDS.convert( // //$NON-NLS-1$
							duration, TimeUnit.NANOSECONDS)), new Object[] { new ClickableLogInfo(targetVi, Messages.getString("ConverterWorker.123")) });  // //$NON-NLS-1$
				}
			} catch (TranslationException se) {
				try {
					targetVi.setLanguage("FailedSQL");
					targetVi.save(getPersistenceManager());

					MigrationLogUtil.logThrowable(MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_VIEWS") + " " + targetVi.getViewName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(targetVi, Messages.getString("ConverterWorker.138")) }, se);  // //$NON-NLS-1$
				} catch (Exception pe) {
					MigrationLogUtil.logThrowable(MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_VIEWS") + " " + sourceVi.getViewName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceVi, Messages.getString("ConverterWorker.142")) }, se);  // //$NON-NLS-1$
				}
			}
		} catch (NoCopyFoundException cnfe) {
			MigrationLogUtil.logThrowable(cnfe.getLocalizedMessage(), Messages.getString("ConverterWorker.143"), cnfe);  // //$NON-NLS-1$
			return;
		} catch (Exception se) {
			try {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + " " + MigrationAddinArb.getString("MD_VIEWS") + " " + sourceVi.getViewName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " " + se.getLocalizedMessage(), new Object[] { new ClickableLogInfo(sourceVi, Messages.getString("ConverterWorker.142")) });  // //$NON-NLS-1$
			} catch (Exception pe) {
				s_logger.log(Level.SEVERE, MigrationAddinArb.getString("FAILED_TO_CONVERT") + ":" + pe.getMessage(), se);  // //$NON-NLS-1$  //$NON-NLS-2$
				return;
			}
		} finally {
			setSourceTranslated(sourceVi);
			m_translatingObjects.pop();
		}
	}

	/**
	 * Calls MIGRATION.TRANSFORM_IDENTITY_COLUMNS for the converted connection;
	 * SQL errors are logged, not thrown
	 * 
	 * @throws ConvertException
	 */
	protected void transformIdentityColumns() throws ConvertException {
		final String SQL_STATEMENT = "{call ? := MIGRATION.TRANSFORM_IDENTITY_COLUMNS(?,?)}"; //$NON-NLS-1$

		OracleCallableStatement cs = null;
		ConvertEvent cEvent = new ConvertEvent(ConvertEvent.BEGIN_IDENTITY_COLUMN_TRANSFORM, "MD_COLUMNS", "");
		this.getAudience().fireListeners(cEvent);
		try {
			cs = (OracleCallableStatement) getPersistenceManager().getConn().prepareCall(SQL_STATEMENT);
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.setLong(2, getConvertedConnectionId().getId());

			if (MigrationAddin.getConfigurationData().getIdentityCols()) {
				cs.setString(3, "Y");  // //$NON-NLS-1$
			} else {
				cs.setString(3, "N");  // //$NON-NLS-1$
			}
			cs.execute();
			long retVal = cs.getLong(1);
			cEvent.setEventId(ConvertEvent.END_IDENTITY_COLUMN_TRANSFORM);
			this.getAudience().fireListeners(cEvent);
		} catch (SQLException sqle) {
			MigrationLogUtil.logThrowable(sqle.getLocalizedMessage(), Messages.getString("ConverterWorker.147"), sqle);  // //$NON-NLS-1$
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (SQLException sqle) {
				}
			}
		}
	}

	/**
	 * @param mapId
	 *            the mapId to set
	 */
	protected void setMapId(DBObjectId mapId) {
		this.m_mapId = mapId;
	}

	/**
	 * @return the mapId
	 */
	protected DBObjectId getMapId() {
		return m_mapId;
	}

	/**
	 * @return the session
	 */
	protected TranslationSession getTranslationSession() {
		return m_translationSession;
	}

	/**
	 * @param session
	 *            the session to set
	 */
	protected void setTranslationSession(TranslationSession session) {
		this.m_translationSession = session;
	}

	/**
	 * Encapsulates a check to see if an object has been translated during the
	 * current session
	 * 
	 * @param key
	 *            the object ID of the object to translate
	 * @return a boolean result where a true result means translated
	 */
	public boolean isTranslated(Object key) {
		if (key instanceof PersistableObject) {
			return m_translatedSourceObjects.contains(((PersistableObject) key).getKey());
		} else if (key instanceof Long) {
			return m_translatedSourceObjects.contains(new DBObjectId((Long) key));
		}
		return false;
	}

	/**
	 * Check if the object being examined is in a translating state
	 * 
	 * @param key
	 *            the object to examine
	 * @return true if it is translating and false otherwise
	 */
	public boolean isTranslating(Object key) {
		if (key instanceof PersistableObject) {
			if (m_translatingObjects.contains(((PersistableObject) key).getKey().getId())) {
				return true;
			}
		} else if (key instanceof Long) {
			if (m_translatingObjects.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Translates a single stored program, view, trigger or check constraint that
	 * is neither translated nor being translated. Errors are logged.
	 * 
	 * @param object
	 *            the object to be translated
	 * @param translationContextIn
	 *            may be null then a translation context is created
	 */
	public void translate(Object object, ITranslationContext translationContextIn) {
		if (shouldCancel()) {
			ConvertEvent cEvent = new ConvertEvent(-1, "TRANSLATE", "");
			this.getAudience().fireListeners(cEvent);
			return;
		}
		PersistableObject object2 = (PersistableObject) object;
		if ((isTranslated(object2)) || (isTranslating(object2))) {
			return;
		}

		ITranslator translator = getPlatformConverter().getPlaformTranslator();

		if (translator != null) {
			ITranslationContext translationContext = translationContextIn;
			try {
				if (translationContext == null) {
					translationContext = new TranslationContext(getPersistenceManager(), getConvertedConnectionId(), 100, m_mapId);
				}
			} catch (PersistenceException pe) {
				s_logger.logp(Level.SEVERE, Messages.getString("ConverterWorker.148"), Messages.getString("ConverterWorker.149"), pe.getMessage(), pe);  // //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, pe.getStackTrace()[0].toString(), pe);
			}

			try {
				TranslationDBObject translatable = ConvertUtils.asTranslationDBObject(object2, getPersistenceManager());
				if (translatable != null) {
					if (object2.getObjectType().equalsIgnoreCase("MD_STORED_PROGRAMS")) {
						translateIndividualStoredProgram(translator, translationContext, translatable, (MdStoredProgram) object2);
						return;
					} else if (object2.getObjectType().equalsIgnoreCase("MD_VIEWS")) {
						translateIndividualViewDefinition(translator, translationContext, translatable, (MdView) object2);
						return;
					} else if (object2.getObjectType().equalsIgnoreCase("MD_TRIGGERS")) {
						if (((MdTrigger) object2).getTriggerOnFlag().equalsIgnoreCase("V")) {
							translateIndividualViewTrigger(translator, translationContext, translatable, (MdTrigger) object2);
							return;
						} else if (((MdTrigger) object2).getTriggerOnFlag().equalsIgnoreCase("T")) {
							translateIndividualTableTrigger(translator, translationContext, translatable, (MdTrigger) object2);
							return;
						}
					} else if (object2.getObjectType().equalsIgnoreCase("MD_CONSTRAINTS")) {
						translateIndividualCheckConstraint(translator, translationContext, translatable, (MdConstraint) object2);
					}
					return;
				}
			} catch (Exception pe) {
				s_logger.logp(Level.SEVERE, Messages.getString("ConverterWorker.150"), Messages.getString("ConverterWorker.151"), pe.getMessage(), pe);  // //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, pe.getStackTrace()[0].toString(), pe);
			} 
		}
	}

	private static String multiLogHeader(String tableStr, String colStr) {
		String msgFmt = MigrationAddinArb.getString("CONVERT_MULTIPLE_LIMITATIONS");
		String tStr = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").getString(tableStr);
		return MessageFormat.format(msgFmt, tStr, colStr);
	}

	/**
	 * Sets the originating object on the source side as having been translated
	 * 
	 * @param originatingObj
	 *            The translated source object
	 */
	private void setSourceTranslated(PersistableObject originatingObj) {
		if (m_translatedSourceObjects != null) {
			m_translatedSourceObjects.add(originatingObj.getKey());
		}
	}

	private void rollbackConvert() {
		if (m_convertedConnection == null) {
			return;
		}
		try {
			m_convertedConnection.delete(getPersistenceManager());
			m_convertedConnection = null;
			m_convertedConnectionId = null;
		} catch (PersistenceException se) {
			s_logger.log(Level.WARNING, "Convert.ERROR_ROLLING_BACK", new Object[] { se.getLocalizedMessage() });
		}
	}

	private String getRawValue(String value) throws PersistenceException {
		final String GET_RAW_SQL = "SELECT UTL_RAW.CAST_TO_RAW(?) FROM DUAL";  // //$NON-NLS-1$
		PreparedStatement ps = null;
		ResultSet rs = null;
		String cast_to_raw = null;
		try {
			ps = getPersistenceManager().getPreparedStatement(GET_RAW_SQL);
			if (ps != null) {
				ps.setString(1, value);
				rs = ps.executeQuery();
				while (rs.next()) {
					cast_to_raw = rs.getString(1);
				}
			}
		} catch (SQLException sqle) {
			throw new PersistenceException(sqle);
		} finally {
			CloseableResultSet.close(null, rs);
		}
		return cast_to_raw;
	}

	private void deletePreviousLogs(Long sourceObjectId) throws PersistenceException {

		final String QUERY = "DELETE FROM MIGRLOG WHERE REF_OBJECT_ID = ?";  // //$NON-NLS-1$
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = getPersistenceManager().getPreparedStatement(QUERY);
			if (ps != null) {
				ps.setLong(1, sourceObjectId);
				rs = ps.executeQuery();
			}
		} catch (SQLException sqle) {
			throw new PersistenceException(sqle);
		} finally {
			CloseableResultSet.close(null, rs);
		}
	}

	/*
	 * Method to initialize the Debugger for your PL/SQL code
	 */
	private final void dbg_plsql() throws SQLException 
    {
      Connection conn = getPersistenceManager().getConn();
      OracleCallableStatement cstmt = null;
      if ( conn != null )
      { 
        try
        {
          cstmt = (OracleCallableStatement) conn.prepareCall("{call DBMS_DEBUG_JDWP.CONNECT_TCP( ?, ? )}");
          cstmt.setString(1, "localhost");
          cstmt.setInt(2, 4001);
          cstmt.execute();
        }
        catch (SQLException sqle)
        {
          throw sqle;
        }
        finally
        {
          if (cstmt != null) cstmt.close();
        }
      }
    }

}
