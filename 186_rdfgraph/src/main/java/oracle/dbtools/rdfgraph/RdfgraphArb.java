/*
 * Defines string constants that name entries of one resource bundle, plus static lookups that turn
 * those keys into localized text, images, icons, integers or formatted messages. Each static
 * method forwards to the single RdfgraphArb object held in INSTANCE. That object is built once
 * during class initialization and receives the bundle name and this class's loader through the
 * MessagesBase constructor. No setup call is needed, because class initialization creates INSTANCE
 * before any static method body can run. The key constants carry no behavior of their own; their
 * values are the exact strings looked up in the bundle.
 */
package oracle.dbtools.rdfgraph;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message keys and lookup helpers for the RDF graph extension.
 * <P>
 * The lookups delegate to a single shared instance backed by the
 * resource bundle named by {@link #BUNDLE_NAME}.
*/
public class RdfgraphArb extends MessagesBase {

    /**
     * Class-prefixed keys are written as the prefix, a dot, then the rest; the Java name swaps
     * that dot for an underscore because identifiers cannot contain dots. Here
     * AddDatatypeIndexActionDialog_ADD_DATATYPE_INDEX maps to
     * "AddDatatypeIndexActionDialog.ADD_DATATYPE_INDEX". Each field is a static final String set
     * from a literal, which makes it a compile-time constant that other classes inline. Editing a
     * value here therefore reaches a caller only after that caller is recompiled too.
     */
    public static final String AddDatatypeIndexActionDialog_ADD_DATATYPE_INDEX = "AddDatatypeIndexActionDialog.ADD_DATATYPE_INDEX";
    /**
     * The trailing underscore is part of the key, so "BulkLoadFromStagingActionDialog.DEBUG_" and
     * a key without the final underscore would be two separate bundle entries; keep the value
     * exactly in step with the bundle.
     */
    public static final String BulkLoadFromStagingActionDialog_DEBUG_ = "BulkLoadFromStagingActionDialog.DEBUG_";
    public static final String AddRuleActionDialog_ANTECEDENTS = "AddRuleActionDialog.ANTECEDENTS";
    public static final String RenameEntailmentActionDialog_OLD_ENTAILMENT_NAME = "RenameEntailmentActionDialog.OLD_ENTAILMENT_NAME";
    public static final String CreateRulebaseActionDialog_RULEBASE_NAME = "CreateRulebaseActionDialog.RULEBASE_NAME";
    public static final String AnalyzeModelActionDialog_ANALYZE_MODEL = "AnalyzeModelActionDialog.ANALYZE_MODEL";
    public static final String RDFModelWizardAction_BULK_LOADING_INTO_MODEL = "RDFModelWizardAction.BULK_LOADING_INTO_MODEL";
    public static final String RDFModelBulkLoadWizardPanel_SDO_RDF_TRIPLE_S_COLUMN_ = "RDFModelBulkLoadWizardPanel.SDO_RDF_TRIPLE_S_COLUMN_";
    public static final String RDFModelBulkLoadWizardPanel_RDF_MODEL_TABLESPACE_ = "RDFModelBulkLoadWizardPanel.RDF_MODEL_TABLESPACE_";
    /**
     * Keys without a class prefix, such as OWNER, use the field name unchanged as their value.
     * They stay distinct from prefixed keys with the same tail: OWNER looks up "OWNER" while
     * RDFViewSourceTableModel_OWNER looks up "RDFViewSourceTableModel.OWNER", so each can hold its
     * own text.
     */
    public static final String OWNER = "OWNER";
    public static final String PurgeUnusedValuesActionDialog_EXTRA_FLAGS = "PurgeUnusedValuesActionDialog.EXTRA_FLAGS";
    public static final String CreateSemanticNetworkActionDialog_CREATE_SEMANTIC_NETWORK = "CreateSemanticNetworkActionDialog.CREATE_SEMANTIC_NETWORK";
    public static final String AlterIndexOnModelActionDialog_ALTER_INDEX_ON_MODEL = "AlterIndexOnModelActionDialog.ALTER_INDEX_ON_MODEL";
    public static final String LoadRDFStagingExternalActionDialog_INPUT_FORMAT = "LoadRDFStagingExternalActionDialog.INPUT_FORMAT";
    public static final String AddRuleActionDialog_RULE_NAME = "AddRuleActionDialog.RULE_NAME";
    /**
     * MODEL_NAME ("MODEL_NAME") and CreateRDFViewDMAction_MODEL_NAME
     * ("CreateRDFViewDMAction.MODEL_NAME") name two different bundle entries. Picking the wrong
     * constant returns the other entry's text rather than failing at compile time.
     */
    public static final String MODEL_NAME = "MODEL_NAME";
    /**
     * START_COMMENT_ here and END_COMMENT_ further down are separate keys, each keeping its
     * trailing underscore in the value.
     */
    public static final String START_COMMENT_ = "START_COMMENT_";
    public static final String BULK_LOAD_MODEL_FROM_STAGING_TABLE = "BULK_LOAD_MODEL_FROM_STAGING_TABLE";
    public static final String TableSearchAndSelectActionControl_SEARCH_ = "TableSearchAndSelectActionControl.SEARCH_";
    public static final String PREDICATE = "PREDICATE";
    public static final String LoadRDFStagingExternalActionDialog_LOG_DIRECTORY_ = "LoadRDFStagingExternalActionDialog.LOG_DIRECTORY_";
    public static final String SetupSemanticNetworkActionDialog_FROM_19C_NOTE = "SetupSemanticNetworkActionDialog.FROM_19C_NOTE";
    public static final String OPTIONS = "OPTIONS";
    public static final String DropEntailmentActionDialog_DROP_ENTAILMENT = "DropEntailmentActionDialog.DROP_ENTAILMENT";
    public static final String SearchShuttleControl_AVAILABLE_SOURCES_DC_TO_ADD_ = "SearchShuttleControl.AVAILABLE_SOURCES_DC_TO_ADD_";
    public static final String SetupSemanticNetworkActionDialog_PRIOR_19C_NOTE = "SetupSemanticNetworkActionDialog.PRIOR_19C_NOTE";
    public static final String PL_SQL = "PL_SQL";
    public static final String QUERY = "QUERY";
    /**
     * Only the first underscore after the prefix becomes a dot; the rest stay.
     * RDFModelWizardAction_BULK_LOADING_FROM_STAGING_TABLE___ therefore maps to
     * "RDFModelWizardAction.BULK_LOADING_FROM_STAGING_TABLE___", keeping all three trailing
     * underscores.
     */
    public static final String RDFModelWizardAction_BULK_LOADING_FROM_STAGING_TABLE___ = "RDFModelWizardAction.BULK_LOADING_FROM_STAGING_TABLE___";
    public static final String PARSE_EXCEPTION = "PARSE_EXCEPTION";
    public static final String DOCUMENT_ERROR = "DOCUMENT_ERROR";
    public static final String CreateVirtualModelActionDialog_CREATE_VIRTUAL_MODEL = "CreateVirtualModelActionDialog.CREATE_VIRTUAL_MODEL";
    public static final String CreateRDFViewDMAction_CREATE_RDFVIEW_USING_DIRECT_MAPPING = "CreateRDFViewDMAction.CREATE_RDFVIEW_USING_DIRECT_MAPPING";
    public static final String RDFModelWizardAction_PREPARE_LOAD = "RDFModelWizardAction.PREPARE_LOAD";
    public static final String DropSemanticNetworkActionDialog_DROP_SEMANTIC_NETWORK = "DropSemanticNetworkActionDialog.DROP_SEMANTIC_NETWORK";
    public static final String AddRuleActionDialog_ADD_RULE = "AddRuleActionDialog.ADD_RULE";
    public static final String DELETE = "DELETE";
    public static final String CreateRDFViewDMAction_MODEL_NAME = "CreateRDFViewDMAction.MODEL_NAME";
    public static final String CreateSemanticNetworkActionDialog_NETWORK_NAME = "CreateSemanticNetworkActionDialog.NETWORK_NAME";
    public static final String COMMAND = "COMMAND";
    /**
     * When the part after the prefix itself starts with underscores, the field name shows three in
     * a row. RDFModelWizardModel___GRANT_SELECT... splits as "RDFModelWizardModel" plus "." plus
     * "__GRANT_SELECT...", so the value keeps two leading underscores after the dot. Dropping one
     * of them would point at a different key.
     */
    public static final String RDFModelWizardModel___GRANT_SELECT_ON_STAGING_TABLE_TO_MDSYS_TO_LOAD_DATA = "RDFModelWizardModel.__GRANT_SELECT_ON_STAGING_TABLE_TO_MDSYS_TO_LOAD_DATA";
    public static final String RDFModelPrepareLoadWizardPanel_TOTAL_TIME_ = "RDFModelPrepareLoadWizardPanel.TOTAL_TIME_";
    public static final String RDFModelWizardModel___BULK_LOAD_DATA_FROM_STAGING_TABLE = "RDFModelWizardModel.__BULK_LOAD_DATA_FROM_STAGING_TABLE";
    public static final String BulkLoadFromStagingActionDialog_STAGING_TABLE_NAME_ = "BulkLoadFromStagingActionDialog.STAGING_TABLE_NAME_";
    public static final String RDFModelBulkLoadWizardPanel_APPLICATION_TABLE_ = "RDFModelBulkLoadWizardPanel.APPLICATION_TABLE_";
    public static final String RDFModelPrepareLoadWizardPanel_INSERTING_RAW_TRIPLES_INTO_STAGING_TABLE = "RDFModelPrepareLoadWizardPanel.INSERTING_RAW_TRIPLES_INTO_STAGING_TABLE";
    public static final String RUN = "RUN";
    public static final String RDFModelPrepareLoadWizardPanel_LOAD_DATA_INTO_STAGING_TABLE = "RDFModelPrepareLoadWizardPanel.LOAD_DATA_INTO_STAGING_TABLE";
    public static final String INDEX_CODE = "INDEX_CODE";
    public static final String CANCEL = "CANCEL";
    public static final String CreateRDFViewDMAction_URL_PREFIX = "CreateRDFViewDMAction.URL_PREFIX";
    public static final String LoadRDFStagingExternalActionDialog_INPUT_DIRECTORY_ = "LoadRDFStagingExternalActionDialog.INPUT_DIRECTORY_";
    public static final String SUBJECT = "SUBJECT";
    public static final String CreateRDFViewDMAction_AVAILABLE_TABLES__DOUBLE_CLICK_TO_ADD_ = "CreateRDFViewDMAction.AVAILABLE_TABLES__DOUBLE_CLICK_TO_ADD_";
    public static final String SearchAndSelectActionControl_AVAILABLE_SOURCES_DC_TO_ADD_ = "SearchAndSelectActionControl.AVAILABLE_SOURCES_DC_TO_ADD_";
    /**
     * Bundle keys are case-sensitive in a Java ResourceBundle. The mixed-case
     * "SPARLQueryEditor.TemplateNotAvailable" must therefore match its bundle entry letter for
     * letter, prefix spelling included.
     */
    public static final String SPARLQueryEditor_TemplateNotAvailable = "SPARLQueryEditor.TemplateNotAvailable";
    public static final String LoadRDFStagingExternalActionDialog_LOAD_RDF_DATA_INTO_STAGING_TABLE_FROM_EXTERNAL_TABLE = "LoadRDFStagingExternalActionDialog.LOAD_RDF_DATA_INTO_STAGING_TABLE_FROM_EXTERNAL_TABLE";
    public static final String STAGING_TABLE = "STAGING_TABLE";
    public static final String ENTAILMENT_NAME = "ENTAILMENT_NAME";
    public static final String EXECUTION_EXCEPTION = "EXECUTION_EXCEPTION";
    public static final String RDFModelWizardModel_GRANT_INSERT_SELECT_ON_APPLICATION_TABLE__ = "RDFModelWizardModel.GRANT_INSERT_SELECT_ON_APPLICATION_TABLE__";
    public static final String LoadRDFStagingExternalActionDialog_LOG_FILE_ = "LoadRDFStagingExternalActionDialog.LOG_FILE_";
    public static final String CreateEntailmentActionDialog_INCREMENTAL = "CreateEntailmentActionDialog.INCREMENTAL";
    public static final String VIEW = "VIEW";
    public static final String RDFModelWizardModel___CREATE_APPLICATION_TABLE = "RDFModelWizardModel.__CREATE_APPLICATION_TABLE";
    public static final String RDFModelSummaryWizardPanel_BULK_LOAD_FROM_STAGING_TABLE = "RDFModelSummaryWizardPanel.BULK_LOAD_FROM_STAGING_TABLE";
    public static final String GatherStatisticsActionDialog_GATHER_NETWORK_STATISTICS = "GatherStatisticsActionDialog.GATHER_NETWORK_STATISTICS";
    public static final String RDFModelPrepareLoadWizardPanel_GETTING_TASK_RESULT = "RDFModelPrepareLoadWizardPanel.GETTING_TASK_RESULT";
    public static final String RDFModelDataSourceWizardPanel_SOURCE_FILE_ = "RDFModelDataSourceWizardPanel.SOURCE_FILE_";
    public static final String TableSearchAndSelectActionControl_AVAILABLE_SOURCES = "TableSearchAndSelectActionControl.AVAILABLE_SOURCES";
    public static final String RDFModelBulkLoadWizardPanel_ADDITIONAL_OPTIONS_ = "RDFModelBulkLoadWizardPanel.ADDITIONAL_OPTIONS_";
    public static final String SPARLQueryEditor_Demographics = "SPARLQueryEditor.Demographics";
    public static final String CreateSPARQLEndpointConfigDialog_USE_OR_CREATE_VIRTUAL_MODEL = "CreateSPARQLEndpointConfigDialog.USE_OR_CREATE_VIRTUAL_MODEL";
    public static final String RDFModelWizardModel_EXECUTE_SEM_APIS_BULK_LOAD_FROM_STAGING_TABLE__ = "RDFModelWizardModel.EXECUTE_SEM_APIS_BULK_LOAD_FROM_STAGING_TABLE__";
    public static final String CreateVirtualModelActionDialog_VIRTUAL_MODEL_NAME = "CreateVirtualModelActionDialog.VIRTUAL_MODEL_NAME";
    public static final String NETWORK_NAME = "NETWORK_NAME";
    public static final String DropRulebaseActionDialog_DROP_RULEBASE = "DropRulebaseActionDialog.DROP_RULEBASE";
    public static final String CreateEntailmentActionDialog_ENTAILMENT_NAME = "CreateEntailmentActionDialog.ENTAILMENT_NAME";
    public static final String CreateRDFViewDMAction_SELECTED_TABLES__DOUBLE_CLICK_TO_REMOVE_ = "CreateRDFViewDMAction.SELECTED_TABLES__DOUBLE_CLICK_TO_REMOVE_";
    public static final String DropSemanticIndexActionDialog_DROP_SEMANTIC_INDEX = "DropSemanticIndexActionDialog.DROP_SEMANTIC_INDEX";
    public static final String RDFModelPrepareLoadWizardPanel_CREATE_STAGING_TABLE = "RDFModelPrepareLoadWizardPanel.CREATE_STAGING_TABLE";
    /**
     * This key differs from SPARLQueryEditor_TemplateNotAvailable only by the word Is, so the two
     * constants reach separate bundle entries even though their names read alike.
     */
    public static final String SPARLQueryEditor_TemplateIsNotAvailable = "SPARLQueryEditor.TemplateIsNotAvailable";
    public static final String DATATYPE = "DATATYPE";
    public static final String SPARLQueryEditor_OnlyFullSyntaxSuported = "SPARLQueryEditor.OnlyFullSyntaxSuported";
    public static final String RDFModelSummaryWizardPanel_SUMMARY = "RDFModelSummaryWizardPanel.SUMMARY";
    public static final String CreateEntailmentActionDialog_INFERENCE_COMPONENTS = "CreateEntailmentActionDialog.INFERENCE_COMPONENTS";
    public static final String GatherStatisticsActionDialog_JUST_ON_VALUES_TABLE = "GatherStatisticsActionDialog.JUST_ON_VALUES_TABLE";
    public static final String INDEX_NAME = "INDEX_NAME";
    /**
     * DIALOG_CANCEL_BUTTON_TEXT and the shorter CANCEL resolve to separate entries, so they can
     * hold different text even where both label a cancel action.
     */
    public static final String DIALOG_CANCEL_BUTTON_TEXT = "DIALOG_CANCEL_BUTTON_TEXT";
    public static final String LoadRDFStagingExternalActionDialog_EXTERNAL_TABLE_OWNER = "LoadRDFStagingExternalActionDialog.EXTERNAL_TABLE_OWNER";
    public static final String RDFModelPrepareLoadWizardPanel_INSERTED_TRIPLES_INTO = "RDFModelPrepareLoadWizardPanel.INSERTED_TRIPLES_INTO";
    public static final String BulkLoadFromStagingActionDialog_CREATE_MODEL = "BulkLoadFromStagingActionDialog.CREATE_MODEL";
    public static final String CreateEntailmentActionDialog_CREATE_ENTAILMENT__RULES_INDEX_ = "CreateEntailmentActionDialog.CREATE_ENTAILMENT__RULES_INDEX_";
    public static final String LoadRDFStagingExternalActionDialog_BAD_DIRECTORY_ = "LoadRDFStagingExternalActionDialog.BAD_DIRECTORY_";
    /**
     * RDFModelPrepareLoadWizardPanel_LISTTASK and RDFModelSummaryWizardPanel_LISTTASK share a
     * suffix but not a prefix, so the prefix alone decides which entry is returned.
     */
    public static final String RDFModelPrepareLoadWizardPanel_LISTTASK = "RDFModelPrepareLoadWizardPanel.LISTTASK";
    public static final String RDFModelBulkLoadWizardPanel_RDF_MODEL_NAME_ = "RDFModelBulkLoadWizardPanel.RDF_MODEL_NAME_";
    public static final String CreateSPARQLEndpointConfigDialog_HAS_QUADS = "CreateSPARQLEndpointConfigDialog.HAS_QUADS";
    public static final String DIALOG_CLOSE_BUTTON_TEXT = "DIALOG_CLOSE_BUTTON_TEXT";
    public static final String AddRuleActionDialog_ALIASES = "AddRuleActionDialog.ALIASES";
    public static final String PurgeUnusedValuesActionDialog_PURGE_UNUSED_VALUES = "PurgeUnusedValuesActionDialog.PURGE_UNUSED_VALUES";
    public static final String CreateRulebaseActionDialog_CREATE_RULEBASE = "CreateRulebaseActionDialog.CREATE_RULEBASE";
    public static final String LoadRDFStagingExternalActionDialog_SOURCE_TABLE_OWNER_ = "LoadRDFStagingExternalActionDialog.SOURCE_TABLE_OWNER_";
    public static final String DropSemanticModelActionDialog_DROP_SEMANTIC_MODEL = "DropSemanticModelActionDialog.DROP_SEMANTIC_MODEL";
    public static final String LoadRDFStagingExternalActionDialog_BAD_FILE_ = "LoadRDFStagingExternalActionDialog.BAD_FILE_";
    public static final String APPLICATION_TABLE = "APPLICATION_TABLE";
    public static final String AddRuleActionDialog_CONSEQUENTS = "AddRuleActionDialog.CONSEQUENTS";
    public static final String SetupSemanticNetworkActionDialog_SETUP_SEMANTIC_NETWORK = "SetupSemanticNetworkActionDialog.SETUP_SEMANTIC_NETWORK";
    public static final String DEFAULT = "DEFAULT";
    public static final String SwapModelsActionDialog_FIRST_MODEL = "SwapModelsActionDialog.FIRST_MODEL";
    public static final String RDFModelWizardAction_SOURCE = "RDFModelWizardAction.SOURCE";
    public static final String CreateRegularModelActionDialog_CREATE_REGULAR_MODEL = "CreateRegularModelActionDialog.CREATE_REGULAR_MODEL";
    public static final String QUERY_THROWABLE = "QUERY_THROWABLE";
    public static final String CreateSemanticNetworkActionDialog_NETWORK_OWNER = "CreateSemanticNetworkActionDialog.NETWORK_OWNER";
    public static final String RDFModelWizardAction_LOAD_RDF_MODEL = "RDFModelWizardAction.LOAD_RDF_MODEL";
    public static final String SEARCHING = "SEARCHING";
    public static final String TABLE = "TABLE";
    public static final String CreateRDFViewDMAction_SOURCE_TABLES = "CreateRDFViewDMAction.SOURCE_TABLES";
    public static final String AlterIndexOnEntailmentActionDialog_ALTER_INDEX_ON_ENTAILMENT = "AlterIndexOnEntailmentActionDialog.ALTER_INDEX_ON_ENTAILMENT";
    public static final String FLAGS_ = "FLAGS_";
    public static final String PARSE_ERROR = "PARSE_ERROR";
    public static final String SwapModelsActionDialog_SWAP_NAMES = "SwapModelsActionDialog.SWAP_NAMES";
    public static final String TYPE = "TYPE";
    public static final String GRAPH = "GRAPH";
    public static final String RDFModelBulkLoadWizardPanel_TRIPLE = "RDFModelBulkLoadWizardPanel.TRIPLE";
    public static final String RenameModelActionDialog_OLD_MODEL_NAME = "RenameModelActionDialog.OLD_MODEL_NAME";
    public static final String SPARLQueryEditor_QueryResult = "SPARLQueryEditor.QueryResult";
    public static final String LOG = "LOG";
    public static final String RDFModelPrepareLoadWizardPanel_STAGING_TABLE_NAME_ = "RDFModelPrepareLoadWizardPanel.STAGING_TABLE_NAME_";
    public static final String SearchAndSelectActionControl_SELECTED_SOURCES_DC_TO_REMOVE_ = "SearchAndSelectActionControl.SELECTED_SOURCES_DC_TO_REMOVE_";
    public static final String END_COMMENT_ = "END_COMMENT_";
    public static final String SPARLQueryEditor_Done = "SPARLQueryEditor.Done";
    public static final String BulkLoadFromStagingActionDialog_CREATE_EVENT_TRACE_TABLE = "BulkLoadFromStagingActionDialog.CREATE_EVENT_TRACE_TABLE";
    public static final String RDFModelSummaryWizardPanel_TASK_S_ = "RDFModelSummaryWizardPanel.TASK_S_";
    public static final String DropRDFViewDMActionDialog_DROP_RDFVIEW_MODEL = "DropRDFViewDMActionDialog.DROP_RDFVIEW_MODEL";
    public static final String RefreshSemNetworkIndexInfoActionDialog_REFRESH_NETWORK_INDEXES = "RefreshSemNetworkIndexInfoActionDialog.REFRESH_NETWORK_INDEXES";
    public static final String NETWORK_OWNER = "NETWORK_OWNER";
    public static final String EXIT = "EXIT";
    public static final String RDFModelPrepareLoadWizardPanel_ADDING_TASK_TO_THE_QUEUE = "RDFModelPrepareLoadWizardPanel.ADDING_TASK_TO_THE_QUEUE";
    public static final String DEGREE_OF_PARALLELISM = "DEGREE_OF_PARALLELISM";
    public static final String CASCADE = "CASCADE";
    public static final String ExportRDFViewDMActionDialog_EXPORT_RDFVIEW_MODEL = "ExportRDFViewDMActionDialog.EXPORT_RDFVIEW_MODEL";
    public static final String SOURCE_EXTERNAL_TABLE = "SOURCE_EXTERNAL_TABLE";
    public static final String LoadRDFStagingExternalActionDialog_INPUT_FILES = "LoadRDFStagingExternalActionDialog.INPUT_FILES";
    public static final String SAVE = "SAVE";
    public static final String AddDatatypeIndexActionDialog_DATATYPE = "AddDatatypeIndexActionDialog.DATATYPE";
    public static final String RDFViewSourceTableModel_TABLE_NAME = "RDFViewSourceTableModel.TABLE_NAME";
    /**
     * The double underscore in the middle is kept as written, giving
     * "RDFModelPrepareLoadWizardPanel._D_MIN__D_SEC"; only the first underscore after the prefix
     * is replaced by the dot.
     */
    public static final String RDFModelPrepareLoadWizardPanel__D_MIN__D_SEC = "RDFModelPrepareLoadWizardPanel._D_MIN__D_SEC";
    public static final String DropVirtualModelActionDialog_DROP_VIRTUAL_MODEL = "DropVirtualModelActionDialog.DROP_VIRTUAL_MODEL";
    public static final String AddRuleActionDialog_FILTER = "AddRuleActionDialog.FILTER";
    public static final String MODEL = "MODEL";
    public static final String SingleSearchAndSelectActionControl_AVAILABLE_SOURCES = "SingleSearchAndSelectActionControl.AVAILABLE_SOURCES";
    public static final String DIALOG_HELP_BUTTON_TEXT = "DIALOG_HELP_BUTTON_TEXT";
    public static final String CreateEntailmentActionDialog_PASSES = "CreateEntailmentActionDialog.PASSES";
    public static final String SPARLQueryEditor_ConfirmLoadTemplate = "SPARLQueryEditor.ConfirmLoadTemplate";
    /**
     * The value is "RDFModelDataSourceWizardPanel._DEFAULT_", a separate key from the unprefixed
     * DEFAULT, which looks up plain "DEFAULT".
     */
    public static final String RDFModelDataSourceWizardPanel__DEFAULT_ = "RDFModelDataSourceWizardPanel._DEFAULT_";
    public static final String RDFModelSummaryWizardPanel_BULK_LOADING_FROM_STAGING_TABLE___ = "RDFModelSummaryWizardPanel.BULK_LOADING_FROM_STAGING_TABLE___";
    public static final String RDFModelSummaryWizardPanel_LISTTASK = "RDFModelSummaryWizardPanel.LISTTASK";
    public static final String RDFModelWizardModel___GRANTS_ON_APPLICATION_TABLE_TO_MDSYS_TO_LOAD_DATA = "RDFModelWizardModel.__GRANTS_ON_APPLICATION_TABLE_TO_MDSYS_TO_LOAD_DATA";
    public static final String RenameEntailmentActionDialog_RENAME_ENTAILMENT = "RenameEntailmentActionDialog.RENAME_ENTAILMENT";
    public static final String SPARLQueryEditor_LoadTemplate = "SPARLQueryEditor.LoadTemplate";
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final String DropRuleActionDialog_DROP_RULE = "DropRuleActionDialog.DROP_RULE";
    public static final String AlterDatatypeIndexActionDialog_ALTER_DATATYPE_INDEX = "AlterDatatypeIndexActionDialog.ALTER_DATATYPE_INDEX";
    public static final String RDFModelPrepareLoadWizardPanel_SOURCE_FILE_ = "RDFModelPrepareLoadWizardPanel.SOURCE_FILE_";
    public static final String OPEN_QUERY_IN_SQL_WORKSHEET = "OPEN_QUERY_IN_SQL_WORKSHEET";
    public static final String DIALOG_OK_BUTTON_TEXT = "DIALOG_OK_BUTTON_TEXT";
    public static final String RenameModelActionDialog_RENAME_MODEL = "RenameModelActionDialog.RENAME_MODEL";
    public static final String SetupSemanticNetworkActionDialog_NOTE = "SetupSemanticNetworkActionDialog.NOTE";
    public static final String LoadRDFStagingExternalActionDialog_CREATE_STAGING_TABLE = "LoadRDFStagingExternalActionDialog.CREATE_STAGING_TABLE";
    public static final String AnalyzeEntailmentActionDialog_ANALYZE_ENTAILMENT = "AnalyzeEntailmentActionDialog.ANALYZE_ENTAILMENT";
    public static final String CreateSemIndexActionDialog_CREATE_SEM_INDEX = "CreateSemIndexActionDialog.CREATE_SEM_INDEX";
    public static final String EXECUTE_QUERY = "EXECUTE_QUERY";
    public static final String EXTENSION_NAME = "EXTENSION_NAME";
    public static final String LoadRDFStagingExternalActionDialog_PARALLEL_ = "LoadRDFStagingExternalActionDialog.PARALLEL_";
    /**
     * The value keeps both the class-style prefix and the mixed-case suffix exactly:
     * "R2RMLTreeBuilder.ErrorBuildTree".
     */
    public static final String R2RMLTreeBuilder_ErrorBuildTree = "R2RMLTreeBuilder.ErrorBuildTree";
    public static final String TOKEN_ERROR = "TOKEN_ERROR";
    public static final String RDFModelWizardAction_SUMMARY = "RDFModelWizardAction.SUMMARY";
    public static final String OBJECT = "OBJECT";
    public static final String TABLESPACE = "TABLESPACE";
    public static final String RULEBASES = "RULEBASES";
    public static final String SQL = "SQL";
    public static final String USE_DEFAULT_TABLESPACE = "USE_DEFAULT_TABLESPACE";
    public static final String MODELS = "MODELS";
    public static final String RDFModelWizardModel_GRANT_SELECT_ON_STAGING_TABLE__ = "RDFModelWizardModel.GRANT_SELECT_ON_STAGING_TABLE__";
    public static final String SearchShuttleControl_SELECTED_SOURCES_DC_TO_REMOVE_ = "SearchShuttleControl.SELECTED_SOURCES_DC_TO_REMOVE_";
    public static final String LoadRDFStagingExternalActionDialog_STAGING_TABLE_OWNER_ = "LoadRDFStagingExternalActionDialog.STAGING_TABLE_OWNER_";
    public static final String RDFModelBulkLoadWizardPanel_CREATE_APPLICATION_TABLE = "RDFModelBulkLoadWizardPanel.CREATE_APPLICATION_TABLE";
    public static final String RenameEntailmentActionDialog_NEW_ENTAILMENT_NAME = "RenameEntailmentActionDialog.NEW_ENTAILMENT_NAME";
    public static final String RDFModelPrepareLoadWizardPanel_ERROR_ = "RDFModelPrepareLoadWizardPanel.ERROR_";
    public static final String SPARQL = "SPARQL";
    public static final String SwapModelsActionDialog_SECOND_MODEL = "SwapModelsActionDialog.SECOND_MODEL";
    public static final String CreateRDFViewDMAction_ADDITIONAL_FLAGS = "CreateRDFViewDMAction.ADDITIONAL_FLAGS";
    public static final String RDFViewSourceTableModel_OWNER = "RDFViewSourceTableModel.OWNER";
    public static final String RDFModelWizardAction_CREATE_RDFMODEL = "RDFModelWizardAction.CREATE_RDFMODEL";
    public static final String SPARLQueryEditor_ErrorProcPrefixes = "SPARLQueryEditor.ErrorProcPrefixes";
    public static final String RDFModelWizardModel_CREATE_NEW_RDF_MODEL_ = "RDFModelWizardModel.CREATE_NEW_RDF_MODEL_";
    public static final String SAVE_TO_ACTION = "SAVE_TO_ACTION";
    public static final String LoadRDFStagingExternalActionDialog_COMMA_SEPARATED_LIST_MSG = "LoadRDFStagingExternalActionDialog.COMMA_SEPARATED_LIST_MSG";
    public static final String CreateSemIndexActionDialog_INDEX_CODE = "CreateSemIndexActionDialog.INDEX_CODE";
    public static final String RULEBASE = "RULEBASE";
    public static final String RDFModelSummaryWizardPanel_LOAD_RDF_MODEL = "RDFModelSummaryWizardPanel.LOAD_RDF_MODEL";
    public static final String BulkLoadFromStagingActionDialog_STAGING_TABLE_OWNER_ = "BulkLoadFromStagingActionDialog.STAGING_TABLE_OWNER_";
    public static final String DropDatatypeIndexActionDialog_DROP_DATATYPE_INDEX = "DropDatatypeIndexActionDialog.DROP_DATATYPE_INDEX";
    public static final String LoadRDFStagingExternalActionDialog_SOURCE_TABLE_ = "LoadRDFStagingExternalActionDialog.SOURCE_TABLE_";
    public static final String RDFModelWizardModel_CREATE_APPLICATION_TABLE_ = "RDFModelWizardModel.CREATE_APPLICATION_TABLE_";
    public static final String RDFModelBulkLoadWizardPanel_CREATE_RDF_MODEL = "RDFModelBulkLoadWizardPanel.CREATE_RDF_MODEL";
    public static final String LoadRDFStagingExternalActionDialog_STAGING_TABLE_ = "LoadRDFStagingExternalActionDialog.STAGING_TABLE_";
    public static final String CreateSPARQLEndpointConfigDialog_SPARQL_ENDPOINT_CONFIGURATION_FILE = "CreateSPARQLEndpointConfigDialog.SPARQL_ENDPOINT_CONFIGURATION_FILE";
    public static final String RDFModelSummaryWizardPanel_BULK_LOADING_FROM_STAGING_TABLE_INTO_MODEL___ = "RDFModelSummaryWizardPanel.BULK_LOADING_FROM_STAGING_TABLE_INTO_MODEL___";
    /**
     * Nothing in this class reads the key fields or depends on their order, so a new key can go
     * anywhere in the list. For lookup, only its string value has to match an entry in the bundle.
     */
    public static final String RenameModelActionDialog_NEW_MODEL_NAME = "RenameModelActionDialog.NEW_MODEL_NAME";

    /**
     * The bundle name equals the fully qualified name of this class, so the bundle sits under the
     * same package and base name as RdfgraphArb itself. Because it is a compile-time constant, it
     * already holds its value when the INSTANCE initializer below runs the constructor.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.rdfgraph.RdfgraphArb";

    /**
     * Created during class initialization, so the first use of any static lookup triggers the
     * constructor once. The JVM's class-initialization locking makes concurrent first callers all
     * see this same object. Each static method below reads this field, and none of them replaces
     * it.
     */
    private static final RdfgraphArb INSTANCE = new RdfgraphArb();

    /**
     * Private, so INSTANCE is the only object this class constructs, and the static methods are
     * the only public route to the inherited lookup code.
     */
    private RdfgraphArb() {
        // Hands both the bundle name and the loader that loaded this class up to the MessagesBase
        // constructor, so the bundle is identified together with a loader that can see this
        // class's package.
        super(BUNDLE_NAME,RdfgraphArb.class.getClassLoader());
    }

    /**
     * Returns the resource bundle for this class
     */
    public static ResourceBundle getBundle() {
        // Returns whatever bundle MessagesBase holds for INSTANCE, letting callers read keys with
        // the standard ResourceBundle API instead of the helpers below.
        return INSTANCE.getResourceBundle();
    }

    /**
     * Get the matching string for this key
     */
    public static String getString(String key) {
        // All plain text lookups pass through here, including those made through get, so a change
        // in this method changes both.
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Get the matching string for this key
     */
    public static String get(String key) {
        // Alias for getString that gives the same result for every key, including whatever
        // getString yields for a key that has no entry.
        return getString(key);
    }

    /**
     * Get the matching image for this key
     */
    public static Image getImage(String key) {
        // Returns an AWT Image, while getIcon below returns a Swing Icon; both resolve the key
        // through INSTANCE, so choose by the type the caller needs.
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Get a formatted string for this key
     */
    public static String format(String key, Object... parms) {
        // parms is a varargs array. format(key) passes an empty array, format(key, a, b) passes a
        // two-element array, and an existing Object[] passed alone is used as the array itself
        // rather than wrapped. The key and that array go unchanged to formatImpl on INSTANCE.
        return INSTANCE.formatImpl(key, parms);
    }

    /**
     * Get the matching icon for this key
     */
    public static Icon getIcon(String key) {
        // Counterpart of getImage for Swing components that take an Icon; the lookup again goes
        // through the shared INSTANCE.
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Get the matching Integer for this key
     */
    public static Integer getInteger(String key) {
        // Returns a boxed Integer, so a caller assigning the result to an int unboxes it, and that
        // would throw NullPointerException if null were returned.
        return INSTANCE.getIntegerImpl(key);
    }
}
