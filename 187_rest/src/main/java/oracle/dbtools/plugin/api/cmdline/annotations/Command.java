package oracle.dbtools.plugin.api.cmdline.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * Names a command of the command line and declares its options and arguments.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Command {
	String name();

	TranslatableText description();

	Option[] options() default {};

	Argument[] arguments() default {};

	/**
	 * @return false to leave the command out of the command list
	 */
	boolean documented() default true;
}
