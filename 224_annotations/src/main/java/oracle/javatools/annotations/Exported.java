package oracle.javatools.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicate that this method, class, or package 
 * is available to some set of consumers. 
 * Default access value for extensions is EXPORTED.
 * This annotation is retained at the class level; that is,
 * the class file will retain the visibility of the exported API, so
 * it is visible to tools created with APT.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(value = { ElementType.CONSTRUCTOR, 
                  ElementType.FIELD, 
                  ElementType.METHOD,
                  ElementType.TYPE, 
                  ElementType.PACKAGE })
public @interface Exported {
  /**
   * The access to this contract published to extensions.
   */
  Access extension() default Access.EXPORTED;
  
  /**
   * The consumers to whom this export is available. 
   * Should be omitted or "" for default, a comma 
   * separated list of name patterns that will match 
   * all types that are supposed to see this contract; 
   * for example, "oracle.**". 
   */
  String[] consumers() default { "" };
}
