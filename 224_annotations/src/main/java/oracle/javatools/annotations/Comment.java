package oracle.javatools.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Explain, in terms of consumers and extensions, 
 * the work being done by package, class, method, etc. 
 * This annotation is a convenience for providers in some of 
 * the simple cases where a field or method stub tells
 * the story. Comment is retained at the class level;
 * that is, the class file will retain the comment, so it
 * is visible to tools created with APT.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(value = { ElementType.CONSTRUCTOR, 
                  ElementType.FIELD, 
                  ElementType.METHOD,
                  ElementType.TYPE, 
                  ElementType.PACKAGE })
public @interface Comment {
  /**
   * Constructor, method, type, or package 
   * comment.
   */
  String value();
}
