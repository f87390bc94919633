/*
 * Runtime-retained type annotation whose use element has no default and must name an Id constant,
 * NONE or CLASS.
 */
package oracle.spatial.util.jsonproc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType. TYPE)
public @interface JsonTypeInfo {
  Id use();

  public enum Id {
    NONE,
    CLASS,
  }

}
