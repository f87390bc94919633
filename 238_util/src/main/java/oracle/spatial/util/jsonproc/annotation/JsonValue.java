/*
 * Runtime-retained method annotation with no elements, so reflection can only detect whether it is
 * present.
 */
package oracle.spatial.util.jsonproc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsonValue {
}
