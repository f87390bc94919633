/*
 * Runtime-visible annotation that can be placed only on a type to attach a translatable label and
 * description, plus an optional example string (empty by default) and an APEX support flag (false
 * by default).
 */
package oracle.dbtools.rest.resource.generator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * Allows labels to be localized.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( {ElementType.TYPE} )
@Documented
public @interface GeneratesResource
{
   TranslatableText label();
   TranslatableText description();
   String example() default "";
   boolean supportsApex() default false;
}
