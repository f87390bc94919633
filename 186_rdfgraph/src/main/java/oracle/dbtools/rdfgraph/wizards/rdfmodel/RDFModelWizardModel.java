/*
 * Holds the choices made in the RDF model wizard and turns them into database work: loading an RDF
 * file into a staging table, then building and running a script that can create the application
 * table and model, grant access and bulk load the staging rows into the model. setConnection must
 * run first, because it sets the version and compression flags that later decide which SQL text
 * and placeholders are used. loadFileIntoStaging streams statements from the source file into the
 * staging table in batches. getSummaryScript assembles the SQL from keyed query templates, and
 * processScript parses that script and runs it statement by statement on the locked connection.
 */
package oracle.dbtools.rdfgraph.wizards.rdfmodel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.actions.ActionValues;
import oracle.dbtools.raptor.ui.actions.ActionValuesLookup;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.utils.RDFDBUtils;
import oracle.dbtools.rdfgraph.utils.RDFStatement;
import oracle.dbtools.rdfgraph.utils.RDFStatementIterator;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.dbtools.rdfgraph.wizards.AbstractModelObject;
import oracle.dbtools.rdfgraph.wizards.TaskResult;
import oracle.dbtools.util.Logger;
import oracle.javatools.db.DBException;

/**
 * The model used by the RDF Model Wizard.
 */
public class RDFModelWizardModel extends AbstractModelObject {
	
	/**
	 * Tab descriptors whose lookups are gathered by the Values inner class when it is constructed.
	 */
	private final ArrayList<ActionDialogTab> tabs = new ArrayList<ActionDialogTab>();
	private JDialog dialog;
	
	private Connection connection;
	private File sourceFile;
	private String stagingTblName;
	private boolean createStagingTbl;
	/**
	 * Whether the staging table has a fourth (graph) column, which picks the quad insert statement
	 * and the extra bind parameter.
	 */
	private boolean hasQuads = false;
	/**
	 * Number of statements written by the last staging load, or 0 if that load failed.
	 */
	private double insertedTriples = 0;
	
	//Create App Table
	private String RDFModelName;
	private String appTableName;
	private boolean createAppTbl;
	private boolean createModel;
	private String colunmName;
	private String tblSpaceName;
	private boolean useDefaultTblSpace;
	/**
	 * Free-text flags appended after the map entries by getBulkLoadFlagsScript.
	 */
	private String additionalFlags = null;
	
	//Load Data
	private int parallel;
	private boolean rebuildAppIdx;
	
	//rdf wizard remember the connection db version
	private boolean is19cOrAfter = false;
	//database version 19.3 or later
	private boolean is19_3cOrAfter = false;
	/**
	 * Passed to RDFStringUtils.updateScriptCompression for every create and rebuild statement that
	 * supports it.
	 */
	private boolean isCompressionEnabled = false;
	
	/**
	 * An owner of MDSYS (case-insensitive) selects the shared network, which keeps the application
	 * table steps and passes a null network name.
	 */
	private String networkOwner = "MDSYS";
	/**
	 * Only used when networkOwner is not MDSYS, both as the quoted network name and in the models
	 * table name.
	 */
	private String networkName  = null;
	/**
	 * Bulk load options as name to value; a null value writes the name alone.
	 */
	private Map<String, String> bulkLoadFlags;

	public void setAdditionalFlags(String flags) {
        additionalFlags = flags;
    }

    public String getAdditionalFlags() {
        return additionalFlags;
    }

	public void setInsertedTriples(double num) {
        insertedTriples = num;
    }

    public double getInsertedTriples() {
        return insertedTriples;
    }

	//getter and setter to the properties
	/**
	 * Set the RDF Model Name.
	 * @sa {@link RDFModelWizardModel#getRDFModelName}
	 */
	public void setRDFModelName(String rdfModelName) {
		this.RDFModelName = rdfModelName;
	}
	/**
	 * Get the RDF Model Name.
	 * @sa {@link RDFModelWizardModel#setRDFModelName}
	 */
	public String getRDFModelName() {
		return RDFModelName;
	}
	/**
	 * Set the application table name.
	 * @sa {@link RDFModelWizardModel#getAppTableName}
	 */
	public void setAppTableName(String appTableName) {
		this.appTableName = appTableName;
	}
	/**
	 * Get the application table name.
	 * @sa {@link RDFModelWizardModel#setAppTableName}
	 */
	public String getAppTableName() {
		return appTableName;
	}
	/**
	 * Set the column name.
	 * @sa {@link RDFModelWizardModel#getColunmName}
	 */
	public void setColunmName(String colunmName) {
		this.colunmName = colunmName;
	}
	/**
	 * Get the column name.
	 * @sa {@link RDFModelWizardModel#setColunmName} 
	 */
	public String getColunmName() {
		return colunmName;
	}

