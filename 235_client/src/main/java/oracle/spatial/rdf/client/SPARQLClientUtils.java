/*
 * Static entry points that turn SPARQL into SQL, compile it, run SPARQL updates and analyze a
 * stored query workload for one model of an RDF network reached through a JDBC connection. Every
 * path starts from an RDFModelMetadata, which populateRDFModelMetadata fills with the model row,
 * view names, network storage form, tablespace, spatial settings and property-path settings. The
 * overloads that take a connection and a model name rebuild that metadata on each call, while the
 * overloads that take an RDFModelMetadata reuse what the caller built. sparqlToSql and
 * executeSparqlUpdate each copy the metadata into a new SQLGenContext and pass it, with an options
 * string, to TranslateEngine or UpdateEngine. The workload analysis runs sparqlToSql over many
 * queries with one shared SPMComponents, then counts what was collected and writes the counts into
 * two new tables.
 */
package oracle.spatial.rdf.client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.spatial.rdf.server.LogUtils;
import oracle.spatial.rdf.server.OraBindValueInfo;
import oracle.spatial.rdf.server.OracleDatabaseVersion;
import oracle.spatial.rdf.server.QueryUtils;
import oracle.spatial.rdf.server.RDFException;
import oracle.spatial.rdf.server.RDFLogger;
import oracle.spatial.rdf.server.SPARQLEngine;
import oracle.spatial.rdf.server.SPMComponents;
import oracle.spatial.rdf.server.SQLGenContext;
import oracle.spatial.rdf.server.TranslateEngine;
import oracle.spatial.rdf.server.URIset;
import oracle.spatial.rdf.server.UpdateEngine;
import oracle.spatial.rdf.server.parser.sparql.ParseException;

/**
 * Every field is a constant string, so the class keeps no state between calls. Each call works
 * only on the connection and metadata passed in.
 */
public final class SPARQLClientUtils {

    /**
     * Message of the RDFException that executeSparqlUpdate throws when the apply model or its
     * model name is null.
     */
    private static final String NULL_MODEL_MSG = "Model names parameter is null.";
    /**
     * Message of the RDFException that executeSparqlUpdate throws when the update text is null.
     */
    private static final String NULL_SPARQL_MSG = "SPARQL string is null or empty.";
    /**
     * Message of the RDFException that getRowSourceInfo throws when no model row matches the name.
     */
    private static final String MODEL_NOT_EXIST_MSG = "Unable to retrieve model.";
    /**
     * Prefixed to every log message written by this class.
     */
    private static final String CLASS_LOG_PFX =
        "oracle.spatial.rdf.client.SPARQLClientUtils: ";
    /**
     * Passed as the index status both to TranslateEngine.translateQueryPattern and to the
     * UpdateEngine constructor.
     */
    private static final String DEFAULT_RULES_INDEX_STATUS = "INVALID";
    /**
     * Takes three %s arguments in the order column, owner, table. For example ("PRED_NAME", "S",
     * "T") gives "Unable to read column PRED_NAME from table S.T".
     */
    private static final String UNABLE_TO_READ_ERR = "Unable to read column %s from table %s.%s";
    /**
     * Option token added to the options string. sparqlToSql adds it only when a reserved-word map
     * is given, and executeSparqlUpdate adds it whenever it is absent. Both tests are plain
     * substring matches.
     */
    private static final String REPLACE_SQL_RES_WORDS_FLAG = "REPLACE_SQL_RES_WORDS=T";
    /**
     * Option key that analyzeSPARQLWorkloadForSPM looks for to override its default insert batch
     * size of 500.
     */
    private static final String INS_BATCH_SIZE = "INS_BATCH_SIZE";

    // ############## Metadata related APIs ###############

    public static RDFModelMetadata populateRDFModelMetadata(Connection connection, String modelName,
                                                           String networkOwner,
                                                           String networkName)
        throws SQLException, RDFException {

        // Delegates with a null RDFLogger.
        return populateRDFModelMetadata(connection, modelName, networkOwner,
                                        networkName, null);

    }

