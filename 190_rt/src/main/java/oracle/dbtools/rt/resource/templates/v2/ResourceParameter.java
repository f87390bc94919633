package oracle.dbtools.rt.resource.templates.v2;

import com.sleepycat.persist.model.Persistent;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rt.web.WebException;

@Persistent
public class ResourceParameter {
  /**
   * Specifies how to access the parameter value.
   * 
   */
  private ParameterAccess access;
  /**
   * Specifies the alias of the named parameter; defaults to the name.
   * 
   */
  private String aliasing;
  /**
   * Indicates where the parameter value comes from.
   * 
   */
  private Kind kind;
  /**
   * Specifies the parameters name.
   * 
   */
  private String name;
  /**
   * Specifies the Java class name of the parameter type.
   * 
   */
  private String primitiveType;
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ResourceParameter [name=");
    builder.append(this.name);
    builder.append(", aliasing=");
    builder.append(this.aliasing);
    builder.append(", kind=");
    builder.append(this.kind);
    builder.append(", access=");
    builder.append(this.access);
    builder.append(", primitiveType=");
    builder.append(this.primitiveType);
    builder.append("]");
    return builder.toString();
  }

  public ResourceParameter(
    Kind type,
    String name,
    String aliasing,
    Class<?> classOf,
    ParameterAccess access
  ) {
    this.kind = type;
    this.name = name;
    this.aliasing = aliasing;
    this.primitiveType = classOf.getName();
    this.access = access;
  }

  private ResourceParameter() {
    super();
  }

  public ParameterAccess access() {
    return access;
  }

  public String aliasing() {
    return aliasing == null ? name : aliasing;
  }

  public Kind kind() {
    return kind;
  }

  public String name() {
    return name;
  }

  /**
   * Specifies the type of the parameter (e.g. Java primitive, Date, etc.).
   * 
   * 
   * @return The parameter's Java class.
   */
  public Class<?> primitiveType() {
    try {
      return Class.forName(primitiveType);
    } catch (ClassNotFoundException e) {
      throw WebException.internalError(e);
    }
  }

  public enum Kind {
    /**
     * A named header in the request.
     * 
     */
    HEADER,
    /**
     * A named parameter directly specified in the URI (i.e. a URI template
     * parameter).
     * 
     */
    URI,
  };
}
