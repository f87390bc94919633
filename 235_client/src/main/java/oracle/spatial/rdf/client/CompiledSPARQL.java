package oracle.spatial.rdf.client;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.spatial.rdf.server.LogUtils;
import oracle.spatial.rdf.server.OraBindValueInfo;
import oracle.spatial.rdf.server.OraBindValueProcessor;
import oracle.spatial.rdf.server.RDFException;
import oracle.spatial.rdf.server.RDFLogger;
import oracle.spatial.rdf.server.parser.sparql.ParseException;

/**
 * This class represents a SPARQL query that has been compiled into its SQL translation.<br>
 * 
 * <p>
 * 
 * The SQL translation is generated lazily on first use and may contain bind variables
 * that are set on a PreparedStatement created from the translation.<br>
 */
public class CompiledSPARQL {

	private static final String CLASS_LOG_PFX = "oracle.spatial.rdf.client.CompiledSPARQL: ";

	RDFModelMetadata modelMdata;
	RDFLogger logger;
	SPARQLFeatureConfig sfConfig;
	String sparql;
	String options;
	String[] defaultUris;
	String[] ngUris;
	OraBindValueProcessor bindValueProc;
	String rdfValueTabName; // RDF_VALUE$ table name (prefixed w/network owner and name)
	String sqlTranslation;
	Map<String,String> varToResWordMap; // used to save mapping b/w Vars and Reserved Words

	
	/**
	 * modelMdata must be non-null. Its network owner and name are read once here, so later changes
	 * to them do not alter rdfValueTabName, while newBindValueInfo rereads the model fields on
	 * every call.
	 */
	CompiledSPARQL(String sparql, 
			       RDFModelMetadata modelMdata, 
			       String options,
			       String[] defaultUris, 
			       String[] ngUris, 
			       RDFLogger logger,
			       SPARQLFeatureConfig sfConfig) throws SQLException {

		this.modelMdata = modelMdata;
		this.sparql     = sparql;
		this.options    = options;
		this.defaultUris = defaultUris;
		this.ngUris      = ngUris;
		this.logger      = logger;
		this.sfConfig    = sfConfig;

		// Starts empty so generatePreparedStmt can always copy from it, even when no mappings were
		// ever saved.
		this.varToResWordMap = new HashMap<String,String>();
		
		// Initialize some things 
		rdfValueTabName = SPARQLClientUtils.addPfxForRdfObjName("RDF_VALUE$",
				                                      this.modelMdata.networkOwner,
				                                      this.modelMdata.networkName);
		LogUtils.debug(CLASS_LOG_PFX + "rdfValueTabName set in constructor [" + rdfValueTabName + "]", logger);

		// Create the Bind Value processor
		bindValueProc = new OraBindValueProcessor();
	} // end constructor


	// Return the SPARQL -> SQL Translation
	public String getSqlTranslation() {
		return sqlTranslation;
	}


	// We may need to access the SPARQL as specified by the client
	public String getSparql() {
		return sparql;
	}

	/**
	 * Returns a String description of the SPARQL options used to compile the SPARQL query. <br>
	 * 
	 * @return a String description of the SPARQL options used to compile the SPARQL query.
	 */
	public String getOptions() {
		return options;
	}

	/**
	 * Return the SPARQLFeatureConfig used to compile the SPARQL query. <br>
	 * 
	 * @return A SPARQLFeatureConfig representing the SPARQL Feature Config used to compile the
	 * SPARQL query.
	 */
	public SPARQLFeatureConfig getSPARQLFeatureConfig() {
		return sfConfig;
	}


	/**
	 *  Returns a new instance of an OraBindValueInfo object
	 */
	public OraBindValueInfo newBindValueInfo() {
		// Each call builds a new object from the current networkStorageForm, modelType and
		// usesIMVC.
		return new OraBindValueInfo(modelMdata.networkStorageForm,
				                    modelMdata.modelType,
				                    modelMdata.usesIMVC);
	}
	