    /**
     * Collects the model, network and spatial metadata needed to translate
     * SPARQL against the given model and returns it as an RDFModelMetadata.
     */
    public static RDFModelMetadata populateRDFModelMetadata(Connection connection, String modelName,
                                                           String networkOwner,
                                                           String networkName,
                                                           RDFLogger rdfLogger)
        throws SQLException, RDFException {

        // Schema and user come from sys_context on the same connection. Each is null if its query
        // returns no row.
        String currSchema = getCurrentSchema(connection, rdfLogger);
        String currUser = getCurrentUser(connection, rdfLogger);
        // The model name is upper-cased and trimmed before simpleSQLName checks it against a
        // 25-character limit, so " mymodel " is looked up as MYMODEL. A null name fails at
        // toUpperCase.
        String modelNameStr = QueryUtils.simpleSQLName(modelName.toUpperCase().trim(), 25);
        // The normalized owner and name are used for every lookup below and stored in the
        // metadata, while objNamePfx is built from the raw arguments.
        String netOwner = QueryUtils.getNetworkOwnerOrMdsys(networkOwner);
        String netName = QueryUtils.getNetworkNameOrEmptyString(networkName);
        QueryUtils.getNetworkNamePfx(netName);
        String objNamePfx = QueryUtils.validateAndGetPfxForRdfObjName(networkOwner, networkName);

        // These single-element arrays act as out-parameters. getRowSourceInfo fills slot 0 of
        // each, and the values are copied into aModel further down.
        long[] modelId = new long[1];
        String[] modelOwner = new String[1];
        String[] modelType = new String[1];
        String[] tableName = new String[1];
        String[] columnName = new String[1];
        String[] uniqueViewName = new String[1];
        String[] dupViewName = new String[1];
        boolean[] usesIMVC = new boolean[1];
        // This call throws RDFException when the model does not exist, so nothing after it runs
        // for an unknown name.
        getRowSourceInfo(connection, modelNameStr, modelId, modelOwner, modelType, tableName, columnName,
                         uniqueViewName, dupViewName, usesIMVC, netOwner, netName, rdfLogger);

        // Materialized views are looked up by the duplicate view name, which is null when the
        // model has no row in the virtual-model table.
        boolean usesMV = QueryUtils.matViewsPresentForModel(connection, dupViewName[0],
                                                            new String[]{modelNameStr}, netOwner, netName);
        String storageForm = QueryUtils.getNetworkStorageForm(connection, objNamePfx);
        String tablespace = getNetTablespace(connection, netOwner, netName, rdfLogger);
        // Always true here. buildSqlGenCtxFromRDFMdata later copies it into
        // SQLGenContext.orderColsPopulated.
        boolean orderColsPopulated = true;
        // The SVP, MVP and PCN table prefixes are derived from the model name and network name.
        // The returned map is stored in the metadata as is and later handed unchanged to each
        // SQLGenContext.
        Map spmTabColMap = QueryUtils.getSPMTabsInfo(connection, netOwner,
                                                     QueryUtils.getSvpTabPrefix(modelNameStr, netName),
                                                     QueryUtils.getMvpTabPrefix(modelNameStr, netName),
                                                     QueryUtils.getPcnTabPrefix(modelNameStr, netName));

        // The network's spatial settings are read through more out-arrays. The srid and geo values
        // end up in aModel and from there in SQLGenContext.
        boolean[] hasMatSpaIdx = new boolean[1];
        long[] srid = new long[1];
        String[] geoColumn = new String[1];
        String[] geoTolerance = new String[1];
        String[] geoDimension = new String[1];
        long[] unusedLongs = new long[2];
        String[] unusedStrings = new String[3];
        QueryUtils.getNetworkSpatialInfo(connection, hasMatSpaIdx, srid, geoColumn, geoTolerance, geoDimension,
                                         false, netOwner, netName);

        // Whether the property-path function exists, and whether it supports ranges, become the
        // lateral property-path flags of SQLGenContext.
        boolean[] ppExists = new boolean[1];
        boolean[] ppRangeEnabled = new boolean[1];
        QueryUtils.getSdoRdfPPFuncInfo(connection, ppExists, ppRangeEnabled);

        // The fields are assigned directly. Every value comes from the lookups above, so the
        // object is complete when it is returned.
        RDFModelMetadata aModel = new RDFModelMetadata();
        aModel.currSchema = currSchema;
        aModel.currUser = currUser;
        aModel.networkOwner = netOwner;
        aModel.networkName = netName;
        aModel.networkStorageForm = storageForm;
        aModel.networkTablespace = tablespace;
        aModel.orderColsPopulated = orderColsPopulated;
        aModel.srid = srid[0];
        aModel.hasMatSpaIdx = hasMatSpaIdx[0];
        aModel.geoColumn = geoColumn[0];
        aModel.geoTolerance = geoTolerance[0];
        aModel.geoDimension = geoDimension[0];
        aModel.modelName = modelNameStr;
        aModel.modelId = modelId[0];
        aModel.modelOwner = modelOwner[0];
        aModel.modelType = modelType[0];
        aModel.appTabName = tableName[0];
        aModel.tripleColName = columnName[0];
        aModel.usesIMVC = usesIMVC[0];
        aModel.usesMV = usesMV;
        aModel.spmTabColMap = spmTabColMap;
        aModel.uniqueViewName = uniqueViewName[0];
        aModel.dupViewName = dupViewName[0];
        aModel.sdoRdfPPExists = ppExists[0];
        aModel.sdoRdfPPRangeEnabled = ppRangeEnabled[0];
        LogUtils.debug(CLASS_LOG_PFX + "\nReturning RDFModelMetadata:\n" + aModel.toString(), rdfLogger);
        return aModel;
    }

    // ############## Query related APIs ###############

    public static CompiledSPARQL compileSPARQL(Connection connection, String sparql, String modelName,
                                               String options, String[] defaultGraphUris,
                                               String[] namedGraphUris, String networkOwner,
                                               String networkName, RDFLogger rdfLogger)
        throws SQLException, RDFException {
        // Passes a null SPARQLFeatureConfig through to the next overload.
        return compileSPARQL(connection, sparql, modelName, options, defaultGraphUris, namedGraphUris,
                             networkOwner, networkName, rdfLogger, null);
    }

    public static CompiledSPARQL compileSPARQL(Connection connection, String sparql, String modelName,
                                               String options, String[] defaultGraphUris,
                                               String[] namedGraphUris, String networkOwner,
                                               String networkName, RDFLogger rdfLogger,
                                               SPARQLFeatureConfig sfConfig)
        throws SQLException, RDFException {
        // Reads fresh metadata on every call. A caller compiling many queries against one model
        // can build the metadata once and use the overloads that take RDFModelMetadata.
        return compileSPARQL(sparql,
                             populateRDFModelMetadata(connection, modelName, networkOwner, networkName, rdfLogger),
                             options, defaultGraphUris, namedGraphUris, rdfLogger, sfConfig);
    }

    public static CompiledSPARQL compileSPARQL(String sparql, RDFModelMetadata aModel, String options,
                                               String[] defaultGraphUris, String[] namedGraphUris,
                                               RDFLogger rdfLogger)
        throws SQLException, RDFException {
        return compileSPARQL(sparql, aModel, options, defaultGraphUris, namedGraphUris, rdfLogger, null);
    }

    public static CompiledSPARQL compileSPARQL(String sparql, RDFModelMetadata aModel, String options,
                                               String[] defaultGraphUris, String[] namedGraphUris,
                                               RDFLogger rdfLogger, SPARQLFeatureConfig sfConfig)
        throws SQLException, RDFException {
        // Every compileSPARQL overload ends here, and the compiling itself happens in the
        // CompiledSPARQL constructor.
        return new CompiledSPARQL(sparql, aModel, options, defaultGraphUris, namedGraphUris, rdfLogger, sfConfig);
    }

    public static String sparqlToSql(Connection connection, String sparql, String modelName, String options,
                                     String[] defaultGraphUris, String[] namedGraphUris,
                                     Map<String, String> resWordsMap, String networkOwner, String networkName)
        throws SQLException, RDFException, ParseException {
        // Delegates with a null logger.
        return sparqlToSql(connection, sparql, modelName, options, defaultGraphUris, namedGraphUris,
                           resWordsMap, networkOwner, networkName, null);
    }

    public static String sparqlToSql(Connection connection, String sparql, String modelName, String options,
                                     String[] defaultGraphUris, String[] namedGraphUris,
                                     Map<String, String> resWordsMap, String networkOwner, String networkName,
                                     RDFLogger rdfLogger)
        throws SQLException, RDFException, ParseException {
        return sparqlToSql(connection, sparql, modelName, options, defaultGraphUris, namedGraphUris,
                           resWordsMap, networkOwner, networkName, rdfLogger, null);
    }

    public static String sparqlToSql(Connection connection, String sparql, String modelName, String options,
                                     String[] defaultGraphUris, String[] namedGraphUris,
                                     Map<String, String> resWordsMap, String networkOwner, String networkName,
                                     RDFLogger rdfLogger, SPARQLFeatureConfig sfConfig)
        throws SQLException, RDFException, ParseException {
        // Like the connection-based compileSPARQL, this reads the model metadata again on each
        // call.
        return sparqlToSql(connection, sparql,
                           populateRDFModelMetadata(connection, modelName, networkOwner, networkName, rdfLogger),
                           options, defaultGraphUris, namedGraphUris, resWordsMap, rdfLogger, sfConfig);
    }

