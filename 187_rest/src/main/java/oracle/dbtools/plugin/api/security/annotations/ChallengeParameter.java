/*
 * Usable only nested in a Challenge's parameters, since its target list is empty. It pairs a
 * parameter name with its value.
 */
package oracle.dbtools.plugin.api.security.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * A parameter of a {@link Challenge}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ChallengeParameter {
	String name();

	// A bundle message with arguments, so the value can be rendered per locale.
	TranslatableText value();
}
