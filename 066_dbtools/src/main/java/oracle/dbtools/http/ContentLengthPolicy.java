package oracle.dbtools.http;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Policy for including Content-Length headers in responses. 
 */
public enum ContentLengthPolicy {
  /** Never include Content-Length header. */
  EXCLUDE, 
  
  /** Always include Content-Length header. */
  INCLUDE;
  
  private static final String PROP_NAME = "misc.contentLengthPolicy"; 

  /**
   * Get the content-length policy from a configuration. 
   * @param conf The configuration to get the value from. 
   * @return The Content-Length policy.
   */
  public static ContentLengthPolicy contentLengthPolicy(final Configuration conf){
    final String text = conf.get(PROP_NAME, EXCLUDE.name()).toUpperCase();
    return ContentLengthPolicy.valueOf(text);
  }
  
  
}