    public static String sparqlToSql(Connection connection, String sparql, RDFModelMetadata aModel,
                                     String options, String[] defaultGraphUris, String[] namedGraphUris,
                                     Map<String, String> resWordsMap, RDFLogger rdfLogger)
        throws SQLException, RDFException, ParseException {
        return sparqlToSql(connection, sparql, aModel, options, defaultGraphUris, namedGraphUris,
                           resWordsMap, rdfLogger, null);
    }

    public static String sparqlToSql(Connection connection, String sparql, RDFModelMetadata aModel,
                                     String options, String[] defaultGraphUris, String[] namedGraphUris,
                                     Map<String, String> resWordsMap, RDFLogger rdfLogger,
                                     SPARQLFeatureConfig sfConfig)
        throws SQLException, RDFException, ParseException {
        // The public overloads pass neither SPMComponents nor bind-value info. In this class only
        // analyzeSPARQLWorkloadForSPM supplies SPMComponents.
        return sparqlToSql(connection, sparql, aModel, options, defaultGraphUris, namedGraphUris,
                           resWordsMap, null, rdfLogger, sfConfig, null);
    }

    /**
     * Package-private core of all sparqlToSql overloads. It builds the options string, resolves
     * the graph URIs to ids and fills a SQLGenContext from the metadata. It then returns the SQL
     * produced by TranslateEngine.translateQueryPattern. A non-null spmComponents is handed to the
     * engine, which lets the workload analysis gather clusters and sequences across many calls.
     */
    static String sparqlToSql(Connection connection, String sparql, RDFModelMetadata aModel,
                              String options, String[] defaultGraphUris, String[] namedGraphUris,
                              Map<String, String> resWordsMap, SPMComponents spmComponents,
                              RDFLogger rdfLogger, SPARQLFeatureConfig sfConfig, OraBindValueInfo bvInfo)
        throws SQLException, RDFException, ParseException {

        String networkOwner = aModel.networkOwner;
        String networkName = aModel.networkName;
        // Options that are not blank are trimmed and padded with one space on each side, so
        // "ALLOW_DUP=T" becomes " ALLOW_DUP=T ". Null or blank options leave an empty string.
        String optionsStr = "";
        if (options != null && !options.trim().isEmpty()) {
            optionsStr = " " + options.trim() + " ";
        }
        // Reserved word replacement is required whenever a mapping is supplied
        if (resWordsMap != null && !optionsStr.contains(REPLACE_SQL_RES_WORDS_FLAG)) {
            // For example, null options plus a map give "  REPLACE_SQL_RES_WORDS=T ". The test is
            // case-sensitive and runs before upper-casing, so a lower-case copy of the flag is not
            // recognized and the upper-case one is added.
            optionsStr = optionsStr + " " + REPLACE_SQL_RES_WORDS_FLAG + " ";
        }
        // A null config falls back to the default, so neither the log message nor
        // setEnabledFeaturesInCtx ever sees null.
        if (sfConfig == null) {
            sfConfig = SPARQLFeatureConfig.getDefaultConfig();
        }
        StringBuffer msg = new StringBuffer().append("\n")
            .append("----------------- sparqlToSql ----------------\n")
            .append("query=[" + sparql + "]\n")
            .append("model=[" + aModel.modelName + "]\n")
            .append("options=[" + optionsStr + "]\n")
            .append("defaultUris=").append(Arrays.toString(defaultGraphUris)).append("\n")
            .append("ngUris=[").append(Arrays.toString(namedGraphUris)).append("\n")
            .append("sfConfig=[").append("\n").append(sfConfig.toString()).append("\n]\n")
            .append("networkOwner=[").append(networkOwner).append("]\n")
            .append("networkName=[").append(networkName).append("]\n")
            .append("----------------------------------------------\n");
        LogUtils.debug(CLASS_LOG_PFX + msg.toString(), rdfLogger);

        // A new engine is created for each call. Its options are set here, before the translate
        // call at the end.
        TranslateEngine engine = new TranslateEngine(5, connection);
        engine.setOptions(optionsStr);
        String idxStatus = DEFAULT_RULES_INDEX_STATUS;
        String modelName = aModel.modelName;
        long modelId = aModel.modelId;
        String modelOwner = aModel.modelOwner;
        String modelType = aModel.modelType;
        String appTabName = aModel.appTabName;
        String tripleColName = aModel.tripleColName;
        String uniqueViewName = aModel.uniqueViewName;
        String dupViewName = aModel.dupViewName;
        boolean usesIMVC = aModel.usesIMVC;
        // upperOptions is used only for the ALLOW_DUP and RDB2RDF_METADATA checks, while the
        // engine keeps the options in their original case.
        String upperOptions = "";
        if (optionsStr != null) {
            upperOptions = optionsStr.toUpperCase();
        }
        // The view name is null unless the model type is V.
        String vmViewName = getVmViewName(aModel, upperOptions);
        int isRdfVWModel = 0;
        int[] modelTypes = {0};
        // A model of type D is handled as an RDF view model unless RDB2RDF_METADATA=T is given. In
        // that case isRdfVWModel and modelTypes[0] both become 1; otherwise both stay 0.
        if (modelType.equals("D") && !upperOptions.contains("RDB2RDF_METADATA=T")) {
            isRdfVWModel = 1;
            modelTypes[0] = 1;
        }
        // The same map instance goes both to populateGraphIds and to translateQueryPattern.
        HashMap nsMap = SPARQLEngine.setupNamespaceMap();
        long[][] defaultGraphIdsOut = new long[1][];
        long[][] namedGraphIdsOut = new long[1][];
        // Graph URIs are resolved against the network's RDF_VALUE$ table, whose name carries the
        // network prefix.
        populateGraphIds(connection, sparql, engine, nsMap, defaultGraphUris, namedGraphUris,
                         addPfxForRdfObjName("RDF_VALUE$", networkOwner, networkName),
                         defaultGraphIdsOut, namedGraphIdsOut);
        long[] dGIDs = defaultGraphIdsOut[0];
        long[] nGIDs = namedGraphIdsOut[0];
        // The call runs with no precomputed index, empty model id and model arrays, and new
        // out-buffers.
        int[] plist = null;
        String[] models = new String[1];
        models[0] = modelName;
        String precompIndexName = null;
        long precompIdxID = 0L;
        long[] dMIDs = new long[0];
        String[] dModels = new String[0];
        String[][] outStrings = new String[1][];
        int[] outInts = new int[1];
        ArrayList outList = new ArrayList<>();
        String[] outString = new String[1];
        String callMsg = "\nCalling translateQueryPattern:\n            plist=" + Arrays.toString(plist)
            + "\n            query=[" + sparql + "]\n precompIndexName=[" + precompIndexName
            + "]\n     precompIdxID=[" + precompIdxID
            + "]\n        idxStatus=[" + idxStatus + "]\n            dGIDs=" + Arrays.toString(dGIDs)
            + "\n            nGIDs=" + Arrays.toString(nGIDs) + "\n            dMIDs=" + Arrays.toString(dMIDs)
            + "\n          dModels=" + Arrays.toString(dModels) + "\n       vmViewName=[" + vmViewName
            + "]\n      model_types=" + Arrays.toString(modelTypes) + "\n     isRdfVWModel=[" + isRdfVWModel + "]";
        LogUtils.debug(CLASS_LOG_PFX + callMsg, rdfLogger);
        // The context carries the network, spatial and SPM settings of aModel. It is non-null
        // because aModel has already been dereferenced above.
        SQLGenContext ctx = buildSqlGenCtxFromRDFMdata(aModel);
        setEnabledFeaturesInCtx(sfConfig, ctx);
        // Bind-value info is attached for this call only. Every public overload passes null.
        ctx.bvInfo = bvInfo;
        return engine.translateQueryPattern(plist, sparql, models, precompIndexName, precompIdxID, idxStatus,
                                            dGIDs, nGIDs, dMIDs, dModels, nsMap, vmViewName, outStrings, outInts,
                                            outList, outString, modelTypes, isRdfVWModel, resWordsMap,
                                            spmComponents, ctx, networkOwner, networkName);
    }

