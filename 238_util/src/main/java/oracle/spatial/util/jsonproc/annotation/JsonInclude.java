/*
 * Runtime-retained type annotation requiring a value from the nested Include enum, whose only
 * constant is NON_NULL.
 */
package oracle.spatial.util.jsonproc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonInclude {
  Include value();
  public enum Include {
    NON_NULL
  }
}
