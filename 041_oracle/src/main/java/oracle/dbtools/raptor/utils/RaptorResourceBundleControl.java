/*
 * A ResourceBundle.Control singleton that lists properties bundles before class bundles. For each
 * candidate locale, a .properties file is tried first and wins over a class bundle with the same
 * name.
 */
package oracle.dbtools.raptor.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

public class RaptorResourceBundleControl extends ResourceBundle.Control {
	  private static final List<String> FORMATS =
	      Collections.unmodifiableList(Arrays.asList("java.properties", "java.class"));
	  
	  public static final RaptorResourceBundleControl INSTANCE = new RaptorResourceBundleControl();
	 
	  private RaptorResourceBundleControl() {
	  }
	 
	  @Override
	  public List<String> getFormats(String baseName) {
	    // A null base name is rejected, as ResourceBundle.Control.getFormats requires.
	    if (baseName == null) {
	      throw new NullPointerException();
	    }
	    return FORMATS;
	  }
}
