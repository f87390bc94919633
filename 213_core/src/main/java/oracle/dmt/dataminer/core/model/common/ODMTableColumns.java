/*
 * Groups string constants that name result columns and name prefixes into public static nested
 * classes, one per result set, so code that reads results can refer to a column as, for example,
 * ODM_NB_VV.TARGET_VALUE instead of repeating a literal. Beyond these constants, the only values
 * held are two arrays of column names. Each String value is a compile-time constant, so any class
 * that uses it keeps its own copy of the text, and those classes must be rebuilt after a value
 * changes. Most values match their constant names exactly, but some do not, and those are noted
 * where they occur.
 */
package oracle.dmt.dataminer.core.model.common;

/**
 * The purpose of this class is to encapsulate the column names for
 * all the view, table and fields that are used by the apps.
 */
public class ODMTableColumns {
        
    /** Columns for all_mining_model_attributes. */
    public static class ALL_MINING_MODEL_ATTRIBUTES {
        /**
         * Each constant in this group holds the same upper-case text as its own name, so a
         * case-sensitive label lookup works with either the constant or its name.
         */
        public static final String OWNER = "OWNER";
        public static final String MODEL_NAME = "MODEL_NAME";
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String ATTRIBUTE_TYPE = "ATTRIBUTE_TYPE";
        public static final String DATA_TYPE = "DATA_TYPE";
        public static final String DATA_LENGTH = "DATA_LENGTH";
        public static final String DATA_PRECISION = "DATA_PRECISION";
        public static final String DATA_SCALE = "DATA_SCALE";
        public static final String USAGE_TYPE = "USAGE_TYPE";
        public static final String TARGET = "TARGET";
        public static final String ATTRIBUTE_SPEC = "ATTRIBUTE_SPEC";
    }

    /* Columns for odm_vg_ar_names.  */
    public static class ODM_VG_AR_NAMES {
        /**
         * MAX_SUPPORT here is a different string from MAXIMUM_SUPPORT_VALUE in
         * ODMrTableColumns.ODM_AR_GLOBAL_METRICS, so the two groups cannot stand in for each other
         * even where the names look alike.
         */
        public static final String ITEMSET_COUNT = "ITEMSET_COUNT";
        public static final String MAX_SUPPORT="MAX_SUPPORT";
        public static final String NUM_ROWS = "NUM_ROWS";
        public static final String RULE_COUNT = "RULE_COUNT";
        public static final String TRANSACTION_COUNT = "TRANSACTION_COUNT";
    }

    /* Columns for classification lift results */
    public static class CLASS_LIFT {
        /**
         * PARTITION_NAME recurs with identical text in many groups below. Each is a separate
         * constant, so changing that column label means editing every group that declares it, not
         * just this one.
         */
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String QUANTILE_NUMBER = "QUANTILE_NUMBER";
        public static final String PROBABILITY_THRESHOLD = "PROBABILITY_THRESHOLD";
        public static final String COST_THRESHOLD = "COST_THRESHOLD";
        public static final String PERCENTAGE_RECORDS_CUMULATIVE = "PERCENTAGE_RECORDS_CUMULATIVE";
        public static final String TARGET_DENSITY_CUMULATIVE = "TARGET_DENSITY_CUMULATIVE";
        public static final String TARGETS_CUMULATIVE = "TARGETS_CUMULATIVE";
        public static final String NON_TARGETS_CUMULATIVE = "NON_TARGETS_CUMULATIVE";
    }

    /* Columns for the classification confusion matrix */
    public static class CLASS_CONFUSION_MATRIX {
        /**
         * Same text as ODM_CLAS_VC.ACTUAL_TARGET_VALUE, but declared on its own, so the two stay
         * equal only while both are kept in step.
         */
        public static final String ACTUAL_TARGET_VALUE = "ACTUAL_TARGET_VALUE";
        public static final String PARTITION_NAME = "PARTITION_NAME";
    }

