package oracle.javatools.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Apply as needed when contract that would otherwise be 
 * public or protected is either non-existent or hidden.
 * Provider should state a reason.
 * This annotation is retained at the class level; that is,
 * the class file will retain concealment of a contract, so it
 * is visible to tools created with APT.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(value = { ElementType.CONSTRUCTOR, 
                  ElementType.FIELD, 
                  ElementType.METHOD,
                  ElementType.TYPE, 
                  ElementType.PACKAGE })
public @interface Concealed {
  /**
   * Reason for concealing the contract that would 
   * otherwise be public or protected. Omitting 
   * the reason is allowed, but may create the 
   * impression that the concealment is frivolous. 
   */
  String value() default "";
}
