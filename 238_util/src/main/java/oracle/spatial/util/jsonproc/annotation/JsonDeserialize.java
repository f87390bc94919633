/*
 * Runtime-retained type annotation with three Class elements, each defaulting to Object.class, so
 * an omitted element reads back as Object.class.
 */
package oracle.spatial.util.jsonproc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonDeserialize {
    Class value() default Object.class;
    Class as() default Object.class;
    Class using() default Object.class;

}
