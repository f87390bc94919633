package oracle.javatools.annotations;

/**
 * Access published to extensions and consumers 
 * for a type, field, method, or constructor. 
 */
public enum Access {
  /**
   * Exported to extensions, as well as consumers.
   */
  EXPORTED,
  
  /**
   * Restricted to consumers, but not extensions.
   */
  RESTRICTED,
  
  /**
   * Not exported to extensions or consumers.
   */
  CONCEALED
}