    // ############## Update related APIs ###############

    public static boolean executeSparqlUpdate(Connection connection, String sparqlUpdate, String applyModelName,
                                              String sourceModelName, String options, String extraOptions,
                                              String networkOwner, String networkName)
        throws SQLException, RDFException, ParseException {
        return executeSparqlUpdate(connection, sparqlUpdate, applyModelName, sourceModelName, options,
                                   extraOptions, networkOwner, networkName, null);
    }

    public static boolean executeSparqlUpdate(Connection connection, String sparqlUpdate, String applyModelName,
                                              String sourceModelName, String options, String extraOptions,
                                              String networkOwner, String networkName, RDFLogger rdfLogger)
        throws SQLException, RDFException, ParseException {
        return executeSparqlUpdate(connection, sparqlUpdate, applyModelName, sourceModelName, options,
                                   extraOptions, networkOwner, networkName, rdfLogger, null);
    }

    public static boolean executeSparqlUpdate(Connection connection, String sparqlUpdate, String applyModelName,
                                              String sourceModelName, String options, String extraOptions,
                                              String networkOwner, String networkName, RDFLogger rdfLogger,
                                              Observable observable)
        throws SQLException, RDFException, ParseException {
        // Both models are resolved with the same network owner and name, so through this overload
        // the source model must live in the same network as the apply model.
        RDFModelMetadata applyModel =
            populateRDFModelMetadata(connection, applyModelName, networkOwner, networkName, rdfLogger);
        RDFModelMetadata sourceModel = null;
        if (sourceModelName != null) {
            // Source metadata is read only when a source model name is given.
            sourceModel = populateRDFModelMetadata(connection, sourceModelName, networkOwner, networkName, rdfLogger);
        }
        return executeSparqlUpdate(connection, sparqlUpdate, applyModel, sourceModel, options, extraOptions,
                                   rdfLogger, observable);
    }

    public static boolean executeSparqlUpdate(Connection connection, String sparqlUpdate,
                                              RDFModelMetadata applyModel, RDFModelMetadata sourceModel,
                                              String options, String extraOptions, RDFLogger rdfLogger)
        throws SQLException, RDFException, ParseException {
        // Delegates with a null Observable.
        return executeSparqlUpdate(connection, sparqlUpdate, applyModel, sourceModel, options, extraOptions,
                                   rdfLogger, null);
    }

