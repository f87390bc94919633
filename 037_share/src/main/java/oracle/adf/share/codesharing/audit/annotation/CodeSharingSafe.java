package oracle.adf.share.codesharing.audit.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation used to indicate that a class, method or field is verified safe when integrated into a
 * "Code Sharing" deployment.&nbsp; The value names the category of the code sharing audit rule to which
 * the verification applies.
 *
 * <pre>
 * For example:
 *
 * &#64;CodeSharingSafe("StaticInitializer")
 * public final class ClassUtils { ... }
 * </pre>
 */
@Deprecated
@Retention(value = RetentionPolicy.CLASS)
public @interface CodeSharingSafe {

  /**
   * @return the audit rule category
   */
  public String value();

}
