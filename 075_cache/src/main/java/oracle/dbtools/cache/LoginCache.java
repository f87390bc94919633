/*
 * Turns a flat map of string properties into a Guava cache specification and hands out
 * CacheBuilder instances parsed from it. The nested Builder fills that map from typed setters,
 * from another map, or from the entries of a Configuration under a prefix; build() wraps the map
 * in a LoginCache. cacheBuilder() and toString() both render the map through one text step, which
 * first applies the enabled rule. The same map also carries a non-Guava syncFrequency entry, read
 * separately by syncFrequency().
 */
package oracle.dbtools.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Usage:
 * <pre>
 * {@code
 * LoginCache cache = new LoginCache.Builder()
 *                                  .recordStats(true)
 *                                  .enabled(true)
 *                                  .expireAfterWrite(new TimeDuration(30, TimeUnit.MINUTES))
 *                                  .build();
 * Cache<?, ?> google = cache.cacheBuilder().build();
 * 
 * google.put(....); google.get(...);
 * }
 * </pre>
 */
public class LoginCache {
  /**
   * Keyed by bare property names such as maximumSize, with the prefix already removed; it also
   * holds enabled and syncFrequency, which never reach the Guava spec.
   */
  private final Map<String, String> loginRecord;

  /**
   * Constructor.
   * @param conf
   */
  private LoginCache(Map<String, String> conf) {
    // Build() passes the builder's own map here, so later setter calls on that same Builder also
    // change this instance.
    this.loginRecord = conf;
  }
  
  /**
   * Each call parses the spec text anew into a fresh CacheBuilder; Guava's CacheBuilder.from
   * throws IllegalArgumentException when the text is not a valid spec.
   */
  public CacheBuilder<Object, Object> cacheBuilder(){
    String spec = cacheBuilderTextSpec();
    CacheBuilder<Object, Object> b = CacheBuilder.from(spec);
    return b;
  }
  
  /**
   * Uses the explicit enabled flag; without one, the cache is enabled only
   * when a non-zero maximum size is configured.
   */
  public boolean enabled(){
    Boolean enabled = PrimitiveTypes.valueOf(loginRecord.get(ENABLED), Boolean.class);
    if (enabled == null) {
      // With no explicit flag, maximumSize "0" gives false, "500" gives true, and a missing size
      // gives false.
      Integer maximumSize = PrimitiveTypes.valueOf(loginRecord.get(_MAXIMUM_SIZE), Integer.class);
      if (maximumSize != null)
        return maximumSize.intValue() != 0;
      
      return false;
    }
    return enabled;
  }
  
  /**
   * The builder copies this record's entries with putAll, so changes made through it leave this
   * instance unchanged.
   */
  public Builder modify(){
    return new Builder().conf(loginRecord);
  }
  
  /**
   * Configured sync frequency, or one minute when not set.
   * @return TimeDuration
   */
  public TimeDuration syncFrequency(){
    String text = loginRecord.get(SYNC_FREQUENCY);
    if(text == null)
      return DEFAULT_SYNC_FREQUENCY;
    
    return TimeDuration.parse(text);
  }
  
  @Override
  public String toString() {
    return cacheBuilderTextSpec();
  }
  
  private String cacheBuilderTextSpec(){
    boolean enabled = enabled();
    // Works on a copy so that forcing the size to zero below never alters loginRecord.
    Map<String, String> conf = new LinkedHashMap<>(loginRecord);
    StringBuilder text = new StringBuilder(100);
    
    if(!enabled){
      // A disabled cache still gets a spec, but with maximumSize=0, so Guava keeps no entries.
      conf.put(_MAXIMUM_SIZE, "0");
    }
    
    // Walks the fixed CACHE_PROPERTIES order, not the map's order; keys outside that list are
    // skipped. For initialCapacity 50, maximumSize 1000 and expireAfterWrite, the text comes out
    // as initialCapacity=50,maximumSize=1000,expireAfterWrite= followed by the TimeDuration text.
    Iterator<String> properties = CACHE_PROPERTIES.iterator();
    while(properties.hasNext()) {
      String property = properties.next();
      String keyvalue = conf.get(property);
      if(keyvalue != null) {
        if(_RECORD_STATS.equals(property)) {
          // Guava's recordStats key takes no value: it is written alone when true, omitted otherwise.
          if(Boolean.TRUE.equals(PrimitiveTypes.valueOf(keyvalue, Boolean.class)))
            text.append(property).append(',');
        } else {
          text.append(property).append('=').append(keyvalue).append(',');
        }
      }
    }

    // Drops the comma left after the last entry; an empty map yields an empty spec.
    if(text.length() > 0 && text.charAt(text.length() - 1) == ',')
      text.deleteCharAt(text.length() - 1);
    
    String spec = text.toString();
    
    return spec;
  }

