package oracle.dbtools.common.service.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A named property of a {@link Service}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Property {
	String name();

	String value();
}