    /* Columns for attribute dependency. */
    public static class ATTRIBUTE_DEPENDENCY {
        public static final String ATTRIBUTE_NAME_1 = "ATTRIBUTE_NAME_1";
        public static final String ATTRIBUTE_NAME_2 = "ATTRIBUTE_NAME_2";
        /**
         * The constant is named DEPENDENCY but its value is DEPENDENCY_VALUE, so code must
         * reference the constant; using the bare name DEPENDENCY as a label would not match the
         * column.
         */
        public static final String DEPENDENCY = "DEPENDENCY_VALUE";
    }

    /* Columns for attribute importance. */
    public static class ATTRIBUTE_IMPORTANCE {
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String IMPORTANCE_VALUE = "IMPORTANCE_VALUE";
        /**
         * RANK here is upper-case RANK, while ODM_DM_CLUSTER_COMPARE.RANK holds rnk, so the two
         * RANK constants are not interchangeable.
         */
        public static final String RANK = "RANK";
    }

    /* Columns for odm_vh_cluster. */
    public static class ODM_VH_CLUSTER {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String CLUSTER_ID = "CLUSTER_ID";
        public static final String CLUSTER_NAME = "CLUSTER_NAME";
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String ATTRIBUTE_SUBNAME = "ATTRIBUTE_SUBNAME";
        public static final String BIN_ID = "BIN_ID";
        /**
         * These bin boundary labels differ from LOWER_BOUND and UPPER_BOUND in
         * ODM_DM_CLUSTER_ATTRIBUTES, so code reading both groups needs the right constant from
         * each.
         */
        public static final String LOWER_BIN_BOUNDARY = "LOWER_BIN_BOUNDARY";
        public static final String UPPER_BIN_BOUNDARY = "UPPER_BIN_BOUNDARY";
        public static final String ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";
        public static final String LABEL = "LABEL";
        public static final String COUNT = "COUNT";
        /**
         * TABLE_PREFIX is a name prefix, not a column, kept in the group it belongs with. DM$VH
         * appears in no other group in this class.
         */
        public static final String TABLE_PREFIX = "DM$VH";
    }

    /* Columns for odm_va_cluster. */
    public static class ODM_VA_CLUSTER {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String CLUSTER_ID = "CLUSTER_ID";
        public static final String CLUSTER_NAME = "CLUSTER_NAME";
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String ATTRIBUTE_SUBNAME = "ATTRIBUTE_SUBNAME";
        /**
         * MEAN, VARIANCE and MODE_VALUE carry the same text as the matching constants in
         * ODM_DM_CLUSTER_ATTRIBUTES.
         */
        public static final String MEAN = "MEAN";
        public static final String VARIANCE = "VARIANCE";
        public static final String MODE_VALUE = "MODE_VALUE";
        /**
         * DM$VA is also the TABLE_PREFIX of ODM_GLMR_VA and ODM_GLMC_VA, so the prefix alone does
         * not tell these three groups apart; which columns apply depends on which group the caller
         * picks.
         */
        public static final String TABLE_PREFIX = "DM$VA";
    }

    /* Columns for odm_vd_cluster. */
    public static class ODM_VD_CLUSTER {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String CLUSTER_ID = "CLUSTER_ID";
        public static final String CLUSTER_NAME = "CLUSTER_NAME";
        /**
         * RECORD_COUNT, PARENT, TREE_LEVEL and DISPERSION share their text with the matching
         * constants in ODM_DM_CLUSTERS.
         */
        public static final String RECORD_COUNT = "RECORD_COUNT";
        public static final String PARENT = "PARENT";
        public static final String TREE_LEVEL = "TREE_LEVEL";
        public static final String LEFT_CHILD_ID = "LEFT_CHILD_ID";
        public static final String RIGHT_CHILD_ID = "RIGHT_CHILD_ID";
        public static final String DISPERSION = "DISPERSION";
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String ATTRIBUTE_SUBNAME = "ATTRIBUTE_SUBNAME";
        public static final String OPERATOR = "OPERATOR";
        public static final String VALUE = "VALUE";
        public static final String TABLE_PREFIX = "DM$VD";
    }

    /* Columns for odm_r_vd. */
    public static class ODM_R_VD {
        /**
         * This group holds only a prefix, and its value equals ODM_VD_CLUSTER.TABLE_PREFIX.
         */
        public static final String TABLE_PREFIX = "DM$VD";
    }

