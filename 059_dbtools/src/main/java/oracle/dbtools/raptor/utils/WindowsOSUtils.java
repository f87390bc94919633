/*
 * Reports the current user name and, on Windows, the login domain. A static initializer reads the
 * domain once, by reflection, from com.sun.security.auth.module.NTSystem. On other platforms, or
 * on any failure, the domain stays empty.
 */
package oracle.dbtools.raptor.utils;

import java.lang.reflect.Method;

import oracle.javatools.util.PlatformUtils;

public class WindowsOSUtils {

	private static final String NT_SYSTEM_CLASS =
	"com.sun.security.auth.module.NTSystem"; //$NON-NLS-1$

	private static String domain = "";
	
    static {
    	if (PlatformUtils.isWindows()) {
    		try {
    			Class klass = Class.forName(NT_SYSTEM_CLASS);
    			Object ntuser = klass.newInstance();
    			Method m = klass.getMethod("getDomain"); //$NON-NLS-1$
    			domain = m.invoke(ntuser).toString();
    		} catch (Exception e) {
    			domain = ""; //$NON-NLS-1$
    		}
    	} else {
    		domain = ""; //$NON-NLS-1$
    	}
    }
    
  public static String getUser() {
	  return System.getProperty("user.name");  //$NON-NLS-1$
  }
  
  public static String getDomain() {
	  return domain;
  }

  /**
   * An empty domain gives a leading backslash: domain "" and user "dev" produce "\dev".
   */
  public static String getUserWithDomain() {
	  return domain+"\\"+getUser();  //$NON-NLS-1$
  }
}
