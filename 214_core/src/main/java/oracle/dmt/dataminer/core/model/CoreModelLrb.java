/*
 * Gives callers one static entry point for looking up localized strings, images, icons, integers
 * and formatted messages by key. The public constants are the keys, and each holds text identical
 * to its own name, so getString(RULE_COUNT) asks for the key "RULE_COUNT". Every static method
 * forwards its key to a single instance built eagerly when the class initializes. That instance's
 * inherited lookup methods do the work, using the base name and class loader given in the private
 * constructor. No other instance is created here, so all lookups share that one instance's state.
 */
package oracle.dmt.dataminer.core.model;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Subclasses MessagesBase and adds only a fixed base name, the key constants and static wrappers.
 * The lookup logic lives in the inherited getStringImpl, getImageImpl, formatImpl, getIconImpl and
 * getIntegerImpl methods.
 */
public class CoreModelLrb extends MessagesBase {
   /**
    * Every key below is a compile-time constant String, so javac copies its value into each
    * calling class instead of reading this field at run time. A change to a value here reaches a
    * caller only after that caller is recompiled. Reading one of these constants also does not
    * start initialization of this class, so INSTANCE is not built until one of the static methods
    * is called.
    */
   public static final String SVDS_SOLVER_STEIGEN = "SVDS_SOLVER_STEIGEN";
   public static final String GLMS_DIAGNOSTICS_TABLE_NAME = "GLMS_DIAGNOSTICS_TABLE_NAME";
   /**
    * Keys appear in no particular order, and families sharing a prefix, such as GLM_ROW_DIAG_,
    * GLMS_, ASSO_ and EMCS_, are interleaved through the list. A new key can go anywhere, but its
    * text must match the key under which the bundle stores its entry.
    */
   public static final String GLM_ROW_DIAG_STUDENTIZED_RESIDUAL = "GLM_ROW_DIAG_STUDENTIZED_RESIDUAL";
   public static final String GLMS_FTR_GEN_METHOD = "GLMS_FTR_GEN_METHOD";
   public static final String PREP_SHIFT_MIN = "PREP_SHIFT_MIN";
   public static final String CLAS_WEIGHTS_BALANCED = "CLAS_WEIGHTS_BALANCED";
   public static final String GLMS_CONF_LEVEL = "GLMS_CONF_LEVEL";
   public static final String RULE_COUNT = "RULE_COUNT";
   public static final String KMNS_COSINE_STR = "KMNS_COSINE_STR";
   public static final String ODMS_MAX_PARTITIONS = "ODMS_MAX_PARTITIONS";
   public static final String AR_ITEMSET_STRUCTURE_NAME_SUBNAME_VALUE = "AR_ITEMSET_STRUCTURE_NAME_SUBNAME_VALUE";
   public static final String GLM_ROW_DIAG_DEVIANCE_RESIDUAL = "GLM_ROW_DIAG_DEVIANCE_RESIDUAL";
   public static final String RANDOM_SEED = "RANDOM_SEED";
   public static final String AIC_INTERCEPT = "AIC_INTERCEPT";
   public static final String ALGO_EXTENSIBLE_LANG = "ALGO_EXTENSIBLE_LANG";
   public static final String PSEUDO_R_SQ_N = "PSEUDO_R_SQ_N";
   public static final String SVMS_REGULARIZER_L2 = "SVMS_REGULARIZER_L2";
   public static final String GLM_ROW_DIAG_TARGET_VALUE = "GLM_ROW_DIAG_TARGET_VALUE";
   /**
    * The MINIMUM_ and MAXIMUM_ ..._RANGE_ERROR constants are each a separate key with its own
    * text. This class does not link them or choose between them; each is looked up only when a
    * caller passes it.
    */
   public static final String MINIMUM_COEFFICIENT_RANGE_ERROR = "MINIMUM_COEFFICIENT_RANGE_ERROR";
   public static final String SVMS_REGULARIZER_L1 = "SVMS_REGULARIZER_L1";
   public static final String SVMS_EPSILON = "SVMS_EPSILON";
   public static final String EMCS_NUM_PROJECTIONS = "EMCS_NUM_PROJECTIONS";
   public static final String MODEL_SETTING_SYSTEM_DETERMINED = "MODEL_SETTING_SYSTEM_DETERMINED";
   public static final String AIC_MODEL = "AIC_MODEL";
   public static final String AR_ITEMSET_STRUCTURE_SUBNAME = "AR_ITEMSET_STRUCTURE_SUBNAME";
   public static final String TERMINATION_EARY = "TERMINATION_EARY";
   public static final String GLMS_ROW_DIAGNOSTICS = "GLMS_ROW_DIAGNOSTICS";
   public static final String EMCS_LINKAGE_COMPLETE = "EMCS_LINKAGE_COMPLETE";
   public static final String GLMS_RIDGE_VALUE = "GLMS_RIDGE_VALUE";
   public static final String ESAS_TOPN_FEATURES = "ESAS_TOPN_FEATURES";
   public static final String SVDS_SCORING_MODE = "SVDS_SCORING_MODE";
   /**
    * ASSO_MIN_SUPPORT, ASSO_MIN_SUPPORT_COUNT and ASSO_MIN_SUPPORT_INT are three keys with
    * distinct texts. Each is looked up on its own and needs its own bundle entry, and nothing here
    * falls back from one to another.
    */
   public static final String ASSO_MIN_SUPPORT = "ASSO_MIN_SUPPORT";
   public static final String ODMS_MISSING_VALUE_DELETE_ROW = "ODMS_MISSING_VALUE_DELETE_ROW";
   public static final String OCLT_MAX_BUFFER = "OCLT_MAX_BUFFER";
   public static final String KMNS_DETAILS_HIERARCHY = "KMNS_DETAILS_HIERARCHY";
   public static final String LOGLIKELIHOOD = "LOGLIKELIHOOD";
   public static final String SVMS_LINEAR = "SVMS_LINEAR";
   public static final String KMNS_DETAILS = "KMNS_DETAILS";
   public static final String NEG2_LL_MODEL = "NEG2_LL_MODEL";
   public static final String ROOT_MEAN_SQRT_ERROR = "ROOT_MEAN_SQRT_ERROR";
   public static final String KMNS_DETAILS_ALL = "KMNS_DETAILS_ALL";
   public static final String DEPENDENT_MEAN = "DEPENDENT_MEAN";
   public static final String ASSO_GENERATE_PREPROCESSED_TABLE = "ASSO_GENERATE_PREPROCESSED_TABLE";
   public static final String GLM_ROW_DIAG_HAT = "GLM_ROW_DIAG_HAT";
   public static final String ESAS_VALUE_THRESHOLD = "ESAS_VALUE_THRESHOLD";
   /**
    * DAYS, and further down SECONDS, HOURS and MINUTES, are unprefixed plain-word keys. Any new
    * constant given the same text would name the same bundle entry, because lookups go by text and
    * not by field.
    */
   public static final String DAYS = "DAYS";
   public static final String GLMS_SOLVER_SGD = "GLMS_SOLVER_SGD";
   public static final String MEAN_ABSOLUTE_ERROR = "MEAN_ABSOLUTE_ERROR";
   public static final String SVMS_ACTIVE_LEARNING = "SVMS_ACTIVE_LEARNING";
   public static final String ASSO_MIN_SUPPORT_COUNT = "ASSO_MIN_SUPPORT_COUNT";
   public static final String CLAS_MAX_SUP_BINS = "CLAS_MAX_SUP_BINS";
   public static final String HOCKING_SP = "HOCKING_SP";
   public static final String DATASRC_SELECT_TABLE = "DATASRC_SELECT_TABLE";
   public static final String ASSO_CONS_IN_RULES = "ASSO_CONS_IN_RULES";
   public static final String KMNS_FAST_COSINE_STR = "KMNS_FAST_COSINE_STR";
   public static final String GLMS_FTR_SELECTION = "GLMS_FTR_SELECTION";
   public static final String ODMS_ITEM_VALUE_COLUMN_NAME = "ODMS_ITEM_VALUE_COLUMN_NAME";
   public static final String EMCS_NUM_DISTRIBUTION = "EMCS_NUM_DISTRIBUTION";
   public static final String SVMS_GAUSSIAN = "SVMS_GAUSSIAN";
   /**
    * The plain and _PERCENT keys are independent strings, for example AVG_ACCURACY and this one,
    * OVERALL_ACCURACY and OVERALL_ACCURACY_PERCENT, and PREDICTIVE_CONFIDENCE and
    * PREDICTIVE_CONFIDENCE_PERCENT. Nothing in this class derives one from the other.
    */
   public static final String AVG_ACCURACY_PERCENT = "AVG_ACCURACY_PERCENT";
   public static final String LR_DF = "LR_DF";
   public static final String RANK_DEFICIENCY = "RANK_DEFICIENCY";
   public static final String NABS_PAIRWISE_THRESHOLD = "NABS_PAIRWISE_THRESHOLD";
   public static final String NUM_CLUSTERS = "NUM_CLUSTERS";
   public static final String SC_INTERCEPT = "SC_INTERCEPT";
   public static final String REMOVED_COMPONENTS = "REMOVED_COMPONENTS";
   public static final String FEAT_NUM_FEATURES = "FEAT_NUM_FEATURES";
   public static final String SBIC = "SBIC";
   public static final String GLMS_SPARSE_SOLVER = "GLMS_SPARSE_SOLVER";
   public static final String MODEL_NOT_BUILT = "MODEL_NOT_BUILT";
   public static final String EMCS_LINKAGE_AVERAGE = "EMCS_LINKAGE_AVERAGE";
   public static final String EMCS_NUM_TOPN_BINS = "EMCS_NUM_TOPN_BINS";
   public static final String GLMS_FTR_GEN_CUBIC = "GLMS_FTR_GEN_CUBIC";
   public static final String ITEMSET_COUNT = "ITEMSET_COUNT";
   public static final String KMNS_DETAILS_NONE = "KMNS_DETAILS_NONE";
   public static final String PREP_SCALE_NNUM = "PREP_SCALE_NNUM";
   public static final String GLMS_MAX_FEATURES = "GLMS_MAX_FEATURES";
   public static final String GLMS_FTR_SEL_RIC = "GLMS_FTR_SEL_RIC";
   public static final String PREP_SHIFT_MEAN = "PREP_SHIFT_MEAN";
   public static final String SVMS_COMPLEXITY_FACTOR = "SVMS_COMPLEXITY_FACTOR";
   public static final String CONV_ERROR = "CONV_ERROR";
   public static final String GLMS_FTR_ACCEPTANCE = "GLMS_FTR_ACCEPTANCE";
   public static final String COST = "COST";
   public static final String ESAS_MIN_ITEMS = "ESAS_MIN_ITEMS";
   public static final String MAX_SUPPORT = "MAX_SUPPORT";
   public static final String PREP_SHIFT_2DNUM = "PREP_SHIFT_2DNUM";
   public static final String TREE_IMPURITY_GINI = "TREE_IMPURITY_GINI";
   public static final String EMCS_NUM_DISTR_GAUSSIAN = "EMCS_NUM_DISTR_GAUSSIAN";
   public static final String TREE_TERM_MINPCT_NODE = "TREE_TERM_MINPCT_NODE";
   public static final String GLMS_FTR_ACCEPTANCE_RELAXED = "GLMS_FTR_ACCEPTANCE_RELAXED";
   public static final String MODEL_SUM_SQUARES = "MODEL_SUM_SQUARES";
   public static final String GLM_ROW_DIAG_CASE_ID = "GLM_ROW_DIAG_CASE_ID";
   public static final String TREE_IMPURITY_METRIC = "TREE_IMPURITY_METRIC";
   public static final String RC_SUBNAME = "RC_SUBNAME";
   public static final String ASSO_IN_RULES = "ASSO_IN_RULES";
   public static final String PREP_SCALE_2DNUM = "PREP_SCALE_2DNUM";
   public static final String MEAN_ACTUAL_VALUE = "MEAN_ACTUAL_VALUE";
   public static final String GLMS_RIDGE_REGRESSION = "GLMS_RIDGE_REGRESSION";
   public static final String CORRECTED_TOTAL_DF = "CORRECTED_TOTAL_DF";
   public static final String ODMS_SAMPLE_SIZE = "ODMS_SAMPLE_SIZE";
   public static final String ODMS_ITEM_ID_COLUMN_NAME = "ODMS_ITEM_ID_COLUMN_NAME";
   public static final String ALGO_NAME = "ALGO_NAME";
   public static final String ASSO_FILTERS_ACTIVE = "ASSO_FILTERS_ACTIVE";
   public static final String ODMS_APPROXIMATE_COMPUTATION = "ODMS_APPROXIMATE_COMPUTATION";
   public static final String MODEL_F_P_VALUE = "MODEL_F_P_VALUE";
   public static final String NEG2_LL_INTERCEPT = "NEG2_LL_INTERCEPT";
   public static final String SELECT_TARGET = "SELECT_TARGET";
   public static final String J_P = "J_P";
   public static final String VALID_COVARIANCE_MATRIX = "VALID_COVARIANCE_MATRIX";
   public static final String AR_ITEMSET_STRUCTURE_SUBNAME_VALUE = "AR_ITEMSET_STRUCTURE_SUBNAME_VALUE";
   public static final String TEST_ROWS = "TEST_ROWS";
   public static final String EMCS_CLUSTER_THRESH = "EMCS_CLUSTER_THRESH";
   public static final String GLMS_FTR_GENERATION = "GLMS_FTR_GENERATION";
   public static final String MINIMUM_ITEMS_RANGE_ERROR = "MINIMUM_ITEMS_RANGE_ERROR";
   public static final String MINIMUM_LIFT_RANGE_ERROR = "MINIMUM_LIFT_RANGE_ERROR";
   public static final String EMCS_CONVERGENCE_CRITERION = "EMCS_CONVERGENCE_CRITERION";
   public static final String ERROR_DF = "ERROR_DF";
   public static final String EMCS_NUM_DISTR_BERNOULLI = "EMCS_NUM_DISTR_BERNOULLI";
   public static final String RC_NAME_SUBNAME_VALUE = "RC_NAME_SUBNAME_VALUE";
   public static final String GLM_ROW_DIAG_PREDICTED_VALUE = "GLM_ROW_DIAG_PREDICTED_VALUE";
   public static final String PREP_SCALE_MAXABS = "PREP_SCALE_MAXABS";
   public static final String PSEUDO_R_SQ_CS = "PSEUDO_R_SQ_CS";
   public static final String KMNS_VARIANCE_STR = "KMNS_VARIANCE_STR";
   public static final String GLMS_PRUNE_MODEL = "GLMS_PRUNE_MODEL";
   public static final String GLM_ROW_DIAG_DIFCHISQ = "GLM_ROW_DIAG_DIFCHISQ";
   public static final String EMCS_MODEL_SEARCH = "EMCS_MODEL_SEARCH";
   public static final String R_SQ = "R_SQ";
   public static final String ODMS_TEXT_MIN_DOCUMENTS = "ODMS_TEXT_MIN_DOCUMENTS";
   public static final String SVMS_OUTLIER_RATE = "SVMS_OUTLIER_RATE";
   public static final String SORT_ATTRIBUTE_NAME_ERROR = "SORT_ATTRIBUTE_NAME_ERROR";
   public static final String CORRECTED_TOT_SS = "CORRECTED_TOT_SS";
   public static final String PCT_CORRECT = "PCT_CORRECT";
   public static final String ERROR_SUM_SQUARES = "ERROR_SUM_SQUARES";
   public static final String GLMS_SOLVER_QR = "GLMS_SOLVER_QR";
   public static final String BUILD_ROWS = "BUILD_ROWS";
   public static final String GLMS_FTR_SEL_SBIC = "GLMS_FTR_SEL_SBIC";
   public static final String SVMS_NUM_PIVOTS = "SVMS_NUM_PIVOTS";
   public static final String GLMS_REFERENCE_CLASS_NAME = "GLMS_REFERENCE_CLASS_NAME";
   public static final String ASSO_ANT_EX_RULES = "ASSO_ANT_EX_RULES";
   public static final String GLMS_FTR_SEL_ALPHA_INV = "GLMS_FTR_SEL_ALPHA_INV";
   public static final String PREP_AUTO_ON = "PREP_AUTO_ON";
   public static final String EMCS_CLUSTER_STATISTICS = "EMCS_CLUSTER_STATISTICS";
   public static final String BATCH_ROWS = "BATCH_ROWS";
   public static final String ASSO_MIN_CONFIDENCE = "ASSO_MIN_CONFIDENCE";
   public static final String SVDS_POWER_ITERATIONS = "SVDS_POWER_ITERATIONS";
   public static final String EMCS_NUM_COMPONENTS = "EMCS_NUM_COMPONENTS";
   public static final String EMCS_LOGLIKE_IMPROVEMENT = "EMCS_LOGLIKE_IMPROVEMENT";
   public static final String KMNS_SPLIT_CRITERION = "KMNS_SPLIT_CRITERION";
   public static final String GLM_ROW_DIAG_C = "GLM_ROW_DIAG_C";
   public static final String SVMS_REGULARIZER = "SVMS_REGULARIZER";
   public static final String ASSO_MIN_SUPPORT_INT = "ASSO_MIN_SUPPORT_INT";
   public static final String PREP_SCALE_STDDEV = "PREP_SCALE_STDDEV";
   public static final String KMNS_MIN_PCT_ATTR_SUPPORT = "KMNS_MIN_PCT_ATTR_SUPPORT";
   public static final String KMNS_BLOCK_GROWTH = "KMNS_BLOCK_GROWTH";
   public static final String EMCS_ATTRIBUTE_FILTER = "EMCS_ATTRIBUTE_FILTER";
   public static final String SVDS_TOLERANCE = "SVDS_TOLERANCE";
   public static final String CLUS_NUM_CLUSTERS = "CLUS_NUM_CLUSTERS";
   public static final String SVMS_SOLVER_SGD = "SVMS_SOLVER_SGD";
   public static final String SVDS_U_MATRIX_OUTPUT = "SVDS_U_MATRIX_OUTPUT";
   public static final String TREE_TERM_MINREC_NODE = "TREE_TERM_MINREC_NODE";
   public static final String GLMS_FTR_ACCEPTANCE_STRICT = "GLMS_FTR_ACCEPTANCE_STRICT";
   public static final String TREE_TERM_MINREC_SPLIT = "TREE_TERM_MINREC_SPLIT";
   public static final String GLM_ROW_DIAG_STD_ERR_RESIDUAL = "GLM_ROW_DIAG_STD_ERR_RESIDUAL";
   public static final String RALG_DETAILS_FORMAT = "RALG_DETAILS_FORMAT";
   public static final String ASSO_MAX_RULE_LENGTH = "ASSO_MAX_RULE_LENGTH";
   public static final String PREP_AUTO_OFF = "PREP_AUTO_OFF";
   public static final String ODMS_PARTITION_COLUMNS = "ODMS_PARTITION_COLUMNS";
   public static final String GMSEP = "GMSEP";
   public static final String TREE_TERM_MAX_DEPTH = "TREE_TERM_MAX_DEPTH";
   public static final String PREDICTIVE_CONFIDENCE_PERCENT = "PREDICTIVE_CONFIDENCE_PERCENT";
   public static final String SVMS_STD_DEV = "SVMS_STD_DEV";
   public static final String NUM_COMPONENTS = "NUM_COMPONENTS";
   public static final String EMCS_NUM_EQUIWIDTH_BINS = "EMCS_NUM_EQUIWIDTH_BINS";
   public static final String RC_SUBNAME_VALUE = "RC_SUBNAME_VALUE";
   public static final String MODEL_CONVERGED = "MODEL_CONVERGED";
   public static final String COEFF_VAR = "COEFF_VAR";
   public static final String SUGGESTED_CUTOFF = "SUGGESTED_CUTOFF";
   public static final String ITERATIONS = "ITERATIONS";
   public static final String RALG_SCORE_FUNCTION = "RALG_SCORE_FUNCTION";
   public static final String SVDS_SOLVER_TSEIGEN = "SVDS_SOLVER_TSEIGEN";
   public static final String HOURS = "HOURS";
   public static final String GLM_ROW_DIAG_DIFDEV = "GLM_ROW_DIAG_DIFDEV";
   public static final String GLMS_SELECT_BLOCK = "GLMS_SELECT_BLOCK";
   public static final String EMCS_NUM_QUANTILE_BINS = "EMCS_NUM_QUANTILE_BINS";
   public static final String SECONDS = "SECONDS";
   public static final String GLM_ROW_DIAG_WORKING_RESIDUAL = "GLM_ROW_DIAG_WORKING_RESIDUAL";
   public static final String ODMS_MISSING_VALUE_MEAN_MODE = "ODMS_MISSING_VALUE_MEAN_MODE";
   public static final String GLMS_SPARSE_SOLVER_ENABLE = "GLMS_SPARSE_SOLVER_ENABLE";
   public static final String GLMS_FTR_IDENTIFICATION = "GLMS_FTR_IDENTIFICATION";
   public static final String PCT_TIED = "PCT_TIED";
   public static final String MODEL_MEAN_SQUARE = "MODEL_MEAN_SQUARE";
   public static final String CONV_TOLERANCE = "CONV_TOLERANCE";
   public static final String GLMS_SPARSE_SOLVER_DISABLE = "GLMS_SPARSE_SOLVER_DISABLE";
   public static final String ERROR_MEAN_SQUARE = "ERROR_MEAN_SQUARE";
   public static final String NMFS_NONNEGATIVE_SCORING = "NMFS_NONNEGATIVE_SCORING";
   public static final String EMCS_CONV_CRIT_HELDASIDE = "EMCS_CONV_CRIT_HELDASIDE";
   public static final String TRANSACTION_COUNT = "TRANSACTION_COUNT";
   public static final String GLMS_FTR_GEN_QUADRATIC = "GLMS_FTR_GEN_QUADRATIC";
   public static final String TERMINATION = "TERMINATION";
   public static final String GLM_ROW_DIAG_COOKS_D = "GLM_ROW_DIAG_COOKS_D";
   public static final String EMCS_CLUSTER_COMPONENTS = "EMCS_CLUSTER_COMPONENTS";
   public static final String ADJUSTED_R_SQUARE = "ADJUSTED_R_SQUARE";
   public static final String SVDS_SCORING_SVD = "SVDS_SCORING_SVD";
   public static final String SVDS_OVER_SAMPLING = "SVDS_OVER_SAMPLING";
   public static final String ODMS_SAMPLING = "ODMS_SAMPLING";
   public static final String GLMS_VIF_FOR_RIDGE = "GLMS_VIF_FOR_RIDGE";
   public static final String KMNS_NUM_BINS = "KMNS_NUM_BINS";
   public static final String MINIMUM_SUPPORT_RANGE_ERROR = "MINIMUM_SUPPORT_RANGE_ERROR";
   public static final String SVMS_KERNEL_FUNCTION = "SVMS_KERNEL_FUNCTION";
   public static final String EMCS_CONV_CRIT_BIC = "EMCS_CONV_CRIT_BIC";
   public static final String ROOT_MEAN_SQ = "ROOT_MEAN_SQ";
   public static final String SVMS_KERNEL_CACHE_SIZE = "SVMS_KERNEL_CACHE_SIZE";
   public static final String LR_CHI_SQ = "LR_CHI_SQ";
   /**
    * ASSO_MIN_REVERSE_CONF and ASSO_MIN_REV_CONFIDENCE, declared further down, carry different
    * texts even though their prefixes overlap. They are two distinct keys, and passing one never
    * passes the other's text.
    */
   public static final String ASSO_MIN_REVERSE_CONF = "ASSO_MIN_REVERSE_CONF";
   public static final String ODMS_MISSING_VALUE_TREATMENT = "ODMS_MISSING_VALUE_TREATMENT";
   public static final String AIC = "AIC";
   public static final String RC_NAME_SUBNAME = "RC_NAME_SUBNAME";
   public static final String OCLT_SENSITIVITY = "OCLT_SENSITIVITY";
   public static final String TERMINATION_SKIP_CATEGORICALS = "TERMINATION_SKIP_CATEGORICALS";
   public static final String GLMS_FTR_SEL_CRIT = "GLMS_FTR_SEL_CRIT";
   public static final String MODEL_DF = "MODEL_DF";
   public static final String SVDS_SCORING_PCA = "SVDS_SCORING_PCA";
   public static final String ODMS_MISSING_VALUE_AUTO = "ODMS_MISSING_VALUE_AUTO";
   public static final String KMNS_EUCLIDEAN_STR = "KMNS_EUCLIDEAN_STR";
   public static final String EMCS_REMOVE_COMPONENTS = "EMCS_REMOVE_COMPONENTS";
   public static final String PREP_AUTO = "PREP_AUTO";
   public static final String KMNS_DISTANCE = "KMNS_DISTANCE";
   public static final String AVG_ACCURACY = "AVG_ACCURACY";
   public static final String PCT_INCORRECT = "PCT_INCORRECT";
   public static final String AR_ITEMSET_STRUCTURE_NAME = "AR_ITEMSET_STRUCTURE_NAME";
   public static final String PREP_SCALE_RANGE = "PREP_SCALE_RANGE";
   public static final String AR_ITEMSET_STRUCTURE_NAME_SUBNAME = "AR_ITEMSET_STRUCTURE_NAME_SUBNAME";
   public static final String EMCS_NUM_ITERATIONS = "EMCS_NUM_ITERATIONS";
   public static final String GLM_ROW_DIAG_PEARSON_RESIDUAL = "GLM_ROW_DIAG_PEARSON_RESIDUAL";
   public static final String ODMS_TEXT_MAX_FEATURES = "ODMS_TEXT_MAX_FEATURES";
   public static final String LR_CHI_SQ_P_VALUE = "LR_CHI_SQ_P_VALUE";
   public static final String OVERALL_ACCURACY_PERCENT = "OVERALL_ACCURACY_PERCENT";
   public static final String NUM_ROWS = "NUM_ROWS";
   public static final String GLM_ROW_DIAG_PRED_RES = "GLM_ROW_DIAG_PRED_RES";
   public static final String EMCS_LINKAGE_FUNCTION = "EMCS_LINKAGE_FUNCTION";
   public static final String ASSO_CONS_EX_RULES = "ASSO_CONS_EX_RULES";
   public static final String GLM_ROW_DIAG_RESIDUAL = "GLM_ROW_DIAG_RESIDUAL";
   public static final String GLM_ROW_DIAG_CBAR = "GLM_ROW_DIAG_CBAR";
   public static final String SVMS_SOLVER_IPM = "SVMS_SOLVER_IPM";
   public static final String RALG_BUILD_FUNCTION = "RALG_BUILD_FUNCTION";
   public static final String RALG_DETAILS_FUNCTION = "RALG_DETAILS_FUNCTION";
   public static final String ASSO_MIN_REV_CONFIDENCE = "ASSO_MIN_REV_CONFIDENCE";
   public static final String EMCS_MAX_NUM_ATTR_2D = "EMCS_MAX_NUM_ATTR_2D";
   public static final String EMCS_LINKAGE_SINGLE = "EMCS_LINKAGE_SINGLE";
   public static final String SVDS_SOLVER_TSSVD = "SVDS_SOLVER_TSSVD";
   public static final String EMCS_MIN_PCT_ATTR_SUPPORT = "EMCS_MIN_PCT_ATTR_SUPPORT";
   public static final String NABS_SINGLETON_THRESHOLD = "NABS_SINGLETON_THRESHOLD";
   public static final String ASSO_AGGREGATES = "ASSO_AGGREGATES";
   public static final String REMOVED_ROWS_BY_FILTERS = "REMOVED_ROWS_BY_FILTERS";
   public static final String SC_MODEL = "SC_MODEL";
   public static final String OVERALL_ACCURACY = "OVERALL_ACCURACY";
   public static final String ASSO_ANT_IN_RULES = "ASSO_ANT_IN_RULES";
   public static final String MAXIMUM_COEFFICIENT_RANGE_ERROR = "MAXIMUM_COEFFICIENT_RANGE_ERROR";
   public static final String MINIMUM_CONFIDENCE_RANGE_ERROR = "MINIMUM_CONFIDENCE_RANGE_ERROR";
   public static final String SVDS_SOLVER_SSVD = "SVDS_SOLVER_SSVD";
   public static final String TREE_TERM_MINPCT_SPLIT = "TREE_TERM_MINPCT_SPLIT";
   public static final String NUM_PARAMS = "NUM_PARAMS";
   public static final String MEAN_PREDICTED_VALUE = "MEAN_PREDICTED_VALUE";
   public static final String ASSO_EX_RULES = "ASSO_EX_RULES";
   public static final String GLMS_SOLVER = "GLMS_SOLVER";
   public static final String MAXIMUM_ITEMS_RANGE_ERROR = "MAXIMUM_ITEMS_RANGE_ERROR";
   public static final String KMNS_SIZE_STR = "KMNS_SIZE_STR";
   public static final String F_VALUE = "F_VALUE";
   public static final String AR_ITEMSET_STRUCTURE_NAME_VALUE = "AR_ITEMSET_STRUCTURE_NAME_VALUE";
   public static final String TERMINATION_NORMAL = "TERMINATION_NORMAL";
   public static final String MINUTES = "MINUTES";
   public static final String SOLVER = "SOLVER";
   public static final String RALG_BUILD_PARAMETER = "RALG_BUILD_PARAMETER";
   public static final String GLMS_SOLVER_CHOL = "GLMS_SOLVER_CHOL";
   public static final String GLM_ROW_DIAG_TARGET_VALUE_PROB = "GLM_ROW_DIAG_TARGET_VALUE_PROB";
   public static final String ODMS_ROW_WEIGHT_COLUMN_NAME = "ODMS_ROW_WEIGHT_COLUMN_NAME";
   public static final String RALG_WEIGHT_FUNCTION = "RALG_WEIGHT_FUNCTION";
   public static final String GLMS_FTR_SEL_AIC = "GLMS_FTR_SEL_AIC";
   public static final String NUM_ITERATIONS = "NUM_ITERATIONS";
   public static final String TREE_IMPURITY_ENTROPY = "TREE_IMPURITY_ENTROPY";
   public static final String PREDICTIVE_CONFIDENCE = "PREDICTIVE_CONFIDENCE";
   /**
    * Holds the same base name text that the constructor passes as a literal. If the bundle is
    * moved or renamed, both places need the same edit for them to keep naming one bundle.
    */
   private static final String BUNDLE_NAME = "oracle.dmt.dataminer.core.model.CoreModelLrb";
   /**
    * Built eagerly during class initialization, which happens on the first call to any static
    * method below. The JVM runs that initialization once, so every caller on every thread reaches
    * this same instance. If the constructor throws, initialization fails with
    * ExceptionInInitializerError, and later calls that need the class throw NoClassDefFoundError.
    */
   private static final CoreModelLrb INSTANCE = new CoreModelLrb();

