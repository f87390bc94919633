package oracle.dbtools.common.config;

import java.util.EventListener;

/**
 * Common interface for receiving notifications when configurations
 * have changed.
 */
public interface ConfigurationEventListener extends EventListener {

    /**
     * Called when the configuration specified has changed to the new
     * configuration passed.
     */
    void configurationChanged(String name, Configuration configuration);

    /**
     * Called when the named configuration no longer exists.
     */
    void configurationRemoved(String name);
}
