package oracle.dbtools.plugin.api.security.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A privilege: the roles that hold it, and the realm whose challenges a request lacking it is
 * given (none: the default realm).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Privilege {
	String name();

	String[] roles() default {};

	String realm() default "";
}