   /**
    * Private, so INSTANCE is the only object this class creates. It passes two things to the
    * superclass: the fully qualified base name, which matches this class's own package and simple
    * name, and the class loader that loaded this class.
    */
   private CoreModelLrb() {
      super("oracle.dmt.dataminer.core.model.CoreModelLrb", CoreModelLrb.class.getClassLoader());
   }

   /**
    * Delegates straight to the inherited getStringImpl on INSTANCE and returns its result
    * unchanged. For example, getString(CoreModelLrb.ITERATIONS) passes the text "ITERATIONS". No
    * handling is added here, so whatever the superclass does for an unresolved key or a null key
    * reaches the caller directly.
    */
   public static String getString(String key) {
      return INSTANCE.getStringImpl(key);
   }

   /**
    * Short alias that calls getString. For the same key it returns exactly what getString returns,
    * including any exception getString raises.
    */
   public static String get(String key) {
      return getString(key);
   }

   /**
    * Passes the key untouched to the inherited getImageImpl and returns its java.awt.Image result
    * as is. The same key-text convention as the string lookups applies.
    */
   public static Image getImage(String key) {
      return INSTANCE.getImageImpl(key);
   }

   /**
    * A call format(RULE_COUNT, 5, "x") arrives with args as a two-element Object array holding an
    * autoboxed Integer 5 and "x". A call format(RULE_COUNT) passes an empty array, not null. A
    * lone null argument arrives as a null array under Java varargs rules, not as an array holding
    * one null. The array goes to formatImpl unchanged, so how placeholders are filled is decided
    * there.
    */
   public static String format(String key, Object... args) {
      return INSTANCE.formatImpl(key, args);
   }

   /**
    * Returns the Swing Icon that getIconImpl produces for the key. It is the icon counterpart of
    * getImage and adds no caching or checks of its own.
    */
   public static Icon getIcon(String key) {
      return INSTANCE.getIconImpl(key);
   }

   /**
    * Returns the boxed Integer from getIntegerImpl unchanged. A caller that assigns the result to
    * an int unboxes it, which throws NullPointerException if null comes back. Check for null
    * wherever the superclass can return it.
    */
   public static Integer getInteger(String key) {
      return INSTANCE.getIntegerImpl(key);
   }
}
