/*
 * Runtime-retained type annotation holding a string array; value has no default, so every use must
 * supply it.
 */
package oracle.spatial.util.jsonproc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonIgnoreProperties {
  String[] value();
}
