package oracle.dbtools.cache;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import oracle.dbtools.common.util.TimeDuration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Cache Configuration. Allows caches configuration to be set
 * 
 * [PROPERTY] "cache.metadata.privileges.enabled": Enable Caching for
 * privileges/roles definitions (boolean).
 * <p>
 * [PROPERTY] "cache.metadata.privileges.maximumSize": Number of entries cached
 * (integer). Number of roles/privileges/packages/types to cache
 * </p>
 * [PROPERTY] "cache.metadata.privileges.initialCapacity": (Integer). Init
 * capacity of cache.<br/>
 * 
 * [PROPERTY] "cache.metadata.privileges.expireAfterAccess" (DURATION). Expire
 * cache item once the duration has elapsed since its last access.
 * [PROPERTY] "cache.metadata.privileges.expireAfterWrite" (DURATION). Create
 * cache item and invalidate after a duration.
 */
@Provides
public class CacheConfigurations {

  
  @Inject
  public CacheConfigurations(Configuration conf) {    
    // Each cache starts from its own defaults, and any "cache.metadata.modules.*" property in the
    // configuration overrides the matching default key. Defaults leave the cache disabled until
    // configuration turns it on.
    this.resourceModules = DEFAULT_MODULES_CONF.modify().conf(conf, RESOURCE_MODULES).build();
    // Same overlay for "cache.metadata.privileges.*"; the prefix gets a trailing dot before
    // matching, so only keys under that group are taken.
    this.privileges = DEFAULT_PRIVILEGES_CONF.modify().conf(conf, PRIVILEGES).build();
   
  }
  
  /**
   * Privileges
   */
  public CacheConfiguration privileges(){
    return this.privileges;
  }

  public CacheConfiguration resourceModules(){
    return this.resourceModules;
  }
  /**
   * Caches
   */
  private final  CacheConfiguration privileges;
  private final  CacheConfiguration resourceModules;
  
  /**
   * Cache Key.
   */
  private static final String _CACHE = "cache.metadata.";
  
  /**
   * Default Fallback Parameters
   */
  private static final CacheConfiguration DEFAULT_MODULES_CONF  = new CacheConfiguration.Builder()
      .initialCapacity(100)
      .enabled(false)
      .maximumSize(2500)
      .expireAfterWrite(new TimeDuration(15, TimeUnit.MINUTES)).build();
  
  /**
   * Disabled by default, so the size, capacity and expiry values below only take effect once
   * "enabled" is set true in configuration.
   */
  private static final CacheConfiguration DEFAULT_PRIVILEGES_CONF = new CacheConfiguration.Builder()
          .initialCapacity(50)
          .enabled(false)
          .maximumSize(1000)
          .expireAfterWrite(new TimeDuration(30, TimeUnit.MINUTES)).build();
  
  

  // KEYS
  private static final String PRIVILEGES = "cache.metadata.privileges";
  /**
   * Used as a property prefix without the trailing dot; the builder adds it before matching keys.
   */
  private static final String RESOURCE_MODULES = "cache.metadata.modules";
}