  /**
   * Cache Builder Builder
   */
  public static class Builder {
    public LoginCache build() {
      return new LoginCache(conf);
    }
    
    /**
     * Guava concurrency level
     * @param value int
     */
    public Builder concurrencyLevel(int value) {
      return set(_CONCURRENCY_LEVEL, value);
    }
    
    /**
     * Configuration options
     * @param conf Configuration
     * @param propertyPrefix String
     */
    public Builder conf(Configuration conf, String propertyPrefix) {
      // With prefix cache.metadata.privileges, the property cache.metadata.privileges.maximumSize
      // becomes the key maximumSize.
      Map<String, String> subset = subset(conf, normalize(propertyPrefix));
      return conf(subset);
    }
    
    /**
     * Configuration options
     * @param conf Map<String, String>
     */
    public Builder conf(Map<String, String> conf) {
      // Entries added later replace earlier ones with the same key, so values from a Configuration
      // override defaults copied in by modify().
      this.conf.putAll(conf);
      return this;
    }
        
    public Builder enabled(boolean enabled){
      if (enabled)
        set(ENABLED, "true");
      else
        set(ENABLED, "false");
      
      return this;
    }

    
    public Builder expireAfterAccess(TimeDuration value) {
      return set(_EXPIRE_AFTER_ACCESS, value.toString());
    }
    
    public Builder expireAfterWrite(TimeDuration value) {
      return set(_EXPIRE_AFTER_WRITE, value.toString());
    }
    
    public Builder initialCapacity(int value) {
      return set(_INITIAL_CAPACITY, value);
    }
    
    public Builder maximumSize(int value) {
      return set(_MAXIMUM_SIZE, value);
    }
    
    public Builder recordStats(boolean recordStats) {
      String value = PrimitiveTypes.string(recordStats);
      return set(_RECORD_STATS, value);
    }
        
    /**
     * Adds the dot so the prefix cache.metadata.modules cannot also match cache.metadata.modulesX
     * properties.
     */
    private String normalize(String propertyPrefix) {
      if(!propertyPrefix.endsWith("."))
        return propertyPrefix + ".";
      
      return propertyPrefix;
    }
    
    private Builder set(String property, int value){
      return set(property, Integer.toString(value));
    }
    
    private Builder set(String property, String value) {
      conf.put(property, value);
      return this;
    }
    
    private Map<String, String> subset(Configuration conf, String propertyPrefix){
      int prefixLen = propertyPrefix.length();
      Map<String, String> values = new LinkedHashMap<String, String>();
      
      // Only properties that start with the dotted prefix are taken; their values are copied at
      // this moment, not looked up later.
      for(String property : conf.propertyNames()){
        if(property.startsWith(propertyPrefix)){
          String key = property.substring(prefixLen);
          String value = conf.get(property);                    
          values.put(key, value);
        }
      }      
      
      return values;
    }
    
    private final Map<String, String> conf = new LinkedHashMap<>();
  }

  /**
   * Whether the cache is enabled.
   */
  public static final String ENABLED = "enabled";
  
  private static final String _CONCURRENCY_LEVEL = "concurrencyLevel";
  private static final String _EXPIRE_AFTER_ACCESS = "expireAfterAccess";
  private static final String _EXPIRE_AFTER_WRITE = "expireAfterWrite";
  private static final String _INITIAL_CAPACITY = "initialCapacity";
  private static final String _MAXIMUM_SIZE = "maximumSize";
  private static final String _RECORD_STATS = "recordStats";
  /**
   * Only these keys reach the Guava spec, and always in this order.
   */
  private static final List<String> CACHE_PROPERTIES = Arrays.asList(
                                                                     _CONCURRENCY_LEVEL,
                                                                     _INITIAL_CAPACITY,
                                                                     _MAXIMUM_SIZE,
                                                                     _EXPIRE_AFTER_ACCESS,
                                                                     _EXPIRE_AFTER_WRITE,
                                                                     _RECORD_STATS
                                                                    );
  /** 
   * Note:- The cache is off until explicitly enabled
   */
  private static final boolean DEFAULT_STATUS = false;
  /**
   * Used by syncFrequency() whenever the syncFrequency key is absent.
   */
  private static final TimeDuration DEFAULT_SYNC_FREQUENCY = new TimeDuration(1, TimeUnit.MINUTES);
  private static final String SYNC_FREQUENCY = "syncFrequency";

  // Initialized last: building it reads CACHE_PROPERTIES
  public static final Cache<Object, Object> LOGIN_CACHE = new LoginCache.Builder()
                                                                         .initialCapacity(50)
                                                                         .enabled(true)
                                                                         .maximumSize(1000)
                                                                         .expireAfterWrite(new TimeDuration(30, TimeUnit.MINUTES)).build()
                                                         .cacheBuilder().build();
}