	/**
	 * This method translates this CompiledSPARQL object SPARQL using the input
	 * OraBindValueInfo object, populating the sqlTranslation and setting any
	 * associated reserved word mappings in the input map.
	 * <p>
	 * Note that a user typically <i>should not</i> call this method directly.
	 * 
	 * @param conn             An open, non-bequeathed, Java database connection used to
	 *                      	get DDL table/schema metadata 
	 * @param bvInfo        BindValueInfo object
	 * @param resWordMap	An input Map (i.e. can be empty) that will be populated 
	 *                   	with the column/reserved word mappings (may be null) 
	 *
	 * @throws SQLException   
	 * @throws RDFException   
	 * @throws ParseException 
	 */
	public void translateQuery(Connection conn,
			                                 Map<String,String> resWordMap) 
			                                 throws SQLException, 
			                                        RDFException, 
			                                        ParseException {
		// The fresh bind value info only matters if this call is the one that performs the
		// translation.
		translateQuery(conn, newBindValueInfo(), resWordMap);
	}

	/**
	 * Synchronized so two threads cannot both see a null translation and translate twice. Only the
	 * first call that succeeds does any work. Later calls ignore their bvInfo and resWordMap, so
	 * the first caller's bind value info decides the SQL for the life of this object.
	 */
	public synchronized void translateQuery(Connection conn,
			                                 OraBindValueInfo bvInfo,
			                                 Map<String,String> resWordMap) 
			                                 throws SQLException, 
			                                        RDFException, 
			                                        ParseException {
		// Generate the translation only if it is NULL
		if (this.sqlTranslation == null) {
			// Translate the sparql
			LogUtils.debug(CLASS_LOG_PFX + " translating query", logger);
			String xlateOptions = options; 
			// The processor is given bvInfo before translation, so processEncodedBindVars below
			// works against the same bind value info used to build the SQL.
			bindValueProc.setBvTypeInfo(bvInfo);
			String tmpSql =  SPARQLClientUtils.sparqlToSql(conn,
				             		                       sparql,
				             		                       modelMdata,
				             		                       xlateOptions,
				             		                       defaultUris,
				             		                       ngUris,
				             		                       resWordMap,
				             		                       null,
				             		                       logger,
				             		                       sfConfig,
				             		                       bvInfo);
			LogUtils.debug(CLASS_LOG_PFX + " translated query: " + tmpSql, logger);
			
			// The translation may have bind variables
			// we'll need to process to set a PreparedStatement later
			LogUtils.debug(CLASS_LOG_PFX + " processing encoded bind vars", logger);
			// The processed string, not tmpSql, becomes sqlTranslation and is what
			// generatePreparedStmt prepares.
			String localSql = bindValueProc.processEncodedBindVars(tmpSql);
			LogUtils.debug(CLASS_LOG_PFX + " OraBindValueProcessor: " + bindValueProc.toString(), logger);
			LogUtils.debug(CLASS_LOG_PFX + " updated translated query: " + localSql, logger);
			
			// Set only after both translation and bind variable processing succeed. If either
			// throws, sqlTranslation stays null and the next call retries from scratch.
			this.sqlTranslation =  localSql;
			
			// if the user is interested in obtaining reserved word mappings, then
			// save a copy in case it is later needed
			if (resWordMap != null) {
				// Mappings are saved only when the translating call passed a map. If the first
				// translation got null, the saved map stays empty and generatePreparedStmt has
				// nothing to copy out later.
				this.varToResWordMap.clear();
				this.varToResWordMap.putAll(resWordMap);
				LogUtils.debug(CLASS_LOG_PFX + " saving reserved word mappings: " + this.varToResWordMap.toString(), logger);
			}
		}
	}


	/**
	 * This method creates a PreparedStatement that is equivalent to the CompiledSPARQL object
	 * but may have bind variables that need to be set independently in order to
	 * accurately mimic the originating CompiledSPARQL object.
	 * <p>
	 * Note that a user typically <i>should not</i> call this method directly.
	 * 
	 * @param conn             An open, non-bequeathed, Java database connection used
	 *                      	to generate the PreparedStatement  
	 * @param resWordMap	An OUTPUT Map that will be populated with the mappings
	 *                   	between the internal column name variables and
	 *                   	their reserved word mapping. May be NULL if the caller
	 *                   	is not interested in obtaining this information.
	 *                   	NOTE: this Map object will be populated with
	 *                   	the CompiledSPARQL Object variable/reserved word
	 *                   	mappings. If the client passes in its own Map object
	 *                   	that contains differing values of these mappings
	 *                   	it will be clobbered!
	 *
	 * @return                a PreparedStatement object
	 * @throws SQLException   
	 * @throws RDFException   
	 * @throws ParseException 
	 */
	public PreparedStatement generatePreparedStmt(Connection conn,
			                                      Map<String,String> resWordMap) 
			                                      throws SQLException, 
			                                             RDFException, 
			                                             ParseException {	
		// The fresh bind value info only takes part if no translation exists yet.
		return generatePreparedStmt(conn, newBindValueInfo(), resWordMap);
	}


