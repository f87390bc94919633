package oracle.javatools.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicate that this method, class, or package 
 * is not available to some set of consumers. 
 * This annotation overrides any implied method/class/field
 * visibility. Used for impl classes like
 * {class}Bean or internal contracts like a callback 
 * that enables call-in of the public API. 
 * Default access value for extensions is RESTRICTED.
 * The default consumer is the empty string.
 * This annotation is retained at the class level; that is,
 * the class file will retain the restriction on the API, so it
 * is visible to tools created with APT.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(value = { ElementType.CONSTRUCTOR, 
                  ElementType.FIELD, 
                  ElementType.METHOD,
                  ElementType.TYPE, 
                  ElementType.PACKAGE })
public @interface Restricted {
  /**
   * The access to this contract published to extensions.
   */
  Access extension() default Access.RESTRICTED;
  
  /**
   * The consumers to whom this export is available; 
   * specify an empty string ("") if this contract is 
   * only accessible to the extender. 
   * Should be omitted or "" for default, a comma 
   * separated list of name patterns that will match 
   * all types that are supposed to see this contract; 
   * for example, "oracle.**". 
   */
  String[] consumers() default { "" };

  /**
   * Reason for restricting visibility of 
   * the API that would otherwise be public or 
   * protected.
   */
  String value() default "";  
}
