package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Whether, and for which origins, a resource may be used across origins.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PACKAGE})
public @interface CORS {
	CrossOriginSharingPolicy value();

	/**
	 * @return the origins allowed; any origin makes the policy ALLOW
	 */
	String[] allowedOrigins() default {};
}
