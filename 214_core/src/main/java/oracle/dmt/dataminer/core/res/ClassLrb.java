/*
 * Gives static access to one localized resource bundle through a single private instance of the
 * shared message base, and each static lookup forwards its key to the matching method on that
 * instance.
 */
package oracle.dmt.dataminer.core.res;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ClassLrb extends MessagesBase {
	public static final String TUNE_CRITERIA = "TUNE_CRITERIA";
	private static final String BUNDLE_NAME = "oracle.dmt.dataminer.core.res.ClassLrb";
	
	  /**
	   * Built once during class initialization, so every static call shares this one instance.
	   */
	  private static final ClassLrb INSTANCE = new ClassLrb();
	  
	  private ClassLrb()
	  {
	    super("oracle.dmt.dataminer.core.res.ClassLrb", ClassLrb.class.getClassLoader());
	  }
	  
	  public static String getString(String key)
	  {
	    return INSTANCE.getStringImpl(key);
	  }
	  
	 /**
	  * Alias that returns the same text as getString.
	  */
	 public static String get(String key)
	  {
	    return getString(key);
	  }
	  
	  public static Image getImage(String key)
	  {
	    return INSTANCE.getImageImpl(key);
	  }
	  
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
