/*
 * Injectable version of the logging switch, reading os.logging from the injected Configuration.
 */
package oracle.dbtools.os;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class OSPropertiesProvider implements OSPropertiesI {


    private final Configuration conf;

    @Inject
    public OSPropertiesProvider(Configuration conf) {
        this.conf = conf;
    }
    @Override
    public boolean osLoggingEnabled(){
        // Defaults to "false"; Boolean.parseBoolean treats any value other than a case-insensitive
        // "true", such as "yes" or "1", as disabled.
        String logOption = conf.get("os.logging", "false");
        return Boolean.parseBoolean(logOption);
    }
}
