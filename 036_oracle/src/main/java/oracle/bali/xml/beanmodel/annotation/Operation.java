package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean model method with the operation it performs (its type, as
 * "get" or "set", and the variant of it, "simple" unless told).
 *
 * @see OperationLiteral
 * @see MethodIdentifier
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Operation
{
  String type();

  String variant() default "simple";
}
