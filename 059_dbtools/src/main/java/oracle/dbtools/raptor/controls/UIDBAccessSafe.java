package oracle.dbtools.raptor.controls;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that may reach the database on the event thread (a short, known-safe call): the
 * JDBC monitor does not report database calls made under it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface UIDBAccessSafe {
}
