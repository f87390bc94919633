package oracle.dmt.dataminer.core.res;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Error messages bundle.
 */
public class CoreErrorsLrb
  extends MessagesBase
{
	/**
	 * Message used to indicate that the minimum of a range is greater than
	 * the maximum value.
	 */
	public static final String RANGE_ERROR_MIN_GT_MAX = "RANGE_ERROR_MIN_GT_MAX";
	/**
	 * Message used to indicate that both the maximum and minimum values of a
	 * range are in error.
	 */
	public static final String RANGE_ERROR_BOTH = "RANGE_ERROR_BOTH";
	/**
	 * Message used to indicate specified range values are expected to be
	 * positive.
	 */
	public static final String RANGE_ERROR_POSITIVES = "RANGE_ERROR_POSITIVES";
	/**
	 * Message used to indicate the minimum value of a range is outside the
	 * acceptable percentage range.
	 */
	public static final String RANGE_ERROR_MIN_PCT = "RANGE_ERROR_MIN_PCT";
	/**
	 * Message used to indicate the maximum value of a range is outside the
	 * acceptable percentage range.
	 */
	public static final String RANGE_ERROR_MAX_PCT = "RANGE_ERROR_MAX_PCT";
	
	/**
	 * Documents the bundle name; the constructor repeats the literal, so both must change
	 * together.
	 */
	private static final String BUNDLE_NAME = "oracle.dmt.dataminer.core.res.CoreErrorsLrb";
	
	  /**
	   * Created eagerly so that every static accessor finds a bound bundle.
	   */
	  private static final CoreErrorsLrb INSTANCE = new CoreErrorsLrb();
	  
	  private CoreErrorsLrb()
	  {
	    // This class's loader is used so the bundle is resolved next to these classes.
	    super("oracle.dmt.dataminer.core.res.CoreErrorsLrb", CoreErrorsLrb.class.getClassLoader());
	  }
	  
	  public static String getString(String key)
	  {
	    return INSTANCE.getStringImpl(key);
	  }
	  
	 /**
	  * Alias of getString; both return the same text for a key.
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
	   * Range messages can take values through these arguments; their order must follow the
	   * placeholders in the bundle text.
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
