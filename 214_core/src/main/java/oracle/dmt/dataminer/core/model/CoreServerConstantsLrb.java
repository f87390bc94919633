/*
 * Gives the rest of the program static, string-keyed access to a localized message bundle whose
 * base name is held in BUNDLE_NAME. Each public constant is a key whose value is spelled exactly
 * like the constant's name. Callers can therefore write
 * CoreServerConstantsLrb.get(CoreServerConstantsLrb.ALGO_KMEANS) instead of a raw literal, and the
 * compiler rejects a misspelled key name. A single private instance is built once, when the class
 * is initialized, and receives the bundle name and this class's loader through the MessagesBase
 * constructor. Every static accessor forwards its key unchanged to one of the inherited ...Impl
 * methods on that instance, so lookup, conversion and missing-key behavior are whatever
 * MessagesBase provides.
 */
package oracle.dmt.dataminer.core.model;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CoreServerConstantsLrb extends MessagesBase
{
  /**
   * These keys are compile-time String constants, so code in other classes that uses them gets the
   * literal inlined when it is compiled. If a value here changes and those callers are not
   * recompiled, they keep looking up the old key. The declarations follow no grouping, and keys
   * sharing a prefix are scattered, so search by prefix rather than by position when adding or
   * checking a key.
   */
  public static final String STOPLIST_DEFAULT_ITALIAN = "STOPLIST_DEFAULT_ITALIAN";
  public static final String STOPLIST_DEFAULT_CATALAN = "STOPLIST_DEFAULT_CATALAN";
  /**
   * STOPLIST_DEFAULT is a key of its own, separate from the language-suffixed STOPLIST_DEFAULT_*
   * keys around it. Nothing in this class falls back from a suffixed key to this one or the other
   * way round.
   */
  public static final String STOPLIST_DEFAULT = "STOPLIST_DEFAULT";
  public static final String STOPLIST_DEFAULT_SIMPLIFIED_CHINESE = "STOPLIST_DEFAULT_SIMPLIFIED_CHINESE";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_LEAF_NODES = "MODEL_DETAILS_OUTPUT_TYPE_LEAF_NODES";
  public static final String STOPLIST_DEFAULT_FRENCH = "STOPLIST_DEFAULT_FRENCH";
  public static final String STOPLIST_DEFAULT_UNKNOWN = "STOPLIST_DEFAULT_UNKNOWN";
  /**
   * Because each value equals its name, a caller holding the key as runtime text gets the same
   * lookup as one using the constant. For example, the string "ALGO_NAIVE_BAYES" assembled
   * elsewhere and passed to get behaves exactly like get(ALGO_NAIVE_BAYES).
   */
  public static final String ALGO_NAIVE_BAYES = "ALGO_NAIVE_BAYES";
  public static final String ATTRIBUTE_IMPORTANCE = "ATTRIBUTE_IMPORTANCE";
  public static final String EMCS_NUM_DISTR_SYSTEM = "EMCS_NUM_DISTR_SYSTEM";
  public static final String MODEL_PREDICTION_DETAILS = "MODEL_PREDICTION_DETAILS";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_COEFFICIENTS = "MODEL_DETAILS_OUTPUT_TYPE_COEFFICIENTS";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_SINGULAR_VALUES = "MODEL_DETAILS_OUTPUT_TYPE_SINGULAR_VALUES";
  public static final String JSON_FILTER_APPLY_TYPE_AGGREG = "JSON_FILTER_APPLY_TYPE_AGGREG";
  public static final String ALGO_ADAPTIVE_BAYES_NETWORK = "ALGO_ADAPTIVE_BAYES_NETWORK";
  public static final String STOPLIST_DEFAULT_GREEK = "STOPLIST_DEFAULT_GREEK";
  public static final String MINING_TYPE_MIXED = "MINING_TYPE_MIXED";
  public static final String MODEL_DETAILS_MODEL_TYPE_DECISION_TREE = "MODEL_DETAILS_MODEL_TYPE_DECISION_TREE";
  public static final String STOPLIST_DEFAULT_DUTCH = "STOPLIST_DEFAULT_DUTCH";
  public static final String STOPLIST_TYPE_THEME = "STOPLIST_TYPE_THEME";
  public static final String STOPLIST_DEFAULT_CZECH = "STOPLIST_DEFAULT_CZECH";
  public static final String CLUS_LEVEL_DETAILS_ALL = "CLUS_LEVEL_DETAILS_ALL";
  public static final String KMEANS_VARIANCE = "KMEANS_VARIANCE";
  public static final String MODEL_DETAILS_MODEL_TYPE_SCORING_MODELS = "MODEL_DETAILS_MODEL_TYPE_SCORING_MODELS";
  public static final String SPLIT_DATA_FORMAT_TABLE = "SPLIT_DATA_FORMAT_TABLE";
  public static final String EMCS_LINKAGE_COMPLETE = "EMCS_LINKAGE_COMPLETE";
  public static final String ODMS_APPR_COMP_ENABLE = "ODMS_APPR_COMP_ENABLE";
  public static final String MODEL_DETAILS_MODEL_TYPE_SUPPORT_VECTOR_MACHINES_REGRESSION = "MODEL_DETAILS_MODEL_TYPE_SUPPORT_VECTOR_MACHINES_REGRESSION";
  public static final String MODEL_PREDICTION_CLUSTER_PROBABILITY = "MODEL_PREDICTION_CLUSTER_PROBABILITY";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_EIGENVALUES = "MODEL_DETAILS_OUTPUT_TYPE_EIGENVALUES";
  public static final String ODMS_MISSING_VALUE_DELETE_ROW = "ODMS_MISSING_VALUE_DELETE_ROW";
  public static final String ALGO_AI_MDL = "ALGO_AI_MDL";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_FULL_TREE_XML = "MODEL_DETAILS_OUTPUT_TYPE_FULL_TREE_XML";
  /**
   * GLMS_FTR_IDENT_COMPLETE and GLMS_FTR_IDENTIFICATION_COMPLETE are different strings, so they
   * address two separate bundle entries. The same holds for the GLMS_FTR_IDENT_QUICK and
   * GLMS_FTR_IDENTIFICATION_QUICK pair further down.
   */
  public static final String GLMS_FTR_IDENT_COMPLETE = "GLMS_FTR_IDENT_COMPLETE";
  public static final String SAMPLING_TYPE_STRATIFIED = "SAMPLING_TYPE_STRATIFIED";
  public static final String MODEL_PREDICTION_FEATURE_ID = "MODEL_PREDICTION_FEATURE_ID";
  public static final String MODEL_DETAILS_MODEL_TYPE_CLUSTERING = "MODEL_DETAILS_MODEL_TYPE_CLUSTERING";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_COMPONENT_PRIORS = "MODEL_DETAILS_OUTPUT_TYPE_COMPONENT_PRIORS";
  public static final String SAMPLE_DISTRIBUTION_CUSTOM = "SAMPLE_DISTRIBUTION_CUSTOM";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_ITEM_SET_OBJECTS = "MODEL_DETAILS_OUTPUT_TYPE_ITEM_SET_OBJECTS";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_COMPONENTS = "MODEL_DETAILS_OUTPUT_TYPE_COMPONENTS";
  public static final String MODEL_PREDICTION_BOUNDS = "MODEL_PREDICTION_BOUNDS";
  public static final String PREDICTION_DETAILS_SORT_ABS = "PREDICTION_DETAILS_SORT_ABS";
  public static final String STOPLIST_DEFAULT_THAI = "STOPLIST_DEFAULT_THAI";
  public static final String SAMPLE_DISTRIBUTION_ORIGINAL = "SAMPLE_DISTRIBUTION_ORIGINAL";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_ROW_DIAGNOSTICS = "MODEL_DETAILS_OUTPUT_TYPE_ROW_DIAGNOSTICS";
  public static final String MODEL_PREDICTION_CLUSTER_SET = "MODEL_PREDICTION_CLUSTER_SET";
  public static final String MINING_TYPE_TEXT = "MINING_TYPE_TEXT";
  public static final String STOPLIST_DEFAULT_POLISH = "STOPLIST_DEFAULT_POLISH";
  public static final String JSON_FILTER_APPLY_TYPE_UNNEST = "JSON_FILTER_APPLY_TYPE_UNNEST";
  public static final String GLMS_PRUNE_MODEL_DISABLE = "GLMS_PRUNE_MODEL_DISABLE";
  public static final String STOPLIST_DEFAULT_SWEDISH = "STOPLIST_DEFAULT_SWEDISH";
  public static final String ALGO_KMEANS = "ALGO_KMEANS";
  public static final String GLMS_RIDGE_REG_DISABLE = "GLMS_RIDGE_REG_DISABLE";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_GLOBAL_DETAILS = "MODEL_DETAILS_OUTPUT_TYPE_GLOBAL_DETAILS";
  public static final String ALGO_SUPPORT_VECTOR_MACHINE = "ALGO_SUPPORT_VECTOR_MACHINE";
  public static final String CLUS_LEVEL_DETAILS_HIERARCHY = "CLUS_LEVEL_DETAILS_HIERARCHY";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_RULE_OBJECTS = "MODEL_DETAILS_OUTPUT_TYPE_RULE_OBJECTS";
  public static final String EMCS_LINKAGE_AVERAGE = "EMCS_LINKAGE_AVERAGE";
  public static final String GLMS_FTR_GEN_CUBIC = "GLMS_FTR_GEN_CUBIC";
  public static final String STOPLIST_DEFAULT_HEBREW = "STOPLIST_DEFAULT_HEBREW";
  public static final String STOPLIST_DEFAULT_SLOVAK = "STOPLIST_DEFAULT_SLOVAK";
  public static final String GLMS_FTR_SEL_RIC = "GLMS_FTR_SEL_RIC";
  public static final String ALGO_PRINCIPAL_COMPONENT_ANALYSIS = "ALGO_PRINCIPAL_COMPONENT_ANALYSIS";
  public static final String MODEL_PREDICTION_BOUNDS_LOWER = "MODEL_PREDICTION_BOUNDS_LOWER";
  public static final String MODEL_PREDICTION_FEATURE_VALUE = "MODEL_PREDICTION_FEATURE_VALUE";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_CENTROID_SCORING = "MODEL_DETAILS_OUTPUT_TYPE_CENTROID_SCORING";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_MODEL_SIGNATURE = "MODEL_DETAILS_OUTPUT_TYPE_MODEL_SIGNATURE";
  public static final String FEATURE_EXTRACTION = "FEATURE_EXTRACTION";
  public static final String GLMS_FTR_SELECTION_ENABLE = "GLMS_FTR_SELECTION_ENABLE";
  public static final String MODEL_DETAILS_MODEL_TYPE_SVD_FEATURE_EXTRACTION = "MODEL_DETAILS_MODEL_TYPE_SVD_FEATURE_EXTRACTION";
  public static final String EMCS_NUM_DISTR_GAUSSIAN = "EMCS_NUM_DISTR_GAUSSIAN";
  public static final String GLMS_FTR_ACCEPTANCE_RELAXED = "GLMS_FTR_ACCEPTANCE_RELAXED";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_COMPONENT_CLUSTERS = "MODEL_DETAILS_OUTPUT_TYPE_COMPONENT_CLUSTERS";
  public static final String MODEL_PREDICTION_CLUSTER_DETAILS = "MODEL_PREDICTION_CLUSTER_DETAILS";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_CLUSTERING_OBJECTS = "MODEL_DETAILS_OUTPUT_TYPE_CLUSTERING_OBJECTS";
  public static final String CLUSTERING = "CLUSTERING";
  public static final String CLUS_LEVEL_DETAILS_NONE = "CLUS_LEVEL_DETAILS_NONE";
  public static final String MODEL_DETAILS_MODEL_TYPE_ANOMALY_DETECTION = "MODEL_DETAILS_MODEL_TYPE_ANOMALY_DETECTION";
  public static final String ODMS_APPR_COMP_DISABLE = "ODMS_APPR_COMP_DISABLE";
  public static final String STOPLIST_DEFAULT_MALAY = "STOPLIST_DEFAULT_MALAY";
  public static final String TEXT_TRANSFORM_SYNONYM = "TEXT_TRANSFORM_SYNONYM";
  public static final String STOPLIST_DEFAULT_GERMAN = "STOPLIST_DEFAULT_GERMAN";
  public static final String ALGO_EXPECTATION_MAXIMIZATION = "ALGO_EXPECTATION_MAXIMIZATION";
  public static final String SAMPLING_TYPE_RANDOM = "SAMPLING_TYPE_RANDOM";
  /**
   * ALGO_ALL_ALGORITHMS, like ALL_MINING_FUNCTIONS below, is an ordinary key. No accessor in this
   * class treats it as a wildcard or expands it into other keys.
   */
  public static final String ALGO_ALL_ALGORITHMS = "ALGO_ALL_ALGORITHMS";
  public static final String ALGO_APRIORI_ASSOCIATION_RULES = "ALGO_APRIORI_ASSOCIATION_RULES";
  public static final String MODEL_PREDICTION_CLUSTER_ID = "MODEL_PREDICTION_CLUSTER_ID";
  public static final String STOPLIST_DEFAULT_ENGLISH = "STOPLIST_DEFAULT_ENGLISH";
  public static final String GLMS_FTR_IDENTIFICATION_COMPLETE = "GLMS_FTR_IDENTIFICATION_COMPLETE";
  public static final String EMCS_NUM_DISTR_BERNOULLI = "EMCS_NUM_DISTR_BERNOULLI";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_RULES = "MODEL_DETAILS_OUTPUT_TYPE_RULES";
  public static final String ALL_MINING_FUNCTIONS = "ALL_MINING_FUNCTIONS";
  public static final String MODEL_DETAILS_MODEL_TYPE_R_EXTENSIBLE = "MODEL_DETAILS_MODEL_TYPE_R_EXTENSIBLE";
  public static final String GLMS_RIDGE_REG_ENABLE = "GLMS_RIDGE_REG_ENABLE";
  public static final String MODEL_DETAILS_MODEL_TYPE_FEATURE_EXTRACTION = "MODEL_DETAILS_MODEL_TYPE_FEATURE_EXTRACTION";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_NMF_OBJECTS = "MODEL_DETAILS_OUTPUT_TYPE_NMF_OBJECTS";
  public static final String MODEL_PREDICTION_FEATURE_SET = "MODEL_PREDICTION_FEATURE_SET";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_NMF_TRANSACTIONAL = "MODEL_DETAILS_OUTPUT_TYPE_NMF_TRANSACTIONAL";
  public static final String SAMPLE_DISTRIBUTION_BALANCED = "SAMPLE_DISTRIBUTION_BALANCED";
  public static final String GLMS_FTR_SEL_SBIC = "GLMS_FTR_SEL_SBIC";
  public static final String STOPLIST_NONE = "STOPLIST_NONE";
  public static final String STOPLIST_DEFAULT_ESTONIAN = "STOPLIST_DEFAULT_ESTONIAN";
  public static final String GLMS_VIF_RIDGE_ENABLE = "GLMS_VIF_RIDGE_ENABLE";
  public static final String STOPLIST_DEFAULT_DANISH = "STOPLIST_DEFAULT_DANISH";
  public static final String STOPLIST_DEFAULT_ARABIC = "STOPLIST_DEFAULT_ARABIC";
  public static final String ODMS_PARTITION_BUILD_HYBRID = "ODMS_PARTITION_BUILD_HYBRID";
  public static final String JSON_FILTER_MATCH_TYPE_ANY = "JSON_FILTER_MATCH_TYPE_ANY";
  public static final String STOPLIST_DEFAULT_TRADITIONAL_CHINESE = "STOPLIST_DEFAULT_TRADITIONAL_CHINESE";
  /**
   * MODEL_PREDICTION is a complete key, not a prefix the accessors extend. get(MODEL_PREDICTION)
   * and get(MODEL_PREDICTION_SET) look up two unrelated entries.
   */
  public static final String MODEL_PREDICTION = "MODEL_PREDICTION";
  public static final String STOPLIST_DEFAULT_NORWEGIAN = "STOPLIST_DEFAULT_NORWEGIAN";
  public static final String ASSOCIATION = "ASSOCIATION";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_RULES_AGGREGATES = "MODEL_DETAILS_OUTPUT_TYPE_RULES_AGGREGATES";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_ATTRIBUTE_GAUSSIAN_DISTRIBUTION = "MODEL_DETAILS_OUTPUT_TYPE_ATTRIBUTE_GAUSSIAN_DISTRIBUTION";
  public static final String STOPLIST_DEFAULT_RUSSIAN = "STOPLIST_DEFAULT_RUSSIAN";
  public static final String GLMS_FTR_ACCEPTANCE_STRICT = "GLMS_FTR_ACCEPTANCE_STRICT";
  /**
   * The value carries exactly the same spelling as the identifier. Keys are matched as exact
   * strings, so the bundle entry must use this spelling for the lookup to find it.
   */
  public static final String MODEL_DETAILS_MODEL_TYPE_SUPPORT_VECTOR_MACHINES_CLASSIFICAION = "MODEL_DETAILS_MODEL_TYPE_SUPPORT_VECTOR_MACHINES_CLASSIFICAION";
  public static final String MODEL_PREDICTION_BOUNDS_UPPER = "MODEL_PREDICTION_BOUNDS_UPPER";
  public static final String ALGO_DECISION_TREE = "ALGO_DECISION_TREE";
  public static final String MINING_TYPE_NUMERICAL = "MINING_TYPE_NUMERICAL";
  public static final String GLMS_PRUNE_MODEL_ENABLE = "GLMS_PRUNE_MODEL_ENABLE";
  public static final String STOPLIST_DEFAULT_TURKISH = "STOPLIST_DEFAULT_TURKISH";
  public static final String STOPLIST_DEFAULT_FINNISH = "STOPLIST_DEFAULT_FINNISH";
  public static final String ALGO_O_CLUSTER = "ALGO_O_CLUSTER";
  public static final String GLMS_FTR_IDENTIFICATION_QUICK = "GLMS_FTR_IDENTIFICATION_QUICK";
  public static final String MODEL_PREDICTION_COST = "MODEL_PREDICTION_COST";
  public static final String GLMS_FTR_GENERATION_DISABLE = "GLMS_FTR_GENERATION_DISABLE";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_R_MODEL_DETAILS = "MODEL_DETAILS_OUTPUT_TYPE_R_MODEL_DETAILS";
  public static final String SPLIT_DATA_FORMAT_VIEW = "SPLIT_DATA_FORMAT_VIEW";
  public static final String GLMS_FTR_GENERATION_ENABLE = "GLMS_FTR_GENERATION_ENABLE";
  public static final String KMEANS_SIZE = "KMEANS_SIZE";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_PROJECTIONS = "MODEL_DETAILS_OUTPUT_TYPE_PROJECTIONS";
  public static final String MODEL_DETAILS_MODEL_TYPE_EM_CLUSTERING = "MODEL_DETAILS_MODEL_TYPE_EM_CLUSTERING";
  public static final String ALGO_NONNEGATIVE_MATRIX_FACTOR = "ALGO_NONNEGATIVE_MATRIX_FACTOR";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_CENTROID = "MODEL_DETAILS_OUTPUT_TYPE_CENTROID";
  public static final String MODEL_DETAILS_MODEL_TYPE_GENERALIZED_LINEAR_REGRESSION = "MODEL_DETAILS_MODEL_TYPE_GENERALIZED_LINEAR_REGRESSION";
  public static final String ALGO_R_USER_DEFINED = "ALGO_R_USER_DEFINED";
  public static final String MODEL_PREDICTION_PROBABILITY = "MODEL_PREDICTION_PROBABILITY";
  public static final String ANOMALY_DETECTION = "ANOMALY_DETECTION";
  public static final String ODMS_MISSING_VALUE_MEAN_MODE = "ODMS_MISSING_VALUE_MEAN_MODE";
  public static final String MODEL_DETAILS_MODEL_TYPE_EXPLICIT_FEATURE_EXTRACTION = "MODEL_DETAILS_MODEL_TYPE_EXPLICIT_FEATURE_EXTRACTION";
  public static final String JSON_FILTER_MATCH_TYPE_ALL = "JSON_FILTER_MATCH_TYPE_ALL";
  public static final String STOPLIST_DEFAULT_KOREAN = "STOPLIST_DEFAULT_KOREAN";
  public static final String GLMS_SEL_ALPHA_INV = "GLMS_SEL_ALPHA_INV";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_FULL_TREE = "MODEL_DETAILS_OUTPUT_TYPE_FULL_TREE";
  public static final String STOPLIST_DEFAULT_ROMANIAN = "STOPLIST_DEFAULT_ROMANIAN";
  public static final String KMEANS_FAST_COSINE = "KMEANS_FAST_COSINE";
  public static final String STOPLIST_DEFAULT_SINGLE = "STOPLIST_DEFAULT_SINGLE";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_COMPONENT_BERNOULLI_DISTRIBUTION = "MODEL_DETAILS_OUTPUT_TYPE_COMPONENT_BERNOULLI_DISTRIBUTION";
  public static final String MINING_TYPE_PARTITION = "MINING_TYPE_PARTITION";
  public static final String KMEANS_COSINE = "KMEANS_COSINE";
  public static final String PARTITION_NAME = "PARTITION_NAME";
  public static final String STOPLIST_DEFAULT_SPANISH = "STOPLIST_DEFAULT_SPANISH";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_ATTRIBUTE_HISTOGRAMS = "MODEL_DETAILS_OUTPUT_TYPE_ATTRIBUTE_HISTOGRAMS";
  public static final String EMCS_CONV_CRIT_HELDASIDE = "EMCS_CONV_CRIT_HELDASIDE";
  public static final String GLMS_FTR_GEN_QUADRATIC = "GLMS_FTR_GEN_QUADRATIC";
  public static final String ALGO_GENERALIZED_LINEAR_MODEL = "ALGO_GENERALIZED_LINEAR_MODEL";
  public static final String REGRESSION = "REGRESSION";
  public static final String MODEL_PREDICTION_FEATURE_DETAILS = "MODEL_PREDICTION_FEATURE_DETAILS";
  public static final String STOPLIST_TYPE_WORD = "STOPLIST_TYPE_WORD";
  public static final String EMCS_CONV_CRIT_BIC = "EMCS_CONV_CRIT_BIC";
  public static final String ODMS_PARTITION_BUILD_TYPE = "ODMS_PARTITION_BUILD_TYPE";
  public static final String EMCS_ATTR_FILTER_ENABLE = "EMCS_ATTR_FILTER_ENABLE";
  public static final String MODEL_DETAILS_MODEL_TYPE_ASSOCIATION = "MODEL_DETAILS_MODEL_TYPE_ASSOCIATION";
  public static final String GLMS_FTR_IDENT_QUICK = "GLMS_FTR_IDENT_QUICK";
  public static final String ODMS_PARTITION_BUILD_INTRA = "ODMS_PARTITION_BUILD_INTRA";
  public static final String ODMS_MISSING_VALUE_AUTO = "ODMS_MISSING_VALUE_AUTO";
  /**
   * As with the entropy variant below, the key text repeats the identifier letter for letter. Any
   * bundle entry for it has to match that exact spelling.
   */
  public static final String DECISION_TREE_HOMONGENITY_GINI = "DECISION_TREE_HOMONGENITY_GINI";
  public static final String ODMS_PARTITION_BUILD_INTER = "ODMS_PARTITION_BUILD_INTER";
  public static final String ALGO_SINGULAR_VALUE_DECOMP = "ALGO_SINGULAR_VALUE_DECOMP";
  public static final String MINING_TYPE_CATEGORICAL = "MINING_TYPE_CATEGORICAL";
  public static final String MODEL_DETAILS_MODEL_TYPE_NAIVE_BAYES = "MODEL_DETAILS_MODEL_TYPE_NAIVE_BAYES";
  public static final String PREDICTION_DETAILS_SORT_ASC = "PREDICTION_DETAILS_SORT_ASC";
  public static final String PREDICTION_DETAILS_SORT_DESC = "PREDICTION_DETAILS_SORT_DESC";
  public static final String JSON_FILTER_APPLY_TYPE_ALL = "JSON_FILTER_APPLY_TYPE_ALL";
  public static final String STOPLIST_DEFAULT_HUNGARIAN = "STOPLIST_DEFAULT_HUNGARIAN";
  public static final String SAMPLING_TYPE_SYS_DETERMINED = "SAMPLING_TYPE_SYS_DETERMINED";
  public static final String MODEL_PREDICTION_CLUSTER_DISTANCE = "MODEL_PREDICTION_CLUSTER_DISTANCE";
  public static final String DECISION_TREE_HOMONGENITY_ENTROPY = "DECISION_TREE_HOMONGENITY_ENTROPY";
  public static final String STOPLIST_DEFAULT_BULGARIAN = "STOPLIST_DEFAULT_BULGARIAN";
  public static final String TEXT_TRANSFORM_THEME = "TEXT_TRANSFORM_THEME";
  public static final String STOPLIST_DEFAULT_MULTIPLE = "STOPLIST_DEFAULT_MULTIPLE";
  public static final String GLMS_FTR_SELECTION_DISABLE = "GLMS_FTR_SELECTION_DISABLE";
  public static final String EMCS_LINKAGE_SINGLE = "EMCS_LINKAGE_SINGLE";
  public static final String KMEANS_EUCLIDEAN = "KMEANS_EUCLIDEAN";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_PAIR_PROB = "MODEL_DETAILS_OUTPUT_TYPE_PAIR_PROB";
  public static final String STOPLIST_DEFAULT_ALL = "STOPLIST_DEFAULT_ALL";
  public static final String MODEL_DETAILS_MODEL_TYPE_GENERALIZED_LINEAR_CLASSIFICATION = "MODEL_DETAILS_MODEL_TYPE_GENERALIZED_LINEAR_CLASSIFICATION";
  public static final String EMCS_ATTR_FILTER_DISABLE = "EMCS_ATTR_FILTER_DISABLE";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_STATISTICS = "MODEL_DETAILS_OUTPUT_TYPE_STATISTICS";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_ITEM_SETS_AGGREGATES = "MODEL_DETAILS_OUTPUT_TYPE_ITEM_SETS_AGGREGATES";
  public static final String ALGO_EXPLICIT_SEMANTIC_ANALYS = "ALGO_EXPLICIT_SEMANTIC_ANALYS";
  public static final String GLMS_VIF_RIDGE_DISABLE = "GLMS_VIF_RIDGE_DISABLE";
  public static final String MODEL_DETAILS_OUTPUT_TYPE_ITEM_SETS = "MODEL_DETAILS_OUTPUT_TYPE_ITEM_SETS";
  public static final String STOPLIST_DEFAULT_PORTUGUESE = "STOPLIST_DEFAULT_PORTUGUESE";
  public static final String CLASSIFICATION = "CLASSIFICATION";
  public static final String STOPLIST_DEFAULT_CROATIAN = "STOPLIST_DEFAULT_CROATIAN";
  public static final String MODEL_PREDICTION_SET = "MODEL_PREDICTION_SET";
  public static final String STOPLIST_DEFAULT_JAPANESE = "STOPLIST_DEFAULT_JAPANESE";
  public static final String TEXT_TRANSFORM_TOKEN = "TEXT_TRANSFORM_TOKEN";
  /**
   * When adding a key, keep the value identical to the constant name so the convention every
   * lookup here relies on still holds.
   */
  public static final String GLMS_FTR_SEL_AIC = "GLMS_FTR_SEL_AIC";

  /**
   * This is the base name under which MessagesBase is asked to find the bundle. Its text equals
   * this class's current fully qualified name, but nothing ties the two together: moving or
   * renaming the class leaves this string, and therefore the bundle location, unchanged.
   */
  private static final String BUNDLE_NAME = "oracle.dmt.dataminer.core.model.CoreServerConstantsLrb";
  /**
   * Created eagerly during static initialization. If the superclass constructor throws,
   * initialization fails with ExceptionInInitializerError, and every later call to the static
   * accessors fails with NoClassDefFoundError. Reading the String constants above does not trigger
   * initialization, because they are constant variables, so those reads keep working either way.
   */
  private static final CoreServerConstantsLrb INSTANCE = new CoreServerConstantsLrb();
  
  /**
   * Private, so INSTANCE remains the only object of this type and callers go through the static
   * methods.
   */
  private CoreServerConstantsLrb() 
  {
    // Hands MessagesBase the loader that loaded this class to use when locating the bundle.
    // Resources packaged with this class stay reachable through it, independent of which class
    // calls the accessors.
    super(BUNDLE_NAME, CoreServerConstantsLrb.class.getClassLoader());
  }
  
  /**
   * Forwards to getStringImpl on INSTANCE without changing, prefixing or checking the key. The
   * first call to any static accessor initializes the class and so constructs INSTANCE before the
   * lookup runs. What comes back for an unknown or null key is decided by MessagesBase, not here.
   */
  public static String getString(String key) 
  {
    return INSTANCE.getStringImpl(key);
  }
  
  
  /**
   * Shortcut for getString.
   */
  public static String get(String key) 
  {
    // Adds no step of its own, so for the same key it always returns whatever getString returns,
    // and the two names can be swapped freely.
    return getString(key);
  }
  
  
  /**
   * Passes the key unchanged to getImageImpl. How a bundle entry is turned into an Image, and
   * whether the result is cached, is left to MessagesBase.
   */
  public static Image getImage(String key) 
  {
    return INSTANCE.getImageImpl(key);
  }
  
  /**
   * The varargs parameter arrives as an array. format(key) passes an empty array, and format(key,
   * "x", 3) passes {"x", 3}. An explicit Object[] argument is used as the array itself rather than
   * wrapped. A lone null argument reaches formatImpl as a null array, not as a one-element array
   * holding null. How the arguments are placed into the message is decided by formatImpl.
   */
  public static String format(String key, Object... args)
  {
    return INSTANCE.formatImpl(key, args);
  }

  /**
   * Same delegation pattern as getImage, but returning a Swing Icon built by getIconImpl from the
   * entry for this key.
   */
  public static Icon getIcon(String key) 
  {
    return INSTANCE.getIconImpl(key);
  }
  
  /**
   * Returns a boxed Integer from getIntegerImpl. If that ever returns null, a caller unboxing the
   * result into an int gets a NullPointerException, so check before unboxing where a missing entry
   * is possible.
   */
  public static Integer getInteger(String key) 
  {
    return INSTANCE.getIntegerImpl(key);
  }
  
  
}
