package oracle.dbtools.plugin.api.cmdline.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * An option of a command, given as {@code --name}; unless hasArgument is false it takes the next
 * value, converted to type.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Option {
	String name();

	Class<?> type() default String.class;

	boolean hasArgument() default true;

	TranslatableText description();
}