    /* Columns for odm_feat_vv. */
    public static class ODM_FEAT_VV {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String FEATURE_ID = "FEATURE_ID";
        public static final String FEATURE_NAME = "FEATURE_NAME";
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String ATTRIBUTE_SUBNAME = "ATTRIBUTE_SUBNAME";
        public static final String ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";
        public static final String VALUE = "VALUE";
        /**
         * DM$VV is also ODM_NB_VV.TABLE_PREFIX, so both groups resolve to the same prefix text.
         */
        public static final String TABLE_PREFIX = "DM$VV";
    }

    /* Columns for odm_feat_ve. */
    public static class ODM_FEAT_VE {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String FEATURE_ID = "FEATURE_ID";
        public static final String FEATURE_NAME = "FEATURE_NAME";
        public static final String VALUE = "VALUE";
        public static final String VARIANCE = "VARIANCE";
        /**
         * VARIANCE and PCT_CUM_VARIANCE have the same text as the matching constants in
         * ODM_GET_MODEL_DETAILS_SVD.
         */
        public static final String PCT_CUM_VARIANCE = "PCT_CUM_VARIANCE";
        public static final String TABLE_PREFIX = "DM$VE";
    }

    /* Columns for odm_nb_vv. */
    public static class ODM_NB_VV {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String TARGET_NAME = "TARGET_NAME";
        public static final String TARGET_VALUE = "TARGET_VALUE";
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String ATTRIBUTE_SUBNAME = "ATTRIBUTE_SUBNAME";
        public static final String ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";
        public static final String CONDITIONAL_PROBABILITY = "CONDITIONAL_PROBABILITY";
        /**
         * COUNT has the same text here, in ODM_VH_CLUSTER and in ODM_NB_VP.
         */
        public static final String COUNT = "COUNT";
        public static final String TABLE_PREFIX = "DM$VV";
    }

    /* Columns for odm_nb_vp. */
    public static class ODM_NB_VP {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String TARGET_NAME = "TARGET_NAME";
        public static final String TARGET_VALUE = "TARGET_VALUE";
        public static final String PRIOR_PROBABILITY = "PRIOR_PROBABILITY";
        public static final String COUNT = "COUNT";
        public static final String TABLE_PREFIX = "DM$VP";
    }

    /* Columns for odm_clas_vt */
    public static class ODM_CLAS_VT {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String TARGET_VALUE = "TARGET_VALUE";
        public static final String TARGET_COUNT = "TARGET_COUNT";
        public static final String TARGET_WEIGHT = "TARGET_WEIGHT";
        public static final String TABLE_PREFIX = "DM$VT";
    }

    /* Columns for odm_clas_vc */
    public static class ODM_CLAS_VC {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String ACTUAL_TARGET_VALUE = "ACTUAL_TARGET_VALUE";
        public static final String PREDICTED_TARGET_VALUE = "PREDICTED_TARGET_VALUE";
        public static final String COST = "COST";
        public static final String TABLE_PREFIX = "DM$VC";
    }

    /** Columns for odm_glmr_va */
    public static class ODM_GLMR_VA {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String CASE_ID = "CASE_ID";
        public static final String TARGET_VALUE = "TARGET_VALUE";
        public static final String PREDICTED_TARGET_VALUE = "PREDICTED_TARGET_VALUE";
        public static final String HAT = "HAT";
        public static final String RESIDUAL = "RESIDUAL";
        public static final String STD_ERR_RESIDUAL = "STD_ERR_RESIDUAL";
        public static final String STUDENTIZED_RESIDUAL = "STUDENTIZED_RESIDUAL";
        public static final String PRED_RES = "PRED_RES";
        public static final String COOKS_D = "COOKS_D";
        /**
         * Lists the ten column constants above in declaration order, leaving out TABLE_PREFIX.
         * Because entries are the constants themselves, changing a value above changes the entry
         * here, but a newly added column constant is not included unless it is also added to this
         * array.
         */
        public static final String[] COLUMN_NAMES = { PARTITION_NAME, 
            CASE_ID, TARGET_VALUE, PREDICTED_TARGET_VALUE, HAT, RESIDUAL, STD_ERR_RESIDUAL, STUDENTIZED_RESIDUAL, PRED_RES, COOKS_D };
        public static final String TABLE_PREFIX = "DM$VA";
    }

