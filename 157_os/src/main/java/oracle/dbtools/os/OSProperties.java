/*
 * Reads the os.logging switch from global configuration; only a case-insensitive "true" enables
 * it, and absence means false.
 */
package oracle.dbtools.os;

import oracle.dbtools.common.config.GlobalConfiguration;

public class OSProperties {
    public static boolean osLoggingEnabled(){
        String logOption = GlobalConfiguration.globalConfiguration().get(OSConstants.OS_LOG, "false");
        return Boolean.parseBoolean(logOption);
    }
}
