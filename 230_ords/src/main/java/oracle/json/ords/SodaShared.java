/*
 * Holds the application-wide SharedServices that SodaDispatch reads through getSharedServices,
 * built from plugin configuration. startup creates it and shutdown destroys it, so the getter
 * returns null before startup and after shutdown.
 */
package oracle.json.ords;

import java.util.logging.Logger;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.json.common.SharedServices;

/**
 * Wrapper for JSON Shared services - stored in dependency map
 */
@Provides({SodaShared.class, Lifecycle.class})
@ApplicationScoped
public class SodaShared implements Lifecycle {

  private final Logger LOG = Logger.getLogger(SodaShared.class.getName());

  private final Configuration params;
  private SharedServices shared;

  @Inject
  public SodaShared(Configuration params) {
    this.params = params;
  }

  public SharedServices getSharedServices() {
    return this.shared;
  }

  public void startup() {

    LOG.fine("Starting up ORDS JSON service");

    oracle.json.common.Configuration conf = new oracle.json.common.Configuration(null);
    // The caching flag and the default and maximum limits are passed through as the raw strings
    // from the plugin configuration.
    conf.setCacheEnabledParam(params.get("soda.cachingEnabled"));
    conf.setLimitDefaultParam(params.get("soda.defaultLimit"));
    conf.setLimitMaxParam(params.get("soda.maxLimit"));

    // setup ords services for JSON hand
    boolean standalone = false;
    this.shared = new oracle.json.common.SharedServices(conf, standalone);
  }

  public void shutdown() {

    LOG.fine("Shutting down ORDS JSON service");

    this.shared.destroy();
    // Clearing the field makes later getSharedServices calls return null rather than the destroyed
    // instance.
    this.shared = null;
  }
}
