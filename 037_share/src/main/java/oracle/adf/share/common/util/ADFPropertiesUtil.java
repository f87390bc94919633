/*
 * Reads and writes JVM system properties inside AccessController.doPrivileged blocks, logging any
 * PrivilegedActionException through a shared ADFLogger instead of throwing it.
 */
package oracle.adf.share.common.util;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import oracle.adf.share.logging.ADFLogger;

public class ADFPropertiesUtil {
    
    protected final static ADFLogger sLogger = ADFLogger.createADFLogger(ADFPropertiesUtil.class);
    
    private ADFPropertiesUtil() {
        
    }

    /**
     * Returns the property, or defaultValue when it is unset; if the privileged action fails,
     * value keeps its starting value, so defaultValue is returned as well.
     */
    public static final String getSystemProperty(final String propertyName, final String defaultValue) {
        String value = defaultValue;
        try {
            value =
               (String)AccessController.doPrivileged(new PrivilegedExceptionAction(){                  
                    @Override
                    public Object run() {
                        final String v = System.getProperty(propertyName, defaultValue);                            
                        return v;
                    }
               });
         }
         catch (PrivilegedActionException e) {
         sLogger.log(e.getMessage());
         }
         return value;
    }

    /**
     * Returns what System.setProperty returns, which is the previous value or null; for example,
     * with the property at x, setting y returns x. On PrivilegedActionException the new value is
     * returned instead.
     */
    public static final String setSystemProperty(final String propertyName, final String _value) {
        String value = _value;
        try {
            value =
              (String)AccessController.doPrivileged(new PrivilegedExceptionAction(){                  
                  @Override
                  public Object run() {
                      final String v = System.setProperty(propertyName, _value);                            
                      return v;
                  }
              });
        }
        catch (PrivilegedActionException e) {
         sLogger.log(e.getMessage());
        }
        return value;
    }

    /**
     * Passes null as the default, so an unset property yields null.
     */
    public static final String getSystemProperty(final String propertyName) {
        return getSystemProperty(propertyName, null);
    }
}