    public static boolean executeSparqlUpdate(Connection connection, String sparqlUpdate,
                                              RDFModelMetadata applyModel, RDFModelMetadata sourceModel,
                                              String options, String extraOptions, RDFLogger rdfLogger,
                                              Observable observable)
        throws SQLException, RDFException, ParseException {
        // A null apply model or model name skips the whole body and ends in the RDFException at
        // the bottom. The null check on the update text runs only after this test.
        if (applyModel != null && applyModel.modelName != null) {
            if (sparqlUpdate == null) {
                throw new RDFException(NULL_SPARQL_MSG);
            }
            String networkOwner = applyModel.networkOwner;
            String networkName = applyModel.networkName;
            // startTime, metadataTime, initTime and endTime split the logged durations into three
            // spans: metadata, engine setup and execution. With prebuilt metadata, the first span
            // covers only the local copying.
            long startTime = System.currentTimeMillis();
            LogUtils.debug(CLASS_LOG_PFX + "SPARQL update params: network owner [" + networkOwner
                           + "], network name [" + networkName + "], model [" + applyModel.modelName + "]",
                           rdfLogger);
            LogUtils.debug(CLASS_LOG_PFX + "SPARQL update: " + sparqlUpdate, rdfLogger);
            String applyModelName = applyModel.modelName;
            // Without a separate source model the apply model is queried as well
            RDFModelMetadata queryModel = applyModel;
            if (sourceModel != null) {
                queryModel = sourceModel;
            }
            String queryModelName = queryModel.modelName;
            LogUtils.debug(CLASS_LOG_PFX + "getting row source info for apply model", rdfLogger);
            long applyModelId = applyModel.modelId;
            String applyModelOwner = applyModel.modelOwner;
            String applyModelType = applyModel.modelType;
            String applyAppTabName = applyModel.appTabName;
            String applyTripleColName = applyModel.tripleColName;
            String applyUniqueViewName = applyModel.uniqueViewName;
            String applyDupViewName = applyModel.dupViewName;
            boolean applyUsesIMVC = applyModel.usesIMVC;
            long queryModelId = queryModel.modelId;
            String queryModelOwner = queryModel.modelOwner;
            String queryModelType = queryModel.modelType;
            String queryAppTabName = queryModel.appTabName;
            String queryTripleColName = queryModel.tripleColName;
            String queryUniqueViewName = queryModel.uniqueViewName;
            String queryDupViewName = queryModel.dupViewName;
            boolean queryUsesIMVC = queryModel.usesIMVC;
            // Unlike sparqlToSql, the whole options string is upper-cased here and padded without
            // trimming, so "allow_dup=t" becomes " ALLOW_DUP=T ".
            String optionsStr = "";
            if (options != null) {
                optionsStr = " " + options.toUpperCase() + " ";
            }
            // The reserved-word flag is added whenever it is absent, so every update asks for
            // reserved-word replacement. sparqlToSql asks for it only when a map is given.
            if (!optionsStr.contains(REPLACE_SQL_RES_WORDS_FLAG)) {
                optionsStr = optionsStr + " " + REPLACE_SQL_RES_WORDS_FLAG + " ";
            }
            String extraOptionsStr = "";
            // Extra options go to the engine unchanged, and null becomes an empty string.
            if (extraOptions != null) {
                extraOptionsStr = extraOptions;
            }
            // The view name and the type-D test come from the query model. With a source model,
            // the query side therefore follows the source, while the table and column to change
            // come from the apply model.
            String vmViewName = getVmViewName(queryModel, optionsStr);
            int isRdfVWModel = 0;
            if (queryModelType.equals("D") && !optionsStr.contains("RDB2RDF_METADATA=T")) {
                isRdfVWModel = 1;
            }
            // Tablespace, schema and user are taken from the apply model, which is the model being
            // changed.
            String networkTablespace = applyModel.networkTablespace;
            String currSchema = applyModel.currSchema;
            String currUser = applyModel.currUser;
            long metadataTime = System.currentTimeMillis();
            LogUtils.debug(CLASS_LOG_PFX + "time to get metadata information (ms): "
                           + (metadataTime - startTime), rdfLogger);
            // The generation context is built from the query model, not the apply model.
            SQLGenContext ctx = buildSqlGenCtxFromRDFMdata(queryModel);
            // The engine receives the apply model's identity, table and column. It also gets the
            // query model's name as its only model, no precomputed index, and the observable,
            // which may be null.
            UpdateEngine engine = new UpdateEngine(connection, applyModelName, applyModelId, applyModelOwner,
                                                   applyAppTabName, applyTripleColName,
                                                   new String[]{queryModelName}, null, 0L,
                                                   DEFAULT_RULES_INDEX_STATUS, vmViewName, isRdfVWModel,
                                                   optionsStr, extraOptionsStr, currSchema, currUser,
                                                   networkTablespace, 0, true, ctx, observable,
                                                   networkOwner, networkName);
            long initTime = System.currentTimeMillis();
            LogUtils.debug(CLASS_LOG_PFX + "Time to initialize update engine (ms): "
                           + (initTime - metadataTime), rdfLogger);
            // Any failure surfaces as an exception from doUpdate. No path returns false, so the
            // method returns true whenever it returns at all.
            engine.doUpdate(sparqlUpdate);
            long endTime = System.currentTimeMillis();
            LogUtils.debug(CLASS_LOG_PFX + "Time to execute SPARQL update (ms): "
                           + (endTime - initTime), rdfLogger);
            LogUtils.debug(CLASS_LOG_PFX + "Total time for SPARQL update (ms): "
                           + (endTime - startTime), rdfLogger);
            return true;
        }
        throw new RDFException(NULL_MODEL_MSG);
    }

    // ############## Helpers ###############

    /**
     * Returns the qualified view of a virtual model, choosing the duplicate
     * view when ALLOW_DUP=T is requested, or null for other model types.
     */
    private static String getVmViewName(RDFModelMetadata aModel, String upperOptions) throws SQLException {
        String vmViewName = null;
        if (aModel.modelType.equals("V")) {
            if (upperOptions.contains("ALLOW_DUP=T")) {
                // The ALLOW_DUP=T test is case-sensitive, and both callers pass an upper-cased
                // options string. The owner is prepended as is, so owner OWN and view DV give
                // "OWN.DV".
                vmViewName = aModel.networkOwner + "." + QueryUtils.simpleSQLName(aModel.dupViewName, 128);
            } else {
                vmViewName = aModel.networkOwner + "." + QueryUtils.simpleSQLName(aModel.uniqueViewName, 128);
            }
        }
        return vmViewName;
    }