    /** Columns for ODM_GLMC_VA */
    public static class ODM_GLMC_VA {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String CASE_ID = "CASE_ID";
        public static final String TARGET_VALUE = "TARGET_VALUE";
        public static final String TARGET_VALUE_PROB = "TARGET_VALUE_PROB";
        public static final String HAT = "HAT";
        public static final String WORKING_RESIDUAL = "WORKING_RESIDUAL";
        public static final String PEARSON_RESIDUAL = "PEARSON_RESIDUAL";
        public static final String DEVIANCE_RESIDUAL ="DEVIANCE_RESIDUAL";
        public static final String C = "C";
        public static final String CBAR = "CBAR";
        public static final String DIFDEV = "DIFDEV";
        public static final String DIFCHISQ = "DIFCHISQ";
        /**
         * Lists twelve entries. The first three, PARTITION_NAME, CASE_ID and TARGET_VALUE, match
         * the start of ODM_GLMR_VA.COLUMN_NAMES; from the fourth entry on the columns differ, so
         * code that walks either array by index must not assume the same layout for both.
         */
        public static final String[] COLUMN_NAMES = { PARTITION_NAME, 
            CASE_ID, TARGET_VALUE,TARGET_VALUE_PROB, HAT, WORKING_RESIDUAL, PEARSON_RESIDUAL,DEVIANCE_RESIDUAL,C,CBAR,DIFDEV,DIFCHISQ };
        /**
         * Same prefix text as ODM_GLMR_VA.TABLE_PREFIX and ODM_VA_CLUSTER.TABLE_PREFIX.
         */
        public static final String TABLE_PREFIX = "DM$VA";
    }

    /* Columns for odm_em_vo. */
    public static class ODM_EM_VO {
        /**
         * COMPONENT_ID and CLUSTER_ID carry the same text as in ODM_MODEL_DETAILS_EM_COMP.
         */
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String COMPONENT_ID = "COMPONENT_ID";
        public static final String CLUSTER_ID = "CLUSTER_ID";
        public static final String PRIOR_PROBABILITY = "PRIOR_PROBABILITY";
    }

    /* Columns for odm_vi. */
    public static class ODM_VI {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String ITEMSET_ID = "ITEMSET_ID";
        public static final String SUPPORT = "SUPPORT";
        public static final String NUMBER_OF_ITEMS = "NUMBER_OF_ITEMS";
        /**
         * ITEMSET here differs from ITEMS in ODM_FREQUENT_ITEMSETS, though both groups share
         * ITEMSET_ID, SUPPORT and NUMBER_OF_ITEMS.
         */
        public static final String ITEMSET = "ITEMSET";
        public static final String TABLE_PREFIX = "DM$VI";
    }

    /* Columns for odm_vr. */
    public static class ODM_VR {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String RULE_ID = "RULE_ID";
        public static final String RULE_SUPPORT = "RULE_SUPPORT";
        public static final String RULE_CONFIDENCE = "RULE_CONFIDENCE";
        public static final String RULE_LIFT = "RULE_LIFT";
        public static final String RULE_REVCONFIDENCE = "RULE_REVCONFIDENCE";
        public static final String ANTECEDENT_SUPPORT = "ANTECEDENT_SUPPORT";
        public static final String NUMBER_OF_ITEMS = "NUMBER_OF_ITEMS";
        public static final String CONSEQUENT_SUPPORT = "CONSEQUENT_SUPPORT";
        /**
         * CONSEQUENT_NAME differs from CONSEQUENT in ODM_ASSOCIATION_RULES; the support,
         * confidence and lift labels match across the two groups.
         */
        public static final String CONSEQUENT_NAME = "CONSEQUENT_NAME";
        public static final String ANTECEDENT = "ANTECEDENT";
        /**
         * The four AGG_ values are prefixes, not full column names. ANT_ is itself the start of
         * ANT_RULE_, and CON_ the start of CON_RULE_, so a startsWith test for ANT_ also matches
         * every ANT_RULE_ name; where both are tested, the longer rule prefix has to be checked
         * first.
         */
        public static final String AGG_ANT_RULE_PREFIX = "ANT_RULE_";
        public static final String AGG_CON_RULE_PREFIX = "CON_RULE_";
        public static final String AGG_ANT_ITEM_PREFIX = "ANT_";
        public static final String AGG_CON_ITEM_PREFIX = "CON_";
        public static final String TABLE_PREFIX = "DM$VR";
    }

