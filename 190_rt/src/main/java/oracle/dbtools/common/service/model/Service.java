package oracle.dbtools.common.service.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a service of the older service model: the types it provides (the class itself
 * when none is named), its properties, its priority among services of a type, and whether it is
 * made as soon as the services start.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
	Class<?>[] provides() default {};

	Property[] properties() default {};

	int priority() default 0;

	boolean immediate() default false;

	String name() default "";
}
