package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

/**
 * A path template a servlet serves (within {@link Dispatches}), with the metadata of the
 * resources it names. Unset values (an empty text or list, a page size of -1, INHERIT) are taken
 * from the servlet's class and package.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface PathTemplate {
	/**
	 * @return the route pattern, e.g. {@code /emp/:id}
	 */
	String value();

	/**
	 * @return the name of the template, or empty
	 */
	String name() default "";

	/**
	 * @return the HTTP methods served; empty for those the servlet has handlers for
	 */
	String[] methods() default {};

	String[] accepts() default {};

	String[] allowedOrigins() default {};

	CrossOriginSharingPolicy cors() default CrossOriginSharingPolicy.INHERIT;

	DocumentationPolicy documentation() default DocumentationPolicy.AUTHORIZED;

	FramePolicy frameOptions() default FramePolicy.SAME_ORIGIN;

	int pageSize() default -1;

	PaginationStrategy pagination() default PaginationStrategy.NONE;

	String requiresPrivilege() default "";

	TransportPolicy transport() default TransportPolicy.ANY;

	PathSyntaxPolicy pathValidation() default PathSyntaxPolicy.CHECK;
}