    /* Columns for odm_vg. */
    public static class ODM_VG {
        public static final String PARTITION_NAME = "PARTITION_NAME";
        public static final String NAME = "NAME";
        public static final String NUMERIC_VALUE = "NUMERIC_VALUE";
        public static final String STRING_VALUE = "STRING_VALUE";
    }

    /* Columns for cluster comparison */
    public static class ODM_DM_CLUSTER_COMPARE {
        /**
         * Unlike most groups, these values are lower-case and differ from their constant names,
         * for example ATTRIBUTE_NAME holds aname and RANK holds rnk. Code must go through the
         * constants, since a case-sensitive lookup by the constant's own name would find no
         * column.
         */
        public static final String ATTRIBUTE_NAME = "aname";
        public static final String ATTRIBUTE_SUBNAME = "subname";
        public static final String CENTROID1 = "centroid1";
        public static final String CENTROID2 = "centroid2";
        public static final String HISTOGRAM1 = "histogram1";
        public static final String HISTOGRAM2 = "histogram2";
        public static final String RANK = "rnk";
        public static final String DEVERGENCE = "sym_kld";
    }

    /* Columns for cluster attribute descriptions */
    public static class ODM_DM_CLUSTER_ATTRIBUTES {
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String ATTRIBUTE_SUBNAME = "ATTRIBUTE_SUBNAME";
        public static final String ATTRIBUTE_SUPPORT = "ATTRIBUTE_SUPPORT";
        public static final String ATTRIBUTE_CONFIDENCE = "ATTRIBUTE_CONFIDENCE";
        public static final String MEAN = "MEAN";
        public static final String MODE_VALUE = "MODE_VALUE";
        public static final String VARIANCE = "VARIANCE";
        public static final String HISTOGRAM = "HISTOGRAM";
        /**
         * UPPER_BOUND and LOWER_BOUND differ from the bin boundary labels in ODM_VH_CLUSTER.
         */
        public static final String UPPER_BOUND = "UPPER_BOUND";
        public static final String LOWER_BOUND = "LOWER_BOUND";
    }

    /* Columns for cluster details */
    public static class ODM_DM_CLUSTERS {
        /**
         * ID and CLUSTER_ID are two distinct labels, so reading one in place of the other picks a
         * different column.
         */
        public static final String ID = "ID";
        public static final String CLUSTER_ID = "CLUSTER_ID";
        public static final String RECORD_COUNT = "RECORD_COUNT";
        public static final String PARENT = "PARENT";
        public static final String TREE_LEVEL = "TREE_LEVEL";
        public static final String DISPERSION = "DISPERSION";
        public static final String SPLIT_PREDICATE = "SPLIT_PREDICATE";
        public static final String CHILD = "CHILD";
        public static final String CENTROID = "CENTROID";
        public static final String HISTOGRAM = "HISTOGRAM";
        public static final String RULE = "RULE";
    }


    /* Used by odm_get_model_details_svd for svd columns */
    public static class ODM_GET_MODEL_DETAILS_SVD {
        public static final String MATRIX_TYPE = "MATRIX_TYPE";
        public static final String FEATURE_ID = "FEATURE_ID";
        /**
         * MAPPED_FEATURE_ID is a separate label from FEATURE_ID, which also appears in ODM_FEAT_VV
         * and ODM_FEAT_VE.
         */
        public static final String MAPPED_FEATURE_ID = "MAPPED_FEATURE_ID";
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String ATTRIBUTE_SUBNAME = "ATTRIBUTE_SUBNAME";
        public static final String CASE_ID = "CASE_ID";
        public static final String VALUE = "VALUE";
        public static final String VARIANCE = "VARIANCE";
        public static final String PCT_CUM_VARIANCE = "PCT_CUM_VARIANCE";
    }

