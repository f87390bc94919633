/*
 * Holds more column-name constants in nested classes, in the same style as ODMTableColumns. Each
 * value is a compile-time constant copied into the classes that use it, so those classes need
 * rebuilding after a value changes.
 */
package oracle.dmt.dataminer.core.model.common;

public class ODMrTableColumns {
    

    /**
     * ATTRIBUTE holds FULL_NAME and VALUE holds ATTRIBUTE_VALUE, not their own names, so columns
     * must be read through these constants.
     */
    public static class ODM_DM_ITEM_SORT {
        public static final String ATTRIBUTE = "FULL_NAME";
        public static final String VALUE = "ATTRIBUTE_VALUE";
        public static final String SUPPORT = "SUPPORT";
    }

   public static class ODM_AR_GLOBAL_METRICS {
        public static final String TOTAL_RULES_COUNT = "TOTAL_RULES_COUNT";
        public static final String MAXIMUM_SUPPORT_VALUE = "MAXIMUM_SUPPORT_VALUE";
        public static final String TOTAL_ITEMSET_COUNT = "TOTAL_ITEMSET_COUNT";
        public static final String MAXIMUM_LIFT_VALUE = "MAXIMUM_LIFT_VALUE";
        public static final String SINGLE_ITEMSET_COUNT = "SINGLE_ITEMSET_COUNT";
       /**
        * MIN_ and MAX_ constants pair up for attribute name, subname and value.
        */
       public static final String MIN_ATTRIBUTE_NAME = "MIN_ATTRIBUTE_NAME";
       public static final String MAX_ATTRIBUTE_NAME= "MAX_ATTRIBUTE_NAME";
       public static final String MIN_ATTRIBUTE_SUBNAME = "MIN_ATTRIBUTE_SUBNAME";
       public static final String MAX_ATTRIBUTE_SUBNAME= "MAX_ATTRIBUTE_SUBNAME";
        public static final String ATTRIBUTE_SUBNAME_COUNT = "ATTRIBUTE_SUBNAME_COUNT";
        public static final String MIN_ATTRIBUTE_VALUE = "MIN_ATTRIBUTE_VALUE";
       public static final String MAX_ATTRIBUTE_VALUE = "MAX_ATTRIBUTE_VALUE";
    }
    
    public static class ODM_DM_GLM_MODEL_DETAIL {
          public static final String TOTAL_COEFFICIENTS = "TOTAL_COEFFICIENTS";
          public static final String MAXIMUM_ABS_COEFFICIENT_VALUE = "MAXIMUM_ABS_COEFFICIENT_VALUE";
          public static final String TOTAL_PROPENSITIES = "TOTAL_PROPENSITIES";
    }
}
