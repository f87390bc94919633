package oracle.dbtools.plugin.api.di.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type whose instances the dependency injection container provides. The program lists
 * these types in the resource {@code META-INF/oracle.dbtools.plugin.api.di.annotations.Provides}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Provides {
	/**
	 * @return the service types the annotated type is provided as
	 */
	Class<?>[] value() default {};
}
