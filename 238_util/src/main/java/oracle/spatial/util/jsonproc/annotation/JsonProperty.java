package oracle.spatial.util.jsonproc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.TYPE_USE, ElementType.FIELD}) //depending on class or constructor, works with field or constructor parameters
public @interface JsonProperty {
    // Defaults to the empty string when no name is given.
    String value() default "";
}