    /* Columns for EM model component details */
    public static class ODM_MODEL_DETAILS_EM_COMP {
        public static final String INFO_TYPE = "INFO_TYPE";
        public static final String COMPONENT_ID = "COMPONENT_ID";
        public static final String CLUSTER_ID = "CLUSTER_ID";
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String COVARIATE_NAME = "COVARIATE_NAME";
        public static final String ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";
        public static final String VALUE = "VALUE";
    }

    /* Columns for odm_frequent_itemsets */
    public static class ODM_FREQUENT_ITEMSETS {
        public static final String ITEMSET_ID = "ITEMSET_ID";
        public static final String ITEMS = "ITEMS";
        public static final String SUPPORT = "SUPPORT";
        public static final String NUMBER_OF_ITEMS = "NUMBER_OF_ITEMS";
    }

    /* Columns for association rules */
    public static class ODM_ASSOCIATION_RULES {
        public static final String RULE_ID = "RULE_ID";
        public static final String ANTECEDENT = "ANTECEDENT";
        public static final String CONSEQUENT = "CONSEQUENT";
        public static final String RULE_SUPPORT = "RULE_SUPPORT";
        public static final String RULE_CONFIDENCE = "RULE_CONFIDENCE";
        public static final String RULE_LIFT = "RULE_LIFT";
        public static final String ANTECEDENT_SUPPORT = "ANTECEDENT_SUPPORT";
        public static final String CONSEQUENT_SUPPORT = "CONSEQUENT_SUPPORT";
        public static final String NUMBER_OF_ITEMS = "NUMBER_OF_ITEMS";
    }

    /* Columns for GLM model details */
    public static class ODM_MODEL_DETAILS_GLM {
        public static final String CLASS = "CLASS";
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String ATTRIBUTE_SUBNAME = "ATTRIBUTE_SUBNAME";
        public static final String ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";
        public static final String FEATURE_EXPRESSION = "FEATURE_EXPRESSION";
        public static final String COEFFICIENT = "COEFFICIENT";
        public static final String STD_ERROR = "STD_ERROR";
        public static final String TEST_STATISTIC = "TEST_STATISTIC";
        public static final String P_VALUE = "P_VALUE";
        public static final String VIF = "VIF";
        public static final String STD_COEFFICIENT = "STD_COEFFICIENT";
        public static final String LOWER_COEFF_LIMIT = "LOWER_COEFF_LIMIT";
        public static final String UPPER_COEFF_LIMIT = "UPPER_COEFF_LIMIT";
        /**
         * LOWER_COEFFICIENT and LOWER_COEFF_LIMIT are separate labels with different text, so they
         * must be chosen by value, not by their similar names.
         */
        public static final String LOWER_COEFFICIENT = "LOWER_COEFFICIENT";
        public static final String EXP_LOWER_COEFF_LIMIT = "EXP_LOWER_COEFF_LIMIT";
    }
    /* Columns for global model details */
    public static class ODM_DM_GLOBAL_DETAIL {
        public static final String GLOBAL_DETAIL_NAME = "GLOBAL_DETAIL_NAME";
        public static final String GLOBAL_DETAIL_VALUE = "GLOBAL_DETAIL_VALUE";
    }

    /* Used by odm_get_model_cost_matrix */
    public static class ODM_GET_MODEL_COST_MATRIX {
        /**
         * The labels here are ACTUAL and PREDICTED, not the ACTUAL_TARGET_VALUE and
         * PREDICTED_TARGET_VALUE of ODM_CLAS_VC, although COST matches ODM_CLAS_VC.COST.
         */
        public static final String ACTUAL = "ACTUAL";
        public static final String PREDICTED = "PREDICTED";
        public static final String COST = "COST";
    }
    
    /* Used by odm_get_model_transformations */
    public static class ODM_GET_MODEL_TRANSFORMATIONS {
        public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
        public static final String ATTRIBUTE_SUBNAME = "ATTRIBUTE_SUBNAME";
        public static final String EXPRESSION = "EXPRESSION";
        public static final String REVERSE_EXPRESSION = "REVERSE_EXPRESSION";        
    }
}
