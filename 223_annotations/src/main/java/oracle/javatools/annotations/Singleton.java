package oracle.javatools.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies that a class has only one instance across much of
 * the JDeveloper universe. The instance can be accessed in a variety
 * of ways so this flag can also be used for other patterns where only
 * one instance is typically needed. This is not definitive - the class
 * could still have another instance. This annotation makes it easier
 * to identify classes instantiated once and find the single instance,
 * which may be hidden in a variety of other public API locations.
 */
@Documented
@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Singleton
{
}