	/**
	 * Set the tablespace name.
	 * @sa {@link RDFModelWizardModel#getTblSpaceName}
	 */
	public void setTblSpaceName(String tblSpaceName) {
		this.tblSpaceName = tblSpaceName;
	}
	/**
	 * Get the tablespace name.
	 * @sa {@link RDFModelWizardModel#setTblSpaceName}
	 */
	public String getTblSpaceName() {
		return tblSpaceName;
	}
	/**
	 * Set the create model flag.
	 * @sa {@link RDFModelWizardModel#isCreateModel}
	 */
	public void setCreateModel(boolean createModel) {
		this.createModel = createModel;
	}
	/**
	 * Get the create model flag.
	 * @sa {@link RDFModelWizardModel#setCreateModel}
	 */
	public boolean isCreateModel() {
		return createModel;
	}

	/**
	 * Set the create application table flag.
	 * @sa {@link RDFModelWizardModel#isCreateAppTbl()}
	 */
	public void setCreateAppTbl(boolean createAppTbl) {
		this.createAppTbl = createAppTbl;
	}

	/**
	 * Get the create application table flag.
	 * @sa {@link RDFModelWizardModel#setCreateAppTbl}
	 */
	public boolean isCreateAppTbl() {
		return createAppTbl;
	}

	/**
	 * Set the use default tablespace flag for application table.
	 * @sa {@link RDFModelWizardModel#isUseDefaultTblSpace}
	 */
	public void setUseDefaultTblSpace(boolean useDefaultTblSpace) {
		this.useDefaultTblSpace = useDefaultTblSpace;
	}
	/**
	 * Get the use default tablespace flag for application table.
	 * @sa {@link RDFModelWizardModel#setUseDefaultTblSpace}
	 */
	public boolean isUseDefaultTblSpace() {
		return useDefaultTblSpace;
	}

	/**
	 * Set the staging table name.
	 * @sa {@link RDFModelWizardModel#getStagingTblName}
	 */
	public void setStagingTblName(String stagingTblName) {
		this.stagingTblName = stagingTblName;
	}

	/**
	 * Get the staging table name.
	 * @sa {@link RDFModelWizardModel#setStagingTblName}
	 */
	public String getStagingTblName() {
		return stagingTblName;
	}
	/**
	 * Set the create staging table flag.
	 * @sa {@link RDFModelWizardModel#isCreateStagingTbl()}
	 */
	public void setCreateStagingTbl(boolean createStagingTbl) {
		this.createStagingTbl = createStagingTbl;
	}
	/**
	 * Get the create staging table flag
	 * @sa {@link RDFModelWizardModel#setCreateStagingTbl}
	 */
	public boolean isCreateStagingTbl() {
		return createStagingTbl;
	}