    /**
     * Reads one model row joined with its virtual-model info and writes the fields into slot 0 of
     * the out-arrays. Throws RDFException when the name matches no row.
     */
    private static void getRowSourceInfo(Connection connection, String modelName, long[] modelId,
                                         String[] modelOwner, String[] modelType, String[] tableName,
                                         String[] columnName, String[] uniqueViewName, String[] dupViewName,
                                         boolean[] usesIMVC, String networkOwner, String networkName,
                                         RDFLogger rdfLogger)
        throws SQLException, RDFException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Both dictionary table names carry the network prefix from addPfxForRdfObjName.
            String modelTable = addPfxForRdfObjName("RDF_MODEL$", networkOwner, networkName);
            String vmodelTable = addPfxForRdfObjName("SEM_VMODEL_INFO", networkOwner, networkName);
            OracleDatabaseVersion version = QueryUtils.getDatabaseVersion(connection);
            String inmemoryCol = "";
            // The inmemory column is selected only from 18c on. Otherwise the query returns seven
            // columns and usesIMVC stays false.
            if (version.isCompatible(OracleDatabaseVersion.V_18c)) {
                inmemoryCol = ", m.inmemory ";
            }
            String sql = "SELECT m.model_id, m.owner, m.model_type, m.table_name, m.column_name, v.unique_view_name, v.duplicate_view_name "
                + inmemoryCol + "FROM " + modelTable + " m, " + vmodelTable
                + " v WHERE m.model_name = v.virtual_model_name(+) AND m.model_name = ?";
            ps = connection.prepareStatement(sql);
            // The model name is bound as a parameter; only the prefixed table names are
            // concatenated.
            ps.setString(1, modelName);
            LogUtils.debug(CLASS_LOG_PFX + "RowSourceInfo SQL: " + sql, rdfLogger);
            rs = ps.executeQuery();
            if (!rs.next()) {
                LogUtils.error(CLASS_LOG_PFX + "Unable to find model: " + modelName, rdfLogger);
                throw new RDFException(MODEL_NOT_EXIST_MSG);
            }
            modelId[0] = rs.getLong(1);
            modelOwner[0] = rs.getString(2);
            modelType[0] = rs.getString(3);
            tableName[0] = rs.getString(4);
            columnName[0] = rs.getString(5);
            uniqueViewName[0] = rs.getString(6);
            dupViewName[0] = rs.getString(7);
            usesIMVC[0] = false;
            if (version.isCompatible(OracleDatabaseVersion.V_18c)) {
                // Only the exact string T counts as true; null or any other value gives false.
                usesIMVC[0] = "T".equals(rs.getString(8));
            }
            String info = "\n---------------- Row Source Info -----------------\n   modelName=[" + modelName
                + "]\n     modelId=[" + modelId[0] + "]\n  modelOwner=[" + modelOwner[0]
                + "]\n   modelType=[" + modelType[0] + "]\n   tableName=[" + tableName[0]
                + "]\n  columnName=[" + columnName[0] + "]\n    usesIMVC=[" + usesIMVC[0]
                + "]\nvmUniqueView=[" + uniqueViewName[0]
                + "]\n   vmDupView=[" + dupViewName[0] + "]\n--------------------------------------------------";
            LogUtils.debug(CLASS_LOG_PFX + info, rdfLogger);
        } finally {
            // Close failures are only logged, so a close error does not replace an exception
            // thrown from the try block.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing rs:" + e.getMessage(), rdfLogger);
            }
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing ps:" + e.getMessage(), rdfLogger);
            }
        }
    }

    /**
     * Resolves the default and named graph URIs of the query to their value
     * ids; unresolved graphs get id 0.
     */
    private static void populateGraphIds(Connection connection, String sparql, TranslateEngine engine,
                                         HashMap nsMap, String[] defaultGraphUris, String[] namedGraphUris,
                                         String valueTable, long[][] defaultGraphIdsOut,
                                         long[][] namedGraphIdsOut)
        throws SQLException, RDFException, ParseException {
        // Each URI is wrapped in angle brackets. getSources then receives the lists themselves,
        // and the loops below read the lists as they stand after that call.
        List<String> defaultGraphs = new ArrayList<>();
        if (defaultGraphUris != null) {
            for (int i = 0; i < defaultGraphUris.length; i++) {
                defaultGraphs.add("<" + defaultGraphUris[i] + ">");
            }
        }
        List<String> namedGraphs = new ArrayList<>();
        if (namedGraphUris != null) {
            for (int i = 0; i < namedGraphUris.length; i++) {
                namedGraphs.add("<" + namedGraphUris[i] + ">");
            }
        }
        engine.getSources(sparql, nsMap, defaultGraphs, namedGraphs);
        URIset uriSet = new URIset();
        // Brackets are stripped by dropping the first and last character, so every entry must be
        // at least two characters long; "<g1>" is stored as g1. URIs from both lists go into one
        // URIset and are resolved in a single call.
        for (String uri : defaultGraphs) {
            uriSet.put(uri.substring(1, uri.length() - 1));
        }
        for (String uri : namedGraphs) {
            uriSet.put(uri.substring(1, uri.length() - 1));
        }
        uriSet.resolve(connection, valueTable);
        // Ids keep the order of the lists, and a URI with no id yields 0. For example, [<a>, <b>]
        // with only a resolved, to 42, gives {42, 0}. A non-numeric id would throw
        // NumberFormatException from parseLong.
        long[] defaultGraphIds = new long[defaultGraphs.size()];
        int idx = 0;
        for (String uri : defaultGraphs) {
            String id = uriSet.get(uri.substring(1, uri.length() - 1));
            if (id != null) {
                defaultGraphIds[idx] = Long.parseLong(id);
            } else {
                defaultGraphIds[idx] = 0L;
            }
            idx++;
        }
        long[] namedGraphIds = new long[namedGraphs.size()];
        int namedIdx = 0;
        for (String uri : namedGraphs) {
            String id = uriSet.get(uri.substring(1, uri.length() - 1));
            if (id != null) {
                namedGraphIds[namedIdx] = Long.parseLong(id);
            } else {
                namedGraphIds[namedIdx] = 0L;
            }
            namedIdx++;
        }
        // Results leave through slot 0 of the two out-arrays, which the caller passes as new
        // one-element arrays.
        defaultGraphIdsOut[0] = defaultGraphIds;
        namedGraphIdsOut[0] = namedGraphIds;
    }

    /**
     * Returns the session's current_schema from sys_context, or null when the query returns no
     * row.
     */
    private static String getCurrentSchema(Connection connection, RDFLogger rdfLogger) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        String schema = null;
        try {
            String sql = "select sys_context('userenv','current_schema') from sys.dual";
            stmt = connection.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                schema = rs.getString(1);
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing rs:" + e.getMessage(), rdfLogger);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing stmt:" + e.getMessage(), rdfLogger);
            }
        }
        return schema;
    }

    /**
     * Returns the session's current_user from sys_context, or null when the query returns no row.
     */
    private static String getCurrentUser(Connection connection, RDFLogger rdfLogger) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        String user = null;
        try {
            String sql = "select sys_context('userenv','current_user') from sys.dual";
            stmt = connection.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                user = rs.getString(1);
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing rs:" + e.getMessage(), rdfLogger);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing stmt:" + e.getMessage(), rdfLogger);
            }
        }
        return user;
    }

    private static String getNetTablespace(Connection connection, String networkOwner, String networkName,
                                           RDFLogger rdfLogger)
        throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The table looked up is the network prefix followed by RDF_VALUE$, owned by the
        // normalized network owner.
        String valueTable = QueryUtils.getNetworkNamePfx(networkName) + "RDF_VALUE$";
        String owner = QueryUtils.getNetworkOwnerOrMdsys(networkOwner);
        try {
            ps = connection.prepareStatement("select /*+ result_cache dynamic_sampling(0) parallel(1) */ tablespace_name from sys.all_tables where table_name=? and owner=?");
            ps.setString(1, valueTable);
            // Enclosing quotes are removed because the data dictionary stores owner names without
            // them.
            ps.setString(2, QueryUtils.checkRemoveEnclosingQuotes(owner));
            rs = ps.executeQuery();
            String tablespace = null;
            if (rs.next()) {
                tablespace = rs.getString(1);
            }
            // When no row matches, null is passed on to enquoteNameSQLName.
            return QueryUtils.enquoteNameSQLName(tablespace);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing rs:" + e.getMessage(), rdfLogger);
            }
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing ps:" + e.getMessage(), rdfLogger);
            }
        }
    }

    /**
     * Builds the validated network prefix followed by objName, which is checked against a
     * 30-character limit. Used here for RDF_MODEL$, SEM_VMODEL_INFO and RDF_VALUE$.
     */
    static String addPfxForRdfObjName(String objName, String networkOwner, String networkName) throws SQLException {
        String pfx = QueryUtils.validateAndGetPfxForRdfObjName(networkOwner, networkName);
        return pfx + QueryUtils.simpleSQLName(objName, 30);
    }

    /**
     * Copies the metadata fields that SQL generation needs into a new SQLGenContext. Null metadata
     * yields a null context.
     */
    private static SQLGenContext buildSqlGenCtxFromRDFMdata(RDFModelMetadata aModel) {
        SQLGenContext ctx = null;
        if (aModel != null) {
            ctx = new SQLGenContext();
            ctx.clnNetworkOwner = aModel.networkOwner;
            ctx.clnNetworkName = aModel.networkName;
            ctx.networkStorageForm = aModel.networkStorageForm;
            ctx.orderColsPopulated = aModel.orderColsPopulated;
            ctx.srid = aModel.srid;
            ctx.matSpaIdx = aModel.hasMatSpaIdx;
            ctx.geoColumn = aModel.geoColumn;
            ctx.geoTolerance = aModel.geoTolerance;
            ctx.geoDimension = aModel.geoDimension;
            // The bit value 8 is OR-ed into contextFlags when usesIMVC or usesMV is true. Other
            // bits are left as they were.
            if (aModel.usesIMVC || aModel.usesMV) {
                ctx.contextFlags |= 8;
            }
            ctx.spmTabColMap = aModel.spmTabColMap;
            ctx.lateralPPOptEnabled = aModel.sdoRdfPPExists;
            ctx.lateralPPRangeOptEnabled = aModel.sdoRdfPPRangeEnabled;
            // Marks the context as filled from model metadata.
            ctx.setModelMetadataInited(true);
        }
        return ctx;
    }

    /**
     * Copies only these two switches. ctx must be non-null, which holds in sparqlToSql because
     * aModel is never null there.
     */
    private static void setEnabledFeaturesInCtx(SPARQLFeatureConfig sfConfig, SQLGenContext ctx) {
        ctx.udfEnabled = sfConfig.udfEnabled;
        ctx.overloadedServiceEnabled = sfConfig.overloadedServiceEnabled;
    }

    // ############## SPM workload analysis ###############

    /**
     * Translates every SPARQL query stored in the given column, counts the
     * resulting SVP clusters and PCN sequences and writes the counts into
     * result tables named after the given prefix.
     */
    public static void analyzeSPARQLWorkloadForSPM(Connection connection, String queryTabOwner,
                                                   String queryTabName, String queryColName,
                                                   String statsTabOwner, String statsTabName,
                                                   String resultTabPfx, String modelName, String options,
                                                   String networkOwner, String networkName, RDFLogger rdfLogger)
        throws SQLException, RDFException, ParseException {
        // Both read phases reuse ps and rs. Each phase's finally block closes them before the next
        // phase reassigns them.
        PreparedStatement ps = null;
        ResultSet rs = null;
        String queryOwner;
        String queryTable;
        String queryColumn;
        String statsOwner;
        String statsTable;
        String resultPfx;
        try {
            // Every name is validated before being concatenated into SQL. The prefix allows 124
            // characters, four fewer than the others, which leaves room for the "_SVP" or "_PCN"
            // suffix that populateResultsTable adds: 124 + 4 = 128.
            queryOwner = QueryUtils.validateSQLName(queryTabOwner, false, 128);
            queryTable = QueryUtils.validateSQLName(queryTabName, false, 128);
            queryColumn = QueryUtils.validateSQLName(queryColName, false, 128);
            statsOwner = QueryUtils.validateSQLName(statsTabOwner, false, 128);
            statsTable = QueryUtils.validateSQLName(statsTabName, false, 128);
            resultPfx = QueryUtils.validateSQLName(resultTabPfx, true, 124);
        } catch (SQLException e) {
            throw e;
        }
        String querySql = "SELECT " + queryColumn + " FROM " + queryOwner + "." + queryTable;
        // One SPMComponents and one reserved-word map are shared by all queries, so clusters and
        // sequences build up across the whole workload.
        SPMComponents spmComponents = new SPMComponents();
        HashMap<String, String> resWordsMap = new HashMap<>();
        // Metadata is read once and reused for every query in the column.
        RDFModelMetadata aModel = populateRDFModelMetadata(connection, modelName, networkOwner, networkName,
                                                           rdfLogger);
        try {
            ps = connection.prepareStatement(querySql);
            rs = ps.executeQuery();
            // queryNum counts from 1 and identifies the failing query in the error message.
            int queryNum = 1;
            while (rs.next()) {
                String sparql = rs.getString(1);
                try {
                    // The generated SQL is discarded; only what the translation adds to
                    // spmComponents is used. Each query is translated with no graph URIs, the
                    // caller's options and the default feature config.
                    sparqlToSql(connection, sparql, aModel, options, new String[0], new String[0], resWordsMap,
                                spmComponents, rdfLogger, null, null);
                } catch (RDFException e) {
                    // An RDFException is rethrown with the query number and text. A SQLException
                    // thrown during translation instead reaches the outer catch and is reported as
                    // a failure to read the query column.
                    String errMsg = "Error with query number " + queryNum + "\nQuery: " + sparql + "\nError: "
                        + ((Object) e).getClass().toString() + ": " + e.getMessage();
                    throw new RDFException(errMsg, e);
                }
                queryNum++;
                LogUtils.debug(CLASS_LOG_PFX + "SPARQL:" + sparql, rdfLogger);
                LogUtils.debug(CLASS_LOG_PFX + "svpClusters:" + spmComponents.getSvpClusters(), rdfLogger);
            }
        } catch (SQLException e) {
            String errMsg = String.format(UNABLE_TO_READ_ERR, queryColumn, queryOwner, queryTable);
            throw new RDFException(errMsg, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing rs:" + e.getMessage(), rdfLogger);
            }
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing ps:" + e.getMessage(), rdfLogger);
            }
        }

        // Multi-valued predicates are excluded from SVP clusters
        String predSql = "SELECT PRED_NAME FROM " + statsOwner + "." + statsTable + " WHERE max_cnt > 1";
        // Holds the predicate names whose max_cnt in the stats table exceeds 1. A predicate
        // missing from that table counts as single-valued.
        Set<String> multiValuedPreds = new HashSet<>();
        try {
            ps = connection.prepareStatement(predSql);
            rs = ps.executeQuery();
            while (rs.next()) {
                String pred = rs.getString(1);
                multiValuedPreds.add(pred);
                LogUtils.debug(CLASS_LOG_PFX + "Pred with max_cnt > 1:" + pred, rdfLogger);
            }
        } catch (SQLException e) {
            String errMsg = String.format(UNABLE_TO_READ_ERR, "PRED_NAME", statsOwner, statsTable);
            throw new RDFException(errMsg, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing rs:" + e.getMessage(), rdfLogger);
            }
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing ps:" + e.getMessage(), rdfLogger);
            }
        }

        // Count every subset of two or more predicates of each cluster
        HashMap<SortedSet<String>, Integer> clusterCounts = new HashMap<>();
        // Unchecked cast: getSvpClusters is treated as a list of predicate-name lists.
        for (List<String> cluster : (List<List<String>>) (List) spmComponents.getSvpClusters()) {
            List<String> singleValued = new ArrayList<>();
            for (String pred : cluster) {
                if (!multiValuedPreds.contains(pred)) {
                    singleValued.add(pred);
                }
            }
            // A cluster with fewer than two single-valued predicates adds nothing.
            int size = singleValued.size();
            if (size > 1) {
                // With n predicates, all 2^n bit masks are tried and only subsets of two or more
                // are kept, 2^n - n - 1 in total. For example, [a, b, c] gives 8 masks and counts
                // {a,b}, {a,c}, {b,c} and {a,b,c}.
                long numSubsets = (long) Math.pow(2.0, size);
                for (long mask = 0L; mask < numSubsets; mask += 1L) {
                    // A TreeSet key makes order irrelevant, so the clusters [b, a] and [a, b] both
                    // add to the key {a, b}.
                    SortedSet<String> subset = new TreeSet<>();
                    for (int i = 0; i < size; i++) {
                        if ((mask & 1L << i) > 0L) {
                            subset.add(singleValued.get(i));
                        }
                    }
                    if (subset.size() > 1) {
                        if (!clusterCounts.containsKey(subset)) {
                            clusterCounts.put(subset, 1);
                        } else {
                            clusterCounts.put(subset, clusterCounts.get(subset).intValue() + 1);
                        }
                    }
                }
            }
        }
        LogUtils.debug(CLASS_LOG_PFX + "svpClusters updated:" + spmComponents.getSvpClusters(), rdfLogger);
        LogUtils.debug(CLASS_LOG_PFX + "Count Clusters:" + clusterCounts, rdfLogger);

        // This default number of rows per executeBatch call applies unless INS_BATCH_SIZE
        // overrides it.
        int batchSize = 500;
        // This only scans the options; null options keep the default batch size. The first
        // token that contains INS_BATCH_SIZE wins. The value is the text after the first '=', so a
        // token with no '=' throws ArrayIndexOutOfBoundsException instead of the RDFException
        // below.
        String[] optionTokens = options == null ? new String[0] : options.split(" ");
        int numTokens = optionTokens.length;
        int tokenIdx = 0;
        while (tokenIdx < numTokens) {
            String token = optionTokens[tokenIdx];
            if (!token.contains(INS_BATCH_SIZE)) {
                tokenIdx++;
                continue;
            }
            // For example, "INS_BATCH_SIZE=200" sets 200, while a non-numeric value becomes an
            // RDFException.
            String value = token.split("=")[1];
            try {
                batchSize = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                String errMsg = "Invalid INS_BATCH_SIZE option value: " + value;
                throw new RDFException(errMsg, e);
            }
            break;
        }
        // SVP counts go to the table <prefix>_SVP with key column svp_cluster.
        populateResultsTable(connection, resultPfx, clusterCounts, "SVP", batchSize, rdfLogger);

        // Sequences are counted as whole lists, so order matters: [p, q] and [q, p] are separate
        // keys.
        HashMap<List<String>, Integer> sequenceCounts = new HashMap<>();
        for (List<String> sequence : (List<List<String>>) (List) spmComponents.getPcnSequences()) {
            if (!sequenceCounts.containsKey(sequence)) {
                sequenceCounts.put(sequence, 1);
                continue;
            }
            sequenceCounts.put(sequence, sequenceCounts.get(sequence).intValue() + 1);
        }
        LogUtils.debug(CLASS_LOG_PFX + "Count Sequences:" + sequenceCounts, rdfLogger);
        // PCN counts go to <prefix>_PCN. The SVP table has already been created and filled by
        // then, so a failure here leaves it in place.
        populateResultsTable(connection, resultPfx, sequenceCounts, "PCN", batchSize, rdfLogger);
    }

    /**
     * Creates a two-column table for one kind of count and inserts one row per map entry, in
     * batches.
     */
    private static void populateResultsTable(Connection connection, String resultPfx,
                                             HashMap<? extends Collection<String>, Integer> counts,
                                             String kind, int batchSize, RDFLogger rdfLogger)
        throws SQLException, RDFException, ParseException {
        Statement stmt = null;
        PreparedStatement ps = null;
        // Any kind other than "SVP" selects the PCN table suffix and key column.
        String suffix = kind.equals("SVP") ? "SVP" : "PCN";
        String tableName = resultPfx + "_" + suffix;
        String keyColumn = kind.equals("SVP") ? "svp_cluster" : "pcn_sequence";
        // Keys are stored in a varchar2(4000) column. The CREATE fails when the table already
        // exists, and that error code is turned into an RDFException below.
        String createSql = "CREATE TABLE " + tableName + "(" + keyColumn + " varchar2(4000), occ_count number)";
        try {
            stmt = connection.createStatement();
            stmt.executeUpdate(createSql);
            String insertSql = "INSERT INTO " + tableName + " VALUES (?, ?)";
            LogUtils.debug(CLASS_LOG_PFX + "Insert statement:" + insertSql, rdfLogger);
            ps = connection.prepareStatement(insertSql);
            int size = counts.size();
            Iterator<? extends Map.Entry<? extends Collection<String>, Integer>> iterator =
                counts.entrySet().iterator();
            int rowNum = 0;
            while (iterator.hasNext()) {
                Map.Entry<? extends Collection<String>, Integer> entry = iterator.next();
                int count = entry.getValue();
                // Each key collection is joined with commas in its iteration order, so {a, b} is
                // stored as "a,b"; a TreeSet key gives sorted names.
                ps.setString(1, String.join(",", entry.getKey()));
                ps.setInt(2, count);
                ps.addBatch();
                // With batchSize 500 and 1200 entries, a batch runs at rowNum 500 (rows 0 to 500,
                // 501 rows), at 1000 (500 rows) and at the last row, 1199 (199 rows). An empty map
                // inserts nothing and leaves an empty table.
                if (rowNum != 0 && rowNum % batchSize == 0 || rowNum == size - 1) {
                    ps.executeBatch();
                }
                rowNum++;
            }
        } catch (SQLException e) {
            // ORA-00955: name is already used by an existing object
            if (e.getErrorCode() == 955) {
                String errMsg = tableName + " already exists. Drop this table or use a different name.";
                throw new RDFException(errMsg, e);
            }
            // Every other SQL error propagates unchanged.
            throw e;
        } finally {
            // Each close is tried separately, so a failure closing the statement still lets the
            // prepared statement be closed.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing stmt:" + e.getMessage(), rdfLogger);
            }
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
                LogUtils.warn(CLASS_LOG_PFX + "Exception found closing ps:" + e.getMessage(), rdfLogger);
            }
        }
    }
}
