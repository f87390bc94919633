/*
 * Gives static access to one resource bundle of labels for rules and itemsets, such as support,
 * confidence, lift, antecedent and consequent, through a single private instance of the shared
 * message base. Public constants name the keys, and each static accessor forwards its key to the
 * instance method of the same kind.
 */
package oracle.dmt.dataminer.core.utils.res;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Common messages class for AR (association rules) elements.
 */
public class ARLrb extends MessagesBase {
	/**
	 * Each value equals its constant name and is used verbatim as the bundle key, so a key such as
	 * ANTECENT_SUPPORT_PERCENT must match its bundle entry letter for letter.
	 */
	public static final String RULES = "RULES";
	/**
	 * Ten AGGREGATE_FOR keys form five plain and _AVG pairs (rule, antecedent, consequent and the
	 * two itemset forms); each is a separate key, so both members of a pair are looked up
	 * independently.
	 */
	public static final String AGGREGATE_FOR_ANTECEDENT_ITEMSET_AVG = "AGGREGATE_FOR_ANTECEDENT_ITEMSET_AVG";
	public static final String SUPPORT = "SUPPORT";
	public static final String AGGREGATE_FOR_CONSEQUENT = "AGGREGATE_FOR_CONSEQUENT";
	public static final String AGGREGATE_FOR_CONSEQUENT_ITEMSET_AVG = "AGGREGATE_FOR_CONSEQUENT_ITEMSET_AVG";
	public static final String ITEMSET = "ITEMSET";
	public static final String RULES_FILTER_TYPE = "RULES_FILTER_TYPE";
	public static final String ITEMSETS = "ITEMSETS";
	public static final String AGGREGATE_FOR_RULE_AVG = "AGGREGATE_FOR_RULE_AVG";
	public static final String RULES_FILTER_VALUE = "RULES_FILTER_VALUE";
	public static final String ITEM_INCLUDE = "ITEM_INCLUDE";
	public static final String CONFIDENCE = "CONFIDENCE";
	public static final String CONSEQUENT = "CONSEQUENT";
	public static final String ITEMS_IN_RULE = "ITEMS_IN_RULE";
	public static final String AGGREGATE_FOR_ANTECEDENT_ITEMSET = "AGGREGATE_FOR_ANTECEDENT_ITEMSET";
	public static final String REV_CONFIDENCE = "REV_CONFIDENCE";
	public static final String RULES_FILTER_FILTER_FOR = "RULES_FILTER_FILTER_FOR";
	public static final String ANTECENT_SUPPORT_PERCENT = "ANTECENT_SUPPORT_PERCENT";
	public static final String SUPPORT_PERCENT = "SUPPORT_PERCENT";
	public static final String ITEMSETS_ITEMS = "ITEMSETS_ITEMS";
	public static final String RULES_FILTER_FILTER_ON = "RULES_FILTER_FILTER_ON";
	public static final String RULE = "RULE";
	public static final String AGGREGATE_FOR_RULE = "AGGREGATE_FOR_RULE";
	public static final String ANTECEDENT = "ANTECEDENT";
	public static final String CONFIDENCE_PERCENT = "CONFIDENCE_PERCENT";
	public static final String LIFT = "LIFT";
	public static final String AGGREGATE_FOR_CONSEQUENT_AVG = "AGGREGATE_FOR_CONSEQUENT_AVG";
	public static final String SUPPORT_COUNT = "SUPPORT_COUNT";
	public static final String AGGREGATE_FOR_CONSEQUENT_ITEMSET = "AGGREGATE_FOR_CONSEQUENT_ITEMSET";
	public static final String ITEM_EXCLUDE = "ITEM_EXCLUDE";
	public static final String CONSEQUENT_SUPPORT_PERCENT = "CONSEQUENT_SUPPORT_PERCENT";
	public static final String AGGREGATE_FOR_ANTECEDENT_AVG = "AGGREGATE_FOR_ANTECEDENT_AVG";
	public static final String AGGREGATE_FOR_ANTECEDENT = "AGGREGATE_FOR_ANTECEDENT";
	/**
	 * Matches the literal given to the constructor, so moving the bundle means updating both.
	 */
	private static final String BUNDLE_NAME = "oracle.dmt.dataminer.core.utils.res.ARLrb";
	
	  /**
	   * Created during class initialization, before any static accessor can run, so no caller sees
	   * it null.
	   */
	  private static final ARLrb INSTANCE = new ARLrb();
	  
	  /**
	   * Private, which keeps INSTANCE the sole object; the base class receives the bundle name and
	   * this class's loader.
	   */
	  private ARLrb()
	  {
	    super("oracle.dmt.dataminer.core.utils.res.ARLrb", ARLrb.class.getClassLoader());
	  }
	  
	  public static String getString(String key)
	  {
	    return INSTANCE.getStringImpl(key);
	  }
	  
	 /**
	  * Alias of getString with identical results.
	  */
	 public static String get(String key)
	  {
	    return getString(key);
	  }
	  
	  public static Image getImage(String key)
	  {
	    return INSTANCE.getImageImpl(key);
	  }
	  
	  /**
	   * Arguments reach the base formatter unchanged and in the same order.
	   */
	  public static String format(String key, Object... arguments)
	  {
	    return INSTANCE.formatImpl(key, arguments);
	  }
	  
	  public static Icon getIcon(String key)
	  {
	    return INSTANCE.getIconImpl(key);
	  }
	  
	  public static Integer getInteger(String key)
	  {
	    return INSTANCE.getIntegerImpl(key);
	  }
	
}
