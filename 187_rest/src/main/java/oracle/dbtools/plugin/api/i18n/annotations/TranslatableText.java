package oracle.dbtools.plugin.api.i18n.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A message held in the resource bundle named by type (the bundle has the type's name) under the
 * key id, with the values of its placeholders.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface TranslatableText {
	Class<?> type();

	String id();

	String[] arguments() default {};
}