	/**
	 * Set the connection and detect the database version and compression support.
	 * @sa {@link RDFModelWizardModel#getConnection}
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
		// Reset both flags so a previous connection's version never carries over.
		is19cOrAfter = false;
		is19_3cOrAfter = false;
		try {
			String productVersion = connection.getMetaData().getDatabaseProductVersion();
			// Any version string with " 10.", " 11.", " 12." or " 18." counts as older than 19c;
			// every other string, including an unrecognised one, counts as 19c or later.
			if (productVersion.indexOf(" 10.") > -1 ||
					productVersion.indexOf(" 11.") > -1 ||
					productVersion.indexOf(" 12.") > -1 ||
					productVersion.indexOf(" 18.") > -1
				) {
				is19cOrAfter = false;
			}
			else {
				is19cOrAfter = true;
			}

			if(is19cOrAfter) {
		        int index;
		        // When a "Version " part exists, only the text from there on is checked, so a
		        // banner that says 19.0 but a version line of 19.3.0.0.0 becomes "Oracle Database
		        // Version 19.3.0.0.0" and is judged by 19.3.
		        if ((index = productVersion.toUpperCase().indexOf("VERSION ")) > -1)
		            productVersion = "Oracle Database " + productVersion.substring(index);

		        // releases 19.0 to 19.2 come before 19.3
		        int pos1 = productVersion.indexOf(" 19.0");
	            // The trailing dots keep, for example, 19.10 or 19.20 from matching as 19.1 or
	            // 19.2.
	            int pos2 = productVersion.indexOf(" 19.1.");
	            int pos3 = productVersion.indexOf(" 19.2.");
	            if ((pos1 > -1) || (pos2 > -1) || (pos3 > -1))
	            {
	                is19_3cOrAfter = false;
	            }
	            else {
	            	is19_3cOrAfter = true;
	            }
			}
		} catch (SQLException e) {
		}
		
		// Read for every connection, including when the version lookup failed.
		isCompressionEnabled = RDFDBUtils.isCompressionEnabled(connection);
	}
	/**
	 * Get the connection
	 * @sa {@link RDFModelWizardModel#setConnection}
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Set the source file.
	 * @sa {@link RDFModelWizardModel#getSourceFile}
	 */
	public void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}
	/**
	 * Get the source file.
	 * @sa {@link RDFModelWizardModel#setSourceFile}
	 */
	public File getSourceFile() {
		return sourceFile;
	}

	public void setBulkLoadFlags(Map<String, String> bulkLoadFlags) {
        this.bulkLoadFlags = bulkLoadFlags;
    }

    public Map<String, String> getBulkLoadFlags() {
        return bulkLoadFlags;
    }

	/**
	 * Use this method to initalize the wizard with values from the environment.
	 */
	public void initialize() {

		
	}

	/**
	 * Save the parent JDialog.
	 */
	public void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Runs the summary script and records the outcome in the result.
	 */
	public void processScript(String sql, TaskResult result) {
		boolean status = false;
		// The message starts as success and is replaced by the exception text if running the
		// script throws.
		String message = UiResources.getString("SQL_SUCCESS");
		Exception ex = null;
		// The script that runs is always built from the current wizard state by getSummaryScript,
		// not taken from the argument.
		String script = getSummaryScript();
		try {
			processScript(script);
			message = UiResources.getString("SQL_SUCCESS");
			status = true;
		} catch (DBException e) {
			message = e.getMessage();
			ex = e;
			Logger.warn(getClass(), e);
		} catch (Exception e) {
			message = e.getMessage();
			ex = e;
			Logger.warn(getClass(), e);
		}
		result.setStatus(status);
		result.setMessage(message);
		// The exception is null on success, so callers can tell the outcome from either status or
		// exception.
		result.setException(ex);
	}

	public void cancelProcessScript() {
	
	}
	

	public RDFModelWizardModel() {
		bulkLoadFlags = new HashMap<String, String>();
	}
	
	/* SQL Executors */
	
	public synchronized boolean loadFileIntoStaging(String stagingTblName) throws SQLException {
		boolean success = true;
		double loadedTriples = 0;

		// Rows are sent to the database every 1000 statements; for 2500 statements the batch runs
		// at 1000 and 2000 and the final call sends the last 500.
		int batchSize = 1000;

		// The template key selects the triple or quad insert, and the ##STAGING_TABLE## marker is
		// replaced with the given table name.
		String stagingTblInsertSql = getQuery(getConnection(), "STAGING_TABLE_INSERT_TRIPLE").replace("##STAGING_TABLE##", stagingTblName);
		if (hasQuads()) {
			stagingTblInsertSql = getQuery(getConnection(), "STAGING_TABLE_INSERT_QUAD").replace("##STAGING_TABLE##", stagingTblName);
		}

		Connection conn = getConnection();
		boolean autocommit = conn.getAutoCommit();
		// Auto-commit is turned off so the whole file commits once at the end, or is rolled back
		// as a unit on a SQL error; the earlier setting is restored in the finally block.
		conn.setAutoCommit(false);

		PreparedStatement ps = conn.prepareStatement(stagingTblInsertSql);
		RDFStatementIterator rdfStatIter;

		File file = getSourceFile();
		FileInputStream fisTargetFile = null;
		try {
			fisTargetFile = new FileInputStream(file);
			rdfStatIter = new RDFStatementIterator(fisTargetFile);
			while (rdfStatIter.hasNext()) {
				RDFStatement rdfStatement = rdfStatIter.next();
				if (rdfStatement.isTriple()) {
					ps.setString(1, rdfStatement.getRDFTerms()[0]);
					ps.setString(2, rdfStatement.getRDFTerms()[1]);
					ps.setString(3, rdfStatement.getRDFTerms()[2]);
					// In a quad table a plain triple still needs the fourth parameter bound, so it
					// is set to null, which leaves the graph column empty.
					if (hasQuads())
						ps.setString(4, null);
				} else if (rdfStatement.isQuad()) {
					ps.setString(1, rdfStatement.getRDFTerms()[0]);
					ps.setString(2, rdfStatement.getRDFTerms()[1]);
					ps.setString(3, rdfStatement.getRDFTerms()[2]);
					ps.setString(4, rdfStatement.getRDFTerms()[3]);
				}
				ps.addBatch();
				// This counts every statement added to the batch. The count is stored as the
				// inserted total only when the whole load succeeds.
				loadedTriples++;
				
				if (loadedTriples % batchSize == 0)
					ps.executeBatch();
			}
			// Flushes the rows added since the last multiple of 1000; with an empty file this runs
			// an empty batch and the commit stores nothing.
			ps.executeBatch(); //insert remaining records
			getConnection().commit();
			
		} catch (FileNotFoundException e) {
			success = false;
			Logger.warn(getClass(), e);
		} catch (SQLException e) {
			success = false;
			Logger.warn(getClass(), e);
			try {
				conn.rollback();
			} catch (SQLException e1) {
				Logger.warn(getClass(), e1);
			}
		} finally {
			if (fisTargetFile != null) {
				try {
					fisTargetFile.close();
				} catch (IOException e) {
					Logger.warn(getClass(), e);
				}
			}
			// Recorded here so every exit path, success or failure, updates the count seen by
			// getInsertedTriples.
			setInsertedTriples(success ? loadedTriples : 0);
			conn.setAutoCommit(autocommit);
			ps.close();
		}
		return success;
	}

	public boolean createStagingTable(String stagingTblName) {
		// Creates the staging table from the STAGING_TABLE_CREATE template with the compression
		// setting found for this connection, returning true once the statement has been executed.
		String sql = getQuery(getConnection(), "STAGING_TABLE_CREATE").replace("##STAGING_TABLE##", stagingTblName);
		sql = RDFStringUtils.updateScriptCompression(sql,  isCompressionEnabled);
		DBUtil db = DBUtil.getInstance(getConnection());
		db.execute(sql);
		return true;
	}

	/**
	 * Returns the file name without its last extension: "data.nt" gives "data", "a.b.nt" gives
	 * "a.b", and ".hidden" stays whole because a dot at position 0 is not treated as an extension.
	 */
	public String stripExtension(File file) {
		String fileNameWithOutExt = file.getName();
		int pos = fileNameWithOutExt.lastIndexOf(".");
		if (pos > 0) {
			fileNameWithOutExt = fileNameWithOutExt.substring(0, pos);
		}
		return fileNameWithOutExt;
	}

	/**
	 * Human-readable steps matching getSummaryScript: the create lines appear only when their
	 * flags are set, while the grant and bulk load lines are always added.
	 */
	List<String> getSummaryLines() {
		List<String> lines = new ArrayList<String>();
		if(this.isCreateAppTbl()) {
			lines.add(RdfgraphArb.getString("RDFModelWizardModel.CREATE_APPLICATION_TABLE_") + getAppTableName()); //$NON-NLS-1$
		}
		if (this.isCreateModel()) {
			lines.add(RdfgraphArb.getString("RDFModelWizardModel.CREATE_NEW_RDF_MODEL_") + getRDFModelName()); //$NON-NLS-1$
		}
		lines.add(RdfgraphArb.format("RDFModelWizardModel.GRANT_SELECT_ON_STAGING_TABLE__", getStagingTblName())); //$NON-NLS-1$
		lines.add(RdfgraphArb.format("RDFModelWizardModel.GRANT_INSERT_SELECT_ON_APPLICATION_TABLE__", getAppTableName())); //$NON-NLS-1$
		lines.add(
				RdfgraphArb.format("RDFModelWizardModel.EXECUTE_SEM_APIS_BULK_LOAD_FROM_STAGING_TABLE__", getStagingTblName(), getRDFModelName())); //$NON-NLS-1$
		return lines;
	}

	/**
	 * Builds the script that creates the model and bulk loads the staging table.
	 *
	 * @return the script text
	 */
	String getSummaryScript() {
		DBUtil dbUtil = DBUtil.getInstance(getConnection());
		StringBuffer buf = new StringBuffer();
		String NL = System.getProperty("line.separator"); //$NON-NLS-1$
		// The current user is taken as the staging table owner passed to the bulk load.
		String tableOwner = dbUtil.executeReturnOneCol("SELECT user FROM DUAL");

		// The application table and its index are only created before 19.3 or with the MDSYS
		// network; on 19.3 or later with another owner the model is created without an application
		// table.
		if (isCreateAppTbl() && (!is19_3cOrAfter || ("MDSYS".equalsIgnoreCase(networkOwner)))) {
			buf.append(NL);
			String appTableCreate = getQuery(getConnection(), "APPLICATION_TABLE_CREATE").replace("##APP_TABLE##", getAppTableName());
			appTableCreate = RDFStringUtils.updateScriptCompression(appTableCreate, isCompressionEnabled);
			appTableCreate = appTableCreate.replace("##COL_NAME##", getColunmName()) + NL;
			buf.append(appTableCreate);
			
			buf.append(NL);
			String appTableIndexCreate = getQuery(getConnection(), "APPLICATION_TABLE_INDEX_CREATE");
			appTableIndexCreate = RDFStringUtils.updateScriptCompression(appTableIndexCreate, isCompressionEnabled);
			appTableIndexCreate = appTableIndexCreate.replace("##APP_TABLE##", getAppTableName());
			appTableIndexCreate = appTableIndexCreate.replace("##COL_NAME##", getColunmName());
			appTableIndexCreate = appTableIndexCreate.replace("##MODEL_NAME##", getRDFModelName()) + NL;
			buf.append(appTableIndexCreate);
		}

		if (isCreateModel()) {
			buf.append(NL);
			// Model name, table and column values are wrapped in quotes after escapeLiteral, so
			// they enter the script as SQL string literals.
			String modelCreate = getQuery(getConnection(), "CREATE_SEM_MODEL").replace(":MODEL_NAME", "'" + escapeLiteral(getRDFModelName()) + "'");
			if (is19_3cOrAfter && !("MDSYS".equalsIgnoreCase(networkOwner))) {
				modelCreate = modelCreate.replace(":TABLE_NAME", "null");
				modelCreate = modelCreate.replace(":COL_NAME", "null");
			}
			else {
				modelCreate = modelCreate.replace(":TABLE_NAME", "'" + escapeLiteral(getAppTableName()) + "'");
				modelCreate = modelCreate.replace(":COL_NAME", "'" + escapeLiteral(getColunmName()) + "'");
			}
			// The model always uses the default tablespace here, whatever tblSpaceName holds.
			modelCreate = modelCreate.replace(":MODEL_TBLSPACE", "null");
			// Network owner and name placeholders are only filled for 19c or later, where the
			// templates for that version carry them.
			if(is19cOrAfter) {
				modelCreate = modelCreate.replace(":NETWORK_OWNER", "'" + escapeLiteral(networkOwner) + "'");
				if("MDSYS".equalsIgnoreCase(networkOwner)) {
					modelCreate = modelCreate.replace(":NETWORK_NAME", "null");
				}else {
					modelCreate = modelCreate.replace(":NETWORK_NAME", "'" + escapeLiteral(networkName) + "'");
				}
			}
			buf.append(modelCreate + NL);
			// A line with "/" ends the block so the script parser treats it as one command.
			buf.append("/" + NL);
		}
		buf.append(NL);
		// The staging table grant is always added, whichever version or network owner is in use.
		buf.append(getQuery(getConnection(), "STAGING_TABLE_GRANT_MDSYS").replace("##STAGING_TABLE##", getStagingTblName()));
		
		if (!is19_3cOrAfter || ("MDSYS".equalsIgnoreCase(networkOwner))) {
			buf.append(NL);
			buf.append(getQuery(getConnection(), "APPLICATION_TABLE_GRANT_MDSYS").replace("##APP_TABLE##", getAppTableName()));
		}

		String modelTableName = "MDSYS.RDF_MODEL";
        if (networkOwner != null && !networkOwner.equalsIgnoreCase("MDSYS")) {
        	// For a named network the models table is qualified by owner and network, e.g. owner
        	// RDFUSER and name NET1 give "RDFUSER.NET1#RDF_MODEL".
        	modelTableName = networkOwner + "." + networkName + "#RDF_MODEL";
        }
		// The index is made unusable before the bulk load and rebuilt after it, and both steps
		// share the same condition so they are either both present or both absent.
		if (isRebuildAppIdx() && (!is19_3cOrAfter || ("MDSYS".equalsIgnoreCase(networkOwner)))) {
			buf.append(NL);
			String alterAppIdxUnusable = getQuery(getConnection(), "APP_TAB_IDX_UNUSABLE").replace("##MODEL_NAME##", "'" + escapeLiteral(getRDFModelName()) + "'");
			alterAppIdxUnusable = alterAppIdxUnusable.replace("##MODELS_TABLE##", modelTableName);
			buf.append(alterAppIdxUnusable);
		}

		buf.append(NL);
		String bulkLoadFromStaging = getQuery(getConnection(), "BULK_LOAD_FROM_STAGING_TABLE").replace(":MODEL_NAME", "'" + escapeLiteral(getRDFModelName()) + "'");
		bulkLoadFromStaging = bulkLoadFromStaging.replace(":TABLE_OWNER", "'" + escapeLiteral(tableOwner) + "'");
		bulkLoadFromStaging = bulkLoadFromStaging.replace(":TABLE_NAME", "'" + escapeLiteral(getStagingTblName()) + "'");
		// Replaced by either the SQL keyword null or a quoted flags string built by
		// getBulkLoadFlagsScript.
		bulkLoadFromStaging = bulkLoadFromStaging.replace(":FLAGS", getBulkLoadFlagsScript());
		
		if(is19cOrAfter) {
			bulkLoadFromStaging = bulkLoadFromStaging.replace(":NETWORK_OWNER", "'" + escapeLiteral(networkOwner) + "'");
			if("MDSYS".equalsIgnoreCase(networkOwner)) {
				bulkLoadFromStaging = bulkLoadFromStaging.replace(":NETWORK_NAME", "null");
			}else {
				bulkLoadFromStaging = bulkLoadFromStaging.replace(":NETWORK_NAME", "'" + escapeLiteral(networkName) + "'");
			}
		}
		
		buf.append(bulkLoadFromStaging + NL);
		buf.append("/" + NL);

		if (isRebuildAppIdx() && (!is19_3cOrAfter || ("MDSYS".equalsIgnoreCase(networkOwner)))) {
			buf.append(NL);
			String appTabIdxRebuild = getQuery(getConnection(), "APP_TAB_IDX_REBUILD");
			appTabIdxRebuild = RDFStringUtils.updateScriptCompression(appTabIdxRebuild, isCompressionEnabled);
			appTabIdxRebuild = appTabIdxRebuild.replace("##MODEL_NAME##", "'" + escapeLiteral(getRDFModelName()) + "'");
			// The parallel degree is inserted as a quoted string, e.g. 4 becomes '4'.
			appTabIdxRebuild = appTabIdxRebuild.replace("##PARALLEL##", "'" + Integer.toString(getParallel()) + "'");
			appTabIdxRebuild = appTabIdxRebuild.replace("##MODELS_TABLE##", modelTableName);
			buf.append(appTabIdxRebuild);
		}

		return buf.toString();
	}

	/**
	 * Doubles each single quote so a value can sit inside a SQL string literal, e.g. it's becomes
	 * it''s; null stays null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public String getBulkLoadFlagsScript() {
	    StringBuilder buf = new StringBuilder();
	    // When there are no map flags and the extra text is blank, the bare keyword null is
	    // returned so the bulk load receives a SQL null.
	    if (getBulkLoadFlags().size() == 0 && getAdditionalFlags().trim().isEmpty()) {
	        return "null";
	    } else {
	        // The output is a single quoted literal: a map of {a=1} with extra text "b" gives "'
	        // a=1  b  '"; entries follow the map's own iteration order.
	        buf.append("' ");
	        Set<Map.Entry<String, String>> entrySet = getBulkLoadFlags().entrySet();
	        for (Map.Entry entry : entrySet) {
	            String name = (String)entry.getKey();
	            String value = (String)entry.getValue();
	            if (value != null) {
	                buf.append(escapeLiteral(name) + "=" + escapeLiteral(value));
	            } else {
	                buf.append(escapeLiteral(name));
	            }
	            buf.append(" ");
	        }
	        buf.append(" " + escapeLiteral(getAdditionalFlags()) + " ");
	        buf.append(" '");
	        return buf.toString();
	    }
	}

	public void processScript(String script) throws Exception {
		Connection connection = getConnection();

		// ScriptParser splits the script into separate commands, honouring the "/" terminators
		// that getSummaryScript writes.
		ScriptParser sp = new ScriptParser(script, connection);
		sp.parse();
		ISQLCommand[] cmds = sp.getSqlStatements();
		// The connection is locked for the run so other users of it wait; if the lock is not
		// obtained, no statement runs and the method returns normally.
		if (Connections.getInstance().lock(connection)) {
			try {
				for (ISQLCommand cmd : cmds) {
					// Carriage returns are replaced with spaces before preparing, so Windows line
					// endings do not reach the SQL text.
					PreparedStatement stmt = connection.prepareStatement(cmd.getSql().replace("\r", " "));
					try {
						stmt.execute();
					} finally {
						stmt.close();
					}
				}
			} catch (SQLException e) {
				try {
					// A rollback error is ignored so that the original SQLException is the one
					// rethrown.
					connection.rollback();
				} catch (Exception e1) {
				}
				throw e;
			} finally {
				// The unlock sits in finally so the connection is released whether statements
				// succeed or throw.
				Connections.getInstance().unlock(connection);
			}
		}

	}

	/**
	 * Builds and runs the full summary script, logging failures rather than throwing, so callers
	 * get no failure status from it.
	 */
	void BulkInsertFromStaging() {
		String script = getSummaryScript();
		try {
			processScript(script);
		} catch (Exception e) {
			Logger.warn(getClass(), e);
		}

	}
	
	//Determine the file has quads column.
	public void setQuads(boolean isQuads) {
        hasQuads = isQuads;
    }
	
	public boolean hasQuads() {
		return hasQuads;
	}

	
	public void setParallel(int parallel)
	{
		this.parallel = parallel;
	}
	
	public int getParallel() {
		return parallel;
	}
	
	public void setRebuildAppIdx(boolean rebuildAppIdx) {
		this.rebuildAppIdx = rebuildAppIdx;
	}	
	
	public boolean isRebuildAppIdx() {
		return rebuildAppIdx;
	}
    
	@SuppressWarnings("serial")
	public class Values extends ActionValues<ActionValuesLookup> {
		/**
		 * A tab with a null name supplies the default lookup; every named tab is stored in the
		 * lookup map under its name, and a later tab with the same name replaces the earlier one.
		 */
		Values() {
			for (ActionDialogTab adt:tabs) {
				String tn = adt.getName();
				ActionDialog.Lookup l = adt.getLookup();
				if (tn==null){
					_lookup = l;
					continue;
				}
				_tabLookupMap.put(adt.getName(), l);
			}
		}
	}
	
	/**
	 * Reflects the connection last given to setConnection and is false before any connection is
	 * set.
	 */
	public boolean isDB19cOrAfter() {
		return is19cOrAfter;
	}
	
	public boolean isDB19_3cOrAfter() {
		return is19_3cOrAfter;
	}
	
	public void setNetworkOwner(String networkOwner) {
        this.networkOwner = networkOwner;
    }

    public String getNetworkOwner() {
        return networkOwner;
    }
    
    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkName() {
        return networkName;
    }
}