	public PreparedStatement generatePreparedStmt(Connection conn,
			                                      OraBindValueInfo bvInfo,
			                                      Map<String,String> resWordMap) 
			                                      throws SQLException, 
			                                             RDFException, 
			                                             ParseException {
		PreparedStatement pstmt = null;
		
		if (sqlTranslation == null) {
			// Reached if the client generates a Pstmt without ever
			// having generated the translation.
			LogUtils.debug(CLASS_LOG_PFX + " sqlTranslation is NULL ... translating query", logger);
			// This call's bvInfo and resWordMap shape the SQL only when the translation happens
			// here. Once a translation exists, they have no effect on it.
			this.translateQuery(conn, bvInfo, resWordMap);
		}
    	if (resWordMap != null) {
    		LogUtils.debug(CLASS_LOG_PFX + " populating input reserved word map with saved mappings", logger);
    		// Copies the saved mappings into the caller's map, overwriting entries with the same
    		// key and leaving other entries alone. This is how callers after the first translation
    		// still receive the mappings.
    		synchronized (this) {
    			resWordMap.putAll(this.varToResWordMap);
    		}
    	}
		LogUtils.debug(CLASS_LOG_PFX + " creating JDBC PreparedStatement", logger);
		// Prepares the stored translation, whose bind variables are filled later by
		// setBindValsInPreparedStmt. The caller owns the returned statement and must close it.
		pstmt = conn.prepareStatement(this.sqlTranslation);
		LogUtils.debug(CLASS_LOG_PFX + " returning SQL PreparedStatement ", logger);

		return pstmt;
	} // end generate PreparedStatement


	/**
	 * 	This method sets the bind values in the PreparedStatement object using
	 *  the input OraBindValueInfo object, after resolving its value_ids.
	 *  
	 *  <p>
	 *  
	 *  Note that a user typically <i>should not</i> call this method directly.
	 *  
	 * @param conn               A database Connection
	 * @param pstmt              A database PreparedStatement object for the translation
	 * @param bvInfo             A BindValueInfo object for the SQLTranslation
	 *                           (must NOT be null--can be empty)
	 * @param clobsUsedInQuery   A Clob list used to close the clobs acquired/used in the query
	 *   
     * @throws SQLException      Thrown if there is an error resolving value_ids 
     *                           or setting a PreparedStatement variable
     * @throws RDFException      Thrown if the input bvInfo object is invalid or if 
     *                           there are errors processing the object
	 */
	public void setBindValsInPreparedStmt(Connection conn,
			                              PreparedStatement pstmt, 
			                              OraBindValueInfo bvInfo,
			                              List<Clob> clobsUsedInQuery) 
			                              throws SQLException, 
			                                     RDFException {

		// Validates the input OraBindValueInfo object.  If there are errors
		// this method will throw an exception.
		bindValueProc.validateBindValueInfo(bvInfo);
		
		// Resolve the value_ids of the bind values against the RDF_VALUE$ table
		LogUtils.debug(CLASS_LOG_PFX + " resolving value_ids ...", logger);
		// Value ids are resolved after validation and before binding, since the values set on the
		// statement rely on them. This queries rdfValueTabName over conn.
		bvInfo.resolveValueIds(conn, this.rdfValueTabName);
		LogUtils.debug(CLASS_LOG_PFX + " ... finished resolving value_ids", logger);
		
		LogUtils.debug(CLASS_LOG_PFX + " setting SQL bind values " + bindValueProc.toString(), logger);

		// Use the ORABindValueProcesser to set the PreparedStatement bind
		// array variables
		this.bindValueProc.setSQLBindVals(conn, pstmt, bvInfo, clobsUsedInQuery);
	}

} // end class
