package oracle.bali.xml.beanmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean model method with the type of the property it works on.
 *
 * @see PropertyTypeLiteral
 * @see MethodIdentifier
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PropertyType
{
  String value();
}
